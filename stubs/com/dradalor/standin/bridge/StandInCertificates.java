/*
 * Part of the bridge stand-in (a stand-in for the home-lighting bridge device, which cannot be had
 * in a build or test). Like the device, the stand-in has its own root certificate: it presents a
 * server certificate signed by that root on its TLS ports and signs the app's key when the app is
 * paired, so the app trusts the bridge through the root it stored for the home.
 */
package com.dradalor.standin.bridge;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The bridge's root, its server certificate, and the signing of app certificates.
 */
public final class StandInCertificates {

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    /** Password of the in-memory key stores only. */
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
    private static final long VALIDITY_MS = TimeUnit.DAYS.toMillis(3650);
    /** Backdated so a clock slightly behind the bridge still accepts the certificates. */
    private static final long NOT_BEFORE_SLACK_MS = TimeUnit.DAYS.toMillis(1);

    private final SecureRandom mRandom = new SecureRandom();
    private final KeyPair mRootKeys;
    private final X500Name mRootName;
    private final X509Certificate mRootCert;
    private final KeyPair mServerKeys;
    private final X509Certificate mServerCert;

    /**
     * Creates a new root and a server certificate under it; name goes into the subjects.
     */
    public StandInCertificates(String name) throws GeneralSecurityException {
        mRootKeys = newKeyPair();
        mRootName = new X500Name("CN=" + name + " Root");
        mRootCert = sign(mRootName, mRootKeys.getPublic(), mRootName, mRootKeys.getPrivate(), true);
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
        return toPem(sign(new X500Name("CN=" + commonName), appKey, mRootName, mRootKeys.getPrivate(), false));
    }

    /**
     * A server TLS context presenting the server certificate (with the root in its chain) and
     * trusting client certificates signed by the root.
     */
    SSLContext newServerContext() throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setKeyEntry("server", mServerKeys.getPrivate(), STORE_PASSWORD,
                    new Certificate[] {mServerCert, mRootCert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD);

            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("root", mRootCert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);

            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), mRandom);
            return context;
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
