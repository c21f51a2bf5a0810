/*
 * Likes or unlikes a comment with a bearer-token PUT that carries the comment id as a request
 * parameter. It reports the server's reply through LikeCallback.
 */
package app.network.request;

import android.content.Context;

import com.android.volley.VolleyError;

import com.elrafen.infi.services.helper.CommonResponse;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.session.SessionManager;

public class LikePostRequest extends BaseRequest
{
    public Context context;
    public LikeCallback callback;
    public CommonResponse response;

    public LikePostRequest(Context context, String commentId, boolean isLiked, LikeCallback callback)
    {
        super(context, RequestType.COMMON_REQUEST_LIKE_POST, HttpMethod.COMMON_REQUEST_METHOD_PUT, null);
        // The like endpoint is the default; when isLiked is false the URL is rebuilt from the
        // unlike request type, and the method stays PUT.
        if(!isLiked)
            this.url = buildUrl(RequestType.COMMON_REQUEST_UNLIKE_POST);
        this.context = context;
        this.callback = callback;
        response = new CommonResponse();

        // Add HTTP headers
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization","bearer "+ SessionManager.getInstance(this.context).getAccessToken());
        this.headers = headers;

        HashMap<String, String> params = new HashMap<>();
        params.put("commentId", commentId);
        this.params = params;
    }

    @Override
    public void onSuccess(JSONObject data)
    {
        // Gson builds a new CommonResponse from the body, and that object, not the response field,
        // goes to the callback; any status other than SUCCESS is reported as NO_DATA_FOUND.
        CommonResponse response = new Gson().fromJson(data.toString(), CommonResponse.class);
        if(response.getStatus().equals("SUCCESS"))
            callback.onResult(ResponseCode.COMMON_RES_SUCCESS, response);
        else
            callback.onResult(ResponseCode.COMMON_RES_NO_DATA_FOUND, response);
    }

    @Override
    public void onError(VolleyError error)
    {
        ResponseInfo responseInfo = NetworkErrorParser.parse(error, this.context);

        // Only the error path uses the response field, which carries the parsed error message to
        // the callback.
        response.setMessage(responseInfo.message);
        callback.onResult(responseInfo.status, response);
    }

    public interface LikeCallback{
        public void onResult(ResponseCode code, CommonResponse response);
    }
}
