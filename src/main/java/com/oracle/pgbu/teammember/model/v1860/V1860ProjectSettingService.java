/*
 * Singleton project-setting service that inherits all behaviour from V840ProjectSettingService.
 * Its one change is that settings parsed from JSON are built as V1510ProjectSetting objects.
 */
package com.oracle.pgbu.teammember.model.v1860;

import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;
import com.oracle.pgbu.teammember.model.v840.V840ProjectSettingService;

import org.json.JSONException;
import org.json.JSONObject;

public class V1860ProjectSettingService extends V840ProjectSettingService
{

	private static final String TAG = "V1520ProjectSettingService";

	protected static V1860ProjectSettingService v1860PrjSettingSvc = null;

	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private V1860ProjectSettingService()
	{}

	public static synchronized V1860ProjectSettingService getInstance()
	{
		if (v1860PrjSettingSvc == null)
		{
			v1860PrjSettingSvc = new V1860ProjectSettingService();
		}
		return v1860PrjSettingSvc;
	}

	/**
	 * JSONException from the V1510ProjectSetting constructor propagates to the caller.
	 */
	@Override
	protected ProjectSetting getProjectSetting(JSONObject jsonObject) throws JSONException
	{
		return new V1510ProjectSetting(jsonObject);
	}
}
