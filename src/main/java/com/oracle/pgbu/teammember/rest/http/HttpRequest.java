package com.oracle.pgbu.teammember.rest.http;

import java.util.Enumeration;
import java.util.List;

/**
  * An interface for a HTTP Request.
 * 
 */
public interface HttpRequest {
    
    /**
     * Protocol related static/constant values. 
     */
    public static final String USE_HTTP_CACHES = "useHTTPCaches";

    /**
     * Adds a new HTTP Header to the Request.
     * @param headerName Name of the header
     * @param headerValue Value for the header
     */
    public void addHeader(String headerName, String headerValue);
    
    /**
     * Adds a new HTTP Header to the Request.
     * @param headerName Name fo the header
     * @param headerValues Collection of values for the header
     */
    public void addHeader(String headerName, List<String> headerValues);
    
    /**
     * Executes the HTTP Request.
     * @return HttpResponse the response of executing the request.
     */
    public HttpResponse execute();
    
    /**
     * Returns the value of an attribute which was previously set on this request
     * by calling {@link #setAttribute(String, Object)}
     * 
     * @param attributeName
     * @return the value of the attribute
     */
    public Object getAttribute(String attributeName);
    
    /**
     * Returns the names of all attributes set on the current request.
     * 
     * @return An enumeration of the names of all request attributes.
     */
    public Enumeration<String> getAttributeNames();
    
    /**
     * Removes the specified attribute value from the request.
     * 
     * @param attributeName
     */
    public void removeAttribute(String attributeName);
    
    /**
     * Sets a user specified attribute and associates a value with it.
     * 
     * @param attributeName
     * @param value
     */
    public void setAttribute(String attributeName, Object value);
    
    /**
     * Set the Body content for the Request.
     * @param body Content String.
     */
    public void setBody(String body);
    
    /**
     * Setter for timeout milliseconds to be used while connecting to remote server.
     * @param timeoutInMillis milliseconds after which the timeout exception must be thrown to the client.
     */
    public void setConnectionTimeout(int timeoutInMillis);

}
