/*
 * Registers a JCA provider under the name "AndroidKeyStore" that offers a KeyStore and an AES
 * KeyGenerator, both backed by one static in-memory map from alias to SecretKey. A key made
 * through the generator goes straight into that map under its spec's alias, so the store can read,
 * list and delete it without any load or store step. Keys outlive any single KeyStore or
 * KeyGenerator object and stay until deleted or overwritten. install() must run before the app's
 * code asks for the provider.
 */
package com.elmevik.anibearar;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test-only stand-in for the device's "AndroidKeyStore" provider, which Robolectric does not have.
 * AuthClientManager's EncryptedSharedPreferences needs it: MasterKey (security-crypto) and Tink's
 * AndroidKeystoreKmsClient call KeyStore.getInstance("AndroidKeyStore") (load, containsAlias,
 * getKey, deleteEntry) and KeyGenerator.getInstance("AES", "AndroidKeyStore") with a
 * KeyGenParameterSpec, then use the key with AES/GCM/NoPadding from the JDK. Keys are plain AES
 * keys held in memory under the spec's alias.
 */
public final class FakeAndroidKeyStore extends Provider {
    /**
     * Shared by every Store and AesKeyGenerator instance; as a ConcurrentHashMap it rejects null,
     * so a null alias makes get, put or remove throw NullPointerException.
     */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public FakeAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "test stand-in for the Android keystore");
        // JCA builds these classes by reflection from the names given here, so both nested classes
        // must stay public and static with public no-argument constructors; the keys match
        // KeyStore.getInstance("AndroidKeyStore") and KeyGenerator.getInstance("AES",
        // "AndroidKeyStore").
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
    }

    /**
     * Registers the provider once for this class loader (a provider left by another Robolectric
     * sandbox holds that sandbox's classes, so it is replaced).
     */
    public static synchronized void install() {
        Provider present = Security.getProvider("AndroidKeyStore");
        // Compares Class objects because the same class loaded by another class loader is a
        // different Class, so a name or instanceof check would accept the old sandbox's copy.
        if (present != null && present.getClass() == FakeAndroidKeyStore.class) return;
        // Security.addProvider does nothing and returns -1 when a provider with the same name is
        // already installed, so the old one has to be removed first.
        if (present != null) Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new FakeAndroidKeyStore());
    }

    /**
     * Only init with a KeyGenParameterSpec is accepted; the plain and key-size forms of init
     * throw, and generateKey needs init first because it reads spec.
     */
    public static final class AesKeyGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        /**
         * Kept when init passes a null SecureRandom.
         */
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore keys need a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            spec = (KeyGenParameterSpec) params;
            if (random != null) this.random = random;
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore keys need a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // The size is in bits, and 256 is used when the spec's size is not positive: 256 gives
            // 32 bytes and 128 gives 16.
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // A second key generated under the same alias replaces the first.
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    /**
     * Holds only secret-key entries; the certificate methods return null or false, and raw-byte or
     * certificate entries are refused.
     */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an unknown alias gives null.
            return KEYS.get(alias);
        }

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
            // No creation time is kept, so a present alias reports the time of the call.
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Anything that is not a SecretKey fails the cast with ClassCastException.
            KEYS.put(alias, (SecretKey) key);
        }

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
            // Enumerates a live view of the map's keys, so entries added or removed meanwhile may
            // or may not appear.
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

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * KeyStore requires load before most other calls, so this has to exist, but the map
         * already holds all state and there is nothing to read.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
