/*
 * Bundles project, resource, activity and status identifiers for one approval entry, all as
 * non-null strings, and can be written with Java serialization.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class StatusApprovalsListModel(
    var projectObjectId: String,
    var projectId: String,
    var projectName: String,
    var resourceObjectId: String,
    var resourceId: String,
    var resourceName: String,
    var csuId: String,
    var activityId: String,
    var csuStatus: String
) : Serializable
