package com.oracle.pgbu.teammember.rest.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 *
 * HTTP Request implementation using the HTTP GET method.
 *
 */
public class HttpGet extends AbstractHttpRequest
{

  private static final String TAG = "HttpGet";

  public static final String RECEIVED_AUTHENTICATION_CHALLENGE_IS_NULL = "Received authentication challenge is null";

  private static final String GET_METHOD = "GET";
  /**
   * Implementation for executing the request using a connection that has
   * already been obtained.
   *
   * @param aConnection the connection to use to establish responses.
   * @throws IOException If there is a problem getting the response from the loaded connection.
   */
  @Override
  HttpResponseData executeRequest(final HttpURLConnection aConnection) throws IOException {
    HttpResponseData respData = null;
    if(!getAttributes().containsKey("filename"))
    {
      final InputStream inStream = aConnection.getInputStream();
      respData = HttpConnectionUtils.readResponse(aConnection, inStream);
    }
    else
    {
      final InputStream inStream = aConnection.getInputStream();
      respData = HttpConnectionUtils.downloadToFile(aConnection, inStream, getAttribute("filename").toString());
    }
    return respData;
  }

  /**
   * Obtains whether this is an HTTP GET request.
   *
   * @return The HTTP method this request represents
   */
  @Override
  HttpClient.HTTP_METHOD getHttpMethod() {
    return HttpClient.HTTP_METHOD.GET;
  }

  /**
   * Allows this request an opportunity to perform any handling of exceptions that arose during
   * execution of the request.
   *
   * @param aConnection        the HTTP connection set up for the request
   * @param aResponseDataSoFar the response data obtained so far from the server (up to when the
   *                           exception occurred).
   * @param anException        the exception that occurred
   * @throws IOException If there is a problem getting the response data from the loaded connection.
   */
  @Override
  void performExecutionExceptionHandling(final HttpURLConnection aConnection, HttpResponseData aResponseDataSoFar, final IOException anException) throws IOException {
    super.performExecutionExceptionHandling(aConnection, aResponseDataSoFar, anException);

    if (aConnection != null) {
      if (aResponseDataSoFar == null) {
        aResponseDataSoFar = HttpResponseData.create();

      }

      if (aConnection.getErrorStream() != null) {
        HttpConnectionUtils.readResponseInto(aConnection, aConnection.getErrorStream(), aResponseDataSoFar);
      }
    }
  }

  /**
   * Allows this request an opportunity to perform any handling of exceptions that arose during
   * post-execution.
   *
   * @param aConnection the HTTP connection set up for the request
   * @param ex          the exception that occurred
   * @return HttpResponseData the response http and body
   */
  @Override
  HttpResponseData performPostConnectionExceptionHandling(final HttpURLConnection aConnection, final HttpConnectionException ex) throws IOException {

    HttpResponseData retVal = null;
    if (RECEIVED_AUTHENTICATION_CHALLENGE_IS_NULL.equalsIgnoreCase(ex.getResponseMessage())) {
      retVal = HttpResponseData.create();
      retVal.setResponseCode(HttpURLConnection.HTTP_UNAUTHORIZED);
      retVal.setResponseMessage("Unauthorized");
    }
    else if(ex.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
    {
      retVal = HttpResponseData.create();
      retVal.setResponseCode(HttpURLConnection.HTTP_UNAUTHORIZED);
      retVal.setResponseMessage("Unauthorized");
    }
    else if(ex.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN)
    {
      retVal = HttpResponseData.create();
      retVal.setResponseCode(HttpURLConnection.HTTP_FORBIDDEN);
      retVal.setResponseMessage("Forbidden");
      retVal.setBody(new StringBuilder(ex.getMessage()));
    }
    else
    {
      retVal = super.performPostConnectionExceptionHandling(aConnection, ex);
    }

    return retVal;
  }

  /**
   * Allows this request an opportunity to perform any handling of exceptions that arose during
   * pre-execution.
   *
   * @param aConnection the HTTP connection set up for the request
   * @param anException the exception that occurred
   * @throws IOException If there is a problem getting the response code and/or message to see if they do
   *                           indicate an error.
   */
  @Override
  void performPreExecutionExceptionHandling(final HttpURLConnection aConnection, final IOException anException)
      throws IOException {
    super.performPreExecutionExceptionHandling(aConnection, anException);

    if(RECEIVED_AUTHENTICATION_CHALLENGE_IS_NULL.equalsIgnoreCase(anException.getMessage()))
    {
      throw new HttpConnectionException("Could not establish HTTP connection.", 401, RECEIVED_AUTHENTICATION_CHALLENGE_IS_NULL);
    }

    final int respCode = aConnection.getResponseCode();
    final String respMsg = aConnection.getResponseMessage();
    final int groupRespCode = respCode/100;
    //Any status code above the 2xx range is considered an error.
    if(groupRespCode > 2)
    {
      throw new HttpConnectionException("Could not establish HTTP connection.", respCode, respMsg);
    }
  }

  /**
   * Allows this request an opportunity to perform any pre-processing before the request is sent to the server
   *
   * @param aConnection the HTTP connection set up for the request
   * @throws IOException If there is a problem getting the response code and/or message to see if they do
   *                           indicate an error.
   */
  @Override
  void performPreExecutionProcessing(final HttpURLConnection aConnection) throws IOException {
    super.performPreExecutionProcessing(aConnection);

    final int respCode = aConnection.getResponseCode();
    final String respMsg = aConnection.getResponseMessage();
    String errBuf = "";
    // Keep the last line of the error response
    if(((respCode < java.net.HttpURLConnection.HTTP_OK) || (respCode > 299)) && aConnection.getErrorStream() != null)
    {
      BufferedReader errBufRdr =
          new BufferedReader(new InputStreamReader(aConnection.getErrorStream()));
      String errLine = null;

      while ((errLine=errBufRdr.readLine())!=null)
      {
        errBuf = errLine;
      }
    }

    if(respCode == java.net.HttpURLConnection.HTTP_FORBIDDEN && "Forbidden".equalsIgnoreCase(respMsg))
    {
      throw new HttpConnectionException(errBuf, respCode, respMsg);
    }

    final int groupRespCode = respCode/100;
    //Any status code above the 2xx range is considered an error.
    if(groupRespCode > 2)
    {
      throw new HttpConnectionException("Could not establish HTTP connection.", respCode, respMsg);
    }

  }

  /**
   * Method to set the request method on the connection.
   *
   * @param aConnection the HTTP connection to set up for the request
   * @throws ProtocolException If there is a problem setting the request type on the connection. (i.e., the
   *                           type is unknown to the library)
   */
  @Override
  void setRequestMethod(final HttpURLConnection aConnection) throws ProtocolException {
    aConnection.setRequestMethod(GET_METHOD);
  }

  /**
   * Sets the body onto this request. In this implementation it does nothing.
   *
   * @param aBody The body in String form (at present)
   */
  @Override
  public void setBody(final java.lang.String aBody) {
    // Do nothing
  }

  /**
   * @return string representation of this object
   */
  @Override
  public String toString() {
    final String curr = super.toString();
    final StringBuilder retVal = new StringBuilder(curr==null?"":curr);
    retVal.append("\n").append("Request Type: ").append("GET").append(" \n");
    return retVal.toString();
  }

  /**
   * Constructor
   * @param aBaseURL the base URL to use to create the HTTP GET request
   *
   */
  public HttpGet(final String aBaseURL)
  {
    super(aBaseURL);
  }

}
