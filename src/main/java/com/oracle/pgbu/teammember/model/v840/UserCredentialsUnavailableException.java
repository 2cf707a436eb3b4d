/*
 * Exception subclass of TeamMemberAndroidException identified by an integer code, optionally with
 * a detail message and a cause.
 */
package com.oracle.pgbu.teammember.model.v840;

import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;

public class UserCredentialsUnavailableException extends TeamMemberAndroidException {

    /**
     * Every constructor only forwards its arguments to the superclass constructor of the same
     * shape and adds no state.
     */
    public UserCredentialsUnavailableException(int code) {
        super(code);
    }

    public UserCredentialsUnavailableException(int code, String detailMessage, Throwable throwable) {
        super(code, detailMessage, throwable);
    }

    public UserCredentialsUnavailableException(int code, String detailMessage) {
        super(code, detailMessage);
    }

    public UserCredentialsUnavailableException(int code, Throwable throwable) {
        super(code, throwable);
    }
}
