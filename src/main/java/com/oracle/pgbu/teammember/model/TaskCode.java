package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TaskCode entity.
 * 
 */

public class TaskCode implements Serializable {

	private static final String	TAG						= "TaskCode";
	private static final long	serialVersionUID		= -235697735334993065L;

	// Fields
	private	Long				_ID;

	private	Long				activityObjectId;
	private Long				codeId;
	private Long				codeValueId;
	private String				codeName;
	private String				codeVal;

	private	String	codeDesc;
	private	String	codeTransactionId;
	private	String	codeReviewStatus;
	/** default constructor */
	public TaskCode() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Two codes are equal when activityObjectId, codeId and codeValueId match. This object's
		// activityObjectId and codeId must be non-null, or the comparison throws
		// NullPointerException.
		if (o == null || !(o instanceof TaskCode))
			return false;
		else {
			// Object.equals is an identity check, so the same instance returns true at once.
			if (super.equals(o))
				return true;

			TaskCode obj = (TaskCode) o;
			// A codeValueId that is null on both sides counts as equal.
			if (this.getActivityObjectId().equals(obj.getActivityObjectId()) 
					&& this.getCodeId().equals(obj.getCodeId()) 
					&& (((this.getCodeValueId() == null && obj.getCodeValueId() == null) || 
							(this.getCodeValueId() != null && this.getCodeValueId().equals(obj.getCodeValueId())))))
				return true;
			else
				return false;
		}
	}


	/**
	 * @return the activityObjectId
	 */
	public Long getActivityObjectId() {
		return activityObjectId;
	}
	
	/**
	 * @return the codeDesc
	 */
	public String getCodeDesc() {
		return codeDesc;
	}

	/**
	 * @return the codeId
	 */
	public Long getCodeId() {
		return codeId;
	}

	/**
	 * @return the codeName
	 */
	public String getCodeName() {
		return codeName;
	}

	/**
	 * @return the codeReviewStatus
	 */
	public String getCodeReviewStatus() {
		return codeReviewStatus;
	}
	
	/**
	 * @return the codeTransactionId
	 */
	public String getCodeTransactionId() {
		return codeTransactionId;
	}

	/**
	 * @return the codeVal
	 */
	public String getCodeVal() {
		return codeVal;
	}

	/**
	 * @return the codeValueId
	 */
	public Long getCodeValueId() {
		return codeValueId;
	}

	/**
	 * @return the _ID
	 */
	public Long get_ID() {
		return _ID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal codes hash alike. Example:
		// activityObjectId 12, codeId 3 and no codeValueId give "123null". Pairs 1/23 and 12/3
		// give the same string, which is a permitted collision.
		String str = "" + this.getActivityObjectId() + this.getCodeId() + this.getCodeValueId();
		return str.hashCode();
	}

	/**
	 * @param activityObjectId the activityObjectId to set
	 */
	public void setActivityObjectId(Long activityObjectId) {
		this.activityObjectId = activityObjectId;
	}
	
	/**
	 * @param codeDesc the codeDesc to set
	 */
	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}

	/**
	 * @param codeId the codeId to set
	 */
	public void setCodeId(Long codeId) {
		this.codeId = codeId;
	}

	/**
	 * @param codeName the codeName to set
	 */
	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	/**
	 * @param codeReviewStatus the codeReviewStatus to set
	 */
	public void setCodeReviewStatus(String codeReviewStatus) {
		this.codeReviewStatus = codeReviewStatus;
	}
	
	/**
	 * @param codeTransactionId the codeTransactionId to set
	 */
	public void setCodeTransactionId(String codeTransactionId) {
		this.codeTransactionId = codeTransactionId;
	}


	/**
	 * @param codeVal the codeVal to set
	 */
	public void setCodeVal(String codeVal) {
		this.codeVal = codeVal;
	}

	/**
	 * @param codeValueId the codeValueId to set
	 */
	public void setCodeValueId(Long codeValueId) {
		this.codeValueId = codeValueId;
	}

	/**
	 * @param _ID the _ID to set
	 */
	public void set_ID(Long _ID) {
		this._ID = _ID;
	}

	public JSONObject toJSON() {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("activityObjectId", getActivityObjectId());
			// These keys match the ones the constructor reads. "objectId" is a composite, e.g. 12
			// and 3 give "{12,3}", and it is not read back.
			jsonObj.put("activityCodeTypeObjectId", getCodeId());
			jsonObj.put("activityCodeObjectId", getCodeValueId());
			jsonObj.put("objectId", "{" + getActivityObjectId() + "," + getCodeId() + "}");
			jsonObj.put("name", getCodeName());
			jsonObj.put("value", getCodeVal());
			jsonObj.put("codeDescription", getCodeDesc());
			jsonObj.put("codeTransactionId", getCodeTransactionId());
			jsonObj.put("codeReviewStatus", getCodeReviewStatus());
		} catch (JSONException e) {
			// the partially built object is returned
		}

		return jsonObj;
	}

	/**
	 * A null or empty object throws. String fields are HTML-decoded on the way in, and toJSON
	 * writes that decoded text back without re-encoding it.
	 */
	public TaskCode(JSONObject jsonObj) throws JSONException {

		if (jsonObj == null || jsonObj.length() == 0) {
			throw new JSONException("Null JSON Object retrieved for TaskCode");
		}

		if (jsonObj.has("activityObjectId"))
			setActivityObjectId(jsonObj.getLong("activityObjectId"));
		if (jsonObj.has("activityCodeTypeObjectId"))
			setCodeId(jsonObj.getLong("activityCodeTypeObjectId"));
		if (jsonObj.has("activityCodeObjectId"))
			setCodeValueId(jsonObj.getLong("activityCodeObjectId"));
		if (jsonObj.has("name"))
			setCodeName(Html.fromHtml(jsonObj.getString("name")).toString());
		if (jsonObj.has("value"))
			setCodeVal(Html.fromHtml(jsonObj.getString("value")).toString());
		if (jsonObj.has("codeDescription"))
			setCodeDesc(Html.fromHtml(jsonObj.getString("codeDescription")).toString());
		if (jsonObj.has("codeReviewStatus"))
			setCodeReviewStatus(Html.fromHtml(jsonObj.getString("codeReviewStatus")).toString());
		if (jsonObj.has("codeTransactionId"))
			setCodeTransactionId(Html.fromHtml(jsonObj.getString("codeTransactionId")).toString());

	}


}
