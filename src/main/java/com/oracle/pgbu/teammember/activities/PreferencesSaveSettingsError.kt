/*
 * After a failed settings save, hides the loader, shows the resolved error text in an alert, then
 * goes back through onBackPressed.
 */
package com.oracle.pgbu.teammember.activities

import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.Alert

object PreferencesSaveSettingsError {
    suspend fun Preferences.saveSettingsError(response: RestResponse) {
        dismissLoader()

        Alert(context, "" + getText(response.errorMessage))
            .showAlert()
        onBackPressed()
    }
}
