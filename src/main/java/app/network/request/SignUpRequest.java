/*
 * Registers a new user and a first organisation membership in one JSON POST, with the membership
 * fields nested under userOrgRequest. No Authorization header is set. The server's reply message
 * is copied onto the caller's SignUpData before SignUpCallback is told the outcome.
 */
package app.network.request;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import com.elrafen.infi.data.SignUpData;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.BaseRequest;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;

/**
 * Creates a user plus their first org membership.
 */
public class SignUpRequest extends BaseRequest
{
    public Context context;
    public SignUpCallback callback;
    public SignUpData signUpData;

    public SignUpRequest(Context context, SignUpData signUpData, SignUpCallback callback)
    {
        super(context, RequestType.COMMON_REQUEST_CREATE_USER, HttpMethod.COMMON_REQUEST_METHOD_POST, null);
        this.context = context;
        this.signUpData = signUpData;
        this.callback = callback;

        JSONObject userOrgRequest = new JSONObject();
        JSONObject body = new JSONObject();

        try {
            userOrgRequest.put("orgId", this.signUpData.getOrgId());
            userOrgRequest.put("startYear", this.signUpData.getStartYear());
            userOrgRequest.put("batch", this.signUpData.getBatch());
            userOrgRequest.put("course", this.signUpData.getCourse());
            userOrgRequest.put("durations", this.signUpData.getDurations());
            userOrgRequest.put("private", this.signUpData.isPrivate());

            body.put("name", this.signUpData.getName());
            body.put("mobileNumber", this.signUpData.getMobileNumber());
            body.put("emailId", this.signUpData.getEmailId());
            body.put("password", this.signUpData.getPassword());
            body.put("countryCode", this.signUpData.getCountryCode());
            // userId is sent with the same value as mobileNumber.
            body.put("userId", this.signUpData.getMobileNumber());
            body.put("userOrgRequest", userOrgRequest);

        } catch (JSONException e) {
            // A failed put leaves a partly built body, which is still assigned and sent.
            e.printStackTrace();
        }

        this.body = body;
    }

    @Override
    public void onSuccess(JSONObject data)
    {
        try {
            if(data.getString("status").equals("SUCCESS")){
                // On SUCCESS the message key is required; without it getString throws, and the
                // result goes through onError as a ParseError.
                this.signUpData.setMessage(data.getString("message"));
                callback.onSignUpResult(ResponseCode.COMMON_RES_SUCCESS, this.signUpData);
            }
            else{
                // On failure the message is optional, so a reply without one leaves signUpData
                // with whatever message it already held.
                if(data.has("message"))
                    this.signUpData.setMessage(data.getString("message"));
                // This code marks a reply the server rejected, as distinct from the transport
                // failures that onError reports.
                callback.onSignUpResult(ResponseCode.COMMON_RES_SERVER_ERROR_WITH_MESSAGE, this.signUpData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(new ParseError(e));
        }
    }

    @Override
    public void onError(VolleyError error)
    {
        ResponseInfo responseInfo = NetworkErrorParser.parse(error, this.context);
        this.signUpData.setMessage(responseInfo.message);
        callback.onSignUpResult(responseInfo.status, this.signUpData);
    }

    public interface SignUpCallback {
        void onSignUpResult(ResponseCode responseCode, SignUpData signUpData);
    }

}
