/*
 * Saves the given SettingsModel through callSettingsSaveApi on
 * WebServiceRestRequest.getInstance(), passing errorMessage along, and returns the RestResponse;
 * the !! throws if getInstance returns null.
 */
package com.oracle.pgbu.teammember.activities

import com.oracle.pgbu.teammember.model.SettingsModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import java.util.ArrayList

object PreferencesSaveSettingsCall {
    suspend fun Preferences.saveSettingsCall(errorMessage: ArrayList<String>, settings: SettingsModel): RestResponse {
        return WebServiceRestRequest.getInstance()!!.callSettingsSaveApi(settings, errorMessage)
    }
}
