/*
 * Runs the "action required" tab of timesheet approvals: it loads who the user approves as, then
 * fetches the timesheets, filters, sorts, optionally groups and lists them, and lets the user
 * approve, reject, email or open them. Control starts in drawActivity, which binds views and
 * observers. The approving-as observer fills the spinner and requests the timesheet list, and the
 * list observer builds either a flat RecyclerView or an expandable grouped list. Search, the
 * filter screen and approve/reject actions all reuse finalList, groupBy and approvingAsValue.
 * Server saves flow back through the view model's approveSave and saveFilterData observers, which
 * reopen the summary screen or reload the list.
 */
package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ApprovalAdapter2
import teammember.adapters.ApprovalsExpandableAdapter3
import teammember.adapters.ApprovalsPagerAdapter2

import android.app.AlertDialog
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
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
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApplicationSettingService
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.model.ApproveRejectModel
import com.oracle.pgbu.teammember.model.ApprovingAsModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.EmailUtils
import com.oracle.pgbu.teammember.utils.FilterUtils
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.SortingUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Deferred

import org.json.JSONArray
import org.json.JSONObject

/**
 * The fragment is its own listener for the search box, for both list adapters' row callbacks and
 * for the approving-as spinner, so every user action lands in a method below and reads the shared
 * fields.
 */
class ApprovalsActionRequiredFragment() : Fragment(),
    SearchView.OnQueryTextListener,
    ApprovalsExpandableAdapter3.ApprovalActionListener,
    AdapterView.OnItemSelectedListener,
    ApprovalAdapter2.ApprovalListener {

    /**
     * Used when the pager builds the tab with its views. A fragment recreated by the system goes
     * through the empty primary constructor instead, which leaves tabLayout and viewPage
     * uninitialised until onViewCreated takes them from the hosting activity.
     */
    constructor(tabLayout: TabLayout, timesheetApprovalsAdapter: ApprovalsPagerAdapter2, viewPage: ViewPager, isDemoModeLogin: Boolean) : this() {
        this.tabLayout = tabLayout
        this.timesheetApprovalsAdapter = timesheetApprovalsAdapter
        this.viewPage = viewPage
        this.isDemoModeLogin = isDemoModeLogin
    }

    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel
    private var noResults: TextView? = null
    private var noTasksToView: TextView? = null
    private var scrollToTopButton: FloatingActionButton? = null
    /**
     * Set true while the tab is visible to the user and false otherwise, by setUserVisibleHint.
     */
    private var isViewShown: Boolean = false
    private var isSelected: Boolean = false
    private var restResponse: Deferred<RestResponse>? = null
    private var isDemoModeLogin: Boolean = false
    private var noUpdatesLayout: RelativeLayout? = null
    private var noUpdatesMessage: TextView? = null
    /**
     * Key of the role the user is approving as. It stays empty until the spinner or the
     * approving-as observer sets it, and it is sent with every approve, reject and navigation
     * request. filterActionableItems reads it for the substrings "PM" and "RM".
     */
    private var approvingAsValue: String = ""
    /**
     * Grouping mode for the list. "none", compared without case, selects the flat RecyclerView.
     * Any other value selects the expandable list, whose groups showList builds.
     */
    private var groupBy: String = "none"
    private var loader: LoadingDialog? = null
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPage: ViewPager
    private var timesheetApprovalsAdapter: ApprovalsPagerAdapter2? = null
    private var approvingAsSpinner: Spinner? = null
    /**
     * Display labels shown in the spinner. approvingAsKeyList holds the matching keys at the same
     * indexes, and approvingAsMainList holds the full models, so a spinner position indexes all
     * three.
     */
    private var approvingAsList: ArrayList<String> = arrayListOf()
    private var approvingAsKeyList: ArrayList<String> = arrayListOf()
    /**
     * Filtered and sorted timesheets from the last server response. Search always starts from this
     * list, so a new query never narrows an earlier search result.
     */
    private var finalList: ArrayList<ActionRequiredGroupByChildModel> = arrayListOf()
    /**
     * Result of the current search. When no query is active it is the same list object as
     * finalList.
     */
    private var filteredList: ArrayList<ActionRequiredGroupByChildModel> = arrayListOf()
    private var approvingAsMainList: ArrayList<ApprovingAsModel> = arrayListOf()
    /**
     * Earliest start and latest end dates reported by the server. They are passed to the filter
     * screen as the default custom range.
     */
    private var startDateFromServer: String = ""
    private var endDateFromServer: String = ""
    private var approvalsActionRequiredExpandableListAdapter: ApprovalsExpandableAdapter3? = null
    private var approvalsActionRequiredListAdapter: ApprovalAdapter2? = null
    private var approvalsActionRequiredExpandableListView: ExpandableListView? = null
    private var approvalsActionRequiredListView: RecyclerView? = null
    private var searchView: SearchView? = null
    private var searchQueryText: String? = null
    private var cancel: TextView? = null
    private var searchBar: LinearLayout? = null
    private var searchBarListDivider: View? = null
    private var selectedItemCount: TextView? = null
    private var checkedItemData:ArrayList<ActionRequiredGroupByChildModel> = arrayListOf()
    /**
     * Preferences file read here to decide whether times are shown alongside dates.
     */
    private val userAccessInfo = TeamMemberApplication.getContext()
        .getSharedPreferences("version.info", Context.MODE_PRIVATE)
    /**
     * Decided once, when the fragment object is constructed. Servers past either version threshold
     * take the "displayTime" preference, defaulting to false. Older servers ask the application
     * setting service. This choice fixes dateFormat below, so it must be initialised before
     * dateFormat.
     */
    private var showtime = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
        userAccessInfo.getBoolean(
            "displayTime",
            false
        )
    } else {
        applicationSettingService.displayTime()
    }
    /**
     * Parses the server's timestamp strings, for example "2000-01-31T00:00:00", before they are
     * reformatted for display, grouping, email or search.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private var selectedSpinnerType: String = "Resource Manager"
    /**
     * Date-only display format. Search and the email from a row tap use it no matter what showtime
     * says.
     */
    private var dateFormatWithoutTime: SimpleDateFormat = SimpleDateFormat(CommonUtilities.getDateFormatString())
    /**
     * Display format for the email sent after a reject; it includes the time only when showtime is
     * true.
     */
    private var dateFormat: SimpleDateFormat = if (showtime) {
        SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
    } else {
        SimpleDateFormat(CommonUtilities.getDateFormatString())
    }
    private var userAccessRelatedPreferences:SharedPreferences = TeamMemberApplication.getContext()
        .getSharedPreferences("version.info", Context.MODE_PRIVATE)
    /**
     * Holds the filter, sort and approving-as choices under string keys. The !! makes construction
     * fail at once if the preferences object is null.
     */
    private val filterDataPreference = TeamMemberApplication.getContext().getSharedPreferences("timesheetApprovalsFilterData", Context.MODE_PRIVATE)!!
    /**
     * Copied from the timesheet being rejected when its email box is ticked. The approveSave
     * observer reads them after the server answers, so they must be set before the save is sent.
     */
    private var emailStartDate:String = ""
    private var emailEndDate:String = ""
    private var emailAddress:String = ""

    /**
     * Approval settings read once, at construction, from the global settings.
     * filterActionableItems and onPrepareOptionsMenu decide from them which timesheets can be
     * approved or rejected. A settings change is only seen by a newly created fragment.
     */
    private var checkboxTwoLevelApproval: Boolean = globalApplicationSettingService.checkboxTwoLevelApproval
    private var timesheetApprovalOrderLevel: String = globalApplicationSettingService.timesheetApprovalOrderLevel
    private var allowApprovedTSRejection = globalApplicationSettingService.allowApprovedTSRejection
    private var tsRejectionTimeFrame = globalApplicationSettingService.tsRejectionTimeFrame
    /**
     * Sort and date-range choices are read once here with their defaults. Only status is read
     * again from preferences in the list observer, so changes to these are seen only by a new
     * instance.
     */
    private var sortBy = filterDataPreference.getString("sortBy","ResourceName")
    private var sortOrder = filterDataPreference.getString("sortOrder","SO_ASC")
    private var sortGroupOrder = filterDataPreference.getString("sortGroupOrder","SO_ASC")
    private var status = filterDataPreference.getString("statusActionRequired","")
    private var customDate = filterDataPreference.getString("customDateActionRequired","Custom")
    /**
     * Active date range applied to the list. An empty endDate leaves the range open-ended, which
     * the "Last_nDays" presets use.
     */
    private var startDate = ""
    private var endDate = ""
    /**
     * Set only by the email checkbox of a reject dialog. The approveSave observer reads it
     * afterwards to decide whether to open an email.
     */
    private var sendEmailIsChecked = false
    /**
     * Maps each group heading string to its sorted children. showList rebuilds it, and the
     * expandable adapter receives it together with the header list.
     */
    private var childList: HashMap<String, ArrayList<ActionRequiredGroupByChildModel>> = hashMapOf()
    private var headerList:ArrayList<ApprovalsTimesheetHeaderModel> = arrayListOf()
    /**
     * Layout manager of the flat list. The RecyclerView scroll listener reaches it through the
     * companion getter, and populateList or the list observer replace it each time they rebuild
     * the flat list.
     */
    private var linearLayout: LinearLayoutManager? = null

    /**
     * Binds views and registers every LiveData observer. The view model answers asynchronously, so
     * the observers chain the loading: the approving-as list, then the timesheet list, then the
     * screen is built. Because it uses viewLifecycleOwner it must run from onViewCreated or later.
     */
    private fun drawActivity() {
        setupSearchView()

        scrollToTopButton = activity?.findViewById(R.id.scrollToTop)

        approvingAsSpinner = activity?.findViewById(R.id.approvingAsSpinner)
        selectedItemCount = activity?.findViewById(R.id.selectedItemCount)
        noResults = activity?.findViewById(R.id.noResults)
        noTasksToView = activity?.findViewById(R.id.noTasksToView)
        noUpdatesLayout = activity?.findViewById(R.id.noUpdatesLayout)
        noUpdatesMessage = activity?.findViewById(R.id.noUpdatesMessage)
        approvalsActionRequiredExpandableListView =
            activity?.findViewById<View>(R.id.timesheetApprovalsActionRequiredExpandableListView) as ExpandableListView
        approvalsActionRequiredListView =
            activity?.findViewById<View>(R.id.timesheetApprovalsActionRequiredListView) as RecyclerView

        // Loads at once only when both tabs exist and this tab, at index 0, is current. Otherwise
        // the load waits for setUserVisibleHint, so a hidden tab does not fetch. Each loader show
        // is guarded by !isEnabled and each dismiss by isEnabled, so a repeat call has no effect.
        if(tabLayout.tabCount == 2 && viewPage.currentItem == 0) {
            if (NetworkUtils.networkAvailable()) {
                if (loader != null && !loader!!.isEnabled) {
                    loader!!.show()
                }
                approvalsActionRequiredViewModel.getApprovingAsList("actionRequired")
            } else {
                if (loader != null && loader!!.isEnabled) {
                    loader!!.dismiss()
                }
                Toast.makeText(
                    context,
                    R.string.offline,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // First step of the chain. The spinner is refilled only when the server sends roles, but
        // the timesheet list is requested in every case, so an empty role list still leads to a
        // list load.
        approvalsActionRequiredViewModel.approvingAsActionRequiredList.observe(viewLifecycleOwner, {

            if(it.approvingAsListValues.size > 0) {

                this.approvingAsList.clear()
                this.approvingAsKeyList.clear()
                // The lists are cleared and refilled here rather than replaced, so the same three
                // lists stay aligned by index for onItemSelected.
                this.approvingAsMainList = it.approvingAsListValues

                for (index in it.approvingAsListValues.indices) {
                    approvingAsList.add(it.approvingAsListValues[index].value!!)
                    approvingAsKeyList.add(it.approvingAsListValues[index].key!!)
                }

                val approvingAsArrayAdapter = ArrayAdapter(
                    requireActivity(),
                    android.R.layout.simple_spinner_item,
                    approvingAsList
                )
                approvingAsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                approvingAsSpinner!!.adapter = approvingAsArrayAdapter

                // The server's chosen key is saved before the spinner selection is set.
                // onItemSelected then finds the stored value equal to the selected key and skips
                // sending a needless save back to the server.
                val editor = filterDataPreference.edit()
                if(it.timesheetApprovalApprovingAs != ""){
                    editor.putString("approvingAs", it.timesheetApprovalApprovingAs)
                    // the list may arrive before the spinner reports this selection, and its rows need it
                    approvingAsValue = it.timesheetApprovalApprovingAs!!
                }
                editor.apply()

                // Selects the row whose key matches the server's chosen role. The listener is
                // attached afterwards, so this selection is handled only through the listener's
                // later callback.
                approvingAsSpinner!!.setSelection(
                    approvingAsKeyList.indexOf(
                        it.timesheetApprovalApprovingAs
                    )
                )
                approvingAsSpinner!!.onItemSelectedListener = this

            }
            // Second step of the chain. Its answer arrives in the actionRequiredGroupByChildList
            // observer below.
            if(NetworkUtils.networkAvailable()) {
                approvalsActionRequiredViewModel.getTimesheetActionRequiredNoneList()
            } else {
                if (loader != null && loader!!.isEnabled) {
                    loader!!.dismiss()
                }
                Toast.makeText(
                    context,
                    R.string.offline,
                    Toast.LENGTH_LONG
                ).show()
            }
        })

        // Any view model error ends the loading state and shows the error's string resource in an
        // alert.
        approvalsActionRequiredViewModel.errorHandler.observe(viewLifecycleOwner, {
            if (loader != null && loader!!.isEnabled) {
                loader!!.dismiss()
            }
            Alert(context, "" + getText(it.errorMessage))
                .showAlert()
        })

        // Shows the scroll-to-top button once the first visible row is past index 0 and the user
        // scrolls down (dy > 0). It hides the button again at row 0. Scrolling up away from the
        // top leaves it as it was.
        approvalsActionRequiredListView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val linearLayoutManager = getLinearLayoutManager(this@ApprovalsActionRequiredFragment)
                val position = linearLayoutManager!!.findFirstVisibleItemPosition()

                // Reads the layout manager and button through the companion getters with !!, so it
                // assumes the flat list's layout manager has already been set.
                if (position == 0 && getScrollToTopButton(this@ApprovalsActionRequiredFragment)!!.isShown) {
                    getScrollToTopButton(this@ApprovalsActionRequiredFragment)!!.setVisibility(View.INVISIBLE)
                    getScrollToTopButton(this@ApprovalsActionRequiredFragment)?.hide()
                } else if (position > 0 && dy > 0 && !getScrollToTopButton(this@ApprovalsActionRequiredFragment)!!.isShown) {
                    getScrollToTopButton(this@ApprovalsActionRequiredFragment)!!.setVisibility(View.VISIBLE)
                    getScrollToTopButton(this@ApprovalsActionRequiredFragment)?.show()
                }
            }
        })

        // Scrolls both lists, because only one of them is visible at a time and the click handler
        // does not check which.
        scrollToTopButton!!.setOnClickListener {
            approvalsActionRequiredListView!!.smoothScrollToPosition(0)
            approvalsActionRequiredExpandableListView!!.smoothScrollToPosition(0)
        }

        // The expandable list uses the same show/hide rule but checks only when the scroll state
        // changes, and it ignores the scroll direction.
        approvalsActionRequiredExpandableListView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (view.firstVisiblePosition == 0 && scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.setVisibility(View.INVISIBLE)
                    scrollToTopButton?.hide()
                } else if (view.firstVisiblePosition > 0 && !scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.setVisibility(View.VISIBLE)
                    scrollToTopButton?.show()
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
        })

        // Final step: builds the screen from the server's timesheets. It filters by the status and
        // date range, sorts with sortBy and sortOrder, stores the result in finalList, then shows
        // the flat list or the grouped list depending on groupBy.
        approvalsActionRequiredViewModel.actionRequiredGroupByChildList.observe(viewLifecycleOwner, {

            if (loader != null && loader!!.isEnabled) {
                loader!!.dismiss()
            }

            // An empty grouping from the server becomes "none", the flat list. An unrecognised
            // value takes the grouped path, where showList leaves the header list and child map
            // empty and no groups appear.
            groupBy = if (it.groupBy.equals("")) {
                "none"
            } else {
                it.groupBy!!
            }

            // The calendar starts at now; the presets below step it back to their start day.
            val cal = Calendar.getInstance()
            this.startDateFromServer = it.earliestSatrtDate!!
            this.endDateFromServer = it.latestEndDate!!
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

            // For "Custom", a stored start or end wins, and the server's earliest and latest dates
            // fill in whatever is stored as empty. A customDate matching no branch leaves
            // startDate and endDate as they were, empty on first load.
            if(customDate.equals("Custom",true)){
                if(filterDataPreference.getString("startDateActionRequired","") != "") {
                    startDate = filterDataPreference.getString("startDateActionRequired","")!!
                } else {
                    startDate = it.earliestSatrtDate!!
                }
                if(filterDataPreference.getString("endDateActionRequired","") != "") {
                    endDate = filterDataPreference.getString("endDateActionRequired","")!!
                } else {
                    endDate = it.latestEndDate!!
                }
            } else if(customDate.equals("Last_7Days",true)){
                // Stepping back n−1 days makes the range n days including today. With today as day
                // 10, Last_7Days starts on day 4, and days 4 through 10 are seven days. The end is
                // left empty, so the range is open.
                cal.add(Calendar.DATE,-6)
                startDate = sdf.format(cal.time)
                endDate = ""
            } else if(customDate.equals("Last_15Days",true)){
                cal.add(Calendar.DATE,-13)
                startDate = sdf.format(cal.time)
                endDate = ""
            } else if(customDate.equals("Last_30Days",true)){
                cal.add(Calendar.DATE,-29)
                startDate = sdf.format(cal.time)
                endDate = ""
            } else if(customDate.equals("Last_90Days",true)){
                cal.add(Calendar.DATE,-89)
                startDate = sdf.format(cal.time)
                endDate = ""
            } else if(customDate.equals("Last_180Days",true)){
                cal.add(Calendar.DATE,-179)
                startDate = sdf.format(cal.time)
                endDate = ""
            }

            // The status filter is read again from preferences on every response, unlike the sort
            // fields. An empty stored value keeps the earlier one.
            if(filterDataPreference.getString("statusActionRequired","") != ""){
                status = filterDataPreference.getString("statusActionRequired","")
            }

            // Filtering runs before sorting. Both return new lists that become finalList, which
            // search later filters again.
            val actionRequiredFilterList = FilterUtils.doFilterBasedOnStatusCustomDateOrder(it.actionRequiredGroupByChildList, status!!, startDate, endDate)
            val finalSortedList = SortingUtils.doSortingBasedOnSelectedOrder(actionRequiredFilterList, sortBy!!, sortOrder!!, requireActivity())

            this.finalList = finalSortedList
            groupBy = if (it.groupBy.equals("")) {
                "none"
            } else {
                it.groupBy!!
            }

            if(groupBy != "" && groupBy.equals("none", true)) {
                approvalsActionRequiredExpandableListView?.visibility = View.GONE
                approvalsActionRequiredListView?.visibility = View.VISIBLE
                // The adapter receives approvingAsValue at build time, which is why the
                // approving-as observer sets it before the list request returns.
                approvalsActionRequiredListAdapter = ApprovalAdapter2(requireActivity(), finalSortedList, this, approvingAsValue)

                val linearLayoutManager = LinearLayoutManager(
                    context,
                    RecyclerView.VERTICAL,
                    false
                )
                // Stored so the RecyclerView scroll listener can read the first visible position
                // through the companion getter.
                linearLayout = linearLayoutManager

                approvalsActionRequiredListView?.layoutManager = linearLayoutManager
                approvalsActionRequiredListView?.adapter = approvalsActionRequiredListAdapter
                approvalsActionRequiredListAdapter?.notifyDataSetChanged()
                // A new adapter starts with nothing checked, so the checked-item count is cleared
                // to match.
                selectedItemCount?.text = ""

                // With no timesheets left after filtering, the empty-state panel and its message
                // replace the list.
                if(finalSortedList.size > 0) {
                    noUpdatesLayout?.visibility = View.GONE
                } else {
                    noUpdatesLayout?.visibility = View.VISIBLE
                    noUpdatesMessage?.text = resources.getString(R.string.noTasksToView)
                }

            } else {

                if(finalSortedList.size > 0) {
                    noUpdatesLayout?.visibility = View.GONE
                } else {
                    noUpdatesLayout?.visibility = View.VISIBLE
                    noUpdatesMessage?.text = resources.getString(R.string.noTasksToView)
                }

                // Fills headerList and childList for the current groupBy. They must be ready
                // before the header sort and before the expandable adapter below reads them.
                showList(finalSortedList)

                // The header order comes from sortGroupOrder. Inside each group the children keep
                // the order sortBy gives them in showList.
                val groupHeaderList = SortingUtils.doHeaderSortingByAlphabeticOrder(this.headerList, sortGroupOrder!!, requireActivity(),groupBy)

                approvalsActionRequiredExpandableListView?.visibility = View.VISIBLE
                approvalsActionRequiredListView?.visibility = View.GONE

                // Receives the sorted headers, the heading-to-children map and the grouping mode,
                // so headings stored as "start||end" keys or formatted dates can be rendered to
                // suit groupBy.
                approvalsActionRequiredExpandableListAdapter = ApprovalsExpandableAdapter3(
                    requireActivity(),
                    groupHeaderList,
                    childList,
                    this,
                    this.groupBy,
                    this.approvingAsValue
                )

                approvalsActionRequiredExpandableListView?.setAdapter(approvalsActionRequiredExpandableListAdapter)
                selectedItemCount?.text = ""
                approvalsActionRequiredExpandableListAdapter?.notifyDataSetChanged()
            }
        })

        // Runs after the server has saved a new approving-as choice. The list is fetched again so
        // the rows match the new role.
        approvalsActionRequiredViewModel.saveFilterData.observe(viewLifecycleOwner, {

            if (loader != null && loader!!.isEnabled) {
                loader!!.dismiss()
            }

            if(NetworkUtils.networkAvailable()) {
                approvalsActionRequiredViewModel.getTimesheetActionRequiredNoneList()
            } else {
                if (loader != null && loader!!.isEnabled) {
                    loader!!.dismiss()
                }
                Toast.makeText(
                    context,
                    R.string.offline,
                    Toast.LENGTH_LONG
                ).show()
            }

        })

        // Runs after an approve or reject is saved. It reopens the summary screen with CLEAR_TOP,
        // so the tabs are rebuilt with fresh data, and then starts the optional rejection email.
        approvalsActionRequiredViewModel.approveSave.observe(viewLifecycleOwner, {

            if (loader != null && loader!!.isEnabled) {
                loader!!.dismiss()
            }

            val intent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
            intent.putExtra("isFromTab","actionRequired")
            intent.putExtra("approvingAs",approvingAsValue)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            startActivity(intent)

            // sendEmailIsChecked is only set by the reject dialogs, so this email always uses the
            // "TS_Reject" template. emailStartDate, emailEndDate and emailAddress were copied from
            // that timesheet before the save.
            if(sendEmailIsChecked) {
                if (!NetworkUtils.networkAvailable()) {
                    Toast.makeText(
                        context,
                        R.string.offline,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    if(emailAddress != "") {

                        var emailSendToContainer =  arrayOf(emailAddress)
                        var emailStartDateString = ""
                        var emailEndDateString = ""

                        // An empty stored date becomes an empty string rather than being parsed.
                        // Non-empty dates are parsed with the server pattern and rewritten with
                        // dateFormat, which includes the time when showtime is true.
                        emailStartDateString = if(emailStartDate != "") {
                            var emailStartDates = sdf.parse(emailStartDate)
                            dateFormat.format(emailStartDates)
                        } else {
                            ""
                        }

                        emailEndDateString = if(emailEndDate != "") {
                            var emailEndDates = sdf.parse(emailEndDate)
                            dateFormat.format(emailEndDates)
                        } else {
                            ""
                        }

                        EmailUtils.emailTimesheetApprovalsTask(
                            activity,
                            emailSendToContainer,
                            "TS_Reject",
                            emailStartDateString,
                            emailEndDateString,
                            702, isDemoModeLogin
                        )
                    }

                }
            }

        })

        // The cancel control belongs to the activity's layout, so it is looked up only while the
        // fragment is attached. A missing view leaves the handler unset.
        cancel = if(activity != null) requireActivity().findViewById(R.id.cancel) else null
        if (cancel != null) {
            cancel!!.setOnClickListener {
                clearSearch()
            }
        }

        if(searchView != null && searchView != null) {
            searchView!!.setOnQueryTextListener(this)
        }

    }

    /**
     * These getters resolve the services from the application factory on every read instead of
     * caching them. applicationSettingService is read by the showtime initialiser during
     * construction.
     */
    private val appStngSvc: ApplicationSettingService
        get() = TeamMemberApplication.getApplicationFactory().applicationSettingsService

    private val applicationSettingService: BaseApplicationSettingService
        get() = TeamMemberApplication.getApplicationFactory().applicationSettingsService as BaseApplicationSettingService

    private val baseAppStngSvc: BaseApplicationSettingService
        get() = appStngSvc as BaseApplicationSettingService

    /**
     * The cast and !! make any read fail if the factory has no BaseGlobalApplicationSetting. The
     * approval fields above read it during construction.
     */
    private val globalApplicationSettingService: BaseGlobalApplicationSetting
        get() = (TeamMemberApplication.getApplicationFactory().globalApplicationSettingService as BaseGlobalApplicationSetting?)!!

    /**
     * Links the activity's SearchView to the system SearchManager for this activity's component
     * and keeps it always expanded. The query listener is attached later, at the end of
     * drawActivity.
     */
    private fun setupSearchView() {
        val searchManager =
            requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = requireActivity().findViewById<View>(R.id.search) as SearchView
        // Caps the expanded search field at 850 pixels wide.
        searchView!!.setMaxWidth(850)
        (searchView!!.findViewById<View>(R.id.search_mag_icon) as ImageView).contentDescription = getText(R.string.search)
        val searchableInfo = searchManager.getSearchableInfo(requireActivity().componentName)
        searchView!!.setSearchableInfo(searchableInfo)
        searchView!!.setIconifiedByDefault(false)
        searchView!!.setQueryHint(getText(R.string.searchHint))
    }


    // Builds the group headers and the children of each group for the selected grouping
    private fun showList(finalSortedList:ArrayList<ActionRequiredGroupByChildModel>) {

        // New collections are made on every call. The adapter built by the previous call keeps its
        // own references and is not changed when the lists are refilled.
        this.headerList = arrayListOf()
        this.childList = hashMapOf()

        // Plain list of headings already added. It removes duplicates, so each distinct heading
        // appears once in headerList, in order of first appearance in the sorted input.
        val headerItems = arrayListOf<String>()

        // All five groupings follow the same two passes. The first pass collects distinct headings
        // from a per-row key. The second pass assigns each row to the header whose heading equals
        // that row's key and sorts each group with sortBy and sortOrder.
        if(this.groupBy.equals("TimesheetStatus",true)) {

            this.headerList.clear()
            if(finalSortedList.size > 0) {
                // Trace for rows A(S1), B(S1), C(S2): A creates header S1 through the else branch.
                // For B, S1 is already in headerItems, so nothing is added. For C, S2 is missing,
                // so a second header is added, giving [S1, S2].
                for (i in 0 until finalSortedList.size) {
                    if (this.headerList.size > 0) {
                        // The range 0 until size is fixed when the loop starts, so a header
                        // appended during this pass is not revisited for the same row. The
                        // headerItems check is what blocks duplicates.
                        lbl@ for (j in 0 until this.headerList.size) {
                            if (this.headerList[j].timeSheetId.equals(finalSortedList[i].timeSheetId!!) && this.headerList[j].groupHeading.equals(finalSortedList[i].timesheetStatus!!)) {
                                continue@lbl
                            }
                            else {
                                if (!headerItems.contains(finalSortedList[i].timesheetStatus)) {
                                    headerItems.add(finalSortedList[i].timesheetStatus!!)
                                    this.headerList.add(ApprovalsTimesheetHeaderModel(finalSortedList[i].timesheetStatus!!, finalSortedList[i].timeSheetId!!,finalSortedList[i].timesheetStatus))
                                }
                            }
                        }
                    }
                    else {
                        headerItems.add(finalSortedList[i].timesheetStatus!!)
                        this.headerList.add(ApprovalsTimesheetHeaderModel(finalSortedList[i].timesheetStatus!!, finalSortedList[i].timeSheetId!!,finalSortedList[i].timesheetStatus))
                    }
                }
                // Each row lands in exactly one group, the one whose heading equals its status.
                // The map is keyed by the heading string, so equal headings share one entry.
                if (this.headerList.size > 0) {
                    for (i in 0 until this.headerList.size) {
                        val childChildList = arrayListOf<ActionRequiredGroupByChildModel>()
                        for(k in 0 until finalSortedList.size){
                            if(finalSortedList[k].timesheetStatus.equals(this.headerList[i].groupHeading)) {
                                childChildList.add(finalSortedList[k])
                            }
                        }
                        this.childList[this.headerList[i].groupHeading!!] = SortingUtils.doSortingBasedOnSelectedOrder(childChildList, sortBy!!, sortOrder!!, requireActivity())
                    }
                }
            }
            this.headerList = this.headerList
        }
        else if(this.groupBy.equals("StartDate",true)) {

            this.headerList.clear()
            if(finalSortedList.size > 0) {
                for (i in 0 until finalSortedList.size) {
                    if (this.headerList.size > 0) {
                        lbl@ for (j in 0 until this.headerList.size) {
                            // Timesheets group by their exact period, keyed as start and end
                            // joined by "||". Two rows with the same start but a different end
                            // form separate groups, and the third argument stores only the start
                            // date.
                            if (this.headerList[j].timeSheetId.equals(finalSortedList[i].timeSheetId!!) && this.headerList[j].groupHeading.equals(finalSortedList[i].startDate!! + "||" + finalSortedList[i].endDate)) {
                                continue@lbl
                            }
                            else {
                                if (!headerItems.contains(finalSortedList[i].startDate!! + "||" + finalSortedList[i].endDate)) {
                                    headerItems.add(finalSortedList[i].startDate!! + "||" + finalSortedList[i].endDate)
                                    this.headerList.add(ApprovalsTimesheetHeaderModel(finalSortedList[i].startDate!! + "||" + finalSortedList[i].endDate, finalSortedList[i].timeSheetId!!,finalSortedList[i].startDate!!))
                                }
                            }
                        }
                    }
                    else {
                        headerItems.add(finalSortedList[i].startDate!! + "||" + finalSortedList[i].endDate!!)
                        this.headerList.add(ApprovalsTimesheetHeaderModel(finalSortedList[i].startDate!! + "||" + finalSortedList[i].endDate!!, finalSortedList[i].timeSheetId!!,finalSortedList[i].startDate!!))
                    }
                }
                if (this.headerList.size > 0) {
                    for (i in 0 until this.headerList.size) {
                        val childChildList = arrayListOf<ActionRequiredGroupByChildModel>()
                        for(k in 0 until finalSortedList.size){
                            // Rows are matched by rebuilding the same "start||end" key, so the key
                            // format here and above must stay identical.
                            if((finalSortedList[k].startDate + "||" + finalSortedList[k].endDate) == this.headerList[i].groupHeading) {
                                childChildList.add(finalSortedList[k])
                            }
                        }
                        this.childList[this.headerList[i].groupHeading!!] = SortingUtils.doSortingBasedOnSelectedOrder(childChildList, sortBy!!, sortOrder!!, requireActivity())
                    }
                }
            }
        }
        else if(this.groupBy.equals("ResourceName",true)) {

            this.headerList.clear()
            if(finalSortedList.size > 0) {
                for (i in 0 until finalSortedList.size) {
                    if (this.headerList.size > 0) {
                        lbl@ for (j in 0 until this.headerList.size) {
                            // The heading is "short name - full name". Two resources sharing a
                            // full name but differing in short name become separate groups.
                            if (this.headerList[j].timeSheetId.equals(finalSortedList[i].timeSheetId!!) && this.headerList[j].groupHeading.equals(finalSortedList[i].resourceShortName!! + " - " + finalSortedList[i].resourceName)) {
                                continue@lbl
                            }
                            else {
                                if (!headerItems.contains(finalSortedList[i].resourceShortName!! + " - " + finalSortedList[i].resourceName)) {
                                    headerItems.add(finalSortedList[i].resourceShortName!! + " - " + finalSortedList[i].resourceName)
                                    this.headerList.add(ApprovalsTimesheetHeaderModel(finalSortedList[i].resourceShortName!! + " - " + finalSortedList[i].resourceName, finalSortedList[i].timeSheetId!!,finalSortedList[i].resourceName!!))
                                }
                            }
                        }
                    }
                    else {
                        headerItems.add(finalSortedList[i].resourceShortName!! + " - " + finalSortedList[i].resourceName!!)
                        this.headerList.add(ApprovalsTimesheetHeaderModel(finalSortedList[i].resourceShortName!! + " - " + finalSortedList[i].resourceName!!, finalSortedList[i].timeSheetId!!,finalSortedList[i].resourceName))
                    }
                }
                if (this.headerList.size > 0) {
                    for (i in 0 until this.headerList.size) {
                        val childChildList = arrayListOf<ActionRequiredGroupByChildModel>()
                        for(k in 0 until finalSortedList.size){
                            // The key is rebuilt from both names, matching the header format
                            // exactly.
                            if((finalSortedList[k].resourceShortName!! + " - " + finalSortedList[k].resourceName) == this.headerList[i].groupHeading) {
                                childChildList.add(finalSortedList[k])
                            }
                        }
                        this.childList[this.headerList[i].groupHeading!!] = SortingUtils.doSortingBasedOnSelectedOrder(childChildList, sortBy!!, sortOrder!!, requireActivity())
                    }
                }
            }
        }
        else if(this.groupBy.equals("PreviousApproverName",true)) {

            this.headerList.clear()
            if(finalSortedList.size > 0) {
                for (i in 0 until finalSortedList.size) {
                    if (this.headerList.size > 0) {
                        lbl@ for (j in 0 until this.headerList.size) {
                            if (this.headerList[j].timeSheetId.equals(finalSortedList[i].timeSheetId!!) && this.headerList[j].groupHeading.equals(finalSortedList[i].previousApproverName!!)) {
                                continue@lbl
                            }
                            else {
                                // An empty previous approver goes into one shared group headed by
                                // the literal "No Reviewer" instead of getting an empty heading.
                                if(finalSortedList[i].previousApproverName != "") {
                                    if (!headerItems.contains(finalSortedList[i].previousApproverName)) {
                                        headerItems.add(finalSortedList[i].previousApproverName!!)
                                        this.headerList.add(ApprovalsTimesheetHeaderModel(finalSortedList[i].previousApproverName!!, finalSortedList[i].timeSheetId!!, finalSortedList[i].previousApproverName))
                                    }
                                } else {
                                    if (!headerItems.contains("No Reviewer")) {
                                        headerItems.add("No Reviewer")
                                        this.headerList.add(ApprovalsTimesheetHeaderModel("No Reviewer", finalSortedList[i].timeSheetId!!,"No Reviewer"))
                                    }
                                }

                            }
                        }
                    }
                    else {
                        // The first row decides the first heading. An empty approver name here
                        // also maps to "No Reviewer".
                        if(finalSortedList[i].previousApproverName!! == "") {
                            headerItems.add("No Reviewer")
                            this.headerList.add(ApprovalsTimesheetHeaderModel("No Reviewer", finalSortedList[i].timeSheetId!!,"No Reviewer"))
                        } else {
                            headerItems.add(finalSortedList[i].previousApproverName!!)
                            this.headerList.add(ApprovalsTimesheetHeaderModel(finalSortedList[i].previousApproverName!!, finalSortedList[i].timeSheetId!!,finalSortedList[i].previousApproverName!!))
                        }
                    }
                }

                if (this.headerList.size > 0) {
                    for (i in 0 until this.headerList.size) {
                        val childChildList = arrayListOf<ActionRequiredGroupByChildModel>()
                        for(k in 0 until finalSortedList.size){
                            // A row whose approver is empty is matched to "No Reviewer" in the
                            // else branch below, so the literal heading and this check must agree.
                            if((finalSortedList[k].previousApproverName).equals(this.headerList[i].groupHeading)) {
                                childChildList.add(finalSortedList[k])
                            }
                            else if((finalSortedList[k].previousApproverName) == "") {
                                if(this.headerList[i].groupHeading == "No Reviewer")
                                childChildList.add(finalSortedList[k])
                            }
                        }
                        this.childList[this.headerList[i].groupHeading!!] = SortingUtils.doSortingBasedOnSelectedOrder(childChildList, sortBy!!, sortOrder!!, requireActivity())
                    }
                }
            }
        }
        else if(this.groupBy.equals("StatusDate",true)) {

            // This local format shadows the field sdf. Status dates are parsed with the field's
            // server pattern and rewritten as day-month-year, so rows on the same day share one
            // heading whatever their time of day.
            val sdf = SimpleDateFormat("dd-MMM-yyyy")
            this.headerList.clear()
            if(finalSortedList.size > 0) {
                for (i in 0 until finalSortedList.size) {
                    if (this.headerList.size > 0) {
                        lbl@ for (j in 0 until this.headerList.size) {
                            if (this.headerList[j].timeSheetId.equals(finalSortedList[i].timeSheetId!!) && sdf.format(this.sdf.parse(this.headerList[j].groupHeading)) == sdf.format(this.sdf.parse(finalSortedList[i].statusDate!!))) {
                                continue@lbl
                            }
                            else {
                                // An empty status date goes into a single "Not Reviewed" group
                                // instead of being parsed.
                                if(finalSortedList[i].statusDate != "") {
                                    if (!headerItems.contains(sdf.format(this.sdf.parse(finalSortedList[i].statusDate)))) {
                                        headerItems.add(sdf.format(this.sdf.parse(finalSortedList[i].statusDate!!)))
                                        this.headerList.add(ApprovalsTimesheetHeaderModel(sdf.format(this.sdf.parse(finalSortedList[i].statusDate!!)), finalSortedList[i].timeSheetId!!,sdf.format(this.sdf.parse(finalSortedList[i].statusDate!!))))
                                    }
                                } else {
                                    if (!headerItems.contains("Not Reviewed")) {
                                        headerItems.add("Not Reviewed")
                                        this.headerList.add(ApprovalsTimesheetHeaderModel("Not Reviewed", finalSortedList[i].timeSheetId!!,"Not Reviewed"))
                                    }
                                }


                            }
                        }
                    }
                    else {
                        // The first row follows the same rule: an empty date gives "Not Reviewed",
                        // otherwise the reformatted day becomes the heading.
                        if(finalSortedList[i].statusDate!! == "") {
                            headerItems.add("Not Reviewed")
                            this.headerList.add(ApprovalsTimesheetHeaderModel("Not Reviewed", finalSortedList[i].timeSheetId!!,"Not Reviewed"))
                        } else {
                            headerItems.add(sdf.format(this.sdf.parse(finalSortedList[i].statusDate!!)) )
                            this.headerList.add(ApprovalsTimesheetHeaderModel(sdf.format(this.sdf.parse(finalSortedList[i].statusDate!!)), finalSortedList[i].timeSheetId!!,sdf.format(this.sdf.parse(finalSortedList[i].statusDate!!))))
                        }
                    }
                }

                if (this.headerList.size > 0) {
                    for (i in 0 until this.headerList.size) {
                        val childChildList = arrayListOf<ActionRequiredGroupByChildModel>()
                        for(k in 0 until finalSortedList.size){
                            if(finalSortedList[k].statusDate != "") {
                                // Children are matched by reformatting their own date the same
                                // way, so the header and row formats must stay identical.
                                if (sdf.format(this.sdf.parse(finalSortedList[k].statusDate)) == this.headerList[i].groupHeading) {
                                    childChildList.add(finalSortedList[k])
                                }
                            } else {
                                if((this.headerList[i].groupHeading) == "Not Reviewed") {
                                    childChildList.add(finalSortedList[k])
                                }
                            }
                        }
                        this.childList[this.headerList[i].groupHeading!!] = SortingUtils.doSortingBasedOnSelectedOrder(childChildList, sortBy!!, sortOrder!!, requireActivity())
                    }
                }
            }
        }
    }


    /**
     * Builds and sends a batch approve or reject. list is serialised by Gson into the
     * "timesheetRO" array. isFrom equal to "approve", in any case, selects the approve action, and
     * any other value selects reject.
     */
    fun submitApprovalAction(list: ArrayList<ApproveRejectModel>, isFrom:String) {
        val gson = Gson()
        val approvalsTimesheetApproveModel = JSONObject()

        // An empty list still sends an empty array, because callers pass filterActionableItems'
        // result without checking its size.
        approvalsTimesheetApproveModel.put("timesheetRO", JSONArray(gson.toJson(list)))

        if(isFrom.equals("approve",true)) {
            approvalsTimesheetApproveModel.put(
                "timesheetApproveRejectNotesAction",
                "approveTimesheets"
            )
        } else {
            approvalsTimesheetApproveModel.put(
                "timesheetApproveRejectNotesAction",
                "rejectTimesheets"
            )
        }

        // The role is sent with every request, so the action applies under the role chosen in the
        // spinner.
        approvalsTimesheetApproveModel.put("timesheetApprovalApprovingAs", approvingAsValue)


        // In demo mode nothing is sent and no loader is shown, so no approveSave answer follows.
        // The offline toast still appears whether or not demo mode is on.
        if (NetworkUtils.networkAvailable()) {
            if (!isDemoModeLogin) {
                if (loader != null && !loader!!.isEnabled) {
                    loader!!.show()
                }
                approvalsActionRequiredViewModel.approvalsSave(approvalsTimesheetApproveModel)
            }
        } else {
            if (loader != null && loader!!.isEnabled) {
                loader!!.dismiss()
            }
            Toast.makeText(
                context,
                R.string.offline,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Resets the search. It clears the query text, rebuilds the lists from finalList through
     * populateList and hides the search bar and its divider.
     */
    fun clearSearch() {
        searchQueryText = null
        searchView!!.setQuery(null, true)
        populateList()
        searchBar?.visibility = View.GONE
        searchBarListDivider?.visibility = View.GONE
    }

    /**
     * Turns a server status code into its localised label for search matching; an unknown code is
     * returned unchanged. The checks ignore case, so "ts_review" maps the same as "TS_Review".
     * Some codes share a label, such as TS_Active and TS_ReActive.
     */
    fun getStatusLabel(status: String): String {

        var getStatus = status

        if (status.equals("TS_Review", ignoreCase = true)) {
            getStatus = requireActivity().resources.getString(R.string.ts_status_submitted)
        } else if (status.equals("TS_Approv", ignoreCase = true)) {
            getStatus = requireActivity().resources.getString(R.string.approved)
        } else if (status.equals("TS_RMApprov", ignoreCase = true)) {
            getStatus = requireActivity().resources.getString(R.string.status_resource_manager_approved)
        } else if (status.equals("TS_PMApprov", ignoreCase = true)) {
            getStatus = requireActivity().resources.getString(R.string.status_project_manager_approved)
        } else if (status.equals("TS_Active", ignoreCase = true)) {
            getStatus = requireActivity().resources.getString(R.string.not_submitted)
        } else if (status.equals("TS_Reject", ignoreCase = true)) {
            getStatus = requireActivity().resources.getString(R.string.rejected)
        } else if (status.equals("TS_NotStarted", ignoreCase = true)) {
            getStatus = requireActivity().resources.getString(R.string.status_notStarted)
        } else if (status.equals("TS_ReSubmit", ignoreCase = true)) {
            getStatus = requireActivity().resources.getString(R.string.resubmitted)
        } else if (status.equals("TS_ReActive", ignoreCase = true)) {
            getStatus = requireActivity().resources.getString(R.string.not_submitted)
        } else if (status.equals("TS_ReviewRM", ignoreCase = true)) {
            getStatus = requireActivity().resources.getString(R.string.submitted_rm)
        } else if (status.equals("TS_ReSubmitRM", ignoreCase = true)) {
            getStatus = requireActivity().resources.getString(R.string.resubmitted_rm)
        }
        // Returning the raw code for unmatched statuses keeps search working on codes that have no
        // label.
        return getStatus
    }


    // Returns the checked timesheets that may be approved ("approve") or rejected (otherwise)
    fun filterActionableItems(list:ArrayList<ActionRequiredGroupByChildModel>, isFrom:String) : ArrayList<ApproveRejectModel>{

        // Both lists are always built for every row; isFrom only picks which one is returned. Each
        // entry carries only the timesheet and resource ids the server needs.
        val filteredApproveList:ArrayList<ApproveRejectModel> = ArrayList()
        val filteredRejectList:ArrayList<ApproveRejectModel> = ArrayList()

        if(list.size > 0) {
            for (i in 0 until list.size) {
                var canApprove = false
                var canReject = false

                // The role-based rules apply only when the order level is neither "-1" nor "0" and
                // the timesheet is not TS_NotStarted, TS_Active or TS_ReActive. Everything else
                // falls to the final else, where only level "0" can reject. The status comparisons
                // here are case-sensitive.
                if (!"-1".equals(timesheetApprovalOrderLevel, ignoreCase = true) &&
                    !"0".equals(timesheetApprovalOrderLevel, ignoreCase = true) &&
                    !list[i].timesheetStatus.equals("TS_NotStarted") &&
                    !list[i].timesheetStatus.equals("TS_ReActive")
                    &&
                    !(list[i].timesheetStatus.equals("TS_Active") || list[i].timesheetStatus.equals(
                        "TS_ReActive"
                    ))
                ) {
                    // Level "1": a PM role may only reject. An RM role may reject and may also
                    // approve anything not already TS_Approv, TS_RMApprov or TS_Reject. The RM
                    // check runs second, so a key containing both substrings ends with the RM
                    // result.
                    if ("1".equals(
                            timesheetApprovalOrderLevel,
                            ignoreCase = true
                        )
                    ) { //Major Level 1 case
                        //PM Case
                        if (approvingAsValue.contains("PM", ignoreCase = true)) {
                            // Rejecting is allowed for every status that passed the gate except
                            // one already rejected.
                            canReject = !list[i].timesheetStatus.equals("TS_Reject")

                        }
                        //RM Case
                        if (approvingAsValue.contains("RM", ignoreCase = true)) {
                            canReject = !list[i].timesheetStatus.equals("TS_Reject")
                            // Example: level "1", role "RM", status TS_Review gives approve true
                            // and reject true. Status TS_RMApprov gives approve false and reject
                            // true.
                            canApprove =
                                !(list[i].timesheetStatus.equals("TS_Approv") || list[i].timesheetStatus.equals(
                                    "TS_RMApprov"
                                ) || list[i].timesheetStatus.equals("TS_Reject"))
                        }
                    } else if ("2".equals(
                            timesheetApprovalOrderLevel,
                            ignoreCase = true
                        )
                    ) { //Major Level 2 case
                        //PM Case
                        if (checkboxTwoLevelApproval) {
                            // Level "2" with two-level approval ticked: PM approves first, on any
                            // status not already TS_Approv, TS_PMApprov or TS_Reject. RM can then
                            // approve only a TS_PMApprov timesheet.
                            if (approvingAsValue.contains(
                                    "PM",
                                    ignoreCase = true
                                )
                            ) {
                                canReject = !list[i].timesheetStatus.equals("TS_Reject")
                                canApprove = !(list[i].timesheetStatus.equals(
                                    "TS_Approv"
                                ) || list[i].timesheetStatus.equals("TS_PMApprov") || list[i].timesheetStatus.equals(
                                    "TS_Reject"
                                ))
                            }
                            //RM Case
                            if (approvingAsValue.contains("RM", ignoreCase = true)) {
                                canReject = !list[i].timesheetStatus.equals("TS_Reject")
                                // Example: level "2", ticked, role "RM", status TS_Review gives
                                // approve false and reject true. Once the PM has approved,
                                // TS_PMApprov, the RM gets approve true.
                                canApprove = list[i].timesheetStatus.equals("TS_PMApprov")
                            }
                        } else {
                            //PM Case
                            if (approvingAsValue.contains(
                                    "PM",
                                    ignoreCase = true
                                )
                            ) {
                                canReject = !list[i].timesheetStatus.equals("TS_Reject")
                                // Without the tick, each role approves independently, and only its
                                // own "already approved" status, TS_PMApprov or TS_RMApprov, or a
                                // final TS_Approv or TS_Reject blocks it.
                                canApprove = !(list[i].timesheetStatus.equals(
                                    "TS_Approv"
                                ) || list[i].timesheetStatus.equals("TS_PMApprov") || list[i].timesheetStatus.equals(
                                    "TS_Reject"
                                ))
                            }
                            //RM Case
                            if (approvingAsValue.contains("RM", ignoreCase = true)) {
                                canReject = !list[i].timesheetStatus.equals("TS_Reject")
                                canApprove = !(list[i].timesheetStatus.equals(
                                    "TS_Approv"
                                ) || list[i].timesheetStatus.equals("TS_RMApprov") || list[i].timesheetStatus.equals(
                                    "TS_Reject"
                                ))
                            }
                        }
                    }
                } else{
                    // Level "0" allows only rejection, and only of a timesheet approved at any
                    // level. For level "-1", or for a not-started or active timesheet, both stay
                    // false, unless the approved-rejection rule below applies.
                    canReject = "0".equals(timesheetApprovalOrderLevel, ignoreCase = true) && (
                            list[i].timesheetStatus.equals("TS_Approv") ||
                                    list[i].timesheetStatus.equals("TS_PMApprov") ||
                                    list[i].timesheetStatus.equals("TS_RMApprov")
                            )
                }

                // This rule runs after the role rules and overrides canReject for a fully approved
                // TS_Approv timesheet when the setting is "Y", ignoring case. canApprove is left
                // alone.
                if (allowApprovedTSRejection.equals(
                        "Y",
                        ignoreCase = true
                    ) && list[i].timesheetStatus!!.equals("TS_Approv", ignoreCase = true)
                ) {
                    // "All" always allows rejection. "Week" and "Month" allow it only while the
                    // end date is no earlier than 7 or 30 days before now. Any other time frame
                    // keeps the value from the rules above.
                    if (tsRejectionTimeFrame != "All") {
                        if (tsRejectionTimeFrame == "Week") {
                            val calendar = Calendar.getInstance()
                            // Example with "Week": an end date 3 days ago is after the cutoff 7
                            // days back, so rejection is allowed. An end date 8 days ago is before
                            // it, so it is refused.
                            calendar.add(Calendar.DAY_OF_MONTH, -7)
                            val enDate = sdf.parse(list[i].endDate!!)
                            // The end date is parsed with the server pattern; its time part counts
                            // in the comparison, and the cutoff keeps the current time of day.
                            canReject = !(enDate.getTime() < calendar.getTime().getTime())
                        } else if (tsRejectionTimeFrame == "Month") {
                            val calendar = Calendar.getInstance()
                            calendar.add(Calendar.DAY_OF_MONTH, -30)
                            val enDate = sdf.parse(list[i].endDate!!)
                            canReject = !(enDate.getTime() < calendar.getTime().getTime())
                        }
                    } else {
                        canReject = true
                    }
                }

                // A row can be in both lists, in one, or in neither. Checked rows that fit neither
                // action are dropped without a message.
                if(canApprove) {
                    filteredApproveList.add(
                        ApproveRejectModel(
                            list[i].timeSheetId,
                            list[i].resourceId
                        )
                    )
                }
                if(canReject) {
                    filteredRejectList.add(
                        ApproveRejectModel(
                            list[i].timeSheetId,
                            list[i].resourceId
                        )
                    )
                }
            }
        }

        "${filteredApproveList.size}==>$filteredApproveList"
        "${filteredRejectList.size}==>$filteredRejectList"

        // Any isFrom other than "approve", ignoring case, returns the reject list.
        if(isFrom.equals("approve",true)) {
            return filteredApproveList
        } else {
            return filteredRejectList
        }

    }


    /**
     * Shows a toast built from a custom layout instead of text. It is shown before the request is
     * sent, so it appears even when demo mode skips the save.
     */
    fun showApproveToast() {
        val toast = Toast(context)
        val toastView =
            LayoutInflater.from(context).inflate(R.layout.custom_approve_toast, null)
        toast.view = toastView
        toast.show()
    }

    fun showRejectToast() {
        val toast = Toast(context)
        val toastView =
            LayoutInflater.from(context).inflate(R.layout.custom_reject_toast, null)
        toast.view = toastView
        toast.show()
    }

    /**
     * Called by either adapter when a checkbox changes. It shows the checked count from whichever
     * adapter matches groupBy, and an empty text when none are checked.
     */
    override fun onSelectionChanged() {
        // groupBy decides which adapter is active, so this test must match the one used when the
        // lists were built.
        if(this.groupBy.equals("none",true)) {
            if (approvalsActionRequiredListAdapter != null && approvalsActionRequiredListAdapter!!.checkedItemsList.size > 0) {
                selectedItemCount!!.text =
                    approvalsActionRequiredListAdapter!!.checkedItemsList.size.toString()
            } else {
                selectedItemCount!!.text = ""
            }
        } else {
            if (approvalsActionRequiredExpandableListAdapter != null && approvalsActionRequiredExpandableListAdapter!!.getCheckedItemsActionRequiredList().size > 0) {
                selectedItemCount!!.text =
                    approvalsActionRequiredExpandableListAdapter!!.getCheckedItemsActionRequiredList().size.toString()
            } else {
                selectedItemCount!!.text = ""
            }
        }
    }

    /**
     * Opens the notes screen for one row. The search is cleared first, so the list shows every
     * timesheet when the user returns.
     */
    override fun onNotesClick(
        view: View?, position: Int,
        actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel
    ) {
        // setQuery with submit true goes through the search listener, so the list is rebuilt from
        // finalList before the new screen opens.
        searchQueryText = null
        searchView!!.setQuery(null, true)
        val notesView = Intent(activity, NotesActivity::class.java)
        notesView.putExtra("approvingAs",approvingAsValue)
        notesView.putExtra("isFromTab", "actionRequired")
        notesView.putExtra("timesheetId",actionRequiredGroupByChildModel.timeSheetId)
        notesView.putExtra("resourceId",actionRequiredGroupByChildModel.resourceId)
        notesView.putExtra("lastReviewer",actionRequiredGroupByChildModel.previousApproverName)
        notesView.putExtra("lastReviewedDate",actionRequiredGroupByChildModel.statusDate)
        notesView.putExtra("totalHours",actionRequiredGroupByChildModel.totalHours)
        notesView.putExtra("timsheetStatus",actionRequiredGroupByChildModel.timesheetStatus)
        notesView.putExtra("notes",actionRequiredGroupByChildModel.notes)
        // Unlike onHoursClick, which passes the timesheet's own period, this passes the fragment's
        // active filter range. The receiving activity can only read each extra by these exact key
        // strings, including "timsheetStatus".
        notesView.putExtra("startDate",startDate)
        notesView.putExtra("endDate",endDate)
        startActivity(notesView)
    }

    /**
     * Approves one row straight away, without the permission check in filterActionableItems. The
     * row's adapter is assumed to offer the action only when it applies.
     */
    override fun onApproveClick(
        view: View?,
        position: Int,
        actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel
    ) {

        // The toast appears before the network check, so it shows even when the device is offline
        // and nothing is sent.
        showApproveToast()

        // Builds the same payload as submitApprovalAction, but by hand for a single row: one
        // object with resourceId and timeSheetId inside "timesheetRO".
        val approvalsTimesheetApproveModel = JSONObject()
        val approvalsModelObject = JSONObject()
        val jsonArray = JSONArray()

        approvalsModelObject.put("resourceId", actionRequiredGroupByChildModel.resourceId)
        approvalsModelObject.put("timeSheetId", actionRequiredGroupByChildModel.timeSheetId)

        jsonArray.put(approvalsModelObject)

        approvalsTimesheetApproveModel.put("timesheetRO", jsonArray)

        approvalsTimesheetApproveModel.put("timesheetApproveRejectNotesAction", "approveTimesheets")
        approvalsTimesheetApproveModel.put("timesheetApprovalApprovingAs", approvingAsValue)

        // The answer arrives in the approveSave observer, which reopens the summary screen.
        // sendEmailIsChecked may still hold a value from an earlier reject dialog.
        if (NetworkUtils.networkAvailable()) {
            if (!isDemoModeLogin) {
                if (loader != null && !loader!!.isEnabled) {
                    loader!!.show()
                }
                approvalsActionRequiredViewModel.approvalsSave(approvalsTimesheetApproveModel)
            }
        } else {
            if (loader != null && loader!!.isEnabled) {
                loader!!.dismiss()
            }
            Toast.makeText(
                context,
                R.string.offline,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Opens the timesheet details screen for one row, with the same search reset as onNotesClick.
     */
    override fun onHoursClick(
        view: View?, position: Int,
        actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel
    ) {
        searchQueryText = null
        searchView!!.setQuery(null, true)
        val timesheetDetailsView = Intent(activity, ApprovalsTimesheetDetailsActivity::class.java)
        timesheetDetailsView.putExtra("approvingAs",approvingAsValue)
        timesheetDetailsView.putExtra("isFromTab", "actionRequired")
        timesheetDetailsView.putExtra("timesheetId",actionRequiredGroupByChildModel.timeSheetId)
        timesheetDetailsView.putExtra("resourceId",actionRequiredGroupByChildModel.resourceId)
        timesheetDetailsView.putExtra("lastReviewer",actionRequiredGroupByChildModel.previousApproverName)
        timesheetDetailsView.putExtra("lastReviewedDate",actionRequiredGroupByChildModel.statusDate)
        timesheetDetailsView.putExtra("totalHours",actionRequiredGroupByChildModel.totalHours)
        timesheetDetailsView.putExtra("timsheetStatus",actionRequiredGroupByChildModel.timesheetStatus)
        // Passes the timesheet's own period and email address, which the details screen may need
        // for its own actions.
        timesheetDetailsView.putExtra("startDate",actionRequiredGroupByChildModel.startDate)
        timesheetDetailsView.putExtra("endDate",actionRequiredGroupByChildModel.endDate)
        timesheetDetailsView.putExtra("emailAddress",actionRequiredGroupByChildModel.emailAddress)
        startActivity(timesheetDetailsView)
    }

    /**
     * Tapping a row opens an email to that resource, with dates formatted without time and the
     * row's status code as the template selector. No email is opened while offline or when the
     * resource has no address.
     */
    override fun onItemClick(view: View?, position: Int,
                             actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel
    ) {

        if(!NetworkUtils.networkAvailable()) {
            Toast.makeText(
                context,
                R.string.offline,
                Toast.LENGTH_LONG
            ).show()
        } else {

            // An empty address shows the email preferences alert instead of opening a mail app.
            if(actionRequiredGroupByChildModel.emailAddress == "") {
                Alert(context, "" + requireActivity().resources.getString(R.string.emailPreferencesAlert))
                    .showAlert()
            }
            else {
                var emailSendToContainer =  arrayOf(
                    actionRequiredGroupByChildModel.emailAddress
                )
                var emailStartDateString = ""
                var emailEndDateString = ""

                // Dates are parsed with the server pattern and shown without time, so this email
                // never includes times, unlike the email after a reject.
                emailStartDateString = if(actionRequiredGroupByChildModel.startDate != "") {
                    var emailStartDates = sdf.parse(actionRequiredGroupByChildModel.startDate)
                    dateFormatWithoutTime.format(emailStartDates)
                } else {
                    ""
                }

                emailEndDateString = if(actionRequiredGroupByChildModel.endDate != "") {
                    var emailEndDates = sdf.parse(actionRequiredGroupByChildModel.endDate)
                    dateFormatWithoutTime.format(emailEndDates)
                } else {
                    ""
                }


                EmailUtils.emailTimesheetApprovalsTask(
                    activity,
                    emailSendToContainer,
                    actionRequiredGroupByChildModel.timesheetStatus,
                    emailStartDateString,
                    emailEndDateString,
                    702, isDemoModeLogin
                )
            }
        }

    }

    /**
     * Rejects one row after a confirmation dialog whose checkbox can ask for an email. The payload
     * is built before the dialog opens and sent only from the confirm button.
     */
    override fun onRejectClick(
        view: View?,
        position: Int,
        actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel
    ) {

        val approvalsTimesheetApproveModel = JSONObject()
        val approvalsModelObject = JSONObject()
        val jsonArray = JSONArray()

        approvalsModelObject.put("resourceId", actionRequiredGroupByChildModel.resourceId)
        approvalsModelObject.put("timeSheetId", actionRequiredGroupByChildModel.timeSheetId)

        jsonArray.put(approvalsModelObject)

        approvalsTimesheetApproveModel.put("timesheetRO", jsonArray)

        approvalsTimesheetApproveModel.put("timesheetApproveRejectNotesAction", "rejectTimesheets")
        approvalsTimesheetApproveModel.put("timesheetApprovalApprovingAs", approvingAsValue)

        // The dialog cannot be dismissed by back or outside touches, so the user must choose
        // confirm or cancel.
        val dialog = Dialog(requireActivity())
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_timesheet_approve_dialog)

        val notesMessage = dialog.findViewById<TextView>(R.id.notesMessage)
        val checkbox = dialog.findViewById<CheckBox>(R.id.sendEmailCheckbox)
        val correctButton = dialog.findViewById<Button>(R.id.correctButton)
        val cancelButton = dialog.findViewById<Button>(R.id.cancelButton)

        checkbox.visibility = View.VISIBLE
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        // The flag follows the checkbox live and is not reset when this dialog opens, so it starts
        // with whatever value the last dialog left.
        checkbox.setOnCheckedChangeListener { _, _ -> sendEmailIsChecked = checkbox.isChecked }

        correctButton.setOnClickListener {

            // The dialog closes before any check, so the alert or toast that follows shows over
            // the list.
            dialog.dismiss()

            // With email requested, the request is sent only when the row has an address. The
            // address and dates are copied first, because the approveSave observer reads them
            // after the server answers.
            if(sendEmailIsChecked) {

                if(actionRequiredGroupByChildModel.emailAddress != "") {

                    emailStartDate = actionRequiredGroupByChildModel.startDate!!
                    emailEndDate = actionRequiredGroupByChildModel.endDate!!
                    emailAddress = actionRequiredGroupByChildModel.emailAddress!!

                    if (NetworkUtils.networkAvailable()) {
                        showRejectToast()
                        if (!isDemoModeLogin) {
                            if (loader != null && !loader!!.isEnabled) {
                                loader!!.show()
                            }
                            approvalsActionRequiredViewModel.approvalsSave(
                                approvalsTimesheetApproveModel
                            )
                        }
                    } else {
                        if (loader != null && loader!!.isEnabled) {
                            loader!!.dismiss()
                        }
                        Toast.makeText(
                            context,
                            R.string.offline,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    // No address: nothing is sent, and the flag is cleared so a later approve does
                    // not try to send an email.
                    Alert(context, "" + requireActivity().resources.getString(R.string.emailPreferencesAlert))
                        .showAlert()
                    sendEmailIsChecked = false
                }
            } else {
                // Without email, the reject is sent directly. The reject toast appears only when
                // online.
                if (NetworkUtils.networkAvailable()) {
                    showRejectToast()
                    if (!isDemoModeLogin) {
                        if (loader != null && !loader!!.isEnabled) {
                            loader!!.show()
                        }
                        approvalsActionRequiredViewModel.approvalsSave(
                            approvalsTimesheetApproveModel
                        )
                    }
                } else {
                    if (loader != null && loader!!.isEnabled) {
                        loader!!.dismiss()
                    }
                    Toast.makeText(
                        context,
                        R.string.offline,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        // The window size is set after show, when the dialog window exists, so the dialog fills
        // the screen width.
        dialog.show()

        val window = dialog.window
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

    }



    /**
     * Creates the view model and loader before any view exists. drawActivity, which runs later
     * from onViewCreated, relies on both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the host call onPrepareOptionsMenu and onOptionsItemSelected on this fragment.
        this.setHasOptionsMenu(true)
        approvalsActionRequiredViewModel =
            ViewModelProvider(this).get(ApprovalsActionRequiredViewModel::class.java)
        // The context is read in onCreate, when the fragment is attached, so it is available here.
        loader = LoadingDialog(context)
    }

    /**
     * Only inflates the layout. The views are found through the activity in drawActivity once
     * onViewCreated runs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_approvals_action_required,
            container, false
        )
    }

    /**
     * Runs for the programmatic selection in the approving-as observer as well as for user
     * choices. The spinner position indexes approvingAsMainList, because the adapter was built
     * from the parallel approvingAsList.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        approvingAsValue = approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!

        // The choice is sent to the server only when it differs, ignoring case, from the stored
        // one. The initial selection made by the observer therefore causes no save. A real change
        // triggers saveFilterData, whose observer reloads the list.
        if(!approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key.equals(filterDataPreference.getString("approvingAs",""),true)){
            val approvingAsRequestObject = JSONObject()

            approvingAsRequestObject.put("timesheetApprovalApprovingAs", approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key)

            if(NetworkUtils.networkAvailable()) {
                if (!isDemoModeLogin) {
                    if (loader != null && !loader!!.isEnabled) {
                        loader!!.show()
                    }
                    // Demo mode skips the save, so the list is not reloaded for a role change
                    // there.
                    approvalsActionRequiredViewModel.saveFilterData(approvingAsRequestObject)
                }
            } else {
                if (loader != null && loader!!.isEnabled) {
                    loader!!.dismiss()
                }
                Toast.makeText(
                    context,
                    R.string.offline,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Stores the selected key locally whatever the server outcome. It uses the same position
        // in the parallel key list.
        val editor = filterDataPreference.edit()
        if(approvingAsKeyList.size > 0) {
            editor.putString("approvingAs",approvingAsKeyList[approvingAsSpinner!!.selectedItemPosition])
        }
        editor.apply()

        // Under level "1", a PM role and a non-PM role need different tab layouts. When the
        // current tab count does not match the role, the summary screen is reopened with CLEAR_TOP
        // so it rebuilds its tabs.
        if(this.timesheetApprovalOrderLevel == "1") {
            // approvingAsValue was just set from this same key, so both sides of the test check
            // the same string.
            if (
                !(approvingAsValue.contains("PM",ignoreCase = true) || approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!.contains("PM",ignoreCase = true)) ) {
                if(tabLayout.tabCount < 2) {
                    val intent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
                    intent.putExtra("isFromTab", "actionRequired")
                    intent.putExtra("approvingAs", approvingAsValue)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            } else {
                // A PM role with more than one tab reopens the screen flagged "isOneLevelPM". A
                // non-PM role with fewer than two tabs reopens it as "actionRequired".
                if(tabLayout.tabCount > 1) {
                    val intent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
                    intent.putExtra("isFromTab", "isOneLevelPM")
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


    /**
     * Each handled item acts and then still falls through to the superclass. Every action that
     * leaves the list clears the search first, so returning shows the full list.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The filter screen gets a tab flag matching the level "1" PM rule, the current role
            // and the server's full date range as its custom defaults.
            R.id.filter -> {
                searchQueryText = null
                searchView!!.setQuery(null, true)
                val filterView = Intent(activity, ActionRequiredFilterActivity::class.java)
                // For level "1" the flag starts as "actionRequired" and changes to "isOneLevelPM"
                // only for a PM role while more than one tab exists.
                if(this.timesheetApprovalOrderLevel.equals("1",true)) {
                    filterView.putExtra("isFromTab", "actionRequired")
                    if (
                        approvingAsValue.contains("PM",ignoreCase = true) || approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!.contains("PM",ignoreCase = true)) {
                        if(tabLayout.tabCount > 1) {
                            filterView.putExtra("isFromTab", "isOneLevelPM")
                        }
                    } else {
                        if(tabLayout.tabCount < 2) {
                            filterView.putExtra("isFromTab", "actionRequired")
                        }
                    }
                } else {
                    filterView.putExtra("isFromTab", "actionRequired")
                }
                filterView.putExtra("approvingAs",approvingAsValue)
                filterView.putExtra("actionRequiredCustomStartDate",startDateFromServer)
                filterView.putExtra("actionRequiredCustomEndDate",endDateFromServer)
                startActivity(filterView)
            }
            R.id.assignProjectContributor -> {
                searchQueryText = null
                searchView!!.setQuery(null, true)
                val notificationsView =
                    Intent(activity, AssignProjectManagerDelegateActivity::class.java)
                notificationsView.putExtra("approvingAs",approvingAsValue)
                notificationsView.putExtra("isFromTab", "actionRequired")
                startActivity(notificationsView)
            }
            R.id.assignResourceManagerDelegate -> {
                searchQueryText = null
                searchView!!.setQuery(null, true)
                val notificationsView =
                    Intent(activity, AssignResourceManagerDelegateActivity::class.java)
                notificationsView.putExtra("approvingAs",approvingAsValue)
                notificationsView.putExtra("isFromTab", "actionRequired")
                startActivity(notificationsView)
            }
            // Only shows the search bar and divider from the activity's layout. Searching itself
            // runs through onQueryTextChange.
            R.id.searchButton -> {
                val linearLayout = requireActivity().findViewById<View>(R.id.searchBar) as LinearLayout
                searchBar = linearLayout
                searchBar!!.visibility = View.VISIBLE
                val view = requireActivity().findViewById<View>(R.id.searchBarListDivider)
                searchBarListDivider = view
                searchBarListDivider!!.visibility = View.VISIBLE
            }
            // The checked rows come from whichever adapter groupBy selects. The adapter is read
            // with !!, so the list must have been built once before this item is tapped.
            R.id.approvePendingTimesheets -> {

                // groupBy is compared exactly to "none" here, while other places ignore case.
                val checkedAllList = if(this.groupBy == "none") {
                    approvalsActionRequiredListAdapter!!.checkedItemsList
                } else {
                    approvalsActionRequiredExpandableListAdapter!!.getCheckedItemsActionRequiredList()
                }

                "${checkedAllList.size}==>$checkedAllList"
                val builder = AlertDialog.Builder(context)

                // More than one checked row asks for confirmation first. Exactly one is approved
                // without asking. None does nothing. In each case only the rows
                // filterActionableItems allows are sent.
                if(checkedAllList.size > 1) {
                    builder.setMessage(requireActivity().resources.getString(R.string.singleSingleYell))
                        .setCancelable(true)
                        .setPositiveButton(R.string.yes) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            showApproveToast()
                            submitApprovalAction(filterActionableItems(checkedAllList, "approve"), "approve")
                        }
                        .setNegativeButton(R.string.no) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    builder.create().show()
                } else if(checkedAllList.size == 1) {
                    // A single row skips the dialog but still goes through the same approval
                    // filter.
                    showApproveToast()
                    submitApprovalAction(filterActionableItems(checkedAllList, "approve"), "approve")
                }
            }
            // A batch reject offers email only for a single row: the checkbox is hidden for more
            // than one. The flag is reset each time this dialog opens.
            R.id.rejectTimesheetsButton -> {

                val checkedAllList = if(this.groupBy == "none") {
                    approvalsActionRequiredListAdapter!!.checkedItemsList
                } else {
                    approvalsActionRequiredExpandableListAdapter!!.getCheckedItemsActionRequiredList()
                }

                val dialog = Dialog(requireActivity())
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_timesheet_approve_dialog)

                val notesMessage = dialog.findViewById<TextView>(R.id.notesMessage)
                val checkbox = dialog.findViewById<CheckBox>(R.id.sendEmailCheckbox)
                val correctButton = dialog.findViewById<Button>(R.id.correctButton)
                val cancelButton = dialog.findViewById<Button>(R.id.cancelButton)

                // With more than one row the checkbox is hidden, so sendEmailIsChecked stays false
                // and the batch goes through the plain branch.
                if(checkedAllList.size > 1) {
                    checkbox.visibility = View.GONE
                } else {
                    checkbox.visibility = View.VISIBLE
                }
                // Cleared here so a value left by an earlier single-row dialog cannot carry into
                // this batch.
                sendEmailIsChecked = false

                cancelButton.setOnClickListener {
                    dialog.dismiss()
                }

                checkbox.setOnCheckedChangeListener { _, _ ->
                    sendEmailIsChecked = checkbox.isChecked
                }

                correctButton.setOnClickListener {

                    dialog.dismiss()

                    // With email requested for one row, that row's address and dates are copied
                    // first for the approveSave observer. An empty address shows an alert, clears
                    // the flag and sends nothing.
                    if(checkedAllList.size > 0) {
                        if(sendEmailIsChecked) {
                            // The email path applies only to exactly one row; with more rows a
                            // ticked flag would send nothing.
                            if(checkedAllList.size == 1) {
                                if(checkedAllList[0].emailAddress != "") {
                                    emailStartDate = checkedAllList[0].startDate!!
                                    emailEndDate = checkedAllList[0].endDate!!
                                    emailAddress = checkedAllList[0].emailAddress!!
                                    showRejectToast()
                                    submitApprovalAction(filterActionableItems(checkedAllList, "reject"), "reject")
                                } else {
                                    Alert(context, "" + requireActivity().resources.getString(R.string.emailPreferencesAlert))
                                        .showAlert()
                                    sendEmailIsChecked = false
                                }
                            }
                        } else {
                            showRejectToast()
                            submitApprovalAction(filterActionableItems(checkedAllList, "reject"), "reject")
                        }
                    }
                }

                dialog.show()

                val window = dialog.window
                window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Recomputes the approve and reject items each time the menu is prepared. Level "-1" hides
     * both. Level "0" hides approve and shows reject only when some checked row can be rejected.
     * Other levels show both and enable each one only if filterActionableItems finds at least one
     * eligible checked row.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {

        val approvePendingTimesheets: MenuItem = menu.findItem(R.id.approvePendingTimesheets)
        val rejectTimesheetsButton: MenuItem = menu.findItem(R.id.rejectTimesheetsButton)
        val assignContributor: MenuItem = menu.findItem(R.id.assignProjectContributor)
        val assignResourceManager: MenuItem = menu.findItem(R.id.assignResourceManagerDelegate)

        // Level "-1" disables approval actions altogether, matching filterActionableItems, where
        // "-1" never allows either action.
        if("-1".equals(this.timesheetApprovalOrderLevel, ignoreCase = true)) {
            approvePendingTimesheets.setVisible(false)
            rejectTimesheetsButton.setVisible(false)
        } else {
            approvePendingTimesheets.setVisible(true)
            rejectTimesheetsButton.setVisible(true)

            // The flat and grouped branches apply the same rules but read the checked rows from
            // different adapters.
            if(this.groupBy.equals("none", ignoreCase = true)) {
                if (approvalsActionRequiredListAdapter != null && approvalsActionRequiredListAdapter!!.checkedItemsList.size > 0) {
                    // Example: level "0" with two checked rows, one TS_Approv and one TS_Review.
                    // Only the first can be rejected, so reject is shown and approve stays hidden.
                    if ("0".equals(this.timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approvePendingTimesheets.setVisible(false)
                        rejectTimesheetsButton.setVisible(filterActionableItems(approvalsActionRequiredListAdapter!!.checkedItemsList, "reject").size > 0)
                    } else {
                        approvePendingTimesheets.setVisible(true)
                        rejectTimesheetsButton.setVisible(true)
                        // Example: level "1", role "RM", one checked TS_RMApprov row. The approve
                        // list is empty, so approve is disabled, and reject stays enabled.
                        approvePendingTimesheets.setEnabled(filterActionableItems(approvalsActionRequiredListAdapter!!.checkedItemsList, "approve").size > 0)
                        rejectTimesheetsButton.setEnabled(filterActionableItems(approvalsActionRequiredListAdapter!!.checkedItemsList, "reject").size > 0)
                    }
                } else {
                    // With nothing checked, level "0" hides reject as well. Other levels keep both
                    // items visible but disabled.
                    if ("0".equals(this.timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approvePendingTimesheets.setVisible(false)
                        rejectTimesheetsButton.setVisible(approvalsActionRequiredListAdapter != null && approvalsActionRequiredListAdapter!!.checkedItemsList.size > 0)
                    } else {
                        approvePendingTimesheets.setVisible(true)
                        rejectTimesheetsButton.setVisible(true)
                        // The items stay visible so the toolbar layout does not change; they
                        // become usable once a row is checked and eligible.
                        approvePendingTimesheets.setEnabled(false)
                        rejectTimesheetsButton.setEnabled(false)
                    }


                }

                if (approvalsActionRequiredListAdapter != null && approvalsActionRequiredListAdapter!!.checkedItemsList.size > 0) {

                    selectedItemCount!!.text =  approvalsActionRequiredListAdapter?.checkedItemsList?.size.toString()
                } else {
                    selectedItemCount!!.text =  ""
                }

            } else {
                // Same rules for the grouped list, with the checked rows taken from the expandable
                // adapter.
                if (approvalsActionRequiredExpandableListAdapter != null && approvalsActionRequiredExpandableListAdapter!!.getCheckedItemsActionRequiredList().size > 0) {
                    if ("0".equals(this.timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approvePendingTimesheets.setVisible(false)
                        rejectTimesheetsButton.setVisible(filterActionableItems(approvalsActionRequiredExpandableListAdapter!!.getCheckedItemsActionRequiredList(), "reject").size > 0)
                    } else {
                        approvePendingTimesheets.setVisible(true)
                        rejectTimesheetsButton.setVisible(true)
                        approvePendingTimesheets.setEnabled(filterActionableItems(approvalsActionRequiredExpandableListAdapter!!.getCheckedItemsActionRequiredList(), "approve").size > 0)
                        rejectTimesheetsButton.setEnabled(filterActionableItems(approvalsActionRequiredExpandableListAdapter!!.getCheckedItemsActionRequiredList(), "reject").size > 0)
                    }


                } else {
                    if ("0".equals(this.timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approvePendingTimesheets.setVisible(false)
                        rejectTimesheetsButton.setVisible(approvalsActionRequiredExpandableListAdapter != null && approvalsActionRequiredExpandableListAdapter!!.getCheckedItemsActionRequiredList().size > 0)
                    } else {
                        approvePendingTimesheets.setVisible(true)
                        rejectTimesheetsButton.setVisible(true)
                        approvePendingTimesheets.setEnabled(false)
                        rejectTimesheetsButton.setEnabled(false)
                    }
                }

                if (approvalsActionRequiredExpandableListAdapter != null && approvalsActionRequiredExpandableListAdapter!!.getCheckedItemsActionRequiredList().size > 0) {
                    selectedItemCount!!.text =  approvalsActionRequiredExpandableListAdapter?.getCheckedItemsActionRequiredList()?.size.toString()
                } else {
                    selectedItemCount!!.text =  ""
                }
            }

            // The delegate items are shown only if some role key contains "isPm" or "isRm",
            // ignoring case. If no roles have loaded yet, their visibility is left unchanged.
            if (this.approvingAsKeyList.size > 0) {
                assignContributor.setVisible(containsCaseInsensitive("isPm", this.approvingAsKeyList))
                assignResourceManager.setVisible(containsCaseInsensitive("isRm", this.approvingAsKeyList))
            }

        }

    }

    /**
     * Matches substrings, not whole keys, ignoring case: "isPm" is found in any key that contains
     * it anywhere.
     */
    private fun containsCaseInsensitive(s: String, list: List<String>): Boolean {
        for (x in list) {
            if (x.contains(s, true)) {
                return true
            }
        }
        return false
    }

    /**
     * onViewCreated is the first point where viewLifecycleOwner exists for the observers in
     * drawActivity. The tab objects must be resolved before drawActivity reads tabLayout and
     * viewPage.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!this::tabLayout.isInitialized) {
            // re-created by the fragment manager (after a rotation), with no arguments: take the screen's own
            val screen = requireActivity() as TimesheetsApprovalsSummaryActivity
            tabLayout = screen.tabLayout
            viewPage = screen.viewPager
            isDemoModeLogin = screen.isDemoModeLogin
        }
        // An empty map is in place before any observer fires, so nothing can show groups from a
        // previous view.
        this.childList = hashMapOf()
        drawActivity()
    }

    /**
     * Returning false leaves submit handling to the SearchView, because filtering already happens
     * on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Filters as the user types. The query is lowercased once here, and an empty query becomes
     * null, which populateList treats as no search.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        searchQueryText = if (query!!.length > 0) {
            query.lowercase()
        } else {
            null
        }
        populateList()
        return true
    }

    /**
     * Rebuilds the visible list from finalList and searchQueryText. With a query, only rows
     * matching every term are kept. Without one, all of finalList is used. Either way a new
     * adapter is built in the mode groupBy selects, which resets any checked rows.
     */
    fun populateList() {
        filteredList = arrayListOf()
        if (searchQueryText != null && searchQueryText!!.length != 0) {
            searchQueryText!!.lowercase()
            // Terms are split on runs of whitespace. Example: "smith submitted" gives two terms,
            // both of which must match.
            val search = searchQueryText!!.split("\\s+".toRegex()).toTypedArray()
            if (finalList.size > 0) {
                for (i in 0 until finalList.size) {
                    // Counts how many terms this row matched. The else-if chain counts each term
                    // at most once, even if several fields contain it.
                    var found = 0
                    val model: ActionRequiredGroupByChildModel = finalList[i]
                    // Fields are tried in a fixed order: short name, name, start, end and
                    // last-update dates formatted without time, the status label, project hours
                    // and overtime hours. All are lowercased with Locale.ROOT.
                    for (searchItem in search) {
                        // Example: a resource named "J. Smith" with status TS_Review matches
                        // "smith" through the name and "submitted" through the label from
                        // getStatusLabel, so found reaches 2 and the row is kept.
                        if (model.resourceShortName != null && model.resourceShortName!!.lowercase(
                                Locale.ROOT
                            ).contains(searchItem)
                        ) {
                            found++
                        } else if (model.resourceName != null && model.resourceName!!.lowercase(
                                Locale.ROOT
                            ).contains(searchItem)
                        ) {
                            found++
                        } else if (!model.startDate.isNullOrEmpty() && (dateFormatWithoutTime.format(sdf.parse(model.startDate!!))).lowercase(
                                Locale.ROOT
                            ).contains(searchItem)) {
                            found++
                        } else if (!model.endDate.isNullOrEmpty() && (dateFormatWithoutTime.format(sdf.parse(model.endDate!!))).lowercase(
                                Locale.ROOT
                            ).contains(searchItem)) {
                            found++
                        } else if (!model.lastUpdateDate.isNullOrEmpty() && (dateFormatWithoutTime.format(sdf.parse(model.lastUpdateDate!!))).lowercase(
                                Locale.ROOT
                            ).contains(searchItem)) {
                            found++
                        }
                        else if (model.timesheetStatus != null && getStatusLabel(model.timesheetStatus!!).lowercase(
                                Locale.ROOT
                            ).contains(searchItem)) {
                            found++
                        }
                        else if (model.projectHours != null && model.projectHours!!.lowercase(
                                Locale.ROOT
                            ).contains(searchItem)) {
                            found++
                        } else if (model.overtimeHours != null && model.overtimeHours!!.lowercase(
                                Locale.ROOT
                            ).contains(searchItem)) {
                            found++
                        }
                    }
                    // Every term must match some field. A row matching only "smith" for the query
                    // "smith submitted" has found = 1 and is left out.
                    if (found == search.size) {
                        filteredList.add(model)
                    }
                }
            }

            // No matches hides both lists and shows the no-results text. The adapters below are
            // still rebuilt, over the empty list.
            if(filteredList.size == 0) {
                noResults!!.visibility = View.VISIBLE
                noResults!!.setText(R.string.noResultsFound)
                noTasksToView!!.visibility = View.GONE
                approvalsActionRequiredExpandableListView!!.visibility = View.GONE
                approvalsActionRequiredListView!!.visibility = View.GONE
            }
            else {
                noResults!!.visibility = View.GONE
                noTasksToView!!.visibility = View.GONE
                if(groupBy != "" && this.groupBy.equals("none",true)) {
                    approvalsActionRequiredListView!!.visibility = View.VISIBLE
                }
                else {
                    approvalsActionRequiredExpandableListView!!.visibility = View.VISIBLE
                }
            }
        } else {
            // With no query the no-results and no-tasks texts are hidden, and the list is reset to
            // every loaded timesheet.
            noResults!!.visibility = View.GONE
            noTasksToView!!.visibility = View.GONE
            // This shares the same list object rather than copying it, so changes made through the
            // flat adapter reach finalList too.
            filteredList = finalList
        }

        // Mirrors the layout code in the list observer, so a search result looks like a fresh load
        // in the current grouping mode.
        if(groupBy != "" && this.groupBy.equals("none",true)) {
            approvalsActionRequiredExpandableListView?.visibility = View.GONE
            approvalsActionRequiredListView?.visibility = View.VISIBLE
            // The adapter gets the current approvingAsValue, so rows shown after a role change use
            // the new role.
            approvalsActionRequiredListAdapter = ApprovalAdapter2(requireActivity(), filteredList, this, approvingAsValue)
            linearLayout = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            approvalsActionRequiredListView?.layoutManager = linearLayout
            approvalsActionRequiredListView?.adapter = approvalsActionRequiredListAdapter
            selectedItemCount?.text = ""
            approvalsActionRequiredListAdapter?.notifyDataSetChanged()
        } else {
            // Unlike the flat branch, the grouped branch also updates the empty-state panel for
            // the filtered list.
            if(filteredList.size > 0) {
                noUpdatesLayout?.visibility = View.GONE
            } else {
                noUpdatesLayout?.visibility = View.VISIBLE
                noUpdatesMessage?.text = resources.getString(R.string.noTasksToView)
            }

            // Groups are rebuilt from the search result, so a group with no matching rows
            // disappears entirely instead of showing empty.
            showList(filteredList)

            val groupHeaderList = SortingUtils.doHeaderSortingByAlphabeticOrder(this.headerList, sortGroupOrder!!, requireActivity(),groupBy)

            approvalsActionRequiredExpandableListView?.visibility = View.VISIBLE
            approvalsActionRequiredListView?.visibility = View.GONE

            approvalsActionRequiredExpandableListAdapter = ApprovalsExpandableAdapter3(
                requireActivity(),
                groupHeaderList,
                childList,
                this,
                this.groupBy,
                this.approvingAsValue
            )

            approvalsActionRequiredExpandableListView?.setAdapter(approvalsActionRequiredExpandableListAdapter)
            selectedItemCount?.text = ""
            approvalsActionRequiredExpandableListAdapter?.notifyDataSetChanged()
        }

    }

    //TO HANDLE FRAGMENT VISIBILITY
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the tab becomes visible with a view in place and isSelected is false, the
        // approving-as list is fetched again, which restarts the loading chain. This is the load
        // path when drawActivity skipped loading because the tab was not current.
        if (this.view != null && isVisibleToUser) {
            isViewShown = true
            // isSelected decides whether becoming visible reloads the data; while it is false,
            // every visit to the tab reloads.
            if (!isSelected) {
                isSelected.toString()
                if (NetworkUtils.networkAvailable()) {
                    if (loader != null && !loader!!.isEnabled) {
                        loader!!.show()
                    }
                    approvalsActionRequiredViewModel.getApprovingAsList("actionRequired")
                } else {
                    if (loader != null && loader!!.isEnabled) {
                        loader!!.dismiss()
                    }
                    Toast.makeText(context, R.string.offline, Toast.LENGTH_LONG).show()
                }
            }
        } else {
            isViewShown = false
        }
    }


    /**
     * Static accessors so the scroll listener can reach the layout manager and button by passing
     * in the fragment. A null fragment gives null.
     */
    companion object {
        /**
         * Returns the layout manager last set by the list observer or populateList; it is null
         * until the flat list has been built once.
         */
        fun getLinearLayoutManager(approvalsActionRequiredFragment: ApprovalsActionRequiredFragment?): LinearLayoutManager? {
            return approvalsActionRequiredFragment?.linearLayout
        }

        /**
         * Returns the button found in drawActivity; it is null before drawActivity runs.
         */
        fun getScrollToTopButton(approvalsActionRequiredFragment: ApprovalsActionRequiredFragment?): FloatingActionButton? {
            return approvalsActionRequiredFragment?.scrollToTopButton
        }
    }

}
