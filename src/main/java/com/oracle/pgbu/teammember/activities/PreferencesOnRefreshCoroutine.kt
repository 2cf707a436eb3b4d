/*
 * Fetches the user's settings from the server, saves them into the "version.info" shared
 * preferences and then refreshes the Preferences screen on the main thread. The request is started
 * with async before the refresh flag is written, so the flag is written while the call is in
 * flight. A successful, non-empty response is parsed from the first element of a JSON array, and
 * missing optional keys fall back to false, an empty string, "0" or 0. An empty successful body
 * shows a toast, and a FAILURE or SESSION_EXPIRED status shows an alert with the error text; each
 * of these branches dismisses the loader first.
 */
package com.oracle.pgbu.teammember.activities

import android.widget.Toast
import android.content.Context
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun Preferences.runSuspend(scope: CoroutineScope) {
    // The Deferred is kept in the Preferences restResponse property, so other code in the class
    // can see it; async lets the request run while the preference write below happens.
    restResponse = scope.async { WebServiceRestRequest.getInstance()!!.callSettingApi() }

    //Set the boolean to refresh the activities data
    val editorVersion = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).edit()
    // The refresh flag is set before the response is awaited, so it is written whatever the
    // request returns.
    editorVersion.putBoolean("refreshActivities", true)
    editorVersion.apply()

    // The Deferred is read back from the property and awaited; the !! on the next line throws if
    // the property is null at this point.
    val response = restResponse?.await()
    // Only a SUCCESS status with a non-null body is parsed; a status other than FAILURE or
    // SESSION_EXPIRED returns without dismissing the loader or changing the UI.
    if(response!!.body != null && response.status == RestResponse.REQUEST_STATUS.SUCCESS){
        if (response.body.isNotEmpty()) {
            // Only element 0 of the array is used, so getJSONObject(0) throws JSONException if the
            // array is empty even though the body itself was not empty.
            val jsonArray = JSONArray(response.body.toString())
            val jsonObj: JSONObject = jsonArray.getJSONObject(0)

            //Settings data
            val dateFormat = jsonObj.getString("dateFormat")
            // Unlike the fields below, dateFormat and timeFormat are read without a has() check,
            // so if either key is missing a JSONException is thrown and nothing is saved.
            val timeFormat = jsonObj.getString("timeFormat")
            // Each optional field follows the same pattern: check has(), read it with the typed
            // getter, and otherwise use a default.
            val groupByProject = if (jsonObj.has("teamMemberGroupByProjectFlag")) jsonObj.getBoolean("teamMemberGroupByProjectFlag") else false
            val groupByWbs = if (jsonObj.has("teamMemberGroupByWbsFlag")) jsonObj.getBoolean("teamMemberGroupByWbsFlag") else false
            val displayTime = if (jsonObj.has("displayTime")) jsonObj.getBoolean("displayTime") else false
            val unitsAndDurationFormat = if (jsonObj.has("workUnit")) jsonObj.getString("workUnit") else ""
            val displayActivityId = if (jsonObj.has("tmDisplayActivityIdFlag")) jsonObj.getBoolean("tmDisplayActivityIdFlag") else false
            val displayProjectId = if (jsonObj.has("tmDisplayProjectIdFlag")) jsonObj.getBoolean("tmDisplayProjectIdFlag") else false
            val displayResourceId = if (jsonObj.has("tmDisplayResourceIdFlag")) jsonObj.getBoolean("tmDisplayResourceIdFlag") else false
            // Decimals are kept as a string and default to "0", not to the empty string used by
            // the other string fields.
            val decimals = if (jsonObj.has("tmUnitsDurationDecimals")) jsonObj.getString("tmUnitsDurationDecimals") else "0"
            val applicationTheme = if (jsonObj.has("applicationTheme")) jsonObj.getString("applicationTheme") else ""
            val locale = if (jsonObj.has("locale")) jsonObj.getString("locale") else ""
            // Global filter settings
            val projectFilter = if (jsonObj.has("projectFilter")) jsonObj.getString("projectFilter") else ""
            val taskStatusFilter = if (jsonObj.has("taskStatusFilter")) jsonObj.getString("taskStatusFilter") else ""
            val timeframeFilter = if (jsonObj.has("timeframeFilter")) jsonObj.getString("timeframeFilter") else ""
            val projectWBSFilter = if (jsonObj.has("projectWBSFilter")) jsonObj.getString("projectWBSFilter") else ""
            val resourceFilter = if (jsonObj.has("resourceFilter")) jsonObj.getString("resourceFilter") else ""
            val hasResourceAccess = if (jsonObj.has("hasResourceAccess")) jsonObj.getBoolean("hasResourceAccess") else false
            val overtimeAllowed = if (jsonObj.has("overtimeAllowed")) jsonObj.getBoolean("overtimeAllowed") else false
            // The resource id defaults to 0 when absent and is read as an int.
            val userResourceId = if (jsonObj.has("resourceId")) jsonObj.getInt("resourceId") else 0
            val userResourceShortName = if (jsonObj.has("resourceShortName")) jsonObj.getString("resourceShortName") else ""
            val displayQRQuickAccess = if (jsonObj.has("displayQRQuickAccess")) jsonObj.getBoolean("displayQRQuickAccess") else false
            // Global filter settings (ts)
            val tsProjectFilter = if (jsonObj.has("tsProjectFilter")) jsonObj.getString("tsProjectFilter") else ""
            val tsProjectWBSFilter = if (jsonObj.has("tsProjectWBSFilter")) jsonObj.getString("tsProjectWBSFilter") else ""
            val canEditGlobalFilter = if (jsonObj.has("canEditGlobalFilter")) jsonObj.getBoolean("canEditGlobalFilter") else false
            // Activity sorting
            val activitySortField = if (jsonObj.has("activitySortField")) jsonObj.getString("activitySortField") else ""
            val activitySortOrder = if (jsonObj.has("activitySortOrder")) jsonObj.getString("activitySortOrder") else ""

            // Time Frame to display completed activities
            val allTimeframeForCompleted = if (jsonObj.has("teamMemberAllTimeframeForCompleted")) jsonObj.getString("teamMemberAllTimeframeForCompleted") else ""


            /*
            * Saving the Settings values to local storage
            * */
            //Settings data
            val editor = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).edit()
            // These values go into the same "version.info" file as the refresh flag; the date and
            // time formats are stored under "Modified" key names rather than their JSON names.
            editor.putString("dateFormatModified", dateFormat)
            editor.putString("timeFormatModified", timeFormat)
            editor.putString("teamMemberAllTimeframeForCompleted", allTimeframeForCompleted)
            editor.putBoolean("groupByProject", groupByProject)
            editor.putBoolean("groupByWbs", groupByWbs)
            editor.putBoolean("displayTime", displayTime)
            editor.putBoolean("displayActivityId", displayActivityId)
            editor.putBoolean("displayProjectId", displayProjectId)
            editor.putBoolean("displayResourceId", displayResourceId)
            editor.putString("decimalValue", decimals)
            editor.putString("unitsAndDurationFormat", unitsAndDurationFormat)
            editor.putString("applicationTheme", applicationTheme)
            editor.putString("locale", locale)
            // userId is overwritten with an empty string on every successful refresh, whatever the
            // response holds.
            editor.putString("userId", "")
            // Global filter settings
            editor.putString("projectFilter", projectFilter)
            editor.putString("taskStatusFilter", taskStatusFilter)
            editor.putString("timeframeFilter", timeframeFilter)
            editor.putString("projectWBSFilter", projectWBSFilter)
            editor.putString("resourceFilter", resourceFilter)
            editor.putBoolean("hasResourceAccess", hasResourceAccess)
            editor.putBoolean("overtimeAllowed", overtimeAllowed)
            // Stored with putInt, so readers of "resourceId" must use getInt for this key.
            editor.putInt("resourceId", userResourceId)
            editor.putString("resourceShortName", userResourceShortName)
            editor.putBoolean("displayQRQuickAccess", displayQRQuickAccess)
            // Global filter settings (ts)
            editor.putString("tsProjectFilter", tsProjectFilter)
            editor.putString("tsProjectWBSFilter", tsProjectWBSFilter)
            editor.putBoolean("canEditGlobalFilter", canEditGlobalFilter)
            // Activity sorting
            editor.putString("activitySortField", activitySortField)
            editor.putString("activitySortOrder", activitySortOrder)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the main-thread steps below can already read the new values.
            editor.apply()

            // Call back on Main Thread
            withContext(Dispatchers.Main){
                // View work has to run on the main thread; withContext switches to it and suspends
                // this coroutine until the block finishes.
                dismissLoader()

                applyModelValuesToUIElements()
            }
        }else{
            // Call back on Main Thread
            withContext(Dispatchers.Main){
                dismissLoader()

                // Reached when the status is SUCCESS and the body is non-null but empty.
                Toast.makeText(context, "Settings update failed", Toast.LENGTH_SHORT).show()
            }
        }
    }else if (response.status == RestResponse.REQUEST_STATUS.FAILURE || response.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED){
        // Call back on Main Thread
        withContext(Dispatchers.Main){
            dismissLoader()

            // The response's errorMessage is passed to getText, which resolves it as a resource,
            // and the "" + turns the resulting text into a String.
            Alert(context, "" + getText(response.errorMessage)).showAlert()
        }
    }
}
