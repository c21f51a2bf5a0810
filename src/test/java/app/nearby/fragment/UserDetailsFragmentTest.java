/*
 * Tests the profile page, the fourth tab of Home2Activity. Each test logs a seeded user in and
 * often renames her on the server only, so the stored name and the refreshed name differ and show
 * whether a fetch happened. Views are found inside the fragment the pager tags for position 3. The
 * "infi.server" system property is pointed at a port that refuses connections to make fetches
 * fail, and later restored to the test server. Started activities are taken one at a time from the
 * shadow, so the asserts must follow the order of the clicks.
 */
package app.nearby.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elrafen.infi.R;
import com.elrafen.infi.ui.appStart.AuthActivity;
import com.elrafen.infi.ui.appStart.MainActivity;
import com.elrafen.infi.ui.mainUi.Home2Activity;
import com.elrafen.infi.ui.mainUi.profile.OrgProfileActivity;
import com.elrafen.infi.ui.mainUi.profile.ProfileActivity;
import com.elrafen.infi.ui.mainUi.profile.UpdateProfileActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.session.SessionManager;
import support.AppTestCase;

public class UserDetailsFragmentTest extends AppTestCase {

    @Test
    public void showsTheStoredUserRefreshesItAndOpensTheProfileScreens() throws Exception {
        // The session still holds "Asha Rao", so the page first shows the stored name and only
        // later shows the server's "Asha R Rao".
        Home2Activity home = openProfileTab(logInAndRename("Asha R Rao")).get();
        TextView name = view(home, R.id.name_text_view);
        assertEquals("Asha Rao", name.getText().toString());
        waitUntil(() -> name.getText().toString().equals("Asha R Rao"));

        // Each click queues one started activity, and assertStarted takes the next one, so the
        // three checks must follow the three clicks.
        view(home, R.id.fab).performClick();
        assertStarted(home, UpdateProfileActivity.class);
        view(home, R.id.all_info_btn).performClick();
        assertStarted(home, ProfileActivity.class);
        view(home, R.id.text_btn_manage_org).performClick();
        assertStarted(home, OrgProfileActivity.class);
    }

    @Test
    public void fetchesOnEachResumeUntilOneSucceedsAndAgainAfterAnEditReturnsOk() throws Exception {
        Intent intent = logInAndRename("Asha R Rao");
        // This is set before the activity is built, so the fetch on the first resume is refused
        // and the stored name stays.
        System.setProperty("infi.server", "http://127.0.0.1:1");
        ActivityController<Home2Activity> controller = openProfileTab(intent);
        TextView name = view(controller.get(), R.id.name_text_view);
        pump();
        assertEquals("Asha Rao", name.getText().toString());

        System.setProperty("infi.server", server.getBaseUrl());
        // With the server restored, the next resume fetches again and now succeeds.
        controller.pause().resume();
        waitUntil(() -> name.getText().toString().equals("Asha R Rao"));

        // After a successful fetch, a plain pause and resume does not fetch again. The page keeps
        // "Asha R Rao" although the server now holds "Asha Kulkarni".
        rename("Asha Kulkarni");
        controller.pause().resume();
        pump();
        assertEquals("Asha R Rao", name.getText().toString());

        view(controller.get(), R.id.text_btn_manage_org).performClick();
        Intent manage = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // A RESULT_OK from the manage-organisation screen is what triggers the next fetch.
        shadowOf(controller.get()).receiveResult(manage, Activity.RESULT_OK, null);
        waitUntil(() -> name.getText().toString().equals("Asha Kulkarni"));
    }

    @Test
    public void logOutButtonAndRejectedTokenEndTheSession() throws Exception {
        Intent intent = logInAndRename("Asha Rao");
        // The org id is read before logout, so assertReturnedToStart can check that logout keeps
        // it.
        String orgId = SessionManager.getInstance(null).getOrgId();
        Home2Activity home = openProfileTab(intent).get();
        view(home, R.id.text_btn_logout).performClick();
        assertReturnedToStart(home, orgId);
        // Once the session is cleared, a fresh MainActivity routes to AuthActivity.
        assertStarted(Robolectric.buildActivity(MainActivity.class).setup().get(), AuthActivity.class);

        intent = logIn("9876543210", "secret123");
        // A token the server rejects is stored, so the page's own fetch must end the session.
        SessionManager.getInstance(null).prefs.edit().putString("access_token", "expired").putBoolean("isNeedProfileUpdate", true).apply();
        Home2Activity again = openProfileTab(intent).get();
        // The fetch is asynchronous, so the test waits until the rejection has started an
        // activity.
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertReturnedToStart(again, orgId);
    }

    /** Logs Asha in, with her profile once updated, and renames her on the server only. */
    private Intent logInAndRename(String name) throws Exception {
        String orgId = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        seedUser(orgId, "Asha Rao", "9876543210", "secret123");
        Intent home = logIn("9876543210", "secret123");
        // The flag is set after logIn, so it applies to the session logIn created.
        SessionManager.getInstance(null).prefs.edit().putBoolean("isNeedProfileUpdate", true).apply();
        rename(name);
        return home;
    }

    private void rename(String name) throws Exception {
        // Gson's parser accepts this lenient single-quoted form, so the name must not contain a
        // single quote.
        call("PUT", "/api/account/user/profile", SessionManager.getInstance(null).getAccessToken(), JsonParser.parseString("{name: '" + name + "'}").getAsJsonObject());
    }

    private ActivityController<Home2Activity> openProfileTab(Intent intent) {
        ActivityController<Home2Activity> controller = Robolectric.buildActivity(Home2Activity.class, intent).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(3).select();
        return controller;
    }

    private static <T extends android.view.View> T view(Home2Activity home, int id) {
        // This is the tag FragmentPagerAdapter gives the page at position 3. It is found only once
        // the tab has been selected and its view created.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":3").getView().findViewById(id);
    }

    private static void assertStarted(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so repeated calls see the started
        // activities in order.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertReturnedToStart(Activity activity, String orgId) {
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, no more and no fewer.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        SessionManager session = SessionManager.getInstance(null);
        // Logging out clears the logged-in flag and the user details but keeps the chosen
        // organisation.
        assertFalse(session.prefs.getBoolean("is_logged_in", false));
        assertNull(session.getUserDetails());
        assertEquals(orgId, session.getOrgId());
    }

    /** Runs the main looper for a second, long enough for a refused or answered request. */
    private static void pump() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
