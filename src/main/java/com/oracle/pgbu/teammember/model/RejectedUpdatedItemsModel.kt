/*
 * Serializable record of one rejected change: item name, old and new values, and rejection reason,
 * none nullable.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class RejectedUpdatedItemsModel(
    var updatedItemName: String,
    var updatedItemOldValue: String,
    var updatedItemNewValue: String,
    var updatedItemsReasonForRejection: String
) : Serializable
