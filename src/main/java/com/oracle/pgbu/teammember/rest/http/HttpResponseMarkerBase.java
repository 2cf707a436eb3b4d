package com.oracle.pgbu.teammember.rest.http;

/**
 * HttpResponse marker base class.
 * 
 */
public abstract class HttpResponseMarkerBase {

 
}
