/*
 * Holds one notebook topic note for a task and converts it to and from server JSON. The JSON
 * constructor decodes text and rawText from Base64 only when the feature manager reports
 * UPDATE_NOTEBOOK_TOPIC support; otherwise it just strips HTML. toJSON always Base64-encodes both
 * fields. The two helper methods convert between UTF-8 strings and unwrapped Base64 for that round
 * trip.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;
import android.util.Base64;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskNote implements Serializable {
	private static final long serialVersionUID = -2538930356647546795L;
	private static final String TAG = "TaskNote"; 
	private Long _ID;
	private Long activityObjectId;
	private Long objectId;
	private String topicName;
	private Long topicId;
	private String rawText;
	private String text;

	

	public TaskNote() {
	}

	/**
	 * objectId, topicName, topicId and rawText are required, because getLong and getString throw
	 * JSONException for a missing key and that exception reaches the caller. text and
	 * activityObjectId are optional, and an empty or null object is rejected outright.
	 */
	public TaskNote(JSONObject json) throws JSONException {
		if (json != null && json.length() != 0) {
			this.setObjectId(json.getLong("objectId"));
			this.setTopicName(json.getString("topicName"));
			this.setTopicId(json.getLong("topicId"));
			
			// Newer servers send the note text Base64 encoded
			if(getFeatureManager().supports(V1510FeatureManager.V1510SupportedFeature.UPDATE_NOTEBOOK_TOPIC)){
				if (json.has("text")) {
					// HTML entities are decoded first and the Base64 decode runs on the result, so
					// the escaped form is never passed to the decoder.
					this.setText(decodeBase64String(Html.fromHtml(json.getString("text")).toString()));	
				}else{
					this.setText(decodeBase64String(""));
				}
				this.setRawText(decodeBase64String(Html.fromHtml(json.getString("rawText")).toString()));
			}
			else{
				if (json.has("text")) {
					this.setText(Html.fromHtml(json.getString("text")).toString());	
				}else{
					this.setText("");
				}
				this.setRawText(Html.fromHtml(json.getString("rawText")).toString());
			}

			if(json.has("activityObjectId"))
				this.setActivityObjectId(json.getLong("activityObjectId"));
		} else {
			throw new JSONException("Null JSON Object retrieved for TaskNote");
		}
	}

	/**
	 * Looked up from the application factory on each call, so the constructor uses whichever
	 * feature manager is current when the note is parsed.
	 */
	private FeatureManager getFeatureManager(){
		return TeamMemberApplication.getAppFactory().getFeatureManager();
	}
	
	/**
	 * Method to decode passed string from Base64 format to UTF-8 format 
	 */
	public String decodeBase64String(String base64EncodedString){
		// The decoded bytes are read as UTF-8. The fallback of returning the input unchanged
		// applies only if that charset cannot be found.
		byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.NO_WRAP);
		String decodedString = base64EncodedString;
		try {
			decodedString = new String(decodedBytes,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decodedString;
	}
	
	public String encodeToBase64String(String stringToEncode){
		String encodedString = null;
		byte[] stringDecoded = null;
		try {
			stringDecoded = stringToEncode.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// NO_WRAP keeps the whole output on one line, so a long note becomes a single JSON string
		// value with no embedded line breaks.
		encodedString = Base64.encodeToString(stringDecoded, Base64.NO_WRAP);
		return encodedString;
	}
	public Long getActivityObjectId() {
		return activityObjectId;
	}

	public Long getObjectId() {
		return objectId;
	}
	public String getRawText() {
		return rawText;
	}

	public String getText() {
		return text;
	}
	public Long getTopicId() {
		return topicId;
	}
	
	public String getTopicName() {
		return topicName;
	}
	
	public Long get_ID() {
		return _ID;
	}

	public void setActivityObjectId(Long activityObjectId) {
		this.activityObjectId = activityObjectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}



	public void setRawText(String rawText) {
		this.rawText = rawText;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void set_ID(Long _ID) {
		this._ID = _ID;
	}

	/**
	 * Method is used to get the JSON object representation of a task note
	 * @return JSONObject for task note
	 */
	public JSONObject toJSON(){
		JSONObject jsonObject = new JSONObject();
		try{
			// A null activityObjectId drops the key, because org.json's put removes the mapping
			// when the value is null.
			jsonObject.put("activityObjectId", getActivityObjectId());
			jsonObject.put("objectId", getObjectId());
			jsonObject.put("topicName", getTopicName());	
			jsonObject.put("topicId", getTopicId());
			// Both branches send text Base64-encoded, matching rawText below, whatever the feature
			// check in the constructor found when the note was read.
			if(getText().equalsIgnoreCase("")){
				jsonObject.put("text", encodeToBase64String(""));
			}else
				jsonObject.put("text", encodeToBase64String(getText()));
			jsonObject.put("rawText", encodeToBase64String(getRawText()));
		}
		catch(JSONException exception){
		}
		return jsonObject;
	}
	

}
