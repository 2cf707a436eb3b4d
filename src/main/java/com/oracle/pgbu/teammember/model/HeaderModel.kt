/*
 * Carries a resource's object id and several forms of its name, plus a user short name, as one
 * serializable value.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

/**
 * Only resourceObjectId and resourceName can change after construction; the other three are fixed.
 */
data class HeaderModel(var resourceObjectId: String?,
                       var resourceName: String?,
                       val resourceActualName: String?,
                       val resourceShortName: String?,
                       val userShortName: String?
) : Serializable
