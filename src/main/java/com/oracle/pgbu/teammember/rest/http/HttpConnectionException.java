package com.oracle.pgbu.teammember.rest.http;

import java.io.IOException;

/**
 * This exception indicates that an HTTP connection could not be established; it carries the
 * response code and message the server answered with.
 */
public class HttpConnectionException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int responseCode;

    private final String responseMessage;

    public HttpConnectionException(String message, int responseCode, String responseMessage) {
        super(message);
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
