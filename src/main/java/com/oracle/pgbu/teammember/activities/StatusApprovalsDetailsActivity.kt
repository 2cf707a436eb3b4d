/*
 * Shows approval items in three tabs (pending, held and rejected), fetched for the review type and
 * checked items stored in shared preferences. onCreate builds three custom tab views, then starts
 * a coroutine that calls the status approvals web service on the IO dispatcher. On the main thread
 * it parses a non-empty body into the list model and writes item counts into the tab titles, then
 * adds the tabs and attaches a pager adapter if a model was parsed. A tab-selected listener moves
 * the pager and recolors the tabs, and onDestroy cancels the coroutine job.
 */
package com.oracle.pgbu.teammember.activities

import teammember.adapters.ApprovalsPagerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.oracle.pgbu.teammember.JsonParser.ApprovalsDetailsListJsonParser
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ApprovalsDetailsAllListModel
import com.oracle.pgbu.teammember.model.StatusCountModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StatusApprovalsDetailsActivity : TeamMemberActivity() {

    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    /**
     * Stays null until a successful, non-empty response is parsed; the pager adapter is only
     * created when this is non-null, so an empty or failed response leaves the pager without
     * pages.
     */
    var approvalsDetailsAllListModel: ApprovalsDetailsAllListModel? = null
    var adapter: ApprovalsPagerAdapter? = null
    /**
     * Holds the deferred web call so it can be awaited inside the same coroutine that started it.
     */
    var restResponse: Deferred<RestResponse>? = null
    /**
     * The "Project" default is replaced in onCreate by the stored review type; the force-unwrap
     * there throws if nothing is stored.
     */
    private var selectedSpinnerType = "Project"
    private var checkedItemsList : ArrayList<StatusCountModel>? = null
    private var toolbar: Toolbar? = null
    /**
     * getStringExtra can return null; null passes the `!= ""` checks but matches neither "held"
     * nor "rejected", so page 0 is chosen.
     */
    private var isFrom: String? = ""
    /**
     * Kept so onDestroy can cancel the request coroutine, which runs in a scope not tied to the
     * activity.
     */
    private var statusJob: Job? = null

    /**
     * Returns the parsed model, or null before a successful load.
     */
    fun getLisData(): ApprovalsDetailsAllListModel? {
        return approvalsDetailsAllListModel
    }

    /**
     * Called on the main thread once the response body has been parsed.
     */
    fun setListData(approvalsDetailsAllListData: ApprovalsDetailsAllListModel) {
        approvalsDetailsAllListModel = approvalsDetailsAllListData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status_approvals_details)

        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        toolbar = findViewById(R.id.status_approvals_toolbar)
        setSupportActionBar(toolbar)

        isFrom = intent.getStringExtra("isFrom")
        selectedSpinnerType = SharedPreferencesFile.getReviewType("reviewType", context!!)!!
        // May be null; it is force-unwrapped later, both for the request and for the adapter.
        checkedItemsList = SharedPreferencesFile.getArrayList("checkedItemsList", context)


        // All three tabs inflate the same layout with no parent and are told apart only by their
        // icon, title colour and background; nothing is attached until the coroutine adds them.
        val pendingTab = LayoutInflater.from(this).inflate(R.layout.tabs_layout, null)
        val pendingTabImage = pendingTab.findViewById<ImageView>(R.id.tabImage)
        val pendingTabTitle = pendingTab.findViewById<TextView>(R.id.tabTitle)
        // Pending starts with the selected look (black title, white background), while held and
        // rejected start grey.
        pendingTabImage.setImageResource(R.drawable.tab_icon_pending)
        pendingTabTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
        pendingTab.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        val heldTab = LayoutInflater.from(this).inflate(R.layout.tabs_layout, null)
        val heldTabImage =  heldTab.findViewById<ImageView>(R.id.tabImage)
        val heldTabTitle = heldTab.findViewById<TextView>(R.id.tabTitle)
        heldTabImage.setImageResource(R.drawable.ic_help_outline_black_24dp)
        heldTab.setBackgroundColor(ContextCompat.getColor(context, R.color.metadatagrey))

        val rejectedTab = LayoutInflater.from(this).inflate(R.layout.tabs_layout, null)
        val rejectedTabImage =  rejectedTab.findViewById<ImageView>(R.id.tabImage)
        val rejectedTabTitle = rejectedTab.findViewById<TextView>(R.id.tabTitle)
        rejectedTabImage.setImageResource(R.drawable.tab_icon_rejected)
        rejectedTab.setBackgroundColor(ContextCompat.getColor(context, R.color.metadatagrey))

        // Open the tab that matches the status the screen was opened from
        when {
            // Example: isFrom "rejected" gives page 2. The same choice is made again at the end of
            // the coroutine, once tabs and adapter exist.
            isFrom != "" && isFrom == "held" -> viewPager.currentItem = 1
            isFrom != "" && isFrom == "rejected" -> viewPager.currentItem = 2
            else -> viewPager.currentItem = 0
        }

        // Main-dispatcher scope, so every view update below runs on the UI thread; only the block
        // passed to Dispatchers.IO leaves it.
        statusJob = CoroutineScope(Dispatchers.Main).launch {
            showLoader()
            withContext(Dispatchers.IO) {
                // Preferences are read again here, so the request uses the values stored at call
                // time, along with the demo-mode flag.
                restResponse = async {
                    checkedItemsList = SharedPreferencesFile.getArrayList("checkedItemsList", context)
                    selectedSpinnerType = SharedPreferencesFile.getReviewType("reviewType", context!!)!!
                    return@async WebServiceRestRequest.getInstance()!!.callStatusApprovalsApi(checkedItemsList!!, selectedSpinnerType, isDemoModeLogin)
                }
                // statusResponse is force-unwrapped next, so a null result throws instead of
                // reaching either branch.
                val statusResponse: RestResponse? = restResponse?.await()
                // An empty body shows a toast and leaves the model null, so no adapter is set.
                if (statusResponse!!.body != null && statusResponse.status == RestResponse.REQUEST_STATUS.SUCCESS) {
                    val responseResult: StringBuilder? = statusResponse.body
                    if(responseResult!!.isEmpty()){
                        withContext(Dispatchers.Main) {
                            dismissLoader()
                            Toast.makeText(context, "No Items available in list", Toast.LENGTH_SHORT).show()
                        }
                    }
                    else{
                        withContext(Dispatchers.Main) {
                            // Each title gets its list size in parentheses; with 3 pending items
                            // the pending tab reads its title string followed by "(3)".
                            setListData(ApprovalsDetailsListJsonParser().create(statusResponse.body))
                            dismissLoader()
                            pendingTabTitle.text = resources.getString(R.string.text_title_pending) + "(" + approvalsDetailsAllListModel!!.approvalsDetailsPendingList.size + ")"
                            heldTabTitle.text = resources.getString(R.string.action_mark_held) + "(" + approvalsDetailsAllListModel!!.approvalsDetailsHeldList.size + ")"
                            rejectedTabTitle.text = resources.getString(R.string.action_mark_rejected) + "(" + approvalsDetailsAllListModel!!.approvalsDetailsRejectedList.size + ")"
                        }
                    }
                }
                 else if(statusResponse.status == RestResponse.REQUEST_STATUS.FAILURE || statusResponse.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
                    withContext(Dispatchers.Main) {
                        dismissLoader()
                        val alert = Alert(context, "" + getText(statusResponse.errorMessage))
                        alert.showAlert()
                    }
                }
            }
            // Runs after the IO block whichever branch was taken; dismissLoader is repeated here
            // for the case where no branch dismissed it.
            withContext(Dispatchers.Main) {
                dismissLoader()
                // Tabs are added only after the request finishes, so the tab strip is empty while
                // loading; the adapter receives tabCount, which is 3 here.
                tabLayout.addTab(tabLayout.newTab().setCustomView(pendingTab))
                tabLayout.addTab(tabLayout.newTab().setCustomView(heldTab))
                tabLayout.addTab(tabLayout.newTab().setCustomView(rejectedTab))

                if (approvalsDetailsAllListModel != null) {
                    adapter = ApprovalsPagerAdapter(
                        supportFragmentManager, tabLayout.tabCount, approvalsDetailsAllListModel!!, checkedItemsList!!, selectedSpinnerType, isDemoModeLogin
                    )
                    // Old page listeners are cleared before the adapter is set; the listener added
                    // below then keeps the selected tab in step when the user swipes.
                    viewPager.clearOnPageChangeListeners()
                    viewPager.adapter = adapter
                }
                viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
                when {
                    isFrom != "" && isFrom == "held" -> viewPager.currentItem = 1
                    isFrom != "" && isFrom == "rejected" -> viewPager.currentItem = 2
                    else -> viewPager.currentItem = 0
                }
            }

        }


        // Attached synchronously in onCreate, while the tabs themselves are added later by the
        // coroutine.
        tabLayout.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Each branch gives the chosen tab a black title and white background and
                    // resets the other two to grey.
                    viewPager.currentItem = tab.position

                    if(tab.position == 0){
                        // Only the pending tab switches its icon between selection states; held
                        // and rejected keep their icons.
                        pendingTabImage.setImageResource(R.drawable.tab_icon_pending)
                        pendingTabTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
                        heldTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTooltip))
                        rejectedTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTooltip))
                        pendingTab.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        heldTab.setBackgroundColor(ContextCompat.getColor(context, R.color.metadatagrey))
                        rejectedTab.setBackgroundColor(ContextCompat.getColor(context, R.color.metadatagrey))
                    }

                    if(tab.position == 1){
                        heldTabTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
                        pendingTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTooltip))
                        rejectedTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTooltip))
                        heldTab.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        pendingTab.setBackgroundColor(ContextCompat.getColor(context, R.color.metadatagrey))
                        rejectedTab.setBackgroundColor(ContextCompat.getColor(context, R.color.metadatagrey))
                    }

                    if(tab.position == 2){
                        rejectedTabTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
                        pendingTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTooltip))
                        heldTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTooltip))
                        rejectedTab.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        pendingTab.setBackgroundColor(ContextCompat.getColor(context, R.color.metadatagrey))
                        heldTab.setBackgroundColor(ContextCompat.getColor(context, R.color.metadatagrey))
                    }
                }

                // Gives the tab being left the unselected look; onTabSelected also recolors the
                // other tabs, so both listeners set the same final state.
                override fun onTabUnselected(tab: TabLayout.Tab) {

                    if(tab.position == 0){
                        pendingTabImage.setImageResource(R.drawable.tab_icon_pending_selected)
                        pendingTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTooltip))
                        pendingTab.setBackgroundColor(ContextCompat.getColor(context, R.color.metadatagrey))
                    }

                    if(tab.position == 1){
                        heldTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTooltip))
                        heldTab.setBackgroundColor(ContextCompat.getColor(context, R.color.metadatagrey))
                    }

                    if(tab.position == 2){
                        rejectedTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTooltip))
                        rejectedTab.setBackgroundColor(ContextCompat.getColor(context, R.color.metadatagrey))
                    }
                }

                // Reselecting a tab does nothing.
                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            }
        )

        // The toolbar's navigation icon acts like the back button.
        toolbar!!.setNavigationOnClickListener { onBackPressed() }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The select-all and search items are hidden on this screen.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The up arrow and title are set each time the menu is created.
        supportActionBar!!.setTitle(R.string.Navigation_Approve_status)
        menuInflater.inflate(R.menu.details_page_menuitems, menu)
        menu!!.findItem(R.id.allSelect).isVisible = false
        menu.findItem(R.id.menuSearch).isVisible = false
        return true
    }

    /**
     * Cancelling the job stops the coroutine from touching views after the activity is destroyed;
     * the loader is dismissed in case the request was still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        statusJob?.cancel()
        dismissLoader()
    }
}
