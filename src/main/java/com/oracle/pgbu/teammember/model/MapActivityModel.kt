/*
 * Groups seven lists of activity, step, code, user-defined value and assignment models into one
 * serializable value so they move together.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Every list is non-null, so callers pass empty lists rather than null; serializing succeeds only
 * if each element type is serializable too.
 */
data class MapActivityModel(var stepUpdateROList: ArrayList<StepUpdateRoModel>,
                            var activityCodeUpdateROList: ArrayList<ActivityCodeUpdateRoModel>,
                            var activityUpdateROList: ArrayList<ActivityUpdateRoModel>,
                            var userDefinedValueUpdateROList: ArrayList<UserDefinedValueUpdateRoModel>,
                            var assignmentCreateROList: ArrayList<AssignmentCreateRoModel>,
                            var stepUserDefinedValueUpdateROList: ArrayList<StepUserDefinedValueUpdateRO>,
                            var activityRoList: ArrayList<ActivityRoModel>) : Serializable
