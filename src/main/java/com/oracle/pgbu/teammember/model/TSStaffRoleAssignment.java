package com.oracle.pgbu.teammember.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One staff role assignment on an activity. The int fields default to 0 when their keys are
 * absent, and every other field defaults to null.
 */
public class TSStaffRoleAssignment implements Serializable {

	private static final String			TAG		= "TSStaffRoleAssignment";

	// Fields

	private Long							projectId;
	private Boolean							resourceCanBeAssignedToSameActivityMoreThanOnce;
	private	String							roleName;
	private	String							proficiency;

	private	Date							finishDate;

	private Long							assignmentId;
	private String							activityCode;
	private Long							activityId;
	private String							activityName;
	private String							wbsName;
	private Date							startDate;
	private String							activityStatus;
	private String							activityIdString;
	/**
	 * pricePerUnit, unitsPerTime and hoursToDaysFactor are read from JSON but never written by
	 * toJSON.
	 */
	private int								pricePerUnit;
	private int								unitsPerTime;
	private String							_status;
	private Long							wbsId;
	private int						hoursToDaysFactor;

	public static final SimpleDateFormat	sdf		= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

	// Constructors

	/** default constructor */
	public TSStaffRoleAssignment() {
	}

	/**
	 * @return the activityCode
	 */
	public String getActivityCode() {
		return activityCode;
	}

	/**
	 * @return the activityId
	 */
	public Long getActivityId() {
		return activityId;
	}

	/**
	 * @return the activityIdString
	 */
	public String getActivityIdString() {
		return activityIdString;
	}

	/**
	 * @return the activityName
	 */
	public String getActivityName() {
		return activityName;
	}

	/**
	 * @return the activityStatus
	 */
	public String getActivityStatus() {
		return activityStatus;
	}

	/**
	 * @return the assignmentId
	 */
	public Long getAssignmentId() {
		return assignmentId;
	}
	
	/**
	 * @return the finishDate
	 */
	public Date getFinishDate() {
		return finishDate;
	}
	
	/**
	 * @return the hoursToDaysFactor
	 */
	public int getHoursToDaysFactor() {
		return hoursToDaysFactor;
	}

	/**
	 * @return the pricePerUnit
	 */
	public int getPricePerUnit() {
		return pricePerUnit;
	}

	/**
	 * @return the proficiency
	 */
	public String getProficiency() {
		return proficiency;
	}

	/**
	 * @return the projectId
	 */
	public Long getProjectId() {
		return projectId;
	}

	/**
	 * @return the projectObjectId
	 */
	public Long getProjectObjectId() {
		// Returns the same field as getProjectId, so projectId and projectObjectId are always the
		// same value.
		return projectId;
	}

	/**
	 * @return the resourceCanBeAssignedToSameActivityMoreThanOnce
	 */
	public Boolean getResourceCanBeAssignedToSameActivityMoreThanOnce() {
		return resourceCanBeAssignedToSameActivityMoreThanOnce;
	}



	/**
	 * @return the roleName
	 */
	public String getRoleName() {
		return roleName;
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @return the unitsPerTime
	 */
	public int getUnitsPerTime() {
		return unitsPerTime;
	}

	/**
	 * @return the wbsId
	 */
	public Long getWbsId() {
		return wbsId;
	}
	/**
	 * @return the wbsName
	 */
	public String getWbsName() {
		return wbsName;
	}
	/**
	 * @return the _status
	 */
	public String get_status() {
		return _status;
	}

	/**
	 * @param activityCode the activityCode to set
	 */
	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	/**
	 * @param activityId the activityId to set
	 */
	public void setActivityId(Long activityId) {
		this.activityId = activityId;
	}

	/**
	 * @param activityIdString the activityIdString to set
	 */
	public void setActivityIdString(String activityIdString) {
		this.activityIdString = activityIdString;
	}

	/**
	 * @param activityName the activityName to set
	 */
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * @param activityStatus the activityStatus to set
	 */
	public void setActivityStatus(String activityStatus) {
		this.activityStatus = activityStatus;
	}

	/**
	 * @param assignmentId the assignmentId to set
	 */
	public void setAssignmentId(Long assignmentId) {
		this.assignmentId = assignmentId;
	}

	/**
	 * @param finishDate the finishDate to set
	 */
	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}
	
	/**
	 * @param hoursToDaysFactor the hoursToDaysFactor to set
	 */
	public void setHoursToDaysFactor(int hoursToDaysFactor) {
		this.hoursToDaysFactor = hoursToDaysFactor;
	}

	/**
	 * @param pricePerUnit the pricePerUnit to set
	 */
	public void setPricePerUnit(int pricePerUnit) {
		this.pricePerUnit = pricePerUnit;
	}

	/**
	 * @param proficiency the proficiency to set
	 */
	public void setProficiency(String proficiency) {
		this.proficiency = proficiency;
	}

	/**
	 * @param projectId the projectId to set
	 */
	public void setProjectId(Long projectId) {
		// Writes the same field as setProjectObjectId.
		this.projectId = projectId;
	}

	/**
	 * @param projectObjectId the projectObjectId to set
	 */
	public void setProjectObjectId(Long projectObjectId) {
		this.projectId = projectObjectId;
	}

	/**
	 * @param resourceCanBeAssignedToSameActivityMoreThanOnce the resourceCanBeAssignedToSameActivityMoreThanOnce to set
	 */
	public void setResourceCanBeAssignedToSameActivityMoreThanOnce(Boolean resourceCanBeAssignedToSameActivityMoreThanOnce) {
		this.resourceCanBeAssignedToSameActivityMoreThanOnce = resourceCanBeAssignedToSameActivityMoreThanOnce;
	}

	/**
	 * @param roleName the roleName to set
	 */
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @param unitsPerTime the unitsPerTime to set
	 */
	public void setUnitsPerTime(int unitsPerTime) {
		this.unitsPerTime = unitsPerTime;
	}

	/**
	 * @param wbsId the wbsId to set
	 */
	public void setWbsId(Long wbsId) {
		this.wbsId = wbsId;
	}
	/**
	 * @param wbsName the wbsName to set
	 */
	public void setWbsName(String wbsName) {
		this.wbsName = wbsName;
	}

	/**
	 * @param _status the _status to set
	 */
	public void set_status(String _status) {
		this._status = _status;
	}



	/**
	 * projectId goes out under "projectObjectId", while the constructor reads "projectId". Dates
	 * use BaseTask.sdf, which is the pattern the constructor parses, and null dates are omitted. A
	 * null value passed to put removes its key.
	 */
	public JSONObject toJSON() {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("projectObjectId", getProjectObjectId());
			jsonObj.put("resourceCanBeAssignedToSameActivityMoreThanOnce", getResourceCanBeAssignedToSameActivityMoreThanOnce());
			jsonObj.put("roleName", getRoleName());
			jsonObj.put("proficiency", getProficiency());
			
			if (getFinishDate() != null)
				jsonObj.put("finishDate", BaseTask.sdf.format(getFinishDate()));

			jsonObj.put("assignmentId", getAssignmentId());
			jsonObj.put("activityCode", getActivityCode());
			jsonObj.put("activityId", getActivityId());
			jsonObj.put("activityName", getActivityName());
			jsonObj.put("wbsName", getWbsName());

			if (getStartDate() != null)
				jsonObj.put("startDate", BaseTask.sdf.format(getStartDate()));

			jsonObj.put("activityStatus", getActivityStatus());
			jsonObj.put("activityIdString", getActivityIdString());

			jsonObj.put("_status", get_status());
			jsonObj.put("wbsId", getWbsId());

		} catch (JSONException e) {
			// the partially built object is returned
		}

		return jsonObj;
	}
	
	/**
	 * A null jsonObj throws NullPointerException at the first has() call. An empty one leaves
	 * every field at its default.
	 */
	public TSStaffRoleAssignment(JSONObject jsonObj) throws JSONException {

		if (jsonObj.has("projectId"))
			setProjectObjectId(jsonObj.getLong("projectId"));

		if (jsonObj.has("resourceCanBeAssignedToSameActivityMoreThanOnce"))
			setResourceCanBeAssignedToSameActivityMoreThanOnce(jsonObj.getBoolean("resourceCanBeAssignedToSameActivityMoreThanOnce"));

		if (jsonObj.has("roleName"))
			setRoleName(jsonObj.getString("roleName"));

		if (jsonObj.has("proficiency"))
			setProficiency(jsonObj.getString("proficiency"));
		
		// JSON null reads back through getString as the text "null". Skipping it leaves the date
		// null instead of attempting to parse that text.
		if (jsonObj.has("finishDate") && !jsonObj.getString("finishDate").equals("null")){
			try {
				setFinishDate(BaseTask.sdf.parse(jsonObj.getString("finishDate")));
			} catch (ParseException e) {
				// an unparsable finish date is left unset
			}
		}

		// activityCode and activityId are written by toJSON but not read here, so they stay null
		// after a round trip.
		if (jsonObj.has("assignmentId"))
			setAssignmentId(jsonObj.getLong("assignmentId"));

		if (jsonObj.has("activityName"))
			setActivityName(jsonObj.getString("activityName"));
		
		if (jsonObj.has("wbsName"))
			setWbsName(jsonObj.getString("wbsName"));

		if (jsonObj.has("startDate") && !jsonObj.getString("startDate").equals("null")){
			try {
				setStartDate(BaseTask.sdf.parse(jsonObj.getString("startDate")));
			} catch (ParseException e) {
				// an unparsable start date is left unset
			}
		}

		if (jsonObj.has("activityStatus"))
			setActivityStatus(jsonObj.getString("activityStatus"));

		if (jsonObj.has("activityIdString"))
			setActivityIdString(jsonObj.getString("activityIdString"));

		if (jsonObj.has("pricePerUnit"))
			setPricePerUnit(jsonObj.getInt("pricePerUnit"));

		if (jsonObj.has("unitsPerTime"))
			setUnitsPerTime(jsonObj.getInt("unitsPerTime"));
		
		if (jsonObj.has("_status"))
			set_status(jsonObj.getString("_status"));
		
		if (jsonObj.has("wbsId"))
			setWbsId(jsonObj.getLong("wbsId"));

		// Absent key leaves the factor at 0.
		if (jsonObj.has("hoursToDaysFactor"))
			setHoursToDaysFactor(jsonObj.getInt("hoursToDaysFactor"));

	}
}
