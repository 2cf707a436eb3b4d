/*
 * Drives the app under Robolectric through a real login against StubServer, then checks the
 * screens reached from settings: preferences, reminders, the pending-item queue, data reset, about
 * and help. Most tests start at logIn, which goes from the launcher through the login screen and
 * returns the intent of the screen after the data load; drawerPage, fromDrawer and click then walk
 * from screen to screen. Results are checked in StubServer.state() JSON, in the device stores, in
 * WorkManager's work list and in the shadow NotificationManager. Connectivity is switched through
 * the shadow ConnectivityManager. The pending queue is sent by calling
 * NetworkStatusService.onStartJob directly, and the send is polled through a shared-preferences
 * flag.
 */
package com.oracle.pgbu.teammember.settings;

import static com.oracle.pgbu.teammember.AppTestSupport.enterLogin;
import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.openLogin;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;

import com.google.gson.JsonObject;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.AboutActivity;
import com.oracle.pgbu.teammember.activities.AboutBeforeLogin;
import com.oracle.pgbu.teammember.activities.DataReset;
import com.oracle.pgbu.teammember.activities.HelpActivityBeforeLogin;
import com.oracle.pgbu.teammember.activities.HelpWebViewActivity;
import com.oracle.pgbu.teammember.activities.LicenseAgreementActivity;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.ListTimesheetActivitiesActivity;
import com.oracle.pgbu.teammember.activities.LoginActivity;
import com.oracle.pgbu.teammember.activities.PendingItemRow;
import com.oracle.pgbu.teammember.activities.PendingItemsActivity;
import com.oracle.pgbu.teammember.activities.Preferences;
import com.oracle.pgbu.teammember.activities.Reminders;
import com.oracle.pgbu.teammember.activities.SummaryActivity;
import com.oracle.pgbu.teammember.activities.TMSettings;
import com.oracle.pgbu.teammember.activities.TaskEndReminderActivity;
import com.oracle.pgbu.teammember.activities.TaskStartReminderActivity;
import com.oracle.pgbu.teammember.activities.UpdateActivity;
import com.oracle.pgbu.teammember.activities.TeamMemberActivity;
import com.oracle.pgbu.teammember.activities.TimesheetReminderActivity;
import com.oracle.pgbu.teammember.activities.TimesheetSummaryActivity;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.DataUpdateHandler;
import com.oracle.pgbu.teammember.model.LicenseAgreementManager;
import com.oracle.pgbu.teammember.model.NavDrawerItem;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.services.NetworkConnectivityIntentService;
import com.oracle.pgbu.teammember.services.NetworkStatusService;
import com.oracle.pgbu.teammember.services.ReminderService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Settings, reminders, pending items, data reset, about and help, from the screen the app opens after the login
 * on, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsJobsTest extends StandInServerTest {

    /** The pending-items guard is static: each test starts with it down, as in a new process. */
    @Override
    public void newProcess() throws Exception {
        // Cleared before the base class runs, because a static value would otherwise carry over
        // from the previous test in the same JVM.
        TeamMemberApplication.defaultEnabled = false;
        super.newProcess();
    }

    /** Taps a page of the navigation drawer of the screen and returns the intent of the screen it starts. */
    private static Intent drawerPage(TeamMemberActivity screen, int title) {
        // Looks the page up by its shown title, not by position, so the match still holds when a
        // user's drawer has fewer pages.
        ListView drawer = screen.findViewById(R.id.nav_drawer_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Compares the resolved string of the resource id with each NavDrawerItem title.
            if (screen.getString(title).equals(((NavDrawerItem) drawer.getItemAtPosition(i)).getTitle())) {
                // The position is passed as both position and id; the view is null because the
                // drawer's click handling here only needs the position.
                drawer.performItemClick(null, i, i);
                // Returns whatever the click started, which is null if the page started no
                // activity.
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        // Reached when the drawer has no page with that title, so a missing page fails loudly
        // instead of returning null.
        throw new AssertionError("no drawer page " + screen.getString(title));
    }

    private static <T extends Activity> T fromDrawer(TeamMemberActivity screen, int title, Class<T> type) {
        // Taps the drawer page and opens the started intent as the given screen type through
        // AppTestSupport.open.
        return open(type, drawerPage(screen, title));
    }

    /**
     * Starts the app as the launcher does, logs the user in on the login screen it opens and returns the intent of
     * the screen the app opens after its data load.
     */
    private static Intent logIn(String user) {
        // The licence agreement is marked accepted before the launcher start, so the summary
        // screen goes on to start the login screen.
        LicenseAgreementManager licence = TeamMemberApplication.getAppFactory().getLicenseAgreementManager();
        licence.getLicenseAgreementFlag();
        licence.setLicenseAgreementFlag(true);
        // Built like the launcher's intent, with ACTION_MAIN and CATEGORY_LAUNCHER, but aimed
        // straight at SummaryActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SummaryActivity.class);
        // The summary screen is set up from the launcher intent; the first activity it starts is
        // opened as the login screen.
        LoginActivity login = open(LoginActivity.class,
                nextStarted(Robolectric.buildActivity(SummaryActivity.class, launcher).setup().get()));
        // Logs in against the base URL of the running StubServer with the shared test password.
        enterLogin(login, StubServer.baseUrl(), user, AppTestSupport.PASSWORD);
        // After login the app starts SummaryActivity again; the intent that screen starts after
        // loading is returned, so callers choose the screen type it opens as, such as
        // ListActivitiesActivity or TimesheetSummaryActivity.
        return nextStarted(open(SummaryActivity.class, nextStarted(login)));
    }

    private static TMSettings settingsOf(String user) {
        // Logs in, opens the task list and goes to the settings screen through its drawer.
        return fromDrawer(open(ListActivitiesActivity.class, logIn(user)), R.string.settings, TMSettings.class);
    }

    /**
     * Clicks a view and opens the activity that the click started as the given type.
     */
    private static <T extends Activity> T click(Activity screen, int viewId, Class<T> type) {
        screen.findViewById(viewId).performClick();
        return open(type, shadowOf(screen).getNextStartedActivity());
    }

    /** The text the task list shows for each row (project headers included). */
    private static String rowTexts(ListActivitiesActivity list) {
        // Each row is built with a null convertView, so no recycled row text can leak between
        // positions.
        ListAdapter adapter = list.getListView().getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getListView());
            TextView name = row.findViewById(R.id.activity_name);
            // A row without an activity_name view, or with an empty one, is taken as a project
            // header and written as "# " plus its project name, e.g. "# Depot Refit".
            rows.append(name != null && name.getText().length() > 0 ? name.getText()
                    : "# " + ((BaseTask) adapter.getItem(i)).getProjectName()).append('|');
        }
        // Every row ends with '|', so three tasks give "Design review|Order parts|Site survey|".
        return rows.toString();
    }

    private static JsonObject aliceSettings() {
        // Reads the users of the first database in the server's current JSON state.
        for (com.google.gson.JsonElement user : StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject()
                .getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userName").getAsString().equals("alice")) {
                JsonObject settings = user.getAsJsonObject().getAsJsonObject("settings");
                // A user with no saved settings yields an empty object, so callers can use has()
                // without a null check.
                return settings != null ? settings : new JsonObject();
            }
        }
        // Fails if the server state has no user named alice at all.
        throw new AssertionError("no alice");
    }

    private static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A CONNECTED Wi-Fi network info makes the app see a connection; null as the active
        // network makes it see none.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void preferencesAreSavedToTheServerAndChangeTheTaskList() {
        // Before the change the list is ungrouped, names only, in this order.
        ListActivitiesActivity tasks = open(ListActivitiesActivity.class, logIn("alice"));
        assertEquals("Design review|Order parts|Site survey|", rowTexts(tasks));
        Preferences preferences = click(fromDrawer(tasks, R.string.settings, TMSettings.class),
                R.id.preferencesLayoutPanel, Preferences.class);

        ((Spinner) preferences.findViewById(R.id.date_format)).setSelection(6);
        // Clicking toggles the display-time option on, which the server later shows as displayTime
        // true.
        preferences.findViewById(R.id.display_time).performClick();
        ((Spinner) preferences.findViewById(R.id.time_format)).setSelection(1);
        ((Spinner) preferences.findViewById(R.id.units)).setSelection(0);
        ((Spinner) preferences.findViewById(R.id.decimal_value)).setSelection(2);
        ((Spinner) preferences.findViewById(R.id.tf_all_completed_activities)).setSelection(2);
        preferences.findViewById(R.id.display_activity_id).performClick();
        preferences.findViewById(R.id.group_tasks_by_project).performClick();
        // The screen must see unsaved changes before the save action is used.
        assertTrue(preferences.isActivityDirty());
        // Saves through the action-bar menu item, as the user would.
        shadowOf(preferences).clickMenuItem(R.id.action_save);
        // The screen finishes once its save has completed, so finishing is the signal to read the
        // server.
        waitFor("the saved preferences", preferences::isFinishing);

        // The values are read back from the server state, not from the device.
        JsonObject saved = aliceSettings();
        assertEquals("DD-MMM-YYYY", saved.get("dateFormat").getAsString());
        assertTrue(saved.get("displayTime").getAsBoolean());
        assertEquals("HH", saved.get("timeFormat").getAsString());
        assertEquals("Day", saved.get("workUnit").getAsString());
        assertEquals("2", saved.get("tmUnitsDurationDecimals").getAsString());
        assertEquals("LAST_90", saved.get("teamMemberAllTimeframeForCompleted").getAsString());
        assertTrue(saved.get("tmDisplayActivityIdFlag").getAsBoolean());
        assertTrue(saved.get("teamMemberGroupByProjectFlag").getAsBoolean());

        // A fresh list screen, built without an intent, reads the new preferences.
        ListActivitiesActivity changed = Robolectric.buildActivity(ListActivitiesActivity.class).setup().get();
        // With grouping and activity IDs on, rows become project headers followed by "ID - name"
        // rows, e.g. "A1020 - Design review" under "# Terminal Upgrade".
        assertEquals("# Depot Refit|B2020 - Order parts|# Terminal Upgrade|A1020 - Design review|A1010 - Site survey|",
                rowTexts(changed));
    }

    @Test
    public void preferencesAreKeptWhenTheStoreLacksASettingOfANewerVersion() {
        ListActivitiesActivity tasks = open(ListActivitiesActivity.class, logIn("alice"));
        // the settings stored by an older version have no row for a setting added since
        SQLiteDatabase db = DAOUtil.getDatabase();
        // Setting names are stored encrypted, so the key of the delete has to be encrypted the
        // same way to match the row.
        db.delete("mobile_app_setting", "name = ?", new String[] {DAOUtil.encryptString("PRIMARY_RESOURCE")});
        // The database is closed before the preferences screen opens it again.
        DAOUtil.close(db);
        Preferences preferences = click(fromDrawer(tasks, R.string.settings, TMSettings.class),
                R.id.preferencesLayoutPanel, Preferences.class);
        // Only the group-by-project option is changed, so the save must get past the missing
        // PRIMARY_RESOURCE row.
        preferences.findViewById(R.id.group_tasks_by_project).performClick();
        shadowOf(preferences).clickMenuItem(R.id.action_save);
        // Waits until the screen finishes, as in the first preferences test.
        waitFor("the saved preferences", preferences::isFinishing);

        // the device keeps them
        assertEquals(Boolean.TRUE, TeamMemberApplication.getAppFactory().getSettingDictionaryDAO().read()
                .get("GROUP_TASKS_PROJECT").getValue());
    }

    @Test
    public void remindersPostANotificationWhenDueAndStopWhenTurnedOff() throws Exception {
        // Must run before any reminder is set, so that the bind to ReminderService reaches a live
        // service.
        Application app = reminderServiceBound();
        TMSettings settings = settingsOf("alice");
        Reminders reminders = click(settings, R.id.reminderLayoutPanel, Reminders.class);

        // task start: one reminder at the start time; "Design review" (not started, starts in 4 days) gets it
        reminders.findViewById(R.id.taskStartParent).performClick();
        // The reminders screen starts the task-start screen for a result.
        ShadowActivity.IntentForResult startRequest = shadowOf(reminders).getNextStartedActivityForResult();
        // Robolectric records a start-for-result in the plain started-activity list too; draining
        // it here keeps later getNextStartedActivity calls from seeing this start.
        shadowOf(reminders).getNextStartedActivity();
        // The first row of the task-start list is the one switched on below.
        TaskStartReminderActivity taskStart = open(TaskStartReminderActivity.class, startRequest.intent);
        ListView rows = taskStart.findViewById(R.id.listview);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.reminderSwitch).performClick();
        taskStart.onBackPressed();
        // Robolectric does not return the result by itself, so the finished screen's result intent
        // is handed back to the reminders screen by hand.
        shadowOf(reminders).receiveResult(startRequest.intent, Activity.RESULT_OK, shadowOf(taskStart).getResultIntent());
        // The label counts the reminders that are on, here one.
        assertEquals("1 " + reminders.getString(R.string.notification),
                ((TextView) reminders.findViewById(R.id.task_start_reminder_text)).getText().toString());
        // Task-start reminders are kept as JSON text in shared preferences; the check finds task
        // id 5002, the "Design review" task.
        String scheduled = app.getSharedPreferences("PRIF_REMINDR_SETTINGS", Context.MODE_PRIVATE)
                .getString("StartReminderNotifications", "");
        assertTrue(scheduled, scheduled.contains("\"TaskID\":5002"));

        // timesheet: one reminder on the last day of each open period, at 08:00
        TimesheetReminderActivity timesheet = click(reminders, R.id.timesheetParent, TimesheetReminderActivity.class);
        // the screen reads the periods from the device, or from the server when none are stored yet
        waitFor("the timesheet periods",
                () -> TeamMemberApplication.getAppFactory().getTimesheetPeriodDAO().getTSPeriodsCount() > 0);
        // Runs what the background load posted to the main thread, so the list has rows before the
        // first one is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView timesheetRows = timesheet.findViewById(R.id.timesheet_reminder_list);
        timesheetRows.getAdapter().getView(0, null, timesheetRows).findViewById(R.id.reminderSwitch).performClick();
        timesheet.onBackPressed();
        WorkManager workManager = WorkManager.getInstance(app);
        // Timesheet reminders go to WorkManager under the "TS" tag; the wait ends once at least
        // one is enqueued.
        waitFor("the timesheet reminders", () -> !enqueued(workManager).isEmpty());

        // when one is due, its notification opens the timesheet period
        WorkInfo due = enqueued(workManager).get(0);
        // Starts the first enqueued work now, as generation 0 of its id, instead of waiting for
        // its scheduled time.
        WorkManagerImpl.getInstance(app).startWork(new StartStopToken(new WorkGenerationalId(due.getId().toString(), 0)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Running the work posts exactly one notification.
        waitFor("the reminder notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.reminder_timesheet_title), shadowOf(notification).getContentTitle().toString());
        // The notification's PendingIntent holds the intent a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ListTimesheetActivitiesActivity.class.getName(), tap.getComponent().getClassName());
        // The extras let the timesheet list tell a start from a notification and know which period
        // to show.
        assertTrue(tap.getBooleanExtra("isNotificationLogin", false));
        assertTrue(tap.getSerializableExtra("timesheetPeriod") instanceof TimesheetPeriod);

        // turning the reminder off cancels the ones still waiting
        TimesheetReminderActivity again = click(reminders, R.id.timesheetParent, TimesheetReminderActivity.class);
        timesheetRows = again.findViewById(R.id.timesheet_reminder_list);
        timesheetRows.getAdapter().getView(0, null, timesheetRows).findViewById(R.id.reminderSwitch).performClick();
        again.onBackPressed();
        waitFor("the cancelled reminders", () -> enqueued(workManager).isEmpty());
        // After switching off, entries under the "TS" tag are cancelled rather than removed, so
        // their state is still readable.
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosByTag("TS").get().get(1).getState());

        // tapped after a logout, the reminder leads through the login to its period
        assertEquals(LoginActivity.class.getName(), drawerPage(settings, R.string.logout).getComponent().getClassName());
        // A tap after logout opens the timesheet list, which forwards to login with the
        // timesheetReminderLogout flag.
        Intent login = nextStarted(Robolectric.buildActivity(ListTimesheetActivitiesActivity.class, tap).setup().get());
        assertTrue(login.getBooleanExtra("timesheetReminderLogout", false));
        LoginActivity loginScreen = open(LoginActivity.class, login);
        enterLogin(loginScreen, StubServer.baseUrl(), "alice", AppTestSupport.PASSWORD);
        // After this login the summary screen forwards straight to the timesheet period instead of
        // the usual list.
        Intent period = nextStarted(open(SummaryActivity.class, nextStarted(loginScreen)));
        assertEquals(ListTimesheetActivitiesActivity.class.getName(), period.getComponent().getClassName());
        assertTrue(period.getBooleanExtra("isNotificationLogin", false));
        // The period reached after login is the same one the notification carried, compared by id.
        assertEquals(((TimesheetPeriod) tap.getSerializableExtra("timesheetPeriod")).getTimesheetPeriodID(),
                ((TimesheetPeriod) period.getSerializableExtra("timesheetPeriod")).getTimesheetPeriodID());
    }

    @Test
    public void aTaskEndReminderIsScheduledAndItsNotificationOpensTheTask() throws Exception {
        Application app = reminderServiceBound();
        Reminders reminders = click(settingsOf("alice"), R.id.reminderLayoutPanel, Reminders.class);

        // task end: one reminder at the finish time, which the server sends as the remaining early finish
        reminders.findViewById(R.id.taskEndParent).performClick();
        ShadowActivity.IntentForResult endRequest = shadowOf(reminders).getNextStartedActivityForResult();
        TaskEndReminderActivity taskEnd = open(TaskEndReminderActivity.class, endRequest.intent);
        ListView rows = taskEnd.findViewById(R.id.listview);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.reminderSwitch).performClick();
        taskEnd.onBackPressed();
        // Task-end work is tagged "End_" plus the activity object id, here 5001; exactly one is
        // expected.
        List<WorkInfo> due = WorkManager.getInstance(app).getWorkInfosByTag("End_5001").get();
        assertEquals(1, due.size());

        // Run at once, as for the timesheet reminder.
        WorkManagerImpl.getInstance(app).startWork(new StartStopToken(new WorkGenerationalId(due.get(0).getId().toString(), 0)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the reminder notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The task-end notification is checked by its content text.
        assertEquals(app.getString(R.string.reminder_task_end_text), shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UpdateActivity.class.getName(), tap.getComponent().getClassName());
        // The tap leads to the update screen for the task carried in remind_this_task.
        assertEquals("Site survey", ((BaseTask) tap.getSerializableExtra("remind_this_task")).getActivityName());
    }

    /** The app with notifications allowed and its reminder service bound, as a device runs it. */
    private static Application reminderServiceBound() {
        Application app = RuntimeEnvironment.getApplication();
        // Posting notifications needs this permission on newer Android levels.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A real ReminderService instance is created so its binder can be handed to the app.
        ReminderService service = Robolectric.buildService(ReminderService.class).create().get();
        // Any bindService for ReminderService then connects to this instance's binder, as the
        // system would do on a device.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ReminderService.class),
                new ComponentName(app, ReminderService.class), service.onBind(null));
        return app;
    }

    private static List<WorkInfo> enqueued(WorkManager workManager) {
        try {
            // Copied into a new list so removeIf works whatever list the future returns.
            List<WorkInfo> works = new java.util.ArrayList<>(workManager.getWorkInfosByTag("TS").get());
            // Only works still waiting count; run or cancelled ones are dropped.
            works.removeIf(work -> work.getState() != WorkInfo.State.ENQUEUED);
            return works;
        } catch (Exception e) {
            // Checked exceptions from get() become an AssertionError, so this can be called inside
            // waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    /** Saves a change to the task offline, as the update screen does: it is queued as a pending item. */
    private static void updateOffline(ListActivitiesActivity tasks, String name, double remainingUnits) {
        ListAdapter adapter = tasks.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Tasks are found by their shown name in the list adapter.
            BaseTask task = (BaseTask) adapter.getItem(i);
            if (name.equals(task.getActivityName())) {
                // A fresh copy is loaded by object id, so the list's own row object is not
                // changed.
                BaseTask changed = TeamMemberApplication.getAppFactory().getTaskService().load(task.getObjectId());
                changed.setRemainingUnits(remainingUnits);
                // A one-element array lets the anonymous handler set a flag the enclosing method
                // can read.
                boolean[] queued = new boolean[1];
                TeamMemberApplication.getAppFactory().getTaskService().updateTask(changed, new DataUpdateHandler<BaseTask>() {
                    public void updateSucceeded(BaseTask data) {
                    }

                    public void updateFailed(TeamMemberAndroidException exception) {
                    }

                    public void addedToPendingQueue() {
                        queued[0] = true;
                    }

                    public Context getContext() {
                        return tasks;
                    }
                }, true, true);
                // The check right after updateTask requires the queue callback to have run before
                // updateTask returned.
                assertTrue(queued[0]);
                return;
            }
        }
        // Fails if no row has that name.
        throw new AssertionError("no task " + name);
    }

    private static String pendingNames(PendingItemsActivity pending) {
        ListView list = pending.findViewById(R.id.pending_items_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row shows its task name in activity_name; e.g. two queued items give "Site
            // survey|Design review|".
            names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.activity_name)).getText()).append('|');
        }
        return names.toString();
    }

    @Test
    public void updatesQueuedOfflineAreListedSentWhenTheServerIsBackOrDeleted() {
        ListActivitiesActivity tasks = open(ListActivitiesActivity.class, logIn("alice"));
        setOnline(false);
        updateOffline(tasks, "Site survey", 20);
        updateOffline(tasks, "Design review", 10);
        // Two offline updates leave exactly one pending job with the JobScheduler, not one per
        // update.
        assertEquals(1, ((android.app.job.JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());

        // The controller is kept so the screen can be paused and resumed later to reload its list.
        ActivityController<PendingItemsActivity> pendingScreen = Robolectric.buildActivity(PendingItemsActivity.class,
                drawerPage(tasks, R.string.pendingItems)).setup();
        PendingItemsActivity pending = pendingScreen.get();
        assertEquals("Site survey|Design review|", pendingNames(pending));

        // one update opened and deleted
        ListView list = pending.findViewById(R.id.pending_items_list);
        // Position 1 is the second queued item, "Design review".
        list.performItemClick(null, 1, 1);
        PendingItemRow detail = open(PendingItemRow.class, shadowOf(pending).getNextStartedActivity());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pendingItem_taskHeader).getVisibility());
        detail.findViewById(R.id.pendingItem_remove).performClick();
        // Removing the item finishes the detail screen at once.
        assertTrue(detail.isFinishing());
        // Pausing and resuming makes the pending list reload, after which only the other update is
        // left.
        pendingScreen.pause().resume();
        assertEquals("Site survey|", pendingNames(pending));

        // the server is back: the queued job sends the rest
        setOnline(true);
        // The job is run directly, with a null JobParameters, instead of waiting for the
        // scheduler.
        Robolectric.buildService(NetworkStatusService.class).create().get().onStartJob(null);
        waitFor("the queue sent", SettingsJobsTest::queueSent);
        assertTrue(TeamMemberApplication.getAppFactory().getPendingItemDAO().retrieve().isEmpty());
        pendingScreen.pause().resume();
        assertEquals("", pendingNames(pending));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.pending_items_empty).getVisibility());
        // The kept update reached the server: 20 remaining units on task 5001.
        assertEquals(20.0, assignment(5001, "alice").get("remainingUnits").getAsDouble(), 0.001);
        // The deleted update never reached the server, so task 5002 still has 24.
        assertEquals(24.0, assignment(5002, "alice").get("remainingUnits").getAsDouble(), 0.001);
    }

    /**
     * The queue is flagged while items wait to be sent (and until a sync ends); polled without opening the
     * database, which the sync is writing.
     */
    private static boolean queueSent() {
        // A missing flag reads as true, meaning not yet sent, so the poll cannot end before the
        // flag is first written.
        return !android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("isPendingItemPresent", true);
    }

    private static JsonObject assignment(long activityObjectId, String resource) {
        for (com.google.gson.JsonElement activity : StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject()
                .getAsJsonArray("activities")) {
            if (activity.getAsJsonObject().get("activityObjectId").getAsLong() == activityObjectId) {
                // Finds the assignment of the named resource on the activity with the given object
                // id.
                for (com.google.gson.JsonElement a : activity.getAsJsonObject().getAsJsonArray("assignments")) {
                    // Assignments without a resource field are skipped rather than failing.
                    if (a.getAsJsonObject().has("resource") && a.getAsJsonObject().get("resource").getAsString().equals(resource)) {
                        return a.getAsJsonObject();
                    }
                }
            }
        }
        // Fails if the activity or its assignment for that resource is missing.
        throw new AssertionError("no assignment");
    }

    @Test
    public void dataResetRefreshesAllDataFromTheServer() {
        DataReset reset = click(settingsOf("alice"), R.id.dataresetLayoutPanel, DataReset.class);
        // A user who never reset has no last-reset date shown.
        assertEquals("", ((TextView) reset.findViewById(R.id.lastResetDate)).getText().toString());
        for (com.google.gson.JsonElement activity : StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject()
                .getAsJsonArray("activities")) {
            if (activity.getAsJsonObject().get("activityObjectId").getAsLong() == 5002) {
                // Renames task 5002 on the server only, so the new name can reach the device only
                // through the refresh.
                activity.getAsJsonObject().addProperty("activityName", "Design review (revised)");
            }
        }

        reset.findViewById(R.id.refreshData).performClick();
        // The refresh runs in the background; its success toast marks the end.
        waitFor("the refresh", () -> reset.getString(R.string.setting_data_refresh_success).equals(ShadowToast.getTextOfLatestToast()));
        // A date is shown once the refresh has been done.
        assertFalse(((TextView) reset.findViewById(R.id.lastResetDate)).getText().toString().isEmpty());
        boolean renamed = false;
        for (BaseTask task : TeamMemberApplication.getAppFactory().getTaskService().load(BaseTask.SupportedTaskCategory.Active)) {
            // Scans every active task, so order in the store does not matter.
            renamed |= "Design review (revised)".equals(task.getActivityName());
        }
        assertTrue(renamed);
    }

    @Test
    public void aboutHelpAndTheLicenceAgreementOpenBeforeAndAfterLogin() {
        LoginActivity login = openLogin();
        // About and help are opened from the login screen first, before any login.
        AboutBeforeLogin aboutBefore = click(login, R.id.aboutLink, AboutBeforeLogin.class);
        // The licence agreement opens from the about screen's agreement link.
        open(LicenseAgreementActivity.class, nextOf(aboutBefore, R.id.tv_about_agreement));
        HelpActivityBeforeLogin helpBefore = click(login, R.id.helpIcon, HelpActivityBeforeLogin.class);
        // Before login, help loads the URL held in the helpURL string.
        assertEquals(helpBefore.getString(R.string.helpURL),
                shadowOf((WebView) helpBefore.findViewById(R.id.helpWebView)).getLastLoadedUrl());

        TMSettings settings = settingsOf("alice");
        AboutActivity about = click(settings, R.id.aboutLayoutPanel, AboutActivity.class);
        // After login, the about screen shows a server version read during the session.
        assertFalse(((TextView) about.findViewById(R.id.tv_server_version)).getText().toString().isEmpty());
        open(LicenseAgreementActivity.class, nextOf(about, R.id.tv_about_agreement));
        HelpWebViewActivity help = click(settings, R.id.helpLayoutPanel, HelpWebViewActivity.class);
        // After login, help loads the copy bundled in the app's assets.
        assertEquals("file:///android_asset/help/index.html",
                shadowOf((WebView) help.findViewById(R.id.helpWebView)).getLastLoadedUrl());
    }

    private static Intent nextOf(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        // Returns the intent started by the click, null if none.
        return shadowOf(screen).getNextStartedActivity();
    }

    // ----- rules and branches

    @Test
    public void preferencesSavedOfflineStayOnTheDeviceAndSayTheTimeframeWaits() {
        // Only group-by-project and the completed-activity timeframe are changed.
        Preferences preferences = click(settingsOf("alice"), R.id.preferencesLayoutPanel, Preferences.class);
        preferences.findViewById(R.id.group_tasks_by_project).performClick();
        ((Spinner) preferences.findViewById(R.id.tf_all_completed_activities)).setSelection(3);
        // Runs the posted spinner selection callback before going offline, so the screen has the
        // new timeframe.
        shadowOf(Looper.getMainLooper()).idle();
        setOnline(false);
        shadowOf(preferences).clickMenuItem(R.id.action_save);

        // Offline, the screen finishes straight away with no wait for a server.
        assertTrue(preferences.isFinishing());
        // The toast says the timeframe change waits for a connection.
        assertEquals(preferences.getString(R.string.no_connection_message_activity_completed_format), ShadowToast.getTextOfLatestToast());
        android.content.SharedPreferences stored = preferences.getSharedPreferences("version.info", Context.MODE_PRIVATE);
        // The preferences are kept on the device and marked as pending for the server.
        assertTrue(stored.getBoolean("isPendingSettings", false));
        assertTrue(stored.getBoolean("groupByProject", false));
        // The timeframe is not kept locally, unlike group-by-project.
        assertFalse(stored.contains("teamMemberAllTimeframeForCompleted"));
        // Nothing reached the server while offline.
        assertFalse(aliceSettings().has("teamMemberGroupByProjectFlag"));
    }

    private static void lockProject(long projectObjectId, boolean locked) {
        for (com.google.gson.JsonElement project : StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject()
                .getAsJsonArray("projects")) {
            if (project.getAsJsonObject().get("projectObjectId").getAsLong() == projectObjectId) {
                // Sets the lock flag in that project's settings in the server state.
                project.getAsJsonObject().getAsJsonObject("settings").addProperty("isLocked", locked);
            }
        }
    }

    @Test
    public void anUpdateTheServerRefusedShowsItsErrorAndIsSentAgainFromTheList() {
        ListActivitiesActivity tasks = open(ListActivitiesActivity.class, logIn("alice"));
        setOnline(false);
        updateOffline(tasks, "Site survey", 20);
        // The project is locked after the update is queued and before it is sent, so the server
        // refuses it during the sync.
        lockProject(4501, true);
        setOnline(true);
        Robolectric.buildService(NetworkStatusService.class).create().get().onStartJob(null);
        // The flag clears when the sync ends, even when the item is refused.
        waitFor("the sync", SettingsJobsTest::queueSent);
        // The refused item stays in the queue with the server's error message.
        assertTrue(TeamMemberApplication.getAppFactory().getPendingItemDAO().retrieve().get(0).getErrormsg() != null);

        PendingItemsActivity pending = fromDrawer(tasks, R.string.pendingItems, PendingItemsActivity.class);
        ListView list = pending.findViewById(R.id.pending_items_list);
        // A refused row shows its error view.
        View error = list.getAdapter().getView(0, null, list).findViewById(R.id.errormsg);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the error shows the server's message in a dialog.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("The project Terminal Upgrade is locked"));

        // Unlocked before the retry, so the second send is accepted.
        lockProject(4501, false);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog button posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // The retry is sent to the app as a service start with the pendingitem.resync action.
        Intent resync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("pendingitem.resync", resync.getAction());
        // The IntentService is built with that intent and its intent handling is run directly.
        Robolectric.buildIntentService(NetworkConnectivityIntentService.class, resync).create().handleIntent();
        // The list empties once the resync has sent the item.
        waitFor("the list after the resync", () -> list.getAdapter().getCount() == 0);
        assertEquals(20.0, assignment(5001, "alice").get("remainingUnits").getAsDouble(), 0.001);
    }

    @Test
    public void timesheetOnlyUserHasNoDataResetAndOnlyTimesheetReminders() {
        // Granted up front, as reminderServiceBound does for the other reminder tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // This user's data load leads to the timesheet summary rather than the task list.
        TMSettings settings = fromDrawer(open(TimesheetSummaryActivity.class, logIn("tina")), R.string.settings, TMSettings.class);
        // Data reset is hidden from this user.
        assertEquals(View.GONE, settings.findViewById(R.id.dataresetLayoutPanel).getVisibility());
        Reminders reminders = click(settings, R.id.reminderLayoutPanel, Reminders.class);
        assertEquals(View.GONE, reminders.findViewById(R.id.taskStartParent).getVisibility());
        assertEquals(View.GONE, reminders.findViewById(R.id.taskEndParent).getVisibility());
        // Only the timesheet reminder row is shown to this user.
        assertEquals(View.VISIBLE, reminders.findViewById(R.id.timesheetParent).getVisibility());
    }
}
