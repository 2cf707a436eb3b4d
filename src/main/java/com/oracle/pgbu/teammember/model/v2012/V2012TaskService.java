/*
 * Singleton task service built on V2010TaskService whose only change is the task type: each task
 * JSON object becomes a V2012Task. The delete, load and store overrides pass straight to the
 * superclass, so database handling is that of V2010.
 */
package com.oracle.pgbu.teammember.model.v2012;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.V2010.V2010TaskService;

import org.json.JSONException;
import org.json.JSONObject;

public class V2012TaskService extends V2010TaskService {

    private static final String TAG = "V2012TaskService";

    protected V2012TaskService() {
        super();
    }

    /**
     * The only instance; created lazily by the synchronized getInstance and never reset here.
     */
    private static V2012TaskService V2012TaskService;

    public static synchronized V2012TaskService getInstance() {
        if (V2012TaskService == null) {
            V2012TaskService = new V2012TaskService();
        }
        return V2012TaskService;
    }

    @Override
    public V2012Task getTaskInstance(JSONObject currentJson) throws JSONException {
        return new V2012Task(currentJson);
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
