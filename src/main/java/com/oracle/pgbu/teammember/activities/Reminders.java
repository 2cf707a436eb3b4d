package com.oracle.pgbu.teammember.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;

/**
 * Reminder activity listing the task start, task end and timesheet reminders
 *
 */
public class Reminders extends TeamMemberActivity{
    private TextView taskStartReminderText;
    private TextView taskEndReminderText;
    private TextView timesheetReminderText;
    private SharedPreferences usernameInfo;
    SharedPreferences.Editor editor;
    String text ="";

    /**
     * usernameInfo and editor must already be set, since initializeActivityView assigns them just
     * before this call.
     */
    private void getReferenceToUIElements() {

        Toolbar mToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);

        LinearLayout taskStartParent = (LinearLayout) findViewById(R.id.taskStartParent);
        LinearLayout taskEndParent = (LinearLayout) findViewById(R.id.taskEndParent);
        LinearLayout timesheetParent = (LinearLayout) findViewById(R.id.timesheetParent);

        View taskStartSeparator = findViewById(R.id.taskStartSeparator);
        View taskEndSeparator = findViewById(R.id.taskEndSeparator);
        View timeSheetSeparator = findViewById(R.id.timeSheetSeparator);
        /*
          Text views showing the count of the notifications for task start, task end and time sheet
         */
        taskStartReminderText = (TextView) findViewById(R.id.task_start_reminder_text);
        taskEndReminderText = (TextView) findViewById(R.id.task_end_reminder_text);
        timesheetReminderText = (TextView) findViewById(R.id.timesheet_reminder_text);

        /* This variable is accessing the shared preferences
           to check if the user has access for timesheet
         */
        Boolean hasTimeSheetAccessBoolean = usernameInfo.getBoolean("hasTimeSheetAccess", false);
        /* This variable is accessing the shared preferences
           to check if the user has access for teammember
         */
        Boolean hasTeamMemberAccessBoolean = usernameInfo.getBoolean("hasTeamMemberAccess", false);

        /*
          If the user does not have access to timesheet
          hide timesheet option
         */
        if (!hasTimeSheetAccessBoolean) {
            // Without timesheet access the task rows stay visible, whatever the team member flag
            // says. The task rows are hidden only when timesheet access is present and team member
            // access is not.
            timesheetParent.setVisibility(View.GONE);
            timeSheetSeparator.setVisibility(View.GONE);
        } else{
            /*
                If the user has access to timesheet and doesnt have access to team member
                hide task start reminder and end reminder
             */
            if (!hasTeamMemberAccessBoolean) {
                taskStartParent.setVisibility(View.GONE);
                taskEndParent.setVisibility(View.GONE);
                taskStartSeparator.setVisibility(View.GONE);
                taskEndSeparator.setVisibility(View.GONE);
            }
        }
        /*
          If the reminder user has not changed, show the stored reminder counts,
          else reset the stored counts to the default text
         */
        Boolean diffUserForReminderBoolean = usernameInfo.getBoolean("diffUserForReminder", false);
        if(!diffUserForReminderBoolean) {
            /* Getting the notification value from shared preferences of the user */
            taskStartReminderText.setText(usernameInfo.getString("Task_start_reminder_count_text", text));
            taskEndReminderText.setText(usernameInfo.getString("Task_end_reminder_count_text", text));
            timesheetReminderText.setText(usernameInfo.getString("Timesheet_reminder_count_text", text));
        } else {
            /*
            Set all the values corresponding to the user to the default text
             */
            editor.putString("Task_start_reminder_count_text", text);
            editor.putString("Task_end_reminder_count_text", text);
            editor.putString("Timesheet_reminder_count_text", text);
        }
        /*
          Setting diffUseForReminder as false after checking
         */
        editor.putBoolean("diffUserForReminder", false);
        // commit writes synchronously, so the cleared flag is on disk before any reminder screen
        // can be opened.
        editor.commit();
    }

    public void taskEndReminderFunction(View view) {
        /*
            Activity init for task end reminder activity
         */
        Intent taskEndReminderIntent = new Intent(getApplicationContext(), TaskEndReminderActivity.class);
        // The request codes 1604, 1603 and 1602 must match the checks in onActivityResult.
        startActivityForResult(taskEndReminderIntent,1604);

    }

    public void taskStartReminderFunction(View view) {
        /*
            Activity init for task start reminder activity
         */
        Intent taskStartReminderIntent = new Intent(getApplicationContext(), TaskStartReminderActivity.class);
        startActivityForResult(taskStartReminderIntent,1603);
    }

    public void timesheetReminderFunction(View view) {
        /*
            Activity init for time sheet reminder activity
         */
        Intent timesheetReminderIntent = new Intent(getApplicationContext(), TimesheetReminderActivity.class);
        startActivityForResult(timesheetReminderIntent,1602);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeActionContentDescription(R.string.abc_action_bar_up_description);
        return true;
    }

    /**
     * Initialize the shared preference and editor
     */
    @Override
    protected void initializeActivityView() {
        usernameInfo = getUserAccessRelatedPreferences();
        editor = usernameInfo.edit();
        // Must be set before getReferenceToUIElements, which uses it as the default for missing
        // stored counts.
        text = getString(R.string.zero_notifications);
        /* This function sets the default values of the notifications to the user */
        getReferenceToUIElements();
    }

    /**
     * Update the notification count text from the result of the reminder activities
     *
     * @param requestCode requestcode for the activity
     * @param resultCode result code for the activity
     * @param data particular data set for each activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing count extra reads as 0. A count of 1 takes the singular word, above 1 the
        // plural, and 0 or below the zero text. For example, 3 gives "3" followed by a space and
        // the plural string.
        if (requestCode == 1603  && resultCode == RESULT_OK) {
            int taskStartReminderCount = data.getIntExtra("TaskStartReminderCount", 0);
            if (taskStartReminderCount == 1) {
                text = taskStartReminderCount + " " + getString(R.string.notification);
            } else if (taskStartReminderCount > 1) {
                text = taskStartReminderCount + " " + getString(R.string.notifications);
            }
            else {
                text = getString(R.string.zero_notifications);
            }
            // The same string is shown and stored, so the next visit shows it when the reminder
            // user is unchanged.
            taskStartReminderText.setText(text);
            editor.putString("Task_start_reminder_count_text", text);
        }
        if (requestCode == 1604  && resultCode == RESULT_OK) {
            int taskEndReminderCount = data.getIntExtra("TaskEndReminderCount", 0);
            if (taskEndReminderCount == 1) {
                text = taskEndReminderCount + " "+ getString(R.string.notification);
            } else if (taskEndReminderCount > 1) {
                text = taskEndReminderCount + " " + getString(R.string.notifications);
            }
            else {
                text = getString(R.string.zero_notifications);
            }
            taskEndReminderText.setText(text);
            editor.putString("Task_end_reminder_count_text", text);
        }
        if (requestCode == 1602  && resultCode == RESULT_OK) {
            int timesheetReminderCount = data.getIntExtra("TimesheetReminderCount", 0);
            if (timesheetReminderCount == 1) {
                text = timesheetReminderCount + " "+ getString(R.string.notification);
            } else if (timesheetReminderCount > 1) {
                text = timesheetReminderCount + " " + getString(R.string.notifications);
            }
            else {
                text = getString(R.string.zero_notifications);
            }
            timesheetReminderText.setText(text);
            editor.putString("Timesheet_reminder_count_text", text);
        }

        // apply writes in the background; onOptionsItemSelected commits synchronously before
        // leaving.
        editor.apply();
    }

    /**
     * Commit the pending preference changes before handling the menu item
     *
     * @param menuItem the selected menu item
     * @return the result of the default menu handling
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Writes any pending count changes synchronously before the default handling runs.
        editor.commit();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_reminders);
    }
    }
