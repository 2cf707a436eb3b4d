/*
 * Holds one assignment update as a mutable value object with no behaviour of its own: every field
 * is a var set through the constructor, and the data class derives equality, hashing, toString and
 * copy from all of them. Dates, units and durations are all kept as strings, so any parsing or
 * formatting is left to the code that reads them.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Only approvalUserId and modifiedFields are non-null, so both must be supplied on construction.
 * copy() reuses the same modifiedFields list, so changes to it show in every copy. No field is
 * marked transient, so all of them are included in Java serialization.
 */
data class AssignmentUpdateRoModel(

        var transactionId: String?,
        var assignmentId: String?,
        var projectId: String?,
        var transactionDate: String?,
        var approvalStatus: String?,
        var remainingUnits: String?,
        var overrideRemainingUnits: String?,
        var pendingRemainingUnits: String?,
        var actualUnits: String?,
        var overrideActualUnits: String?,
        var pendingActualUnits: String?,
        var actualStart: String?,
        var overrideActualStart: String?,
        var pendingActualStart: String?,
        var actualFinish: String?,
        var overrideActualFinish: String?,
        var pendingActualFinish: String?,
        var remainingDuration: String?,
        var overrideRemainingDuration: String?,
        var pendingRemainingDuration: String?,
        var remainingFinish: String?,
        var pendingRemainingFinish: String?,
        var overrideRemainingFinish: String?,
        var requestUserId: String?,
        var calendarId: String?,
        var activityId: String?,
        var requestUserName: String?,
        var requestUserActualName: String?,
        var wbsId: String?,
        var resourceId: String?,
        var unitId: String?,
        var reviewerUserId: String?,
        var createUser: String?,
        var allData: String?,
        var resourceName: String?,
        var resourceShortName: String?,
        var assignmentResourceType: String?,
        var unitAbbrev: String?,
        var reviewType: String?,
        var modifiedFields: ArrayList<String>,
        var approvalUserId: String,
        var approvalUserName: String?,
        var rejectedBy: String?,
        var rejectedDate: String?,
        var submitDetailsHeldDate: String?,
        var submitDetailsRejectedDate: String?,
        var resubmittedDate: String?,
        var requestUserEmail: String?


) : Serializable
