/*
 * Maps rows of a SQLite task table to and from BaseTask objects, covering the schema scripts,
 * inserts, queries, diff-based updates and a few single-column updates. The COLUMNS enum supplies
 * every column's name, type and constraint, and its order sets both the projection from
 * getColumnNames and the cursor index that populateTask reads each value from. Writes go through
 * EncryptedContentValues, built either from a whole task by createContentValues or from the
 * differences between a task and its stored copy. Reads wrap each query cursor in a
 * DataDecryptingCursor before populateTask turns its rows into tasks. Most public methods come in
 * pairs: one takes an open database and leaves it open, and the other gets one from DAOUtil and
 * closes it in a finally block. Several read paths pass DataDecryptionFailedException on, while
 * read(), read(String), readActivity and readactivityObjectId swallow every exception and return
 * null.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskDAO implements Persistor {

    private static final String TAG = "TaskDAO";
    // table to create
    protected static final String TABLE_NAME = "task";

    /**
     * Names of the five indexes; both the create and the drop statements below are built from
     * these constants, so renaming one keeps the two script arrays consistent.
     */
    protected static final String INDEX_NAME = "task_idx";

    protected static final String PRJ_IDX_NAME = "task_prj_idx";

    protected static final String TASK_IDX_NAME = "task_task_idx";

    protected static final String ACTIVITY_IDX_NAME = "task_activity_idx";

    protected static final String ASSIGNMENT_IDX_NAME = "task_assignment_idx";

    // where clauses

    protected static final String PRJ_WHERE_CLAUSE =
            COLUMNS.project_id.name() + " = ? ";

    /**
     * object_id is declared unique, so this clause matches at most one row; read(Long,
     * SQLiteDatabase) treats any count other than one as no task, and the completion and flag
     * updates require exactly one changed row.
     */
    protected static final String OBJECT_ID_WHERE_CLAUSE =
            COLUMNS.object_id.name() + " = ? ";

    /**
     * An activity can occupy several rows, one per assignment, as updateUnreadCommentCount and
     * getAssignmentsOfActivity show, and this pair of ids picks a single one; arguments are bound
     * in the order activity id, then assignment id.
     */
    public static final String UNIQUE_OBJECT_ID_WHERE_CLAUSE =
            COLUMNS.activity_object_id.name() + " = ? AND " + COLUMNS.assignment_object_id.name() + " = ?";

    /**
     * Matches the local primary key; update(BaseTask, SQLiteDatabase) finds its target row this
     * way, so the task must carry the _id it was read with.
     */
    protected static final String ID_WHERE_CLAUSE =
            COLUMNS._id.name() + " = ? ";

    /**
     * Matches every row of an activity whatever its assignment: readActivity keeps only the first
     * match, while updateUnreadCommentCount and getAssignmentsOfActivity act on all of them.
     */
    protected static final String ACTIVITY_OBJECT_ID_WHERE_CLAUSE =
            COLUMNS.activity_object_id.name() + " = ?";

    // Task rows without an assignment

    protected static final String ACTIVITY_OBJECT_ID_CLAUSE =
            COLUMNS.activity_object_id.name() + " = ? AND " + COLUMNS.assignment_object_id.name() + " IS NULL";

    /**
     * Template for read(Set, SQLiteDatabase), which overwrites this shared static field on each
     * call, first resetting it to this text and then replacing the placeholder with the joined
     * ids; the placeholder is never bound as a query argument.
     */
    protected static String OBJECT_ID_IN_CLAUSE =
            COLUMNS.activity_object_id.name() + " IN (?) ";

    /**
     * Each column contributes name, datatype and constraints concatenated, e.g. "_id" + " INTEGER
     * " + " not null " gives "_id INTEGER  not null ", and a table-level primary key on _id closes
     * the statement. Reads pick columns by name through getColumnNames, so the order here need not
     * follow the enum, but every enum constant needs an entry here or any query that projects it
     * fails on the missing column.
     */
    protected //Preparing table create script.
    static String TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME +
            " ("

            + COLUMNS._id.name() +
            COLUMNS._id.datatype() +
            COLUMNS._id.constraints()

            + ", " + COLUMNS.activity_id.name() +
            COLUMNS.activity_id.datatype() +
            COLUMNS.activity_id.constraints()

            + ", " + COLUMNS.activity_name.name() +
            COLUMNS.activity_name.datatype() +
            COLUMNS.activity_name.constraints()

            + ", " + COLUMNS.activity_object_id.name() +
            COLUMNS.activity_object_id.datatype() +
            COLUMNS.activity_object_id.constraints()

            + ", " + COLUMNS.actual_finish_date.name() +
            COLUMNS.actual_finish_date.datatype() +
            COLUMNS.actual_finish_date.constraints()

            + ", " + COLUMNS.actual_regular_units.name() +
            COLUMNS.actual_regular_units.datatype() +
            COLUMNS.actual_regular_units.constraints()

            + ", " + COLUMNS.actual_start_date.name() +
            COLUMNS.actual_start_date.datatype() +
            COLUMNS.actual_start_date.constraints()

            + ", " + COLUMNS.actual_units.name() +
            COLUMNS.actual_units.datatype() +
            COLUMNS.actual_units.constraints()

            + ", " + COLUMNS.completed.name() +
            COLUMNS.completed.datatype() +
            COLUMNS.completed.constraints()

            + ", " + COLUMNS.created_from.name() +
            COLUMNS.created_from.datatype() +
            COLUMNS.created_from.constraints()

            + ", " + COLUMNS.finish_date.name() +
            COLUMNS.finish_date.datatype() +
            COLUMNS.finish_date.constraints()

            + ", " + COLUMNS.flagged.name() +
            COLUMNS.flagged.datatype() +
            COLUMNS.flagged.constraints()

            + ", " + COLUMNS.hours_to_day_factor.name() +
            COLUMNS.hours_to_day_factor.datatype() +
            COLUMNS.hours_to_day_factor.constraints()

            + ", " + COLUMNS.starring_allowed.name() +
            COLUMNS.starring_allowed.datatype() +
            COLUMNS.starring_allowed.constraints()

            + ", " + COLUMNS.object_id.name() +
            COLUMNS.object_id.datatype() +
            COLUMNS.object_id.constraints()

            + ", " + COLUMNS.original_checksum.name() +
            COLUMNS.original_checksum.datatype() +
            COLUMNS.original_checksum.constraints()

            + ", " + COLUMNS.percent_complete.name() +
            COLUMNS.percent_complete.datatype() +
            COLUMNS.percent_complete.constraints()

            + ", " + COLUMNS.planned_finish_date.name() +
            COLUMNS.planned_finish_date.datatype() +
            COLUMNS.planned_finish_date.constraints()

            + ", " + COLUMNS.planned_start_date.name() +
            COLUMNS.planned_start_date.datatype() +
            COLUMNS.planned_start_date.constraints()

            + ", " + COLUMNS.planned_units.name() +
            COLUMNS.planned_units.datatype() +
            COLUMNS.planned_units.constraints()

            + ", " + COLUMNS.primary_resource.name() +
            COLUMNS.primary_resource.datatype() +
            COLUMNS.primary_resource.constraints()

            + ", " + COLUMNS.project_id.name() +
            COLUMNS.project_id.datatype() +
            COLUMNS.project_id.constraints()

            + ", " + COLUMNS.project_name.name() +
            COLUMNS.project_name.datatype() +
            COLUMNS.project_name.constraints()

            + ", " + COLUMNS.project_object_id.name() +
            COLUMNS.project_object_id.datatype() +
            COLUMNS.project_object_id.constraints()

            + ", " + COLUMNS.remaining_duration.name() +
            COLUMNS.remaining_duration.datatype() +
            COLUMNS.remaining_duration.constraints()

            + ", " + COLUMNS.remaining_early_finish_date.name() +
            COLUMNS.remaining_early_finish_date.datatype() +
            COLUMNS.remaining_early_finish_date.constraints()

            + ", " + COLUMNS.remaining_early_start_date.name() +
            COLUMNS.remaining_early_start_date.datatype() +
            COLUMNS.remaining_early_start_date.constraints()

            + ", " + COLUMNS.remaining_units.name() +
            COLUMNS.remaining_units.datatype() +
            COLUMNS.remaining_units.constraints()

            + ", " + COLUMNS.staffed_remaining_units.name() +
            COLUMNS.staffed_remaining_units.datatype() +
            COLUMNS.staffed_remaining_units.constraints()

            + ", " + COLUMNS.start_date.name() +
            COLUMNS.start_date.datatype() +
            COLUMNS.start_date.constraints()

            + ", " + COLUMNS.started.name() +
            COLUMNS.started.datatype() +
            COLUMNS.started.constraints()

            + ", " + COLUMNS.unread_comment_count.name() +
            COLUMNS.unread_comment_count.datatype() +
            COLUMNS.unread_comment_count.constraints()

            + ", " + COLUMNS.wbs_name.name() +
            COLUMNS.wbs_name.datatype() +
            COLUMNS.wbs_name.constraints()

            + ", " + COLUMNS.wbs_name_path.name() +
            COLUMNS.wbs_name_path.datatype() +
            COLUMNS.wbs_name_path.constraints()

            + ", " + COLUMNS.wbs_object_id.name() +
            COLUMNS.wbs_object_id.datatype() +
            COLUMNS.wbs_object_id.constraints()

            + ", " + COLUMNS.activity_status.name() +
            COLUMNS.activity_status.datatype() +
            COLUMNS.activity_status.constraints()

            + ", " + COLUMNS.activity_type.name() +
            COLUMNS.activity_type.datatype() +
            COLUMNS.activity_type.constraints()

            + ", " + COLUMNS.actual_non_labor_units.name() +
            COLUMNS.actual_non_labor_units.datatype() +
            COLUMNS.actual_non_labor_units.constraints()

            + ", " + COLUMNS.expected_finish_date.name() +
            COLUMNS.expected_finish_date.datatype() +
            COLUMNS.expected_finish_date.constraints()

            + ", " + COLUMNS.percent_complete_type.name() +
            COLUMNS.percent_complete_type.datatype() +
            COLUMNS.percent_complete_type.constraints()

            + ", " + COLUMNS.primary_resource_object_id.name() +
            COLUMNS.primary_resource_object_id.datatype() +
            COLUMNS.primary_resource_object_id.constraints()

            + ", " + COLUMNS.remaining_non_labor_units.name() +
            COLUMNS.remaining_non_labor_units.datatype() +
            COLUMNS.remaining_non_labor_units.constraints()

            + ", " + COLUMNS.assignment_object_id.name() +
            COLUMNS.assignment_object_id.datatype() +
            COLUMNS.assignment_object_id.constraints()

            + ", " + COLUMNS.remaining_finish_date.name() +
            COLUMNS.remaining_finish_date.datatype() +
            COLUMNS.remaining_finish_date.constraints()

            + ", " + COLUMNS.activity_actual_finish_date.name() +
            COLUMNS.activity_actual_finish_date.datatype() +
            COLUMNS.activity_actual_finish_date.constraints()

            + ", " + COLUMNS.review_required.name() +
            COLUMNS.review_required.datatype() +
            COLUMNS.review_required.constraints()


            + ",  PRIMARY KEY (" + COLUMNS._id.name() + " ASC))";

    /**
     * Index statements run after the table statement in TABLE_CREATION_SCRIPTS; each covers one
     * column, e.g. this one yields "create index task_idx on task (_id)".
     */
    protected static String INDEX_CREATE_SCRIPT = "create index " +
            INDEX_NAME + " on " + TABLE_NAME + " (" + COLUMNS._id.name() + ")";

    /**
     * Covers the project_id filter used by read(String, SQLiteDatabase).
     */
    protected static String PRJ_IDX_CREATE_SCRIPT = "create index " +
            PRJ_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.project_id.name() + ")";

    /**
     * Covers object_id, the column used by read(Long, SQLiteDatabase) and by the completion and
     * flag updates.
     */
    protected static String TASK_IDX_CREATE_SCRIPT = "create index " +
            TASK_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.object_id.name() + ")";

    protected static String ACTIVITY_IDX_CREATE_SCRIPT = "create index " +
            ACTIVITY_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.activity_id.name() + ")";

    /**
     * Covers assignment_object_id, which appears in the two-column clause and in the IS NULL
     * clause.
     */
    protected static String ASSIGNMENT_IDX_CREATE_SCRIPT = "create index " +
            ASSIGNMENT_IDX_NAME + " on " + TABLE_NAME + " (" + COLUMNS.assignment_object_id.name() + ")";
    /**
     * An instance field, so a subclass override of getTableCreationScript takes effect; the
     * initializer runs during construction before any subclass field initializers, so an override
     * must not depend on subclass instance fields. The table statement comes first because every
     * index refers to the table.
     */
    protected String TABLE_CREATION_SCRIPTS[] = {getTableCreationScript(),
            INDEX_CREATE_SCRIPT, PRJ_IDX_CREATE_SCRIPT, TASK_IDX_CREATE_SCRIPT, ACTIVITY_IDX_CREATE_SCRIPT,ASSIGNMENT_IDX_CREATE_SCRIPT};


    // Deletion scripts.
    protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;

    protected static String PRJ_IDX_DEL_SCRIPT = "drop index " +
            PRJ_IDX_NAME;

    protected static String TASK_IDX_DEL_SCRIPT = "drop index " +
            TASK_IDX_NAME;

    protected static String ACTIVITY_IDX_DEL_SCRIPT = "drop index " +
            ACTIVITY_IDX_NAME;

    protected static String ASSIGNMENT_IDX_DEL_SCRIPT = "drop index " +
            ASSIGNMENT_IDX_NAME;

    protected static String INDEX_DELETE_SCRIPT = "drop index " +
            INDEX_NAME;


    /**
     * Indexes are dropped before the table, the reverse of creation; the statements have no "if
     * exists", so they expect every object to be present when run.
     */
    protected static String[] TABLE_DELETION_SCRIPTS = {ASSIGNMENT_IDX_DEL_SCRIPT, ACTIVITY_IDX_DEL_SCRIPT, TASK_IDX_DEL_SCRIPT,
            PRJ_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT};


    /**
     * Per-instance cache filled on first use by getColumnNames and returned as the same array
     * afterwards.
     */
    protected String COLUMN_NAMES[] = null;


    /**
     * Each constant holds its SQL type and constraint text, and its ordinal doubles as the cursor
     * column index because getColumnNames projects columns in this same order. Code that queries
     * with a different projection has to use its own indexes, as getAssignmentsOfActivity does
     * with index 0.
     */
    protected static enum COLUMNS implements Column {
        /**
         * createContentValues omits this column when the task has no _id, so the database supplies
         * the key on insert.
         */
        _id(" INTEGER ", " not null "),
        activity_id(" TEXT ", " not null "),
        activity_name(" TEXT ", " not null "),
        activity_object_id(" INTEGER ", " not null "),
        actual_finish_date(" TEXT ", ""),
        actual_regular_units(" REAL ", " not null "),
        actual_start_date(" TEXT ", ""),
        actual_units(" REAL ", " not null "),
        /**
         * Boolean values are stored by Android's SQLite binding as 1 or 0, and populateTask reads
         * them back by comparing the integer with 1.
         */
        completed(" BOOLEAN ", " not null "),
        /**
         * Holds the name() of a BaseTask.TaskSource constant; populateTask converts it with
         * valueOf, which throws IllegalArgumentException for a stored name that matches no
         * constant.
         */
        created_from(" TEXT ", " not null "),
        /**
         * Dates are stored as text written by BaseTask.sdf.format and parsed back with the same
         * formatter, so the text must keep that formatter's pattern.
         */
        finish_date(" TEXT ", " not null "),
        flagged(" BOOLEAN ", " not null "),
        hours_to_day_factor(" REAL ", " not null "),
        starring_allowed(" BOOLEAN ", " not null "),
        /**
         * Unique, so inserting a second row with the same object_id violates the constraint and
         * create(BaseTask, SQLiteDatabase) returns false.
         */
        object_id(" INTEGER ", " unique not null "),
        original_checksum(" TEXT ", " "),
        percent_complete(" REAL ", " not null "),
        planned_finish_date(" TEXT ", " not null "),
        planned_start_date(" TEXT ", " not null "),
        planned_units(" REAL ", " not null "),
        primary_resource(" BOOLEAN ", " not null "),
        /**
         * read(String, SQLiteDatabase) compares this column with the output of
         * DAOUtil.encryptString for the requested project id.
         */
        project_id(" TEXT ", " not null "),
        project_name(" TEXT ", " not null "),
        project_object_id(" INTEGER ", " not null "),
        remaining_duration(" REAL ", " "),
        remaining_early_finish_date(" TEXT ", " "),
        remaining_early_start_date(" TEXT ", " "),
        remaining_units(" REAL ", " not null "),
        staffed_remaining_units(" REAL ", " not null "),
        start_date(" TEXT ", " not null "),
        started(" BOOLEAN ", " not null "),
        unread_comment_count(" INTEGER ", " not null "),
        wbs_name(" TEXT ", " not null "),
        wbs_name_path(" TEXT ", " "),
        wbs_object_id(" INTEGER ", " not null "),

        // Additional columns for Assignments

        activity_status(" TEXT ", ""),
        /**
         * From here on the columns accept NULL; the ones populateTask reads are checked with
         * isNull first, and createContentValues writes them only when the task's value is
         * non-null.
         */
        activity_type(" TEXT ", ""),
        actual_non_labor_units(" REAL ", ""),
        expected_finish_date(" TEXT ", ""),
        percent_complete_type(" TEXT ", ""),
        primary_resource_object_id(" INTEGER ", ""),
        remaining_non_labor_units(" REAL ", ""),
        activity_actual_finish_date(" TEXT ", " "),
        review_required(" BOOLEAN ", " "),
        /**
         * NULL marks a row with no assignment; ACTIVITY_OBJECT_ID_CLAUSE selects exactly such
         * rows, and updateTask and updateRejectedTask pick that clause when the task's assignment
         * id is null.
         */
        assignment_object_id(" INTEGER ", ""),
        remaining_finish_date(" TEXT ", "");

        // column datatype
        private String datatype;
        // column constraints
        private String constraints;

        COLUMNS(String datatype, String constraints) {
            this.datatype = datatype;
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

        /**
         * Position in the getColumnNames projection, e.g. _id is 0 and activity_object_id is 3.
         */
        @Override
        public int index() {
            return this.ordinal();
        }
    }

    /**
     * Called from the TABLE_CREATION_SCRIPTS initializer during construction; subclasses may
     * return a different table statement here.
     */
    protected String getTableCreationScript() {
        return TABLE_CREATE_SCRIPT;
    }


    /**
     * Built once per instance, e.g. entry 0 is "_id" and entry 3 is "activity_object_id"; later
     * calls return the same array, so callers must not modify it.
     */
    protected String[] getColumnNames() {

        if (COLUMN_NAMES == null) {
            COLUMN_NAMES = new String[COLUMNS.values().length];
            for (int i = 0; i < COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = COLUMNS.values()[i].name();
            }
        }
        return COLUMN_NAMES;
    }


    /**
     * Creates the task instance to be used in populate task
     */
    protected BaseTask getTaskInstance() {
        // Factory hook: populateTask fills whatever this returns, so a subclass returning a
        // BaseTask subtype has rows read into that subtype.
        return new BaseTask();
    }

    /**
     * Builds a task from the current row of the cursor
     */
    protected BaseTask populateTask(Cursor c) {
        // create instance of the task using the getTaskInstance method.
        BaseTask task = getTaskInstance();
        // Reads by ordinal, which requires the cursor's projection to be getColumnNames(); a
        // cursor with fewer or reordered columns would put values into the wrong fields.
        task.set_ID(c.getLong(COLUMNS._id.index()));
        task.setActivityId(c.getString(COLUMNS.activity_id.index()));
        task.setActivityName(c.getString(COLUMNS.activity_name.index()));
        task.setActivityObjectId(c.getLong(
                COLUMNS.activity_object_id.index()));

        // Actual finish Date may be null
        if (!c.isNull(COLUMNS.actual_finish_date.index())) {
            // Text that BaseTask.sdf cannot parse leaves the date null instead of failing the
            // whole row; the other date blocks below follow the same rule.
            try {
                task.setActualFinishDate(BaseTask.sdf.parse(
                        c.getString(COLUMNS.actual_finish_date.index())));
            } catch (java.text.ParseException e) {
                task.setActualFinishDate(null);
            }
        }
        task.setActualRegularUnits(c.getDouble(
                COLUMNS.actual_regular_units.index()));

        // Actual Start Date may be null
        if (!c.isNull(COLUMNS.actual_start_date.index())) {
            try {
                task.setActualStartDate(BaseTask.sdf.parse(
                        c.getString(COLUMNS.actual_start_date.index())));
            } catch (java.text.ParseException e) {
                task.setActualStartDate(null);
            }
        }
        task.setActualUnits(c.getDouble(COLUMNS.actual_units.index()));
        // Only the integer 1 counts as true; 0 and any other value give false.
        task.setCompleted(c.getInt(COLUMNS.completed.index()) == 1);
        // valueOf is not guarded, so an unknown stored name makes populateTask throw
        // IllegalArgumentException and the row is not returned.
        task.setCreatedFrom(BaseTask.TaskSource.valueOf(
                c.getString(COLUMNS.created_from.index())));

        // finish_date has no isNull check because the schema declares it not null; a parse failure
        // still yields a null date.
        try {
            task.setFinishDate(BaseTask.sdf.parse(c.getString(COLUMNS.finish_date.index())));
        } catch (java.text.ParseException e) {
            task.setFinishDate(null);
        }
        task.setFlagged(c.getInt(COLUMNS.flagged.index()) == 1);
        task.setHoursToDaysFactor(c.getDouble(COLUMNS.hours_to_day_factor.index()));
        task.setIsStarringAllowed(c.getInt(COLUMNS.starring_allowed.index()) == 1);
        // object_id is the key later used by getOriginalTask, so it must be read for diff-based
        // updates to find the stored row.
        task.setObjectId(c.getLong(COLUMNS.object_id.index()));
        // Copied as stored, including NULL, since the column allows it.
        task.setOriginalChecksum(c.getString(COLUMNS.original_checksum.index()));
        task.setPercentComplete(c.getDouble(COLUMNS.percent_complete.index()));

        try {
            task.setPlannedFinishDate(BaseTask.sdf.parse(c.getString(COLUMNS.planned_finish_date.index())));
        } catch (java.text.ParseException e) {
            task.setPlannedFinishDate(null);
        }

        try {
            task.setPlannedStartDate(BaseTask.sdf.parse(c.getString(COLUMNS.planned_start_date.index())));
        } catch (java.text.ParseException e) {
            task.setPlannedStartDate(null);
        }

        task.setPlannedUnits(c.getDouble(COLUMNS.planned_units.index()));
        task.setPrimaryResource(c.getInt(COLUMNS.primary_resource.index()) == 1);
        task.setProjectId(c.getString(COLUMNS.project_id.index()));
        task.setProjectName(c.getString(COLUMNS.project_name.index()));
        task.setProjectObjectId(c.getLong(COLUMNS.project_object_id.index()));
        task.setRemainingDuration(c.getDouble(COLUMNS.remaining_duration.index()));

        // Remaining Early Finish Date may be null
        if (!c.isNull(COLUMNS.remaining_early_finish_date.index())) {
            try {
                task.setRemainingEarlyFinishDate(BaseTask.sdf.parse(
                        c.getString(COLUMNS.remaining_early_finish_date.index())));
            } catch (java.text.ParseException e) {
                task.setRemainingEarlyFinishDate(null);
            }
        }

        // Remaining Early Start Date may be null
        if (!c.isNull(COLUMNS.remaining_early_start_date.index())) {
            try {
                task.setRemainingEarlyStartDate(BaseTask.sdf.parse(
                        c.getString(COLUMNS.remaining_early_start_date.index())));
            } catch (java.text.ParseException e) {
                task.setRemainingEarlyStartDate(null);
            }
        }

        task.setRemainingUnits(c.getDouble(COLUMNS.remaining_units.index()));
        task.setStaffedRemainingUnits(c.getDouble(COLUMNS.staffed_remaining_units.index()));

        try {
            task.setStartDate(BaseTask.sdf.parse(c.getString(COLUMNS.start_date.index())));
        } catch (java.text.ParseException e) {
            task.setStartDate(null);
        }

        task.setStarted(c.getInt(COLUMNS.started.index()) == 1);
        task.setUnreadCommentCount(c.getInt(COLUMNS.unread_comment_count.index()));
        task.setWbsName(c.getString(COLUMNS.wbs_name.index()));

        // WBS Path may be null
        if (!c.isNull(COLUMNS.wbs_name_path.index())) {
            // When the path is NULL the setter is not called, leaving the task's own initial value
            // in place.
            task.setWbsNamePath(c.getString(COLUMNS.wbs_name_path.index()));
        }
        task.setWbsObjectId(c.getLong(COLUMNS.wbs_object_id.index()));

        // Data specific to Assignments
        // Activity status may be null
        if (!c.isNull(COLUMNS.activity_status.index())) {
            // createContentValues writes the status with toString and this reads it back through
            // getStatus, so those two must stay inverse to each other.
            task.setActivityStatus(BaseTask.ActivityStatus.getStatus(
                    c.getString(COLUMNS.activity_status.index())));
        }

        // Activity type may be null
        if (!c.isNull(COLUMNS.activity_type.index())) {
            // Written with name() and read with valueOf; a stored name that matches no constant
            // throws here.
            task.setActivityType(BaseTask.ActivityType.valueOf(
                    c.getString(COLUMNS.activity_type.index())));
        }

        // Actual Non Labor units may be null
        if (!c.isNull(COLUMNS.actual_non_labor_units.index())) {
            task.setActualNonLaborUnits(c.getDouble(
                    COLUMNS.actual_non_labor_units.index()));
        }

        // Expected Finish Date may be null
        if (!c.isNull(COLUMNS.expected_finish_date.index())) {
            try {
                task.setExpectedFinishDate(BaseTask.sdf.parse(c.getString(
                        COLUMNS.expected_finish_date.index())));
            } catch (java.text.ParseException e) {
                task.setExpectedFinishDate(null);
            }
        }

        // Percent Complete Type may be null
        if (!c.isNull(COLUMNS.percent_complete_type.index())) {
            // Same name() and valueOf round trip as activity_type.
            task.setPercentCompleteType(BaseTask.PercentCompleteType.valueOf(c.getString(
                    COLUMNS.percent_complete_type.index())));
        }

        // Primary Resource Object ID may be null
        if (!c.isNull(COLUMNS.primary_resource_object_id.index())) {
            // Read as a long only when present, so a NULL does not turn into 0.
            task.setPrimaryResourceObjectId(c.getLong(
                    COLUMNS.primary_resource_object_id.index()));
        }

        // Remaining non labor units may be null
        if (!c.isNull(COLUMNS.remaining_non_labor_units.index())) {
            task.setRemainingNonLaborUnits(c.getDouble(
                    COLUMNS.remaining_non_labor_units.index()));
        }

        // Assignment Object id may be null
        if (!c.isNull(COLUMNS.assignment_object_id.index())) {
            // Left unset for rows without an assignment, which keeps the task's assignment id null
            // as the IS NULL clause expects.
            task.setAssignmentObjectId(c.getLong(
                    COLUMNS.assignment_object_id.index()));
        }

        // Same null and parse handling as the other optional dates.
        if(!c.isNull(COLUMNS.remaining_finish_date.index())) {
            try {
                task.setRemainingFinishDate(BaseTask.sdf.parse(c.getString(COLUMNS.remaining_finish_date.index())));
            } catch (java.text.ParseException e) {
                task.setRemainingFinishDate(null);
            }
        }

        return task;
    }


    /**
     * Builds the content values for inserting the task
     */
    protected EncryptedContentValues createContentValues(BaseTask task) {
        EncryptedContentValues cv = new EncryptedContentValues();

        // Present only when the task has one; otherwise the insert leaves _id to the database,
        // while a task read earlier with its _id reuses that key on insert.
        if (task.get_ID() != null) {
            cv.put(COLUMNS._id.name(), task.get_ID());
        }
        cv.put(COLUMNS.activity_id.name(), task.getActivityId());
        cv.put(COLUMNS.activity_name.name(), task.getActivityName());
        cv.put(COLUMNS.activity_object_id.name(), task.getActivityObjectId());

        // A null date is left out of the values rather than written as NULL, so the column takes
        // no value from this task.
        if (task.getActualFinishDate() != null) {
            cv.put(COLUMNS.actual_finish_date.name(),
                    BaseTask.sdf.format(task.getActualFinishDate()));
        }
        cv.put(COLUMNS.actual_regular_units.name(), task.getActualRegularUnits());

        if (task.getActualStartDate() != null) {
            cv.put(COLUMNS.actual_start_date.name(),
                    BaseTask.sdf.format(task.getActualStartDate()));
        }

        cv.put(COLUMNS.actual_units.name(), task.getActualUnits());
        // Boxed Boolean, stored by the binding as 1 or 0.
        cv.put(COLUMNS.completed.name(), task.isCompleted());

        // created_from is not null in the schema, so a task without a source cannot be inserted.
        if (task.getCreatedFrom() != null) {
            cv.put(COLUMNS.created_from.name(), task.getCreatedFrom().name());
        }

        // Finish, planned start, planned finish and start dates are not null in the schema, so a
        // task lacking any of them fails the insert.
        if (task.getFinishDate() != null) {
            cv.put(COLUMNS.finish_date.name(),
                    BaseTask.sdf.format(task.getFinishDate()));
        }
        cv.put(COLUMNS.flagged.name(), task.isFlagged());
        cv.put(COLUMNS.hours_to_day_factor.name(), task.getHoursToDaysFactor());
        cv.put(COLUMNS.starring_allowed.name(), task.isStarringAllowed());
        cv.put(COLUMNS.object_id.name(), task.getObjectId());
        // Written even when null, which the column allows.
        cv.put(COLUMNS.original_checksum.name(), task.getOriginalChecksum());
        cv.put(COLUMNS.percent_complete.name(), task.getPercentComplete());

        if (task.getPlannedFinishDate() != null) {
            cv.put(COLUMNS.planned_finish_date.name(), BaseTask.sdf.format(
                    task.getPlannedFinishDate()));
        }

        if (task.getPlannedStartDate() != null) {
            cv.put(COLUMNS.planned_start_date.name(), BaseTask.sdf.format(
                    task.getPlannedStartDate()));
        }

        cv.put(COLUMNS.planned_units.name(), task.getPlannedUnits());
        cv.put(COLUMNS.primary_resource.name(), task.isPrimaryResource());
        cv.put(COLUMNS.project_id.name(), task.getProjectId());
        cv.put(COLUMNS.project_name.name(), task.getProjectName());
        cv.put(COLUMNS.project_object_id.name(), task.getProjectObjectId());
        cv.put(COLUMNS.remaining_duration.name(), task.getRemainingDuration());

        if (task.getRemainingEarlyFinishDate() != null) {
            cv.put(COLUMNS.remaining_early_finish_date.name(),
                    BaseTask.sdf.format(task.getRemainingEarlyFinishDate()));
        }
        if (task.getRemainingEarlyStartDate() != null) {
            cv.put(COLUMNS.remaining_early_start_date.name(),
                    BaseTask.sdf.format(task.getRemainingEarlyStartDate()));
        }

        cv.put(COLUMNS.remaining_units.name(), task.getRemainingUnits());
        cv.put(COLUMNS.staffed_remaining_units.name(), task.getStaffedRemainingUnits());

        if (task.getStartDate() != null) {
            cv.put(COLUMNS.start_date.name(),
                    BaseTask.sdf.format(task.getStartDate()));
        }

        cv.put(COLUMNS.started.name(), task.isStarted());
        cv.put(COLUMNS.unread_comment_count.name(), task.getUnreadCommentCount());
        cv.put(COLUMNS.wbs_name.name(), task.getWbsName());
        cv.put(COLUMNS.wbs_name_path.name(), task.getWbsNamePath());
        cv.put(COLUMNS.wbs_object_id.name(), task.getWbsObjectId());

        // Status uses toString while type and percent complete type use name(); populateTask
        // reverses them with getStatus and valueOf.
        if (task.getActivityStatus() != null) {
            cv.put(COLUMNS.activity_status.name(),
                    task.getActivityStatus().toString());
        }
        if (task.getActivityType() != null) {
            cv.put(COLUMNS.activity_type.name(),
                    task.getActivityType().name());
        }
        if (task.getActualNonLaborUnits() != null) {
            cv.put(COLUMNS.actual_non_labor_units.name(),
                    task.getActualNonLaborUnits());
        }
        if (task.getExpectedFinishDate() != null) {
            cv.put(COLUMNS.expected_finish_date.name(),
                    BaseTask.sdf.format(task.getExpectedFinishDate()));
        }
        if (task.getPercentCompleteType() != null) {
            cv.put(COLUMNS.percent_complete_type.name(),
                    task.getPercentCompleteType().name());
        }
        if (task.getPrimaryResourceObjectId() != null) {
            cv.put(COLUMNS.primary_resource_object_id.name(),
                    task.getPrimaryResourceObjectId());
        }

        if (task.getRemainingNonLaborUnits() != null) {
            cv.put(COLUMNS.remaining_non_labor_units.name(),
                    task.getRemainingNonLaborUnits());
        }

        // Tasks without an assignment get no value here and the column stays NULL, which is what
        // ACTIVITY_OBJECT_ID_CLAUSE looks for.
        if (task.getAssignmentObjectId() != null) {
            cv.put(COLUMNS.assignment_object_id.name(),
                    task.getAssignmentObjectId());
        }

        if (task.getRemainingFinishDate() != null) {
            cv.put(COLUMNS.remaining_finish_date.name(),
                    BaseTask.sdf.format(task.getRemainingFinishDate()));
        }

        return cv;
    }

    /**
     * Iterates over the cursor and creates List of tasks
     */
    private List<BaseTask> populateTasks(Cursor c) {
        // Collections.emptyList is immutable, so callers cannot add to the empty result; a new
        // ArrayList sized to the row count is made only when rows exist.
        List<BaseTask> tasks = Collections.emptyList();

        if (c != null && c.getCount() > 0) {
            tasks = new ArrayList<>(c.getCount());
            // Iterates from the cursor's current position, so it expects a cursor that has not yet
            // been moved.
            while (c.moveToNext()) {
                tasks.add(populateTask(c));
            }
        }
        return tasks;
    }



    /**
     * Writes the list of tasks to the DB,
     * stopping at the first failure
     */

    public boolean create(List<BaseTask> tasks, SQLiteDatabase sqLiteDatabase) {

        if (sqLiteDatabase == null) {
            throw new SQLException(
                    "Null SQLiteDatabase reference passed");
        }
        // Stays false for a null or empty list, so an empty batch reports failure.
        boolean bSuccess = false;

        if (tasks != null && !tasks.isEmpty()) {
            for (BaseTask tk: tasks) {
                bSuccess = create(tk, sqLiteDatabase);
                // Stops at the first failed insert; rows inserted before it remain unless the
                // caller rolls back, and create(List) does this by committing its transaction only
                // when the result is true.
                if (!bSuccess) {
                    break;
                }
            }
        }

        return bSuccess;

    }



    /**
     * Writes the task to the DB
     */
    public boolean create(BaseTask task, SQLiteDatabase sqLiteDatabase) {

        if (sqLiteDatabase == null) {
            throw new SQLException(
                    "Null SQLiteDatabase reference passed");
        }

        if (task == null) {
            return false;
        }

        boolean bSuccess = false;
        EncryptedContentValues cv = createContentValues(task);

        try {
            // Returns the new row id or -1; with CONFLICT_ROLLBACK a constraint violation, such as
            // a duplicate object_id or a missing not-null value, also rolls back the enclosing
            // transaction when one is open. A -1 and a thrown SQLException both leave the result
            // false.
            long rows = sqLiteDatabase.insertWithOnConflict(
                    TABLE_NAME, null, cv.getContentValues(),
                    SQLiteDatabase.CONFLICT_ROLLBACK);
            if (rows > -1) {
                bSuccess = true;
            } else {
                new StringBuilder().append("Error while storing Task ").append(task.getActivityName()).append(" : ").append(task.getObjectId());
            }
        } catch (SQLException e) {
            new StringBuilder().append("Error while storing Task ").append(task.getActivityName()).append(" : ").append(task.getObjectId());
        }

        return bSuccess;
    }

    /**
     * Writes the task to the DB
     */
    public boolean create(BaseTask task) {

        // A null task returns false before any database is opened.
        if (task == null) {
            return false;
        }

        boolean bSuccess = false;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            // The database is closed in finally even when create throws, e.g. when DAOUtil returns
            // null and the null check throws SQLException.
            sqLiteDatabase = DAOUtil.getDatabase();
            bSuccess = create(task, sqLiteDatabase);

        } finally {
            DAOUtil.close(sqLiteDatabase);
        }

        return bSuccess;
    }


    /**
     * Writes the list of tasks to the DB in one transaction
     */

    public boolean create(List<BaseTask> tasks) {

        // Returns false for a null or empty list before any database is opened.
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }


        boolean bSuccess = false;
        SQLiteDatabase sqLiteDB = null;

        try {
            sqLiteDB = DAOUtil.getDatabase();

            // The whole batch runs in one transaction, so its inserts are committed together.
            sqLiteDB.beginTransactionNonExclusive();


            bSuccess = create(tasks, sqLiteDB);

            // The transaction is marked successful only when every insert succeeded; Android rolls
            // back a transaction that ends without this mark, so a partial batch is discarded.
            if (bSuccess) {
                sqLiteDB.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            new StringBuilder().append("Error while storing task.").append(e.getMessage());
        } finally {
            DAOUtil.endTransactionAndClose(sqLiteDB);
        }

        return bSuccess;
    }

    /**
     * This method deletes the entire data from Task table
     */
    public void delete(SQLiteDatabase database) {

        int iRowsDeleted;

        // A null where clause removes every row, and delete returns how many were removed.
        iRowsDeleted =
                database.delete(TABLE_NAME, null, null);
        if (TeamMemberApplication.isDebugEnabled()) {
            new StringBuilder().append(iRowsDeleted).append(" rows deleted from table ").append(TABLE_NAME);
        }

    }

    /**
     * This method deletes the entire data from Task table
     */
    public void delete() {

        SQLiteDatabase sqLiteDatabase = null;

        try {
            // A SQLException from opening the database or deleting is swallowed, so callers cannot
            // tell whether rows were removed; the database is closed either way.
            sqLiteDatabase = DAOUtil.getDatabase();
            delete(sqLiteDatabase);
        } catch (SQLException e) {
        } finally {
            DAOUtil.close(sqLiteDatabase);
        }
    }

    /**
     * Reads all tasks from the DB
     */
    public List<BaseTask> read(SQLiteDatabase database) {
        if (database == null) {
            throw new SQLException(
                    "Null SQLiteDatabase reference passed");
        }

        // Stays null when the query throws a SQLException, so callers must handle null as well as
        // an empty list.
        List<BaseTask> tasks = null;
        Cursor allTasksCursor = null;
        DataDecryptingCursor ddc = null;

        try {
            allTasksCursor = database.query(
                    TABLE_NAME, getColumnNames(),
                    null, null, null, null, null);
            if (allTasksCursor != null) {
                // Only the raw cursor is closed in finally; the wrapper is built over it and read
                // through populateTasks.
                ddc = new DataDecryptingCursor(allTasksCursor);
                tasks = populateTasks(ddc);

            }
        } catch (DataDecryptionFailedException de) {
            // Caught ahead of SQLException so this error escapes even if it is a kind of
            // SQLException, which is swallowed below.
            throw de;
        } catch (SQLException e) {
        } finally {
            DAOUtil.close(allTasksCursor);
        }

        return tasks;

    }

    /**
     * returns all the task irrespective of projects
     */
    public List<BaseTask> read() {
        SQLiteDatabase database = null;
        List<BaseTask> tasks = null;

        try {
            // Every exception, decryption failures included, is swallowed and leaves the result
            // null.
            database = DAOUtil.getDatabase();
            tasks = read(database);
        } catch (Exception e) {
        } finally {
            DAOUtil.close(database);
        }

        return tasks;
    }


    public List<BaseTask> read(String projectId, SQLiteDatabase database) {
        if (database == null) {
            throw new SQLException(
                    "Null SQLiteDatabase reference passed");
        }

        // The immutable empty list is returned for a null or empty projectId, when no row matches
        // and when the query fails.
        List<BaseTask> tasks = Collections.emptyList();
        Cursor userTaskCursor = null;
        DataDecryptingCursor ddc = null;

        if (projectId == null || projectId.isEmpty()) {
            return tasks;
        }

        try {
            userTaskCursor = database.query(
                    TABLE_NAME, getColumnNames(),
                    PRJ_WHERE_CLAUSE, new String[]{DAOUtil.encryptString(projectId)},
                    null, null, null);
            if (userTaskCursor != null) {
                ddc = new DataDecryptingCursor(userTaskCursor);
                tasks = populateTasks(ddc);

            }
        } catch (DataDecryptionFailedException de) {
            throw de;
        } catch (SQLException e) {
            new StringBuilder().append("Error while loading User Tasks for Project ").append(projectId);
        } finally {
            DAOUtil.close(userTaskCursor);
        }

        return tasks;

    }

    public List<BaseTask> read(String projectId) {
        SQLiteDatabase database = null;
        List<BaseTask> tasks = null;

        // Unlike read(String, SQLiteDatabase), which gives an empty list, this returns null for a
        // null or empty projectId and whenever any exception occurs.
        if (projectId == null || projectId.isEmpty()) {
            return tasks;
        }

        try {
            database = DAOUtil.getDatabase();
            tasks = read(projectId, database);
        } catch (Exception e) {
        } finally {
            DAOUtil.close(database);
        }

        return tasks;
    }


    public BaseTask readActivity(String activityObjectId) {

        SQLiteDatabase db = null;
        BaseTask baseTask = null;
        Cursor c = null;
        DataDecryptingCursor ddc = null;
        try {
            db = DAOUtil.getDatabase();
            // The id is bound as text against an INTEGER column; SQLite applies the column's
            // affinity, so "42" matches a stored 42.
            c = db.query(TABLE_NAME,
                    getColumnNames(),
                    ACTIVITY_OBJECT_ID_WHERE_CLAUSE,
                    new String[]{activityObjectId},
                    null, null, null);

            // Only the first matching row is read, so for an activity with several assignment rows
            // the returned one depends on the query's row order; no match or any exception gives
            // null.
            if (c != null && c.moveToNext()) {
                ddc = new DataDecryptingCursor(c);
                baseTask = populateTask(ddc);
            }
        } catch (Exception e) {
        } finally {
            DAOUtil.close(c);
            DAOUtil.close(db);
        }
        return baseTask;
    }



    /**
     * Picks one exact row: with an assignment id both ids must match, and with null only the
     * activity's row without an assignment qualifies, e.g. ("42", null) ignores a row of activity
     * 42 that carries assignment 7.
     */
    public BaseTask readactivityObjectId(String activityObjectId, String assignmentObjectId) {

        BaseTask baseTask = null;
        Cursor c = null;
        SQLiteDatabase db = null;
        DataDecryptingCursor ddc = null;

        try {
            db = DAOUtil.getDatabase();
            if(assignmentObjectId != null){
                c = db.query(TABLE_NAME,
                        getColumnNames(),
                        UNIQUE_OBJECT_ID_WHERE_CLAUSE,
                        new String[]{activityObjectId, assignmentObjectId},
                        null, null, null);
            } else {
                c = db.query(TABLE_NAME,
                        getColumnNames(),
                        ACTIVITY_OBJECT_ID_CLAUSE,
                        new String[]{activityObjectId},
                        null, null, null);
            }

            // Takes the first row only; any exception leaves the result null.
            if (c != null && c.moveToNext()) {
                ddc = new DataDecryptingCursor(c);
                baseTask = populateTask(ddc);
            }
        } catch (Exception e) {
            new StringBuilder().append("Error while retrieving Task with object id ").append(activityObjectId);
        } finally {
            DAOUtil.close(c);
            DAOUtil.close(db);
        }
        return baseTask;
    }

    /**
     * Opens and closes its own database; decryption failures propagate while other SQL errors give
     * null.
     */
    public BaseTask read(Long objectId) {

        BaseTask baseTask = null;
        SQLiteDatabase database = null;

        try {
            database = DAOUtil.getDatabase();
            baseTask = read(objectId, database);
        } catch (DataDecryptionFailedException de) {
            throw de;
        } catch (SQLException e) {
            new StringBuilder().append("Error while retrieving Task with object id ").append(objectId);
        } finally {
            DAOUtil.close(database);
        }
        return baseTask;
    }

    /**
     * Reads the tasks with the given activity object ids
     */
    public List<BaseTask> read(Set<Long> objectIds, SQLiteDatabase database) {

        List<BaseTask> taskList = new ArrayList();
        Cursor c = null;
        DataDecryptingCursor ddc = null;

        // TextUtils.join writes the set in its iteration order, e.g. {5, 9} gives "5,9" and the
        // clause "activity_object_id IN (5,9) ".
        String objectIdList = TextUtils.join(",", objectIds);
        // The reset is needed because the previous call already replaced the placeholder in this
        // static field; without it replace would find no "?" and the old ids would be queried
        // again.
        OBJECT_ID_IN_CLAUSE = COLUMNS.activity_object_id.name() + " IN (?) ";
        OBJECT_ID_IN_CLAUSE = OBJECT_ID_IN_CLAUSE.replace("?", objectIdList);

        try {
            // No selection arguments are passed, since the ids are already in the clause; rows
            // return in the database's order, not the set's.
            c = database.query(TABLE_NAME, getColumnNames(),
                    OBJECT_ID_IN_CLAUSE,
                    null,
                    null, null, null);

            // An empty result returns the mutable empty list, which callers may add to.
            if (c == null || c.getCount() <= 0) {
                new StringBuilder().append("Unexpectedly ").append(c.getCount()).append(" records retrieved for Task with Object Id " + objectIds);
                return taskList;
            }

            ddc = new DataDecryptingCursor(c);
            while (ddc.moveToNext()) {
                taskList.add(populateTask(ddc));
            }
        } catch (DataDecryptionFailedException de) {
            throw de;
        } catch (SQLException e) {
            // SQLException propagates here; the read(Set) wrapper catches it and returns its own
            // empty list.
            throw e;
        } catch (Exception e) {
            new StringBuilder().append("Error Caught").append(e);
            // Any other exception returns the tasks collected before the failure.
            return taskList;
        } finally {
            DAOUtil.close(c);
        }
        return taskList;
    }

    /**
     * Reads the tasks with the given activity object ids
     */
    public List<BaseTask> read(Set<Long> objectIds) {

        SQLiteDatabase database = null;
        // A mutable empty list, returned unchanged when the lookup throws a SQLException.
        List<BaseTask> tasks = new ArrayList();

        try {
            database = DAOUtil.getDatabase();
            tasks = read(objectIds, database);
        } catch (DataDecryptionFailedException de) {
            throw de;
        } catch (SQLException e) {
            new StringBuilder().append("Error while retrieving Task with object id ").append(objectIds);
        } finally {
            DAOUtil.close(database);
        }
        return tasks;
    }

    /**
     * A null or closed database is replaced with one from DAOUtil, which this method leaves open;
     * only the cursor is closed, and with no catch block every exception propagates.
     */
    public BaseTask read(Long objectId, SQLiteDatabase database) {

        if (database == null) {
            database = DAOUtil.getDatabase();
        }

        BaseTask baseTask = null;

        Cursor c = null;
        DataDecryptingCursor ddc = null;
        try {

            if (database == null || !database.isOpen()) {
                database = DAOUtil.getDatabase();
            }

            c = database.query(TABLE_NAME, getColumnNames(),
                    OBJECT_ID_WHERE_CLAUSE,
                    new String[]{String.valueOf(objectId)},
                    null, null, null);

            if (c == null) {
                new StringBuilder().append("Null Cursor retrieved while retrieving Task ").append(objectId);
                return baseTask;
            }

            // Exactly one row is required; zero rows means no stored task, and
            // createUpdateContentValues then treats the task as having nothing to update.
            if (c.getCount() != 1) {
                new StringBuilder().append("Unexpectedly ").append(c.getCount()).append(" records retrieved for Task with Object Id ").append(objectId);
                return baseTask;
            }

            ddc = new DataDecryptingCursor(c);
            // Runs once, given the count check above.
            while (ddc.moveToNext()) {
                baseTask = populateTask(ddc);
            }
        } finally {
            DAOUtil.close(c);

        }

        return baseTask;
    }


    /**
     * Updates the task
     */
    public boolean update(BaseTask task, SQLiteDatabase database) {
        if (database == null) {
            throw new SQLException(
                    "Null SQLiteDatabase reference passed");
        }

        if (task == null) {
            return false;
        }
        // A closed database is replaced with a fresh one from DAOUtil that this method does not
        // close.
        if (!database.isOpen()) {
            database = DAOUtil.getDatabase();
        }
        boolean bSuccess = false;
        // Holds only the columns that differ from the row found by object_id; an empty set means
        // either nothing changed or no row has that object_id, and both count as success below.
        EncryptedContentValues cv =
                createUpdateContentValues(task, database);
        try {
            if (cv.size() > 0) {
                SQLiteDatabase tempDatabase = database;
                if (tempDatabase == null || !tempDatabase.isOpen()) {
                    tempDatabase = DAOUtil.getDatabase();
                }
                // The diff came from the row found by object_id, but the write targets the row
                // with the task's _id; a null _id binds "null", matches no row and gives false.
                int rows = tempDatabase
                        .updateWithOnConflict(TABLE_NAME, cv.getContentValues(),
                                ID_WHERE_CLAUSE,
                                new String[]{String.valueOf(task.get_ID())},
                                SQLiteDatabase.CONFLICT_ROLLBACK);
                // Any count other than one is a failure; a constraint violation instead throws a
                // SQLException and, under CONFLICT_ROLLBACK, rolls back an open transaction.
                if (rows != 1) {
                    new StringBuilder().append("Error while updating Task ").append(task.getActivityName()).append(" with ObjectID ").append(task.getObjectId());
                    return bSuccess;
                }
            } else {
                if (TeamMemberApplication.isDebugEnabled()) {

                }
            }
            // Reached both after a one-row update and when nothing needed writing.
            bSuccess = true;
        } catch (SQLException e) {
            new StringBuilder().append("Error while updating Task ").append(task.getActivityName()).append(" with ObjectID ").append(task.getObjectId());
        }

        return bSuccess;
    }

    /**
     * Updates the task
     */
    public boolean update(BaseTask task) {

        if (task == null) {
            return false;
        }

        boolean bSuccess;
        SQLiteDatabase database = null;

        try {
            // Opens and closes its own database; an exception from update propagates after the
            // close because there is no catch.
            database = DAOUtil.getDatabase();
            bSuccess = update(task, database);
            if (!bSuccess) {
                new StringBuilder().append("Update to task ").append(task.getActivityName()).append(" with object id ").append(task.getObjectId()).append("failed");
            }
        } finally {
            DAOUtil.close(database);
        }

        return bSuccess;
    }

    /**
     * Returns empty values when the task is null or no single stored row has its object_id, which
     * callers cannot tell apart from a task with no changes.
     */
    protected EncryptedContentValues createUpdateContentValues(BaseTask task,
                                                               SQLiteDatabase sqLiteDatabase) {

        EncryptedContentValues cv = new EncryptedContentValues();

        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DAOUtil.getDatabase();
        }
        if (task != null) {
            BaseTask oldTaskValues = getOriginalTask(task, sqLiteDatabase);
            if (oldTaskValues != null) {

                populateUpdateContentValues(task, oldTaskValues, cv);
            }
        }

        return cv;
    }

    /**
     * Puts only differing columns. Required fields are compared as newTask.getX().equals(old), so
     * the new task must have them non-null, while a null in the old copy simply counts as a
     * change. Optional fields are written only when the new value is non-null and differs, so
     * setting one to null keeps the stored value; actual finish date and expected finish date are
     * the only ones cleared with putNull.
     */
    protected void populateUpdateContentValues(BaseTask newTask, BaseTask oldTask,
                                               EncryptedContentValues cv) {

        if(oldTask != null) {
            if (!newTask.getActivityId().equals(oldTask.getActivityId())) {
                cv.put(COLUMNS.activity_id.name(),
                        newTask.getActivityId());
            }

            if (!newTask.getActivityName().equals(oldTask.getActivityName())) {
                cv.put(COLUMNS.activity_name.name(),
                        newTask.getActivityName());
            }

            if (!newTask.getActivityObjectId().equals(oldTask.getActivityObjectId())) {
                cv.put(COLUMNS.activity_object_id.name(),
                        newTask.getActivityObjectId());
            }

            // Example: a new date differing from the stored one is formatted and written; a new
            // null with a stored date skips this branch and the next one writes NULL, clearing the
            // column.
            if (newTask.getActualFinishDate() != null && !newTask.getActualFinishDate().equals(oldTask.getActualFinishDate())) {

                cv.put(COLUMNS.actual_finish_date.name(),
                        BaseTask.sdf.format(newTask.getActualFinishDate()));
            }

            if (newTask.getActualFinishDate() == null && oldTask.getActualFinishDate() != null) {

                cv.putNull(COLUMNS.actual_finish_date.name());
            }

            if (!newTask.getActualRegularUnits().equals(oldTask.getActualRegularUnits())) {
                cv.put(COLUMNS.actual_regular_units.name(),
                        newTask.getActualRegularUnits());
            }

            // There is no clearing branch here, so a null actual start date in the new task keeps
            // the stored one.
            if (newTask.getActualStartDate() != null && !newTask.getActualStartDate().equals(oldTask.getActualStartDate())) {

                cv.put(COLUMNS.actual_start_date.name(),
                        BaseTask.sdf.format(newTask.getActualStartDate()));
            }

            if (!newTask.getActualUnits().equals(oldTask.getActualUnits())) {
                cv.put(COLUMNS.actual_units.name(),
                        newTask.getActualUnits());
            }

            // Boxed Booleans compared by value with equals.
            if (!newTask.isCompleted().equals(oldTask.isCompleted())) {
                cv.put(COLUMNS.completed.name(),
                        newTask.isCompleted());
            }

            // Written only when both sides are non-null; the stored row has a value since the
            // column is not null, so a null source in the new task skips the write.
            if (newTask.getCreatedFrom() != null && oldTask.getCreatedFrom() != null && !newTask.getCreatedFrom().equals(oldTask.getCreatedFrom())) {
                cv.put(COLUMNS.created_from.name(),
                        newTask.getCreatedFrom().name());
            }

            // Dates compare by millisecond value; the stored copy went through sdf text, so if the
            // format drops precision an unchanged date can still differ and be rewritten.
            if (!newTask.getFinishDate().equals(oldTask.getFinishDate())) {
                cv.put(COLUMNS.finish_date.name(),
                        BaseTask.sdf.format(newTask.getFinishDate()));
            }

            if (!newTask.isFlagged().equals(oldTask.isFlagged())) {
                cv.put(COLUMNS.flagged.name(),
                        newTask.isFlagged());
            }

            if (!newTask.getHoursToDaysFactor().equals(oldTask.getHoursToDaysFactor())) {
                cv.put(COLUMNS.hours_to_day_factor.name(),
                        newTask.getHoursToDaysFactor());
            }

            if (!newTask.isStarringAllowed().equals(oldTask.isStarringAllowed())) {
                cv.put(COLUMNS.starring_allowed.name(),
                        newTask.isStarringAllowed());
            }

            // When oldTask comes from getOriginalTask it was found by this same object id, so this
            // branch writes nothing in that case.
            if (!newTask.getObjectId().equals(oldTask.getObjectId())) {
                cv.put(COLUMNS.object_id.name(),
                        newTask.getObjectId());
            }

            // A null checksum in the new task keeps the stored one.
            if (newTask.getOriginalChecksum() != null && !newTask.getOriginalChecksum().equals(oldTask.getOriginalChecksum())) {
                cv.put(COLUMNS.original_checksum.name(),
                        newTask.getOriginalChecksum());
            }

            if (!newTask.getPercentComplete().equals(oldTask.getPercentComplete())) {
                cv.put(COLUMNS.percent_complete.name(),
                        newTask.getPercentComplete());
            }

            if (!newTask.getPlannedFinishDate().equals(oldTask.getPlannedFinishDate())) {
                cv.put(COLUMNS.planned_finish_date.name(),
                        BaseTask.sdf.format(newTask.getPlannedFinishDate()));
            }

            if (!newTask.getPlannedStartDate().equals(oldTask.getPlannedStartDate())) {
                cv.put(COLUMNS.planned_start_date.name(),
                        BaseTask.sdf.format(newTask.getPlannedStartDate()));
            }

            if (!newTask.getPlannedUnits().equals(oldTask.getPlannedUnits())) {
                cv.put(COLUMNS.planned_units.name(),
                        newTask.getPlannedUnits());
            }

            if (!newTask.isPrimaryResource().equals(oldTask.isPrimaryResource())) {
                cv.put(COLUMNS.primary_resource.name(),
                        newTask.isPrimaryResource());
            }

            if (!newTask.getProjectId().equals(oldTask.getProjectId())) {
                cv.put(COLUMNS.project_id.name(),
                        newTask.getProjectId());
            }

            if (!newTask.getProjectName().equals(oldTask.getProjectName())) {
                cv.put(COLUMNS.project_name.name(),
                        newTask.getProjectName());
            }

            if (!newTask.getProjectObjectId().equals(oldTask.getProjectObjectId())) {
                cv.put(COLUMNS.project_object_id.name(),
                        newTask.getProjectObjectId());
            }

            if (!newTask.getRemainingDuration().equals(oldTask.getRemainingDuration())) {
                cv.put(COLUMNS.remaining_duration.name(),
                        newTask.getRemainingDuration());
            }

            if (newTask.getRemainingEarlyFinishDate() != null && !newTask.getRemainingEarlyFinishDate().equals(oldTask.getRemainingEarlyFinishDate())) {


                cv.put(COLUMNS.remaining_early_finish_date.name(),
                        BaseTask.sdf.format(newTask.getRemainingEarlyFinishDate()));
            }
            if (newTask.getRemainingEarlyStartDate() != null && !newTask.getRemainingEarlyStartDate().equals(oldTask.getRemainingEarlyStartDate())) {
                cv.put(COLUMNS.remaining_early_start_date.name(),
                        BaseTask.sdf.format(newTask.getRemainingEarlyStartDate()));
            }

            if (!newTask.getRemainingUnits().equals(oldTask.getRemainingUnits())) {
                cv.put(COLUMNS.remaining_units.name(),
                        newTask.getRemainingUnits());
            }
            if (!newTask.getStaffedRemainingUnits().equals(oldTask.getStaffedRemainingUnits())) {
                cv.put(COLUMNS.staffed_remaining_units.name(),
                        newTask.getStaffedRemainingUnits());
            }


            if (!newTask.getStartDate().equals(oldTask.getStartDate())) {
                cv.put(COLUMNS.start_date.name(),
                        BaseTask.sdf.format(newTask.getStartDate()));
            }

            if (!newTask.isStarted().equals(oldTask.isStarted())) {
                cv.put(COLUMNS.started.name(),
                        newTask.isStarted());
            }

            if (!newTask.getUnreadCommentCount().equals(oldTask.getUnreadCommentCount())) {
                cv.put(COLUMNS.unread_comment_count.name(),
                        newTask.getUnreadCommentCount());
            }

            if (!newTask.getWbsName().equals(oldTask.getWbsName())) {
                cv.put(COLUMNS.wbs_name.name(),
                        newTask.getWbsName());
            }

            if (newTask.getWbsNamePath() != null && !newTask.getWbsNamePath().equals(oldTask.getWbsNamePath())) {
                cv.put(COLUMNS.wbs_name_path.name(),
                        newTask.getWbsNamePath());
            }

            if (!newTask.getWbsObjectId().equals(oldTask.getWbsObjectId())) {
                cv.put(COLUMNS.wbs_object_id.name(),
                        newTask.getWbsObjectId());
            }

            // Written with toString, matching createContentValues and the getStatus read in
            // populateTask.
            if (newTask.getActivityStatus() != null && !newTask.getActivityStatus().equals(oldTask.getActivityStatus())) {
                cv.put(COLUMNS.activity_status.name(),
                        newTask.getActivityStatus().toString());
            }

            if (newTask.getActivityType() != null && !newTask.getActivityType().equals(oldTask.getActivityType())) {
                cv.put(COLUMNS.activity_type.name(),
                        newTask.getActivityType().name());
            }

            if (newTask.getActualNonLaborUnits() != null && !newTask.getActualNonLaborUnits().equals(oldTask.getActualNonLaborUnits())) {
                cv.put(COLUMNS.actual_non_labor_units.name(),
                        newTask.getActualNonLaborUnits());
            }

            if (newTask.getExpectedFinishDate() != null && !newTask.getExpectedFinishDate().equals(oldTask.getExpectedFinishDate())) {
                cv.put(COLUMNS.expected_finish_date.name(),
                        BaseTask.sdf.format(newTask.getExpectedFinishDate()));
            }

            // Together with the previous branch, lets the expected finish date be cleared as well
            // as changed.
            if (newTask.getExpectedFinishDate() == null && oldTask.getExpectedFinishDate() != null) {

                cv.putNull(COLUMNS.expected_finish_date.name());
            }

            if (newTask.getPercentCompleteType() != null && !newTask.getPercentCompleteType().equals(oldTask.getPercentCompleteType())) {
                cv.put(COLUMNS.percent_complete_type.name(),
                        newTask.getPercentCompleteType().name());
            }

            if (newTask.getPrimaryResourceObjectId() != null && !newTask.getPrimaryResourceObjectId().equals(oldTask.getPrimaryResourceObjectId())) {
                cv.put(COLUMNS.primary_resource_object_id.name(),
                        newTask.getPrimaryResourceObjectId());
            }

            if (newTask.getRemainingNonLaborUnits() != null && !newTask.getRemainingNonLaborUnits().equals(oldTask.getRemainingNonLaborUnits())) {
                cv.put(COLUMNS.remaining_non_labor_units.name(),
                        newTask.getRemainingNonLaborUnits());
            }

            // No branch writes NULL here, so once a row has an assignment id this method does not
            // remove it.
            if (newTask.getAssignmentObjectId() != null && !newTask.getAssignmentObjectId().equals(oldTask.getAssignmentObjectId())) {
                cv.put(COLUMNS.assignment_object_id.name(),
                        newTask.getAssignmentObjectId());
            }

            if (newTask.getRemainingFinishDate() != null && !newTask.getRemainingFinishDate().equals(oldTask.getRemainingFinishDate())) {
                cv.put(COLUMNS.remaining_finish_date.name(),
                        BaseTask.sdf.format(newTask.getRemainingFinishDate()));

            }
        }
    }

    /**
     * Looks up the stored row by the new task's object id through read(Long, SQLiteDatabase),
     * giving null when zero or several rows match; a database opened here is not closed.
     */
    protected BaseTask getOriginalTask(BaseTask newTask,
                                       SQLiteDatabase sqLiteDatabase) {

        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = DAOUtil.getDatabase();
        }
        BaseTask baseTask = null;
        Long objectId = newTask.getObjectId();

        baseTask = read(objectId, sqLiteDatabase);

        return baseTask;


    }


    /**
     * Writes only the completion columns of the row with the task's object_id; the dates and the
     * status are written only when non-null, so a null keeps the stored value.
     */
    public boolean updateTaskCompletionStatus(BaseTask task) {

        EncryptedContentValues values = new EncryptedContentValues();

        boolean bSuccess = false;


        if (task.getActualStartDate() != null) {
            values.put(COLUMNS.actual_start_date.name(),
                    BaseTask.sdf.format(task.getActualStartDate()));
        }
        if (task.getActualFinishDate() != null) {
            values.put(COLUMNS.actual_finish_date.name(),
                    BaseTask.sdf.format(task.getActualFinishDate()));
        }
        if (task.getActivityStatus() != null) {
            values.put(COLUMNS.activity_status.name(),
                    task.getActivityStatus().toString());
        }

        // Written on every call, so at least one column is always updated.
        values.put(COLUMNS.completed.name(),
                task.isCompleted());

        SQLiteDatabase database = null;
        try {

            database = DAOUtil.getDatabase();
            int rows = database
                    .updateWithOnConflict(TABLE_NAME, values.getContentValues(),
                            OBJECT_ID_WHERE_CLAUSE,
                            new String[]{String.valueOf(task.getObjectId())},
                            SQLiteDatabase.CONFLICT_ROLLBACK);
            // Succeeds only when exactly one row changed; the database is opened here and closed
            // in finally.
            if (rows == 1) {
                bSuccess = true;
            } else {
                new StringBuilder().append("Error while marking Task ").append(task.getActivityName()).append(" with ObjectID ").append(task.getObjectId()).append(" as complete");
            }
        } catch (SQLException e) {
            new StringBuilder().append("Error while marking Task ").append(task.getActivityName()).append(" with ObjectID ").append(task.getObjectId()).append(" as complete");
        } finally {
            DAOUtil.close(database);
        }


        return bSuccess;
    }


    public boolean updateTaskFlaggedStatus(BaseTask task) {

        EncryptedContentValues values = new EncryptedContentValues();

        boolean bSuccess = false;

        // Only the flagged column changes; the row is matched by object_id and must be exactly
        // one.
        values.put(COLUMNS.flagged.name(),
                task.isFlagged());

        SQLiteDatabase database = null;
        try {

            database = DAOUtil.getDatabase();
            int rows = database
                    .updateWithOnConflict(TABLE_NAME, values.getContentValues(),
                            OBJECT_ID_WHERE_CLAUSE,
                            new String[]{String.valueOf(task.getObjectId())},
                            SQLiteDatabase.CONFLICT_ROLLBACK);
            if (rows == 1) {
                bSuccess = true;
            } else {
                new StringBuilder().append("Error while marking Task ").append(task.getActivityName()).append(" with ObjectID ").append(task.getObjectId()).append(" as Flagged");
            }
        } catch (SQLException e) {
            new StringBuilder().append("Error while marking Task ").append(task.getActivityName()).append(" with ObjectID ").append(task.getObjectId()).append(" as Flagged");
        } finally {
            DAOUtil.close(database);
        }


        return bSuccess;
    }


    /**
     * Resets the unread count on every row of the activity, e.g. an activity with three assignment
     * rows updates three rows; a null id returns false before opening a database.
     */
    public boolean updateUnreadCommentCount(Long activityObjectId) {

        if (activityObjectId == null) {
            return false;
        }


        EncryptedContentValues values = new EncryptedContentValues();

        boolean bSuccess = false;

        values.put(COLUMNS.unread_comment_count.name(),
                0);

        SQLiteDatabase database = null;
        try {

            database = DAOUtil.getDatabase();
            int rows = database
                    .updateWithOnConflict(TABLE_NAME, values.getContentValues(),
                            ACTIVITY_OBJECT_ID_WHERE_CLAUSE,
                            new String[]{String.valueOf(activityObjectId)},
                            SQLiteDatabase.CONFLICT_ROLLBACK);
            // Success needs at least one row, unlike the exactly-one checks in the other
            // single-column updates.
            if (rows > 0) {
                bSuccess = true;
            }
        } catch (SQLException e) {
            new StringBuilder().append("Error while setting Unread Comment Count to zero for Task ").append(activityObjectId);
        } finally {
            DAOUtil.close(database);
        }


        return bSuccess;

    }

    @Override
    public String[] getCreateScripts() {
        // Returns the instance's own array, table statement first and then the indexes.
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts() {
        // The static array shared by every instance, indexes first and the table last.
        return TABLE_DELETION_SCRIPTS;
    }


    /**
     * Returns the assignment ids of an activity's rows as decimal strings, skipping rows without
     * one; the set removes duplicates, e.g. rows 101, NULL and 101 give {"101"}.
     */
    public HashSet<String>  getAssignmentsOfActivity(String activityObjectId) {

        String column[] = {COLUMNS.assignment_object_id.name()};
        HashSet<String> assignmentSet = new HashSet<>();

        Cursor assignmentCursor = null;
        DataDecryptingCursor ddc = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            sqLiteDatabase = DAOUtil.getDatabase();
            // The projection holds a single column, so it is read at index 0 rather than through
            // the enum's ordinals.
            assignmentCursor = sqLiteDatabase.query(TABLE_NAME, column, ACTIVITY_OBJECT_ID_WHERE_CLAUSE, new String[]{activityObjectId}, null, null, null);

            if (assignmentCursor != null) {
                ddc = new DataDecryptingCursor(assignmentCursor);
                while (ddc.moveToNext()) {
                    if (!ddc.isNull(0)) {
                        assignmentSet.add(String.valueOf(ddc.getLong(0)));
                    }
                }
            }
        } catch (DataDecryptionFailedException e) {
            // Decryption failures propagate, while a SQLException is swallowed and returns
            // whatever ids were collected until then.
            throw e;
        } catch (SQLException e) {
        } finally {
            DAOUtil.close(assignmentCursor);
            DAOUtil.close(sqLiteDatabase);
        }

        return assignmentSet;
    }


    /**
     * Same diff as update, but the target row is chosen by activity and assignment ids instead of
     * _id, while the diff itself came from the row with the task's object_id; an empty diff
     * returns true.
     */
    public boolean updateTask(BaseTask task, SQLiteDatabase database) {
        if (database == null) {
            throw new SQLException(
                    "Null SQLiteDatabase reference passed");
        }

        if (task == null) {
            return false;
        }

        boolean bSuccess = false;
        int rows = 0;

        EncryptedContentValues cv =
                createUpdateContentValues(task, database);
        try {
            if (cv.size() > 0) {
                String clause = null;
                String[] values = null;

                // A null assignment targets the activity's row without one; otherwise the exact
                // pair is used, e.g. activity 42 with assignment 7 binds {"42", "7"}.
                if(task.getAssignmentObjectId() == null) {
                    clause = TaskDAO.ACTIVITY_OBJECT_ID_CLAUSE;
                    values = new String[]{String.valueOf(task.getActivityObjectId())};
                } else {
                    clause = TaskDAO.UNIQUE_OBJECT_ID_WHERE_CLAUSE;
                    values = new String[]{String.valueOf(task.getActivityObjectId()), task.getAssignmentObjectId().toString()};
                }

                rows = database
                        .updateWithOnConflict(TABLE_NAME, cv.getContentValues(),
                                clause,
                                values,
                                SQLiteDatabase.CONFLICT_ROLLBACK);
                // Success only when exactly one row changed.
                if (rows != 1) {
                    new StringBuilder().append("Error while updating Task ").append(task.getActivityName()).append(" with ObjectID ").append(task.getObjectId());
                } else {
                    bSuccess = true;
                }
            } else {
                if (TeamMemberApplication.isDebugEnabled()) {

                }
                bSuccess = true;
            }
        } catch (SQLException e) {
            new StringBuilder().append("Error while updating Task ").append(task.getActivityName()).append(" with ObjectID ").append(task.getObjectId());
        }

        // rows stays 0 when nothing needed writing or when the update threw.
        System.out.println( " TaskDAO :: updateTask " + rows );
        return bSuccess;
    }

    /**
     * Works like updateTask, except that an empty diff may fall back to inserting the task through
     * create(BaseTask, SQLiteDatabase).
     */
    public boolean updateRejectedTask(BaseTask task, SQLiteDatabase database) {

        if (database == null) {
            throw new SQLException(
                    "Null SQLiteDatabase reference passed");
        }

        if (task == null) {
            return false;
        }



        boolean bSuccess = false;
        EncryptedContentValues cv =
                createUpdateContentValues(task, database);
        try
        {
            if (cv.size() > 0)
            {
                String clause = null;
                String[] values = null;

                // Chooses the same clause as updateTask: the unassigned row when there is no
                // assignment id, otherwise the exact activity and assignment pair.
                if(task.getAssignmentObjectId() == null) {
                    clause = TaskDAO.ACTIVITY_OBJECT_ID_CLAUSE;
                    values = new String[]{String.valueOf(task.getActivityObjectId())};
                } else {
                    clause = TaskDAO.UNIQUE_OBJECT_ID_WHERE_CLAUSE;
                    values = new String[]{String.valueOf(task.getActivityObjectId()), String.valueOf(task.getAssignmentObjectId())};
                }

                int rows = database
                        .updateWithOnConflict(TABLE_NAME, cv.getContentValues(),
                                clause,
                                values,
                                SQLiteDatabase.CONFLICT_ROLLBACK);
                // Success only when exactly one row changed; other counts return false.
                if (rows != 1) {
                    new StringBuilder().append("Error while updating Task ").append(task.getActivityName()).append(" with ObjectID ").append(task.getObjectId());
                } else {
                    bSuccess = true;
                }
            } else {
                // An empty diff arises both when getOriginalTask finds no row for object_id and
                // when nothing changed. Only the first case inserts, because object_id is
                // unique.
                bSuccess = getOriginalTask(task, database) != null || create(task, database);
                if (TeamMemberApplication.isDebugEnabled()) {

                }
            }
        } catch (SQLException e) {
            new StringBuilder().append("Error while updating Task ").append(task.getActivityName()).append(" with ObjectID ").append(task.getObjectId());
        }

        return bSuccess;
    }

    /**
     * Counts rows by loading the raw query's result into a cursor and reading its count; any
     * exception yields 0, and the finally block closes the cursor and the database after the
     * return value is taken.
     */
    public long getAllUserTasksCount() {

        // Built by concatenation into "... where is_rejected is Not 1 "; IS NOT also counts rows
        // whose value is NULL, unlike != 1.
        String query = "SELECT * FROM " + TABLE_NAME + " where is_rejected is Not " + 1 + " ";
        SQLiteDatabase database = null;
        Cursor c = null;


        try {
            database = DAOUtil.getDatabase();
            c = database.rawQuery(query, null);
            return c.getCount();
        }  catch (Exception e) {
            return 0;
        } finally {
            DAOUtil.close(c);
            DAOUtil.close(database);
        }

    }


    public long getAllRejectedUserTasksCount() {
        SQLiteDatabase database = null;

        try {
            database = DAOUtil.getDatabase();
            // queryNumEntries runs a COUNT(*) with the bound argument "1" instead of fetching the
            // rows; with = a NULL value never matches, and any exception yields 0.
            return DatabaseUtils.queryNumEntries(database, "task", " is_rejected = ? ", new String[]{String.valueOf(1)});

        }  catch (Exception e) {
            return 0;
        } finally {
            DAOUtil.close(database);
        }
    }
}
