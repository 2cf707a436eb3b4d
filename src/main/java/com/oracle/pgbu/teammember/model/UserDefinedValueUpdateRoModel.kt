/*
 * Holds one user-defined field update record as a serializable value, giving each value kind
 * (text, RAG type, start and end dates, cost, integer, number) pending, current and override
 * variants, plus request, approval and rejection details.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Every value is kept as a nullable String, so nothing here parses or range-checks it; only
 * modifiedFields and approvalUserId must be non-null. equals, hashCode and copy cover all
 * constructor properties, and java.util.ArrayList is Serializable, so modifiedFields serializes
 * with the rest.
 */
data class UserDefinedValueUpdateRoModel(
    var approvalStatus: String?,
    var foreignKeyId: String?,
    var pendingUDFRAGType: String?,
    var pendingUdfText: String?,
    var udfRAGType: String?,
    var udfText: String?,
    var overrideUDFRAGType: String?,
    var overrideUdfText: String?,
    var pendingUdfEndDate: String?,
    var pendingUdfStartDate: String?,
    var udfEndDate: String?,
    var udfStartDate: String?,
    var overrideUdfEndDate: String?,
    var overrideUdfStartDate: String?,
    var pendingUdfCost: String?,
    var pendingUdfInteger: String?,
    var pendingUdfNumber: String?,
    var udfCost: String?,
    var udfInteger: String?,
    var udfNumber: String?,
    var overrideUdfCost: String?,
    var overrideUdfInteger: String?,
    var overrideUdfNumber: String?,
    var projectId: String?,
    var requestUserActualName: String?,
    var requestUserId: String?,
    var transactionDate: String?,
    var transactionId: String?,
    var udfDataType: String?,
    var udfTypeId: String?,
    var udfTypeLabel: String?,
    var wbsId: String?,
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
