/*
 * Pairs a nullable master id with a non-null list of period entries.
 */
package com.oracle.pgbu.teammember.model

data class ResourceHoursModel(
        var masterId: String?,
        var periodsList : ArrayList<PeriodsModels>
)
