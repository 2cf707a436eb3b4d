package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oracle.pgbu.teammember.TeamMemberApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings for timesheets. The overtime flag is not a field: it lives in the default
 * SharedPreferences, so every instance shares it and it survives a restart.
 */
public class TSResourceSettings implements Serializable{

	private static final String		TAG									= "TSResourceSettings";

	private	Long	_ID;

	private	Long	timesheetPeriodId;
	private	Boolean	dailyFlag;

	private	Boolean	editResourceTimesheetPriv;

	/**
	 * Filled from a bracketed list such as "[0,6]". Entries may be null when a part of that list
	 * is not a number.
	 */
	private	Integer[]	nonWorkDaysIndices;

	public TSResourceSettings() {
		
	}
	
	/**
	 * @return dailyFlag
	 */
	public Boolean getDailyFlag() {
		return dailyFlag;
	}
	
	/**
	 * @return editResourceTimesheetPriv
	 */
	public Boolean getEditResourceTimesheetPriv() {
		return editResourceTimesheetPriv;
	}
	
	/**
	 * @return nonWorkDaysIndices
	 */
	public Integer[] getNonWorkDaysIndices() {
		return nonWorkDaysIndices;
	}
	
	/**
	 * @return the overtimeEnabled
	 * 
	 * get overtime enabled from the default SharedPreferences
	 * if it is not set in the preferences, true is default
	 */
	public Boolean getOvertimeEnabled() {
		// Each call reads the app-wide preference, so a change made through any instance shows
		// here at once.
		Context context = TeamMemberApplication.getAppContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("OVERTIME_ENABLED", true);
	}
	
	/**
	 * @return the timesheetPeriodId
	 */
	public Long getTimesheetPeriodId() {
		return timesheetPeriodId;
	}
	
	/**
	 * @return the _ID
	 */
	public Long get_ID() {
		return _ID;
	}

	/**
	 * @param dailyFlag
	 *            the dailyFlag to set
	 */
	public void setDailyFlag(Boolean dailyFlag) {
		this.dailyFlag = dailyFlag;
	}

	/**
	 * @param editResourceTimesheetPriv
	 *            the editResourceTimesheetPriv to set
	 */
	public void setEditResourceTimesheetPriv(Boolean editResourceTimesheetPriv) {
		this.editResourceTimesheetPriv = editResourceTimesheetPriv;
	}

	/**
	 * @param nonWorkDaysIndices
	 *            the nonWorkDaysIndices to set
	 */
	public void setNonWorkDaysIndices(Integer[] nonWorkDaysIndices) {
		this.nonWorkDaysIndices = nonWorkDaysIndices;
	}

	/**
	 * @param overtimeEnabled the overtimeEnabled to set
	 * 
	 * Set overtime enabled to the default SharedPreferences
	 */
	public void setOvertimeEnabled(Boolean overtimeEnabled) {
		Context context = TeamMemberApplication.getAppContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes synchronously on the calling thread and its result is ignored.
		prefs.edit().putBoolean("OVERTIME_ENABLED", overtimeEnabled).commit();
	}

	/**
	 * @param timesheetPeriodId
	 *            the timesheetPeriodId to set
	 */
	public void setTimesheetPeriodId(Long timesheetPeriodId) {
		this.timesheetPeriodId = timesheetPeriodId;
	}

	/**
	 * @param _ID
	 *            the _ID to set
	 */
	public void set_ID(Long _ID) {
		this._ID = _ID;
	}


	public TSResourceSettings(JSONObject jsonObj) throws JSONException {

		if (jsonObj == null || jsonObj.length() == 0) {
			throw new JSONException("Null JSON Object retrieved for TSResourceSettings");
		}

		if (jsonObj.has("timesheetPeriodId"))
			setTimesheetPeriodId(jsonObj.getLong("timesheetPeriodId"));
				
		if (jsonObj.has("dailyFlag"))
			setDailyFlag(jsonObj.getBoolean("dailyFlag"));

		// Parsing this key writes straight to SharedPreferences, so building an object from JSON
		// changes the app-wide setting as a side effect.
		if (jsonObj.has("OVERTIME_ENABLED"))
			setOvertimeEnabled(jsonObj.getBoolean("OVERTIME_ENABLED"));

		if (jsonObj.has("EDIT_RESOURCE_TIMESHEET_PRIV"))
			setEditResourceTimesheetPriv(jsonObj.getBoolean("EDIT_RESOURCE_TIMESHEET_PRIV"));

		if (jsonObj.has("NON_WORK_DAYS_INDICES"))
			setNonWorkDaysIndices(convertStringToIntArray(jsonObj.getString("NON_WORK_DAYS_INDICES")));
			
	}
	
	/*
	 * This method converts the passed in String, which must be in the format "[0,6]" and returns
	 * an Array of ints with the elements in the brackets
	 * 
	 * @params str The String to convert
	 * 
	 * @return The String as an Integer[]
	 *
	 */
	public static Integer[] convertStringToIntArray(String str){
		
		//Clean up the String, remove any left/right brackets
		String[] strArray = str.replace("[", "").replace("]", "").split(",");
		//create with an Integer[]
		Integer[] intArray = new Integer[strArray.length];
		
		// "[0, 6]" gives {0, 6} and "[0,x]" gives {0, null}. "[]" gives {null}, because splitting
		// an empty string yields one empty part. A null str throws NullPointerException.
		for(int i=0; i<strArray.length; i++){
			try{
				
				intArray[i] = Integer.parseInt(strArray[i].trim());
				
			}catch(NumberFormatException e){
				// entries that are not numbers stay null
			}
		}
		
		return intArray;
		
	}

}
