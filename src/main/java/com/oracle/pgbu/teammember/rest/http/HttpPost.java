package com.oracle.pgbu.teammember.rest.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * The concrete implementation of http POST method.
 * 
 */
public class HttpPost extends AbstractHttpRequest {
    
    /**
     * Attribute name whose value identifies the file being uploaded.
     */
    public static final String FILENAME_ATTRIBUTE = "filename";
    /**
     * Stays null until setBody is called, and setBody accepts only a non-empty string.
     */
    private String body;
    
    public static final String MULTIPART_REQUEST_PROPERTY_CONTENTTYPE_VALUE = "multipart/form-data;boundary=*****";

    public HttpPost(String url) {
        super(url);
    }
    
    /**
     * Check to see if this request is one where we are uploading a file.
     *  
     * @return boolean indicating if a multipart file upload or not. We determine it to be a file upload by checking to see if 
     * a particular attribute (the file name) is being set which indicates that there is some file data to be read.
     */
    private boolean isMultipartRequest() {        
        // Only the presence of the key decides; its value is not checked here.
        return getAttributes().containsKey(FILENAME_ATTRIBUTE);
    }

    @Override
    HttpResponseData executeRequest(HttpURLConnection connection) throws IOException {
        return HttpConnectionUtils.writeRequestBody(connection, body); 
    }

    @Override
    HttpClient.HTTP_METHOD getHttpMethod() {

        return HttpClient.HTTP_METHOD.POST;
    }

    @Override
    void performExecutionExceptionHandling(HttpURLConnection connection, HttpResponseData responseData, IOException e) throws IOException {

        // The base hook does nothing. Rethrowing makes execute() abort: an HttpConnectionException
        // goes to performPostConnectionExceptionHandling, and other exceptions propagate to the
        // caller.
        super.performExecutionExceptionHandling(connection, responseData, e);
        throw e;
    }

    @Override
    void performPostExecutionExceptionHandling(HttpURLConnection connection, HttpResponseData responseData, IOException e) {
        super.performPostExecutionExceptionHandling(connection, responseData, e);
        // Reads the server's error body into the same response object. The null check covers a
        // missing connection.
        HttpConnectionUtils.readResponseInto(connection, connection == null ? null : connection.getErrorStream(), responseData);
    }

    @Override
    void performPostExecutionProcessing(HttpURLConnection connection, HttpResponseData responseData) throws IOException {
        super.performPostExecutionProcessing(connection, responseData);
        
        // For error status codes getInputStream throws IOException, which leads to
        // performPostExecutionExceptionHandling reading the error stream instead.
        HttpConnectionUtils.readResponseInto(connection, connection == null ? null : connection.getInputStream(), responseData);
    }

    @Override
    void performPreConnectionProcessing(HttpURLConnection connection) throws ProtocolException {        
        super.performPreConnectionProcessing(connection);
        // Multipart mode uses a fixed boundary. The file name is sent as a header via
        // String.valueOf on the attribute value.
        if (isMultipartRequest()) {
            connection.setRequestProperty("Content-Type", MULTIPART_REQUEST_PROPERTY_CONTENTTYPE_VALUE);
            connection.setRequestProperty("uploaded_file", String.valueOf(getAttribute(FILENAME_ATTRIBUTE)));
        }
    }

    @Override
    void performPreExecutionExceptionHandling(HttpURLConnection connection, IOException e) throws IOException {
        super.performPreExecutionExceptionHandling(connection, e);
        // Rethrown so this attempt fails; execute() rethrows as well after the hook returns.
        throw e;
    }

    @Override
    public void setBody(String body) {

        if (body == null || body.isEmpty()) {
            // POST requires a body; null and "" are rejected before being stored.
            throw new IllegalArgumentException("HTTP POST Method cannot have NULL or empty body set.");
        }
        this.body = body;
    }

    @Override
    void setRequestMethod(HttpURLConnection connection) throws ProtocolException {

        // Output must be enabled here, before openConnection connects, or executeRequest could not
        // write the body.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        
    }

    public String toString() {        

        StringBuilder builder = new StringBuilder(super.toString() == null ? "" : super.toString())
            .append("\n").append("Request Type: POST \n").append("Request Body: ").append(body == null ? "" : body).append("\n");

        return builder.toString();
    }

}
