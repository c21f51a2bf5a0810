/*
 * Wraps another X509TrustManager and forwards client checks, server checks and accepted-issuer
 * queries to it unchanged, so its trust decisions are exactly those of the delegate.
 */
package app.network;

import android.annotation.SuppressLint;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Delegates to another trust manager, which also refuses expired server certificates
 */
@SuppressLint("CustomX509TrustManager")

public final class ExpiryTolerantTrustManager implements X509TrustManager {
    /**
     * Must be non-null: every method dereferences it, so a null delegate throws
     * NullPointerException on first use.
     */
    public final X509TrustManager delegate;

    public ExpiryTolerantTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
