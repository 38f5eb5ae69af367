/*
 * Builds a client-side TLS socket factory from a key store. The store feeds a key manager factory,
 * an optional trust manager factory supplies trust managers, and both go into a TLSv1.2 SSL
 * context whose socket factory is returned.
 */
package com.dradalor.networkclient.clients.authentication;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class ClientCertificateAuthenticationHelper {

    private static final String SSL_PROTOCOL = "TLSv1.2";

    public static SocketFactory getSocketFactory(final KeyStore socketSecurityStore) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        // Passing no trust manager factory means the default trust managers are used.
        return getSocketFactory(socketSecurityStore,null);
    }

    public static SocketFactory getSocketFactory(final KeyStore socketSecurityStore, final TrustManagerFactory trustManagerFactory) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        KeyManagerFactory clientKeyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // Keys in the store are recovered with a null password.
        clientKeyManagerFactory.init(socketSecurityStore, null);

        // A null array makes SSLContext.init fall back to the installed provider's default trust
        // managers.
        TrustManager[] trustManagers = (trustManagerFactory != null) ? trustManagerFactory.getTrustManagers() : null;
        SSLContext sslContext = SSLContext.getInstance(SSL_PROTOCOL);
        sslContext.init(clientKeyManagerFactory.getKeyManagers(), trustManagers, new SecureRandom());
        return sslContext.getSocketFactory();
    }
}
