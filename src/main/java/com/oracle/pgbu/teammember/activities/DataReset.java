/*
 * Lets the user pick a data reset option and trigger a manual refresh of the cached data. The
 * spinner position is written to the application settings service and stored when leaving through
 * the toolbar up button. A refresh runs a chain of service retrievals, where each handler's
 * dataLoaded starts the next step: timesheet periods (only when user preferences mark timesheets
 * as supported and accessible), global settings, timesheet global settings under the same
 * condition, project settings, tasks, and rejected tasks when that feature is available. Any
 * failure, or the final step, sets isDataResetCompleted and calls updateUIAfterDataRefresh on the
 * UI thread. That method reports the result, saves the reset time and unregisters the connectivity
 * receiver.
 */
package com.oracle.pgbu.teammember.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.GlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.TSGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.rest.RefreshRejectedTaskAysncTask;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.TaskUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DataReset  extends TeamMemberActivity {   
    /**
     * Settings service holding the reset option. It is fetched in initializeActivityState, which
     * must run before initializeActivityView uses it.
     */
    private BaseApplicationSettingService appSettingsSvc;  
    /**
     * Outcome of the latest refresh chain. The last step or any failing handler sets it just
     * before updateUIAfterDataRefresh reads it.
     */
    private boolean isDataResetCompleted=false;
	/**
	 * Preferences file "PRIF_REMINDR_SETTINGS". Only the "lastDataResetTime" key is read and
	 * written here.
	 */
	private SharedPreferences sharedPref;
	private TextView lastResetTime;
	/**
	 * Receiver registered for the current refresh. Each click on the refresh button replaces it
	 * with a new instance.
	 */
	private NetworkChangeReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setView() {

		setContentView(R.layout.data_reset);

	}

	@Override
	protected void initializeActivityState() {
		this.appSettingsSvc = (BaseApplicationSettingService) getApplicationFactory()
				.getApplicationSettingsService();
		this.sharedPref = this.context.getSharedPreferences(
				"PRIF_REMINDR_SETTINGS", 0);
	}

	@Override
	protected void initializeActivityView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final Spinner spinner = (Spinner) findViewById(R.id.spinner_selection);
		lastResetTime = (TextView)findViewById(R.id.lastResetDate);
		// Shows an empty string when no reset has completed yet.
		lastResetTime.setText(sharedPref.getString("lastDataResetTime", ""));
		ArrayAdapter<CharSequence> spinnertAdapter = ArrayAdapter
				.createFromResource(this, R.array.data_reset_array,
						R.layout.my_simple_spinner_item);
		spinnertAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnertAdapter);

		// The stored option is selected before the listener is attached.
		spinner.setSelection(this.appSettingsSvc.getResetOption());

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Writes only when the position differs from the stored option, so the selection
				// event fired for the restored value changes nothing.
				if (DataReset.this.appSettingsSvc.getResetOption() != position) {
					DataReset.this.appSettingsSvc.setResetOption(spinner
							.getSelectedItemPosition());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Button retrieveData = (Button)findViewById(R.id.refreshData);
		retrieveData.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The connectivity check runs before any request, so an offline tap just shows an
				// error and starts nothing.
				if(NetworkUtils.networkAvailable()){
					// A fresh receiver listens for connectivity broadcasts so that a network drop
					// mid-refresh clears the loader. From API level TIRAMISU, registerReceiver
					// takes an export flag, set here to RECEIVER_NOT_EXPORTED.
					receiver = new NetworkChangeReceiver();
					//To handle No network error
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)  
						registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
								RECEIVER_NOT_EXPORTED);
					else
						registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
					retrieveFreshData();
				}else{
					showErrorAlert(R.string.no_connection_error);
				}

			}});
	}


	/**
	 * Inflates no menu items. It only enables the up arrow with a content description and returns
	 * true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeActionContentDescription(
				R.string.actionBar_title_data_reset);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Storing here persists the spinner choice before leaving through the up arrow.
			this.appSettingsSvc.store();
			this.onBackPressed();           
		}		
		return super.onOptionsItemSelected(item);
	}	
	/*
	 * Unregister the network receiver and dismiss the loader when the activity stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(receiver);
			dismissLoader();
		} catch (IllegalArgumentException e) {
			// receiver was not registered
		}	
	}
	/**
	 * Acts only on loss of connectivity. It hides the loader but does not cancel the running
	 * requests or report a failure.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (!NetworkUtils.networkAvailable()) {
				dismissLoader();
			}
		}
	}
	/**
	 * Returns the outer activity for handlers constructed inside nested classes.
	 */
	private TeamMemberActivity getSettingActivity() {
		return this;
	}
	/**
	 * Starts the chain. The first step depends on two preference flags that both default to false.
	 * For example, with tsSupported true but hasTimeSheetAccess false, timesheet periods are
	 * skipped and the chain begins at global settings.
	 */
	private void retrieveFreshData(){
		showLoader();
		if(getUserAccessRelatedPreferences().getBoolean("tsSupported",
				false) && getUserAccessRelatedPreferences().getBoolean("hasTimeSheetAccess",
						false)){
			getApplicationFactory().getTimesheetPeriodService().retrieve(
					new TimesheetPeriodDataRetrieveHandler(getSettingActivity()));
		}else
			getApplicationFactory().getGlobalApplicationSettingService().retrieve(
					new GlobalApplicationSettingRefreshHandler(getSettingActivity()));

	}
	/**
	 * Runs on the UI thread. On success it formats the current time with the app's date-time
	 * pattern, shows it, and saves that same displayed text for the next visit. A failure only
	 * shows a toast and keeps the previous time.
	 */
	private void updateUIAfterDataRefresh(){
		if(isDataResetCompleted){
			Toast.makeText(context, R.string.setting_data_refresh_success, Toast.LENGTH_LONG).show();
			lastResetTime.setText((new SimpleDateFormat(CommonUtilities.getDateTimeFormatString())).format(new Date()));
			SharedPreferences.Editor editor = sharedPref.edit();	
			editor.putString("lastDataResetTime", lastResetTime.getText().toString());
			editor.apply();}
		else{
			Toast.makeText(context, R.string.setting_data_refresh_error, Toast.LENGTH_LONG).show();
		}
		
		// unregisterReceiver throws IllegalArgumentException when the receiver is not currently
		// registered, for example after onStop already removed it. The catch keeps that from
		// crashing the callback.
		try{
			unregisterReceiver(receiver);
			dismissLoader();
		} catch (IllegalArgumentException e) {
			// receiver was not registered
		}
		
	}
	/**
	 * First step, used only for timesheet users. Its result is not used here; success just moves
	 * on to global settings.
	 */
	class TimesheetPeriodDataRetrieveHandler extends
	AbstractDataLoadHandler<List<TimesheetPeriod>> {

		public TimesheetPeriodDataRetrieveHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		public void dataLoaded(List<TimesheetPeriod> result) {
			getApplicationFactory().getGlobalApplicationSettingService().retrieve(
					new GlobalApplicationSettingRefreshHandler(
							getActivity()));
		}

		@Override
		public void dataLoadFailed(TeamMemberAndroidException t) {
			// Each handler's failure path ends the chain the same way: mark failure, then post the
			// UI update.
			isDataResetCompleted=false;
			DataReset.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUIAfterDataRefresh();
				}
			});
		}
	}
	class GlobalApplicationSettingRefreshHandler extends
	AbstractDataLoadHandler<GlobalApplicationSetting> {

		public GlobalApplicationSettingRefreshHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		public void dataLoaded(GlobalApplicationSetting result) {
			// Branches on the same flags as retrieveFreshData, so timesheet users also refresh
			// timesheet global settings before project settings.
			if(getUserAccessRelatedPreferences().getBoolean("tsSupported",
					false) && getUserAccessRelatedPreferences().getBoolean("hasTimeSheetAccess",
							false))
				getApplicationFactory().getTSGlobalApplicationSettingService()
				.retrieve(new TSGlobalApplicationSettingRefreshHandler(getActivity()));
			else
				getApplicationFactory().getProjectSettingService().retrieve(
						new ProjectSettingRefreshHandler(getActivity()));
		}

		@Override
		public void dataLoadFailed(TeamMemberAndroidException t) {
			isDataResetCompleted=false;
			DataReset.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUIAfterDataRefresh();
				}
			});
		}
	}
	/**
	 * Reached only for timesheet users. It continues to project settings, just like the
	 * non-timesheet branch.
	 */
	class TSGlobalApplicationSettingRefreshHandler extends
	AbstractDataLoadHandler<TSGlobalApplicationSetting> {

		public TSGlobalApplicationSettingRefreshHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		public void dataLoaded(TSGlobalApplicationSetting result) {
			getApplicationFactory().getProjectSettingService().retrieve(
					new ProjectSettingRefreshHandler(getActivity()));
		}

		@Override
		public void dataLoadFailed(TeamMemberAndroidException t) {
			isDataResetCompleted=false;
			DataReset.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUIAfterDataRefresh();
				}
			});
		}
	}
	class ProjectSettingRefreshHandler extends
	AbstractDataLoadHandler<Set<ProjectSetting>> {

		public ProjectSettingRefreshHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		public void dataLoaded(Set<ProjectSetting> result) {
			// The project settings result is not used; success moves on to the task retrieval.
			getApplicationFactory().getTaskService().retrieve(
					new TaskDataRetrieveRefreshHandler(getActivity()),true);
		}

		@Override
		public void dataLoadFailed(TeamMemberAndroidException t) {
			isDataResetCompleted=false;
			DataReset.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUIAfterDataRefresh();
				}
			});
		}
	}
	/**
	 * Last step of the chain, and the only place where isDataResetCompleted is set to true.
	 */
	class TaskDataRetrieveRefreshHandler extends
	AbstractDataLoadHandler<List<BaseTask>> {

		public TaskDataRetrieveRefreshHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		public void dataLoaded(List<BaseTask> result) {				
			// When the rejected-task feature is available, completion waits for
			// RefreshRejectedTaskAysncTask. Its response is not inspected, so any response counts
			// as success.
			if(TaskUtils.isRejectedFeatureAva(DataReset.this)){
				RefreshRejectedTaskAysncTask summaryAysncTask = new RefreshRejectedTaskAysncTask();
				summaryAysncTask.executeRequest(new RestResponseHandler() {

					@Override
					public void handleResponse(final RestResponse response) {		
						// Marks the activity initialized and flags success before posting the UI
						// update. dismissLoader is also called right away from this callback.
						markActivityInitialized();
						isDataResetCompleted=true;
						DataReset.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateUIAfterDataRefresh();
							}
						});
						dismissLoader();
					}
				});
			}
			else{
				markActivityInitialized();
				isDataResetCompleted=true;
				DataReset.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUIAfterDataRefresh();
					}
				});
				dismissLoader();
			}

		}

		@Override
		public void dataLoadFailed(TeamMemberAndroidException t) {
			isDataResetCompleted=false;
			DataReset.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUIAfterDataRefresh();
				}
			});
		}
	}


}
