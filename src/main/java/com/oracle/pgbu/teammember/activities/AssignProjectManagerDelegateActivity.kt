/*
 * Shows each project's project-manager delegate assignment in a list where the user can switch a
 * delegate on or off, open another screen to choose a different delegate, filter rows by search
 * text and save the changes. onCreate reads the launch extras and gets the view model, then
 * drawActivity wires the views, requests the list and observes two view-model streams: one fills
 * the list and one reports the save result. The full list is the single source for saving, and the
 * search filter only decides which of its rows the adapter shows. Toggling, editing and search all
 * rebuild or mutate rows in place, and the save action then sends only the rows flagged as
 * modified.
 */
package com.oracle.pgbu.teammember.activities

import teammember.adapters.AssignProjectDelegateAdapter
import android.app.Activity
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
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.PmDelegateUserModel
import com.oracle.pgbu.teammember.model.PmDelegateUsersModel
import com.oracle.pgbu.teammember.model.TimesheetDelegateROModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.SortingUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import org.json.JSONArray

class AssignProjectManagerDelegateActivity : TeamMemberActivity(), SearchView.OnQueryTextListener,
    AssignProjectDelegateAdapter.DelegateActionListener {

    /**
     * Full delegate list, sorted by project id when loaded; save and edit results always work on
     * this list, never on the filtered one.
     */
    private var projectManagerUsersDelegateList = ArrayList<PmDelegateUsersModel>()
    /**
     * Rows the adapter shows; with no search text it is the same list object as the full list, and
     * with search text it holds the same row objects, so toggles made while filtering still reach
     * the rows that are saved.
     */
    private var filterProjectManagerUsersDelegateList = ArrayList<PmDelegateUsersModel>()
    private var timesheetDelegateRoList = ArrayList<TimesheetDelegateROModel>()
    private var isFromTab: String = ""
    private var approvingAsValue: String = ""
    private var toolbar: Toolbar? = null
    /**
     * Lowercased search text, or null when the box is empty; populateList treats null as "show
     * everything".
     */
    private var searchQueryText: String? = null
    private var searchBarListDivider: View? = null
    private var searchBar: LinearLayout? = null
    private var cancel: TextView? = null
    private var searchView: SearchView? = null
    private lateinit var assignProjectManagerDelegateListAdapter: AssignProjectDelegateAdapter
    private var assignProjectManagerRecyclerView: RecyclerView? = null
    private var noResults: TextView? = null
    private var noTasksToView: TextView? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel

    /**
     * Links the search field to this activity's searchable configuration and keeps it expanded
     * rather than collapsed to an icon.
     */
    private fun setupSearchView() {
        // Associate searchable configuration with the SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = findViewById<View>(R.id.search_view) as SearchView
        searchView!!.maxWidth = 800
        val closeButton = searchView!!.findViewById<View>(androidx.appcompat.R.id.search_close_btn) as ImageView
        closeButton.contentDescription = getText(R.string.AccessibilityDesc_ClearSearchText)
        val componentName = componentName
        val searchableInfo = searchManager.getSearchableInfo(componentName)
        searchView!!.setSearchableInfo(searchableInfo)
        searchView!!.setIconifiedByDefault(false)
        searchView!!.queryHint = getText(R.string.Hint_SearchBar)
    }

    /**
     * Clears the query and calls populateList directly, so the full list comes back even without a
     * text-change callback, then hides the search bar again.
     */
    fun cancelSearch() {
        searchQueryText = null
        searchView!!.setQuery(null, true)
        populateList()
        searchBar?.visibility = View.GONE
        searchBarListDivider?.visibility = View.GONE
    }

    /**
     * Must run after the view model is set, because it starts the load and observes the model's
     * results.
     */
    fun drawActivity() {
        toolbar = findViewById(R.id.my_toolbar)
        setSupportActionBar(toolbar)
        setupSearchView()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        noResults = findViewById(R.id.no_results_label_tv)
        noTasksToView = findViewById(R.id.no_tasks_to_view_label_tv)
        assignProjectManagerRecyclerView = findViewById(R.id.pmDelegatesCurrentList)
        assignProjectManagerRecyclerView!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        // With no network the list is never requested, so the screen stays empty apart from the
        // toast.
        val isNetworkAvailable = NetworkUtils.networkAvailable()
        if (isNetworkAvailable) {
            showLoader()
            approvalsActionRequiredViewModel.getAssignProjectManagerList()
        } else {
            dismissLoader()
            Toast.makeText(this, R.string.Toast_NoNetworkMessage, Toast.LENGTH_SHORT).show()
        }

        // Each new list replaces the data and the adapter; an empty result keeps whatever adapter
        // is already attached.
        approvalsActionRequiredViewModel.pmDelegateUsersList.observe(this, androidx.lifecycle.Observer { projectManagerDelegate ->
            dismissLoader()
            if (projectManagerDelegate.pmDelegateRO.size > 0) {
                projectManagerUsersDelegateList.clear()
                projectManagerUsersDelegateList = SortingUtils.doProjectIdSortingByAlphabeticOrder(projectManagerDelegate.pmDelegateRO)
                assignProjectManagerDelegateListAdapter = AssignProjectDelegateAdapter(context, projectManagerUsersDelegateList, this)
                assignProjectManagerRecyclerView!!.setAdapter(assignProjectManagerDelegateListAdapter)
                assignProjectManagerDelegateListAdapter.notifyDataSetChanged()
            } else {
                projectManagerUsersDelegateList = ArrayList()
            }
        })

        // Only a SUCCESS status leads anywhere; any other status just hides the loader and leaves
        // the screen open.
        approvalsActionRequiredViewModel.pmDelegateSave.observe(this, androidx.lifecycle.Observer { response ->
            dismissLoader()
            if (response.status === RestResponse.REQUEST_STATUS.SUCCESS) {

                // A body of "Success", in any letter case, closes the screen at once; any other
                // body is shown to the user as a message before closing.
                if (response.body.toString().equals("Success", ignoreCase = true)) {
                    finish()
                } else {
                    // In demo mode the server message is skipped and the screen simply closes.
                    if (!isDemoModeLogin()) {
                        val builder = AlertDialog.Builder(this)
                        builder.setMessage(response.body.toString())
                            .setCancelable(false)
                            .setPositiveButton(R.string.OKstring) { dialog, _ ->
                                dialog.dismiss()
                                finish()
                            }
                        val alert = builder.create()
                        alert.show()
                    } else {
                        finish()
                    }
                }
            }
        })

        cancel = findViewById(R.id.cancel)
        cancel?.setOnClickListener { cancelSearch() }
        searchView?.setOnQueryTextListener(this)
        // Registered here during onCreate, because result launchers must be registered before the
        // activity is started.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    markActivityDirty()
                    searchQueryText = null
                    searchView!!.setQuery(null, true)
                    val data = result.data
                    val selectedDelegateUser = data?.getSerializableExtra("SelectedDelegateUser") as PmDelegateUserModel
                    val selectionForProjectData = data!!.getSerializableExtra("SelectionForProjectData") as PmDelegateUsersModel

                    // Swaps in the returned row wherever the project id matches, ignoring case;
                    // the search is reset first so the rebuilt adapter shows the whole list.
                    for (i in projectManagerUsersDelegateList.indices) {
                        if (projectManagerUsersDelegateList[i].projectId.equals(selectionForProjectData.projectId,
                                ignoreCase = true
                            )
                        ) {
                            projectManagerUsersDelegateList[i] = selectionForProjectData
                        }
                    }
                    projectManagerUsersDelegateList.toString()
                    assignProjectManagerDelegateListAdapter = AssignProjectDelegateAdapter(context, projectManagerUsersDelegateList, this)
                    assignProjectManagerRecyclerView!!.setAdapter(assignProjectManagerDelegateListAdapter)
                    assignProjectManagerDelegateListAdapter.notifyDataSetChanged()
                }
            }

        // Up navigation closes this screen and returns to the summary screen with the same
        // isFromTab and approvingAs values it was opened with, clearing the activities above it.
        toolbar!!.setNavigationOnClickListener {
            finish()
            val intent = Intent(this, TimesheetsApprovalsSummaryActivity::class.java)
            intent.putExtra("isFromTab", isFromTab)
            intent.putExtra("approvingAs", approvingAsValue)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_project_delegate)
        // The view model comes from ViewModelProvider, so it survives configuration changes and
        // keeps the loaded list.
        approvalsActionRequiredViewModel = ViewModelProvider(this).get(ApprovalsActionRequiredViewModel::class.java)
        if (intent != null) {
            // Both extras are required; a launch without approvingAs or isFromTab fails here.
            approvingAsValue = intent.getStringExtra("approvingAs")!!
            isFromTab = intent.getStringExtra("isFromTab")!!
        }
        drawActivity()
    }

    /**
     * The menu is shared with the timesheet screen: its primary-save item is always hidden, and
     * this screen's save item follows isDirtyActivity when the menu is built.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.primarytimesheet, menu)
        menu!!.findItem(R.id.primary_timesheet_save).setVisible(false)
        menu.findItem(R.id.action_save).setVisible(isDirtyActivity)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only rows flagged isModified are sent when the user saves, so the flag must be set along
     * with active.
     */
    override fun onItemChecked(position: Int, dataItem: PmDelegateUsersModel, isToggleOn: Boolean) {
        markActivityDirty()
        dataItem.active = isToggleOn
        dataItem.isModified = true
    }

    /**
     * Hands the row to the delegate picker; the chosen row comes back through resultLauncher under
     * the keys SelectedDelegateUser and SelectionForProjectData.
     */
    override fun onItemEdited(view: View, position: Int, dataItem: PmDelegateUsersModel) {
        val intent = Intent(this, AssignProjectManagerDelegateUsersActivity::class.java)
        intent.putExtra("selectedDataItem", dataItem)
        resultLauncher?.launch(intent)
    }

    /**
     * Search only reveals the bar; the filtering itself runs in onQueryTextChange.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                searchBar = findViewById<View>(R.id.search_bar) as LinearLayout
                searchBar!!.visibility = View.VISIBLE
                searchBarListDivider = findViewById(R.id.search_bar_list_divider)
                searchBarListDivider!!.visibility = View.VISIBLE
            }
            R.id.action_save -> {
                // Only rows flagged isModified are sent, e.g. toggling two of ten projects sends a
                // two-element array.
                val updatedPmDelegates = ArrayList<PmDelegateUsersModel>()
                for (i in projectManagerUsersDelegateList.indices) {
                    if (projectManagerUsersDelegateList[i].isModified) {
                        updatedPmDelegates.add(projectManagerUsersDelegateList[i])
                    }
                }
                // The rows are turned into JSON by Gson and then parsed into a JSONArray, which is
                // the form the view-model save call takes.
                val updatedPmDelegatesJSON = Gson().toJson(updatedPmDelegates)
                val savePmReq = JSONArray(updatedPmDelegatesJSON)
                savePmReq.toString()

                val isNetworkAvailable = NetworkUtils.networkAvailable()
                if (isNetworkAvailable) {
                    // In demo mode nothing is sent and the screen just closes.
                    if (!isDemoModeLogin()) {
                        showLoader()
                        approvalsActionRequiredViewModel.savePmDelegateUser(savePmReq)
                    } else {
                        finish()
                    }
                } else {
                    dismissLoader()
                    Toast.makeText(this, R.string.Toast_NoNetworkMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning false leaves submit handling to the SearchView, since filtering already happens on
     * every change.
     */
    override fun onQueryTextSubmit(searchQuery: String?): Boolean {
        return false
    }

    /**
     * An empty query becomes null, so clearing the box restores the full list.
     */
    override fun onQueryTextChange(searchQuery: String?): Boolean {
        searchQueryText = if (searchQuery!!.isNotEmpty()) searchQuery.lowercase() else null
        populateList()
        return true
    }

    /**
     * Rebuilds the adapter from the full list, filtered by searchQueryText when it is set, and
     * switches the no-results label to match.
     */
    fun populateList() {
        filterProjectManagerUsersDelegateList = ArrayList()

        if (searchQueryText != null && searchQueryText!!.isNotEmpty()) {
            val searchQuery = searchQueryText?.lowercase()
            // Splits on runs of whitespace, so "alpha  smith" yields the two tokens "alpha" and
            // "smith".
            val searchTokens = searchQuery!!.split("\\s+".toRegex()).toTypedArray()
            val size = projectManagerUsersDelegateList.size

            if (size > 0) {
                for (i in 0 until size) {
                    val delegateItem = projectManagerUsersDelegateList[i]
                    var tokenMatched = 0
                    // A token counts as matched if it occurs in the short name, project name,
                    // delegate actual name or delegate name; null or empty fields never match.
                    for (str in searchTokens) {
                        val isMatchFound = (delegateItem.projectShortName?.lowercase()?.contains(str) == true
                                || delegateItem.projectName?.lowercase()?.contains(str) == true
                                || delegateItem.delegateActualName?.takeIf { it.isNotEmpty() }?.lowercase()?.contains(str) == true
                                || delegateItem.delegateName?.takeIf { it.isNotEmpty() }?.lowercase()?.contains(str) == true)
                        if (isMatchFound) {
                            tokenMatched++
                        }
                    }
                    // Every token must match, though each may match a different field; e.g.
                    // projectName "Alpha Site" with delegateName "J Smith" matches "alpha smith"
                    // with 2 of 2 tokens.
                    if (tokenMatched == searchTokens.size) {
                        filterProjectManagerUsersDelegateList.add(delegateItem)
                    }
                }
            }

            // The no-results label only appears for a search that filters out every row; the
            // no-tasks label is hidden in every branch.
            if (filterProjectManagerUsersDelegateList.size == 0) {
                noResults!!.visibility = View.VISIBLE
                noResults!!.setText(R.string.Label_NoResults)
                noTasksToView!!.visibility = View.GONE
            } else {
                noResults!!.visibility = View.GONE
                noTasksToView!!.visibility = View.GONE
            }
        } else {
            noResults!!.visibility = View.GONE
            noTasksToView!!.visibility = View.GONE
            // Shares the full list itself rather than a copy, so later edits to either one show in
            // both.
            filterProjectManagerUsersDelegateList = projectManagerUsersDelegateList
        }

        // A new adapter is built on every filter pass rather than updating the current one.
        assignProjectManagerDelegateListAdapter = AssignProjectDelegateAdapter(context, filterProjectManagerUsersDelegateList, this)
        assignProjectManagerRecyclerView!!.adapter = assignProjectManagerDelegateListAdapter
        assignProjectManagerDelegateListAdapter.notifyDataSetChanged()
    }
}
