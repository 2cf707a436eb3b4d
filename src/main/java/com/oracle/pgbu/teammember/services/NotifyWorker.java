/*
 * Turns one scheduled reminder into a posted notification, driven only by the worker's input data.
 * "LaunchFor" picks the timesheet or the task branch, and with it the id key, the target screen,
 * the extra that screen gets and the text. The chosen id is both the PendingIntent request code
 * and the notification id, so a later reminder with the same id replaces the earlier one's extras
 * and its shown notification. A period that does not parse, or a task not among the stored active
 * tasks, ends the work as failure with nothing posted.
 */
package com.oracle.pgbu.teammember.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a reminder that utils.ReminderHelper (task start/end, "LaunchFor" = "Task") or
 * utils.TimesheetAlarmTask ("LaunchFor" = "Timesheet") scheduled. Tapping it opens the task or
 * the timesheet period the reminder is about.
 */
public class NotifyWorker extends Worker {

    private static final String CHANNEL_ID = "reminders";

    public NotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        boolean timesheet = "Timesheet".equals(getInputData().getString("LaunchFor"));
        // 0 when the key is missing, so all such reminders share id 0 and replace each other.
        int id = timesheet ? getInputData().getInt("noti_code", 0) : getInputData().getInt("task_noti_code", 0);

        // Tapping opens the task (UpdateActivity) or the timesheet period (ListTimesheetActivitiesActivity)
        // as a notification login: a logged-out user goes through the login screen to it.
        Intent intent = new Intent();
        if (timesheet) {
            intent.setClassName(context, "com.oracle.pgbu.teammember.activities.ListTimesheetActivitiesActivity");
            try {
                intent.putExtra("timesheetPeriod", new TimesheetPeriod(new JSONObject(getInputData().getString("remindThisTimesheetPeriod"))));
            } catch (JSONException e) {
                return Result.failure();
            }
        } else {
            // The reminder names the activity; the task is the stored active task of that activity.
            BaseTask task = null;
            // Each active task's activity object id is compared as a string with
            // "remind_this_task". The loop does not stop at a match, so with several matches the
            // last one loaded wins. With none, including when the key is missing, the work fails.
            for (BaseTask activeTask : TeamMemberApplication.getAppFactory().getTaskService()
                    .load(BaseTask.SupportedTaskCategory.Active)) {
                if (String.valueOf(activeTask.getActivityObjectId()).equals(getInputData().getString("remind_this_task"))) {
                    task = activeTask;
                }
            }
            if (task == null) {
                return Result.failure();
            }
            intent.setClassName(context, "com.oracle.pgbu.teammember.activities.UpdateActivity");
            intent.putExtra("remind_this_task", task);
        }
        intent.putExtra("isNotificationLogin", true);
        intent.putExtra("notificationID", id);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TOP reuses
        // an instance of the target already on the back stack and closes the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT writes this run's extras into an existing PendingIntent with the
        // same request code instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one whose id already exists makes no second
        // channel, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The text is the timesheet text, otherwise the end text when "remindOption" is "End", and
        // the start text for any other or missing value.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(timesheet ? R.string.reminder_timesheet_title : R.string.reminder_task_title))
                .setContentText(context.getString(timesheet ? R.string.reminder_timesheet_text
                        : "End".equals(getInputData().getString("remindOption")) ? R.string.reminder_task_end_text
                        : R.string.reminder_task_start_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        notificationManager.notify(id, builder.build());
        return Result.success();
    }
}
