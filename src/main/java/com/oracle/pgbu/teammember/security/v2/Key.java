/*
 * Serializable pair of JCA keys: one for encrypting, one for decrypting.
 */
package com.oracle.pgbu.teammember.security.v2;

import java.io.Serializable;

interface Key extends Serializable
{
	public java.security.Key getDecryptionKey();
	
	public java.security.Key getEncryptionKey();
}
