package com.oracle.pgbu.teammember.tasks;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.activity;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.logInToMyTasks;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.openTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.activities.CheckOutOfSequenceActivity;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Locale;

/**
 * Starting a task whose predecessor is not finished: the app asks the server, shows the predecessor, and goes on
 * with the start when the user comes back; a finished task there is marked in progress once the server has checked.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OutOfSequenceJobTest extends StandInServerTest {

    @Test
    public void startingATaskShowsItsUnfinishedPredecessorFirst() {
        // Yard Paving checks the sequence, and otto's own task waits for the grading of the yard, still in progress
        UpdateActivity update = openTask(logInToMyTasks("otto"), "Lay kerbs");
        update.findViewById(R.id.startStopButton).performClick();
        Intent check = nextStarted(update);
        CheckOutOfSequenceActivity sequence = open(CheckOutOfSequenceActivity.class, check);
        RecyclerView predecessorList = sequence.findViewById(R.id.predecessor_tasks);
        predecessorList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        predecessorList.layout(0, 0, 1080, 2000);
        assertEquals("Grade the yard",
                ((TextView) predecessorList.getChildAt(0).findViewById(R.id.activity_name)).getText().toString());

        // back from the list, the start goes on: the start date picker opens
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(sequence).clickMenuItem(android.R.id.home);
        shadowOf(update).receiveResult(check, shadowOf(sequence).getResultCode(), shadowOf(sequence).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the start date picker", () -> ShadowDialog.getShownDialogs().size() > dialogs);
    }

    @Test
    public void aFinishedTaskIsMarkedInProgressAfterTheSequenceCheck() {
        // otto finished "Set the drains" yesterday; Yard Paving checks the sequence before it is reopened
        ListActivitiesActivity list = logInToMyTasks("otto");
        list.findViewById(R.id.completed_bar).performClick();
        UpdateActivity update = openTask(list, "Set the drains");
        update.findViewById(R.id.resumeButton).performClick();
        TextView status = update.findViewById(R.id.project_status_text);
        waitFor("the sequence check", () -> update.getString(R.string.inProgress).equals(status.getText().toString()));
        assertEquals(new SimpleDateFormat("MMM-dd-yyyy", Locale.US).format(java.sql.Date.valueOf(LocalDate.now().minusDays(3))),
                ((TextView) update.findViewById(R.id.start_date_value)).getText().toString());
        assertEquals(update.getString(R.string.remainLatestFinish),
                ((TextView) update.findViewById(R.id.finish_date_label)).getText().toString());
        shadowOf(update).clickMenuItem(R.id.team_member_save_activity);
        waitFor("the save", update::isFinishing);
        assertFalse(activity(5203).get("completed").getAsBoolean());
    }
}
