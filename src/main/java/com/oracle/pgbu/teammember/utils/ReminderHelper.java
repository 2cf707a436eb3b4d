/*
 * Schedules one-time WorkManager jobs that run NotifyWorker ahead of a task's remaining early
 * start or finish, and cancels those jobs again. The add methods read the enabled reminder offsets
 * from the "PRIF_REMINDR_SETTINGS" preferences and turn each offset into a time through the
 * getCalendarFor methods. Each future time becomes a job tagged "Start_" or "End_" plus the task's
 * object id. getDataForNotification builds each job's input and appends an {TaskID, ID, option}
 * record to a stored list, which the cancel methods read back to cancel work by tag. The static
 * fields hold the shared state, so an add method must set the editor before getDataForNotification
 * runs.
 */
package com.oracle.pgbu.teammember.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.services.NotifyWorker;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderHelper {

    /**
     * In-memory copy of the stored start reminder records. addStartTaskReminder reloads it from
     * preferences before appending, so earlier records are kept when the list is written back.
     */
    static JSONArray notifications_TaskStart = new JSONArray();
    static JSONArray notifications_TaskEnd = new JSONArray();
    /**
     * Passed as each job's notification id and raised after each scheduled start or end reminder.
     * It also drives how much delay grows.
     */
    static int notificationCounter;
    /**
     * Milliseconds added to every computed reminder time. After each scheduled reminder it grows
     * by 11 plus the counter value before the increment: from 10 with counter 0 it becomes 21,
     * then 33 with counter 1. Once it passes 800, the next add call resets it to 10.
     */
    static int delay = 10;

    /**
     * Set by the add methods and used by getDataForNotification, which has no context of its own.
     * If neither add method has run, this is still null when that method needs it.
     */
    private static SharedPreferences.Editor reminderEditor;
    /**
     * Must be set before clearTaskStartNotifications or clearTaskEndNotifications runs, because
     * both build their editor from it.
     */
    private static SharedPreferences reminderSettings;

    /**
     * One WorkManager instance, obtained when the class is first loaded. It enqueues and cancels
     * every reminder job in this class.
     */
    static WorkManager workMngr = WorkManager.getInstance();



    // On Task Start
    @TargetApi(19)
    public static void addStartTaskReminder(BaseTask task, Context context) {
        boolean status = false;

        // Start reminders are only for tasks that are neither started nor completed; for any other
        // task nothing is read or scheduled.
        if (task.isStarted() || task.isCompleted()) {

        } else {
            reminderSettings = context.getSharedPreferences("PRIF_REMINDR_SETTINGS", Context.MODE_PRIVATE);
            reminderEditor = reminderSettings.edit();

            // The LinkedHashSet drops repeated offsets while keeping first-seen order, so an
            // offset switched on twice schedules only one job.
            Set<Integer> spinerIndex = new LinkedHashSet<Integer>();

            int spinIndex;

            try {
                // Reloading the stored list here lets getDataForNotification append to what is
                // already saved instead of overwriting it.
                notifications_TaskStart = new JSONArray(reminderSettings.getString("StartReminderNotifications", "[]"));
                JSONArray reminders_jsonArray = new JSONArray(reminderSettings.getString("taskStartReminders", "[]"));
                // Only entries whose SwitchStatus is true contribute their SpinnerIndex. A JSON
                // error stops the loop, but indexes collected before it are still scheduled.
                for (int i = 0; i < reminders_jsonArray.length(); i++) {
                    JSONObject remind = reminders_jsonArray.getJSONObject(i);
                    status = remind.getBoolean("SwitchStatus");
                    if (status) {
                        spinIndex = remind.getInt("SpinnerIndex");
                        spinerIndex.add(spinIndex);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Integer[] spinerArray = spinerIndex.toArray(new Integer[spinerIndex.size()]);

            // Checked once per call, so with many offsets delay can pass 800 during a call; it is
            // reset only on the next call.
            if (delay > 800)
                delay = 10;
            for (int i = 0; i < spinerArray.length; i++) {
                Calendar cal = getCalendarForTaskStart(spinerArray[i], task);
                if (cal != null) {
                    // Reminder times already in the past are skipped, for example a
                    // seven-day-before reminder for a task that starts tomorrow.
                    if (cal.getTimeInMillis() >= System.currentTimeMillis()) {
                        String option = "Start";
                        // Called before the counter increments, so the job and its stored record
                        // carry the current counter as id. This call also writes the record to
                        // preferences.
                        Data dataStart = getDataForNotification(task, option, context, notificationCounter);

                        // The tag lets every start job for this task be cancelled at once. The
                        // initial delay is the gap from now to the reminder time.
                        OneTimeWorkRequest workRequest =
                                new OneTimeWorkRequest.Builder(NotifyWorker.class)
                                        .addTag("Start_" + task.getActivityObjectId().toString())
                                        .setInputData(dataStart)
                                        .setInitialDelay(cal.getTimeInMillis()-System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                                        .build();

                        workMngr.enqueue(workRequest);

                        // Only later calendars see this change, because this reminder's time was
                        // already computed.
                        delay = delay + (11 + notificationCounter++);
                    }
                }
            }

        }
    }

    // On Task End
    @TargetApi(19)
    public static void addTaskEndReminder(BaseTask task, Context context) {
        boolean status = false;

        // End reminders need a task that is started and not yet completed.
        if (task.isCompleted() || !task.isStarted()) {

        } else {
            reminderSettings = context.getSharedPreferences("PRIF_REMINDR_SETTINGS", Context.MODE_PRIVATE);
            reminderEditor = reminderSettings.edit();

            Set<Integer> spinerIndex = new LinkedHashSet<Integer>();
            int spinIndex;

            try {
                // Same reload-then-append pattern as the start path, applied to the end list.
                notifications_TaskEnd = new JSONArray(reminderSettings.getString("EndReminderNotifications", "[]"));
                JSONArray reminders_jsonArray = new JSONArray(reminderSettings.getString("taskEndReminders", "[]"));
                for (int i = 0; i < reminders_jsonArray.length(); i++) {
                    JSONObject remind = reminders_jsonArray.getJSONObject(i);
                    status = remind.getBoolean("SwitchStatus");
                    if (status) {
                        spinIndex = remind.getInt("SpinnerIndex");
                        spinerIndex.add(spinIndex);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Integer[] spinerArray = spinerIndex.toArray(new Integer[spinerIndex.size()]);

            if (delay > 800)
                delay = 10;
            for (int i = 0; i < spinerArray.length; i++) {
                Calendar cal = getCalendarForTaskEnd(spinerArray[i], task);
                if (cal != null) {
                    if (cal.getTimeInMillis() >= System.currentTimeMillis()) {
                        String option = "End";
                        Data dataEnd = getDataForNotification(task, option, context, notificationCounter);
                        // Here the counter and delay move before the request is built. The
                        // calendar and the Data were already made, so this job still uses the old
                        // values.
                        delay = delay + (11 + notificationCounter++);

                        OneTimeWorkRequest workRequest =
                                new OneTimeWorkRequest.Builder(NotifyWorker.class)
                                        .addTag("End_" + task.getActivityObjectId())
                                        .setInputData(dataEnd)
                                        .setInitialDelay(cal.getTimeInMillis()-System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                                        .build();

                        workMngr.enqueue(workRequest);

                    }
                }
            }
        }
    }


    /**
     * Returns the reminder time before the task's remaining early start for one offset index. It
     * returns null when that date is before today or the task is started. Today is taken at
     * midnight, so a start later today still passes the check.
     */
    public static Calendar getCalendarForTaskStart(int spinerIndex, BaseTask task) {
        Calendar calendar = null;
        Date today = CommonUtilities.getDateWithoutTime(new Date());
        Date remindDate = task.getRemainingEarlyStartDate();
        if (today.compareTo(remindDate) == 0 || today.compareTo(remindDate) < 0) {
            if (!task.isStarted()) {
                Calendar remindCal = Calendar.getInstance();
                remindCal.setTime(remindDate);

                // Index 0 means at the start time; 1 to 3 mean 5, 15 or 30 minutes before; 4 and 5
                // mean one or two hours before; 6 to 8 mean one, two or seven days before. Any
                // other index keeps the start time.
                switch (spinerIndex) {
                    case 0:
                        remindCal.add(Calendar.MINUTE, 0);
                        break;
                    case 1:
                        remindCal.add(Calendar.MINUTE, -5);
                        break;
                    case 2:
                        remindCal.add(Calendar.MINUTE, -15);
                        break;
                    case 3:
                        remindCal.add(Calendar.MINUTE, -30);
                        break;
                    case 4:
                        remindCal.add(Calendar.HOUR_OF_DAY, -1);
                        break;
                    case 5:
                        remindCal.add(Calendar.HOUR_OF_DAY, -2);
                        break;
                    case 6:
                        remindCal.add(Calendar.DATE, -1);
                        break;
                    case 7:
                        remindCal.add(Calendar.DATE, -2);
                        break;
                    case 8:
                        remindCal.add(Calendar.DATE, -7);
                        break;
                }

                // Seconds are zeroed but milliseconds are kept, then delay is added. A start at
                // 09:00:30.000 with index 2 and delay 10 gives 08:45:00.010.
                remindCal.set(Calendar.SECOND, 0);
                remindCal.add(Calendar.MILLISECOND, delay);

                System.out.print("\nCalendar Task start: " + remindCal.getTime() + "Task:" + task.getActivityName() + "  Remind Op: " + spinerIndex + "\n");
                // The caller gets this clone; remindCal itself is not used again.
                calendar = (Calendar) remindCal.clone();
            }
        }

        return calendar;

    }


    /**
     * Same rules as getCalendarForTaskStart, but on the remaining early finish date and only for
     * started, uncompleted tasks. It is private and used only by addTaskEndReminder.
     */
    private static Calendar getCalendarForTaskEnd(int spinerIndex, BaseTask task) {
        Calendar calendar = null;
        Date today = CommonUtilities.getDateWithoutTime(new Date());
        Date remindDate = task.getRemainingEarlyFinishDate();
        if (today.compareTo(remindDate) == 0 || today.compareTo(remindDate) < 0) {
            if (!task.isCompleted() && task.isStarted()) {
                Calendar remindCal = Calendar.getInstance();
                remindCal.setTime(remindDate);

                switch (spinerIndex) {
                    case 0:
                        remindCal.add(Calendar.MINUTE, 0);
                        break;
                    case 1:
                        remindCal.add(Calendar.MINUTE, -5);
                        break;
                    case 2:
                        remindCal.add(Calendar.MINUTE, -15);
                        break;
                    case 3:
                        remindCal.add(Calendar.MINUTE, -30);
                        break;
                    case 4:
                        remindCal.add(Calendar.HOUR_OF_DAY, -1);
                        break;
                    case 5:
                        remindCal.add(Calendar.HOUR_OF_DAY, -2);
                        break;
                    case 6:
                        remindCal.add(Calendar.DATE, -1);
                        break;
                    case 7:
                        remindCal.add(Calendar.DATE, -2);
                        break;
                    case 8:
                        remindCal.add(Calendar.DATE, -7);
                        break;
                }


                // Same second zeroing and delay offset as the start calendar.
                remindCal.set(Calendar.SECOND, 0);
                remindCal.add(Calendar.MILLISECOND, delay);

                System.out.print("\nCalendar Task End: " + remindCal.getTime() + "Task:" + task.getActivityName() + "  Remind Op: " + spinerIndex + "\n");
                calendar = (Calendar) remindCal.clone();
            }
        }

        return calendar;
    }


    /**
     * Reloads the start list from preferences into memory, then cancels every reminder in it.
     */
    public static void cancelTaskStartAlarms(Context context) {

        String taskId;
        int notificationId;
        int index;
        try {
            // Reads the list straight from preferences rather than the in-memory copy. Several
            // records for one task each cancel the same tag, and the repeats cancel nothing more.
            notifications_TaskStart = new JSONArray(context.getSharedPreferences("PRIF_REMINDR_SETTINGS", Context.MODE_PRIVATE).getString("StartReminderNotifications", "[]"));
            for (index = 0; index < notifications_TaskStart.length(); index++) {
                JSONObject notificaObj = notifications_TaskStart.getJSONObject(index);
                // notificationId is only printed.
                notificationId = notificaObj.getInt("ID");
                System.out.print("\n Notification ID:" + notificationId);
                taskId = notificaObj.getString("TaskID");

                workMngr.cancelAllWorkByTag("Start_"+taskId);
                System.out.print("\nStart Alarm for task ID: " + taskId + " is cancelled\n");
            }
        } catch (JSONException e) {
            // On a malformed record the loop stops, yet the stored list below is still cleared.
            e.printStackTrace();
        }

        // Set here because clearTaskStartNotifications edits through reminderSettings. The stored
        // start list is then replaced by an empty array to match the cancelled jobs.
        reminderSettings = context.getSharedPreferences("PRIF_REMINDR_SETTINGS", Context.MODE_PRIVATE);
        clearTaskStartNotifications();

    }


    /**
     * Mirrors cancelTaskStartAlarms, using the end list and "End_" tags.
     */
    public static void cancelTaskEndAlarms(Context context) {

        String taskId;
        int notificationId;
        int index;
        try {
            notifications_TaskEnd = new JSONArray(context.getSharedPreferences("PRIF_REMINDR_SETTINGS", Context.MODE_PRIVATE).getString("EndReminderNotifications", "[]"));
            for (index = 0; index < notifications_TaskEnd.length(); index++) {
                JSONObject notificaObj = notifications_TaskEnd.getJSONObject(index);
                notificationId = notificaObj.getInt("ID");
                System.out.print("\n Notification ID:" + notificationId);
                taskId = notificaObj.getString("TaskID");

                workMngr.cancelAllWorkByTag("End_"+taskId);
                System.out.print("\nEnd Alarm for task ID: " + taskId + " is cancelled\n");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        reminderSettings = context.getSharedPreferences("PRIF_REMINDR_SETTINGS", Context.MODE_PRIVATE);
        clearTaskEndNotifications();
    }


    /**
     * Resets the in-memory end list and writes "[]" under EndReminderNotifications with apply,
     * which saves asynchronously. reminderSettings must already be set.
     */
    public static void clearTaskEndNotifications() {
        try {
            notifications_TaskEnd = new JSONArray("[]");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reminderEditor = reminderSettings.edit();
        reminderEditor.putString("EndReminderNotifications", notifications_TaskEnd.toString());
        reminderEditor.apply();
    }

    /**
     * Start counterpart of clearTaskEndNotifications, writing under StartReminderNotifications.
     */
    public static void clearTaskStartNotifications() {
        try {
            notifications_TaskStart = new JSONArray("[]");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reminderEditor = reminderSettings.edit();
        reminderEditor.putString("StartReminderNotifications", notifications_TaskStart.toString());
        reminderEditor.apply();
    }

    /**
     * Builds the input Data a NotifyWorker job receives and also records the reminder in the
     * matching stored list. Option "Start" or "End" picks the list; any other value builds the
     * Data but stores nothing.
     */
    public static Data getDataForNotification(BaseTask taskObj, String option, Context context, int notificationId) {

        String id = String.valueOf(taskObj.getActivityObjectId());

        Data data = new Data.Builder()
                .putString("LaunchFor", "Task")
                .putString("remind_this_task", id)
                .putString("remindOption", option)
                .putBoolean("com.oracle.pgbu.teammember.service.INTENT_NOTIFY", true)
                .putInt("task_noti_code", notificationId)
                .build();



        JSONObject notificationObj = new JSONObject();
        try {
            notificationObj.put("TaskID", taskObj.getActivityObjectId());
            notificationObj.put("ID", notificationId );
            notificationObj.put("option", option);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Relies on reminderEditor and the in-memory list that the calling add method loaded.
        if ( option.equals("Start")) {
            notifications_TaskStart.put(notificationObj);
            reminderEditor.putString("StartReminderNotifications", notifications_TaskStart.toString());
        } else if ( option.equals("End")) {
            notifications_TaskEnd.put(notificationObj);
            reminderEditor.putString("EndReminderNotifications", notifications_TaskEnd.toString());
        }
        // commit writes synchronously, unlike apply in the clear methods, so the record is stored
        // before the caller enqueues the job.
        reminderEditor.commit();

        return data;
    }

    /**
     * Cancels start and end jobs for one task id by scanning both stored lists for records whose
     * TaskID string equals taskId. The stored lists themselves are left unchanged.
     */
    public static void cancelAlarmsForTask(String taskId, Context context) {

        System.out.print("\nInside cancel all alarms for task ID: " + taskId + "\n");
        String id;

        reminderSettings = context.getSharedPreferences("PRIF_REMINDR_SETTINGS", Context.MODE_PRIVATE);
        int index;
        try {
            JSONArray startNotifications = new JSONArray(reminderSettings.getString("StartReminderNotifications", "[]"));
            for (index = 0; index < startNotifications.length(); index++) {
                JSONObject notificaObj = startNotifications.getJSONObject(index);
                int notificationId = notificaObj.getInt("ID");
                id = notificaObj.getString("TaskID");
                // A match cancels every job with that task's tag, so later matches only repeat the
                // same cancel.
                if (id.equals(taskId)) {
                    System.out.print("\nInside cancel alarm - found the notification \n");
                    workMngr.cancelAllWorkByTag("Start_"+id.toString());
                }
            }

            // This runs in the same try block, so a JSON error in the start list skips the end
            // list entirely.
            JSONArray endNotifications = new JSONArray(reminderSettings.getString("EndReminderNotifications", "[]"));
            for (index = 0; index < endNotifications.length(); index++) {
                JSONObject notificaObj = endNotifications.getJSONObject(index);
                int notificationId = notificaObj.getInt("ID");
                id = notificaObj.getString("TaskID");
                if (id.equals(taskId)) {
                    workMngr.cancelAllWorkByTag("End_"+id.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
