/*
 * Holds one named field value, flagged as a date or an image.
 */
package com.oracle.pgbu.teammember.model

import java.io.Serializable

data class FinalViewMoreInformationModel(var fieldName: String?, var fieldValue: String?, var isDate: Boolean, var isImage:Boolean) : Serializable
