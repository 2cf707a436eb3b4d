/*
 * Tests what the task update screen opens beyond the task itself: the related tasks list with its
 * tabs, and, for the task's owner, the other resources' assignments and their editing. A batch
 * fetch of related items through `AsyncApi` is also driven directly, with 600 ids. Screens are
 * chained through the next started intent. Dialogs are driven on Robolectric's main looper, which
 * must be idled before each dialog can be read or its value applied. Each saved edit is checked
 * against the server's JSON, and a refused save is checked through the alert it raises.
 */
package com.oracle.pgbu.teammember.tasks;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.assignment;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.logInToMyTasks;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.openTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.activities.AssignmentDetailActivity;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.ListAssignmentsActivity;
import com.oracle.pgbu.teammember.activities.RelatedTasksActivity;
import com.oracle.pgbu.teammember.activities.UpdateActivity;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.rest.AsyncApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * From a task's update screen: its related tasks, and the assignments of the other resources on a task the user owns.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RelatedAndOtherAssignmentsJobTest extends StandInServerTest {

    @Test
    public void relatedTasksShowThePredecessorWithItsProgress() {
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Design review");
        // The view with id `earlyStartDate` serves as the related tasks row. It becomes visible
        // only after the task's relations are loaded, hence the wait before the click.
        View related = update.findViewById(R.id.earlyStartDate);
        waitFor("the related tasks row", () -> related.getVisibility() == View.VISIBLE);
        related.performClick();
        // The screen is built through an `ActivityController` kept in a variable, not through
        // `open`, because the test later calls `recreate` on that controller.
        ActivityController<RelatedTasksActivity> controller =
                Robolectric.buildActivity(RelatedTasksActivity.class, nextStarted(update)).setup();
        RelatedTasksActivity screen = controller.get();

        ListView list = screen.findViewById(R.id.step_list_view);
        // The adapter builds the first row directly, with no convert view, so no layout pass of
        // the list is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Site survey", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        // Only the end of the text is checked, since the relationship type comes last in that
        // view.
        assertTrue(((TextView) row.findViewById(R.id.relationshipText)).getText().toString().endsWith("Finish to Start"));
        LinearLayout chart = row.findViewById(R.id.chartLayoutResources);
        // A pie chart whose first child has a width of 0 or less would not be visible, so the test
        // asserts a positive width.
        assertTrue("the pie chart has a width", chart.getChildAt(0).getLayoutParams().width > 0);

        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        // After the second tab is selected, the empty view must show the no-successors text,
        // because the task has none.
        assertEquals(screen.getString(R.string.txt_no_successors),
                ((TextView) screen.findViewById(R.id.no_related_tasks)).getText().toString());
        // a rotation keeps the successors tab shown
        TabLayout tabs = controller.recreate().get().findViewById(R.id.tabs);
        // Tab index 1 is the successors tab selected before the recreate.
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void relatedItemsOfAListOfManyTasksAreAllFetched() {
        // The login is kept only for its side effects, since `AsyncApi` below runs without any
        // screen.
        logInToMyTasks("alice");
        // 600 task ids of ten digits: a batch of 400 of them makes a URL over the length limit, which is split
        List<String> ids = new ArrayList<>();
        // The ids start at 1000000000 and are counted up to 1000000599, giving 600 distinct ids of
        // ten digits each.
        for (long id = 1000000000L; ids.size() < 600; id++) {
            ids.add(String.valueOf(id));
        }
        // A one-element array lets the anonymous class write the total. The start value of -1
        // marks that no result has come yet, since an empty result would sum to 0.
        int[] fetched = {-1};
        new AsyncApi() {
            @Override
            public void onPostExecute(ArrayList<JSONArray> results) {
                // Every batch comes back as its own `JSONArray`, and their lengths are summed. If
                // a batch were lost, the total would fall below 600.
                fetched[0] = results.stream().mapToInt(JSONArray::length).sum();
            }
        }.execute(ids);
        waitFor("the related items", () -> fetched[0] >= 0);
        assertEquals(600, fetched[0]);
    }

    /** adam owns "Inspect cranes" (his own assignment to it is a second row of that name): opens the task's row. */
    private static UpdateActivity openInspectCranes() {
        ListActivitiesActivity list = logInToMyTasks("adam");
        int row = 0;
        // The loop stops at the first row named "Inspect cranes" with a null assignment object id.
        // That row is the task itself, not adam's assignment of the same name.
        while (!"Inspect cranes".equals(((BaseTask) list.getListView().getAdapter().getItem(row)).getActivityName())
                || ((BaseTask) list.getListView().getAdapter().getItem(row)).getAssignmentObjectId() != null) {
            row++;
        }
        // Both the position and the id passed are the row index found above.
        list.getListView().performItemClick(null, row, row);
        UpdateActivity update = open(UpdateActivity.class, nextStarted(list));
        AppTestSupport.settle();
        // The other resources row is shown only once the task's other assignments are loaded. The
        // helper waits for it before returning.
        View others = update.findViewById(R.id.otherAssignmentsDetailsLayout);
        waitFor("the other resources row", () -> others.getVisibility() == View.VISIBLE);
        return update;
    }

    /** Opens tina's assignment from the task's other resources and picks 2 days of remaining duration. */
    private static AssignmentDetailActivity editTinasAssignment(UpdateActivity update) {
        update.findViewById(R.id.otherAssignmentsDetailsLayout).performClick();
        ListAssignmentsActivity assignments = open(ListAssignmentsActivity.class, nextStarted(update));
        ListView rows = assignments.findViewById(R.id.assignments_list);
        // The helper depends on the task having exactly two other assignments, which is why the
        // count must reach 2.
        waitFor("the assignments", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // With exactly two rows, tina is at index 0 if the first row's resource name matches, and
        // otherwise at index 1.
        int tina = ((BaseOtherAssignments) rows.getAdapter().getItem(0)).getResourceName().equals("Tina Torres") ? 0 : 1;
        rows.performItemClick(null, tina, tina);
        AssignmentDetailActivity detail = open(AssignmentDetailActivity.class, nextStarted(assignments));
        assertEquals("Tina Torres", ((TextView) detail.findViewById(R.id.detail_activity_name_value)).getText().toString());

        detail.findViewById(R.id.detail_remaining_duration_value).performClick();
        // The click posts the dialog to the main looper, so the looper must be idled before
        // `getLatestDialog` can return it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.NumberPicker1)).setValue(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled again so that the positive button's handler has written the picked
        // value into the detail screen before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void theOwnerEditsAnotherResourcesAssignmentAndSavesIt() {
        UpdateActivity update = openInspectCranes();
        // The task's other assignments count shows 2, the same two rows the helper waits for.
        assertEquals("2", ((TextView) update.findViewById(R.id.taskOtherAssignments)).getText().toString());
        // the owner's fourth field, the expected finish, stands under its own name
        assertEquals(update.getString(R.string.expected_finish_date),
                ((TextView) update.findViewById(R.id.rem_duration_title)).getText().toString());
        AssignmentDetailActivity detail = editTinasAssignment(update);
        assertEquals("2d", ((TextView) detail.findViewById(R.id.detail_remaining_duration_value)).getText().toString().trim());
        // The save menu item is visible here, because adam owns the task.
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.action_save_activity).isVisible());
        shadowOf(detail).clickMenuItem(R.id.action_save_activity);
        waitFor("the save", detail::isFinishing);
        // The 2 days picked in the dialog reach the server as 16. The assertion compares within
        // 0.001, because the value is read as a double.
        assertEquals(16, assignment(5101, 6101).get("remainingDuration").getAsDouble(), 0.001);
    }

    @Test
    public void aSaveTheServerRefusesIsReportedAndTheAssignmentStaysOpen() {
        // The assignment is opened and edited first, and only then removed on the server, so the
        // save is made against an assignment that no longer exists.
        AssignmentDetailActivity detail = editTinasAssignment(openInspectCranes());
        // meanwhile tina's assignment is removed on the server
        TaskScreens.activity(5101).getAsJsonArray("assignments").remove(assignment(5101, 6101));
        shadowOf(detail).clickMenuItem(R.id.action_save_activity);
        // The server's refusal text must reach the user in an alert.
        assertEquals("The assignment no longer exists", AppTestSupport.alertText());
        // The detail screen must not finish, so the user's edit stays on screen after the refusal.
        assertTrue(!detail.isFinishing());
    }
}
