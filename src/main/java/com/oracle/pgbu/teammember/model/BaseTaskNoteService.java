package com.oracle.pgbu.teammember.model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.TaskNoteDAO;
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
 * TaskNoteService implementation that retrieves and updates task notes from a Rest data service.
 * The singleton instance of {@code BaseTaskNoteService} can be retrieved via the factory method
 * {@link #getInstance()}.
 */
public class BaseTaskNoteService implements TaskNoteService, RestRequester {

    /**
     * Class identifier tag.
     */
    public static final String TAG = "BaseTaskNoteService";

    /**
     * Singleton instance of this service.
     */
    protected static BaseTaskNoteService taskNoteService;

    /**
     * Default constructor.
     */
    protected BaseTaskNoteService() {
    }

    /**
     * Gets the application factory.
     *
     * @return ApplicationFactory instance.
     */
    private ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    /**
     * Gets the application setting service.
     *
     * @return ApplicationSettingService instance.
     */
    private BaseApplicationSettingService getApplicationSettingService() {
        return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
    }

    /**
     * Getter method for the singleton instance of {@code BaseTaskNoteService}.
     *
     * @return Singleton instance of {@code BaseTaskNoteService}
     */
    public static synchronized BaseTaskNoteService getInstance() {
        // Synchronized lazy creation, so callers on several threads all share one instance and
        // never get two.
        if (taskNoteService == null) {
            taskNoteService = new BaseTaskNoteService();
        }
        return taskNoteService;
    }

    /**
     * Gets the task note retrieval response handler.
     *
     * @param  taskId      Long containing the ID of the task to retrieve the notes for.
     * @param  dataHandler DataLoadHandler instance to be used to notify the framework of the loaded data.
     * @return             TaskNoteRetrievalRestResponseHandler instance to be used to process the Rest service response
     *                     for task note retrieval.
     */
    private TaskNoteRetrievalRestResponseHandler getResponseHandler(final Long taskId,
                                                                    final DataLoadHandler<List<TaskNote>> dataHandler) {
        return new TaskNoteRetrievalRestResponseHandler(dataHandler, taskId);
    }

    /**
     * Returns the RestRequestHandler used to handle Rest request for task notes.
     *
     * @return RestRequestHandler instance.
     */
    private RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    /**
     * Returns a DAO instance that can be used to create/read/update/delete task notes.
     *
     * @return TaskNoteDAO instance.
     */
    private TaskNoteDAO getTaskNoteDAO() {
        return getApplicationFactory().getTaskNoteDAO();
    }

    /**
     * Executes a transaction to persist a {@code List<TaskNote>} to the local data store.
     *
     * @param  notes the task notes to be stored locally.
     * @return       {@code true} if the transaction was successful, {@code false} if it wasn't.
     */
    private boolean store(final List<TaskNote> notes) {

        // An empty list opens no transaction and deletes nothing, so the task's existing local
        // notes stay in place and false is returned.
        boolean wasStored = false;

        if (!notes.isEmpty()) {

            SQLiteDatabase db = DAOUtil.getDatabase();
            // The delete and the create share one transaction, so the task's local notes are
            // either fully replaced or left exactly as they were.
            db.beginTransactionNonExclusive();

            try {

                // All notes are assumed to belong to one task, whose ID is taken from the first
                // note. The old notes are deleted first so the create replaces them instead of
                // adding to them.
                getTaskNoteDAO().delete(notes.get(0).getActivityObjectId(), db);
                wasStored = getTaskNoteDAO().create(notes, db);

                // The transaction is marked successful only if the create succeeded. Otherwise
                // ending it rolls back the delete too, and the old notes survive.
                if (wasStored)
                    db.setTransactionSuccessful();

            } catch (SQLException e) {
                // On SQLException the transaction is never marked successful, so nothing is
                // changed and false is returned.
                Log.e(TAG, new StringBuilder().append("Error while storing notes for Task ")
                        .append(notes.get(0).getActivityObjectId()).toString(), e);
            } finally {

                // Runs on every path, so the transaction always ends and the database is closed.
                // The changes commit only if they were marked successful above.
                DAOUtil.endTransactionAndClose(db);

            }

        }

        return wasStored;

    }

    /**
     * Gets the application settings service.
     *
     * @return ApplicationSettingsService instance.
     */
    protected ApplicationSettingService getAppStngSvc() {
        return getApplicationFactory().getApplicationSettingsService();
    }

    /**
     * Gets the task note update handler.
     *
     * @param  original    List containing the task notes to be updated.
     * @param  dataHandler DataUpdateHandler instance that can be used to notify the application framework about the
     *                     task note update.
     * @return             RestResponseHandler instance to be used to process the Rest Request to update the notes.
     */
    protected RestResponseHandler getTaskNoteUpdateHandler(List<TaskNote> original,
                                                           DataUpdateHandler<List<TaskNote>> dataHandler) {
        return new TaskNoteUpdateHandler<List<TaskNote>>(original, dataHandler);
    }

    @Override
    public void load(final Long taskId, final DataLoadHandler<List<TaskNote>> handler) {

        // A null or zero ID stands for no task. The handler gets an immutable empty list, and
        // neither the DAO nor the service is called.
        List<TaskNote> notes = Collections.emptyList();

        if (taskId == null || taskId == 0) {
            handler.dataLoaded(notes);
            return;
        }

        // The local store is tried first. A null or empty read falls through to the service, so a
        // task with no notes hits the service on every load.
        notes = getTaskNoteDAO().read(taskId);

        if (notes != null && !notes.isEmpty()) {

            handler.dataLoaded(notes);

        } else {

            retrieve(taskId, handler);

        }
    }

    @Override
    public void retrieve(final Long taskId, final DataLoadHandler<List<TaskNote>> dataLoadHandler) {

        List<TaskNote> notes = Collections.emptyList();

        if (taskId == null || taskId == 0) {
            dataLoadHandler.dataLoaded(notes);
            return;
        }

        RestRequestHandler restReqHandler = getRestRequestHandler();
        // The path is the task notes URL, then "/", then the ID; ID 42 gives ".../42". The
        // response is handled asynchronously by the retrieval handler, which stores the notes
        // locally.
        RestRequest taskReq = RestRequest.newInstance(this,
                getResponseHandler(taskId, dataLoadHandler), RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.TASK_NOTES.getRelativeURL() + "/" + taskId,
                getApplicationSettingService().getUsername(),
                getApplicationSettingService().getPassword());

        restReqHandler.executeRequest(taskReq);

    }

    @Override
    public void updateTaskNote(List<TaskNote> notes, DataUpdateHandler<List<TaskNote>> updateHandler) {

        JSONArray taskNoteList = new JSONArray();

        // Every note is serialized with toJSON into one array that becomes the PUT body.
        for (TaskNote note : notes) {

            taskNoteList.put(note.toJSON());

        }

        // In demo mode no request is sent. The notes are stored locally and success is reported
        // whatever store returns.
        if (!getApplicationSettingService().isDemoMode()) {

            RestRequestHandler theHandler = getRestRequestHandler();
            RestRequest theRequest = RestRequest.newInstance(this,
                    getTaskNoteUpdateHandler(notes, updateHandler),
                    RestRequest.REST_REQUEST_TYPE.PUT, RestRelativeURL.TASK_NOTES.getRelativeURL(),
                    taskNoteList.toString(), getApplicationSettingService().getUsername(),
                    getApplicationSettingService().getPassword());

            theHandler.executeRequest(theRequest);
        } else {

            store(notes);
            updateHandler.updateSucceeded(notes);

        }

    }

    @Override
    public List<TaskNote> load(final Long taskId) {

        // Reads only the local store and never calls the service. A null or zero ID gives an
        // immutable empty list.
        List<TaskNote> notes = Collections.emptyList();

        if (taskId != null && taskId != 0) {

            notes = getTaskNoteDAO().read(taskId);

        }

        return notes;

    }

    /**
     * Rest response handler for task note retrieval.
     */
    protected class TaskNoteRetrievalRestResponseHandler extends
                                                         AbstractDataRetrievalRestResponseHandler<List<TaskNote>> {

        /**
         * Class identifier tag.
         */
        public static final String HANDLER_TAG = "TaskNoteRetrievalRestResponseHandler";

        /**
         * Long containing the object ID of the associated task.
         */
        private Long taskId;

        /**
         * Default constructor.
         *
         * @param dataHandler DataLoadHandler instance used to notify the framework that data has been loaded.
         * @param taskId      Long value containing the object ID of the associated task.
         */
        protected TaskNoteRetrievalRestResponseHandler(DataLoadHandler<List<TaskNote>> dataHandler,
                                                       final Long taskId) {
            super(dataHandler);
            this.taskId = taskId;
        }

        /**
         * Invoked when the Rest request has completed successfully. Parses the task notes contained in the
         * response body, stores them locally and notifies the data load handler. In demo mode the body holds
         * the notes of all tasks, so only those of the associated task are kept.
         *
         * @param response RestResponse instance containing the result of the Request.
         */
        @Override
        protected void onSuccess(RestResponse response) {

            // An empty body stores nothing, because store ignores an empty list, and delivers an
            // immutable empty list.
            List<TaskNote> notes = Collections.emptyList();

            if (response.getBody().length() == 0) {
                store(notes);
                dataLoadHandler.dataLoaded(notes);
                return;
            }

            try {
                JSONArray theTaskNotes = new JSONArray(response.getBody().toString());
                notes = new ArrayList<TaskNote>(theTaskNotes.length());

                // In demo mode the body holds entries for all tasks. Only the entries whose
                // activityObjectId equals this task's ID are kept, and their "taskNotes" arrays
                // are merged into one list.
                if (((BaseApplicationSettingService) getAppStngSvc()).isDemoMode()) {

                    for (int i = 0; i < theTaskNotes.length(); i++) {

                        JSONObject note = theTaskNotes.getJSONObject(i);

                        if (note.has("activityObjectId") && note.getLong("activityObjectId") == taskId) {
                            JSONArray objNotes = note.getJSONArray("taskNotes");

                            for (int j = 0; j < objNotes.length(); j++) {
                                JSONObject taskNote = objNotes.getJSONObject(j);
                                notes.add(new TaskNote(taskNote));
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < theTaskNotes.length(); i++) {

                        JSONObject note = theTaskNotes.getJSONObject(i);
                        // Each note is tagged with the task ID before the TaskNote is built,
                        // because store takes the task ID from the first note for its delete.
                        note.put("activityObjectId", taskId);
                        notes.add(new TaskNote(note));

                    }
                }
            } catch (JSONException e) {

                // A parse error partway through still stores and delivers the notes parsed so far.
                // An error on the outer array delivers an empty list.
                store(notes);
                dataLoadHandler.dataLoaded(notes);
                return;

            }

            store(notes);
            dataLoadHandler.dataLoaded(notes);
        }
    }

    /**
     * Rest response handler that stores the updated task notes once a successful update response
     * has been received from the Rest service.
     */
    protected class TaskNoteUpdateHandler<T extends List<TaskNote>>
            extends AbstractDataUpdateRestResponseResponseHandler
            implements RestRequester {

        /**
         * Class identifier tag.
         */
        public static final String HANDLER_TAG = "TaskNoteUpdateHandler";

        /**
         * Constructs a new TaskNoteUpdateHandler associating it with the specified data update handler
         * and the data being updated.
         *
         * @param toBeUpdated       List of task notes that need to be updated.
         * @param updateHandler     DataUpdateHandler instance that will be notified once the update has completed.
         */
        protected TaskNoteUpdateHandler(List<TaskNote> toBeUpdated, DataUpdateHandler updateHandler) {
            super(updateHandler, toBeUpdated);
        }

        @Override
        protected void onSuccess(RestResponse response) {

            List<TaskNote> notes = Collections.emptyList();

            if (response.getBody().length() == 0) {
                store(notes);
                dataUpdateHandler.updateSucceeded(notes);
                return;
            }

            try {

                // Each element of the update response wraps its note under "object". A parse error
                // still reports success, with the notes parsed so far.
                JSONArray noteJSONs = new JSONArray(response.getBody().toString());

                notes = new ArrayList<TaskNote>(noteJSONs.length());

                for (int i = 0; i < noteJSONs.length(); i++) {

                    JSONObject note = noteJSONs.getJSONObject(i);
                    notes.add(new TaskNote((JSONObject) note.get("object")));

                }

            } catch (JSONException e) {
                store(notes);
                dataUpdateHandler.updateSucceeded(notes);
                return;
            }

            store(notes);
            dataUpdateHandler.updateSucceeded(notes);

        }
    }

}
