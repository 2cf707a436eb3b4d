package com.oracle.pgbu.teammember.security.v2;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Generator of a {@link SymmetricKey} encapsulating a password based {@link SecretKey} to be used in
 * symmetric encryption.
 *
 */
class PasswordBasedKeyGenerator implements KeyGenerator {

    static final String DEFAULT_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final byte[] SALT;
    private static final int ITERATIONS = 10000;
    private static final int KEY_LENGTH = 256;

    static {
        SALT = new byte[16];
        for (int i = 0; i < SALT.length; i++) {
            SALT[i] = DEFAULT_ALGORITHM.getBytes()[i];
        }
    }

    private SecretKeyFactory keyFactory;
    private PBEKeySpec keySpec;

    /**
     * Creates a new instance of a {@link KeyGenerator} using the default algorithm with the specified password.
     *
     * @param password password
     */
    PasswordBasedKeyGenerator(String password) throws KeyGeneratorInitializationFailedException {
        this(DEFAULT_ALGORITHM, password);
    }

    /**
     * Creates a new instance of a {@link KeyGenerator} using the specified algorithm with the specified password.
     *
     * @param algorithm String representing the key generation algorithm
     * @param password  password
     */
    PasswordBasedKeyGenerator(String algorithm, String password) throws KeyGeneratorInitializationFailedException {
        if (algorithm == null || algorithm.isEmpty() || password == null || password.isEmpty()) {
            throw new KeyGeneratorInitializationFailedException("Invalid Algorithm or Secret specified for Key creation");
        }
        try {
            keyFactory = SecretKeyFactory.getInstance(algorithm);
        } catch (NoSuchAlgorithmException nsae) {
            throw new KeyGeneratorInitializationFailedException("Invalid Algorithm " + algorithm + " specified for Key creation", nsae);
        }
        keySpec = new PBEKeySpec(password.toCharArray(), SALT, ITERATIONS, KEY_LENGTH);
    }

    @Override
    public Key generateKey() throws KeyCreationFailedException {
        SecretKey secretKey = null;
        try {
            secretKey = keyFactory.generateSecret(keySpec);
        } catch (InvalidKeySpecException ikse) {
            throw new KeyCreationFailedException("Key Generator initialized with invalid Key specification", ikse);
        }
        return new SymmetricKey(secretKey);
    }
}
