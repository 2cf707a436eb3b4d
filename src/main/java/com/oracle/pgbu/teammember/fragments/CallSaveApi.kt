/*
 * Sends an approvals save request and updates the fragment's UI from the result. The request runs
 * as an async child of the calling scope and is awaited at once. On success the loader is
 * dismissed and status details open; on failure or an expired session it is dismissed and the
 * error text is shown.
 */
package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun CoroutineScope.callSaveApi(
    fragment: HeldFragment,
    payload: JSONObject
) {
    // The Deferred is stored on the fragment before it is awaited, so the pending request can be
    // reached through that field while it runs.
    fragment.restResponse = async {
        WebServiceRestRequest.getInstance()!!.callApprovalsSaveApi(payload)
    }
    val response = fragment.restResponse?.await()!!
    when {
        response.status === RestResponse.REQUEST_STATUS.SUCCESS -> {
            withContext(Dispatchers.Main) {
                if (fragment.loader!!.isEnabled) {
                    fragment.loader!!.dismiss()
                }
                fragment.openStatusDetails()
            }
        }
        response.status === RestResponse.REQUEST_STATUS.FAILURE || response.status === RestResponse.REQUEST_STATUS.SESSION_EXPIRED -> {
            // Dismissing the loader and building the alert are UI work, so they run on the main
            // thread, as on success.
            withContext(Dispatchers.Main) {
                if (fragment.loader!!.isEnabled) {
                    fragment.loader!!.dismiss()
                }
                Alert(fragment.context, "" + fragment.getText(response.errorMessage)).showAlert()
            }
        }
    }
}
