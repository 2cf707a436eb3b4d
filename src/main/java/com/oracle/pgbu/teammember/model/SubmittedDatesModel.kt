/*
 * Groups a transaction's submitted, held, rejected and resubmitted dates as nullable serializable
 * strings.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class SubmittedDatesModel(
    var transactionDate: String?,
    var heldDate: String?,
    var rejectedDate: String?,
    var resubmittedDate: String?,
    ) : Serializable
