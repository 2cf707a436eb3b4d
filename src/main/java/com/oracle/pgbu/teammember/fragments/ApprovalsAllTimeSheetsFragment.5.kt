package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ApprovalAdapter
import teammember.adapters.TimesheetApprovalAdapter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.model.ApproveRejectModel
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class ApprovalsAllTimeSheetsFragment : Fragment(), SearchView.OnQueryTextListener,
    TimesheetApprovalAdapter.ApprovalListener, AdapterView.OnItemSelectedListener,
    ApprovalAdapter.ApprovalListener {

    private var selectedItemCount: TextView? = null

    private var isDemoModeLogin = false
    private var groupBy: String? = null
    private var approvingAsValue: String? = null
    private var approvalsAllTimesheetExpandableListAdapter: TimesheetApprovalAdapter? = null
    private var approvalsApprovalsAllTimesheetListAdapter: ApprovalAdapter? = null
    private var checkboxTwoLevelApproval = false
    private var timesheetApprovalOrderLevel: String? = null
    private var allowApprovedTSRejection: String? = null
    private var tsRejectionTimeFrame: String? = null

    /**
     * With no pattern given, this uses the default locale's short date pattern, so endDate strings
     * must match it.
     */
    private val sdf: SimpleDateFormat = SimpleDateFormat()
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel
    lateinit var childListsByGroup: MutableMap<Any, List<ActionRequiredGroupByChildModel>>

    private var searchView: SearchView? = null
    private var searchBarListDivider: View? = null
    private var searchBar: LinearLayout? = null
    private var loader: LoadingDialog? = null

    private var searchQueryText: String? = null
    private var endDate: String? = null

    /**
     * This throws if childListsByGroup was never assigned, since it is lateinit.
     */
    fun clearSelections() {
        childListsByGroup.clear()
    }

    fun submitApprovals(list: ArrayList<ApproveRejectModel>, isFrom: String) {
        val gson = Gson()
        val jsonObject = JSONObject()
        // The Gson string is reparsed into a JSONArray so timesheetRO nests as an array, not as a
        // quoted string.
        val jsonArray = JSONArray(gson.toJson(list))
        jsonObject.put("timesheetRO", jsonArray)


        // Any isFrom other than exactly "approve" sends the reject action.
        if (isFrom == "approve")
            jsonObject.put("timesheetApproveRejectNotesAction", "approveTimesheets")
        else {
            jsonObject.put("timesheetApproveRejectNotesAction", "rejectTimesheets")
        }
        jsonObject.put("timesheetApprovalApprovingAs", approvingAsValue)



        // When offline the request is dropped, not queued. The loader is dismissed so it cannot
        // stay on screen.
        if (!NetworkUtils.networkAvailable()) {
            if (loader != null && loader!!.isEnabled) {
                loader!!.dismiss()
            }
            Toast.makeText(
                context,
                R.string.no_internet_message,
                Toast.LENGTH_LONG
            ).show()
        } else {
            // In demo mode nothing is sent and the loader stays hidden.
            if (!isDemoModeLogin) {
                if (loader != null && !loader!!.isEnabled)
                    loader!!.show()
                approvalsActionRequiredViewModel.approvalsSave(jsonObject)
            }
        }
    }

    fun clearSearch() {
        // The query is cleared before populateList so the rebuilt list is unfiltered.
        searchQueryText = null
        searchView!!.setQuery(null, true)
        // The search bar and its divider are hidden only if they were bound.
        if (searchBar != null)
            searchBar!!.visibility = View.GONE
        if (searchBarListDivider != null)
            searchBarListDivider!!.visibility = View.GONE

        populateList()
    }

    /**
     * Cuts sortByValue, stored as "first|second", down to the part the grouping sorts on.
     * StartDate and ResourceName keep the first part, while StatusDate and PreviousApproverName
     * keep the second: "a|b" becomes "a" or "b". Values without "|" are unchanged. The list is
     * changed in place and the same instance is returned.
     */
    fun normalizeSortByValues(headerList: ArrayList<ApprovalsTimesheetHeaderModel>): ArrayList<ApprovalsTimesheetHeaderModel> {
        for (i in headerList.indices) {
            var splitValues = ArrayList<String>()
            if (groupBy == "StartDate") {
                if (!TextUtils.isEmpty(headerList[i].sortByValue) && headerList[i].sortByValue!!.contains("|"))
                    splitValues = headerList[i].sortByValue!!.split("|") as ArrayList<String>
                if (splitValues.size > 0) {
                    headerList[i].sortByValue = splitValues[0]
                }
            } else if (groupBy.equals("StatusDate", ignoreCase = true)) {
                // Outside StartDate, sortByValue must be non-null.
                if (headerList[i].sortByValue!!.contains("|"))
                    splitValues = headerList[i].sortByValue!!.split("|") as ArrayList<String>
                if (splitValues.size > 1) {
                    headerList[i].sortByValue = splitValues[1]
                }
            } else if (groupBy == "PreviousApproverName") {
                if (headerList[i].sortByValue!!.contains("|"))
                    splitValues = headerList[i].sortByValue!!.split("|") as ArrayList<String>
                if (splitValues.size > 1) {
                    headerList[i].sortByValue = splitValues[1]
                }
            } else if (groupBy == "ResourceName") {
                if (headerList[i].sortByValue!!.contains("|"))
                    splitValues = headerList[i].sortByValue!!.split("|") as ArrayList<String>
                if (splitValues.size > 0) {
                    headerList[i].sortByValue = splitValues[0]
                }
            }
        }

        return headerList
    }

    /**
     * Maps status codes to localized labels, so the fragment must be attached. TS_Active and
     * TS_ReActive share one label, and unknown codes come back unchanged.
     */
    fun getStatusLabel(status: String): String {
        var status = status
        if (status.equals("TS_Review", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.ts_status_submitted)
        } else if (status.equals("TS_Approv", ignoreCase = true)) {
            status = requireActivity().resources.getString(R.string.approved)
        } else if (status.equals("TS_RMApprov", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.status_resource_manager_approved)
        } else if (status.equals("TS_PMApprov", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.status_project_manager_approved)
        } else if (status.equals("TS_Active", ignoreCase = true)) {
            status = requireActivity().resources.getString(R.string.not_submitted)
        } else if (status.equals("TS_Reject", ignoreCase = true)) {
            status = requireActivity().resources.getString(R.string.rejected)
        } else if (status.equals("TS_NotStarted", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.status_notStarted)
        } else if (status.equals("TS_ReSubmit", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.resubmitted)
        } else if (status.equals("TS_ReActive", ignoreCase = true)) {
            status = requireActivity().resources.getString(R.string.not_submitted)
        } else if (status.equals("TS_ReviewRM", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.submitted_rm)
        } else if (status.equals("TS_ReSubmitRM", ignoreCase = true)) {
            status =
                requireActivity().resources.getString(R.string.resubmitted_rm)
        }

        return status
    }

    /**
     * Builds the approve or reject payload for the given children. Each timesheet is tested for
     * both actions, and isFrom only picks which list is returned, so a timesheet can land in both
     * lists.
     */
    fun filterTimesheets(
        list: ArrayList<ActionRequiredGroupByChildModel>,
        isFrom: String
    ): ArrayList<ApproveRejectModel> {

        val approveTimeSheets = ArrayList<ApproveRejectModel>()
        val rejectTimeSheets = ArrayList<ApproveRejectModel>()
        for (m in list.indices) {

            var isApprove = false
            var isReject = false

            val timeSheetStatus = list[m].timesheetStatus
            // Levels "-1" and "0" skip the role rules, as do not-submitted states. timesheetStatus
            // must be non-null once this check gets past the level tests. The checks are substring
            // matches, not equality.
            if (!"-1".equals(
                    timesheetApprovalOrderLevel,
                    ignoreCase = true
                ) && !"0".equals(timesheetApprovalOrderLevel, ignoreCase = true) &&
                !timeSheetStatus!!.contains("TS_NotStarted") && !timeSheetStatus.contains("TS_ReActive") &&
                !timeSheetStatus.contains("TS_Active") && !timeSheetStatus.contains("TS_ReActive")
            ) {

                // At level 1 a PM may only reject. An RM may reject and may approve anything not
                // already approved or rejected.
                if ("1".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                    //PM level reject permission
                    isReject = if (approvingAsValue!!.startsWith("PM", ignoreCase = true))
                        !timeSheetStatus.contains("TS_Reject")
                    else
                        false

                    //RM level approve and reject permission
                    if (approvingAsValue!!.startsWith("RM", ignoreCase = true)) {
                        isReject = !timeSheetStatus.contains("TS_Reject")
                        isApprove = !timeSheetStatus.contains("TS_Approv") &&
                                !timeSheetStatus.contains("TS_RMApprov") &&
                                !timeSheetStatus.contains("TS_Reject")
                    }
                } else if ("2".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                    // With two-level approval the RM only approves what a PM has already approved
                    // (TS_PMApprov). Without it, both roles approve independently.
                    if (checkboxTwoLevelApproval) {
                        //PM level approve and reject permission
                        if (approvingAsValue!!.startsWith("PM", ignoreCase = true)) {
                            isReject = !timeSheetStatus.contains("TS_Reject")
                            isApprove = !timeSheetStatus.contains("TS_Approv") &&
                                    !timeSheetStatus.contains("TS_PMApprov") &&
                                    !timeSheetStatus.contains("TS_Reject")
                        }

                        //RM level approve and reject permission
                        if (approvingAsValue!!.startsWith("RM", ignoreCase = true)) {
                            isReject = !timeSheetStatus.contains("TS_Reject")
                            isApprove = timeSheetStatus.contains("TS_PMApprov")
                        }

                    } else {
                        //PM level approve and reject permission
                        if (approvingAsValue!!.startsWith("PM", ignoreCase = true)) {
                            isReject = !timeSheetStatus.contains("TS_Reject")
                            isApprove = !timeSheetStatus.contains("TS_Approv") &&
                                    !timeSheetStatus.contains("TS_PMApprov") &&
                                    !timeSheetStatus.contains("TS_Reject")
                        }
                        //RM level approve and reject permission
                        if (approvingAsValue!!.startsWith("RM", ignoreCase = true)) {
                            isReject = !timeSheetStatus.contains("TS_Reject")
                            isApprove = !timeSheetStatus.contains("TS_Approv") &&
                                    !timeSheetStatus.contains("TS_RMApprov") &&
                                    !timeSheetStatus.contains("TS_Reject")
                        }
                    }
                }
            } else {
                // At level 0 nothing is approvable. Only timesheets already in an approved state
                // become rejectable.
                if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                    if (timeSheetStatus!!.contains("TS_Approv") || timeSheetStatus.contains("TS_PMApprov") || timeSheetStatus.contains(
                            "TS_RMApprov"
                        )
                    ) {
                        isReject = true
                    }
                }
            }

            //Check if user is allowed to reject already approved timesheet
            if ("Y".equals(allowApprovedTSRejection, ignoreCase = true)) {
                // This overrides the role result, but only for a status equal to TS_Approv,
                // ignoring case. TS_PMApprov and TS_RMApprov keep the role result.
                if (list[m].timesheetStatus!!.equals(
                        "TS_Approv",
                        ignoreCase = true
                    )
                ) {
                    // "All" turns rejection off for approved timesheets. A time frame other than
                    // All, Week or Month leaves isReject as the role rules set it.
                    if (tsRejectionTimeFrame != "All") {
                        if (tsRejectionTimeFrame == "Week") {
                            val calendar = Calendar.getInstance()
                            calendar.add(Calendar.DATE, -7)
                            // endDate must parse with sdf's default locale pattern, or parse
                            // throws. An endDate eight days ago falls before the cutoff and cannot
                            // be rejected. One three days ago can.
                            if ((sdf.parse(list[m].endDate!!))!!.time < calendar.time.time) {
                                isReject = false
                            } else {
                                isReject = true
                            }

                        } else if (tsRejectionTimeFrame == "Month") {
                            val calendar = Calendar.getInstance()
                            // "Month" means a fixed 30 days back from now, not a calendar month.
                            calendar.add(Calendar.DATE, -30)
                            if ((sdf.parse(list[m].endDate!!))!!.time < calendar.time.time) {
                                isReject = false
                            } else {
                                isReject = true
                            }
                        }
                    } else {
                        isReject = false
                    }
                }
            }

            if (isApprove) {
                approveTimeSheets.add(
                    ApproveRejectModel(
                        list[m].timeSheetId,
                        list[m].resourceId
                    )
                )
            }
            if (isReject)
                rejectTimeSheets.add(
                    ApproveRejectModel(
                        list[m].timeSheetId,
                        list[m].resourceId
                    )
                )

        }
        // This compares ignoring case, unlike submitApprovals, which needs exactly "approve".
        if (isFrom.equals("approve", ignoreCase = true)) {
            return approveTimeSheets
        } else {
            return rejectTimeSheets
        }
    }

    fun showApproveToast() {
        // No duration is set, so the toast uses the short default.
        val toast = Toast(context)
        val inflater = LayoutInflater.from(context)
        val layout1 = inflater.inflate(R.layout.custom_approve_toast, null)
        toast.view = layout1
        toast.show()
    }

    fun showRejectToast() {
        val toast = Toast(context)
        val inflater = LayoutInflater.from(context)
        val layout1 = inflater.inflate(R.layout.custom_reject_toast, null)
        toast.view = layout1
        toast.show()
    }

    /**
     * Ungrouped lists count checks from the flat adapter. Grouped lists count them from the
     * persisted checked list, but only once the expandable adapter exists. Zero shows an empty
     * label instead of "0".
     */
    override fun onSelectionChanged() {
        if (groupBy.equals("none", ignoreCase = true)) {
            if (approvalsApprovalsAllTimesheetListAdapter != null && approvalsApprovalsAllTimesheetListAdapter!!.getCheckedItems()!!.size > 0)
                selectedItemCount!!.text = approvalsApprovalsAllTimesheetListAdapter!!.getCheckedItems()!!.size.toString()
            else
                selectedItemCount!!.text = ""
        } else {
            // The checked children of grouped lists are kept in shared preferences under this key,
            // not in the adapter.
            val checkedArrayList = SharedPreferencesFile.getCheckedArrayList(
                "checkedAllTimesheetItemsList", requireActivity()
            )
            if (approvalsAllTimesheetExpandableListAdapter != null && checkedArrayList.size > 0)
                selectedItemCount!!.text = checkedArrayList.size.toString()
            else
                selectedItemCount!!.text = ""
        }

    }
}
