/*
 * A singleton task service that keeps V832TaskService's database steps unchanged and replaces only
 * the JSON factory. Tasks built through getTaskInstance are therefore V1520Task objects carrying
 * the location object id.
 */
package com.oracle.pgbu.teammember.model.v1520;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v832.V832TaskService;

import org.json.JSONException;
import org.json.JSONObject;

public class V1520TaskService extends V832TaskService{
	private static final String TAG = "v1520TaskService";

	private static V1520TaskService v1520TaskService;
	
	/**
	 * The constructor is protected rather than private, so later versions can subclass this
	 * service.
	 */
	protected V1520TaskService(){}

	public static synchronized V1520TaskService getInstance(){
		if(v1520TaskService == null){
			v1520TaskService = new V1520TaskService();
		}
		return v1520TaskService;
	}

	/**
	 * These three overrides only call the superclass, so deletion, population and storing behave
	 * exactly as in V832TaskService.
	 */
	@Override
	protected void deleteAssociatedTaskObjects(SQLiteDatabase database) {
		super.deleteAssociatedTaskObjects(database);
	}

	@Override
	protected void populateTaskWithAssociatedObjects(BaseTask task, SQLiteDatabase database) {
		super.populateTaskWithAssociatedObjects(task, database);
	}

	@Override
	protected boolean storeTask(BaseTask task, SQLiteDatabase database) {
		return super.storeTask(task, database);
	}
	
	

	/**
	 * The covariant return type lets callers use the result as a V1520Task without casting.
	 */
	@Override
	public V1520Task getTaskInstance(JSONObject jsonObj)
			throws JSONException {
		return new V1520Task(jsonObj);
	}


}
