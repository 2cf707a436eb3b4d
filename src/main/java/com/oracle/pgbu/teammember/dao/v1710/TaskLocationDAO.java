/*
 * Keeps task locations in one SQLite table, one row per location holding address parts and
 * latitude/longitude. Writes go through EncryptedContentValues, and reads wrap the query cursor in
 * DataDecryptingCursor before rows are mapped back to TaskLocation objects. The no-argument create
 * replaces the whole table in one transaction: it deletes every row, inserts each location, and
 * marks the transaction successful only if every insert succeeded. The schema scripts and
 * COLUMN_NAMES are built once from the COLUMNS enum, whose declaration order fixes the column
 * positions that reading depends on.
 */
package com.oracle.pgbu.teammember.dao.v1710;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.DataDecryptingCursor;
import com.oracle.pgbu.teammember.dao.DataDecryptionFailedException;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.model.TaskLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This Data Access Object is an implementation to
 * manage the Task Location related information in the database.
 */
public class TaskLocationDAO implements Persistor {
    protected static final String INDEX_NAME = "task_location_idx";
    protected static final String TABLE_NAME = "task_location";

    /**
     * Each constant's ordinal is its column position. COLUMN_NAMES lists the constants in
     * declaration order and the query selects that array, so reordering or inserting a constant
     * shifts every index getTaskLocation reads.
     */
    protected enum COLUMNS implements Column {
        _id (" INTEGER ", " unique not null "),
        object_id (" TEXT ", " not null "),
        name (" TEXT ", ""),
        address_line1 (" TEXT ", ""),
        address_line2 (" TEXT ", ""),
        city (" TEXT ", ""),
        state (" TEXT ", ""),
        country (" TEXT ", ""),
        postal_code (" TEXT ", ""),
        latitude (" REAL ", ""),
        longitude (" REAL ", "");

        private String datatype;
        private String constraints;
        /**
         * The datatype and constraint strings carry their own spaces so they can be appended
         * straight after the column name, e.g. "_id" + " INTEGER " + " unique not null ".
         */
        COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        @Override
        public String constraints() {
            return constraints;
        }

        @Override
        public String datatype() {
            return datatype;
        }

        @Override
        public int index() {
            return ordinal();
        }

        /**
         * Returning the bare enum name lets a constant be concatenated directly into SQL text, as
         * TABLE_CREATE_SCRIPT does.
         */
        @Override
        public String toString() {
            return name();
        }
    }
    protected static final String ID_WHERE_CLAUSE = COLUMNS._id.name() + " = ? ";
    protected static final String TASK_Document_WHERE_CLAUSE = COLUMNS.name.name() + " = ? ";

    private static final String TAG = "TaskLocationDAO";

    /**
     * Fills one entry per column and sizes the holder to the column count. _id comes from the
     * model's get_ID, although getTaskLocation never reads _id back.
     */
    private EncryptedContentValues createContentValues(TaskLocation location) {
        EncryptedContentValues contentValues = new EncryptedContentValues(COLUMNS.values().length);
        contentValues.put(COLUMNS._id.name(), location.get_ID());
        contentValues.put(COLUMNS.object_id.name(), location.getLocationObjectId());
        contentValues.put(COLUMNS.name.name(), location.getName());
        contentValues.put(COLUMNS.address_line1.name(), location.getAddressLine1());
        contentValues.put(COLUMNS.address_line2.name(), location.getAddressLine2());
        contentValues.put(COLUMNS.city.name(), location.getCity());
        contentValues.put(COLUMNS.state.name(), location.getState());
        contentValues.put(COLUMNS.country.name(), location.getCountry());
        contentValues.put(COLUMNS.postal_code.name(), location.getPostalCode());
        contentValues.put(COLUMNS.latitude.name(), location.getLatitude());
        contentValues.put(COLUMNS.longitude.name(), location.getLongitude());
        return contentValues;
    }

    /**
     * A duplicate _id breaks the unique primary key. Under CONFLICT_ROLLBACK that makes the insert
     * throw, and the exception is caught here and reported as false. A return of -1 also counts as
     * failure.
     */
    private boolean createTaskLocation(TaskLocation taskLocation,
                                            SQLiteDatabase database) {
        boolean success = false;
        EncryptedContentValues taskLocationContentValues = createContentValues(taskLocation);
        try {
            long returnValue = database.insertWithOnConflict(TABLE_NAME, null,
                    taskLocationContentValues.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);

            if (returnValue > -1) {
                success = true;
            }
        } catch (SQLException sqle) {
            // insert failed, success stays false
        }
        return success;
    }

    /**
     * Maps the cursor's current row by position, so it relies on the query selecting COLUMN_NAMES
     * in enum order. _id is not copied into the model.
     */
    private TaskLocation getTaskLocation(Cursor cursor) {
        TaskLocation location = new TaskLocation();
        location.setLocationObjectId(cursor.getString(COLUMNS.object_id.index()));
        location.setName(cursor.getString(COLUMNS.name.index()));
        location.setAddressLine1(cursor.getString(COLUMNS.address_line1.index()));
        location.setAddressLine2(cursor.getString(COLUMNS.address_line2.index()));
        location.setCity(cursor.getString(COLUMNS.city.index()));
        location.setState(cursor.getString(COLUMNS.state.index()));
        location.setCountry(cursor.getString(COLUMNS.country.index()));
        location.setPostalCode(cursor.getString(COLUMNS.postal_code.index()));
        location.setLatitude(cursor.getDouble(COLUMNS.latitude.index()));
        location.setLongitude(cursor.getDouble(COLUMNS.longitude.index()));
        return location;
    }

    /**
     * Concatenates name, type and constraints for each column. The first entry renders as "_id
     * INTEGER  unique not null , ", and the script ends with an ascending primary key on _id.
     */
    protected static String TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " (" +
            COLUMNS._id + COLUMNS._id.datatype() + COLUMNS._id.constraints() + ", " +
            COLUMNS.object_id + COLUMNS.object_id.datatype() + COLUMNS.object_id.constraints() + ", " +
            COLUMNS.name + COLUMNS.name.datatype() + COLUMNS.name.constraints() + ", " +
            COLUMNS.address_line1 + COLUMNS.address_line1.datatype() + COLUMNS.address_line1.constraints() + ", " +
            COLUMNS.address_line2 + COLUMNS.address_line2.datatype() + COLUMNS.address_line2.constraints() + ", " +
            COLUMNS.city + COLUMNS.city.datatype() + COLUMNS.city.constraints() + ", " +
            COLUMNS.state + COLUMNS.state.datatype() + COLUMNS.state.constraints() + ", " +
            COLUMNS.country + COLUMNS.country.datatype() + COLUMNS.country.constraints() + ", " +
            COLUMNS.postal_code + COLUMNS.postal_code.datatype() + COLUMNS.postal_code.constraints() + ", " +
            COLUMNS.latitude + COLUMNS.latitude.datatype() + COLUMNS.latitude.constraints() + ", " +
            COLUMNS.longitude + COLUMNS.longitude.datatype() + COLUMNS.longitude.constraints() + ", " +

            " PRIMARY KEY (" + COLUMNS._id + " ASC))";

    /**
     * Indexes _id, the same column the primary key covers.
     */
    protected static String INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on "
            + TABLE_NAME + " (" + COLUMNS._id + ")";
    protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
    protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;

    protected static String[] TABLE_CREATION_SCRIPTS = new String[] {
            TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT };
    /**
     * The index is dropped before the table. Dropping the table first would also remove the index,
     * and the later "drop index" would then fail.
     */
    protected static String[] TABLE_DELETION_SCRIPTS = new String[] {
            INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT };


    /**
     * The static block fills this array in declaration order, so COLUMN_NAMES[i] is the column
     * whose index() is i.
     */
    protected static String[] COLUMN_NAMES = new String[COLUMNS.values().length];

    static {
        for (int i = 0; i < COLUMNS.values().length; i++) {
            COLUMN_NAMES[i] = COLUMNS.values()[i].name();
        }
    }

    /**
     * Runs on the caller's database and opens no transaction of its own. It stops at the first
     * failed insert and returns false; rows already inserted stay unless the caller rolls back. A
     * null or empty list returns false, and a null database throws SQLException.
     */
    public boolean create(List<TaskLocation> taskLocations,
                          SQLiteDatabase database) {
        if (database == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        boolean success = false;
        if (taskLocations != null && !taskLocations.isEmpty()) {
            for (TaskLocation taskLocation : taskLocations) {
                success = createTaskLocation(taskLocation, database);
                if (!success) {
                    break;
                }
            }
        }
        return success;
    }

    /**
     * A null or empty list returns false without opening the database. Otherwise the delete and
     * all inserts share one non-exclusive transaction, which is marked successful only when every
     * insert succeeded. An exception skips that marking before DAOUtil ends the transaction.
     */
    public boolean create(List<TaskLocation> taskLocations) {
        boolean success = false;
        if (taskLocations != null && !taskLocations.isEmpty()) {
            SQLiteDatabase database = null;
            try {
                database = DAOUtil.getDatabase();
                database.beginTransactionNonExclusive();
                // Clearing inside the same transaction, before inserting, keeps old rows from
                // colliding with incoming ids while letting a failed batch leave the old rows in
                // place.
                database.delete(TABLE_NAME, null, null);
                success = create(taskLocations, database);
                if (success) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // transaction is not marked successful, so it is rolled back
            } finally {
                DAOUtil.endTransactionAndClose(database);
            }
        }
        return success;
    }

    /**
     * Removes every row. Any SQLException reaches the caller.
     */
    public void delete(SQLiteDatabase database) {
        database.delete(TABLE_NAME, null, null);
        TeamMemberApplication.isDebugEnabled();
    }

    /**
     * Opens its own database, ignores SQL errors from the delete, and closes the database in every
     * case.
     */
    public void delete() {
        SQLiteDatabase database = DAOUtil.getDatabase();
        try {
            delete(database);
        } catch (SQLException sqle) {
            // deletion failures are ignored
        } finally {
            DAOUtil.close(database);
        }
    }

    /**
     * Returns the immutable Collections.emptyList() when there are no rows; otherwise it returns a
     * new ArrayList. A decryption failure is rethrown, while any other SQLException returns the
     * rows read so far, which may be none.
     */
    public List<TaskLocation> read(SQLiteDatabase database) {
        if (database == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }

        List<TaskLocation> taskLocations = Collections.emptyList();

        Cursor cursor = null;
        try {
            // distinct=true has no effect on the result, because _id is selected and unique, so no
            // two rows are identical.
            cursor = database.query(true,
                    TABLE_NAME, COLUMN_NAMES,
                    null,
                    null, null, null,
                    null, null);

            if (cursor != null && cursor.getCount() > 0) {
                // Only a non-empty result is wrapped, and the finally block then closes the
                // wrapper rather than the raw cursor.
                cursor = new DataDecryptingCursor(cursor);
                taskLocations = new ArrayList<TaskLocation>(cursor.getCount());
                while (cursor.moveToNext()) {
                    taskLocations.add(getTaskLocation(cursor));
                }
            }
        } catch (DataDecryptionFailedException de) {
            throw de;
        } catch (SQLException sqle) {
            // return whatever has been read so far
        } finally {
            DAOUtil.close(cursor);
        }
        return taskLocations;
    }

    /**
     * Unlike read(database), any failure returns null, including a DataDecryptionFailedException.
     * Callers must handle null as well as an empty list.
     */
    public List<TaskLocation> read() {
        List<TaskLocation> taskLocations = null;
        SQLiteDatabase database = null;
        try {
            database = DAOUtil.getDatabase();
            taskLocations = read(database);
        } catch (Exception e) {
            // null is returned on failure
        } finally {
            DAOUtil.close(database);
        }
        return taskLocations;
    }

    @Override
    public String[] getCreateScripts() {
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts() {
        return TABLE_DELETION_SCRIPTS;
    }

}
