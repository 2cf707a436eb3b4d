/*
 * A lazily created, process-wide project setting service that keeps all of the V2060 behaviour but
 * builds each project setting from JSON as a V1510ProjectSetting.
 */
package com.oracle.pgbu.teammember.model.V2010;

import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.V2060.V2060ProjectSettingService;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class V2010ProjectSettingService extends V2060ProjectSettingService {
    protected static V2010ProjectSettingService V2010ProjectSettingService = null;
    private static final String TAG = "V2010ProjectSettingService";

    protected V2010ProjectSettingService() {
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances; the
     * protected constructor keeps other code from building its own.
     */
    public static synchronized V2010ProjectSettingService getInstance() {
        if (V2010ProjectSettingService == null) {
            V2010ProjectSettingService = new V2010ProjectSettingService();
        }
        return V2010ProjectSettingService;
    }

    @Override
    protected ProjectSetting getProjectSetting(JSONObject projectSettingObject) throws JSONException {
        return new V1510ProjectSetting(projectSettingObject);
    }
}
