package com.oracle.pgbu.teammember.rest.http;

import java.io.IOException;

/**
 * This exception indicates that a method specified in the request was not able to be identified by the request processor.
 * 
 */
public class UnsupportedHttpMethodException extends IOException {

    /**
     * The unrecognised method name becomes the exception message.
     */
    public UnsupportedHttpMethodException(String method) {
        super(method);
    }

    private static final long serialVersionUID = 1L;

}
