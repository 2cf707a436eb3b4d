/*
 * Shows the reviewers from a response body in a dialog as a table: a header row of localized
 * column titles comes first, followed by the parsed reviewers. The loader is dismissed before
 * anything else, and an empty parse ends in a toast instead of the dialog.
 */
package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ReviewersListAdapter
import android.app.Dialog
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.JsonParser.ApprovalsDetailsListJsonParser
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ReviewersListModel
import com.oracle.pgbu.teammember.rest.RestResponse
import kotlinx.coroutines.CoroutineScope

class ReviewersItemClickShowList(
    private val fragment: RejectedFragment,
    private val response: RestResponse,
    private val recyclerView: RecyclerView,
    private val dialog: Dialog,
) {
    suspend fun invokeWithScope(scope: CoroutineScope) {
        if (fragment.loader!!.isEnabled) {
            fragment.loader!!.dismiss()
        }
        val rowsWithHeader: ArrayList<ReviewersListModel> = ArrayList()
        val name = fragment.resources.getString(R.string.approver_name)
        val role = fragment.resources.getString(R.string.approver_role)
        val email = fragment.resources.getString(R.string.approver_email)
        // The header row is an ordinary model with an empty first field, so it sits at index 0 of
        // the adapter's data.
        rowsWithHeader.add(ReviewersListModel("", name, role, email))
        val parser = ApprovalsDetailsListJsonParser()
        val reviewerList = parser.getReviewerList(response.body)
        rowsWithHeader.addAll(reviewerList)
        // The header alone gives a size of 1. For example, zero parsed reviewers means size 1,
        // which goes to the toast, while one reviewer means size 2, which shows the dialog.
        if (rowsWithHeader.size > 1) {
            val reviewersListAdapter = ReviewersListAdapter(fragment.requireActivity(), rowsWithHeader)
            recyclerView.adapter = reviewersListAdapter
            reviewersListAdapter.notifyDataSetChanged()
            dialog.show()
        } else {
            Toast.makeText(fragment.context, "No Items available in list", Toast.LENGTH_SHORT).show()
        }
    }
}
