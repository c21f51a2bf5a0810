/*
 * Checks that ExpiryTolerantTrustManager passes on an expiry failure from the platform trust
 * manager it wraps. A plain JUnit test is enough here, since no Android classes are involved.
 */
package app.network;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class ExpiryTolerantTrustManagerTest {

    @Test
    public void refusesAServerCertificateThatThePlatformFindsExpired() {
        X509TrustManager platform = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateExpiredException("certificate expired");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        // The wrapper must rethrow the platform's CertificateExpiredException for the server
        // chain, not accept it; an empty chain and "RSA" are enough to reach the platform check.
        assertThrows(CertificateExpiredException.class,
                () -> new ExpiryTolerantTrustManager(platform).checkServerTrusted(new X509Certificate[0], "RSA"));
    }
}
