/*
 * Carries one timesheet row awaiting approval: resource, period start and end, submission date,
 * status and project hours, all as non-null strings.
 */
package com.oracle.pgbu.teammember.model

/**
 * Dates and hours stay text, and nothing here parses or orders them.
 */
data class ApprovalsActionRequiredListModel(var resourceId:String,
                                            var resourceName:String,
                                            var timesheetPeriodStartDate:String,
                                            var timesheetPeriodEndDate:String,
                                            var submittedDate:String,
                                            var status:String,
                                            var projectHours:String)
