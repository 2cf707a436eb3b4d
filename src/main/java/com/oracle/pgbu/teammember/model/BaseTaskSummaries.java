package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.TeamMemberActivity;
import com.oracle.pgbu.teammember.dao.TaskSummaryDAO;
import com.oracle.pgbu.teammember.rest.AbstractRestResponseHandler;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation of the TaskSummaries interface. To acquire an instance of implementation,
 * class use the getInstance() method.
 */
public class BaseTaskSummaries implements TaskSummaries, RestRequester {

    /**
     * Class identifier tag
     */
    private static final String TAG = "BaseTaskSummaries";

    /**
     * Enum that represents the default task summaries provided by the remote data service.
     */
    public static enum DefaultSummaryType implements SummaryType {

        /**
         * Constant names must exactly match the "summaryType" strings from the service, because
         * they are resolved with valueOf.
         */
        All, Due, Overdue, Flagged, Completed;

        @Override
        public SummaryType instance(String type) {

            // The receiver is not used. An unknown name throws IllegalArgumentException, and null
            // throws NullPointerException.
            return DefaultSummaryType.valueOf(type);
        }

        @Override
        public String type() {
            return this.name();
        }
    }

    /**
     * Singleton instance of BaseTaskSummaries.
     */
    private static TaskSummaries taskSummaries;

    /**
     * Default constructor. Access is protected to force the use of the factory.
     */
    protected BaseTaskSummaries() {
    }

    /**
     * Return the singleton instance of BaseTaskSummaries.
     *
     * @return the singleton instance of BaseTaskSummaries.
     */
    public static synchronized TaskSummaries getInstance() {

        // Synchronized lazy creation, so every caller gets the same instance.
        if (taskSummaries == null) {

            taskSummaries = new BaseTaskSummaries();

        }

        return taskSummaries;

    }

    /**
     * Gets the task summary DAO.
     *
     * @return TaskSummaryDAO instance.
     */
    private TaskSummaryDAO getTaskSummaryDAO() {
        return TeamMemberApplication.getAppFactory().getTaskSummaryDAO();
    }

    @Override
    public void delete() {
        getTaskSummaryDAO().deleteTaskSummaries();
    }

    /**
     * Gets the application settings service.
     *
     * @return ApplicationSettingService instance.
     */
    protected ApplicationSettingService getAppStngSvc() {
        return TeamMemberApplication.getAppFactory().getApplicationSettingsService();
    }

    /**
     * Gets the base application settings service.
     *
     * @return BaseApplicationSettingsService instance.
     */
    protected BaseApplicationSettingService getBaseAppStngSvc() {
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    /**
     * Gets the REST response handler, as a TaskSummaryRetrievalRestResponseHandler instance.
     *
     * @param  dataHandler DataLoadHandler instance.
     * @return             TaskSummaryRetrievalRestResponseHandler instance.
     */
    protected TaskSummaryRetrievalRestResponseHandler getRestResponseHandler(final DataLoadHandler<Set<TaskSummary>> dataHandler) {
        return new TaskSummaryRetrievalRestResponseHandler(dataHandler);
    }

    @Override
    public void load(final DataLoadHandler<Set<TaskSummary>> dataLoadHandler) {

        Set<TaskSummary> summaries = null;

        try {

            // Any exception from the local read counts as having no cached summaries.
            summaries = getTaskSummaryDAO().read();

        } catch (Exception e) {
            // Falls back to retrieving the summaries from the service below.
        }

        // A null or empty local result sends a request to the service instead.
        if (summaries != null && !summaries.isEmpty()) {

            dataLoadHandler.dataLoaded(summaries);

        } else {

            retrieve(dataLoadHandler);

        }

    }

    @Override
    public void retrieve(
            final DataLoadHandler<Set<TaskSummary>> dataLoadHandler) {

        // Without initialized settings no request is sent. The handler is told of the failure
        // right away.
        if (getAppStngSvc().initialized()) {

            RestRequestHandler taskRestHandler = TeamMemberApplication.getAppFactory().getRestRequestHandler();
            RestRequest taskSumReq = RestRequest.newInstance(this, getRestResponseHandler(dataLoadHandler),
                    RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.TASK_SUMMARIES.getRelativeURL(),
                    getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword());
            taskRestHandler.executeRequest(taskSumReq);

        } else {
            final TeamMemberAndroidException dataLoadException = new UninitializedApplicationSettingsException(
                    "Retrieving Task Summaries: Application Settings Not Initialized Error");
            dataLoadHandler.dataLoadFailed(dataLoadException);
        }
    }

    /**
     * Executes a transaction to persist a {@code Set<TaskSummary>} to the local data store.
     *
     * @param  summaries the task summaries to be stored locally.
     * @return           {@code true} if write succeed {@code false} otherwise.
     */
    protected boolean store(final Set<TaskSummary> summaries) {

        boolean wasStored = false;

        // A null or empty set writes nothing and returns false.
        if (summaries != null && !summaries.isEmpty()) {

            wasStored = getTaskSummaryDAO().create(summaries);

        }

        return wasStored;

    }

    @Override
    public Set<SummaryType> types() {

        // A new set is built on each call, so callers may change it without affecting later calls.
        HashSet<SummaryType> summaries = new HashSet<SummaryType>(
                DefaultSummaryType.values().length);

        for (DefaultSummaryType type : DefaultSummaryType.values()) {

            summaries.add(type);

        }

        return summaries;

    }

    /**
     * Rest response handler for task summary retrieval. This handler works in conjunction with the
     * RestRequestHandler to perform Rest request processing.
     */
    public class TaskSummaryRetrievalRestResponseHandler extends
                                                         AbstractDataRetrievalRestResponseHandler
            implements RestRequester {

        /**
         * Constructor that accepts data load handler.
         *
         * @param dataLoadHandler The data load handler.
         */
        public TaskSummaryRetrievalRestResponseHandler(
                DataLoadHandler<Set<TaskSummary>> dataLoadHandler) {
            super(dataLoadHandler);

        }

        /**
         * Given a set of task summaries, update summaries with the number of flagged tasks.
         *
         * @param summaries Set of task summaries to be updated.
         */
        private void updateFlaggedSummaryCount(final Set<TaskSummary> summaries) {

            // An empty set sends no flagged request and is passed straight to the handler.
            if (!summaries.isEmpty()) {

                if (getAppStngSvc().initialized()) {

                    RestRequestHandler taskRestHandler = TeamMemberApplication.getAppFactory().getRestRequestHandler();
                    // The handler's context must be a TeamMemberActivity, or this cast throws
                    // ClassCastException.
                    RestRequest taskSumReq = RestRequest.newInstance(this,
                            new FlaggedCountResponseHandler((TeamMemberActivity) dataLoadHandler.getContext(), summaries),
                            RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.FLAGGED_TASKS.getRelativeURL(),
                            getBaseAppStngSvc().getUsername(),
                            getBaseAppStngSvc().getPassword());
                    taskRestHandler.executeRequest(taskSumReq);

                } else {
                    final TeamMemberAndroidException dataLoadException = new UninitializedApplicationSettingsException(
                            "BaseTaskSummaries: Retrieving Flagged Tasks: Application Settings Not Initialized Error");
                    dataLoadHandler.dataLoadFailed(dataLoadException);
                }

            } else {

                dataLoadHandler.dataLoaded(summaries);

            }

        }

        /**
         * Invoked when the Rest request has completed successfully. Updates the Task Flagged count for
         * the retrieved Task Summary list and notifies the data loading handler of data load success once
         * the flagged tasks have also been retrieved.
         *
         * @param response Rest Response object containing the task summaries.
         */
        @Override
        protected void onSuccess(final RestResponse response) {

            try {

                // The data load handler is not notified here. It is notified once the flagged
                // count response arrives, or at once for an empty set.
                updateFlaggedSummaryCount(processResponse(response));

            } catch (JSONException e) {

                handleJSONException(response,
                        e);

            } catch (IllegalArgumentException e) {

                handleJSONException(response,
                        new JSONException(e.getMessage()));

            }

        }

        protected Set<TaskSummary> processResponse(RestResponse response) throws JSONException {
            JSONArray summariesJSON = new JSONArray(response.getBody().toString());

            Set<TaskSummary> summaries = new HashSet<TaskSummary>();
            for (int i = 0; i < summariesJSON.length(); i++) {

                JSONObject temp = summariesJSON.getJSONObject(i);

                // An unknown summaryType makes valueOf throw IllegalArgumentException, which
                // onSuccess reports as a JSON error. A negative count becomes 0.
                TaskSummary summary = new BaseTaskSummary(DefaultSummaryType.valueOf(temp
                        .getString("summaryType")),
                        temp.getInt("count"));

                // Summaries are equal by type alone, so for a repeated type only the first summary
                // is kept.
                summaries.add(summary);

            }

            return summaries;
        }

        /**
         * Private Rest Response handler class for fetching the number of flagged tasks.
         */
        private class FlaggedCountResponseHandler extends
                                                  AbstractRestResponseHandler {
            /**
             * The current TaskSummary list. This is required because the number of flagged
             * tasks needs to be added to the list.
             */
            Set summaries;

            /**
             * Constructor that accepts a set of summaries as arguments. The response handler
             * will update the number of flagged tasks and then attach the set to the
             * dataLoadHandler, if successful.
             *
             * @param taskActivity The activity that the response handler
             *                       will update upon completion or error.
             * @param set           The current set of Task Summaries (without Flagged info).
             */
            public FlaggedCountResponseHandler(TeamMemberActivity taskActivity, Set set) {

                super(taskActivity);

                this.summaries = set;
            }

            @Override
            protected void onFailure(RestResponse response) {

                super.onFailure(response);

                // An empty or missing body gets the general error resource. Otherwise the
                // service's message and body are passed on.
                if (response.getBody() == null || response.getBody().length() == 0) {

                    DataRetrievalException dataRetExp = new DataRetrievalException(
                            R.string.data_service_exception_general);

                    dataLoadHandler.dataLoadFailed(dataRetExp);

                } else {

                    DataRetrievalException dataRetExp = new DataRetrievalException(
                            response.getErrorMessage(),
                            response.getBody());

                    dataLoadHandler.dataLoadFailed(dataRetExp);

                }

            }

            @Override
            protected void onSuccess(RestResponse response) {

                JSONArray flaggedTasksJSON;
                try {

                    flaggedTasksJSON = new JSONArray(response.getBody().toString());

                    // Summaries are equal by type alone, so a plain add would keep the old Flagged
                    // entry. It is removed first, then re-added with the length of the flagged
                    // tasks array; 3 flagged tasks give a count of 3. The break avoids iterating
                    // the set after it has been modified, which would throw
                    // ConcurrentModificationException.
                    for (Object summary : summaries) {

                        TaskSummary currentSummary = (TaskSummary) summary;

                        if (currentSummary.getType().equals(DefaultSummaryType.Flagged)) {

                            summaries.remove(summary);
                            summaries.add(new BaseTaskSummary(DefaultSummaryType.Flagged,
                                    flaggedTasksJSON.length()));

                            break;

                        }

                    }

                    // If no Flagged summary was present, the set is stored and delivered
                    // unchanged.
                    store(summaries);
                    dataLoadHandler.dataLoaded(summaries);

                } catch (JSONException e) {

                    // The outer handler is named explicitly, so its handleJSONException is used
                    // rather than this handler's.
                    TaskSummaryRetrievalRestResponseHandler.this.handleJSONException(response,
                            e);

                }

            }

        }

    }

}
