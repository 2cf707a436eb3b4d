/*
 * Dismisses the loader if it is enabled. It then shows an Alert whose text comes from resolving
 * the response's error message through the fragment's getText.
 */
package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.Alert

fun showSaveErrorAlert(fragment: PendingFragment, result: RestResponse) {
    if (fragment.loader!!.isEnabled) fragment.loader!!.dismiss()
    Alert(
        fragment.context,
        "" + fragment.getText(result.getErrorMessage())
    ).showAlert()
}
