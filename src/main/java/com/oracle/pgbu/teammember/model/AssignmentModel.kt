/*
 * Holds one assignment record as a mutable Kotlin data class whose properties are all nullable
 * Strings, including counts, units, prices and factors, so any arithmetic needs the caller to
 * parse the text and handle null first.
 */
package com.oracle.pgbu.teammember.model

/**
 * Equality, hashCode, toString and copy come from every constructor property, and each property is
 * a var, so changing one alters the object's hash code.
 */
data class AssignmentModel(
    var activityCode: String?,
    var activityId: String?,
    var activityName: String?,
    var activityStatus: String?,
    var actualOvertimeUnits: String?,
    var actualRegularUnits: String?,
    var approvedUnits: String?,
    var assignmentId: String?,
    var autoComputeActualFlag: String?,
    var calendarId: String?,
    var commentCount: String?,
    var name: String?,
    var overtimeFactor: String?,
    var plannedUnits: String?,
    var pricePerTime: String?,
    var pricePerUnit: String?,
    var primaryRoleShortName: String?,
    var projectId: String?,
    var projectIdName: String?,
    var projectName: String?,
    var projectShortNamePath: String?,
    var rateSource: String?,
    var rateType: String?,
    var remainingUnits: String?,
    var resourceHourStatus: String?,
    var resourceIDName: String?,
    var resourceId: String?,
    var resourceName: String?,
    var resourceShortName: String?,
    var roleIDName: String?,
    var roleId: String?,
    var roleName: String?,
    var shortName: String?,
    var varianceUnits: String?,
    var wbsId: String?,
    var id : String?,
    var hoursToDayFactor: String?
)
