/*
 * Parses a successful delegate users response into pmDelegateUserList, which is distinct from
 * pmDelegateUsersList filled by assignProjectManagerListResult; failed or bodiless responses go to
 * errorHandler.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.JsonParser.TimesheetApprovalsJsonParser
import com.oracle.pgbu.teammember.rest.RestResponse

internal fun assignProjectManagerUsersListResult(
    response: RestResponse,
    model: ApprovalsActionRequiredViewModel
) {
    if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        model.pmDelegateUserList.value =
            TimesheetApprovalsJsonParser().assignProjectManagerDelegateUsersData(response.body!!)

    } else {
        model.errorHandler.value = response
    }
}
