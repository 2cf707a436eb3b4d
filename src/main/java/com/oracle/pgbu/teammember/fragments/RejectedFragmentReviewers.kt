package com.oracle.pgbu.teammember.fragments

import android.app.Dialog
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadReviewers(
    fragment: RejectedFragment,
    approvalsDetailsFinalModel: ApprovalsDetailsFinalModel,
    reviewersList: ArrayList<ReviewersDataModel>,
    rv_reviewers: RecyclerView,
    reviewersDialog: Dialog
) {
    fragment.restResponse = async { fragment.sendGetReviewersRequest(approvalsDetailsFinalModel, reviewersList) }
    val post = fragment.restResponse?.await()

    // A null or empty body both take the empty path; a null response from await throws here
    // instead.
    if (post!!.body != null && post.body!!.isNotEmpty()) {
        // Views are touched only on the main thread.
        withContext(Dispatchers.Main) { fragment.showReviewers(post, rv_reviewers, reviewersDialog) }
    } else {
        withContext(Dispatchers.Main) { fragment.handle_reviewers_empty() }
    }
}
