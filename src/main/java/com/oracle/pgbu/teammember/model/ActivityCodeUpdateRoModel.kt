/*
 * Holds one activity code update request with its review state: the requested (pending) and
 * override codes, the requesting, reviewing, approving and rejecting users, and the dates of each
 * step. As a data class it gets value equality and copy(), and it can be written with Java
 * serialization.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Every property is mutable. Only modifiedFields and approvalUserId are non-null, so callers must
 * supply both at construction. Ids and dates stay as unparsed strings.
 */
data class ActivityCodeUpdateRoModel(
    var activityCodeType : String?,
    var activityCodeTypeId : String?,
    var activityCodeId : String?,
    var activityId : String?,
    var approvalStatus : String?,
    var overrideActivityCodeId : String?,
    var overrideActivityCodeName : String?,
    var pendingActivityCodeId : String?,
    var pendingActivityCodeName : String?,
    var projectId : String?,
    var requestUserActualName : String?,
    var requestUserId : String?,
    var requestUserName : String?,
    var reviewerUserId : String?,
    var secureCodeFlag : String?,
    var transactionDate : String?,
    var transactionId : String?,
    var wbsId : String?,
    var activityCodeName:String?,
    var reviewType: String?,
    var modifiedFields: ArrayList<String>,
    var approvalUserId:String,
    var approvalUserName: String?,
    var rejectedBy : String?,
    var rejectedDate : String?,
    var submitDetailsHeldDate:String?,
    var submitDetailsRejectedDate:String?,
    var resubmittedDate: String?,
    var requestUserEmail: String?,
    var resourceName: String?,
):Serializable
