/*
 * Lets an approver choose how the activities on one timesheet's detail screen are grouped, sorted
 * and filtered, and sends the changed choices to the server. On creation it copies the timesheet
 * context from the launching intent, builds the spinners and sort arrows, and asks the view model
 * for the current filter settings. When those settings arrive, they are written to the
 * timesheetApprovalsFilterData preferences and the widgets are moved to match. Spinner changes and
 * arrow taps call markActivityDirty. Saving builds a JSON object of only the changed fields and
 * holds back the preference writes until the server confirms or demo mode closes the screen; a
 * confirmed save reopens the details screen with the same extras.
 */
package com.oracle.pgbu.teammember.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.FilterData
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import org.json.JSONObject

/**
 * Acts as the listener for all three spinners and all four sort arrow images, so onItemSelected
 * and onClick tell the sources apart by view id.
 */
class ApprovalsTimesheetDetailsFilterActivity : TeamMemberActivity(),
    AdapterView.OnItemSelectedListener, View.OnClickListener {
    private lateinit var toolbar: Toolbar
    private lateinit var groupBySpinner: Spinner
    private lateinit var sortBySpinner: Spinner
    private lateinit var filterBySpinner: Spinner
    private lateinit var sortAsc: ImageView
    private lateinit var sortDsc: ImageView
    private lateinit var sortGroupAsc: ImageView
    private lateinit var sortGroupDsc: ImageView
    /**
     * Assigned only when onCreateOptionsMenu inflates the menu.
     */
    private lateinit var save: MenuItem

    /**
     * Each spinner's first onItemSelected callback only sets its flag here, so that initial
     * callback never marks the screen dirty.
     */
    private var isSelectedGroupBy = false
    private var isSelectedSortBy = false
    private var isSelectedFilterBy = false
    /**
     * Ascending and descending flags for the activity sort order; onClick and updateUIViews keep
     * at most one of the pair true, and getModifiedData turns them into SO_ASC or SO_DSC.
     */
    private var sortByAsc = false
    private var sortByDsc = false
    /**
     * Same pair for the group order; it follows the same rules as the activity sort flags above.
     */
    private var sortByGroupAsc = false
    private var sortByGroupDsc = false
    private var isSelected = false

    /**
     * Codes built by getModifiedData; each keeps its previous value (initially empty) when neither
     * flag of its pair is set.
     */
    private var sortOrder = ""
    private var sortGroupOrder = ""

    /**
     * Timesheet context copied from the launching intent in onCreate and handed back unchanged
     * whenever the details screen is restarted; timesheetStatus travels under the key
     * timsheetStatus in both directions.
     */
    private var timesheetId: String = ""
    private var resourceId: String = ""
    private var approvingAs: String = ""
    private var lastReviewer: String = ""
    private var lastReviewedDate: String = ""
    private var totalHours: String = ""
    private var isFromTab: String = ""
    private var timesheetStatus: String = ""
    private var startDate: String = ""
    private var emailAddress: String = ""
    private var endDate: String = ""
    private var totalActivityHours: String = "0.0"
    private lateinit var approvalsActionRequiredViewModel:
            ApprovalsActionRequiredViewModel

    /**
     * Field keys already placed in the current JSON; cleared at the start of each getModifiedData
     * call, so its contains checks only act within one call.
     */
    private var modifiedFilterDataList: ArrayList<String> = arrayListOf()

    /**
     * Preference writes staged by getModifiedData; applied and cleared only after a successful
     * server save or in demo mode, so an error or an offline save leaves the stored values as they
     * were.
     */
    private var pendingEditor: SharedPreferences.Editor? = null

    /**
     * Shared store for this screen's choices: the filterData observer writes the server values
     * here, and onItemSelected and getModifiedData compare the widgets against it.
     */
    val filterDetailsDataPreference =
        TeamMemberApplication.getAppContext()
            .getSharedPreferences("timesheetApprovalsFilterData", Context.MODE_PRIVATE)

    /**
     * Spinner positions are mapped to these codes by index, in both directions, so each array's
     * order has to line up with the entries of its spinner's string array resource; indexOf gives
     * -1 for a code that is not listed.
     */
    private val groupByOptions = arrayOf(
        "none", "ProjectName", "Name", "role",
        "ResourceHourStatus"
    )
    private val sortByOptions = arrayOf(
        "ActivityName", "ProjectName", "wbs",
        "activityStatus", "actualUnits"
    )
    private val filterByOptions = arrayOf(
        "allActivities", "regularActivities",
        "overheadActivities"
    )


    /**
     * Moves the spinners to the codes in data and redraws both arrow pairs. Example: a sort order
     * of SO_DSC sets sortByDsc, clears sortByAsc and shows the reverse drawables on both activity
     * arrows. An order value that is neither SO_ASC nor SO_DSC leaves that pair's flags and images
     * as they were.
     */
    private fun updateUIViews(data:FilterData) {

        groupBySpinner.setSelection(groupByOptions.indexOf(data.timesheetApprovalDetailsGroupBy))

        sortBySpinner.setSelection(sortByOptions.indexOf(data.timesheetApprovalDetailsSortBy))

        filterBySpinner.setSelection(filterByOptions.indexOf(data.timesheetApprovalDetailsFilter))


        if (data.timesheetApprovalDetailsSortOrder.equals("SO_ASC", ignoreCase = true)
        ) {
            sortByAsc = true
            sortByDsc = false
            sortAsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_asc))
            sortDsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_dsc))
        } else if (data.timesheetApprovalDetailsSortOrder
                .equals("SO_DSC", ignoreCase = true)
        ) {
            sortByAsc = false
            sortByDsc = true
            sortAsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_desc_reverse))
            sortDsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_reverse))
        }
        // The group order is read from preferences rather than from data; the filterData observer
        // writes it just before calling this method.
        if (filterDetailsDataPreference.getString(
                "sortDetailsGroupOrder",
                ""
            )
                .equals("SO_ASC", ignoreCase = true)
        ) {
            sortByGroupAsc = true
            sortByGroupDsc = false
            sortGroupAsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_asc))
            sortGroupDsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_dsc))
        } else if (filterDetailsDataPreference.getString(
                "sortDetailsGroupOrder",
                ""
            )
                .equals("SO_DSC", ignoreCase = true)
        ) {
            sortByGroupAsc = false
            sortByGroupDsc = true
            sortGroupAsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_desc_reverse))
            sortGroupDsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_reverse))
        }
    }

    /**
     * Wires the views and listeners, binds each spinner to its string array resource, requests the
     * current filter data and registers the three view model observers. It has to run after
     * onCreate assigns approvalsActionRequiredViewModel, because it both calls and observes it.
     */
    fun drawActivity() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        groupBySpinner = findViewById(R.id.groupBySpinner)
        groupBySpinner.onItemSelectedListener = this
        sortBySpinner = findViewById(R.id.sortBySpinner)
        sortBySpinner.onItemSelectedListener = this
        filterBySpinner = findViewById(R.id.filterBySpinner)
        filterBySpinner.onItemSelectedListener = this
        sortAsc = findViewById(R.id.sortAsc)
        sortDsc = findViewById(R.id.sortDsc)
        sortGroupAsc = findViewById(R.id.sortGroupAsc)
        sortGroupDsc = findViewById(R.id.sortGroupDsc)
        sortAsc.setOnClickListener(this)
        sortDsc.setOnClickListener(this)
        sortGroupAsc.setOnClickListener(this)
        sortGroupDsc.setOnClickListener(this)
        // Non-null here because setSupportActionBar was just called with the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeActionContentDescription(R.string.bt_cancel)
        val groupByAdapter = ArrayAdapter.createFromResource(
            this,
            R.array.groupBy_Approvals_Details, R.layout.my_spinner_dropdown_list
        )
        // The closed spinner uses my_spinner_dropdown_list, while the open list uses the platform
        // dropdown item layout.
        groupByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        groupBySpinner.adapter = groupByAdapter
        val sortByAdapter = ArrayAdapter.createFromResource(
            this,
            R.array.sortBy_Approvals_Details, R.layout.my_spinner_dropdown_list
        )
        sortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        sortBySpinner.adapter = sortByAdapter
        val filterByAdapter = ArrayAdapter.createFromResource(
            this,
            R.array.filterBy_Approvals_Details, R.layout.my_spinner_dropdown_list
        )
        filterByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        filterBySpinner.adapter = filterByAdapter

        // When offline, no request is made, so filterData never arrives: the preferences are not
        // refreshed, the spinners stay on their first entries and the arrows keep their layout
        // images.
        val isConnected = NetworkUtils.networkAvailable()

        if (isConnected) {
            showLoader()
            // The result arrives through the filterData observer registered below; registering
            // after the request works because LiveData delivers its latest value to an observer
            // once it becomes active.
            approvalsActionRequiredViewModel.getActionRequiredFilterData()
        } else {
            dismissLoader()
            Toast.makeText(context, R.string.connectivity_error_message, Toast.LENGTH_LONG)
                .show()
        }
        // Shows request or server errors as an alert; errorMessage is passed to getText, so it has
        // to be a string resource id.
        approvalsActionRequiredViewModel.errorHandler.observe(this){ it ->
            dismissLoader()
            Alert(
                context,
                "" + getText(it.errorMessage)
            ).showAlert()
        }
        // Runs after the server accepts the filter JSON. Only at this point are the staged
        // preferences applied; then this screen closes and the details screen is started with the
        // same timesheet extras. FLAG_ACTIVITY_CLEAR_TOP makes an existing details instance in the
        // task take the intent and removes the activities above it, instead of stacking a second
        // one.
        approvalsActionRequiredViewModel.saveFilterData.observe(this){ _ ->
            dismissLoader()
            pendingEditor?.apply()
            pendingEditor = null
            finish()
                val detailsIntent = Intent(
                    this,
                    ApprovalsTimesheetDetailsActivity::class.java
                )
                detailsIntent.putExtra("approvingAs", approvingAs)
                detailsIntent.putExtra("isFromTab", isFromTab)
                detailsIntent.putExtra("timesheetId", timesheetId)
                detailsIntent.putExtra("resourceId", resourceId)
                detailsIntent.putExtra("lastReviewer", lastReviewer)
                detailsIntent.putExtra("lastReviewedDate", lastReviewedDate)
                detailsIntent.putExtra("totalHours", totalHours)
                detailsIntent.putExtra("timsheetStatus", timesheetStatus)
                detailsIntent.putExtra("startDate", startDate)
                detailsIntent.putExtra("endDate", endDate)
                detailsIntent.putExtra("emailAddress", emailAddress)
                detailsIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(detailsIntent)
        }
        // Writes the server values to preferences, so they become the baseline for onItemSelected
        // and getModifiedData. The group order is not taken from the server data: a stored SO_DSC
        // is kept, and anything else, including no stored value (default SO_ASC), becomes SO_ASC.
        approvalsActionRequiredViewModel.filterData.observe(this){
            dismissLoader()
            val editor = filterDetailsDataPreference.edit()
            editor.putString("sortDetailsOrder", it.timesheetApprovalDetailsSortOrder)
            editor.putString("sortDetails", it.timesheetApprovalDetailsSortBy)
            editor.putString("groupByDetails", it.timesheetApprovalDetailsGroupBy)
            editor.putString("filterByDetails", it.timesheetApprovalDetailsFilter)
            if (filterDetailsDataPreference
                    .getString("sortDetailsGroupOrder", "SO_ASC")
                    .equals("SO_DSC", ignoreCase = true)
            ) {
                editor.putString("sortDetailsGroupOrder", "SO_DSC")
            } else {
                editor.putString("sortDetailsGroupOrder", "SO_ASC")
            }
            // apply writes to disk in the background but updates the in-memory values at once, so
            // updateUIViews below already reads the group order written here.
            editor.apply()

            updateUIViews(it)

        }

        // Navigation click goes back to the timesheet details screen
        toolbar.setNavigationOnClickListener {
            finish()
                // Uses the same extras as the save observer, but the staged preferences are not
                // applied on this path, so unsaved choices are dropped.
                val detailsIntent = Intent(
                    this,
                    ApprovalsTimesheetDetailsActivity::class.java
                )
                detailsIntent.putExtra("approvingAs", approvingAs)
                detailsIntent.putExtra("isFromTab", isFromTab)
                detailsIntent.putExtra("timesheetId", timesheetId)
                detailsIntent.putExtra("resourceId", resourceId)
                detailsIntent.putExtra("lastReviewer", lastReviewer)
                detailsIntent.putExtra("lastReviewedDate", lastReviewedDate)
                detailsIntent.putExtra("totalHours", totalHours)
                detailsIntent.putExtra("timsheetStatus", timesheetStatus)
                detailsIntent.putExtra("startDate", startDate)
                detailsIntent.putExtra("endDate", endDate)
                detailsIntent.putExtra("emailAddress", emailAddress)
                detailsIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(detailsIntent)
            onBackPressed()
        }
    }

    /**
     * Builds a JSON object holding only the fields that differ from the stored values, and stages
     * those values in pendingEditor. They reach preferences only after a successful save or in
     * demo mode. Example: stored groupByDetails "none" and the
     * group spinner at position 1 produce {"timesheetApprovalDetailsGroupBy":"ProjectName"}.
     */
    fun getModifiedData(): JSONObject {
        val editor = filterDetailsDataPreference.edit()
        val modifiedView = JSONObject()


        // Neither flag is set only if the server order matched neither code and no arrow was
        // tapped; sortOrder then keeps its previous value.
        if (sortByAsc)
            sortOrder = "SO_ASC"
        else if (sortByDsc)
            sortOrder = "SO_DSC"

        if (sortByGroupAsc)
            sortGroupOrder = "SO_ASC"
        else if (sortByGroupDsc)
            sortGroupOrder = "SO_DSC"

        modifiedFilterDataList.clear()

        // The empty default never equals an option code, so when nothing is stored every field
        // counts as changed.
        val groupByData = filterDetailsDataPreference.getString("groupByDetails", "")
        // selectedItemPosition indexes the option array directly, which relies on the array lining
        // up with the spinner entries.
        if (groupByData != groupByOptions[groupBySpinner.selectedItemPosition]) {
            if (!modifiedFilterDataList.contains("timesheetApprovalDetailsGroupBy")) {
                modifiedFilterDataList.add("timesheetApprovalDetailsGroupBy")
                modifiedView.put(
                    "timesheetApprovalDetailsGroupBy",
                    groupByOptions[groupBySpinner.selectedItemPosition]
                )
                editor.putString(
                    "groupByDetails",
                    groupByOptions[groupBySpinner.selectedItemPosition]
                )
            }

        }

        val filterByData = filterDetailsDataPreference.getString("filterByDetails", "")
        if (filterByData != filterByOptions[filterBySpinner.selectedItemPosition]) {
            if (!modifiedFilterDataList.contains("timesheetApprovalDetailsFilter")) {
                modifiedFilterDataList.add("timesheetApprovalDetailsFilter")
                modifiedView.put(
                    "timesheetApprovalDetailsFilter",
                    filterByOptions[filterBySpinner.selectedItemPosition]
                )
                editor.putString(
                    "filterByDetails",
                    filterByOptions[filterBySpinner.selectedItemPosition]
                )
            }
        }

        val sortByData = filterDetailsDataPreference.getString("sortDetails", "")
        if (sortByData != sortByOptions[sortBySpinner.selectedItemPosition]) {
            if (!modifiedFilterDataList.contains("timesheetApprovalDetailsSortBy")) {
                modifiedFilterDataList.add("timesheetApprovalDetailsSortBy")
                modifiedView.put(
                    "timesheetApprovalDetailsSortBy",
                    sortByOptions[sortBySpinner.selectedItemPosition]
                )
                editor.putString(
                    "sortDetails",
                    sortByOptions[sortBySpinner.selectedItemPosition]
                )
            }
        }

        // Example: a stored SO_ASC and a tap on the descending arrow give sortOrder SO_DSC, which
        // is sent as timesheetApprovalDetailsSortOrder and staged under sortDetailsOrder.
        val sortOrderData = filterDetailsDataPreference.getString("sortDetailsOrder", "")
        if (sortOrderData != sortOrder) {
            if (!modifiedFilterDataList.contains("timesheetApprovalDetailsSortOrder")) {
                modifiedFilterDataList.add("timesheetApprovalDetailsSortOrder")
                modifiedView.put("timesheetApprovalDetailsSortOrder", sortOrder)
                editor.putString("sortDetailsOrder", sortOrder)
            }
        }
        // A group order change is staged only in preferences and is not put into the JSON;
        // updateUIViews reads it back from there.
        val sortGroupOrderData = filterDetailsDataPreference.getString("sortDetailsGroupOrder", "")
        if (sortGroupOrderData != sortGroupOrder) {
            if (!modifiedFilterDataList.contains("timesheetApprovalDetailsSortGroupOrder")) {
                modifiedFilterDataList.add("timesheetApprovalDetailsSortGroupOrder")
                editor.putString("sortDetailsGroupOrder", sortGroupOrder)
            }
        }
        // Replaces any editor staged by an earlier save attempt that did not reach the server.
        pendingEditor = editor


        return modifiedView
    }

    /**
     * Each arrow toggles its own flag and sets its partner to the opposite, so after any tap
     * exactly one flag of the pair is true. Example: with ascending on, tapping sortAsc turns it
     * off, turns sortByDsc on and shows the reverse drawables, the same state that tapping sortDsc
     * gives. Every tap marks the screen dirty, even when the resulting order equals the stored
     * one.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.sortAsc -> {
                sortByAsc = !sortByAsc
                if (sortByAsc) {
                    sortByDsc = false
                    sortAsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_asc))
                    sortDsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_dsc))
                } else {
                    sortByDsc = true
                    sortAsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_desc_reverse
                        )
                    )
                    sortDsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_sort_reverse
                        )
                    )
                }
                markActivityDirty()
            }
            R.id.sortDsc -> {
                sortByDsc = !sortByDsc
                if (sortByDsc) {
                    sortByAsc = false
                    sortAsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_desc_reverse
                        )
                    )
                    sortDsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_sort_reverse
                        )
                    )
                } else {
                    sortByAsc = true
                    sortAsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_asc))
                    sortDsc.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sort_dsc))
                }
                markActivityDirty()
            }
            // The group arrows follow the same toggle rules, using the sortByGroupAsc and
            // sortByGroupDsc pair.
            R.id.sortGroupAsc -> {
                sortByGroupAsc = !sortByGroupAsc
                if (sortByGroupAsc) {
                    sortByGroupDsc = false
                    sortGroupAsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_sort_asc
                        )
                    )
                    sortGroupDsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_sort_dsc
                        )
                    )
                } else {
                    sortByGroupDsc = true
                    sortGroupAsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_desc_reverse
                        )
                    )
                    sortGroupDsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_sort_reverse
                        )
                    )
                }
                markActivityDirty()
            }
            R.id.sortGroupDsc -> {
                sortByGroupDsc = !sortByGroupDsc
                if (sortByGroupDsc) {
                    sortByGroupAsc = false
                    sortGroupAsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_desc_reverse
                        )
                    )
                    sortGroupDsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_sort_reverse
                        )
                    )
                } else {
                    sortByGroupAsc = true
                    sortGroupAsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_sort_asc
                        )
                    )
                    sortGroupDsc.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_sort_dsc
                        )
                    )
                }
                markActivityDirty()
            }
        }
    }

    /**
     * Each extra is read with !!, so the launching intent has to supply all eleven strings or
     * onCreate throws a NullPointerException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approvals_timesheet_details_filter)

        // Scoped to this activity, so the instance survives configuration changes; it has to exist
        // before drawActivity runs.
        approvalsActionRequiredViewModel =
            ViewModelProvider(this)[ApprovalsActionRequiredViewModel::class.java]
        if (intent != null) {
            approvingAs = intent.getStringExtra("approvingAs")!!
            timesheetId = intent.getStringExtra("timesheetId")!!
            resourceId = intent.getStringExtra("resourceId")!!
            lastReviewer = intent.getStringExtra("lastReviewer")!!
            lastReviewedDate = intent.getStringExtra("lastReviewedDate")!!
            totalHours = intent.getStringExtra("totalHours")!!
            timesheetStatus = intent.getStringExtra("timsheetStatus")!!
            startDate = intent.getStringExtra("startDate")!!
            endDate = intent.getStringExtra("endDate")!!
            emailAddress = intent.getStringExtra("emailAddress")!!
            isFromTab = intent.getStringExtra("isFromTab")!!
        }

        drawActivity()
    }

    /**
     * Reuses the shared filter menu and hides its settings and print items. The save item's
     * visibility follows isDirtyActivity as it was when the menu was last built.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_filter_save, menu)
        val settings = menu!!.findItem(R.id.settings)
        settings.isVisible = false
        val print = menu.findItem(R.id.print)
        print.isVisible = false
        save = menu.findItem(R.id.save)
        save.isVisible = isDirtyActivity
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * For each spinner the first callback only sets its isSelected flag. Later callbacks mark the
     * screen dirty when the chosen code differs, ignoring case, from the stored one. Example: a
     * stored groupByDetails of none and a pick at position 2 give Name, which differs, so
     * markActivityDirty runs. Picking the stored value again does not clear the dirty state.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val spinner = parent as Spinner
        if (spinner.id == R.id.groupBySpinner) {
            if (!isSelectedGroupBy) {
                isSelectedGroupBy = true
            } else {
                if (!groupByOptions[groupBySpinner.selectedItemPosition].equals(
                        filterDetailsDataPreference.getString(
                            "groupByDetails",
                            "none"
                        ), ignoreCase = true
                    )
                ) markActivityDirty()
            }
        } else if (spinner.id == R.id.sortBySpinner) {
            if (!isSelectedSortBy) {
                isSelectedSortBy = true
            } else {
                if (!sortByOptions[sortBySpinner.selectedItemPosition].equals(
                        filterDetailsDataPreference.getString(
                            "sortDetails",
                            "ActivityName"
                        ), ignoreCase = true
                    )
                ) markActivityDirty()
            }
        } else if (spinner.id == R.id.filterBySpinner) {
            if (!isSelectedFilterBy) {
                isSelectedFilterBy = true
            } else {
                if (!filterByOptions[filterBySpinner.selectedItemPosition].equals(
                        filterDetailsDataPreference.getString(
                            "filterByDetails",
                            "all"
                        ), ignoreCase = true
                    )
                )
                    markActivityDirty()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }

    /**
     * Only the save item is handled here; every item, including home, is then passed on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                // getModifiedData only stages the changes; preferences are written once saved.
                val json = getModifiedData()
                val isConnected = NetworkUtils.networkAvailable()
                if (isConnected) {
                    // In demo mode the screen closes without sending anything. The staged
                    // preferences are written here.
                    if (!isDemoModeLogin()) {
                        showLoader()
                        // The outcome comes back through the saveFilterData or errorHandler
                        // observer registered in drawActivity.
                        approvalsActionRequiredViewModel.saveFilterData(json)
                    } else {
                        pendingEditor?.apply()
                        pendingEditor = null
                        finish()
                    }
                } else {
                    // The staged editor stays pending and the screen stays open; a retry rebuilds
                    // the JSON against the unchanged preferences and replaces that editor.
                    dismissLoader()
                    Toast.makeText(context, R.string.connectivity_error_message, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
