/*
 * Builds a JSON body from a LatLng, authorises it with the session's access token, and turns the
 * reply into a ResponseCode and message for LocationCallback. It keeps no result object and passes
 * plain strings instead.
 */
package app.network.request;

import android.content.Context;

import com.android.volley.VolleyError;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.session.SessionManager;

/**
 * Sends the device location as a PUT.
 */
public class UpdateLocationRequest extends BaseRequest
{
    public Context context;
    public LocationCallback callback;

    public UpdateLocationRequest(Context context, LatLng latLng, LocationCallback callback)
    {
        super(context, RequestType.COMMON_REQUEST_UPDATE_USER_LOCATION, HttpMethod.COMMON_REQUEST_METHOD_PUT, null);
        this.context = context;
        this.callback = callback;

        // Add HTTP headers
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization","bearer "+ SessionManager.getInstance(this.context).getAccessToken());
        JSONObject body = new JSONObject();
        try {
            // Coordinates are sent as JSON numbers in degrees, taken directly from the LatLng
            // fields.
            body.put("latitude", latLng.latitude);
            body.put("longitude", latLng.longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.headers = headers;
        this.body = body;
    }

    @Override
    public void onSuccess(JSONObject data)
    {
        try {
            // Success passes the fixed text "success"; any other status passes an empty message,
            // and a missing status passes the exception text, both as INTERNAL_ERROR.
            if(data.getString("status").equals("SUCCESS"))
                callback.onUpdateUserLocationResponse(ResponseCode.COMMON_RES_SUCCESS, "success");
            else {
                callback.onUpdateUserLocationResponse(ResponseCode.COMMON_RES_INTERNAL_ERROR, "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onUpdateUserLocationResponse(ResponseCode.COMMON_RES_INTERNAL_ERROR, e.getMessage());
        }

    }

    @Override
    public void onError(VolleyError error)
    {
        // Failures pass the mapped status and message straight to the callback.
        ResponseInfo responseInfo = NetworkErrorParser.parse(error,this.context);
        callback.onUpdateUserLocationResponse(responseInfo.status, responseInfo.message);
    }

    public interface  LocationCallback{
        void onUpdateUserLocationResponse(ResponseCode responseCode, String message);
    }
}
