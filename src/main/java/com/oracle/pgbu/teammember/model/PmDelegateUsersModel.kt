/*
 * Serializable, mutable record linking a project's ids and names to one delegate user's details,
 * with active and isModified flags.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class PmDelegateUsersModel(var active: Boolean, var delegateActualName: String?, var delegateId: String?, var delegateName: String?,
                                var delegateUserId: String?, var userEmailAddress: String?, var projectId: String?, var projectName: String?,
                                var projectShortName: String?, var isModified: Boolean)
    : Serializable
