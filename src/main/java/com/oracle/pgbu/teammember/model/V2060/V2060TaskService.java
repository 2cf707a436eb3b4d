/*
 * Shares one task service for this level. It keeps V832TaskService behaviour: the delete, populate
 * and store overrides just delegate to the parent. Only getTaskInstance changes, so each task
 * parsed from JSON becomes a V2060Task, which also reads totalFloat.
 */
package com.oracle.pgbu.teammember.model.V2060;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v832.V832TaskService;

import org.json.JSONException;
import org.json.JSONObject;

public class V2060TaskService extends V832TaskService {

    @SuppressWarnings("unused")
    private static final String TAG = "V2060TaskService";
    private static V2060TaskService V2060TaskService = null;

    protected V2060TaskService() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still produce one instance.
     */
    public synchronized static V2060TaskService getInstance() {

        if (V2060TaskService == null) {
            V2060TaskService = new V2060TaskService();
        }
        return V2060TaskService;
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
    protected boolean storeTask(BaseTask t, SQLiteDatabase db) {
        return super.storeTask(t, db);
    }

    @Override
    public V2060Task getTaskInstance(JSONObject json) throws JSONException {

        return new V2060Task(json);
    }

}
