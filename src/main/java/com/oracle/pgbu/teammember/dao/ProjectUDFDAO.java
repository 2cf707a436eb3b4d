/*
 * Stores and loads the user-defined field values of projects in the SQLite table project_udf, with
 * one row per project and field holding the value as text next to its type name. Writes turn a
 * typed value into text (dates through ProjectUDF.sdf), and reads rebuild a typed ProjectUDF from
 * the stored type name. The public methods that take no database get one from DAOUtil, call the
 * overload that takes a SQLiteDatabase, and close it. create and replace also wrap that call in a
 * non-exclusive transaction that is marked successful only when every row succeeded. create
 * upserts by project and field id, while replace chooses insert, delete or value update for each
 * row by _id.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ProjectUDF;
import com.oracle.pgbu.teammember.model.UserDefinedField;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class ProjectUDFDAO implements Persistor {

	private static final String TAG = "ProjectUDFDAO";
	
	/**
	 * Constant order is the projection order used in queries, so index() (the ordinal) is the
	 * cursor column position. For example, value is 4 and label is 5 even though the create script
	 * lists label before udf_type. Reordering the constants changes every cursor read.
	 */
	protected enum COLUMNS implements Column{
		_id(" INTEGER "," unique not null "),
		project_object_id(" INTEGER "," not null "), udf_id(" INTEGER "," not null "), 
		udf_type(" TEXT "," not null "), value(" TEXT "," "),
		label(" TEXT "," ");
		
		private String datatype,constraints;
		
		COLUMNS(String datatype,String constraints){
			this.datatype = datatype;
			this.constraints = constraints;
		}
		
		/**
		 * Returns the bare name so constants can be concatenated straight into the SQL scripts
		 * below.
		 */
		public String toString(){
			return this.name();
		}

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
			return this.ordinal();
		}
	}
	
	protected static final String PROJECT_WHERE_CLAUSE = COLUMNS.project_object_id
			 .name()+" = ? ";
	
	protected static final String ID_WHERE_CLAUSE = COLUMNS._id.name()+" = ? ";
	
	/**
	 * Matches the row for one project and one field; bind the arguments as {projectObjectId,
	 * udfId} in that order.
	 */
	protected static final String PROJECT_UDF_CLAUSE = COLUMNS.project_object_id .name() + " = ? "
			+ " AND " + COLUMNS.udf_id.name()  + " = ?";
	
	protected static final String TABLE_NAME = "project_udf";
	
	protected static final String INDEX_NAME = TABLE_NAME+"_idx";
	
	protected static final String UDF_IDX_NAME = TABLE_NAME+"_udf_idx";
	
	protected static final String PROJECT_IDX_NAME = TABLE_NAME+"_project_idx";
	
	/**
	 * Each column is written as name + datatype + constraints; the padding spaces inside the enum
	 * strings keep the SQL tokens apart.
	 */
	protected static String TABLE_CREATE_SCRIPT = "create table "+
			TABLE_NAME+" ("+
					COLUMNS._id+COLUMNS._id.datatype()+COLUMNS._id.constraints()+", "+
					COLUMNS.project_object_id+COLUMNS.project_object_id.datatype()+COLUMNS.project_object_id.constraints()+", "+
					COLUMNS.udf_id+COLUMNS.udf_id.datatype()+COLUMNS.udf_id.constraints()+", "+
					COLUMNS.label+COLUMNS.label.datatype()+COLUMNS.label.constraints()+", "+
					COLUMNS.udf_type+COLUMNS.udf_type.datatype()+COLUMNS.udf_type.constraints()+", "+
					COLUMNS.value+COLUMNS.value.datatype()+COLUMNS.value.constraints()+", "+
					" PRIMARY KEY ("+COLUMNS._id +" ASC))";
	
	protected static String INDEX_CREATE_SCRIPT = "create index "+INDEX_NAME+" on "+
			TABLE_NAME + " ("+COLUMNS._id+")";
	
	protected static String UDF_IDX_CREATE_SCRIPT = "create index "+UDF_IDX_NAME+" on "+
			TABLE_NAME + " ("+COLUMNS.udf_id+")";

	protected static String PROJECT_IDX_CREATE_SCRIPT = "create index "+PROJECT_IDX_NAME+" on "+
			TABLE_NAME + " ("+COLUMNS.project_object_id+")";
	
	protected static String TABLE_DELETE_SCRIPT = "drop table "+TABLE_NAME;
			
	protected static String INDEX_DELETE_SCRIPT = "drop index "+INDEX_NAME;

	protected static String UDF_IDX_DEL_SCRIPT = "drop index "+UDF_IDX_NAME;
	
	protected static String PROJECT_IDX_DEL_SCRIPT = "drop index "+PROJECT_IDX_NAME;
	
	protected static String[] TABLE_CREATION_SCRIPTS = {TABLE_CREATE_SCRIPT,INDEX_CREATE_SCRIPT,
		UDF_IDX_CREATE_SCRIPT,PROJECT_IDX_CREATE_SCRIPT};
	
	/**
	 * Indexes are dropped before the table, the reverse of creation order, because dropping the
	 * table first would remove its indexes and the later drop index statements would find nothing.
	 */
	protected static String[] TABLE_DELETION_SCRIPTS = {PROJECT_IDX_DEL_SCRIPT,UDF_IDX_DEL_SCRIPT,
		INDEX_DELETE_SCRIPT,TABLE_DELETE_SCRIPT};

	protected static String[] COLUMN_NAMES = new String[COLUMNS.values().length];
	
	static{
		
		// Filled in ordinal order so that COLUMN_NAMES[i] is the column at cursor position i,
		// which index() relies on.
		for(int i =0;i<COLUMNS.values().length;i++)
			COLUMN_NAMES[i] = COLUMNS.values()[i].name(); 
	}
	
	/**
	 * Builds a full row. _id is put only when set, so a new row leaves it to the database. A null
	 * value, or a type outside the switch, stores null in value. Numbers and text go through
	 * toString, e.g. Double 2.5 becomes "2.5", which getProjectUDF reads back with Double.valueOf.
	 */
	private EncryptedContentValues createContentValues(ProjectUDF udf){
		
		EncryptedContentValues values = new EncryptedContentValues();
		
		if(udf.get_ID() != null)
			values.put(COLUMNS._id.name(), udf.get_ID());
		
		values.put(COLUMNS.project_object_id.name(), udf.getProjectObjectId());
		values.put(COLUMNS.udf_id.name(), udf.getUdfId());
		values.put(COLUMNS.label.name(), udf.getUdfLabel());
		
		UserDefinedField.DataType type = udf.getUdfType();
		values.put(COLUMNS.udf_type.name(),type.name());
		
		String value = null;
		
		if(udf.getValue() != null)
			switch(type){
			case INTEGER:
			case DOUBLE:
			case TEXT:
			case INDICATOR:
				value = udf.getValue().toString();
				break;
			case START_DATE:
			case FINISH_DATE:
				value = ProjectUDF.sdf.format(udf.getValue());
				break;
			default:
			}	
		values.put(COLUMNS.value.name(),value);
		
		return values;
	}
	
	private boolean createProjectUDF(ProjectUDF udf,SQLiteDatabase db){
		
		EncryptedContentValues values = createContentValues(udf);
		
		boolean success = false;
		
		try{
			// insertWithOnConflict returns -1 on failure; with CONFLICT_ROLLBACK a constraint
			// conflict also rolls back the surrounding transaction.
			if(db
					.insertWithOnConflict(TABLE_NAME,null, 
							values.getContentValues(), SQLiteDatabase.CONFLICT_ROLLBACK) > -1)
				success = true;
			else
				Log.w(TAG, "Error while storing project UDF "+udf.getUdfId()+" for Project "+udf.getProjectObjectId());				
		}catch(SQLException e){
			Log.w(TAG, "Error while storing Project UDF "+udf.getUdfId()+" for Project "+udf.getProjectObjectId(),e);
		}
		
		
		return success;
	}

	@SuppressWarnings("rawtypes")
	private ProjectUDF getProjectUDF(Cursor cur) {
		
		ProjectUDF udf = null;
		String udfValue = cur.getString(COLUMNS.value.index());
		UserDefinedField.DataType type = UserDefinedField.DataType.valueOf(cur.getString(COLUMNS.udf_type.index()));
		
		switch(type){
		
		case INTEGER:
			udf = new ProjectUDF<Integer>();
			if(udfValue != null)
				udf.setValue(Integer.valueOf(udfValue));
				break;
			
		case DOUBLE:
			udf = new ProjectUDF<Double>();
			if(udfValue != null)
				udf.setValue(Double.valueOf(udfValue));
			break;
			
		case START_DATE:
			udf = new ProjectUDF<Date>();
			if(udfValue != null)
				try{
					udf.setValue(ProjectUDF.sdf.parse(udfValue));
				}catch(ParseException e){
					Log.w(TAG, "Invalid Date format received for ProjectUDF Start Date from database: "+udfValue);
					udf.setValue(null);
				}
			break;
		case FINISH_DATE:
			udf = new ProjectUDF<Date>();
			if(udfValue != null)
				try{
					udf.setValue(ProjectUDF.sdf.parse(udfValue));
				}catch(ParseException e){
					Log.w(TAG, "Invalid Date format received for ProjectUDF Finish Date from database: "+udfValue);
					udf.setValue(null);
				}
			break;
			
		case INDICATOR:
			udf = new ProjectUDF<String>();
			udf.setValue(udfValue);
			break;
			
		case TEXT:
			udf = new ProjectUDF<String>();
			udf.setValue(udfValue);
			break;
		}
		
		// These fields are the same for every type, so they are set once after the switch.
		udf.setUdfType(type);
		udf.set_ID(cur.getLong(COLUMNS._id.index()));
		udf.setProjectObjectId(cur.getLong(COLUMNS.project_object_id.index()));
		udf.setUdfLabel(cur.getString(COLUMNS.label.index()));
		udf.setUdfId(cur.getLong(COLUMNS.udf_id.index()));
		
		return udf;
	}
	
	/**
	 * Rewrites only the value column of the row with this _id, using the same text conversion as
	 * createContentValues; success needs exactly one updated row.
	 */
	private boolean updateProjectUDF(ProjectUDF udf, SQLiteDatabase db){
		
		EncryptedContentValues values = new EncryptedContentValues();
		
		String value = null;
		
		if(udf.getValue() != null)
			switch(udf.getUdfType()){
			case INTEGER:
			case DOUBLE:
			case TEXT:
			case INDICATOR:
				value = udf.getValue().toString();
				break;
			case START_DATE:
			case FINISH_DATE:
				value = ProjectUDF.sdf.format(udf.getValue());
				break;
			default:
			}	
		
		values.put(COLUMNS.value.name(), value);

		boolean success = false;
		
		try{
			if(db
					.updateWithOnConflict(TABLE_NAME,
							values.getContentValues(), ID_WHERE_CLAUSE,
							new String[]{String.valueOf(udf.get_ID())}, 
							SQLiteDatabase.CONFLICT_ROLLBACK) == 1)
				success = true;
			else
				Log.w(TAG, "Error while updating ProjectUDF value "+value+" for ProjectUDF "+udf.getUdfId()+" for Project "+udf.getProjectObjectId());				
		}catch(SQLException e){
			Log.w(TAG, "Error while updating ProjectUDF value "+value+" for ProjectUDF "+udf.getUdfId()+" for Project "+udf.getProjectObjectId(),e);
		}
		
		
		return success;
	}

	/**
	 * Upsert keyed by project and field id. Exactly one match updates all columns, zero matches
	 * insert the row through createProjectUDF, and more than one match returns false after the
	 * update has already run.
	 */
	private boolean updateProjectUDFFields(ProjectUDF projectUdf,SQLiteDatabase db){
		EncryptedContentValues values = createContentValues(projectUdf);
		
		boolean success = false;
		
		try{
			int updated = db.update(TABLE_NAME, 
					values.getContentValues(), PROJECT_UDF_CLAUSE, 
					new String[]{String.valueOf(projectUdf.getProjectObjectId()),
							String.valueOf(projectUdf.getUdfId())});
			
			if(updated == 1)
				success = true;
			else if(updated == 0)
				success = createProjectUDF(projectUdf, db);
			else
				Log.w(TAG,"Error while updating ProjectUDF value "+projectUdf.getUdfId()+
						" for ProjectUDF "+projectUdf.getUdfId()+" for Project "+projectUdf.getProjectObjectId());
		}catch(SQLException e){
			Log.w(TAG,"Error while updating ProjectUDF value "+projectUdf.getUdfId()+
					" for ProjectUDF "+projectUdf.getUdfId()+" for Project "+projectUdf.getProjectObjectId(),e);
		}
		
		return success;
	}
	
	/**
	 * Returns false for null or empty input without opening the database.
	 */
	public boolean create(Set<ProjectUDF> entity) {

		if(entity == null || entity.isEmpty())
			return false;
		
		SQLiteDatabase db = DAOUtil.getDatabase();
		
		boolean success = false;
		
		db.beginTransactionNonExclusive();
		
		try{
			// The transaction is marked successful only when create(entity, db) returns true, so a
			// single failed row leaves it unmarked.
			if((success = create(entity, db)))
				db.setTransactionSuccessful();
		}finally{
			DAOUtil.endTransactionAndClose(db);
		}
		 		
		return success;
	}

	public void delete() {
		SQLiteDatabase db = DAOUtil.getDatabase();
		try{
			delete(db);
		}catch(SQLException e){
			
		}finally{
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
	 * Returns null for a null or zero id, while the overload that takes a database returns an
	 * empty set for the same input.
	 */
	public Set<ProjectUDF> read(Long objectId) {
		
		if(objectId == null || objectId == 0)
			return null;
		
		SQLiteDatabase db = DAOUtil.getDatabase();
		
		try{
			return read(objectId,db);
		}finally{
			DAOUtil.close(db);
		}
	}

	public boolean replace(Set<ProjectUDF> entity) {
		
		if(entity == null || entity.isEmpty())
			return false;
		
		SQLiteDatabase db = DAOUtil.getDatabase();
		db.beginTransactionNonExclusive();
		
		try{
			boolean success = false;
			if((success = replace(entity, db)))
				db.setTransactionSuccessful();
			return success;
		}finally{
			DAOUtil.endTransactionAndClose(db);
		}
	}
	
	/**
	 * The caller owns db and any transaction. Only the value column is written, matched by project
	 * and field id. When no row matches, it falls back to createProjectUDF, which inserts the full
	 * row. A SQLException is logged and the method returns false.
	 */
	public boolean updateProjectUDFValue(ProjectUDF projectUdf,SQLiteDatabase db){
		EncryptedContentValues values = new EncryptedContentValues();
		String value = null;
		
		if(projectUdf.getValue() != null){
			switch(projectUdf.getUdfType()){
			case INTEGER:
			case DOUBLE:
			case TEXT:
			case INDICATOR:
				value = projectUdf.getValue().toString();
				break;
			case START_DATE:
			case FINISH_DATE:
				value = ProjectUDF.sdf.format(projectUdf.getValue());
				break;
			default:
			}
		}
		
		values.put(COLUMNS.value.name(), value);
		
		boolean success = false;
		
		try{
			int updated = db.update(TABLE_NAME, values.getContentValues(), PROJECT_UDF_CLAUSE,
					new String[]{String.valueOf(projectUdf.getProjectObjectId()),String.valueOf(projectUdf.getUdfId())});
			System.out.println("updateProjectUDFValue noOfUpdatedRows :: "+updated);
			// no existing row for this project and UDF, so insert it
			if(updated == 0)
				success = createProjectUDF(projectUdf, db);
			else
				success = updated == 1;
		}catch(SQLException e){
			Log.w(TAG,"Error while updating ProjectUDF value "+value+" for ProjectUDF "+projectUdf.getUdfId()+" for Project "+projectUdf.getProjectObjectId()); 				
		}
		
		return success;
	}

	/**
	 * Removes every row of every project; the count is logged only when debugging is enabled.
	 */
	public void delete(SQLiteDatabase db) {
		
		int rows = db.delete(TABLE_NAME, null, null);
	
		if(TeamMemberApplication.isDebugEnabled())
			Log.d(TAG, rows +" Project UDFs deleted");
	}

	/**
	 * Throws when db is null. Returns Collections.emptySet(), which cannot be modified, for a null
	 * or zero id, when no rows match, or after a SQLException. Otherwise it returns a
	 * LinkedHashSet that keeps cursor order.
	 */
	public Set<ProjectUDF> read(Long objectId, SQLiteDatabase db) {
		
		Set<ProjectUDF> udfSet = Collections.emptySet();
		
		if(db == null)
			throw new SQLException("Null SQLiteDatabase reference passed");
		if(objectId == null || objectId == 0)
			return udfSet;
		
		Cursor cur = null;
		try{
			cur = db.query(TABLE_NAME, COLUMN_NAMES, 
					PROJECT_WHERE_CLAUSE, 
					new String[]{String.valueOf(objectId)}, 
					null, null, null);
			
			if(cur != null && cur.getCount() > 0){
				// The cursor is wrapped before any row is read, so getProjectUDF always reads
				// through the wrapper.
				cur = new DataDecryptingCursor(cur);
				udfSet = new LinkedHashSet<ProjectUDF>(cur.getCount());
				while(cur.moveToNext())
					udfSet.add(getProjectUDF(cur));
			}
			
			
		}catch(DataDecryptionFailedException e){
			// Caught ahead of the SQLException handler so it reaches the caller instead of being
			// logged.
			throw e;
		}catch(SQLException e){
			Log.w(TAG, "Error while loading Project UDFs for project "+objectId,e);
		}finally{
			DAOUtil.close(cur);
		}
		return udfSet;
	}

	/**
	 * Deletes by _id; a count other than one is only logged, not reported to the caller.
	 */
	private void delete(ProjectUDF entity, SQLiteDatabase db) {

		int delCount = db.delete(TABLE_NAME, ID_WHERE_CLAUSE, 
				new String[]{String.valueOf(entity.get_ID())});
		
		if(delCount != 1)
			Log.w(TAG, "Something went wrong while deleting ProjectUDF "+entity.getUdfId()+" for Project "+entity.getProjectObjectId());
	}

	/**
	 * Applies updateProjectUDFFields to each element in iteration order and stops at the first
	 * failure. The result is that of the last attempt, and false for empty input. Rows written
	 * before a failure stay in db unless the caller's transaction is left unmarked.
	 */
	public boolean create(Set<ProjectUDF> entity, SQLiteDatabase db) {
		
		if(db == null)
			throw new SQLException("Null SQLiteDatabase reference passed");
		
		boolean success = false;

		if(entity == null || entity.isEmpty())
			return success;

		for(ProjectUDF udf : entity)
			if(!(success = updateProjectUDFFields(udf, db)))
				break;
		
		return success;
	}

	/**
	 * Decides per element: no _id inserts the row, an _id with a null value deletes that row
	 * (counted as success even if nothing was removed), and anything else updates the value by
	 * _id. Returns false at the first failure, leaving earlier rows to the caller's transaction.
	 */
	public boolean replace(Set<ProjectUDF> entity, SQLiteDatabase db) {
		
		if(db == null)
			throw new SQLException("Null SQLiteDatabase reference passed");
		
		boolean success = false;
		
		if(entity == null || entity.isEmpty())
			return success;
		
		for(ProjectUDF udf : entity){
			if(udf.get_ID() == null)
				success = createProjectUDF(udf, db);
			else if(udf.getValue() == null){
				delete(udf, db);
				success = true;
			}else
				success = updateProjectUDF(udf, db);
				
			if(!success)
				return false;
		}
		
		return success;
	}

	/**
	 * Removes every row for the given project; the deleted count is only logged, never returned.
	 */
	public void delete(Long objectId, SQLiteDatabase db) {
		
		int delCount = db.delete(TABLE_NAME, PROJECT_WHERE_CLAUSE
				, new String[]{String.valueOf(objectId)});
		
		if(delCount != 1)
			Log.w(TAG,"Something went wrong while deleting ProjectStep  for Project "+objectId);
	}

}
