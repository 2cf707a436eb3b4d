/*
 * Lets a user edit grouping, sorting, period and status filters for the timesheet approval lists,
 * on either the action-required or the all-timesheets tab chosen by isFromTab. onCreate reads the
 * extras, then drawActivity binds the views, shows the status boxes allowed for the order level
 * and role, and requests the saved filter. Its observer mirrors the response into the
 * timesheetApprovalsFilterData preferences and calls updateUIViews. Listeners record edits and
 * mark the screen dirty. On save, getModifiedData compares the widgets with preferences, builds
 * JSON of the changed server fields and stages preference writes, which are applied only after the
 * view model reports the save.
 */
package com.oracle.pgbu.teammember.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.attrs.ResourceIds
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.model.FilterData
import com.oracle.pgbu.teammember.model.StatusModel
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * One instance is the item-selected listener for all three spinners, the checked-change listener
 * for all nine status checkboxes and the click listener for the four sort icons. Each callback
 * dispatches on the view id, so a new widget wired to this listener needs its own branch or its
 * events are ignored.
 */
class ActionRequiredFilterActivity : TeamMemberActivity(),
        AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener{

    private var toolbar: Toolbar? = null
    private var groupBySpinner: Spinner? = null
    private var customDateSpinner: Spinner? = null
    private var sortBySpinner: Spinner? = null
    private var sortAsc: ImageView? = null
    private var sortDsc: ImageView? = null
    private var sortGroupAsc: ImageView? = null
    private var sortGroupDsc: ImageView? = null
    private var allCheckbox: CheckBox? = null
    private var approvedCheckbox: CheckBox? = null
    private var notStartedCheckbox: CheckBox? = null
    private var notSubmittedCheckbox: CheckBox? = null
    private var rejectedCheckbox: CheckBox? = null
    private var resubmittedCheckbox: CheckBox? = null
    private var submittedCheckbox: CheckBox? = null
    private var rmApprovedCheckbox: CheckBox? = null
    private var pmApprovedCheckbox: CheckBox? = null
    private var startDateValue: TextView? = null
    private var endDateValue: TextView? = null
    /**
     * Set in onCreateOptionsMenu. The save item's visibility is the only menu state this screen
     * changes, and onOptionsItemSelected reacts to its id.
     */
    private var save: MenuItem? = null
    /**
     * Passed to both date pickers as their showTime argument. Nothing in this class assigns it, so
     * the pickers receive false. The text fields' format is chosen separately by showtime and
     * dateFormat below.
     */
    private var showTime: Boolean = false
    /**
     * The ascending and descending flags for the item sort form a pair: updateUIViews and onClick
     * set one true and the other false, and getModifiedData reads them to produce SO_ASC or
     * SO_DSC. If the loaded order matches neither value, both stay false.
     */
    private var sortByAsc: Boolean = false
    private var sortByDsc: Boolean = false
    /**
     * Same pairing for the group sort icons. Their state comes from the sortGroupOrder preference
     * rather than from the server response.
     */
    private var sortByGroupAsc: Boolean = false
    private var sortByGroupDsc: Boolean = false
    /**
     * Derived in getModifiedData from the flag pairs. They start empty and keep their last value
     * when neither flag of a pair is set, so an unset order is compared against the preference as
     * an empty string.
     */
    private var sortOrder : String = ""
    private var sortGroupOrder : String = ""
    /**
     * Names of the server fields found changed during the current getModifiedData call. The list
     * is cleared at the start of each call, so the contains checks there only stop a field being
     * added twice within one call.
     */
    private var modifiedFilterDataList = ArrayList<String>()
    /**
     * Preference writes staged by getModifiedData. They are applied and cleared in the
     * saveFilterData observer after the server accepts the filter, or directly for demo logins.
     * Until a save succeeds, the preferences still hold the old values, so a second attempt sees
     * the same differences.
     */
    private var pendingEditor: SharedPreferences.Editor? = null
    /**
     * Comma-separated status codes assembled by getModifiedData from the checked entries; reset to
     * empty at the start of each assembly.
     */
    private var status: String = ""
    private var isSelected: Boolean = false
    /**
     * One-shot guards for the three spinners. The first onItemSelected each spinner delivers,
     * which Android raises for the initial selection once the spinner has an adapter and is laid
     * out, only flips its flag. That first selection neither marks the screen dirty nor changes
     * the date rows.
     */
    private var isSelectedCustomBy: Boolean = false
    private var isSelectedGroupBy: Boolean = false
    private var isSelectedSortBy: Boolean = false
    private var startDateLayout: LinearLayout? = null
    private var endDateLayout: LinearLayout? = null
    private var statusModifiedList = ArrayList<String>()
    /**
     * Status edits made on this screen, as StatusModel entries holding a status code and the new
     * checked state. A single TS_All entry stands for the All box, and ticking any individual box
     * expands that marker into unchecked entries for the eight individual codes. Lookups build new
     * StatusModel values and compare them with contains and remove, which matches only if
     * StatusModel compares by code and flag.
     */
    private var statusModifiedNewList = ArrayList<StatusModel?>()
    private var statusList = ArrayList<String>()
    /**
     * Baseline statuses from the last load, one canonical entry per status group, each marked
     * checked. The filterData observer fills it, and getModifiedData subtracts unticked codes from
     * a copy of it.
     */
    private var statusNewList = ArrayList<StatusModel?>()
    /**
     * Start and end of the chosen range in sdf's pattern. They are seeded from the loaded filter
     * or from preferences and replaced by the date pickers. getModifiedData compares them with the
     * stored values, and the save handler validates their order.
     */
    private var startDate: String = ""
    private var endDate: String = ""
    /**
     * The all-timesheets period dates as last loaded from the server, kept so that choosing Custom
     * again in the period spinner can refill the date fields.
     */
    private var startDateOther: String = ""
    private var endDateOther: String = ""
    /**
     * Pattern shared by stored preferences, intent extras, server fields and picker results. It
     * carries no zone, so values are read and written in the device's default time zone, and any
     * string not in this pattern makes parse throw a ParseException.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    val userAccessInfo = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
    /**
     * Holds two sets of filter keys. groupBy, sortBy, sortOrder and sortGroupOrder are shared by
     * both tabs. The period, dates and statuses are kept under customDate, startDate, endDate and
     * status for the all-timesheets tab, and under the same names ending in ActionRequired for the
     * action-required tab.
     */
    val filterDataPreference = TeamMemberApplication.getAppContext().getSharedPreferences("timesheetApprovalsFilterData", Context.MODE_PRIVATE)
    /**
     * Whether dates shown on screen include the time. When
     * ServerVersionInfo.isServerVersionAbove22And7 is true the flag comes from the version.info
     * preferences; otherwise it comes from the application setting service.
     */
    private val showtime = if (ServerVersionInfo.isServerVersionAbove22And7()) {
        userAccessInfo.getBoolean("displayTime", false)
    } else {
        applicationSettingService.displayTime()
    }
    /**
     * Display format for the date fields, chosen once when the activity is constructed. Values go
     * through sdf when stored or sent, and through this format only for what the user sees.
     */
    var dateFormat: SimpleDateFormat = if (showtime) {
        SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
    } else {
        SimpleDateFormat(CommonUtilities.getDateFormatString())
    }
    /**
     * Server values behind each spinner position. Their order must match the entries of
     * R.array.group_by, R.array.sort_by and R.array.custom_date, because selections are translated
     * by indexing these arrays with the spinner position. Loaded values are turned back into
     * positions with indexOf, which gives -1 for a value not listed.
     */
    private var groupByOptions = arrayOf("none", "TimesheetStatus", "StartDate", "ResourceName", "PreviousApproverName", "StatusDate")
    private var sortByOptions = arrayOf("ResourceName", "StartDate", "LastRecvDate", "TimesheetStatus")
    private var customDateOptions = arrayOf("Last_7Days", "Last_15Days", "Last_30Days", "Last_90Days", "Last_180Days", "Custom")
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel
    /**
     * Intent extras read in onCreate. approvingAsValue is tested only by its suffix when choosing
     * which checkboxes to show. isFromTab selects between the two key sets and behaviours
     * throughout. Both are passed back to the summary screen when this one closes.
     */
    private var approvingAsValue:String = ""
    private var isFromTab: String = ""
    /**
     * Date range passed in by the caller in sdf's pattern; used for the action-required tab
     * whenever the matching preference is still empty.
     */
    private var startDateFromServer: String = ""
    private var endDateFromServer: String = ""

    /**
     * Read from the global application settings when the activity is constructed.
     * timesheetApprovalOrderLevel decides which status checkboxes drawActivity shows.
     */
    var checkboxTwoLevelApproval: Boolean = getGlobalApplicationSettingService().checkboxTwoLevelApproval
    var timesheetApprovalOrderLevel: String = getGlobalApplicationSettingService().timesheetApprovalOrderLevel

    /**
     * Linear scan comparing with equals(ignoreCase = true), so stored codes match in any letter
     * case; an empty list gives false.
     */
    private fun containsCaseInsensitive(s: String, list: List<String>): Boolean {
        for (string in list) {
            if (string.equals(s, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * The service is cast to BaseGlobalApplicationSetting, so a factory returning another type
     * raises ClassCastException here, during construction of the fields that call it.
     */
    private fun getGlobalApplicationSettingService(): BaseGlobalApplicationSetting {
        return applicationFactory.globalApplicationSettingService as BaseGlobalApplicationSetting
    }

    /**
     * Copies a loaded filter into the widgets. Group, sort field and item sort order come from the
     * FilterData, and the group sort order from preferences. The period, dates and statuses come
     * from preferences on the action-required tab and from the FilterData otherwise. It runs from
     * the filterData observer after that observer has applied its preference writes, so every
     * preference read here already sees them.
     */
    private fun updateUIViews(result: FilterData) {
        groupBySpinner!!.setSelection(groupByOptions.indexOf(result.timesheetApprovalLWFGroup))

        // Order codes are matched ignoring case, so "so_dsc" selects the descending icon. Any
        // other value leaves both icons and both flags unchanged.
        if (result.timesheetApprovalTimesheetSortOrder.equals("SO_ASC", ignoreCase = true)) {
            sortByAsc = true
            sortByDsc = false
            sortAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_asc))
            sortDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_desc))
        } else if (result.timesheetApprovalTimesheetSortOrder.equals("SO_DSC", ignoreCase = true)) {
            sortByAsc = false
            sortByDsc = true
            sortAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_asc))
            sortDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_desc))
        }

        // The preference defaults to SO_ASC when absent, so a screen with no stored group order
        // starts with the ascending group icon active.
        if (filterDataPreference.getString("sortGroupOrder", "SO_ASC").equals("SO_ASC")) {
            sortByGroupAsc = true
            sortByGroupDsc = false
            sortGroupAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_asc))
            sortGroupDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_desc))
        } else if (filterDataPreference.getString("sortGroupOrder", "SO_ASC").equals("SO_DSC", ignoreCase = true)) {
            sortByGroupAsc = false
            sortByGroupDsc = true
            sortGroupAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_asc))
            sortGroupDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_desc))
        }
        sortBySpinner!!.setSelection(sortByOptions.indexOf(result.timesheetApprovalTimesheetSortBy))
        if (isFromTab.equals("actionRequired", ignoreCase = true)) {
            // Falls back to Custom when no action-required period is stored. The filterData
            // observer seeds that key with Custom before calling this method, so on a first load
            // the spinner lands on Custom and the date rows are shown.
            val customDefaultSet = if(filterDataPreference.getString("customDateActionRequired", "") != "") filterDataPreference.getString("customDateActionRequired", "")!! else "Custom"
            if (filterDataPreference.getString("customDateActionRequired", "").equals("Custom", ignoreCase = true)) {
                customDateSpinner!!.setSelection(customDateOptions.indexOf(customDefaultSet))
                startDateLayout?.visibility = View.VISIBLE
                endDateLayout?.visibility = View.VISIBLE
                // A date stored in preferences takes precedence over the range passed in the
                // intent. If neither exists, the text keeps whatever it already shows.
                if(filterDataPreference.getString("startDateActionRequired", "") == "") {
                   if(startDateFromServer != null && startDateFromServer != "") {
                        startDateValue!!.setText(dateFormat.format(sdf.parse(startDateFromServer)!!))
                    }
                }
                else {
                    // Stored dates must be in sdf's pattern; parse throws for anything else, and
                    // nothing here catches it.
                    startDateValue!!.setText(dateFormat.format(sdf.parse(filterDataPreference.getString("startDateActionRequired", ""))!!))
                }
                if(filterDataPreference.getString("endDateActionRequired", "") == "") {
                    if(endDateFromServer != null && endDateFromServer != "") {
                        endDateValue!!.setText(dateFormat.format(sdf.parse(endDateFromServer)))
                    }
                }
                else {
                    endDateValue!!.setText(dateFormat.format(sdf.parse(filterDataPreference.getString("endDateActionRequired", ""))))
                }
            }
            else {
                // Preset periods hide the date rows. The stored dates stay in preferences and are
                // not cleared.
                startDateLayout?.visibility = View.GONE
                endDateLayout?.visibility = View.GONE
                customDateSpinner!!.setSelection(customDateOptions.indexOf(customDefaultSet))
            }
        }
        else {
            // All-timesheets tab: the period comes straight from the server response, and the date
            // texts were already filled by the observer before this call.
            if (result.timesheetApprovalLWFPeriod.equals("Custom", ignoreCase = true)) {
                customDateSpinner!!.setSelection(customDateOptions.indexOf(result.timesheetApprovalLWFPeriod))
                startDateLayout?.visibility = View.VISIBLE
                endDateLayout?.visibility = View.VISIBLE
            } else {
                startDateLayout?.visibility = View.GONE
                endDateLayout?.visibility = View.GONE
                customDateSpinner!!.setSelection(customDateOptions.indexOf(result.timesheetApprovalLWFPeriod))
            }
        }
        // Check For All Status
        var statusTemp = ArrayList<String>()
        if(isFromTab.equals("actionRequired", ignoreCase = true)) {
            statusTemp = ArrayList(filterDataPreference.getString("statusActionRequired", "")!!.split(","))
        }
        else if (result.timesheetApprovalLWFStatusFilter != "") {
            statusTemp = ArrayList(result.timesheetApprovalLWFStatusFilter?.split(",")!!)
        }

        // Several codes map to one box: submitted covers TS_Review and TS_ReviewRM, not-submitted
        // covers TS_ReActive and TS_Active, and resubmitted covers TS_ReSubmit and TS_ReSubmitRM.
        // Setting isChecked here fires onCheckedChanged, but the box is not pressed, so those
        // calls record no edits.
        if(statusTemp.isNotEmpty()) {
            allCheckbox?.isChecked = containsCaseInsensitive("TS_All", statusTemp)
            submittedCheckbox?.isChecked = containsCaseInsensitive("TS_Review", statusTemp) || containsCaseInsensitive("TS_ReviewRM", statusTemp)
            notStartedCheckbox?.isChecked = containsCaseInsensitive("TS_NotStarted", statusTemp)
            approvedCheckbox?.isChecked = containsCaseInsensitive("TS_Approv", statusTemp)
            notSubmittedCheckbox?.isChecked = containsCaseInsensitive("TS_ReActive", statusTemp) || containsCaseInsensitive("TS_Active", statusTemp) || containsCaseInsensitive("TS_ReActive", statusTemp)
            rejectedCheckbox?.isChecked = containsCaseInsensitive("TS_Reject", statusTemp)
            resubmittedCheckbox?.isChecked =containsCaseInsensitive("TS_ReSubmit", statusTemp) || containsCaseInsensitive("TS_ReSubmitRM", statusTemp)
            rmApprovedCheckbox?.isChecked = containsCaseInsensitive("TS_RMApprov", statusTemp)
            pmApprovedCheckbox?.isChecked = containsCaseInsensitive("TS_PMApprov", statusTemp)
        }
    }

    /**
     * Returns true when both dates are set and the start is later than the end. Equal times, an
     * empty date or a string that fails to parse all give false. For a start one day after the
     * end, the start's millisecond value is larger and the method returns true.
     */
    fun compareEndStartDate(): Boolean {
        try {
            if (startDate != "" && endDate != "") {
                return (sdf.parse(startDate).getTime() > sdf.parse(endDate).getTime())
            }
        } catch (exception: Exception) {
            exception.stackTrace
        }
        return false
    }

    /**
     * Tests the same condition from the end date's side: true only when the end instant precedes
     * the start instant. The save handler calls this first, so a start after the end shows the
     * end_date_greater message, and the start_date_lesser branch after it is reached only if this
     * returned false.
     */
    fun compareStartEndDate(): Boolean {
        try {
            if (startDate != "" && endDate != "") {
                return (sdf.parse(endDate).getTime() < sdf.parse(startDate).getTime())
            }
        } catch (exception: Exception) {
            exception.stackTrace
        }
        return false
    }

    /**
     * Builds the screen and starts the load. Views are bound and listeners attached first. Then
     * the status checkboxes are shown or hidden, adapters are set, and the filter is requested
     * from the view model. The observers registered afterwards handle the response, any error and
     * a completed save. onCreate must have created the view model and read the extras before this
     * runs.
     */
    fun drawActivity() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.filter_by)
        customDateSpinner = findViewById(R.id.custom_date_spinner)
        // The listener is attached before the adapter, so the initial selection reported for the
        // new adapter reaches onItemSelected and is absorbed by the one-shot isSelected flags.
        customDateSpinner!!.setOnItemSelectedListener(this)
        groupBySpinner = findViewById(R.id.group_by_spinner)
        groupBySpinner!!.setOnItemSelectedListener(this)
        sortBySpinner = findViewById(R.id.sort_by_spinner)
        sortBySpinner!!.setOnItemSelectedListener(this)
        sortAsc = findViewById(R.id.sort_asc)
        sortDsc = findViewById(R.id.sort_dsc)
        sortGroupAsc = findViewById(R.id.sort_group_asc)
        sortGroupDsc = findViewById(R.id.sort_group_dsc)
        allCheckbox = findViewById(R.id.all_status_tick)
        approvedCheckbox = findViewById(R.id.approved_checkbox)
        notStartedCheckbox = findViewById(R.id.not_started_checkbox)
        notSubmittedCheckbox = findViewById(R.id.not_submitted_checkbox)
        rejectedCheckbox = findViewById(R.id.rejected_checkbox)
        resubmittedCheckbox = findViewById(R.id.resubmitted_checkbox)
        submittedCheckbox = findViewById(R.id.submitted_checkbox)
        rmApprovedCheckbox = findViewById(R.id.rm_approved_checkbox)
        pmApprovedCheckbox = findViewById(R.id.pm_approved_checkbox)
        startDateValue = findViewById(R.id.start_date_value)
        endDateValue = findViewById(R.id.end_date_value)
        startDateLayout = findViewById(R.id.start_date_layout)
        endDateLayout = findViewById(R.id.end_date_layout)
        sortAsc!!.setOnClickListener(this)
        sortDsc!!.setOnClickListener(this)
        sortGroupAsc!!.setOnClickListener(this)
        sortGroupDsc!!.setOnClickListener(this)
        allCheckbox!!.setOnCheckedChangeListener(this)
        approvedCheckbox!!.setOnCheckedChangeListener(this)
        notStartedCheckbox!!.setOnCheckedChangeListener(this)
        notSubmittedCheckbox!!.setOnCheckedChangeListener(this)
        rejectedCheckbox!!.setOnCheckedChangeListener(this)
        resubmittedCheckbox!!.setOnCheckedChangeListener(this)
        submittedCheckbox!!.setOnCheckedChangeListener(this)
        pmApprovedCheckbox!!.setOnCheckedChangeListener(this)
        rmApprovedCheckbox!!.setOnCheckedChangeListener(this)
        // Chooses the visible status boxes from the order level setting and, for "1" and "2", also
        // from the tab and the suffix of approvingAsValue. Each branch sets visibility explicitly.
        // A combination that matches no branch, such as "1" on the action-required tab with a
        // suffix other than RM, leaves the layout's own visibility in place.
        if ("-1".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
            allCheckbox!!.visibility = View.VISIBLE
            submittedCheckbox!!.visibility = View.VISIBLE
            notStartedCheckbox!!.visibility = View.VISIBLE
            approvedCheckbox!!.visibility = View.GONE
            notSubmittedCheckbox!!.visibility = View.GONE
            rejectedCheckbox!!.visibility = View.GONE
            resubmittedCheckbox!!.visibility = View.GONE
            pmApprovedCheckbox!!.visibility = View.GONE
            rmApprovedCheckbox!!.visibility = View.GONE
        } else if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
            allCheckbox!!.visibility = View.VISIBLE
            notStartedCheckbox!!.visibility = View.VISIBLE
            approvedCheckbox!!.visibility = View.VISIBLE
            notSubmittedCheckbox!!.visibility = View.VISIBLE
            rejectedCheckbox!!.visibility = View.VISIBLE
            resubmittedCheckbox!!.visibility = View.GONE
            pmApprovedCheckbox!!.visibility = View.GONE
            rmApprovedCheckbox!!.visibility = View.GONE
            submittedCheckbox!!.visibility = View.GONE
        } else if ("1".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
            if (isFromTab.equals("allTimesheet", ignoreCase = true)) {
                allCheckbox!!.visibility = View.VISIBLE
                approvedCheckbox!!.visibility = View.VISIBLE
                notStartedCheckbox!!.visibility = View.VISIBLE
                notSubmittedCheckbox!!.visibility = View.VISIBLE
                rejectedCheckbox!!.visibility = View.VISIBLE
                resubmittedCheckbox!!.visibility = View.VISIBLE
                submittedCheckbox!!.visibility = View.VISIBLE
                pmApprovedCheckbox!!.visibility = View.GONE
                rmApprovedCheckbox!!.visibility = View.GONE
            }
            if (isFromTab.equals("actionRequired", ignoreCase = true) && approvingAsValue.endsWith("RM", ignoreCase = true)) {
                allCheckbox!!.visibility = View.VISIBLE
                resubmittedCheckbox!!.visibility = View.VISIBLE
                submittedCheckbox!!.visibility = View.VISIBLE
                approvedCheckbox!!.visibility = View.GONE
                notStartedCheckbox!!.visibility = View.GONE
                notSubmittedCheckbox!!.visibility = View.GONE
                rejectedCheckbox!!.visibility = View.GONE
                pmApprovedCheckbox!!.visibility = View.GONE
                rmApprovedCheckbox!!.visibility = View.GONE
            }
        } else if ("2".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
            if (isFromTab.equals("actionRequired", ignoreCase = true) && approvingAsValue.endsWith("PM", ignoreCase = true)) {
                allCheckbox!!.visibility = View.VISIBLE
                resubmittedCheckbox!!.visibility = View.VISIBLE
                rmApprovedCheckbox!!.visibility = View.VISIBLE
                submittedCheckbox!!.visibility = View.VISIBLE
                approvedCheckbox!!.visibility = View.GONE
                notStartedCheckbox!!.visibility = View.GONE
                notSubmittedCheckbox!!.visibility = View.GONE
                rejectedCheckbox!!.visibility = View.GONE
                pmApprovedCheckbox!!.visibility = View.GONE
            }
            if (isFromTab.equals("actionRequired", ignoreCase = true) && approvingAsValue.endsWith("RM", ignoreCase = true)) {
                allCheckbox!!.visibility = View.VISIBLE
                resubmittedCheckbox!!.visibility = View.VISIBLE
                pmApprovedCheckbox!!.visibility = View.VISIBLE
                submittedCheckbox!!.visibility = View.VISIBLE
                approvedCheckbox!!.visibility = View.GONE
                notStartedCheckbox!!.visibility = View.GONE
                notSubmittedCheckbox!!.visibility = View.GONE
                rejectedCheckbox!!.visibility = View.GONE
                rmApprovedCheckbox!!.visibility = View.GONE
            }
            if (isFromTab.equals("allTimesheet", ignoreCase = true)) {
                allCheckbox!!.visibility = View.VISIBLE
                approvedCheckbox!!.visibility = View.VISIBLE
                notStartedCheckbox!!.visibility = View.VISIBLE
                notSubmittedCheckbox!!.visibility = View.VISIBLE
                pmApprovedCheckbox!!.visibility = View.VISIBLE
                rejectedCheckbox!!.visibility = View.VISIBLE
                resubmittedCheckbox!!.visibility = View.VISIBLE
                rmApprovedCheckbox!!.visibility = View.VISIBLE
                submittedCheckbox!!.visibility = View.VISIBLE
            }
        }

        // All three spinners use the same item layout. The entries come from resources and must
        // stay aligned with the option arrays above.
        val customAdapter = ArrayAdapter.createFromResource(this, R.array.custom_date,
                    R.layout.custom_spinner_item)
        customAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item)
        customDateSpinner!!.setAdapter(customAdapter)

        val groupByAdapter = ArrayAdapter.createFromResource(this, R.array.group_by,
                    R.layout.custom_spinner_item)
        groupByAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item)
        groupBySpinner!!.setAdapter(groupByAdapter)

        val sortByAdapter = ArrayAdapter.createFromResource(this, R.array.sort_by,
                    R.layout.custom_spinner_item)
        sortByAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item)
        sortBySpinner!!.setAdapter(sortByAdapter)

        // Without a network the loader is dismissed and nothing is requested, so the widgets keep
        // their layout defaults and updateUIViews is not reached from here.
        val isNetworkAvailable = NetworkUtils.networkAvailable()
        if (isNetworkAvailable) {
            showLoader()
            approvalsActionRequiredViewModel.getActionRequiredFilterData()
        } else {
            dismissLoader()
            Toast.makeText(context, R.string.network_error_message,
                        Toast.LENGTH_LONG).show()
        }

        // ErrorHandler Observer
        approvalsActionRequiredViewModel.errorHandler.observe(this) { errorResponse: RestResponse ->
            dismissLoader()
            // errorMessage is treated as a string resource id and resolved with getText before the
            // alert is shown.
            Alert(context, this.getText(errorResponse.errorMessage).toString()).showAlert()
        }

        // FilterData Observer
        approvalsActionRequiredViewModel.filterData.observe(this) {
            // Handles each loaded filter. The shared keys are removed and rewritten from the
            // response, and for the all-timesheets tab the status key is removed and rewritten
            // too. The action-required keys are only seeded when empty, so choices saved for that
            // tab survive a reload.
            dismissLoader()
            if (isFromTab.equals("allTimesheet", ignoreCase = true)) {
                filterDataPreference.edit().remove("groupBy").apply()
                filterDataPreference.edit().remove("sortBy").apply()
                filterDataPreference.edit().remove("sortOrder").apply()
                filterDataPreference.edit().remove("status").apply()
            }
            else {
                filterDataPreference.edit().remove("groupBy").apply()
                filterDataPreference.edit().remove("sortBy").apply()
                filterDataPreference.edit().remove("sortOrder").apply()
            }
            // One editor collects the rewrites and seeds below. It is applied once near the end of
            // this observer, before updateUIViews reads the preferences back.
            val editor = filterDataPreference.edit()
            // Action-required dates: a stored preference wins over the intent extra, and startDate
            // and endDate take whichever value was used. getModifiedData therefore finds them
            // unchanged unless a picker replaces them.
            if(isFromTab.equals("actionRequired", ignoreCase = true)) {
                if(filterDataPreference.getString("startDateActionRequired", "") == "") {
                    if(startDateFromServer != null && startDateFromServer != "") {
                        startDateValue!!.setText(dateFormat.format(sdf.parse(startDateFromServer)!!))
                    }
                    startDate = startDateFromServer
                }
                else {
                    if(filterDataPreference.getString("startDateActionRequired", "") != "") {
                        startDateValue!!.setText(dateFormat.format(sdf.parse(filterDataPreference.getString("startDateActionRequired", ""))!!))
                    }
                    startDate = filterDataPreference.getString("startDateActionRequired", "")!!
                }
                if(filterDataPreference.getString("endDateActionRequired", "") == "") {
                    if(endDateFromServer != null && endDateFromServer != "") {
                        endDateValue!!.setText(dateFormat.format(sdf.parse(endDateFromServer)))
                    }
                    endDate = endDateFromServer
                }
                else {
                    if(filterDataPreference.getString("endDateActionRequired", "") != "") {
                        endDateValue!!.setText(dateFormat.format(sdf.parse(filterDataPreference.getString("endDateActionRequired", ""))))
                    }
                    endDate = filterDataPreference.getString("endDateActionRequired", "")!!
                }
            }
            else {
                // All-timesheets dates come from the response, which must supply non-null strings
                // here. An empty string is shown as blank text instead of being parsed.
                startDateOther = it.timesheetApprovalLWFPeriodStartDate!!
                endDateOther = it.timesheetApprovalLWFPeriodEndDate!!
                startDate = it.timesheetApprovalLWFPeriodStartDate!!
                endDate = it.timesheetApprovalLWFPeriodEndDate!!
                if(it.timesheetApprovalLWFPeriodStartDate != "") {
                    startDateValue!!.setText(dateFormat.format(sdf.parse(it.timesheetApprovalLWFPeriodStartDate)))
                }
                else {
                    startDateValue!!.setText(it.timesheetApprovalLWFPeriodStartDate)
                }
                if(it.timesheetApprovalLWFPeriodEndDate != "") {
                    endDateValue!!.setText(dateFormat.format(sdf.parse(it.timesheetApprovalLWFPeriodEndDate)))
                }
                else {
                    endDateValue!!.setText(it.timesheetApprovalLWFPeriodEndDate)
                }

            }
            // These writes restore the shared keys removed above, so getModifiedData compares the
            // widgets against exactly what the server returned.
            editor.putString("groupBy", it.timesheetApprovalLWFGroup)
            editor.putString("sortBy", it.timesheetApprovalTimesheetSortBy)
            editor.putString("sortOrder", it.timesheetApprovalTimesheetSortOrder)
            // The group sort order is only seeded when absent, because the server response carries
            // no value for it.
            if(filterDataPreference.getString("sortGroupOrder", "") == "") {
                editor.putString("sortGroupOrder", "SO_ASC")
            }
            var statusitem = ArrayList<String>()
            if(isFromTab.equals("actionRequired", ignoreCase = true)) {
                // The first load of the action-required tab seeds its keys: period Custom, and the
                // intent range as dates. The dates are seeded only when both stored dates are
                // empty, so a single stored date is never overwritten.
                if (filterDataPreference.getString("customDateActionRequired", "") == "") {
                    editor.putString("customDateActionRequired", "Custom")
                }
                if (filterDataPreference.getString("startDateActionRequired", "") == "" && filterDataPreference.getString("endDateActionRequired", "") == "") {
                    editor.putString("startDateActionRequired", startDateFromServer)
                    editor.putString("endDateActionRequired", endDateFromServer)
                }
                // With no stored action-required statuses, a default list is stored, and
                // statusitem gets the same codes so the baseline below is built from it.
                if (filterDataPreference.getString("statusActionRequired", "") == "") {
                    statusitem.clear()
                    statusitem.add("TS_ReSubmit")
                    statusitem.add("TS_Review")
                    statusitem.add("TS_RMApprov")
                    statusitem.add("TS_Approv")
                    statusitem.add("TS_NotStarted")
                    statusitem.add("TS_ReActive")
                    statusitem.add("TS_Active")
                    statusitem.add("TS_Reject")
                    statusitem.add("TS_PMApprov")
                    statusitem.add("TS_ReActive")
                    editor.putString("statusActionRequired", "TS_ReSubmit,TS_Review,TS_RMApprov,TS_Approv,TS_NotStarted,TS_ReActive,TS_Active,TS_Reject,TS_PMApprov,TS_ReActive")
                    }
                  else {
                    // Existing codes are read back, and statusNewList is emptied first so the
                    // baseline is rebuilt rather than appended to.
                    statusitem.clear()
                    statusNewList.clear()
                    statusitem = ArrayList(filterDataPreference.getString("statusActionRequired", "")!!.split(","))
                }
            }
            else {
                // The all-timesheets tab mirrors the server's period, dates and statuses into the
                // plain keys, which getModifiedData compares against later.
                editor.putString("customDate", it.timesheetApprovalLWFPeriod)
                editor.putString("startDate", it.timesheetApprovalLWFPeriodStartDate)
                editor.putString("endDate", it.timesheetApprovalLWFPeriodEndDate)
                editor.putString("status", it.timesheetApprovalLWFStatusFilter)
                statusitem.clear()
                statusNewList.clear()
                statusitem = ArrayList(it.timesheetApprovalLWFStatusFilter?.split(",")!!)
            }
            // Builds the baseline in a fixed order, one checked entry per group present. Aliases
            // collapse onto one code: TS_ReviewRM becomes TS_Review, TS_Active becomes TS_ReActive
            // and TS_ReSubmitRM becomes TS_ReSubmit. For a stored "TS_Active,TS_ReviewRM" the
            // baseline is [TS_Review, TS_ReActive].
            if (!statusitem.isNullOrEmpty() && (containsCaseInsensitive("TS_Review", statusitem) || containsCaseInsensitive("TS_ReviewRM", statusitem)))
            {
                statusNewList?.add(StatusModel("TS_Review", true))
            }

            if (!statusitem.isNullOrEmpty() && containsCaseInsensitive("TS_NotStarted", statusitem)) {
                statusNewList?.add(StatusModel("TS_NotStarted", true))
            }

            if (!statusitem.isNullOrEmpty() && containsCaseInsensitive("TS_Approv", statusitem)) {
                statusNewList?.add(StatusModel("TS_Approv", true))
            }

            if (!statusitem.isNullOrEmpty() && (containsCaseInsensitive("TS_ReActive", statusitem) || containsCaseInsensitive("TS_Active", statusitem) || containsCaseInsensitive("TS_ReActive", statusitem))) {
                statusNewList?.add(StatusModel("TS_ReActive", true))
            }

            if (!statusitem.isNullOrEmpty() && containsCaseInsensitive("TS_Reject", statusitem)) {
                statusNewList?.add(StatusModel("TS_Reject", true))
            }

            if (!statusitem.isNullOrEmpty() && (containsCaseInsensitive("TS_ReSubmit", statusitem) || containsCaseInsensitive("TS_ReSubmitRM", statusitem))) {
                statusNewList?.add(StatusModel("TS_ReSubmit", true))
            }
            if (!statusitem.isNullOrEmpty() && containsCaseInsensitive("TS_RMApprov", statusitem)) {
                statusNewList?.add(StatusModel("TS_RMApprov", true))
            }

            if (!statusitem.isNullOrEmpty() && containsCaseInsensitive("TS_PMApprov", statusitem)){
                statusNewList?.add(StatusModel("TS_PMApprov", true))
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so updateUIViews, called next, reads the values just seeded.
            editor.apply()
            updateUIViews(it)
        }
        // Runs when the view model reports a completed save. Only now are the staged preference
        // writes applied. Then this screen closes and the summary is restarted with
        // FLAG_ACTIVITY_CLEAR_TOP, carrying the same tab and approvingAs extras.
        approvalsActionRequiredViewModel.saveFilterData.observe(this) {
            // Filter data saved, return to the summary screen
            dismissLoader()
            pendingEditor?.apply()
            pendingEditor = null
            finish()
            val intent = Intent(this, TimesheetsApprovalsSummaryActivity::class.java)
            intent.putExtra("isFromTab", isFromTab)
            intent.putExtra("approvingAs", approvingAsValue)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        // The toolbar's up arrow goes through onBackPressed, so unsaved changes get the same
        // confirmation as the device back button.
        toolbar!!.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Opens the end-date picker. The initial date comes from the stored preference for the current
     * tab, not from endDate, so a date picked but not yet saved is not preselected. With nothing
     * stored, the picker gets no initialDate. The tab test here is case-sensitive.
     */
    fun endDateClicked(v: View) {
        val initDate: Date?
        if (isFromTab.equals("actionRequired")) {
            initDate = if(filterDataPreference.getString("endDateActionRequired", "") != "")
                sdf.parse(filterDataPreference.getString("endDateActionRequired", ""))
            else null
        }
        else {
            initDate = if(filterDataPreference.getString("endDate", "") != "")
                sdf.parse(filterDataPreference.getString("endDate", ""))
            else null
        }
        val args = Bundle()
        if (initDate != null) {
            args.putSerializable("initialDate", initDate)
        }
        args.putBoolean("showTime", showTime)
        args.putInt("titleId", R.string.end_date)
        args.putSerializable("needClearButton", false)
        // The clicked view is disabled while the picker is open so a second tap cannot open
        // another; every callback below enables it again.
        v.isClickable = false
        val dateTimeFragment = DateTimePickerFragment()
        dateTimeFragment.setSelectDateAndCancelDialog(object : DateTimePickerFragment.SelectDateAndCancelDialog {
            override fun onCancelDialog() {
                v.isClickable = true
            }

            override fun onSelectDateTime(result: Date) {
                // The picked date is shown in the display format and kept in sdf's pattern, the
                // form that getModifiedData stores and sends.
                markActivityDirty()
                v.findViewById<TextView>(ResourceIds.endDateText).text = dateFormat.format(result).toString()
                endDate = sdf.format(result).toString()
                v.isClickable = true
            }

            override fun onSelectedToday() {
                val date = Date()
                // Today is taken from the device clock at the moment of the tap and stored the
                // same way as a picked date.
                v.findViewById<TextView>(ResourceIds.endDateText).text = dateFormat.format(date).toString()
                endDate = sdf.format(date).toString()
                v.isClickable = true
            }
        })
        dateTimeFragment.arguments = args
        dateTimeFragment.show((context as AppCompatActivity).supportFragmentManager, "DatetimePicker")
    }

    /*
   * creates a JSON Object with modified/updated status if any
   * returns a JSONObject
   * */
    fun getModifiedData(): JSONObject {
        // All preference changes found below go into this one editor, which is only staged at the
        // end; nothing is written to preferences during this call.
        val editor = filterDataPreference.edit()
        statusModifiedList.clear()
        val modifiedData = JSONObject()
        // Turns the icon flags into order codes. When neither flag of a pair is set, the field
        // keeps its previous value.
        if(sortByAsc) {
            sortOrder = "SO_ASC"
        }
        else if(sortByDsc) {
            sortOrder = "SO_DSC"
        }
        if(sortByGroupAsc) {
            sortGroupOrder = "SO_ASC"
        }
        else if(sortByGroupDsc) {
            sortGroupOrder = "SO_DSC"
        }
        modifiedFilterDataList.clear()
        val groupBY = filterDataPreference.getString("groupBy", "")
        // Each shared field is compared with the value loaded from the server. For example, a
        // stored groupBy of none with the spinner at position 2 gives StartDate, so
        // timesheetApprovalLWFGroup is sent as StartDate and the new value is staged.
        if(groupBY != groupByOptions[groupBySpinner!!.selectedItemPosition] && !modifiedFilterDataList.contains("timesheetApprovalLWFGroup")) {
            modifiedFilterDataList.add("timesheetApprovalLWFGroup")
            modifiedData.put("timesheetApprovalLWFGroup", groupByOptions[groupBySpinner!!.selectedItemPosition])
            editor.putString("groupBy", groupByOptions[groupBySpinner!!.selectedItemPosition])
        }
        val sortBY = filterDataPreference.getString("sortBy", "")
        if(sortBY != sortByOptions[sortBySpinner!!.selectedItemPosition] && !modifiedFilterDataList.contains("timesheetApprovalTimesheetSortBy")) {
            modifiedFilterDataList.add("timesheetApprovalTimesheetSortBy")
            modifiedData.put("timesheetApprovalTimesheetSortBy", sortByOptions[sortBySpinner!!.selectedItemPosition])
            editor.putString("sortBy", sortByOptions[sortBySpinner!!.selectedItemPosition])
        }
        val sortOrder = filterDataPreference.getString("sortOrder", "")
        if(sortOrder != this.sortOrder && !modifiedFilterDataList.contains("timesheetApprovalTimesheetSortOrder")) {
            modifiedFilterDataList.add("timesheetApprovalTimesheetSortOrder")
            modifiedData.put("timesheetApprovalTimesheetSortOrder", this.sortOrder)
            editor.putString("sortOrder", this.sortOrder)
        }
        // The group sort order is compared and staged like the other fields but is never added to
        // the JSON, so it stays a local preference.
        val sortGroupOrder = filterDataPreference.getString("sortGroupOrder", "")
        if (sortGroupOrder!= this.sortGroupOrder && !modifiedFilterDataList.contains("timesheetApprovalTimesheetSortGroupOrder")) {
            modifiedFilterDataList.add("timesheetApprovalTimesheetSortGroupOrder")
            editor.putString("sortGroupOrder", this.sortGroupOrder)
        }

        // All-timesheets tab: the period and dates are sent to the server and staged. An empty
        // startDate or endDate is skipped, so an empty date is never sent.
        if(isFromTab.equals("allTimesheet", ignoreCase = true)) {
            val customdate = filterDataPreference.getString("customDate", "")
            if(customdate != customDateOptions[customDateSpinner!!.selectedItemPosition] && !modifiedFilterDataList.contains("timesheetApprovalLWFPeriod")) {
                modifiedFilterDataList.add("timesheetApprovalLWFPeriod")
                modifiedData.put("timesheetApprovalLWFPeriod", customDateOptions[customDateSpinner!!.selectedItemPosition])
                editor.putString("customDate", customDateOptions[customDateSpinner!!.selectedItemPosition])
            }
            if(startDate != "" && filterDataPreference.getString("startDate", "") != startDate) {
                if(!modifiedFilterDataList.contains("timesheetApprovalLWFPeriodStartDate")) {
                    modifiedFilterDataList.add("timesheetApprovalLWFPeriodStartDate")
                    modifiedData.put("timesheetApprovalLWFPeriodStartDate", startDate)
                    editor.putString("startDate", startDate)
                }
            }
            if(endDate != "" && filterDataPreference.getString("endDate", "") != endDate) {
                if(!modifiedFilterDataList.contains("timesheetApprovalLWFPeriodEndDate")) {
                    modifiedFilterDataList.add("timesheetApprovalLWFPeriodEndDate")
                    modifiedData.put("timesheetApprovalLWFPeriodEndDate", endDate)
                    editor.putString("endDate", endDate)
                }
            }
        }
        else {
            // Action-required tab: the period and dates are only staged locally under the
            // ActionRequired keys, and none of them is added to the JSON.
            val customdate = filterDataPreference.getString("customDateActionRequired", "")
            if (customdate != customDateOptions[customDateSpinner!!.selectedItemPosition] && !modifiedFilterDataList.contains("timesheetApprovalLWFActionRequiredPeriod")) {
                modifiedFilterDataList.add("timesheetApprovalLWFActionRequiredPeriod")
                editor.putString("customDateActionRequired", customDateOptions[customDateSpinner!!.selectedItemPosition])
            }
            if (startDate != "" && filterDataPreference.getString("startDateActionRequired", "") != startDate) {
                    if (!modifiedFilterDataList.contains("timesheetApprovalLWFActionRequiredPeriodStartDate")) {
                        modifiedFilterDataList.add("timesheetApprovalLWFActionRequiredPeriodStartDate")
                        editor.putString("startDateActionRequired", startDate)
                    }
                }
            if (endDate != "" && filterDataPreference.getString("endDateActionRequired", "") != endDate) {
                    if (!modifiedFilterDataList.contains("timesheetApprovalLWFActionRequiredPeriodEndDate")) {
                        modifiedFilterDataList.add("timesheetApprovalLWFActionRequiredPeriodEndDate")
                        editor.putString("endDateActionRequired", endDate)
                    }
                }
        }
        // Check For All Status
        if (statusModifiedNewList.contains(StatusModel("TS_All", true))) {
        if(isFromTab.equals("allTimesheet", ignoreCase = true)) {
            modifiedData.put("timesheetApprovalLWFStatusFilter", "TS_Review,TS_ReviewRM,TS_NotStarted,TS_Approv,TS_Active,TS_ReActive,TS_Reject,TS_ReSubmit,TS_ReSubmitRM,TS_RMApprov,TS_PMApprov")
        }
            editor.putString("status", "TS_Review,TS_ReviewRM,TS_NotStarted,TS_Approv,TS_Active,TS_ReActive,TS_Reject,TS_ReSubmit,TS_ReSubmitRM,TS_RMApprov,TS_PMApprov")
            editor.putString("statusActionRequired", "TS_Review,TS_ReviewRM,TS_NotStarted,TS_Approv,TS_Active,TS_ReActive,TS_Reject,TS_ReSubmit,TS_ReSubmitRM,TS_RMApprov,TS_PMApprov")
        }
        else {
            // Otherwise the status string is rebuilt from the edits and the baseline.
            status = ""
            var toBeRemovedList = ArrayList<String>()
            var intersectionList = ArrayList<StatusModel?>()
            var checkedList = ArrayList<StatusModel?>()
            var uncheckedList = ArrayList<StatusModel?>()
            intersectionList.clear()
            checkedList.clear()
            uncheckedList.clear()
            // Splits the edits by checked state. The order of edits is kept, so ticked codes come
            // first in the final string.
            for (i in statusModifiedNewList.indices) {
                if(statusModifiedNewList[i]?.isChecked!!) {
                    checkedList.add(statusModifiedNewList[i])
                }
                else {
                    uncheckedList.add(statusModifiedNewList[i])
                }
            }
            // Merges the user's edits with the statuses loaded from the server. Unchecked entries
            // are removed by status name from a copy of statusNewList, which holds every loaded
            // status as checked. Example: loaded [TS_Review,
            // TS_Approv], the user unticks Approved and ticks Rejected; checkedList is
            // [TS_Reject], TS_Approv is removed from the loaded list, and the result is
            // "TS_Reject,TS_Review".
            if (uncheckedList?.size!! > 0 && statusNewList?.size!! > 0) {
                intersectionList.clear()
                toBeRemovedList.clear()
                // intersectionList is a copy, so neither the edits nor the loaded baseline change
                // for any later call.
                intersectionList = ArrayList(statusNewList)
                for(i in uncheckedList.indices) {
                    intersectionList.removeAll { it?.status == uncheckedList[i]?.status }
                }
            } else if (statusNewList?.size!! > 0) {
                intersectionList.clear()
                intersectionList = statusNewList
            }
            // The remaining baseline codes are appended after the ticked ones.
            if(intersectionList?.size!! > 0) {
                checkedList.addAll(intersectionList)
            }
            // Joins with a leading comma and then drops the first character. For [TS_Reject,
            // TS_Review] the loop builds ",TS_Reject,TS_Review" and the result is
            // "TS_Reject,TS_Review". With no entries the string stays empty.
            for(i in checkedList.indices) {
                status = status + "," + checkedList[i]?.status
            }
            if (status != "" && status.contains(",")) {
                status = status.substring(1)
            }
            // On the all-timesheets tab the status filter is sent even when no box was touched, in
            // which case it equals the baseline. The preference is staged only when there were
            // edits. The action-required tab stages its key under the same condition and sends
            // nothing.
            if(isFromTab.equals("allTimesheet", ignoreCase = true)) {
                modifiedData.put("timesheetApprovalLWFStatusFilter", status)
                if(statusModifiedNewList?.size!! > 0) {
                    editor.putString("status", status)
                }
            }
            else if(isFromTab.equals("actionRequired", ignoreCase = true)) {
                if(statusModifiedNewList?.size!!>0) {
                    editor.putString("statusActionRequired", status)
                }
            }
        }
        // The changes are staged; they reach preferences only after a successful save or in demo
        // mode, so a retry after a failed save still finds them changed.
        pendingEditor = editor
        return modifiedData
    }

    /*
    * if the options has been changed shows alert when back button is clicked
    * otherwise calls super.onBackPressed()
    * */
    override fun onBackPressed() {
        // isActivityDirty comes from the base class and is set through markActivityDirty.
        // Confirming discards the edits: nothing is applied to preferences, this screen closes,
        // and the summary screen is restarted with FLAG_ACTIVITY_CLEAR_TOP and the same extras.
        if (isActivityDirty) {
            showCancelAlert(R.string.back_label) { _, _ ->
                finish()
                val intent = Intent(this@ActionRequiredFilterActivity,
                            TimesheetsApprovalsSummaryActivity::class.java)
                intent.putExtra("isFromTab", isFromTab)
                intent.putExtra("approvingAs", approvingAsValue)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Records status edits made by touch. isPressed is false when code sets isChecked, as
     * updateUIViews and the All branch do, so only taps reach the when; this keeps the
     * programmatic unticking of the All box from clearing the edit list. Each individual box
     * follows one pattern: untick All, expand a TS_All marker, drop any previous entry for its
     * code, add an entry with the new state and mark the screen dirty.
     */
    override fun onCheckedChanged(theCheckbox: CompoundButton, isChecked: Boolean) {
        if (theCheckbox.isPressed) {
            when (theCheckbox.id) {
                R.id.approved_checkbox -> {
                    allCheckbox!!.isChecked = false
                    approvedCheckbox!!.isChecked = isChecked
                    // When All was the last choice, the marker is replaced by unchecked entries
                    // for the eight individual codes, so every code not ticked afterwards is
                    // removed from the baseline. Example: ticking All and then Approved leaves
                    // TS_Approv checked and the other seven unchecked, which removes those seven
                    // codes from the baseline.
                    if (statusModifiedNewList.contains(StatusModel("TS_All", true))) {
                            statusModifiedNewList?.remove(StatusModel("TS_All", true))
                            statusModifiedNewList?.add(StatusModel("TS_Approv", false))
                            statusModifiedNewList?.add(StatusModel("TS_NotStarted", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReActive", false))
                            statusModifiedNewList?.add(StatusModel("TS_PMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Reject", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReSubmit", false))
                            statusModifiedNewList?.add(StatusModel("TS_RMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Review", false))
                    }
                    // At most one entry per code is kept. Whichever state is present is removed
                    // before the new one is added, so repeated taps leave only the latest state.
                    if (statusModifiedNewList.contains(StatusModel("TS_Approv", true)) ||statusModifiedNewList.contains(StatusModel("TS_Approv", false))) {
                        if (statusModifiedNewList!!.contains(StatusModel("TS_Approv", true))) {
                            statusModifiedNewList.remove(StatusModel("TS_Approv", true))
                        }
                        else if(statusModifiedNewList.contains(StatusModel("TS_Approv", false))){
                            statusModifiedNewList.remove(StatusModel("TS_Approv", false))
                        }
                    }
                    if (isChecked) {
                        if (!statusModifiedNewList!!.contains(StatusModel("TS_Approv", true))) {
                            statusModifiedNewList.add(StatusModel("TS_Approv", isChecked))
                        }
                    }
                    else {
                        if (!statusModifiedNewList!!.contains(StatusModel("TS_Approv", false))) {
                            statusModifiedNewList.add(StatusModel("TS_Approv", isChecked))
                        }
                    }
                    markActivityDirty()
                }

                // Ticking All replaces every edit with the single TS_All marker. Unticking it
                // empties the edits, so getModifiedData falls back to the baseline loaded from the
                // server. The individual boxes are then unticked in code, which this listener
                // ignores because they are not pressed.
                R.id.all_status_tick -> {
                    if (isChecked) {
                        statusModifiedNewList?.clear()
                        statusModifiedNewList?.add(StatusModel("TS_All", true))
                    }
                    else {
                        statusModifiedNewList?.clear()
                    }
                    // statusNewList only ever holds the eight individual codes, never TS_All, so
                    // this test passes on every tap and the screen is marked dirty.
                    if(!statusNewList.contains(StatusModel("TS_All", isChecked))) {
                            markActivityDirty()
                    }
                    approvedCheckbox!!.isChecked = false
                    notStartedCheckbox!!.isChecked = false
                    notSubmittedCheckbox!!.isChecked = false
                    pmApprovedCheckbox!!.isChecked = false
                    rejectedCheckbox!!.isChecked = false
                    resubmittedCheckbox!!.isChecked = false
                    rmApprovedCheckbox!!.isChecked = false
                    submittedCheckbox!!.isChecked = false
                    allCheckbox!!.isChecked = isChecked
                }

                // The not-submitted box records its edit under TS_ReActive, the code the baseline
                // uses for both TS_ReActive and TS_Active, so unticking it removes that one
                // baseline entry.
                R.id.not_submitted_checkbox -> {
                    allCheckbox!!.isChecked = false
                    notSubmittedCheckbox!!.isChecked = isChecked
                    if (statusModifiedNewList.contains(StatusModel("TS_All", true))) {
                            statusModifiedNewList?.remove(StatusModel("TS_All", true))
                            statusModifiedNewList?.add(StatusModel("TS_Approv", false))
                            statusModifiedNewList?.add(StatusModel("TS_NotStarted", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReActive", false))
                            statusModifiedNewList?.add(StatusModel("TS_PMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Reject", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReSubmit", false))
                            statusModifiedNewList?.add(StatusModel("TS_RMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Review", false))
                    }
                    if (statusModifiedNewList.contains(StatusModel("TS_ReActive", true)) ||statusModifiedNewList.contains(StatusModel("TS_ReActive", false))) {
                        if (statusModifiedNewList.contains(StatusModel("TS_ReActive", true))) {
                            statusModifiedNewList!!.remove(StatusModel("TS_ReActive", true))
                        }
                        else if(statusModifiedNewList.contains(StatusModel("TS_ReActive", false))){
                            statusModifiedNewList.remove(StatusModel("TS_ReActive", false))
                        }
                    }
                    if (isChecked) {
                        if (!statusModifiedNewList!!.contains(StatusModel("TS_ReActive", true))) {
                            statusModifiedNewList!!.add(StatusModel("TS_ReActive", isChecked))
                        }
                    }
                    else {
                        if (!statusModifiedNewList!!.contains(StatusModel("TS_ReActive", false))) {
                            statusModifiedNewList!!.add(StatusModel("TS_ReActive", isChecked))
                        }
                    }
                    markActivityDirty()
                }

                R.id.not_started_checkbox -> {
                    allCheckbox!!.isChecked = false
                    notStartedCheckbox!!.isChecked = isChecked
                    if (statusModifiedNewList.contains(StatusModel("TS_All", true))) {
                            statusModifiedNewList?.remove(StatusModel("TS_All", true))
                            statusModifiedNewList?.add(StatusModel("TS_Approv", false))
                            statusModifiedNewList?.add(StatusModel("TS_NotStarted", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReActive", false))
                            statusModifiedNewList?.add(StatusModel("TS_PMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Reject", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReSubmit", false))
                            statusModifiedNewList?.add(StatusModel("TS_RMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Review", false))
                    }
                    if (statusModifiedNewList.contains(StatusModel("TS_NotStarted", true)) ||statusModifiedNewList.contains(StatusModel("TS_NotStarted", false))) {
                        if (statusModifiedNewList!!.contains(StatusModel("TS_NotStarted", true) )) {
                            statusModifiedNewList!!.remove(StatusModel("TS_NotStarted", true))
                        }
                         else if(statusModifiedNewList.contains(StatusModel("TS_NotStarted", false))){
                            statusModifiedNewList.remove(StatusModel("TS_NotStarted", false))
                        }
                    }
                    if (isChecked) {
                        if (!statusModifiedNewList!!.contains(StatusModel("TS_NotStarted", true))) {
                            statusModifiedNewList!!.add(StatusModel("TS_NotStarted", isChecked))
                        }
                    }
                    else {
                        if (!statusModifiedNewList!!.contains(StatusModel("TS_NotStarted", false))) {
                            statusModifiedNewList!!.add(StatusModel("TS_NotStarted", isChecked))
                        }
                    }
                    markActivityDirty()
                }

                R.id.rejected_checkbox -> {
                    allCheckbox!!.isChecked = false
                    rejectedCheckbox!!.isChecked = isChecked
                    if (statusModifiedNewList.contains(StatusModel("TS_All", true))) {
                            statusModifiedNewList?.remove(StatusModel("TS_All", true))
                            statusModifiedNewList?.add(StatusModel("TS_Approv", false))
                            statusModifiedNewList?.add(StatusModel("TS_NotStarted", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReActive", false))
                            statusModifiedNewList?.add(StatusModel("TS_PMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Reject", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReSubmit", false))
                            statusModifiedNewList?.add(StatusModel("TS_RMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Review", false))
                    }
                    if (statusModifiedNewList.contains(StatusModel("TS_Reject", true)) ||statusModifiedNewList.contains(StatusModel("TS_Reject", false))) {
                        if (statusModifiedNewList.contains(StatusModel("TS_Reject", true))) {
                            statusModifiedNewList.remove(StatusModel("TS_Reject", true))
                        }
                        else if(statusModifiedNewList.contains(StatusModel("TS_Reject", false))){
                            statusModifiedNewList.remove(StatusModel("TS_Reject", false))
                        }
                    }
                    if (isChecked) {
                        if (!statusModifiedNewList.contains(StatusModel("TS_Reject", true))) {
                            statusModifiedNewList.add(StatusModel("TS_Reject", isChecked))
                        }
                    }
                    else {
                        if (!statusModifiedNewList.contains(StatusModel("TS_Reject", false))) {
                            statusModifiedNewList.add(StatusModel("TS_Reject", isChecked))
                        }
                    }
                    markActivityDirty()
                }

                R.id.pm_approved_checkbox -> {
                    allCheckbox!!.isChecked = false
                    pmApprovedCheckbox!!.isChecked = isChecked
                    if (statusModifiedNewList.contains(StatusModel("TS_All", true))) {
                            statusModifiedNewList?.remove(StatusModel("TS_All", true))
                            statusModifiedNewList?.add(StatusModel("TS_Approv", false))
                            statusModifiedNewList?.add(StatusModel("TS_NotStarted", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReActive", false))
                            statusModifiedNewList?.add(StatusModel("TS_PMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Reject", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReSubmit", false))
                            statusModifiedNewList?.add(StatusModel("TS_RMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Review", false))
                    }
                    if (statusModifiedNewList.contains(StatusModel("TS_PMApprov", true)) ||statusModifiedNewList.contains(StatusModel("TS_PMApprov", false))) {
                        if (statusModifiedNewList.contains(StatusModel("TS_PMApprov", true))) {
                            statusModifiedNewList.remove(StatusModel("TS_PMApprov", true))
                        }
                        else if(statusModifiedNewList.contains(StatusModel("TS_PMApprov", false))){
                            statusModifiedNewList.remove(StatusModel("TS_PMApprov", false))
                        }
                    }
                    if (isChecked) {
                        if (!statusModifiedNewList.contains(StatusModel("TS_PMApprov", true))) {
                            statusModifiedNewList.add(StatusModel("TS_PMApprov", isChecked))
                        }
                    }
                    else {
                        if (!statusModifiedNewList.contains(StatusModel("TS_PMApprov", false))) {
                            statusModifiedNewList.add(StatusModel("TS_PMApprov", isChecked))
                        }
                    }
                    markActivityDirty()
                }

                // Recorded as TS_ReSubmit, the baseline code that also stands for TS_ReSubmitRM.
                R.id.resubmitted_checkbox -> {
                    allCheckbox!!.isChecked = false
                    resubmittedCheckbox!!.isChecked = isChecked
                    if (statusModifiedNewList.contains(StatusModel("TS_All", true))) {
                            statusModifiedNewList?.remove(StatusModel("TS_All", true))
                            statusModifiedNewList?.add(StatusModel("TS_Approv", false))
                            statusModifiedNewList?.add(StatusModel("TS_NotStarted", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReActive", false))
                            statusModifiedNewList?.add(StatusModel("TS_PMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Reject", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReSubmit", false))
                            statusModifiedNewList?.add(StatusModel("TS_RMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Review", false))
                    }
                    if (statusModifiedNewList.contains(StatusModel("TS_ReSubmit", true)) ||statusModifiedNewList.contains(StatusModel("TS_ReSubmit", false))) {
                        if (statusModifiedNewList.contains(StatusModel("TS_ReSubmit", true))) {
                            statusModifiedNewList.remove(StatusModel("TS_ReSubmit", true))
                        }
                        else if(statusModifiedNewList.contains(StatusModel("TS_ReSubmit", false))){
                            statusModifiedNewList.remove(StatusModel("TS_ReSubmit", false))
                        }
                    }
                    if (isChecked) {
                        if (!statusModifiedNewList.contains(StatusModel("TS_ReSubmit", true))) {
                            statusModifiedNewList.add(StatusModel("TS_ReSubmit", isChecked))
                        }
                    } else {
                        if (!statusModifiedNewList.contains(StatusModel("TS_ReSubmit", false))) {
                            statusModifiedNewList.add(StatusModel("TS_ReSubmit", isChecked))
                        }
                    }
                    markActivityDirty()
                }

                R.id.rm_approved_checkbox -> {
                    allCheckbox!!.isChecked = false
                    rmApprovedCheckbox!!.isChecked = isChecked
                    if (statusModifiedNewList.contains(StatusModel("TS_All", true))) {
                            statusModifiedNewList?.remove(StatusModel("TS_All", true))
                            statusModifiedNewList?.add(StatusModel("TS_Approv", false))
                            statusModifiedNewList?.add(StatusModel("TS_NotStarted", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReActive", false))
                            statusModifiedNewList?.add(StatusModel("TS_PMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Reject", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReSubmit", false))
                            statusModifiedNewList?.add(StatusModel("TS_RMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Review", false))
                    }
                    if (statusModifiedNewList.contains(StatusModel("TS_RMApprov", true)) ||statusModifiedNewList.contains(StatusModel("TS_RMApprov", false))) {
                        if (statusModifiedNewList.contains(StatusModel("TS_RMApprov", true))) {
                            statusModifiedNewList.remove(StatusModel("TS_RMApprov", true))
                        }
                        else if(statusModifiedNewList.contains(StatusModel("TS_RMApprov", false))){
                            statusModifiedNewList.remove(StatusModel("TS_RMApprov", false))
                        }
                    }
                    if (isChecked) {
                        if (!statusModifiedNewList.contains(StatusModel("TS_RMApprov", true))) {
                            statusModifiedNewList.add(StatusModel("TS_RMApprov", isChecked))
                        }
                    }
                    else {
                        if (!statusModifiedNewList.contains(StatusModel("TS_RMApprov", false))) {
                            statusModifiedNewList.add(StatusModel("TS_RMApprov", isChecked))
                        }
                    }
                    markActivityDirty()
                }

                // Recorded as TS_Review, the baseline code that also stands for TS_ReviewRM.
                R.id.submitted_checkbox -> {
                    allCheckbox!!.isChecked = false
                    submittedCheckbox!!.isChecked = isChecked
                    if (statusModifiedNewList.contains(StatusModel("TS_All", true))){
                            statusModifiedNewList?.remove(StatusModel("TS_All", true))
                            statusModifiedNewList?.add(StatusModel("TS_Approv", false))
                            statusModifiedNewList?.add(StatusModel("TS_NotStarted", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReActive", false))
                            statusModifiedNewList?.add(StatusModel("TS_PMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Reject", false))
                            statusModifiedNewList?.add(StatusModel("TS_ReSubmit", false))
                            statusModifiedNewList?.add(StatusModel("TS_RMApprov", false))
                            statusModifiedNewList?.add(StatusModel("TS_Review", false))
                    }
                    if (statusModifiedNewList.contains(StatusModel("TS_Review", true)) ||statusModifiedNewList.contains(StatusModel("TS_Review", false))) {
                        if (statusModifiedNewList.contains(StatusModel("TS_Review", true))) {
                            statusModifiedNewList.remove(StatusModel("TS_Review", true))
                        }
                        else if(statusModifiedNewList.contains(StatusModel("TS_Review", false))){
                            statusModifiedNewList.remove(StatusModel("TS_Review", false))
                        }
                    }
                    if (isChecked) {
                        if (!statusModifiedNewList.contains(StatusModel("TS_Review", true))) {
                            statusModifiedNewList.add(StatusModel("TS_Review", isChecked))
                        }
                    }
                    else {
                        if (!statusModifiedNewList.contains(StatusModel("TS_Review", false))) {
                            statusModifiedNewList.add(StatusModel("TS_Review", isChecked))
                        }
                    }
                    markActivityDirty()
                }
            }
        }
    }

    /**
     * Each icon toggles its own flag and forces its partner to the opposite value, so a pair
     * always has exactly one side active. Tapping the active ascending icon therefore switches to
     * descending: sortByAsc becomes false, sortByDsc becomes true, and the icons swap. Every tap
     * marks the screen dirty, even if the resulting order equals the stored one.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.sort_asc -> {
                sortByAsc = !sortByAsc
                if(sortByAsc) {
                    sortByDsc = false
                    sortAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_asc))
                    sortDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_desc))
                }
                else {
                    sortByDsc = true
                    sortAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_asc))
                    sortDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_desc))
                }
                markActivityDirty()
            }
            R.id.sort_dsc -> {
                sortByDsc = !sortByDsc
                if(sortByDsc) {
                    sortByAsc = false
                    sortAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_asc))
                    sortDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_desc))
                }
                else {
                    sortByAsc = true
                    sortAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_asc))
                    sortDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_desc))
                }
                markActivityDirty()
            }
            R.id.sort_group_asc -> {
                sortByGroupAsc = !sortByGroupAsc
                if(sortByGroupAsc) {
                    sortByGroupDsc = false
                    sortGroupAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_asc))
                    sortGroupDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_desc))
                }
                else {
                    sortByGroupDsc = true
                    sortGroupAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_asc))
                    sortGroupDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_desc))
                }
                markActivityDirty()
            }
            R.id.sort_group_dsc -> {
                sortByGroupDsc = !sortByGroupDsc
                if(sortByGroupDsc) {
                    sortByGroupAsc = false
                    sortGroupAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_asc))
                    sortGroupDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_desc))
                }
                else {
                    sortByGroupAsc = true
                    sortGroupAsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_active_asc))
                    sortGroupDsc!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_inactive_desc))
                }
                markActivityDirty()
            }
        }
    }

    /**
     * The view model must exist before drawActivity, which requests the filter and observes the
     * view model. The four extras are read with !!, so a caller must supply approvingAs, isFromTab
     * and both actionRequiredCustom dates; each may be empty but not absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_required_filters)
        approvalsActionRequiredViewModel = ViewModelProvider(this).get(ApprovalsActionRequiredViewModel::class.java)
        if (intent != null) {
            approvingAsValue = intent.getStringExtra("approvingAs")!!
            isFromTab = intent.getStringExtra("isFromTab")!!
            startDateFromServer = intent.getStringExtra("actionRequiredCustomStartDate")!!
            endDateFromServer = intent.getStringExtra("actionRequiredCustomEndDate")!!
        }
        drawActivity()
    }

    /**
     * Hides refresh and search and decides whether save is shown. For each visible status box it
     * records true when the box is unticked and false when it is ticked. GONE boxes report isShown
     * as false and are skipped.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.default_actionbar_menu, menu)
        menu.findItem(R.id.refresh).isVisible = false
        menu.findItem(R.id.action_search).isVisible = false
        save = menu.findItem(R.id.save)
        if(allCheckbox != null && approvedCheckbox != null && notStartedCheckbox  != null &&
                notSubmittedCheckbox != null && pmApprovedCheckbox != null && rejectedCheckbox != null &&
                resubmittedCheckbox != null && rmApprovedCheckbox != null && submittedCheckbox != null) {
            val visibilityStatus = ArrayList<Boolean>()
            if(allCheckbox!!.isShown) {
                if(allCheckbox!!.isChecked != true) {
                    visibilityStatus.add(true)
                }
                else {
                    visibilityStatus.add(false)
                }
            }
            if(approvedCheckbox!!.isShown) {
                if(approvedCheckbox!!.isChecked != true) {
                    visibilityStatus.add(true)
                }
                else {
                    visibilityStatus.add(false)
                }
            }
            if(notStartedCheckbox!!.isShown) {
                if(notStartedCheckbox!!.isChecked != true) {
                    visibilityStatus.add(true)
                }
                else {
                    visibilityStatus.add(false)
                }
            }
            if(notSubmittedCheckbox!!.isShown) {
                if(notSubmittedCheckbox!!.isChecked != true) {
                    visibilityStatus.add(true)
                }
                else {
                    visibilityStatus.add(false)
                }
            }
            if(pmApprovedCheckbox!!.isShown) {
                if(pmApprovedCheckbox!!.isChecked != true) {
                    visibilityStatus.add(true)
                }
                else {
                    visibilityStatus.add(false)
                }
            }
            if(rejectedCheckbox!!.isShown) {
                if(rejectedCheckbox!!.isChecked != true) {
                    visibilityStatus.add(true)
                }
                else {
                    visibilityStatus.add(false)
                }
            }
            if(resubmittedCheckbox!!.isShown) {
                if(resubmittedCheckbox!!.isChecked != true) {
                    visibilityStatus.add(true)
                }
                else {
                    visibilityStatus.add(false)
                }
            }
            if(rmApprovedCheckbox!!.isShown) {
                if(rmApprovedCheckbox!!.isChecked != true) {
                    visibilityStatus.add(true)
                }
                else {
                    visibilityStatus.add(false)
                }
            }
            if(submittedCheckbox!!.isShown) {
                if(submittedCheckbox!!.isChecked != true) {
                    visibilityStatus.add(true)
                }
                else {
                    visibilityStatus.add(false)
                }
            }
            // Save is shown only when at least one visible box is ticked and the screen is dirty.
            // With no visible box ticked, save is hidden whatever the dirty state. A ticked box on
            // a clean screen leaves save as the menu resource declares it.
            if (visibilityStatus.contains(false)) {
                if (isDirtyActivity) {
                    save!!.isVisible = true
                }
            }
            else {
                save!!.isVisible = false
            }
        }
        else {
            // Before the checkboxes are bound, save simply follows the dirty state.
            save!!.isVisible = isDirtyActivity
        }
        return super.onCreateOptionsMenu(menu)
    }
    /**
     * Marks the screen dirty when a spinner moves away from the value stored in preferences, after
     * each spinner's first event has been swallowed. Selections made by updateUIViews land on the
     * value just stored, so they do not count as edits. When a key is absent, the comparison uses
     * none, ResourceName or Custom.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if ((parent as Spinner).id == R.id.group_by_spinner) {
            if(!isSelectedGroupBy) {
                isSelectedGroupBy = true
                return
            }
            if (!groupByOptions[groupBySpinner!!.selectedItemPosition].equals(filterDataPreference.getString("groupBy", "none"), ignoreCase = true)) {
                markActivityDirty()
            }
        } else if (parent.id == R.id.sort_by_spinner) {
            if(!isSelectedSortBy) {
                isSelectedSortBy = true
                return
            }
            if (!sortByOptions[sortBySpinner!!.selectedItemPosition].equals(filterDataPreference.getString("sortBy", "ResourceName"), ignoreCase = true)) {
                markActivityDirty()
            }
        }
        else if (parent.id == R.id.custom_date_spinner) {
            if(!isSelectedCustomBy) {
                isSelectedCustomBy = true
                return
            }
            // The period is compared with the key of the current tab. These are exact string
            // comparisons, so any other isFromTab value skips both checks.
            if (isFromTab == "allTimesheet") {
                if ((!customDateOptions[customDateSpinner!!.selectedItemPosition].equals(filterDataPreference.getString("customDate", "Custom"), ignoreCase = true))) {
                    markActivityDirty()
                }
            }
            if (isFromTab == "actionRequired") {
                if ((!customDateOptions[customDateSpinner!!.selectedItemPosition].equals(filterDataPreference.getString("customDateActionRequired", "Custom"), ignoreCase = true))) {
                    markActivityDirty()
                }
            }

            // Custom shows the date rows and refills them: on the action-required tab from the
            // stored dates or else the intent range, and on the all-timesheets tab from the dates
            // last loaded from the server. These refills change only the text, not startDate or
            // endDate.
            if("Custom" == customDateOptions[position]) {
                startDateLayout?.visibility = View.VISIBLE
                endDateLayout?.visibility = View.VISIBLE
                if(isFromTab.equals("actionRequired", ignoreCase = true)) {
                    if (filterDataPreference.getString("startDateActionRequired", "") == "") {
                        if(startDateFromServer != null && startDateFromServer != "") {
                            startDateValue!!.setText(dateFormat.format(sdf.parse(startDateFromServer)!!))
                        }
                    }
                    else {
                        startDateValue!!.setText(dateFormat.format(sdf.parse(filterDataPreference.getString("startDateActionRequired", ""))))
                    }
                    if (filterDataPreference.getString("endDateActionRequired", "") == "") {
                        if(endDateFromServer != null && endDateFromServer != "") {
                            endDateValue!!.setText(dateFormat.format(sdf.parse(endDateFromServer)!!))
                        }
                    }
                    else {
                        endDateValue!!.setText(dateFormat.format(sdf.parse(filterDataPreference.getString("endDateActionRequired", ""))))
                    }
                }
                else if(isFromTab.equals("allTimesheet", ignoreCase = true)) {
                    if(startDateOther != null && startDateOther != "") {
                        startDateValue!!.setText(dateFormat.format(sdf.parse(startDateOther)!!))
                    }
                    if(endDateOther != null && endDateOther != "") {
                        endDateValue!!.setText(dateFormat.format(sdf.parse(endDateOther)!!))
                    }
                }
            }
            else {
                // A preset period hides the rows. startDate and endDate keep their values and are
                // still compared and staged by getModifiedData.
                startDateLayout?.visibility = View.GONE
                endDateLayout?.visibility = View.GONE
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Handles the save item. The date order is validated first, and a failure shows a dialog
     * without staging anything. Otherwise the changes are staged and, with a network, sent through
     * the view model, whose saveFilterData observer finishes the screen. Other items fall through
     * to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                if (compareStartEndDate()) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(getString(R.string.end_date_greater))
                            .setCancelable(true)
                            .setPositiveButton(R.string.ok_label) { dialog, _ ->
                                dialog.dismiss()
                            }
                    builder.create().show()
                }
                else if (compareEndStartDate()) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(getString(R.string.start_date_lesser))
                            .setCancelable(true)
                            .setPositiveButton(R.string.ok_label) { dialog, _ ->
                                dialog.dismiss()
                            }
                    builder.create().show()
                }
                else {
                    // getModifiedData only stages the changes; preferences are written once saved.
                    val modifiedData = getModifiedData()
                    // Without a network, the staged editor stays in pendingEditor unapplied, and
                    // the next save tap rebuilds it from scratch in getModifiedData.
                    val isNetworkAvailable = NetworkUtils.networkAvailable()
                    if (isNetworkAvailable) {
                        // Demo logins close the screen without calling the server; the staged
                        // preferences are written here.
                        if (!isDemoModeLogin) {
                            showLoader()
                            approvalsActionRequiredViewModel.saveFilterData(modifiedData)
                        }
                        else {
                            pendingEditor?.apply()
                            pendingEditor = null
                            finish()
                        }
                    } else {
                        dismissLoader()
                        Toast.makeText(context, R.string.network_error_message,
                                    Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Mirrors endDateClicked for the start of the range. The initial date is the stored start for
     * the current tab, the picked value is shown in the display format and kept in startDate in
     * sdf's pattern, and the view stays disabled until the picker reports back.
     */
    fun startDateClicked(v: View) {
        var initDate: Date?
        if (isFromTab.equals("actionRequired")) {
            initDate = if(filterDataPreference.getString("startDateActionRequired", "") != "")
                sdf.parse(filterDataPreference.getString("startDateActionRequired", ""))
            else null
        }
        else {
            initDate = if(filterDataPreference.getString("startDate", "") != "")
                sdf.parse(filterDataPreference.getString("startDate", ""))
            else null
        }

        val args = Bundle()
        if (initDate != null) {
            args.putSerializable("initialDate", initDate)
        }
        args.putBoolean("showTime", showTime)
        args.putInt("titleId", R.string.start_date)
        args.putSerializable("needClearButton", false)
        v.isClickable = false
        val dateTimeFragment = DateTimePickerFragment()
        dateTimeFragment.setSelectDateAndCancelDialog(object : DateTimePickerFragment.SelectDateAndCancelDialog {
            override fun onCancelDialog() {
                v.isClickable = true
            }

            override fun onSelectDateTime(result: Date) {
                markActivityDirty()
                v.findViewById<TextView>(ResourceIds.startDateText).text = dateFormat.format(result).toString()
                startDate = sdf.format(result).toString()
                v.isClickable = true
            }

            override fun onSelectedToday() {
                val date = Date()
                v.findViewById<TextView>(ResourceIds.startDateText).text = dateFormat.format(date).toString()
                startDate = sdf.format(date).toString()
                v.isClickable = true
            }
        })
        dateTimeFragment.arguments = args
        dateTimeFragment.show((context as AppCompatActivity).supportFragmentManager, "DatetimePicker")
    }
}
