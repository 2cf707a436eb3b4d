/*
 * Stores TSAssignment objects in one SQLite table, ts_existing_assignments, and reads them back.
 * The COLUMNS enum drives all of it: the static block builds the table and index DDL from it,
 * getColumnNames asks for columns in enum order, and index() returns the ordinal, which
 * populateAssignment uses as the cursor position of each column. Writes go through
 * createContentValues into insertWithOnConflict, and create(List) wraps a batch in one
 * transaction. Reads wrap the query cursor in a DataDecryptingCursor and map each row to a new
 * TSAssignment. Methods that take a SQLiteDatabase leave opening and closing to the caller, while
 * the overloads without one open and close it through DAOUtil.
 */
package com.oracle.pgbu.teammember.dao;

import static com.oracle.pgbu.teammember.dao.TSExistingAssignmentDAO.COLUMNS.*;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.Timesheet;
import com.oracle.pgbu.teammember.utils.ActivityStatusEnum;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Assignment DAO that deals with a single table
 *
 */
public class TSExistingAssignmentDAO implements Persistor {

    private static final String TAG = TSExistingAssignmentDAO.class.getSimpleName();

    /**
     * Drop statements run in array order: both indexes first, then the table. Set once by the
     * static block and shared by every instance through getDeleteScripts.
     */
    protected static String[] TABLE_DELETION_SCRIPTS;
    protected static String TABLE_DELETE_SCRIPT;
    protected static String TABLE_CREATE_SCRIPT;
    protected static String INDEX_DELETE_SCRIPT;
    protected static String INDEX_CREATE_SCRIPT;
    protected static String ASSIGNMENT_IDX_CREATE_SCRIPT;
    protected static String ASSIGNMENT_IDX_DEL_SCRIPT;
    /**
     * Table and index names are used both in the DDL below and in every query, insert, delete and
     * count in this class, so a rename has to be made only here.
     */
    protected static final String TABLE_NAME = "ts_existing_assignments";
    protected static final String INDEX_NAME = "ts_existing_assignments_idx";
    protected static final String ASSIGNMENT_IDX_NAME = "ts_existing_assignments_assignment_idx";

    static  {
        // Each column's name, SQL type and constraint text is pulled into locals so the create
        // statement can be written column by column. The type and constraint strings carry their
        // own spaces, so joining them needs no separators: "_id" + " INTEGER " + " not null "
        // gives "_id INTEGER  not null ".
        String 	assignment_id_name						= assignment_id.name();
        String 	assignment_id_datatype 					= assignment_id.datatype();
        String 	assignment_id_constraints 				= assignment_id.constraints();

        String 	_id_name						= _id.name();
        String 	_id_datatype 					= _id.datatype();
        String 	_id_constraints 				= _id.constraints();

        String 	remaining_units_name						= remaining_units.name();
        String 	remaining_units_datatype 					= remaining_units.datatype();
        String 	remaining_units_constraints 				= remaining_units.constraints();

        String 	pending_remaining_units_name						= pending_remaining_units.name();
        String 	pending_remaining_units_datatype 					= pending_remaining_units.datatype();
        String 	pending_remaining_units_constraints 				= pending_remaining_units.constraints();

        String 	activity_status_name						= activity_status.name();
        String 	activity_status_datatype 					= activity_status.datatype();
        String 	activity_status_constraints 				= activity_status.constraints();

        String 	activity_name_name						= activity_name.name();
        String 	activity_name_datatype 					= activity_name.datatype();
        String 	activity_name_constraints 				= activity_name.constraints();

        String 	resource_id_name						= resource_id.name();
        String 	resource_id_datatype 					= resource_id.datatype();
        String 	resource_id_constraints 				= resource_id.constraints();

        String 	project_id_name						= project_id.name();
        String 	project_id_datatype 					= project_id.datatype();
        String 	project_id_constraints 				= project_id.constraints();

        String 	project_code_name						= project_code.name();
        String 	project_code_datatype 					= project_code.datatype();
        String 	project_code_constraints 				= project_code.constraints();

        String 	activity_id_name						= activity_id.name();
        String 	activity_id_datatype 					= activity_id.datatype();
        String 	activity_id_constraints 				= activity_id.constraints();

        String 	project_name_name						= project_name.name();
        String 	project_name_datatype 					= project_name.datatype();
        String 	project_name_constraints 				= project_name.constraints();

        String 	actual_start_date_name						= actual_start_date.name();
        String 	actual_start_date_datatype 					= actual_start_date.datatype();
        String 	actual_start_date_constraints 				= actual_start_date.constraints();

        String 	actual_finish_date_name						= actual_finish_date.name();
        String 	actual_finish_date_datatype 				= actual_finish_date.datatype();
        String 	actual_finish_date_constraints 				= actual_finish_date.constraints();

        String 	remaining_early_start_date_name						= remaining_early_start_date.name();
        String 	remaining_early_start_date_datatype 				= remaining_early_start_date.datatype();
        String 	remaining_early_start_date_constraints 				= remaining_early_start_date.constraints();

        String 	remaining_early_finish_date_name						= remaining_early_finish_date.name();
        String 	remaining_early_finish_date_datatype 					= remaining_early_finish_date.datatype();
        String 	remaining_early_finish_date_constraints 				= remaining_early_finish_date.constraints();

        String 	hours_per_day_name						= hours_per_day.name();
        String 	hours_per_day_datatype 					= hours_per_day.datatype();
        String 	hours_per_day_constraints 				= hours_per_day.constraints();

        String 	wbs_name_name						= wbs_name.name();
        String 	wbs_name_datatype 					= wbs_name.datatype();
        String 	wbs_name_constraints 				= wbs_name.constraints();

        String 	activity_start_date_name						= activity_start_date.name();
        String 	activity_start_date_datatype 					= activity_start_date.datatype();
        String 	activity_start_date_constraints 				= activity_start_date.constraints();

        String 	activity_finish_date_name						= activity_finish_date.name();
        String 	activity_finish_date_datatype 					= activity_finish_date.datatype();
        String 	activity_finish_date_constraints 				= activity_finish_date.constraints();

        String 	pending_finished_name						= pending_finished.name();
        String 	pending_finished_datatype 					= pending_finished.datatype();
        String 	pending_finished_constraints 				= pending_finished.constraints();

        String 	unread_comments_count_name						= unread_comments_count.name();
        String 	unread_comments_count_datatype 					= unread_comments_count.datatype();
        String 	unread_comments_count_constraints 				= unread_comments_count.constraints();

        String 	role_name_name						= role_name.name();
        String 	role_name_datatype 					= role_name.datatype();
        String 	role_name_constraints 				= role_name.constraints();

        String 	m_actual_finish_date_name						= m_actual_finish_date.name();
        String 	m_actual_finish_date_datatype 					= m_actual_finish_date.datatype();
        String 	m_actual_finish_date_constraints 				= m_actual_finish_date.constraints();

        String 	m_actual_start_date_name						= m_actual_start_date.name();
        String 	m_actual_start_date_datatype 					= m_actual_start_date.datatype();
        String 	m_actual_start_date_constraints 				= m_actual_start_date.constraints();

        String 	m_remaining_early_finish_date_name						= m_remaining_early_finish_date.name();
        String 	m_remaining_early_finish_date_datatype 					= m_remaining_early_finish_date.datatype();
        String 	m_remaining_early_finish_date_constraints 				= m_remaining_early_finish_date.constraints();

        String 	m_remaining_early_start_date_name						= m_remaining_early_start_date.name();
        String 	m_remaining_early_start_date_datatype 					= m_remaining_early_start_date.datatype();
        String 	m_remaining_early_start_date_constraints 				= m_remaining_early_start_date.constraints();

        String 	m_target_start_date_name						= m_target_start_date.name();
        String 	m_target_start_date_datatype 					= m_target_start_date.datatype();
        String 	m_target_start_date_constraints 				= m_target_start_date.constraints();

        String 	m_target_end_date_name						= m_target_end_date.name();
        String 	m_target_end_date_datatype 					= m_target_end_date.datatype();
        String 	m_target_end_date_constraints 				= m_target_end_date.constraints();

        String 	m_finish_date_name						= m_finish_date.name();
        String 	m_finish_date_datatype 					= m_finish_date.datatype();
        String 	m_finish_date_constraints 				= m_finish_date.constraints();

        String 	m_start_date_name						= m_start_date.name();
        String 	m_start_date_datatype 					= m_start_date.datatype();
        String 	m_start_date_constraints 				= m_start_date.constraints();

        String 	is_primary_resource_name						= is_primary_resource.name();
        String 	is_primary_resource_datatype 					= is_primary_resource.datatype();
        String 	is_primary_resource_constraints 				= is_primary_resource.constraints();

        String 	cost_account_name						= cost_account.name();
        String 	cost_account_datatype 					= cost_account.datatype();
        String 	cost_account_constraints 				= cost_account.constraints();

        String 	activity_code_name						= activity_code.name();
        String 	activity_code_datatype 					= activity_code.datatype();
        String 	activity_code_constraints 				= activity_code.constraints();

        String 	target_end_date_name						= target_end_date.name();
        String 	target_end_date_datatype 					= target_end_date.datatype();
        String 	target_end_date_constraints 				= target_end_date.constraints();

        String 	target_start_date_name						= target_start_date.name();
        String 	target_start_date_datatype 					= target_start_date.datatype();
        String 	target_start_date_constraints 				= target_start_date.constraints();

        String 	activity_actual_start_date_name						= activity_actual_start_date.name();
        String 	activity_actual_start_date_datatype 					= activity_actual_start_date.datatype();
        String 	activity_actual_start_date_constraints 				= activity_actual_start_date.constraints();

        String 	activity_actual_finish_date_name						= activity_actual_finish_date.name();
        String 	activity_actual_finish_date_datatype 					= activity_actual_finish_date.datatype();
        String 	activity_actual_finish_date_constraints 				= activity_actual_finish_date.constraints();

        String 	activity_expected_finish_date_name						= activity_expected_finish_date.name();
        String 	activity_expected_finish_date_datatype 					= activity_expected_finish_date.datatype();
        String 	activity_expected_finish_date_constraints 				= activity_expected_finish_date.constraints();

        String 	activity_suspend_date_name						= activity_suspend_date.name();
        String 	activity_suspend_date_datatype 					= activity_suspend_date.datatype();
        String 	activity_suspend_date_constraints 				= activity_suspend_date.constraints();

        String 	activity_resume_date_name						= activity_resume_date.name();
        String 	activity_resume_date_datatype 					= activity_resume_date.datatype();
        String 	activity_resume_date_constraints 				= activity_resume_date.constraints();

        String 	pending_complete_pct_name						= pending_complete_pct.name();
        String 	pending_complete_pct_datatype 					= pending_complete_pct.datatype();
        String 	pending_complete_pct_constraints 				= pending_complete_pct.constraints();

        String 	planned_units_name						= planned_units.name();
        String 	planned_units_datatype 					= planned_units.datatype();
        String 	planned_units_constraints 				= planned_units.constraints();

        String 	activity_planned_duration_name						= activity_planned_duration.name();
        String 	activity_planned_duration_datatype 					= activity_planned_duration.datatype();
        String 	activity_planned_duration_constraints 				= activity_planned_duration.constraints();

        String 	wbs_id_name						= wbs_id.name();
        String 	wbs_id_datatype 					= wbs_id.datatype();
        String 	wbs_id_constraints 				= wbs_id.constraints();

        // Column order in this statement does not have to match the enum, because reads name their
        // columns in the projection. Here remaining_early_finish_date comes before
        // remaining_early_start_date, the reverse of the enum. Any column added to COLUMNS must
        // also be added here, or inserts and queries will name a column the table lacks. The
        // statement ends with a table-level primary key on _id, so a second row with the same _id
        // breaks that key.
        TABLE_CREATE_SCRIPT = "create table " + TABLE_NAME +
                " (" + 		_id_name 						+ 		_id_datatype 						+ 		_id_constraints
                + ", " 		+ m_start_date_name				+ 		m_start_date_datatype 				+ 		m_start_date_constraints
                + ", " 		+ m_finish_date_name			+ 		m_finish_date_datatype 				+ 		m_finish_date_constraints
                + ", " 		+ m_target_start_date_name		+		m_target_start_date_datatype		+		m_target_start_date_constraints
                + ", " 		+ m_target_end_date_name		+		m_target_end_date_datatype			+		m_target_end_date_constraints
                + ", " 		+ m_remaining_early_start_date_name			+ 		m_remaining_early_start_date_datatype 				+ 		m_remaining_early_start_date_constraints
                + ", " 		+ m_remaining_early_finish_date_name			+ 		m_remaining_early_finish_date_datatype 				+ 		m_remaining_early_finish_date_constraints
                + ", " 		+ m_actual_start_date_name			+ 		m_actual_start_date_datatype 				+ 		m_actual_start_date_constraints
                + ", " 		+ m_actual_finish_date_name			+ 		m_actual_finish_date_datatype 				+ 		m_actual_finish_date_constraints
                + ", " 		+ role_name_name				+ 		role_name_datatype 					+ 		role_name_constraints
                + ", " 		+ unread_comments_count_name	+ 		unread_comments_count_datatype 		+ 		unread_comments_count_constraints
                + ", " 		+ pending_finished_name			+ 		pending_finished_datatype 			+ 		pending_finished_constraints
                + ", " 		+ activity_start_date_name		+ 		activity_start_date_datatype 		+ 		activity_start_date_constraints
                + ", " 		+ activity_finish_date_name		+ 		activity_finish_date_datatype 		+ 		activity_finish_date_constraints
                + ", " 		+ wbs_name_name					+ 		wbs_name_datatype 					+ 		wbs_name_constraints
                + ", " 		+ hours_per_day_name			+ 		hours_per_day_datatype 				+ 		hours_per_day_constraints
                + ", " 		+ activity_status_name			+ 		activity_status_datatype 			+ 		activity_status_constraints
                + ", " 		+ remaining_units_name			+ 		remaining_units_datatype 			+ 		remaining_units_constraints
                + ", " 		+ activity_name_name				+ 		activity_name_datatype 		+ 		activity_name_constraints
                + ", " 		+ project_name_name				+ 		project_name_datatype 				+ 		project_name_constraints
                + ", " 		+ actual_start_date_name		+ 		actual_start_date_datatype 			+ 		actual_start_date_constraints
                + ", " 		+ actual_finish_date_name		+ 		actual_finish_date_datatype 		+ 		actual_finish_date_constraints
                + ", " 		+ remaining_early_finish_date_name		+ 		remaining_early_finish_date_datatype 			+ 		remaining_early_finish_date_constraints
                + ", " 		+ remaining_early_start_date_name		+ 		remaining_early_start_date_datatype 			+ 		remaining_early_start_date_constraints
                + ", " 		+ finish_date.name()			+ 		finish_date.datatype() 			+ 		finish_date.constraints()
                + ", " 		+ start_date.name()			+ 		start_date.datatype() 			+ 		start_date.constraints()
                + ", " 		+ pending_remaining_units_name	+ 		pending_remaining_units_datatype 	+ 		pending_remaining_units_constraints
                + ", " 		+ is_primary_resource_name		+		is_primary_resource_datatype 		+		is_primary_resource_constraints
                + ", " 		+ cost_account_name				+ 		cost_account_datatype 				+ 		cost_account_constraints
                + ", " 		+ activity_code_name			+ 		activity_code_datatype 				+ 		activity_code_constraints
                + ", " 		+ target_end_date_name			+ 		target_end_date_datatype 			+ 		target_end_date_constraints
                + ", " 		+ target_start_date_name		+		target_start_date_datatype			+		target_start_date_constraints
                + ", " 		+ activity_actual_start_date_name			+ 		activity_actual_start_date_datatype 				+ 		activity_actual_start_date_constraints
                + ", " 		+ activity_actual_finish_date_name			+ 		activity_actual_finish_date_datatype 				+ 		activity_actual_finish_date_constraints
                + ", " 		+ activity_expected_finish_date_name			+ 		activity_expected_finish_date_datatype 				+ 		activity_expected_finish_date_constraints
                + ", " 		+ activity_suspend_date_name			+ 		activity_suspend_date_datatype 				+ 		activity_suspend_date_constraints
                + ", " 		+ activity_resume_date_name			+ 		activity_resume_date_datatype 				+ 		activity_resume_date_constraints
                + ", " 		+ pending_complete_pct_name			+ 		pending_complete_pct_datatype 				+ 		pending_complete_pct_constraints
                + ", " 		+ activity_planned_duration_name			+ 		activity_planned_duration_datatype 				+ 		activity_planned_duration_constraints
                + ", " 		+ project_code_name				+ 		project_code_datatype 				+ 		project_code_constraints
                + ", " 		+ activity_id_name				+ 		activity_id_datatype 				+ 		activity_id_constraints
                + ", " 		+ project_id_name				+ 		project_id_datatype 				+ 		project_id_constraints
                + ", " 		+ resource_id_name				+ 		resource_id_datatype 				+ 		resource_id_constraints
                + ", " 		+ assignment_id_name				+ 		assignment_id_datatype 				+ 		assignment_id_constraints
                + ", " 		+ wbs_id_name			+ 		wbs_id_datatype 			+ 		wbs_id_constraints
                + ", " 		+ planned_units_name			+		planned_units_datatype			+		planned_units_constraints
                + ",  PRIMARY KEY (" + _id_name + " ASC))";

        // The first index covers _id, and the second (268) covers project_id. Both are created
        // from TABLE_CREATION_SCRIPTS after the table itself, since an index needs its table to
        // exist.
        INDEX_CREATE_SCRIPT = "create index " + INDEX_NAME + " on " + TABLE_NAME + " (" + _id_name + ")" ;
        ASSIGNMENT_IDX_CREATE_SCRIPT = "create index " + ASSIGNMENT_IDX_NAME + " on " + TABLE_NAME + " (" + project_id_name + ")" ;
        TABLE_DELETE_SCRIPT = "drop table " + TABLE_NAME;
        ASSIGNMENT_IDX_DEL_SCRIPT = "drop index " + ASSIGNMENT_IDX_NAME ;
        INDEX_DELETE_SCRIPT = "drop index " + INDEX_NAME ;
        // The indexes are dropped before the table. Dropping a table in SQLite also removes its
        // indexes, so a plain "drop index" run afterwards would fail on an index that no longer
        // exists.
        TABLE_DELETION_SCRIPTS = new String[] { ASSIGNMENT_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT};
    }

    /**
     * The order of the constants is the contract between reads and the query. getColumnNames lists
     * the constants in this order, so the cursor's columns come back in this order, and index()
     * returns the same ordinal for each one. Inserting or moving a constant shifts both sides
     * together. Each constant carries an SQL type and constraint text that the static block pastes
     * into the create statement.
     */
    protected enum COLUMNS implements Column {
        /**
         * _id is the only column with a constraint, not null. The primary key on it is added
         * separately at the end of the create statement.
         */
        _id(" INTEGER ", " not null "),
        m_start_date(" TEXT ", "  "),
        m_finish_date(" TEXT ", "  "),
        m_target_start_date(" TEXT ", ""),
        m_target_end_date(" TEXT ", ""),
        m_remaining_early_start_date(" TEXT ", "  "),
        m_remaining_early_finish_date(" TEXT ", "  "),
        m_actual_start_date(" TEXT ", "  "),
        m_actual_finish_date(" TEXT ", "  "),
        /**
         * The type string has no trailing space, but the constraint text that follows begins with
         * spaces, so the generated SQL still reads "role_name TEXT  ".
         */
        role_name(" TEXT", "  "),
        unread_comments_count(" INTEGER ", "  "),
        /**
         * BOOLEAN columns are written from Boolean getters and read back with getInt(...) > 0, so
         * any positive stored number counts as true.
         */
        pending_finished(" BOOLEAN ", "  "),
        activity_start_date(" TEXT ", "  "),
        activity_finish_date(" TEXT ", "  "),
        wbs_name(" TEXT ", "  "),
        hours_per_day(" REAL ", "  "),
        activity_status(" TEXT ", "  "),
        remaining_units(" REAL ", "  "),
        activity_name(" TEXT ", "  "),
        project_name(" TEXT ", "  "),
        actual_start_date(" TEXT ", "  "),
        actual_finish_date(" TEXT ", "  "),
        remaining_early_start_date(" TEXT ", "  "),
        remaining_early_finish_date(" TEXT ", "  "),
        finish_date(" TEXT ", "  "),
        start_date(" TEXT ", "  "),
        pending_remaining_units(" REAL ", "  "),
        is_primary_resource(" BOOLEAN ", "  "),
        cost_account(" TEXT ", "  "),
        activity_code(" TEXT ", "  "),
        target_end_date(" TEXT ", "  "),
        target_start_date(" TEXT ", "  "),
        activity_actual_start_date(" TEXT ", "  "),
        activity_actual_finish_date(" TEXT ", "  "),
        activity_expected_finish_date(" TEXT ", "  "),
        activity_suspend_date(" TEXT ", "  "),
        activity_resume_date(" TEXT ", "  "),
        pending_complete_pct(" REAL ", "  "),
        activity_planned_duration(" REAL ", "  "),
        project_code(" TEXT ", "  "),
        activity_id(" INTEGER ", "  "),
        project_id(" INTEGER ", "  "),
        resource_id(" INTEGER ", "  "),
        assignment_id(" INTEGER ", "  "),
        wbs_id(" INTEGER ", "  "),
        /**
         * The SQL type is INTEGER, yet populateAssignment reads this column with getDouble and
         * createContentValues writes it only when getPlannedUnits() is non-null.
         */
        planned_units(" INTEGER ", " ");

        private String datatype;
        private String constraints;

        COLUMNS(String datatype, String constraints) {
                this.datatype = datatype;
                this.constraints = constraints;
        }

        @Override
        public String constraints() {
                return this.constraints;
        }

        @Override
        public String datatype() {
                return this.datatype;
        }

        /**
         * The ordinal doubles as the cursor column position. This holds only for cursors built
         * with getColumnNames() as the projection, as read does.
         */
        @Override
        public int index() { return this.ordinal(); }
    }

    /**
     * Built when each instance is constructed, after the static block has filled the index
     * scripts. The table statement comes from the overridable getTableCreationScript, and the two
     * index statements follow it, so the table always exists first. getCreateScripts hands out
     * this array itself, not a copy.
     */
    protected String TABLE_CREATION_SCRIPTS[] = new String[] { getTableCreationScript(), INDEX_CREATE_SCRIPT, ASSIGNMENT_IDX_CREATE_SCRIPT};

    /**
     * Stays null until the first getColumnNames call fills it. After that the same array is reused
     * for every query this instance makes.
     */
    protected String[] COLUMN_NAMES = null;

    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    /**
     * Delete all rows from the assignments table.
     */
    public void delete() {
        // Any SQLException from the delete is passed on to the caller. The database is closed
        // either way.
        SQLiteDatabase db = DAOUtil.getDatabase();
        try {
            delete(db);
        } catch (final SQLException ex) {
            throw ex;
        } finally {
            DAOUtil.close(db);
        }
    }

    /**
     * Lazily builds the projection from the enum's declared order, for example position 0 = "_id"
     * and position 1 = "m_start_date". This is the order that index() assumes when
     * populateAssignment reads the cursor.
     */
    protected String[]  getColumnNames() {
        if (null == COLUMN_NAMES) {
            COLUMN_NAMES = new String[COLUMNS.values().length];
            for (int i = 0; i < COLUMNS.values().length; i++) {
                COLUMN_NAMES[i] = COLUMNS.values()[i].name();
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

    /**
     * Returns the number of Assignments stored.
     *
     * @return Number of Assignments
     */
    public long getTSAssignmentsCount() {
        // db starts as null so the finally block can run even when getDatabase itself throws.
        SQLiteDatabase db = null;
        try {
            db = DAOUtil.getDatabase();
            // Counts every row in the table, with no filter.
            return DatabaseUtils.queryNumEntries(db,
                TABLE_NAME);
        } catch (final Exception ex) {
            // Any failure, including a failure to open the database, is reported as 0, so callers
            // cannot tell "no rows" from "count failed".
            return 0;
        }
        finally {
            DAOUtil.close(db);
        }
    }

    /**
     * Overridable source of the create-table statement. It is called from the
     * TABLE_CREATION_SCRIPTS field initializer while an instance is being constructed.
     */
    protected String getTableCreationScript() {
            return TABLE_CREATE_SCRIPT;
    }

    /**
     * Creation hook used by populateAssignment, so an override can hand back a TSAssignment
     * subtype that is then filled from the row.
     */
    protected TSAssignment getTaskInstance() {
            return new TSAssignment();
    }

    /**
     * Returns every row mapped to a TSAssignment, in whatever order SQLite returns them, since the
     * query has no where, group or order clause. The database stays open for the caller to close.
     * The result may be the immutable Collections.emptyList(), so callers should not add to it.
     */
    public List<TSAssignment> read(final SQLiteDatabase db) {
        // Stays the empty list if the query returns a null cursor or throws SQLException.
        List<TSAssignment> container = Collections.emptyList();
        if (db == null) {
            // android.database.SQLException is unchecked, so a null database aborts the call
            // instead of yielding an empty list.
            throw new SQLException("Null SQLiteDatabase reference passed");
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, getColumnNames(),
                    null, null, null, null, null);
            if (null != cursor) {
                // The wrapper is assigned back to cursor so the finally block closes the wrapper,
                // not only the raw cursor it wraps. Every value that populateAssignment reads goes
                // through it.
                DataDecryptingCursor ddc = new DataDecryptingCursor(cursor);
                cursor = ddc;
                container = populateAssignments(ddc, db);
            }
        } catch (final DataDecryptionFailedException e) {
            // decryption failures are passed on to the caller
            throw e;
        }
        catch (final SQLException e) {
            // query errors yield an empty list
        }
        finally {
            // Runs on success and on both failure paths, so the cursor is released even when
            // decryption fails and the exception is rethrown.
            DAOUtil.close(cursor);
        }
        return container;
    }

    /**
     * Populates the list of Tasks or returns an empty list if the cursor is null or empty
     * @param cursor cursor containing query results
     * @param db database
     * @return populated list of Tasks
     */
    private List<TSAssignment> populateAssignments(final Cursor cursor, SQLiteDatabase db) {
        // A null or empty cursor returns the immutable empty list without allocating anything.
        List<TSAssignment> assignments = Collections.emptyList();
        if (cursor != null && cursor.getCount() > 0) {
            // Sized to the row count so adding the rows never resizes the list.
            assignments = new ArrayList<>(cursor.getCount());
            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and
            // the loop ends after the last row.
            while (cursor.moveToNext()) {
                assignments.add(populateAssignment(cursor, db));
            }
        }
        return assignments;
    }

    /**
     * Maps the current cursor row. It must be called only on a cursor whose columns follow
     * getColumnNames(), because every value is read by enum ordinal. Date columns that are NULL
     * are skipped, so their setters are never called. Stored dates that Timesheet.sdf cannot parse
     * are set to null explicitly. Numeric and text columns are copied directly.
     */
    protected TSAssignment populateAssignment(final Cursor cursor, SQLiteDatabase db) {
            TSAssignment assignment = getTaskInstance();

            // _id is read without a NULL check, which the not null constraint on the column
            // supports.
            assignment.set_ID(cursor.getLong(_id.index()));
            // Each date is stored as text written by Timesheet.sdf.format in createContentValues,
            // and is parsed back with the same formatter. Changing that formatter's pattern would
            // make rows written earlier fail to parse and come back as null dates.
            if (!cursor.isNull(m_start_date.index())) {
                    try {
                            assignment.setM_startDate(Timesheet.sdf.parse(cursor.getString(m_start_date.index())));
                    } catch (ParseException exception) {
                            // A stored string that does not match the pattern turns into a null
                            // date, not an error, so one bad value does not stop the rest of the
                            // row from loading.
                            assignment.setM_startDate(null);
                    }	
            }
            if (!cursor.isNull(m_finish_date.index())) {
                    try {
                            assignment.setM_finishDate(Timesheet.sdf.parse(cursor.getString(m_finish_date.index())));
                    } catch (ParseException exception) {
                            assignment.setM_finishDate(null);
                    }	
            }
            if (!cursor.isNull(m_target_start_date.index())) {
                    try {
                            assignment.setM_targetStartDate(Timesheet.sdf.parse(cursor.getString(m_target_start_date.index())));
                    } catch (ParseException exception) {
                            assignment.setM_targetStartDate(null);
                    }
            }
            if (!cursor.isNull(m_target_end_date.index())) {
                    try {
                            assignment.setM_targetEndDate(Timesheet.sdf.parse(cursor.getString(m_target_end_date.index())));
                    } catch (ParseException exception) {
                            assignment.setM_targetEndDate(null);
                    }
            }
            if (!cursor.isNull(m_remaining_early_start_date.index())) {
                    try {
                            assignment.setM_remainingEarlyStartDate(Timesheet.sdf.parse(cursor.getString(m_remaining_early_start_date.index())));
                    } catch (ParseException exception) {
                            assignment.setM_remainingEarlyStartDate(null);
                    }	
            }
            if (!cursor.isNull(m_remaining_early_finish_date.index())) {
                    try {
                            assignment.setM_remainingEarlyFinishDate(Timesheet.sdf.parse(cursor.getString(m_remaining_early_finish_date.index())));
                    } catch (ParseException exception) {
                            assignment.setM_remainingEarlyFinishDate(null);
                    }	
            }
            if (!cursor.isNull(m_actual_start_date.index())) {
                    try {
                            assignment.setM_actualStartDate(Timesheet.sdf.parse(cursor.getString(m_actual_start_date.index())));
                    } catch (ParseException exception) {
                            assignment.setM_actualStartDate(null);
                    }	
            }
            if (!cursor.isNull(m_actual_finish_date.index())) {
                    try {
                            assignment.setM_actualFinishDate(Timesheet.sdf.parse(cursor.getString(m_actual_finish_date.index())));
                    } catch (ParseException exception) {
                            assignment.setM_actualFinishDate(null);
                    }
            }
            // Text columns are copied without a NULL check, as are the numeric columns further
            // down.
            assignment.setRoleName(cursor.getString(role_name.index()));
            assignment.setUnreadCommentsCount(cursor.getInt(unread_comments_count.index()));
            // Written from getPendingFinished() by createContentValues, so a stored true reads
            // back as a positive int.
            assignment.setPendingFinished(cursor.getInt(pending_finished.index()) > 0);
            if (!cursor.isNull(activity_start_date.index())) {
                    try {
                            assignment.setActivityStartDate(Timesheet.sdf.parse(cursor.getString(activity_start_date.index())));
                    } catch (ParseException exception) {
                            assignment.setActivityStartDate(null);
                    }
            }
            if (!cursor.isNull(activity_finish_date.index())) {
                    try {
                            assignment.setActivityFinishDate(Timesheet.sdf.parse(cursor.getString(activity_finish_date.index())));
                    } catch (ParseException exception) {
                            assignment.setActivityFinishDate(null);
                    }
            }
            assignment.setWbsName(cursor.getString(wbs_name.index()));
            assignment.setHoursPerDay(cursor.getDouble(hours_per_day.index()));
            // The stored text must be exactly an ActivityStatusEnum constant name, because valueOf
            // throws IllegalArgumentException otherwise, and NullPointerException on a null. read
            // catches neither. createContentValues stores getActivityStatus().toString(), so the
            // round trip holds only while that toString returns the constant's name.
            assignment.setActivityStatus(ActivityStatusEnum.valueOf(cursor.getString(activity_status.index())));
            assignment.setRemainingUnits(cursor.getDouble(remaining_units.index()));
            assignment.setActivityName(cursor.getString(activity_name.index()));
            assignment.setProjectName(cursor.getString(project_name.index()));
            if (!cursor.isNull(actual_start_date.index())) {
                    try {
                            assignment.setActualStartDate(Timesheet.sdf.parse(cursor.getString(actual_start_date.index())));
                    } catch (ParseException exception) {
                            assignment.setActualStartDate(null);
                    }
            }
            if (!cursor.isNull(actual_finish_date.index())) {
                    try {
                            assignment.setActualFinishDate(Timesheet.sdf.parse(cursor.getString(actual_finish_date.index())));
                    } catch (ParseException exception) {
                            assignment.setActualFinishDate(null);
                    }
            }
            if (!cursor.isNull(remaining_early_start_date.index())) {
                    try {
                            assignment.setRemainingEarlyStartDate(Timesheet.sdf.parse(cursor.getString(remaining_early_start_date.index())));
                    } catch (ParseException exception) {
                            assignment.setRemainingEarlyStartDate(null);
                    }
            }
            if (!cursor.isNull(remaining_early_finish_date.index())) {
                    try {
                            assignment.setRemainingEarlyFinishDate(Timesheet.sdf.parse(cursor.getString(remaining_early_finish_date.index())));
                    } catch (ParseException exception) {
                            assignment.setRemainingEarlyFinishDate(null);
                    }
            }
            if (!cursor.isNull(finish_date.index())) {
                    try {
                            assignment.setFinishDate(Timesheet.sdf.parse(cursor.getString(finish_date.index())));
                    } catch (ParseException exception) {
                            assignment.setFinishDate(null);
                    }
            }
            if (!cursor.isNull(start_date.index())) {
                    try {
                            assignment.setStartDate(Timesheet.sdf.parse(cursor.getString(start_date.index())));
                    } catch (ParseException exception) {
                            assignment.setStartDate(null);
                    }
            }
            // Along with the other REAL columns, this is read with getDouble and has no NULL
            // check.
            assignment.setPendingRemainingUnits(cursor.getDouble(pending_remaining_units.index()));
            assignment.setIsPrimaryResource(cursor.getInt(is_primary_resource.index()) > 0);
            assignment.setCostAccount(cursor.getString(cost_account.index()));
            assignment.setActivityCode(cursor.getString(activity_code.index()));
            if (!cursor.isNull(target_end_date.index())) {
                    try {
                            assignment.setTargetEndDate(Timesheet.sdf.parse(cursor.getString(target_end_date.index())));
                    } catch (ParseException exception) {
                            assignment.setTargetEndDate(null);
                    }
            }
            if (!cursor.isNull(target_start_date.index())) {
                    try {
                            assignment.setTargetStartDate(Timesheet.sdf.parse(cursor.getString(target_start_date.index())));
                    } catch (ParseException exception) {
                            assignment.setTargetStartDate(null);
                    }
            }
            if (!cursor.isNull(activity_actual_start_date.index())) {
                    try {
                            assignment.setActivityActualStartDate(Timesheet.sdf.parse(cursor.getString(activity_actual_start_date.index())));
                    } catch (ParseException exception) {
                            assignment.setActivityActualStartDate(null);
                    }
            }
            if (!cursor.isNull(activity_actual_finish_date.index())) {
                    try {
                            assignment.setActivityActualFinishDate(Timesheet.sdf.parse(cursor.getString(activity_actual_finish_date.index())));
                    } catch (ParseException exception) {
                            assignment.setActivityActualFinishDate(null);
                    }
            }
            if (!cursor.isNull(activity_expected_finish_date.index())) {
                    try {
                            assignment.setActivityExpectedFinishDate(Timesheet.sdf.parse(cursor.getString(activity_expected_finish_date.index())));
                    } catch (ParseException exception) {
                            assignment.setActivityExpectedFinishDate(null);
                    }
            }
            if (!cursor.isNull(activity_suspend_date.index())) {
                    try {
                            assignment.setActivitySuspendDate(Timesheet.sdf.parse(cursor.getString(activity_suspend_date.index())));
                    } catch (ParseException exception) {
                            assignment.setActivitySuspendDate(null);
                    }
            }
            if (!cursor.isNull(activity_resume_date.index())) {
                    try {
                            assignment.setActivityResumeDate(Timesheet.sdf.parse(cursor.getString(activity_resume_date.index())));
                    } catch (ParseException exception) {
                            assignment.setActivityResumeDate(null);
                    }
            }
            assignment.setPendingCompletePct(cursor.getDouble(pending_complete_pct.index()));
            assignment.setActivityPlannedDuration(cursor.getDouble(activity_planned_duration.index()));
            assignment.setProjectCode(cursor.getString(project_code.index()));
            // activity_id is written as a Long but read back with getInt, so only values that fit
            // in an int survive the round trip.
            assignment.setActivityId(cursor.getInt(activity_id.index()));
            // project_id is declared INTEGER but read with getString, so the setter receives the
            // column's text form, for example "42" for a stored 42.
            assignment.setProjectId(cursor.getString(project_id.index()));
            assignment.setResourceId(cursor.getInt(resource_id.index()));
            assignment.setAssignmentId(cursor.getInt(assignment_id.index()));
            assignment.setWbsId(cursor.getInt(wbs_id.index()));
            // planned_units is the one numeric column with a NULL check. When it is NULL,
            // setPlannedUnits is not called, which mirrors createContentValues leaving it out when
            // getPlannedUnits() is null.
            if (!cursor.isNull(planned_units.index())) {
                    assignment.setPlannedUnits( cursor.getDouble(planned_units.index()));
            }

            return assignment;
    }

    /**
     * Inserts the tasks one by one on the caller's database and stops at the first task that
     * fails. For example, with tasks A, B and C where B's insert fails, A stays inserted, C is
     * never tried, and the method returns false. Undoing A is up to the caller's transaction. A
     * null or empty list returns false without touching the database.
     */
    public boolean create(List<TSAssignment> container, final SQLiteDatabase db) {
        if (db == null) {
                throw new SQLException("Null SQLiteDatabase reference passed");
        }

        if (null != container && !container.isEmpty()) {
                boolean created = false;
                for (TSAssignment task : container) {
                        // The assignment inside the condition records each insert's result, so
                        // after the loop created is true only if every task succeeded.
                        if ((created = create(task, db)) == false) {
                                break;
                        }
                }
                return created;
        }
        return false;
    }
    /**
     * Batch insert that owns the database and a single transaction. The transaction is marked
     * successful only when create(container, db) reports that every task was stored. Under
     * SQLiteDatabase's rules, a transaction ended without that mark is rolled back, so a partial
     * batch leaves no rows behind. A null or empty list returns false before the database is
     * opened.
     */
    public boolean create(List<TSAssignment> container) {

        if (null != container && !container.isEmpty()) {
                boolean result = false;
                SQLiteDatabase db = DAOUtil.getDatabase();
                // A non-exclusive transaction lets other connections keep reading while this batch
                // writes.
                db.beginTransactionNonExclusive();
                try {
                    result = create(container, db);
                    // Skipping setTransactionSuccessful on a false result is what turns one failed
                    // insert into a rollback of the whole batch.
                    if (result) {
                        db.setTransactionSuccessful();
                    }
                } catch (final SQLException ex) {
                    String message = "Error while storing task.";
                    message += ex.getMessage();
                } finally {
                    // Ends the transaction and closes the database on every path, including after
                    // an SQLException.
                    DAOUtil.endTransactionAndClose(db);
                }
                // If an SQLException was caught above, result is still false, so the caller sees
                // failure rather than an exception.
                return result;
        }
        return false;
    }

    /**
     * Inserts one task on the caller's database and returns true when SQLite reports a row id. A
     * null task returns false without touching the database, while a null database throws.
     */
    public boolean create(final TSAssignment task, final SQLiteDatabase db) {
            if (db == null) {
                    throw new SQLException("Null SQLiteDatabase reference passed");
            }

            if (task == null) {
                    return false;
            }
            boolean stored = false;

            // Built before the try, so an exception while building the values, such as a null
            // activity status, is not caught here.
            EncryptedContentValues values = createContentValues(task);
            try {
                    // insertWithOnConflict returns -1 on failure, so any row id of 0 or more
                    // counts as stored. With CONFLICT_ROLLBACK, a constraint violation such as a
                    // duplicate _id makes SQLite abort the statement and roll back the enclosing
                    // transaction, which inside create(List) discards the earlier inserts of the
                    // batch as well.
                    if (db.insertWithOnConflict(TABLE_NAME, 
                                    null, values.getContentValues(),
                                    SQLiteDatabase.CONFLICT_ROLLBACK)
                                            > -1) {
                            stored = true;
                    } else {
                            final String message = "Error while storing Task "
                                    + task.getActivityName() + " : " + task.getActivityId();
                    }
                } catch (final SQLException ex) {
                    final String message = "Error while storing Task "
                            + task.getActivityName() + " : " + task.getActivityId();
            }
            // Both failure paths, a -1 return and a caught SQLException, leave this false.
            return stored;
    }

    /**
     * Single-task insert that opens its own database and closes it in finally. It does not start
     * an explicit transaction. A null task returns false before the database is opened.
     */
    public boolean create(final TSAssignment task) {

            if (task == null) {
                    return false;
            }
            final SQLiteDatabase db = DAOUtil.getDatabase();
            try {
                    return create(task, db);
            } finally {
                    DAOUtil.close(db);
            }
    }

    /**
     * Removes every row, because the where clause and its arguments are null, and keeps the table
     * and its indexes. The caller owns the database.
     */
    public void delete(final SQLiteDatabase db) {
        int rowCount = db.delete(TABLE_NAME, null,
            null);
        // The row count is only formatted into a message when debug mode is on. Nothing is
        // returned to the caller.
        if (TeamMemberApplication.isDebugEnabled()) {
            String message = Integer.toString(rowCount) + " rows deleted from table " + TABLE_NAME;
        }
    }

    /**
     * Builds the insert values keyed by enum column names. Null dates and a null planned_units are
     * left out, so those columns are stored as NULL, which populateAssignment turns back into an
     * unset field. Other fields are put directly, including a null String, so the caller must
     * ensure that getActivityStatus() is non-null.
     */
    protected EncryptedContentValues createContentValues(final TSAssignment task) {

        EncryptedContentValues values = new EncryptedContentValues();

        // When the task has no _id, the key is not put at all, so the insert does not name the
        // column.
        if (task.get_ID() != null) {
                values.put(_id.name(), task.get_ID());
        }
        // Dates are stored as strings formatted by Timesheet.sdf, the same formatter
        // populateAssignment parses with, which keeps the two in step.
        if (task.getM_startDate() != null) {
                values.put(m_start_date.name(),
                                Timesheet.sdf.format(task.getM_startDate()));
        }
        if (task.getM_finishDate() != null) {
                values.put(m_finish_date.name(),
                                Timesheet.sdf.format(task.getM_finishDate()));
        }
        if (task.getM_targetStartDate() != null) {
                values.put(m_target_start_date.name(),
                                Timesheet.sdf.format(task.getM_targetStartDate()));
        }
        if (task.getM_targetEndDate() != null) {
                values.put(m_target_end_date.name(),
                                Timesheet.sdf.format(task.getM_targetEndDate()));
        }
        if (task.getM_remainingEarlyStartDate() != null) {
                values.put(m_remaining_early_start_date.name(),
                                Timesheet.sdf.format(task.getM_remainingEarlyStartDate()));
        }
        if (task.getM_remainingEarlyFinishDate() != null) {
                values.put(m_remaining_early_finish_date.name(),
                                Timesheet.sdf.format(task.getM_remainingEarlyFinishDate()));
        }
        if (task.getM_actualStartDate() != null) {
                values.put(m_actual_start_date.name(),
                                Timesheet.sdf.format(task.getM_actualStartDate()));
        }
        if (task.getM_actualFinishDate() != null) {
                values.put(m_actual_finish_date.name(),
                                Timesheet.sdf.format(task.getM_actualFinishDate()));
        }
        values.put(role_name.name(),
                        task.getRoleName());
        values.put(unread_comments_count.name(),
                        task.getUnreadCommentsCount());
        // Stored from a Boolean getter. populateAssignment reads it back with getInt(...) > 0.
        values.put(pending_finished.name(),
                        task.getPendingFinished());
        if (task.getActivityStartDate() != null) {
                values.put(activity_start_date.name(),
                                Timesheet.sdf.format(task.getActivityStartDate()));
        }
        if (task.getActivityFinishDate() != null) {
                values.put(activity_finish_date.name(),
                                Timesheet.sdf.format(task.getActivityFinishDate()));
        }
        values.put(wbs_name.name(),
                        task.getWbsName());
        values.put(hours_per_day.name(),
                        task.getHoursPerDay());
        // The enum is stored as its toString() text. Reading it back uses
        // ActivityStatusEnum.valueOf on this text.
        values.put(activity_status.name(),
                        task.getActivityStatus().toString());
        values.put(remaining_units.name(),
                        task.getRemainingUnits());
        values.put(activity_name.name(),
                        task.getActivityName());
        values.put(project_name.name(),
                        task.getProjectName());
        if (task.getActualStartDate() != null) {
                values.put(actual_start_date.name(),
                                Timesheet.sdf.format(task.getActualStartDate()));
        }
        if (task.getActualFinishDate() != null) {
                values.put(actual_finish_date.name(),
                                Timesheet.sdf.format(task.getActualFinishDate()));
        }
        if (task.getRemainingEarlyStartDate() != null) {
                values.put(remaining_early_start_date.name(),
                                Timesheet.sdf.format(task.getRemainingEarlyStartDate()));
        }
        if (task.getRemainingEarlyFinishDate() != null) {
                values.put(remaining_early_finish_date.name(),
                                Timesheet.sdf.format(task.getRemainingEarlyFinishDate()));
        }
        if (task.getStartDate() != null) {
                values.put(start_date.name(),
                                Timesheet.sdf.format(task.getStartDate()));
        }
        if (task.getFinishDate() != null) {
                values.put(finish_date.name(),
                                Timesheet.sdf.format(task.getFinishDate()));
        }
        values.put(pending_remaining_units.name(),
                        task.getPendingRemainingUnits());
        values.put(is_primary_resource.name(),
                        task.getIsPrimaryResource());
        values.put(cost_account.name(),
                        task.getCostAccount());
        values.put(activity_code.name(),
                        task.getActivityCode());
        if (task.getTargetEndDate() != null) {
                values.put(target_end_date.name(),
                                Timesheet.sdf.format(task.getTargetEndDate()));
        }
        if (task.getTargetStartDate() != null) {
                values.put(target_start_date.name(),
                                Timesheet.sdf.format(task.getTargetStartDate()));
        }
        if (task.getActivityActualStartDate() != null) {
                values.put(activity_actual_start_date.name(),
                                Timesheet.sdf.format(task.getActivityActualStartDate()));
        }
        if (task.getActivityActualFinishDate() != null) {
                values.put(activity_actual_finish_date.name(),
                                Timesheet.sdf.format(task.getActivityActualFinishDate()));
        }
        if (task.getActivityExpectedFinishDate() != null) {
                values.put(activity_expected_finish_date.name(),
                                Timesheet.sdf.format(task.getActivityExpectedFinishDate()));
        }
        if (task.getActivitySuspendDate() != null) {
                values.put(activity_suspend_date.name(),
                                Timesheet.sdf.format(task.getActivitySuspendDate()));
        }
        if (task.getActivityResumeDate() != null) {
                values.put(activity_resume_date.name(),
                                Timesheet.sdf.format(task.getActivityResumeDate()));
        }
        values.put(pending_complete_pct.name(),
                        task.getPendingCompletePct());
        values.put(activity_planned_duration.name(),
                        task.getActivityPlannedDuration());
        values.put(project_code.name(),
                        task.getProjectCode());
        // Boxed as Long before being stored, although the column is read back with getInt.
        values.put(activity_id.name(),
                        Long.valueOf(task.getActivityId()));
        values.put(project_id.name(),
                        task.getProjectId());
        values.put(resource_id.name(),
                        task.getResourceId());
        values.put(assignment_id.name(),
                    task.getAssignmentId());
        values.put(wbs_id.name(),
                        task.getWbsId());
        // planned_units is the only numeric field left out when null, so a missing value stays
        // NULL in the row instead of being written as a number.
        if (null != task.getPlannedUnits()) {
                values.put(planned_units.name(),
                                task.getPlannedUnits());
        }

        // The caller passes values.getContentValues() to insertWithOnConflict.
        return values;
    }
}
