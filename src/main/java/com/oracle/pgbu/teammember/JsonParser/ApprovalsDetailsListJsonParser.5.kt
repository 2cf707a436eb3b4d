package com.oracle.pgbu.teammember.JsonParser

import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.StepUpdateRoModel
import com.oracle.pgbu.teammember.model.StepUserDefinedValueUpdateRO
import com.oracle.pgbu.teammember.model.UdfModel
import com.oracle.pgbu.teammember.model.UserDefinedValueUpdateRoModel

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

// Reads approval and user-defined value JSON objects into model objects; a missing key becomes "".
class ApprovalsDetailsListJsonParser {

    // stepUpdateRo
    private var activityId: String? = null
    /**
     * These fields are scratch space shared by all four methods. Each method assigns every field
     * it later passes to a constructor, so a result never carries a value left by an earlier call.
     * Calls on one instance from several threads write the same fields, though.
     */
    private var activityStepId: String? = null
    private var activityStepName: String? = null
    private var activityStepPercentComplete: String? = null
    private var approvalStatus: String? = null
    private var pendingPercentComplete: String? = null
    private var pendingStepName: String? = null
    private var overridePercentComplete: String? = null
    private var overrideStepName: String? = null
    private var projectId: String? = null
    private var requestUserActualName: String? = null
    private var requestUserId: String? = null
    private var reviewerUserId: String? = null
    private var transactionDate: String? = null
    private var transactionId: String? = null
    private var wbsId: String? = null
    private var reviewType: String? = null
    private var rejectedDate: String? = null
    private var heldDate: String? = null
    private var resubmittedDate: String? = null
    private var requestUserEmail: String? = null
    private var resourceName: String? = null

    /**
     * These fields are shared in the same way. A method assigns only the keys it reads; for
     * example, udfModelData never touches udfStartDate, so that field keeps whatever an earlier
     * call stored.
     */
    private var foreignKeyId: String? = null
    private var pendingUdfStartDate: String? = null
    private var pendingUdfEndDate: String? = null
    private var overrideUdfStartDate: String? = null
    private var overrideUdfEndDate: String? = null
    private var pendingUdfNumber: String? = null
    private var pendingUdfCost: String? = null
    private var pendingUdfInteger: String? = null
    private var overrideUDFRAGType: String? = null
    private var pendingUDFRAGType: String? = null
    private var overrideUdfText: String? = null
    private var pendingUdfText: String? = null
    private var stepName: String? = null
    private var udfCost: String? = null
    private var udfInteger: String? = null
    private var udfNumber: String? = null
    private var udfDataType: String? = null
    private var udfRAGType: String? = null
    private var udfText: String? = null
    private var udfTypeId: String? = null
    private var udfTypeLabel: String? = null
    private var offSet: String? = null
    private var udfStartDate: String? = null
    private var udfEndDate: String? = null
    var finalApprovalsDetailsList: ArrayList<ApprovalsDetailsFinalModel> = arrayListOf()
    var finalApprovalsHeldDetailsList: ArrayList<ApprovalsDetailsFinalModel> = arrayListOf()
    var finalApprovalsRejectedDetailsList: ArrayList<ApprovalsDetailsFinalModel> = arrayListOf()

    /**
     * Never returns null despite the nullable return type. Every outcome is either a model or a
     * thrown JSONException.
     */
    @Throws(JSONException::class)
    fun stepUpdateRoModelData(`object`: JSONObject?): StepUpdateRoModel? {
        // Null and empty inputs are rejected the same way, with the same message. Callers cannot
        // tell the two apart from the exception text.
        if (`object` == null) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else if (`object`.length() == 0) {
            throw JSONException("Null JSON Object retrieved for Task")
        } else {
            // Each key follows one rule. If the key is present, its value is taken as a string; if
            // it is absent, the field becomes "". An absent key and a key holding "" therefore
            // produce the same field value.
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

            // Fields are read in any order here. Only the argument order in the constructor call
            // below decides where each value lands.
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

            // This value is read after overrideStepName, but the constructor takes it right after
            // pendingPercentComplete.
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

            // StepUpdateRoModel is built positionally, so argument order must match its
            // constructor exactly. The pending and override percentages come before the two step
            // names, and heldDate comes before rejectedDate, even though they are read in a
            // different order.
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


    /**
     * Applies the same null and empty rules and the same missing-key-to-"" rule as
     * stepUpdateRoModelData. It never returns null.
     */
    @Throws(JSONException::class)
    fun stepUserDefinedValueUpdateROModelData(`object`: JSONObject?): StepUserDefinedValueUpdateRO? {
        // An input with even one key passes this check. For example, {"wbsId":"7"} yields a model
        // in which every other field is "".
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

            // This is read before overrideUdfStartDate. The constructor call below keeps that same
            // end-then-start order, so the two must move together if either is reordered.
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

            udfTypeId = if (`object`.has("udfTypeId")) {
                `object`.getString("udfTypeId")
            } else {
                ""
            }
            // There is no blank line before this assignment, but it follows the same
            // has/getString/"" pattern as the rest.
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

            // offSet is read only by this method and userDefinedValueUpdateRoModelData.
            // stepUpdateRoModelData neither reads it nor passes it on.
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
            // The arguments are positional, and 42 are passed. The empty list and four "" values
            // sit between reviewType and heldDate. Adding or removing a field means updating this
            // list at the matching index.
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

    /**
     * Builds a UdfModel from nine keys only. Every other key in the object is ignored. A null or
     * empty object throws JSONException.
     */
    @Throws(JSONException::class)
    fun udfModelData(`object`: JSONObject?): UdfModel{

        // Same guard as the other methods. A JSONObject with no keys throws rather than producing
        // a model full of "".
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

            // Only the end date is read here; no udfStartDate is taken from this object.
            udfEndDate = if (`object`.has("udfEndDate")) {
                `object`.getString("udfEndDate")
            } else {
                ""
            }

           // The reading order differs from the constructor order. The model receives udfText,
           // then udfRAGType, then udfNumber.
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

            // The positional order is foreignKeyId, udfEndDate, udfText, udfRAGType, udfNumber,
            // projectId, udfDataType, udfTypeId, udfTypeLabel. This must match UdfModel's
            // constructor.
            return UdfModel(
                foreignKeyId,udfEndDate, udfText, udfRAGType, udfNumber, projectId, udfDataType, udfTypeId, udfTypeLabel
            )
        }
    }


    /**
     * Reads the widest set of user-defined value keys, covering the pending, override and current
     * text, dates, cost, integer, number and RAG type. A null or empty object throws
     * JSONException.
     */
    @Throws(JSONException::class)
    fun userDefinedValueUpdateRoModelData(`object`: JSONObject?): UserDefinedValueUpdateRoModel{

        // The rejection rules are identical to the other three methods.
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

            foreignKeyId = if (`object`.has("foreignKeyId")) {
                `object`.getString("foreignKeyId")
            } else {
                ""
            }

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

            // Both pending dates are read, end before start. Unlike
            // stepUserDefinedValueUpdateROModelData, this method also reads pendingUdfEndDate and
            // udfStartDate.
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

            // The cost, integer and number values are stored as strings exactly as getString
            // returns them. No numeric parsing happens here, so "" stands for an absent key rather
            // than zero.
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

            // The argument order is positional. It runs approvalStatus, foreignKeyId, the RAG and
            // text values, the dates, then the cost, integer and number groups, then ids, and
            // finally the empty list, four "" placeholders, held, rejected and resubmitted dates,
            // email, offSet and resourceName. This must match the UserDefinedValueUpdateRoModel
            // constructor.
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
