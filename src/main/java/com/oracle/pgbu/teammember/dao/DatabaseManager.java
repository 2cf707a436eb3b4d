package com.oracle.pgbu.teammember.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Manager to get local database instance.
 */
public interface DatabaseManager {
    
    /**
     * Returns database
     *
     * @return
     *          SQLiteDatabase instance.
     */    
    SQLiteDatabase getDatabase();

    /**
     * Returns database helper instance.
     *
     * @return  SQLiteOpenHelper database helper instance
     */
    SQLiteOpenHelper getDatabaseHelper();

    /**
     * Closes the SQLiteDatabase.
     *
     * @param   sqliteDatabase
     *          SQLiteDatabase to be closed
     */
    void closeDatabase(SQLiteDatabase sqliteDatabase);
    
    /**
     * Clears the tables, maintaining the schema.
     */
    void clear();

    /**
     * Performs the initial database setup
     *
     * @return
     *          true if operation is successful, false otherwise.
     */
    boolean setup();

    /**
     * Does Database exist and is created.
     *
     * @return
     *          true database exists, false otherwise.
     */
    boolean initialized();
}
