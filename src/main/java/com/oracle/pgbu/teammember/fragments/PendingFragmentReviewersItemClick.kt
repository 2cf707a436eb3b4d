/*
 * Loads a model's reviewers in the background and then, on the main thread, shows an empty state,
 * the reviewer list in the dialog, or an error. The request runs as an async child of the caller's
 * scope, and its Deferred is stored on the fragment before it is awaited. Only the UI steps switch
 * to Dispatchers.Main.
 */
package com.oracle.pgbu.teammember.fragments

import android.app.Dialog
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.rest.RestResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class PendingFragmentReviewersItemClick (private var fragment: PendingFragment,
                                         private var model: ApprovalsDetailsFinalModel,
                                         private var list: ArrayList<String>,
                                         private var view: RecyclerView,
                                         private var dialog: Dialog) {

    /**
     * The reviewers request is started in the caller's scope, so cancelling that scope cancels it
     * too.
     */
    suspend operator fun CoroutineScope.invoke() {

        // Start loading the reviewers and keep the request on the fragment
        fragment.restResponse = async { ReviewersRequest(fragment, model, list)() }

        val response = fragment.restResponse!!.await()

        // Success needs both a non-null body and SUCCESS status. Any other status besides FAILURE
        // or SESSION_EXPIRED, or SUCCESS with a null body, leaves the UI unchanged.
        if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
            // A zero-length body means there are no reviewers, so the empty state is shown instead
            // of the list.
            if (response.body!!.length == 0) {
                withContext(Dispatchers.Main) {
                    ReviewersEmpty(fragment)()
                }
            } else {
                withContext(Dispatchers.Main) {
                    ReviewersShowList(fragment, response, view, dialog)()
                }
            }
        } else if (response.status == RestResponse.REQUEST_STATUS.FAILURE ||
                response.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
            withContext(Dispatchers.Main) {
                // Expired sessions and failures both go to the same error handler, which receives
                // the whole response.
                ReviewersError(fragment, response)()
            }
        }
    }
}
