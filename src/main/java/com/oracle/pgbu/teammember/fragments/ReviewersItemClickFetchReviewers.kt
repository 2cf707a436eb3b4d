/*
 * Requests the reviewers list for the model's WBS and project, passing along the given list and
 * the fragment's demo-mode flag, and returns the RestResponse unchecked. All three branches make
 * the same call with identical arguments, so the result depends only on those values, not on
 * assignmentId or the mode.
 */
package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.ReviewersListModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import kotlinx.coroutines.CoroutineScope

class ReviewersItemClickFetchReviewers(
    private val fragment: RejectedFragment,
    private val model: ApprovalsDetailsFinalModel,
    private val list: ArrayList<String>,
) {
    /**
     * No status is inspected here; success or failure travels back inside the returned response.
     */
    suspend fun invokeWithScope(scope: CoroutineScope): RestResponse {
        return if (fragment.isDemoModeLogin) {
            if (model.assignmentId != "") {
                WebServiceRestRequest.getInstance()!!.callApprovalsReviewersListApi(
                    model.wbsObjectId, model.projectObjectId, list, fragment.isDemoModeLogin
                )
            } else {
                WebServiceRestRequest.getInstance()!!.callApprovalsReviewersListApi(
                    model.wbsObjectId, model.projectObjectId, list, fragment.isDemoModeLogin
                )
            }
        } else {
            WebServiceRestRequest.getInstance()!!.callApprovalsReviewersListApi(
                model.wbsObjectId, model.projectObjectId, list, fragment.isDemoModeLogin
            )
        }
    }
}
