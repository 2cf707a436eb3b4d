/*
 * Shows the settings screen, where each panel (profile, preferences, reminders, data reset, about,
 * help) opens its own activity when clicked. initializeActivityView sets up the toolbar and
 * drawer, reads the user-access preferences, finds the panel views, hides panels the server or
 * user cannot use, and only then attaches listeners, because each step needs the one before it. On
 * Android 13 and later, the reminder panel first asks for notification permission, and the
 * permission result handler opens the reminder screen once that permission is granted. Back
 * presses open or close the drawer, and clearDocCache deletes the cached document folders.
 */
package com.oracle.pgbu.teammember.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.TimesheetReminder;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.services.ReminderService;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.TaskConstants;

import java.io.File;

/**
 * TMSettings displays the settings menu and handles
 * clicks for the menu items
 */
public class TMSettings extends TeamMemberActivity {

	private DrawerLayout mDrawerLayout;
	private LinearLayout profileLayout;
	private LinearLayout preferencesLayout;
	private LinearLayout reminderLayout;
	private LinearLayout dataResetLayout;
	private LinearLayout aboutLayout;
	private LinearLayout helpLayout;
	private SharedPreferences usernameInfo;
	private TimesheetReminder timesheetReminder;
	private ReminderService mBoundService;
	private boolean mBound = false;
	/**
	 * Set in initializeUIElements before setListeners reads it, so it decides whether the reminder
	 * panel gets a click listener at all.
	 */
	private Boolean isDisplayReminderSupported = false;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_tm_settings);
	}

	@Override
	protected void initializeActivityView() {
		Toolbar toolbar = findViewById(R.id.pui_toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_action_navigation_menu);
		toolbar.setNavigationContentDescription(R.string.seaport_navigation_menu_desc);
		mDrawerLayout = findViewById(R.id.drawer_layout);
		setupDrawer(toolbar, mDrawerLayout, 5);

		// Replaces the drawer's own navigation click so that unsaved edits can be confirmed before
		// the drawer covers the screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// When the activity has unsaved changes, the drawer opens only after the user
				// accepts the discard dialog; choosing cancel leaves the screen as it is.
				if (isDirtyActivity) {
					showCancelAlert(R.string.confirm_unsaved_changes_discard, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							mDrawerLayout.openDrawer(Gravity.START);
						}

					});
				} else {
					mDrawerLayout.openDrawer(Gravity.START);
				}
			}
		});
		// Must run before initializeUIElements, which reads hasTeamMemberAccess from these
		// preferences.
		usernameInfo = getUserAccessRelatedPreferences();
		// Views are looked up before initializeUIElements hides them and attaches listeners to
		// them; reversing the two calls would leave the layout fields null.
		getReferenceToUIElements();
		initializeUIElements();
		markActivityInitialized();
	}

	@Override
	protected void initializeActivityState() {
	}

	/**
	 * gets a reference to the UI elements
	 */
	private void getReferenceToUIElements() {
		profileLayout = (LinearLayout) findViewById(R.id.profileLayoutPanel);
		preferencesLayout = (LinearLayout) findViewById(R.id.preferencesLayoutPanel);
		reminderLayout = (LinearLayout) findViewById(R.id.reminderLayoutPanel);
		dataResetLayout = (LinearLayout) findViewById(R.id.dataresetLayoutPanel);
		aboutLayout = (LinearLayout) findViewById(R.id.aboutLayoutPanel);
		helpLayout = (LinearLayout) findViewById(R.id.helpLayoutPanel);
	}

	/**
	 * requests the given runtime permissions
	 *
	 * @param requestCode code passed back to onRequestPermissionsResult
	 * @param permissions the permissions to request
	 */
	private void grantPermissions(int requestCode, String... permissions) {
		// On API 33 and later this calls the framework's own request method, and on older versions
		// it goes through the compat helper. Both report back to onRequestPermissionsResult with
		// the same request code.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			requestPermissions(permissions, requestCode);
		} else {
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		}
	}

	/**
	 * initializes the UI elements
	 */
	private void initializeUIElements() {

		// The clear-cache entry stays hidden unless the internal document folder exists and holds
		// at least one entry.
		File file = new File(TaskConstants.DOCINTLOCATION);
		if ((file.exists()) && (file.listFiles().length > 0)) {
			findViewById(R.id.pui_TaskDocCache).setVisibility(View.VISIBLE);
		}

		// If the server does not support configurable reminders, the panel is removed from the
		// layout, and the flag stays false so no listener is set.
		if(getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_REMINDER_CONFIGURE)) {
			isDisplayReminderSupported = true;
		} else {
			reminderLayout.setVisibility(View.GONE);
		}

		// A missing key reads as false, so the data reset panel is hidden unless access has been
		// recorded as granted.
		if (!usernameInfo.getBoolean("hasTeamMemberAccess", false)) {
			dataResetLayout.setVisibility(View.GONE);
		}

		setListeners();
	}

	/**
	 * On connect, casts the binder to ReminderService's binder to get the service, and passes it
	 * to timesheetReminder only when that field is non-null.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			ReminderService.ServiceBinder binder = (ReminderService.ServiceBinder) service;
			mBoundService = binder.getService();
			if(timesheetReminder != null) {
				timesheetReminder.setReminder(mBoundService);
			}
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName className) {
			unbindService(mConnection);
			mBoundService = null;
			mBound = true;
		}
	};

	/**
	 * sets listeners for the UI elements
	 */
	private void setListeners() {
		profileLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent tasksIntent = new Intent(getApplicationContext(), Profile.class);
				startActivity(tasksIntent);
			}
		});

		preferencesLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent preferencesIntent = new Intent(getApplicationContext(), Preferences.class);
				startActivity(preferencesIntent);
			}
		});

		if(isDisplayReminderSupported) {
			reminderLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
						// If notification permission is missing, the request is made and the click
						// ends here. The reminder screen is then opened from
						// onRequestPermissionsResult under request code 0 if the user allows it.
						if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
								!= PackageManager.PERMISSION_GRANTED) {
							grantPermissions(0, Manifest.permission.POST_NOTIFICATIONS);
							return;
						}
					}

					Intent reminderSetupIntent = new Intent(getApplicationContext(), Reminders.class);
					startActivity(reminderSetupIntent);
				}
			});
		}

		dataResetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent dataResetIntent = new Intent(getApplicationContext(), DataReset.class);
				startActivity(dataResetIntent);
			}
		});

		aboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent aboutIntent = new Intent(getApplicationContext(), AboutActivity.class);
				startActivity(aboutIntent);
			}
		});

		helpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent helpIntent = new Intent(getApplicationContext(), HelpWebViewActivity.class);
				startActivity(helpIntent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removes both the internal and the external document cache folders, then hides the view
	 * passed in (the clicked entry). The entry stays hidden until initializeUIElements finds files
	 * in the internal folder again.
	 */
	@SuppressLint("DefaultLocale")
  	public void clearDocCache(View view)
  	{
  		File intStorageDir = new File(TaskConstants.DOCINTLOCATION);
  		File extStorageDir = new File(TaskConstants.DOCEXTLOCATION);

  		CommonUtilities.removeDirectory(intStorageDir);
  		CommonUtilities.removeDirectory(extStorageDir);
  		view.setVisibility(View.GONE);
  	}

	@Override
	public void onBackPressed() {
		// Back never leaves this screen through this override; it only toggles the drawer, so
		// leaving happens through a drawer choice.
		if(mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Case 0 matches the code used for the notification request. The reminder screen opens
		// only when exactly one result comes back and it is granted. A cancelled request (empty
		// results) or a denial leaves the user on settings.
		switch (requestCode) {
			case 0:
				if (grantResults.length == 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission is granted, open the reminder setup.
					Intent reminderSetupIntent = new Intent(getApplicationContext(), Reminders.class);
					startActivity(reminderSetupIntent);
				}
		}
	}

	@Override
	protected void onStop() {
		// Unbinds only while the flag is set, then clears it so a later onStop does not unbind the
		// same connection a second time.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		super.onStop();
	}
}
