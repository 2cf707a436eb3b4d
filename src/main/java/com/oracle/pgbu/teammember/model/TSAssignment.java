/*
 * Models one timesheet assignment: activity, project and schedule data together with the
 * resource-hours entries booked against it, and converts the whole record to and from org.json
 * objects. The JSON constructor reads each key only when present, HTML-decodes text fields and
 * parses dates with Timesheet.sdf. It builds every TSResourceHours entry from that entry's JSON
 * after adding the assignment's period, map and assignment ids, so those ids must be read before
 * the entries. Entries are kept twice, in a list and in a map keyed by work date. toJSON writes
 * most of these fields back under the same keys, and getTotalTime sums the entries' pending hours
 * into display text.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;
import android.util.Log;

import com.oracle.pgbu.teammember.utils.ActivityStatusEnum;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.TimeConversionUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable with no declared serialVersionUID, so the runtime computes one from the class
 * shape. The list and map are held through List and Map types, so what gets serialized depends on
 * the implementations stored; the JSON constructor stores an ArrayList and a HashMap.
 */
public class TSAssignment implements Serializable {

    /**
     * Tag for Log.e when one resource-hours entry in the JSON array cannot be read.
     */
    private static final String TAG = "TSAssignment";
    /**
     * Separator placed between the regular and overtime totals in getTotalTime, so totals of 8 and
     * 2 render as the two formatted values joined by a slash.
     */
    private static final String SLASH = "/";
    /**
     * Only set_ID and get_ID touch this; neither the JSON constructor nor toJSON reads or writes
     * it.
     */
    private Long _ID;

    /**
     * Row state of the record. The JSON constructor turns the "_status" text back into a constant
     * with valueOf, so the stored text must equal a constant's name exactly, such as MODIFIED.
     */
    public enum RowStatus {
        NEW, UNMODIFIED, MODIFIED, DELETED
    }

    /**
     * Null until set_status is called or "_status" is present in the JSON; toJSON then leaves the
     * key out, since putting a null value into a JSONObject removes that key.
     */
    private RowStatus _status;

    /**
     * @return the _status
     */
    public RowStatus get_status() {
        return _status;
    }

    /**
     * @param _status
     *            the _status to set
     */
    public void set_status(RowStatus _status) {
        this._status = _status;
    }

    /**
     * Copied into each resource-hours entry's JSON before that entry is built; null when the JSON
     * lacks the key.
     */
    private Long timesheetPeriodId;

    /**
     * Derived in the JSON constructor from the period id and the assignment id, never read from
     * JSON itself, and also passed on to each resource-hours entry.
     */
    private Long timesheetMapId;

    private Date activityActualFinishDate;
    private Date activityActualStartDate;
    private String activityCode;
    private Date activityExpectedFinishDate;
    private Date activityFinishDate;
    private Boolean activityFinishStatus;
    private long activityId;
    private String activityName;
    private Double activityPlannedDuration;
    private Date activityResumeDate;
    private ReviewStatusEnum activityReviewStatus;
    private Date activityStartDate;
    private Boolean activityStartStatus;
    private ActivityStatusEnum activityStatus;
    private Date activitySuspendDate;
    private Date actualFinishDate;
    private Date actualStartDate;
    private Integer assignmentId;
    private AssignmentStatusEnum assignmentStatus;
    private Date baselineFinishDate;
    private Date baselineStartDate;
    private String costAccount;
    /**
     * Built by setCostAccount from the costAccount text; it stays null until a non-null cost
     * account is set, and toJSON writes neither field.
     */
    private HashMap<String, String> costAccountMap;
    private Date finishDate;
    /**
     * The JSON constructor fills this from the same "hoursPerDay" key as hoursPerDay, so after a
     * JSON read both hold that number; toJSON writes only hoursPerDay.
     */
    @Deprecated
    private double hoursToDaysFactor;
    /**
     * Boxed, so it is null when "hoursPerDay" is absent, and toJSON then omits the key.
     */
    private Double hoursPerDay;
    private Boolean isPrimaryResource;
    /**
     * These m_ dates are parsed only when their JSON text is not the literal "null" and are
     * written back only when non-null, each formatted with Timesheet.sdf.
     */
    private Date m_actualFinishDate;
    private Date m_actualStartDate;
    private Date m_finishDate;
    private Date m_remainingEarlyFinishDate;
    private Date m_remainingEarlyStartDate;
    private Date m_startDate;
    private Date m_targetEndDate;
    private Date m_targetStartDate;
    private Double pendingCompletePct;
    private Boolean pendingFinished;
    private Double pendingRemainingUnits;
    private Double plannedUnits;
    private String projectCode;
    private String projectId;
    private String projectName;
    private Date remainingEarlyFinishDate;
    private Date remainingEarlyStartDate;
    private Double remainingUnits;
    private Integer resourceId;
    private String roleName;
    private Date startDate;
    private Date targetEndDate;
    private Date targetStartDate;
    /**
     * Per-day hour entries. The JSON constructor always creates a fresh list here; the default
     * constructor leaves it null, and getTsResourceHours hides that by returning an empty list.
     */
    private List<TSResourceHours> tsResourceHours;
    /**
     * Index of the same entries by work date. When two entries share a work date the later one
     * replaces the earlier here while the list keeps both, so the two collections can differ in
     * size.
     */
    private Map<String, TSResourceHours> tsResourceHoursMap;
    private Double totalFloat;
    private Integer unreadCommentsCount;
    private Integer wbsId;
    private String wbsName;

    // Rounds a decimal hour value to quarter hours.
    private Double getQrtrHrs(Double chargeDecimal) {

        // The value goes through decimalToQuarter with empty suffixes and back through
        // hoursToDecimal, so the result holds only what the quarter-hour text keeps of the input;
        // getTotalTime passes 0.0 for missing counts.
        return Double.valueOf(TimeConversionUtils.hoursToDecimal(TimeConversionUtils
                .decimalToQuarter(chargeDecimal, "", "")));
    }

    /**
     * Uses getTsResourceHours rather than the field, so an unset list gives an empty array instead
     * of a NullPointerException; entries are serialized in list order.
     */
    private JSONArray getResourceHoursJson() {
        JSONArray resourceHours = new JSONArray();
        for (TSResourceHours resourceHour : getTsResourceHours()) {
            resourceHours.put(resourceHour.toJSON());
        }
        return resourceHours;
    }

    public Date getActivityActualFinishDate() {
        return activityActualFinishDate;
    }

    public Date getActivityActualStartDate() {
        return activityActualStartDate;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public Date getActivityExpectedFinishDate() {
        return activityExpectedFinishDate;
    }

    public Date getActivityFinishDate() {
        return activityFinishDate;
    }

    public Boolean getActivityFinishStatus() {
        return activityFinishStatus;
    }

    public long getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public Double getActivityPlannedDuration() {
        return activityPlannedDuration;
    }

    public Date getActivityResumeDate() {
        return activityResumeDate;
    }

    public ReviewStatusEnum getActivityReviewStatus() {
        return activityReviewStatus;
    }

    public Date getActivityStartDate() {
        return activityStartDate;
    }

    public Boolean getActivityStartStatus() {
        return activityStartStatus;
    }

    public ActivityStatusEnum getActivityStatus() {
        return activityStatus;
    }

    public Date getActivitySuspendDate() {
        return activitySuspendDate;
    }

    public Date getActualFinishDate() {
        return actualFinishDate;
    }

    public Date getActualStartDate() {
        return actualStartDate;
    }

    public Integer getAssignmentId() {
        return assignmentId;
    }

    public AssignmentStatusEnum getAssignmentStatus() {
        return assignmentStatus;
    }

    public Date getBaselineFinishDate() {
        return baselineFinishDate;
    }

    public Date getBaselineStartDate() {
        return baselineStartDate;
    }

    public String getCostAccount() {
        return costAccount;
    }

    public HashMap<String, String> getCostAccountMap() {
        return costAccountMap;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public Double getHoursPerDay() {
        return hoursPerDay;
    }

    @Deprecated
    public double getHoursToDaysFactor() {
        return hoursToDaysFactor;
    }

    public Boolean getIsPrimaryResource() {
        return isPrimaryResource;
    }

    public Date getM_actualFinishDate() {
        return m_actualFinishDate;
    }

    public Date getM_actualStartDate() {
        return m_actualStartDate;
    }

    public Date getM_finishDate() {
        return m_finishDate;
    }

    public Date getM_remainingEarlyFinishDate() {
        return m_remainingEarlyFinishDate;
    }

    public Date getM_remainingEarlyStartDate() {
        return m_remainingEarlyStartDate;
    }

    public Date getM_startDate() {
        return m_startDate;
    }

    public Date getM_targetEndDate() {
        return m_targetEndDate;
    }

    public Date getM_targetStartDate() {
        return m_targetStartDate;
    }

    public Double getPendingCompletePct() {
        return pendingCompletePct;
    }

    public Boolean getPendingFinished() {
        return pendingFinished;
    }

    public Double getPendingRemainingUnits() {
        return pendingRemainingUnits;
    }

    public Double getPlannedUnits() {
        return plannedUnits;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public Date getRemainingEarlyFinishDate() {
        return remainingEarlyFinishDate;
    }

    public Date getRemainingEarlyStartDate() {
        return remainingEarlyStartDate;
    }

    public Double getRemainingUnits() {
        return remainingUnits;
    }

    public Integer getResourceId() {
        return resourceId;
    }

    public String getRoleName() {
        return roleName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getTargetEndDate() {
        return targetEndDate;
    }

    public Date getTargetStartDate() {
        return targetStartDate;
    }

    public Long getTimesheetMapId() {
        return timesheetMapId;
    }

    public Long getTimesheetPeriodId() {
        return timesheetPeriodId;
    }

    public Double getTotalFloat() {
        return totalFloat;
    }

    /**
     * Adds up pending regular and overtime hours across all entries and formats them by charge
     * format: "QT_Minutes" uses decimalToHours, "QT_Hours" uses decimalToQuarter, and any other
     * value, null included, uses CommonUtilities.roundHours with the given precision. precision
     * matters only in that last case, where hoursSuffix is appended once at the end and
     * minutesSuffix is unused. With showOvertime the overtime total follows the regular one after
     * a slash.
     */
    public String getTotalTime(Integer precision, String hoursSuffix,
                               String minutesSuffix, String timesheetChargeFormat, boolean showOvertime) {
        // Totals start at zero, so an assignment with no entries still yields formatted zero text
        // rather than an empty string.
        Double totalHours = 0.0;
        Double totalOvertimeHours = 0.0;

        TSResourceHours tsResourceHour;
        String totalValueString;

        for (Iterator<TSResourceHours> budgetsIterator = getTsResourceHours()
                .iterator(); budgetsIterator.hasNext(); ) {
            tsResourceHour = budgetsIterator.next();
            // The loop only runs when the getter returned the field itself, which is then non-null
            // and non-empty, so this condition holds for every entry reached.
            if (null != tsResourceHours && !tsResourceHours.isEmpty()) {
                // In quarter-hour mode each entry is rounded before it is added, so several
                // entries rounded one by one may sum to a different total than rounding their
                // exact sum once.
                if ("QT_Hours".equals(timesheetChargeFormat)) {
                    // A missing pending count counts as zero; getQrtrHrs(0.0) is still called, so
                    // the same conversion path runs for every entry.
                    if (null == tsResourceHour.getPendingHourCount()) {
                        totalHours = totalHours + getQrtrHrs(0.0);
                    } else {
                        totalHours = totalHours
                                + getQrtrHrs(tsResourceHour.getPendingHourCount());
                    }
                    if (null == tsResourceHour.getPendingOvertimeHourCount()) {
                        totalOvertimeHours = totalOvertimeHours + getQrtrHrs(0.0);
                    } else {
                        totalOvertimeHours = totalOvertimeHours
                                + getQrtrHrs(tsResourceHour
                                .getPendingOvertimeHourCount());
                    }
                } else {
                    // Other formats add the exact decimal counts; conversion happens once, on the
                    // totals, further down.
                    if (null == tsResourceHour.getPendingHourCount()) {
                        totalHours = totalHours + 0.0;
                    } else {
                        totalHours = totalHours + tsResourceHour.getPendingHourCount();
                    }
                    if (null == tsResourceHour.getPendingOvertimeHourCount()) {
                        totalOvertimeHours = totalOvertimeHours + 0.0;
                    } else {
                        totalOvertimeHours = totalOvertimeHours
                                + tsResourceHour.getPendingOvertimeHourCount();
                    }
                }
            }
        }

        // The constant is the receiver of equals, so a null timesheetChargeFormat falls through to
        // the roundHours branch without a NullPointerException.
        if ("QT_Minutes".equals(timesheetChargeFormat)) {
            if (showOvertime) {
                totalValueString = TimeConversionUtils.decimalToHours(totalHours,
                        hoursSuffix, minutesSuffix)
                        + SLASH
                        + TimeConversionUtils.decimalToHours(totalOvertimeHours,
                        hoursSuffix, minutesSuffix);
            } else {
                totalValueString = TimeConversionUtils.decimalToHours(totalHours,
                        hoursSuffix, minutesSuffix);
            }

        } else if ("QT_Hours".equals(timesheetChargeFormat)) {
            // With totals 7.5 and 1.0 and showOvertime set, the text is decimalToQuarter(7.5),
            // then "/", then decimalToQuarter(1.0), each carrying the suffixes passed in.
            if (showOvertime) {
                totalValueString = TimeConversionUtils.decimalToQuarter(totalHours, hoursSuffix,
                        minutesSuffix)
                        + SLASH
                        + TimeConversionUtils.decimalToQuarter(totalOvertimeHours, hoursSuffix,
                        minutesSuffix);
            } else {
                totalValueString = TimeConversionUtils.decimalToQuarter(totalHours, hoursSuffix,
                        minutesSuffix);
            }

        } else {
            // The hours suffix is appended once after the overtime part, so both numbers share it:
            // roundHours(8.0), then "/", then roundHours(2.0), then hoursSuffix.
            if (showOvertime) {
                totalValueString = CommonUtilities.roundHours(totalHours, precision)
                        + SLASH
                        + CommonUtilities.roundHours(totalOvertimeHours, precision)
                        + hoursSuffix;
            } else {
                totalValueString = CommonUtilities.roundHours(totalHours, precision)
                        + hoursSuffix;
            }
        }
        return totalValueString;
    }

    /**
     * When the field is null this returns a new empty ArrayList that is not stored, so entries
     * added to it are lost; setTsResourceHours must be used to attach a list.
     */
    public List<TSResourceHours> getTsResourceHours() {
        if (null != tsResourceHours) {
            return tsResourceHours;
        } else {
            return new ArrayList<TSResourceHours>(
                    Collections.<TSResourceHours> emptyList());
        }
    }

    /**
     * Unlike the list getter, this returns null on an object built with the default constructor
     * and never filled.
     */
    public Map<String, TSResourceHours> getTsResourceHoursMap() {
        return tsResourceHoursMap;
    }

    public Integer getUnreadCommentsCount() {
        return unreadCommentsCount;
    }

    public Integer getWbsId() {
        return wbsId;
    }

    public String getWbsName() {
        return wbsName;
    }

    public Long get_ID() {
        return _ID;
    }

    public void setActivityActualFinishDate(Date activityActualFinishDate) {
        this.activityActualFinishDate = activityActualFinishDate;
    }

    public void setActivityActualStartDate(Date activityActualStartDate) {
        this.activityActualStartDate = activityActualStartDate;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    public void setActivityExpectedFinishDate(Date activityExpectedFinishDate) {
        this.activityExpectedFinishDate = activityExpectedFinishDate;
    }

    public void setActivityFinishDate(Date activityFinishDate) {
        this.activityFinishDate = activityFinishDate;
    }

    public void setActivityFinishStatus(Boolean activityFinishStatus) {
        this.activityFinishStatus = activityFinishStatus;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityPlannedDuration(Double activityPlannedDuration) {
        this.activityPlannedDuration = activityPlannedDuration;
    }

    public void setActivityResumeDate(Date activityResumeDate) {
        this.activityResumeDate = activityResumeDate;
    }

    public void setActivityReviewStatus(ReviewStatusEnum reviewStatusEnum) {
        this.activityReviewStatus = reviewStatusEnum;
    }

    public void setActivityStartDate(Date activityStartDate) {
        this.activityStartDate = activityStartDate;
    }

    public void setActivityStartStatus(Boolean activityStartStatus) {
        this.activityStartStatus = activityStartStatus;
    }

    public void setActivityStatus(ActivityStatusEnum activityStatusEnum) {
        this.activityStatus = activityStatusEnum;
    }

    public void setActivitySuspendDate(Date activitySuspendDate) {
        this.activitySuspendDate = activitySuspendDate;
    }

    public void setActualFinishDate(Date actualFinishDate) {
        this.actualFinishDate = actualFinishDate;
    }

    public void setActualStartDate(Date actualStartDate) {
        this.actualStartDate = actualStartDate;
    }

    public void setAssignmentId(Integer assignmentId) {
        this.assignmentId = assignmentId;
    }

    public void setAssignmentStatus(AssignmentStatusEnum assignmentStatusEnum) {
        this.assignmentStatus = assignmentStatusEnum;
    }

    public void setBaselineFinishDate(Date baselineFinishDate) {
        this.baselineFinishDate = baselineFinishDate;
    }

    public void setBaselineStartDate(Date baselineStartDate) {
        this.baselineStartDate = baselineStartDate;
    }

    /**
     * Turns text shaped like {"code":"value","other":"x"} into a map: braces are removed, the text
     * is split on commas into pairs, each pair is split on colons and quotes are stripped, giving
     * code=value and other=x. A pair whose split does not give exactly two parts is dropped, so a
     * key or value containing a colon is lost and one containing a comma is cut at it. Null leaves
     * the previous map untouched; an empty string yields an empty map.
     */
    public void setCostAccount(String costAccount) {
        this.costAccount = costAccount;
        if (null != costAccount) {
            String[] keyValuePairs = costAccount.replace("{", "")
                    .replace("}", "").split(",");
            // A new map replaces any earlier one on each non-null call, so pairs from a previous
            // cost account do not carry over.
            costAccountMap = new HashMap<String, String>();

            for (String pair : keyValuePairs) // iterate over the pairs
            {
                // Whitespace is not trimmed, so a pair written as "a": "x" keeps a leading space
                // in its value, and a space after a comma stays at the start of the next key.
                String[] entry = pair.split(":");
                if (entry.length == 2) {
                    // Duplicate keys keep the last value, because HashMap.put replaces the earlier
                    // entry.
                    costAccountMap.put(entry[0].replace("\"", ""),
                            entry[1].replace("\"", ""));
                }
            }
            setCostAccountMap(costAccountMap);
        }
    }

    /**
     * Replaces the map without touching costAccount, so the two can disagree after this call.
     */
    public void setCostAccountMap(HashMap<String, String> costAccountMap) {
        this.costAccountMap = costAccountMap;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public void setHoursPerDay(Double hoursPerDay) {
        this.hoursPerDay = hoursPerDay;
    }

    /**
     * Deprecated, yet the JSON constructor still sets it from "hoursPerDay".
     */
    @Deprecated
    public void setHoursToDaysFactor(double hoursToDaysFactor) {
        this.hoursToDaysFactor = hoursToDaysFactor;
    }

    public void setIsPrimaryResource(Boolean isPrimaryResource) {
        this.isPrimaryResource = isPrimaryResource;
    }

    public void setM_actualFinishDate(Date m_actualFinishDate) {
        this.m_actualFinishDate = m_actualFinishDate;
    }

    public void setM_actualStartDate(Date m_actualStartDate) {
        this.m_actualStartDate = m_actualStartDate;
    }

    public void setM_finishDate(Date m_finishDate) {
        this.m_finishDate = m_finishDate;
    }

    public void setM_remainingEarlyFinishDate(Date m_remainingEarlyFinishDate) {
        this.m_remainingEarlyFinishDate = m_remainingEarlyFinishDate;
    }

    public void setM_remainingEarlyStartDate(Date m_remainingEarlyStartDate) {
        this.m_remainingEarlyStartDate = m_remainingEarlyStartDate;
    }

    public void setM_startDate(Date m_startDate) {
        this.m_startDate = m_startDate;
    }

    public void setM_targetEndDate(Date m_targetEndDate) {
        this.m_targetEndDate = m_targetEndDate;
    }

    public void setM_targetStartDate(Date m_targetStartDate) {
        this.m_targetStartDate = m_targetStartDate;
    }

    public void setPendingCompletePct(Double pendingCompletePct) {
        this.pendingCompletePct = pendingCompletePct;
    }

    public void setPendingFinished(Boolean pendingFinished) {
        this.pendingFinished = pendingFinished;
    }

    public void setPendingRemainingUnits(Double pendingRemainingUnits) {
        this.pendingRemainingUnits = pendingRemainingUnits;
    }

    public void setPlannedUnits(Double plannedUnits) {
        this.plannedUnits = plannedUnits;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setRemainingEarlyFinishDate(Date remainingEarlyFinishDate) {
        this.remainingEarlyFinishDate = remainingEarlyFinishDate;
    }

    public void setRemainingEarlyStartDate(Date remainingEarlyStartDate) {
        this.remainingEarlyStartDate = remainingEarlyStartDate;
    }

    public void setRemainingUnits(Double remainingUnits) {
        this.remainingUnits = remainingUnits;
    }

    public void setResourceId(Integer resourceId) {
        this.resourceId = resourceId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTargetEndDate(Date targetEndDate) {
        this.targetEndDate = targetEndDate;
    }

    public void setTargetStartDate(Date targetStartDate) {
        this.targetStartDate = targetStartDate;
    }

    public void setTimesheetMapId(Long timesheetMapId) {
        this.timesheetMapId = timesheetMapId;
    }

    public void setTimesheetPeriodId(Long timesheetPeriodId) {
        this.timesheetPeriodId = timesheetPeriodId;
    }

    public void setTotalFloat(Double totalFloat) {
        this.totalFloat = totalFloat;
    }

    /**
     * Replaces only the list; tsResourceHoursMap is not rebuilt, so lookups by work date keep
     * returning the old entries until setTsResourceHoursMap is also called.
     */
    public void setTsResourceHours(List<TSResourceHours> tsResourceHours) {
        this.tsResourceHours = tsResourceHours;
    }

    /**
     * Stored as given, with no check that its entries match the list.
     */
    public void setTsResourceHoursMap(
            Map<String, TSResourceHours> tsResourceHoursMap) {
        this.tsResourceHoursMap = tsResourceHoursMap;
    }

    public void setUnreadCommentsCount(Integer unreadCommentsCount) {
        this.unreadCommentsCount = unreadCommentsCount;
    }

    public void setWbsId(Integer wbsId) {
        this.wbsId = wbsId;
    }

    public void setWbsName(String wbsName) {
        this.wbsName = wbsName;
    }

    public void set_ID(Long _ID) {
        this._ID = _ID;
    }

    /**
     * Parsed from "assignmentStatus" with valueOf after HTML decoding; any other text throws
     * IllegalArgumentException out of the JSON constructor.
     */
    public enum AssignmentStatusEnum {
        NOT_STARTED, IN_PROGRESS, COMPLETED
    }

    /**
     * Parsed from "activityReviewStatus" the same way; names are case-sensitive, so "RV_review"
     * would not match RV_Review.
     */
    public enum ReviewStatusEnum {
        RV_OK, RV_Review, RV_Reject
    }

    /**
     * Leaves every field null or zero, the hour-entry list and map included; fields are then
     * filled through the setters.
     */
    public TSAssignment() {
    }

    /**
     * Builds a JSONObject whose keys match those the JSON constructor reads. Date fields are added
     * only when non-null, formatted with Timesheet.sdf; other values go through put, which drops
     * the key when the value is null, and enum values are put as objects.
     */
    public JSONObject toJSON() {
        JSONObject assignmentJSON = new JSONObject();

        try {
            // Null dates are skipped rather than formatted, so an absent date key means the date
            // was unset.
            if (this.getM_startDate() != null) {
                assignmentJSON.put("m_startDate",
                        Timesheet.sdf.format(this.getM_startDate()));
            }
            if (this.getM_finishDate() != null) {
                assignmentJSON.put("m_finishDate",
                        Timesheet.sdf.format(this.getM_finishDate()));
            }
            if (this.getM_targetStartDate() != null) {
                assignmentJSON.put("m_targetStartDate",
                        Timesheet.sdf.format(this.getM_targetStartDate()));
            }
            if (this.getM_targetEndDate() != null) {
                assignmentJSON.put("m_targetEndDate",
                        Timesheet.sdf.format(this.getM_targetEndDate()));
            }
            if (this.getM_remainingEarlyStartDate() != null) {
                assignmentJSON
                        .put("m_remainingEarlyStartDate",
                                Timesheet.sdf
                                        .format(this.getM_remainingEarlyStartDate()));
            }
            if (this.getM_remainingEarlyFinishDate() != null) {
                assignmentJSON
                        .put("m_remainingEarlyFinishDate",
                                Timesheet.sdf
                                        .format(this.getM_remainingEarlyFinishDate()));
            }
            if (this.getM_actualStartDate() != null) {
                assignmentJSON.put("m_actualStartDate",
                        Timesheet.sdf.format(this.getM_actualStartDate()));
            }
            if (this.getM_actualFinishDate() != null) {
                assignmentJSON.put("m_actualFinishDate",
                        Timesheet.sdf.format(this.getM_actualFinishDate()));
            }
            assignmentJSON.put("roleName", this.getRoleName());
            assignmentJSON.put("unreadCommentsCount",
                    this.getUnreadCommentsCount());
            // Nested array built from each entry's toJSON; on reading, the constructor overwrites
            // each entry's period, map and assignment ids with the assignment's own values.
            assignmentJSON.put("resourceHours", this.getResourceHoursJson());
            assignmentJSON.put("assignmentStatus", this.getAssignmentStatus());
            assignmentJSON.put("pendingFinished", this.getPendingFinished());
            if (this.getActivityStartDate() != null) {
                assignmentJSON.put("activityStartDate",
                        Timesheet.sdf.format(this.getActivityStartDate()));
            }
            if (this.getActivityFinishDate() != null) {
                assignmentJSON.put("activityFinishDate",
                        Timesheet.sdf.format(this.getActivityFinishDate()));
            }
            assignmentJSON.put("wbsName", this.getWbsName());
            assignmentJSON.put("hoursPerDay", this.getHoursPerDay());
            // Put as the enum constant; the JSON constructor reads it back by name with
            // RowStatus.valueOf, so text produced here parses unchanged.
            assignmentJSON.put("_status", this.get_status());
            assignmentJSON.put("activityStatus", this.getActivityStatus());
            assignmentJSON.put("remainingUnits", this.getRemainingUnits());
            assignmentJSON.put("activityName", this.getActivityName());
            assignmentJSON.put("projectName", this.getProjectName());
            if (this.getActualStartDate() != null) {
                assignmentJSON.put("actualStartDate",
                        Timesheet.sdf.format(this.getActualStartDate()));
            }
            if (this.getActualFinishDate() != null) {
                assignmentJSON.put("actualFinishDate",
                        Timesheet.sdf.format(this.getActualFinishDate()));
            }
            if (this.getRemainingEarlyStartDate() != null) {
                assignmentJSON.put("remainingEarlyStartDate",
                        Timesheet.sdf.format(this.getRemainingEarlyStartDate()));
            }
            if (this.getRemainingEarlyFinishDate() != null) {
                assignmentJSON
                        .put("remainingEarlyFinishDate",
                                Timesheet.sdf
                                        .format(this.getRemainingEarlyFinishDate()));
            }
            if (this.getFinishDate() != null) {
                assignmentJSON.put("finishDate",
                        Timesheet.sdf.format(this.getFinishDate()));
            }
            if (this.getStartDate() != null) {
                assignmentJSON.put("startDate",
                        Timesheet.sdf.format(this.getStartDate()));
            }
            assignmentJSON.put("pendingRemainingUnits",
                    this.getPendingRemainingUnits());
            assignmentJSON
                    .put("isPrimaryResource", this.getIsPrimaryResource());
            assignmentJSON.put("activityCode", this.getActivityCode());
            if (this.getTargetEndDate() != null) {
                assignmentJSON.put("targetEndDate",
                        Timesheet.sdf.format(this.getTargetEndDate()));
            }
            if (this.getTargetStartDate() != null) {
                assignmentJSON.put("targetStartDate",
                        Timesheet.sdf.format(this.getTargetStartDate()));
            }
            if (this.getActivityActualStartDate() != null) {
                assignmentJSON.put("activityActualStartDate", Timesheet.sdf
                        .format(this.getActivityActualStartDate()));
            }
            if (this.getActivityActualFinishDate() != null) {
                assignmentJSON.put("activityActualFinishDate", Timesheet.sdf
                        .format(this.getActivityActualFinishDate()));
            }
            if (this.getActivityExpectedFinishDate() != null) {
                assignmentJSON.put("activityExpectedFinishDate", Timesheet.sdf
                        .format(this.getActivityExpectedFinishDate()));
            }
            if (this.getActivitySuspendDate() != null) {
                assignmentJSON.put("activitySuspendDate",
                        Timesheet.sdf.format(this.getActivitySuspendDate()));
            }
            if (this.getActivityResumeDate() != null) {
                assignmentJSON.put("activityResumeDate",
                        Timesheet.sdf.format(this.getActivityResumeDate()));
            }
            assignmentJSON
                    .put("pendingCompletePct", this.getPendingCompletePct());
            assignmentJSON.put("activityPlannedDuration",
                    this.getActivityPlannedDuration());
            assignmentJSON.put("activityReviewStatus",
                    this.getActivityReviewStatus());
            assignmentJSON.put("activityFinishStatus",
                    this.getActivityFinishStatus());
            assignmentJSON.put("activityStartStatus",
                    this.getActivityStartStatus());
            assignmentJSON.put("projectCode", this.getProjectCode());
            // activityId is a primitive long, so it is always written, as 0 when never set.
            assignmentJSON.put("activityId", this.getActivityId());
            assignmentJSON.put("projectId", this.getProjectId());
            assignmentJSON.put("resourceId", this.getResourceId());
            assignmentJSON.put("assignmentId", this.getAssignmentId());
            assignmentJSON.put("wbsId", this.getWbsId());
            if (this.getBaselineStartDate() != null) {
                assignmentJSON.put("baselineStartDate",
                        Timesheet.sdf.format(this.getBaselineStartDate()));
            }
            if (this.getBaselineFinishDate() != null) {
                assignmentJSON.put("baselineFinishDate",
                        Timesheet.sdf.format(this.getBaselineFinishDate()));
            }
        } catch (JSONException e) {
            new StringBuilder().append("Error while creating JSON Representation for Assignment ")
                    .append(this.getAssignmentId());
        }

        // If any put throws JSONException, for example on a NaN or infinite Double, the keys added
        // before it are kept and the later ones are missing from the returned object.
        return assignmentJSON;
    }

    /**
     * SneakyThrows lets the checked JSONException leave the constructor without a throws clause,
     * so callers receive it although the signature declares none. Any typed getter that cannot
     * convert a present value throws the same way and stops construction at that key.
     */
    @SneakyThrows
    public TSAssignment(JSONObject assignmentJSON) {
        // An empty object is rejected as well as null, so a caller must supply at least one key.
        if (null == assignmentJSON || 0 == assignmentJSON.length()) {
            throw new JSONException("Null JSON Object retrieved for Assignment");
        }

        // Every key is optional: has() gates each read, and a missing key leaves that field null
        // or zero.
        if (assignmentJSON.has("assignmentId"))
            this.setAssignmentId(assignmentJSON.getInt("assignmentId"));
        // timesheetPeriodId is read here but never written by toJSON, so an object produced by
        // toJSON and read back has both the period id and the map id null.
        if (assignmentJSON.has("timesheetPeriodId")) {
            this.setTimesheetPeriodId(assignmentJSON
                    .getLong("timesheetPeriodId"));
            // The map id holds the period id in its high 32 bits and the assignment id in its low
            // ones: period 1000 and assignment 25 give 1000 * 2^32 + 25. It relies on assignmentId
            // having been read first. If the object has timesheetPeriodId but no assignmentId,
            // unboxing the null Integer throws NullPointerException.
            this.setTimesheetMapId((this.getTimesheetPeriodId() << 32)
                    + this.getAssignmentId());
        }
        // getString gives "null" for a JSON null value, so these keys skip parsing in that case
        // and the field stays null.
        if (assignmentJSON.has("m_startDate")
                && !(assignmentJSON.getString("m_startDate").equals("null")))
            try {
                this.setM_startDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("m_startDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        // The same key is read again below into hoursPerDay; here it only feeds the deprecated
        // factor.
        if (assignmentJSON.has("hoursPerDay"))
            this.setHoursToDaysFactor(assignmentJSON.getDouble("hoursPerDay"));
        if (assignmentJSON.has("m_finishDate")
                && !(assignmentJSON.getString("m_finishDate").equals("null")))
            try {
                this.setM_finishDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("m_finishDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("m_targetStartDate")
                && !(assignmentJSON.getString("m_targetStartDate")
                .equals("null")))
            try {
                this.setM_targetStartDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("m_targetStartDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("m_targetEndDate")
                && !(assignmentJSON.getString("m_targetEndDate")
                .equals("null")))
            try {
                this.setM_targetEndDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("m_targetEndDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("m_remainingEarlyStartDate")
                && !(assignmentJSON.getString("m_remainingEarlyStartDate")
                .equals("null")))
            try {
                this.setM_remainingEarlyStartDate(Timesheet.sdf
                        .parse(assignmentJSON
                                .getString("m_remainingEarlyStartDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("m_remainingEarlyFinishDate")
                && !(assignmentJSON.getString("m_remainingEarlyFinishDate")
                .equals("null")))
            try {
                this.setM_remainingEarlyFinishDate(Timesheet.sdf
                        .parse(assignmentJSON
                                .getString("m_remainingEarlyFinishDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("m_actualStartDate")
                && !(assignmentJSON.getString("m_actualStartDate")
                .equals("null")))
            try {
                this.setM_actualStartDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("m_actualStartDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("m_actualFinishDate")
                && !(assignmentJSON.getString("m_actualFinishDate")
                .equals("null")))
            try {
                this.setM_actualFinishDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("m_actualFinishDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        // Html.fromHtml decodes entities and drops markup, so "R&amp;D" becomes "R&D". toJSON
        // writes the decoded text back, so a saved object that is read again is decoded once more.
        if (assignmentJSON.has("roleName"))
            this.setRoleName(Html.fromHtml(assignmentJSON.getString("roleName"))
                    .toString());
        if (assignmentJSON.has("unreadCommentsCount"))
            this.setUnreadCommentsCount(assignmentJSON
                    .getInt("unreadCommentsCount"));

        // Both collections are created even when "resourceHours" is absent, so after this
        // constructor neither is null.
        tsResourceHours = new ArrayList<TSResourceHours>();
        tsResourceHoursMap = new HashMap<String, TSResourceHours>();

        if (assignmentJSON.has("resourceHours")) {

            try {

                // If "resourceHours" is not an array, getJSONArray throws and the empty
                // collections created above remain.
                JSONArray resourceHoursArray = assignmentJSON
                        .getJSONArray("resourceHours");
                for (int i = 0; i < resourceHoursArray.length(); i++) {
                    try {
                        JSONObject resourceHoursJSON = resourceHoursArray
                                .getJSONObject(i);
                        // These puts change the JSONObjects inside the caller's array, so the
                        // input JSON carries the assignment's ids afterwards; a null id removes
                        // that key from the entry.
                        resourceHoursJSON.put("timesheetPeriodId",
                                this.getTimesheetPeriodId());
                        resourceHoursJSON
                                .put("timesheetMapId", this.getTimesheetMapId());
                        resourceHoursJSON
                                .put("assignmentId", this.getAssignmentId());
                        TSResourceHours resourceHours = new TSResourceHours(
                                resourceHoursJSON);
                        tsResourceHours.add(resourceHours);
                        // HashMap accepts a null work date as a key, and a repeated date keeps
                        // only the later entry here.
                        tsResourceHoursMap.put(resourceHours.getWorkDate(),
                                resourceHours);
                    } catch (JSONException entryException) {
                        // A malformed entry is skipped; the other entries are still parsed
                        Log.e(TAG, "Malformed resource hours entry at index " + i, entryException);
                    }
                }
            } catch (JSONException e) {
                // Keep the resource hours read so far.
            }
            this.setTsResourceHoursMap(tsResourceHoursMap);
            this.setTsResourceHours(tsResourceHours);
        }

        // HTML decoding runs before valueOf, so an entity-encoded name still matches; unknown text
        // throws IllegalArgumentException, which is unchecked and leaves the constructor.
        if (assignmentJSON.has("assignmentStatus"))
            this.setAssignmentStatus(AssignmentStatusEnum.valueOf(Html
                    .fromHtml(assignmentJSON.getString("assignmentStatus"))
                    .toString()));
        if (assignmentJSON.has("pendingFinished"))
            this.setPendingFinished(assignmentJSON
                    .getBoolean("pendingFinished"));
        // Unlike the m_ and baseline dates, this and the other plain date keys have no "null" text
        // check; the text goes straight to Timesheet.sdf.parse, and a ParseException leaves the
        // field unset.
        if (assignmentJSON.has("activityStartDate"))
            try {
                this.setActivityStartDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("activityStartDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("activityFinishDate"))
            try {
                this.setActivityFinishDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("activityFinishDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        // The same Html.fromHtml decoding applies to wbsName, activityName, projectName,
        // activityCode, projectCode and projectId.
        if (assignmentJSON.has("wbsName"))
            this.setWbsName(Html.fromHtml(assignmentJSON.getString("wbsName"))
                    .toString());
        // Reads the key a second time, now into the field that toJSON writes.
        if (assignmentJSON.has("hoursPerDay"))
            this.setHoursPerDay(assignmentJSON.getDouble("hoursPerDay"));
        // Runs after the resource hours are built, so a bad "_status" value throws only after
        // those entries already exist on the object.
        if (assignmentJSON.has("_status"))
            this.set_status(RowStatus.valueOf(Html
                    .fromHtml(assignmentJSON.getString("_status")).toString()));
        if (assignmentJSON.has("activityStatus"))
            this.setActivityStatus(ActivityStatusEnum.valueOf(Html
                    .fromHtml(assignmentJSON.getString("activityStatus"))
                    .toString()));
        if (assignmentJSON.has("remainingUnits"))
            this.setRemainingUnits(assignmentJSON.getDouble("remainingUnits"));
        if (assignmentJSON.has("activityName"))
            this.setActivityName(Html.fromHtml(
                    assignmentJSON.getString("activityName")).toString());
        if (assignmentJSON.has("projectName"))
            this.setProjectName(Html.fromHtml(
                    assignmentJSON.getString("projectName")).toString());
        if (assignmentJSON.has("actualStartDate"))
            try {
                this.setActualStartDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("actualStartDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("actualFinishDate"))
            try {
                this.setActualFinishDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("actualFinishDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("remainingEarlyStartDate"))
            try {
                this.setRemainingEarlyStartDate(Timesheet.sdf
                        .parse(assignmentJSON
                                .getString("remainingEarlyStartDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("remainingEarlyFinishDate"))
            try {
                this.setRemainingEarlyFinishDate(Timesheet.sdf
                        .parse(assignmentJSON
                                .getString("remainingEarlyFinishDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("finishDate"))
            try {
                this.setFinishDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("finishDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("startDate"))
            try {
                this.setStartDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("startDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("pendingRemainingUnits"))
            this.setPendingRemainingUnits(assignmentJSON
                    .getDouble("pendingRemainingUnits"));
        // pendingFinished, isPrimaryResource and the other flags stay null when absent, and toJSON
        // then omits them.
        if (assignmentJSON.has("isPrimaryResource"))
            this.setIsPrimaryResource(assignmentJSON
                    .getBoolean("isPrimaryResource"));
        // The text is HTML-decoded before setCostAccount parses it. Encoded quotes such as &quot;
        // become plain quotes and are then stripped along with the rest.
        if (assignmentJSON.has("costAccount"))
            this.setCostAccount(Html.fromHtml(
                    assignmentJSON.getString("costAccount")).toString());
        if (assignmentJSON.has("activityCode"))
            this.setActivityCode(Html.fromHtml(
                    assignmentJSON.getString("activityCode")).toString());
        if (assignmentJSON.has("targetEndDate"))
            try {
                this.setTargetEndDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("targetEndDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("targetStartDate"))
            try {
                this.setTargetStartDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("targetStartDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("activityActualStartDate"))
            try {
                this.setActivityActualStartDate(Timesheet.sdf.parse(assignmentJSON
                        .getString("activityActualStartDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("activityActualFinishDate"))
            try {
                this.setActivityActualFinishDate(Timesheet.sdf.parse(assignmentJSON
                        .getString("activityActualFinishDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("activityExpectedFinishDate"))
            try {
                this.setActivityExpectedFinishDate(Timesheet.sdf.parse(assignmentJSON
                        .getString("activityExpectedFinishDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("activitySuspendDate"))
            try {
                this.setActivitySuspendDate(Timesheet.sdf.parse(assignmentJSON
                        .getString("activitySuspendDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("activityResumeDate"))
            try {
                this.setActivityResumeDate(Timesheet.sdf.parse(assignmentJSON
                        .getString("activityResumeDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        // Numbers go through getDouble, so a whole-number JSON value such as 50 arrives as 50.0.
        if (assignmentJSON.has("pendingCompletePct"))
            this.setPendingCompletePct(assignmentJSON
                    .getDouble("pendingCompletePct"));
        if (assignmentJSON.has("activityPlannedDuration"))
            this.setActivityPlannedDuration(assignmentJSON
                    .getDouble("activityPlannedDuration"));
        if (assignmentJSON.has("activityReviewStatus"))
            this.setActivityReviewStatus(ReviewStatusEnum.valueOf(Html
                    .fromHtml(assignmentJSON.getString("activityReviewStatus"))
                    .toString()));
        if (assignmentJSON.has("activityFinishStatus"))
            this.setActivityFinishStatus(assignmentJSON
                    .getBoolean("activityFinishStatus"));
        if (assignmentJSON.has("activityStartStatus"))
            this.setActivityStartStatus(assignmentJSON
                    .getBoolean("activityStartStatus"));
        if (assignmentJSON.has("projectCode"))
            this.setProjectCode(Html.fromHtml(
                    assignmentJSON.getString("projectCode")).toString());
        // Read with getInt and widened to the long field, so the value passes through int range
        // first.
        if (assignmentJSON.has("activityId"))
            this.setActivityId(assignmentJSON.getInt("activityId"));
        if (assignmentJSON.has("projectId"))
            this.setProjectId(Html.fromHtml(
                    assignmentJSON.getString("projectId")).toString());
        // resourceId and wbsId are boxed Integers, so absent keys leave them null, unlike
        // activityId, which stays 0.
        if (assignmentJSON.has("resourceId"))
            this.setResourceId(assignmentJSON.getInt("resourceId"));
        if (assignmentJSON.has("wbsId"))
            this.setWbsId(assignmentJSON.getInt("wbsId"));
        // plannedUnits and totalFloat are kept in memory only; JSON produced by toJSON has neither
        // key, so a second read leaves them null.
        if (assignmentJSON.has("plannedUnits"))
            this.setPlannedUnits(assignmentJSON.getDouble("plannedUnits"));
        if (assignmentJSON.has("totalFloat"))
            this.setTotalFloat(assignmentJSON.getDouble("totalFloat"));
        // Baseline dates, like the m_ dates, skip parsing when the text is "null"; they are the
        // last fields read.
        if (assignmentJSON.has("baselineStartDate")
                && !(assignmentJSON.getString("baselineStartDate")
                .equals("null")))
            try {
                this.setBaselineStartDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("baselineStartDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
        if (assignmentJSON.has("baselineFinishDate")
                && !(assignmentJSON.getString("baselineFinishDate")
                .equals("null")))
            try {
                this.setBaselineFinishDate(Timesheet.sdf
                        .parse(assignmentJSON.getString("baselineFinishDate")));
            } catch (ParseException e) {
                // Don't handle the parsing exception.
            }
    }
}
