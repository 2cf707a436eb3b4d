/*
 * Turns app-level RestRequest objects into HTTP requests, runs them through HttpClient and maps
 * each outcome to a RestResponse. getResponse drives the flow. It checks connectivity, then builds
 * the request through createHttpRequest, which picks the method, builds the URL from the settings,
 * and adds headers, body and attributes. It then executes the request and either converts the HTTP
 * response or turns a caught exception into a FAILURE response carrying a specific message
 * resource. The application settings service is read again on every build, for the base URL, demo
 * mode, SSO and database id. One shared instance is created lazily through the companion's
 * instance property.
 */
package com.oracle.pgbu.teammember.rest

import android.util.TimingLogger
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.rest.http.HttpClient
import com.oracle.pgbu.teammember.rest.http.HttpRequest
import com.oracle.pgbu.teammember.rest.http.HttpResponse
import com.oracle.pgbu.teammember.rest.http.SSLConfigurationException
import com.oracle.pgbu.teammember.rest.http.UnsupportedHttpMethodException
import com.oracle.pgbu.teammember.utils.NetworkUtils
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import javax.net.ssl.SSLHandshakeException

class NetworkCall {


  companion object {

    /**
     * Backing slot for the shared instance; it is a public var, so callers can also assign it
     * directly.
     */
    var networkCall: NetworkCall? = null

    /**
     * The outer null check skips locking once the instance exists; the inner check, made under the
     * class lock, stops two threads that both saw null from each constructing one.
     */
    val instance: NetworkCall? get() {
      if (networkCall == null) {
        synchronized(NetworkCall::class.java) {
          if (networkCall == null) {
            networkCall = NetworkCall()
          }
        }
      }
      return networkCall
    }
  }

  /**
   * Tag under which getResponse logs its debug timings.
   */
  private val TAG = "RestClientImpl"
  private var responseHandler: RestResponseHandler? = null

  var restResponse: RestResponse? = null

  /**
   * Maps the request type to an HTTP method and hands off to the three-argument overload. Any
   * other type throws UnsupportedHttpMethodException, which getResponse turns into a
   * NETWORK_IO_ERROR failure.
   */
  private fun createHttpRequest(client: HttpClient, request: RestRequest): HttpRequest {

    val type = request.type
    var httpRequest: HttpRequest

    httpRequest = when (type) {
      RestRequest.REST_REQUEST_TYPE.GET -> createHttpRequest(client, request, HttpClient.HTTP_METHOD.GET)
      RestRequest.REST_REQUEST_TYPE.POST -> createHttpRequest(client, request, HttpClient.HTTP_METHOD.POST)
      RestRequest.REST_REQUEST_TYPE.PUT -> createHttpRequest(client, request, HttpClient.HTTP_METHOD.PUT)
      else -> {
        throw UnsupportedHttpMethodException("Unsupported HTTP Method specified.")
      }
    }
    return httpRequest
  }

  private fun executeHttpRequest(client: HttpClient, request: HttpRequest): HttpResponse {
    var httpResponse: HttpResponse

    httpResponse = client.execute(request)

    return httpResponse
  }

  private fun handleHttpIOException(request: HttpRequest, response: HttpResponse?, ioe: IOException): RestResponse {
    var restResponse: RestResponse?
    val errorTrace = StringWriter()
    ioe.printStackTrace(PrintWriter(errorTrace))
    val stackTrace = errorTrace.toString()
    // Within getResponse the response is still null when execute itself threw, so only a failure
    // raised after the server answered keeps its body, code and message.
    if (response == null) {
      restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.NETWORK_IO_ERROR, StringBuilder())
    } else {
      restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.NETWORK_IO_ERROR, response.body, response.responseCode, response.responseMessage)
    }

    return restResponse
  }

  /**
   * Same shape as the IO handler, but reports NETWORK_SSL_HANDSHAKE_ERROR for SSL configuration
   * problems.
   */
  private fun handleHttpSSLConfigurationException(request: HttpRequest, response: HttpResponse?,
                                       sslce: SSLConfigurationException): RestResponse {
    var restResponse: RestResponse?
    if (response == null) {
      restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.NETWORK_SSL_HANDSHAKE_ERROR, StringBuilder())
    } else {
      restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.NETWORK_SSL_HANDSHAKE_ERROR, response.body, response.responseCode, response.responseMessage)
    }

    return restResponse
  }

  /**
   * Certificate failures during the TLS handshake map to NETWORK_SSL_CERTIFICATE_ERROR.
   */
  private fun handleSSLHandshakeException(request: HttpRequest, response: HttpResponse?, she: SSLHandshakeException): RestResponse {
    var restResponse: RestResponse?

    if (response == null) {
      restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.NETWORK_SSL_CERTIFICATE_ERROR, StringBuilder())
    } else {
      restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.NETWORK_SSL_CERTIFICATE_ERROR, response.body, response.responseCode, response.responseMessage)
    }

    return restResponse
  }

  /**
   * A missing HTTP response counts as an IO failure; otherwise HttpResponseHandler does the
   * conversion.
   */
  private fun processHttpResponse(request: HttpRequest, httpResponse: HttpResponse?): RestResponse {
    var restResponse: RestResponse
    if (httpResponse == null) {
      restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.NETWORK_IO_ERROR, StringBuilder())
    } else {
      restResponse = HttpResponseHandler.toRestResponse(request, httpResponse)
    }
    return restResponse
  }

  /**
   * Copies every attribute of the REST request onto the HTTP request under the same name, then
   * sets useHTTPCaches when the request asks for caching.
   */
  private fun setHttpRequestAttributes(request: RestRequest, httpRequest: HttpRequest) {

    val enumeration = request.attributeNames
    var attrName: String

    match@ while (enumeration.hasMoreElements()) {
      attrName = enumeration.nextElement()
      httpRequest.setAttribute(attrName, request.getAttribute(attrName))
      continue@match
    }

    if (request.isUseCache) {
      httpRequest.setAttribute("useHTTPCaches", true)
    }
  }

  /**
   * Only POST and PUT carry a body; GET requests go out without one.
   */
  private fun setHttpRequestBody(request: RestRequest, type: HttpClient.HTTP_METHOD, httpRequest: HttpRequest) {

    if (type == HttpClient.HTTP_METHOD.POST || type == HttpClient.HTTP_METHOD.PUT) {
      httpRequest.setBody(request.body)
    }
  }

  /**
   * Every request is sent as JSON and carries the configured database id in the DbId header.
   */
  private fun setHttpRequestHeaders(request: HttpRequest) {
    val settingService = TeamMemberApplication.getApplicationFactory().applicationSettingsService as BaseApplicationSettingService
    request.addHeader("Content-Type", "application/json")
    request.addHeader("DbId", settingService.dbId)

  }

  private fun ssoNotEnabled(service: BaseApplicationSettingService): Boolean {
    return !service.isSSOEnabled
  }

  /**
   * Both credential checks treat null and empty strings alike as missing.
   */
  private fun validPassword(request: RestRequest): Boolean {
    return request.password != null && !request.password.isEmpty()
  }

  private fun validUserName(request: RestRequest): Boolean {
    return request.username != null && !request.username.isEmpty()
  }

  /**
   * Runs the requests in order on one HttpClient and returns only the last result; earlier results
   * are discarded. An offline check makes that request a NETWORK_IO_ERROR failure without a call.
   * Called with no requests, the response stays null and the final non-null assertion throws.
   */
  fun getResponse(vararg requests: RestRequest): RestResponse {

    var response: RestResponse? = null
    var client: HttpClient? = null
    for (restReq in requests) {
      // The timer exists only in debug mode and is dumped only for requests that went past the
      // connectivity check.
      val timer = if (TeamMemberApplication.isDebugEnabled()) TimingLogger(TAG, "REST_Request_Execution") else null
      if (client == null) {
        client = HttpClient.getInstance()
      }

      if (!NetworkUtils.networkAvailable()) {
        response = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.NETWORK_IO_ERROR, StringBuilder())
      } else {
        try {
          val httpRequest = createHttpRequest(client!!, restReq)
          // Stays null if execute throws, so the handlers below fall back to an empty body.
          var httpResponse: HttpResponse? = null
          // SSLHandshakeException is a subclass of IOException, so it must be caught first, or the
          // IO handler would report certificate failures as plain IO errors.
          response = try {
            httpResponse = executeHttpRequest(client, httpRequest)
            processHttpResponse(httpRequest, httpResponse)
          } catch (she: SSLHandshakeException) {
            handleSSLHandshakeException(httpRequest, httpResponse, she)
          } catch (ioe: IOException) {
            handleHttpIOException(httpRequest, httpResponse, ioe)
          } catch (sslce: SSLConfigurationException) {
            handleHttpSSLConfigurationException(httpRequest, httpResponse, sslce)
          }
        } catch (use: UnsupportedHttpMethodException) {
          response = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE, R.string.NETWORK_IO_ERROR, StringBuilder())
        }

        if (TeamMemberApplication.isDebugEnabled()) {
          // The timer was created under the same debug flag, so it is non-null here unless the
          // flag changed between the two reads.
          timer!!.dumpToLog()
        }
      }

    }

    return response!!
  }

  /**
   * The URL is the configured base plus the request's relative path. For a base "B" and a path
   * "/tasks", demo mode requests "B/tasks.json" and always passes the credentials. Otherwise the
   * URL is "B/tasks", with credentials only under the rule below. Headers, body and attributes are
   * then applied to the built request.
   */
  private fun createHttpRequest(client: HttpClient, request: RestRequest, method: HttpClient.HTTP_METHOD): HttpRequest {
    val setting = TeamMemberApplication.getApplicationFactory().applicationSettingsService as BaseApplicationSettingService
    val isDemoMode = setting.isDemoMode
    val httpRequest: HttpRequest
    if (isDemoMode) {
      //In demo mode append the .json file indicator to the url
      httpRequest = client.getRequest(method, setting.url + request.relativeUrl + ".json", request.username, request.password)
    } else {

      if ((ssoNotEnabled(setting)) && validUserName(request) && (validPassword(request))) {
        //Credentials are only passed when SSO is disabled and both username and password are set
        httpRequest = client.getRequest(method, setting.url + request.relativeUrl, request.username, request.password)
      } else httpRequest = client.getRequest(method, setting.url + request.relativeUrl)
    }

    setHttpRequestHeaders(httpRequest)
    setHttpRequestBody(request, method, httpRequest)

    setHttpRequestAttributes(request, httpRequest)

    return httpRequest
  }
}
