/*
 * Exception raised when an update message can't be built. Each constructor needs a string resource
 * reason id and may add a description, a wrapped cause or both, all passed unchanged to the base
 * class.
 */
package com.oracle.pgbu.teammember.model;

public class UpdateMessageCreationException extends TeamMemberAndroidException {

    public UpdateMessageCreationException(int exceptionReasonId) {
        super(exceptionReasonId);
    }

    public UpdateMessageCreationException(int exceptionReasonId, Throwable embedException) {
        super(exceptionReasonId, embedException);
    }

    public UpdateMessageCreationException(int exceptionReasonId, String desc, Throwable embedException) {
        super(exceptionReasonId, desc, embedException);
    }

    public UpdateMessageCreationException(int exceptionReasonId, String desc) {
        super(exceptionReasonId, desc);
    }

}
