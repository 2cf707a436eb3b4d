package com.oracle.pgbu.teammember.rest;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.rest.RestResponse.REQUEST_STATUS;
import com.oracle.pgbu.teammember.rest.http.HttpClient;
import com.oracle.pgbu.teammember.rest.http.HttpClient.HTTP_METHOD;
import com.oracle.pgbu.teammember.rest.http.HttpRequest;
import com.oracle.pgbu.teammember.rest.http.HttpResponse;
import com.oracle.pgbu.teammember.rest.http.UnsupportedHttpMethodException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * @package com.oracle.pgbu.teammember.rest
 * @description This class provides the utilities for the rest client
 */
public class RestUtils {
   
   private static final String TAG = "RestUtils";
   
   /**
    * Set the attributes specified for the rest request to the Http request as well
    * 
    * @param restRequest
    * @param httpRequest
    */
   private void setHttpRequestAttributes(RestRequest restRequest, HttpRequest httpRequest) {
      // Copies every request attribute. Values are passed by reference, not duplicated.
      Enumeration<String> restRequestAttributes = restRequest.getAttributeNames();
      
      while (restRequestAttributes.hasMoreElements()) {
         String currentAttribute = restRequestAttributes.nextElement();
         httpRequest.setAttribute(currentAttribute, restRequest.getAttribute(currentAttribute));
      }
      
      // The cache flag is only added when true. When useCache is false, the attribute is absent
      // rather than FALSE.
      if (restRequest.isUseCache()) {
         httpRequest.setAttribute("useHTTPCaches", Boolean.TRUE);
      }
   }
   
   /**
    * Set the body for the Http request based on what was specified in the rest request
    * 
    * @param restRequest
    * @param httpRequest
    */
   private void setHttpRequestBody(RestRequest restRequest, HTTP_METHOD method, HttpRequest httpRequest) {
      
      // In case of a GET or DELETE request, we won't have a request body
      // Only for POST and PUT requests, we have a request body
      if (method == HTTP_METHOD.POST || method == HTTP_METHOD.PUT) {
         
         // A body set on a GET request is never sent.
         String requestBody = restRequest.getBody();
         
         httpRequest.setBody(requestBody);
      }
   }
   
   /**
    * Set the Content-Type header for the Http Request
    * 
    * @param httpRequest
    */
   private void setHttpRequestHeaders(HttpRequest httpRequest) {
      
      BaseApplicationSettingService appSettingsService = (BaseApplicationSettingService) TeamMemberApplication.
            getAppFactory().getApplicationSettingsService();
      // The database id is read from settings on every request and sent as the DbId header.
      String dbId = appSettingsService.getDbId();
      StringBuilder dbIdLog = new StringBuilder ("Selected Database Instance is ");
      dbIdLog.append(appSettingsService.getDbName()).append(" - ").append(appSettingsService.getDbId());

      // Every method gets a JSON content type, GET included.
      httpRequest.addHeader("Content-Type", "application/json");
      httpRequest.addHeader("DbId", dbId);
   }
   
   /**
    * Whether SSO was disabled in the login view
    * @param appSettingsService
    * @return boolean
    */
   private boolean ssoNotEnabled(BaseApplicationSettingService appSettingsService)
   {
       // Returns true when SSO is turned off.
       return appSettingsService.isSSOEnabled() == false;
   }
   
   private boolean validUserName(RestRequest restRequest)
   {
       // A null username and an empty one both count as missing.
       return (restRequest.getUsername() != null && !restRequest.getUsername().isEmpty());
   }
   
   private boolean validPassword(RestRequest restRequest)
   {
       return (restRequest.getPassword() != null && !restRequest.getPassword().isEmpty());
   }
   
   /**
    * Method to create an Http Request from the RestRequest indicated
    * 
    * @param httpClient
    * @throws UnsupportedHttpMethodException 
    */
   public HttpRequest createHttpRequest(HttpClient httpClient, RestRequest restRequest) 
         throws UnsupportedHttpMethodException {
      HttpRequest httpRequest = null;
      // The constructor guarantees a non-null type, so this switch cannot fail on null. DELETE
      // falls through to the default case.
      switch (restRequest.getType()) {
         case GET:
            httpRequest = createHttpRequest(httpClient, restRequest, HTTP_METHOD.GET);
            break;
            
         case POST:
            httpRequest = createHttpRequest(httpClient, restRequest, HTTP_METHOD.POST);
            break;
            
         case PUT:
            httpRequest = createHttpRequest(httpClient, restRequest, HTTP_METHOD.PUT);
            break;
            
         default:
            // Reached for DELETE, the only REST_REQUEST_TYPE value without a case here.
            throw new UnsupportedHttpMethodException("Unsupported HTTP Method specified.");
      }
      
      return httpRequest;
   }
   
   /**
    * Method to create an HTTP Request from the rest request, using the specified http method
    * 
    * @param httpClient
    * @param restRequest
    * @param httpMethod
    * @return
    */
   public HttpRequest createHttpRequest(HttpClient httpClient, RestRequest restRequest, HTTP_METHOD httpMethod) {
      BaseApplicationSettingService appSettingsService = (BaseApplicationSettingService) TeamMemberApplication.
            getAppFactory().getApplicationSettingsService();
      String requestUrl = null;
      HttpRequest httpRequest = null;
      // Demo mode appends ".json" to the path, e.g. base URL + "/tasks" becomes base URL +
      // "/tasks.json". Credentials are passed on even if they are null.
      if (appSettingsService.isDemoMode()) {
         requestUrl = appSettingsService.getUrl() + restRequest.getRelativeUrl() + ".json";
         httpRequest = httpClient.getRequest(httpMethod, requestUrl, restRequest.getUsername(), restRequest.getPassword());
      }
      else {
          // Credentials go on the request only when SSO is off and both username and password are
          // non-empty. Otherwise the request is created without them.
          if (!ssoNotEnabled(appSettingsService) || !validUserName(restRequest) || !validPassword(restRequest)) {
              requestUrl = appSettingsService.getUrl() + restRequest.getRelativeUrl();
              httpRequest = httpClient.getRequest(httpMethod, requestUrl);
          } else {
              requestUrl = appSettingsService.getUrl() + restRequest.getRelativeUrl();
              httpRequest = httpClient.getRequest(httpMethod, requestUrl, restRequest.getUsername(), restRequest.getPassword());
          }
      }
      // The HTTP request must exist before headers, body and attributes can be added.
      this.setHttpRequestHeaders(httpRequest);
      this.setHttpRequestBody(restRequest, httpMethod, httpRequest);
      this.setHttpRequestAttributes(restRequest, httpRequest);
      return httpRequest;
   }
   
   /**
    * Method to execute the specified rest request
    * 
    * @param httpClient
    * @param httpRequest
    * @return
    * @throws IOException
    */
   public HttpResponse executeHttpRequest(HttpClient httpClient, HttpRequest httpRequest) throws IOException {
      return httpClient.execute(httpRequest);
   }
   
   /**
    * Method to process the Http Response message
    * 
    * @param response
    * @return
    */
   public RestResponse processHttpResponse(HttpRequest request, HttpResponse response) {
      // A null response becomes a FAILURE with the server-down message id and an empty body. The
      // positive resource id is what lets that pass RestResponse validation.
      return response == null ? RestResponse.newInstance(REQUEST_STATUS.FAILURE, R.string.serverDownMessage, new StringBuilder()) : 
         HttpResponseHandler.toRestResponse(request, response);
   }
}
