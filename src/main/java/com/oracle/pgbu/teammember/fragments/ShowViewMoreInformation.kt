/*
 * Fills and shows the view-more dialog from a response. The body is parsed into details, and
 * buildViewMoreInformation merges them with the item's submitted dates and activity id. The result
 * backs a new adapter on the dialog's RecyclerView; if it is empty, a toast is shown instead of
 * the dialog.
 */
package com.oracle.pgbu.teammember.fragments

import android.app.Dialog
import android.view.WindowManager
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.JsonParser.ApprovalsDetailsListJsonParser
import teammember.adapters.ViewMoreInformationAdapter
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.rest.RestResponse

fun HeldFragment.showViewMoreInformation(
    viewMoreResponse: RestResponse,
    model: ApprovalsDetailsFinalModel,
    recyclerView: RecyclerView,
    viewMoreDialog: Dialog
) {
    if (loader!!.isEnabled) {
        loader!!.dismiss()
    }
    val detailsList =
        ApprovalsDetailsListJsonParser().getViewMoreInformationList(viewMoreResponse.body)
    val submittedDates = getSubmittedDates(model)
    // This throws if the model has no activity id, before any list is built.
    val activityObjectId = model.activityObjectId!!
    val finalList = buildViewMoreInformation(
        detailsList, submittedDates, activityObjectId
    )
    if (finalList.isNotEmpty()) {
        val viewMoreAdapter = ViewMoreInformationAdapter(requireActivity(), finalList)
        recyclerView.adapter = viewMoreAdapter
        viewMoreAdapter.notifyDataSetChanged()
        viewMoreDialog.show()
        // Sizing comes after show(); the dialog spans the full width and wraps its content in
        // height.
        viewMoreDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    } else {
        Toast.makeText(context, "No Items available in list", Toast.LENGTH_SHORT).show()
    }
}
