/*
 * Bundles eight non-null, mutable lists of step, activity code, assignment, user-defined value,
 * create and read models into one Serializable data object.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Generated equality and hashing compare all eight lists element by element.
 */
data class MapAssignmentModel(
    var stepUpdateROList: ArrayList<StepUpdateRoModel>,
    var activityCodeUpdateROList: ArrayList<ActivityCodeUpdateRoModel>,
    var assignmentUpdateROList: ArrayList<AssignmentUpdateRoModel>,
    var userDefinedValueUpdateROList: ArrayList<UserDefinedValueUpdateRoModel>,
    var assignmentCreateROList: ArrayList<AssignmentCreateRoModel>,
    var stepUserDefinedValueUpdateROList: ArrayList<StepUserDefinedValueUpdateRO>,
    var assignmentRoList: ArrayList<AssignmentRoModel>,
    var activityRoList: ArrayList<ActivityRoModel>
) : Serializable
