package com.oracle.pgbu.teammember.model;

/**
 * Exception that implies that the Session against which a Host is trying to communicate has expired.
 * 
 */
public class SessionExpiredException extends TeamMemberAndroidException {

    /**
     * Every constructor passes straight to TeamMemberAndroidException. errorId is required in
     * every form, while errorMessage and cause are optional.
     */
    public SessionExpiredException(int errorId) {
        super(errorId);
    }

    public SessionExpiredException(int errorId, String errorMessage, Throwable cause) {
        super(errorId, errorMessage, cause);
    }

    public SessionExpiredException(int errorId, String errorMessage) {
        super(errorId, errorMessage);
    }

    public SessionExpiredException(int errorId, Throwable cause) {
        super(errorId, cause);
    }

}
