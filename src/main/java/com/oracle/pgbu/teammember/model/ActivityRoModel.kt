/*
 * Holds one activity record as a flat set of constructor properties, nearly all nullable strings,
 * so dates, units, percentages and flags stay in text form and any of them may be absent. Because
 * it implements Serializable, the whole record, including its list of modified field names, can go
 * through Java serialization.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

/**
 * As a data class, equals, hashCode and copy cover every constructor property, and copy shares the
 * same modifiedFields list rather than making a new one. resourceShortName is the only read-only
 * property, and modifiedFields is the only one that cannot be null.
 */
data class ActivityRoModel(
    var started: String?,
    var activityId: String?,
    var wbsId: String?,
    var activityName: String?,
    var critical: String?,
    var plannedStartDate: String?,
    var completed: String?,
    var projectId: String?,
    var actualRegularUnits: String?,
    var staffedRemainingUnits: String?,
    var remainingDuration: String?,
    var startDate: String?,
    var finishDate: String?,
    var totalFloat: String?,
    var actualUnits: String?,
    var resumeDate: String?,
    var wbsName: String?,
    var suspendDate: String?,
    var plannedUnits: String?,
    var plannedDuration: String?,
    var activityStatus: String?,
    var projectName: String?,
    var remainingUnits: String?,
    var primaryResourceName: String?,
    var unreadCommentCount: String?,
    var primaryResource: String?,
    var remainingFinishDate: String?,
    var actualStartDate: String?,
    var actualFinishDate: String?,
    var actualNonLaborUnits: String?,
    var percentComplete: String?,
    var primaryResourceId: String?,
    var percentCompleteType: String?,
    var projectObjectId: String?,
    var activityObjectId: String?,
    var wbsObjectId: String?,
    var expectedFinishDate: String?,
    var primaryResourceObjectId: String?,
    var remainingEarlyFinishDate: String?,
    var remainingEarlyStartDate: String?,
    var hoursToDayFactor: String?,
    var modifiedFields: ArrayList<String>,
    var resourceObjectId: String?,
    var resourceActualName: String?,
    val resourceShortName: String?,
    var userShortName: String?
) : Serializable
