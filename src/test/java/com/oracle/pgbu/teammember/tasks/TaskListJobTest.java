package com.oracle.pgbu.teammember.tasks;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.activity;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.assignment;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.logInToMyTasks;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.UpdateActivity;
import com.oracle.pgbu.teammember.model.NavDrawerItem;

import com.google.gson.JsonElement;

import stubserver.StubServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My tasks: the task list grouped by project with the count of each status, opening a task, and completing tasks
 * from the list.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TaskListJobTest extends StandInServerTest {

    @Test
    public void taskUserSeesTasksGroupedByProjectWithCountsAndOpensOne() {
        logInToMyTasks("alice");
        // the user groups tasks by project (the Preferences screen keeps the choice there) and opens My tasks again
        RuntimeEnvironment.getApplication().getSharedPreferences("version.info", 0).edit()
                .putBoolean("groupByProject", true).putBoolean("groupByWbs", false).commit();
        // A new list is built after the commit because the grouping flags are read from the
        // preferences when the screen is created; commit writes both flags synchronously, so this
        // activity sees them.
        ListActivitiesActivity list = Robolectric.buildActivity(ListActivitiesActivity.class).setup().get();
        // Header rows are BaseTask items with no object id, shown as "# name"; grouped by project,
        // each project header comes before its own tasks.
        assertEquals(List.of("# Depot Refit", "Order parts", "# Terminal Upgrade", "Design review", "Site survey"), rows(list));
        // Three task rows across the two project headers give an All count of 3, and none of them
        // is completed yet.
        assertEquals("3", ((TextView) list.findViewById(R.id.all_count)).getText().toString());
        assertEquals("0", ((TextView) list.findViewById(R.id.completed_count)).getText().toString());
        // the drawer marks My tasks, the page shown, though it has no Rejected page before it
        ListView drawer = list.findViewById(R.id.nav_drawer_list);
        // Item 0 of the drawer is My tasks, which is the page this list shows.
        assertEquals(list.getString(R.string.my_tasks), ((NavDrawerItem) drawer.getAdapter().getItem(0)).getTitle());
        TextView page = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.title);
        assertEquals(list.getColor(R.color.selectedItemColor), page.getCurrentTextColor());

        // Position 4 of the rows above is Site survey, after one header, one task and a second
        // header; the name on the update screen confirms it.
        list.getListView().performItemClick(null, 4, 4);
        // nextStarted hands back the intent the list started, and open builds the task screen from
        // it.
        UpdateActivity update = open(UpdateActivity.class, nextStarted(list));
        // settle lets the task screen's chain of loading calls finish before its fields are read.
        AppTestSupport.settle();
        assertEquals("Site survey", ((TextView) update.findViewById(R.id.activity_name_text)).getText().toString());
        assertNull(update.findViewById(R.id.toolbar));
    }

    @Test
    public void aTaskWhoseNameHoldsABraceIsListedWithTheOtherTasks() {
        activity(5002).addProperty("activityName", "Design review {draft");
        ListActivitiesActivity list = logInToMyTasks("alice");
        // containsAll ignores the order and the header rows; the rows themselves are the failure
        // message.
        assertTrue(rows(list).toString(), rows(list).containsAll(List.of("Design review {draft", "Order parts", "Site survey")));
    }

    /** The row of that task as the list shows it. */
    private static View row(ListActivitiesActivity list, String name) {
        // A one-slot array lets the lambda hand back the view it finds, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        // getChildAt counts only the children on screen, so the adapter position is shifted by the
        // first visible position. It returns null while the row is not laid out or is scrolled
        // away, and waitFor retries until it is not. A name missing from the rows gives indexOf
        // -1, which also yields null.
        waitFor("the row of " + name, () -> (row[0] = list.getListView().getChildAt(
                rows(list).indexOf(name) - list.getListView().getFirstVisiblePosition())) != null);
        return row[0];
    }

    @Test
    public void checkedTasksAreCompletedOnTheServerByTheBulkAction() {
        ListActivitiesActivity list = logInToMyTasks("alice");
        // Bulk edit has to be switched on first so that each row shows its select checkbox.
        shadowOf(list).clickMenuItem(R.id.action_bulk_edit);
        row(list, "Design review").findViewById(R.id.select_checkbox).performClick();
        row(list, "Order parts").findViewById(R.id.select_checkbox).performClick();
        shadowOf(list).clickMenuItem(R.id.action_complete);
        // The success toast only appears once the server has answered, so it marks the end of the
        // bulk call.
        waitFor("the toast", () -> list.getString(R.string.tasks_completed_message).equals(ShadowToast.getTextOfLatestToast()));
        // Design review is checked through assignment 6003 of activity 5002, and Order parts
        // through activity 5102 itself, whose remaining duration is also brought to zero.
        assertTrue(assignment(5002, 6003).get("completed").getAsBoolean());
        assertTrue(activity(5102).get("completed").getAsBoolean());
        assertEquals(0, activity(5102).get("remainingDuration").getAsDouble(), 0.001);
    }

    @Test
    public void aBulkCompletionTheServerRefusesForOneTaskShowsTheErrorAndNoSuccess() {
        ListActivitiesActivity list = logInToMyTasks("alice");
        // Design review's project is locked on the server meanwhile: its completion is refused, Order parts' is not
        for (JsonElement project : StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject().getAsJsonArray("projects")) {
            if (project.getAsJsonObject().get("projectObjectId").getAsLong() == 4501) {
                project.getAsJsonObject().getAsJsonObject("settings").addProperty("isLocked", true);
            }
        }
        shadowOf(list).clickMenuItem(R.id.action_bulk_edit);
        row(list, "Design review").findViewById(R.id.select_checkbox).performClick();
        row(list, "Order parts").findViewById(R.id.select_checkbox).performClick();
        shadowOf(list).clickMenuItem(R.id.action_complete);
        // The wait is on Order parts, the accepted half, because the refused task never changes on
        // the server.
        waitFor("the completion of Order parts", () -> activity(5102).get("completed").getAsBoolean());
        AppTestSupport.settle();
        // The refusal leaves an error dialog showing, and no success toast is raised for the half
        // that went through.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTaskSwipedToTheRightAndThenACheckedOneAreCompletedOnTheServer() {
        ListActivitiesActivity list = logInToMyTasks("alice");
        View row = row(list, "Design review");
        // Half the row height keeps every touch inside the row.
        float y = row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Twelve moves, x from 30 to 250 in steps of 20, each timed x milliseconds after the down
        // event, make a steady drag to the right.
        for (int x = 30; x <= 250; x += 20) {
            row.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift comes at x 250, 300 ms after the touch began.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 250, y, 0));
        // the row slides back as the device draws its frames
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms advance the main looper by about 960 ms, and each frame draws the
        // list once.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.getListView().draw(canvas);
        }
        // The swipe alone completes Design review, confirmed by the same toast the bulk action
        // raises.
        waitFor("the toast", () -> list.getString(R.string.tasks_completed_message).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(assignment(5002, 6003).get("completed").getAsBoolean());
        // then on the same list a ticked task is offered Complete and completed by it
        shadowOf(list).clickMenuItem(R.id.action_bulk_edit);
        row(list, "Order parts").findViewById(R.id.select_checkbox).performClick();
        // Idling lets the checkbox click update the toolbar menu before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Complete must be visible once a row is ticked, even after a swipe has already completed
        // a task on this list.
        assertTrue(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_complete).isVisible());
        shadowOf(list).clickMenuItem(R.id.action_complete);
        waitFor("the second completion", () -> activity(5102).get("completed").getAsBoolean());
    }
}
