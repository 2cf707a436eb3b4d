/*
 * Stores the resources assigned to a task in a SQLite table, one row per resource, each carrying
 * its task's activity object id. create(List) opens a database and transaction, and create(List,
 * db) inserts each resource via createResource, stopping at the first failure; the transaction is
 * marked successful only when every insert succeeded. Reads select all rows for one activity id
 * and map each row through a DataDecryptingCursor into a Resource by column ordinal. The Persistor
 * methods hand out the create and drop scripts, and the delete methods clear the whole table.
 */
package com.oracle.pgbu.teammember.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This will do the DB access for Resource.
 */
public class ResourceDAO implements Persistor
{

    /**
     * Constant names are the SQL column names and ordinals are the cursor positions used by
     * getResource, because COLUMN_NAMES lists the constants in this order as the query projection.
     */
    protected enum COLUMNS implements Column
    {
        /**
         * INTEGER with the table-level PRIMARY KEY makes _id the rowid alias; createContentValues
         * never sets it, so SQLite assigns one on each insert.
         */
        _id(" INTEGER ", " unique not null "),
        object_id(" INTEGER ", "" ),
        name(" TEXT ", " not null "),
        email_address(" TEXT ", "" ),
        /**
         * SQLite has no real boolean type; getResource treats only a stored 1 as true, so any
         * other value reads back as false.
         */
        marked_for_deletion(" BOOLEAN ", ""),
        /**
         * Not null, so a resource whose activity object id is null fails the insert.
         */
        activity_object_id(" INTEGER "," not null "),
        username(" TEXT ","");

        private COLUMNS(String datatype, String constraints)
        {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        private String    datatype;

        private String    constraints;

        /**
         * Returning name() lets constants be concatenated directly into SQL text.
         */
        @Override
        public final String toString()
        {
            return this.name();
        }

        @Override
        public final int index()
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
     * Table name
     */
    protected static final String TABLE_NAME = "resource";

    /**
     * Index name
     */
    protected static final String INDEX_NAME = "resource_idx";

    /**
     * Name of the index on the task id
     */
    protected static final String TASK_IDX_NAME = "resource_task_idx";

    /**
     * Query param for task id
     */
    protected static final String TASK_WHERE_CLAUSE = COLUMNS.activity_object_id + " = ? ";

    /**
     * Table creation script
     */
    protected static String       TABLE_CREATE_SCRIPT     = "create table " + TABLE_NAME
                                                                  + " ("
                                                                  + COLUMNS._id
                                                                  + COLUMNS._id.datatype()
                                                                  + COLUMNS._id.constraints()
                                                                  + ", "
                                                                  + COLUMNS.object_id
                                                                  + COLUMNS.object_id.datatype()
                                                                  + COLUMNS.object_id.constraints()
                                                                  + ", "
                                                                  + COLUMNS.name + COLUMNS.name.datatype()
                                                                  + COLUMNS.name.constraints() 
                                                                  + ", "
                                                                  + COLUMNS.email_address
                                                                  + COLUMNS.email_address.datatype()
                                                                  + COLUMNS.email_address.constraints()
                                                                  + ", "
                                                                  + COLUMNS.marked_for_deletion
                                                                  + COLUMNS.marked_for_deletion.datatype()
                                                                  + COLUMNS.marked_for_deletion.constraints()
                                                                  + ", "
                                                                  + COLUMNS.activity_object_id
                                                                  + COLUMNS.activity_object_id.datatype()
                                                                  + COLUMNS.activity_object_id.constraints()
                                                                  + ", "
                                                                  + COLUMNS.username
                                                                  + COLUMNS.username.datatype()
                                                                  + COLUMNS.username.constraints()
                                                                  + ", "
                                                                  + " PRIMARY KEY (" + COLUMNS._id
                                                                  + " ASC" + ")" + ")";

    /**
     * Index creation script
     */
    protected static String       INDEX_CREATE_SCRIPT     = "create index " + INDEX_NAME + " on "
                                                                  + TABLE_NAME + " (" + COLUMNS._id
                                                                  + ")";

    /**
     * The index on activity_object_id backs the per-task query in read.
     */
    protected static String       TASK_IDX_CREATE_SCRIPT  = "create index " + TASK_IDX_NAME
                                                                  + " on " + TABLE_NAME + " ("
                                                                  + COLUMNS.activity_object_id
                                                                  + ")";

    /**
     * Table deletion script
     */
    protected static String       TABLE_DELETE_SCRIPT     = "drop table " + TABLE_NAME;

    /**
     * Index deletion script
     */
    protected static String       INDEX_DELETE_SCRIPT     = "drop index " + INDEX_NAME;

    protected static String       TASK_IDX_DEL_SCRIPT     = "drop index " + TASK_IDX_NAME;

    /**
     * The table is created first, then the indexes on it.
     */
    protected static String       TABLE_CREATION_SCRIPTS[] = { TABLE_CREATE_SCRIPT,
            INDEX_CREATE_SCRIPT, TASK_IDX_CREATE_SCRIPT                                };

    /**
     * Indexes are dropped first, since dropping the table removes them and a later drop index
     * would then fail.
     */
    protected static String       TABLE_DELETION_SCRIPTS[] = { TASK_IDX_DEL_SCRIPT,
            INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT                                        };

    private static final String   TAG                      = "Resource";

    /**
     * Filled in the static block in enum order, so cursor positions equal ordinals.
     */
    protected static String[]     COLUMN_NAMES;

    static
    {
        COLUMN_NAMES = new String[COLUMNS.values().length];

        for (int i = 0; i < COLUMNS.values().length; i++)
        {
            COLUMN_NAMES[i] = COLUMNS.values()[i].name();
        }
    }

    /**
     * Returns the create scripts for Resource table
     * 
     * @return create scripts
     */
    @Override
    public String[] getCreateScripts()
    {
        return TABLE_CREATION_SCRIPTS;
    }

    /**
     * Returns the delete scripts for Resource table
     * 
     * @return delete scripts
     */
    @Override
    public String[] getDeleteScripts()
    {
        return TABLE_DELETION_SCRIPTS;
    }

    /**
     * _id is omitted so SQLite assigns it, and marked_for_deletion is put as a boolean.
     */
    private EncryptedContentValues createContentValues(final Resource resource)
    {
        EncryptedContentValues values = new EncryptedContentValues();

        values.put(COLUMNS.object_id.name(), resource.getObjectId());
        values.put(COLUMNS.name.name(), resource.getName());
        values.put(COLUMNS.email_address.name(), resource.getEmailAddress());
        values.put(COLUMNS.marked_for_deletion.name(), resource.isMarkedForDeletion());
        values.put(COLUMNS.activity_object_id.name(), resource.getActivityObjectId());
        values.put(COLUMNS.username.name(), resource.getUsername());

        return values;
    }

    /**
     * Returns true only for a non-negative row id; a -1 return and an SQLException thrown by the
     * insert both end as false, with the exception swallowed here.
     */
    private boolean createResource(Resource assignedTeamMember, final SQLiteDatabase db)
    {
        final EncryptedContentValues values = createContentValues(assignedTeamMember);

        boolean result = false;
        try
        {
            final ContentValues nativeValues = values.getContentValues();
            // CONFLICT_ABORT undoes only this statement on a constraint conflict and leaves the
            // surrounding transaction open, so the caller decides whether to commit the rows
            // inserted before it.
            long rowId = db.insertWithOnConflict(TABLE_NAME, null, nativeValues,
                    SQLiteDatabase.CONFLICT_ABORT);
            if (rowId > -1)
            {
                result = true;
            }
            else
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Error while storing Assigned Team Member ")
                        .append(assignedTeamMember.getName()).append(" for Task ")
                        .append(assignedTeamMember.getActivityObjectId());
            }
        }
        catch (SQLException se)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Error while storing Assigned Team Member ")
                    .append(assignedTeamMember.getName()).append(" for Task ")
                    .append(assignedTeamMember.getActivityObjectId());
        }

        return result;
    }

    /**
     * This method will store the collection of assigned team members for a task. It will start a
     * transaction and call {@link #create(List, SQLiteDatabase)}
     * 
     * @param members
     * @return true if all members were stored
     */
    public boolean create(List<Resource> members)
    {
        // Returns false for a null or empty list without opening a database.
        boolean result = false;

        if (members != null && !members.isEmpty())
        {
            final SQLiteDatabase db = DAOUtil.getDatabase();
            db.beginTransactionNonExclusive();
            Long activityObjectId = members.iterator().next().getActivityObjectId();
            try
            {
                // A single failed insert leaves result false, so the transaction is not marked and
                // ending it rolls back every resource inserted before the failure, making storage
                // all or nothing.
                result = create(members, db);
                if (result)
                {
                    db.setTransactionSuccessful();
                }
                else
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Storage of resources failed for Task: ").append(activityObjectId);
                }
            }
            finally
            {
                // Ends the transaction and closes the database through DAOUtil whether or not an
                // exception escapes.
                DAOUtil.endTransactionAndClose(db);
            }
        }
        return result;
    }

    /**
     * This method will delete all records of resources
     */
    public void delete()
    {
        // Clears every resource row for every task; an SQLException is swallowed, so a failure
        // goes unreported.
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

    /**
     * Expects a cursor whose columns follow COLUMN_NAMES order, since every field is read by
     * ordinal.
     */
    protected Resource getResource(Cursor cursor)
    {
        Resource resource = new Resource();

        resource.set_ID(cursor.getLong(COLUMNS._id.index()));
        COLUMNS objectId = COLUMNS.object_id;
        // object_id and username are nullable, so they are set only when present; otherwise the
        // Resource keeps whatever its constructor leaves.
        if (!cursor.isNull(objectId.index()))
        {
            resource.setObjectId(cursor.getLong(objectId.index()));
        }
        resource.setName(cursor.getString(COLUMNS.name.index()));
        resource.setEmailAddress(cursor.getString(COLUMNS.email_address.index()));
        // Only a stored 1 maps to true.
        resource.setMarkedForDeletion(cursor.getInt(COLUMNS.marked_for_deletion.index()) == 1);
        resource.setActivityObjectId(cursor.getLong(COLUMNS.activity_object_id.index()));
        COLUMNS usernameColumn = COLUMNS.username;
        if(!cursor.isNull(usernameColumn.index()) ){
            resource.setUsername(cursor.getString(usernameColumn.index()));
        }
        return resource;
    }

    /**
     * This will read all the resources assigned to a task.
     * 
     * @param activityObjectId
     * @return the resources, or null if no task id is given
     */
    public List<Resource> read(Long activityObjectId)
    {
        List<Resource> resources = null;
        // Returns null, not an empty list, for a null or zero id and opens no database in that
        // case, so zero is treated as no task.
        if (activityObjectId != null && activityObjectId != 0)
        {
            final SQLiteDatabase db = DAOUtil.getDatabase();
            try
            {
                resources = read(activityObjectId, db);
            }
            finally
            {
                DAOUtil.close(db);
            }
        }
        return resources;
    }

    /**
     * This method will delete all records.
     * 
     * @param db
     */
    public void delete(SQLiteDatabase db)
    {
        // A null where clause removes all rows regardless of task.
        int deletedRows = db.delete(TABLE_NAME, null, null);

        if (TeamMemberApplication.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder();
            sb.append(deletedRows).append(" Resource deleted");
        }
    }

    /**
     * This method will return all the resources assigned to a task
     * 
     * @param activityObjectId
     * @param db
     * @return the resources found, empty if none
     */
    public List<Resource> read(Long activityObjectId, final SQLiteDatabase db)
    {
        // Collections.emptyList is immutable, so callers must not add to the result when no rows
        // matched; an ArrayList is returned only when rows were found.
        List<Resource> resources = Collections.<Resource> emptyList();
        Cursor cursor = null;
        // Checked first, so a null database throws even when the id is null.
        if (db == null)
        {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        if (activityObjectId == null)
        {
            return resources;
        }
        try
        {
            // The id is bound as its decimal string, for example 42 becomes "42", and is not
            // passed through DAOUtil.encryptString.
            cursor = db.query(TABLE_NAME, COLUMN_NAMES, TASK_WHERE_CLAUSE,
                    new String[] { String.valueOf(activityObjectId) }, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                // Rows are mapped through the decrypting wrapper, and the list is sized from the
                // row count taken before wrapping.
                cursor = new DataDecryptingCursor(cursor);
                resources = new ArrayList<Resource>(cursor.getCount());
                while (cursor.moveToNext())
                {
                    resources.add(getResource(cursor));
                }
            }
        }
        catch (DataDecryptionFailedException ddfe)
        {
            // Rethrown so decryption failures reach the caller rather than yielding an empty or
            // partial list.
            throw ddfe;
        }
        catch (SQLException se)
        {
            // An SQLException is swallowed here, leaving the result empty or holding the rows
            // mapped before the error.
            StringBuilder sb = new StringBuilder();
            sb.append("Error while loading Team Members for Task: ").append(activityObjectId);
        }
        finally
        {
            DAOUtil.close(cursor);

        }

        return resources;
    }

    /**
     * This will store a collection of resources in the given database, stopping at the first
     * failure
     * 
     * @param resources
     * @param db
     * @return status of storage
     */
    public boolean create(List<Resource> resources, SQLiteDatabase db)
    {
        // Returns false for a null or empty list, so an empty batch reports failure.
        boolean result = false;
        // Checked before the list, so a null database throws even for an empty list.
        if (db == null)
        {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }

        if (resources != null && !resources.isEmpty())
        {
            for (Resource resource : resources)
            {
                // result holds the latest insert's outcome; the loop breaks at the first false, so
                // later resources are never attempted and earlier ones stay inserted in the
                // caller's transaction.
                result = createResource(resource, db);
                if (!result)
                {
                    break;
                }
            }
        }
        return result;
    }

}
