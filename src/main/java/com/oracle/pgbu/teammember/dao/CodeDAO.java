package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.Code;
import com.oracle.pgbu.teammember.model.Code.CodeValue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * DAO for persisting and retrieving list of {@link Code}.
 */
public class CodeDAO implements Persistor{
    /** Logger tag. */
    private static final String TAG = "CodeDAO";
    
    /** Entity table name. */
    protected static final String TABLE_NAME = "prj_code_codeval";
    /** Index name. */
    protected static final String INDEX_NAME = TABLE_NAME + "_idx";
    /** Index name. */
    protected static final String PRJ_IDX_NAME = TABLE_NAME + "_prj_idx";
    /** Index name. */
    protected static final String CODE_IDX_NAME = TABLE_NAME + "_code_idx";
    /** Index name. */
    protected static final String PARENT_CODEVAL_IDX_NAME = TABLE_NAME + "_parent_codeval_idx";
    /** Index name. */
    protected static final String CODEVAL_IDX_NAME = TABLE_NAME + "_codeval_idx";

    /** Column enumeration. */
    protected static enum COLUMNS implements Column{
        /** Primary key. */
        _id(" INTEGER ", " not null "),

        /** Project ID. */
        prj_id(" TEXT ", " not null "),

        /** Global Code ID. */
        code_id(" INTEGER ", " not null "),

        /** Global Code Name. */
        name(" TEXT ", " not null "),

        /** Global Code Read Only. */
        readonly(" BOOLEAN ", " not null "),

        /** Code Value ID. */
        codeval_id(" INTEGER ", " "),

        /** Parent Code Value ID. */
        parent_codeval_id(" INTEGER ", " "),

        /** Code Value. */
        value(" TEXT ", " "),

        /** Code Value Description. */
        desc(" TEXT ", " "),

        /** Code Value Sequence Number. */
        seq_no(" INTEGER ", " "),

        /** Code Value Deletion Flag. */
        delete_flag(" BOOLEAN ", " ");

        /**
         * Constructor.
         */
        private COLUMNS(String dType, String dConstraint){
            this.datatype = dType;
            this.constraints = dConstraint;
        }

        /**
         * Column Datatype.
         *
         * @return
         *            Column Datatype
         */
        @Override
        public String datatype() { return datatype;}

        /**
         * Column constraints.
         *
         * @return
         *            Column constraints
         */
        @Override
        public String constraints() { return constraints;}

        /**
         * The ordinal is the column's position in COLUMN_NAMES, the projection passed to every
         * query, so cursor reads by index() line up with the enum order.
         */
        @Override
        public int index() {return this.ordinal();}

        /**
         * Returns the bare constant name, so concatenating a constant into SQL text yields the
         * column name.
         */
        @Override
        public String toString() {return this.name();}

        private String datatype;
        private String constraints;
    }

    /** Project ID where clause. */
    protected static final String PRJ_WHERE_CLAUSE =
            COLUMNS.prj_id.name() + " = ? ";

    /** Project ID and code ID where clause. */
    protected static final String PRJ_CODE_WHERE_CLAUSE = COLUMNS.prj_id.name() + " = ? and " + COLUMNS.code_id.name() + " = ? ";

    /** Code value ID where clause. */
    protected static final String CODEVAL_WHERE_CLAUSE =
            COLUMNS.codeval_id.name() + " = ? ";

    /** Column names array. */
    protected static String[] COLUMN_NAMES = new String[COLUMNS.values().length];
    /** Table creation statement. */
    protected static String TABLE_CREATE_SCRIPT;
    /** Index creation statement. */
    protected static String INDEX_CREATE_SCRIPT;
    /** Index creation statement. */
    protected static String PRJ_IDX_CREATE_SCRIPT;
    /** Index creation statement. */
    protected static String CODE_IDX_CREATE_SCRIPT;
    /** Index creation statement. */
    protected static String PARENT_CODEVAL_IDX_CREATE_SCRIPT;
    /** Index creation statement. */
    protected static String CODEVAL_IDX_CREATE_SCRIPT;

    /** Table delete statement. */
    protected static String TABLE_DELETE_SCRIPT;
    /** Project ID index delete statement. */
    protected static String PRJ_IDX_DEL_SCRIPT;
    /** Code ID index delete statement. */
    protected static String CODE_IDX_DEL_SCRIPT;
    /** Code Value ID index delete statement. */
    protected static String CODEVAL_IDX_DEL_SCRIPT;
    /** Parent Code Value ID index delete statement. */
    protected static String PARENT_CODEVAL_IDX_DEL_SCRIPT;
    /** Index delete statement. */
    protected static String INDEX_DELETE_SCRIPT;

    /** Table creation statements. */
    protected static String[] TABLE_CREATION_SCRIPTS;
    /** Table deletion statements. */
    protected static String[] TABLE_DELETION_SCRIPTS;
    
    static{
        //Initialize Column Names
        for(int cCounter=0; cCounter<COLUMNS.values().length; cCounter++){
            // Follows declaration order, so cursor column i always belongs to the constant with
            // ordinal i, whatever order the create statement lists.
            COLUMN_NAMES[cCounter] = COLUMNS.values()[cCounter].name();
        }

        //Table Creation Statement
        TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " ("
                + COLUMNS._id + COLUMNS._id.datatype() + COLUMNS._id.constraints() + ", "
                + COLUMNS.prj_id + COLUMNS.prj_id.datatype() + COLUMNS.prj_id.constraints() + ", "
                + COLUMNS.code_id + COLUMNS.code_id.datatype() + COLUMNS.code_id.constraints() + ", "
                + COLUMNS.name + COLUMNS.name.datatype() + COLUMNS.name.constraints() + ", "
                + COLUMNS.readonly + COLUMNS.readonly.datatype() + COLUMNS.readonly.constraints() + ", "
                + COLUMNS.codeval_id + COLUMNS.codeval_id.datatype() + COLUMNS.codeval_id.constraints() + ", "
                + COLUMNS.parent_codeval_id + COLUMNS.parent_codeval_id.datatype() + COLUMNS.parent_codeval_id.constraints() + ", "
                + COLUMNS.value + COLUMNS.value.datatype() + COLUMNS.value.constraints() + ", "
                + COLUMNS.desc + COLUMNS.desc.datatype() + COLUMNS.desc.constraints() + ", "
                + COLUMNS.seq_no + COLUMNS.seq_no.datatype() + COLUMNS.seq_no.constraints() + ", "
                + COLUMNS.delete_flag + COLUMNS.delete_flag.datatype() + COLUMNS.delete_flag.constraints() + ","
                + "  PRIMARY KEY (" + COLUMNS._id + " ASC))";

        INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS._id + ")";
        PRJ_IDX_CREATE_SCRIPT = "create index " + PRJ_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.prj_id + ")";
        // Leading columns match PRJ_CODE_WHERE_CLAUSE and PRJ_WHERE_CLAUSE lookups.
        CODE_IDX_CREATE_SCRIPT = "create index " + CODE_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.prj_id + ", " + COLUMNS.code_id + ")";
        // Shares the prj_id, code_id prefix with CODE_IDX, adding the parent value for lookups of
        // children.
        PARENT_CODEVAL_IDX_CREATE_SCRIPT = "create index " + PARENT_CODEVAL_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.prj_id + ", " + COLUMNS.code_id + ", " + COLUMNS.parent_codeval_id + ")";
        CODEVAL_IDX_CREATE_SCRIPT = "create index " + CODEVAL_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.codeval_id.name() + ")";

        //Table Deletion Scripts
        TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
        PRJ_IDX_DEL_SCRIPT = "drop index " + PRJ_IDX_NAME;
        CODE_IDX_DEL_SCRIPT = "drop index " + CODE_IDX_NAME;
        CODEVAL_IDX_DEL_SCRIPT = "drop index " + CODEVAL_IDX_NAME;
        PARENT_CODEVAL_IDX_DEL_SCRIPT = "drop index " + PARENT_CODEVAL_IDX_NAME;
        INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
        
        // The table statement must run first, since every index refers to the table.
        TABLE_CREATION_SCRIPTS = new String[]{TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT,
                PRJ_IDX_CREATE_SCRIPT,
                CODE_IDX_CREATE_SCRIPT,
                CODEVAL_IDX_CREATE_SCRIPT,
                PARENT_CODEVAL_IDX_CREATE_SCRIPT};
        
        // Indexes are dropped before the table, the reverse of creation order.
        TABLE_DELETION_SCRIPTS = new String[]{
                PARENT_CODEVAL_IDX_DEL_SCRIPT,
                CODEVAL_IDX_DEL_SCRIPT,
                CODE_IDX_DEL_SCRIPT,
                PRJ_IDX_DEL_SCRIPT,
                INDEX_DELETE_SCRIPT,
                TABLE_DELETE_SCRIPT
                };
    }

    /**
     * Default Constructor.
     */
    public CodeDAO(){
    }
    
    /**
     * Creates Code records in the persistent store.
     *
     * @param   codes 
     *          list of codes to insert
     * @return  True, if the records were successfully inserted, false otherwise
     */
    public boolean create(Set<Code> codes) {
        // Null or empty input leaves this false, so nothing is committed and false is returned.
        boolean status = false;
        
        SQLiteDatabase db = DAOUtil.getDatabase();
        
        try {
            // Every insert below runs in this one transaction, so a failure rolls back rows
            // already written for earlier codes.
            db.beginTransactionNonExclusive();

            status = create(codes, db);

            if(status) {
                // Without this mark, endTransaction in endTransactionAndClose rolls the whole
                // batch back.
                db.setTransactionSuccessful();
            }
        }
        finally {
            DAOUtil.endTransactionAndClose(db);
        }
        
        return status;
    }

    /**
     * Creates Code records in the persistent store.
     *
     * @param   codes
     *          list of codes to insert
     * @param   db
     *          SQLiteDatabase instance
     * @return  True, if the records were successfully inserted, false otherwise
     */
    public boolean create(Set<Code> codes, SQLiteDatabase db) {
        // Stays false for a null or empty set; when the set is not empty, the result is that of
        // the last insert attempted.
        boolean status = false;
        
        if(db == null) {
            final String errMsg = "Null SQLiteDatabase reference passed";
            throw new SQLException(errMsg);
        }
        else if(codes != null && !codes.isEmpty()) {
            for(Code code : codes){
                // A code with no values is stored as one row whose code value columns are left
                // empty.
                if(code.getCodeValues() == null || code.getCodeValues().size() == 0){
                    status = createCode(code, db);

                    // Stops at the first failure; rows already inserted stay unless the caller's
                    // transaction is rolled back.
                    if(!status){
                        break;
                    }
                }
                else{
                    // One row per top level value; createCodeCodeValue adds rows for nested
                    // children.
                    for(CodeValue codeVal : code.getCodeValues()){
                        status = createCodeCodeValue(code, codeVal, db);

                        if(status){
                            continue;
                        }
                        else{
                            return status;
                        }
                    }
                }
            }
        }
        
        return status;
    }

    /**
     * Reads Code instances from the persistent store for the given
     * project ID.
     *
     * @param   projectId
     *          Project ID
     * @return  Set of read elements, empty is no result found
     */
    public Set<Code> read(String projectId) {
        // Any exception, including DataDecryptionFailedException rethrown below, yields an empty
        // set here.
        Set<Code> codes = Collections.emptySet();

        SQLiteDatabase db = null;
        
        try {
            db = DAOUtil.getDatabase();

            codes = read(projectId, db);
        }
        catch(Exception e){
        }
        finally{
            DAOUtil.close(db);
        }
        
        return codes;
    }

    /**
     * Reads Code instances from the persistent store for the given
     * project ID.
     *
     * @param   projectId
     *          Project ID
     * @param   db
     *          SQLiteDatabase instance
     * @return  Set of read elements, empty is no result found
     */
    public Set<Code> read(String projectId, SQLiteDatabase db) {
        Set<Code> codes = Collections.emptySet();

        if(db == null) {
            final String errMsg = "Null SQLiteDatabase reference passed";
            throw new SQLException(errMsg);
        }
        else {
            Cursor c = null;
            LinkedHashMap<Long, Code> codeMap = null;
            
            try {
                // prj_id is stored encrypted, so the id is encrypted before comparison; rows match
                // only if encryptString gives the same text for the same id.
                c = db.query(TABLE_NAME, COLUMN_NAMES, PRJ_WHERE_CLAUSE, new String[]{DAOUtil.encryptString(projectId)}, null, null, null);
                if(c != null) {
                    // Wraps the raw cursor so values come back decrypted; failures surface as
                    // DataDecryptionFailedException.
                    c = new DataDecryptingCursor(c);
                    
                    // Insertion ordered, so the returned set keeps the order in which each code_id
                    // first appears in the cursor.
                    codeMap = new LinkedHashMap<Long, Code>();
                    
                    while(c.moveToNext()){
                        // Every row repeats its code's columns; code_id groups the rows, which
                        // need not be adjacent.
                        long objectId = c.getLong(COLUMNS.code_id.index());
                        
                        if(codeMap.containsKey(objectId)){
                            addCodeValue(c, codeMap.get(objectId));
                        }
                        else{
                            // The first row seen for a code_id builds the Code and also
                            // contributes its code value.
                            addCode(c, codeMap);
                        }
                    }
                }
            }
            catch(DataDecryptionFailedException e) {
                throw e;
            }
            catch(SQLException e) {
                String errMsg = "Error while loading Codes for Project "+ projectId;
                Log.e(TAG, errMsg, e);
            }
            finally {
                DAOUtil.close(c);
            }
            
            // Null only when the cursor was null or the query itself failed; a failure during
            // iteration keeps the codes read so far.
            if(codeMap != null) {
                codes = new LinkedHashSet<Code>(codeMap.values());
            }
        }
        
        return codes;
    }

    /**
     * Retrieves a CodeValue as per the CodeValue Id.
     *
     * @param   codeValueId
     *          CodeValue Object Id
     * @return  The Code found or null.
     */
    public Code read(Long codeValueId){
        // Unlike the other overloads, no null check here; read(Long, SQLiteDatabase) uses db
        // directly.
        SQLiteDatabase db = DAOUtil.getDatabase();

        try{
            return read(codeValueId, db);
        }
        finally{
            DAOUtil.close(db);
        }
    }

    /**
     * Retrieves a CodeValue as per the CodeValue Id.
     *
     * @param   codeValueId
     *          CodeValue Object Id
     * @param   db
     *          SQLiteDatabase instance
     * @return  The Code found or null.
     */
    public Code read(Long codeValueId, SQLiteDatabase db){
        Code code = null;
        Cursor cCursor = null;

        try{
            // The id is bound as its decimal string, unencrypted; a null id throws
            // NullPointerException.
            cCursor = db.query(TABLE_NAME, COLUMN_NAMES, CODEVAL_WHERE_CLAUSE,
                               new String[]{codeValueId.toString()}, null, null, null);

            // Zero matches and more than one match both return null; only a single row yields a
            // Code.
            if(cCursor != null && cCursor.getCount() <= 1){
                if(cCursor.getCount() == 1){
                    cCursor = new DataDecryptingCursor(cCursor);

                    // The Code returned holds just this one value, not its siblings from other
                    // rows.
                    cCursor.moveToFirst();

                    code = getCode(cCursor);

                    code.addChildCodeValue(getCodeValue(cCursor));
                }
                else{
                    final String errMsg = "Unique CodeValue retrieval: No record found for CodeValue "+ codeValueId;
                }
            }
            else{
                final String errMsg = "Unique CodeValue retrieval: Null Cursor object retrieved for CodeValue "+ codeValueId;
            }
        }
        finally{
            DAOUtil.close(cCursor);
        }

        return code;
    }
    
    /**
     * Deletes Code instances related to all the projects.
     */
    public void delete() {
        SQLiteDatabase db = DAOUtil.getDatabase();
        
        try {
            delete(db);
        }
        catch(SQLException e) {
            Log.e(TAG, "Error while deleting Code and CodeValues", e);
        }
        finally {
            DAOUtil.close(db);
        }
    }
    
    /**
     * Deletes Code instances related to all the projects.
     *
     * @param   db
     *          SQLiteDatabase instance
     */
    public void delete(SQLiteDatabase db) {
        // Stays -1 when the database is closed and nothing is deleted.
        int rowCount = -1;
        
        if(db == null) {
            final String errMsg = "Null SQLiteDatabase reference passed";
            throw new SQLException(errMsg);
        }
        else{
            if(db.isOpen()) {
                // A null where clause removes every row; the schema is kept.
                rowCount = db.delete(TABLE_NAME, null, null);
            }

            if(TeamMemberApplication.isDebugEnabled()) {
                final String msg = rowCount + " Code and CodeValues deleted";
            }
        }
    }

    /**
     * Deletes Code instances for given project ID
     *
     * @param   projectId
     *          projectId to delete
     */
    public void delete(String projectId) {
        // A null project id is ignored without opening the database.
        if(projectId == null){
            return;
        }

        SQLiteDatabase db = DAOUtil.getDatabase();
        
        try {
            delete(projectId, db);
        }
        catch(SQLException e) {
            Log.e(TAG, "Error while deleting Code and CodeValues for Project " + projectId, e);
        }
        finally {
            DAOUtil.close(db);
        }
    }
    
    /**
     * Deletes Code instances for given project ID
     *
     * @param   projectId
     *         project ID to delete
     * @param   db
     *          SQLiteDatabase instance
     */
    public void delete(String projectId, SQLiteDatabase db) {
        int rowCount = -1;

        if(projectId == null){
            return;
        }
        if(db == null) {
            final String errMsg = "Null SQLiteDatabase reference passed";
            throw new SQLException(errMsg);
        }
        else {
            // Encrypted to match the stored prj_id, as in read.
            rowCount = db.delete(TABLE_NAME, PRJ_WHERE_CLAUSE, new String[] { DAOUtil.encryptString(projectId)});

            if(TeamMemberApplication.isDebugEnabled()) {
                final String msg = rowCount + " Code and CodeValue deleted for Project : " + projectId;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getCreateScripts() {
        // Returns the shared static array, so writing into it changes the scripts for every later
        // caller.
        return TABLE_CREATION_SCRIPTS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getDeleteScripts() {
        return TABLE_DELETION_SCRIPTS;
    }

    /**
     * Adds a Code to the Map.
     *
     * @param   cCursor
     *          Cursor object
     * @param   codeMap
     *          Map to populate.
     */
    private void addCode(Cursor cCursor, LinkedHashMap<Long, Code> codeMap){
        Code codeTemp = null;

        codeTemp = getCode(cCursor);

        if(!cCursor.isNull(COLUMNS.codeval_id.index())){
            codeTemp.addChildCodeValue(getCodeValue(cCursor));
        }

        // Keyed by the code object id, the same code_id value read() uses to find the entry.
        codeMap.put(codeTemp.getObjectId(), codeTemp);
    }

    /**
     * Adds a CodeValue to the Code.
     *
     * @param   cCursor
     *          Cursor object
     * @param   codeTemp
     *          Code instance.
     */
    private void addCodeValue(Cursor cCursor, Code codeTemp){

        codeTemp.addChildCodeValue(getCodeValue(cCursor));
    }

    /**
     * Constructs a Code from the Cursor object data.
     *
     * @param   cCursor
     *          Cursor object
     * @return  Code object.
     */
    private Code getCode(Cursor cCursor){
        Code code = new Code();

        // The row's _id is also given to the first code value in addCode.
        code.set_ID(cCursor.getLong(COLUMNS._id.index()));
        code.setObjectId(cCursor.getLong(COLUMNS.code_id.index()));
        code.setName(cCursor.getString(COLUMNS.name.index()));
        // Only a stored 1 reads as true; any other value reads as false.
        code.setReadOnly(cCursor.getInt(COLUMNS.readonly.index()) == 1 ? true : false);
        code.setProjectId(cCursor.getString(COLUMNS.prj_id.index()));

        return code;
    }

    /**
     * Constructs a Code Value from the Cursor object data.
     *
     * @param   cCursor
     *          Cursor object
     * @return  Code Value object.
     */
    private CodeValue getCodeValue(Cursor cCursor){
        CodeValue codeVal = new CodeValue();

        codeVal.set_ID(cCursor.getLong(COLUMNS._id.index()));
        codeVal.setObjectId(cCursor.getLong(COLUMNS.codeval_id.index()));
        codeVal.setParentObjectId(cCursor.getLong(COLUMNS.parent_codeval_id.index()));
        codeVal.setValue(cCursor.getString(COLUMNS.value.index()));
        codeVal.setDescription(cCursor.getString(COLUMNS.desc.index()));
        codeVal.setSequenceNumber(cCursor.getInt(COLUMNS.seq_no.index()));
        // Only a stored 1 marks the value for deletion.
        codeVal.setMarkedForDeletion(cCursor.getLong(COLUMNS.delete_flag.index()) == 1 ? true : false);

        return codeVal;
    }

    /**
     * Inserts a Code instance, without CodeValue.
     *
     * @param   code
     *          Code instance
     * @param   db
     *          SQLiteDatabase instance
     * @return  true, if the record was successfully inserted, false otherwise
     */
    private boolean createCode(Code code, SQLiteDatabase db){
        boolean status = false;
        EncryptedContentValues cValues = new EncryptedContentValues();

        // _id is never supplied; the INTEGER PRIMARY KEY column is the rowid alias, so SQLite
        // assigns it.
        cValues.put(COLUMNS.code_id.name(), code.getObjectId());
        cValues.put(COLUMNS.name.name(), code.getName());
        cValues.put(COLUMNS.readonly.name(), code.isReadOnly());
        cValues.put(COLUMNS.prj_id.name(), code.getProjectId());

        try {
            // CONFLICT_ROLLBACK undoes the whole enclosing transaction on a constraint violation,
            // not just this insert.
            long recordId = db.insertWithOnConflict(TABLE_NAME, null, cValues.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);

            // insert returns -1 on failure, otherwise the new row id.
            if(recordId > -1){
                status = true;
            }
            else{
                final String errMsg = "Error while storing Code "+ code.getObjectId();
            }
        }catch(SQLException e){
            final String errMsg = "Error while storing Code "+ code.getObjectId();
        }

        return status;
    }

    /**
     * Inserts a Code instance with CodeValue.
     *
     * @param   code
     *          Code instance
     * @param   codeVal
     *          Code Value instance
     * @param   db
     *          SQLiteDatabase instance
     * @return  true, if the record was successfully inserted, false otherwise
     */
    private boolean createCodeCodeValue(Code code, CodeValue codeVal, SQLiteDatabase db){
        boolean status = false;
        EncryptedContentValues cValues = new EncryptedContentValues();

        cValues.put(COLUMNS.code_id.name(), code.getObjectId());
        cValues.put(COLUMNS.name.name(), code.getName());
        cValues.put(COLUMNS.readonly.name(), code.isReadOnly());
        cValues.put(COLUMNS.prj_id.name(), code.getProjectId());

        cValues.put(COLUMNS.codeval_id.name(), codeVal.getObjectId());
        cValues.put(COLUMNS.parent_codeval_id.name(), codeVal.getParentObjectId());
        cValues.put(COLUMNS.value.name(), codeVal.getValue());
        cValues.put(COLUMNS.desc.name(), codeVal.getDescription());
        cValues.put(COLUMNS.seq_no.name(), codeVal.getSequenceNumber());
        cValues.put(COLUMNS.delete_flag.name(), codeVal.isMarkedForDeletion());

        try {
            // Same conflict handling as createCode; the parent row is written before any child.
            long recordId = db.insertWithOnConflict(TABLE_NAME, null, cValues.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);

            if(recordId > -1){
                // Children are written depth first as rows of the same code; the result is that of
                // the last child written, and the loop stops at the first failure while earlier
                // rows remain.
                if(codeVal.hasChildCodeValue()){
                    for(CodeValue childCVal : codeVal.getChildCodeValues()){
                        status = createCodeCodeValue(code, childCVal, db);

                        if(status){
                            continue;
                        }
                        else{
                            break;
                        }
                    }
                }
                else{
                    // A value without children succeeds once its own row is inserted.
                    status = true;
                }
            }
            else{
                final String errMsg = "Error while storing Code "+ code.getObjectId() +
                        " and CodeValue "+ codeVal.getObjectId();
            }
        }catch(SQLException e){
            final String errMsg = "Error while storing Code "+ code.getObjectId() +
                    " and CodeValue "+ codeVal.getObjectId();
        }

        return status;
    }
}
