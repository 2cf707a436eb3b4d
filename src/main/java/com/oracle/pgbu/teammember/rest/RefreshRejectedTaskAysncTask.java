/*
 * Fetches the rejected-task list from the server on an AsyncTask, stores it locally, and then
 * hands the result to the caller's handler. executeRequest starts the task. The background step
 * builds a GET request with the stored credentials and sends it through RestUtils and HttpClient.
 * On a SUCCESS response, it parses the body into tasks, updates them through the task service and
 * sets reminders. onPostExecute then delivers the response, or null after an exception, to the
 * handler captured in the background step.
 */
package com.oracle.pgbu.teammember.rest;

import android.content.Context;
import android.os.AsyncTask;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.BaseTaskService;
import com.oracle.pgbu.teammember.rest.http.HttpClient;
import com.oracle.pgbu.teammember.rest.http.HttpRequest;
import com.oracle.pgbu.teammember.rest.http.HttpResponse;
import com.oracle.pgbu.teammember.rest.http.UnsupportedHttpMethodException;
import com.oracle.pgbu.teammember.utils.TaskJsonResponseParser;

import java.util.List;

public class RefreshRejectedTaskAysncTask implements RestRequester {
	private static RefreshRejectedTaskAysncTask refreshClient;
	private Context context;

	public RefreshRejectedTaskAysncTask() {
		context = TeamMemberApplication.getAppContext();
	}

	public void executeRequest(RestResponseHandler responseHandler) {
		// A new AsyncTask is created for each call, because an AsyncTask instance can be executed
		// only once. The handler travels as the execute argument.
		RefreshTaskAsyncTask task = new RefreshTaskAsyncTask();
		task.execute(responseHandler);
		System.out.println("RefreshRejectedTaskAysncTask :: executeRequest");
	}

	class RefreshTaskAsyncTask extends AsyncTask<RestResponseHandler, Integer, RestResponse> {
		private static final String TAG = "RefreshTaskAysncTask";
		/**
		 * Assigned on the background thread and read on the UI thread. AsyncTask runs
		 * doInBackground before onPostExecute, so the field is set by the time it is read.
		 */
		RestResponseHandler responseHandler = null;
		public RefreshTaskAsyncTask() {
		}
		
		/**
		 * Sets reminders only when at least one task was parsed, and returns the service's update
		 * flag.
		 */
		private boolean updateTask(RestResponse restResponse) {
			List<BaseTask> mBaseTask = new TaskJsonResponseParser()
					.create(restResponse.getBody());
			
			BaseTaskService mTaskService = (BaseTaskService) TeamMemberApplication
					.getAppFactory().getTaskService();
			boolean isUpdated = mTaskService.updateTask(mBaseTask);
			if(mBaseTask.size()>0){
				mTaskService.setReminders(mBaseTask);
			}
			
			
			return isUpdated;
		}

		/**
		 * Runs on the background thread. Only the first handler is kept, and an empty argument
		 * array throws here. The request uses the stored username and password. All exceptions are
		 * printed and swallowed, and the exception paths return null.
		 */
		protected RestResponse refreshTasks(RestResponseHandler...responseHandlers){
			responseHandler = responseHandlers[0];
			
			RestUtils restUtils = new RestUtils();
			HttpClient httpClient = HttpClient.getInstance();
			
			BaseApplicationSettingService applicationSettings = (BaseApplicationSettingService) TeamMemberApplication
					.getAppFactory().getApplicationSettingsService();
			// Credentials are read from application settings on each run, so a changed username or
			// password is used on the next refresh.
			RestRequest updateRequest = RestRequest.newInstance(
						RefreshRejectedTaskAysncTask.this, null,
						RestRequest.REST_REQUEST_TYPE.GET,
						RestRelativeURL.REJECTED_TASKS.getRelativeURL(),
						applicationSettings.getUsername(),
						applicationSettings.getPassword());
			try {
				final HttpRequest httpRequest = restUtils.createHttpRequest(
						httpClient, updateRequest);

				final HttpResponse httpResponse = restUtils
						.executeHttpRequest(httpClient, httpRequest);
				RestResponse response = restUtils.processHttpResponse(
						httpRequest, httpResponse);

				// Only a SUCCESS response updates local tasks. Any other response is returned
				// unchanged for the handler to report.
				if (response != null) {
					if (response.getStatus() == RestResponse.REQUEST_STATUS.SUCCESS) {
						updateTask(response);
					}

				}
				return response;
			} catch (UnsupportedHttpMethodException ex) {
				ex.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}

			return null;
		}
		
		/**
		 * Runs on the UI thread with the result from refreshTasks. When that result is null, a handler
		 * extending AbstractRestResponseHandler gets its null-response failure.
		 */
		protected void handlePostExecute(RestResponse result){
			super.onPostExecute(result);
			
			responseHandler.handleResponse(result);
		}
		
	

		@Override
		protected RestResponse doInBackground(RestResponseHandler... params) {
			return refreshTasks(params);
		}

		@Override
		protected void onPostExecute(RestResponse result) {
			handlePostExecute(result);
		}
		
		

	}

}
