/*
 * Holds the string identifiers and names that describe one approval summary entry.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

/**
 * Every property may be null except csuStatus, which must get a non-null value at construction.
 */
data class ApprovalsSummaryListModel(

    var projectObjectId: String?,
    var projectId: String?,
    var projectName: String?,
    var resourceObjectId: String?,
    var resourceId: String?,
    var csuId: String?,
    var activityId: String?,
    var csuStatus: String,
    var reviewType: String?,
    var userObjectId: String?,
    var resourceActualName: String?,
    var userShortName: String?,
    var assignmentId: String?,
    var rsrcShortName: String?
) : Serializable
