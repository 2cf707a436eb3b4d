/*
 * Loads timesheet details for a period and project through the shared REST client, then switches
 * to the main thread so approvalsTimesheetDetailsDataResult can set view model values.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ApprovalsActionRequiredViewModel.fetchApprovalsTimesheetDetailsData(
    periodStartDate: String,
    periodEndDate: String,
    projectId: String,
    isSelected: Boolean
) {
    // The !! throws if getInstance returns null, before any request is made.
    val response =
        WebServiceRestRequest.getInstance()!!
            .loadApprovalsTimesheetDetailsApi(periodStartDate, periodEndDate, projectId, isSelected)
    // The result is published on the main thread
    withContext(Dispatchers.Main) {
        approvalsTimesheetDetailsDataResult(response, this@fetchApprovalsTimesheetDetailsData)
    }
}
