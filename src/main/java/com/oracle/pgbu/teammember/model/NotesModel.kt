/*
 * Wraps a single nullable heading string in a data class.
 */
package com.oracle.pgbu.teammember.model

data class NotesModel(var heading: String?)
