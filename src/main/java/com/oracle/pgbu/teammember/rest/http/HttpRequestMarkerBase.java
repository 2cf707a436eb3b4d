package com.oracle.pgbu.teammember.rest.http;

/**
 * HttpRequest marker base class.
 * 
 */
public abstract class HttpRequestMarkerBase {
 
}
