/*
 * Holds one timesheet delegate record as a data class.
 */
package com.oracle.pgbu.teammember.model

/**
 * Only activeFlag is non-null; every id is a nullable String, so equals compares ids as text.
 */
data class TimesheetDelegateROModel(var activeFlag: Boolean,
                                    var delegateActualName: String?,
                                    var delegateId: String?,
                                    var delegateName: String?,
                                    var delegateUserId: String?,
                                    var timesheetDelegateId: String?,
                                    var id: String?,
                                    var userEmailAddress: String?)
