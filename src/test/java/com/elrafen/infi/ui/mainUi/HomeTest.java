/*
 * Exercises Home2Activity as MainActivity opens it for a seeded, logged-in user. The first test
 * covers the four tabs, their tinting and back handling, the floating action menu, and the round
 * trip through CreatePostActivity until the new post shows in the feed. The second test seeds a
 * post with a picture, likes it, follows the like count to LikeActivity and on to the liker's
 * profile, then opens the picture in a PhotoPopup. Pages are looked up by FragmentPagerAdapter
 * tag, and list rows are read only after the RecyclerView has laid them out.
 */
package com.elrafen.infi.ui.mainUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrafen.infi.R;
import com.elrafen.infi.data.PostRequestData;
import com.elrafen.infi.ui.appStart.MainActivity;
import com.elrafen.infi.ui.mainUi.post.CreatePostActivity;
import com.elrafen.infi.ui.mainUi.post.LikeActivity;
import com.elrafen.infi.ui.mainUi.profile.ProfileActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import app.directory.adapter.FeedItem;
import app.nearby.fragment.DirectoryRowListener;
import app.nearby.fragment.FirstTabFragment;
import app.nearby.fragment.NearMeFragment;
import app.nearby.fragment.UserDetailsFragment;
import app.network.BaseRequest;
import app.network.request.CreatePostRequest;
import app.session.SessionManager;
import support.AppTestCase;
import ui.photo.PhotoPopup;

public class HomeTest extends AppTestCase {

    @Test
    public void tabsFabMenuAndANewPostShownInTheFeed() throws Exception {
        logInAs("Asha Rao", "9876543210", seedOrganisation("Fergusson College", 1885, "Physics", 3));
        Home2Activity home = openHome();

        // four tabs with their pages and icons, the first one tinted
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // The order matters: position i of the pager must hold pages[i].
        Class<?>[] pages = {FirstTabFragment.class, NearMeFragment.class, DirectoryRowListener.class, UserDetailsFragment.class};
        for (int i = 0; i < 4; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
            assertEquals(pages[i], page(home, i).getClass());
        }
        // The check relies on PorterDuffColorFilter equality of colour and SRC_IN mode, so the
        // selected tab must be tinted exactly this way.
        assertEquals(tint(home, R.color.colorPrimary), tabs.getTabAt(0).getIcon().getColorFilter());

        // another tab takes the tint; back returns to the first tab and keeps the screen
        tabs.getTabAt(2).select();
        assertEquals(2, home.viewPager.getCurrentItem());
        assertEquals(tint(home, R.color.colorPrimary), tabs.getTabAt(2).getIcon().getColorFilter());
        assertEquals(tint(home, R.color.colorIcon), tabs.getTabAt(0).getIcon().getColorFilter());
        // Back on any tab other than the first returns to tab 0 instead of finishing the screen.
        home.onBackPressed();
        assertEquals(0, home.viewPager.getCurrentItem());
        assertFalse(home.isFinishing());

        // the floating button opens the menu, the back layer closes it
        home.fab.performClick();
        assertEquals(View.VISIBLE, home.fabBackLayout.getVisibility());
        // The secondary button is clickable only while the menu is open, as the next block
        // confirms once the menu is closed.
        assertTrue(home.fabSecondary.isClickable());
        home.fabBackLayout.performClick();
        assertEquals(View.GONE, home.fabBackLayout.getVisibility());
        assertFalse(home.fabSecondary.isClickable());

        // the second button opens CreatePostActivity; its post comes back as created
        home.fab.performClick();
        home.fabSecondary.performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Request code 111 is the one whose RESULT_OK is expected to show the "Post created"
        // snackbar below.
        assertEquals(111, started.requestCode);
        assertEquals(CreatePostActivity.class.getName(), started.intent.getComponent().getClassName());
        CreatePostActivity create = Robolectric.buildActivity(CreatePostActivity.class, started.intent).setup().get();
        create.statusEdit.setText("Reunion on Friday");
        // Posting is asynchronous, so the activity finishes only after the server has answered.
        shadowOf(create).clickMenuItem(R.id.post_btn);
        waitUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The result is handed back to home by hand; Robolectric does not pass it between the two
        // activities.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitUntil(() -> home.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Post created from activity",
                ((TextView) home.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        // request code 555 refreshes the feed, which then shows the new post
        FirstTabFragment feed = (FirstTabFragment) page(home, 0);
        // The feed must be empty first, so a post found at position 0 afterwards can only come
        // from the refresh that request code 555 starts.
        waitUntil(feed.feedItems::isEmpty);
        home.onActivityResult(555, Activity.RESULT_OK, new Intent());
        // loading turns false once the reload's answer is in the list.
        waitUntil(() -> !feed.loading);
        assertEquals("Reunion on Friday", ((FeedItem) feed.feedItems.get(0)).getComment());
    }

    @Test
    public void likeCountListsTheLikersAndAPictureOpensThePhoto() throws Exception {
        String orgId = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        logInAs("Asha Rao", "9876543210", orgId);
        // A one-element array lets the lambda store the response code for waitUntil to see.
        BaseRequest.ResponseCode[] result = {null};
        new CreatePostRequest(RuntimeEnvironment.getApplication(), new PostRequestData("Campus", "The old library", null, null, orgId, "posts/library.jpg"),
                CreatePostRequest.PostType.POST, (code, data) -> result[0] = code).execute();
        waitUntil(() -> result[0] != null);

        Home2Activity home = openHome();
        FirstTabFragment feed = (FirstTabFragment) page(home, 0);
        waitUntil(() -> !feed.loading);
        // The like is made first, so the likers screen then shows one like, and that like is
        // Asha's.
        row(feed.feedList, 0).findViewById(R.id.like_btn_layout).performClick();

        // the like count opens the likers of the post
        row(feed.feedList, 0).findViewById(R.id.like_count_text).performClick();
        Intent likers = shadowOf(home).getNextStartedActivity();
        assertEquals(LikeActivity.class.getName(), likers.getComponent().getClassName());
        LikeActivity likeActivity = Robolectric.buildActivity(LikeActivity.class, likers).setup().get();
        assertEquals("1 Like", ((TextView) likeActivity.findViewById(R.id.like_count_text)).getText().toString());
        assertEquals("Asha Rao", ((TextView) row(likeActivity.likeRecycler, 0).findViewById(R.id.name)).getText().toString());

        // a liker opens that user's profile
        row(likeActivity.likeRecycler, 0).performClick();
        Intent profile = shadowOf(likeActivity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Asha is the only liker, so the profile intent must carry her own user id.
        assertEquals(SessionManager.getInstance(null).getUserDetails().getId(), profile.getStringExtra("userId"));

        // the picture opens in the photo popup
        row(feed.feedList, 0).findViewById(R.id.imgevent).performClick();
        // The popup is found through the application shadow, which tracks the latest PopupWindow
        // shown.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof PhotoPopup);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    private void logInAs(String name, String mobile, String orgId) throws IOException {
        seedUser(orgId, name, mobile, "secret");
        logIn(mobile, "secret");
    }

    /** The home screen MainActivity opens for a logged-in user. */
    private static Home2Activity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home2Activity is built from the intent MainActivity actually started, so it gets the
        // same extras a real launch would.
        return Robolectric.buildActivity(Home2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Fragment page(Home2Activity home, int position) {
        // Position i gets the tag "android:switcher:<pager id>:i"; the result is null until that
        // page has been created.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    private static PorterDuffColorFilter tint(Home2Activity home, int color) {
        // SRC_IN with the resolved colour is the form the tab icons are expected to carry.
        return new PorterDuffColorFilter(ContextCompat.getColor(home, color), PorterDuff.Mode.SRC_IN);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // findViewHolderForAdapterPosition returns null until the row is bound, so the test waits
        // for it and for any pending layout to finish.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
