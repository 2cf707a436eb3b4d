/*
 * Task service singleton that extends V832TaskService directly, not the V1620 or V1710 chain. Its
 * hooks delegate unchanged to the parent. JSON tasks are built as V1860Task, so they pick up
 * primary resource fields.
 */
package com.oracle.pgbu.teammember.model.v1860;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v832.V832TaskService;

import org.json.JSONException;
import org.json.JSONObject;

public class V1860TaskService extends V832TaskService {
	private static final String TAG = "v1860TaskService";

	private static V1860TaskService v1860TaskService = null;

	protected V1860TaskService() {
	}

	/**
	 * Created on first call under the class lock.
	 */
	public static synchronized V1860TaskService getInstance() {
		if (v1860TaskService == null) {
			v1860TaskService = new V1860TaskService();
		}
		return v1860TaskService;
	}

	@Override
	protected void deleteAssociatedTaskObjects(SQLiteDatabase db) {
		super.deleteAssociatedTaskObjects(db);
	}

	@Override
	protected void populateTaskWithAssociatedObjects(final BaseTask newTask, SQLiteDatabase db) {
		super.populateTaskWithAssociatedObjects(newTask, db);
	}

	@Override
	protected boolean storeTask(final BaseTask newTask, final SQLiteDatabase db) {
		return super.storeTask(newTask, db);
	}
	
	/**
	 * The covariant return type gives callers a V1860Task without a cast.
	 */
	@Override
	public V1860Task getTaskInstance(JSONObject jsonObject) throws JSONException {
		return new V1860Task(jsonObject);
	}
	
}
