package com.oracle.pgbu.teammember.rest;

/**
 * This represents a REST response
 * 
 */
public class RestResponse {
   
   private static final String TAG = "RestResponse";
   
   /**
    * Outcome of a request as seen by the response handler.
    */
   public enum REQUEST_STATUS {SUCCESS, FAILURE, SESSION_EXPIRED};
   
   private REQUEST_STATUS status;
   /**
    * Android string resource id of the message to show, not the message text. A value of 0 or
    * below means no message.
    */
   private int errorMessage;
   private StringBuilder body;
   private int httpResponseCode;
   private String httpResponseMessage;
   
   /**
    * Createa new instance of RestResponse with the specified parameters
    * 
    * @param status
    * @param errorMessage
    * @param body
    * @return
    */
   public static RestResponse newInstance(REQUEST_STATUS status, int errorMessage, StringBuilder body) {
      // HTTP code 0 and an empty message mean no HTTP status details are attached.
      return new RestResponse(status, errorMessage, body, 0, "");
   }
   
   /**
    * Createa new instance of RestResponse with the specified parameters
    * 
    * @param status
    * @param errorMessage
    * @param body
    * @param httpResponseCode
    * @param httpResponseMessage
    * @return
    */
   public static RestResponse newInstance(REQUEST_STATUS status, int errorMessage, 
         StringBuilder body, int httpResponseCode, String httpResponseMessage) {
      return new RestResponse(status, errorMessage, body, httpResponseCode, httpResponseMessage);
   }
   
   /**
    * Initializes the RestResponse with the specified parameters
    * 
    * @param status
    * @param errorMessage
    * @param body
    */
   private RestResponse(REQUEST_STATUS status, int errorMessage, StringBuilder body, 
         int httpResponseCode, String httpResponseMessage) {
      // A valid response has a status and either an error message
      // or a non-empty body.
      if (status == null || 
            (errorMessage <= 0 && (body == null || body.length() == 0))) {
         StringBuilder debug = new StringBuilder();
         debug.append("Invalid input provided for the REST response. ");
         debug.append ("Status: ").append(status).append(" ");         
         debug.append ("Error Message: ").append(errorMessage).append(" ");
         debug.append ("Response Body: ").append(body);
         throw new IllegalArgumentException ("Invalid input provided for the REST response.");
      }
      // The check above means a failure with an empty body needs a positive message id. For
      // example, FAILURE with R.string.serverDownMessage and an empty StringBuilder passes.
      this.status = status;
      this.errorMessage = errorMessage;
      this.body = body;
      this.httpResponseCode = httpResponseCode;
      this.httpResponseMessage = httpResponseMessage;
   }

   /**
    * @return the body
    */
   public StringBuilder getBody() {
      // This is the stored builder itself, so changes a caller makes to it also change this
      // response.
      return body;
   }

   /**
    * @return the errorMessage
    */
   public int getErrorMessage() {
      return errorMessage;
   }


   public int getHttpResponseCode() {
      return httpResponseCode;
   }
   
   public String getHttpResponseMessage() {
      return httpResponseMessage;
   }

   /**
    * @return the status
    */
   public REQUEST_STATUS getStatus() {
      return status;
   }

   @Override
   public String toString() {
      StringBuilder responseDescription = new StringBuilder();
      
      responseDescription.append("Request Status: ").append(status != null ? status : "").append("\n");
      responseDescription.append("Response Body: ").append(body != null ? body : "").append("\n");
      // Zero values of the message id and the HTTP code print as empty text.
      responseDescription.append("Error Message: ").append(errorMessage > 0 ? errorMessage : "").append("\n");
      responseDescription.append("HTTP Response Code: ").append(httpResponseCode > 0 ? httpResponseCode : "").append("\n");
      responseDescription.append("HTTP Response Message: ").append(httpResponseMessage != null ? httpResponseMessage : "").append("\n");
      
      return responseDescription.toString();
   }
}
