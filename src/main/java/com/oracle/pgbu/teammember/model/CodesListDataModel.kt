/*
 * Pairs an optional list of code entries with an edit-permission flag.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

data class CodesListDataModel(
        var codesList: ArrayList<CodesListModel>?,
        var canEdit: Boolean
) :Serializable{
}
