package com.oracle.pgbu.teammember.model.v840;

import com.oracle.pgbu.teammember.model.ApplicationSettingService;

/**
 * Adds a check of whether the user session is active to the settings service for 8.40 servers.
 */
public interface V840ApplicationSettingService extends ApplicationSettingService {

    /**
     * Checks if user session is active or not
     */
    boolean isUserSessionActive();

}
