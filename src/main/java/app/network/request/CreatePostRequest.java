/*
 * Builds the JSON body for a new post, or for a comment on one, in the constructor, attaches the
 * session's bearer token, and reports the server's reply through PostCallback. A COMMENT also
 * carries parentCommentId; both kinds carry orgId, batch, course, comment, url and, when
 * non-empty, title. The callback always gets back the PostRequestData passed in, with an error
 * message set on it only for network failures.
 */
package app.network.request;

import android.content.Context;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.session.SessionManager;
import app.util.StringUtils;

import com.android.volley.VolleyError;
import com.elrafen.infi.data.PostRequestData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePostRequest extends BaseRequest {

    public PostCallback callback;
    public PostRequestData postData;
    public Context context;

    public CreatePostRequest(Context context,
                             PostRequestData postData, PostType type,
                             PostCallback callback) {
        super(context, RequestType.COMMON_REQUEST_CREATE_POST, HttpMethod.COMMON_REQUEST_METHOD_POST, null);
        this.postData = postData;
        this.callback = callback;
        this.context = context;

        JSONObject body = new JSONObject();
        try {
            // Both branches put orgId; the comment branch just adds parentCommentId before it.
            if (type == PostType.COMMENT) {
                body.put("parentCommentId", postData.getParentCommentId());
                body.put("orgId", postData.getOrgId());
            } else {
                body.put("orgId", postData.getOrgId());
            }
            body.put("batch", postData.getBatch());
            body.put("course", postData.getCourse());
            if (StringUtils.isNotEmpty(postData.getTitle()))
                body.put("title", postData.getTitle());
            body.put("comment", postData.getComment());
            body.put("url", postData.getUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Assigned after the try block, so if a put throws, the request still goes out with
        // whatever keys were added before the failure.
        this.body = body;

        HashMap<String, String> headers = new HashMap<>();
        // The token is read from SessionManager once, when the request is built, not when it is
        // sent.
        headers.put("Authorization", "bearer " + SessionManager.getInstance(context).getAccessToken());
        this.headers = headers;
    }

    @Override
    public void onSuccess(JSONObject res) {
        try {
            String status = res.getString("status");
            // Only the literal SUCCESS status counts; any other value, or a missing status key,
            // becomes COMMON_RES_INTERNAL_ERROR.
            if (status.equals("SUCCESS")) {
                callback.onResult(ResponseCode.COMMON_RES_SUCCESS, postData);
            } else {
                callback.onResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, postData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, postData);
        }
    }

    @Override
    public void onError(VolleyError error) {
        ResponseInfo info = NetworkErrorParser.parse(error, context);
        // Unlike the success path, this path stores the parsed error message on postData so the
        // caller can read it.
        postData.setErrorMessage(info.message);
        callback.onResult(info.status, postData);
    }

    public enum PostType {
        POST, COMMENT
    }

    public interface PostCallback {
        void onResult(ResponseCode responseCode, PostRequestData postData);
    }

}
