package com.oracle.pgbu.teammember.rest;

// Define a REST request handler to send the request to the server
public interface RestRequestHandler {
   /**
    * Implementations send the given request to the server.
    */
   public void executeRequest(RestRequest request);
}
