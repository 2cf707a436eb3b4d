/*
 * Fills the profile screen from two sources: the application settings service gives the user name,
 * server URL and database name, and the user-access preferences give the resource name, e-mail and
 * access flags. initializeActivityView does all of this once the base class finds the application
 * ready, and onCreateOptionsMenu only turns on the Up button.
 */
package com.oracle.pgbu.teammember.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the signed-in user's details that the app keeps on this device: user name, resource,
 * e-mail, server, database and the parts of the app the user has access to.
 */
public class Profile extends TeamMemberActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_profile);
	}

	@Override
	protected void initializeActivityView() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(R.string.profile_title);

		SharedPreferences userInfo = getUserAccessRelatedPreferences();
		BaseApplicationSettingService appSettingsSvc = getApplicationSettingService();

		((TextView) findViewById(R.id.profile_username)).setText(appSettingsSvc.getUsername());
		((TextView) findViewById(R.id.profile_resource)).setText(userInfo.getString("resource_name", ""));
		((TextView) findViewById(R.id.profile_email)).setText(userInfo.getString("user_email_id", ""));
		((TextView) findViewById(R.id.profile_server)).setText(appSettingsSvc.getUrl());
		((TextView) findViewById(R.id.profile_database)).setText(appSettingsSvc.getDbName());

		// The access line is built from the preference flags, with a missing flag counting as
		// false; Approvals appears once if either approval flag is set. For example, team member
		// access plus timesheet approval access gives the my_tasks and approvals strings joined by
		// ", ". No flags give an empty line.
		List<String> access = new ArrayList<String>();
		if (userInfo.getBoolean("hasTeamMemberAccess", false)) {
			access.add(getString(R.string.my_tasks));
		}
		if (userInfo.getBoolean("hasTimeSheetAccess", false)) {
			access.add(getString(R.string.timesheets));
		}
		if (userInfo.getBoolean("hasApprovalsAccess", false) || userInfo.getBoolean("hasTimeSheetApprovalAccess", false)) {
			access.add(getString(R.string.approvals));
		}
		((TextView) findViewById(R.id.profile_access)).setText(android.text.TextUtils.join(", ", access));

		markActivityInitialized();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Up button is enabled here rather than with the toolbar, and returning true keeps the
		// menu shown.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeActionContentDescription(R.string.close);
		return true;
	}
}
