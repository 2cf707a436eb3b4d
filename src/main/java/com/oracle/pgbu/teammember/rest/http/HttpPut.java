/*
 * Sends an HTTP PUT through the base request template. setRequestMethod enables output and sets
 * the verb before the connection opens, executeRequest writes the stored body, and on success
 * performPostExecutionProcessing reads the input stream into the response that executeRequest
 * returned. An IOException from pre-execution or execution is rethrown after the base hook, while
 * a failure during post-processing reads the error stream into that same response object instead.
 */
package com.oracle.pgbu.teammember.rest.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * The concrete implementation of http PUT method.
 * 
 */
public class HttpPut extends AbstractHttpRequest {

    private String body;

    public HttpPut(String url) {
        super(url);
    }
    
    @Override
    HttpResponseData executeRequest(HttpURLConnection connection) throws IOException {
        return HttpConnectionUtils.writeRequestBody(connection, body); 
    }


    @Override
    HttpClient.HTTP_METHOD getHttpMethod() {        
        return HttpClient.HTTP_METHOD.PUT;
    }

    @Override
    void performExecutionExceptionHandling(HttpURLConnection connection, HttpResponseData responseData, IOException e) throws IOException {
        super.performExecutionExceptionHandling(connection, responseData, e);
        // Rethrowing sends the failure to execute's outer catch, which rethrows it unchecked after
        // closing the connection; without it, execute would skip post-processing and return the
        // unread response.
        throw e;
    }

    @Override
    void performPostExecutionExceptionHandling(HttpURLConnection connection, HttpResponseData responseData, IOException e) {
        super.performPostExecutionExceptionHandling(connection, responseData, e);
        // Reads from the error stream into the same response data that post-processing was
        // filling.
        HttpConnectionUtils.readResponseInto(connection, connection == null ? null : connection.getErrorStream(), responseData);
    }

    @Override
    void performPostExecutionProcessing(HttpURLConnection connection, HttpResponseData response) throws IOException {
        super.performPostExecutionProcessing(connection, response);
        
        HttpConnectionUtils.readResponseInto(connection, connection == null ? null : connection.getInputStream(), response);
    }

    @Override
    void performPreExecutionExceptionHandling(HttpURLConnection connection, IOException e) throws IOException {
        super.performPreExecutionExceptionHandling(connection, e);
        // Rethrowing ends the attempt loop in establishConnection, where the base no-op would let
        // the next attempt run.
        throw e;
    }
    
    @Override
    public void setBody(String body) {
        // Null and empty bodies are refused here, so a body once set always has content.
        if (body == null || body.isEmpty()) {
            throw new IllegalArgumentException("HTTP PUT Method cannot have NULL or empty body set.");
        }
        this.body = body;
    }

    @Override
    void setRequestMethod(HttpURLConnection connection) throws ProtocolException {

        // As for POST: output must be enabled before the connection connects, or the body cannot
        // be written.
        connection.setDoOutput(true);
        connection.setRequestMethod("PUT");
    }
    
    public String toString() {        

        StringBuilder builder = new StringBuilder(super.toString() == null ? "" : super.toString())
            .append("\n").append("Request Type: PUT \n").append("Request Body: ").append(body == null ? "" : body).append("\n");

        return builder.toString();
    }


}
