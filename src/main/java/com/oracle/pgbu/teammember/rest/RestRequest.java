package com.oracle.pgbu.teammember.rest;

import android.util.Base64;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This represents a REST request to be sent to the server for processing
 * 
 */
public class RestRequest {

   private static final String TAG = "RestRequest";
   
   /**
    * Request kinds a caller may pick. RestUtils.createHttpRequest maps only GET, POST and PUT; any
    * other kind makes it throw UnsupportedHttpMethodException.
    */
   public static enum REST_REQUEST_TYPE {POST, GET, PUT, DELETE};
   
   // Requestor of this REST request
   private RestRequester requester;
   
   // Response handler of this REST request
   private RestResponseHandler responseHandler;
   
   // The REST request type
   private REST_REQUEST_TYPE type;

   // Relative URL of the request
   private String relativeUrl;
   
   // The body of the request
   private String body;
   
   /**
    * Stays null until the first setAttribute call. The readers below treat null as "no
    * attributes".
    */
   private Map<String, Object> attributes;
   
   /**
    * Every factory passes useCache explicitly, so this default is always overwritten.
    */
   private boolean useCache = true;
   
   private String username;
   private String password;
   private String filename;
   
   /**
    * Create a new instance of the RestRequest with the specified parameters
    * 
    * @param requester
    * @param responseHandler
    * @param requestType
    * @param relativeURL
    * @param body
    * @return
    */
   public static RestRequest newInstance(RestRequester requester, RestResponseHandler responseHandler, 
         REST_REQUEST_TYPE requestType, String relativeURL, String body) {
      // A string body turns caching off.
      return new RestRequest(requester, responseHandler, requestType, relativeURL, body, false);
   }
   
   /**
    * With credentials and no body, the request has caching on.
    */
   public static RestRequest newInstance(RestRequester requester, RestResponseHandler responseHandler, 
         REST_REQUEST_TYPE requestType, String relativeURL, String username, String password){
      return new RestRequest(requester, responseHandler, requestType, relativeURL, null, true, username, password);
   }
   public static RestRequest newInstance(RestRequester requester, RestResponseHandler responseHandler, 
         REST_REQUEST_TYPE requestType, String relativeURL, boolean useCache, String username, String password) {
      return new RestRequest(requester, responseHandler, requestType, relativeURL, null, useCache, username, password);
   }

   /**
    * Create a new instance of the RestRequest with the specified parameters
    * 
    * @param requester
    * @param responseHandler
    * @param requestType
    * @param relativeURL
    * @param body
    * @return
    */
   public static RestRequest newInstance(RestRequester requester, RestResponseHandler responseHandler, 
         REST_REQUEST_TYPE requestType, String relativeURL, byte[] body) {
      // A null array is rejected before encoding. The server receives URL-safe Base64 text, where
      // '-' and '_' replace '+' and '/'. Without NO_WRAP, Android breaks the text into lines of 76
      // characters. For example, 3 bytes become 4 characters plus a line break.
      if (body == null) throw new IllegalArgumentException ("Request Body cannot be null.");
      return new RestRequest(requester, responseHandler, requestType, relativeURL, 
            Base64.encodeToString(body, Base64.URL_SAFE), false);
   }
   
   /**
    * Create a new instance of the RestRequest with the specified parameters
    * 
    * @param requester - RestRequester of this request
    * @param responseHandler - RestResponseHandler to process the response received from the server for the request
    * @param requestType - HTTP GET, POST, PUT or DELETE
    * @param relativeURL - Relative URL of the resource from the application root
    * @return
    */
   public static RestRequest newInstance(RestRequester requester, RestResponseHandler responseHandler, 
         REST_REQUEST_TYPE requestType, String relativeURL) {
      // No body, and the HTTP cache is used.
      return new RestRequest(requester, responseHandler, requestType, relativeURL, null, true);
   }
   
   /**
    * Create a new instance of the RestRequest with the specified parameters
    * 
    * @param requester - RestRequester of this request
    * @param responseHandler - RestResponseHandler to process the response received from the server for the request
    * @param requestType - HTTP GET, POST, PUT or DELETE
    * @param relativeURL - Relative URL of the resource from the application root
    * @param useCache - Indicates if the HTTP client cache should be used
    * @return
    */
   public static RestRequest newInstance(RestRequester requester, RestResponseHandler responseHandler, 
         REST_REQUEST_TYPE requestType, String relativeURL, boolean useCache) {
      return new RestRequest(requester, responseHandler, requestType, relativeURL, null, useCache);
   }
   /**
    * Create a new instance of the RestRequest with the specified parameters
    * 
    * @param requester
    * @param responseHandler
    * @param requestType
    * @param relativeURL
    * @param body
    * @return
    */
   public static RestRequest newInstance(RestRequester requester, RestResponseHandler responseHandler, 
         REST_REQUEST_TYPE requestType, String relativeURL, String body, String username, String password) {
      return new RestRequest(requester, responseHandler, requestType, relativeURL, body, false, username, password);
   }
   /** 
    * @param requester
    * @param responseHandler
    * @param requestType
    * @param relativeURL
    * @param body
    * @return
    */
   public static RestRequest newInstance(RestRequester requester, RestResponseHandler responseHandler, 
         REST_REQUEST_TYPE requestType, String relativeURL, byte[] body, String username, String password) {
      // Same rule as the body-only byte variant: a null array is rejected before encoding.
      if (body == null) throw new IllegalArgumentException ("Request Body cannot be null.");
      return new RestRequest(requester, responseHandler, requestType, relativeURL, 
            Base64.encodeToString(body, Base64.URL_SAFE), false, username, password);
   }
   
   /**
    * Initialize the RestRequest with the specified parameters
    * 
    * @param requester - RestRequester of this request
    * @param responseHandler - RestResponseHandler to process the response received from the server for the request
    * @param requestType - HTTP GET, POST, PUT or DELETE
    * @param relativeURL - Relative URL of the resource from the application root
    * @param body - Request body. Will be null for GET requests
    */
   private RestRequest(RestRequester requester, RestResponseHandler responseHandler, REST_REQUEST_TYPE requestType, 
         String relativeURL, String body, boolean useCache) {
      // Requests built through this constructor carry no credentials.
      this(requester, responseHandler, requestType, relativeURL, body, useCache, null, null);
   }
   
   /**
    * Initialize the RestRequest with the specified parameters
    * 
    * @param requester - RestRequester of this request
    * @param responseHandler - RestResponseHandler to process the response received from the server for the request
    * @param requestType - HTTP GET, POST, PUT or DELETE
    * @param relativeURL - Relative URL of the resource from the application root
    * @param body - Request body. Will be null for GET requests
    * @param useCache - Indicates if the HTTP client cache should be used
    */
   private RestRequest(RestRequester requester, RestResponseHandler responseHandler, REST_REQUEST_TYPE requestType, 
         String relativeURL, String body, boolean useCache, String username, String password) {
      
      // Do some validation of the inputs
      if (requester == null || requestType == null || relativeURL == null) {
         StringBuilder debug = new StringBuilder();
         debug.append("Invalid input provided for the REST request. ");
         debug.append ("Requestor: ").append(requester).append(" ");
         debug.append ("Response Handler: ").append(responseHandler).append(" ");
         debug.append ("Request Type: ").append(requestType).append(" ");
         debug.append ("URL: ").append(relativeURL);
         throw new IllegalArgumentException ("Null Requestor or ResponseHandler or RequestType or URL specified.");
      }
      
      // From here on, requester, type and URL are non-null. responseHandler, body, username and
      // password may each be null.
      this.requester = requester;
      this.responseHandler = responseHandler;
      this.type = requestType;
      this.relativeUrl = relativeURL;
      this.body = body;
      this.useCache = useCache;
      this.username = username;
      this.password = password;
   }

   /**
    * Get the REST request attribute based on the name
    * 
    * @param attributeName - name of the REST request attribute
    * @return
    */
   public Object getAttribute(String attributeName) {
      // Null names are refused. The backing ConcurrentHashMap cannot hold null keys anyway.
      if (attributeName == null) throw new IllegalArgumentException("Null Rest Request Attribute Name passed for retrieving attribute.");
      Object attributeValue = null;
      if (attributes != null) {
         // Returns null both for an unknown name and when no attribute was ever set.
         attributeValue = attributes.get(attributeName);
      }
      return attributeValue;
   }

   
   /**
    * Returns an enumeration of all Rest Request attribute names
    * 
    * @return
    */
   public Enumeration<String> getAttributeNames() {
      if (attributes != null) {
         // Enumerates the live key set of a ConcurrentHashMap. Changes made meanwhile do not
         // throw, but they may or may not be seen.
         return Collections.enumeration(attributes.keySet());
      } else {
         // Returns an empty enumeration rather than null, so callers can loop without a null
         // check.
         return Collections.enumeration(Collections.<String>emptySet());
      }
   }

   /**
    * @return the body
    */
   public String getBody() {
      return body;
   }

   /**
    * None of the factories set a filename; it only comes from setFilename.
    */
   public String getFilename() {
      return filename;
   }

   public String getPassword() {
      return password;
   }

   /**
    * @return the relativeUrl
    */
   public String getRelativeUrl() {
      return relativeUrl;
   }

   /**
    * @return the requester
    */
   public RestRequester getRequester() {
      return requester;
   }

   /**
    * @return the responseHandler
    */
   public RestResponseHandler getResponseHandler() {
      return responseHandler;
   }

   /**
    * @return the type
    */
   public REST_REQUEST_TYPE getType() {
      return type;
   }

   public String getUsername() {
      return username;
   }
   
   public boolean isUseCache() {
      return useCache;
   }

   /**
    * Removes the specified Rest Request attribute from the request
    * 
    * @param attributeName
    */
   public void removeAttribute(String attributeName) {
      // A null name is ignored here, whereas get and set throw for it.
      if (attributeName == null) return;
      
      if (attributes != null) attributes.remove(attributeName);
   }

   /**
    * Set a Rest Request attribute with the specified name and value  
    * 
    * @param attributeName
    * @param attributeValue
    */
   public void setAttribute(String attributeName, Object attributeValue) {
      if (attributeName == null) throw new IllegalArgumentException("Null Rest Request Attribute Name passed for storing attribute.");
      
      // The map is created on first use with a small initial capacity.
      if (attributes == null) {
         // Create the thread safe HashMap to hold the attributes
         attributes = new ConcurrentHashMap<String, Object>(4);
      }
      
      // ConcurrentHashMap throws NullPointerException for a null value. To clear an attribute, use
      // removeAttribute instead of storing null.
      attributes.put(attributeName, attributeValue);
   }
   public void setFilename(String filename){
      this.filename = filename;
   }

   @Override
   public String toString() {
      StringBuilder requestDescription = new StringBuilder();
      
      // Null fields print as empty text. The body and attribute values are printed in full,
      // credentials are not.
      requestDescription.append("Request Type: ").append(type != null ? type : "").append("\n");
      requestDescription.append("Relative URL: ").append(relativeUrl != null ? relativeUrl : "").append("\n");
      requestDescription.append("Request Body : ").append(body != null ? body : "").append("\n");
      requestDescription.append("Requestor : ").append(requester != null ? requester : "").append("\n");
      requestDescription.append("Response Handler: ").append(responseHandler != null ? responseHandler : "").append("\n");
      
      if (attributes != null) {
         requestDescription.append("Request Attributes: \n");
         for (Map.Entry<String, Object> attribute: attributes.entrySet()) {
            requestDescription.append(attribute.getKey()).append(" = ").append(attribute.getValue()).append("\n");
         }
      }
      
      return requestDescription.toString();
   }
}
