/*
 * Drives the login screen against the test server. One test checks that a good login opens
 * Home2Activity and fills SessionManager. The other walks four failures in order on one
 * AuthActivity: a bad number is caught on the field, a wrong password gets a refusal, a stopped
 * server gives a connection error, and an HTML reply gives the generic message. No attempt may
 * start another screen.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elrafen.infi.R;
import com.elrafen.infi.ui.appStart.AuthActivity;
import com.elrafen.infi.ui.mainUi.Home2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.session.SessionManager;
import support.AppTestCase;

public class LoginTest extends AppTestCase {

    @Test
    public void logsInAndStoresTheSession() throws Exception {
        // The user belongs to this organisation, so the session's org id must come out as this id.
        String orgId = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        seedUser(orgId, "Asha Rao", "9876543210", "secret123");

        Intent next = logIn("9876543210", "secret123");

        assertEquals(Home2Activity.class.getName(), next.getComponent().getClassName());
        SessionManager session = SessionManager.getInstance(null);
        assertTrue(session.prefs.getBoolean("is_logged_in", false));
        assertNotNull(session.getAccessToken());
        assertEquals("Asha Rao", session.getUserDetails().getName());
        assertEquals(orgId, session.getOrgId());
    }

    @Test
    public void rejectsAShortNumberAWrongPasswordAnUnreachableServerAndAnUnreadableReply() throws Exception {
        seedUser(seedOrganisation("Fergusson College", 1885, "Physics", 3), "Asha Rao", "9876543210", "secret123");
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        EditText number = activity.findViewById(R.id.input_login_id);
        EditText password = activity.findViewById(R.id.input_password);

        // Nine digits, one fewer than the seeded number, so the check fails on the field itself.
        number.setText("987654321");
        password.setText("secret123");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("enter a valid mobile number", number.getError().toString());

        number.setText("9876543210");
        // Only the last character differs from the seeded password, so the server gets the request
        // and refuses it.
        password.setText("secret124");
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "Login Failed, Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));

        // The right password is restored after the stop, so the connection is the only thing that
        // can fail.
        server.stop();
        password.setText("secret123");
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "Could not connect to the server".equals(ShadowToast.getTextOfLatestToast()));

        // The reply is HTML instead of JSON, which gives a different toast from the connection
        // failure.
        answerEveryRequestWith("<html><body>Bad gateway</body></html>");
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // Checked once after all four attempts: none of them started a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
