package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ApprovalAdapter
import teammember.adapters.TimesheetApprovalAdapter
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ExpandableListView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.activities.TimesheetsApprovalsSummaryActivity
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildListModel
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderListModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.model.ApprovingAsModel
import com.oracle.pgbu.teammember.model.TimesheetApprovalsApprovingAsModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.EmailUtils
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.SortingUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import java.text.SimpleDateFormat

// Shows all timesheets for approval, either as a flat list or grouped under headers.
class ApprovalsAllTimeSheetsFragment : Fragment(), SearchView.l_2, TimesheetApprovalAdapter.ApprovalListener,
    AdapterView.OnItemSelectedListener, ApprovalAdapter.ApprovalListener {

    private var approvingAsSpinner: Spinner? = null
    private var noUpdatesLayout: RelativeLayout? = null
    private var noUpdatesMessage: TextView? = null
    private var emailAddress: String = ""
    private var isDemoModeLogin = false
    private var approvalsAllTimehsheetExpandableListView: ExpandableListView? = null
    private var approvalsAllTimesheetExpandableListAdapter: TimesheetApprovalAdapter? = null
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel
    private lateinit var tabLayout: TabLayout
    private lateinit var sdf: SimpleDateFormat
    private lateinit var dateFormat: SimpleDateFormat
    private lateinit var timesheetApprovalOrderLevel: String
    private lateinit var approvingAsValue: String
    private lateinit var approvingAsList: ArrayList<String>
    private lateinit var approvingAsKeyList: ArrayList<String>
    private lateinit var approvingAsMainList: ArrayList<ApprovingAsModel>
    private lateinit var groupBy: String
    private lateinit var filterDataPreference: SharedPreferences
    private var sortBy: String? = null
    private var sortOrder: String? = null
    private var sortGroupOrder: String? = null
    private var loader: LoadingDialog? = null
    private var sendEmailIsChecked = false
    private var selectedItemCount: TextView? = null
    private var approvalsAllTimesheetListView: RecyclerView? = null
    private var approvalsApprovalsAllTimesheetListAdapter: ApprovalAdapter? = null
    private var linearLayout: LinearLayoutManager? = null
    private lateinit var headerList: ArrayList<ApprovalsTimesheetHeaderModel>
    private lateinit var childList: HashMap<String, ArrayList<ActionRequiredGroupByChildModel>>
    private lateinit var finalList: ArrayList<ActionRequiredGroupByChildModel>
    private lateinit var emailStartDate: String
    private lateinit var emailEndDate: String
    private lateinit var listOfAllNoneData: ArrayList<ActionRequiredGroupByChildModel>
    private lateinit var headerMainList: ArrayList<ApprovalsTimesheetHeaderModel>

    private fun onApprovingAsResponse(model: TimesheetApprovalsApprovingAsModel) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        if (model.approvingAsListValues.size > 0) {
            approvingAsMainList.clear()
            // The previous list is cleared and then replaced by the model's list. Values and keys
            // are rebuilt from that same list in the same order, so one spinner position indexes
            // all three lists.
            approvingAsMainList = model.approvingAsListValues
            approvingAsList.clear()
            approvingAsKeyList.clear()

            for (i in model.approvingAsListValues.indices) {
                // A null value or key throws here, so every approving-as entry must carry both.
                approvingAsList.add(model.approvingAsListValues[i].value!!)
                approvingAsKeyList.add(model.approvingAsListValues[i].key!!)
            }
            val spinnerArrayAdapter = ArrayAdapter(
                requireActivity(),
                android.R.layout.simple_spinner_item, approvingAsList
            )
            spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            approvingAsSpinner!!.adapter = spinnerArrayAdapter
            val editor = filterDataPreference.edit()
            // An empty approving-as value from the model leaves any earlier stored "approvingAs"
            // preference in place.
            if (model.timesheetApprovalApprovingAs != "") {
                editor.putString("approvingAs", model.timesheetApprovalApprovingAs)
            }
            editor.apply()
            // The spinner shows values, but the model names its selection by key, so the position
            // is found in the key list. indexOf gives -1 when the key is not present.
            val spinnerPosition = approvingAsKeyList.indexOf(model.timesheetApprovalApprovingAs)
            approvingAsSpinner!!.setSelection(spinnerPosition)
            approvingAsSpinner!!.onItemSelectedListener = this
        }

        // The header list is requested even when the approving-as list came back empty.
        if (NetworkUtils.networkAvailable()) {
            if(loader != null && !loader!!.isEnabled)
                loader!!.show()
            approvalsActionRequiredViewModel!!.allTimesheetHeaderList
        } else {
            if(loader != null && loader!!.isEnabled)
                loader!!.dismiss()
            Toast.makeText(context, R.string.network_not_available_message, Toast.LENGTH_LONG)
                .show()
        }
    }

    private fun onScrollToTopClick(view: View) {
        // Only the list view that is currently shown is scrolled back to its first item.
        if (approvalsAllTimesheetListView!!.isShown) {
            approvalsAllTimesheetListView!!.J0(0)
        }
        if (approvalsAllTimehsheetExpandableListView!!.isShown) {
            approvalsAllTimehsheetExpandableListView!!.smoothScrollToPosition(0)
        }
    }

    private fun onSummaryResponse(response: RestResponse) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        val summaryIntent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
        // A one-level approver acting as PM opens the summary in PM mode when only one tab is shown
        if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)) {
            // PM is matched case-insensitively on either the stored approving-as value or the key
            // of the spinner's current selection. Either one is enough.
            if (approvingAsValue.startsWith(
                    "PM",
                    true
                ) || approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!.startsWith(
                    "PM",
                    true
                )
            ) {
                // With a single visible tab the summary opens as "isOneLevelPM". Every other path
                // uses "allTimesheet".
                if (tabLayout.tabCount == 1) {
                    summaryIntent.putExtra("isFromTab", "isOneLevelPM")
                } else {
                    summaryIntent.putExtra("isFromTab", "allTimesheet")
                }
            } else {
                summaryIntent.putExtra("isFromTab", "allTimesheet")
            }
        } else {
            summaryIntent.putExtra("isFromTab", "allTimesheet")
        }
        summaryIntent.putExtra("approvingAs", approvingAsValue)
        // If the summary activity is already in the back stack, the activities above it are
        // cleared instead of stacking a new copy.
        summaryIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(summaryIntent)

        // The email is sent after the summary has been started, and only when the box is checked,
        // the network is up and an address is set.
        if (sendEmailIsChecked) {
            if (NetworkUtils.networkAvailable()) {
                if (emailAddress != "") {
                    val emailAddressList: Array<String?> = arrayOf(emailAddress)
                    var formatedStartDate = ""
                    var formatedEndDate = ""
                    if (emailStartDate != "") {
                        // Each date is re-rendered from the sdf pattern into the dateFormat
                        // pattern. An empty date stays empty, and text that sdf cannot parse
                        // throws.
                        formatedStartDate = dateFormat.format(sdf.parse(emailStartDate))
                    }
                    if (emailEndDate != "") {
                        formatedEndDate = dateFormat.format(sdf.parse(emailEndDate))
                    }
                    EmailUtils.emailTimesheetApprovalsTask(
                        activity,
                        emailAddressList,
                        "TS_Reject",
                        formatedStartDate,
                        formatedEndDate,
                        702,
                        isDemoModeLogin
                    )
                }
            } else {
                Toast.makeText(context, R.string.network_not_available_message, Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    private fun onHeaderListResponse(model: ApprovalsTimesheetHeaderListModel) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        // An empty groupBy is treated as "none". Later checks compare it without regard to case.
        if (model.groupBy == "") {
            groupBy = "none"
        } else {
            groupBy = model.groupBy
        }
        if ("none".equals(groupBy, ignoreCase = true)) {
            approvalsAllTimehsheetExpandableListView?.visibility = View.GONE
            approvalsAllTimesheetListView?.visibility = View.VISIBLE
            if (NetworkUtils.networkAvailable()) {
                if(loader != null && !loader!!.isEnabled)
                    loader!!.show()
                approvalsActionRequiredViewModel!!.allTimesheetNoneList
            } else {
                if(loader != null && loader!!.isEnabled)
                    loader!!.dismiss()
                Toast.makeText(context, R.string.network_not_available_message, Toast.LENGTH_LONG)
                    .show()
            }
        } else {
            // After these lines headerList and headerMainList both refer to the model's header
            // list.
            headerList.clear()
            headerMainList.clear()
            headerMainList = model.approvalsTimesheetHeaderList
            headerList = model.approvalsTimesheetHeaderList
            val sortedHeaderList = SortingUtils.doHeaderSortingByAlphabeticOrder(
                normalizeSortByValues(headerMainList),
                sortGroupOrder!!,
                requireActivity(),
                groupBy
            )
            // When there are no headers, the empty-state message is shown, but the expandable list
            // is still made visible with an empty adapter.
            if (sortedHeaderList.size > 0) {
                noUpdatesLayout?.visibility = View.GONE
            } else {
                noUpdatesLayout?.visibility = View.VISIBLE
                noUpdatesMessage?.text = resources.getString(R.string.no_timesheets_available)
            }
            approvalsAllTimehsheetExpandableListView?.visibility = View.VISIBLE
            approvalsAllTimesheetListView?.visibility = View.GONE
            // A new adapter is built for every header response, using the current childList and
            // approving-as value, and the selection count text is reset with it.
            approvalsAllTimesheetExpandableListAdapter = TimesheetApprovalAdapter(
                requireActivity(),
                sortedHeaderList,
                childList,
                this@ApprovalsAllTimeSheetsFragment,
                groupBy,
                approvingAsValue
            )
            approvalsAllTimehsheetExpandableListView?.setAdapter(approvalsAllTimesheetExpandableListAdapter)
            selectedItemCount?.text = ""
        }
    }

    private fun onErrorResponse(response: RestResponse) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        // errorMessage is a string resource id. Concatenating with "" turns the resolved
        // CharSequence into a String.
        val errorMessage = "" + getText(response.errorMessage)
        Alert(context, errorMessage).showAlert()
    }

    private fun onActionRequiredListResponse(model: ActionRequiredGroupByChildListModel) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        // Sorting runs before the groupBy check. sortBy and sortOrder must already be set, or this
        // throws.
        finalList = SortingUtils.doSortingBasedOnSelectedOrder(
            model.actionRequiredGroupByChildList,
            sortBy!!,
            sortOrder!!,
            requireActivity()
        )
        // Only the "none" grouping is rendered here. For any other groupBy the views are left as
        // they are. groupBy is lateinit, so a response that arrives before any header response
        // throws.
        if (groupBy != "") {
            if ("none".equals(groupBy, ignoreCase = true)) {
                if (finalList.size > 0) {
                    noUpdatesLayout?.visibility = View.GONE
                } else {
                    noUpdatesLayout?.visibility = View.VISIBLE
                    noUpdatesMessage?.text = resources.getString(R.string.no_timesheets_available)
                }
                approvalsAllTimehsheetExpandableListView?.visibility = View.GONE
                approvalsAllTimesheetListView?.visibility = View.VISIBLE
                // The unsorted server list is kept here, while the adapter receives the sorted
                // finalList.
                listOfAllNoneData = model.actionRequiredGroupByChildList
                approvalsApprovalsAllTimesheetListAdapter = ApprovalAdapter(
                    requireActivity(),
                    finalList,
                    this@ApprovalsAllTimeSheetsFragment,
                    approvingAsValue
                )
                // A fresh layout manager and adapter are attached on every response, replacing the
                // old ones.
                linearLayout = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                approvalsAllTimesheetListView?.layoutManager = linearLayout
                approvalsAllTimesheetListView?.adapter = approvalsApprovalsAllTimesheetListAdapter
                approvalsApprovalsAllTimesheetListAdapter?.notifyDataSetChanged()
                selectedItemCount?.text = ""
            }
        }
    }

    /**
     * A retry restarts from the header list request, not from the flat list.
     */
    private fun onRetryResponse(response: RestResponse) {
        if(loader != null && loader!!.isEnabled)
            loader!!.dismiss()
        if (NetworkUtils.networkAvailable()) {
            if(loader != null && !loader!!.isEnabled)
                loader!!.show()
            approvalsActionRequiredViewModel!!.allTimesheetHeaderList
        } else {
            if(loader != null && loader!!.isEnabled)
                loader!!.dismiss()
            Toast.makeText(context, R.string.network_not_available_message, Toast.LENGTH_LONG)
                .show()
        }
    }

}
