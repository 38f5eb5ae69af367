package com.dradalor.sharedutils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.spongycastle.util.io.pem.PemObject;
import org.spongycastle.util.io.pem.PemReader;
import org.spongycastle.util.io.pem.PemWriter;

/**
 *
 * Holds utility methods to abstract any and all bouncy castle (spongy castle for
 * Android quirks) related certificate reading/writing.
 *
 * IMPORTANT! It is assumed that the caller has installed the BouncyCastle provider
 * before calling any methods of this class to enable all of the extensions of this
 * class.
 */
public class SecurityUtils {
    private static final String PEM_CERTIFICATE_BEGIN_HEADER = "-----BEGIN CERTIFICATE-----";

    private SecurityUtils() {
    }

    /**
     * Assumes privateKeyPemString is in PCKS8 and generates a new PrivateKey object.
     * This will provide a RSAPrivateCrtKey when accessed
     *
     * @param privateKeyPemString - Pem format of the private key
     * @return a private key object
     *
     * @throws IOException exception reading private key
     */
    public static PrivateKey getPrivateKeyFromPem(String privateKeyPemString) throws IOException {
        // getBytes uses the platform default charset; for ASCII PEM text this makes no difference.
        return getPrivateKeyFromPem(new ByteArrayInputStream(privateKeyPemString.getBytes()));
    }

    /**
     * Assumes private key into is in PCKS8 and generates a new PrivateKey object.
     * This will provide a RSAPrivateCrtKey when accessed
     *
     * @param privateKeyPemInputStream - Pem format of the private key
     * @return a private key object
     *
     * @throws IOException exception reading private key
     */
    public static PrivateKey getPrivateKeyFromPem(InputStream privateKeyPemInputStream) throws IOException {
        final PemReader pemReader = new PemReader(new InputStreamReader(privateKeyPemInputStream));
        final PEMParser pemParser = new PEMParser(pemReader);
        // A PKCS8 "PRIVATE KEY" block parses to PrivateKeyInfo; otherwise the PEM must hold a key
        // pair (a traditional RSA block). Empty input gives null, which fails inside the converter.
        final Object pemObject = pemParser.readObject();
        if (pemObject instanceof PrivateKeyInfo) {
            return new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) pemObject);
        }
        final PEMKeyPair keyPair = (PEMKeyPair) pemObject;
        return new JcaPEMKeyConverter().getKeyPair(keyPair).getPrivate();
    }

    /**
     * Use to generate multiple certificate PEM file
     *
     * @param certificateList array of certs to build file
     * @return Pem string representing the cert array
     */
    public static String getPemFromMultipleCert(Certificate[] certificateList) throws IOException{
        StringBuilder pemFile = new StringBuilder();

        for (Certificate cert : certificateList) {
            if (pemFile.length() > 0) {
                pemFile.append('\n');
            }
            pemFile.append(getPemFromCertificate(cert));
        }

        return pemFile.toString();
    }

    /**
     * Use to generate single certificate PEM file
     *
     * @param certificate certificate object to write to pem format
     * @return a pem representation of the specified certificate
     *
     * @throws IOException exception reading certificate
     */
    public static String getPemFromCertificate(Certificate certificate) throws IOException{
        try (final StringWriter pemStrWriter = new StringWriter();
             final JcaPEMWriter pemWriter = new JcaPEMWriter(pemStrWriter)) {
            pemWriter.writeObject(certificate);
            pemWriter.flush();
            // Each certificate is trimmed; getPemFromMultipleCert adds a newline between
            // certificates when joining several.
            return pemStrWriter.toString().trim();
        }
    }
    /**
     * Use to generate the PEM format of the CSR
     *
     * @param certificateSigningRequest certificate signing request to write to pem format
     * @return a pem representation of the specified certificate signing request
     *
     * @throws IOException exception encoding the certificate signing request
     */
    public static String getPemFromCSR(PKCS10CertificationRequest certificateSigningRequest) throws IOException{
        final PemObject pemObject = new PemObject("CERTIFICATE REQUEST", certificateSigningRequest.getEncoded());
        try (final StringWriter pemStrWriter = new StringWriter();
             final PemWriter pemWriter = new PemWriter(pemStrWriter)) {
            pemWriter.writeObject(pemObject);
            pemWriter.flush();
            return pemStrWriter.toString();
        }
    }

    /**
     * Extract multiple certificates from string pem file
     *
     * @param concatPemString string representing certificates
     * @return array of certificates
     */
    public static Certificate[] getMultipleCertificatesFromPem(String concatPemString) throws CertificateException, IOException{
        // Splitting on the header leaves any text before the first certificate in part 0, which is
        // skipped; the header is added back to every later part.
        String[] concatPemStringParts = concatPemString.split(PEM_CERTIFICATE_BEGIN_HEADER);
        // Input with no header gives an empty array; an empty string also gives length 0.
        Certificate[] certificates = new Certificate[concatPemStringParts.length - 1];

        for (int i = 1; i < concatPemStringParts.length; i++) {
            certificates[i - 1] = SecurityUtils.getCertificateFromPem(PEM_CERTIFICATE_BEGIN_HEADER + concatPemStringParts[i]);
        }

        return certificates;
    }

    /**
     * From a string representation of a certificate generate a certificate object
     *
     * @param pemString string representation of certificate
     * @return certificate object
     *
     * @throws IOException exception reading certificate
     */
    public static Certificate getCertificateFromPem(String pemString) throws CertificateException, IOException {
        return getCertificateFromPem(new ByteArrayInputStream(pemString.getBytes()));
    }

    /**
     * From an input stream of certificate pem data generate a certificate object
     *
     * @param pemInputStream stream of certificate pem data
     * @return certificate object
     *
     * @throws IOException exception reading certificate
     */
    public static Certificate getCertificateFromPem(InputStream pemInputStream) throws CertificateException, IOException{
        final PemReader pemReader = new PemReader(new InputStreamReader(pemInputStream));
        // Returns null for empty input, and the cast throws when the first PEM object is not a
        // certificate.
        final X509CertificateHolder x509CertificateHolder = (X509CertificateHolder) new PEMParser(pemReader).readObject();
        return new JcaX509CertificateConverter().getCertificate(x509CertificateHolder);
    }

    /**
     * From an input stream of certificate pem data generate a list of certificates object.
     * This can read a certificate file that contains full certificate chain.
     *
     * @param pemInputStream stream of certificates pem data
     * @return list of certificates
     *
     * @throws IOException exception reading certificate
     */
    public static List<X509Certificate> getCertificateChainFromPem(InputStream pemInputStream) throws IOException, CertificateException {
        final List<X509Certificate> certificateList = new ArrayList<>();
        final PemReader pemReader = new PemReader(new InputStreamReader(pemInputStream));
        final PEMParser pemParser = new PEMParser(pemReader);
        Object certObject = pemParser.readObject();
        // Objects that are not certificates, such as keys, are skipped, not rejected; the order of
        // the file is kept.
        while (certObject != null) {
            if (certObject instanceof X509CertificateHolder) {
                final X509CertificateHolder x509CertificateHolder = (X509CertificateHolder) certObject;
                certificateList.add(new JcaX509CertificateConverter().getCertificate(x509CertificateHolder));
            }
            certObject = pemParser.readObject();
        }
        return certificateList;
    }

    /**
     * Returns Base64 encode string given RSA key. If key is null, empty string returned.
     *
     * @param key The key to encode
     * @return The key in Base64 encoded string form
     */
    public static String keyToBase64EncodedString(Key key) {
        String result = "";
        if (key != null) {
            // Base64.DEFAULT puts line breaks in the output; decode using DEFAULT, which accepts
            // them.
            result = Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
        }
        return result;
    }

    /**
     * Returns a PrivateKey object generated from an input Base64 encoded key
     *
     * @param keyBase64EncodedValue PrivateKey in Base64 format
     * @return Private Key object
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    public static PrivateKey base64EncodedRSAToPrivateKey(String keyBase64EncodedValue) throws InvalidKeySpecException, NoSuchAlgorithmException {
        // The input must hold PKCS8 DER bytes, the form returned by getEncoded on an RSA private
        // key.
        final byte[] encodedBytesToPrivate = Base64.decode(keyBase64EncodedValue, Base64.DEFAULT);
        final PKCS8EncodedKeySpec encodedPrivateKeySpec = new PKCS8EncodedKeySpec(encodedBytesToPrivate);
        final KeyFactory computePrivateKeyFactory = KeyFactory.getInstance("RSA");

        return computePrivateKeyFactory.generatePrivate(encodedPrivateKeySpec);
    }

    /**
     * Returns a PublicKey object generated from an input Base64 encoded key
     *
     * @param keyBase64EncodedValue PublicKey in Base64 format
     * @return Public Key object
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    public static PublicKey base64EncodedRSAToPublicKey(String keyBase64EncodedValue) throws InvalidKeySpecException, NoSuchAlgorithmException {
        final byte[] encodedBytesToPublic = Base64.decode(keyBase64EncodedValue, Base64.DEFAULT);
        // The input must hold X.509 SubjectPublicKeyInfo DER bytes, which is what
        // keyToBase64EncodedString produces for a public key.
        final X509EncodedKeySpec encodedPublicKeySpec = new X509EncodedKeySpec(encodedBytesToPublic);
        final KeyFactory computePublicKeyFactory = KeyFactory.getInstance("RSA");

        return computePublicKeyFactory.generatePublic(encodedPublicKeySpec);
    }

    /**
     * To generate Asymmetric Secret Key (ASK) based on RSA algorithm
     *
     * @return generated keypair
     *
     * @throws NoSuchAlgorithmException invalid algorithm to generate secret keys
     */
    public static KeyPair generateASK() throws NoSuchAlgorithmException {
        final KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        // ASK should be 2048 fixed bit length
        keyGen.initialize(2048, new SecureRandom());
        return keyGen.genKeyPair();
    }

    /**
     * Generate RSA public key from a rsa private crt key.
     *
     * @param key A private key of type RSA.
     * @return A rsa public key retrieved from the rsa private key
     *
     * @throws NoSuchAlgorithmException Invalid algorithm to decode the key from
     * @throws InvalidKeySpecException key specification is invalid
     */
    public static PublicKey getPublicRSAKey(RSAPrivateCrtKey key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The CRT form carries the public exponent, so the public key can be rebuilt without the
        // certificate.
        final RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent());
        return KeyFactory.getInstance("RSA").generatePublic(pubKeySpec);
    }

    /**
     * Generate a self-signed X509 Certificate
     *
     * @param commonName common name
     * @param keyPair key pair to generate certificate with
     * @return the generated certificate
     *
     * @throws OperatorCreationException content signer operator failure
     * @throws CertificateException Unable to generate or decode X509 Certificate
     * @throws IOException Unable to read certificate input stream
     */
    public static X509Certificate generateSignedCertificate(String commonName, KeyPair keyPair) throws OperatorCreationException, CertificateException, IOException {
        final Calendar notBefore = Calendar.getInstance();
        final Calendar notAfter = Calendar.getInstance();
        // Valid for 100 years from the current time.
        notAfter.add(Calendar.YEAR, 100);
        // commonName is used as is; a comma or equals sign in it changes the parsed name or makes
        // it fail.
        final X500Name issuedTo = new X500Name("CN=" + commonName);
        // Every certificate made here has serial 1, with issuer equal to subject because it signs
        // itself.
        final BigInteger serialNumber = BigInteger.ONE;

        final X509v3CertificateBuilder certificateBuilder = new X509v3CertificateBuilder(issuedTo,
                serialNumber, notBefore.getTime(), notAfter.getTime(), issuedTo,
                SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));

        // Needs an RSA private key; other key types fail when the signer is built.
        final ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
        final X509CertificateHolder certHolder = certificateBuilder.build(signer);

        final byte[] certBytes = certHolder.getEncoded();
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        // Parsing it again with the standard factory returns a platform X509Certificate instead of
        // the provider's holder type.
        final Certificate cert =  certFactory.generateCertificate(new ByteArrayInputStream(certBytes));

        return (X509Certificate) cert;
    }

    /**
     * Generate CSR
     * @param keyPair
     * @param commonName
     * @param country
     * @param organization
     * @param unit
     * @param locality
     * @param stateName
     * @param streetAddress
     * @param postalCode
     * @return CSR object
     *
     * @throws OperatorCreationException unable to generate X509CertificationRequest
     */
    public static PKCS10CertificationRequest generateCertificateSigningRequest(KeyPair keyPair, String commonName,
                                                                               String country, String organization, String unit,
                                                                               String locality, String stateName, String streetAddress,
                                                                               String postalCode)
            throws OperatorCreationException {
        final X500NameBuilder x500NameBuilder = new X500NameBuilder(BCStyle.INSTANCE);

        // The common name is always added; the optional fields below are only added when they are
        // non-empty, in this order.
        x500NameBuilder.addRDN(BCStyle.CN, commonName);

        if (!CommonUtils.isNullOrEmpty(country)) {
            x500NameBuilder.addRDN(BCStyle.C, country);
        }

        if (!CommonUtils.isNullOrEmpty(organization)) {
            x500NameBuilder.addRDN(BCStyle.O, organization);
        }

        if (!CommonUtils.isNullOrEmpty(unit)) {
            x500NameBuilder.addRDN(BCStyle.OU, unit);
        }

        if (!CommonUtils.isNullOrEmpty(locality)) {
            x500NameBuilder.addRDN(BCStyle.L, locality);
        }

        if (!CommonUtils.isNullOrEmpty(stateName)) {
            x500NameBuilder.addRDN(BCStyle.ST, stateName);
        }

        if (!CommonUtils.isNullOrEmpty(streetAddress)) {
            // The street address goes in the postal address attribute, since no street attribute
            // is used.
            x500NameBuilder.addRDN(BCStyle.POSTAL_ADDRESS, streetAddress);
        }

        if (!CommonUtils.isNullOrEmpty(postalCode)) {
            x500NameBuilder.addRDN(BCStyle.POSTAL_CODE, postalCode);
        }

        final JcaPKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(
                x500NameBuilder.build(),
                keyPair.getPublic());

        final ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());

        return builder.build(contentSigner);
    }
}
