package com.oracle.pgbu.teammember.rest;

/**
 * 
 * Interface to process the response from the rest request
 * 
 */
public interface RestResponseHandler {

   // Handle the response from the REST request
   void handleResponse(RestResponse response);
}
