/*
 * TLS variant of the line client: it builds an SSL socket from a key store, limits it to TLSv1.2
 * and hands it to the parent's socket setup. After that, sending, reading and disconnecting are
 * inherited unchanged.
 */
package com.dradalor.networkclient.clients;

import com.dradalor.networkclient.clients.authentication.ClientCertificateAuthenticationHelper;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.connectionparams.TLSConnectionParams;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

class TLSClient extends TCPClient {

    @Override
    public void initConnection(ConnectionParams connectionParams) throws Exception {
        // A key store is required; it provides the client identity and, below, the trusted
        // certificates.
        if (!(connectionParams instanceof TLSConnectionParams) || ((TLSConnectionParams) connectionParams).getKeyStore() == null) {
            throw new IllegalArgumentException("Params are either incomplete or not TLSConnectionParams.");
        }
        try {
            TLSConnectionParams tlsConnectionParams = (TLSConnectionParams) connectionParams;
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same key store initialises the trust manager, so the server certificate must
            // chain to an entry in it.
            trustManagerFactory.init(tlsConnectionParams.getKeyStore());
            SSLSocket sslSocket = (SSLSocket) ClientCertificateAuthenticationHelper.getSocketFactory(tlsConnectionParams.getKeyStore(), trustManagerFactory)
                    .createSocket(tlsConnectionParams.getUrl(), tlsConnectionParams.getPort());
            sslSocket.setEnabledProtocols(new String[]{"TLSv1.2"});
            super.initConnection(sslSocket);
        } catch (NoSuchAlgorithmException | UnrecoverableKeyException | KeyStoreException | KeyManagementException e) {
            // Key and store failures are wrapped in an IOException that keeps the original
            // message.
            throw new IOException(e.getMessage(), e);
        } catch (SSLHandshakeException e) {
            // A failed handshake is reported as Unauthorized.
            throw new ConnectionException(ConnectionErrorEnum.Unauthorized, e);
        }
    }

    @Override
    public ClientType getType() {
        return ClientType.TLS;
    }
}
