/*
 * Holds one resource's timesheet details as a mutable record: dates, status, hour totals and
 * selection or approval flags, with dates and hours kept as unparsed strings.
 */
package com.oracle.pgbu.teammember.model

/**
 * equals and hashCode cover every field, isSelected included, so changing any field breaks lookups
 * for an instance already held in a hash-based collection.
 */
data class ActionRequiredGroupByChildModel(
    var dailyFlag: Boolean,
    var emailAddress: String,
    var lastRecvDate: String,
    var lastUpdateDate: String,
    var resourceId: String,
    var resourceName: String,
    var startDate: String,
    var timeSheetId: String,
    var timesheetStatus: String,
    var endDate: String,
    var notes: String,
    var resourceShortName: String,
    var projectHours: String,
    var overtimeHours: String,
    var overheadHours: String,
    var overheadOvertimeHours: String,
    var totalHours: String,
    var previousApproverName: String,
    var statusDate: String,
    var isSelected: Boolean,
    var hasOverheadCodes: Boolean,
    var isRejectEnabled: Boolean
)
