package com.oracle.pgbu.teammember.approvals;

import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.HELD;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.PENDING;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.REJECTED;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.card;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.cards;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.details;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.logIn;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.open;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.row;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.summary;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.update;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ApprovalsActivity;
import com.oracle.pgbu.teammember.activities.ApprovalsSummaryActivity;
import com.oracle.pgbu.teammember.activities.StatusApprovalsDetailsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubserver.StubServer;

/**
 * Rules behind the status-approval screens: how updates are counted, grouped and which may be
 * accepted.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StatusApprovalRulesTest {

    /** The summary screen selects again from its group-by listener, as a device calls it once after layout. */
    private static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";

    @BeforeClass
    public static void startServer() {
        System.setProperty(REAL_SPINNER_SELECTION, "true");
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
        System.clearProperty(REAL_SPINNER_SELECTION);
    }

    @Before
    public void newProcess() throws Exception {
        StubServer.reset();
        AppTestSupport.newProcess();
    }

    @Test
    public void anUpdateApprovedByOneOfSeveralReviewersIsStillPending() {
        update("8002").addProperty("approvalStatus", "Approved");
        ApprovalsSummaryActivity summary = summary(open(ApprovalsActivity.class, logIn("rita")));
        assertEquals("(3)", ((TextView) summary.findViewById(R.id.pendingTxtCount)).getText().toString());
        StatusApprovalsDetailsActivity details = details(summary);
        assertEquals(2, cards(details, PENDING));
    }

    @Test
    public void groupingByResourceHeadsTheProjectsOfEachRequester() {
        ApprovalsSummaryActivity summary = summary(open(ApprovalsActivity.class, logIn("rita")));
        ((Spinner) summary.findViewById(R.id.groupBySpinner)).setSelection(1);
        RecyclerView rows = summary.findViewById(R.id.versionList);
        waitFor("the resource grouping", () -> rows.getAdapter().getItemCount() == 4);
        // alice's pending updates and bob's held one, each under its requester
        assertEquals("Terminal Upgrade", ((TextView) row(rows, 1).findViewById(R.id.tvName)).getText().toString());
        assertEquals("3", ((TextView) row(rows, 1).findViewById(R.id.tvPendingCount)).getText().toString());
        assertEquals("1", ((TextView) row(rows, 3).findViewById(R.id.tvHeldCount)).getText().toString());
    }

    @Test
    public void aSecureCodeChangeIsNotAcceptedWithoutTheRightToAssignSecureCodes() {
        update("8003").getAsJsonObject("values").addProperty("secureCodeFlag", "Y");
        StatusApprovalsDetailsActivity details = details(summary(open(ApprovalsActivity.class, logIn("rita"))));
        card(details, HELD, m -> true).findViewById(R.id.ApproveRejectDetailsBtn).performClick();
        assertEquals(details.getString(R.string.canNotAccept), AppTestSupport.alertText());
        assertEquals("Held", update("8003").get("approvalStatus").getAsString());
    }
}
