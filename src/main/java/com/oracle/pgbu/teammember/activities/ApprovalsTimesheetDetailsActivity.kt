/*
 * Shows the activities of one timesheet to an approver and lets them approve or reject it.
 * onCreate reads the timesheet's fields from intent extras and the saved group, filter and sort
 * choices. drawActivity then fills the header, decides which action buttons work, asks the view
 * model for details and observes its results. Each details result goes through getDetailsList into
 * finalList and is shown either as a flat sorted list or, through showList, as headings with child
 * lists; populateList repeats this for search text. Approve and reject send a JSON request to
 * approvalsSave, whose observer returns to the summary screen and may send a rejection email.
 */
package com.oracle.pgbu.teammember.activities

import teammember.adapters.ApprovalsTimesheetAdapter
import teammember.adapters.ApprovalsTimesheetAdapter2
import android.app.Dialog
import android.app.SearchManager
import android.app.SearchableInfo
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetActivityDetailsModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.model.AssignmentModel
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.model.NonWorkTypeModel
import com.oracle.pgbu.teammember.model.PeriodsModels
import com.oracle.pgbu.teammember.model.ResourceHoursModel
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.EmailUtils
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.SortingUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own listener for both adapters, the action buttons and the search view, so row taps
 * in either list come back to onDiscussionClick and onMoreDetailsClick here.
 */
class ApprovalsTimesheetDetailsActivity : TeamMemberActivity(), ApprovalsTimesheetAdapter2.ActivityActionListener, View.OnClickListener, ApprovalsTimesheetAdapter.OnApprovalActionListener, SearchView.OnQueryTextListener {
    /**
     * The string fields down to endDate are filled from intent extras in onCreate. They are
     * forwarded unchanged when this screen opens the filter or discussion screens.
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
    private var endDate: String = ""
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel
    private var toolbar: Toolbar? = null
    private var approvalsTimesheetDetailsExpandableListAdapter: ApprovalsTimesheetAdapter? = null
    private lateinit var approvalsActionRequiredDetailsListAdapter: ApprovalsTimesheetAdapter2
    private var approvalsActionRequiredDetailsListView: RecyclerView? = null
    private var expandableActivitiesList: ExpandableListView? = null
    private var noUpdatesLayout: RelativeLayout? = null
    private var mainContentLayout: RelativeLayout? = null
    private var noUpdatesMessage: TextView? = null
    private var cancel: TextView? = null
    private var searchView: SearchView? = null
    private var hourText: TextView? = null
    private var searchQueryText: String? = null
    /**
     * Both flags are decided once in drawActivity from the approval level, approvingAs and
     * timesheetStatus. Only a button whose flag is true gets this activity as its click listener.
     */
    var isApproveEnabled = false
    var isRejectEnabled = false
    private var noTasksToView: TextView? = null
    private var noResults: TextView? = null
    private var searchBar: LinearLayout? = null
    private var searchBarListDivider: View? = null
    /**
     * finalList holds every row from the latest details result and is the source that search
     * filters. filteredList is what populateList last showed, and it is the same list object as
     * finalList when the query is empty.
     */
    private var finalList = ArrayList<ApprovalsTimesheetActivityDetailsModel>()
    private var filteredList = ArrayList<ApprovalsTimesheetActivityDetailsModel>()
    private var totalActivityHours: String = "0.0"
    /**
     * These defaults are replaced in onCreate by the saved preference values, whose own fallbacks
     * are none, allActivities, ActivityName and SO_ASC.
     */
    private var groupBy: String = "none"
    private var filterBy: String = "allActivities"
    private var sortBy: String = "sortDetails"
    private var sortOrder: String = "sortDetailsOrder"
    private var sortGroupOrder: String = "sortDetailsGroupOrder"
    /**
     * showList replaces both childList and headerList on each call. childList maps each heading's
     * groupHeading text to its sorted rows, and the expandable adapter receives both, so heading
     * texts and map keys must stay identical.
     */
    private var childList = HashMap<String, ArrayList<ApprovalsTimesheetActivityDetailsModel>>()
    private var headerList = ArrayList<ApprovalsTimesheetHeaderModel>()
    /**
     * emailStartDate and emailEndDate are copied from the period dates only when a rejection with
     * email is confirmed. The approveSave observer reads them later to fill in the email.
     */
    private var emailStartDate: String = ""
    private var emailEndDate: String = ""
    private var emailAddress: String = ""
    /**
     * Set by the reject dialog's checkbox and cleared by its OK button or when no email address
     * exists. The approveSave observer sends an email only while it is true, and only the reject
     * path can set it.
     */
    private var sendEmailIsChecked: Boolean = false
    /**
     * These four settings are read from the global application settings when the activity object
     * is constructed, before onCreate runs, and are never refreshed afterwards.
     */
    var checkboxTwoLevelApproval: Boolean = getGlobalApplicationSettingService().checkboxTwoLevelApproval!!
    var timesheetApprovalOrderLevel: String = getGlobalApplicationSettingService().timesheetApprovalOrderLevel
    var allowApprovedTSRejection = getGlobalApplicationSettingService().allowApprovedTSRejection
    var tsRejectionTimeFrame = getGlobalApplicationSettingService().tsRejectionTimeFrame
    /**
     * Opened under its fixed name in private mode. This screen only reads the group, filter and
     * sort keys from it, and only in onCreate.
     */
    val filterDetailsDataPreference: SharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("timesheetApprovalsFilterData", MODE_PRIVATE)!!
    /**
     * Parses every server date this screen receives: start, end and last reviewed. Those strings
     * must match this pattern, or parse throws.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Formats the period shown in the header as a three-letter month followed by a two-digit day.
     */
    val periodSdf = SimpleDateFormat("MMM-dd")
    val userAccessInfo = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
    private var showtime: Boolean = false
    var dateFormat: SimpleDateFormat

    /**
     * Runs with the property initializers in declaration order, so userAccessInfo is already set
     * here. When neither server-version check passes, the display-time choice comes from the
     * application settings. Otherwise it comes from the displayTime flag in the version.info
     * preferences, which defaults to false.
     */
    init {
        showtime = if (!(ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()))
            applicationSettingService.displayTime()
        else
            userAccessInfo.getBoolean("displayTime", false)

        // dateFormat takes the date-and-time pattern when showtime is true and the date-only
        // pattern otherwise. It is used for the last reviewed date and the email dates.
        dateFormat = if (showtime)
            SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
        else
            SimpleDateFormat(CommonUtilities.getDateFormatString())
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.approvals_timesheet_details_screen)

        if (intent != null) {
            // Each extra is required, because a missing one makes the !! throw. The status is read
            // under the key timsheetStatus, the same key this screen writes when it opens the
            // filter and discussion screens.
            approvingAs = intent.getStringExtra("approvingAs")!!
            timesheetId = intent.getStringExtra("timesheetId")!!
            resourceId = intent.getStringExtra("resourceId")!!
            lastReviewer = intent.getStringExtra("lastReviewer")!!
            lastReviewedDate = intent.getStringExtra("lastReviewedDate")!!
            totalHours = intent.getStringExtra("totalHours")!!
            timesheetStatus = intent.getStringExtra("timsheetStatus")!!
            startDate = intent.getStringExtra("startDate")!!
            endDate = intent.getStringExtra("endDate")!!
            isFromTab = intent.getStringExtra("isFromTab")!!
            emailAddress = intent.getStringExtra("emailAddress")!!
        }

        // Group, filter and sort choices are read only here, so each new onCreate uses whatever
        // values are stored at that moment.
        groupBy = filterDetailsDataPreference.getString("groupByDetails", "none")!!
        filterBy = filterDetailsDataPreference.getString("filterByDetails", "allActivities")!!
        sortBy = filterDetailsDataPreference.getString("sortDetails", "ActivityName")!!
        sortOrder = filterDetailsDataPreference.getString("sortDetailsOrder", "SO_ASC")!!
        sortGroupOrder = filterDetailsDataPreference.getString("sortDetailsGroupOrder", "SO_ASC")!!

        // The view model must exist, and the layout must be set, before drawActivity runs, because
        // drawActivity looks up views and both calls and observes the view model.
        approvalsActionRequiredViewModel = ViewModelProvider(this).get(ApprovalsActionRequiredViewModel::class.java)
        drawActivity()
    }

    /**
     * Builds one row per assignment and per non-work entry, then attaches hours. regularActivities
     * keeps only assignments, overheadActivities keeps only non-work entries, and any other
     * filterBy keeps both, assignments first. Non-work rows get an empty activity id, code and
     * assignment id, plus an AssignmentModel of empty strings. Elsewhere, an empty activityId is
     * what marks a row as overhead. Every row carries the screen's timesheetStatus.
     */
    private fun getDetailsList(assignmentsList: ArrayList<AssignmentModel>, nonWorkList: ArrayList<NonWorkTypeModel>, resHoursList: ArrayList<ResourceHoursModel>): ArrayList<ApprovalsTimesheetActivityDetailsModel> {
        val detailsList = ArrayList<ApprovalsTimesheetActivityDetailsModel>()
        var i: Int
        if (filterBy.equals("regularActivities", ignoreCase = true)) {
            i = 0
            while (i < assignmentsList.size) {
                detailsList.add(ApprovalsTimesheetActivityDetailsModel(assignmentsList[i].activityId, assignmentsList[i].activityCode, assignmentsList[i].assignmentId, assignmentsList[i].activityName, ResourceHoursModel("", ArrayList<PeriodsModels>()), assignmentsList[i], assignmentsList[i].id, timesheetStatus))
                i++
            }
        } else if (filterBy.equals("overheadActivities", ignoreCase = true)) {
            i = 0
            while (i < nonWorkList.size) {
                detailsList.add(ApprovalsTimesheetActivityDetailsModel("", "", "", nonWorkList[i].nonWorkType, ResourceHoursModel("", ArrayList<PeriodsModels>()), AssignmentModel("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""), nonWorkList[i].id, timesheetStatus))
                i++
            }
        } else {
            i = 0
            while (i < assignmentsList.size) {
                detailsList.add(ApprovalsTimesheetActivityDetailsModel(assignmentsList[i].activityId, assignmentsList[i].activityCode, assignmentsList[i].assignmentId, assignmentsList[i].activityName, ResourceHoursModel("", ArrayList<PeriodsModels>()), assignmentsList[i], assignmentsList[i].id, timesheetStatus))
                i++
            }
            i = 0
            while (i < nonWorkList.size) {
                detailsList.add(ApprovalsTimesheetActivityDetailsModel("", "", "", nonWorkList[i].nonWorkType, ResourceHoursModel("", ArrayList<PeriodsModels>()), AssignmentModel("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""), nonWorkList[i].id, timesheetStatus))
                i++
            }
        }
        if (detailsList.size > 0) {
            i = 0
            // The hours are matched by a nested scan with no lookup map. For 3 rows and 5 hours
            // entries, this makes 15 id comparisons.
            while (i < detailsList.size) {
                var j = 0
                while (j < resHoursList.size) {
                    // The hours entry's masterId must equal the row's id, and a later matching
                    // hours entry overwrites an earlier one. Rows that match nothing keep the
                    // placeholder with an empty period list.
                    if (detailsList[i].id == resHoursList[j].masterId) {
                        detailsList[i].resourceHoursModel = resHoursList[j]
                    }
                    j++
                }
                i++
            }
        }
        return detailsList
    }

    /**
     * Casts the factory's settings service to BaseGlobalApplicationSetting. The field initializers
     * above call this during construction.
     */
    private fun getGlobalApplicationSettingService(): BaseGlobalApplicationSetting {
        return applicationFactory.globalApplicationSettingService as BaseGlobalApplicationSetting
    }

    /**
     * Binds the search view in the layout to this activity's searchable configuration. It keeps
     * the view expanded rather than iconified and passes 850 to setMaxWidth.
     */
    private fun setupSearchView() {
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        searchView = findViewById(R.id.home_search_view_details) as SearchView
        searchView!!.setMaxWidth(850)
        val magImage = searchView!!.findViewById(R.id.search_mag_icon) as ImageView
        magImage.contentDescription = getText(R.string.approve_search_hint)
        val searchableInfo: SearchableInfo? = searchManager.getSearchableInfo(componentName)
        searchView!!.setSearchableInfo(searchableInfo)
        searchView!!.setIconifiedByDefault(false)
        searchView!!.queryHint = getText(R.string.action_search)
    }

    /**
     * Builds headerList and childList for the current groupBy from the given rows, without
     * touching the adapters; callers sort the headings and create the adapter afterwards. A
     * groupBy that matches none of the four cases leaves both empty. In each case, a first pass
     * collects unique headings in first-seen order. A second pass then gathers, for each heading,
     * the rows whose key matches it and sorts them by sortBy and sortOrder.
     */
    private fun showList(detailsList: ArrayList<ApprovalsTimesheetActivityDetailsModel>) {
        headerList = ArrayList()
        childList = HashMap()
        val headerStringList = ArrayList<String>()
        var i: Int
        var j: Int
        when {
            // Every row carries the same timesheetStatus from getDetailsList, so a non-empty list
            // gives one heading, named after that status, holding all rows.
            groupBy.equals("ResourceHourStatus", ignoreCase = true) -> {
                headerList.clear()
                if (detailsList.size > 0) {
                    i = 0
                    while (i < detailsList.size) {
                        if (headerList.size > 0) {
                            j = 0
                            while (j < headerList.size) {
                                // A heading is added only if headerStringList lacks it. Duplicates
                                // therefore never enter headerList, even though headerList grows
                                // inside this loop.
                                if (!(headerList[j].timeSheetId.contains(detailsList[i].id!!) && headerList[j].groupHeading.contains(detailsList[i].timesheetStatus!!))) {
                                    if (!headerStringList.contains(detailsList[i].timesheetStatus)) {
                                        headerStringList.add(detailsList[i].timesheetStatus!!)
                                        headerList.add(ApprovalsTimesheetHeaderModel(detailsList[i].timesheetStatus!!, detailsList[i].id!!, detailsList[i].timesheetStatus!!))
                                    }
                                }

                                j++
                            }
                        } else {
                            headerStringList.add(detailsList[i].timesheetStatus!!)
                            headerList.add(ApprovalsTimesheetHeaderModel(detailsList[i].timesheetStatus!!, detailsList[i].id!!, detailsList[i].timesheetStatus!!))
                        }
                        i++
                    }
                }
                if (headerList.size > 0) {
                    i = 0
                    while (i < headerList.size) {
                        val assignmentList = ArrayList<ApprovalsTimesheetActivityDetailsModel>()
                        j = 0
                        while (j < detailsList.size) {
                            // Membership is decided by whether the row's status contains the
                            // heading text, not by exact equality.
                            if (detailsList[j].timesheetStatus!!.contains(headerList[i].groupHeading)) {
                                assignmentList.add(detailsList[j])
                            }
                            j++
                        }
                        // Each child list is stored under its heading text and sorted here. The
                        // heading list itself is sorted later, by the caller.
                        childList[headerList[i].groupHeading!!] = SortingUtils.doSortingDetailsFilterOnSelectedOrder(assignmentList, sortBy, sortOrder, context)
                        i++
                    }
                }
            }
            // Assignment rows are grouped under projectIdName, a space-hyphen-space, then
            // projectName, for example P1 - Bridge. Rows with an empty activityId all go under the
            // single heading OVH Overhead.
            groupBy.equals("ProjectName", ignoreCase = true) -> {
                headerList.clear()
                if (detailsList.size > 0) {
                    i = 0
                    while (i < detailsList.size) {
                        // An empty activityId marks a non-work row built by getDetailsList, and
                        // such a row has no project to group by.
                        if (detailsList[i].activityId != "") {
                            if (headerList.size > 0) {
                                j = 0
                                while (j < headerList.size) {
                                    if (!(headerList[j].timeSheetId.contains(detailsList[i].id!!) && headerList[j].groupHeading.contains(detailsList[i].assignmentModel.projectIdName!! + " - " + detailsList[i].assignmentModel.projectName))) {
                                        if (!headerStringList.contains(detailsList[i].assignmentModel.projectIdName!! + " - " + detailsList[i].assignmentModel.projectName)) {
                                            headerStringList.add(detailsList[i].assignmentModel.projectIdName!! + " - " + detailsList[i].assignmentModel.projectName)
                                            headerList.add(ApprovalsTimesheetHeaderModel(detailsList[i].assignmentModel.projectIdName!! + " - " + detailsList[i].assignmentModel.projectName, detailsList[i].id!!, detailsList[i].assignmentModel.projectName!!))
                                        }
                                    }

                                    j++
                                }
                            } else {
                                headerStringList.add(detailsList[i].assignmentModel.projectIdName!! + " - " + detailsList[i].assignmentModel.projectName!!)
                                headerList.add(ApprovalsTimesheetHeaderModel(detailsList[i].assignmentModel.projectIdName!! + " - " + detailsList[i].assignmentModel.projectName!!, detailsList[i].id!!, detailsList[i].assignmentModel.projectName!!))
                            }
                        } else {
                            if (headerList.size > 0) {
                                j = 0
                                while (j < headerList.size) {
                                    if (!(headerList[j].timeSheetId.contains(detailsList[i].id!!) && headerList[j].groupHeading.contains("OVH Overhead")) && !headerStringList.contains("OVH Overhead")) {
                                        headerStringList.add("OVH Overhead")
                                        headerList.add(ApprovalsTimesheetHeaderModel("OVH Overhead", detailsList[i].id!!, "OVH Overhead"))
                                    }
                                    j++
                                }
                            } else {
                                headerStringList.add("OVH Overhead")
                                headerList.add(ApprovalsTimesheetHeaderModel("OVH Overhead", detailsList[i].id!!, "OVH Overhead"))
                            }
                        }
                        i++
                    }
                }
                if (headerList.size > 0) {
                    i = 0
                    while (i < headerList.size) {
                        val assignmentList = ArrayList<ApprovalsTimesheetActivityDetailsModel>()
                        j = 0
                        while (j < detailsList.size) {
                            // The child pass must split rows the same way the heading pass does.
                            // An empty activityId means overhead; otherwise the composed project
                            // text must equal the heading exactly.
                            if (detailsList[j].activityId == "") {
                                if ("OVH Overhead".equals(headerList[i].groupHeading, ignoreCase = true))
                                    assignmentList.add(detailsList[j])
                            } else {
                                if ((detailsList[j].assignmentModel.projectIdName + " - " + detailsList[j].assignmentModel.projectName).equals(headerList[i].groupHeading))
                                    assignmentList.add(detailsList[j])
                            }
                            j++
                        }
                        childList[headerList[i].groupHeading!!] = SortingUtils.doSortingDetailsFilterOnSelectedOrder(assignmentList, sortBy, sortOrder, context)
                        i++
                    }
                }
            }
            // Works like the project grouping, but the key is shortName, space-hyphen-space, then
            // name, and non-work rows again go under OVH Overhead.
            groupBy.equals("Name", ignoreCase = true) -> {
                headerList.clear()
                if (detailsList.size > 0) {
                    i = 0
                    while (i < detailsList.size) {
                        if (detailsList[i].activityId != "") {
                            if (headerList.size > 0) {
                                j = 0
                                while (j < headerList.size) {
                                    if (!(headerList[j].timeSheetId.contains(detailsList[i].id!!) && headerList[j].groupHeading.contains(detailsList[i].assignmentModel.shortName!! + " - " + detailsList[i].assignmentModel.name))) {
                                        if (!headerStringList.contains(detailsList[i].assignmentModel.shortName!! + " - " + detailsList[i].assignmentModel.name)) {
                                            headerStringList.add(detailsList[i].assignmentModel.shortName!! + " - " + detailsList[i].assignmentModel.name)
                                            headerList.add(ApprovalsTimesheetHeaderModel(detailsList[i].assignmentModel.shortName!! + " - " + detailsList[i].assignmentModel.name, detailsList[i].id!!, detailsList[i].assignmentModel.name))
                                        }
                                    }

                                    j++
                                }
                            } else {
                                headerStringList.add(detailsList[i].assignmentModel.shortName!! + " - " + detailsList[i].assignmentModel.name!!)
                                headerList.add(ApprovalsTimesheetHeaderModel(detailsList[i].assignmentModel.shortName!! + " - " + detailsList[i].assignmentModel.name!!, detailsList[i].id!!, detailsList[i].assignmentModel.name))
                            }
                        } else {
                            if (headerList.size > 0) {
                                j = 0
                                while (j < headerList.size) {
                                    if (!(headerList[j].timeSheetId.contains(detailsList[i].id!!) && headerList[j].groupHeading.contains("OVH Overhead")) && !headerStringList.contains("OVH Overhead")) {
                                        headerStringList.add("OVH Overhead")
                                        headerList.add(ApprovalsTimesheetHeaderModel("OVH Overhead", detailsList[i].id!!, "OVH Overhead"))
                                    }
                                    j++
                                }
                            } else {
                                headerStringList.add("OVH Overhead")
                                headerList.add(ApprovalsTimesheetHeaderModel("OVH Overhead", detailsList[i].id!!, "OVH Overhead"))
                            }
                        }
                        i++
                    }
                }
                if (headerList.size > 0) {
                    i = 0
                    while (i < headerList.size) {
                        val assignmentList = ArrayList<ApprovalsTimesheetActivityDetailsModel>()
                        j = 0
                        while (j < detailsList.size) {
                            if (detailsList[j].activityId == "") {
                                if ("OVH Overhead".equals(headerList[i].groupHeading))
                                    assignmentList.add(detailsList[j])
                            } else {
                                if ((detailsList[j].assignmentModel.shortName + " - " + detailsList[j].assignmentModel.name).equals(headerList[i].groupHeading))
                                    assignmentList.add(detailsList[j])
                            }
                            j++
                        }
                        childList[headerList[i].groupHeading!!] = SortingUtils.doSortingDetailsFilterOnSelectedOrder(assignmentList, sortBy, sortOrder, context)
                        i++
                    }
                }
            }
            // Groups by roleIDName and roleName joined with space-hyphen-space. Overhead rows have
            // empty role fields, so they land under No Role Name rather than OVH Overhead. Once
            // some heading exists, so does any assignment row missing either role field.
            groupBy.equals("role", ignoreCase = true) -> {
                headerList.clear()
                if (detailsList.size > 0) {
                    i = 0
                    while (i < detailsList.size) {
                        if (headerList.size > 0) {
                            j = 0
                            while (j < headerList.size) {
                                if (!(headerList[j].timeSheetId.contains(detailsList[i].id!!) && headerList[j].groupHeading.contains(detailsList[i].assignmentModel.roleIDName!! + " - " + detailsList[i].assignmentModel.roleName))) {
                                    if (!detailsList[i].assignmentModel.roleIDName!!.equals("") && !detailsList[i].assignmentModel.roleName!!.equals("")) {
                                        if (!headerStringList.contains(detailsList[i].assignmentModel.roleIDName!! + " - " + detailsList[i].assignmentModel.roleName)) {
                                            headerStringList.add(detailsList[i].assignmentModel.roleIDName!! + " - " + detailsList[i].assignmentModel.roleName)
                                            headerList.add(ApprovalsTimesheetHeaderModel(detailsList[i].assignmentModel.roleIDName!! + " - " + detailsList[i].assignmentModel.roleName, detailsList[i].id!!, detailsList[i].assignmentModel.roleName!!))
                                        }
                                    } else if (!headerStringList.contains("No Role Name")) {
                                        headerStringList.add("No Role Name")
                                        headerList.add(ApprovalsTimesheetHeaderModel("No Role Name", detailsList[i].id!!, "No Role Name"))
                                    }
                                }

                                j++
                            }
                        } else {
                            // For the very first row, No Role Name is used only when both role
                            // fields are empty.
                            if (detailsList[i].assignmentModel.roleIDName!!.equals("") && detailsList[i].assignmentModel.roleName!!.equals("")) {
                                headerStringList.add("No Role Name")
                                headerList.add(ApprovalsTimesheetHeaderModel("No Role Name", detailsList[i].id!!, detailsList[i].assignmentModel.roleName!!))
                            } else {
                                headerStringList.add(detailsList[i].assignmentModel.roleIDName!! + " - " + detailsList[i].assignmentModel.roleName!!)
                                headerList.add(ApprovalsTimesheetHeaderModel(detailsList[i].assignmentModel.roleIDName!! + " - " + detailsList[i].assignmentModel.roleName!!, detailsList[i].id!!, detailsList[i].assignmentModel.roleName!!))
                            }
                        }
                        i++
                    }
                }
                if (headerList.size > 0) {
                    i = 0
                    while (i < headerList.size) {
                        val assignmentList = ArrayList<ApprovalsTimesheetActivityDetailsModel>()
                        j = 0
                        while (j < detailsList.size) {
                            // Rows with an empty activityId, and other assignment rows whose role
                            // id or name is empty, are collected under "No Role Name". This keeps
                            // the child lists in step with the headers built above.
                            if (detailsList[j].activityId == "") {
                                if ("No Role Name".equals(headerList[i].groupHeading))
                                    assignmentList.add(detailsList[j])
                            } else {
                                if ((detailsList[j].assignmentModel.roleIDName + " - " + detailsList[j].assignmentModel.roleName).equals(headerList[i].groupHeading))
                                    assignmentList.add(detailsList[j])
                                else if (detailsList[j].assignmentModel.roleIDName == "" || detailsList[j].assignmentModel.roleName == "") {
                                    if (headerList[i].groupHeading == "No Role Name") {
                                        assignmentList.add(detailsList[j])
                                    }
                                }
                            }
                            j++
                        }
                        childList[headerList[i].groupHeading!!] = SortingUtils.doSortingDetailsFilterOnSelectedOrder(assignmentList, sortBy, sortOrder, context)
                        i++
                    }
                }
            }
        }
    }

    /**
     * Clears the query and repopulates from finalList, then hides the search bar and its divider.
     * drawActivity wires it to the cancel button.
     */
    fun cancelSearch() {
        searchQueryText = null
        searchView!!.setQuery(null, true)
        populateList()
        searchBar?.visibility = View.GONE
        searchBarListDivider?.visibility = View.GONE
    }

    /**
     * Must run after setContentView. It fills the summary header and works out the button states.
     * It starts the details request when a network is available, then registers the observers for
     * errors, saves and the details result.
     */
    fun drawActivity() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setupSearchView()
        noResults = findViewById<TextView>(R.id.listNoResultsFoundDetailsSearch)
        noTasksToView = findViewById<TextView>(R.id.listMessage)
        noUpdatesLayout = findViewById<RelativeLayout>(R.id.layoutNoUpdates)
        mainContentLayout = findViewById<RelativeLayout>(R.id.mainContent)
        noUpdatesMessage = findViewById<TextView>(R.id.messageNoUpdates)
        val approverName = findViewById<TextView>(R.id.TV_ActDetailsListMgrName)
        val totalHours = findViewById<TextView>(R.id.TV_ActDetailsListTotalHours)
        val timeFrame = findViewById<TextView>(R.id.TV_ActDetailsListTimeFrame)
        val finishTime = findViewById<TextView>(R.id.TV_ActDetailsListFinishTime)
        val approvalAction = findViewById<Button>(R.id.btnApprovalDetailsActionRequest)
        val rejectbtn = findViewById<Button>(R.id.btnRejectDetailsActionRequest)
        approvalsActionRequiredDetailsListView = findViewById<RecyclerView>(R.id.approvals_action_details_list)
        expandableActivitiesList = findViewById<ExpandableListView>(R.id.expandable_activities_details_list)
        // A blank reviewer, total hours or reviewed date shows - - instead. The time frame shows
        // only when both period dates are present.
        if (lastReviewer != "")
            approverName.text = lastReviewer
        else
            approverName.text = "- -"
        if (this.totalHours != "")
            totalHours.text = this.totalHours
        else
            totalHours.text = "- -"
        if (startDate != "" && endDate != "") {
            timeFrame.setText(periodSdf.format(sdf.parse(startDate)) + " - " + periodSdf.format(sdf.parse(endDate)))
        } else {
            timeFrame.text = ""
        }
        if (lastReviewedDate != "")
            // Shows the time together with the date only if init chose the date-and-time pattern.
            finishTime.text = dateFormat.format(sdf.parse(lastReviewedDate))
        else
            finishTime.text = "- -"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.approve_title)
        toolbar!!.setNavigationOnClickListener {
            val intent = Intent(this@ApprovalsTimesheetDetailsActivity, TimesheetsApprovalsSummaryActivity::class.java)
            intent.putExtra("isFromTab", isFromTab)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
        // Levels -1 and 0, and timesheets that are not started, active or reactivated, hide
        // approve. Level 0 alone still shows reject. There, reject is enabled only for an
        // approved, PM approved or RM approved status.
        if ("-1".equals(timesheetApprovalOrderLevel, ignoreCase = true) || "0".equals(timesheetApprovalOrderLevel, ignoreCase = true) || timesheetStatus.equals("TS_NotStarted") || timesheetStatus.equals("TS_ReActive") || timesheetStatus.equals("TS_Active") || timesheetStatus.equals("TS_ReActive")) {
            approvalAction?.visibility = View.GONE
            isApproveEnabled = false
            if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                rejectbtn?.visibility = View.VISIBLE
                isRejectEnabled = timesheetStatus.equals("TS_Approv", ignoreCase = true) || timesheetStatus.equals("TS_PMApprov", ignoreCase = true) || timesheetStatus.equals("TS_RMApprov", ignoreCase = true)
            } else {
                rejectbtn?.visibility = View.GONE
                isRejectEnabled = false
            }
        } else if ("1".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
            approvalAction?.visibility = View.VISIBLE
            rejectbtn?.visibility = View.VISIBLE
            if (approvingAs.startsWith("PM", ignoreCase = true)) {
                isApproveEnabled = false
                isRejectEnabled = !timesheetStatus.equals("TS_Reject")
            }
            if (approvingAs.startsWith("RM", ignoreCase = true)) {
                isRejectEnabled = !timesheetStatus.equals("TS_Reject")
                isApproveEnabled = !(timesheetStatus.equals("TS_Approv") || timesheetStatus.equals("TS_RMApprov") || timesheetStatus.equals("TS_Reject"))
            }
        } else if ("2".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
            approvalAction?.visibility = View.VISIBLE
            rejectbtn?.visibility = View.VISIBLE
            if (checkboxTwoLevelApproval) {
                if (approvingAs.startsWith("PM", ignoreCase = true)) {
                    isRejectEnabled = !timesheetStatus.equals("TS_Reject")
                    isApproveEnabled = !(timesheetStatus.equals("TS_Approv") || timesheetStatus.equals("TS_PMApprov") || timesheetStatus.equals("TS_Reject"))
                }
                if (approvingAs.startsWith("RM", ignoreCase = true)) {
                    isRejectEnabled = !timesheetStatus.equals("TS_Reject")
                    isApproveEnabled = timesheetStatus.equals("TS_PMApprov")
                }

            } else {
                if (approvingAs.startsWith("PM", ignoreCase = true)) {
                    isRejectEnabled = !timesheetStatus.equals("TS_Reject")
                    isApproveEnabled = !(timesheetStatus.equals("TS_Approv") || timesheetStatus.equals("TS_PMApprov") || timesheetStatus.equals("TS_Reject"))
                }

                if (approvingAs.startsWith("RM", ignoreCase = true)) {
                    isRejectEnabled = !timesheetStatus.equals("TS_Reject")
                    isApproveEnabled = !(timesheetStatus.equals("TS_Approv") || timesheetStatus.equals("TS_RMApprov") || timesheetStatus.equals("TS_Reject"))
                }
            }

        }

        // This runs after the role rules, so for an approved timesheet it overrides whatever they
        // set, but only when approved-timesheet rejection is allowed ("Y"). "All" turns reject
        // on. "Week" and "Month" keep reject on only while endDate is no older than 7 or 30 days
        // before now. With "Week", a period that ended 5 days ago can still be rejected and one
        // that ended 10 days ago cannot. Any other value leaves the role result alone. endDate
        // must parse with sdf here.
        if (allowApprovedTSRejection.equals("Y", ignoreCase = true) && timesheetStatus.equals("TS_Approv", ignoreCase = true)) {
            if (tsRejectionTimeFrame.equals("All")) {
                isRejectEnabled = true
            } else if (tsRejectionTimeFrame.equals("Week")) {
                val defaultWeekInDays = 7
                val pastDate = Calendar.getInstance()
                pastDate.add(Calendar.DAY_OF_MONTH, -defaultWeekInDays)
                isRejectEnabled = sdf.parse(endDate).time >= pastDate.time.time
            } else if (tsRejectionTimeFrame.equals("Month")) {
                val defaultMonthInDays = 30
                val pastDate = Calendar.getInstance()
                pastDate.add(Calendar.DAY_OF_MONTH, -defaultMonthInDays)
                isRejectEnabled = sdf.parse(endDate).time >= pastDate.time.time
            }
        }

        // A disabled button gets the inactive background and no click listener, so tapping it does
        // nothing. Both states use the same text color.
        if (isApproveEnabled) {
            approvalAction?.setBackgroundResource(R.drawable.three_oracleanydo_corner_fill)
            approvalAction?.setTextColor(ContextCompat.getColor(context, R.color.Oracle_White))
            approvalAction?.setOnClickListener(this)
        } else {
            approvalAction?.setBackgroundResource(R.drawable.three_oracle_activitygroup_corner_fill)
            approvalAction?.setTextColor(ContextCompat.getColor(context, R.color.Oracle_White))
        }

        if (isRejectEnabled) {
            rejectbtn?.setBackgroundResource(R.drawable.three_oracleanydo_corner_fill)
            rejectbtn?.setTextColor(ContextCompat.getColor(context, R.color.Oracle_White))
            rejectbtn?.setOnClickListener(this)
        } else {
            rejectbtn?.setBackgroundResource(R.drawable.three_oracle_activitygroup_corner_fill)
            rejectbtn?.setTextColor(ContextCompat.getColor(context, R.color.Oracle_White))
        }
        // Without a network, the request is skipped and only a toast shows, so this call delivers
        // no rows.
        val netAvailable = NetworkUtils.networkAvailable()
        if (netAvailable) {
            showLoader()
            approvalsActionRequiredViewModel.getApprovalsTimesheetDetailsData(timesheetId, resourceId, approvingAs, isDemoModeLogin)
        } else {
            dismissLoader()
            Toast.makeText(context, R.string.check_your_network_connection, Toast.LENGTH_LONG).show()
        }
        // Errors hide the loader and show the message resource carried by the response.
        approvalsActionRequiredViewModel.errorHandler.observe(this, { response ->
            dismissLoader()
            Alert(context, "" + getText(response.errorMessage)).showAlert()
        })
        // Fires after both approve and reject saves. It finishes this screen and opens the summary
        // with clear-top, passing isFromTab and approvingAs. An email is sent only if the reject
        // dialog left sendEmailIsChecked true, so approvals never send one. The dates are
        // reformatted from sdf to dateFormat, and an empty date stays empty.
        approvalsActionRequiredViewModel.approveSave.observe(this, { response ->
            dismissLoader()
            finish()
            val intent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
            intent.putExtra("isFromTab", isFromTab)
            intent.putExtra("approvingAs", approvingAs)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)

            if (sendEmailIsChecked) {
                if (!NetworkUtils.networkAvailable()) {
                    Toast.makeText(context, R.string.check_your_network_connection, Toast.LENGTH_LONG).show()
                } else if (emailAddress != "") {
                    val emailAddressList = arrayOf(emailAddress)
                    val startDate = if (emailStartDate != "") {
                        dateFormat.format(sdf.parse(emailStartDate))
                    } else ""
                    val endDate = if (emailEndDate != "") {
                        dateFormat.format(sdf.parse(emailEndDate))
                    } else ""
                    // The email always uses the rejection status string, which matches the
                    // reject-only path that enables sending.
                    EmailUtils.emailTimesheetApprovalsTask(this, emailAddressList, "TS_Reject", startDate, endDate, 702, isDemoModeLogin)
                }
            }
        })
        // Each details result replaces finalList, so a later search filters the newest rows.
        // groupBy none gives a flat, sorted recycler list. Any other value goes through showList,
        // sorts the headings by sortGroupOrder and shows the expandable list. An empty result
        // shows the no-results message in either mode.
        approvalsActionRequiredViewModel.approvalsTimesheetActivityDetailsData.observe(this, { response ->
            dismissLoader()
            val detailsList = getDetailsList(response.assignmentsList, response.nonWorkTypeList, response.resourceHoursList)
            finalList = detailsList
            if (groupBy != "" && groupBy.equals("none", ignoreCase = true)) {
                val sortedList = SortingUtils.doSortingDetailsFilterOnSelectedOrder(detailsList, sortBy, sortOrder, context)
                expandableActivitiesList?.visibility = View.GONE
                approvalsActionRequiredDetailsListView?.visibility = View.VISIBLE
                // A new adapter is created for every result rather than updating the previous one.
                approvalsActionRequiredDetailsListAdapter = ApprovalsTimesheetAdapter2(this, sortedList, this, startDate, endDate)
                approvalsActionRequiredDetailsListView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                approvalsActionRequiredDetailsListView?.adapter = approvalsActionRequiredDetailsListAdapter
                approvalsActionRequiredDetailsListAdapter.notifyDataSetChanged()
                if (sortedList.size > 0) {
                    noUpdatesLayout?.visibility = View.GONE
                } else {
                    noUpdatesLayout?.visibility = View.VISIBLE
                    noUpdatesMessage?.text = resources.getString(R.string.no_results_found)
                }
            } else {
                showList(detailsList)
                val sortedHeaderList = SortingUtils.doHeaderSortingByAlphabeticOrder(headerList, sortGroupOrder, context, groupBy)
                expandableActivitiesList?.visibility = View.VISIBLE
                approvalsActionRequiredDetailsListView?.visibility = View.GONE
                // The expandable adapter receives the sorted headings and the childList map, along
                // with groupBy, approvingAs and the period dates.
                approvalsTimesheetDetailsExpandableListAdapter = ApprovalsTimesheetAdapter(this, sortedHeaderList, childList, this, groupBy, approvingAs, startDate, endDate)
                expandableActivitiesList?.setAdapter(approvalsTimesheetDetailsExpandableListAdapter)
                approvalsTimesheetDetailsExpandableListAdapter?.notifyDataSetChanged()
                if (sortedHeaderList.size > 0) {
                    noUpdatesLayout?.visibility = View.GONE
                } else {
                    noUpdatesLayout?.visibility = View.VISIBLE
                    noUpdatesMessage?.text = resources.getString(R.string.no_results_found)
                }
            }
        })
        // The cancel and query listeners are attached last, after the first data request has
        // started.
        cancel = findViewById<TextView>(R.id.details_cancel_button)
        cancel?.setOnClickListener { cancelSearch() }
        searchView?.setOnQueryTextListener(this)
        // Back navigation finishes this screen and returns to the summary with clear-top, passing
        // isFromTab and approvingAs.
        toolbar!!.setNavigationOnClickListener {
            finish()
            val intent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
            intent.putExtra("isFromTab", isFromTab)
            intent.putExtra("approvingAs", approvingAs)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
    }

    /**
     * Handles only the approve and reject buttons, which get this listener only when enabled. view
     * must not be null.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btnApprovalDetailsActionRequest -> {
                // The request body holds a one-element timesheetRO array with resourceId and
                // timeSheetId, the action name and approvingAs. Reject builds the same shape with
                // rejectTimesheets.
                val approveJsonObject = JSONObject()
                val timesheetRO = JSONObject()
                val timesheetROArray = JSONArray()

                timesheetRO.put("resourceId", resourceId)
                timesheetRO.put("timeSheetId", timesheetId)
                timesheetROArray.put(timesheetRO)
                approveJsonObject.put("timesheetRO", timesheetROArray)
                approveJsonObject.put("timesheetApproveRejectNotesAction", "approveTimesheets")
                approveJsonObject.put("timesheetApprovalApprovingAs", approvingAs)

                // In demo mode the approve toast still shows, but nothing is saved and the screen
                // simply finishes. With no network, nothing is sent.
                if (NetworkUtils.networkAvailable()) {
                    showApproveToast()
                    if (!isDemoModeLogin) {
                        showLoader()
                        approvalsActionRequiredViewModel.approvalsSave(approveJsonObject)
                    } else {
                        finish()
                    }
                } else {
                    dismissLoader()
                    Toast.makeText(context, R.string.check_your_network_connection, Toast.LENGTH_LONG).show()
                }

            }
            R.id.btnRejectDetailsActionRequest -> {
                val rejectJsonObject = JSONObject()
                val timesheetRO = JSONObject()
                val timesheetROArray = JSONArray()

                timesheetRO.put("resourceId", resourceId)
                timesheetRO.put("timeSheetId", timesheetId)
                timesheetROArray.put(timesheetRO)
                rejectJsonObject.put("timesheetRO", timesheetROArray)
                rejectJsonObject.put("timesheetApproveRejectNotesAction", "rejectTimesheets")
                rejectJsonObject.put("timesheetApprovalApprovingAs", approvingAs)

                // The dialog cannot be closed by back or outside taps. It closes only through its
                // OK button, which cancels, or its reject button.
                val customDialog = Dialog(this@ApprovalsTimesheetDetailsActivity)
                customDialog.setCancelable(false)
                customDialog.setContentView(R.layout.timesheet_action_request_send_email_dialog)
                val message = customDialog.findViewById<TextView>(R.id.duplicate_resource_message)
                val emailCheckbox = customDialog.findViewById<CheckBox>(R.id.sendEmail)
                val reject = customDialog.findViewById<Button>(R.id.approval_send_email_reject)
                val buttonOk = customDialog.findViewById<Button>(R.id.approval_cancel_ok)
                emailCheckbox.visibility = View.VISIBLE

                // OK closes the dialog without saving and clears the email choice.
                buttonOk.setOnClickListener {
                    sendEmailIsChecked = false
                    customDialog.dismiss()
                }
                // The flag follows the checkbox state on every change.
                emailCheckbox.setOnCheckedChangeListener { _, _ -> sendEmailIsChecked = emailCheckbox.isChecked }

                // With email checked, a non-empty emailAddress is required. In that case the
                // period dates are copied for the approveSave observer before saving. An empty
                // address shows an alert, resets the flag and saves nothing. Unchecked, the reject
                // is saved directly. In demo mode, either path finishes without saving.
                reject.setOnClickListener {
                    customDialog.dismiss()

                    if (sendEmailIsChecked) {
                        if (emailAddress != "") {
                            emailStartDate = startDate
                            emailEndDate = endDate
                            emailAddress = emailAddress
                            if (NetworkUtils.networkAvailable()) {
                                showRejectedToast()
                                if (!isDemoModeLogin) {
                                    showLoader()
                                    approvalsActionRequiredViewModel.approvalsSave(rejectJsonObject)
                                } else {
                                    finish()
                                }
                            } else {
                                dismissLoader()
                                Toast.makeText(context, R.string.check_your_network_connection, Toast.LENGTH_LONG).show()
                            }
                        } else {
                            Alert(context, "" + context.resources.getString(R.string.email_address_failure)).showAlert()
                            sendEmailIsChecked = false
                        }
                    } else {
                        if (NetworkUtils.networkAvailable()) {
                            if (!isDemoModeLogin) {
                                showRejectedToast()
                                showLoader()
                                approvalsActionRequiredViewModel.approvalsSave(rejectJsonObject)
                            } else {
                                finish()
                            }
                        } else {
                            dismissLoader()
                            Toast.makeText(context, R.string.check_your_network_connection, Toast.LENGTH_LONG).show()
                        }
                    }
                }
                // The dialog window is set to match the parent's width and wrap its content height
                // once the dialog is shown.
                customDialog.show()
                val window = customDialog.window!!
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }


    /**
     * Inflates the search and filter actions from the activity_filter menu.
     */
    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Search only reveals the bar and its divider. The search view itself was already
            // bound in drawActivity.
            R.id.action_search -> {
                searchBar = findViewById(R.id.search_bar) as LinearLayout
                searchBar!!.visibility = View.VISIBLE
                searchBarListDivider = findViewById<View>(R.id.list_divider_search)
                searchBarListDivider!!.visibility = View.VISIBLE
            }
            // Filter clears the query, then opens the filter screen with every extra this screen
            // reads in onCreate.
            R.id.action_filter -> {
                searchQueryText = null
                searchView!!.setQuery(null, true)
                val intent = Intent(this@ApprovalsTimesheetDetailsActivity, ApprovalsTimesheetDetailsFilterActivity::class.java)
                intent.putExtra("approvingAs", approvingAs)
                intent.putExtra("isFromTab", isFromTab)
                intent.putExtra("timesheetId", timesheetId)
                intent.putExtra("resourceId", resourceId)
                intent.putExtra("lastReviewer", lastReviewer)
                intent.putExtra("lastReviewedDate", lastReviewedDate)
                intent.putExtra("totalHours", totalHours)
                intent.putExtra("timsheetStatus", timesheetStatus)
                intent.putExtra("startDate", startDate)
                intent.putExtra("endDate", endDate)
                intent.putExtra("emailAddress", emailAddress)
                startActivity(intent)

            }

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * newText must not be null. The query is lowercased once here, and an empty string becomes
     * null so that populateList shows the full list.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        searchQueryText = if (newText!!.isNotEmpty()) newText.lowercase() else null
        populateList()
        return true
    }

    /**
     * Rebuilds the visible list from finalList for the current query. Each whitespace-separated
     * word must appear as a substring of the lowercased activity code or activity name, and a row
     * matches only when every word does. For example, the query pour slab matches a row named Slab
     * Pour Level 2 but not one named Pour Footings. The result is then sorted and shown flat or
     * grouped, as the details observer does.
     */
    fun populateList() {

        filteredList = ArrayList<ApprovalsTimesheetActivityDetailsModel>()
        if (searchQueryText == null || searchQueryText!!.isEmpty()) {
            noResults!!.visibility = View.GONE
            noTasksToView!!.visibility = View.GONE
            // With no query, finalList itself is shown, not a copy.
            filteredList = finalList
        } else {
            val searchQuery = searchQueryText!!.lowercase()
            val searchArray = searchQueryText!!.split("\\s+".toRegex()).toTypedArray()
            if (finalList.size > 0) {
                for (i in finalList.indices) {
                    val item = finalList[i]
                    var found = 0
                    for (j in searchArray.indices) {
                        var match = false
                        if (item.activityCode != null && item.activityCode!!.lowercase().contains(searchArray[j])) {
                            match = true
                        }
                        if (!match && item.activityName != null && item.activityName!!.lowercase().contains(searchArray[j])) {
                            match = true
                        }
                        if (match) {
                            found++
                        }
                    }

                    // found counts the words that matched either field, so equality with the word
                    // count means every word matched.
                    if (found == searchArray.size) {
                        filteredList.add(item)
                    }
                }
            }
            if (filteredList.size == 0) {
                noTasksToView!!.visibility = View.GONE
                expandableActivitiesList!!.visibility = View.GONE
                approvalsActionRequiredDetailsListView!!.visibility = View.GONE
            } else {
                noTasksToView!!.visibility = View.GONE
                if (groupBy != "" && groupBy.equals("none", ignoreCase = true)) {
                    approvalsActionRequiredDetailsListView!!.visibility = View.VISIBLE
                } else {
                    expandableActivitiesList!!.visibility = View.VISIBLE
                }
            }
        }
        if (groupBy != "" && groupBy.equals("none", ignoreCase = true)) {
            val sortedList = SortingUtils.doSortingDetailsFilterOnSelectedOrder(filteredList, sortBy, sortOrder, context)
            expandableActivitiesList?.visibility = View.GONE
            approvalsActionRequiredDetailsListView?.visibility = View.VISIBLE
            approvalsActionRequiredDetailsListAdapter = ApprovalsTimesheetAdapter2(this, sortedList, this, startDate, endDate)
            approvalsActionRequiredDetailsListView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            approvalsActionRequiredDetailsListView?.adapter = approvalsActionRequiredDetailsListAdapter
            approvalsActionRequiredDetailsListAdapter.notifyDataSetChanged()
            if (sortedList.size > 0) {
                noUpdatesLayout?.visibility = View.GONE
            } else {
                noUpdatesLayout?.visibility = View.VISIBLE
                noUpdatesMessage?.text = resources.getString(R.string.no_results_found)
            }
        } else {
            // Headings here are built only from matching rows, so groups with no match disappear
            // from the view.
            showList(filteredList)
            expandableActivitiesList?.visibility = View.VISIBLE
            approvalsActionRequiredDetailsListView?.visibility = View.GONE
            // Headings are sorted after showList, because showList leaves them in first-seen
            // order.
            val sortedHeaderList = SortingUtils.doHeaderSortingByAlphabeticOrder(headerList, sortGroupOrder, context, groupBy)
            approvalsTimesheetDetailsExpandableListAdapter = ApprovalsTimesheetAdapter(this, sortedHeaderList, childList, this, groupBy, approvingAs, startDate, endDate)
            expandableActivitiesList?.setAdapter(approvalsTimesheetDetailsExpandableListAdapter)
            approvalsTimesheetDetailsExpandableListAdapter?.notifyDataSetChanged()
            if (sortedHeaderList.size > 0) {
                noUpdatesLayout?.visibility = View.GONE
            } else {
                noUpdatesLayout?.visibility = View.VISIBLE
                noUpdatesMessage?.text = resources.getString(R.string.no_results_found)
            }
        }
    }

    /**
     * Returning false leaves submit handling to the SearchView's default behavior. Filtering
     * happens as the text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Shows a toast whose whole view is the inflated approve layout, with the default duration.
     */
    fun showApproveToast() {
        val toast = Toast(context)
        toast.view = LayoutInflater.from(context).inflate(R.layout.timesheet_approve_email_toast, null)
        toast.show()
    }

    /**
     * Same as the approve toast, but it inflates the reject layout.
     */
    fun showRejectedToast() {
        val toast = Toast(context)
        toast.view = LayoutInflater.from(context).inflate(R.layout.timesheet_reject_email_toast, null)
        toast.show()
    }

    /**
     * Outside demo mode, this screen finishes before opening discussions. activityId must hold a
     * number, since it is converted with toLong, and assignmentId is added only when it is not
     * null. The remaining extras are the ones this screen reads in onCreate.
     */
    override fun onDiscussionClick(view: View, position: Int, approvalsTimesheetActivityDetailsModel: ApprovalsTimesheetActivityDetailsModel) {
        if (!isDemoModeLogin) {
            finish()
        }
        val intent = Intent(this, DiscussionsActivity::class.java)
        intent.putExtra("isFromTimesheetApprovals", true)
        intent.putExtra("activityObjectId", approvalsTimesheetActivityDetailsModel.activityId!!.toLong())
        if (approvalsTimesheetActivityDetailsModel.assignmentId != null)
            intent.putExtra("assignmentObjectId", approvalsTimesheetActivityDetailsModel.assignmentId.toString())
        intent.putExtra("approvingAs", approvingAs)
        intent.putExtra("isFromTab", isFromTab)
        intent.putExtra("timesheetId", timesheetId)
        intent.putExtra("resourceId", resourceId)
        intent.putExtra("lastReviewer", lastReviewer)
        intent.putExtra("lastReviewedDate", lastReviewedDate)
        intent.putExtra("totalHours", totalHours)
        intent.putExtra("timsheetStatus", timesheetStatus)
        intent.putExtra("startDate", startDate)
        intent.putExtra("endDate", endDate)
        intent.putExtra("emailAddress", emailAddress)
        startActivity(intent)

    }

    override fun onMoreDetailsClick(view: View, position: Int, approvalsTimesheetActivityDetailsModel: ApprovalsTimesheetActivityDetailsModel) {
        val customDialog = Dialog(context)
        customDialog.setCancelable(false)
        customDialog.setContentView(R.layout.details_more_info_dialog)
        val activityName = customDialog.findViewById<TextView>(R.id.details_more_info_activity_name)
        val assignmentName = customDialog.findViewById<TextView>(R.id.details_more_info_assignment_name)
        val activityId = customDialog.findViewById<TextView>(R.id.details_more_info_dialog_activity_id)
        val staffedResourceRole = customDialog.findViewById<TextView>(R.id.details_more_info_staffed_resource_role)
        val totalHours = customDialog.findViewById<TextView>(R.id.details_more_info_total_hours)
        val plannedTotalHours = customDialog.findViewById<TextView>(R.id.details_more_info_planned_total_hours)
        val plannedRemainingHours = customDialog.findViewById<TextView>(R.id.details_more_info_Planned_remaining_hours)
        val approvedHours = customDialog.findViewById<TextView>(R.id.details_more_info_approved_hours)
        val plannedVarianceHours = customDialog.findViewById<TextView>(R.id.details_more_info_planned_variance_hours)
        val dismissButton = customDialog.findViewById<Button>(R.id.details_more_info_dismiss)
        val assignments = approvalsTimesheetActivityDetailsModel.assignmentModel
        activityName.text = assignments.activityName
        activityName.paintFlags = activityName.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        assignmentName.text = assignments.projectIdName + " - " + assignments.projectName
        activityId.text = assignments.name
        staffedResourceRole.text = assignments.activityStatus
        totalHours.text = CommonUtilities.getUnitsString(assignments.actualRegularUnits!!.toDouble(), assignments.hoursToDayFactor!!.toDouble())
        plannedTotalHours.text = CommonUtilities.getUnitsString(assignments.plannedUnits!!.toDouble(), assignments.hoursToDayFactor!!.toDouble())
        plannedRemainingHours.text = CommonUtilities.getUnitsString(assignments.remainingUnits!!.toDouble(), assignments.hoursToDayFactor!!.toDouble())
        approvedHours.text = CommonUtilities.getUnitsString(assignments.approvedUnits!!.toDouble(), assignments.hoursToDayFactor!!.toDouble())
        if (assignments.varianceUnits!!.contains("-")) {
            plannedVarianceHours.setTextColor(Color.RED)
        }
        plannedVarianceHours.text = CommonUtilities.getUnitsString(assignments.varianceUnits!!.toDouble(), assignments.hoursToDayFactor!!.toDouble())

        dismissButton.setOnClickListener { customDialog.dismiss() }
        customDialog.show()
        val window = customDialog.window!!
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
