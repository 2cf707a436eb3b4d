/*
 * Saves one assignment to the server on a background thread, then refreshes the local copies and
 * reports the outcome to the UI. executeRequest starts a SaveAssignmentTask, whose doInBackground
 * runs saveAndRefresh: it PUTs the assignment, and only when that returns null (success) does it
 * fetch fresh assignment and activity details by GET and write them to the local store.
 * onPostExecute hands the result to showResult on the UI thread, which shows an alert for an error
 * or calls the handler's updateSucceeded. The handler and loading dialog live on the shared
 * singleton and are read by every task it starts, so setUIHandler must be called before a save
 * finishes.
 */
package com.oracle.pgbu.teammember.rest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.model.DataUpdateHandler;
import com.oracle.pgbu.teammember.model.v1520.V1520Task;
import com.oracle.pgbu.teammember.rest.RestResponse.REQUEST_STATUS;
import com.oracle.pgbu.teammember.rest.http.HttpClient;
import com.oracle.pgbu.teammember.rest.http.HttpRequest;
import com.oracle.pgbu.teammember.rest.http.HttpResponse;
import com.oracle.pgbu.teammember.utils.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This RestClient handles the following functionalities.
 * 1. Save assignment
 * 2. Fetch assignment details
 * 3. Fetch activity detail
 *
 */
public class SaveAssignment implements RestRequester {

   /**
    * Lazily created by getInstance and shared by every caller of it.
    */
   private static SaveAssignment saveClient = null;
	
	private LoadingDialog loadingDialog;
	
	Context context = TeamMemberApplication.getAppContext();
	
	private DataUpdateHandler<BaseOtherAssignments> handler = null;
	
   /**
    * The first null check skips locking once the instance exists. The second check, inside the
    * lock, stops two threads that both passed the first check from each creating an instance.
    */
   public static SaveAssignment getInstance() {
      if (saveClient == null) {
         synchronized(SaveAssignment.class) {
            if (saveClient == null) {
               saveClient = new SaveAssignment();
            }
         }
      }
      return saveClient;
   }
   
	/**
	 * A new task is built on every call because an AsyncTask instance can be executed only once.
	 * Only the first assignment passed reaches saveAndRefresh.
	 */
	public void executeRequest(BaseOtherAssignments assignment) {  
		
		new SaveAssignmentTask().execute(assignment);  
	}
   /**
    * Replaces the dialog that showResult dismisses for every later save, not just the next one.
    */
   public void setLoadingDialog(LoadingDialog loadingDialog) {
      this.loadingDialog = loadingDialog;
   }
	
	/**
	 * Replaces the handler used by showResult for every task this singleton starts.
	 */
	public void setUIHandler(DataUpdateHandler handler) {
	   this.handler = handler;
   }

   class SaveAssignmentTask extends AsyncTask<BaseOtherAssignments, Void, String> {
	   
		private static final String TAG = "SaveAssignmentAysncTaskImpl";
		RestResponseHandler responseHandler = null;
		
		/**
		 * Fetches the activity's details with the stored credentials, parses them into a V1520Task
		 * and updates the local task row. Any failure here is swallowed without a message, so the
		 * caller never learns whether the refresh happened.
		 */
		private void refreshActivity(String activityObjectId) {
			RestUtils rUtils = new RestUtils();
			HttpClient httpClient = HttpClient.getInstance();
			BaseApplicationSettingService appSettingsService = (BaseApplicationSettingService) TeamMemberApplication.
		            getAppFactory().getApplicationSettingsService();
		      String name = appSettingsService.getUsername();
		      String pwd = appSettingsService.getPassword();
		      // A null response handler is accepted because the RestRequest constructor checks
		      // only the requester, type and URL. This overload also turns the HTTP cache on.
		      RestRequest getActivityDetails = RestRequest.newInstance(SaveAssignment.this, null, RestRequest.REST_REQUEST_TYPE.GET, 
		            RestRelativeURL.GET_ACTIVITY_DETAILS.getRelativeURL() + activityObjectId, name, pwd);
		         
		         try {
		         HttpRequest request = rUtils.createHttpRequest(httpClient, getActivityDetails);
		         HttpResponse response = rUtils.executeHttpRequest(httpClient, request);
		         RestResponse restResponse = rUtils.processHttpResponse(request, response);
		         // processHttpResponse turns a null HTTP response into a FAILURE, so the body is
		         // parsed only for a SUCCESS.
		         if (restResponse != null && restResponse.getStatus() == REQUEST_STATUS.SUCCESS) {
		            /*
		             * The response will have the activity details. Need to
		             * extract that and show that to the user
		             */
		            JSONObject json = new JSONObject(restResponse.getBody().toString());
		            
		            // Create the team member task and store it in the DB
		            V1520Task selectedTask = new V1520Task(json);
		            SQLiteDatabase database = null;
		            // The database is closed in finally, so it is released even when updateTask
		            // throws.
		            try {
		               boolean result = false;
		               database = DAOUtil.getDatabase();
		               result = TeamMemberApplication.getAppFactory().getTaskDAO().updateTask(selectedTask, database);
		               System.out.println("SaveAssignmnet :: refreshActivity :: updated :: "+result);   
		            } catch (Exception e) {
		               e.printStackTrace();
		            } finally {
		               DAOUtil.close(database);
		            }
		         }
		         } catch (Exception e) {
		         }
		}
		
		/**
		 * Same flow as refreshActivity but for the assignment details URL. Failures are printed
		 * and otherwise ignored.
		 */
		private void refreshAssignment(String assignmentObjectId) {
			RestUtils rUtils = new RestUtils();
			HttpClient httpClient = HttpClient.getInstance();
			BaseApplicationSettingService appSettingsService = (BaseApplicationSettingService) TeamMemberApplication.
		            getAppFactory().getApplicationSettingsService();
		      String name = appSettingsService.getUsername();
		      String pwd = appSettingsService.getPassword();
		      RestRequest getAssignmentDetails = RestRequest.newInstance(SaveAssignment.this, null, RestRequest.REST_REQUEST_TYPE.GET, 
		            RestRelativeURL.GET_ASSIGNMENT_DETAILS.getRelativeURL() + assignmentObjectId, name, pwd);
		         
		         try {
		           HttpRequest request = rUtils.createHttpRequest(httpClient, getAssignmentDetails);
		         HttpResponse response = rUtils.executeHttpRequest(httpClient, request);
		         RestResponse restResponse = rUtils.processHttpResponse(request, response);
		         if (restResponse != null && restResponse.getStatus() == REQUEST_STATUS.SUCCESS) {
		            /*
		             * The response will have the assignment details. Need to
		             * extract that and show that to the user
		             */
		            JSONObject json = new JSONObject(restResponse.getBody().toString());
		            
		            // Create the team member task and store it in the DB
		            V1520Task selectedTask = new V1520Task(json);
		            SQLiteDatabase database = null;
		            try {
		               database = DAOUtil.getDatabase();
		               TeamMemberApplication.getAppFactory().getTaskDAO().updateTask(selectedTask, database);
		            } catch (Exception e) {
		               e.printStackTrace();
		            } finally {
		               DAOUtil.close(database);
		            }
		         }
		         } catch (Exception e) {
		             e.printStackTrace();
		         }
		}

		/**
		 * Returns null when the save succeeds and the local copy is updated. Otherwise it returns
		 * a message for the user.
		 */
		private String saveAssignmentDetails(BaseOtherAssignments assignment) {
			RestUtils rUtils = new RestUtils();
			JSONObject assignmentJson = assignment.getJson();
			try {
				// The assignment's JSON is marked MODIFIED before being sent.
				assignmentJson.put("_status", "MODIFIED");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The assignment is sent as a one-element JSON array.
			JSONArray request = new JSONArray();
			request.put(assignmentJson);
			HttpClient httpClient = HttpClient.getInstance();
			BaseApplicationSettingService appSettingsService = (BaseApplicationSettingService) TeamMemberApplication.
			            getAppFactory().getApplicationSettingsService();
			      String name = appSettingsService.getUsername();
			      String pwd = appSettingsService.getPassword();
			      System.out.println("SaveAssignment :: json request " + request.toString());
			      // The PUT URL ends with the activity object id, not the assignment id. The body
			      // string overload sets useCache to false.
			      RestRequest saveAssignmentRequest = 
			            RestRequest.newInstance(SaveAssignment.this, null, RestRequest.REST_REQUEST_TYPE.PUT, 
			                  RestRelativeURL.UPDATE_ASSIGNMENT.getRelativeURL() + assignment.getActivityObjectId(), request.toString(), name, pwd);
			         
			         try {
			         HttpRequest requestHttp = rUtils.createHttpRequest(httpClient, saveAssignmentRequest);
			         HttpResponse response = rUtils.executeHttpRequest(httpClient, requestHttp);
			         RestResponse restResponse = rUtils.processHttpResponse(requestHttp, response);
			         if (restResponse != null && restResponse.getStatus() == REQUEST_STATUS.SUCCESS) {
			        	 System.out.println("SaveAssignment :: response" + restResponse.getBody().toString());
			        	 JSONArray responseArray = new JSONArray(restResponse.getBody().toString());
			        	 String asgn = null;
			        	 // The first entry with an "error" key ends the save with its text, and
			        	 // nothing is stored. Otherwise, the last entry with an "object" key wins:
			        	 // for [{"object":"A"},{"object":"B"}] the stored assignment is built from
			        	 // B.
			        	 for (int i=0; i< responseArray.length();i++) {
			        		 JSONObject jObject = responseArray.getJSONObject(i);
			        		 if (jObject.has("error")) {
			        			return jObject.optString("error", context.getString(R.string.business_error_generic)); 
			        		 }
			        		 if (jObject.has("object")) {
			        			 asgn = jObject.getString("object");
			        		 }
			        	 }
			           /*
			             * The response will have the saved assignment. Need to
			             * extract that and update the local copy
			             */
			            JSONObject json = new JSONObject(asgn);
			            
			            // Create the assignment and store it in the DB
			            BaseOtherAssignments selectedAssignment = new BaseOtherAssignments(json);
			            // The parsed copy comes from server JSON, so the local _ID of the
			            // assignment being saved is copied onto it before updateAssignment.
			            selectedAssignment.set_ID(assignment.get_ID());
			           TeamMemberApplication.getAppFactory().getOtherResourceAssignmentDAO().updateAssignment(selectedAssignment);
			         } else {
			             // Any status other than SUCCESS, FAILURE or SESSION_EXPIRED alike, maps
			             // to the same generic message.
			             return context.getString(R.string.business_error_generic);
			         }
			         } catch (Exception e) {
			             e.printStackTrace();
			             // Network, parsing and DAO exceptions all end the save with the generic
			             // message.
			             return context.getString(R.string.business_error_generic);
			         }
			// Only a successful save reaches here; null is read by saveAndRefresh as success.
			return null;
		}
		
		protected String saveAndRefresh(BaseOtherAssignments... assignments) {
			String errormsg = null;
			// Only assignments[0] is used. An empty call would throw here.
			BaseOtherAssignments asgn = assignments[0];
				String activityId = asgn.getActivityObjectId();
				String AssignmentId = asgn.getAssignmentObjectId();
				errormsg = saveAssignmentDetails(asgn);
            // Refreshes run only after a successful save. Their failures never change errormsg, so
            // the save still reports success if a refresh fails.
            if (errormsg == null) {
               // refresh assignment only if you are owner
                if (asgn.isOwner()) {
                   refreshAssignment(AssignmentId);
                } 
                
                refreshActivity(activityId);
            }

			return errormsg;
		}
		
		/**
		 * This method will display the message result to the end user
		 * 
		 * @param errormsg
		 */
		protected void showResult(String errormsg) {
		   // A non-null message means the save failed. The alert uses the handler's context, so
		   // the handler must be set by then.
		   if(errormsg != null){
    		        AlertDialog.Builder builder = new AlertDialog.Builder(handler.getContext());
    				builder.setMessage(errormsg)
    					       .setTitle(R.string.Saved)
    					       .setCancelable(true)
    					       .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
    					           // The OK button adds no action of its own beyond closing the
    					           // dialog.
    					           @Override
    					           public void onClick(DialogInterface dialog, int id) {
    					           }
    					       });
    					AlertDialog alert = builder.create();
    					alert.show();
    					// The loading dialog is dismissed only on the error path. On success,
    					// dismissing it is left to the handler.
    					if (loadingDialog != null && loadingDialog.isEnabled()) {
    					   loadingDialog.dismiss();
    					}
		   }
		   else{
  		        handler.updateSucceeded(null);
		   }
		}

		/**
		 * Runs off the main thread, so the blocking network and database work in saveAndRefresh is
		 * done here.
		 */
		@Override
		protected String doInBackground(BaseOtherAssignments... params) {
			return saveAndRefresh(params);
		}

		/**
		 * Runs on the main thread with doInBackground's result, which lets showResult build and
		 * show dialogs.
		 */
		@Override
		protected void onPostExecute(String msg){
			showResult(msg);	
		}
	}
}
