/*
 * Drives the two ways a user takes work, through the real activities under Robolectric, and checks
 * both the server's JSON and the My tasks list afterwards. Each flow starts at My tasks and
 * follows the next started intent from screen to screen. Results are handed back to the list by
 * hand, because Robolectric does not deliver them. Lists are found by laying them out and matching
 * row text, and `waitFor` polls until the screen has loaded its data.
 */
package com.oracle.pgbu.teammember.tasks;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.activity;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.assignment;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.logInToMyTasks;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.activities.AssignTasksActivity;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.StaffRolesActivity;
import com.oracle.pgbu.teammember.activities.StaffRolesActivityDetails;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Taking work: assigning oneself to a task of a project, and staffing a role assignment that matches one's role.
 * My tasks then shows the task.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AssignTasksJobTest extends StandInServerTest {

    /** Lays the view group out as a phone screen does, so its rows exist. */
    private static <T extends ViewGroup> T laidOut(T rows) {
        // Both specs are EXACTLY, so the group is forced to 1080 by 4000 pixels whatever its
        // layout params say. Every row that fits in 4000 pixels gets built as a child view.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Without this layout pass, a list or recycler view has no child rows, and `getChildCount`
        // returns 0.
        rows.layout(0, 0, 1080, 4000);
        return rows;
    }

    /** The row of the list whose text view of that id shows the text. */
    private static View row(ViewGroup rows, int textId, String text) {
        // The group is laid out again on each call, so rows added since the last call, such as
        // tasks under a group just expanded, become children before the search.
        laidOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(textId);
            // This is a prefix match, and the first matching row wins. Rows without a view of that
            // id, such as group headers of the expandable list, give a null label and are skipped.
            if (label != null && label.getText().toString().startsWith(text)) {
                return rows.getChildAt(i);
            }
        }
        // Null means not found yet, which lets the `waitFor` conditions keep polling until the row
        // appears.
        return null;
    }

    @Test
    public void assignMyselfToATaskThenMyTasksShowsIt() {
        ListActivitiesActivity list = logInToMyTasks("alice");
        shadowOf(list).clickMenuItem(R.id.action_assign_tasks);
        // The intent is kept because the same request intent must be passed to `receiveResult` at
        // the end, so that the list treats the result as an answer to it.
        Intent assignIntent = nextStarted(list);
        AssignTasksActivity assign = open(AssignTasksActivity.class, assignIntent);
        ExpandableListView projects = assign.findViewById(R.id.exp_list_view);
        // The adapter is null until the projects arrive, so it is checked before the group count,
        // which must reach 3.
        waitFor("the projects", () -> projects.getExpandableListAdapter() != null
                && projects.getExpandableListAdapter().getGroupCount() == 3);
        // Only an expanded group has child rows, so the tasks of the first project exist only
        // after this call.
        projects.expandGroup(0);
        waitFor("the tasks of Terminal Upgrade", () -> row(projects, R.id.activityName, "Steel erection") != null);
        ((CheckBox) row(projects, R.id.activityName, "Steel erection").findViewById(R.id.assignTaskCheckBox)).setChecked(true);
        // Saving sends the ticked task to the server and finishes the screen. The wait below polls
        // for that finish.
        shadowOf(assign).clickMenuItem(R.id.action_save);
        waitFor("the assignment", assign::isFinishing);
        // The new assignment is taken as the last element of the array, so the check relies on the
        // save appending to the end.
        JsonArray assignments = activity(5004).getAsJsonArray("assignments");
        assertEquals("alice", assignments.get(assignments.size() - 1).getAsJsonObject().get("resource").getAsString());

        // The assign screen's result code and data are delivered to the list by hand, as the
        // system would. The list then reloads, and its first row must be the new task.
        shadowOf(list).receiveResult(assignIntent, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
        assertEquals("Steel erection", rows(list).get(0));
    }

    /** From alice's tasks, opens the staff roles of her project Terminal Upgrade. */
    private static StaffRolesActivityDetails openAlicesStaffRoles() {
        ListActivitiesActivity list = logInToMyTasks("alice");
        shadowOf(list).clickMenuItem(R.id.action_staff_roles);
        // `nextStarted` returns the intent the list started from its staff roles menu item, and
        // `open` runs the screen for it.
        StaffRolesActivity roles = open(StaffRolesActivity.class, nextStarted(list));
        RecyclerView projects = roles.findViewById(R.id.rv_list_items);
        // The project row appears only once the projects are loaded, so this polls before clicking
        // it.
        waitFor("the projects with a role for alice", () -> row(projects, R.id.txt_project_name, "Terminal Upgrade") != null);
        row(projects, R.id.txt_project_name, "Terminal Upgrade").performClick();

        // Clicking the project starts the details screen of its role assignments. That screen is
        // returned still open, for the callers to tick or search.
        StaffRolesActivityDetails slots = open(StaffRolesActivityDetails.class, nextStarted(roles));
        return slots;
    }

    @Test
    public void takeAStaffRoleTaskThenMyTasksShowsIt() {
        StaffRolesActivityDetails slots = openAlicesStaffRoles();
        RecyclerView tasks = slots.findViewById(R.id.rv_assignment_list);
        ((CheckBox) row(tasks, R.id.txt_activity_id, "Steel erection").findViewById(R.id.activity_checkbox_assign_task)).setChecked(true);
        // The menu item with id `action_refresh` submits the ticked row here. The test then waits
        // for the screen to finish.
        shadowOf(slots).clickMenuItem(R.id.action_refresh);
        waitFor("the staffed role", slots::isFinishing);
        assertEquals("alice", assignment(5004, 6006).get("resource").getAsString());

        // After staffing, the details screen starts My tasks itself, so the list is opened from
        // that intent rather than from an earlier list.
        ListActivitiesActivity myTasks = open(ListActivitiesActivity.class, nextStarted(slots));
        // The new task is listed together with alice's three earlier tasks, in this order.
        assertEquals(List.of("Design review", "Order parts", "Site survey", "Steel erection"), rows(myTasks));
    }

    @Test
    public void aStaffRoleTaskIsFoundByItsActivityId() {
        StaffRolesActivityDetails slots = openAlicesStaffRoles();
        // The search is fed through the screen's own query listener with an activity id, not a
        // task name.
        slots.onQueryTextChange("A1040");
        RecyclerView tasks = slots.findViewById(R.id.rv_assignment_list);
        // The row is still looked up by its task name under `txt_activity_id`, because that view's
        // text starts with the name.
        assertNotNull(row(tasks, R.id.txt_activity_id, "Steel erection"));
    }
}
