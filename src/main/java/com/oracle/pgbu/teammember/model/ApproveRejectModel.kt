/*
 * Pairs a timesheet id with a resource id; either may be null.
 */
package com.oracle.pgbu.teammember.model

data class ApproveRejectModel(
        var timeSheetId: String?,
        var resourceId: String?
)
