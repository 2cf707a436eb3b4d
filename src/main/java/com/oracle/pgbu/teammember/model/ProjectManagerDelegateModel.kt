package com.oracle.pgbu.teammember.model

import java.io.Serializable

/**
 *
 * Model class for getting the available PM / Project details.
 * */


data class ProjectManagerDelegateModel(var pmDelegateRO: ArrayList<PmDelegateUsersModel>): Serializable
