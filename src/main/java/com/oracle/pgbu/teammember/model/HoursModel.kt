/*
 * Holds one day's name, id, date, pending hours and overtime hours as nullable strings.
 */
package com.oracle.pgbu.teammember.model

data class HoursModel(var dayName: String?, var pendingHours: String?, var id: String?, var overTimeHours: String?, var date:String?)
