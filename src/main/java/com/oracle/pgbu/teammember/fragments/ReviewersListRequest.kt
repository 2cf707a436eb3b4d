/*
 * Requests the reviewers list for an approval's WBS and project, passing the type id list and the
 * fragment's demo-mode flag.
 */
package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest

fun reviewersListRequest(approvalsDetailsFinalModel: ApprovalsDetailsFinalModel, arrayList: ArrayList<String>,fragment:PendingFragment): RestResponse {
    // Both branches make the same call, so an empty or non-empty assignmentId leads to the
    // identical request.
    return if (approvalsDetailsFinalModel.assignmentId != "")
        WebServiceRestRequest.getInstance()!!.callApprovalsReviewersListApi(
            approvalsDetailsFinalModel.wbsObjectId,
            approvalsDetailsFinalModel.projectObjectId,
            arrayList,
            fragment.isDemoModeLogin
        )
    else
        WebServiceRestRequest.getInstance()!!.callApprovalsReviewersListApi(
            approvalsDetailsFinalModel.wbsObjectId,
            approvalsDetailsFinalModel.projectObjectId,
            arrayList,
            fragment.isDemoModeLogin
        )
}
