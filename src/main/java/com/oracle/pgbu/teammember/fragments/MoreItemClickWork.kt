/*
 * Fetches extra details for one approval item and shows them, a no-items toast or an error alert.
 * The request runs through `async` in the caller's scope, and its pending result is stored on the
 * fragment's `restResponse` before being awaited. Every UI step is switched to `Dispatchers.Main`.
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

class MoreItemClickWork(private val fragment: HeldFragment, private val model: ApprovalsDetailsFinalModel, private val view: RecyclerView, private val dialog: Dialog) {

    suspend fun CoroutineScope.execute() {
        // `execute` is an extension on `CoroutineScope`, so this `async` runs as a child of the
        // caller's scope.
        fragment.restResponse = async {
            fragment.fetchViewMoreInformation(model)
        }
        val response = fragment.restResponse!!.await()
        // A null body or any status other than these three leaves the UI unchanged.
        if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
            if (response.body!!.length > 0) {
                withContext(Dispatchers.Main) {
                    fragment.showViewMoreInformation(response, model, view, dialog)
                }
            } else {
                withContext(Dispatchers.Main) {
                    fragment.showNoItemsToast()
                }
            }
        } else if (response.status == RestResponse.REQUEST_STATUS.FAILURE || response.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
            withContext(Dispatchers.Main) {
                fragment.showErrorAlert(response)
            }
        }
    }

}
