/*
 * Maps RelatedTask objects to rows of a local SQLite table and back. The COLUMNS enum drives the
 * whole mapping: its constants build the create script and form the query projection, and their
 * ordinals are the cursor positions populateTask reads from. Writes go through createContentValues
 * into EncryptedContentValues and then insertWithOnConflict. Reads wrap the query cursor in a
 * DataDecryptingCursor before populateTask turns each row into a RelatedTask. The overloads
 * without a database obtain one from DAOUtil and close it afterwards, while the overloads taking
 * an SQLiteDatabase leave it open so several calls can share one database or transaction.
 */
package com.oracle.pgbu.teammember.dao.v1710;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.Column;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.DataDecryptingCursor;
import com.oracle.pgbu.teammember.dao.DataDecryptionFailedException;
import com.oracle.pgbu.teammember.dao.EncryptedContentValues;
import com.oracle.pgbu.teammember.dao.Persistor;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state beyond the cached column-name array and the creation-script array, so one
 * instance can serve both the self-contained overloads and the ones that take an open database.
 */
public class RelatedTaskDao implements Persistor {
    private static final String TAG = "RelatedTaskDao";
    /**
     * Filters on task_object_id with one positional argument. read(Long, SQLiteDatabase) binds the
     * id as a string, e.g. 42 becomes "42", which SQLite compares as a number because the column
     * has INTEGER affinity.
     */
    protected static final String TASK_ACTIVITY_OBJECT_ID_WHERE_CLAUSE = COLUMNS.task_object_id.name() + " = ? ";
    protected static final String TABLE_NAME = "related_task";
    protected static final String INDEX_NAME = TABLE_NAME + "_idx";
    protected static final String TASK_IDX_NAME = TABLE_NAME + "_task_idx";
    /**
     * Lists every COLUMNS constant by hand, so a new constant needs a matching line here;
     * otherwise queries built from getColumnNames() name a column the table lacks. The order here
     * need not match the enum (activity_actual_finish_date sits after percent_complete here but
     * near the end of the enum), because reads project columns by name. Each piece joins name,
     * datatype and constraints with no separator and relies on the spaces inside the enum strings.
     */
    protected static String TABLE_CREATE_SCRIPT =
      "create table " + TABLE_NAME + " ("
        + COLUMNS._id.name() + COLUMNS._id.datatype() + COLUMNS._id.constraints()
        + ", " + COLUMNS.activity_id.name() + COLUMNS.activity_id.datatype() + COLUMNS.activity_id.constraints()
        + ", " + COLUMNS.activity_name.name() + COLUMNS.activity_name.datatype() + COLUMNS.activity_name.constraints()
        + ", " + COLUMNS.activity_object_id.name() + COLUMNS.activity_object_id.datatype() + COLUMNS.activity_object_id.constraints()
        + ", " + COLUMNS.task_object_id.name() + COLUMNS.task_object_id.datatype() + COLUMNS.task_object_id.constraints()
        + ", " + COLUMNS.actual_finish_date.name() + COLUMNS.actual_finish_date.datatype() + COLUMNS.actual_finish_date.constraints()
        + ", " + COLUMNS.actual_regular_units.name() + COLUMNS.actual_regular_units.datatype() + COLUMNS.actual_regular_units.constraints()
        + ", " + COLUMNS.actual_start_date.name() + COLUMNS.actual_start_date.datatype() + COLUMNS.actual_start_date.constraints()
        + ", " + COLUMNS.actual_units.name() + COLUMNS.actual_units.datatype() + COLUMNS.actual_units.constraints()
        + ", " + COLUMNS.completed.name() + COLUMNS.completed.datatype() + COLUMNS.completed.constraints()
        + ", " + COLUMNS.created_from.name() + COLUMNS.created_from.datatype() + COLUMNS.created_from.constraints()
        + ", " + COLUMNS.finish_date.name() + COLUMNS.finish_date.datatype() + COLUMNS.finish_date.constraints()
        + ", " + COLUMNS.flagged.name() + COLUMNS.flagged.datatype() + COLUMNS.flagged.constraints()
        + ", " + COLUMNS.hours_to_day_factor.name() + COLUMNS.hours_to_day_factor.datatype() + COLUMNS.hours_to_day_factor.constraints()
        + ", " + COLUMNS.starring_allowed.name() + COLUMNS.starring_allowed.datatype() + COLUMNS.starring_allowed.constraints()
        + ", " + COLUMNS.object_id.name() + COLUMNS.object_id.datatype() + COLUMNS.object_id.constraints()
        + ", " + COLUMNS.original_checksum.name() + COLUMNS.original_checksum.datatype() + COLUMNS.original_checksum.constraints()
        + ", " + COLUMNS.percent_complete.name() + COLUMNS.percent_complete.datatype() + COLUMNS.percent_complete.constraints()
        + ", " + COLUMNS.activity_actual_finish_date.name() + COLUMNS.activity_actual_finish_date.datatype() + COLUMNS.activity_actual_finish_date.constraints()
        + ", " + COLUMNS.review_required.name() + COLUMNS.review_required.datatype() + COLUMNS.review_required.constraints()
        + ", " + COLUMNS.planned_finish_date.name() + COLUMNS.planned_finish_date.datatype() + COLUMNS.planned_finish_date.constraints()
        + ", " + COLUMNS.planned_start_date.name() + COLUMNS.planned_start_date.datatype() + COLUMNS.planned_start_date.constraints()
        + ", " + COLUMNS.planned_units.name() + COLUMNS.planned_units.datatype() + COLUMNS.planned_units.constraints()
        + ", " + COLUMNS.primary_resource.name() + COLUMNS.primary_resource.datatype() + COLUMNS.primary_resource.constraints()
        + ", " + COLUMNS.project_id.name() + COLUMNS.project_id.datatype() + COLUMNS.project_id.constraints()
        + ", " + COLUMNS.project_name.name() + COLUMNS.project_name.datatype() + COLUMNS.project_name.constraints()
        + ", " + COLUMNS.project_object_id.name() + COLUMNS.project_object_id.datatype() + COLUMNS.project_object_id.constraints()
        + ", " + COLUMNS.remaining_duration.name() + COLUMNS.remaining_duration.datatype() + COLUMNS.remaining_duration.constraints()
        + ", " + COLUMNS.remaining_early_finish_date.name() + COLUMNS.remaining_early_finish_date.datatype() + COLUMNS.remaining_early_finish_date.constraints()
        + ", " + COLUMNS.remaining_early_start_date.name() + COLUMNS.remaining_early_start_date.datatype() + COLUMNS.remaining_early_start_date.constraints()
        + ", " + COLUMNS.remaining_units.name() + COLUMNS.remaining_units.datatype() + COLUMNS.remaining_units.constraints()
        + ", " + COLUMNS.staffed_remaining_units.name() + COLUMNS.staffed_remaining_units.datatype() + COLUMNS.staffed_remaining_units.constraints()
        + ", " + COLUMNS.start_date.name() + COLUMNS.start_date.datatype() + COLUMNS.start_date.constraints()
        + ", " + COLUMNS.started.name() + COLUMNS.started.datatype() + COLUMNS.started.constraints()
        + ", " + COLUMNS.unread_comment_count.name() + COLUMNS.unread_comment_count.datatype() + COLUMNS.unread_comment_count.constraints()
        + ", " + COLUMNS.wbs_name.name() + COLUMNS.wbs_name.datatype() + COLUMNS.wbs_name.constraints()
        + ", " + COLUMNS.wbs_name_path.name() + COLUMNS.wbs_name_path.datatype() + COLUMNS.wbs_name_path.constraints()
        + ", " + COLUMNS.wbs_object_id.name() + COLUMNS.wbs_object_id.datatype() + COLUMNS.wbs_object_id.constraints()
        + ", " + COLUMNS.activity_status.name() + COLUMNS.activity_status.datatype() + COLUMNS.activity_status.constraints()
        + ", " + COLUMNS.activity_type.name() + COLUMNS.activity_type.datatype() + COLUMNS.activity_type.constraints()
        + ", " + COLUMNS.actual_non_labor_units.name() + COLUMNS.actual_non_labor_units.datatype() + COLUMNS.actual_non_labor_units.constraints()
        + ", " + COLUMNS.percent_complete_type.name() + COLUMNS.percent_complete_type.datatype() + COLUMNS.percent_complete_type.constraints()
        + ", " + COLUMNS.primary_resource_object_id.name() + COLUMNS.primary_resource_object_id.datatype() + COLUMNS.primary_resource_object_id.constraints()
        + ", " + COLUMNS.remaining_non_labor_units.name() + COLUMNS.remaining_non_labor_units.datatype() + COLUMNS.remaining_non_labor_units.constraints()
        + ", " + COLUMNS.expected_finish_date.name() + COLUMNS.expected_finish_date.datatype() + COLUMNS.expected_finish_date.constraints()
        + ", " + COLUMNS.assignment_object_id.name() + COLUMNS.assignment_object_id.datatype() + COLUMNS.assignment_object_id.constraints()
        + ", " + COLUMNS.remaining_finish_date.name() + COLUMNS.remaining_finish_date.datatype() + COLUMNS.remaining_finish_date.constraints()
        + ", " + COLUMNS.add_delete_step_allowed.name() + COLUMNS.add_delete_step_allowed.datatype() + COLUMNS.add_delete_step_allowed.constraints()
        + ", " + COLUMNS.locked.name() + COLUMNS.locked.datatype() + COLUMNS.locked.constraints()
        + ", " + COLUMNS.wbs_code_separator.name() + COLUMNS.wbs_code_separator.datatype() + COLUMNS.wbs_code_separator.constraints()
        + ", " + COLUMNS.relationship_type.name() + COLUMNS.relationship_type.datatype() + COLUMNS.relationship_type.constraints()
        + ", " + COLUMNS.predecessors.name() + COLUMNS.predecessors.datatype() + COLUMNS.predecessors.constraints()
        + ", "  + " PRIMARY KEY ("
        + COLUMNS._id.name()
        + " ASC))";
    /**
     * Both index scripts run after the table script in TABLE_CREATION_SCRIPTS, since an index can
     * only be created on a table that already exists.
     */
    protected static String INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME
      + " on " + TABLE_NAME + " (" + COLUMNS._id.name() + ")";
    protected static String TASK_IDX_CREATE_SCRIPT = "create index " + TASK_IDX_NAME
            + " on " + TABLE_NAME + " (" + COLUMNS.activity_object_id.name() + ")";

    protected static String TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
    protected static String TASK_IDX_DEL_SCRIPT = "drop index " + TASK_IDX_NAME;
    protected static String INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME;
    /**
     * The indexes are dropped before the table. These scripts carry no "if exists" clause, so each
     * drop fails with an SQL error when its object is absent.
     */
    protected static String[] TABLE_DELETION_SCRIPTS = {TASK_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT};
    /**
     * Filled lazily by getColumnNames() with the enum names in ordinal order. That order is what
     * makes COLUMNS.index() valid as a cursor position.
     */
    protected String[] COLUMN_NAMES;
    /**
     * An instance field, so it is built during construction by calling the overridable
     * getTableCreationScript(). An override therefore runs before the subclass's own fields are
     * initialized and must not read them. The table script comes first because the two index
     * scripts refer to the table.
     */
    protected String[] TABLE_CREATION_SCRIPTS = {getTableCreationScript(), INDEX_CREATE_SCRIPT, TASK_IDX_CREATE_SCRIPT};

    public RelatedTaskDao() {
        // Starts with no cached names; the first getColumnNames() call builds them.
        COLUMN_NAMES = null;
    }

    /**
     * Turns every row of a cursor positioned before its first row into a RelatedTask via
     * populateTask. A null or empty cursor yields Collections.emptyList(), which is immutable, so
     * callers must not add to the result. The loop starts from the cursor's current position, so
     * rows before an already advanced position are not read.
     */
    private List<RelatedTask> populateTasks(Cursor c) {
        List<RelatedTask> tasks = Collections.emptyList();
        if(null != c && c.getCount() > 0) {
            // Presizes the list to the row count; for example, 3 rows allocate a capacity of 3.
            tasks = new ArrayList<RelatedTask>(c.getCount());
            while(c.moveToNext()) {
                RelatedTask task = populateTask(c);
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * Stores the whole list as one unit: all inserts run in one transaction, which is marked
     * successful only when every insert reports success. A null or empty list returns false
     * without opening the database.
     */
    public boolean create(List<RelatedTask> tasks) {
        boolean taskStored = false;
        if(null != tasks && !tasks.isEmpty()) {
            SQLiteDatabase database = DAOUtil.getDatabase();
            // Begins the transaction in IMMEDIATE mode, as beginTransactionNonExclusive does,
            // rather than the exclusive mode of beginTransaction.
            database.beginTransactionNonExclusive();
            try {
                taskStored = create(tasks, database);
                // create(List, SQLiteDatabase) stops at the first failed insert and returns false.
                // The transaction then stays unmarked, so rows inserted earlier are not committed
                // when it ends. For example, with 5 tasks and the third failing, none are stored.
                if (taskStored) {
                    database.setTransactionSuccessful();
                }
            } catch (SQLException se) {
                Log.e(TAG, new StringBuilder("Error while storing task.").append(se.getMessage()).toString()); //$NON-NLS-1$
            } finally {
                // Runs on every path, so the transaction is ended and the database released even
                // after an exception.
                DAOUtil.endTransactionAndClose(database);
            }
        }
        return taskStored;
    }

    /**
     * Builds one row's values keyed by COLUMNS names. Nullable dates and enums are put only when
     * present, so an absent value becomes SQL NULL. For columns declared not null (created_from,
     * finish_date, planned_start_date, planned_finish_date, start_date), an absent value makes the
     * insert fail. Dates are written as text with the shared sdf formatter and parsed back with
     * the same formatter in populateTask, so both sides depend on one pattern.
     */
    protected EncryptedContentValues createContentValues(RelatedTask task) {
        EncryptedContentValues values = new EncryptedContentValues();
        // The task's own _id becomes the row key. A repeated _id violates the unique and
        // primary-key constraints and triggers the rollback conflict handling in
        // create(RelatedTask, SQLiteDatabase).
        values.put(COLUMNS._id.name(), task.get_ID());
        values.put(COLUMNS.activity_id.name(), task.getActivityId());
        values.put(COLUMNS.activity_name.name(), task.getActivityName());
        values.put(COLUMNS.activity_object_id.name(), task.getActivityObjectId());
        values.put(COLUMNS.task_object_id.name(), task.getTaskObjectId());
        if(null != task.getActualFinishDate()) {
            // A null actual finish date leaves this column NULL, which populateTask detects with
            // isNull and skips.
            values.put(COLUMNS.actual_finish_date.name(), BaseTask.sdf.format(task.getActualFinishDate()));
        }
        values.put(COLUMNS.actual_regular_units.name(), task.getActualRegularUnits());
        if(null != task.getActualStartDate()) {
            values.put(COLUMNS.actual_start_date.name(), BaseTask.sdf.format(task.getActualStartDate()));
        }
        values.put(COLUMNS.actual_units.name(), task.getActualUnits());
        // ContentValues binds booleans as 1 or 0; populateTask reads them back by comparing getInt
        // with 1.
        values.put(COLUMNS.completed.name(), task.isCompleted());
        if(null != task.getCreatedFrom()) {
            // Stored by enum name(), matching the valueOf call in populateTask. Renaming a
            // constant makes older rows fail on read with IllegalArgumentException.
            values.put(COLUMNS.created_from.name(), task.getCreatedFrom().name());
        }
        if(null != task.getFinishDate()) {
            values.put(COLUMNS.finish_date.name(), BaseTask.sdf.format(task.getFinishDate()));
        }
        values.put(COLUMNS.flagged.name(), task.isFlagged());
        values.put(COLUMNS.hours_to_day_factor.name(), task.getHoursToDaysFactor());
        values.put(COLUMNS.starring_allowed.name(), task.isStarringAllowed());
        values.put(COLUMNS.object_id.name(), task.getObjectId());
        values.put(COLUMNS.original_checksum.name(), task.getOriginalChecksum());
        values.put(COLUMNS.percent_complete.name(), task.getPercentComplete());
        if(null != task.getPlannedFinishDate()) {
            values.put(COLUMNS.planned_finish_date.name(), BaseTask.sdf.format(task.getPlannedFinishDate()));
        }
        if(null != task.getPlannedStartDate()) {
            values.put(COLUMNS.planned_start_date.name(), BaseTask.sdf.format(task.getPlannedStartDate()));
        }
        values.put(COLUMNS.planned_units.name(), task.getPlannedUnits());
        values.put(COLUMNS.primary_resource.name(), task.isPrimaryResource());
        values.put(COLUMNS.project_id.name(), task.getProjectId());
        values.put(COLUMNS.project_name.name(), task.getProjectName());
        values.put(COLUMNS.project_object_id.name(), task.getProjectObjectId());
        values.put(COLUMNS.remaining_duration.name(), task.getRemainingDuration());
        if(null != task.getRemainingEarlyFinishDate()) {
            values.put(COLUMNS.remaining_early_finish_date.name(), BaseTask.sdf.format(task.getRemainingEarlyFinishDate()));
        }
        if(null != task.getRemainingEarlyStartDate()) {
            values.put(COLUMNS.remaining_early_start_date.name(), BaseTask.sdf.format(task.getRemainingEarlyStartDate()));
        }
        values.put(COLUMNS.remaining_units.name(), task.getRemainingUnits());
        values.put(COLUMNS.staffed_remaining_units.name(), task.getStaffedRemainingUnits());
        if(null != task.getStartDate()) {
            values.put(COLUMNS.start_date.name(), BaseTask.sdf.format(task.getStartDate()));
        }
        values.put(COLUMNS.started.name(), task.isStarted());
        values.put(COLUMNS.unread_comment_count.name(), task.getUnreadCommentCount());
        values.put(COLUMNS.wbs_name.name(), task.getWbsName());
        values.put(COLUMNS.wbs_name_path.name(), task.getWbsNamePath());
        values.put(COLUMNS.wbs_object_id.name(), task.getWbsObjectId());
        if(null != task.getActivityStatus()) {
            // Written with toString() but read back with ActivityStatus.getStatus, so the text
            // stored here must be text that getStatus accepts.
            values.put(COLUMNS.activity_status.name(), task.getActivityStatus().toString());
        }
        if(null != task.getActivityType()) {
            values.put(COLUMNS.activity_type.name(), task.getActivityType().name());
        }
        values.put(COLUMNS.actual_non_labor_units.name(), task.getActualNonLaborUnits());
        if(null != task.getExpectedFinishDate()) {
            values.put(COLUMNS.expected_finish_date.name(), BaseTask.sdf.format(task.getExpectedFinishDate()));
        }
        if(null != task.getPercentCompleteType()) {
            values.put(COLUMNS.percent_complete_type.name(), task.getPercentCompleteType().name());
        }
        values.put(COLUMNS.primary_resource_object_id.name(), task.getPrimaryResourceObjectId());
        values.put(COLUMNS.remaining_non_labor_units.name(), task.getRemainingNonLaborUnits());
        values.put(COLUMNS.assignment_object_id.name(), task.getAssignmentObjectId());
        if(null != task.getRemainingFinishDate()) {
            values.put(COLUMNS.remaining_finish_date.name(), RelatedTask.sdf.format(task.getRemainingFinishDate()));
        }
        values.put(COLUMNS.add_delete_step_allowed.name(), task.isAddDeleteStepAllowed());
        values.put(COLUMNS.locked.name(), task.isLocked());
        values.put(COLUMNS.wbs_code_separator.name(), task.getWbsCodeSeparator());
        if(null != task.getActivityActualFinishDate()) {
            values.put(COLUMNS.activity_actual_finish_date.name(), RelatedTask.sdf.format(task.getActivityActualFinishDate()));
        }
        values.put(COLUMNS.review_required.name(), task.getReviewRequired());
        values.put(COLUMNS.relationship_type.name(), task.getRelationshipType());
        values.put(COLUMNS.predecessors.name(), task.isPredecessor());
        return values;
    }

    /**
     * Removes every row, using a database from DAOUtil. SQL errors are dropped, so the caller
     * cannot tell whether any rows remain.
     */
    public void delete() {
        SQLiteDatabase database = DAOUtil.getDatabase();
        try {
            delete(database);
        } catch (SQLException SQLEx) {
            // deletion failures are ignored
        } finally {
            DAOUtil.close(database);
        }
    }

    /**
     * Computes the projection once per instance from COLUMNS.values() in ordinal order, then
     * returns that same array on every call. Callers get the cached array itself, so changing its
     * contents changes every later query on this instance.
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

    @Override
    public String[] getCreateScripts() {
        // Returns the array built at construction: the table script first, then the two index
        // scripts.
        return TABLE_CREATION_SCRIPTS;
    }

    @Override
    public String[] getDeleteScripts() {
        return TABLE_DELETION_SCRIPTS;
    }

    /**
     * Called from the TABLE_CREATION_SCRIPTS initializer during construction; overriding it
     * replaces the table definition for a subclass.
     */
    protected String getTableCreationScript() {
        return TABLE_CREATE_SCRIPT;
    }

    /**
     * Returns a new, empty BaseTask on every call.
     */
    protected BaseTask getTaskInstance() {
        return new BaseTask();
    }

    /**
     * Reads the current row by position, using COLUMNS.index() (the ordinal) instead of looking up
     * columns by name. This works only for cursors projected with getColumnNames(). A date that
     * fails to parse becomes null instead of failing the row. For nullable columns, a NULL leaves
     * the setter uncalled, so RelatedTask's default remains. Enum columns use valueOf, which
     * throws IllegalArgumentException for text matching no constant; nothing here catches it.
     */
    protected RelatedTask populateTask(Cursor cursor) {
        RelatedTask task = new RelatedTask();
        task.set_ID(cursor.getLong(COLUMNS._id.index()));
        task.setActivityId(cursor.getString(COLUMNS.activity_id.index()));
        task.setActivityName(cursor.getString(COLUMNS.activity_name.index()));
        task.setActivityObjectId(cursor.getLong(COLUMNS.activity_object_id.index()));
        task.setTaskObjectId(cursor.getLong(COLUMNS.task_object_id.index()));
        if(!cursor.isNull(COLUMNS.actual_finish_date.index())) {
            try {
                task.setActualFinishDate(BaseTask.sdf.parse(cursor.getString(COLUMNS.actual_finish_date.index())));
            } catch (ParseException e) {
                task.setActualFinishDate(null);
            }
        }
        task.setActualRegularUnits(cursor.getDouble(COLUMNS.actual_regular_units.index()));
        if(!cursor.isNull(COLUMNS.actual_start_date.index())) {
            try {
                task.setActualStartDate(BaseTask.sdf.parse(cursor.getString(COLUMNS.actual_start_date.index())));
            } catch (ParseException e) {
                task.setActualStartDate(null);
            }
        }
        task.setActualUnits(cursor.getDouble(COLUMNS.actual_units.index()));
        // A stored 1 maps to true; any other value, including 0, maps to false.
        task.setCompleted(cursor.getInt(COLUMNS.completed.index()) == 1);
        if(!cursor.isNull(COLUMNS.created_from.index())) {
            task.setCreatedFrom(RelatedTask.TaskSource.valueOf(cursor.getString(COLUMNS.created_from.index())));
        }
        if(!cursor.isNull(COLUMNS.finish_date.index())) {
            try {
                task.setFinishDate(BaseTask.sdf.parse(cursor.getString(COLUMNS.finish_date.index())));
            } catch (ParseException e) {
                task.setFinishDate(null);
            }
        }
        task.setFlagged(cursor.getInt(COLUMNS.flagged.index()) == 1);
        task.setHoursToDaysFactor(cursor.getDouble(COLUMNS.hours_to_day_factor.index()));
        task.setIsStarringAllowed(cursor.getInt(COLUMNS.starring_allowed.index()) == 1);
        task.setObjectId(cursor.getLong(COLUMNS.object_id.index()));
        task.setOriginalChecksum(cursor.getString(COLUMNS.original_checksum.index()));
        task.setPercentComplete(cursor.getDouble(COLUMNS.percent_complete.index()));
        if(!cursor.isNull(COLUMNS.planned_finish_date.index())) {
            try {
                task.setPlannedFinishDate(BaseTask.sdf.parse(cursor.getString(COLUMNS.planned_finish_date.index())));
            } catch (ParseException e) {
                task.setPlannedFinishDate(null);
            }
        }
        if(!cursor.isNull(COLUMNS.planned_start_date.index())) {
            try {
                task.setPlannedStartDate(BaseTask.sdf.parse(cursor.getString(COLUMNS.planned_start_date.index())));
            } catch (ParseException e) {
                task.setPlannedStartDate(null);
            }
        }
        task.setPlannedUnits(cursor.getDouble(COLUMNS.planned_units.index()));
        task.setPrimaryResource(cursor.getInt(COLUMNS.primary_resource.index()) == 1);
        task.setProjectId(cursor.getString(COLUMNS.project_id.index()));
        task.setProjectName(cursor.getString(COLUMNS.project_name.index()));
        task.setProjectObjectId(cursor.getLong(COLUMNS.project_object_id.index()));
        task.setRemainingDuration(cursor.getDouble(COLUMNS.remaining_duration.index()));
        if(!cursor.isNull(COLUMNS.remaining_early_finish_date.index())) {
            try {
                task.setRemainingEarlyFinishDate(BaseTask.sdf.parse(cursor.getString(COLUMNS.remaining_early_finish_date.index())));
            } catch (ParseException e) {
                task.setRemainingEarlyFinishDate(null);
            }
        }
        if(!cursor.isNull(COLUMNS.remaining_early_start_date.index())) {
            try {
                task.setRemainingEarlyStartDate(BaseTask.sdf.parse(cursor.getString(COLUMNS.remaining_early_start_date.index())));
            } catch (ParseException e) {
                task.setRemainingEarlyStartDate(null);
            }
        }
        task.setRemainingUnits(cursor.getDouble(COLUMNS.remaining_units.index()));
        task.setStaffedRemainingUnits(cursor.getDouble(COLUMNS.staffed_remaining_units.index()));
        if(!cursor.isNull(COLUMNS.start_date.index())) {
            try {
                task.setStartDate(BaseTask.sdf.parse(cursor.getString(COLUMNS.start_date.index())));
            } catch (ParseException e) {
                task.setStartDate(null);
            }
        }
        task.setStarted(cursor.getInt(COLUMNS.started.index()) == 1);
        task.setUnreadCommentCount(cursor.getInt(COLUMNS.unread_comment_count.index()));
        task.setWbsName(cursor.getString(COLUMNS.wbs_name.index()));
        if(!cursor.isNull(COLUMNS.wbs_name_path.index())) {
            task.setWbsNamePath(cursor.getString(COLUMNS.wbs_name_path.index()));
        }
        task.setWbsObjectId(cursor.getLong(COLUMNS.wbs_object_id.index()));
        if(!cursor.isNull(COLUMNS.activity_status.index())) {
            task.setActivityStatus(RelatedTask.ActivityStatus.getStatus(cursor.getString(COLUMNS.activity_status.index())));
        }
        if(!cursor.isNull(COLUMNS.activity_type.index())) {
            task.setActivityType(RelatedTask.ActivityType.valueOf(cursor.getString(COLUMNS.activity_type.index())));
        }
        // These nullable numeric columns are checked with isNull first, because getDouble and
        // getLong give no way to tell NULL from zero. Skipping the setter keeps the task's own
        // default.
        if(!cursor.isNull(COLUMNS.actual_non_labor_units.index())) {
            task.setActualNonLaborUnits(cursor.getDouble(COLUMNS.actual_non_labor_units.index()));
        }
        if(!cursor.isNull(COLUMNS.expected_finish_date.index())) {
            try {
                task.setExpectedFinishDate(BaseTask.sdf.parse(cursor.getString(COLUMNS.expected_finish_date.index())));
            } catch (ParseException e) {
                task.setExpectedFinishDate(null);
            }
        }
        if(!cursor.isNull(COLUMNS.percent_complete_type.index())) {
            task.setPercentCompleteType(RelatedTask.PercentCompleteType.valueOf(cursor.getString(COLUMNS.percent_complete_type.index())));
        }
        if(!cursor.isNull(COLUMNS.primary_resource_object_id.index())) {
            task.setPrimaryResourceObjectId(cursor.getLong(COLUMNS.primary_resource_object_id.index()));
        }
        if(!cursor.isNull(COLUMNS.remaining_non_labor_units.index())) {
            task.setRemainingNonLaborUnits(cursor.getDouble(COLUMNS.remaining_non_labor_units.index()));
        }
        if(!cursor.isNull(COLUMNS.assignment_object_id.index())) {
            task.setAssignmentObjectId(cursor.getLong(COLUMNS.assignment_object_id.index()));
        }
        if(!cursor.isNull(COLUMNS.remaining_finish_date.index())) {
            try {
                task.setRemainingFinishDate(BaseTask.sdf.parse(cursor.getString(COLUMNS.remaining_finish_date.index())));
            } catch (ParseException e) {
                task.setRemainingFinishDate(null);
            }
        }
        task.setAddDeleteStepAllowed(cursor.getInt(COLUMNS.add_delete_step_allowed.index()) == 1);
        task.setLocked(cursor.getInt(COLUMNS.locked.index()) == 1);
        task.setWbsCodeSeparator(cursor.getString(COLUMNS.wbs_code_separator.index()));
        if(!cursor.isNull(COLUMNS.activity_actual_finish_date.index())) {
            try {
                task.setActivityActualFinishDate(RelatedTask.sdf.parse(cursor.getString(COLUMNS.activity_actual_finish_date.index())));
            } catch (ParseException e) {
                task.setActivityActualFinishDate(null);
            }
        }
        task.setReviewRequired(cursor.getInt(COLUMNS.review_required.index()) == 1);
        task.setRelationshipType(cursor.getString(COLUMNS.relationship_type.index()));
        task.setPredecessor(cursor.getInt(COLUMNS.predecessors.index()) == 1);
        return task;
    }

    /**
     * Opens a database from DAOUtil, reads every row and closes the database in finally. The
     * result is null when the query fails with SQLException. DataDecryptionFailedException passes
     * through to the caller.
     */
    public List<RelatedTask> read() {
        SQLiteDatabase database = DAOUtil.getDatabase();
        try {
            return read(database);
        } finally {
            DAOUtil.close(database);
        }
    }

    /**
     * Deletes all rows (null where clause) on the caller's database without closing it. It logs
     * the removed count only when TeamMemberApplication reports debug as enabled. SQL errors reach
     * the caller.
     */
    public void delete(SQLiteDatabase database) {
        int count = database.delete(TABLE_NAME, null, null);
        if(TeamMemberApplication.isDebugEnabled()) {
            Log.d(TAG, new StringBuilder().append(count).append(" rows deleted from table ").append(TABLE_NAME).toString());
        }
    }

    /**
     * Returns all rows, an empty immutable list for an empty table, or null when the query fails
     * with SQLException. Rows are read through DataDecryptingCursor. Decryption failures are
     * rethrown ahead of the SQLException handler, so they reach the caller instead of turning into
     * a null result.
     */
    public List<RelatedTask> read(SQLiteDatabase database) {
        List<RelatedTask> tasks = null;

        // Checked up front so a missing database shows up as an SQLException rather than a
        // NullPointerException from query.
        if (null == database) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        Cursor c = null, decryptingCursor = null;
        try {
            // Passing getColumnNames() as the projection fixes the cursor's column order to the
            // enum order that populateTask indexes by.
            c = database.query(TABLE_NAME, getColumnNames(), null, null, null, null, null);
            // If no cursor comes back, nothing is wrapped and tasks stays null.
            if (null != c) {
                decryptingCursor = new DataDecryptingCursor(c);
                tasks = populateTasks(decryptingCursor);
            }
        } catch (DataDecryptionFailedException DDFE) {
            throw DDFE;
        } catch (SQLException se) {
            // query failures yield a null result
        } finally {
            // Closes the outermost cursor: the decrypting wrapper when one was made, otherwise the
            // raw query cursor.
            DAOUtil.close(decryptingCursor != null ? decryptingCursor : c);
        }
        return tasks;
    }

    /**
     * Inserts on the caller's database with no transaction of its own, so whether the inserts form
     * one unit depends on the caller. It stops at the first failure, and the result reflects the
     * last insert attempted, so true means every task was inserted. The database check runs first,
     * so a null database throws even for an empty list, while a null or empty list with a valid
     * database returns false.
     */
    public boolean create(List<RelatedTask> tasks, SQLiteDatabase database) {
        if (null == database) {
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        boolean taskStored = false;
        if(null != tasks && !tasks.isEmpty()) {
            for(RelatedTask task : tasks) {
                taskStored = create(task, database);
                if(!taskStored) {
                    break;
                }
            }
        }
        return taskStored;
    }

    /**
     * Opens a database for read(Long, SQLiteDatabase) and closes it afterwards. The list comes
     * back as that call returns it; the result is null only if an SQLException escapes that call,
     * and such an exception is logged here.
     */
    public List<RelatedTask> read(Long ownerTaskObjectId) {
        List<RelatedTask> tasks = null;
        SQLiteDatabase database = DAOUtil.getDatabase();
        try {
            tasks = read(ownerTaskObjectId, database);
        } catch (DataDecryptionFailedException DDFE) {
            throw DDFE;
        } catch (SQLException se) {
            Log.d(TAG, new StringBuilder().append("Error while retrieving Task with object id ").append(ownerTaskObjectId).toString()); //$NON-NLS-1$
        } finally {
            DAOUtil.close(database);
        }
        return tasks;
    }

    /**
     * Inserts one task and reports the outcome as a boolean instead of throwing. With
     * CONFLICT_ROLLBACK, a constraint conflict such as a duplicate _id rolls back the whole
     * current transaction, not just this statement, so inside create(List) the earlier inserts are
     * lost as well. A failure shows up either as a -1 row id or as an SQLException; both paths log
     * the activity name and object id and return false.
     */
    public boolean create(RelatedTask task, SQLiteDatabase database) {
        boolean taskStored = false;
        EncryptedContentValues values = createContentValues(task);
        long rowId;
        try {
            rowId = database.insertWithOnConflict(TABLE_NAME, null , values.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK);
            // insertWithOnConflict returns the new row id, or -1 on failure, so any value above -1
            // counts as stored.
            if (rowId > -1) {
                taskStored = true;
            } else {
                Log.e(TAG, new StringBuilder().append("Error while storing Task ").append(task.getActivityName()).append(" : ").append(task.getObjectId()).toString()); //$NON-NLS-1$
            }
        } catch (SQLException SQLEx) {
            Log.e(TAG, new StringBuilder().append("Error while storing Task ").append(task.getActivityName()).append(" : ").append(task.getObjectId()).toString()); //$NON-NLS-1$
        }
        return taskStored;
    }

    /**
     * Performs a single insert outside any transaction, on a database opened here and closed in
     * finally. A null task returns false without opening a database. Exceptions other than
     * SQLException, such as ones from createContentValues, reach the caller after the close.
     */
    public boolean create(RelatedTask task) {
        boolean taskStored = false;
        SQLiteDatabase database;
        if(null != task) {
            database = DAOUtil.getDatabase();
            try {
                taskStored = create(task, database);
            } finally {
                DAOUtil.close(database);
            }
        }
        return taskStored;
    }

    /**
     * Returns the rows whose task_object_id equals ownerTaskObjectId, or the immutable empty list
     * when none match or the query fails before any row is read. Unlike read(SQLiteDatabase),
     * nothing checks database for null here, so a null database throws NullPointerException from
     * query. A null ownerTaskObjectId is bound as the text "null", which matches no integer id.
     */
    public List<RelatedTask> read(Long ownerTaskObjectId, SQLiteDatabase database) {
        List<RelatedTask> tasks = Collections.emptyList();
        Cursor c = null, decryptingCursor = null;
        try {
            c = database.query(TABLE_NAME, getColumnNames(), TASK_ACTIVITY_OBJECT_ID_WHERE_CLAUSE, new String[] { String.valueOf(ownerTaskObjectId) }, null, null, null);
            if (null != c && c.getCount() > 0) {
                decryptingCursor = new DataDecryptingCursor(c);
                // Created only once rows exist. An SQLException during the loop therefore leaves
                // this mutable, partly filled list, while a failure before it leaves the immutable
                // empty one.
                tasks = new ArrayList<RelatedTask>(decryptingCursor.getCount());
                RelatedTask relTask;
                while(decryptingCursor.moveToNext()) {
                    relTask = populateTask(decryptingCursor);
                    tasks.add(relTask);
                }
            }
        } catch (DataDecryptionFailedException DDFE) {
            throw DDFE;
        } catch (SQLException se) {
            // return whatever was read before the failure
        } finally {
            DAOUtil.close(decryptingCursor != null ? decryptingCursor : c);
        }
        return tasks;
    }

    /**
     * Defines the schema in one place: each constant supplies the column name, SQL type and
     * constraint text, and its ordinal is the column's position in every query projection.
     * Reordering constants keeps reads consistent, because getColumnNames() and index() change
     * together. Existing tables keep their physical layout regardless.
     */
    protected enum COLUMNS implements Column {
        /**
         * Concatenation yields "_id INTEGER unique not null " in the create script. Constraint
         * strings of "" or " " leave a column nullable.
         */
        _id(" INTEGER ", "unique" + " not null ") , //$NON-NLS-1$
          activity_id(" TEXT ", " not null "), //$NON-NLS-1$
          activity_name(" TEXT ", " not null "), //$NON-NLS-1$
          activity_object_id(" INTEGER ", " not null "), //$NON-NLS-1$
          task_object_id(" INTEGER ", " not null "), //$NON-NLS-1$
          actual_finish_date(" TEXT ", ""), //$NON-NLS-1$
          actual_regular_units(" REAL ", " not null "), //$NON-NLS-1$
          actual_start_date(" TEXT ", ""), //$NON-NLS-1$
          actual_units(" REAL ", " not null "), //$NON-NLS-1$
          completed(" BOOLEAN ", " not null "), //$NON-NLS-1$
          created_from(" TEXT ", " not null "), //$NON-NLS-1$
          finish_date(" TEXT ", " not null "), //$NON-NLS-1$
          flagged(" BOOLEAN ", " not null "), //$NON-NLS-1$
          hours_to_day_factor(" REAL ", " not null "), //$NON-NLS-1$
          starring_allowed(" BOOLEAN ", " not null "), //$NON-NLS-1$
          object_id(" INTEGER ", " not null "), //$NON-NLS-1$
          original_checksum(" TEXT ", " "), //$NON-NLS-1$
          percent_complete(" REAL ", " not null "), //$NON-NLS-1$
          planned_finish_date(" TEXT ", " not null "), //$NON-NLS-1$
          planned_start_date(" TEXT ", " not null "), //$NON-NLS-1$
          planned_units(" REAL ", " not null "), //$NON-NLS-1$
          primary_resource(" BOOLEAN ", " not null "), //$NON-NLS-1$
          project_id(" TEXT ", " not null "), //$NON-NLS-1$
          project_name(" TEXT ", " not null "), //$NON-NLS-1$
          project_object_id(" INTEGER ", " not null "), //$NON-NLS-1$
          remaining_duration(" REAL ", " "), //$NON-NLS-1$
          remaining_early_finish_date(" TEXT ", " "), //$NON-NLS-1$
          remaining_early_start_date(" TEXT ", " "), //$NON-NLS-1$
          remaining_units(" REAL ", " not null "), //$NON-NLS-1$
          staffed_remaining_units(" REAL ", " not null "), //$NON-NLS-1$
          start_date(" TEXT ", " not null "), //$NON-NLS-1$
          started(" BOOLEAN ", " not null "), //$NON-NLS-1$
          unread_comment_count(" INTEGER ", " not null "), //$NON-NLS-1$
          wbs_name(" TEXT ", " not null "), //$NON-NLS-1$
          wbs_name_path(" TEXT ", " "), //$NON-NLS-1$
          wbs_object_id(" INTEGER ", " not null "), //$NON-NLS-1$
          activity_status(" TEXT ", ""), //$NON-NLS-1$
          activity_type(" TEXT ", ""), //$NON-NLS-1$
          actual_non_labor_units(" REAL ", ""), //$NON-NLS-1$
          expected_finish_date(" TEXT ", ""), //$NON-NLS-1$
          percent_complete_type(" TEXT ", ""), //$NON-NLS-1$
          primary_resource_object_id(" INTEGER ", ""), //$NON-NLS-1$
          remaining_non_labor_units(" REAL ", ""), //$NON-NLS-1$
          activity_actual_finish_date(" TEXT ", " "), //$NON-NLS-1$
          review_required(" BOOLEAN ", " "), //$NON-NLS-1$
          assignment_object_id(" INTEGER ", ""), //$NON-NLS-1$
          remaining_finish_date(" TEXT ", ""), //$NON-NLS-1$
          add_delete_step_allowed(" BOOLEAN ", " not null "), //$NON-NLS-1$
          locked(" BOOLEAN ", " not null "), //$NON-NLS-1$
          wbs_code_separator(" TEXT ", " not null "), //$NON-NLS-1$
          relationship_type(" TEXT ", " not null "), //$NON-NLS-1$
          predecessors(" BOOLEAN ", " not null "); //$NON-NLS-1$

        private String datatype;
        private String constraints;

        private COLUMNS(String dataeType, String constraints) {
            this.datatype = dataeType;
            this.constraints = constraints;
        }

        @Override
        public String datatype() {
            return this.datatype;
        }

        @Override
        public String constraints() {
            return this.constraints;
        }

        @Override
        public int index() {
            return ordinal();
        }
    }
}
