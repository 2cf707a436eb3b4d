package com.oracle.pgbu.teammember.security;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encryption Mechanism For Data.
 * Uses AES-CBC-PKCS5 padding to init the Cipher and Base64 encoding to encode data.
 * Uses SecretKey for Symmetric Mode Encoding.
 *
 */
@SuppressLint("TrulyRandom")
class Encryptor implements Serializable {

    private static final long serialVersionUID = 1853783004771099428L;
    private SecretKey key;
    private transient Cipher cipher;
    private static final String AES_CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";

    /**
     * Builds the Initialization Vector from the first 16 bytes of the given Text.
     *
     * @param ivSource Text whose bytes form the Initialization Vector.
     * @return The Initialization Vector.
     */
    private IvParameterSpec getInitializationVector(String ivSource) {
        byte[] initializationVector = new byte[16];
        for (int i = 0; i < initializationVector.length; i++) {
            initializationVector[i] = ivSource.getBytes()[i];
        }
        return new IvParameterSpec(initializationVector);
    }

    /**
     * Initializes the Cipher to generate cipher class instance
     *
     * @throws NoSuchAlgorithmException Invalid Algorithm type provided to the cipher.
     * @throws NoSuchPaddingException Invalid padding type is provide dto the cipher.
     */
    void initCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance(AES_CBC_PKCS5_PADDING);
    }

    /**
     * Initializes the Decryption.
     *
     * @return The output text of the decryption.
     * @throws InvalidAlgorithmParameterException Initialization Vector type is invalid.
     * @throws InvalidKeyException InvalidKey is provided to the cipher.
     * @throws NoSuchAlgorithmException Invalid Algorithm type provided to the cipher.
     * @throws IllegalBlockSizeException Invalid Block size is provided to the cipher.
     * @throws BadPaddingException Invalid type of padding is provided to the cipher.
     * @throws NoSuchPaddingException Invalid padding type is provide dto the cipher.
     */
    @SuppressWarnings("unused")
    String decrypt(String textToDecrypt)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = getCipher();
        cipher.init(Cipher.DECRYPT_MODE, getKey(), getInitializationVector(AES_CBC_PKCS5_PADDING));
        byte[] encrypted = textToDecrypt.getBytes();
        byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        return new String(decrypted, Charset.defaultCharset());
    }

    /**
     * Initializes the Encryption.
     *
     * @return The output text of the encryption.
     * @throws InvalidAlgorithmParameterException Initialization Vector type is invalid.
     * @throws InvalidKeyException InvalidKey is provided to the cipher.
     * @throws NoSuchAlgorithmException Invalid Algorithm type provided to the cipher.
     * @throws IllegalBlockSizeException Invalid Block size is provided to the cipher.
     * @throws BadPaddingException Invalid type of padding is provided to the cipher.
     * @throws NoSuchPaddingException Invalid padding type is provide dto the cipher.
     */
    @SuppressWarnings("unused")
    String encrypt(String textToEncrypt)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = getCipher();
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), getInitializationVector(AES_CBC_PKCS5_PADDING));
        byte[] encrypted = cipher.doFinal(textToEncrypt.getBytes(Charset.defaultCharset()));
        byte[] encoded = Base64.encode(encrypted,Base64.DEFAULT);
        return new String(encoded, Charset.defaultCharset());
    }

    /**
     * Generates Key for the encryption
     *
     * @throws NoSuchAlgorithmException Invalid Algorithm type provided to the Key Generator.
     */
    void generateKey() throws NoSuchAlgorithmException {
        final int bitLen = 256;
        SecureRandom random = new SecureRandom();
        KeyGenerator keyGen;
        keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(bitLen,random);
        setKey(keyGen.generateKey());
    }

    /**
     * @return the cipher
     * @throws NoSuchPaddingException if unable to create Cipher Instance
     * @throws NoSuchAlgorithmException if unable to create Cipher Instance
     */
    Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (cipher == null) {
            initCipher();
        }
        return cipher;
    }

    /**
     * @return the key
     */
    SecretKey getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    void setKey(SecretKey key) {
        this.key = key;
    }
}
