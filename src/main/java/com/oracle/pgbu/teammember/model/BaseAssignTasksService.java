/*
 * Moves assigned tasks between the server's REST endpoints and the local SQLite store through
 * AssignTaskDAO, as one shared instance. load serves a project's cached rows when any exist and
 * otherwise falls back to retrieve, whose GET response handler parses AssignTask objects, hands
 * them to the caller and then caches them. save serializes tasks with toJSON and POSTs them; its
 * handler stores the returned V1520Task objects through the task DAO, reports success and then
 * deletes the local assigned tasks of the synced projects. Both network paths need initialized
 * application settings, otherwise the caller receives an
 * UninitializedApplicationSettingsException. DAOs, settings and the request handler are all
 * reached through the application factory from TeamMemberApplication.
 */
package com.oracle.pgbu.teammember.model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.AssignTaskDAO;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.model.v1520.V1520Task;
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

public class BaseAssignTasksService implements  AssignTasksService,RestRequester{

    private static final String TAG = "BaseAssignTasksService";
    /**
     * Lazily created by getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static BaseAssignTasksService baseAssignTasksService;

    /**
     * Binds the requested projectId so every parsed AssignTask is tagged with it, since the JSON
     * constructor takes the project id from its caller.
     */
    protected class AssignTasksRetrievalRestResponseHandler extends AbstractDataRetrievalRestResponseHandler<List<AssignTask>> implements RestRequester{

        private Long projectId;

        protected AssignTasksRetrievalRestResponseHandler(Long projectId, DataLoadHandler<List<AssignTask>> dataLoadHandler) {
            super(dataLoadHandler);
            this.projectId = projectId;
        }

       
        protected void onSuccess(RestResponse restResponse) {
             // An empty body leaves this immutable empty list, which goes both to the caller and
             // to the DAO create call; a non-empty body replaces it with a mutable list before any
             // add.
             List<AssignTask> result = Collections.emptyList();
             if (restResponse.getBody().length() != 0) {
                try {
                    JSONArray jArr = new JSONArray(restResponse.getBody().toString());
                    result = new ArrayList<AssignTask>(jArr.length());
                    for (int i = 0; i < jArr.length(); i++) {
                        final JSONObject jObj = jArr.getJSONObject(i);
                        // A malformed element makes the constructor throw, so one bad element
                        // fails the whole batch: with three elements and a bad second one, the
                        // caller gets no data at all.
                        AssignTask task = new AssignTask(jObj, projectId);
                        result.add(task);
                    }
                } catch (JSONException jsone) {
                    // A parse error part way through is reported as a failure and nothing is cached.
                    handleJSONException(restResponse, jsone);
                    return;
                }
            }
            // The caller is notified before the rows are cached; once they are cached, load finds
            // a non-zero count for this project and reads locally instead of calling the server.
            dataLoadHandler.dataLoaded(result);
            getAssignTaskDAO().create(result);
        }

        
    }

    /**
     * Keeps the synced project ids so their local assigned tasks can be removed once the server's
     * response has been stored and reported.
     */
    protected class SaveAssignTasksRequestResponseHandler<T extends List<AssignTask>> extends AbstractDataUpdateRestResponseResponseHandler implements RestRequester {

        private List<Long> projectIdList;

        protected SaveAssignTasksRequestResponseHandler(List<AssignTask> updatedData, List<Long> projectIds, DataUpdateHandler dataUpdateHandler) {
            super(dataUpdateHandler, updatedData);
            this.projectIdList = projectIds;
        }

        @Override
        protected void onSuccess(RestResponse restResponse) {
            List<V1520Task> result = Collections.emptyList();
            if (restResponse.getBody().length() != 0) {
                try {
                    JSONArray jArr = new JSONArray(restResponse.getBody().toString());
                    result = new ArrayList<V1520Task>(jArr.length());
                    for (int i = 0; i < jArr.length(); i++) {
                        final JSONObject jObj = jArr.getJSONObject(i);
                        V1520Task task = new V1520Task(jObj);
                        result.add(task);
                        // Each task is written as soon as it parses, so if the third element is
                        // malformed the first two are already stored even though updateSucceeded
                        // is never called.
                        getApplicationFactory().getTaskDAO().create(task);
                    }
                } catch (JSONException jsone) {
                    // The local assigned tasks of the synced projects are kept when the
                    // response parsed only partly.
                    handleJSONException(restResponse, jsone);
                    return;
                }
            }

            dataUpdateHandler.updateSucceeded(result);
            // The tasks are saved, so delete the assigned tasks of the synced projects from the local database
            getAssignTaskDAO().delete(projectIdList);
        }

        
    }

    private AssignTaskDAO getAssignTaskDAO() {
        return getApplicationFactory().getAssignTaskDAO();
    }

    private BaseApplicationSettingService getBaseAppStngSvc() {
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    public static synchronized BaseAssignTasksService getInstance() {
        if (baseAssignTasksService == null) {
            baseAssignTasksService = new BaseAssignTasksService();
        }
        return baseAssignTasksService;
    }

    /*
     *This method will store the data from the given list to DB
     @param List<AssignTask> List of assigned tasks
     */
    private boolean store(List<AssignTask> timesheetData) {
        boolean writeSucceeded = false;
        if (!timesheetData.isEmpty()) {
            final SQLiteDatabase database = DAOUtil.getDatabase();
            database.beginTransactionNonExclusive();
            try {
                getAssignTaskDAO().delete(database);
                writeSucceeded = getAssignTaskDAO().create(timesheetData, database);
                if (writeSucceeded) {
                    database.setTransactionSuccessful();
                }
            } catch (SQLException sqle) {
            } finally {
                DAOUtil.endTransactionAndClose(database);
            }
        }
        return writeSucceeded;
    }

    @Override
    public void delete() {
        getAssignTaskDAO().delete();
    }

    protected ApplicationSettingService getAppStngSvc() {
        return getApplicationFactory().getApplicationSettingsService();
    }

    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    /**
     * Protected factory methods such as this one let a subclass supply its own response handler,
     * request handler or database.
     */
    protected RestResponseHandler getAssignTasksRetrievalResponseHandler(Long projectId, DataLoadHandler<List<AssignTask>> dataLoadHandler) {
        return new AssignTasksRetrievalRestResponseHandler(projectId, dataLoadHandler);
    }

    protected SQLiteDatabase getDatabase() {
        return getApplicationFactory().getDatabaseManager().getDatabase();
    }

    protected RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    protected RestResponseHandler getSaveAssignTasksRequestResponseHandler(List<AssignTask> updatedData, List<Long> projectIds, DataUpdateHandler<List<V1520Task>> dataUpdateHandler) {
       return new SaveAssignTasksRequestResponseHandler(updatedData, projectIds, dataUpdateHandler);
    }

    /**
     * Serves from the local store when the project has at least one cached row and otherwise
     * fetches from the server: a count of 3 reads locally, a count of 0 calls retrieve. The list
     * handed on is whatever read returns, so it may be null or empty.
     */
    public void load(Long projectId, DataLoadHandler<List<AssignTask>> dataLoadHandler) {
        if (getAssignTaskDAO().getAssignTaskCount(projectId) > 0) {
            final SQLiteDatabase database = getDatabase();
            database.beginTransactionNonExclusive();
            List<AssignTask> assignTaskList = null;
            try {
                assignTaskList = getAssignTaskDAO().read(database,projectId);
                // The transaction is marked successful only when the read found rows, and the
                // finally block ends it either way before the caller is notified.
                if (assignTaskList != null && !assignTaskList.isEmpty()) {
                    database.setTransactionSuccessful();
                }
            } finally {
                DAOUtil.endTransactionAndClose(database);
            }
            dataLoadHandler.dataLoaded(assignTaskList);
        } else {
            retrieve(projectId, dataLoadHandler);
        }
    }

    public void retrieve(Long projectId, DataLoadHandler<List<AssignTask>> dataLoadHandler) {
        if (getAppStngSvc().initialized()) {
            // The URL is the ASSIGN_TASKS relative path with the project id appended as text, so
            // project 42 requests that path followed by 42, sent with the stored username and
            // password.
            getRestRequestHandler().executeRequest(RestRequest.newInstance(this, getAssignTasksRetrievalResponseHandler(projectId, dataLoadHandler), RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.ASSIGN_TASKS.getRelativeURL()+projectId, getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));
        } else {
            dataLoadHandler.dataLoadFailed(new UninitializedApplicationSettingsException("Retrieving TS Non works: Application Settings Not Initialized Error"));
        }
    }

    /**
     * Every task is serialized before the settings check, so an empty list still posts the body
     * []; projectIds goes to the response handler for the cleanup after a successful save.
     */
    public void save(List<AssignTask> AssignTaskToUpdate, List<Long> projectIds, DataUpdateHandler<List<V1520Task>> dataUpdateHandler) {
        JSONArray jArr = new JSONArray();
        int sz = AssignTaskToUpdate.size();
        for (int i = 0;i < sz;i++) {
            jArr.put(AssignTaskToUpdate.get(i).toJSON());
        }
        if (getAppStngSvc().initialized()) {
            getRestRequestHandler().executeRequest(RestRequest.newInstance(this, getSaveAssignTasksRequestResponseHandler(AssignTaskToUpdate, projectIds, dataUpdateHandler), RestRequest.REST_REQUEST_TYPE.POST, RestRelativeURL.ASSIGN_TASKS_SAVE.getRelativeURL(),jArr.toString(),getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword() ));
        } else {
            dataUpdateHandler.updateFailed(new UninitializedApplicationSettingsException("Saving Assigned Tasks: Application Settings Not Initialized Error"));
        }
    }

}
