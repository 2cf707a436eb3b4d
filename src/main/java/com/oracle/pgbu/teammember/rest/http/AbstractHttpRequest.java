package com.oracle.pgbu.teammember.rest.http;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract class to act as a template for the various HTTP's methods.
 * Provides the utility support functions common to many implementations of the
 * request types.
 * 
 */
abstract class AbstractHttpRequest implements HttpRequest{

    private static final String TAG = "AbstractHTTPRequest";

    /**
     * 120 * 1000 = 120000 ms, that is two minutes. This value is the default for both the connect
     * timeout and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 120 * 1000;
    
    /**
     * Maximum number of times a connection will be attempted to be established with a server
     */
    private static final int MAX_CONNECTION_RETRIES = 2;
    
    /**
     * A map of attributes which are custom values  set by client. These attributes are used
     * at various times to accomplish custom behavior needed by various request types. For instance,
     * one such attribute used by HTTP POST request is "filename". A value of this attribute indicates to the HTTP POST request that it is 
     * supposed to send a multipart request.
     */
    private Map<String, Object> attributes;
  
    /**
     * Map of headers for storing header name/value pairs.
     */
    private Map<String, List<String>> headers;
       
    /**
     * Timeout value in milliseconds, specifying how long to wait before timing out, 
     * for establishing a connection.
     */
    private int timeoutInMillis = DEFAULT_TIMEOUT;
    
    /**
     * Url on which the request is to be executed.
     */
    private String url;
    
    /**
     * Path identifier for rest services.
     */
    private final static String pathIdentifier = "/p6tmws";
    /**
     * Joins protocol and authority when the URL is rebuilt, e.g. "https" + "://" + "host:8443".
     */
    private final static String protocolSeperator = "://";
    
    /**
     * Constructs with the url.
     * 
     * @param url url of the service to connect for response
     * @throws IllegalArgumentException for invalid URL string
     */
    AbstractHttpRequest(String url) {
        super();
        // A URL is required up front, so later code never checks it for null.
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("URL cannot be NULL or empty");
        }
        this.url = url;
    }

    private void closeConnection(HttpURLConnection connection) {

        if (connection != null) {
            // Tolerates null because execute() reaches its finally block even when no connection
            // was ever obtained.
            connection.disconnect();
        }
    }

    private final void openConnection(HttpURLConnection connection) throws IOException {
        if(connection != null) {
            // Callers must set every request property before this call. HttpURLConnection rejects
            // property changes once it is connected.
            connection.connect();;
        }
    }

    /**
     * Flag to indicate failure of request.
     */
    private boolean requestSuccessfullyExecuted = true;

    @Override
    public void addHeader(String headerName, String headerValue) {
        // Created lazily, so a request with no headers keeps this field null.
        if (headers == null) {
            headers = new HashMap<String, List<String>>();
        }
        // Appends to the stored list. That list may be the very one passed to addHeader(String,
        // List).
        if (headers.get(headerName) != null) {
            headers.get(headerName).add(headerValue);
        } else {
            List<String> headerValues = new ArrayList<String>();
            headerValues.add(headerValue);
            headers.put(headerName, headerValues);
        }

    }

    /**
     * Establishes the http connection with the server using the request URL.
     * 
     * @return the opened http url connection
     * @throws SSLConfigurationException in case SSL connection is used for
     * server and not configured properly
     * @throws IOException for connection establishment errors
     */
    HttpURLConnection establishConnection() {

        try {
            int totalConnAttempts = 0;
            attempts:
            while (true) {
                HttpURLConnection connection = null;
                while (totalConnAttempts < MAX_CONNECTION_RETRIES) {

                    totalConnAttempts++;
                    // Paths containing "/demo_data/" are used unchanged; all other URLs may be
                    // rewritten below.
                    if (url.contains("/demo_data/")) {
                       
                        URL parsedUrl = new URL(url);
                        connection = getConnection(parsedUrl);
                    } else {
                        URL parsedUrl = new URL(url);
                        String urlToUse = url;
                        // Rebuild the URL from protocol, authority and the path starting at the service path identifier
                        if(parsedUrl.getPath().startsWith("/partner/") || (parsedUrl.getPort() != -1)){
                            String path = parsedUrl.getPath().toString();
                            int index = path.indexOf(pathIdentifier);
                            if (index > -1) {
                                urlToUse = parsedUrl.getProtocol()+protocolSeperator+parsedUrl.getAuthority()+parsedUrl.getPath().substring(index);
                            }
                        }
                        connection = getConnection(new URL(urlToUse));       
                    }
                    performPreConnectionProcessing(connection);
                    openConnection(connection);
                    try {
                        performPreExecutionProcessing(connection);
                        return connection;
                    } catch (HttpConnectionException hce) {
                        throw hce;
                    } catch (EOFException eofException) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("Error encountered while establishing connection. Attempt No: ")
                            .append(totalConnAttempts).append(" of maximum attempts ").append(MAX_CONNECTION_RETRIES);
                        closeConnection(connection);
                        continue attempts;
                    }
                    catch (IOException e) {
                        performPreExecutionExceptionHandling(connection, e);
                    }
                }
                return connection;
            }
        } catch (Exception e) {
            // Checked exceptions leave this method unchanged even though it declares none.
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Template method implementation of method for executing a request.
     */
    @Override
    public final HttpResponse execute() {

        HttpURLConnection connection = null;
        HttpResponseData response = null;
        try {
            try {
                int totalConnAttempts = 0;
                boolean connected = false;
                // Makes at most MAX_CONNECTION_RETRIES (2) attempts. Only an EOFException from
                // pre-execution processing leads to another attempt.
                while (!connected && totalConnAttempts < MAX_CONNECTION_RETRIES) {
                    totalConnAttempts++;
                    connection = null;
                    // Demo data URLs are used exactly as given.
                    if (url.contains("/demo_data/")) {
                        connection = getConnection(new URL(url));
                    } else {
                        URL parsedUrl = new URL(url);
                        String urlToUse = url;
                        // Rebuild the URL from protocol, authority and the path starting at the service path identifier
                        if(parsedUrl.getPath().startsWith("/partner/") || (parsedUrl.getPort() != -1)){
                            int index = parsedUrl.getPath().toString().indexOf(pathIdentifier);
                            if (index > -1) {
                                urlToUse = parsedUrl.getProtocol()+protocolSeperator+parsedUrl.getAuthority()+parsedUrl.getPath().substring(index);
                            }
                        }
                        connection = getConnection(new URL(urlToUse));
                    }
                    // Timeouts, method and headers must be applied before openConnection connects.
                    performPreConnectionProcessing(connection);
                    openConnection(connection);
                    try {
                        performPreExecutionProcessing(connection);
                        connected = true;
                    } catch (HttpConnectionException hce) {
                        // Skips any retry and goes straight to
                        // performPostConnectionExceptionHandling below.
                        throw hce;
                    } catch (EOFException eofException) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("Error encountered while establishing connection. Attempt No: ")
                            .append(totalConnAttempts).append(" of maximum attempts ").append(MAX_CONNECTION_RETRIES);
                        // Closed and cleared so the next attempt starts fresh and the finally
                        // block does not disconnect it again. If every attempt ends here,
                        // connected stays false and execute() returns null.
                        closeConnection(connection);
                        connection = null;
                    } catch (IOException e) {
                        performPreExecutionExceptionHandling(connection, e);
                        // Any other IOException ends the attempts. Subclass hooks may throw first.
                        throw e;
                    }
                }
                if (connected) {
                    requestSuccessfullyExecuted = true;
                    try {
                        response = executeRequest(connection);
                    } catch(IOException iException) {
                        // Set so post-processing is skipped when the hook returns without
                        // throwing.
                        requestSuccessfullyExecuted = false;
                        // Null is passed because executeRequest produced no response.
                        performExecutionExceptionHandling(connection, null, iException);
                    }
                    try {
                        if(requestSuccessfullyExecuted ) {
                            performPostExecutionProcessing(connection,response);
                        }
                    } catch(IOException iException) {
                        // Receives the response object filled by executeRequest, so the hook can
                        // add the error body to it.
                        performPostExecutionExceptionHandling(connection, response,iException);
                    }
                }
            } catch (HttpConnectionException hce) {
                // The server may still have returned a readable response.
                response = performPostConnectionExceptionHandling(connection, hce);
            }
        } catch (Exception e) {
            // Rethrows checked exceptions as they are, even though execute() declares none.
            throw sneakyThrow(e);
        } finally {
            // Runs on every path; each request gets its own connection, disconnected here.
            closeConnection(connection); 
        }
        // Null when no attempt reached a connected state.
        return response;
    }
    
    /**
     * Returns the value of an attribute which was previously set on this request
     * by calling {@link #setAttribute(String, Object)}
     * 
     * @param attributeName
     * @return the value of the attribute
     */
    public Object getAttribute(String attributeName) {
        // A null name is rejected; an unknown name, or no attributes at all, gives null.
        if(attributeName == null){
            throw new IllegalArgumentException("Null Rest Request Attribute Name passed for retrieving attribute.");
        }
        Object attributeValue = null;
        if(attributes != null){
            attributeValue = attributes.get(attributeName);
        }
        return attributeValue;
    }
    
    /**
     * Returns the names of all attributes set on the current request.
     * 
     * @return An enumeration of the names of all request attributes.
     */
    public Enumeration getAttributeNames() {
        Enumeration keys = null;
        if (attributes != null) {
            keys = Collections.enumeration(attributes.keySet());
        } else {
            // Always an enumeration, never null, so callers can iterate without checks.
            keys = Collections.enumeration(Collections.emptySet());
        }
        return keys;

    }
    
    /**
     * Getter for {@link #attributes}
     */
    Map<String, Object> getAttributes() {
        // A read-only view, so attributes change only through setAttribute and removeAttribute.
        return attributes == null ? Collections.<String, Object>unmodifiableMap(Collections.<String, Object>emptyMap()) : Collections.unmodifiableMap(attributes);
    }
    
    /**
     * Obtains a connection to the given url from the {@link HttpConnectionFactory}.
     * 
     * @param url the url on which the connection needs to be established
     * @return opened connection
     * @throws SSLConfigurationException in case of any errors in configuring SSL
     * @throws IOException std IO exception
     */
    HttpURLConnection getConnection(URL url) throws SSLConfigurationException, IOException {
       return HttpConnectionFactory.getInstance().getConnection(url);
    }
    
    /**
     * Getter for {@link #headers}
     * 
     * @return a copy of the headers set for the request.
     */
    Map<String, List<String>> getHeaders() {
        Map<String, List<String>> cloneHeaders = null;
        if (headers != null) {
            cloneHeaders = new HashMap<String, List<String>>();
            // Shallow copy: the map is new, but the value lists are shared with this request.
            cloneHeaders.putAll(this.headers);
        } else {
            cloneHeaders = Collections.emptyMap();
        }
        return cloneHeaders;
    }
    
    /**
     * Getter for request type
     */
    abstract HttpClient.HTTP_METHOD getHttpMethod();
    
    /**
     * Getter for {@link #url}
     * @return Url to be used for connection.
     */
    String getUrl() {
        return url;
    }
    
    /**
     * Executes the request and provides the parsed response object.
     * 
     * @return HttpResponse Response
     */
    abstract HttpResponseData executeRequest(HttpURLConnection connection) throws IOException;

    /**
     * Sets up the connection before it is opened: timeouts, request method, headers and caching.
     * @param connection 
     * 
     * @throws ProtocolException if the protocol could not be executed with the current request data set.
     */
    void performPreConnectionProcessing( HttpURLConnection connection ) throws ProtocolException {

        // The same timeoutInMillis value governs both connecting and reading.
        setConnectionTimeout(connection);
        connection.setReadTimeout(timeoutInMillis);
        setRequestMethod(connection);
        setRequestHeaders(connection);
        // Only the presence of the USE_HTTP_CACHES key matters; its value is ignored.
        if (!getAttributes().containsKey(HttpRequest.USE_HTTP_CACHES)) {
            connection.setUseCaches(false);
        } else {
            connection.setUseCaches(true);
        }
        // "identity" asks for an uncompressed body. "close" stops the connection being reused
        // after this request.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Connection", "close");
    };

    /**
     * This method will be called with the opened url connection object after the connection is initiated.
     * @param connection 
     * 
     * @throws IOException if an error occurs while setting up the connection before execution.
     */
    void performPreExecutionProcessing( HttpURLConnection connection ) throws IOException {
        // Do nothing  always in this implementation.
    };

    /**
     * Called when {@link #performPreExecutionProcessing(HttpURLConnection)} fails with an IOException.
     * @param connection 
     * @param e exception encountered in the pre execution processing
     * @throws IOException 
     */
    void performPreExecutionExceptionHandling(HttpURLConnection connection, IOException e) throws IOException {
        // no-op always.
    }
    
    /**
     * Called when {@link #performPostExecutionProcessing(HttpURLConnection, HttpResponseData)} fails.
     * @param connection 
     * 
     * @param e exception encountered in performing the post execution
     * 
     */
    void performPostExecutionExceptionHandling(HttpURLConnection connection, HttpResponseData response, IOException e) {

        // no-op always.
    }

    /**
     * Called with the opened url connection object after the request has been executed successfully.
     * @param connection 
     * @param response 
     * 
     * @throws IOException if processing the response fails.
     */
    void performPostExecutionProcessing( HttpURLConnection connection, HttpResponseData response ) throws IOException {

        // no-op always in this implementation.
    }

    /**
     * Handles an {@link HttpConnectionException} raised while executing the request: fails for response codes
     * above the 2xx range, otherwise reads the response from the connection.
     * @param connection 
     * 
     * @return HttpResponse
     */
    HttpResponseData performPostConnectionExceptionHandling( HttpURLConnection connection, HttpConnectionException con) throws IOException {

        HttpResponseData response = null;
        
        StringBuilder builder = new StringBuilder("HTTP");
        builder.append("Connection").append(" ").append("error").append(" ").append( "encountered during request post processing. \n" );
        builder.append(" Response Code: ").append(con.getResponseCode()).append("\n");
        builder.append(" Response Message: ").append((con.getResponseMessage() == null ? "null" : con.getResponseMessage()));
        
        int responseCode = connection.getResponseCode();
        String responseMessage = connection.getResponseMessage();
        // Integer division keeps the hundreds digit: 302 / 100 = 3 fails, 204 / 100 = 2 reads on.
        // So 1xx and 2xx codes are read, and 3xx and above throw.
        if ((responseCode / 100) > 2 ) {
            throw new HttpConnectionException("Could not establish HTTP connection.", responseCode, responseMessage);
        }
        response = HttpConnectionUtils.readResponse(connection, connection.getInputStream());
        return response;
    }

    /**
     * Called when {@link #executeRequest(HttpURLConnection)} fails with an IOException.
     * @param connection 
     * 
     * @param e exception encountered in performing the execution
     * @throws IOException 
     * 
     */
    void performExecutionExceptionHandling(HttpURLConnection connection, HttpResponseData response, IOException e) throws IOException {
        // no-op always.
    }
    
    /**
     * This method will be called by various child implementations to set the request method and perform any other initialization for the
     * requests. It is provided as a single hook for this as the methods to be used have different initialization. Thus, allowing the
     * base class to specify a consistent interface for initialization helps drive the typical algorithm template pattern expected from 
     * this implementation.
     * 
     * @throws ProtocolException 
     */
    abstract void setRequestMethod(HttpURLConnection connection) throws ProtocolException;
    
    /**
     * Removes the specified attribute value from the request.
     * 
     * @param attributeName
     */
    public void removeAttribute(String attributeName) {

        // Silently does nothing when no attributes exist or the name is null.
        if (attributes != null && attributeName != null) {
            attributes.remove(attributeName);
        }
    }

    @Override
    public void setAttribute(String attributeName, Object value) {
        if(attributeName == null){
            throw new IllegalArgumentException("Null Rest Request Attribute Name passed for storing attribute.");
        }
        if(attributes == null){
            // Initial capacity 4. ConcurrentHashMap rejects null values, so a null value throws
            // NullPointerException here.
            attributes = new ConcurrentHashMap<String, Object>(4);
        }
        attributes.put(attributeName, value);
    }
    
    /**
     * Setter for timeout milliseconds to be used while connecting to remote server.
     * @param timeoutInMillis milliseconds after which the timeout exception must be thrown to the client.
     */
    public void setConnectionTimeout(int timeoutInMillis) {
        
        // Negative values are ignored and the previous timeout stays in effect. Zero reaches
        // HttpURLConnection, where it means no timeout.
        if(timeoutInMillis >= 0){
            this.timeoutInMillis = timeoutInMillis;
        }
    }

    /**
     * Setter for {@link #headers}
     * 
     * @param headers
     */
    void setHeaders(Map<String, List<String>> headers) {
        // Stores the given map itself, so later changes by the caller show up in this request.
        this.headers = headers;
    }
    
    void setRequestHeaders(HttpURLConnection connection) {
        
        
        Map<String, List<String>> headersToSet = getHeaders();
        for (String headerName : headersToSet.keySet()) {
            for(String value : headersToSet.get(headerName)) {
                // addRequestProperty keeps earlier values, so every value of a header is sent.
                connection.addRequestProperty(headerName, value);
            }
        }
    }

    /**
     * Setter for {@link #url}
     * 
     * @param url
     */
    void setUrl(String url) {
        this.url = url;
    }
    
    public String toString() {        
        StringBuilder builder = new StringBuilder();
        builder.append("Request URL: ").append(url == null ? "" : url ).append("\n");
        builder.append("Request Type: " + getHttpMethod()).append("\n");

        if (headers != null) {
            builder.append("Request Headers: \n");
            Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                String headerName = entry.getKey();
                for(String headerValue : entry.getValue()) {
                    builder.append(headerName).append(" = ").append(headerValue).append("\n");
                }
            }
        }

        if (attributes != null) {
            builder.append("Request Attributes: \n");
            Set<Map.Entry<String, Object>> entrySet = attributes.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                builder.append(entry.getKey()).append(" = ").append(entry.getValue()).append("\n");
            }
        }

        return builder.toString();
    }

    void setConnectionTimeout(HttpURLConnection connection) {
        connection.setConnectTimeout(timeoutInMillis);
        
    }

    @Override
    public void addHeader(String headerName, List headerValues) {
        if(headers == null) {
            headers = new HashMap<String, List<String>>();
        }
        // Replaces any values already held for this name. The list is stored as passed, not
        // copied.
        headers.put(headerName, headerValues);
        
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so any Throwable is thrown unchanged. The return type lets callers
        // write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

}
