/*
 * Exception for an unsupported API version; the no-argument form uses the
 * unsupported_api_version_exception resource, and the other form takes any reason id.
 */
package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.R;

public class UnsupportedAPIVersionException extends TeamMemberAndroidException {

    private static final long serialVersionUID = 9174372126502393675L;

    public UnsupportedAPIVersionException() {
        super(R.string.unsupported_api_version_exception);
    }

    public UnsupportedAPIVersionException(int exceptionReasonId) {
        super(exceptionReasonId);
    }

}
