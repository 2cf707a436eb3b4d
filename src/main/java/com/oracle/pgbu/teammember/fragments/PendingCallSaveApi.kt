/*
 * Submits save JSON in an async child coroutine and awaits the result. On SUCCESS it opens the
 * status details. On FAILURE or SESSION_EXPIRED it shows the error alert on the main dispatcher.
 * Other statuses do nothing.
 */
package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.rest.RestResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun CoroutineScope.callSaveApi(fragment: PendingFragment, jsonObject: JSONObject) {
    // Get save status from respective API
    fragment.restResponse = async { callSaveApiRequest(jsonObject) }
    val response: RestResponse?
    response = fragment.restResponse?.await()
    response.toString()
    // openStatusDetails runs on the caller's dispatcher, unlike the alert branch.
    if (response!!.getStatus() == RestResponse.REQUEST_STATUS.SUCCESS) {
        fragment.openStatusDetails()
    } else if (response.getStatus() == RestResponse.REQUEST_STATUS.FAILURE
        || response.getStatus() == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
        withContext(Dispatchers.Main) {
            showSaveErrorAlert(fragment, response)
        }
    }
}
