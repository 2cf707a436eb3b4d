/*
 * Edits a list of task-start reminder rows, each a spinner index plus an on/off switch, kept as a
 * JSON array under "taskStartReminders" in the "PRIF_REMINDR_SETTINGS" preferences. Setup loads
 * the saved rows unless the user-access flag diffUserForTaskStartReminder is set, adds a default
 * row when the list is empty, and starts an asynchronous load of active tasks into the task field.
 * On back the rows are written and both editors committed, task-start alarms are cancelled, and if
 * any row is switched on a start reminder is added for each loaded task. The number of enabled
 * rows is returned to the caller.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.TaskReminderAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.beans.TaskReminderRowItem;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.services.ReminderService;
import com.oracle.pgbu.teammember.utils.ReminderHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskStartReminderActivity extends TeamMemberActivity {
	private SharedPreferences reminderSettings;
	private SharedPreferences.Editor userEditor;
	private SharedPreferences.Editor reminderEditor;
	/**
	 * Spinner index for every new row and for the single row used when nothing is saved.
	 */
	private int defaultReminderOption = 0;
	private ArrayAdapter<CharSequence> spinnerAdapter;
	private ReminderService mBoundService;
	boolean mBound = false;
	private ArrayList<TaskReminderRowItem> listItems = new ArrayList<TaskReminderRowItem>();
	private TaskReminderAdapter listAdapter;
	private ListView listView;
	private JSONArray jsonArray;
	private List<BaseTask> task;

	/**
	 * The adapter is created here so it exists before initializeActivityView hands it rows.
	 */
	public TaskStartReminderActivity() {
		super();
		listAdapter = new TaskReminderAdapter(this);
	}

	@Override
	protected void setView() {
		// Uses the same layout as the task-end screen, so the ids looked up below must match that
		// layout.
		setContentView(R.layout.activity_task_end_reminder);
	}

	@Override
	protected void initializeActivityView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.pui_toolbar);
		setSupportActionBar(toolbar);

		// Edits through this editor and reminderEditor are only stored by the commits in
		// onBackPressed.
		userEditor = getUserAccessRelatedPreferences().edit();
		// Mode 0 is MODE_PRIVATE.
		reminderSettings = context.getSharedPreferences(
				"PRIF_REMINDR_SETTINGS", 0);
		reminderEditor = reminderSettings.edit();

		spinnerAdapter = ArrayAdapter.createFromResource(this,
				R.array.taskStartReminder,
				android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		listView = (ListView) findViewById(R.id.listview);
		// When the flag is set, saved rows are ignored and the list starts with only the default
		// row.
		if (!getUserAccessRelatedPreferences().getBoolean(
				"diffUserForTaskStartReminder", false)) {
			try {
				// A missing key gives "[]" and no rows. A malformed entry throws and stops the
				// loop, keeping the rows already read.
				jsonArray = new JSONArray(reminderSettings.getString(
						"taskStartReminders", "[]"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json_data = jsonArray.getJSONObject(i);
					int spinnerValue = json_data.getInt("SpinnerIndex");
					boolean switchValue = json_data.getBoolean("SwitchStatus");
					TaskReminderRowItem temp = new TaskReminderRowItem(
							spinnerAdapter, spinnerValue, switchValue);
					listItems.add(temp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Clears the flag in the editor so later visits load the saved rows once it is committed.
		userEditor.putBoolean("diffUserForTaskStartReminder", false);
		if (listItems.isEmpty()) {
			TaskReminderRowItem temp = new TaskReminderRowItem(spinnerAdapter,
					defaultReminderOption, false);
			listItems.add(temp);
		}
		listAdapter.setItems(listItems);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		// The task list arrives later through TaskDataRefreshHandler. Until then task is null, and
		// back only cancels alarms.
		getApplicationFactory().getTaskService().load(
				BaseTask.SupportedTaskCategory.Active,
				new TaskDataRefreshHandler(this), false);
	}

	/**
	 * Replaces the stored array with one object per current row, in list order. Nothing is written
	 * until the editor is committed.
	 */
	private void saveSettings() {
		jsonArray = new JSONArray();
		for (int i = 0; i < listItems.size(); i++) {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("SpinnerIndex", listItems.get(i).spinnerValue);
				jObject.put("SwitchStatus", listItems.get(i).aSwitchValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jObject);
		}
		reminderEditor.putString("taskStartReminders", jsonArray.toString());

	}

	/**
	 * Adds a switched-off row at the default index to the end of the list and redraws it.
	 */
	public void addReminder(View view) {
		TaskReminderRowItem temp = new TaskReminderRowItem(spinnerAdapter,
				defaultReminderOption, false);
		listItems.add(temp);
		listAdapter.setItems(listItems);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		saveSettings();
		userEditor.commit();
		reminderEditor.commit();
		// Counts switched-on rows; for example, two rows with one enabled give 1.
		int count = 0;
		for (int i = 0; i < listItems.size(); i++) {
			if (listItems.get(i).aSwitchValue) {
				count++;
			}
		}
		// Alarms are cancelled before a start reminder is added again for each loaded task, so
		// only the current rows' settings apply.
		if (count > 0) {
			ReminderHelper.cancelTaskStartAlarms(this);
			if (task != null) {
				for (BaseTask t : task) {
					ReminderHelper.addStartTaskReminder(t, this);
				}
			}
		}
		if (count == 0) {
			ReminderHelper.cancelTaskStartAlarms(this);
		}
		// The caller reads the enabled-row count under "TaskStartReminderCount".
		Intent intent = new Intent(this, Reminders.class);
		intent.putExtra("TaskStartReminderCount", count);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	class TaskDataRefreshHandler extends
			AbstractDataLoadHandler<List<BaseTask>> {

		public TaskDataRefreshHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		public void dataLoaded(List<BaseTask> taskList) {
			task = taskList;

		}
	}

	@Override
	protected void initializeActivityState() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeActionContentDescription(R.string.int_back);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the up arrow, takes the back path so rows are saved and the
		// result is set.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}
}
