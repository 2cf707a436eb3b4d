/*
 * Publishes the resource manager delegate list to the view model, parsing the REST body only when
 * it is present and the status is success.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.JsonParser.TimesheetApprovalsJsonParser
import com.oracle.pgbu.teammember.rest.RestResponse

internal fun handleAssignResourceManagerList(
    response: RestResponse, model: ApprovalsActionRequiredViewModel
) {
    if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        model.rmDelegateUsersList.value =
            TimesheetApprovalsJsonParser().assignResourceManagerDelegateData(response.body)
    } else {
        // Any other outcome, including success with a null body, goes to the error handler.
        model.errorHandler.value = response
    }
}
