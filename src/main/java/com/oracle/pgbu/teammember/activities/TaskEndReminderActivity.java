/*
 * Edits a list of task-end reminder rows, each a spinner index plus an on/off switch, stored as a
 * JSON array under "taskEndReminders" in the "PRIF_REMINDR_SETTINGS" preferences. On setup it
 * loads the saved rows unless the user-access flag diffUserForTaskEndReminder is set, adds a
 * default row if the list is empty, and starts an asynchronous load of active tasks into the task
 * field. On back it writes the rows and commits both editors, then cancels task-end alarms. If any
 * row is switched on, it adds a reminder again for each loaded task. The number of enabled rows
 * goes back to the caller in the result intent.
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

public class TaskEndReminderActivity extends TeamMemberActivity {
	private SharedPreferences reminderSettings;
	private SharedPreferences.Editor userEditor;
	private SharedPreferences.Editor reminderEditor;
	/**
	 * Spinner index used for every newly added row and for the single row created when nothing is
	 * saved.
	 */
	private int defaultReminderOption = 6;
	ArrayAdapter<CharSequence> spinnerAdapter;
	private ReminderService mBoundService;
	boolean mBound = false;
	private ArrayList<TaskReminderRowItem> listItems = new ArrayList<TaskReminderRowItem>();
	private TaskReminderAdapter listAdapter;
	ListView listView;
	private JSONArray jsonArray;
	private List<BaseTask> task;
	
	/**
	 * The adapter is built in the constructor so it already exists when initializeActivityView
	 * gives it rows.
	 */
	public TaskEndReminderActivity()
	{
		super();
		listAdapter = new TaskReminderAdapter(this);
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_task_end_reminder);
	}

	@Override
	protected void initializeActivityView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.pui_toolbar);
		setSupportActionBar(toolbar);
		
		// Edits through this editor and reminderEditor reach storage only when onBackPressed
		// commits them.
		userEditor = getUserAccessRelatedPreferences().edit();
		
		reminderSettings = context.getSharedPreferences("PRIF_REMINDR_SETTINGS", MODE_PRIVATE);
		reminderEditor = reminderSettings.edit();
		
		spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.taskEndReminder, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		listView = (ListView) findViewById(R.id.listview);
		
		// When the flag is set, saved rows are skipped and the list starts with just the default
		// row.
		if (!getUserAccessRelatedPreferences().getBoolean("diffUserForTaskEndReminder", false)) {
			try {
				// A missing key reads as "[]", which gives zero rows. For example,
				// [{"SpinnerIndex":2,"SwitchStatus":true}] gives one row with index 2 switched on.
				// A bad entry throws and ends the loop, keeping the rows read before it.
				jsonArray = new JSONArray(reminderSettings.getString("taskEndReminders", "[]"));
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject json_data = jsonArray.getJSONObject(i);
					int spinnerValue = json_data.getInt("SpinnerIndex");
					boolean switchValue = json_data.getBoolean("SwitchStatus");
					TaskReminderRowItem temp = new TaskReminderRowItem(spinnerAdapter, spinnerValue, switchValue);
					listItems.add(temp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Clears the flag in the editor so that, once committed, later visits load the saved rows.
		userEditor.putBoolean("diffUserForTaskEndReminder", false);
		// Keeps at least one row visible: index 6, switched off.
		if(listItems.isEmpty())
		{
			TaskReminderRowItem temp = new TaskReminderRowItem(spinnerAdapter, defaultReminderOption, false);
			listItems.add(temp);
		}
		
		listAdapter.setItems(listItems);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		
		// Tasks arrive later through TaskDataRefreshHandler. Until then task is null, and a back
		// press cancels alarms without adding any.
		getApplicationFactory().getTaskService().load(BaseTask.SupportedTaskCategory.Active, new TaskDataRefreshHandler(TaskEndReminderActivity.this), false);
	}

	@Override
	protected void initializeActivityState() {
		
	}
	
	/**
	 * Rebuilds the whole array from the current rows in list order, replacing what was stored. It
	 * only stages the string in the editor, so the caller must commit.
	 */
	private void saveSettings()
	{
		jsonArray = new JSONArray();
		
		int i = 0;
		for(i = 0; i < listItems.size(); i++)
		{
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("SpinnerIndex", listItems.get(i).spinnerValue);
				jObject.put("SwitchStatus", listItems.get(i).aSwitchValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jObject);
		}
		reminderEditor.putString("taskEndReminders", jsonArray.toString());
		
	}
	
	/**
	 * Appends a row at the default index, switched off, and refreshes the list so it appears at
	 * the end.
	 */
	public void addReminder(View view)
	{
		TaskReminderRowItem temp = new TaskReminderRowItem(spinnerAdapter, defaultReminderOption, false);
		listItems.add(temp);
		listAdapter.setItems(listItems);
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed()
	{
		saveSettings();
		userEditor.commit();
		reminderEditor.commit();
		
		// Counts rows switched on; three rows with two enabled give 2.
		int count = 0;
		for(int i = 0; i < listItems.size(); i++)
		{
			if(listItems.get(i).aSwitchValue)
			{
				count++;
			}
		}
		// Existing alarms are cancelled before adding again for each loaded task, so the new set
		// reflects only the current rows.
		if(count > 0){			
			ReminderHelper.cancelTaskEndAlarms(this);		
			if(task != null)
			{
				for(BaseTask t: task)
				{
					ReminderHelper.addTaskEndReminder(t,this);
				}
			}	
		}
		if(count == 0){
			ReminderHelper.cancelTaskEndAlarms(this);
		}
		// The caller reads the enabled-row count under "TaskEndReminderCount".
		Intent intent = new Intent(this, Reminders.class);   
		intent.putExtra("TaskEndReminderCount", count);
		setResult( RESULT_OK, intent);    
		super.onBackPressed();  
		    

	}
	
	class TaskDataRefreshHandler extends AbstractDataLoadHandler<List<BaseTask>> {

		public TaskDataRefreshHandler(TeamMemberActivity activity) {
			super(activity);
		}
		
		@Override
		public void dataLoaded(List<BaseTask> taskList) {
			task = taskList;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeActionContentDescription(R.string.int_back);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu item, including the up arrow, goes through onBackPressed so rows are saved
		// and the result is set before the screen closes.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}
}
