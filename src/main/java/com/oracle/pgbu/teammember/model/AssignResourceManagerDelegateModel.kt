/*
 * Bundles TimesheetDelegateROModel and RmDelegateUsersModel lists as two non-null, mutable
 * ArrayList properties.
 */
package com.oracle.pgbu.teammember.model

import java.util.ArrayList

data class AssignResourceManagerDelegateModel (
    var timesheetDelegateRO:ArrayList<TimesheetDelegateROModel>,
    var rmDelegateUsersList:ArrayList<RmDelegateUsersModel>
)
