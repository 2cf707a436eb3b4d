package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ApprovalAdapter
import teammember.adapters.TimesheetApprovalAdapter
import android.view.View
import android.widget.AdapterView
import android.widget.ExpandableListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.SortingUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import java.text.SimpleDateFormat

class ApprovalsAllTimeSheetsFragment : Fragment(), SearchView.OnQueryTextListener, TimesheetApprovalAdapter.ApprovalListener, AdapterView.OnItemSelectedListener, ApprovalAdapter.ApprovalListener {

    private var approvalsAllTimesheetListView: RecyclerView? = null
    private var approvalsAllTimehsheetExpandableListView: ExpandableListView? = null
    private var loader: LoadingDialog? = null
    private var approvalsAllTimesheetExpandableListAdapter: TimesheetApprovalAdapter? = null
    private var approvalsApprovalsAllTimesheetListAdapter: ApprovalAdapter? = null
    private var noUpdatesLayout: RelativeLayout? = null
    private var isSelected = false
    private var noUpdatesMessage: TextView? = null
    private var selectedItemCount: TextView? = null
    private var isViewShown = false
    private var groupBy: String? = null
    private var approvingAsValue: String? = null
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel
    private var searchQueryText: String? = null
    private lateinit var isFromSearch: String
    private var startDate: String? = null
    private var endDate: String? = null
    private var noResults: TextView? = null
    private var noTasksToView: TextView? = null
    private var finalList: ArrayList<ActionRequiredGroupByChildModel>? = null
    private var filteredList: ArrayList<ActionRequiredGroupByChildModel>? = null
    private lateinit var sdf: SimpleDateFormat
    private var dateFormatWithoutTime: SimpleDateFormat? = null
    private var headerMainList: ArrayList<ApprovalsTimesheetHeaderModel>? = null
    private var headerList: ArrayList<ApprovalsTimesheetHeaderModel>? = null
    private var childList: HashMap<String, ArrayList<ActionRequiredGroupByChildModel>>? = null
    private var sortGroupOrder: String? = null

    /**
     * Returning false leaves submit handling to SearchView's default behaviour.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }
    /**
     * Rebuilds the visible list from finalList using searchQueryText and groupBy. It also sets
     * which of the flat list, expandable list and empty-state views are shown. A new adapter is
     * created on every call.
     */
    fun populateList() {
        filteredList = ArrayList()
        if (searchQueryText != null && searchQueryText!!.isNotEmpty()) {
            val lowerCaseQuery = searchQueryText!!.lowercase()
            isFromSearch = "search"
            // The query is lowercased and split on runs of whitespace, so "Jo  40" becomes the
            // terms "jo" and "40". Each term is tested on its own.
            val queryItemList = lowerCaseQuery.split("\\s+".toRegex()).toTypedArray()
            if (finalList != null && finalList!!.size > 0) {
                val listSize = finalList!!.size
                var listItem: ActionRequiredGroupByChildModel
                var count: Int
                var i = 0
                while (i < listSize) {
                    listItem = finalList!!.get(i)
                    count = 0
                    // an item is kept only if every search term matches at least one of its fields
                    for (q in queryItemList.indices) {
                        if (listItem.resourceShortName != null && listItem.resourceShortName!!.lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (listItem.resourceName != null && listItem.resourceName!!.lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (listItem.startDate != null && dateFormatWithoutTime!!.format(sdf.parse(listItem.startDate!!)).lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (listItem.endDate != null && dateFormatWithoutTime!!.format(sdf.parse(listItem.endDate!!)).lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (listItem.lastUpdateDate != null && dateFormatWithoutTime!!.format(sdf.parse(listItem.lastUpdateDate!!)).lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (listItem.timesheetStatus != null && getStatusLabel(listItem.timesheetStatus!!).lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (listItem.projectHours != null && listItem.projectHours!!.lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        } else if (listItem.overtimeHours != null && listItem.overtimeHours!!.lowercase().contains(queryItemList[q])) {
                            count++
                            continue
                        }

                    }
                    // Each term adds at most one to count, because of the continue after each
                    // match. For "jo 40", an item with resourceName "John" and projectHours "40"
                    // reaches 2 and is kept. An item matching only "John" reaches 1 and is
                    // dropped.
                    if (count == queryItemList.size) {
                        filteredList!!.add(listItem)
                    }
                    i++
                }
            }
            // No item matched every term. The no-match message replaces both lists.
            if (filteredList!!.size == 0) {
                noResults!!.visibility = View.VISIBLE
                noResults!!.setText(R.string.no_tasks_match_search)
                noTasksToView!!.visibility = View.GONE
                approvalsAllTimehsheetExpandableListView!!.visibility = View.GONE
                approvalsAllTimesheetListView!!.visibility = View.GONE
            } else {
                noResults!!.visibility = View.GONE
                noTasksToView!!.visibility = View.GONE
                if (groupBy != "" && groupBy.equals("none", ignoreCase = true)) {
                    approvalsAllTimesheetListView!!.visibility = View.VISIBLE
                } else {
                    approvalsAllTimehsheetExpandableListView!!.visibility = View.VISIBLE
                }
            }
        } else {
            isFromSearch = ""
            noResults!!.visibility = View.GONE
            noTasksToView!!.visibility = View.GONE
            // With no query, filteredList is the same list object as finalList, not a copy.
            filteredList = finalList
        }
        // A groupBy of "none" (any case) shows the flat RecyclerView. Any other value, including
        // null, shows the grouped ExpandableListView.
        if (groupBy != "" && groupBy.equals("none", ignoreCase = true)) {
            if (filteredList!!.size > 0) noUpdatesLayout?.visibility = View.GONE else {
                noUpdatesLayout?.visibility = View.VISIBLE
                noUpdatesMessage?.text = resources.getString(R.string.sync_no_records)
            }
            approvalsAllTimehsheetExpandableListView?.visibility = View.GONE
            approvalsAllTimesheetListView?.visibility = View.VISIBLE
            approvalsApprovalsAllTimesheetListAdapter = ApprovalAdapter(requireActivity(), filteredList, this, approvingAsValue)
            approvalsAllTimesheetListView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            approvalsAllTimesheetListView?.adapter = approvalsApprovalsAllTimesheetListAdapter
            // The adapter was just replaced, so the selected-count label is reset to match an
            // empty selection.
            selectedItemCount?.text = ""
            approvalsApprovalsAllTimesheetListAdapter?.notifyDataSetChanged()
        } else {
            if (searchQueryText != null && searchQueryText!!.isNotEmpty()) {
                isFromSearch = "search"
                showList(filteredList!!)
                // The search path sorts headerList. The unfiltered path below sorts the normalized
                // headerMainList instead.
                var mHeaderList = SortingUtils.doHeaderSortingByAlphabeticOrder(headerList, sortGroupOrder!!, requireActivity(), groupBy)
                if (mHeaderList.size > 0) noUpdatesLayout?.visibility = View.GONE else {
                    noUpdatesLayout?.visibility = View.VISIBLE
                    noUpdatesMessage?.text = resources.getString(R.string.sync_no_records)
                }
                approvalsAllTimehsheetExpandableListView?.visibility = View.VISIBLE
                approvalsAllTimesheetListView?.visibility = View.GONE
                approvalsAllTimesheetExpandableListAdapter = TimesheetApprovalAdapter(requireActivity(), mHeaderList, childList, this, groupBy, approvingAsValue)
                approvalsAllTimehsheetExpandableListView?.setAdapter(approvalsAllTimesheetExpandableListAdapter)
                selectedItemCount?.text = ""
                // After a search every group is expanded, so matches are visible without opening
                // each group.
                for (i in 0 until approvalsAllTimesheetExpandableListAdapter!!.getGroupCount()) {
                    if (isFromSearch.equals("search", ignoreCase = true)) {
                        approvalsAllTimehsheetExpandableListView?.expandGroup(i)
                    }
                }
                approvalsAllTimesheetExpandableListAdapter?.notifyDataSetChanged()
            } else {
                isFromSearch = ""
                approvalsAllTimehsheetExpandableListView?.visibility = View.VISIBLE
                approvalsAllTimesheetListView?.visibility = View.GONE
                val mHeaderList = SortingUtils.doHeaderSortingByAlphabeticOrder(normalizeSortByValues(headerMainList!!), sortGroupOrder!!, requireActivity(), groupBy)
                if (mHeaderList.size > 0) noUpdatesLayout?.visibility = View.GONE else {
                    noUpdatesLayout?.visibility = View.VISIBLE
                    noUpdatesMessage?.text = resources.getString(R.string.sync_no_records)
                }
                approvalsAllTimesheetExpandableListAdapter = TimesheetApprovalAdapter(requireActivity(), mHeaderList, childList, this, groupBy, approvingAsValue)
                approvalsAllTimehsheetExpandableListView?.setAdapter(approvalsAllTimesheetExpandableListAdapter)
                selectedItemCount?.text = ""
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The view is null before it is created, so hints arriving earlier only keep isViewShown
        // false.
        if (view != null && isVisibleToUser) {
            isViewShown = true
            // Approving-as data is fetched only when nothing is selected, so a return to the tab
            // does not reload over a selection in progress.
            if (!isSelected) {
                if (NetworkUtils.networkAvailable()) {
                    if (loader != null && !loader!!.isEnabled) {
                        loader?.show()
                    }
                    approvalsActionRequiredViewModel.getApprovingAsList("allTimesheet")
                } else {
                    if (loader != null && loader!!.isEnabled) {
                        loader!!.dismiss()
                    }
                    Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
                }
            }
        } else {
            isViewShown = false
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Selections are cleared whenever the view is destroyed, so they do not carry into a
        // recreated view.
        clearSelections()
    }
}
