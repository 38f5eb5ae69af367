/*
 * Supplies TLS key material for bridge setup from the app's PEM string resources. getKeyStore
 * builds an in-memory BKS key store holding the server certificate under one alias and the private
 * key with the client certificate chain under another. Each PEM read logs its failure and returns
 * null rather than throwing. The root certificate getter returns null, its setter stores nothing,
 * and the leaf chain getter returns an empty array.
 */
package com.dradalor.lutronconnect.helper;

import android.content.Context;

import com.dradalor.bridgesetup.interfaces.ITrustProvider;
import com.dradalor.logginglib.LutLog;
import com.dradalor.lutronconnect.R;
import com.dradalor.sharedutils.SecurityUtils;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public class TLSTrustProvider implements ITrustProvider {
    private static final String LOGGER_TAG = TLSTrustProvider.class.getSimpleName();
    private static final String DEFAULT_CONNECT_CERTIFICATE_ALIAS = "CONNECT_CERTIFICATE_ALIAS";
    private static final String DEFAULT_KEY_ALIAS = "KEY_ALIAS";

    private final Context mContext;
    public TLSTrustProvider(Context context) {
        this.mContext = context;
    }

    @Override
    public Certificate getRootCert() throws CertificateException, IOException {
        return null;
    }

    @Override
    public void setRootCert(Certificate certificate) throws IOException {
        // Do nothing
    }

    @Override
    public Certificate[] getLeafCertChain() throws CertificateException, IOException {
        return new Certificate[0];
    }

    /**
     * Parses the private_pem resource on every call; an IOException from parsing is logged and
     * turned into a null result.
     */
    @Override
    public PrivateKey getPrivateKey() {
        String privatePemKey = mContext.getResources().getString(R.string.private_pem);
        try {
            return SecurityUtils.getPrivateKeyFromPem(privatePemKey);
        } catch (IOException e) {
            LutLog.e (LOGGER_TAG, "Error in getting private key", e);
            return null;
        }
    }

    /**
     * Wraps the single certificate parsed from local_cert in a one-element chain, or returns null
     * if parsing fails.
     */
    private Certificate[] getClientCertificateChain() {
        String localCertPem = mContext.getResources().getString(R.string.local_cert);
        try {
            return new Certificate[]{SecurityUtils.getCertificateFromPem(localCertPem)};
        } catch (CertificateException | IOException e) {
            LutLog.e(LOGGER_TAG, "Error accessing local cert", e);
        }
        return null;
    }

    /**
     * Parses the root_cert resource; a parse failure is logged and gives null.
     */
    private Certificate getTrustedServerCert() {
        String rootCertPem = mContext.getResources().getString(R.string.root_cert);
        try {
            return SecurityUtils.getCertificateFromPem(rootCertPem);
        } catch (CertificateException | IOException e) {
            LutLog.e(LOGGER_TAG, "Error accessing root cert", e);
        }
        return null;
    }

    @Override
    public KeyStore getKeyStore() {
        try {
            // Loading with a null stream creates an empty store, which is then filled in memory;
            // nothing is read from or written to disk.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(null);
            keyStore.setCertificateEntry(DEFAULT_CONNECT_CERTIFICATE_ALIAS, getTrustedServerCert());
            // The key entry has no password, and its chain is the one client certificate that goes
            // with the private key.
            keyStore.setKeyEntry(DEFAULT_KEY_ALIAS, getPrivateKey(), null, getClientCertificateChain());
            return keyStore;
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
            LutLog.e(LOGGER_TAG, "Error loading keystore for pairing", e);
        }
        return null;
    }
}
