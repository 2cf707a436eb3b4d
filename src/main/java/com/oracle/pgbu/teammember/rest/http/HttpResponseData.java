package com.oracle.pgbu.teammember.rest.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * HTTP Response Data.
 * Response Data contains body, content-length, content-encoding, content-type,
 * headers, response code and response message.
 *
 */
 class HttpResponseData implements HttpResponse {

    private int responseCode = 0;
    private String responseMessage = null;
    private String contentEncoding = null;
    private int contentLength = 0;
    private String contentType = null;
    private StringBuilder body = new StringBuilder();
    private Map<String, List<String>> headers;

    @SuppressWarnings("unused")
    private HttpResponseData() {
    }

    static HttpResponseData create() {
        return new HttpResponseData();
    }

    void setBody(StringBuilder body) {
        if (body != null) this.body = body;
    }

    void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    void setContentType(String contentType) {
        this.contentType = contentType;
    }

    void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Returns response body string builder for a given HTTP response.
     * 
     * @return The Body of a given HTTP response.
     */
    @Override
    public StringBuilder getBody() {
        return body;
    }

    /**
     * Returns content encoding of a given HTTP Response.
     * 
     * @return The Content Encoding of a given HTTP Response.
     */
    @Override
    public String getContentEncoding() {
        return contentEncoding;
    }

    /**
     * Returns content length of a given HTTP Response.
     * 
     * @return The Content Length of a given HTTP Response.
     */
    @Override
    public int getContentLength() {
        return contentLength;
    }

    /**
     * Returns content type of a given HTTP Response.
     * 
     * @return The Content Type of a given HTTP Response.
     */
    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * Returns headers of a given HTTP Response.
     * 
     * @return The Headers of a given HTTP Response.
     */
    @Override
    public Map<String, List<String>> getHeaders() {
        Map<String, List<String>> headersClone = null;
        if (headers != null) {
            headersClone = new HashMap<String, List<String>>();
            headersClone.putAll(headers);
        }
        return headersClone;
    }

    /**
     * Returns response code of a given HTTP Response.
     * 
     * @return The Response code of a given HTTP Response.
     */
    @Override
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Returns response message of a given HTTP Response.
     * 
     * @return The Response message of a given HTTP Response.
     */
    @Override
    public String getResponseMessage() {
        return responseMessage;
    }

    void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * Returns string representation of the HTTP Response.
     * 
     * @return The string representation of HTTP Response.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Response Code: " + responseCode);
        sb.append("\n");
        sb.append("Response Message: "
                + ((responseMessage == null) ? "" : responseMessage));
        sb.append("\n");
        sb.append("Content Type: " + ((contentType == null) ? "" : contentType));
        sb.append("\n");
        sb.append("Content Encoding: "
                + ((contentEncoding == null) ? "" : contentEncoding));
        sb.append("\n");
        sb.append("Content Length: " + contentLength);
        sb.append("\n");

        if (headers != null) {
            sb.append("Response Headers: \n");
            Iterator<Entry<String, List<String>>> it = headers.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Entry<String, List<String>> pair = it.next();
                String name = pair.getKey();
                Iterator<String> nameIter = pair.getValue().iterator();
                while (nameIter.hasNext()) {
                    sb.append(name).append(" = ").append(nameIter.next())
                            .append("\n");
                }
            }
        }
        sb.append("Response Body: " + (body != null ? body : ""));
        sb.append("\n");

        return sb.toString();
    }
}
