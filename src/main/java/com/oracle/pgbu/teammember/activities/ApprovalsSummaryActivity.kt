/*
 * Builds the approvals summary screen, which groups approval rows into Project, Resource or Review
 * lists with pending, held and rejected counts and shows them in a RecyclerView. The loads in
 * onResume and onRefresh end in showApprovalSummary on the main thread.
 * updateUIForSelectedItemsSpinner rebuilds finalApprovalsSummaryList from
 * approvalsSummaryProjectList for the grouping type stored in shared preferences. populateList
 * narrows that list by the search text. The checked rows live in shared preferences under
 * "checkedItemsList", which the checkbox, spinner, search and Next paths read back to tick rows
 * and colour the Next button. onNextClick opens StatusApprovalsDetailsActivity, asking for
 * confirmation first when the checked rows hold more than 500 items in total.
 */
package com.oracle.pgbu.teammember.activities

import android.app.AlertDialog
import android.app.SearchManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import teammember.adapters.ApprovalSummaryAdapter
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ApprovalsSummaryListModel
import com.oracle.pgbu.teammember.model.ReviewersModel
import com.oracle.pgbu.teammember.model.StatusCountModel
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile
import com.oracle.pgbu.teammember.utils.SortingUtils

import java.util.LinkedList
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import com.oracle.pgbu.teammember.rest.RestResponse
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is its own listener for spinner selection, pull to refresh, search text changes and
 * adapter checkbox clicks, so all of these funnel into the same rebuild methods and share the
 * fields below.
 */
class ApprovalsSummaryActivity : TeamMemberActivity(), AdapterView.OnItemSelectedListener,
    SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, ApprovalSummaryAdapter.OnCheckBoxClickListener {
    var restResponse: Deferred<RestResponse>? = null
    private var toolbar: Toolbar? = null
    private var mDrawerLayout: DrawerLayout? = null
    private var noUpdatesAvailableLayout: RelativeLayout? = null
    private var noResults: TextView? = null
    private var noTasksToView: TextView? = null
    private var groupBySpinner: Spinner? = null
    private var searchView: SearchView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Read from the "user_id" preference in onCreate. getFinalReviewersList compares it against
     * each project's reviewer list to split rows into Review Required and No Review Required.
     */
    private var userId = ""
    /**
     * Cached copy of the checked rows read from shared preferences. It stays null until the first
     * read, which is why the button colour checks test for null before testing the size.
     */
    private var checkedItemsList: ArrayList<StatusCountModel>? = null
    private var pendingCountText: TextView? = null
    private var heldCountText: TextView? = null
    private var rejectedCountText: TextView? = null
    /**
     * Sums of the counts over the rows currently shown. They are reset to zero and recomputed on
     * every rebuild, so they never carry over from a previous grouping or search.
     */
    private var totalPendingCount = 0
    private var totalHeldCount = 0
    private var totalRejectedCount = 0
    private var groupByLayout: ConstraintLayout? = null
    private var versionListSeparator: View? = null
    private var nextButton: Button? = null
    private var searchBar: LinearLayout? = null
    private var searchBarListDivider: View? = null
    private lateinit var approvalsSummaryListAdapter: ApprovalSummaryAdapter
    private var searchQueryText: String? = null
    /**
     * Both super user flags are read in onCreate. initActivity uses them to decide whether the
     * Review grouping is offered in the spinner.
     */
    private var isProjectSuperUser: Boolean = false
    private var isSuperUser: Boolean = false
    private var summaryMenu: Menu? = null
    /**
     * Parent job for the load coroutines started in onResume and onRefresh. Cancelling it in
     * onDestroy stops any load still running when the activity goes away.
     */
    private val loadJob = Job()
    /**
     * Spinner choices actually in use. Spinner positions index into this array, so it must be the
     * same array the ArrayAdapter was built with.
     */
    private var filterBy = arrayOf("Project", "Resource", "Review")
    private val filterByType = arrayOf("Project", "Resource", "Review")
    private val filterByList = arrayOf("Project", "Resource")
    // ArrayList to hold Approval summary list
    var approvalsSummaryProjectList: MutableList<ApprovalsSummaryListModel> = ArrayList()
    /**
     * Per project reviewer data used only by the Review grouping. Projects with no entry here
     * never appear in that grouping.
     */
    var reviewersList: MutableList<ReviewersModel> = ArrayList()

    // ArrayList holding the final Summary list based on Project, Resource and Reviewer
    private var finalApprovalsSummaryList: MutableList<StatusCountModel> = ArrayList()
    /**
     * Rows handed to the adapter by populateList. When there is no search text it is the same list
     * object as finalApprovalsSummaryList, so ticking a row in one also ticks it in the other.
     */
    private var filterApprovalsSummaryList: MutableList<StatusCountModel> = ArrayList()
    /**
     * The default is overwritten from the "reviewType" preference each time
     * updateUIForSelectedItemsSpinner runs.
     */
    private var selectedSpinnerType = "Project" // Type of spinner selected

    override fun getUserAccessRelatedPreferences(): SharedPreferences {
        return userAccessRelatedPreferences
    }

    /**
     * Looks up the views and wires the listeners, then builds the list. It relies on onCreate
     * having set the layout and the super user flags first, because the spinner choices depend on
     * those flags.
     */
    fun initActivity() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout!!.setOnRefreshListener(this)
        groupBySpinner = findViewById(R.id.groupBySpinner)
        groupBySpinner!!.setOnItemSelectedListener(this)
        noResults = findViewById(R.id.noResults)
        noTasksToView = findViewById(R.id.noTasksToView)
        noUpdatesAvailableLayout = findViewById(R.id.noUpdatesAvailableLayout)
        groupByLayout = findViewById(R.id.groupByLayout)
        versionListSeparator = findViewById(R.id.version_list_separator)
        nextButton = findViewById(R.id.next)
        // Super users get all three groupings. Everyone else gets only Project and Resource.
        filterBy = if (isProjectSuperUser || isSuperUser) {
            filterByType
        } else {
            filterByList
        }

        // Create an ArrayAdapter using the string array and a default spinner layout
        val adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, filterBy)

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Apply the adapter to the spinner
        groupBySpinner!!.adapter = adapter
        adapter.notifyDataSetChanged()
        recyclerView = findViewById(R.id.versionList)
        recyclerView!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        pendingCountText = findViewById(R.id.pendingTxtCount)
        heldCountText = findViewById(R.id.heldTxtCount)
        rejectedCountText = findViewById(R.id.rejectedTxtCount)
        // searchView is assigned inside setupSearchView, so the query listener can only be
        // attached after that call.
        setupSearchView()
        searchView?.setOnQueryTextListener(this)
        // Runs last because it touches nearly every view looked up above and sets the spinner
        // selection from the saved grouping type.
        updateUIForSelectedItemsSpinner()
    }

    /**
     * Configures the search field found in the layout: its accessibility description, searchable
     * info for this activity's component, an always expanded field and the approval specific hint.
     */
    private fun setupSearchView() {
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        searchView = findViewById<View>(R.id.global_search_view) as SearchView
        searchView?.setMaxWidth(850)
        val searchTextView =
            searchView!!.findViewById<View>(R.id.search_src_text) as TextView
        searchTextView.setContentDescription(getText(R.string.enter_filter_text))
        val searchableInfo = searchManager.getSearchableInfo(componentName)
        searchView?.setSearchableInfo(searchableInfo)
        searchView?.setIconifiedByDefault(false)
        searchView?.setQueryHint(getText(R.string.common_hints_searchtext_approve))
    }

    /**
     * Passes only the grouping type to the details screen. The checked rows themselves are kept in
     * shared preferences under "checkedItemsList" rather than in the intent.
     */
    private fun callDetailsApi() {
        val intent = Intent(context, StatusApprovalsDetailsActivity::class.java)
        intent.putExtra("selectedSpinnerType", selectedSpinnerType)
        startActivity(intent)
    }

    /**
     * Groups rows by the key projectName + "-" + projectId in first seen order, since a
     * LinkedHashMap is used. For example, two rows named "Bridge" with id "B1" both land under
     * "Bridge-B1". A null input gives an empty map, and every group created holds at least one
     * row.
     */
    private fun doGroupingByProject(list: List<ApprovalsSummaryListModel>?): Map<String, List<ApprovalsSummaryListModel>> {
        val grouping: MutableMap<String, MutableList<ApprovalsSummaryListModel>> = LinkedHashMap()
        if (list != null) {
            for (event in list) {
                if (grouping.keys.contains(event.projectName + "-" + event.projectId)) {
                    grouping[event.projectName + "-" + event.projectId]!!.add(event)
                } else {
                    val events: MutableList<ApprovalsSummaryListModel> = LinkedList()
                    events.add(event);
                    grouping[event.projectName + "-" + event.projectId] = events
                }
            }
        }
        return grouping
    }

    /**
     * Uses the same key as doGroupingByProject. getStatusResourceCounts calls it on a single
     * resource's rows to split them into one group per project.
     */
    private fun doGroupingByProjectForResource(list: List<ApprovalsSummaryListModel>?): Map<String, List<ApprovalsSummaryListModel>> {
        val grouping: MutableMap<String, MutableList<ApprovalsSummaryListModel>> = LinkedHashMap()
        if (list != null) {
            for (event in list) {
                if (grouping.keys.contains(event.projectName + "-" + event.projectId)) {
                    grouping[event.projectName + "-" + event.projectId]!!.add(event)
                } else {
                    val events: MutableList<ApprovalsSummaryListModel> = LinkedList()
                    events.add(event);
                    grouping[event.projectName + "-" + event.projectId] = events
                }
            }
        }
        return grouping
    }

    /**
     * Uses the same project key as doGroupingByProject. It is applied to rows already narrowed to
     * projects that have reviewer data.
     */
    private fun doGroupingByProjectReviewer(list: List<ApprovalsSummaryListModel>?): Map<String, List<ApprovalsSummaryListModel>> {
        val grouping: MutableMap<String, MutableList<ApprovalsSummaryListModel>> = LinkedHashMap()
        if (list != null) {
            for (event in list) {
                if (grouping.keys.contains(event.projectName + "-" + event.projectId)) {
                    grouping[event.projectName + "-" + event.projectId]!!.add(event)
                } else {
                    val events: MutableList<ApprovalsSummaryListModel> = LinkedList()
                    events.add(event);
                    grouping[event.projectName + "-" + event.projectId] = events
                }
            }
        }
        return grouping
    }

    /**
     * Groups rows by resourceObjectId in first seen order. Rows with an empty resource id share
     * the bucket "No Resource Assigned", so all unassigned rows form a single group.
     */
    private fun doGroupingByResource(list: List<ApprovalsSummaryListModel>?): Map<String, List<ApprovalsSummaryListModel>> {
        val grouping: MutableMap<String, MutableList<ApprovalsSummaryListModel>> = LinkedHashMap()
        if (list != null) {
            for (event in list) {
                val key = if (event.resourceObjectId == "") "No Resource Assigned" else event.resourceObjectId
                if (grouping.keys.contains(key)) {
                    grouping[key]!!.add(event)
                } else {
                    val events: MutableList<ApprovalsSummaryListModel> = LinkedList()
                    events.add(event)
                    // Stores under the same key computed above, so a later row with an empty id
                    // finds the "No Resource Assigned" bucket through the contains check.
                    if (event.resourceObjectId != "") {
                        grouping[event.resourceObjectId!!] = events
                    } else if (event.resourceObjectId == "") {
                        grouping["No Resource Assigned"] = events
                    }
                }
            }
        }
        return grouping
    }

    /**
     * Builds the Review grouping as two sections, each seeded with a header row that has zero
     * counts. A project row goes into the first section when its ReviewersModel lists userId and
     * into the second otherwise. A row is added once for every ReviewersModel whose projectId
     * matches, so a row with no matching entry is dropped.
     */
    private fun getFinalReviewersList(
        reviewersList: List<ReviewersModel>,
        statusReviewerCountList: List<StatusCountModel>
    ): MutableList<StatusCountModel> {
        val mFinalReviewersList: MutableList<StatusCountModel> = ArrayList()
        val reviewRequiredList: MutableList<StatusCountModel> = ArrayList()
        val noReviewRequiredList: MutableList<StatusCountModel> = ArrayList()
        // Header rows carry only a label in the resource name position and zero counts, so they
        // add nothing to the totals computed later.
        reviewRequiredList.add(
            StatusCountModel(
                "",
                "",
                "",
                "Review Required",
                "",
                0,
                0,
                0,
                "",
                "",
                "",
                false
            )
        )
        noReviewRequiredList.add(
            StatusCountModel(
                "",
                "",
                "",
                "No Review Required",
                "",
                0,
                0,
                0,
                "",
                "",
                "",
                false
            )
        )
        // Compares projectObjectId on the count row with projectId on the reviewer entry. This
        // requires reviewersList to be non-null on any reviewer entry that matches a row.
        for (statusCountModel in statusReviewerCountList) {
            for (reviewersModel in reviewersList) {
                if (statusCountModel.projectObjectId == reviewersModel.projectId) {
                    if (reviewersModel.reviewersList!!.contains(userId)) {
                        reviewRequiredList.add(statusCountModel)
                    } else {
                        noReviewRequiredList.add(statusCountModel)
                    }
                }
            }
        }
        // Each section is sorted on its own and then appended in order, so every Review Required
        // row comes before every No Review Required row.
        mFinalReviewersList.clear()
        mFinalReviewersList.addAll(SortingUtils.doApprovalsProjectSortingByAlphabeticOrder(reviewRequiredList))
        mFinalReviewersList.addAll(SortingUtils.doApprovalsProjectSortingByAlphabeticOrder(noReviewRequiredList))
        return mFinalReviewersList
    }

    /**
     * Keeps the approval rows whose projectObjectId matches a reviewer entry's projectId. A row is
     * added once per matching entry, so a project with two reviewer entries contributes its rows
     * twice.
     */
    private fun getReviewProjectListList(
        reviewersList: List<ReviewersModel>,
        approvalsSummaryProjectList: List<ApprovalsSummaryListModel>
    ): List<ApprovalsSummaryListModel> {
        val reviewersProjectList: MutableList<ApprovalsSummaryListModel> = ArrayList()
        for (approvals in approvalsSummaryProjectList) {
            for (reviewers in reviewersList) {
                if (approvals.projectObjectId == reviewers.projectId) {
                    reviewersProjectList.add(approvals)
                }
            }
        }
        return reviewersProjectList
    }

    /**
     * Makes one count row per group and copies the project and resource fields from the group's
     * first row. Matching on status uses substring contains, so a row adds to each counter whose
     * word appears in its status. For example, statuses Pending, Held, Approved and Rejected give
     * pending 2, held 1 and rejected 1.
     */
    private fun getStatusProjectCounts(grouping: Map<String, List<ApprovalsSummaryListModel>>): MutableList<StatusCountModel> {
        val statusCountList: MutableList<StatusCountModel> = ArrayList()
        for (key in grouping.keys) {
            val projectList: MutableList<StatusCountModel> = ArrayList()
            val approvalsSummaryList = grouping[key]

            projectList.clear()
            var pendingCount = 0
            var heldCount = 0
            var rejectedCount = 0
            if (approvalsSummaryList != null) {
                for (i in approvalsSummaryList.indices) {
                    // Approved rows count toward the pending total, so the pending figure is
                    // Pending plus Approved.
                    if (approvalsSummaryList[i].csuStatus.contains("Pending") || approvalsSummaryList[i].csuStatus.contains(
                            "Approved"
                        )
                    ) {
                        pendingCount++
                    }
                    if (approvalsSummaryList[i].csuStatus.contains("Held")) {
                        heldCount++
                    }
                    if (approvalsSummaryList[i].csuStatus.contains("Rejected")) {
                        rejectedCount++
                    }
                }
            }
            // Index 0 is always present because the grouping methods only create non-empty groups.
            statusCountList.add(
                StatusCountModel(
                    approvalsSummaryList!![0].projectName,
                    approvalsSummaryList[0].projectObjectId,
                    approvalsSummaryList[0].projectId,
                    approvalsSummaryList[0].resourceActualName,
                    approvalsSummaryList[0].resourceObjectId,
                    pendingCount,
                    heldCount,
                    rejectedCount,
                    approvalsSummaryList[0].userShortName,
                    approvalsSummaryList[0].rsrcShortName,
                    approvalsSummaryList[0].resourceActualName,
                    false
                )
            )
        }
        return statusCountList
    }

    /**
     * For each resource group, adds one header row and then one count row per project of that
     * resource. For example, a resource with two rows in project A and one row in project B
     * produces a header plus rows counting 2 and 1. The header takes its name from the first row
     * after alphabetic sorting.
     */
    private fun getStatusResourceCounts(grouping: Map<String, List<ApprovalsSummaryListModel>>): MutableList<StatusCountModel> {
        val statusCountList: MutableList<StatusCountModel> = ArrayList()
        val mGroupedList: MutableMap<String, List<ApprovalsSummaryListModel>> = LinkedHashMap()
        for (key in grouping.keys) {
            val mTaskDetails: MutableList<ApprovalsSummaryListModel> = ArrayList()
            val statusResourcesCountList: MutableList<StatusCountModel> = ArrayList()
            mTaskDetails.clear()
            statusResourcesCountList.clear()
            val summaryList = grouping[key]!!

            //list holding the sorted values
            val mSortingList: List<ApprovalsSummaryListModel> =
                SortingUtils.doApprovalsProjectsSortingByAlphabeticOrder(summaryList)
            // Splits this resource's rows by project key, keeping first seen order, so each
            // project becomes its own count row under the header.
            val groupedList =
                doGroupingByProjectForResource(summaryList)
            // An empty resource id on the first sorted row means this is the "No Resource
            // Assigned" bucket, so the header is labelled "No Associated Resource" instead of a
            // resource name.
            if (mSortingList[0].resourceObjectId == "") {
                statusCountList.add(
                    StatusCountModel(
                        "",
                        "",
                        "",
                        "No Associated Resource",
                        "",
                        0,
                        0,
                        0,
                        "",
                        "",
                        "",
                        false
                    )
                )
            } else {
                statusCountList.add(
                    StatusCountModel(
                        "",
                        "",
                        "",
                        mSortingList[0].resourceActualName,
                        "",
                        0,
                        0,
                        0,
                        mSortingList[0].userShortName,
                        mSortingList[0].rsrcShortName,
                        mSortingList[0].resourceActualName,
                        false
                    )
                )
            }
            // Each count row takes its project fields from the project sub-group. Its resource
            // name comes from the header's sorted first row, so every row under one header shows
            // the same name.
            for (secondKey in groupedList.keys) {
                val groupedApprovalsList = groupedList[secondKey]
                var pendingCount = 0
                var heldCount = 0
                var rejectedCount = 0
                if (groupedApprovalsList != null) {
                    for (i in groupedApprovalsList.indices) {
                        if (groupedApprovalsList[i].csuStatus.contains("Pending") || groupedApprovalsList[i].csuStatus.contains(
                                "Approved"
                            )
                        ) {
                            pendingCount++
                        }
                        if (groupedApprovalsList[i].csuStatus.contains("Held")) {
                            heldCount++
                        }
                        if (groupedApprovalsList[i].csuStatus.contains("Rejected")) {
                            rejectedCount++
                        }
                    }
                }
                // Index 0 is always present because doGroupingByProjectForResource only creates
                // non-empty groups.
                statusCountList.add(
                    StatusCountModel(
                        groupedApprovalsList!![0].projectName,
                        groupedApprovalsList[0].projectObjectId,
                        groupedApprovalsList[0].projectId,
                        mSortingList[0].resourceActualName,
                        groupedApprovalsList[0].resourceObjectId,
                        pendingCount,
                        heldCount,
                        rejectedCount,
                        groupedApprovalsList[0].userShortName,
                        groupedApprovalsList[0].rsrcShortName,
                        groupedApprovalsList[0].resourceActualName,
                        false
                    )
                )
            }
        }
        return statusCountList
    }

    /**
     * cancelSearch
     * Clears the search query, hides the search bar and calls "populateList()"
     * with no search text
     */
    fun cancelSearch(view: View?) {
        // searchBar and searchBarListDivider are only looked up when the search menu action is
        // chosen, so this must not run before that action has opened the bar.
        searchQueryText = null
        searchView!!.setQuery(null, true)
        searchBar!!.visibility = View.GONE
        searchBarListDivider!!.visibility = View.GONE
        populateList()
    }

    /**
     * Sums pending, held and rejected counts over the checked rows. For example, rows of 300 and
     * 250 give 550, which is above 500 and raises a confirmation dialog first. Either way, the
     * details screen only opens when the network is available.
     */
    fun next(checkedItemsList: ArrayList<StatusCountModel>) {
        var count = 0
        for (i in checkedItemsList.indices) {
            count += checkedItemsList[i].pendingCount + checkedItemsList[i].heldCount + checkedItemsList[i].rejectedCount
        }
        // Only the positive button continues to the details screen. Cancel dismisses the dialog,
        // and the dialog cannot be closed by tapping outside it.
        if (count > 500) {
            val dialog = AlertDialog.Builder(
                context
            ).setMessage(resources.getString(R.string.Apply_filter_on_results))
                .setTitle("")
                .setPositiveButton(
                    R.string.string_ok
                ) { dialogInterface, which ->
                    if (NetworkUtils.networkAvailable()) {
                        callDetailsApi()
                    } else {
                        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
                    }
                }
                .setNegativeButton(
                    R.string.string_cancel
                ) { dialogInterface, which -> dialogInterface.dismiss() }
                .setCancelable(false)
                .create()
            dialog.show()
        } else {
            if (NetworkUtils.networkAvailable()) {
                callDetailsApi()
            } else {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Back toggles the navigation drawer, closing it if open and opening it otherwise, so this
     * method never leaves the screen.
     */
    override fun onBackPressed() {
        if (mDrawerLayout!!.isDrawerOpen(Gravity.START)) {
            mDrawerLayout!!.closeDrawer(Gravity.START)
        } else {
            mDrawerLayout!!.openDrawer(Gravity.START)
        }
    }

    /**
     * Reads the checked list from shared preferences and writes it back unchanged, then colours
     * the Next button: blue when at least one row is checked, grey when none are.
     */
    override fun onCheckBoxClicked() {
        val checkedItemsList =
            SharedPreferencesFile.getArrayList("checkedItemsList", context)
        SharedPreferencesFile.saveArrayList(
            checkedItemsList,
            "checkedItemsList",
            context
        )
        if (checkedItemsList.size > 0) {
            nextButton!!.setBackgroundResource(R.drawable.next_button_blue)
        } else {
            nextButton!!.setBackgroundResource(R.drawable.next_button_grey)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.approvals_summary_activity)
        // Falls back to an empty string when no user id is stored, so the reviewer membership
        // check runs with an empty id instead of failing.
        userId = userAccessRelatedPreferences.getString("user_id", "")!!
        isProjectSuperUser = userAccessRelatedPreferences.getBoolean("isProjectSuperUser", false)
        isSuperUser = userAccessRelatedPreferences.getBoolean("isSuperUser", false)
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar?.setNavigationIcon(R.drawable.ic_menu)
        toolbar?.setNavigationContentDescription(R.string.open_navigation)
        setupDrawer(toolbar, mDrawerLayout, 3)
        // When the screen has unsaved changes, the user must confirm the cancel alert before the
        // drawer opens.
        toolbar?.setNavigationOnClickListener {
            if (isDirtyActivity) {
                showCancelAlert(
                    R.string.cancel_alert_message
                ) { dialog, which -> mDrawerLayout!!.openDrawer(Gravity.START) }
            } else {
                mDrawerLayout!!.openDrawer(Gravity.START)
            }
        }
    }

    /**
     * Keeps the menu reference so updateUIForSelectedItemsSpinner can show or hide the search
     * action. The edit and save actions from the shared menu are always hidden on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.Navigation_Approve_status)
        val inflater: MenuInflater = menuInflater
        summaryMenu = menu
        inflater.inflate(R.menu.global_search_menu, menu)
        menu!!.findItem(R.id.action_edit).isVisible = false
        menu.findItem(R.id.action_save).isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Cancelling loadJob stops the loads in flight, and the loader is dismissed so it does not
     * outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadJob.cancel()
        dismissLoader()
    }

    /**
     * onItemSelected
     * This method is called on selecting spinner item values
     * searchQueryText will be set to null, the selected type is saved and
     * the list is rebuilt for the selected type
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A new grouping always starts unfiltered. The search text is cleared before the list is
        // rebuilt.
        searchQueryText = null
        searchView!!.setQuery(null, true)
        selectedSpinnerType = filterBy[position]
        groupBySpinner!!.setSelection(position)
        // The type must be saved before updateUIForSelectedItemsSpinner runs, because that method
        // reads the grouping type back from preferences rather than from this field.
        SharedPreferencesFile.setReviewType("reviewType", selectedSpinnerType, context)
        // Uses the cached checked list without rereading preferences. Null or empty means the
        // button is grey.
        if (checkedItemsList != null) {
            if (checkedItemsList!!.size > 0) {
                nextButton!!.setBackgroundResource(R.drawable.next_button_blue)
            } else {
                nextButton!!.setBackgroundResource(R.drawable.next_button_grey)
            }
        } else {
            nextButton!!.setBackgroundResource(R.drawable.next_button_grey)
        }
        updateUIForSelectedItemsSpinner()
    }

    /**
     * Rereads the checked rows from preferences before deciding, so the cached list is current.
     * With nothing checked it shows a prompt instead of continuing.
     */
    fun onNextClick(view: View?) {
        if (NetworkUtils.networkAvailable()) {
            //Load the Details by selecting the Project, Resource or Reviewer
            checkedItemsList = SharedPreferencesFile.getArrayList("checkedItemsList", context)
            if (checkedItemsList!!.size > 0) {
                next(checkedItemsList!!)
            } else {
                dismissLoader()
                Toast.makeText(this, "Please select an item from list", Toast.LENGTH_SHORT).show()
            }
            // Rebuilds the options menu after each Next press, whether or not the details screen
            // opened.
            invalidateOptionsMenu()
        } else {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.home -> mDrawerLayout?.openDrawer(Gravity.START)
            // Assigns the search bar and divider fields here, and cancelSearch depends on them.
            // The bar is only made visible, and filtering happens through onQueryTextChange.
            R.id.action_search -> {
                searchBar = findViewById<View>(R.id.task_searchBar) as LinearLayout
                searchBar!!.visibility = View.VISIBLE
                searchBarListDivider =
                    findViewById(R.id.searchBarListDivider)
                searchBarListDivider!!.visibility = View.VISIBLE
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
    /**
     * Returning false leaves submit handling to the SearchView. Filtering happens on every text
     * change, not on submit.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * onQueryTextChange
     * @param newText the current search text
     * This method is called on search (both clear the text and write the search text)
     * on clear search text, empty string will get passed and will make call to the
     * populateList() method with no filters applied
     */
    override fun onQueryTextChange(newText: String): Boolean {
        // Stores the text in lowercase so populateList can compare it against lowercased names.
        // Empty text becomes null, which populateList treats as no filter.
        searchQueryText = if (newText.length > 0) {
            newText.lowercase(Locale.ROOT)
        } else {
            null
        }
        if (checkedItemsList != null) {
            if (checkedItemsList!!.size > 0) {
                nextButton!!.setBackgroundResource(R.drawable.next_button_blue)
            } else {
                nextButton!!.setBackgroundResource(R.drawable.next_button_grey)
            }
        } else {
            nextButton!!.setBackgroundResource(R.drawable.next_button_grey)
        }
        // Every keystroke rebuilds the shown list and recomputes the totals.
        populateList()
        return true
    }

    /**
     * Clears the search and stops the swipe spinner at once. The loader shown by showLoader stands
     * in for it while loading.
     */
    override fun onRefresh() {
        searchQueryText = null
        searchView!!.setQuery(null, true)
        if (swipeRefreshLayout!!.isRefreshing) {
            swipeRefreshLayout!!.isRefreshing = false
        }
        if (NetworkUtils.networkAvailable()) {
            // Runs on the main thread under loadJob. withContext suspends until
            // loadApprovalSummary finishes on the IO dispatcher, so showApprovalSummary only runs
            // after the load. Without network nothing is reloaded.
            CoroutineScope(Dispatchers.Main + loadJob).launch {
                showLoader()
                withContext(Dispatchers.IO) {
                    loadApprovalSummary()
                }
                withContext(Dispatchers.Main) {
                    showApprovalSummary()
                }
            }
        } else {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reloads each time the screen resumes, and these coroutines are also cancelled through
     * loadJob in onDestroy.
     */
    override fun onResume() {
        super.onResume()
        CoroutineScope(Dispatchers.Main + loadJob).launch {
            showLoader()
            // Without network the load is skipped, but showApprovalSummary still runs with
            // whatever data is already held.
            if (NetworkUtils.networkAvailable()) {
                withContext(Dispatchers.IO) {
                    loadApprovalSummary()
                }
            } else {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show()
            }
            withContext(Dispatchers.Main) {
                showApprovalSummary()
            }
        }
    }

    /**
     * populateList
     * This method calls on the Actions like
     * 1. text gets entered in search
     * 2. cancel search with X button
     * 3. on clear search text
     * update the list based on which filter getting applied (Project, Resource or Review)
     */
    fun populateList() {
        // Builds the shown list from the search text. With text, rows are rebuilt from the project
        // grouping and a row is kept only when every whitespace separated term matches one of its
        // fields. Without text, the unfiltered finalApprovalsSummaryList is shown. Totals and
        // checkbox ticks are then recomputed for the shown rows.
        filterApprovalsSummaryList = ArrayList()
        if (searchQueryText != null && searchQueryText!!.length > 0) {
            // This local list shadows the field of the same name, so searching never changes the
            // unfiltered list.
            val finalApprovalsSummaryList: MutableList<StatusCountModel> = ArrayList()
            searchQueryText!!.lowercase(Locale.ROOT)
            val groupingProjects =
                doGroupingByProject(approvalsSummaryProjectList)

            //list holding the sorted values
            val mProjectsSortingList =
                getStatusProjectCounts(groupingProjects)
            val mFinalProjectsSortingList: List<StatusCountModel> =
                SortingUtils.doApprovalsProjectSortingByAlphabeticOrder(mProjectsSortingList)
            finalApprovalsSummaryList.clear()
            finalApprovalsSummaryList.addAll(mFinalProjectsSortingList)
            // Terms come from the text already lowercased in onQueryTextChange. For example,
            // "alpha 12" yields ["alpha", "12"].
            val queryTerms = searchQueryText!!.split("\\s+".toRegex()).toTypedArray()
            for (i in finalApprovalsSummaryList.indices) {
                val summaryItem = finalApprovalsSummaryList[i]
                var counter = 0
                for (k in queryTerms.indices) {
                    val projectName = summaryItem.projectName
                    val projectId = summaryItem.projectId
                    val resourceName = summaryItem.resourceActualName
                    // Each branch adds at most one per term, so counter counts how many terms
                    // matched. In Project mode a term may match the project name or project id,
                    // and the row must also have a projectObjectId.
                    if (selectedSpinnerType == "Project") {
                        if (projectName != null && summaryItem.projectObjectId != null) {
                            if (projectName.lowercase(Locale.ROOT).contains(queryTerms[k]) || projectId!!
                                    .lowercase(Locale.ROOT).contains(queryTerms[k])
                            ) {
                                counter = counter + 1
                            }
                        }
                    } else if (selectedSpinnerType == "Review") {
                        if (projectName != null && projectName.lowercase(Locale.ROOT).contains(queryTerms[k])) {
                            counter = counter + 1
                        } else if (projectId != null && projectId.lowercase(Locale.ROOT).contains(
                                queryTerms[k]
                            )
                        ) {
                            counter = counter + 1
                        }
                    } else {
                        if (resourceName != null && resourceName != "" &&
                            resourceName.lowercase(
                                Locale.ROOT
                            ).contains(queryTerms[k])
                        ) {
                            counter = counter + 1
                        } else if (projectId != null && projectId != "" &&
                            projectId.lowercase(
                                Locale.ROOT
                            ).contains(queryTerms[k])
                        ) {
                            counter = counter + 1
                        } else if (projectName != null && projectName != "" &&
                            projectName.lowercase(
                                Locale.ROOT
                            ).contains(queryTerms[k])
                        ) {
                            counter = counter + 1
                        }
                    }
                }
                // All terms must match. For example, a row named "Alpha Build" with id "P-12"
                // matches both "alpha" and "12" and is kept, while "Alpha Build" with id "P-7"
                // matches only one and is dropped.
                if (counter == queryTerms.size) {
                    filterApprovalsSummaryList.add(summaryItem)
                }
            }
            // With no matches, the list is hidden and the no results label is shown instead.
            if (filterApprovalsSummaryList.size == 0) {
                noResults!!.visibility = View.VISIBLE
                noResults!!.setText(R.string.label_no_results)
                noTasksToView!!.visibility = View.GONE
                recyclerView!!.visibility = View.GONE
            } else {
                noResults!!.visibility = View.GONE
                noTasksToView!!.visibility = View.GONE
                recyclerView!!.visibility = View.VISIBLE
            }
        } else {
            noResults!!.visibility = View.GONE
            noTasksToView!!.visibility = View.GONE
            recyclerView!!.visibility = View.VISIBLE
            // Shares the list object rather than copying it, so the checkbox ticks set below also
            // land in finalApprovalsSummaryList.
            filterApprovalsSummaryList = finalApprovalsSummaryList
        }
        // Totals cover only the rows shown. Header rows carry zero counts, so they do not change
        // the sums.
        totalPendingCount = 0
        totalHeldCount = 0
        totalRejectedCount = 0
        if (filterApprovalsSummaryList.size > 0) {
            for (i in filterApprovalsSummaryList.indices) {
                totalPendingCount += filterApprovalsSummaryList[i].pendingCount
                totalHeldCount += filterApprovalsSummaryList[i].heldCount
                totalRejectedCount += filterApprovalsSummaryList[i].rejectedCount
            }
        }
        pendingCountText!!.text = "(" + totalPendingCount + ")"
        heldCountText!!.text = "(" + totalHeldCount + ")"
        rejectedCountText!!.text = "(" + totalRejectedCount + ")"
        // A row is ticked when any checked item has the same projectObjectId, so the ticks survive
        // rebuilds and grouping changes.
        checkedItemsList = SharedPreferencesFile.getArrayList("checkedItemsList", context)
        if (checkedItemsList != null) {
            if (checkedItemsList!!.size > 0) {
                for (i in filterApprovalsSummaryList.indices) {
                    for (j in checkedItemsList!!.indices) {
                        if (checkedItemsList!![j].projectObjectId == filterApprovalsSummaryList[i].projectObjectId) {
                            filterApprovalsSummaryList[i].isChecked = true
                        }
                    }
                }
            }
        }
        // A new adapter is created on every rebuild, carrying the grouping type and this activity
        // as the checkbox listener.
        approvalsSummaryListAdapter =
            ApprovalSummaryAdapter(
                context,
                filterApprovalsSummaryList,
                selectedSpinnerType,
                this
            )
        recyclerView!!.adapter = approvalsSummaryListAdapter
        approvalsSummaryListAdapter.notifyDataSetChanged()
    }

    /**
     * Rebuilds finalApprovalsSummaryList for the saved grouping type, switches between the list
     * and the no updates layout, ticks the checked rows, installs a new adapter and refreshes the
     * totals. It needs the views from initActivity and a non-null "reviewType" preference.
     */
    private fun updateUIForSelectedItemsSpinner() {
        selectedSpinnerType =
            SharedPreferencesFile.getReviewType("reviewType", context)!!
        // Sets the spinner to the saved type's position in the choices currently offered.
        groupBySpinner!!.setSelection(filterBy.indexOf(selectedSpinnerType))
        if (finalApprovalsSummaryList.size > 0) {
            finalApprovalsSummaryList.clear()
        }
        if (approvalsSummaryProjectList.size > 0) {
            // "Project" gives one sorted row per project. "Resource" gives resource headers with
            // per-project rows. Any other value builds the Review grouping.
            when (selectedSpinnerType) {
                "Project" -> {

                    // Logic for Project
                    finalApprovalsSummaryList.clear()
                    val groupingProjects = doGroupingByProject(approvalsSummaryProjectList)

                    //list holding the sorted values
                    val mProjectsSortingList =
                        getStatusProjectCounts(groupingProjects)
                    val mFinalProjectsSortingList =
                        SortingUtils.doApprovalsProjectSortingByAlphabeticOrder(
                            mProjectsSortingList
                        )
                    // The sorted result replaces the field rather than being copied into the old
                    // list.
                    finalApprovalsSummaryList = mFinalProjectsSortingList
                }

                "Resource" -> {

                    //Logic for Resource
                    finalApprovalsSummaryList.clear()
                    val groupingResources = doGroupingByResource(approvalsSummaryProjectList)
                    // Not sorted again here. The header and project rows stay in the grouping's
                    // first seen order.
                    finalApprovalsSummaryList = getStatusResourceCounts(groupingResources)
                }

                else -> {

                    //Logic for Reviews
                    finalApprovalsSummaryList.clear()
                    // Narrows the rows to projects with reviewer data, groups them by project,
                    // counts them, then splits them into review sections.
                    val groupingReviewers =
                        doGroupingByProjectReviewer(getReviewProjectListList(reviewersList, approvalsSummaryProjectList))
                    val statusReviewerCountList = getStatusProjectCounts(groupingReviewers)
                    finalApprovalsSummaryList = getFinalReviewersList(
                        reviewersList,
                        statusReviewerCountList
                    )
                }
            }
            // With data present, the list, grouping spinner, separator and search action are shown
            // and the no updates layout is hidden.
            noResults!!.visibility = View.GONE
            noTasksToView!!.visibility = View.GONE
            noUpdatesAvailableLayout!!.visibility = View.GONE
            recyclerView!!.visibility = View.VISIBLE
            groupByLayout!!.visibility = View.VISIBLE
            if (summaryMenu != null) {
                summaryMenu!!.findItem(R.id.action_search).isVisible = true
            }
            versionListSeparator!!.visibility = View.VISIBLE
            swipeRefreshLayout!!.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.version_list_bg_color
                )
            )
        } else {
            // With no source rows, search is hidden and the no updates layout replaces the list
            // and the grouping spinner.
            if (summaryMenu != null) {
                summaryMenu!!.findItem(R.id.action_search).isVisible = false
            }
            swipeRefreshLayout!!.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.llApprovalSummary_background_color
                )
            )
            noUpdatesAvailableLayout!!.visibility = View.VISIBLE
            versionListSeparator!!.visibility = View.GONE
            recyclerView!!.visibility = View.GONE
            groupByLayout!!.visibility = View.GONE
        }
        // Ticks rows by projectObjectId against the stored checked list, the same way populateList
        // does for filtered rows.
        checkedItemsList = SharedPreferencesFile.getArrayList("checkedItemsList", context)
        if (checkedItemsList != null) {
            if (checkedItemsList!!.size > 0) {
                for (i in finalApprovalsSummaryList.indices) {
                    for (j in checkedItemsList!!.indices) {
                        if (checkedItemsList!![j].projectObjectId == finalApprovalsSummaryList[i].projectObjectId) {
                            finalApprovalsSummaryList[i].isChecked = true
                        }
                    }
                }
            }
        }
        // The adapter still receives finalApprovalsSummaryList when it is empty, so the list does
        // not keep rows from a previous load.
        approvalsSummaryListAdapter =
            ApprovalSummaryAdapter(context, finalApprovalsSummaryList, selectedSpinnerType, this)
        recyclerView!!.adapter = approvalsSummaryListAdapter
        approvalsSummaryListAdapter.notifyDataSetChanged()
        // Totals here cover the whole unfiltered list, including zero count header rows.
        totalPendingCount = 0
        totalHeldCount = 0
        totalRejectedCount = 0
        if (finalApprovalsSummaryList.size > 0) {
            for (i in finalApprovalsSummaryList.indices) {
                totalPendingCount += finalApprovalsSummaryList[i].pendingCount
                totalHeldCount += finalApprovalsSummaryList[i].heldCount
                totalRejectedCount += finalApprovalsSummaryList[i].rejectedCount
            }
        }
        pendingCountText!!.text = "($totalPendingCount)"
        heldCountText!!.text = "($totalHeldCount)"
        rejectedCountText!!.text = "($totalRejectedCount)"
    }
}
