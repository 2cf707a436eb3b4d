/*
 * Holds one timesheet period: its dates, current and previous status, server time, error message,
 * and ids. It is built from server JSON and written back out through toJSON, which toString also
 * uses. Dates are handled with the pattern shared from Timesheet.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import com.oracle.pgbu.teammember.utils.TimesheetStatusEnum;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimesheetPeriod implements Serializable {

	private static final String TAG = "TimesheetPeriod";
	private Long _ID;
	private Date endDate;
	private String errorMsg;
	private TimesheetStatusEnum previousTSStatus;
	private String serverTime;
	private Date startDate;
	private TimesheetStatusEnum status;
	private Long timesheetPeriodId;

	public TimesheetPeriod() {
	}

	public Date getEndDate() {
		return endDate;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public TimesheetStatusEnum getPreviousTSStatus() {
		return previousTSStatus;
	}
	public String getServerTime() {
		return serverTime;
	}

	public Date getStartDate() {
		return startDate;
	}

	public TimesheetStatusEnum getStatus() {
		return status;
	}

	public Long getTimesheetPeriodID() {
		return timesheetPeriodId;
	}

	public Long get_ID() {
		return _ID;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public void setPreviousTSStatus(TimesheetStatusEnum previousTSStatus) {
		this.previousTSStatus = previousTSStatus;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStatus(TimesheetStatusEnum status) {
		this.status = status;
	}


	public void setTimesheetPeriodID(Long timesheetPeriodId) {
		this.timesheetPeriodId = timesheetPeriodId;
	}


	public void set_ID(Long _ID) {
		this._ID = _ID;
	}


	/**
	 * Fields that are null drop their key because of how org.json's put treats null. Status values
	 * are stored as enum objects.
	 */
	public JSONObject toJSON() {
		JSONObject timesheetPeriod = new JSONObject();
		try {
			timesheetPeriod.put("timesheetPeriodId", getTimesheetPeriodID());
			timesheetPeriod.put("status", getStatus());
			timesheetPeriod.put("errorMsg", getErrorMsg());
			timesheetPeriod.put("startDate",
					Timesheet.sdf.format(getStartDate()));
			timesheetPeriod.put("endDate", Timesheet.sdf.format(getEndDate()));
			timesheetPeriod.put("serverTime", getServerTime());
			timesheetPeriod.put("previousTSStatus", getPreviousTSStatus());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timesheetPeriod;
	}
	/**
	 * Gives the JSON text, so logging a period shows the same fields toJSON writes.
	 */
	@Override
	public String toString() {
		return toJSON().toString();
	}

	/**
	 * Unlike TimesheetData, this constructor declares JSONException directly, and it throws that
	 * exception for a null or empty object.
	 */
	public TimesheetPeriod(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null || (jsonObject.length() == 0))
			throw new JSONException(
					"Null JSON Object retrieved for TimesheetPeriod");
		if (jsonObject.has("timesheetPeriodId")) {
			setTimesheetPeriodID(jsonObject.getLong("timesheetPeriodId"));
		}
		// There is no literal "null" check here, so any value present must HTML-decode to a
		// TimesheetStatusEnum constant name, or valueOf throws IllegalArgumentException out of the
		// constructor.
		if (jsonObject.has("status")) {
			setStatus(TimesheetStatusEnum.valueOf(Html.fromHtml(
					jsonObject.getString("status")).toString()));
		}
		if (jsonObject.has("endDate")){
			// A date that does not parse is skipped silently, leaving that field null.
			try {
				setEndDate(Timesheet.sdf.parse(jsonObject
						.getString("endDate")));
			} catch (ParseException e) {
			}
		}
		if (jsonObject.has("startDate")){
			try {
				setStartDate(Timesheet.sdf.parse(jsonObject
						.getString("startDate")));
			} catch (ParseException e) {
			}
		}
		// Reads the key "prevTSStatus", while toJSON writes "previousTSStatus".
		if (jsonObject.has("prevTSStatus")) {
			if (!jsonObject.getString("prevTSStatus").equals("null")) {
				setPreviousTSStatus(TimesheetStatusEnum.valueOf(Html.fromHtml(
						jsonObject.getString("prevTSStatus")).toString()));
			}
		} else {
			// A missing key gives the NULL constant, but a present key with the text "null" leaves
			// the field as a Java null. Code reading this field has to handle both.
			setPreviousTSStatus(TimesheetStatusEnum.valueOf("NULL"));
		}
		if (jsonObject.has("serverTime")) {
			// Kept as HTML-decoded text; it is not parsed into a Date.
			if (!jsonObject.getString("serverTime").equals("null")) {
				setServerTime(Html.fromHtml(
						jsonObject.getString("serverTime")).toString());
			}
		}
	}
}
