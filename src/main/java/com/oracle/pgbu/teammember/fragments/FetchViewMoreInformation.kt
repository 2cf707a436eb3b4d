/*
 * Requests view-more information for one approvals item by its activity and project ids; a null
 * activity id throws.
 */
package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest

fun HeldFragment.fetchViewMoreInformation(model: ApprovalsDetailsFinalModel) =
    WebServiceRestRequest.getInstance()!!.callApprovalsViewMoreInformationListApi(
        model.activityObjectId!!, model.projectObjectId
    )
