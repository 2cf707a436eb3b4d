/*
 * Signals failed authentication, passing the response code to TeamMemberAndroidException.
 */
package com.oracle.pgbu.teammember.model;

public class AuthenticationFailureException extends TeamMemberAndroidException {

    public AuthenticationFailureException(int responseCode) {
        super(responseCode);
    }

}
