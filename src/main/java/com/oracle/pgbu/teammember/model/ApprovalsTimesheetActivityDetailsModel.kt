package com.oracle.pgbu.teammember.model

/*
 * This Model will be used to display activity details of Approval Timesheet Table
 */
data class ApprovalsTimesheetActivityDetailsModel(

        var activityId: String?,
        var activityCode: String?,
        var assignmentId: String?,
        var activityName: String?,
        var resourceHoursModel: ResourceHoursModel,
        val assignmentModel: AssignmentModel,
        var id: String?,
        var timesheetStatus: String?
)
