/*
 * Pairs an activity name and object id with a list of predecessor tasks, which may be null.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

data class NotStartedPendingApprovalModel(var name: String, var activityObjectId: String, var relatedPredecessorTasks: ArrayList<RelatedPredecessorTasksModel>?) : Serializable
