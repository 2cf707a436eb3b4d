/*
 * Singleton project-setting service that inherits V2010 behavior and changes only how one settings
 * JSON object becomes a model, using V1510ProjectSetting.
 */
package com.oracle.pgbu.teammember.model.v2102;

import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.V2010.V2010ProjectSettingService;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class V2102ProjectSettingService extends V2010ProjectSettingService {
    private static final String TAG = "V2102ProjectSettingService";

    /**
     * Protected, so a subclass can extend it; outside callers go through getInstance.
     */
    protected V2102ProjectSettingService() {
        super();
    }

    protected static V2102ProjectSettingService v2102ProjectSettingService;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized V2102ProjectSettingService getInstance() {
        if (v2102ProjectSettingService == null) {
            v2102ProjectSettingService = new V2102ProjectSettingService();
        }
        return v2102ProjectSettingService;
    }

    @Override
    protected ProjectSetting getProjectSetting(JSONObject targetJson) throws JSONException {
        return new V1510ProjectSetting(targetJson);
    }
}
