/*
 * Opens a mutually authenticated TLS 1.2 socket to a device: initConnection builds an in-memory
 * key store holding the app's private key and its certificate, and a trust store holding a single
 * root certificate, all read from string resources. It then hands the connected socket to the
 * inherited init with a two-minute timeout. The one-argument form uses port 8083.
 */
package com.dradalor.lutronconnect.communication.client;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.communication.helper.BridgePairingHelper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class LapTLSClient extends BaseTCPClient {

    private static final int BRIDGE_ASSOCIATION_PORT = 8083;
    /**
     * Milliseconds, so 120000 is 120 s; it is passed to the inherited init together with the
     * socket.
     */
    private static final int SOCKET_TIME_OUT = 120000;

    @Override
    public void initConnection(final String deviceIp) throws CertificateException, IOException,
            NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException, KeyManagementException {
        initConnection(deviceIp, BRIDGE_ASSOCIATION_PORT);
    }

    @Override
    public void initConnection(final String deviceIp, final int port) throws CertificateException, IOException,
            NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException, KeyManagementException {

        String key = ConnectApplication.getContext().getResources().getString(R.string.private_pem);
        String rootCert = ConnectApplication.getContext().getResources().getString(R.string.root_cert);
        String localCert = ConnectApplication.getContext().getResources().getString(R.string.local_cert);

        PrivateKey privateKey = BridgePairingHelper.decodePrivateKeyForLAP(key);
        Certificate[] cert = new Certificate[1];
        cert[0] = BridgePairingHelper.getCertFromPemString(localCert);
        final KeyStore bks = KeyStore.getInstance("BKS");
        // Loading with null creates an empty store; setKeyEntry throws KeyStoreException on a
        // store that was never loaded.
        bks.load(null);
        // The entry has a null password, so kmf.init below must also be given null to recover the
        // key.
        bks.setKeyEntry("app-type-key-certs", privateKey, null, cert);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(bks, null);
        KeyManager[] keyManagers = kmf.getKeyManagers();

        KeyStore tks = KeyStore.getInstance("BKS");
        tks.load(null);
        // Only this root is trusted, so the handshake fails unless the server's chain ends at it.
        tks.setCertificateEntry("dradalor-server-root-cert", BridgePairingHelper.getCertFromPemString(rootCert));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(tks);

        SSLContext sc = SSLContext.getInstance("TLSv1.2");
        TrustManager[] trustManagers = tmf.getTrustManagers();
        sc.init(keyManagers, trustManagers, null);
        SSLSocket socket = (SSLSocket) sc.getSocketFactory().createSocket(deviceIp, port);
        // Restricts the handshake to TLS 1.2 alone, whatever versions the context would otherwise
        // enable.
        socket.setEnabledProtocols(new String[] {"TLSv1.2"});
        init(socket, SOCKET_TIME_OUT);
    }
}
