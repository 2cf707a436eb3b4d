/*
 * Checked exception declared by ApplicationFactory.initialize(). Its constructors pass an optional
 * message and cause straight to Exception.
 */
package com.oracle.pgbu.teammember.model;

public class ApplicationFactoryInitializationException extends Exception {
    /**
     * Leaves both the message and the cause unset.
     */
    public ApplicationFactoryInitializationException() {
    }

    public ApplicationFactoryInitializationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ApplicationFactoryInitializationException(String detailMessage) {
        super(detailMessage);
    }

    public ApplicationFactoryInitializationException(Throwable throwable) {
        super(throwable);
    }
}
