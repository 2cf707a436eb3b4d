/*
 * Singleton task service whose delete, populate and store hooks all pass straight through to
 * V1520TaskService. Its only own behaviour is building tasks from JSON as V1520Task objects.
 */
package com.oracle.pgbu.teammember.model.v1620;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v1520.V1520Task;
import com.oracle.pgbu.teammember.model.v1520.V1520TaskService;

import org.json.JSONException;
import org.json.JSONObject;

public class V1620TaskService extends V1520TaskService
{
	private static final String TAG = V1620TaskService.class.getSimpleName();
	private static V1620TaskService v1620TaskService = null;

	protected V1620TaskService()
	{}

	/**
	 * Created on first call under the class lock. The constructor is protected so that subclasses
	 * can extend this service.
	 */
	public static synchronized V1620TaskService getInstance()
	{
		if (v1620TaskService == null)
		{
			v1620TaskService = new V1620TaskService();
		}
		return v1620TaskService;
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
	protected boolean storeTask(final BaseTask newTask, final SQLiteDatabase db)
	{
	  return super.storeTask(newTask, db);
	}
	
	/**
	 * Any JSONException thrown while V1520Task parses the object propagates to the caller.
	 */
	@Override
	public V1520Task getTaskInstance(JSONObject jsonObject) throws JSONException {
		return new V1520Task(jsonObject);
	}
}
