/*
 * Shows held approval items as an expandable list grouped by project or by resource, and lets the
 * reviewer search them and act on each one. onCreate reads the items and flags from the fragment
 * arguments and the "version.info" preferences. onViewCreated then calls drawActivity, which wires
 * the search view, groups the items through showList into headerList and childList, and builds a
 * ProjectApprovalsAdapter. Each search edit goes through onQueryTextChange to populateList, which
 * filters approvalsHeldDetailsList and rebuilds the grouping and a fresh adapter. Adapter
 * callbacks on this fragment open dialogs, send mail, start other activities or post a save
 * payload through callSaveApi; getTransactionList rewrites statuses in the model it is given.
 */
package com.oracle.pgbu.teammember.fragments

import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import teammember.adapters.ProjectApprovalsAdapter

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.activities.DiscussionsActivity
import com.oracle.pgbu.teammember.activities.OverrideActivity
import com.oracle.pgbu.teammember.activities.RejectActivity
import com.oracle.pgbu.teammember.activities.StatusApprovalsDetailsActivity
import com.oracle.pgbu.teammember.model.ApprovalsDetailsAllListModel
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.FinalViewMoreInformationModel
import com.oracle.pgbu.teammember.model.HeaderModel
import com.oracle.pgbu.teammember.model.ProjectHeaderModel
import com.oracle.pgbu.teammember.model.StatusCountModel
import com.oracle.pgbu.teammember.model.SubmittedDatesModel
import com.oracle.pgbu.teammember.model.ViewMoreInformationListModel
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.EmailUtils
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import com.oracle.pgbu.teammember.rest.RestResponse
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Serves as the SearchView query listener and as the adapter's ApprovalActionListener. Every
 * adapter built here receives `this`, so taps on list rows come back to the on...Click overrides
 * below with the row's ApprovalsDetailsFinalModel.
 */
class HeldFragment : Fragment(), SearchView.OnQueryTextListener, ProjectApprovalsAdapter.ApprovalActionListener {
    var restResponse: Deferred<RestResponse>? = null
    private var expandableListView: ExpandableListView? = null
    /**
     * Maps "id-name" keys to the items of one group. showList assigns it, and so does headerList
     * below it, so showList must run before any ProjectApprovalsAdapter is built. Otherwise the
     * lateinit read throws.
     */
    private lateinit var childList: HashMap<String, ArrayList<ApprovalsDetailsFinalModel>>
    /**
     * Group headers, in the order the adapter shows them. Each header's id and name joined with
     * "-" form its key in childList.
     */
    private lateinit var headerList: ArrayList<ProjectHeaderModel>
    private var listViewListAdapter: ProjectApprovalsAdapter? = null
    private var noResults: TextView? = null
    private var noTasksToView: TextView? = null
    private var mainContentHeld: RelativeLayout? = null
    /**
     * Serialized model taken from the arguments. Its held list feeds this screen, and its pending
     * list only picks the empty-state message in drawActivity.
     */
    private var approvalsDetailsAllList: ApprovalsDetailsAllListModel? = null
    /**
     * Unfiltered source of the list. Search never changes it, and populateList filters from it on
     * each query.
     */
    private var approvalsHeldDetailsList: ArrayList<ApprovalsDetailsFinalModel> = ArrayList()
    /**
     * Result of the last populateList run. When no query is active it points to the same list
     * object as approvalsHeldDetailsList rather than to a copy.
     */
    private var filteredApprovalsHeldDetailsList: ArrayList<ApprovalsDetailsFinalModel> = ArrayList()
    private var searchBar: LinearLayout? = null
    private var searchBarListDivider: View? = null
    private var searchView: SearchView? = null
    /**
     * Null means no filter. onQueryTextChange stores lowercased text here, or null when the text
     * is empty.
     */
    private var searchQueryText: String? = null
    private var heldCancel: TextView? = null
    private var userId: String = ""
    private var isSuperUser = false
    private var isProjectSuperUser = false
    private var scrollToTopButton: FloatingActionButton? = null
    /**
     * Passed on unchanged to the reject and override screens. It is null when the arguments carry
     * no such entry.
     */
    private var checkedItemsList: ArrayList<StatusCountModel>? = null
    /**
     * Reads the same "version.info" preferences file as userAccessRelatedPreferences below. Both
     * are read from the application context while the fragment is being constructed.
     */
    private val userAccessInfo: SharedPreferences = TeamMemberApplication.getAppContext()
        .getSharedPreferences("version.info", Context.MODE_PRIVATE)
    /**
     * Worked out once at construction. For the two server-version checks the preference
     * "displayTime" decides, defaulting to false. Otherwise the application setting service
     * decides. It must stay declared above dateFormat, because property initializers run in
     * declaration order.
     */
    private val showtime: Boolean = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
        userAccessInfo.getBoolean("displayTime", false)
    } else {
        getApplicationSettingService().displayTime()
    }
    /**
     * Starts as "Project" but is overwritten in onCreate. showList groups by project for "Project"
     * or "Review", by resource for "Resource", and builds no groups for any other value.
     */
    private var selectedSpinnerType: String = "Project"
    /**
     * Pattern without a time zone, used to both parse and format transaction dates in
     * getSubmittedDates. It uses the default locale and time zone, so parse and format stay
     * consistent with each other.
     */
    private val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Chooses a date-time or a date-only pattern from CommonUtilities, depending on showtime.
     */
    private val dateFormat: SimpleDateFormat =
        if (showtime) SimpleDateFormat(CommonUtilities.getDateTimeFormatString()) else SimpleDateFormat(
            CommonUtilities.getDateFormatString()
        )
    /**
     * Shared by every request path. Each coroutine shows it before moving to the IO dispatcher.
     */
    internal var loader: LoadingDialog? = null
    /**
     * When true, accept and remove-hold send no save request, and the reject, override and
     * discussion paths keep the host activity open instead of finishing it.
     */
    internal var isDemoModeLogin: Boolean = false
    private var noUpdatesHeldMessage: TextView? = null
    private var noUpdatesHeldDetailedMessage: TextView? = null
    private var noUpdatesHeldLayout: RelativeLayout? = null
    private val userAccessRelatedPreferences: SharedPreferences = TeamMemberApplication.getAppContext()
        .getSharedPreferences("version.info", Context.MODE_PRIVATE)
    /**
     * Secure-code permissions from preferences. Accept and reject are blocked for items flagged
     * "Y" unless canAssignSecureCode is true.
     */
    private var canAssignSecureCode = false
    private var canViewSecureCode = false


    /**
     * Everything read here is needed before onViewCreated, because drawActivity uses
     * approvalsHeldDetailsList, approvalsDetailsAllList and selectedSpinnerType at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Built with the fragment's context, which is attached by onCreate.
        loader = LoadingDialog(context)
        arguments?.let {
            checkedItemsList = it.getSerializable("checkedItemsList") as ArrayList<StatusCountModel>?
            approvalsDetailsAllList = it.getSerializable("ApprovalsDetailsHeldList") as ApprovalsDetailsAllListModel
            // The held list is shared with the argument model. getTransactionList later rewrites
            // statuses in these same item objects.
            approvalsHeldDetailsList = approvalsDetailsAllList!!.approvalsDetailsHeldList
            isDemoModeLogin = requireArguments().getBoolean("isDemoModeLogin")
        }

        // The default "" keeps the result non-null when no user id is stored. The id is passed to
        // every save payload.
        userId = (userAccessRelatedPreferences.getString("user_id", ""))!!
        isProjectSuperUser = userAccessRelatedPreferences.getBoolean("isProjectSuperUser", false)
        isSuperUser = userAccessRelatedPreferences.getBoolean("isSuperUser", false)
        canAssignSecureCode = userAccessRelatedPreferences.getBoolean("canAssignSecureCode", false)
        canViewSecureCode = userAccessRelatedPreferences.getBoolean("canViewSecureCode", false)

        // The !! throws if SharedPreferencesFile returns null for "reviewType".
        selectedSpinnerType = SharedPreferencesFile.getReviewType("reviewType", requireContext())!!
    }


    /**
     * Only inflates the layout. Wiring happens in onViewCreated through drawActivity.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_held, container, false)
    }

    /**
     * Runs once from onViewCreated. Views are looked up through the activity, so these ids must
     * resolve from the host activity's hierarchy. setupSearchView comes first because the query
     * listener is attached to searchView further down.
     */
    private fun drawActivity() {
        // Init search bar
        setupSearchView()
        noResults = activity?.findViewById(R.id.no_results)
        noTasksToView = activity?.findViewById(R.id.no_tasks_to_view)
        mainContentHeld = activity?.findViewById(R.id.main_content_held)
        noUpdatesHeldLayout = activity?.findViewById(R.id.no_updates_held_layout)
        noUpdatesHeldDetailedMessage = activity?.findViewById(R.id.no_updates_held_detailed_message)
        noUpdatesHeldMessage = activity?.findViewById(R.id.no_updates_held_message)
        // The cast has no null check, so it throws if there is no activity or the id is missing.
        expandableListView = activity?.findViewById<View>(R.id.expandableListView) as ExpandableListView
        scrollToTopButton = activity?.findViewById(R.id.scrollToTop)
        // Fills headerList and childList, which the adapter constructor reads next.
        showList(approvalsHeldDetailsList)
        listViewListAdapter = ProjectApprovalsAdapter(
            requireActivity(), headerList, childList,
            this, selectedSpinnerType
        )
        expandableListView?.setAdapter(listViewListAdapter)
        // Expands every group so that all items show without tapping headers. populateList repeats
        // this after each rebuild.
        for (i in 0 until (listViewListAdapter?.getGroupCount() as Int)) {
            expandableListView?.expandGroup(i)
        }
        listViewListAdapter?.notifyDataSetChanged()
        // The cancel control clears the query and restores the full list through closeSearchBar.
        heldCancel = activity?.findViewById(R.id.cancel)
        heldCancel!!.setOnClickListener {
            closeSearchBar()
        }
        searchView?.setOnQueryTextListener(this)
        // Empty-state handling. Any held item hides the empty layout and uses the light list
        // background. With no held items, the message depends on the pending list.
        if (approvalsHeldDetailsList.size > 0) {
            noUpdatesHeldLayout!!.setVisibility(View.GONE)
            mainContentHeld!!.setBackgroundColor(requireActivity().resources.getColor(R.color.gray_fafafa))
        } else {
            noUpdatesHeldLayout!!.setVisibility(View.VISIBLE)
            // No held items but some pending ones: the text asks the user to select items with the
            // checkboxes. No items at all: it says nothing is on hold.
            if (approvalsHeldDetailsList.size == 0 && approvalsDetailsAllList!!.approvalsDetailsPendingList.size > 0) {
                noUpdatesHeldMessage!!.setText(getResources().getString(R.string.no_items_selection))
                noUpdatesHeldDetailedMessage!!.setText(getResources().getString(R.string.use_the_checkboxs_to_select_items))
            } else {
                noUpdatesHeldMessage!!.setText(getResources().getString(R.string.no_items_on_hold))
                noUpdatesHeldDetailedMessage!!.setText(getResources().getString(R.string.there_are_no_activities_on_hold))
            }
            mainContentHeld!!.setBackgroundColor(requireActivity().resources.getColor(R.color.no_updates_layout))
        }
        scrollToTopButton!!.setOnClickListener {
            expandableListView!!.smoothScrollToPosition(0)
        }
        // The scroll-to-top button is shown only while the first visible row is past position 0.
        // The check runs on scroll-state changes, not on every scroll frame.
        expandableListView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // CHECK IF THE USER SCROLLS TOWARDS TOP, IF HE IS ON THE TOP OF THE LIST THEN HIDE THE BUTTON
                if (view.getFirstVisiblePosition() == 0 && (scrollToTopButton!!.isShown())) {
                    scrollToTopButton!!.setVisibility(View.INVISIBLE)
                    scrollToTopButton?.hide()
                }
                // CHECK IF THE USER SCROLLS DOWN, IF HE IS NOT ON THE TOP OF THE LIST THEN SHOW THE BUTTON
                else if (view.getFirstVisiblePosition() > 0 && !scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.setVisibility(View.VISIBLE)
                    scrollToTopButton?.show()
                }
            }

            override fun onScroll(
                view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }
        })
    }

    /**
     * Walks the model's seven update lists in the order step, activity code, assignment update,
     * user-defined value, assignment create, activity update, step user-defined value. Each item
     * whose status equals "Held" or "Approved", ignoring case, gives its transactionId and is
     * rewritten to "APPROVED" with "ApprovalStatus" added to modifiedFields. For example, statuses
     * Held, Rejected and approved in one list give the first and third ids. A second call on the
     * same model matches the same items again and appends "ApprovalStatus" once more.
     */
    private fun getTransactionList(it: ApprovalsDetailsFinalModel): ArrayList<String> {
        val checkedIdsList = ArrayList<String>()
        // A null or empty list is skipped, so a model with nothing held or approved returns an
        // empty list.
        if (it.stepUpdateROList != null && (it.stepUpdateROList?.size ?: 0) > 0) {
            for (i in 0 until it.stepUpdateROList.size) {
                if (it.stepUpdateROList[i].approvalStatus.equals(
                        "Held",
                        true
                    ) || it.stepUpdateROList[i].approvalStatus.equals(
                        "Approved",
                        true
                    )
                ) {
                    // The !! throws if a matching item has no transactionId.
                    checkedIdsList.add(it.stepUpdateROList[i].transactionId!!)
                    it.stepUpdateROList[i].approvalStatus = "APPROVED"
                    it.stepUpdateROList[i].modifiedFields!!.add("ApprovalStatus")
                }
            }
        }
        if (it.activityCodeUpdateROList != null && (it.activityCodeUpdateROList?.size
                ?: 0) > 0
        ) {
            for (i in 0 until it.activityCodeUpdateROList.size) {
                if (it.activityCodeUpdateROList[i]?.approvalStatus.equals(
                        "Held",
                        true
                    ) || it.activityCodeUpdateROList[i]?.approvalStatus.equals(
                        "Approved",
                        true
                    )
                ) {
                    // In demo mode an activity code id is collected only for flag "N" with a
                    // non-empty pending name, or for flag "Y" with an empty pending name. Other
                    // combinations are left out of the ids, but their status is still rewritten
                    // below.
                    if (isDemoModeLogin) {
                        if (it.activityCodeUpdateROList[i]?.secureCodeFlag == "N" && it.activityCodeUpdateROList[i]?.pendingActivityCodeName != "") {
                            checkedIdsList.add(it.activityCodeUpdateROList[i].transactionId!!)
                        } else if (it.activityCodeUpdateROList[i].secureCodeFlag == "Y" && it.activityCodeUpdateROList[i].pendingActivityCodeName == "") {
                            checkedIdsList.add(it.activityCodeUpdateROList[i].transactionId!!)
                        }
                    } else {
                        checkedIdsList.add(it.activityCodeUpdateROList[i].transactionId!!)
                    }

                    // The activity code status is rewritten only when the activity code item
                    // itself is Held or Approved.
                    if (it.activityCodeUpdateROList.size > 0 && (it.activityCodeUpdateROList[i].approvalStatus.equals(
                            "Held",
                            true
                        )
                                || it.activityCodeUpdateROList[i].approvalStatus.equals(
                            "Approved",
                            true
                        ))
                    ) {
                        it.activityCodeUpdateROList[i].approvalStatus =
                            "APPROVED"
                        it.activityCodeUpdateROList[i].modifiedFields!!.add("ApprovalStatus")
                    }
                }
            }
        }
        if (it.assignmentUpdateROList != null && (it.assignmentUpdateROList?.size
                ?: 0) > 0
        ) {
            for (i in 0 until it.assignmentUpdateROList.size) {
                if (it.assignmentUpdateROList[i].approvalStatus.equals(
                        "Held",
                        true
                    )
                    || it.assignmentUpdateROList[i].approvalStatus.equals(
                        "Approved",
                        true
                    )
                ) {
                    checkedIdsList.add(it.assignmentUpdateROList[i].transactionId!!)
                    it.assignmentUpdateROList[i].approvalStatus =
                        "APPROVED"
                    it.assignmentUpdateROList[i].modifiedFields!!.add("ApprovalStatus")
                }
            }
        }
        if (it.userDefinedValueUpdateROList != null && (it.userDefinedValueUpdateROList?.size
                ?: 0) > 0
        ) {
            for (i in 0 until it.userDefinedValueUpdateROList.size) {
                if (it.userDefinedValueUpdateROList[i].approvalStatus.equals(
                        "Held",
                        true
                    ) || it.userDefinedValueUpdateROList[i].approvalStatus.equals(
                        "Approved",
                        true
                    )
                ) {
                    checkedIdsList.add(it.userDefinedValueUpdateROList[i].transactionId!!)
                    it.userDefinedValueUpdateROList[i].approvalStatus =
                        "APPROVED"
                    it.userDefinedValueUpdateROList[i].modifiedFields!!.add("ApprovalStatus")
                }
            }
        }
        if (it.assignmentCreateROList != null && (it.assignmentCreateROList?.size
                ?: 0) > 0
        ) {
            for (i in 0 until it.assignmentCreateROList.size) {
                if (it.assignmentCreateROList[i].approvalStatus.equals(
                        "Held",
                        true
                    ) || it.assignmentCreateROList[i].approvalStatus.equals(
                        "Approved",
                        true
                    )
                ) {
                    checkedIdsList.add(it.assignmentCreateROList[i].transactionId!!)
                    it.assignmentCreateROList[i].approvalStatus =
                        "APPROVED"
                    it.assignmentCreateROList[i].modifiedFields!!.add("ApprovalStatus")
                }
            }
        }
        if (it.activityUpdateROList != null && (it.activityUpdateROList?.size
                ?: 0) > 0
        ) {
            for (i in 0 until it.activityUpdateROList.size) {
                if (it.activityUpdateROList[i].approvalStatus.equals(
                        "Held",
                        true
                    )
                    || it.activityUpdateROList[i].approvalStatus.equals(
                        "Approved",
                        true
                    )
                ) {
                    checkedIdsList.add(it.activityUpdateROList[i].transactionId!!)
                    it.activityUpdateROList[i].approvalStatus =
                        "APPROVED"
                    it.activityUpdateROList[i].modifiedFields!!.add("ApprovalStatus")
                }
            }
        }
        if (it.stepUserDefinedValueUpdateROList != null && (it.stepUserDefinedValueUpdateROList?.size
                ?: 0) > 0
        ) {
            for (i in 0 until it.stepUserDefinedValueUpdateROList.size) {
                if (it.stepUserDefinedValueUpdateROList[i].approvalStatus.equals(
                        "Held",
                        true
                    ) || it.stepUserDefinedValueUpdateROList[i].approvalStatus.equals(
                        "Approved",
                        true
                    )
                ) {
                    checkedIdsList.add(it.stepUserDefinedValueUpdateROList[i].transactionId!!)
                    it.stepUserDefinedValueUpdateROList[i].approvalStatus =
                        "APPROVED"
                    it.stepUserDefinedValueUpdateROList[i].modifiedFields!!.add("ApprovalStatus")
                }
            }
        }
        return checkedIdsList
    }


    /**
     * Rebuilds the visible list from searchQueryText. The text is split on whitespace, and an item
     * is kept only when every term appears in at least one of its six text fields, compared in
     * lowercase. For example, "alpha 12" keeps an item with projectName "Alpha Site" and
     * activityId "A12". An item that has only "Alpha Site" is dropped, because the term "12"
     * matches nothing.
     */
    private fun populateList() {
        filteredApprovalsHeldDetailsList = ArrayList()
        when {
            // A non-null but empty query takes the same path as null and shows the unfiltered
            // list.
            searchQueryText != null -> {
                if (searchQueryText!!.length > 0) {
                    searchQueryText!!.lowercase(Locale.getDefault())
                    // Leading whitespace yields an empty first term, and an empty term counts as
                    // matched whenever the item has any non-null field.
                    val queryTerms = searchQueryText!!.split("\\s+".toRegex()).toTypedArray()
                    for (approvalsDetailsList in approvalsHeldDetailsList) {
                        var matchedTerms: Int = 0
                        for (term in queryTerms) {
                            // Null fields are dropped, so an item whose six fields are all null
                            // matches no term.
                            val searchStringsCombined = listOfNotNull(
                                approvalsDetailsList.projectName,
                                approvalsDetailsList.projectId,
                                approvalsDetailsList.activityId,
                                approvalsDetailsList.activityName,
                                approvalsDetailsList.wbsName,
                                approvalsDetailsList.resourceName
                            )
                            val anyTermMatches = searchStringsCombined.any { searchString ->
                                searchString.lowercase(Locale.getDefault()).contains(term)
                            }
                            if (anyTermMatches) {
                                matchedTerms++
                            }
                        }

                        if (matchedTerms == queryTerms.size) {
                            filteredApprovalsHeldDetailsList.add(approvalsDetailsList)
                        }
                    }

                    // A query that matches nothing hides the list and shows the "no results" text
                    // in its place.
                    if (filteredApprovalsHeldDetailsList.size == 0) {
                        noResults!!.visibility = View.VISIBLE
                        noResults!!.setText(R.string.noResults)
                        noTasksToView!!.visibility = View.GONE
                        expandableListView!!.visibility = View.GONE
                    } else {
                        noResults!!.visibility = View.GONE
                        noTasksToView!!.visibility = View.GONE
                        expandableListView!!.visibility = View.VISIBLE
                    }
                } else {
                    noResults!!.visibility = View.GONE
                    noTasksToView!!.visibility = View.GONE
                    expandableListView!!.visibility = View.VISIBLE
                    filteredApprovalsHeldDetailsList = approvalsHeldDetailsList
                }
            }
            else -> {
                noResults!!.visibility = View.GONE
                noTasksToView!!.visibility = View.GONE
                expandableListView!!.visibility = View.VISIBLE
                filteredApprovalsHeldDetailsList = approvalsHeldDetailsList
            }
        }
        // Regrouping replaces headerList and childList, so a new adapter is built over the new
        // collections rather than notifying the old one.
        showList(filteredApprovalsHeldDetailsList)
        listViewListAdapter = ProjectApprovalsAdapter(
            requireActivity(), headerList, childList,
            this, selectedSpinnerType
        )
        expandableListView?.setAdapter(listViewListAdapter)
        for (i in 0 until (listViewListAdapter?.getGroupCount() as Int)) {
            expandableListView?.expandGroup(i)
        }
        listViewListAdapter?.notifyDataSetChanged()


    }

    /**
     * Links the activity's SearchView with the search service's searchable info for this activity.
     * It stays expanded, with a fixed maximum width of 850 pixels.
     */
    private fun setupSearchView() {
        val searchManager = getActivity()?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = activity?.findViewById<View>(R.id.search_view) as SearchView
        searchView!!.maxWidth = 850

        // Get the search close button image view
        val closeButton: ImageView = searchView!!.findViewById<View>(R.id.search_close_btn) as ImageView
        closeButton.contentDescription = getText(R.string.hint_close_the_search_bar)

        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        searchView!!.setIconifiedByDefault(false)
        searchView!!.queryHint = getText(R.string.approvals_search)

    }

    /**
     * Rebuilds headerList and childList from the given items. Project grouping makes one header
     * per distinct projectId, in first-seen order. Resource grouping makes one header per
     * resourceObjectId, plus a shared "No Associated Resource" header for ids that are "" or
     * "null". An empty input leaves both collections empty.
     */
    private fun showList(model: ArrayList<ApprovalsDetailsFinalModel>) {
        headerList = ArrayList()
        childList = HashMap()
        val projectIds: MutableMap<String, HeaderModel> = HashMap()
        val projDetailsList: ArrayList<ProjectHeaderModel> = ArrayList()
        val projectIdList: ArrayList<String> = ArrayList()
        // "Review" groups exactly as "Project" does.
        if (selectedSpinnerType == "Project" || selectedSpinnerType == "Review") {
            headerList.clear()
            if (model.size > 0) {
                for (i in 0 until model.size) {
                    if (headerList.size > 0) {
                        for (j in 0 until headerList.size) {
                            // A new header is added only when a differing header is met and
                            // projectIdList has not seen this id. Headers are therefore unique by
                            // projectId alone, and the first name seen for an id becomes the
                            // header name.
                            if (headerList[j].id != model[i].projectId!! || headerList[j].name != model[i].projectName!!) {
                                if (!projectIdList.contains(model[i].projectId)) {
                                    projectIdList.add(model[i].projectId!!)
                                    headerList.add(
                                        ProjectHeaderModel(
                                            model[i].projectId!!,
                                            model[i].projectName!!, ""
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        projectIdList.add(model[i].projectId!!)
                        headerList.add(
                            ProjectHeaderModel(model[i].projectId!!, model[i].projectName!!, "")
                        )
                    }
                }
                if (headerList.size > 0) {
                    for (i in 0 until headerList.size) {
                        val list: ArrayList<ApprovalsDetailsFinalModel> = ArrayList()
                        for (j in 0 until model.size) {
                            // Children must match both the header's id and its name. Items sharing
                            // a projectId but carrying another projectName fall into no group.
                            if (model[j].projectId.equals(headerList[i].id) && model[j].projectName.equals(
                                    headerList[i].name
                                )
                            ) {
                                list.add(model[j])
                            }
                        }
                        childList[headerList[i].id + "-" + headerList[i].name] = list
                    }
                }
            }
        } else if (selectedSpinnerType == "Resource") {
            headerList.clear()
            if (model.size > 0) {
                for (i in 0 until model.size) {
                    if (model.size > 0) {
                        for (k in 0 until model.size) {
                            // "" and the text "null" both count as having no resource, and such
                            // items share one placeholder entry.
                            if ((model[k].resourceObjectId != "" && model[k].resourceObjectId != "null")) {
                                if (!projectIds.keys.contains(model[k].resourceObjectId)) {
                                    projectIds[model[k].resourceObjectId!!] = HeaderModel(
                                        model[k].resourceObjectId,
                                        model[k].resourceActualName,
                                        model[k].resourceActualName,
                                        model[k].resourceShortName,
                                        model[k].userShortName
                                    )
                                }
                            } else if (model[k].resourceObjectId == "" || model[k].resourceObjectId == "null") {
                                if (!projectIds.keys.contains("No Associated Resource")) {
                                    projectIds["No Associated Resource"] = HeaderModel(
                                        "No Associated Resource", "No Associated Resource", "",
                                        "", ""
                                    )
                                }
                            }
                        }
                    }
                }
                // projectIds is a HashMap, so the order of resource headers follows its iteration
                // order, not the order of the items.
                for (item in projectIds.keys) {
                    if (item == "No Associated Resource") {
                        projDetailsList.add(
                            ProjectHeaderModel("", "No Associated Resource", "")
                        )
                    } else if (projectIds[item]?.resourceShortName == "" && projectIds[item]?.resourceActualName == "") {
                        projDetailsList.add(
                            ProjectHeaderModel(
                                "", projectIds[item]?.resourceName!!, projectIds[item]?.resourceObjectId!!
                            )
                        )
                    } else if (projectIds[item]?.resourceShortName != "" || projectIds[item]?.resourceActualName != "") {
                        projDetailsList.add(
                            ProjectHeaderModel(
                                "", projectIds[item]?.resourceShortName + " - " +
                                        projectIds[item]?.resourceActualName!!, projectIds[item]?.resourceObjectId!!
                            )
                        )
                    }
                }
            }

            // Children are matched on the same label text the header uses. Resource headers have
            // an empty id, so the childList key is "-" followed by the label, for example "-ENG1 -
            // Engineer".
            if (projDetailsList.size > 0) {
                for (m in 0 until projDetailsList.size) {
                    val list: ArrayList<ApprovalsDetailsFinalModel> = ArrayList()
                    for (n in 0 until model.size) {
                        if ((model[n].resourceObjectId == "" || model[n].resourceObjectId == "null") && projDetailsList[m].name == "No Associated Resource") {
                            list.add(model[n])
                        } else if (model[n].resourceShortName == "" && model[n].resourceActualName == "" && model[n].resourceActualName == projDetailsList[m].name) {
                            list.add(model[n])
                        } else if ((model[n].resourceShortName != "" || model[n].resourceActualName != "") && model[n].resourceShortName + " - " + model[n].resourceActualName == projDetailsList[m].name) {
                            list.add(model[n])
                        }
                    }
                    childList[projDetailsList[m].id + "-" + projDetailsList[m].name] = list
                }
            }
            headerList.addAll(projDetailsList)
        }
    }

    /**
     * Clears the stored query before populateList so the unfiltered list comes back, then hides
     * the search bar and divider. Those two views are set only by the filter menu item, so they
     * may still be null here.
     */
    fun closeSearchBar() {
        searchQueryText = null
        searchView!!.setQuery(null, true)
        populateList()
        searchBar?.setVisibility(View.GONE)
        searchBarListDivider?.setVisibility(View.GONE)
    }

    /**
     * Finishes the host activity before starting the status details screen, tagged with "isFrom" =
     * "held".
     */
    fun openStatusDetails() {
        activity?.finish()
        val intent = Intent(context, StatusApprovalsDetailsActivity::class.java).apply {
            putExtra("isFrom", "held")
        }
        startActivity(intent)
    }

    /**
     * Builds the rows of the "more information" dialog. The submitted date always comes first,
     * followed by the held, rejected and resubmitted dates when non-empty, all activity codes, and
     * then user-defined values. The third argument is true for date rows, and the fourth is true
     * only for RAG rows.
     */
    fun buildViewMoreInformation(
        viewMoreInformationListModel: ViewMoreInformationListModel,
        submittedDates: SubmittedDatesModel, activityObjectId: String
    ):
            ArrayList<FinalViewMoreInformationModel> {
        val list: ArrayList<FinalViewMoreInformationModel> = ArrayList()
        list.add(
            FinalViewMoreInformationModel(
                "Submitted Date",
                submittedDates.transactionDate, true, false
            )
        )
        if (submittedDates.heldDate != "") {
            list.add(
                FinalViewMoreInformationModel(
                    "Held Date",
                    submittedDates.heldDate, true, false
                )
            )
        }
        if (submittedDates.rejectedDate != "") {
            list.add(
                FinalViewMoreInformationModel(
                    "Rejected Date",
                    submittedDates.rejectedDate,
                    true,
                    false
                )
            )
        }
        if (submittedDates.resubmittedDate != "") {
            list.add(
                FinalViewMoreInformationModel(
                    "Resubmitted Date",
                    submittedDates.resubmittedDate,
                    true,
                    false
                )
            )
        }
        // The !! throws when codesList or udfList is null, while an empty list adds no rows.
        if (viewMoreInformationListModel.codesList!!.size > 0) {
            for (i in 0 until viewMoreInformationListModel.codesList!!.size) {
                list.add(
                    FinalViewMoreInformationModel(
                        viewMoreInformationListModel.codesList!![i].activityCodeType,
                        viewMoreInformationListModel.codesList!![i].shortName, false, false
                    )
                )
            }
        }
        // Each user-defined value gives at most one row. It uses the first non-empty of end date,
        // number, RAG type and text, and only if its foreignKeyId equals activityObjectId. For
        // example, an empty end date with number "5" and text "x" gives only the number row.
        if (viewMoreInformationListModel.udfList!!.size > 0) {
            for (i in 0 until viewMoreInformationListModel.udfList!!.size) {
                if (viewMoreInformationListModel.udfList!![i].udfEndDate != "") {
                    if (activityObjectId == viewMoreInformationListModel.udfList!![i].foreignKeyId) {
                        list.add(
                            FinalViewMoreInformationModel(
                                viewMoreInformationListModel.udfList!![i].udfTypeLabel,
                                viewMoreInformationListModel.udfList!![i].udfEndDate, true, false
                            )
                        )
                    }
                } else if (viewMoreInformationListModel.udfList!![i].udfNumber != "") {
                    if (activityObjectId == viewMoreInformationListModel.udfList!![i].foreignKeyId) {
                        list.add(
                            FinalViewMoreInformationModel(
                                viewMoreInformationListModel.udfList!![i].udfTypeLabel,
                                viewMoreInformationListModel.udfList!![i].udfNumber, false, false
                            )
                        )
                    }
                } else if (viewMoreInformationListModel.udfList!![i].udfRAGType != "") {
                    if (activityObjectId == viewMoreInformationListModel.udfList!![i].foreignKeyId) {
                        list.add(
                            FinalViewMoreInformationModel(
                                viewMoreInformationListModel.udfList!![i].udfTypeLabel,
                                viewMoreInformationListModel.udfList!![i].udfRAGType, false, true
                            )
                        )
                    }
                } else if (viewMoreInformationListModel.udfList!![i].udfText != "") {
                    if (activityObjectId == viewMoreInformationListModel.udfList!![i].foreignKeyId) {
                        list.add(
                            FinalViewMoreInformationModel(
                                viewMoreInformationListModel.udfList!![i].udfTypeLabel,
                                viewMoreInformationListModel.udfList!![i].udfText, false, false
                            )
                        )
                    }
                }
            }
        }
        return list
    }


    /**
     * Keeps the earlier of two dates, and a null current yields the candidate. For example,
     * current T4 and candidate T2 give T2, and current null with candidate T2 also gives T2.
     */
    private fun earlierOf(current: Date?, candidate: Date): Date =
        if (current == null || candidate.before(current)) candidate else current

    /**
     * tranDate is the earliest date across all lists, read in the order step, activity code,
     * activity, user-defined value, assignment create, step user-defined value, assignment
     * update. For example, step dates T3 and T1 with assignment update dates T5 and T2 give T1.
     * The held, rejected and resubmitted dates come from the last element of the last non-empty
     * list.
     */
    fun getSubmittedDates(model: ApprovalsDetailsFinalModel): SubmittedDatesModel {
        var resSubmittedDates: SubmittedDatesModel
        var tranDate: Date? = null
        var heldDate: String = ""
        var rejectedDate: String = ""
        var resubmittedDate: String = ""
        // SubmittedDates
        if (model.stepUpdateROList.size > 0) {
            // The step list is read first, so its first date can seed tranDate directly.
            val transactionDate = model.stepUpdateROList[0]
            heldDate = transactionDate.submitDetailsHeldDate!!
            rejectedDate = transactionDate.submitDetailsRejectedDate!!
            resubmittedDate = transactionDate.resubmittedDate!!
            tranDate = sdf.parse(transactionDate.transactionDate)
            for (j in 1 until model.stepUpdateROList.size) {
                val transactionDate = model.stepUpdateROList[j]
                // Null elements are skipped for both dates. A null first element would throw on
                // the line that reads it.
                if (transactionDate != null) {
                    heldDate = transactionDate.submitDetailsHeldDate!!
                    rejectedDate = transactionDate.submitDetailsRejectedDate!!
                    resubmittedDate = transactionDate.resubmittedDate!!
                    val temp: Date = sdf.parse(transactionDate.transactionDate)
                    // After seeding, each later date replaces tranDate only when it is strictly
                    // earlier, so equal dates keep the first one.
                    if (temp.compareTo(tranDate) < 0) {
                        tranDate = temp
                    }
                }
            }
        }
        if (model.activityCodeUpdateROList.size > 0) {
            val transactionDate = model.activityCodeUpdateROList[0]
            heldDate = transactionDate.submitDetailsHeldDate!!
            rejectedDate = transactionDate.submitDetailsRejectedDate!!
            resubmittedDate = transactionDate.resubmittedDate!!
            // earlierOf is needed from here on, because tranDate is still null if every earlier
            // list was empty.
            tranDate = earlierOf(tranDate, sdf.parse(transactionDate.transactionDate))
            for (j in 1 until model.activityCodeUpdateROList.size) {
                val transactionDate = model.activityCodeUpdateROList[j]
                if (transactionDate != null) {
                    heldDate = transactionDate.submitDetailsHeldDate!!
                    rejectedDate = transactionDate.submitDetailsRejectedDate!!
                    resubmittedDate = transactionDate.resubmittedDate!!
                    val temp: Date = sdf.parse(transactionDate.transactionDate)
                    if (temp.compareTo(tranDate) < 0) {
                        tranDate = temp
                    }
                }
            }
        }
        if (model.activityUpdateROList.size > 0) {
            val transactionDate = model.activityUpdateROList[0]
            heldDate = transactionDate.submitDetailsHeldDate!!
            rejectedDate = transactionDate.submitDetailsRejectedDate!!
            resubmittedDate = transactionDate.resubmittedDate!!
            tranDate = earlierOf(tranDate, sdf.parse(transactionDate.transactionDate))
            for (j in 1 until model.activityUpdateROList.size) {
                val transactionDate = model.activityUpdateROList[j]
                if (transactionDate != null) {
                    heldDate = transactionDate.submitDetailsHeldDate!!
                    rejectedDate = transactionDate.submitDetailsRejectedDate!!
                    resubmittedDate = transactionDate.resubmittedDate!!
                    val temp: Date = sdf.parse(transactionDate.transactionDate)
                    if (temp.compareTo(tranDate) < 0) {
                        tranDate = temp
                    }
                }
            }
        }
        if (model.userDefinedValueUpdateROList.size > 0) {
            val transactionDate = model.userDefinedValueUpdateROList[0]
            heldDate = transactionDate.submitDetailsHeldDate!!
            rejectedDate = transactionDate.submitDetailsRejectedDate!!
            resubmittedDate = transactionDate.resubmittedDate!!
            tranDate = earlierOf(tranDate, sdf.parse(transactionDate.transactionDate))
            for (j in 1 until model.userDefinedValueUpdateROList.size) {
                val transactionDate = model.userDefinedValueUpdateROList[j]
                if (transactionDate != null) {
                    heldDate = transactionDate.submitDetailsHeldDate!!
                    rejectedDate = transactionDate.submitDetailsRejectedDate!!
                    resubmittedDate = transactionDate.resubmittedDate!!
                    val temp: Date = sdf.parse(transactionDate.transactionDate)
                    if (temp.compareTo(tranDate) < 0) {
                        tranDate = temp
                    }
                }
            }
        }
        if (model.assignmentCreateROList.size > 0) {
            val transactionDate = model.assignmentCreateROList[0]
            heldDate = transactionDate.submitDetailsHeldDate!!
            rejectedDate = transactionDate.submitDetailsRejectedDate!!
            resubmittedDate = transactionDate.resubmittedDate!!
            tranDate = earlierOf(tranDate, sdf.parse(transactionDate.transactionDate))
            for (j in 1 until model.assignmentCreateROList.size) {
                val transactionDate = model.assignmentCreateROList[j]
                if (transactionDate != null) {
                    heldDate = transactionDate.submitDetailsHeldDate!!
                    rejectedDate = transactionDate.submitDetailsRejectedDate!!
                    resubmittedDate = transactionDate.resubmittedDate!!
                    val temp: Date = sdf.parse(transactionDate.transactionDate)
                    if (temp.compareTo(tranDate) < 0) {
                        tranDate = temp
                    }
                }
            }
        }
        if (model.stepUserDefinedValueUpdateROList.size > 0) {
            val transactionDate = model.stepUserDefinedValueUpdateROList[0]
            heldDate = transactionDate.submitDetailsHeldDate!!
            rejectedDate = transactionDate.submitDetailsRejectedDate!!
            resubmittedDate = transactionDate.resubmittedDate!!
            tranDate = earlierOf(tranDate, sdf.parse(transactionDate.transactionDate))
            for (j in 1 until model.stepUserDefinedValueUpdateROList.size) {
                val transactionDate = model.stepUserDefinedValueUpdateROList[j]
                if (transactionDate != null) {
                    heldDate = transactionDate.submitDetailsHeldDate!!
                    rejectedDate = transactionDate.submitDetailsRejectedDate!!
                    resubmittedDate = transactionDate.resubmittedDate!!
                    val temp: Date = sdf.parse(transactionDate.transactionDate)
                    if (temp.compareTo(tranDate) < 0) {
                        tranDate = temp
                    }
                }
            }
        }
        if (model.assignmentUpdateROList.size > 0) {
            val transactionDate = model.assignmentUpdateROList[0]
            heldDate = transactionDate.submitDetailsHeldDate!!
            rejectedDate = transactionDate.submitDetailsRejectedDate!!
            resubmittedDate = transactionDate.resubmittedDate!!
            tranDate = earlierOf(tranDate, sdf.parse(transactionDate.transactionDate))
            for (j in 1 until model.assignmentUpdateROList.size) {
                val transactionDate = model.assignmentUpdateROList[j]
                if (transactionDate != null) {
                    heldDate = transactionDate.submitDetailsHeldDate!!
                    rejectedDate = transactionDate.submitDetailsRejectedDate!!
                    resubmittedDate = transactionDate.resubmittedDate!!
                    val temp: Date = sdf.parse(transactionDate.transactionDate)
                    if (temp.compareTo(tranDate) < 0) {
                        tranDate = temp
                    }
                }
            }
        }
        // Formats the earliest date back into the same pattern it was parsed from. The other three
        // strings are those read last.
        resSubmittedDates = SubmittedDatesModel(
            sdf.format(tranDate), heldDate,
            rejectedDate, resubmittedDate
        )
        return resSubmittedDates
    }

    /**
     * Returning false lets the SearchView run its default submit action. Filtering already happens
     * on every change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Wiring waits for this callback so the inflated layout exists when drawActivity looks views
     * up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        drawActivity()
    }

    /**
     * Called on each edit. The !! throws on null text, and empty text clears the filter so the
     * full list returns.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        searchQueryText = if (newText!!.length > 0) newText.lowercase(Locale.getDefault()) else null
        populateList()
        return true
    }

    /**
     * Used by the showtime initializer during construction, so it reads only application-wide
     * state and never fragment fields.
     */
    protected fun getApplicationSettingService(): BaseApplicationSettingService {
        return TeamMemberApplication.getAppFactory()
            .getApplicationSettingsService() as BaseApplicationSettingService
    }


    /**
     * Opens a dialog that only its close button can dismiss. A background task loads the item's
     * extra details into the dialog's RecyclerView.
     */
    override fun onMoreItemClick(
        view: View,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel
    ) {
        val dialog: Dialog = Dialog(requireActivity())
        dialog.setCancelable(false)
        val inflater: LayoutInflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_more_information, null)
        dialog.setContentView(dialogView)
        val tvClose = dialogView.findViewById<ImageView>(R.id.btn_close)
        tvClose.setOnClickListener {
            dialog.dismiss()
        }
        val llViewMoreInformation: RecyclerView = dialogView.findViewById(R.id.viewMoreRv)
        llViewMoreInformation.setLayoutManager(
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        )

        CoroutineScope(Dispatchers.Main).launch {
            // Show loading indicator
            if (!loader!!.isEnabled) {
                loader!!.show()
            }

            // Switch to background thread for API request; MoreItemClickWork fills and shows the
            // dialog, or reports an empty list or an error
            withContext(Dispatchers.IO) {
                with(MoreItemClickWork(this@HeldFragment, approvalsDetailsFinalModel, llViewMoreInformation, dialog)) { execute() }
            }
        }

    }

    /**
     * Needs a network connection. It mails the requester of the item through EmailUtils and passes
     * along the demo-mode flag.
     */
    override fun onSecondIconClick(
        view: View,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel
    ) {
        if (!NetworkUtils.networkAvailable()) Toast.makeText(
            context,
            R.string.network_error,
            Toast.LENGTH_LONG
        ).show()
        else {
            val userEmail =
                arrayOf(approvalsDetailsFinalModel.requestUserEmail)
            EmailUtils.approvalsEmailTask(
                activity, approvalsDetailsFinalModel, userEmail,
                702, isDemoModeLogin
            )
        }
    }

    /**
     * Shows the reviewers dialog. A note is set only for review type "Review_All" or "Review_Any",
     * and any other value leaves the text as inflated.
     */
    override fun onReviewersItemClick(
        view: View,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel
    ) {
        val dialog: Dialog = Dialog(requireActivity())
        dialog.setCancelable(false)
        val inflater: LayoutInflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_view_reviewers, null)
        dialog.setContentView(dialogView)
        val tvClose = dialogView.findViewById<ImageView>(R.id.closeButton)
        val reviewType = dialogView.findViewById<TextView>(R.id.tv_review_type)
        if (approvalsDetailsFinalModel.reviewType != "") {
            if (approvalsDetailsFinalModel.reviewType == "Review_All") {
                reviewType.text = context?.resources?.getString(R.string.please_note_req)
            } else if (approvalsDetailsFinalModel.reviewType == "Review_Any") {
                reviewType.text = context?.resources?.getString(R.string.please_note)

            }
        }
        tvClose.setOnClickListener {
            dialog.dismiss()
        }
        val llViewReviewerList: RecyclerView =
            dialogView.findViewById(R.id.rv_reviewers)
        llViewReviewerList.setLayoutManager(
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        )
        // Runs on the main thread before the request and rewrites the model's statuses as a side
        // effect. The collected ids go to the reviewers request.
        val checkedIdsList = getTransactionList(approvalsDetailsFinalModel)
        CoroutineScope(Dispatchers.Main).launch {
            // Show loading indicator
            if (!loader!!.isEnabled) {
                loader!!.show()
            }

            // Switch to background thread for API request; ReviewersItemClickWork fills and shows
            // the dialog, or reports an empty list or an error
            withContext(Dispatchers.IO) {
                with(ReviewersItemClickWork(this@HeldFragment, approvalsDetailsFinalModel, checkedIdsList, llViewReviewerList, dialog)) { execute() }
            }
        }
        // The window size is set right after the request is launched. It applies when the dialog
        // is shown, whichever path shows it.
        val window = dialog.window
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Opens the discussion screen for the item. activityObjectId must parse as a Long, or toLong
     * throws. The assignment id is passed as text only when present.
     */
    override fun onInfoClick(
        view: View,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel
    ) {
        if (!isDemoModeLogin) {
            activity?.finish()
        }
        val intent = Intent(activity, DiscussionsActivity::class.java).apply {
            putExtra("isFromApprovals", true)
            putExtra("isFrom", "held")
            putExtra("activityObjectId", approvalsDetailsFinalModel.activityObjectId!!.toLong())
            if (approvalsDetailsFinalModel.assignmentId != null) {
                putExtra("assignmentObjectId", approvalsDetailsFinalModel.assignmentId.toString())
            }
        }
        startActivity(intent)
    }

    /**
     * Accept path. getTransactionList is called only to rewrite the model's statuses to "APPROVED"
     * before prepareSaveData reads the model, and its ids are not used. The rewrite also happens
     * in demo mode, where no request is sent.
     */
    override fun onDetailsClick(
        view: View,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel
    ) {
        getTransactionList(approvalsDetailsFinalModel)
        val secureCodeFlagList = ArrayList<String?>()
        for (i in 0 until approvalsDetailsFinalModel.updateListItems.size) {
            secureCodeFlagList.add(approvalsDetailsFinalModel.updateListItems[i].secureCodeFlag)
        }
        if ((secureCodeFlagList?.size ?: 0) > 0 && secureCodeFlagList.contains("Y")) {
            // The condition reduces to !canAssignSecureCode. For example, view-only access (view
            // true, assign false) is blocked, and assign access passes whatever the view flag is.
            // The check applies only when some update item is flagged "Y".
            if (!canAssignSecureCode && !canViewSecureCode || canViewSecureCode && !canAssignSecureCode) {
                Alert(context, context?.resources?.getString(R.string.canNotAccept)).showAlert()
                return
            }
        }
        if (!isDemoModeLogin) callSaveApi(
            WebServiceRestRequest.getInstance()!!.prepareSaveData(
                approvalsDetailsFinalModel, userId, "admin",
                "accept", ""
            )
        )
    }

    /**
     * Remove-hold path. It sends the model as it stands, with no status rewrite and no secure-code
     * check, and sends nothing in demo mode.
     */
    override fun onDialogOptionOneClick(
        view: View,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel
    ) {
        if (!isDemoModeLogin)
            callSaveApi(
                WebServiceRestRequest.getInstance()!!.prepareSaveData(
                    approvalsDetailsFinalModel, userId, "admin",
                    "remove hold", ""
                )
            )
    }

    /**
     * Reject path. The secure-code rule matches accept but shows the reject message. Outside demo
     * mode the host activity finishes before RejectActivity starts with the item, the checked
     * items and the grouping type.
     */
    override fun onDialogOptionTwoClick(
        view: View,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel
    ) {
        val secureCodeFlagList = ArrayList<String?>()
        for (i in 0 until approvalsDetailsFinalModel.updateListItems.size) {
            secureCodeFlagList.add(approvalsDetailsFinalModel.updateListItems[i].secureCodeFlag)
        }
        if ((secureCodeFlagList?.size ?: 0) > 0 && secureCodeFlagList.contains("Y")) {
            if (!canAssignSecureCode && !canViewSecureCode || canViewSecureCode && !canAssignSecureCode) {
                Alert(
                    context,
                    context?.resources?.getString(R.string.canNotReject)
                ).showAlert()
                return
            }
        }
        if (!isDemoModeLogin) {
            activity?.finish()
        }
        val intent = Intent(context, RejectActivity::class.java).apply {
            putExtra("rejectedItemData", approvalsDetailsFinalModel)
            putExtra("checkedItemsList", checkedItemsList)
            putExtra("selectedSpinnerType", selectedSpinnerType)
            putExtra("isFrom", "held")
        }
        context?.startActivity(intent)
    }

    /**
     * Override path. It has no secure-code check, and passes the same extras as reject under the
     * key "overrideItemsData".
     */
    override fun onDialogOptionThreeClick(
        view: View,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel
    ) {
        if (!isDemoModeLogin) {
            activity?.finish()
        }
        val i = Intent(getContext(), OverrideActivity::class.java)
        i.putExtra("overrideItemsData", approvalsDetailsFinalModel)
        i.putExtra("checkedItemsList", checkedItemsList)
        i.putExtra("selectedSpinnerType", selectedSpinnerType)
        i.putExtra("isFrom", "held")
        context?.startActivity(i)
    }

    /**
     * The filter item reveals the search bar and its divider and stores both views, which
     * closeSearchBar later hides again.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_filter -> {
                searchBar = activity?.findViewById<View>(R.id.search_bar) as LinearLayout
                searchBar!!.setVisibility(View.VISIBLE)
                searchBarListDivider = activity?.findViewById(R.id.search_bar_list_divider)
                searchBarListDivider!!.visibility = View.VISIBLE
            }
        }
        return super.onOptionsItemSelected(item)
    }

/**
 * Status details open once the save succeeds; a failure shows the server's error (CallSaveApi.kt).
 */
private fun callSaveApi(payload: JSONObject) {
    // This one-argument method posts a payload. The two-argument call below resolves to a
    // different callSaveApi, so this is not recursion. The loader is shown on the main thread
    // before the IO switch.
    CoroutineScope(Dispatchers.Main).launch {
        // Show loading indicator
        if (!loader!!.isEnabled) {
            loader!!.show()
        }

        // Switch to background thread for API request
        withContext(Dispatchers.IO) {
            callSaveApi(this@HeldFragment, payload)
        }
    }
}

}
