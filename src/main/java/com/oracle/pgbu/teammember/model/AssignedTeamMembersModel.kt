/*
 * Holds one team member's identity fields and mutable state flags, and supports Java
 * serialization.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

/**
 * Every property is a var, so equals and hashCode results change whenever a flag is changed.
 */
data class AssignedTeamMembersModel(
    var username: String?,
    var name: String?,
    var resourceObjectId: String?,
    var primaryKey: String?,
    var timeDisplayed: Boolean,
    var dirty: Boolean,
    var new: Boolean,
    var markedForDeletion: Boolean,
    var isOwner: Boolean
) : Serializable
