/*
 * Drives the timesheet approval screens end to end under Robolectric: each test opens the
 * approvals summary as one approver through openTimesheetApprovals. It then walks lists, menus,
 * dialogs and the activities those start, and asserts what the rows show. Some tests first edit
 * the JSON held by StubServer.state() before the summary is opened, so the screens load the
 * changed data. Started activities are picked up with getNextStartedActivity or nextStarted and
 * brought up with show. waitFor polls until loading has filled or swapped an adapter.
 * RecyclerView.getChildAt reaches only rows that are laid out, which is why the class asks for a
 * tall screen.
 */
package com.oracle.pgbu.teammember.timesheetapprovals;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static com.oracle.pgbu.teammember.timesheetapprovals.TimesheetApprovalScreens.openTimesheetApprovals;
import static com.oracle.pgbu.teammember.timesheetapprovals.TimesheetApprovalScreens.rows;
import static com.oracle.pgbu.teammember.timesheetapprovals.TimesheetApprovalScreens.show;
import static com.oracle.pgbu.teammember.timesheetapprovals.TimesheetApprovalScreens.tab;
import static com.oracle.pgbu.teammember.timesheetapprovals.TimesheetApprovalScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.webkit.WebView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ActionRequiredFilterActivity;
import com.oracle.pgbu.teammember.activities.ApprovalsTimesheetDetailsActivity;
import com.oracle.pgbu.teammember.activities.AssignProjectManagerDelegateActivity;
import com.oracle.pgbu.teammember.activities.AssignProjectManagerDelegateUsersActivity;
import com.oracle.pgbu.teammember.activities.AssignResourceManagerDelegateActivity;
import com.oracle.pgbu.teammember.activities.DiscussionsActivity;
import com.oracle.pgbu.teammember.activities.NotesActivity;
import com.oracle.pgbu.teammember.activities.TimesheetsApprovalsSummaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;


/**
 * The jobs of timesheet approval, from the approvals screen the app opens for an approver (rita manages alice and
 * tina, whose timesheets of last week are submitted, and the project Terminal Upgrade), against the stand-in. The
 * screen is a tall one, so that the lists show all their rows.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h1200dp")
public class TimesheetApprovalJobsTest extends StandInServerTest {

    @Test
    public void seesTimesheetsNeedingActionAndAllTimesheetsGroupedFilteredAndSearched() {
        // The action-required list holds the two submitted timesheets, one row per submitter, in
        // the order the assertions below expect.
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        RecyclerView actionRequired = rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2);
        assertEquals("Alice Adams", text(actionRequired.getChildAt(0), R.id.resourceidVal));
        assertEquals("Submitted", text(actionRequired.getChildAt(0), R.id.status));
        assertEquals("Tina Torres", text(actionRequired.getChildAt(1), R.id.resourceidVal));

        // Tab 1 is the all-timesheets list, which holds one row more than action-required: the
        // timesheet still in progress that the grouped check below counts too.
        tab(summary, 1);
        RecyclerView all = rows(summary, R.id.timesheetApprovalsAllTimesheetListView, 3);
        // Opening search swaps the list's adapter, so the adapter is kept here and the wait
        // compares identity; the query is set only after the list has switched.
        RecyclerView.Adapter<?> beforeSearch = all.getAdapter();
        shadowOf(summary).clickMenuItem(R.id.search);
        // The lambda needs an effectively final variable, and all is reassigned further down, so a
        // separate copy is captured.
        RecyclerView list = all;
        waitFor("the list to search in", () -> list.getAdapter() != beforeSearch);
        ((SearchView) summary.findViewById(R.id.search_view)).setQuery("tina", false);
        // The searched list uses list_resource_id for the name, not the resourceidVal of
        // action-required rows.
        all = rows(summary, R.id.timesheetApprovalsAllTimesheetListView, 1);
        assertEquals("Tina Torres", text(all.getChildAt(0), R.id.list_resource_id));

        shadowOf(summary).clickMenuItem(R.id.filter);
        // The filter screen is started by the menu item and brought up from the intent the summary
        // started.
        ActionRequiredFilterActivity filter = show(ActionRequiredFilterActivity.class, shadowOf(summary).getNextStartedActivity());
        Spinner period = filter.findViewById(R.id.custom_date_spinner);
        // Position 2 of the period spinner shows the saved filter has been loaded, and the
        // group-by choice is changed only after that, on the loaded filter.
        waitFor("the saved filter", () -> period.getSelectedItemPosition() == 2);
        ((Spinner) filter.findViewById(R.id.group_by_spinner)).setSelection(3);
        // Saving starts a new summary from the filter screen, so the grouped view is read from
        // that activity, not the first one.
        shadowOf(filter).clickMenuItem(R.id.save);
        TimesheetsApprovalsSummaryActivity grouped = show(TimesheetsApprovalsSummaryActivity.class, nextStarted(filter));
        ExpandableListView groups = grouped.findViewById(R.id.timesheetApprovalsAllTimesheetExpandableListView);
        // Group-by position 3 groups by resource, which gives one group per submitter, two in all.
        waitFor("the timesheets grouped by resource", () -> groups.getExpandableListAdapter() != null
                && groups.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(View.VISIBLE, groups.getVisibility());
        // the saved status filter holds the codes the screen folds (TS_ReActive for TS_Active): alice's timesheet in
        // progress is still listed beside her submitted one
        groups.expandGroup(0);
        // The first group's two children are its submitter's submitted timesheet and the
        // in-progress one that the status codes keep.
        waitFor("alice's timesheets", () -> groups.getExpandableListAdapter().getChildrenCount(0) == 2);
    }

    /**
     * Runs in one summary activity, so the group count alone cannot tell the old grouping from the
     * new one after the role changes.
     */
    @Test
    public void aGroupOpenedAgainAfterSwitchingWhomToApproveAsShowsThatRolesTimesheets() {
        // approval in two levels, where a change of role keeps the screen; rita (the fourth user) groups all
        // timesheets by start date
        JsonObject db = StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject();
        // The setting is stored as the string "2", not a number, in the first database's
        // application settings.
        db.getAsJsonObject("applicationSettings").addProperty("timesheetApprovalOrderLevel", "2");
        JsonObject byStartDate = new JsonObject();
        byStartDate.addProperty("timesheetApprovalLWFGroup", "StartDate");
        // JsonObject.add replaces any approvalFilter that user already had, so only the StartDate
        // grouping applies.
        db.getAsJsonArray("users").get(3).getAsJsonObject().add("approvalFilter", byStartDate);

        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        settle();
        tab(summary, 1);
        ExpandableListView groups = summary.findViewById(R.id.timesheetApprovalsAllTimesheetExpandableListView);
        // Two start-date groups are expected, the first being last week.
        waitFor("the timesheets grouped by start date", () -> groups.getExpandableListAdapter() != null
                && groups.getExpandableListAdapter().getGroupCount() == 2);
        // as resource manager, last week holds alice's and tina's timesheets
        groups.expandGroup(0);
        waitFor("last week's timesheets", () -> groups.getExpandableListAdapter().getChildrenCount(0) == 2);

        // The adapter is kept because both roles give two groups; only a new adapter instance
        // shows that the project manager's data has been loaded.
        Object asResourceManager = groups.getExpandableListAdapter();
        ((Spinner) summary.findViewById(R.id.approvingAsSpinner)).setSelection(1);
        // Changing the role spinner reloads in the same activity here, unlike the one-level case,
        // so the wait is on the existing list view.
        waitFor("the groups of the project manager", () -> groups.getExpandableListAdapter() != asResourceManager
                && groups.getExpandableListAdapter().getGroupCount() == 2);
        // as project manager of Terminal Upgrade only alice's timesheet of last week is hers to approve
        groups.expandGroup(0);
        waitFor("alice's timesheet alone", () -> groups.getExpandableListAdapter().getChildrenCount(0) == 1);
    }

    @Test
    public void keepsShowingTimesheetsNeedingActionThroughARotation() {
        // The intent that opened the summary is reused to build a fresh activity, which recreate()
        // then destroys and rebuilds as a rotation would.
        Intent opened = openTimesheetApprovals("rita").getIntent();
        TimesheetsApprovalsSummaryActivity summary = Robolectric.buildActivity(TimesheetsApprovalsSummaryActivity.class, opened)
                .setup().visible().recreate().get();
        // After recreation the action-required list must still be filled, first row unchanged.
        RecyclerView actionRequired = rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2);
        assertEquals("Alice Adams", text(actionRequired.getChildAt(0), R.id.resourceidVal));
    }

    @Test
    public void opensATimesheetsActivityHours() {
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        // The next button on the first action-required row opens that timesheet's details.
        rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2).getChildAt(0).findViewById(R.id.nextbtn).performClick();
        ApprovalsTimesheetDetailsActivity details = show(ApprovalsTimesheetDetailsActivity.class, shadowOf(summary).getNextStartedActivity());
        // The details list holds two activity rows; the second is the one whose hours are checked.
        RecyclerView activities = rows(details, R.id.approvals_action_details_list, 2);
        View survey = activities.getChildAt(1);
        assertEquals("A1010 - Site survey", text(survey, R.id.activities_list_activity1));
        RecyclerView days = survey.findViewById(R.id.activities_hours_list1);
        // Seven day cells, one per day of the timesheet week.
        assertEquals(7, days.getChildCount());
        // The first two days carry 8.0 in the first figure and the third day 0.0.
        assertEquals("8.0/0.0", text(days.getChildAt(0), R.id.txtPendingHours));
        assertEquals("8.0/0.0", text(days.getChildAt(1), R.id.txtPendingHours));
        assertEquals("0.0/0.0", text(days.getChildAt(2), R.id.txtPendingHours));

        // The discussion button starts DiscussionsActivity; getBooleanExtra defaults to false, so
        // a missing flag fails the check.
        survey.findViewById(R.id.discussion1).performClick();
        Intent comments = shadowOf(details).getNextStartedActivity();
        assertEquals(DiscussionsActivity.class.getName(), comments.getComponent().getClassName());
        assertTrue(comments.getBooleanExtra("isFromTimesheetApprovals", false));
    }

    @Test
    public void eachRowOfATimesheetShowsOnlyItsOwnHours() {
        // alice was also off sick 2 hours on the day of her 4 training hours; the sick leave row's id (NW40) begins
        // the training row's (NW402)
        JsonObject db = StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject();
        // deepCopy gives a separate object, so changing its id and name adds a new type and leaves
        // the first nonwork type in the array as it was.
        JsonObject sick = db.getAsJsonArray("nonworkTypes").get(0).getAsJsonObject().deepCopy();
        sick.addProperty("nonworkTypeId", 40);
        sick.addProperty("nonworkType", "Sick leave");
        db.getAsJsonArray("nonworkTypes").add(sick);
        // The first nonwork entry of the first timesheet is copied, then given type 40 and 2
        // pending hours in its first day entry.
        JsonObject sickHours = db.getAsJsonArray("timesheets").get(0).getAsJsonObject().getAsJsonArray("nonworks")
                .get(0).getAsJsonObject().deepCopy();
        sickHours.addProperty("nonworkTypeId", 40);
        sickHours.getAsJsonArray("resourceHours").get(0).getAsJsonObject().addProperty("pendingHourCount", 2);
        db.getAsJsonArray("timesheets").get(0).getAsJsonObject().getAsJsonArray("nonworks").add(sickHours);

        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2).getChildAt(0).findViewById(R.id.nextbtn).performClick();
        ApprovalsTimesheetDetailsActivity details = show(ApprovalsTimesheetDetailsActivity.class, shadowOf(summary).getNextStartedActivity());
        // The added sick-leave row makes three rows, with training first.
        View training = rows(details, R.id.approvals_action_details_list, 3).getChildAt(0);
        assertEquals("Training", text(training, R.id.activities_list_activity1));
        RecyclerView days = training.findViewById(R.id.activities_hours_list1);
        // Day 2 must show only training's 4.0, not 6.0 with the sick row's 2 hours added, although
        // the sick row's id is a prefix of the training row's.
        assertEquals("4.0/0.0", text(days.getChildAt(2), R.id.txtPendingHours));
    }

    @Test
    public void approvesAndRejectsTimesheetsWithNotes() {
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        RecyclerView actionRequired = rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2);
        // The notes button of the second row opens its notes screen.
        actionRequired.getChildAt(1).findViewById(R.id.notesbtn).performClick();
        NotesActivity notes = show(NotesActivity.class, shadowOf(summary).getNextStartedActivity());
        ((EditText) notes.findViewById(R.id.add_comment_text)).setText("Friday hours checked");
        notes.findViewById(R.id.add_comment_button).performClick();
        WebView notesView = notes.findViewById(R.id.notes_webview);
        // Saving a note is asynchronous; it counts as saved once the web view's last loaded HTML
        // contains the text.
        waitFor("the saved note", () -> shadowOf(notesView).getLastLoadData() != null
                && shadowOf(notesView).getLastLoadData().data.contains("Friday hours checked"));

        // Approving from a row starts a new summary rather than updating this one.
        actionRequired.getChildAt(0).findViewById(R.id.approvebtn).performClick();
        TimesheetsApprovalsSummaryActivity afterApproval = show(TimesheetsApprovalsSummaryActivity.class, nextStarted(summary));
        // With the first timesheet approved, one action-required row remains.
        actionRequired = rows(afterApproval, R.id.timesheetApprovalsActionRequiredListView, 1);
        assertEquals("Tina Torres", text(actionRequired.getChildAt(0), R.id.resourceidVal));

        tab(afterApproval, 1);
        RecyclerView all = rows(afterApproval, R.id.timesheetApprovalsAllTimesheetListView, 3);
        ((CheckBox) all.getChildAt(1).findViewById(R.id.cb_approvals)).setChecked(true);
        ((CheckBox) all.getChildAt(2).findViewById(R.id.cb_approvals)).setChecked(true);
        // The selected-count view is looked up from the content root because it sits outside the
        // list rows; two checked rows give "2".
        assertEquals("2", text(afterApproval.findViewById(android.R.id.content), R.id.selectedItemCount));
        // The reject menu item opens a confirmation dialog, and its reject button starts a new
        // summary.
        shadowOf(afterApproval).clickMenuItem(R.id.action_reject);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.rejectClickDialog).performClick();
        TimesheetsApprovalsSummaryActivity afterRejection = show(TimesheetsApprovalsSummaryActivity.class, nextStarted(afterApproval));
        all = rows(afterRejection, R.id.timesheetApprovalsAllTimesheetListView, 3);
        assertEquals("Approved", text(all.getChildAt(0), R.id.list_status_value));
        assertEquals("Rejected", text(all.getChildAt(2), R.id.list_status_value));
        // the decided rows' buttons show the grey the adapter gives them, with no theme tint over it
        assertNull(all.getChildAt(0).findViewById(R.id.list_approve_button).getBackgroundTintList());
        assertNull(all.getChildAt(2).findViewById(R.id.list_reject_button).getBackgroundTintList());
    }

    @Test
    public void choosesWhomToApproveAs() {
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2);
        Spinner approvingAs = summary.findViewById(R.id.approvingAsSpinner);
        // Resource Manager is the role selected first.
        assertEquals("Resource Manager", approvingAs.getSelectedItem());
        approvingAs.setSelection(1);
        Intent asProjectManager = nextStarted(summary);
        // Picking the second role restarts the summary with isFromTab set to isOneLevelPM.
        assertEquals("isOneLevelPM", asProjectManager.getStringExtra("isFromTab"));

        TimesheetsApprovalsSummaryActivity projectManager = show(TimesheetsApprovalsSummaryActivity.class, asProjectManager);
        // As project manager the all list holds two timesheets and the tab layout has only one
        // tab, so no tab switch is needed.
        RecyclerView all = rows(projectManager, R.id.timesheetApprovalsAllTimesheetListView, 2);
        assertEquals(1, ((com.google.android.material.tabs.TabLayout) projectManager.findViewById(R.id.tabLayout)).getTabCount());
        Spinner nowApprovingAs = projectManager.findViewById(R.id.approvingAsSpinner);
        // The restarted screen selects the role asynchronously, hence the wait.
        waitFor("the approving-as choice kept", () -> "Project Manager".equals(nowApprovingAs.getSelectedItem()));
    }

    @Test
    public void delegatesApprovalAndSeesTheDelegates() {
        TimesheetsApprovalsSummaryActivity summary = openTimesheetApprovals("rita");
        rows(summary, R.id.timesheetApprovalsActionRequiredListView, 2);
        // The options menu is rebuilt so the delegate items' visibility reflects the loaded data.
        summary.invalidateOptionsMenu();
        waitFor("the delegate items", () -> shadowOf(summary).getOptionsMenu().findItem(R.id.assignResourceManagerDelegate).isVisible());

        shadowOf(summary).clickMenuItem(R.id.assignResourceManagerDelegate);
        // The intent is kept so the same screen can be reopened after saving to read back what was
        // stored.
        Intent rmIntent = shadowOf(summary).getNextStartedActivity();
        AssignResourceManagerDelegateActivity rm = show(AssignResourceManagerDelegateActivity.class, rmIntent);
        RecyclerView users = rows(rm, R.id.assign_timesheet_delegate_users_recycler_view, 2);
        assertEquals("adam-Adam Admin", text(users.getChildAt(0), R.id.delegateName));
        users.getChildAt(0).performClick();
        shadowOf(rm).clickMenuItem(R.id.save_action_bar);
        // The screen finishes once the save has gone through, which marks the delegate as stored.
        waitFor("the resource manager delegate saved", rm::isFinishing);
        users = rows(show(AssignResourceManagerDelegateActivity.class, rmIntent), R.id.assign_timesheet_delegate_users_recycler_view, 2);
        // Reopened, the chosen user's row shows its tick.
        assertEquals(View.VISIBLE, users.getChildAt(0).findViewById(R.id.checkedDelegate).getVisibility());

        shadowOf(summary).clickMenuItem(R.id.assignProjectContributor);
        Intent pmIntent = shadowOf(summary).getNextStartedActivity();
        AssignProjectManagerDelegateActivity pm = show(AssignProjectManagerDelegateActivity.class, pmIntent);
        RecyclerView projects = rows(pm, R.id.pmDelegatesCurrentList, 1);
        assertEquals("Terminal Upgrade", text(projects.getChildAt(0), R.id.tvAssignProjectName));
        // The delete icon starts the user chooser for a result.
        projects.getChildAt(0).findViewById(R.id.ivDeleteAssignProjectDelegate).performClick();
        Intent choose = shadowOf(pm).getNextStartedActivityForResult().intent;
        AssignProjectManagerDelegateUsersActivity candidates = show(AssignProjectManagerDelegateUsersActivity.class, choose);
        rows(candidates, R.id.assignProjectManagerRecyclerView, 2).getChildAt(1).performClick();
        shadowOf(candidates).clickMenuItem(R.id.save_action);
        // Robolectric does not deliver results between activities on its own, so the chooser's
        // result code and intent are handed to the project screen here.
        shadowOf(pm).receiveResult(choose, shadowOf(candidates).getResultCode(), shadowOf(candidates).getResultIntent());
        projects = rows(pm, R.id.pmDelegatesCurrentList, 1);
        ((CheckBox) projects.getChildAt(0).findViewById(R.id.cbSelectAssignProjectDelegate)).setChecked(true);
        shadowOf(pm).clickMenuItem(R.id.action_save);
        waitFor("the project manager delegate saved", pm::isFinishing);
        projects = rows(show(AssignProjectManagerDelegateActivity.class, pmIntent), R.id.pmDelegatesCurrentList, 1);
        // The saved delegate's name shows on the project row after reopening.
        assertTrue(text(projects.getChildAt(0), R.id.tvDelegateName).contains("Demo Resource"));
    }
}
