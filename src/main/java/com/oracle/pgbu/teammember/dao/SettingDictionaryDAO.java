/*
 * Persists the application's settings as name/value rows in one SQLite table and rebuilds a typed
 * dictionary from those rows. create opens the database and counts the stored rows, then hands off
 * to createInDatabase, which writes every setting inside a single transaction: it inserts into an
 * empty table, and otherwise updates each row and inserts it when no row matched. The password
 * value is encrypted before it goes into the shared EncryptedContentValues holder, and read wraps
 * its cursor in a DataDecryptingCursor before addSettingsToDictionary turns each row back into a
 * typed Setting chosen by its name. Status codes returned by the write helpers decide whether the
 * transaction is committed or the whole batch is rolled back. The table and index scripts are
 * handed to the schema code through the Persistor methods.
 */
package com.oracle.pgbu.teammember.dao;

import static com.oracle.pgbu.teammember.dao.SettingDaoUtil.getBooleanSetting;
import static com.oracle.pgbu.teammember.dao.SettingDaoUtil.getEncryptedStringSetting;
import static com.oracle.pgbu.teammember.dao.SettingDaoUtil.getIntegerSetting;
import static com.oracle.pgbu.teammember.dao.SettingDaoUtil.getLongListSetting;
import static com.oracle.pgbu.teammember.dao.SettingDaoUtil.getStringListSetting;
import static com.oracle.pgbu.teammember.dao.SettingDaoUtil.getStringProjectWbsListSetting;
import static com.oracle.pgbu.teammember.dao.SettingDaoUtil.getStringSetting;
import static com.oracle.pgbu.teammember.dao.SettingDaoUtil.isSettingOfType;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService.DEFAULT_SETTINGS;
import com.oracle.pgbu.teammember.model.DefaultSettingDictionary;
import com.oracle.pgbu.teammember.model.EncryptedSetting;
import com.oracle.pgbu.teammember.model.Setting;
import com.oracle.pgbu.teammember.model.SettingDictionary;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Persistor that stores {@link com.oracle.pgbu.teammember.model.Setting} objects in
 * the SQLite persistence store.
 */
public class SettingDictionaryDAO implements Persistor
{
    /** The name of the mobile application setting table in the SQLite persistence store. */
    protected static String TABLE_NAME = "mobile_app_setting";
    
    /** The name of the index on the table. */
    protected static String INDEX_NAME = TABLE_NAME + "_idx";
    
    /** Enumeration values provide definitions (names, datatypes and constraints) of the database tables columns. */
    protected enum COLUMNS implements Column
    {
        /**
         * Holds the setting key; unique and not null means there is at most one row per setting
         * name, which lets updateSettingInDatabase target a single row by name.
         */
        name(" TEXT ", " unique not null "),
        value(" TEXT ", " not null ");

        /**
         * SQL fragments, padded with spaces, returned through the Column accessors.
         */
        private String datatype;
        private String constraints;
        
        COLUMNS(String datatype, String constraints)
        {
            this.datatype = datatype;
            this.constraints = constraints;
        }
        
        @Override
        public String constraints()
        {
            return this.constraints;
        }

        @Override
        public String datatype()
        {
            return this.datatype;
        }
        
        @Override
        public int index()
        {
            // Ordinal-based, so name is index 0 and value is index 1, the same order as the
            // projection that read requests.
            return ordinal();
        }
        
        @SuppressLint("DefaultLocale")
		@Override
        public String toString()
        {
            // Used when a constant is concatenated into the SQL scripts, so the table and index
            // refer to the columns as "name" and "value".
            return this.name().toLowerCase();
        }
    }   
    
    /**
     * The SQLite database script required to create the settings table in the SQLite database.
     */
    protected static String TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + 
                                                            " (" + 
                                                            COLUMNS.name + " TEXT unique not null, " +
                                                            COLUMNS.value + " TEXT not null" + 
                                                            ")";

    /**
     * The SQLite database create index scripts required to create indexes in the SQLite database.
     */
    protected static String INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.name + ")";

    /** The SQLite database drop script required to delete the settings table in the SQLite database. */
    protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;

    /**
     * The SQLite database drop index scripts required to delete indexes in the SQLite database.
     */
    protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
    
    /** The SQLite database scripts required to create this persistent data type in the SQLite database. */
    protected static String[] TABLE_CREATION_SCRIPTS = new String[] { TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT };

    /** The SQLite database scripts required to delete this persistent data type in the SQLite database. */
    protected static String[] TABLE_DELETION_SCRIPTS = new String[] { INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT };

    /** Logging ID for this class. */
    private static final String TAG = "BaseSettingsDictionaryDAO";

	/**
	 * Returns true only when every setting was written and committed; a failure to open the
	 * database or any other exception yields false, and the database is closed in every case.
	 */
	public boolean create(SettingDictionary dictionary)
	{
    	boolean dbSuccessful = false;
    	SQLiteDatabase database = null;
		try
		{   	
			database = DAOUtil.getDatabase();
			// The row count picks the write path: a fresh table with 0 rows makes every setting an
			// insert, while a table holding 5 rows makes every setting an update, with an insert
			// fallback.
			long numberOfSettings = DatabaseUtils.queryNumEntries(database, TABLE_NAME);
			dbSuccessful = createInDatabase(database, dictionary,(numberOfSettings == 0));
		}
		catch (Exception e)
		{
	        new StringBuilder().append("Error while trying to store Application Settings: ").append(e.getMessage());
		}
	    finally 
	    {
	 	   DAOUtil.close(database);
	    }

    	return dbSuccessful;
	}

	/**
	 * Returns null when the table is empty or when any error other than
	 * DataDecryptionFailedException occurs; that exception reaches the caller after the finally
	 * block has closed the cursor and database.
	 */
	public SettingDictionary read()
	{
    	SettingDictionary defaultSettingDictionary = null;

		SQLiteDatabase database = null;
	    Cursor cursor = null;

	    try
	    {
	        database = DAOUtil.getDatabase();
	        cursor = database.query(TABLE_NAME,
	                                new String[] { COLUMNS.name.name(), COLUMNS.value.name() },
	                                null,
	                                null,
	                                null,
	                                null,
	                                null);

	        // The decrypting wrapper is applied only once rows exist, so an empty table never
	        // builds a dictionary and read returns null.
	        if (cursor != null && cursor.getCount() > 0)
	        {
	            cursor = new DataDecryptingCursor(cursor);
	            DefaultSettingDictionary settingDictionary = new DefaultSettingDictionary();

	            while (cursor.moveToNext())
	            {
	            	addSettingsToDictionary(settingDictionary, cursor);
	            }

	            // Only a completely read dictionary is returned
	            defaultSettingDictionary = settingDictionary;
	        }
		}
		catch (DataDecryptionFailedException e)
		{
			throw e;
		}
	    catch (Exception e)
		{
			// Any other read error yields no dictionary
		}
		finally
		{
			DAOUtil.close(cursor);
			DAOUtil.close(database);
		}
    	
	    return defaultSettingDictionary;
	}

	/**
	 * Compares the row's name against each DEFAULT_SETTINGS entry in turn and uses the getter that
	 * matches that setting's stored type; a row whose name matches none of them is skipped without
	 * error.
	 */
	protected void addSettingsToDictionary(SettingDictionary defaultSettingDictionary, Cursor cursor) 
	{
		if (isSettingOfType(DEFAULT_SETTINGS.SSO_AUTHENTICATION, cursor, COLUMNS.name))
        {
        	defaultSettingDictionary.set(getBooleanSetting(DEFAULT_SETTINGS.SSO_AUTHENTICATION, cursor, COLUMNS.value));
        }
        else if (isSettingOfType(DEFAULT_SETTINGS.URL, cursor, COLUMNS.name))
        {
        	defaultSettingDictionary.set(getStringSetting(DEFAULT_SETTINGS.URL, cursor, COLUMNS.value));
        }
            else if (isSettingOfType(DEFAULT_SETTINGS.USERNAME, cursor, COLUMNS.name))
            {
            	defaultSettingDictionary.set(getStringSetting(DEFAULT_SETTINGS.USERNAME, cursor, COLUMNS.value));
            }
                else if (isSettingOfType(DEFAULT_SETTINGS.PASSWORD, cursor, COLUMNS.name))
                {
                	// The password is read back with the encrypted-string getter because the write
                	// helpers store it as the encrypted value of an EncryptedSetting.
                	defaultSettingDictionary.set(getEncryptedStringSetting(DEFAULT_SETTINGS.PASSWORD, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.DISPLAY_TIME, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getBooleanSetting(DEFAULT_SETTINGS.DISPLAY_TIME, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.TIME_UNIT, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringSetting(DEFAULT_SETTINGS.TIME_UNIT, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.DISPLAY_ACTIVITY_ID, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getBooleanSetting(DEFAULT_SETTINGS.DISPLAY_ACTIVITY_ID, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.DISPLAY_PROJECT_ID, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getBooleanSetting(DEFAULT_SETTINGS.DISPLAY_PROJECT_ID, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.GROUP_TASKS_PROJECT, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getBooleanSetting(DEFAULT_SETTINGS.GROUP_TASKS_PROJECT, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.DISPLAY_REMINDER_CONFIGURE, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getBooleanSetting(DEFAULT_SETTINGS.DISPLAY_REMINDER_CONFIGURE, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.LOCATION_FILTER, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringListSetting(DEFAULT_SETTINGS.LOCATION_FILTER, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.PROJECT_FILTER, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringProjectWbsListSetting(DEFAULT_SETTINGS.PROJECT_FILTER, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.PROJECT_ID_FILTER, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringSetting(DEFAULT_SETTINGS.PROJECT_ID_FILTER, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.WBS_FILTER, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringProjectWbsListSetting(DEFAULT_SETTINGS.WBS_FILTER, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.WBS_PROJECT_FILTER, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringProjectWbsListSetting(DEFAULT_SETTINGS.WBS_PROJECT_FILTER, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.LOCATION_NAME_FILTER, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringSetting(DEFAULT_SETTINGS.LOCATION_NAME_FILTER, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.ACTIVITY_TYPE, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringSetting(DEFAULT_SETTINGS.ACTIVITY_TYPE, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.DEMO_MODE, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getBooleanSetting(DEFAULT_SETTINGS.DEMO_MODE, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.RESET_OPTION, cursor, COLUMNS.name))
                {
                	// RESET_OPTION is the only setting parsed as an integer.
                	defaultSettingDictionary.set(getIntegerSetting(DEFAULT_SETTINGS.RESET_OPTION, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.DISPLAY_RESOURCE_ID, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getBooleanSetting(DEFAULT_SETTINGS.DISPLAY_RESOURCE_ID, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.PRIMARY_RESOURCE, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringSetting(DEFAULT_SETTINGS.PRIMARY_RESOURCE, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.GROUP_TASKS_WBS, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getBooleanSetting(DEFAULT_SETTINGS.GROUP_TASKS_WBS, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.WBS_ID_FILTER, cursor, COLUMNS.name))
                {
                	// WBS_ID_FILTER and TASK_CODE_FILTER are parsed into lists of longs, unlike
                	// the string-based filter settings.
                	defaultSettingDictionary.set(getLongListSetting(DEFAULT_SETTINGS.WBS_ID_FILTER, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.TASK_CODE_FILTER, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getLongListSetting(DEFAULT_SETTINGS.TASK_CODE_FILTER, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.DATE_FORMAT, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringSetting(DEFAULT_SETTINGS.DATE_FORMAT, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.TIME_FORMAT, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringSetting(DEFAULT_SETTINGS.TIME_FORMAT, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.DECIMAL, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringSetting(DEFAULT_SETTINGS.DECIMAL, cursor, COLUMNS.value));
                }
                else if (isSettingOfType(DEFAULT_SETTINGS.TIMEFRAME_FOR_COMPLETED_ACTIVITIES, cursor, COLUMNS.name))
                {
                	defaultSettingDictionary.set(getStringSetting(DEFAULT_SETTINGS.TIMEFRAME_FOR_COMPLETED_ACTIVITIES, cursor, COLUMNS.value));
                }
	}

	/**
	 * Synchronized so that calls on the same DAO instance cannot interleave their transactions or
	 * share the value holder. A null dictionary returns false before any transaction is opened.
	 * newDatabase selects insert-only writes, while false selects update-with-insert-fallback.
	 */
	protected synchronized boolean createInDatabase(SQLiteDatabase database, SettingDictionary settingDictionary, boolean newDatabase)
	{
		boolean dbSuccessful = false;
		// -99 marks that no write has succeeded yet; with an empty dictionary the loop never runs,
		// status stays -99, and the method returns false.
		long status = -99;
		
        if (settingDictionary == null)
		{
			return false;
		}

        // One value holder is reused for all settings. Each call overwrites the name and value
        // keys.
        EncryptedContentValues initialValues = new EncryptedContentValues(COLUMNS.values().length);
        
        try 
        {
            // All writes for this call share one transaction, so either every setting is stored or
            // none of them is.
            database.beginTransactionNonExclusive();
            Iterator<Setting<Serializable>> settingIterator = settingDictionary.getAll().iterator();
            
            while (settingIterator.hasNext())
            {
                Setting<Serializable> setting = settingIterator.next();
                
                if (newDatabase)
                {
                    // Inserts each setting, relying on the table being empty so that no
                    // unique-name conflict can occur.
                    status = addSettingToDatabase(database, initialValues, setting);
                }
                else
                {
                    status = updateSettingInDatabase(database, initialValues, setting);
                }
                
                // Stops at the first failed write: -1 is an insert failure, -99 comes from a
                // caught SQLException, and 0 means no row was written.
                if (status == -1 || status == -99 || status == 0)
                {
                    break;
                }
            }
            
            // Commits only when the last write succeeded, which after an uninterrupted loop means
            // every write did.
            if (status != -1 && status != -99 && status != 0)
            {
            	database.setTransactionSuccessful();
                dbSuccessful = true;
            }
        }
        catch (Exception e)
        {
        	// An exception such as a NullPointerException from a null setting value lands here,
        	// leaving the transaction unmarked so that it is rolled back.
        	e.printStackTrace();
        }
        finally
        {   
        	// endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls back
        	// every row written during this call.
        	database.endTransaction();
        }

        return dbSuccessful;
	}
	
	/**
	 * Returns the new row id from the insert, -1 if the insert reports failure, or -99 if it
	 * throws SQLException.
	 */
	protected long addSettingToDatabase(SQLiteDatabase database, EncryptedContentValues initialValues, Setting<? extends Serializable> setting)
	{
		long status = -99;
		
        // Overwrites the name key left in the shared holder by the previous setting; the value key
        // is overwritten just below.
        initialValues.put(COLUMNS.name.name(), setting.getName());
        // Only the PASSWORD setting is encrypted through EncryptedSetting before it is stored;
        // every other value is stored as its toString(). A null value throws here, and
        // createInDatabase catches it.
        if (setting.getName().equals(DEFAULT_SETTINGS.PASSWORD.name()) && !setting.getName().isEmpty())
        {
            EncryptedSetting encryptedSetting = EncryptedSetting.createFromUnencryptedValue(DEFAULT_SETTINGS.PASSWORD.name(), setting.getValue().toString());
            initialValues.put(COLUMNS.value.name(), encryptedSetting.getEncryptedValue());
        }
        else
        {
            initialValues.put(COLUMNS.value.name(), setting.getValue().toString());
        }
        
        try
        {
			// CONFLICT_ROLLBACK means a clash with the unique name constraint rolls back the
			// enclosing transaction rather than replacing the existing row.
			status =  database.insertWithOnConflict(TABLE_NAME, null, initialValues.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
        }
        catch (SQLException e)
        {
        	new StringBuilder().append("Error while storing Mobile Application Setting ").append(setting.getName());
        	status = -99;
        }
        
        return status;
	}
	
	/**
	 * Returns the number of updated rows (1 for a setting already stored), or the result of
	 * addSettingToDatabase when no stored row had this name, or -99 on SQLException.
	 */
	protected long updateSettingInDatabase(SQLiteDatabase database, EncryptedContentValues initialValues, Setting<? extends Serializable> setting)
	{
        long status = -99;

        initialValues.put(COLUMNS.name.name(), setting.getName());
        if (setting.getName().equals(DEFAULT_SETTINGS.PASSWORD.name()) && !setting.getName().isEmpty())
        {
            EncryptedSetting encryptedSetting = EncryptedSetting.createFromUnencryptedValue(DEFAULT_SETTINGS.PASSWORD.name(), setting.getValue().toString());
            initialValues.put(COLUMNS.value.name(), encryptedSetting.getEncryptedValue().toString());
        }
        else
        {
            initialValues.put(COLUMNS.value.name(), setting.getValue().toString());
        }

        try
        {
        	// The name is passed through DAOUtil.encryptString before it is matched, rather than
        	// compared as plain text.
        	status =  database.updateWithOnConflict(TABLE_NAME, initialValues.getContentValues(), COLUMNS.name.name() + " = ?", new String[] { DAOUtil.encryptString(setting.getName() ) }, SQLiteDatabase.CONFLICT_ROLLBACK);
            
            // A setting that is not stored yet gets inserted
            if (status == 0)
            {
                // For example, a setting added after the first save updates 0 rows, so it is
                // inserted and its row id becomes the status.
                status = addSettingToDatabase(database, initialValues, setting);
            }
        }
        catch (SQLException e)
        {
        	new StringBuilder().append("Error while updating Mobile Application Setting ").append(setting.getName());
        	status = -99;
        }
        
        return status;
	}
	    
    /**
     * Empties the settings table in its own database session; any SQLException is ignored and the
     * database is always closed.
     */
    public void delete()
    {
        SQLiteDatabase db = null;

        try
        {
			db = DAOUtil.getDatabase();
			delete(db);
        }
        catch (SQLException e)
        {
        }
        finally
		{
			DAOUtil.close(db);
		}
    }
	
	/**
	 * Returns the shared static array: the table is created first because the index depends on it.
	 */
	@Override
	public String [] getCreateScripts()
	{
		return TABLE_CREATION_SCRIPTS;
	}

	/**
	 * The index is dropped before its table.
	 */
	@Override
	public String [] getDeleteScripts()
	{
        return TABLE_DELETION_SCRIPTS;
	}

	/**
	 * Removes every row but keeps the table and index, unlike the delete scripts; the caller owns
	 * db and is responsible for closing it.
	 */
	public void delete(SQLiteDatabase db)
	{
        // A null where clause matches all rows, and the return value is the number of rows
        // removed.
        int rows = db.delete(TABLE_NAME, null, null);
        
        if (TeamMemberApplication.isDebugEnabled())
        {
            new StringBuilder().append(rows).append(" Mobile Application Setting records deleted from persistence store.");
        }
	}
}
