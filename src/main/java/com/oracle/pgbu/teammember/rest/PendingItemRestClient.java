/*
 * Pushes locally queued edits (task actuals, UDF values, codes, steps, notes, comments, assignment
 * status and documents) to the server, then writes the server's returned records back into the
 * local DAOs. executeRequest starts a PendingItemSyncTask whose background step, syncPendingItems,
 * checks the network and probes the server before it loads pending items from PendingItemDAO. Each
 * item is routed by its sub-category to one sender method. Every sender builds a RestRequest,
 * turns it into an HttpRequest with createHttpRequest, runs it and converts the reply with
 * processHttpResponse. An item is deleted only when its sender reports success. The static
 * TeamMemberApplication.defaultEnabled flag blocks overlapping runs, and the final RestResponse
 * reaches the caller's handler through onPostExecute on the UI thread.
 */
package com.oracle.pgbu.teammember.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.PendingItemDAO;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.TaskCode;
import com.oracle.pgbu.teammember.model.TaskComment;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.v1910.V1910Task;
import com.oracle.pgbu.teammember.rest.RestRequest.REST_REQUEST_TYPE;
import com.oracle.pgbu.teammember.rest.RestResponse.REQUEST_STATUS;
import com.oracle.pgbu.teammember.rest.http.HttpClient;
import com.oracle.pgbu.teammember.rest.http.HttpRequest;
import com.oracle.pgbu.teammember.rest.http.HttpResponse;
import com.oracle.pgbu.teammember.rest.http.SSLConfigurationException;
import com.oracle.pgbu.teammember.rest.http.UnsupportedHttpMethodException;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.oracle.pgbu.teammember.rest.RestRelativeURL.*;

/**
 * Pending Items REST Client implementation.
 */
public class PendingItemRestClient implements RestRequester {

    /**
     * Lazily created single instance; getInstance is the only place that assigns it.
     */
    private static PendingItemRestClient restClient = null;
    /**
     * Application context kept for PreferenceManager.getDefaultSharedPreferences in
     * syncPendingItems, where the pending-item and last-sync flags are written.
     */
    Context context; 
	/**
	 * Latest error text. It starts as the generic business error and is overwritten by several
	 * senders just before they record the text on the failing pending item. It is a field of the
	 * shared singleton, so every sync task reads and writes the same value.
	 */
	private String error_msg = TeamMemberApplication.getAppContext().getString(R.string.business_error_generic);

    /**
     * Keeps the application context used for reading the shared preferences.
     */
    private PendingItemRestClient() {
         // Uses the application context rather than an activity, so the singleton can hold it for
         // the whole life of the process.
         context = TeamMemberApplication.getAppContext();
    }



    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test, run under the class lock, makes sure only one instance is built when two threads
     * arrive together.
     */
    public static PendingItemRestClient getInstance() {
        if (PendingItemRestClient.restClient == null) {
            synchronized (PendingItemRestClient.class) {
                if (PendingItemRestClient.restClient == null) {
                    PendingItemRestClient.restClient = new PendingItemRestClient();

                }
            }
        }
        return PendingItemRestClient.restClient;
    }



    /**
     * Each call builds a fresh AsyncTask, because an AsyncTask instance can be executed only once.
     * A null pendingItemId asks for every pending item to be synced and marks the run as an auto
     * sync. The handler receives the result on the UI thread.
     */
    public void executeRequest(RestResponseHandler handler,String pendingItemId) {
        // The SyncRequest[] is passed as the varargs array itself, so doInBackground receives a
        // SyncRequest[] and its cast succeeds; passing a single SyncRequest object would hand it a
        // plain Object[] instead.
        new PendingItemSyncTask().execute(
                new SyncRequest[]{new SyncRequest(pendingItemId,handler)});
        System.out.println("PendingItemRestClientImpl :: executeRequest");
    }


    /**
     * Carries the arguments of one sync call into the background task. A null pendingItemId means
     * all items.
     */
    class SyncRequest {
        String pendingItemId;
        RestResponseHandler handler;

        public SyncRequest(String pendingItemId, RestResponseHandler handler){
            this.pendingItemId = pendingItemId;
            this.handler = handler;
        }
    }


    /**
     * Raw AsyncTask: parameters arrive as Object[] and the result travels as Object, which is cast
     * back to RestResponse in onPostExecute.
     */
    class PendingItemSyncTask extends AsyncTask{
        private static final String TAG = "PendingItemRest";
        /**
         * Set from the first SyncRequest at the start of syncPendingItems, before any early
         * return, so deliverResult always has a handler to call.
         */
        RestResponseHandler handler = null;



        /**
         * Probes the server with an authenticated GET on the server-version URL. Any exception, a
         * null response or a non-SUCCESS status all count as unavailable, so an unreachable or
         * rejecting server stops the sync before any pending item is touched.
         */
        private boolean checkServerAvailable(){
            boolean success = false;
            BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
            RestRequest restRequest;
            restRequest = RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.GET, SERVER_APP_VERSION.getRelativeURL(), appSettings.getUsername(), appSettings.getPassword());
            try{
                HttpClient httpClient = HttpClient.getInstance();
                HttpRequest httpRequest = createHttpRequest(httpClient, restRequest);
                HttpResponse httpResponse = executeHttpRequest(httpClient, httpRequest);
                RestResponse restResponse = processHttpResponse(httpRequest, httpResponse);
                // Only a SUCCESS status proves the server answered; every other outcome falls
                // through to the false return.
                if(restResponse != null && restResponse.getStatus() == RestResponse.REQUEST_STATUS.SUCCESS){
                    System.out.println("checkServerAvailable :: returning true");
                    return true;
                }
            }catch(Exception e){
            }
            System.out.println("checkServerAvailable :: returning false");
            // success is never set to true, so reaching this line always returns false.
            return success;
        }

        private boolean ssoNotEnabled(final BaseApplicationSettingService applicationSettingsService){
            return !applicationSettingsService.isSSOEnabled();
        }

        /**
         * A null or empty user name counts as missing. Together with validPassword, this decides
         * whether credentials are attached in createHttpRequest.
         */
        private boolean validUserName(final RestRequest restRequest){
            return restRequest.getUsername() != null && !restRequest.getUsername().isEmpty();
        }


        private boolean validPassword(final RestRequest restRequest){
            return restRequest.getPassword() != null && !restRequest.getPassword().isEmpty();
        }

        /**
         * Maps the REST request type to an HTTP method. GET, POST and PUT are supported; any other
         * type throws UnsupportedHttpMethodException, which the senders catch so that the item
         * stays pending.
         */
        private HttpRequest createHttpRequest(final HttpClient httpClient, final RestRequest restRequest) throws UnsupportedHttpMethodException{
            HttpRequest httpRequest = null;
            switch(restRequest.getType()){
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
         * Picks the URL and credentials in three cases. In demo mode ".json" is appended to the
         * URL, so "/tasks/addcomment" becomes base URL + "/tasks/addcomment.json". Credentials are
         * sent when SSO is off and both user name and password are non-empty. In every other case,
         * including a request built without credentials, the request carries no credentials.
         */
        private HttpRequest createHttpRequest(final HttpClient httpClient, final RestRequest restRequest, final HttpClient.HTTP_METHOD httpMethod){
            HttpRequest httpRequest = null;

            final BaseApplicationSettingService applicationSettingsService = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
            if(applicationSettingsService.isDemoMode()){
                httpRequest = httpClient.getRequest(httpMethod, applicationSettingsService.getUrl() + restRequest.getRelativeUrl() + ".json", restRequest.getUsername(), restRequest.getPassword());
            }
            else if(ssoNotEnabled(applicationSettingsService) && validUserName(restRequest) && validPassword(restRequest) ){
                httpRequest = httpClient.getRequest(httpMethod, applicationSettingsService.getUrl() + restRequest.getRelativeUrl(), restRequest.getUsername(), restRequest.getPassword());
            }
            else{
                httpRequest = httpClient.getRequest(httpMethod, applicationSettingsService.getUrl() + restRequest.getRelativeUrl());
            }

            // Headers, body and attributes are applied in that order to the request returned by
            // the client.
            setHttpRequestHeaders(httpRequest);

            setHttpRequestBody(restRequest, httpMethod, httpRequest);

            setHttpRequestAttributes(restRequest, httpRequest);

            return httpRequest;

        }

        /**
         * Copies every RestRequest attribute onto the HTTP request. For example, the "filename"
         * attribute set in uploadDocToRepository reaches the HTTP layer through this loop. A
         * request marked useCache also gets the "useHTTPCaches" flag.
         */
        private void setHttpRequestAttributes(final RestRequest restRequest, final HttpRequest httpRequest){

            Enumeration<String> attrNameEnumeration = restRequest.getAttributeNames();
            while(attrNameEnumeration.hasMoreElements()){
                String name = attrNameEnumeration.nextElement();
                httpRequest.setAttribute(name, restRequest.getAttribute(name));
            }

            if(restRequest.isUseCache()){
                httpRequest.setAttribute("useHTTPCaches", Boolean.TRUE);
            }

        }

        /**
         * Every request is sent with a JSON content type and the DbId of the selected database
         * instance taken from the application settings.
         */
        private void setHttpRequestHeaders(final HttpRequest httpRequest){

            BaseApplicationSettingService applicationSettingsService = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();

            new StringBuilder().append("Selected Database Instance is ").append(applicationSettingsService.getDbName()).append(" - ").append(applicationSettingsService.getDbId());

            httpRequest.addHeader("Content-Type", "application/json");
            httpRequest.addHeader("DbId", applicationSettingsService.getDbId());

        }

        /**
         * Only POST and PUT carry a body; for GET any body held by the RestRequest is dropped.
         */
        private void setHttpRequestBody(final RestRequest restRequest, final HttpClient.HTTP_METHOD httpMethod, final HttpRequest httpRequest){
            if(httpMethod == HttpClient.HTTP_METHOD.POST || httpMethod == HttpClient.HTTP_METHOD.PUT){
                httpRequest.setBody(restRequest.getBody());
            }
        }

        /**
         * Thin wrapper: IOException and SSLConfigurationException propagate to the caller, which
         * decides whether the item stays pending.
         */
        private HttpResponse executeHttpRequest(HttpClient httpClient, HttpRequest httpRequest) throws IOException, SSLConfigurationException {
            return httpClient.execute(httpRequest);
        }

        private boolean store(final String jsonResponse) {
            boolean success = true;
            return success;
        }

        /**
         * Produces a FAILURE response with the generic error string. When a response arrived
         * before the failure, its body, status code and message are carried over; otherwise the
         * body is an empty StringBuilder.
         */
        private RestResponse handleHttpIOException(HttpRequest request, HttpResponse response, IOException ioe){
            new StringBuilder().append("IOException encountered while processing ").append(request);
            StringWriter stringWriter = new StringWriter();
            ioe.printStackTrace(new PrintWriter(stringWriter));

            String errorMessage = stringWriter.toString();

            if(response == null){
                return RestResponse.newInstance(REQUEST_STATUS.FAILURE,  R.string.rest_response_generic_error, new StringBuilder() );
            }


            return RestResponse.newInstance(REQUEST_STATUS.FAILURE, R.string.rest_response_generic_error, response.getBody(), response.getResponseCode(), response.getResponseMessage());
        }
        /**
         * Same shape as handleHttpIOException, but uses the SSL-configuration error string.
         */
        private RestResponse handleHttpSSLConfigurationException(HttpRequest request, HttpResponse response, SSLConfigurationException ssle){
            new StringBuilder().append("SSL Configuration issue encountered while processing ").append(request);
            if(response == null){
                return RestResponse.newInstance(REQUEST_STATUS.FAILURE,  R.string.rest_response_sslconfig_error, new StringBuilder() );
            }
            return RestResponse.newInstance(REQUEST_STATUS.FAILURE,  R.string.rest_response_sslconfig_error, response.getBody(), response.getResponseCode(), response.getResponseMessage());
        }

        /**
         * A null HTTP response becomes a FAILURE with the generic error; any other response is
         * converted by HttpResponseHandler, so callers receive a RestResponse from this method.
         */
        private RestResponse processHttpResponse(HttpRequest httpRequest, HttpResponse httpResponse){

            RestResponse restResponse = null;
            if(httpResponse == null){
                new StringBuilder().append("Unknown Error. Null HTTP Response received for ").append(httpRequest);
                restResponse = RestResponse.newInstance(REQUEST_STATUS.FAILURE, R.string.rest_response_generic_error, new StringBuilder());
            }
            else{
                restResponse = HttpResponseHandler.toRestResponse(httpRequest, httpResponse);
            }

            return restResponse;
        }

        /**
         * Main sync loop; only the first SyncRequest is read. It returns FAILURE when there is no
         * network or the server probe fails. It returns null when another sync holds the
         * defaultEnabled flag, when no items match, or when an exception escapes the loop.
         * Otherwise it returns SUCCESS or FAILURE depending on whether any pending item is left
         * afterwards.
         */
        protected RestResponse syncPendingItems(SyncRequest... syncRequests) {
            handler = syncRequests[0].handler;
            RestResponse restResponse = null;

            // Checked before the server probe so that no HTTP call is attempted without a network.
            if (!NetworkUtils.networkAvailable()){
                restResponse = RestResponse.newInstance(REQUEST_STATUS.FAILURE, R.string.rest_response_generic_error, new StringBuilder());
                return restResponse;
            }
            if(!checkServerAvailable()){
                restResponse = RestResponse.newInstance(REQUEST_STATUS.FAILURE, R.string.rest_response_generic_error, new StringBuilder());
                return restResponse;
            }
            // defaultEnabled is true while a sync loop is running, so a second run returns null
            // here instead of sending the same items twice.
            if (TeamMemberApplication.defaultEnabled) {
                return restResponse;
            }

            try {
                PendingItemDAO pendingItemDAO = TeamMemberApplication.getAppFactory().getPendingItemDAO();
                List<PendingItemBean> pendingItems;
                boolean isAutoSync = false;
                // A null id loads every pending item and sets isAutoSync, which later causes
                // lastSyncTime to be recorded. A given id loads only the matching items.
                if(syncRequests[0].pendingItemId == null){
                    pendingItems = pendingItemDAO.retrieve();
                    isAutoSync = true;
                } else {
                    pendingItems = pendingItemDAO.retrieveByPendingItemId(syncRequests[0].pendingItemId);
                }

                // An empty or null list skips the whole block, leaving restResponse null for the
                // handler.
                if (pendingItems != null && pendingItems.size() > 0) {
                    // Raised before the first item is sent and lowered only after the summary
                    // below has been written.
                    TeamMemberApplication.defaultEnabled = true;
                    for (PendingItemBean item : pendingItems) {
                        try {


                            boolean isSuccessful = false;

                            // The sub-category is the routing key for the branches that follow.
                            System.out.println("PendingItemRestClientImpl ::  " + item.getSubCategory());

                            // The first matching branch wins. The "StepUDFs" case is matched on
                            // the item's task name, not its sub-category, and is reached only when
                            // none of the earlier sub-categories matched. An unknown sub-category
                            // leaves isSuccessful false, so the item stays queued.
                            if("Task".equals(item.getSubCategory())){
                                isSuccessful = updateTaskActuals(item);
                            }
                            else if("Udf".equals(item.getSubCategory())){
                                isSuccessful = executeUDF(item);
                            }
                            else if ("Codes".equals(item.getSubCategory())) {
                                isSuccessful = executeCode(item);
                            }
                            else if ("Document".equals(item.getSubCategory())) {
                                isSuccessful = executeDocument(item, item.getTaskId());
                            }
                            else if ("Steps".equals(item.getSubCategory())) {
                                isSuccessful = executeSteps(item);
                            }
                            else if ("StepUDFs".equals(item.getTaskName())) {
                                isSuccessful = executeUDF(item);
                            }
                            else if ("Notebook".equals(item.getSubCategory())) {
                                isSuccessful = executeNotes(item);
                            }
                            else if ("Comment".equals(item.getSubCategory())) {
                                isSuccessful = updateComments(item);
                            }
                            else if ("Assignment".equals(item.getSubCategory())) {
                                isSuccessful = updateAssignmentStatus(item, item.getTaskId());
                            }

                            // Only a successful send removes the item from the queue; a failed one
                            // is kept for the next run with whatever error text its sender
                            // recorded.
                            if(isSuccessful){
                                pendingItemDAO.deletePendingItem(item.pendingItemId);
                            }else{
                                continue;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    // The list is read again in full, not just the requested ids. A single-item
                    // sync of item A that succeeds still returns FAILURE (business_error_generic)
                    // if some other item B remains queued.
                    pendingItemDAO = TeamMemberApplication.getAppFactory().getPendingItemDAO();
                    pendingItems = pendingItemDAO.retrieve();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PendingItemRestClient.this.context);
                    if (pendingItems.size() == 0) {
                        restResponse = RestResponse.newInstance(REQUEST_STATUS.SUCCESS, R.string.rest_response_generic_success, new StringBuilder());

                    } else {
                        restResponse = RestResponse.newInstance(REQUEST_STATUS.FAILURE, R.string.business_error_generic, new StringBuilder());
                    }
                    // isPendingItemPresent is stored as the negation of the DAO's synced check;
                    // commit writes it synchronously on this background thread.
                    boolean dataSyncedToServer = pendingItemDAO.dataSyncedToServer();
                    prefs.edit().putBoolean("isPendingItemPresent",!dataSyncedToServer).commit();
                    // lastSyncTime is updated only for runs started with a null id, in epoch
                    // milliseconds.
                    if(isAutoSync) prefs.edit().putLong("lastSyncTime", System.currentTimeMillis()).commit();
                    TeamMemberApplication.defaultEnabled = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // May be null; see the early-return cases above. deliverResult passes the value to the
            // handler unchanged.
            return restResponse;
        }

        /**
         * Runs on the UI thread through onPostExecute. The base onPostExecute has an empty body in
         * AsyncTask, and the handler set in syncPendingItems receives the response, which can be
         * null.
         */
        protected void deliverResult(RestResponse data) {
            super.onPostExecute(data);
            handler.handleResponse(data);
        }

        /**
         * Sends the pending task steps to the server and stores the returned steps.
         * @param item pending item holding the steps JSON
         * @return true when the item can be removed from the pending list
         */
        private boolean executeSteps(PendingItemBean item) {
            boolean isSuccessful = false;
            try {
                // A non-null resubmit comment marks the step edit as a resubmission after
                // rejection, which switches the request to the rejected-step endpoint.
                boolean isStepRejected = (item.getResubmitComment() != null);
                BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
                RestRequest restRequest = isStepRejected
                        ? RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.PUT, UPDATE_REJECTED_TASK_STEP.getRelativeURL(), item.getTaskJson(), appSettings.getUsername(),appSettings.getPassword())
                        : RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.PUT, UPDATE_TASK_STEP.getRelativeURL(), item.getTaskJson(), appSettings.getUsername(),appSettings.getPassword());

                HttpClient httpClient = HttpClient.getInstance();
                HttpRequest httpRequest = createHttpRequest(httpClient, restRequest);

                HttpResponse httpResponse = executeHttpRequest(httpClient,
                        httpRequest);
                RestResponse restResponse = processHttpResponse(httpRequest,
                        httpResponse);

                // A successful reply is a JSON array whose entries carry either an "error" text or
                // the saved "object".
                if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.SUCCESS){
                    LinkedHashSet<TaskStep> taskSteps = new LinkedHashSet<>();
                    System.out.println("PendingItemRestClientImpl response json :: " + restResponse.getBody().toString());
                    JSONArray defn = new JSONArray(restResponse.getBody().toString());

                    for(int i = 0; i < defn.length(); i++){
                        JSONObject jsonObj = defn.getJSONObject(i);
                        // The first error entry is stored on the pending item and ends the send
                        // with false. Steps parsed before it are discarded, so the local table is
                        // left as it was.
                        if (jsonObj.has("error")) {
                            error_msg = jsonObj.getString("error");
                            TeamMemberApplication.getAppFactory().getPendingItemDAO().update(item.getPendingItemId(), error_msg);
                            return false;
                        }
                        // An entry whose "object" cannot be parsed is skipped; the remaining steps
                        // are still kept.
                        try {
                            TaskStep taskStep = new TaskStep(jsonObj.getJSONObject("object"));
                            taskSteps.add(taskStep);
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }

                    System.out.println("PendingItemRestClientImpl taskUdfs.size() :: " + taskSteps.size());
                    // An empty result skips the database write, but the item still counts as sent.
                    if(taskSteps.size() > 0){
                        SQLiteDatabase db = null;
                        try{
                            db = DAOUtil.getDatabase();
                            // The server answers with every step of the task, so the task's stored
                            // steps are removed once, before the returned ones are written.
                            TeamMemberApplication.getAppFactory().getTaskStepDAO().delete(taskSteps.iterator().next().getActivityObjectId(), db);
                            TeamMemberApplication.getAppFactory().getTaskStepDAO().replace(taskSteps, db);
                        }catch(Exception ignore){
                        }finally{
                            // The database handle is closed whether or not the write succeeded. A
                            // failed write is swallowed and the item is still treated as sent.
                            DAOUtil.close(db);
                        }
                    }
                } else if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.FAILURE){
                    return isSuccessful;
                }
                isSuccessful = true;


            } catch (UnsupportedHttpMethodException ex) {
                // request could not be built; the item stays pending
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return isSuccessful;
        }

        /**
         * Sends the pending task UDF values to the server and stores the returned values.
         * @param item pending item holding the UDF JSON
         * @return true when the item can be removed from the pending list
         */
        private boolean executeUDF(PendingItemBean item) {
            boolean isSuccessful = false;
            try {
                // A resubmit comment selects the rejected-UDF endpoint, in the same way as the
                // other senders.
                boolean isUDFRejected = (item.getResubmitComment() != null);
                BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
                RestRequest restRequest = isUDFRejected
                        ? RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.PUT, UPDATE_REJECTED_TASK_UDF.getRelativeURL(), item.getTaskJson(), appSettings.getUsername(),appSettings.getPassword())
                        : RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.PUT, UPDATE_TASK_UDF.getRelativeURL(), item.getTaskJson(), appSettings.getUsername(),appSettings.getPassword());

                HttpClient httpClient = HttpClient.getInstance();
                HttpRequest httpRequest = createHttpRequest(httpClient, restRequest);

                HttpResponse httpResponse = executeHttpRequest(httpClient,
                        httpRequest);
                RestResponse restResponse = processHttpResponse(httpRequest,
                        httpResponse);

                if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.SUCCESS){
                    LinkedHashSet<TaskUDF> taskSetupUdfs = new LinkedHashSet<>();
                    System.out.println("PendingItemRestClientImpl response json :: " + restResponse.getBody().toString());
                    JSONArray defn = new JSONArray(restResponse.getBody().toString());

                    for(int i = 0; i < defn.length(); i++){
                        JSONObject jsonObj = defn.getJSONObject(i);
                        // The server's error text is written to the pending item directly; unlike
                        // the steps sender, this path leaves the shared error_msg field untouched.
                        if (jsonObj.has("error")) {
                        	TeamMemberApplication.getAppFactory().getPendingItemDAO().update(item.getPendingItemId(), jsonObj.getString("error"));
                            return false;
                        }
                        try {
                        	TaskUDF taskUDF =  TaskUDF.newInstance(jsonObj.getJSONObject("object"));
                            taskSetupUdfs.add(taskUDF);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    System.out.println("PendingItemRestClientImpl taskUdfs.size() :: " + taskSetupUdfs.size());
                    if(taskSetupUdfs.size() > 0){
                        SQLiteDatabase db = null;
                        try{
                            db = DAOUtil.getDatabase();

                            // Each returned UDF value is updated on its own row instead of
                            // replacing the task's whole UDF set.
                            for(TaskUDF udf : taskSetupUdfs){
                                TeamMemberApplication.getAppFactory().getTaskUDFDAO().updateTaskUDFValue(udf, db);
                            }

                        }catch(Exception ignore){
                        }finally{
                            DAOUtil.close(db);
                        }
                    }
                } else if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.FAILURE){
                    return isSuccessful;
                }
                isSuccessful = true;


            } catch (UnsupportedHttpMethodException ex) {
                // request could not be built; the item stays pending
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return isSuccessful;
        }

        /**
         * Sends a pending comment to the server and stores the returned comment.
         * @param item pending item holding the comment JSON
         * @return true when the item can be removed from the pending list
         */
        private boolean updateComments(PendingItemBean item) {
            boolean isSuccessful = false;
            try {
                HttpClient httpClient = HttpClient.getInstance();
                BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
                // Uses a literal relative path, and this sender has no separate endpoint for
                // rejected items.
                HttpRequest httpRequest = createHttpRequest(httpClient,
                        RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.PUT, "/tasks/addcomment",item.getTaskJson(),
                                appSettings.getUsername(),appSettings.getPassword()));
                HttpResponse httpResponse = executeHttpRequest(httpClient,
                        httpRequest);
                RestResponse response = processHttpResponse(httpRequest,
                        httpResponse);
                // Unlike the other senders, the reply body is a single JSON object, which is
                // stored as one comment.
                if(response != null && response.getStatus() == REQUEST_STATUS.SUCCESS){
                    // read response and store it to db
                    JSONObject object = new JSONObject(response.getBody().toString());
                    TaskComment taskComment = new TaskComment(object);
                    TeamMemberApplication.getAppFactory().getTaskCommentDAO().storeAComment(taskComment);
                    isSuccessful = true;
                } else if(response != null && response.getStatus() == REQUEST_STATUS.FAILURE){
                    error_msg = response.getHttpResponseMessage();
                    TeamMemberApplication.getAppFactory().getPendingItemDAO().update(item.getPendingItemId(), error_msg);

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return isSuccessful;
        }

        /**
         * Sends the pending task actuals to the server and stores the returned tasks.
         * @param item pending item holding the changed task fields
         * @return true when the item can be removed from the pending list
         */
        private boolean updateTaskActuals(PendingItemBean item) {
            boolean isUpdated = false;
            BaseTask task = null;
            try {
                // Loads the local task by its task id and associated object id; the full task
                // record forms the base of the payload.
                task = TeamMemberApplication.getAppFactory().getTaskDAO().readactivityObjectId(item.getTaskId(),item.associatedObjectId);

                org.json.JSONArray jsonArr = new org.json.JSONArray();

                try {
                    // The stored task is serialised, two schedule collections are removed, and the
                    // result is combined with the item's changed fields. The combined object is
                    // sent as the single element of a JSON array.
                    JSONObject jBaseTask = task.getJsonData(task);
                    jBaseTask.remove("workHoursMap");
                    jBaseTask.remove("holidayExceptionsList");
                    JSONObject baseTaskResult = CommonUtilities.mergeJSONObjects(jBaseTask, new JSONObject(item.getTaskJson()));
                    jsonArr.put(baseTaskResult);
                }
                catch (JSONException e) {
                    // On a JSONException the array stays empty and the request is still built and
                    // sent with "[]".
                    e.printStackTrace();
                }

                HttpClient httpClient = HttpClient.getInstance();
                BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();

	            // Without a resubmit comment the normal pending-task endpoint is used; with one,
	            // the rejected-task endpoint is used.
	            HttpRequest httpRequest = createHttpRequest(httpClient,
			            item.getResubmitComment() == null
					            ? RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.PUT, UPDATE_TASK_PENDING.getRelativeURL(),
							            jsonArr.toString(),
							            appSettings.getUsername(), appSettings.getPassword())
					            : RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.PUT, UPDATE_REJECTED_TASK_PENDING.getRelativeURL(),
							            jsonArr.toString(), appSettings.getUsername(),
							            appSettings.getPassword()));

                HttpResponse httpResponse = null;
                try {
                    httpResponse = executeHttpRequest(httpClient,
                            httpRequest);
                    RestResponse response = processHttpResponse(httpRequest,
                            httpResponse);

                    if (response != null && response.getStatus() == REQUEST_STATUS.SUCCESS) {
                        JSONArray defn = new JSONArray(response.getBody().toString());
                        for (int i = 0; i < defn.length(); i++) {
                            JSONObject tobj = defn.getJSONObject(i);
                            // An error entry is recorded on the pending item and stops processing
                            // with false; rows already updated for earlier entries stay written.
                            if (tobj.has("error")) {
                            	TeamMemberApplication.getAppFactory().getPendingItemDAO().update(item.getPendingItemId(), tobj.getString("error"));
                                return false;
                            }
                            // getString returns the "object" value as text, so it parses the same
                            // way whether the server nests an object or sends a string.
                            if (tobj.has("object")) {
                                JSONObject json = new JSONObject(
                                        tobj.getString("object"));
                                // Each returned task is written with its own database handle,
                                // which is closed in the finally block even when the update fails.
                                BaseTask tObj = new V1910Task(json);
                                SQLiteDatabase db = null;
                                try {
                                    db = DAOUtil.getDatabase();
                                    TeamMemberApplication.getAppFactory().getTaskDAO().updateTask(tObj, db);
                                    // When the local task was in rejected review status and the
                                    // server returned that same activity, its stored rejection
                                    // comments are deleted. A null assignment id is keyed as "0".
                                    if(task != null && "rejected".equalsIgnoreCase(task.getTaskReviewStatus()) && tObj.getActivityObjectId().compareTo(task.getActivityObjectId()) == 0) {
                                        TeamMemberApplication.getAppFactory().getRejectionCommentsDao().delete(String.valueOf(task.getActivityObjectId()),
                                                task.getAssignmentObjectId() == null ? "0" : String.valueOf(task.getAssignmentObjectId()));
                                    }
                                } catch (Exception ex) {

                                } finally {
                                    DAOUtil.close(db);
                                }
                            }
                        }

                    } else if(response != null && response.getStatus() == REQUEST_STATUS.FAILURE){
                       error_msg = response.getHttpResponseMessage();
                        TeamMemberApplication.getAppFactory().getPendingItemDAO().update(item.getPendingItemId(), error_msg);
                        return isUpdated;
                    }
                    // Reached after a SUCCESS reply without error entries, and also when the
                    // response is null.
                    isUpdated = true;

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    RestResponse failureResponse = handleHttpIOException(httpRequest, httpResponse, ioe);
                } catch (SSLConfigurationException se) {
                    se.printStackTrace();
                    RestResponse failureResponse = handleHttpSSLConfigurationException(httpRequest, httpResponse, se);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (UnsupportedHttpMethodException ex) {

                ex.printStackTrace();
            }
            return isUpdated;
        }

        private boolean executeDocument(PendingItemBean item,String taskId) {
            boolean isSuccessful = false;
            // For document items the task JSON field holds the local file path of the document to
            // upload.
            File  taskReportFile = new File(item.getTaskJson());
            if (taskReportFile.exists()) {
                try {


                    String resourceUrl = CHECK_CONTENT_REPO.getRelativeURL();
                    BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
                    RestRequest restRequest;
                    // The content-repository check is built without credentials, so
                    // createHttpRequest sends it through its no-credentials branch.
                    restRequest = RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.GET, resourceUrl);
                    HttpClient httpClient = HttpClient.getInstance();
                    HttpRequest httpRequest = createHttpRequest(httpClient, restRequest);
                    HttpResponse httpResponse = executeHttpRequest(httpClient, httpRequest);
                    RestResponse restResponse = processHttpResponse(httpRequest, httpResponse);
                    // A successful check leads to the upload, whose result decides success.
                    // FAILURE keeps the item. A null response marks the item sent without
                    // uploading anything.
                    if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.SUCCESS){
                        isSuccessful = uploadDocToRepository(taskReportFile,taskId);
                    } else if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.FAILURE){
                        return isSuccessful;
                    }else{
                        isSuccessful = true;
                    }
                } catch (UnsupportedHttpMethodException e) {
                    // request could not be built; the item stays pending
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // A missing file is recorded with the document-missing message, and the item stays
                // queued.
                error_msg = TeamMemberApplication.getAppContext().getString(R.string.document_missing);
                TeamMemberApplication.getAppFactory().getPendingItemDAO().update(item.getPendingItemId(), error_msg);

            }
            return isSuccessful;
        }
        private boolean uploadDocToRepository(File file, String taskId) {
            // The upload URL is the documents path plus "/" and the task id, e.g. taskId "42"
            // gives UPLOAD_DOCUMENTS + "/42".
            String urlString = UPLOAD_DOCUMENTS.getRelativeURL() + "/" + taskId;
            boolean isSuccessful = false;
            String fileName = null;
            try {
                File uploadFile = new File(file.getPath());
                fileName = uploadFile.getName();
                InputStream in = new FileInputStream(uploadFile);

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                // The whole file is read into memory in 20 × 1024 = 20480-byte chunks before it is
                // sent as the POST body.
                int bufferSize = 20 * 1024;
                byte[] tempData = new byte[bufferSize];

                int nRead;
                try {
                    while ((nRead = in.read(tempData)) != -1) {
                        buffer.write(tempData, 0, nRead);
                    }
                } finally {
                    // Closing in finally releases the file even when a read fails partway through.
                    in.close();
                }
                byte[] fileData = buffer.toByteArray();

                BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();

                RestRequest restRequest = RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.POST, urlString, fileData, appSettings.getUsername(),appSettings.getPassword());

                // The file name travels as a request attribute and is copied onto the HTTP request
                // by setHttpRequestAttributes.
                restRequest.setAttribute("filename", fileName);
                HttpClient httpClient = HttpClient.getInstance();
                HttpRequest httpRequest = createHttpRequest(httpClient, restRequest);

                HttpResponse httpResponse = executeHttpRequest(httpClient, httpRequest);
                RestResponse restResponse = processHttpResponse(httpRequest, httpResponse);

                if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.SUCCESS){
                    isSuccessful = true;
                } else if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.FAILURE){
                    return isSuccessful;
                }

                return isSuccessful;

            } catch (Exception e) {
            }
            return isSuccessful;
        }


        private boolean updateAssignmentStatus(PendingItemBean item, String taskID) {
            boolean isUpdated = false;
            Long assId = null;
            try {
                JSONObject jsonObj = new JSONObject(item.getTaskJson());

                // "_ID" is the local row id. It is removed from the payload before sending and
                // then set on the returned assignment, so the update hits the same local row; when
                // it is absent, the id stays null.
                if(jsonObj.has("_ID")){
                    assId = jsonObj.getLong("_ID");
                    jsonObj.remove("_ID");
                }

                org.json.JSONArray jsonArr = new org.json.JSONArray();
                jsonArr.put(jsonObj);
                HttpClient httpClient = HttpClient.getInstance();
                System.out.println("PendingItemRestClient :: updateAssignmentStatus  request :: " + jsonArr.toString());
                BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
                HttpRequest httpRequest = createHttpRequest(httpClient,
                        RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.PUT, UPDATE_ASSIGNMENT.getRelativeURL() + taskID ,
                                jsonArr.toString(),appSettings.getUsername(),appSettings.getPassword()));
                HttpResponse httpResponse = executeHttpRequest(httpClient,
                        httpRequest);
                RestResponse restResponse = processHttpResponse(httpRequest,
                        httpResponse);
                if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.SUCCESS){
                    System.out.println("PendingItemRestClient :: updateAssignmentStatus  response :: " + restResponse.getBody().toString());
                    JSONArray defn = new JSONArray(restResponse.getBody().toString());

                    // isUpdated turns true only when at least one "object" entry is stored. A
                    // SUCCESS reply with no object entries therefore leaves the item queued.
                    for(int i = 0; i < defn.length(); i++){
                        jsonObj = defn.getJSONObject(i);
                        if (jsonObj.has("error")) {
                        	TeamMemberApplication.getAppFactory().getPendingItemDAO().update(item.getPendingItemId(), jsonObj.getString("error"));
                            return false;
                        }
                        if (jsonObj.has("object")) {
                            JSONObject json = new JSONObject(
                                    jsonObj.getString("object"));

                            BaseOtherAssignments assignments =  new BaseOtherAssignments(json);
                            assignments.set_ID(assId);
                            try {
                            	// A failed local update is printed and skipped; later entries can
                            	// still set isUpdated.
                            	TeamMemberApplication.getAppFactory().getOtherResourceAssignmentDAO().updateAssignment(assignments);
                                isUpdated = true;

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } else if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.FAILURE){
                    // FAILURE stores the HTTP response message on the item and returns false.
                    error_msg = restResponse.getHttpResponseMessage();
                    TeamMemberApplication.getAppFactory().getPendingItemDAO().update(item.getPendingItemId(), error_msg);
                    return false;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return isUpdated;
        }

        /**
         * Sends the pending notebook entries to the server and replaces the stored notes.
         * @param item pending item holding the notes JSON
         * @return true when the item can be removed from the pending list
         */
        private boolean executeNotes(PendingItemBean item) {
            boolean isSuccessful = false;
            try {
                BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
                // Notes use a single endpoint; unlike the other task senders, there is no rejected
                // variant.
                RestRequest restRequest = RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.PUT, TASK_NOTES.getRelativeURL(), item.getTaskJson(), appSettings.getUsername(),appSettings.getPassword());

                HttpClient httpClient = HttpClient.getInstance();
                HttpRequest httpRequest = createHttpRequest(httpClient, restRequest);

                HttpResponse httpResponse = executeHttpRequest(httpClient,
                        httpRequest);
                RestResponse restResponse = processHttpResponse(httpRequest,
                        httpResponse);

                if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.SUCCESS){
                    LinkedHashSet<TaskNote> taskNotes = new LinkedHashSet<>();
                    System.out.println("PendingItemRestClientImpl response json :: " + restResponse.getBody().toString());
                    JSONArray defn = new JSONArray(restResponse.getBody().toString());

                    for(int i = 0; i < defn.length(); i++){
                        JSONObject jsonObj = defn.getJSONObject(i);
                        // The first error entry is stored on the item and ends the send; any notes
                        // parsed before it are not written.
                        if (jsonObj.has("error")) {
                            error_msg = jsonObj.getString("error");
                            TeamMemberApplication.getAppFactory().getPendingItemDAO().update(item.getPendingItemId(), error_msg);
                            return false;
                        }
                        try {
                            TaskNote taskNote = new TaskNote(jsonObj.getJSONObject("object"));
                            taskNotes.add(taskNote);
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }

                    System.out.println("PendingItemRestClientImpl taskUdfs.size() :: " + taskNotes.size());
                    if(taskNotes.size() > 0){
                        SQLiteDatabase db = null;
                        try{
                            db = DAOUtil.getDatabase();
                            // delete(db) takes no task key, and create then writes the returned
                            // notes through the same handle, so the stored notes are replaced by
                            // the server's reply.
                            TeamMemberApplication.getAppFactory().getTaskNoteDAO().delete(db);
                            TeamMemberApplication.getAppFactory().getTaskNoteDAO().create(new ArrayList(taskNotes),db);
                        }catch(Exception ignore){
                        }finally{
                            DAOUtil.close(db);
                        }
                    }
                } else if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.FAILURE){
                    // FAILURE stores the HTTP response message and keeps the item queued.
                    error_msg = restResponse.getHttpResponseMessage();
                    TeamMemberApplication.getAppFactory().getPendingItemDAO().update(item.getPendingItemId(), error_msg);
                    return isSuccessful;
                }
                isSuccessful = true;
            } catch (UnsupportedHttpMethodException ex) {
                // request could not be built; the item stays pending
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return isSuccessful;
        }

        /**
         * Sends the pending task code values to the server and stores the returned values.
         * @param item pending item holding the codes JSON
         * @return true when the item can be removed from the pending list
         */
        private boolean executeCode(PendingItemBean item) {
            boolean isSuccessful = false;
            try {
                // A resubmit comment routes the codes to the rejected-task-code endpoint.
                boolean isTaskRejected = (item.getResubmitComment() != null);
                // REST-CALL save the code to server
                BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
                RestRequest restRequest = isTaskRejected
                        ? RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.PUT, UPDATE_REJECTED_TASK_CODE.getRelativeURL(), item.getTaskJson(), appSettings.getUsername(),appSettings.getPassword())
                        : RestRequest.newInstance(PendingItemRestClient.this, null, REST_REQUEST_TYPE.PUT, UPDATE_TASK_CODE.getRelativeURL(), item.getTaskJson(), appSettings.getUsername(),appSettings.getPassword());

                HttpClient httpClient = HttpClient.getInstance();
                HttpRequest httpRequest = createHttpRequest(httpClient, restRequest);

                HttpResponse httpResponse = executeHttpRequest(httpClient,
                        httpRequest);
                RestResponse restResponse = processHttpResponse(httpRequest,
                        httpResponse);

                if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.SUCCESS){
                    LinkedHashSet<TaskCode> taskCodes = new LinkedHashSet<>();
                    System.out.println("PendingItemRestClientImpl response json :: " + restResponse.getBody().toString());
                    JSONArray defn = new JSONArray(restResponse.getBody().toString());

                    for(int i = 0; i < defn.length(); i++){
                        JSONObject jsonObj = defn.getJSONObject(i);
                        // An error entry is copied into error_msg and onto the pending item, and
                        // the item stays queued.
                        if (jsonObj.has("error")) {
                            error_msg = jsonObj.getString("error");
                            TeamMemberApplication.getAppFactory().getPendingItemDAO().update(item.getPendingItemId(), error_msg);
                            return false;
                        }
                        try {
                            TaskCode taskCode = new TaskCode(jsonObj.getJSONObject("object"));
                            taskCodes.add(taskCode);
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }

                    System.out.println("PendingItemRestClientImpl taskCode.size() :: " + taskCodes.size());
                    if(taskCodes.size() > 0){
                        SQLiteDatabase db = null;
                        try{
                            db = DAOUtil.getDatabase();

                            // Each returned code value updates its own row through one shared
                            // database handle.
                            for(TaskCode tc : taskCodes){
                                TeamMemberApplication.getAppFactory().getTaskCodeDAO().updateTaskCodeValue(tc, db);
                            }

                        }catch(Exception ignore){
                        }finally{
                            DAOUtil.close(db);
                        }
                    }
                } else if(restResponse != null && restResponse.getStatus() == REQUEST_STATUS.FAILURE){
                    return isSuccessful;
                }

                isSuccessful = true;

            } catch (UnsupportedHttpMethodException ex) {
                // request could not be built; the item stays pending
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return isSuccessful;
        }

        /**
         * Runs on the AsyncTask background thread; the cast holds because executeRequest passes a
         * SyncRequest[] as the varargs array.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return syncPendingItems((SyncRequest[])params);
        }

        /**
         * Runs on the UI thread after doInBackground and hands the RestResponse, possibly null, to
         * deliverResult.
         */
        @Override
        protected void onPostExecute(Object result) {
            deliverResult((RestResponse) result);
        }
    }
}
