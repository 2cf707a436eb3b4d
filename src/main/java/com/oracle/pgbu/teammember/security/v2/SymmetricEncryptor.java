/*
 * Supplies the AES/CBC/PKCS5Padding transformation and cipher initialization to AbstractEncryptor,
 * which provides the key through getCipherKey. Both modes derive the IV the same way. Decryption
 * therefore reproduces the encryption IV without it being stored with the data.
 */
package com.oracle.pgbu.teammember.security.v2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

class SymmetricEncryptor extends AbstractEncryptor {

    private static final String AES_CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";

    protected SymmetricEncryptor(final Key key) {
        super(key);
    }

    private IvParameterSpec getInitializationVector(Cipher cipher, String ivSource) {
        // The IV takes as many leading bytes of ivSource as the cipher's block size, 16 for AES.
        // The 20-character transformation string is long enough, but a source shorter than the
        // block size would throw ArrayIndexOutOfBoundsException.
        int ivlen = cipher.getBlockSize();
        byte[] initializationVector = new byte[ivlen];
        for (int i = 0; i < ivlen; i++) {
            initializationVector[i] = ivSource.getBytes()[i];
        }
        return new IvParameterSpec(initializationVector);
    }

    @Override
    protected String getCipherTransformation() {
        return AES_CBC_PKCS5_PADDING;
    }

    @Override
    protected void initializeDecryptionCipher(final Cipher decryptionCipher)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Both init methods must use the same IV source. If either one changes, existing
        // ciphertext will no longer decrypt.
        decryptionCipher.init(Cipher.DECRYPT_MODE, getCipherKey().getDecryptionKey(),
                getInitializationVector(decryptionCipher, getCipherTransformation()));
    }

    @Override
    protected void initializeEncryptionCipher(final Cipher encryptionCipher)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        encryptionCipher.init(Cipher.ENCRYPT_MODE, getCipherKey().getEncryptionKey(),
                getInitializationVector(encryptionCipher, getCipherTransformation()));
    }

}
