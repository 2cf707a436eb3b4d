/*
 * Robolectric tests that drive the app's timesheet screens from login onward and check both what
 * each screen shows and what the stub server's JSON state holds afterwards. Each test gets the
 * Intent that a login helper started, opens the screen it names, acts on views and menus, and then
 * opens the next screen from the intent that screen started (nextStarted, or openForResult and
 * returnResult for screens that hand a result back). Tests that change server data do so before
 * logging in, because the app reads users, settings, periods and timesheets while it loads. The
 * private helpers at the end look up users and timesheets in the first database of
 * StubServer.state(), read back a finished screen's result, and force layout so RecyclerView rows
 * exist.
 */
package com.oracle.pgbu.teammember.timesheets;

import static com.oracle.pgbu.teammember.AppTestSupport.alertText;
import static com.oracle.pgbu.teammember.AppTestSupport.enterCredentials;
import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.settle;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.AddExistingTasksActivity;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.ListTimesheetActivitiesActivity;
import com.oracle.pgbu.teammember.activities.LoginActivity;
import com.oracle.pgbu.teammember.activities.OverheadTimeActivity;
import com.oracle.pgbu.teammember.activities.SummaryActivity;
import com.oracle.pgbu.teammember.activities.TimeSheetStaffRolesActivity;
import com.oracle.pgbu.teammember.activities.TimeSheetStaffRolesDetailsActivity;
import com.oracle.pgbu.teammember.activities.TimesheetSubordinateResourceListActivity;
import com.oracle.pgbu.teammember.activities.TimesheetSummaryActivity;
import com.oracle.pgbu.teammember.activities.UpdateTimesheetActivity;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.model.NavDrawerItem;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSNonWorks;
import com.oracle.pgbu.teammember.model.TSResourceHours;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The timesheet jobs, from the app's start and the login screen on, against the stand-in server,
 * then rules they rest on: a rejected timesheet, entry of one total per period, the login from a
 * timesheet reminder, the hours picker's starting value, a period's label at the year's turn.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TimesheetJobsTest extends StandInServerTest {

    /**
     * Checks that the period list holds three periods in all and that the drawer's first page is
     * Timesheets. It then opens the first period and checks its one row, its status and how the
     * toolbar draws its two text lines at a 320 dp width.
     */
    @Test
    @Config(qualifiers = "w320dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void timesheetUserSeesPeriodsAndOpensOne() {
        // The login lands this user straight on the period list, so the started intent is opened
        // as TimesheetSummaryActivity.
        TimesheetSummaryActivity summary = open(TimesheetSummaryActivity.class, logIn("tina"));
        ExpandableListView periods = summary.findViewById(R.id.timesheetPeriodList);
        // The adapter is only set once the periods have loaded in the background, so the test
        // polls instead of reading it at once.
        waitFor("the periods", () -> periods.getExpandableListAdapter() != null);
        int count = 0;
        // Periods are grouped, so the children of every group are added up; groups of one and two
        // periods, for example, give the 3 expected below.
        for (int group = 0; group < periods.getExpandableListAdapter().getGroupCount(); group++) {
            count += periods.getExpandableListAdapter().getChildrenCount(group);
        }
        assertEquals(3, count);
        // the screen is the drawer's timesheet page
        ListView drawer = summary.findViewById(R.id.nav_drawer_list);
        // Item 0 must be the Timesheets entry, which shows this screen was reached as the drawer's
        // timesheet page.
        assertEquals("Timesheets", ((NavDrawerItem) drawer.getAdapter().getItem(0)).getTitle());

        // last week's period, which tina has submitted
        clickPeriod(periods, 0);
        // The click on the period started the timesheet screen; nextStarted hands over that intent
        // so it can be built here.
        ListTimesheetActivitiesActivity timesheet = open(ListTimesheetActivitiesActivity.class, nextStarted(summary));
        ListView rows = timesheet.findViewById(R.id.listView1);
        waitFor("the timesheet rows", () -> rows.getAdapter() != null);
        assertEquals(Arrays.asList("B2010 - Inspect cranes"), shownRows(rows));
        assertEquals("Submitted", ((TextView) timesheet.findViewById(R.id.textViewStatus)).getText().toString());
        // the bar's title and period read light on it, the period's dates whole at 320 dp
        Toolbar bar = timesheet.findViewById(R.id.toolbar);
        // Idling the main looper lets the toolbar finish its layout pass, so getLayout() below
        // returns the measured text instead of null.
        shadowOf(Looper.getMainLooper()).idle();
        int lines = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                TextView line = (TextView) bar.getChildAt(i);
                lines++;
                // A luminance above 0.5 puts the text colour on the light half of the scale.
                assertTrue(Color.luminance(line.getCurrentTextColor()) > 0.5f);
                // An ellipsis count of 0 on the first line means no characters were cut off to fit
                // the width.
                assertEquals(0, line.getLayout().getEllipsisCount(0));
            }
        }
        // Exactly two TextViews must be found, the title and the period. A missing or extra line
        // fails here even when every found line passed.
        assertEquals(2, lines);
    }

    /**
     * Walks one timesheet through a full cycle: add a task and an overhead code, enter regular and
     * overtime hours, save, submit and withdraw. After each step it compares the screen with the
     * server's copy of period 302.
     */
    @Test
    public void hoursAreEnteredSavedSubmittedAndWithdrawn() {
        // Set before login so the hours screen offers overtime entry, which the overtime pick on
        // day 0 needs.
        user("tina").addProperty("overtimeAllowed", true);
        // the login screen's online switch left off, as a new user leaves it; this week's period,
        // not started yet: its timesheet is started on the way in
        ListTimesheetActivitiesActivity timesheet = openThisWeek(AppTestSupport.logIn("tina"));
        ListView rows = timesheet.findViewById(R.id.listView1);
        TextView status = timesheet.findViewById(R.id.textViewStatus);
        // A period that had not been started shows Active here, because opening it started its
        // timesheet.
        assertEquals("Active", status.getText().toString());

        // Adds the B2010 task row that the hours steps below click.
        addTheExistingTask(timesheet);

        menu(timesheet, R.id.addOverheadTime);
        OverheadTimeActivity overhead = openForResult(timesheet, OverheadTimeActivity.class);
        ListView codes = overhead.findViewById(R.id.listview);
        // Exactly two overhead codes are expected; index 1 is the TRN code that the rows check
        // below expects.
        waitFor("the overhead codes", () -> codes.getAdapter().getCount() == 2);
        codes.getAdapter().getView(1, null, codes).findViewById(R.id.checkBox).performClick();
        menu(overhead, R.id.add_selected);
        returnResult(overhead, timesheet);
        // The rows must appear in this order, the task first and then the overhead code.
        assertEquals(Arrays.asList("Inspect cranes", "TRN"), shownRows(rows));

        clickRow(rows, "Inspect cranes");
        UpdateTimesheetActivity hours = openForResult(timesheet, UpdateTimesheetActivity.class);
        // negative hours are refused with the app's message, and the screen stays
        pickHours(hours, 0, false, -2, 0);
        menu(hours, R.id.menu_done);
        assertEquals("Negative hours are not allowed in this timesheet.", alertText());
        // The screen is still open, so the refused hours were not handed back to the timesheet.
        assertFalse(hours.isFinishing());
        pickHours(hours, 0, false, 8, 0);
        // The expected totals below show what these picks add up to: day 0 gets 8:00 regular plus
        // 1:30 overtime, and day 1 gets 7:30 regular.
        pickHours(hours, 0, true, 1, 2);
        pickHours(hours, 1, false, 7, 2);
        // the hours total follows the days entered
        assertEquals("15:30", ((EditText) hours.findViewById(R.id.hoursValue)).getText().toString());
        assertEquals("01:30", ((EditText) hours.findViewById(R.id.overTimeHoursValue)).getText().toString());
        menu(hours, R.id.menu_done);
        returnResult(hours, timesheet);
        clickRow(rows, "TRN");
        hours = openForResult(timesheet, UpdateTimesheetActivity.class);
        // The overhead row gets 4:00 on day 2.
        pickHours(hours, 2, false, 4, 0);
        menu(hours, R.id.menu_done);
        returnResult(hours, timesheet);
        // the footer adds up the task's and the overhead time's hours of every day
        String totals = ((TextView) timesheet.findViewById(R.id.TimesheetTotalsFooter)).getText().toString();
        // The regular total is 15:30 for the task plus 4:00 for TRN, which makes 19:30, and
        // overtime stays at 01:30. (?s) lets \s match the footer's line breaks.
        assertTrue(totals, totals.matches("(?s)Total\\s+Overtime\\s+19h:30m\\s+01h:30m"));

        menu(timesheet, R.id.menuTimesheetSave);
        // The save runs in the background and reports itself only through a toast, so the test
        // polls the latest toast text.
        waitFor("the save", () -> "Timesheet saved".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject kept = tinasTimesheet(302);
        // hoursOf lists regular/overtime per kept day as decimals: 8:00 plus 1:30 overtime is
        // 8.0/1.5, and 7:30 is 7.5/0.0.
        assertEquals("[8.0/1.5, 7.5/0.0]", hoursOf(kept.getAsJsonArray("assignments")));
        assertEquals("[4.0/0.0]", hoursOf(kept.getAsJsonArray("nonworks")));

        menu(timesheet, R.id.menuTimesheetSubmit);
        waitFor("the submitted timesheet", () -> "Submitted".equals(status.getText().toString()));
        // The server keeps the status in upper case, while the screen shows it in title case.
        assertEquals("SUBMITTED", tinasTimesheet(302).get("status").getAsString());

        // Withdrawing asks for confirmation; the dialog's positive button confirms it.
        menu(timesheet, R.id.menuTimesheetWithdraw);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the withdrawn timesheet", () -> "Active".equals(status.getText().toString()));
        assertEquals("ACTIVE", tinasTimesheet(302).get("status").getAsString());
    }

    /**
     * Taking the checked engineer role into the timesheet must show its task as a row and leave
     * exactly one assignment in the server's timesheet for period 302.
     */
    @Test
    public void staffRoleAssignmentsAreTakenIntoTheTimesheet() {
        TimeSheetStaffRolesDetailsActivity roles = checkTinasEngineerRole();
        // Saving the roles starts the timesheet screen again, and that intent is opened next.
        menu(roles, R.id.action_save);

        ListTimesheetActivitiesActivity timesheet = open(ListTimesheetActivitiesActivity.class, nextStarted(roles));
        ListView rows = timesheet.findViewById(R.id.listView1);
        waitFor("the timesheet", () -> rows.getAdapter() != null);
        assertEquals(Arrays.asList("A1040 - Steel erection"), shownRows(rows));
        assertEquals(1, tinasTimesheet(302).getAsJsonArray("assignments").size());
    }

    /**
     * A role checked before a search filters it out of view must still be saved.
     */
    @Test
    public void aStaffRoleCheckedBeforeASearchHidesItIsStillTaken() {
        TimeSheetStaffRolesDetailsActivity roles = checkTinasEngineerRole();
        // a search that matches no row hides the checked one
        roles.onQueryTextChange("zzz");
        menu(roles, R.id.action_save);

        // The started timesheet screen is taken but not built; only the server's copy is checked.
        nextStarted(roles);
        assertEquals(1, tinasTimesheet(302).getAsJsonArray("assignments").size());
    }

    /**
     * A manager opens a subordinate's timesheet from the menu, enters hours, saves, and then
     * switches back to his own timesheet.
     */
    @Test
    public void aSubordinatesTimesheetIsFilledInAndTheUserSwitchesBack() {
        // sam, a resource manager who keeps timesheets, and ivy, his subordinate, in the shipped data
        TimesheetSummaryActivity summary = open(TimesheetSummaryActivity.class, logIn("sam"));
        ExpandableListView periods = summary.findViewById(R.id.timesheetPeriodList);
        waitFor("the periods", () -> periods.getExpandableListAdapter() != null);
        // Index 1 is this week's period, the same choice openThisWeek makes.
        clickPeriod(periods, 1);
        ListTimesheetActivitiesActivity timesheet = open(ListTimesheetActivitiesActivity.class, nextStarted(summary));
        ListView rows = timesheet.findViewById(R.id.listView1);
        TextView timesheetFor = timesheet.findViewById(R.id.TimesheetsFor);
        waitFor("sam's own timesheet", () -> rows.getAdapter() != null);
        // Kept so the test can later prove the switch back shows exactly the manager's own rows
        // again.
        List<String> samsRows = shownRows(rows);

        menu(timesheet, R.id.menuSubordinateResourceTimesheet);
        TimesheetSubordinateResourceListActivity resources = openForResult(timesheet, TimesheetSubordinateResourceListActivity.class);
        RecyclerView resourceList = resources.findViewById(R.id.recycler_view_list);
        // sam himself and ivy, his one subordinate who keeps timesheets
        waitFor("the resources", () -> resourceList.getAdapter().getItemCount() == 2);
        // The row is chosen by its label, so the order of the two rows makes no difference.
        for (int i = 0; i < 2; i++) {
            View row = itemView(resourceList, i);
            if (((TextView) row.findViewById(R.id.recycler_item)).getText().toString().equals("Ivy Irwin")) {
                row.performClick();
            }
        }
        menu(resources, R.id.action_save);
        returnResult(resources, timesheet);
        // The rows reload in the background after the result comes back, so the test polls until
        // they show the subordinate's task.
        waitFor("ivy's timesheet", () -> shownRows(rows).equals(Arrays.asList("C3010 - Grade the yard")));
        assertEquals(View.VISIBLE, timesheetFor.getVisibility());
        assertEquals("Timesheet for Ivy Irwin", timesheetFor.getText().toString());

        clickRow(rows, "C3010 - Grade the yard");
        UpdateTimesheetActivity hours = openForResult(timesheet, UpdateTimesheetActivity.class);
        // Day 1 gets six hours.
        pickHours(hours, 1, false, 6, 0);
        menu(hours, R.id.menu_done);
        returnResult(hours, timesheet);
        menu(timesheet, R.id.menuTimesheetSave);
        waitFor("the save", () -> "Timesheet saved".equals(ShadowToast.getTextOfLatestToast()));
        // The hours must land in the subordinate's server timesheet for period 302, not the
        // manager's; the check looks for the value in the JSON text.
        String kept = timesheetOf("ivy", 302).getAsJsonArray("assignments").toString();
        assertTrue(kept, kept.contains("\"pendingHourCount\":6.0"));

        menu(timesheet, R.id.menuSwitchToSelf);
        waitFor("sam's own timesheet again", () -> shownRows(rows).equals(samsRows));
        // The "Timesheet for" line disappears once the timesheet is the user's own again.
        assertEquals(View.GONE, timesheetFor.getVisibility());
    }

    /**
     * A timesheet marked rejected on the server must open with the rejection message and then turn
     * Active.
     */
    @Test
    public void aRejectedTimesheetOpensWithTheReasonAndIsActiveAgain() {
        // Set before login so the app loads period 301 as rejected; that is the first period in
        // the list (index 0).
        tinasTimesheet(301).addProperty("status", "REJECTED");
        TimesheetSummaryActivity summary = open(TimesheetSummaryActivity.class, logIn("tina"));
        ExpandableListView periods = summary.findViewById(R.id.timesheetPeriodList);
        waitFor("the periods", () -> periods.getExpandableListAdapter() != null);
        clickPeriod(periods, 0);
        ListTimesheetActivitiesActivity timesheet = open(ListTimesheetActivitiesActivity.class, nextStarted(summary));
        // The alert appears as the screen opens, before any wait.
        assertEquals("This timesheet was rejected. Correct it and submit it again.", alertText());
        TextView status = timesheet.findViewById(R.id.textViewStatus);
        // The status changes after the alert, so it is polled.
        waitFor("the reopened timesheet", () -> "Active".equals(status.getText().toString()));
    }

    /**
     * With daily entry off, the hours screen takes one total, and the save files it on the
     * period's last day.
     */
    @Test
    public void withoutDailyEntryThePeriodTakesOneTotalOnItsLastDay() {
        // DAILY_FLAG false turns off day-by-day entry for every timesheet.
        database().getAsJsonObject("timesheetSettings").addProperty("DAILY_FLAG", false);
        ListTimesheetActivitiesActivity timesheet = openThisWeek(logIn("tina"));
        ListView rows = timesheet.findViewById(R.id.listView1);
        addTheExistingTask(timesheet);

        clickRow(rows, "B2010 - Inspect cranes");
        UpdateTimesheetActivity hours = openForResult(timesheet, UpdateTimesheetActivity.class);
        EditText total = hours.findViewById(R.id.hoursValue);
        // The total field is only enabled once the hours have loaded.
        waitFor("the hours", () -> total.isEnabled());
        // The per-day list is hidden, because only the total is entered.
        assertEquals(View.GONE, hours.findViewById(R.id.addhourslist).getVisibility());
        // a negative total is not taken
        total.setText("-3");
        // The field rejects the negative text, so it is left empty rather than holding "-3".
        assertEquals("", total.getText().toString());
        total.setText("12.5");
        menu(hours, R.id.menu_done);
        returnResult(hours, timesheet);
        menu(timesheet, R.id.menuTimesheetSave);
        waitFor("the save", () -> "Timesheet saved".equals(ShadowToast.getTextOfLatestToast()));
        // The first day entry of the first assignment, the only one the single total creates.
        JsonObject day = tinasTimesheet(302).getAsJsonArray("assignments").get(0).getAsJsonObject()
                .getAsJsonArray("resourceHours").get(0).getAsJsonObject();
        assertEquals(12.5, day.get("pendingHourCount").getAsDouble(), 0);
        // with(MONDAY) gives the Monday of the current ISO week, even on a Sunday, and six days
        // later is that week's Sunday. For example, Monday the 1st gives Sunday the 7th.
        assertEquals(LocalDate.now().with(DayOfWeek.MONDAY).plusDays(6).toString(), day.get("workDate").getAsString());
    }

    /**
     * A timesheet with no rows must still list each of the period's seven days exactly once in the
     * day summary.
     */
    @Test
    public void theDaySummaryOfATimesheetWithoutTasksShowsEachDayOnce() {
        ListTimesheetActivitiesActivity timesheet = openThisWeek(logIn("tina"));
        // Tapping the totals footer opens the day-by-day summary as a list popup.
        timesheet.findViewById(R.id.TimesheetTotalsFooter).performClick();
        assertEquals(7, ShadowListPopupWindow.getLatestListPopupWindow().getListView().getAdapter().getCount());
    }

    /**
     * With decimal precision, the total must show as a plain number and be parsed back unchanged
     * when the screen finishes.
     */
    @Test
    public void withoutDailyEntryADecimalTotalIsShownAsANumberAndTakenBack() {
        database().getAsJsonObject("timesheetSettings").addProperty("DAILY_FLAG", false);
        // QT_Decimal makes hours show as decimals rather than as hours and minutes.
        database().getAsJsonObject("timesheetSettings").addProperty("TIME_ENTRY_PRECISION", "QT_Decimal");
        ListTimesheetActivitiesActivity timesheet = openAlicesWeek();
        clickRow(timesheet.findViewById(R.id.listView1), "A1010 - Site survey");
        UpdateTimesheetActivity hours = openForResult(timesheet, UpdateTimesheetActivity.class);
        EditText total = hours.findViewById(R.id.hoursValue);
        waitFor("the hours", () -> total.isEnabled());
        // the 6 hours the server holds, without a unit the field can't take back
        assertEquals("6.0", total.getText().toString());
        menu(hours, R.id.menu_done);
        // The 6.0 shown must come back as 6.0 in the result; a unit left in the text would fail to
        // parse.
        assertEquals(6.0, enteredHours(hours).get(0).getPendingHourCount(), 0);
    }

    /**
     * After the hours screen is recreated, as when the phone turns, the hours it hands back must
     * still carry the clicked row's assignment id.
     */
    @Test
    public void hoursEnteredAfterTheScreenTurnsGoToTheRowsAssignment() {
        ListTimesheetActivitiesActivity timesheet = openAlicesWeek();
        clickRow(timesheet.findViewById(R.id.listView1), "A1010 - Site survey");
        // The intent is captured without being opened, so the screen can be built with recreate()
        // below.
        Intent request = shadowOf(timesheet).getNextStartedActivityForResult().intent;
        // the phone is turned: the screen is made again from its saved state
        UpdateTimesheetActivity hours = Robolectric.buildActivity(UpdateTimesheetActivity.class, request).setup().recreate().get();
        // Day 1 gets two hours, so the result holds at least one entered day.
        pickHours(hours, 1, false, 2, 0);
        menu(hours, R.id.menu_done);
        List<TSResourceHours> entered = enteredHours(hours);
        assertFalse(entered.isEmpty());
        for (TSResourceHours day : entered) {
            // 6001 is the Site survey assignment; a recreate that lost the row's id would show
            // null or some other id here.
            assertEquals(Integer.valueOf(6001), day.getAssignmentId());
        }
    }

    /**
     * Each row's content description, which accessibility services read out, must include its
     * task's status.
     */
    @Test
    public void theRowsAreReadOutWithTheirTasksStatus() {
        // alice's week: Site survey is under way, Design review not started
        ListView rows = openAlicesWeek().findViewById(R.id.listView1);
        // Positions 1 and 2 are the two tasks; position 0 is the project's header row, as the
        // bulk-edit test's three children show.
        String surveyRead = rows.getAdapter().getView(1, null, rows).getContentDescription().toString();
        String reviewRead = rows.getAdapter().getView(2, null, rows).getContentDescription().toString();
        assertTrue(surveyRead, surveyRead.contains("status In progress"));
        assertTrue(reviewRead, reviewRead.contains("status Not started"));
    }

    @Test
    public void theHoursKeptForTwoPeriodsStayWithTheirOwnRows() {
        // last week alice also worked on A1020 (6003); next week on A1010 (6001) and on sick leave (400), the
        // type two below last week's training (402): 301 + 6003 = 303 + 6001 and 301 + 402 = 303 + 400
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        // Adds the nonwork type SCK with id 400.
        database().getAsJsonArray("nonworkTypes").add(JsonParser.parseString(
                "{'nonworkTypeId': 400, 'sequenceNumber': 3, 'nonworkCode': 'SCK', 'nonworkType': 'Sick leave'}"));
        // Adds an A1020 (6003) day to last week's timesheet, four days before this week's Monday,
        // which is last week's Thursday.
        timesheetOf("alice", 301).getAsJsonArray("assignments").add(JsonParser.parseString("{'assignmentId': 6003, 'resourceHours': "
                + "[{'hourId': 3204, 'workDate': '" + monday.minusDays(4) + "T00:00:00', 'pendingHourCount': 3}]}"));
        // Adds next week's timesheet for period 303. It holds A1010 hours on next Monday (monday +
        // 7) and sick leave on next Tuesday (monday + 8).
        database().getAsJsonArray("timesheets").add(JsonParser.parseString("{'timesheetId': 3106, 'user': 'alice', "
                + "'timesheetPeriodId': 303, 'status': 'ACTIVE', 'assignments': [{'assignmentId': 6001, 'resourceHours': "
                + "[{'hourId': 3251, 'workDate': '" + monday.plusDays(7) + "T00:00:00', 'pendingHourCount': 5}]}], "
                + "'nonworks': [{'nonworkTypeId': 400, 'resourceHours': "
                + "[{'hourId': 3252, 'workDate': '" + monday.plusDays(8) + "T00:00:00', 'pendingHourCount': 2}]}]}"));

        // alice opens last week's timesheet, then next week's: the app keeps a copy of each
        TimesheetSummaryActivity summary = open(TimesheetSummaryActivity.class, alicesPeriods());
        ExpandableListView periods = summary.findViewById(R.id.timesheetPeriodList);
        waitFor("the periods", () -> periods.getExpandableListAdapter() != null);
        // Indexes 0 and 2 are last week's and next week's periods; opening each stores a local
        // copy of that timesheet.
        for (int k : new int[] {0, 2}) {
            clickPeriod(periods, k);
            ListView rows = open(ListTimesheetActivitiesActivity.class, nextStarted(summary)).findViewById(R.id.listView1);
            waitFor("the timesheet", () -> rows.getAdapter() != null);
        }
        // Lets background writes to the local database finish before the test reads it directly.
        settle();

        // each kept row holds the hours of its own period's row only
        List<String> kept = new ArrayList<>();
        // Reads the app's own SQLite store through its DAOs, not through the screens, so the test
        // sees what was kept.
        SQLiteDatabase db = DAOUtil.getDatabase();
        // For each period, assignments are read before nonworks, which sets the order of the
        // expected list.
        for (long period : new long[] {301, 303}) {
            for (TSAssignment row : TeamMemberApplication.getAppFactory().getTSAssignmentDAO().read(period, db)) {
                for (TSResourceHours day : row.getTsResourceHours()) {
                    kept.add(period + "/" + row.getAssignmentId() + ": " + day.getHourId());
                }
            }
            for (TSNonWorks row : TeamMemberApplication.getAppFactory().getTSNonWorksDAO().read(period, db)) {
                for (TSResourceHours day : row.getTsResourceHours()) {
                    kept.add(period + "/" + row.getNonworkTypeId() + ": " + day.getHourId());
                }
            }
        }
        // The database is closed here, after both periods have been read.
        DAOUtil.close(db);
        // Each hour id must sit under its own period and row. Mixing the periods up would, for
        // example, list 3251 under 301/6001.
        assertEquals(Arrays.asList("301/6001: 3201", "301/6001: 3202", "301/6003: 3204", "301/402: 3203",
                "303/6001: 3251", "303/400: 3252"), kept);
    }

    /** The day hours the finished hours screen hands back to the timesheet. */
    @SuppressWarnings("unchecked")
    private static List<TSResourceHours> enteredHours(UpdateTimesheetActivity hours) {
        // Only a finished screen has set its result, so the assert guards the read below.
        assertTrue(hours.isFinishing());
        // The result intent carries the entered days as a serializable list under
        // "HoursEntryList".
        return (List<TSResourceHours>) shadowOf(hours).getResultIntent().getSerializableExtra("HoursEntryList");
    }

    /**
     * On rows grouped under a project header, bulk edit must mark a task finished, then delete
     * another chosen task, and the save must keep exactly that state.
     */
    @Test
    public void bulkEditOnRowsGroupedByProjectFinishesAndDeletesTheChosenRows() {
        // alice's timesheet of this week, its two tasks under their project's header row
        ListTimesheetActivitiesActivity timesheet = openAlicesWeek();
        ListView rows = timesheet.findViewById(R.id.listView1);
        // Three children means the project header plus the two task rows, so the child indexes
        // below are 1 and 2.
        waitFor("the rows on screen", () -> rows.getChildCount() == 3);
        assertEquals(Arrays.asList("A1010 - Site survey", "A1020 - Design review"), shownRows(rows));
        // a long press on the second task selects it; its work is marked finished
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(2), 2, 2);
        assertTrue(((CheckBox) rows.getChildAt(2).findViewById(R.id.chkBulkEdit)).isChecked());
        // The finish action applies to the selected task, Design review.
        menu(timesheet, R.id.menuTimeStop);
        // then the first task alone is chosen and its row deleted
        rows.getChildAt(2).findViewById(R.id.chkBulkEdit).performClick();
        rows.getChildAt(1).findViewById(R.id.chkBulkEdit).performClick();
        menu(timesheet, R.id.timeMenuDelete);
        // button1 is the dialog's positive button, which confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Runs the queued UI work so the list and footer reflect the delete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("A1020 - Design review"), shownRows(rows));
        String totals = ((TextView) timesheet.findViewById(R.id.TimesheetTotalsFooter)).getText().toString();
        // Site survey held this week's only hours (6:00 on Monday), so with it gone the total is
        // zero.
        assertTrue(totals, totals.matches("(?s)Total\\s+00h:00m"));

        menu(timesheet, R.id.menuTimesheetSave);
        waitFor("the save", () -> "Timesheet saved".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray kept = timesheetOf("alice", 302).getAsJsonArray("assignments");
        // Only A1020 (6003) remains, and it keeps the finished mark set before the selection
        // changed.
        assertEquals(1, kept.size());
        assertEquals(6003, kept.get(0).getAsJsonObject().get("assignmentId").getAsLong());
        assertTrue(kept.get(0).getAsJsonObject().get("pendingFinished").getAsBoolean());
    }

    /**
     * A reminder notification opened while logged out must lead through login to that period's
     * timesheet, started on the server as if opened from the period list.
     */
    @Test
    public void aTimesheetReminderLogsTheUserInToThatPeriodsTimesheet() throws Exception {
        // the online switch left off
        TimesheetSummaryActivity summary = open(TimesheetSummaryActivity.class, AppTestSupport.logIn("tina"));
        ListView drawer = summary.findViewById(R.id.nav_drawer_list);
        // The drawer's last item logs the user out, which starts the login screen.
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 1, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted(summary).getComponent().getClassName());

        // the reminder's notification opens the period's timesheet, as the reminder worker builds it:
        // this week's, never started
        JsonObject thisWeek = database().getAsJsonArray("timesheetPeriods").get(1).getAsJsonObject().deepCopy();
        // deepCopy leaves the server's period untouched; only the notification's copy is marked
        // not started.
        thisWeek.addProperty("status", "NOT_STARTED");
        // The intent is built with the extras that the test's comment attributes to the reminder
        // worker: the period and the notification-login flag.
        Intent reminder = new Intent(RuntimeEnvironment.getApplication(), ListTimesheetActivitiesActivity.class)
                .putExtra("timesheetPeriod", new TimesheetPeriod(new JSONObject(thisWeek.toString())))
                .putExtra("isNotificationLogin", true);
        // The timesheet screen opened from the reminder starts the login screen, because no one is
        // logged in.
        ListTimesheetActivitiesActivity fromReminder = open(ListTimesheetActivitiesActivity.class, reminder);
        LoginActivity login = open(LoginActivity.class, nextStarted(fromReminder));
        enterCredentials(login, "tina", AppTestSupport.PASSWORD);
        // After login the app loads through SummaryActivity, which then starts the reminder's
        // timesheet.
        SummaryActivity loading = open(SummaryActivity.class, nextStarted(login));

        ListTimesheetActivitiesActivity timesheet = open(ListTimesheetActivitiesActivity.class, nextStarted(loading));
        ListView rows = timesheet.findViewById(R.id.listView1);
        waitFor("the timesheet", () -> rows.getAdapter() != null);
        // it opens as from the period list: started on the server, active and empty
        assertEquals("Active", ((TextView) timesheet.findViewById(R.id.textViewStatus)).getText().toString());
        // A newly started timesheet has no rows.
        assertEquals(0, shownRows(rows).size());
        assertEquals("ACTIVE", tinasTimesheet(302).get("status").getAsString());
    }

    /**
     * On a screen tall enough for all seven days, each day's hours picker must open at the hours
     * already entered for that day.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone whose screen shows the whole week at once
    public void theHoursPickerOpensAtTheDaysHours() {
        ListTimesheetActivitiesActivity timesheet = openAlicesWeek();
        clickRow(timesheet.findViewById(R.id.listView1), "A1010 - Site survey");
        UpdateTimesheetActivity hours = openForResult(timesheet, UpdateTimesheetActivity.class);
        ListView days = hours.findViewById(R.id.addhourslist);
        // Seven child views exist only when the whole week fits on screen, which is why the height
        // qualifier is set.
        waitFor("the day rows", () -> days.getChildCount() == 7);
        // Monday shows the 6 hours the server holds, and its picker opens there; an empty day at 00
        EditText monday = days.getChildAt(0).findViewById(R.id.add_prev_task_hours_edit);
        assertEquals("06:00", monday.getText().toString());
        // Monday holds six hours, so the picker opens at six hours and no minutes.
        assertEquals("06:0", pickerOpensAt(hours, monday));
        // Day 1 holds no hours and opens at zero.
        assertEquals("00:0", pickerOpensAt(hours, days.getChildAt(1).findViewById(R.id.add_prev_task_hours_edit)));
    }

    /**
     * A period spanning two years must be labelled with each end's calendar year. A week-based
     * year (the Y pattern) would give the start date the next year's number.
     */
    @Test
    public void aPeriodAtTheYearsTurnIsLabelledWithItsCalendarYears() {
        // the user's date format is MMM-dd-YYYY; the week of Jan 1, 2026 starts on Dec 28, 2025
        JsonObject nextWeek = database().getAsJsonArray("timesheetPeriods").get(2).getAsJsonObject();
        // Period index 2 is moved so that it crosses the turn of the year; the label below shows
        // it listed first.
        nextWeek.addProperty("startDate", "2025-12-29T00:00:00");
        nextWeek.addProperty("endDate", "2026-01-04T00:00:00");
        TimesheetSummaryActivity summary = open(TimesheetSummaryActivity.class, logIn("tina"));
        ExpandableListView periods = summary.findViewById(R.id.timesheetPeriodList);
        waitFor("the periods", () -> periods.getExpandableListAdapter() != null);
        View first = periods.getExpandableListAdapter().getChildView(0, 0, false, null, periods);
        assertEquals("Dec-29-2025 - Jan-04-2026", ((TextView) first.findViewById(R.id.periodTime)).getText().toString());
    }

    /** The hours and minutes the picker of a day's field starts at, e.g. "06:0"; the picker is then cancelled. */
    private static String pickerOpensAt(UpdateTimesheetActivity screen, View field) {
        // The click shows a DialogFragment tagged "numberPicker"; idling lets the fragment
        // transaction run, so the tag lookup finds it.
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("numberPicker")).getDialog();
        NumberPicker hourPicker = picker.findViewById(R.id.hours);
        NumberPicker minPicker = picker.findViewById(R.id.min);
        // Reads each picker's displayed label at its current index, so the result is the text the
        // user sees rather than the raw index.
        String shown = hourPicker.getDisplayedValues()[hourPicker.getValue()] + ":" + minPicker.getDisplayedValues()[minPicker.getValue()];
        // Cancelling leaves the field unchanged and closes the dialog before the next call opens
        // another one.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** Opens tina's staff roles for this week's timesheet, as an engineer, and checks the first role. */
    private static TimeSheetStaffRolesDetailsActivity checkTinasEngineerRole() {
        // the open role assignment of the stand-in's data is for an engineer
        user("tina").addProperty("role", "Engineer");
        // The role property must be set before login so the app loads the user as an engineer.
        ListTimesheetActivitiesActivity timesheet = openThisWeek(logIn("tina"));

        // The movement menu opens the staff roles screen, a list of projects.
        menu(timesheet, R.id.menuTimesheetMovement);
        TimeSheetStaffRolesActivity projects = open(TimeSheetStaffRolesActivity.class, nextStarted(timesheet));
        RecyclerView projectList = projects.findViewById(R.id.allStaffRolesList);
        // Exactly one project is expected, and it holds the role to check.
        waitFor("the projects", () -> projectList.getAdapter().getItemCount() == 1);
        itemView(projectList, 0).performClick();
        TimeSheetStaffRolesDetailsActivity roles = open(TimeSheetStaffRolesDetailsActivity.class, nextStarted(projects));
        RecyclerView roleList = roles.findViewById(R.id.recycler_view);
        ((CheckBox) itemView(roleList, 0).findViewById(R.id.activity_checkbox_assign_task)).setChecked(true);
        // The role is checked but not saved, so each caller chooses when to save, for example
        // after a search.
        return roles;
    }

    /** Opens this week's timesheet from the period list the login opened. */
    private static ListTimesheetActivitiesActivity openThisWeek(Intent periodList) {
        TimesheetSummaryActivity summary = open(TimesheetSummaryActivity.class, periodList);
        ExpandableListView periods = summary.findViewById(R.id.timesheetPeriodList);
        waitFor("the periods", () -> periods.getExpandableListAdapter() != null);
        // Index 1 is this week's period in the list.
        clickPeriod(periods, 1);
        ListTimesheetActivitiesActivity timesheet = open(ListTimesheetActivitiesActivity.class, nextStarted(summary));
        ListView rows = timesheet.findViewById(R.id.listView1);
        // Returns only once the rows' adapter is set, so callers can read the rows at once.
        waitFor("the timesheet", () -> rows.getAdapter() != null);
        return timesheet;
    }

    /**
     * Logs alice in (she lands on her tasks) and opens this week's timesheet from the drawer's
     * Timesheets page.
     */
    private static ListTimesheetActivitiesActivity openAlicesWeek() {
        return openThisWeek(alicesPeriods());
    }

    /** Logs alice in (she lands on her tasks) and goes to the drawer's Timesheets page, her period list. */
    private static Intent alicesPeriods() {
        // This user lands on the task list, not the period list.
        Activity tasks = open(ListActivitiesActivity.class, logIn("alice"));
        ListView drawer = tasks.findViewById(R.id.nav_drawer_list);
        // The Timesheets entry is found by its title rather than a fixed position; every matching
        // entry is clicked.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if ("Timesheets".equals(((NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle())) {
                drawer.performItemClick(null, i, 0);
            }
        }
        // The intent the drawer click started, which opens the period list.
        return nextStarted(tasks);
    }

    /** Adds tina's first assignment that is not on the timesheet, with "add existing task". */
    private static void addTheExistingTask(ListTimesheetActivitiesActivity timesheet) {
        menu(timesheet, R.id.addTimeEntry);
        AddExistingTasksActivity existing = openForResult(timesheet, AddExistingTasksActivity.class);
        ListView tasks = existing.findViewById(R.id.listview);
        // Waits both for the screen to finish initialising and for at least one task row.
        waitFor("the existing tasks", () -> existing.isActivityInitialized() && tasks.getAdapter().getCount() > 0);
        // Row 0 is the first assignment not yet on the timesheet; checking its box selects it for
        // adding.
        tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.checkTask).performClick();
        menu(existing, R.id.add_selected);
        returnResult(existing, timesheet);
    }

    /**
     * Without a measure and layout pass, a RecyclerView binds no rows. Each poll forces an exact
     * 480 by 800 layout until the row at the position has a view holder.
     */
    private static View itemView(RecyclerView list, int position) {
        waitFor("row " + position, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns null when no user has the name; callers use the result directly, so a wrong name
     * fails with a NullPointerException.
     */
    private static JsonObject user(String name) {
        for (JsonElement u : database().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("userName").getAsString().equals(name)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Every helper reads and writes the first database in the stub server's state, the same object
     * the app talks to.
     */
    private static JsonObject database() {
        return StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject();
    }

    /** "regular/overtime" of each day the server keeps for the rows, in row order. */
    private static String hoursOf(JsonArray rows) {
        List<String> hours = new ArrayList<>();
        for (JsonElement row : rows) {
            for (JsonElement day : row.getAsJsonObject().getAsJsonArray("resourceHours")) {
                // getAsDouble keeps a decimal in the text, so 8 hours reads "8.0" and 1:30
                // overtime reads "1.5".
                hours.add(day.getAsJsonObject().get("pendingHourCount").getAsDouble() + "/"
                        + day.getAsJsonObject().get("pendingOvertimeHourCount").getAsDouble());
            }
        }
        return hours.toString();
    }

    /** Tina's timesheet of a period as the stand-in server keeps it (302 is this week's). */
    private static JsonObject tinasTimesheet(long periodId) {
        // A thin wrapper over timesheetOf for the user most tests log in as.
        return timesheetOf("tina", periodId);
    }

    private static JsonObject timesheetOf(String userName, long periodId) {
        for (JsonElement t : database().getAsJsonArray("timesheets")) {
            // The first timesheet that matches both the user and the period is returned, and null
            // when there is none. Tests that add timesheets give each new one its own period.
            if (t.getAsJsonObject().get("user").getAsString().equals(userName) && t.getAsJsonObject().get("timesheetPeriodId").getAsLong() == periodId) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }
}
