package com.oracle.pgbu.teammember.timesheets;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static com.oracle.pgbu.teammember.timesheets.TimesheetScreens.clickPeriod;
import static com.oracle.pgbu.teammember.timesheets.TimesheetScreens.clickRow;
import static com.oracle.pgbu.teammember.timesheets.TimesheetScreens.logIn;
import static com.oracle.pgbu.teammember.timesheets.TimesheetScreens.menu;
import static com.oracle.pgbu.teammember.timesheets.TimesheetScreens.openForResult;
import static com.oracle.pgbu.teammember.timesheets.TimesheetScreens.pickHours;
import static com.oracle.pgbu.teammember.timesheets.TimesheetScreens.returnResult;
import static com.oracle.pgbu.teammember.timesheets.TimesheetScreens.shownRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ListTimesheetActivitiesActivity;
import com.oracle.pgbu.teammember.activities.TimesheetSubordinateResourceListActivity;
import com.oracle.pgbu.teammember.activities.TimesheetSummaryActivity;
import com.oracle.pgbu.teammember.activities.UpdateTimesheetActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * A resource manager who keeps timesheets (sam, in the stand-in's starting data) opens the timesheet of this week of
 * his subordinate ivy and enters her hours, which the database's timesheet settings allow.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SubordinateTimesheetJobTest {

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
        AppTestSupport.newProcess();
        StubServer.reset();
        TimesheetScreens.countBackgroundWork();
    }

    @After
    public void settle() {
        TimesheetScreens.settle();
    }

    @Test
    public void aManagerEntersHoursOnHisSubordinatesTimesheet() {
        TimesheetSummaryActivity summary = open(TimesheetSummaryActivity.class, logIn("sam"));
        ExpandableListView periods = summary.findViewById(R.id.timesheetPeriodList);
        waitFor("the periods", () -> periods.getExpandableListAdapter() != null);
        clickPeriod(periods, 1);
        ListTimesheetActivitiesActivity timesheet = open(ListTimesheetActivitiesActivity.class, nextStarted(summary));
        ListView rows = timesheet.findViewById(R.id.listView1);
        waitFor("sam's own timesheet", () -> rows.getAdapter() != null);

        menu(timesheet, R.id.menuSubordinateResourceTimesheet);
        TimesheetSubordinateResourceListActivity resources = openForResult(timesheet, TimesheetSubordinateResourceListActivity.class);
        RecyclerView resourceList = resources.findViewById(R.id.recycler_view_list);
        // sam himself and ivy, his one subordinate who keeps timesheets
        waitFor("the resources", () -> resourceList.getAdapter().getItemCount() == 2);
        resourceList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        resourceList.layout(0, 0, 480, 800);
        for (int i = 0; i < 2; i++) {
            View row = resourceList.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.recycler_item)).getText().toString().equals("Ivy Irwin")) {
                row.performClick();
            }
        }
        menu(resources, R.id.action_save);
        returnResult(resources, timesheet);
        waitFor("ivy's timesheet", () -> shownRows(rows).equals(Arrays.asList("C3010 - Grade the yard")));
        assertEquals("Timesheet for Ivy Irwin", ((TextView) timesheet.findViewById(R.id.TimesheetsFor)).getText().toString());

        clickRow(rows, "C3010 - Grade the yard");
        UpdateTimesheetActivity hours = openForResult(timesheet, UpdateTimesheetActivity.class);
        pickHours(hours, 1, false, 6, 0);
        menu(hours, R.id.menu_done);
        returnResult(hours, timesheet);
        menu(timesheet, R.id.menuTimesheetSave);
        waitFor("the save", () -> "Timesheet saved".equals(ShadowToast.getTextOfLatestToast()));
        String kept = ivysTimesheet().getAsJsonArray("assignments").toString();
        assertTrue(kept, kept.contains("\"pendingHourCount\":6.0"));
    }

    private static JsonObject ivysTimesheet() {
        for (JsonElement t : StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject().getAsJsonArray("timesheets")) {
            if (t.getAsJsonObject().get("user").getAsString().equals("ivy")) {
                return t.getAsJsonObject();
            }
        }
        throw new AssertionError("ivy has no timesheet");
    }
}
