/*
 * Supplies application settings for a mode in which the SSO session is always reported as active,
 * building on BaseApplicationSettingService. It seeds a dictionary of defaults for each setting
 * key and stores the username and password through the inherited setting helpers. It reads the
 * login flag from the version.info shared preferences, the same file LicenseAgreementManager uses.
 * getInstance keeps one shared instance in the inherited settingsService field, and it
 * re-initializes that instance's setting store when the store is missing or not initialized.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.v840.V840ApplicationSettingService;

import java.util.ArrayList;

public class NonCredentialApplicationSettingService extends BaseApplicationSettingService implements V840ApplicationSettingService{
	@SuppressWarnings("unused")
	private static final String TAG = "CredentialFreeApplicationSettingService";
	private SharedPreferences usernameInfo = null;

	protected NonCredentialApplicationSettingService(){
		super();
		// The preferences are opened once, at construction; isUserSessionActive reads them on
		// every call.
		usernameInfo = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
	}

	@Override
	protected SettingDictionary initializeDefaultSettings() {
		DefaultSettingDictionary defaultSettings = new DefaultSettingDictionary();
		defaultSettings.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.SSO_AUTHENTICATION.name(), Boolean.FALSE));
		defaultSettings.set(new SettingImpl<String>(DEFAULT_SETTINGS.URL.name(), ""));
		defaultSettings.set(new SettingImpl<String>(DEFAULT_SETTINGS.USERNAME.name(), "username"));
		// The default password is built through EncryptedSetting from its plain text, so it is
		// held in the same kind of setting that setPassword later writes.
		defaultSettings.set(EncryptedSetting.createFromUnencryptedValue(DEFAULT_SETTINGS.PASSWORD.name(), "password"));
		defaultSettings.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_TIME.name(), Boolean.FALSE));
		defaultSettings.set(new SettingImpl<String>(DEFAULT_SETTINGS.TIME_UNIT.name(), "Day"));
		defaultSettings.set(new SettingImpl<String>(DEFAULT_SETTINGS.TIMEFRAME_FOR_COMPLETED_ACTIVITIES.name(), "LAST_30"));
		defaultSettings.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_ACTIVITY_ID.name(), Boolean.FALSE));
		defaultSettings.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_PROJECT_ID.name(), Boolean.FALSE));
		defaultSettings.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_RESOURCE_ID.name(), Boolean.FALSE));
		defaultSettings.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.GROUP_TASKS_PROJECT.name(), Boolean.FALSE));
		defaultSettings.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DISPLAY_REMINDER_CONFIGURE.name(), Boolean.FALSE));
		// Each string-list filter gets its own new ArrayList as its default.
		defaultSettings.set(new SettingImpl<ArrayList<String>>(DEFAULT_SETTINGS.LOCATION_FILTER.name(), new ArrayList<String>()));
		defaultSettings.set(new SettingImpl<ArrayList<String>>(DEFAULT_SETTINGS.PROJECT_FILTER.name(), new ArrayList<String>()));
		defaultSettings.set(new SettingImpl<String>(DEFAULT_SETTINGS.PROJECT_ID_FILTER.name(), ""));
		defaultSettings.set(new SettingImpl<ArrayList<String>>(DEFAULT_SETTINGS.WBS_FILTER.name(), new ArrayList<String>()));
		defaultSettings.set(new SettingImpl<ArrayList<String>>(DEFAULT_SETTINGS.WBS_PROJECT_FILTER.name(), new ArrayList<String>()));
	    defaultSettings.set(new SettingImpl<String>(DEFAULT_SETTINGS.LOCATION_NAME_FILTER.name(), ""));
        defaultSettings.set(new SettingImpl<String>(DEFAULT_SETTINGS.ACTIVITY_TYPE.name(), ""));        
		defaultSettings.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.DEMO_MODE.name(), Boolean.FALSE));
		// The reset option is stored as the enum ordinal, so reordering RESET_OPTIONS would change
		// the meaning of values already saved.
		defaultSettings.set(new SettingImpl<Integer>(DEFAULT_SETTINGS.RESET_OPTION.name(), RESET_OPTIONS.THIS_WEEK.ordinal()));
		defaultSettings.set(new SettingImpl<String>(DEFAULT_SETTINGS.PRIMARY_RESOURCE.name(), ""));
		defaultSettings.set(new SettingImpl<String>(DEFAULT_SETTINGS.DB_ID.name(), ""));
		defaultSettings.set(new SettingImpl<String>(DEFAULT_SETTINGS.DB_NAME.name(), ""));
		defaultSettings.set(new SettingImpl<Boolean>(DEFAULT_SETTINGS.GROUP_TASKS_WBS.name(), Boolean.FALSE));
		// Both Long-list filters default to the same EMPTY_LONG_ARRAY_LIST object rather than to
		// separate new lists.
		defaultSettings.set(new SettingImpl<ArrayList<Long>>(DEFAULT_SETTINGS.WBS_ID_FILTER.name(), EMPTY_LONG_ARRAY_LIST));
		defaultSettings.set(new SettingImpl<ArrayList<Long>>(DEFAULT_SETTINGS.TASK_CODE_FILTER.name(), EMPTY_LONG_ARRAY_LIST));
		return defaultSettings;
	}

    public boolean isNativeSessionActive() {
		// Both checks are inherited, and both must hold: a stored username alone is not enough.
		return usernameExists() && passwordExists();
	}

	@Override
	public boolean isUserSessionActive() {
		// Returns false when the USER_LOGGEDIN key has never been written to version.info.
		return usernameInfo.getBoolean("USER_LOGGEDIN", false);
	}

	protected boolean isSSOSessionActive() {		
		return true;//always true for this service
	}

	@Override
	public void setPassword(String password) {
		// Unlike setUsername, this goes through the encrypted-setting helper, which matches the
		// EncryptedSetting default above.
		setEncryptedStringSetting(DEFAULT_SETTINGS.PASSWORD, password);
	}

	@Override
	public void setUsername(String username){
		setStringSetting(DEFAULT_SETTINGS.USERNAME, username);
	}

	/**
     * Returns the singleton instance of this service, re-initializing the
     * setting store if it is missing or not initialized.
     * @return the singleton instance of the service
     *
     */
	public static synchronized NonCredentialApplicationSettingService getInstance() {
		if (settingsService == null) {
			settingsService = new NonCredentialApplicationSettingService();
		} else if (settingsService.settingsStore == null || !settingsService.initialized()){
			settingsService.initializeSettingStore();//intentionally invoked to restore the preferences
		}
        // The shared field is typed as the base class, so this cast fails if another subclass
        // filled the field first.
        return (NonCredentialApplicationSettingService)settingsService;
    }
}
