/*
 * Base for data-load callbacks that turns a failed load into a message on the owning
 * TeamMemberActivity. The activity passed to the constructor serves as both getActivity() and the
 * Context. dataLoadFailed always hides that activity's loader before it picks a message.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.TeamMemberActivity;
import com.oracle.pgbu.teammember.model.v840.UserCredentialsUnavailableException;

import java.io.Serializable;

import org.json.JSONException;

public abstract class AbstractDataLoadHandler<T> implements DataLoadHandler<T>, Serializable {
    private static final String TAG = "AbstractDataLoadHandler<T>";
    private TeamMemberActivity activity;

    public AbstractDataLoadHandler(TeamMemberActivity activity) {
        this.activity = activity;
    }

    public TeamMemberActivity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void dataLoadFailed(TeamMemberAndroidException exception) {
        activity.dismissLoader();
        if (exception != null) {
            // Branch order matters here. The named exception types are tested before the generic
            // error-code check, so they always use their own code, even when it is zero or
            // negative.
            if (exception instanceof UninitializedApplicationSettingsException) {
                exception.getMessage();
                activity.handleUnrecoverableError(exception.getAndroidErrorMessageCode());
            } else if (exception instanceof UserCredentialsUnavailableException) {
                exception.getMessage();
                activity.handleUnrecoverableError(exception.getAndroidErrorMessageCode());
            } else if (exception instanceof DataLoadException) {
                exception.getMessage();
                activity.handleUnrecoverableError(exception.getAndroidErrorMessageCode());
            } else if (exception instanceof SessionExpiredException) {
                exception.getMessage();
                // Session expiry ignores the exception's own code and always shows
                // remote_refresh_session_expired.
                activity.handleUnrecoverableError(2,
                        R.string.remote_refresh_session_expired);

            } else if (exception.getAndroidErrorMessageCode() > 0) {
                activity.handleUnrecoverableError(exception.getAndroidErrorMessageCode());
            } else if (exception.getCause() instanceof JSONException) {
                JSONException parseException = (JSONException) exception.getCause();
                parseException.getMessage();
                activity.handleUnrecoverableError(R.string.json_error);
            } else {
                activity.handleUnrecoverableError(R.string.remote_call_fatal_error_unknown_cause);
            }
        } else {
            // A null exception gets a plain error alert instead of the unrecoverable-error path.
            activity.showErrorAlert(R.string.remote_call_fatal_error_unknown_cause);
        }
    }
}
