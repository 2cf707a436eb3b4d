/*
 * Holds one comment attached to an activity, filled either through setters or from a JSON object
 * whose timestamp strings are parsed into dates. The JSON constructor also derives minDuration,
 * the whole-minute gap between the server time and the comment time, so both of those keys must be
 * present for it to be nonzero. Two serializers write the bean back as JSON text: getStringForAdd
 * leaves out objectId, while toString includes it.
 */
package com.oracle.pgbu.teammember.beans;

import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * The POJO bean responsible for holding the activity comment data
 * 
 */

public class ActivityCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String activityObjectId;
	private Date commentDate;
	private String commentText;
	private Date createDate;
	private Date currentServerTime;
	private int minDuration;// time in minutes between current time and time at
							// which comment is made
	private String objectId;
	private String personalName;
	/**
	 * Defaults to true, so a comment built through the no-argument constructor, or from JSON
	 * without a read key, counts as read.
	 */
	private boolean read = true;
	private String userName;

	public ActivityCommentBean() {

	}

	public ActivityCommentBean(final JSONObject obj) {

		// The pattern has no time zone, so all three timestamps are read in the device's default
		// zone.
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		// Keys are read in this order and any exception ends the block, so a bad value leaves
		// every later field at its default; for example a malformed commentDate also leaves
		// createDate, currentServerTime and minDuration unset.
		try {
			if (obj.has("activityObjectId"))
				activityObjectId = obj.getString("activityObjectId");
			if (obj.has("objectId"))
				objectId = obj.getString("objectId");
			if (obj.has("personalName"))
				personalName = obj.getString("personalName");

			if (obj.has("read"))
				read = obj.getBoolean("read");
			if (obj.has("userName"))
				userName = obj.getString("userName");
			if (obj.has("commentText"))
				commentText = obj.getString("commentText");

			if (obj.has("commentDate"))
				commentDate = df.parse(obj.getString("commentDate"));
			if (obj.has("createDate"))
				createDate = df.parse(obj.getString("createDate"));
			if (obj.has("currentServerTime"))
				currentServerTime = df.parse(obj.getString("currentServerTime"));

			// Both times are cut down to whole minutes before subtracting: a comment at 10:00:59
			// with server time 10:02:00 gives 2, though only 61 seconds passed. If either date is
			// missing, the dereference throws, the general catch takes it, and minDuration stays
			// 0.
			minDuration = (int) ((currentServerTime.getTime() / 60000) - (commentDate.getTime() / 60000));

		} catch (final JSONException e) {
			new StringBuilder().append("Error Parcing Json Data")
					.append(e.getMessage());
		} catch (final Exception e) {
			new StringBuilder().append("Error Parcing Json Data")
					.append(e.getMessage());
		}

	}

	public String getActivityObjectId() {
		return activityObjectId;
	}

	public Date getCommentDate() {
		return commentDate;
	}

	public String getCommentText() {
		return commentText;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getCurrentServerTime() {
		return currentServerTime;
	}

	public int getMinDuration() {
		return minDuration;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getPersonalName() {
		return personalName;
	}

	/**
	 * Builds the JSON sent when creating a comment: only the activity id, the escaped text and the
	 * read flag. The id is inserted unescaped, and a null activityObjectId becomes the text null
	 * inside quotes.
	 */
	public String getStringForAdd() {
		return new StringBuilder().append("{").append(
				"\"activityObjectId\":\"" + activityObjectId + "\",").append(
				"\"commentText\":\""
						+ CommonUtilities.stringEscape(commentText) + "\",")
				.append("\"read\":" + read + "}").toString();
	}

	public String getUserName() {
		return userName;
	}

	public boolean isRead() {
		return read;
	}

	public void setActivityObjectId(final String activityObjectId) {
		this.activityObjectId = activityObjectId;
	}

	public void setCommentDate(final Date commentDate) {
		this.commentDate = commentDate;
	}

	public void setCommentText(final String commentText) {
		this.commentText = commentText;
	}

	public void setCreateDate(final Date createDate) {
		this.createDate = createDate;
	}

	public void setCurrentServerTime(final Date currentServerTime) {
		this.currentServerTime = currentServerTime;
	}

	public void setMinDuration(final int minDuration) {
		this.minDuration = minDuration;
	}

	public void setObjectId(final String objectId) {
		this.objectId = objectId;
	}

	public void setPersonalName(final String personalName) {
		this.personalName = personalName;
	}

	public void setRead(final boolean read) {
		this.read = read;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	/**
	 * Same fields as getStringForAdd plus objectId, which is quoted and not escaped; read stays an
	 * unquoted JSON boolean.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("{").append(
				"\"activityObjectId\":\"" + activityObjectId + "\",").append(
				"\"commentText\":\""
						+ CommonUtilities.stringEscape(commentText) + "\",")
				.append("\"read\":" + read + ",").append(
						"\"objectId\":\"" + objectId + "\"").append("}")
				.toString();
	}

}
