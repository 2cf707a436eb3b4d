package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ApprovalAdapter
import teammember.adapters.ApprovalsPagerAdapter2
import teammember.adapters.TimesheetApprovalAdapter

import android.app.AlertDialog
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.activities.ActionRequiredFilterActivity
import com.oracle.pgbu.teammember.activities.ApprovalsTimesheetDetailsActivity
import com.oracle.pgbu.teammember.activities.AssignProjectManagerDelegateActivity
import com.oracle.pgbu.teammember.activities.AssignResourceManagerDelegateActivity
import com.oracle.pgbu.teammember.activities.NotesActivity
import com.oracle.pgbu.teammember.activities.TimesheetsApprovalsSummaryActivity
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildListModel
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApplicationSettingService
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderListModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.model.ApproveRejectModel
import com.oracle.pgbu.teammember.model.ApprovingAsModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.model.TimesheetApprovalsApprovingAsModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.EmailUtils
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile
import com.oracle.pgbu.teammember.utils.SortingUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

// Shows all timesheets for approval, either as a flat list or grouped under headers.
public class ApprovalsAllTimeSheetsFragment() : Fragment(), SearchView.OnQueryTextListener, TimesheetApprovalAdapter.ApprovalListener,
    AdapterView.OnItemSelectedListener, ApprovalAdapter.ApprovalListener {

    /**
     * Keeps the host's tab layout, pager adapter, pager and demo flag. A fragment re-created by
     * the fragment manager runs only the no-argument constructor, so onViewCreated then copies the
     * tab layout, pager and demo flag from the activity, and timesheetApprovalsAdapter stays null.
     */
    constructor(tabLayout: TabLayout, timesheetApprovalsAdapter: ApprovalsPagerAdapter2, viewPage: ViewPager, isDemoModeLogin: Boolean) : this() {
        this.tabLayout = tabLayout
        this.timesheetApprovalsAdapter = timesheetApprovalsAdapter
        this.viewPage = viewPage
        this.isDemoModeLogin = isDemoModeLogin
    }

    /**
     * Its tab count decides whether drawActivity loads data for this page and which "isFromTab"
     * extra is put on every screen this fragment opens.
     */
    private lateinit var tabLayout: TabLayout
    private var timesheetApprovalsAdapter: ApprovalsPagerAdapter2? = null
    private lateinit var viewPage: ViewPager
    /**
     * When true, each save call (approve, reject, filter save) is skipped while the toasts still
     * show. approveSave then never fires, so neither the summary screen nor the rejection e-mail
     * follows.
     */
    private var isDemoModeLogin: Boolean = false

    private var searchView: SearchView? = null
    private var linearLayout: LinearLayoutManager? = null
    private lateinit var approvalsAllTimehsheetExpandableListView: ExpandableListView
    private var approvalsAllTimesheetListView: RecyclerView? = null
    private var searchBar: LinearLayout? = null
    private var cancel: TextView? = null
    private var searchBarListDivider: View? = null
    private var isViewShown: Boolean = false
    /**
     * False until onItemSelected has run once. It swallows that first spinner callback and, while
     * false, lets setUserVisibleHint reload the approving-as list.
     */
    private var isSelected: Boolean = false
    private var selectedItemCount: TextView? = null
    private var approvingAsSpinner: Spinner? = null
    /**
     * Key of the approving-as entry in force, set from the server reply and then from each spinner
     * selection. It is sent with every approve and reject request, given to each adapter built
     * here, and its "PM" or "RM" prefix (ignoring case) decides the permissions in
     * filterTimesheets.
     */
    private lateinit var approvingAsValue: String
    private lateinit var approvingAsList: ArrayList<String>
    /**
     * Keys in spinner order. The key at the selected position is written to the "approvingAs"
     * preference, and onPrepareOptionsMenu searches these keys for "isPm" and "isRm" to show the
     * delegate menu items.
     */
    private lateinit var approvingAsKeyList: ArrayList<String>
    private lateinit var approvingAsMainList: ArrayList<ApprovingAsModel>
    private var approvalsAllTimesheetExpandableListAdapter: TimesheetApprovalAdapter? = null
    private var approvalsApprovalsAllTimesheetListAdapter: ApprovalAdapter? = null
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel
    private var loader: LoadingDialog? = null
    var childListsByGroup: MutableMap<Any?, Any?> = mutableMapOf()
    /**
     * Mirrors the send-e-mail checkbox of the reject dialogs. onSummaryResponse reads it after a
     * save to decide whether to compose the rejection e-mail. It is set back to false only when
     * the chosen row has no e-mail address.
     */
    private var sendEmailIsChecked: Boolean = false
    /**
     * Position of the group most recently expanded. onGroupChildListLoaded files the arriving rows
     * under the heading at this position, so it relies on each child-list reply matching the most
     * recent expand.
     */
    private var currentIndex: Int = 0
    private var lastExpandedGroupPosition: Int = 0
    /**
     * "none" for the flat list, or a grouping key taken from the header reply. showList knows the
     * keys "TimesheetStatus", "StartDate", "ResourceName", "PreviousApproverName" and
     * "StatusDate". An empty reply is turned into "none".
     */
    private lateinit var groupBy: String
    private lateinit var listOfAllNoneData: ArrayList<ActionRequiredGroupByChildModel>
    /**
     * "search" while a search query is active. onGroupExpand then skips the server load, because
     * populateList has already built every group's rows from the search results and expanded them.
     */
    private lateinit var isFromSearch: String
    /**
     * The start date, end date and address of the row last confirmed for rejection with e-mail.
     * They are stored raw, in the sdf pattern, and formatted only when onSummaryResponse composes
     * the e-mail.
     */
    private lateinit var emailStartDate: String
    private lateinit var emailEndDate: String
    private lateinit var emailAddress: String
    /**
     * The flat list from the most recent none-list reply, after sorting by sortBy and sortOrder.
     * Search always filters this list, in grouped mode as well, which is why the search menu item
     * asks for the flat list.
     */
    private lateinit var finalList: ArrayList<ActionRequiredGroupByChildModel>
    /**
     * What populateList last showed. With no query it is the very same object as finalList.
     */
    private lateinit var filteredList: ArrayList<ActionRequiredGroupByChildModel>
    private lateinit var checkedItemData: ArrayList<ActionRequiredGroupByChildModel>
    private var scrollToTopButton: FloatingActionButton? = null
    private val userAccessInfo: SharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
    /**
     * The application setting service decides when both ServerVersionInfo checks are false.
     * Otherwise the "displayTime" flag in the "version.info" preferences decides, with false as
     * the default. applicationSettingService is a getter, so using it here, above its declaration,
     * reads the factory at construction time.
     */
    private var showtime: Boolean? = if(!ServerVersionInfo.isServerVersionAbove22And7() && !ServerVersionInfo.isServerVersionAbove21And12And20()) applicationSettingService.displayTime() else userAccessInfo.getBoolean("displayTime", false)
    /**
     * Pattern of the timestamps in each row. Every row date is parsed with this before it is
     * re-formatted for display, search or e-mail, and parse throws ParseException on text that
     * does not fit the pattern.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private lateinit var selectedSpinnerType: String;
    /**
     * dateFormatWithoutTime is used for search matching and for the per-row e-mail. dateFormat
     * includes the time only when showtime is true, and it formats the dates of the e-mail sent
     * after a rejection.
     */
    private lateinit var dateFormatWithoutTime: SimpleDateFormat
    private lateinit var dateFormat: SimpleDateFormat
    private lateinit var userAccessRelatedPreferences: SharedPreferences
    /**
     * Global approval settings, read once. The order level is compared with "-1", "0", "1" and
     * "2"; allowApprovedTSRejection with "Y"; and tsRejectionTimeFrame with "All", "Week" and
     * "Month".
     */
    private var checkboxTwoLevelApproval: Boolean = false
    private lateinit var timesheetApprovalOrderLevel: String
    private var allowApprovedTSRejection: String? = null
    private var tsRejectionTimeFrame: String? = null

    /**
     * Headers as returned by the server for the current grouping. Group positions from the
     * expandable list are used as indexes into this list, both to pick the timeSheetId to load and
     * the heading to cache the rows under.
     */
    private lateinit var headerMainList: ArrayList<ApprovalsTimesheetHeaderModel>
    /**
     * Group heading to sorted child rows. It is handed to each TimesheetApprovalAdapter built
     * here, and onGroupChildListLoaded adds entries and then notifies the adapter. showList and
     * onViewCreated assign a fresh map, so only adapters built after that are given the new one.
     */
    private lateinit var childList: HashMap<String, ArrayList<ActionRequiredGroupByChildModel>>
    private lateinit var headerList: ArrayList<ApprovalsTimesheetHeaderModel>

    /**
     * The "timesheetApprovalsFilterData" preferences. The sort and date values below are read from
     * it once in init, and the "approvingAs" key is written here whenever the role is set.
     */
    private val filterDataPreference: SharedPreferences
    /**
     * These are assigned only in init, so a sort or date change saved later by the filter screen
     * takes effect only in a new instance of this fragment.
     */
    private lateinit var sortBy: String
    private lateinit var sortOrder: String
    private lateinit var sortGroupOrder: String
    private lateinit var status: String
    private lateinit var customDate: String
    private lateinit var startDate: String
    private lateinit var endDate: String
    /**
     * The search text in lower case, or null when there is no search.
     */
    private var searchQueryText: String? = null
    private var restResponse: Deferred<RestResponse>? = null
    private var noResults: TextView? = null;
    private var noTasksToView: TextView? = null
    private var noUpdatesLayout: RelativeLayout? = null
    private var noUpdatesMessage: TextView? = null

    /**
     * Property initializers and this block run in textual order, so showtime is already set when
     * dateFormat is chosen. A null order level or two-level flag from the global settings makes
     * the !! throw while the fragment is being constructed.
     */
    init {
        listOfAllNoneData = arrayListOf()
        groupBy = "none"
        approvingAsValue = ""
        approvingAsList = arrayListOf()
        approvingAsKeyList = arrayListOf()
        approvingAsMainList = arrayListOf()
        isFromSearch = ""
        emailStartDate = ""
        emailEndDate = ""
        emailAddress = ""
        finalList = arrayListOf()
        filteredList = arrayListOf()
        checkedItemData = arrayListOf()
        selectedSpinnerType = "Resource Manager"
        dateFormatWithoutTime = SimpleDateFormat(CommonUtilities.getDateFormatString())
        dateFormat = if(showtime!!) SimpleDateFormat(CommonUtilities.getDateTimeFormatString()) else SimpleDateFormat(CommonUtilities.getDateFormatString())
        userAccessRelatedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
        checkboxTwoLevelApproval = globalApplicationSettingService.getCheckboxTwoLevelApproval()!!
        timesheetApprovalOrderLevel = globalApplicationSettingService.getTimesheetApprovalOrderLevel()!!
        allowApprovedTSRejection = globalApplicationSettingService.getAllowApprovedTSRejection()
        tsRejectionTimeFrame = globalApplicationSettingService.getTsRejectionTimeFrame()
        headerMainList = arrayListOf()
        childList = hashMapOf()
        headerList = arrayListOf()
        filterDataPreference = TeamMemberApplication.getAppContext().getSharedPreferences("timesheetApprovalsFilterData",
            Context.MODE_PRIVATE)
        // Defaults apply when the key has never been stored: sorting by "ResourceName", ascending
        // for rows and groups, no status, "Custom" date mode and empty dates.
        sortBy = filterDataPreference.getString("sortBy", "ResourceName")!!
        sortOrder = filterDataPreference.getString("sortOrder", "SO_ASC")!!
        sortGroupOrder = filterDataPreference.getString("sortGroupOrder", "SO_ASC")!!
        status = filterDataPreference.getString("status", "")!!
        customDate = filterDataPreference.getString("customDate", "Custom")!!
        startDate = filterDataPreference.getString("startDate", "")!!
        endDate = filterDataPreference.getString("endDate", "")!!
    }

    /**
     * True if any list item contains s, ignoring case. This is a substring test, not an equality
     * test. For example, s "isPm" with the list ["RM", "xIsPmY"] gives true at the second item,
     * and an empty list gives false.
     */
    private fun containsCaseInsensitive(s: String, list: List<String>): Boolean {
        for (item in list) {
            if (item.contains(s, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Binds the views through the activity, not through the fragment's own view, then loads data
     * and registers the observers. Data is loaded only when this fragment is the visible page:
     * page 0 when there is a single tab, or page 1 when there are two. It must run after
     * onCreateView, because viewLifecycleOwner is needed for the observers.
     */
    private fun drawActivity() {

        setupSearchView()
        scrollToTopButton = activity?.findViewById(R.id.scrollToTopButton)
        approvingAsSpinner = activity?.findViewById(R.id.approvingAsSpinner)

        selectedItemCount = activity?.findViewById(R.id.selectedItemCount)
        noResults = activity?.findViewById(R.id.noResults); // Initialize the TextView
        noTasksToView = activity?.findViewById(R.id.no_tasks_to_view) // Initialize the TextView

        noUpdatesLayout = activity?.findViewById(R.id.no_updates_layout);
        noUpdatesMessage = activity?.findViewById(R.id.txt_no_updates);

        // The casts throw if the activity is gone or either list view is missing from its layout.
        approvalsAllTimehsheetExpandableListView = activity?.findViewById(R.id.timesheetApprovalsAllTimesheetExpandableListView) as ExpandableListView
        approvalsAllTimesheetListView = activity?.findViewById(R.id.timesheetApprovalsAllTimesheetListView) as RecyclerView
        if (tabLayout.getTabCount() == 1 && viewPage.getCurrentItem() == 0) {
            if (NetworkUtils.networkAvailable()) {
                approvalsActionRequiredViewModel.getApprovingAsList("allTimesheet")
            } else {
                if (loader != null) {
                    if (loader!!.isEnabled()) {
                        loader!!.dismiss()
                    }
                }
                Toast.makeText(context, R.string.error_network_connection, Toast.LENGTH_LONG).show()
            }
        } else if (tabLayout.getTabCount() == 2 && viewPage.getCurrentItem() == 1) {
            if (NetworkUtils.networkAvailable()) {
                approvalsActionRequiredViewModel.getApprovingAsList("allTimesheet")
            } else {
                if (loader != null) {
                    if (loader!!.isEnabled()) {
                        loader!!.dismiss()
                    }
                }
                Toast.makeText(context, R.string.error_network_connection, Toast.LENGTH_LONG).show()
            }
        }

        // Registering the observer after the request still works, because LiveData hands an active
        // observer the latest value. Tying it to viewLifecycleOwner stops delivery once the view
        // is destroyed.
        approvalsActionRequiredViewModel.approvingAsAllTimesheetList.observe(viewLifecycleOwner, Observer {
            onApprovingAsResponse(it)
        })
        // The scroll-to-top button is shown only once the list has moved past its first row
        approvalsAllTimesheetListView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                var firstVisiblePosition = linearLayout!!.findFirstVisibleItemPosition()
                linearLayout!!.findLastVisibleItemPosition()
                // At the first row the button is hidden. It reappears only while scrolling down
                // (dy > 0) with the first visible row past 0, so scrolling up away from the top
                // leaves it as it was.
                if (0 == firstVisiblePosition && scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.setVisibility(View.INVISIBLE)
                    scrollToTopButton?.hide()
                } else if (firstVisiblePosition > 0 && dy > 0 && !scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.setVisibility(View.VISIBLE)
                    scrollToTopButton?.show()
                }
            }
        })

        scrollToTopButton!!.setOnClickListener {
            onScrollToTopClick(it)
        }

        approvalsAllTimehsheetExpandableListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // The grouped list checks only when its scroll state changes, and it shows the
                // button whenever the first visible position is past 0, whatever the direction.
                if (view.getFirstVisiblePosition() == 0 && scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.setVisibility(View.INVISIBLE)
                    scrollToTopButton?.hide()
                } else if (view.getFirstVisiblePosition() > 0 && !scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.setVisibility(View.VISIBLE)
                    scrollToTopButton?.show()
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }
        })

        // approveSave carries the reply to any approve or reject save, and onSummaryResponse
        // handles it.
        approvalsActionRequiredViewModel.approveSave.observe(viewLifecycleOwner, Observer {
            onSummaryResponse(it)
        })

        // Header reply. It decides between flat and grouped mode.
        approvalsActionRequiredViewModel.timesheetApprovalsAllTimesheetHeaderList.observe(viewLifecycleOwner, Observer {
            onHeaderListResponse(it)
        })

        approvalsActionRequiredViewModel.errorHandler.observe(viewLifecycleOwner, Observer {
            onErrorResponse(it)
        })

        // Flat list reply, also requested by the search menu item in grouped mode.
        approvalsActionRequiredViewModel.allTimesheetGroupByNoneChildList.observe(viewLifecycleOwner, Observer {
            onActionRequiredListResponse(it)
        })

        // Reply to saving the approving-as choice. onRetryResponse then reloads the headers.
        approvalsActionRequiredViewModel.saveFilterData.observe(viewLifecycleOwner, Observer {
            onRetryResponse(it)
        })

        // Rows of the group whose expansion asked for them.
        approvalsActionRequiredViewModel.allTimesheetGroupByChildList.observe(viewLifecycleOwner, Observer {
            onGroupChildListLoaded(it)
        })

        cancel = activity?.findViewById(R.id.approvalsActionrequiredCancel)
        cancel?.setOnClickListener {
            onClearSearchClicked(it)
        }
        // setupSearchView has already set searchView at the start of drawActivity, so this
        // listener is in place from the first keystroke.
        if (searchView != null) {
            searchView!!.setOnQueryTextListener(this)
        }
        approvalsAllTimehsheetExpandableListView.setOnGroupExpandListener { groupPosition ->
            onGroupExpand(groupPosition)
        }

    }


    /**
     * Fills the spinner from the role list, records the server's current role as approvingAsValue
     * and in the preferences, and selects that role. It then always asks for the header list, even
     * when the role list came back empty.
     */
    private fun onApprovingAsResponse(model: TimesheetApprovalsApprovingAsModel) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        if (model.approvingAsListValues.size > 0) {
            // The previous list is replaced by the model's list. Values and keys
            // are rebuilt from that same list in the same order, so one spinner position indexes
            // all three lists.
            approvingAsMainList = model.approvingAsListValues
            approvingAsList.clear()
            approvingAsKeyList.clear()

            for (i in model.approvingAsListValues.indices) {
                approvingAsList.add(model.approvingAsListValues[i].value!!)
                approvingAsKeyList.add(model.approvingAsListValues[i].key!!)
            }
            val spinnerArrayAdapter = ArrayAdapter(
                requireActivity(),
                android.R.layout.simple_spinner_item, approvingAsList
            )
            spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            approvingAsSpinner!!.adapter = spinnerArrayAdapter
            val editor = filterDataPreference.edit()
            // An empty role from the server leaves the stored "approvingAs" preference and
            // approvingAsValue unchanged.
            if (model.timesheetApprovalApprovingAs != "") {
                editor.putString("approvingAs", model.timesheetApprovalApprovingAs)
                // the list may arrive before the spinner reports this selection, and its rows need it
                approvingAsValue = model.timesheetApprovalApprovingAs!!
            }
            editor.apply()
            // Finds the server's role among the keys. A key that is not in the list gives -1.
            val spinnerPosition = approvingAsKeyList.indexOf(model.timesheetApprovalApprovingAs)
            approvingAsSpinner!!.setSelection(spinnerPosition)
            // The listener is attached after setSelection. The first callback that then reaches
            // onItemSelected is swallowed by the isSelected guard there, so loading the roles does
            // not save the filter or restart the screen.
            approvingAsSpinner!!.onItemSelectedListener = this
        }

        // The headers are loaded next. Their reply then chooses flat or grouped mode.
        if (NetworkUtils.networkAvailable()) {
            if(loader != null && !loader!!.isEnabled)
                loader!!.show()
            approvalsActionRequiredViewModel!!.getAllTimesheetHeaderList()
        } else {
            if(loader != null && loader!!.isEnabled)
                loader!!.dismiss()
            Toast.makeText(context, R.string.network_not_available_message, Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Scrolls whichever of the two lists is on screen back to its first row.
     */
    private fun onScrollToTopClick(view: View) {
        if (approvalsAllTimesheetListView!!.isShown) {
            approvalsAllTimesheetListView!!.smoothScrollToPosition(0)
        }
        if (approvalsAllTimehsheetExpandableListView!!.isShown) {
            approvalsAllTimehsheetExpandableListView!!.smoothScrollToPosition(0)
        }
    }

    /**
     * Runs after any approve or reject save. The reply itself is not read. It reopens the summary
     * screen with FLAG_ACTIVITY_CLEAR_TOP and the current role, and then may compose the rejection
     * e-mail.
     */
    private fun onSummaryResponse(response: RestResponse) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        val summaryIntent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
        // A one-level approver acting as PM opens the summary in PM mode when only one tab is shown
        if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)) {
            if (approvingAsValue.startsWith(
                    "PM",
                    true
                ) || approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!.startsWith(
                    "PM",
                    true
                )
            ) {
                if (tabLayout.tabCount == 1) {
                    summaryIntent.putExtra("isFromTab", "isOneLevelPM")
                } else {
                    summaryIntent.putExtra("isFromTab", "allTimesheet")
                }
            } else {
                summaryIntent.putExtra("isFromTab", "allTimesheet")
            }
        } else {
            summaryIntent.putExtra("isFromTab", "allTimesheet")
        }
        summaryIntent.putExtra("approvingAs", approvingAsValue)
        summaryIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(summaryIntent)

        // The e-mail is composed only when the reject dialog's checkbox was ticked and a single
        // row with an address was rejected. That row's stored dates are re-formatted from the sdf
        // pattern into dateFormat, and the status is passed as "TS_Reject".
        if (sendEmailIsChecked) {
            if (NetworkUtils.networkAvailable()) {
                if (emailAddress != "") {
                    val emailAddressList: Array<String?> = arrayOf(emailAddress)
                    var formatedStartDate = ""
                    var formatedEndDate = ""
                    if (emailStartDate != "") {
                        formatedStartDate = dateFormat.format(sdf.parse(emailStartDate))
                    }
                    if (emailEndDate != "") {
                        formatedEndDate = dateFormat.format(sdf.parse(emailEndDate))
                    }
                    EmailUtils.emailTimesheetApprovalsTask(
                        activity,
                        emailAddressList,
                        "TS_Reject",
                        formatedStartDate,
                        formatedEndDate,
                        702,
                        isDemoModeLogin
                    )
                }
            } else {
                Toast.makeText(context, R.string.network_not_available_message, Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    /**
     * Sets groupBy from the reply, mapping an empty value to "none". In flat mode it shows the
     * RecyclerView and asks for the flat list. In grouped mode it sorts the headers and builds a
     * new expandable adapter that starts with no child rows.
     */
    private fun onHeaderListResponse(model: ApprovalsTimesheetHeaderListModel) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        if (model.groupBy == "") {
            groupBy = "none"
        } else {
            groupBy = model.groupBy
        }
        if ("none".equals(groupBy, ignoreCase = true)) {
            approvalsAllTimehsheetExpandableListView?.visibility = View.GONE
            approvalsAllTimesheetListView?.visibility = View.VISIBLE
            if (NetworkUtils.networkAvailable()) {
                if(loader != null && !loader!!.isEnabled)
                    loader!!.show()
                approvalsActionRequiredViewModel!!.getAllTimesheetNoneList()
            } else {
                if(loader != null && loader!!.isEnabled)
                    loader!!.dismiss()
                Toast.makeText(context, R.string.network_not_available_message, Toast.LENGTH_LONG)
                    .show()
            }
        } else {
            // Both fields refer to the same list object. normalizeSortByValues changes each
            // header's sortByValue in place on that object before sorting.
            headerMainList = model.approvalsTimesheetHeaderList
            headerList = model.approvalsTimesheetHeaderList
            val sortedHeaderList = SortingUtils.doHeaderSortingByAlphabeticOrder(
                normalizeSortByValues(headerMainList),
                sortGroupOrder!!,
                requireActivity(),
                groupBy
            )
            // An empty sorted header list shows the no-timesheets message in place of the list.
            if (sortedHeaderList.size > 0) {
                noUpdatesLayout?.visibility = View.GONE
            } else {
                noUpdatesLayout?.visibility = View.VISIBLE
                noUpdatesMessage?.text = resources.getString(R.string.no_timesheets_available)
            }
            approvalsAllTimehsheetExpandableListView?.visibility = View.VISIBLE
            approvalsAllTimesheetListView?.visibility = View.GONE
            // A new adapter is built for every header response, using the current approving-as
            // value and childList emptied of the earlier headers' children (a group expanded
            // again loads its rows afresh), and the selection count text is reset with it.
            childList.clear()
            approvalsAllTimesheetExpandableListAdapter = TimesheetApprovalAdapter(
                requireActivity(),
                sortedHeaderList,
                childList,
                this@ApprovalsAllTimeSheetsFragment,
                groupBy,
                approvingAsValue
            )
            approvalsAllTimehsheetExpandableListView?.setAdapter(approvalsAllTimesheetExpandableListAdapter)
            selectedItemCount?.text = ""
        }
    }

    /**
     * errorMessage is used as a string resource id. The "" + turns the resolved CharSequence into
     * a String for the alert.
     */
    private fun onErrorResponse(response: RestResponse) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        val errorMessage = "" + getText(response.errorMessage)
        Alert(context, errorMessage).showAlert()
    }

    /**
     * Always replaces finalList with the sorted reply, so search can use it in either mode. A new
     * flat adapter is built only when groupBy is "none". In grouped mode this reply just refreshes
     * the data that search works over.
     */
    private fun onActionRequiredListResponse(model: ActionRequiredGroupByChildListModel) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        finalList = SortingUtils.doSortingBasedOnSelectedOrder(
            model.actionRequiredGroupByChildList,
            sortBy!!,
            sortOrder!!,
            requireActivity()
        )
        if (groupBy != "") {
            if ("none".equals(groupBy, ignoreCase = true)) {
                if (finalList.size > 0) {
                    noUpdatesLayout?.visibility = View.GONE
                } else {
                    noUpdatesLayout?.visibility = View.VISIBLE
                    noUpdatesMessage?.text = resources.getString(R.string.no_timesheets_available)
                }
                approvalsAllTimehsheetExpandableListView?.visibility = View.GONE
                approvalsAllTimesheetListView?.visibility = View.VISIBLE
                // Keeps the reply's list as it was received, next to the sorted finalList.
                listOfAllNoneData = model.actionRequiredGroupByChildList
                approvalsApprovalsAllTimesheetListAdapter = ApprovalAdapter(
                    requireActivity(),
                    finalList,
                    this@ApprovalsAllTimeSheetsFragment,
                    approvingAsValue
                )
                // A new layout manager is made for each adapter. The scroll listener reads
                // linearLayout for the first visible position, so the two must stay in step.
                linearLayout = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                approvalsAllTimesheetListView?.layoutManager = linearLayout
                approvalsAllTimesheetListView?.adapter = approvalsApprovalsAllTimesheetListAdapter
                approvalsApprovalsAllTimesheetListAdapter?.notifyDataSetChanged()
                selectedItemCount?.text = ""
            }
        }
    }

    /**
     * After the approving-as choice has been saved, the headers are reloaded for the new role. The
     * reply's content is not read.
     */
    private fun onRetryResponse(response: RestResponse) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        if (NetworkUtils.networkAvailable()) {
            if(loader != null && !loader!!.isEnabled)
                loader!!.show()
            approvalsActionRequiredViewModel!!.getAllTimesheetHeaderList()
        } else {
            if(loader != null && loader!!.isEnabled)
                loader!!.dismiss()
            Toast.makeText(context, R.string.network_not_available_message, Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Each of these getters reads the application factory again on every access, and casts the
     * service to the type wanted. The global one throws if the factory returns null.
     */
    private val appStngSvc: ApplicationSettingService
        get() = TeamMemberApplication.getApplicationFactory().applicationSettingsService
    private val applicationSettingService: BaseApplicationSettingService
        get() = TeamMemberApplication.getApplicationFactory().applicationSettingsService as BaseApplicationSettingService

    private val baseAppStngSvc: BaseApplicationSettingService
        get() = this.appStngSvc as BaseApplicationSettingService

    private val globalApplicationSettingService: BaseGlobalApplicationSetting
        get() {
            return (TeamMemberApplication.getApplicationFactory().globalApplicationSettingService as BaseGlobalApplicationSetting?)!!
        }

    // Stores the sorted child rows of the expanded group and refreshes the list
    private fun onGroupChildListLoaded(model: ActionRequiredGroupByChildListModel) {
        // Runs when a group's rows arrive. It stores them under the heading at currentIndex,
        // refreshes the expandable adapter and clears the count text.
        loader?.let {
            if (it.isEnabled) {
                it.dismiss()
            }
        }

        currentIndex.toString()
        // Both the cache step and the message step depend on headers being loaded. With none, the
        // rows are dropped and the no-timesheet message is shown.
        if (headerMainList.size > 0) {
            // Child rows are cached per group heading and only the first load since the headers
            // were loaded is kept. A later load for the same heading is dropped, so headers that
            // share a heading share one child list.
            if (!childList.containsKey(headerMainList[currentIndex].groupHeading!!)) {
                childList.put(
                    headerMainList[currentIndex].groupHeading!!,
                    SortingUtils.doSortingBasedOnSelectedOrder(
                        model.actionRequiredGroupByChildList,
                        sortBy!!,
                        sortOrder!!,
                        requireActivity()
                    )
                )
            }
        }


        // This message uses R.string.txt_no_timesheet, while the header reply uses
        // R.string.no_timesheets_available.
        if (headerMainList.size > 0) {
            noUpdatesLayout?.setVisibility(View.GONE)
        } else {
            noUpdatesLayout?.setVisibility(View.VISIBLE)
            noUpdatesMessage?.setText(resources.getString(R.string.txt_no_timesheet))
        }
        approvalsAllTimehsheetExpandableListView?.setVisibility(View.VISIBLE)
        approvalsAllTimesheetListView?.setVisibility(View.GONE)
        SortingUtils.doHeaderSortingByAlphabeticOrder(
            headerMainList,
            sortGroupOrder!!,
            requireActivity(),
            groupBy
        )
        // The adapter is notified, not rebuilt, so the rows just added are shown through the
        // adapter built by the last header reply or search.
        approvalsAllTimesheetExpandableListAdapter?.notifyDataSetChanged()


        selectedItemCount?.setText("")
        // Changing the choice mode back to Multiple choice mode
        approvalsAllTimehsheetExpandableListView?.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE)
        lastExpandedGroupPosition = currentIndex
    }

    private fun onClearSearchClicked(view: View?) {
        clearSearch()
    }

    // Loads the child rows of the expanded group unless the list comes from a search
    private fun onGroupExpand(currentIndex: Int) {
        // The index is recorded even during a search. A later child reply would then file its rows
        // under this position's heading.
        this.currentIndex = currentIndex
        if (!isFromSearch.equals("search", true)) {
            this.currentIndex = currentIndex
            if (NetworkUtils.networkAvailable()) {
                if (loader != null) {
                    if (!loader!!.isEnabled) {
                        loader!!.show()
                    }
                }
                // The bounds check means that expanding a position with no matching header sends
                // no request. For example, with 3 headers, expanding position 1 asks for
                // headerMainList[1].timeSheetId, and the reply is cached under
                // headerMainList[1].groupHeading.
                if (headerMainList.size > 0 && currentIndex < headerMainList.size) {
                    approvalsActionRequiredViewModel.getAllTimesheetGroupByChildList(
                        headerMainList[currentIndex].timeSheetId!!
                    )
                }
            } else {
                if (loader != null) {
                    if (loader!!.isEnabled) {
                        loader!!.dismiss()
                    }
                }
                Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
            }
            lastExpandedGroupPosition = currentIndex
        }
    }

    /**
     * Positive button of the multi-approve confirmation. It closes the dialog and submits the
     * checked rows that pass the approve rules. filterTimesheets may keep none of them, and
     * submitApprovals sends whatever list it gets.
     */
    private fun onOptionsApproveConfirmed(
        list: ArrayList<ActionRequiredGroupByChildModel>,
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
        if (list.size > 0) {
            showApproveToast()
            submitApprovals(filterTimesheets(list, "approve"), "approve")
        }
    }

    private fun onOptionsDismissClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun onOptionsRejectDialogClose(viewRejectClickDialog: Dialog, view: View?) {
        viewRejectClickDialog.dismiss()
    }

    /**
     * Copies the checkbox's state. The isChecked argument is not used, and the state is read from
     * the box itself.
     */
    private fun onOptionsSendEmailChecked(sendEmailCheckBox: CheckBox, button: CompoundButton?, isChecked: Boolean) {
        sendEmailIsChecked = sendEmailCheckBox.isChecked
    }

    // Rejects the selected rows; with e-mail only a single row that has an address is rejected
    private fun onOptionsRejectConfirmed(
        viewRejectClickDialog: Dialog,
        list: ArrayList<ActionRequiredGroupByChildModel>,
        view: View?
    ) {
        viewRejectClickDialog.dismiss()
        if (list.size > 0) {
            if (sendEmailIsChecked) {
                // With e-mail ticked and more than one row, the dialog closes and nothing is
                // submitted. Only the single-row case goes on.
                if (list.size == 1) {
                    if (list[0].emailAddress != "") {
                        // These are kept for onSummaryResponse, which composes the e-mail once the
                        // save reply arrives.
                        emailStartDate = list[0].startDate!!
                        emailEndDate = list[0].endDate!!
                        emailAddress = list[0].emailAddress!!
                        showRejectToast()
                        submitApprovals(filterTimesheets(list, "reject"), "reject")
                    } else {
                        Alert(context, "" + requireActivity().resources.getString(R.string.approvals_all_time_sheets_fragment_text)).showAlert()
                        sendEmailIsChecked = false
                    }
                }
            } else {
                showRejectToast()
                submitApprovals(filterTimesheets(list, "reject"), "reject")
            }
        }
    }

    private fun onRejectDialogClose(viewRejectClickDialog: Dialog, view: View?) {
        viewRejectClickDialog.dismiss()
    }

    /**
     * Same role as onOptionsSendEmailChecked, for the single-row reject dialog opened from a row.
     */
    private fun onRejectSendEmailChecked(sendEmailCheckBox: CheckBox, button: CompoundButton?, isChecked: Boolean) {
        sendEmailIsChecked = sendEmailCheckBox.isChecked
    }

    // Saves the rejection of a single row, optionally keeping its data for the e-mail
    private fun onRejectConfirmed(
        viewRejectClickDialog: Dialog,
        actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel,
        jsonMainObject: JSONObject,
        view: View?
    ) {
        viewRejectClickDialog.dismiss()
        if (sendEmailIsChecked) {
            // A row without an address cannot be e-mailed: the alert replaces the save, and the
            // e-mail flag is cleared.
            if (actionRequiredGroupByChildModel.emailAddress != "") {
                emailStartDate = actionRequiredGroupByChildModel.startDate!!
                emailEndDate = actionRequiredGroupByChildModel.endDate!!
                emailAddress = actionRequiredGroupByChildModel.emailAddress!!
                if (NetworkUtils.networkAvailable()) {
                    showRejectToast()
                    if (!isDemoModeLogin) {
                        approvalsActionRequiredViewModel.approvalsSave(jsonMainObject)
                    }
                } else {
                    if (loader != null) {
                        if (loader!!.isEnabled) {
                            loader!!.dismiss()
                        }
                    }
                    Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
                }
            } else {
                Alert(context, "" + requireActivity().resources.getString(R.string.approvals_all_time_sheets_fragment_text)).showAlert()
                sendEmailIsChecked = false
            }
        } else if (NetworkUtils.networkAvailable()) {
            showRejectToast()
            if (!isDemoModeLogin) {
                approvalsActionRequiredViewModel.approvalsSave(jsonMainObject)
            }
        } else {
            if (loader != null) {
                if (loader!!.isEnabled) {
                    loader!!.dismiss()
                }
            }
            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Takes the SearchView from the activity's layout and links it to this activity's searchable
     * configuration. It stays expanded instead of collapsing to an icon.
     */
    private fun setupSearchView() {
        val searchManager =
            requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = requireActivity().findViewById<View>(R.id.search_view) as SearchView
        searchView!!.maxWidth = 850
        val magImage = searchView!!.findViewById<View>(R.id.search_button) as ImageView
        magImage.contentDescription = getText(R.string.search)
        val searchableInfo =
            searchManager.getSearchableInfo(requireActivity().componentName)
        searchView!!.setSearchableInfo(searchableInfo)
        searchView!!.setIconifiedByDefault(false)
        searchView!!.queryHint = getText(R.string.search_query)

    }

    // Builds the group headers for the selected grouping and the sorted timesheets under each header.
    private fun showList(list: ArrayList<ActionRequiredGroupByChildModel>) {
        headerList = ArrayList()
        childList = HashMap()
        var idList: ArrayList<String> = ArrayList()

        if (groupBy.equals("TimesheetStatus", ignoreCase = true)) {
            headerList.clear()
            if (list.size > 0) {
                for (i in list.indices) {
                    if (headerList.size > 0) {
                        for (j in headerList.indices) {
                            // The inner loop can add at most one header per row, because the
                            // idList check rejects a key once it is present. For example, rows
                            // with statuses X, Y, X give the headers X and Y.
                            if (headerList[j].timeSheetId.contains(list[i].timeSheetId!!) && headerList[j].groupHeading.contains(list[i].timesheetStatus!!)) {
                                continue
                            } else if (!idList.contains(list[i].timesheetStatus)) {
                                idList.add(list[i].timesheetStatus!!)
                                headerList.add(ApprovalsTimesheetHeaderModel(list[i].timesheetStatus!!, list[i].timeSheetId!!, list[i].timesheetStatus))
                            }
                        }
                    } else {
                        idList.add(list[i].timesheetStatus!!)
                        headerList.add(ApprovalsTimesheetHeaderModel(list[i].timesheetStatus!!, list[i].timeSheetId!!, list[i].timesheetStatus!!))
                    }
                }

                if (headerList.size > 0) {
                    for (k in headerList.indices) {
                        var modelList = ArrayList<ActionRequiredGroupByChildModel>()
                        for (l in list.indices) {
                            // Status, previous-approver and status-date groups collect child rows
                            // with contains. Start-date and resource-name groups require the whole
                            // key to be equal. Each group's rows are then sorted by sortBy and
                            // sortOrder.
                            if (list[l].timesheetStatus.contains(headerList[k].groupHeading)) {
                                modelList.add(list[l])
                            }
                        }
                        childList.put(headerList[k].groupHeading!!, SortingUtils.doSortingBasedOnSelectedOrder(modelList, sortBy!!, sortOrder!!, requireActivity()))
                    }
                }
            }
            headerList = headerList
        } else if (groupBy.equals("StartDate", ignoreCase = true)) {
            headerList.clear()
            if (list.size > 0) {
                for (i in list.indices) {
                    if (headerList.size > 0) {
                        for (j in headerList.indices) {
                            if (headerList[j].timeSheetId.contains(list[i].timeSheetId!!) && headerList[j].groupHeading.contains(list[i].startDate!! + "|" + list[i].endDate)) {
                                continue
                            } else if (!idList.contains(list[i].startDate!! + "|" + list[i].endDate)) {
                                idList.add(list[i].startDate!! + "|" + list[i].endDate)
                                // The third argument becomes the header's sortByValue. Here it is
                                // only the start date, while the heading holds "start|end".
                                headerList.add(ApprovalsTimesheetHeaderModel(list[i].startDate!! + "|" + list[i].endDate, list[i].timeSheetId!!, list[i].startDate))
                            }
                        }
                    } else {
                        idList.add(list[i].startDate!! + "|" + list[i].endDate!!)
                        headerList.add(ApprovalsTimesheetHeaderModel(list[i].startDate!! + "|" + list[i].endDate!!, list[i].timeSheetId!!, list[i].startDate))
                    }
                }

                if (headerList.size > 0) {
                    for (k in headerList.indices) {
                        var modelList = ArrayList<ActionRequiredGroupByChildModel>()
                        for (l in list.indices) {
                            if ((list[l].startDate + "|" + list[l].endDate).equals(headerList[k].groupHeading)) {
                                modelList.add(list[l])
                            }
                        }
                        childList.put(headerList[k].groupHeading!!, SortingUtils.doSortingBasedOnSelectedOrder(modelList, sortBy!!, sortOrder!!, requireActivity()))
                    }
                }
            }
        } else if (groupBy.equals("ResourceName", ignoreCase = true)) {
            headerList.clear()
            if (list.size > 0) {
                for (i in list.indices) {
                    if (headerList.size > 0) {
                        for (j in headerList.indices) {
                            if (headerList[j].timeSheetId.contains(list[i].timeSheetId!!) && headerList[j].groupHeading.contains(list[i].resourceShortName!! + " - " + list[i].resourceName)) {
                                continue
                            } else if (!idList.contains(list[i].resourceShortName!! + " - " + list[i].resourceName)) {
                                idList.add(list[i].resourceShortName!! + " - " + list[i].resourceName)
                                headerList.add(ApprovalsTimesheetHeaderModel(list[i].resourceShortName!! + " - " + list[i].resourceName, list[i].timeSheetId!!, list[i].resourceName!!))
                            }
                        }
                    } else {
                        idList.add(list[i].resourceShortName!! + " - " + list[i].resourceName!!)
                        headerList.add(ApprovalsTimesheetHeaderModel(list[i].resourceShortName!! + " - " + list[i].resourceName!!, list[i].timeSheetId!!, list[i].resourceName!!))
                    }
                }

                if (headerList.size > 0) {
                    for (k in headerList.indices) {
                        var modelList = ArrayList<ActionRequiredGroupByChildModel>()
                        for (l in list.indices) {
                            if ((list[l].resourceShortName!! + " - " + list[l].resourceName).equals(headerList[k].groupHeading)) {
                                modelList.add(list[l])
                            }
                        }
                        childList.put(headerList[k].groupHeading!!, SortingUtils.doSortingBasedOnSelectedOrder(modelList, sortBy!!, sortOrder!!, requireActivity()))
                    }
                }
            }
        } else if (groupBy.equals("PreviousApproverName", ignoreCase = true)) {
            headerList.clear()
            if (list.size > 0) {
                for (i in list.indices) {
                    if (headerList.size > 0) {
                        for (j in headerList.indices) {
                            if (headerList[j].timeSheetId.contains(list[i].timeSheetId!!) && headerList[j].groupHeading.contains(list[i].previousApproverName!!)) {
                                continue
                            } else {
                                // Rows with an empty previous approver all fall under the single
                                // "No Reviewer" heading, and the child pass below puts them back
                                // there by the same rule.
                                if (list[i].previousApproverName != "") {
                                    if (!idList.contains(list[i].previousApproverName)) {
                                        idList.add(list[i].previousApproverName!!)
                                        headerList.add(ApprovalsTimesheetHeaderModel(list[i].previousApproverName!!, list[i].timeSheetId!!, list[i].previousApproverName!!))
                                    }
                                } else {
                                    if (!idList.contains("No Reviewer")) {
                                        idList.add("No Reviewer")
                                        headerList.add(ApprovalsTimesheetHeaderModel("No Reviewer", list[i].timeSheetId!!, "No Reviewer"))
                                    }
                                }
                            }
                        }
                    } else {
                        if (list[i].previousApproverName!! == "") {
                            idList.add("No Reviewer")
                            headerList.add(ApprovalsTimesheetHeaderModel("No Reviewer", list[i].timeSheetId!!, "No Reviewer"))
                        } else {
                            idList.add(list[i].previousApproverName!!)
                            headerList.add(ApprovalsTimesheetHeaderModel(list[i].previousApproverName!!, list[i].timeSheetId!!, list[i].previousApproverName!!))
                        }
                    }
                }

                if (headerList.size > 0) {
                    for (k in headerList.indices) {
                        var modelList = ArrayList<ActionRequiredGroupByChildModel>()
                        for (l in list.indices) {
                            if (list[l].previousApproverName.contains(headerList[k].groupHeading)) {
                                modelList.add(list[l])
                            } else if (list[l].previousApproverName == "" && headerList[k].groupHeading == "No Reviewer") {
                                modelList.add(list[l])
                            }
                        }
                        childList.put(headerList[k].groupHeading!!, SortingUtils.doSortingBasedOnSelectedOrder(modelList, sortBy!!, sortOrder!!, requireActivity()))
                    }
                }
            }
        } else if (groupBy.equals("StatusDate", ignoreCase = true)) {
            headerList.clear()
            if (list.size > 0) {
                for (i in list.indices) {
                    if (headerList.size > 0) {
                        for (j in headerList.indices) {
                            if (headerList[j].timeSheetId.contains(list[i].timeSheetId!!) && headerList[j].groupHeading.contains(list[i].statusDate!!)) {
                                continue
                            } else {
                                // Rows with an empty status date are grouped under "Not Reviewed".
                                // The child pass checks for an empty date first, so those rows go
                                // only to that heading.
                                if (list[i].statusDate != "") {
                                    if (!idList.contains(list[i].statusDate)) {
                                        idList.add(list[i].statusDate!!)
                                        headerList.add(ApprovalsTimesheetHeaderModel(list[i].statusDate!!, list[i].timeSheetId!!, list[i].statusDate!!))
                                    }
                                } else {
                                    if (!idList.contains("Not Reviewed")) {
                                        idList.add("Not Reviewed")
                                        headerList.add(ApprovalsTimesheetHeaderModel("Not Reviewed", list[i].timeSheetId!!, "Not Reviewed"))
                                    }
                                }
                            }
                        }
                    } else {
                        if (list[i].statusDate!! == "") {
                            idList.add("Not Reviewed")
                            headerList.add(ApprovalsTimesheetHeaderModel("Not Reviewed", list[i].timeSheetId!!, "Not Reviewed"))
                        } else {
                            idList.add(list[i].statusDate!!)
                            headerList.add(ApprovalsTimesheetHeaderModel(list[i].statusDate!!, list[i].timeSheetId!!, list[i].statusDate!!))
                        }
                    }
                }

                if (headerList.size > 0) {
                    for (k in headerList.indices) {
                        var modelList = ArrayList<ActionRequiredGroupByChildModel>()
                        for (l in list.indices) {
                            if (list[l].statusDate != "" && list[l].statusDate.contains(headerList[k].groupHeading)) {
                                modelList.add(list[l])
                            } else if (list[l].statusDate == "" && headerList[k].groupHeading == "Not Reviewed") {
                                modelList.add(list[l])
                            }
                        }
                        childList.put(headerList[k].groupHeading!!, SortingUtils.doSortingBasedOnSelectedOrder(modelList, sortBy!!, sortOrder!!, requireActivity()))
                    }
                }
            }
        }
    }

    /**
     * Called from onDestroyView. It only empties childListsByGroup and leaves the adapters'
     * checked state and childList as they are.
     */
    fun clearSelections() {
        childListsByGroup.clear()
    }

    /**
     * Sends one approve or reject request for the given rows. The body holds "timesheetRO" (the
     * list serialised by Gson), "timesheetApproveRejectNotesAction" ("approveTimesheets" for
     * "approve", otherwise "rejectTimesheets") and "timesheetApprovalApprovingAs" (the current
     * role). In demo mode nothing is sent and the loader is not shown.
     */
    fun submitApprovals(list: ArrayList<ApproveRejectModel>, isFrom: String) {
        val gson = Gson()
        val jsonObject = JSONObject()
        val jsonArray = JSONArray(gson.toJson(list))
        jsonObject.put("timesheetRO", jsonArray)


        if (isFrom == "approve")
            jsonObject.put("timesheetApproveRejectNotesAction", "approveTimesheets")
        else {
            jsonObject.put("timesheetApproveRejectNotesAction", "rejectTimesheets")
        }
        jsonObject.put("timesheetApprovalApprovingAs", approvingAsValue)



        if (!NetworkUtils.networkAvailable()) {
            if (loader != null && loader!!.isEnabled) {
                loader!!.dismiss()
            }
            Toast.makeText(
                context,
                R.string.no_internet_message,
                Toast.LENGTH_LONG
            ).show()
        } else {
            if (!isDemoModeLogin) {
                if (loader != null && !loader!!.isEnabled)
                    loader!!.show()
                approvalsActionRequiredViewModel.approvalsSave(jsonObject)
            }
        }
    }

    /**
     * Clears the query and hides the search bar, then calls populateList directly, so the full
     * list comes back whatever the SearchView's own callbacks do.
     */
    fun clearSearch() {
        searchQueryText = null
        searchView!!.setQuery(null, true)
        if (searchBar != null)
            searchBar!!.visibility = View.GONE
        if (searchBarListDivider != null)
            searchBarListDivider!!.visibility = View.GONE

        populateList()
    }

    /**
     * Changes each header's sortByValue in place and returns the same list. StartDate and
     * ResourceName keep the text before the first "|". StatusDate and PreviousApproverName keep
     * the text between the first and second "|". A value without "|" is left as it is. For
     * example, "A|B" becomes "A" for StartDate and "B" for StatusDate, and a second pass then
     * finds no "|" and changes nothing.
     */
    fun normalizeSortByValues(headerList: ArrayList<ApprovalsTimesheetHeaderModel>): ArrayList<ApprovalsTimesheetHeaderModel> {
        for (i in headerList.indices) {
            var splitValues = ArrayList<String>()
            if (groupBy == "StartDate") {
                if (!TextUtils.isEmpty(headerList[i].sortByValue) && headerList[i].sortByValue!!.contains("|"))
                    splitValues = headerList[i].sortByValue!!.split("|") as ArrayList<String>
                if (splitValues.size > 0) {
                    headerList[i].sortByValue = splitValues[0]
                }
            } else if (groupBy.equals("StatusDate", ignoreCase = true)) {
                // Only the StartDate branch guards against an empty value. Here a null sortByValue
                // makes the !! throw.
                if (headerList[i].sortByValue!!.contains("|"))
                    splitValues = headerList[i].sortByValue!!.split("|") as ArrayList<String>
                if (splitValues.size > 1) {
                    headerList[i].sortByValue = splitValues[1]
                }
            } else if (groupBy == "PreviousApproverName") {
                if (headerList[i].sortByValue!!.contains("|"))
                    splitValues = headerList[i].sortByValue!!.split("|") as ArrayList<String>
                if (splitValues.size > 1) {
                    headerList[i].sortByValue = splitValues[1]
                }
            } else if (groupBy == "ResourceName") {
                if (headerList[i].sortByValue!!.contains("|"))
                    splitValues = headerList[i].sortByValue!!.split("|") as ArrayList<String>
                if (splitValues.size > 0) {
                    headerList[i].sortByValue = splitValues[0]
                }
            }
        }

        return headerList
    }

    /**
     * Maps a status code, compared whole and ignoring case, to its localised label, so search can
     * match the text the user sees. TS_Active and TS_ReActive share the not-submitted label, and
     * an unknown code is returned as it is.
     */
    fun getStatusLabel(status: String): String {
        var status = status
        if (status.equals("TS_Review", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.ts_status_submitted)
        } else if (status.equals("TS_Approv", ignoreCase = true)) {
            status = requireActivity().resources.getString(R.string.approved)
        } else if (status.equals("TS_RMApprov", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.status_resource_manager_approved)
        } else if (status.equals("TS_PMApprov", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.status_project_manager_approved)
        } else if (status.equals("TS_Active", ignoreCase = true)) {
            status = requireActivity().resources.getString(R.string.not_submitted)
        } else if (status.equals("TS_Reject", ignoreCase = true)) {
            status = requireActivity().resources.getString(R.string.rejected)
        } else if (status.equals("TS_NotStarted", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.status_notStarted)
        } else if (status.equals("TS_ReSubmit", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.resubmitted)
        } else if (status.equals("TS_ReActive", ignoreCase = true)) {
            status = requireActivity().resources.getString(R.string.not_submitted)
        } else if (status.equals("TS_ReviewRM", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.submitted_rm)
        } else if (status.equals("TS_ReSubmitRM", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.resubmitted_rm)
        }

        return status
    }

    /**
     * Sorts each row into an approvable list and a rejectable list, using the order level, the
     * role prefix and the status, and returns the list asked for. Any isFrom other than "approve"
     * (ignoring case) returns the reject list. Status tests use contains, and both lists are
     * always built.
     */
    fun filterTimesheets(
        list: ArrayList<ActionRequiredGroupByChildModel>,
        isFrom: String
    ): ArrayList<ApproveRejectModel> {

        val approveTimeSheets = ArrayList<ApproveRejectModel>()
        val rejectTimeSheets = ArrayList<ApproveRejectModel>()
        for (m in list.indices) {

            var isApprove = false
            var isReject = false

            val timeSheetStatus = list[m].timesheetStatus
            // Role rules apply only at order levels other than "-1" and "0", and only for statuses
            // that are not yet started or active. Otherwise level "0" allows rejection of approved
            // statuses only, and level "-1" allows nothing before the approved-timesheet rule
            // below.
            if (!"-1".equals(
                    timesheetApprovalOrderLevel,
                    ignoreCase = true
                ) && !"0".equals(timesheetApprovalOrderLevel, ignoreCase = true) &&
                !timeSheetStatus!!.contains("TS_NotStarted") && !timeSheetStatus.contains("TS_ReActive") &&
                !timeSheetStatus.contains("TS_Active") && !timeSheetStatus.contains("TS_ReActive")
            ) {

                // Level "1": a PM role may only reject; an RM role may approve and reject. For
                // example, an RM role with status "TS_Review" may do both, and with "TS_RMApprov"
                // may only reject. A role with neither prefix gets neither. Levels other than "1"
                // and "2" also give neither.
                if ("1".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                    //PM level reject permission
                    isReject = if (approvingAsValue!!.startsWith("PM", ignoreCase = true))
                        !timeSheetStatus.contains("TS_Reject")
                    else
                        false

                    //RM level approve and reject permission
                    if (approvingAsValue!!.startsWith("RM", ignoreCase = true)) {
                        isReject = !timeSheetStatus.contains("TS_Reject")
                        isApprove = !timeSheetStatus.contains("TS_Approv") &&
                                !timeSheetStatus.contains("TS_RMApprov") &&
                                !timeSheetStatus.contains("TS_Reject")
                    }
                } else if ("2".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                    // Level "2" with the two-level flag: a PM role approves what is not yet
                    // approved or rejected, and an RM role approves only rows the PM has approved
                    // ("TS_PMApprov"). Without the flag, each role approves independently of the
                    // other.
                    if (checkboxTwoLevelApproval) {
                        //PM level approve and reject permission
                        if (approvingAsValue!!.startsWith("PM", ignoreCase = true)) {
                            isReject = !timeSheetStatus.contains("TS_Reject")
                            isApprove = !timeSheetStatus.contains("TS_Approv") &&
                                    !timeSheetStatus.contains("TS_PMApprov") &&
                                    !timeSheetStatus.contains("TS_Reject")
                        }

                        //RM level approve and reject permission
                        if (approvingAsValue!!.startsWith("RM", ignoreCase = true)) {
                            isReject = !timeSheetStatus.contains("TS_Reject")
                            isApprove = timeSheetStatus.contains("TS_PMApprov")
                        }

                    } else {
                        //PM level approve and reject permission
                        if (approvingAsValue!!.startsWith("PM", ignoreCase = true)) {
                            isReject = !timeSheetStatus.contains("TS_Reject")
                            isApprove = !timeSheetStatus.contains("TS_Approv") &&
                                    !timeSheetStatus.contains("TS_PMApprov") &&
                                    !timeSheetStatus.contains("TS_Reject")
                        }
                        //RM level approve and reject permission
                        if (approvingAsValue!!.startsWith("RM", ignoreCase = true)) {
                            isReject = !timeSheetStatus.contains("TS_Reject")
                            isApprove = !timeSheetStatus.contains("TS_Approv") &&
                                    !timeSheetStatus.contains("TS_RMApprov") &&
                                    !timeSheetStatus.contains("TS_Reject")
                        }
                    }
                }
            } else {
                if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                    if (timeSheetStatus!!.contains("TS_Approv") || timeSheetStatus.contains("TS_PMApprov") || timeSheetStatus.contains(
                            "TS_RMApprov"
                        )
                    ) {
                        isReject = true
                    }
                }
            }

            //Check if user is allowed to reject already approved timesheet
            if ("Y".equals(allowApprovedTSRejection, ignoreCase = true)) {
                if (list[m].timesheetStatus!!.equals(
                        "TS_Approv",
                        ignoreCase = true
                    )
                ) {
                    // "All" allows rejecting approved timesheets at any time. A time frame other
                    // than All, Week or Month leaves isReject as the role rules set it.
                    if (tsRejectionTimeFrame != "All") {
                        // Week and Month compare the row's end date with now minus 7 or 30 days.
                        // For example, with Week, an end date 10 days back is before the cutoff,
                        // so rejection is denied; an end date 3 days back allows it. An end date
                        // that does not fit sdf throws.
                        if (tsRejectionTimeFrame == "Week") {
                            val calendar = Calendar.getInstance()
                            calendar.add(Calendar.DATE, -7)
                            if ((sdf.parse(list[m].endDate!!))!!.time < calendar.time.time) {
                                isReject = false
                            } else {
                                isReject = true
                            }

                        } else if (tsRejectionTimeFrame == "Month") {
                            val calendar = Calendar.getInstance()
                            calendar.add(Calendar.DATE, -30)
                            if ((sdf.parse(list[m].endDate!!))!!.time < calendar.time.time) {
                                isReject = false
                            } else {
                                isReject = true
                            }
                        }
                    } else {
                        isReject = true
                    }
                }
            }

            // Each row adds at most one entry to each list, holding only its timesheet id and
            // resource id.
            if (isApprove) {
                approveTimeSheets.add(
                    ApproveRejectModel(
                        list[m].timeSheetId,
                        list[m].resourceId
                    )
                )
            }
            if (isReject)
                rejectTimeSheets.add(
                    ApproveRejectModel(
                        list[m].timeSheetId,
                        list[m].resourceId
                    )
                )

        }
        if (isFrom.equals("approve", ignoreCase = true)) {
            return approveTimeSheets
        } else {
            return rejectTimeSheets
        }
    }

    /**
     * Both toasts show a custom layout. They appear before the save is sent and do not report its
     * result.
     */
    fun showApproveToast() {
        val toast = Toast(context)
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.custom_approve_toast, null)
        toast.view = layout
        toast.show()
    }

    fun showRejectToast() {
        val toast = Toast(context)
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.custom_reject_toast, null)
        toast.view = layout
        toast.show()
    }

    /**
     * Called by either adapter when checks change. Flat mode counts the adapter's checked rows.
     * Grouped mode counts the list saved in preferences under "checkedAllTimesheetItemsList",
     * which this fragment only reads. A count of zero shows empty text.
     */
    override fun onSelectionChanged() {
        if (groupBy.equals("none", ignoreCase = true)) {
            if (approvalsApprovalsAllTimesheetListAdapter != null && approvalsApprovalsAllTimesheetListAdapter!!.getCheckedItems()!!.size > 0)
                selectedItemCount!!.text = approvalsApprovalsAllTimesheetListAdapter!!.getCheckedItems()!!.size.toString()
            else
                selectedItemCount!!.text = ""
        } else {
            val checkedArrayList = SharedPreferencesFile.getCheckedArrayList(
                "checkedAllTimesheetItemsList", requireActivity()
            )
            if (approvalsAllTimesheetExpandableListAdapter != null && checkedArrayList.size > 0)
                selectedItemCount!!.text = checkedArrayList.size.toString()
            else
                selectedItemCount!!.text = ""
        }

    }

    override fun onNoteClick(
        clickedView: View?,
        position: Int,
        actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel
    ) {
        // The search is cleared before the notes screen opens, here and before the details,
        // delegate and filter screens.
        searchQueryText = null
        searchView!!.setQuery(null, true)

        val intent = Intent(activity, NotesActivity::class.java)
        intent.putExtra("approvingAs", approvingAsValue)
        if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)) {
            if (approvingAsValue.startsWith("PM", ignoreCase = true) || approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!.startsWith("PM", ignoreCase = true)) {
                if (tabLayout!!.tabCount == 1) {
                    intent.putExtra("isFromTab", "isOneLevelPM")
                } else {
                    intent.putExtra("isFromTab", "allTimesheet")
                }
            } else {
                intent.putExtra("isFromTab", "allTimesheet")
            }
        }else {
            intent.putExtra("isFromTab", "allTimesheet")
        }
        intent.putExtra("timesheetId", actionRequiredGroupByChildModel.timeSheetId)
        intent.putExtra("resourceId", actionRequiredGroupByChildModel.resourceId)
        intent.putExtra("lastReviewer", actionRequiredGroupByChildModel.previousApproverName)
        intent.putExtra("lastReviewedDate", actionRequiredGroupByChildModel.statusDate)
        intent.putExtra("totalHours", actionRequiredGroupByChildModel.totalHours)
        // The key "timsheetStatus" is spelled this way, and the receiving screen must read it with
        // the same spelling.
        intent.putExtra("timsheetStatus", actionRequiredGroupByChildModel.timesheetStatus)
        intent.putExtra("notes", actionRequiredGroupByChildModel.notes)
        // Unlike onDetailsClick, the notes screen gets the filter's start and end dates from the
        // preferences, not the row's own dates.
        intent.putExtra("startDate", startDate)
        intent.putExtra("endDate", endDate)
        startActivity(intent)
    }



    /**
     * Approves one row at once, with no confirmation and no filterTimesheets check. The body has
     * the same three keys as submitApprovals, with a single timesheetRO entry built by hand.
     */
    override fun onApproveClick(
        clickedView: View?,
        position: Int,
        actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel
    ) {
        val approveParams = JSONObject()
        val timesheetRO = JSONObject()
        val params = JSONArray()
        timesheetRO.put("resourceId", actionRequiredGroupByChildModel.resourceId)
        timesheetRO.put("timeSheetId", actionRequiredGroupByChildModel.timeSheetId)
        params.put(timesheetRO)
        approveParams.put("timesheetRO", params)
        approveParams.put("timesheetApproveRejectNotesAction", "approveTimesheets")
        approveParams.put("timesheetApprovalApprovingAs", approvingAsValue)
        if (NetworkUtils.networkAvailable()) {
            showApproveToast()
            if (!isDemoModeLogin) {
                approvalsActionRequiredViewModel.approvalsSave(approveParams)
            }
        }else {
            if (loader != null && loader!!.isEnabled) {
                loader!!.dismiss()
            }
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Opens the details screen with the row's fields, its own dates and its e-mail address, plus
     * the same "isFromTab" choice as the other screens.
     */
    override fun onDetailsClick(clickedView: View?, position: Int, actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel) {
        searchQueryText = null
        searchView!!.setQuery(null, true)
        val intent = Intent(activity, ApprovalsTimesheetDetailsActivity::class.java)
        intent.putExtra("approvingAs", approvingAsValue)
        if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)) {
            if (approvingAsValue.startsWith("PM", ignoreCase = true) || approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!.startsWith("PM", ignoreCase = true)) {
                if (tabLayout!!.tabCount == 1) {
                    intent.putExtra("isFromTab", "isOneLevelPM")
                } else {
                    intent.putExtra("isFromTab", "allTimesheet")
                }
            } else {
                intent.putExtra("isFromTab", "allTimesheet")
            }
        }else {
            intent.putExtra("isFromTab", "allTimesheet")
        }
        intent.putExtra("timesheetId", actionRequiredGroupByChildModel.timeSheetId)
        intent.putExtra("resourceId", actionRequiredGroupByChildModel.resourceId)
        intent.putExtra("lastReviewer", actionRequiredGroupByChildModel.previousApproverName)
        intent.putExtra("lastReviewedDate", actionRequiredGroupByChildModel.statusDate)
        intent.putExtra("totalHours", actionRequiredGroupByChildModel.totalHours)
        intent.putExtra("timsheetStatus", actionRequiredGroupByChildModel.timesheetStatus)
        intent.putExtra("startDate", actionRequiredGroupByChildModel.startDate)
        intent.putExtra("endDate", actionRequiredGroupByChildModel.endDate)
        intent.putExtra("emailAddress", actionRequiredGroupByChildModel.emailAddress)
        startActivity(intent)
    }

    /**
     * Composes an e-mail to the row's resource. The dates are re-formatted without the time (an
     * empty date stays empty), and the row's status code is passed as it is. A row with no address
     * gets an alert instead.
     */
    override fun onItemClick(clickedView: View?, position: Int, actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel) {
        // Get Email Address
        if (NetworkUtils.networkAvailable()) {
            if (actionRequiredGroupByChildModel.emailAddress == "") {
                // Create Alert Dialog
                val alert = Alert(context, "" + requireActivity().resources.getString(R.string.no_email_address_registered))
                alert.showAlert()
            } else {
                val to = arrayOf<String?>(actionRequiredGroupByChildModel.emailAddress)
                val startDate = if (actionRequiredGroupByChildModel.startDate == "") {
                    ""
                } else {
                    dateFormatWithoutTime.format(sdf.parse(actionRequiredGroupByChildModel.startDate))
                }
                val endDate = if (actionRequiredGroupByChildModel.endDate == "") {
                    ""
                } else {
                    dateFormatWithoutTime.format(sdf.parse(actionRequiredGroupByChildModel.endDate))
                }
                EmailUtils.emailTimesheetApprovalsTask(
                        activity,
                        to,
                        actionRequiredGroupByChildModel.timesheetStatus,
                        startDate,
                        endDate,
                        702,
                        isDemoModeLogin)
            }
        }else {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds the single-row reject body first, so it holds the role in force at the moment of the
     * tap. It then shows a non-cancellable dialog whose send-e-mail checkbox is always visible.
     */
    override fun onRejectClick(clickedView: View?, position: Int, actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel) {

        val approveParams = JSONObject()
        val timesheetRO = JSONObject()
        val params = JSONArray()
        timesheetRO.put("resourceId", actionRequiredGroupByChildModel.resourceId)
        timesheetRO.put("timeSheetId", actionRequiredGroupByChildModel.timeSheetId)
        params.put(timesheetRO)
        approveParams.put("timesheetRO", params)
        approveParams.put("timesheetApproveRejectNotesAction", "rejectTimesheets")
        approveParams.put("timesheetApprovalApprovingAs", approvingAsValue)
        val dialog = Dialog(requireActivity())
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_view)
        val dialogContentText = dialog.findViewById<TextView>(R.id.message)
        val mDialogCheckBox = dialog.findViewById<CheckBox>(R.id.checkBox)
        val mDialogOkButton = dialog.findViewById<Button>(R.id.ok_btn)
        val cancelButton = dialog.findViewById<Button>(R.id.cancel_button)
        val activityResources = requireActivity().resources
        val rejectTimesheet = """${activityResources.getString(R.string.reject_timesheet_message)}"""
        dialogContentText.text = rejectTimesheet
        mDialogCheckBox.visibility = View.VISIBLE
        cancelButton.setOnClickListener { v: View? ->
            onRejectDialogClose(dialog, v)
        }
        mDialogCheckBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            onRejectSendEmailChecked(mDialogCheckBox, buttonView, isChecked)
        }
        // On OK the dialog closes before the save call.
        mDialogOkButton.setOnClickListener { v: View? ->
            onRejectConfirmed(dialog, actionRequiredGroupByChildModel, approveParams, v)
        }
        dialog.show()
        val window = dialog.window
        // Widening the window to the full width has to follow show(), since only then does the
        // dialog's window have its final layout.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
        // The view model is scoped to this fragment, so each page instance has its own LiveData
        // and requests.
        approvalsActionRequiredViewModel = ViewModelProvider(this).get(ApprovalsActionRequiredViewModel::class.java)
        // Loading spinner
        loader = LoadingDialog(context)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout. Every view is found later through the activity in
        // drawActivity.
        return inflater.inflate(R.layout.approvals_timesheets_fragment, container, false)
    }

    /**
     * Records the selected role, swallows the first callback, and saves a changed role to the
     * server (onRetryResponse then reloads the headers). It writes the "approvingAs" preference,
     * and at order level "1" may reopen the summary screen with the other tab set.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        approvingAsValue = approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!
        // The first selection event is only recorded, not acted upon.
        if (!isSelected) {
            isSelected = true
            return
        }
        // The comparison is made against the preference before it is rewritten below. Reselecting
        // the stored role therefore sends nothing, and in demo mode a change is stored only
        // locally, with no reload.
        if (!approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key.equals(filterDataPreference.getString("approvingAs", ""), ignoreCase = true)) {
            val saveFilterDataJson = JSONObject()
            saveFilterDataJson.put(
                    "timesheetApprovalApprovingAs",
                    approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key
            )
            if (NetworkUtils.networkAvailable()) {
                if (!isDemoModeLogin) {
                    if (loader != null && !loader!!.isEnabled) {
                        loader!!.show()
                    }
                    approvalsActionRequiredViewModel.saveFilterData(saveFilterDataJson)
                }
            }else {
                if (loader != null && loader!!.isEnabled) {
                    loader!!.dismiss()
                }
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show()
            }
        }
        val editor = filterDataPreference.edit()
        if (approvingAsKeyList.size > 0) {
            editor.putString("approvingAs", approvingAsKeyList[approvingAsSpinner!!.selectedItemPosition])
        }
        editor.apply()

        // At level "1", a PM role with more than one tab reopens as "isOneLevelPM", and a non-PM
        // role with a single tab reopens as "allTimesheet". For example, two tabs and a selected
        // key beginning with "PM" restarts the summary screen in PM mode.
        if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)) {
            if (approvingAsValue.startsWith("PM", ignoreCase = true) || approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!.startsWith("PM", ignoreCase = true)) {
                if (tabLayout!!.tabCount > 1) {
                    val intent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
                    intent.putExtra("isFromTab", "isOneLevelPM")
                    intent.putExtra("approvingAs", approvingAsValue)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            } else {
                if (tabLayout!!.tabCount < 2) {
                    val intent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
                    intent.putExtra("isFromTab", "allTimesheet")
                    intent.putExtra("approvingAs", approvingAsValue)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the search bar and loads the flat list, because search filters finalList even
            // when the screen is grouped.
            R.id.search -> {
                searchBar = requireActivity().findViewById<View>(R.id.searchBar) as LinearLayout
                searchBar!!.visibility = View.VISIBLE
                searchBarListDivider = requireActivity().findViewById(R.id.searchBarListDivider)
                searchBarListDivider!!.visibility = View.VISIBLE
                if (NetworkUtils.networkAvailable()) {
                    if (null != loader) {
                        if (!loader!!.isEnabled) {
                            loader!!.show()
                        }
                    }
                    approvalsActionRequiredViewModel.getAllTimesheetNoneList()
                } else {
                    if (null != loader) {
                        if (loader!!.isEnabled) {
                            loader!!.dismiss()
                        }
                    }
                    Toast.makeText(
                            context,
                            R.string.no_network_message,
                            Toast.LENGTH_LONG
                    ).show()
                }
            }
            // Both delegate items pass "isOneLevelPM" only at level "1" with a PM role and a
            // single tab, like the other screens opened here.
            R.id.assignPmDelegate -> {
                searchQueryText = null
                searchView!!.setQuery(null, true)
                val intent = Intent(activity, AssignProjectManagerDelegateActivity::class.java)
                if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)
                        && (approvingAsValue!!.startsWith("PM", ignoreCase = true)
                        || approvingAsMainList!![approvingAsSpinner!!.selectedItemPosition].key!!
                                .startsWith("PM", ignoreCase = true))
                ) {
                    if (tabLayout!!.tabCount == 1) {
                        intent.putExtra("isFromTab", "isOneLevelPM")
                    } else {
                        intent.putExtra("isFromTab", "allTimesheet")
                    }


                } else {
                    intent.putExtra("isFromTab", "allTimesheet")
                }
                intent.putExtra("approvingAs", approvingAsValue)
                startActivity(intent)
            }
            R.id.assignRmDelegate -> {
                searchQueryText = null
                searchView!!.setQuery(null, true)
                val intent = Intent(activity, AssignResourceManagerDelegateActivity::class.java)
                if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)
                        && (approvingAsValue!!.startsWith("PM", ignoreCase = true)
                        || approvingAsMainList!![approvingAsSpinner!!.selectedItemPosition].key!!
                                .startsWith("PM", ignoreCase = true))
                ) {
                    if (tabLayout!!.tabCount == 1) {
                        intent.putExtra("isFromTab", "isOneLevelPM")
                    } else {
                        intent.putExtra("isFromTab", "allTimesheet")
                    }


                } else {
                    intent.putExtra("isFromTab", "allTimesheet")
                }
                intent.putExtra("approvingAs", approvingAsValue)
                startActivity(intent)
            }
            // This item is the approve action, as onPrepareOptionsMenu shows. The checked rows
            // come from the adapter that matches the current mode.
            R.id.action_group_by -> {
                val actionRequiredListAdapter: ArrayList<ActionRequiredGroupByChildModel>? = if (groupBy == "none") {
                    approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()
                } else {
                    approvalsAllTimesheetExpandableListAdapter?.getCheckedItems()
                }
                val selectedSummary = "${actionRequiredListAdapter!!.size}==>$actionRequiredListAdapter"
                val alertDialog =
                        AlertDialog.Builder(
                                context
                        )
                // With several checked items a confirmation is asked first. The items are sent
                // after filterTimesheets keeps those that allow approval. With nothing checked,
                // nothing happens.
                if (actionRequiredListAdapter.size > 1) {
                    alertDialog.setMessage(requireActivity().resources.getString(R.string.sureApproveNewInfo))
                    alertDialog.setCancelable(true)
                    alertDialog.setPositiveButton(
                            R.string.yes
                    ) { dialog, which ->
                        onOptionsApproveConfirmed(actionRequiredListAdapter, dialog, which)
                    }
                    alertDialog.setNegativeButton(
                            R.string.no
                    ) { dialog, which -> onOptionsDismissClicked(dialog, which) }
                    val alert = alertDialog.create()
                    alert.show()
                } else if (actionRequiredListAdapter.size == 1 && actionRequiredListAdapter.size > 0) {
                    showApproveToast()
                    submitApprovals(filterTimesheets(actionRequiredListAdapter, "approve"), "approve")
                }


            }
            // Opens the filter screen with empty custom dates. The settings it saves are read only
            // by a new instance of this fragment.
            R.id.filter -> {

                searchQueryText = null
                searchView!!.setQuery(null, true)
                val intent = Intent(activity, ActionRequiredFilterActivity::class.java)
                if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)
                        && (approvingAsValue!!.startsWith("PM", ignoreCase = true)
                        || approvingAsMainList!![approvingAsSpinner!!.selectedItemPosition].key!!
                                .startsWith("PM", ignoreCase = true))
                ) {
                    if (tabLayout!!.tabCount == 1) {
                        intent.putExtra("isFromTab", "isOneLevelPM")
                    } else {
                        intent.putExtra("isFromTab", "allTimesheet")
                    }


                } else {
                    intent.putExtra("isFromTab", "allTimesheet")
                }
                intent.putExtra("approvingAs", approvingAsValue)
                intent.putExtra("actionRequiredCustomStartDate", "")
                intent.putExtra("actionRequiredCustomEndDate", "")
                startActivity(intent)
            }
            R.id.action_reject -> {
                val actionRequiredListAdapter: ArrayList<ActionRequiredGroupByChildModel>? = if (groupBy == "none") {
                    approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()
                } else {
                    approvalsAllTimesheetExpandableListAdapter?.getCheckedItems()
                }


                val viewRejectClickDialog = Dialog(requireActivity())
                viewRejectClickDialog.setCancelable(false)
                viewRejectClickDialog.setContentView(R.layout.popup_reject_info)
                val confirmRejectTimesheetDialog =
                        viewRejectClickDialog.findViewById<TextView>(R.id.confirmRejectTimesheetDialog)
                val rejectTimesheetMessageCheckbox =
                        viewRejectClickDialog.findViewById<CheckBox>(R.id.rejectTimesheetMessageCheckbox)
                val rejectClickDialog =
                        viewRejectClickDialog.findViewById<Button>(R.id.rejectClickDialog)
                val cancelClickDialog =
                        viewRejectClickDialog.findViewById<Button>(R.id.cancelClickDialog)
                confirmRejectTimesheetDialog.text =
                        requireActivity().resources.getString(R.string.areyouNewReject)
                // The send-e-mail option is offered only when one or no row is checked. With none
                // checked, the dialog still opens, and confirming it does nothing.
                if (actionRequiredListAdapter!!.size > 1) {
                    rejectTimesheetMessageCheckbox.visibility = View.GONE
                } else {
                    rejectTimesheetMessageCheckbox.visibility = View.VISIBLE
                }


                cancelClickDialog.setOnClickListener { onOptionsRejectDialogClose(viewRejectClickDialog, it) }
                rejectTimesheetMessageCheckbox.setOnCheckedChangeListener { button, isChecked ->
                    onOptionsSendEmailChecked(rejectTimesheetMessageCheckbox, button, isChecked)
                }
                // Confirming rejects the checked rows that pass the reject rules, through
                // onOptionsRejectConfirmed.
                rejectClickDialog.setOnClickListener { view ->
                    onOptionsRejectConfirmed(viewRejectClickDialog, actionRequiredListAdapter, view)
                }
                viewRejectClickDialog.show()
                val window: Window? = viewRejectClickDialog.window
                window!!.setLayout(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }



    /**
     * Order level "-1" hides approve and reject. Level "0" always hides approve. Other levels show
     * both and enable each only if at least one checked item passes filterTimesheets for that
     * action, so with nothing checked both stay visible but disabled.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val approve: MenuItem = menu.findItem(R.id.action_group_by)
        val reject: MenuItem = menu.findItem(R.id.action_reject)
        val assignPmDelegate: MenuItem = menu.findItem(R.id.assignPmDelegate)
        val assignRmDelegate: MenuItem = menu.findItem(R.id.assignRmDelegate)

        if ("-1".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
            approve.isVisible = false
            reject.isVisible = false
        } else {
            approve.isVisible = true
            reject.isVisible = true

            if (groupBy.equals("none", ignoreCase = true)) {
                if (null != approvalsApprovalsAllTimesheetListAdapter && approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!.size > 0) {
                    // At level "0", reject is hidden rather than disabled: it shows only when at
                    // least one checked row passes the reject rules, and with nothing checked it
                    // is hidden.
                    if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approve.isVisible = false
                        reject.isVisible =
                                filterTimesheets(
                                        approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!,
                                        "reject"
                                ).size > 0
                    } else {
                        approve.isVisible = true
                        reject.isVisible = true
                        approve.isEnabled = filterTimesheets(
                                approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!,
                                "approve"
                        ).size > 0
                        reject.isEnabled = filterTimesheets(
                                approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!,
                                "reject"
                        ).size > 0
                    }
                } else {
                    if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approve.isVisible = false
                        reject.isVisible =
                                null != approvalsApprovalsAllTimesheetListAdapter && approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!
                                        .size > 0
                    } else {
                        approve.isVisible = true
                        reject.isVisible = true
                        approve.isEnabled = false
                        reject.isEnabled = false
                    }
                }
                // The count is recomputed every time the menu is prepared, and shows empty text
                // when nothing is checked.
                selectedItemCount!!.text = ""
                if (null != approvalsApprovalsAllTimesheetListAdapter && approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!.size > 0) {
                    selectedItemCount!!.text =
                            approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!.size.toString()
                } else {
                    selectedItemCount!!.text = ""
                }
            } else {
                // In grouped mode, enabling and the count use the checked list saved under
                // "checkedAllTimesheetItemsList". Level "0" reads the adapter's getCheckedItems
                // instead.
                val checkedArrayList: ArrayList<ActionRequiredGroupByChildModel> =
                        SharedPreferencesFile.getCheckedArrayList(
                                "checkedAllTimesheetItemsList",
                                requireActivity()
                        )
                if (null != approvalsAllTimesheetExpandableListAdapter && checkedArrayList.size > 0) {
                    if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approve.isVisible = false
                        reject.isVisible =
                                filterTimesheets(approvalsAllTimesheetExpandableListAdapter?.getCheckedItems()!!, "reject").size > 0
                    } else {
                        approve.isVisible = true
                        reject.isVisible = true
                        approve.isEnabled = filterTimesheets(checkedArrayList, "approve").size > 0
                        reject.isEnabled = filterTimesheets(checkedArrayList, "reject").size > 0
                    }
                } else {
                    if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approve.isVisible = false
                        reject.isVisible =
                                null != approvalsAllTimesheetExpandableListAdapter && approvalsAllTimesheetExpandableListAdapter?.getCheckedItems()!!.size > 0
                    } else {
                        approve.isVisible = true
                        reject.isVisible = true
                        approve.isEnabled = false
                        reject.isEnabled = false
                    }
                }
                // The grouped count comes from the saved checked list, as in onSelectionChanged.
                if (null != approvalsAllTimesheetExpandableListAdapter && checkedArrayList.size > 0) {
                    selectedItemCount!!.text = checkedArrayList.size.toString()
                } else {
                    selectedItemCount!!.text = ""
                }
            }
        }

        // With no roles loaded yet, the two delegate items keep the visibility the menu was
        // inflated with.
        if (approvingAsKeyList!!.size > 0) {
            assignPmDelegate.isVisible = containsCaseInsensitive("isPm", approvingAsKeyList!!)
            assignRmDelegate.isVisible = containsCaseInsensitive("isRm", approvingAsKeyList!!)
        }

    }

    /**
     * Lower-cases the text with Locale.ROOT. Empty text becomes null, which makes populateList
     * show the full list again.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        searchQueryText = if (newText!!.isNotEmpty()) newText.lowercase(Locale.ROOT) else null
        populateList()
        return true
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!this::tabLayout.isInitialized) {
            // re-created by the fragment manager (after a rotation), with no arguments: take the screen's own
            val screen = requireActivity() as TimesheetsApprovalsSummaryActivity
            tabLayout = screen.tabLayout
            viewPage = screen.viewPager
            isDemoModeLogin = screen.isDemoModeLogin
        }
        // A fresh map is set before drawActivity, so groups from an earlier view are not shown
        // again.
        childList = HashMap<String, ArrayList<ActionRequiredGroupByChildModel>>()
        drawActivity()
    }

    /**
     * Returning false lets the SearchView handle submit itself. Filtering already happens as the
     * text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }
    /**
     * Filters finalList by the query and shows the result in the current mode. Each word of the
     * query must be found in at least one field: short name, name, start, end or last-update date,
     * status label, project hours or overtime hours. For example, the query "ab 8" keeps a row
     * whose short name contains "ab" and whose project hours contain "8", because count reaches 2,
     * the number of words.
     */
    fun populateList() {
        filteredList = ArrayList()
        if (searchQueryText != null && searchQueryText!!.isNotEmpty()) {
            val lowerCaseQuery = searchQueryText!!.lowercase()
            isFromSearch = "search"
            val queryItemList = lowerCaseQuery.split("\\s+".toRegex()).toTypedArray()
            if (finalList != null && finalList!!.size > 0) {
                val listSize = finalList!!.size
                var listItem: ActionRequiredGroupByChildModel
                var count: Int
                var i = 0
                while (i < listSize) {
                    listItem = finalList!!.get(i)
                    count = 0
                    // an item is kept only if every search term matches at least one of its fields
                    for (q in queryItemList.indices) {
                        if (listItem.resourceShortName != null && listItem.resourceShortName!!.lowercase().contains(queryItemList[q])) {
                            // continue makes each word count at most once, whichever field matches
                            // first.
                            count++
                            continue
                        } else if (listItem.resourceName != null && listItem.resourceName!!.lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (!listItem.startDate.isNullOrEmpty() && dateFormatWithoutTime!!.format(sdf.parse(listItem.startDate!!)).lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (!listItem.endDate.isNullOrEmpty() && dateFormatWithoutTime!!.format(sdf.parse(listItem.endDate!!)).lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (!listItem.lastUpdateDate.isNullOrEmpty() && dateFormatWithoutTime!!.format(sdf.parse(listItem.lastUpdateDate!!)).lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (listItem.timesheetStatus != null && getStatusLabel(listItem.timesheetStatus!!).lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (listItem.projectHours != null && listItem.projectHours!!.lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (listItem.overtimeHours != null && listItem.overtimeHours!!.lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        }

                    }
                    if (count == queryItemList.size) {
                        filteredList!!.add(listItem)
                    }
                    i++
                }
            }
            // With no match, both lists are hidden behind the no-match text. With matches, the
            // list for the current mode is shown.
            if (filteredList!!.size == 0) {
                noResults!!.visibility = View.VISIBLE
                noResults!!.setText(R.string.no_tasks_match_search)
                noTasksToView!!.visibility = View.GONE
                approvalsAllTimehsheetExpandableListView!!.visibility = View.GONE
                approvalsAllTimesheetListView!!.visibility = View.GONE
            } else {
                noResults!!.visibility = View.GONE
                noTasksToView!!.visibility = View.GONE
                if (groupBy != "" && groupBy.equals("none", ignoreCase = true)) {
                    approvalsAllTimesheetListView!!.visibility = View.VISIBLE
                } else {
                    approvalsAllTimehsheetExpandableListView!!.visibility = View.VISIBLE
                }
            }
        } else {
            isFromSearch = ""
            noResults!!.visibility = View.GONE
            noTasksToView!!.visibility = View.GONE
            filteredList = finalList
        }
        // Flat mode rebuilds the adapter from filteredList, which resets any checks and the count
        // text.
        if (groupBy != "" && groupBy.equals("none", ignoreCase = true)) {
            if (filteredList!!.size > 0) noUpdatesLayout?.visibility = View.GONE else {
                noUpdatesLayout?.visibility = View.VISIBLE
                noUpdatesMessage?.text = resources.getString(R.string.sync_no_records)
            }
            approvalsAllTimehsheetExpandableListView?.visibility = View.GONE
            approvalsAllTimesheetListView?.visibility = View.VISIBLE
            approvalsApprovalsAllTimesheetListAdapter = ApprovalAdapter(requireActivity(), filteredList, this, approvingAsValue)
            linearLayout = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            approvalsAllTimesheetListView?.layoutManager = linearLayout
            approvalsAllTimesheetListView?.adapter = approvalsApprovalsAllTimesheetListAdapter
            selectedItemCount?.text = ""
            approvalsApprovalsAllTimesheetListAdapter?.notifyDataSetChanged()
        } else {
            if (searchQueryText != null && searchQueryText!!.isNotEmpty()) {
                isFromSearch = "search"
                // Grouped search rebuilds headerList and childList from the matching rows and
                // expands every group. Because isFromSearch is "search", those expansions do not
                // trigger server loads.
                showList(filteredList!!)
                var mHeaderList = SortingUtils.doHeaderSortingByAlphabeticOrder(headerList, sortGroupOrder!!, requireActivity(), groupBy)
                if (mHeaderList.size > 0) noUpdatesLayout?.visibility = View.GONE else {
                    noUpdatesLayout?.visibility = View.VISIBLE
                    noUpdatesMessage?.text = resources.getString(R.string.sync_no_records)
                }
                approvalsAllTimehsheetExpandableListView?.visibility = View.VISIBLE
                approvalsAllTimesheetListView?.visibility = View.GONE
                approvalsAllTimesheetExpandableListAdapter = TimesheetApprovalAdapter(requireActivity(), mHeaderList, childList, this, groupBy, approvingAsValue)
                approvalsAllTimehsheetExpandableListView?.setAdapter(approvalsAllTimesheetExpandableListAdapter)
                selectedItemCount?.text = ""
                for (i in 0 until approvalsAllTimesheetExpandableListAdapter!!.getGroupCount()) {
                    if (isFromSearch.equals("search", ignoreCase = true)) {
                        approvalsAllTimehsheetExpandableListView?.expandGroup(i)
                    }
                }
                approvalsAllTimesheetExpandableListAdapter?.notifyDataSetChanged()
            } else {
                // Without a query, the server's headers are restored, using whatever childList
                // holds at this point.
                isFromSearch = ""
                approvalsAllTimehsheetExpandableListView?.visibility = View.VISIBLE
                approvalsAllTimesheetListView?.visibility = View.GONE
                val mHeaderList = SortingUtils.doHeaderSortingByAlphabeticOrder(normalizeSortByValues(headerMainList!!), sortGroupOrder!!, requireActivity(), groupBy)
                if (mHeaderList.size > 0) noUpdatesLayout?.visibility = View.GONE else {
                    noUpdatesLayout?.visibility = View.VISIBLE
                    noUpdatesMessage?.text = resources.getString(R.string.sync_no_records)
                }
                approvalsAllTimesheetExpandableListAdapter = TimesheetApprovalAdapter(requireActivity(), mHeaderList, childList, this, groupBy, approvingAsValue)
                approvalsAllTimehsheetExpandableListView?.setAdapter(approvalsAllTimesheetExpandableListAdapter)
                selectedItemCount?.text = ""
            }
        }
    }

    /**
     * When the page becomes visible with a view and the spinner has not yet reported a selection,
     * the role list is loaded again. That starts the whole loading chain once more.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (view != null && isVisibleToUser) {
            isViewShown = true
            if (!isSelected) {
                if (NetworkUtils.networkAvailable()) {
                    if (loader != null && !loader!!.isEnabled) {
                        loader?.show()
                    }
                    approvalsActionRequiredViewModel.getApprovingAsList("allTimesheet")
                } else {
                    if (loader != null && loader!!.isEnabled) {
                        loader!!.dismiss()
                    }
                    Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
                }
            }
        } else {
            isViewShown = false
        }
    }
    /**
     * After the view is gone, only childListsByGroup is emptied.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearSelections()
    }
}
