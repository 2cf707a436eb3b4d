package com.oracle.pgbu.teammember.rest;

import kotlin.coroutines.Continuation;

// Define a REST request handler to send the request using Kotlin coroutine
public interface RestRequestHandlerK {
   /**
    * This is the Java form of a Kotlin suspend function. The result goes through the continuation.
    */
   public Object executeRequestNew(RestRequest request, Continuation cont);
}
