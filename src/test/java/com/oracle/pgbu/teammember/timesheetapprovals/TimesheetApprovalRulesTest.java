/*
 * Checks the rules that the approval screens follow: whether a project manager may approve at
 * order level 1, how a search of several words matches, and what a refused approval shows. It also
 * checks which rejections stay open once a timesheet is approved, that a cancelled rejection mail
 * stays unsent, and how the action-required filter starts. Most tests build their state by acting
 * through the screens as one approver. approveTheFirstAndShowAll is shared by two tests and leaves
 * one timesheet approved with the all list showing. The last test calls FilterUtils directly on
 * models built by timesheet, with no screen at all.
 */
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ActionRequiredFilterActivity;
import com.oracle.pgbu.teammember.activities.ApprovalsTimesheetDetailsActivity;
import com.oracle.pgbu.teammember.activities.TimesheetsApprovalsSummaryActivity;
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel;
import com.oracle.pgbu.teammember.utils.FilterUtils;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;


/** Rules the approval jobs rest on: who may approve, how the search matches, what a refused decision shows. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h1200dp")
public class TimesheetApprovalRulesTest extends StandInServerTest {

    /** Approval order level 1 (the stand-in's setting): the resource manager approves, a project manager only rejects. */
    @Test
    public void atLevelOneAProjectManagerMayRejectButNotApprove() {
        // The action-required list is waited on first, so the role spinner is used only after the
        // screen has loaded.
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2);
        ((Spinner) summary.findViewById(R.id.approvingAsSpinner)).setSelection(1);
        // Picking the second role restarts the summary as project manager, whose all list holds
        // two timesheets.
        TimesheetsApprovalsSummaryActivity projectManager = show(TimesheetsApprovalsSummaryActivity.class, nextStarted(summary));
        RecyclerView all = rows(projectManager, R.id.timesheetApprovalsAllTimesheetListView, 2);
        View submitted = all.getChildAt(0);
        assertEquals("Submitted", text(submitted, R.id.list_status_value));

        submitted.findViewById(R.id.list_approve_button).performClick();
        // Approve as project manager at level 1 starts nothing: no new summary follows, so no
        // approval was made.
        assertNull(shadowOf(projectManager).getNextStartedActivity());

        ((CheckBox) submitted.findViewById(R.id.cb_approvals)).setChecked(true);
        // The menu is rebuilt so the items reflect the checked row.
        projectManager.invalidateOptionsMenu();
        Menu menu = shadowOf(projectManager).getOptionsMenu();
        waitFor("the menu for the checked timesheet", () -> menu.findItem(R.id.action_reject).isVisible());
        // With a row checked, group-by is disabled while reject stays enabled.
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

        // Each word must match the same timesheet: the name in one field and 16.0 in the hours
        // field, so one row is left.
        search.setQuery("alice 16.0", false);
        RecyclerView found = rows(summary, R.id.timesheetApprovalsAllTimesheetListView, 1);
        assertEquals("16.0", text(found.getChildAt(0), R.id.list_project_hours_value));

        // No single timesheet holds both names, so nothing matches and the no-results text shows.
        search.setQuery("alice tina", false);
        TextView noResults = summary.findViewById(R.id.noResults);
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertEquals(summary.getString(R.string.no_tasks_match_search), noResults.getText().toString());
        // The list itself is expected to be empty as well.
        rows(summary, R.id.timesheetApprovalsAllTimesheetListView, 0);
    }

    @Test
    public void anApprovalTheServerRefusesShowsTheAppsMessage() {
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        RecyclerView actionRequired = rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2);
        actionRequired.getChildAt(0).findViewById(R.id.approvebtn).performClick();
        // The summary started by the first approval is taken off the queue, so the null check
        // below sees only what the second click starts.
        nextStarted(summary);

        // the same timesheet again, from the list still on screen: it is approved already
        actionRequired.getChildAt(0).findViewById(R.id.approvebtn).performClick();
        assertEquals(summary.getString(R.string.server_error_message), alertText());
        assertNull(shadowOf(summary).getNextStartedActivity());
    }

    /** rita approves the first action-required timesheet; the summary it reopens shows the time frame "All". */
    private static TimesheetsApprovalsSummaryActivity approveTheFirstAndShowAll() {
        // The approval goes through the screen, so the server state and the reopened summary match
        // what a user would see.
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2).getChildAt(0).findViewById(R.id.approvebtn).performClick();
        TimesheetsApprovalsSummaryActivity afterApproval = show(TimesheetsApprovalsSummaryActivity.class, nextStarted(summary));
        tab(afterApproval, 1);
        return afterApproval;
    }

    /** The stand-in lets approved timesheets be rejected ("Y") in the time frame "All", that is at any time. */
    @Test
    public void anApprovedTimesheetMayStillBeRejected() {
        TimesheetsApprovalsSummaryActivity afterApproval = approveTheFirstAndShowAll();
        View approved = rows(afterApproval, R.id.timesheetApprovalsAllTimesheetListView, 3).getChildAt(0);
        assertEquals("Approved", text(approved, R.id.list_status_value));
        // Rejecting an approved timesheet from the list opens a dialog with an OK button, so the
        // rejection is offered.
        approved.findViewById(R.id.list_reject_button).performClick();
        Dialog fromList = ShadowDialog.getLatestDialog();
        assertNotNull(fromList.findViewById(R.id.ok_btn));
        // The dialog is dismissed so the details dialog below is the latest one.
        fromList.dismiss();

        // The next icon opens the details, whose reject button opens the rejection dialog with the
        // send-email option.
        approved.findViewById(R.id.childNextIcon).performClick();
        ApprovalsTimesheetDetailsActivity details = show(ApprovalsTimesheetDetailsActivity.class, shadowOf(afterApproval).getNextStartedActivity());
        details.findViewById(R.id.btnRejectDetailsActionRequest).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.approval_send_email_reject));
    }

    /** In the time frame "All" an approved timesheet may be rejected from the menu too. */
    @Test
    public void anApprovedTimesheetMayBeRejectedFromTheMenu() {
        TimesheetsApprovalsSummaryActivity afterApproval = approveTheFirstAndShowAll();
        View approved = rows(afterApproval, R.id.timesheetApprovalsAllTimesheetListView, 3).getChildAt(0);
        assertEquals("Approved", text(approved, R.id.list_status_value));
        ((CheckBox) approved.findViewById(R.id.cb_approvals)).setChecked(true);
        afterApproval.invalidateOptionsMenu();
        Menu menu = shadowOf(afterApproval).getOptionsMenu();
        // The menu is rebuilt and waited on, because the reject item shows only once a row counts
        // as checked.
        waitFor("the menu for the checked timesheet", () -> menu.findItem(R.id.action_reject).isVisible());
        assertTrue(menu.findItem(R.id.action_reject).isEnabled());

        shadowOf(afterApproval).clickMenuItem(R.id.action_reject);
        ShadowDialog.getLatestDialog().findViewById(R.id.rejectClickDialog).performClick();
        TimesheetsApprovalsSummaryActivity afterRejection = show(TimesheetsApprovalsSummaryActivity.class, nextStarted(afterApproval));
        RecyclerView all = rows(afterRejection, R.id.timesheetApprovalsAllTimesheetListView, 3);
        // Each status is followed by a separator, so the check matches whole values and not a word
        // inside another status.
        StringBuilder statuses = new StringBuilder();
        for (int i = 0; i < all.getChildCount(); i++) {
            statuses.append(text(all.getChildAt(i), R.id.list_status_value)).append(';');
        }
        // At least one row is rejected and none is still approved; the assertion message lists
        // every status.
        assertTrue(statuses.toString(), statuses.indexOf("Rejected;") >= 0 && statuses.indexOf("Approved;") < 0);
    }

    /** A rejection with mail that the approver cancels sends no rejection mail when the timesheet is then approved. */
    @Test
    public void aCancelledRejectionMailIsNotSentWithTheApproval() {
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2).getChildAt(0).findViewById(R.id.nextbtn).performClick();
        ApprovalsTimesheetDetailsActivity details = show(ApprovalsTimesheetDetailsActivity.class, shadowOf(summary).getNextStartedActivity());
        details.findViewById(R.id.btnRejectDetailsActionRequest).performClick();
        Dialog reject = ShadowDialog.getLatestDialog();
        ((CheckBox) reject.findViewById(R.id.sendEmail)).setChecked(true);
        // Email is ticked and the dialog is then cancelled, so the rejection and its mail are both
        // dropped.
        reject.findViewById(R.id.approval_cancel_ok).performClick();

        details.findViewById(R.id.btnApprovalDetailsActionRequest).performClick();
        // Approval starts the summary again, which is taken off the queue here.
        nextStarted(details);
        // the summary is opened again, and no mail chooser beside it
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** The action-required filter starts with every status ticked, Rejected too. */
    @Test
    public void theActionRequiredFilterStartsWithRejectedTicked() {
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2);
        shadowOf(summary).clickMenuItem(R.id.filter);
        ActionRequiredFilterActivity filter = show(ActionRequiredFilterActivity.class, shadowOf(summary).getNextStartedActivity());
        CheckBox submitted = filter.findViewById(R.id.submitted_checkbox);
        // The rejected box is read only after the saved filter has ticked submitted, so the check
        // is made on the loaded state.
        waitFor("the saved filter", submitted::isChecked);
        assertTrue(((CheckBox) filter.findViewById(R.id.rejected_checkbox)).isChecked());
    }

    /** A single ticked status keeps only the action-required timesheets in that status, within the dates. */
    @Test
    public void aSingleTickedStatusFiltersTheActionRequiredTimesheets() {
        // One timesheet per status, wrapped in an ArrayList, which is the type passed to the
        // filter.
        ArrayList<ActionRequiredGroupByChildModel> timesheets = new ArrayList<>(List.of(timesheet("TS_Review"), timesheet("TS_Reject")));
        // Only TS_Reject is named as the status, and the date range covers the timesheet's dates,
        // so only the status decides which one is kept.
        List<ActionRequiredGroupByChildModel> kept = FilterUtils.doFilterBasedOnStatusCustomDateOrder(timesheets, "TS_Reject",
                "2026-01-01T00:00:00", "2026-12-31T00:00:00");
        assertEquals(1, kept.size());
        assertEquals("TS_Reject", kept.get(0).getTimesheetStatus());
    }

    /**
     * Builds a model where only the status and the two timestamps matter; every other argument is
     * empty, "1" or false.
     */
    private static ActionRequiredGroupByChildModel timesheet(String status) {
        return new ActionRequiredGroupByChildModel(false, "", "", "", "", "", "2026-06-01T00:00:00", "1", status,
                "2026-06-07T00:00:00", "", "", "", "", "", "", "", "", "", false, false, false);
    }
}
