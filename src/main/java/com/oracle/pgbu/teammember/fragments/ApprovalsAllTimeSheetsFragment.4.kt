package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ApprovalAdapter
import teammember.adapters.TimesheetApprovalAdapter
import android.widget.AdapterView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.utils.SortingUtils

/**
 * Only showList is shown; it builds the grouped list from the groupBy, sortBy and sortOrder
 * fields.
 */
class ApprovalsAllTimeSheetsFragment() : Fragment(), SearchView.l_2, TimesheetApprovalAdapter.ApprovalListener,
        AdapterView.OnItemSelectedListener, ApprovalAdapter.ApprovalListener {

    private lateinit var startDate : String
    private lateinit var endDate : String
    /**
     * sortBy and sortOrder are nullable, but showList dereferences both with !!, so they must be
     * set before a non-empty list is grouped.
     */
    private var sortBy : String? = null
    private var sortOrder : String? = null
    /**
     * If groupBy is null or matches none of the five names, no branch runs and headerList and
     * childList stay empty.
     */
    private var groupBy: String? = null
    private lateinit var headerList: ArrayList<ApprovalsTimesheetHeaderModel>
    /**
     * Keyed by each header's groupHeading; every header gets an entry, even when its child list is
     * empty.
     */
    private lateinit var childList: HashMap<String,ArrayList<ActionRequiredGroupByChildModel>>

    // Builds the group headers for the selected grouping and the sorted timesheets under each header.
    private fun showList(list: ArrayList<ActionRequiredGroupByChildModel>) {
        // Both collections are rebuilt on every call, so headers from an earlier list or grouping
        // never carry over.
        headerList = ArrayList()
        childList = HashMap()
        // Holds the grouping keys already turned into headers, so each key gives exactly one
        // header, in first-seen order. Rows with statuses S1, S2, S1 give headers [S1, S2], and S1
        // holds two rows.
        var idList: ArrayList<String> = ArrayList()

        // The match ignores case, so "timesheetstatus" selects this branch too.
        if (groupBy.equals("TimesheetStatus", ignoreCase = true)) {
            headerList.clear()
            if (list.size > 0) {
                for (i in list.indices) {
                    if (headerList.size > 0) {
                        // headerList.indices is fixed when the loop starts, so headers added
                        // inside it are not revisited. The idList check stops a row from adding
                        // its key more than once.
                        for (j in headerList.indices) {
                            if (headerList[j].timeSheetId.contains(list[i].timeSheetId!!) && headerList[j].groupHeading.contains(list[i].timesheetStatus!!)) {
                                continue
                            } else if (!idList.contains(list[i].timesheetStatus)) {
                                idList.add(list[i].timesheetStatus!!)
                                headerList.add(ApprovalsTimesheetHeaderModel(list[i].timesheetStatus!!, list[i].timeSheetId!!, list[i].timesheetStatus))
                            }
                        }
                    } else {
                        // The first row always opens the first header. Its timeSheetId and
                        // grouping field must be non-null, or !! throws.
                        idList.add(list[i].timesheetStatus!!)
                        headerList.add(ApprovalsTimesheetHeaderModel(list[i].timesheetStatus!!, list[i].timeSheetId!!, list[i].timesheetStatus!!))
                    }
                }

                if (headerList.size > 0) {
                    for (k in headerList.indices) {
                        var modelList = ArrayList<ActionRequiredGroupByChildModel>()
                        for (l in list.indices) {
                            // Rows are matched by substring, not equality, so a row joins every
                            // header whose text its status contains.
                            if (list[l].timesheetStatus.contains(headerList[k].groupHeading)) {
                                modelList.add(list[l])
                            }
                        }
                        // requireActivity() throws if the fragment is not attached, so this must
                        // run while it is attached.
                        childList.put(headerList[k].groupHeading!!, SortingUtils.doSortingBasedOnSelectedOrder(modelList, sortBy!!, sortOrder!!, requireActivity()))
                    }
                }
            }
            headerList = headerList
        } else if (groupBy.equals("StartDate", ignoreCase = true)) {
            headerList.clear()
            if (list.size > 0) {
                for (i in list.indices) {
                    if (headerList.size > 0) {
                        for (j in headerList.indices) {
                            // The key joins both dates with "|". A start of A and an end of B give
                            // the key "A|B", and the header shows only A.
                            if (headerList[j].timeSheetId.contains(list[i].timeSheetId!!) && headerList[j].groupHeading.contains(list[i].startDate!! + "|" + list[i].endDate)) {
                                continue
                            } else if (!idList.contains(list[i].startDate!! + "|" + list[i].endDate)) {
                                idList.add(list[i].startDate!! + "|" + list[i].endDate)
                                headerList.add(ApprovalsTimesheetHeaderModel(list[i].startDate!! + "|" + list[i].endDate, list[i].timeSheetId!!, list[i].startDate))
                            }
                        }
                    } else {
                        idList.add(list[i].startDate!! + "|" + list[i].endDate!!)
                        headerList.add(ApprovalsTimesheetHeaderModel(list[i].startDate!! + "|" + list[i].endDate!!, list[i].timeSheetId!!, list[i].startDate))
                    }
                }

                if (headerList.size > 0) {
                    for (k in headerList.indices) {
                        var modelList = ArrayList<ActionRequiredGroupByChildModel>()
                        for (l in list.indices) {
                            // Rows match on the exact joined "start|end" key, so two rows share a
                            // group only when both dates are equal.
                            if ((list[l].startDate + "|" + list[l].endDate).equals(headerList[k].groupHeading)) {
                                modelList.add(list[l])
                            }
                        }
                        childList.put(headerList[k].groupHeading!!, SortingUtils.doSortingBasedOnSelectedOrder(modelList, sortBy!!, sortOrder!!, requireActivity()))
                    }
                }
            }
        } else if (groupBy.equals("ResourceName", ignoreCase = true)) {
            headerList.clear()
            if (list.size > 0) {
                for (i in list.indices) {
                    if (headerList.size > 0) {
                        for (j in headerList.indices) {
                            // The key is short name, " - ", then full name. The short name "ab"
                            // and the name "N" give "ab - N".
                            if (headerList[j].timeSheetId.contains(list[i].timeSheetId!!) && headerList[j].groupHeading.contains(list[i].resourceShortName!! + " - " + list[i].resourceName)) {
                                continue
                            } else if (!idList.contains(list[i].resourceShortName!! + " - " + list[i].resourceName)) {
                                idList.add(list[i].resourceShortName!! + " - " + list[i].resourceName)
                                headerList.add(ApprovalsTimesheetHeaderModel(list[i].resourceShortName!! + " - " + list[i].resourceName, list[i].timeSheetId!!, list[i].resourceName!!))
                            }
                        }
                    } else {
                        idList.add(list[i].resourceShortName!! + " - " + list[i].resourceName!!)
                        headerList.add(ApprovalsTimesheetHeaderModel(list[i].resourceShortName!! + " - " + list[i].resourceName!!, list[i].timeSheetId!!, list[i].resourceName!!))
                    }
                }

                if (headerList.size > 0) {
                    for (k in headerList.indices) {
                        var modelList = ArrayList<ActionRequiredGroupByChildModel>()
                        for (l in list.indices) {
                            if ((list[l].resourceShortName!! + " - " + list[l].resourceName).equals(headerList[k].groupHeading)) {
                                modelList.add(list[l])
                            }
                        }
                        childList.put(headerList[k].groupHeading!!, SortingUtils.doSortingBasedOnSelectedOrder(modelList, sortBy!!, sortOrder!!, requireActivity()))
                    }
                }
            }
        } else if (groupBy.equals("PreviousApproverName", ignoreCase = true)) {
            headerList.clear()
            if (list.size > 0) {
                for (i in list.indices) {
                    if (headerList.size > 0) {
                        for (j in headerList.indices) {
                            if (headerList[j].timeSheetId.contains(list[i].timeSheetId!!) && headerList[j].groupHeading.contains(list[i].previousApproverName!!)) {
                                continue
                            } else {
                                // An empty approver name is grouped under the single "No Reviewer"
                                // header rather than under an empty heading.
                                if (list[i].previousApproverName != "") {
                                    if (!idList.contains(list[i].previousApproverName)) {
                                        idList.add(list[i].previousApproverName!!)
                                        headerList.add(ApprovalsTimesheetHeaderModel(list[i].previousApproverName!!, list[i].timeSheetId!!, list[i].previousApproverName!!))
                                    }
                                } else {
                                    if (!idList.contains("No Reviewer")) {
                                        idList.add("No Reviewer")
                                        headerList.add(ApprovalsTimesheetHeaderModel("No Reviewer", list[i].timeSheetId!!, "No Reviewer"))
                                    }
                                }
                            }
                        }
                    } else {
                        if (list[i].previousApproverName!! == "") {
                            idList.add("No Reviewer")
                            headerList.add(ApprovalsTimesheetHeaderModel("No Reviewer", list[i].timeSheetId!!, "No Reviewer"))
                        } else {
                            idList.add(list[i].previousApproverName!!)
                            headerList.add(ApprovalsTimesheetHeaderModel(list[i].previousApproverName!!, list[i].timeSheetId!!, list[i].previousApproverName!!))
                        }
                    }
                }

                if (headerList.size > 0) {
                    for (k in headerList.indices) {
                        var modelList = ArrayList<ActionRequiredGroupByChildModel>()
                        for (l in list.indices) {
                            if (list[l].previousApproverName.contains(headerList[k].groupHeading)) {
                                modelList.add(list[l])
                            } else if (list[l].previousApproverName == "" && headerList[k].groupHeading == "No Reviewer") {
                                modelList.add(list[l])
                            }
                        }
                        childList.put(headerList[k].groupHeading!!, SortingUtils.doSortingBasedOnSelectedOrder(modelList, sortBy!!, sortOrder!!, requireActivity()))
                    }
                }
            }
        } else if (groupBy.equals("StatusDate", ignoreCase = true)) {
            headerList.clear()
            if (list.size > 0) {
                for (i in list.indices) {
                    if (headerList.size > 0) {
                        for (j in headerList.indices) {
                            if (headerList[j].timeSheetId.contains(list[i].timeSheetId!!) && headerList[j].groupHeading.contains(list[i].statusDate!!)) {
                                continue
                            } else {
                                // An empty status date is grouped under the single "Not Reviewed"
                                // header.
                                if (list[i].statusDate != "") {
                                    if (!idList.contains(list[i].statusDate)) {
                                        idList.add(list[i].statusDate!!)
                                        headerList.add(ApprovalsTimesheetHeaderModel(list[i].statusDate!!, list[i].timeSheetId!!, list[i].statusDate!!))
                                    }
                                } else {
                                    if (!idList.contains("Not Reviewed")) {
                                        idList.add("Not Reviewed")
                                        headerList.add(ApprovalsTimesheetHeaderModel("Not Reviewed", list[i].timeSheetId!!, "Not Reviewed"))
                                    }
                                }
                            }
                        }
                    } else {
                        if (list[i].statusDate!! == "") {
                            idList.add("Not Reviewed")
                            headerList.add(ApprovalsTimesheetHeaderModel("Not Reviewed", list[i].timeSheetId!!, "Not Reviewed"))
                        } else {
                            idList.add(list[i].statusDate!!)
                            headerList.add(ApprovalsTimesheetHeaderModel(list[i].statusDate!!, list[i].timeSheetId!!, list[i].statusDate!!))
                        }
                    }
                }

                if (headerList.size > 0) {
                    for (k in headerList.indices) {
                        var modelList = ArrayList<ActionRequiredGroupByChildModel>()
                        for (l in list.indices) {
                            // The non-empty check keeps rows without a status date out of dated
                            // groups, so they land only in "Not Reviewed".
                            if (list[l].statusDate != "" && list[l].statusDate.contains(headerList[k].groupHeading)) {
                                modelList.add(list[l])
                            } else if (list[l].statusDate == "" && headerList[k].groupHeading == "Not Reviewed") {
                                modelList.add(list[l])
                            }
                        }
                        childList.put(headerList[k].groupHeading!!, SortingUtils.doSortingBasedOnSelectedOrder(modelList, sortBy!!, sortOrder!!, requireActivity()))
                    }
                }
            }
        }
    }

}
