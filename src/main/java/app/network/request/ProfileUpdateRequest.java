/*
 * Copies an UpdateUserProfileData into a JSON body with a nested address object and a bearer
 * header in the constructor, sends it as a PUT, and reports the outcome by handing the same data
 * object back with a ResponseCode. The callback sees the values that were sent, not values read
 * from the reply.
 */
package app.network.request;

import android.content.Context;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.session.SessionManager;

import com.android.volley.VolleyError;
import com.elrafen.infi.data.UpdateUserProfileData;
import com.elrafen.infi.model.Address;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the edited profile fields of the signed-in user, named as the user details requests read
 * them back, and hands the same UpdateUserProfileData back through the callback.
 */
public class ProfileUpdateRequest extends BaseRequest {

    public interface ProfileUpdateCallback {
        void onResult(ResponseCode code, UpdateUserProfileData data);
    }
    public ProfileUpdateCallback callback;
    public UpdateUserProfileData data;
    public Context context;

    public ProfileUpdateRequest(Context context, UpdateUserProfileData data, ProfileUpdateCallback callback) {
        super(context, RequestType.COMMON_REQUEST_UPDATE_USER_PROFILE, HttpMethod.COMMON_REQUEST_METHOD_PUT, null);
        this.context = context;
        this.data = data;
        this.callback = callback;

        JSONObject body = new JSONObject();
        try {
            // The address must be non-null: a null one throws NullPointerException here, which the
            // JSONException catch does not take, so the constructor fails.
            Address address = data.getAddress();
            JSONObject addressObj = new JSONObject();
            addressObj.put("address1", address.getAddress1());
            addressObj.put("address2", address.getAddress2());
            addressObj.put("address3", address.getAddress3());
            addressObj.put("city", address.getCity());
            addressObj.put("state", address.getState());
            addressObj.put("country", address.getCountry());
            addressObj.put("zip", address.getZip());

            // Keys differ from the getters, e.g. getEmail goes out as "mailId" and getWorkLocation
            // as "workingIn"; a null value makes put drop that key.
            body.put("name", data.getName());
            body.put("mailId", data.getEmail());
            body.put("fatherName", data.getFatherName());
            body.put("aboutMe", data.getAbout());
            body.put("workingIn", data.getWorkLocation());
            body.put("workProfile", data.getWorkingProfile());
            body.put("hobbies", new JSONArray(data.getTags()));
            body.put("address", addressObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set even when a put threw, so the body then holds only the fields added before it.
        this.body = body;

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "bearer " + SessionManager.getInstance(context).getAccessToken());
        this.headers = headers;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // Any status other than the exact string SUCCESS, or a missing status, is reported as
            // COMMON_RES_INTERNAL_ERROR; every path, errors included, still passes data.
            if (response.getString("status").equals("SUCCESS"))
                callback.onResult(ResponseCode.COMMON_RES_SUCCESS, data);
            else
                callback.onResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, data);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, data);
        }
    }

    @Override
    public void onError(VolleyError error) {
        ResponseInfo info = NetworkErrorParser.parse(error, context);
        callback.onResult(info.status, data);
    }
}
