/*
 * Stores document records attached to tasks in one SQLite table keyed by _id and indexed by
 * activity_object_id. The static block assembles the create and drop DDL from the COLUMNS enum,
 * whose ordinals also serve as the cursor column indexes when reading. Writes turn each
 * TaskDocument into EncryptedContentValues and insert it row by row, in a transaction owned here
 * or one the caller supplies. Reads query by task id, wrap the cursor in DataDecryptingCursor and
 * map each row back with getTaskDocument, dropping repeated document names. Methods without a
 * database parameter open one via DAOUtil and close it themselves, while overloads taking an
 * SQLiteDatabase leave its lifetime to the caller.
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
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.utils.DocumentType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskDocumentDAO implements Persistor {
    private static final String TAG = TaskDocumentDAO.class.getSimpleName();
    protected static final String TABLE_NAME = "task_document";
    protected static final String INDEX_NAME = TABLE_NAME+"_idx";
    protected static final String TASK_IDX_NAME = TABLE_NAME+"_task_idx";
    protected static final String DOCUMENT_IDX_NAME = TABLE_NAME+"_document_idx";
    /**
     * Parameterised filter on the owning task; delete(Long, db) and both read methods bind the
     * task id as a single string argument.
     */
    protected static final String TASK_WHERE_CLAUSE = COLUMNS.activity_object_id.name() + " = ? ";
    protected static final String ID_WHERE_CLAUSE = COLUMNS._id.name() + " = ? ";
    protected static final String TASK_Document_WHERE_CLAUSE = COLUMNS.name.name()+" = ? ";

    protected static String TABLE_CREATE_SCRIPT;
    protected static String INDEX_CREATE_SCRIPT;
    protected static String TASK_IDX_CREATE_SCRIPT;
    protected static String TABLE_DELETE_SCRIPT;
    protected static String INDEX_DELETE_SCRIPT;
    protected static String TASK_IDX_DEL_SCRIPT;
    protected static String[] TABLE_CREATION_SCRIPTS;
    protected static String[] TABLE_DELETION_SCRIPTS;

    protected static String[] COLUMN_NAMES;

    static {
        // Each column contributes its name, type and constraint text, which carry their own
        // surrounding spaces; _id, for example, yields "_id INTEGER  unique not null ". The table
        // key is declared separately at the end as PRIMARY KEY on _id.
        TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME + " (" +
                COLUMNS._id.toString() + COLUMNS._id.datatype() + COLUMNS._id.constraints() +
                ", " + COLUMNS.activity_object_id + COLUMNS.activity_object_id.datatype() + COLUMNS.activity_object_id.constraints() +
                ", " + COLUMNS.marked_for_deletion + COLUMNS.marked_for_deletion.datatype() + COLUMNS.marked_for_deletion.constraints() +
                ", " + COLUMNS.created_by + COLUMNS.created_by.datatype() + COLUMNS.created_by.constraints() +
                ", " + COLUMNS.document_type + COLUMNS.document_type.datatype() + COLUMNS.document_type.constraints() +
                ", " + COLUMNS.last_modified_by + COLUMNS.last_modified_by.datatype() + COLUMNS.last_modified_by.constraints() +
                ", " + COLUMNS.last_modified_date + COLUMNS.last_modified_date.datatype() + COLUMNS.last_modified_date.constraints() +
                ", " + COLUMNS.last_uuid + COLUMNS.last_uuid.datatype() + COLUMNS.last_uuid.constraints() +
                ", " + COLUMNS.last_version + COLUMNS.last_version.datatype() + COLUMNS.last_version.constraints() +
                ", " + COLUMNS.location + COLUMNS.location.datatype() + COLUMNS.location.constraints() +
                ", " + COLUMNS.mime_type + COLUMNS.mime_type.datatype() + COLUMNS.mime_type.constraints() +
                ", " + COLUMNS.name + COLUMNS.name.datatype() + COLUMNS.name.constraints() +
                ", " + COLUMNS.primary_key + COLUMNS.primary_key.datatype() + COLUMNS.primary_key.constraints() +
                ", " + COLUMNS.status + COLUMNS.status.datatype() + COLUMNS.status.constraints() +
                ", " + COLUMNS.created_by_email_address + COLUMNS.created_by_email_address.datatype() + COLUMNS.created_by_email_address.constraints() +
                ", " + COLUMNS.last_modified_by_email_address + COLUMNS.last_modified_by_email_address.datatype() + COLUMNS.last_modified_by_email_address.constraints() +
                ",  PRIMARY KEY (" + COLUMNS._id.toString() + " ASC))";

        INDEX_CREATE_SCRIPT =   "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS._id.toString() +")";
        // Index on activity_object_id backs the per-task query and delete, which filter on that
        // column.
        TASK_IDX_CREATE_SCRIPT = "create index " + TASK_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.activity_object_id +")";
        TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
        INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
        TASK_IDX_DEL_SCRIPT = "drop index " + TASK_IDX_NAME;

        // Creation makes the table before its indexes, and deletion runs in reverse, indexes first
        // and table last, so each statement refers only to objects that still exist when it runs.
        TABLE_CREATION_SCRIPTS = new String[]{TABLE_CREATE_SCRIPT,INDEX_CREATE_SCRIPT,TASK_IDX_CREATE_SCRIPT};
        TABLE_DELETION_SCRIPTS = new String[]{TASK_IDX_DEL_SCRIPT,INDEX_DELETE_SCRIPT,TABLE_DELETE_SCRIPT};

        // Fills names in enum ordinal order, so a query using this projection returns column i as
        // COLUMNS.values()[i], which is exactly what index() returns and getTaskDocument reads by.
        COLUMN_NAMES = new String[COLUMNS.values().length];

        for (int idx = 0; idx < COLUMNS.values().length;
             idx++) {
            COLUMN_NAMES[idx] = COLUMNS.values()[idx].name();
        }
    }

    /**
     * Inserts one row and reports success when insertWithOnConflict returns a row id rather than
     * -1. With CONFLICT_ROLLBACK, a constraint clash such as a repeated _id rolls back the
     * enclosing transaction, and the thrown SQLException is swallowed here, so false can mean the
     * caller's whole batch is already undone.
     */
    private boolean createTaskDocument(TaskDocument taskDocument, SQLiteDatabase db) {
        EncryptedContentValues values = createContentValues(taskDocument);

        long returnValue;
        boolean result = false;
        try {
            returnValue = db.insertWithOnConflict(TABLE_NAME, null, values.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
            result = (returnValue > -1);
        } catch (SQLException e) {
            // A failed insert is reported through the false result
        }
        return result;
    }

    /**
     * Owns its transaction: it is marked successful only when every insert succeeded, so on any
     * failure endTransactionAndClose ends it without committing and no row from the list is kept.
     * Null or empty input returns false without opening the database.
     */
    public boolean create(final List<TaskDocument> taskDocuments) {
        boolean result = false;
        if (taskDocuments == null || taskDocuments.isEmpty()) {
            return result;
        }
        SQLiteDatabase db = DAOUtil.getDatabase();
        db.beginTransactionNonExclusive();

        try {
            result = create(taskDocuments, db);

            if (result) {
                db.setTransactionSuccessful();
            }

        } finally {
            DAOUtil.endTransactionAndClose(db);
        }

        return result;
    }

    /**
     * Caller-owned variant that stops at the first failed insert. The result is that of the last
     * insert tried, so three successful inserts give true, while a failure on the second gives
     * false after one row was written into the caller's transaction. A null db throws before the
     * list is checked.
     */
    public boolean create(final List<TaskDocument> taskDocuments, SQLiteDatabase db) {
        if (db == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        boolean result = false;
        if (taskDocuments == null || taskDocuments.isEmpty()) {
            return result;
        }

        for (TaskDocument taskDocument : taskDocuments) {
            result = createTaskDocument(taskDocument, db);
            if (!result) {
                break;
            }
        }

        return result;
    }

    /**
     * Removes every document of one task in the caller's database, leaving documents of other
     * tasks in place.
     */
    public void delete(Long taskId, SQLiteDatabase db) {
        String[] args = {String.valueOf(taskId)};

        db.delete(TABLE_NAME, TASK_WHERE_CLAUSE, args);
    }

    /**
     * Empties the whole table on its own connection; SQL failures are swallowed so a caller
     * clearing many tables in turn is not interrupted, and the connection is closed in every case.
     */
    public void delete() {
        SQLiteDatabase db = DAOUtil.getDatabase();
        try {
            delete(db);
        } catch (SQLException e) {
            // Deletion failures are ignored

        } finally {
            DAOUtil.close(db);
        }
    }

    @Override
    public String[] getCreateScripts() {
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts()
    {
        return TABLE_DELETION_SCRIPTS;
    }

    /**
     * Returns null for a null or zero id, whereas the two-argument read returns an empty list.
     * Otherwise it opens a database, delegates and closes it in finally even if the read throws.
     */
    public List<TaskDocument> read(Long taskId) {
        List<TaskDocument> result=null;
        // The null test has to come first because taskId==0 unboxes the Long and would throw on
        // null.
        if(taskId==null || taskId==0) {
            return result;
        }

        SQLiteDatabase taskDatabase = DAOUtil.getDatabase();
        try{
            result = read(taskId,taskDatabase);
        }finally{
            DAOUtil.close(taskDatabase);
        }
        return result;
    }


    /**
     * A null where clause deletes every row while keeping the table and both indexes.
     */
    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
        TeamMemberApplication.isDebugEnabled();
    }


    public List<TaskDocument> read(Long taskId, SQLiteDatabase db) {
        // Starts as the immutable empty list, so a query with no rows returns a list callers must
        // not add to.
        List<TaskDocument> result = Collections.emptyList();
        if (db == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        if(taskId==null || taskId==0) {
            return result;
        }

        Cursor c = null;
        try {
            String[] args = {String.valueOf(taskId)};

            // distinct=true removes rows identical in every column; the name check in the loop
            // further drops rows that differ in other columns but share a name.
            c = db.query(true, TABLE_NAME, COLUMN_NAMES, TASK_WHERE_CLAUSE, args, null, null, null, null);

            if (c != null && c.getCount() > 0) {
                DataDecryptingCursor dc = new DataDecryptingCursor(c);
                result = new ArrayList<TaskDocument>(dc.getCount());
                while(dc.moveToNext()) {
                    TaskDocument taskDocument = getTaskDocument(dc);
                    // Skip documents whose name is already in the list
                    if(!isExistDocument(taskDocument.getName(),result)){
                        result.add(taskDocument);
                    }
                }
            }
        } catch( DataDecryptionFailedException e) {
            // Rethrown rather than handled like the SQLException below, so unreadable encrypted
            // data reaches the caller as an error instead of a short or empty list.
            throw e;
        } catch (SQLException e) {
            // Loading failures return what was read so far
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Linear scan by name, so reading n rows costs up to about n²/2 comparisons. A null
     * newDocument makes equals throw on the first element; the catch prints it and returns false,
     * so every document with a null name is kept, while against an empty list the loop never runs.
     */
    private boolean isExistDocument(String newDocument , List<TaskDocument> stopList) {
        boolean isExist = false;
        try{
            for (TaskDocument taskDoc : stopList) {
                String docName = taskDoc.getName();
                if(newDocument.equals(docName)){
                    isExist = true;
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return isExist;
    }

    private void delete(TaskDocument taskDocument, SQLiteDatabase db) {

        db.delete(TABLE_NAME, ID_WHERE_CLAUSE, new String[] {String.valueOf(taskDocument.get_ID())});
    }

    /**
     * Sized to the column count. document_type is stored as the enum constant's name and
     * last_modified_date as text from BaseTask.sdf, the same formatter getTaskDocument parses
     * with. A null document type throws NullPointerException here, before any insert is tried.
     */
    private EncryptedContentValues createContentValues(TaskDocument taskDocument) {
        EncryptedContentValues values = new EncryptedContentValues(COLUMNS.values().length);
        values.put(COLUMNS._id.name(), taskDocument.get_ID());
        values.put(COLUMNS.activity_object_id.name(), taskDocument.getActivityObjectId());
        values.put(COLUMNS.marked_for_deletion.name(), taskDocument.isMarkedForDeletion());
        values.put(COLUMNS.created_by.name(), taskDocument.getCreatedBy());
        values.put(COLUMNS.document_type.name(), taskDocument.getDocumentType().name());
        values.put(COLUMNS.last_modified_by.name(), taskDocument.getLastModifiedBy());
        values.put(COLUMNS.last_modified_date.name(), BaseTask.sdf.format(taskDocument.getLastModifiedDate()));
        values.put(COLUMNS.last_uuid.name(), taskDocument.getLastUuid());
        values.put(COLUMNS.last_version.name(), taskDocument.getLastVersion());
        values.put(COLUMNS.location.name(), taskDocument.getLocation());
        values.put(COLUMNS.mime_type.name(), taskDocument.getMimeType());
        values.put(COLUMNS.name.name(), taskDocument.getName());
        values.put(COLUMNS.primary_key.name(), taskDocument.getPrimaryKey());
        values.put(COLUMNS.status.name(), taskDocument.getStatus());
        values.put(COLUMNS.created_by_email_address.name(), taskDocument.getCreatedByEmailAddress());
        values.put(COLUMNS.last_modified_by_email_address.name(), taskDocument.getLastModifiedByEmailAddress());
        return values;
    }

    /**
     * Reads each field by enum ordinal, which matches the COLUMN_NAMES projection. _id is not
     * copied onto the object. marked_for_deletion counts as true only when stored as 1, a date
     * that fails to parse leaves the field unset, and DocumentType.valueOf throws on a name it
     * does not know.
     */
    private TaskDocument getTaskDocument(Cursor c) {
        TaskDocument taskDoc = new TaskDocument();

        taskDoc.setActivityObjectId(c.getLong( COLUMNS.activity_object_id.index()));
        taskDoc.setMarkedForDeletion(c.getInt(COLUMNS.marked_for_deletion.index()) == 1);
        taskDoc.setCreatedBy(c.getString(COLUMNS.created_by.index()));
        taskDoc.setDocumentType(DocumentType.valueOf(c.getString(COLUMNS.document_type.index())));
        taskDoc.setLastModifiedBy(c.getString(COLUMNS.last_modified_by.index()));
        if (!c.isNull(COLUMNS.last_modified_date.index())){
            try {
                taskDoc.setLastModifiedDate(BaseTask.sdf.parse(c.getString(COLUMNS.last_modified_date.index())));
            } catch (ParseException e) { /* Ignore */ }
        }
        taskDoc.setLastUuid(c.getString(COLUMNS.last_uuid.index()));
        taskDoc.setLastVersion(c.getString(COLUMNS.last_version.index()));
        taskDoc.setLocation(c.getString(COLUMNS.location.index()));
        taskDoc.setMimeType(c.getString(COLUMNS.mime_type.index()));
        taskDoc.setName(c.getString(COLUMNS.name.index()));
        taskDoc.setPrimaryKey(c.getString(COLUMNS.primary_key.index()));
        taskDoc.setStatus(c.getString(COLUMNS.status.index()));
        taskDoc.setCreatedByEmailAddress(c.getString(COLUMNS.created_by_email_address.index()));
        taskDoc.setLastModifiedByEmailAddress(c.getString(COLUMNS.last_modified_by_email_address.index()));

        return taskDoc;
    }

    /**
     * Each constant supplies the SQL type and constraint text spliced into the create script. The
     * projection and index() pick up a new constant automatically, but TABLE_CREATE_SCRIPT lists
     * columns by hand, so a new constant must be added there too or the table will lack that
     * column.
     */
    protected enum COLUMNS implements Column {
        _id(" INTEGER ", " unique not null "),
        activity_object_id(" INTEGER ", " not null "),
        marked_for_deletion(" BOOLEAN ", ""),
        created_by(" TEXT ", ""),
        document_type(" TEXT ", ""),
        last_modified_by(" TEXT ", ""),
        last_modified_date(" TEXT ", ""),
        last_uuid(" TEXT ", ""),
        last_version(" TEXT ", ""),
        location(" TEXT ", ""),
        mime_type(" TEXT ", ""),
        name(" TEXT ", ""),
        primary_key(" TEXT ", ""),
        status(" TEXT ", ""),
        created_by_email_address(" TEXT ", ""),
        last_modified_by_email_address(" TEXT ", "");

        private String datatype;
        private String constraints;

        private COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
            this.constraints = constraints;
        }

        @Override
        public String datatype() {
            return datatype;
        }

        @Override
        public String constraints() {
            return constraints;
        }

        @Override
        public int index() {
            // The ordinal equals the position in COLUMN_NAMES and therefore the cursor column
            // index for any query using that projection.
            return this.ordinal();
        }

        @Override
        public String toString() {
            // Returns the bare name so that concatenating a constant in the static block produces
            // a plain SQL identifier.
            return this.name();
        }
    }
}
