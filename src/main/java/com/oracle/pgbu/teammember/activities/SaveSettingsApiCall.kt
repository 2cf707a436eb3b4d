/*
 * Saves the settings for the Preferences screen, then either closes the screen or reports the
 * error.
 */
package com.oracle.pgbu.teammember.activities

import android.content.SharedPreferences
import com.oracle.pgbu.teammember.activities.PreferencesSaveSettingsCall.saveSettingsCall
import com.oracle.pgbu.teammember.activities.PreferencesSaveSettingsError.saveSettingsError
import com.oracle.pgbu.teammember.model.SettingsModel
import com.oracle.pgbu.teammember.rest.RestResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun Preferences.saveSettingsApiCall(model: SettingsModel, list: ArrayList<String>)= coroutineScope {
    // The deferred result is stored in Preferences.restResponse and awaited at once, so this
    // function suspends until the call ends.
    restResponse = async {saveSettingsCall(list, model) }
    val response: RestResponse = restResponse!!.await()
    // Success needs both a body and SUCCESS status. It then flags activities for refresh in
    // userAccessInfo, which must be non-null, and finishes the screen. Statuses other than FAILURE
    // and SESSION_EXPIRED do nothing.
    if (response.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
        dismissLoader()
        val editor: SharedPreferences.Editor = userAccessInfo!!.edit()
        editor.putBoolean("refreshActivities", true)
        editor.apply()
        finish()
    } else if (response.getStatus() === RestResponse.REQUEST_STATUS.FAILURE || response.getStatus() === RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
        // Error reporting is switched to the main thread.
        withContext(Dispatchers.Main){
            saveSettingsError(response)
        }
    }
}
