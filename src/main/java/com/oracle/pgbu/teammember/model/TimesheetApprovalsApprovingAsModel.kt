/*
 * Pairs a nullable String with a mutable, non-null ArrayList of ApprovingAsModel entries.
 */
package com.oracle.pgbu.teammember.model

import java.util.ArrayList

data class TimesheetApprovalsApprovingAsModel(var timesheetApprovalApprovingAs: String?,
                                              var approvingAsListValues:ArrayList<ApprovingAsModel>)
