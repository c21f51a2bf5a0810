/*
 * Logs in by sending a URL-encoded username and password form with client credentials as HTTP
 * Basic auth. It fills the caller's LoginData with the access token, refresh token and expiry. The
 * constructor encodes the form body once. execute then builds its own Volley StringRequest and
 * parses the text reply into JSON before handing it to onSuccess. An unreadable body or a missing
 * token field is routed through onError as a ParseError, so each outcome reaches LoginCallback
 * through one of two methods.
 */
package app.network.request;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.elrafen.infi.data.LoginData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.BaseRequest;
import app.network.RequestQueueProvider;
import app.network.ResponseInfo;
import app.network.error.NetworkErrorParser;

/**
 * Logs in with a form-encoded POST and fills loginData with the returned tokens.
 */
public class LoginRequest extends BaseRequest
{
    public Context context;
    public LoginCallback callback;
    public LoginData loginData;
    /**
     * Encoded form body built once in the constructor and sent unchanged by execute.
     */
    private String formBody;

    public LoginRequest(Context context, LoginData loginData, LoginCallback callback)
    {
        super(context, RequestType.COMMON_REQUEST_LOGIN, HttpMethod.COMMON_REQUEST_METHOD_POST, null);
        this.context = context;
        this.loginData = loginData;
        // HashMap to Params
        HashMap<String, String> params = new HashMap<>();
        params.put("username", loginData.getUsername());
        params.put("password", loginData.getPassword());
        StringBuilder encodedParams = new StringBuilder();
        try {
            // HashMap iteration order is unspecified, so username and password may appear in
            // either order; each pair is followed by an ampersand.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null username or password makes the constructor throw IllegalArgumentException
                // before any request is built.
                if (entry.getKey() == null || entry.getValue() == null) {
                    throw new IllegalArgumentException(String.format("Request#getParams() or Request#getPostParams() returned a map containing a null key or value: (%s, %s). All keys and values must be non-null.",
                            entry.getKey(), entry.getValue()));
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                encodedParams.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset in every Java runtime; this only turns the checked
            // exception into an unchecked one.
            throw new RuntimeException("Encoding not supported: " + "UTF-8", e);
        }
        this.formBody = encodedParams.toString();
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject data)
    {
        try {
            // An unreadable token response is reported like an unreadable body.
            loginData.setAccessToken(data.getString("access_token"));
            loginData.setRefreshToken(data.getString("refresh_token"));
            // expires_in must be an integer or a numeric string; anything else throws and takes
            // the ParseError path.
            loginData.setExpiresIn(data.getInt("expires_in"));
            callback.onLoginResult(ResponseCode.COMMON_RES_SUCCESS, loginData);
        } catch (JSONException e) {
            e.printStackTrace();
            onError(new ParseError(e));
        }
    }

    @Override
    public void onError(VolleyError error)
    {
        ResponseInfo responseInfo = NetworkErrorParser.parse(error, this.context);
        this.loginData.setMessage(responseInfo.message);
        // An HTTP 400 is reported as an authentication failure; every other failure keeps the
        // status chosen by NetworkErrorParser.
        if(responseInfo.code == 400)
            callback.onLoginResult(ResponseCode.COMMON_RES_PROFILE_AUTHENTICATION_FAILED, this.loginData);
        else
            callback.onLoginResult(responseInfo.status,this.loginData);
    }

    @Override
    public void execute() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that does not parse is reported as an error, not passed on.
                    LoginRequest.this.onError(new ParseError(e));
                    return;
                }
                LoginRequest.this.onSuccess(json);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoginRequest.this.onError(error);
            }
        };
        // Copied to a final local so the anonymous request subclass can read it.
        final String requestBody = this.formBody;
        Request<String> request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }
            // Client credentials are sent as HTTP Basic authorization
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // NO_WRAP keeps the Base64 text on a single line, as a header value requires.
                headers.put("authorization", "Basic " + Base64.encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };
        // 60-second initial timeout with at most one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        // Adding to the shared queue starts the request asynchronously; the listeners above run
        // when it finishes.
        RequestQueueProvider.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
    }

    public interface LoginCallback
    {
        void onLoginResult(ResponseCode responseCode, LoginData loginData);
    }
}
