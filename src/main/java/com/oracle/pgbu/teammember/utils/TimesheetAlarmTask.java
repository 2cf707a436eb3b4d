/*
 * Schedules timesheet reminder notifications through WorkManager. run enqueues one delayed
 * NotifyWorker job for each reminder time not yet passed. Each job receives the reminder option, a
 * notification code and the matching timesheet period as input data, read from reminderTimes and
 * remindThisTimesheet as parallel lists by index.
 */
package com.oracle.pgbu.teammember.utils;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.services.NotifyWorker;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimesheetAlarmTask implements Runnable {

    public static final String INTENT_NOTIFY = "com.oracle.pgbu.teammember.service.INTENT_NOTIFY";
    public static final int NOTIFICATION = 1001;

    private final Context context;
    private List<Calendar> reminderTimes;
    private List<TimesheetPeriod> remindThisTimesheet;
    private int remindOption;
    private WorkManager workMngr = WorkManager.getInstance();

    public TimesheetAlarmTask(Context context,List<Calendar> reminderTimes,List<TimesheetPeriod> remindThisTimesheet,int remindOption) {
        this.context = context;
        this.reminderTimes = reminderTimes;
        this.remindThisTimesheet = remindThisTimesheet;
        this.remindOption = remindOption;
    }

    @Override
    public void run() {

        // j counts every reminder, past ones included, so codes and periods stay aligned with
        // reminder positions; the first reminder gets code 1001. remindThisTimesheet needs an
        // element at every index of a future reminder.
        int j=0;
        for (Calendar r : reminderTimes) {
            if (r.getTimeInMillis() >= System.currentTimeMillis()) {
                Data data=new Data.Builder().putInt("remindOption",remindOption).
                        putInt("noti_code",NOTIFICATION + j).
                        putString("LaunchFor","Timesheet").
                        putBoolean(INTENT_NOTIFY, true).
                        putString("remindThisTimesheetPeriod",remindThisTimesheet.get(j).toString()).
                        build();

                // The "TS" tag groups these jobs in WorkManager, and the delay is the time left
                // until the reminder.
                OneTimeWorkRequest workRequest=new OneTimeWorkRequest.Builder(NotifyWorker.class).
                        addTag("TS").
                        setInputData(data).
                        setInitialDelay((r.getTimeInMillis()-System.currentTimeMillis()), TimeUnit.MILLISECONDS).
                        build();
                workMngr.enqueue(workRequest);
            }
            j=j+1;
        }
    }
}
