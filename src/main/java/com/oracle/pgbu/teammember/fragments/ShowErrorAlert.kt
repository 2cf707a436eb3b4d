package com.oracle.pgbu.teammember.fragments

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.Alert

/**
 * errorMessage is resolved as a string resource; the loader is dismissed first.
 */
private fun HeldFragment.showErrorAlert(viewMoreResponse: RestResponse) {
    if (getLoader()!!.isEnabled) {
        getLoader()!!.dismiss()
    }
    Alert(context, "" + getText(viewMoreResponse.errorMessage)).showAlert()
}
