/*
 * Publishes a REST response to the view model as the parsed group-by-none child list, or as an
 * error.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.JsonParser.TimesheetApprovalsJsonParser
import com.oracle.pgbu.teammember.rest.RestResponse

internal fun allTimesheetNoneListResult(
    response: RestResponse,
    model: ApprovalsActionRequiredViewModel
) {
    // A null body counts as failure even when the status is success.
    if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        model.allTimesheetGroupByNoneChildList.value =
            TimesheetApprovalsJsonParser().actionRequiredGroupByChildListData(response.body!!)
    } else {
        model.errorHandler.value = response
    }
}
