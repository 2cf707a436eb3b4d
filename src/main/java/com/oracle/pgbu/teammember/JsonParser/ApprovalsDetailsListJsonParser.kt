package com.oracle.pgbu.teammember.JsonParser

import com.oracle.pgbu.teammember.model.ActivityCodeUpdateRoModel
import com.oracle.pgbu.teammember.model.ActivityRoModel
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.CodesModel
import com.oracle.pgbu.teammember.model.MapActivityModel
import com.oracle.pgbu.teammember.model.MapAssignmentModel

import java.util.ArrayList
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

// Parses approval details from JSON; every parsed value is kept in a string field of the parser.
class ApprovalsDetailsListJsonParser {

    private val TAG ="ApprovalsListJsonParser"



    private var finalApprovalsDetailsList = ArrayList<ApprovalsDetailsFinalModel>()
    private var finalApprovalsHeldDetailsList = ArrayList<ApprovalsDetailsFinalModel>()
    private var finalApprovalsRejectedDetailsList = ArrayList<ApprovalsDetailsFinalModel>()

    private var approvalsActivityIdMap = HashMap<String, MapActivityModel>()
    private var approvalsAssignmentIdMap = HashMap<String, MapAssignmentModel>()

    /**
     * These lateinit fields are assigned only inside the parse methods. Reading one before a
     * method has set it throws UninitializedPropertyAccessException. Each method assigns
     * everything it passes to its constructor before the constructor runs.
     */
    private lateinit var activityCodeTypeId: String
    private lateinit var activityCodeType: String

    //ActivityCode
    private lateinit var activityCodeId: String
    private lateinit var activityCodeName: String
    private lateinit var approvalStatus: String
    private lateinit var activityId: String
    private lateinit var activityActualFinishDate: String
    private lateinit var overrideActivityCodeId: String
    private lateinit var overrideActivityCodeName: String
    private lateinit var pendingActivityCodeId: String
    private lateinit var pendingActivityCodeName: String
    private lateinit var projectId: String
    private lateinit var requestUserActualName: String
    private lateinit var requestUserId: String
    private lateinit var requestUserName: String
    private lateinit var reviewerUserId: String
    private lateinit var secureCodeFlag: String
    private lateinit var transactionDate: String
    private lateinit var wbsId: String
    private lateinit var reviewType: String

    private lateinit var transactionId: String
    private lateinit var rejectedDate: String
    private lateinit var heldDate: String
    private lateinit var resubmittedDate: String
    private lateinit var requestUserEmail: String
    private lateinit var resourceName: String


    private lateinit var started: String
    private lateinit var activityName: String
    private lateinit var critical: String
    private lateinit var plannedStartDate: String
    private lateinit var completed: String
    private lateinit var actualRegularUnits: String
    private lateinit var staffedRemainingUnits: String
    private lateinit var remainingDuration: String
    private lateinit var startDate: String
    private lateinit var finishDate: String
    private lateinit var totalFloat: String
    private lateinit var actualUnits: String
    private lateinit var resumeDate: String
    private lateinit var wbsName: String
    private lateinit var suspendDate: String
    private lateinit var plannedUnits: String
    private lateinit var plannedDuration: String
    private lateinit var activityStatus: String
    private lateinit var projectName: String
    private lateinit var remainingUnits: String
    private lateinit var primaryResourceName: String
    private lateinit var unreadCommentCount: String
    private lateinit var primaryResource: String
    private lateinit var remainingFinishDate: String
    private lateinit var actualStartDate: String
    private lateinit var actualFinishDate: String
    private lateinit var actualNonLaborUnits: String
    private lateinit var remainingNonLaborUnits: String
    private lateinit var percentComplete: String
    private lateinit var primaryResourceId: String
    private lateinit var percentCompleteType: String
    private lateinit var projectObjectId: String
    private lateinit var activityObjectId: String
    private lateinit var wbsObjectId: String
    private lateinit var expectedFinishDate: String
    private lateinit var primaryResourceObjectId: String
    private lateinit var remainingEarlyFinishDate: String
    private lateinit var remainingEarlyStartDate: String
    private lateinit var hoursToDayFactor: String
    private lateinit var resourceObjectId: String
    private lateinit var resourceActualName: String
    private lateinit var resourceShortName: String
    private lateinit var userShortName: String

    private lateinit var actionRequiredBy: String
    private lateinit var activityStepId: String
    private lateinit var activityStepName: String
    private lateinit var activityStepPercentComplete: String
    private lateinit var activityType: String
    private lateinit var actualFinish: String
    private lateinit var actualLaborUnits: String
    private lateinit var actualStart: String
    private lateinit var allData: String
    private lateinit var approvedBy: String
    private lateinit var assignmentCreateId: String
    private lateinit var assignmentId: String
    private lateinit var assignmentIsRead: String
    private lateinit var assignmentObjectId: String
    private lateinit var assignmentResourceType: String
    private lateinit var calendarId: String
    private lateinit var codeId: String
    private lateinit var codeName: String
    private lateinit var codeShortName: String
    private lateinit var constraintDate: String
    private lateinit var constraintType: String
    private lateinit var createUser: String
    private lateinit var expectedFinish: String
    private lateinit var flagged: String
    private lateinit var foreignKeyId: String
    private lateinit var id: String
    private lateinit var maxCodeLength: String
    private lateinit var offSet: String
    private lateinit var overrideActualFinish: String
    private lateinit var overrideActualLaborUnits: String
    private lateinit var overrideActualNonLaborUnits: String
    private lateinit var overrideActualStart: String
    private lateinit var overrideActualUnits: String
    private lateinit var overrideConstraintDate: String
    private lateinit var overrideConstraintType: String
    private lateinit var overrideExpectedFinish: String
    private lateinit var overridePercentComplete: String
    private lateinit var overrideRemainingDuration: String
    private lateinit var overrideRemainingFinish: String
    private lateinit var overrideRemainingLaborUnits: String
    private lateinit var overrideRemainingNonLaborUnits: String
    private lateinit var overrideRemainingUnits: String
    private lateinit var overrideResumeDate: String
    private lateinit var overrideStepName: String
    private lateinit var overrideSuspendDate: String
    private lateinit var overrideUDFRAGType: String
    private lateinit var overrideUdfCost: String
    private lateinit var overrideUdfEndDate: String
    private lateinit var overrideUdfInteger: String
    private lateinit var overrideUdfNumber: String
    private lateinit var overrideUdfStartDate: String
    private lateinit var overrideUdfText: String
    private lateinit var pendingActualFinish: String
    private lateinit var pendingActualLaborUnits: String
    private lateinit var pendingActualNonLaborUnits: String
    private lateinit var pendingActualStart: String
    private lateinit var pendingActualUnits: String
    private lateinit var pendingConstraintDate: String
    private lateinit var pendingConstraintType: String
    private lateinit var pendingExpectedFinish: String
    private lateinit var pendingPercentComplete: String
    private lateinit var pendingRemainingDuration: String
    private lateinit var pendingRemainingFinish: String
    private lateinit var pendingRemainingLaborUnits: String
    private lateinit var pendingRemainingNonLaborUnits: String
    private lateinit var pendingRemainingUnits: String
    private lateinit var pendingResumeDate: String
    private lateinit var pendingStepName: String
    private lateinit var pendingSuspendDate: String
    private lateinit var pendingUDFRAGType: String
    private lateinit var pendingUdfCost: String
    private lateinit var pendingUdfEndDate: String
    private lateinit var pendingUdfInteger: String
    private lateinit var pendingUdfNumber: String
    private lateinit var pendingUdfStartDate: String
    private lateinit var pendingUdfText: String
    private lateinit var plannedFinishDate: String
    private lateinit var remainingFinish: String
    private lateinit var remainingLaborUnits: String
    private lateinit var resourceId: String
    private lateinit var resourceType: String
    private lateinit var reviewRequired: String
    private lateinit var reviewRequiredBy: String
    private lateinit var shortName: String
    private lateinit var stepName: String
    private lateinit var udfCost: String
    private lateinit var udfDataType: String
    private lateinit var udfEndDate: String
    private lateinit var udfInteger: String
    private lateinit var udfNumber: String
    private lateinit var udfRAGType: String
    private lateinit var udfStartDate: String
    private lateinit var udfText: String
    private lateinit var udfTypeId: String
    private lateinit var udfTypeLabel: String
    private lateinit var unitAbbrev: String
    private lateinit var unitId: String

    /**
     * Builds a CodesModel from six optional keys. For example, {"activityId":"A1"} gives
     * CodesModel("", "", "", "", "", "A1"), and {} throws.
     */
    @Throws(JSONException::class)
    private fun codesModelData(`object`: JSONObject?): CodesModel {
        // A null object and an object with no keys are both rejected with a JSONException rather
        // than producing a model of empty strings. The message names Task whatever the caller is
        // parsing.
        if (`object` == null || `object`.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }
        // A missing key becomes "" so the model never holds null. A key that is present goes
        // through getString, so a non-string value depends on that method's handling rather than
        // falling back to "".
        activityCodeType = if (`object`.has("activityCodeType")) {
            `object`.getString("activityCodeType")
        } else {
            ""
        }

        activityCodeTypeId = if (`object`.has("activityCodeTypeId")) {
            `object`.getString("activityCodeTypeId")
        } else {
            ""
        }

        activityCodeName = if (`object`.has("activityCodeName")) {
            `object`.getString("activityCodeName")
        } else {
            ""
        }

        activityCodeId = if (`object`.has("activityCodeId")) {
            `object`.getString("activityCodeId")
        } else {
            ""
        }

        shortName = if (`object`.has("shortName")) {
            `object`.getString("shortName")
        } else {
            ""
        }

        activityId = if (`object`.has("activityId")) {
            `object`.getString("activityId")
        } else {
            ""
        }

        // The CodesModel arguments are positional and all Strings. Swapping two would still
        // compile, so this order must match the constructor.
        return CodesModel(activityCodeType,activityCodeTypeId,activityCodeName,
        activityCodeId,shortName,activityId)
    }
    /**
     * Reads an approval record for an activity code change. Every key is optional, and a missing
     * one becomes "". Only a null or key-less object throws.
     */
    @Throws(JSONException::class)
    fun activityCodeUpdateRoModelData(`object`: JSONObject?): ActivityCodeUpdateRoModel {
        // Same guard as the other parse methods: null and {} both throw before any field is
        // touched. Fields from an earlier call therefore stay as they were.
        if (`object` == null || `object`.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }

        // Each assignment has the same shape. If the key is present, getString is used; otherwise
        // the value is "". This keeps every constructor argument non-null.
        activityCodeType = if (`object`.has("activityCodeType")) {
            `object`.getString("activityCodeType")
        } else {
            ""
        }

        activityCodeTypeId = if (`object`.has("activityCodeTypeId")) {
            `object`.getString("activityCodeTypeId")
        } else {
            ""
        }

        activityCodeId = if (`object`.has("activityCodeType")) {
            `object`.getString("activityCodeType")
        } else {
            ""
        }

        activityId = if (`object`.has("activityId")) {
            `object`.getString("activityId")
        } else {
            ""
        }

        approvalStatus = if (`object`.has("approvalStatus")) {
            `object`.getString("approvalStatus")
        } else {
            ""
        }

        overrideActivityCodeId = if (`object`.has("overrideActivityCodeId")) {
            `object`.getString("overrideActivityCodeId")
        } else {
            ""
        }

        overrideActivityCodeName = if (`object`.has("overrideActivityCodeName")) {
            `object`.getString("overrideActivityCodeName")
        } else {
            ""
        }

        pendingActivityCodeId = if (`object`.has("pendingActivityCodeId")) {
            `object`.getString("pendingActivityCodeId")
        } else {
            ""
        }

        pendingActivityCodeName = if (`object`.has("pendingActivityCodeName")) {
            `object`.getString("pendingActivityCodeName")
        } else {
            ""
        }

        projectId = if (`object`.has("projectId")) {
            `object`.getString("projectId")
        } else {
            ""
        }

        requestUserActualName = if (`object`.has("requestUserActualName")) {
            `object`.getString("requestUserActualName")
        } else {
            ""
        }

        requestUserId = if (`object`.has("requestUserId")) {
            `object`.getString("requestUserId")
        } else {
            ""
        }

        requestUserName = if (`object`.has("requestUserName")) {
            `object`.getString("requestUserName")
        } else {
            ""
        }

        reviewerUserId = if (`object`.has("reviewerUserId")) {
            `object`.getString("reviewerUserId")
        } else {
            ""
        }

        secureCodeFlag = if (`object`.has("secureCodeFlag")) {
            `object`.getString("secureCodeFlag")
        } else {
            ""
        }

        transactionDate = if (`object`.has("transactionDate")) {
            `object`.getString("transactionDate")
        } else {
            ""
        }

        wbsId = if (`object`.has("wbsId")) {
            `object`.getString("wbsId")
        } else {
            ""
        }

        // This is assigned after the others, but only the values at construction matter. Moving it
        // earlier or later changes nothing, as long as it stays before the return.
        activityCodeName = if (`object`.has("activityCodeName")) {
            `object`.getString("activityCodeName")
        } else {
            ""
        }

        reviewType = if (`object`.has("reviewType")) {
            `object`.getString("reviewType")
        } else {
            ""
        }

        transactionId = if (`object`.has("transactionId")) {
            `object`.getString("transactionId")
        } else {
            ""
        }

        rejectedDate = if (`object`.has("rejectedDate")) {
            `object`.getString("rejectedDate")
        } else {
            ""
        }

        heldDate = if (`object`.has("heldDate")) {
            `object`.getString("heldDate")
        } else {
            ""
        }

        resubmittedDate = if (`object`.has("resubmittedDate")) {
            `object`.getString("resubmittedDate")
        } else {
            ""
        }

        requestUserEmail = if (`object`.has("requestUserEmail")) {
            `object`.getString("requestUserEmail")
        } else {
            ""
        }

        resourceName = if (`object`.has("resourceName")) {
            `object`.getString("resourceName")
        } else {
            ""
        }

        // The arguments are positional Strings, and their order differs from the order of
        // assignment above. For example, transactionId comes before wbsId here. Any change must
        // follow the constructor's parameter order, not the order of the reads.
        return ActivityCodeUpdateRoModel(activityCodeType,activityCodeTypeId,activityCodeId,
                activityId,approvalStatus,overrideActivityCodeId,overrideActivityCodeName,
                pendingActivityCodeId,pendingActivityCodeName,projectId,requestUserActualName,
                requestUserId,requestUserName,reviewerUserId, secureCodeFlag,
                transactionDate, transactionId, wbsId, activityCodeName, reviewType,
                ArrayList(), "", "",
                "", "", heldDate, rejectedDate,
                resubmittedDate, requestUserEmail, resourceName)
    }

    /**
     * Reads an activity record. Each key is optional and becomes "" when absent, so a partial
     * object yields a model with the rest blank. For example, {"activityName":"Pour slab"} gives
     * activityName "Pour slab" and "" for every other string.
     */
    @Throws(JSONException::class)
    fun activityRoModelData(`object`: JSONObject?): ActivityRoModel {
        // An empty object throws here rather than returning an all-blank activity. Callers that
        // can receive {} need to catch JSONException.
        if (`object` == null || `object`.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }

        // Boolean-like keys such as started, critical and completed are kept as strings. With
        // getString, a JSON true arrives as text, not a Boolean, and absence is "", distinct from
        // "false".
        started = if (`object`.has("started")) {
            `object`.getString("started")
        } else  {
            ""
        }

        activityId= if (`object`.has( "activityId")){
            `object`.getString("activityId")
        } else  {
            ""
        }

        wbsId = if (`object`.has( "wbsId")) {
            `object`.getString("wbsId")
        } else  {
            ""
        }

        activityName = if (`object`.has( "activityName")) {
            `object`.getString("activityName")
        } else  {
            ""
        }

        critical = if (`object`.has( "critical")) {
            `object`.getString("critical")
        } else {
            ""
        }

        plannedStartDate = if (`object`.has( "plannedStartDate")) {
            `object`.getString("plannedStartDate")
        } else  {
            ""
        }

        completed= if (`object`.has( "completed")) {
            `object`.getString("completed")
        } else  {
            ""
        }

        projectId = if (`object`.has( "projectId")) {
            `object`.getString("projectId")
        } else  {
            ""
        }

        actualRegularUnits = if (`object`.has( "actualRegularUnits")) {
            `object`.getString("actualRegularUnits")
        } else  {
            ""
        }

        staffedRemainingUnits = if (`object`.has( "staffedRemainingUnits")) {
            `object`.getString("staffedRemainingUnits")
        } else  {
            ""
        }

        remainingDuration = if (`object`.has( "remainingDuration")) {
            `object`.getString("remainingDuration")
        } else  {
            ""
        }

        startDate= if (`object`.has( "startDate")) {
            `object`.getString("startDate")
        } else  {
            ""
        }

        finishDate= if (`object`.has( "finishDate")) {
            `object`.getString("finishDate")
        } else  {
            ""
        }

        // Numeric values such as totalFloat, the unit counts and percentComplete stay strings. Any
        // arithmetic must parse them first and must handle "" from a missing key.
        totalFloat= if (`object`.has( "totalFloat")) {
            `object`.getString("totalFloat")
        } else  {
            ""
        }

        actualUnits= if (`object`.has( "actualUnits")) {
            `object`.getString("actualUnits")
        } else  {
            ""
        }

        resumeDate= if (`object`.has( "resumeDate")) {
            `object`.getString("resumeDate")
        } else  {
            ""
        }

        wbsName= if (`object`.has( "wbsName")) {
            `object`.getString("wbsName")
        } else  {
            ""
        }

        suspendDate = if (`object`.has( "suspendDate")) {
            `object`.getString("suspendDate")
        } else  {
            ""
        }

        plannedUnits = if (`object`.has( "plannedUnits")) {
            `object`.getString("plannedUnits")
        } else  {
            ""
        }

        plannedDuration = if (`object`.has( "plannedDuration")) {
            `object`.getString("plannedDuration")
        } else  {
            ""
        }

        activityStatus = if (`object`.has( "activityStatus")) {
            `object`.getString("activityStatus")
        } else  {
            ""
        }

        projectName= if (`object`.has( "projectName")) {
            `object`.getString("projectName")
        } else  {
            ""
        }

        remainingUnits = if (`object`.has( "remainingUnits")) {
            `object`.getString("remainingUnits")
        } else  {
            ""
        }

        primaryResourceName= if (`object`.has( "primaryResourceName")) {
            `object`.getString("primaryResourceName")
        } else  {
            ""
        }

        unreadCommentCount= if (`object`.has( "unreadCommentCount")) {
            `object`.getString("unreadCommentCount")
        } else  {
            ""
        }

        primaryResource = if (`object`.has( "primaryResource")) {
            `object`.getString("primaryResource")
        } else  {
            ""
        }

        remainingFinishDate= if (`object`.has( "remainingFinishDate")) {
            `object`.getString("remainingFinishDate")
        } else  {
            ""
        }

        actualStartDate = if (`object`.has( "actualStartDate")) {
            `object`.getString("actualStartDate")
        } else  {
            ""
        }

        actualFinishDate = if (`object`.has( "actualFinishDate")) {
            `object`.getString("actualFinishDate")
        } else  {
            ""
        }

        actualNonLaborUnits = if (`object`.has( "actualNonLaborUnits")) {
            `object`.getString("actualNonLaborUnits")
        } else  {
            ""
        }

        remainingNonLaborUnits = if (`object`.has( "remainingNonLaborUnits")) {
            `object`.getString("remainingNonLaborUnits")
        } else  {
            ""
        }

        percentComplete = if (`object`.has( "percentComplete")) {
            `object`.getString("percentComplete")
        } else  {
            ""
        }

        primaryResourceId = if (`object`.has( "primaryResourceId")) {
            `object`.getString("primaryResourceId")
        } else  {
            ""
        }

        percentCompleteType = if (`object`.has( "percentCompleteType")) {
            `object`.getString("percentCompleteType")
        } else  {
            ""
        }

        projectObjectId = if (`object`.has( "projectObjectId")) {
            `object`.getString("projectObjectId")
        } else  {
            ""
        }

        activityObjectId = if (`object`.has( "activityObjectId")) {
            `object`.getString("activityObjectId")
        } else  {
            ""
        }

        wbsObjectId = if (`object`.has( "wbsObjectId")) {
            `object`.getString("wbsObjectId")
        } else  {
            ""
        }

        expectedFinishDate = if (`object`.has( "expectedFinishDate")) {
            `object`.getString("expectedFinishDate")
        } else  {
            ""
        }

        primaryResourceObjectId = if (`object`.has( "primaryResourceObjectId")) {
            `object`.getString("primaryResourceObjectId")
        } else  {
            ""
        }

        remainingEarlyFinishDate = if (`object`.has( "remainingEarlyFinishDate")) {
            `object`.getString("remainingEarlyFinishDate")
        } else  {
            ""
        }

        remainingEarlyStartDate = if (`object`.has( "remainingEarlyStartDate")) {
            `object`.getString("remainingEarlyStartDate")
        } else  {
            ""
        }

        // hoursToDayFactor is kept as a string like the other numbers. A caller converting hours
        // to days has to parse it and handle "" when the key is absent.
        hoursToDayFactor = if (`object`.has( "hoursToDayFactor")) {
            `object`.getString("hoursToDayFactor")
        } else  {
            ""
        }

        resourceObjectId = if (`object`.has( "resourceObjectId")) {
            `object`.getString("resourceObjectId")
        } else  {
            ""
        }

        // The JSON key is rsrcShortName, not resourceShortName. Renaming the key to match the
        // field would make this read "" for every record.
        resourceShortName = if (`object`.has( "rsrcShortName")) {
            `object`.getString("rsrcShortName")
        } else  {
            ""
        }

        resourceActualName = if (`object`.has( "resourceActualName")) {
            `object`.getString("resourceActualName")
        } else  {
            ""
        }

        userShortName  = if (`object`.has( "userShortName")) {
            `object`.getString("userShortName")
        } else  {
            ""
        }

        // Every argument is a String except the list. Because the constructor takes them by
        // position, inserting or removing one shifts all later values without a compile error.
        return ActivityRoModel(started,activityId,wbsId,
                activityName,critical,plannedStartDate,completed,projectId,
                actualRegularUnits,staffedRemainingUnits,remainingDuration,
                startDate,finishDate,totalFloat,actualUnits,resumeDate,wbsName,
                suspendDate,plannedUnits,plannedDuration,activityStatus,
                projectName,remainingUnits,primaryResourceName,unreadCommentCount,
                primaryResource,remainingFinishDate,actualStartDate,
                actualFinishDate,actualNonLaborUnits,percentComplete,primaryResourceId,
                percentCompleteType,projectObjectId, activityObjectId,wbsObjectId, expectedFinishDate,
                primaryResourceObjectId,remainingEarlyFinishDate,remainingEarlyStartDate,
                hoursToDayFactor,ArrayList(),resourceObjectId,resourceActualName,
                resourceShortName, userShortName)


    }

}
