/*
 * Holds one comment on a task. It is built either from a server JSON object or through setters,
 * and it is turned back into JSON for add, read and delete requests. The JSON constructor turns
 * HTML in the text fields into plain text and parses the dates with BaseTask's shared formatter.
 * It also derives minDuration, the whole minutes between the comment date and the server time.
 * toReadCommentJSON builds on toAddCommentJSON, and toString dumps the set fields, plus read and
 * minDuration, as JSON text.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskComment implements Serializable {
	private static final long serialVersionUID = 8963219372168520077L;
	private Long activityObjectId;
	private Date commentDate;
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private String commentText;
	private Date createDate;
	private Date currentServerTime;
	/**
	 * Starts at -1, so toReadCommentJSON and toDeleteCommentJSON send -1 unless the JSON or
	 * setObjectId supplied an id.
	 */
	private Long objectId = -1L;
	private String personalName;
	/**
	 * Starts true, and only a "read" key in the JSON or a call to setRead changes it.
	 */
	private Boolean read = true;
	private String userName;
	private Long _ID;
	private int minDuration;
	private String rejectedCommentText;
	private Boolean deleteFlag = false;
	private static final String TAG = "TaskComment";
	
	public TaskComment() {
	}
	
	/**
	 * Each key is read only when present. Any exception stops the remaining fields from being set
	 * and is swallowed, so the caller gets a partly filled comment rather than an error.
	 */
	public TaskComment(JSONObject json) {
		super();
		try{
			if (json.has("activityObjectId")) setActivityObjectId(json.getLong("activityObjectId")); 
			if (json.has("objectId")) setObjectId(json.getLong("objectId"));
			// Html.fromHtml turns markup and entities into plain text, so "&amp;" is stored as
			// "&".
			if (json.has("personalName")) setPersonalName(Html.fromHtml(json.getString("personalName")).toString());
			if (json.has("read")) setRead(json.getBoolean("read"));
			if (json.has("userName")) setUserName(Html.fromHtml(json.getString("userName")).toString());
			if (json.has("commentText")) setCommentText(Html.fromHtml(json.getString("commentText")).toString());
			if (json.has("commentDate") && json.getString("commentDate") != null) {
				// Dates are parsed with BaseTask.sdf. A string it cannot parse throws
				// ParseException, which the final catch swallows, so no field after this point is
				// set.
				setCommentDate(BaseTask.sdf.parse(json.getString("commentDate")));
			}
			if (json.has("createDate") && json.getString("createDate") != null) {
				setCreateDate(BaseTask.sdf.parse(json.getString("createDate")));
			}
			if (json.has("currentServerTime") && json.getString("currentServerTime") != null) {
				setCurrentServerTime(BaseTask.sdf.parse(json.getString("currentServerTime")));
			}
			if (json.has("rejectedCommentText")) setRejectedCommentText(Html.fromHtml(json.getString("rejectedCommentText")).toString());
			if (json.has("deleteFlag")) setDeleteFlag(json.getBoolean("deleteFlag"));
			// Each time is floored to whole epoch minutes before subtracting. A comment at 120000
			// ms with a server time of 305000 ms gives 5 - 2 = 3. If either date was absent, the
			// dereference throws, the catch swallows it, and minDuration stays 0.
			int actualTime = (int) (currentServerTime.getTime()/(60 * 1000) - commentDate.getTime()/(60 * 1000));
			setMinDuration(actualTime);
			
		}catch(JSONException e){
		}catch(Exception e){
		}
	}

	public Long getActivityObjectId() {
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
	
	public Boolean getDeleteFlag () {
		return deleteFlag ;
	}
	
	public int getMinDuration() {
		return minDuration;
	}

	public Long getObjectId() {
		return objectId;
	}

	public String getPersonalName() {
		return personalName;
	}

	public String getRejectedCommentText() {
		return rejectedCommentText;
	}

	public String getUserName() {
		return userName;
	}

	public Long get_ID() {
		return _ID;
	}

	public boolean isRead() {
		return read;
	}

	public void setActivityObjectId(Long activityObjectId) {
		this.activityObjectId = activityObjectId;
	}

	public void setCommentDate(Date commentDate) {
		this.commentDate = commentDate;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setCurrentServerTime(Date currentServerTime) {
		this.currentServerTime = currentServerTime;
	}
	
	public void setDeleteFlag (Boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public void setMinDuration(int minDuration) {
		this.minDuration = minDuration;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public void setPersonalName(String personalName) {
		this.personalName = personalName;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
	
	public void setRejectedCommentText(String rejectedCommentText) {
		this.rejectedCommentText = rejectedCommentText;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void set_ID(Long _ID) {
		this._ID = _ID;
	}

	/** Get the JSON representation of the comment to be used in Add or Read mode */
	public JSONObject toAddCommentJSON() {

		// org.json's put removes the key when the value is null, so a null activityObjectId or
		// commentText is left out of the body instead of being sent as null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("activityObjectId", getActivityObjectId());
			jsonObject.put("commentText", getCommentText());
			jsonObject.put("read", isRead());
		} catch (JSONException e) {
		}
		return jsonObject;
	}
	
	/** Get the JSON representation of the comment to be used in Delete mode */
	public JSONObject toDeleteCommentJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The body names both the comment and its task, and objectId is -1 if no id was ever
			// set.
			jsonObject.put("objectId", getObjectId());
			jsonObject.put("activityObjectId", getActivityObjectId());
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	
	/** Get the JSON representation of the comment to be used in Read mode */
	public JSONObject toReadCommentJSON() {
		// Starts from the add body, so the read request carries the same activityObjectId,
		// commentText and read fields with objectId added.
		JSONObject jsonObject = toAddCommentJSON();
		try {
			jsonObject.put("objectId", getObjectId());
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	/** 
	 * Create a string representation of a TaskComment object.
	 * 
	 * @return String representation of task comment.
	 */
	@Override
	public String toString() {
		// Null fields are checked and skipped here one by one. read and minDuration are always
		// written, because setRead takes a primitive and minDuration is an int. Dates are put as
		// Date objects rather than being formatted with a date pattern.
		JSONObject jsonObject = new JSONObject();
		try {
			if (getActivityObjectId() != null) {
				jsonObject.put("activityObjectId", getActivityObjectId());
			}
			if (getCommentDate() != null) {
				jsonObject.put("commentDate", getCommentDate());
			}
			if (getCommentText() != null) {
				jsonObject.put("commentText", getCommentText());
			}
			if (getCreateDate() != null) {
				jsonObject.put("createDate", getCreateDate());
			}
			if (getCurrentServerTime() != null) {
					jsonObject.put("currentServerTime", getCurrentServerTime());
			}
			if (getObjectId() != null) {
				jsonObject.put("objectId", getObjectId());
			}
			if (getPersonalName() != null) {
				jsonObject.put("personalName", getPersonalName());
			}
				jsonObject.put("read", isRead());
			if (getUserName() != null) {
				jsonObject.put("userName", getUserName());
			}
			jsonObject.put("minDuration", getMinDuration());
		} catch (JSONException e) {
		}

		return jsonObject.toString();
	}

}
