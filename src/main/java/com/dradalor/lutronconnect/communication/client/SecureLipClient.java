/*
 * Local encrypted LIP client: a BaseTLSClient built from PEM certificates and a private key, whose
 * initConnection(hub) connects to the hub on the fixed port 8081.
 */
package com.dradalor.lutronconnect.communication.client;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public class SecureLipClient extends BaseTLSClient {

    private static final int LOCAL_ENCRYPTED_LIP_PORT = 8081;

    /**
     * Package-private, so only code in this package can create it with the certificate material.
     */
    SecureLipClient(String localCertPEM, String caCertPEM, PrivateKey privateKey) {
        super(localCertPEM, caCertPEM, privateKey);
    }

    @Override
    public void initConnection(String hub) throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException,
            UnrecoverableKeyException, KeyManagementException {
        initConnection(hub, LOCAL_ENCRYPTED_LIP_PORT);
    }
}
