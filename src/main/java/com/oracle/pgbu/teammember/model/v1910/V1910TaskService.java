/*
 * Singleton task service that keeps V832TaskService behavior and changes only the task type: each
 * task JSON object becomes a V1910Task. The three database overrides call straight through to the
 * superclass, so delete, load and store work as in V832.
 */
package com.oracle.pgbu.teammember.model.v1910;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v832.V832TaskService;

import org.json.JSONException;
import org.json.JSONObject;

public class V1910TaskService extends V832TaskService {

    private static final String TAG = "v1860TaskService";

    protected V1910TaskService() {
        super();
    }

    private static V1910TaskService v1910TaskService;

    /**
     * Synchronized lazy creation: the first call builds the instance, and later calls return it.
     */
    public static synchronized V1910TaskService getInstance() {
        if (v1910TaskService == null) {
            v1910TaskService = new V1910TaskService();
        }
        return v1910TaskService;
    }

    @Override
    public V1910Task getTaskInstance(JSONObject currentJson) throws JSONException {
        return new V1910Task(currentJson);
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
