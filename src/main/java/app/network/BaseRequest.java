/*
 * Base for server calls: a subclass passes a request type, HTTP method and optional params, the
 * constructor resolves the URL from the type, and execute wraps everything in a JsonRequest added
 * to a Volley queue from RequestQueueProvider. Volley's success and error callbacks are forwarded
 * to the subclass's onSuccess and onError. Set headers, body and shouldCache before execute:
 * shouldCache is copied when execute runs, while headers and body are read by the queued request
 * when Volley builds the HTTP call.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * It is a parent class to request different CommonHttpRequest
 */
public abstract class BaseRequest {

    /**
     * Selects the endpoint in buildUrl; several types share one path, and
     * COMMON_REQUEST_CREATE_INSTITUTE maps to no URL at all.
     */
    public enum RequestType {
        COMMON_REQUEST_LOGIN,
        COMMON_REQUEST_CREATE_USER,
        COMMON_REQUEST_CREATE_POST,
        COMMON_REQUEST_GET_POST_LIST,
        COMMON_REQUEST_GET_COMMENT_LIST,
        COMMON_REQUEST_LIKE_POST,
        COMMON_REQUEST_UNLIKE_POST,
        COMMON_REQUEST_UPDATE_USER_PROFILE,
        COMMON_REQUEST_UPDATE_USER_PROFILE_IMAGE,
        COMMON_REQUEST_MANAGE_ORG_PROFILE,
        COMMON_REQUEST_UPDATE_USER_LOCATION,
        COMMON_REQUEST_CREATE_INSTITUTE,
        COMMON_REQUEST_GET_ORGANISATION,
        COMMON_REQUEST_GET_ORGANISATION_BY_ID,
        COMMON_REQUEST_CREATE_ORGANISATION,
        COMMON_REQUEST_GET_USER_DETAIL,
        COMMON_REQUEST_GET_USER_DETAIL_BY_USER_ID,
        COMMON_REQUEST_GET_NEAR_ME_USERS,
        COMMON_REQUEST_GET_USERS_DETAIL_BY_ORG_ID_AND_BATCH_AND_COURSE
    }

    public enum ResponseCode {
        COMMON_RES_SUCCESS,
        COMMON_RES_NO_DATA_FOUND,
        COMMON_RES_INTERNAL_ERROR,
        COMMON_RES_CONNECTION_TIMEOUT,
        COMMON_RES_FAILED_TO_CONNECT,
        COMMON_RES_IMAGE_NOT_FOUND,
        COMMON_RES_SERVER_ERROR_WITH_MESSAGE,
        COMMON_RES_INVALID_INPUT,
        COMMON_RES_PROFILE_DATA_NO_CONTENT,
        COMMON_RES_FAILED_TO_UPLOAD,
        COMMON_RES_PROFILE_AUTHENTICATION_FAILED,
        COMMON_RES_NO_SUCH_REQUEST,
        COMMON_REQUEST_END
    }
    public enum HttpMethod {
        COMMON_REQUEST_METHOD_GET,
        COMMON_REQUEST_METHOD_POST,
        COMMON_REQUEST_METHOD_PUT,
        COMMON_REQUEST_METHOD_DELETE,
        /**
         * COMMON_REQUEST_METHOD_END has no branch of its own, so execute sends it as an HTTP
         * DELETE.
         */
        COMMON_REQUEST_METHOD_END
    }

    /**
     * Extra HTTP headers; when null, an empty map is sent instead.
     */
    public Map<String, String> headers;
    public RequestType requestType;
    public HttpMethod method;
    /**
     * Sent as a JSON object body for POST and PUT unless body is set; GET and DELETE ignore it.
     */
    public Map<String, String> params;
    /**
     * When non-null, its text replaces the params-based body, for POST and PUT only.
     */
    public JSONObject body;
    /**
     * Resolved once in the constructor, so a later change to the server property does not affect
     * an already built request unless url is reassigned.
     */
    public String url;
    public Context context;
    /**
     * Only honoured for GET: it is copied into the JsonRequest so the response gets fixed cache
     * lifetimes instead of the server's cache headers.
     */
    public boolean shouldCache = false;

    public BaseRequest(Context context, RequestType requestType, HttpMethod method, Map<String, String> params) {
        this.context = context;
        this.requestType = requestType;
        this.method = method;
        this.params = params;
        // buildUrl is called from the constructor, so a subclass override runs before the
        // subclass's own fields are initialised.
        url = buildUrl(requestType);
    }

    /**
     * It build certain request url request type
     */
    public String buildUrl(RequestType type) {
        // Stays null for COMMON_REQUEST_CREATE_INSTITUTE, and the final return passes that null
        // through; a null type makes the switch throw NullPointerException.
        String url = null;
        switch (type) {
            case COMMON_REQUEST_LOGIN:
                url = "https://203.0.113.10:8443/services/portal/oauth/token?grant_type=password";
                break;
            case COMMON_REQUEST_UPDATE_USER_PROFILE_IMAGE:
                url = "https://203.0.113.10:8443/services/portal/api/account/user/profile/image";
                break;
            case COMMON_REQUEST_UPDATE_USER_PROFILE:
                url = "https://203.0.113.10:8443/services/portal/api/account/user/profile";
                break;
            case COMMON_REQUEST_MANAGE_ORG_PROFILE:
                url = "https://203.0.113.10:8443/services/portal/api/account/userOrg";
                break;
            case COMMON_REQUEST_UPDATE_USER_LOCATION:
                url = "https://203.0.113.10:8443/services/portal/api/account/location";
                break;
            case COMMON_REQUEST_CREATE_INSTITUTE:
                break;
            case COMMON_REQUEST_LIKE_POST:
                url = "https://203.0.113.10:8443/services/portal/api/comments/like";
                break;
            case COMMON_REQUEST_UNLIKE_POST:
                url = "https://203.0.113.10:8443/services/portal/api/comments/unlike";
                break;
            case COMMON_REQUEST_GET_POST_LIST:
                // Like the other URLs ending in '?', this one is sent exactly as built, since
                // execute appends no query string and GET requests carry no params.
                url = "https://203.0.113.10:8443/services/portal/api/comments/search/comment/user?";
                break;
            case COMMON_REQUEST_CREATE_POST:
                url = "https://203.0.113.10:8443/services/portal/api/comments";
                break;
            case COMMON_REQUEST_GET_COMMENT_LIST:
                url = "https://203.0.113.10:8443/services/portal/api/comments/search/comment/parentCommentId?";
                break;
            case COMMON_REQUEST_CREATE_USER:
                url = "https://203.0.113.10:8443/services/portal/api/account/user";
                break;
            case COMMON_REQUEST_CREATE_ORGANISATION:
                url = "https://203.0.113.10:8443/services/portal/api/org";
                break;
            // The create and both get-organisation types share this path, so only the HttpMethod
            // and body tell them apart.
            case COMMON_REQUEST_GET_ORGANISATION_BY_ID:
                url = "https://203.0.113.10:8443/services/portal/api/org";
                break;
            case COMMON_REQUEST_GET_ORGANISATION:
                url = "https://203.0.113.10:8443/services/portal/api/org";
                break;
            case COMMON_REQUEST_GET_USER_DETAIL:
                url = "https://203.0.113.10:8443/services/portal/api/account/detail";
                break;
            case COMMON_REQUEST_GET_USER_DETAIL_BY_USER_ID:
                url = "https://203.0.113.10:8443/services/portal/api/account/detail/byId?";
                break;
            case COMMON_REQUEST_GET_USERS_DETAIL_BY_ORG_ID_AND_BATCH_AND_COURSE:
                url = "https://203.0.113.10:8443/services/portal/api/account/search/detail?";
                break;
            case COMMON_REQUEST_GET_NEAR_ME_USERS:
                url = "https://203.0.113.10:8443/services/portal/api/account/search/nearme?";
                break;
            default:
                return null;
        }
        // The system property "infi.server" (scheme://host:port) replaces the server address, read on every call.
        return url == null ? null : url.replace("https://203.0.113.10:8443", System.getProperty("infi.server", "https://203.0.113.10:8443"));
    }

    /**
     * It is called when a request is successful
     */
    public abstract void onSuccess(JSONObject jsonObject);

    /**
     * Its called whn a request is not successful to due an error
     */
    public abstract void onError(VolleyError error);

    /**
     * It execute the request
     */
    public void execute() {

        // A missing URL, as for COMMON_REQUEST_CREATE_INSTITUTE, reports success with a null
        // object and sends nothing, so onSuccess must accept null.
        if (url == null || url.isEmpty()) {
            onSuccess(null);
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onSuccess(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        };

        // With no context nothing is queued and neither onSuccess nor onError is called.
        if (context == null) {
            Log.e("BaseRequest", "context is null");
            return;
        }
        // The application context is passed rather than the caller's, so the provider never
        // receives an Activity.
        RequestQueue queue = RequestQueueProvider.getInstance(context.getApplicationContext())
                .getRequestQueue();
        if (method == HttpMethod.COMMON_REQUEST_METHOD_GET) {
            // GET sends no body: params is passed as null, so JsonRequest.getBody returns null.
            JsonRequest jsonRequest = new JsonRequest(url, null, listener,
                    errorListener) {
                public Map<String, String> getHeaders() {
                    return headers == null ? Collections.emptyMap() : headers;
                }
            };
            try {
                // Copied at execute time; later changes to this object's shouldCache have no
                // effect on this request.
                jsonRequest.shouldCache = shouldCache;
                queue.add(jsonRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (method == HttpMethod.COMMON_REQUEST_METHOD_POST || method == HttpMethod.COMMON_REQUEST_METHOD_PUT) {
            // POST and PUT share this branch; PUT picks Request.Method.PUT, anything else here
            // means POST, and JsonRequest gives both a 60-second timeout.
            JsonRequest jsonRequest = new JsonRequest(method == HttpMethod.COMMON_REQUEST_METHOD_PUT ? Request.Method.PUT : Request.Method.POST, url, params, listener,
                    errorListener) {

                @Override
                public byte[] getBody() {
                    // Falls back to JsonRequest.getBody, which turns params into a JSON object
                    // such as {"name":"x"}, or sends no body when params is null; body text is
                    // encoded with the platform default charset.
                    return body == null ? super.getBody() : body.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() {
                    return headers == null ? Collections.emptyMap() : headers;
                }
            };
            try {
                queue.add(jsonRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached for DELETE and for COMMON_REQUEST_METHOD_END; neither params nor body is
            // sent.
            JsonRequest jsonRequest = new JsonRequest(Request.Method.DELETE, url, null, listener,
                    errorListener) {
                public Map<String, String> getHeaders() {
                    return headers == null ? Collections.emptyMap() : headers;
                }
            };
            try {
                queue.add(jsonRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
