/*
 * Holds one assignment change record as mutable properties: identifiers, approval and review
 * state, actual and remaining dates and units, and requester and approver details, all kept as
 * text and Java-serializable as one object.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Every property is a nullable String except modifiedFields and approvalUserId, which must be
 * non-null; data-class equality, hashCode and copy cover every constructor property, including the
 * list's contents.
 */
data class AssignmentCreateRoModel(
        var assignmentCreateId: String?,
        var assignmentId: String?,
        var transactionId: String?,
        var transactionDate: String?,
        var approvalStatus: String?,
        var activityId: String?,
        var projectId: String?,
        var resourceId: String?,
        var actualStart: String?,
        var actualFinish: String?,
        var remainingUnits: String?,
        var actualUnits: String?,
        var assignmentIsRead: String?,
        var remainingDuration: String?,

        var remainingFinish: String?,
        var wbsId: String?,
        var resourceName: String?,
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
        var requestUserActualName: String?
) : Serializable {
}
