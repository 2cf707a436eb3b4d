/*
 * Holds an owner's username, name and key, plus flags for time display, unsaved edits, newness and
 * marked deletion.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class OwnerModel(
    var username: String?,
    var name: String?,
    var primaryKey: String?,
    var timeDisplayed: Boolean,
    var dirty: Boolean,
    var new: Boolean,
    var markedForDeletion: Boolean
) : Serializable
