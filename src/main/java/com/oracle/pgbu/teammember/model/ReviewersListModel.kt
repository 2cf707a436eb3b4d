/*
 * Holds one reviewer entry: its id plus review, action and approval values, all nullable and
 * serializable.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class ReviewersListModel(
        var id : String?,
        var reviewRequiredBy : String?,
        var actionRequiredBy : String?,
        var approvedBy: String?
) : Serializable
