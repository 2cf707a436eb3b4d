/*
 * Holds one project's timesheet data, built from a server JSON object and written back out with
 * toJSON. The JSON constructor copies each key only when it is present, decodes HTML entities in
 * the id string, code and name, and turns each roleAssignments element into an AssignTask tagged
 * with this project's id. Fields whose keys are absent stay null. toJSON writes the getter values
 * under fixed keys and lists the assignments under activities.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimesheetProjectData implements Serializable {

    private static final String TAG = "ProjectData";

    /**
     * Local identifier reached only through get_ID and set_ID; neither the JSON constructor nor
     * toJSON reads or writes it.
     */
    private Long _ID;

    private String projectIdString;
    private String multiAssignFlag;
    private String projectCode;
    private Long projectId;
    private String projectName;
    /**
     * Filled by the JSON constructor from roleAssignments; it stays null when that key is missing
     * or JSON null, or when any element fails to parse.
     */
    private List<AssignTask> roleAssignmentsList;
    private String pricePerUnit;
    private String selfAssignOutsideOBSFlag;
    private String unitPerTimeOvertimeFactor;

    public TimesheetProjectData() {
    }

    /**
     * @return the multiAssignFlag
     */
    public String getMultiAssignFlag() {
        return multiAssignFlag;
    }

    public String getPricePerUnit() {
        return pricePerUnit;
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

    public String getProjectIdString() {
        return projectIdString;
    }
    /**
     * @return the projectName
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * @return the roleAssignments
     */
    public List<AssignTask> getRoleAssignments() {
        return roleAssignmentsList;
    }

    /**
     * @return the selfAssignOutsideOBSFlag
     */
    public String getSelfAssignOutsideOBSFlag() {
        return selfAssignOutsideOBSFlag;
    }

    /**
     * @return the unitPerTimeOvertimeFactor
     */
    public String getUnitPerTimeOvertimeFactor() {
        return unitPerTimeOvertimeFactor;
    }

    public Long get_ID() {
        return _ID;
    }

    /**
     * @param multiAssignFlag
     *            the multiAssignFlag to set
     */
    public void setMultiAssignFlag(String multiAssignFlag) {
        this.multiAssignFlag = multiAssignFlag;
    }

    public void setPricePerUnit(String pricePerUnit) {
        this.pricePerUnit = pricePerUnit;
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
    public void setProjectId(long projectId) {
        // The primitive argument is boxed here, so this setter can never store null; projectId is
        // null only while no setter has run.
        this.projectId = projectId;
    }

    public void setProjectIdString(String projectIdString) {
        this.projectIdString=projectIdString;
    }
    /**
     * @param projectName
     *            the projectName to set
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * @param list
     *            the roleAssignments to set
     */
    public void setRoleAssignments(List<AssignTask> list) {
        this.roleAssignmentsList = list;
    }

    /**
     * @param selfAssignOutsideOBSFlag
     *            the selfAssignOutsideOBSFlag to set
     */
    public void setSelfAssignOutsideOBSFlag(String selfAssignOutsideOBSFlag) {
        this.selfAssignOutsideOBSFlag = selfAssignOutsideOBSFlag;
    }

    /**
     * @param unitPerTimeOvertimeFactor
     *            the unitPerTimeOvertimeFactor to set
     */
    public void setUnitPerTimeOvertimeFactor(String unitPerTimeOvertimeFactor) {
        this.unitPerTimeOvertimeFactor = unitPerTimeOvertimeFactor;
    }

    public void set_ID(Long id) {
        this._ID = id;
    }


    /**
     * Builds a new JSONObject on each call from the getters. selfAssignOutsideOBSFlag and _ID are
     * not included. A JSONException during a put ends the puts, and the keys already written are
     * still returned.
     */
    public JSONObject toJSON() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("projectIdString", getProjectIdString());
            jsonObj.put("multiAssignFlag", getMultiAssignFlag());
            jsonObj.put("projectCode", getProjectCode());
            jsonObj.put("projectId", getProjectId());
            jsonObj.put("projectName", getProjectName());
            // The assignment list is stored under the key activities, while the JSON constructor
            // reads assignments only from roleAssignments.
            jsonObj.put("activities", getRoleAssignments());
            jsonObj.put("pricePerUnit", getPricePerUnit());
            jsonObj.put("unitPerTimeOvertimeFactor", getUnitPerTimeOvertimeFactor());
        } catch (JSONException e) {
            StringBuilder b = new StringBuilder();
            b.append("Error while creating JSON Representation for ProjectData ");
            b.append(getProjectId());
        }
        return jsonObj;
    }

    public TimesheetProjectData(JSONObject jsonObj) throws JSONException {
        if (jsonObj.has("projectIdString"))
            setProjectIdString(Html.fromHtml(jsonObj.getString("projectIdString")).toString());

        if (jsonObj.has("multiAssignFlag"))
            setMultiAssignFlag(jsonObj.getString("multiAssignFlag"));

        if (jsonObj.has("projectCode"))
            setProjectCode(Html.fromHtml(jsonObj.getString("projectCode")).toString());

        if (jsonObj.has("selfAssignOutsideOBSFlag"))
            setSelfAssignOutsideOBSFlag(jsonObj.getString("selfAssignOutsideOBSFlag"));

        // projectId must be set before roleAssignments is parsed below, because each assignment
        // copies it. getLong throws JSONException for a value that is not numeric, and that
        // exception leaves the constructor.
        if (jsonObj.has("projectId"))
            setProjectId(jsonObj.getLong("projectId"));

        // Example: a name sent as "R&amp;D" is stored as "R&D", because Html.fromHtml decodes
        // entities before toString.
        if (jsonObj.has("projectName"))
            setProjectName(Html.fromHtml(jsonObj.getString("projectName")).toString());

        if (jsonObj.has("pricePerUnit"))
            setPricePerUnit(jsonObj.getString("pricePerUnit"));

        if (jsonObj.has("unitPerTimeOvertimeFactor"))
            setUnitPerTimeOvertimeFactor(jsonObj.getString("unitPerTimeOvertimeFactor"));

        // The equals(null) test skips a roleAssignments value of JSON null, because org.json's
        // NULL sentinel reports itself equal to null.
        if (jsonObj.has("roleAssignments") && !jsonObj.get("roleAssignments").equals(null)) {
            JSONArray roleAssignments = null;
            try {
                roleAssignments = jsonObj.getJSONArray("roleAssignments");
                List<AssignTask> activities = new ArrayList<AssignTask>();

                for (int i = 0; i < roleAssignments.length(); i++) {
                    JSONObject assignTaskObj = roleAssignments.getJSONObject(i);
                    // Each element is changed in place to carry this project's id before its
                    // AssignTask is built, so the caller's JSON array is modified too.
                    assignTaskObj.put("projectId", getProjectId());
                    activities.add(new AssignTask(assignTaskObj, this.projectId));
                }
                setRoleAssignments(activities);
            } catch (JSONException e) {
            }
            setRoleAssignments(roleAssignmentsList);
        }

    }

}
