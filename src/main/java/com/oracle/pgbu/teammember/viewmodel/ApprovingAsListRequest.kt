/*
 * Fetches the approving-as list, then passes listType unchanged to approvingAsListResult on the
 * main thread, which uses it to choose which view model list receives the data.
 */
package com.oracle.pgbu.teammember.viewmodel

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ApprovalsActionRequiredViewModel.fetchApprovingAsList(listType: String) {
    val response: RestResponse = WebServiceRestRequest.getInstance()!!.callApprovingAsApi()
    // The result is published on the main thread
    withContext(Dispatchers.Main) {
        approvingAsListResult(response, listType, this@fetchApprovingAsList)
    }
}
