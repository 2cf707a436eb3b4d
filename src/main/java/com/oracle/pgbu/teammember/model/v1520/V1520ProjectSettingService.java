/*
 * A singleton setting service that extends the V840 service directly. Its factory returns
 * V1520ProjectSetting, whose superclass chain still reads the two V1510 options from the JSON.
 */
package com.oracle.pgbu.teammember.model.v1520;

import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v840.V840ProjectSettingService;

import org.json.JSONException;
import org.json.JSONObject;

public class V1520ProjectSettingService extends V840ProjectSettingService{
	private static final String TAG = "V1520ProjectSettingService";
	private V1520ProjectSettingService(){}
	
	/**
	 * Synchronized lazy creation gives exactly one instance, even on racing first calls.
	 */
	public static synchronized V1520ProjectSettingService getInstance(){
		if(v1520PrjSettingSvc == null){
			v1520PrjSettingSvc = new V1520ProjectSettingService();
		}
		return v1520PrjSettingSvc;
	}
	
	
	@Override
	protected ProjectSetting getProjectSetting(JSONObject jsonObject)throws JSONException{
		return new V1520ProjectSetting(jsonObject);
	}
	
	protected static V1520ProjectSettingService v1520PrjSettingSvc;
}
