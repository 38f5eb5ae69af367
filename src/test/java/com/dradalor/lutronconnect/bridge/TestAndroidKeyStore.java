/*
 * Registers a JCA provider named "AndroidKeyStore". Its KeyStore and its AES KeyGenerator share
 * one static in-memory map from alias to key. Generating an AES key with a KeyGenParameterSpec
 * puts the key in the map under the spec's alias, and a KeyStore of this type then returns it by
 * that alias. install must therefore run before the app asks for either service. The map lasts for
 * the whole JVM: nothing empties it between tests, and only engineDeleteEntry removes an alias.
 * Only keys are kept; certificate lookups answer null and certificate entries throw.
 */
package com.dradalor.lutronconnect.bridge;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * The device's "AndroidKeyStore" for tests on the JVM (Robolectric has none): an in-memory store
 * of the AES keys the app generates into it by alias, as SecurePreferencesWithKeystore does.
 */
public final class TestAndroidKeyStore extends Provider {

    /**
     * The provider name is also the key-store type the app asks for, and install looks it up to
     * add the provider at most once.
     */
    private static final String NAME = "AndroidKeyStore";
    /**
     * Static, so every Store and every generator see the same keys; as a ConcurrentHashMap it
     * throws NullPointerException on a null alias or key.
     */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    private TestAndroidKeyStore() {
        super(NAME, "1.0", "In-memory stand-in of the Android key store, for tests");
        // The JCA creates these nested classes reflectively from their class names, which is why
        // they are public static with no-argument constructors.
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers the provider once per JVM. */
    public static synchronized void install() {
        // Being synchronized, and checking by name, keeps repeated calls (StandInHome.before makes
        // one per test) from adding a duplicate.
        if (Security.getProvider(NAME) == null) {
            // addProvider appends at the lowest priority, so a plain
            // KeyGenerator.getInstance("AES") still gets the JDK's generator; only requests naming
            // this provider reach AesGenerator.
            Security.addProvider(new TestAndroidKeyStore());
        }
    }

    /** Key store view of the keys. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an unknown alias gives null.
            return KEYS.get(alias);
        }

        /** As the phone's store does, hands a secret key back without a password (getEntry(alias, null)). */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection)
                throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
            final Key key = KEYS.get(alias);
            // Secret keys come back as a SecretKeyEntry whatever the protection parameter; other
            // keys, and absent aliases, are left to KeyStoreSpi's default handling.
            return key instanceof SecretKey ? new KeyStore.SecretKeyEntry((SecretKey) key) : super.engineGetEntry(alias, protection);
        }

        /**
         * No certificates are ever stored, so both certificate lookups answer null.
         */
        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No creation time is stored: a present alias reports the moment of the call, an
            // absent one null.
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Password and chain are dropped; a key set under an existing alias replaces the old
            // one.
            KEYS.put(alias, key);
        }

        /**
         * Encoded key entries and certificate entries are not supported and throw.
         */
        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // A view of the live key set; the map's iterator is weakly consistent, so keys added
            // meanwhile may or may not appear.
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every alias holds a key, so this matches containsAlias, and the certificate-entry
            // check is always false.
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Store and load do nothing because the keys live only in memory, so the KeyStore.load
         * call needed before use succeeds with any arguments.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** Generates an AES key of the spec's size and keeps it under the spec's alias. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec mSpec;

        /**
         * Both inits that take no spec are refused, since the alias and size can only come from a
         * KeyGenParameterSpec.
         */
        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            // Any other parameter type, null included, is rejected.
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is needed");
            }
            mSpec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // The key material comes from the JDK's SunJCE AES generator.
                final KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                // A size of zero or below, as a spec without a key size reports, falls back to 256
                // bits; a spec with 128 gives a 128-bit key.
                generator.init(mSpec.getKeySize() > 0 ? mSpec.getKeySize() : 256);
                final SecretKey key = generator.generateKey();
                // Stored before being returned, so the Store finds the alias at once; a new key
                // for the same alias replaces the old one.
                KEYS.put(mSpec.getKeystoreAlias(), key);
                return key;
            } catch (java.security.GeneralSecurityException e) {
                // Checked failures, such as SunJCE refusing the size, are rethrown unchecked
                // because engineGenerateKey can't declare them.
                throw new IllegalStateException(e);
            }
        }
    }
}
