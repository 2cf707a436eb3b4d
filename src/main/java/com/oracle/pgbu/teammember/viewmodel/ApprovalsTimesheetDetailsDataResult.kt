/*
 * Publishes a timesheet details response on the view model: a successful response with a body
 * becomes the parsed activity details list, and any other response is passed to the error handler.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.JsonParser.TimesheetApprovalsJsonParser
import com.oracle.pgbu.teammember.rest.RestResponse

internal fun approvalsTimesheetDetailsDataResult(
    response: RestResponse,
    model: ApprovalsActionRequiredViewModel
) {
    if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        model.approvalsTimesheetActivityDetailsData.value =
            TimesheetApprovalsJsonParser().approvalsTimesheetActivityDetailsListData(
                response.body!!
            )
    } else {
        model.errorHandler.value = response
    }
}
