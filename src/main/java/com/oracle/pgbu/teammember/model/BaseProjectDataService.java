/*
 * Caches the user's project data in SQLite and fetches it over REST when the cache is empty. load
 * serves rows from the database when any exist and otherwise falls through to retrieve. retrieve
 * needs initialised application settings to send an authenticated GET. The inner response handler
 * turns the JSON array into ProjectData objects, hands them to the caller's DataLoadHandler and
 * then replaces the cached rows through store, so the next load is served locally.
 */
package com.oracle.pgbu.teammember.model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.ProjectDataDAO;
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

public class BaseProjectDataService implements ProjectDataService, RestRequester
{
    @SuppressWarnings("hiding")
    private static final String TAG                  = "BaseProjectDataService";

    // Singleton BaseProjectDataService instance
    private static BaseProjectDataService baseProjectDataService = null;

    /**
     * Cast to the concrete settings service because retrieve needs its getUsername and
     * getPassword.
     */
    private BaseApplicationSettingService getBaseAppStngSvc() {
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    /**
     * singleton pattern
     * @return
     */
    public static synchronized BaseProjectDataService getInstance()
    {
        if( baseProjectDataService == null )
        {
            baseProjectDataService = new BaseProjectDataService();
        }
        return baseProjectDataService;
    }

    private ProjectDataDAO getProjectDataDAO()
    {
        return getApplicationFactory().getProjectDataDAO();
    }

    /**
     * Store a list of ProjectData objects in the database
     * @param projectData
     * @return
     */
    private boolean store(final List<ProjectData> projectData)
    {
        // Stays false for an empty list, so an empty server response leaves the previously cached
        // rows in place and reports failure.
        boolean success = false;

        if(!projectData.isEmpty())
        {
            SQLiteDatabase database = DAOUtil.getDatabase();
            // Delete and create share one transaction. Unless create succeeds and the transaction
            // is marked successful, ending it rolls the delete back and the old rows survive.
            database.beginTransactionNonExclusive();
            try
            {
                getProjectDataDAO().delete(database);
                success = getProjectDataDAO().create(projectData, database);
                if(success)
                {
                    database.setTransactionSuccessful();
                }
            }
            catch(SQLException e)
            {
            }
            finally
            {
                // An SQLException is swallowed with success still false, so the caller only sees
                // the boolean. The transaction is ended and the database closed on every path.
                DAOUtil.endTransactionAndClose(database);
            }
        }

        return success;
    }

    @Override
    public void delete()
    {
        // Uses the no-argument DAO delete, outside any transaction opened in this class.
        getProjectDataDAO().delete();
    }

    protected ApplicationSettingService getAppStngSvc()
    {
        return getApplicationFactory().getApplicationSettingsService();
    }

    /**
     * Returns an instance of the ApplicationFactory
     * @return
     */
    protected ApplicationFactory getApplicationFactory()
    {
        return TeamMemberApplication.getAppFactory();
    }

    /**
     * Get a database instance
     * @return - SQLiteDatabase
     */
    protected SQLiteDatabase getDatabase()
    {
        return getApplicationFactory().getDatabaseManager().getDatabase();
    }

    protected RestResponseHandler getProjectDataRetrievalResponseHandler(final DataLoadHandler<List<ProjectData>> dataLoadHandler)
    {
        return new ProjectDataRetrievalRestResponseHandler(dataLoadHandler);
    }

    protected RestRequestHandler getRestRequestHandler()
    {
        return getApplicationFactory().getRestRequestHandler();
    }

    @Override
    public void load(final DataLoadHandler<List<ProjectData>> dataLoadHandler)
    {
        // A non-zero row count means the cache is used and no network call is made; a count of
        // zero goes to retrieve.
        if(getProjectDataDAO().getProjectDataCount() > 0)
        {
            List<ProjectData> projectDataList;

            SQLiteDatabase database = getDatabase();
            database.beginTransactionNonExclusive();
            try
            {
                projectDataList = getProjectDataDAO().read(database);

                // The list may be null or empty; either way it still reaches the handler below
                // unchanged.
                if(projectDataList != null && !projectDataList.isEmpty())
                {
                    database.setTransactionSuccessful();
                }
            }
            finally
            {
                DAOUtil.endTransactionAndClose(database);
            }

            // Called synchronously, after the database has been closed.
            dataLoadHandler.dataLoaded(projectDataList);
        }
        else
        {
            retrieve(dataLoadHandler);
        }
    }

    @Override
    public void retrieve(final DataLoadHandler<List<ProjectData>> dataLoadHandler)
    {
        // Without initialised settings no request is built; the failure goes to the same handler
        // instead of being thrown.
        if(getAppStngSvc().initialized())
        {
            RestRequest restRequest = RestRequest.newInstance(this, getProjectDataRetrievalResponseHandler(dataLoadHandler), RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.PROJECT_DATA.getRelativeURL(),getBaseAppStngSvc().getUsername(),getBaseAppStngSvc().getPassword());
            getRestRequestHandler().executeRequest(restRequest);
        }
        else
        {
            dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException("Retrieving TS Non works: Application Settings Not Initialized Error"));
        }
    }

    /**
     * Handles the response from a REST request made for project data
     */
    protected class ProjectDataRetrievalRestResponseHandler extends AbstractDataRetrievalRestResponseHandler implements RestRequester
    {
        /**
         * The superclass keeps the caller's handler, which onSuccess reads as dataLoadHandler.
         */
        protected ProjectDataRetrievalRestResponseHandler(final DataLoadHandler<List<ProjectData>> dataLoadHandler)
        {
            super(dataLoadHandler);
        }

        @Override
        protected void onSuccess(final RestResponse response)
        {
            JSONArray responseArray;

            /* Empty if response.getBody().length() is 0 */
            List<ProjectData> projectDataList = Collections.emptyList();

            // An empty body delivers an empty list, and store then skips it, so the cache is left
            // untouched.
            if(response.getBody().length() != 0)
            {
                try
                {
                    responseArray = new JSONArray(response.getBody().toString());
                    // For a body holding two objects the list is sized to 2 and gets one
                    // ProjectData per element, in array order.
                    projectDataList = new ArrayList<ProjectData>(responseArray.length());

                    for(int i = 0; i < responseArray.length(); ++i)
                    {
                        JSONObject object = responseArray.getJSONObject(i);
                        ProjectData projectData = new ProjectData(object);
                        projectDataList.add(projectData);
                    }
                }
                catch(JSONException e)
                {
                    // On malformed JSON the superclass reports the error, and neither dataLoaded
                    // nor store runs.
                    handleJSONException(response, e);
                    return;
                }
            }

            // The caller gets the data before it is persisted, and the boolean from store is
            // ignored, so a failed write only shows up as an empty cache on the next load.
            dataLoadHandler.dataLoaded(projectDataList);
            store(projectDataList);
        }
    }
}
