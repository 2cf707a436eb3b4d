/*
 * Defines a SQLite settings table, ts_nonworks, whose columns are boolean flags, integer counts
 * and text fields, together with the statements that create and drop it and its two indexes on
 * _id. The COLUMNS enum is the single column list: the create script, the column-name array and
 * each column's index() all follow its declaration order. getCreateScripts and getDeleteScripts
 * hand out the statement arrays for a caller to run in array order, and getColumnNames supplies
 * the names for queries. delete() opens a database through DAOUtil, clears every row via
 * delete(SQLiteDatabase) and closes the database whether or not the clear succeeds.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;

public class TSApplicationSettingsDAO implements Persistor {

	/**
	 * Each constant is one table column, and its declaration position is its ordinal, which
	 * index() returns. Inserting, removing or reordering constants shifts every later column's
	 * index and changes the order of getColumnNames. TABLE_CREATE_SCRIPT must be edited to match,
	 * since it names each column explicitly.
	 */
	protected enum COLUMNS implements Column {
		/**
		 * Datatypes are padded with spaces on both sides, so name, datatype and constraints
		 * concatenate without extra separators: "_id" + " INTEGER " + "  " gives "_id INTEGER   ".
		 * Every constraints string here is blank, so no column gets NOT NULL or a default, and the
		 * primary key is added as a table clause at the end of the create script.
		 */
		_id(" INTEGER ", "  "),
		/**
		 * SQLite has no separate boolean storage class; a column declared BOOLEAN gets numeric
		 * affinity, so these flags are stored as numbers.
		 */
		edit_subordinate_ts_flag(" BOOLEAN ", " "),
		future_activities_flag(" BOOLEAN ", "  "),
		negative_hours_flag(" BOOLEAN ", " "),
		negative_hours_flag_per_bucket(" BOOLEAN ", " "),
		time_period_minute_abbrevation(" TEXT ", "  "),
		completed_activities_flag(" BOOLEAN ", "  "),
		decimal_digits_hrs(" INTEGER ", ""),
		completed_assignments_flag(" BOOLEAN ", "  "),
		non_started_activities_flag(" BOOLEAN ", " "),
		future_ts_periods_count(" INTEGER ", ""),
		ts_approval_levels(" TEXT ", ""),
		after_activity_finish_date_flag(" BOOLEAN ", "  "),
		time_period_hour_abbrevation(" TEXT ", ""),
		past_ts_periods_count(" INTEGER ", "  "),
		before_activity_start_date_flag(" BOOLEAN ", "  "),
		time_period_day_abbrevation(" TEXT ", ""),
		overtime_enabled(" BOOLEAN ", "  "),
		edit_resource_timesheet_priv(" BOOLEAN ", " "),
		non_work_days_indices(" TEXT ", "  ");

		/**
		 * Both are set once by the constructor and only read afterwards, through constraints() and
		 * datatype().
		 */
		private String	datatype, constraints;

		private COLUMNS(String datatype, String constraints) {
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
		 * The zero-based enum position: _id is 0 and non_work_days_indices, the twentieth
		 * constant, is 19. It lines up with the position of the same name in getColumnNames.
		 */
		@Override
		public int index() {
			return ordinal();
		}
	}

	/**
	 * ID_WHERE_CLAUSE evaluates to "_id = ? ", with exactly one placeholder, so any query or
	 * update using it needs a selection-args array holding just the id. The two index names differ
	 * even though both indexes cover _id, and the drop scripts refer to them by these names.
	 */
	protected static final String				TABLE_NAME					= "ts_nonworks",
	                                                                    INDEX_NAME = "ts_nonworks_idx",
	                                                                    NONWORK_IDX_NAME = "ts_nonworks_nonwork_idx",
	                                                                    ID_WHERE_CLAUSE = COLUMNS._id.name() + " = ? ";

	private static final String					TAG							= "TSAllNonworks";

	/**
	 * Produces "create table ts_nonworks (" followed by name+datatype+constraints for each column
	 * in enum order, joined by ", ", then ",  PRIMARY KEY (_id ASC))". The first column
	 * contributes "_id INTEGER   " and the last "non_work_days_indices TEXT   ". A new COLUMNS
	 * constant is not picked up here automatically; getColumnNames would list it while the created
	 * table lacked it.
	 */
	protected static String						TABLE_CREATE_SCRIPT			= "create table "
	                                                                                + TABLE_NAME
	                                                                                + " ("
	                                                                                + COLUMNS._id.name()
	                                                                                + COLUMNS._id
	                                                                                .datatype()
	                                                                                + COLUMNS._id
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.edit_subordinate_ts_flag
	                                                                                .name()
	                                                                                + COLUMNS.edit_subordinate_ts_flag
	                                                                                .datatype()
	                                                                                + COLUMNS.edit_subordinate_ts_flag
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.future_activities_flag
	                                                                                .name()
	                                                                                + COLUMNS.future_activities_flag
	                                                                                .datatype()
	                                                                                + COLUMNS.future_activities_flag
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.negative_hours_flag
	                                                                                .name()
	                                                                                + COLUMNS.negative_hours_flag
	                                                                                .datatype()
	                                                                                + COLUMNS.negative_hours_flag
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.negative_hours_flag_per_bucket
	                                                                                .name()
	                                                                                + COLUMNS.negative_hours_flag_per_bucket
	                                                                                .datatype()
	                                                                                + COLUMNS.negative_hours_flag_per_bucket
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.time_period_minute_abbrevation
	                                                                                .name()
	                                                                                + COLUMNS.time_period_minute_abbrevation
	                                                                                .datatype()
	                                                                                + COLUMNS.time_period_minute_abbrevation
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.completed_activities_flag
	                                                                                .name()
	                                                                                + COLUMNS.completed_activities_flag
	                                                                                .datatype()
	                                                                                + COLUMNS.completed_activities_flag
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.decimal_digits_hrs
	                                                                                .name()
	                                                                                + COLUMNS.decimal_digits_hrs
	                                                                                .datatype()
	                                                                                + COLUMNS.decimal_digits_hrs
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.completed_assignments_flag
	                                                                                .name()
	                                                                                + COLUMNS.completed_assignments_flag
	                                                                                .datatype()
	                                                                                + COLUMNS.completed_assignments_flag
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.non_started_activities_flag
	                                                                                .name()
	                                                                                + COLUMNS.non_started_activities_flag
	                                                                                .datatype()
	                                                                                + COLUMNS.non_started_activities_flag
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.future_ts_periods_count
	                                                                                .name()
	                                                                                + COLUMNS.future_ts_periods_count
	                                                                                .datatype()
	                                                                                + COLUMNS.future_ts_periods_count
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.ts_approval_levels
	                                                                                .name()
	                                                                                + COLUMNS.ts_approval_levels
	                                                                                .datatype()
	                                                                                + COLUMNS.ts_approval_levels
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.after_activity_finish_date_flag
	                                                                                .name()
	                                                                                + COLUMNS.after_activity_finish_date_flag
	                                                                                .datatype()
	                                                                                + COLUMNS.after_activity_finish_date_flag
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.time_period_hour_abbrevation
	                                                                                .name()
	                                                                                + COLUMNS.time_period_hour_abbrevation
	                                                                                .datatype()
	                                                                                + COLUMNS.time_period_hour_abbrevation
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.past_ts_periods_count
	                                                                                .name()
	                                                                                + COLUMNS.past_ts_periods_count
	                                                                                .datatype()
	                                                                                + COLUMNS.past_ts_periods_count
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.before_activity_start_date_flag
	                                                                                .name()
	                                                                                + COLUMNS.before_activity_start_date_flag
	                                                                                .datatype()
	                                                                                + COLUMNS.before_activity_start_date_flag
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.time_period_day_abbrevation
	                                                                                .name()
	                                                                                + COLUMNS.time_period_day_abbrevation
	                                                                                .datatype()
	                                                                                + COLUMNS.time_period_day_abbrevation
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.overtime_enabled
	                                                                                .name()
	                                                                                + COLUMNS.overtime_enabled
	                                                                                .datatype()
	                                                                                + COLUMNS.overtime_enabled
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.edit_resource_timesheet_priv
	                                                                                .name()
	                                                                                + COLUMNS.edit_resource_timesheet_priv
	                                                                                .datatype()
	                                                                                + COLUMNS.edit_resource_timesheet_priv
	                                                                                .constraints()
	                                                                                + ", "
	                                                                                + COLUMNS.non_work_days_indices
	                                                                                .name()
	                                                                                + COLUMNS.non_work_days_indices
	                                                                                .datatype()
	                                                                                + COLUMNS.non_work_days_indices
	                                                                                .constraints()
	                                                                                + ",  PRIMARY KEY ("
	                                                                                + COLUMNS._id
	                                                                                .name()
	                                                                                + " ASC)" + ")";

	/**
	 * Evaluates to "create index ts_nonworks_idx on ts_nonworks (_id)"; it must run after the
	 * table exists, which the creation array's order ensures.
	 */
	protected static String						INDEX_CREATE_SCRIPT			= "create index "
	                                                                                + INDEX_NAME
	                                                                                + " on "
	                                                                                + TABLE_NAME
	                                                                                + " ("
	                                                                                + COLUMNS._id
	                                                                                .name()
	                                                                                + ")";


	/**
	 * Same column as the index above, under the name ts_nonworks_nonwork_idx, so both indexes must
	 * be dropped separately by name.
	 */
	protected static String					NONWORK_IDX_CREATE_SCRIPT	= "create index "
	                                                                                + NONWORK_IDX_NAME
	                                                                                + " on "
	                                                                                + TABLE_NAME
	                                                                                + " ("
	                                                                                + COLUMNS._id
	                                                                                .name()
	                                                                                + ")";
	/**
	 * No IF EXISTS clause, so running this when the table is absent makes SQLite raise an error,
	 * which Android reports as an SQLException.
	 */
	protected static String						TABLE_DELETE_SCRIPT			= "drop table "
	                                                                                + TABLE_NAME;

	/**
	 * Like the table drop, this fails if the index does not exist.
	 */
	protected static String						INDEX_DELETE_SCRIPT			= "drop index "
	                                                                                + INDEX_NAME;

	protected static String						NONWORK_IDX_DEL_SCRIPT			= "drop index "
	                                                                                + NONWORK_IDX_NAME;

	/**
	 * The indexes are dropped before the table because SQLite drops a table's indexes along with
	 * it; with the table first, the later drop-index statements would find nothing and fail. This
	 * static array reads the three non-final static scripts declared above it, and static
	 * initializers run in textual order, so moving it above them would fill it with nulls.
	 */
	protected static String[]					TABLE_DELETION_SCRIPTS		= new String[] {NONWORK_IDX_DEL_SCRIPT, INDEX_DELETE_SCRIPT, TABLE_DELETE_SCRIPT};

	/**
	 * Table first, then indexes, because create index needs the table. This instance initializer
	 * calls the overridable getTableCreationScript while the superclass part of an object is being
	 * built, before any subclass field initializers or constructor body run, so an override must
	 * not depend on subclass instance state.
	 */
	protected String[]							TABLE_CREATION_SCRIPTS		= new String[] { getTableCreationScript(), INDEX_CREATE_SCRIPT, NONWORK_IDX_CREATE_SCRIPT };
	/**
	 * Stays null until the first getColumnNames call fills it; each instance keeps its own copy.
	 */
	protected String[]							COLUMN_NAMES				= null;

	public TSApplicationSettingsDAO() {
		super();
	}

	/**
	 * The database comes from DAOUtil and is owned here: the finally block closes it after a
	 * successful clear and also when delete(db) throws. An SQLException is rethrown unchanged, so
	 * the caller still sees the failure, and the close runs before it propagates.
	 */
	public void delete() {
		SQLiteDatabase db = DAOUtil.getDatabase();
		try {
			delete(db);
		} catch (SQLException e) {
			throw e;
		} finally {
			DAOUtil.close(db);
		}
	}

	/**
	 * Returns the application-wide factory held by TeamMemberApplication; being protected,
	 * subclasses can call it or override it to supply a different factory.
	 */
	protected ApplicationFactory getApplicationFactory() {
		return TeamMemberApplication.getAppFactory();
	}

	/**
	 * Built on the first call by copying each enum constant's name in ordinal order, so
	 * COLUMN_NAMES[0] is "_id" and COLUMN_NAMES[19] is "non_work_days_indices". Later calls return
	 * the same array object, so a caller that writes into it changes what every later caller of
	 * this instance sees.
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
	 * Returns the instance array itself, not a copy, in the table-then-indexes order the
	 * statements must run in.
	 */
	@Override
	public String[] getCreateScripts() {
		return TABLE_CREATION_SCRIPTS;
	}

	/**
	 * Returns the static array shared by every instance, so a caller that modifies it affects all
	 * of them; the order is indexes first, then table.
	 */
	@Override
	public String[] getDeleteScripts() {
		return TABLE_DELETION_SCRIPTS;
	}

	/**
	 * Hook for the table statement placed first in TABLE_CREATION_SCRIPTS; by default it is the
	 * static script built from COLUMNS. It is called during construction, so an override runs
	 * before its own class's fields are initialized.
	 */
	protected String getTableCreationScript() {
		return TABLE_CREATE_SCRIPT;
	}

	/**
	 * Clears the table on a database the caller supplies and leaves open; unlike the deletion
	 * scripts it keeps the table and both indexes, removing only the rows.
	 */
	public void delete(SQLiteDatabase db) {

		// A null where clause with null arguments matches every row, so all settings rows are
		// removed in one statement.
		int deletedCount = db.delete(TABLE_NAME, null, null);

		// Only when debug is enabled is the count turned into text, of the form "3 rows deleted
		// from table ts_nonworks".
		if (TeamMemberApplication.isDebugEnabled()) {
			new StringBuilder().append(deletedCount).append(" rows deleted from table ").append(TABLE_NAME);
		}
	}

}
