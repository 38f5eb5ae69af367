/*
 * Shared by the stand-ins in stubs/ (services that cannot be had in a build or test, served on
 * 127.0.0.1 under throw-away certificates): the phone's trust in them. Each HTTPS or TLS stand-in
 * registers its certificate here; from then on this process trusts it beside the platform's own
 * roots, as a phone does a certificate its user installed: in the default TLS context and in the
 * platform's trust store, which TLS code that names no trust managers gets (such as the MQTT client).
 */
package com.dradalor.standin;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/**
 * Makes the default TLS context (SSLContext.getDefault(), and HttpsURLConnection's default socket
 * factory) and the default trust managers (TrustManagerFactory's default algorithm initialised
 * without a key store) trust the stand-ins' certificates as well as the platform's roots.
 */
public final class StandInTrust {

    /** The trust manager algorithm that names the platform's roots with the stand-ins'. */
    private static final String ALGORITHM = "StandInTrust";
    /** The platform's own default algorithm, from before the stand-ins' joined it. */
    private static final String PLATFORM_ALGORITHM = TrustManagerFactory.getDefaultAlgorithm();
    private static final Set<X509Certificate> CERTIFICATES = new LinkedHashSet<>();
    private static volatile X509TrustManager sStandIns;
    private static volatile X509TrustManager sPlatform;

    /** The platform's roots and the stand-ins' certificates. */
    private static final X509TrustManager BOTH = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            sPlatform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                sStandIns.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                sPlatform.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            Set<X509Certificate> issuers = new LinkedHashSet<>(CERTIFICATES);
            issuers.addAll(java.util.Arrays.asList(sPlatform.getAcceptedIssuers()));
            return issuers.toArray(new X509Certificate[0]);
        }
    };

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
        sStandIns = trustManager(store);
        if (sPlatform == null) {
            sPlatform = trustManager(null);
            Provider provider = new Provider(ALGORITHM, "1.0", "The platform's trust store with the stand-ins' certificates") {
            };
            provider.put("TrustManagerFactory." + ALGORITHM, PlatformTrustManagers.class.getName());
            Security.addProvider(provider);
            Security.setProperty("ssl.TrustManagerFactory.algorithm", ALGORITHM);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {BOTH}, null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /**
     * The default trust managers: without a key store, the platform's roots and the stand-ins';
     * with one, the platform's manager of that store.
     */
    public static final class PlatformTrustManagers extends TrustManagerFactorySpi {
        private final TrustManagerFactory mPlatform;
        private boolean mWithStandIns;

        public PlatformTrustManagers() throws GeneralSecurityException {
            mPlatform = TrustManagerFactory.getInstance(PLATFORM_ALGORITHM);
        }

        @Override
        protected void engineInit(KeyStore store) throws KeyStoreException {
            mWithStandIns = store == null;
            mPlatform.init(store);
        }

        @Override
        protected void engineInit(ManagerFactoryParameters parameters) throws InvalidAlgorithmParameterException {
            mPlatform.init(parameters);
        }

        @Override
        protected TrustManager[] engineGetTrustManagers() {
            return mWithStandIns ? new TrustManager[] {BOTH} : mPlatform.getTrustManagers();
        }
    }

    private static X509TrustManager trustManager(KeyStore store) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(PLATFORM_ALGORITHM);
        factory.init(store);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("No X.509 trust manager");
    }
}
