/*
 * Runs the review of task status updates end to end: a reviewer logs in through the login screens,
 * goes from the approvals page to the summary and the details screen, acts on cards through
 * bottom-sheet dialogs and follow-on screens, and the test then checks both the card counts and
 * the server's JSON state. StandInServerTest restores the server's starting data and a new app
 * process before each test, so a test may edit StubServer.state() before logging in and read it
 * afterwards. After each action the app starts the details screen again, so the test opens the
 * started intent and waits through loaded before counting. Cards are picked by a predicate over
 * their models rather than by position.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ApprovalsActivity;
import com.oracle.pgbu.teammember.activities.ApprovalsCodeListActivity;
import com.oracle.pgbu.teammember.activities.ApprovalsSummaryActivity;
import com.oracle.pgbu.teammember.activities.ApproveAsActivity;
import com.oracle.pgbu.teammember.activities.OverrideActivity;
import com.oracle.pgbu.teammember.activities.RejectActivity;
import com.oracle.pgbu.teammember.activities.StatusApprovalsDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;


/**
 * Reviewing task status updates, from the login of an approvals-only reviewer on, against the
 * stand-in server. Its data: project TERM-01 needs any one reviewer; alice's assignment units
 * (8001), step (8002) and risk note (8004) are pending, bob's phase code (8003) is held.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StatusApprovalJobsTest extends StandInServerTest {

    /**
     * The chain login, approvals page, summary, first group checked, details screen; each step
     * waits for its screen's data.
     */
    private static StatusApprovalsDetailsActivity openUpdates(String user) {
        return details(summary(open(ApprovalsActivity.class, logIn(user))));
    }

    /**
     * The assignment update belongs to assignment 6001; every other card here holds activity-level
     * changes (step, code, UDF).
     */
    private static boolean isAssignment(com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel m) {
        return "6001".equals(m.getAssignmentId());
    }

    @Test
    public void reviewerSeesTheSummaryByProjectAndOpensAGroup() {
        // row() binds a fresh view holder for the row, so the text read is what the adapter puts
        // in that row.
        ApprovalsSummaryActivity summary = summary(open(ApprovalsActivity.class, logIn("rita")));
        RecyclerView groups = summary.findViewById(R.id.versionList);
        // One group, the single project of the reviewer; its counts cover updates 8001, 8002 and
        // 8004 pending and 8003 held.
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("Terminal Upgrade", ((TextView) row(groups, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("(3)", ((TextView) summary.findViewById(R.id.pendingTxtCount)).getText().toString());
        assertEquals("(1)", ((TextView) summary.findViewById(R.id.heldTxtCount)).getText().toString());

        StatusApprovalsDetailsActivity details = details(summary);
        // alice's activity changes (step, risk note) and her assignment change are two pending cards
        assertEquals(2, cards(details, PENDING));
        assertEquals(1, cards(details, HELD));
        assertEquals(0, cards(details, REJECTED));
    }

    /**
     * In the details bottom sheet textViewEdit puts an update on hold; on a held card,
     * childSubmitandRecall and actionUnSelectedIcn lead to the reject screen.
     */
    @Test
    public void holdingThenRejectingWithACommentMovesTheUpdateAndMailsTheRequester() {
        StatusApprovalsDetailsActivity details = openUpdates("rita");
        card(details, PENDING, StatusApprovalJobsTest::isAssignment).findViewById(R.id.details_btn).performClick();
        clickInDialog(R.id.textViewEdit);
        // The hold goes to the server on a background call, so the test waits on the server's
        // status, not on the screen.
        waitFor("the hold", () -> "Held".equals(update("8001").get("approvalStatus").getAsString()));
        // The hold moves the assignment card across: pending goes from 2 to 1 cards and held from
        // 1 to 2.
        details = loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(details)));
        assertEquals(1, cards(details, PENDING));
        assertEquals(2, cards(details, HELD));

        card(details, HELD, StatusApprovalJobsTest::isAssignment).findViewById(R.id.childSubmitandRecall).performClick();
        clickInDialog(R.id.actionUnSelectedIcn);
        details = reject(details, "Units look too high");
        assertEquals("Rejected", update("8001").get("approvalStatus").getAsString());
        assertEquals(1, cards(details, REJECTED));
        assertEquals(1, cards(details, HELD));
        // reject() ticks notify-team, so the server records a mail to the requester as the first
        // entry of its mails list.
        JsonObject mail = db().getAsJsonArray("mails").get(0).getAsJsonObject();
        assertEquals("alice@example.com", mail.get("to").getAsString());

        // the rest of Site survey too (alice's step and risk note, bob's held phase code): each rejected card
        // shows a field's old value, then the value that was rejected
        card(details, PENDING, m -> !isAssignment(m)).findViewById(R.id.details_btn).performClick();
        // textViewDelete in the pending card's sheet is the reject action.
        clickInDialog(R.id.textViewDelete);
        details = reject(details, "Not yet");
        card(details, HELD, m -> true).findViewById(R.id.childSubmitandRecall).performClick();
        clickInDialog(R.id.actionUnSelectedIcn);
        details = reject(details, "Not yet");
        // Each row reads as name, old value, arrow, new value and a trailing comma; an empty old
        // value leaves two spaces, as in Risk note.
        assertEquals("Remaining Units 32h -> 24h, Actual Units 8h -> 16h, ", shown(card(details, REJECTED, StatusApprovalJobsTest::isAssignment)));
        assertEquals("Collect drawings:Step % complete 0% -> 100%, Phase BLD -> DES, Risk note  -> Soft ground, ",
                shown(card(details, REJECTED, m -> !isAssignment(m))));
    }

    @Test
    public void aRowCommentDeletedBeforeRejectingIsNotSent() {
        StatusApprovalsDetailsActivity details = openUpdates("rita");
        RejectActivity reject = rejectTheAssignmentUpdate(details);
        // the reviewer types a comment on the Remaining Units row, then deletes it again
        EditText rowComment = row(reject.findViewById(R.id.updated_items_list), 0).findViewById(R.id.et_rejection_comment);
        // The field is focused before each setText, as when a user types in it.
        rowComment.requestFocus();
        rowComment.setText("Too high");
        // Typing and then deleting leaves the row comment empty; the check below shows nothing of
        // it reaches the server.
        rowComment.setText("");
        EditText comment = reject.findViewById(R.id.reject_comment);
        comment.requestFocus();
        comment.setText("Units look too high");
        shadowOf(reject).clickMenuItem(R.id.action_reject_updated_items);
        loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(reject)));
        // The screen-level comment is stored as overallComments in the assignment's rejection on
        // the server.
        assertEquals("Units look too high", assignment(6001).getAsJsonObject("rejection").get("overallComments").getAsString());
        assertFalse(assignment(6001).getAsJsonObject("rejection").toString().contains("Too high"));
    }

    /**
     * Opens the reject screen the details screen started, types the reason, ticks notify-team and
     * rejects from the menu, then returns the details screen the app starts afterwards, loaded.
     */
    private static StatusApprovalsDetailsActivity reject(StatusApprovalsDetailsActivity details, String why) {
        RejectActivity reject = open(RejectActivity.class, nextStarted(details));
        EditText comment = reject.findViewById(R.id.reject_comment);
        comment.requestFocus();
        comment.setText(why);
        reject.findViewById(R.id.checkbox_notify_team).performClick();
        shadowOf(reject).clickMenuItem(R.id.action_reject_updated_items);
        return loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(reject)));
    }

    /**
     * accept_button accepts every pending card at once.
     */
    @Test
    public void acceptingAllPendingUpdatesAppliesThemOnTheServer() {
        StatusApprovalsDetailsActivity details = openUpdates("rita");
        details.findViewById(R.id.accept_button).performClick();
        details = loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(details)));
        // any one reviewer suffices on TERM-01, so the accepted updates are done; the held one stays
        assertNull(update("8001"));
        assertNull(update("8002"));
        assertNull(update("8004"));
        assertEquals("Held", update("8003").get("approvalStatus").getAsString());
        assertEquals(0, cards(details, PENDING));
        assertEquals(1, cards(details, HELD));
    }

    /**
     * Rejecting with no comment must be stopped by the app itself: the alert text must not be the
     * server's own message, the update stays Pending and the reject screen stays open.
     */
    @Test
    public void rejectingWithoutACommentShowsTheAppsOwnMessage() {
        StatusApprovalsDetailsActivity details = openUpdates("rita");
        RejectActivity reject = rejectTheAssignmentUpdate(details);
        shadowOf(reject).clickMenuItem(R.id.action_reject_updated_items);
        String message = AppTestSupport.alertText();
        assertFalse(message.isEmpty());
        assertFalse(message.contains("needs a comment"));
        assertEquals("Pending", update("8001").get("approvalStatus").getAsString());
        assertFalse(reject.isFinishing());
    }

    /**
     * actionSelectedIcn on a held card and textViewAdd in a pending card's sheet open the override
     * screen.
     */
    @Test
    public void overriddenCodeAndValueAreAppliedWhenAccepted() {
        StatusApprovalsDetailsActivity details = openUpdates("rita");
        // bob's held phase code BLD -> DES: override it with COM
        card(details, HELD, m -> "8003".equals(m.getActivityCodeUpdateROList().get(0).getTransactionId()))
                .findViewById(R.id.childSubmitandRecall).performClick();
        clickInDialog(R.id.actionSelectedIcn);
        OverrideActivity override = open(OverrideActivity.class, nextStarted(details));
        field(override, "Phase").findViewById(R.id.new_field_textview_type).performClick();
        ApprovalsCodeListActivity codes = open(ApprovalsCodeListActivity.class, nextStarted(override));
        RecyclerView values = codes.findViewById(R.id.codes_recyclerView);
        // The code values load from the server, so the test waits until all three are in the list
        // before picking the third (index 2).
        waitFor("the code values", () -> values.getAdapter().getItemCount() == 3);
        row(values, 2).performClick();
        shadowOf(codes).clickMenuItem(R.id.action_save);
        override = open(OverrideActivity.class, nextStarted(codes));
        shadowOf(override).clickMenuItem(R.id.nav_apply);
        details = loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(override)));
        // After an override is applied to the held update, the server reports it as Pending again.
        assertEquals("Pending", update("8003").get("approvalStatus").getAsString());

        // alice's risk note "Soft ground": override it with "Hard rock"
        card(details, PENDING, m -> m.getUserDefinedValueUpdateROList().size() > 0
                && "8004".equals(m.getUserDefinedValueUpdateROList().get(0).getTransactionId())).findViewById(R.id.details_btn).performClick();
        clickInDialog(R.id.textViewAdd);
        override = open(OverrideActivity.class, nextStarted(details));
        EditText riskNote = field(override, "Risk note").findViewById(R.id.new_field_edittext_type);
        riskNote.requestFocus();
        riskNote.setText("Hard rock");
        shadowOf(override).clickMenuItem(R.id.nav_apply);
        details = loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(override)));
        // The typed override is stored on the server under overrideUdfText of the update's values.
        assertEquals("Hard rock", update("8004").getAsJsonObject("values").get("overrideUdfText").getAsString());

        details.findViewById(R.id.accept_button).performClick();
        loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(details)));
        JsonObject activity = activity(5001);
        // Accepting applies the overrides: the activity's first code is now the value picked from
        // the list (object id 7013) and UDF 8001 holds the overridden text.
        assertEquals(7013, activity.getAsJsonArray("codes").get(0).getAsJsonObject().get("activityCodeObjectId").getAsLong());
        assertEquals("Hard rock", udf(activity, 8001).get("textValue").getAsString());
    }

    /**
     * Adds a second UDF update, for an integer field, before login, then checks that an override
     * typed and cleared again does not replace the requested value.
     */
    @Test
    public void aTypedIntegerOverrideThatIsClearedAgainIsNotApplied() {
        // alice also asks to set her activity's Crew size (an integer UDF) from 3 to 5
        JsonObject crew = update("8004").deepCopy();
        crew.addProperty("transactionId", "8005");
        crew.addProperty("udfTypeObjectId", 8002);
        JsonObject values = new JsonObject();
        values.addProperty("udfTypeId", "8002");
        values.addProperty("udfTypeLabel", "Crew size");
        values.addProperty("udfDataType", "INTEGER");
        values.addProperty("udfInteger", "3");
        values.addProperty("pendingUdfInteger", "5");
        values.addProperty("overrideUdfInteger", "");
        crew.add("values", values);
        db().getAsJsonArray("statusUpdates").add(crew);
        // The activity gets a stored integer UDF of type 8002, so udf() below finds it after
        // acceptance.
        JsonObject stored = new JsonObject();
        stored.addProperty("udfTypeObjectId", 8002);
        stored.addProperty("type", "INTEGER");
        stored.addProperty("integerValue", 5);
        activity(5001).getAsJsonArray("udfs").add(stored);

        // the reviewer types 7 as an override, then deletes it again
        StatusApprovalsDetailsActivity details = openUpdates("rita");
        // The activity card is the one with UDF updates that is not the assignment card.
        card(details, PENDING, m -> m.getUserDefinedValueUpdateROList().size() > 0 && !isAssignment(m))
                .findViewById(R.id.details_btn).performClick();
        clickInDialog(R.id.textViewAdd);
        OverrideActivity override = open(OverrideActivity.class, nextStarted(details));
        EditText crewSize = field(override, "Crew size").findViewById(R.id.new_field_edittext_type);
        crewSize.requestFocus();
        crewSize.setText("7");
        crewSize.setText("");
        shadowOf(override).clickMenuItem(R.id.nav_apply);
        details = loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(override)));

        details.findViewById(R.id.accept_button).performClick();
        loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(details)));
        // After acceptance the value is 5, the requested value, not the cleared 7.
        assertEquals("5", udf(activity(5001), 8002).get("integerValue").getAsString());
    }

    /**
     * The server data is edited before login, so the app reads a super-user reviewer and a project
     * needing every reviewer from the start.
     */
    @Test
    public void superUserApprovesAsAnotherReviewerAndForAll() {
        // rita reviews as a super user, and TERM-01 now needs all of its reviewers
        ApprovalScreens.user("rita").addProperty("superUser", true);
        ApprovalScreens.project(4501).addProperty("reviewType", "Review_All");
        StatusApprovalsDetailsActivity details = openUpdates("rita");
        card(details, PENDING, StatusApprovalJobsTest::isAssignment).findViewById(R.id.button_one).performClick();
        ApproveAsActivity approveAs = open(ApproveAsActivity.class, nextStarted(details));
        // acceptAsLayout opens a picker dialog; value 1 picks the second reviewer listed.
        approveAs.findViewById(R.id.acceptAsLayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        android.widget.NumberPicker reviewers = picker.findViewById(R.id.numberPicker);
        reviewers.setValue(1);
        assertEquals("Adam Admin", reviewers.getDisplayedValues()[1]);
        picker.findViewById(R.id.set_button).performClick();
        shadowOf(approveAs).clickMenuItem(R.id.save);
        details = loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(approveAs)));
        // Under Review_All one approval leaves the update Approved rather than removed, with
        // approvedBy listing only the chosen reviewer's id, 105.
        assertEquals("Approved", update("8001").get("approvalStatus").getAsString());
        assertEquals("[\"105\"]", update("8001").get("approvedBy").toString());

        // approved for all reviewers, alice's activity changes (step, risk note) are decided at once
        card(details, PENDING, m -> !isAssignment(m)).findViewById(R.id.button_one).performClick();
        approveAs = open(ApproveAsActivity.class, nextStarted(details));
        // acceptForAll approves on behalf of all reviewers, so both pending activity changes are
        // decided and removed at once.
        approveAs.findViewById(R.id.acceptForAll).performClick();
        shadowOf(approveAs).clickMenuItem(R.id.save);
        loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(approveAs)));
        assertNull(update("8002"));
        assertNull(update("8004"));
    }

    @Test
    public void reviewersAndMoreInformationOfAnUpdate() {
        StatusApprovalsDetailsActivity details = openUpdates("rita");
        android.view.View card = card(details, PENDING, StatusApprovalJobsTest::isAssignment);
        // The tertiary button shows the reviewers dialog and the primary button a more-information
        // dialog; inShownDialog waits for each to appear.
        card.findViewById(R.id.tertiary_btn_layout).performClick();
        RecyclerView reviewers = ApprovalScreens.inShownDialog(R.id.recyclerView_reviewersList);
        // a header row and the three reviewers of TERM-01
        assertEquals(4, reviewers.getAdapter().getItemCount());

        card.findViewById(R.id.primary_btn_layout).performClick();
        RecyclerView info = ApprovalScreens.inShownDialog(R.id.recyclerView_viewMoreInfo);
        assertEquals("Submitted Date", ((TextView) row(info, 0).findViewById(R.id.fieldName)).getText().toString());
        assertTrue(info.getAdapter().getItemCount() > 1);
    }

    @Test
    public void reviewersOfARejectedUpdateWhoseProjectIsGoneShowTheError() {
        // Marking the update Rejected before login places the assignment card in the rejected tab.
        update("8001").addProperty("approvalStatus", "Rejected");
        android.view.View card = card(openUpdates("rita"), REJECTED, StatusApprovalJobsTest::isAssignment);
        // meanwhile the project is deleted on the server
        db().getAsJsonArray("projects").remove(ApprovalScreens.project(4501));
        card.findViewById(R.id.attachmentBtn).performClick();
        // the app's error alert, not the empty-list toast
        assertFalse(AppTestSupport.alertText().isEmpty());
    }

    @Test
    public void reviewerEmailsTheRequester() {
        StatusApprovalsDetailsActivity details = openUpdates("rita");
        card(details, PENDING, StatusApprovalJobsTest::isAssignment).findViewById(R.id.secondary_btn_layout).performClick();
        // The secondary button starts a chooser; the mail intent it wraps carries the requester's
        // address as its first recipient.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("alice@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The card's rows as the user reads them: field, old value -> new value. */
    private static String shown(android.view.View card) {
        RecyclerView rows = card.findViewById(R.id.updates_list_view);
        // For 2 rows the result is "A x -> y, B p -> q, ", trailing separator included, which the
        // expected strings keep.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            android.view.View r = row(rows, i);
            s.append(((TextView) r.findViewById(R.id.fieldName)).getText()).append(' ')
                    .append(((TextView) r.findViewById(R.id.fieldoldValue)).getText()).append(" -> ")
                    .append(((TextView) r.findViewById(R.id.fieldnewValue)).getText()).append(", ");
        }
        return s.toString();
    }

    /** The row of the override screen for this field. */
    /** From the pending assignment update's details, the reviewer chooses Reject: the reject screen opens. */
    private static RejectActivity rejectTheAssignmentUpdate(StatusApprovalsDetailsActivity details) {
        // Opens the pending assignment card's sheet and chooses reject, returning the reject
        // screen the details screen starts.
        card(details, PENDING, StatusApprovalJobsTest::isAssignment).findViewById(R.id.details_btn).performClick();
        clickInDialog(R.id.textViewDelete);
        return open(RejectActivity.class, nextStarted(details));
    }

    /**
     * Binds each row of the override list in turn and returns the first whose label equals the
     * name; throws if none does.
     */
    private static android.view.View field(OverrideActivity override, String name) {
        RecyclerView fields = override.findViewById(R.id.override_items_list);
        for (int i = 0; i < fields.getAdapter().getItemCount(); i++) {
            android.view.View row = row(fields, i);
            if (name.equals(((TextView) row.findViewById(R.id.field_name_item)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no field " + name);
    }

    /**
     * Reads the activity straight from the server's state, so the checks see what accepting wrote
     * there.
     */
    private static JsonObject activity(long id) {
        for (JsonElement a : db().getAsJsonArray("activities")) {
            if (a.getAsJsonObject().get("activityObjectId").getAsLong() == id) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("no activity " + id);
    }

    private static JsonObject assignment(long id) {
        // Only activity 5001's assignments are searched.
        for (JsonElement s : activity(5001).getAsJsonArray("assignments")) {
            if (s.getAsJsonObject().get("assignmentObjectId").getAsLong() == id) {
                return s.getAsJsonObject();
            }
        }
        throw new AssertionError("no assignment " + id);
    }

    /**
     * A UDF of an activity is matched by its udfTypeObjectId; a missing one fails the test.
     */
    private static JsonObject udf(JsonObject activity, long type) {
        for (JsonElement u : activity.getAsJsonArray("udfs")) {
            if (u.getAsJsonObject().get("udfTypeObjectId").getAsLong() == type) {
                return u.getAsJsonObject();
            }
        }
        throw new AssertionError("no udf " + type);
    }
}
