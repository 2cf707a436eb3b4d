package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.ProjectData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides the Data Access methods for the Project Data.<br>
 * Table -  project_data
 */
public class ProjectDataDAO implements Persistor{
    /**
     * Enumeration for the columns of the table
     */
	protected enum COLUMNS implements Column {
        /**
         * Column for the ID of the Project Data DB entry
         */
        _id(" INTEGER "," unique not null "),
       
        /**
         * Column for the Project ID of Project Data DB entry
         */
        project_id(" INTEGER "," unique not null "),
        
        /**
         * Column for the Project ID String of Project Data DB entry
         */
        project_id_string(" TEXT "," not null "),
        
        /**
         * Column for the Project Name of Project Data DB entry
         */
        project_name(" TEXT "," not null "),
        
        /**
         * Column for the Project code of Project Data DB entry
         */
        project_code(" TEXT "," not null ");

        private String datatype;
        private String constraints;

        /**
         * The column type and constraint strings keep their surrounding spaces, because the create
         * script joins name, type and constraints with no separator.
         */
        private COLUMNS( String dataType, String constraints){
            this.datatype = dataType;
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
            // The ordinal is used as the cursor column index. This holds only while the query
            // projection comes from getColumnNames(), which lists the constants in the same
            // declaration order.
            return this.ordinal();
        }

        @Override
        public String toString() {
            return this.name();
        }

    }

    /**
     * Name of the Table
     */
    protected static final String TABLE_NAME = "project_data";
    /**
     * Name of the Index on the table
     */
    protected static final String INDEX_NAME = TABLE_NAME+"_idx";
    /**
     * Name of the Index on the table 
     */
    protected static final String PROJECT_DATA_IDX_NAME = TABLE_NAME+"_projectdata_idx";

    /**
     * Where clause to fetch the project data 
     */
    protected static final String PROJECT_DATA_WHERE_CLAUSE = COLUMNS.project_id.name() + " = ? ";
    private static final String TAG = "ProjectDataDAO";

    /**
     * Array of all the Table Creation scripts
     */
    protected String[] TABLE_CREATION_SCRIPTS; 
    /**
     * Table Creation Script
     */
    protected static String TABLE_CREATE_SCRIPT;
    /**
     * Index creation Script
     */
    protected static String INDEX_CREATE_SCRIPT; 
    /**
     * Index creation Script
     */
    protected static String PROJECT_DATA_IDX_CREATE_SCRIPT; 
    /**
     * Array of all the Table Deletion scripts
     */
    protected static String[] TABLE_DELETION_SCRIPTS; 
    /**
     * Table Deletion Script
     */
    protected static String TABLE_DELETE_SCRIPT;
    /**
     * Index Deletion Script
     */
    protected static String INDEX_DELETE_SCRIPT;
    /**
     * Index Deletion Script
     */
    protected static String PROJECT_DATA_IDX_DEL_SCRIPT;
    /**
     * Column names array
     */
    protected String[] COLUMN_NAMES;

    static {
    	/*
    	 * Script to create the table
    	 * 
    	 * create table project_data 
    	 * ( 
    	 * 		_id INTEGER unique not null, 
    	 * 		project_id INTEGER unique not null, 
    	 * 		project_id_string TEXT not null,
    	 * 		project_name TEXT not null,
    	 * 		project_code TEXT not null,   	
    	 * 
    	 * 	PRIMARY KEY (_id ASC)
    	 * )
    	 */
        TABLE_CREATE_SCRIPT = "create table "+ TABLE_NAME + " ("
                + COLUMNS._id+COLUMNS._id.datatype()+ COLUMNS._id.constraints()+ ", "
                + COLUMNS.project_id+ COLUMNS.project_id.datatype()+ COLUMNS.project_id.constraints()+ ", "
                + COLUMNS.project_id_string+ COLUMNS.project_id_string.datatype()+ COLUMNS.project_id_string.constraints()+ ", "
                + COLUMNS.project_name + COLUMNS.project_name.datatype()+ COLUMNS.project_name.constraints()+ ", "
                + COLUMNS.project_code+ COLUMNS.project_code.datatype()+ COLUMNS.project_code.constraints()+ ", "
                + " PRIMARY KEY ("+ COLUMNS._id+" ASC))" ;

        /*
         * Script to create the index
         * 
         * create index project_data_idx on project_data (_id)
         */
        INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on "+ TABLE_NAME + " ("+ COLUMNS._id.name()+")";
        
        /*
         * Script to create the index
         * 
         * create index project_data_projectdata_idx on project_data (project_id)
         */
        PROJECT_DATA_IDX_CREATE_SCRIPT = "create index " + PROJECT_DATA_IDX_NAME + " on "+ TABLE_NAME + " ("+ COLUMNS.project_id.name()+")";
        
        /*
         * Script to delete table
         * drop table project_data
         */
        TABLE_DELETE_SCRIPT = "drop table "+ TABLE_NAME;
        /*
         * Script to delete the index
         * drop index project_data_idx
         */
        INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
        /*
         * Script to delete the index
         * drop index project_data_projectdata_idx
         */
        PROJECT_DATA_IDX_DEL_SCRIPT = "drop index " + PROJECT_DATA_IDX_NAME;
        // The indexes are dropped before the table they belong to.
        TABLE_DELETION_SCRIPTS = new String[] {PROJECT_DATA_IDX_DEL_SCRIPT,INDEX_DELETE_SCRIPT,TABLE_DELETE_SCRIPT} ; 
    }

    /*
     * Constructor for the DAO
     */
    public ProjectDataDAO() {
        // The table must exist before its indexes can be created, so the table script comes first.
        // It is fetched through the overridable getTableCreationScript() rather than the static
        // field.
        TABLE_CREATION_SCRIPTS = new String[] { getTableCreationScript(),INDEX_CREATE_SCRIPT,PROJECT_DATA_IDX_CREATE_SCRIPT };
        // This is filled lazily on the first call to getColumnNames().
        COLUMN_NAMES = null;
    }
    
    /*
     * Constructs a list of ProjectData objects from the cursor,
     * iterating over all of its rows.
     */
    private List<ProjectData> getProjectDataList(Cursor c) {
        // When the cursor is null or has no rows, an immutable empty list is returned, so callers
        // must not add to the result.
        List<ProjectData>  projectDataList = Collections.emptyList();

        if ((c != null) && (c.getCount() > 0) ) {
            projectDataList = new ArrayList<ProjectData>(c.getCount());
            // The cursor starts before the first row, so moveToNext() visits every row, the first
            // included.
            while(c.moveToNext()){
                /*
                 * Extract the Project Data from the row and add it to the 
                 * list of project data
                 */
                projectDataList.add(getProjectData(c));
            }
        }

        return projectDataList;
    }
    
    /*
     * Stores the given list of project data in a single transaction
     */
    public boolean create(List<ProjectData> list) {
        SQLiteDatabase db = null;
        boolean success = false;
        
        //check that the list is not null and not empty
        if(list == null || list.isEmpty()){
            // A null or empty list returns false without opening the database.
            return false;
        }
        
        //Get the reference to the database
        db = DAOUtil.getDatabase();

        try{
            /*
             * begin the transaction
             * No exclusive locks to be obtained
             */
            db.beginTransactionNonExclusive();

            // The transaction is marked successful only if every row was stored. Otherwise
            // endTransactionAndClose ends it without commit, so no row from this list is kept.
            success = create(list,db);

            if (success){
                /*
                 * mark the transaction as success, this will commit the 
                 * transactions happened on this connection.
                 */
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            /*
             * print the error for unsuccessful DB store
             */
            e.printStackTrace();
        }finally{
            /*
             * finally end the transaction and also close the DB connection
             */
            DAOUtil.endTransactionAndClose(db);
        }

        // This is false both when an insert failed and when an exception was thrown and swallowed
        // above.
        return success;
    }


    /*
     * Creates the Content value object from the Project Data
     */
    protected EncryptedContentValues createContentValues(ProjectData pd){
        /*
         * Create the Content value object to hold the key value paris
         * for the schema
         */
        EncryptedContentValues values = new EncryptedContentValues(COLUMNS.values().length);
        
        //put the project_id value in the content value object
        values.put(COLUMNS.project_id.name(), pd.getProjectId());
        //put the project_id_string value in the content value object
        values.put(COLUMNS.project_id_string.name(), pd.getProjectIdString());
        //put the project_name value in the content value object
        values.put(COLUMNS.project_name.name(), pd.getProjectName());
        //put the project_code value in the content value object
        values.put(COLUMNS.project_code.name(), pd.getProjectCode());

        // _id is never put here, so the database assigns it on insert. The capacity counts all
        // five columns, although only four values are put.
        return values;
    }

    /*
     * Deletes all the project data
     */
    public void delete() {
        SQLiteDatabase db = null;
        
        // Only SQLException is swallowed here. Any other exception propagates after the connection
        // is closed.
        try{
            //Get the reference to the database
            db = DAOUtil.getDatabase();
            
            /*
             * call deletes with the databse connection created
             */
            delete(db);
        }catch(SQLException e){
        //ignore this error
        }finally{
            //close the DB connection when processing completes
            DAOUtil.close(db);
        }
    }

    /**
     * @return the application factory
     */
    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    /**
     * Returns the Column Names
     * 
     * @return the names of the columns in the table
     */
    protected String[] getColumnNames() {
        // The array is built once per instance and the same array is returned on every later call.
        if(COLUMN_NAMES == null){
            //create the string array of the length of the number of columns
            COLUMN_NAMES = new String[COLUMNS.values().length];
            //for all the columns in the table add to the COLUMN_NAMES array
            for(int i=0;i<COLUMNS.values().length; i++){
                COLUMN_NAMES[i]= COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;
    }

    @Override
    public String[] getCreateScripts() {
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts() {
        return TABLE_DELETION_SCRIPTS;
    }
    
    /*
     * Creates a Project Data object from the cursor.
     * Pre condition - The move to first has been done and valid data is present at the 
     * current row
     */
    protected ProjectData getProjectData(Cursor cursor) {
        //Create the project data object
        ProjectData projectData = new ProjectData();
        
        //set the _id column value in the project data object
        projectData.set_ID(cursor.getLong(COLUMNS._id.index()));
        //set the project_id column value in the project data object
        projectData.setProjectId(cursor.getLong(COLUMNS.project_id.index()));
        //set the project_id_string column value in the project data object
        projectData.setProjectIdString(cursor.getString(COLUMNS.project_id_string.index()));
        //set the project_code column value in the project data object
        projectData.setProjectCode(cursor.getString(COLUMNS.project_code.index()));
        //set the project_name column value in the project data object
        projectData.setProjectName(cursor.getString(COLUMNS.project_name.index()));

        // The column indexes are ordinals, which match the projection only if the cursor was
        // queried with getColumnNames().
        return projectData;
    }
    
    /*
     * Returns the number of rows in the project data table
     */
    public long getProjectDataCount(){
        long count = 0;
        SQLiteDatabase db = null;
        try{
            //Get the reference to the database
            db = DAOUtil.getDatabase();
            
            //Return the number of rows in the table
            count = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        }catch(Exception e){
        //Ignore
        }finally{
            // On any failure the count stays 0, the same result as for an empty table.
            DAOUtil.close(db);
        }

        return count;
    }

    /**
     * @return the table creation script
     */
    protected String getTableCreationScript() {
        return TABLE_CREATE_SCRIPT;
    }

    /*
     * Reads all the project data with the given database connection
     */
    public List<ProjectData> read(SQLiteDatabase db) {
        // Unlike read(Long, SQLiteDatabase), this returns null rather than an empty list when the
        // query fails or gives no cursor.
        List<ProjectData> projectDataList = null;
        Cursor cursor = null;
        
        if (db == null) {
            // The caller owns the connection. This method closes only the cursor it opened, never
            // db.
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        
        try{
            //query the table and retrieve the cursor to the set of rows
            cursor = db.query(TABLE_NAME, getColumnNames(), null, null, null, null,null);
            
            // A cursor with no rows still yields an empty list through getProjectDataList().
            if( cursor != null){
                //wrap the cursor to add data decryption functionality
                cursor = new DataDecryptingCursor(cursor);
                
                //get the project data list from the cursor and reference it
                projectDataList = getProjectDataList(cursor);
            }
        }catch (DataDecryptionFailedException e) {
            //data decryption failure is passed on to the caller
        	throw e;
        }catch(SQLException e){
            //unable to fetch the project list, the error is ignored
        } finally{ 
            //close the cursor
            DAOUtil.close(cursor);
        }

        return projectDataList;
    }
    
    /*
     * Updates the project name of the given project data
     */
    public boolean update(ProjectData projectData) {
        SQLiteDatabase db = DAOUtil.getDatabase();
        boolean success = false;
        EncryptedContentValues values = new EncryptedContentValues();
        values.put(COLUMNS.project_id.name(), projectData.getProjectId());
        // Only the project name changes. project_id is written back with the same value it is
        // matched on in the where clause.
        values.put(COLUMNS.project_name.name(), projectData.getProjectName().toString());

        try{
            //Update the record in the database
            int nrows = db.updateWithOnConflict( TABLE_NAME , values.getContentValues(), 
                    PROJECT_DATA_WHERE_CLAUSE, new String[]{String.valueOf(projectData.getProjectId())}, SQLiteDatabase.CONFLICT_IGNORE);
            //Check if it has been updated 
            if(nrows == 1){
                // Success means exactly one row matched. With CONFLICT_IGNORE a conflicting update
                // changes no row and gives false instead of an exception.
                success = true;
            }else{
                //project data could not be updated
            }
        }catch(SQLException e){
            //project data could not be updated, the error is ignored
        }finally{
            //close the DB connection when processing completes
            DAOUtil.close(db);
        }

        return success;
    }

    /*
     * Deletes all the project data with the given database connection
     */
    public void delete(SQLiteDatabase db) {
        //Delete all the records from the table
        int nrows = db.delete(TABLE_NAME, null, null);
        // nrows is computed but not used by either branch.
        if(TeamMemberApplication.isDebugEnabled()){
        	//number of rows deleted is not reported
        }
    }
    
    /*
     * Deletes the project data of the given project id
     */
    public void delete(Long projectId,SQLiteDatabase db) {
        //Delete all the records from the table for this project id 
        int nrows = db.delete(TABLE_NAME, PROJECT_DATA_WHERE_CLAUSE, new String[]{String.valueOf(projectId)});
        // If projectId is null it is bound as the text "null", which matches no integer
        // project_id, so nothing is deleted.
        if(TeamMemberApplication.isDebugEnabled()){
        	//number of rows deleted is not reported
        }
    }

    /*
     * Reads the project data of the given project id
     */
    public List<ProjectData> read(Long companyId, SQLiteDatabase db) {
        Cursor cursor = null;
        List<ProjectData> projectDataList = Collections.emptyList();

        // The database check comes before the null id check, so a null db throws even when the id
        // is null.
        if (db == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        // The companyId value is matched against project_id. A null value returns the immutable
        // empty list without querying.
        if (companyId == null) {
            return projectDataList;
        }

        try{
            //query the table for the rows with the given project id
            cursor = db.query(TABLE_NAME, getColumnNames(), PROJECT_DATA_WHERE_CLAUSE, new String[]{String.valueOf(companyId)}, null, null, null);

            // For a null cursor, an empty result or a swallowed SQLException, the result stays the
            // immutable empty list.
            if( (cursor != null) &&  (cursor.getCount() > 0) ){
                //wrap the cursor to add data decryption functionality
                cursor = new DataDecryptingCursor(cursor);
                
                //create th project data list with the count as capacity
                projectDataList = new ArrayList<ProjectData>(cursor.getCount());

                while(cursor.moveToNext()){
                    //Extract the row to object and add it to the list
                    projectDataList.add(getProjectData(cursor));
                }
            }
        }catch (DataDecryptionFailedException e) {
            //data decryption failure is passed on to the caller
            throw e;
        }catch(SQLException e){
            //unable to fetch the project list, the error is ignored
        } finally{
            //close the cursor 
            DAOUtil.close(cursor);
        }
        return projectDataList;
    }

    /*
     * Stores the given list of project data, stopping at the first failure
     */
    public boolean create(List<ProjectData> lst, SQLiteDatabase db) {
        boolean success  = false;
        // This method opens no transaction of its own. Rows inserted before a failure stay unless
        // the caller's transaction is left uncommitted.
        if(db == null){
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        // A null or empty list returns false, the same as a failed insert.
        if(lst != null && !lst.isEmpty()){
            for(ProjectData project:lst){
                success = create(project,db);
                if(!success){
                    // This stops at the first failure, so later items are never attempted.
                    break;
                }
            }
        }
        
        return success;
    }
    

    /*
     * Stores the given project data
     */
    public boolean create(ProjectData project, SQLiteDatabase db) {
        boolean success  = false;
        if(db == null){
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        if(project == null){
        	return false;
        }
        
        //Create the Content value object from the project data instance given
        EncryptedContentValues values = createContentValues(project);

        try{
            //Insert the record in the table
            long rowId = db.insertWithOnConflict(TABLE_NAME, null,values.getContentValues(),SQLiteDatabase.CONFLICT_ROLLBACK);
            //Check if the record has been inserted
            if( rowId > -1){
                success = true;
            }else{
            //the record could not be stored
            }
        }catch(SQLException e){
        //the record could not be stored, the error is ignored
        }

        return success;
    }
}
