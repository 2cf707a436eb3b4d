/*
 * Routes a parsed approving-as response into one of two view model lists chosen by listType, or
 * reports a failed or bodiless response to the error handler.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.JsonParser.TimesheetApprovalsJsonParser
import com.oracle.pgbu.teammember.rest.RestResponse

internal fun approvingAsListResult(
    response: RestResponse,
    listType: String,
    model: ApprovalsActionRequiredViewModel
) {
    if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        // Matching ignores case, so "ALLTIMESHEET" selects this branch; a listType matching
        // neither name leaves both lists untouched and reports nothing.
        if (listType.equals("allTimesheet", true)) {
            model.approvingAsAllTimesheetList.value =
                TimesheetApprovalsJsonParser().approvingAsListData(response.body!!)
        } else if (listType.equals("actionRequired", true)) {
            model.approvingAsActionRequiredList.value =
                TimesheetApprovalsJsonParser().approvingAsListData(response.body!!)
        }
    } else {
        model.errorHandler.value = response
    }
}
