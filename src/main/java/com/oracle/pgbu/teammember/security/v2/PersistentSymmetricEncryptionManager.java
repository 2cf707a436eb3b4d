/*
 * Supplies a symmetric encryptor whose key survives restarts. The key is read from a private file,
 * and if none can be read, a new one is generated and written there. The persistor and generator
 * are set up first, then the key is resolved once, and the encryptor built from it is returned on
 * every later call.
 */
package com.oracle.pgbu.teammember.security.v2;

import android.content.Context;

import com.oracle.pgbu.teammember.utils.LogUtils;

/**
 * A manager to provide encryption mechanism through the use of a singular {@link Key} for
 * multiple invocations.
 *
 */
class PersistentSymmetricEncryptionManager extends AbstractEncryptionManager {

    /**
     * File name passed to DefaultKeyPersistor; if it changes, previously stored keys are no longer
     * found and a new key is created, so data encrypted with the old key can no longer be
     * decrypted through this manager.
     */
    private static final String filename = "Metadata21";
    private Context context;
    private CipherEncryptor dataEncryptor;
    private KeyGenerator keyGenerator;
    private KeyPersistor keyPersistor;

    /**
     * Creates a new instance using the default cipher algorithm.
     *
     * @param context context to be used to initialize the key generators
     */
    PersistentSymmetricEncryptionManager(Context context) throws EncryptionManagerInitializationFailedException {
        if (context == null) {
            throw new EncryptionManagerInitializationFailedException("Null Context reference passed for initialization.");
        }
        this.context = context;
        // The persistor and generator must exist before initializeCipherKey runs, because it uses
        // both.
        initializeKeyPersistor(context);
        initializeKeyGenerator();

        Key key = initializeCipherKey();
        initializeEncryptor(key);
    }

    private Key initializeCipherKey() throws EncryptionManagerInitializationFailedException {
        Key key = loadPersistedKey();
        // Null covers both a missing file and a failed read, since loadPersistedKey turns
        // retrieval errors into null.
        if (key == null) {
            key = generateNewKey();
            // If the new key cannot be stored, construction aborts instead of producing an
            // encryptor.
            persistKey(key);
        }
        return key;
    }

    private void initializeEncryptor(Key key) {
        this.dataEncryptor = new SymmetricEncryptor(key);
    }

    private void persistKey(Key key) throws EncryptionManagerInitializationFailedException {
        try {
            this.keyPersistor.storeKey(key);
        } catch (KeyStorageFailedException ksfe) {
            LogUtils.e(this.getClass().getSimpleName(), "Key Storage Failed", ksfe);
            throw new EncryptionManagerInitializationFailedException("Key Storage Failed.", ksfe);

        }
    }

    private Key generateNewKey() throws EncryptionManagerInitializationFailedException {
        Key key = null;
        try {
            key = this.keyGenerator.generateKey();
        } catch (KeyCreationFailedException kcfe) {
            LogUtils.e(this.getClass().getSimpleName(), "Key Creation Failed", kcfe);
            throw new EncryptionManagerInitializationFailedException("Key Creation Failed.", kcfe);
        }
        return key;
    }

    /**
     * Retrieval errors are logged and swallowed here, so an unreadable key leads to regeneration
     * rather than failure. By that point DefaultKeyPersistor has already deleted the unreadable
     * file, so the fresh key is written to a clean slot.
     */
    private Key loadPersistedKey() {
        Key key = null;
        try {
            key = this.keyPersistor.loadKey();
        } catch (KeyRetrievalFailedException krfe) {
            LogUtils.e(this.getClass().getSimpleName(), "Key Retrieval Failed", krfe);
        }
        return key;
    }

    private void initializeKeyGenerator() {
        this.keyGenerator = new DefaultSymmetricKeyGenerator();
    }

    private void initializeKeyPersistor(Context context) throws EncryptionManagerInitializationFailedException {
        try {
            this.keyPersistor = new DefaultKeyPersistor(context, filename);
        } catch (KeyPersistorInitializationFailedException kpife) {
            LogUtils.e(this.getClass().getSimpleName(), "Null Context reference passed for initialization of KeyPersistor.", kpife);
            throw new EncryptionManagerInitializationFailedException("Null Context reference passed for initialization of KeyPersistor.", kpife);
        }
    }

    /**
     * Returns the same encryptor, and therefore the same key, on every call.
     */
    @Override
    protected CipherEncryptor getEncryptor() {
        return this.dataEncryptor;
    }
}
