/*
 * Holds one group's child items, with its grouping key and its earliest and latest dates as
 * strings.
 */
package com.oracle.pgbu.teammember.model

import java.util.ArrayList

/**
 * Only the child list is non-nullable.
 */
data class ActionRequiredGroupByChildListModel(var actionRequiredGroupByChildList : ArrayList<ActionRequiredGroupByChildModel>,
                                               var groupBy: String?,
                                               var earliestSatrtDate : String?,
                                               var latestEndDate : String?)
