/*
 * Serializable holder for one udf entry's values and its type fields.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

/**
 * All fields, udfNumber and udfEndDate included, are nullable Strings; nothing here parses them.
 */
data class UdfModel(var foreignKeyId: String?,
                    var udfEndDate: String?,
                    var udfText: String?,
                    var udfRAGType: String?,
                    var udfNumber: String?,
                    var projectId: String?,
                    var udfDataType: String?,
                    var udfTypeId: String?,
                    var udfTypeLabel: String?) : Serializable
