/*
 * Loads the related detail of selected tasks in the background, stores it in the local SQLite
 * database, refreshes other resources' assignments and the user's settings, and then hands the
 * caller's task list back through a DataLoadHandler. executeRequest on the shared singleton stages
 * the ids, task list and handler, and each RestDataLoadTask captures them when it is built and
 * runs runRequests on a worker thread. In demo mode each selected id is fetched and stored one by
 * one against ".json" URLs. Otherwise, when online mode is on and ids were chosen, the fetch goes
 * to AsyncApi, whose callback stores the data, refreshes and reports. Failures that runRequests
 * returns as a RestResponse reach the handler as dataLoadFailed in onPostExecute.
 */
package com.oracle.pgbu.teammember.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.DataLoadHandler;
import com.oracle.pgbu.teammember.model.DataRetrievalException;
import com.oracle.pgbu.teammember.model.TaskCode;
import com.oracle.pgbu.teammember.model.TaskComment;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.rest.http.HttpClient;
import com.oracle.pgbu.teammember.rest.http.HttpRequest;
import com.oracle.pgbu.teammember.rest.http.HttpResponse;
import com.oracle.pgbu.teammember.rest.http.SSLConfigurationException;
import com.oracle.pgbu.teammember.rest.http.UnsupportedHttpMethodException;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RestRequester so that this instance can be passed as the requester of every
 * RestRequest the task builds. One shared instance holds the staging fields that executeRequest
 * fills for the next task.
 */
public class MultiRestClient implements RestRequester {

	/**
	 * Staging slot between executeRequest and the next RestDataLoadTask, like handler and
	 * userTasksList below; a task reads these only while it is being constructed and then keeps
	 * its own copies.
	 */
	private List<String> selectedTaskIdList;
	SharedPreferences userAccessInfo;
	/**
	 * Read once from IS_ONLINE in version.info when the singleton is created, defaulting to false
	 * when the key is absent. It decides whether non-demo loads contact the server at all.
	 */
	private boolean isOnlineEnabled;
	/** The Constant URL_MAX_LENGTH. */
	private static final int URL_MAX_LENGTH = 4096;
	
	private DataLoadHandler<List<BaseTask>> handler;
	
	private List<BaseTask> userTasksList;

	private static MultiRestClient restClient;
	private MultiRestClient() {
		// version.info is the same preference file that loadMySettings and fetchOtherAssignment
		// write to.
		userAccessInfo = TeamMemberApplication.getAppContext()
		.getSharedPreferences("version.info", Context.MODE_PRIVATE);
		isOnlineEnabled = userAccessInfo.getBoolean("IS_ONLINE", false);
	}
	/**
	 * Lazily creates the single instance. The null check is repeated inside the lock so that two
	 * threads racing past the first check still build only one instance.
	 */
	public static MultiRestClient getInstance(){
		if (restClient == null) {

			synchronized (MultiRestClient.class) {
				if (restClient == null) {
					restClient = new MultiRestClient();
				}
			}
		}
		return restClient;
	}
	
	
	
	/**
	 * The arguments are kept in fields of the shared instance, and the task built here copies
	 * them, so a request started before this one finishes keeps its own ids, list and handler.
	 */
	public void executeRequest(List<String> selectedIdList, List<BaseTask> userTasksList,
			DataLoadHandler<List<BaseTask>> dataHandler) {
		this.selectedTaskIdList = selectedIdList;
		this.handler = dataHandler;
		this.userTasksList = userTasksList;
		// The task's field initializers run during this constructor call, after the three
		// assignments above, which is what lets each task capture the values of this particular
		// request.
		new RestDataLoadTask().execute();
	}
	class RestDataLoadTask extends AsyncTask <Void, Void, RestResponse> {
		
		private   final String TAG = "RestClientImpl";
		private final List<String> selectedTaskIdList = MultiRestClient.this.selectedTaskIdList;
		private final DataLoadHandler<List<BaseTask>> handler = MultiRestClient.this.handler;
		private final List<BaseTask> userTasksList = MultiRestClient.this.userTasksList;

		/**
		 * Maps the request's REST type to the matching HTTP method and delegates to the
		 * three-argument overload. Any type other than GET, POST or PUT throws, and runRequests
		 * turns that exception into a failure response.
		 */
		private HttpRequest createHttpRequest(HttpClient httpClient, RestRequest restRequest) throws UnsupportedHttpMethodException {
			HttpRequest httpRequest=null;
			switch (restRequest.getType()) {
			case GET:
				httpRequest = createHttpRequest(httpClient, restRequest, HttpClient.HTTP_METHOD.GET);
				break;
			case POST:
				httpRequest = createHttpRequest(httpClient, restRequest, HttpClient.HTTP_METHOD.POST);
				break;
			case PUT:
				httpRequest = createHttpRequest(httpClient, restRequest, HttpClient.HTTP_METHOD.PUT);
				break;
			default:
				throw new UnsupportedHttpMethodException("Unsupported HTTP Method specified.");
			}
			return httpRequest;
		}

		/**
		 * Sends the request through the shared HttpClient; IOException and
		 * SSLConfigurationException are not caught here and propagate to the caller.
		 */
		private  HttpResponse executeHttpRequest(HttpClient httpClient, HttpRequest httpRequest)
				throws IOException, SSLConfigurationException {
			return httpClient.execute(httpRequest);
		}

		@Override
		protected RestResponse doInBackground(Void... params) {
			return runRequests(params);
		}

		/**
		 * This method is responsible for executing the task fetching and data population
		 */
		protected RestResponse runRequests(Void... params) {
			HttpClient httpClient = HttpClient.getInstance();
			RestRequest restRequest = null;
			System.out.println("MultiRestClient started ..");
			// Without a network this returns a failure before any other work, so
			// handler.dataLoaded is not called at all, even when online mode is off; the handler
			// gets dataLoadFailed instead, from onRequestFinished.
			if (!NetworkUtils.networkAvailable()) {
				return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE,
						R.string.error_network_unavailable, new StringBuilder());
			}
			// Stays null on every path that completes normally, which tells onRequestFinished not
			// to report a failure. Success is signalled by the dataLoaded calls in the branches
			// below or in the AsyncApi callback.
			RestResponse restResponse = null;
			try {
				BaseApplicationSettingService baseApplicationSettingService = (BaseApplicationSettingService) getApplicationFactory()
						.getApplicationSettingsService();
				// Demo mode makes one synchronous GET per selected id, and each response is stored
				// before the next id is requested.
				if (baseApplicationSettingService.isDemoMode()) {
					//used for loading the related content to the task
					for (String taskId : selectedTaskIdList) {
						// The id is parsed to a long and used to build the demo URL for that
						// single task.
						long id = Long.parseLong(String.valueOf(taskId));
						restRequest = RestRequest.newInstance(
								MultiRestClient.this, null, RestRequest.REST_REQUEST_TYPE.GET,
								CommonUtilities.getDemoModeTaskIdUrl(id),
								baseApplicationSettingService.getUsername(),
								baseApplicationSettingService.getPassword());
						persistRelatedItems(httpClient, restRequest);
					}
				} else if (selectedTaskIdList.size() > 0 && isOnlineEnabled) {
					persistRelatedItems(httpClient, null);
				}

				// For non-demo runs the else-if condition is the exact complement of the AsyncApi
				// branch above, so only one of the two places calls dataLoaded. Example: online
				// with 3 ids goes to AsyncApi; offline with 3 ids, or online with 0 ids, reaches
				// dataLoaded here.
				if (baseApplicationSettingService.isDemoMode()) {
					// In demo mode the settings are loaded synchronously on this worker thread, so
					// they are saved before dataLoaded is called.
					fetchOtherAssignment();
					loadMySettings();
					handler.dataLoaded(userTasksList);
				} else if (selectedTaskIdList.size() == 0 || !isOnlineEnabled) {
					// Offline mode skips both refreshes and hands back the caller's list
					// unchanged.
					if (isOnlineEnabled) {
						fetchOtherAssignment();
						// The settings refresh runs on its own AsyncTask, so dataLoaded below may
						// be called before the new preferences are saved.
						refreshUserSettings();
					}
					handler.dataLoaded(userTasksList);
				}
			} catch (UnsupportedHttpMethodException e) {
				// Only the createHttpRequest call inside the demo loop can raise this. The failure
				// reaches the handler as dataLoadFailed through onRequestFinished.
				restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE,
						R.string.error_network_unavailable, new StringBuilder());
			}
			return restResponse;
		}

		/**
		 * Fetches the assignments of other resources for each distinct activity of the caller's
		 * tasks and stores them per activity. Failures are printed and skipped for each activity
		 * on its own, so one bad response does not stop the rest.
		 */
		private void fetchOtherAssignment() {
			HttpClient httpClient = HttpClient.getInstance();
			RestRequest restRequest = null;
			HttpRequest httpRequest = null;
			HttpResponse httpResponse = null;
			BaseApplicationSettingService baseApplicationSettingService = 
					(BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
			
			// Only tasks without an assignment object id contribute, and the set removes repeats.
			// Example: three tasks with a null assignment id on activities 7, 7 and 9, plus one
			// task that has an assignment id, give {"7", "9"} and therefore two requests.
			Set<String>activityIdsUnique = new HashSet<String>();
			for (BaseTask baseTask : userTasksList) {
				if (baseTask.getAssignmentObjectId() == null) {
					activityIdsUnique.add(String.valueOf(baseTask.getActivityObjectId()));
				}
			}
			
			// More than 50 distinct activities means nothing is fetched at all, not just the first
			// 50; exactly 50 still proceeds.
			if (activityIdsUnique.size() > 50) {
				return;
			}
			
			for (String taskId : activityIdsUnique) {
				if (baseApplicationSettingService.isDemoMode()) {
					restRequest = RestRequest.newInstance(MultiRestClient.this,
							null, RestRequest.REST_REQUEST_TYPE.GET,
							RestRelativeURL.UPDATE_ASSIGNMENT.getRelativeURL()+taskId,
							baseApplicationSettingService.getUsername(),
							baseApplicationSettingService.getPassword());
				} else {
					restRequest = RestRequest.newInstance(MultiRestClient.this,
							null, RestRequest.REST_REQUEST_TYPE.GET,
							RestRelativeURL.UPDATE_ASSIGNMENT.getRelativeURL()+taskId,
							baseApplicationSettingService.getUsername(),
							baseApplicationSettingService.getPassword());
				}

				try {
					httpRequest = createHttpRequest(httpClient, restRequest);
					httpResponse = executeHttpRequest(httpClient, httpRequest);
					RestResponse restResponse = processHttpResponse(httpRequest, httpResponse);
					// A successful response with an empty body leaves both the stored rows and the
					// downloaded flag untouched.
					if (restResponse != null
							&& restResponse.getStatus() == RestResponse.REQUEST_STATUS.SUCCESS && restResponse.getBody().length() >0) {
						final JSONArray entities = new JSONArray(restResponse.getBody().toString());
						List<BaseOtherAssignments> baseOtherAssignmentList = new ArrayList<BaseOtherAssignments>();
						for (int i = 0; i < entities.length(); i++) {
							JSONObject entity = entities.getJSONObject(i);
							baseOtherAssignmentList.add(new BaseOtherAssignments(entity));
						}
						OtherResourceAssignmentDAO otherResourceAssignmentDAO = getApplicationFactory().getOtherResourceAssignmentDAO();
						
						// Delete and store run only after the whole response has parsed into
						// BaseOtherAssignments, so a JSON error leaves this activity's existing
						// rows in place. Both calls use the same activity id.
						otherResourceAssignmentDAO.deleteAssignmentForActivity(taskId);
						
						otherResourceAssignmentDAO.store(baseOtherAssignmentList);
						
						SharedPreferences.Editor edit = TeamMemberApplication.getAppContext()
						 .getSharedPreferences("version.info", Context.MODE_PRIVATE).edit();
						// Set after each successful store and never reset to false here.
						edit.putBoolean("assignmentDataDownloaded", true);
						edit.commit();
					}
				} catch (Exception ioException) {
					ioException.printStackTrace();
				}
			}

		}
		
		/**
		 * Splits a relative URL whose full form would exceed URL_MAX_LENGTH at the last comma
		 * before index 4095 of the full URL, appends each piece to fullUrlList and returns that
		 * same list. Example: a 30-character base URL plus a 5000-character relative URL gives
		 * 5030 characters. If the last comma is at index 4080, characters 30 to 4079 become the
		 * first entry. The text after the comma, prefixed with DEMO_TASK's relative URL and "/",
		 * is then checked again.
		 */
		private List<String> getRelatedItemsURLList(BaseApplicationSettingService baseApplicationSettingService,
				String relativeUrl, List<String> fullUrlList) {
			StringBuilder strUrl = new StringBuilder();
			strUrl.append(baseApplicationSettingService.getUrl());
			strUrl.append(relativeUrl);
			if (strUrl.length() > URL_MAX_LENGTH) {
				// A URL over the limit must contain a comma within its first 4095 characters. The
				// comma itself goes into neither piece.
				int lastIndexOfComma = strUrl.substring(0, 4095).lastIndexOf(",");
				fullUrlList.add(strUrl.substring(baseApplicationSettingService.getUrl()
						.length(), lastIndexOfComma));
				relativeUrl = RestRelativeURL.DEMO_TASK.getRelativeURL() + "/"
						+ strUrl.substring(lastIndexOfComma + 1);
				strUrl = new StringBuilder();
				strUrl.append(baseApplicationSettingService.getUrl()).append(relativeUrl);
				if (strUrl.length() > URL_MAX_LENGTH) {
					// The recursive call appends to the same list, so its return value does not
					// need to be used.
					this.getRelatedItemsURLList(baseApplicationSettingService, relativeUrl,
							fullUrlList);
				} else {
					fullUrlList.add(relativeUrl);
				}
			} else {
				fullUrlList.add(relativeUrl);
			}

			return fullUrlList;

		}

		/**
		 * Builds the failure response for a network error. It keeps the server's body, code and
		 * message when a response had already been received; the error string is
		 * network-unavailable in both cases.
		 */
		private   RestResponse handleHttpIOException(HttpRequest httpRequest,
				HttpResponse httpResponse, IOException e) {
			if (httpResponse == null) {
				return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE,
						R.string.error_network_unavailable, new StringBuilder());
			} else {
				return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE,
						R.string.error_network_unavailable, httpResponse.getBody(),
						httpResponse.getResponseCode(), httpResponse.getResponseMessage());
			}
		}

		/**
		 * Same shape as handleHttpIOException, but it uses the certificate error string for both
		 * the with-response and the without-response case.
		 */
		private   RestResponse handleHttpSSLConfigurationException(
				HttpRequest httpRequest, HttpResponse httpResponse,
				SSLConfigurationException sslConfigurationException) {
			if (httpResponse == null) {
				return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE,
						R.string.error_invalid_certiticate, new StringBuilder());
			} else {
				return RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE,
						R.string.error_invalid_certiticate, httpResponse.getBody(),
						httpResponse.getResponseCode(), httpResponse.getResponseMessage());
			}
		}

		/**
		 * Downloads the user's settings and writes them to version.info. It blocks its thread, and
		 * its callers run it off the main thread: runRequests in demo mode, or
		 * RefreshUserSettingsTask.
		 */
		private void loadMySettings() {
			HttpClient httpClient = HttpClient.getInstance();
			RestRequest restRequest = null;
			HttpRequest httpRequest = null;
			HttpResponse httpResponse = null;
			BaseApplicationSettingService baseApplicationSettingService = 
					(BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
			restRequest = RestRequest.newInstance(MultiRestClient.this, null,
					RestRequest.REST_REQUEST_TYPE.GET,
					RestRelativeURL.USER_SETTINGS.getRelativeURL(),
					baseApplicationSettingService.getUsername(),
					baseApplicationSettingService.getPassword());

			try {
				httpRequest = createHttpRequest(httpClient, restRequest);
				httpResponse = executeHttpRequest(httpClient, httpRequest);
				RestResponse restResponse = processHttpResponse(httpRequest, httpResponse);
				if (restResponse != null
						&& restResponse.getStatus() == RestResponse.REQUEST_STATUS.SUCCESS) {
					// The body must be a JSON array, and only its first object is read. An empty
					// array throws, is caught below, and nothing is saved.
					final JSONArray entities = new JSONArray(restResponse.getBody().toString());
					JSONObject entity = entities.getJSONObject(0);
					// dateFormat and timeFormat are required: if either is missing, getString
					// throws before any preference is written. Every other key below is optional
					// and falls back to the default set here.
					String dateFormatModified = entity.getString("dateFormat");
					String timeFormatModified = entity.getString("timeFormat");
					Boolean groupByProject = false;
					Boolean groupByWbs = false;
					Boolean displayTime = false;
					String unitsAndDurationFormat = "";
					Boolean displayActivityId = false;
					Boolean displayProjectId = false;
					Boolean displayResourceId = false;
					String decimalValue = "0";
					String applicationTheme = "";
					String locale = "";
					String projectFilter = "";
					String taskStatusFilter = "";
					String timeframeFilter = "";
					String projectWBSFilter = "";
					String resourceFilter = "";
					boolean hasResourceAccess = false;
					boolean isOvertimeAllowed = false;
					int resourceId = 0;
					String resourceShortName = "";
					boolean displayQRQuickAccess = false;
					String teamMemberAllTimeframeForCompleted = "";					
					String tsProjectFilter = "";
					String tsProjectWBSFilter = "";
					boolean canEditGlobalFilter = false;
					String activitySortField = "";
					String activitySortOrder = "";

					// Example: a body of [{"dateFormat":"d","timeFormat":"t"}] saves
					// groupByProject as false, decimalValue as "0", resourceId as 0 and empty
					// strings for the filters and sort fields, overwriting any values saved
					// earlier.
					if (entity.has("teamMemberAllTimeframeForCompleted")) {
						teamMemberAllTimeframeForCompleted = entity
								.getString("teamMemberAllTimeframeForCompleted");
					}
					if (entity.has("teamMemberGroupByProjectFlag")) {
						groupByProject = entity.getBoolean("teamMemberGroupByProjectFlag");
					}
					if (entity.has("teamMemberGroupByWbsFlag")) {
						groupByWbs = entity.getBoolean("teamMemberGroupByWbsFlag");
					}
					if (entity.has("displayTime")) {
						displayTime = entity.getBoolean("displayTime");
					}
					if (entity.has("workUnit")) {
						unitsAndDurationFormat = entity.getString("workUnit");
					}
					if (entity.has("tmDisplayActivityIdFlag")) {
						displayActivityId = entity.getBoolean("tmDisplayActivityIdFlag");
					}
					if (entity.has("tmDisplayProjectIdFlag")) {
						displayProjectId = entity.getBoolean("tmDisplayProjectIdFlag");
					}
					if (entity.has("tmDisplayResourceIdFlag")) {
						displayResourceId = entity.getBoolean("tmDisplayResourceIdFlag");
					}
					if (entity.has("tmUnitsDurationDecimals")) {
						decimalValue = entity.getString("tmUnitsDurationDecimals");
					}
					if (entity.has("applicationTheme")) {
						applicationTheme = entity.getString("applicationTheme");
					}
					if (entity.has("locale")) {
						locale = entity.getString("locale");
					}
					if (entity.has("projectFilter")) {
						projectFilter = entity.getString("projectFilter");
					}
					if (entity.has("taskStatusFilter")) {
						taskStatusFilter = entity.getString("taskStatusFilter");
					}
					if (entity.has("timeframeFilter")) {
						timeframeFilter = entity.getString("timeframeFilter");
					}
					if (entity.has("projectWBSFilter")) {
						projectWBSFilter = entity.getString("projectWBSFilter");
					}
					if (entity.has("resourceFilter")) {
						resourceFilter = entity.getString("resourceFilter");
					}
					if (entity.has("hasResourceAccess")) {
						hasResourceAccess = entity.getBoolean("hasResourceAccess");
					}
					if (entity.has("overtimeAllowed")) {
						isOvertimeAllowed = entity.getBoolean("overtimeAllowed");
					}
					if (entity.has("resourceId")) {
						// getInt throws when the value cannot be converted to an int, and that
						// discards the whole settings update.
						resourceId = entity.getInt("resourceId");

					}
					if (entity.has("resourceShortName")) {
						resourceShortName = entity.getString("resourceShortName");
					}
					if (entity.has("displayQRQuickAccess")) {
						displayQRQuickAccess = entity.getBoolean("displayQRQuickAccess");
					}

					if (entity.has("tsProjectFilter")) {
						tsProjectFilter = entity.getString("tsProjectFilter");
					}

					if (entity.has("tsProjectWBSFilter")) {
						tsProjectWBSFilter = entity.getString("tsProjectWBSFilter");
					}

					if (entity.has("canEditGlobalFilter")) {
						canEditGlobalFilter = entity.getBoolean("canEditGlobalFilter");
					}

					if (entity.has("activitySortField")) {
						activitySortField = entity.getString("activitySortField");
					}

					if (entity.has("activitySortOrder")) {
						activitySortOrder = entity.getString("activitySortOrder");
					}

					// All values go into one editor and are committed together, so a failure
					// anywhere above leaves the previous settings intact.
					SharedPreferences.Editor edit = TeamMemberApplication.getAppContext()
							.getSharedPreferences("version.info", Context.MODE_PRIVATE).edit();
					edit.putString("dateFormatModified",
							dateFormatModified);
					edit.putString("timeFormatModified",
							timeFormatModified);
					edit.putBoolean("groupByProject", groupByProject);
					edit.putBoolean("groupByWbs", groupByWbs);
					edit.putBoolean("displayTime", displayTime);
					edit.putBoolean("displayActivityId",
							displayActivityId);
					edit.putBoolean("displayProjectId",
							displayProjectId);
					edit.putBoolean("displayResourceId",
							displayResourceId);
					edit.putString("decimalValue",
							decimalValue);
					edit.putString("unitsAndDurationFormat", 
							unitsAndDurationFormat);
					edit.putString("teamMemberAllTimeframeForCompleted",
							teamMemberAllTimeframeForCompleted);
					edit.putString("applicationTheme",
							applicationTheme);
					edit.putString("locale", locale);
					// userId is cleared to an empty string on every successful load.
					edit.putString("userId", "");
					edit.putString("projectFilter", projectFilter);
					edit.putString("taskStatusFilter",
							taskStatusFilter);
					edit.putString("timeframeFilter", timeframeFilter);
					edit.putString("projectWBSFilter",
							projectWBSFilter);
					edit.putString("resourceFilter", resourceFilter);
					edit.putBoolean("hasResourceAccess",
							hasResourceAccess);
					edit.putBoolean("overtimeAllowed",
							isOvertimeAllowed);
					edit.putInt("resourceId", resourceId);
					edit.putString("resourceShortName",
							resourceShortName);
					edit.putBoolean("displayQRQuickAccess",
							displayQRQuickAccess);
					edit.putString("tsProjectFilter", tsProjectFilter);
					edit.putString("tsProjectWBSFilter", tsProjectWBSFilter);
					edit.putBoolean("canEditGlobalFilter", canEditGlobalFilter);
					edit.putString("activitySortField", activitySortField);
					edit.putString("activitySortOrder", activitySortOrder);
					edit.commit();
				}
			} catch (Exception ioException) {
				ioException.printStackTrace();
			}

		}
		
		/**
		 * Fetches and persists the task related data. In demo mode the response of the given request is
		 * processed here; otherwise the data of the selected tasks is loaded through {@link AsyncApi}.
		 * 
		 * @param httpClient
		 * @param restRequest
		 */
		private void persistRelatedItems(HttpClient httpClient, RestRequest restRequest) throws UnsupportedHttpMethodException {
			HttpRequest httpRequest = null;
			HttpResponse httpResponse = null;
			RestResponse restResponse=null;
			BaseApplicationSettingService baseApplicationSettingService = (BaseApplicationSettingService) TeamMemberApplication
					.getAppFactory().getApplicationSettingsService();
			// The HTTP request is built only in demo mode with a non-null request. The non-demo
			// caller passes null and uses AsyncApi instead, so createHttpRequest can only throw
			// here in demo mode.
			if (restRequest!=null&&baseApplicationSettingService.isDemoMode()) {
				httpRequest = createHttpRequest(httpClient, restRequest);
			}
			try {
				if (restRequest!=null&&baseApplicationSettingService.isDemoMode()) {
					httpResponse = executeHttpRequest(httpClient, httpRequest);
					restResponse = processHttpResponse(httpRequest, httpResponse);
				}
				
				// In demo mode a missing response or an empty body ends the work for this id
				// without storing anything.
				if (baseApplicationSettingService.isDemoMode()) {
					if (restResponse == null || restResponse.getBody().length() == 0) {
						return;
					}
				} else {
					// The anonymous AsyncApi receives the selected id list. Its onPostExecute does
					// the parsing and storing, then the assignment and settings refresh and the
					// handler call, so persistRelatedItems returns before any of that data is
					// stored.
					new AsyncApi() {

						@Override
						public void onPostExecute(ArrayList<JSONArray> result) {
							// The per-request arrays in result are flattened into one array; an
							// element that cannot be read is printed and skipped rather than
							// aborting the merge. Example: results [[a, b], [c]] give [a, b, c].
							JSONArray resultArray = new JSONArray();
							for (int i = 0; i < result.size(); i++) {

								for (int j = 0; j < result.get(i).length(); j++) {
									try {
										resultArray.put(result.get(i).get(j));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// When nothing was merged, storage is skipped, but the refreshes and
							// dataLoaded below still run.
							if (resultArray.length() != 0) {
								try {
									JSONArray jsonArray = new JSONArray(resultArray.toString());
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										long taskId = jsonObject.getLong("activityObjectId");
										
										// Sections are stored in a fixed order: notes, steps with
										// their UDFs, relations, documents, codes, UDFs and
										// comments. Each array is read with getJSONArray, so an
										// object missing one of them throws and ends processing of
										// it and of every later task. Sections already stored stay
										// stored.
										if (jsonObject.has("activityObjectId")) {

											// store task notes
											JSONArray notesJsonArray = jsonObject
													.getJSONArray("taskNotes");
											List<TaskNote> taskNoteList = new ArrayList<TaskNote>(
													notesJsonArray.length());
											if (notesJsonArray.length() > 0) {
												for (int j = 0; j < notesJsonArray.length(); j++) {
													taskNoteList.add(new TaskNote(notesJsonArray
															.getJSONObject(j)));
												}
												storeTaskNotes(taskNoteList, taskId);
											}

											// store task steps
											JSONArray stepsjsonArray = jsonObject
													.getJSONArray("steps");
											List<TaskStep> taskStepList = new ArrayList<TaskStep>(
													stepsjsonArray.length());
											if (stepsjsonArray.length() > 0) {
												for (int j = 0; j < stepsjsonArray.length(); j++) {
													taskStepList.add(new TaskStep(stepsjsonArray
															.getJSONObject(j)));
												}
												storeTaskSteps(taskStepList, taskId);
												// Each step's UDFs are tagged with that step's
												// object id before they are gathered. The set drops
												// UDFs that are equal by their equals method, and
												// all of them are stored in one call for the task.
												Set<TaskUDF> stepUDFs = new HashSet<TaskUDF>();
												for (TaskStep taskStep : taskStepList) {
													List<TaskUDF> stepUDFList = taskStep
															.getStepUDFs();
													for (TaskUDF taskUDF : stepUDFList) {
														taskUDF.setStepId(taskStep.getObjectId());
													}
													stepUDFs.addAll(stepUDFList);
												}
												storeStepUDFs(stepUDFs, taskId);
											}

											// Fetches and persist taskRelations
											JSONArray namedRelatedArray = jsonObject
													.getJSONArray("namedTaskList");
											// Only entries named exactly Successors or
											// Predecessors are read, and any other name is
											// ignored. The predecessor flag records which side of
											// the relation each stored RelatedTask is on.
											List<RelatedTask> listSuccessorTasks = new LinkedList<RelatedTask>();
											List<RelatedTask> listPredecessorsTasks = new LinkedList<RelatedTask>();
											for (int j = 0; j < namedRelatedArray.length(); j++) {
												JSONObject jsonObj = namedRelatedArray
														.getJSONObject(j);
												if (jsonObj.getString("name").equals("Successors")) {
													JSONArray relatedTaskArray = (JSONArray) jsonObj
															.get("relatedTasks");
													for (int a = 0; a < relatedTaskArray.length(); a++) {
														RelatedTask task2 = new RelatedTask(
																relatedTaskArray.getJSONObject(a));
														task2.setTaskObjectId(taskId);
														task2.setPredecessor(false);
														listSuccessorTasks.add(task2);
													}
													storeRelatedTask(listSuccessorTasks, taskId);
												} else if (jsonObj.getString("name").equals(
														"Predecessors")) {
													JSONArray relatedTaskArray = (JSONArray) jsonObj
															.get("relatedTasks");
													for (int a = 0; a < relatedTaskArray.length(); a++) {
														RelatedTask task2 = new RelatedTask(
																relatedTaskArray.getJSONObject(a));
														task2.setTaskObjectId(taskId);
														task2.setPredecessor(true);
														listPredecessorsTasks.add(task2);
													}
													storeRelatedTask(listPredecessorsTasks, taskId);
												}
											}
											
											// Store the documents
											JSONArray docsJsonArray = jsonObject
													.getJSONArray("documents");
											// Collections.emptyList is immutable, so a LinkedList
											// is swapped in before the first add; a task with no
											// documents never allocates a list.
											List<TaskDocument> projectDocumentsList = Collections.emptyList();
											List<TaskDocument> workProductDocuments = Collections.emptyList();
											for (int j = 0; j < docsJsonArray.length(); j++) {
												JSONObject jsonObj2 = docsJsonArray
														.getJSONObject(j);
												if (jsonObj2.has("projectDocuments")) {
													JSONArray projectDocsjsonArray = jsonObj2
															.getJSONArray("projectDocuments");
													if (projectDocsjsonArray.length() > 0) {
														if (projectDocumentsList.isEmpty()) {
															projectDocumentsList = new LinkedList<TaskDocument>();
														}
														for (int d = 0; d < projectDocsjsonArray
																.length(); d++) {
															TaskDocument taskDocument = new TaskDocument(
																	projectDocsjsonArray
																			.getJSONObject(d));
															taskDocument.setActivityObjectId(taskId);
															projectDocumentsList.add(taskDocument);
														}
														storeTaskDocuments(projectDocumentsList,
																taskId);
													}
												}
												if (jsonObj2.has("workProductDocuments")) {
													JSONArray workProductDocsjsonArray = jsonObj2
															.getJSONArray("workProductDocuments");
													if (workProductDocsjsonArray.length() > 0) {
														if (workProductDocuments.isEmpty()) {
															workProductDocuments = new LinkedList<TaskDocument>();
														}
														for (int d = 0; d < workProductDocsjsonArray
																.length(); d++) {
															TaskDocument taskDocument = new TaskDocument(
																	workProductDocsjsonArray
																			.getJSONObject(d));
															taskDocument.setActivityObjectId(taskId);
															workProductDocuments.add(taskDocument);
														}
														storeTaskDocuments(workProductDocuments,
																taskId);
													}
												}
											}
											//store task codes
											JSONArray codesJsonArray = jsonObject.getJSONArray("codeAssignments");
											List<TaskCode> taskCodeList = new ArrayList<TaskCode>(codesJsonArray.length());
											if (codesJsonArray.length() > 0) {
												for (int j = 0; j < codesJsonArray.length(); j++) {
													taskCodeList.add(new TaskCode(codesJsonArray.getJSONObject(j)));
												}
												storeTaskCodes(taskCodeList, taskId);
											}
																					
											//store task udfs
											JSONArray udfsJsonArray = jsonObject.getJSONArray("udfAssignments");
											List<TaskUDF> udfList = new ArrayList<TaskUDF>(udfsJsonArray.length());
											if (udfsJsonArray.length() > 0) {
												for (int j = 0; j < udfsJsonArray.length(); j++) {
													udfList.add(TaskUDF.newInstance(udfsJsonArray.getJSONObject(j)));
												}
												storeTaskUdfs(udfList, taskId);
											}
											
											//store task comments
											JSONArray commentsJsonArray = jsonObject.getJSONArray("comments");
											List<TaskComment> taskCommentList = new ArrayList<TaskComment>(commentsJsonArray.length());
											if (commentsJsonArray.length() > 0) {
												for (int j = 0; j < commentsJsonArray.length(); j++) {
													taskCommentList.add(new TaskComment(commentsJsonArray.getJSONObject(j)));
												}
												storeTaskComments(taskCommentList, taskId);
											}
										}
									}
								} catch (JSONException e) {
									// malformed data: the remaining tasks are skipped
								}
							}
							// These run after storage whatever the parse outcome was, and
							// dataLoaded is the success notice for this non-demo path.
							fetchOtherAssignment();
							refreshUserSettings();
							handler.dataLoaded(userTasksList);
						}

					}.execute(selectedTaskIdList);
					// Returning here stops the demo parsing below from running on the non-demo
					// path.
					return;
				}

				if (baseApplicationSettingService.isDemoMode()) {
					JSONArray jsonArray = null;
					try {
						// An unparsable demo body ends the work for this id silently: nothing is
						// stored and no failure is reported.
						jsonArray = new JSONArray(restResponse.getBody().toString());
					} catch (JSONException e) {
						return;
					}

					try {
						for (int i = 0; i < jsonArray.length(); i++) {
							// Stores the same sections, in the same order and under the same
							// rules, as the AsyncApi callback above, but from the response of a
							// single demo request.
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							long taskId = jsonObject.getLong("activityObjectId");
							if (jsonObject.has("activityObjectId")) {

								// store task notes
								JSONArray notesJsonArray = jsonObject.getJSONArray("taskNotes");
								List<TaskNote> taskNoteList = new ArrayList<TaskNote>(
										notesJsonArray.length());
								if (notesJsonArray.length() > 0) {
									for (int j = 0; j < notesJsonArray.length(); j++) {
										taskNoteList.add(new TaskNote(notesJsonArray
												.getJSONObject(j)));
									}
									storeTaskNotes(taskNoteList, taskId);
								}
								// store task steps
								JSONArray stepsjsonArray = jsonObject.getJSONArray("steps");
								List<TaskStep> taskStepList = new ArrayList<TaskStep>(
										stepsjsonArray.length());
								if (stepsjsonArray.length() > 0) {
									for (int j = 0; j < stepsjsonArray.length(); j++) {
										taskStepList.add(new TaskStep(stepsjsonArray
												.getJSONObject(j)));
									}
									storeTaskSteps(taskStepList, taskId);
									Set<TaskUDF> stepUDFs = new HashSet<TaskUDF>();
									for (TaskStep taskStep : taskStepList) {
										List<TaskUDF> stepUDFList = taskStep.getStepUDFs();
										for (TaskUDF taskUDF : stepUDFList) {
											taskUDF.setStepId(taskStep.getObjectId());
										}
										stepUDFs.addAll(stepUDFList);
									}
									storeStepUDFs(stepUDFs, taskId);
								}

								// Fetches and persist taskRelations
								JSONArray namedRelatedArray = jsonObject
										.getJSONArray("namedTaskList");
								List<RelatedTask> listSuccessorTasks = new LinkedList<RelatedTask>();
								List<RelatedTask> listPredecessorsTasks = new LinkedList<RelatedTask>();
								for (int j = 0; j < namedRelatedArray.length(); j++) {
									JSONObject jsonObj = namedRelatedArray.getJSONObject(j);
									if (jsonObj.getString("name").equals("Successors")) {
										JSONArray relatedTaskArray = (JSONArray) jsonObj
												.get("relatedTasks");
										for (int a = 0; a < relatedTaskArray.length(); a++) {
											RelatedTask task2 = new RelatedTask(
													relatedTaskArray.getJSONObject(a));
											task2.setTaskObjectId(taskId);
											task2.setPredecessor(false);
											listSuccessorTasks.add(task2);
										}
										storeRelatedTask(listSuccessorTasks, taskId);
									} else if (jsonObj.getString("name").equals("Predecessors")) {
										JSONArray relatedTaskArray = (JSONArray) jsonObj
												.get("relatedTasks");
										for (int a = 0; a < relatedTaskArray.length(); a++) {
											RelatedTask task2 = new RelatedTask(
													relatedTaskArray.getJSONObject(a));
											task2.setTaskObjectId(taskId);
											task2.setPredecessor(true);
											listPredecessorsTasks.add(task2);
										}
										storeRelatedTask(listPredecessorsTasks, taskId);
									}
								}

								// Store the documents
								JSONArray docsJsonArray = jsonObject.getJSONArray("documents");
								List<TaskDocument> projectDocumentsList = Collections.emptyList();
								List<TaskDocument> workProductDocuments = Collections.emptyList();
								for (int j = 0; j < docsJsonArray.length(); j++) {
									JSONObject jsonObj2 = docsJsonArray.getJSONObject(j);
									if (jsonObj2.has("projectDocuments")) {
										JSONArray projectDocsjsonArray = jsonObj2
												.getJSONArray("projectDocuments");
										if (projectDocsjsonArray.length() > 0) {
											if (projectDocumentsList.isEmpty()) {
												projectDocumentsList = new LinkedList<TaskDocument>();
											}
											for (int d = 0; d < projectDocsjsonArray.length(); d++) {
												TaskDocument taskDocument = new TaskDocument(
														projectDocsjsonArray.getJSONObject(d));
												taskDocument.setActivityObjectId(taskId);
												projectDocumentsList.add(taskDocument);
											}
											storeTaskDocuments(projectDocumentsList, taskId);
										}
									}
									if (jsonObj2.has("workProductDocuments")) {
										JSONArray workProductDocsjsonArray = jsonObj2
												.getJSONArray("workProductDocuments");
										if (workProductDocsjsonArray.length() > 0) {
											if (workProductDocuments.isEmpty()) {
												workProductDocuments = new LinkedList<TaskDocument>();
											}
											for (int d = 0; d < workProductDocsjsonArray.length(); d++) {
												TaskDocument taskDocument = new TaskDocument(
														workProductDocsjsonArray.getJSONObject(d));
												taskDocument.setActivityObjectId(taskId);
												workProductDocuments.add(taskDocument);
											}
											storeTaskDocuments(workProductDocuments, taskId);
										}
									}
								}
								
								//store task codes
								JSONArray codesJsonArray = jsonObject.getJSONArray("codeAssignments");
								List<TaskCode> taskCodeList = new ArrayList<TaskCode>(codesJsonArray.length());
								if (codesJsonArray.length() > 0) {
									for (int j = 0; j < codesJsonArray.length(); j++) {
										taskCodeList.add(new TaskCode(codesJsonArray.getJSONObject(j)));
									}
									storeTaskCodes(taskCodeList, taskId);
								}
																		
								//store task udfs
								JSONArray udfsJsonArray = jsonObject.getJSONArray("udfAssignments");
								List<TaskUDF> udfList = new ArrayList<TaskUDF>(udfsJsonArray.length());
								if (udfsJsonArray.length() > 0) {
									for (int j = 0; j < udfsJsonArray.length(); j++) {
										udfList.add(TaskUDF.newInstance(udfsJsonArray.getJSONObject(j)));
									}
									storeTaskUdfs(udfList, taskId);
								}
								
								//store task comments
								JSONArray commentsJsonArray = jsonObject.getJSONArray("comments");
								List<TaskComment> taskCommentList = new ArrayList<TaskComment>(commentsJsonArray.length());
								if (commentsJsonArray.length() > 0) {
									for (int j = 0; j < commentsJsonArray.length(); j++) {
										taskCommentList.add(new TaskComment(commentsJsonArray.getJSONObject(j)));
									}
									storeTaskComments(taskCommentList, taskId);
								}
							}
						}
					} catch (JSONException e) {
						// malformed data: the remaining tasks are skipped
					}
				}

			} catch (IOException ioException) {
				restResponse = handleHttpIOException(httpRequest, httpResponse, ioException);
			} catch (SSLConfigurationException e) {
				// We will not get this.
				restResponse = handleHttpSSLConfigurationException(httpRequest, httpResponse, e);
			} catch (Exception ex) {
				// any other failure ends the processing of this request
			}
		}

		/**
		 * Starts loadMySettings on a new AsyncTask and returns at once, so the caller continues
		 * before the settings are saved.
		 */
		public  void refreshUserSettings() {
			RefreshUserSettingsTask refreshUserSettingsTask = new RefreshUserSettingsTask();
			refreshUserSettingsTask.execute();
			System.out.println("RefreshUserSettingsTaskAsync :: executeRequest");
		}

		/**
		 * Runs loadMySettings off the calling thread. It returns null and does not override
		 * onPostExecute, so its only effect is the preference writes.
		 */
		class RefreshUserSettingsTask extends AsyncTask< Void, Void, RestResponse> {
			private final String TAG = "RefreshUserSettingsTaskAysncTask";

			protected RestResponse runRequests(Void... voids) {
				loadMySettings();
				return null;
			}

			@Override
			protected RestResponse doInBackground(Void... voids) {
				return runRequests(voids);
			}
		}
		/**
		 * Looked up on each call, so every DAO and settings access goes through the application's
		 * current factory.
		 */
		protected ApplicationFactory getApplicationFactory() {
			return TeamMemberApplication.getAppFactory();
		}

		/**
		 * A load that ends in success notifies the handler from runRequests or from the AsyncApi
		 * callback; a failure returned by runRequests is reported to it here.
		 */
		protected void onRequestFinished(RestResponse restResponse) {
			super.onPostExecute(restResponse);
			if (restResponse != null) {
				handler.dataLoadFailed(new DataRetrievalException(restResponse.getErrorMessage()));
			}
		}
		
		@Override
		protected void onPostExecute(RestResponse restResponse) {
			onRequestFinished(restResponse);
		}

		/**
		 * Builds the HTTP request against the configured base URL. Demo mode appends .json and
		 * passes empty credentials. Otherwise credentials are sent only when SSO is off and both
		 * username and password are non-empty; in every other case the overload without
		 * credentials is used. Headers, body and attributes are then applied in that order.
		 */
		private HttpRequest createHttpRequest(HttpClient httpClient, RestRequest restRequest,
				HttpClient.HTTP_METHOD httpMethod) {
			HttpRequest httpRequest;
			BaseApplicationSettingService baseApplicationSettingService = (BaseApplicationSettingService) TeamMemberApplication
					.getAppFactory().getApplicationSettingsService();
			// Example: the relative URL "/x" becomes the base URL plus "/x.json" in demo mode, and
			// the base URL plus "/x" otherwise.
			if (baseApplicationSettingService.isDemoMode()) {
				httpRequest = httpClient.getRequest(httpMethod,
						baseApplicationSettingService.getUrl() + restRequest.getRelativeUrl()
								+ ".json", "", "");
			} else if (ssoNotEnabled(baseApplicationSettingService) && validUserName(restRequest)
					&& validPassword(restRequest)) {
				httpRequest = httpClient.getRequest(httpMethod,
						baseApplicationSettingService.getUrl() + restRequest.getRelativeUrl(),
						restRequest.getUsername(), restRequest.getPassword());
			} else {
				httpRequest = httpClient.getRequest(httpMethod,
						baseApplicationSettingService.getUrl() + restRequest.getRelativeUrl());
			}

			setHttpRequestHeaders(httpRequest);
			setHttpRequestBody(restRequest, httpMethod, httpRequest);
			setHttpRequestAttributes(restRequest, httpRequest);
			return httpRequest;
		}

		/**
		 * A null response is treated as a network failure; anything else is converted by
		 * HttpResponseHandler, which decides the status. Callers still check getStatus before
		 * reading the body.
		 */
		private  RestResponse processHttpResponse(
				HttpRequest httpRequest, HttpResponse httpResponse) {
			RestResponse restResponse;
			if (httpResponse == null) {
				restResponse = RestResponse.newInstance(RestResponse.REQUEST_STATUS.FAILURE,
						R.string.error_network_unavailable, new StringBuilder());
			} else {
				restResponse = HttpResponseHandler.toRestResponse(httpRequest, httpResponse);
			}
			return restResponse;
		}

		/**
		 * Copies every attribute of the RestRequest onto the HTTP request, then adds useHTTPCaches
		 * as true only when caching was requested; a false flag adds nothing.
		 */
		private  void setHttpRequestAttributes(
				RestRequest restRequest, HttpRequest httpRequest) {
			Enumeration<String> attributeKeys = restRequest.getAttributeNames();
			while (attributeKeys.hasMoreElements()) {
				String key = attributeKeys.nextElement();
				httpRequest.setAttribute(key, restRequest.getAttribute(key));
			}
			if (restRequest.isUseCache()) {
				httpRequest.setAttribute("useHTTPCaches", Boolean.TRUE);
			}
		}

		/**
		 * Only POST and PUT carry a body; for GET the RestRequest body is ignored.
		 */
		private  void setHttpRequestBody(RestRequest restRequest,
				HttpClient.HTTP_METHOD httpMethod, HttpRequest httpRequest) {
			if (httpMethod == HttpClient.HTTP_METHOD.POST
					|| httpMethod == HttpClient.HTTP_METHOD.PUT) {
				httpRequest.setBody(restRequest.getBody());
			}
		}

		/**
		 * Every request is sent as JSON and carries the database id from the settings in a DbId
		 * header.
		 */
		private  void setHttpRequestHeaders(HttpRequest httpRequest) {
			BaseApplicationSettingService baseApplicationSettingService = (BaseApplicationSettingService) TeamMemberApplication
					.getAppFactory().getApplicationSettingsService();
			httpRequest.addHeader("Content-Type", "application/json");
			httpRequest.addHeader("DbId", baseApplicationSettingService.getDbId());
		}

		private boolean ssoNotEnabled(
				BaseApplicationSettingService baseApplicationSettingService) {
			return !baseApplicationSettingService.isSSOEnabled();
		}

		/**
		 * Every store helper follows the same pattern. An empty collection returns false without
		 * opening the database. Otherwise the DAO writes inside a non-exclusive transaction that
		 * is marked successful only when create returns true. The finally block always ends the
		 * transaction and closes the database, so a false result or an SQLException rolls the
		 * writes back.
		 */
		private boolean storeRelatedTask(List<RelatedTask> list, long taskId) {
			boolean isStored = false;
			if (!list.isEmpty()) {
				SQLiteDatabase database = DAOUtil.getDatabase();
				database.beginTransactionNonExclusive();
				try {
					isStored = getApplicationFactory().getRelatedTaskDAO().create(list, database);
					if (isStored) {
						database.setTransactionSuccessful();
					}
				} catch (SQLException e) {
					// the transaction is not committed; false is returned
				} finally {
					DAOUtil.endTransactionAndClose(database);
				}
			}
			return isStored;
		}

		/**
		 * The set is copied into a new HashSet before it is handed to the DAO.
		 */
		private boolean storeStepUDFs(Set<TaskUDF> stepUDFs, long id) {
			boolean isStored = false;
			if (!stepUDFs.isEmpty()) {
				SQLiteDatabase database = DAOUtil.getDatabase();
				database.beginTransactionNonExclusive();
				try {
					isStored = getApplicationFactory().getStepUDFDAO().create(
							new HashSet<TaskUDF>(stepUDFs), database);
					if (isStored) {
						database.setTransactionSuccessful();
					}
				} catch (SQLException e) {
					// the transaction is not committed; false is returned
				} finally {
					DAOUtil.endTransactionAndClose(database);
				}
			}
			return isStored;
		}

		/**
		 * Codes are copied into a HashSet, so codes equal by their equals method reach the DAO
		 * once, in no particular order.
		 */
		private boolean storeTaskCodes(List<TaskCode> codes, long id) {
			boolean isStored = false;
			if (!codes.isEmpty()) {
				SQLiteDatabase database = DAOUtil.getDatabase();
				database.beginTransactionNonExclusive();
				try {
					isStored = getApplicationFactory().getTaskCodeDAO().create(new HashSet<TaskCode>(codes), database);
					if (isStored) {
						database.setTransactionSuccessful();
					}
				} catch (SQLException e) {
					// the transaction is not committed; false is returned
				} finally {
					DAOUtil.endTransactionAndClose(database);
				}
			}
			return isStored;
		}

		private  boolean storeTaskComments(List<TaskComment> list, long taskId) {
			boolean isStored = false;
			if (!list.isEmpty()) {
				SQLiteDatabase database = DAOUtil.getDatabase();
				database.beginTransactionNonExclusive();
				try {
					isStored = getApplicationFactory().getTaskCommentDAO().create(list, database);
					if (isStored) {
						database.setTransactionSuccessful();
					}
				} catch (SQLException e) {
					// the transaction is not committed; false is returned
				} finally {
					DAOUtil.endTransactionAndClose(database);
				}
			}
			return isStored;
		}

		/**
		 * Called once for each non-empty documents group, with each document's activity id already
		 * set by the caller.
		 */
		private  boolean storeTaskDocuments(List<TaskDocument> list, long taskId) {
			boolean isStored = false;
			if (!list.isEmpty()) {
				SQLiteDatabase database = DAOUtil.getDatabase();
				database.beginTransactionNonExclusive();
				try {
					isStored = getApplicationFactory().getTaskDocumentDAO().create(list, database);
					if (isStored) {
						database.setTransactionSuccessful();
					}
				} catch (SQLException e) {
					// the transaction is not committed; false is returned
				} finally {
					DAOUtil.endTransactionAndClose(database);
				}
			}
			return isStored;
		}

		private  boolean storeTaskNotes(List<TaskNote> list, long taskId) {
			boolean isStored = false;
			if (!list.isEmpty()) {
				SQLiteDatabase database = DAOUtil.getDatabase();
				database.beginTransactionNonExclusive();
				try {
					isStored = getApplicationFactory().getTaskNoteDAO().create(list, database);
					if (isStored) {
						database.setTransactionSuccessful();
					}
				} catch (SQLException e) {
					// the transaction is not committed; false is returned
				} finally {
					DAOUtil.endTransactionAndClose(database);
				}
			}
			return isStored;
		}

		/**
		 * Steps pass through a HashSet, so duplicates by equals are dropped and the order of the
		 * steps is not kept.
		 */
		private  boolean storeTaskSteps(List<TaskStep> list, long taskId) {
			boolean isStored = false;
			if (!list.isEmpty()) {
				SQLiteDatabase database = DAOUtil.getDatabase();
				database.beginTransactionNonExclusive();
				try {
					isStored = getApplicationFactory().getTaskStepDAO().create(
							new HashSet<TaskStep>(list), database);
					if (isStored) {
						database.setTransactionSuccessful();
					}
				} catch (SQLException e) {
					// the transaction is not committed; false is returned
				} finally {
					DAOUtil.endTransactionAndClose(database);
				}
			}
			return isStored;
		}

		/**
		 * Task UDFs are handed to the DAO as a HashSet, the same way as step UDFs and steps.
		 */
		private boolean storeTaskUdfs(List<TaskUDF> taskUdfs, long taskId) {
			boolean isStored = false;
			if (!taskUdfs.isEmpty()) {
				SQLiteDatabase database = DAOUtil.getDatabase();
				database.beginTransactionNonExclusive();
				try {
					isStored = getApplicationFactory().getTaskUDFDAO().create(
							new HashSet<TaskUDF>(taskUdfs), database);
					if (isStored) {
						database.setTransactionSuccessful();
					}
				} catch (SQLException e) {
					// the transaction is not committed; false is returned
				} finally {
					DAOUtil.endTransactionAndClose(database);
				}
			}
			return isStored;
		}

		/**
		 * Together with validUserName and ssoNotEnabled, this check gates whether credentials are
		 * sent; null and empty are treated alike.
		 */
		private boolean validPassword(RestRequest restRequest) {
			return restRequest.getPassword() != null && !restRequest.getPassword().isEmpty();
		}

		private  boolean validUserName(
				RestRequest restRequest) {
			return restRequest.getUsername() != null && !restRequest.getUsername().isEmpty();
		}

	}
}
