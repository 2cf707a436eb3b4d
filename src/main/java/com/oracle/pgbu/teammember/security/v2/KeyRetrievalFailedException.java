/*
 * Checked exception for a failed key lookup, carrying a message and optionally the underlying
 * keystore or I/O cause.
 */
package com.oracle.pgbu.teammember.security.v2;

public class KeyRetrievalFailedException extends Exception
{
	private static final long serialVersionUID = 7843101579365571724L;

	public KeyRetrievalFailedException(String message)
	{
		super(message);
	}
	
	public KeyRetrievalFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
