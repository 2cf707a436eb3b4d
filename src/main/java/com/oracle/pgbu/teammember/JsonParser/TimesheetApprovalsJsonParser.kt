/*
 * Turns JSON text from timesheet-approval responses into model objects: approving-as choices,
 * assignment, non-work and resource-hour details, project-manager and resource-manager delegate
 * lists, filter settings, group headers and grouped timesheet rows. Each public method takes a
 * StringBuilder. If the builder is empty it returns a model holding empty lists and empty strings
 * without parsing anything. Otherwise it builds a JSONObject and walks its arrays, handing each
 * element to a private helper that copies known keys into the class's scratch properties and then
 * passes those properties to a model constructor. Absent keys fall back to "", false or 0. A
 * helper given a null or key-less object throws JSONException, and no public method catches it, so
 * one empty element fails the whole parse.
 */
package com.oracle.pgbu.teammember.JsonParser

import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildListModel
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetActivityDetailsList
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderListModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.model.ApprovingAsModel
import com.oracle.pgbu.teammember.model.AssignResourceManagerDelegateModel
import com.oracle.pgbu.teammember.model.AssignmentModel
import com.oracle.pgbu.teammember.model.FilterData
import com.oracle.pgbu.teammember.model.NonWorkTypeModel
import com.oracle.pgbu.teammember.model.PeriodsModels
import com.oracle.pgbu.teammember.model.PmDelegateUserModel
import com.oracle.pgbu.teammember.model.PmDelegateUsersListModel
import com.oracle.pgbu.teammember.model.PmDelegateUsersModel
import com.oracle.pgbu.teammember.model.ProjectManagerDelegateModel
import com.oracle.pgbu.teammember.model.ResourceHoursModel
import com.oracle.pgbu.teammember.model.RmDelegateUsersModel
import com.oracle.pgbu.teammember.model.TimesheetApprovalsApprovingAsModel
import com.oracle.pgbu.teammember.model.TimesheetDelegateROModel

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The only state is the scratch properties below. Several of them, such as id, resourceId,
 * resourceName, startDate and userEmailAddress, are written by more than one helper, so calls on
 * one instance must run one after another and not overlap on different threads.
 */
class TimesheetApprovalsJsonParser {

    /**
     * Every property from bucketId to timesheetApprovalApprovingAs is written inside a helper and
     * read back at once to build that helper's model. Each helper assigns every property it passes
     * on before using it. Because of that, a value left over from an earlier element or an earlier
     * response never reaches a new model, and the initial values shown here are never returned.
     */
    private var bucketId: String = ""
    private var id: String = ""
    private var pendingHourCount: String = ""
    private var pendingOverTimeHourCount: String = ""
    private var hourCount: String = ""
    private var startDate: String = ""
    private var endDate: String = ""
    private var activityCode: String = ""
    private var activityId: String = ""
    private var activityName: String = ""
    private var activityStatus: String = ""
    private var actualOvertimeUnits: String = ""
    private var actualRegularUnits: String = ""
    private var approvedUnits: String = ""
    private var assignmentId: String = ""
    private var autoComputeActualFlag: String = ""
    private var calendarId: String = ""
    private var commentCount: String = ""
    private var name: String = ""
    private var overtimeFactor: String = ""
    private var plannedUnits: String = ""
    private var pricePerTime: String = ""
    private var pricePerUnit: String = ""
    private var primaryRoleShortName: String = ""
    private var resourceId: String = ""
    private var resourceName: String = ""
    private var remainingUnits: String = ""
    private var resourceHourStatus: String = ""
    private var resourceIDName: String = ""
    private var resourceShortName: String = ""
    private var roleIDName: String = ""
    private var roleId: String = ""
    private var roleName: String = ""
    private var shortName: String = ""
    private var varianceUnits: String = ""
    private var wbsId: String = ""
    private var hoursToDayFactor: String = ""
    private var projectId: String = ""
    private var projectIdName: String = ""
    private var projectName: String = ""
    private var projectShortNamePath: String = ""
    private var rateSource: String = ""
    private var rateType: String = ""
    private var nonWorkCode: String = ""
    private var nonWorkTypeId: String = ""
    private var nonWorkType: String = ""
    private var value: String = ""
    private var key: String = ""
    /**
     * Holds 0 both before any parse and when an approving-as entry has no "sequenceNumber" key. An
     * entry without the key therefore cannot be told apart from one whose number is 0.
     */
    private var sequenceNumber: Int = 0
    /**
     * Filled from the "active" key by the project-manager delegate helper. activeFlag below is
     * filled from "activeFlag" by the timesheet delegate helper. Both default to false when their
     * key is absent.
     */
    private var active: Boolean = false
    private var activeFlag: Boolean = false
    private var delegateActualName: String = ""
    private var delegateId: String = ""
    private var delegateName: String = ""
    private var delegateUserId: String = ""
    /**
     * The project-manager user helper, the project-manager delegate helper and the
     * resource-manager user helper fill this from the JSON key "emailAddress". The timesheet
     * delegate helper fills it from "userEmailAddress". The source key therefore depends on which
     * helper ran last.
     */
    private var userEmailAddress: String = ""
    private var projectShortName: String = ""
    private var actualName: String = ""
    private var userId: String = ""
    private var userName: String = ""
    private var timesheetDelegateId: String = ""
    private var groupHeading: String = ""
    private var dailyFlag: Boolean = false
    /**
     * Kept apart from userEmailAddress; only the grouped timesheet-row helper writes it, from the
     * key "emailAddress".
     */
    private var emailAddress: String = ""
    private var lastRecvDate: String = ""
    private var lastUpdateDate: String = ""
    private var timeSheetId: String = ""
    private var timesheetStatus: String = ""
    private var notes: String = ""
    private var projectHours: String = ""
    private var overtimeHours: String = ""
    private var overheadHours: String = ""
    private var overheadOvertimeHours: String = ""
    private var totalHours: String = ""
    private var hasOverheadCodes: Boolean = false
    private var previousApproverName: String = ""
    private var statusDate: String = ""
    private var timesheetApprovalTimesheetSortOrder: String = ""
    private var timesheetApprovalTimesheetSortBy: String = ""
    /**
     * These twelve filter properties are filled one-to-one from keys of the same name by the
     * filter helper and passed in the same order to FilterData.
     */
    private var timesheetApprovalLWFStatusFilter: String = ""
    private var timesheetApprovalLWFPeriodStartDate: String = ""
    private var timesheetApprovalLWFPeriodEndDate: String = ""
    private var timesheetApprovalLWFPeriod: String = ""
    private var timesheetApprovalLWFGroup: String = ""
    private var timesheetApprovalDetailsSortOrder: String = ""
    private var timesheetApprovalDetailsSortBy: String = ""
    private var timesheetApprovalDetailsGroupBy: String = ""
    private var timesheetApprovalDetailsFilter: String = ""
    private var timesheetApprovalApprovingAs: String = ""
    /**
     * Builds one approving-as choice from an element of "listValues". getInt throws JSONException
     * when "sequenceNumber" is present but cannot be read as a number, and that exception ends the
     * whole list parse.
     */
    @Throws(JSONException::class)
    private fun approvingAsData(jsonApprovingAs: JSONObject?): ApprovingAsModel {
        // Rejects both a missing element and an empty object {}. Every helper uses the same
        // message text, so the message does not show which array or index failed.
        if (jsonApprovingAs == null || jsonApprovingAs.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            value = if (jsonApprovingAs.has("value")) {
                jsonApprovingAs.getString("value")
            } else ""
            key = if (jsonApprovingAs.has("key")) {
                jsonApprovingAs.getString("key")
            } else ""

            sequenceNumber = if (jsonApprovingAs.has("sequenceNumber")) {
                jsonApprovingAs.getInt("sequenceNumber")
            } else 0

            return ApprovingAsModel(
                value,
                key,
                sequenceNumber
            )
        }
    }

    /**
     * Copies 37 keys of one assignment into the scratch properties, then builds an
     * AssignmentModel. Quantities such as units, prices and factors are kept as the strings
     * getString returns, with no numeric parsing. An absent key becomes "", so "" here means "not
     * sent" rather than zero.
     */
    @Throws(JSONException::class)
    private fun assignmentListData(jsonData: JSONObject?): AssignmentModel {
        if (jsonData == null || jsonData.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            activityCode = if (jsonData.has("activityCode")) {
                jsonData.getString("activityCode")
            } else ""
            activityId = if (jsonData.has("activityId")) {
                jsonData.getString("activityId")
            } else ""
            activityName = if (jsonData.has("activityName")) {
                jsonData.getString("activityName")
            } else ""
            activityStatus = if (jsonData.has("activityStatus")) {
                jsonData.getString("activityStatus")
            } else ""
            actualOvertimeUnits = if (jsonData.has("actualOvertimeUnits")) {
                jsonData.getString("actualOvertimeUnits")
            } else ""
            actualRegularUnits = if (jsonData.has("actualRegularUnits")) {
                jsonData.getString("actualRegularUnits")
            } else ""
            approvedUnits = if (jsonData.has("approvedUnits")) {
                jsonData.getString("approvedUnits")
            } else ""
            assignmentId = if (jsonData.has("assignmentId")) {
                jsonData.getString("assignmentId")
            } else ""
            autoComputeActualFlag = if (jsonData.has("autoComputeActualFlag")) {
                jsonData.getString("autoComputeActualFlag")
            } else ""
            calendarId = if (jsonData.has("calendarId")) {
                jsonData.getString("calendarId")
            } else ""
            commentCount = if (jsonData.has("commentCount")) {
                jsonData.getString("commentCount")
            } else ""
            name = if (jsonData.has("name")) {
                jsonData.getString("name")
            } else ""
            overtimeFactor = if (jsonData.has("overtimeFactor")) {
                jsonData.getString("overtimeFactor")
            } else ""
            plannedUnits = if (jsonData.has("plannedUnits")) {
                jsonData.getString("plannedUnits")
            } else ""
            pricePerTime = if (jsonData.has("pricePerTime")) {
                jsonData.getString("pricePerTime")
            } else ""
            pricePerUnit = if (jsonData.has("pricePerUnit")) {
                jsonData.getString("pricePerUnit")
            } else ""
            primaryRoleShortName = if (jsonData.has("primaryRoleShortName")) {
                jsonData.getString("primaryRoleShortName")
            } else ""
            projectId = if (jsonData.has("projectId")) {
                jsonData.getString("projectId")
            } else ""
            projectIdName = if (jsonData.has("projectIdName")) {
                jsonData.getString("projectIdName")
            } else ""
            projectName = if (jsonData.has("projectName")) {
                jsonData.getString("projectName")
            } else ""
            projectShortNamePath = if (jsonData.has("projectShortNamePath")) {
                jsonData.getString("projectShortNamePath")
            } else ""
            rateSource = if (jsonData.has("rateSource")) {
                jsonData.getString("rateSource")
            } else ""
            rateType = if (jsonData.has("rateType")) {
                jsonData.getString("rateType")
            } else ""
            remainingUnits = if (jsonData.has("remainingUnits")) {
                jsonData.getString("remainingUnits")
            } else ""
            resourceHourStatus = if (jsonData.has("resourceHourStatus")) {
                jsonData.getString("resourceHourStatus")
            } else ""
            resourceIDName = if (jsonData.has("resourceIDName")) {
                jsonData.getString("resourceIDName")
            } else ""
            resourceId = if (jsonData.has("resourceId")) {
                jsonData.getString("resourceId")
            } else ""
            resourceName = if (jsonData.has("resourceName")) {
                jsonData.getString("resourceName")
            } else ""
            resourceShortName = if (jsonData.has("resourceShortName")) {
                jsonData.getString("resourceShortName")
            } else ""
            roleIDName = if (jsonData.has("roleIDName")) {
                jsonData.getString("roleIDName")
            } else ""
            // The read order does not match the constructor order: id is read before wbsId but
            // passed after it. Only the positions in the AssignmentModel call below decide where
            // each value lands.
            id = if (jsonData.has("id")) {
                jsonData.getString("id")
            } else ""
            wbsId = if (jsonData.has("wbsId")) {
                jsonData.getString("wbsId")
            } else ""
            varianceUnits = if (jsonData.has("varianceUnits")) {
                jsonData.getString("varianceUnits")
            } else ""
            shortName = if (jsonData.has("shortName")) {
                jsonData.getString("shortName")
            } else ""
            roleId = if (jsonData.has("roleId")) {
                jsonData.getString("roleId")
            } else ""
            roleName = if (jsonData.has("roleName")) {
                jsonData.getString("roleName")
            } else ""
            hoursToDayFactor = if (jsonData.has("hoursToDayFactor")) {
                jsonData.getString("hoursToDayFactor")
            } else ""

            // The arguments are positional and nearly all are Strings. Swapping two of them still
            // compiles, so any new key must be inserted at the exact parameter position that
            // AssignmentModel declares.
            return AssignmentModel(
                activityCode,
                activityId,
                activityName,
                activityStatus,
                actualOvertimeUnits,
                actualRegularUnits,
                approvedUnits,
                assignmentId,
                autoComputeActualFlag,
                calendarId,
                commentCount,
                name,
                overtimeFactor,
                plannedUnits,
                pricePerTime,
                pricePerUnit,
                primaryRoleShortName,
                projectId,
                projectIdName,
                projectName,
                projectShortNamePath,
                rateSource,
                rateType,
                remainingUnits,
                resourceHourStatus,
                resourceIDName,
                resourceId,
                resourceName,
                resourceShortName,
                roleIDName,
                roleId,
                roleName,
                shortName,
                varianceUnits,
                wbsId,
                id,
                hoursToDayFactor
            )
        }
    }

    /**
     * Builds one non-work entry from five keys. It reuses the resourceHourStatus and id properties
     * that the assignment helper also writes; this is harmless only because both are reassigned
     * here before the model is built.
     */
    @Throws(JSONException::class)
    private fun nonWorkTypeListData(jsonData: JSONObject?): NonWorkTypeModel {
        if (jsonData == null || jsonData.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            nonWorkCode = if (jsonData.has("nonWorkCode")) {
                jsonData.getString("nonWorkCode")
            } else ""
            nonWorkTypeId = if (jsonData.has("nonWorkTypeId")) {
                jsonData.getString("nonWorkTypeId")
            } else ""
            resourceHourStatus = if (jsonData.has("resourceHourStatus")) {
                jsonData.getString("resourceHourStatus")
            } else ""
            id = if (jsonData.has("id")) {
                jsonData.getString("id")
            } else ""
            nonWorkType = if (jsonData.has("nonWorkType")) {
                jsonData.getString("nonWorkType")
            } else ""

            return NonWorkTypeModel(
                nonWorkCode,
                nonWorkTypeId,
                resourceHourStatus,
                id,
                nonWorkType
            )
        }
    }

    /**
     * Builds one period of a resource-hours entry from seven keys. The three count fields stay as
     * strings.
     */
    @Throws(JSONException::class)
    private fun periodListData(jsonData: JSONObject?): PeriodsModels {
        if (jsonData == null || jsonData.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            bucketId = if (jsonData.has("bucketId")) {
                jsonData.getString("bucketId")
            } else ""
            id = if (jsonData.has("id")) {
                jsonData.getString("id")
            } else ""
            pendingHourCount = if (jsonData.has("pendingHourCount")) {
                jsonData.getString("pendingHourCount")
            } else ""
            pendingOverTimeHourCount = if (jsonData.has("pendingOverTimeHourCount")) {
                jsonData.getString("pendingOverTimeHourCount")
            } else ""
            hourCount = if (jsonData.has("hourCount")) {
                jsonData.getString("hourCount")
            } else ""
            endDate = if (jsonData.has("endDate")) {
                jsonData.getString("endDate")
            } else ""
            startDate = if (jsonData.has("startDate")) {
                jsonData.getString("startDate")
            } else ""

            // endDate is passed ahead of startDate, the reverse of the order they are read in. The
            // position in the call is what matches PeriodsModels, not the read order.
            return PeriodsModels(
                bucketId,
                id,
                pendingHourCount,
                pendingOverTimeHourCount,
                hourCount,
                endDate,
                startDate
            )
        }
    }

    /**
     * Builds one project-manager delegate from a "PMDelegate" element. "active" is read with
     * getBoolean, which throws JSONException for a value that is neither a boolean nor the text
     * true or false.
     */
    @Throws(JSONException::class)
    private fun pmDelegateData(jsonManagerDelegateUsers: JSONObject?): PmDelegateUsersModel {
        if (jsonManagerDelegateUsers == null || jsonManagerDelegateUsers.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            active = if (jsonManagerDelegateUsers.has("active")) {
                jsonManagerDelegateUsers.getBoolean("active")
            } else false
            delegateActualName = if (jsonManagerDelegateUsers.has("delegateActualName")) {
                jsonManagerDelegateUsers.getString("delegateActualName")
            } else ""
            delegateId = if (jsonManagerDelegateUsers.has("delegateId")) {
                jsonManagerDelegateUsers.getString("delegateId")
            } else ""
            delegateName = if (jsonManagerDelegateUsers.has("delegateName")) {
                jsonManagerDelegateUsers.getString("delegateName")
            } else ""
            delegateUserId = if (jsonManagerDelegateUsers.has("delegateUserId")) {
                jsonManagerDelegateUsers.getString("delegateUserId")
            } else ""
            // The JSON key is "emailAddress" even though the target property is userEmailAddress.
            // The timesheet delegate helper reads a differently named key into the same property.
            userEmailAddress = if (jsonManagerDelegateUsers.has("emailAddress")) {
                jsonManagerDelegateUsers.getString("emailAddress")
            } else ""
            projectId = if (jsonManagerDelegateUsers.has("projectId")) {
                jsonManagerDelegateUsers.getString("projectId")
            } else ""
            projectName = if (jsonManagerDelegateUsers.has("projectName")) {
                jsonManagerDelegateUsers.getString("projectName")
            } else ""
            projectShortName = if (jsonManagerDelegateUsers.has("projectShortName")) {
                jsonManagerDelegateUsers.getString("projectShortName")
            } else ""

            // The final argument is the literal false and is never taken from the JSON, so every
            // delegate parsed here starts with that flag cleared.
            return PmDelegateUsersModel(
                active,
                delegateActualName,
                delegateId,
                delegateName,
                delegateUserId,
                userEmailAddress,
                projectId,
                projectName,
                projectShortName,
                false
            )
        }
    }

    /**
     * Reads the same five keys as rMDelegateUsersData but returns a PmDelegateUserModel, for the
     * "PMDelegateUsers" array. The trailing constructor argument is fixed at false.
     */
    @Throws(JSONException::class)
    private fun pmDelegateUsersData(jsonManagerDelegateUsers: JSONObject?): PmDelegateUserModel {
        if (jsonManagerDelegateUsers == null || jsonManagerDelegateUsers.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            actualName = if (jsonManagerDelegateUsers.has("actualName")) {
                jsonManagerDelegateUsers.getString("actualName")
            } else ""
            userId = if (jsonManagerDelegateUsers.has("userId")) {
                jsonManagerDelegateUsers.getString("userId")
            } else ""
            userName = if (jsonManagerDelegateUsers.has("userName")) {
                jsonManagerDelegateUsers.getString("userName")
            } else ""
            id = if (jsonManagerDelegateUsers.has("id")) {
                jsonManagerDelegateUsers.getString("id")
            } else ""
            userEmailAddress = if (jsonManagerDelegateUsers.has("emailAddress")) {
                jsonManagerDelegateUsers.getString("emailAddress")
            } else ""

            return PmDelegateUserModel(
                actualName,
                userId,
                userName,
                id,
                userEmailAddress,
                false
            )
        }
    }

    /**
     * Builds one entry of the "TimesheetDelegateRO" array. Unlike most helpers it is public, so it
     * can also be called with a single object; null or {} still throws.
     */
    @Throws(JSONException::class)
    fun timesheetDelegateData(jsonTimesheetDelegateRO: JSONObject?): TimesheetDelegateROModel {
        if (jsonTimesheetDelegateRO == null || jsonTimesheetDelegateRO.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            activeFlag = if (jsonTimesheetDelegateRO.has("activeFlag")) {
                jsonTimesheetDelegateRO.getBoolean("activeFlag")
            } else false
            delegateActualName = if (jsonTimesheetDelegateRO.has("delegateActualName")) {
                jsonTimesheetDelegateRO.getString("delegateActualName")
            } else ""
            delegateId = if (jsonTimesheetDelegateRO.has("delegateId")) {
                jsonTimesheetDelegateRO.getString("delegateId")
            } else ""
            delegateName = if (jsonTimesheetDelegateRO.has("delegateName")) {
                jsonTimesheetDelegateRO.getString("delegateName")
            } else ""
            delegateUserId = if (jsonTimesheetDelegateRO.has("delegateUserId")) {
                jsonTimesheetDelegateRO.getString("delegateUserId")
            } else ""
            timesheetDelegateId = if (jsonTimesheetDelegateRO.has("timesheetDelegateId")) {
                jsonTimesheetDelegateRO.getString("timesheetDelegateId")
            } else ""
            id = if (jsonTimesheetDelegateRO.has("id")) {
                jsonTimesheetDelegateRO.getString("id")
            } else ""
            // Reads "userEmailAddress", not the "emailAddress" key the two user helpers use. A
            // response that sends only "emailAddress" here yields "".
            userEmailAddress = if (jsonTimesheetDelegateRO.has("userEmailAddress")) {
                jsonTimesheetDelegateRO.getString("userEmailAddress")
            } else ""

            return TimesheetDelegateROModel(
                activeFlag,
                delegateActualName,
                delegateId,
                delegateName,
                delegateUserId,
                timesheetDelegateId,
                id,
                userEmailAddress
            )
        }
    }

    /**
     * Builds one entry of the "RMDelegateUsers" array from actualName, userId, userName, id and
     * emailAddress. The last constructor argument is the literal false.
     */
    @Throws(JSONException::class)
    fun rMDelegateUsersData(jsonRMDelegateUsers: JSONObject?): RmDelegateUsersModel {
        if (jsonRMDelegateUsers == null || jsonRMDelegateUsers.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            actualName = if (jsonRMDelegateUsers.has("actualName")) {
                jsonRMDelegateUsers.getString("actualName")
            } else ""
            userId = if (jsonRMDelegateUsers.has("userId")) {
                jsonRMDelegateUsers.getString("userId")
            } else ""
            userName = if (jsonRMDelegateUsers.has("userName")) {
                jsonRMDelegateUsers.getString("userName")
            } else ""
            id = if (jsonRMDelegateUsers.has("id")) {
                jsonRMDelegateUsers.getString("id")
            } else ""
            userEmailAddress = if (jsonRMDelegateUsers.has("emailAddress")) {
                jsonRMDelegateUsers.getString("emailAddress")
            } else ""

            return RmDelegateUsersModel(
                actualName,
                userId,
                userName,
              id,
                userEmailAddress,
                false
            )
        }
    }

    /**
     * Overloads the public method of the same name, which takes a StringBuilder. Kotlin chooses
     * between them by argument type, so the call with a JSONObject element reaches this helper and
     * does not recurse into the public one.
     */
    @Throws(JSONException::class)
    private fun timesheetActionRequiredHeaderListData(jsonTask: JSONObject?): ApprovalsTimesheetHeaderModel {
        if (jsonTask == null || jsonTask.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            groupHeading = if (jsonTask.has("groupHeading")) {
                jsonTask.getString("groupHeading")
            } else ""
            id = if (jsonTask.has("id")) {
                jsonTask.getString("id")
            } else ""
            // groupHeading is passed as both the first and the third argument, so the model's two
            // heading fields always start equal. An absent "groupHeading" makes both "".
            return ApprovalsTimesheetHeaderModel(
                groupHeading,
                id,
                groupHeading
            )
        }
    }

    /**
     * The body is the same as the action-required header helper. It is kept as a separate overload
     * of the public allTimesheetHeaderListData, and overload resolution by argument type picks it
     * for each JSONObject element.
     */
    @Throws(JSONException::class)
    private fun allTimesheetHeaderListData(jsonTask: JSONObject?): ApprovalsTimesheetHeaderModel {
        if (jsonTask == null || jsonTask.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            groupHeading = if (jsonTask.has("groupHeading")) {
                jsonTask.getString("groupHeading")
            } else ""
            id = if (jsonTask.has("id")) {
                jsonTask.getString("id")
            } else ""
            return ApprovalsTimesheetHeaderModel(
                groupHeading,
                id,
                groupHeading
            )
        }
    }

    /**
     * Builds one grouped timesheet row from twenty keys of a "timesheetRO" element. dailyFlag and
     * hasOverheadCodes go through getBoolean; the hour totals and dates stay as strings.
     */
    @Throws(JSONException::class)
    private fun actionRequiredGroupByChildListData(jsonTaskList: JSONObject?): ActionRequiredGroupByChildModel {
        if (jsonTaskList == null || jsonTaskList.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            // getBoolean throws JSONException for values that are neither a boolean nor the text
            // true or false, and this fails the whole list. A missing key gives false instead.
            dailyFlag = if (jsonTaskList.has("dailyFlag")) {
                jsonTaskList.getBoolean("dailyFlag")
            } else false
            emailAddress = if (jsonTaskList.has("emailAddress")) {
                jsonTaskList.getString("emailAddress")
            } else ""
            lastRecvDate = if (jsonTaskList.has("lastRecvDate")) {
                jsonTaskList.getString("lastRecvDate")
            } else ""
            lastUpdateDate = if (jsonTaskList.has("lastUpdateDate")) {
                jsonTaskList.getString("lastUpdateDate")
            } else ""
            resourceId = if (jsonTaskList.has("resourceId")) {
                jsonTaskList.getString("resourceId")
            } else ""
            resourceName = if (jsonTaskList.has("resourceName")) {
                jsonTaskList.getString("resourceName")
            } else ""
            startDate = if (jsonTaskList.has("startDate")) {
                jsonTaskList.getString("startDate")
            } else ""
            timeSheetId = if (jsonTaskList.has("timeSheetId")) {
                jsonTaskList.getString("timeSheetId")
            } else ""
            timesheetStatus = if (jsonTaskList.has("timesheetStatus")) {
                jsonTaskList.getString("timesheetStatus")
            } else ""
            endDate = if (jsonTaskList.has("endDate")) {
                jsonTaskList.getString("endDate")
            } else ""
            notes = if (jsonTaskList.has("notes")) {
                jsonTaskList.getString("notes")
            } else ""
            resourceShortName = if (jsonTaskList.has("resourceShortName")) {
                jsonTaskList.getString("resourceShortName")
            } else ""
            projectHours = if (jsonTaskList.has("projectHours")) {
                jsonTaskList.getString("projectHours")
            } else ""
            overtimeHours = if (jsonTaskList.has("overtimeHours")) {
                jsonTaskList.getString("overtimeHours")
            } else ""
            overheadHours = if (jsonTaskList.has("overheadHours")) {
                jsonTaskList.getString("overheadHours")
            } else ""
            overheadOvertimeHours = if (jsonTaskList.has("overheadOvertimeHours")) {
                jsonTaskList.getString("overheadOvertimeHours")
            } else ""
            totalHours = if (jsonTaskList.has("totalHours")) {
                jsonTaskList.getString("totalHours")
            } else ""
            statusDate = if (jsonTaskList.has("statusDate")) {
                jsonTaskList.getString("statusDate")
            } else ""
            previousApproverName = if (jsonTaskList.has("previousApproverName")) {
                jsonTaskList.getString("previousApproverName")
            } else ""
            hasOverheadCodes = if (jsonTaskList.has("hasOverheadCodes")) {
                jsonTaskList.getBoolean("hasOverheadCodes")
            } else false

            // Arguments are positional. The two literal false values sit in the twentieth and
            // twenty-second positions, on either side of hasOverheadCodes, and are never read from
            // the JSON.
            return ActionRequiredGroupByChildModel(
                dailyFlag,
                emailAddress,
                lastRecvDate,
                lastUpdateDate,
                resourceId,
                resourceName,
                startDate,
                timeSheetId,
                timesheetStatus,
                endDate,
                notes,
                resourceShortName,
                projectHours,
                overtimeHours,
                overheadHours,
                overheadOvertimeHours,
                totalHours,
                previousApproverName,
                statusDate,
                false,
                hasOverheadCodes,
                false
            )
        }
    }

    /**
     * Builds FilterData from the top-level response object itself, not from a nested element. Each
     * of the twelve keys falls back to "" on its own, so a partial response yields a mix of sent
     * values and empty strings.
     */
    @Throws(JSONException::class)
    private fun actionRequiredFilterData(jsonFilterData: JSONObject?): FilterData {
        if (jsonFilterData == null || jsonFilterData.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            timesheetApprovalApprovingAs =
                if (jsonFilterData.has("timesheetApprovalApprovingAs")) {
                    jsonFilterData.getString("timesheetApprovalApprovingAs")
                } else ""
            timesheetApprovalDetailsFilter =
                if (jsonFilterData.has("timesheetApprovalDetailsFilter")) {
                    jsonFilterData.getString("timesheetApprovalDetailsFilter")
                } else ""
            timesheetApprovalDetailsGroupBy =
                if (jsonFilterData.has("timesheetApprovalDetailsGroupBy")) {
                    jsonFilterData.getString("timesheetApprovalDetailsGroupBy")
                } else ""
            timesheetApprovalDetailsSortBy =
                if (jsonFilterData.has("timesheetApprovalDetailsSortBy")) {
                    jsonFilterData.getString("timesheetApprovalDetailsSortBy")
                } else ""
            timesheetApprovalDetailsSortOrder =
                if (jsonFilterData.has("timesheetApprovalDetailsSortOrder")) {
                    jsonFilterData.getString("timesheetApprovalDetailsSortOrder")
                } else ""
            timesheetApprovalLWFGroup = if (jsonFilterData.has("timesheetApprovalLWFGroup")) {
                jsonFilterData.getString("timesheetApprovalLWFGroup")
            } else ""
            timesheetApprovalLWFPeriod = if (jsonFilterData.has("timesheetApprovalLWFPeriod")) {
                jsonFilterData.getString("timesheetApprovalLWFPeriod")
            } else ""
            timesheetApprovalLWFPeriodEndDate =
                if (jsonFilterData.has("timesheetApprovalLWFPeriodEndDate")) {
                    jsonFilterData.getString("timesheetApprovalLWFPeriodEndDate")
                } else ""
            timesheetApprovalLWFPeriodStartDate =
                if (jsonFilterData.has("timesheetApprovalLWFPeriodStartDate")) {
                    jsonFilterData.getString("timesheetApprovalLWFPeriodStartDate")
                } else ""
            timesheetApprovalLWFStatusFilter =
                if (jsonFilterData.has("timesheetApprovalLWFStatusFilter")) {
                    jsonFilterData.getString("timesheetApprovalLWFStatusFilter")
                } else ""
            timesheetApprovalTimesheetSortBy =
                if (jsonFilterData.has("timesheetApprovalTimesheetSortBy")) {
                    jsonFilterData.getString("timesheetApprovalTimesheetSortBy")
                } else ""
            timesheetApprovalTimesheetSortOrder =
                if (jsonFilterData.has("timesheetApprovalTimesheetSortOrder")) {
                    jsonFilterData.getString("timesheetApprovalTimesheetSortOrder")
                } else ""

            // The order here must follow FilterData's parameters. The empty-builder default in
            // actionRequiredFilterListData passes twelve "" values in the same positions.
            return FilterData(
                timesheetApprovalApprovingAs,
                timesheetApprovalDetailsFilter,
                timesheetApprovalDetailsGroupBy,
                timesheetApprovalDetailsSortBy,
                timesheetApprovalDetailsSortOrder,
                timesheetApprovalLWFGroup,
                timesheetApprovalLWFPeriod,
                timesheetApprovalLWFPeriodEndDate,
                timesheetApprovalLWFPeriodStartDate,
                timesheetApprovalLWFStatusFilter,
                timesheetApprovalTimesheetSortBy,
                timesheetApprovalTimesheetSortOrder
            )
        }
    }

    ///////////// Non JSONObject ///////////////
    fun approvingAsListData(sb: StringBuilder): TimesheetApprovalsApprovingAsModel {

        // Parses the approving-as response into its current selection plus the list of choices. An
        // empty builder skips parsing and returns "" with an empty list.
        if (sb.isNotEmpty()) {
            // The JSONObject constructor throws JSONException on malformed text. The exception is
            // not caught here and reaches the caller.
            val response = JSONObject(sb.toString())
            val responseDataObject: JSONObject?
            val timesheetApprovalApprovingAs: String =
                if (response.has("timesheetApprovalApprovingAs")) {
                    response.getString("timesheetApprovalApprovingAs")
                } else ""
            // The choice list is read from the key with a capital T, apart from the lowercase
            // "timesheetApprovalApprovingAs" string just read. The string falls back to "", but
            // this object is required: getJSONObject throws when it is absent or is not an object.
            responseDataObject = response.getJSONObject("TimesheetApprovalApprovingAs")
            var approvingAsList: ArrayList<ApprovingAsModel>? = null
            // A missing "listValues" key and an empty array both give an empty list, never null.
            if (responseDataObject.has("listValues")) {
                val jsonArray = responseDataObject.getJSONArray("listValues")
                if (jsonArray.length() > 0) {
                    // The list is created on the first pass with capacity equal to the array
                    // length. This branch is reached only when the length is above zero, so the
                    // loop runs at least once, approvingAsList is non-null at the return, and the
                    // !! there cannot fail. For example, three objects in "listValues" give three
                    // ApprovingAsModel entries in array order.
                    run {
                        var i = 0;
                        val length = jsonArray.length()
                        approvingAsList = null
                        while (i < length) {
                            if (approvingAsList == null) approvingAsList =
                                ArrayList(jsonArray.length())
                            // getJSONObject throws if an element is not an object, such as a bare
                            // string or a number in the array.
                            val approvingAsJson = jsonArray.getJSONObject(i)
                            approvingAsList!!.add(approvingAsData(approvingAsJson))
                            ++i
                        }
                    }
                } else approvingAsList = ArrayList()
            } else approvingAsList = ArrayList()

            return TimesheetApprovalsApprovingAsModel(
                timesheetApprovalApprovingAs,
                approvingAsList!!
            )
        } else {
            val approvingAsList: ArrayList<ApprovingAsModel> = ArrayList()
            return TimesheetApprovalsApprovingAsModel("", approvingAsList)
        }
    }

    /**
     * Parses three independent top-level arrays, "assignments", "nonWorkType" and "resourceHours",
     * into one details model. Each one that is missing or empty becomes an empty list, so a
     * response carrying only assignments still returns a complete model.
     */
    fun approvalsTimesheetActivityDetailsListData(sb: StringBuilder): ApprovalsTimesheetActivityDetailsList {

        if (sb.isNotEmpty()) {

            val response = JSONObject(sb.toString())
            var assignmentList: ArrayList<AssignmentModel>? = null
            // Same lazy-creation pattern as the approving-as loop: the non-empty branch always
            // runs the loop, so assignmentList is non-null at the return.
            if (response.has("assignments")) {
                val jsonArray = response.getJSONArray("assignments")
                if (jsonArray.length() > 0) {
                    run {
                        var i = 0;
                        val length = jsonArray.length()
                        assignmentList = null
                        while (i < length) {
                            if (assignmentList == null) assignmentList =
                                ArrayList(jsonArray.length())
                            val assignmentJson = jsonArray.getJSONObject(i)
                            assignmentList!!.add(assignmentListData(assignmentJson))
                            ++i
                        }
                    }
                } else assignmentList = ArrayList()
            } else assignmentList = ArrayList()

            var nonWorkTypeList: ArrayList<NonWorkTypeModel>? = null
            // Non-work entries are parsed in the same way. Any element that is {} throws and
            // discards the assignments already parsed above, because the method exits before
            // returning.
            if (response.has("nonWorkType")) {
                val jsonArray = response.getJSONArray("nonWorkType")
                if (jsonArray.length() > 0) {
                    run {
                        var i = 0;
                        val length = jsonArray.length()
                        nonWorkTypeList = null
                        while (i < length) {
                            if (nonWorkTypeList == null) nonWorkTypeList =
                                ArrayList(jsonArray.length())
                            val nonWorkTypeJson = jsonArray.getJSONObject(i)
                            nonWorkTypeList!!.add(
                                nonWorkTypeListData(
                                    nonWorkTypeJson
                                )
                            )
                            ++i
                        }
                    }
                } else nonWorkTypeList = ArrayList()
            } else nonWorkTypeList = ArrayList()

            // Each resource-hours element carries an optional masterId and a required "periods"
            // array. For example, [{"masterId":"M1","periods":[{...},{...}]},{"periods":[]}]
            // yields two ResourceHoursModel entries: ("M1" with two periods) and ("" with an empty
            // list).
            var resourceHoursList: ArrayList<ResourceHoursModel>? = null
            if (response.has("resourceHours")) {
                val jsonArray = response.getJSONArray("resourceHours")
                if (jsonArray.length() > 0) {
                    run {
                        var i = 0;
                        val length = jsonArray.length()
                        resourceHoursList = null
                        while (i < length) {
                            // masterIdString is reset to "" on every pass, so an element without
                            // "masterId" never inherits the id of the element before it.
                            var masterIdString = ""
                            if (resourceHoursList == null) {
                                resourceHoursList =
                                    ArrayList(jsonArray.length())
                            }
                            if (jsonArray.getJSONObject(i).has("masterId")) {
                                masterIdString = jsonArray.getJSONObject(i).getString("masterId")
                            }
                            // Unlike masterId, "periods" is not checked with has. getJSONArray
                            // throws JSONException when it is missing, which ends the whole parse.
                            val periodsJsonArray = jsonArray.getJSONObject(i).getJSONArray("periods")
                            if (periodsJsonArray.length() > 0) {
                                var periodsModelList: ArrayList<PeriodsModels>? = null
                                run {
                                    // Inner loop over the periods of one element. It reaches this
                                    // point only when the length is above zero, so
                                    // periodsModelList is always created and the !! below cannot
                                    // fail.
                                    var j = 0; val periodsLength = periodsJsonArray.length()
                                    while (j < periodsLength) {
                                        if (periodsModelList == null) periodsModelList =
                                            ArrayList(periodsJsonArray.length())
                                        val periodsJson = periodsJsonArray.getJSONObject(j)
                                        periodsModelList!!.add(periodListData(periodsJson))
                                        ++j
                                    }
                                }
                                resourceHoursList!!.add(
                                    ResourceHoursModel(
                                        masterIdString,
                                        periodsModelList!!
                                    )
                                )
                            } else {
                                // An empty "periods" array still adds an entry, with an empty
                                // period list, so the result keeps one ResourceHoursModel per
                                // element of "resourceHours".
                                val periodsModelList = ArrayList<PeriodsModels>()
                                resourceHoursList!!.add(
                                    ResourceHoursModel(
                                        masterIdString,
                                        periodsModelList
                                    )
                                )
                            }
                            ++i
                        }
                    }
                } else resourceHoursList = ArrayList()
            } else resourceHoursList = ArrayList()

            // All three lists are non-null here: each path above either runs a loop that creates
            // the list or assigns an empty ArrayList.
            return ApprovalsTimesheetActivityDetailsList(
                assignmentList!!,
                nonWorkTypeList!!,
                resourceHoursList!!
            )
        } else {
            // Returns the same shape as a parsed response with no arrays, so callers need no
            // separate check for the empty-builder case.
            val assignmentListData: ArrayList<AssignmentModel> = ArrayList()
            val nonWorkTypeListData: ArrayList<NonWorkTypeModel> = ArrayList()
            val resourceHoursListData: ArrayList<ResourceHoursModel> = ArrayList()
            return ApprovalsTimesheetActivityDetailsList(
                assignmentListData,
                nonWorkTypeListData,
                resourceHoursListData
            )
        }
    }

    /**
     * Parses the "PMDelegate" array into project-manager delegates. A missing key or an empty
     * array yields a model with an empty list.
     */
    fun assignProjectManagerDelegateData(sb: StringBuilder): ProjectManagerDelegateModel {
        if (sb.isNotEmpty())
        {
            val response = JSONObject(sb.toString())
            var pmDelegateList: ArrayList<PmDelegateUsersModel>? = null

            // Each element goes to pmDelegateData. An empty object {} in the array throws, and no
            // partial list is returned.
            if (response.has("PMDelegate")) {
                val jsonArray = response.getJSONArray("PMDelegate")
                if (jsonArray.length() > 0) {
                    run {
                        var i = 0;
                        val length = jsonArray.length()
                        pmDelegateList = null
                        while (i < length) {
                            if (pmDelegateList == null) pmDelegateList =
                                ArrayList(jsonArray.length())
                            val pmDelegateJson = jsonArray.getJSONObject(i)
                            pmDelegateList!!.add(
                                pmDelegateData(
                                    pmDelegateJson
                                )
                            )
                            ++i
                        }
                    }
                } else pmDelegateList = ArrayList()
            } else pmDelegateList = ArrayList()

            return ProjectManagerDelegateModel(pmDelegateList!!)
        } else {
            val pmDelegateList: ArrayList<PmDelegateUsersModel> =
                ArrayList()
            return ProjectManagerDelegateModel(pmDelegateList)
        }
    }

    /**
     * Parses two unrelated arrays, "TimesheetDelegateRO" and "RMDelegateUsers", into one model.
     * Each falls back to an empty list on its own, so a response carrying only one of them still
     * succeeds.
     */
    fun assignResourceManagerDelegateData(sb: StringBuilder): AssignResourceManagerDelegateModel {
        if (sb.isNotEmpty())
        {
            val response = JSONObject(sb.toString())
            var timesheetDelegateROModel: ArrayList<TimesheetDelegateROModel>? = null
            var rmDelegateUsersModel: ArrayList<RmDelegateUsersModel>? = null

            if (response.has("TimesheetDelegateRO")) {
                val jsonArray = response.getJSONArray("TimesheetDelegateRO")
                if (jsonArray.length() > 0) {
                    run {
                        var i = 0;
                        val length = jsonArray.length()
                        timesheetDelegateROModel = null
                        while (i < length) {
                            if (timesheetDelegateROModel == null) {
                                timesheetDelegateROModel =
                                    ArrayList(jsonArray.length())
                            }
                            val jsonObject = jsonArray.getJSONObject(i)
                            timesheetDelegateROModel!!.add(timesheetDelegateData(jsonObject))
                            ++i
                        }
                    }
                } else timesheetDelegateROModel = ArrayList()
            } else timesheetDelegateROModel = ArrayList()

            // Runs after the first array is complete. A failure here discards the delegates
            // already collected, because the exception leaves the method before the return.
            if (response.has("RMDelegateUsers")) {
                val jsonArray = response.getJSONArray("RMDelegateUsers")
                if (jsonArray.length() > 0) {
                    run {
                        var i = 0;
                        val length = jsonArray.length()
                        rmDelegateUsersModel = null
                        while (i < length) {
                            if (rmDelegateUsersModel == null) {
                                rmDelegateUsersModel =
                                    ArrayList(jsonArray.length())
                            }
                            val jsonObject = jsonArray.getJSONObject(i)
                            rmDelegateUsersModel!!.add(rMDelegateUsersData(jsonObject))
                            ++i
                        }
                    }
                } else rmDelegateUsersModel = ArrayList()
            } else rmDelegateUsersModel = ArrayList()

            return AssignResourceManagerDelegateModel(
                timesheetDelegateROModel!!,
                rmDelegateUsersModel!!
            )
        } else {
            val timesheetDelegateROModel: ArrayList<TimesheetDelegateROModel> =
                ArrayList()
            val rmDelegateUsersModel: ArrayList<RmDelegateUsersModel> =
                ArrayList()
            return AssignResourceManagerDelegateModel(
                timesheetDelegateROModel,
                rmDelegateUsersModel
            )
        }
    }

    /**
     * Parses the "PMDelegateUsers" array. Elements go through pmDelegateUsersData, so the JSON key
     * "emailAddress", not "userEmailAddress", supplies each user's email.
     */
    fun assignProjectManagerDelegateUsersData(sb: StringBuilder): PmDelegateUsersListModel {
        if (sb.isNotEmpty())
        {
            val response = JSONObject(sb.toString())
            var pmDelegateUserList: ArrayList<PmDelegateUserModel>? = null

            if (response.has("PMDelegateUsers")) {
                val jsonArray = response.getJSONArray("PMDelegateUsers")
                if (jsonArray.length() > 0) {
                    run {
                        var i = 0;
                        val length = jsonArray.length()
                        pmDelegateUserList = null
                        while (i < length) {
                            if (pmDelegateUserList == null) pmDelegateUserList =
                                ArrayList(jsonArray.length())
                            val pmDelegateUserJson = jsonArray.getJSONObject(i)
                            pmDelegateUserList!!.add(
                                pmDelegateUsersData(pmDelegateUserJson)
                            )
                            ++i
                        }
                    }
                } else pmDelegateUserList = ArrayList()
            } else pmDelegateUserList = ArrayList()

            return PmDelegateUsersListModel(pmDelegateUserList!!)
        } else {
            val pmDelegateUserList: ArrayList<PmDelegateUserModel> =
                ArrayList()
            return PmDelegateUsersListModel(pmDelegateUserList)
        }
    }

    /**
     * The whole response text is treated as the filter object. Text of "{}" is non-empty, so it is
     * parsed, and then the filter helper throws JSONException because the object has no keys. Only
     * a truly empty builder gives the twelve-empty-string default.
     */
    fun actionRequiredFilterListData(sb: StringBuilder): FilterData {
        return if (sb.isNotEmpty())
            actionRequiredFilterData(JSONObject(sb.toString()))
        else
            FilterData("", "", "", "", "", "", "", "", "", "", "", "")
    }

    /**
     * Reads the top-level "groupBy" string and the "groupByData" array of group headers. The call
     * on each element passes a JSONObject, so it resolves to the private overload rather than
     * calling this method again.
     */
    fun timesheetActionRequiredHeaderListData(sb: StringBuilder): ApprovalsTimesheetHeaderListModel {
        if (sb.isNotEmpty())
        {
            val response = JSONObject(sb.toString())
            val timesheetApprovalGroupBy: String = if (response.has("groupBy")) {
                response.getString("groupBy")
            } else ""
            var timesheetListModel: ArrayList<ApprovalsTimesheetHeaderModel>? = null

            if (response.has("groupByData")) {
                val jsonArray = response.getJSONArray("groupByData")
                if (jsonArray.length() > 0) {
                    run {
                        var i = 0;
                        val length = jsonArray.length()
                        timesheetListModel = null
                        while (i < length) {
                            if (timesheetListModel == null) timesheetListModel =
                                ArrayList(jsonArray.length())
                            val timesheetHeaderJson = jsonArray.getJSONObject(i)
                            timesheetListModel!!.add(timesheetActionRequiredHeaderListData(timesheetHeaderJson))
                            ++i
                        }
                    }
                } else timesheetListModel = ArrayList()
            } else timesheetListModel = ArrayList()

            return ApprovalsTimesheetHeaderListModel(
                timesheetApprovalGroupBy,
                timesheetListModel!!
            )
        } else {
            val approvalsTimesheetHeaderListModel: ArrayList<ApprovalsTimesheetHeaderModel> =
                ArrayList()
            return ApprovalsTimesheetHeaderListModel("", approvalsTimesheetHeaderListModel)
        }
    }

    /**
     * Same flow as the action-required header parse, but each element goes to the
     * allTimesheetHeaderListData overload that takes a JSONObject. The two produce identical
     * models from identical input.
     */
    fun allTimesheetHeaderListData(sb: StringBuilder): ApprovalsTimesheetHeaderListModel {
        if (sb.isNotEmpty())
        {
            val response = JSONObject(sb.toString())
            val timesheetApprovalGroupBy: String = if (response.has("groupBy")) {
                response.getString("groupBy")
            } else ""
            var timesheetListModel: ArrayList<ApprovalsTimesheetHeaderModel>? = null

            if (response.has("groupByData")) {
                val jsonArray = response.getJSONArray("groupByData")
                if (jsonArray.length() > 0) {
                    run {
                        var i = 0;
                        val length = jsonArray.length()
                        timesheetListModel = null
                        while (i < length) {
                            if (timesheetListModel == null) timesheetListModel =
                                ArrayList(jsonArray.length())
                            val timesheetHeaderJson = jsonArray.getJSONObject(i)
                            timesheetListModel!!.add(allTimesheetHeaderListData(timesheetHeaderJson))
                            ++i
                        }
                    }
                } else timesheetListModel = ArrayList()
            } else timesheetListModel = ArrayList()

            return ApprovalsTimesheetHeaderListModel(
                timesheetApprovalGroupBy,
                timesheetListModel!!
            )
        } else {
            val approvalsTimesheetHeaderListModel: ArrayList<ApprovalsTimesheetHeaderModel> =
                ArrayList()
            return ApprovalsTimesheetHeaderListModel("", approvalsTimesheetHeaderListModel)
        }
    }

    /**
     * Parses the "timesheetRO" array of grouped timesheet rows plus three top-level strings:
     * groupBy, earliestStartDate and latestEndDate. Each missing string becomes "".
     */
    fun actionRequiredGroupByChildListData(sb: StringBuilder): ActionRequiredGroupByChildListModel {

        if (sb.isNotEmpty())
        {
            val response = JSONObject(sb.toString())
            var actionRequiredGroupByChildListModel: ArrayList<ActionRequiredGroupByChildModel>? =
                null
            // These initial "" values are always overwritten below before the model is built; they
            // only give the locals a starting value.
            var earliestStartDate: String = ""
            var latestEndDate: String= ""
            var groupBy: String = ""

            if (response.has("timesheetRO")) {
                val jsonArray = response.getJSONArray("timesheetRO")
                if (jsonArray.length() > 0) {
                    run {
                        var i = 0;
                        val length = jsonArray.length()
                        actionRequiredGroupByChildListModel = null
                        while (i < length) {
                            if (actionRequiredGroupByChildListModel == null) actionRequiredGroupByChildListModel =
                                ArrayList(jsonArray.length())
                            val objectResponse = jsonArray.getJSONObject(i)
                            actionRequiredGroupByChildListModel!!.add(
                                actionRequiredGroupByChildListData(
                                    objectResponse
                                )
                            )
                            ++i
                        }
                    }
                } else actionRequiredGroupByChildListModel = ArrayList()
            } else actionRequiredGroupByChildListModel = ArrayList()

            // The top-level strings are read after the array. A bad element therefore throws
            // before they are looked at, and nothing partial is returned.
            groupBy = if (response.has("groupBy")) {
                response.getString("groupBy")
            } else ""
            latestEndDate = if (response.has("latestEndDate")) {
                response.getString("latestEndDate")
            } else ""
            earliestStartDate = if (response.has("earliestStartDate")) {
                response.getString("earliestStartDate")
            } else ""

            // earliestStartDate is passed before latestEndDate, the reverse of the read order
            // above. Only the argument position decides which field receives each value.
            return ActionRequiredGroupByChildListModel(
                actionRequiredGroupByChildListModel!!,
                groupBy,
                earliestStartDate,
                latestEndDate
            )
        } else {
            // Mirrors a parsed response with no "timesheetRO" key and no top-level strings: an
            // empty row list and three "" values.
            val actionRequiredGroupByChildModel: ArrayList<ActionRequiredGroupByChildModel> =
                ArrayList()
            return ActionRequiredGroupByChildListModel(
                actionRequiredGroupByChildModel,
                "",
                "",
                ""
            )
        }
    }
}
