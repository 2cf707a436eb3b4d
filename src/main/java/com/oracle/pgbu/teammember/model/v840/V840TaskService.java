package com.oracle.pgbu.teammember.model.v840;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.model.v832.V832TaskService;

/**
 * This class implements TaskService for 8.40 version of the server
 * Supports all the operations listed in the TaskService and maps the task
 * related business logic as per 8.40 version of the server.
 */
public class V840TaskService extends V832TaskService {
    // class name for logging
    private static final String TAG = "V840TaskService";

    // singleton instance for the class
    private static V840TaskService v840TaskService;

    /**
     * Protected, so use getInstance.
     */
    protected V840TaskService() {
        // adding here to prevent instantiating this class outside this package
    }

    /**
     * Returns the singleton instance of the class
     *
     * @return task service instance
     */
    public synchronized static V840TaskService getInstance() {

        // Synchronized lazy creation gives one shared instance.
        if (v840TaskService == null) {
            v840TaskService = new V840TaskService();
        }

        return v840TaskService;
    }

    /**
     * Task notes are not stored for this version of the server.
     * @param v832Task V832Task we are storing
     * @param db reference to the database
     * @return always return true
     */
    @Override
    protected boolean storeTaskNotes(V832Task v832Task, SQLiteDatabase db) {
        // Nothing is written, but true is returned so the caller carries on as if the notes were
        // stored.
        return true;
    }
}
