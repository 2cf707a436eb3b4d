/*
 * Holds one activity comment with its ids, header lines, text and rejection details.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Only commentHeader, isRejected and rejectionComments must be non-null at construction.
 */
data class ActivityCommentRO(
    var activityId: String?,
    var assignmentId: String?,
    var commentHeader: ArrayList<String>,
    var commentId: String?,
    var commentText: String?,
    var isRejected:Boolean,
    var rejectionComments:String,
    var requestUserId: String?,
    var userId: String?,
    var id:String?
):Serializable{

}
