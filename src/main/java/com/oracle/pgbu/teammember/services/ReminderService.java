package com.oracle.pgbu.teammember.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.utils.TimesheetAlarmTask;

import java.util.Calendar;
import java.util.List;

/**
 * Bound service that schedules the timesheet reminders. Screens bind to it and reach it through
 * ServiceBinder.getService().
 */
public class ReminderService extends Service {

    private final IBinder binder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        public ReminderService getService() {
            return ReminderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Schedules one reminder for each time in reminderTimes that has not passed; the period at the
     * same position is the one the reminder is about.
     */
    public void setAlarm(List<Calendar> reminderTimes, List<TimesheetPeriod> remindThisTimesheet, int remindOption) {
        new Thread(new TimesheetAlarmTask(this, reminderTimes, remindThisTimesheet, remindOption)).start();
    }
}
