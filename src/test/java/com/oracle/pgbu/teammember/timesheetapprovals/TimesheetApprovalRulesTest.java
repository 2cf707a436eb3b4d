package com.oracle.pgbu.teammember.timesheetapprovals;

import static com.oracle.pgbu.teammember.AppTestSupport.alertText;
import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static com.oracle.pgbu.teammember.timesheetapprovals.TimesheetApprovalScreens.openTimesheetApprovals;
import static com.oracle.pgbu.teammember.timesheetapprovals.TimesheetApprovalScreens.rows;
import static com.oracle.pgbu.teammember.timesheetapprovals.TimesheetApprovalScreens.show;
import static com.oracle.pgbu.teammember.timesheetapprovals.TimesheetApprovalScreens.tab;
import static com.oracle.pgbu.teammember.timesheetapprovals.TimesheetApprovalScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.TimesheetsApprovalsSummaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;


/** Rules the approval jobs rest on: who may approve, how the search matches, what a refused decision shows. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h1200dp")
public class TimesheetApprovalRulesTest extends StandInServerTest {

    /** Approval order level 1 (the stand-in's setting): the resource manager approves, a project manager only rejects. */
    @Test
    public void atLevelOneAProjectManagerMayRejectButNotApprove() {
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2);
        ((Spinner) summary.findViewById(R.id.approvingAsSpinner)).setSelection(1);
        TimesheetsApprovalsSummaryActivity projectManager = show(TimesheetsApprovalsSummaryActivity.class, nextStarted(summary));
        RecyclerView all = rows(projectManager, R.id.timesheetApprovalsAllTimesheetListView, 2);
        View submitted = all.getChildAt(0);
        assertEquals("Submitted", text(submitted, R.id.list_status_value));

        submitted.findViewById(R.id.list_approve_button).performClick();
        assertNull(shadowOf(projectManager).getNextStartedActivity());

        ((CheckBox) submitted.findViewById(R.id.cb_approvals)).setChecked(true);
        projectManager.invalidateOptionsMenu();
        Menu menu = shadowOf(projectManager).getOptionsMenu();
        waitFor("the menu for the checked timesheet", () -> menu.findItem(R.id.action_reject).isVisible());
        assertFalse(menu.findItem(R.id.action_group_by).isEnabled());
        assertTrue(menu.findItem(R.id.action_reject).isEnabled());
    }

    @Test
    public void theSearchKeepsTimesheetsThatMatchEveryWord() {
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        tab(summary, 1);
        RecyclerView all = rows(summary, R.id.timesheetApprovalsAllTimesheetListView, 3);
        RecyclerView.Adapter<?> beforeSearch = all.getAdapter();
        shadowOf(summary).clickMenuItem(R.id.search);
        waitFor("the list to search in", () -> all.getAdapter() != beforeSearch);
        SearchView search = summary.findViewById(R.id.search_view);

        search.setQuery("alice 16.0", false);
        RecyclerView found = rows(summary, R.id.timesheetApprovalsAllTimesheetListView, 1);
        assertEquals("16.0", text(found.getChildAt(0), R.id.list_project_hours_value));

        search.setQuery("alice tina", false);
        TextView noResults = summary.findViewById(R.id.noResults);
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertEquals(summary.getString(R.string.no_tasks_match_search), noResults.getText().toString());
        rows(summary, R.id.timesheetApprovalsAllTimesheetListView, 0);
    }

    @Test
    public void anApprovalTheServerRefusesShowsTheAppsMessage() {
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        RecyclerView actionRequired = rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2);
        actionRequired.getChildAt(0).findViewById(R.id.approvebtn).performClick();
        nextStarted(summary);

        // the same timesheet again, from the list still on screen: it is approved already
        actionRequired.getChildAt(0).findViewById(R.id.approvebtn).performClick();
        assertEquals(summary.getString(R.string.server_error_message), alertText());
        assertNull(shadowOf(summary).getNextStartedActivity());
    }
}
