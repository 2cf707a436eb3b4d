package com.oracle.pgbu.teammember.model.V2010;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.V2060.V2060TaskService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides functionality to perform the operations on the task object model.
 */
public class V2010TaskService extends V2060TaskService {
    /**
     * Shared instance returned by getInstance.
     */
    private static V2010TaskService V2010TaskService;
    private static final String TAG = "V2010TaskService";

    protected V2010TaskService() {
    }

    /**
     * Lazily creates one shared instance. Synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized V2010TaskService getInstance() {
        if (V2010TaskService == null) {
            V2010TaskService = new V2010TaskService();
        }
        return V2010TaskService;
    }

   /**
    * Deletes the task and associated non-aggregate objects.
    *
    * @param db the database handle that is guaranteed to be open.
    */
    @Override
    protected void deleteAssociatedTaskObjects(SQLiteDatabase db) {
       super.deleteAssociatedTaskObjects(db);
    }

    /**
     * Populate the task with the associated resource assignments, associated < time entry & edit time entry > or < work
     * entry & edit work > entries.
     *
     * @param taskObject the task to be populated.
     * @param db         the Database handle that is guaranteed to be open.
     */
    @Override
    protected void populateTaskWithAssociatedObjects(BaseTask taskObject, SQLiteDatabase db) {
        super.populateTaskWithAssociatedObjects(taskObject, db);
    }

    /**
     * Saves the given task model object to the persistent store.
     * <p>
     * Note: THIS METHOD DOES NOT CLOSE THE DATABASE HANDLE.
     * </>
     *
     * @param taskToStore the task instance containing the task information to be stored.
     * @param dbHandle    the database handle that holds the schema and is guaranteed to be opened.
     */
    @Override
    protected boolean storeTask(BaseTask taskToStore, SQLiteDatabase dbHandle) {
        return super.storeTask(taskToStore, dbHandle);
    }

    /**
     * Creates a new Task model object actual type instance using the given JSONObject.
     *
     * @param taskJSONObject the JSONObject containing the task object data.
     *
     * @return the task object that is instantiated using the JSONObject data.
     * @throws org.json.JSONException if the task object encounters a problem while translating JSON data into internal
     *                                Task object
     *                                data.
     */
    @Override
    public V2010Task getTaskInstance(JSONObject taskJSONObject) throws JSONException {
        return new V2010Task(taskJSONObject);
    }

}
