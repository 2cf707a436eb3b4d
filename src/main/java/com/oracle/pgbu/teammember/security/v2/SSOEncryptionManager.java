/*
 * Provides an encryptor keyed by a random AES key that persists across restarts. On construction
 * it tries to load the key from the file "Metadata21". Only when none is found does it generate a
 * new key and store it, and then it wraps the key in SymmetricEncryptor. Load failures are
 * swallowed and lead to a new key, whereas generation or storage failures abort construction with
 * EncryptionManagerInitializationFailedException.
 */
package com.oracle.pgbu.teammember.security.v2;

import android.content.Context;

import com.oracle.pgbu.teammember.utils.LogUtils;

class SSOEncryptionManager extends AbstractEncryptionManager {

    private static final String filename = "Metadata21";

    private CipherEncryptor dataEncryptor;
    private Context context;
    private KeyGenerator keyGenerator;
    private KeyPersistor keyPersistor;

    SSOEncryptionManager(final Context context) throws EncryptionManagerInitializationFailedException {
        if (context == null) {
            throw new EncryptionManagerInitializationFailedException("Null Context reference passed for initialization.");
        }
        this.context = context;
        // The persistor and generator must be set up first, because initializeCipherKey uses both.
        initializeKeyPersistor(context);
        initializeKeyGenerator();
        initializeEncryptor(initializeCipherKey());
    }

    private Key generateNewKey() throws EncryptionManagerInitializationFailedException {
        Key key;
        try {
            key = keyGenerator.generateKey();
        } catch (final KeyCreationFailedException e) {
            LogUtils.e(getClass().getSimpleName(), "Key Creation Failed", e);
            throw new EncryptionManagerInitializationFailedException("Key Creation Failed.", e);
        }

        return key;
    }

    private Key initializeCipherKey() throws EncryptionManagerInitializationFailedException {
        Key key = loadPersistedKey();
        // A null here covers both an absent file and a read failure, after which
        // PreferencesKeyPersistor has already deleted the file. Either way a fresh key replaces
        // the old one, and data encrypted under the lost key can no longer be decrypted.
        if(key == null) {
            key = generateNewKey();
            // The new key is stored before use so the next construction loads the same key. If
            // storing throws, construction fails rather than continuing with a key that would not
            // be kept.
            persistKey(key);
        }

        return key;
    }

    private void initializeEncryptor(final Key cipherKey) {
        dataEncryptor = new SymmetricEncryptor(cipherKey);
    }

    private void initializeKeyGenerator() {
        keyGenerator = new DefaultSymmetricKeyGenerator();
    }

    private void initializeKeyPersistor(final Context context) throws EncryptionManagerInitializationFailedException {
        try {
            // PreferencesKeyPersistor's constructor fails only on a null Context, which the
            // SSOEncryptionManager constructor has already ruled out before this call.
            keyPersistor = new PreferencesKeyPersistor(context, filename);
        } catch (final KeyPersistorInitializationFailedException e) {
            LogUtils.e(getClass().getSimpleName(), "Null Context reference passed for initialization of KeyPersistor.", e);
            throw new EncryptionManagerInitializationFailedException(
                    "Null Context reference passed for initialization of KeyPersistor.", e);
        }
    }

    private Key loadPersistedKey() {
        Key key = null;
        try {
            // Retrieval errors are logged and turned into null rather than rethrown, so a damaged
            // key file does not stop initialization; a new key is generated instead.
            key = keyPersistor.loadKey();
        } catch (final KeyRetrievalFailedException e) {
            LogUtils.e(getClass().getSimpleName(), "Key Retrieval Failed", e);
        }

        return key;
    }

    private void persistKey(final Key key) throws EncryptionManagerInitializationFailedException {
        try {
            keyPersistor.storeKey(key);
        } catch (final KeyStorageFailedException e) {
            LogUtils.e(getClass().getSimpleName(), "Key Storage Failed", e);
            throw new EncryptionManagerInitializationFailedException("Key Storage Failed.", e);
        }
    }

    @Override
    protected CipherEncryptor getEncryptor() {
        return dataEncryptor;
    }

}
