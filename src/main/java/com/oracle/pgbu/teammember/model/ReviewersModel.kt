/*
 * Pairs a nullable project ID with a nullable list of reviewer strings, and can be written with
 * Java serialization.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class ReviewersModel(
    val projectId: String?,
    val reviewersList: ArrayList<String>?
) : Serializable
