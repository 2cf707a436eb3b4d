/*
 * Fetches the approvals summary from the web service and loads its projects and reviewers into the
 * ApprovalsSummaryActivity's lists, reporting empty or failed results on the main thread. The two
 * refresh functions run the same steps: start the request with async, await it, clear both lists,
 * then either parse the body or close the loader and show a message. loadApprovalSummary fills the
 * lists through the refresh path. showApprovalSummary then calls initActivity and dismissLoader,
 * so data loading comes before display.
 */
package com.oracle.pgbu.teammember.activities

import android.widget.Toast
import com.oracle.pgbu.teammember.JsonParser.ApprovalsSummaryListJsonParser
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The CoroutineScope receiver lets async start the request as a child of the caller's scope, and
 * this function returns only once that request has finished.
 */
suspend fun CoroutineScope.refreshApprovalsOnRefresh(approvalsSummaryActivity: ApprovalsSummaryActivity) {
    // The Deferred is stored on the activity before it is awaited, so the activity holds the
    // request while it is running.
    approvalsSummaryActivity.restResponse = async {
        WebServiceRestRequest.getInstance()!!.callApi()
    }
    val response = approvalsSummaryActivity.restResponse?.await()
    // Both lists are emptied before the status is checked, so a failed or empty response leaves
    // them empty rather than stale.
    if (approvalsSummaryActivity.approvalsSummaryProjectList.size > 0) {
        approvalsSummaryActivity.approvalsSummaryProjectList.clear()
    }
    if (approvalsSummaryActivity.reviewersList.size > 0)
        approvalsSummaryActivity.reviewersList.clear()
    // A SUCCESS with a null body, or any status other than SUCCESS, FAILURE or SESSION_EXPIRED,
    // leaves the lists empty and shows nothing.
    if (response!!.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        if (response.body.length > 0) {
            // The same body is parsed twice, once for projects and once for reviewers.
            // filterNotNull drops null entries, and fresh lists replace the ones that were just
            // cleared.
            approvalsSummaryActivity.approvalsSummaryProjectList = ApprovalsSummaryListJsonParser().create(response.body)!!.filterNotNull().toMutableList()
            approvalsSummaryActivity.reviewersList = ApprovalsSummaryListJsonParser().getReviewersList(response.body)!!.filterNotNull().toMutableList()
        } else {
            // dismissLoader and the Toast touch the UI, so they are switched onto the main
            // dispatcher because this code is called off the main thread.
            withContext(Dispatchers.Main) {
                approvalsSummaryActivity.apply {
                    dismissLoader()
                    Toast.makeText(context, "No Items available in list", Toast.LENGTH_SHORT).show()
                }
            }
        }
    } else if (response.status == RestResponse.REQUEST_STATUS.FAILURE || response.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
        withContext(Dispatchers.Main) {
            approvalsSummaryActivity.apply {
                dismissLoader()

                // getText resolves errorMessage as a text resource, and the empty-string prefix
                // turns the CharSequence into a String for Alert.
                Alert(context, "" + getText(response.errorMessage)).showAlert()
            }
        }
    }
}

/**
 * Runs the same steps as refreshApprovalsOnRefresh, including the main-thread switch for messages.
 */
suspend fun CoroutineScope.refreshApprovalsOnResume(approvalsSummaryActivity: ApprovalsSummaryActivity) {
    approvalsSummaryActivity.restResponse = async {
        WebServiceRestRequest.getInstance()!!.callApi()
    }
    val response = approvalsSummaryActivity.restResponse?.await()
    // As in the refresh path, reviewersList is cleared here too, so an empty or failed response
    // does not keep the previous reviewers.
    if (approvalsSummaryActivity.approvalsSummaryProjectList.size > 0) {
        approvalsSummaryActivity.approvalsSummaryProjectList.clear()
    }
    if (approvalsSummaryActivity.reviewersList.size > 0)
        approvalsSummaryActivity.reviewersList.clear()
    if (response!!.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        if (response.body.length > 0) {
            approvalsSummaryActivity.approvalsSummaryProjectList = ApprovalsSummaryListJsonParser().create(response.body)!!.filterNotNull().toMutableList()
            approvalsSummaryActivity.reviewersList= ApprovalsSummaryListJsonParser().getReviewersList(response.body)!!.filterNotNull().toMutableList()
        } else {
            withContext(Dispatchers.Main) {
                approvalsSummaryActivity.apply {
                    dismissLoader()
                    Toast.makeText(context, "No Items available in list", Toast.LENGTH_SHORT).show()
                }
            }
        }
    } else if (response.status == RestResponse.REQUEST_STATUS.FAILURE || response.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
        withContext(Dispatchers.Main) {
            approvalsSummaryActivity.apply {
                dismissLoader()

                Alert(context, "" + getText(response.errorMessage)).showAlert()
            }
        }
    }
}

/**
 * initActivity runs first and the loader is closed only afterwards.
 */
fun ApprovalsSummaryActivity.initApprovalsActivity() {
    initActivity()
    dismissLoader()
}

/**
 * Loads the summary into the activity's lists (the caller runs it off the main thread).
 */
suspend fun ApprovalsSummaryActivity.loadApprovalSummary() = coroutineScope {
    // coroutineScope supplies the CoroutineScope receiver that the refresh function needs, and
    // this@loadApprovalSummary passes the activity itself.
    refreshApprovalsOnRefresh(this@loadApprovalSummary)
}

/**
 * Builds the list from what loadApprovalSummary left and closes the loader (main thread).
 */
fun ApprovalsSummaryActivity.showApprovalSummary() = initApprovalsActivity()
