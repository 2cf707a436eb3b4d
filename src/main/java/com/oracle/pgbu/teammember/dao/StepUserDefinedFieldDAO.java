/*
 * Maps UserDefinedField objects to rows of the step_udf SQLite table and back, and supplies the
 * scripts that create and drop that table and its three indexes. Writes go through
 * EncryptedContentValues and reads through DataDecryptingCursor; the delete and read by project
 * bind DAOUtil.encryptString of the project id against prj_id. The public methods without an
 * SQLiteDatabase parameter get a database from DAOUtil.getDatabase and close it themselves. The
 * overloads that take one leave opening, closing and transactions to the caller. Cursor columns
 * are read by enum ordinal, which matches the order of COLUMN_NAMES used as the query projection.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.UserDefinedField;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * DAO class for Step User Defined Fields 
 *
 */
public class StepUserDefinedFieldDAO implements Persistor{

    private static final String TAG = StepUserDefinedFieldDAO.class.getSimpleName();
    /** table and index names */
    protected static final String TABLE_NAME = "step_udf";
    protected static final String INDEX_NAME = TABLE_NAME+"_idx";
    /**
     * Despite the name, this index covers prj_id, as STEP_IDX_CREATE_SCRIPT shows.
     */
    protected static final String STEP_IDX_NAME = TABLE_NAME+"_prj_idx";
    protected static final String UDF_IDX_NAME = TABLE_NAME+"_udf_idx";
    
    /** WHERE condition clauses */
    protected static final String STEP_WHERE_CLAUSE
        = COLUMNS.prj_id.name() + " = ? ";
    /**
     * Filters on udf_id with one positional argument; read(Long, db) binds the id's plain decimal
     * string, e.g. 42L becomes "42", with no encryption step.
     */
    protected static final String UDF_WHERE_CLAUSE
        = COLUMNS.udf_id.name()+" = ? ";
    
    /** enum for the table columns */
    protected enum COLUMNS implements Column{
        //dummy auto-increment PK
        _id(" INTEGER ", " not null "),  
        /**
         * STEP_WHERE_CLAUSE filters on this column, so every per-project delete and read compares
         * it with the encrypted project id.
         */
        prj_id(" TEXT ", " not null "),
        udf_id(" INTEGER ", " not null "),  
        title(" TEXT ", " not null "),
        /**
         * SQLite has no boolean storage class; getUDF treats a stored 1 as true and any other
         * integer as false.
         */
        readonly(" BOOLEAN ", " not null "),
        /**
         * Holds the DataType constant name; getUDF turns it back with valueOf, which throws
         * IllegalArgumentException for a name the enum no longer has.
         */
        udf_datatype(" TEXT ", " not null "),
        seq_no(" INTEGER ", " not null ");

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
            
        /**
         * The ordinal equals the column's position in COLUMN_NAMES, which every query passes as
         * its projection, so cursor column i is constant i; e.g. title is 3.
         */
        public int index(){
            return ordinal();
        }
        
        /**
         * The scripts append constants straight into StringBuilders, so this must yield the bare
         * column name.
         */
        public String toString(){
            return name();
        }
    }
    
    /**
     * Filled once in ordinal order by the static block below; getUDF depends on that order.
     */
    protected static String[] COLUMN_NAMES = new String[COLUMNS.values().length];
    static{
        for (int index=0; index < COLUMNS.values().length; index++){
            COLUMN_NAMES[index] = COLUMNS.values()[index].name();
        }
    }
    
    /** script strings for creating and dropping schema, table and indexes */
    protected static String TABLE_CREATE_SCRIPT = new StringBuilder()
    .append("create table ").append(TABLE_NAME)
    .append(" (")
             .append(COLUMNS._id).append(COLUMNS._id.datatype()).append(COLUMNS._id.constraints())
     .append(", ")
             .append(COLUMNS.prj_id).append(COLUMNS.prj_id.datatype()).append(COLUMNS.prj_id.constraints())
     .append(", ")
             .append(COLUMNS.udf_id).append(COLUMNS.udf_id.datatype()).append(COLUMNS.udf_id.constraints())
     .append(", ")
             .append(COLUMNS.title).append(COLUMNS.title.datatype()).append(COLUMNS.title.constraints())
     .append(", ")
             .append(COLUMNS.readonly).append(COLUMNS.readonly.datatype()).append(COLUMNS.readonly.constraints())
     .append(", ")
             .append(COLUMNS.udf_datatype).append(COLUMNS.udf_datatype.datatype()).append(COLUMNS.udf_datatype.constraints())
     .append(", ")
             .append(COLUMNS.seq_no).append(COLUMNS.seq_no.datatype()).append(COLUMNS.seq_no.constraints())
     .append(", ")
             .append(" PRIMARY KEY (").append(COLUMNS._id).append(" ASC)")
    .append(")").toString();
    
    /**
     * Indexes _id, which is also the table's primary key.
     */
    protected static String INDEX_CREATE_SCRIPT = new StringBuilder()
    .append("create index ").append(INDEX_NAME).append(" on ").append(TABLE_NAME)
    .append(" (").append(COLUMNS._id).append(")").toString();
    
    protected static String STEP_IDX_CREATE_SCRIPT = new StringBuilder()
    .append("create index ").append(STEP_IDX_NAME).append(" on ").append(TABLE_NAME)
    .append(" (").append(COLUMNS.prj_id).append(")").toString();
    
    protected static String UDF_IDX_CREATE_SCRIPT = new StringBuilder()
    .append("create index ").append(UDF_IDX_NAME).append(" on ").append(TABLE_NAME)
    .append(" (").append(COLUMNS.udf_id.name()).append(")").toString();
    
    protected static String TABLE_DELETE_SCRIPT = new StringBuilder()
    .append("drop table ").append(TABLE_NAME).toString();
    
    protected static String INDEX_DELETE_SCRIPT = new StringBuilder()
    .append("drop index ").append(INDEX_NAME).toString();

    protected static String STEP_IDX_DEL_SCRIPT = new StringBuilder()
    .append("drop index ").append(STEP_IDX_NAME).toString();
 
    protected static String UDF_IDX_DEL_SCRIPT = new StringBuilder()
    .append("drop index ").append(UDF_IDX_NAME).toString();
    
    /** array objects of scripts */
    protected static String[] TABLE_CREATION_SCRIPTS
        = new String[]{TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT, 
        STEP_IDX_CREATE_SCRIPT, UDF_IDX_CREATE_SCRIPT};
    /**
     * Drops the three indexes before the table, the reverse of the creation order.
     */
    protected static String[] TABLE_DELETION_SCRIPTS
        = new String[]{UDF_IDX_DEL_SCRIPT, STEP_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT};
    
    /**
     * Private utility method to create a {@link EncryptedContentValues} object from
     * the passed {@link UserDefinedField}.
     * @param udf
     * @return
     */
    private EncryptedContentValues getContentValues(final UserDefinedField udf){
    	// _id is not put, so SQLite assigns it; an INTEGER column declared PRIMARY KEY (_id ASC)
    	// is an alias of the rowid.
    	final EncryptedContentValues values = new EncryptedContentValues();
        values.put(COLUMNS.prj_id.name(), udf.getProjectId());
        values.put(COLUMNS.udf_id.name(), udf.getObjectId());
        values.put(COLUMNS.title.name(), udf.getTitle());
        values.put(COLUMNS.readonly.name(), udf.isReadOnly());
        // Stores the enum name to match the valueOf in getUDF; a null data type throws
        // NullPointerException here.
        values.put(COLUMNS.udf_datatype.name(), udf.getDataType().name());
        values.put(COLUMNS.seq_no.name(), udf.getSequenceNumber());
        
        return values;
    }
    
    /**
     * Private utility method to create a {@link UserDefinedField}
     * object from the passed {@link Cursor}.
     * @param cursor
     * @return
     */
    private UserDefinedField getUDF(final Cursor cursor){
        // Expects a cursor already positioned on a row and projecting COLUMN_NAMES, since every
        // value is read by ordinal.
        final UserDefinedField udf = new UserDefinedField();

        udf.set_ID(cursor.getLong(COLUMNS._id.index()));
        udf.setProjectId(cursor.getString(COLUMNS.prj_id.index()));
        udf.setObjectId(cursor.getLong(COLUMNS.udf_id.index()));
        udf.setTitle(cursor.getString(COLUMNS.title.index()));
        udf.setReadOnly(cursor.getInt(COLUMNS.readonly.index()) == 1);
        udf.setDataType(UserDefinedField.DataType.valueOf(cursor.getString(COLUMNS.udf_datatype.index())));
        udf.setSequenceNumber(cursor.getInt(COLUMNS.seq_no.index()));
                
        return udf;
    }
    
    /**
     * Opens and closes the database default transaction, and delegates the
     * create operation to {@link StepUserDefinedFieldDAO#create(Set, SQLiteDatabase)}
     * method.
     * @param udfList
     * @return
     */
    public boolean create(final Set<UserDefinedField> udfList){
        // Wraps the whole set in one transaction that is marked successful only if every insert
        // succeeded. A null or empty set gives false, so nothing is committed.
        final SQLiteDatabase db = DAOUtil.getDatabase();
        boolean result = false;
        try{
            db.beginTransactionNonExclusive();
            
            result = create(udfList, db);
            
            if (result){
                db.setTransactionSuccessful();
            }
        }
        finally{
            // Runs in finally, so the database is handed back even if create throws before
            // setTransactionSuccessful.
            DAOUtil.endTransactionAndClose(db);
        }
        
        return result;
    }
    
    /**
     * Creates records in the Step UDF table from the input list.
     * @param udfList
     * @param db
     * @return
     */
    public boolean create(final Set<UserDefinedField> udfList, 
            final SQLiteDatabase db){
        // The database is checked before the set, so a null database throws even for an empty set.
        if (db == null){
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        boolean result = false;
        // Stops at the first failed insert. With three UDFs where the second fails, false is
        // returned, the third is never tried, and the first stays unless the caller's transaction
        // is rolled back.
        if (udfList != null && !udfList.isEmpty()){
            for (final UserDefinedField udf : udfList){
                result = createUDF(udf, db);
                if (!result){
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Creates a Step UDF in the DB.
     * @param udf
     * @param db
     * @return
     */
    private boolean createUDF(final UserDefinedField udf, final SQLiteDatabase db){
        final EncryptedContentValues values = getContentValues(udf);
        boolean created = false;
        try{
            // CONFLICT_ROLLBACK makes SQLite roll back the whole current transaction on a
            // constraint violation, not only this row. A -1 result and a thrown SQLException both
            // yield false.
            final long insResult = db.insertWithOnConflict(TABLE_NAME, null, values.getContentValues(), 
                    SQLiteDatabase.CONFLICT_ROLLBACK);
            if (insResult > -1){
                created = true;
            }
            else{
                new StringBuilder().append("Error while storing Step UDF ")
                .append(udf.getTitle()).append(" for Project ")
                .append(udf.getProjectId());
            }
        }
        catch (final SQLException ioEx){
            new StringBuilder().append("Error while storing Step UDF ")
                .append(udf.getTitle()).append(" for Project ")
                .append(udf.getProjectId());
        }
        
        return created;
        
    }

    /**
     * Removes every row from step_udf and closes the database; an SQLException still propagates
     * after the close.
     */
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
    
    public void delete(final SQLiteDatabase db){
        if (db == null){
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        
        int result =-1;
        // On a closed database nothing is deleted and result stays -1.
        if (db.isOpen()){
            result = db.delete(TABLE_NAME, null, null);
        }
        
        if (TeamMemberApplication.isDebugEnabled()){
            new StringBuilder().append(result).append("Step User Defined Fields deleted");
        }
    }
    
    /**
     * A null project id returns before any database is opened.
     */
    public void delete(final String projectId){
        if (projectId == null){
            return;
        }
        final SQLiteDatabase db = DAOUtil.getDatabase();
        try{
            delete(projectId, db);
        }
        catch (final SQLException ioEx){
            throw ioEx;
        }
        finally{
            DAOUtil.close(db);
        }
    }
    
    /**
     * Deletes the Step UDFs for a specific Project.
     * @param projectId
     * @param db
     */
    public void delete(final String projectId, final SQLiteDatabase db){
        if (projectId == null){
            return;
        }
        if (db == null){
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        
        // Binds the encrypted project id, the same form read(String, db) uses, so a row is deleted
        // only if its stored prj_id is in that form.
        final int result = db.delete(TABLE_NAME, STEP_WHERE_CLAUSE, 
                new String[]{DAOUtil.encryptString(projectId)});
        if (TeamMemberApplication.isDebugEnabled()){
            new StringBuilder().append(result)
            .append("Step User Defined Fields deleted for Project : ").append(projectId);
        }
    }
    
    /**
     * Retrieves a unique UDF from the DB.
     * @param udfId
     * @return
     */
    public UserDefinedField read(final Long udfId){
        // Closes the database even when read throws; a null udfId throws NullPointerException at
        // toString.
        final SQLiteDatabase db = DAOUtil.getDatabase();
        try{
            return read(udfId, db);
        }
        finally{
            DAOUtil.close(db);
        }
    }
    
    public UserDefinedField read(final Long udfId, final SQLiteDatabase db){
        UserDefinedField udf = null;
        Cursor cursor = null;
        try{
            cursor = db.query(TABLE_NAME, COLUMN_NAMES,
                    UDF_WHERE_CLAUSE, new String[]{udfId.toString()},
                    null, null, null);
            // A UDF is returned only when exactly one row matches. More than one row, no row or a
            // null cursor leaves udf null.
            if (cursor == null || cursor.getCount() > 1){
                new StringBuilder().append("Unique UDF retrieval: ")
                .append("Null Cursor object retrieved for UDF ")
                .append(udfId);
            }
            else if (cursor.getCount() != 1){
                new StringBuilder().append("Unique UDF retrieval: ")
                .append("No record found for UDF ")
                .append(udfId);
            }
            else{
                final DataDecryptingCursor decryptingCursor = new DataDecryptingCursor(cursor);
                // from here on the decrypting wrapper is the cursor to close
                cursor = decryptingCursor;
                // A fresh cursor sits before the first row, so it must be moved before getUDF
                // reads it.
                decryptingCursor.moveToFirst();
                udf = getUDF(decryptingCursor);
            }
        }
        catch (final SQLException sqlEx){
            new StringBuilder().append("Error while loading UDF ").append(udfId);
        }
        finally{
            // Closes the decrypting wrapper when one was made, otherwise the raw cursor.
            DAOUtil.close(cursor);
        }
        
        return udf;
    }
    
    /**
     * Retrieves all the Step UDFs for a Project.
     * @param projectId
     * @return
     */
    public Set<UserDefinedField> read(final String projectId){
        // Every exception, decryption failures included, is swallowed here. Null then means
        // failure, while an empty set means no matching rows.
        SQLiteDatabase db = null;
        Set<UserDefinedField> udfList = null;
        try{
            db = DAOUtil.getDatabase();
            udfList = read(projectId, db);
            
        }
        catch (final Exception ex){
        }
        finally{
            DAOUtil.close(db);
        }
        
        return udfList;
        
    }
    
    /**
     * The LinkedHashSet keeps cursor order, and with no ORDER BY that is whatever order SQLite
     * returns. Elements equal under UserDefinedField.equals are kept once.
     */
    public Set<UserDefinedField> read(final String prjId, final SQLiteDatabase db){
        if (db == null){
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        final Set<UserDefinedField> udfList = new LinkedHashSet<UserDefinedField>();
        DataDecryptingCursor cursor = null;
        Cursor rawCursor = null;
        try{
            rawCursor = db.query(TABLE_NAME, COLUMN_NAMES,
                STEP_WHERE_CLAUSE, new String[]{DAOUtil.encryptString(prjId)},
                null, null, null);
            if (rawCursor != null){
                cursor = new DataDecryptingCursor(rawCursor);
                while (cursor.moveToNext()){
                    final UserDefinedField udf = getUDF(cursor);
                    udfList.add(udf);
                }
            }
        }
        catch (final DataDecryptionFailedException decryptEx){
            // Decryption failures reach the caller. An SQLException is swallowed and the rows
            // collected so far are returned.
            throw decryptEx;
        }
        catch (final SQLException sqlEx){
            new StringBuilder().append("Error while loading UDFs for Project ")
            .append(prjId);
        }
        finally{
            // Closing the wrapper is expected to cover the raw cursor; the raw cursor is closed
            // directly only when no wrapper was made.
            if (cursor != null){
                DAOUtil.close(cursor);
            }
            else{
                DAOUtil.close(rawCursor);
            }
        }
        
        return udfList;
    }

	@Override
	public String[] getCreateScripts() {
		// Table first, then indexes; the index scripts need the table to exist.
		return TABLE_CREATION_SCRIPTS;
	}

	@Override
	public String[] getDeleteScripts() {
		return TABLE_DELETION_SCRIPTS;
	}

}
