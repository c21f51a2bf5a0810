/*
 * Checks the home feed tab against the test server, plus the FeedAdapter on its own in two tests.
 * The server tests log a seeded user in, create posts and comments through CreatePostRequest, open
 * the home screen from the intent MainActivity starts, and wait for the first load before reading
 * rows. The paging test points requests at an address that refuses connections to make a page
 * fail, then points them back to retry it. The adapter tests build rows by hand to check rebinding
 * of a reused row, and the banner and error footer.
 */
package app.nearby.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrafen.infi.R;
import com.elrafen.infi.data.PostRequestData;
import com.elrafen.infi.model.PostAuthor;
import com.elrafen.infi.ui.appStart.MainActivity;
import com.elrafen.infi.ui.mainUi.Home2Activity;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

import app.directory.adapter.FeedAdapter;
import app.directory.adapter.FeedItem;
import app.network.BaseRequest;
import app.network.request.CreatePostRequest;
import app.network.request.LikePostRequest;
import app.session.SessionManager;
import support.AppTestCase;

public class FeedTest extends AppTestCase {

    @Test
    public void feedShowsPostsMadeThroughTheApp() throws Exception {
        logInAs("Asha Rao", "9876543210", seedOrganisation("Fergusson College", 1885, "Physics", 3));
        String statusId = post("Hello", "Reunion on Friday", null);
        post("Campus", "The old library", "posts/library.jpg");
        // The comment replies to the status post, so that row should count one comment.
        send(new PostRequestData("See you there", null, SessionManager.getInstance(null).getOrgId(), statusId), CreatePostRequest.PostType.COMMENT);

        FirstTabFragment feed = openFeed();
        // Only two items: the comment gets no row of its own and no loading row follows.
        assertEquals(2, feed.feedItems.size());
        // Newest first, so the picture post sent last is row 0.
        View picture = row(feed, 0);
        assertEquals("Asha Rao", text(picture, R.id.name));
        assertEquals("Campus", text(picture, R.id.title));
        assertEquals("The old library", text(picture, R.id.event_text));
        // With no likes, the like count area is hidden.
        assertEquals(View.GONE, picture.findViewById(R.id.like_count_content).getVisibility());
        View status = row(feed, 1);
        assertEquals("Reunion on Friday", text(status, R.id.event_text));
        // Posted moments ago, the relative time reads "0 minutes ago".
        assertEquals("0 minutes ago", text(status, R.id.timestamp_tv));
        assertEquals("1 Comment", text(status, R.id.comment_count_text));
        assertEquals(View.GONE, status.findViewById(R.id.like_count_text).getVisibility());
    }

    @Test
    public void loadsPagesUntilTheLastAndRetriesAFailedPage() throws Exception {
        logInAs("Asha Rao", "9876543210", seedOrganisation("Fergusson College", 1885, "Physics", 3));
        for (int i = 0; i < 12; i++) {
            post(null, "Post " + i, null);
        }

        // a full first page, newest first, leaves the loading row at the end
        FirstTabFragment feed = openFeed();
        // First page: ten posts, Post 11 down to Post 2, then the loading row at index 10, eleven
        // items in all.
        assertEquals(11, feed.feedItems.size());
        assertEquals("Post 11", ((FeedItem) feed.feedItems.get(0)).getComment());
        assertEquals(feed.loadingRow, feed.feedItems.get(10));

        // scrolling to the loading row asks for the next page, which fails while the server is away
        System.setProperty("infi.server", "http://127.0.0.1:1");
        // Bringing index 10 into view is what triggers the next-page load.
        row(feed, 10);
        waitUntil(() -> feed.feedAdapter.loadFailed);
        View loadingRow = row(feed, 10);
        assertEquals(View.VISIBLE, loadingRow.findViewById(R.id.loadmore_errorlayout).getVisibility());
        assertEquals(View.GONE, loadingRow.findViewById(R.id.progressBar).getVisibility());
        // The failed page adds nothing, and the list keeps its eleven items.
        assertEquals(11, feed.feedItems.size());

        // a tap on the error row asks for the same page again; it is the last one
        System.setProperty("infi.server", server.getBaseUrl());
        loadingRow.findViewById(R.id.loadmore_errorlayout).performClick();
        // The retried page brings Post 1 and Post 0 and the loading row goes, so the twelve items
        // are all posts, with Post 0 last.
        waitUntil(() -> feed.feedItems.size() == 12);
        assertEquals("Post 0", ((FeedItem) feed.feedItems.get(11)).getComment());
        // showLoader false marks that no further page is expected.
        assertFalse(feed.feedAdapter.showLoader);
    }

    @Test
    public void likeThenUnlikeRestoresTheCount() throws Exception {
        String orgId = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        logInAs("Ben Joshi", "9876500000", orgId);
        BaseRequest.ResponseCode[] liked = {null};
        // Another member likes the post first, so the logged-in user sees one like before tapping.
        new LikePostRequest(RuntimeEnvironment.getApplication(), post(null, "Reunion on Friday", null), true, (code, response) -> liked[0] = code).execute();
        waitUntil(() -> liked[0] != null);
        logInAs("Asha Rao", "9876543210", orgId);

        FirstTabFragment feed = openFeed();
        assertEquals("1 Like", text(row(feed, 0), R.id.like_count_text));
        row(feed, 0).findViewById(R.id.like_btn_layout).performClick();
        // The count and colour change on the tap itself; the server's count is awaited afterwards.
        assertEquals("2 Likes", text(row(feed, 0), R.id.like_count_text));
        assertEquals(ContextCompat.getColor(feed.getContext(), R.color.colorPrimary),
                ((TextView) row(feed, 0).findViewById(R.id.like_thumb_tv)).getCurrentTextColor());
        waitUntil(() -> newestPost().getAsJsonArray("likes").size() == 2);

        row(feed, 0).findViewById(R.id.like_btn_layout).performClick();
        assertEquals("1 Like", text(row(feed, 0), R.id.like_count_text));
        // Unliking restores the neutral text colour and the count of one.
        assertEquals(ContextCompat.getColor(feed.getContext(), android.R.color.tab_indicator_text),
                ((TextView) row(feed, 0).findViewById(R.id.like_thumb_tv)).getCurrentTextColor());
        waitUntil(() -> newestPost().getAsJsonArray("likes").size() == 1);
    }

    @Test
    public void aReusedRowShowsOnlyTheNewPostsTexts() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FeedAdapter adapter = new FeedAdapter(context, null);
        // For each of the three view types, one holder is bound to a full item, then to an empty
        // one, then to the full one again, as a recycled row would be.
        for (int type = 0; type <= 2; type++) { // status, image, comment
            adapter.setItems(Arrays.asList(feedItem(type, "Pune", "Reunion"), feedItem(type, null, null), feedItem(type, "Pune", "Reunion")));
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), type);
            adapter.onBindViewHolder(row, 0);
            adapter.onBindViewHolder(row, 1);
            if (type < 2) {
                // After the empty item the location text is cleared rather than left over from the
                // first bind; type 2 is not checked here.
                assertEquals("", text(row.itemView, R.id.location));
            }
            adapter.onBindViewHolder(row, 2);
            // Rebinding the full item shows its text again, so the visibility set for the empty
            // item does not stick.
            assertEquals(View.VISIBLE, row.itemView.findViewById(type == 2 ? R.id.tvComment : R.id.event_text).getVisibility());
            if (type == 1) {
                assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.title).getVisibility());
            }
        }
    }

    @Test
    public void showsABannerAndTheErrorRowBehindANullPlaceholder() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FeedAdapter adapter = new FeedAdapter(context, null);
        AdView banner = new AdView(context);
        adapter.showLoader = true;
        // The items are an AdView and a null; with showLoader true the null takes the footer slot.
        adapter.setItems(Arrays.asList(banner, null));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        // The banner is attached to the row itself, so the row's view is its parent.
        assertSame(row.itemView, banner.getParent());

        // showLoadError switches the footer to its error layout, which is then checked on a
        // freshly bound footer holder.
        adapter.showLoadError();
        RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(1));
        adapter.onBindViewHolder(footer, 1);
        assertEquals(View.VISIBLE, footer.itemView.findViewById(R.id.loadmore_errorlayout).getVisibility());
    }

    /** A post of the type by Asha Rao; the caption and the text (also its title) may be null. */
    private static FeedItem feedItem(int type, String caption, String text) {
        FeedItem item = new FeedItem(type);
        item.setAuthor(new PostAuthor("1", "Asha Rao", "9876543210", ""));
        // The same text serves as comment and title so that each type's main text field has a
        // value.
        item.caption = caption;
        item.comment = text;
        item.title = text;
        return item;
    }

    private void logInAs(String name, String mobile, String orgId) throws IOException {
        seedUser(orgId, name, mobile, "secret");
        logIn(mobile, "secret");
    }

    /** The feed tab of the home screen that MainActivity opens, after its first page came. */
    private static FirstTabFragment openFeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        FirstTabFragment feed = (FirstTabFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        // Waits for the first page before the feed is read.
        waitUntil(() -> !feed.loading);
        return feed;
    }

    /** Scrolls the feed to the position and gives that row's view. */
    private static View row(FirstTabFragment feed, int position) {
        feed.feedList.scrollToPosition(position);
        // Also waits for any pending layout so the holder's views are current.
        waitUntil(() -> feed.feedList.findViewHolderForAdapterPosition(position) != null && !feed.feedList.isLayoutRequested());
        return feed.feedList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Sends a post of the session's organisation as CreatePostActivity does; returns its id. */
    private String post(String title, String text, String url) throws IOException {
        // Each post carries the session's organisation id; url is the picture path, and null for a
        // status post.
        send(new PostRequestData(title, text, null, null, SessionManager.getInstance(null).getOrgId(), url), CreatePostRequest.PostType.POST);
        // send has already waited for success, so the newest post is the one just sent.
        return newestPost().get("id").getAsString();
    }

    private static void send(PostRequestData data, CreatePostRequest.PostType type) {
        BaseRequest.ResponseCode[] result = {null};
        new CreatePostRequest(RuntimeEnvironment.getApplication(), data, type, (code, sent) -> result[0] = code).execute();
        waitUntil(() -> result[0] != null);
        assertEquals(BaseRequest.ResponseCode.COMMON_RES_SUCCESS, result[0]);
    }

    private JsonObject newestPost() {
        try {
            // limit=1 asks the server for only the latest post of the organisation, taken from the
            // results array.
            return call("GET", "/api/comments/search/comment/user?limit=1&orgId=" + SessionManager.getInstance(null).getOrgId(),
                    SessionManager.getInstance(null).getAccessToken(), null).getAsJsonArray("results").get(0).getAsJsonObject();
        } catch (IOException e) {
            // An I/O failure becomes an AssertionError so the method can be called inside
            // waitUntil lambdas.
            throw new AssertionError(e);
        }
    }
}
