package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.TSProjectSettingsDAO;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the base implementation class for {@link TSProjectSettingsService}. The responsibility of this class is to
 * fetch Project settings for a timesheet from the TS endpoint by posting the project ids, and to persist the returned
 * settings to the data store.
 * 
 */
public class BaseTSProjectSettingsService implements TSProjectSettingsService,
        RestRequester {

    /**
     * Class unique logging identifier
     */
    private static final String TAG = "BaseTSProjectSettingService";

    /**
     * {@link BaseTSProjectSettingsService} singleton instance
     */
    protected static TSProjectSettingsService svc;

    /**
     * The protected constructor; use {@link #getInstance()}.
     */
    protected BaseTSProjectSettingsService() {
    }

    /**
     * Returns instance of {@link BaseApplicationSettingService}, i.e. the runtime implementation of
     * {@link ApplicationSettingService}
     * 
     * @return instance of {@link BaseApplicationSettingService}
     */
    private BaseApplicationSettingService getBaseAppStngSvc() {
        // Assumes the factory's settings service is a BaseApplicationSettingService, since the
        // credential getters come from it; any other type fails here with a ClassCastException.
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    /**
     * Fetches application instance of {@link BaseTSProjectSettingsService} creating one if necessary.
     * 
     * @return the application singleton instance of {@link BaseTSProjectSettingsService}
     */
    public synchronized static TSProjectSettingsService getInstance() {
        // The field is protected and static, so an instance assigned to it beforehand is returned
        // instead of a new BaseTSProjectSettingsService. The method is synchronized so concurrent
        // first calls create only one instance.
        if (svc == null) {
            svc = new BaseTSProjectSettingsService();
        }
        return svc;
    }

    /**
     * Returns an instance of {@link ApplicationSettingService} for this class, which is used to check that the
     * application settings are initialized
     * 
     * @return an instance of {@link ApplicationSettingService}
     */
    protected ApplicationSettingService getAppStngSvc() {
        return getApplicationFactory().getApplicationSettingsService();
    }

    /**
     * Extension point subclasses use for returning an instance of {@link ApplicationFactory} for this class used in
     * creating instances of other Model classes.
     * 
     * @return the instance of {@link ApplicationFactory}
     */
    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    /**
     * Extension point subclasses use to return an instance of {@link RestResponseHandler} for handling responses from
     * the rest endpoint for project settings requests
     * 
     * @param timeSheetId
     *        the id of the timesheet the settings belong to
     * @param dataUpdateHandler
     *        the callback to apprise of data update success, or failure
     * @return the instance of {@link RestResponseHandler} for handling responses from the rest endpoint
     */
    protected RestResponseHandler getProjSettingsRequestResponseHandler(
            Long timeSheetId,
            final DataUpdateHandler<List<TSProjectSettings>> dataUpdateHandler) {
        return new ProjectSettingRetrievalRestResponseHandler<List<TSProjectSettings>>(
                timeSheetId, dataUpdateHandler);
    }

    /**
     * Extracts the "projectSettings" JSONObject from the passed {@code JSONObject}
     * 
     * @param pSettings
     *        the JSONObject returned by the endpoint
     * @param timesheetId
     *        the id of the TSTimesheet for the individual
     * @return a list of {@link TSProjectSettings} from the passed JSONObject parameter
     */

    protected List<TSProjectSettings> getProjectSetting(
            JSONObject pSettings, Long timesheetId) {

        List<TSProjectSettings> projSettingsList = new ArrayList<TSProjectSettings>();
        // A response without "projectSettings" yields an empty list. A JSONException during
        // iteration keeps the entries added before it.
        if (pSettings.has("projectSettings")) {
            JSONObject pSettingsJSON;
            try {
                pSettingsJSON = pSettings.getJSONObject("projectSettings");
                Iterator<String> iterator = pSettingsJSON.keys();
                while (iterator.hasNext()) {
                    // Each key is a project id and only object values are kept.
                    // {"P1":{...},"P2":5} yields one TSProjectSettings, for "P1".
                    String projectId = iterator.next();
                    if (pSettingsJSON.get(projectId) instanceof JSONObject) {
                        projSettingsList.add(new TSProjectSettings(projectId,
                                (JSONObject) pSettingsJSON.get(projectId),
                                timesheetId));
                    }
                }
            } catch (JSONException e) {
            }
        }
        return projSettingsList;
    }

    /**
     * An extension point for subclasses to return an instance of the rest request handler registered for this
     * application.
     * 
     * @return the instance of {@link RestRequestHandler}.
     */
    protected RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    /**
     * Returns the DAO used for persisting project settings in the data store.
     * 
     * @return {@link TSProjectSettingsDAO} to be used for the data store interaction.
     */
    protected TSProjectSettingsDAO getTSProjectSettingDAO() {
        return getApplicationFactory().getTSProjectSettingsDAO();
    }

    /**
     * Posts project IDs to server to fetch their settings.
     * 
     * @param timesheetId
     *        the id of the timesheet the settings belong to
     * @param projectIds
     *        the ids of the projects whose settings are requested
     * @param dataUpdateHandler
     *        the callback to apprise of data load success, or failure
     */
    @Override
    public void postProjToFetchSettings(Long timesheetId,
            Set<String> projectIds,
            final DataUpdateHandler<List<TSProjectSettings>> dataUpdateHandler) {
        // The body is one object per id. For ids "A" and "B" it is
        // [{"projectId":"A"},{"projectId":"B"}]. An empty set still posts "[]".
        JSONArray projSettingsJArray = new JSONArray();
        for (String projectId : projectIds) {
            JSONObject projectsJObject = new JSONObject();
            try {
                projectsJObject.put("projectId", projectId);
            } catch (JSONException e) {
                StringBuilder logMessage = new StringBuilder();
                logMessage
                        .append("Error while creating JSONRepresentation for TS project settings ")
                        .append(projectId);

            }
            projSettingsJArray.put(projectsJObject);
        }
        // The body is built before this check, so it is discarded when settings are uninitialized,
        // and updateFailed runs on the calling thread.
        if (getAppStngSvc().initialized()) {

            // fetch the app version info from app shared preferences store
            SharedPreferences versionPref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
            boolean isSubordinateResource = versionPref.getBoolean("isSubordinateResource", false);
            boolean currentUserSelected = versionPref.getBoolean("currentUser", false);
            String subordinateResourceId = versionPref.getString("subordinateResourceId", "");
            // Every "currentuser" becomes the stored subordinate id; for an id of "42", that
            // segment reads "42".
            String testURL = RestRelativeURL.TS_PROJECT_SETTINGS.getRelativeURL().replace("currentuser", subordinateResourceId);
            RestRequest request = null;
            // The subordinate URL is used only when viewing a subordinate with the current user
            // not selected. Both branches POST the same body with the logged-in user's
            // credentials.
            if(isSubordinateResource && !currentUserSelected)
                request = RestRequest.newInstance(this,
                        getProjSettingsRequestResponseHandler(timesheetId,
                                dataUpdateHandler),
                        RestRequest.REST_REQUEST_TYPE.POST,
                        testURL,
                        projSettingsJArray.toString(),
                        getBaseAppStngSvc().getUsername(),
                        getBaseAppStngSvc().getPassword());
            else
                request = RestRequest.newInstance(this,
                        getProjSettingsRequestResponseHandler(timesheetId,
                                dataUpdateHandler),
                        RestRequest.REST_REQUEST_TYPE.POST,
                        RestRelativeURL.TS_PROJECT_SETTINGS.getRelativeURL(),
                        projSettingsJArray.toString(),
                        getBaseAppStngSvc().getUsername(),
                        getBaseAppStngSvc().getPassword());
            getRestRequestHandler().executeRequest(request);
        } else {
            dataUpdateHandler.updateFailed(new UninitializedApplicationSettingsException(
                    "Submitting TS Proj Settings: Application Settings Not Initialized Error"));
        }
    }

    /**
     * Persists the {@link TSProjectSettings} data to a datastore.
     * 
     * @param projSettingsList
     *        The data to be persisted
     */
    protected boolean store(
            final List<TSProjectSettings> projSettingsList) {
        // A null list returns false without opening the database. An empty list still runs the
        // delete below and commits it, leaving no project settings stored.
        if (projSettingsList == null) {
            return false;
        }
        boolean successful = true;
        SQLiteDatabase database = DAOUtil.getDatabase();
        database.beginTransactionNonExclusive();
        try {
            // Remove all existing project settings records
            getTSProjectSettingDAO().delete(database);

            // Stops at the first null entry or the first create that returns false; once
            // successful is false it never turns true again.
            for (TSProjectSettings projSetting : projSettingsList) {
                if ((projSetting != null)
                        && successful
                        && getTSProjectSettingDAO().create(projSetting, database)) {
                    successful = true;
                } else {
                    successful = false;
                }
                if (!successful) {
                    break;
                }
            }
            // Only a fully written list commits; any failure leaves the delete uncommitted too, so
            // the earlier settings remain.
            if (successful) {
                database.setTransactionSuccessful();
            }
        } catch (SQLException ex) {
            // An SQLException reports false; the finally block still ends the transaction and
            // closes the database.
            successful = false;
        } finally {
            DAOUtil.endTransactionAndClose(database);
        }
        return successful;
    }

    /**
     * Handler for data retrieval from WS.
     * 
     * T should be a {@link List<TSProjectSettings>} for this class. This is kept generic mainly to satisfy the
     * {@link RestResponseHandler} interface
     * 
     */
    protected class ProjectSettingRetrievalRestResponseHandler<T extends List<TSProjectSettings>>
            extends AbstractDataUpdateRestResponseResponseHandler implements
            RestRequester {

        /**
         * The state associated with the request for this request handler.
         */
        Long timesheetId;

        protected ProjectSettingRetrievalRestResponseHandler(
                Long timesheetId, DataUpdateHandler dataUpdateHandler) {
            // The timesheet id goes both to the superclass and to this field, which onSuccess
            // needs to tag the parsed settings.
            super(dataUpdateHandler, timesheetId);
            this.timesheetId = timesheetId;
        }

        /**
         * Parses the returned project settings and persists them.
         */
        @Override
        protected void onSuccess(final RestResponse response) {
            JSONObject pSettings;

            try {
                // A body that is not a JSON object, including an empty one, goes to
                // handleJSONException and nothing is stored.
                pSettings = new JSONObject(response.getBody().toString());
                List<TSProjectSettings> pSettingsArray = getProjectSetting(
                        pSettings, timesheetId);
                // The stored table becomes exactly this response's settings, even when the
                // response holds none.
                store(pSettingsArray);
            } catch (JSONException e) {
                handleJSONException(response, e);
            }

        }
    }
}
