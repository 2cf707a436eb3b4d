/*
 * Mutable holder for a spinner selection index and a time value, both starting at zero.
 */
package com.oracle.pgbu.teammember.beans;

public class TimesheetNumericReminderSettings {
    public int spinnerIndex = 0;
    public Long time  = 0L;
}
