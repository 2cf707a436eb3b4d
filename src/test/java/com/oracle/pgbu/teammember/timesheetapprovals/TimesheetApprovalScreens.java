package com.oracle.pgbu.teammember.timesheetapprovals;

import static com.oracle.pgbu.teammember.AppTestSupport.logIn;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.settle;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ApprovalsActivity;
import com.oracle.pgbu.teammember.activities.TimesheetsApprovalsSummaryActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Steps of the timesheet-approval tests: the approver logs in, the app opens its approvals screen, the approver
 * chooses "Timesheets"; then the lists are read as they show on screen.
 */
final class TimesheetApprovalScreens {

    private TimesheetApprovalScreens() {
    }

    /**
     * Logs the user in against the stand-in and opens Timesheets on the approvals screen the app opens, once the app
     * has loaded what it loads at the start.
     */
    static TimesheetsApprovalsSummaryActivity openTimesheetApprovals(String user) {
        ApprovalsActivity approvals = open(ApprovalsActivity.class, logIn(user));
        // the approver taps once the app has loaded its settings (the approval order level among them)
        settle();
        View timesheets = approvals.findViewById(R.id.timeSheets);
        assertEquals(View.VISIBLE, timesheets.getVisibility());
        timesheets.performClick();
        return show(TimesheetsApprovalsSummaryActivity.class, shadowOf(approvals).getNextStartedActivity());
    }

    /** Opens the screen the intent names and lays it out (lists bind their rows only when laid out). */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Waits until the list shows the number of rows and returns it. */
    static RecyclerView rows(Activity screen, int listId, int count) {
        RecyclerView list = screen.findViewById(listId);
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getChildCount() == count);
        return list;
    }

    /** Chooses a tab of the summary, as the user taps it, and lets the pager settle on its page. */
    static void tab(TimesheetsApprovalsSummaryActivity summary, int position) {
        ((TabLayout) summary.findViewById(R.id.tabLayout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
