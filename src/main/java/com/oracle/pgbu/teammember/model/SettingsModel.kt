/*
 * Holds one user's settings as a single mutable value, so callers read and overwrite each setting
 * directly on a shared instance.
 */
package com.oracle.pgbu.teammember.model

/**
 * All 29 properties are non-null constructor parameters without defaults, so every value must be
 * supplied. Because each property is a var, equals, hashCode and copy use its current values, and
 * any change alters the hash of an instance already stored in a hashed collection.
 */
data class SettingsModel(
    var applicationTheme: String,
    var dateFormat: String,
    var locale: String,
    var workUnit: String,
    var timeFormat: String,
    var displayTime: Boolean,
    var userId: String,
    var projectFilter: String,
    var taskStatusFilter: String,
    var timeframeFilter: String,
    var projectWBSFilter: String,
    var resourceFilter: String,
    var hasResourceAccess: Boolean,
    var overtimeAllowed: Boolean,
    var resourceId: Int,
    var resourceShortName: String,
    var displayQRQuickAccess: Boolean,
    var tsProjectFilter: String,
    var tsProjectWBSFilter: String,
    var canEditGlobalFilter: Boolean,
    var teamMemberGroupByProjectFlag: Boolean,
    var teamMemberGroupByWbsFlag: Boolean,
    var tmUnitsDurationDecimals: String,
    var activitySortOrder: String,
    var activitySortField: String,
    var tmDisplayProjectIdFlag: Boolean,
    var tmDisplayResourceIdFlag: Boolean,
    var tmDisplayActivityIdFlag: Boolean,
    var teamMemberAllTimeframeForCompleted: String
)
