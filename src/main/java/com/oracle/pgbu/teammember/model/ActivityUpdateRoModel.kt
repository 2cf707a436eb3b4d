/*
 * Holds one activity update record as a serializable data class: most fields come in triples of a
 * plain value, a pending value and an override value, for dates, units, durations, percent
 * complete and constraints. The record also carries request, review, approval and rejection
 * details, plus a list of modified field names. Every value is held as text, so any parsing of
 * dates or numbers falls to the code that reads these fields.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

/**
 * No parameter has a default, so every argument must be passed. Only approvalUserId and
 * modifiedFields are non-null. The generated equals and hashCode cover every property, including
 * the contents of modifiedFields. Because all properties are var, changing one after the object is
 * put in a hash-based set or used as a map key changes its hash.
 */
data class ActivityUpdateRoModel(
    var activityId: String?,
    var activityType: String?,
    var approvalStatus: String?,
    var calendarId: String?,
    var actualStart: String?,
    var pendingActualStart: String?,
    var overrideActualStart: String?,
    var actualFinish: String?,
    var actualUnits: String?,
    var overrideActualUnits: String?,
    var pendingActualUnits: String?,
    var pendingActualFinish: String?,
    var overrideActualFinish: String?,
    var expectedFinish: String?,
    var pendingExpectedFinish: String?,
    var overrideExpectedFinish: String?,
    var percentComplete: String?,
    var pendingPercentComplete: String?,
    var overridePercentComplete: String?,
    var remainingDuration: String?,
    var pendingRemainingDuration: String?,
    var overrideRemainingDuration: String?,
    var actualNonLaborUnits: String?,
    var pendingActualNonLaborUnits: String?,
    var overrideActualNonLaborUnits: String?,
    var actualLaborUnits: String?,
    var pendingActualLaborUnits: String?,
    var overrideActualLaborUnits: String?,
    var remainingLaborUnits: String?,
    var pendingRemainingLaborUnits: String?,
    var overrideRemainingLaborUnits: String?,
    var remainingNonLaborUnits: String?,
    var pendingRemainingNonLaborUnits: String?,
    var overrideRemainingNonLaborUnits: String?,
    var projectId: String?,
    var requestUserActualName: String?,
    var requestUserId: String?,
    var reviewerUserId: String?,
    var transactionDate: String?,
    var wbsId: String?,
    var resumeDate: String?,
    var pendingResumeDate: String?,
    var overrideResumeDate: String?,
    var suspendDate: String?,
    var pendingSuspendDate: String?,
    var overrideSuspendDate: String?,
    var constraintType: String?,
    var pendingConstraintType: String?,
    var overrideConstraintType: String?,
    var constraintDate: String?,
    var pendingConstraintDate: String?,
    var overrideConstraintDate: String?,
    var reviewType: String?,
    var transactionId: String?,
    var modifiedFields: ArrayList<String>,
    var approvalUserId: String,
    var approvalUserName: String?,
    var rejectedBy: String?,
    var rejectedDate: String?,
    var submitDetailsHeldDate: String?,
    var submitDetailsRejectedDate: String?,
    var resubmittedDate: String?,
    var requestUserEmail: String?,
    var resourceName: String?
) : Serializable
