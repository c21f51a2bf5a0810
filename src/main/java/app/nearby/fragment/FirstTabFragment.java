package app.nearby.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comments.CommentListCallback;
import app.directory.adapter.FeedAdapter;
import app.directory.adapter.FeedItem;
import app.directory.ui.feed.listener.ItemClickListener;
import app.network.BaseRequest;
import app.network.request.LikePostRequest;
import app.network.request.PostListRequest;
import app.session.SessionManager;
import app.util.StringUtils;
import ui.photo.PhotoPopup;

import com.elrafen.infi.R;
import com.elrafen.infi.data.GetPostListData;
import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.model.Like;
import com.elrafen.infi.services.helper.CommonResponse;
import com.elrafen.infi.ui.mainUi.post.LikeActivity;
import com.elrafen.infi.ui.mainUi.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed tab: the posts of the session's organisation, loaded a page at a time. While more pages
 * exist, the last row is the adapter's loading row; scrolling to it loads the next page, and when
 * a page fails it shows the error row, which retries on a tap.
 */
public class FirstTabFragment extends Fragment implements ItemClickListener, PostListRequest.PostListListener,
        LikePostRequest.LikeCallback {
    /**
     * Each request asks for this many posts.
     */
    public static final int PAGE_SIZE = 10;

    public RecyclerView feedList;
    public LinearLayoutManager layoutManager;
    public FeedAdapter feedAdapter;
    /**
     * Posts in order, then loadingRow while more pages exist.
     */
    public List<Object> feedItems = new ArrayList<>();
    /**
     * The adapter draws the last entry as the loading row.
     */
    public final Object loadingRow = new Object();
    /**
     * Carries the org id and the next page's limit and offset into each request.
     */
    public GetPostListData postListData;
    public GetUserDetailsData userDetails;
    /**
     * True from loadPage until a page result arrives. It stops scrolling from sending a second
     * request for the same page.
     */
    public boolean loading;

    public FirstTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_tab, container, false);
        feedList = view.findViewById(R.id.feed_recycler);

        layoutManager = new LinearLayoutManager(getContext());
        feedList.setLayoutManager(layoutManager);
        feedAdapter = new FeedAdapter(getContext(), this);
        feedList.setAdapter(feedAdapter);
        // No request is sent while one is running or while the error row is showing. After an
        // error, only a tap retries.
        feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once the loading row comes into view.
                if (feedAdapter.showLoader && !loading && !feedAdapter.loadFailed
                        && layoutManager.findLastVisibleItemPosition() == feedItems.size() - 1) {
                    loadPage(false);
                }
            }
        });

        userDetails = SessionManager.getInstance(getContext()).getUserDetails();
        // The first request asks for PAGE_SIZE posts from offset 0.
        postListData = new GetPostListData(SessionManager.getInstance(getContext()).getOrgId(), PAGE_SIZE, 0);
        // Before the first page arrives, the only row is the loader, so the list shows a spinner.
        feedItems.clear();
        feedItems.add(loadingRow);
        feedAdapter.showLoader = true;
        feedAdapter.setItems(feedItems);
        // The first load may be answered from the cache; only refresh bypasses it.
        loadPage(false);
        return view;
    }

    /**
     * Loads the feed again from the first page, skipping the cached response.
     */
    public void refresh() {
        feedItems.clear();
        feedItems.add(loadingRow);
        feedAdapter.showLoader = true;
        feedAdapter.loadFailed = false;
        feedAdapter.notifyDataSetChanged();
        // The offset goes back to 0 so refresh starts at the first page again.
        postListData.offset = 0;
        loadPage(true);
    }

    public final void loadPage(boolean cacheRefresh) {
        // Set before the request starts, so a scroll event during the call sees it.
        loading = true;
        new PostListRequest(getContext(), postListData, this, cacheRefresh).execute();
    }

    @Override
    public void onResult(BaseRequest.ResponseCode code, GetPostListData data) {
        loading = false;
        if (code == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
            // The page goes in before the loading row, which stays only while more pages exist.
            feedItems.remove(loadingRow);
            feedItems.addAll(data.getPosts());
            // This moves the offset past the posts just added, e.g. from 0 to 10 after a full
            // page.
            data.offset += data.getPosts().size();
            // On the last page the loader is dropped, so scrolling loads nothing more.
            feedAdapter.showLoader = !data.lastPage;
            if (feedAdapter.showLoader) {
                feedItems.add(loadingRow);
            }
            // Rows were removed and added, so the whole list is redrawn.
            feedAdapter.notifyDataSetChanged();
        } else {
            // The offset stays as it was, so a retry asks for the same page.
            feedAdapter.showLoadError();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The error row is the only one that is not a post.
        if (view.getId() == R.id.loadmore_errorlayout) {
            // The error is cleared first, so the loader shows again while the retry runs.
            feedAdapter.clearLoadError();
            loadPage(false);
            return;
        }
        // Past the error check, position points at a post.
        FeedItem item = (FeedItem) feedItems.get(position);
        switch (view.getId()) {
            case R.id.profile_pic:
                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                profileIntent.putExtra("userId", item.getAuthor().getId());
                startActivity(profileIntent);
                break;
            case R.id.like_count_text:
                Intent likeIntent = new Intent(getActivity(), LikeActivity.class);
                likeIntent.putExtra("post", item);
                startActivity(likeIntent);
                break;
            case R.id.comment_count_text:
            case R.id.comment_btn_layout:
                // The comment dialog reads the post from its static fields.
                CommentListCallback.postId = item.getId();
                CommentListCallback.selectedPost = item;
                // The static fields are set first because the dialog reads them when it opens.
                new CommentListCallback().show(getParentFragmentManager(), "comments");
                break;
            case R.id.imgevent:
                new PhotoPopup(getActivity(), view, StringUtils.toUri(item.getUrl()).toString());
                break;
            case R.id.like_btn_layout:
                // As in the comment dialog: the like list changes first, and the request gets the
                // new state before the flag flips.
                if (item.liked) {
                    item.removeLike(userDetails.getId());
                } else {
                    item.addLike(new Like(userDetails.getId(), userDetails.getName(), userDetails.getUserId(), userDetails.getThumbnailPicUrl()));
                }
                new LikePostRequest(getContext(), item.getId(), !item.liked, this).execute();
                // The flag flips after the request is built, so the request got the new state.
                item.liked = !item.liked;
                feedAdapter.notifyItemChanged(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(BaseRequest.ResponseCode code, CommonResponse response) {
        // A failed like is only shown on the next load.
    }
}
