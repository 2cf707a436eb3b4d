/*
 * Singleton task service built on V2012TaskService that only swaps the task type: each task JSON
 * object becomes a V2102Task with suspend, resume and baseline dates. Its delete, load and store
 * overrides forward to the superclass, so the database work is that of V2012.
 */
package com.oracle.pgbu.teammember.model.v2102;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v2012.V2012TaskService;

import org.json.JSONException;
import org.json.JSONObject;

public class V2102TaskService extends V2012TaskService {

    private static final String TAG = "V2102TaskService";

    protected V2102TaskService() {
        super();
    }

    /**
     * Single instance, created on the first getInstance call and returned by every call after it.
     */
    private static V2102TaskService V2102TaskService;

    public static synchronized V2102TaskService getInstance() {
        if (V2102TaskService == null) {
            V2102TaskService = new V2102TaskService();
        }
        return V2102TaskService;
    }

    @Override
    public V2102Task getTaskInstance(JSONObject currentJson) throws JSONException {
        return new V2102Task(currentJson);
    }

    @Override
    protected void deleteAssociatedTaskObjects(SQLiteDatabase db) {
        super.deleteAssociatedTaskObjects(db);
    }

    @Override
    protected void populateTaskWithAssociatedObjects(BaseTask task, SQLiteDatabase db) {
        super.populateTaskWithAssociatedObjects(task, db);
    }

    @Override
    protected boolean storeTask(BaseTask task, SQLiteDatabase db) {
        return super.storeTask(task, db);
    }
}
