/*
 * Holds one project's details together with its list of AssignTask activities, and converts them
 * to and from JSON. toJSON writes the scalar fields, and writes each task's own JSON under the key
 * activities. The JSON constructor reads the same keys and decodes HTML in the name, code and
 * id-string fields. It then builds each AssignTask after writing the project id into that task's
 * JSON. toJSON writes the decoded text back out as it is stored.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectData implements Serializable{
	@SuppressWarnings("unused")
	private static final String TAG = "ProjectData";
	private List<AssignTask> assignTaskList;
	private Boolean multiAssignFlag;
	private String pricePerUnit;
	private String unitPerTimeOvertimeFactor;
	private String projectCode;
	private Long projectId;
	private String projectIdString;
	private String projectName;
	private Long _ID;

	public ProjectData(){
	}

	public List<AssignTask> getAssignTaskList(){
		return assignTaskList;
	}

	public Boolean getMultiAssignFlag(){
		return multiAssignFlag;
	}

	public String getPricePerUnit(){
		return pricePerUnit;
	}

	public String getProjectCode(){
		return projectCode;
	}

	public Long getProjectId(){
		return projectId;
	}

	public String getProjectIdString(){
		return projectIdString;
	}

	public String getProjectName(){
		return projectName;
	}
	
	public String getUnitPerTimeOvertimeFactor(){
		return unitPerTimeOvertimeFactor;
	}

	public Long get_ID(){
		return _ID;
	}

	public void setAssignTasks(List<AssignTask> assignTaskList){
		this.assignTaskList = assignTaskList;
	}

	/**
	 * This setter takes a primitive boolean, so a fresh object still returns null from
	 * getMultiAssignFlag until it is called.
	 */
	public void setMultiAssignFlag(boolean multiAssignFlag){
		this.multiAssignFlag = multiAssignFlag;
	}

	public void setPricePerUnit(String pricePerUnit){
		this.pricePerUnit = pricePerUnit;
	}

	public void setProjectCode(String projectCode){
		this.projectCode = projectCode;
	}

	public void setProjectId(long projectId){
		this.projectId = projectId;
	}

	public void setProjectIdString(String projectIdString){
		this.projectIdString = projectIdString;
	}

	public void setProjectName(String projectName){
		this.projectName = projectName;
	}

	public void setUnitPerTimeOvertimeFactor(String unitPerTimeOvertimeFactor){
		this.unitPerTimeOvertimeFactor = unitPerTimeOvertimeFactor;
	}
	
	public void set_ID(Long _id){
		_ID = _id;
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("projectIdString", this.getProjectIdString());
			json.put("multiAssignFlag", this.getMultiAssignFlag());
			json.put("projectCode", this.getProjectCode());
			json.put("projectId",this.getProjectId());
			json.put("projectName", this.getProjectName());
			// activities stays null when there is no task list. Because org.json's put with a null
			// value removes the key, the output then has no activities entry at all, whereas an
			// empty list gives an empty array.
			JSONArray activities = null;
			if (this.getAssignTaskList() != null) {
				activities = new JSONArray();
				for (AssignTask assignTask : this.getAssignTaskList()) {
					activities.put(assignTask.toJSON());
				}
			}
			json.put("activities", activities);
			json.put("pricePerUnit", this.getPricePerUnit());
			json.put("unitPerTimeOvertimeFactor",this.getUnitPerTimeOvertimeFactor());
		} catch (JSONException je) {
			StringBuilder logMessage = new StringBuilder();
			logMessage.append("Error while creating JSON Representation for ProjectData ")
			.append(this.getProjectId());
		}
		return json;
	}

	public ProjectData(JSONObject json) throws JSONException {

		if (json.has("projectIdString")) {
			this.setProjectIdString(Html.fromHtml(json.getString("projectIdString")).toString());
		}
		if (json.has("multiAssignFlag")) {
			this.setMultiAssignFlag(json.getBoolean("multiAssignFlag"));
		}
		if (json.has("projectCode")) {
			this.setProjectCode(Html.fromHtml(json.getString("projectCode")).toString());
		}
		// projectId must be read before the activities below, because each activity is given this
		// id.
		if (json.has("projectId")) {
			this.setProjectId(json.getLong("projectId"));
		}
		if (json.has("projectName")) {
			this.setProjectName(Html.fromHtml(json.getString("projectName")).toString());
		}
		if (json.has("pricePerUnit")) {
			this.setPricePerUnit(json.getString("pricePerUnit"));
		}
		if (json.has("unitPerTimeOvertimeFactor")) {
			this.setUnitPerTimeOvertimeFactor(json.getString("unitPerTimeOvertimeFactor"));
		}		
		// JSONObject.NULL equals null, so an explicit JSON null for activities is skipped just
		// like a missing key.
		if (json.has("activities") && !json.get("activities").equals(null)) {
			try {
				JSONArray atArray = json.getJSONArray("activities");
				List<AssignTask> atList = new ArrayList<AssignTask>();
				
				
					for (int i = 0; i < atArray.length(); i++) {
						JSONObject jObj = atArray.getJSONObject(i);
						// The project id is written into each activity's JSON before it is parsed.
						// If projectId was absent, the id is null, and put then removes any
						// projectId key the activity already had.
						jObj.put("projectId", this.getProjectId());
						atList.add(new AssignTask(jObj, projectId));
					}
				// If any activity fails to parse, the exception is passed to the caller and the
				// list is left unset, not partly filled.
				this.setAssignTasks(atList);
			} catch (JSONException ex) {
				// The exception is rethrown unchanged, so one bad activity makes the whole
				// ProjectData construction fail.
				throw ex;
			}
		}
	}
}
