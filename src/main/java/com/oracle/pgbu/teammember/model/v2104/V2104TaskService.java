package com.oracle.pgbu.teammember.model.v2104;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v2102.V2102TaskService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task service for this version. Database handling is the parent's; only the Task subclass built
 * from JSON changes.
 */
public class V2104TaskService extends V2102TaskService
{
    private static final String TAG = "V2104TaskService";

    private static V2104TaskService V2104TaskService;

    /**
     * Protected constructor for singleton creation.
     */
    protected V2104TaskService()
    {
        super();
    }

    /**
     * Standard method to provide access to this singleton class.
     *
     * @return V2104TaskService
     */
    public synchronized static V2104TaskService getInstance()
    {
        // Each version class keeps its own static instance, so this always returns a
        // V2104TaskService even though subclasses exist. The factory reaches a subclass through
        // that subclass's own getInstance. Synchronized so that concurrent first calls create only
        // one instance.
        if ( V2104TaskService == null )
        {
            V2104TaskService = new V2104TaskService();
        }
        return V2104TaskService;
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
        // Same as the parent. This and the two overrides below always call super, so a version
        // that overrides them must still call super to keep the parent's handling.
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
     * based on a JSONObject.  The constructor for the V2104Task object
     * is used for this.
     *
     * @param json - JSONObject
     * @return Correct subclass of Task after conversion
     */
    @Override
    public V2104Task getTaskInstance( JSONObject json )
            throws JSONException
    {
        // This override is why tasks parsed through this service carry a constraint type and date.
        // The covariant return lets callers use V2104Task without a cast.
        return new V2104Task( json );
    }





}
