/*
 * Maps TSNonWorks objects to and from rows of a SQLite table. Rows are read by timesheet period
 * through a decrypting cursor and written through encrypted content values. The COLUMNS enum
 * supplies each column's name, type and constraints, and its ordinals double as cursor indexes.
 * Each non-work's resource hours go through the TSResourceHoursDAO from the application factory,
 * linked by timesheet_map_id: read loads them per row, the list create writes them after each row,
 * and delete removes them before the rows. Methods that take a database leave it open, while the
 * variants without one open it via DAOUtil and close it in finally.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSNonWorks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *   Persists timesheet non-work rows in the ts_nonworks table, together with
 *   their resource hours.
 */
public class TSNonWorksDAO implements Persistor {

    private static final String TAG = "TSAllNonworks";

    protected static final String NONWORK_IDX_NAME = "ts_nonworks_nonwork_idx"; 
    protected static final String INDEX_NAME = "ts_nonworks_idx";
    protected static final String TABLE_NAME = "ts_nonworks";

    /**
     * Each clause holds one placeholder, and the value is bound as a string through the
     * selection-args array.
     */
    protected static final String ID_WHERE_CLAUSE = COLUMNS._id.name() + " = ? "; 
    protected static final String NONWORK_TYPE_ID_WHERE_CLAUSE =
            COLUMNS.nonwork_type_id.name() + " = ? ";

    protected static final String TMSHT_PERIOD_WHERE_CLAUSE = 
            COLUMNS.timesheet_period_id.name() + " = ? ";

    /**
     * Filled lazily per instance by getColumnNames and reused after that, so it stays null until
     * the first query.
     */
    protected String[] COLUMN_NAMES = null; 
    /**
     * The datatype and constraint strings carry their own padding spaces, which keep the
     * concatenated tokens apart, as in "_id INTEGER  not null , timesheet_period_id INTEGER  ...".
     */
    protected static String TABLE_CREATE_SCRIPT= 
            "create table " + TABLE_NAME + " (" + 
            COLUMNS._id.name() + COLUMNS._id.datatype() + COLUMNS._id.constraints() +
            ", " + 
            COLUMNS.timesheet_period_id.name() + COLUMNS.timesheet_period_id.datatype() + 
            COLUMNS.timesheet_period_id.constraints() + 
            ", " + 
            COLUMNS.timesheet_map_id.name() + COLUMNS.timesheet_map_id.datatype() + 
            COLUMNS.timesheet_map_id.constraints() + 
            ", " + 
            COLUMNS.nonwork_code.name() + COLUMNS.nonwork_code.datatype() +     
            COLUMNS.nonwork_code.constraints() + 
            ", " +         
            COLUMNS.nonwork_type.name() + COLUMNS.nonwork_type.datatype() +     
            COLUMNS.nonwork_type.constraints() + 
            ", " +         
            COLUMNS._status.name() + COLUMNS._status.datatype() +     
            COLUMNS._status.constraints() + 
            ", " +         
            COLUMNS.nonwork_type_id.name() + COLUMNS.nonwork_type_id.datatype() +     
            COLUMNS.nonwork_type_id.constraints() + 
            ",  PRIMARY KEY (" + COLUMNS._id.name() + " ASC))";

    protected static String INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on "
            + TABLE_NAME + " (" + COLUMNS._id.name() + ")";    

    protected static String NONWORK_IDX_CREATE_SCRIPT = "create index " + NONWORK_IDX_NAME + " on "
            + TABLE_NAME + " (" + COLUMNS.nonwork_type_id.name() + ")";    
    
    protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME; 
    
    protected static String NONWORK_IDX_DEL_SCRIPT = "drop index " + NONWORK_IDX_NAME;
    
    protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME; 

    /**
     * An instance field, because it calls the overridable getTableCreationScript during field
     * initialisation, before any subclass's own fields are set.
     */
    protected String[] TABLE_CREATION_SCRIPTS = 
        {getTableCreationScript(), INDEX_CREATE_SCRIPT, NONWORK_IDX_CREATE_SCRIPT}; 

    /**
     * Both indexes are dropped before the table they belong to.
     */
    protected static String[] TABLE_DELETION_SCRIPTS = 
        { NONWORK_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT }; 

    public TSNonWorksDAO() {   
    	

    }

    /**
     * Expects the cursor to sit on a row whose columns follow COLUMNS order, which holds when the
     * query projection comes from getColumnNames. The stored status text must be a RowStatus
     * constant name, or valueOf throws IllegalArgumentException.
     */
    protected TSNonWorks populateNonWork(Cursor cursor, SQLiteDatabase db){

        TSNonWorks tsNonWorks = new TSNonWorks();
       
        tsNonWorks.set_ID(cursor.getLong(COLUMNS._id.index()));
        tsNonWorks.setTimesheetPeriodId(cursor.getLong(COLUMNS.timesheet_period_id.index()) );
        tsNonWorks.setTimesheetMapId(cursor.getLong(COLUMNS.timesheet_map_id.index()) );
        tsNonWorks.setNonworkCode(cursor.getString(COLUMNS.nonwork_code.index()) );
        tsNonWorks.setNonworkType(cursor.getString(COLUMNS.nonwork_type.index()) );
        tsNonWorks.setStatus(TSAssignment.RowStatus.valueOf(
                cursor.getString(COLUMNS._status.index())));

        tsNonWorks.setNonworkTypeId(cursor.getInt(COLUMNS.nonwork_type_id.index()) );

        // Runs a separate resource-hours lookup on the same database for every row, keyed by this
        // row's map id.
        tsNonWorks.setTsResourceHours(
                getTSResourceHoursDAO().read(tsNonWorks.getTimesheetMapId(), db));

        return tsNonWorks;
    }
    
    /**
     * A null database throws SQLException, which is unchecked. A null timesheetId or an empty
     * result yields Collections.emptyList(), which is immutable, so callers cannot add to the
     * returned list.
     */
    public List<TSNonWorks> read(Long timesheetId, SQLiteDatabase database) {

        List<TSNonWorks> nonWorks = Collections.emptyList();

        if(database == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }

        if(timesheetId == null)  {
            return nonWorks;
        }        

        Cursor cursor = null;

        try {
            cursor = database.query(TABLE_NAME,
                    getColumnNames(),
                    TMSHT_PERIOD_WHERE_CLAUSE,
                    new String[] { String.valueOf(timesheetId) }, 
                    null, null, null);

            if (cursor != null) {
                DataDecryptingCursor decryptingCursor = 
                        new DataDecryptingCursor(cursor);
                // Reassigned so that the finally block closes the wrapping cursor rather than the
                // raw one.
                cursor = decryptingCursor;
                nonWorks = populateNonWorks(decryptingCursor, database);
            }
        } catch (DataDecryptionFailedException dfe) {
            // Decryption failures reach the caller. A SQLException is absorbed here, and the
            // method then returns whatever list was built so far, normally the empty one.
            throw dfe;
        } catch(SQLException sqle) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("Error while loading NonWorks for timesheet ");
            errMsg.append(timesheetId);
        } finally {
            DAOUtil.close(cursor);
        }

        return nonWorks;
    }
    
    /**
     * Pre-sizes the list to the row count and relies on the cursor starting before the first row,
     * so that moveToNext visits every row exactly once.
     */
    private List<TSNonWorks> populateNonWorks(Cursor decryptingCursor, SQLiteDatabase database) {
    	
    	
        List<TSNonWorks> tsNonWorks = Collections.emptyList();
        
        if ( decryptingCursor != null && decryptingCursor.getCount() > 0 )  {
            tsNonWorks = new ArrayList<TSNonWorks>(decryptingCursor.getCount());
	        while (decryptingCursor.moveToNext()) {
	        	tsNonWorks.add(populateNonWork(decryptingCursor, database));
	        }//end while
        }
        return tsNonWorks;
    }

    /**
     * Ordinal order is the column index order. Reordering or inserting constants shifts the
     * projection and populateNonWork's indexes together, but TABLE_CREATE_SCRIPT names each column
     * explicitly and must be edited by hand.
     */
    protected enum COLUMNS implements Column {
        _id(" INTEGER ", " not null "),
        timesheet_period_id(" INTEGER ", " "),
        timesheet_map_id(" INTEGER ", "  "),
        nonwork_code(" TEXT ", " not null "),
        nonwork_type(" TEXT ", " not null "),
        _status(" TEXT ", "not null"),
        nonwork_type_id(" INTEGER ", " not null ") ;

        private String datatype;
        private String constraints;

        COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        /**
         * Valid only for cursors whose projection is getColumnNames(), where position i holds
         * constant i, e.g. 0 is _id and 6 is nonwork_type_id.
         */
        @Override
        public int   index()       { return this.ordinal(); } 

        @Override
        public String datatype()   { return datatype; }

        @Override
        public String constraints() { return constraints; }
    }

    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    /**
     * Not synchronized: concurrent first calls may each build the array, and each builds identical
     * contents.
     */
    protected String[] getColumnNames() {

        if(COLUMN_NAMES == null) {
            COLUMN_NAMES = new String[COLUMNS.values().length];
            for(int ctr = 0; ctr < COLUMNS.values().length; ctr++) {
                COLUMN_NAMES[ctr] = COLUMNS.values()[ctr].name();
            }
        }

        return COLUMN_NAMES;
    }


    /**
     * Looked up from the factory on every call, so the DAO instance is never cached here.
     */
    protected TSResourceHoursDAO  getTSResourceHoursDAO() {
        return getApplicationFactory().getTSResourceHoursDAO();
    }

    /**
     * Writes only the non-work row and none of its resource hours. A null object counts as
     * success. Any SQLException is absorbed, and the result is then false.
     */
    public boolean create(final TSNonWorks nonWorks, SQLiteDatabase database) {

        if(database == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }

        if(nonWorks == null)
            return true;

        // insertWithOnConflict returns -1 on failure, so any value at or below -1 is treated as an
        // error.
        long id = -1l;
        boolean success = false;
        EncryptedContentValues ecv = createContentValues(nonWorks);
        try {
            // CONFLICT_ROLLBACK makes a constraint conflict abort and roll back the surrounding
            // transaction, not only this insert.
            id = database.insertWithOnConflict(TABLE_NAME, null, ecv.getContentValues(),
                                                SQLiteDatabase.CONFLICT_ROLLBACK );

            if (id <= -1l){
                success = false;
                StringBuilder strbu = new StringBuilder();
                strbu.append("Error while storing tsNonWorks ");
                strbu.append(nonWorks.getNonworkType());
                strbu.append(" : ");
                strbu.append(nonWorks.getNonworkTypeId());
            } else {
                success = true;
            }

        } catch(SQLException sqle) {
            StringBuilder strbu = new StringBuilder();
            strbu.append("Error while storing tsNonWorks ");
            strbu.append(nonWorks.getNonworkType());
            strbu.append(" : ");
            strbu.append(nonWorks.getNonworkTypeId());
        }

        return success;
    }    

    /**
     * A null or empty list returns true. Rows already inserted stay even when a later one fails,
     * because this method opens no transaction of its own.
     */
    public boolean create(List<TSNonWorks> nonWorksList, SQLiteDatabase database) {

        if(database == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }

        boolean returnStatus = true;

        if(nonWorksList==null || nonWorksList.isEmpty())
            return returnStatus;

        boolean creationSuccess = false;
        boolean hoursCreation= true;
        for(TSNonWorks tsAgainstAC : nonWorksList) {

            // Only the latest outcome is kept, which is enough because the loop stops at the first
            // failed row.
            boolean tsAllNW = create(tsAgainstAC, database);
            creationSuccess = tsAllNW;

            // Hours are written even for a row whose insert just failed, before the loop stops.
            // Example: with three rows where the second insert fails, hours for rows one and two
            // are written, row three is skipped, and the method returns false.
            if (tsAgainstAC.getTsResourceHours() != null && 
                    ! tsAgainstAC.getTsResourceHours().isEmpty()) {
                hoursCreation = getTSResourceHoursDAO().create(tsAgainstAC.getTsResourceHours(), database)
                        && hoursCreation;
            }

            if (tsAllNW == false)
                break;
        }

        // True only if the last attempted row was inserted and every hours write succeeded.
        returnStatus = creationSuccess && hoursCreation;

        return returnStatus;

    }

    /**
     * _id is omitted when unset, leaving its value to the database. getStatus() must be non-null,
     * and toString() stores the enum name that populateNonWork later reads back with valueOf.
     */
    protected EncryptedContentValues createContentValues(TSNonWorks tsNonWorks) {
        EncryptedContentValues nonworksContentValues = new EncryptedContentValues();

        if(tsNonWorks.get_ID() != null) {    
            nonworksContentValues.put(COLUMNS._id.name(), tsNonWorks.get_ID());
        }

        nonworksContentValues.put(COLUMNS.timesheet_period_id.name(), tsNonWorks.getTimesheetPeriodId());
        nonworksContentValues.put(COLUMNS.timesheet_map_id.name(), tsNonWorks.getTimesheetMapId());
        nonworksContentValues.put(COLUMNS.nonwork_code.name(), tsNonWorks.getNonworkCode());
        nonworksContentValues.put(COLUMNS.nonwork_type.name(), tsNonWorks.getNonworkType());

        TSAssignment.RowStatus status = tsNonWorks.getStatus();
        nonworksContentValues.put(COLUMNS._status.name(), status.toString());

        nonworksContentValues.put(COLUMNS.nonwork_type_id.name(), tsNonWorks.getNonworkTypeId());

        return nonworksContentValues;

    }    

    /**
     * Unlike the two-argument overload, a null argument returns false here.
     */
    public boolean create(TSNonWorks ts) {

        if (ts==null) {
            return false;
        }
        SQLiteDatabase db = DAOUtil.getDatabase();
        try {
            return create(ts, db);
        } finally {
            DAOUtil.close(db);
        }
    }

    /**
     * Always returns false and touches no data.
     */
    public boolean update(TSNonWorks obj) {
        // updates are not supported
        return false;
    }

    /**
     * Removes every non-work row but leaves resource hours untouched. The row count message is
     * built only when debug output is enabled.
     */
    public void delete(SQLiteDatabase database) {

        int num = database.delete(TABLE_NAME,null, null);
        if (TeamMemberApplication.isDebugEnabled()) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append(num);
            errMsg.append(" rows deleted from table ");
            errMsg.append(TABLE_NAME);

        }
    }

    /**
     * Resource hours have to go first. They can only be found through the timesheet_map_id of the
     * non-work rows, which are gone once the second delete runs. A failed lookup is rethrown and
     * the non-work rows are then left in place.
     */
    public void delete(Long timesheetId, SQLiteDatabase database) {

        /*
         * First query for and delete all resource hours for
         * nonworks for the given time timesheet period
         */
        Cursor cursor = null;
        try{
            // String.valueOf turns a null timesheetId into the text "null", and that text matches
            // no integer period id.
            cursor = database.query(TABLE_NAME,
                    getColumnNames(),
                    TMSHT_PERIOD_WHERE_CLAUSE,
                    new String[] { String.valueOf(timesheetId) }, 
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                
                // Wrapped only after the count check, and each row triggers one resource-hours
                // delete by its map id.
                cursor = new DataDecryptingCursor(cursor);
                while(cursor.moveToNext()) {
                    long timesheetMapId = 
                            cursor.getLong(COLUMNS.timesheet_map_id.index());
                    getTSResourceHoursDAO().delete(timesheetMapId, database);
                }
            }        
        } catch(DataDecryptionFailedException dfe) {
            throw dfe;
        } catch(SQLException sqle) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("Error while fetching timesheet map ids for timesheet ");
            errMsg.append(timesheetId);
            throw sqle;
        } finally {
            DAOUtil.close(cursor);
        }

        // Reached only when the lookup above did not throw.
        int num = database.delete(TABLE_NAME, TMSHT_PERIOD_WHERE_CLAUSE, 
                new String[] { String.valueOf(timesheetId) });
        if (TeamMemberApplication.isDebugEnabled()) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append(num);
            errMsg.append(" nonWorks deleted");
        }
    }

    /**
     * Clears the whole table on a database it opens itself. SQL errors are passed on.
     */
    public void delete() {
        // Opens a database of its own, and the finally block closes it on success and on failure.
        SQLiteDatabase db = DAOUtil.getDatabase();
        try {
            delete(db);
        }  catch(SQLException sqle) {
            throw sqle;
        } finally {
            DAOUtil.close(db);
        }
    }

    @Override
    public String[] getCreateScripts() {
        // Returns the field itself, so changes a caller makes to the array persist in this DAO.
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts() {
        return TABLE_DELETION_SCRIPTS;
    }

    protected String getTableCreationScript(){
        return TABLE_CREATE_SCRIPT;
    }

    /**
     * Acts only on rows that have no timesheet_map_id yet; rows that already have one are left
     * alone. The map id is made as in TSNonWorks, so period 100 with type id 7 gives
     * -(100 * 2^32 + 7).
     */
    public void updateTSNonWorks(TSNonWorks tsNW) {

        // When timesheet period id or nonwork type id is null, the map id stays null and the row
        // is still inserted. Example: period 1 with type 3 gives -(4294967296 + 3) = -4294967299.
        if(tsNW.getTimesheetMapId()==null) {
            //compute timesheetmapId as timesheetMapId = -(timesheetId * 2^32 + nonWork TypeId)
            if(tsNW.getTimesheetPeriodId() != null && tsNW.getNonworkTypeId() != null) {
                tsNW.setTimesheetMapId(-((tsNW.getTimesheetPeriodId() << 32) + tsNW.getNonworkTypeId().intValue()));
            }
            // Goes through create(TSNonWorks), which opens and closes its own database and writes
            // no resource hours.
            this.create(tsNW);
        }
    }
}
