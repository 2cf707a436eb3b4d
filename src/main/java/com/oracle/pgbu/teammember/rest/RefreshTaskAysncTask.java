/*
 * Refreshes the signed-in user's locally cached data from the server in one background pass and
 * hands the result to a caller's handler. executeRequest starts a new SettingsRefreshTask, whose
 * refreshAll runs these steps in order: global application settings, project settings, server
 * access flags, the active and completed task list, an optional push of locally changed user
 * settings, and finally a fetch of user settings. Each request is a blocking HttpClient call built
 * through RestUtils with the username and password from the application settings service, and the
 * outer instance is the RestRequester for all of them. Results go into the service factory's
 * stores or into the private "version.info" SharedPreferences file, which also holds the
 * pending-settings flag and modified-items list that syncPendingSettings reads. Each request sits
 * in its own try block that prints and swallows exceptions, so a failed request does not stop the
 * later ones.
 */
package com.oracle.pgbu.teammember.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.BaseProjectSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.BaseTaskService;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.SettingDictionary;
import com.oracle.pgbu.teammember.model.SettingsModel;
import com.oracle.pgbu.teammember.rest.http.HttpClient;
import com.oracle.pgbu.teammember.rest.http.HttpRequest;
import com.oracle.pgbu.teammember.rest.http.UnsupportedHttpMethodException;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import com.oracle.pgbu.teammember.utils.TaskJsonResponseParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each executeRequest call creates a fresh inner task, because an AsyncTask instance can be
 * executed only once.
 */
public class RefreshTaskAysncTask implements RestRequester {

	private Context context =null;
	private static RefreshTaskAysncTask refreshClient;
	
	/**
	 * Takes the application context once at construction; the inner task reaches services and
	 * preferences through TeamMemberApplication's static accessors instead.
	 */
	public RefreshTaskAysncTask(){
		context = TeamMemberApplication.getAppContext();
	}

	/**
	 * Non-static so every request can pass RefreshTaskAysncTask.this as its requester; the params
	 * are response handlers, no progress is published, and the result is the task request's
	 * RestResponse.
	 */
	class SettingsRefreshTask extends AsyncTask<Object, Object, Object>{
		private static final String TAG = "RefreshTaskAysncTask";

		/**
		 * Set on the background thread at the start of refreshAll and read on the main thread in
		 * deliverResponse; AsyncTask makes values written in doInBackground visible to
		 * onPostExecute.
		 */
		RestResponseHandler responseHandler = null;

		@Override
		protected Object doInBackground(Object... params) {
			// The cast works because executeRequest passes a RestResponseHandler[] to the varargs
			// execute, so that array itself becomes params; passing a lone handler would wrap it
			// in an Object[] and this cast would throw ClassCastException.
			return refreshAll((RestResponseHandler[]) params);
		}

		@Override
		protected void onPostExecute(Object response) {
			// refreshAll returns the answer to the task request (null if it failed to run), so the
			// handler learns whether the session had expired, not whether the other steps succeeded.
			deliverResponse((RestResponse) response);
		}

		protected RestResponse refreshAll(RestResponseHandler... handlers) {

			// Only the first handler is used; an empty array throws ArrayIndexOutOfBoundsException
			// before any request is sent.
			this.responseHandler = handlers[0];
			// The three settings refreshes run first and return nothing, so a failure in one
			// leaves earlier cached values in place and the pass still moves on to the task
			// request.
			refreshApplicationSettings();
			refreshProjectSettings();
			refreshServerAccess();

			RestUtils util = new RestUtils();
			HttpClient client = HttpClient.getInstance();

			BaseApplicationSettingService applicationSettings = (BaseApplicationSettingService)(TeamMemberApplication.getServiceFactory().getApplicationSettingsService());

			RestRequester requester = RefreshTaskAysncTask.this;
			// GET with the stored credentials; it runs on the background thread, where blocking is
			// allowed.
			RestRequest restRequest = RestRequest.newInstance(requester, null, RestRequest.REST_REQUEST_TYPE.GET,
					RestRelativeURL.ACTIVE_AND_COMPLETED_TASKS.getRelativeURL(), applicationSettings.getUsername(), applicationSettings.getPassword());

			RestResponse restResponse = null;
			try {
				HttpRequest httpRequest = util.createHttpRequest(client, restRequest);
				// executeHttpRequest blocks until the server answers, and processHttpResponse
				// turns the raw reply into a RestResponse with a status and body.
				restResponse = util.processHttpResponse(httpRequest, util.executeHttpRequest(client, httpRequest));

				// A null response or any status other than SUCCESS leaves the stored tasks
				// unchanged; the response goes back to the caller.
				if(restResponse!=null){
					if(restResponse.getStatus()==RestResponse.REQUEST_STATUS.SUCCESS){
						updateTask(restResponse);		
					}
				} 
			} catch (UnsupportedHttpMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The same preferences file is written by refreshServerAccess and refreshUserSettings;
			// the flag reads false when the key has never been set.
			SharedPreferences prefs = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
			boolean isPendingSettings = prefs.getBoolean("isPendingSettings", false);

			// Settings changed offline are pushed only to servers that support it
			if(isPendingSettings && (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20())){
				syncPendingSettings();
			}
			// Runs after the sync because it overwrites the same preference keys
			// syncPendingSettings reads, so reversing the order would replace local edits with
			// server values before they are sent.
			refreshUserSettings();
			return restResponse;
		}

		/**
		 * Parses the body into tasks, stores them, then sets reminders for the same list whether
		 * or not store succeeded; refreshAll ignores the returned store result.
		 */
		private boolean updateTask(RestResponse restResponse) {
			TaskJsonResponseParser responseParser = new TaskJsonResponseParser();        	
			List<BaseTask> tasks = responseParser.create(restResponse.getBody());
			boolean retVal = false;
				BaseTaskService taskService = (BaseTaskService)(TeamMemberApplication.getServiceFactory().getTaskService());
				retVal = taskService.store(tasks, false);
				taskService.setReminders (tasks);
			return retVal;
		}

		/**
		 * Turns the JSON array body into ProjectSetting objects and stores them as one set,
		 * returning false on any exception, including a body that is not a JSON array.
		 */
		private boolean updateProjectSettings(RestResponse restResponse){
			try{
				System.out.println("updateProjectSettings :: response.getBody() :: "+restResponse.getBody());

				JSONArray projectSettingsArray = new JSONArray(restResponse.getBody().toString());

				// LinkedHashSet keeps the server's order while collapsing elements that
				// ProjectSetting's equals and hashCode treat as equal; the array length is only a
				// capacity hint.
				LinkedHashSet<ProjectSetting> projectSettings= new LinkedHashSet<ProjectSetting>(projectSettingsArray.length());
				for(int i=0;i<projectSettingsArray.length();i++){
					JSONObject result = projectSettingsArray.getJSONObject(i);
					ProjectSetting projectSetting = new ProjectSetting(result);
					projectSettings.add(projectSetting);
				}
				// The store happens only after every element parsed, so one bad element means
				// nothing is stored and false is returned.
				BaseProjectSettingService projectSettingService = (BaseProjectSettingService)(TeamMemberApplication.getServiceFactory().getProjectSettingService());

				return projectSettingService.store(projectSettings);
			}catch(Exception e){
				return false;
			}
		}

		/**
		 * Loads the global settings from the first object of the body's JSON array into the global
		 * settings service, then persists that service's dictionary through the DAO.
		 */
		private boolean updateGlobalSettings(RestResponse response) {
			System.out.println("updateGlobalSettings :: response.getBody() :: "+response.getBody());
			try{
				BaseGlobalApplicationSetting globalApplicationSettingsService = (BaseGlobalApplicationSetting)(TeamMemberApplication.getServiceFactory().getGlobalApplicationSettingService());

				JSONArray settingsObjectArray = new JSONArray(response.getBody().toString());

				// Only element 0 is read; an empty array makes getJSONObject throw, which ends in
				// false with nothing saved.
				JSONObject settingsObject = settingsObjectArray.getJSONObject(0);				

				globalApplicationSettingsService.setSettings(settingsObject);

				SettingDictionary globalSettings = globalApplicationSettingsService.getSettings();

				// Returns the DAO's create result, which refreshApplicationSettings does not
				// check.
				return TeamMemberApplication.getServiceFactory().getGlobalApplicationSettingDAO().create(globalSettings);
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * GETs the global application settings and passes a SUCCESS reply to updateGlobalSettings;
		 * any other status or exception leaves the saved global settings unchanged.
		 */
		private void refreshApplicationSettings() {
			RestUtils util = new RestUtils();
			HttpClient client = HttpClient.getInstance();

			BaseApplicationSettingService applicationSettings = (BaseApplicationSettingService)(TeamMemberApplication.getServiceFactory().getApplicationSettingsService());		

			RestRequester requester = RefreshTaskAysncTask.this;
			RestRequest restRequest = RestRequest.newInstance(requester, null, RestRequest.REST_REQUEST_TYPE.GET,
					RestRelativeURL.GLOBAL_APP_SETTINGS.getRelativeURL(), applicationSettings.getUsername(), applicationSettings.getPassword());


			try {
				HttpRequest httpRequest = util.createHttpRequest(client, restRequest);
				RestResponse restResponse = util.processHttpResponse(httpRequest, util.executeHttpRequest(client, httpRequest));

				if(restResponse!=null){
					if(restResponse.getStatus()==RestResponse.REQUEST_STATUS.SUCCESS){
						updateGlobalSettings(restResponse);
					}
				} 
			} catch (UnsupportedHttpMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


		/**
		 * Runs on the main thread; super.onPostExecute is AsyncTask's empty default, and the
		 * handler passed to executeRequest must be non-null or this line throws.
		 */
		protected void deliverResponse(RestResponse response) {
			super.onPostExecute(response);

			responseHandler.handleResponse(response);
		}

		/**
		 * GETs the project settings and, on SUCCESS only, replaces the stored set through
		 * updateProjectSettings; its boolean result is ignored.
		 */
		public void refreshProjectSettings(){
			RestUtils util = new RestUtils();
			HttpClient client = HttpClient.getInstance();

			BaseApplicationSettingService applicationSettings = (BaseApplicationSettingService)(TeamMemberApplication.getServiceFactory().getApplicationSettingsService());		

			RestRequester requester = RefreshTaskAysncTask.this;
			RestRequest restRequest = RestRequest.newInstance(requester, null, RestRequest.REST_REQUEST_TYPE.GET,
					RestRelativeURL.PROJECT_SETTINGS.getRelativeURL(),applicationSettings.getUsername(), applicationSettings.getPassword());


			try {
				HttpRequest httpRequest = util.createHttpRequest(client, restRequest);
				RestResponse restResponse = util.processHttpResponse(httpRequest, util.executeHttpRequest(client, httpRequest));

				if(restResponse!=null){
					if(restResponse.getStatus()==RestResponse.REQUEST_STATUS.SUCCESS){
						updateProjectSettings(restResponse);
					}
				} 
			} catch (UnsupportedHttpMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * GETs the server application version record and, on SUCCESS, stores the user's access
		 * flags and identity fields in the shared preferences file.
		 */
		public void refreshServerAccess(){
			RestUtils util = new RestUtils();
			HttpClient client = HttpClient.getInstance();

			BaseApplicationSettingService applicationSettings = (BaseApplicationSettingService)(TeamMemberApplication.getServiceFactory().getApplicationSettingsService());		

			RestRequester requester = RefreshTaskAysncTask.this;
			RestRequest restRequest = RestRequest.newInstance(requester, null, RestRequest.REST_REQUEST_TYPE.GET,
					RestRelativeURL.SERVER_APP_VERSION.getRelativeURL(), applicationSettings.getUsername(), applicationSettings.getPassword());


			try {
				HttpRequest httpRequest = util.createHttpRequest(client, restRequest);
				RestResponse restResponse = util.processHttpResponse(httpRequest, util.executeHttpRequest(client, httpRequest));

				if(restResponse!=null){
					if(restResponse.getStatus()==RestResponse.REQUEST_STATUS.SUCCESS){
						// All ten values are parsed from the same response before anything is
						// written, so an exception in any parser leaves every stored access flag
						// unchanged.
						boolean hasTeamMemberAccess = CommonUtilities.parsePreV832ServerAppTeamMemberAccessResponse(restResponse);
						boolean hasTimeSheetAccess = CommonUtilities.parsePreV832ServerAppTimeSheetAccessResponse(restResponse);
						boolean hasResourceAccess = CommonUtilities.parsePreV832ServerAppResourceAccessResponse(restResponse);
						boolean hasApprovalsAccess = CommonUtilities.parseServerAppApprovalsAccessResponse(restResponse);
						boolean hasTimeSheetApprovalAccess = CommonUtilities.parseServerAppTimeSheetApprovalAccessResponse(restResponse);
						boolean isSuperUser = CommonUtilities.parseServerAppIsSuperUserResponse(restResponse);
						boolean isProjectSuperUser = CommonUtilities.parseServerAppIsProjectSuperUserResponse(restResponse);
						String user_id = CommonUtilities.parseServerAppUserIdResponse(restResponse);
						String user_email_id = CommonUtilities.parseServerAppUserEmailIdResponse(restResponse);
						String resource_name = CommonUtilities.parseServerAppResourceNameResponse(restResponse);

						SharedPreferences prefs = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();

						editor.putBoolean("hasTeamMemberAccess", hasTeamMemberAccess); 
						editor.putBoolean("hasTimeSheetAccess", hasTimeSheetAccess); 
						editor.putBoolean("hasResourceAccess", hasResourceAccess); 
						editor.putBoolean("hasApprovalsAccess", hasApprovalsAccess); 
						editor.putBoolean("hasTimeSheetApprovalAccess", hasTimeSheetApprovalAccess); 
						editor.putBoolean("isSuperUser", isSuperUser);
						editor.putBoolean("isProjectSuperUser", isProjectSuperUser);
						editor.putString("user_id", user_id);
						editor.putString("user_email_id", user_email_id);
						editor.putString("resource_name", resource_name);

						// commit writes synchronously, which is acceptable on this background
						// thread; its boolean result is not checked.
						editor.commit();

					}
				} 
			} catch (UnsupportedHttpMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * GETs the user's settings, reads the first object of the JSON array body, and copies its
		 * fields into the shared preferences file under the app's own key names.
		 */
		public void refreshUserSettings(){
				RestUtils util = new RestUtils();
				HttpClient client = HttpClient.getInstance();

				BaseApplicationSettingService applicationSettings = (BaseApplicationSettingService)(TeamMemberApplication.getServiceFactory().getApplicationSettingsService());		

				RestRequester requester = RefreshTaskAysncTask.this;
				RestRequest restRequest = RestRequest
						.newInstance(requester, null, RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.USER_SETTINGS.getRelativeURL(), applicationSettings.getUsername(), applicationSettings.getPassword());
				// These locals are assigned only inside the SUCCESS branch, and the editor is
				// opened only after all of them are read, so a parse failure writes no key at all.
				String dateFormat="";
				String timeFormat="";
				boolean groupByProject;
				boolean groupByWbs;
				boolean displayTime;
				boolean displayProjectId;
				boolean displayResourceId;
				boolean displayActivityId;
				boolean hasResourceAccess;
				boolean overtimeAllowed;
				boolean canEditGlobalFilter;
				boolean displayQRQuickAccess;
				String decimalValue;
				String projectFilter;
				String taskStatusFilter;
				String timeframeFilter;
				String projectWBSFilter;
				String resourceFilter;
				String tsProjectFilter;
				String tsProjectWBSFilter;
				String applicationTheme;
				String locale;
				String unitsAndDurationFormat;
				String activitySortOrder;
				String activitySortField;
				String teamMemberAllTimeframeForCompleted = "";
				int resourceId;
				String resourceShortName;
				try {
					HttpRequest httpRequest = util.createHttpRequest(client, restRequest);
					RestResponse restResponse = util.processHttpResponse(httpRequest, util.executeHttpRequest(client, httpRequest));

					if(restResponse!=null){
						if(restResponse.getStatus()==RestResponse.REQUEST_STATUS.SUCCESS){

							JSONArray settingsObjectArray = new JSONArray(restResponse.getBody().toString());

							JSONObject settingsObject = settingsObjectArray.getJSONObject(0);

							// dateFormat and timeFormat are required: getString throws
							// JSONException when either is missing, and the catch below then skips
							// every write.
							dateFormat = settingsObject.getString("dateFormat");
							timeFormat = settingsObject.getString("timeFormat");							
							// An absent key keeps the empty-string default set at its declaration.
							if(settingsObject.has("teamMemberAllTimeframeForCompleted")){
								teamMemberAllTimeframeForCompleted = settingsObject.getString("teamMemberAllTimeframeForCompleted");
							}
							// Every later field is optional with a fixed default; for a body of
							// [{"dateFormat":"dd-MM-yyyy","timeFormat":"HH:mm"}] the flags are
							// false, decimalValue is "0", resourceId is 0 and the other strings
							// are "".
							groupByProject = (settingsObject.has("teamMemberGroupByProjectFlag"))?settingsObject.getBoolean("teamMemberGroupByProjectFlag"):false;
							groupByWbs = (settingsObject.has("teamMemberGroupByWbsFlag"))?settingsObject.getBoolean("teamMemberGroupByWbsFlag"):false;
							displayTime = (settingsObject.has("displayTime"))?settingsObject.getBoolean("displayTime"):false;
							// The server's workUnit value is stored under the preference key
							// unitsAndDurationFormat.
							unitsAndDurationFormat = (settingsObject.has("workUnit"))?settingsObject.getString("workUnit"):"";
							displayActivityId = (settingsObject.has("tmDisplayActivityIdFlag"))?settingsObject.getBoolean("tmDisplayActivityIdFlag"):false;
							displayProjectId = (settingsObject.has("tmDisplayProjectIdFlag"))?settingsObject.getBoolean("tmDisplayProjectIdFlag"):false;
							displayResourceId = (settingsObject.has("tmDisplayResourceIdFlag"))?settingsObject.getBoolean("tmDisplayResourceIdFlag"):false;
							decimalValue = (settingsObject.has("tmUnitsDurationDecimals"))?settingsObject.getString("tmUnitsDurationDecimals"):"0";
							applicationTheme = (settingsObject.has("applicationTheme"))?settingsObject.getString("applicationTheme"):"";
							locale = (settingsObject.has("locale"))?settingsObject.getString("locale"):"";
							projectFilter = (settingsObject.has("projectFilter"))?settingsObject.getString("projectFilter"):"";
							taskStatusFilter =(settingsObject.has("taskStatusFilter"))?settingsObject.getString("taskStatusFilter"):"";
							timeframeFilter = (settingsObject.has("timeframeFilter"))?settingsObject.getString("timeframeFilter"):"";
							projectWBSFilter = (settingsObject.has("projectWBSFilter"))?settingsObject.getString("projectWBSFilter"):"";
							resourceFilter = (settingsObject.has("resourceFilter"))?settingsObject.getString("resourceFilter"):"";							
							hasResourceAccess = (settingsObject.has("hasResourceAccess"))?settingsObject.getBoolean("hasResourceAccess"):false;
							overtimeAllowed = (settingsObject.has("overtimeAllowed"))?settingsObject.getBoolean("overtimeAllowed"):false;
							// getInt accepts a number or a numeric string; anything else throws
							// and cancels the whole write.
							resourceId = (settingsObject.has("resourceId"))?settingsObject.getInt("resourceId"):0;
							resourceShortName = (settingsObject.has("resourceShortName"))?settingsObject.getString("resourceShortName"):"";
							displayQRQuickAccess = (settingsObject.has("displayQRQuickAccess"))?settingsObject.getBoolean("displayQRQuickAccess"):false;
							tsProjectFilter = (settingsObject.has("tsProjectFilter"))?settingsObject.getString("tsProjectFilter"):"";
							tsProjectWBSFilter = (settingsObject.has("tsProjectWBSFilter"))?settingsObject.getString("tsProjectWBSFilter"):"";
							canEditGlobalFilter = (settingsObject.has("canEditGlobalFilter"))?settingsObject.getBoolean("canEditGlobalFilter"):false;
							activitySortField = (settingsObject.has("activitySortField"))?settingsObject.getString("activitySortField"):"";
							activitySortOrder =  (settingsObject.has("activitySortOrder"))?settingsObject.getString("activitySortOrder"):"";
							
							SharedPreferences prefs = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							// Several keys are renamed on the way in: the date and time formats go
							// to the *Modified keys, and the tmDisplay and teamMemberGroupBy flags
							// drop their prefixes and suffixes; syncPendingSettings reads these
							// stored names back.
							editor.putString("dateFormatModified", dateFormat);
							editor.putString("timeFormatModified", timeFormat);
							editor.putBoolean("groupByProject", groupByProject);
							editor.putBoolean("groupByWbs", groupByWbs);
							editor.putBoolean("displayTime", displayTime);
							editor.putBoolean("displayActivityId", displayActivityId);
							editor.putBoolean("displayProjectId", displayProjectId); 
							editor.putBoolean("displayResourceId", displayResourceId); 
							editor.putString("decimalValue", decimalValue);
							editor.putString("unitsAndDurationFormat", unitsAndDurationFormat);
							editor.putString("teamMemberAllTimeframeForCompleted", teamMemberAllTimeframeForCompleted);
							editor.putString("applicationTheme", applicationTheme);
							editor.putString("locale", locale);
							// userId is always written as an empty string, so syncPendingSettings
							// later reads "" rather than its "0" default.
							editor.putString("userId", "");
							editor.putString("projectFilter", projectFilter); 
							editor.putString("taskStatusFilter", taskStatusFilter); 
							editor.putString("timeframeFilter", timeframeFilter); 
							editor.putString("projectWBSFilter", projectWBSFilter); 
							editor.putString("resourceFilter", resourceFilter);							
							editor.putBoolean("hasResourceAccess", hasResourceAccess); 
							editor.putBoolean("overtimeAllowed", overtimeAllowed); 
							editor.putInt("resourceId", resourceId); 
							editor.putString("resourceShortName", resourceShortName);
							editor.putBoolean("displayQRQuickAccess", displayQRQuickAccess);
							editor.putString("tsProjectFilter", tsProjectFilter);
							editor.putString("tsProjectWBSFilter", tsProjectWBSFilter);
							editor.putBoolean("canEditGlobalFilter", canEditGlobalFilter);
							editor.putString("activitySortField", activitySortField);
							editor.putString("activitySortOrder", activitySortOrder);
							// apply updates the in-memory preferences at once and writes to disk
							// asynchronously, unlike the commit used in refreshServerAccess.
							editor.apply();
							System.out.println("RefreshTaskAsyncTask ::  dateformat :: "+dateFormat+" timeformat ::"+timeFormat);
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		/**
		 * Sends the given settings object as the body of a PUT to the user settings URL; nothing
		 * is stored locally whatever the reply.
		 */
		public void pushUserSettings(JSONObject settingsObject){
			RestUtils util = new RestUtils();
			HttpClient client = HttpClient.getInstance();

			BaseApplicationSettingService applicationSettings = (BaseApplicationSettingService)(TeamMemberApplication.getServiceFactory().getApplicationSettingsService());		

			RestRequester requester = RefreshTaskAysncTask.this;
			// This newInstance overload takes the request body between the relative URL and the
			// credentials.
			RestRequest restRequest = RestRequest.newInstance(requester, null, RestRequest.REST_REQUEST_TYPE.PUT,
					RestRelativeURL.USER_SETTINGS.getRelativeURL(),settingsObject.toString(), applicationSettings.getUsername(), applicationSettings.getPassword());
			String user_settings = restRequest.toString();
			try {
				HttpRequest httpRequest = util.createHttpRequest(client, restRequest);
				RestResponse restResponse = util.processHttpResponse(httpRequest, util.executeHttpRequest(client, httpRequest));

				if(restResponse!=null){
					if(restResponse.getStatus()==RestResponse.REQUEST_STATUS.SUCCESS){

						String result = restResponse.getBody().toString();
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds the full user settings model from the preferences file and sends it only when the
		 * stored list of modified field names is non-empty.
		 */
		public void syncPendingSettings(){
			
			SharedPreferences prefs = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);

			// The values are positional, so their order must follow the SettingsModel constructor;
			// the date format is upper-cased first, so "dd-MM-yyyy" goes out as "DD-MM-YYYY".
			SettingsModel settingsModal = new SettingsModel(prefs.getString("applicationTheme", ""),
					prefs.getString("dateFormatModified", "").toUpperCase(),
					prefs.getString("locale", ""),
					prefs.getString("unitsAndDurationFormat", ""),
					prefs.getString("timeFormatModified", ""),
					prefs.getBoolean("displayTime", false),
					prefs.getString("userId", "0"),
					prefs.getString("projectFilter", ""),
					prefs.getString("taskStatusFilter", ""),
					prefs.getString("timeframeFilter", ""),
					prefs.getString("projectWBSFilter", ""),
					prefs.getString("resourceFilter", ""),
					prefs.getBoolean("hasResourceAccess", false),
					prefs.getBoolean("overtimeAllowed", false),
					prefs.getInt("resourceId", 0),
					prefs.getString("resourceShortName", ""),
					prefs.getBoolean("displayQRQuickAccess", false),
					prefs.getString("tsProjectFilter", ""),
					prefs.getString("tsProjectWBSFilter", ""),
					prefs.getBoolean("canEditGlobalFilter", false),
					prefs.getBoolean("groupByProject", false),
					prefs.getBoolean("groupByWbs", false),
					prefs.getString("decimalValue", ""),
					prefs.getString("activitySortOrder", ""),
					prefs.getString("activitySortField", ""),
					prefs.getBoolean("displayProjectId", false),
					prefs.getBoolean("displayResourceId", false),
					prefs.getBoolean("displayActivityId", false),
					prefs.getString("teamMemberAllTimeframeForCompleted", ""));
			// The list is stored as a JSON array string; a missing key gives null.
			String modifiedItemsListString = prefs.getString("modifiedItemsList", null);

			Gson gson = new Gson();
			// The anonymous TypeToken subclass carries the ArrayList<String> type for Gson; a null
			// string yields null, which is replaced by an empty list below.
			ArrayList<String> finalModifiedItemsList = gson.fromJson(modifiedItemsListString, new TypeToken<ArrayList<String>>(){}.getType());
			if(finalModifiedItemsList ==null){
				finalModifiedItemsList = new ArrayList<String>();
			}
			JSONArray finalModifiedItems = new JSONArray(finalModifiedItemsList);
			try {
				// The model goes through Gson to a JSON string and back into a JSONObject so the
				// modifiedFields array can be added to it.
				String settingsObjectString = gson.toJson(settingsModal);

				JSONObject settingsObject = new JSONObject(settingsObjectString);
				settingsObject.put("modifiedFields", finalModifiedItems);
				// For a stored list of ["locale","applicationTheme"] the PUT carries
				// modifiedFields with those two names; for "[]" or a missing key no request is
				// made.
				if(finalModifiedItemsList.size()>0){
					pushUserSettings(settingsObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Returns as soon as the task is scheduled; the handler is called later on the main thread
	 * after refreshAll finishes.
	 */
	public void executeRequest(RestResponseHandler responseHandler) {
		new SettingsRefreshTask().execute(new RestResponseHandler[]{responseHandler});
		// Prints when scheduling is done, before any refresh request has completed.
		System.out.println("RefreshTaskAsync :: executeRequest");
	}
}
