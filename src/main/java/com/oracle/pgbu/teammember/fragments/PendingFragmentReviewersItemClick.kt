package com.oracle.pgbu.teammember.fragments

import android.app.Dialog
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.rest.RestResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PendingFragmentReviewersItemClick (private var fragment: PendingFragment,
                                         private var model: ApprovalsDetailsFinalModel,
                                         private var list: ArrayList<*>,
                                         private var view: RecyclerView,
                                         private var dialog: Dialog) {

    /**
     * The reviewers job is launched in the caller's scope, so cancelling that scope cancels it
     * too.
     */
    suspend operator fun CoroutineScope.invoke() {

        // Start loading the reviewers and keep the job on the fragment
        fragment.reviewersJob = launch { fragment.loadReviewers(model, list) }

        // restResponse must be non-null when this runs, or the !! throws.
        val response = fragment.restResponse!!.await()

        // A null body on success, or any other status, matches no branch, so nothing is shown.
        if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
            if (response.body!!.length == 0) {
                // Fragment UI calls switch to the main thread.
                withContext(Dispatchers.Main) {
                    fragment.showEmptyResponse()
                }
            } else {
                withContext(Dispatchers.Main) {
                    fragment.handleResponse(response, view, dialog)
                }
            }
        } else if (response.status == RestResponse.REQUEST_STATUS.FAILURE ||
                response.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
            withContext(Dispatchers.Main) {
                fragment.handleFailure(response)
            }
        }
    }
}
