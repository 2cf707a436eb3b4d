/*
 * Holds one step update request for an activity, with its current, pending and override step name
 * and percent, approval state, requester and reviewer, and submit, hold, reject and resubmit
 * dates; Serializable lets the whole record be written with Java serialization.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

/**
 * Every property is a nullable string except modifiedFields and approvalUserId, which callers must
 * always supply non-null.
 */
data class StepUpdateRoModel(
    var activityId: String?,
    var activityStepId: String?,
    var activityStepName: String?,
    var activityStepPercentComplete: String?,
    var approvalStatus: String?,
    var pendingPercentComplete: String?,
    var overridePercentComplete: String?,
    var pendingStepName: String?,
    var overrideStepName: String?,
    var projectId: String?,
    var requestUserActualName: String?,
    var requestUserId: String?,
    var reviewerUserId: String?,
    var transactionDate: String?,
    var transactionId: String?,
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
    var resourceName:String?
    ) : Serializable
