/*
 * Edits a list of timesheet reminder rows, each holding an option index, an on/off switch and a
 * time. The rows are stored as a JSON array in the "PRIF_REMINDR_SETTINGS" preferences, and the
 * enabled ones are scheduled when the user leaves the screen. initializeActivityView loads the
 * saved rows and starts loading the timesheet periods that setReminder later hands to each
 * TimesheetReminder. onBackPressed cancels WorkManager work tagged "TS", saves and commits the
 * rows, and builds a reminder for each distinct enabled row. Reminders with a time still ahead are
 * queued and the screen binds ReminderService; mConnection hands the bound service to the queued
 * reminders, and the number of enabled rows is returned to the caller.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.TimesheetReminderAdapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.work.WorkManager;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.beans.TimesheetNumericReminderSettings;
import com.oracle.pgbu.teammember.beans.TimesheetReminderRowItem;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.model.TimesheetReminder;
import com.oracle.pgbu.teammember.services.ReminderService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimesheetReminderActivity extends TeamMemberActivity {

    private List<TimesheetPeriod> timesheetPeriods;
    private TimesheetReminder timesheetReminder;
    /**
     * Editor over the user-access preferences; its write to diffUserForTimesheetReminder is stored
     * only when onBackPressed commits it.
     */
    SharedPreferences.Editor userEditor;

    private ListView listView;
    private ArrayAdapter<CharSequence> spinnerAdapter;
    private int defaultReminderOption = 3;
    private SharedPreferences reminderSettings;
    private SharedPreferences.Editor reminderEditor;
    private JSONArray jsonArray;
    private ReminderService mBoundService;
    /**
     * True after a successful bindService or a service connection; onDestroy unbinds only when it
     * is set.
     */
    boolean mBound = false;
    /**
     * Reminders waiting for the service connection; filled only in setReminder and emptied in
     * onServiceConnected.
     */
    private List<TimesheetReminder> pendingReminders = new ArrayList<>();

    /**
     * One Date reused for every reminder built in setReminder; it starts at 08:00:00 on the
     * current day.
     */
    private Date reminderTime = new Date();
    private ArrayList<TimesheetReminderRowItem> listItems = new ArrayList<>();
    private TimesheetReminderAdapter listAdapter = new TimesheetReminderAdapter(this);

    @Override
    protected void setView() {
        this.setContentView(R.layout.activity_timesheet_reminder);
    }


    @Override
    protected void initializeActivityView() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.userEditor = this.getUserAccessRelatedPreferences().edit();
        reminderSettings = this.context.getSharedPreferences("PRIF_REMINDR_SETTINGS", MODE_PRIVATE);
        reminderEditor = reminderSettings.edit();

        reminderTime.setHours(8);
        reminderTime.setMinutes(00);
        reminderTime.setSeconds(00);

        spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.reminder_option, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        listView = findViewById(R.id.timesheet_reminder_list);

        // When the flag is set, saved rows are not loaded and the screen starts with a single
        // default row; the flag is then cleared.
        if(!this.getUserAccessRelatedPreferences().getBoolean("diffUserForTimesheetReminder", false)) {
            try {
                // Each saved object needs SpinnerIndex, SwitchStatus and Time. A missing key
                // throws, which stops loading the remaining rows but keeps those already added.
                jsonArray = new JSONArray(reminderSettings.getString("timesheetReminders", "[]"));

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);
                    int spinnerIndex = row.getInt("SpinnerIndex");
                    boolean isEnable = row.getBoolean("SwitchStatus");
                    Long time = row.getLong("Time");
                    listItems.add(new TimesheetReminderRowItem(spinnerAdapter, spinnerIndex, isEnable, time));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        userEditor.putBoolean("diffUserForTimesheetReminder", false);

        // Keeps at least one row on screen.
        if(listItems.isEmpty()) {
            listItems.add(new TimesheetReminderRowItem(spinnerAdapter));
        }

        listAdapter.setItems(listItems);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        // Periods arrive asynchronously, so timesheetPeriods stays null until
        // TimeSheetPeriodDataRefreshHandler runs.
        this.getApplicationFactory().getTimesheetPeriodService().load(
                new TimeSheetPeriodDataRefreshHandler(this));
    }

    /**
     * Appends a default row and refreshes the list.
     */
    public void addReminder(View view) {
        listItems.add(new TimesheetReminderRowItem(spinnerAdapter));
        listAdapter.setItems(listItems);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Rewrites the whole array from the current rows, in row order; it only stages the value in
     * the editor, and onBackPressed commits it.
     */
    private void saveSettings() {
        jsonArray = new JSONArray();
        for(int i=0;i<listItems.size();i++) {
            JSONObject row = new JSONObject();
            try {
                row.put("SpinnerIndex", listItems.get(i).spinnerValue);
                row.put("SwitchStatus", listItems.get(i).aSwitchValue);
                row.put("Time", listItems.get(i).timeInMilliSec);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(row);
        }
        reminderEditor.putString("timesheetReminders", jsonArray.toString());
    }

    @Override
    public void onBackPressed() {
        // Every job tagged "TS" is cancelled before anything is rescheduled below.
        WorkManager.getInstance().cancelAllWorkByTag("TS");

        saveSettings();
        userEditor.commit();
        reminderEditor.commit();

        int reminderCount = 0;

        for(int i=0;i<listItems.size();i++) {
            if(listItems.get(i).aSwitchValue) {
                reminderCount++;
            }
        }

        // setReminder runs only when at least one switch is on; for example, three rows with two
        // enabled return a count of 2.
        if(reminderCount > 0) {
            setReminder();
        }

        Intent intent = new Intent(this, Reminders.class);
        intent.putExtra("TimesheetReminderCount", reminderCount);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Collects the enabled rows. Passing them through a HashSet collapses duplicates only as far
     * as TimesheetNumericReminderSettings' equals and hashCode define them, and the resulting
     * order no longer follows the rows.
     */
    private void setReminder() {
        List<TimesheetNumericReminderSettings> numericReminderSettings = new ArrayList<>();
        int index = 0;
        for(int i=0; i<listItems.size(); i++) {
            TimesheetNumericReminderSettings numericReminderSetting = new TimesheetNumericReminderSettings();
            if(listItems.get(i).aSwitchValue) {
                numericReminderSetting.spinnerIndex = listItems.get(i).spinnerValue;
                numericReminderSetting.time = listItems.get(i).timeInMilliSec;
                numericReminderSettings.add(index, numericReminderSetting);
                index++;
            }
        }

        Set<TimesheetNumericReminderSettings> tempDataStore = new HashSet<>();
        tempDataStore.addAll(numericReminderSettings);

        numericReminderSettings.clear();
        numericReminderSettings.addAll(tempDataStore);

        for(int j=0;j<numericReminderSettings.size();j++) {
            TimesheetNumericReminderSettings numericReminderSetting = numericReminderSettings.get(j);
            reminderTime.setTime(numericReminderSetting.time);
            // Each pass replaces the field. Reminders that need the service are queued, and
            // mConnection hands the service to every queued reminder when the callback runs.
            timesheetReminder = new TimesheetReminder(getApplicationContext(), timesheetPeriods, reminderTime);
            timesheetReminder.setCurrentRemindOption(numericReminderSetting.spinnerIndex);
            timesheetReminder.setReminder(numericReminderSetting.spinnerIndex);
            List<Calendar> reminders = timesheetReminder.getReminderTimeList();
            boolean bindService = false;
            // A reminder is queued, and the service bound, only when at least one of its computed
            // times is now or later; each such reminder makes its own bindService call.
            for(Calendar reminder: reminders) {
                if(reminder.getTimeInMillis() >= System.currentTimeMillis()) {
                    bindService = true;
                    break;
                }
            }
            if(bindService) {
                pendingReminders.add(timesheetReminder);
                Intent intent = new Intent(getApplicationContext(), ReminderService.class);
                if (bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                    mBound = true;
                }
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to ReminderService: cast the IBinder to get the service instance
            ReminderService.ServiceBinder binder = (ReminderService.ServiceBinder) service;
            mBoundService = binder.getService();
            // Reminders are queued only inside setReminder.
            for(TimesheetReminder reminder: pendingReminders) {
                reminder.setReminder(mBoundService);
            }
            pendingReminders.clear();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the service reference and the bound flag so onDestroy does not unbind again.
            unbindService(mConnection);
            mBoundService = null;
            mBound = false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; this only shows the up button, and returning true lets the empty
        // menu be displayed.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeActionContentDescription(R.string.activityList);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only after a successful bind has set mBound.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including up, goes through onBackPressed, so settings are saved and
        // reminders are scheduled on either path out.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the loaded periods; setReminder uses whatever is stored at that moment, which is null
     * if the user leaves before loading finishes.
     */
    class TimeSheetPeriodDataRefreshHandler extends AbstractDataLoadHandler<List<TimesheetPeriod>> {

        public TimeSheetPeriodDataRefreshHandler(TeamMemberActivity teamMemberActivity) {
            super(teamMemberActivity);
        }
        @Override
        public void dataLoaded(List<TimesheetPeriod> timesheetPeriodData) {
            timesheetPeriods = timesheetPeriodData;
        }
    }
}
