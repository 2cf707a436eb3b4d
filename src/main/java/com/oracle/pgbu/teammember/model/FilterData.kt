/*
 * Holds the timesheet approval view settings: approving-as value, details filter, grouping and
 * sort, LWF group, period and status, and timesheet sort. Every field is a nullable String, the
 * period dates included, so nothing parses them or checks that start precedes end.
 */
package com.oracle.pgbu.teammember.model

/**
 * Unlike the code models, this class does not implement Serializable.
 */
data class FilterData(
    var timesheetApprovalApprovingAs : String?,
    var timesheetApprovalDetailsFilter : String?,
    var timesheetApprovalDetailsGroupBy : String?,
    var timesheetApprovalDetailsSortBy : String?,
    var timesheetApprovalDetailsSortOrder : String?,
    var timesheetApprovalLWFGroup : String?,
    var timesheetApprovalLWFPeriod : String?,
    var timesheetApprovalLWFPeriodEndDate : String?,
    var timesheetApprovalLWFPeriodStartDate : String?,
    var timesheetApprovalLWFStatusFilter : String?,
    var timesheetApprovalTimesheetSortBy : String?,
    var timesheetApprovalTimesheetSortOrder : String?)
