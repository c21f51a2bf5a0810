/*
 * Creates the app's single Volley request queue and hands it out. getInstance builds it lazily
 * under a lock from the application context, and the constructor gives Volley a HurlStack whose
 * TLS socket factory uses ExpiryTolerantTrustManager wrapped around the platform's default trust
 * manager.
 */
package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Holds the one Volley request queue of the app. Its HTTPS connections check the server through
 * ExpiryTolerantTrustManager over the platform's trust store.
 */
public class RequestQueueProvider {
    public static RequestQueueProvider instance;
    public RequestQueue requestQueue;

    public RequestQueueProvider(Context context) {
        requestQueue = Volley.newRequestQueue(context, new HurlStack(null, createSocketFactory()));
    }

    public static synchronized RequestQueueProvider getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the long-lived instance from holding an
            // activity.
            instance = new RequestQueueProvider(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    private static SSLSocketFactory createSocketFactory() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trust store.
            factory.init((KeyStore) null);
            X509TrustManager platformTrust = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new ExpiryTolerantTrustManager(platformTrust)}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked, so getInstance fails rather than returning a queue without this
            // TLS setup.
            throw new IllegalStateException(e);
        }
    }
}
