/*
 * Fetches the "view more" information for one approval activity and shows it in a dialog's list,
 * or tells the user nothing came back. The network call runs through scope.async, and its Deferred
 * is stored on the fragment's restResponse before being awaited. Every UI step (dismissing the
 * loader, toasts, the error alert, the adapter and the dialog) switches to Dispatchers.Main. The
 * fragment supplies the loader and the helpers computeSubmittedDates and buildViewMoreItems, which
 * turn the parsed rows into the rows displayed. model.activityObjectId and fragment.loader must be
 * non-null, or the !! operators throw.
 */
package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ViewMoreInformationAdapter
import android.app.Dialog
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.JsonParser.ApprovalsDetailsListJsonParser
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class MoreItemClickHandler(
    private val fragment: RejectedFragment,
    private val model: ApprovalsDetailsFinalModel,
    private val recyclerView: RecyclerView,
    private val dialog: Dialog,
) {
    suspend fun invokeWithScope(scope: CoroutineScope) {
        // The request runs in the background; its deferred result is kept on the fragment
        fragment.restResponse = scope.async {
            WebServiceRestRequest.getInstance()!!.callApprovalsViewMoreInformationListApi(
                model.activityObjectId!!, model.projectObjectId
            )
        }

        // Suspends until the async request finishes; while it is pending, the fragment can still
        // reach it through restResponse.
        val response = fragment.restResponse!!.await()
        // Only a SUCCESS with a non-null body reaches the display path. Any other status, apart
        // from FAILURE and SESSION_EXPIRED, matches no branch and leaves the loader as it is.
        if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
            if (response.body.isEmpty()) {
                withContext(Dispatchers.Main) {
                    // The loader is dismissed only while isEnabled is true; the same guard repeats
                    // in every branch.
                    if (fragment.loader!!.isEnabled) {
                        fragment.loader!!.dismiss()
                    }
                    Toast.makeText(fragment.context, "No Items available in list", Toast.LENGTH_SHORT).show()
                }
            } else {
                withContext(Dispatchers.Main) {
                    if (fragment.loader!!.isEnabled) {
                        fragment.loader!!.dismiss()
                    }
                    val parser = ApprovalsDetailsListJsonParser()
                    val viewMoreInformationList = parser.getViewMoreInformationList(response.body)
                    // Dates derived from the model are merged with the parsed rows for this
                    // activity to form the displayed list.
                    val submittedDates = fragment.computeSubmittedDates(model)
                    val viewMoreInformationUpdatedList = fragment.buildViewMoreItems(
                        viewMoreInformationList,
                        submittedDates,
                        model.activityObjectId!!
                    )
                    // A non-empty body can still yield zero built rows, and that case gets the
                    // same toast as an empty body.
                    if (viewMoreInformationUpdatedList.size > 0) {
                        val viewMoreInformationAdapter = ViewMoreInformationAdapter(
                            fragment.requireActivity(),
                            viewMoreInformationUpdatedList
                        )
                        recyclerView.adapter = viewMoreInformationAdapter
                        viewMoreInformationAdapter.notifyDataSetChanged()
                        dialog.show()
                        val window = dialog.window
                        // The window is sized after show(): full width, with the height following
                        // the content.
                        window!!.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    } else {
                        if (fragment.loader!!.isEnabled) {
                            fragment.loader!!.dismiss()
                        }
                        Toast.makeText(fragment.context, "No Items available in list", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else if (response.status == RestResponse.REQUEST_STATUS.FAILURE ||
            response.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
            withContext(Dispatchers.Main) {
                if (fragment.loader!!.isEnabled) {
                    fragment.loader!!.dismiss()
                }
                // errorMessage is passed to getText as a string resource id, and the "" + turns
                // the resulting text into a String.
                val alert = Alert(fragment.context, "" + fragment.getText(response.errorMessage))
                alert.showAlert()
            }
        }
    }
}
