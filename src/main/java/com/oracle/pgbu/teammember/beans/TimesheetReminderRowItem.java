/*
 * Holds the state of one timesheet reminder row: the spinner selection, the switch state and the
 * reminder time in epoch milliseconds, together with the adapter that supplies the spinner's
 * choices.
 */
package com.oracle.pgbu.teammember.beans;

import android.widget.ArrayAdapter;

import java.util.Date;

public class TimesheetReminderRowItem {
    public int spinnerValue;
    public boolean aSwitchValue;
    public Long timeInMilliSec;
    ArrayAdapter<CharSequence> spinnerAdapter;

    /**
     * Defaults are spinner index 3 and the switch off. The time is the current date with its hour,
     * minute and second set to 8, 0 and 0 in local time.
     */
    public TimesheetReminderRowItem(ArrayAdapter<CharSequence> _spinnerAdapter) {
    	spinnerValue = 3;
        aSwitchValue =false;
        Date date = new Date();
        date.setHours(8);
        date.setMinutes(0);
        date.setSeconds(0);
        timeInMilliSec = date.getTime();
        spinnerAdapter = _spinnerAdapter;
    }
    public ArrayAdapter<CharSequence> getSpinnerAdapter(){
    	return spinnerAdapter;
    }
    /**
     * Restores a row from saved values, stored exactly as given.
     */
    public TimesheetReminderRowItem(ArrayAdapter<CharSequence> _spinnerAdapter, int SpinnerValue, boolean ASwitchValue, Long TimeInMilliSec) 
    {
        spinnerValue = SpinnerValue;
        aSwitchValue = ASwitchValue;
        timeInMilliSec = TimeInMilliSec;
        spinnerAdapter = _spinnerAdapter;
    }
}
