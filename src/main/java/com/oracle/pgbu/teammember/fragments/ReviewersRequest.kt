/*
 * Calls the reviewers-list API for an approval item through the shared WebServiceRestRequest
 * instance and returns its RestResponse. The four branches split on demo-mode login and on
 * assignmentId, but every branch passes the same arguments. These are the item's WBS and project
 * object ids, the listModels strings and the demo flag, so the result does not depend on which
 * branch runs.
 */
package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest

internal class ReviewersRequest(
    private val fragment: PendingFragment,
    private val bundleModel: ApprovalsDetailsFinalModel,
    private val listModels: ArrayList<String>
) {
    operator fun invoke(): RestResponse {
        return if (fragment.isDemoModeLogin)
            if (bundleModel.assignmentId != "")
                // getInstance() is asserted non-null with !!, so a missing instance throws
                // NullPointerException here.
                WebServiceRestRequest.getInstance()!!.callApprovalsReviewersListApi(bundleModel.wbsObjectId, bundleModel.projectObjectId, listModels, fragment.isDemoModeLogin)
            else
                WebServiceRestRequest.getInstance()!!.callApprovalsReviewersListApi(bundleModel.wbsObjectId, bundleModel.projectObjectId, listModels, fragment.isDemoModeLogin)
        else if (bundleModel.assignmentId != "")
            WebServiceRestRequest.getInstance()!!.callApprovalsReviewersListApi(bundleModel.wbsObjectId, bundleModel.projectObjectId, listModels, fragment.isDemoModeLogin)
        else
            WebServiceRestRequest.getInstance()!!.callApprovalsReviewersListApi(bundleModel.wbsObjectId, bundleModel.projectObjectId, listModels, fragment.isDemoModeLogin)
    }
}
