/*
 * Lets the user choose a delegate user for a project item passed in through the intent, then hands
 * the choice back to the caller. onCreate reads the item and calls drawActivity, which sets up the
 * toolbar, search view and list. When the network is available it also asks the view model for the
 * candidate users and builds the adapter whenever the LiveData emits. Typing in the search view
 * rebuilds the list through populateList. Tapping a row marks the activity dirty and stores that
 * row; the save menu item then copies the row into the item and returns both as RESULT_OK extras.
 */
package com.oracle.pgbu.teammember.activities

import teammember.adapters.ProjectManagerDelegateAdapter
import android.app.Activity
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
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.PmDelegateUserModel
import com.oracle.pgbu.teammember.model.PmDelegateUsersModel
import com.oracle.pgbu.teammember.model.TimesheetDelegateROModel
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.SortingUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import java.util.Locale

class AssignProjectManagerDelegateUsersActivity : TeamMemberActivity(), SearchView.OnQueryTextListener,
    ProjectManagerDelegateAdapter.DelegateSelectionListener {

    private lateinit var assignProjectManagerDelegateUsersListAdapter: ProjectManagerDelegateAdapter
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel

    /**
     * Full candidate list from the last LiveData emission; populateList filters from this and
     * never modifies it.
     */
    private var projectManagerUsersDelegateList: ArrayList<PmDelegateUserModel> = ArrayList()
    /**
     * Either a freshly built filtered list or, when there is no query, the very same reference as
     * projectManagerUsersDelegateList.
     */
    private var filterProjectManagerUsersDelegateList: ArrayList<PmDelegateUserModel> = ArrayList()
    private var timesheetDelegateRoList: ArrayList<TimesheetDelegateROModel> = ArrayList()
    /**
     * Lowercased query, or null to mean "show everyone"; populateList treats null and empty alike.
     */
    private var searchQueryText: String? = null
    private var assignProjectManagerRecyclerView: RecyclerView? = null
    private var searchView: SearchView? = null
    private var searchBar: LinearLayout? = null
    private var cancel: TextView? = null
    private var noResults: TextView? = null
    private var noTasksToView: TextView? = null
    private var searchBarListDivider: View? = null
    /**
     * Item from the intent, mutated in place on save; the observer and populateList dereference it
     * with !!, so the screen relies on the caller supplying it.
     */
    private var selectedDataItem: PmDelegateUsersModel? = null
    /**
     * Last row tapped; stays null until onItemSelectedClick runs, and the save path dereferences
     * it with !!.
     */
    private var pmDelegateUserModel: PmDelegateUserModel? = null
    private var toolbar: Toolbar? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_project_manager_delegate_users)
        approvalsActionRequiredViewModel = ViewModelProvider(this).get(ApprovalsActionRequiredViewModel::class.java)
        if (intent != null)
            // Cast to a nullable type so a missing extra yields null instead of a cast failure.
            selectedDataItem = intent.getSerializableExtra("selectedDataItem") as PmDelegateUsersModel?
        drawActivity()
    }

    fun drawActivity() {

        toolbar = findViewById(R.id.toolbarTitle)
        setSupportActionBar(toolbar)
        setupSearchView()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeActionContentDescription(R.string.app_name)
        noResults = findViewById(R.id.msg_no_results)
        noTasksToView = findViewById(R.id.msg_no_tasks)
        assignProjectManagerRecyclerView = findViewById(R.id.assignProjectManagerRecyclerView)
        assignProjectManagerRecyclerView!!.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Without network no request is sent and only a toast is shown, so the list stays empty
        // unless the view model emits anyway.
        if (NetworkUtils.networkAvailable()) {
            showLoader()
            approvalsActionRequiredViewModel.getAssignProjectManagerUsersList(selectedDataItem?.projectId, isDemoModeLogin())
        } else {
            dismissLoader()
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
        }

        // Observing after the request is safe because LiveData hands its latest value to a newly
        // active observer. Each emission replaces the full list and rebuilds the adapter
        // unfiltered, so any search text typed before the data arrived is not reapplied.
        approvalsActionRequiredViewModel.pmDelegateUserList.observe(this, { pmDelegateUsersListModel ->
            dismissLoader()
            // A non-empty result is used directly, sharing the model's list; an empty one is
            // swapped for a new ArrayList.
            projectManagerUsersDelegateList = if (pmDelegateUsersListModel.pmDelegateUsersRO.isNotEmpty()) {
                pmDelegateUsersListModel.pmDelegateUsersRO
            } else {
                ArrayList()
            }
            assignProjectManagerDelegateUsersListAdapter = ProjectManagerDelegateAdapter(context, SortingUtils.doPMDelegateUsersSortingByAlphabeticOrder(projectManagerUsersDelegateList), this, selectedDataItem!!)
            assignProjectManagerRecyclerView!!.adapter = assignProjectManagerDelegateUsersListAdapter
            assignProjectManagerDelegateUsersListAdapter.notifyDataSetChanged()
        })

        //Cancel button Click
        cancel = findViewById(R.id.close)
        // Guarded because findViewById returns null when the layout has no close view.
        if (cancel != null) {
            cancel?.setOnClickListener {
                cancelSearch()
            }
        }
        searchView?.setOnQueryTextListener(this)
    }

    private fun setupSearchView() {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = findViewById<View>(R.id.search) as SearchView
        // The value is in pixels.
        searchView!!.maxWidth = 800
        val magImage = searchView!!.findViewById<View>(androidx.appcompat.R.id.search_mag_icon) as ImageView
        magImage.contentDescription = this.getText(R.string.searchlens)
        val searchableInfo = searchManager.getSearchableInfo(componentName)
        searchView!!.setSearchableInfo(searchableInfo)
        // Keeps the field expanded instead of collapsing it to the magnifier icon.
        searchView!!.setIconifiedByDefault(false)
        searchView!!.queryHint = this.getText(R.string.action_search)
    }

    fun cancelSearch() {

        // Clears the query and shows the full list again; searchBar and divider are null until the
        // search menu action has run, hence the safe calls.
        searchQueryText = null
        searchView!!.setQuery(searchQueryText, true)
        populateList()
        searchBar?.visibility = View.GONE
        searchBarListDivider?.visibility = View.GONE
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action_menu_preferences, menu)
        // The save item is shown only once a row has been tapped and the activity marked dirty.
        menu!!.findItem(R.id.assign_project).isVisible = false
        val action_save = menu.findItem(R.id.save_action)
        if (isDirtyActivity)
            action_save.isVisible = true
        else
            action_save.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save_action -> {

                val saveEntry = Intent()
                // A selected row copies its id and names into the item; an unselected row clears
                // them to empty strings. The email address is copied in both cases.
                if (pmDelegateUserModel!!.isSelected) {
                    selectedDataItem?.delegateUserId = pmDelegateUserModel?.userId
                    selectedDataItem?.delegateActualName = pmDelegateUserModel?.actualName
                    selectedDataItem?.delegateName = pmDelegateUserModel?.userName
                } else {
                    selectedDataItem?.delegateUserId = ""
                    selectedDataItem?.delegateActualName = ""
                    selectedDataItem?.delegateName = ""
                }
                selectedDataItem?.userEmailAddress = pmDelegateUserModel?.userEmailAddress

                // Marks the item as changed so the caller can tell it was edited on this screen.
                selectedDataItem?.isModified = true
                // Both the chosen user and the updated item go back under these two keys; the
                // caller must read them by the same names.
                saveEntry.putExtra("SelectedDelegateUser", pmDelegateUserModel)
                saveEntry.putExtra("SelectionForProjectData", selectedDataItem)
                setResult(Activity.RESULT_OK, saveEntry)
                finish()
            }
            R.id.action_search -> {
                // Only reveals the bar and divider; the views are stored so cancelSearch can hide
                // them again.
                searchBar = findViewById<View>(R.id.search_bar) as LinearLayout
                searchBar!!.visibility = View.VISIBLE
                searchBarListDivider = findViewById(R.id.header_list_divider)
                searchBarListDivider!!.visibility = View.VISIBLE
            }
        }
        // Every item, including home/up, also goes to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on every text change.
        return false
    }

    override fun onQueryTextChange(query: String?): Boolean {

        /*
         * If we have a query string, then we'll search the user name and the actual name
         * of each delegate user.
         *
         * If an entry matches, then we'll keep it, else not!
         */
        if (query!!.isNotEmpty())
            // Lowercased with Locale.ROOT so matching does not depend on the device locale.
            searchQueryText = query.lowercase(Locale.ROOT)
        else
        // No query!  Show all!
            searchQueryText = null
        populateList()
        return true
    }

    fun populateList() {

        // Start with a blank list
        filterProjectManagerUsersDelegateList = ArrayList()
        if (searchQueryText?.isNotEmpty() == true) {
            searchQueryText!!.lowercase(Locale.ROOT)
            // The query is split on runs of whitespace, and a user is kept only if every term
            // occurs in either the lowercased user name or the lowercased actual name. For "jo
            // sm", a user named "jsmith" with actual name "John Smith" matches "jo" through the
            // actual name and "sm" through the user name, giving 2 of 2 terms, so it is kept.
            val searchParams = searchQueryText!!.split("\\s+".toRegex()).toTypedArray()
            for (projectManagerUsersDelegateListWrapper in projectManagerUsersDelegateList) {
                var paramCount = 0
                for (filterLength in searchParams.indices) {
                    if ((projectManagerUsersDelegateListWrapper.userName != null && projectManagerUsersDelegateListWrapper.userName?.lowercase(Locale.ROOT)?.contains(searchParams[filterLength])!!) || (projectManagerUsersDelegateListWrapper.actualName != null && projectManagerUsersDelegateListWrapper.actualName?.lowercase(Locale.ROOT)?.contains(searchParams[filterLength])!!)) {
                        paramCount = paramCount + 1
                    }
                }
                if (paramCount == searchParams.size) {
                    filterProjectManagerUsersDelegateList.add(projectManagerUsersDelegateListWrapper)
                }
            }
            // An empty result shows the no-results message; the no-tasks message stays hidden in
            // every branch.
            if (filterProjectManagerUsersDelegateList.size == 0) {
                noResults!!.visibility = View.VISIBLE
                noResults!!.setText(R.string.msg_no_results)
                noTasksToView!!.visibility = View.GONE
            } else {
                noResults!!.visibility = View.GONE
                noTasksToView!!.visibility = View.GONE
            }
        } else {
            noResults!!.visibility = View.GONE
            noTasksToView!!.visibility = View.GONE
            // With no query the full list itself is shown.
            filterProjectManagerUsersDelegateList = projectManagerUsersDelegateList
        }

        // A new adapter is built on each call rather than updating the existing one, always sorted
        // alphabetically.
        assignProjectManagerDelegateUsersListAdapter = ProjectManagerDelegateAdapter(context, SortingUtils.doPMDelegateUsersSortingByAlphabeticOrder(filterProjectManagerUsersDelegateList), this, selectedDataItem!!)
        assignProjectManagerRecyclerView!!.adapter = assignProjectManagerDelegateUsersListAdapter
        assignProjectManagerDelegateUsersListAdapter.notifyDataSetChanged()
    }

    override fun onItemSelectedClick(view: View, position: Int, dataItem: PmDelegateUserModel) {
        // Marking the activity dirty is what makes the save item visible when the options menu is
        // next built.
        markActivityDirty()
        this.pmDelegateUserModel = dataItem
    }
}
