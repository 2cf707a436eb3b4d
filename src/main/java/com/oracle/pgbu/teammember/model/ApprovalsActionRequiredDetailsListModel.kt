/*
 * Carries one row of activity details for an approval that needs action, with every field a
 * non-null string, so numeric values such as actual units are held as text.
 */
package com.oracle.pgbu.teammember.model

/**
 * Equality, hashing and copy cover all seven fields, and no contents are checked.
 */
data class ApprovalsActionRequiredDetailsListModel(var activityId:String,
                                                   var activityName:String,
                                                   var wbsName:String,
                                                   var activityStatus:String,
                                                   var projectId: String,
                                                   var projectName:String,
                                                   var actualUnits:String)
