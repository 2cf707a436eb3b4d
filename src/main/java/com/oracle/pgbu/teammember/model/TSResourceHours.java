/*
 * Holds one hours record as a serializable bean whose fields are all nullable wrappers, so an
 * unset value stays null rather than zero. The JSON constructor fills a field only when its key is
 * present and decodes the work date through Html.fromHtml. toJSON writes most fields back and
 * reformats the stored work date from year-month-day into the pattern of Timesheet.sdf. toJSON
 * does not write timesheetMapId or _ID, so those are carried only through the setters or Java
 * serialization.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TSResourceHours implements Serializable{

	private static final String		TAG									= "TSResourceHours";

	/**
	 * Pattern that toJSON uses to parse the stored workDate; a workDate this pattern cannot parse
	 * is left out of the JSON output.
	 */
	public static final SimpleDateFormat	workDateFormat									= new SimpleDateFormat("yyyy-MM-dd");


	/**
	 * Not read from or written to JSON here; it is reached only through get_ID and set_ID.
	 */
	private	Long	_ID;
	private	Long	hourId;
	private	Integer	assignmentId;
	private	Integer	nonworkTypeId;
	private	String	workDate;

	private	Double	actualHourCount;
	private	Double	actualOverTimeHourCount;
	private	Double	pendingHourCount;
	private	Double	pendingOvertimeHourCount;
	private Boolean m_dummyFlag;
	/**
	 * Filled by the JSON constructor but not written by toJSON.
	 */
	private Long timesheetMapId;

	public TSResourceHours() {
	}

	/**
	 * @return the actualHourCount
	 */
	public Double getActualHourCount() {
		return actualHourCount;
	}

	/**
	 * @return the actualOverTimeHourCount
	 */
	public Double getActualOverTimeHourCount() {
		return actualOverTimeHourCount;
	}

	/**
	 * @return the assignmentId
	 */
	public Integer getAssignmentId() {
		return assignmentId;
	}

	/**
	 * @return the hourId
	 */
	public Long getHourId() {
		return hourId;
	}

	/**
	 * @return the m_dummyFlag
	 */
	public Boolean getM_dummyFlag() {
		return this.m_dummyFlag;
	}
	/**
	 * @return the nonworkTypeId
	 */
	public Integer getNonworkTypeId() {
		return nonworkTypeId;
	}

	/**
	 * @return the pendingHourCount
	 */
	public Double getPendingHourCount() {
		return pendingHourCount;
	}

	/**
	 * @return the pendingOvertimeHourCount
	 */
	public Double getPendingOvertimeHourCount() {
		return pendingOvertimeHourCount;
	}

	/**
	 * @return the timesheetMapId
	 */
	public Long getTimesheetMapId() {
		return timesheetMapId;
	}

	/**
	 * @return the workDate
	 */
	public String getWorkDate() {
		return workDate;
	}

	public Long get_ID() {
		return _ID;
	}

	/**
	 * @param actualHourCount the actualHourCount to set
	 */
	public void setActualHourCount(Double actualHourCount) {
		this.actualHourCount = actualHourCount;
	}

	/**
	 * @param actualOverTimeHourCount the actualOverTimeHourCount to set
	 */
	public void setActualOverTimeHourCount(Double actualOverTimeHourCount) {
		this.actualOverTimeHourCount = actualOverTimeHourCount;
	}

	/**
	 * @param assignmentId the assignmentId to set
	 */
	public void setAssignmentId(Integer assignmentId) {
		this.assignmentId = assignmentId;
	}

	/**
	 * @param hourId the hourId to set
	 */
	public void setHourId(Long hourId) {
		this.hourId = hourId;
	}

	/**
	 * @param m_dummyFlag the m_dummyFlag to set
	 */
	public void setM_dummyFlag(Boolean m_dummyFlag) {
		this.m_dummyFlag = m_dummyFlag;
	}

	/**
	 * @param nonworkTypeId the nonworkTypeId to set
	 */
	public void setNonworkTypeId(Integer nonworkTypeId) {
		this.nonworkTypeId = nonworkTypeId;
	}

	/**
	 * @param pendingHourCount the pendingHourCount to set
	 */
	public void setPendingHourCount(Double pendingHourCount) {
		this.pendingHourCount = pendingHourCount;
	}

	/**
	 * @param pendingOvertimeHourCount the pendingOvertimeHourCount to set
	 */
	public void setPendingOvertimeHourCount(Double pendingOvertimeHourCount) {
		this.pendingOvertimeHourCount = pendingOvertimeHourCount;
	}

	/**
	 * @param timesheetMapId the timesheetMapId to set
	 */
	public void setTimesheetMapId(Long timesheetMapId) {
		this.timesheetMapId = timesheetMapId;
	}

	/**
	 * @param string the workDate to set
	 */
	public void setWorkDate(String string) {
		this.workDate = string;
	}

	public void set_ID(Long _id) {
		_ID = _id;
	}

	/**
	 * Builds a new JSONObject on each call from the current field values; a JSONException from any
	 * put stops the building, so the keys after it are absent.
	 */
	public JSONObject toJSON() {
		JSONObject jsonObj = new JSONObject();

		try {
			
			jsonObj.put("hourId", getHourId());
			jsonObj.put("assignmentId", getAssignmentId());
			jsonObj.put("nonworkTypeId", getNonworkTypeId());

			// The inner try keeps a bad work date from skipping the hour counts and flag written
			// after it; a null workDate also leaves the key out.
			try {
				if (getWorkDate() != null)
					jsonObj.put("workDate", Timesheet.sdf.format(workDateFormat.parse(getWorkDate())));
			} catch (ParseException e2) {
				// an unparsable work date is left out
			}

			if (getActualHourCount() != null)
				jsonObj.put("actualHourCount", getActualHourCount());
			else
				jsonObj.put("actualHourCount", null);

			if (getActualOverTimeHourCount() != null)
				jsonObj.put("actualOverTimeHourCount", getActualOverTimeHourCount());
			else
				jsonObj.put("actualOverTimeHourCount", null);

			if (getPendingHourCount() != null)
				jsonObj.put("pendingHourCount", getPendingHourCount());
			else
				jsonObj.put("pendingHourCount", null);

			if (getPendingOvertimeHourCount() != null)
				jsonObj.put("pendingOvertimeHourCount", getPendingOvertimeHourCount());
			else
				jsonObj.put("pendingOvertimeHourCount", null);
			
			// The flag is written under the m_dummyFlag key, while the constructor reads it from
			// dummyFlag.
			jsonObj.put("m_dummyFlag", getM_dummyFlag());

		} catch (JSONException e) {
			// the partially built object is returned
		}

		return jsonObj;
	}

	/**
	 * Rejects a null or key-less object with a JSONException before reading anything. Missing keys
	 * leave their fields null. A present key whose value cannot be converted makes getLong,
	 * getInt, getDouble or getBoolean throw, which ends construction.
	 */
	public TSResourceHours(JSONObject jsonObj) throws JSONException {

		if (jsonObj == null || jsonObj.length() == 0) {
			throw new JSONException("Null JSON Object retrieved for Assignment");
		}

		if (jsonObj.has("timesheetMapId"))
			setTimesheetMapId(jsonObj.getLong("timesheetMapId"));

		if (jsonObj.has("hourId"))
			setHourId(jsonObj.getLong("hourId"));

		// getInt converts a numeric value by truncating it, so an assignmentId of 12.0 becomes 12.
		if (jsonObj.has("assignmentId"))
			setAssignmentId(jsonObj.getInt("assignmentId"));

		if (jsonObj.has("nonworkTypeId"))
			setNonworkTypeId(jsonObj.getInt("nonworkTypeId"));

		if (jsonObj.has("workDate")) {
			try {

				// Html.fromHtml turns entities and markup into plain text before storing; any
				// exception here leaves workDate null, and the fields after it are still read.
				setWorkDate(Html.fromHtml(jsonObj.getString("workDate")).toString());
			} catch (Exception ex) {}
		}

		if (jsonObj.has("actualHourCount"))
			setActualHourCount(jsonObj.getDouble("actualHourCount"));

		if (jsonObj.has("actualOverTimeHourCount"))
			setActualOverTimeHourCount(jsonObj.getDouble("actualOverTimeHourCount"));

		if (jsonObj.has("pendingHourCount"))
			setPendingHourCount(jsonObj.getDouble("pendingHourCount"));

		if (jsonObj.has("pendingOvertimeHourCount"))
			setPendingOvertimeHourCount(jsonObj.getDouble("pendingOvertimeHourCount"));

				
		if (jsonObj.has("dummyFlag"))
			setM_dummyFlag(jsonObj.getBoolean("dummyFlag"));
		
	}

}
