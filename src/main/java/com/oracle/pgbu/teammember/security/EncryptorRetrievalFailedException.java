package com.oracle.pgbu.teammember.security;

/**
 * Exception class for a failure in Retrieving the Encryptor Object.
 *
 */
public class EncryptorRetrievalFailedException extends Exception {

    private static final long serialVersionUID = -7969282731375268989L;

    public EncryptorRetrievalFailedException() {
        super();
    }

    public EncryptorRetrievalFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
