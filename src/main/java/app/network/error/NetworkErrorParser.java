package app.network.error;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.elrafen.infi.data.StatesData;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.util.StringUtils;

/**
 * Turns request failures into a ResponseInfo, and holds the bundled data and settings helpers the
 * screens share.
 */
public class NetworkErrorParser {

    /**
     * Code is the HTTP status, or -1 when no response came. A 401 means the token was refused; any
     * other HTTP error carries the server's message from the JSON body when it has one.
     */
    public static ResponseInfo parse(VolleyError error, Context context) {
        // Timeouts and connection failures are checked first because they come with no response.
        if (error instanceof TimeoutError) {
            return new ResponseInfo(-1, BaseRequest.ResponseCode.COMMON_RES_CONNECTION_TIMEOUT, "Connection timed out, please try again");
        }
        if (error instanceof NoConnectionError) {
            // The text tells whether the device has no network at all or the server could not be
            // reached.
            return new ResponseInfo(-1, BaseRequest.ResponseCode.COMMON_RES_FAILED_TO_CONNECT,
                    StringUtils.isNetworkAvailable(context) ? "Could not connect to the server" : "No internet connection");
        }
        // Any other failure that has no response gets the generic code and message.
        if (error.networkResponse == null) {
            return new ResponseInfo(-1, BaseRequest.ResponseCode.COMMON_RES_INTERNAL_ERROR, "Something went wrong, please try again");
        }
        int code = error.networkResponse.statusCode;
        String message = null;
        try {
            // An empty or non-JSON body leaves message null. For example,
            // {"error_description":"Bad credentials"} gives "Bad credentials".
            JSONObject body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
            // OAuth errors carry their text in error_description instead of message.
            message = body.optString("message", body.optString("error_description", null));
        } catch (JSONException ignore) {
        }
        // A 401 is checked before the null test, so it always maps to the authentication code,
        // even without a message.
        if (code == 401) {
            return new ResponseInfo(code, BaseRequest.ResponseCode.COMMON_RES_PROFILE_AUTHENTICATION_FAILED,
                    message == null ? "Session expired, please log in again" : message);
        }
        // With no message in the body, the text shows only the status, e.g. "Server error 500".
        if (message == null) {
            return new ResponseInfo(code, BaseRequest.ResponseCode.COMMON_RES_INTERNAL_ERROR, "Server error " + code);
        }
        return new ResponseInfo(code, BaseRequest.ResponseCode.COMMON_RES_SERVER_ERROR_WITH_MESSAGE, message);
    }

    /**
     * Reads the states and their districts from the bundled states_districts.json asset.
     */
    public static StatesData getStatesData(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("states_districts.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, StatesData.class);
        } catch (IOException e) {
            // The asset ships with the app, so it is not expected to be missing and fails
            // unchecked.
            throw new IllegalStateException("states_districts.json is missing from the assets", e);
        }
    }

    /**
     * Opens this app's page in the system settings, where the user can grant a permission that was
     * denied for good.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
