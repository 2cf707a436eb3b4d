/*
 * Declares what an encryption manager offers: one-shot encryption and decryption of strings or
 * byte arrays, and multipart calls that take length bytes from sourceOffset in a source array. A
 * finalize call closes each multipart direction, and two more methods give access to the
 * underlying Cipher objects, which can fail if initialization cannot complete.
 */
package com.oracle.pgbu.teammember.security.v2;

import com.oracle.pgbu.teammember.security.DecryptionFailedException;
import com.oracle.pgbu.teammember.security.EncryptionFailedException;

import javax.crypto.Cipher;

public interface EncryptionManager
{
	public byte[] multipartEncrypt(final byte[] sourceArray, final int sourceOffset, final int length) throws EncryptionFailedException;

	public byte[] finalizeMultipartEncryption() throws EncryptionFailedException;

	public String encrypt(String cleartext) throws EncryptionFailedException;

	public byte[] encrypt(byte[] cleartext) throws EncryptionFailedException;

	public byte[] multipartDecrypt(final byte[] sourceArray, final int sourceOffset, final int length) throws DecryptionFailedException;

	public byte[] finalizeMultipartDecryption() throws DecryptionFailedException;

	public String decrypt(String encryptedText) throws DecryptionFailedException;

	public byte[] decrypt(byte[] ciphertext) throws DecryptionFailedException;

	public Cipher getEncryptionCipher() throws EncryptionManagerInitializationFailedException;

	public Cipher getDecryptionCipher() throws EncryptionManagerInitializationFailedException;

}
