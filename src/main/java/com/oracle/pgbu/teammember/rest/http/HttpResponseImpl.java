package com.oracle.pgbu.teammember.rest.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Embodiment of data that will be returned to client in response as result of
 * HTTP Request execution.
 * 
 */
class HttpResponseImpl implements HttpResponse {

    /**
     * Response Code as received from HTTP.
     */
    private int responseCode = 0;

    /**
     * Response Message as received from HTTP.
     */
    private String responseMessage = null;

    /**
     * Content Encoding as reported by HTTP.
     */
    private String contentEncoding = null;

    /**
     * Content Length type as reported by HTTP.
     */
    private int contentLength = 0;

    /**
     * Content Type as reported by HTTP.
     */
    private String contentType = null;

    /**
     * Headers as received from HTTP
     */
    private Map<String, List<String>> headers;

    /**
     * Response body as received from HTTP.
     */
    private StringBuilder body = new StringBuilder();

    /*
     * Private HttpResponse constructor. By default, the responseCode is
     * initialized to 0 and the responseMessage to NULL.
     */
    private HttpResponseImpl() {

    }

    /*
     * Returns a new Instance of HttpResponse. Scope: Package only.
     * 
     * @return HttpResponse.
     */
    static HttpResponseImpl newInstance() {
	// This is the only way to create an instance. It starts with code 0, a null message and an
	// empty body.
	return new HttpResponseImpl();
    }

    /*
     * (non-Javadoc)
     * 
     * @see HttpResponse#getResponseCode()
     */
    @Override
    public int getResponseCode() {
	// 0 means no status was read. receiveResponse sets -1 when reading the fields fails with a
	// non-IO exception.
	return this.responseCode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see HttpResponse#getResponseMessage()
     */
    @Override
    public String getResponseMessage() {
	return this.responseMessage;
    }

    /*
     * (non-Javadoc)
     * 
     * @see HttpResponse#getContentEncoding()
     */
    @Override
    public String getContentEncoding() {
	return this.contentEncoding;
    }

    /*
     * (non-Javadoc)
     * 
     * @see HttpResponse#getContentLength()
     */
    @Override
    public int getContentLength() {
	// Taken from HttpURLConnection.getContentLength, which gives -1 when the length is unknown.
	// The value is 0 until set.
	return this.contentLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see HttpResponse#getContentType()
     */
    @Override
    public String getContentType() {
	return this.contentType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see HttpResponse#getHeaders()
     */
    @Override
    public Map<String, List<String>> getHeaders() {
	// Returns null when no headers were set, unlike the request's getHeaders, which returns an
	// empty map. The copy is shallow, so the value lists are shared.
	Map<String, List<String>> mapToReturn = null;
	if (this.headers != null) {
	    mapToReturn = new HashMap<String, List<String>>();
	    mapToReturn.putAll(this.headers);
	}
	return mapToReturn;
    }

    /*
     * (non-Javadoc)
     * 
     * @see HttpResponse#getBody()
     */
    @Override
    public StringBuilder getBody() {
	// Returns the live builder, not a copy, so changes the caller makes alter this response.
	return body;
    }

    /**
     * 
     * @param responseCode
     *            The response code of the HTTP Response.
     */
    void setResponseCode(int responseCode) {
	this.responseCode = responseCode;
    }

    /*
     * Set the response message of the HTTP Response.
     * 
     * @param responseMessage the response message of the HTTP Response.
     */
    void setResponseMessage(String responseMessage) {
	this.responseMessage = responseMessage;
    }

    /*
     * Set the Content Encoding as found on the HTTP Response.
     * 
     * @param The Content Encoding of the HTTP Response.
     */
    void setContentEncoding(String contentEncoding) {
	this.contentEncoding = contentEncoding;
    }

    /*
     * Set the Content Length as found on the HTTP Response.
     * 
     * @param The Content Length of the HTTP Response.
     */
    void setContentLength(int contentLength) {
	this.contentLength = contentLength;
    }

    /*
     * Set the Content Type as found on the HTTP Response.
     * 
     * @param The Content Type of the HTTP Response.
     */
    void setContentType(String contentType) {
	this.contentType = contentType;
    }

    /*
     * Set the HTTP Headers on the HTTP Response.
     * 
     * @param theHeaders Map containing the HTTP Headers as received from the
     * HTTP Response.
     */
    void setHeaders(Map<String, List<String>> theHeaders) {
	// Stores the given map itself. getHeaders copies only the outer map.
	this.headers = theHeaders;
    }

    /*
     * Set the Body of the HTTP Response. A null body is ignored.
     * 
     * @param body the Body of the HTTP Response.
     */
    void setBody(StringBuilder body) {
	// Null is ignored, so getBody never returns null. When receiveResponseInFile fails, it passes
	// null here and the body stays empty.
	if (body != null) {
	    this.body = body;
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see Object#toString()
     * 
     * 
     * Dumps the String representation of the HTTP Response to a String.
     */

    @Override
    public String toString() {
	StringBuilder sbToReturn = new StringBuilder();

	/*
	 * 1. Dump Response Code
	 */
	sbToReturn.append("Response Code: " + responseCode);
	sbToReturn.append("\n");

	/*
	 * 2. Dump Response Message
	 */
	sbToReturn.append("Response Message: "
		+ ((responseMessage == null) ? "" : responseMessage));
	sbToReturn.append("\n");

	/*
	 * 3. Dump Content Type
	 */
	sbToReturn.append("Content Type: "
		+ ((contentType == null) ? "" : contentType));
	sbToReturn.append("\n");

	/*
	 * 4. Dump Content Encoding
	 */
	sbToReturn.append("Content Encoding: "
		+ ((contentEncoding == null) ? "" : contentEncoding));
	sbToReturn.append("\n");

	/*
	 * 5. Dump Content Length
	 */
	sbToReturn.append("Content Length: " + contentLength);
	sbToReturn.append("\n");

	/*
	 * 6. Dump Response Headers
	 */
	if (headers != null) {
	    sbToReturn.append("Response Headers: ");
	    sbToReturn.append("\n");
	    Iterator<Map.Entry<String, List<String>>> iterator = headers.entrySet()
		    .iterator();
	    while (iterator.hasNext()) {
		Map.Entry<String, List<String>> next = iterator.next();
		String key = next.getKey();
		List<String> values = next.getValue();
		Iterator<String> valIterator = values.iterator();
		while (valIterator.hasNext()) {
		    sbToReturn.append(key + " = ");
		    sbToReturn.append(valIterator.next());
		    sbToReturn.append("\n");
		}
	    }
	}

	/*
	 * 7. Dump Response Body
	 */
	sbToReturn.append("Response Body: " + (body == null ? "" : body));
	sbToReturn.append("\n");

	return sbToReturn.toString();
    }
}
