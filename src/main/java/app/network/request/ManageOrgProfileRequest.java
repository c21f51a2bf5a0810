/*
 * Adds, updates or deletes one of the user's organisation profiles. The HTTP method comes from the
 * OrgProfileAction, and for add and update the profile fields are sent as a JSON body. The
 * callback always gets back the action and the OrgProfile given to the constructor, so the caller
 * can tell which change a result belongs to.
 */
package app.network.request;

import android.content.Context;

import com.android.volley.VolleyError;

import com.elrafen.infi.model.OrgProfile;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;
import app.session.SessionManager;

public class ManageOrgProfileRequest extends BaseRequest
{
    public Context context;
    public OrgProfileCallback callback;
    public OrgProfile orgProfile;
    public OrgProfileAction action;

    public enum OrgProfileAction{
        ADD,
        UPDATE,
        DELETE
    }

    public ManageOrgProfileRequest(Context context,OrgProfile profile, OrgProfileAction action, OrgProfileCallback callback)
    {
        super(context, RequestType.COMMON_REQUEST_MANAGE_ORG_PROFILE, HttpMethod.COMMON_REQUEST_METHOD_POST, null);
        this.context = context;
        this.orgProfile = profile;
        this.callback = callback;
        this.action = action;

        // The POST passed to super is only a default that the action overrides; DELETE puts the
        // profile id in the path and sends no body.
        switch (action){
            case ADD:
                this.method = HttpMethod.COMMON_REQUEST_METHOD_POST;
                break;
            case UPDATE:
                this.method = HttpMethod.COMMON_REQUEST_METHOD_PUT;
                break;
            case DELETE:
                this.method = HttpMethod.COMMON_REQUEST_METHOD_DELETE;
                this.url += "/" + profile.getId();
                break;
        }

        // Add HTTP headers
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization","bearer "+ SessionManager.getInstance(this.context).getAccessToken());
        this.headers = headers;

        if(action != OrgProfileAction.DELETE){
            JSONObject body = new JSONObject();
            try {
                body.put("startYear", profile.getAdmissionYear());
                body.put("batch", profile.getBatch());
                body.put("course", profile.getCourse());
                // getId is sent under the orgId key, matching the directory reply, where orgId is
                // read into the first OrgProfile constructor argument.
                body.put("orgId", profile.getId());
                body.put("private", profile.isPrivate());
                body.put("durations", profile.getDuration());

            } catch (JSONException e) {
                // A failed put leaves the body holding only the fields written before it, and that
                // body is still sent.
                e.printStackTrace();
            }

            this.body = body;
        }

    }

    @Override
    public void onSuccess(JSONObject data)
    {
        try {
            // Any status other than SUCCESS, or a reply with no status, is reported as
            // INTERNAL_ERROR.
            if(data.getString("status").equals("SUCCESS"))
                callback.onResult(ResponseCode.COMMON_RES_SUCCESS, action, orgProfile);
            else
                callback.onResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, action, orgProfile);

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(ResponseCode.COMMON_RES_INTERNAL_ERROR, action, orgProfile);
        }

    }

    @Override
    public void onError(VolleyError error)
    {
        // Only the status is passed on; the parsed message is not, because the callback has no
        // message parameter.
        ResponseInfo responseInfo = NetworkErrorParser.parse(error,this.context);
        callback.onResult(responseInfo.status,action, orgProfile);
    }

    public interface OrgProfileCallback{
        public void onResult(ResponseCode status, OrgProfileAction action, OrgProfile profile);
    }
}
