/*
 * Parses a successful project manager delegate response into pmDelegateUsersList on the view
 * model; a missing body or non-success status sends the response to errorHandler instead.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.JsonParser.TimesheetApprovalsJsonParser
import com.oracle.pgbu.teammember.rest.RestResponse

internal fun assignProjectManagerListResult(
    response: RestResponse,
    model: ApprovalsActionRequiredViewModel
) {
    if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        model.pmDelegateUsersList.value =
            TimesheetApprovalsJsonParser().assignProjectManagerDelegateData(response.body!!)
    } else {
        model.errorHandler.value = response
    }
}
