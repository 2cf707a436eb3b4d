/*
 * Filters timesheet approval items by a comma-separated status list and a date range, and returns
 * the matches in input order in a new list. Which test applies depends on which of status,
 * startDate and endDate are empty strings. Dates are parsed with SimpleDateFormat, so a date it
 * cannot parse throws ParseException.
 */
package com.oracle.pgbu.teammember.utils

import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import java.text.SimpleDateFormat
import java.util.Calendar

object FilterUtils {
    @JvmStatic
    fun doFilterBasedOnStatusCustomDateOrder(
            usersList: ArrayList<ActionRequiredGroupByChildModel>,
            status: String, startDate: String, endDate: String): ArrayList<ActionRequiredGroupByChildModel> {
        val cal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val timeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val filteredList = ArrayList<ActionRequiredGroupByChildModel>()
        val paramList = ArrayList<String>()
        // A status is split on commas into paramList; an empty status leaves paramList empty and
        // the status branches below do not apply.
        if (status != "") {
            paramList.addAll(status.split(",").toTypedArray())
        }
        for (model in usersList) {
            // Status plus full range: the status must match, and both the item's start and end
            // must fall inside startDate..endDate. Both bounds are inclusive and are compared as
            // full date-times.
            if (paramList.size > 0 && startDate != "" && endDate != "") {
                if (containsCaseInsensitive(model.timesheetStatus, paramList) && timeFormat.parse(model.startDate).time >= timeFormat.parse(startDate).time && timeFormat.parse(model.startDate).time <= timeFormat.parse(endDate).time && timeFormat.parse(model.endDate).time >= timeFormat.parse(startDate).time && timeFormat.parse(model.endDate).time <= timeFormat.parse(endDate).time) {
                    filteredList.add(model)
                }
            } else if (startDate == "" && endDate == "" && paramList.size > 0) {
                if (containsCaseInsensitive(model.timesheetStatus, paramList)) {
                    filteredList.add(model)
                }
            } else if (paramList.size == 0 && startDate != "" && endDate != "") {
                if (timeFormat.parse(model.startDate).time >= timeFormat.parse(startDate).time && timeFormat.parse(model.startDate).time <= timeFormat.parse(endDate).time && timeFormat.parse(model.endDate).time >= timeFormat.parse(startDate).time && timeFormat.parse(model.endDate).time <= timeFormat.parse(endDate).time) {
                    filteredList.add(model)
                }
            } else if (startDate != "" && endDate == "" && status != "") {
                if (containsCaseInsensitive(model.timesheetStatus, paramList) && dateFormat.parse(model.startDate).time >= dateFormat.parse(startDate).time && dateFormat.parse(model.startDate).time <= dateFormat.parse(timeFormat.format(cal.getTime())).time) {
                    filteredList.add(model)
                }
            } else if (startDate == "" && endDate == "" && status == "") filteredList.add(model)
        }
        return filteredList
    }

    /**
     * Compares s with each entry ignoring case, so "Approved" matches "approved". Entries are not
     * trimmed, so " Approved" from "A, Approved" fails, and a null s never matches.
     */
    fun containsCaseInsensitive(s: String?, l: List<String>): Boolean {
        for (string in l) {
            if (string.equals(s, ignoreCase = true)) {
                return true
            }
        }
        return false
    }
}
