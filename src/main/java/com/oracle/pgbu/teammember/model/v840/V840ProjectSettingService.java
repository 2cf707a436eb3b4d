package com.oracle.pgbu.teammember.model.v840;

import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v832.V832ProjectSettingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements ProjectSettingService for 8.40 version of the server.
 *
 * Supports all the operations listed in the ProjectSettingService and maps the
 * setting related business logic as per 8.40 version of the server.
 */
public class V840ProjectSettingService extends V832ProjectSettingService {

    // class name for logging
    private static final String TAG = "V840ProjectSettingService";

    // singleton instance of the class
    protected static V840ProjectSettingService v840PrjSettingSvc;

    /**
     * Protected, so instances come from getInstance or from subclasses.
     */
    protected V840ProjectSettingService() {
        // adding here to prevent instantiating this class outside this package
    }

    /**
     * Returns the singleton instance of the class
     *
     * @return project service instance
     */
    public synchronized static V840ProjectSettingService getInstance() {

        // Created lazily under the class lock. The field is protected, so subclasses can see and
        // replace the shared instance.
        if (v840PrjSettingSvc == null) {
            v840PrjSettingSvc = new V840ProjectSettingService();
        }

        return v840PrjSettingSvc;
    }

    /**
     * Gets an instance of project setting for this version of the server
     *
     * @param jsonObject JSON object used for creating setting object
     * @return instance of project setting for this version of the server
     * @throws JSONException if JSON data cannot be made to match type data
     */
    @Override
    protected ProjectSetting getProjectSetting(JSONObject jsonObject)
            throws JSONException {
        // With this override, settings parsed through this service are V840ProjectSetting objects
        // and also read teamMemberAddNewActualUnits.
        return new V840ProjectSetting(jsonObject);
    }
}
