/*
 * Describes one changed item: its old and new values, flags for how it is shown, and any rejection
 * comments.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

/**
 * Only stepName is nullable; serializing this object succeeds only if the RejectedFields and
 * RejectedStepFields list elements are Serializable too.
 */
data class UpdatedItemsModel(var updatedItemName : String, var updatedItemOldValue : String, var updatedItemNewValue : String, var stepName : String?, var isDate : Boolean, var isSpinner : Boolean, var isCodesUdf : Boolean, var codeTypeId : String, var activityType : String,
                             var pendingItemName: String, var transactionId: String, var rejectedComment: ArrayList<RejectedFields>,
                             var rejectedStepComments: ArrayList<RejectedStepFields>, var roName:String, var isOverride:Boolean,
                             var secureCodeFlag:String, var updatedItemRejectedNewValue: String, var unitAbbrev: String) : Serializable {
}
