package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.TSAllNonWorksDAO;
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
 * {@code TSOverheadTasksService} service implementation. The responsibility of this class is to perform CRUD operations
 * over overhead task, also known as non-works, for {@code TSTimesheet}. TSNon works data is first attempted to be
 * retrieved from the datastore, if unavailable or the retrieval operation fails from the data store, it falls back to
 * making a rest request to TS endpoint to retrieve Non works data.
 * 
 */
public class BaseTSOverheadTasksService
        implements TSOverheadTasksService, RestRequester {

    /**
     * Class unique logging identifier
     */
    private static final String TAG = BaseTSOverheadTasksService.class
            .getSimpleName();

    /**
     * {@code BaseTSOverheadTasksService} singleton instance
     */
    private static BaseTSOverheadTasksService tsOverheadTasksService;

    /**
     * Returns instance of {@code BaseApplicationSettingService}, i.e. the runtime implementation of
     * {@code ApplicationSettingService}
     * 
     * @return instance of {@code BaseApplicationSettingService}
     */
    private BaseApplicationSettingService getBaseAppStngSvc() {
        // Assumes the factory's settings service is a BaseApplicationSettingService, since the
        // credential getters come from it; any other type fails here with a ClassCastException.
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    /**
     * Fetches application instance of {@code BaseTSOverheadTasksService} creating one if necessary.
     * 
     * @return the application singleton instance of {@code BaseTSOverheadTasksService}
     */
    public synchronized static BaseTSOverheadTasksService getInstance() {
        // Lazy creation inside a synchronized static method, so concurrent first calls still
        // produce a single instance.
        if (tsOverheadTasksService == null) {
            tsOverheadTasksService = new BaseTSOverheadTasksService();
        }
        return tsOverheadTasksService;
    }

    /**
     * Returns an instance of {@code TSAllNonWorksDAO} for this class, which encapsulates the operations dealing with
     * the persistence of TSData in the data store.
     * 
     * @return an instance of {@code TSAllNonWorksDAO}
     */
    private TSAllNonWorksDAO getTSAllNonWorksDAO() {
        return getApplicationFactory().getTSAllNonWorksDAO();
    }

    /**
     * Persists the passed {@code List<TSNonWorks>} to the data store.
     * 
     * @param sNonWorks
     *        the {@code TSNonWorks} objects to persist
     */
    private boolean store(final List<TSNonWorks> sNonWorks) {
        boolean successful = false;
        // An empty list returns false without touching the database, so the previously stored
        // non-works are kept.
        if (!sNonWorks.isEmpty()) {
            SQLiteDatabase database = DAOUtil.getDatabase();
            // Delete and create share one transaction that is marked successful only when create
            // succeeds, so a failed create does not commit the delete.
            database.beginTransactionNonExclusive();
            try {
                getTSAllNonWorksDAO().delete(database);
                successful = getTSAllNonWorksDAO().create(sNonWorks, database);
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
     * @see TSOverheadTasksService#delete()
     */
    @Override
    public void delete() {
        getApplicationFactory().getTSAllNonWorksDAO().delete();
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
    protected RestResponseHandler getOverheadTasksRetrievalResponseHandler(
            final DataLoadHandler<List<TSNonWorks>> dataLoadHandler) {
        return new OverheadTasksRetrievalRestResponseHandler(dataLoadHandler);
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
     * @see TSOverheadTasksService#load(DataLoadHandler)
     */
    @Override
    public void load(
            final DataLoadHandler<List<TSNonWorks>> dataLoadHandler) {
        // Any stored non-works are served as they are; the endpoint is contacted only when the
        // store holds none. Calling retrieve directly is the way to refresh.
        if (getTSAllNonWorksDAO().getAllTSNonWorksCount() > 0) {
            SQLiteDatabase database = getDatabase();
            // The read runs in a transaction that is marked successful only when it returns a
            // non-empty list.
            database.beginTransactionNonExclusive();
            List<TSNonWorks> sTSAllNonWorks = null;
            try {
                sTSAllNonWorks = getTSAllNonWorksDAO().read(database);
                if ((sTSAllNonWorks != null) && !sTSAllNonWorks.isEmpty()) {
                    database.setTransactionSuccessful();
                }
            } finally {
                DAOUtil.endTransactionAndClose(database);
            }
            // The handler gets the read result even when it is null or empty, for instance if the
            // rows disappear between the count and the read; no network retrieve is attempted
            // then.
            dataLoadHandler.dataLoaded(sTSAllNonWorks);
        } else {
            retrieve(dataLoadHandler);
        }
    }

    /**
     * @see TSOverheadTasksService#retrieve(DataLoadHandler)
     */
    @Override
    public void retrieve(
            final DataLoadHandler<List<TSNonWorks>> dataLoadHandler) {
        // Without initialized settings no request is sent, and the handler's dataLoadFailed runs
        // at once, on the calling thread.
        if (getAppStngSvc().initialized()) {
         // fetch the app version info from app shared preferences store
            SharedPreferences versionPref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
            boolean isSubordinateResource = versionPref.getBoolean("isSubordinateResource", false);
            boolean currentUserSelected = versionPref.getBoolean("currentUser", false);
            String subordinateResourceId = versionPref.getString("subordinateResourceId", "");
            // Every "currentuser" in the relative URL becomes the stored subordinate id; for an id
            // of "42", that segment reads "42".
            String testURL = RestRelativeURL.OVERHEAD_TASKS.getRelativeURL().replace("currentuser", subordinateResourceId);
            
            RestRequest request = null;
            // The subordinate URL is used only when viewing a subordinate and the current user is
            // not selected. Both branches send the logged-in user's credentials.
            if(isSubordinateResource && !currentUserSelected){
                request = RestRequest.newInstance(this,
                        getOverheadTasksRetrievalResponseHandler(dataLoadHandler),
                        RestRequest.REST_REQUEST_TYPE.GET, testURL,
                        getBaseAppStngSvc().getUsername(),
                        getBaseAppStngSvc().getPassword());
            }
            else{
                request = RestRequest.newInstance(this,
                        getOverheadTasksRetrievalResponseHandler(dataLoadHandler),
                        RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.OVERHEAD_TASKS.getRelativeURL(),
                        getBaseAppStngSvc().getUsername(),
                        getBaseAppStngSvc().getPassword());
            }
            getRestRequestHandler().executeRequest(request);
        } else {
            dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException(
                    "Retrieving TS Non works: Application Settings Not Initialized Error"));
        }
    }

    /**
     * A response handler for handling responses for TS Non works requests
     * 
     */
    protected class OverheadTasksRetrievalRestResponseHandler
            extends AbstractDataRetrievalRestResponseHandler
            implements RestRequester {

        protected OverheadTasksRetrievalRestResponseHandler(
                final DataLoadHandler<List<TSNonWorks>> dataLoadHandler) {
            super(dataLoadHandler);
        }

        /**
         * Parses the returned JSON array into non-works, hands them to the load handler and persists them.
         */
        @Override
        protected void onSuccess(final RestResponse response) {
            // Stays the immutable empty list when the body is empty. A JSONException reports a
            // load failure and leaves the stored non-works untouched.
            List<TSNonWorks> sNonWorksList = Collections.emptyList();
            if (response.getBody().length() != 0) {
                JSONArray sNonWorksJSONArray;
                try {
                    sNonWorksJSONArray = new JSONArray(response.getBody()
                            .toString());
                    sNonWorksList = new ArrayList<>(
                            sNonWorksJSONArray.length());
                    for (int i = 0; i < sNonWorksJSONArray.length(); i++) {
                        JSONObject sNonWorksJSON = sNonWorksJSONArray
                                .getJSONObject(i);
                        sNonWorksList.add(new TSNonWorks(sNonWorksJSON));
                    }
                } catch (JSONException e) {
                    handleJSONException(response, e);
                    return;
                }
            }
            // The handler is notified before persisting, so callers receive the data even if the
            // store fails. An empty list leaves the stored rows untouched.
            dataLoadHandler.dataLoaded(sNonWorksList);
            store(sNonWorksList);
        }
    }
}
