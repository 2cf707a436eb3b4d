/*
 * Bundles an activity's ids, WBS and resource names with its list of updated items into one
 * Java-serializable object.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class UpdateItemsFinalListModel(var activityId : String?, var wbsName : String?, var resourceName : String?, var projectId : String?, var UpdatedItemsList : ArrayList<UpdatedItemsModel>) : Serializable {
}
