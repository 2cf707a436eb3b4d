package com.oracle.pgbu.teammember.security;

/**
 * Exception class for a failure in Encrypting a Data.
 *
 */
public class EncryptionFailedException extends Exception {

    private static final long serialVersionUID = 6345170762629303903L;

    public EncryptionFailedException() {
        super();
    }

    public EncryptionFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
