/*
 * Creates symmetric keys and wraps them in SymmetricKey, either freshly random from a JCA
 * KeyGenerator seeded by SecureRandom or from caller-supplied bytes via SecretKeySpec. The
 * algorithm chosen at construction, AES unless another is given, applies to both paths.
 * PasswordEncryptionManager uses the byte path and SSOEncryptionManager the random path.
 */
package com.oracle.pgbu.teammember.security.v2;

import com.oracle.pgbu.teammember.utils.LogUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Default implementation of {@link SymmetricKeyGenerator} that uses specified Algorithm or the default Algorithm
 * specified for the same.
 *
 */
class DefaultSymmetricKeyGenerator implements SymmetricKeyGenerator {

    private static final String DEFAULT_ALGORITHM = "AES";

    private String algorithm;

    /**
     * Initializes the KeyGenerator with {@link #DEFAULT_ALGORITHM}.
     */
    DefaultSymmetricKeyGenerator() {
        this(DEFAULT_ALGORITHM);
    }

    /**
     * The name is not checked here. Because SecretKeySpec does not validate algorithm names, an
     * unsupported name is reported only by the no-argument generateKey.
     */
    DefaultSymmetricKeyGenerator(final String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public Key generateKey() throws KeyCreationFailedException {
        final SecureRandom secureRandom = new SecureRandom();
        KeyGenerator generator;
        try {
            generator = KeyGenerator.getInstance(algorithm);
        } catch (final NoSuchAlgorithmException e) {
            LogUtils.e(DefaultSymmetricKeyGenerator.class.getSimpleName(), "Invalid Algorithm specified for creating Key", e);
            throw new KeyCreationFailedException("Invalid Algorithm specified for creating Key", e);
        }
        // The key size is fixed at 256 bits whatever algorithm was chosen. An algorithm that
        // rejects that size makes init throw the unchecked InvalidParameterException rather than
        // KeyCreationFailedException.
        generator.init(256, secureRandom);

        return new SymmetricKey(generator.generateKey());
    }

    @Override
    public Key generateKey(final byte[] sourceData) throws KeyCreationFailedException {
        // Null or empty input is refused up front because SecretKeySpec would otherwise throw an
        // unchecked IllegalArgumentException. The byte count sets the key length, e.g. 32 bytes
        // give a 256-bit AES key.
        if(sourceData == null || sourceData.length == 0) {
            throw new KeyCreationFailedException("Invalid Source bytes provided for key creation");
        }

        return new SymmetricKey(new SecretKeySpec(sourceData, algorithm));
    }
}
