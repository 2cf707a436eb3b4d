/*
 * Checks that the filter screen changes which tasks My tasks shows, and that the search bar
 * narrows the list further. The filter screen is opened from the list's menu on one tab. Its rows
 * are ticked by their text, and its result is handed back to the list by hand. Robolectric's main
 * looper is idled after each step, so posted work has run before the rows are read. The server
 * data is sometimes changed before login to create a flag or a second code value.
 */
package com.oracle.pgbu.teammember.tasks;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.activity;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.assignment;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.logInToMyTasks;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.TaskFilterActivity;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Filtering and searching My tasks: the filter screen the list opens (project, location, codes, status) and the
 * search bar.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TaskFilterJobTest extends StandInServerTest {

    @Before
    public void grantLocation() {
        // This runs before every test and grants fine and coarse location to the app, so the app's
        // location permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens the filter screen from the list's menu, on the tab of that index. */
    private static TaskFilterActivity openFilter(ListActivitiesActivity list, int tab) {
        shadowOf(list).clickMenuItem(R.id.action_filter);
        TaskFilterActivity filter = open(TaskFilterActivity.class, nextStarted(list));
        // Waiting 200 ms on the looper runs the work that opening posts with a short delay, before
        // a tab is selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((TabLayout) filter.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return filter;
    }

    /** Ticks the check box of the row of the filter list (or of the code list) that shows that text. */
    private static void tick(TaskFilterActivity filter, String text) {
        // The codes tab shows an expandable list instead of the flat list, so the tab on screen
        // decides both the list and the ids of its label and check box.
        boolean codes = filter.findViewById(R.id.filter_expandable_listView).getVisibility() == View.VISIBLE;
        ViewGroup rows = filter.findViewById(codes ? R.id.filter_expandable_listView : R.id.filter_listView);
        // The chosen list is laid out at 1080 by 4000 pixels, so that its rows exist as children
        // before they are searched.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView label = row.findViewById(codes ? R.id.detail_code_value : R.id.textview1);
            // The match is exact, so a row is found only when its whole text equals the given
            // text.
            if (label != null && text.equals(label.getText().toString())) {
                // Clicking the check box toggles it, so ticking a row that is already ticked would
                // clear it.
                row.findViewById(codes ? R.id.detail_code_checkbox : R.id.checkbox1).performClick();
                return;
            }
        }
        // A missing row fails the test at once, rather than saving a filter with nothing ticked.
        throw new AssertionError("no filter row " + text);
    }

    /** Saves the filter and hands its result back to the list, as the system does. */
    private static void save(ListActivitiesActivity list, TaskFilterActivity filter) {
        shadowOf(filter).clickMenuItem(R.id.action_save);
        // The filter screen's own intent stands for the request, and its result code and data go
        // to the list as the system would deliver them.
        shadowOf(list).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterByProjectThenSearchText() {
        ListActivitiesActivity list = logInToMyTasks("alice");
        // Before any filter is set, all three of alice's tasks are listed.
        assertEquals(List.of("Design review", "Order parts", "Site survey"), rows(list));
        TaskFilterActivity filter = openFilter(list, 1);
        tick(filter, "Terminal Upgrade");
        save(list, filter);
        // Only the tasks of the ticked project remain.
        assertEquals(List.of("Design review", "Site survey"), rows(list));

        shadowOf(list).clickMenuItem(R.id.action_search);
        ((EditText) list.findViewById(R.id.search_text)).setText("SURV");
        assertEquals(List.of("Site survey"), rows(list));
    }

    @Test
    public void filterByLocationAndCode() {
        ListActivitiesActivity list = logInToMyTasks("alice");
        TaskFilterActivity filter = openFilter(list, 0);
        tick(filter, "Rail Depot,IL");
        save(list, filter);
        // Only the task at the ticked location remains.
        assertEquals(List.of("Order parts"), rows(list));

        filter = openFilter(list, 0);
        tick(filter, "Airport North,IL");
        ((TabLayout) filter.findViewById(R.id.tabLayout)).getTabAt(5).select();
        tick(filter, "DES");
        save(list, filter);
        // The location ticked on this visit together with the code value DES leaves only "Site
        // survey".
        assertEquals(List.of("Site survey"), rows(list));
    }

    @Test
    public void withNoFilterEveryTaskIsStillListedAfterARestart() throws Exception {
        ListActivitiesActivity list = logInToMyTasks("alice");
        // a new process reads the saved settings, the empty filters among them, back from the database
        Field settings = BaseApplicationSettingService.class.getDeclaredField("settingsService");
        settings.setAccessible(true);
        settings.set(null, null);
        // The list is reopened with its original intent and must still list all three tasks, with
        // no filter dropping them.
        assertEquals(List.of("Design review", "Order parts", "Site survey"),
                rows(open(ListActivitiesActivity.class, list.getIntent())));
    }

    @Test
    public void filterByStatus() {
        // a flag set on the server; the list reads it at login
        JsonArray flaggedBy = new JsonArray();
        flaggedBy.add("alice");
        // The array naming alice is set as `flaggedBy` on one assignment before login, so that
        // task counts as flagged.
        assignment(5002, 6003).add("flaggedBy", flaggedBy);
        ListActivitiesActivity list = logInToMyTasks("alice");
        // Tab 3 holds the statuses.
        TaskFilterActivity filter = openFilter(list, 3);
        tick(filter, "Flagged");
        save(list, filter);
        assertEquals(List.of("Design review"), rows(list));
        // The flagged counter shows 1, matching the one assignment flagged.
        assertEquals("1", ((TextView) list.findViewById(R.id.flagged_count)).getText().toString());

        list.findViewById(R.id.all_bar).performClick();
        // The all bar lists every task again, all 3 of them, even with the status filter saved.
        assertEquals(3, rows(list).size());
    }

    @Test
    public void aSearchOnTheResourceTabOfASavedProjectFilters() {
        ListActivitiesActivity list = logInToMyTasks("alice");
        TaskFilterActivity filter = openFilter(list, 1);
        tick(filter, "Terminal Upgrade");
        save(list, filter);
        // the saved project's tasks have one resource, Alice Adams, whom the search leaves out
        filter = openFilter(list, 4);
        // The resource tab opens with two rows.
        assertEquals(2, filter.getListView().getAdapter().getCount());
        shadowOf(filter).clickMenuItem(R.id.action_search);
        ((SearchView) filter.findViewById(R.id.filter_searchview)).setQuery("tina", false);
        shadowOf(Looper.getMainLooper()).idle();
        // No row matches "tina", so the list is empty.
        assertEquals(0, filter.getListView().getAdapter().getCount());
    }

    @Test
    public void aSearchOnTheCodesTabKeepsEveryMatchingValueOfACode() {
        // Design review gets the Phase value BLD: Phase then has two values with a "d", DES and BLD
        activity(5002).add("codes", JsonParser.parseString("[{\"activityCodeTypeObjectId\": 7001, \"activityCodeObjectId\": 7012}]"));
        ListActivitiesActivity list = logInToMyTasks("alice");
        TaskFilterActivity filter = openFilter(list, 5);
        shadowOf(filter).clickMenuItem(R.id.action_search);
        ((SearchView) filter.findViewById(R.id.filter_searchview)).setQuery("d", false);
        shadowOf(Looper.getMainLooper()).idle();
        tick(filter, "DES");
        tick(filter, "BLD");
        save(list, filter);
        // A task with either ticked value is listed, so both tasks are shown.
        assertEquals(List.of("Design review", "Site survey"), rows(list));
    }
}
