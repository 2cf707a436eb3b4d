/*
 * Application exception for settings used before they are initialized; it always carries the
 * uninitialized_application_settings_exception string resource id, with an optional description.
 */
package com.oracle.pgbu.teammember.model;

import com.oracle.pgbu.teammember.R;

public class UninitializedApplicationSettingsException extends
        TeamMemberAndroidException {

    private static final long serialVersionUID = -3712925414598481805L;

    public UninitializedApplicationSettingsException() {
        super(R.string.uninitialized_application_settings_exception);
    }

    public UninitializedApplicationSettingsException(String desc) {
        super(R.string.uninitialized_application_settings_exception, desc);
    }

}
