/*
 * Holds one timesheet as received from the server: the timesheet body, its period id, settings,
 * and an error message. The JSON constructor reads the "response" and "metadata" sections, and
 * toJSON sends back only the body.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Timesheet implements Serializable{

	private static final String TAG = "Timesheet";


	private String errorMsg;
    private TimesheetData timesheetData;
    private Long timesheetPeriodId;
    private TimesheetSettings timesheetSettings;
    /**
     * One shared pattern with no time-zone field, so text is parsed and formatted in the device's
     * default zone. TimesheetData and TimesheetPeriod use it for every date they read or write.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat(
    		"yyyy-MM-dd'T'HH:mm:ss");

	public Timesheet() {
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public TimesheetData getTimesheetData() {
		return timesheetData;
	}

	public Long getTimesheetPeriodId() {
		return timesheetPeriodId;
	}

	public TimesheetSettings getTimesheetSettings() {
		return timesheetSettings;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setTimesheetData(TimesheetData timesheetData) {
		this.timesheetData = timesheetData;
	}

	public void setTimesheetPeriodId(Long timesheetPeriodId) {
		this.timesheetPeriodId = timesheetPeriodId;
	}

	public void setTimesheetSettings(TimesheetSettings timesheetSettings) {
		this.timesheetSettings = timesheetSettings;
	}


	/**
	 * Writes only the timesheet body; settings, error message and the outer wrapper are not
	 * included. Requires timesheetData to be set, which the JSON constructor does only when a
	 * "response" key exists.
	 */
	public JSONObject toJSON() {
		return getTimesheetData().toJSON();  // will return timesheetObject
	}




    /**
     * Expects a wrapper such as {"response":{...},"metadata":{"timesheetSettings":{...}}}. Either
     * section may be missing, in which case its field stays null.
     */
    public Timesheet(JSONObject jsonObject) throws JSONException {
    	// will init from server return
    	if (jsonObject == null || (jsonObject.length() == 0))
			throw new JSONException(
					"Null JSON Object retrieved for Timesheet");
        if (jsonObject.has("response")) {
        	JSONObject response = jsonObject.getJSONObject("response");
            setTimesheetData(new TimesheetData(response));
            if (response.has("timesheetPeriodId")) {
                setTimesheetPeriodId(response.getLong("timesheetPeriodId"));
            }
        }
        if (jsonObject.has("metadata")) {
        	JSONObject tsSettings = jsonObject.getJSONObject("metadata")
        			.getJSONObject("timesheetSettings");
        	// The period id read from "response" is copied into the settings before they are
        	// built. If it was never read, org.json's put with a null value removes the key
        	// instead.
        	tsSettings.put("timesheetPeriodId", getTimesheetPeriodId());
            setTimesheetSettings(new TimesheetSettings(tsSettings));
        }
    }
}
