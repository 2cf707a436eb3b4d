/*
 * Requests the view-more-information list for an approval's activity and project. A null
 * activityObjectId throws at the !! before any request is sent.
 */
package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest

fun viewMoreInfoRequest(approvalDetailsModel: ApprovalsDetailsFinalModel): RestResponse {
    return WebServiceRestRequest.getInstance()!!.callApprovalsViewMoreInformationListApi(
        approvalDetailsModel.activityObjectId!!,
        approvalDetailsModel.projectObjectId
    )
}
