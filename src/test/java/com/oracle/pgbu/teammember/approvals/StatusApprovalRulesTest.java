/*
 * Robolectric tests of the approval rules for status updates. Each test first changes the test
 * server's records through update and db, before logging in, because the screens read those
 * records when they open. It then drives the summary, details and reject-all screens and checks
 * two things: what the screens count, and which approvalStatus the server keeps afterwards. After
 * each action the app starts a new details screen, so each test opens that screen from nextStarted
 * and waits on loaded before reading it again. The last test calls the details JSON parser
 * directly, without any screen.
 */
package com.oracle.pgbu.teammember.approvals;

import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.HELD;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.PENDING;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.REJECTED;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.card;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.cards;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.clickInDialog;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.db;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.details;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.loaded;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.logIn;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.nextStarted;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.open;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.row;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.summary;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.update;
import static com.oracle.pgbu.teammember.approvals.ApprovalScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.JsonParser.ApprovalsDetailsListJsonParser;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ApprovalsActivity;
import com.oracle.pgbu.teammember.activities.ApprovalsSummaryActivity;
import com.oracle.pgbu.teammember.activities.RejectAllActivity;
import com.oracle.pgbu.teammember.activities.StatusApprovalsDetailsActivity;
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel;
import com.oracle.pgbu.teammember.model.ActivityUpdateRoModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;


/**
 * Rules behind the status-approval screens: how updates are counted, grouped and which may be
 * accepted.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StatusApprovalRulesTest extends StandInServerTest {

    /**
     * Transaction 8002 is marked Approved, yet the summary still counts three pending and the
     * details screen still shows two pending cards; the counts do not drop for this one approval.
     */
    @Test
    public void anUpdateApprovedByOneOfSeveralReviewersIsStillPending() {
        // The record is changed before logIn because the summary reads the server's updates only
        // as it opens.
        update("8002").addProperty("approvalStatus", "Approved");
        ApprovalsSummaryActivity summary = summary(open(ApprovalsActivity.class, logIn("rita")));
        // The summary shows its pending count inside parentheses, so the expected text is "(3)"
        // rather than "3".
        assertEquals("(3)", ((TextView) summary.findViewById(R.id.pendingTxtCount)).getText().toString());
        StatusApprovalsDetailsActivity details = details(summary);
        assertEquals(2, cards(details, PENDING));
    }

    /**
     * Selection 1 of the group-by spinner regroups the summary, and the list is rebuilt after the
     * selection, so the test polls until it has four rows instead of reading it at once.
     */
    @Test
    public void groupingByResourceHeadsTheProjectsOfEachRequester() {
        ApprovalsSummaryActivity summary = summary(open(ApprovalsActivity.class, logIn("rita")));
        ((Spinner) summary.findViewById(R.id.groupBySpinner)).setSelection(1);
        RecyclerView rows = summary.findViewById(R.id.versionList);
        waitFor("the resource grouping", () -> rows.getAdapter().getItemCount() == 4);
        // alice's pending updates and bob's held one, each under its requester
        assertEquals("Terminal Upgrade", ((TextView) row(rows, 1).findViewById(R.id.tvName)).getText().toString());
        // Row 0 and row 2 head the two requesters; row 1 and row 3 are the project rows under
        // them, carrying the pending and held counts.
        assertEquals("3", ((TextView) row(rows, 1).findViewById(R.id.tvPendingCount)).getText().toString());
        assertEquals("1", ((TextView) row(rows, 3).findViewById(R.id.tvHeldCount)).getText().toString());
    }

    /**
     * Setting secureCodeFlag to "Y" on 8003's values makes accepting its held card end in the
     * canNotAccept alert, and the server keeps 8003 as Held.
     */
    @Test
    public void aSecureCodeChangeIsNotAcceptedWithoutTheRightToAssignSecureCodes() {
        update("8003").getAsJsonObject("values").addProperty("secureCodeFlag", "Y");
        StatusApprovalsDetailsActivity details = details(summary(open(ApprovalsActivity.class, logIn("rita"))));
        // The predicate m -> true takes the first held card found.
        card(details, HELD, m -> true).findViewById(R.id.ApproveRejectDetailsBtn).performClick();
        assertEquals(details.getString(R.string.canNotAccept), AppTestSupport.alertText());
        assertEquals("Held", update("8003").get("approvalStatus").getAsString());
    }

    /**
     * Picks the card whose first code update is transaction 8003; the size check stops get(0) from
     * failing on cards that carry no code updates.
     */
    private static boolean isBobsCode(ApprovalsDetailsFinalModel m) {
        return m.getActivityCodeUpdateROList().size() > 0
                && "8003".equals(m.getActivityCodeUpdateROList().get(0).getTransactionId());
    }

    /** A held card with a step change and two code changes is accepted whole. */
    @Test
    public void aHeldCardWithMoreCodeChangesThanStepChangesIsAccepted() {
        // Holding 8002 puts the step change beside the code change. The deep copy of 8003 is saved
        // as 8005, so the held card carries two code changes; copying first keeps 8003's own
        // transactionId unchanged.
        update("8002").addProperty("approvalStatus", "Held");
        JsonObject secondCode = update("8003").deepCopy();
        secondCode.addProperty("transactionId", "8005");
        db().getAsJsonArray("statusUpdates").add(secondCode);
        StatusApprovalsDetailsActivity details = details(summary(open(ApprovalsActivity.class, logIn("rita"))));
        card(details, HELD, m -> m.getStepUpdateROList().size() > 0).findViewById(R.id.ApproveRejectDetailsBtn).performClick();
        // Accepting starts a new details screen. Once it has loaded, all three transactions are
        // gone from the server, so update returns null for each one.
        loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(details)));
        assertNull(update("8002"));
        assertNull(update("8003"));
        assertNull(update("8005"));
    }

    @Test
    public void aCodeUpdateHeldAndThenReleasedIsPendingAgain() {
        // 8003 starts as Pending so that it can be held first and then released.
        update("8003").addProperty("approvalStatus", "Pending");
        StatusApprovalsDetailsActivity details = details(summary(open(ApprovalsActivity.class, logIn("rita"))));
        card(details, PENDING, StatusApprovalRulesTest::isBobsCode).findViewById(R.id.details_btn).performClick();
        clickInDialog(R.id.textViewEdit);
        // The hold reaches the server after the dialog closes, so the test polls the stored status
        // rather than reading it at once.
        waitFor("the hold", () -> "Held".equals(update("8003").get("approvalStatus").getAsString()));
        // The details variable is replaced because each action ends with a new details screen; the
        // old one is not read again.
        details = loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(details)));

        // childSubmitandRecall on the held card, then actionDetailBtn in its dialog, releases the
        // hold.
        card(details, HELD, StatusApprovalRulesTest::isBobsCode).findViewById(R.id.childSubmitandRecall).performClick();
        clickInDialog(R.id.actionDetailBtn);
        details = loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(details)));
        assertEquals("Pending", update("8003").get("approvalStatus").getAsString());
        assertEquals(0, cards(details, HELD));
    }

    @Test
    public void rejectAllRejectsTheCardsBelowTheScreenToo() {
        // alice's changes to five more assignments of the project: seven pending cards in all
        long[][] assignments = {{5001, 6002}, {5002, 6003}, {5002, 6005}, {5003, 6004}, {5004, 6006}};
        // Each pair is {activityObjectId, assignmentObjectId}. The new transactionId is the
        // assignment id plus 2200; for example, 6002 gives "8202", so no copy reuses an existing
        // id.
        for (long[] a : assignments) {
            // Copied deeply so that changing the copy's ids leaves 8001 untouched.
            JsonObject more = update("8001").deepCopy();
            more.addProperty("transactionId", String.valueOf(a[1] + 2200));
            more.addProperty("activityObjectId", a[0]);
            more.addProperty("assignmentObjectId", a[1]);
            db().getAsJsonArray("statusUpdates").add(more);
        }
        StatusApprovalsDetailsActivity details = details(summary(open(ApprovalsActivity.class, logIn("rita"))));
        details.findViewById(R.id.reject_button).performClick();
        RejectAllActivity rejectAll = open(RejectAllActivity.class, nextStarted(details));
        RecyclerView list = rejectAll.findViewById(R.id.reject_all_list);
        // Fewer child views than adapter items shows that some cards are never laid out; rejection
        // must still reach those off-screen cards.
        assertTrue(list.getChildCount() < list.getAdapter().getItemCount());
        EditText comment = rejectAll.findViewById(R.id.rejection_comment);
        comment.requestFocus();
        comment.setText("Not this week");
        // The save menu item submits the rejection together with the comment.
        shadowOf(rejectAll).clickMenuItem(R.id.save_Item);
        details = loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(rejectAll)));
        // Every stored update ends up Rejected except 8003, which was Held and is not among the
        // pending cards; the id is passed as the failure message.
        for (JsonElement u : db().getAsJsonArray("statusUpdates")) {
            String id = u.getAsJsonObject().get("transactionId").getAsString();
            assertEquals(id, id.equals("8003") ? "Held" : "Rejected", u.getAsJsonObject().get("approvalStatus").getAsString());
        }
        // The seven rejected cards are the two original pending cards plus the five copies.
        assertEquals(7, cards(details, REJECTED));
    }

    /** An activity's update read after an assignment's shows only its own finish, not the assignment's. */
    @Test
    public void anActivityUpdateKeepsNoFinishOfTheAssignmentUpdateReadBefore() throws Exception {
        // One parser reads an assignment that has a pendingActualFinish, then an activity that has
        // none. The activity must report "", so no value read before it may carry over to it.
        ApprovalsDetailsListJsonParser parser = new ApprovalsDetailsListJsonParser();
        parser.assignmentUpdateRoModelData(new JSONObject("{\"assignmentId\":\"6001\",\"actualFinish\":\"\","
                + "\"pendingActualFinish\":\"2026-01-09T17:00:00\"}"));
        ActivityUpdateRoModel activity = parser.activityUpdateRoModelData(new JSONObject("{\"activityId\":\"5001\","
                + "\"pendingPercentComplete\":\"50\"}"));
        assertEquals("", activity.getPendingActualFinish());
    }
}
