package com.oracle.pgbu.teammember.model

import java.util.ArrayList

/* This Model will be used to display timesheet details on approvals timesheet screen
 * list of timesheet header with group by property
*/
data class ApprovalsTimesheetHeaderListModel(
        var groupBy: String,
        var approvalsTimesheetHeaderList: ArrayList<ApprovalsTimesheetHeaderModel>
)
