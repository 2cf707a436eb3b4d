/*
 * Exercises a task's comment screen, opened from the update screen's menu, against the comments
 * array that the server keeps for the task. The first test reads the one existing comment, then
 * adds a comment and deletes it. For each step it waits until both the server array and the
 * reloaded list agree. The second test puts a rejection comment on the server before login and
 * checks how its rejected fields are rendered. Rows are read only after `comments` lays the list
 * out.
 */
package com.oracle.pgbu.teammember.tasks;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.activity;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.logInToMyTasks;
import static com.oracle.pgbu.teammember.tasks.TaskScreens.openTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.activities.DiscussionsActivity;
import com.oracle.pgbu.teammember.activities.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The comments of a task: read them, add one, delete one's own.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TaskCommentsJobTest extends StandInServerTest {

    /** The rows of the comment list, laid out. */
    private static ListView comments(DiscussionsActivity discussions) {
        // The list is forced to 1080 by 2000 pixels so that its rows exist as child views.
        // `getChildAt` is null for rows that were never laid out.
        ListView list = discussions.findViewById(R.id.listViewDiscussion);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /**
     * `getChildAt` counts laid-out children from the first visible row. The index equals the
     * comment's position only while the list is scrolled to the top, as it is in these tests.
     */
    private static String text(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtComment)).getText().toString();
    }

    @Test
    public void readAddAndDeleteComments() {
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Site survey");
        shadowOf(update).clickMenuItem(R.id.discussionsMenu);
        DiscussionsActivity discussions = open(DiscussionsActivity.class, nextStarted(update));
        // The adapter is null until the comments are loaded, so it is checked before the count,
        // which must reach 1.
        waitFor("the comments", () -> discussions.<ListView>findViewById(R.id.listViewDiscussion).getAdapter() != null
                && discussions.<ListView>findViewById(R.id.listViewDiscussion).getAdapter().getCount() == 1);
        assertEquals("Please send photos of the north gate.", text(comments(discussions), 0));

        ((EditText) discussions.findViewById(R.id.discussionscreenAddComment)).setText("Photos sent.");
        // Adding a comment sends it to the server, and the list is then read from the server
        // again.
        discussions.findViewById(R.id.discussionsAddCommentButton).performClick();
        // the list is read again from the server, where only one's own comment may be deleted
        waitFor("the new comment from the server", () -> comments(discussions).getAdapter().getCount() == 2
                && comments(discussions).getChildAt(1).findViewById(R.id.delete_btn).getVisibility() == View.VISIBLE);
        // The array is kept and read again in the last wait. That check therefore relies on the
        // deletion happening in this same server array.
        JsonArray onServer = activity(5001).getAsJsonArray("comments");
        // The added comment is the second entry on the server and carries the user who wrote it.
        assertEquals("alice", onServer.get(1).getAsJsonObject().get("userName").getAsString());
        ListView list = comments(discussions);
        assertEquals("Photos sent.", text(list, 1));
        // The first comment was not written by alice, so its delete button is gone rather than
        // merely hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete_btn).getVisibility());

        list.getChildAt(1).findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) AppTestSupport.alert()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs both sides to agree: one comment left on the server, and one row in the
        // reloaded list.
        waitFor("the comment gone", () -> onServer.size() == 1 && comments(discussions).getAdapter().getCount() == 1);
    }

    @Test
    public void aRejectionCommentWithoutRejectedStepsShowsItsFields() {
        JsonArray onServer = activity(5001).getAsJsonArray("comments");
        // The existing comment is deep copied, so the copy keeps its other fields while the
        // original stays as it is.
        JsonObject rejection = onServer.get(0).getAsJsonObject().deepCopy();
        // The copy gets an object id of its own, 9202, so it is listed as a second comment and not
        // as a duplicate of the first.
        rejection.addProperty("objectId", 9202);
        // The plain text is empty, so anything this comment shows comes from its rejection JSON.
        rejection.addProperty("commentText", "");
        rejection.addProperty("rejectedCommentText", "{\"commentHeader\": \"Rejected by Rita\", \"rejectedFields\": "
                + "[{\"fieldName\": \"approval_remaining_units\", \"fieldValue\": \"16\", \"comments\": \"More is left.\"}, "
                // the reviewer's screen stores a rejected field under its key, here the one of "Primary Constraint Type"
                + "{\"fieldName\": \"approval_constraint_type\", \"fieldValue\": \"Start On\", \"comments\": \"Keep it open.\"}]}");
        // The comment is added before login, so the comment list reads it with the first load.
        onServer.add(rejection);
        UpdateActivity update = openTask(logInToMyTasks("alice"), "Site survey");
        shadowOf(update).clickMenuItem(R.id.discussionsMenu);
        DiscussionsActivity discussions = open(DiscussionsActivity.class, nextStarted(update));
        waitFor("the comments", () -> discussions.<ListView>findViewById(R.id.listViewDiscussion).getAdapter() != null
                && discussions.<ListView>findViewById(R.id.listViewDiscussion).getAdapter().getCount() == 2);
        ListView list = comments(discussions);
        // Both rows are joined into one string, so the assertions hold whichever row shows the
        // rejection. The string also serves as the failure message.
        String shown = text(list, 0) + text(list, 1);
        // Each rejected field is rendered as "Field : label : value : comments". For example, the
        // field with value 16 and the comment "More is left." comes out as "Field : Remaining
        // Units : 16 : More is left.".
        assertTrue(shown, shown.contains("Field : Remaining Units : 16 : More is left."));
        assertTrue(shown, shown.contains("Field : Primary Constraint Type : Start On : Keep it open."));
    }
}
