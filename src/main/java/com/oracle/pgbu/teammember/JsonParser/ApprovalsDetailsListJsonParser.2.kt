package com.oracle.pgbu.teammember.JsonParser

import com.oracle.pgbu.teammember.model.ActivityUpdateRoModel
import com.oracle.pgbu.teammember.model.AssignmentCreateRoModel
import com.oracle.pgbu.teammember.model.AssignmentRoModel
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

// Holds the string fields that the parser fills in, and reads a JSON object into the activity
// update, assignment create and assignment model objects. A missing key yields an empty string.
class ApprovalsDetailsListJsonParser {

    // variables for Activity Update Model
    private var activityId: String? = ""
    private var activityType: String? = ""
    private var approvalStatus: String? = ""
    private var calendarId: String? = ""
    private var actualStart: String? = ""
    private var pendingActualStart: String? = ""
    private var overrideActualStart: String? = ""
    private var actualFinish: String? = ""
    private var actualUnits: String? = ""
    private var overrideActualUnits: String? = ""
    private var pendingActualUnits: String? = ""
    private var pendingActualFinish: String? = ""
    private var overrideActualFinish: String? = ""
    private var expectedFinish: String? = ""
    private var pendingExpectedFinish: String? = ""
    private var overrideExpectedFinish: String? = ""
    private var percentComplete: String? = ""
    private var pendingPercentComplete: String? = ""
    private var overridePercentComplete: String? = ""
    private var remainingDuration: String? = ""
    private var pendingRemainingDuration: String? = ""
    private var overrideRemainingDuration: String? = ""
    private var actualNonLaborUnits: String? = ""
    private var pendingActualNonLaborUnits: String? = ""
    private var overrideActualNonLaborUnits: String? = ""
    private var actualLaborUnits: String? = ""
    private var pendingActualLaborUnits: String? = ""
    private var overrideActualLaborUnits: String? = ""
    private var remainingLaborUnits: String? = ""
    private var pendingRemainingLaborUnits: String? = ""
    private var overrideRemainingLaborUnits: String? = ""
    private var remainingNonLaborUnits: String? = ""
    private var pendingRemainingNonLaborUnits: String? = ""
    private var overrideRemainingNonLaborUnits: String? = ""
    private var projectId: String? = ""
    private var requestUserActualName: String? = ""
    private var requestUserId: String? = ""
    private var reviewerUserId: String? = ""
    private var wbsId: String? = ""
    private var resumeDate: String? = ""
    private var pendingResumeDate: String? = ""
    private var overrideResumeDate: String? = ""
    private var suspendDate: String? = ""
    private var pendingSuspendDate: String? = ""
    private var overrideSuspendDate: String? = ""
    private var constraintType: String? = ""
    private var pendingConstraintType: String? = ""
    private var overrideConstraintType: String? = ""
    private var constraintDate: String? = ""
    private var pendingConstraintDate: String? = ""
    private var overrideConstraintDate: String? = ""
    private var reviewType: String? = ""
    private var rejectedDate: String? = ""
    private var heldDate: String? = ""
    private var resubmittedDate: String? = ""
    private var requestUserEmail: String? = ""

    // variables for Assignment Create Model
    private var assignmentId: String? = ""
    private var assignmentIsRead: String? = ""
    private var remainingFinish: String? = ""
    private var resourceId: String? = ""
    private var remainingUnits: String? = ""

    // variables for Assignment Model
    private var activityName: String? = ""
    private var resourceName: String? = ""
    private var resourceType: String? = ""
    private var plannedStartDate: String? = ""
    private var completed: String? = ""
    private var actualRegularUnits: String? = ""
    private var staffedRemainingUnits: String? = ""
    private var startDate: String? = ""
    private var finishDate: String? = ""
    private var plannedUnits: String? = ""
    private var projectName: String? = ""
    private var primaryResource: String? = ""
    private var remainingFinishDate: String? = ""
    private var actualStartDate: String? = ""
    private var actualFinishDate: String? = ""
    private var reviewRequired: String? = ""
    private var flagged: String? = ""
    private var primaryResourceObjectId: String? = ""
    private var remainingEarlyFinishDate: String? = ""
    private var activityActualFinishDate: String? = ""
    private var remainingEarlyStartDate: String? = ""
    private var plannedFinishDate: String? = ""
    private var userShortName: String? = ""

    private var assignmentCreateId: String? = ""
    private var transactionId: String? = ""
    private var transactionDate: String? = ""
    private var projectObjectId: String? = ""
    private var activityObjectId: String? = ""
    private var assignmentObjectId: String? = ""
    private var resourceObjectId: String? = ""
    private var resourceActualName: String? = ""
    private var resourceShortName: String? = ""

    /**
     * Reads one activity-update record. Every field in the returned model comes from this call's
     * keys except actualStart-adjacent unit and finish fields that this method does not look up,
     * which keep the values this instance already holds.
     */
    @Throws(JSONException::class)
    fun activityUpdateRoModelData(jsonObject: JSONObject?): ActivityUpdateRoModel {
        // An empty object is rejected just like a null one, and both throw with the same message,
        // so callers cannot tell the two cases apart from the exception.
        if (jsonObject == null || jsonObject.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }

        // Each field is reset to "" when its key is absent, rather than skipped, because the
        // fields live on the instance and would otherwise carry a value from the previous record
        // parsed with this parser.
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
        // The date is read before the id here, but only the argument order in the constructor call
        // below decides which model slot each value lands in.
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
        // This value is shared with the other two methods, so it is reset here as well. It becomes
        // the last constructor argument.
        if (jsonObject.has("resourceName")) {
            resourceName = jsonObject.getString("resourceName")
        } else {
            resourceName = ""
        }
        // The arguments are positional and nearly all String?, so swapping two neighbours still
        // compiles and silently moves data into the wrong slot. The order here must follow the
        // constructor's parameter order, not the order the keys are read above.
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
     * Reads one assignment-create record into an AssignmentCreateRoModel. It rejects null and
     * empty objects the same way as the activity-update parser. A key that is absent yields "".
     */
    @Throws(JSONException::class)
    fun assignmentCreateRoModelData(jsonObject: JSONObject?): AssignmentCreateRoModel {
        if (jsonObject == null || jsonObject.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        }
        // This id is only read by this method. Fields such as activityId, projectId and
        // transactionId are also overwritten by the other methods, so values from an earlier call
        // never reach this model.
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
        // actualFinish and actualUnits are written only by this method. A later call to
        // activityUpdateRoModelData on the same instance passes whatever was stored here.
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
        // The argument order must match the AssignmentCreateRoModel constructor. Since the values
        // are all strings apart from one list, the compiler will not catch two adjacent values
        // that are swapped.
        return AssignmentCreateRoModel(assignmentCreateId, assignmentId, transactionId, transactionDate, approvalStatus, activityId, projectId,
                resourceId, actualStart, actualFinish, remainingUnits, actualUnits, assignmentIsRead, remainingDuration, remainingFinish, wbsId, resourceName,
                reviewType, ArrayList(), "", "", "", "",
                heldDate, rejectedDate, resubmittedDate, requestUserEmail, requestUserActualName)
    }

    /**
     * Reads one assignment record into an AssignmentRoModel. A null or empty object throws. Every
     * other absent key becomes "".
     */
    @Throws(JSONException::class)
    fun assignmentRoModelData(jsonObject: JSONObject?): AssignmentRoModel {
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

        // completed, flagged and reviewRequired are kept as the string form of whatever the JSON
        // holds. Nothing here converts them to booleans.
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
        // The object ids are kept as strings next to the plain ids (projectId, activityId,
        // resourceId), so both forms travel through the model unchanged.
        if (jsonObject.has("projectObjectId")) {
            projectObjectId = jsonObject.getString("projectObjectId")
        } else {
            projectObjectId = ""
        }
        if (jsonObject.has("activityObjectId")) {
            activityObjectId = jsonObject.getString("activityObjectId")
        } else {
            activityObjectId = ""
        }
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
        // The JSON key is "rsrcShortName", not "resourceShortName". Renaming the key to match the
        // field would make this value always "".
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

        // The positional order here differs from the order the keys are read. resourceShortName
        // comes after resourceActualName, and userShortName comes last.
        return AssignmentRoModel(activityId, activityName, resourceName, resourceType, plannedStartDate, resourceId, completed, projectId,
                actualRegularUnits, staffedRemainingUnits, remainingDuration, startDate, finishDate, actualUnits, plannedUnits, projectName, remainingUnits,
                primaryResource, remainingFinishDate, actualStartDate, actualFinishDate, percentComplete, reviewRequired, projectObjectId, activityObjectId,
                assignmentObjectId, flagged, primaryResourceObjectId, remainingEarlyFinishDate, activityActualFinishDate, remainingEarlyStartDate,
                plannedFinishDate, ArrayList(), resourceObjectId, resourceActualName, resourceShortName, userShortName)
    }
}
