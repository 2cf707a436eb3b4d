/*
 * Holds an asymmetric pair taken from a new KeyPair or from a keystore entry, giving the private
 * key as the encryption key and the public key as the decryption key.
 */
package com.oracle.pgbu.teammember.security.v2;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;

class AsymmetricKey implements Key
{
	private PrivateKey encryptionKey;
	
	private PublicKey decryptionKey;

	AsymmetricKey(KeyPair keyPair)
	{
		this.encryptionKey = keyPair.getPrivate();
		this.decryptionKey = keyPair.getPublic();
	}
	
	@Override
	public java.security.Key getDecryptionKey()
	{
		return decryptionKey;
	}

	@Override
	public java.security.Key getEncryptionKey()
	{
		return encryptionKey;
	}

	AsymmetricKey(KeyStore.PrivateKeyEntry entry)
	{
		this.encryptionKey = entry.getPrivateKey();
		// A private key entry holds the public key only inside its certificate.
		this.decryptionKey = entry.getCertificate().getPublicKey();
	}
}
