package com.oracle.pgbu.teammember.security.v2;

import android.content.Context;

/**
 * A manager to provide password based encryption mechanism through the use of a singular {@link Key}
 * populated from the specified password. This Key will not be persisted as part of the handling.
 */
class PasswordBasedEncryptionManager extends AbstractEncryptionManager {
    private Context context;
    private CipherEncryptor dataEncryptor;
    private SymmetricKeyGenerator keyGenerator;
    private KeyGenerator secretKeyGenerator;

    /**
     * Creates a new instance based on the specified password.
     *
     * @param context  context to be used to initialize the generators
     * @param password password that is used to encrypt/decrypt
     */
    PasswordBasedEncryptionManager(Context context, String password) throws EncryptionManagerInitializationFailedException {
        if (context == null || password == null || password.isEmpty()) {
            throw new EncryptionManagerInitializationFailedException("Invalid Context or Secret reference passed for initialization.");
        }
        this.context = context;
        initializeKeyGenerator();
        initializePasswordKeyGenerator(password);

        Key cipherKey = initializeCipherKey();
        initializeEncryptor(cipherKey);
    }

    private void initializeKeyGenerator() {
        this.keyGenerator = new DefaultSymmetricKeyGenerator();
    }

    private void initializePasswordKeyGenerator(String password) throws EncryptionManagerInitializationFailedException {
        try {
            this.secretKeyGenerator = new PasswordBasedKeyGenerator(password);
        } catch (KeyGeneratorInitializationFailedException kgife) {
            throw new EncryptionManagerInitializationFailedException("Password based Key Generator initialization failed", kgife);
        }
    }

    private Key initializeCipherKey() throws EncryptionManagerInitializationFailedException {
        Key key = null;
        Key secretKey = null;
        try {
            secretKey = this.secretKeyGenerator.generateKey();
        } catch (KeyCreationFailedException kcfe) {
            throw new EncryptionManagerInitializationFailedException("Password based key creation failed", kcfe);
        }

        try {
            key = this.keyGenerator.generateKey(secretKey.getEncryptionKey().getEncoded());
        } catch (KeyCreationFailedException kcfe) {
            throw new EncryptionManagerInitializationFailedException("Cipher Key creation failed", kcfe);
        }

        return key;
    }

    private void initializeEncryptor(Key key) {
        this.dataEncryptor = new SymmetricEncryptor(key);
    }

    @Override
    protected CipherEncryptor getEncryptor() {
        return this.dataEncryptor;
    }
}
