/*
 * Checked exception for a key generator that cannot be set up, for example when it gets a null
 * context.
 */
package com.oracle.pgbu.teammember.security.v2;

public class KeyGeneratorInitializationFailedException extends Exception
{
	public KeyGeneratorInitializationFailedException(String message)
	{
		super(message);
	}
	
	public KeyGeneratorInitializationFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}	
}
