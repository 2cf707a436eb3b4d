/*
 * Turns a timesheet action-required header response into the view model's header list when the
 * body exists and the request succeeded, otherwise hands the whole response to the error handler.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.JsonParser.TimesheetApprovalsJsonParser
import com.oracle.pgbu.teammember.rest.RestResponse

internal fun handleTimesheetActionRequiredHeaderList(
    response: RestResponse, model: ApprovalsActionRequiredViewModel
) {
    if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        // Each call builds a fresh parser and replaces the list rather than appending to it.
        model.timesheetApprovalsActionRequiredHeaderList.value =
            TimesheetApprovalsJsonParser().timesheetActionRequiredHeaderListData(response.body)
    } else {
        model.errorHandler.value = response
    }
}
