/*
 * A load failure with an error code that can also carry the raw server response as text.
 * Constructors that take a StringBuilder store its content in dataResponse, which stays empty when
 * no builder, or null, is given.
 */
package com.oracle.pgbu.teammember.model;

public class DataLoadException extends TeamMemberAndroidException {
	private static final long serialVersionUID = -5818251419759403108L;
	
	private String dataResponse = "";

	public DataLoadException(int errorCode) {
		super(errorCode);
	}
	
	public DataLoadException(int errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}
	
	public DataLoadException(int errorCode, String message, Throwable throwable) {
		super(errorCode, message, throwable);
	}
	
	public DataLoadException(int errorCode, StringBuilder dataResponse) {
		super(errorCode);
		setDataResponse(dataResponse);
	}
	
	public DataLoadException(int errorCode, StringBuilder dataResponse, Throwable throwable) {
		super(errorCode, throwable);
		setDataResponse(dataResponse);
	}
	
	public DataLoadException(int errorCode, StringBuilder dataResponse, String message, Throwable throwable) {
		super(errorCode, message, throwable);
		setDataResponse(dataResponse);
	}
	
	/**
	 * Stores a String snapshot, so later changes to the builder are not seen; null keeps the empty
	 * default.
	 */
	private void setDataResponse(StringBuilder dataResponse) {
		if (dataResponse != null) {
			this.dataResponse = dataResponse.toString();
		}
	}
		
	public String getDataResponse() {
		return this.dataResponse;
	}
}
