/*
 * Holds one activity assignment for a staff role: activity, project, role, WBS, status, dates and
 * pricing figures. It converts to and from a JSONObject. The JSON constructor reads each key only
 * when present. Absent object fields stay null and absent int fields stay 0. toJSON writes back a
 * subset of the fields, and both directions handle dates with BaseTask.sdf.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing an Assignment Task for a Staff Role.
 *
 */
public class StaffRoleAssignmentTask implements Serializable{
    private static final String TAG = StaffRoleAssignmentTask.class.getSimpleName();
    private String activityCode;
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
    private Long activityId;
    private String activityIdString;

    private String activityName;
    private String activityStatus;
    private Long assignmentId;
    private Date finishDate;
    /**
     * The int fields are primitives, so a missing JSON key leaves them at 0 rather than null.
     */
    private int hoursToDaysFactor;
    private int pricePerUnit;
    private String proficiency;
    private String projectObjectId;
    /**
     * Boxed, so it stays null when the key is absent, and toJSON then leaves the key out.
     */
    private Boolean resourceCanBeAssignedToSameActivityMoreThanOnce;
    private String roleName;
    private Date startDate;

    private int unitsPerTime;
    private String wbsName;

    public String getActivityCode() {
	return activityCode;
    }

    public Long getActivityId() {
	return activityId;
    }

    public String getActivityIdString() {
	return activityIdString;
    }

    public String getActivityName() {
	return activityName;
    }

    public String getActivityStatus() {
	return activityStatus;
    }

    public Long getAssignmentId() {
	return assignmentId;
    }

    public Date getFinishDate() {
	return finishDate;
    }

    public int getHoursToDaysFactor() {
	return hoursToDaysFactor;
    }

    public int getPricePerUnit() {
	return pricePerUnit;
    }

    public String getProficiency() {
	return proficiency;
    }

    public String getProjectObjectId() {
	return projectObjectId;
    }

    public Boolean getResourceCanBeAssignedToSameActivityMoreThanOnce() {
	return resourceCanBeAssignedToSameActivityMoreThanOnce;
    }

    public String getRoleName() {
	return roleName;
    }

    public Date getStartDate() {
	return startDate;
    }

    /**
     * @return the unitsPerTime
     */
    public int getUnitsPerTime() {
	return unitsPerTime;
    }

    public String getWbsName() {
	return wbsName;
    }

    public void setActivityCode(String activityCode) {
	this.activityCode = activityCode;
    }

    public void setActivityId(Long activityId) {
	this.activityId = activityId;
    }

    public void setActivityIdString(String activityIdString) {
	this.activityIdString = activityIdString;
    }

    public void setActivityName(String activityName) {
	this.activityName = activityName;
    }

    public void setActivityStatus(String activityStatus) {
	this.activityStatus = activityStatus;
    }

    public void setAssignmentId(Long assignmentId) {
	this.assignmentId = assignmentId;
    }

    public void setFinishDate(Date finishDate) {
	this.finishDate = finishDate;
    }

    public void setHoursToDaysFactor(int hoursToDaysFactor) {
	this.hoursToDaysFactor = hoursToDaysFactor;
    }

    public void setPricePerUnit(int pricePerUnit) {
	this.pricePerUnit = pricePerUnit;
    }

    public void setProficiency(String proficiency) {
	this.proficiency = proficiency;
    }

    public void setProjectObjectId(String projectObjectId) {
	this.projectObjectId = projectObjectId;
    }

    public void setResourceCanBeAssignedToSameActivityMoreThanOnce(Boolean resourceCanBeAssignedToSameActivityMoreThanOnce) {
	this.resourceCanBeAssignedToSameActivityMoreThanOnce = resourceCanBeAssignedToSameActivityMoreThanOnce;
    }

    public void setRoleName(String roleName) {
	this.roleName = roleName;
    }

    public void setStartDate(Date startDate) {
	this.startDate = startDate;
    }

    /**
     * @param unitsPerTime the unitsPerTime to set
     */
    public void setUnitsPerTime(int unitsPerTime) {
	this.unitsPerTime = unitsPerTime;
    }

    public void setWbsName(String wbsName) {
	this.wbsName = wbsName;
    }

    /**
     * @return JSONObject representing the Resource Assignment for the StaffRole.
     */
    public JSONObject toJSON() {
	final JSONObject jsonValue = new JSONObject();

	try {
	    // put with a null value removes the key, so any unset String, Long or Boolean field is
	    // left out of the output rather than written as JSON null.
	    jsonValue.put("projectObjectId", getProjectObjectId());
	    jsonValue.put("resourceCanBeAssignedToSameActivityMoreThanOnce", getResourceCanBeAssignedToSameActivityMoreThanOnce());
	    jsonValue.put("roleName", getRoleName());
	    jsonValue.put("proficiency", getProficiency());
	    // Dates are written only when set, formatted with the same BaseTask.sdf the constructor
	    // parses with, so a task rebuilt from this JSON keeps its dates.
	    if (getFinishDate() != null) {
		jsonValue.put("finishDate", BaseTask.sdf.format(getFinishDate()));
	    }
	    jsonValue.put("assignmentId", getAssignmentId());
	    jsonValue.put("activityCode", getActivityCode());
	    jsonValue.put("activityId", getActivityId());
	    jsonValue.put("activityName", getActivityName());
	    jsonValue.put("wbsName", getWbsName());
	    if (getStartDate() != null) {
		jsonValue.put("startDate", BaseTask.sdf.format(getStartDate()));
	    }
	    jsonValue.put("activityStatus", getActivityStatus());
	    // pricePerUnit, unitsPerTime and hoursToDaysFactor are not written, so a task rebuilt from
	    // this JSON has 0 for all three.
	    jsonValue.put("activityIdString", getActivityIdString());

	} catch (JSONException je) {
	    final StringBuilder sb = new StringBuilder();
	    sb.append("Error while creating JSON Representation for AssignmentTask ").append(getActivityId());
	}
	return jsonValue;
    }

    /**
     * Leaves every field unset, for callers that fill the task through setters.
     */
    public StaffRoleAssignmentTask() {}

    /**
     * Create an instance of StaffRoleAssignmentTask from JSON Object.
     *
     * @param task Representing an Assignment task.
     * @throws JSONException If unable to parse the JSONobject.
     */
    public StaffRoleAssignmentTask(final JSONObject task) throws JSONException {

	// Every key is optional, but a present key whose value cannot be converted makes getString,
	// getLong, getBoolean or getInt throw JSONException, which aborts construction.
	if (task.has("projectObjectId")) {
	    // getString also converts a numeric id to text, so a project id of 42 is stored as "42".
	    this.setProjectObjectId(task.getString("projectObjectId"));
	}
	if (task.has("resourceCanBeAssignedToSameActivityMoreThanOnce")) {
	    this.setResourceCanBeAssignedToSameActivityMoreThanOnce(task.getBoolean("resourceCanBeAssignedToSameActivityMoreThanOnce"));
	}
	if (task.has("roleName")) {
	    this.setRoleName(task.getString("roleName"));
	}
	if (task.has("proficiency")) {
	    this.setProficiency(task.getString("proficiency"));
	}
	// A JSON null comes back from getString as the text "null", so that case is skipped and
	// finishDate stays null.
	if (task.has("finishDate") && !task.getString("finishDate").equals("null")) {
	    try {
		// A string BaseTask.sdf cannot parse is dropped without logging, leaving finishDate null.
		this.setFinishDate(BaseTask.sdf.parse(task.getString("finishDate")));
	    } catch (ParseException pe) {}
	}
	if (task.has("assignmentId")) {
	    this.setAssignmentId(task.getLong("assignmentId"));
	}
	if (task.has("activityCode")) {
	    this.setActivityCode(task.getString("activityCode"));
	}
	if (task.has("activityId")) {
	    this.setActivityId(task.getLong("activityId"));
	}
	if (task.has("activityName")) {
	    this.setActivityName(task.getString("activityName"));
	}
	if (task.has("wbsName")) {
	    this.setWbsName(task.getString("wbsName"));
	}
	// Same null-text and parse-failure handling as finishDate.
	if (task.has("startDate") && !task.getString("startDate").equals("null")) {
	    try {
		this.setStartDate(BaseTask.sdf.parse(task.getString("startDate")));
	    } catch (ParseException pe) {}
	}

	if (task.has("activityStatus")) {
	    this.setActivityStatus(task.getString("activityStatus"));
	}

	if (task.has("activityIdString")) {
	    this.setActivityIdString(task.getString("activityIdString"));
	}
	if (task.has("pricePerUnit")) {
	    // getInt truncates a fractional number, so a price of 12.7 is stored as 12.
	    this.setPricePerUnit(task.getInt("pricePerUnit"));
	}
	if (task.has("unitsPerTime")) {
	    this.setUnitsPerTime(task.getInt("unitsPerTime"));
	}
	if (task.has("hoursToDaysFactor")) {
	    this.setHoursToDaysFactor(task.getInt("hoursToDaysFactor"));
	}

    }

}
