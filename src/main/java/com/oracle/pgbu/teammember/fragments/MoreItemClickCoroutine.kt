/*
 * Runs the view-more-information request for one approval item in the given scope and stores the
 * pending Deferred on the fragment. It then awaits the response and switches to the main thread to
 * pick one UI handler. A successful empty body shows a no-items toast, a successful non-empty body
 * opens the list dialog, and a failure or expired session shows an error alert.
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

internal class MoreItemClickCoroutine(
    private val fragment: PendingFragment,
    private val model: ApprovalsDetailsFinalModel,
    private val view: RecyclerView,
    private val dialog: Dialog
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The Deferred is assigned to fragment.restResponse before it is awaited, so the fragment
        // can reach the request while it is in flight.
        fragment.restResponse = scope.async { viewMoreInfoRequest(model) }
        val apiResponse = fragment.restResponse?.await()

        if (apiResponse!!.body != null && apiResponse.status == RestResponse.REQUEST_STATUS.SUCCESS) {
            // A successful body of length 0 goes straight to the toast. A longer body is parsed in
            // MoreItemClickShowList, which can still end with an empty list.
            if (apiResponse.body!!.length == 0) withContext(Dispatchers.Main) { MoreItemClickEmpty(fragment).invoke() }
            else withContext(Dispatchers.Main) { MoreItemClickShowList(fragment, apiResponse, model, view, dialog).invoke() }
        } else if (apiResponse.status == RestResponse.REQUEST_STATUS.FAILURE || apiResponse.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
            withContext(Dispatchers.Main) { MoreItemClickError(fragment, apiResponse).invoke() }
        }
    }
}
