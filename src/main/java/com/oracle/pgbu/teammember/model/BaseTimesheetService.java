/*
 * Loads, saves, submits and withdraws timesheets by sending REST requests, or by writing to local
 * DAOs when the app is in demo mode. Each public operation first checks that application settings
 * are initialized, then reads subordinate-resource flags from the "version.info" shared
 * preferences to choose between the current-user URL and a subordinate's URL. The request,
 * together with an inner response handler, goes to the shared REST request handler. The retrieval
 * handler parses the reply into a Timesheet and replaces the stored copy through store before
 * notifying the load handler. The save handler records formatted time stamps in
 * serverTimeSubmission and serverTimeSave, which the two getters expose.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.TSAssignmentDAO;
import com.oracle.pgbu.teammember.dao.TSNonWorksDAO;
import com.oracle.pgbu.teammember.dao.TSResourceHoursDAO;
import com.oracle.pgbu.teammember.dao.TimesheetDAO;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.utils.LogUtils;
import com.oracle.pgbu.teammember.utils.TimesheetStatusEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTimesheetService implements TimesheetService, RestRequester {

    private static final String TAG                 = "TimesheetService";

    /**
     * Shared instance created lazily by getInstance; it stays null until the first call.
     */
    private static BaseTimesheetService timesheetService   = null;

    /**
     * Set by SaveTimesheetRequestResponseHandler after a POST, or after any successful request
     * when approval is auto-submission; the value is the current date formatted with sm.
     */
    public String serverTimeSubmission   = null;
    /**
     * Set by SaveTimesheetRequestResponseHandler after a PUT, or after any successful request when
     * approval is auto-submission; the value is the current date formatted with sm.
     */
    public String serverTimeSave         = null;
    /**
     * Month abbreviation, two-digit day and four-digit year, with English month names regardless
     * of the device locale; the response handlers share this one formatter for both time stamps.
     */
    public SimpleDateFormat sm           = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);

    /**
     * Casts the settings service so that demo mode, user name and password can be read; it assumes
     * the factory returns a BaseApplicationSettingService.
     */
    private BaseApplicationSettingService getBaseAppStngSvc() {
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    static public synchronized BaseTimesheetService getInstance() {

        if(timesheetService == null) {
            timesheetService = new BaseTimesheetService();
        }
        return timesheetService;
    }

    private TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
        return (TSBaseGlobalApplicationSetting) getApplicationFactory().getTSGlobalApplicationSettingService();
    }

    private void updateTimeSheetDao(final Timesheet timesheet, final DataUpdateHandler<Timesheet> dataUpdateHandler, boolean timesheetSubmissionRequested){

        TSAssignmentDAO tsAssignmentDAO = getApplicationFactory().getTSAssignmentDAO();
        TSNonWorksDAO tsNonWorksDAO = getApplicationFactory().getTSNonWorksDAO();
        TSResourceHoursDAO tsResourceHoursDAO = getApplicationFactory().getTSResourceHoursDAO();

        List<TSAssignment> tsAssignmentList = timesheet.getTimesheetData().getTsAssignments();
        List<TSNonWorks> tsNonWorksList= timesheet.getTimesheetData().getTsNonWorks();

        // The hours are copied into a fresh list and the copy is iterated, so update never walks
        // the assignment's own list.
        for(TSAssignment tsAsgmt : tsAssignmentList){
            List<TSResourceHours> tsResourceHoursList = new ArrayList<>();
            tsResourceHoursList.addAll(tsAsgmt.getTsResourceHours());
            for(TSResourceHours tsResourceHours : tsResourceHoursList){
                tsResourceHoursDAO.update(tsResourceHours);
            }
            tsAssignmentDAO.updateAssignment(tsAsgmt);
        }
        for(TSNonWorks tsNonWorks : tsNonWorksList){
            List<TSResourceHours> tsResourceHoursList = new ArrayList<>();
            // Non-work entries get the timesheet's period id before they are saved, so the rows
            // written next carry the same period as the timesheet.
            tsNonWorks.setTimesheetPeriodId(timesheet.getTimesheetData().getTimesheetPeriodId());
            tsResourceHoursList.addAll(tsNonWorks.getTsResourceHours());
            for(TSResourceHours tsResourceHours : tsResourceHoursList){
                tsResourceHoursDAO.update(tsResourceHours);
            }
            tsNonWorksDAO.updateTSNonWorks(tsNonWorks);
        }

        // This TimesheetPeriod carries only the id and the status, so the two DAO updates below
        // are given just those two values.
        TimesheetPeriod tp= new TimesheetPeriod();
        tp.setTimesheetPeriodID(timesheet.getTimesheetData().getTimesheetPeriodId());

        // A submission marks the period and the in-memory timesheet SUBMITTED; save and withdraw
        // both pass false here and mark it ACTIVE.
        if (!timesheetSubmissionRequested) {
            tp.setStatus(TimesheetStatusEnum.ACTIVE);
            timesheet.getTimesheetData().setStatus(TimesheetStatusEnum.ACTIVE);
        } else {
            tp.setStatus(TimesheetStatusEnum.SUBMITTED);
            timesheet.getTimesheetData().setStatus(TimesheetStatusEnum.SUBMITTED);
        }

        // The same status is written through both the period DAO and the timesheet DAO.
        getApplicationFactory().getTimesheetPeriodDAO().update(tp);
        getTimesheetDAO().update(tp);

        // In demo mode the handler's constructor reports the result itself
        if (!timesheetSubmissionRequested) {
            // The request type passed here decides which time stamp the handler sets: PUT sets the
            // save time and POST sets the submission time, unless approval is auto-submission.
            new SaveTimesheetRequestResponseHandler<>(timesheet, RestRequest.REST_REQUEST_TYPE.PUT.name(), dataUpdateHandler);
        } else {
            new SaveTimesheetRequestResponseHandler<>(timesheet, RestRequest.REST_REQUEST_TYPE.POST.name(), dataUpdateHandler);
        }
    }

    @Override
    public void retrieve(Long timesheetPeriodID, DataLoadHandler<Timesheet> dataLoadHandler) {
        // Subordinate mode applies only when isSubordinateResource is true and currentUser is
        // false; any key that is missing is read as false, or as an empty id.
        SharedPreferences sharedPref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info",
                Context.MODE_PRIVATE);
        boolean isSubordinateResource = sharedPref.getBoolean("isSubordinateResource", false);
        String subordinateResourceId = sharedPref.getString("subordinateResourceId", "");
        boolean isCurrentUser = sharedPref.getBoolean("currentUser",false);
        // Without initialized settings no request is sent and the load handler is told of the
        // failure at once.
        if (getAppStngSvc().initialized()) {
            if (isSubordinateResource && !isCurrentUser) {
                // The "currentuser" segment of the relative URL is swapped for the subordinate id,
                // and the period id is appended with no separator. For example, id 42 and period 7
                // give the timesheet URL with "currentuser" replaced by "42", followed directly by
                // "7".
                String timesheetURL = RestRelativeURL.TIMESHEET.getRelativeURL().replace("currentuser", subordinateResourceId);
                getRestRequestHandler()
                        .executeRequest(
                                RestRequest.newInstance(this, getTimesheetRetrievalResponseHandler(dataLoadHandler),
                                        RestRequest.REST_REQUEST_TYPE.GET, (timesheetURL + timesheetPeriodID),
                                        getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));
            } else {
                getRestRequestHandler()
                        .executeRequest(
                                RestRequest.newInstance(this, getTimesheetRetrievalResponseHandler(dataLoadHandler),
                                        RestRequest.REST_REQUEST_TYPE.GET, (RestRelativeURL.TIMESHEET.getRelativeURL() + timesheetPeriodID),
                                        getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));
            }
        } else {
            dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException(
                    "Retrieving Timesheet Periods: Application Settings Not Initialized Error"));
        }
    }

    @Override
    public void load(Long timesheetPeriodID, DataLoadHandler<Timesheet> dataLoadHandler) {
        // Delegates to retrieve, so loading always goes to the server and never reads the local
        // copy first.
        retrieve(timesheetPeriodID, dataLoadHandler);
    }

    /**
     * Intentionally left empty; calling it has no effect.
     */
    @Override
    public void delete() {
    }

    @Override
    public void submitTimesheet(Timesheet timesheet, DataUpdateHandler<Timesheet> dataUpdateHandler) {
        // The JSON body is built before the settings check, so it is built even when the call ends
        // in updateFailed or takes the demo path.
        JSONObject jsonObject = timesheet.toJSON();

        if (getAppStngSvc().initialized()) {
            // Outside demo mode the submission is sent as a POST to the timesheet URL ending in
            // the period id.
            if (!getBaseAppStngSvc().isDemoMode()) {
                SharedPreferences sharedPref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info",
                        Context.MODE_PRIVATE);
                boolean isSubordinateResource = sharedPref.getBoolean("isSubordinateResource", false);
                String subordinateResourceId = sharedPref.getString("subordinateResourceId", "");
                String timesheetURL = RestRelativeURL.TIMESHEET.getRelativeURL().replace("currentuser",
                        subordinateResourceId);
                boolean isCurrentUser = sharedPref.getBoolean("currentUser",false);
                if (isSubordinateResource && !isCurrentUser) {
                    getRestRequestHandler()
                            .executeRequest(
                                    RestRequest.newInstance(this,
                                            getSaveTimesheetRequestResponseHandler(timesheet,
                                                    RestRequest.REST_REQUEST_TYPE.POST.name(), dataUpdateHandler),
                                            RestRequest.REST_REQUEST_TYPE.POST,
                                            (timesheetURL + timesheet.getTimesheetData().getTimesheetPeriodId()),
                                            jsonObject.toString(), getBaseAppStngSvc().getUsername(),
                                            getBaseAppStngSvc().getPassword()));
                } else {
                    getRestRequestHandler()
                            .executeRequest(
                                    RestRequest.newInstance(this,
                                            getSaveTimesheetRequestResponseHandler(timesheet,
                                                    RestRequest.REST_REQUEST_TYPE.POST.name(), dataUpdateHandler),
                                            RestRequest.REST_REQUEST_TYPE.POST,
                                            (RestRelativeURL.TIMESHEET.getRelativeURL()
                                                    + timesheet.getTimesheetData().getTimesheetPeriodId()),
                                            jsonObject.toString(), getBaseAppStngSvc().getUsername(),
                                            getBaseAppStngSvc().getPassword()));
                }
            } else {
                // true marks the timesheet SUBMITTED locally and sets the submission time stamp.
                updateTimeSheetDao(timesheet,dataUpdateHandler,true);
            }
        } else {
            dataUpdateHandler.updateFailed(new UninitializedApplicationSettingsException(
                    "Submitting Timesheet: Application Settings Not Initialized Error"));
        }
    }

    @Override
    public void saveTimesheet(final Timesheet timesheet, DataUpdateHandler<Timesheet> dataUpdateHandler) {
        JSONObject jsonObject = timesheet.toJSON();

        // Unlike submit and withdraw, this method reads the preferences and builds the subordinate
        // URL before the demo-mode check, even though the demo path never uses them.
        if (getAppStngSvc().initialized()) {
            SharedPreferences sharedPref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info",
                    Context.MODE_PRIVATE);
            boolean isSubordinateResource = sharedPref.getBoolean("isSubordinateResource", false);
            boolean isCurrentUser = sharedPref.getBoolean("currentUser",false);
            String subordinateResourceId = sharedPref.getString("subordinateResourceId", "");
            String timesheetURL = RestRelativeURL.TIMESHEET.getRelativeURL().replace("currentuser",
                    subordinateResourceId);
            // Saving uses a PUT to the same URL that submission posts to.
            if (!getBaseAppStngSvc().isDemoMode()) {
                if (isSubordinateResource && !isCurrentUser) {
                    getRestRequestHandler()
                            .executeRequest(
                                    RestRequest.newInstance(this,
                                            getSaveTimesheetRequestResponseHandler(timesheet,
                                                    RestRequest.REST_REQUEST_TYPE.PUT.name(), dataUpdateHandler),
                                            RestRequest.REST_REQUEST_TYPE.PUT,
                                            (timesheetURL + timesheet.getTimesheetData().getTimesheetPeriodId()),
                                            jsonObject.toString(), getBaseAppStngSvc().getUsername(),
                                            getBaseAppStngSvc().getPassword()));
                } else {
                    getRestRequestHandler()
                            .executeRequest(
                                    RestRequest.newInstance(this,
                                            getSaveTimesheetRequestResponseHandler(timesheet,
                                                    RestRequest.REST_REQUEST_TYPE.PUT.name(), dataUpdateHandler),
                                            RestRequest.REST_REQUEST_TYPE.PUT,
                                            (RestRelativeURL.TIMESHEET.getRelativeURL()
                                                    + timesheet.getTimesheetData().getTimesheetPeriodId()),
                                            jsonObject.toString(), getBaseAppStngSvc().getUsername(),
                                            getBaseAppStngSvc().getPassword()));
                }
            }else{
                // false marks the timesheet ACTIVE locally and sets the save time stamp.
                updateTimeSheetDao(timesheet,dataUpdateHandler,false);
            }
        } else {
            dataUpdateHandler.updateFailed(new UninitializedApplicationSettingsException(
                    "Saving Timesheet: Application Settings Not Initialized Error"));
        }
    }

    @Override
    public void withdrawTimesheet(Timesheet timesheet, DataUpdateHandler<Timesheet> dataUpdateHandler) {
        JSONObject jsonObject = timesheet.toJSON();

        if (getAppStngSvc().initialized()) {
            if (!getBaseAppStngSvc().isDemoMode()) {
                SharedPreferences sharedPref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info",
                        Context.MODE_PRIVATE);
                boolean isSubordinateResource = sharedPref.getBoolean("isSubordinateResource", false);
                String subordinateResourceId = sharedPref.getString("subordinateResourceId", "");
                String timesheetURL = RestRelativeURL.TIMESHEET.getRelativeURL().replace("currentuser",
                        subordinateResourceId);
                boolean isCurrentUser = sharedPref.getBoolean("currentUser",false);
                if ( isSubordinateResource && !isCurrentUser) {
                    // Withdrawal is a PUT to the period URL with "/withdraw" appended.
                    getRestRequestHandler()
                            .executeRequest(
                                    RestRequest.newInstance(this,
                                            getSaveTimesheetRequestResponseHandler(timesheet,
                                                    RestRequest.REST_REQUEST_TYPE.PUT.name(), dataUpdateHandler),
                                            RestRequest.REST_REQUEST_TYPE.PUT,
                                            (timesheetURL + timesheet.getTimesheetData().getTimesheetPeriodId()
                                                    + "/withdraw"),
                                            jsonObject.toString(), getBaseAppStngSvc().getUsername(),
                                            getBaseAppStngSvc().getPassword()));
                } else {
                    getRestRequestHandler()
                            .executeRequest(
                                    RestRequest.newInstance(this,
                                            getSaveTimesheetRequestResponseHandler(timesheet,
                                                    RestRequest.REST_REQUEST_TYPE.PUT.name(), dataUpdateHandler),
                                            RestRequest.REST_REQUEST_TYPE.PUT,
                                            (RestRelativeURL.TIMESHEET.getRelativeURL()
                                                    + timesheet.getTimesheetData().getTimesheetPeriodId()
                                                    + "/withdraw"),
                                            jsonObject.toString(), getBaseAppStngSvc().getUsername(),
                                            getBaseAppStngSvc().getPassword()));
                }
            }else{
                // In demo mode a withdrawal is written exactly like a save: the status becomes
                // ACTIVE and the save time stamp is set.
                updateTimeSheetDao(timesheet,dataUpdateHandler,false);
            }
        } else {
            dataUpdateHandler.updateFailed(new UninitializedApplicationSettingsException(
                    "Withdrawing Timesheet: Application Settings Not Initialized Error"));
        }
    }

    /**
     * Returns null until a submission, or a successful request under auto-submission, has set the
     * value.
     */
    public String getServerTimeSubmission() {
        return this.serverTimeSubmission;

    }

    /**
     * Returns null until a save or withdrawal, or a successful request under auto-submission, has
     * set the value.
     */
    public String getServerTimeSave() {
        return this.serverTimeSave;

    }

    /**
     * Runs inside the transaction that store passes in through database.
     */
    protected void deleteTimesheet(long timesheetPeriodId, SQLiteDatabase database) {
        getTimesheetDAO().delete(Long.valueOf(timesheetPeriodId), database);
    }

    /**
     * Replaces the stored copy of the timesheet within one transaction.
     */
    protected boolean store(Timesheet timesheet) {
        boolean stored = false;
        // A null timesheet is reported as not stored, and the database is never touched.
        if (timesheet == null) {
            return false;
        }
        SQLiteDatabase database = getDatabase();
        // Both the delete and the create run in one transaction, so the old copy is removed only
        // if the new copy is written.
        database.beginTransactionNonExclusive();
        try {
            deleteTimesheet(timesheet.getTimesheetData().getTimesheetPeriodId(), database);
            stored = getTimesheetDAO().create(timesheet, database);
            // If create returns false the transaction is never marked successful, so ending it
            // rolls back the delete as well.
            if (stored) {
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            // The finally block still runs after this return, so the transaction is always ended
            // and the database closed.
            return false;
        } finally {
            DAOUtil.endTransactionAndClose(database);
        }
        return stored;
    }

    protected ApplicationSettingService getAppStngSvc() {
        return getApplicationFactory().getApplicationSettingsService();
    }

    /**
     * Each accessor below looks up the application factory again on every call; no factory is held
     * in a field.
     */
    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    protected SQLiteDatabase getDatabase() {
        return getApplicationFactory().getDatabaseManager().getDatabase();
    }

    protected RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    /**
     * Protected so that a subclass can supply its own save handler; the submit, save and withdraw
     * methods all build their handlers through here.
     */
    protected RestResponseHandler getSaveTimesheetRequestResponseHandler(Timesheet timesheet, String requestType,
                                                                         DataUpdateHandler<Timesheet> dataUpdateHandler) {
        return new SaveTimesheetRequestResponseHandler<>(timesheet, requestType, dataUpdateHandler);
    }

    protected TimesheetDAO getTimesheetDAO() {
        return getApplicationFactory().getTimesheetDAO();
    }

    protected RestResponseHandler getTimesheetRetrievalResponseHandler(DataLoadHandler<Timesheet> dataLoadHandler) {
        return new TimesheetRetrievalRestResponseHandler(dataLoadHandler);
    }

    protected class SaveTimesheetRequestResponseHandler<T extends Timesheet> extends
            AbstractDataUpdateRestResponseResponseHandler implements RestRequester {
        /**
         * Read from the global timesheet setting when the handler is built; it is true only when
         * the approval level is exactly "AUTO_SUBMISSION".
         */
        Boolean isAutoSubmission = false;
        String requestType = null;
        protected SaveTimesheetRequestResponseHandler(T timesheet, String requestType,
                                                      DataUpdateHandler<Timesheet> dataUpdateHandler) {
            super(dataUpdateHandler, timesheet);
            // Throws if the approval-level setting is null, because equals is called on it.
            this.isAutoSubmission = getTSGlobalApplicationSettingService().getTsApprovalLevels().equals("AUTO_SUBMISSION") ?true :false;
            this.requestType = requestType;
            // In demo mode the constructor itself reports success, so merely building the handler
            // completes the operation; updateTimeSheetDao relies on this.
            if (getBaseAppStngSvc().isDemoMode()) {
                handleDemoModeResponse();
            }
        }

        private void handleDemoModeResponse(){
            // The handler passed in receives a new, empty Timesheet rather than the one that was
            // saved.
            Timesheet timesheet = new Timesheet();

            // Without auto-submission the request type picks one stamp (POST for submission, PUT
            // for save); with auto-submission both stamps are set.
            if(!this.isAutoSubmission){
                if(this.requestType.equals(RestRequest.REST_REQUEST_TYPE.POST.name())){
                    serverTimeSubmission = sm.format(new Date());

                }else if(this.requestType.equals(RestRequest.REST_REQUEST_TYPE.PUT.name())){
                    serverTimeSave = sm.format(new Date());
                }
            }else{
                serverTimeSubmission = sm.format(new Date());
                serverTimeSave = sm.format(new Date());
            }
            // An empty error message means success here, just as it does in onSuccess.
            timesheet.setErrorMsg("");
            dataUpdateHandler.updateSucceeded(timesheet);
        }

        @Override
        protected void onFailure(RestResponse restResponse) {
            // Failures are left entirely to the parent class's handling.
            super.onFailure(restResponse);
        }

        @Override
        protected void onSuccess(RestResponse restResponse) {
            Timesheet timesheet = new Timesheet();
            // The stamps are set only when the response status reads "SUCCESS"; the error-message
            // handling and the success callback below run whatever the status.
            if(!this.isAutoSubmission){
                if( restResponse.getStatus().toString().equals("SUCCESS") && this.requestType.equals(RestRequest.REST_REQUEST_TYPE.POST.name())){
                    serverTimeSubmission = sm.format(new Date());

                }else if(restResponse.getStatus().toString().equals("SUCCESS") &&  this.requestType.equals(RestRequest.REST_REQUEST_TYPE.PUT.name())){
                    serverTimeSave = sm.format(new Date());
                }
            }else{
                if(restResponse.getStatus().toString().equals("SUCCESS")){
                    serverTimeSubmission = sm.format(new Date());
                    serverTimeSave = sm.format(new Date());
                }
            }

            // A body of exactly "true" means success; any other body is passed to the caller as
            // the timesheet's error message.
            if (restResponse.getBody().toString().equals("true")) {
                timesheet.setErrorMsg("");
            } else {
                timesheet.setErrorMsg(restResponse.getBody().toString());
            }

            // The handler always calls updateSucceeded; the caller must check the error message to
            // tell whether the server rejected the change.
            dataUpdateHandler.updateSucceeded(timesheet);
        }
    }

    protected class TimesheetRetrievalRestResponseHandler extends AbstractDataRetrievalRestResponseHandler implements
            RestRequester {

        protected TimesheetRetrievalRestResponseHandler(DataLoadHandler<Timesheet> dataLoadHandler) {
            super(dataLoadHandler);
        }

        @Override
        protected void onFailure(RestResponse restResponse) {

            // A detailed error is reported only when the session has not expired and the body has
            // content; otherwise a generic server-database error resource is reported.
            if (!(restResponse.getStatus().equals(RestResponse.REQUEST_STATUS.SESSION_EXPIRED))
                    && (restResponse.getBody() != null && restResponse.getBody().length() != 0)) {
                LogUtils.e(TAG, "Error encountered during ReST call, \n" + restResponse.toString());
                dataLoadHandler.dataLoadFailed(new DataRetrievalException(restResponse.getErrorMessage(), restResponse
                        .getBody()));
            } else {
                LogUtils.e(TAG, "Unknown Error encountered during ReST call. \n" + restResponse.toString());
                dataLoadHandler.dataLoadFailed(new DataRetrievalException(R.string.server_database_error));
            }
        }

        @Override
        protected void onSuccess(RestResponse restResponse) {
            JSONObject jsonObject = null;
            Timesheet timesheet = null;
            // An empty response body is reported to the load handler as a failed load.
            if (!(restResponse.getBody().length() == 0)) {
                try {
                    jsonObject = new JSONObject(restResponse.getBody().toString());
                    timesheet = new Timesheet(jsonObject);
                    // Replaces the stored copy of this period; the boolean result is ignored, so a
                    // failed store does not stop the timesheet from being delivered.
                    store(timesheet);
                } catch (JSONException e) {
                    // A body that is not valid JSON is still reported through dataLoaded, as an
                    // empty Timesheet whose error message holds the raw body.
                    timesheet = new Timesheet();
                    timesheet.setErrorMsg(restResponse.getBody().toString());
                }
                dataLoadHandler.dataLoaded(timesheet);
            } else {
                LogUtils.e(TAG, "Empty body returned by ReST call. \n" + restResponse.toString());
                dataLoadHandler.dataLoadFailed(new DataRetrievalException(R.string.server_database_error));
            }
        }

    }
}
