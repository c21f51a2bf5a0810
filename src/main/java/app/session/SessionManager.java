package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrafen.infi.data.GetUserDetailsData;
import com.google.gson.Gson;

/**
 * It maintains the session information of a logged in user
 */
public class SessionManager {
    /**
     * Created once by getInstance. The first context given picks the prefs file, and later
     * contexts are ignored.
     */
    public static SessionManager instance;
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences("com.elrafen.infi.LOGIN_SESSION_FILE_KEY", Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /**
     * It save the user details data to shared prefs
     */
    public void saveUserDetails(GetUserDetailsData getUserDetailsData) {
        editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(getUserDetailsData);
        editor.putString("session_data", json);
        // apply writes in the background. Reads made right after still see the new value.
        editor.apply();
    }

    /**
     * It save the org id to shared prefs
     *
     * @param orgId The id of the org that the user belong to
     */
    public SessionManager saveOrgId(String orgId) {
        editor = prefs.edit();
        editor.putString("org_id", orgId);
        editor.apply();
        // Returns the shared instance, not this, so chaining works only when this object came from
        // getInstance.
        return instance;
    }

    /**
     * It retrieve the user details
     *
     * @return GetUserDetailsData
     */
    public GetUserDetailsData getUserDetails() {
        // With nothing saved, Gson parses the empty default and returns null, so callers must
        // handle null.
        String json = prefs.getString("session_data", "");
        Gson gson = new Gson();
        return gson.fromJson(json, GetUserDetailsData.class);
    }

    public String getOrgId() {
        return prefs.getString("org_id", null);
    }

    public String getAccessToken() {
        return prefs.getString("access_token", null);
    }
}
