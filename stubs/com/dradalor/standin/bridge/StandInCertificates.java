/*
 * Part of the bridge stand-in (a stand-in for the home-lighting bridge device, which cannot be had
 * in a build or test). Like the device, the stand-in has its own root certificate, issued under the
 * root the app trusts on the pairing port (pairing-ca.crt and its key pairing-ca.key, beside this
 * file): it presents a server certificate signed by that root on its TLS ports and signs the app's
 * key when the app is paired, so the app trusts the bridge through the root it stored for the home,
 * and the bridge lets in only the apps it paired with until they are wiped.
 */
package com.dradalor.standin.bridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.spongycastle.asn1.ASN1String;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The bridge's root, its server certificate, and the signing (pairing) of app certificates.
 */
public final class StandInCertificates {

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    /** Password of the in-memory key stores only. */
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
    private static final long VALIDITY_MS = TimeUnit.DAYS.toMillis(3650);
    /** Backdated so a clock slightly behind the bridge still accepts the certificates. */
    private static final long NOT_BEFORE_SLACK_MS = TimeUnit.DAYS.toMillis(1);

    private final SecureRandom mRandom = new SecureRandom();
    /** The root the app trusts on the pairing port; the bridge's root is issued under it. */
    private final X509Certificate mPairingRootCert;
    private final KeyPair mRootKeys;
    private final X500Name mRootName;
    private final X509Certificate mRootCert;
    private final KeyPair mServerKeys;
    private final X509Certificate mServerCert;
    /** The app certificates signed so far and not wiped: the apps paired with the bridge. */
    private final Set<X509Certificate> mPairings = ConcurrentHashMap.newKeySet();

    /**
     * Creates a new root under the pairing root and a server certificate under it; name goes into
     * the subjects.
     */
    public StandInCertificates(String name) throws GeneralSecurityException {
        try (InputStream cert = StandInCertificates.class.getResourceAsStream("pairing-ca.crt");
             PEMParser key = new PEMParser(new InputStreamReader(
                     StandInCertificates.class.getResourceAsStream("pairing-ca.key"), StandardCharsets.US_ASCII))) {
            mPairingRootCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(cert);
            mRootKeys = newKeyPair();
            mRootName = new X500Name("CN=" + name + " Root");
            mRootCert = sign(mRootName, mRootKeys.getPublic(),
                    X500Name.getInstance(mPairingRootCert.getSubjectX500Principal().getEncoded()),
                    new JcaPEMKeyConverter().getPrivateKey(((PEMKeyPair) key.readObject()).getPrivateKeyInfo()), true);
        } catch (IOException e) {
            throw new GeneralSecurityException("The pairing root could not be read", e);
        }
        mServerKeys = newKeyPair();
        mServerCert = sign(new X500Name("CN=" + name), mServerKeys.getPublic(), mRootName,
                mRootKeys.getPrivate(), false);
    }

    /** The root the app keeps for this bridge, as PEM. */
    public String getRootCertPem() {
        return toPem(mRootCert);
    }

    public X509Certificate getRootCert() {
        return mRootCert;
    }

    /**
     * Signs an app's public key under the bridge root (what pairing does) and returns the app's
     * certificate as PEM.
     */
    public String signAppKey(PublicKey appKey, String commonName) throws GeneralSecurityException {
        return signApp(new X500Name("CN=" + commonName), appKey);
    }

    /** Pairs an app: its certificate for the subject and key, as PEM; the bridge lets it in from now on. */
    String signApp(X500Name subject, PublicKey appKey) throws GeneralSecurityException {
        X509Certificate cert = sign(subject, appKey, mRootName, mRootKeys.getPrivate(), false);
        mPairings.add(cert);
        return toPem(cert);
    }

    /** Wipes the pairings: all of them, or those of one organization (the subject's O). */
    void wipe(String organization) {
        for (X509Certificate cert : mPairings) {
            RDN[] names = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.O);
            if (organization == null || (names.length > 0
                    && organization.equals(((ASN1String) names[0].getFirst().getValue()).getString()))) {
                mPairings.remove(cert);
            }
        }
    }

    /** The number of apps paired with the bridge. */
    public int getPairingCount() {
        return mPairings.size();
    }

    /**
     * A server TLS context for the integration ports (LIP, LEAP): presents the server certificate
     * (with the roots in its chain) and lets in the paired apps only.
     */
    SSLContext newServerContext() throws GeneralSecurityException {
        final X509TrustManager root = trustManager(mRootCert);
        return newContext(new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                root.checkClientTrusted(chain, authType);
                if (!mPairings.contains(chain[0])) {
                    throw new CertificateException("Not paired with this bridge");
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                root.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return root.getAcceptedIssuers();
            }
        });
    }

    /**
     * A server TLS context for the pairing port: the same server certificate, letting in apps that
     * present a certificate under the pairing root (the app's own, from its build).
     */
    SSLContext newPairingContext() throws GeneralSecurityException {
        return newContext(trustManager(mPairingRootCert));
    }

    private SSLContext newContext(X509TrustManager clients) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setKeyEntry("server", mServerKeys.getPrivate(), STORE_PASSWORD,
                    new Certificate[] {mServerCert, mRootCert, mPairingRootCert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD);

            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(kmf.getKeyManagers(), new TrustManager[] {clients}, mRandom);
            return context;
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static X509TrustManager trustManager(X509Certificate trusted) throws GeneralSecurityException {
        try {
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("root", trusted);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            return (X509TrustManager) tmf.getTrustManagers()[0];
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** A new 2048-bit RSA key pair. */
    public static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** PEM text of a certificate or key. */
    public static String toPem(Object object) {
        StringWriter text = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
            writer.writeObject(object);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }

    private X509Certificate sign(X500Name subject, PublicKey subjectKey, X500Name issuer, PrivateKey issuerKey,
                                 boolean authority) throws GeneralSecurityException {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
                new BigInteger(64, mRandom), new Date(now - NOT_BEFORE_SLACK_MS), new Date(now + VALIDITY_MS),
                subject, subjectKey);
        try {
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(authority));
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(issuerKey)));
        } catch (IOException | OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
