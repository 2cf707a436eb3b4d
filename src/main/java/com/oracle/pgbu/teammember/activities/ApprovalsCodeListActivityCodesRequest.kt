/*
 * Loads the code list for an ApprovalsCodeListActivity and writes the results back onto that
 * activity's fields. The request runs as an async job whose Deferred is kept on the activity and
 * then awaited. A successful, non-empty body is parsed into the code list and an edit flag, and UI
 * changes run on the Main dispatcher. An empty body shows a toast, and a failure or an expired
 * session shows an alert. Other outcomes change nothing.
 */
package com.oracle.pgbu.teammember.activities

import teammember.adapters.CodesAdapter
import kotlinx.coroutines.async

internal suspend fun kotlinx.coroutines.CoroutineScope.requestCodes(activity: com.oracle.pgbu.teammember.activities.ApprovalsCodeListActivity) {

    // The Deferred is assigned to the activity before it is awaited, so the activity holds the
    // running request.
    activity.restResponse = async { com.oracle.pgbu.teammember.rest.WebServiceRestRequest.getInstance()!!.callApprovalsCodesApi(activity.getCodeTypeId(), activity.overrideItemsData?.wbsObjectId, activity.isDemoModeLogin)}

    val restResponse = activity.restResponse?.await()!!

    if (restResponse.body != null && restResponse.status == com.oracle.pgbu.teammember.rest.RestResponse.REQUEST_STATUS.SUCCESS) {
        if (restResponse.body!!.isNotEmpty()) {
            activity.dismissLoader()
            val approvalsDetailsListJsonParser = com.oracle.pgbu.teammember.JsonParser.ApprovalsDetailsListJsonParser()
            val parsedArray = approvalsDetailsListJsonParser.getCodeList(restResponse.body!!)
            activity.codesList = parsedArray.codesList!!
            activity.canEdit = parsedArray.canEdit
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                // The add-code menu item is visible only when the parsed result allows editing.
                if(activity.addCodeValue != null)activity.addCodeValue?.isVisible = activity.canEdit

                if (activity.codesList.size > 0) {
                    // The list is known to be non-empty here, so the first item supplies the
                    // maximum code length for the whole list.
                    activity.maxCodeLength = activity.codesList[0].maxCodeLength!!
                    activity.codesListAdapter = CodesAdapter(activity.context, activity.codesList)

                    // The adapter is replaced only when codes exist; with an empty parsed list the
                    // previous adapter stays in place.
                    activity.recyclerViewCodesItemsList?.adapter = activity.codesListAdapter
                    activity.codesListAdapter?.notifyDataSetChanged()
                }
            }
        } else {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                activity.dismissLoader()
                android.widget.Toast.makeText(activity.context, "No Items available in list", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    } else if (restResponse.status == com.oracle.pgbu.teammember.rest.RestResponse.REQUEST_STATUS.FAILURE || restResponse.status == com.oracle.pgbu.teammember.rest.RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            activity.dismissLoader()
            // errorMessage is used as a string resource id, and the resolved text becomes the
            // alert message.
            com.oracle.pgbu.teammember.utils.Alert(activity.context, "" + activity.context.getText(restResponse.errorMessage)).showAlert()
        }
    }
}
