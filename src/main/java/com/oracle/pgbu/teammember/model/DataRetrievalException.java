/*
 * A retrieval failure with an error code that can also carry the raw server response as text.
 * Constructors that take a StringBuilder store its content in dataResponse, which stays empty when
 * no builder, or null, is given.
 */
package com.oracle.pgbu.teammember.model;

public class DataRetrievalException extends TeamMemberAndroidException {
	private static final long serialVersionUID = -6658755559912819976L;

	private String dataResponse = "";
	
	public DataRetrievalException(int errorCode) {
		super(errorCode);
	}
	
	public DataRetrievalException(int errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}
	
	public DataRetrievalException(int errorCode, String message, Throwable throwable) {
		super(errorCode, message, throwable);
	}
	
	public DataRetrievalException(int errorCode, StringBuilder dataResponse) {
		super(errorCode);
		setDataResponse(dataResponse);
	}
	
	public DataRetrievalException(int errorCode, StringBuilder dataResponse, Throwable throwable) {
		super(errorCode, throwable);
		setDataResponse(dataResponse);
	}
	
	public DataRetrievalException(int errorCode, StringBuilder dataResponse, String message, Throwable throwable) {
		super(errorCode, message, throwable);
		setDataResponse(dataResponse);
	}

	/**
	 * Stores a String snapshot, so later edits to the builder are not seen; null leaves the empty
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
