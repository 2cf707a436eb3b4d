/*
 * Stores task notes in an SQLite table and reads them back by the owning activity id, alone or
 * paired with the note's own object id. A static block builds, once, the create and drop scripts
 * that getCreateScripts and getDeleteScripts return, and the column-name array every query asks
 * for. Methods without a database argument open one through DAOUtil and close it before returning.
 * The overloads that take a database leave opening, closing and transactions to the caller, so
 * several calls can share one transaction. Rows are written through EncryptedContentValues and
 * read through a DataDecryptingCursor that maps columns by COLUMNS ordinal.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.TaskNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO to store and fetch TaskNotes
 */
public class TaskNoteDAO implements Persistor {

    private final static String TAG = "TaskNote";

    /**
     * The index names are used both to create the indexes and, in the drop scripts, to remove
     * them, so renaming one changes both.
     */
    protected final static String TABLE_NAME   = "task_note";
    protected final static String INDEX_NAME   = "task_note_idx"; // index on the row ID
    protected final static String NOTE_IDX_NAME   = "task_note_note_idx"; // index on the tasknote ID
    protected final static String TASK_IDX_NAME   = "task_note_task_idx"; // index on the task id
    protected final static String TOPIC_IDX_NAME   = "task_note_topic_idx"; // index on the topic id

    /**
     * These scripts are assigned once in the static block below and grouped into the two script
     * arrays.
     */
    protected static String TABLE_CREATE_SCRIPT;
    protected static String INDEX_CREATE_SCRIPT;
    protected static String NOTE_IDX_CREATE_SCRIPT;
    protected static String TASK_IDX_CREATE_SCRIPT;
    protected static String TOPIC_IDX_CREATE_SCRIPT;
    protected static String TABLE_DELETE_SCRIPT;
    protected static String INDEX_DELETE_SCRIPT;
    protected static String NOTE_IDX_DEL_SCRIPT;
    protected static String TASK_IDX_DEL_SCRIPT;
    protected static String TOPIC_IDX_DEL_SCRIPT;

    /**
     * Binds one argument, the activity id, so whereArgs must hold exactly one string.
     */
    protected final static String TASK_WHERE_CLAUSE = COLUMNS.activity_object_id.name() + " = ? ";
    /**
     * Binds two arguments in this order, activity id first and then note object id, and whereArgs
     * in the three-argument read follow the same order.
     */
    protected final static String TASK_NOTE_WHERE_CLAUSE =
            COLUMNS.activity_object_id.name() + " = ? and " + COLUMNS.object_id.name() + " = ? ";

    protected static String[] TABLE_CREATION_SCRIPTS;
    protected static String[] TABLE_DELETION_SCRIPTS;
    protected static String[] COLUMN_NAMES;

    static {

        // Each column contributes its name, type and constraints. The datatype strings carry their
        // own spaces, so _id yields "_id INTEGER  unique not null ". Since createContentValues
        // never puts _id, SQLite fills the INTEGER primary key on insert.
        TABLE_CREATE_SCRIPT =
                "create table " + TABLE_NAME + " (" + COLUMNS._id + COLUMNS._id.datatype() + COLUMNS._id.constraints()

                + ", " + COLUMNS.object_id + COLUMNS.object_id.datatype() + COLUMNS.object_id.constraints()
                + ", " + COLUMNS.topic_id + COLUMNS.topic_id.datatype() + COLUMNS.topic_id.constraints()
                + ", " + COLUMNS.topic_name + COLUMNS.topic_name.datatype() + COLUMNS.topic_name.constraints()
                + ", " + COLUMNS.raw_text + COLUMNS.raw_text.datatype() + COLUMNS.raw_text.constraints()
                + ", " + COLUMNS.text + COLUMNS.text.datatype() + COLUMNS.text.constraints()
                + ", " + COLUMNS.activity_object_id + COLUMNS.activity_object_id.datatype() + COLUMNS.activity_object_id.constraints()

                + ",  PRIMARY KEY (" + COLUMNS._id + " ASC)" + ")";
        
        INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS._id + ")";

        NOTE_IDX_CREATE_SCRIPT =
                "create index " + NOTE_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.object_id + ")";

        TASK_IDX_CREATE_SCRIPT =
                "create index " + TASK_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.activity_object_id + ")";

        TOPIC_IDX_CREATE_SCRIPT =
                "create index " + TOPIC_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.topic_id + ")";

        TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
        INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
        NOTE_IDX_DEL_SCRIPT = "drop index " + NOTE_IDX_NAME;
        TASK_IDX_DEL_SCRIPT = "drop index " + TASK_IDX_NAME;
        TOPIC_IDX_DEL_SCRIPT = "drop index " + TOPIC_IDX_NAME;

        // The table script comes first because each index script needs the table to exist.
        TABLE_CREATION_SCRIPTS = new String[] { TABLE_CREATE_SCRIPT, INDEX_CREATE_SCRIPT, NOTE_IDX_CREATE_SCRIPT,
            TASK_IDX_CREATE_SCRIPT, TOPIC_IDX_CREATE_SCRIPT };

        // This is the reverse of the creation order, so every index is dropped before its table.
        TABLE_DELETION_SCRIPTS = new String[] { TOPIC_IDX_DEL_SCRIPT, TASK_IDX_DEL_SCRIPT, NOTE_IDX_DEL_SCRIPT,
            INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT };

        // Names follow enum declaration order, so cursor column i from a query using this array is
        // COLUMNS ordinal i, which getTaskNote relies on through index().
        COLUMN_NAMES = new String[COLUMNS.values().length];
        for (int i = 0; i < COLUMNS.values().length; i++) {
            COLUMN_NAMES[i] = COLUMNS.values()[i].name();
        }

    }

    /**
     * Check whether a TaskNote with the same activity id and object id is already stored
     */
    private boolean taskNoteExists(TaskNote aTaskNote) {

        // Goes through the overload that opens its own database, so a zero or null id in either
        // field reports false without touching the table.
        TaskNote oldTaskNote = read(aTaskNote.getActivityObjectId(), aTaskNote.getObjectId());

        return (oldTaskNote != null);
    }

    /**
     * Wraps the database-taking create in its own transaction. A null or empty list returns false
     * before any database is opened.
     */
    public boolean create(List<TaskNote> theEntities) {

        if (theEntities == null || theEntities.isEmpty()) {
            return false;
        }

        SQLiteDatabase db = null;
        boolean result = false;
        try {
            db = DAOUtil.getDatabase();
            // The transaction is marked successful only when every note was stored or already
            // present. Ending it without that mark undoes inserts made before a failure, so a
            // partly failed list leaves the table unchanged.
            db.beginTransactionNonExclusive();
            result = create(theEntities, db);
            if (result) {
                db.setTransactionSuccessful();
            }

        } finally {
            DAOUtil.endTransactionAndClose(db);
        }

        return result;
    }

    /**
     * Convert Java object to SQLite row ContentValues
     */
    protected EncryptedContentValues createContentValues(TaskNote aTaskNote) {
        // Sized to the column count. _id is never put, so the database assigns it.
        EncryptedContentValues cv = new EncryptedContentValues(COLUMNS.values().length);

        cv.put(COLUMNS.object_id.name(), aTaskNote.getObjectId());
        cv.put(COLUMNS.topic_id.name(), aTaskNote.getTopicId());
        cv.put(COLUMNS.topic_name.name(), aTaskNote.getTopicName());
        cv.put(COLUMNS.raw_text.name(), aTaskNote.getRawText());
        cv.put(COLUMNS.text.name(), aTaskNote.getText());
        cv.put(COLUMNS.activity_object_id.name(), aTaskNote.getActivityObjectId());

        return cv;
    }

    /**
     * Store a single TaskNote
     */
    protected boolean createTaskNote(TaskNote aTaskNote, SQLiteDatabase theDB) {
        boolean result = false;

        EncryptedContentValues cv = createContentValues(aTaskNote);

        try {
            // object_id is unique across the whole table. A second note with an object id already
            // stored, even under another activity, breaks that constraint, and CONFLICT_ROLLBACK
            // rolls back the enclosing transaction. The failure shows up either as a -1 return or
            // as an SQLException caught below, and both leave result false.
            if (theDB.insertWithOnConflict(TABLE_NAME, null, cv.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK) > -1) {
                result = true;
            } else {
                new StringBuilder().append( "TaskNote storage failed for Task ").append( aTaskNote.getActivityObjectId());
            }
        } catch (SQLException ex) {
            new StringBuilder().append( "Error while storing Task Notes ").append( aTaskNote.getTopicName()).append( " for Task ").append( aTaskNote.getActivityObjectId());
        }

        return result;
    }

    /**
     * Removes every stored note using a database it opens itself, and closes it in the finally
     * block before any SQLException reaches the caller.
     */
    public void delete() {
        SQLiteDatabase db = DAOUtil.getDatabase();

        try {
            // SQL errors from the delete are passed on to the caller.
            delete(db);
        } catch (SQLException ex) {
            throw ex;
        } finally {
            DAOUtil.close(db);
        }

    }

    @Override
    public String[] getCreateScripts() {
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts() {
        return TABLE_DELETION_SCRIPTS;
    }

    /**
     * Build java TaskNote object from SQlit cursor
     */
    protected TaskNote getTaskNote(Cursor theCursor) {
        // Reads by position, so the cursor must list its columns in COLUMN_NAMES order, as both
        // queries in this class do.
        TaskNote aTaskNote = new TaskNote();

        aTaskNote.set_ID(theCursor.getLong(COLUMNS._id.index()));
        aTaskNote.setObjectId(theCursor.getLong(COLUMNS.object_id.index()));
        aTaskNote.setTopicId(theCursor.getLong(COLUMNS.topic_id.index()));
        aTaskNote.setTopicName(theCursor.getString(COLUMNS.topic_name.index()));
        aTaskNote.setRawText(theCursor.getString(COLUMNS.raw_text.index()));
        aTaskNote.setText(theCursor.getString(COLUMNS.text.index()));
        aTaskNote.setActivityObjectId(theCursor.getLong(COLUMNS.activity_object_id.index()));

        return aTaskNote;
    }

    /**
     * Read all the TaskNotes related to a Task with given activity id
     */
    public List<TaskNote> read(Long theActivityObjectId) {
        // The empty list is immutable, so callers must copy it before adding notes when nothing
        // was found.
        List<TaskNote> taskNotes = Collections.emptyList();

        // An id of 0 is treated like null and returns the empty list without opening the database.
        if (theActivityObjectId == null || theActivityObjectId == 0) {
            return taskNotes;
        }

        SQLiteDatabase db = DAOUtil.getDatabase();

        try {
            taskNotes = read(theActivityObjectId, db);
        } finally {
            DAOUtil.close(db);
        }

        return taskNotes;

    }

    /**
     * With no where clause every row is removed. The count is only used when debug output is
     * enabled.
     */
    public void delete(SQLiteDatabase db) {
        // delete all TaskNotes

        int count = db.delete(TABLE_NAME, null, null);

        if (TeamMemberApplication.isDebugEnabled()) {
            new StringBuilder().append( count ).append( " TaskNotes deleted");
        }

    }

    /**
     * Unlike the wrapper, this overload does not screen out 0 and will run a query for activity 0.
     */
    public List<TaskNote> read(Long theActivityObjectId, SQLiteDatabase db) {
        List<TaskNote> result = Collections.emptyList();

        // A missing database raises SQLException instead of failing later inside query.
        if (db == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }

        if (theActivityObjectId == null) {
            return result;
        }

        String whereClause = TASK_WHERE_CLAUSE;
        String[] whereArgs = new String[] { String.valueOf(theActivityObjectId) };

        Cursor cs = null;
        try {
            cs = db.query(TABLE_NAME, COLUMN_NAMES, whereClause, whereArgs, // selection,
                                                                            // selectionArgs
                    null, // groupBy
                    null, // having
                    null); // orderby

            // The decrypting wrapper and the presized list are only created when at least one row
            // matched. For example, three matching notes yield an ArrayList of capacity 3, filled
            // in cursor order.
            if (cs != null && cs.getCount() > 0) {
                cs = new DataDecryptingCursor(cs);

                result = new ArrayList<TaskNote>(cs.getCount());
                while (cs.moveToNext()) {
                    TaskNote aTaskNote = getTaskNote(cs);
                    result.add(aTaskNote);
                }

            }

        } catch (DataDecryptionFailedException ex) {
            // decryption failures are passed on to the caller
            throw ex;
        } catch (SQLException ex) {
            new StringBuilder().append( "Error while loading Task Notes for Task ").append( theActivityObjectId);
            throw ex;
        } finally {
            DAOUtil.close(cs);
        }

        return result;

    }

    /**
     * Inserts the notes one by one into a database the caller owns. It returns true only if every
     * note ends up stored.
     */
    public boolean create(List<TaskNote> theEntities, SQLiteDatabase db) {
        // most probably create is being called directly
        // so let's check to potentially avoid re-inserting existing record

        if (db == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }

        boolean result = false;
        if (theEntities == null || theEntities.isEmpty()) {
            return result;
        }
        for (TaskNote aTaskNote : theEntities) {

            // The lookup uses the same database handle, so within one transaction it also sees
            // notes inserted earlier in this loop.
            TaskNote exists = read(aTaskNote.getActivityObjectId(), aTaskNote.getObjectId(), db);

            // A note already stored for this activity counts as success and is left as stored,
            // never updated. A read that hits an SQLException passes it on, so no insert is
            // attempted for it.
            result = exists != null ? true : createTaskNote(aTaskNote, db);
            // With three notes where the second fails, the first stays inserted, the third is
            // never tried, and false is returned. The wrapping create then rolls the first one
            // back.
            if (!result) {
                // stop at first failure
                break;
            }
        }
        return result;
    }

    /**
     * Remove all TaskNotes of the given Task
     */
    public void delete(Long theActivityObjectId, SQLiteDatabase db) {
        // delete all TaskNotes associated with this Task

        int count =
                db.delete(TABLE_NAME, TASK_WHERE_CLAUSE, new String[] { String.valueOf(theActivityObjectId) });

        // Runs only when debug output is enabled, so the count costs nothing otherwise.
        if (TeamMemberApplication.isDebugEnabled()) {
            new StringBuilder().append( count ).append( " TaskNotes deleted");
        }

    }

    /**
     * Read the taskNote with the given tasknoteid and activity id
     */
    public TaskNote read(Long theActivityObjectId, Long theObjectIdId) {
        // A zero or null id in either position returns null without opening a database.
        if (theActivityObjectId == null || theActivityObjectId == 0
                || theObjectIdId == null || theObjectIdId == 0) {
            return null;
        }

        SQLiteDatabase db = DAOUtil.getDatabase();

        try {
            return read(theActivityObjectId, theObjectIdId, db);
        } finally {
            DAOUtil.close(db);
        }

    }

    /**
     * Read the taskNote with the given tasknoteid and activity id
     */
    public TaskNote read(Long theActivityObjectId, Long theObjectIdId, SQLiteDatabase db) {

        // A null database raises SQLException before the ids are checked.
        if (db == null) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }

        TaskNote result = null;

        if (theActivityObjectId == null || theActivityObjectId == 0) {
            return result;
        }

        if (theObjectIdId == null || theObjectIdId == 0) {
            return result;
        }

        String whereClause = TASK_NOTE_WHERE_CLAUSE;
        // The argument order must match TASK_NOTE_WHERE_CLAUSE, activity id first.
        String[] whereArgs =
                new String[] { String.valueOf(theActivityObjectId), String.valueOf(theObjectIdId) };

        Cursor cs = null;
        try {
            cs = db.query(TABLE_NAME, COLUMN_NAMES, whereClause, whereArgs, // selection,
                                                                            // selectionArgs
                    null, // groupBy
                    null, // having
                    null); // orderby

            if (cs != null) {
                // When more than one row matches, null is returned instead of picking one. Callers
                // therefore treat the note as absent, and create would try to insert it.
                if (cs.getCount() > 1) {
                    // logically, this should never happen at all
                    new StringBuilder().append( "Multiple TaskNote records returned for Activity ").append( theActivityObjectId).append( " and TaskNote Object Id").append( theObjectIdId);

                    return result;
                }
                // No matching row also yields null, which create reads as "not yet stored".
                if (cs.getCount() != 1) {
                    return result;
                }

                // Wrapped only once a single row is certain; a DataDecryptionFailedException from
                // reading it reaches the caller, as do other SQL errors.
                cs = new DataDecryptingCursor(cs);

                // found one
                cs.moveToFirst();

                // Built from the only row, positioned by moveToFirst above.
                result = getTaskNote(cs);

            }

        } catch (DataDecryptionFailedException ex) {
            // decryption failures are passed on to the caller
            throw ex;
        } catch (SQLException ex) {
            new StringBuilder().append( "Error while loading Task Note for Task ").append( theActivityObjectId).append( " and TaskNote ObjectId ").append( theObjectIdId);
            throw ex;
        } finally {
            DAOUtil.close(cs);
        }

        return result;

    }

    /**
     * Declaration order drives index() and COLUMN_NAMES. A new column must also be added to the
     * create script, to createContentValues and to getTaskNote.
     */
    protected enum COLUMNS implements Column {
        /**
         * Also named as the primary key in the create script.
         */
        _id(" INTEGER ", " unique not null "),

        /**
         * Unique over the whole table, not per activity, so one object id can be stored only once.
         */
        object_id(" INTEGER ", " unique not null "),
        topic_id(" INTEGER ", " not null "),
        topic_name(" TEXT ", " not null "),
        raw_text(" TEXT ", " not null "),
        text(" TEXT ", " not null "),
        activity_object_id(" INTEGER ", " not null "),;

        private COLUMNS(String theDatatype, String theConstaints) {
            this.datatype = theDatatype;
            this.constraints = theConstaints;
        }

        private String datatype;
        private String constraints;

        @Override
        public String constraints() {
            return this.constraints;
        }

        @Override
        public String datatype() {
            return this.datatype;
        }

        @Override
        public int index() {
            // The ordinal equals the column's position in COLUMN_NAMES, and therefore in every
            // cursor built from it.
            return this.ordinal();
        }

        @Override
        public String toString() {
            // Returning the bare name lets the scripts concatenate constants directly, as in
            // "create index ... (_id)".
            return this.name();
        }
    }

}
