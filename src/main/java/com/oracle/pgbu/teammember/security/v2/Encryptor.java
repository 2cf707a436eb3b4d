package com.oracle.pgbu.teammember.security.v2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A handler for performing encryption/decryption
 */
interface Encryptor {

    /**
     * Gets the {@link Cipher} to be used for performing encryption operations.
     *
     * @return instance of {@link Cipher} configured for encryption
     */
    Cipher getEncryptionCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException;

    /**
     * Gets the {@link Cipher} to be used for performing decryption operations.
     *
     * @return instance of {@link Cipher} configured for decryption
     */
    Cipher getDecryptionCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException;

    /**
     * Encrypts the specified data
     *
     * @param data Data to be encrypted
     * @return encrypted bytes
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     */
    byte[] encrypt(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException;

    /**
     * Performs multi-part encryption on the specified data
     *
     * @param data   Data to be encrypted
     * @param offset Offset in the data where the part to be encrypted starts
     * @param length Number of bytes of the data to be encrypted
     * @return bytes processed in this part
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     */
    byte[] multipartEncrypt(byte[] data, int offset, int length) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException;

    /**
     * Finalize/Completes multi-part encryption
     *
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     */
    byte[] finalizeMultipartEncryption() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException;

    /**
     * Encrypts the specified data
     *
     * @param input String to be encrypted
     * @return encrypted string
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     */
    String encrypt(String input) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException;

    /**
     * Decrypts the specified data
     *
     * @param data Data to be decrypted
     * @return decrypted bytes
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     */
    byte[] decrypt(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException;

    /**
     * Performs multi-part decryption on the specified data
     *
     * @param data   Data to be decrypted
     * @param offset Offset in the data where the part to be decrypted starts
     * @param length Number of bytes of the data to be decrypted
     * @return bytes processed in this part
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     */
    byte[] multipartDecrypt(byte[] data, int offset, int length) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException;

    /**
     * Finalize/Completes multi-part decryption
     *
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     */
    byte[] finalizeMultipartDecryption() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException;

    /**
     * Decrypts the specified data
     *
     * @param s String to be decrypted
     * @return decrypted string
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     */
    String decrypt(String s) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException;
}
