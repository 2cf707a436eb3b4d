/*
 * Holds one period's bucket and id, its pending, overtime and total hour counts, and its start and
 * end dates, all as nullable strings.
 */
package com.oracle.pgbu.teammember.model

data class PeriodsModels(
    var bucketId: String?,
    var id: String?,
    var pendingHourCount: String?,
    var pendingOverTimeHourCount: String?,
    var hourCount: String?,
    var endDate: String?,
    var startDate: String?
)
