/*
 * Holds one staff-role assignment's timesheet save data: project, activity, WBS and resource ids,
 * activity dates, a pending-finished marker and a resourceHours array. The JSON constructor reads
 * each field only when it is present, parses dates with the shared Timesheet.sdf format and always
 * starts resourceHours as an empty array. toJSON writes the same fields back, formatting dates
 * with that same format. Dates that fail to parse are left null rather than stopping the load.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimsheetStaffrolesSave implements Serializable {

    private static final String TAG = "TSStaffRoleAssignment";

    private String activityCode;
    private Date activityFinishDate;
    private Long activityId;
    private Date activityStartDate;
    private Long assignmentId;
    /**
     * Holds 1 for true and 0 for false when built from the JSON boolean pendingFinished.
     */
    private Long pendingFinished; // finish
    private String projectCode;
    private Long projectId;
    private Long resourceId;

    /**
     * Per-entry hours array. The JSON constructor sets it to a new empty array and does not read
     * resourceHours from the input.
     */
    private JSONArray tsResourceHours;

    private Long wbsId;

    /**
     * Leaves every field null, including tsResourceHours, unlike the JSON constructor.
     */
    public TimsheetStaffrolesSave() {
    }

    /**
     * @return the activityCode
     */
    public String getActivityCode() {
        return activityCode;
    }

    /**
     * @return the activityFinishDate
     */
    public Date getActivityFinishDate() {
        return activityFinishDate;
    }

    /**
     * @return the activityId
     */
    public Long getActivityId() {
        return activityId;
    }

    /**
     * @return the activityStartDate
     */
    public Date getActivityStartDate() {
        return activityStartDate;
    }

    /**
     * @return the assignmentId
     */
    public Long getAssignmentId() {
        return assignmentId;
    }

    /**
     * @return the pendingFinished
     */
    public Long getPendingFinished() {
        return pendingFinished;
    }

    /**
     * @return the projectCode
     */
    public String getProjectCode() {
        return projectCode;
    }

    /**
     * @return the projectId
     */
    public Long getProjectId() {
        return projectId;
    }

    /**
     * @return the resourceId
     */
    public Long getResourceId() {
        return resourceId;
    }

    /**
     * @return the resourceHours
     */
    public JSONArray getTsResourceHours() {
        return tsResourceHours;
    }

    /**
     * @return the wbsId
     */
    public Long getWbsId() {
        return wbsId;
    }

    /**
     * @param activityCode
     *            the activityCode to set
     */
    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    /**
     * @param activityFinishDate
     *            the activityFinishDate to set
     */
    public void setActivityFinishDate(Date activityFinishDate) {
        this.activityFinishDate = activityFinishDate;
    }

    /**
     * @param activityId
     *            the activityId to set
     */
    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    /**
     * @param activityStartDate
     *            the activityStartDate to set
     */
    public void setActivityStartDate(Date activityStartDate) {
        this.activityStartDate = activityStartDate;
    }

    /**
     * @param assignmentId
     *            the assignmentId to set
     */
    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    /**
     * @param pendingFinished
     *            the pendingFinished to set
     */
    public void setPendingFinished(Long pendingFinished) {
        this.pendingFinished = pendingFinished;
    }

    /**
     * @param projectCode
     *            the projectCode to set
     */
    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    /**
     * @param projectId
     *            the projectId to set
     */
    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    /**
     * @param resourceId
     *            the resourceId to set
     */
    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * @param tsResourceHours
     *            the resourceHours to set
     */
    public void setTsResourceHours(JSONArray tsResourceHours) {
        this.tsResourceHours = tsResourceHours;
    }

    /**
     * @param wbsId
     *            the wbsId to set
     */
    public void setWbsId(Long wbsId) {
        this.wbsId = wbsId;
    }

    /**
     * Builds a fresh JSONObject from the getters; a JSONException stops the remaining puts, and
     * the keys already written are still returned.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();
        try {
            // pendingFinished is written as the stored Long, so an input of true comes back out as
            // 1.
            jsonObj.put("pendingFinished", getPendingFinished());

            if (getActivityStartDate() != null) {
                // A null start date is skipped, while the finish-date branch below calls put with
                // a null value instead.
                jsonObj.put("activityStartDate", Timesheet.sdf.format(getActivityStartDate()));
            }
            if (getActivityFinishDate() != null) {
                jsonObj.put("activityFinishDate", Timesheet.sdf.format(getActivityFinishDate()));
            } else {
                jsonObj.put("activityFinishDate", (Object) null);
            }

            jsonObj.put("activityId", getActivityId());
            jsonObj.put("projectId", getProjectId());
            jsonObj.put("resourceId", getResourceId());

            jsonObj.put("assignmentId", getAssignmentId());
            jsonObj.put("wbsId", getWbsId());
            jsonObj.put("projectCode", getProjectCode());
            jsonObj.put("activityCode", getActivityCode());
            jsonObj.put("resourceHours", getTsResourceHours());

        } catch (JSONException e) {
            StringBuilder b = new StringBuilder();
            b.append("Error while creating JSON Representation for Assignment ");
            b.append(getAssignmentId());
        }
        return jsonObj;
    }

    public TimsheetStaffrolesSave(JSONObject jsonObj) throws JSONException {
        // An empty object is rejected as well as a null one, both with JSONException.
        if (jsonObj == null || jsonObj.length() == 0) {
            throw new JSONException(
                    "Null JSON Object retrieved for Assignment");
        }

        if (jsonObj.has("activityStartDate")) {
            try {
                // An unparseable date is dropped silently and the field stays null; a missing key
                // also leaves it null.
                setActivityStartDate(Timesheet.sdf.parse(jsonObj
                        .getString("activityStartDate")));
            } catch (ParseException e) {
            }
        }
        if (jsonObj.has("activityFinishDate")) {
            try {
                setActivityFinishDate(Timesheet.sdf.parse(jsonObj
                        .getString("activityFinishDate")));
            } catch (ParseException e) {
            }
        }

        // Set before any other field, so every object built from JSON has an empty, non-null
        // array.
        setTsResourceHours(new JSONArray());

        if (jsonObj.has("pendingFinished")) {
            // getBoolean also accepts the strings "true" and "false"; any other value throws
            // JSONException out of the constructor.
            if (jsonObj.getBoolean("pendingFinished")) {
                setPendingFinished((long) 1);
            } else {
                setPendingFinished((long) 0);
            }
        }

        if (jsonObj.has("wbsId")) {
            // Each numeric id is read with getLong, which throws JSONException for a non-numeric
            // value and stops construction.
            setWbsId(jsonObj.getLong("wbsId"));
        }
        if (jsonObj.has("projectId")) {
            setProjectId(jsonObj.getLong("projectId"));
        }

        // Read after projectId, so when both keys are present projectObjectId wins. Example:
        // projectId 10 and projectObjectId 20 store 20.
        if (jsonObj.has("projectObjectId")) {
            setProjectId(jsonObj.getLong("projectObjectId"));
        }

        if (jsonObj.has("resourceId")) {
            setResourceId(jsonObj.getLong("resourceId"));
        }

        if (jsonObj.has("activityId")) {
            setActivityId(jsonObj.getLong("activityId"));
        }

        if (jsonObj.has("assignmentId")) {
            setAssignmentId(jsonObj.getLong("assignmentId"));
        }

        // projectCode and activityCode are stored as sent, without HTML decoding.
        if (jsonObj.has("projectCode")) {
            setProjectCode(jsonObj.getString("projectCode"));
        }

        if (jsonObj.has("activityCode")) {
            setActivityCode(jsonObj.getString("activityCode"));
        }

    }
}
