package com.oracle.pgbu.teammember.model

/*
 * This Model will be used to display timesheet details of Approval Timesheet Header Table
 */
data class ApprovalsTimesheetHeaderModel(

        var groupHeading: String,
        var timeSheetId: String,
        var sortByValue: String?
)
