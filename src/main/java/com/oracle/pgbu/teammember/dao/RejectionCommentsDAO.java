/*
 * Stores rejection comments in a SQLite table keyed by an activity object id and an assignment
 * object id, with one comments JSON text per row. Row values are built through
 * EncryptedContentValues, lookup and delete arguments go through DAOUtil.encryptString, and query
 * results are read back through a DataDecryptingCursor. The schema scripts are handed out through
 * the Persistor methods, and the column enum drives the SQL text, the query projection and the
 * cursor positions together. The public methods that take no database open one through DAOUtil and
 * close it themselves, while the overloads that take a database leave opening and closing to the
 * caller.
 */
package com.oracle.pgbu.teammember.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.RejectionComments;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This DAO handles the CRUD activity for Rejection object
 */
public class RejectionCommentsDAO implements Persistor
{

    private static final String    TAG                              = "RejectionCommentsDAO";

    /**
     * Filled once in the static block in enum declaration order, so when it is used as the query
     * projection each column lands at the cursor position equal to its ordinal, which is what
     * COLUMNS.index() returns.
     */
    protected static String[]      COLUMN_NAMES;
    protected static final String  TABLE_NAME                       = "rejection_comments";

    protected static final String  INDEX_NAME                       = "rejection_comments_idx";

    protected static final String  ACT_OBJ_ID_IDX_NAME              = "rejection_comments_act_obj_idx";	
    
    /**
     * Two placeholders, the activity id first and the assignment id second; every argument array
     * bound to this clause must follow that order, even though read takes the assignment id first
     * in its parameter list.
     */
    protected static final String  ACT_OBJ_ID_ASSIGNOBJID_WHERE_CLAUSE = 
                                        COLUMNS.act_obj_id + " = ?  AND " +
									    COLUMNS.assignment_object_id + " = ?";

    /**
     * The table-level PRIMARY KEY on the single INTEGER _id column makes it SQLite's rowid alias,
     * so an insert that omits _id, as getContentValues does, gets a new id assigned. The datatype
     * and constraint strings carry their own spaces, so _id renders as "_id INTEGER  not null ".
     */
    protected static String        TABLE_CREATE_SCRIPT              = "create table "
                                                                            + TABLE_NAME
                                                                            + " ("
                                                                            + COLUMNS._id
                                                                            + COLUMNS._id.datatype()
                                                                            + COLUMNS._id.constraints()
                                                                            + ", "
                                                                            + COLUMNS.act_obj_id
                                                                            + COLUMNS.act_obj_id.datatype()
                                                                            + COLUMNS.act_obj_id.constraints()
                                                                            + ", "
                                                                            + COLUMNS.assignment_object_id
                                                                            + COLUMNS.assignment_object_id.datatype()
                                                                            + COLUMNS.assignment_object_id.constraints()
                                                                            + ", "
                                                                            + COLUMNS.commentsJSON
                                                                            + COLUMNS.commentsJSON.datatype()
                                                                            + COLUMNS.commentsJSON.constraints()
                                                                            + ", "
                                                                            + " PRIMARY KEY (" + COLUMNS._id + " ASC" + ")"
                                                                            + ")";

    protected static String        INDEX_CREATE_SCRIPT              = "create index "
                                                                            + INDEX_NAME
                                                                            + " on "
                                                                            + TABLE_NAME
                                                                            + " ("
                                                                            + COLUMNS._id
                                                                            + ")";

    /**
     * Backs the lookups and deletes that filter on act_obj_id.
     */
    protected static String        act_obj_idX_CREATE_SCRIPT        = "create index "
                                                                            + ACT_OBJ_ID_IDX_NAME
                                                                            + " on "
                                                                            + TABLE_NAME
                                                                            + " ("
                                                                            + COLUMNS.act_obj_id
                                                                            + ")";

    protected static String        TABLE_DELETE_SCRIPT              = "drop table "
                                                                            + TABLE_NAME;

    protected static String        INDEX_DELETE_SCRIPT              = "drop index "
                                                                            + INDEX_NAME;

    protected static String        act_obj_idX_DEL_SCRIPT           = "drop index "
                                                                            + ACT_OBJ_ID_IDX_NAME;

    /**
     * The table is created before the indexes that refer to it.
     */
    protected static String        TABLE_CREATION_SCRIPTS[]         = { TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT,
    	
                                                                            act_obj_idX_CREATE_SCRIPT                                                                         
                                                                      };

    /**
     * Indexes are dropped before the table, since dropping a table also removes its indexes and a
     * later drop index would then fail on a missing index.
     */
    protected static String        TABLE_DELETION_SCRIPTS[]         = { act_obj_idX_DEL_SCRIPT,
    																	    INDEX_DELETE_SCRIPT, 
                                                                            TABLE_DELETE_SCRIPT };
    
    static
    {

        // Runs once at class load, before any query can use the projection.
        COLUMN_NAMES = new String[COLUMNS.values().length];
        for (int i = 0; i < COLUMNS.values().length; i++)
        {
            COLUMN_NAMES[i] = COLUMNS.values()[i].name();
        }
    }
    
    /**
     * Each constant's name is the SQL column name and its ordinal is the cursor position; adding,
     * removing or reordering constants changes the create script, the projection and every index()
     * read at once, and a table created with a different column order would no longer line up.
     */
    protected enum COLUMNS implements Column
    {
    	
       _id(  " INTEGER ", " not null "),
       act_obj_id(" TEXT "," not null "),
       /**
        * The empty constraint string leaves this column nullable, unlike the other three.
        */
       assignment_object_id(" TEXT ",""),
       commentsJSON( " TEXT ", " not null ");

        private COLUMNS(String datatype, String constraints)
        {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        private String    datatype;
        private String    constraints;

        /**
         * Returning name() lets constants be concatenated straight into SQL strings.
         */
        @Override
        public String toString()
        {
            return name();
        }

        @Override
        public int index()
        {
            return this.ordinal();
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
    	
    }
 
    
	/**
	 * Method to build the content values for a RejectionComments instance
	 * @param rejectionComments
	 */
	private EncryptedContentValues getContentValues(RejectionComments rejectionComments)
    {
        // _id is left out so SQLite assigns it on insert.
        EncryptedContentValues values = new EncryptedContentValues();

        values.put(COLUMNS.act_obj_id.name(), rejectionComments.getActivityObjectId());
        values.put(COLUMNS.assignment_object_id.name(), rejectionComments.getAssignmentObjectId());
        values.put(COLUMNS.commentsJSON.name(), rejectionComments.getCommentsJSON());
        
        return values;
    }
	
	/**
	 * Method to get an instance of RejectionComments from the Cursor 
	 * @param cursor
	 */
	private RejectionComments getRejecteionComment(Cursor cursor)
	{
		// Reads by ordinal position, so the cursor must come from a query using COLUMN_NAMES as
		// its projection, as read does.
		RejectionComments rejectionComments = new RejectionComments();
		
		rejectionComments.set_ID(cursor.getLong(COLUMNS._id.index()));
		
		rejectionComments.setActivityObjectId(cursor.getString(COLUMNS.act_obj_id.index()));
		
		rejectionComments.setAssignmentObjectId(cursor.getString(COLUMNS.assignment_object_id.index()));
		
		rejectionComments.setCommentsJSON(cursor.getString(COLUMNS.commentsJSON.index()));
		
		return rejectionComments;
	}
	
	 /**
     * Method to create Rejection Comments, replacing any stored for the same activity and assignment
     * @param rejectionComments
     * @return true if the comments were stored
     */
    public boolean createRejectionComment(final RejectionComments rejectionComments)
    {
        // Starts true and turns false only when the insert reports a row id of -1.
        boolean result = true;
        final SQLiteDatabase db = DAOUtil.getDatabase();
        final EncryptedContentValues values = getContentValues(rejectionComments);
        try
        {
            // The read, delete and insert run in one transaction, so a failed insert also undoes
            // the delete and the earlier comments stay stored.
            db.beginTransactionNonExclusive();
            // read never returns null; it returns an empty set when nothing matches, so the delete
            // below runs on every call and simply removes nothing when no row matches. Note that
            // read takes the assignment id first.
            final Set<RejectionComments> oldRejectionComments = read(rejectionComments.getAssignmentObjectId(), rejectionComments.getActivityObjectId(), db);
            if (oldRejectionComments != null)
            {                
                delete(rejectionComments.getActivityObjectId(), rejectionComments.getAssignmentObjectId(), db);
            }
            final ContentValues nativeValues = values.getContentValues();
            // A conflict under CONFLICT_ROLLBACK, such as a null commentsJSON against its not null
            // rule, rolls back the whole transaction, the delete included.
            long rowId = db.insertWithOnConflict(TABLE_NAME,null, nativeValues, SQLiteDatabase.CONFLICT_ROLLBACK);
            
            // A row id of -1 means no row was inserted; result goes false so the transaction is
            // never marked successful.
            if(rowId <= -1)
            {
                result = false;
                StringBuilder sb = new StringBuilder();
                sb.append("Error while storing rejectionComments for Project ").append(
                    rejectionComments.getActivityObjectId());
            }
            
            if(result)
            {
                // Only a successful insert marks the transaction; without this, ending it rolls
                // back both the delete and the insert.
                db.setTransactionSuccessful();
            }
        }
        finally
        {
            // Hands the transaction and the database to DAOUtil to end and close, whether or not
            // an exception escapes; any exception still propagates to the caller.
            DAOUtil.endTransactionAndClose(db);
        }
        
        return result;
    }
	
	/**
	 * Method to read the first RejectionComments stored for an assignment and activity
	 * @param assignmentObjectId
	 * @param activityObjectId
	 * @return the first stored comments, or null if none were found or reading failed
	 */
	public RejectionComments read(String assignmentObjectId, String activityObjectId)
    {
        // Any exception from opening or reading, including a decryption failure, is swallowed
        // here, so callers see null both when no data exists and when reading failed.
        SQLiteDatabase db = null;
        RejectionComments rejectionComments = null;
        Set<RejectionComments> rejComments = null;
        try
        {
            db = DAOUtil.getDatabase();
            rejComments = read(assignmentObjectId, activityObjectId, db);
        }
        catch (Exception e)
        {
            // read failures yield null
        }
        finally
        {
            DAOUtil.close(db);
        }
        // The set keeps cursor row order, but the query has no ORDER BY, so which row counts as
        // first when several match is whatever order SQLite returns.
        if(rejComments != null && rejComments.size() > 0 ){
        	rejectionComments = rejComments.iterator().next();
        }   
        return rejectionComments;
    }
	
	
	/**
	 * Removes every row; an SQLException is swallowed, so callers get no signal of failure.
	 */
	public void delete()
	{
		final SQLiteDatabase db = DAOUtil.getDatabase();
        try
        {
         
        		delete(db);
        }
        catch (SQLException se)
        {
            
        }
        finally
        {
            DAOUtil.close(db);
        }
		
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

	public void delete(SQLiteDatabase db)
    {
        // A null where clause deletes all rows, and deletedRows is the count removed.
        int deletedRows = db.delete(TABLE_NAME, null, null);

        if (TeamMemberApplication.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder();
            sb.append(deletedRows).append(" User Defined Fields deleted");
        }
    }
	
	
	/**
	 * Reads all RejectionComments stored for an assignment and activity
	 * @param assignmentObjectId
	 * @param activityObjectId
	 * @param db
	 * @return the comments found, empty if none
	 */
	public Set<RejectionComments> read(String assignmentObjectId, String activityObjectId, SQLiteDatabase db)
    {
        // A LinkedHashSet keeps rows in cursor order for the single-result read.
        Set<RejectionComments> rejectionComments = new LinkedHashSet<RejectionComments>();
        Cursor rejectionCursor = null;
        // Checked before the try, so this exception reaches the caller instead of being swallowed
        // below.
        if (db == null)
        {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        try
        {
        	// Arguments are bound activity id first to match the clause, and each is passed
        	// through DAOUtil.encryptString the same way delete binds them.
        	rejectionCursor = db.query(TABLE_NAME, COLUMN_NAMES, ACT_OBJ_ID_ASSIGNOBJID_WHERE_CLAUSE,
            		new String[] { DAOUtil.encryptString(activityObjectId), DAOUtil.encryptString(assignmentObjectId)}, 
            		null, null, null);
        	
        	if (rejectionCursor != null)
            {
                // Rows are read through the DataDecryptingCursor wrapper rather than the raw
                // cursor.
                rejectionCursor = new DataDecryptingCursor(rejectionCursor);
                
                while (rejectionCursor.moveToNext())
                {
                	rejectionComments.add(getRejecteionComment(rejectionCursor));
                }
            }
        	
        }
        catch (DataDecryptionFailedException ddfe)
        {
            // Rethrown so a decryption failure reaches the caller instead of ending as an empty
            // set.
            throw ddfe;
        }
        catch (SQLException se)
        {
            // An SQLException is swallowed, so the set holds whatever rows were read before it,
            // possibly none.
            StringBuilder sb = new StringBuilder();
            sb.append("Error while loading UDFs for Project ").append(activityObjectId);
        }
        finally
        {
            // Closes the cursor, wrapped or raw, on every path.
            DAOUtil.close(rejectionCursor);

        }
        
        return rejectionComments;
    }


	/**
	 * A null activity id returns at once without opening a database; otherwise the rows are
	 * removed outside any transaction, and an SQLException is swallowed.
	 */
	public void delete(String activityObjectId, String assignmentObjectId)
    {
        if (activityObjectId == null)
        {
            return;
        }

        SQLiteDatabase db = DAOUtil.getDatabase();
        try
        {
           delete(activityObjectId, assignmentObjectId, db);
        }
        catch (SQLException se)
        {
            
        }
        finally
        {
            DAOUtil.close(db);

        }

    }

	public void delete(String activityObjectId, String assignmentObjectId,
			SQLiteDatabase db)
	{
		// Checked before the database null check, so a null activity id with a null database
		// returns quietly instead of throwing.
		if (activityObjectId == null)
		{
			return;
		}

		if (db == null)
		{
			throw new SQLException("Null SQLiteDatabase reference passed");
		}

		// Binds activity id then assignment id through DAOUtil.encryptString, in the same way read
		// matches them.
		int deletedRows = db.delete(TABLE_NAME,
				ACT_OBJ_ID_ASSIGNOBJID_WHERE_CLAUSE, new String[] {
						DAOUtil.encryptString(activityObjectId), 
						DAOUtil.encryptString(assignmentObjectId)});

		if (TeamMemberApplication.isDebugEnabled())
		{
			StringBuilder sb = new StringBuilder();
			sb.append(deletedRows)
					.append(" User Defined Fields deleted for Project : ")
					.append(activityObjectId).append(":").append(assignmentObjectId);
		}

	}
    
    
}
