/*
 * Shares one project setting service for this level. It keeps all V840ProjectSettingService
 * behaviour and changes only how a JSON object becomes a ProjectSetting.
 */
package com.oracle.pgbu.teammember.model.V2060;

import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;
import com.oracle.pgbu.teammember.model.v840.V840ProjectSettingService;

import org.json.JSONException;
import org.json.JSONObject;

public class V2060ProjectSettingService extends V840ProjectSettingService {
    @SuppressWarnings("unused")
    private static final String TAG = "V2060ProjectSettingService";
    /**
     * Holds the single instance and stays null until getInstance first runs.
     */
    protected static V2060ProjectSettingService V2060ProjectSettingService = null;

    protected V2060ProjectSettingService() {

    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized V2060ProjectSettingService getInstance() {

        if (V2060ProjectSettingService == null) {

            V2060ProjectSettingService = new V2060ProjectSettingService();
        }

        return V2060ProjectSettingService;
    }

    @Override
    protected ProjectSetting getProjectSetting(JSONObject json) throws JSONException {
        return new V1510ProjectSetting(json);
    }

}
