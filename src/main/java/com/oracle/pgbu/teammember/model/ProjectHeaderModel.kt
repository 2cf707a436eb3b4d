/*
 * Holds a project's non-null id, name and resourceObjectId; it is not Serializable.
 */
package com.oracle.pgbu.teammember.model

data class ProjectHeaderModel(var id: String, var name: String, var resourceObjectId: String)
