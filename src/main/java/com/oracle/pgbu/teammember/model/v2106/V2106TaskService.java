package com.oracle.pgbu.teammember.model.v2106;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v2104.V2104TaskService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task service for this version. It inherits all database handling from V2104TaskService and
 * changes only the Task subclass built from JSON.
 */
public class V2106TaskService extends V2104TaskService
{
    private static final String TAG = "V2106TaskService";

    private static V2106TaskService V2106TaskService;

    /**
     * Protected constructor for singleton creation.
     */
    protected V2106TaskService()
    {
        super();
    }

    /**
     * Standard method to provide access to this singleton class.
     *
     * @return V2106TaskService
     */
    public synchronized static V2106TaskService getInstance()
    {
        // This static field is separate from the parent's, so V2104TaskService.getInstance() and
        // this method return different objects. Synchronized so that only one instance is ever
        // created here.
        if ( V2106TaskService == null )
        {
            V2106TaskService = new V2106TaskService();
        }
        return V2106TaskService;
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
        // Same as the parent. Like the two overrides below, it calls super first, so anything
        // added in a subclass must keep that call to retain the parent's handling.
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
     * based on a JSONObject.  The constructor for the V2106Task object
     * is used for this.
     *
     * @param json - JSONObject
     * @return Correct subclass of Task after conversion
     */
    @Override
    public V2106Task getTaskInstance( JSONObject json )
            throws JSONException
    {
        // Makes every task parsed through this service a V2106Task. The covariant return type
        // spares callers a cast.
        return new V2106Task( json );
    }





}
