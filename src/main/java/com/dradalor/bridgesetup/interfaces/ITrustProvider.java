/*
 * Declares the credentials used to authenticate a connection: a key store, a leaf certificate
 * chain with its private key, and a root certificate that can be read and replaced.
 */
package com.dradalor.bridgesetup.interfaces;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * Interface that provides trust and key certificates to authenticate to repeater
 */
public interface ITrustProvider {
    KeyStore getKeyStore() throws KeyStoreException;

    Certificate[] getLeafCertChain() throws CertificateException, IOException;

    Certificate getRootCert() throws CertificateException, IOException;

    PrivateKey getPrivateKey() throws IOException;

    void setRootCert(Certificate cert) throws IOException;
}
