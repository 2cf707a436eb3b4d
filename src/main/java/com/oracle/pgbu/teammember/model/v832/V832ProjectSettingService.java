/*
 * Project setting service whose only specialisation is the factory hook. getInstance hands out one
 * lazily created shared instance, and getProjectSetting turns each JSON settings object into a
 * V832ProjectSetting, so the assignment option is parsed along with the base fields.
 */
package com.oracle.pgbu.teammember.model.v832;

import com.oracle.pgbu.teammember.model.BaseProjectSettingService;
import com.oracle.pgbu.teammember.model.ProjectSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class V832ProjectSettingService extends BaseProjectSettingService
{
	private static final String TAG = BaseProjectSettingService.class.getSimpleName();
	
	protected static V832ProjectSettingService v832PrjSettingSvc = null;
	
	protected V832ProjectSettingService()
	{
	}
	
	public static synchronized V832ProjectSettingService getInstance()
	{
		if (v832PrjSettingSvc == null)
		{
			v832PrjSettingSvc = new V832ProjectSettingService();
		}
		return v832PrjSettingSvc;
	}
	
	@Override
	protected ProjectSetting getProjectSetting(JSONObject settingData) throws JSONException
	{
		return new V832ProjectSetting(settingData);
	}
	
}
