/*
 * Base SQLiteOpenHelper that also acts as the app's DatabaseManager, handing out itself as the
 * helper and a writable database. Subclasses provide the constructor arguments and the create and
 * upgrade callbacks. setup forces the database to open once, which lets SQLiteOpenHelper create or
 * upgrade it, and then closes it again. initialized only checks whether the "teammember.db" file
 * is present.
 */
package com.oracle.pgbu.teammember.dao;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;

import java.io.File;

public abstract class AbstractDatabaseManager extends SQLiteOpenHelper implements DatabaseManager
{

	private static final String TAG = AbstractDatabaseManager.class.getSimpleName();

	protected static final String DATABASE_NAME = "teammember.db";

    public AbstractDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

	public AbstractDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

    @Override
    public SQLiteOpenHelper getDatabaseHelper() {
        return this;
    }

    /**
     * Closes the whole helper, not just the given handle, and only when that handle is non-null
     * and open; a null argument is ignored.
     */
    @Override
	public void closeDatabase(SQLiteDatabase db)
	{
		if (db != null && db.isOpen())
		{
            close();
		}
	}

	@Override
	public SQLiteDatabase getDatabase()
	{
		// SQLiteOpenHelper reuses its open writable connection, so repeated calls do not open new
		// ones.
		return this.getWritableDatabase();
	}
	
	@Override
	public boolean initialized()
	{
		boolean retVal = false;
		Context context = TeamMemberApplication.getAppContext();
		// This checks the fixed DATABASE_NAME, whatever name a subclass passed to the constructor.
		File databaseFile = context.getDatabasePath(DATABASE_NAME);
		
		if(databaseFile.exists())
		{
			retVal = true;
		}
		else
		{
			retVal = false;
		}
		return retVal;
		
	}
	
	/**
	 * Returns true only if the writable database could be opened. A SQLiteException is logged and
	 * yields false, and in every case the helper is closed afterwards.
	 */
	@Override
	public boolean setup()
	{
		boolean retval=false;
		SQLiteDatabase db = null;
		try
		{
			db = getDatabase();
			retval = true;
		}
		catch (SQLiteException e)
		{
			Log.e(TAG, "Error while initializing database. Error Message: "  + e.getMessage()); //$NON-NLS-1$
		}
		finally
		{
			// If opening failed, db is still null, and closeDatabase then does nothing.
			closeDatabase(db);
		}
		return retval;
	}
}
