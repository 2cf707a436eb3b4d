package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.TSExistingAssignmentDAO;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code TSExistingTasksService} service implementation. The responsibility of this class is to perform CRUD operations
 * over existing or already created tasks assigned to the logged in user for {@code TSTimesheet}. Existing Tasks data
 * is retrieved by making a rest request to the TS endpoint and the result is persisted to the data store.
 * 
 */
public class BaseTSExistingTasksService
        implements TSExistingTasksService, RestRequester {
    /**
     * Class unique logging identifier
     */
    private static final String TAG = BaseTSExistingTasksService.class
            .getSimpleName();
    /**
     * {@code BaseTSExistingTasksService} singleton instance
     */
    private static BaseTSExistingTasksService tsExistingTasksService;

    /**
     * Returns instance of {@code BaseApplicationSettingService}, i.e. the runtime implementation of
     * {@code ApplicationSettingService}
     * 
     * @return instance of {@code BaseApplicationSettingService}
     */
    private BaseApplicationSettingService getBaseAppStngSvc() {
        // Assumes the factory's settings service is a BaseApplicationSettingService, because the
        // username and password getters used below are taken from it; any other implementation
        // fails here with a ClassCastException.
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    /**
     * Fetches application instance of {@code BaseTSExistingTasksService} creating one if necessary.
     * 
     * @return the application singleton instance of {@code BaseTSExistingTasksService}
     */
    public synchronized static BaseTSExistingTasksService getInstance() {
        // Lazy creation inside a synchronized static method, so concurrent first calls still
        // produce a single instance.
        if (tsExistingTasksService == null) {
            tsExistingTasksService = new BaseTSExistingTasksService();
        }
        return tsExistingTasksService;
    }

    /**
     * Returns an instance of {@code TSExistingAssignmentDAO} for this class, which encapsulates the operations dealing
     * with the persistence of TSData in the data store.
     * 
     * @return an instance of {@code TSExistingAssignmentDAO}
     */
    private TSExistingAssignmentDAO getTSExistingAssignmentDAO() {
        return getApplicationFactory().getTSExistingAssignmentDAO();
    }

    /**
     * Persists the passed {@code List<TSAssignment>} to the data store.
     * 
     * @param assignments
     *        the {@code List<TSAssignment>} objects to persist
     */
    private boolean store(final List<TSAssignment> assignments) {
        boolean successful = false;
        // An empty list skips the database entirely and returns false, so an empty or unparseable
        // response keeps the previously stored assignments.
        if (!assignments.isEmpty()) {
            SQLiteDatabase database = DAOUtil.getDatabase();
            // Delete and create share one transaction, so the table is replaced as a whole: it is
            // marked successful only when create reports success, and otherwise the delete is not
            // committed either.
            database.beginTransactionNonExclusive();
            try {
                getTSExistingAssignmentDAO().delete(database);
                successful = getTSExistingAssignmentDAO().create(assignments,
                        database);
                if (successful) {
                    database.setTransactionSuccessful();
                }
            } catch (SQLException ex) {
            } finally {
                // Runs on every path, including an SQLException, so the transaction is always
                // ended and the database closed.
                DAOUtil.endTransactionAndClose(database);
            }
        }
        return successful;
    }

    /**
     * @see TSExistingTasksService#delete()
     */
    @Override
    public void delete() {
        // Unlike store, this delete opens no transaction of its own here.
        getTSExistingAssignmentDAO().delete();
    }

    /**
     * Returns an instance of {@code ApplicationSettingService} to be used for returning application setting
     * 
     * @return the instance of {@code ApplicationSettingService}
     */
    protected ApplicationSettingService getAppStngSvc() {
        return getApplicationFactory().getApplicationSettingsService();
    }

    /**
     * The concrete extension point subclasses use for returning an instance of {@code ApplicationFactory} for this
     * class used in creating instances of other Model classes.
     * 
     * @return the instance of {@code ApplicationFactory}
     */
    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    /**
     * An extension point subclasses use for returning a {@code SQLiteDatabase} instance to be used for the data store
     * interaction.
     * 
     * @return the instance of {@code SQLiteDatabase}
     */
    protected SQLiteDatabase getDatabase() {
        return getApplicationFactory().getDatabaseManager().getDatabase();
    }

    /**
     * Extension point subclasses use to return an instance of {@code RestResponseHandler} for handling responses from
     * the rest endpoint
     * 
     * @param dataLoadHandler
     *        the callback to apprise of data load success, or failure
     * @return the instance of {@code RestResponseHandler} for handling responses from the rest endpoint
     */
    protected RestResponseHandler getExistingTasksRetrievalResponseHandler(
            final DataLoadHandler<List<TSAssignment>> dataLoadHandler) {
        return new ExistingTasksRetrievalRestResponseHandler(dataLoadHandler);
    }

    /**
     * An extension point for subclasses to return an instance of the rest request handler registered for this
     * application.
     * 
     * @return the instance of {@code RestRequestHandler}.
     */
    protected RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    /**
     * @see TSExistingTasksService#load(DataLoadHandler)
     */
    @Override
    public void load(
            final DataLoadHandler<List<TSAssignment>> dataLoadHandler) {
        // Existing tasks are never served from the data store; every load goes to the endpoint.
        retrieve(dataLoadHandler);
    }

    /**
     * @see TSExistingTasksService#retrieve(DataLoadHandler)
     */
    @Override
    public void retrieve(
            final DataLoadHandler<List<TSAssignment>> dataLoadHandler) {
        // Without initialized settings no request is sent, and the handler is told of the failure
        // at once, on the calling thread.
        if (getAppStngSvc().initialized()) {
            // fetch the app version info from app shared preferences store
            SharedPreferences versionPref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
            boolean isSubordinateResource = versionPref.getBoolean("isSubordinateResource", false);
            boolean currentUserSelected = versionPref.getBoolean("currentUser", false);
            String subordinateResourceId = versionPref.getString("subordinateResourceId", "");
            // Every "currentuser" in the relative URL becomes the stored subordinate id; for an id
            // of "42", the segment "currentuser" reads "42".
            String testURL = RestRelativeURL.EXISTING_TASKS.getRelativeURL().replace("currentuser", subordinateResourceId);
            
            RestRequest request = null;
            // The subordinate URL is used only when viewing a subordinate and the current user is
            // not selected. Both branches authenticate with the logged-in user's credentials.
            if(isSubordinateResource && !currentUserSelected){
                request = RestRequest.newInstance(this,
                        getExistingTasksRetrievalResponseHandler(dataLoadHandler),
                        RestRequest.REST_REQUEST_TYPE.GET, testURL,
                        getBaseAppStngSvc().getUsername(),
                        getBaseAppStngSvc().getPassword());
            }
            else{
                request = RestRequest.newInstance(this,
                        getExistingTasksRetrievalResponseHandler(dataLoadHandler),
                        RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.EXISTING_TASKS.getRelativeURL(),
                        getBaseAppStngSvc().getUsername(),
                        getBaseAppStngSvc().getPassword());
            }
            // The result arrives later through the response handler's onSuccess, not as a return
            // value.
            getRestRequestHandler().executeRequest(request);
        } else {
            dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException(
                    "Retrieving TS Non works: Application Settings Not Initialized Error"));
        }
    }

    /**
     * A response handler for handling responses for TS existing tasks requests
     * 
     */
    protected class ExistingTasksRetrievalRestResponseHandler
            extends AbstractDataRetrievalRestResponseHandler
            implements RestRequester {
        protected ExistingTasksRetrievalRestResponseHandler(
                final DataLoadHandler<List<TSAssignment>> dataLoadHandler) {
            super(dataLoadHandler);
        }

        /**
         * Parses the returned JSON array into assignments, hands them to the load handler and persists them.
         */
        @Override
        protected void onSuccess(final RestResponse response) {
            // Stays the immutable empty list when the body is empty. A JSONException reports a
            // load failure and leaves the stored assignments untouched.
            List<TSAssignment> assignments = Collections.emptyList();
            if (response.getBody().length() != 0) {
                JSONArray assignmentsJSONArray;
                try {
                    assignmentsJSONArray = new JSONArray(response.getBody()
                            .toString());
                    assignments = new ArrayList<>(
                            assignmentsJSONArray.length());
                    for (int i = 0; i < assignmentsJSONArray.length(); i++) {
                        JSONObject sNonWorksJSON = assignmentsJSONArray
                                .getJSONObject(i);
                        assignments.add(new TSAssignment(sNonWorksJSON));
                    }
                } catch (JSONException e) {
                    handleJSONException(response, e);
                    return;
                }
            }
            // The handler is notified before the data is persisted, so callers get the assignments
            // even when storing them fails.
            dataLoadHandler.dataLoaded(assignments);
            store(assignments);
        }
    }
}
