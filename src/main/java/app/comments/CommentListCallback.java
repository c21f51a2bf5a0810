/*
 * Shows the comments of one post in a full-screen dialog and lets the user like a comment, open
 * its photo or its likers, and post a new comment. onCreateView binds the views, reads the session
 * user and builds the like summary header from the static selectedPost. onActivityCreated then
 * connects the RecyclerView to an adapter that shares the commentItems list, and starts the first
 * fetch. Each successful new comment triggers a fresh fetch, and each successful fetch refills
 * that same list. The post and its id are static fields, so every instance reads whichever values
 * were set last before the dialog is shown.
 */
package app.comments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.directory.ui.feed.listener.ItemClickListener;
import app.directory.adapter.FeedAdapter;
import app.directory.adapter.FeedItem;
import app.network.BaseRequest;
import app.network.request.CreatePostRequest;
import app.network.request.GetCommentListRequest;
import app.network.request.LikePostRequest;
import app.session.SessionManager;
import ui.photo.PhotoPopup;

import com.elrafen.infi.R;
import com.elrafen.infi.data.GetCommentListData;
import com.elrafen.infi.data.GetUserDetailsData;
import com.elrafen.infi.data.PostRequestData;
import com.elrafen.infi.model.Like;
import com.elrafen.infi.services.helper.CommonResponse;
import com.elrafen.infi.ui.mainUi.post.LikeActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentListCallback extends DialogFragment
        implements ItemClickListener, View.OnClickListener, GetCommentListRequest.CommentListRequestCallback,
        LikePostRequest.LikeCallback, CreatePostRequest.PostCallback {
    public RecyclerView commentsList;
    public FeedAdapter commentAdapter;
    public LinearLayout headerLayout;
    public EditText commentInput;
    public ImageView sendButton;
    public TextView likeCountText;
    public TextView likeDefaultText;
    /**
     * The same list object is handed to the adapter in onActivityCreated, so it must be refilled
     * in place; assigning a new list would leave the adapter showing the old one.
     */
    public ArrayList<Object> commentItems;
    public GetUserDetailsData userDetails;
    /**
     * Static, so it is shared by every instance; onCreateView reads it once for the like header,
     * and the header click passes it to LikeActivity.
     */
    public static FeedItem selectedPost;
    /**
     * Static id used both to fetch the comment list and as the target of a new comment.
     */
    public static String postId;

    public CommentListCallback() {
        // Required empty public constructor
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position indexes commentItems, and the cast assumes every entry in it is a FeedItem.
        FeedItem item = (FeedItem) commentItems.get(position);
        // The id of the clicked child view picks the action; any other id does nothing.
        switch (view.getId()) {
            case R.id.text_like:
                Intent intent = new Intent(getContext(), LikeActivity.class);
                // The whole FeedItem goes in as the extra, so it must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("post", item);
                startActivity(intent);
                break;
            case R.id.imgevent:
                new PhotoPopup(getActivity(), view, item.getUrl());
                break;
            case R.id.image_like:
                // The local like list is updated first. The request then takes the new state as
                // !item.liked, so the flag must be flipped only after the request is built.
                // The like onResult ignores the outcome.
                if (item.liked) {
                    item.removeLike(userDetails.getId());
                } else {
                    item.addLike(new Like(userDetails.getId(), userDetails.getName(), userDetails.getUserId(), userDetails.getThumbnailPicUrl()));
                }
                new LikePostRequest(getContext(), item.getId(), !item.liked, this).execute();
                item.liked = !item.liked;
                // Passing the item as payload allows a partial rebind of just that row instead of
                // a full redraw.
                commentAdapter.notifyItemChanged(position, item);
                break;
            default:
                break;
        }

    }

    /**
     * Results arrive in the comment-list onResult.
     */
    public final void loadComments() {
        // postId is read at call time, so the fetch is for whichever post was set last.
        GetCommentListData data = new GetCommentListData(postId);
        new GetCommentListRequest(getContext(), data, this).execute();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Set after the dialog exists, which is why it is done here and guarded against a
            // missing dialog or window.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        // Created here rather than at the field, so each time the view is built the adapter starts
        // from an empty list; commentsList was bound in onCreateView, which runs first.
        commentItems = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        commentsList.setLayoutManager(layoutManager);
        commentsList.setHasFixedSize(true);
        commentAdapter = new FeedAdapter(getContext(), this);
        commentsList.setAdapter(commentAdapter);
        // The adapter keeps this empty list, and the fetch below fills it.
        commentAdapter.setItems(commentItems);
        commentsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        loadComments();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send:
                // Trimmed, blank input sends nothing. The first org profile id, or the active
                // organisation's with no org profile, goes into the request, and the input is
                // cleared without waiting for the result.
                String comment = commentInput.getText().toString().trim();
                if (!comment.isEmpty()) {
                    String orgId = userDetails.getOrgProfiles().isEmpty() ? SessionManager.getInstance(getContext()).getOrgId() : userDetails.getOrgProfiles().get(0).getId();
                    PostRequestData data = new PostRequestData(comment, null, orgId, postId);
                    new CreatePostRequest(getContext(), data, CreatePostRequest.PostType.COMMENT, this).execute();
                    commentInput.getText().clear();
                }
                break;
            case R.id.headerLayout:
                Intent intent = new Intent(getContext(), LikeActivity.class);
                intent.putExtra("post", selectedPost);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.comment_popup_layout, container, false);
        headerLayout = v.findViewById(R.id.headerLayout);
        commentsList = v.findViewById(R.id.commentsRecyclerView);
        commentInput = v.findViewById(R.id.writeComment);
        sendButton = v.findViewById(R.id.send);
        likeCountText = v.findViewById(R.id.post_like_count);
        likeDefaultText = v.findViewById(R.id.post_like_default);
        sendButton.setOnClickListener(this);
        // Setting the listener makes the header clickable; the like summary below then sets
        // clickable again, turning it off when the post has no likes.
        headerLayout.setOnClickListener(this);
        // Read once here and used later by the like toggle and the send button.
        userDetails = SessionManager.getInstance(getContext()).getUserDetails();

        // A null post or one with no likes shows the default text instead of a summary.
        if (null != selectedPost && selectedPost.getLikes().size() > 0) {
            List<Like> likes = selectedPost.getLikes();
            likeCountText.setVisibility(View.VISIBLE);
            likeDefaultText.setVisibility(View.GONE);
            headerLayout.setClickable(true);
            StringBuilder stringBuilder = new StringBuilder();
            // One like: just that liker's name, for example "A".
            if (likes.size() == 1) {
                stringBuilder.append(likes.get(0).getName());
            } else if (selectedPost.getLikes().size() == 2) {
                if (selectedPost.liked) {
                    stringBuilder.append("You and ").append(likes.get(0).getUserId().equals(userDetails.getUserId()) ? likes.get(1).getName() : likes.get(0).getName());
                } else {
                    stringBuilder.append(likes.get(0).getName()).append(" and ").append(likes.get(1).getName());
                }
            } else {
                // Three or more: with 5 likes this gives "You and 4 others" when liked, else the
                // first liker's name with " and 4 others".
                if (selectedPost.liked) {
                    stringBuilder.append("You and ").append(likes.size() - 1).append(" others");
                } else {
                    stringBuilder.append(likes.get(0).getName()).append(" and ").append(likes.size() - 1).append(" others");
                }
            }
            likeCountText.setText(stringBuilder.toString());
        } else {
            likeCountText.setVisibility(View.GONE);
            likeDefaultText.setVisibility(View.VISIBLE);
            headerLayout.setClickable(false);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != getDialog() && null != getDialog().getWindow()) {
            // Done in onStart, after the dialog window exists, so the dialog fills the screen
            // instead of wrapping its content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onResult(BaseRequest.ResponseCode code, CommonResponse response) {
    }

    @Override
    public void onResult(BaseRequest.ResponseCode code, GetCommentListData data) {
        // On any other code the list is left as it was.
        if (code == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
            // clear and addAll keep the list instance the adapter holds.
            commentItems.clear();
            commentItems.addAll(data.getComments());
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(BaseRequest.ResponseCode code, PostRequestData data) {
        // Nothing is added locally; the whole list is fetched again to show the new comment, and a
        // failed post leaves the list unchanged.
        if (code == BaseRequest.ResponseCode.COMMON_RES_SUCCESS) {
            loadComments();
        }
    }
}
