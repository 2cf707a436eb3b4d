/*
 * Groups the assignment, non-work type and resource hour lists for timesheet activity details in
 * one holder.
 */
package com.oracle.pgbu.teammember.model

import java.util.ArrayList

data class ApprovalsTimesheetActivityDetailsList(

    var assignmentsList: ArrayList<AssignmentModel>,
    var nonWorkTypeList: ArrayList<NonWorkTypeModel>,
    var resourceHoursList: ArrayList<ResourceHoursModel>

)
