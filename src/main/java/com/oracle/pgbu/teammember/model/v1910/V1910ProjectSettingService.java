/*
 * Singleton project-setting service that keeps the V840 behavior but turns each settings JSON
 * object into a V1510ProjectSetting. Because the constructor is private, getInstance is the only
 * way to obtain it.
 */
package com.oracle.pgbu.teammember.model.v1910;

import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;
import com.oracle.pgbu.teammember.model.v840.V840ProjectSettingService;

import org.json.JSONException;
import org.json.JSONObject;

public class V1910ProjectSettingService extends V840ProjectSettingService {
    private static final String TAG = "V1520ProjectSettingService";

    private V1910ProjectSettingService() {
        super();
    }

    /**
     * Holds the single instance; null until the first getInstance call.
     */
    protected static V1910ProjectSettingService v1910ProjectSettingService;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized V1910ProjectSettingService getInstance() {
        if (v1910ProjectSettingService == null) {
            v1910ProjectSettingService = new V1910ProjectSettingService();
        }
        return v1910ProjectSettingService;
    }

    @Override
    protected ProjectSetting getProjectSetting(JSONObject targetJson) throws JSONException {
        return new V1510ProjectSetting(targetJson);
    }
}
