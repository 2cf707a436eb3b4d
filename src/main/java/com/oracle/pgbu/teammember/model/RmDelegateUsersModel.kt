/*
 * Holds one user's names, IDs and email address, plus a mutable isSelected flag that can be
 * changed in place.
 */
package com.oracle.pgbu.teammember.model

data class RmDelegateUsersModel(
    var actualName: String?,

    var userId: String?,

    var userName: String?,

    var id: String?,

    var userEmailAddress: String?,

    var isSelected: Boolean
)
