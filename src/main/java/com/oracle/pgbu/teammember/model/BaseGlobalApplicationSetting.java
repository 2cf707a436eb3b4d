/*
 * Keeps the server's global application settings (number and date formatting, due and overdue task
 * fields, timesheet approval options) in one process-wide instance, backed by a SettingDictionary
 * keyed by the names of the DefaultGlobalApplicationSetting constants. A load starts in retrieve,
 * which sends an authenticated GET. GlobalAppSettingsRestResponseHandler parses the first JSON
 * object of the reply into the dictionary through setSettings(JSONObject), then store persists it
 * through the DAO. When the feature manager supports APPLY_FILTERS, store chains a second GET for
 * task locations, and that reply's handler saves them before notifying the caller; otherwise the
 * caller is notified at once. Typed getters and setters read and write single entries, and
 * getInstance refills an empty dictionary from the DAO.
 */
package com.oracle.pgbu.teammember.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.GlobalApplicationSettingDAO;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.model.v840.UserCredentialsUnavailableException;
import com.oracle.pgbu.teammember.model.v840.V840ApplicationSettingService;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseGlobalApplicationSetting.java
 * 
 * BaseGlobalApplicationSetting model object
 */

public class BaseGlobalApplicationSetting implements GlobalApplicationSetting,
			GlobalApplicationSettingService, RestRequester {

	/**
	 * Log tag for this class; the nested GlobalAppSettingsRestResponseHandler declares its own
	 * TAG, which shadows this one inside that class.
	 */
	private static final String TAG = "BaseGlobalApplicationSetting";
	/**
	 * Private preferences file opened by the constructor; of its values, only the IS_ONLINE flag
	 * is read here.
	 */
	protected SharedPreferences userAccessRelatedPreferences;

	/**
	 * Synchronized so that concurrent first calls create a single instance. On a later call, if
	 * the dictionary has no entries, it is replaced wholesale with what the DAO reads; a non-empty
	 * dictionary is returned as it is. For example, the first call returns a new instance with an
	 * empty store, and the next call reloads that store from the DAO.
	 */
	public static synchronized GlobalApplicationSettingService getInstance() {
		if (globalAppSettingSvc == null) {
			globalAppSettingSvc = new BaseGlobalApplicationSetting();
		} else if (((BaseGlobalApplicationSetting)globalAppSettingSvc).getSettings().getAll().size() == 0) {
			((BaseGlobalApplicationSetting)globalAppSettingSvc)
				.setSettings(((BaseGlobalApplicationSetting)globalAppSettingSvc)
				.getGlobalApplicationSettingDAO().read());
		}
		
		return globalAppSettingSvc;
	}
	
	/**
	 * Used by store for the locations request; retrieve reaches the same handler through the
	 * factory directly.
	 */
	private RestRequestHandler getRestRequestHandler() {
		return TeamMemberApplication.getAppFactory().getRestRequestHandler();
	}
		
	
	/*
	 * Global application setting non-static members
	 */
	protected SettingDictionary settingStore;

	// Necessary for any Singleton
	private BaseGlobalApplicationSetting() {
		super();
		// Starts with an empty dictionary, which getInstance or a server load fills later.
		// IS_ONLINE defaults to false when the preference was never written, and it is read only
		// here, so later changes to that preference are not seen by this instance.
		settingStore = new DefaultSettingDictionary();
		Context context = TeamMemberApplication.getAppContext();
		userAccessRelatedPreferences = context.getSharedPreferences(
				"version.info", Activity.MODE_PRIVATE);
		isOnlineEnabled = userAccessRelatedPreferences.getBoolean("IS_ONLINE", false);
	}


	/**
	 * Removes only the persisted settings; the in-memory settingStore keeps its entries, so
	 * getInstance does not reload from the DAO while the store is still non-empty.
	 */
	public void delete() {
		getGlobalApplicationSettingDAO().delete();
	}
	
	
	/**
	 * @return the allowApprovedTSRejection
	 */
	public String getAllowApprovedTSRejection() {
		// Checks both the entry and its value, so a missing key and a null value both yield an
		// empty string instead of null.
		if (settingStore.get(DefaultGlobalApplicationSetting.allowApprovedTSRejection.getName()) != null &&
				(settingStore.get(DefaultGlobalApplicationSetting.allowApprovedTSRejection.getName()).getValue() != null)) {
			
				return ((String) settingStore.get(DefaultGlobalApplicationSetting.allowApprovedTSRejection.getName()).getValue());
		} else {
			return "";
		}
	}

	/**
	 * Fetched from the application factory on each call rather than kept in a field.
	 */
	protected ApplicationSettingService getAppStngSvc() {
		return TeamMemberApplication.getAppFactory()
					.getApplicationSettingsService();
	}


	/**
	 * The cast requires the factory's service to be a BaseApplicationSettingService; retrieve and
	 * store use it for the username and password sent with each request.
	 */
	protected BaseApplicationSettingService getBaseAppStngSvc() {
		return (BaseApplicationSettingService) getAppStngSvc();
	}


	/**
	 * @return the checkboxTwoLevelApproval
	 */
	public Boolean getCheckboxTwoLevelApproval() {
		// Only the entry is null-checked. A missing key gives false, but an entry that holds a
		// null value is returned as null.
		if(settingStore.get(DefaultGlobalApplicationSetting.checkboxTwoLevelApproval.getName()) != null) {
			return (Boolean) settingStore.get(DefaultGlobalApplicationSetting.checkboxTwoLevelApproval.getName()).getValue();
		} else {
			return false; 
		}
	}
		

	/**
	 * Reads the entry without a guard, so it expects the key to exist. setSettings(JSONObject)
	 * always writes this key, defaulting it to false, so it is present once that method has run
	 * past it.
	 */
	public Boolean getContentRepositoryConfigured() {
		return (Boolean) settingStore.get(
					DefaultGlobalApplicationSetting.contentRepositoryConfigured.getName()).getValue();
	}


	/**
	 * Like most getters here, it has no null check; callers need this key to have been set, either
	 * from the server JSON or from the DAO copy.
	 */
	public String getDateFormat() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.dateFormat.getName()).getValue();
	}


	public String getDateSeparator() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.dateSeparator.getName()).getValue();
	}


	/**
	 * @return the dayChar
	 */
	public String getDayChar() {
		// A missing key yields an empty string; an entry that is present is returned even when its
		// value is null.
		if(settingStore.get(DefaultGlobalApplicationSetting.dayChar.getName()) != null) {
			return (String) settingStore.get(DefaultGlobalApplicationSetting.dayChar.getName()).getValue();
		} else {
			return "";
		}	}


	public String getDecimalSymbol() {
		return (String) settingStore.get(
					DefaultGlobalApplicationSetting.decimalSymbol.getName()).getValue();
	}


	public String getDigitGroupingSymbol() {
		return (String) settingStore.get(
					DefaultGlobalApplicationSetting.digitGroupingSymbol.getName()).getValue();
	}

	
	
	public String getDueField1() {
		return (String) settingStore.get(
					DefaultGlobalApplicationSetting.dueField1.getName()).getValue();
	}


	public String getDueField2() {
		return (String) settingStore.get(
					DefaultGlobalApplicationSetting.dueField2.getName()).getValue();
	}


	public String getDueField3() {
		return (String) settingStore.get(
					DefaultGlobalApplicationSetting.dueField3.getName()).getValue();
	}


	public String getDueField3CurrentDateSpinner() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.dueField3CurrentDateSpinner.getName()).getValue();
	}


	public String getDueField3CustomDate() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.dueField3CustomDate.getName()).getValue();
	}


	/**
	 * Returns a primitive, so the stored Boolean is unboxed; both the entry and a non-null value
	 * must exist.
	 */
	public boolean getFourDigitYear() {
		return (Boolean) settingStore.get(
				DefaultGlobalApplicationSetting.fourDigitYear.getName()).getValue();
	}


	/**
	 * The persistence DAO: getInstance calls read, store calls create and delete calls delete.
	 */
	protected GlobalApplicationSettingDAO getGlobalApplicationSettingDAO() {
		return TeamMemberApplication.getAppFactory()
				.getGlobalApplicationSettingDAO();
	}


	/**
	 * @return the hourChar
	 */
	public String getHourChar() {
		if(settingStore.get(DefaultGlobalApplicationSetting.hourChar.getName()) != null) {
			return (String) settingStore.get(DefaultGlobalApplicationSetting.hourChar.getName()).getValue();
		} else {
			return "";
		}	}


	/**
	 * Unboxed to a primitive like getFourDigitYear, so it needs a stored non-null Boolean.
	 */
	public boolean getIs24HourTime() {
		return (Boolean) settingStore.get(
				DefaultGlobalApplicationSetting.is24HourTime.getName()).getValue();
	}


	public boolean getLeadingZeros() {
		return (Boolean) settingStore.get(
				DefaultGlobalApplicationSetting.leadingZeros.getName()).getValue();
	}
	
	/**
	 * Handles the task-location reply that store chains after persisting the settings. Both
	 * outcomes end in dataLoaded with the singleton, so the caller learns that the settings load
	 * finished even when the locations could not be fetched.
	 */
	class TaskLocationRestResponseHandler extends AbstractDataRetrievalRestResponseHandler {
		public TaskLocationRestResponseHandler(DataLoadHandler dataLoadHandler, BaseGlobalApplicationSetting taskLocationService) {
			super(dataLoadHandler);
		}
		@Override
		protected void onFailure(RestResponse response) {
			// A failure is not reported through dataLoadFailed; it is only printed to standard
			// output before the normal notification.
			System.out.println("location :: onFailure");
			dataLoadHandler.dataLoaded((GlobalApplicationSetting)
					globalAppSettingSvc);
		}
		
		@Override
		protected void onSuccess(RestResponse response) {
			JSONArray bodyArray;
			try {
				// The body must be a JSON array of location objects, and each element becomes one
				// TaskLocation.
				bodyArray = new JSONArray(response.getBody().toString());
				// An empty array skips the DAO call, so nothing is written: a body of [] goes
				// straight to dataLoaded.
				if (bodyArray.length() > 0) {
					List<TaskLocation> taskLocations = new ArrayList<TaskLocation>();
					for (int i = 0; i < bodyArray.length(); i++) {
						TaskLocation taskLocation = new TaskLocation(bodyArray.getJSONObject(i));
						taskLocations.add(taskLocation);
					}
					// All locations go to the DAO in a single create call after the whole array
					// has been parsed, so a parse error on any element means none of them are
					// stored.
					TeamMemberApplication.getAppFactory().getTaskLocationDAO().create(taskLocations);
				}
			} catch (JSONException e) {
			}
			// Reached both after success and after a JSONException, because the catch block is
			// empty; the handler is notified exactly once on either path.
			dataLoadHandler.dataLoaded((GlobalApplicationSetting)
					globalAppSettingSvc);
		}
		
		
	}

	/**
	 * Factory for the locations handler, protected so that subclasses can supply their own.
	 */
	protected RestResponseHandler getLocationRestResponseHandler(DataLoadHandler<GlobalApplicationSetting> dataloadhandler) {
		return new TaskLocationRestResponseHandler(dataloadhandler, this);
	}


	public String getMinuteChar() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.minuteChar.getName()).getValue();
	}


	public String getMonthChar() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.monthChar.getName()).getValue();
	}


	public boolean getMonthName() {
		return (Boolean) settingStore.get(
				DefaultGlobalApplicationSetting.monthName.getName()).getValue();
	}


	public String getOverdueField1() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.overdueField1.getName()).getValue();
	}


	public String getOverdueField2() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.overdueField2.getName()).getValue();
	}


	public String getOverdueField3() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.overdueField3.getName()).getValue();
	}


	public String getOverdueField3CurrentDateSpinner() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.overdueField3CurrentDateSpinner.getName()).getValue();
	}


	public String getOverdueField3CustomDate() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.overdueField3CustomDate.getName()).getValue();
	}


	public Boolean getPasswordPolicyEnabled() {
		return (Boolean) settingStore.get(
				DefaultGlobalApplicationSetting.passwordPolicyEnabled.getName()).getValue();
	}


	/**
	 * Factory for the settings reply handler used by retrieve, protected so that subclasses can
	 * replace it.
	 */
	protected RestResponseHandler getRestResponseHandler(DataLoadHandler<GlobalApplicationSetting> dataloadhandler) {
		return new GlobalAppSettingsRestResponseHandler(dataloadhandler);
	}


	/**
	 * @return the settings
	 */
	public SettingDictionary getSettings() {
		// Returns the live dictionary field itself, so changes made by a caller change this
		// instance's settings.
		return settingStore;
	}


	public String getStartDateSetting() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.startDateSetting.getName()).getValue();
	}

	public Integer getStartDayOfWeek() {
		if(TeamMemberApplication.isDebugEnabled()) { 
			new StringBuilder("Setting Store contains following values \n").
					append(settingStore.toString());
		}
			
		// Defaults to 0 when the key is absent. An entry that is present is cast to Integer, so it
		// must have been stored as one.
		if(settingStore.get(DefaultGlobalApplicationSetting.startDayOfWeek.getName()) != null) {
			return (Integer) settingStore.get(DefaultGlobalApplicationSetting.startDayOfWeek.getName()).getValue();
		} else {
			return 0; 
		}	}

	public String getTaskWithStatus() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.taskWithStatus.getName()).getValue();
	}


	/**
	 * @return the timesheetApprovalOrderLevel
	 */
	public String getTimesheetApprovalOrderLevel() {
		// Same double check as getAllowApprovedTSRejection: a missing entry or a null value gives
		// an empty string.
		if (settingStore.get(DefaultGlobalApplicationSetting.timesheetApprovalOrderLevel.getName()) != null &&
				(settingStore.get(DefaultGlobalApplicationSetting.timesheetApprovalOrderLevel.getName()).getValue() != null)) {
			return (String) settingStore.get(DefaultGlobalApplicationSetting.timesheetApprovalOrderLevel.getName()).getValue();
		} else {
			return "";
		}	}
	
	/**
	 * @return the timesheetApprovalType
	 */
	public String getTimesheetApprovalType() {
		// No guard here, unlike the approval-order getter above; the key must have been set.
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.timesheetApprovalType.getName()).getValue();
	}
	
	/**
	 * @return the tsRejectionTimeFrame
	 */
	public String getTsRejectionTimeFrame() {
		// A missing entry or a null value both give an empty string.
		if (settingStore.get(DefaultGlobalApplicationSetting.tsRejectionTimeFrame.getName()) != null &&
				(settingStore.get(DefaultGlobalApplicationSetting.tsRejectionTimeFrame.getName()).getValue() != null)) {
			return (String) settingStore.get(DefaultGlobalApplicationSetting.tsRejectionTimeFrame.getName()).getValue();
		} else {
			return ""; 
		}
	}


	/**
	 * @return the weekChar
	 */
	public String getWeekChar() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.weekChar.getName()).getValue();
	}


	public String getYearChar() {
		return (String) settingStore.get(
				DefaultGlobalApplicationSetting.yearChar.getName()).getValue();
	}


	/**
	 * True only when the dictionary exists and holds at least one entry. It does not tell which
	 * keys are present, so the unguarded getters can still find their entry missing.
	 */
	public boolean isInitialized() {
		boolean initialized = false;
			
		if(settingStore != null) {
				initialized = !(settingStore.isEmpty());
		}
			
		return initialized;
	}


	/**
	 * Public entry point with no caching; it always goes to the server through retrieve.
	 */
	public void load(DataLoadHandler<GlobalApplicationSetting> dataLoadHandler) {
			retrieve(dataLoadHandler);
	}


	/**
	 * Sends the request only when the application settings service reports that it is initialized.
	 * Otherwise it fails synchronously through the handler and makes no network call.
	 */
	public void retrieve(DataLoadHandler<GlobalApplicationSetting> dataLoadHandler) {
		ApplicationSettingService appSettngSvc = getAppStngSvc();

		if (appSettngSvc.initialized()) {
			// The request carries this instance as requester, plus the stored username and
			// password. Its reply goes to the handler from getRestResponseHandler, which parses,
			// stores and then notifies.
			RestRequest restRequest = RestRequest.newInstance(
						BaseGlobalApplicationSetting.this,
						getRestResponseHandler(dataLoadHandler),
						RestRequest.REST_REQUEST_TYPE.GET,
						RestRelativeURL.GLOBAL_APP_SETTINGS.getRelativeURL(),
						getBaseAppStngSvc().getUsername(),
						getBaseAppStngSvc().getPassword());

			TeamMemberApplication.getAppFactory()
							.getRestRequestHandler()
							.executeRequest(restRequest);
			
		} else {
			// Separates an inactive user session from settings that are merely uninitialized, so
			// the caller receives the session-invalid string resource instead of the generic
			// message.
			if (userCredentialsAreNotAvailable()) {
				dataLoadHandler.dataLoadFailed(new UserCredentialsUnavailableException(R.string.sessionInvalidificaditonText));
			} else {
				dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException(
						"Retrieving Global Application Settings: Application Settings Not Initialized Error"));
			}
		}
	}


	/**
	 * @param allowApprovedTSRejection the allowApprovedTSRejection to set
	 */
	public void setAllowApprovedTSRejection(String allowApprovedTSRejection) {
		// Each setter wraps its value in a SettingImpl keyed by the enum constant's name and
		// passes it to the dictionary; a null argument is passed through as it is.
		settingStore.set(new SettingImpl<String>(DefaultGlobalApplicationSetting.allowApprovedTSRejection.getName(), 
				allowApprovedTSRejection));
	}

	/**
	 * @param checkboxTwoLevelApproval the checkboxTwoLevelApproval to set
	 */
	public void setCheckboxTwoLevelApproval(Boolean checkboxTwoLevelApproval) {
		settingStore.set(new SettingImpl<Boolean>(DefaultGlobalApplicationSetting.checkboxTwoLevelApproval.getName(), 
				checkboxTwoLevelApproval));
	}
	

	public void setContentRepositoryConfigured(Boolean contentRepositoryConfigured) {
		settingStore.set(new SettingImpl<Boolean>(
					DefaultGlobalApplicationSetting.contentRepositoryConfigured.getName(), contentRepositoryConfigured));
	}


	public void setDateFormat(String dateFormat) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.dateFormat.getName(), dateFormat));
	}


	public void setDateSeparator(String dateSeparator) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.dateSeparator.getName(), dateSeparator));
	}


	/**
	 * @param dayChar the dayChar to set
	 */
	public void setDayChar(String dayChar) {
		settingStore.set(new SettingImpl<String>(DefaultGlobalApplicationSetting.dayChar.getName(), dayChar));
	}


	public void setDecimalSymbol(String decimalSymbol) {
		settingStore.set(new SettingImpl<String>(
					DefaultGlobalApplicationSetting.decimalSymbol.getName(), decimalSymbol));
	}


	public void setDigitGroupingSymbol(String digitGroupingSymbol) {
		settingStore.set(new SettingImpl<String>(
					DefaultGlobalApplicationSetting.digitGroupingSymbol.getName(), digitGroupingSymbol));
	}

	
	
	public void setDueField1(String dueField1) {
		settingStore.set(new SettingImpl<String>(
					DefaultGlobalApplicationSetting.dueField1.getName(), dueField1));
	}


	public void setDueField2(String dueField2) {
		settingStore.set(new SettingImpl<String>(
					DefaultGlobalApplicationSetting.dueField2.getName(), dueField2));
	}


	public void setDueField3(String dueField3) {
		settingStore.set(new SettingImpl<String>(
					DefaultGlobalApplicationSetting.dueField3.getName(), dueField3));
	}


	public void setDueField3CurrentDateSpinner(String dueField3CurrentDateSpinner) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.dueField3CurrentDateSpinner.getName(), dueField3CurrentDateSpinner));
	}


	public void setDueField3CustomDate(String dueField3CustomDate) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.dueField3CustomDate.getName(), dueField3CustomDate));
	}


	/**
	 * The primitive argument is autoboxed into a SettingImpl<Boolean>, which matches the Boolean
	 * cast in getFourDigitYear.
	 */
	public void setFourDigitYear(boolean fourDigitYear) {
		settingStore.set(new SettingImpl<Boolean>(
				DefaultGlobalApplicationSetting.fourDigitYear.getName(), fourDigitYear));
	}


	/**
	 * @param hourChar the hour char to set
	 */
	public void setHourChar(String hourChar) {
		settingStore.set(new SettingImpl<String>(DefaultGlobalApplicationSetting.hourChar.getName(), hourChar));
	}


	public void setIs24HourTime(boolean is24HourTime) {
		settingStore.set(new SettingImpl<Boolean>(
				DefaultGlobalApplicationSetting.is24HourTime.getName(), is24HourTime));
	}


	public void setLeadingZeros(boolean leadingZeros) {
		settingStore.set(new SettingImpl<Boolean>(
				DefaultGlobalApplicationSetting.leadingZeros.getName(), leadingZeros));
	}


	public void setMinuteChar(String minuteChar) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.minuteChar.getName(), minuteChar));
	}


	public void setMonthChar(String monthChar) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.monthChar.getName(), monthChar));
	}


	public void setMonthName(boolean monthName) {
		settingStore.set(new SettingImpl<Boolean>(
				DefaultGlobalApplicationSetting.monthName.getName(), monthName));
	}


	public void setOverdueField1(String overdueField1) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.overdueField1.getName(), overdueField1));
	}


	public void setOverdueField2(String overdueField2) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.overdueField2.getName(), overdueField2));
	}


	public void setOverdueField3(String overdueField3) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.overdueField3.getName(), overdueField3));
	}


	public void setOverdueField3CurrentDateSpinner(String overdueField3CurrentDateSpinner) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.overdueField3CurrentDateSpinner.getName(), overdueField3CurrentDateSpinner));
	}


	public void setOverdueField3CustomDate(String overdueField3CustomDate) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.overdueField3CustomDate.getName(), overdueField3CustomDate));
	}


	public void setPasswordPolicyEnabled(Boolean passwordPolicyEnabled) {
		settingStore.set(new SettingImpl<Boolean>(
				DefaultGlobalApplicationSetting.passwordPolicyEnabled.getName(), passwordPolicyEnabled));
	}


	/**
	 * @param settings the settings to set
	 */
	public void setSettings(SettingDictionary settings) {
		// Replaces the whole dictionary reference, which is how getInstance swaps in the DAO copy.
		// Setting it to null makes isInitialized return false.
		this.settingStore = settings;
	}


	public void setStartDateSetting(String startDateSetting) {
		settingStore.set(new SettingImpl<String>(
					DefaultGlobalApplicationSetting.startDateSetting.getName(), startDateSetting));
	}


	/**
	 * Stored as an Integer, which is the type getStartDayOfWeek casts back to.
	 */
	public void setStartDayOfWeek(Integer startDayOfWeek) {
		settingStore.set(new SettingImpl<Integer>(
				DefaultGlobalApplicationSetting.startDayOfWeek.getName(), startDayOfWeek));
	}


	public void setTaskWithStatus(String taskWithStatus) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.taskWithStatus.getName(), taskWithStatus));
	}


	/**
	 * @param timesheetApprovalOrderLevel the timesheetApprovalOrderLevel to set
	 */
	public void setTimesheetApprovalOrderLevel(String timesheetApprovalOrderLevel) {
		settingStore.set(new SettingImpl<String>(DefaultGlobalApplicationSetting.timesheetApprovalOrderLevel.getName(), 
				timesheetApprovalOrderLevel));
	}

	/**
	 * @param timesheetApprovalType the timesheetApprovalType to set
	 */
	public void setTimesheetApprovalType(String timesheetApprovalType) {
		settingStore.set(new SettingImpl<String>(
					DefaultGlobalApplicationSetting.timesheetApprovalType.getName(), timesheetApprovalType));
	}
	
	/**
	 * @param tsRejectionTimeFrame the tsRejectionTimeFrame to set
	 */
	public void setTsRejectionTimeFrame(String tsRejectionTimeFrame) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.tsRejectionTimeFrame.getName(), tsRejectionTimeFrame));
	}

	/**
	 * @param weekChar the weekChar to set
	 */
	public void setWeekChar(String weekChar) {
		settingStore.set(new SettingImpl<String>(DefaultGlobalApplicationSetting.weekChar.getName(), weekChar));
	}


	public void setYearChar(String yearChar) {
		settingStore.set(new SettingImpl<String>(
				DefaultGlobalApplicationSetting.yearChar.getName(), yearChar));
	}
	
	/*
	 * Global application setting static members
	 */
	private static GlobalApplicationSettingService globalAppSettingSvc = null;
	
	
	/**
	 * Persists first, then either chains the location request or notifies the caller at once. The
	 * returned value is only the DAO result: it is computed before the location request, does not
	 * depend on that request's outcome, and the caller is notified whether or not the write
	 * succeeded.
	 */
	protected boolean store(SettingDictionary gblAppSettings, DataLoadHandler dataloadhandler) {
		boolean success = getGlobalApplicationSettingDAO().create(gblAppSettings);
		
			// With APPLY_FILTERS supported, TaskLocationRestResponseHandler notifies the caller
			// after the second reply; without it, the caller is notified in the else branch.
			if (TeamMemberApplication.getAppFactory().getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.APPLY_FILTERS)) {
				RestRequest restRequest = RestRequest
				.newInstance(
						BaseGlobalApplicationSetting.this,
						getLocationRestResponseHandler(dataloadhandler),
						RestRequest.REST_REQUEST_TYPE.GET,
						RestRelativeURL.GET_LOCATIONS
								.getRelativeURL(),
						getBaseAppStngSvc()
								.getUsername(),
								getBaseAppStngSvc()
								.getPassword());
				getRestRequestHandler().executeRequest(restRequest);
			} else {
				// Passes the static singleton, which is this object whenever it was created
				// through getInstance.
				dataloadhandler.dataLoaded((GlobalApplicationSetting)
				globalAppSettingSvc); 
			}

		return success;
	}
	
	
	/**
	 * IS_ONLINE preference value, captured once by the constructor.
	 */
	private boolean isOnlineEnabled;
	
	
	
	/**
	 * The cast requires the settings service to be a V840ApplicationSettingService; an inactive
	 * user session counts as missing credentials.
	 */
	protected boolean userCredentialsAreNotAvailable() {
		return !((V840ApplicationSettingService)getAppStngSvc()).isUserSessionActive();
	}


	/**
	 * Each constant's name() serves as both the dictionary key and the JSON key read in
	 * setSettings(JSONObject), so renaming a constant changes the key the server must send and the
	 * key used in the dictionary.
	 */
	public static enum DefaultGlobalApplicationSetting implements SettingType {

		decimalSymbol,
		digitGroupingSymbol,
		passwordPolicyEnabled,
		startDayOfWeek, 
		contentRepositoryConfigured,
		startDateSetting,
		overdueField1,
		overdueField2,
		overdueField3,
		overdueField3CustomDate,
		overdueField3CurrentDateSpinner,
		dueField1,
		dueField2,
		dueField3,
		dueField3CustomDate,
		dueField3CurrentDateSpinner,
		taskWithStatus,
		minuteChar,
		hourChar,
		dayChar,
		weekChar,
		monthChar,
		yearChar,
		fourDigitYear,
		monthName,
		dateFormat,
		is24HourTime,
		leadingZeros,
		dateSeparator, 
		timesheetApprovalOrderLevel,
		timesheetApprovalType,
		checkboxTwoLevelApproval,
		allowApprovedTSRejection,
		tsRejectionTimeFrame;

		/**
		 * Returns the constant's identifier exactly; for example, decimalSymbol yields
		 * "decimalSymbol".
		 */
		public String getName() {
			return this.name();
		}
	}
	
	
	/**
	 * Handles the reply to retrieve. Failures go to the base class, because onFailure is not
	 * overridden here.
	 */
	protected class GlobalAppSettingsRestResponseHandler extends
			AbstractDataRetrievalRestResponseHandler {

		private static final String TAG = "GlobalAppSettingsRestResponseHandler";
		
		protected GlobalAppSettingsRestResponseHandler(DataLoadHandler dataLoadHandler) {
			
			super(dataLoadHandler);
		}


		
		@Override
		protected void onSuccess(RestResponse response) {
			JSONArray bodyArray;
			try {
				// Only the first array element is read. An empty array makes getJSONObject(0)
				// throw, and that is routed to handleJSONException just like malformed JSON, so
				// nothing is stored and store is never called.
				bodyArray = new JSONArray(response.getBody().toString());
				// A type mismatch inside setSettings(JSONObject) also lands in the catch block,
				// but only after the earlier keys have already been written to the dictionary.
				setSettings(bodyArray.getJSONObject(0));
			} catch (JSONException e) {
				handleJSONException(response, e);
				return;
			}
			
			// This is reached only when parsing succeeded, so the parsed settings are persisted and
			// reported to the handler.
			store(getSettings(), dataLoadHandler);
		}
		
	}
	
	
	/**
	 * Reads the global application settings from a JSON object.
	 * 
	 * @param gblAppStngDict The dictionary of global application
	 * 		  settings.
	 * @throws JSONException 
	 */
	public void setSettings(JSONObject gblAppStngDict) throws JSONException {
						 
		// Each key is copied only when present, so an absent key keeps whatever value the
		// dictionary already held, for example one loaded earlier from the DAO.
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.decimalSymbol.getName())) {
			setDecimalSymbol(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.decimalSymbol.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.digitGroupingSymbol.getName())) {
			setDigitGroupingSymbol(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.digitGroupingSymbol.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.passwordPolicyEnabled.getName())) {
			// The org.json getBoolean call accepts true and false, and also the strings "true" and
			// "false" in any case. Any other value throws JSONException, which stops the remaining
			// keys from being read.
			setPasswordPolicyEnabled(gblAppStngDict.getBoolean(
					DefaultGlobalApplicationSetting.passwordPolicyEnabled.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.startDayOfWeek.getName())) {
			// getInt also accepts numeric strings and truncates fractions; for example, "1" and
			// 1.9 both store 1.
			setStartDayOfWeek(gblAppStngDict.getInt(
					DefaultGlobalApplicationSetting.startDayOfWeek.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.contentRepositoryConfigured.getName())) {
			setContentRepositoryConfigured(gblAppStngDict.getBoolean(
					DefaultGlobalApplicationSetting.contentRepositoryConfigured.getName()));
		} else {
			// Unlike most keys, an absent value here is written as false, so a reload without this
			// key clears an earlier true.
			setContentRepositoryConfigured(false);
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.startDateSetting.getName())) {
			setStartDateSetting(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.startDateSetting.getName()));
		} else {
			// An absent key is written as the string "Calendar" instead of being left unchanged.
			setStartDateSetting("Calendar");
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.overdueField1.getName())) {
			setOverdueField1(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.overdueField1.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.overdueField2.getName())) {
			setOverdueField2(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.overdueField2.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.overdueField3.getName())) {
			setOverdueField3(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.overdueField3.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.overdueField3CustomDate.getName())) {
			setOverdueField3CustomDate(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.overdueField3CustomDate.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.overdueField3CurrentDateSpinner.getName())) {
			setOverdueField3CurrentDateSpinner(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.overdueField3CurrentDateSpinner.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.dueField1.getName())) {
			setDueField1(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.dueField1.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.dueField2.getName())) {
			setDueField2(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.dueField2.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.dueField3.getName())) {
			setDueField3(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.dueField3.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.dueField3CustomDate.getName())) {
			setDueField3CustomDate(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.dueField3CustomDate.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.dueField3CurrentDateSpinner.getName())) {
			setDueField3CurrentDateSpinner(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.dueField3CurrentDateSpinner.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.taskWithStatus.getName())) {
			setTaskWithStatus(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.taskWithStatus.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.minuteChar.getName())) {
			setMinuteChar(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.minuteChar.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.hourChar.getName())) {
			setHourChar(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.hourChar.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.dayChar.getName())) {
			setDayChar(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.dayChar.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.weekChar.getName())) {
			setWeekChar(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.weekChar.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.monthChar.getName())) {
			setMonthChar(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.monthChar.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.yearChar.getName())) {
			setYearChar(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.yearChar.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.fourDigitYear.getName())) {
			setFourDigitYear(gblAppStngDict.getBoolean(
					DefaultGlobalApplicationSetting.fourDigitYear.getName()));
		}
		if(gblAppStngDict.has(DefaultGlobalApplicationSetting.monthName.getName())) {
			setMonthName(gblAppStngDict.getBoolean(
					DefaultGlobalApplicationSetting.monthName.getName()));
		}
		if(gblAppStngDict.has(DefaultGlobalApplicationSetting.dateFormat.getName())) {
			setDateFormat(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.dateFormat.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.is24HourTime.getName())) {
			setIs24HourTime(gblAppStngDict.getBoolean(
					DefaultGlobalApplicationSetting.is24HourTime.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.leadingZeros.getName())) {
			setLeadingZeros(gblAppStngDict.getBoolean(
					DefaultGlobalApplicationSetting.leadingZeros.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.dateSeparator.getName())) {
			setDateSeparator(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.dateSeparator.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.timesheetApprovalOrderLevel.getName())) {
			setTimesheetApprovalOrderLevel(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.timesheetApprovalOrderLevel.getName()));
		}
		
		// Read with getBoolean to match the Boolean cast in getCheckboxTwoLevelApproval.
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.checkboxTwoLevelApproval.getName())) {
			setCheckboxTwoLevelApproval(gblAppStngDict.getBoolean(
					DefaultGlobalApplicationSetting.checkboxTwoLevelApproval.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.timesheetApprovalType.getName())) {
			setTimesheetApprovalType(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.timesheetApprovalType.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.allowApprovedTSRejection.getName())) {
			// Stored as a String, which is the type getAllowApprovedTSRejection casts to.
			setAllowApprovedTSRejection(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.allowApprovedTSRejection.getName()));
		}
		if(gblAppStngDict.has(
				DefaultGlobalApplicationSetting.tsRejectionTimeFrame.getName())) {
			// Last key read. Server fields not named in DefaultGlobalApplicationSetting are
			// ignored, so they never reach the dictionary.
			setTsRejectionTimeFrame(gblAppStngDict.getString(
					DefaultGlobalApplicationSetting.tsRejectionTimeFrame.getName()));
		}
		
			
	}

}
