/*
 * Holds one assignment record as a Kotlin data class whose values, dates, units and flags
 * included, are all kept as nullable strings with no parsing, plus a non-null ArrayList named
 * modifiedFields; implementing Serializable lets instances go through Java serialization.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

/**
 * The generated equals, hashCode, copy and toString cover every constructor property,
 * modifiedFields included, so two records with equal values but different modifiedFields compare
 * unequal; resourceShortName is the only val, so it alone cannot be reassigned after construction.
 */
data class AssignmentRoModel(var activityId:String?, var activityName:String?, var resourceName:String?,
                             var resourceType:String?, var plannedStartDate:String?, var resourceId:String?,
                             var completed:String?, var projectId:String?, var actualRegularUnits:String?,
                             var staffedRemainingUnits:String?, var remainingDuration:String?, var startDate:String?,
                             var finishDate:String?, var actualUnits:String?, var plannedUnits:String?,
                             var projectName:String?, var remainingUnits:String?, var primaryResource:String?,
                             var remainingFinishDate:String?, var actualStartDate:String?, var actualFinishDate:String?,
                             var percentComplete:String?, var reviewRequired:String?, var projectObjectId:String?,
                             var activityObjectId:String?, var assignmentObjectId:String?, var flagged:String?,
                             var primaryResourceObjectId:String?, var remainingEarlyFinishDate:String?,
                             var activityActualFinishDate:String?, var remainingEarlyStartDate:String?,
                             var plannedFinishDate:String?, var modifiedFields:ArrayList<String>,
                             var resourceObjectId:String?, var resourceActualName:String?,
                             val resourceShortName:String?, var userShortName:String?):Serializable {
}
