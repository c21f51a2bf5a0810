package app.network;

import b.a.b.l;
import b.a.b.n;
import b.a.b.o;
import b.a.b.q;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It represents a  json request made to any server through http(post,get,put,delete)
 */
public class JsonRequest extends o<JSONObject> {
    public q.b_2<JSONObject> listener;
    public Map<String, String> params;
    public boolean shouldCache = false;

    public JsonRequest(int method, String url, Map<String, String> params,
                       q.b_2<JSONObject> responseListener, q.a_2 errorListener) {
        super(method, url, errorListener);
        listener = responseListener;
        this.params = params;
    }

    public JsonRequest(String url, Map<String, String> params,
                       q.b_2<JSONObject> responseListener, q.a_2 errorListener) {
        // 0 is the GET method
        super(0, url, errorListener);
        listener = responseListener;
        this.params = params;
    }

    @Override
    public void a(JSONObject response) {
        listener.a(response);

    }


    @Override
    public Map<String, String> e() {
        return params;
    }

    @Override
    public byte[] a() {
        if (params == null) {
            return null;
        } else {
            return new JSONObject(params).toString().getBytes();
        }
    }

    @Override
    public q<JSONObject> a(l response) {
        try {
            String jsonString =
                    new String(response.b,
                            a.a.b.b.g.f.a(response.c));
            if (shouldCache) {
                return new q<>(new JSONObject(jsonString),
                        a.a.b.b.g.f.b(response));
            } else {
                return new q<>(new JSONObject(jsonString),
                        a.a.b.b.g.f.a(response));
            }
        } catch (UnsupportedEncodingException e) {
            return new q<>(new n(e));
        } catch (JSONException je) {
            return new q<>(new n(je));
        }

    }

    @Override
    public String b() {
        return "application/json";
    }

    @Override
    public o<?> a(b.a.b.f retryPolicy) {
        // POST (1) and PUT (2) requests get a longer timeout
        if (b_4 == 1 || b_4 == 2) {
            retryPolicy = new b.a.b.f(
                    60000,
                    1,
                    1.0f);
        }

        m = retryPolicy;
        return this;
    }
}
