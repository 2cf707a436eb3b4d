/*
 * Serializable bundle that holds rejected fields and rejected steps, both typed RejectedFields,
 * plus a list of header strings.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

data class RejectionCommentsModel(
    var rejectedFields: RejectedFields,
    var rejectedSteps: RejectedFields,
    var commentHeader: ArrayList<String>
) : Serializable
