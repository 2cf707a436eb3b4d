package com.oracle.pgbu.teammember.rest.http;

import java.util.List;
import java.util.Map;

/**
 * Base Interface representing a HTTP Response
 * 
 */
public interface HttpResponse {

    /**
     * Returns the response as a StringBuilder object.
     * 
     * @return Content of response as a StringBuilder.
     */
    public StringBuilder getBody();

    /**
     * Getter for response content encoding
     */
    public String getContentEncoding();

    /**
     * Getter for the response content length
     */
    public int getContentLength();

    /**
     * Getter for response content type
     */
    public String getContentType();

    /**
     * Getter for response headers
     */
    public Map<String, List<String>> getHeaders();

    /**
     * Getter for response code
     */
    public int getResponseCode();

    /**
     * Getter for response message
     */
    public String getResponseMessage();
}
