/*
 * Serializable pairing of a nullable project id with its review type string.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class ProjectReviewTypeMapModel(var projectId: String?, var reviewType: String?): Serializable
