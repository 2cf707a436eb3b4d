/*
 * Drives the sign-in screen: it reads a server URL, optional credentials and an SSO toggle,
 * validates them, stores them in shared preferences and the application setting service, then
 * signs in natively, through an SSO web view started for a result, or in demo mode. Leaving the
 * URL field or finishing SSO sends a REST request whose DbListResponseHandler turns the reply into
 * the database spinner and, after SSO, may go straight on to version retrieval. Each sign-in path
 * ends in InitialAuthenticationResponseHandler, which fetches the server version, checks the
 * stored role flags and opens the summary screen with any reminder extras. A QR scan, gated by the
 * camera permission, can prefill the URL, database name, user name and mode. One shared prefEdit
 * editor on the version.info preferences carries the writes, and each writer commits it.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.CheckedItemAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.AuthenticationResponseHandler;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.LicenseAgreementManager;
import com.oracle.pgbu.teammember.model.NativeAuthenticationManager;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.model.VersionRetrievalResponseHandler;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.LogUtils;
import com.oracle.pgbu.teammember.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Overrides the TeamMemberActivity hooks for layout, readiness check and view setup, and replaces
 * the resume-time authentication request with a debug log entry.
 */
public class LoginActivity extends TeamMemberActivity {
	private EditText url;

	private EditText username;

	private EditText password;

	private ImageButton helpIcon;

	private Button logonButton;

	private Switch ssoSwitch;

	private Switch onlineOfflineSwitch;

	/**
	 * Mirrors the SSO switch; it decides whether username and password are required and which
	 * branch authenticate takes.
	 */
	private boolean ssoEnabled = false;

	/**
	 * Written only by the online/offline switch listener, which also persists it as IS_ONLINE.
	 */
	private boolean isOnlineEnabled;

	private TextView dbTitle;

	private TextView ssoTitle;

	private Spinner dbSpinner;

	/**
	 * Loaded from DB_NAME in populateDBSpinner, overwritten by spinner selection or a QR scan, and
	 * written back to DB_NAME after a successful login.
	 */
	private String dbName;

	private Set<String> dbNamesSet;

	private RelativeLayout loginLayout;

	public static final String DB_NAME = "DB_NAME";

	private static final String URL = "URL";

	private static final String DIFF_USER_LOGIN = "DIFF_USER_LOGIN";

	public static final String USER_LOGGEDIN = "USER_LOGGEDIN";

	/**
	 * Set to true only when the SSO web view returns RESULT_OK; from then on the database-list
	 * reply and the logon button go on to version retrieval instead of reopening SSO.
	 */
	private boolean isSSOAuthenticated;

	private LicenseAgreementManager licenseAgreementManager = null;

	/**
	 * Private version.info store holding URL, USERNAME, DB_NAME, DB_ID_POS, DIFF_USER_LOGIN,
	 * USER_LOGGEDIN and the cookie-message flags this class writes.
	 */
	private SharedPreferences usernameInfo = TeamMemberApplication
			.getAppContext().getSharedPreferences(USERNAME_INFO_FILENAME,
					MODE_PRIVATE);

	private Dialog errorDialog;

	/**
	 * A single editor created with the activity and reused by every method; staged values persist
	 * only once commit is called, so writers commit right after putting.
	 */
	SharedPreferences.Editor prefEdit = usernameInfo.edit();

	private static final String DEMO_DATA_URL = "https://docs.oracle.com/cd/E84388_01/help/demo/demo_data/p6tmws";

	private static final String LOCALE_ARABIC = "ar";

	public static final String USERNAME_INFO_FILENAME = "version.info";

	private BaseApplicationSettingService applicationSettingsService;

	private boolean isLogoutFromTimehssetReminder;

	private boolean isLogoutFromTaskReminder;

	private TimesheetPeriod selectedPeriod;

	private BaseTask selectedTask;

	private Button clearURl;

	private Button clearUser;

	private Button clearPwd;

	private RelativeLayout usernameLayout;

	private RelativeLayout passwordLayout;

	private View usernameSeparator;

	private View passwordSeparator;

	/**
	 * Maps display name to database id; LinkedHashMap keeps the server's order so the spinner
	 * matches the reply. Null until the first list is parsed.
	 */
	private Map<String, String> dbListMap;

	/**
	 * True only when a license flag is stored and the saved SSO setting differs from the switch,
	 * e.g. saved SSO true with the switch off gives true.
	 */
	private boolean authenticationModeChanged() {
		return usernameInfo.getBoolean("LICENSE_AGREEMENT", false)
				&& !getApplicationSettingService().isSSOEnabled().equals(
						ssoSwitch.isChecked());
	}

	/**
	 * Shows the loader and sends an asynchronous GET for the database list; DbListResponseHandler
	 * dismisses the loader and fills the spinner when the reply arrives.
	 */
	private List<String> fetchDBList() {
		List<String> availabeDBs = new ArrayList<String>();
		showLoader();
		TeamMemberApplication.getAppFactory().getRestRequestHandler()
				.executeRequest(
						RestRequest.newInstance(this,
								new DbListResponseHandler(this), RestRequest.REST_REQUEST_TYPE.GET,
								RestRelativeURL.DB_LIST.getRelativeURL()));
		return availabeDBs;
	}

	/**
	 * True for null or zero-length text; whitespace counts as content, so " " gives false.
	 */
	private boolean fieldEmpty(EditText editTextField) {
		return !(editTextField.getText() != null && !editTextField.getText()
				.toString().isEmpty());
	}

	/**
	 * The URL is always required, credentials only in native mode; e.g. SSO on, URL filled,
	 * username blank gives false and the button stays enabled.
	 */
	private boolean fieldsEmpty() {
		return fieldEmpty(url)
				|| (!ssoEnabled && (fieldEmpty(username) || fieldEmpty(password)));
	}

	/**
	 * Fetched once from the application factory and cached for later calls.
	 */
	private LicenseAgreementManager getLicenseAgreementManager() {
		if (licenseAgreementManager == null) {
			licenseAgreementManager = getApplicationFactory()
					.getLicenseAgreementManager();
		}
		return licenseAgreementManager;
	}

	private void getReferenceToUIElements() {
		url = (EditText) findViewById(R.id.url);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		logonButton = (Button) findViewById(R.id.btnLogon);
		dbSpinner = (Spinner) findViewById(R.id.dbSpinner);
		dbTitle = (TextView) findViewById(R.id.dbTitle);
		ssoTitle = (TextView) findViewById(R.id.ssoTitle);
		helpIcon = (ImageButton) findViewById(R.id.helpIcon);
		onlineOfflineSwitch = (Switch) findViewById(R.id.onlineOfflineSwitch);
		ssoSwitch = (Switch) findViewById(R.id.ssoSwitch);
		clearURl = (Button) findViewById(R.id.clearURl);
		clearUser = (Button) findViewById(R.id.clearUser);
		clearPwd = (Button) findViewById(R.id.clearPwd);
		usernameLayout = (RelativeLayout) findViewById(R.id.usernameLayout);
		passwordLayout = (RelativeLayout) findViewById(R.id.passwordLayout);
		usernameSeparator = findViewById(R.id.usernameSeparator);
		passwordSeparator = findViewById(R.id.passwordSeparator);

		// Restored here, before setupListeners attaches the switch listener, so this setChecked
		// does not write IS_ONLINE back.
		onlineOfflineSwitch.setChecked(getUserAccessRelatedPreferences()
				.getBoolean("IS_ONLINE", false));

		logonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				authenticate(v);
			}
		});
	}

	/**
	 * On API 23 and later the platform call is used, otherwise ActivityCompat; either way the
	 * answer arrives in onRequestPermissionsResult with the same requestId.
	 */
	private void grantPermissions(int requestId, String... allPermissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(allPermissions, requestId);
		} else {
			ActivityCompat.requestPermissions(this, allPermissions, requestId);
		}

	}

	/**
	 * Each clear button is shown only while its own field holds at least one character.
	 */
	private void handleClearButtonVisibility() {
		if (url.getText().length() > 0) {
			clearURl.setVisibility(View.VISIBLE);
		} else {
			clearURl.setVisibility(View.GONE);
		}
		if (username.getText().length() > 0) {
			clearUser.setVisibility(View.VISIBLE);
		} else {
			clearUser.setVisibility(View.GONE);
		}
		if (password.getText().length() > 0) {
			clearPwd.setVisibility(View.VISIBLE);
		} else {
			clearPwd.setVisibility(View.GONE);
		}
	}

	/**
	 * Order matters: model values are applied before listeners exist, so the programmatic setText
	 * and setChecked calls do not fire the text watcher or switch listener.
	 */
	private void initializeUIElements() {
		applyModelValuesToUIElements();
		updateLogonButtonState();
		setupListeners();
	}

	/**
	 * Clearing the fields fires the text watcher, which disables the logon button; the dialog
	 * cannot be cancelled and its only button dismisses it.
	 */
	private void openErrorDialogForQRCode() {
		url.setText("");
		username.setText("");
		password.setText("");
		url.requestFocus();
		errorDialog = new AlertDialog.Builder(this).setMessage(
				R.string.error_message).setTitle(getString(R.string.error))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create();
		errorDialog.show();
	}

	/**
	 * Expects a body like "{Main=1-abc, Test=2-def}": braces are stripped, entries split on
	 * commas, each entry split on "=", giving Main->1-abc and Test->2-def with Main as default.
	 */
	private void populateDBSpinner(String responseMap) {
		String dbListString = responseMap.substring(1, responseMap.length() - 1);
		String dbListArray[] = dbListString.split(",");
		dbListMap = new LinkedHashMap<String, String>();
		String defaultDbId = null;
		// The stored position is reset to 0 before repopulating; the selection listener later
		// writes the real position.
		prefEdit.putInt("DB_ID_POS", 0);
		prefEdit.commit();
		// A saved database name takes precedence over the default id when choosing the initial
		// selection.
		this.dbName = usernameInfo.getString(DB_NAME, null);
		for (String dbEntry : dbListArray) {
			if (dbEntry.trim().isEmpty()) {
				continue;
			}
			String dbEntryListArray[] = dbEntry.split("=");
			dbListMap.put(dbEntryListArray[0].trim(),
					dbEntryListArray[1].trim());
			// The database whose id starts with "1-" is the default selection
			if (dbEntryListArray[1].trim().startsWith("1-")) {
				defaultDbId = dbEntryListArray[0].trim();
			}

		}
		final List<String> dbNames = new LinkedList<String>();
		dbNames.addAll(dbListMap.keySet());

		ArrayAdapter<String> adapter = new CheckedItemAdapter(
				getApplicationContext(),
				R.layout.listview_dropdown_item_checked, dbNames.toArray(new String[0]));
		dbSpinner.setAdapter(adapter);
		// The saved name is selected only if it is still in the new list; otherwise the default
		// entry found above is used.
		if (this.dbName != null) {
			int position = adapter.getPosition(this.dbName);
			if (position > -1) {
				dbSpinner.setSelection(position);
			} else {
				int defaultPosition = adapter.getPosition(defaultDbId);
				dbSpinner.setSelection(defaultPosition);
			}

		} else {
			int defaultPosition = adapter.getPosition(defaultDbId);
			dbSpinner.setSelection(defaultPosition);
		}
		// With several databases the listener pushes id and name to the settings on each
		// selection; with one they are set directly, with none both become empty, and the spinner
		// stays hidden.
		if (dbNames.size() > 1) {
			dbTitle.setVisibility(View.VISIBLE);
			dbSpinner.setVisibility(View.VISIBLE);
			dbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					dbName = parent.getItemAtPosition(position).toString();
					String dbId = dbListMap.get(dbName);
					prefEdit.putInt("DB_ID_POS", position);
					prefEdit.commit();
					getApplicationSettingService().setDbId(dbId);
					getApplicationSettingService().setDbName(dbName);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			if (dbNames.size() == 1) {
				getApplicationSettingService().setDbId(
						dbListMap.get(dbNames.get(0)));
				getApplicationSettingService().setDbName(dbNames.get(0));
			} else {
				getApplicationSettingService().setDbId("");
				getApplicationSettingService().setDbName("");
			}
			dbTitle.setVisibility(View.GONE);
			dbSpinner.setVisibility(View.GONE);
		}
		// After SSO, several databases turn the button into "next" so the user picks one and
		// presses again, which authenticate routes to version retrieval; zero or one database
		// starts retrieval immediately.
		if (isSSOAuthenticated) {
			if (dbNames.size() > 1) {
				logonButton.setText(getResources().getString(R.string.next));
			} else {
				showLoader();
				TeamMemberApplication.getApp().getAppVersions().retrieveServerAppVersion(
						new InitialAuthenticationResponseHandler(this));
			}
		}

	}

	private boolean serverURLChanged() {
		String savedURL = usernameInfo.getString(URL, "");
		return !savedURL.equals("") && !savedURL.equals(url.getText().toString());
	}

	/**
	 * Aligns the title and input text to the end edge for Arabic system locales.
	 */
	private void setUIElementsForArabic() {
		ssoTitle.setGravity(Gravity.END);
		url.setGravity(Gravity.END);
		username.setGravity(Gravity.END);
		password.setGravity(Gravity.END);
		dbTitle.setGravity(Gravity.END);
	}

	private void setupListeners() {
		// One watcher shared by all three fields re-evaluates the logon button and clear buttons
		// after every edit.
		TextWatcher listener = new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable editable) {
				updateLogonButtonState();
				handleClearButtonVisibility();
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}
		};

		url.addTextChangedListener(listener);
		username.addTextChangedListener(listener);
		password.addTextChangedListener(listener);

		ssoSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						handleSSOSwitchStateChange(isChecked);
					}
				});
		onlineOfflineSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							final CompoundButton buttonView,
							final boolean isChecked) {
						isOnlineEnabled = isChecked;
						// Saved with apply on the user-access preferences, not through prefEdit.
						SharedPreferences.Editor editor = getUserAccessRelatedPreferences()
								.edit();
						editor.putBoolean("IS_ONLINE", isOnlineEnabled);
						editor.apply();
					}
				});

		clearURl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				url.setText("");
			}
		});

		clearUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				username.setText("");
			}
		});

		clearPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				password.setText("");
			}
		});

		// The URL reaches the settings on every focus change; each focus loss requests a fresh
		// database list, even if the URL is unchanged.
		url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				getApplicationSettingService().setUrl(url.getText().toString());
				if (!hasFocus) {
					fetchDBList();
				}
			}
		});

	}

	/**
	 * Reloads the preferences before comparing. The checks short-circuit: when the URL changed,
	 * usernameChanged is not called, so it stages no DIFF_USER_LOGIN value, though the caller
	 * stages true anyway.
	 */
	private boolean shouldResetUserDataCache() {
		usernameInfo = TeamMemberApplication.getAppContext()
				.getSharedPreferences(USERNAME_INFO_FILENAME, MODE_PRIVATE);
		return serverURLChanged()
				|| usernameChanged()
				|| authenticationModeChanged();
	}

	private void updateLogonButtonState() {
		if (fieldsEmpty()) {
			logonButton.setEnabled(false);
		} else {
			logonButton.setEnabled(true);
		}
	}

	/**
	 * Also stages DIFF_USER_LOGIN without committing: false when a saved name exists and matches,
	 * true otherwise. Saved "ann" with field "ann" returns false and stages false; nothing saved
	 * returns false and stages true.
	 */
	private boolean usernameChanged() {
		String savedUsername = usernameInfo.getString("USERNAME", "");
		boolean usernameChanged = !savedUsername.equals("")
				&& !savedUsername.equals(username.getText().toString());
		if (!usernameChanged && !savedUsername.equals(""))
			prefEdit.putBoolean(DIFF_USER_LOGIN, false);
		else
			prefEdit.putBoolean(DIFF_USER_LOGIN, true);
		return usernameChanged;
	}

	public void about(final View view) {
		startActivity(new Intent(getApplicationContext(),
				AboutBeforeLogin.class));
	}

	/**
	 * handleSSOSwitchStateChange is called directly because the switch listener is not attached
	 * yet when this runs.
	 */
	void applyModelValuesToUIElements() {
		url.setText(getApplicationSettingService().getUrl());
		ssoEnabled = getApplicationSettingService().isSSOEnabled();
		ssoSwitch.setChecked(ssoEnabled);
		handleSSOSwitchStateChange(ssoEnabled);
	}

	/**
	 * When the server, user or mode changed, the cookie-message flags are reset and the login is
	 * marked as a different user.
	 */
	void applyUIElementValuesToModel() {
		if (shouldResetUserDataCache()) {
			prefEdit.putBoolean("isCookiesMsgClicked", true);
			prefEdit.putLong("cookiesMsgTime", -1);
			prefEdit.putBoolean(DIFF_USER_LOGIN, true);
		}
		prefEdit.putString(URL, url.getText().toString());
		prefEdit.commit();
		getApplicationSettingService().setSSO(ssoEnabled);
		getApplicationSettingService().setUrl(url.getText().toString());
		getApplicationSettingService().setDemoMode(false);
		// Credentials are pushed only in native mode; the username is also persisted, the password
		// goes only to the setting service.
		if (!ssoEnabled) {
			getApplicationSettingService().setUsername(
					username.getText().toString());
			prefEdit.putString("USERNAME", username.getText().toString());
			prefEdit.commit();
			getApplicationSettingService().setPassword(
					password.getText().toString());
		}
	}

	@SuppressLint("DefaultLocale")
	public void authenticate(final View v) {
		final String urlStr = url.getText().toString();

		if (!NetworkUtils.networkAvailable()) {
			showErrorAlert(R.string.NETWORK_UNAVAILABLE_MSG);
			logonButton.setEnabled(true);
		} else if (!urlStr.toLowerCase().startsWith("http:")
				&& !urlStr.toLowerCase().startsWith("https:")) {
			showErrorAlert(R.string.starts_with_http);
			logonButton.setEnabled(true);
		} else if (!ssoEnabled && !urlStr.toLowerCase().startsWith("https")) {
			showErrorAlert(R.string.starts_with_https);
			logonButton.setEnabled(true);
		} else {
			applyUIElementValuesToModel();
			// Native mode authenticates with the fields; SSO mode already authenticated skips to
			// version retrieval; otherwise the SSO web view is opened, and its result comes back
			// in onActivityResult under request code 101.
			if (!ssoEnabled) {
				showLoader();
				NativeAuthenticationManager.getInstance().authenticate(
						username.getText().toString(),
						password.getText().toString(),
						new InitialAuthenticationResponseHandler(this));
			} else if (ssoEnabled && isSSOAuthenticated) {
				showLoader();
				TeamMemberApplication.getApp().getAppVersions().retrieveServerAppVersion(new InitialAuthenticationResponseHandler(this));
			} else {
				Intent ssoIntent = new Intent(this, SSOWebViewActivity.class);
				startActivityForResult(ssoIntent, 101);
			}

		}
	}

	@Override
	protected void ensureApplicationIsReady() {
		// Without an accepted license the agreement screen replaces this one; otherwise the
		// activity is set up and marked initialized.
		if (!getLicenseAgreementManager().getLicenseAgreementFlag()) {
			showLicenseAgreement();
		} else {
			initializeActivity();
			markActivityInitialized();
		}
	}

	@Override
	protected BaseApplicationSettingService getApplicationSettingService() {
		// Created lazily from the application factory and cast to the base settings type.
		if (applicationSettingsService == null) {
			applicationSettingsService = (BaseApplicationSettingService) getApplicationFactory()
					.getApplicationSettingsService();
		}
		return applicationSettingsService;
	}

	/**
	 * SSO mode hides the credential rows and keeps the spinner visible only once SSO has
	 * succeeded; native mode shows the rows and restores the spinner when more than one database
	 * is known.
	 */
	public void handleSSOSwitchStateChange(final boolean enabled) {
		if (enabled) {
			usernameLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
			usernameSeparator.setVisibility(View.GONE);
			passwordSeparator.setVisibility(View.GONE);
			username.setVisibility(View.GONE);
			password.setVisibility(View.GONE);
			logonButton
					.setText(getResources().getString(R.string.authenticate));
			ssoEnabled = true;
			if (!isSSOAuthenticated) {
				dbTitle.setVisibility(View.GONE);
				dbSpinner.setVisibility(View.GONE);
			}
		} else {
			usernameLayout.setVisibility(View.VISIBLE);
			passwordLayout.setVisibility(View.VISIBLE);
			usernameSeparator.setVisibility(View.VISIBLE);
			passwordSeparator.setVisibility(View.VISIBLE);
			username.setVisibility(View.VISIBLE);
			password.setVisibility(View.VISIBLE);
			logonButton.setText(getResources().getString(R.string.next));
			ssoEnabled = false;
			handleClearButtonVisibility();
			if (dbListMap != null && dbListMap.size() > 1) {
				dbTitle.setVisibility(View.VISIBLE);
				dbSpinner.setVisibility(View.VISIBLE);
			}
		}
		// Recomputed because switching mode changes which fields are required.
		updateLogonButtonState();
	}

	public void help(final View view) {
		Intent intent = new Intent(getApplicationContext(),
				HelpActivityBeforeLogin.class);
		// The extra records that help was opened from the login page.
		intent.putExtra("source", "From login page");
		startActivity(intent);
	}

	@Override
	protected void initializeActivityView() {
		getReferenceToUIElements();

		// The locale is read from the system resources, not the app's own configuration.
		String locale = Resources.getSystem().getConfiguration().locale
				.toString();
		if (locale.startsWith(LOCALE_ARABIC)) {
			setUIElementsForArabic();
		}

		initializeUIElements();

		// Reminder extras are kept so versionRetrieved can forward them to SummaryActivity after
		// login.
		isLogoutFromTimehssetReminder = getIntent().getBooleanExtra(
				"timesheetReminderLogout", false);
		if (isLogoutFromTimehssetReminder) {
			selectedPeriod = (TimesheetPeriod) getIntent().getSerializableExtra(
					"timesheetPeriod");
		}
		isLogoutFromTaskReminder = getIntent().getBooleanExtra(
				"taskReminderLogout", false);
		if (isLogoutFromTaskReminder) {
			selectedTask = (BaseTask) getIntent().getSerializableExtra(
					"remind_this_task");
		}

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		// SSO success stores the returned username, marks SSO as done and refetches the database
		// list, whose handler then continues to version retrieval. Any other result, including
		// cancel, shows the network message.
		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				String username = intent.getStringExtra("USERNAME");
				prefEdit.putString("USERNAME", username);
				prefEdit.commit();
				getApplicationSettingService().setUsername(username);

				isSSOAuthenticated = true;
				this.fetchDBList();

			} else if (resultCode == SSOWebViewActivity.RESULT_INCORRECT_URL) {
				showErrorAlert(R.string.starts_with_http);
			} else {
				showErrorAlert(R.string.NETWORK_UNAVAILABLE_MSG);
			}
		} else if (requestCode == 49374) {
			if (resultCode == Activity.RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				try {
					if (contents != null && contents.length() > 0) {
						String[] qrCodeDetails = contents.split("\n");
						Map<String, String> qrCodeMap = new HashMap<String, String>();
						for (String qrCodeDetail : qrCodeDetails) {
							String[] qrCodeDetailsArray = qrCodeDetail.split(
									":", 2);
							qrCodeMap.put(qrCodeDetailsArray[0].trim(),
									qrCodeDetailsArray[1].trim());
						}
						String authenticationType = qrCodeMap.get("WebSSO");
						this.dbName = qrCodeMap.get("DBName");
						// Saved before fetching so populateDBSpinner selects this database when
						// the list arrives.
						prefEdit.putString(DB_NAME, this.dbName);
						prefEdit.commit();
						String webUrl = qrCodeMap.get("URL");
						url.setText(webUrl);
						getApplicationSettingService().setUrl(
								url.getText().toString());
						this.fetchDBList();

						// Setting the switch fires its listener, which updates the visible fields.
						// A missing WebSSO entry or a line without a colon throws and ends in the
						// error dialog.
						if (authenticationType.equals("NATIVE")) {
							String userName = qrCodeMap.get("UserName");
							username.setText(userName);
							ssoSwitch.setChecked(false);
							password.setText("");
							password.requestFocus();
						} else if (authenticationType.equals("WebSSO")
								|| authenticationType.equals("IDCS")) {
							ssoSwitch.setChecked(true);
							url.requestFocus();
						}
					} else {
						openErrorDialogForQRCode();
					}
				} catch (Exception e) {
					openErrorDialogForQRCode();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// Sends the user to the home screen and finishes, so back never returns to an earlier
		// screen.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeActivityView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 0, used for the camera, is handled; when granted the scanner opens
		// with the same request code as in scanQRCode.
		if (requestCode == 0) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(getApplicationContext(),
						ScanQRCodeActivity.class);
				startActivityForResult(
						intent,
						49374);
			}
		}
	}

	@Override
	protected void requestUserAuthenticationOnResume() {
		LogUtils.log(this.getClass().getSimpleName(), "Overriding with NOOP implementation", Log.DEBUG);
	}

	public void scanQRCode(View view) {
		// The scanner opens at once if the camera is already allowed, otherwise only after the
		// permission callback grants it.
		if (ContextCompat.checkSelfPermission(LoginActivity.this,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			grantPermissions(0,
					Manifest.permission.CAMERA);
		} else {
			Intent intent = new Intent(getApplicationContext(), ScanQRCodeActivity.class);
			this.startActivityForResult(intent, 49374);
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.login_form);
	}

	/**
	 * Finishes this screen so it is not left beneath the agreement.
	 */
	protected void showLicenseAgreement() {
		Intent agreementIntent = new Intent(context, LicenseAgreementActivity.class);
		startActivity(agreementIntent);
		finish();
	}

	public void startDemo(final View view) {
		// demo_data_url in app.properties points demo mode at another server; the code's URL is the default.
		String demoDataUrl = DEMO_DATA_URL;
		try (InputStream propertiesStream = getAssets().open("app.properties")) {
			Properties properties = new Properties();
			properties.load(propertiesStream);
			demoDataUrl = properties.getProperty("demo_data_url", DEMO_DATA_URL);
		} catch (IOException e) {
			// without the file the code's URL stays
		}
		// Demo mode fills the settings and preferences, including the logged-in flag, before
		// authentication finishes, without the change checks of applyUIElementValuesToModel.
		getApplicationSettingService().setUrl(demoDataUrl);
		getApplicationSettingService().setUsername("demoUser");
		getApplicationSettingService().setPassword("welcome1");
		getApplicationSettingService().setDemoMode(true);
		getApplicationSettingService().setSSO(false);
		prefEdit.putString("USERNAME", "demoUser");
		prefEdit.putString(URL, demoDataUrl);
		prefEdit.putBoolean(DIFF_USER_LOGIN, true);
		prefEdit.putBoolean(USER_LOGGEDIN, true);
		prefEdit.commit();
		showLoader();
		NativeAuthenticationManager.getInstance().authenticate(
				"demoUser",
				"welcome1",
				new InitialAuthenticationResponseHandler(this));
	}

	/**
	 * Native sign-in calls authenticated, which requests the server version with this same
	 * handler; the SSO path calls version retrieval directly, so both end in versionRetrieved or
	 * versionRetrievalFailed.
	 */
	public class InitialAuthenticationResponseHandler implements
			AuthenticationResponseHandler, VersionRetrievalResponseHandler {

		private TeamMemberActivity activity;

		public InitialAuthenticationResponseHandler(
				TeamMemberActivity activityBeforeLogin) {
			activity = activityBeforeLogin;
		}

		@Override
		public void authenticated() {
			TeamMemberApplication.getApp().getAppVersions().retrieveServerAppVersion(this);
		}

		@Override
		public Context getContext() {
			return activity;
		}

		@Override
		public void notAuthenticated(final Throwable t) {
			dismissLoader();
			// The failure is cast to TeamMemberAndroidException to show its own message code.
			showErrorAlert(((TeamMemberAndroidException) t)
					.getAndroidErrorMessageCode());
		}

		@Override
		public void versionRetrievalFailed(
				final TeamMemberAndroidException throwable) {
			dismissLoader();
			// A positive message code from the exception is shown; a null exception or a code of
			// zero or less falls back to the network message.
			if (throwable != null) {
				if (throwable.getAndroidErrorMessageCode() > 0) {
					showErrorAlert(throwable.getAndroidErrorMessageCode());
				} else {
					showErrorAlert(R.string.NETWORK_UNAVAILABLE_MSG);
				}
			} else {
				showErrorAlert(R.string.NETWORK_UNAVAILABLE_MSG);
			}
		}

		@Override
		public void versionRetrieved() {
			// Login proceeds only for a supported server version and when at least one of the four
			// role flags is set; otherwise an error is shown and the loader dismissed.
			if (TeamMemberApplication.getApp().getAppVersions().serverAppVersionSupported()) {
				boolean requiredRoleSupported = getUserAccessRelatedPreferences()
						.getBoolean("hasTeamMemberAccess", false)
						|| getUserAccessRelatedPreferences().getBoolean(
								"hasTimeSheetAccess", false)
						|| getUserAccessRelatedPreferences().getBoolean(
								"hasApprovalsAccess", false)
						|| getUserAccessRelatedPreferences().getBoolean(
								"hasTimeSheetApprovalAccess", false);
				if (!requiredRoleSupported) {
					showErrorAlert(R.string.ROLES_APPLICATION_MSG, (dialog, which) -> dialog.dismiss());
					dismissLoader();
					return;
				}

				TeamMemberApplication.getApp().initializeApplication();

				/**
				 * Preference to know whether the user is logged in successfully
				 */
				prefEdit.putBoolean(USER_LOGGEDIN, true);
				prefEdit.putString(DB_NAME, dbName);
				prefEdit.commit();
				Intent intent = new Intent(context, SummaryActivity.class);
				intent.putExtra("timesheetReminderLogout",
						isLogoutFromTimehssetReminder);
				if (isLogoutFromTimehssetReminder) {
					intent.putExtra("timesheetPeriod", selectedPeriod);
				}
				intent.putExtra("taskReminderLogout", isLogoutFromTaskReminder);
				if (isLogoutFromTaskReminder) {
					intent.putExtra("remind_this_task", selectedTask);
				}
				intent.putExtra("initializationRequired", true);
				intent.putExtra("consentMsg", TeamMemberApplication.getApp().getAppVersions().getConsentMsg());
				// Clearing the task removes the login screen from the back stack once the summary
				// opens.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				setResult(Activity.RESULT_OK);
				dismissLoader();
			} else {
				dismissLoader();
				showErrorAlert(R.string.UNSUPPORTED_APP_VERSION_SERVER_VERSION_MSG);
			}
		}
	}

	/**
	 * Failure hides the spinner and clears the database settings; after SSO it still continues to
	 * version retrieval, so login goes on without a database.
	 */
	class DbListResponseHandler extends DefaultRestResponseHandler {

		public DbListResponseHandler(final TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		protected void onFailure(final RestResponse restResponse) {
			if (isSSOAuthenticated) {
				showLoader();
				TeamMemberApplication.getApp().getAppVersions().retrieveServerAppVersion(
						new InitialAuthenticationResponseHandler(getActivity()));
			} else {
				dismissLoader();
			}
			dbTitle.setVisibility(View.GONE);
			dbSpinner.setVisibility(View.GONE);
			getApplicationSettingService().setDbName("");
			getApplicationSettingService().setDbId("");
		}

		@Override
		protected void onSuccess(final RestResponse restResponse) {

			String responseMap = restResponse.getBody().toString();
			dismissLoader();

			// Only a brace-wrapped body is parsed; any other body just dismisses the loader and
			// leaves the spinner unchanged.
			if (responseMap.startsWith("{") && responseMap.endsWith("}")) {
				populateDBSpinner(responseMap);
			}

		}

	}

}
