package com.dradalor.sharedutils;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.NoSuchPropertyException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

import org.spongycastle.operator.OperatorCreationException;

/**
 * Static helpers over the platform key store; each call loads a fresh KeyStore instance.
 */
public class AndroidKeyStore {

    private static final String KEY_STORE_NAME = "AndroidKeyStore";

    private static final String KEY_ALGORITHM_RSA = "RSA";

    public static final String KEY_ALGORITHM_AES = "AES";

    /**
     * Gets android key store instance
     *
     * @return an instance of the android key store
     * @throws CertificateException     A generic exception for Certificate related errors
     * @throws KeyStoreException        indicates problems while performing operations on a KeyStore.
     * @throws NoSuchAlgorithmException is thrown when a particular cryptographic algorithm is requested but is not available in the environment.
     * @throws IOException              is thrown when an I/O error occurs. This class is the general class of exceptions produced by failed or interrupted I/O operations.
     */
    public static KeyStore getKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            IOException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE_NAME);
        // The Android key store takes no stream or password, so load(null) only initialises it.
        keyStore.load(null);
        return keyStore;
    }

    //region AES Keys
    public static SecretKey generateAESSymmetricKey(String alias) throws NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(
                KeyProperties.BLOCK_MODE_CBC).setEncryptionPaddings(
                KeyProperties.ENCRYPTION_PADDING_PKCS7).build();

        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                Security.getProvider(KEY_STORE_NAME));
        keyGenerator.init(spec);
        return keyGenerator.generateKey();
    }

    /**
     * Generates AES symmetric key
     */
    public static SecretKey generateAESSymmetricKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
        return keyGenerator.generateKey();
    }

    //endregion

    //region RSA Keys
    public static KeyPair generateRSAAsymmetricKey(Context context, String alias) throws
            NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

        AlgorithmParameterSpec spec;
        // KeyGenParameterSpec only exists from API 23 (M); older releases use
        // KeyPairGeneratorSpec.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN |
                    KeyProperties.PURPOSE_VERIFY | KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT).setBlockModes(
                    KeyProperties.BLOCK_MODE_ECB).setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).setSignaturePaddings(
                    KeyProperties.SIGNATURE_PADDING_RSA_PKCS1).setDigests(KeyProperties.DIGEST_NONE,
                    KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512).build();
        } else {
            Calendar start = new GregorianCalendar();
            Calendar end = new GregorianCalendar();
            // Self-signed certificate validity runs 100 years from now.
            end.add(Calendar.YEAR, 100);
            spec = new KeyPairGeneratorSpec.Builder(context).setAlias(alias).setSubject(
                    new X500Principal("CN=" + alias)).setSerialNumber(
                    BigInteger.valueOf(Math.abs(alias.hashCode()))).setStartDate(
                    start.getTime()).setEndDate(end.getTime()).build();
        }
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM_RSA,
                KEY_STORE_NAME);
        keyPairGenerator.initialize(spec);
        return keyPairGenerator.generateKeyPair();
    }

    //endregion

    //region Shared Key operations

    /**
     * Gets key entry for given alias
     *
     * @param alias key alias
     * @return a KeyStore.Entry for the specified alias.
     * @throws NoSuchPropertyException  if there is no entry for the alias.
     * @throws CertificateException     A generic exception for Certificate related errors
     * @throws NoSuchAlgorithmException is thrown when a particular cryptographic algorithm is requested but is not available in the environment.
     * @throws IOException              is thrown when an I/O error occurs. This class is the general class of exceptions produced by failed or interrupted I/O operations.
     * @throws KeyStoreException        indicates problems while performing operations on a KeyStore.
     */
    public static KeyStore.Entry getKeyEntry(String alias) throws CertificateException,
            NoSuchAlgorithmException, IOException, KeyStoreException, UnrecoverableEntryException {
        // Android key store entries carry no password, hence the null protection parameter.
        KeyStore.Entry entry = getKeyStore().getEntry(alias, null);
        if (entry == null) {
            // A missing alias is signalled with an unchecked exception rather than a null return.
            throw new NoSuchPropertyException("No key found with the alias");
        }
        return entry;
    }

    public static KeyPair getKeyPair(String alias) throws CertificateException,
            NoSuchAlgorithmException, IOException, KeyStoreException, UnrecoverableEntryException {
        // The cast fails with ClassCastException if the alias holds a secret key or a
        // certificate-only entry.
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) getKeyEntry(alias);
        PrivateKey privateKey = privateKeyEntry.getPrivateKey();
        // The public key is taken from the stored certificate.
        PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();
        return new KeyPair(publicKey, privateKey);
    }

    /**
     * Stores a key pair in the store with self signed certificate
     */
    public static void setKeyEntry(String alias, KeyPair keyPair) throws KeyStoreException,
            NoSuchAlgorithmException, IOException, CertificateException, OperatorCreationException {
        // A private key needs a certificate chain to be stored, so a self-signed certificate is
        // generated for it.
        setKeyEntry(alias, keyPair.getPrivate(),
                new Certificate[]{SecurityUtils.generateSignedCertificate(alias, keyPair)});
    }


    public static void setKeyEntry(String alias, Key key, Certificate[] chain) throws
            KeyStoreException, NoSuchAlgorithmException, IOException, CertificateException {
        // A null password matches the Android key store, which does not use per-entry passwords.
        getKeyStore().setKeyEntry(alias, key, null, chain);
    }

    public static void deleteEntry(String alias) throws KeyStoreException,
            NoSuchAlgorithmException, IOException, CertificateException {
        getKeyStore().deleteEntry(alias);
    }

    public static boolean hasKeyEntry(String alias) throws CertificateException,
            NoSuchAlgorithmException, KeyStoreException, IOException {
        return getKeyStore().containsAlias(alias);
    }

    //endregion

    //region X509 Certificates

    public static void setCertEntry(String alias, Certificate cert) throws KeyStoreException,
            NoSuchAlgorithmException, IOException, CertificateException {
        getKeyStore().setCertificateEntry(alias, cert);
    }

    //endregion
}
