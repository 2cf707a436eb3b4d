/*
 * Pairs a nullable status string with a mutable isChecked selection flag.
 */
package com.oracle.pgbu.teammember.model

data class StatusModel(
    var status: String?,
    var isChecked: Boolean
)
