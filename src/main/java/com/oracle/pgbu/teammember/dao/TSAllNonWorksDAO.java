/*
 * Stores TSNonWorks entries in the ts_all_nonworks table, reads them all back, counts and clears
 * them, and supplies the table and index scripts. Inserts go through EncryptedContentValues and
 * reads through DataDecryptingCursor, with cursor columns taken by enum ordinal in the order
 * getColumnNames lists. create and read(db) use a caller-supplied SQLiteDatabase and leave
 * transactions and closing to the caller, while getAllTSNonWorksCount and delete() open and close
 * their own. The creation script and column list come from protected methods, so a subclass can
 * change both.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSNonWorks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO class for the collecting the viewable list of TS non works. 
 *
 */
public class TSAllNonWorksDAO implements Persistor{
	
	/**
     * Constant {@link String} for the logger utility tag.
     */
    @SuppressWarnings("unused")
    private static final String TAG = TSAllNonWorksDAO.class.getSimpleName();	
	
	/** table and index names */
    protected static final String TABLE_NAME = "ts_all_nonworks";
    /**
     * Indexes nonwork_type_id, which is also the primary key.
     */
    protected static final String NONWORK_IDX_NAME = TABLE_NAME+"_nonwork_idx";
    
    /** WHERE condition clauses */
    protected static final String NONWORK_TYPE_ID_WHERE_CLAUSE
    = COLUMNS.nonwork_type_id.name()+" = ? ";	
    
    /** enum for the table columns */
    protected enum COLUMNS implements Column{
    	/**
    	 * Declaration order fixes the cursor positions: nonwork_type 0, nonwork_code 1, _status 2,
    	 * nonwork_type_id 3.
    	 */
    	nonwork_type(" TEXT ", " not null "),  
    	nonwork_code(" HOL ", "  "),  
    	_status(" TEXT ", " not null "),
    	/**
    	 * As primary key it must be unique, so a second entry with the same id fails its insert.
    	 */
    	nonwork_type_id(" TEXT ", " not null ");

        private String datatype;
        private String constraints;
            
        private COLUMNS(String datatype, String constraints){
            this.datatype = datatype;
            this.constraints = constraints;
        }
            
        public String datatype(){
            return datatype;
        }
            
        public String constraints(){
            return constraints;
        }
            
        public int index(){
            return ordinal();
        }
    }    
    
    /**
     * This enum has no toString override; Enum's default returns the name, so appending a constant
     * writes the column name.
     */
    protected static String TABLE_CREATE_SCRIPT = new StringBuilder()
    .append("create table ").append(TABLE_NAME)
    .append(" (")
    		 .append(COLUMNS.nonwork_type).append(COLUMNS.nonwork_type.datatype()).append(COLUMNS.nonwork_type.constraints())
             .append(", ").append(COLUMNS.nonwork_code).append(COLUMNS.nonwork_code.datatype()).append(COLUMNS.nonwork_code.constraints())
             .append(", ").append(COLUMNS._status).append(COLUMNS._status.datatype()).append(COLUMNS._status.constraints())
     		 .append(", ").append(COLUMNS.nonwork_type_id).append(COLUMNS.nonwork_type_id.datatype()).append(COLUMNS.nonwork_type_id.constraints())
     		 .append(", ")
             .append(" PRIMARY KEY (").append(COLUMNS.nonwork_type_id).append(" ASC)")
    .append(")").toString();
	
    protected static String NONWORK_IDX_CREATE_SCRIPT = new StringBuilder()
    .append("create index ").append(NONWORK_IDX_NAME).append(" on ").append(TABLE_NAME)
    .append(" (").append(COLUMNS.nonwork_type_id).append(")").toString();
    
    protected static String TABLE_DELETE_SCRIPT = new StringBuilder()
    .append("drop table ").append(TABLE_NAME).toString();
    
    protected static String NONWORK_IDX_DEL_SCRIPT = new StringBuilder()
    .append("drop index ").append(NONWORK_IDX_NAME).toString();

    /** array objects of scripts */
    protected String[] TABLE_CREATION_SCRIPTS
        = new String[]{getTableCreationScript(), NONWORK_IDX_CREATE_SCRIPT};

    /**
     * The index is dropped before the table it belongs to.
     */
    protected static String[] TABLE_DELETION_SCRIPTS
        = new String[]{NONWORK_IDX_DEL_SCRIPT, TABLE_DELETE_SCRIPT};
    
    /** array objects of table column names */
    protected String[] COLUMN_NAMES = null;        
    
    /**
     * Method to explicitly populate the column list.
     * @return
     */
    protected String[] getColumnNames(){
        // Filled on the first call and reused by later calls on the same instance, in ordinal
        // order to match populateNonWork.
        if (COLUMN_NAMES == null){
            COLUMN_NAMES = new String[COLUMNS.values().length];
            for (int index=0; index < COLUMNS.values().length; index++){
                COLUMN_NAMES[index] = COLUMNS.values()[index].name();
            }
        }
        return COLUMN_NAMES;
    }	
    
	public TSAllNonWorksDAO(){
		super();
	}

    /**
     * The status is stored through toString and read back with RowStatus.valueOf, so the two must
     * agree on the constant name; a null status throws NullPointerException.
     */
    protected EncryptedContentValues createContentValues(final TSNonWorks tsNonWorks){
    	
    	final EncryptedContentValues values = new EncryptedContentValues();
    	
    	values.put(COLUMNS.nonwork_type.name(), tsNonWorks.getNonworkType());
    	values.put(COLUMNS.nonwork_code.name(), tsNonWorks.getNonworkCode());
    	values.put(COLUMNS._status.name(), tsNonWorks.getStatus().toString());
    	values.put(COLUMNS.nonwork_type_id.name(), tsNonWorks.getNonworkTypeId());
    	
        return values;    	
    }
    
    private List<TSNonWorks> populateNonWorks(final Cursor cursor,
            final SQLiteDatabase db){
    	// A null or empty cursor yields Collections.emptyList(), which is immutable, so callers
    	// must not add to the result.
    	List<TSNonWorks> nonWorkList = Collections.emptyList();
        if (cursor != null && cursor.getCount() > 0){
        	nonWorkList = new ArrayList<TSNonWorks>(cursor.getCount());
            // The cursor starts before the first row, so this loop visits every row once.
            while (cursor.moveToNext()){
            	TSNonWorks nonWorks = populateNonWork(cursor, db);
            	nonWorkList.add(nonWorks);
            }
        }
        return nonWorkList;
    }
    
    protected TSNonWorks populateNonWork(final Cursor cursor,
            final SQLiteDatabase db){
    	
    	TSNonWorks tsNonWorks = new TSNonWorks();
    	
    	// Reads by ordinal, so the cursor must project getColumnNames() in that order.
    	tsNonWorks.setNonworkCode(cursor.getString(COLUMNS.nonwork_code.index()));
    	tsNonWorks.setNonworkType(cursor.getString(COLUMNS.nonwork_type.index()));
    	tsNonWorks.setStatus(TSAssignment.RowStatus.valueOf(cursor.getString(COLUMNS._status.index())));
    	tsNonWorks.setNonworkTypeId(cursor.getInt(COLUMNS.nonwork_type_id.index()));
    	
    	return tsNonWorks;
    }

    /**
     * Called while each instance's TABLE_CREATION_SCRIPTS is initialised, before any subclass
     * constructor body runs, so an override can only rely on static state.
     */
    protected String getTableCreationScript(){
        return TABLE_CREATE_SCRIPT;
    }
	
    /**
     * Any exception, including failure to open the database, returns 0, so 0 means either an empty
     * table or an error.
     */
    public long getAllTSNonWorksCount(){
        SQLiteDatabase db = null;
        try{
            db = DAOUtil.getDatabase();
            return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        }
        catch (final Exception ex){
            return 0;
        }
        finally{
            DAOUtil.close(db);
        }
    }	
    
    /**
     * A null or empty list counts as success (true). Otherwise it stops at the first failed insert
     * and returns false, and earlier inserts stay unless the caller rolls back.
     */
    public boolean create(final List<TSNonWorks> nonWorksList, SQLiteDatabase db){
        if (db == null){
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        
        boolean result = true;
        
        if (nonWorksList == null || nonWorksList.isEmpty()){
            return result;
        }
        for (final TSNonWorks nonWorks : nonWorksList){
            result = create(nonWorks, db);
            if(!result){
            	break;
            }
           
        }
        
        return result;
    }
    
	public boolean create(final TSNonWorks nonWorks, final SQLiteDatabase db){
        if(db == null){
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        
        // A null entry is skipped as a success, so it never stops the batch.
        if (nonWorks == null){
            return true;
        }

        boolean result = false;
        final EncryptedContentValues values = createContentValues(nonWorks);
       
        try{
            // On a constraint violation, such as a duplicate nonwork_type_id, CONFLICT_ROLLBACK
            // rolls back the caller's whole transaction, not only this row.
            final long writeResult = db.insertWithOnConflict(TABLE_NAME, null, values.getContentValues(), 
                    SQLiteDatabase.CONFLICT_ROLLBACK);
            if(writeResult > -1){
                result = true;
                
            }
            else{
                result = false;
                new StringBuilder().append("Error while storing tsNonWorks ")
                .append(nonWorks.getNonworkType()).append(" : ")
                .append(nonWorks.getNonworkTypeId());
            }
            
        }
        catch(final SQLException sqlEx){
            result = false;
            new StringBuilder().append("Error while storing tsNonWorks ")
            .append(nonWorks.getNonworkType()).append(" : ")
            .append(nonWorks.getNonworkTypeId());
        }
                
        return result;
    } 
	
    
    /**
     * Reads every row with no filter or ordering; the null-database check comes after the default
     * empty list is set, but still before any query.
     */
    public List<TSNonWorks> read(final SQLiteDatabase db){
    	List<TSNonWorks> tsNonWorksList = Collections.emptyList();
        if (db == null){
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        DataDecryptingCursor cursor = null;
        Cursor rawCursor = null;
        try{
            rawCursor = db.query(TABLE_NAME, getColumnNames(),
                null, null, null, null, null);
            // The list is assigned only after all rows are read. An SQLException part way through
            // is rethrown to the caller, as are decryption failures.
            if (rawCursor != null){
            	cursor = new DataDecryptingCursor(rawCursor);
                tsNonWorksList = populateNonWorks(cursor, db);
            }
        }
        catch (final DataDecryptionFailedException decryptEx){
            throw decryptEx;
        }
        catch (final SQLException sqlEx){
            throw sqlEx;
            
        }
        finally{
            if (cursor != null){
                DAOUtil.close(cursor);
            }
            else{
                DAOUtil.close(rawCursor);
            }
        }
        
        return tsNonWorksList;
    }

    public void delete(){
        final SQLiteDatabase db = DAOUtil.getDatabase();
        try{
            delete(db);
        }
        catch (final SQLException ioEx){
            throw ioEx;
        }
        finally{
            DAOUtil.close(db);
        }
    }
    
    /**
     * Has no null check, so a null database throws NullPointerException; with no where clause,
     * every row is removed.
     */
    public void delete(final SQLiteDatabase db){
        
        final int result = db.delete(TABLE_NAME, null, null);
        if (TeamMemberApplication.isDebugEnabled()){
            new StringBuilder().append(result)
                .append(" rows deleted from table ")
                .append(TABLE_NAME);
        }
    }
    
	@Override
	public String[] getCreateScripts() {
		// Returns this instance's array: the table script, then the index script.
		return TABLE_CREATION_SCRIPTS;
	}	

	@Override
	public String[] getDeleteScripts() {
		return TABLE_DELETION_SCRIPTS;
	}	    
}
