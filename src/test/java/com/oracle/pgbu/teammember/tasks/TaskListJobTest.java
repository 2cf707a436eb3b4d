package com.oracle.pgbu.teammember.tasks;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.logInToMyTasks;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.UpdateActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * My tasks: the task list grouped by project with the count of each status, and opening a task.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TaskListJobTest extends TaskJobTest {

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
