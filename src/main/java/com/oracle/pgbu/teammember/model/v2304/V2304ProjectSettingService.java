/*
 * Turns project-setting JSON into V1510ProjectSetting objects and otherwise inherits
 * V2102ProjectSettingService behaviour, served through one lazily created shared instance.
 */
package com.oracle.pgbu.teammember.model.v2304;

import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;
import com.oracle.pgbu.teammember.model.v2102.V2102ProjectSettingService;

import org.json.JSONException;
import org.json.JSONObject;

public class V2304ProjectSettingService extends V2102ProjectSettingService {
	
	private static final String TAG = "V2304ProjectSettingService";

	protected static V2304ProjectSettingService v2304ProjectSettingService;

    protected V2304ProjectSettingService() {
        super();
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized V2304ProjectSettingService getInstance() {
		if ( v2304ProjectSettingService == null ) {
			v2304ProjectSettingService = new V2304ProjectSettingService();
		}
		return v2304ProjectSettingService;
	}

	/**
	 * Each JSON object becomes a new V1510ProjectSetting; any JSONException goes to the caller.
	 */
	@Override
	protected ProjectSetting getProjectSetting(JSONObject ps) throws JSONException {
		return new V1510ProjectSetting(ps);
	}

}
