/*
 * Sorts related predecessor tasks into four mutable lists. Each list is one pairing of not started
 * or in progress with having or lacking pending approvals.
 */
package com.oracle.pgbu.teammember.model

import java.util.ArrayList

data class PendingApprovalsModel(
    var notStartedWithoutPendingApprovalsList : ArrayList<RelatedPredecessorTasksModel>,
    var notStartedWithPendingApprovalsList : ArrayList<RelatedPredecessorTasksModel>,
    var inProgressWithoutPendingApprovalsList : ArrayList<RelatedPredecessorTasksModel>,
    var inProgressWithPendingApprovalsList : ArrayList<RelatedPredecessorTasksModel>
)
