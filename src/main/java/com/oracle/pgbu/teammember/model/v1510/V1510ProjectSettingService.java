/*
 * A singleton project setting service that inherits the V840 service and overrides only the
 * getProjectSetting factory. Settings it builds from JSON are V1510ProjectSetting objects, which
 * also carry the notebook and percent-complete options.
 */
package com.oracle.pgbu.teammember.model.v1510;

import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v840.V840ProjectSettingService;

import org.json.JSONException;
import org.json.JSONObject;

public class V1510ProjectSettingService extends V840ProjectSettingService{
	private static final String TAG = "V1510ProjectSettingService";
	/**
	 * The private constructor means only getInstance creates the service, and no other class can
	 * extend it.
	 */
	private V1510ProjectSettingService(){}
	
	public static synchronized V1510ProjectSettingService getInstance(){
		if(v1510PrjSettingSvc == null){
			v1510PrjSettingSvc = new V1510ProjectSettingService();
		}
		return v1510PrjSettingSvc;
	}
	
	
	@Override
	protected ProjectSetting getProjectSetting(JSONObject jsonObject)throws JSONException{
		return new V1510ProjectSetting(jsonObject);
	}
	
	protected static V1510ProjectSettingService v1510PrjSettingSvc;
}
