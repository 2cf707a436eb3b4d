/*
 * Bundles a rejection's rejected fields, rejected steps and comment header lines into one
 * serializable object.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable
import java.util.ArrayList

data class ApprovalsRejectionComments(

    var rejectedFields: ArrayList<RejectedFields>,
    var rejectedSteps: ArrayList<RejectedStepFields>,
    var commentHeader: ArrayList<String>
) : Serializable
