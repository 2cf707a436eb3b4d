/*
 * Task parsed from JSON that reads the primary resource name and id on top of the fields V1520Task
 * reads.
 */
package com.oracle.pgbu.teammember.model.v1860;

import com.oracle.pgbu.teammember.model.v1520.V1520Task;

import org.json.JSONException;
import org.json.JSONObject;

public class V1860Task extends V1520Task {

	/**
	 * A fixed value keeps Java serialization compatible across builds of this class.
	 */
	private static final long serialVersionUID = 5691603750821957756L;
	
	public V1860Task() {}

	public V1860Task(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
		// Both keys are optional. When a key is absent, its setter is not called.
		if (jsonObj.has("primaryResourceName")) {
      setPrimaryResourceName(jsonObj.getString("primaryResourceName"));
    }
		if (jsonObj.has("primaryResourceId")) {
      setPrimaryResourceId(jsonObj.getString("primaryResourceId"));
    }

	}
}
