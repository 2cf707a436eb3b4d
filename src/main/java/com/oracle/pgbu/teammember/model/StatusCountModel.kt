/*
 * Holds pending, held and rejected counts for one project and resource pair, plus a mutable
 * isChecked flag. The counts are plain Ints with no range check.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class StatusCountModel(
    val projectName: String?,
    val projectObjectId: String?,
    var projectId: String?,
    var resourceName: String?,
    val resourceObjectId: String?,
    var pendingCount: Int,
    var heldCount: Int,
    var rejectedCount: Int,
    var userShortName: String?,
    var rsrcShortName: String?,
    var resourceActualName: String?,
    var isChecked: Boolean
) : Serializable
