/*
 * Keeps one JCE Cipher and a key, and lets subclasses choose the transformation string and how the
 * cipher is initialized for each direction. The Cipher is created lazily by getCipher and reused
 * by every operation: one-shot encrypt and decrypt initialize it and call doFinal, the String
 * forms wrap those with default-charset bytes and Base64, and the getters just initialize and
 * return it. A multipart run is a series of multipartEncrypt or multipartDecrypt calls, tracked by
 * multipartMode and closed by the matching finalize call. Because the Cipher is shared, any call
 * changes the state seen by all the others.
 */
package com.oracle.pgbu.teammember.security.v2;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class AbstractEncryptor implements CipherEncryptor {

	/**
	 * Null until the first getCipher call. setCipher replaces it and clears the multipart mode.
	 */
	private Cipher cipher;
	protected Key cipherKey;
	// Mode of the multipart operation in progress on the shared Cipher, or 0 when none is.
	private int multipartMode;

	public AbstractEncryptor(Key cipherKey) {
		this.cipherKey = cipherKey;
	}

	protected void createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		setCipher(Cipher.getInstance(getCipherTransformation()));
	}

	@Override
	public String decrypt(String data)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The flag is the same one encrypt(String) uses. The input text is turned into bytes with
		// the platform default charset before decoding.
		byte[] decryptedData = decrypt(Base64.decode(data.getBytes(), Base64.DEFAULT));
		return new String(decryptedData, Charset.defaultCharset());
	}

	@Override
	public String encrypt(String data) throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Base64.DEFAULT inserts line breaks into the output, and the DEFAULT decode in
		// decrypt(String) accepts them.
		byte[] encrypted = Base64.encode(encrypt(data.getBytes(Charset.defaultCharset())), Base64.DEFAULT);
		return new String(encrypted, Charset.defaultCharset());
	}

	@Override
	public byte[] finalizeMultipartDecryption() throws InvalidAlgorithmParameterException,
	InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
		Cipher cipher = getCipher();
		// If no decryption run is in progress, the cipher is initialized here, so doFinal runs on
		// empty input in decrypt mode.
		if (multipartMode != Cipher.DECRYPT_MODE) {
			initializeDecryptionCipher(cipher);
		}
		// Cleared before doFinal so that, even if doFinal throws, the next multipart call starts a
		// fresh run by reinitializing.
		multipartMode = 0;
		return cipher.doFinal();
	}

	@Override
	public byte[] finalizeMultipartEncryption() throws InvalidAlgorithmParameterException,
	InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
		Cipher cipher = getCipher();
		if (multipartMode != Cipher.ENCRYPT_MODE) {
			initializeEncryptionCipher(cipher);
		}
		multipartMode = 0;
		return cipher.doFinal();
	}

	/**
	 * Because creation is lazy, an unknown transformation is reported on the first operation
	 * rather than in the constructor.
	 */
	protected Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		if (cipher == null) {
			createCipher();
		}
		return cipher;
	}

	protected abstract String getCipherTransformation();

	protected Key getCipherKey() {
		return cipherKey;
	}

	@Override
	public Cipher getDecryptionCipher()
	throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = getCipher();
		initializeDecryptionCipher(cipher);
		return cipher;
	}

	@Override
	public Cipher getEncryptionCipher()
	throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = getCipher();
		initializeEncryptionCipher(cipher);
		return cipher;
	}

	protected abstract void initializeDecryptionCipher(Cipher cipher)
	throws InvalidAlgorithmParameterException, InvalidKeyException;

	protected abstract void initializeEncryptionCipher(Cipher cipher)
	throws InvalidAlgorithmParameterException, InvalidKeyException;

	@Override
	public byte[] multipartDecrypt(byte[] input, int offset, int length) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		final Cipher cipher = getCipher();
		// A change of direction, or the first call after a finalize, reinitializes the cipher,
		// which drops anything it had buffered.
		if (multipartMode != Cipher.DECRYPT_MODE) {
			initializeDecryptionCipher(cipher);
			multipartMode = Cipher.DECRYPT_MODE;
		}
		return cipher.update(input, offset, length);
	}

	@Override
	public byte[] multipartEncrypt(byte[] input, int offset, int length) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		final Cipher cipher = getCipher();
		if (multipartMode != Cipher.ENCRYPT_MODE) {
			initializeEncryptionCipher(cipher);
			multipartMode = Cipher.ENCRYPT_MODE;
		}
		return cipher.update(input, offset, length);
	}

	/**
	 * A newly set Cipher has not been initialized, so the mode is reset to make the next multipart
	 * call initialize it.
	 */
	protected void setCipher(Cipher cipher) {
		this.cipher = cipher;
		multipartMode = 0;
	}

	protected void setCipherKey(Key cipherKey) {
		this.cipherKey = cipherKey;
	}

	@Override
	public byte[] decrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final Cipher cipher = getCipher();
		// Initialized on every call, so the one-shot result does not depend on the direction a
		// previous call left the shared cipher in.
		initializeDecryptionCipher(cipher);
		return cipher.doFinal(data);
	}

	@Override
	public byte[] encrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final Cipher cipher = getCipher();
		initializeEncryptionCipher(cipher);
		return cipher.doFinal(data);
	}

}
