package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elrafen.infi.ui.mainUi.Home2Activity;

import org.junit.Test;

import app.session.SessionManager;
import support.AppTestCase;

public class LoginTest extends AppTestCase {

    @Test
    public void logsInAndStoresTheSession() throws Exception {
        String orgId = seedOrganisation("Fergusson College", 1885, "Physics", 3);
        seedUser(orgId, "Asha Rao", "9876543210", "secret123");

        Intent next = logIn("9876543210", "secret123");

        assertEquals(Home2Activity.class.getName(), next.getComponent().getClassName());
        SessionManager session = SessionManager.getInstance(null);
        assertTrue(session.prefs.getBoolean("is_logged_in", false));
        assertEquals("Asha Rao", session.getUserDetails().getName());
        assertEquals(orgId, session.getOrgId());
    }
}
