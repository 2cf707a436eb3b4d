/*
 * Checked exception reporting a failed decryption, optionally carrying a message and the
 * underlying cause.
 */
package com.oracle.pgbu.teammember.security;

public class DecryptionFailedException extends Exception {

    private static final long serialVersionUID = -6088246833336819684L;

    public DecryptionFailedException() {
        super();
    }

    /**
     * EncryptionManager.decrypt uses this to wrap the cipher, key or padding exception that caused
     * the failure.
     */
    public DecryptionFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
