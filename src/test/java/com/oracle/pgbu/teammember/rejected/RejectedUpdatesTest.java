package com.oracle.pgbu.teammember.rejected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.oracle.pgbu.teammember.AppTestSupport.logIn;
import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.RejectedListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.RejectedStepsActivity;
import com.oracle.pgbu.teammember.activities.RejectedTasksCodesandUDFs;
import com.oracle.pgbu.teammember.activities.RejectedUpdateActivity;
import com.oracle.pgbu.teammember.activities.StepDetails;
import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.model.NavDrawerItem;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Rejected task updates, from the login screen on, against the stand-in server and its starting data: a reviewer has
 * sent back Ivy's update of her assignment on "Grade the yard" (remaining units) and of its activity (the "Inspector"
 * UDF and the step "Roll the base").
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RejectedUpdatesTest extends StandInServerTest {

    static final long ACTIVITY = 5201;
    static final long ASSIGNMENT = 6201;
    static final long STEP = 9212;
    static final long UDF_TYPE = 8005;

    // ------------------------------------------------------------------ the jobs

    @Test
    public void rejectedUpdateIsListedWithTheReviewersComments() {
        // the reviewer's screen sends a rejected step's field as its key
        activity().getAsJsonObject("rejection").getAsJsonArray("rejectedSteps").get(0).getAsJsonObject()
                .addProperty("fieldName", "approval_step_percentage_complete");
        RejectedListActivitiesActivity list = open(RejectedListActivitiesActivity.class, logIn("ivy"));
        ListView rows = list.findViewById(R.id.rejected_task_list);
        // the project header and the rejected task
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Grade the yard", ((TextView) row.findViewById(R.id.taskNameView)).getText().toString());

        assertEquals(list.getString(R.string.rejected_status), drawerPage(list, 0));

        RejectedUpdateActivity update = openTask(list);
        TextView comments = update.findViewById(R.id.tv_comment);
        String text = comments.getText().toString();
        assertTrue(text, text.contains("Check the work against the daily log."));
        assertTrue(text, text.contains("Remaining units : More work is left than that."));
        // the activity's rejected UDF and step come with the assignment's rejection, and open its codes and UDFs entry
        assertTrue(text, text.contains("Inspector : The inspector is the one named on the permit."));
        assertTrue(text, text.contains("Roll the base - Step percent complete : The base is not rolled yet."));
        // the value the reviewer rejected, shown with the field
        assertEquals(update.getString(R.string.rejected_server_response_error) + ": " + CommonUtilities.getUnitsString(16, 8),
                ((TextView) update.findViewById(R.id.rejected_remaining_units_value)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.rejectionCommentCodeValuesHeader).getVisibility());
    }

    @Test
    public void correctedUpdateIsResubmittedAndLeavesTheList() {
        RejectedListActivitiesActivity list = open(RejectedListActivitiesActivity.class, logIn("ivy"));
        RejectedUpdateActivity update = openTask(list);

        // units: time left 2 days, was 4 (the user's unit of time is the day, of 8 hours)
        update.findViewById(R.id.remaining_units_value).performClick();
        pickNumber(update, 2);
        // the new value takes the place of the tapped one, shown once under a title that names the screen
        assertEquals(CommonUtilities.getUnitsString(16, 8), ((TextView) update.findViewById(R.id.remaining_units_value)).getText().toString());
        assertEquals("", ((TextView) update.findViewById(R.id.textDetailTimeLeftValue)).getText().toString());
        assertEquals(update.getString(R.string.rejected_update_title), update.getSupportActionBar().getTitle().toString());
        // UDF: the codes and UDFs screen shows only the rejected ones
        update.findViewById(R.id.rejectionCommentCodeValuesHeader).performClick();
        RejectedTasksCodesandUDFs codes = open(RejectedTasksCodesandUDFs.class, shadowOf(update).getNextStartedActivity());
        ViewGroup fields = codes.findViewById(R.id.layout_activity_progress);
        View inspector = null;
        for (int i = 0; i < fields.getChildCount(); i++) {
            View field = fields.getChildAt(i);
            if (field.getVisibility() == View.VISIBLE) {
                assertEquals(null, inspector);
                inspector = field;
            }
        }
        assertEquals("Inspector", ((TextView) inspector.findViewById(R.id.code_item_name)).getText().toString());
        ((EditText) inspector.findViewById(R.id.udf_value_text)).setText("L. Lane");
        shadowOf(codes).clickMenuItem(R.id.save);
        returnResult(codes, update);
        // step: the steps screen lists the rejected step; its details screen answers with the corrected step
        waitFor("the rejected step", () -> "1".equals(((TextView) update.findViewById(R.id.stepsCount)).getText().toString()));
        ((View) update.findViewById(R.id.stepsLabel).getParent()).performClick();
        RejectedStepsActivity steps = open(RejectedStepsActivity.class, shadowOf(update).getNextStartedActivity());
        ListView stepRows = steps.findViewById(R.id.list);
        assertEquals(1, stepRows.getAdapter().getCount());
        stepRows.performItemClick(null, 0, 0);
        Intent details = shadowOf(steps).getNextStartedActivity();
        // the step's details screen opens with the reviewer's comments on it
        assertFalse(open(StepDetails.class, details).isFinishing());
        // on a device the step reaches the details screen as a copy (the extras are parcelled)
        TaskStep step = copy((TaskStep) details.getSerializableExtra("step"));
        step.setPercentComplete(0.5);
        shadowOf(steps).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("step", step).putExtra("stepPosition", 0));
        shadowOf(steps).clickMenuItem(R.id.save);
        returnResult(steps, update);

        ((EditText) update.findViewById(R.id.resubmit_comments)).setText("Checked on site.");
        update.findViewById(R.id.resubmit_button).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        RejectedListActivitiesActivity after = open(RejectedListActivitiesActivity.class, nextStarted(update));
        ListView rows = after.findViewById(R.id.rejected_task_list);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, after.findViewById(R.id.no_rejected_tasks_text).getVisibility());
        // with nothing rejected the drawer has no Rejected page any more
        assertEquals(after.getString(R.string.my_tasks), drawerPage(after, 0));

        JsonObject activity = activity();
        JsonObject assignment = assignment(activity);
        assertFalse(assignment.has("rejection"));
        assertEquals(16.0, assignment.get("remainingUnits").getAsDouble(), 0.001);
        assertEquals("L. Lane", byId(activity.getAsJsonArray("udfs"), "udfTypeObjectId", UDF_TYPE).get("textValue").getAsString());
        assertEquals(0.5, byId(activity.getAsJsonArray("steps"), "objectId", STEP).get("percentComplete").getAsDouble(), 0.001);
        // the resubmitted UDF waits for the reviewer again
        JsonObject db = StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject();
        assertEquals("Pending", byId(db.getAsJsonArray("statusUpdates"), "transactionId", 8102).get("approvalStatus").getAsString());
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void resubmittingWithoutACommentIsRefused() {
        RejectedUpdateActivity update = openTask(open(RejectedListActivitiesActivity.class, logIn("ivy")));
        update.findViewById(R.id.resubmit_button).performClick();
        assertEquals(update.getString(R.string.resubmit_comment_required), ShadowToast.getTextOfLatestToast());
        assertTrue(assignment(activity()).has("rejection"));
    }

    @Test
    public void offlineResubmissionIsQueuedAndMarkedInTheList() {
        RejectedUpdateActivity update = openTask(open(RejectedListActivitiesActivity.class, logIn("ivy")));
        update.findViewById(R.id.remaining_units_value).performClick();
        pickNumber(update, 2);
        ConnectivityManager connectivity = (ConnectivityManager) update.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) update.findViewById(R.id.resubmit_comments)).setText("Checked on site.");
        // offline the update is saved without the confirmation
        update.findViewById(R.id.resubmit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(update.getString(R.string.label_pending_transactions_msg), ShadowToast.getTextOfLatestToast());
        List<PendingItemBean> queued = TeamMemberApplication.getAppFactory().getPendingItemDAO().retrieve();
        PendingItemBean taskItem = null;
        for (PendingItemBean item : queued) {
            if ("Task".equals(item.getSubCategory())) {
                taskItem = item;
            }
        }
        assertEquals("Checked on site.", taskItem.getResubmitComment());
        assertTrue(taskItem.getTaskJson(), taskItem.getTaskJson().contains("\"remainingUnits\":16"));
        assertTrue(assignment(activity()).has("rejection"));
        // back on the list the task is still rejected, marked as having changes to send
        RejectedListActivitiesActivity list = open(RejectedListActivitiesActivity.class, nextStarted(update));
        ListView rows = list.findViewById(R.id.rejected_task_list);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.task_offline_changes).getVisibility());
    }

    @Test
    public void commentsStoredAtLoginAreShownWithoutTheServer() {
        RejectedListActivitiesActivity list = open(RejectedListActivitiesActivity.class, logIn("ivy"));
        // the reviewer's comments were fetched with the rejected tasks; the server no longer has them
        assignment(activity()).remove("rejection");
        RejectedUpdateActivity update = openTask(list);
        assertTrue(((TextView) update.findViewById(R.id.tv_comment)).getText().toString()
                .contains("Check the work against the daily log."));
    }

    @Test
    public void commentsWithoutRejectedFieldsAreShown() {
        // the reviewer sent back the update with overall comments only: the answer has no rejected fields
        activity().remove("rejection");
        assignment(activity()).getAsJsonObject("rejection").remove("rejectedFields");
        RejectedUpdateActivity update = openTask(open(RejectedListActivitiesActivity.class, logIn("ivy")));
        assertTrue(((TextView) update.findViewById(R.id.tv_comment)).getText().toString()
                .contains("Check the work against the daily log."));
    }

    // ------------------------------------------------------------------ the stand-in's data and the screens

    static JsonObject activity() {
        JsonObject db = StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject();
        return byId(db.getAsJsonArray("activities"), "activityObjectId", ACTIVITY);
    }

    static JsonObject assignment(JsonObject activity) {
        return byId(activity.getAsJsonArray("assignments"), "assignmentObjectId", ASSIGNMENT);
    }

    static JsonObject byId(JsonArray array, String key, long id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(key + " " + id + " not found");
    }

    static String drawerPage(Activity screen, int position) {
        ListView pages = screen.findViewById(R.id.nav_drawer_list);
        return ((NavDrawerItem) pages.getAdapter().getItem(position)).getTitle();
    }

    /** Opens the rejected task of the list once its child data and comments are shown and its calls have answered. */
    static RejectedUpdateActivity openTask(RejectedListActivitiesActivity list) {
        ListView rows = list.findViewById(R.id.rejected_task_list);
        rows.performItemClick(null, 1, 1);
        RejectedUpdateActivity update = open(RejectedUpdateActivity.class, shadowOf(list).getNextStartedActivity());
        TextView comments = update.findViewById(R.id.tv_comment);
        waitFor("the rejected update", () -> update.isActivityInitialized() && comments.getText().length() > 0);
        AppTestSupport.settle();
        return update;
    }

    /** Sets the shown number picker dialog to a whole number and confirms it. */
    static void pickNumber(FragmentActivity activity, int whole) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("numberPicker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.NumberPicker1)).setValue(whole);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the alert on screen. */
    static void clickDialogButton(int which) {
        waitFor("an alert", () -> AppTestSupport.alert() != null);
        Dialog dialog = AppTestSupport.alert();
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which) : ((AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Serializable> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result a finished sub-screen set to the screen that started it. */
    static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        Intent started = shadowOf(parent).peekNextStartedActivityForResult() != null
                ? shadowOf(parent).getNextStartedActivityForResult().intent : child.getIntent();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
