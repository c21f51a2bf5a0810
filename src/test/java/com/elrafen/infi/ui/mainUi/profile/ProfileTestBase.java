package com.elrafen.infi.ui.mainUi.profile;

import android.content.Intent;

import com.google.gson.JsonParser;

import java.io.IOException;

import app.session.SessionManager;
import support.AppTestCase;

/** The start the profile screens' tests share: Asha signed up in one organisation and logged in. */
abstract class ProfileTestBase extends AppTestCase {
    /**
     * Set by logInAsAsha and null until it runs. The seeded user's first profile belongs to this
     * organisation.
     */
    String orgId;

    /** Returns the intent of the screen the login opens. */
    Intent logInAsAsha(int founded) throws IOException {
        orgId = seedOrganisation("Fergusson College", founded, "Physics", 3);
        seedUser(orgId, "Asha Rao", "9876543210", "secret123");
        return logIn("9876543210", "secret123");
    }

    /** Changes the signed-in user's profile on the server; the JSON may be written leniently. */
    void edit(String json) throws IOException {
        call("PUT", "/api/account/user/profile", token(), JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * Reads the token that the last login stored in the session, so call it only after
     * logInAsAsha.
     */
    static String token() {
        return SessionManager.getInstance(null).getAccessToken();
    }
}
