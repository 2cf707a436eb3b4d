/*
 * Serializable holder for one resource's ids, names and current-user flag.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

/**
 * Each id is stored twice, as an Int and as a String, with no check that each pair agrees.
 */
data class SubordinateResourceModel(var userId : Int?,
                                    var resourceName: String?,
                                    var resourceId: Int?,
                                    var rsrcShortName: String?,
                                    var currentUser: Boolean,
                                    var userIdString: String?,
                                    var resourceIdString: String?) : Serializable
