/*
 * Maps one timesheet's body between JSON and fields: dates, status, period id, and lists of
 * assignments and non-work entries. Parsing reads the period id first and stamps it into every
 * child entry before that entry is built. toJSON writes the same keys back, and a list that was
 * never set is left out.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;
import android.util.Log;

import com.oracle.pgbu.teammember.utils.TimesheetStatusEnum;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimesheetData implements Serializable {

	private static final String TAG = "TimesheetData";

	private Date endDate;
	private Date startDate;
	private TimesheetStatusEnum status;
	private Long timesheetPeriodId;
	private List<TSAssignment> tsAssignments;
	private List<TSNonWorks> tsNonWorks;

	public TimesheetData() {
	}

	/**
	 * Calls getTsAssignments without a null check, so it is only called after toJSON has checked
	 * that the list is set.
	 */
	private JSONArray getTsAssignmentsJSON() {
		JSONArray jsonArray = new JSONArray();
		for (TSAssignment ts : getTsAssignments()) {
			jsonArray.put(ts.toJSON());
		}
		return jsonArray;
	}

	private JSONArray getTsNonWorksJSON() {
		JSONArray jsonArray = new JSONArray();
		for (TSNonWorks tsnw : getTsNonWorks()) {
			jsonArray.put(tsnw.toJSON());
		}
		return jsonArray;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public TimesheetStatusEnum getStatus() {
		return status;
	}

	public Long getTimesheetPeriodId() {
		return timesheetPeriodId;
	}

	public List<TSAssignment> getTsAssignments() {
		return tsAssignments;
	}

	public List<TSNonWorks> getTsNonWorks() {
		return tsNonWorks;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStatus(TimesheetStatusEnum status) {
		this.status = status;
	}

	public void setTimesheetPeriodId(Long timesheetPeriodId) {
		this.timesheetPeriodId = timesheetPeriodId;
	}

	public void setTsAssignments(List<TSAssignment> tsAssignments) {
		this.tsAssignments = tsAssignments;
	}

	public void setTsNonWorks(List<TSNonWorks> tsNonWorks) {
		this.tsNonWorks = tsNonWorks;
	}

	// Outgoing for TimesheetData
	public JSONObject toJSON() {
		// Output uses the same keys the JSON constructor reads, so a parsed object can be written
		// back in the same shape.
		JSONObject timesheetObj = new JSONObject();
		try {
			timesheetObj.put("status", getStatus());
			timesheetObj.put("startDate",
					Timesheet.sdf.format(getStartDate()));
			timesheetObj.put("endDate",
					Timesheet.sdf.format(getEndDate()));
			if (getTsAssignments() != null) {
				timesheetObj.put("assignments", getTsAssignmentsJSON());
			}
			if (getTsNonWorks() != null) {
				timesheetObj.put("nonworks", getTsNonWorksJSON());
			}
			// A null period id makes org.json drop the key rather than write null.
			timesheetObj.put("timesheetPeriodId", getTimesheetPeriodId());
		} catch (JSONException e) {
			// On a JSON error the object built so far is still returned, so callers may receive a
			// partial object.
			Log.e(TAG,
					"Error while creating JSONRepresentation for Timesheet Data"
							+ getTimesheetPeriodId());
		}
		return timesheetObj; // Timesheet data will be send in this format
	}

	/**
	 * Every failure, checked or not, leaves through sneakyThrow. Callers can therefore get a
	 * JSONException even though the signature declares none.
	 */
	public TimesheetData(JSONObject jsonObject) {
		try {
			if (jsonObject == null || (jsonObject.length() == 0))
				throw new JSONException(
						"Null JSON Object retrieved for Timesheet data");
			// Read before the lists because each child entry below is given this id.
			if (jsonObject.has("timesheetPeriodId")) {
				setTimesheetPeriodId(jsonObject.getLong("timesheetPeriodId"));
			}
			if (jsonObject.has("endDate")) {
				// A date that does not match the shared pattern is skipped silently, leaving that
				// field null.
				try {
					setEndDate(Timesheet.sdf.parse(jsonObject
							.getString("endDate")));
				} catch (ParseException e) {
				}
			}
			if (jsonObject.has("startDate")) {
				try {
					setStartDate(Timesheet.sdf.parse(jsonObject
							.getString("startDate")));
				} catch (ParseException e) {
				}
			}
			if (jsonObject.has("status")) {
				// The literal text "null" leaves status null. Any other text is HTML-decoded and
				// must then match a TimesheetStatusEnum constant name exactly, or valueOf throws.
				if (!jsonObject.getString("status").equals("null")) {
					setStatus(TimesheetStatusEnum.valueOf(Html.fromHtml(
							jsonObject.getString("status")).toString()));
				}

			}
			// A malformed entry fails the whole parse rather than leaving a partial list.
			try {
				if (jsonObject.has("assignments")) {
					JSONArray assignments = jsonObject.getJSONArray("assignments");
					// The list is created only when the key is present. Without it the field stays
					// null (not empty), and toJSON then omits "assignments".
					tsAssignments = new ArrayList<TSAssignment>();
					for (int ix = 0; ix < assignments.length(); ix++) {
						JSONObject tsAssignmentJSON = assignments
								.getJSONObject(ix);
						// This writes into the caller's JSON entry itself, so the source array is
						// changed as well.
						tsAssignmentJSON.put("timesheetPeriodId",
								getTimesheetPeriodId());
						tsAssignments.add(new TSAssignment(tsAssignmentJSON));
					}
				}
			} catch (JSONException e) {
				throw e;
			}
			setTsAssignments(tsAssignments);
			try {
				if (jsonObject.has("nonworks")) {
					JSONArray nonWorks = jsonObject.getJSONArray("nonworks");
					// Same rules as assignments: created only when "nonworks" is present, and each
					// entry gets the period id before it is built.
					tsNonWorks = new ArrayList<TSNonWorks>();
					for (int i = 0; i < nonWorks.length(); i++) {
						JSONObject timesheetnonWorks = nonWorks.getJSONObject(i);
						timesheetnonWorks.put("timesheetPeriodId",
								getTimesheetPeriodId());
						tsNonWorks.add(new TSNonWorks(timesheetnonWorks));
					}
				}
			} catch (JSONException e) {
				throw e;
			}
			setTsNonWorks(tsNonWorks);
		} catch (Throwable e) {
			// Rethrows the original exception unchanged rather than wrapping it.
			throw sneakyThrow(e);
		}
	}

	// Rethrows checked exceptions without declaring them on the constructor.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
