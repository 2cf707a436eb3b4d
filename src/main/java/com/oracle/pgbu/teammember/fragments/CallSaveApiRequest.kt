/*
 * Sends the given approval JSON to the approvals save endpoint through the shared
 * WebServiceRestRequest instance and returns its response.
 */
package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import org.json.JSONObject

fun callSaveApiRequest(jsonObject: JSONObject): RestResponse {
    return WebServiceRestRequest.getInstance()!!.callApprovalsSaveApi(jsonObject)
}
