/*
 * Saves project manager delegate assignments, passed as a JSON array, through the shared request
 * instance and publishes the response on the main dispatcher to the delegate-save value or the
 * error handler.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

private suspend fun savePmDelegateUser(
    jsonArray: JSONArray,
    model: ApprovalsActionRequiredViewModel
) {
    val response: RestResponse =
        WebServiceRestRequest.getInstance()!!.callAssignProjectManagerDelegateSaveApi(jsonArray)
    // Results are published on the main thread
    withContext(Dispatchers.Main) {
        if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
            // The whole response is stored here, unlike the list handlers that parse the body
            // first.
            model.pmDelegateSave.value = response
        } else {
            model.errorHandler.value = response
        }
    }
}
