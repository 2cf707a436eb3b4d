package com.oracle.pgbu.teammember.tasks;

import static com.oracle.pgbu.teammember.AppTestSupport.alert;
import static com.oracle.pgbu.teammember.AppTestSupport.alertText;
import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.activity;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.assignment;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.logInToMyTasks;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.openTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.ActivityCodeDetails;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.NotebookDetails;
import com.oracle.pgbu.teammember.activities.NotebookTopicsActivity;
import com.oracle.pgbu.teammember.activities.ProjectCodesUDFs;
import com.oracle.pgbu.teammember.activities.StepDetails;
import com.oracle.pgbu.teammember.activities.StepsActivity;
import com.oracle.pgbu.teammember.activities.TasksCodesandUDFs;
import com.oracle.pgbu.teammember.activities.UpdateActivity;
import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.services.NetworkStatusService;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * Updating a task: the save reaches the stand-in server, offline it is kept as a pending item, and a value a screen
 * refuses gets the app's message.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateTaskJobTest extends StandInServerTest {

    /** Sets the whole-number part of the open number picker and presses its Set button. */
    private static void pickNumber(int whole) {
        // The looper is idled first so the dialog opened by the preceding click is shown and is
        // the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.NumberPicker1)).setValue(whole);
        // The positive button is the picker's Set; the next idle lets the screen's handler write
        // the new value into its row.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the day on the open date picker and presses its own Set button. */
    private static void pickDate(LocalDate day) {
        // The looper is idled first so the date dialog opened by the preceding click is the latest
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1,
                day.getDayOfMonth());
        // The month was passed as getMonthValue() - 1 because DatePicker counts months from zero;
        // the dialog's own bt_datetimeset button applies the date, not an AlertDialog button.
        picker.findViewById(R.id.bt_datetimeset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(LocalDate day) {
        // The US locale fixes the month abbreviations so the text matches the screen's format on
        // any machine; java.sql.Date.valueOf turns the LocalDate into a Date at local midnight.
        return new SimpleDateFormat("MMM-dd-yyyy", Locale.US).format(java.sql.Date.valueOf(day));
    }

    @Test
    public void startingANotStartedTaskFromItsStartButton() {
        // Design review is not started, so the button offers Start.
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Design review");
        // Start opens a date picker rather than starting the task at once.
        update.findViewById(R.id.startStopButton).performClick();
        // the picker's title says which date it picks
        shadowOf(Looper.getMainLooper()).idle();
        View title = ShadowDialog.getLatestDialog().findViewById(android.R.id.title);
        assertTrue(title != null && title.isShown());
        assertEquals(update.getString(R.string.startActivity), ((TextView) title).getText().toString());
        // the proposed start is today
        pickDate(LocalDate.now());
        assertEquals(update.getString(R.string.inProgress),
                ((TextView) update.findViewById(R.id.project_status_text)).getText().toString());
        assertEquals(shown(LocalDate.now()), ((TextView) update.findViewById(R.id.start_date_value)).getText().toString());
        // the screen drawn anew keeps its counts
        assertEquals("2", ((TextView) update.findViewById(R.id.proj_codes_udfcount_txt_view)).getText().toString());
        // The save runs from the screen's menu item, and the screen finishes only after the server
        // call returns.
        shadowOf(update).clickMenuItem(R.id.team_member_save_activity);
        waitFor("the save", update::isFinishing);
        assertTrue(assignment(5002, 6003).get("started").getAsBoolean());
        assertTrue(assignment(5002, 6003).get("actualStartDate").getAsString().startsWith(LocalDate.now().toString()));
    }

    @Test
    public void aFinishedTaskIsMarkedInProgressAndSaved() {
        // alice finished her part of the site survey yesterday: My tasks lists it under Completed
        assignment(5001, 6001).addProperty("completed", true);
        assignment(5001, 6001).addProperty("actualFinishDate", LocalDate.now().minusDays(1).atTime(17, 0) + ":00");
        ListActivitiesActivity list = logInToMyTasks("alice");
        // The Completed bar switches the list to completed tasks, which is where Site survey now
        // appears.
        list.findViewById(R.id.completed_bar).performClick();
        UpdateActivity update = openTask(list, "Site survey");
        // its notes are in before the save sends them back
        TextView notes = update.findViewById(R.id.document_count);
        // The notes count must reach 1 before resuming, since the save sends the loaded notes
        // back.
        waitFor("the notes", () -> notes.getText().toString().equals("1"));
        TextView finish = update.findViewById(R.id.finish_date_value);
        assertEquals(shown(LocalDate.now().minusDays(1)), finish.getText().toString());
        // Resume reopens the finished task, switching it to in progress on the screen.
        update.findViewById(R.id.resumeButton).performClick();
        // the status and the Finish row show it in progress, with no finish yet, and Start stands again
        assertEquals(update.getString(R.string.inProgress),
                ((TextView) update.findViewById(R.id.project_status_text)).getText().toString());
        assertEquals(update.getString(R.string.remainLatestFinish),
                ((TextView) update.findViewById(R.id.finish_date_label)).getText().toString());
        // The finish value is cleared, since an in-progress task has no actual finish.
        assertEquals("", finish.getText().toString());
        assertTrue(update.findViewById(R.id.startStopButton).isShown());
        shadowOf(update).clickMenuItem(R.id.team_member_save_activity);
        waitFor("the save", update::isFinishing);
        // The server copy is no longer completed and has lost its actual finish date altogether.
        assertFalse(assignment(5001, 6001).get("completed").getAsBoolean());
        assertFalse(assignment(5001, 6001).has("actualFinishDate"));
    }

    @Test
    public void clearingTheStartLocksTheDateFieldsUntilAStartIsPicked() {
        // alice owns "Order parts", started two days ago, and the project lets owners set its suspend date
        StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject().getAsJsonArray("projects").get(1)
                .getAsJsonObject().getAsJsonObject("settings").getAsJsonArray("ownerFields").add("SUSPEND_DATE");
        // Order parts is marked started on the server before login so the screen opens with a
        // start date to clear.
        activity(5102).addProperty("started", true);
        // ":00" completes the time, because LocalDateTime.toString drops zero seconds.
        activity(5102).addProperty("actualStartDate", LocalDate.now().minusDays(2).atTime(8, 0) + ":00");
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Order parts");
        // Tapping the start date opens the date dialog, whose bt_clear removes the date.
        update.findViewById(R.id.start_date_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) alert()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the confirmation lets the screen apply the cleared start.
        shadowOf(Looper.getMainLooper()).idle();
        View suspendDate = update.findViewById(R.id.suspend_date_value);
        assertTrue(suspendDate.isShown());
        // The suspend date stays shown but is disabled while there is no start.
        assertFalse(suspendDate.isEnabled());
        assertFalse(update.findViewById(R.id.startStopButton).isEnabled());

        update.findViewById(R.id.start_date_value).performClick();
        // Picking yesterday gives the task a start again, which re-enables both the suspend date
        // and Start/Stop.
        pickDate(LocalDate.now().minusDays(1));
        assertEquals(shown(LocalDate.now().minusDays(1)),
                ((TextView) update.findViewById(R.id.start_date_value)).getText().toString());
        assertTrue(suspendDate.isEnabled());
        assertTrue(update.findViewById(R.id.startStopButton).isEnabled());
    }

    @Test
    public void updatingTimeLeftReachesTheServerAndIsQueuedOffline() {
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Site survey");
        // each field shown is one row with its value: none stands labelled and empty
        ViewGroup rows = (ViewGroup) update.findViewById(R.id.activity_description).getParent();
        // Each child of the description's parent is a row whose first child is the label and whose
        // third child is the value; only shown TextView values are checked, and the label names a
        // row that fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = ((ViewGroup) rows.getChildAt(i)).getChildAt(2);
            if (row instanceof TextView && row.isShown()) {
                assertTrue(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText() + " is empty",
                        ((TextView) row).getText().toString().trim().length() > 0);
            }
        }
        // Time left set to 2 shows "2d" and reaches the server as 16 remaining units, 8 per day as
        // these assertions take it.
        update.findViewById(R.id.time_left_value).performClick();
        pickNumber(2);
        // Remaining duration set to 1 shows "1d" and reaches the server as 8.
        update.findViewById(R.id.remaining_duration_value).performClick();
        pickNumber(1);
        // Six days back gives a start date in the past that is different from the task's current
        // one.
        LocalDate startedOn = LocalDate.now().minusDays(6);
        update.findViewById(R.id.start_date_value).performClick();
        pickDate(startedOn);
        // the tapped rows show the new values
        assertEquals("2d", ((TextView) update.findViewById(R.id.time_left_value)).getText().toString().trim());
        assertEquals("1d", ((TextView) update.findViewById(R.id.remaining_duration_value)).getText().toString().trim());
        assertEquals(shown(startedOn), ((TextView) update.findViewById(R.id.start_date_value)).getText().toString());
        shadowOf(update).clickMenuItem(R.id.team_member_save_activity);
        // the screen closes when the save and its sibling calls are done, and goes back to My tasks
        waitFor("the save", update::isFinishing);
        // Once the save finishes, the screen starts My tasks, and that list is reused for the
        // offline half.
        ListActivitiesActivity list = open(ListActivitiesActivity.class, nextStarted(update));
        assertEquals(16, assignment(5001, 6001).get("remainingUnits").getAsDouble(), 0.001);
        assertEquals(8, assignment(5001, 6001).get("remainingDuration").getAsDouble(), 0.001);
        assertTrue(assignment(5001, 6001).get("actualStartDate").getAsString().startsWith(startedOn.toString()));

        // offline the same save is kept as a pending item for the task
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the next save is queued
        // instead of sent.
        shadowOf(network).setActiveNetworkInfo(null);
        UpdateActivity offline = openTask(list, "Site survey");
        offline.findViewById(R.id.time_left_value).performClick();
        // 3 days gives the 24 remaining units expected in the queued JSON.
        pickNumber(3);
        shadowOf(offline).clickMenuItem(R.id.team_member_save_activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The pending item DAO is read straight from the app factory, not through any screen.
        List<PendingItemBean> pending = TeamMemberApplication.getAppFactory().getPendingItemDAO().retrieve();
        // the task fields first (then its codes, UDFs, step UDFs and notes, each its own item)
        assertEquals("5001", pending.get(0).getTaskId());
        assertEquals("Task", pending.get(0).getSubCategory());
        assertTrue(pending.get(0).getTaskJson().contains("\"remainingUnits\":24"));
        // The server still holds the online value of 16, since the offline save never reached it.
        assertEquals(16, assignment(5001, 6001).get("remainingUnits").getAsDouble(), 0.001);
    }

    @Test
    public void aSecondOfflineSaveOfATaskReplacesItsPendingItem() {
        ListActivitiesActivity list = logInToMyTasks("alice");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Two offline saves of the same task, with 3 and then 4 days left.
        for (int days = 3; days <= 4; days++) {
            UpdateActivity offline = openTask(list, "Site survey");
            offline.findViewById(R.id.time_left_value).performClick();
            pickNumber(days);
            shadowOf(offline).clickMenuItem(R.id.team_member_save_activity);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<PendingItemBean> pending = TeamMemberApplication.getAppFactory().getPendingItemDAO().retrieve();
        // Only the Task items are kept; codes, UDFs and notes are queued as items of their own.
        pending.removeIf(item -> !"Task".equals(item.getSubCategory()));
        assertEquals(1, pending.size());
        // 32 is 4 days at 8 each, the second save's value, so the first item was replaced and not
        // kept alongside.
        assertTrue(pending.get(0).getTaskJson().contains("\"remainingUnits\":32"));
    }

    @Test
    public void aFractionalTimeSpentIsKeptWhenItsPickerIsSetAgain() {
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Site survey");
        TextView spent = update.findViewById(R.id.time_spent_value);
        // alice counts with two decimals, in days and then in hours: she enters 1.50 days (7.50 hours), opens the
        // picker again and presses Set as it stands
        for (String[] entry : new String[][] {{"Day", "1", "1.50d"}, {"Hour", "7", "7.50h"}}) {
            // Each pass sets the display unit and two decimal places before opening the picker, so
            // the picker is built with them.
            TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).edit()
                    .putString("unitsAndDurationFormat", entry[0]).putString("decimalValue", "2").commit();
            spent.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            NumberPicker whole = picker.findViewById(R.id.NumberPicker1);
            // The picker's value is a position in its displayed labels, so the label's index is
            // set, not the number itself.
            whole.setValue(java.util.Arrays.asList(whole.getDisplayedValues()).indexOf(entry[1]));
            ((NumberPicker) picker.findViewById(R.id.NumberPicker2)).setValue(50);
            // The second picker was set to 50, so Set enters 1.50 days in the first pass and 7.50
            // hours in the second.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(entry[2], spent.getText().toString().trim());
            // The picker is opened again and Set is pressed without touching it; the fraction must
            // come back as it was, not be rounded away.
            spent.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(entry[2], spent.getText().toString().trim());
        }
    }

    @Test
    public void theCodesAndUdfsOfATaskAreEditedAndSaved() {
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Site survey");
        update.findViewById(R.id.code_layout).performClick();
        // The intent is kept because the codes screen's result must be delivered against it later.
        Intent codesIntent = nextStarted(update);
        TasksCodesandUDFs codes = open(TasksCodesandUDFs.class, codesIntent);
        // every code and UDF of the task is listed with its value
        ViewGroup rows = codes.findViewById(R.id.layout_activity_progress);
        // The first row is the task's code and the second its UDF, each with its current value.
        assertEquals(View.VISIBLE, rows.getChildAt(0).getVisibility());
        TextView phase = rows.getChildAt(0).findViewById(R.id.code_value_item_text);
        assertEquals("DES - Design", phase.getText().toString());
        EditText risk = rows.getChildAt(1).findViewById(R.id.udf_value_text);
        assertEquals("Soft ground", risk.getText().toString());

        // a code value is picked on its own screen, a UDF is typed
        phase.performClick();
        Intent pickIntent = nextStarted(codes);
        ActivityCodeDetails pick = open(ActivityCodeDetails.class, pickIntent);
        ListView values = pick.findViewById(R.id.list_view_code_value);
        // Position 2 in the code's values is BLD - Build, as the check after the result confirms.
        values.performItemClick(null, 2, 2);
        shadowOf(pick).clickMenuItem(R.id.action_done);
        // The pick screen's result is delivered by hand to the codes screen that started it.
        shadowOf(codes).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The rows are looked up again after the result, before reading the new value.
        rows = codes.findViewById(R.id.layout_activity_progress);
        assertEquals("BLD - Build",
                ((TextView) rows.getChildAt(0).findViewById(R.id.code_value_item_text)).getText().toString());
        ((EditText) rows.getChildAt(1).findViewById(R.id.udf_value_text)).setText("Firm ground");
        shadowOf(codes).clickMenuItem(R.id.save);
        shadowOf(update).receiveResult(codesIntent, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());

        shadowOf(update).clickMenuItem(R.id.team_member_save_activity);
        waitFor("the save", update::isFinishing);
        // The picked value's object id is what the server stores as the task's first code.
        assertEquals(7012, activity(5001).getAsJsonArray("codes").get(0).getAsJsonObject()
                .get("activityCodeObjectId").getAsLong());
        assertTrue(activity(5001).getAsJsonArray("udfs").toString().contains("Firm ground"));
    }

    @Test
    public void theProjectCodesAndUdfsOfATaskAreListed() {
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Site survey");
        TextView count = update.findViewById(R.id.proj_codes_udfcount_txt_view);
        // The project codes load after the screen opens, so the wait is on the count reaching 2.
        waitFor("the project codes", () -> count.getText().toString().equals("2"));
        assertTrue(count.isShown());
        update.findViewById(R.id.coded_udf_values).performClick();
        ProjectCodesUDFs project = open(ProjectCodesUDFs.class, nextStarted(update));
        ViewGroup rows = project.findViewById(R.id.parentLayout);
        // Each project row shows the code or UDF name in text1 and its value in text2.
        assertEquals("Region", ((TextView) rows.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        assertEquals("N - North", ((TextView) rows.getChildAt(0).findViewById(R.id.text2)).getText().toString());
        assertEquals("City Council", ((TextView) rows.getChildAt(1).findViewById(R.id.text2)).getText().toString());
    }

    @Test
    public void aNoteOfATaskIsEditedAsPlainTextAndSaved() {
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Site survey");
        update.findViewById(R.id.activity_prjudf).performClick();
        Intent topicsIntent = nextStarted(update);
        NotebookTopicsActivity topics = open(NotebookTopicsActivity.class, topicsIntent);
        ListView list = topics.findViewById(R.id.notebook_topics_list);
        list.performItemClick(null, 0, 0);
        Intent noteIntent = nextStarted(topics);
        NotebookDetails note = open(NotebookDetails.class, noteIntent);
        EditText text = note.findViewById(R.id.notebook_new_text);
        assertEquals("Bring the tablet.", text.getText().toString());
        text.setText("Bring the tablet and the keys.");
        // The note screen returns its result to the topics screen, and Home on the topics screen
        // returns to the task.
        shadowOf(note).clickMenuItem(R.id.action_save);
        shadowOf(topics).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        shadowOf(topics).clickMenuItem(android.R.id.home);
        shadowOf(update).receiveResult(topicsIntent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());

        shadowOf(update).clickMenuItem(R.id.team_member_save_activity);
        waitFor("the save", update::isFinishing);
        // The edited text reaches the server as the note's raw text.
        assertEquals("Bring the tablet and the keys.",
                activity(5001).getAsJsonArray("notes").get(0).getAsJsonObject().get("rawText").getAsString());
    }

    @Test
    public void aNewStepIsRefusedWithoutANameAndCountedAndSavedWithOne() {
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Site survey");
        update.findViewById(R.id.stepRow).performClick();
        Intent stepsIntent = nextStarted(update);
        StepsActivity steps = open(StepsActivity.class, stepsIntent);
        shadowOf(steps).clickMenuItem(R.id.add_option);
        Intent stepIntent = nextStarted(steps);
        StepDetails step = open(StepDetails.class, stepIntent);
        // Saving with no name raises the step-name alert, and the step screen stays open.
        shadowOf(step).clickMenuItem(R.id.menu_save);
        assertEquals(step.getString(R.string.step_name_null_alert), alertText());
        assertTrue(!step.isFinishing());

        // named, the step is added: the steps row counts it and the server holds it
        alert().dismiss();
        ((EditText) step.findViewById(R.id.step_details_name_edittext)).setText("Check fences");
        // With a name the save succeeds, and its result goes back through the steps screen to the
        // task.
        shadowOf(step).clickMenuItem(R.id.menu_save);
        shadowOf(steps).receiveResult(stepIntent, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        shadowOf(steps).clickMenuItem(R.id.save);
        shadowOf(update).receiveResult(stepsIntent, shadowOf(steps).getResultCode(), shadowOf(steps).getResultIntent());
        // The steps row counts the new step together with the task's existing steps.
        assertEquals("3", ((TextView) update.findViewById(R.id.taskSteps)).getText().toString());
        shadowOf(update).clickMenuItem(R.id.team_member_save_activity);
        waitFor("the save", update::isFinishing);
        assertTrue(activity(5001).getAsJsonArray("steps").toString().contains("Check fences"));
    }

    @Test
    public void aStepAddedOfflineIsSentLaterAndTheTaskKeepsEveryStep() {
        ListActivitiesActivity list = logInToMyTasks("alice");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut before the task is opened, so both the task and its new step live
        // only in the app.
        shadowOf(network).setActiveNetworkInfo(null);
        UpdateActivity update = openTask(list, "Site survey");
        update.findViewById(R.id.stepRow).performClick();
        Intent stepsIntent = nextStarted(update);
        StepsActivity steps = open(StepsActivity.class, stepsIntent);
        shadowOf(steps).clickMenuItem(R.id.add_option);
        Intent stepIntent = nextStarted(steps);
        StepDetails step = open(StepDetails.class, stepIntent);
        ((EditText) step.findViewById(R.id.step_details_name_edittext)).setText("Check fences");
        shadowOf(step).clickMenuItem(R.id.menu_save);
        shadowOf(steps).receiveResult(stepIntent, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        shadowOf(steps).clickMenuItem(R.id.save);
        shadowOf(update).receiveResult(stepsIntent, shadowOf(steps).getResultCode(), shadowOf(steps).getResultIntent());
        shadowOf(update).clickMenuItem(R.id.team_member_save_activity);
        // Idling lets the offline save write its pending items before the network returns.
        shadowOf(Looper.getMainLooper()).idle();

        // back online the queued job sends it; offline again, the task still shows all three steps
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The job is run once by calling onStartJob directly, with no job parameters.
        Robolectric.buildService(NetworkStatusService.class).create().get().onStartJob(null);
        // The flag defaults to true, so a missing preference keeps the wait going rather than
        // ending it early.
        waitFor("the queue sent", () -> !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("isPendingItemPresent", true));
        assertTrue(activity(5001).getAsJsonArray("steps").toString().contains("Check fences"));
        // Going offline again makes the reopened task read from the local store, which must still
        // hold all three steps.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("3", ((TextView) openTask(list, "Site survey").findViewById(R.id.taskSteps)).getText().toString());
    }

    @Test
    public void aStepShowsNoUdfsFromA19_12ServerBelowPatch8() {
        // the project has the step UDF "Checked by"; the server's version, as the app keeps it, is 19.12.7, which
        // has no step UDFs
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Site survey");
        // The version is written after the task has opened but before the steps screen, so only
        // the step screens read 19.12.7.
        TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).edit()
                .putString("serverVersion", "19.12.7").commit();
        update.findViewById(R.id.stepRow).performClick();
        StepsActivity steps = open(StepsActivity.class, nextStarted(update));
        shadowOf(steps).clickMenuItem(R.id.add_option);
        StepDetails step = open(StepDetails.class, nextStarted(steps));
        // No children in the step's list means no UDF rows are drawn for the step.
        assertEquals(0, ((ViewGroup) step.findViewById(R.id.step_details_list)).getChildCount());
    }

    @Test
    public void theConstraintOfATaskComesBackFromTheLocalStore() {
        // alice owns "Order parts", which must start on a set day
        LocalDateTime startOn = LocalDate.now().plusDays(2).atTime(8, 0);
        // CS_MSO is the code the screen shows as Start On.
        activity(5102).addProperty("constraintType", "CS_MSO");
        activity(5102).addProperty("constraintDate", startOn.toString() + ":00");
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Order parts");
        assertEquals("Start On", ((Spinner) update.findViewById(R.id.constraint_type_value)).getSelectedItem().toString());
        // Timestamp.valueOf keeps the time of day, and the screen shows only the date part in
        // MMM-dd-yyyy.
        assertEquals(new SimpleDateFormat("MMM-dd-yyyy", Locale.US).format(java.sql.Timestamp.valueOf(startOn)),
                ((TextView) update.findViewById(R.id.constraint_date_value)).getText().toString());
    }

    @Test
    public void aConstraintTypeOutsideTheCodesCanBeChanged() {
        // the server writes alice's "Order parts" constraint as "None", not the code "NONE"
        activity(5102).addProperty("constraintType", "None");
        activity(5102).addProperty("constraintDate", LocalDate.now().plusDays(2).atTime(8, 0) + ":00");
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Order parts");
        Spinner type = update.findViewById(R.id.constraint_type_value);
        // Index 1 of the constraint spinner is Start On.
        type.setSelection(1);
        // The listener is called by hand so that the screen's handling of the new choice runs
        // within the test.
        type.getOnItemSelectedListener().onItemSelected(type, type.getSelectedView(), 1, 1);
        assertEquals("Start On", type.getSelectedItem().toString());
    }

    @Test
    public void theTaskSentToTheServerCarriesItsActualUnitsAndStartedBox() throws Exception {
        BaseTask task = new BaseTask();
        task.setActivityObjectId(5001L);
        task.setActualRegularUnits(5.0);
        task.setRemainingUnits(3.0);
        task.setStartedCheckBox(true);
        // getJsonData is called on the task with the task itself as its argument, and returns the
        // JSON object sent to the server.
        JSONObject sent = task.getJsonData(task);
        assertEquals(5.0, sent.getDouble("actualRegularUnits"), 0.001);
        assertTrue(sent.getBoolean("startedCheckBox"));
    }
}
