/*
 * Exposes the certificates and key from a setup state's pairing output as an ITrustProvider,
 * converting between PEM strings and certificate objects. Each call reads the adapted object's
 * current pairing output, so that output must be set before any method is used. getKeyStore
 * combines the other getters into a fresh in-memory keystore.
 */
package com.dradalor.bridgesetup;

import com.dradalor.bridgesetup.interfaces.ITrustProvider;
import com.dradalor.logginglib.LutLog;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.SecurityUtils;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * SetupStateValueObject (SVO) to ITrustProvider adapter.
 *
 * Delegates to the PairingOutput held by the adapted SetupStateValueObject, which contains
 * the bridge root certificate, the app local certificate chain and the private key.
 */
public class SvoToCredentialProviderAdapter implements ITrustProvider {
    private static final String LOGGER_TAG = SvoToCredentialProviderAdapter.class.getSimpleName();
    private static final String ALIAS_ROOT_CERT = "root_cert";
    private static final String ALIAS_CLIENT_CERT = "client_cert";

    private SetupStateValueObject mSvoToAdapt;

    public SvoToCredentialProviderAdapter(SetupStateValueObject svoToAdapt) {
        mSvoToAdapt = svoToAdapt;
    }

    @Override
    public Certificate getRootCert() throws CertificateException, IOException {
        String rootCertPem = mSvoToAdapt.getPairingOutput().getBridgeRootCert();
        // A null or empty PEM yields null rather than a parse error, which lets getKeyStore skip
        // the root entry.
        if(CommonUtils.isNullOrEmpty(rootCertPem))
            return null;

        return SecurityUtils.getCertificateFromPem(rootCertPem);
    }

    @Override
    public void setRootCert(Certificate rootCert) throws IOException {
        // Overwrites the stored PEM on the shared pairing output, so the adapted state object sees
        // the new root.
        String rootCertPem = SecurityUtils.getPemFromCertificate(rootCert);
        mSvoToAdapt.getPairingOutput().setBridgeRootCert(rootCertPem);
    }

    @Override
    public Certificate[] getLeafCertChain() throws CertificateException, IOException {
        return SecurityUtils.getMultipleCertificatesFromPem(mSvoToAdapt.getPairingOutput().getAppLocalCert());
    }

    @Override
    public PrivateKey getPrivateKey() {
        return mSvoToAdapt.getPairingOutput().getAppSystemKeyPair().getPrivate();
    }

    @Override
    public KeyStore getKeyStore() throws KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance("BKS");
        try {
            // Loading with null initializes an empty keystore; entries cannot be added before a
            // load.
            keyStore.load(null);

            Certificate[] appLocalCerts = getLeafCertChain();
            if (appLocalCerts != null) {
                // The client key is stored with a null password under its alias, paired with the
                // whole leaf chain.
                keyStore.setKeyEntry(ALIAS_CLIENT_CERT, getPrivateKey(), null, appLocalCerts);
            }

            Certificate rootCert = getRootCert();
            if (rootCert != null) {
                keyStore.setCertificateEntry(ALIAS_ROOT_CERT, rootCert);
            }
        } catch (CertificateException | IOException | NoSuchAlgorithmException e) {
            // Parse or load failures are only logged, so the caller may receive an empty or partly
            // filled keystore; a KeyStoreException still propagates.
            LutLog.e(LOGGER_TAG, "Failed to load the keystore", e);
        }
        return keyStore;
    }
}
