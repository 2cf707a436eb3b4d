/*
 * Checked exception for a key persistor that cannot be set up; the encryption manager wraps it in
 * its own initialization failure.
 */
package com.oracle.pgbu.teammember.security.v2;

public class KeyPersistorInitializationFailedException extends Exception
{
	private static final long serialVersionUID = 7488632072733597444L;

	public KeyPersistorInitializationFailedException(String message)
	{
		super(message);
	}
	
	public KeyPersistorInitializationFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
