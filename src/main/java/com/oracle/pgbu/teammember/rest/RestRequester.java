package com.oracle.pgbu.teammember.rest;

/**
 * This represents the client making a REST request
 * 
 */
public interface RestRequester {
   // This is a marker interface, no methods defined for now
}
