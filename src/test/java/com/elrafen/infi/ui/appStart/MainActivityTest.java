/*
 * Checks where MainActivity sends a launch as the stored session grows. With nothing stored it
 * opens CollegeActivity. With an org id saved it opens AuthActivity, and with the logged-in flag
 * also set it opens Home2Activity. Each launch builds a fresh activity, which must finish itself.
 */
package com.elrafen.infi.ui.appStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elrafen.infi.ui.mainUi.Home2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.session.SessionManager;
import support.AppTestCase;

public class MainActivityTest extends AppTestCase {

    @Test
    public void firstStartOpensTheScreenForWhatIsStored() {
        assertEquals(CollegeActivity.class.getName(), start());

        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.saveOrgId("7");
        assertEquals(AuthActivity.class.getName(), start());

        // The flag is written straight into preferences, so no login request or user details are
        // needed.
        session.prefs.edit().putBoolean("is_logged_in", true).apply();
        assertEquals(Home2Activity.class.getName(), start());
    }

    /** Starts MainActivity as the launcher does; it must leave the back stack. */
    private String start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity must call finish, so back from the next screen does not return to it.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
