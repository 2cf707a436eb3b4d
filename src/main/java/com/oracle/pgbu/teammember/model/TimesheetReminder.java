/*
 * Works out one reminder moment for each timesheet period that is still open and not yet past its
 * end date, and hands the results to a ReminderService. The constructor keeps only the hour and
 * minute of the given time. setReminder(int) appends matching periods and their alarm Calendars to
 * two parallel lists. setReminder(ReminderService) then passes those lists, with the stored remind
 * option, to setAlarm, so the int overload must run first.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;

import com.oracle.pgbu.teammember.services.ReminderService;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimesheetReminder implements Serializable {

    private List<TimesheetPeriod> timesheetPeriods;

    /**
     * Default option 3 means no day shift from the period end. Only setCurrentRemindOption changes
     * this field; setReminder(int) uses its argument instead.
     */
    private int currentRemindOption = 3;

    private List<TimesheetPeriod> remindTimesheetPeriod;

    private Date reminderTime = new Date();

    private List<Calendar> reminderTimeList;

    public TimesheetReminder(Context context,
            List<TimesheetPeriod> timesheetPeriods, Date reminderTime) {
        this.timesheetPeriods = timesheetPeriods;
        this.remindTimesheetPeriod = new ArrayList<TimesheetPeriod>();
        this.reminderTimeList = new ArrayList<Calendar>();
        // reminderTime starts as the current moment, so only its hour and minute are used later.
        this.reminderTime.setHours(reminderTime.getHours());
        this.reminderTime.setMinutes(reminderTime.getMinutes());
    }

    public int getCurrentRemindOption() {
        return currentRemindOption;
    }

    public List<TimesheetPeriod> getRemindTimesheetPeriod() {
        return remindTimesheetPeriod;
    }

    public List<Calendar> getReminderTimeList() {
        return reminderTimeList;
    }

    public void setCurrentRemindOption(int currentRemindOption) {
        this.currentRemindOption = currentRemindOption;
    }

    public void setReminder(int currentRemindOption) {
        Calendar cal = Calendar.getInstance();
        Calendar tempCal;
        Date todayDate = CommonUtilities.getDateWithoutTime(new Date());
        for (TimesheetPeriod tp : timesheetPeriods) {
            Date timesheetEnd = tp.getEndDate();
            /* if previous period, ignore. */
            if (todayDate.compareTo(timesheetEnd) != 0
                && todayDate.compareTo(timesheetEnd) >= 0) {
                continue;
            }

            /*
             * process only NOT_STARTED, RE_ACTIVE, ACTIVE and REJECTED
             * timesheets no need to notify for submitted, saved timesheet
             */
            if (!tp.getStatus().getValueName().equals("NOT_STARTED")
                && !tp.getStatus().getValueName().equals("ACTIVE")
                && !tp.getStatus().getValueName().equals("RE_ACTIVE")
                && !tp.getStatus().getValueName().equals("REJECTED")) {
                continue;
            }
            cal.setTime(timesheetEnd);
            // Options 0 to 6 shift the end date by -3 to +3 days, and any other value leaves it
            // unchanged. Example: an end date on Friday with option 1 gives Wednesday at the
            // stored hour and minute.
            switch (currentRemindOption) {
            case 0:
                cal.add(Calendar.DAY_OF_MONTH, -3);
                break;
            case 1:
                cal.add(Calendar.DAY_OF_MONTH, -2);
                break;
            case 2:
                cal.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case 3:
                cal.add(Calendar.DAY_OF_MONTH, 0);
                break;
            case 4:
                cal.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case 5:
                cal.add(Calendar.DAY_OF_MONTH, 2);
                break;
            case 6:
                cal.add(Calendar.DAY_OF_MONTH, 3);
                break;
            default:
                break;
            }

            cal.set(Calendar.HOUR_OF_DAY, reminderTime.getHours());

            cal.set(Calendar.MINUTE, reminderTime.getMinutes());
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // Both lists grow in step, so index i of each refers to the same period. They are
            // never cleared, so repeated calls add duplicate entries.
            remindTimesheetPeriod.add(tp);
            reminderTimeList.add(cal);

            // The stored Calendar is swapped for a clone before the next pass, so later set and
            // add calls don't change the entry already in the list.
            tempCal = (Calendar) cal.clone();
            cal = tempCal;
        }
    }

    public void setReminder(ReminderService remindee) {
        remindee.setAlarm(reminderTimeList, remindTimesheetPeriod,
            currentRemindOption);
    }
}
