/*
 * Shows the subordinate resources a user can view timesheets for, lets the user search and pick
 * one, and stores that pick for later timesheet loading. onCreate builds the views through
 * drawActivity, and each onResume fetches the list on a coroutine, parses it off the main thread,
 * and puts a new adapter on the RecyclerView on the main thread. Search text from the SearchView
 * is lowercased into searchQueryText, and populateList rebuilds the adapter over the matching
 * subset. Choosing save writes the selected resource into the version.info preferences, calls
 * deleteTS, requests the current timesheet again and closes with RESULT_OK.
 */
package com.oracle.pgbu.teammember.activities

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oracle.pgbu.teammember.JsonParser.TimesheetJsonParser
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.SubordinateResourceModel
import com.oracle.pgbu.teammember.model.Timesheet
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.TimesheetApiCall
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.NetworkUtils

import teammember.adapters.ResourceListAdapter

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TimesheetSubordinateResourceListActivity : TeamMemberActivity(),SearchView.OnQueryTextListener, ResourceListAdapter.ItemClickListener {
    /**
     * Full list from the last successful fetch. It is replaced as a whole, not changed in place,
     * so adapters built earlier still point at the old list.
     */
    var  subordinateResourceList :ArrayList<SubordinateResourceModel>
    var recyclerViewSubordinateItemsList: RecyclerView? = null
     /**
      * Holds the pending request started inside callSubordinateResourceListApi so the same
      * coroutine can await it.
      */
     var restResponse: Deferred<RestResponse?>?=null
    private var toolbar: Toolbar? = null
    var timesheetSubordinateResourceListAdapter: ResourceListAdapter? = null
    private var noResults: TextView? = null
    private var noTasksToView: TextView? = null
    private var cancel: TextView? = null
    private var searchQueryText: String? = null
    private var searchView: SearchView? = null;
    private var searchBar: LinearLayout? = null
    private var searchBarListDivider: View? = null
    private var save: MenuItem? = null
    private var currentTimesheet: Timesheet? = null
    /**
     * Either a new list of search matches or, when no query is set, the same object as
     * subordinateResourceList, because populateList assigns the reference rather than copying it.
     */
    private var filteredResourceList: ArrayList<SubordinateResourceModel>;    // Filtered list of resources
    /**
     * Kept so onDestroy can cancel the fetch. The scope it runs in is not tied to the activity
     * lifecycle.
     */
    private var subordinateResourceListJob: Job? = null
    /**
     * Built from the application context because the activity's own context is not attached yet
     * while fields are initialised.
     */
    private val usernameInfo: SharedPreferences = TeamMemberApplication.getContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
   /**
    * One editor is created when the activity is constructed and reused for every save, so each
    * save's puts go through this same editor before commit.
    */
   var prefEdit: SharedPreferences.Editor = usernameInfo.edit()
    init {
        subordinateResourceList = ArrayList<SubordinateResourceModel>()
        filteredResourceList = ArrayList<SubordinateResourceModel>()
    }

    //Setting Search View
    private fun setupSearchView() {
        // getSearchableInfo below may find no searchable metadata for this component;
        // setSearchableInfo is still called with whatever comes back.
        val searchManager = this.getSystemService(SEARCH_SERVICE) as SearchManager
        //Instantiate view object
        searchView = this.findViewById(R.id.search_view_list)
        //Set max search view width
        searchView!!.maxWidth = 850
        //Set search button description
        val searchButton: ImageView = searchView!!.findViewById(androidx.appcompat.R.id.search_button)
        // Gives the magnifier icon a spoken label for accessibility services.
        searchButton.contentDescription = this.getText(R.string.content_description_search)
        val searchableInfo = searchManager.getSearchableInfo(this.componentName)
        searchView!!.setSearchableInfo(searchableInfo)
        // Keeps the text field expanded instead of collapsing it to an icon.
        searchView!!.setIconifiedByDefault(false)
        searchView!!.queryHint = this.getText(R.string.lbl_timesheet_hint_search)
    }

    // search cancel function
    fun cancelSearch() {
        // Clearing the query first means populateList below takes its no-search branch and shows
        // the whole list again.
        searchQueryText = null
        searchView!!.setQuery(null, true)
        populateList()
        // searchBar is only looked up when the search menu item is chosen, so if search was never
        // opened this line does nothing.
        searchBar?.visibility = View.GONE
        searchBarListDivider?.setVisibility(View.GONE)
    }

    //set recycler view and clicks and actions of adapter
    fun drawActivity() {
        toolbar = this.findViewById(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        // Enables the up arrow; its click handler is set further down.
        this.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        this.getSupportActionBar()?.setHomeActionContentDescription(R.string.lbl_select_resource)
        noResults = findViewById(R.id.text_view_no_results)
        noTasksToView = findViewById(R.id.text_view_no_timesheets_available)
        recyclerViewSubordinateItemsList=this.findViewById(R.id.recycler_view_list)
        recyclerViewSubordinateItemsList?.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        // The first adapter wraps the list while it is still empty. onResume later puts a new
        // adapter on the view once data arrives.
        timesheetSubordinateResourceListAdapter= ResourceListAdapter(context, subordinateResourceList,this)
        recyclerViewSubordinateItemsList?.setAdapter(timesheetSubordinateResourceListAdapter)
        timesheetSubordinateResourceListAdapter!!.notifyDataSetChanged()
        // Replaced by the listener set below, because setNavigationOnClickListener keeps only the
        // last listener.
        toolbar!!.setNavigationOnClickListener { finish() }
        setupSearchView()
        cancel = findViewById(R.id.text_view_cancel_button)
        cancel?.setOnClickListener {
            cancelSearch() }
        searchView?.setOnQueryTextListener(this)
        toolbar!!.setNavigationOnClickListener{
            // If the adapter reports a checked item, the user is asked to confirm before leaving;
            // otherwise the screen closes at once.
            if(timesheetSubordinateResourceListAdapter?.getCheckedItemData() != null) {
                showCancelAlert(R.string.closeFab, DialogInterface.OnClickListener { dialog, which ->
                    finish()
                    onBackPressed()
                })
            } else {
                finish()
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_timesheet_subordinate_resource_list)
        // May be null if the launching intent did not include the extra; the value is passed
        // unchanged to the timesheet call on save.
        currentTimesheet= getIntent().getSerializableExtra("currentTimesheet") as Timesheet?
        drawActivity()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.getMenuInflater().inflate(R.menu.menu_list_activity, menu)
        menu?.findItem(R.id.action_search)?.setVisible(true)
        save = menu?.findItem(R.id.action_save)

        // The save item starts visible only when the adapter already has a selection, for example
        // when the menu is rebuilt after a pick. Both branches return the superclass result.
        return if (timesheetSubordinateResourceListAdapter?.selectedItemData != null) {
            save?.setVisible(true)
            super.onCreateOptionsMenu(menu)
        } else {
            save?.setVisible(false)

            super.onCreateOptionsMenu(menu)
        }
    }
    // Show the save action only when a resource is selected
    override fun onItemClick(view: View, position: Int, subordinateResourceModel: SubordinateResourceModel) {
        // The visibility is read from the adapter's current selection rather than from the clicked
        // model, so it follows whatever the adapter counts as selected after the click.
        if(timesheetSubordinateResourceListAdapter?.selectedItemData != null) {
            save?.setVisible(true)
        } else {
            save?.setVisible(false)
        }

    }


    // Handles the save and search menu actions
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                // The bar and divider are looked up here, the first time search is opened, and
                // cancelSearch relies on these fields to hide them again.
                searchBar = findViewById(R.id.linear_layout_search_bar)
                searchBar!!.visibility = View.VISIBLE
                searchBarListDivider = findViewById(R.id.view_list_divider)
                searchBarListDivider!!.setVisibility(View.VISIBLE)
            }
            R.id.action_save->{
                // Nothing is written to preferences when offline; only the connectivity toast is
                // shown.
                if (NetworkUtils.networkAvailable()) {
                    var selectedResourceItem=timesheetSubordinateResourceListAdapter?.selectedItemData
                    prefEdit.putString("subordinateResourceId",selectedResourceItem?.userIdString)
                    prefEdit.putBoolean("isSubordinateResource",true)
                    // Stored so that the next fetch knows whether the chosen resource is the
                    // logged-in user. Filtering in callSubordinateResourceListApi depends on this
                    // flag.
                    prefEdit.putBoolean("currentUser", selectedResourceItem?.currentUser!!)
                    prefEdit.putString("subordinateResourceName",selectedResourceItem?.resourceName)

                    // commit writes synchronously, so the selection is on disk before the
                    // timesheet reload below starts.
                    prefEdit.commit()

                    // In demo mode the selection is still saved, but no reload happens and the
                    // screen stays open.
                    if (!isDemoModeLogin()) {
                        showLoader()
                        getApplicationFactory().getTimesheetPeriodService().deleteTS()
                        var timesheetApiCall= TimesheetApiCall()
                        timesheetApiCall.callTimesheetApi(currentTimesheet,this)
                        setResult(Activity.RESULT_OK)

                        finish()

                    }

                } else {
                    Toast.makeText(this, R.string.lbl_universal_message_for_no_connectivity, Toast.LENGTH_SHORT).show()
                }

            }
        }
        return super.onOptionsItemSelected(item)
    }



    //QueryTextListener
    override fun onQueryTextChange(newText: String): Boolean {
        // Case-insensitive search
        searchQueryText = if (newText.length > 0) newText.lowercase(Locale.ROOT) else null
        populateList()
        return true
    }


    //QueryTextListener
    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false lets the SearchView carry out its default submit handling; filtering
        // already happens on each text change.
        return false
    }


    override fun onResume() {
        super.onResume()
         // Runs on every resume, not just the first, so returning to this screen reloads the list
         // from the server.
         callSubordinateResourceListApi()
    }

    override fun onDestroy() {
        // Stops a fetch still in progress so it does not update views of a destroyed activity.
        subordinateResourceListJob?.cancel()
        super.onDestroy()
    }
    private fun callSubordinateResourceListApi() {
        if (NetworkUtils.networkAvailable()) {
            // The coroutine starts on the main thread so the loader can be shown. The request and
            // parsing then move to the IO dispatcher, and each UI change switches back to Main.
            subordinateResourceListJob = CoroutineScope(Dispatchers.Main).launch {
                showLoader()
                withContext(Dispatchers.IO) {
                // async starts the request as a child of this IO block. It is awaited straight
                // away, so the call is effectively sequential.
                restResponse = async { WebServiceRestRequest.getInstance()!!.callTimesheetSubordinateResourceListApi() }


                val subordinateResourceListApiDataResponse = restResponse?.await()
                if ((subordinateResourceListApiDataResponse!!.getBody() != null) && (subordinateResourceListApiDataResponse.getStatus() == RestResponse.REQUEST_STATUS.SUCCESS)) {
                    var apiResponse = subordinateResourceListApiDataResponse.getBody()
                    if (apiResponse!!.isNotEmpty()) {
                       dismissLoader()
                        var timesheetJsonParser = TimesheetJsonParser()
                        var subordinateResourceListApiData = timesheetJsonParser.timesheetSubordinateResourceListData(apiResponse)
                        val isSubordinateResource = userAccessRelatedPreferences.getBoolean("isSubordinateResource", false)
                        val isCurrentUser = userAccessRelatedPreferences.getBoolean("currentUser", false)
                        // Id of the resource picked on a previous save, written under the same key
                        // by the save action.
                        val alreadyLoginUserSubResourceId: String? = getUserAccessRelatedPreferences().getString("subordinateResourceId", "")
                        val newResourceList = ArrayList<SubordinateResourceModel>()
                        // When a subordinate other than the user was chosen before, that resource
                        // is left out. Example: stored id 42 and fetched ids 41, 42 and 43 give a
                        // list of 41 and 43.
                        if (isSubordinateResource && !isCurrentUser) {
                            for (value in subordinateResourceListApiData!!.indices) {
                                if (!alreadyLoginUserSubResourceId.equals(subordinateResourceListApiData[value]?.userIdString)) {
                                    newResourceList.add(subordinateResourceListApiData[value]!!)
                                }
                            }
                        } else {
                            // The parsed list is copied into the new list. The list reference is
                            // replaced on the main thread below, and the adapter is rebuilt so it
                            // points at the new list.
                            newResourceList.addAll(subordinateResourceListApiData!!.filterNotNull())
                        }
                        withContext(Dispatchers.Main) {
                            // The field is reassigned rather than filled in place, so a new
                            // adapter must be attached for the RecyclerView to see it. This does
                            // not re-run populateList, so any active search text is not re-applied
                            // to the new data.
                            subordinateResourceList = newResourceList

                            timesheetSubordinateResourceListAdapter = ResourceListAdapter(context, subordinateResourceList,this@TimesheetSubordinateResourceListActivity)
                            recyclerViewSubordinateItemsList?.setAdapter(timesheetSubordinateResourceListAdapter)
                            timesheetSubordinateResourceListAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                        dismissLoader();
                        Toast.makeText(context, "No Items available in list", Toast.LENGTH_SHORT).show()}
                    }

                    // Show the error message as an alert on failure or expired session
                } else if ((subordinateResourceListApiDataResponse.getStatus() == RestResponse.REQUEST_STATUS.FAILURE)
                    || (subordinateResourceListApiDataResponse.getStatus() == RestResponse.REQUEST_STATUS.SESSION_EXPIRED)) {
                    withContext(Dispatchers.Main) {
                    dismissLoader()
                    Alert(context, "" + context.getText(subordinateResourceListApiDataResponse.getErrorMessage())).showAlert()}
                }
                }

            }
        } else {
            Toast.makeText(context, R.string.lbl_universal_message_for_no_connectivity, Toast.LENGTH_SHORT).show()
        }



    }

    // Populate list with populateList function
    fun populateList(){
        // A fresh list is created on each call, so matches from a previous query never carry over.
        filteredResourceList = ArrayList()
        // User input in search box stored in 'searchQueryText'
        if (searchQueryText != null && searchQueryText!!.length > 0) {
            var searchTextArray=searchQueryText!!.lowercase( Locale.ROOT)
            // The query is split on runs of whitespace into separate terms. A model is kept only
            // if every term matches.
            val terms = searchQueryText!!.split(Regex("\\s+")).toTypedArray();
            for (arrayIndex in subordinateResourceList.indices) {
                var model = subordinateResourceList[arrayIndex]
                var matchesSearch = 0
                for(value in terms.indices) {
                    // A term counts as matched if it appears in either the lowercased resource
                    // name or the lowercased short name. Example: terms "jo" and "sm" both match
                    // "John Smith" (count 2, kept), while "John Doe" matches only one term (count
                    // 1, dropped).
                    if (model.resourceName!!.lowercase(Locale.ROOT).contains(terms[value]) || model.rsrcShortName!!.lowercase(Locale.ROOT).contains(terms[value])) {
                        matchesSearch++
                    }
                }
                if(matchesSearch == terms.size){
                    filteredResourceList.add(model)
                }
            }
            // If no list items while search
            // otherwise message on search screen "No results found" displays
            if (filteredResourceList.size == 0) {
                noResults?.visibility = View.VISIBLE
                noResults?.setText(R.string.lbl_noResults)
                noTasksToView?.visibility = View.GONE
                recyclerViewSubordinateItemsList?.visibility = View.GONE
            } else {
                noResults?.visibility = View.GONE
                noTasksToView?.visibility = View.GONE
                recyclerViewSubordinateItemsList?.visibility = View.VISIBLE
            }
        } // No search text typed
        else {
            // Show the full list
            noResults?.visibility = View.GONE
            noTasksToView?.visibility = View.GONE
            recyclerViewSubordinateItemsList?.visibility = View.VISIBLE
            // Shares the full list object instead of copying it.
            filteredResourceList=subordinateResourceList
        }
        // A new adapter is built for every call, so later reads of selectedItemData and
        // getCheckedItemData go to this newest instance.
        timesheetSubordinateResourceListAdapter = ResourceListAdapter(context, filteredResourceList,this)
        recyclerViewSubordinateItemsList?.adapter = timesheetSubordinateResourceListAdapter
        timesheetSubordinateResourceListAdapter?.notifyDataSetChanged()
    }

}
