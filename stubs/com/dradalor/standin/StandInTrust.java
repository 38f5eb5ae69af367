/*
 * Shared by the stand-ins in stubs/ (services that cannot be had in a build or test, served on
 * 127.0.0.1 under throw-away certificates): the phone's trust in them. Each HTTPS or TLS stand-in
 * registers its certificate here; from then on this process trusts it beside the platform's own
 * roots, as a phone does a certificate its user installed.
 */
package com.dradalor.standin;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Makes the default TLS context (SSLContext.getDefault(), and HttpsURLConnection's default socket
 * factory) trust the stand-ins' certificates as well as the platform's roots.
 */
public final class StandInTrust {

    private static final Set<X509Certificate> CERTIFICATES = new LinkedHashSet<>();

    private StandInTrust() {
    }

    /** Trusts the certificate (a stand-in's server certificate or the root it is signed by). */
    public static synchronized void trust(X509Certificate certificate) throws GeneralSecurityException {
        if (!CERTIFICATES.add(certificate)) {
            return;
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            store.load(null, null);
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
        int index = 0;
        for (X509Certificate trusted : CERTIFICATES) {
            store.setCertificateEntry("stand-in-" + index++, trusted);
        }
        final X509TrustManager standIns = trustManager(store);
        final X509TrustManager platform = trustManager(null);
        X509TrustManager both = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platform.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    standIns.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    platform.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                Set<X509Certificate> issuers = new LinkedHashSet<>(CERTIFICATES);
                issuers.addAll(java.util.Arrays.asList(platform.getAcceptedIssuers()));
                return issuers.toArray(new X509Certificate[0]);
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {both}, null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private static X509TrustManager trustManager(KeyStore store) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("No X.509 trust manager");
    }
}
