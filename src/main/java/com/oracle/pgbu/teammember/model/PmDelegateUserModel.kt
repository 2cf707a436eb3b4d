/*
 * Serializable, mutable record of a delegate user's names, ids and email, plus a selection flag.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class PmDelegateUserModel(var actualName: String?, var userId: String?, var userName: String?, var id: String?,
                               var userEmailAddress: String?, var isSelected: Boolean)
    : Serializable
