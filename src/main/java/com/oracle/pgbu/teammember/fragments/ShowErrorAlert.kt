/*
 * Dismisses the loader if it is enabled, then shows an alert with the string resource that the
 * response's errorMessage refers to.
 */
package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.Alert

fun HeldFragment.showErrorAlert(viewMoreResponse: RestResponse) {
    if (loader!!.isEnabled) {
        loader!!.dismiss()
    }
    Alert(context, "" + getText(viewMoreResponse.errorMessage)).showAlert()
}
