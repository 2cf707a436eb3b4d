/*
 * Checks a username and password, reporting through the given AuthenticationResponseHandler.
 */
package com.oracle.pgbu.teammember.model;

public interface AuthenticationManager {

    void authenticate(String username, String password, AuthenticationResponseHandler responseHandler);
}
