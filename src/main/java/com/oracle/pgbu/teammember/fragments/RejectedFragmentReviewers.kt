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
    reviewersList: ArrayList<String>,
    rv_reviewers: RecyclerView,
    reviewersDialog: Dialog
) {
    fragment.restResponse = async { ReviewersItemClickFetchReviewers(fragment, approvalsDetailsFinalModel, reviewersList).invokeWithScope(this) }
    val response = fragment.restResponse?.await()

    // A null or empty body both take the empty path; a null response from await throws here
    // instead.
    if (response!!.body != null && response.body!!.isNotEmpty()) {
        // Views are touched only on the main thread.
        withContext(Dispatchers.Main) { ReviewersItemClickShowList(fragment, response, rv_reviewers, reviewersDialog).invokeWithScope(this) }
    } else {
        withContext(Dispatchers.Main) { ReviewersItemClickNoItems(fragment).invokeWithScope(this) }
    }
}
