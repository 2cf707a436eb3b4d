/*
 * Holds server-wide display and policy settings parsed from a JSON array whose first element
 * carries them. The JSON constructor reads the four keys in order and silently swallows any
 * JSONException, so a missing or wrongly typed key leaves it and every later field at its default;
 * for example startDayOfWeek then stays Calendar.SUNDAY.
 */
package com.oracle.pgbu.teammember.beans;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSettings implements Serializable {

	private static final long serialVersionUID = -1337886524856884364L;
	private String decimalSymbol;
	private String digitGroupingSymbol;
	private boolean passwordPolicyEnabled;
	/**
	 * Uses the Calendar day constants, Calendar.SUNDAY through Calendar.SATURDAY; the setter and
	 * the JSON constructor store the int as given.
	 */
	private int startDayOfWeek = Calendar.SUNDAY;

	public ApplicationSettings() {

	}

	public String getDecimalSymbol() {
		return decimalSymbol;
	}

	public String getDigitGroupingSymbol() {
		return digitGroupingSymbol;
	}

	public int getStartDayOfWeek() {
		return startDayOfWeek;
	}

	public boolean isPasswordPolicyEnabled() {
		return passwordPolicyEnabled;
	}

	public void setDecimalSymbol(final String decimalSymbol) {
		this.decimalSymbol = decimalSymbol;
	}

	public void setDigitGroupingSymbol(final String digitGroupingSymbol) {
		this.digitGroupingSymbol = digitGroupingSymbol;
	}

	public void setPasswordPolicyEnabled(final boolean passwordPolicyEnabled) {
		this.passwordPolicyEnabled = passwordPolicyEnabled;
	}

	public void setStartDayOfWeek(final int startDayOfWeek) {
		this.startDayOfWeek = startDayOfWeek;
	}

	public ApplicationSettings(final String json) {
		JSONArray array = null;
		try {
			// An empty array makes getJSONObject(0) throw, leaving all four fields at their
			// defaults.
			array = new JSONArray(json);
			final JSONObject obj = array.getJSONObject(0);
			decimalSymbol = obj.getString("decimalSymbol");
			digitGroupingSymbol = obj.getString("digitGroupingSymbol");
			passwordPolicyEnabled = obj.getBoolean("passwordPolicyEnabled");
			startDayOfWeek = obj.getInt("startDayOfWeek");
		} catch (final JSONException e) {

		}

	}
}
