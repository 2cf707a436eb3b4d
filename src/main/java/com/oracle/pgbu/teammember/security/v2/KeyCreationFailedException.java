/*
 * Checked exception for a failed key creation, carrying a message and optionally its cause.
 */
package com.oracle.pgbu.teammember.security.v2;

public class KeyCreationFailedException extends Exception
{
	private static final long serialVersionUID = -8116886397930398024L;

	public KeyCreationFailedException(String message)
	{
		super(message);
	}
	
	public KeyCreationFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}	
}
