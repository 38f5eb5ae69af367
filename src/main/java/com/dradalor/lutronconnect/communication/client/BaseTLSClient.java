/*
 * Opens a TLS connection that presents a client certificate chain and private key, and verifies
 * the server against a single PEM root certificate. The SSL socket is then handed to the TCP base
 * for line I/O. The client chain and key go into one in-memory key store, and the root goes into a
 * separate trust store. Subclasses still supply the single-argument initConnection.
 */
package com.dradalor.lutronconnect.communication.client;

import com.dradalor.lutronconnect.communication.helper.BridgePairingHelper;
import com.dradalor.networkclient.clients.authentication.ClientCertificateAuthenticationHelper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public abstract class BaseTLSClient extends BaseTCPClient {
  private final PrivateKey mPriv;
  private final String mCertPem;
  private final String mSsCert;

  /**
   * Package-private constructor; the PEM strings and key are kept and reused on every connection
   * attempt.
   */
  BaseTLSClient(final String certPem, final String ssCert, final PrivateKey priv) {
    this.mPriv = priv;
    this.mCertPem = certPem;
    this.mSsCert = ssCert;
  }

  /**
   * Initializes a TLS/SSL connection to the location specified using the client certificate chain and server root certificate.
   *
   * @param hostname the host to connect to.
   * @param telnetPort the IP port to use.
   * @throws IOException
   * @throws javax.net.ssl.SSLException
   * @throws NoSuchAlgorithmException
   * @throws KeyStoreException
   * @throws CertificateException
   * @throws UnrecoverableKeyException
   * @throws KeyManagementException
   */
  @Override
  public void initConnection(String hostname, int telnetPort) throws IOException, KeyManagementException,
                                                                     NoSuchAlgorithmException, KeyStoreException,
                                                                     CertificateException, UnrecoverableKeyException {
    final String header = "-----BEGIN CERTIFICATE-----";

    // Splitting on the header leaves the text before the first header at index 0, which is
    // skipped. For example, two concatenated certificates give three parts and a chain of two.
    // Text with no header gives an empty chain.
    String[] certs = mCertPem.split(header);

    Certificate[] creds = new Certificate[certs.length - 1];

    for (int i = 1; i < certs.length; i++) {
      creds[i - 1] = BridgePairingHelper.getCertFromPemString(header + certs[i]);
    }

    // Create the client keystore
    KeyStore clientKeystore = KeyStore.getInstance("BKS");
    // Loading with null creates an empty key store held only in memory.
    clientKeystore.load(null);
    // The key is stored with a null password, and the chain keeps the order the certificates had
    // in the PEM text.
    clientKeystore.setKeyEntry("leap-client-key-certs", mPriv, null, creds);

    // Create the server keystore
    KeyStore serverKeystore = KeyStore.getInstance("BKS");
    serverKeystore.load(null);
    serverKeystore.setCertificateEntry("leap-server-root-cert", BridgePairingHelper.getCertFromPemString(mSsCert));

    TrustManagerFactory tmf =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // Trust is limited to the one root certificate placed in serverKeystore.
    tmf.init(serverKeystore);

    SSLSocketFactory socketFactory = (SSLSocketFactory)
        ClientCertificateAuthenticationHelper.getSocketFactory(clientKeystore, tmf);
    // createSocket connects at once with no connect timeout, unlike the plain TCP path, and the
    // TLS handshake is not started here.
    SSLSocket socket = (SSLSocket)socketFactory.createSocket(hostname, telnetPort);

    // Restrict the connection to TLS 1.2
    socket.setEnabledProtocols(new String[] {"TLSv1.2"});

    // init only wraps the streams, so the handshake runs on first read or write, under the TLSv1.2
    // restriction set above.
    init(socket);
  }

  /**
   * Redeclared abstract so every concrete subclass must provide the host-only form.
   */
  @Override
  public abstract void initConnection(final String hostname) throws IOException, KeyManagementException,
                                                                    NoSuchAlgorithmException, KeyStoreException,
                                                                    CertificateException, UnrecoverableKeyException;

}
