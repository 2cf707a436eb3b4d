/*
 * Adapts a CipherEncryptor to the EncryptionManager contract by passing every call straight to the
 * encryptor the subclass returns from getEncryptor(), then translating the checked JCE exceptions
 * that call throws. Each catch logs through LogUtils.e, using the concrete subclass's simple name
 * as tag, and rethrows a project exception that keeps the original as its cause. Decrypt paths
 * raise DecryptionFailedException, encrypt paths raise EncryptionFailedException, and the two
 * cipher getters raise EncryptionManagerInitializationFailedException. No state is kept here: key,
 * cipher and multipart progress live in the encryptor, and getEncryptor() is called afresh on
 * every operation. Unchecked exceptions are not caught, so they reach the caller unlogged.
 */
package com.oracle.pgbu.teammember.security.v2;

import com.oracle.pgbu.teammember.security.DecryptionFailedException;
import com.oracle.pgbu.teammember.security.EncryptionFailedException;
import com.oracle.pgbu.teammember.utils.LogUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Subclasses only supply getEncryptor(), and every interface method follows the same try, log and
 * wrap shape. Java rejects a catch for a checked exception the try body cannot throw, so each
 * block lists only what the delegated method declares. That is why the cipher getters and
 * multipart update methods catch fewer types.
 */
public abstract class AbstractEncryptionManager implements EncryptionManager {

	/**
	 * Turns text ciphertext back into plain text. With an AbstractEncryptor, the string is
	 * Base64-decoded, decrypted in one doFinal and rebuilt with the default charset. Each of the
	 * six causes gets its own log line and message.
	 */
	@Override
	public String decrypt(String s) throws DecryptionFailedException {
		try {
			return getEncryptor().decrypt(s);
		} catch (InvalidKeyException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key invalid.", e);
			throw new DecryptionFailedException("Specified Key invalid.", e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key or Cipher Algorithm invalid.", e);
			throw new DecryptionFailedException("Specified Key or Cipher Algorithm invalid.", e);
		} catch (NoSuchPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Cipher Padding invalid.", e);
			throw new DecryptionFailedException("Specified Cipher Padding invalid.", e);
		} catch (IllegalBlockSizeException e) {
			LogUtils.e(
					getClass().getSimpleName(), "Decrypted data block size does not match specified Cipher block size.",
					e);
			throw new DecryptionFailedException(
					"Encrypted data block size does not match specified Cipher block size.", e);
		} catch (BadPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Data Padding does not match specified padding.", e);
			throw new DecryptionFailedException("Data Padding does not match specified padding.", e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtils.e(getClass().getSimpleName(), "Initialization Vector creation failed.", e);
			throw new DecryptionFailedException("Initialization Vector creation failed.", e);
		}
	}

	/**
	 * Mirror of decrypt(String). With an AbstractEncryptor, the text is encoded with the default
	 * charset, encrypted in one doFinal and returned as Base64 text. Padding and block-size errors
	 * are caught even on the encrypt side because the encryptor declares them for its doFinal
	 * call.
	 */
	@Override
	public String encrypt(String s) throws EncryptionFailedException {
		try {
			return getEncryptor().encrypt(s);
		} catch (InvalidKeyException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key invalid.", e);
			throw new EncryptionFailedException("Specified Key invalid.", e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key or Cipher Algorithm invalid.", e);
			throw new EncryptionFailedException("Specified Key or Cipher Algorithm invalid.", e);
		} catch (NoSuchPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Cipher Padding invalid.", e);
			throw new EncryptionFailedException("Specified Cipher Padding invalid.", e);
		} catch (IllegalBlockSizeException e) {
			LogUtils.e(
					getClass().getSimpleName(), "Encrypted data block size does not match specified Cipher block size.",
					e);
			throw new EncryptionFailedException(
					"Encrypted data block size does not match specified Cipher block size.", e);
		} catch (BadPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Data Padding does not match specified padding.", e);
			throw new EncryptionFailedException("Data Padding does not match specified padding.", e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtils.e(getClass().getSimpleName(), "Initialization Vector creation failed.", e);
			throw new EncryptionFailedException("Initialization Vector creation failed.", e);
		}
	}

	/**
	 * Ends a multipart decryption run begun with multipartDecrypt and returns the last plaintext
	 * bytes. Among the multipart calls, IllegalBlockSizeException and BadPaddingException are
	 * caught only in the finalize methods, because with an AbstractEncryptor this is where doFinal
	 * checks the final block.
	 */
	@Override
	public byte[] finalizeMultipartDecryption() throws DecryptionFailedException {
		try {
			return getEncryptor().finalizeMultipartDecryption();
		} catch (InvalidKeyException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key invalid.", e);
			throw new DecryptionFailedException("Specified Key invalid.", e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key or Cipher Algorithm invalid.", e);
			throw new DecryptionFailedException("Specified Key or Cipher Algorithm invalid.", e);
		} catch (NoSuchPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Cipher Padding invalid.", e);
			throw new DecryptionFailedException("Specified Cipher Padding invalid.", e);
		} catch (IllegalBlockSizeException e) {
			LogUtils.e(
					getClass().getSimpleName(), "Decrypted data block size does not match specified Cipher block size.",
					e);
			throw new DecryptionFailedException(
					"Encrypted data block size does not match specified Cipher block size.", e);
		} catch (BadPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Data Padding does not match specified padding.", e);
			throw new DecryptionFailedException("Data Padding does not match specified padding.", e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtils.e(getClass().getSimpleName(), "Initialization Vector creation failed.", e);
			throw new DecryptionFailedException("Initialization Vector creation failed.", e);
		}
	}

	/**
	 * Ends a multipart encryption run and returns the remaining ciphertext, including any padding
	 * the transformation adds. With an AbstractEncryptor and no encryption run in progress, the
	 * cipher is reinitialized first, so the result is doFinal over empty input.
	 */
	@Override
	public byte[] finalizeMultipartEncryption() throws EncryptionFailedException {
		try {
			return getEncryptor().finalizeMultipartEncryption();
		} catch (InvalidKeyException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key invalid.", e);
			throw new EncryptionFailedException("Specified Key invalid.", e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key or Cipher Algorithm invalid.", e);
			throw new EncryptionFailedException("Specified Key or Cipher Algorithm invalid.", e);
		} catch (NoSuchPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Cipher Padding invalid.", e);
			throw new EncryptionFailedException("Specified Cipher Padding invalid.", e);
		} catch (IllegalBlockSizeException e) {
			LogUtils.e(
					getClass().getSimpleName(), "Decrypted data block size does not match specified Cipher block size.",
					e);
			throw new EncryptionFailedException(
					"Encrypted data block size does not match specified Cipher block size.", e);
		} catch (BadPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Data Padding does not match specified padding.", e);
			throw new EncryptionFailedException("Data Padding does not match specified padding.", e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtils.e(getClass().getSimpleName(), "Initialization Vector creation failed.", e);
			throw new EncryptionFailedException("Initialization Vector creation failed.", e);
		}
	}

	/**
	 * Hands back a Cipher already initialized for decryption, so callers can drive it themselves.
	 * Only initialization errors can occur, so they map to
	 * EncryptionManagerInitializationFailedException rather than DecryptionFailedException, which
	 * lets callers tell setup failures from bad data. With an AbstractEncryptor this is the same
	 * Cipher object every other call reuses, so a later operation on this manager reinitializes it
	 * under the caller.
	 */
	@Override
	public Cipher getDecryptionCipher() throws EncryptionManagerInitializationFailedException {
		try {
			return getEncryptor().getDecryptionCipher();
		} catch (InvalidKeyException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key invalid.", e);
			throw new EncryptionManagerInitializationFailedException("Specified Key invalid.", e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key or Cipher Algorithm invalid.", e);
			throw new EncryptionManagerInitializationFailedException(
					"Specified Key or Cipher Algorithm invalid.", e);
		} catch (NoSuchPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Cipher Padding invalid.", e);
			throw new EncryptionManagerInitializationFailedException("Specified Cipher Padding invalid.", e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtils.e(getClass().getSimpleName(), "Initialization Vector creation failed.", e);
			throw new EncryptionManagerInitializationFailedException("Initialization Vector creation failed.", e);
		}
	}

	/**
	 * Encryption counterpart of getDecryptionCipher, with the same exception mapping. The returned
	 * Cipher is initialized but has processed no data.
	 */
	@Override
	public Cipher getEncryptionCipher() throws EncryptionManagerInitializationFailedException {
		try {
			return getEncryptor().getEncryptionCipher();
		} catch (InvalidKeyException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key invalid.", e);
			throw new EncryptionManagerInitializationFailedException("Specified Key invalid.", e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key or Cipher Algorithm invalid.", e);
			throw new EncryptionManagerInitializationFailedException(
					"Specified Key or Cipher Algorithm invalid.", e);
		} catch (NoSuchPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Cipher Padding invalid.", e);
			throw new EncryptionManagerInitializationFailedException("Specified Cipher Padding invalid.", e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtils.e(getClass().getSimpleName(), "Initialization Vector creation failed.", e);
			throw new EncryptionManagerInitializationFailedException("Initialization Vector creation failed.", e);
		}
	}

	/**
	 * Feeds one slice of ciphertext, input[offset, offset+length), into the running decryption.
	 * With an AbstractEncryptor, the first call (or a call after an encryption run) initializes
	 * the cipher, and later calls only update it, so slices must arrive in order. Cipher.update
	 * may return null or an empty array when the slice does not complete a block. The trailing
	 * bytes come only from finalizeMultipartDecryption.
	 */
	@Override
	public byte[] multipartDecrypt(byte[] input, int offset, int length) throws DecryptionFailedException {
		try {
			return getEncryptor().multipartDecrypt(input, offset, length);
		} catch (InvalidKeyException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key invalid.", e);
			throw new DecryptionFailedException("Specified Key invalid.", e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key or Cipher Algorithm invalid.", e);
			throw new DecryptionFailedException("Specified Key or Cipher Algorithm invalid.", e);
		} catch (NoSuchPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Cipher Padding invalid.", e);
			throw new DecryptionFailedException("Specified Cipher Padding invalid.", e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtils.e(getClass().getSimpleName(), "Initialization Vector creation failed.", e);
			throw new DecryptionFailedException("Initialization Vector creation failed.", e);
		}
	}

	/**
	 * Encryption counterpart of multipartDecrypt. Padding and block-size errors cannot surface
	 * here because update neither pads nor checks a final block.
	 */
	@Override
	public byte[] multipartEncrypt(byte[] input, int offset, int length) throws EncryptionFailedException {
		try {
			return getEncryptor().multipartEncrypt(input, offset, length);
		} catch (InvalidKeyException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key invalid.", e);
			throw new EncryptionFailedException("Specified Key invalid.", e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key or Cipher Algorithm invalid.", e);
			throw new EncryptionFailedException("Specified Key or Cipher Algorithm invalid.", e);
		} catch (NoSuchPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Cipher Padding invalid.", e);
			throw new EncryptionFailedException("Specified Cipher Padding invalid.", e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtils.e(getClass().getSimpleName(), "Initialization Vector creation failed.", e);
			throw new EncryptionFailedException("Initialization Vector creation failed.", e);
		}
	}

	/**
	 * One-shot decryption of raw bytes. With an AbstractEncryptor, the cipher is reinitialized
	 * before doFinal, so this call discards whatever a multipart run had buffered on the same
	 * encryptor.
	 */
	@Override
	public byte[] decrypt(byte[] data) throws DecryptionFailedException {
		try {
			return getEncryptor().decrypt(data);
		} catch (InvalidKeyException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key invalid.", e);
			throw new DecryptionFailedException("Specified Key invalid.", e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key or Cipher Algorithm invalid.", e);
			throw new DecryptionFailedException("Specified Key or Cipher Algorithm invalid.", e);
		} catch (NoSuchPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Cipher Padding invalid.", e);
			throw new DecryptionFailedException("Specified Cipher Padding invalid.", e);
		} catch (IllegalBlockSizeException e) {
			LogUtils.e(
					getClass().getSimpleName(), "Decrypted data block size does not match specified Cipher block size.",
					e);
			throw new DecryptionFailedException(
					"Encrypted data block size does not match specified Cipher block size.", e);
		} catch (BadPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Data Padding does not match specified padding.", e);
			throw new DecryptionFailedException("Data Padding does not match specified padding.", e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtils.e(getClass().getSimpleName(), "Initialization Vector creation failed.", e);
			throw new DecryptionFailedException("Initialization Vector creation failed.", e);
		}
	}

	/**
	 * One-shot encryption of raw bytes. Each call reinitializes the shared cipher through the
	 * subclass's initializeEncryptionCipher before doFinal.
	 */
	@Override
	public byte[] encrypt(byte[] data) throws EncryptionFailedException {
		try {
			return getEncryptor().encrypt(data);
		} catch (InvalidKeyException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key invalid.", e);
			throw new EncryptionFailedException("Specified Key invalid.", e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Key or Cipher Algorithm invalid.", e);
			throw new EncryptionFailedException("Specified Key or Cipher Algorithm invalid.", e);
		} catch (NoSuchPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Specified Cipher Padding invalid.", e);
			throw new EncryptionFailedException("Specified Cipher Padding invalid.", e);
		} catch (IllegalBlockSizeException e) {
			LogUtils.e(
					getClass().getSimpleName(), "Encrypted data block size does not match specified Cipher block size.",
					e);
			throw new EncryptionFailedException(
					"Encrypted data block size does not match specified Cipher block size.", e);
		} catch (BadPaddingException e) {
			LogUtils.e(getClass().getSimpleName(), "Data Padding does not match specified padding.", e);
			throw new EncryptionFailedException("Data Padding does not match specified padding.", e);
		} catch (InvalidAlgorithmParameterException e) {
			LogUtils.e(getClass().getSimpleName(), "Initialization Vector creation failed.", e);
			throw new EncryptionFailedException("Initialization Vector creation failed.", e);
		}
	}

	/**
	 * Called once at the start of every operation above. Multipart progress survives between calls
	 * only if this returns the same encryptor throughout a run, since that is where the cipher and
	 * its mode are held. A null return raises NullPointerException, which none of the catches
	 * handle.
	 */
	protected abstract CipherEncryptor getEncryptor();

}
