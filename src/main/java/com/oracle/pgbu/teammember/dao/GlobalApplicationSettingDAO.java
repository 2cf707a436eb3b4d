package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.DefaultSettingDictionary;
import com.oracle.pgbu.teammember.model.Setting;
import com.oracle.pgbu.teammember.model.SettingDictionary;

import java.io.Serializable;

/**
 * Data access object for Global Application Setting which is persisted in relational database.
 */
public class GlobalApplicationSettingDAO implements Persistor {

    protected static final String TABLE_NAME = "global_app_setting";
    protected static final String INDEX_NAME = TABLE_NAME + "_idx";
    protected static String TABLE_CREATE_SCRIPT;
    protected static String[] TABLE_CREATION_SCRIPTS;
    protected static String TABLE_DELETE_SCRIPT;
    protected static String[] TABLE_DELETION_SCRIPTS;

    /**
     * Entries are filled in the static block in ordinal order, one per column.
     */
    protected static String[] COLUMN_NAMES = new String[COLUMNS.values().length];

    protected static String INDEX_CREATE_SCRIPT;

    protected static String INDEX_DELETE_SCRIPT;

    private static final String TAG = "GlobalApplicationSettingDAO";

    static {
        for (int i = 0; i < COLUMNS.values().length; i++) {
            COLUMN_NAMES[i] = COLUMNS.values()[i].name();
        }

        final COLUMNS ID = COLUMNS.name;
        final COLUMNS VALUE = COLUMNS.value;

        // The datatype and constraint strings carry their own spaces, so plain concatenation gives
        // "create table global_app_setting (name TEXT  unique not null , value TEXT  not null )".
        TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " (" + ID.name() + ID.datatype() + ID.constraints()
                + ", " + VALUE.name() + VALUE.datatype() + VALUE.constraints() + ")";
        INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + ID.name() + ")";

        // The table must be created before its index, and callers are expected to run the scripts
        // in array order.
        TABLE_CREATION_SCRIPTS = new String[] {TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT};
        TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
        INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
        // The index is dropped before the table because SQLite drops a table's indexes along with
        // it, so a later "drop index" would find nothing to drop and fail.
        TABLE_DELETION_SCRIPTS = new String[] {INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT};
    }

    /**
     * Column names for the Global Application Settings table.
     */
    protected static enum COLUMNS implements Column {
        /*
        Contains name of the setting
         */
        name(" TEXT ", " unique not null "),

        /*
        Contains value of the setting
         */
        value(" TEXT ", " not null ");
        
        //fields
        private String datatype;
        private String constraints;
        
        /**
         * Constructor
         * @param datatype
         * @param constraints
         */
        COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        /**
         * Returns the constraints for a column
         * @return the constraints for a column
         */
        @Override
        public String constraints() {
            return this.constraints;
        }
        
        /**
         * Returns the datatype for a column
         * @return the datatype for a column
         */
        @Override
        public String datatype() {
            return this.datatype;
        }
        
        /**
         * Returns index for this column
         * @return index for this column
         */
        @Override
        public int index() {
            // The index is the ordinal, so reordering the constants changes the column positions
            // in COLUMN_NAMES and in query results.
            return this.ordinal();
        }
        
        /**
         * Returns name of this column
         * @return name of this column
         */
        @Override
        public String toString() {
            // Returning the constant name lets a column be concatenated straight into SQL text.
            return this.name();
        }
        
    }

    /**
     * Create setting by adding it to persistence unit
     *
     * @param dictionary is collection of all the settings in application. 
     * @return true is createSetting method is successful else false
     */
    public boolean create(final SettingDictionary dictionary) {
        boolean createSettings;
        SQLiteDatabase db = null;

        try {
            db = DAOUtil.getDatabase();
            // The delete and the inserts share one transaction. If any insert fails, the
            // transaction is never marked successful and the old rows are kept.
            db.beginTransactionNonExclusive();

            // clear out global app settings in case there could be previously stored entries
            db.delete(TABLE_NAME, null, null);

            createSettings = createSettings(dictionary, db);

            if (createSettings) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // The finally block still ends the transaction and closes the database before false is
            // returned.
            return false;
        } finally {
            DAOUtil.endTransactionAndClose(db);
        }
        // createSettings is always assigned by this point, because every exception path has
        // already returned.
        return createSettings;
    }

    /**
     * Create setting by adding it to persistence unit
     *
     * @param dictionary is collection of all the settings in application. 
     * @param db is SQLiteDatabase which contain settings stored in key - value pair
     * @return true is createSetting method is successful else false
     */
    @SuppressWarnings("unchecked")
    private boolean createSettings(SettingDictionary dictionary, SQLiteDatabase db) {
        // Store the name and value of each setting in the given dictionary.
        final EncryptedContentValues values = new EncryptedContentValues();

        // The same values object is reused for every setting. Both keys are overwritten on each
        // pass, so nothing carries over from the previous setting. A null setting value throws
        // here; the exception is caught in create, which then returns false.
        for (final Setting<Serializable> setting : dictionary.getAll()) {
            values.put(COLUMNS.name.name(), setting.getName());
            values.put(COLUMNS.value.name(), setting.getValue().toString());
            try {
                // A repeated setting name breaks the unique constraint on the name column. Whether
                // that shows up as -1 or as an SQLException, the method returns false and nothing
                // is committed.
                long response = db.insertWithOnConflict(TABLE_NAME, null, values.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
                if (response == -1) {
                    new StringBuilder().append("Error while storing Global Application Setting ").append(setting.getName()).append(" and value ").append(setting.getValue());
                    return false;
                }
            } catch (SQLException e) {
                new StringBuilder().append("Error while storing Global Application Setting ").append(setting.getName()).append(" and value ").append(setting.getValue());
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes all entries from Global Application Settings table
     *
     */
    public void delete() {
        // The database is opened outside the try, so a failure to open it reaches the caller. Only
        // an SQLException thrown during the delete is swallowed.
        SQLiteDatabase db = DAOUtil.getDatabase();

        try {
            delete(db);
        } catch (SQLException e) {
        } finally {
            DAOUtil.close(db);
        }
    }

    /**
     * getCreateScripts
     * @return TABLE_CREATION_SCRIPTS is array containing TABLE_CREATE_SCRIPT and INDEX_CREATE_SCRIPT
     */
    @Override
    public String[] getCreateScripts() {
        return TABLE_CREATION_SCRIPTS;
    }

    /**
     * getDeleteScripts
     * @return TABLE_DELETION_SCRIPTS is array containing INDEX_DELETE_SCRIPT and TABLE_DELETE_SCRIPT
     */
    @Override
    public String[] getDeleteScripts() {
        return TABLE_DELETION_SCRIPTS;
    }
    
    /**
     * returns all Global Application Settings from SQLite Database
     * @return SettingDictionary containing details of Global Application Settings, or null if reading failed
     */
    public SettingDictionary read() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        SettingDictionary dictionary = null;

        try {
            db = DAOUtil.getDatabase();

            // COLUMN_NAMES is in ordinal order, so the cursor positions match each column's
            // index().
            cursor = db.query(TABLE_NAME, COLUMN_NAMES, 
                                null, null, null, null, null);

            // If the query yields no cursor, the method returns null, the same result as a failed
            // read.
            if (cursor == null) {

                return dictionary;
            }
            // Values are stored through EncryptedContentValues, so the cursor is wrapped to
            // decrypt them before any setting is built.
            cursor = new DataDecryptingCursor(cursor);

            final SettingDictionary readDictionary = new DefaultSettingDictionary();

            while (cursor.moveToNext()) {
                addSettingsToDictionary(readDictionary, cursor);
            }
            dictionary = readDictionary;
        } catch (DataDecryptionFailedException e) {
            throw e;
        } catch (Exception ex) {
            // reading failed, no dictionary is returned
        } finally {
            // The cursor is closed before the database it reads from.
            DAOUtil.close(cursor);
            DAOUtil.close(db);
        }

        return dictionary;
    }

    /**
     * Deletes all entries from Global Application Settings table
     * @param db is SQLiteDatabase which contain settings stored in key - value pair
     */
    public void delete(SQLiteDatabase db) {
        // A null where clause removes every row, and the return value is the number of rows
        // removed.
        final int deletedCount = db.delete(TABLE_NAME, null, null);

        if (TeamMemberApplication.isDebugEnabled()) {
            new StringBuilder().append(deletedCount).append(" Global Application Setting records deleted from persistence store.");
        }
    }
    
    /**
     * Returns values for each setting and add it to SettingsDictionary
     * @param dictionary is collection of all the settings in application. 
     * @param cursor iterates on all the settings and returns the respective values.
     */
    @SuppressWarnings("unchecked")
    protected void addSettingsToDictionary(final SettingDictionary dictionary, final Cursor cursor) {
        // Each row is matched against the known setting names, and the first match wins. A row
        // whose name matches no branch is skipped silently. A new setting needs its own branch
        // here, with a getter that can parse the toString() form it was written with.
        BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting setting = null;
        
        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.decimalSymbol;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.digitGroupingSymbol;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.passwordPolicyEnabled;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        // This setting is read back as an integer, while most others here are read as strings.
        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.startDayOfWeek;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getIntegerSetting(setting, cursor, COLUMNS.value));
            return;
        }

        // This setting is read back as a boolean.
        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.contentRepositoryConfigured;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getBooleanSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.startDateSetting;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.dueField1;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.dueField2;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.dueField3;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.dueField3CurrentDateSpinner;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.dueField3CustomDate;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.overdueField1;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.overdueField2;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.overdueField3;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.overdueField3CurrentDateSpinner;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.overdueField3CustomDate;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }

        setting = BaseGlobalApplicationSetting.DefaultGlobalApplicationSetting.taskWithStatus;
        if (SettingDaoUtil.isSettingOfType(setting, cursor, COLUMNS.name)) {
            dictionary.set(SettingDaoUtil.getStringSetting(setting, cursor, COLUMNS.value));
            return;
        }
    }
}
