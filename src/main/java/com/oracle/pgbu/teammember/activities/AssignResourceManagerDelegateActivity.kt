/*
 * Shows a list of delegate users fetched through the view model, lets the user pick one, and saves
 * that choice. onCreate reads two intent extras and calls drawActivity. drawActivity sets up the
 * toolbar, search view and recycler, starts the fetch when a network is present, and observes two
 * LiveData streams. The user list stream builds the adapter. The save result stream closes the
 * screen or shows the returned message. Tapping a row stores the user and marks the activity
 * dirty, which is what shows the save item. Search text filters the full list held in
 * resourceManagerUsersDelegateList into a new sorted adapter.
 */
package com.oracle.pgbu.teammember.activities

import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import teammember.adapters.DelegateSelectionAdapter
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.AssignResourceManagerDelegateModel
import com.oracle.pgbu.teammember.model.RmDelegateUsersModel
import com.oracle.pgbu.teammember.model.TimesheetDelegateROModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.SortingUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel

import java.util.Locale

/**
 * The adapter reports row taps back through OnItemSelectedListener. The search view reports typing
 * back through OnQueryTextListener.
 */
class AssignResourceManagerDelegateActivity : TeamMemberActivity(), SearchView.OnQueryTextListener, DelegateSelectionAdapter.OnItemSelectedListener {

    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel
    private lateinit var assignResourceManagerDelegateListAdapter: DelegateSelectionAdapter
    private lateinit var assignResourceManagerRecyclerView: RecyclerView
    private lateinit var noResults: TextView

    /**
     * Passed back as an extra to TimesheetsApprovalsSummaryActivity when toolbar navigation is
     * used, together with isFromTab.
     */
    private var approvingAsValue: String = ""
    private var isFromTab: String = ""
    private lateinit var noTasksToView: TextView
    private lateinit var searchView: SearchView
    private lateinit var toolbar: Toolbar
    /**
     * Stays null until a row is tapped, and the save item passes whatever is held here.
     */
    private var selectedUsersDelegate: RmDelegateUsersModel? = null
    /**
     * The complete list from the latest fetch, which populateList filters from on every query
     * change.
     */
    private var resourceManagerUsersDelegateList: ArrayList<RmDelegateUsersModel> = ArrayList()
    /**
     * The list currently given to the adapter: either a filtered subset or the full list itself.
     */
    private var filterResourceManagerUsersDelegateList: ArrayList<RmDelegateUsersModel> = ArrayList()
    /**
     * Given to every adapter built here and sent along with the selected user on save.
     */
    private var timesheetDelegateRoList: ArrayList<TimesheetDelegateROModel> = ArrayList()
    /**
     * Stays null until the search menu item is chosen, which is why cancelSearch uses safe calls
     * on it and on the divider.
     */
    private var searchBar: LinearLayout? = null
    private var searchBarListDivider: View? = null
    private var cancel: TextView? = null
    /**
     * Lowercased query, or null when the box is empty; populateList treats null as no filter.
     */
    private var searchQueryText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_resource_manager_delegation)
        approvalsActionRequiredViewModel =
                ViewModelProvider(this).get(ApprovalsActionRequiredViewModel::class.java)

        if (intent != null) {
            // The !! operators throw if either extra is absent, so callers must supply both.
            approvingAsValue = intent.getStringExtra("approvingAs")!!
            isFromTab = intent.getStringExtra("isFromTab")!!
        }
        drawActivity()
    }

    private fun setupSearchView() {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = findViewById<View>(R.id.search_view) as SearchView
        // SearchView.maxWidth is in pixels.
        searchView.maxWidth = 800
        val searchIcon = searchView.findViewById<View>(androidx.appcompat.R.id.search_mag_icon) as ImageView
        searchIcon.contentDescription = getText(R.string.search_icon_text)
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Keeps the field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false)
        searchView.queryHint = getText(R.string.search_box_prompt)
    }

    fun cancelSearch() {
        searchQueryText = null
        searchView.setQuery(null, true)
        // Runs with a null query, so the full unfiltered list is shown again before the bar is
        // hidden.
        populateList()
        searchBar?.visibility = View.GONE
        searchBarListDivider?.visibility = View.GONE
    }

    fun drawActivity() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        setupSearchView()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeActionContentDescription(R.string.approvals_menu_assign_delegate)

        noResults = findViewById(R.id.no_results)
        noTasksToView = findViewById(R.id.no_tasks_text)
        assignResourceManagerRecyclerView = findViewById(R.id.assign_timesheet_delegate_users_recycler_view)
        assignResourceManagerRecyclerView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        // Checked only once here; without a network no fetch starts and the list stays empty.
        val networkAvailable = NetworkUtils.networkAvailable()

        if (networkAvailable) {
            showLoader()
            approvalsActionRequiredViewModel.getAssignResourceManagerList()
        } else {
            dismissLoader()
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
        }

        approvalsActionRequiredViewModel.rmDelegateUsersList.observe(this) {
            val assignResourceManagerDelegateModel: AssignResourceManagerDelegateModel = it
            dismissLoader()
            if (assignResourceManagerDelegateModel.timesheetDelegateRO.size > 0) {
                timesheetDelegateRoList = assignResourceManagerDelegateModel.timesheetDelegateRO
            } else {
                timesheetDelegateRoList = ArrayList()
            }
            // An empty result resets the list but keeps the previous adapter, so the recycler goes
            // on showing its old rows.
            if (assignResourceManagerDelegateModel.rmDelegateUsersList.size > 0) {
                // Empties the previous list object before the reference is replaced with the
                // model's list.
                resourceManagerUsersDelegateList.clear()
                resourceManagerUsersDelegateList = assignResourceManagerDelegateModel.rmDelegateUsersList
                // Rows come from SortingUtils' alphabetical ordering, and the timesheet delegate
                // list is handed in so the adapter can use it per row.
                assignResourceManagerDelegateListAdapter = DelegateSelectionAdapter(this.context,
                        SortingUtils.doRMDelegateUsersSortingByAlphabeticOrder(resourceManagerUsersDelegateList),
                        timesheetDelegateRoList,
                        this)
                assignResourceManagerRecyclerView.adapter = assignResourceManagerDelegateListAdapter
                assignResourceManagerDelegateListAdapter.notifyDataSetChanged()
            } else {
                resourceManagerUsersDelegateList = ArrayList()
            }
        }
        cancel = findViewById(R.id.cancel_search_text)
        cancel?.setOnClickListener { cancelSearch() }
        if (searchView != null && searchView != null) {
            searchView.setOnQueryTextListener(this)
        }

        // Only a SUCCESS status is acted on. For any other status the loader is dismissed and the
        // screen stays open.
        approvalsActionRequiredViewModel.rmDelegateSave.observe(this) {
            val response: RestResponse = it
            dismissLoader()
            if (response.status == RestResponse.REQUEST_STATUS.SUCCESS) {
                // A body equal to "Success", ignoring case, closes the screen silently. Any other
                // body text is shown as a message that closes the screen once acknowledged.
                if (response.body.toString().equals("Success", true)) {
                    finish()
                } else {
                    // In demo mode the message is skipped and the screen just closes.
                    if (!isDemoModeLogin()) {
                        val alertDialogBuilder = AlertDialog.Builder(this)
                        alertDialogBuilder.setMessage(response.body.toString())
                            .setCancelable(false)
                            .setPositiveButton(R.string.action_Ok) { dialog, _ ->
                                dialog.dismiss()
                                finish()
                            }
                        val alertDialog = alertDialogBuilder.create()
                        alertDialog.show()
                    } else {
                        finish()
                    }
                }
            }
        }

        // Finishes this screen and restarts the summary screen with CLEAR_TOP, so activities above
        // an existing instance are removed. It also passes the same two extras back to that
        // screen.
        toolbar.setNavigationOnClickListener(View.OnClickListener {
            finish()
            val timesheetsApprovalsSummary = Intent(this, TimesheetsApprovalsSummaryActivity::class.java)
            timesheetsApprovalsSummary.putExtra("isFromTab", isFromTab)
            timesheetsApprovalsSummary.putExtra("approvingAs", approvingAsValue)
            timesheetsApprovalsSummary.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(timesheetsApprovalsSummary)
            onBackPressed()
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_approvals_approved, menu)
        menu.findItem(R.id.send_action_bar).setVisible(false)
        // The save item appears only once markActivityDirty has been called, which happens on a
        // row tap.
        menu.findItem(R.id.save_action_bar).setVisible(isDirtyActivity)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the tapped item is kept. The position and the list passed in are not used.
     */
    override fun onItemSelectedClick(view: View, position: Int, dataItem: RmDelegateUsersModel, timesheetDelegateRoList: ArrayList<TimesheetDelegateROModel>) {
        selectedUsersDelegate = dataItem
        markActivityDirty()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.search_action_bar -> {
                // Looked up only here, so the bar and divider fields stay null until this item is
                // first chosen.
                searchBar = findViewById<View>(R.id.searchBar) as LinearLayout
                searchBar!!.visibility = View.VISIBLE;
                searchBarListDivider = findViewById(R.id.search_list_divider)
                searchBarListDivider!!.visibility = View.VISIBLE;
            }
            R.id.save_action_bar -> {
                if (NetworkUtils.networkAvailable()) {
                    if (!isDemoModeLogin()) {
                        showLoader()
                        // Falls back to an empty user id when the preference is missing.
                        val loginUserID: String = userAccessRelatedPreferences.getString("user_id", "")!!
                        approvalsActionRequiredViewModel.saveRmDelegateUser(selectedUsersDelegate,
                                timesheetDelegateRoList, loginUserID, true)
                    } else {
                        // Demo mode sends nothing and just closes.
                        finish()
                    }
                } else {
                    dismissLoader()
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
                }

            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submit handling to the SearchView itself; filtering happens on
        // every change instead.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {

        // Lowercased with Locale.ROOT to match the lowercasing of names in populateList. The !!
        // throws if the view passes a null text.
        searchQueryText = if (newText!!.length > 0) newText.lowercase(Locale.ROOT) else null
        populateList()
        return true
    }

    /**
     * Rebuilds the adapter on every call, using the current query and the full list. It needs
     * drawActivity to have set the recycler and the two text views first.
     */
    fun populateList() {
        val filteredDelegateList: ArrayList<RmDelegateUsersModel> = java.util.ArrayList()
        filterResourceManagerUsersDelegateList = java.util.ArrayList()
        val searchText = searchQueryText
        if (searchText != null && searchText.length > 0) {
            // Splits on runs of whitespace. For example, "ann lee" gives ["ann", "lee"], while "
            // ann" gives ["", "ann"]. An empty word is contained in any non-null name.
            var searchWords: List<String> = searchText.split("\\s+".toRegex())
            if (resourceManagerUsersDelegateList.size > 0) {
                // A user matches when every search word occurs in the actual name or the user name
                for (i in 0 until resourceManagerUsersDelegateList.size) {
                    val delegateUsers: RmDelegateUsersModel = resourceManagerUsersDelegateList[i]
                    var stringCount = 0
                    // Each word may match in either field. For example, with words ["ann", "lee"],
                    // actualName "Ann Lee" scores 2 and is kept. A user with actualName "Ann
                    // Smith" and userName "asmith" scores 1 and is dropped, since only "ann"
                    // occurs.
                    for (j in searchWords.indices) {
                        if (delegateUsers.actualName != null && delegateUsers.actualName!!.lowercase(Locale.ROOT).contains(searchWords[j]) || (delegateUsers.userName != null && delegateUsers.userName!!.lowercase(Locale.ROOT).contains(searchWords[j]))) {
                            stringCount++
                        }
                    }
                    if (stringCount == searchWords.size) {
                        filteredDelegateList.add(delegateUsers)
                    }
                }
            }

            // No matches shows the no-results text, while an empty list without a query shows
            // neither message.
            if (filteredDelegateList.size == 0) {
                noResults.visibility = View.VISIBLE
                noResults.setText(R.string.search_no_results_found)
                noTasksToView.visibility = View.GONE
            } else {
                noResults.visibility = View.GONE
                noTasksToView.visibility = View.GONE
            }
            filterResourceManagerUsersDelegateList = filteredDelegateList
        } else {
            noResults.setVisibility(View.GONE)
            noTasksToView.setVisibility(View.GONE)
            // Without a query the shown list is the same object as the full list, not a copy.
            filterResourceManagerUsersDelegateList = resourceManagerUsersDelegateList
        }
        assignResourceManagerDelegateListAdapter = DelegateSelectionAdapter(this.context,
                SortingUtils.doRMDelegateUsersSortingByAlphabeticOrder(
                        filterResourceManagerUsersDelegateList),
                timesheetDelegateRoList,
                this)
        // A fresh adapter is attached each time, so a row picked earlier is kept only in
        // selectedUsersDelegate and not in the new adapter.
        assignResourceManagerRecyclerView.adapter = assignResourceManagerDelegateListAdapter
        assignResourceManagerDelegateListAdapter.notifyDataSetChanged()
    }
}
