/*
 * Declares the encryption contract that SymmetricEncryptor fulfils through its superclass and that
 * the encryption managers return from getEncryptor. It offers one-shot encrypt and decrypt for
 * strings and byte arrays, a multipart pair with matching finalize calls for data handled in
 * pieces, and direct access to the encryption and decryption Cipher objects. Every method passes
 * the checked JCA exceptions from cipher lookup and initialization straight to the caller instead
 * of wrapping them.
 */
package com.oracle.pgbu.teammember.security.v2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

interface CipherEncryptor {
    String decrypt(String cipherText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;

    byte[] decrypt(byte[] cipherText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;

    String encrypt(String plainText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;

    byte[] encrypt(byte[] plainText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;

    /**
     * Only the finalize calls and the one-shot calls declare BadPaddingException and
     * IllegalBlockSizeException, the exceptions a Cipher raises when padding is applied or checked
     * at the end of the data. Within a multipart sequence, those checked exceptions can therefore
     * only be reported here.
     */
    byte[] finalizeMultipartDecryption()
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;

    byte[] finalizeMultipartEncryption()
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;

    /**
     * Obtaining and initializing a Cipher processes no data, so unlike the data methods these two
     * declare no padding or block-size exceptions.
     */
    Cipher getDecryptionCipher()
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException;

    Cipher getEncryptionCipher()
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException;

    /**
     * Declares no padding or block-size exceptions, so a bad final block in a multipart sequence
     * cannot be reported by this call as one of them.
     */
    byte[] multipartDecrypt(byte[] data, int fromIndex, int size)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException;

    byte[] multipartEncrypt(byte[] data, int fromIndex, int size)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException;
}
