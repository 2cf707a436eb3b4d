/*
 * Base for REST response handlers of data updates. It holds the DataUpdateHandler and, in the
 * protected updatedData field, the data being sent. After logging the response, it turns a failed
 * response into an exception and passes it to updateFailed.
 */
package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.DefaultRestResponseHandler;
import com.oracle.pgbu.teammember.activities.TeamMemberActivity;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.LogUtils;

import org.json.JSONException;

public abstract class AbstractDataUpdateRestResponseResponseHandler<T> extends DefaultRestResponseHandler {

    protected DataUpdateHandler<T> dataUpdateHandler;
    protected T updatedData;
    private static final String TAG = "AbstractDataRetrievalRestResponseHandler";

    protected AbstractDataUpdateRestResponseResponseHandler(DataUpdateHandler<T> handler, T updatedData) {
        // handler.getContext() must be a TeamMemberActivity or this cast throws;
        // AbstractDataUpdateHandler qualifies because its context is its activity.
        super((TeamMemberActivity) handler.getContext());
        this.dataUpdateHandler = handler;
        this.updatedData = updatedData;
    }


    protected void handleJSONException(RestResponse response, JSONException exception) {
        LogUtils.e(TAG, "JSON Error " + exception.getMessage() + " for ReST response \n" + response.toString(), exception);
        // A parse failure is reported as a DataRetrievalException carrying json_error, the body
        // and the parser message, as on the load side.
        dataUpdateHandler.updateFailed(new DataRetrievalException(R.string.json_error, response.getBody(), exception.getMessage(), exception));
    }

    @Override
    protected void onFailure(RestResponse response) {
        // Here any SESSION_EXPIRED status counts as expiry, whatever the error message. The
        // load-side handler also requires session_expired_message.
        if (response.getStatus().equals(RestResponse.REQUEST_STATUS.SESSION_EXPIRED)) {
            LogUtils.e(TAG, "Failure Response is: \n" + response.toString());
            dataUpdateHandler.updateFailed(new SessionExpiredException(R.string.remote_refresh_session_expired, response.getHttpResponseMessage()));
        } else if (response.getBody() != null && response.getBody().length() != 0) {
            LogUtils.e(TAG, "Error encountered during ReST call, \n" + response.toString());
            dataUpdateHandler.updateFailed(new DataRetrievalException(response.getErrorMessage(), response.getBody()));
        } else {
            LogUtils.e(TAG, "Unknown Error encountered during ReST call. \n" + response.toString());
            dataUpdateHandler.updateFailed(new DataRetrievalException(R.string.remote_call_fatal_error_unknown_cause));
        }
    }
}
