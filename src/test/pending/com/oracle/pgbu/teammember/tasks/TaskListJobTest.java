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
 * My tasks: the task list grouped by project with the count of each status, and opening a task.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TaskListJobTest {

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

    /** The rows of the list: project headers (no object id) followed by their tasks. */
    private static List<String> rows(ListActivitiesActivity list) {
        ListAdapter adapter = list.getListView().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            BaseTask row = (BaseTask) adapter.getItem(i);
            rows.add(row.getObjectId() == null ? "# " + row.getProjectName() : row.getActivityName());
        }
        return rows;
    }

    @Test
    public void taskUserSeesTasksGroupedByProjectWithCountsAndOpensOne() {
        logInToMyTasks("alice");
        // the user groups tasks by project (the Preferences screen keeps the choice there) and opens My tasks again
        RuntimeEnvironment.getApplication().getSharedPreferences("version.info", 0).edit()
                .putBoolean("groupByProject", true).putBoolean("groupByWbs", false).commit();
        ListActivitiesActivity list = Robolectric.buildActivity(ListActivitiesActivity.class).setup().get();
        assertEquals(List.of("# Depot Refit", "Order parts", "# Terminal Upgrade", "Design review", "Site survey"), rows(list));
        assertEquals("3", ((TextView) list.findViewById(R.id.all_count)).getText().toString());
        assertEquals("0", ((TextView) list.findViewById(R.id.completed_count)).getText().toString());

        list.getListView().performItemClick(null, 4, 4);
        UpdateActivity update = open(UpdateActivity.class, nextStarted(list));
        assertEquals("Site survey", ((TextView) update.findViewById(R.id.activity_name_text)).getText().toString());
        assertNull(update.findViewById(R.id.toolbar));
    }

}
