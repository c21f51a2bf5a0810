/*
 * Volley request that exchanges JSON objects: it sends params as a JSON body, parses the reply
 * into a JSONObject and hands it to the response listener. The shouldCache flag picks between the
 * server's cache headers and fixed lifetimes, and POST and PUT always get a longer retry policy.
 */
package app.network;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It represents a  json request made to any server through http(post,get,put,delete)
 */
public class JsonRequest extends Request<JSONObject> {
    public Response.Listener<JSONObject> listener;
    public Map<String, String> params;
    /**
     * Not Volley's own caching switch; it only selects parseIgnoreCacheHeaders in
     * parseNetworkResponse.
     */
    public boolean shouldCache = false;

    public JsonRequest(int method, String url, Map<String, String> params,
                       Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        listener = responseListener;
        this.params = params;
    }

    public JsonRequest(String url, Map<String, String> params,
                       Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        listener = responseListener;
        this.params = params;
    }

    @Override
    public void deliverResponse(JSONObject response) {
        listener.onResponse(response);

    }


    @Override
    public Map<String, String> getParams() {
        // Not used for the body, since getBody is overridden to send JSON rather than form-encoded
        // text.
        return params;
    }

    @Override
    public byte[] getBody() {
        if (params == null) {
            return null;
        } else {
            // Each entry becomes a string field, e.g. a=1 is sent as {"a":"1"}; an empty map sends
            // {}.
            return new JSONObject(params).toString().getBytes();
        }
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; an empty body or a top-level array
            // fails JSONObject parsing and reaches the error listener as a ParseError.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            if (shouldCache) {
                return Response.success(new JSONObject(jsonString),
                        parseIgnoreCacheHeaders(response));
            } else {
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }

    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // POST and PUT requests get a longer timeout
        if (getMethod() == Method.POST || getMethod() == Method.PUT) {
            // Replaces any policy passed in: 60 s for the first attempt, one retry, and with
            // multiplier 1.0 the retry's timeout doubles to 120 s. Other methods keep the given
            // policy.
            retryPolicy = new DefaultRetryPolicy(
                    60000,
                    1,
                    1.0f);
        }

        super.setRetryPolicy(retryPolicy);
        return this;
    }

    /**
     * Builds a cache entry that ignores the server's cache headers: the response is served from the
     * cache for 3 minutes, then refreshed in the background, and expires after 24 hours.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        // Lifetimes are absolute epoch milliseconds: with now = 1,000,000, softTtl is 1,180,000
        // and ttl is 87,400,000; both products fit in an int.
        long now = System.currentTimeMillis();
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        // Kept so that a background refresh can be a conditional request against the cached copy.
        entry.etag = response.headers.get("ETag");
        entry.softTtl = now + 3 * 60 * 1000;
        entry.ttl = now + 24 * 60 * 60 * 1000;
        entry.responseHeaders = response.headers;
        return entry;
    }
}
