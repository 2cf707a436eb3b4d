/*
 * Groups approval detail entries into separate pending, held and rejected lists, kept together as
 * one serializable object.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

data class ApprovalsDetailsAllListModel(
    var approvalsDetailsPendingList : ArrayList<ApprovalsDetailsFinalModel>,
    var approvalsDetailsHeldList : ArrayList<ApprovalsDetailsFinalModel>,
    var approvalsDetailsRejectedList : ArrayList<ApprovalsDetailsFinalModel>
):Serializable
