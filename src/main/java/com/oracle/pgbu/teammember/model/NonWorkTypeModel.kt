/*
 * Holds nullable codes, ids, type and status for a non-work entry.
 */
package com.oracle.pgbu.teammember.model

data class NonWorkTypeModel(
    var nonWorkCode: String?, var nonWorkTypeId: String?, var resourceHourStatus: String?,
    var id: String?, var nonWorkType: String?
)
