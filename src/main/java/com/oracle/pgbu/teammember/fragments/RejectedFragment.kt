/*
 * Shows rejected approval items in an expandable list, grouped by project or by resource, with a
 * live search filter and per-row actions. Items arrive through fragment arguments in onCreate.
 * onViewCreated calls drawActivity, which looks up views, groups the full list through showList
 * and attaches a new ApprovalsExpandableAdapter2 with every group expanded. Each query change
 * stores lowercased text and calls populateList, which filters, regroups and builds a new adapter,
 * so headerList and childList are shared state that must be rebuilt before each adapter is made.
 * Row taps come back through the ItemActionListener methods, which open dialogs loaded on
 * background coroutines, send email or start DiscussionsActivity.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.activities.DiscussionsActivity
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.FinalViewMoreInformationModel
import com.oracle.pgbu.teammember.model.HeaderModel
import com.oracle.pgbu.teammember.model.ProjectHeaderModel
import com.oracle.pgbu.teammember.model.StatusCountModel
import com.oracle.pgbu.teammember.model.SubmittedDatesModel
import com.oracle.pgbu.teammember.model.ViewMoreInformationListModel
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.EmailUtils
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile
import teammember.adapters.ApprovalsExpandableAdapter2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import com.oracle.pgbu.teammember.rest.RestResponse
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the SearchView text listener for live filtering and as the adapter's ItemActionListener,
 * so row button taps from ApprovalsExpandableAdapter2 land in the on...Click overrides below.
 */
class RejectedFragment : Fragment(), SearchView.OnQueryTextListener,
    ApprovalsExpandableAdapter2.ItemActionListener {
    /**
     * Lowercased query text, or null when the field is empty; populateList treats null and empty
     * the same and shows every item.
     */
    private var searchQueryText: String? = null

    private var searchView: SearchView? = null

    private var rejectedCancel: TextView? = null
    private var searchBarListDivider: View? = null
    private var searchBar: LinearLayout? = null
    /**
     * First assigned in drawActivity and then replaced with a new instance on each populateList
     * call, rather than updated in place.
     */
    private lateinit var listViewListAdapter: ApprovalsExpandableAdapter2
    /**
     * Pending REST result, read and replaced only through getRestResponse and setRestResponse.
     */
    internal var restResponse: Deferred<RestResponse>? = null
    /**
     * Filled from the "checkedItemsList" fragment argument in onCreate.
     */
    private var checkedItemsList: ArrayList<StatusCountModel>? = null
    private var noUpdatesRejectedLayout: RelativeLayout? = null
    private var mainContentRejected: RelativeLayout? = null
    /**
     * List actually shown; with no query it refers to the same object as
     * approvalsRejectedDetailsList, otherwise it is a new list holding the matches.
     */
    private var filteredApprovalsRejectedDetailsList = arrayListOf<ApprovalsDetailsFinalModel>()
    /**
     * Full unfiltered list from the "ApprovalsDetailsList" argument; populateList always filters
     * from this, so clearing a query restores every item.
     */
    private var approvalsRejectedDetailsList = arrayListOf<ApprovalsDetailsFinalModel>()
    /**
     * Created in onCreate and shown on the main thread before each dialog's background load
     * starts.
     */
    internal var loader: LoadingDialog? = null
    /**
     * Read from arguments; passed to the email task and decides whether onRejectClick finishes the
     * host activity.
     */
    internal var isDemoModeLogin = false
    private var noResults: TextView? = null
    private var noTasksToView: TextView? = null
    /**
     * Rebuilt as new objects on every showList call; the adapter holds whichever instances existed
     * when it was constructed.
     */
    private lateinit var headerList: ArrayList<ProjectHeaderModel>
    /**
     * Keyed by header id, '-', then header name, for example "P100-Bridge" for a project; resource
     * headers have an empty id, so their keys start with "-".
     */
    private lateinit var childList: HashMap<String, ArrayList<ApprovalsDetailsFinalModel>>
    private var expandableListView: ExpandableListView? = null
    private var scrollToTopButton: FloatingActionButton? = null

    /**
     * Uses the application context, so this preference file can be read while the fragment is
     * being constructed, before it is attached.
     */
    private val userAccessInfo: SharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)

    /**
     * Decides whether dates carry a time. When neither server version check passes, the
     * application settings service answers; otherwise the stored "displayTime" flag does,
     * defaulting to false. The getter of applicationSettingService has no backing field, so
     * calling it here works even though it is declared further down.
     */
    private val showtime = if (!ServerVersionInfo.isServerVersionAbove22And7() &&
        !ServerVersionInfo.isServerVersionAbove21And12And20()
    ) {
        applicationSettingService.displayTime()
    } else {
        userAccessInfo.getBoolean("displayTime", false)
    }

    private var selectedSpinnerType = "Project"

    /**
     * Parses and formats transaction dates in computeSubmittedDates; no locale or time zone is
     * given, so the device defaults apply.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private var dateFormat: SimpleDateFormat

    /**
     * Runs after the property initializers above it, so showtime is already set when the pattern
     * is picked.
     */
    init {
        dateFormat = if (showtime) {
            SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
        } else {
            SimpleDateFormat(CommonUtilities.getDateFormatString())
        }
    }

    /**
     * Looked up and cast on every access; the cast throws ClassCastException if the settings
     * service is some other type.
     */
    protected val applicationSettingService: BaseApplicationSettingService
        get() = TeamMemberApplication.getInstance().applicationSettingsService as BaseApplicationSettingService

    /**
     * Views are found through the host activity, not this fragment's root, so every ID here must
     * exist in the activity's hierarchy by onViewCreated. showList has to run before the adapter
     * is built because the adapter takes headerList and childList.
     */
    private fun drawActivity() {
        setupSearchView()

        noResults = activity?.findViewById(R.id.no_results_fragment)
        noTasksToView = activity?.findViewById(R.id.no_tasks_to_view)

        mainContentRejected = activity?.findViewById(R.id.main_content_approvals_rejected_tab)
        scrollToTopButton = activity?.findViewById(R.id.scroll_top_button)

        noUpdatesRejectedLayout =
            activity?.findViewById<View>(R.id.no_updates_approvals_rejected_tab) as RelativeLayout?

        expandableListView = activity?.findViewById<View>(R.id.expandable_listview_rejected) as ExpandableListView
        // No query has been applied yet, so the full list is grouped.
        showList(approvalsRejectedDetailsList)

        listViewListAdapter =
            ApprovalsExpandableAdapter2(requireActivity(), headerList, childList, this, selectedSpinnerType)
        expandableListView?.setAdapter(listViewListAdapter)

        // Expands each group so all rows are visible at once.
        for (i in 0 until listViewListAdapter.groupCount) {
            expandableListView?.expandGroup(i)
        }
        listViewListAdapter.notifyDataSetChanged()

        rejectedCancel =
            activity?.findViewById<View>(R.id.cancel_rejected) as TextView?
        rejectedCancel!!.setOnClickListener { clearSearch() }

        // The listener is attached only after the views that populateList touches have been looked
        // up above.
        if (searchView != null) {
            searchView!!.setOnQueryTextListener(this)
        }
        // The empty-state layout is chosen from the full list, not the filtered one; an empty
        // search result uses the noResults text instead.
        if (approvalsRejectedDetailsList.size > 0) {
            noUpdatesRejectedLayout!!.visibility = View.GONE
            mainContentRejected!!.setBackgroundColor(requireActivity().resources.getColor(R.color.list_background))
        } else {
            noUpdatesRejectedLayout!!.visibility = View.VISIBLE
            mainContentRejected!!.setBackgroundColor(requireActivity().resources.getColor(R.color.white))
        }

        scrollToTopButton!!.setOnClickListener { expandableListView!!.smoothScrollToPosition(0) }

        // Hides the scroll-to-top button when the first visible row is 0 and shows it once the
        // list has moved past it; the isShown checks stop it toggling again on every state change.
        expandableListView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (view.firstVisiblePosition == 0 && scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.visibility = View.INVISIBLE
                    scrollToTopButton?.hide()
                }

                if (view.firstVisiblePosition > 0 && !scrollToTopButton!!.isShown) {
                    scrollToTopButton!!.visibility = View.VISIBLE
                    scrollToTopButton?.show()
                }
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }
        })
    }

    /**
     * Collects the transactionId of each entry across seven update lists, in the order step,
     * activity code, assignment update, UDF, assignment create, activity update, step UDF. For
     * example, two step entries and one assignment create give three IDs, the two step IDs first.
     * As a side effect each entry is set to "APPROVED" and gets "ApprovalStatus" added to
     * modifiedFields, changing the caller's model. Null or empty lists are skipped, but each
     * transactionId inside them must be non-null.
     */
    private fun getTransactionList(model: ApprovalsDetailsFinalModel): ArrayList<String> {
        val transactionIdsList = arrayListOf<String>()
        if (model.stepUpdateROList != null && model.stepUpdateROList.isNotEmpty()) {
            for (i in model.stepUpdateROList.indices) {
                transactionIdsList.add(model.stepUpdateROList[i].transactionId!!)
                model.stepUpdateROList[i].approvalStatus = "APPROVED"
                model.stepUpdateROList[i].modifiedFields.add("ApprovalStatus")
            }
        }
        if (model.activityCodeUpdateROList != null && model.activityCodeUpdateROList.isNotEmpty()) {
            for (i in model.activityCodeUpdateROList.indices) {
                transactionIdsList.add(model.activityCodeUpdateROList[i].transactionId!!)
                model.activityCodeUpdateROList[i].approvalStatus = "APPROVED"
                model.activityCodeUpdateROList[i].modifiedFields.add("ApprovalStatus")
            }
        }
        if (model.assignmentUpdateROList != null && model.assignmentUpdateROList.isNotEmpty()) {
            for (i in model.assignmentUpdateROList.indices) {
                transactionIdsList.add(model.assignmentUpdateROList[i].transactionId!!)
                model.assignmentUpdateROList[i].approvalStatus = "APPROVED"
                model.assignmentUpdateROList[i].modifiedFields.add("ApprovalStatus")
            }
        }

        if (model.userDefinedValueUpdateROList != null && model.userDefinedValueUpdateROList.isNotEmpty()) {
            for (i in model.userDefinedValueUpdateROList.indices) {
                transactionIdsList.add(model.userDefinedValueUpdateROList[i].transactionId!!)
                model.userDefinedValueUpdateROList[i].approvalStatus = "APPROVED"
                model.userDefinedValueUpdateROList[i].modifiedFields.add("ApprovalStatus")
            }
        }
        if (model.assignmentCreateROList != null && model.assignmentCreateROList.isNotEmpty()) {
            for (i in model.assignmentCreateROList.indices) {
                transactionIdsList.add(model.assignmentCreateROList[i].transactionId!!)
                model.assignmentCreateROList[i].approvalStatus = "APPROVED"
                model.assignmentCreateROList[i].modifiedFields.add("ApprovalStatus")
            }
        }
        if (model.activityUpdateROList != null && model.activityUpdateROList.isNotEmpty()) {
            for (i in model.activityUpdateROList.indices) {
                transactionIdsList.add(model.activityUpdateROList[i].transactionId!!)
                model.activityUpdateROList[i].approvalStatus = "APPROVED"
                model.activityUpdateROList[i].modifiedFields.add("ApprovalStatus")
            }
        }
        if (model.stepUserDefinedValueUpdateROList != null && model.stepUserDefinedValueUpdateROList.isNotEmpty()) {
            for (i in model.stepUserDefinedValueUpdateROList.indices) {
                transactionIdsList.add(model.stepUserDefinedValueUpdateROList[i].transactionId!!)
                model.stepUserDefinedValueUpdateROList[i].approvalStatus = "APPROVED"
                model.stepUserDefinedValueUpdateROList[i].modifiedFields.add("ApprovalStatus")
            }
        }

        return transactionIdsList
    }

    /**
     * Filters the full list by the current query, then regroups and rebuilds the adapter. Every
     * whitespace-separated chunk must occur in at least one of six fields, so chunks are ANDed and
     * fields are ORed.
     */
    private fun populateList() {
        filteredApprovalsRejectedDetailsList = arrayListOf()
        // With no query both messages are hidden and the full list object is shown unchanged.
        if (searchQueryText == null || searchQueryText!!.isEmpty()) {
            noResults!!.visibility = View.GONE
            noTasksToView!!.visibility = View.GONE
            expandableListView!!.visibility = View.VISIBLE
            filteredApprovalsRejectedDetailsList = approvalsRejectedDetailsList
        } else {
            var queryText = searchQueryText!!.lowercase(Locale.getDefault())
            // Chunks come from searchQueryText, which onQueryTextChange has already lowercased, so
            // they compare correctly with the lowercased fields. Leading whitespace yields an
            // empty first chunk, which matches any model that has a non-null field.
            val chunks = searchQueryText!!.split("\\s+".toRegex()).toTypedArray()
            for (model in approvalsRejectedDetailsList) {
                var matchCount = 0
                for (s in chunks) {
                    // A null field counts as no match instead of throwing.
                    fun String?.matches() = this?.lowercase(Locale.getDefault())?.contains(s) ?: false

                    if (model.projectName.matches() ||
                        model.projectId.matches() ||
                        model.activityId.matches() ||
                        model.activityName.matches() ||
                        model.wbsName.matches() ||
                        model.resourceName.matches()
                    ) {
                        matchCount++
                    }
                }
                // Example: "bridge a100" splits into two chunks; a model with projectName "Bridge
                // Repair" and activityId "A1000" scores 2 of 2 and is kept, while one matching
                // only the project scores 1 and is dropped.
                if (matchCount == chunks.size) {
                    filteredApprovalsRejectedDetailsList.add(model)
                }
            }
            // A search with zero matches shows the no-results message and hides the list.
            if (filteredApprovalsRejectedDetailsList.isEmpty()) {
                noResults!!.visibility = View.VISIBLE
                noResults!!.setText(R.string.no_results_message)
                noTasksToView!!.visibility = View.GONE
                expandableListView!!.visibility = View.GONE
            } else {
                noResults!!.visibility = View.GONE
                noTasksToView!!.visibility = View.GONE
                expandableListView!!.visibility = View.VISIBLE
            }
        }
        // showList replaces headerList and childList with new objects, so a new adapter has to be
        // built; notifying the old adapter would leave it on the previous collections.
        showList(filteredApprovalsRejectedDetailsList)
        listViewListAdapter =
            ApprovalsExpandableAdapter2(requireActivity(), headerList, childList, this, selectedSpinnerType)
        expandableListView?.setAdapter(listViewListAdapter)

        for (i in 0 until listViewListAdapter.groupCount) {
            expandableListView?.expandGroup(i)
        }
        listViewListAdapter.notifyDataSetChanged()
    }

    /**
     * Both lookups use non-null casts, so the host activity and its search_view must be present.
     * The searchable configuration comes from the host activity's component. A false iconified
     * default keeps the text field open instead of collapsing it to an icon.
     */
    private fun setupSearchView() {
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = activity?.findViewById(R.id.search_view) as SearchView
        // Width limit in pixels.
        searchView!!.maxWidth = 850

        val searchIcon = searchView!!.findViewById<ImageView>(R.id.search_mag_icon)
        searchIcon.contentDescription = getText(R.string.searchContent)

        val searchableInfo = searchManager.getSearchableInfo(requireActivity().componentName)
        searchView!!.setSearchableInfo(searchableInfo)
        searchView!!.setIconifiedByDefault(false)
        searchView!!.queryHint = getText(R.string.menu_search);
    }

    /**
     * Groups rows into headers and per-header child lists. "Project" and "Review" group by
     * project, "Resource" groups by resource, and any other selectedSpinnerType leaves both
     * collections empty.
     */
    private fun showList(list: ArrayList<ApprovalsDetailsFinalModel>) {
        headerList = arrayListOf()
        childList = hashMapOf()
        val headerNameMap = HashMap<String, HeaderModel>()
        val headerIdList = arrayListOf<String>()
        if (selectedSpinnerType == "Project" || selectedSpinnerType == "Review") {
            headerList.clear()
            if (list.isNotEmpty()) {
                for (i in list.indices) {
                    // The first row seeds the headers; after that, a row adds a header only when
                    // its projectId is not yet in headerIdList, so headers keep first-seen order.
                    // For example, rows P1, P2, P1 give headers P1 then P2. The range of
                    // headerList.indices is fixed when the inner loop starts, so headers added
                    // inside it do not extend it.
                    if (!headerList.isEmpty()) {
                        for (j in headerList.indices) {
                            // projectId and projectName must be non-null for every row, or the !!
                            // operators throw.
                            if (headerList[j].id == list[i].projectId!! && headerList[j].name == list[i].projectName!!) {
                                continue
                            }
                            if (!headerIdList.contains(list[i].projectId)) {
                                headerIdList.add(list[i].projectId!!)
                                headerList.add(
                                    ProjectHeaderModel(
                                        list[i].projectId!!,
                                        list[i].projectName!!,
                                        ""
                                    )
                                )
                            }
                        }
                    } else {
                        headerIdList.add(list[i].projectId!!)
                        headerList.add(ProjectHeaderModel(list[i].projectId!!, list[i].projectName!!, ""))
                    }
                }
                if (headerList.isNotEmpty() && headerList.size > 0) {
                    for (i in headerList.indices) {
                        val headerChildList = arrayListOf<ApprovalsDetailsFinalModel>()
                        for (j in list.indices) {
                            // Children must match both id and name, while headers are
                            // de-duplicated by id only, so a row that shares an id but has a
                            // different name goes under no header.
                            if (list[j].projectId.equals(headerList[i].id) && list[j].projectName.equals(
                                    headerList[i].name
                                )
                            ) {
                                headerChildList.add(list[j])
                            }
                        }
                        childList[headerList[i].id.toString() + '-' + headerList[i].name] = headerChildList
                    }
                }
            }
        } else if (selectedSpinnerType == "Resource") {
            headerList.clear()
            if (list.isNotEmpty()) {
                for (i in list.indices) {
                    // Entries are only put in the map when their key is absent, so each
                    // resourceObjectId yields one entry however many times the rows are scanned.
                    if (!list.isEmpty() && list.size > 0) {
                        for (j in list.indices) {
                            // An empty id and the literal text "null" both mean the row has no
                            // resource, and such rows share one "No Associated Resource" entry.
                            if (list[j].resourceObjectId != "" && list[j].resourceObjectId != "null") {
                                if (!headerNameMap.keys.contains(list[j].resourceObjectId)) {
                                    headerNameMap[list[j].resourceObjectId!!] =
                                        HeaderModel(
                                            list[j].resourceObjectId,
                                            list[j].resourceActualName,
                                            list[j].resourceActualName,
                                            list[j].resourceShortName,
                                            list[j].userShortName
                                        )
                                }
                            } else if (list[j].resourceObjectId == "" || list[j].resourceObjectId == "null") {
                                if (!headerNameMap.keys.contains("No Associated Resource")) {
                                    headerNameMap["No Associated Resource"] =
                                        HeaderModel(
                                            "No Associated Resource",
                                            "No Associated Resource",
                                            "",
                                            "",
                                            ""
                                        )
                                }
                            }
                        }
                    }
                }
                // HashMap iteration order is unspecified, so resource headers do not follow the
                // input order.
                for (keys in headerNameMap.keys) {
                    if (keys == "No Associated Resource") {
                        headerList.add(ProjectHeaderModel("", "No Associated Resource", ""))
                    } else {
                        // With both short and actual names empty, the header uses resourceName.
                        // Otherwise it is "short - actual". The resource object id goes
                        // in the third field, and the id field is left "".
                        if (headerNameMap[keys]?.resourceShortName == "" && headerNameMap[keys]?.resourceActualName == "") {
                            headerList.add(
                                ProjectHeaderModel(
                                    "",
                                    headerNameMap[keys]?.resourceName!!,
                                    headerNameMap[keys]?.resourceObjectId!!
                                )
                            )
                        } else if (headerNameMap[keys]?.resourceShortName != "" || headerNameMap[keys]?.resourceActualName != "") {
                            // Example: short name "R1" and actual name "Crane" give the header
                            // name "R1 - Crane".
                            headerList.add(
                                ProjectHeaderModel(
                                    "",
                                    headerNameMap[keys]?.resourceShortName + " - " + headerNameMap[keys]?.resourceActualName!!,
                                    headerNameMap[keys]?.resourceObjectId!!
                                )
                            )
                        }
                    }
                }
                // Assigns each row to headers by rules that mirror how the header names were
                // built: rows without a resource go to "No Associated Resource", and the continue
                // statements stop later rules from adding the same row to that header twice.
                if (headerList.isNotEmpty() && headerList.size > 0) {
                    for (i in headerList.indices) {
                        val headerChildList = arrayListOf<ApprovalsDetailsFinalModel>()
                        for (j in list.indices) {
                            if (list[j].resourceObjectId == "" || list[j].resourceObjectId == "null") {
                                if (headerList[i].name == "No Associated Resource") {
                                    headerChildList.add(list[j])
                                    continue
                                }
                            }
                            // When both names are empty, the row joins only a header whose name
                            // equals its empty actual name.
                            if (list[j].resourceShortName == "" && list[j].resourceActualName == "") {
                                if (list[j].resourceActualName == headerList[i].name) {
                                    headerChildList.add(list[j])
                                    continue
                                }
                            }
                            if (list[j].resourceShortName != "" || list[j].resourceActualName != "") {
                                // Rows with either name present are matched by rebuilding the same
                                // "short - actual" text used for the header name.
                                if (list[j].resourceShortName + " - " + list[j].resourceActualName == headerList[i].name) {
                                    headerChildList.add(list[j])
                                }
                            }
                        }
                        childList[headerList[i].id.toString() + '-' + headerList[i].name] = headerChildList
                    }
                }
            }
        }
    }

    /**
     * Setting the query may itself fire onQueryTextChange; the explicit populateList still
     * restores the full list when the text was already empty. The search bar views are null until
     * the search menu item has been chosen once, hence the safe calls.
     */
    fun clearSearch() {
        searchQueryText = null
        searchView!!.setQuery(null, true)
        populateList()
        searchBar?.visibility = View.GONE
        searchBarListDivider?.visibility = View.GONE
    }

    /**
     * Builds the rows for the more-information dialog in a fixed order: submitted date first, then
     * held, rejected and resubmitted dates only when non-empty, then one row per activity code,
     * then UDF rows. codesList and udfList must be non-null.
     */
    fun buildViewMoreItems(
        viewMoreInformationListModel: ViewMoreInformationListModel, submittedDates: SubmittedDatesModel, activityObjectId: String,
    ): ArrayList<FinalViewMoreInformationModel> {
        val finalViewMoreInformationModels = arrayListOf<FinalViewMoreInformationModel>()
        finalViewMoreInformationModels.add(
            FinalViewMoreInformationModel(
                "Submitted Date",
                submittedDates.transactionDate, isDate = true, isImage = false
            )
        )
        if (submittedDates.heldDate != "") {
            finalViewMoreInformationModels.add(
                FinalViewMoreInformationModel(
                    "Held Date",
                    submittedDates.heldDate, isDate = true, isImage = false
                )
            )
        }
        if (submittedDates.rejectedDate != "") {
            finalViewMoreInformationModels.add(
                FinalViewMoreInformationModel(
                    "Rejected Date",
                    submittedDates.rejectedDate, isDate = true, isImage = false
                )
            )
        }
        if (submittedDates.resubmittedDate != "") {
            finalViewMoreInformationModels.add(
                FinalViewMoreInformationModel(
                    "Resubmitted Date",
                    submittedDates.resubmittedDate, isDate = true, isImage = false
                )
            )
        }
        val codesListRO = viewMoreInformationListModel.codesList!!
        if (codesListRO.size > 0) {
            for (i in codesListRO.indices) {
                finalViewMoreInformationModels.add(
                    FinalViewMoreInformationModel(
                        codesListRO[i].activityCodeType,
                        codesListRO[i].shortName, isDate = false, isImage = false
                    )
                )
            }
        }
        val udfListRO = viewMoreInformationListModel.udfList!!
        if (udfListRO.size > 0) {
            for (i in udfListRO.indices) {
                // Only the first non-empty of end date, number, RAG type and text is used for each
                // UDF; for example a UDF with both udfNumber "5" and some udfText yields only a
                // number row. A UDF is shown only when its foreignKeyId equals activityObjectId.
                if (udfListRO[i].udfEndDate != "") {
                    if (activityObjectId == udfListRO[i].foreignKeyId) {
                        finalViewMoreInformationModels.add(
                            FinalViewMoreInformationModel(
                                udfListRO[i].udfTypeLabel,
                                udfListRO[i].udfEndDate, isDate = true, isImage = false
                            )
                        )
                    }
                } else if (udfListRO[i].udfNumber != "") {
                    if (activityObjectId == udfListRO[i].foreignKeyId) {
                        finalViewMoreInformationModels.add(
                            FinalViewMoreInformationModel(
                                udfListRO[i].udfTypeLabel,
                                udfListRO[i].udfNumber, isDate = false, isImage = false
                            )
                        )
                    }
                } else if (udfListRO[i].udfRAGType != "") {
                    // RAG values are the only rows flagged as images.
                    if (activityObjectId == udfListRO[i].foreignKeyId) {
                        finalViewMoreInformationModels.add(
                            FinalViewMoreInformationModel(
                                udfListRO[i].udfTypeLabel,
                                udfListRO[i].udfRAGType, isDate = false, isImage = true
                            )
                        )
                    }
                } else if (udfListRO[i].udfText != "") {
                    if (activityObjectId == udfListRO[i].foreignKeyId) {
                        finalViewMoreInformationModels.add(
                            FinalViewMoreInformationModel(
                                udfListRO[i].udfTypeLabel,
                                udfListRO[i].udfText, isDate = false, isImage = false
                            )
                        )
                    }
                }
            }
        }
        return finalViewMoreInformationModels
    }

    fun getRestResponse(): Deferred<RestResponse>? {
        return restResponse
    }

    /**
     * A null current value yields the candidate, and a tie keeps the current one. Later lists use
     * this for their first entry so a date set by an earlier list is not simply overwritten.
     */
    private fun earlierOf(current: Date?, candidate: Date): Date =
        if (current == null || candidate.before(current)) candidate else current

    /**
     * The transaction date is the earliest one across all lists, read in this order: step,
     * activity code, activity update, UDF, assignment create, step UDF, assignment update. The
     * held, rejected and resubmitted dates come from the last entry processed. At least one list
     * must be non-empty, because transDate is only set inside them. Transaction dates must match
     * the pattern of sdf, or parse throws.
     */
    fun computeSubmittedDates(approvalsDetailsFinalModel: ApprovalsDetailsFinalModel): SubmittedDatesModel {
        var transDate: Date? = null
        var heldDate: String = ""
        var rejectedDate: String = ""
        var resubmittedDate: String = ""
        // These lists are read through .size with no null check, so all seven must be non-null
        // here.
        if (approvalsDetailsFinalModel.stepUpdateROList.size > 0) {
            heldDate = approvalsDetailsFinalModel.stepUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = approvalsDetailsFinalModel.stepUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = approvalsDetailsFinalModel.stepUpdateROList[0].resubmittedDate!!
            // The step list is read first while transDate is still null, so its first entry is
            // assigned directly without comparison.
            transDate = sdf.parse(approvalsDetailsFinalModel.stepUpdateROList[0].transactionDate)
            for (i in 1 until approvalsDetailsFinalModel.stepUpdateROList.size) {
                if (approvalsDetailsFinalModel.stepUpdateROList[i] != null) {
                    heldDate = approvalsDetailsFinalModel.stepUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate = approvalsDetailsFinalModel.stepUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = approvalsDetailsFinalModel.stepUpdateROList[i].resubmittedDate!!
                    val date = sdf.parse(approvalsDetailsFinalModel.stepUpdateROList[i].transactionDate)
                    // Dates compare through Comparable, so the earlier instant wins; if two step
                    // entries parse to times t1 and t2 with t2 before t1, transDate ends as t2.
                    if (date < transDate) {
                        transDate = date
                    }
                }
            }
        }
        if (approvalsDetailsFinalModel.activityCodeUpdateROList.size > 0) {
            heldDate = approvalsDetailsFinalModel.activityCodeUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = approvalsDetailsFinalModel.activityCodeUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = approvalsDetailsFinalModel.activityCodeUpdateROList[0].resubmittedDate!!
            transDate = earlierOf(transDate, sdf.parse(approvalsDetailsFinalModel.activityCodeUpdateROList[0].transactionDate))
            for (i in 1 until approvalsDetailsFinalModel.activityCodeUpdateROList.size) {
                if (approvalsDetailsFinalModel.activityCodeUpdateROList[i] != null) {
                    heldDate = approvalsDetailsFinalModel.activityCodeUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate = approvalsDetailsFinalModel.activityCodeUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = approvalsDetailsFinalModel.activityCodeUpdateROList[i].resubmittedDate!!
                    val date = sdf.parse(approvalsDetailsFinalModel.activityCodeUpdateROList[i].transactionDate)
                    if (date < transDate) {
                        transDate = date
                    }
                }
            }
        }
        if (approvalsDetailsFinalModel.activityUpdateROList.size > 0) {
            heldDate = approvalsDetailsFinalModel.activityUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = approvalsDetailsFinalModel.activityUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = approvalsDetailsFinalModel.activityUpdateROList[0].resubmittedDate!!
            transDate = earlierOf(transDate, sdf.parse(approvalsDetailsFinalModel.activityUpdateROList[0].transactionDate))
            for (i in 1 until approvalsDetailsFinalModel.activityUpdateROList.size) {
                if (approvalsDetailsFinalModel.activityUpdateROList[i] != null) {
                    heldDate = approvalsDetailsFinalModel.activityUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate = approvalsDetailsFinalModel.activityUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = approvalsDetailsFinalModel.activityUpdateROList[i].resubmittedDate!!
                    val date = sdf.parse(approvalsDetailsFinalModel.activityUpdateROList[i].transactionDate)
                    if (date < transDate) {
                        transDate = date
                    }
                }
            }
        }
        if (approvalsDetailsFinalModel.userDefinedValueUpdateROList.size > 0) {
            heldDate = approvalsDetailsFinalModel.userDefinedValueUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = approvalsDetailsFinalModel.userDefinedValueUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = approvalsDetailsFinalModel.userDefinedValueUpdateROList[0].resubmittedDate!!
            transDate = earlierOf(transDate, sdf.parse(approvalsDetailsFinalModel.userDefinedValueUpdateROList[0].transactionDate))
            for (i in 1 until approvalsDetailsFinalModel.userDefinedValueUpdateROList.size) {
                if (approvalsDetailsFinalModel.userDefinedValueUpdateROList[i] != null) {
                    heldDate = approvalsDetailsFinalModel.userDefinedValueUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate = approvalsDetailsFinalModel.userDefinedValueUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = approvalsDetailsFinalModel.userDefinedValueUpdateROList[i].resubmittedDate!!
                    val date = sdf.parse(approvalsDetailsFinalModel.userDefinedValueUpdateROList[i].transactionDate)
                    if (date < transDate) {
                        transDate = date
                    }
                }
            }
        }
        if (approvalsDetailsFinalModel.assignmentCreateROList.size > 0) {
            heldDate = approvalsDetailsFinalModel.assignmentCreateROList[0].submitDetailsHeldDate!!
            rejectedDate = approvalsDetailsFinalModel.assignmentCreateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = approvalsDetailsFinalModel.assignmentCreateROList[0].resubmittedDate!!
            transDate = earlierOf(transDate, sdf.parse(approvalsDetailsFinalModel.assignmentCreateROList[0].transactionDate))
            for (i in 1 until approvalsDetailsFinalModel.assignmentCreateROList.size) {
                if (approvalsDetailsFinalModel.assignmentCreateROList[i] != null) {
                    heldDate = approvalsDetailsFinalModel.assignmentCreateROList[i].submitDetailsHeldDate!!
                    rejectedDate = approvalsDetailsFinalModel.assignmentCreateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = approvalsDetailsFinalModel.assignmentCreateROList[i].resubmittedDate!!
                    val date = sdf.parse(approvalsDetailsFinalModel.assignmentCreateROList[i].transactionDate)
                    if (date < transDate) {
                        transDate = date
                    }
                }
            }
        }
        if (approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList.size > 0) {
            heldDate = approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[0].resubmittedDate!!
            transDate = earlierOf(transDate, sdf.parse(approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[0].transactionDate))
            for (i in 1 until approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList.size) {
                if (approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[i] != null) {
                    heldDate = approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate =
                        approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate =
                        approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[i].resubmittedDate!!
                    val date = sdf.parse(approvalsDetailsFinalModel.stepUserDefinedValueUpdateROList[i].transactionDate)
                    if (date < transDate) {
                        transDate = date
                    }
                }
            }
        }
        if (approvalsDetailsFinalModel.assignmentUpdateROList.size > 0) {
            heldDate = approvalsDetailsFinalModel.assignmentUpdateROList[0].submitDetailsHeldDate!!
            rejectedDate = approvalsDetailsFinalModel.assignmentUpdateROList[0].submitDetailsRejectedDate!!
            resubmittedDate = approvalsDetailsFinalModel.assignmentUpdateROList[0].resubmittedDate!!
            transDate = earlierOf(transDate, sdf.parse(approvalsDetailsFinalModel.assignmentUpdateROList[0].transactionDate))
            for (i in 1 until approvalsDetailsFinalModel.assignmentUpdateROList.size) {
                if (approvalsDetailsFinalModel.assignmentUpdateROList[i] != null) {
                    heldDate = approvalsDetailsFinalModel.assignmentUpdateROList[i].submitDetailsHeldDate!!
                    rejectedDate = approvalsDetailsFinalModel.assignmentUpdateROList[i].submitDetailsRejectedDate!!
                    resubmittedDate = approvalsDetailsFinalModel.assignmentUpdateROList[i].resubmittedDate!!
                    val date = sdf.parse(approvalsDetailsFinalModel.assignmentUpdateROList[i].transactionDate)
                    if (date < transDate) {
                        transDate = date
                    }
                }
            }
        }

        // Formatting with the same sdf returns the earliest date in the pattern it was parsed
        // from.
        return SubmittedDatesModel(sdf.format(transDate), heldDate, rejectedDate, resubmittedDate)
    }


    fun setRestResponse(restResponse: Deferred<RestResponse>?) {
        this.restResponse = restResponse
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so only the close icon dismisses
     * it. The coroutine shows the loader on the main thread, then switches to IO and runs
     * MoreItemClickHandler, passing it the dialog and list view together with the IO scope.
     */
    override fun onMoreItemClick(
        view: View?,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel,
    ) {
        val dialog = Dialog(requireActivity())
        dialog.setCancelable(false)

        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.view_more_information_dialog, null)
        dialog.setContentView(dialogLayout)

        val closeCommentDialog = dialogLayout.findViewById<ImageView>(R.id.img_close)
        closeCommentDialog.setOnClickListener {
            dialog.dismiss()
        }

        val viewCommentList = dialogLayout.findViewById<RecyclerView>(R.id.recyclerView_viewMoreInfo)
        viewCommentList!!.setLayoutManager(LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false))

        CoroutineScope(Dispatchers.Main).launch {
            if (!loader!!.isEnabled) {
                loader!!.show()
            }
            withContext(Dispatchers.IO) {
                MoreItemClickHandler(this@RejectedFragment, approvalsDetailsFinalModel, viewCommentList, dialog).invokeWithScope(this)
            }
        }
    }

    /**
     * Without a network only a toast is shown; otherwise an email addressed to the requester alone
     * is started through EmailUtils.
     */
    override fun onInfoClick(
        view: View?,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel,
    ) {
        if (!NetworkUtils.networkAvailable()) {
            Toast.makeText(
                context,
                R.string.network_error, Toast.LENGTH_LONG
            ).show()
        } else {
            val emailAddress = arrayOf(approvalsDetailsFinalModel.requestUserEmail)
            EmailUtils.approvalsEmailTask(
                activity, approvalsDetailsFinalModel, emailAddress, 702,
                isDemoModeLogin
            )
        }
    }

    /**
     * Opens the reviewers dialog. The heading text is set only for "Review_All" and "Review_Any";
     * any other reviewType keeps the layout's own heading.
     */
    override fun onReviewersItemClick(
        view: View?,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel,
    ) {
        val dialog = Dialog(requireActivity())
        dialog.setCancelable(false)

        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.reviewers_list_dialog, null)
        dialog.setContentView(dialogLayout)

        val closeCommentDialog = dialogLayout.findViewById<ImageView>(R.id.img_close_reviewslist)
        val reviewersHeadingText = dialogLayout.findViewById<TextView>(R.id.tv_headerText_reviwerslist)

        if (approvalsDetailsFinalModel.reviewType != "") {
            if (approvalsDetailsFinalModel.reviewType == "Review_All") {
                reviewersHeadingText.text = context?.resources?.getString(R.string.reviewers_list_heading_all)
            } else if (approvalsDetailsFinalModel.reviewType == "Review_Any") {
                reviewersHeadingText.text = context?.resources?.getString(R.string.reviewers_list_heading_any)
            }
        }

        closeCommentDialog.setOnClickListener {
            dialog.dismiss()
        }
        val viewReviewersList = dialogLayout.findViewById<RecyclerView>(R.id.recyclerView_reviewersList)
        viewReviewersList!!.setLayoutManager(LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false))
        // Built on the main thread before the coroutine starts, so the model's entries are already
        // marked approved when loadReviewers runs on IO.
        val transactionList = getTransactionList(approvalsDetailsFinalModel)
        CoroutineScope(Dispatchers.Main).launch {
            if (!loader!!.isEnabled) {
                loader!!.show()
            }
            withContext(Dispatchers.IO) {
                loadReviewers(
                    this@RejectedFragment, approvalsDetailsFinalModel, transactionList, viewReviewersList, dialog
                )
            }

        }

        // launch returns at once, so the window is sized to full width while the reviewers are
        // still loading.
        val windows = dialog.window
        windows!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

    }

    /**
     * Outside demo mode the host activity is finished before DiscussionsActivity starts.
     * activityObjectId must be a numeric string, because toLong throws on anything else; the
     * assignment id is added only when present.
     */
    override fun onRejectClick(
        view: View?,
        position: Int,
        approvalsDetailsFinalModel: ApprovalsDetailsFinalModel,
    ) {
        if (!isDemoModeLogin) {
            activity?.finish()
        }
        val intent = Intent(activity, DiscussionsActivity::class.java)
        intent.putExtra("isFromApprovals", true)
        intent.putExtra("isFrom", "rejected")
        intent.putExtra("activityObjectId", approvalsDetailsFinalModel.activityObjectId!!.toLong())
        if (approvalsDetailsFinalModel.assignmentId != null)
            intent.putExtra("assignmentObjectId", approvalsDetailsFinalModel.assignmentId.toString())
        startActivity(intent)
    }

    /**
     * setHasOptionsMenu is needed for onOptionsItemSelected to receive the search item. The
     * "ApprovalsDetailsList" argument is cast non-null, so it must be supplied whenever arguments
     * exist. The stored review type must be non-null; it picks the grouping used by showList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        loader = LoadingDialog(context)

        if (arguments != null) {
            checkedItemsList = arguments?.getSerializable("checkedItemsList") as ArrayList<StatusCountModel>?
            approvalsRejectedDetailsList =
                arguments?.getSerializable("ApprovalsDetailsList") as ArrayList<ApprovalsDetailsFinalModel>
            isDemoModeLogin = requireArguments().getBoolean("isDemoModeLogin")
        }
        selectedSpinnerType = SharedPreferencesFile.getReviewType("reviewType", requireContext())!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.layout_rejected_activity, container, false)
    }

    /**
     * Reveals the search bar and its divider and keeps references so clearSearch can hide them
     * again; it returns the super result, so the event is not consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.ab_search) {
            searchBar = activity?.findViewById<View>(R.id.searchBar) as LinearLayout
            searchBar!!.visibility = View.VISIBLE
            searchBarListDivider = activity?.findViewById(R.id.searchBarListDivider)
            searchBarListDivider!!.visibility = View.VISIBLE
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Called when the search text has changed; updates the filter
        // and repopulates the list.
        searchQueryText = if (newText!!.isEmpty()) null else newText.lowercase(Locale.getDefault())
        populateList()
        return true
    }

    /**
     * Returning false leaves submit to the SearchView's default handling, since filtering already
     * happens on each text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * drawActivity runs here because the views it looks up have to be inflated first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        drawActivity()
    }
}
