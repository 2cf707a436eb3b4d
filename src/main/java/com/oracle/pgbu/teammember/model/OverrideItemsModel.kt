/*
 * Records one changed item by name, with nullable old and new values, an optional step name and a
 * required transaction id.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class OverrideItemsModel(
    var updatedItemName: String,
    var updatedItemOldValue: String?,
    var updatedItemNewValue: String?,
    var stepName: String?,
    var transactionId: String
) : Serializable
