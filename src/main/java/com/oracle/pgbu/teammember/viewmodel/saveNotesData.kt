/*
 * Sends notes JSON to the save API and, on the main dispatcher, stores the unparsed response as
 * saved notes data or routes it to the error handler.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun saveNotesData(jsonObject: JSONObject,model:ApprovalsActionRequiredViewModel) {
    val response: RestResponse = WebServiceRestRequest.getInstance()!!
        .saveNotesApi(jsonObject)
    // Results are published on the main thread
    withContext(Dispatchers.Main) {
        // Success needs both a body and a success status; otherwise the error path is taken.
        if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
            model.saveNotesData.value = response
        } else {
            model.errorHandler.value = response
        }
    }
}
