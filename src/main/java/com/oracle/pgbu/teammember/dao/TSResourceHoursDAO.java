/*
 * Stores timesheet resource-hour rows in a local SQLite table whose schema, index and drop scripts
 * are built from the COLUMNS enum. Writes go through EncryptedContentValues. Reads wrap the query
 * cursor in DataDecryptingCursor, and each row is then mapped into a TSResourceHours by column
 * ordinal. Methods that need a database but take no SQLiteDatabase parameter open one through
 * DAOUtil and close it in a finally block. The overloads that take a database leave it open for
 * the caller, so several calls can share one connection or transaction. Creation scripts build the
 * table before its indexes, and deletion scripts drop the indexes before the table.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.TSResourceHours;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Persistor contract is met by returning the two script arrays below; a subclass can change
 * the table definition by overriding getTableCreationScript.
 */
public class TSResourceHoursDAO implements Persistor
{
    protected static final String TABLE_NAME = "ts_resources_hours";
    protected static final String INDEX_NAME = TABLE_NAME + "_idx";
    
    protected static final String NONWORK_IDX_NAME = TABLE_NAME + "_nonwork_idx";
    protected static final String ASSIGNMENT_IDX_NAME = TABLE_NAME + "_assignment_idx";
    
    /**
     * update matches an existing row on hour_id rather than _id, binding the hour id to the
     * placeholder as a string.
     */
    protected static final String HOUR_ID_WHERE_CLAUSE = COLUMNS.hour_id.name() + " = ? ";
    
    /**
     * Shared by read and delete(long, SQLiteDatabase) to select every row of one timesheet map.
     */
    protected static final String TIMESHEET_MAP_ID_WHERE_CLAUSE = COLUMNS.timesheet_map_id.name() + " = ? ";
    
    private static final String TAG = "TSResourceHoursDAO";

    /**
     * Each part is a column name plus the enum's padded type and constraint text, so plain
     * concatenation already yields separators, e.g. "_id INTEGER  not null , ". A column added to
     * COLUMNS must also be added here, because getColumnNames projects every enum constant and a
     * query naming a column the table lacks fails.
     */
    protected static String TABLE_CREATE_SCRIPT =
        "create table " + TABLE_NAME + " (" +
        COLUMNS._id.name() + COLUMNS._id.datatype() + COLUMNS._id.constraints() + ", " + 
        COLUMNS.timesheet_map_id.name() + COLUMNS.timesheet_map_id.datatype() + COLUMNS.timesheet_map_id.constraints() + ", " + 
        COLUMNS.hour_id.name() + COLUMNS.hour_id.datatype() + COLUMNS.hour_id.constraints() + ", " + 
        COLUMNS.assignment_id.name() + COLUMNS.assignment_id.datatype() + COLUMNS.assignment_id.constraints() + ", " + 
        COLUMNS.nonwork_type_id.name() + COLUMNS.nonwork_type_id.datatype() + COLUMNS.nonwork_type_id.constraints() + ", " + 
        COLUMNS.work_date.name() + COLUMNS.work_date.datatype() + COLUMNS.work_date.constraints() + ", " + 
        COLUMNS.actual_hour_count.name() + COLUMNS.actual_hour_count.datatype() + COLUMNS.actual_hour_count.constraints() + ", " + 
        COLUMNS.actual_overtime_hour_count.name() + COLUMNS.actual_overtime_hour_count.datatype() + COLUMNS.actual_overtime_hour_count.constraints() + ", " + 
        COLUMNS.pending_hour_count.name() + COLUMNS.pending_hour_count.datatype() + COLUMNS.pending_hour_count.constraints() + ", " + 
        COLUMNS.pending_overtime_hour_count.name() + COLUMNS.pending_overtime_hour_count.datatype() + COLUMNS.pending_overtime_hour_count.constraints() + ", " + 
        COLUMNS.m_dummy_flag.name() + COLUMNS.m_dummy_flag.datatype() + COLUMNS.m_dummy_flag.constraints() + ", " + 
        " PRIMARY KEY (" + COLUMNS._id.name() + " ASC))";

    protected static String INDEX_CREATE_SCRIPT =
        "create index " + INDEX_NAME + " on " + TABLE_NAME +
        " (" + COLUMNS._id.name() + ")";
    
    protected static String NONWORK_IDX_CREATE_SCRIPT = "create index " + NONWORK_IDX_NAME + " on " + TABLE_NAME +
        " (" + COLUMNS.nonwork_type_id.name() + ")";
    
    protected static String ASSIGNMENT_IDX_CREATE_SCRIPT = "create index " + ASSIGNMENT_IDX_NAME + " on " + TABLE_NAME +
        " (" + COLUMNS.assignment_id.name() + ")";
    
    protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
    
    protected static String NONWORK_IDX_DEL_SCRIPT = "drop index " + NONWORK_IDX_NAME;
    
    protected static String ASSIGNMENT_IDX_DEL_SCRIPT = "drop index " + ASSIGNMENT_IDX_NAME;
    
    protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
    
    /**
     * Indexes are dropped first and the table last, the reverse of the creation order.
     */
    protected static String[] TABLE_DELETION_SCRIPTS = {
        ASSIGNMENT_IDX_DEL_SCRIPT,
        NONWORK_IDX_DEL_SCRIPT,
        INDEX_DELETE_SCRIPT,
        TABLE_DELETE_SCRIPT};

    /**
     * This is an instance field rather than a static one so that getTableCreationScript dispatches
     * to a subclass override. It is evaluated during field initialization, before a subclass
     * constructor body runs, so such an override should not depend on subclass instance fields.
     * The table script comes first because the three index scripts need the table to exist.
     */
    protected String[] TABLE_CREATION_SCRIPTS = new String[] {
        getTableCreationScript(),
        INDEX_CREATE_SCRIPT, NONWORK_IDX_CREATE_SCRIPT, ASSIGNMENT_IDX_CREATE_SCRIPT };

    /**
     * Filled lazily by getColumnNames and then reused for every query made through this instance.
     */
    protected String[] COLUMN_NAMES = null;

    /**
     * Returns the shared immutable empty list when the cursor is null or has no rows, so callers
     * must not add to the result. Otherwise it walks the cursor with moveToNext from its current
     * position, which is the first row for a freshly queried cursor.
     */
    private List<TSResourceHours> populateResourceHours(Cursor cursor, SQLiteDatabase database)
        {
        List<TSResourceHours> resourceHours = Collections.emptyList();
        if(null != cursor && cursor.getCount() > 0)
        {
            resourceHours = new ArrayList<TSResourceHours>(cursor.getCount());
            while(cursor.moveToNext())
            {
                TSResourceHours resourceHour = populateResourceHour(cursor, database);
                resourceHours.add(resourceHour);
            }
        }
        return resourceHours;
    }
    
    /**
     * Unlike the overload that takes a database, this one returns false for a null argument. The
     * connection is opened and always closed around the insert, and SQL failures inside that
     * overload show up only as a false result.
     */
    public boolean create(TSResourceHours resourceHours)
        {
        if(null == resourceHours) return false ;
        
        boolean status = false;
        SQLiteDatabase database = DAOUtil.getDatabase();
        try
        {
            status = create(resourceHours, database);
        }
        finally
        {
            DAOUtil.close(database);
        }
        return status;
    }
    
    /**
     * _id and work_date are put only when non-null, so a missing value is left out of the row
     * rather than written explicitly as NULL.
     */
    protected EncryptedContentValues createContentValues(TSResourceHours resourceHours)
        {
        EncryptedContentValues cValues = new EncryptedContentValues();
        if(null != resourceHours.get_ID())
            {
            cValues.put(COLUMNS._id.name(), resourceHours.get_ID());
            }
        cValues.put(COLUMNS.hour_id.name(), resourceHours.getHourId());
        cValues.put(COLUMNS.assignment_id.name(), resourceHours.getAssignmentId());
        cValues.put(COLUMNS.timesheet_map_id.name(), resourceHours.getTimesheetMapId());
        cValues.put(COLUMNS.nonwork_type_id.name(), resourceHours.getNonworkTypeId());
        if(null != resourceHours.getWorkDate())
            {
            cValues.put(COLUMNS.work_date.name(), resourceHours.getWorkDate());
            }
        cValues.put(COLUMNS.actual_hour_count.name(), resourceHours.getActualHourCount());
        cValues.put(COLUMNS.actual_overtime_hour_count.name(), resourceHours.getActualOverTimeHourCount());
        cValues.put(COLUMNS.pending_hour_count.name(), resourceHours.getPendingHourCount());
        cValues.put(COLUMNS.pending_overtime_hour_count.name(), resourceHours.getPendingOvertimeHourCount());
        cValues.put(COLUMNS.m_dummy_flag.name(), resourceHours.getM_dummyFlag());
        return cValues;
    }

    /**
     * Removes every row. SQL errors are passed on to the caller.
     */
    public void delete()
    {
        SQLiteDatabase database = DAOUtil.getDatabase();
        try
        {
            delete(database);
        }
        catch(SQLException sqle)
        {
            throw sqle;
        }
        finally
        {
            DAOUtil.close(database);
        }
    }
    
    /**
     * Names come from COLUMNS.values() in declaration order, so position i holds the column whose
     * index() is i. populateResourceHour relies on this, reading hour_id at position 2 and
     * m_dummy_flag at position 10.
     */
    protected String[] getColumnNames()
    {
        if (null == COLUMN_NAMES) {
            COLUMN_NAMES = new String[COLUMNS.values().length];
            for (int i = 0; i < COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;
    }

    @Override
    public String[] getCreateScripts()
    {
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts()
    {
        return TABLE_DELETION_SCRIPTS;
    }

    
    /**
     * Counts every row in the table through DatabaseUtils.queryNumEntries with no filter, so the
     * result does not depend on timesheetId. Any exception leaves the count at 0, and the database
     * is closed in finally either way.
     */
    public long getTSPeriodsCount(long timesheetId)
    {
        long periodsCount = 0L;
        SQLiteDatabase database = null ;
        try
        {
            database = DAOUtil.getDatabase();
            periodsCount = DatabaseUtils.queryNumEntries(database, TSResourceHoursDAO.TABLE_NAME);
        }
        catch (Exception e)
        {
        }
        finally
        {
            DAOUtil.close(database);
        }
        return periodsCount;
    }
    
    /**
     * Provides the ability for subclasses to return a more specific table creation script.
     *
     * @return table creation script.
     */
    protected String getTableCreationScript()
    {
        return TABLE_CREATE_SCRIPT;
    }
    
    /**
     * Reads each field by the column's ordinal, which matches the projection from getColumnNames;
     * the cursor must already be positioned on a row.
     */
    protected TSResourceHours populateResourceHour(Cursor cursor, SQLiteDatabase database)
        {
        TSResourceHours resourceHours = new TSResourceHours();

        resourceHours.setHourId(cursor.getLong(COLUMNS.hour_id.index()));
        resourceHours.setTimesheetMapId(cursor.getLong(COLUMNS.timesheet_map_id.index()));
        resourceHours.setAssignmentId(cursor.getInt(COLUMNS.assignment_id.index()));
        resourceHours.setNonworkTypeId(cursor.getInt(COLUMNS.nonwork_type_id.index()));
        resourceHours.setWorkDate(cursor.getString(COLUMNS.work_date.index()));
        resourceHours.setActualHourCount(cursor.getDouble(COLUMNS.actual_hour_count.index()));
        resourceHours.setActualOverTimeHourCount(cursor.getDouble(COLUMNS.actual_overtime_hour_count.index()));
        resourceHours.setPendingHourCount(cursor.getDouble(COLUMNS.pending_hour_count.index()));
        resourceHours.setPendingOvertimeHourCount(cursor.getDouble(COLUMNS.pending_overtime_hour_count.index()));
        // An integer value above zero becomes true, so 1 maps to true and 0 to false.
        resourceHours.setM_dummyFlag(cursor.getInt(COLUMNS.m_dummy_flag.index())>0? true : false);
        return resourceHours;
    }


    /**
     * Reads all TSResourceHours objects corresponding to the timesheetMapId.
     * 
     * @param timesheetMapId Map id. When null, an empty list is returned.
     * @param database SQLiteDatabase to perform the read. Cannot be null.
     * @return list of hours corresponding to the given timesheet period Id, never null.
     * @throws SQLException thrown when the reference to SQLiteDatabase is null.
     */
    public List<TSResourceHours> read(Long timesheetMapId, SQLiteDatabase database)
        {
        // The empty list is the result both for a null id and for a swallowed query failure.
        List<TSResourceHours> hours = Collections.emptyList();
        // The database check comes first, so a null database throws even when timesheetMapId is
        // also null.
        if(null == database)
            {
            throw new SQLException("Null SQLiteDatabase reference passed");
            }
        if(null == timesheetMapId)
            {
            return hours;
            }
        
        Cursor cursor = null;
        try
        {
            cursor = database.query( TSResourceHoursDAO.TABLE_NAME, getColumnNames(),
                    TIMESHEET_MAP_ID_WHERE_CLAUSE, new String[] {String.valueOf(timesheetMapId)}, null, null, null);
            if (cursor != null)
            {
                // Wrapping lets populateResourceHours see decrypted values. Reassigning cursor
                // makes the finally block close the wrapper rather than the raw cursor.
                DataDecryptingCursor decryptingCursor = new DataDecryptingCursor(cursor);
                cursor = decryptingCursor;
                hours = populateResourceHours(cursor, database);
            }
        }
        catch(DataDecryptionFailedException de)
        {
            // A decryption failure reaches the caller, while a SQLException from the query is
            // swallowed and the empty list is returned. The database itself is not closed here
            // because it belongs to the caller.
            throw de ;
        }
        catch(SQLException sqle)
        {
        }
        finally
        {
            DAOUtil.close(cursor);
        }
        return hours;
    }

    /**
     * Acts as an upsert keyed on hour_id. The row is updated first, and any affected count other
     * than exactly 1 falls through to an insert, such as 0 when no row has that hour id. The
     * values match createContentValues, so an omitted work_date leaves the stored date untouched
     * on update but stores NULL on insert. The database is closed in finally, and a SQLException
     * yields false.
     */
    public boolean update(TSResourceHours resourceHours)
        {
        SQLiteDatabase database = DAOUtil.getDatabase();
        EncryptedContentValues values = new EncryptedContentValues();
        if(null != resourceHours.get_ID())
            {
            values.put(COLUMNS._id.name(), resourceHours.get_ID());
            }
        values.put(COLUMNS.hour_id.name(), resourceHours.getHourId());
        values.put(COLUMNS.assignment_id.name(), resourceHours.getAssignmentId());
        values.put(COLUMNS.timesheet_map_id.name(), resourceHours.getTimesheetMapId());
        values.put(COLUMNS.nonwork_type_id.name(), resourceHours.getNonworkTypeId());
        if(null != resourceHours.getWorkDate())
            {
            values.put(COLUMNS.work_date.name(), resourceHours.getWorkDate());
            }
        values.put(COLUMNS.actual_hour_count.name(), resourceHours.getActualHourCount());
        values.put(COLUMNS.actual_overtime_hour_count.name(), resourceHours.getActualOverTimeHourCount());
        values.put(COLUMNS.pending_hour_count.name(), resourceHours.getPendingHourCount());
        values.put(COLUMNS.pending_overtime_hour_count.name(), resourceHours.getPendingOvertimeHourCount());
        values.put(COLUMNS.m_dummy_flag.name(), resourceHours.getM_dummyFlag());
        boolean status = false;
        try
            {
            if(1 == database.updateWithOnConflict(
                    TSResourceHoursDAO.TABLE_NAME, values.getContentValues(), HOUR_ID_WHERE_CLAUSE, new String[] { String.valueOf(resourceHours.getHourId())}, 
                    SQLiteDatabase.CONFLICT_IGNORE))
                {
                status = true;
                } 
            else 
                {
                // CONFLICT_ROLLBACK makes a constraint violation roll back the current
                // transaction. The insert then either returns -1 or throws, and both paths leave
                // status false.
                long id = database.insertWithOnConflict(
                    TSResourceHoursDAO.TABLE_NAME, null, values.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);

                if(id <= -1)
                    {
                    // the row could not be stored
                    }
                else
                    {
                    status = true;
                    }
            }
        }
        catch(SQLException sqle)
        {
        }
        finally
        {
            DAOUtil.close(database);
        }
        return status;
    }
    
    /**
     * Creates each of the given resource hours, stopping at the first failure.
     * @param resourceHours hours to create; null or empty counts as success.
     * @param database to use to perform the create.
     * @return true when all resource hours were created. Otherwise false.
     * @throws SQLException thrown when the reference to SQLiteDatabase is null.
     */
    public boolean create(List<TSResourceHours> resourceHours, SQLiteDatabase database)
        {
        // A null database throws before the empty-list check, so even an empty list needs a
        // database.
        if (database == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        if(null == resourceHours || resourceHours.isEmpty())
            {
            return true;
            }

        boolean status = true;

        // Items are inserted in order, and the loop stops at the first false. For three items
        // where the second fails, the third is never tried and false is returned. Rows already
        // inserted stay unless a rollback conflict undoes the enclosing transaction.
        for (TSResourceHours hours : resourceHours) {
            status = create(hours, database);
            if (!status) {
                break;
            }
        }
        return status;
    }
    
    /**
     * A null where clause removes every row. The database is not closed here; the caller owns it.
     */
    public void delete(SQLiteDatabase database)
    {
        int count = database.delete(TABLE_NAME, null, null);
        if(TeamMemberApplication.isDebugEnabled())
            {
            }
    }
    
    /**
     * Delete timesheet resource hours for the timesheet map ID passed.
     * @param timesheetMapId to use to delete.
     * @param database to use to perform delete.
     */
    public void delete(long timesheetMapId, SQLiteDatabase database)
        {
        // The map id is bound through the placeholder, so only rows of that map are removed; the
        // database stays open for the caller.
        int rowCount = database.delete(TSResourceHoursDAO.TABLE_NAME,
                TIMESHEET_MAP_ID_WHERE_CLAUSE, new String[]{String.valueOf(timesheetMapId)});
        
        if(TeamMemberApplication.isDebugEnabled())
            {
            }
    }
    
    /**
     * Creates new timesheet resource hours in the database
     * @param resourceHours to be created.
     * @param database to use to perform the create.
     * @return true when resource hours objects are created or null is passed. Otherwise false.
     * @throws SQLException thrown when the reference to SQLiteDatabase is null.
     */
    public boolean create(TSResourceHours resourceHours, SQLiteDatabase database)
        {
        // As in the list overload, a null database throws before the null-item check. That check
        // returns true here, unlike create(TSResourceHours) without a database, which returns
        // false.
        if (database == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        if(null == resourceHours)
            {
            return true;
            }
        
        boolean status = false;

        EncryptedContentValues contentValues = createContentValues(resourceHours);

        long id;
        try {
            // With CONFLICT_ROLLBACK, a constraint violation rolls back any transaction the caller
            // has open on this database, not just this insert. A result of -1 and a swallowed
            // SQLException both give false.
            id = database.insertWithOnConflict( TABLE_NAME, null, contentValues.getContentValues(),
                    SQLiteDatabase.CONFLICT_ROLLBACK);

            if (id <= -1) {
                status = false;
            } else {
                status = true;
            }
        } catch (SQLException sqle) {
        }
        return status;
    }

    /**
     * Declaration order fixes each column's ordinal, which index() returns and getColumnNames uses
     * for the query projection. The type and constraint strings carry their own spaces so they can
     * be concatenated directly into TABLE_CREATE_SCRIPT.
     */
    static protected enum COLUMNS implements Column
        {
        _id(" INTEGER ", " not null "),
        timesheet_map_id(" INTEGER ", "  "),
        hour_id(" INTEGER ", " "),
        assignment_id(" INTEGER ", " "),
        nonwork_type_id(" INTEGER ", " "),
        work_date(" TEXT ", " "),
        actual_hour_count(" REAL ", " "),
        actual_overtime_hour_count(" REAL ", " "),
        pending_hour_count(" REAL ", " "),
        pending_overtime_hour_count(" REAL ", " "),
        m_dummy_flag(" BOOLEAN ", " ");

        private String datatype;
        private String constraints;

        private COLUMNS(String datatype, String constraints)
            {
            this.datatype = datatype;
            this.constraints = constraints;
            }

        @Override
        public String constraints()
            {
            return constraints;
            }

        @Override
        public String datatype()
            {
            return datatype;
            }

        @Override
        public int index()
            {
            // The ordinal is the column's position in the getColumnNames projection, e.g. 0 for
            // _id, 2 for hour_id and 10 for m_dummy_flag. Reordering constants changes these
            // numbers, and reads stay consistent only because the projection follows the same
            // order.
            return this.ordinal();
            }
        }

}
