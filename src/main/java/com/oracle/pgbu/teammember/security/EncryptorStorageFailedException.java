package com.oracle.pgbu.teammember.security;

/**
 * Exception class for a failure in Storing the Encryption Manager Object.
 *
 */
public class EncryptorStorageFailedException extends Exception {

    private static final long serialVersionUID = -2017785606850407016L;

    public EncryptorStorageFailedException() {
        super();
    }

    public EncryptorStorageFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
