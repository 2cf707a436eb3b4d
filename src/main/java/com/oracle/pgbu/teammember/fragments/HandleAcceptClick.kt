/*
 * Handles an accept action by fetching the reviewers list in a child coroutine. It then does one
 * of three things: shows an empty-list toast, starts ApproveAsActivity, or builds accept save data
 * and submits it. The built JSON is written into the caller's ObjectRef, so the caller can read it
 * afterwards. The toast and the error alert are switched to the main dispatcher.
 */
package com.oracle.pgbu.teammember.fragments

import android.content.Intent
import com.oracle.pgbu.teammember.JsonParser.ApprovalsDetailsListJsonParser
import com.oracle.pgbu.teammember.activities.ApproveAsActivity
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.ReviewersListModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun CoroutineScope.handleAcceptClick(
    fragment: PendingFragment,
    approvalsDetailsFinalModel: ApprovalsDetailsFinalModel,
    jsonObject: Ref.ObjectRef<JSONObject>,
    typeIdArrayList: ArrayList<String>
) {
    // Runs the request in an async child of this scope and keeps the Deferred on the fragment; a
    // null result from await fails at the !! below.
    fragment.restResponse = async { reviewersListRequest(approvalsDetailsFinalModel, typeIdArrayList,fragment) }
    val response: RestResponse?
    response = fragment.restResponse?.await()
    // Only a non-null body with SUCCESS status goes on. SUCCESS with a null body, or any status
    // other than FAILURE and SESSION_EXPIRED, ends with no UI feedback.
    if (response!!.getBody() != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        if (response.getBody()?.length == 0) {
            withContext(Dispatchers.Main) {
                showNoItemsToast(fragment)
            }
        } else {
            if (fragment.loader!!.isEnabled) fragment.loader!!.dismiss()
            val parser = ApprovalsDetailsListJsonParser()
            val model: java.util.ArrayList<ReviewersListModel> =
                parser.getReviewerList(response.getBody())
            if (model.size > 0) {
                var isActionRequiredByPresent = false
                val actionRequiredByUserList: MutableList<ReviewersListModel> = model
                val size: Int = actionRequiredByUserList.size
                for (i in 0 until size) {
                    // Sets the flag when any reviewer's actionRequiredBy equals the user name. For
                    // example, entries alice and bob with userName bob mean the accept is saved
                    // directly.
                    if (fragment.userName == actionRequiredByUserList[i].actionRequiredBy) {
                        isActionRequiredByPresent = true
                    }
                }
                if (!isActionRequiredByPresent) {
                    // Outside demo mode the hosting activity is finished. ApproveAsActivity is
                    // then started with the reviewer list and the approval model as extras.
                    if (!fragment.isDemoModeLogin) {
                        if (fragment.activity != null) {
                            fragment.requireActivity().finish()
                        }
                    }
                    val intent = Intent(fragment.activity, ApproveAsActivity::class.java)
                    intent.putExtra("reviewerList", model)
                    intent.putExtra("approvalsDetailsFinalModel", approvalsDetailsFinalModel)
                    fragment.startActivity(intent)
                } else {
                    jsonObject.element = WebServiceRestRequest.getInstance()!!
                        .prepareSaveData(
                            approvalsDetailsFinalModel,
                            fragment.userId,
                            "user",
                            "accept",
                            ""
                        )
                    fragment.callSaveApi(jsonObject.element)
                }
            } else {
                // An empty parsed reviewer list is handled like a match, and the accept is saved
                // straight away.
                jsonObject.element = WebServiceRestRequest.getInstance()!!
                    .prepareSaveData(approvalsDetailsFinalModel, fragment.userId, "user", "accept", "")
                fragment.callSaveApi(jsonObject.element)
            }
        }
    } else if (response.getStatus() == RestResponse.REQUEST_STATUS.FAILURE
        || response.getStatus() == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
        withContext(Dispatchers.Main) {
            showSaveErrorAlert(fragment, response)
        }
    }
}
