/*
 * Loads the reviewer list for an approval item's WBS and project into a dialog's RecyclerView. The
 * request runs via `async` in the caller's scope, is stored on the fragment's `restResponse` and
 * is awaited. Every handled result then switches to the main thread and dismisses the fragment's
 * loader if it is enabled. The result is shown as a header row plus the parsed reviewers in the
 * dialog. A toast is shown when there are no reviewer rows, and an alert when the request fails or
 * the session has expired.
 */
package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ReviewersListAdapter
import android.app.Dialog
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.JsonParser.ApprovalsDetailsListJsonParser
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.ReviewersListModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class ReviewersItemClickWork(private val fragment: HeldFragment, private val model: ApprovalsDetailsFinalModel,private val list: ArrayList<String>, private val view: RecyclerView, private val dialog: Dialog) {

    suspend fun CoroutineScope.execute() {
        // The pending request is held on the fragment while this coroutine awaits it.
        fragment.restResponse = async {
            if (fragment.isDemoModeLogin) {
                if (model.assignmentId != "") {
                    WebServiceRestRequest.getInstance()!!
                        .callApprovalsReviewersListApi(model.wbsObjectId, model.projectObjectId, list, fragment.isDemoModeLogin)
                } else {
                    WebServiceRestRequest.getInstance()!!
                        .callApprovalsReviewersListApi(model.wbsObjectId,model.projectObjectId,list,fragment.isDemoModeLogin)
                }
            } else {
                WebServiceRestRequest.getInstance()!!
                    .callApprovalsReviewersListApi(model.wbsObjectId,model.projectObjectId,list,fragment.isDemoModeLogin)
            }
        }
        val response = fragment.restResponse!!.await()
        // A success status with a null body, or any status besides failure and session-expired,
        // ends here with no UI change and the loader left as it was.
        if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
            if (response.body!!.length > 0) {
                withContext(Dispatchers.Main) {
                    // The loader is closed before any dialog, toast or alert appears, and only
                    // when `isEnabled` reports true.
                    if (fragment.loader!!.isEnabled) {
                        fragment.loader!!.dismiss()
                    }
                    val reviewerList = ArrayList<ReviewersListModel>()
                    val reviewerName = fragment.resources.getString(R.string.reviewer_name_list)
                    val action = fragment.resources.getString(R.string.action)
                    val comment = fragment.resources.getString(R.string.comments)
                    // The header row is built from string resources, so the list always holds at
                    // least this one entry before the parsed reviewers are added.
                    reviewerList.add(ReviewersListModel("", reviewerName, action, comment))
                    reviewerList.addAll(ApprovalsDetailsListJsonParser().getReviewerList(response.body!!))
                    // Any size above one means the parser returned at least one reviewer. Three
                    // parsed reviewers give a size of 4, so the adapter is set and the dialog
                    // opens. No parsed reviewers give a size of 1, which shows the toast.
                    if (reviewerList.size > 1) {
                        val moreReviewersAdapter = ReviewersListAdapter(fragment.requireActivity(), reviewerList)
                        view.adapter = moreReviewersAdapter
                        moreReviewersAdapter.notifyDataSetChanged()
                        dialog.show()
                    } else {
                        Toast.makeText(fragment.context, "No Items available in list", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    if (fragment.loader!!.isEnabled) {
                        fragment.loader!!.dismiss()
                    }
                    Toast.makeText(fragment.context, "No Items available in list", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (response.status == RestResponse.REQUEST_STATUS.FAILURE || response.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
            withContext(Dispatchers.Main) {
                if (fragment.loader!!.isEnabled) {
                    fragment.loader!!.dismiss()
                }
                // `errorMessage` is passed to `getText`, so it must be a string resource id, and
                // the empty-string prefix turns the text into a String.
                Alert(fragment.context, "" + fragment.getText(response.errorMessage)).showAlert()
            }
        }
    }
}
