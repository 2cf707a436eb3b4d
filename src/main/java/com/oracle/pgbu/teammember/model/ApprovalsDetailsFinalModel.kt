/*
 * Holds one approval item as a single object: the requester, the activity, project, WBS and
 * resource it concerns, the hours-to-day factor and dates, and one list of records per change
 * kind. Seven of these lists have a same-named isXxxDeleted flag. Every field except
 * resourceShortName is var, so callers can fill or change them after construction.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

/**
 * As a data class, equals, hashCode, toString and copy use every constructor property, lists
 * included. copy is shallow, so a copy shares the same ArrayList instances. Java serialization
 * succeeds only if each list element type is also serializable.
 */
data class ApprovalsDetailsFinalModel(
    var activityType: String,
    var unreadCommentCount : String,
    var isOverride : Boolean,
    var reviewType : String?,
    var activityId: String?,
    var activityName: String?,
    var activityObjectId: String?,
    var projectId: String?,
    var projectObjectId: String?,
    var projectName: String?,
    var wbsName: String?,
    var wbsId: String?,
    var wbsObjectId: String?,
    var resourceName: String?,
    var requestUserActualName: String?,
    var assignmentId: String?,
    var isCreateAssignment: Boolean,
    var hoursToDayFactor: String,
    var actualStartDate: String?,
    var suspendDate: String?,
    var remainingFinishDate: String?,
    var updateListItems: ArrayList<UpdatedItemsModel>,
    var stepUpdateROList: ArrayList<StepUpdateRoModel>,
    var activityCodeUpdateROList: ArrayList<ActivityCodeUpdateRoModel>,
    var activityUpdateROList: ArrayList<ActivityUpdateRoModel>,
    var userDefinedValueUpdateROList: ArrayList<UserDefinedValueUpdateRoModel>,
    var assignmentCreateROList: ArrayList<AssignmentCreateRoModel>,
    var stepUserDefinedValueUpdateROList: ArrayList<StepUserDefinedValueUpdateRO>,
    var activityRoList: ArrayList<ActivityRoModel>,
    var assignmentUpdateROList: ArrayList<AssignmentUpdateRoModel>,
    var assignmentRoList: ArrayList<AssignmentRoModel>,
    var requestUserEmail: String?,
    var updatedOverrideListItems: ArrayList<OverrideItemsModel>,
    var resourceObjectId: String?,
    var resourceActualName: String?,
    val resourceShortName: String?,
    var userShortName: String?,
    var isStepRoDeleted :Boolean,
    var isActivityCodeUpdateRODeleted :Boolean,
    var isActivityUpdateRODeleted :Boolean,
    var isUserDefinedValueUpdateRODeleted :Boolean,
    var isAssignmentCreateRODeleted :Boolean,
    var isStepUserDefinedValueUpdateRODeleted :Boolean,
    var isAssignmentUpdateRODeleted :Boolean
) : Serializable
