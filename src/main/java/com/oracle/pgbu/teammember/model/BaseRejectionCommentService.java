/*
 * Provides the rejection comments of one assignment on one activity, cached in the database and
 * fetched from the server on demand. load returns the cached comments unless a refresh is
 * requested or nothing is cached; in those cases retrieve sends a GET whose path carries both ids.
 * The inner response handler stores the raw response body as a RejectionComments record through
 * the DAO. It then passes that record to the caller's DataLoadHandler.
 */
package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.DefaultRestResponseHandler;
import com.oracle.pgbu.teammember.dao.RejectionCommentsDAO;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;

public class BaseRejectionCommentService implements RejectionCommentService, RestRequester {

    public static final String TAG = "BaseTaskNoteService";
    // singleton
    protected static BaseRejectionCommentService baseRejectionCommentService = null;
    /**
     * Constructor
     */
    protected BaseRejectionCommentService() {
    }

    private ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    private BaseApplicationSettingService getApplicationSettingService() {
        return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
    }

    /**
     * singleton pattern
     * @return
     */
    public static synchronized BaseRejectionCommentService getInstance() {
        if (baseRejectionCommentService == null) {
            baseRejectionCommentService = new BaseRejectionCommentService();
        }
        return baseRejectionCommentService;
    }

    private RejectionCommentsDAO getRejectionCommentsDAO() {
        return getApplicationFactory().getRejectionCommentsDao();
    }

    /**
     * Gets an instance of RejectionCommentRestResponseHandler for the given
     * assignment and activity.
     *
     * @param assignmentObjectId
     * @param activityObjectId
     * @param dataLoadHandler
     * @return
     */
    private RejectionCommentRestResponseHandler getResponseHandler(final String assignmentObjectId,
                                                    final String activityObjectId, final DataLoadHandler<RejectionComments> dataLoadHandler) {
        return new RejectionCommentRestResponseHandler(dataLoadHandler, activityObjectId, assignmentObjectId);
    }

    private RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    protected ApplicationSettingService getAppStngSvc() {
        return getApplicationFactory().getApplicationSettingsService();
    }

    @Override
    public void load(final String assignmentObjectId, final String activityObjectId, final DataLoadHandler<RejectionComments> dataLoadHandler, final boolean refresh) {
        // The cache is read even when refresh is true; with refresh the cached value is discarded
        // and the server is asked.
        RejectionComments cachedRejectionComments = getRejectionCommentsDAO().read(assignmentObjectId, activityObjectId);
        if (refresh || cachedRejectionComments == null) {
            retrieve(assignmentObjectId, activityObjectId, dataLoadHandler);
        } else {
            // A cache hit is delivered synchronously, before load returns.
            dataLoadHandler.dataLoaded(cachedRejectionComments);
        }
    }

    @Override
    public void retrieve(final String assignmentObjectId, final String activityObjectId, final DataLoadHandler<RejectionComments> dataLoadHandler) {
        // The path puts the activity id before the assignment id: activityObjectId "12" and
        // assignmentObjectId "34" give REJECTION_COMMENTS + "/12/34". Unlike the project services,
        // this passes no username or password and makes no settings check.
        RestRequest restRequest = RestRequest.newInstance(this, getResponseHandler(assignmentObjectId, activityObjectId, dataLoadHandler),
                RestRequest.REST_REQUEST_TYPE.GET,
                RestRelativeURL.REJECTION_COMMENTS.getRelativeURL() + "/" + activityObjectId + "/" + assignmentObjectId);
        getRestRequestHandler().executeRequest(restRequest);
    }


    /**
     * Class responsible for handling the response from a REST request for
     * rejection comments
     */
    protected class RejectionCommentRestResponseHandler extends DefaultRestResponseHandler {

        public static final String HANDLER_TAG = "rejectHandler";
        private String activityObjectId;
        private DataLoadHandler<RejectionComments> dataLoadHandler = null;
        private String assignmentObjectId;

        /**
         * Takes the activity id before the assignment id, the reverse of getResponseHandler's
         * parameter order; getResponseHandler passes them in matching order.
         */
        protected RejectionCommentRestResponseHandler(final DataLoadHandler<RejectionComments> dataLoadHandler, final String activityObjectId, final String assignmentObjectId) {
            super(null);
            this.activityObjectId = activityObjectId;
            this.dataLoadHandler = dataLoadHandler;
            this.assignmentObjectId = assignmentObjectId;
        }

        @Override
        protected void onFailure(final RestResponse response) {
            // Failure handling is left entirely to the default handler; nothing is cached or
            // delivered here.
            super.onFailure(response);
        }

        @Override
        protected void onSuccess(final RestResponse response) {
            RejectionComments rejectionComments = new RejectionComments();
            // An empty body does nothing: no record is cached and the DataLoadHandler is not
            // called.
            if (response.getBody().length() != 0) {
                rejectionComments.setActivityObjectId(activityObjectId);
                rejectionComments.setAssignmentObjectId(assignmentObjectId);
                // The body is stored as a string, without being parsed here.
                rejectionComments.setCommentsJSON(response.getBody().toString());
                // Written before the handler is notified, so the cache is filled even when
                // dataLoadHandler is null.
                getRejectionCommentsDAO().createRejectionComment(rejectionComments);
                if(dataLoadHandler!=null){
                  dataLoadHandler.dataLoaded(rejectionComments);
                }

            }
        }
    }
}
