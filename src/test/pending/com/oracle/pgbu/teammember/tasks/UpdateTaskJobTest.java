package com.oracle.pgbu.teammember.tasks;

import static com.oracle.pgbu.teammember.tasks.TaskScreens.logInToMyTasks;
import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.UpdateActivity;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Updating a task: the save reaches the stand-in server, and offline it is kept as a pending item.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateTaskJobTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void newProcess() throws Exception {
        StubServer.reset();
        AppTestSupport.newProcess();
    }

    /** Opens the task of that name from My tasks. */
    private static UpdateActivity openTask(ListActivitiesActivity list, String name) {
        ListAdapter adapter = list.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((BaseTask) adapter.getItem(i)).getActivityName())) {
                list.getListView().performItemClick(null, i, i);
                return open(UpdateActivity.class, nextStarted(list));
            }
        }
        throw new AssertionError("no task " + name);
    }

    /** Sets the whole-number part of the open number picker and presses its Set button. */
    private static void pickNumber(int whole) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.NumberPicker1)).setValue(whole);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject assignment(long activityObjectId, long assignmentObjectId) {
        for (JsonElement db : StubServer.state().getAsJsonArray("databases")) {
            for (JsonElement a : db.getAsJsonObject().getAsJsonArray("activities")) {
                if (a.getAsJsonObject().get("activityObjectId").getAsLong() == activityObjectId) {
                    for (JsonElement asg : a.getAsJsonObject().getAsJsonArray("assignments")) {
                        if (asg.getAsJsonObject().get("assignmentObjectId").getAsLong() == assignmentObjectId) {
                            return asg.getAsJsonObject();
                        }
                    }
                }
            }
        }
        throw new AssertionError("no assignment " + assignmentObjectId);
    }

    @Test
    public void updatingTimeLeftReachesTheServerAndIsQueuedOffline() {
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Site survey");
        update.findViewById(R.id.time_left_value).performClick();
        pickNumber(2);
        shadowOf(update).clickMenuItem(R.id.team_member_save_activity);
        waitFor("the saved time left", () -> assignment(5001, 6001).get("remainingUnits").getAsDouble() != 24);
        double saved = assignment(5001, 6001).get("remainingUnits").getAsDouble();
        assertEquals(0, saved % 2, 0.001);

        // offline the same save is kept as a pending item for the task
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        UpdateActivity offline = openTask(Robolectric.buildActivity(ListActivitiesActivity.class).setup().get(), "Site survey");
        offline.findViewById(R.id.time_left_value).performClick();
        pickNumber(3);
        shadowOf(offline).clickMenuItem(R.id.team_member_save_activity);
        shadowOf(Looper.getMainLooper()).idle();
        List<PendingItemBean> pending = TeamMemberApplication.getAppFactory().getPendingItemDAO().retrieve();
        assertEquals(1, pending.size());
        assertEquals("5001", pending.get(0).getTaskId());
        assertEquals(saved, assignment(5001, 6001).get("remainingUnits").getAsDouble(), 0.001);
    }
}
