/*
 * Holds one related predecessor activity with its dates, relationship, status, primary resource,
 * WBS path and owner, as mutable data whose equals and copy span every property.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

/**
 * The four lists are non-null and every other property may be null; serializing an instance also
 * needs each list element and the owner to be Serializable.
 */
data class RelatedPredecessorTasksModel(
        var projectName : String?,
        var activityId : String?,
        var activityObjectId : String?,
        var activityName : String?,
        var startDate : String?,
        var finishDate : String?,
        var relationshipType : String?,
        var activityStatus : String?,
        var primaryResourceId : String?,
        var primaryResourceName : String?,
        var primaryResourceObjectId : String?,
        var wbsName : String?,
        var wbsId : String?,
        var wbsNamePath : ArrayList<String>,
        var wbsSeqNumbers : ArrayList<String>,
        var wbsObjIdPath : ArrayList<String>,
        var wbsCodeSeparator : String?,
        var wbsObjectId : String?,
        var activityType : String?,
        var targetStartDate : String?,
        var targetFinishDate : String?,
        var assignedTeamMembers : ArrayList<AssignedTeamMembersModel>,
        var owner : OwnerModel?,

) : Serializable
