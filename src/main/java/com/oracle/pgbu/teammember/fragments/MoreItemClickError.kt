/*
 * Dismisses the fragment's loader if it is enabled, then shows an alert whose text is the fragment
 * string resource that the response's errorMessage id refers to.
 */
package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.Alert

internal class MoreItemClickError(
    private val fragment: PendingFragment,
    private val apiResponse: RestResponse
) {
    operator fun invoke() {
        if (fragment.loader!!.isEnabled) fragment.loader!!.dismiss()
        Alert(fragment.context, "" + fragment.getText(apiResponse.errorMessage)).showAlert()
    }
}
