/*
 * Serializable record of one rejected field's name, id, value and comments; only transactionId is
 * non-null.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class RejectedFields(var fieldName: String?, var fieldID: String?, var fieldValue: String?,
                         var comments: String?, var transactionId: String): Serializable
