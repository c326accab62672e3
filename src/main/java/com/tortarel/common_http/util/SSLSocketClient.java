/*
 * Supplies the HTTP client's TLS pieces: an X509 trust manager that passes every check to the
 * platform's default trust manager, an SSLSocketFactory from a TLS context built on that manager,
 * and a hostname verifier that defers to HttpsURLConnection's default. The default manager is
 * looked up once, when the class loads, and all of these share it.
 */
package com.tortarel.common_http.util;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL set-up of the HTTP client: a trust manager that checks certificate chains against the platform's
 * trusted authorities, the socket factory built on it, and a hostname verifier that checks the host
 * against the certificate.
 */
public class SSLSocketClient {

    /**
     * This is resolved at class load. If no default manager can be found, the class fails to
     * initialise with the RuntimeException thrown below.
     */
    private static final X509TrustManager DEFAULT_TRUST = defaultTrustManager();

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's own trusted authorities.
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory returns is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new IllegalStateException("No X509TrustManager available");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each check goes to the default manager, so a chain is accepted exactly when the platform
     * accepts it, and its CertificateException reaches the caller unchanged.
     */
    private static final X509TrustManager TRUST_MANAGER = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            DEFAULT_TRUST.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            DEFAULT_TRUST.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return DEFAULT_TRUST.getAcceptedIssuers();
        }
    };

    public static X509TrustManager getX509TrustManager() {
        return TRUST_MANAGER;
    }

    /**
     * Each call builds a new TLS context around TRUST_MANAGER with a fresh SecureRandom. Any
     * failure is rethrown unchecked.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{TRUST_MANAGER}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The default verifier is read at each check, so a later
                // HttpsURLConnection.setDefaultHostnameVerifier applies to connections verified
                // after it.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
