/*
 * Posts the action-required filter JSON to the save API, then switches to the main dispatcher to
 * publish the raw response as saved filter data or as an error.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun saveFilterData(jsonObject: JSONObject,model:ApprovalsActionRequiredViewModel) {
    // The request runs on the caller's dispatcher; the non-null assertion throws if no request
    // instance is available.
    val response: RestResponse = WebServiceRestRequest.getInstance()!!
        .saveActionRequiredFilterApi(jsonObject)
    // Results are published on the main thread
    withContext(Dispatchers.Main) {
        if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
            model.saveFilterData.value = response
        } else {
            model.errorHandler.value = response
        }
    }
}
