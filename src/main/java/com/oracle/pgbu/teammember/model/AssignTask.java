/*
 * Holds one assigned activity as a serializable bean that is filled from a server JSON object and
 * written back as JSON for upload. The JSON constructor reads each known key only when it is
 * present, decodes HTML in text values and parses dates with BaseTask.sdf, leaving any missing or
 * unparsable value null. toJSON sends a subset of the fields back and formats dates with the same
 * BaseTask.sdf, so dates go out in the pattern they came in. Identity for equals and hashCode
 * rests on activityId alone, so two instances with the same activityId count as the same task
 * whatever their other fields hold.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignTask implements Serializable {

    /**
     * Pattern yyyy-MM-dd'T'HH:mm:ssZ gives second precision followed by a numeric zone offset such
     * as +0530.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final String TAG = "AssignTask";
    /**
     * Set only through set_ID; neither the JSON constructor nor toJSON reads or writes it.
     */
    private Long _ID;
    private String activityCode;
    /**
     * The sole key for equals and hashCode; it stays null until setActivityId or a JSON activityId
     * key sets it.
     */
    private Integer activityId;
    private String activityIdString;
    private String activityName;
    private String activityStatus;
    private String activityType;
    /**
     * The Boolean and Long wrapper fields stay null when the JSON lacks their key, so callers that
     * unbox them must check for null first.
     */
    private Boolean currentUserResourceAssignment;
    private String email;
    private Date finishDate;
    private Boolean owner;
    private String phone;
    private Boolean primaryResource;
    private Long primaryResourceId;
    private Long primaryResourceObjectId;
    private String primaryRsrcName;
    private Long projectId;
    private String projectName;
    private String relationshipType;
    private Date startDate;
    private String wbsName;

    public AssignTask() {
    }

    /**
     * Two tasks are equal only when this task has a non-null activityId equal to the other's, and
     * every other field is ignored; tasks with activityId 7 from two different projects compare
     * equal, and equals returns false whenever this task's activityId is null.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof AssignTask)) {
            return false;
        } else {
            AssignTask AssignTask = (AssignTask) other;
            return activityId != null ? activityId.equals(AssignTask.activityId) : false;
        }
    }

    public String getActivityCode() {
        return activityCode;
    }

    public Integer getActivityId() {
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

    public String getActivityType() {
        return activityType;
    }

    public Boolean getCurrentUserResourceAssignment() {
        return currentUserResourceAssignment;
    }

    public String getEmail() {
        return email;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public Boolean getOwner() {
        return owner;
    }

    public String getPhone() {
        return phone;
    }

    public Boolean getPrimaryResource() {
        return primaryResource;
    }

    public Long getPrimaryResourceId() {
        return primaryResourceId;
    }

    public Long getPrimaryResourceObjectId() {
        return primaryResourceObjectId;
    }

    public String getPrimaryRsrcName() {
        return primaryRsrcName;
    }

    public Long getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getWbsName() {
        return wbsName;
    }

    public Long get_ID() {
        return _ID;
    }

    //Simply send the Activity ID as hashcode
    @Override
    public int hashCode() {
        // Hashes the same activityId that equals compares, so tasks that are equal land in the
        // same bucket.
        return activityId.hashCode();
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    /**
     * Takes a primitive int that is boxed into the Integer field, so this setter can never clear
     * the id back to null.
     */
    public void setActivityId(int activityId) {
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

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    /**
     * The primitive parameters of this and the other boolean and long setters are boxed into
     * wrapper fields, so a field set through them cannot be reset to null this way.
     */
    public void setCurrentUserResourceAssignment(boolean currentUserResourceAssignment) {
        this.currentUserResourceAssignment = currentUserResourceAssignment;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrimaryResource(boolean primaryResource) {
        this.primaryResource = primaryResource;
    }

    public void setPrimaryResourceId(long primaryResourceId) {
        this.primaryResourceId = primaryResourceId;
    }

    /**
     * Writes primaryRsrcName, the field that getPrimaryRsrcName returns and that the
     * primaryRsrcName JSON key fills.
     */
    public void setPrimaryResourceName(String primaryRsrcName) {
        this.primaryRsrcName = primaryRsrcName;
    }

    public void setPrimaryResourceObjectId(long primaryResourceObjectId) {
        this.primaryResourceObjectId = primaryResourceObjectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Writes relationshipType even though the setter name differs from the field and from
     * getRelationshipType.
     */
    public void setRelationType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setWbsName(String wbsName) {
        this.wbsName = wbsName;
    }

    public void set_ID(Long _ID) {
        this._ID = _ID;
    }

    /**
     * Builds the upload form from nine text and id keys plus the two dates; email, phone, owner,
     * relationshipType, currentUserResourceAssignment, the primary-resource flag and ids,
     * projectId and _ID are not written.
     */
    public JSONObject toJSON() {
        final JSONObject jsonObject = new JSONObject();

        try {
            // Android's JSONObject.put removes the key when the value is null, so an unset field
            // is absent from the result rather than sent as JSON null.
            jsonObject.put("activityType", getActivityType());
            jsonObject.put("activityCode", getActivityCode());
            jsonObject.put("activityStatus", getActivityStatus());
            jsonObject.put("activityIdString", getActivityIdString());
            jsonObject.put("primaryRsrcName", getPrimaryRsrcName());
            jsonObject.put("wbsName", getWbsName());
            jsonObject.put("projectName", getProjectName());
            jsonObject.put("activityId", getActivityId());
            jsonObject.put("activityName", getActivityName());
           
            // Dates are written only when set, as text in the BaseTask.sdf pattern that the JSON
            // constructor parses.
            if (getFinishDate() != null) {
                jsonObject.put("finishDate", BaseTask.sdf.format(getFinishDate()));
            }

            if (getStartDate() != null) {
                jsonObject.put("startDate", BaseTask.sdf.format(getStartDate()));
            }
          
        } catch (JSONException jsone) {
            new StringBuilder().append("Error while creating JSON Representation for AssignmentTask ").append(getActivityId());
        }

        // Returned in every case, even after a JSONException, holding whatever keys were put
        // before it.
        return jsonObject;
    }

    /**
     * Builds a task from one server array element; projectId comes from the caller because this
     * constructor never reads a projectId key. A numeric or boolean key whose value getLong,
     * getBoolean or getInt cannot coerce throws JSONException, which aborts the whole
     * construction.
     */
    public AssignTask(JSONObject jObj, Long projectId) throws JSONException {
        setProjectId(projectId);

        if (jObj.has("primaryResourceId")) {
            setPrimaryResourceId(jObj.getLong("primaryResourceId"));
        }

        if (jObj.has("primaryResourceObjectId")) {
            setPrimaryResourceObjectId(jObj.getLong("primaryResourceObjectId"));
        }

        if (jObj.has("primaryResource")) {
            setPrimaryResource(jObj.getBoolean("primaryResource"));
        }

        if (jObj.has("currentUserResourceAssignment")) {
            setCurrentUserResourceAssignment(jObj.getBoolean("currentUserResourceAssignment"));
        }

        if (jObj.has("owner")) {
            setOwner(jObj.getBoolean("owner"));
        }

        if (jObj.has("activityType")) {
            // Html.fromHtml turns markup and entities into plain text, so a value sent as R&amp;D
            // is stored as R&D; every text key below goes through the same decoding.
            setActivityType(Html.fromHtml(jObj.getString("activityType")).toString());
        }

        if (jObj.has("activityCode")) {
            setActivityCode(Html.fromHtml(jObj.getString("activityCode")).toString());
        }

        if (jObj.has("phone")) {
            setPhone(Html.fromHtml(jObj.getString("phone")).toString());
        }

        if (jObj.has("email")) {
            setEmail(Html.fromHtml(jObj.getString("email")).toString());
        }

        if (jObj.has("activityStatus")) {
            setActivityStatus(Html.fromHtml(jObj.getString("activityStatus")).toString());
        }

        if (jObj.has("activityIdString")) {
            setActivityIdString(Html.fromHtml(jObj.getString("activityIdString")).toString());
        }

        if (jObj.has("primaryRsrcName")) {
            setPrimaryResourceName(Html.fromHtml(jObj.getString("primaryRsrcName")).toString());
        }

        if (jObj.has("relationshipType")) {
            setRelationType(Html.fromHtml(jObj.getString("relationshipType")).toString());
        }

        if (jObj.has("wbsName")) {
            setWbsName(Html.fromHtml(jObj.getString("wbsName")).toString());
        }
         if (jObj.has("projectName")) {
            setProjectName(Html.fromHtml(jObj.getString("projectName")).toString());
        }

        if (jObj.has("activityId")) {
            // getInt coerces numeric strings, so "15" and 15 both give activityId 15, while a
            // non-numeric value throws JSONException.
            setActivityId(jObj.getInt("activityId"));
        }

        if (jObj.has("activityName")) {
            setActivityName(Html.fromHtml(jObj.getString("activityName")).toString());
        }

        // org.json's getString returns the text null for a JSON null, which this check skips; text
        // that does not match the BaseTask.sdf pattern raises ParseException, which is dropped,
        // leaving finishDate null, and startDate below follows the same rule.
        if (jObj.has("finishDate") && !jObj.getString("finishDate").equals("null")) {
            try {
                setFinishDate(BaseTask.sdf.parse(jObj.getString("finishDate")));
            } catch (ParseException pe) {
            }
        }
        if (jObj.has("startDate") && !jObj.getString("startDate").equals("null")) {
            try {
                setStartDate(BaseTask.sdf.parse(jObj.getString("startDate")));
            } catch (ParseException pe) {
            }
        }
    }

}
