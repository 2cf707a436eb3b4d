/*
 * Holds one step's udf value record as a serializable data class. It pairs the current udf fields
 * with their pending and override counterparts, together with request, approval and rejection
 * details. Every property is a nullable string except modifiedFields and approvalUserId.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

/**
 * As a data class, equals, hashCode, toString and copy use every constructor property.
 * Serializable works because String and ArrayList are serializable. Dates and numbers are held as
 * text, so nothing here checks their format or range.
 */
data class StepUserDefinedValueUpdateRO(
    var activityId: String?,
    var approvalStatus: String?,
    var foreignKeyId: String?,
    var pendingUdfStartDate: String?,
    var overrideUdfEndDate: String?,
    var overrideUdfStartDate: String?,
    var pendingUdfNumber: String?,
    var overrideUdfCost: String?,
    var overrideUdfInteger: String?,
    var overrideUdfNumber: String?,
    var pendingUdfInteger: String?,
    var pendingUDFRAGType: String?,
    var overrideUdfText: String?,
    var pendingUdfText: String?,
    var projectId: String?,
    var requestUserActualName: String?,
    var requestUserId: String?,
    var stepName: String?,
    var transactionDate: String?,
    var transactionId: String?,
    var wbsId: String?,
    var udfCost: String?,
    var udfInteger: String?,
    var udfNumber: String?,
    var udfDataType: String?,
    var udfRAGType: String?,
    var udfText: String?,
    var udfTypeId: String?,
    var udfTypeLabel: String?,
    var overrideUDFRAGType: String?,
    var reviewType: String?,
    var modifiedFields: ArrayList<String>,
    var approvalUserId: String,
    var approvalUserName: String?,
    var rejectedBy: String?,
    var rejectedDate: String?,
    var submitDetailsHeldDate: String?,
    var submitDetailsRejectedDate: String?,
    var resubmittedDate: String?,
    var requestUserEmail: String?,
    var offSet: String?,
    var resourceName: String?
) : Serializable
