/*
 * A subtype of EncryptionManagerInitializationFailedException with message and message-plus-cause
 * constructors, so handlers for that type also catch it.
 */
package com.oracle.pgbu.teammember.security.v2;

public class ApplicationInitializationPendingException extends EncryptionManagerInitializationFailedException {

	public ApplicationInitializationPendingException(String message) {
		super(message);
	}

	public ApplicationInitializationPendingException(String message, Throwable cause) {
		super(message, cause);
	}

}
