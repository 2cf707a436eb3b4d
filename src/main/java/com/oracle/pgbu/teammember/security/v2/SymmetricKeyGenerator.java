/*
 * Key generator that can also build a key from given raw bytes.
 */
package com.oracle.pgbu.teammember.security.v2;

public interface SymmetricKeyGenerator extends KeyGenerator
{
	public Key generateKey(byte[] decryptedKey) throws KeyCreationFailedException;
	
	@Override
	public Key generateKey() throws KeyCreationFailedException;	
}
