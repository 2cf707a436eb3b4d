/*
 * Derives a key from a secret string using PBKDF2 through SecretKeyFactory and returns it as a
 * SymmetricKey. The constructor validates its inputs, resolves the factory and builds one
 * PBEKeySpec that every generateKey call reuses. The salt, the iteration count of 10000 and the
 * 256-bit length are class constants, so a given secret and algorithm always yield the same key
 * bytes.
 */
package com.oracle.pgbu.teammember.security.v2;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Key Generator implementation to generate Password based Key, using what ever is specified for secret creation
 *
 */
class PasswordKeyGenerator implements KeyGenerator {

    private static final String DEFAULT_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int ITERATIONS = 10000;
    private static final int KEY_LENGTH = 256;
    private static final byte[] SALT;

    static {
        // Duplicating the Algorithm for Salt
        SALT = new byte[16];
        // The salt is the first 16 bytes of the default algorithm name in the platform charset.
        // That name has 18 characters, so the loop stays in bounds. getBytes runs again on every
        // pass. The same salt is used even when the two-argument constructor picks another
        // algorithm.
        for (int i = 0; i < SALT.length; i++) {
            SALT[i] = DEFAULT_ALGORITHM.getBytes()[i];
        }
    }

    private SecretKeyFactory keyFactory;
    private PBEKeySpec keySpec;

    PasswordKeyGenerator(final String secret) throws KeyGeneratorInitializationFailedException {
        this(DEFAULT_ALGORITHM, secret);
    }

    PasswordKeyGenerator(final String algorithm, final String secret) throws KeyGeneratorInitializationFailedException {
        if(algorithm == null || algorithm.isEmpty() || secret == null || secret.isEmpty()) {
            throw new KeyGeneratorInitializationFailedException("Invalid Algorithm or Secret specified for Key creation");
        }

        try {
            keyFactory = SecretKeyFactory.getInstance(algorithm);
        } catch (final NoSuchAlgorithmException e) {
            throw new KeyGeneratorInitializationFailedException("Invalid Algorithm " + algorithm + " specified for Key creation", e);
        }
        // The spec built here is kept for the object's lifetime, which is why repeated generateKey
        // calls on one instance derive identical keys.
        keySpec = new PBEKeySpec(secret.toCharArray(), SALT, ITERATIONS, KEY_LENGTH);
    }

    @Override
    public Key generateKey() throws KeyCreationFailedException {
        SecretKey key;
        try {
            // InvalidKeySpecException is the only checked failure here. It is wrapped as
            // KeyCreationFailedException, which PasswordEncryptionManager turns into an
            // initialization failure.
            key = keyFactory.generateSecret(keySpec);
        } catch (final InvalidKeySpecException e) {
            throw new KeyCreationFailedException("Key Generator initialized with invalid Key specification", e);
        }

        return new SymmetricKey(key);
    }

}
