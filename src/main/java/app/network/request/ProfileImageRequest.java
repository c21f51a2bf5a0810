/*
 * Builds a PUT with the image in a JSON body and a bearer header in the constructor, then turns
 * the server's reply or the Volley error into one callback with a ResponseCode and, only on
 * success, the new address.
 */
package app.network.request;

import android.content.Context;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.session.SessionManager;
import app.util.StringUtils;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces the signed-in user's profile picture with the image file, sent inline as Base64, and
 * reports the address the server serves the new picture at.
 */
public class ProfileImageRequest extends BaseRequest {

    public interface ImageCallback {
        void onResult(ResponseCode code, String image);
    }
    public ImageCallback callback;
    public Context context;

    public ProfileImageRequest(Context context, String filePath, ImageCallback callback) {
        super(context, RequestType.COMMON_REQUEST_UPDATE_USER_PROFILE_IMAGE, HttpMethod.COMMON_REQUEST_METHOD_PUT, null);
        this.context = context;
        this.callback = callback;

        JSONObject body = new JSONObject();
        try {
            body.put("imageContentType", "image/jpeg");
            // An unreadable file makes encodeImage return null, and JSONObject.put with null drops
            // the "image" key, leaving only the content type.
            body.put("image", StringUtils.encodeImage(new File(filePath)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.body = body;

        HashMap<String, String> headers = new HashMap<>();
        // The token is read once here, so a later token change does not reach this request.
        headers.put("Authorization", "bearer " + SessionManager.getInstance(context).getAccessToken());
        this.headers = headers;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // A missing "status", or a missing "data" under SUCCESS, throws before any callback runs
        // and ends as COMMON_RES_INTERNAL_ERROR; any other status string is
        // COMMON_RES_FAILED_TO_UPLOAD.
        try {
            // On success "data" is the new picture's address; failures pass null.
            if (response.getString("status").equals("SUCCESS"))
                callback.onResult(ResponseCode.COMMON_RES_SUCCESS, response.getString("data"));
            else
                callback.onResult(ResponseCode.COMMON_RES_FAILED_TO_UPLOAD, null);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, null);
        }
    }

    @Override
    public void onError(VolleyError error) {
        ResponseInfo info = NetworkErrorParser.parse(error, context);
        callback.onResult(info.status, null);
    }
}
