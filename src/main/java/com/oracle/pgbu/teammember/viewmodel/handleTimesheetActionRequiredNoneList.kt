/*
 * Fills the view model's grouped child list for action-required timesheets from a REST response,
 * parsing only a successful response with a body and reporting anything else as an error.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.JsonParser.TimesheetApprovalsJsonParser
import com.oracle.pgbu.teammember.rest.RestResponse

internal fun handleTimesheetActionRequiredNoneList(
    response: RestResponse, model: ApprovalsActionRequiredViewModel
) {
    if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        model.actionRequiredGroupByChildList.value =
            TimesheetApprovalsJsonParser().actionRequiredGroupByChildListData(response.body)
    } else {
        // A failed status and a successful call with no body are treated the same.
        model.errorHandler.value = response
    }
}
