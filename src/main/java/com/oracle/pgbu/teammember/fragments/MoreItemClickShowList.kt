/*
 * Turns a successful view-more response into a popup list. It closes the loader, parses the body
 * into information entries, and asks the fragment for the item's submitted dates. The fragment
 * then merges both into display rows for the item's activity object id. When there are rows, they
 * are bound through a new adapter to the dialog's RecyclerView and the dialog is shown. When there
 * are none, it falls back to the no-items toast.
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

internal class MoreItemClickShowList(
    private val fragment: PendingFragment,
    private val apiResponse: RestResponse,
    private val model: ApprovalsDetailsFinalModel,
    private val view: RecyclerView,
    private val dialog: Dialog
) {
    operator fun invoke() {
        if (fragment.loader!!.isEnabled) fragment.loader!!.dismiss()
        val info = ApprovalsDetailsListJsonParser().getViewMoreInformationList(apiResponse.body)
        val submitedDates = fragment.computeSubmittedDates(model)
        val detailsList = fragment.buildViewMoreInfoList(info, submitedDates, model.activityObjectId)

        if (detailsList.size > 0) {
            val adapter = ViewMoreInformationAdapter(fragment.requireActivity(), detailsList)
            view.adapter = adapter
            adapter.notifyDataSetChanged()
            dialog.show()
            // The size is set after show(), which makes the dialog as wide as the screen and as
            // tall as its content.
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        } else
            Toast.makeText(fragment.context, "No Items available in list", Toast.LENGTH_SHORT).show()
    }
}
