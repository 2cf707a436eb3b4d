/*
 * Base for data-update callbacks, built like the load handler: the TeamMemberActivity given at
 * construction serves as both activity and Context. updateFailed turns a failure into a message on
 * that activity. The loader is hidden when an update fails and also when addedToPendingQueue
 * reports the update as queued.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.TeamMemberActivity;
import com.oracle.pgbu.teammember.model.v840.UserCredentialsUnavailableException;

import java.io.Serializable;

import org.json.JSONException;

public abstract class AbstractDataUpdateHandler<T> implements DataUpdateHandler<T>, Serializable {
    private static final String TAG = "AbstractDataUpdateHandler<T>";
    private TeamMemberActivity activity;

    public AbstractDataUpdateHandler(TeamMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void addedToPendingQueue() {
        // A queued update ends the wait for this call, so the loader is hidden here as well.
        activity.dismissLoader();
    }

    public TeamMemberActivity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void updateFailed(TeamMemberAndroidException exception) {
        activity.dismissLoader();
        if (exception != null) {
            // Named types are checked before the generic positive-code test, so they use their own
            // code whatever its value. DataUpdateException takes the place of the load handler's
            // DataLoadException.
            if (exception instanceof UninitializedApplicationSettingsException) {
                exception.getMessage();
                activity.handleUnrecoverableError(exception.getAndroidErrorMessageCode());
            } else if (exception instanceof UserCredentialsUnavailableException) {
                exception.getMessage();
                activity.handleUnrecoverableError(exception.getAndroidErrorMessageCode());
            } else if (exception instanceof DataUpdateException) {
                exception.getMessage();
                activity.handleUnrecoverableError(exception.getAndroidErrorMessageCode());
            } else if (exception instanceof SessionExpiredException) {
                exception.getMessage();
                // Session expiry always shows remote_refresh_session_expired, not the exception's
                // code.
                activity.handleUnrecoverableError(2,
                        R.string.remote_refresh_session_expired);

            } else if (exception.getAndroidErrorMessageCode() > 0) {
                activity.handleUnrecoverableError(exception.getAndroidErrorMessageCode());
            } else if (exception.getCause() instanceof JSONException) {
                JSONException parseException = (JSONException) exception.getCause();
                parseException.getMessage();
                activity.handleUnrecoverableError(R.string.json_error);
            } else {
                // Unlike the load handler, an unknown cause here gets a plain error alert, the
                // same as a null exception below.
                activity.showErrorAlert(R.string.remote_call_fatal_error_unknown_cause);
            }
        } else {
            activity.showErrorAlert(R.string.remote_call_fatal_error_unknown_cause);
        }
    }
}
