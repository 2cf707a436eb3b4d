package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rejection comments for one activity and assignment, with commentsJSON holding all the comments
 * as a single string. The string fields start as "", so getters return null only after a setter
 * passes null.
 */
public class RejectionComments implements Serializable {
	private static final long serialVersionUID = -3424995436355034963L;
	private static final String TAG = RejectionComments.class.getSimpleName();
	private Long _ID;
	private String commentsJSON = "";
	private String activityObjectId = "";
	private String assignmentObjectId = "";

	public String getActivityObjectId() {
		return activityObjectId;
	}

	public String getAssignmentObjectId() {
		return assignmentObjectId;
	}

	/**
	 * @return the commentsJSON
	 */
	public String getCommentsJSON() {
		return commentsJSON;
	}

	/**
	 * @return the _ID
	 */
	public Long get_ID() {
		return _ID;
	}

	/**
	 * @param activityObjectId
	 *            the activityObjectId to set
	 */
	public void setActivityObjectId(String activityObjectId) {
		this.activityObjectId = activityObjectId;
	}

	/**
	 * @param assignmentObjectId
	 *            the assignmentObjectId to set
	 */
	public void setAssignmentObjectId(String assignmentObjectId) {
		this.assignmentObjectId = assignmentObjectId;
	}

	/**
	 * @param commentsJSON
	 *            the commentsJSON to set
	 */
	public void setCommentsJSON(String commentsJSON) {
		this.commentsJSON = commentsJSON;
	}

	/**
	 * @param _ID
	 *            the _ID to set
	 */
	public void set_ID(Long _ID) {
		this._ID = _ID;
	}

	/**
	 * Create RejectionComments instance from JSON Representation.
	 * 
	 * @param comments
	 *            JSON representation of the rejection comments.
	 * @throws JSONException
	 *             If JSON representation invalid.
	 */
	public RejectionComments(final JSONObject comments) throws JSONException {

		// A null or empty object is rejected up front. activityObjectId is required, and its
		// absence also throws JSONException. "RejectionComments" is optional and leaves
		// commentsJSON as "" when missing. assignmentObjectId is never read here, so the caller
		// must set it.
		if (comments == null || comments.length() == 0) {
			throw new JSONException("Null JSON Object retrieved for Code");
		} else {
			if (comments.has("activityObjectId")) {
				this.setActivityObjectId(Html.fromHtml(comments.getString("activityObjectId")).toString());
			} else {
				final StringBuilder errorMessage = new StringBuilder();
				errorMessage.append("No Project ID retrieved for UserDefinedField from ").append(
						comments.toString());
				throw new JSONException(errorMessage.toString());
			}
			if (comments.has("RejectionComments")) {
				this.setCommentsJSON(Html.fromHtml(comments.getString("RejectionComments")).toString());
			}
		}

	}

	public RejectionComments() {
	}

}
