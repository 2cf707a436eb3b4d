package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ApprovalAdapter
import teammember.adapters.ApprovalsPagerAdapter2
import teammember.adapters.TimesheetApprovalAdapter

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.model.ApprovingAsModel
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.L_2

public class ApprovalsAllTimeSheetsFragment(
    private var tabLayout: TabLayout,
    private var timesheetApprovalsAdapter: ApprovalsPagerAdapter2,
    private var viewPage: ViewPager,
    private var isDemoModeLogin: Boolean) : Fragment(), SearchView.OnQueryTextListener, TimesheetApprovalAdapter.ApprovalListener,
    AdapterView.OnItemSelectedListener, ApprovalAdapter.ApprovalListener {

    private var searchView: SearchView? = null
    private var linearLayout: LinearLayoutManager? = null
    private lateinit var approvalsAllTimehsheetExpandableListView: ExpandableListView
    private var approvalsAllTimesheetListView: RecyclerView? = null
    private var searchBar: LinearLayout? = null
    private var cancel: TextView? = null
    private var searchBarListDivider: View? = null
    private var isViewShown: Boolean = false
    private var isSelected: Boolean = false
    private var selectedItemCount: TextView? = null
    private var approvingAsSpinner: Spinner? = null
    private lateinit var approvingAsValue: String
    private lateinit var approvingAsList: ArrayList<String>
    private lateinit var approvingAsKeyList: ArrayList<String>
    private lateinit var approvingAsMainList: ArrayList<ApprovingAsModel>
    private var approvalsAllTimesheetExpandableListAdapter: TimesheetApprovalAdapter? = null
    private var approvalsApprovalsAllTimesheetListAdapter: ApprovalAdapter? = null
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel
    private var loader: LoadingDialog? = null
    var childListsByGroup: MutableMap<Any?, Any?> = mutableMapOf()
    private var sendEmailIsChecked: Boolean = false
    private var currentIndex: Int = 0
    private var lastExpandedGroupPosition: Int = 0
    private lateinit var groupBy: String
    private lateinit var listOfAllNoneData: ArrayList<ActionRequiredGroupByChildModel>
    private lateinit var isFromSearch: String
    private lateinit var emailStartDate: String
    private lateinit var emailEndDate: String
    private lateinit var emailAddress: String
    private lateinit var finalList: ArrayList<ActionRequiredGroupByChildModel>
    private lateinit var filteredList: ArrayList<ActionRequiredGroupByChildModel>
    private lateinit var checkedItemData: ArrayList<ActionRequiredGroupByChildModel>
    private var scrollToTopButton: FloatingActionButton? = null
    private val userAccessInfo: SharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
    /**
     * Older servers (both ServerVersionInfo checks false) take the time-display flag from the
     * application settings service. Newer ones read "displayTime" from "version.info", which is
     * false when the key is absent.
     */
    private var showtime: Boolean? = if(!ServerVersionInfo.isServerVersionAbove22And7() && !ServerVersionInfo.isServerVersionAbove21And12And20()) getApplicationSettingService().displayTime() else userAccessInfo.getBoolean("displayTime", false)
    /**
     * The pattern has no zone field, so text is parsed and formatted in the device's default time
     * zone.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private lateinit var selectedSpinnerType: String;
    private lateinit var dateFormatWithoutTime: SimpleDateFormat
    private lateinit var dateFormat: SimpleDateFormat
    private lateinit var userAccessRelatedPreferences: SharedPreferences
    private var checkboxTwoLevelApproval: Boolean = false
    private lateinit var timesheetApprovalOrderLevel: String
    private var allowApprovedTSRejection: String? = null
    private var tsRejectionTimeFrame: String? = null

    private lateinit var headerMainList: ArrayList<ApprovalsTimesheetHeaderModel>
    private lateinit var childList: HashMap<String, ArrayList<ActionRequiredGroupByChildModel>>
    private lateinit var headerList: ArrayList<ApprovalsTimesheetHeaderModel>

    private val filterDataPreference: SharedPreferences
    private lateinit var sortBy: String
    private lateinit var sortOrder: String
    private lateinit var sortGroupOrder: String
    private lateinit var status: String
    private lateinit var customDate: String
    private lateinit var startDate: String
    private lateinit var endDate: String
    private lateinit var searchQueryText: String
    private var restResponse: L_2? = null
    private var noResults: TextView? = null;
    private var noTasksToView: TextView? = null
    private var noUpdatesLayout: RelativeLayout? = null
    private var noUpdatesMessage: TextView? = null

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so userAccessInfo
     * and showtime above are already set when this block reads showtime.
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
        // showtime picks whether dates show a time part; the !! throws while the fragment is being
        // built if showtime is null.
        dateFormat = if(showtime!!) SimpleDateFormat(CommonUtilities.getDateTimeFormatString()) else SimpleDateFormat(CommonUtilities.getDateFormatString())
        userAccessRelatedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
        // Both !! calls make construction fail if the global settings service returns null for
        // these values; the two rejection settings below stay nullable.
        checkboxTwoLevelApproval = getGlobalApplicationSettingService().getCheckboxTwoLevelApproval()!!
        timesheetApprovalOrderLevel = getGlobalApplicationSettingService().getTimesheetApprovalOrderLevel()!!
        allowApprovedTSRejection = getGlobalApplicationSettingService().getAllowApprovedTSRejection()
        tsRejectionTimeFrame = getGlobalApplicationSettingService().getTsRejectionTimeFrame()
        headerMainList = arrayListOf()
        childList = hashMapOf()
        headerList = arrayListOf()
        // filterDataPreference is a val assigned only here; it must come before the reads below.
        filterDataPreference = TeamMemberApplication.getAppContext().getSharedPreferences("timesheetApprovalsFilterData",
            Context.MODE_PRIVATE)
        // Each saved filter value falls back to its default when the key has never been stored, so
        // a first launch sorts ascending by "ResourceName".
        sortBy = filterDataPreference.getString("sortBy", "ResourceName")!!
        sortOrder = filterDataPreference.getString("sortOrder", "SO_ASC")!!
        sortGroupOrder = filterDataPreference.getString("sortGroupOrder", "SO_ASC")!!
        status = filterDataPreference.getString("status", "")!!
        customDate = filterDataPreference.getString("customDate", "Custom")!!
        startDate = filterDataPreference.getString("startDate", "")!!
        endDate = filterDataPreference.getString("endDate", "")!!
    }

    /**
     * Matches when s is a substring of any item, ignoring case; an empty list gives false.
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
     * Views are looked up on the host activity rather than on this fragment's own view.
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

        // The casts throw if the activity is null or the id is not in its layout, because a null
        // result cannot be cast to a non-null view type.
        approvalsAllTimehsheetExpandableListView = activity?.findViewById(R.id.timesheetApprovalsAllTimesheetExpandableListView) as ExpandableListView
        approvalsAllTimesheetListView = activity?.findViewById(R.id.timesheetApprovalsAllTimesheetListView) as RecyclerView
        // The approving-as list is requested only when this fragment's page is current: page 0
        // with one tab, page 1 with two. In any other tab layout no request is made, though the
        // observers below are still registered.
        if (tabLayout.getTabCount() == 1 && viewPage.getCurrentItem() == 0) {
            if (NetworkUtils.networkAvailable()) {
                approvalsActionRequiredViewModel.getApprovingAsList("allTimesheet")
            } else {
                // Without a network, any showing loader is dismissed so it does not stay on screen
                // behind the error toast.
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

        // Each result stream is routed to a handler that receives this fragment and the emitted
        // value.
        approvalsActionRequiredViewModel.approvingAsAllTimesheetList.d(viewLifecycleOwner, Observer {
            onApprovingAsListLoaded(this, it)
        })
        // The scroll-to-top button is shown only once the list has moved past its first row
        approvalsAllTimesheetListView!!.j(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                var firstVisiblePosition = linearLayout!!.N1()
                linearLayout!!.V()
                // Reveal also needs dy > 0, so scrolling back up past the first row does not bring
                // the button back.
                if (0 == firstVisiblePosition && scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.setVisibility(View.INVISIBLE)
                    scrollToTopButton?.f()
                } else if (firstVisiblePosition > 0 && dy > 0 && !scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.setVisibility(View.VISIBLE)
                    scrollToTopButton?.i()
                }
            }
        })

        scrollToTopButton!!.setOnClickListener {
            onScrollToTopClicked(this, it)
        }

        approvalsAllTimehsheetExpandableListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Unlike the RecyclerView, this list toggles the button only when the scroll state
                // changes and ignores direction.
                if (view.getFirstVisiblePosition() == 0 && scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.setVisibility(View.INVISIBLE)
                    scrollToTopButton?.f()
                } else if (view.getFirstVisiblePosition() > 0 && !scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.setVisibility(View.VISIBLE)
                    scrollToTopButton?.i()
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }
        })

        approvalsActionRequiredViewModel.approveSave.d(viewLifecycleOwner, Observer {
            onApproveSaveResponse(this, it)
        })

        approvalsActionRequiredViewModel.timesheetApprovalsAllTimesheetHeaderList.d(viewLifecycleOwner, Observer {
            onAllTimesheetHeaderListLoaded(this, it)
        })

        approvalsActionRequiredViewModel.errorHandler.d(viewLifecycleOwner, Observer {
            onErrorResponse(this, it)
        })

        approvalsActionRequiredViewModel.allTimesheetGroupByNoneChildList.d(viewLifecycleOwner, Observer {
            onGroupByNoneChildListLoaded(this, it)
        })

        approvalsActionRequiredViewModel.saveFilterData.d(viewLifecycleOwner, Observer {
            onSaveFilterDataResponse(this, it)
        })

        approvalsActionRequiredViewModel.allTimesheetGroupByChildList.d(viewLifecycleOwner, Observer {
            onGroupByChildListLoaded(this, it)
        })

        cancel = activity?.findViewById(R.id.approvalsActionrequiredCancel)
        cancel?.setOnClickListener {
            onCancelClicked(this, it)
        }
        // setupSearchView may leave searchView null; query callbacks are attached only when it
        // exists.
        if (searchView != null) {
            searchView!!.setOnQueryTextListener(this)
        }
        approvalsAllTimehsheetExpandableListView.setOnGroupExpandListener { groupPosition ->
            onGroupExpanded(this, groupPosition)
        }

    }

}
