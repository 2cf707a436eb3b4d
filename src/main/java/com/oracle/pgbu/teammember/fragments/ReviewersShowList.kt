/*
 * Fills the reviewers dialog from a successful response. It closes the loader, starts the list
 * with a header row of localized column titles, and then appends the reviewers parsed from the
 * body. The adapter is attached and the dialog is shown only when at least one reviewer follows
 * the header. Otherwise a toast says there are no items.
 */
package com.oracle.pgbu.teammember.fragments

import android.app.Dialog
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.JsonParser.ApprovalsDetailsListJsonParser
import com.oracle.pgbu.teammember.R
import teammember.adapters.ReviewersListAdapter
import com.oracle.pgbu.teammember.model.ReviewersListModel
import com.oracle.pgbu.teammember.rest.RestResponse

internal class ReviewersShowList(
    private val fragment: PendingFragment,
    private val apiResponse: RestResponse,
    private val view: RecyclerView,
    private val dialog: Dialog
) {
    operator fun invoke() {
        if (fragment.loader!!.isEnabled) fragment.loader!!.dismiss()
        val detailsList = ArrayList<ReviewersListModel>()
        // Header row shown above the reviewers
        val model = ReviewersListModel("", fragment.resources.getString(R.string.reviewers_column_reviewer), fragment.resources.getString(R.string.reviewers_column_action_required_by), fragment.resources.getString(R.string.reviewers_column_approved_by))
        detailsList.add(model)
        detailsList.addAll(ApprovalsDetailsListJsonParser().getReviewerList(apiResponse.body))

        // The size is compared with 1 rather than 0 because the header row is always present. For
        // example, a body that yields no reviewers gives size 1, so the toast is shown.
        if (detailsList.size > 1) {
            val adapter = ReviewersListAdapter(fragment.requireActivity(), detailsList)
            view.adapter = adapter
            adapter.notifyDataSetChanged()
            dialog.show()
        } else Toast.makeText(fragment.context, "No Items available in list", Toast.LENGTH_SHORT).show()
    }
}
