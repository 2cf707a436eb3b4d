/*
 * Loads project manager delegate users from the given delegate link through the shared REST
 * client, then moves to the main thread to publish the response through
 * assignProjectManagerUsersListResult.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ApprovalsActionRequiredViewModel.fetchAssignProjectManagerUsersList(
    userTimeSheetDelegateLink: String,
    isTimeSheetDelegatesPresent: Boolean
) {
    val response: RestResponse =
        WebServiceRestRequest.getInstance()!!.callAssignProjectManagerDelegateUsersApi(
            userTimeSheetDelegateLink,
            isTimeSheetDelegatesPresent
        )
    // The result is published on the main thread
    withContext(Dispatchers.Main) {
        // The result goes to pmDelegateUserList, not the similarly named pmDelegateUsersList set
        // by assignProjectManagerListResult.
        assignProjectManagerUsersListResult(response, this@fetchAssignProjectManagerUsersList)
    }
}
