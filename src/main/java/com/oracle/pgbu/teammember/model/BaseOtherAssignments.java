/*
 * Holds one assignment record as plain fields and converts it to and from a JSONObject, so the
 * same object can be filled from a server response or from a JSON copy and written back out. The
 * JSON constructor reads each known key only when it is present, so missing keys leave the field
 * defaults in place, and getJson writes every field under the same key the constructor reads.
 * Dates travel as text in the shared sdf pattern, and parseDate is the only path that turns that
 * text back into Date values. Text, number, boolean and date fields are handled in separate
 * groups, each read with its own JSON getter.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An assignment of another resource on an activity (GET/PUT /tasks/assignments/{activityObjectId}),
 * stored by OtherResourceAssignmentDAO. Object ids are kept as text. reviewRequired is kept as the
 * text "true"/"false", the form the DAO reads it back in.
 */
public class BaseOtherAssignments implements Serializable {
	/**
	 * Fixed serialization id; changing it makes instances serialized with the old id fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -2263404618312553719L;

	/**
	 * Date format of the JSON and of the stored dates; the same pattern as BaseTask.sdf, which the
	 * DAO parses them with.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Null until set; getJson leaves out the "_ID" key while it is null, and the JSON constructor
	 * reads it with getLong, so a copy made by getJson and read back keeps the same value.
	 */
	private Long _ID;
	private String activityObjectId;
	private String assignmentObjectId;
	private String activityId;
	private String activityName;
	private String createdFrom;
	private String resourceId;
	private String resourceName;
	private String resourceType;
	private String roleId;
	private String roleName;
	private String projectObjectId;
	private String projectId;
	private String projectName;
	private String wbsName;
	private String wbsObjectId;
	/**
	 * These two unit values are kept as text and never parsed into numbers here; a JSON number
	 * under either key is taken in its string form by getString and written back as a string.
	 */
	private String plannedUnits;
	private String staffedRemainingUnits;
	/**
	 * Raw text behind isReviewRequired; the constructor's getString turns a JSON boolean true into
	 * "true", and getJson writes the parsed boolean back, so the value survives a round trip.
	 */
	private String reviewRequired;
	private String primaryKey;
	private String status;
	private String objectId;
	private String formattedActualUnits;
	private String formattedRemamainingUnits;
	private String unitOfMeasureAbbreviation;
	/**
	 * Numeric fields start at 0.0, so an instance built from JSON without these keys still writes
	 * 0.0 for each; a setter given null makes getJson leave the key out instead.
	 */
	private Double actualRegularUnits = 0.0;
	private Double actualUnits = 0.0;
	private Double remainingUnits = 0.0;
	private Double remainingDuration = 0.0;
	private Double percentComplete = 0.0;
	private Double hoursToDaysFactor = 0.0;
	/**
	 * Flags start false, so absent JSON keys read as false, never null, unless a setter is given
	 * null.
	 */
	private Boolean completed = false;
	private Boolean started = false;
	private Boolean hasTimeSheetAccess = false;
	private Boolean primaryResource = false;
	private Boolean flagged = false;
	private Boolean starringAllowed = false;
	private Boolean currentUserResourceAssignment = false;
	private Boolean timeDisplayed = false;
	private Boolean owner = false;
	/**
	 * Starts at 0; read with getInt, so a fractional JSON value such as 2.9 is truncated to 2.
	 */
	private Integer unreadCommentCount = 0;
	/**
	 * Date fields start null and are filled only through parseDate in the JSON constructor or
	 * through the setters; getJson writes each as sdf text only when it is non-null.
	 */
	private Date startDate;
	private Date finishDate;
	private Date actualStartDate;
	private Date actualFinishDate;
	private Date plannedStartDate;
	private Date plannedFinishDate;
	private Date remainingFinishDate;
	private Date remainingEarlyStartDate;
	private Date remainingEarlyFinishDate;

	/**
	 * Leaves numbers at 0.0, flags false, the count 0, and all text fields and dates null.
	 */
	public BaseOtherAssignments() {
	}

	/**
	 * Only keys present in the JSON are applied. "_ID" is present only in the JSON that getJson
	 * wrote for the offline queue.
	 */
	public BaseOtherAssignments(JSONObject json) throws JSONException {
		// Every block below has the same shape: has() guards the read, so a missing key keeps the
		// field's initial value, while a present key whose value the numeric or boolean getter
		// cannot convert throws JSONException out of the constructor.
		if (json.has("_ID")) {
			set_ID(json.getLong("_ID"));
		}
		if (json.has("activityObjectId")) {
			setActivityObjectId(json.getString("activityObjectId"));
		}
		if (json.has("assignmentObjectId")) {
			setAssignmentObjectId(json.getString("assignmentObjectId"));
		}
		if (json.has("activityId")) {
			setActivityId(json.getString("activityId"));
		}
		if (json.has("activityName")) {
			setActivityName(json.getString("activityName"));
		}
		if (json.has("createdFrom")) {
			setCreatedFrom(json.getString("createdFrom"));
		}
		if (json.has("resourceId")) {
			setResourceId(json.getString("resourceId"));
		}
		if (json.has("resourceName")) {
			setResourceName(json.getString("resourceName"));
		}
		if (json.has("resourceType")) {
			setResourceType(json.getString("resourceType"));
		}
		if (json.has("roleId")) {
			setRoleId(json.getString("roleId"));
		}
		if (json.has("roleName")) {
			setRoleName(json.getString("roleName"));
		}
		if (json.has("projectObjectId")) {
			setProjectObjectId(json.getString("projectObjectId"));
		}
		if (json.has("projectId")) {
			setProjectId(json.getString("projectId"));
		}
		if (json.has("projectName")) {
			setProjectName(json.getString("projectName"));
		}
		if (json.has("wbsName")) {
			setWbsName(json.getString("wbsName"));
		}
		if (json.has("wbsObjectId")) {
			setWbsObjectId(json.getString("wbsObjectId"));
		}
		if (json.has("plannedUnits")) {
			setPlannedUnits(json.getString("plannedUnits"));
		}
		if (json.has("staffedRemainingUnits")) {
			setStaffedRemainingUnits(json.getString("staffedRemainingUnits"));
		}
		if (json.has("reviewRequired")) {
			setReviewRequired(json.getString("reviewRequired"));
		}
		if (json.has("primaryKey")) {
			setPrimaryKey(json.getString("primaryKey"));
		}
		if (json.has("status")) {
			setStatus(json.getString("status"));
		}
		if (json.has("objectId")) {
			setObjectId(json.getString("objectId"));
		}
		if (json.has("formattedActualUnits")) {
			setFormattedActualUnits(json.getString("formattedActualUnits"));
		}
		if (json.has("formattedRemamainingUnits")) {
			setFormattedRemamainingUnits(json.getString("formattedRemamainingUnits"));
		}
		if (json.has("unitOfMeasureAbbreviation")) {
			setUnitOfMeasureAbbreviation(json.getString("unitOfMeasureAbbreviation"));
		}
		// getDouble accepts a JSON number or numeric text, so 7.5 and "7.5" both give 7.5;
		// non-numeric text throws JSONException.
		if (json.has("actualRegularUnits")) {
			setActualRegularUnits(json.getDouble("actualRegularUnits"));
		}
		if (json.has("actualUnits")) {
			setActualUnits(json.getDouble("actualUnits"));
		}
		if (json.has("remainingUnits")) {
			setRemainingUnits(json.getDouble("remainingUnits"));
		}
		if (json.has("remainingDuration")) {
			setRemainingDuration(json.getDouble("remainingDuration"));
		}
		if (json.has("percentComplete")) {
			setPercentComplete(json.getDouble("percentComplete"));
		}
		if (json.has("hoursToDaysFactor")) {
			setHoursToDaysFactor(json.getDouble("hoursToDaysFactor"));
		}
		// getBoolean accepts a JSON boolean or the text "true" or "false" in any letter case; any
		// other value throws JSONException.
		if (json.has("completed")) {
			setCompleted(json.getBoolean("completed"));
		}
		if (json.has("started")) {
			setStarted(json.getBoolean("started"));
		}
		if (json.has("hasTimeSheetAccess")) {
			setHasTimeSheetAccess(json.getBoolean("hasTimeSheetAccess"));
		}
		if (json.has("primaryResource")) {
			setPrimaryResource(json.getBoolean("primaryResource"));
		}
		if (json.has("flagged")) {
			setFlagged(json.getBoolean("flagged"));
		}
		// The JSON key "isStarringAllowed" differs from the field name; getJson writes the same
		// key, so a rename must change both places.
		if (json.has("isStarringAllowed")) {
			setStarringAllowed(json.getBoolean("isStarringAllowed"));
		}
		if (json.has("currentUserResourceAssignment")) {
			setCurrentUserResourceAssignment(json.getBoolean("currentUserResourceAssignment"));
		}
		if (json.has("timeDisplayed")) {
			setTimeDisplayed(json.getBoolean("timeDisplayed"));
		}
		if (json.has("owner")) {
			setOwner(json.getBoolean("owner"));
		}
		if (json.has("unreadCommentCount")) {
			setUnreadCommentCount(json.getInt("unreadCommentCount"));
		}
		// Dates come last and pass the current field value as the fallback; in a fresh object that
		// value is null, so an absent, JSON-null or unparseable date leaves the field null.
		setStartDate(parseDate(json, "startDate", getStartDate()));
		setFinishDate(parseDate(json, "finishDate", getFinishDate()));
		setActualStartDate(parseDate(json, "actualStartDate", getActualStartDate()));
		setActualFinishDate(parseDate(json, "actualFinishDate", getActualFinishDate()));
		setPlannedStartDate(parseDate(json, "plannedStartDate", getPlannedStartDate()));
		setPlannedFinishDate(parseDate(json, "plannedFinishDate", getPlannedFinishDate()));
		setRemainingFinishDate(parseDate(json, "remainingFinishDate", getRemainingFinishDate()));
		setRemainingEarlyStartDate(parseDate(json, "remainingEarlyStartDate", getRemainingEarlyStartDate()));
		setRemainingEarlyFinishDate(parseDate(json, "remainingEarlyFinishDate", getRemainingEarlyFinishDate()));
	}

	/**
	 * Returns the date under the key, or the given value when the key is absent or the date does
	 * not parse.
	 */
	private static Date parseDate(JSONObject json, String key, Date value) throws JSONException {
		// The isNull check makes a key holding JSON null fall back to the given value, the same as
		// a missing key.
		if (json.has(key) && !json.isNull(key)) {
			try {
				// sdf.parse reads from the start of the text and stops once the pattern is
				// matched, so trailing text such as fractional seconds or a zone suffix is ignored
				// and the time is taken in the device's default time zone; a value with only a day
				// part throws ParseException.
				return sdf.parse(json.getString(key));
			} catch (ParseException e) {
				// A parse failure is only printed; the caller receives the fallback and
				// construction goes on with the next field.
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * The assignment as JSON, in the form the constructor reads, for the server and the offline
	 * queue. Null fields are left out.
	 */
	public JSONObject getJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("_ID", _ID);
			json.put("activityObjectId", activityObjectId);
			json.put("assignmentObjectId", assignmentObjectId);
			json.put("activityId", activityId);
			json.put("activityName", activityName);
			json.put("createdFrom", createdFrom);
			json.put("resourceId", resourceId);
			json.put("resourceName", resourceName);
			json.put("resourceType", resourceType);
			json.put("roleId", roleId);
			json.put("roleName", roleName);
			json.put("projectObjectId", projectObjectId);
			json.put("projectId", projectId);
			json.put("projectName", projectName);
			json.put("wbsName", wbsName);
			json.put("wbsObjectId", wbsObjectId);
			json.put("plannedUnits", plannedUnits);
			json.put("staffedRemainingUnits", staffedRemainingUnits);
			// Written as a boolean from isReviewRequired, not the raw text; read back through
			// getString this becomes "true" or "false", so a stored "yes" returns as "false".
			json.put("reviewRequired", isReviewRequired());
			json.put("primaryKey", primaryKey);
			json.put("status", status);
			json.put("objectId", objectId);
			json.put("formattedActualUnits", formattedActualUnits);
			json.put("formattedRemamainingUnits", formattedRemamainingUnits);
			json.put("unitOfMeasureAbbreviation", unitOfMeasureAbbreviation);
			// A NaN or infinite value in any of these doubles makes put throw JSONException, so
			// every key after it, the dates included, is absent from the returned object.
			json.put("actualRegularUnits", actualRegularUnits);
			json.put("actualUnits", actualUnits);
			json.put("remainingUnits", remainingUnits);
			json.put("remainingDuration", remainingDuration);
			json.put("percentComplete", percentComplete);
			json.put("hoursToDaysFactor", hoursToDaysFactor);
			json.put("completed", completed);
			json.put("started", started);
			json.put("hasTimeSheetAccess", hasTimeSheetAccess);
			json.put("primaryResource", primaryResource);
			json.put("flagged", flagged);
			// Same key the constructor reads, not the field name.
			json.put("isStarringAllowed", starringAllowed);
			json.put("currentUserResourceAssignment", currentUserResourceAssignment);
			json.put("timeDisplayed", timeDisplayed);
			json.put("owner", owner);
			json.put("unreadCommentCount", unreadCommentCount);
			// Formatted with the same sdf the constructor parses with, so a date written here
			// reads back to the same second; milliseconds are dropped because the pattern ends at
			// seconds.
			if (startDate != null) {
				json.put("startDate", sdf.format(startDate));
			}
			if (finishDate != null) {
				json.put("finishDate", sdf.format(finishDate));
			}
			if (actualStartDate != null) {
				json.put("actualStartDate", sdf.format(actualStartDate));
			}
			if (actualFinishDate != null) {
				json.put("actualFinishDate", sdf.format(actualFinishDate));
			}
			if (plannedStartDate != null) {
				json.put("plannedStartDate", sdf.format(plannedStartDate));
			}
			if (plannedFinishDate != null) {
				json.put("plannedFinishDate", sdf.format(plannedFinishDate));
			}
			if (remainingFinishDate != null) {
				json.put("remainingFinishDate", sdf.format(remainingFinishDate));
			}
			if (remainingEarlyStartDate != null) {
				json.put("remainingEarlyStartDate", sdf.format(remainingEarlyStartDate));
			}
			if (remainingEarlyFinishDate != null) {
				json.put("remainingEarlyFinishDate", sdf.format(remainingEarlyFinishDate));
			}
		} catch (JSONException e) {
			// Only printed; the caller always receives a JSONObject, possibly partial, never null.
			e.printStackTrace();
		}
		return json;
	}

	public Long get_ID() {
		return _ID;
	}

	public void set_ID(Long _ID) {
		this._ID = _ID;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so null, an empty string
	 * or "1" all give false.
	 */
	public boolean isReviewRequired() {
		return Boolean.parseBoolean(reviewRequired);
	}

	/**
	 * Unboxes owner, so calling this after setOwner(null) throws NullPointerException; the JSON
	 * constructor never passes null, since getBoolean returns a primitive.
	 */
	public boolean isOwner() {
		return owner;
	}

	public String getActivityObjectId() {
		return activityObjectId;
	}

	public void setActivityObjectId(String activityObjectId) {
		this.activityObjectId = activityObjectId;
	}

	public String getAssignmentObjectId() {
		return assignmentObjectId;
	}

	public void setAssignmentObjectId(String assignmentObjectId) {
		this.assignmentObjectId = assignmentObjectId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getCreatedFrom() {
		return createdFrom;
	}

	public void setCreatedFrom(String createdFrom) {
		this.createdFrom = createdFrom;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getProjectObjectId() {
		return projectObjectId;
	}

	public void setProjectObjectId(String projectObjectId) {
		this.projectObjectId = projectObjectId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getWbsName() {
		return wbsName;
	}

	public void setWbsName(String wbsName) {
		this.wbsName = wbsName;
	}

	public String getWbsObjectId() {
		return wbsObjectId;
	}

	public void setWbsObjectId(String wbsObjectId) {
		this.wbsObjectId = wbsObjectId;
	}

	public String getPlannedUnits() {
		return plannedUnits;
	}

	public void setPlannedUnits(String plannedUnits) {
		this.plannedUnits = plannedUnits;
	}

	public String getStaffedRemainingUnits() {
		return staffedRemainingUnits;
	}

	public void setStaffedRemainingUnits(String staffedRemainingUnits) {
		this.staffedRemainingUnits = staffedRemainingUnits;
	}

	/**
	 * Returns the raw text, which may be null or any string the JSON held; use isReviewRequired
	 * for the boolean meaning.
	 */
	public String getReviewRequired() {
		return reviewRequired;
	}

	public void setReviewRequired(String reviewRequired) {
		this.reviewRequired = reviewRequired;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getFormattedActualUnits() {
		return formattedActualUnits;
	}

	public void setFormattedActualUnits(String formattedActualUnits) {
		this.formattedActualUnits = formattedActualUnits;
	}

	public String getFormattedRemamainingUnits() {
		return formattedRemamainingUnits;
	}

	public void setFormattedRemamainingUnits(String formattedRemamainingUnits) {
		this.formattedRemamainingUnits = formattedRemamainingUnits;
	}

	public String getUnitOfMeasureAbbreviation() {
		return unitOfMeasureAbbreviation;
	}

	public void setUnitOfMeasureAbbreviation(String unitOfMeasureAbbreviation) {
		this.unitOfMeasureAbbreviation = unitOfMeasureAbbreviation;
	}

	/**
	 * Double getters return 0.0 by default, the parsed JSON value, or null only after a setter
	 * stored null.
	 */
	public Double getActualRegularUnits() {
		return actualRegularUnits;
	}

	public void setActualRegularUnits(Double actualRegularUnits) {
		this.actualRegularUnits = actualRegularUnits;
	}

	public Double getActualUnits() {
		return actualUnits;
	}

	public void setActualUnits(Double actualUnits) {
		this.actualUnits = actualUnits;
	}

	public Double getRemainingUnits() {
		return remainingUnits;
	}

	public void setRemainingUnits(Double remainingUnits) {
		this.remainingUnits = remainingUnits;
	}

	public Double getRemainingDuration() {
		return remainingDuration;
	}

	public void setRemainingDuration(Double remainingDuration) {
		this.remainingDuration = remainingDuration;
	}

	public Double getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(Double percentComplete) {
		this.percentComplete = percentComplete;
	}

	public Double getHoursToDaysFactor() {
		return hoursToDaysFactor;
	}

	public void setHoursToDaysFactor(Double hoursToDaysFactor) {
		this.hoursToDaysFactor = hoursToDaysFactor;
	}

	/**
	 * Boolean getters return the boxed field, which is null only after a setter stored null.
	 */
	public Boolean getCompleted() {
		return completed;
	}

	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}

	public Boolean getStarted() {
		return started;
	}

	public void setStarted(Boolean started) {
		this.started = started;
	}

	public Boolean getHasTimeSheetAccess() {
		return hasTimeSheetAccess;
	}

	public void setHasTimeSheetAccess(Boolean hasTimeSheetAccess) {
		this.hasTimeSheetAccess = hasTimeSheetAccess;
	}

	public Boolean getPrimaryResource() {
		return primaryResource;
	}

	public void setPrimaryResource(Boolean primaryResource) {
		this.primaryResource = primaryResource;
	}

	public Boolean getFlagged() {
		return flagged;
	}

	public void setFlagged(Boolean flagged) {
		this.flagged = flagged;
	}

	public Boolean getStarringAllowed() {
		return starringAllowed;
	}

	public void setStarringAllowed(Boolean starringAllowed) {
		this.starringAllowed = starringAllowed;
	}

	public Boolean getCurrentUserResourceAssignment() {
		return currentUserResourceAssignment;
	}

	public void setCurrentUserResourceAssignment(Boolean currentUserResourceAssignment) {
		this.currentUserResourceAssignment = currentUserResourceAssignment;
	}

	public Boolean getTimeDisplayed() {
		return timeDisplayed;
	}

	public void setTimeDisplayed(Boolean timeDisplayed) {
		this.timeDisplayed = timeDisplayed;
	}

	/**
	 * No matching getter exists besides isOwner, which reads this value unboxed.
	 */
	public void setOwner(Boolean owner) {
		this.owner = owner;
	}

	/**
	 * Holds the value from getInt in the JSON constructor, or 0 when the key was absent.
	 */
	public Integer getUnreadCommentCount() {
		return unreadCommentCount;
	}

	public void setUnreadCommentCount(Integer unreadCommentCount) {
		this.unreadCommentCount = unreadCommentCount;
	}

	/**
	 * Returns the stored Date itself, not a copy, so changing the returned object changes this
	 * assignment and what getJson writes.
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Accepts null, which makes getJson leave out "startDate" and makes the JSON constructor fall
	 * back to null again on read.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public Date getActualStartDate() {
		return actualStartDate;
	}

	public void setActualStartDate(Date actualStartDate) {
		this.actualStartDate = actualStartDate;
	}

	public Date getActualFinishDate() {
		return actualFinishDate;
	}

	public void setActualFinishDate(Date actualFinishDate) {
		this.actualFinishDate = actualFinishDate;
	}

	public Date getPlannedStartDate() {
		return plannedStartDate;
	}

	/**
	 * Stores the given Date itself; later changes to that object show up here.
	 */
	public void setPlannedStartDate(Date plannedStartDate) {
		this.plannedStartDate = plannedStartDate;
	}

	public Date getPlannedFinishDate() {
		return plannedFinishDate;
	}

	public void setPlannedFinishDate(Date plannedFinishDate) {
		this.plannedFinishDate = plannedFinishDate;
	}

	public Date getRemainingFinishDate() {
		return remainingFinishDate;
	}

	public void setRemainingFinishDate(Date remainingFinishDate) {
		this.remainingFinishDate = remainingFinishDate;
	}

	public Date getRemainingEarlyStartDate() {
		return remainingEarlyStartDate;
	}

	public void setRemainingEarlyStartDate(Date remainingEarlyStartDate) {
		this.remainingEarlyStartDate = remainingEarlyStartDate;
	}

	public Date getRemainingEarlyFinishDate() {
		return remainingEarlyFinishDate;
	}

	/**
	 * Accepts null, which makes getJson leave out "remainingEarlyFinishDate".
	 */
	public void setRemainingEarlyFinishDate(Date remainingEarlyFinishDate) {
		this.remainingEarlyFinishDate = remainingEarlyFinishDate;
	}
}
