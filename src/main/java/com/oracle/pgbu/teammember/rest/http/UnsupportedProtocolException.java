package com.oracle.pgbu.teammember.rest.http;

import java.io.IOException;

/**
 * This exception indicates that a protocol, specified as part of the URL connection could not be understood by the request processor.
 * 
 */
public class UnsupportedProtocolException extends IOException {

    /**
     * The unrecognised protocol becomes the message; being an IOException, it is checked.
     */
    public UnsupportedProtocolException(String protocol) {
        super(protocol);
    }

    private static final long serialVersionUID = 1L;

}
