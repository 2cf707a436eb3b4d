/*
 * An update failure with an error code. Unlike the load and retrieval exceptions it carries no
 * response text, only an optional message and cause.
 */
package com.oracle.pgbu.teammember.model;

public class DataUpdateException extends TeamMemberAndroidException {

	public DataUpdateException(int errorCode) {
		super(errorCode);
	}
	
	public DataUpdateException(int errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}
	
	public DataUpdateException(int errorCode, String message) {
		super(errorCode, message);
	}
	
	public DataUpdateException(int errorCode, String message, Throwable throwable) {
		super(errorCode, message, throwable);
	}
}
