package com.oracle.pgbu.teammember.settings;

import static com.oracle.pgbu.teammember.AppTestSupport.logIn;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;

import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.Reminders;
import com.oracle.pgbu.teammember.activities.TMSettings;
import com.oracle.pgbu.teammember.activities.TaskEndReminderActivity;
import com.oracle.pgbu.teammember.activities.UpdateActivity;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.NavDrawerItem;
import com.oracle.pgbu.teammember.services.ReminderService;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * A task reminder, from the app's start: the user turns on the reminder at the finish of started tasks, the app
 * schedules one at the remaining early finish the server sends for alice's "Site survey", and when it is due its
 * notification opens the task.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TaskReminderJobTest {

    /** The reminder rows' spinners select again from their listener: they select once, as on a device. */
    private static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";

    @BeforeClass
    public static void startServer() {
        System.setProperty(REAL_SPINNER_SELECTION, "true");
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
        System.clearProperty(REAL_SPINNER_SELECTION);
    }

    @Before
    public void newProcess() throws Exception {
        StubServer.reset();
        AppTestSupport.newProcess();
    }

    @Test
    public void aTaskEndReminderIsScheduledAndItsNotificationOpensTheTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ReminderService service = Robolectric.buildService(ReminderService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ReminderService.class),
                new ComponentName(app, ReminderService.class), service.onBind(null));
        ListActivitiesActivity tasks = open(ListActivitiesActivity.class, logIn("alice"));
        ListView drawer = tasks.findViewById(R.id.nav_drawer_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (tasks.getString(R.string.settings).equals(((NavDrawerItem) drawer.getItemAtPosition(i)).getTitle())) {
                drawer.performItemClick(null, i, i);
            }
        }
        TMSettings settings = open(TMSettings.class, shadowOf(tasks).getNextStartedActivity());
        settings.findViewById(R.id.reminderLayoutPanel).performClick();
        Reminders reminders = open(Reminders.class, shadowOf(settings).getNextStartedActivity());

        // task end: one reminder at the finish time
        reminders.findViewById(R.id.taskEndParent).performClick();
        ShadowActivity.IntentForResult endRequest = shadowOf(reminders).getNextStartedActivityForResult();
        TaskEndReminderActivity taskEnd = open(TaskEndReminderActivity.class, endRequest.intent);
        ListView rows = taskEnd.findViewById(R.id.listview);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.reminderSwitch).performClick();
        taskEnd.onBackPressed();
        List<WorkInfo> due = WorkManager.getInstance(app).getWorkInfosByTag("End_5001").get();
        assertEquals(1, due.size());

        WorkManagerImpl.getInstance(app).startWork(new StartStopToken(new WorkGenerationalId(due.get(0).getId().toString(), 0)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the reminder notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.reminder_task_end_text), shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UpdateActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Site survey", ((BaseTask) tap.getSerializableExtra("remind_this_task")).getActivityName());
    }
}
