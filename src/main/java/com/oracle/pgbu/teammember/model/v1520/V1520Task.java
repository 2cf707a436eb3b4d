/*
 * A task model extending V832Task with an optional location object id taken from the task JSON
 * under the key locationObjectId.
 */
package com.oracle.pgbu.teammember.model.v1520;

import com.oracle.pgbu.teammember.model.v832.V832Task;

import org.json.JSONException;
import org.json.JSONObject;

public class V1520Task extends V832Task {
	
	private static final long serialVersionUID = 5691603750821957756L;

	public V1520Task(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		// When the key is absent, the id stays null, as it also does after the no-argument
		// constructor.
		if (jsonObject.has("locationObjectId")){
			setLocationObjectId(jsonObject.getString("locationObjectId"));
		}
	}
	
	public V1520Task() {
		super();
	}
	
	
	public String getLocationObjectId() {
		return locationObjectId;
	}

	public void setLocationObjectId(String locationObjectId) {
		this.locationObjectId = locationObjectId;
	}

	private String locationObjectId;
	
	private static final String TAG = "V1520Task";
}
