/*
 * Checked exception raised when an encryption manager cannot be built, with a message and
 * optionally the underlying cause.
 */
package com.oracle.pgbu.teammember.security.v2;

public class EncryptionManagerInitializationFailedException extends Exception
{
	private static final long serialVersionUID = -542416329113902182L;

	public EncryptionManagerInitializationFailedException(String message)
	{
		super(message);
	}
	
	public EncryptionManagerInitializationFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}	
}
