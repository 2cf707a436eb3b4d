/*
 * Builds an encryptor whose key is derived from a caller secret instead of being stored. The
 * constructor validates its input, sets up both generators, derives the key and wraps it in
 * SymmetricEncryptor, which getEncryptor then hands to AbstractEncryptionManager. Nothing is
 * persisted, so the same secret must be supplied again to decrypt data encrypted earlier.
 */
package com.oracle.pgbu.teammember.security.v2;

import android.content.Context;

class PasswordEncryptionManager extends AbstractEncryptionManager {

    private CipherEncryptor dataEncryptor;
    private Context context;
    private KeyGenerator secretKeyGenerator;
    private SymmetricKeyGenerator keyGenerator;

    PasswordEncryptionManager(final Context context, final String secret)
            throws EncryptionManagerInitializationFailedException {
        if (context == null || secret == null || secret.isEmpty()) {
            throw new EncryptionManagerInitializationFailedException("Invalid Context or Secret reference passed for initialization.");
        }
        this.context = context;
        // Both generators must exist before initializeCipherKey runs, because it dereferences each
        // of them.
        initializeKeyGenerator();
        initializePasswordKeyGenerator(secret);
        initializeEncryptor(initializeCipherKey());
    }

    private Key initializeCipherKey() throws EncryptionManagerInitializationFailedException {
        Key key = null;
        try {
            key = secretKeyGenerator.generateKey();
        } catch (final KeyCreationFailedException e) {
            throw new EncryptionManagerInitializationFailedException("Password based key creation failed", e);
        }
        try {
            // The 256-bit PBKDF2 result's encoded bytes are re-wrapped by
            // DefaultSymmetricKeyGenerator, so the cipher key carries the AES algorithm name
            // rather than the derivation algorithm's name.
            key = keyGenerator.generateKey(key.getEncryptionKey().getEncoded());
        } catch (final KeyCreationFailedException e) {
            throw new EncryptionManagerInitializationFailedException("Cipher Key creation failed", e);
        }

        return key;
    }

    private void initializeEncryptor(final Key cipherKey) {
        dataEncryptor = new SymmetricEncryptor(cipherKey);
    }

    private void initializeKeyGenerator() {
        keyGenerator = new DefaultSymmetricKeyGenerator();
    }

    private void initializePasswordKeyGenerator(final String secret)
            throws EncryptionManagerInitializationFailedException {
        try {
            secretKeyGenerator = new PasswordKeyGenerator(secret);
        } catch (final KeyGeneratorInitializationFailedException e) {
            throw new EncryptionManagerInitializationFailedException("Password based Key Generator initialization failed",
                    e);
        }
    }

    @Override
    protected CipherEncryptor getEncryptor() {
        return dataEncryptor;
    }

}
