/*
 * Links an activity id to one activity code and its code type, each by id and name; Serializable.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class CodesModel(
    var activityCodeType : String?,
    var activityCodeTypeId : String?,
    var activityCodeName : String?,
    var activityCodeId : String?,
    var shortName : String?,
    var activityId : String?) : Serializable
