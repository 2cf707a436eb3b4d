/*
 * Serializable wrapper holding a mutable list of PmDelegateUserModel entries.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class PmDelegateUsersListModel(var pmDelegateUsersRO: ArrayList<PmDelegateUserModel>): Serializable
