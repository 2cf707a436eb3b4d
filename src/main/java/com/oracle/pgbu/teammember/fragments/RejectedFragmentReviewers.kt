/*
 * Fetches the reviewers for an approval on a coroutine, then moves to the main thread to show an
 * error alert, fill the reviewers list, or show the no-items state. The pending fetch is stored on
 * the fragment before it is awaited, so the fragment holds it while the request runs.
 */
package com.oracle.pgbu.teammember.fragments

import android.app.Dialog
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.Alert
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadReviewers(
    fragment: RejectedFragment,
    approvalsDetailsFinalModel: ApprovalsDetailsFinalModel,
    reviewersList: ArrayList<String>,
    rv_reviewers: RecyclerView,
    reviewersDialog: Dialog
) {
    // The async fetch runs as a child of this scope.
    fragment.restResponse = async { ReviewersItemClickFetchReviewers(fragment, approvalsDetailsFinalModel, reviewersList).invokeWithScope(this) }
    val response = fragment.restResponse?.await()

    // A failure or an expired session shows its error; otherwise a null or empty body both take
    // the empty path. A null response from await throws here instead.
    if (response!!.status == RestResponse.REQUEST_STATUS.FAILURE || response.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
        // Dismissing the loader and showing the alert touch views, so they run on the main
        // dispatcher.
        withContext(Dispatchers.Main) {
            // The loader is dismissed only while enabled; a null loader throws here.
            if (fragment.loader!!.isEnabled) {
                fragment.loader!!.dismiss()
            }
            // errorMessage is passed to getText as a string resource id.
            Alert(fragment.context, "" + fragment.getText(response.errorMessage)).showAlert()
        }
    } else if (response.body != null && response.body!!.isNotEmpty()) {
        // Only a non-empty body reaches the list renderer.
        withContext(Dispatchers.Main) { ReviewersItemClickShowList(fragment, response, rv_reviewers, reviewersDialog).invokeWithScope(this) }
    } else {
        withContext(Dispatchers.Main) { ReviewersItemClickNoItems(fragment).invokeWithScope(this) }
    }
}
