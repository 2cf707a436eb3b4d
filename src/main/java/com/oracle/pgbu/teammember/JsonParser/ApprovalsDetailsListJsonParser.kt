/*
 * Turns approval-detail JSON text into model objects and then into lists of cards split by
 * approval status. create reads up to nine record arrays from one object and hands each element to
 * its own parser; every parser refuses a null or key-less object, copies each key into a field of
 * this class (or "" when the key is absent) and passes those fields to a model constructor.
 * getFinalApprovalsList groups the parsed records into approvalsActivityIdMap and
 * approvalsAssignmentIdMap. getFinalApprovalsDetailsList then splits each group into pending, held
 * and rejected cards, with buildFinalModel, addItem and addUdfItem turning changed fields into
 * rows. Parsers, maps and card lists all share this instance's fields, so calls on one instance
 * must not overlap; getCodeList, getReviewerList and getViewMoreInformationList are separate entry
 * points for other responses.
 */
package com.oracle.pgbu.teammember.JsonParser

import com.oracle.pgbu.teammember.model.ActivityCodeUpdateRoModel
import com.oracle.pgbu.teammember.model.ActivityRoModel
import com.oracle.pgbu.teammember.model.ActivityUpdateRoModel
import com.oracle.pgbu.teammember.model.ApprovalsDetailsAllListModel
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.AssignmentCreateRoModel
import com.oracle.pgbu.teammember.model.AssignmentRoModel
import com.oracle.pgbu.teammember.model.AssignmentUpdateRoModel
import com.oracle.pgbu.teammember.model.CodesListDataModel
import com.oracle.pgbu.teammember.model.CodesListModel
import com.oracle.pgbu.teammember.model.CodesModel
import com.oracle.pgbu.teammember.model.MapActivityModel
import com.oracle.pgbu.teammember.model.MapAssignmentModel
import com.oracle.pgbu.teammember.model.ReviewersListModel
import com.oracle.pgbu.teammember.model.StepUpdateRoModel
import com.oracle.pgbu.teammember.model.StepUserDefinedValueUpdateRO
import com.oracle.pgbu.teammember.model.UdfModel
import com.oracle.pgbu.teammember.model.UpdatedItemsModel
import com.oracle.pgbu.teammember.model.UserDefinedValueUpdateRoModel
import com.oracle.pgbu.teammember.model.ViewMoreInformationListModel
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Parses approval details from JSON; every parsed value is kept in a string field of the parser.
class ApprovalsDetailsListJsonParser {

    private val TAG ="ApprovalsListJsonParser"



    /**
     * Cards for status bucket 0: records whose approvalStatus contains neither "Held" nor
     * "Rejected". getFinalApprovalsList clears all three lists before grouping, and
     * getFinalApprovalsDetailsList fills them. The returned model holds copies of the lists, so a
     * caller's lists keep their cards when the next call clears these.
     */
    var finalApprovalsDetailsList = ArrayList<ApprovalsDetailsFinalModel>()
    /**
     * Cards for status bucket 1: records whose approvalStatus contains "Held", in any letter case.
     */
    var finalApprovalsHeldDetailsList = ArrayList<ApprovalsDetailsFinalModel>()
    /**
     * Cards for status bucket 2: records whose approvalStatus contains "Rejected" but not "Held".
     */
    var finalApprovalsRejectedDetailsList = ArrayList<ApprovalsDetailsFinalModel>()

    /**
     * Groups for activity cards. Step, code, activity-update, step-UDF and assignment-create
     * records attach by their activityId, UserDefinedValueUpdateRO records by foreignKeyId, and
     * ActivityRO records by activityObjectId. An ActivityRO therefore shares an entry with the
     * updates for its activity only when those id values are equal.
     */
    var approvalsActivityIdMap = HashMap<String, MapActivityModel>()
    /**
     * Groups for assignment cards. AssignmentRO records attach by assignmentObjectId and
     * AssignmentUpdateRO records by assignmentId. Each entry also collects the ActivityRO records
     * whose activityObjectId matches one of its AssignmentRO records.
     */
    var approvalsAssignmentIdMap = HashMap<String, MapAssignmentModel>()

    /**
     * These fields are assigned only inside the parse methods. Reading a lateinit one before a
     * method has set it throws UninitializedPropertyAccessException. Each method assigns
     * everything it passes to its constructor before the constructor runs.
     */
    private lateinit var activityCodeTypeId: String
    /**
     * Set by codesModelData and activityCodeUpdateRoModelData. In a code row it becomes the row's
     * name, and activityCodeTypeId goes in the slot that addItem leaves as "".
     */
    private lateinit var activityCodeType: String

    //ActivityCode
    private lateinit var activityCodeId: String
    /**
     * Current code name. A code row shows it as the old value against pendingActivityCodeName.
     */
    private lateinit var activityCodeName: String
    /**
     * Read by every update parser. In getFinalApprovalsDetailsList its text alone picks the card
     * list, through statusBucket.
     */
    private var approvalStatus: String? = null
    /**
     * The grouping key of most update records in getFinalApprovalsList. Every parser that reads it
     * stores "" when the key is absent, so the value passed on is never null.
     */
    private var activityId: String? = null
    /**
     * Read only by assignmentRoModelData, from the "activityActualFinishDate" key, and kept apart
     * from actualFinishDate.
     */
    private var activityActualFinishDate: String? = ""
    /**
     * Override pair of a code update. When overrideActivityCodeName is not empty, it becomes the
     * code row's shown value and turns on the row's override flag.
     */
    private lateinit var overrideActivityCodeId: String
    private lateinit var overrideActivityCodeName: String
    /**
     * The submitted code id and name. The code row shows pendingActivityCodeName as its new value.
     */
    private lateinit var pendingActivityCodeId: String
    private lateinit var pendingActivityCodeName: String
    /**
     * Read by nearly every parser. A card takes its projectId from its first ActivityRO, or else
     * its first AssignmentRO, and never from the update records.
     */
    private var projectId: String? = null
    /**
     * On a card, this is the third header value and comes from the first record of that card.
     */
    private var requestUserActualName: String? = null
    private var requestUserId: String? = null
    private var requestUserName: String? = null
    private var reviewerUserId: String? = null
    /**
     * Passed unchanged into the code row, in the slot that addItem fills with "".
     */
    private lateinit var secureCodeFlag: String
    private var transactionDate: String? = null
    private var wbsId: String? = null
    /**
     * On a card, this is the first header value. It comes from the first record in
     * buildFinalModel's order; when there is no record it stays null.
     */
    private var reviewType: String? = null

    /**
     * Copied into every row built from a record, so each row carries the id of the update it
     * lists.
     */
    private var transactionId: String? = null
    /**
     * Copied into each update model next to approvalStatus. statusBucket reads only
     * approvalStatus, not these dates.
     */
    private var rejectedDate: String? = null
    private var heldDate: String? = null
    private var resubmittedDate: String? = null
    /**
     * On a card, this is the fourth header value and is taken from the first record.
     */
    private var requestUserEmail: String? = null
    /**
     * On a card, this is the second header value. Every update parser and assignmentRoModelData
     * read this key.
     */
    private var resourceName: String? = null


    /**
     * The fields from here to userShortName are filled by activityRoModelData. Many are also
     * written by assignmentRoModelData and the update parsers, each call overwriting what the
     * previous call left.
     */
    private lateinit var started: String
    private var activityName: String? = ""
    private lateinit var critical: String
    private var plannedStartDate: String? = ""
    private var completed: String? = ""
    private var actualRegularUnits: String? = ""
    private var staffedRemainingUnits: String? = ""
    /**
     * Shared by the ActivityRO, AssignmentRO and both update parsers. Each parser sets it again
     * before building its model.
     */
    private var remainingDuration: String? = null
    private var startDate: String? = ""
    private var finishDate: String? = ""
    private lateinit var totalFloat: String
    private var actualUnits: String? = null
    private var resumeDate: String? = ""
    private lateinit var wbsName: String
    private var suspendDate: String? = ""
    private var plannedUnits: String? = ""
    private lateinit var plannedDuration: String
    private lateinit var activityStatus: String
    private var projectName: String? = ""
    private var remainingUnits: String? = null
    private lateinit var primaryResourceName: String
    /**
     * Goes onto the card from its first ActivityRO. A card without an ActivityRO shows "0".
     */
    private lateinit var unreadCommentCount: String
    private var primaryResource: String? = ""
    private var remainingFinishDate: String? = ""
    private var actualStartDate: String? = ""
    private var actualFinishDate: String? = ""
    private var actualNonLaborUnits: String? = ""
    private var remainingNonLaborUnits: String? = ""
    private var percentComplete: String? = ""
    private lateinit var primaryResourceId: String
    private lateinit var percentCompleteType: String
    private var projectObjectId: String? = ""
    /**
     * Key of ActivityRO records in approvalsActivityIdMap. It also links AssignmentRO records to
     * their ActivityRO records.
     */
    private var activityObjectId: String? = null
    private lateinit var wbsObjectId: String
    private lateinit var expectedFinishDate: String
    private var primaryResourceObjectId: String? = ""
    private var remainingEarlyFinishDate: String? = ""
    private var remainingEarlyStartDate: String? = ""
    /**
     * Passed to the card from the first ActivityRO only. Without an ActivityRO it becomes "".
     */
    private lateinit var hoursToDayFactor: String
    private var resourceObjectId: String? = ""
    private var resourceActualName: String? = ""
    /**
     * Read from the "rsrcShortName" key by activityRoModelData and assignmentRoModelData, but from
     * "resourceShortName" by assignmentUpdateRoModelData.
     */
    private var resourceShortName: String? = null
    private var userShortName: String? = ""

    /**
     * The fields actionRequiredBy and approvedBy are filled only by reviewerListModelData,
     * together with id and reviewRequiredBy.
     */
    private var actionRequiredBy: String? = null
    private var activityStepId: String? = null
    private var activityStepName: String? = null
    private var activityStepPercentComplete: String? = null
    /**
     * Read only from ActivityUpdateRO records. buildFinalModel takes the card's activityType from
     * the first such record of the card.
     */
    private var activityType: String? = ""
    private var actualFinish: String? = null
    private var actualLaborUnits: String? = ""
    private var actualStart: String? = null
    /**
     * Read only by assignmentUpdateRoModelData and passed to its model as plain text.
     */
    private var allData: String? = null
    private var approvedBy: String? = null
    /**
     * Read only by assignmentCreateRoModelData.
     */
    private var assignmentCreateId: String? = ""
    /**
     * Read by the AssignmentCreateRO and AssignmentUpdateRO parsers. For AssignmentUpdateRO it is
     * the key into approvalsAssignmentIdMap.
     */
    private var assignmentId: String? = null
    private var assignmentIsRead: String? = ""
    /**
     * Key of AssignmentRO records in approvalsAssignmentIdMap.
     */
    private var assignmentObjectId: String? = null
    private var assignmentResourceType: String? = null
    private var calendarId: String? = null
    /**
     * These four code fields are filled only by codesListModelData, for getCodeList.
     */
    private var codeId: String? = null
    private var codeName: String? = null
    private var codeShortName: String? = null
    private var constraintDate: String? = ""
    private var constraintType: String? = ""
    private var createUser: String? = null
    private var expectedFinish: String? = ""
    private var flagged: String? = ""
    /**
     * Grouping key of UserDefinedValueUpdateRO records. The step-UDF parser and udfModelData read
     * it too, but the grouping code does not use their copies.
     */
    private var foreignKeyId: String? = null
    private var id: String? = null
    private var maxCodeLength: String? = null
    /**
     * Read by both UDF-update parsers and passed on as plain text.
     */
    private var offSet: String? = null
    /**
     * The override fields hold a replacement value for the submitted one. addItem treats null, ""
     * and "null" as no override; any other value becomes the row's shown value and sets its
     * override flag.
     */
    private var overrideActualFinish: String? = null
    private var overrideActualLaborUnits: String? = ""
    private var overrideActualNonLaborUnits: String? = ""
    private var overrideActualStart: String? = null
    private var overrideActualUnits: String? = null
    private var overrideConstraintDate: String? = ""
    private var overrideConstraintType: String? = ""
    private var overrideExpectedFinish: String? = ""
    private var overridePercentComplete: String? = null
    private var overrideRemainingDuration: String? = null
    private var overrideRemainingFinish: String? = null
    private var overrideRemainingLaborUnits: String? = ""
    private var overrideRemainingNonLaborUnits: String? = ""
    private var overrideRemainingUnits: String? = null
    private var overrideResumeDate: String? = ""
    private var overrideStepName: String? = null
    private var overrideSuspendDate: String? = ""
    private var overrideUDFRAGType: String? = null
    /**
     * Assigned by both UDF-update parsers before either one builds its model.
     */
    private lateinit var overrideUdfCost: String
    private var overrideUdfEndDate: String? = null
    private lateinit var overrideUdfInteger: String
    private lateinit var overrideUdfNumber: String
    private var overrideUdfStartDate: String? = null
    private var overrideUdfText: String? = null
    /**
     * The pending fields hold the submitted values. addItem lists a field only when its pending
     * value is set and differs from the current one.
     */
    private var pendingActualFinish: String? = null
    private var pendingActualLaborUnits: String? = ""
    private var pendingActualNonLaborUnits: String? = ""
    private var pendingActualStart: String? = null
    private var pendingActualUnits: String? = null
    private var pendingConstraintDate: String? = ""
    private var pendingConstraintType: String? = ""
    private var pendingExpectedFinish: String? = ""
    private var pendingPercentComplete: String? = null
    private var pendingRemainingDuration: String? = null
    private var pendingRemainingFinish: String? = null
    private var pendingRemainingLaborUnits: String? = ""
    private var pendingRemainingNonLaborUnits: String? = ""
    private var pendingRemainingUnits: String? = null
    private var pendingResumeDate: String? = ""
    private var pendingStepName: String? = null
    private var pendingSuspendDate: String? = ""
    private var pendingUDFRAGType: String? = null
    private var pendingUdfCost: String? = null
    private var pendingUdfEndDate: String? = null
    private var pendingUdfInteger: String? = null
    private var pendingUdfNumber: String? = null
    private var pendingUdfStartDate: String? = null
    private var pendingUdfText: String? = null
    private var plannedFinishDate: String? = ""
    private var remainingFinish: String? = null
    private var remainingLaborUnits: String? = ""
    /**
     * Read by the AssignmentCreateRO, AssignmentRO and AssignmentUpdateRO parsers.
     */
    private var resourceId: String? = null
    private var resourceType: String? = ""
    /**
     * Read only by assignmentRoModelData.
     */
    private var reviewRequired: String? = ""
    private var reviewRequiredBy: String? = null
    /**
     * Read only by codesModelData.
     */
    private lateinit var shortName: String
    private var stepName: String? = null
    /**
     * Current UDF values of each kind. addUdfItem compares them with their pending counterparts to
     * decide which single row a UDF record yields.
     */
    private var udfCost: String? = null
    private var udfDataType: String? = null
    private var udfEndDate: String? = null
    private var udfInteger: String? = null
    private var udfNumber: String? = null
    private var udfRAGType: String? = null
    private var udfStartDate: String? = null
    private var udfText: String? = null
    private var udfTypeId: String? = null
    private var udfTypeLabel: String? = null
    /**
     * Unit shown on the two unit rows of an assignment update. Every other row gets "".
     */
    private var unitAbbrev: String? = null
    private var unitId: String? = null

    /**
     * Reads one entry of the CODES array for getViewMoreInformationList. A null or key-less entry
     * throws JSONException, which aborts the whole list. Any absent key becomes "", so the model
     * never gets null from this method.
     */
    @Throws(JSONException::class)
    private fun codesModelData(`object`: JSONObject?): CodesModel {
        if (`object` == null || `object`.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }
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

        // This activityId is shared with the update parsers and is set again by each of them.
        activityId = if (`object`.has("activityId")) {
            `object`.getString("activityId")
        } else {
            ""
        }

        return CodesModel(activityCodeType,activityCodeTypeId,activityCodeName,
        activityCodeId,shortName,activityId)
    }
    /**
     * Reads one ActivityCodeUpdateRO record: the code type, the current code and the pending and
     * override code ids and names. create groups the result by activityId. buildFinalModel turns
     * every such record into exactly one code row, with no equality check.
     */
    @Throws(JSONException::class)
    fun activityCodeUpdateRoModelData(`object`: JSONObject?): ActivityCodeUpdateRoModel {
        // An object with no keys is refused like null. So a {} element in ActivityCodeUpdateRO
        // throws, and create returns nothing.
        if (`object` == null || `object`.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }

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

        activityCodeId = if (`object`.has("activityCodeId")) {
            `object`.getString("activityCodeId")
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

        // A key that is present with a JSON null value still passes has(), so its value comes from
        // getString instead of the "" default.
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

        // secureCodeFlag is kept as text. buildFinalModel copies it into the code row without
        // reading it.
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

        // The empty ArrayList and the four "" arguments are the same for every record; only the
        // keyed values differ between models.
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
     * Reads one ActivityRO record: the activity's own current data, with no pending or override
     * values. getFinalApprovalsList keys it by activityObjectId. buildFinalModel uses the first
     * one of a card for the activity and project names, wbs fields, unreadCommentCount and
     * hoursToDayFactor.
     */
    @Throws(JSONException::class)
    fun activityRoModelData(`object`: JSONObject?): ActivityRoModel {
        // The guard is the same as in the other parsers: a null or key-less object throws
        // JSONException before any field changes.
        if (`object` == null || `object`.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }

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

        // The JSON key here is "rsrcShortName", not "resourceShortName". assignmentRoModelData
        // uses the same key.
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

        // Arguments are positional and must follow the ActivityRoModel constructor. The
        // ArrayList() fills one of its list slots with an empty list for every record.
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



    // variables for Activity Update Model

    // variables for Assignment Create Model

    // variables for Assignment Model


    /**
     * Reads one activity-update record. Every field in the returned model comes from this call's
     * keys.
     */
    @Throws(JSONException::class)
    fun activityUpdateRoModelData(jsonObject: JSONObject?): ActivityUpdateRoModel {
        // Each reviewed field comes as three keys, current, pending and override, for example
        // actualStart, pendingActualStart and overrideActualStart. buildFinalModel turns each
        // triple into at most one row through addItem.
        if (jsonObject == null || jsonObject.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }

        if (jsonObject.has("activityId")) {
            activityId = jsonObject.getString("activityId")
        } else {
            activityId = ""
        }
        if (jsonObject.has("activityType")) {
            activityType = jsonObject.getString("activityType")
        } else {
            activityType = ""
        }
        if (jsonObject.has("approvalStatus")) {
            approvalStatus = jsonObject.getString("approvalStatus")
        } else {
            approvalStatus = ""
        }
        if (jsonObject.has("calendarId")) {
            calendarId = jsonObject.getString("calendarId")
        } else {
            calendarId = ""
        }
        if (jsonObject.has("actualStart")) {
            actualStart = jsonObject.getString("actualStart")
        } else {
            actualStart = ""
        }
        if (jsonObject.has("pendingActualStart")) {
            pendingActualStart = jsonObject.getString("pendingActualStart")
        } else {
            pendingActualStart = ""
        }
        if (jsonObject.has("overrideActualStart")) {
            overrideActualStart = jsonObject.getString("overrideActualStart")
        } else {
            overrideActualStart = ""
        }

        // The one-line form behaves the same as the if/else blocks around it: the key's value when
        // present, else "".
        actualFinish = if (jsonObject.has("actualFinish")) jsonObject.getString("actualFinish") else ""
        pendingActualFinish = if (jsonObject.has("pendingActualFinish")) jsonObject.getString("pendingActualFinish") else ""
        overrideActualFinish = if (jsonObject.has("overrideActualFinish")) jsonObject.getString("overrideActualFinish") else ""
        actualUnits = if (jsonObject.has("actualUnits")) jsonObject.getString("actualUnits") else ""
        pendingActualUnits = if (jsonObject.has("pendingActualUnits")) jsonObject.getString("pendingActualUnits") else ""
        overrideActualUnits = if (jsonObject.has("overrideActualUnits")) jsonObject.getString("overrideActualUnits") else ""
        if (jsonObject.has("expectedFinish")) {
            expectedFinish = jsonObject.getString("expectedFinish")
        } else {
            expectedFinish = ""
        }
        if (jsonObject.has("pendingExpectedFinish")) {
            pendingExpectedFinish = jsonObject.getString("pendingExpectedFinish")
        } else {
            pendingExpectedFinish = ""
        }
        if (jsonObject.has("overrideExpectedFinish")) {
            overrideExpectedFinish = jsonObject.getString("overrideExpectedFinish")
        } else {
            overrideExpectedFinish = ""
        }
        if (jsonObject.has("percentComplete")) {
            percentComplete = jsonObject.getString("percentComplete")
        } else {
            percentComplete = ""
        }
        if (jsonObject.has("pendingPercentComplete")) {
            pendingPercentComplete = jsonObject.getString("pendingPercentComplete")
        } else {
            pendingPercentComplete = ""
        }
        if (jsonObject.has("overridePercentComplete")) {
            overridePercentComplete = jsonObject.getString("overridePercentComplete")
        } else {
            overridePercentComplete = ""
        }
        if (jsonObject.has("remainingDuration")) {
            remainingDuration = jsonObject.getString("remainingDuration")
        } else {
            remainingDuration = ""
        }
        if (jsonObject.has("pendingRemainingDuration")) {
            pendingRemainingDuration = jsonObject.getString("pendingRemainingDuration")
        } else {
            pendingRemainingDuration = ""
        }
        if (jsonObject.has("overrideRemainingDuration")) {
            overrideRemainingDuration = jsonObject.getString("overrideRemainingDuration")
        } else {
            overrideRemainingDuration = ""
        }
        if (jsonObject.has("actualNonLaborUnits")) {
            actualNonLaborUnits = jsonObject.getString("actualNonLaborUnits")
        } else {
            actualNonLaborUnits = ""
        }
        if (jsonObject.has("pendingActualNonLaborUnits")) {
            pendingActualNonLaborUnits = jsonObject.getString("pendingActualNonLaborUnits")
        } else {
            pendingActualNonLaborUnits = ""
        }
        if (jsonObject.has("overrideActualNonLaborUnits")) {
            overrideActualNonLaborUnits = jsonObject.getString("overrideActualNonLaborUnits")
        } else {
            overrideActualNonLaborUnits = ""
        }
        if (jsonObject.has("actualLaborUnits")) {
            actualLaborUnits = jsonObject.getString("actualLaborUnits")
        } else {
            actualLaborUnits = ""
        }
        if (jsonObject.has("pendingActualLaborUnits")) {
            pendingActualLaborUnits = jsonObject.getString("pendingActualLaborUnits")
        } else {
            pendingActualLaborUnits = ""
        }
        if (jsonObject.has("overrideActualLaborUnits")) {
            overrideActualLaborUnits = jsonObject.getString("overrideActualLaborUnits")
        } else {
            overrideActualLaborUnits = ""
        }
        if (jsonObject.has("remainingLaborUnits")) {
            remainingLaborUnits = jsonObject.getString("remainingLaborUnits")
        } else {
            remainingLaborUnits = ""
        }
        if (jsonObject.has("pendingRemainingLaborUnits")) {
            pendingRemainingLaborUnits = jsonObject.getString("pendingRemainingLaborUnits")
        } else {
            pendingRemainingLaborUnits = ""
        }
        if (jsonObject.has("overrideRemainingLaborUnits")) {
            overrideRemainingLaborUnits = jsonObject.getString("overrideRemainingLaborUnits")
        } else {
            overrideRemainingLaborUnits = ""
        }
        if (jsonObject.has("remainingNonLaborUnits")) {
            remainingNonLaborUnits = jsonObject.getString("remainingNonLaborUnits")
        } else {
            remainingNonLaborUnits = ""
        }
        if (jsonObject.has("pendingRemainingNonLaborUnits")) {
            pendingRemainingNonLaborUnits = jsonObject.getString("pendingRemainingNonLaborUnits")
        } else {
            pendingRemainingNonLaborUnits = ""
        }
        if (jsonObject.has("overrideRemainingNonLaborUnits")) {
            overrideRemainingNonLaborUnits = jsonObject.getString("overrideRemainingNonLaborUnits")
        } else {
            overrideRemainingNonLaborUnits = ""
        }
        if (jsonObject.has("projectId")) {
            // In the card, projectId comes from the ActivityRO or AssignmentRO; this value stays
            // inside the update model.
            projectId = jsonObject.getString("projectId")
        } else {
            projectId = ""
        }
        if (jsonObject.has("requestUserActualName")) {
            requestUserActualName = jsonObject.getString("requestUserActualName")
        } else {
            requestUserActualName = ""
        }
        if (jsonObject.has("requestUserId")) {
            requestUserId = jsonObject.getString("requestUserId")
        } else {
            requestUserId = ""
        }
        if (jsonObject.has("reviewerUserId")) {
            reviewerUserId = jsonObject.getString("reviewerUserId")
        } else {
            reviewerUserId = ""
        }
        if (jsonObject.has("transactionDate")) {
            transactionDate = jsonObject.getString("transactionDate")
        } else {
            transactionDate = ""
        }
        if (jsonObject.has("transactionId")) {
            transactionId = jsonObject.getString("transactionId")
        } else {
            transactionId = ""
        }
        if (jsonObject.has("wbsId")) {
            wbsId = jsonObject.getString("wbsId")
        } else {
            wbsId = ""
        }
        if (jsonObject.has("resumeDate")) {
            resumeDate = jsonObject.getString("resumeDate")
        } else {
            resumeDate = ""
        }
        if (jsonObject.has("pendingResumeDate")) {
            pendingResumeDate = jsonObject.getString("pendingResumeDate")
        } else {
            pendingResumeDate = ""
        }
        if (jsonObject.has("overrideResumeDate")) {
            overrideResumeDate = jsonObject.getString("overrideResumeDate")
        } else {
            overrideResumeDate = ""
        }
        if (jsonObject.has("suspendDate")) {
            suspendDate = jsonObject.getString("suspendDate")
        } else {
            suspendDate = ""
        }
        if (jsonObject.has("pendingSuspendDate")) {
            pendingSuspendDate = jsonObject.getString("pendingSuspendDate")
        } else {
            pendingSuspendDate = ""
        }
        if (jsonObject.has("overrideSuspendDate")) {
            overrideSuspendDate = jsonObject.getString("overrideSuspendDate")
        } else {
            overrideSuspendDate = ""
        }
        if (jsonObject.has("constraintType")) {
            constraintType = jsonObject.getString("constraintType")
        } else {
            constraintType = ""
        }
        if (jsonObject.has("pendingConstraintType")) {
            pendingConstraintType = jsonObject.getString("pendingConstraintType")
        } else {
            pendingConstraintType = ""
        }
        if (jsonObject.has("overrideConstraintType")) {
            overrideConstraintType = jsonObject.getString("overrideConstraintType")
        } else {
            overrideConstraintType = ""
        }

        if (jsonObject.has("constraintDate")) {
            constraintDate = jsonObject.getString("constraintDate")
        } else {
            constraintDate = ""
        }
        if (jsonObject.has("pendingConstraintDate")) {
            pendingConstraintDate = jsonObject.getString("pendingConstraintDate")
        } else {
            pendingConstraintDate = ""
        }
        if (jsonObject.has("overrideConstraintDate")) {
            overrideConstraintDate = jsonObject.getString("overrideConstraintDate")
        } else {
            overrideConstraintDate = ""
        }
        if (jsonObject.has("reviewType")) {
            reviewType = jsonObject.getString("reviewType")
        } else {
            reviewType = ""
        }
        if (jsonObject.has("transactionId")) {
            transactionId = jsonObject.getString("transactionId")
        } else {
            transactionId = ""
        }

        if (jsonObject.has("rejectedDate")) {
            rejectedDate = jsonObject.getString("rejectedDate")
        } else {
            rejectedDate = ""
        }
        if (jsonObject.has("heldDate")) {
            heldDate = jsonObject.getString("heldDate")
        } else {
            heldDate = ""
        }
        if (jsonObject.has("resubmittedDate")) {
            resubmittedDate = jsonObject.getString("resubmittedDate")
        } else {
            resubmittedDate = ""
        }
        if (jsonObject.has("requestUserEmail")) {
            requestUserEmail = jsonObject.getString("requestUserEmail")
        } else {
            requestUserEmail = ""
        }
        if (jsonObject.has("resourceName")) {
            resourceName = jsonObject.getString("resourceName")
        } else {
            resourceName = ""
        }
        // Order matters here. The units triple goes actual, override, pending, while the start and
        // finish triples go actual, pending, override. The ActivityUpdateRoModel constructor
        // decides which slot is which.
        return ActivityUpdateRoModel(activityId, activityType, approvalStatus, calendarId, actualStart, pendingActualStart,
                overrideActualStart, actualFinish, actualUnits, overrideActualUnits, pendingActualUnits,
                pendingActualFinish, overrideActualFinish, expectedFinish, pendingExpectedFinish,
                overrideExpectedFinish, percentComplete, pendingPercentComplete, overridePercentComplete,
                remainingDuration, pendingRemainingDuration, overrideRemainingDuration, actualNonLaborUnits,
                pendingActualNonLaborUnits, overrideActualNonLaborUnits, actualLaborUnits, pendingActualLaborUnits,
                overrideActualLaborUnits, remainingLaborUnits, pendingRemainingLaborUnits, overrideRemainingLaborUnits,
                remainingNonLaborUnits, pendingRemainingNonLaborUnits, overrideRemainingNonLaborUnits, projectId,
                requestUserActualName, requestUserId, reviewerUserId, transactionDate, wbsId, resumeDate,
                pendingResumeDate, overrideResumeDate, suspendDate, pendingSuspendDate,
                overrideSuspendDate, constraintType, pendingConstraintType, overrideConstraintType,
                constraintDate, pendingConstraintDate, overrideConstraintDate,
                reviewType, transactionId, ArrayList(), "", "", "", "",
                heldDate, rejectedDate, resubmittedDate, requestUserEmail, resourceName)

    }

    /**
     * Reads one AssignmentCreateRO record. It has no pending or override keys, so buildFinalModel
     * adds no rows for it and takes only its reviewType, resourceName, requestUserActualName and
     * requestUserEmail. create groups it by activityId.
     */
    @Throws(JSONException::class)
    fun assignmentCreateRoModelData(jsonObject: JSONObject?): AssignmentCreateRoModel {
        // A null or key-less record throws here, and create then returns nothing.
        if (jsonObject == null || jsonObject.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }
        if (jsonObject.has("assignmentCreateId")) {
            assignmentCreateId = jsonObject.getString("assignmentCreateId")
        } else {
            assignmentCreateId = ""
        }
        if (jsonObject.has("assignmentId")) {
            assignmentId = jsonObject.getString("assignmentId")
        } else {
            assignmentId = ""
        }
        if (jsonObject.has("transactionId")) {
            transactionId = jsonObject.getString("transactionId")
        } else {
            transactionId = ""
        }
        if (jsonObject.has("transactionDate")) {
            transactionDate = jsonObject.getString("transactionDate")
        } else {
            transactionDate = ""
        }
        if (jsonObject.has("approvalStatus")) {
            approvalStatus = jsonObject.getString("approvalStatus")
        } else {
            approvalStatus = ""
        }
        if (jsonObject.has("activityId")) {
            activityId = jsonObject.getString("activityId")
        } else {
            activityId = ""
        }
        if (jsonObject.has("projectId")) {
            projectId = jsonObject.getString("projectId")
        } else {
            projectId = ""
        }
        if (jsonObject.has("resourceId")) {
            resourceId = jsonObject.getString("resourceId")
        } else {
            resourceId = ""
        }
        if (jsonObject.has("actualStart")) {
            actualStart = jsonObject.getString("actualStart")
        } else {
            actualStart = ""
        }
        // actualFinish and actualUnits are also read by the update parsers, each from its own
        // record.
        if (jsonObject.has("actualFinish")) {
            actualFinish = jsonObject.getString("actualFinish")
        } else {
            actualFinish = ""
        }
        if (jsonObject.has("remainingUnits")) {
            remainingUnits = jsonObject.getString("remainingUnits")
        } else {
            remainingUnits = ""
        }
        if (jsonObject.has("actualUnits")) {
            actualUnits = jsonObject.getString("actualUnits")
        } else {
            actualUnits = ""
        }
        // Kept as text, like every other field; no boolean parsing happens here.
        if (jsonObject.has("assignmentIsRead")) {
            assignmentIsRead = jsonObject.getString("assignmentIsRead")
        } else {
            assignmentIsRead = ""
        }
        if (jsonObject.has("remainingDuration")) {
            remainingDuration = jsonObject.getString("remainingDuration")
        } else {
            remainingDuration = ""
        }
        if (jsonObject.has("remainingFinish")) {
            remainingFinish = jsonObject.getString("remainingFinish")
        } else {
            remainingFinish = ""
        }
        if (jsonObject.has("wbsId")) {
            wbsId = jsonObject.getString("wbsId")
        } else {
            wbsId = ""
        }
        if (jsonObject.has("resourceName")) {
            resourceName = jsonObject.getString("resourceName")
        } else {
            resourceName = ""
        }
        if (jsonObject.has("reviewType")) {
            reviewType = jsonObject.getString("reviewType")
        } else {
            reviewType = ""
        }
        if (jsonObject.has("rejectedDate")) {
            rejectedDate = jsonObject.getString("rejectedDate")
        } else {
            rejectedDate = ""
        }
        if (jsonObject.has("heldDate")) {
            heldDate = jsonObject.getString("heldDate")
        } else {
            heldDate = ""
        }
        if (jsonObject.has("resubmittedDate")) {
            resubmittedDate = jsonObject.getString("resubmittedDate")
        } else {
            resubmittedDate = ""
        }
        if (jsonObject.has("requestUserEmail")) {
            requestUserEmail = jsonObject.getString("requestUserEmail")
        } else {
            requestUserEmail = ""
        }
        if (jsonObject.has("requestUserActualName")) {
            requestUserActualName = jsonObject.getString("requestUserActualName")
        } else {
            requestUserActualName = ""
        }
        // The ArrayList() and four "" arguments are constant; the last five arguments carry the
        // status dates and header fields.
        return AssignmentCreateRoModel(assignmentCreateId, assignmentId, transactionId, transactionDate, approvalStatus, activityId, projectId,
                resourceId, actualStart, actualFinish, remainingUnits, actualUnits, assignmentIsRead, remainingDuration, remainingFinish, wbsId, resourceName,
                reviewType, ArrayList(), "", "", "", "",
                heldDate, rejectedDate, resubmittedDate, requestUserEmail, requestUserActualName)
    }

    /**
     * Reads one AssignmentRO record, an assignment's current data. getFinalApprovalsList keys it
     * by assignmentObjectId and links it to ActivityRO records with the same activityObjectId.
     * buildFinalModel falls back to the first AssignmentRO for ids, names and resource fields when
     * a card has no ActivityRO.
     */
    @Throws(JSONException::class)
    fun assignmentRoModelData(jsonObject: JSONObject?): AssignmentRoModel {
        // Same guard as the other parsers; a {} element throws JSONException.
        if (jsonObject == null || jsonObject.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }

        if (jsonObject.has("activityId")) {
            activityId = jsonObject.getString("activityId")
        } else {
            activityId = ""
        }

        if (jsonObject.has("activityName")) {
            activityName = jsonObject.getString("activityName")
        } else {
            activityName = ""
        }

        if (jsonObject.has("resourceName")) {
            resourceName = jsonObject.getString("resourceName")
        } else {
            resourceName = ""
        }

        if (jsonObject.has("resourceType")) {
            resourceType = jsonObject.getString("resourceType")
        } else {
            resourceType = ""
        }

        if (jsonObject.has("plannedStartDate")) {
            plannedStartDate = jsonObject.getString("plannedStartDate")
        } else {
            plannedStartDate = ""
        }

        if (jsonObject.has("resourceId")) {
            resourceId = jsonObject.getString("resourceId")
        } else {
            resourceId = ""
        }

        if (jsonObject.has("completed")) {
            completed = jsonObject.getString("completed")
        } else {
            completed = ""
        }

        if (jsonObject.has("projectId")) {
            projectId = jsonObject.getString("projectId")
        } else {
            projectId = ""
        }

        if (jsonObject.has("actualRegularUnits")) {
            actualRegularUnits = jsonObject.getString("actualRegularUnits")
        } else {
            actualRegularUnits = ""
        }

        if (jsonObject.has("staffedRemainingUnits")) {
            staffedRemainingUnits = jsonObject.getString("staffedRemainingUnits")
        } else {
            staffedRemainingUnits = ""
        }

        if (jsonObject.has("remainingDuration")) {
            remainingDuration = jsonObject.getString("remainingDuration")
        } else {
            remainingDuration = ""
        }

        if (jsonObject.has("startDate")) {
            startDate = jsonObject.getString("startDate")
        } else {
            startDate = ""
        }
        if (jsonObject.has("finishDate")) {
            finishDate = jsonObject.getString("finishDate")
        } else {
            finishDate = ""
        }
        if (jsonObject.has("actualUnits")) {
            actualUnits = jsonObject.getString("actualUnits")
        } else {
            actualUnits = ""
        }
        if (jsonObject.has("plannedUnits")) {
            plannedUnits = jsonObject.getString("plannedUnits")
        } else {
            plannedUnits = ""
        }
        if (jsonObject.has("projectName")) {
            projectName = jsonObject.getString("projectName")
        } else {
            projectName = ""
        }
        if (jsonObject.has("remainingUnits")) {
            remainingUnits = jsonObject.getString("remainingUnits")
        } else {
            remainingUnits = ""
        }
        if (jsonObject.has("primaryResource")) {
            primaryResource = jsonObject.getString("primaryResource")
        } else {
            primaryResource = ""
        }

        if (jsonObject.has("remainingFinishDate")) {
            remainingFinishDate = jsonObject.getString("remainingFinishDate")
        } else {
            remainingFinishDate = ""
        }
        if (jsonObject.has("actualStartDate")) {
            actualStartDate = jsonObject.getString("actualStartDate")
        } else {
            actualStartDate = ""
        }
        if (jsonObject.has("actualFinishDate")) {
            actualFinishDate = jsonObject.getString("actualFinishDate")
        } else {
            actualFinishDate = ""
        }
        if (jsonObject.has("percentComplete")) {
            percentComplete = jsonObject.getString("percentComplete")
        } else {
            percentComplete = ""
        }
        if (jsonObject.has("reviewRequired")) {
            reviewRequired = jsonObject.getString("reviewRequired")
        } else {
            reviewRequired = ""
        }
        if (jsonObject.has("projectObjectId")) {
            projectObjectId = jsonObject.getString("projectObjectId")
        } else {
            projectObjectId = ""
        }
        // This value is the link used to find the ActivityRO records of this assignment.
        if (jsonObject.has("activityObjectId")) {
            activityObjectId = jsonObject.getString("activityObjectId")
        } else {
            activityObjectId = ""
        }
        // The key under which getFinalApprovalsList stores this record.
        if (jsonObject.has("assignmentObjectId")) {
            assignmentObjectId = jsonObject.getString("assignmentObjectId")
        } else {
            assignmentObjectId = ""
        }
        if (jsonObject.has("flagged")) {
            flagged = jsonObject.getString("flagged")
        } else {
            flagged = ""
        }
        if (jsonObject.has("primaryResourceObjectId")) {
            primaryResourceObjectId = jsonObject.getString("primaryResourceObjectId")
        } else {
            primaryResourceObjectId = ""
        }
        if (jsonObject.has("remainingEarlyFinishDate")) {
            remainingEarlyFinishDate = jsonObject.getString("remainingEarlyFinishDate")
        } else {
            remainingEarlyFinishDate = ""
        }
        if (jsonObject.has("activityActualFinishDate")) {
            activityActualFinishDate = jsonObject.getString("activityActualFinishDate")
        } else {
            activityActualFinishDate = ""
        }
        if (jsonObject.has("remainingEarlyStartDate")) {
            remainingEarlyStartDate = jsonObject.getString("remainingEarlyStartDate")
        } else {
            remainingEarlyStartDate = ""
        }
        if (jsonObject.has("plannedFinishDate")) {
            plannedFinishDate = jsonObject.getString("plannedFinishDate")
        } else {
            plannedFinishDate = ""
        }
        if (jsonObject.has("resourceObjectId")) {
            resourceObjectId = jsonObject.getString("resourceObjectId")
        } else {
            resourceObjectId = ""
        }
        // The "rsrcShortName" key is read into resourceShortName, as in activityRoModelData.
        if (jsonObject.has("rsrcShortName")) {
            resourceShortName = jsonObject.getString("rsrcShortName")
        } else {
            resourceShortName = ""
        }
        if (jsonObject.has("resourceActualName")) {
            resourceActualName = jsonObject.getString("resourceActualName")
        } else {
            resourceActualName = ""
        }
        if (jsonObject.has("userShortName")) {
            userShortName = jsonObject.getString("userShortName")
        } else {
            userShortName = ""
        }

        // The ArrayList() is the one list slot of AssignmentRoModel; it is always empty when it
        // leaves this parser.
        return AssignmentRoModel(activityId, activityName, resourceName, resourceType, plannedStartDate, resourceId, completed, projectId,
                actualRegularUnits, staffedRemainingUnits, remainingDuration, startDate, finishDate, actualUnits, plannedUnits, projectName, remainingUnits,
                primaryResource, remainingFinishDate, actualStartDate, actualFinishDate, percentComplete, reviewRequired, projectObjectId, activityObjectId,
                assignmentObjectId, flagged, primaryResourceObjectId, remainingEarlyFinishDate, activityActualFinishDate, remainingEarlyStartDate,
                plannedFinishDate, ArrayList(), resourceObjectId, resourceActualName, resourceShortName, userShortName)
    }



    /**
     * Reads one AssignmentUpdateRO record in the one-line key-or-"" form. Its assignmentId is the
     * key into approvalsAssignmentIdMap, so it shares an entry with an AssignmentRO only when that
     * record's assignmentObjectId has the same value.
     */
    @Throws(JSONException::class)
    fun assignmentUpdateRoModelData(json: JSONObject?): AssignmentUpdateRoModel {
        // Null or key-less input throws before any field is touched.
        if (json == null || json.length() == 0) throw JSONException("Null JSON Object retrieved for Task")
        transactionId = if (json.has("transactionId")) json.getString("transactionId") else ""
        assignmentId = if (json.has("assignmentId")) json.getString("assignmentId") else ""
        projectId = if (json.has("projectId")) json.getString("projectId") else ""
        transactionDate = if (json.has("transactionDate")) json.getString("transactionDate") else ""
        approvalStatus = if (json.has("approvalStatus")) json.getString("approvalStatus") else ""
        remainingUnits = if (json.has("remainingUnits")) json.getString("remainingUnits") else ""
        // Remaining units, actual units, start, finish, remaining duration and remaining finish
        // each come as current, override and pending keys. Each group yields at most one row in
        // buildFinalModel.
        overrideRemainingUnits = if (json.has("overrideRemainingUnits")) json.getString("overrideRemainingUnits") else ""
        pendingRemainingUnits = if (json.has("pendingRemainingUnits")) json.getString("pendingRemainingUnits") else ""
        actualUnits = if (json.has("actualUnits")) json.getString("actualUnits") else ""
        overrideActualUnits = if (json.has("overrideActualUnits")) json.getString("overrideActualUnits") else ""
        pendingActualUnits = if (json.has("pendingActualUnits")) json.getString("pendingActualUnits") else ""
        actualStart = if (json.has("actualStart")) json.getString("actualStart") else ""
        overrideActualStart = if (json.has("overrideActualStart")) json.getString("overrideActualStart") else ""
        pendingActualStart = if (json.has("pendingActualStart")) json.getString("pendingActualStart") else ""
        actualFinish = if (json.has("actualFinish")) json.getString("actualFinish") else ""
        overrideActualFinish = if (json.has("overrideActualFinish")) json.getString("overrideActualFinish") else ""
        pendingActualFinish = if (json.has("pendingActualFinish")) json.getString("pendingActualFinish") else ""
        remainingDuration = if (json.has("remainingDuration")) json.getString("remainingDuration") else ""
        overrideRemainingDuration = if (json.has("overrideRemainingDuration")) json.getString("overrideRemainingDuration") else ""
        pendingRemainingDuration = if (json.has("pendingRemainingDuration")) json.getString("pendingRemainingDuration") else ""
        remainingFinish = if (json.has("remainingFinish")) json.getString("remainingFinish") else ""
        pendingRemainingFinish = if (json.has("pendingRemainingFinish")) json.getString("pendingRemainingFinish") else ""
        overrideRemainingFinish = if (json.has("overrideRemainingFinish")) json.getString("overrideRemainingFinish") else ""
        requestUserId = if (json.has("requestUserId")) json.getString("requestUserId") else ""
        calendarId = if (json.has("calendarId")) json.getString("calendarId") else ""
        activityId = if (json.has("activityId")) json.getString("activityId") else ""
        requestUserName = if (json.has("requestUserName")) json.getString("requestUserName") else ""
        requestUserActualName = if (json.has("requestUserActualName")) json.getString("requestUserActualName") else ""
        wbsId = if (json.has("wbsId")) json.getString("wbsId") else ""
        resourceId = if (json.has("resourceId")) json.getString("resourceId") else ""
        unitId = if (json.has("unitId")) json.getString("unitId") else ""
        reviewerUserId = if (json.has("reviewerUserId")) json.getString("reviewerUserId") else ""
        createUser = if (json.has("createUser")) json.getString("createUser") else ""
        allData = if (json.has("allData")) json.getString("allData") else ""
        resourceName = if (json.has("resourceName")) json.getString("resourceName") else ""
        // Here the key is "resourceShortName", unlike the "rsrcShortName" key read by the
        // ActivityRO and AssignmentRO parsers.
        resourceShortName = if (json.has("resourceShortName")) json.getString("resourceShortName") else ""
        assignmentResourceType = if (json.has("assignmentResourceType")) json.getString("assignmentResourceType") else ""
        // buildFinalModel passes unitAbbrev to the two unit rows of this record; null becomes "".
        unitAbbrev = if (json.has("unitAbbrev")) json.getString("unitAbbrev") else ""
        reviewType = if (json.has("reviewType")) json.getString("reviewType") else ""
        rejectedDate = if (json.has("rejectedDate")) json.getString("rejectedDate") else ""
        heldDate = if (json.has("heldDate")) json.getString("heldDate") else ""
        resubmittedDate = if (json.has("resubmittedDate")) json.getString("resubmittedDate") else ""
        requestUserEmail = if (json.has("requestUserEmail")) json.getString("requestUserEmail") else ""
        // The remainingUnits, override and pending order is positional and follows the
        // AssignmentUpdateRoModel constructor.
        return AssignmentUpdateRoModel(transactionId,assignmentId,projectId,transactionDate,approvalStatus,
            remainingUnits,overrideRemainingUnits,pendingRemainingUnits,actualUnits,overrideActualUnits,
            pendingActualUnits,actualStart,overrideActualStart,pendingActualStart,actualFinish,overrideActualFinish,
            pendingActualFinish,remainingDuration,overrideRemainingDuration,pendingRemainingDuration,
            remainingFinish,pendingRemainingFinish,overrideRemainingFinish,requestUserId,calendarId,
            activityId,requestUserName,requestUserActualName,wbsId,resourceId,unitId,reviewerUserId,
            createUser,allData,resourceName,resourceShortName,assignmentResourceType,unitAbbrev,reviewType
            ,ArrayList(),"","","","",heldDate,rejectedDate,
            resubmittedDate,requestUserEmail)
    }
    /**
     * Reads one code for getCodeList. A null or key-less entry throws, so the whole getCodeList
     * call fails.
     */
    @Throws(JSONException::class)
    fun codesListModelData(json: JSONObject?): CodesListModel {
        if (json == null || json.length() == 0) throw JSONException("Null JSON Object retrieved for Task")
        codeId = if (json.has("codeId")) json.getString("codeId") else ""
        codeName = if (json.has("codeName")) json.getString("codeName") else ""
        codeShortName = if (json.has("codeShortName")) json.getString("codeShortName") else ""
        maxCodeLength = if (json.has("maxCodeLength")) json.getString("maxCodeLength") else ""
        return CodesListModel(codeId,codeName,codeShortName,maxCodeLength)
    }

    /**
     * Two response shapes are accepted, chosen by ServerVersionInfo.isServerVersionAbove22And5()
     * and not by looking at the text. When that call is true the text must be an object with an
     * optional "codes" array and an optional "canEdit" flag; otherwise it must be a bare array.
     * Text of the other shape throws JSONException.
     */
    fun getCodeList(buf: StringBuilder?): CodesListDataModel {
        val codeLists = ArrayList<CodesListModel>()
        // Stays false unless the object form carries "canEdit", so the bare-array form always
        // gives a non-editable list.
        var canEdit = false
        // For null or empty input, no parsing takes place.
        if (buf == null || buf.isEmpty()) {
            // nothing to parse; an empty, non-editable code list is returned
        } else if (ServerVersionInfo.isServerVersionAbove22And5()) {
            // Malformed text throws JSONException out of this method.
            val jsonObject = JSONObject(buf.toString())
            if (jsonObject.has("codes")) {
                val codesArray = jsonObject.getJSONArray("codes")
                // An empty "codes" array leaves codeLists empty, but canEdit is still read below.
                if (codesArray.length() > 0) {
                    val count = codesArray.length()
                    for (i in 0 until count) {
                        val json = codesArray.getJSONObject(i)
                        val codesListModel = codesListModelData(json)
                        codeLists.add(codesListModel)
                    }
                }

            }
            if (jsonObject.has("canEdit")) {
                // getBoolean throws JSONException when the value cannot be read as a boolean.
                canEdit = jsonObject.getBoolean("canEdit")


            }
        } else {
            // The bare-array shape carries no canEdit, so canEdit keeps its false value.
            val codesArray = JSONArray(buf.toString())
            if (codesArray.length() > 0) {
                val count = codesArray.length()
                for (i in 0 until count) {
                    val json = codesArray.getJSONObject(i)
                    val codesListModel = codesListModelData(json)
                    codeLists.add(codesListModel)
                }
            }

        }
        // For every shape, the list keeps the JSON array's order.
        return CodesListDataModel(  codeLists,canEdit)
    }
    /**
     * The entry point for the approval-details response. Each of the nine arrays is optional: a
     * missing key or an empty array yields an empty list, so getFinalApprovalsList always gets
     * nine non-null lists. It throws JSONException when a key holds a non-array value, when an
     * element is not an object, or when an element has no keys; in each case nothing is returned.
     */
    fun create(buf: StringBuilder?): ApprovalsDetailsAllListModel {
        // Each list stays null until the first element of its array is parsed. Every branch below
        // either fills it or sets an empty list, so none is null by the time of the final call.
        var stepUpdateRO : ArrayList<StepUpdateRoModel>? = null
        var activityRO : ArrayList<ActivityRoModel>? = null
        var activityCodeUpdateRO : ArrayList<ActivityCodeUpdateRoModel>? = null
        var assignmentUpdateRO : ArrayList<AssignmentUpdateRoModel>? = null
        var assignmentRO : ArrayList<AssignmentRoModel>? = null
        var userDefinedValueUpdateRO : ArrayList<UserDefinedValueUpdateRoModel>? = null
        var assignmentCreateRO : ArrayList<AssignmentCreateRoModel>? = null
        var stepUserDefinedValueUpdateRO : ArrayList<StepUserDefinedValueUpdateRO>? = null
        var activityUpdateRO : ArrayList<ActivityUpdateRoModel>? = null

        // Null or empty input returns before JSONObject is built, so no JSONException comes from
        // that case.
        if (buf == null || buf.isEmpty()) {
            // For null or empty input, the model is built with empty pending, held and rejected
            // lists.
            return ApprovalsDetailsAllListModel(ArrayList(),ArrayList(),ArrayList())

        } else {
            // Malformed text throws JSONException here, before any record is parsed.
            val jsonObject = JSONObject(buf.toString())
            val stepUpdateArray = if (jsonObject.has("StepUpdateRO")) jsonObject.getJSONArray("StepUpdateRO") else null
            if(stepUpdateArray != null && stepUpdateArray.length() > 0){
                val stepUpdateCount = stepUpdateArray.length()
                for (i in 0 until stepUpdateCount) {
                    // The list is created on the first pass, sized to the array length; later
                    // passes reuse it.
                    if (stepUpdateRO == null) stepUpdateRO = ArrayList(stepUpdateArray.length())
                    val stepUpdateJson = stepUpdateArray.getJSONObject(i)
                    val stepUpdateRo = stepUpdateRoModelData(stepUpdateJson)
                    // The !! holds because stepUpdateRoModelData either returns a model or throws.
                    stepUpdateRO.add(stepUpdateRo!!)
                }
            }else{
                stepUpdateRO = ArrayList()
            }
            // ActivityRO carries current activity data. It is parsed before the update arrays but
            // grouped after the step updates.
            val activityArray = if (jsonObject.has("ActivityRO")) jsonObject.getJSONArray("ActivityRO") else null
            if(activityArray != null && activityArray.length() > 0){
                val activityCount = activityArray.length()
                for (i in 0 until activityCount) {
                    if (activityRO == null) activityRO = ArrayList(activityArray.length())
                    val activityJson = activityArray.getJSONObject(i)
                    val activityRo = activityRoModelData(activityJson)
                    activityRO.add(activityRo)
                }
            }else{
                activityRO = ArrayList()
            }

            // Records of every type are parsed one after another through the same shared fields.
            // Each parser sets every field it passes before building its model.
            val activityCodeUpdateArray = if (jsonObject.has("ActivityCodeUpdateRO")) jsonObject.getJSONArray("ActivityCodeUpdateRO") else null
            if(activityCodeUpdateArray != null && activityCodeUpdateArray.length() > 0){
                val activityCodeUpdateCount = activityCodeUpdateArray.length()
                for (i in 0 until activityCodeUpdateCount) {
                    if (activityCodeUpdateRO == null) activityCodeUpdateRO = ArrayList(activityCodeUpdateArray.length())
                    val activityCodeUpdateJson = activityCodeUpdateArray.getJSONObject(i)
                    val activityCodeUpdateRo = activityCodeUpdateRoModelData(activityCodeUpdateJson)
                    activityCodeUpdateRO.add(activityCodeUpdateRo)
                }
            }else{
                activityCodeUpdateRO = ArrayList()
            }

            // Assignment updates are grouped by assignmentId into the assignment map, apart from
            // the activity-keyed records.
            val assignmentUpdateArray = if (jsonObject.has("AssignmentUpdateRO")) jsonObject.getJSONArray("AssignmentUpdateRO") else null
            if(assignmentUpdateArray != null && assignmentUpdateArray.length() > 0){
                val assignmentUpdateCount = assignmentUpdateArray.length()
                for (i in 0 until assignmentUpdateCount) {
                    if (assignmentUpdateRO == null) assignmentUpdateRO = ArrayList(assignmentUpdateArray.length())
                    val assignmentUpdateJson = assignmentUpdateArray.getJSONObject(i)
                    val assignmentUpdateRo = assignmentUpdateRoModelData(assignmentUpdateJson)
                    assignmentUpdateRO.add(assignmentUpdateRo)
                }
            }else{
                assignmentUpdateRO = ArrayList()
            }
            // AssignmentRO records are needed by getFinalApprovalsList to join assignments to
            // their ActivityRO records.
            val assignmentArray = if (jsonObject.has("AssignmentRO")) jsonObject.getJSONArray("AssignmentRO")  else null
            if(assignmentArray != null && assignmentArray.length() > 0){
                val assignmentCount = assignmentArray.length()
                for (i in 0 until assignmentCount) {
                    if (assignmentRO == null) assignmentRO = ArrayList(assignmentArray.length())
                    val assignmentJson = assignmentArray.getJSONObject(i)
                    val assignmentRo = assignmentRoModelData(assignmentJson)
                    assignmentRO.add(assignmentRo)
                }
            }else{
                assignmentRO = ArrayList()
            }

            // UDF updates are later grouped by foreignKeyId, not by activityId.
            val userDefinedValueUpdateArray = if (jsonObject.has("UserDefinedValueUpdateRO")) jsonObject.getJSONArray("UserDefinedValueUpdateRO")  else null
            if(userDefinedValueUpdateArray != null && userDefinedValueUpdateArray.length() > 0){
                val userDefinedValueUpdateCount = userDefinedValueUpdateArray.length()
                for (i in 0 until userDefinedValueUpdateCount) {
                    if (userDefinedValueUpdateRO == null) userDefinedValueUpdateRO = ArrayList(userDefinedValueUpdateArray.length())
                    val userDefinedValueUpdateJson = userDefinedValueUpdateArray.getJSONObject(i)
                    val userDefinedValueUpdateRo = userDefinedValueUpdateRoModelData(userDefinedValueUpdateJson)
                    userDefinedValueUpdateRO.add(userDefinedValueUpdateRo)
                }
            }else{
                userDefinedValueUpdateRO = ArrayList()
            }

            // Assignment creates are grouped by activityId. The same list is also passed on as a
            // whole to mark create-only cards.
            val assignmentCreateArray = if (jsonObject.has("AssignmentCreateRO")) jsonObject.getJSONArray("AssignmentCreateRO") else null
            if(assignmentCreateArray != null && assignmentCreateArray.length() > 0){
                val assignmentCreateCount = assignmentCreateArray.length()
                for (i in 0 until assignmentCreateCount) {
                    if (assignmentCreateRO == null) assignmentCreateRO = ArrayList(assignmentCreateArray.length())
                    val assignmentCreateJson = assignmentCreateArray.getJSONObject(i)
                    val assignmentCreateRo = assignmentCreateRoModelData(assignmentCreateJson)
                    assignmentCreateRO.add(assignmentCreateRo)
                }
            }else{
                assignmentCreateRO = ArrayList()
            }

            // Step-UDF updates are grouped by activityId.
            val stepUserDefinedValueUpdateArray = if (jsonObject.has("StepUserDefinedValueUpdateRO")) jsonObject.getJSONArray("StepUserDefinedValueUpdateRO") else null
            if(stepUserDefinedValueUpdateArray != null && stepUserDefinedValueUpdateArray.length() > 0){
                val stepUserDefinedValueUpdateCount = stepUserDefinedValueUpdateArray.length()
                for (i in 0 until stepUserDefinedValueUpdateCount) {
                    if (stepUserDefinedValueUpdateRO == null) stepUserDefinedValueUpdateRO = ArrayList(stepUserDefinedValueUpdateArray.length())
                    val stepUserDefinedValueUpdateJson = stepUserDefinedValueUpdateArray.getJSONObject(i)
                    val stepUserDefinedValueUpdateRo = stepUserDefinedValueUpdateROModelData(stepUserDefinedValueUpdateJson)
                    // The !! holds for the same reason as for steps: the parser returns a model or
                    // throws.
                    stepUserDefinedValueUpdateRO.add(stepUserDefinedValueUpdateRo!!)
                }
            }else{
                stepUserDefinedValueUpdateRO = ArrayList()
            }

            val activityUpdateArray = if (jsonObject.has("ActivityUpdateRO")) jsonObject.getJSONArray("ActivityUpdateRO") else null
            if(activityUpdateArray != null && activityUpdateArray.length() > 0){
                val activityUpdateCount = activityUpdateArray.length()
                for (i in 0 until activityUpdateCount) {
                    if (activityUpdateRO == null) activityUpdateRO = ArrayList(activityUpdateArray.length())
                    val activityUpdateJson = activityUpdateArray.getJSONObject(i)
                    val activityUpdateRo = activityUpdateRoModelData(activityUpdateJson)
                    activityUpdateRO.add(activityUpdateRo)
                }
            }else{
                activityUpdateRO = ArrayList()
            }
            // The argument order differs from the parse order: step, code, activity update, UDF,
            // assignment create, step UDF, assignment update, ActivityRO, then AssignmentRO.
            return getFinalApprovalsList(stepUpdateRO,activityCodeUpdateRO,activityUpdateRO,userDefinedValueUpdateRO,assignmentCreateRO,stepUserDefinedValueUpdateRO,assignmentUpdateRO,activityRO,assignmentRO)
        }

    }






    /**
     * Groups the nine parsed lists into the two maps, then builds the cards. Every list must be
     * non-null because each loop starts with !!, and create guarantees this. The loop order
     * decides only which record type creates an entry; later records with the same key join the
     * matching list of that entry.
     */
    fun getFinalApprovalsList(
        stepUpdateRoList: ArrayList<StepUpdateRoModel>?,
        activityCodeUpdateRoList: ArrayList<ActivityCodeUpdateRoModel>?,
        activityUpdateRoList: ArrayList<ActivityUpdateRoModel>?,
        userDefinedValueUpdateRoList: ArrayList<UserDefinedValueUpdateRoModel>?,
        assignmentCreateRoList: ArrayList<AssignmentCreateRoModel>?,
        stepUserDefinedValueUpdateRoList: ArrayList<StepUserDefinedValueUpdateRO>?,
        assignmentUpdateRoList: ArrayList<AssignmentUpdateRoModel>?,
        activityRoList: ArrayList<ActivityRoModel>?,
        assignmentRoList: ArrayList<AssignmentRoModel>?
    ): ApprovalsDetailsAllListModel {

        // Only the card lists are cleared here; the grouping below adds to whatever the maps
        // already hold.
        finalApprovalsDetailsList.clear()
        finalApprovalsHeldDetailsList.clear()
        finalApprovalsRejectedDetailsList.clear()

        //Step Update Approval Data
        for (indexStepUpdateRO in stepUpdateRoList!!.indices) {
            // If an entry for this activityId exists, the step joins its step list. Otherwise a
            // new entry holds this step alone, with the other six lists empty. Example: two
            // StepUpdateRO records with activityId "A", then one ActivityUpdateRO with "A", give
            // one entry with two steps and one activity update.
            if (approvalsActivityIdMap.containsKey(stepUpdateRoList[indexStepUpdateRO].activityId)) {
                approvalsActivityIdMap[stepUpdateRoList[indexStepUpdateRO].activityId]?.stepUpdateROList?.add(
                    stepUpdateRoList[indexStepUpdateRO]
                )
            } else {
                //key not found
                val stepUpdateList: ArrayList<StepUpdateRoModel> = ArrayList()
                stepUpdateList.add(stepUpdateRoList[indexStepUpdateRO])
                // The !! throws NullPointerException only for a null activityId, which these
                // parsers never produce.
                approvalsActivityIdMap[stepUpdateRoList[indexStepUpdateRO].activityId!!] =
                    MapActivityModel(
                        stepUpdateList,
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList()
                    )
            }
        }

        //Activity Ro Data
        for (indexActivityRoList in activityRoList!!.indices) {
            // ActivityRO records are keyed by activityObjectId, unlike the update records around
            // them. An ActivityRO joins an update's entry only when its activityObjectId equals
            // that update's activityId.
            if (approvalsActivityIdMap.containsKey(activityRoList[indexActivityRoList].activityObjectId)) {
                approvalsActivityIdMap[activityRoList[indexActivityRoList].activityObjectId]?.activityRoList?.add(
                    activityRoList[indexActivityRoList]
                )
            } else {
                //key not found
                val activityList: ArrayList<ActivityRoModel> = ArrayList()
                activityList.add(activityRoList[indexActivityRoList])
                // The new entry's seventh list is the ActivityRO list; the other six start empty.
                approvalsActivityIdMap[activityRoList[indexActivityRoList].activityObjectId!!] =
                    MapActivityModel(
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        activityList
                    )
            }
        }

        //Activity Code Update Ro Data
        for (indexActivityCodeUpdateRO in activityCodeUpdateRoList!!.indices) {
            // Code updates use activityId and join any entry made by steps, an ActivityRO, or an
            // earlier code update with the same value.
            if (approvalsActivityIdMap.containsKey(activityCodeUpdateRoList[indexActivityCodeUpdateRO].activityId)) {
                approvalsActivityIdMap[activityCodeUpdateRoList[indexActivityCodeUpdateRO].activityId]?.activityCodeUpdateROList?.add(
                    activityCodeUpdateRoList[indexActivityCodeUpdateRO]
                )
            } else {
                //key not found
                val activityCodeUpdateLit: ArrayList<ActivityCodeUpdateRoModel> =
                    ArrayList<ActivityCodeUpdateRoModel>()
                activityCodeUpdateLit.add(activityCodeUpdateRoList[indexActivityCodeUpdateRO])
                approvalsActivityIdMap[activityCodeUpdateRoList[indexActivityCodeUpdateRO].activityId!!] =
                    MapActivityModel(
                        ArrayList(),
                        activityCodeUpdateLit,
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList()
                    )

            }
        }

        //Activity Update Ro Data
        for (indexActivityUpdateRO in activityUpdateRoList!!.indices) {
            // Activity updates are placed in the third list of the entry, next to steps and code
            // updates for the same activityId.
            if (approvalsActivityIdMap.containsKey(activityUpdateRoList[indexActivityUpdateRO].activityId)) {
                approvalsActivityIdMap[activityUpdateRoList[indexActivityUpdateRO].activityId]?.activityUpdateROList?.add(
                    activityUpdateRoList[indexActivityUpdateRO]
                )
            } else {
                //key not found
                val activityUpdateList: ArrayList<ActivityUpdateRoModel> = ArrayList()
                activityUpdateList.add(activityUpdateRoList[indexActivityUpdateRO])
                approvalsActivityIdMap[activityUpdateRoList[indexActivityUpdateRO].activityId!!] =
                    MapActivityModel(
                        ArrayList(),
                        ArrayList(),
                        activityUpdateList,
                        ArrayList<UserDefinedValueUpdateRoModel>(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList()
                    )
            }
        }

        //User Defined Value Update Ro Data
        for (indexUserDefinedValueUpdateRO in userDefinedValueUpdateRoList!!.indices) {
            // UDF updates look up the activity map by foreignKeyId. A UDF update reaches an
            // activity's card only when its foreignKeyId equals that activity's key.
            if (approvalsActivityIdMap.containsKey(userDefinedValueUpdateRoList[indexUserDefinedValueUpdateRO].foreignKeyId)) {
                approvalsActivityIdMap[userDefinedValueUpdateRoList[indexUserDefinedValueUpdateRO].foreignKeyId]?.userDefinedValueUpdateROList?.add(
                    userDefinedValueUpdateRoList[indexUserDefinedValueUpdateRO]
                )
            } else {
                //key not found
                val userDefinedValueUpdateList: ArrayList<UserDefinedValueUpdateRoModel> =
                    ArrayList()
                userDefinedValueUpdateList.add(userDefinedValueUpdateRoList[indexUserDefinedValueUpdateRO])
                approvalsActivityIdMap[userDefinedValueUpdateRoList[indexUserDefinedValueUpdateRO].foreignKeyId!!] =
                    MapActivityModel(
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        userDefinedValueUpdateList,
                        ArrayList(),
                        ArrayList(),
                        ArrayList()
                    )

            }
        }

        //Step User Defined Value Update Ro Data
        for (indexStepUserDefinedValueUpdateRO in stepUserDefinedValueUpdateRoList!!.indices) {
            // Step-UDF updates use activityId, even though their records also carry a
            // foreignKeyId.
            if (approvalsActivityIdMap.containsKey(stepUserDefinedValueUpdateRoList[indexStepUserDefinedValueUpdateRO].activityId)) {
                approvalsActivityIdMap[stepUserDefinedValueUpdateRoList[indexStepUserDefinedValueUpdateRO].activityId]?.stepUserDefinedValueUpdateROList?.add(
                    stepUserDefinedValueUpdateRoList[indexStepUserDefinedValueUpdateRO]
                )
            } else {
                //key not found
                val stepUserDefinedValueList: ArrayList<StepUserDefinedValueUpdateRO> =
                    ArrayList()
                stepUserDefinedValueList.add(stepUserDefinedValueUpdateRoList[indexStepUserDefinedValueUpdateRO])
                approvalsActivityIdMap[stepUserDefinedValueUpdateRoList[indexStepUserDefinedValueUpdateRO].activityId!!] =
                    MapActivityModel(
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        stepUserDefinedValueList,
                        ArrayList()
                    )

            }

        }

        //Assignment Create Ro Data
        for (indexAssignmentCreateRO in assignmentCreateRoList!!.indices) {
            // Assignment creates go into the fifth list of the entry. A create-only entry is later
            // marked with isCreateAssignment.
            if (approvalsActivityIdMap.containsKey(assignmentCreateRoList[indexAssignmentCreateRO].activityId)) {
                approvalsActivityIdMap[assignmentCreateRoList[indexAssignmentCreateRO].activityId]?.assignmentCreateROList?.add(
                    assignmentCreateRoList[indexAssignmentCreateRO]
                )
            } else {
                //key not found
                val assignmentCreateList: ArrayList<AssignmentCreateRoModel> = ArrayList()
                assignmentCreateList.add(assignmentCreateRoList[indexAssignmentCreateRO])
                approvalsActivityIdMap[assignmentCreateRoList[indexAssignmentCreateRO].activityId!!] =
                    MapActivityModel(
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        assignmentCreateList,
                        ArrayList(),
                        ArrayList()
                    )

            }
        }

        //Assignment Ro Data
        for (indexAssignmentRO in assignmentRoList!!.indices) {
            // For an assignment key that already has an entry, the matching ActivityRO records are
            // added again. So duplicate AssignmentRO records put the same activity into that
            // entry's activityRoList more than once.
            if (approvalsAssignmentIdMap.containsKey(assignmentRoList[indexAssignmentRO].assignmentObjectId)) {
                // Attach every activity of this assignment to the existing entry
                for (indexActivityRo in activityRoList.indices) {
                    // The match is by equal activityObjectId strings. With two ActivityRO records
                    // for one activity, both are attached.
                    if (assignmentRoList[indexAssignmentRO].activityObjectId == activityRoList[indexActivityRo].activityObjectId) {
                        approvalsAssignmentIdMap[assignmentRoList[indexAssignmentRO].assignmentObjectId]?.activityRoList?.add(
                            activityRoList[indexActivityRo]
                        )
                    }
                }
                approvalsAssignmentIdMap[assignmentRoList[indexAssignmentRO].assignmentObjectId]?.assignmentRoList?.add(
                    assignmentRoList[indexAssignmentRO]
                )
            } else {
                //key not found
                val assignmentList: ArrayList<AssignmentRoModel> = ArrayList()
                assignmentList.add(assignmentRoList[indexAssignmentRO])
                // These are the ActivityRO records of this assignment, gathered by a scan over the
                // full activityRoList.
                val activityAssignmentList: ArrayList<ActivityRoModel> = ArrayList()
                for (indexActivityRo in activityRoList.indices) {
                    if (assignmentRoList[indexAssignmentRO].activityObjectId == activityRoList[indexActivityRo].activityObjectId) {
                        activityAssignmentList.add(activityRoList[indexActivityRo])
                    }
                }

                // The AssignmentRO list and the matching activities fill the seventh and eighth
                // slots of MapAssignmentModel; the first six start empty.
                approvalsAssignmentIdMap[assignmentRoList[indexAssignmentRO].assignmentObjectId!!] =
                    MapAssignmentModel(
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        assignmentList,
                        activityAssignmentList
                    )
            }
        }

        //Assignment Update Ro Data
        for (indexAssignmentUpdateRO in assignmentUpdateRoList!!.indices) {
            // If no AssignmentRO shares this id, the update gets an entry with empty activity and
            // assignment lists. Its card then has no activity details, and its activityObjectId is
            // "".
            if (approvalsAssignmentIdMap.containsKey(assignmentUpdateRoList[indexAssignmentUpdateRO].assignmentId)) {
                approvalsAssignmentIdMap[assignmentUpdateRoList[indexAssignmentUpdateRO].assignmentId]?.assignmentUpdateROList?.add(
                    assignmentUpdateRoList[indexAssignmentUpdateRO]
                )
            } else {
                // key not found
                val assignmentUpdateList: ArrayList<AssignmentUpdateRoModel> = ArrayList()
                assignmentUpdateList.add(assignmentUpdateRoList[indexAssignmentUpdateRO])

                approvalsAssignmentIdMap[assignmentUpdateRoList[indexAssignmentUpdateRO].assignmentId!!] =
                    MapAssignmentModel(
                        ArrayList(),
                        ArrayList(),
                        assignmentUpdateList,
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList(),
                        ArrayList()
                    )
            }
        }

        // assignmentCreateRoList is passed on again here even though its records were already
        // grouped into the activity map: it tells the cards that only announce new assignments.
        return getFinalApprovalsDetailsList(
            approvalsActivityIdMap,
            approvalsAssignmentIdMap,
            assignmentCreateRoList
        )
    }

    /**
     * Turns the grouped records into one card per activity (or assignment) and status. Pending and
     * Approved records go to the pending list, Held ones to the held list and Rejected ones to the
     * rejected list, so an activity with records in two states gives a card in each list. Every
     * card lists its changed fields as UpdatedItemsModel rows.
     */
    private fun getFinalApprovalsDetailsList(
        activityIdMap: HashMap<String, MapActivityModel>,
        assignmentIdMap: HashMap<String, MapAssignmentModel>,
        assignmentCreateRoList: ArrayList<AssignmentCreateRoModel>
    ): ApprovalsDetailsAllListModel {
        // Indices 0, 1 and 2 of this array match the bucket numbers that statusBucket returns, so
        // each status maps straight to its list.
        val statusLists = arrayOf(finalApprovalsDetailsList, finalApprovalsHeldDetailsList, finalApprovalsRejectedDetailsList)
        // One pass per activity entry and status bucket. ActivityRO records have no status, so
        // each card of the entry gets all of them.
        for ((key, entry) in activityIdMap) {
            for (bucket in statusLists.indices) {
                // Each ArrayList(...) copy gives the card its own lists, apart from the map entry
                // that keeps growing on later calls.
                val stepUpdates = ArrayList(entry.stepUpdateROList.filter { statusBucket(it.approvalStatus) == bucket })
                val codeUpdates = ArrayList(entry.activityCodeUpdateROList.filter { statusBucket(it.approvalStatus) == bucket })
                val activityUpdates = ArrayList(entry.activityUpdateROList.filter { statusBucket(it.approvalStatus) == bucket })
                val udfUpdates = ArrayList(entry.userDefinedValueUpdateROList.filter { statusBucket(it.approvalStatus) == bucket })
                val assignmentCreates = ArrayList(entry.assignmentCreateROList.filter { statusBucket(it.approvalStatus) == bucket })
                val stepUdfUpdates = ArrayList(entry.stepUserDefinedValueUpdateROList.filter { statusBucket(it.approvalStatus) == bucket })
                // An entry with only ActivityRO records, or with no update in this bucket, makes
                // no card for this bucket.
                if (stepUpdates.isEmpty() && codeUpdates.isEmpty() && activityUpdates.isEmpty() && udfUpdates.isEmpty() &&
                    assignmentCreates.isEmpty() && stepUdfUpdates.isEmpty()) continue
                // A card that only announces new assignments has no fields to review.
                val isCreateAssignment = stepUpdates.isEmpty() && codeUpdates.isEmpty() && activityUpdates.isEmpty() &&
                        udfUpdates.isEmpty() && stepUdfUpdates.isEmpty() && assignmentCreateRoList.any { it.activityId == key }
                // The map key becomes the card's activityObjectId, and the assignment id is "".
                // The key is an activityId, a foreignKeyId or an ActivityRO's activityObjectId,
                // depending on which records made the entry.
                statusLists[bucket].add(
                    buildFinalModel(key, "", isCreateAssignment, entry.activityRoList.firstOrNull(), stepUpdates, codeUpdates,
                        activityUpdates, udfUpdates, assignmentCreates, stepUdfUpdates, ArrayList(entry.activityRoList), ArrayList(), ArrayList())
                )
            }
        }
        // Only AssignmentUpdateRO records make assignment cards. An entry with just AssignmentRO
        // records gives none, and assignment updates never join activity cards.
        for ((key, entry) in assignmentIdMap) {
            for (bucket in statusLists.indices) {
                val assignmentUpdates = ArrayList(entry.assignmentUpdateROList.filter { statusBucket(it.approvalStatus) == bucket })
                if (assignmentUpdates.isEmpty()) continue
                // The first attached ActivityRO supplies the card's activity details. Without one,
                // buildFinalModel uses the first AssignmentRO.
                val activity = entry.activityRoList.firstOrNull()
                statusLists[bucket].add(
                    buildFinalModel(activity?.activityObjectId ?: entry.assignmentRoList.firstOrNull()?.activityObjectId ?: "", key, false,
                        activity, ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(),
                        ArrayList(entry.activityRoList), assignmentUpdates, ArrayList(entry.assignmentRoList))
                )
            }
        }
        // The copies keep the returned lists apart from the field lists, which the next call
        // clears.
        return ApprovalsDetailsAllListModel(ArrayList(finalApprovalsDetailsList), ArrayList(finalApprovalsHeldDetailsList),
            ArrayList(finalApprovalsRejectedDetailsList))
    }

    /**
     * 0 = pending (also "Approved": approved by one reviewer, still waiting for others), 1 = held,
     * 2 = rejected.
     */
    private fun statusBucket(approvalStatus: String?): Int {
        // A null status counts as "", which lands in bucket 0.
        val status = approvalStatus ?: ""
        // "Held" is tested before "Rejected", so a status with both words goes to held. Examples:
        // "Held" gives 1, "rejected" gives 2, and "Pending", "Approved" and "" give 0.
        return when {
            status.contains("Held", ignoreCase = true) -> 1
            status.contains("Rejected", ignoreCase = true) -> 2
            else -> 0
        }
    }

    /**
     * Builds one card from records that share a map key and a bucket. Rows are added in a fixed
     * order: activity updates, assignment updates, steps, codes, UDFs, then step UDFs. The four
     * header values come from the first record in that order, with assignment creates last.
     */
    private fun buildFinalModel(
        activityObjectId: String,
        assignmentId: String,
        isCreateAssignment: Boolean,
        activity: ActivityRoModel?,
        stepUpdates: ArrayList<StepUpdateRoModel>,
        codeUpdates: ArrayList<ActivityCodeUpdateRoModel>,
        activityUpdates: ArrayList<ActivityUpdateRoModel>,
        udfUpdates: ArrayList<UserDefinedValueUpdateRoModel>,
        assignmentCreates: ArrayList<AssignmentCreateRoModel>,
        stepUdfUpdates: ArrayList<StepUserDefinedValueUpdateRO>,
        activityRos: ArrayList<ActivityRoModel>,
        assignmentUpdates: ArrayList<AssignmentUpdateRoModel>,
        assignmentRos: ArrayList<AssignmentRoModel>
    ): ApprovalsDetailsFinalModel {
        // addItem, addUdfItem and the code loop all add rows to this list in record order.
        val items = ArrayList<UpdatedItemsModel>()
        // reviewType, resourceName, requestUserActualName, requestUserEmail of every record, in list order
        val heads = ArrayList<Array<String?>>()
        // The card's activityType comes only from its first ActivityUpdateRO. Cards without one
        // pass "" to every row.
        val activityType = activityUpdates.firstOrNull()?.activityType ?: ""
        for (ro in activityUpdates) {
            heads.add(arrayOf(ro.reviewType, ro.resourceName, ro.requestUserActualName, ro.requestUserEmail))
            // t goes into every row of this record, so each row keeps its transaction id.
            val t = ro.transactionId
            // Date fields pass isDate true. The field name alone is the same in activity and
            // assignment rows; pendingItemName and roName tell them apart.
            addItem(items, "Actual Start", ro.actualStart, ro.pendingActualStart, ro.overrideActualStart, "", true, false, "pendingActualStart", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Actual Finish", ro.actualFinish, ro.pendingActualFinish, ro.overrideActualFinish, "", true, false, "pendingActualFinish", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Expected Finish", ro.expectedFinish, ro.pendingExpectedFinish, ro.overrideExpectedFinish, "", true, false, "pendingExpectedFinish", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Percentage Complete", ro.percentComplete, ro.pendingPercentComplete, ro.overridePercentComplete, "", false, false, "pendingPercentComplete", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Remaining duration", ro.remainingDuration, ro.pendingRemainingDuration, ro.overrideRemainingDuration, "", false, false, "pendingRemainingDuration", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Actual Labour Unit", ro.actualLaborUnits, ro.pendingActualLaborUnits, ro.overrideActualLaborUnits, "", false, false, "pendingActualLaborUnits", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Actual Non Labour Unit", ro.actualNonLaborUnits, ro.pendingActualNonLaborUnits, ro.overrideActualNonLaborUnits, "", false, false, "pendingActualNonLaborUnits", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Actual Units", ro.actualUnits, ro.pendingActualUnits, ro.overrideActualUnits, "", false, false, "pendingActualUnits", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Remaining Labour Unit", ro.remainingLaborUnits, ro.pendingRemainingLaborUnits, ro.overrideRemainingLaborUnits, "", false, false, "pendingRemainingLaborUnits", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Remaining non Labour Unit", ro.remainingNonLaborUnits, ro.pendingRemainingNonLaborUnits, ro.overrideRemainingNonLaborUnits, "", false, false, "pendingRemainingNonLaborUnits", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Suspend Date", ro.suspendDate, ro.pendingSuspendDate, ro.overrideSuspendDate, "", true, false, "pendingSuspendDate", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Resume Date", ro.resumeDate, ro.pendingResumeDate, ro.overrideResumeDate, "", true, false, "pendingResumeDate", t, "ActivityUpdateRO", activityType, "")
            // The constraint type is the only activity field sent with isSpinner true; its date
            // companion below is a date row.
            addItem(items, "Primary Constraint Type", ro.constraintType, ro.pendingConstraintType, ro.overrideConstraintType, "", false, true, "pendingConstraintType", t, "ActivityUpdateRO", activityType, "")
            addItem(items, "Primary Constraint Date", ro.constraintDate, ro.pendingConstraintDate, ro.overrideConstraintDate, "", true, false, "pendingConstraintDate", t, "ActivityUpdateRO", activityType, "")
        }
        for (ro in assignmentUpdates) {
            heads.add(arrayOf(ro.reviewType, ro.resourceName, ro.requestUserActualName, ro.requestUserEmail))
            val t = ro.transactionId
            // Only the two unit rows below get the unit. The date and duration rows get "".
            val unit = ro.unitAbbrev ?: ""
            // roName is "assignmentUpdateRO" here, while the other record types pass names that
            // start with a capital letter.
            addItem(items, "Remaining Units", ro.remainingUnits, ro.pendingRemainingUnits, ro.overrideRemainingUnits, "", false, false, "pendingRemainingUnits", t, "assignmentUpdateRO", activityType, unit)
            addItem(items, "Actual Units", ro.actualUnits, ro.pendingActualUnits, ro.overrideActualUnits, "", false, false, "pendingActualUnits", t, "assignmentUpdateRO", activityType, unit)
            addItem(items, "Actual Start", ro.actualStart, ro.pendingActualStart, ro.overrideActualStart, "", true, false, "pendingActualStart", t, "assignmentUpdateRO", activityType, "")
            addItem(items, "Actual Finish", ro.actualFinish, ro.pendingActualFinish, ro.overrideActualFinish, "", true, false, "pendingActualFinish", t, "assignmentUpdateRO", activityType, "")
            addItem(items, "Remaining Duration", ro.remainingDuration, ro.pendingRemainingDuration, ro.overrideRemainingDuration, "", false, false, "pendingRemainingDuration", t, "assignmentUpdateRO", activityType, "")
            addItem(items, "Remaining Finish", ro.remainingFinish, ro.pendingRemainingFinish, ro.overrideRemainingFinish, "", true, false, "pendingRemainingFinish", t, "assignmentUpdateRO", activityType, "")
        }
        for (ro in stepUpdates) {
            heads.add(arrayOf(ro.reviewType, ro.resourceName, ro.requestUserActualName, ro.requestUserEmail))
            // The step's current name labels both of its rows, even when the name itself changes.
            val stepName = ro.activityStepName ?: ""
            // The current percent is activityStepPercentComplete. Example: current "40", pending
            // "60" gives a row; pending "40" gives none.
            addItem(items, "Step % complete", ro.activityStepPercentComplete, ro.pendingPercentComplete, ro.overridePercentComplete, stepName, false, false, "pendingPercentComplete", ro.transactionId, "StepUpdateRO", activityType, "")
            addItem(items, "Step Name", ro.activityStepName, ro.pendingStepName, ro.overrideStepName, stepName, false, false, "pendingStepName", ro.transactionId, "StepUpdateRO", activityType, "")
        }
        for (ro in codeUpdates) {
            heads.add(arrayOf(ro.reviewType, ro.resourceName, ro.requestUserActualName, ro.requestUserEmail))
            // A null override name counts as "", so no override.
            val override = ro.overrideActivityCodeName ?: ""
            // This row is built directly, not through addItem. So every code update adds a row,
            // even when the pending name is empty or equals the current one. The third boolean is
            // true only for code rows.
            items.add(UpdatedItemsModel(ro.activityCodeType ?: "", ro.activityCodeName ?: "", ro.pendingActivityCodeName ?: "", "", false, false, true,
                ro.activityCodeTypeId ?: "", activityType, "pendingActivityCodeName", ro.transactionId ?: "", ArrayList(), ArrayList(),
                "ActivityCodeUpdateRO", override != "", ro.secureCodeFlag ?: "", if (override != "") override else ro.pendingActivityCodeName ?: "", ""))
        }
        for (ro in udfUpdates) {
            heads.add(arrayOf(ro.reviewType, ro.resourceName, ro.requestUserActualName, ro.requestUserEmail))
            // UDF records pass their current udfStartDate, so a start date that did not change
            // makes no row.
            addUdfItem(items, ro.udfTypeLabel, "", ro.udfRAGType, ro.pendingUDFRAGType, ro.overrideUDFRAGType, ro.udfStartDate, ro.pendingUdfStartDate,
                ro.overrideUdfStartDate, ro.udfInteger, ro.pendingUdfInteger, ro.overrideUdfInteger, ro.udfNumber, ro.pendingUdfNumber,
                ro.overrideUdfNumber, ro.udfText, ro.pendingUdfText, ro.overrideUdfText, ro.transactionId, "UserDefinedValueUpdateRO", activityType)
        }
        for (ro in stepUdfUpdates) {
            heads.add(arrayOf(ro.reviewType, ro.resourceName, ro.requestUserActualName, ro.requestUserEmail))
            // Step-UDF records pass null as the current start date. So any pending start date that
            // is set, and not "null", makes a row.
            addUdfItem(items, ro.udfTypeLabel, ro.stepName ?: "", ro.udfRAGType, ro.pendingUDFRAGType, ro.overrideUDFRAGType, null, ro.pendingUdfStartDate,
                ro.overrideUdfStartDate, ro.udfInteger, ro.pendingUdfInteger, ro.overrideUdfInteger, ro.udfNumber, ro.pendingUdfNumber,
                ro.overrideUdfNumber, ro.udfText, ro.pendingUdfText, ro.overrideUdfText, ro.transactionId, "StepUserDefinedValueUpdateRO", activityType)
        }
        // Assignment creates add no rows; they only add header values.
        for (ro in assignmentCreates) {
            heads.add(arrayOf(ro.reviewType, ro.resourceName, ro.requestUserActualName, ro.requestUserEmail))
        }
        // With no record at all, the fallback leaves reviewType null and makes the name and email
        // values "".
        val head = heads.firstOrNull() ?: arrayOfNulls(4)
        // Used only as a fallback when the card has no ActivityRO.
        val assignment = assignmentRos.firstOrNull()
        // Identity fields prefer the first ActivityRO and fall back to the first AssignmentRO. The
        // wbs fields and hoursToDayFactor have no fallback and become "". The third argument is
        // true when any row has an override. The empty list and the seven false flags are the same
        // on every card.
        return ApprovalsDetailsFinalModel(
            activityType, activity?.unreadCommentCount ?: "0", items.any { it.isOverride }, head[0],
            activity?.activityId ?: assignment?.activityId, activity?.activityName ?: assignment?.activityName, activityObjectId,
            activity?.projectId ?: assignment?.projectId, activity?.projectObjectId ?: assignment?.projectObjectId,
            activity?.projectName ?: assignment?.projectName, activity?.wbsName ?: "", activity?.wbsId ?: "", activity?.wbsObjectId ?: "",
            head[1] ?: "", head[2] ?: "", assignmentId, isCreateAssignment, activity?.hoursToDayFactor ?: "",
            activity?.actualStartDate, activity?.suspendDate, activity?.remainingFinishDate, items, stepUpdates, codeUpdates,
            activityUpdates, udfUpdates, assignmentCreates, stepUdfUpdates, activityRos, assignmentUpdates, assignmentRos,
            head[3] ?: "", ArrayList(), activity?.resourceObjectId ?: assignment?.resourceObjectId ?: "",
            activity?.resourceActualName ?: assignment?.resourceActualName ?: "", activity?.resourceShortName ?: assignment?.resourceShortName ?: "",
            activity?.userShortName ?: assignment?.userShortName ?: "", false, false, false, false, false, false, false
        )
    }

    /**
     * Adds one row for a field whose submitted (pending) value is set and differs from the current
     * one. A reviewer's override, when present, is kept as the value shown instead, and as the rejected value (else the submitted one).
     */
    private fun addItem(
        items: ArrayList<UpdatedItemsModel>, name: String, oldValue: String?, newValue: String?, overrideValue: String?,
        stepName: String, isDate: Boolean, isSpinner: Boolean, pendingItemName: String, transactionId: String?, roName: String,
        activityType: String, unitAbbrev: String
    ) {
        // Example: current "5", pending "8", override "null" gives a row with no override and
        // shown value "8". With override "7", the override flag is set and the shown value is "7".
        // With pending "5", no row is added.
        if (newValue == null || newValue == "" || newValue == "null" || newValue == oldValue) return
        // null, "" and "null" all count as no override.
        val override = if (overrideValue == null || overrideValue == "null") "" else overrideValue
        items.add(UpdatedItemsModel(name, oldValue ?: "", newValue, stepName, isDate, isSpinner, false, "", activityType,
            pendingItemName, transactionId ?: "", ArrayList(), ArrayList(), roName, override != "", "", if (override != "") override else newValue, unitAbbrev))
    }

    /**
     * One row per UDF record, for the first value kind that was submitted: indicator, start date,
     * integer, number, else text (a cleared value shows as a text row).
     */
    private fun addUdfItem(
        items: ArrayList<UpdatedItemsModel>, label: String?, stepName: String,
        rag: String?, pendingRag: String?, overrideRag: String?, startDate: String?, pendingStartDate: String?, overrideStartDate: String?,
        integer: String?, pendingInteger: String?, overrideInteger: String?, number: String?, pendingNumber: String?, overrideNumber: String?,
        text: String?, pendingText: String?, overrideText: String?, transactionId: String?, roName: String, activityType: String
    ) {
        // size is the row count before this record. Each later step runs only while no row has
        // been added, so the first submitted kind wins. Example: pending RAG "" and pending
        // integer "3" against current "2" give one integer row; number and text are not tried.
        val size = items.size
        val name = label ?: ""
        // The RAG indicator is the only UDF kind sent with isSpinner true.
        addItem(items, name, rag, pendingRag, overrideRag, stepName, false, true, "pendingUDFRAGType", transactionId, roName, activityType, "")
        if (items.size == size) addItem(items, name, startDate, pendingStartDate, overrideStartDate, stepName, true, false, "pendingUdfStartDate", transactionId, roName, activityType, "")
        if (items.size == size) addItem(items, name, integer, pendingInteger, overrideInteger, stepName, false, false, "pendingUdfInteger", transactionId, roName, activityType, "")
        if (items.size == size) addItem(items, name, number, pendingNumber, overrideNumber, stepName, false, false, "pendingUdfNumber", transactionId, roName, activityType, "")
        // Reached only when no earlier kind made a row. It adds a text row even when pendingText
        // is empty or equals text, so every UDF record ends up with exactly one row.
        if (items.size == size) {
            // Same no-override rule as addItem: null, "" and "null" all count as none.
            val override = if (overrideText == null || overrideText == "null") "" else overrideText
            items.add(UpdatedItemsModel(name, text ?: "", pendingText ?: "", stepName, false, false, false, "", activityType,
                "pendingUdfText", transactionId ?: "", ArrayList(), ArrayList(), roName, override != "", "", if (override != "") override else pendingText ?: "", ""))
        }
    }

    /**
     * Expects a bare JSON array of reviewer objects. Empty text or an empty array gives an empty
     * list. An element with no keys makes reviewerListModelData throw, and the call then returns
     * nothing.
     */
    fun getReviewerList(jsonRS: java.lang.StringBuilder?): ArrayList<ReviewersListModel> {
        if (jsonRS == null || jsonRS.isEmpty()) {
            return ArrayList()
        }
        // Text that is not a JSON array throws JSONException here.
        val jsonArray = JSONArray(jsonRS.toString())
        val reviewerList: ArrayList<ReviewersListModel> = ArrayList()
        if (jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                val reviewerListObject: JSONObject = jsonArray.getJSONObject(i)
                // Reviewers keep the array's order.
                reviewerList.add(reviewerListModelData(reviewerListObject))
            }
        } else {
            return ArrayList<ReviewersListModel>()
        }
        return reviewerList
    }

    /**
     * Expects one object with optional "CODES" and "UDFS" arrays, read by codesModelData and
     * udfModelData. A missing or empty array becomes an empty list, while a key-less element
     * throws and fails the whole call.
     */
    fun getViewMoreInformationList(jsonRS: java.lang.StringBuilder?): ViewMoreInformationListModel {
        if (jsonRS == null || jsonRS.isEmpty()) {
            return ViewMoreInformationListModel(ArrayList(), java.util.ArrayList())
        }
        // Malformed text or a bare array throws JSONException here.
        val jsonObject = JSONObject(jsonRS.toString())
        var codeList: ArrayList<CodesModel> = ArrayList()
        if (jsonObject.has("CODES")) {
            val codesArray = jsonObject.getJSONArray("CODES")
            if (codesArray != null && codesArray.length() > 0) {
                for (i in 0 until codesArray.length()) {
                    val codeObject: JSONObject = codesArray.getJSONObject(i)
                    // Codes keep the array's order.
                    codeList.add(codesModelData(codeObject))
                }
            } else {
                codeList = ArrayList()
            }
        } else {
            codeList = ArrayList()
        }
        var udfList: ArrayList<UdfModel> = java.util.ArrayList()
        if (jsonObject.has("UDFS")) {
            val udfArray = jsonObject.getJSONArray("UDFS")
            if (udfArray != null && udfArray.length() > 0) {
                for (i in 0 until udfArray.length()) {
                    val udfObject: JSONObject = udfArray.getJSONObject(i)
                    // Each UDS entry is parsed by udfModelData and keeps the array's order.
                    udfList.add(udfModelData(udfObject))
                }
            } else {
                udfList = java.util.ArrayList()
            }
        } else {
            udfList = java.util.ArrayList()
        }
        return ViewMoreInformationListModel(codeList, udfList)
    }

    /**
     * Reads one reviewer with four keys. A missing key becomes "", and a null or empty object
     * throws JSONException.
     */
    @Throws(JSONException::class)
    fun reviewerListModelData(jsonObject: JSONObject?): ReviewersListModel {
        if (jsonObject == null || jsonObject.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }
        if (jsonObject.has("id")) {
            id = jsonObject.getString("id")
        } else {
            id = ""
        }
        if (jsonObject.has("reviewRequiredBy")) {
            reviewRequiredBy = jsonObject.getString("reviewRequiredBy")
        } else {
            reviewRequiredBy = ""
        }
        if (jsonObject.has("actionRequiredBy")) {
            actionRequiredBy = jsonObject.getString("actionRequiredBy")
        } else {
            actionRequiredBy = ""
        }
        if (jsonObject.has("approvedBy")) {
            approvedBy = jsonObject.getString("approvedBy")
        } else {
            approvedBy = ""
        }
        return ReviewersListModel(id, reviewRequiredBy, actionRequiredBy, approvedBy)
    }



    // stepUpdateRo


    @Throws(JSONException::class)
    fun stepUpdateRoModelData(`object`: JSONObject?): StepUpdateRoModel? {
        // Null and key-less objects throw the same JSONException; otherwise a model is always
        // returned, despite the nullable return type. A step record carries the step's current
        // name and percent plus pending and override values for both. buildFinalModel lists them
        // as "Step % complete" and "Step Name" rows labelled with activityStepName.
        if (`object` == null) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else if (`object`.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            // activityId is this record's key in approvalsActivityIdMap.
            activityId = if (`object`!!.has("activityId")) {
                `object`.getString("activityId")
            } else {
                ""
            }

            activityStepId = if (`object`.has("activityStepId")) {
                `object`.getString("activityStepId")
            } else {
                ""
            }

            activityStepName = if (`object`.has("activityStepName")) {
                `object`.getString("activityStepName")
            } else {
                ""
            }

            activityStepPercentComplete =
                if (`object`.has("activityStepPercentComplete")) {
                    `object`.getString("activityStepPercentComplete")
                } else {
                    ""
                }

            approvalStatus = if (`object`.has("approvalStatus")) {
                `object`.getString("approvalStatus")
            } else {
                ""
            }

            pendingPercentComplete = if (`object`.has("pendingPercentComplete")) {
                `object`.getString("pendingPercentComplete")
            } else {
                ""
            }

            pendingStepName = if (`object`.has("pendingStepName")) {
                `object`.getString("pendingStepName")
            } else {
                ""
            }

            overrideStepName = if (`object`.has("overrideStepName")) {
                `object`.getString("overrideStepName")
            } else {
                ""
            }

            overridePercentComplete =
                if (`object`.has("overridePercentComplete")) {
                    `object`.getString("overridePercentComplete")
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

            reviewerUserId = if (`object`.has("reviewerUserId")) {
                `object`.getString("reviewerUserId")
            } else {
                ""
            }

            transactionDate = if (`object`.has("transactionDate")) {
                `object`.getString("transactionDate")
            } else {
                ""
            }

            transactionId = if (`object`.has("transactionId")) {
                `object`.getString("transactionId")
            } else {
                ""
            }

            wbsId = if (`object`.has("wbsId")) {
                `object`.getString("wbsId")
            } else {
                ""
            }

            reviewType = if (`object`.has("reviewType")) {
                `object`.getString("reviewType")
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

            // The arrayListOf() and four "" arguments are the same for every step record.
            return StepUpdateRoModel(
                activityId,
                activityStepId,
                activityStepName,
                activityStepPercentComplete,
                approvalStatus,
                pendingPercentComplete,
                overridePercentComplete,
                pendingStepName,
                overrideStepName,
                projectId,
                requestUserActualName,
                requestUserId,
                reviewerUserId,
                transactionDate,
                transactionId,
                wbsId,
                reviewType,
                arrayListOf(),
                "",
                "",
                "",
                "",
                heldDate,
                rejectedDate,
                resubmittedDate,
                requestUserEmail,
                resourceName
            )
        }

    }


    @Throws(JSONException::class)
    fun stepUserDefinedValueUpdateROModelData(`object`: JSONObject?): StepUserDefinedValueUpdateRO? {
        // Reads one StepUserDefinedValueUpdateRO record. It reads no current udfStartDate, and
        // buildFinalModel passes null in that place. Grouping uses activityId, not the
        // foreignKeyId read below. Null and key-less objects throw; otherwise a model is always
        // returned.
        if (`object` == null) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else if (`object`.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            activityId = if (`object`!!.has("activityId")) {
                `object`.getString("activityId")
            } else {
                ""
            }

            approvalStatus = if (`object`.has("approvalStatus")) {
                `object`.getString("approvalStatus")
            } else {
                ""
            }

            // Stored in the model but not used as a grouping key.
            foreignKeyId = if (`object`.has("foreignKeyId")) {
                `object`.getString("foreignKeyId")
            } else {
                ""
            }

            pendingUdfStartDate = if (`object`.has("pendingUdfStartDate")) {
                `object`.getString("pendingUdfStartDate")
            } else {
                ""
            }

            overrideUdfEndDate = if (`object`.has("overrideUdfEndDate")) {
                `object`.getString("overrideUdfEndDate")
            } else {
                ""
            }

            overrideUdfStartDate = if (`object`.has("overrideUdfStartDate")) {
                `object`.getString("overrideUdfStartDate")
            } else {
                ""
            }

            pendingUdfNumber = if (`object`.has("pendingUdfNumber")) {
                `object`.getString("pendingUdfNumber")
            } else {
                ""
            }

            overrideUdfCost = if (`object`.has("overrideUdfCost")) {
                `object`.getString("overrideUdfCost")
            } else {
                ""
            }

            overrideUdfInteger = if (`object`.has("overrideUdfInteger")) {
                `object`.getString("overrideUdfInteger")
            } else {
                ""
            }

            overrideUdfNumber = if (`object`.has("overrideUdfNumber")) {
                `object`.getString("overrideUdfNumber")
            } else {
                ""
            }

            pendingUdfInteger = if (`object`.has("pendingUdfInteger")) {
                `object`.getString("pendingUdfInteger")
            } else {
                ""
            }

            pendingUDFRAGType = if (`object`.has("pendingUDFRAGType")) {
                `object`.getString("pendingUDFRAGType")
            } else {
                ""
            }

            overrideUdfText = if (`object`.has("overrideUdfText")) {
                `object`.getString("overrideUdfText")
            } else {
                ""
            }

            pendingUdfText = if (`object`.has("pendingUdfText")) {
                `object`.getString("pendingUdfText")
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

            // This name labels the record's single row in buildFinalModel.
            stepName = if (`object`.has("stepName")) {
                `object`.getString("stepName")
            } else {
                ""
            }

            transactionDate = if (`object`.has("transactionDate")) {
                `object`.getString("transactionDate")
            } else {
                ""
            }

            transactionId = if (`object`.has("transactionId")) {
                `object`.getString("transactionId")
            } else {
                ""
            }

            wbsId = if (`object`.has("wbsId")) {
                `object`.getString("wbsId")
            } else {
                ""
            }

            udfCost = if (`object`.has("udfCost")) {
                `object`.getString("udfCost")
            } else {
                ""
            }

            udfInteger = if (`object`.has("udfInteger")) {
                `object`.getString("udfInteger")
            } else {
                ""
            }

            udfNumber = if (`object`.has("udfNumber")) {
                `object`.getString("udfNumber")
            } else {
                ""
            }

            udfDataType = if (`object`.has("udfDataType")) {
                `object`.getString("udfDataType")
            } else {
                ""
            }

            udfRAGType = if (`object`.has("udfRAGType")) {
                `object`.getString("udfRAGType")
            } else {
                ""
            }

            udfText = if (`object`.has("udfText")) {
                `object`.getString("udfText")
            } else {
                ""
            }

            // The label of the UDF type becomes the name of this record's row.
            udfTypeId = if (`object`.has("udfTypeId")) {
                `object`.getString("udfTypeId")
            } else {
                ""
            }
            udfTypeLabel = if (`object`.has("udfTypeLabel")) {
                `object`.getString("udfTypeLabel")
            } else {
                ""
            }

            overrideUDFRAGType = if (`object`.has("overrideUDFRAGType")) {
                `object`.getString("overrideUDFRAGType")
            } else {
                ""
            }
            reviewType = if (`object`.has("reviewType")) {
                `object`.getString("reviewType")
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

            // Passed to the model as plain text, with no conversion.
            offSet = if (`object`.has("offSet")) {
                `object`.getString("offSet")
            } else {
                ""
            }

            resourceName = if (`object`.has("resourceName")) {
                `object`.getString("resourceName")
            } else {
                ""
            }
            // The arguments are positional and follow the StepUserDefinedValueUpdateRO
            // constructor, which differs from the read order above.
            return StepUserDefinedValueUpdateRO(
                activityId,
                approvalStatus,
                foreignKeyId,
                pendingUdfStartDate,
                overrideUdfEndDate,
                overrideUdfStartDate,
                pendingUdfNumber,
                overrideUdfCost,
                overrideUdfInteger,
                overrideUdfNumber,
                pendingUdfInteger,
                pendingUDFRAGType,
                overrideUdfText,
                pendingUdfText,
                projectId,
                requestUserActualName,
                requestUserId,
                stepName,
                transactionDate,
                transactionId,
                wbsId,
                udfCost,
                udfInteger,
                udfNumber,
                udfDataType,
                udfRAGType,
                udfText,
                udfTypeId,
                udfTypeLabel,
                overrideUDFRAGType,
                reviewType,
                arrayListOf(),
                "",
                "",
                "",
                "",
                heldDate,
                rejectedDate,
                resubmittedDate,
                requestUserEmail,
                offSet,
                resourceName
            )
        }

    }

    @Throws(JSONException::class)
    fun udfModelData(`object`: JSONObject?): UdfModel{

        // Reads one entry of the UDFS array: current UDF values only, with no pending or override
        // keys. Null and key-less entries throw JSONException, which fails
        // getViewMoreInformationList.
        if (`object` == null) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else if (`object`.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            foreignKeyId = if (`object`!!.has("foreignKeyId")) {
                `object`.getString("foreignKeyId")
            } else {
                ""
            }

            udfEndDate = if (`object`.has("udfEndDate")) {
                `object`.getString("udfEndDate")
            } else {
                ""
            }

           udfText = if (`object`.has("udfText")) {
                `object`.getString("udfText")
            } else {
                ""
            }

            udfNumber = if (`object`.has("udfNumber")) {
                `object`.getString("udfNumber")
            } else {
                ""
            }

            udfRAGType = if (`object`.has("udfRAGType")) {
                `object`.getString("udfRAGType")
            } else {
                ""
            }

            projectId = if (`object`.has("projectId")) {
                `object`.getString("projectId")
            } else {
                ""
            }

            udfDataType = if (`object`.has("udfDataType")) {
                `object`.getString("udfDataType")
            } else {
                ""
            }

            udfTypeId = if (`object`.has("udfTypeId")) {
                `object`.getString("udfTypeId")
            } else {
                ""
            }

            udfTypeLabel = if (`object`.has("udfTypeLabel")) {
                `object`.getString("udfTypeLabel")
            } else {
                ""
            }

            // The arguments follow UdfModel's constructor, not the read order: udfText comes
            // before udfRAGType, which comes before udfNumber.
            return UdfModel(
                foreignKeyId,udfEndDate, udfText, udfRAGType, udfNumber, projectId, udfDataType, udfTypeId, udfTypeLabel
            )
        }
    }


    @Throws(JSONException::class)
    fun userDefinedValueUpdateRoModelData(`object`: JSONObject?): UserDefinedValueUpdateRoModel{

        // Reads one UserDefinedValueUpdateRO record, with current, pending and override values for
        // each UDF kind. create groups it by foreignKeyId. addUdfItem compares the RAG type, start
        // date, integer, number and text values of this record.
        if (`object` == null) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else if (`object`.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            approvalStatus = if (`object`!!.has("approvalStatus")) {
                `object`.getString("approvalStatus")
            } else {
                ""
            }

            // This value is the record's key in approvalsActivityIdMap.
            foreignKeyId = if (`object`.has("foreignKeyId")) {
                `object`.getString("foreignKeyId")
            } else {
                ""
            }

            // The pending RAG type is checked first by addUdfItem; a set and changed value here
            // means no other kind is listed.
            pendingUDFRAGType = if (`object`.has("pendingUDFRAGType")) {
                `object`.getString("pendingUDFRAGType")
            } else {
                ""
            }

            pendingUdfText = if (`object`.has("pendingUdfText")) {
                `object`.getString("pendingUdfText")
            } else {
                ""
            }

            udfRAGType = if (`object`.has("udfRAGType")) {
                `object`.getString("udfRAGType")
            } else {
                ""
            }

            udfText = if (`object`.has("udfText")) {
                `object`.getString("udfText")
            } else {
                ""
            }

            overrideUDFRAGType = if (`object`.has("overrideUDFRAGType")) {
                `object`.getString("overrideUDFRAGType")
            } else {
                ""
            }

            overrideUdfText = if (`object`.has("overrideUdfText")) {
                `object`.getString("overrideUdfText")
            } else {
                ""
            }

            pendingUdfEndDate = if (`object`.has("pendingUdfEndDate")) {
                `object`.getString("pendingUdfEndDate")
            } else {
                ""
            }

            pendingUdfStartDate = if (`object`.has("pendingUdfStartDate")) {
                `object`.getString("pendingUdfStartDate")
            } else {
                ""
            }

            udfEndDate = if (`object`.has("udfEndDate")) {
                `object`.getString("udfEndDate")
            } else {
                ""
            }

            // The current start date is compared with pendingUdfStartDate in addUdfItem.
            udfStartDate = if (`object`.has("udfStartDate")) {
                `object`.getString("udfStartDate")
            } else {
                ""
            }

            overrideUdfEndDate = if (`object`.has("overrideUdfEndDate")) {
                `object`.getString("overrideUdfEndDate")
            } else {
                ""
            }

            overrideUdfStartDate = if (`object`.has("overrideUdfStartDate")) {
                `object`.getString("overrideUdfStartDate")
            } else {
                ""
            }

            pendingUdfCost = if (`object`.has("pendingUdfCost")) {
                `object`.getString("pendingUdfCost")
            } else {
                ""
            }

            pendingUdfInteger = if (`object`.has("pendingUdfInteger")) {
                `object`.getString("pendingUdfInteger")
            } else {
                ""
            }

            pendingUdfNumber = if (`object`.has("pendingUdfNumber")) {
                `object`.getString("pendingUdfNumber")
            } else {
                ""
            }

            udfCost = if (`object`.has("udfCost")) {
                `object`.getString("udfCost")
            } else {
                ""
            }

            udfInteger = if (`object`.has("udfInteger")) {
                `object`.getString("udfInteger")
            } else {
                ""
            }

            udfNumber = if (`object`.has("udfNumber")) {
                `object`.getString("udfNumber")
            } else {
                ""
            }

            overrideUdfCost = if (`object`.has("overrideUdfCost")) {
                `object`.getString("overrideUdfCost")
            } else {
                ""
            }

            overrideUdfInteger = if (`object`.has("overrideUdfInteger")) {
                `object`.getString("overrideUdfInteger")
            } else {
                ""
            }

            overrideUdfNumber = if (`object`.has("overrideUdfNumber")) {
                `object`.getString("overrideUdfNumber")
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

            transactionDate = if (`object`.has("transactionDate")) {
                `object`.getString("transactionDate")
            } else {
                ""
            }

            transactionId = if (`object`.has("transactionId")) {
                `object`.getString("transactionId")
            } else {
                ""
            }

            udfDataType = if (`object`.has("udfDataType")) {
                `object`.getString("udfDataType")
            } else {
                ""
            }

            udfTypeId = if (`object`.has("udfTypeId")) {
                `object`.getString("udfTypeId")
            } else {
                ""
            }

            // The label becomes the row name; a null label would become "" there.
            udfTypeLabel = if (`object`.has("udfTypeLabel")) {
                `object`.getString("udfTypeLabel")
            } else {
                ""
            }
            wbsId = if (`object`.has("wbsId")) {
                `object`.getString("wbsId")
            } else {
                ""
            }

            reviewType = if (`object`.has("reviewType")) {
                `object`.getString("reviewType")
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

            offSet = if (`object`.has("offSet")) {
                `object`.getString("offSet")
            } else {
                ""
            }

            resourceName = if (`object`.has("resourceName")) {
                `object`.getString("resourceName")
            } else {
                ""
            }

            // The arguments are positional, following UserDefinedValueUpdateRoModel's constructor.
            // The arrayListOf() and four "" arguments are constant for every record.
            return UserDefinedValueUpdateRoModel(
                approvalStatus, foreignKeyId, pendingUDFRAGType, pendingUdfText, udfRAGType, udfText,
                overrideUDFRAGType,overrideUdfText,pendingUdfEndDate,pendingUdfStartDate,udfEndDate,udfStartDate,overrideUdfEndDate,
                overrideUdfStartDate,pendingUdfCost,pendingUdfInteger,pendingUdfNumber,udfCost,udfInteger,udfNumber,overrideUdfCost,
                overrideUdfInteger,overrideUdfNumber,projectId,requestUserActualName,requestUserId,transactionDate,transactionId,udfDataType,
                udfTypeId,udfTypeLabel,wbsId,reviewType, arrayListOf(),
                "",
                "",
                "",
                "",
                heldDate,
                rejectedDate,
                resubmittedDate,
                requestUserEmail,
                offSet,
                resourceName
            )

        }
    }

}
