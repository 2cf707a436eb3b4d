/*
 * Holds one task received as a JSON object and lets the app read it back through getters. The
 * no-argument constructor and the JSON constructor set the same defaults: false flags, empty
 * collections, an empty separator and relationship type, and a related-task count of zero. The
 * JSON constructor then reads each key that is present. It parses dates with the shared formatter,
 * decodes HTML in names, and builds nested codes, UDFs, team members and notes, each tagged with
 * the parent's activityObjectId. Whether assignmentObjectId is present decides whether
 * assignment-only or activity-only keys are read, and isAssignment later derives from that same
 * id.
 */
package com.oracle.pgbu.teammember.model.v1710;

import android.text.Html;

import com.oracle.pgbu.teammember.model.Resource;
import com.oracle.pgbu.teammember.model.TaskCode;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.TaskUDF;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are boxed types, so a field whose JSON key was absent stays null unless a
 * constructor gave it a default; callers that unbox a getter result must allow for null.
 */
public class RelatedTask implements Serializable {
    private static final String TAG = "RelatedTask";

    /**
     * Local identifier that only set_ID writes; neither constructor touches it, so it stays null
     * until a caller assigns it.
     */
    private Long _ID;

    /**
     * The JSON constructor maps "createdFrom" with valueOf, so the text must equal a constant name
     * exactly; any other text throws IllegalArgumentException out of the constructor.
     */
    public static enum TaskSource {
        RESOURCE_ASSIGNMENT,
        ACTIVITY
    }

    /**
     * Read only on the activity branch of the JSON constructor, again through valueOf, so the text
     * must match a constant name with exact case.
     */
    public static enum ActivityType {TaskDependent,
        ResourceDependent,
        LevelOfEffort,
        StartMilestone,
        FinishMilestone,
        WBSSummary
    }

    /**
     * Unlike the other enums, these constants are matched by their display text rather than by
     * their names.
     */
    public static enum ActivityStatus {
        NOT_STARTED("Not Started"), IN_PROGRESS("In Progress"), COMPLETED("Completed");

        private String stringRepresentation;

        private ActivityStatus(final String stringRep) {
            this.stringRepresentation = stringRep;
        }

        /**
         * Scans the constants in declaration order and compares display text case-sensitively. "In
         * Progress" gives IN_PROGRESS, but "IN_PROGRESS" or null matches nothing and returns null
         * rather than throwing, so activityStatus can end up null.
         */
        public static ActivityStatus getStatus(String stringRep) {
            for (ActivityStatus as : values()) {
                if (as.stringRepresentation.equals(stringRep)) {
                    return as;
                }
            }
            return null;
        }

        /**
         * Returns the display text, so getStatus(status.toString()) gives back the same constant.
         */
        @Override
        public String toString() {
            return stringRepresentation;
        }
    }

    /**
     * Parsed with valueOf on the activity branch, so "physical" in lower case would throw and
     * abort construction.
     */
    public static enum PercentCompleteType {Physical, Duration, Units}

    /**
     * The pattern has no zone field, so parsed values are read in the JVM default time zone.
     * DateFormat.parse(String) may stop before the end of the text, so a suffix after the seconds,
     * such as fractional seconds or an offset, is ignored and does not cause a failure.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private String wbsCodeSeparator;
    private Long activityObjectId;
    private String activityId;
    private String activityName;
    private String projectId;
    private String projectName;
    private Date activityActualFinishDate;
    private Date actualFinishDate;
    private Double actualRegularUnits;
    private Date actualStartDate;
    private Double actualUnits;
    private Boolean completed;
    private TaskSource createdFrom;
    private Date finishDate;
    private Boolean flagged;
    private Double hoursToDaysFactor;
    /**
     * Gets no default, so isStarringAllowed() returns null when the JSON lacks the key.
     */
    private Boolean isStarringAllowed;
    /**
     * Starts as an immutable empty set and is replaced by an insertion-ordered LinkedHashSet only
     * when a non-empty "activityCodes" array arrives; codes that compare equal collapse into one
     * entry.
     */
    private Set<TaskCode> taskCodes;
    private Long objectId;
    /**
     * Its value drives isAssignment, while the mere presence of its JSON key chooses the
     * constructor branch.
     */
    private Long assignmentObjectId;
    private String originalChecksum;
    private Double percentComplete;
    private Date plannedFinishDate;
    private Date plannedStartDate;
    private Double plannedUnits;
    private Boolean primaryResource;
    private Long projectObjectId;
    private Double remainingDuration;
    private Date remainingEarlyFinishDate;
    private Date remainingEarlyStartDate;
    private Double remainingUnits;
    private Double staffedRemainingUnits;
    private Date startDate;
    private Boolean started;
    private Integer unreadCommentCount;
    private String wbsName;
    /**
     * Holds the decoded WBS path segments joined with commas, not a JSON array.
     */
    private String wbsNamePath;
    private Long wbsObjectId;
    /**
     * Like taskCodes, it is an immutable empty set unless a non-empty "userDefinedFields" array
     * replaces it with an ordered set.
     */
    private Set<TaskUDF> taskUdfs;
    /**
     * The default list is immutable, so adding to it throws UnsupportedOperationException; the
     * JSON constructor swaps in an ArrayList before adding members.
     */
    private List<Resource> assignedTeamMembers;
    private Date remainingFinishDate;
    private Long taskObjectId;
    private Long primaryResourceObjectId;
    /**
     * May be null even when the JSON had "activityStatus", because getStatus returns null for
     * unmatched text.
     */
    private ActivityStatus activityStatus;
    private Double actualNonLaborUnits;
    private Date expectedFinishDate;
    private PercentCompleteType percentCompleteType;
    private Double remainingNonLaborUnits;
    private Boolean addDeleteStepAllowed;
    private Boolean locked;
    private ActivityType activityType;
    /**
     * Same rule as assignedTeamMembers: immutable empty by default and replaced by an ArrayList
     * only for a non-empty array.
     */
    private List<TaskNote> taskNotes;
    private Integer relatedTaskCount;
    private String relationshipType;
    private Resource owner;
    /**
     * No default, so getReviewRequired returns null until the key is read or the setter runs.
     */
    private Boolean reviewRequired;
    /**
     * Neither constructor reads this from JSON; only setPredecessor changes it from its false
     * default.
     */
    private Boolean predecessor;
    private Boolean isRejected;

    /**
     * Dates, numbers, ids and names are left null here; only the flags, collections and strings
     * listed below get values.
     */
    public RelatedTask() {
        completed = false;
        flagged = false;
        primaryResource = false;
        started = false;
        taskCodes = Collections.emptySet();
        taskUdfs = Collections.emptySet();
        assignedTeamMembers = Collections.emptyList();
        addDeleteStepAllowed = false;
        locked = false;
        wbsCodeSeparator = "";
        taskNotes = Collections.emptyList();
        relatedTaskCount = 0;
        relationshipType = "";
        predecessor = false;
        isRejected = false;

    }

    public Date getActivityActualFinishDate() {
        return activityActualFinishDate;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public Long getActivityObjectId() {
        return activityObjectId;
    }

    public ActivityStatus getActivityStatus() {
        return activityStatus;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public Date getActualFinishDate() {
        return actualFinishDate;
    }

    public Double getActualNonLaborUnits() {
        return actualNonLaborUnits;
    }

    public Double getActualRegularUnits() {
        return actualRegularUnits;
    }

    public Date getActualStartDate() {
        return actualStartDate;
    }

    public Double getActualUnits() {
        return actualUnits;
    }

    /**
     * Returns the stored list itself, not a copy, so callers see and share later changes; the
     * default list rejects additions.
     */
    public List<Resource> getAssignedTeamMembers() {
        return assignedTeamMembers;
    }

    public Long getAssignmentObjectId() {
        return assignmentObjectId;
    }

    public TaskSource getCreatedFrom() {
        return createdFrom;
    }

    public Date getExpectedFinishDate() {
        return expectedFinishDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public Double getHoursToDaysFactor() {
        return hoursToDaysFactor;
    }

    public Long getObjectId() {
        return objectId;
    }

    public String getOriginalChecksum() {
        return originalChecksum;
    }

    public Resource getOwner() {
        return owner;
    }

    public Double getPercentComplete() {
        return percentComplete;
    }

    public PercentCompleteType getPercentCompleteType() {
        return percentCompleteType;
    }

    public Date getPlannedFinishDate() {
        return plannedFinishDate;
    }

    public Date getPlannedStartDate() {
        return plannedStartDate;
    }

    public Double getPlannedUnits() {
        return plannedUnits;
    }

    public Long getPrimaryResourceObjectId() {
        return primaryResourceObjectId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public Long getProjectObjectId() {
        return projectObjectId;
    }

    public Boolean getRejected() {
        return isRejected;
    }

    public Integer getRelatedTaskCount() {
        return relatedTaskCount;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public Double getRemainingDuration() {
        return remainingDuration;
    }

    public Date getRemainingEarlyFinishDate() {
        return remainingEarlyFinishDate;
    }

    public Date getRemainingEarlyStartDate() {
        return remainingEarlyStartDate;
    }

    public Date getRemainingFinishDate() {
        return remainingFinishDate;
    }

    public Double getRemainingNonLaborUnits() {
        return remainingNonLaborUnits;
    }

    public Double getRemainingUnits() {
        return remainingUnits;
    }

    public Boolean getReviewRequired() {
        return reviewRequired;
    }

    public Double getStaffedRemainingUnits() {
        return staffedRemainingUnits;
    }

    public Date getStartDate() {
        return startDate;
    }

    public List<TaskNote> getTaskNotes() {
        return taskNotes;
    }

    public Long getTaskObjectId() {
        return taskObjectId;
    }

    public Integer getUnreadCommentCount() {
        return unreadCommentCount;
    }

    public String getWbsCodeSeparator() {
        return wbsCodeSeparator;
    }

    public String getWbsName() {
        return wbsName;
    }

    public String getWbsNamePath() {
        return wbsNamePath;
    }

    public Long getWbsObjectId() {
        return wbsObjectId;
    }

    public Long get_ID() {
        return _ID;
    }

    public Boolean isAddDeleteStepAllowed() {
        return addDeleteStepAllowed;
    }

    /**
     * Computed on each call: true only for a non-null id above zero, so an id of 0 or a negative
     * id reads as "not an assignment". A JSON assignmentObjectId of 0 still sends the constructor
     * down the assignment branch while this returns false.
     */
    public Boolean isAssignment() {
        return ((assignmentObjectId != null) && (assignmentObjectId > 0));
    }

    public Boolean isCompleted() {
        return completed;
    }

    public Boolean isFlagged() {
        return flagged;
    }

    public Boolean isLocked() {
        return locked;
    }

    public Boolean isPredecessor() {
        return predecessor;
    }

    public Boolean isPrimaryResource() {
        return primaryResource;
    }

    public Boolean isStarringAllowed() {
        return isStarringAllowed;
    }

    public Boolean isStarted() {
        return started;
    }

    public void setActivityActualFinishDate(Date activityActualFinishDate) {
        this.activityActualFinishDate = activityActualFinishDate;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityObjectId(Long activityObjectId) {
        this.activityObjectId = activityObjectId;
    }

    public void setActivityStatus(ActivityStatus activityStatus) {
        this.activityStatus = activityStatus;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public void setActualFinishDate(Date actualFinishDate) {
        this.actualFinishDate = actualFinishDate;
    }

    public void setActualNonLaborUnits(Double actualNonLaborUnits) {
        this.actualNonLaborUnits = actualNonLaborUnits;
    }

    public void setActualRegularUnits(Double actualRegularUnits) {
        this.actualRegularUnits = actualRegularUnits;
    }

    public void setActualStartDate(Date actualStartDate) {
        this.actualStartDate = actualStartDate;
    }

    public void setActualUnits(Double actualUnits) {
        this.actualUnits = actualUnits;
    }

    public void setAddDeleteStepAllowed(Boolean addDeleteStepAllowed) {
        this.addDeleteStepAllowed = addDeleteStepAllowed;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through the
     * getter.
     */
    public void setAssignedTeamMembers(List<Resource> assignedTeamMembers) {
        this.assignedTeamMembers = assignedTeamMembers;
    }

    public void setAssignmentObjectId(Long assignmentObjectId) {
        this.assignmentObjectId = assignmentObjectId;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public void setCreatedFrom(TaskSource createdFrom) {
        this.createdFrom = createdFrom;
    }

    public void setExpectedFinishDate(Date expectedFinishDate) {
        this.expectedFinishDate = expectedFinishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public void setHoursToDaysFactor(Double hoursToDaysFactor) {
        this.hoursToDaysFactor = hoursToDaysFactor;
    }

    public void setIsStarringAllowed(Boolean isStarringAllowed) {
        this.isStarringAllowed = isStarringAllowed;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public void setOriginalChecksum(String originalChecksum) {
        this.originalChecksum = originalChecksum;
    }

    public void setOwner(Resource owner) {
        this.owner = owner;
    }

    public void setPercentComplete(Double percentComplete) {
        this.percentComplete = percentComplete;
    }

    public void setPercentCompleteType(PercentCompleteType percentCompleteType) {
        this.percentCompleteType = percentCompleteType;
    }

    public void setPlannedFinishDate(Date plannedFinishDate) {
        this.plannedFinishDate = plannedFinishDate;
    }

    public void setPlannedStartDate(Date plannedStartDate) {
        this.plannedStartDate = plannedStartDate;
    }

    public void setPlannedUnits(Double plannedUnits) {
        this.plannedUnits = plannedUnits;
    }

    public void setPredecessor(Boolean predecessor) {
        this.predecessor = predecessor;
    }

    public void setPrimaryResource(Boolean primaryResource) {
        this.primaryResource = primaryResource;
    }

    public void setPrimaryResourceObjectId(Long primaryResourceObjectId) {
        this.primaryResourceObjectId = primaryResourceObjectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setProjectObjectId(Long projectObjectId) {
        this.projectObjectId = projectObjectId;
    }

    /**
     * Writes the isRejected field that getRejected returns.
     */
    public void setRejected(Boolean rejected) {
        isRejected = rejected;
    }

    public void setRelatedTaskCount(Integer relatedTaskCount) {
        this.relatedTaskCount = relatedTaskCount;
    }

    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public void setRemainingDuration(Double remainingDuration) {
        this.remainingDuration = remainingDuration;
    }

    public void setRemainingEarlyFinishDate(Date remainingEarlyFinishDate) {
        this.remainingEarlyFinishDate = remainingEarlyFinishDate;
    }

    public void setRemainingEarlyStartDate(Date remainingEarlyStartDate) {
        this.remainingEarlyStartDate = remainingEarlyStartDate;
    }

    public void setRemainingFinishDate(Date remainingFinishDate) {
        this.remainingFinishDate = remainingFinishDate;
    }

    public void setRemainingNonLaborUnits(Double remainingNonLaborUnits) {
        this.remainingNonLaborUnits = remainingNonLaborUnits;
    }

    public void setRemainingUnits(Double remainingUnits) {
        this.remainingUnits = remainingUnits;
    }

    /**
     * Takes a primitive, so once this setter runs the field is never null; a null passed in would
     * fail while unboxing at the call.
     */
    public void setReviewRequired(boolean reviewRequired) {
        this.reviewRequired = reviewRequired;
    }

    public void setStaffedRemainingUnits(Double staffedRemainingUnits) {
        this.staffedRemainingUnits = staffedRemainingUnits;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStarted(Boolean started) {
        this.started = started;
    }

    public void setTaskNotes(List<TaskNote> taskNotes) {
        this.taskNotes = taskNotes;
    }

    public void setTaskObjectId(Long taskObjectId) {
        this.taskObjectId = taskObjectId;
    }

    public void setUnreadCommentCount(Integer unreadCommentCount) {
        this.unreadCommentCount = unreadCommentCount;
    }

    public void setWbsCodeSeparator(String wbsCodeSeparator) {
        this.wbsCodeSeparator = wbsCodeSeparator;
    }

    public void setWbsName(String wbsName) {
        this.wbsName = wbsName;
    }

    public void setWbsNamePath(String wbsNamePath) {
        this.wbsNamePath = wbsNamePath;
    }

    public void setWbsObjectId(Long wbsObjectId) {
        this.wbsObjectId = wbsObjectId;
    }

    public void set_ID(Long _ID) {
        this._ID = _ID;
    }

    /**
     * Sets the same defaults as the no-argument constructor first, so keys absent from the JSON
     * leave those defaults in place. Any JSON or enum failure escapes through sneakyThrow, and no
     * partially built object is returned.
     */
    public RelatedTask(JSONObject task) {
        completed = false;
        flagged = false;
        primaryResource = false;
        started = false;
        taskCodes = Collections.emptySet();
        taskUdfs = Collections.emptySet();
        assignedTeamMembers = Collections.emptyList();
        addDeleteStepAllowed = false;
        locked = false;
        wbsCodeSeparator = "";
        taskNotes = Collections.emptyList();
        relatedTaskCount = 0;
        relationshipType = "";
        predecessor = false;
        isRejected = false;

        try {
            // A null or key-less object is rejected; the JSONException is caught below and
            // rethrown unchanged.
            if (task == null || task.length() == 0) {
                throw new JSONException("Null JSON Object retrieved for Task");
            }

            if (task.has("activityId")) {
                setActivityId(task.getString("activityId"));
            }

            if (task.has("activityName")) {
                // Html.fromHtml turns markup and entities into plain text. For example, "A &amp;
                // B" is stored as "A & B".
                setActivityName(Html.fromHtml(task.getString("activityName")).toString());
            }

            if (task.has("activityObjectId")) {
                // getLong throws JSONException for a value that is not numeric, and that aborts
                // the whole construction rather than skipping the field.
                setActivityObjectId(task.getLong("activityObjectId"));
            }

            if (task.has("actualFinishDate")) {
                try {
                    // A date that does not match the pattern leaves the field null and
                    // construction continues, unlike number or enum errors.
                    setActualFinishDate(sdf.parse(task.getString("actualFinishDate")));
                } catch (ParseException pex) {
                    // do nothing. not a fatal condition.
                }
            }

            if (task.has("actualRegularUnits")) {
                setActualRegularUnits(task.getDouble("actualRegularUnits"));
            }

            if (task.has("actualStartDate")) {
                try {
                    setActualStartDate(sdf.parse(task.getString("actualStartDate")));
                } catch (ParseException pex) {
                    // do nothing. not a fatal condition.
                }
            }

            if (task.has("actualUnits")) {
                setActualUnits(task.getDouble("actualUnits"));
            }

            if (task.has("completed")) {
                setCompleted(task.getBoolean("completed"));
            }

            if (task.has("createdFrom")) {
                // An unknown name throws IllegalArgumentException, which the outer catch rethrows
                // unchanged.
                setCreatedFrom(TaskSource.valueOf(task.getString("createdFrom")));
            }

            if (task.has("finishDate")) {
                try {
                    setFinishDate(sdf.parse(task.getString("finishDate")));
                } catch (ParseException pex) {
                    // do nothing. not a fatal condition.
                }
            }

            if (task.has("flagged")) {
                setFlagged(task.getBoolean("flagged"));
            }

            if (task.has("hoursToDaysFactor")) {
                setHoursToDaysFactor(task.getDouble("hoursToDaysFactor"));
            }

            if (task.has("isStarringAllowed")) {
                setIsStarringAllowed(task.getBoolean("isStarringAllowed"));
            }

            if (task.has("objectId")) {
                setObjectId(task.getLong("objectId"));
            }

            if (task.has("originalChecksum")) {
                setOriginalChecksum(task.getString("originalChecksum"));
            }

            if (task.has("percentComplete")) {
                setPercentComplete(task.getDouble("percentComplete"));
            }

            if (task.has("plannedFinishDate")) {
                try {
                    setPlannedFinishDate(sdf.parse(task.getString("plannedFinishDate")));
                } catch (ParseException pex) {
                    // do nothing. not a fatal condition.
                }
            }

            if (task.has("plannedStartDate")) {
                try {
                    setPlannedStartDate(sdf.parse(task.getString("plannedStartDate")));
                } catch (ParseException pex) {
                    // do nothing. not a fatal condition.
                }
            }

            if (task.has("plannedUnits")) {
                setPlannedUnits(task.getDouble("plannedUnits"));
            }

            if (task.has("primaryResource")) {
                setPrimaryResource(task.getBoolean("primaryResource"));
            }

            if (task.has("projectId")) {
                setProjectId(task.getString("projectId"));
            }

            if (task.has("projectName")) {
                // Decoded the same way as the activity name, so entities in the project name
                // become plain characters.
                setProjectName(Html.fromHtml(task.getString("projectName")).toString());
            }

            if (task.has("projectObjectId")) {
                setProjectObjectId(task.getLong("projectObjectId"));
            }

            if (task.has("remainingDuration")) {
                setRemainingDuration(task.getDouble("remainingDuration"));
            }

            if (task.has("remainingEarlyFinishDate")) {
                try {
                    setRemainingEarlyFinishDate(sdf.parse(task.getString("remainingEarlyFinishDate")));
                } catch (ParseException pex) {
                    // do nothing. not a fatal condition.
                }
            }

            if (task.has("remainingEarlyStartDate")) {
                try {
                    setRemainingEarlyStartDate(sdf.parse(task.getString("remainingEarlyStartDate")));
                } catch (ParseException pex) {
                    // do nothing. not a fatal condition.
                }
            }

            if (task.has("remainingUnits")) {
                setRemainingUnits(task.getDouble("remainingUnits"));
            }

            if (task.has("staffedRemainingUnits")) {
                setStaffedRemainingUnits(task.getDouble("staffedRemainingUnits"));
            }

            if (task.has("startDate")) {
                try {
                    setStartDate(sdf.parse(task.getString("startDate")));
                } catch (ParseException pex) {
                    // do nothing. not a fatal condition.
                }
            }

            if (task.has("started")) {
                setStarted(task.getBoolean("started"));
            }

            if (task.has("unreadCommentCount")) {
                setUnreadCommentCount(task.getInt("unreadCommentCount"));
            }

            if (task.has("wbsName")) {
                setWbsName(Html.fromHtml(task.getString("wbsName")).toString());
            }

            if (task.has("wbsNamePath")) {
                // getJSONArray throws if "wbsNamePath" holds a plain string rather than an array.
                JSONArray wbsNamePathArray = task.getJSONArray("wbsNamePath");

                // An empty array leaves wbsNamePath null rather than setting an empty string.
                if ((wbsNamePathArray != null) && (wbsNamePathArray.length() > 0)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each segment is decoded and a comma goes between segments but not after the
                    // last. For example, ["Phase 1","A &amp; B"] becomes "Phase 1,A & B".
                    for (Integer i = 0; i < wbsNamePathArray.length(); i++) {
                        stringBuilder.append(Html.fromHtml(wbsNamePathArray.getString(i)).toString());
                        if (i < (wbsNamePathArray.length() - 1)) {
                            stringBuilder.append(",");
                        }
                    }

                    setWbsNamePath(stringBuilder.toString());
                }
            }

            if (task.has("wbsObjectId")) {
                setWbsObjectId(task.getLong("wbsObjectId"));
            }

            if (task.has("activityCodes")) {
                JSONArray activityFields = task.getJSONArray("activityCodes");

                if (activityFields.length() > 0) {
                    // Replaces the immutable default with an ordered set sized to the array, so
                    // codes keep their JSON order.
                    taskCodes = new LinkedHashSet<TaskCode>(activityFields.length());

                    for (Integer i = 0; i < activityFields.length(); i++) {
                        JSONObject taskCode = activityFields.getJSONObject(i);
                        // Writes the parent's id into each child object before building it, which
                        // changes the caller's JSON. task.getLong throws if the parent lacks
                        // "activityObjectId", so any non-empty nested array needs that key.
                        taskCode.put("activityObjectId", task.getLong("activityObjectId"));
                        taskCodes.add(new TaskCode(taskCode));
                    }
                }
            }

            if (task.has("userDefinedFields")) {
                JSONArray udfArray = task.getJSONArray("userDefinedFields");

                if (udfArray.length() > 0) {
                    taskUdfs = new LinkedHashSet<TaskUDF>(udfArray.length());

                    for (Integer i = 0; i < udfArray.length(); i++) {
                        JSONObject udf = udfArray.getJSONObject(i);
                        udf.put("activityObjectId", task.getLong("activityObjectId"));
                        // UDFs are built through TaskUDF.newInstance rather than a constructor,
                        // and each gets the parent's id first, as the codes do.
                        taskUdfs.add(TaskUDF.newInstance(udf));
                    }
                }
            }

            if (task.has("assignedTeamMembers")) {
                JSONArray memberArray = task.getJSONArray("assignedTeamMembers");

                if (memberArray.length() > 0) {
                    // Installs a mutable list before the loop, because adding to the default empty
                    // list would throw.
                    setAssignedTeamMembers(new ArrayList<Resource>(memberArray.length()));

                    for (Integer i = 0; i < memberArray.length(); i++) {
                        JSONObject member = memberArray.getJSONObject(i);
                        member.put("activityObjectId", task.getLong("activityObjectId"));
                        getAssignedTeamMembers().add(new Resource(member));
                    }
                }
            }

            // When assignmentObjectId is present, only the remaining finish date is read in this
            // block, and activity-only keys such as activityStatus or activityType are ignored
            // even if sent.
            if (task.has("assignmentObjectId")) {
                if (task.has("assignmentObjectId")) {
                    setAssignmentObjectId(task.getLong("assignmentObjectId"));
                }

                if (task.has("remainingFinishDate")) {
                    try {
                        setRemainingFinishDate(sdf.parse(task.getString("remainingFinishDate")));
                    } catch (ParseException pex) {
                        // do nothing. not a fatal condition.
                    }
                }
            } else {
                // This block runs only when assignmentObjectId is absent, so these activity fields
                // stay null for assignments.
                if (task.has("activityStatus")) {
                    setActivityStatus(RelatedTask.ActivityStatus.getStatus(task.getString("activityStatus")));
                }

                if (task.has("activityType")) {
                    // Unlike activityStatus, an unknown type name throws instead of yielding null.
                    setActivityType(RelatedTask.ActivityType.valueOf(task.getString("activityType")));
                }

                if (task.has("actualNonLaborUnits")) {
                    setActualNonLaborUnits(task.getDouble("actualNonLaborUnits"));
                }

                if (task.has("expectedFinishDate")) {
                    try {
                        setExpectedFinishDate(sdf.parse(task.getString("expectedFinishDate")));
                    } catch (ParseException pex) {
                        // do nothing. not a fatal condition.
                    }
                }

                if (task.has("percentCompleteType")) {
                    setPercentCompleteType(RelatedTask.PercentCompleteType.valueOf(task.getString("percentCompleteType")));
                }

                if (task.has("primaryResourceObjectId")) {
                    setPrimaryResourceObjectId(task.getLong("primaryResourceObjectId"));
                }

                // The branch ends here; the keys below are read for both assignments and
                // activities.
                if (task.has("remainingNonLaborUnits")) {
                    setRemainingNonLaborUnits(task.getDouble("remainingNonLaborUnits"));
                }
            }

            // The JSON key carries an "is" prefix that the field name lacks.
            if (task.has("isAddDeleteStepAllowed")) {
                setAddDeleteStepAllowed(task.getBoolean("isAddDeleteStepAllowed"));
            }

            if (task.has("locked")) {
                setLocked(task.getBoolean("locked"));
            }

            if (task.has("wbsCodeSeparator")) {
                setWbsCodeSeparator(task.getString("wbsCodeSeparator"));
            }

            if (task.has("taskNotes")) {
                JSONArray taskNotesArray = task.getJSONArray("taskNotes");

                if (taskNotesArray.length() > 0) {
                    // Replaces the immutable default before adding notes, and each note is tagged
                    // with the parent's activityObjectId like the other nested items.
                    setTaskNotes(new ArrayList<TaskNote>(taskNotesArray.length()));

                    for (Integer i = 0; i < taskNotesArray.length(); i++) {
                        JSONObject taskNote = taskNotesArray.getJSONObject(i);
                        taskNote.put("activityObjectId", task.getLong("activityObjectId"));
                        getTaskNotes().add(new TaskNote(taskNote));
                    }
                }
            }

            if (task.has("relationshipType")) {
                // Replaces the empty default only when the key is present; a task with no
                // relationship keeps "".
                setRelationshipType(task.getString("relationshipType"));
            }

            if (task.has("owner")) {
                JSONObject owner = task.getJSONObject("owner");
                // Marks the nested owner object with "owner": true before building the Resource,
                // which changes the caller's JSON. Unlike the other nested objects, it gets no
                // activityObjectId.
                owner.put("owner", true);
                setOwner(new Resource(owner));
            }

            if (task.has("reviewRequired")) {
                setReviewRequired(task.getBoolean("reviewRequired"));
            }

            // The activity's actual finish date has its own key, separate from "actualFinishDate"
            // read earlier.
            if (task.has("activityActualFinishDate")) {
                try {
                    setActivityActualFinishDate(sdf.parse(task.getString("activityActualFinishDate")));
                } catch (ParseException pex) {
                    // do nothing. not a fatal condition.
                }
            }

            if (task.has("isRejected")) {
                setRejected(task.getBoolean("isRejected"));
            }


        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, so a checked JSONException leaves a
            // constructor that declares no throws clause. A caller cannot catch JSONException by
            // name here and must catch Exception or Throwable. The throw keyword is only for the
            // compiler, because the call never returns.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased to Throwable at run time, so it never fails, and the compiler infers
        // T as an unchecked type at the call site.
        throw (T) thrown;
    }

}
