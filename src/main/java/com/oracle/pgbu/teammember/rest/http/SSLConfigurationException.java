/*
 * Checked exception that getConnection declares for SSL setup failures; each constructor passes
 * its message and cause straight to Exception.
 */
package com.oracle.pgbu.teammember.rest.http;

/**
 * SSL Configuration errors
 * 
 */
public class SSLConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SSLConfigurationException() {
		super();
	}

	public SSLConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public SSLConfigurationException(String message) {
		super(message);
	}

	public SSLConfigurationException(Throwable cause) {
		super(cause);
	}

}
