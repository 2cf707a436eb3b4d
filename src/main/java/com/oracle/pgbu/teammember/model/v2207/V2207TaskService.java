package com.oracle.pgbu.teammember.model.v2207;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v2106.V2106TaskService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task service for this version. Storage, loading and deletion of associated objects are all
 * inherited; only JSON-to-Task conversion changes.
 */
public class V2207TaskService extends V2106TaskService
{
    private static final String TAG = "V2207TaskService";

    private static V2207TaskService V2207TaskService;

    /**
     * Protected constructor for singleton creation.
     */
    protected V2207TaskService()
    {
        super();
    }

    /**
     * Standard method to provide access to this singleton class.
     *
     * @return V2207TaskService
     */
    public synchronized static V2207TaskService getInstance()
    {
        // Holds its own static instance, separate from those of V2106TaskService and
        // V2104TaskService, so the factory must call this class to get V2207 behaviour.
        // Synchronized so that concurrent first calls share one instance.
        if ( V2207TaskService == null )
        {
            V2207TaskService = new V2207TaskService();
        }
        return V2207TaskService;
    }




    // --------------------------------------------------------------------------------
    // Database methods
    // --------------------------------------------------------------------------------

    /**
     * Method to delete objects in other tables related to a Task.  Intended
     * to be implemented by the TaskService classes for supported utility.
     *
     * @param database
     */
    @Override
    protected void deleteAssociatedTaskObjects( SQLiteDatabase database )
    {
        // Same as the parent. This override and the two below delegate to super, so a version that
        // overrides them should keep that call to preserve inherited handling.
        super.deleteAssociatedTaskObjects( database );
    }

    /**
     * Method to populate Task objects with objects in other tables.  Intended
     * to be implemented by the TaskService classes for supported utility.
     *
     * @param task - Task to populate
     * @param db
     */
    @Override
    protected void populateTaskWithAssociatedObjects( BaseTask task,
            SQLiteDatabase db )
    {
        super.populateTaskWithAssociatedObjects( task, db );
    }

    /**
     * Method to store a Task.  Intended to be implemented by the
     * TaskService classes for supported utility.
     *
     * @param task - Task to store
     * @param db
     * @return boolean - result of storing the task
     */
    @Override
    protected boolean storeTask( BaseTask task,
            SQLiteDatabase db )
    {
        return super.storeTask( task, db );
    }

    // --------------------------------------------------------------------------------
    // Utility methods
    // --------------------------------------------------------------------------------

    /**
     * This method should produce the correct instance of the Task Object
     * based on a JSONObject.  The constructor for the V2207Task object
     * is used for this.
     *
     * @param json - JSONObject
     * @return Correct subclass of Task after conversion
     */
    @Override
    public V2207Task getTaskInstance( JSONObject json )
            throws JSONException
    {
        // Builds V2207Task, so tasks parsed through this service carry a resource ID and driving
        // path flag. The return type avoids casts in callers.
        return new V2207Task( json );
    }





}
