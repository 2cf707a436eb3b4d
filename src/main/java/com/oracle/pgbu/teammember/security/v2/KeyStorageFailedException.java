/*
 * Checked exception for a failed key save; the keystore provider throws it on every storeKey call.
 */
package com.oracle.pgbu.teammember.security.v2;

public class KeyStorageFailedException extends Exception
{
	private static final long serialVersionUID = 5695069354350237607L;

	public KeyStorageFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public KeyStorageFailedException(String message)
	{
		super(message);	
	}
}
