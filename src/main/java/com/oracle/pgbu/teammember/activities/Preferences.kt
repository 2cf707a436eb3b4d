/*
 * Runs the preferences screen, where a team member picks the units and duration format, decimals,
 * date and time formats, task grouping, the ID display flags and a completed-activities timeframe.
 * On start, the view references are found, the spinner adapters are built and the current values
 * are loaded into the widgets; only then are the change listeners attached. The switch and spinner
 * listeners compare each widget with the values saved in the version.info preferences and mark the
 * screen dirty, which controls the save menu item and the back confirmation. On save or back, the
 * widget values are written to the settings service and the preferences. With a connection the
 * settings are then sent to the server from a coroutine; without one they are flagged as pending.
 * Most branches depend on the reported server version: newer servers use the preferences and the
 * save flow, while older ones read the settings service and store on back.
 */
package com.oracle.pgbu.teammember.activities

import android.app.AlertDialog
import android.content.SharedPreferences
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.SettingsModel
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import java.util.Locale
import com.oracle.pgbu.teammember.activities.saveSettingsApiCall as saveSettingsApiRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity implements the item-selection, check-change and swipe-refresh listeners itself, so
 * one instance receives every widget's events and tells them apart by the view id.
 */
class Preferences : TeamMemberActivity(), AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Preferences file opened through the application context. It is both the store written on
     * save and the baseline each listener compares against when deciding whether the screen is
     * dirty.
     */
    val userAccessInfo: SharedPreferences =
            TeamMemberApplication.getAppContext().getSharedPreferences("version.info", MODE_PRIVATE)!!

    /**
     * Set in initializeActivityState. Older-server loading reads from it directly, and every apply
     * path pushes the widget values into it before calling store.
     */
    private var appSettingsSvc: BaseApplicationSettingService? = null

    /**
     * View references are filled by getReferenceToUIElements. The many !! uses in the listeners
     * and apply paths assume that method has already run.
     */
    private var unitsSpinner: Spinner? = null

    private var timeframeForCompletedActivitiesSpinner: Spinner? = null
    /**
     * Row holding the timeframe spinner; it is shown only when the server is above 24.4.
     */
    private var timeframeForCompletedActivitiesLayout: LinearLayout? = null
    private var decimalSeparator: View? = null

    private var displayTimeSwitch: Switch? = null
    private var displayProjectId: Switch? = null
    private var groupTasksByProject: Switch? = null
    private var groupTasksByWBS: Switch? = null
    private var displayActivityId: Switch? = null
    private var displayResourceId: Switch? = null
    private var dateFormatSpinner: Spinner? = null
    private var timeFormatLayout: LinearLayout? = null
    private var timeFormatSpinner: Spinner? = null
    private var decimalSpinner: Spinner? = null
    private var decimalFormatLayout: LinearLayout? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Row that is hidden when the feature manager does not support DISPLAY_PROJECT_ID.
     */
    private var projectIDLayout: LinearLayout? = null

    /**
     * Kept as a field because applyModelValuesToUIElements replaces it with an adapter using a
     * normal or a greyed item layout, depending on the stored displayTime flag.
     */
    private var timeFormatSpinnerAdapter: ArrayAdapter<CharSequence>? = null
    /**
     * Set only in initializeUIElements. While it is false, loading forces the project ID switch
     * off whatever is stored.
     */
    private var isDisplayProjectIDSupported = false
    private var isDisplayResourceIDSupported = false
    /**
     * Stored date patterns, indexed by spinner position, so their order must match the
     * list_date_format resource the adapter is built from; for example, position 1 stores
     * "MM-dd-YY".
     */
    private val dateFormatArray = arrayOf("MMM-dd-YYYY", "MM-dd-YY", "MM-dd-YYYY", "dd-MM-YY",
            "dd-MM-YYYY", "dd-MMM-YY", "dd-MMM-YYYY", "YYYY-MM-dd", "YYYY-MMM-dd", "MMM-dd-YY")

    /**
     * Sample dates paired by index with dateFormatArray, for example "MM-dd-YY" with "04-24-11"
     * and "YYYY-MMM-dd" with "2011-Apr-24".
     */
    private val displayDateFormatArray = arrayOf("Apr-24-2011", "04-24-11", "04-24-2011",
            "24-04-11", "24-04-2011", "24-Apr-11", "24-Apr-2011", "2011-04-24", "2011-Apr-24",
            "Apr-24-11")

    /**
     * Patterns for the 12 hour and 24 hour clocks, paired by index with displayTimeFormatArray and
     * selected by the time format spinner position.
     */
    private val timeFormatArray = arrayOf("hh", "HH")

    private val displayTimeFormatArray = arrayOf("12 Hour", "24 Hour")

    /**
     * Decimal places are kept as strings because they are stored and compared as strings against
     * the decimalValue preference.
     */
    private val decimalArray = arrayOf("0", "1", "2")

    /**
     * Server field names whose values differ from the saved preferences. The list is rebuilt from
     * empty on each newer-server apply, stored as JSON under modifiedItemsList and passed to the
     * save request.
     */
    private var modifiedItemsList = ArrayList<String>()

    var restResponse: Deferred<RestResponse>? = null

    /**
     * Stored unit codes by spinner position. Day and Hour are the two codes that show the decimal
     * row in onItemSelected.
     */
    private val unitsAndDurationFormatArray = arrayOf("Day", "DaysHours", "Hour", "HoursMinutes")

    private val displayUnitsAndDurationFormatArray = arrayOf("Days", "Days/Hours", "Hours", "Hours/Minutes")

    /**
     * Timeframe codes by spinner position, used only when the server is above 24.4. Index 0 is the
     * default whenever nothing is stored yet.
     */
    private val timeframeForCompletedActivitiesArray = arrayOf("LAST_30", "LAST_60", "LAST_90", "LAST_180")

    override fun setView() {
        setContentView(R.layout.activity_preferences)
    }

    /**
     * The factory result is cast with as, so a settings service of any other type would throw here
     * instead of leaving the field null.
     */
    override fun initializeActivityState() {
        this.appSettingsSvc =
                getApplicationFactory().getApplicationSettingsService() as BaseApplicationSettingService
    }

    /**
     * Installs the toolbar as the action bar, wires up and loads all the widgets, and calls
     * markActivityInitialized only once the widgets hold their loaded values.
     */
    override fun initializeActivityView() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        getReferenceToUIElements()
        this.markActivityInitialized()
    }

    /**
     * On newer servers, leaving with unsaved changes asks for confirmation, and OK finishes
     * without applying the edits, so they are dropped; with no changes the screen closes normally.
     * On older servers there is no save item, so the widget values are applied and stored on every
     * back press, with the dirty flag cleared before leaving.
     */
    override fun onBackPressed() {
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            if (this.isDirtyActivity) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(getString(R.string.confirm_permission_change)).setCancelable(true)
                        .setPositiveButton(R.string.ok) { dialog, id -> this@Preferences.finish() }
                        .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                val dialog = builder.create()
                dialog.show()

            } else {
                super.onBackPressed()
            }
        } else {
            applyUIElementValuesToModel()
            this.isDirtyActivity = false
            super.onBackPressed()
        }
    }

    /**
     * Update model values from UI Elements.
     */
    private fun applyUIElementValuesToModel() {
        // Newer servers: first work out which server fields changed by comparing each widget with
        // the saved preferences, then push all the widget values into the settings service, then
        // mirror them into the preferences so the next comparison uses the new baseline. The
        // comparisons must run before the editor writes; afterwards every field would compare
        // equal and the list would come out empty.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            // Clearing makes the list describe only this apply. Each name is then added at most
            // once, so none of the contains checks below ever finds a match.
            modifiedItemsList.clear()

            val groupByProject = userAccessInfo.getBoolean("groupByProject", false)
            if (groupByProject != groupTasksByProject!!.isChecked() && !modifiedItemsList.contains("teamMemberGroupByProjectFlag")) {
                modifiedItemsList.add("teamMemberGroupByProjectFlag")
            }
            val groupByWbs = userAccessInfo.getBoolean("groupByWbs", false)
            if (groupByWbs != groupTasksByWBS!!.isChecked() && !modifiedItemsList.contains("teamMemberGroupByWbsFlag")) {
                modifiedItemsList.add("teamMemberGroupByWbsFlag")
            }
            val displayActivityId = userAccessInfo.getBoolean("displayActivityId", false)
            if (displayActivityId != this.displayActivityId!!.isChecked() && !modifiedItemsList.contains("tmDisplayActivityIdFlag")) {
                modifiedItemsList.add("tmDisplayActivityIdFlag")
            }

            val displayProjectId = userAccessInfo.getBoolean("displayProjectId", false)
            if (displayProjectId != this.displayProjectId!!.isChecked() && !modifiedItemsList.contains("tmDisplayProjectIdFlag")) {
                modifiedItemsList.add("tmDisplayProjectIdFlag")
            }

            val displayResourceId = userAccessInfo.getBoolean("displayResourceId", false)
            if (displayResourceId != this.displayResourceId!!.isChecked() && !modifiedItemsList.contains("tmDisplayResourceIdFlag")) {
                modifiedItemsList.add("tmDisplayResourceIdFlag")
            }

            // An unset dateFormatModified reads as an empty string, which never equals a pattern,
            // so the first apply always lists dateFormat. The same holds for the other string
            // settings compared below.
            val dateFormatModified = userAccessInfo.getString("dateFormatModified", "")
            if (dateFormatModified != dateFormatArray[dateFormatSpinner!!.selectedItemPosition] && !modifiedItemsList.contains("dateFormat")) {
                modifiedItemsList.add("dateFormat")
            }
            val displayFlag = userAccessInfo.getBoolean("displayTime", false)
            if (displayFlag != displayTimeSwitch!!.isChecked() && !modifiedItemsList.contains("displayTime")) {
                modifiedItemsList.add("displayTime")
            }
            val timeFormat = userAccessInfo.getString("timeFormatModified", "")
            if (timeFormat != timeFormatArray[timeFormatSpinner!!.selectedItemPosition] && !modifiedItemsList.contains("timeFormat")) {
                modifiedItemsList.add("timeFormat")
            }
            val unitsAndDurationFormat = userAccessInfo.getString("unitsAndDurationFormat", "")
            if (unitsAndDurationFormat != unitsAndDurationFormatArray[unitsSpinner!!.selectedItemPosition]
                    && !modifiedItemsList.contains("workUnit")) {
                modifiedItemsList.add("workUnit")
            }
            val decimalValue = userAccessInfo.getString("decimalValue", "")
            if (decimalValue != decimalArray[decimalSpinner!!.selectedItemPosition] && !modifiedItemsList.contains("tmUnitsDurationDecimals")) {
                modifiedItemsList.add("tmUnitsDurationDecimals")
            }

            // The timeframe is tracked only above server 24.4. Example: stored LAST_30 with
            // spinner position 2 gives LAST_90, so the field is listed. It is listed even offline,
            // but the service and the preference are updated only with a connection, so offline
            // the stored baseline keeps the old value.
            if (ServerVersionInfo.isServerVersionAbove24And4()) {
                val activityCompletedFormat =
                        userAccessInfo.getString("teamMemberAllTimeframeForCompleted", "")
                if (activityCompletedFormat != timeframeForCompletedActivitiesArray[timeframeForCompletedActivitiesSpinner!!.selectedItemPosition]
                        && !modifiedItemsList.contains("teamMemberAllTimeframeForCompleted")) {
                    modifiedItemsList.add("teamMemberAllTimeframeForCompleted")
                }

                if (NetworkUtils.networkAvailable()) {
                    appSettingsSvc?.setTimeframeForCompletedActivitiesFormat(
                            timeframeForCompletedActivitiesArray[timeframeForCompletedActivitiesSpinner!!.selectedItemPosition])
                }
            }

            appSettingsSvc?.setDisplayTime(displayTimeSwitch!!.isChecked())
            appSettingsSvc?.unitsDurationFormat =
                    unitsAndDurationFormatArray[unitsSpinner!!.selectedItemPosition]
            appSettingsSvc?.dateFormat = dateFormatArray[dateFormatSpinner!!.selectedItemPosition]
            appSettingsSvc?.timeFormat = timeFormatArray[timeFormatSpinner!!.selectedItemPosition]
            appSettingsSvc?.decimal = decimalArray[decimalSpinner!!.selectedItemPosition]
            appSettingsSvc?.setDisplayActivityIdFlag(this.displayActivityId!!.isChecked())
            appSettingsSvc?.setDisplayProjectIdFlag(this.displayProjectId!!.isChecked())
            appSettingsSvc?.groupTasksByProject = groupTasksByProject!!.isChecked()
            appSettingsSvc?.groupTasksByWBS = groupTasksByWBS!!.isChecked()
            appSettingsSvc?.displayResourceId = this.displayResourceId!!.isChecked()
            // store is called after every setter, so it sees the full new set of values rather
            // than a partial one.
            appSettingsSvc?.store()

            val gson = Gson()
            val editor = userAccessInfo.edit()
            // Gson turns the list into a JSON array string such as ["dateFormat","workUnit"],
            // which is saved alongside the values it describes.
            val restApiModifiedListJson = gson.toJson(modifiedItemsList)

            editor.putString("modifiedItemsList", restApiModifiedListJson)

            editor.putBoolean("groupByProject", groupTasksByProject!!.isChecked())
            editor.putBoolean("groupByWbs", groupTasksByWBS!!.isChecked())
            editor.putBoolean("displayTime", displayTimeSwitch!!.isChecked())
            editor.putBoolean("displayActivityId", this.displayActivityId!!.isChecked())
            editor.putBoolean("displayProjectId", this.displayProjectId!!.isChecked())
            editor.putBoolean("displayResourceId", this.displayResourceId!!.isChecked())
            editor.putString("dateFormatModified", dateFormatArray[dateFormatSpinner!!.selectedItemPosition])
            editor.putString("timeFormatModified", timeFormatArray[timeFormatSpinner!!.selectedItemPosition])
            if (ServerVersionInfo.isServerVersionAbove24And4()) {
                if (NetworkUtils.networkAvailable()) {
                    editor.putString("teamMemberAllTimeframeForCompleted",
                            timeframeForCompletedActivitiesArray[timeframeForCompletedActivitiesSpinner!!.selectedItemPosition])
                }
            }
            editor.putString("unitsAndDurationFormat", unitsAndDurationFormatArray[unitsSpinner!!.selectedItemPosition])
            editor.putString("decimalValue", decimalArray[decimalSpinner!!.selectedItemPosition])
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the new values, so the save path can read them back straight after this call.
            editor.apply()
        } else {
            // Older servers: write both the plain and the Modified keys for the date and time
            // formats, record no modified list, then update and store the settings service.
            val editor = userAccessInfo.edit()
            editor.putBoolean("displayTime", displayTimeSwitch!!.isChecked())
            editor.putString("dateFormatModified", dateFormatArray[dateFormatSpinner!!.selectedItemPosition])
            editor.putString("dateFormat", dateFormatArray[dateFormatSpinner!!.selectedItemPosition])
            editor.putString("timeFormat", timeFormatArray[timeFormatSpinner!!.selectedItemPosition])
            editor.putString("timeFormatModified", timeFormatArray[timeFormatSpinner!!.selectedItemPosition])
            editor.putString("unitsAndDurationFormat", unitsAndDurationFormatArray[unitsSpinner!!.selectedItemPosition])
            editor.putString("decimalValue", decimalArray[decimalSpinner!!.selectedItemPosition])
            editor.apply()

            appSettingsSvc?.setDisplayTime(displayTimeSwitch!!.isChecked())
            appSettingsSvc?.unitsDurationFormat = unitsAndDurationFormatArray[unitsSpinner!!.selectedItemPosition]
            appSettingsSvc?.dateFormat = dateFormatArray[dateFormatSpinner!!.selectedItemPosition]
            appSettingsSvc?.timeFormat = timeFormatArray[timeFormatSpinner!!.selectedItemPosition]
            appSettingsSvc?.decimal = decimalArray[decimalSpinner!!.selectedItemPosition]
            appSettingsSvc?.setDisplayActivityIdFlag(displayActivityId!!.isChecked())
            appSettingsSvc?.setDisplayProjectIdFlag(displayProjectId!!.isChecked())
            appSettingsSvc?.groupTasksByProject = groupTasksByProject!!.isChecked()
            appSettingsSvc?.groupTasksByWBS = groupTasksByWBS!!.isChecked()
            appSettingsSvc?.displayResourceId = displayResourceId!!.isChecked()
            appSettingsSvc?.store()
        }
    }

    /**
     * Update UI elements values from Model.
     */
    fun applyModelValuesToUIElements() {
        // Newer servers load every widget from the preferences, falling back to index 0 of each
        // array when a key is missing; older servers load from the settings service. Both paths
        // end by dismissing the loader shown in getReferenceToUIElements.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            // indexOf maps the stored code back to a spinner position; for example, a stored
            // HoursMinutes selects position 3.
            unitsSpinner?.setSelection(unitsAndDurationFormatArray.indexOf(userAccessInfo.getString(
                    "unitsAndDurationFormat", unitsAndDurationFormatArray[0])))
            if (ServerVersionInfo.isServerVersionAbove24And4()) {
                timeframeForCompletedActivitiesSpinner?.setSelection(timeframeForCompletedActivitiesArray.indexOf(userAccessInfo.getString(
                        "teamMemberAllTimeframeForCompleted", timeframeForCompletedActivitiesArray[0])))
            }
            displayTimeSwitch?.isChecked = userAccessInfo.getBoolean("displayTime", false)
            groupTasksByProject?.isChecked = userAccessInfo.getBoolean("groupByProject", false)
            groupTasksByWBS?.isChecked = userAccessInfo.getBoolean("groupByWbs", false)
            // Without project ID support the switch is forced off whatever is stored, so a stale
            // true from another server cannot show while the row is hidden.
            if (isDisplayProjectIDSupported) {
                displayProjectId!!.isChecked = userAccessInfo.getBoolean("displayProjectId", false)
            } else {
                displayProjectId!!.isChecked = false
            }
            displayResourceId?.isChecked = userAccessInfo.getBoolean("displayResourceId", false)

            displayActivityId?.isChecked = userAccessInfo.getBoolean("displayActivityId", false)
            // An uppercase DD in the stored pattern is lowered before the lookup, so "MM-DD-YYYY"
            // finds "MM-dd-YYYY" at index 2; the year letters are left unchanged.
            dateFormatSpinner?.setSelection(dateFormatArray.indexOf(userAccessInfo.getString(
                    "dateFormatModified", dateFormatArray[0])?.replace("DD", "dd")))

            decimalSpinner?.setSelection(decimalArray.indexOf(userAccessInfo.getString("decimalValue",
                    decimalArray[0])))
            // A new adapter is built for the time format spinner with either the normal or the
            // disabled item layout, so the collapsed spinner text matches whether display time is
            // on, and the spinner's enabled state is set to match.
            if (userAccessInfo.getBoolean("displayTime", false)) {

                timeFormatSpinnerAdapter = ArrayAdapter.createFromResource(this,
                        R.array.list_time_format, R.layout.spinner_item)
                timeFormatSpinnerAdapter?.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item)
                timeFormatSpinner?.adapter = timeFormatSpinnerAdapter
                timeFormatSpinner?.isEnabled = true
            } else {
                timeFormatSpinnerAdapter = ArrayAdapter.createFromResource(this,
                        R.array.list_time_format, R.layout.spinner_item_disabled)
                timeFormatSpinnerAdapter?.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item)
                timeFormatSpinner?.adapter = timeFormatSpinnerAdapter
                timeFormatSpinner?.isEnabled = false
            }
            // The selection is set after the adapter swap above, because replacing a spinner's
            // adapter resets its selection.
            timeFormatSpinner?.setSelection(timeFormatArray.indexOf(userAccessInfo.getString(
                    "timeFormatModified", timeFormatArray[0])))

        }
        else {
            // Older servers take the units position from the service's timeUnit instead of a
            // stored preference.
            unitsSpinner!!.setSelection(unitsAndDurationFormatArray.indexOf(appSettingsSvc!!.timeUnit))
            displayTimeSwitch!!.isChecked = appSettingsSvc!!.displayTime()
            displayActivityId!!.isChecked = appSettingsSvc!!.displayActivityId()
            displayProjectId!!.isChecked = if (isDisplayProjectIDSupported)
                appSettingsSvc!!.displayProjectId()
            else
                false
            groupTasksByProject!!.isChecked = appSettingsSvc!!.groupTasksByProject
            groupTasksByWBS!!.isChecked = appSettingsSvc!!.groupTasksByWBS
            displayResourceId!!.isChecked = appSettingsSvc!!.displayResourceId

            dateFormatSpinner?.setSelection(dateFormatArray.indexOf(appSettingsSvc?.dateFormat))
            timeFormatSpinner?.setSelection(timeFormatArray.indexOf(appSettingsSvc?.timeFormat))
            decimalSpinner?.setSelection(decimalArray.indexOf(appSettingsSvc?.decimal))
        }
        dismissLoader()
    }

    /**
     * Marks the screen dirty on newer servers when a switch differs from its saved preference.
     * Switching back to the saved value does not clear the flag, so the save item stays visible.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView!!.id) {
            R.id.display_time -> {
                if (userAccessInfo.getBoolean("displayTime", false) != displayTimeSwitch!!.isChecked()
                        && (ServerVersionInfo.isServerVersionAbove22And7()
                                || ServerVersionInfo.isServerVersionAbove21And12And20())) {
                    markActivityDirty()
                }
                // The display time switch also enables or greys the time format spinner. The
                // selected view is cast to TextView, so this relies on the spinner item layouts
                // having a TextView root.
                val selectedTimeFormatView = timeFormatSpinner?.selectedView
                if (isChecked) {
                    timeFormatSpinner?.isEnabled = true
                    (selectedTimeFormatView as TextView).setTextColor(ContextCompat.getColor(context, R.color.spinnerText))
                } else {
                    (selectedTimeFormatView as TextView).setTextColor(ContextCompat.getColor(context, R.color.grey))
                    timeFormatSpinner?.isEnabled = false
                }
            }
            R.id.group_tasks_by_project ->
                if (userAccessInfo.getBoolean("groupByProject", false) != groupTasksByProject!!.isChecked()
                        && (ServerVersionInfo.isServerVersionAbove22And7()
                                || ServerVersionInfo.isServerVersionAbove21And12And20())) {
                    markActivityDirty()
                }
            R.id.group_tasks_by_wbs ->
                if (userAccessInfo.getBoolean("groupByWbs", false) != groupTasksByWBS!!.isChecked()
                        && (ServerVersionInfo.isServerVersionAbove22And7()
                                || ServerVersionInfo.isServerVersionAbove21And12And20())) {
                    markActivityDirty()
                }
            R.id.display_activity_id ->
                if (userAccessInfo.getBoolean("displayActivityId", false) != displayActivityId!!.isChecked()
                        && (ServerVersionInfo.isServerVersionAbove22And7()
                                || ServerVersionInfo.isServerVersionAbove21And12And20())) {
                    markActivityDirty()
                }
            R.id.display_project_id ->
                if (userAccessInfo.getBoolean("displayProjectId", false) != displayProjectId!!.isChecked()
                        && (ServerVersionInfo.isServerVersionAbove22And7()
                                || ServerVersionInfo.isServerVersionAbove21And12And20())) {
                    markActivityDirty()
                }
            R.id.display_resource_id ->
                if (userAccessInfo.getBoolean("displayResourceId", false) != displayResourceId!!.isChecked()
                        && (ServerVersionInfo.isServerVersionAbove22And7()
                                || ServerVersionInfo.isServerVersionAbove21And12And20())) {
                    markActivityDirty()
                }
        }
    }

    /**
     * Same dirty check for the spinners. The date format and decimal comparisons ignore case and
     * default to the first array entry, so an unset key with the first position selected counts as
     * unchanged.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent!!.id) {
            R.id.date_format -> if (!dateFormatArray[dateFormatSpinner!!.selectedItemPosition].equals(
                    userAccessInfo.getString("dateFormatModified", "MMM-dd-YYYY"), ignoreCase = true)
                    && (ServerVersionInfo.isServerVersionAbove22And7()
                            || ServerVersionInfo.isServerVersionAbove21And12And20())) {
                markActivityDirty()
            }
            R.id.decimal_value -> if (!decimalArray[decimalSpinner!!.selectedItemPosition].equals(
                    userAccessInfo.getString("decimalValue", "0"), ignoreCase = true)
                    && (ServerVersionInfo.isServerVersionAbove22And7()
                            || ServerVersionInfo.isServerVersionAbove21And12And20())) {
                markActivityDirty()
            }
            R.id.time_format -> if (timeFormatArray[timeFormatSpinner!!.selectedItemPosition] != userAccessInfo.getString("timeFormatModified", timeFormatArray[0])
                    && (ServerVersionInfo.isServerVersionAbove22And7()
                            || ServerVersionInfo.isServerVersionAbove21And12And20())) {
                markActivityDirty()
            }
            // The timeframe spinner is gated only on the above-24.4 check, which is the only case
            // in which its row is shown.
            R.id.tf_all_completed_activities -> if (timeframeForCompletedActivitiesArray[timeframeForCompletedActivitiesSpinner!!.selectedItemPosition] != userAccessInfo.getString("teamMemberAllTimeframeForCompleted",
                            timeframeForCompletedActivitiesArray[0])
                    && ServerVersionInfo.isServerVersionAbove24And4()) {
                markActivityDirty()
            }
            R.id.units -> {
                if (!unitsAndDurationFormatArray[unitsSpinner!!.selectedItemPosition].equals(
                        userAccessInfo.getString("unitsAndDurationFormat",
                                unitsAndDurationFormatArray[0]), ignoreCase = true) && (ServerVersionInfo.isServerVersionAbove22And7()
                                || ServerVersionInfo.isServerVersionAbove21And12And20())) {
                    markActivityDirty()
                }
                unitsSpinner!!.setSelection(position)
                // Only whole-unit formats show the decimal row: position 0 (Day) and position 2
                // (Hour) keep it visible, while position 1 (DaysHours) and position 3
                // (HoursMinutes) hide it.
                if ("Day" == unitsAndDurationFormatArray[position] || "Hour" == unitsAndDurationFormatArray[position]) {
                    decimalFormatLayout?.visibility = View.VISIBLE
                } else {
                    decimalFormatLayout?.visibility = View.GONE
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Purposely kept blank. Not used.
    }

    /**
     * The up arrow and title are set on every server. The save item is inflated only on newer
     * servers and is visible only while the screen is dirty.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }

        val supportActionBar1 = supportActionBar
        if (supportActionBar1 != null) {
            supportActionBar1.setTitle(R.string.preferences)
        }
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            val inflater = menuInflater
            inflater.inflate(R.menu.settings_menu, menu)

            val saveAction = menu?.findItem(R.id.action_save)
            saveAction?.isVisible = this.isDirtyActivity
        }
        return true
    }

    /**
     * The pull indicator stops at once and the screen loader is shown instead. With a connection,
     * runSuspend runs on the IO dispatcher inside a coroutine started on the main thread;
     * otherwise a toast reports that the device is offline.
     */
    override fun onRefresh() {
        if (swipeRefreshLayout!!.isRefreshing) {
            swipeRefreshLayout!!.isRefreshing = false
        }

        if (NetworkUtils.networkAvailable()) {
            CoroutineScope(Dispatchers.Main).launch {
                showLoader()
                withContext(Dispatchers.IO) {
                    runSuspend(this)
                }
            }
        }
        else {
            Toast.makeText(context, R.string.offline_sync_toast_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Initializes the UI elements
     */
    private fun initializeUIElements() {
        // Builds each spinner's adapter from its string array resource and shows or hides the
        // timeframe and project ID rows by server version and feature support. Loading the values
        // comes last, since a selection needs its adapter in place.
        val workUnitsSpinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.list_work_units, R.layout.spinner_item)
        workUnitsSpinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item)
        unitsSpinner!!.adapter = workUnitsSpinnerAdapter

        // The timeframe row and its separator appear only above server 24.4. Below that the
        // spinner gets no adapter, but it still receives a listener later.
        if (ServerVersionInfo.isServerVersionAbove24And4()) {
            timeframeForCompletedActivitiesLayout?.visibility = View.VISIBLE
            decimalSeparator?.visibility = View.VISIBLE

            val timeframeForCompletedActivitiesAdapter = ArrayAdapter.createFromResource(this,
                    R.array.list_timeframe_for_completed_activities,
                    R.layout.spinner_item)
            timeframeForCompletedActivitiesAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item)
            timeframeForCompletedActivitiesSpinner!!.adapter =
                    timeframeForCompletedActivitiesAdapter
        }
        else {
            timeframeForCompletedActivitiesLayout?.visibility = View.GONE
            decimalSeparator?.visibility = View.GONE
        }

        // The support flag must be set before applyModelValuesToUIElements runs at the end of this
        // method, because that method reads it.
        if (getFeatureManager()
                        .supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            this.isDisplayProjectIDSupported = true
        } else {
            projectIDLayout!!.visibility = View.GONE
        }

        val adapterDateFormat = ArrayAdapter.createFromResource(this,
                R.array.list_date_format, R.layout.spinner_item)
        adapterDateFormat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        dateFormatSpinner?.adapter = adapterDateFormat

        timeFormatSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.list_time_format, R.layout.spinner_item)
        timeFormatSpinnerAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        timeFormatSpinner?.adapter = timeFormatSpinnerAdapter

        val decimalSpinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.list_decimal_spinner, R.layout.spinner_item)
        decimalSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        decimalSpinner?.adapter = decimalSpinnerAdapter
        applyModelValuesToUIElements()
    }

    /**
     * Finds every widget, shows the loader that applyModelValuesToUIElements later dismisses, then
     * builds and loads the widgets before any listener is attached.
     */
    private fun getReferenceToUIElements() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout!!.setOnRefreshListener(this)
        projectIDLayout = findViewById<View>(R.id.rl_settings_project_id) as LinearLayout
        unitsSpinner = findViewById<View>(R.id.units) as Spinner
        timeframeForCompletedActivitiesSpinner = findViewById(R.id.tf_all_completed_activities)
        timeframeForCompletedActivitiesLayout = findViewById(R.id.rl_settings_tf_completed)
        decimalSeparator = findViewById(R.id.decimal_separator)

        displayTimeSwitch = findViewById<View>(R.id.display_time) as Switch
        displayActivityId = findViewById<View>(R.id.display_activity_id) as Switch
        displayProjectId = findViewById<View>(R.id.display_project_id) as Switch
        groupTasksByProject = findViewById<View>(R.id.group_tasks_by_project) as Switch
        groupTasksByWBS = findViewById<View>(R.id.group_tasks_by_wbs) as Switch
        displayResourceId = findViewById<View>(R.id.display_resource_id) as Switch
        timeFormatSpinner = findViewById<View>(R.id.time_format) as Spinner
        dateFormatSpinner = findViewById<View>(R.id.date_format) as Spinner
        decimalSpinner = findViewById<View>(R.id.decimal_value) as Spinner
        decimalFormatLayout = findViewById<View>(R.id.rl_decimal_format) as LinearLayout

        showLoader()
        initializeUIElements()

        // Listeners are attached only after loading. If they were attached earlier, each isChecked
        // assignment made while loading would call onCheckedChanged against the saved baseline.
        groupTasksByProject?.setOnCheckedChangeListener(this)
        groupTasksByWBS?.setOnCheckedChangeListener(this)
        displayActivityId?.setOnCheckedChangeListener(this)
        displayProjectId?.setOnCheckedChangeListener(this)
        displayResourceId?.setOnCheckedChangeListener(this)
        displayTimeSwitch?.setOnCheckedChangeListener(this)
        dateFormatSpinner?.onItemSelectedListener = this
        timeFormatSpinner?.onItemSelectedListener = this
        unitsSpinner?.onItemSelectedListener = this
        decimalSpinner?.onItemSelectedListener = this
        timeframeForCompletedActivitiesSpinner!!.onItemSelectedListener = this
    }

    /**
     * Home goes through onBackPressed, so the unsaved-changes prompt applies to the up arrow as
     * well.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            // Save with a connection clears the pending flag and applies the widgets. It then
            // reads every setting back from the preferences into a SettingsModel, including values
            // this screen does not edit, such as filters and sort order. The model is sent with
            // the modified list, except for a demo login, which just finishes. The save item is
            // inflated only on newer servers, so apply takes its newer branch here.
            R.id.action_save ->
                if (NetworkUtils.networkAvailable()) {
                    val editor = userAccessInfo.edit()
                    editor.putBoolean("isPendingSettings", false)
                    editor.apply()

                    applyUIElementValuesToModel()

                    val applicationTheme = userAccessInfo.getString("applicationTheme", "")
                    // The date format goes to the server uppercased with Locale.ROOT, so
                    // "MM-dd-YYYY" is sent as "MM-DD-YYYY" regardless of the device locale.
                    val dateFormat = userAccessInfo.getString("dateFormatModified", "")!!
                            .uppercase(Locale.ROOT)


                    val locale = userAccessInfo.getString("locale", "")
                    val unitsDurationFormat = userAccessInfo.getString("unitsAndDurationFormat", "")
                    val timeFormat = userAccessInfo.getString("timeFormatModified", "")
                    val displayTime = userAccessInfo.getBoolean("displayTime", false)
                    // userId defaults to the string "0" and resourceId to the number 0 when the
                    // keys are absent.
                    val userId = userAccessInfo.getString("userId", "0")
                    val projectFilter = userAccessInfo.getString("projectFilter", "")
                    val taskStatusFilter = userAccessInfo.getString("taskStatusFilter", "")
                    val timeFrameFilter = userAccessInfo.getString("timeframeFilter", "")
                    val projectWBSFilter = userAccessInfo.getString("projectWBSFilter", "")
                    val resourceFilter = userAccessInfo.getString("resourceFilter", "")
                    val hasResourceAccess =
                            userAccessInfo.getBoolean("hasResourceAccess", false)
                    val overtimeAllowed =
                            userAccessInfo.getBoolean("overtimeAllowed", false)

                    val resourceId = userAccessInfo.getInt("resourceId", 0)
                    val resourceShortName = userAccessInfo.getString("resourceShortName", "")
                    val displayQRQuickAccess = userAccessInfo.getBoolean("displayQRQuickAccess",
                            false)
                    val tsProjectFilter = userAccessInfo.getString("tsProjectFilter", "")
                    val tsProjectWBSFilter = userAccessInfo.getString("tsProjectWBSFilter", "")
                    val canEditCurrentTimesheet = userAccessInfo.getBoolean("canEditGlobalFilter", false)
                    val groupTasksByProject = userAccessInfo.getBoolean("groupByProject", false)
                    val groupTasksByWBS = userAccessInfo.getBoolean("groupByWbs", false)
                    val decimalValue = userAccessInfo.getString("decimalValue", "")
                    val sortOrder = userAccessInfo.getString("activitySortOrder", "")
                    val sortColumn = userAccessInfo.getString("activitySortField", "")
                    val displayProjectId = userAccessInfo.getBoolean("displayProjectId", false)
                    val displayResourceId = userAccessInfo.getBoolean("displayResourceId", false)
                    val displayActivityId = userAccessInfo.getBoolean("displayActivityId", false)
                    val activitiesCompletedFormat = userAccessInfo.getString("teamMemberAllTimeframeForCompleted", "")

                    val settingsModel = SettingsModel(applicationTheme!!, dateFormat, locale!!,
                            unitsDurationFormat!!, timeFormat!!, displayTime, userId!!, projectFilter!!,
                            taskStatusFilter!!, timeFrameFilter!!, projectWBSFilter!!,
                            resourceFilter!!, hasResourceAccess, overtimeAllowed, resourceId,
                            resourceShortName!!, displayQRQuickAccess, tsProjectFilter!!,
                            tsProjectWBSFilter!!, canEditCurrentTimesheet, groupTasksByProject,
                            groupTasksByWBS, decimalValue!!, sortOrder!!, sortColumn!!,
                            displayProjectId, displayResourceId, displayActivityId, activitiesCompletedFormat!!)
                    if (!isDemoModeLogin) {
                        saveSettingsApiCall(settingsModel, modifiedItemsList)
                    } else {
                        finish()
                    }

                } else {
                    // An offline save keeps the edits locally and flags them as pending. Apply
                    // skips the timeframe preference offline, so a changed timeframe gets its own
                    // toast message instead of the general pending notice.
                    val editor = userAccessInfo.edit()
                    editor.putBoolean("isPendingSettings", true)
                    editor.apply()
                    applyUIElementValuesToModel()
                    if (modifiedItemsList.contains("teamMemberAllTimeframeForCompleted")) {
                        Toast.makeText(context, R.string.no_connection_message_activity_completed_format, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, R.string.info_settings_pending, Toast.LENGTH_LONG).show()
                    }
                    finish()
                }
        }
        // Every item, whether handled above or not, also reaches the superclass, and its return
        // value is passed back.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the loader on the main thread and checks the connection again, since it can drop after
     * the menu check. It then runs the imported request function on the IO dispatcher; offline it
     * only shows a toast.
     */
    private fun saveSettingsApiCall(settingsModel: SettingsModel, modifiedItemsList: ArrayList<String>) {
        CoroutineScope(Dispatchers.Main)
                .launch {
                    showLoader()
                    if (NetworkUtils.networkAvailable()) {
                        withContext(Dispatchers.IO) {
                            saveSettingsApiRequest(settingsModel, modifiedItemsList)
                        }

                    } else {
                        Toast.makeText(context, R.string.offline_sync_toast_error, Toast.LENGTH_SHORT).show()
                    }
                }
    }

}
