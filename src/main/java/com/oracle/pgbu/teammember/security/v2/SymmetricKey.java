/*
 * Serializable wrapper around one secret key that is returned for both encryption and decryption;
 * the no-argument constructor leaves it null, so both getters then return null.
 */
package com.oracle.pgbu.teammember.security.v2;

import java.io.Serializable;

class SymmetricKey implements Key, Serializable
{
	private static final long serialVersionUID = 2956568495747354066L;

	private java.security.Key secretKey;
	
	SymmetricKey()
	{
	}
	
	@Override
	public java.security.Key getDecryptionKey()
	{
		return secretKey;
	}

	@Override
	public java.security.Key getEncryptionKey()
	{
		return secretKey;
	}

	SymmetricKey(java.security.Key secretKey)
	{
		this.secretKey = secretKey;
	}
}
