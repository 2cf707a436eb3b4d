/*
 * Configures the base encryptor for RSA with PKCS#1 v1.5 padding, initializing the cipher with the
 * key's encryption key to encrypt and its decryption key to decrypt; for AsymmetricKey those are
 * the private and public keys.
 */
package com.oracle.pgbu.teammember.security.v2;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;

public class AsymmetricEncryptor extends AbstractEncryptor
{
	/**
	 * RSA processes a single block, so input per call is limited; for example, a 2048-bit key
	 * takes at most 245 bytes.
	 */
	private static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	public AsymmetricEncryptor(Key asymmetricKey)
	{
		super(asymmetricKey);
	}

	@Override
	protected String getCipherTransformation()
	{
		return CIPHER_TRANSFORMATION;
	}

	@Override
	protected void initializeDecryptionCipher(Cipher cipher) throws InvalidKeyException
	{
		java.security.Key decryptionKey = getCipherKey().getDecryptionKey();
		
		cipher.init(Cipher.DECRYPT_MODE, decryptionKey);
	}

	@Override
	protected void initializeEncryptionCipher(Cipher cipher) throws InvalidKeyException
	{
		java.security.Key encryptionKey = getCipherKey().getEncryptionKey();
		
		cipher.init(Cipher.ENCRYPT_MODE, encryptionKey);		
	}
}
