/*
 * Drives the comments dialog end to end against the test server. Each test logs a seeded user in,
 * posts through CreatePostRequest and opens the home screen from the intent MainActivity starts.
 * The dialog is then reached in one of two ways: through the feed row's comment button, or through
 * open(), which sets the dialog's static post fields as the feed does. Rows are read from the
 * dialog's and the feed's RecyclerViews through row(). Server state is checked with comments(),
 * which looks up the replies by parent id using the session's token.
 */
package app.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrafen.infi.R;
import com.elrafen.infi.data.PostRequestData;
import com.elrafen.infi.model.Like;
import com.elrafen.infi.ui.appStart.MainActivity;
import com.elrafen.infi.ui.mainUi.Home2Activity;
import com.elrafen.infi.ui.mainUi.post.LikeActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.directory.adapter.FeedItem;
import app.nearby.fragment.FirstTabFragment;
import app.network.BaseRequest;
import app.network.RequestQueueProvider;
import app.network.request.CreatePostRequest;
import app.session.SessionManager;
import support.AppTestCase;

public class CommentsTest extends AppTestCase {
    /**
     * Feed tab of the home screen, set by homeWithOnePost; tests read its items and list only
     * after that call.
     */
    FirstTabFragment feed;

    @Test
    public void commentWrittenInTheDialogShowsAndCountsInTheFeed() throws Exception {
        Home2Activity home = homeWithOnePost();
        // The organisation is new and holds only the post just sent, so that post is the item at
        // index 0.
        FeedItem post = (FeedItem) feed.feedItems.get(0);

        // Tapping the row's comment area opens the dialog under the tag "comments", and the test
        // then finds it by that tag.
        row(feed.feedList, 0).findViewById(R.id.comment_btn_layout).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("comments") != null);
        CommentListCallback dialog = (CommentListCallback) home.getSupportFragmentManager().findFragmentByTag("comments");
        // The feed hands the tapped post to the dialog through the static postId, so it must equal
        // the row's id.
        assertEquals(post.getId(), CommentListCallback.postId);
        // Waiting for the adapter makes sure the dialog's views and list are set up before any
        // text is typed.
        waitUntil(() -> dialog.commentAdapter != null);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the dialog window spans the full width.
        assertEquals(-1, dialog.getDialog().getWindow().getAttributes().width);
        dialog.commentInput.setText("See you there");
        dialog.sendButton.performClick();
        // The input is cleared at once on send, before the server answers; the new row is awaited
        // separately below.
        assertEquals("", dialog.commentInput.getText().toString());
        waitUntil(() -> dialog.commentItems.size() == 1);
        assertEquals("See you there", text(row(dialog.commentsList, 0), R.id.tvComment));
        assertEquals("Asha Rao", text(row(dialog.commentsList, 0), R.id.name));

        // the comment's like toggles its icon and count, and reaches the server
        row(dialog.commentsList, 0).findViewById(R.id.image_like).performClick();
        // The toggle updates the row before the server call ends: one like reads "1 Like" and the
        // icon becomes the clicked drawable.
        assertEquals("1 Like", text(row(dialog.commentsList, 0), R.id.text_like));
        assertEquals(R.drawable.ic_thumb_up_clicked, likeIcon(dialog));
        // The server copy counts the like only once its request completes, so this waits instead
        // of asserting.
        waitUntil(() -> comments(post.getId()).get(0).getAsJsonObject().getAsJsonArray("likes").size() == 1);
        row(dialog.commentsList, 0).findViewById(R.id.image_like).performClick();
        // Unliking back to zero hides the count text rather than showing a zero count.
        assertEquals(View.GONE, row(dialog.commentsList, 0).findViewById(R.id.text_like).getVisibility());
        assertEquals(R.drawable.ic_thumb_up_outlined, likeIcon(dialog));

        // the feed, loaded again, counts the comment
        dialog.dismiss();
        // The count is read only after a refresh, which shows that a fresh load from the server
        // picks up the comment.
        feed.refresh();
        waitUntil(() -> !feed.loading);
        assertEquals("1 Comment", text(row(feed.feedList, 0), R.id.comment_count_text));
    }

    @Test
    public void headerNamesTheLikers() throws Exception {
        Home2Activity home = homeWithOnePost();
        Like me = new Like("1", "Asha Rao", "9876543210", "");
        Like ben = new Like("2", "Ben Joshi", "9876500000", "");
        Like cara = new Like("3", "Cara Dias", "9876500001", "");

        // With liked false the header names only the others. With liked true the user comes first
        // as "You", and two names are joined by "and". With five likes including the user it reads
        // "You and 4 others": 5 likes minus the user.
        assertEquals("Ben Joshi", header(home, post(false, ben)));
        assertEquals("You and Ben Joshi", header(home, post(true, ben, me)));
        assertEquals("Ben Joshi and Cara Dias", header(home, post(false, ben, cara)));
        assertEquals("You and 4 others", header(home, post(true, me, ben, cara, new Like("4", "Dev", "1", ""), new Like("5", "Esha", "2", ""))));

        // the header opens the likers of the post
        open(home, post(false, ben)).headerLayout.performClick();
        assertEquals(LikeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankInputSendsNothingAndAFailedLoadKeepsTheList() throws Exception {
        Home2Activity home = homeWithOnePost();
        FeedItem post = (FeedItem) feed.feedItems.get(0);
        // The comment is sent before the dialog opens, so the dialog's first load already holds
        // one row.
        send(new PostRequestData("See you there", null, SessionManager.getInstance(null).getOrgId(), post.getId()), CreatePostRequest.PostType.COMMENT);
        CommentListCallback dialog = open(home, post);
        waitUntil(() -> dialog.commentItems.size() == 1);
        // Keeps the exact object shown, so the check after a failed reload proves the same
        // instance stayed in place.
        Object shown = dialog.commentItems.get(0);

        dialog.commentInput.setText("   ");
        // Whitespace-only text is not sent: the input keeps its three spaces, which also shows the
        // clear-on-send step was skipped.
        dialog.sendButton.performClick();
        assertEquals("   ", dialog.commentInput.getText().toString());

        // a reload that fails leaves the comments shown
        boolean[] failed = {false};
        // Flags any finished request aimed at the unreachable address; the listener stays on the
        // queue, but only URLs with that prefix set the flag.
        RequestQueueProvider.getInstance(home).getRequestQueue().addRequestFinishedListener(request -> failed[0] |= request.getUrl().startsWith("http://127.0.0.1:1/"));
        // Port 1 on the loopback address refuses connections, so the reload fails. The listener's
        // URL check confirms that requests built after this point take their server from this
        // property.
        System.setProperty("infi.server", "http://127.0.0.1:1");
        dialog.loadComments();
        waitUntil(() -> failed[0]);
        // After the failure the adapter still counts the one earlier comment.
        assertEquals(1, dialog.commentAdapter.getItemCount());
        assertSame(shown, dialog.commentItems.get(0));

        // only the next real comment reaches the server, also from a user with no org profile
        System.setProperty("infi.server", server.getBaseUrl());
        // With the org profiles cleared, the send below covers a user who has none.
        dialog.userDetails.getOrgProfiles().clear();
        dialog.commentInput.setText("Bring photos");
        dialog.sendButton.performClick();
        waitUntil(() -> dialog.commentItems.size() == 2);
        // The server holds two comments: the seeded one and this one, and nothing for the blank
        // input.
        assertEquals(2, comments(post.getId()).size());
    }

    /** Logs Asha in, posts through CreatePostRequest and opens the home screen as MainActivity does. */
    private Home2Activity homeWithOnePost() throws IOException {
        String orgId = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        seedUser(orgId, "Asha Rao", "9876543210", "secret123");
        logIn("9876543210", "secret123");
        send(new PostRequestData(null, "Reunion on Friday", null, null, orgId, null), CreatePostRequest.PostType.POST);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home2Activity is built from the intent MainActivity started, so it gets the same extras
        // it would in the app.
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // This is the tag FragmentPagerAdapter gives the fragment at page 0 of the view pager.
        feed = (FirstTabFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        // Waits for the first feed load so that feedItems holds the seeded post.
        waitUntil(() -> !feed.loading);
        return home;
    }

    /**
     * Builds an unsent FeedItem of type 0 with id "1", the liked flag and the given likes, for
     * header checks that need no post on the server.
     */
    private static FeedItem post(boolean liked, Like... likes) {
        FeedItem post = new FeedItem(0);
        post.setId("1");
        post.liked = liked;
        for (Like like : likes) {
            post.addLike(like);
        }
        return post;
    }

    /** Shows the dialog for the post as the feed does. */
    private static CommentListCallback open(Home2Activity home, FeedItem post) {
        // The dialog takes its post from these static fields, so they are set before show.
        CommentListCallback.postId = post.getId();
        CommentListCallback.selectedPost = post;
        CommentListCallback dialog = new CommentListCallback();
        dialog.show(home.getSupportFragmentManager(), "comments");
        waitUntil(() -> dialog.commentAdapter != null);
        return dialog;
    }

    private static String header(Home2Activity home, FeedItem post) {
        CommentListCallback dialog = open(home, post);
        // The header text stays on the view after dismiss, so each call can close its dialog
        // before the next one opens under the same tag.
        dialog.dismiss();
        return dialog.likeCountText.getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first gets the row laid out, and the wait also covers any pending layout so
        // the holder's views are current.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int likeIcon(CommentListCallback dialog) {
        // The shadow records the resource id the drawable was made from, which tells the clicked
        // and outlined thumb icons apart.
        return shadowOf(((ImageView) row(dialog.commentsList, 0).findViewById(R.id.image_like)).getDrawable()).getCreatedFromResId();
    }

    private static void send(PostRequestData data, CreatePostRequest.PostType type) {
        // The one-slot array lets the callback lambda store the code; the wait ends on any code,
        // and the assert then requires success.
        BaseRequest.ResponseCode[] result = {null};
        new CreatePostRequest(RuntimeEnvironment.getApplication(), data, type, (code, sent) -> result[0] = code).execute();
        waitUntil(() -> result[0] != null);
        assertEquals(BaseRequest.ResponseCode.COMMON_RES_SUCCESS, result[0]);
    }

    /** The replies to the post as the server keeps them. */
    private JsonArray comments(String postId) {
        try {
            // Replies to a post are found by parentCommentId equal to the post's id, with the
            // session's access token.
            return call("GET", "/api/comments/search/comment/parentCommentId?parentCommentId=" + postId,
                    SessionManager.getInstance(null).getAccessToken(), null).getAsJsonArray("results");
        } catch (IOException e) {
            // An I/O failure becomes an AssertionError so the method can be called inside
            // waitUntil lambdas.
            throw new AssertionError(e);
        }
    }
}
