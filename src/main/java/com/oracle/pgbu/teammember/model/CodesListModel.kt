/*
 * Holds a code's id, name, short name and maximum length, all as nullable strings, and is
 * Serializable.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class CodesListModel(
    var codeId : String?,
    var codeName : String?,
    var codeShortName : String?,
    var maxCodeLength : String?) : Serializable
