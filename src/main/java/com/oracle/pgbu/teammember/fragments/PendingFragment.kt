/*
 * Shows the pending approval updates passed in its arguments as an expandable list grouped by
 * project or by resource, filters them by search text, and accepts, holds, rejects or overrides
 * them one at a time or all at once. onCreate reads the arguments and permission flags and sorts
 * the list. onViewCreated then calls drawActivity, which has showList build headerList and
 * childList before the adapter is created; populateList repeats that build after each query
 * change. Adapter callbacks either launch a coroutine that shows the loader and works on the IO
 * dispatcher, or start another activity, often finishing the host first. Demo mode skips every
 * save call.
 */
package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ApprovalsExpandableAdapter
import android.app.AlertDialog
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.activities.DiscussionsActivity
import com.oracle.pgbu.teammember.activities.OverrideActivity
import com.oracle.pgbu.teammember.activities.RejectActivity
import com.oracle.pgbu.teammember.activities.RejectAllActivity
import com.oracle.pgbu.teammember.activities.StatusApprovalsDetailsActivity
import com.oracle.pgbu.teammember.model.ApplicationSettingService
import com.oracle.pgbu.teammember.model.ApprovalsDetailsAllListModel
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.FinalViewMoreInformationModel
import com.oracle.pgbu.teammember.model.HeaderModel
import com.oracle.pgbu.teammember.model.ProjectHeaderModel
import com.oracle.pgbu.teammember.model.SubmittedDatesModel
import com.oracle.pgbu.teammember.model.ViewMoreInformationListModel
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.ApprovalsEnum
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.EmailUtils
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile
import com.oracle.pgbu.teammember.utils.SortingUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import com.oracle.pgbu.teammember.rest.RestResponse
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * Acts as the search-text listener, the adapter's action listener and the click listener for the
 * Accept All and Reject All buttons, so each of those views calls straight back into this
 * fragment.
 */
class PendingFragment : Fragment(), SearchView.OnQueryTextListener, ApprovalsExpandableAdapter.ApprovalActionListener, View.OnClickListener{
    private var expandableListView: ExpandableListView? = null
    /**
     * Read from the arguments in onCreate. When true, every save call in this class is skipped,
     * and the adapter and button handlers that open another screen keep the host activity instead
     * of finishing it.
     */
    internal var isDemoModeLogin = false
    /**
     * These four flags are read from version.info in onCreate and default to false. The two
     * secure-code flags gate accepting and rejecting items that carry a "Y" secure-code flag, and
     * the super-user flags choose the admin accept path.
     */
    private var isProjectSuperUser = false
    private var isSuperUser = false
    private var canAssignSecureCode = false
    private var canViewSecureCode = false
    private var noResults: TextView? = null
    private var noTasksToView: TextView? = null
    private var searchView: SearchView? = null
    private var searchBar: LinearLayout? = null
    private var searchBarListDivider: View? = null
    /**
     * Holds the items currently shown after search filtering. populateList replaces it on each
     * call, and with an empty query it points at the same list object as
     * approvalsSortedPendingDetailsList.
     */
    private var filteredApprovalsPendingDetailsList: ArrayList<ApprovalsDetailsFinalModel>

    /**
     * Set only from the fragment arguments in onCreate. drawActivity reads its held list whenever
     * the pending list is empty, so it must be non-null in that case.
     */
    private var approvalsDetailsAllList: ApprovalsDetailsAllListModel? = null
    /**
     * The pending list in the order SortingUtils returns it. It drives the display, the button
     * counts and the search, while the bulk actions in onClick use the unsorted
     * approvalsPendingDetailsList.
     */
    private var approvalsSortedPendingDetailsList: ArrayList<ApprovalsDetailsFinalModel>
    private var mainContentPending: RelativeLayout? = null
    private var acceptAllButton: Button? = null
    private var rejectAllButton: Button? = null
    private var noUpdatesPendingLayout: RelativeLayout? = null
    private var noUpdatesMessage: TextView? = null
    private var noUpdatesDetailedMessage: TextView? = null
    private var pendingCancel: TextView? = null
    /**
     * The lowercased query, or null when the text is empty; populateList treats null and empty the
     * same way.
     */
    private var searchQueryText: String? = null
    var restResponse: Deferred<RestResponse>? = null
    /**
     * The pending list exactly as read from the arguments, and empty if there were none. Accept
     * All and Reject All act on this whole list, not on the filtered one.
     */
    private var approvalsPendingDetailsList: ArrayList<ApprovalsDetailsFinalModel>

    internal var userId = ""
    internal var userName = ""
    /**
     * Kotlin runs property initializers in declaration order, so this preference handle already
     * exists when showtime reads displayTime from it just below.
     */
    private val userAccessInfo: SharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
    /**
     * Newer server versions, as ServerVersionInfo reports them, take the displayTime flag from the
     * version.info preferences, false when absent; otherwise the application setting service
     * decides. The value is read once, while the fragment is constructed, and it picks the date
     * format in init.
     */
    private var showtime = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
        userAccessInfo.getBoolean("displayTime", false)
    } else {
        applicationSettingService.displayTime()
    }
    private var scrollToTopButton: FloatingActionButton? = null
    /**
     * Recreated by drawActivity and populateList each time the groups are rebuilt, so any
     * reference to an earlier adapter goes stale.
     */
    private lateinit var listViewListAdapter: ApprovalsExpandableAdapter
    /**
     * Parses and formats the transaction timestamps in computeSubmittedDates with the default
     * locale. parse throws a ParseException for any string that is not in this shape.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private var dateFormat: SimpleDateFormat? = null
    /**
     * Grouping mode for showList: "Project" and "Review" group by project, and "Resource" groups
     * by resource. onCreate replaces this default with the stored review type.
     */
    private var selectedSpinnerType = "Project"

    /**
     * Created in onCreate. The coroutines in this class show it only when isEnabled is false.
     */
    internal var loader: LoadingDialog? = null
    /**
     * Both lateinit collections are first assigned in showList. drawActivity calls showList before
     * building the adapter, because reading either of them earlier would throw.
     */
    private lateinit var headerList: ArrayList<ProjectHeaderModel>
    private lateinit var childList: HashMap<String, ArrayList<ApprovalsDetailsFinalModel>>

    private var userAccessRelatedPreferences: SharedPreferences
    /**
     * Runs after the property initializers above, so showtime is already set when it chooses
     * between the date-time and the date-only format strings.
     */
    init {
        approvalsPendingDetailsList = ArrayList()
        approvalsSortedPendingDetailsList = ArrayList()
        filteredApprovalsPendingDetailsList = ArrayList()
        dateFormat = if (showtime) {
            SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
        } else SimpleDateFormat(CommonUtilities.getDateFormatString())
        // Opens the same version.info file as userAccessInfo; onCreate reads the user id and the
        // permission flags from it.
        userAccessRelatedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
    }
    /**
     * Looks up its views through the host activity, so they must be in the activity's hierarchy by
     * the time onViewCreated calls this. It sets the button labels and visibility from the size of
     * the sorted list, builds and expands the groups, and wires the search, cancel and
     * scroll-to-top controls.
     */
    private fun drawActivity(){
        setupSearchView()

        acceptAllButton = activity?.findViewById(R.id.accept_button)
        rejectAllButton = activity?.findViewById(R.id.reject_button)
        mainContentPending = activity?.findViewById(R.id.main_content_pending)
        scrollToTopButton = activity?.findViewById(R.id.scrollToTopIntelligent)

        if (approvalsSortedPendingDetailsList.size > 0) {
            // For three pending items, the labels read the accept_all and reject_all strings
            // followed by " (3)".
            acceptAllButton?.text = resources.getString(R.string.accept_all) + " (" + approvalsSortedPendingDetailsList.size + ")"
            rejectAllButton?.text =  resources.getString(R.string.reject_all) + " (" + approvalsSortedPendingDetailsList.size + ")"
            acceptAllButton?.visibility = View.VISIBLE
            rejectAllButton?.visibility = View.VISIBLE
        } else {
            acceptAllButton?.visibility = View.GONE
            rejectAllButton?.visibility = View.GONE
        }
        noResults = activity?.findViewById(R.id.noResultsText)
        noTasksToView = activity?.findViewById(R.id.noUpdateToView)
        noUpdatesPendingLayout = activity?.findViewById(R.id.no_updates_noresults_layout)
        noUpdatesDetailedMessage = activity?.findViewById(R.id.no_update_returned_detailed_message)
        noUpdatesMessage = activity?.findViewById(R.id.no_update_returned_message)

        rejectAllButton?.setOnClickListener(this)
        acceptAllButton?.setOnClickListener(this)

        // If the activity has no approvalsExpandableList view, this cast fails, because a null
        // result cannot be cast to the non-null type.
        expandableListView = activity?.findViewById<View>(R.id.approvalsExpandableList) as ExpandableListView
        // showList must run first, because it assigns the headerList and childList that the
        // adapter below receives.
        showList(approvalsSortedPendingDetailsList)
        listViewListAdapter = ApprovalsExpandableAdapter(requireActivity(), headerList, childList, this@PendingFragment, selectedSpinnerType)
        expandableListView?.setAdapter(listViewListAdapter)
        // Expands every group, so all children are visible without tapping a header.
        for (i in 0 until listViewListAdapter.groupCount)
            expandableListView?.expandGroup(i)

        listViewListAdapter.notifyDataSetChanged()
        pendingCancel = activity?.findViewById(R.id.pendingCancel)
        // The cancel text clears the query and restores the full list through clearSearch.
        pendingCancel?.setOnClickListener { clearSearch() }
        // From here on, every change to the search text refilters the list through
        // onQueryTextChange and populateList.
        searchView?.setOnQueryTextListener(this@PendingFragment)

        if (approvalsSortedPendingDetailsList.size > 0) {
            noUpdatesPendingLayout?.visibility = View.GONE
            acceptAllButton?.visibility = View.VISIBLE
            rejectAllButton?.visibility = View.VISIBLE
            mainContentPending?.setBackgroundColor(requireActivity().resources.getColor(R.color.white))
        } else {
            noUpdatesPendingLayout?.visibility = View.VISIBLE

            // The pending list is empty here. If held items exist, the message says the updates
            // are held rather than that none came back. approvalsDetailsAllList is dereferenced
            // without a check, so it must have been set in onCreate.
            if (approvalsSortedPendingDetailsList.size == 0
                && approvalsDetailsAllList!!.approvalsDetailsHeldList.size > 0
            ) {
                noUpdatesMessage?.text = resources.getString(R.string.no_update_to_view)
                noUpdatesDetailedMessage?.text = resources.getString(R.string.no_update_to_show_held)
            } else {
                noUpdatesMessage?.text = resources.getString(R.string.no_update_returned)
                noUpdatesDetailedMessage?.text = resources.getString(R.string.no_update_to_show)
            }

            acceptAllButton?.visibility = View.GONE
            rejectAllButton?.visibility = View.GONE
            mainContentPending?.setBackgroundColor(requireActivity().resources.getColor(R.color.main_background_color))
        }
        // Scrolls the list back to its first row; the scroll listener below decides when this
        // button is visible.
        scrollToTopButton!!.setOnClickListener {
            expandableListView!!.smoothScrollToPosition(0)
        }
        expandableListView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Visibility changes only when the scroll state changes, not on every scroll
                // frame. The button is hidden while the first row is the first visible one and
                // shown once the list has scrolled past it.
                if (view.firstVisiblePosition == 0) {
                    if (scrollToTopButton!!.isShown) {
                        scrollToTopButton!!.visibility = View.INVISIBLE
                        scrollToTopButton?.hide()
                    }
                } else if (view.firstVisiblePosition > 0) {
                    if (!scrollToTopButton!!.isShown) {
                        scrollToTopButton!!.visibility = View.VISIBLE
                        scrollToTopButton?.show()
                    }
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
        })
    }
    /**
     * Casts the factory's settings service each time it is read; onCreate takes the user name from
     * it.
     */
    private val baseAppStngSvc: BaseApplicationSettingService?
        get() = appStngSvc as BaseApplicationSettingService?

    internal fun callSaveApi(json: JSONObject?) {
        // Shows the loader unless it is already enabled, then runs the two-argument callSaveApi
        // with this fragment on the IO dispatcher. json is asserted non-null inside the IO block,
        // so a null would fail off the main thread.
        CoroutineScope(Dispatchers.Main).launch{
            if(!loader!!.isEnabled)
                loader!!.show()

            withContext(Dispatchers.IO){
                callSaveApi(this@PendingFragment, json!!)
            }
        }
    }
    /**
     * Collects the transaction ids of every update in the model whose status is Pending or
     * Approved, ignoring case, across seven update lists. In the same pass it rewrites each
     * matched item's status to APPROVED and records ApprovalStatus in its modifiedFields, so
     * calling it changes the model. Each matched transactionId must be non-null.
     */
    private fun getTransactionList(model: ApprovalsDetailsFinalModel): ArrayList<String> {
        val transactionList = ArrayList<String>()

        // A list that is null or empty is skipped without adding anything.
        if (model.stepUpdateROList != null && model.stepUpdateROList.size > 0) {
            for (i in model.stepUpdateROList.indices) {
                if (model.stepUpdateROList[i].approvalStatus.equals("Pending", ignoreCase = true)
                    || model.stepUpdateROList[i].approvalStatus.equals("Approved", ignoreCase = true)
                ) {
                    transactionList.add(model.stepUpdateROList[i].transactionId!!)
                    model.stepUpdateROList[i].approvalStatus = "APPROVED"
                    model.stepUpdateROList[i].modifiedFields.add("ApprovalStatus")
                }
            }
        }
        if (model.activityCodeUpdateROList != null && model.activityCodeUpdateROList.size > 0) {
            for (i in model.activityCodeUpdateROList.indices) {
                if (model.activityCodeUpdateROList[i].approvalStatus.equals("Pending", ignoreCase = true)
                    || model.activityCodeUpdateROList[i].approvalStatus.equals("Approved", ignoreCase = true)
                ) {
                    // In demo mode, an activity code transaction is collected only when
                    // secureCodeFlag is "N" with a non-empty pending code name, or "Y" with an
                    // empty one. Other demo items are left out of the id list, although they may
                    // still be marked APPROVED below.
                    if (isDemoModeLogin) {
                        if (model.activityCodeUpdateROList[i].secureCodeFlag == "N" &&
                            model.activityCodeUpdateROList[i].pendingActivityCodeName != ""
                        ) {
                            transactionList.add(model.activityCodeUpdateROList[i].transactionId!!)
                        } else if (model.activityCodeUpdateROList[i].secureCodeFlag == "Y" &&
                            model.activityCodeUpdateROList[i].pendingActivityCodeName == ""
                        ) {
                            transactionList.add(model.activityCodeUpdateROList[i].transactionId!!)
                        }
                    } else {
                        transactionList.add(model.activityCodeUpdateROList[i].transactionId!!)
                    }
                    if (model.activityCodeUpdateROList[i].approvalStatus == "Pending"
                        || model.activityCodeUpdateROList[i].approvalStatus == "Approved"
                    ) {
                        model.activityCodeUpdateROList[i].approvalStatus = "APPROVED"
                        model.activityCodeUpdateROList[i].modifiedFields.add("ApprovalStatus")
                    }
                }
            }
        }
        if (model.assignmentUpdateROList != null && model.assignmentUpdateROList.size > 0) {
            for (i in model.assignmentUpdateROList.indices) {
                if (model.assignmentUpdateROList[i].approvalStatus.equals("Pending", ignoreCase = true)
                    || model.assignmentUpdateROList[i].approvalStatus.equals("Approved", ignoreCase = true)
                ) {
                    transactionList.add(model.assignmentUpdateROList[i].transactionId!!)
                    model.assignmentUpdateROList[i].approvalStatus = "APPROVED"
                    model.assignmentUpdateROList[i].modifiedFields.add("ApprovalStatus")
                }
            }
        }
        if (model.userDefinedValueUpdateROList != null && model.userDefinedValueUpdateROList.size > 0) {
            for (i in model.userDefinedValueUpdateROList.indices) {
                if ((model.userDefinedValueUpdateROList[i].approvalStatus.equals("Pending", ignoreCase = true) || model.userDefinedValueUpdateROList[i].approvalStatus.equals("Approved", ignoreCase = true))
                ) {
                    transactionList.add(model.userDefinedValueUpdateROList[i].transactionId!!)
                    model.userDefinedValueUpdateROList[i].approvalStatus = "APPROVED"
                    model.userDefinedValueUpdateROList[i].modifiedFields.add("ApprovalStatus")
                }
            }
        }
        if (model.assignmentCreateROList != null && model.assignmentCreateROList.size > 0) {
            for (i in model.assignmentCreateROList.indices) {
                if (model.assignmentCreateROList[i].approvalStatus.equals("Pending", ignoreCase = true)
                    || model.assignmentCreateROList[i].approvalStatus.equals("Approved", ignoreCase = true)
                ) {
                    transactionList.add(model.assignmentCreateROList[i].transactionId!!)
                    model.assignmentCreateROList[i].approvalStatus = "APPROVED"
                    model.assignmentCreateROList[i].modifiedFields.add("ApprovalStatus")
                }
            }
        }
        if (model.activityUpdateROList != null && model.activityUpdateROList.size > 0) {
            for (i in model.activityUpdateROList.indices) {
                if (model.activityUpdateROList[i].approvalStatus.equals("Pending", ignoreCase = true)
                    || model.activityUpdateROList[i].approvalStatus.equals("Approved", ignoreCase = true)
                ) {
                    transactionList.add(model.activityUpdateROList[i].transactionId!!)
                    model.activityUpdateROList[i].approvalStatus = "APPROVED"
                    model.activityUpdateROList[i].modifiedFields.add("ApprovalStatus")
                }
            }
        }
        if (model.stepUserDefinedValueUpdateROList != null && model.stepUserDefinedValueUpdateROList.size > 0) {
            for (i in model.stepUserDefinedValueUpdateROList.indices) {
                if (model.stepUserDefinedValueUpdateROList[i].approvalStatus.equals("Pending", ignoreCase = true) ||
                    model.stepUserDefinedValueUpdateROList[i].approvalStatus.equals(
                        "Approved", ignoreCase = true
                    )
                ) {
                    transactionList.add(model.stepUserDefinedValueUpdateROList[i].transactionId!!)
                    model.stepUserDefinedValueUpdateROList[i].approvalStatus = "APPROVED"
                    model.stepUserDefinedValueUpdateROList[i].modifiedFields.add("ApprovalStatus")
                }
            }
        }
        return transactionList
    }
    /**
     * Connects pending_search_view to the searchable configuration of the host activity's
     * component. It keeps the view expanded rather than iconified, caps its width at 850 pixels,
     * and sets the hint and the search icon's accessibility text.
     */
    private fun setupSearchView() {
        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = requireActivity().findViewById<View>(R.id.pending_search_view) as SearchView
        searchView!!.setMaxWidth(850)
        val searchActionIcon = searchView!!.findViewById<View>(androidx.appcompat.R.id.search_button) as ImageView
        searchActionIcon.contentDescription = getText(R.string.search_activities)
        val searchableInfo = searchManager.getSearchableInfo(requireActivity().componentName)
        searchView!!.setSearchableInfo(searchableInfo)
        searchView!!.setIconifiedByDefault(false)
        searchView!!.queryHint = getText(R.string.hint_text)
    }
    /**
     * Rebuilds headerList and childList from the given list for the current selectedSpinnerType.
     * Each child list is stored under the header's id, a hyphen and the header's name. An empty
     * input or any other spinner type leaves both empty, so the adapter shows no groups.
     */
    private fun showList(approvalsDetailFinalList: ArrayList<ApprovalsDetailsFinalModel>) {
        headerList = ArrayList()
        childList = HashMap()
        val headerModelMap: MutableMap<String, HeaderModel> = HashMap()
        val projectIdsSet = ArrayList<String>()
        // Example: items in projects P1, P2 and P1 give headers P1 and P2 in first-seen order, and
        // the child list stored under "P1-" plus P1's name holds the first and third items.
        if (selectedSpinnerType == "Project" || selectedSpinnerType == "Review") {
            headerList.clear()
            if (approvalsDetailFinalList.size > 0) {
                for (i in approvalsDetailFinalList.indices) {
                    if (headerList.size > 0) {
                        // Only the headers present before this item are compared; a project id is added once
                        for (j in 0 until headerList.size) {
                            if (headerList[j].id == approvalsDetailFinalList[i].projectId!! &&
                                headerList[j].name == approvalsDetailFinalList[i].projectName!!
                            ) {
                                continue
                            }
                            // Because this check runs once for each existing header that differs
                            // from the item, projectIdsSet keeps the same project from being added
                            // several times in one pass.
                            if (!projectIdsSet.contains(approvalsDetailFinalList[i].projectId)) {
                                projectIdsSet.add(approvalsDetailFinalList[i].projectId!!)
                                headerList.add(ProjectHeaderModel(approvalsDetailFinalList[i].projectId!!, approvalsDetailFinalList[i].projectName!!, ""))
                            }
                        }
                    } else {
                        projectIdsSet.add(approvalsDetailFinalList[i].projectId!!)
                        headerList.add(ProjectHeaderModel(approvalsDetailFinalList[i].projectId!!, approvalsDetailFinalList[i].projectName!!, ""))
                    }
                }
                // A second pass over the whole input fills each header's children, matching on
                // both id and name, so items keep their input order inside a group.
                if (headerList.size > 0) {
                    for (i in headerList.indices) {
                        val arrayList =
                            ArrayList<ApprovalsDetailsFinalModel>()
                        for (j in approvalsDetailFinalList.indices) {
                            if (approvalsDetailFinalList[j].projectId!! == headerList[i].id && approvalsDetailFinalList[j].projectName!! == (
                                    headerList[i].name
                                )
                            ) {
                                arrayList.add(approvalsDetailFinalList[j])
                            }
                        }
                        childList[headerList[i].id + "-" + headerList[i].name] = arrayList
                    }
                }
            }
        } else if (selectedSpinnerType == "Resource") {
            // Items whose resourceObjectId is empty or the text "null" share one "No Associated
            // Resource" header. Any other id gets one header per distinct id, and the first item
            // with that id supplies the names.
            headerList.clear()
            if (approvalsDetailFinalList.size > 0) {
                if (approvalsDetailFinalList.size > 0) {
                    for (i in approvalsDetailFinalList.indices) {
                        if (approvalsDetailFinalList.size > 0) {
                            if (approvalsDetailFinalList[i].resourceObjectId != "" && approvalsDetailFinalList[i].resourceObjectId != "null") {
                                if (!headerModelMap.keys.contains(approvalsDetailFinalList[i].resourceObjectId)) {
                                    headerModelMap[approvalsDetailFinalList[i].resourceObjectId!!] = HeaderModel(
                                        approvalsDetailFinalList[i].resourceObjectId,
                                        approvalsDetailFinalList[i].resourceActualName, approvalsDetailFinalList[i].resourceActualName,
                                        approvalsDetailFinalList[i].resourceShortName, approvalsDetailFinalList[i].userShortName
                                    )
                                }
                            } else if (approvalsDetailFinalList[i].resourceObjectId == ""
                                || approvalsDetailFinalList[i].resourceObjectId == "null"
                            ) {
                                if (!headerModelMap.keys.contains("No Associated Resource")) {
                                    headerModelMap["No Associated Resource"] = HeaderModel(
                                        "No Associated Resource", "No Associated Resource",
                                        "", "", ""
                                    )
                                }
                            }
                        }
                    }
                    // headerModelMap is a HashMap, so resource headers come out in no particular
                    // order, not in input order. A resource whose short name and actual name are
                    // both empty gets a header from its resource name. Otherwise the header reads
                    // "short - actual", for example "ENG - Engineer".
                    for (key in headerModelMap.keys) {
                        if (key == "No Associated Resource") {
                            headerList.add(ProjectHeaderModel("", "No Associated Resource", ""))
                        } else if (headerModelMap[key]?.resourceShortName == "" &&
                            headerModelMap[key]?.resourceActualName == ""
                        ) {
                            headerList.add(
                                ProjectHeaderModel(
                                    "", headerModelMap[key]?.resourceName!!,
                                    headerModelMap[key]?.resourceObjectId!!
                                )
                            )
                        } else if (headerModelMap[key]?.resourceShortName != "" ||
                            headerModelMap[key]?.resourceActualName != ""
                        ) {
                            headerList.add(
                                ProjectHeaderModel(
                                    "", headerModelMap[key]?.resourceShortName + " - " + headerModelMap[key]?.resourceActualName!!,
                                    headerModelMap[key]?.resourceObjectId!!
                                )
                            )
                        }
                    }
                }
                // Items are matched to headers by name, not by id. An item with no resource goes
                // under "No Associated Resource", and the others go under the header whose name
                // equals the short name, " - " and the actual name. Resource headers have an empty
                // id, so their child keys begin with a hyphen, as in "-ENG - Engineer".
                if (headerList.size > 0) {
                    for (i in headerList.indices) {
                        val arrayList =
                            ArrayList<ApprovalsDetailsFinalModel>()
                        for (j in approvalsDetailFinalList.indices) {
                            if (approvalsDetailFinalList[j].resourceObjectId == "" || approvalsDetailFinalList[j].resourceObjectId == "null") {
                                if (headerList[i].name == "No Associated Resource") {
                                    arrayList.add(approvalsDetailFinalList[j])
                                    continue
                                }
                            }
                            if (approvalsDetailFinalList[j].resourceShortName == "" &&
                                approvalsDetailFinalList[j].resourceActualName == ""
                            ) {
                                if (approvalsDetailFinalList[j].resourceActualName == headerList[i].name) {
                                    arrayList.add(approvalsDetailFinalList[j])
                                    continue
                                }
                            }
                            if (approvalsDetailFinalList[j].resourceShortName != "" ||
                                approvalsDetailFinalList[j].resourceActualName != ""
                            ) {
                                if (approvalsDetailFinalList[j].resourceShortName + " - " + approvalsDetailFinalList[j].resourceActualName == headerList[i].name) {
                                    arrayList.add(approvalsDetailFinalList[j])
                                }
                            }
                        }
                        childList[headerList[i].id + "-" + headerList[i].name] = arrayList
                    }
                }
            }
        }
    }
    /**
     * Resets the query and rebuilds the full list through populateList, then hides the search bar
     * and divider that onOptionsItemSelected revealed. Those two views are looked up only when the
     * search action is chosen, so they may still be null here, which is why safe calls are used.
     * searchView must already be set by setupSearchView.
     */
    fun clearSearch() {
        searchQueryText = null
        searchView!!.setQuery(null, true)
        populateList()
        searchBar?.visibility = View.GONE
        searchBarListDivider?.visibility = View.GONE
    }
    /**
     * Builds the labels and values to be displayed in the "view more info" section
     */
    fun buildViewMoreInfoList(
        viewMoreInformationList: ViewMoreInformationListModel,
        submittedDate: SubmittedDatesModel, foreignKeyId: String?): ArrayList<FinalViewMoreInformationModel> {
        // Entries come out in a fixed order: the submitted date, always, then the held, rejected
        // and resubmitted dates when non-empty, then one entry per activity code, then the
        // matching UDFs. The third constructor argument is true only for date entries, and the
        // fourth only for the RAG entry.
        val viewMoreInfoList = ArrayList<FinalViewMoreInformationModel>()
        viewMoreInfoList.add(
            FinalViewMoreInformationModel(
                "Submitted Date",
                submittedDate.transactionDate, true, false
            )
        )
        if (submittedDate.heldDate != "") viewMoreInfoList.add(
            FinalViewMoreInformationModel(
                "Held Date",
                submittedDate.heldDate, true, false
            )
        )
        if (submittedDate.rejectedDate != "") viewMoreInfoList.add(
            FinalViewMoreInformationModel(
                "Rejected " +
                        "Date", submittedDate.rejectedDate, true, false
            )
        )
        if (submittedDate.resubmittedDate != "") viewMoreInfoList.add(
            FinalViewMoreInformationModel(
                "Resubmitted Date",
                submittedDate.resubmittedDate, true, false
            )
        )

        // codesList and udfList are asserted non-null, so the model must carry both, even when
        // they are empty.
        if (viewMoreInformationList.codesList!!.size > 0) {
            for (i in viewMoreInformationList.codesList!!.indices) {
                viewMoreInfoList.add(
                    FinalViewMoreInformationModel(
                        viewMoreInformationList.codesList!![i].activityCodeType,
                        viewMoreInformationList.codesList!![i].shortName, false, false
                    )
                )
            }
        }
        // Only UDFs whose foreignKeyId equals the given one are shown, and a null foreignKeyId
        // matches only a null one. Each UDF yields at most one entry, taken from the first
        // non-empty of end date, number, RAG type and text. A UDF with both an end date and a
        // number therefore shows only the date.
        if (viewMoreInformationList.udfList!!.size > 0) {
            for (i in viewMoreInformationList.udfList!!.indices) {
                if (viewMoreInformationList.udfList!![i].udfEndDate != "") {
                    if (foreignKeyId == viewMoreInformationList.udfList!![i].foreignKeyId) {
                        viewMoreInfoList.add(
                            FinalViewMoreInformationModel(
                                viewMoreInformationList.udfList!![i].udfTypeLabel,
                                viewMoreInformationList.udfList!![i].udfEndDate, true, false
                            )
                        )
                    }
                } else if (viewMoreInformationList.udfList!![i].udfNumber != "") {
                    if (foreignKeyId == viewMoreInformationList.udfList!![i].foreignKeyId) {
                        viewMoreInfoList.add(
                            FinalViewMoreInformationModel(
                                viewMoreInformationList.udfList!![i].udfTypeLabel,
                                viewMoreInformationList.udfList!![i].udfNumber, false, false
                            )
                        )
                    }
                } else if (viewMoreInformationList.udfList!![i].udfRAGType != "") {
                    if (foreignKeyId == viewMoreInformationList.udfList!![i].foreignKeyId) {
                        viewMoreInfoList.add(
                            FinalViewMoreInformationModel(
                                viewMoreInformationList.udfList!![i].udfTypeLabel,
                                viewMoreInformationList.udfList!![i].udfRAGType, false, true
                            )
                        )
                    }
                } else if (viewMoreInformationList.udfList!![i].udfText != "") {
                    if (foreignKeyId == viewMoreInformationList.udfList!![i].foreignKeyId) {
                        viewMoreInfoList.add(
                            FinalViewMoreInformationModel(
                                viewMoreInformationList.udfList!![i].udfTypeLabel,
                                viewMoreInformationList.udfList!![i].udfText, false, false
                            )
                        )
                    }
                }
            }
        }
        return viewMoreInfoList
    }

    /**
     * Returns candidate when nothing is held yet or when candidate is strictly earlier; on a tie
     * the current date is kept. Example: current 10:00 and candidate 09:30 give 09:30.
     */
    private fun earlierOf(current: Date?, candidate: Date): Date =
        if (current == null || candidate.before(current)) candidate else current

    /**
     * Compute the earliest submitted date to be shown.
     */
    fun computeSubmittedDates(model: ApprovalsDetailsFinalModel): SubmittedDatesModel {
        // Takes the earliest transaction date across seven update lists and returns it reformatted
        // with sdf. The lists are read in this order: step, activity code, activity, user-defined
        // value, assignment create, step user-defined value, assignment update. Every item visited
        // overwrites the held, rejected and resubmitted dates, so they come from the last item of
        // the last non-empty list. At least one list must be non-empty, because otherwise
        // transactionDate stays null.
        var transactionDate: Date? = null
        var approvalsDate: Date
        var heldDate: String = ""
        var rejectedDate: String = ""
        var resubmittedDate: String = ""
        // The first list assigns its first date directly. The later lists go through earlierOf
        // because an earlier list may already have set a date. Example: step dates at 10:00 and
        // 09:00, then one assignment update at 08:30, give 08:30.
        if (model.stepUpdateROList.size > 0) {
            heldDate = model.stepUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = model.stepUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = model.stepUpdateROList[0].resubmittedDate!!
            transactionDate = sdf.parse(model.stepUpdateROList[0].transactionDate)
            for (i in 1 until model.stepUpdateROList.size) {
                if (model.stepUpdateROList[i] != null) {
                    heldDate = model.stepUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate = model.stepUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = model.stepUpdateROList[i].resubmittedDate!!
                    approvalsDate = sdf.parse(model.stepUpdateROList[i].transactionDate)
                    if (approvalsDate.compareTo(transactionDate) < 0) {
                        transactionDate = approvalsDate
                    }
                }
            }
        }
        // Every later list repeats the same pattern: item zero goes through earlierOf, and the
        // remaining items are compared with compareTo, keeping the smaller date.
        if (model.activityCodeUpdateROList.size > 0) {
            heldDate = model.activityCodeUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = model.activityCodeUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = model.activityCodeUpdateROList[0].resubmittedDate!!
            transactionDate = earlierOf(transactionDate, sdf.parse(model.activityCodeUpdateROList[0].transactionDate))
            for (i in 1 until model.activityCodeUpdateROList.size) {
                if (model.activityCodeUpdateROList[i] != null) {
                    heldDate = model.activityCodeUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate = model.activityCodeUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = model.activityCodeUpdateROList[i].resubmittedDate!!
                    approvalsDate = sdf.parse(model.activityCodeUpdateROList[i].transactionDate)
                    if (approvalsDate.compareTo(transactionDate) < 0) {
                        transactionDate = approvalsDate
                    }
                }
            }
        }
        if (model.activityUpdateROList.size > 0) {
            heldDate = model.activityUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = model.activityUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = model.activityUpdateROList[0].resubmittedDate!!
            transactionDate = earlierOf(transactionDate, sdf.parse(model.activityUpdateROList[0].transactionDate))
            for (i in 1 until model.activityUpdateROList.size) {
                if (model.activityUpdateROList[i] != null) {
                    heldDate = model.activityUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate = model.activityUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = model.activityUpdateROList[i].resubmittedDate!!
                    approvalsDate = sdf.parse(model.activityUpdateROList[i].transactionDate)
                    if (approvalsDate.compareTo(transactionDate) < 0) {
                        transactionDate = approvalsDate
                    }
                }
            }
        }
        if (model.userDefinedValueUpdateROList.size > 0) {
            heldDate = model.userDefinedValueUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = model.userDefinedValueUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = model.userDefinedValueUpdateROList[0].resubmittedDate!!
            transactionDate = earlierOf(transactionDate, sdf.parse(model.userDefinedValueUpdateROList[0].transactionDate))
            for (i in 1 until model.userDefinedValueUpdateROList.size) {
                if (model.userDefinedValueUpdateROList[i] != null) {
                    heldDate = model.userDefinedValueUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate = model.userDefinedValueUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = model.userDefinedValueUpdateROList[i].resubmittedDate!!
                    approvalsDate = sdf.parse(model.userDefinedValueUpdateROList[i].transactionDate)
                    if (approvalsDate.compareTo(transactionDate) < 0) {
                        transactionDate = approvalsDate
                    }
                }
            }
        }
        if (model.assignmentCreateROList.size > 0) {
            heldDate = model.assignmentCreateROList[0].submitDetailsHeldDate!!
            rejectedDate = model.assignmentCreateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = model.assignmentCreateROList[0].resubmittedDate!!
            transactionDate = earlierOf(transactionDate, sdf.parse(model.assignmentCreateROList[0].transactionDate))
            for (i in 1 until model.assignmentCreateROList.size) {
                if (model.assignmentCreateROList[i] != null) {
                    heldDate = model.assignmentCreateROList[i].submitDetailsHeldDate!!
                    rejectedDate = model.assignmentCreateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = model.assignmentCreateROList[i].resubmittedDate!!
                    approvalsDate = sdf.parse(model.assignmentCreateROList[i].transactionDate)
                    if (approvalsDate.compareTo(transactionDate) < 0) {
                        transactionDate = approvalsDate
                    }
                }
            }
        }
        if (model.stepUserDefinedValueUpdateROList.size > 0) {
            heldDate = model.stepUserDefinedValueUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = model.stepUserDefinedValueUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = model.stepUserDefinedValueUpdateROList[0].resubmittedDate!!
            transactionDate = earlierOf(transactionDate, sdf.parse(model.stepUserDefinedValueUpdateROList[0].transactionDate))
            for (i in 1 until model.stepUserDefinedValueUpdateROList.size) {
                if (model.stepUserDefinedValueUpdateROList[i] != null) {
                    heldDate = model.stepUserDefinedValueUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate = model.stepUserDefinedValueUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate =
                        model.stepUserDefinedValueUpdateROList[i].resubmittedDate!!
                    approvalsDate = sdf
                        .parse(model.stepUserDefinedValueUpdateROList[i].transactionDate)
                    if (approvalsDate.compareTo(transactionDate) < 0) {
                        transactionDate = approvalsDate
                    }
                }
            }
        }
        if (model.assignmentUpdateROList.size > 0) {
            heldDate = model.assignmentUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = model.assignmentUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = model.assignmentUpdateROList[0].resubmittedDate!!
            transactionDate = earlierOf(transactionDate, sdf.parse(model.assignmentUpdateROList[0].transactionDate))
            for (i in 1 until model.assignmentUpdateROList.size) {
                if (model.assignmentUpdateROList[i] != null) {
                    heldDate = model.assignmentUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate = model.assignmentUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = model.assignmentUpdateROList[i].resubmittedDate!!
                    approvalsDate = sdf.parse(model.assignmentUpdateROList[i].transactionDate)
                    if (approvalsDate.compareTo(transactionDate) < 0) {
                        transactionDate = approvalsDate
                    }
                }
            }
        }
        // sdf.format writes the date back in the same pattern it was parsed with, so the returned
        // text matches the input format.
        return SubmittedDatesModel(
            sdf.format(transactionDate).toString(),
            heldDate,
            rejectedDate,
            resubmittedDate
        )
    }

    /**
     * Finishes the host activity and opens StatusApprovalsDetailsActivity, passing the current
     * grouping mode and "pending" as the origin.
     */
    fun openStatusDetails() {
        activity?.finish()
        val intent = Intent(this.context, StatusApprovalsDetailsActivity::class.java)
        intent.putExtra("selectedSpinnerType", selectedSpinnerType)
        intent.putExtra("isFrom", "pending")
        startActivity(intent)
    }

    /**
     * Without arguments, the pending list stays empty and demo mode stays off. The stored review
     * type is asserted non-null, so it must exist. The settings service must be a
     * BaseApplicationSettingService to supply userName. Permission flags default to false when
     * they are missing from version.info.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setHasOptionsMenu(true)
        loader = LoadingDialog(context)
        if (arguments != null) {
            approvalsDetailsAllList = arguments?.getSerializable("approvalsPendingDetailsList") as ApprovalsDetailsAllListModel
            approvalsPendingDetailsList = approvalsDetailsAllList!!.approvalsDetailsPendingList
            isDemoModeLogin = requireArguments().getBoolean("isDemoModeLogin");
        }
        selectedSpinnerType = SharedPreferencesFile.getReviewType("reviewType", requireContext())!!
        // The cast expects SortingUtils to return an ArrayList. The sorted result is used only for
        // display and search.
        approvalsSortedPendingDetailsList = SortingUtils.doApprovalsSortingByActivityID(approvalsPendingDetailsList) as ArrayList<ApprovalsDetailsFinalModel>

        userId = userAccessRelatedPreferences.getString("user_id", "")!!
        userName = baseAppStngSvc!!.username
        isProjectSuperUser = userAccessRelatedPreferences.getBoolean("isProjectSuperUser", false)
        isSuperUser = userAccessRelatedPreferences.getBoolean("isSuperUser", false)
        canAssignSecureCode = userAccessRelatedPreferences.getBoolean("canAssignSecureCode", false)
        canViewSecureCode = userAccessRelatedPreferences.getBoolean("canViewSecureCode", false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates the layout without attaching it; drawActivity later finds the views through the
        // activity.
        return inflater.inflate(R.layout.pending_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        drawActivity()
    }

    /**
     * The search action reveals the top bar and its divider, and clearSearch hides them again. The
     * result is whatever the base implementation returns, which is false by default for a
     * Fragment.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_search) {
            searchBar = requireActivity().findViewById<View>(R.id.top_bar) as LinearLayout
            searchBar!!.visibility = View.VISIBLE
            searchBarListDivider = requireActivity().findViewById(R.id.searchBarListDivider)
            searchBarListDivider!!.visibility = View.VISIBLE
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submit to SearchView's default handling; filtering already
        // happens on every text change.
        return false
    }
    override fun onQueryTextChange(query: String?): Boolean {
        // Empty text becomes null, so populateList shows the whole list. Other text is lowercased
        // with the default locale to match the lowercased fields it is compared against. query is
        // asserted non-null.
        searchQueryText = if (query!!.isEmpty()) null else query.lowercase(Locale.getDefault())
        populateList()
        return true
    }
    /**
     * With no query, the sorted list is shown whole and the bulk buttons follow its size.
     * Otherwise items are filtered by tokens, and an empty result replaces the list with the
     * no-results message. In both cases the groups and the adapter are rebuilt and every group is
     * expanded.
     */
    fun populateList() {
        // A fresh list on each call keeps the add below from writing into
        // approvalsSortedPendingDetailsList, which this field may point at after an empty query.
        filteredApprovalsPendingDetailsList = ArrayList()
        if (searchQueryText == null || searchQueryText!!.isEmpty()) {
            noResults!!.visibility = View.GONE
            noTasksToView!!.visibility = View.GONE
            expandableListView!!.visibility = View.VISIBLE
            filteredApprovalsPendingDetailsList = approvalsSortedPendingDetailsList
            if (filteredApprovalsPendingDetailsList.size > 0) {
                acceptAllButton!!.visibility = View.VISIBLE
                rejectAllButton!!.visibility = View.VISIBLE
            } else {
                acceptAllButton!!.visibility = View.GONE
                rejectAllButton!!.visibility = View.GONE
            }
        } else {
            // Splits on runs of whitespace, so "alpha  beta" gives two tokens. A leading space
            // yields an empty first token, and an empty token is contained in any non-null field.
            val tokenizeQueryText = searchQueryText!!.split(Regex("\\s+")).toTypedArray()
            if (approvalsSortedPendingDetailsList.size > 0) {
                for (i in approvalsSortedPendingDetailsList.indices) {
                    val finalModel = approvalsSortedPendingDetailsList[i]
                    // an item is kept only when every token is found in one of its fields
                    var foundAllTokens = 0
                    // Example: the query "beam north" keeps an item whose activity name contains
                    // "beam" and whose project name contains "north"; each token may match a
                    // different field.
                    for (token in tokenizeQueryText) {
                        val inProjectName = finalModel.projectName?.lowercase(Locale.getDefault())?.contains(token) ?: false
                        val inProjectID = finalModel.projectId?.lowercase(Locale.getDefault())?.contains(token)?:false
                        val inActivityId = finalModel.activityId?.lowercase(Locale.getDefault())?.contains(token)?:false
                        val inActivityName = finalModel.activityName?.lowercase(Locale.getDefault())?.contains(token)?:false
                        val inWbsName = finalModel.wbsName?.lowercase(Locale.getDefault())?.contains(token)?:false
                        val inResourceName = finalModel.resourceName?.lowercase(Locale.getDefault())?.contains(token)?:false
                        val foundThisToken = inProjectName || inProjectID || inActivityId || inActivityName || inWbsName || inResourceName;
                        if (foundThisToken) {
                            foundAllTokens++
                        }
                    }
                    // A token counts once however many fields it matches, so the count equals the
                    // token total only when each token matched at least one field.
                    if (foundAllTokens == tokenizeQueryText.size) {
                        filteredApprovalsPendingDetailsList.add(finalModel)
                    }
                }
            }
            // When nothing matches, the list and the bulk buttons are hidden. When the buttons are
            // shown, they still act on the whole pending list rather than on the filtered items.
            if (filteredApprovalsPendingDetailsList.size == 0) {
                noResults!!.visibility = View.VISIBLE
                noResults!!.setText(R.string.no_results_found)
                noTasksToView!!.visibility = View.GONE
                expandableListView!!.visibility = View.GONE
                acceptAllButton!!.visibility = View.GONE
                rejectAllButton!!.visibility = View.GONE
            } else {
                noResults!!.visibility = View.GONE
                noTasksToView!!.visibility = View.GONE
                expandableListView!!.visibility = View.VISIBLE
                acceptAllButton!!.visibility = View.VISIBLE
                rejectAllButton!!.visibility = View.VISIBLE
            }
        }
        // The adapter has to be recreated rather than updated, because showList replaces
        // headerList and childList with new objects that the old adapter never sees.
        showList(filteredApprovalsPendingDetailsList)
        listViewListAdapter = ApprovalsExpandableAdapter(requireActivity(), headerList, childList, this@PendingFragment, selectedSpinnerType)
        expandableListView?.setAdapter(listViewListAdapter)
        for (i in 0 until listViewListAdapter.groupCount)
            expandableListView?.expandGroup(i)

        listViewListAdapter.notifyDataSetChanged()
    }

    override fun onMoreItemClick(view: View?, pos: Int, model: ApprovalsDetailsFinalModel) {
        // Builds the view-more dialog, which is not cancelable, so only its close icon dismisses
        // it. After showing the loader, it hands the model, the recycler and the dialog to
        // MoreItemClickCoroutine on the IO dispatcher. This method never calls show on the dialog
        // itself.
        val dialog = Dialog(requireActivity())
        dialog.setCancelable(false)
        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.view_more_information_dialog, null)
        dialog.setContentView(view)
        val dialogClose = view.findViewById<View>(R.id.img_close) as ImageView
        dialogClose.setOnClickListener { dialog.dismiss() }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView_viewMoreInfo)!!
        recyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        CoroutineScope(Dispatchers.Main).launch{
            if(!loader!!.isEnabled)
                loader!!.show()
            withContext(Dispatchers.IO){
                MoreItemClickCoroutine(this@PendingFragment, model, recyclerView, dialog)(this)
            }
        }
    }

    /**
     * Both getters ask the application factory on every read instead of caching.
     * applicationSettingService also casts, and the showtime initializer uses it while the
     * fragment is still being constructed.
     */
    protected val appStngSvc: ApplicationSettingService
        get() = TeamMemberApplication.getApplicationFactory().applicationSettingsService
    protected val applicationSettingService: BaseApplicationSettingService
        get() {
            return TeamMemberApplication.getApplicationFactory().applicationSettingsService as BaseApplicationSettingService
        }

    override fun onSecondaryAction(view: View?, pos: Int, model: ApprovalsDetailsFinalModel) {
        // Without a network connection only a toast appears. Otherwise EmailUtils prepares an
        // email to the requester's address, with the demo flag passed along.
        if (!NetworkUtils.networkAvailable()) {
            Toast.makeText(this.context, R.string.no_network_connection, Toast.LENGTH_LONG).show()
        } else {
            val emailsTo = arrayOf(model.requestUserEmail)
            EmailUtils.approvalsEmailTask(activity, model, emailsTo, 702, isDemoModeLogin)
        }
    }

    override fun onReviewersItemClick(vw: View?, pos: Int, model: ApprovalsDetailsFinalModel) {
        // Sets the reviewers dialog header to all reviewers or any one reviewer from
        // model.reviewType, and leaves it untouched for other values. The transaction ids are
        // gathered on the main thread before the launch, and that call also marks the matching
        // updates on model as APPROVED.
        var bottomSheetDialog: Dialog? = null
        bottomSheetDialog = Dialog(requireActivity())
        bottomSheetDialog.setCancelable(false)
        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.reviewers_list_dialog, null)
        bottomSheetDialog.setContentView(view)
        val dialogClose = view.findViewById<ImageView>(R.id.img_close_reviewslist)
        val headerText = view.findViewById<TextView>(R.id.tv_headerText_reviwerslist)
        if (model.reviewType != "") {
            if (model.reviewType == "Review_All") {
                headerText.text = context?.resources?.getString(R.string.all_reviewers)
            } else if (model.reviewType == "Review_Any") {
                headerText.text = context?.resources?.getString(R.string.any_one_reviewer)
            }
        }
        dialogClose.setOnClickListener { bottomSheetDialog.dismiss() }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView_reviewersList)!!
        recyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        val transactionIDs = getTransactionList(model)
        CoroutineScope(Dispatchers.Main).launch{
            if(!loader!!.isEnabled)
                loader!!.show()
            withContext(Dispatchers.IO){
                with(PendingFragmentReviewersItemClick(this@PendingFragment, model, transactionIDs, recyclerView, bottomSheetDialog)) { invoke() }
            }
        }
        // Dispatchers.Main queues the launched coroutine, so this width setting runs before the
        // coroutine body starts.
        bottomSheetDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onItemSelected(view: View?, pos: Int, model: ApprovalsDetailsFinalModel) {
        // Outside demo mode, the host activity is finished before the discussions screen opens.
        // activityObjectId is asserted non-null, and the assignment id is passed only when it is
        // present.
        if (!isDemoModeLogin) {
            activity?.finish()
        }
        val intent = Intent(activity, DiscussionsActivity::class.java)
        intent.putExtra("isFromApprovals", true)
        intent.putExtra("isFrom", "pending")
        intent.putExtra("activityObjectId", model.activityObjectId!!.toLong())
        if (model.assignmentId != null) {
            intent.putExtra("assignmentObjectId", model.assignmentId.toString())
        }
        startActivity(intent)
    }

    override fun onAcceptClick(view: View?, pos: Int, model: ApprovalsDetailsFinalModel) {
        // Project or global super users outside demo mode accept through handleAcceptClick, with
        // the collected transaction ids and a new empty reference. Other non-demo users save a
        // "user" accept built by prepareSaveData. In demo mode nothing is saved.
        var json: JSONObject? = null
        val transactionList = getTransactionList(model)
        val updateList = ArrayList<String>()
        for (j in model.updateListItems.indices) {
            updateList.add(model.updateListItems[j].secureCodeFlag)
        }
        if (updateList.size > 0 && updateList.contains("Y")) {
            // This condition reduces to canAssignSecureCode being false: both halves require it,
            // and canViewSecureCode only changes which half is true. So an item with any "Y" flag
            // raises the alert and stops the accept unless the user can assign secure codes.
            if (!canAssignSecureCode && !canViewSecureCode || canViewSecureCode && !canAssignSecureCode) {
                val alert = Alert(context, context?.resources?.getString(R.string.no_assign_code))
                alert.showAlert()
                return
            }
        }
        if ((isProjectSuperUser || isSuperUser) && !isDemoModeLogin) {
            CoroutineScope(Dispatchers.Main).launch{
                if(!loader!!.isEnabled)
                    loader!!.show()
                withContext(Dispatchers.IO){
                    handleAcceptClick(this@PendingFragment, model, Ref.ObjectRef(), transactionList)
                }
            }
        } else {
            if (!isDemoModeLogin) {
                json = WebServiceRestRequest.getInstance()!!.prepareSaveData(model, userId, "user", "accept", "")
                callSaveApi(json)
            }
        }
    }

    override fun onDialogOptionOne(view: View?, pos: Int, model: ApprovalsDetailsFinalModel) {
        // Holds the item by saving with the "admin" role and the "held" action; in demo mode it
        // does nothing.
        if (!isDemoModeLogin) {
            callSaveApi(WebServiceRestRequest.getInstance()!!.prepareSaveData(model, userId, "admin", "held", ""))
        }
    }

    override fun onDialogOptionThree(view: View?, pos: Int, model: ApprovalsDetailsFinalModel) {
        // Applies the same secure-code gate as onAcceptClick with the reject wording. It then
        // opens RejectActivity with the model, finishing the host outside demo mode.
        val updateList = ArrayList<String>()
        for (j in model.updateListItems.indices) {
            updateList.add(model.updateListItems[j].secureCodeFlag)
        }
        if (updateList.size > 0 && updateList.contains("Y")) {
            if (!canAssignSecureCode && !canViewSecureCode || canViewSecureCode && !canAssignSecureCode) {
                val alert = Alert(context, context?.resources?.getString(R.string.no_assigncode_reject))
                alert.showAlert()
                return
            }
        }
        if (!isDemoModeLogin) {
            activity?.finish()
        }
        val intent = Intent(context, RejectActivity::class.java)
        intent.putExtra("rejectedItemData", model)
        intent.putExtra("isFrom", "pending")
        context?.startActivity(intent)
    }

    override fun onDialogOptionTwo(view: View?, pos: Int, model: ApprovalsDetailsFinalModel) {
        // Opens OverrideActivity with the model, with no secure-code check, and finishes the host
        // outside demo mode.
        if (!isDemoModeLogin) {
            activity?.finish()
        }
        val intent = Intent(context, OverrideActivity::class.java)
        intent.putExtra("overrideItemsData", model)
        intent.putExtra("isFrom", "pending")
        context?.startActivity(intent)
    }

    override fun onClick(v: View?) {
        // Both buttons act on approvalsPendingDetailsList, the whole unsorted pending list,
        // whatever search is active, and they do nothing when that list is empty. A single "Y"
        // flag on any item triggers the secure-code alert unless the user can assign secure codes.
        when (v!!.id) {
            R.id.accept_button -> if (approvalsPendingDetailsList.size > 0) {
                val updateList = ArrayList<String>()
                for (i in approvalsPendingDetailsList.indices) {
                    for (j in approvalsPendingDetailsList[i].updateListItems.indices) {
                        updateList.add(approvalsPendingDetailsList[i].updateListItems[j].secureCodeFlag)
                    }
                }
                if (updateList.size > 0 && updateList.contains("Y")) {
                    if (!canAssignSecureCode && !canViewSecureCode || canViewSecureCode && !canAssignSecureCode) {
                        val alert = Alert(context, context?.resources?.getString(R.string.no_assign_code))
                        alert.showAlert()
                        return
                    }
                }
                // && binds tighter than ||, so this reads isSuperUser || (isProjectSuperUser &&
                // !isDemoModeLogin). A super user reaches the confirm dialog even in demo mode,
                // where confirming saves nothing.
                if (isSuperUser || isProjectSuperUser && !isDemoModeLogin) {
                    // Collects each item's reviewType, asserted non-null, to choose the confirm
                    // message below.
                    val reviewTypesList = ArrayList<String>()
                    for (i in approvalsPendingDetailsList.indices) {
                        reviewTypesList.add(approvalsPendingDetailsList[i].reviewType!!)
                    }
                    // The dialog is not cancelable, so only Confirm or No closes it. Confirm saves
                    // an "admin" accept for the whole list outside demo mode.
                    val alertDialog =
                        AlertDialog.Builder(context).setMessage(resources.getString(R.string.accept_all_reviewers_confirm_message)).setTitle("")
                            .setPositiveButton(R.string.confirm) { dialog, _ ->
                                if (!isDemoModeLogin) {
                                    callSaveApi(WebServiceRestRequest.getInstance()!!.prepareAllSaveData(approvalsPendingDetailsList, userId,
                                        "admin", "accept", ""))
                                }
                                dialog.dismiss()
                            }.setNegativeButton(R.string.no) { dialog: DialogInterface, which: Int -> dialog.dismiss() }.setCancelable(false)
                            .create()
                    alertDialog.window!!.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    alertDialog.show()
                    // The message is replaced after show. With no Review_All item it becomes the
                    // any-one message; otherwise, with no Review_Any item, the all-reviewers
                    // message; otherwise the mixed one. Example: types Review_Any and Review_Any
                    // give the any-one message.
                    if (!reviewTypesList.contains("Review_All")) {
                        alertDialog.setMessage(context?.resources?.getString(R.string.accept_all_reviewers_any_one_confirm_message))
                    } else if (!reviewTypesList.contains("Review_Any")) {
                        alertDialog.setMessage(context?.resources?.getString(R.string.accept_all_reviewers_all_reviewers_confirm_message))
                    } else {
                        alertDialog.setMessage(context?.resources?.getString(R.string.accept_all_reviewers_confirm))
                    }
                } else {
                    // Other users save a "user" accept for the whole list at once, without a
                    // confirmation dialog, except in demo mode.
                    if (!isDemoModeLogin) {
                        callSaveApi(WebServiceRestRequest.getInstance()!!.prepareAllSaveData(approvalsPendingDetailsList, userId,
                            "user", "accept", ""))
                    }
                }
            }
            R.id.reject_button -> if (approvalsPendingDetailsList.size > 0) {
                val updateList = ArrayList<String>()
                for (i in approvalsPendingDetailsList.indices) {
                    for (j in approvalsPendingDetailsList[i].updateListItems.indices) {
                        updateList.add(approvalsPendingDetailsList[i].updateListItems[j].secureCodeFlag)
                    }
                }
                if (updateList.size > 0 && updateList.contains("Y")) {
                    if (!canAssignSecureCode && !canViewSecureCode || canViewSecureCode && !canAssignSecureCode) {
                        val alert = Alert(context, context?.resources?.getString(R.string.no_assign_code))
                        alert.showAlert()
                        return
                    }
                }
                // The full list is handed over through ApprovalsEnum rather than the intent, so
                // RejectAllActivity starts with no extras. The host is finished first outside demo
                // mode.
                ApprovalsEnum.setApprovalsData(approvalsPendingDetailsList)
                if (!isDemoModeLogin) {
                    activity?.finish()
                }
                val intent = Intent(context, RejectAllActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
