/*
 * Base for REST response handlers of data loads. It maps a failed response to an exception and
 * passes it to the DataLoadHandler given at construction, whose dataLoadFailed shows the message.
 * Each failure is logged together with the full response before it is reported.
 */
package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.DefaultRestResponseHandler;
import com.oracle.pgbu.teammember.activities.TeamMemberActivity;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.LogUtils;

import org.json.JSONException;

public abstract class AbstractDataRetrievalRestResponseHandler<T> extends DefaultRestResponseHandler {

    protected DataLoadHandler<T> dataLoadHandler;

    private static final String TAG = "AbstractDataRetrievalRestResponseHandler";
    protected AbstractDataRetrievalRestResponseHandler(DataLoadHandler<T> handler) {
        // The handler's context must be a TeamMemberActivity or this cast throws
        // ClassCastException. AbstractDataLoadHandler meets this because its context is its
        // activity.
        super((TeamMemberActivity) handler.getContext());
        this.dataLoadHandler = handler;
    }


    protected void handleJSONException(RestResponse response, JSONException exception) {
        LogUtils.e(TAG, "JSON Error " + exception.getMessage() + " for ReST response \n" + response.toString(), exception);
        // The response body and the parser message travel with the json_error code, so the failure
        // keeps the raw payload.
        dataLoadHandler.dataLoadFailed(new DataRetrievalException(R.string.json_error, response.getBody(), exception.getMessage(), exception));
    }

    @Override
    protected void onFailure(RestResponse response) {
        // Session expiry is reported only when both the status and session_expired_message match.
        // An expired status with any other message falls to the unknown-cause branch, because the
        // next test excludes that status.
        if (response.getStatus().equals(RestResponse.REQUEST_STATUS.SESSION_EXPIRED)
                && response.getErrorMessage() == R.string.session_expired_message) {
            LogUtils.e(TAG, "Failure Response is: \n" + response.toString());
            dataLoadHandler.dataLoadFailed(new SessionExpiredException(R.string.remote_refresh_session_expired,response.getHttpResponseMessage()));
        } else if (!response.getStatus().equals(RestResponse.REQUEST_STATUS.SESSION_EXPIRED) && response.getBody() != null && response.getBody().length() != 0) {
            LogUtils.e(TAG, "Error encountered during ReST call, \n" + response.toString());
            dataLoadHandler.dataLoadFailed(new DataRetrievalException(response.getErrorMessage(), response.getBody()));
        } else {
            LogUtils.e(TAG, "Unknown Error encountered during ReST call. \n" + response.toString());
            dataLoadHandler.dataLoadFailed(new DataRetrievalException(R.string.remote_call_fatal_error_unknown_cause));
        }
    }
}
