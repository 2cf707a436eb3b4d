/*
 * Keeps a local SQLite queue of item changes waiting to be sent, and answers questions about what
 * is still queued. Writers add rows marked ToBeSynced, or overwrite the JSON of a matching row.
 * Readers list the rows in insertion order, group the consolidated JSON by sub-category, or build
 * key sets of pending activities. The sync side reports results back through update, which records
 * an error message; dataSyncedToServer counts only rows without one. Every public method except
 * getConsolidatedJsonMap opens and closes its own database handle. Stored values pass through the
 * encrypting and decrypting helpers, and filter arguments are encrypted with DAOUtil.encryptString
 * so they can be compared with the stored values.
 */
package com.oracle.pgbu.teammember.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Persistor implementation for the pending_item table; the create and delete scripts below are
 * handed out through getCreateScripts and getDeleteScripts.
 */
public class PendingItemDAO implements Persistor{

	public static final String TO_BE_SYNCED = "ToBeSynced";
	public static final String UDF_CATEGORY = "Udf";
	public static final String CODE_CATEGORY = "Codes";
	public static final String TASK_CATEGORY = "Task";
	public static final String COMMENT_CATEGORY = "Comment";
	public static final String UPDATE_ASSIGNMNET_CATEGORY = "Assignment";
	public static final String NOTEBOOK_CATEGORY = "Notebook";
	public static final String DOCUMENT_CATEGORY = "Document";
	public static final String STEPS_CATEGORY = "Steps";
	public static final String STEP_UDFS_CATEGORY = "StepUDFs";
	/**
	 * Built from the TaskDAO activity column name, not from a column of this table.
	 */
	public static final String ACTIVITY_ID_WHERE_CLAUSE = TaskDAO.COLUMNS.activity_object_id.name()+" = ? " ;
	protected static final String TABLE_NAME = "pending_item";	

	/**
	 * Column catalogue whose ordinal doubles as the cursor index, which only holds for queries
	 * that project COLUMN_NAMES in enum order. Adding or moving a constant shifts every index()
	 * that follows it.
	 */
	protected enum COLUMNS implements Column{
		pending_item_id(" INTEGER ", " PRIMARY KEY AUTOINCREMENT "),
		display_attr(" TEXT ", " "),
		pending_item_json(" TEXT ", " not null "),
		object_id(" TEXT ", " "),
		associated_object_id(" TEXT ", " "),
		status(" TEXT ", " "),
		category(" TEXT ", " "),
		sub_category(" TEXT ", " "),
		consolidated_json(" TEXT ", " "),
		error_msg(" TEXT ", " "),
		child_object_id(" TEXT ", " "),
		resubmit_comment("  TEXT ","");
		private String datatype;
		private String constraints;
		private COLUMNS(String datatype , String constraints ){
			this.datatype = datatype;
			this.constraints = constraints;
		}
		@Override
		public String datatype() {
			return datatype;
		}
		@Override
		public int index() {
			return ordinal();
		}

		@Override
		public String toString() {
			return name();
		}

		@Override
		public String constraints() {
			return constraints;
		}
	}

	/**
	 * Projection order matters: readers take consolidated_json at index 0 and sub_category at
	 * index 1.
	 */
	String[] colList={COLUMNS.consolidated_json.name(),COLUMNS.sub_category.name()};
	protected static final String OBJECT_ID_WHERE_CLAUSE =  COLUMNS.object_id.name() + " = ? ";
	protected static final String ERRORMSG_PROJECT_ID_WHERE_CLAUSE_PENDINDG_ID =  COLUMNS.pending_item_id.name() + " = ? ";
	/**
	 * The column order differs from the enum (resubmit_comment comes before child_object_id),
	 * which is harmless because reads project named columns. Only the first three columns get
	 * their constraint text.
	 */
	protected static String TABLE_CREATE_SCRIPT="create table "+ TABLE_NAME +" ("
			+ COLUMNS.pending_item_id + COLUMNS.pending_item_id.datatype() + COLUMNS.pending_item_id.constraints() + ", "
			+ " "+ COLUMNS.display_attr + COLUMNS.display_attr.datatype() + COLUMNS.display_attr.constraints() + ", "			
			+ COLUMNS.pending_item_json + COLUMNS.pending_item_json.datatype() + COLUMNS.pending_item_json.constraints() + ", "
			+ COLUMNS.object_id  + COLUMNS.object_id.datatype() + ", "
			+ COLUMNS.associated_object_id + COLUMNS.associated_object_id.datatype() + ", "
			+ COLUMNS.status + COLUMNS.status.datatype()+ ", "
			+ COLUMNS.category + COLUMNS.category.datatype()+ ", "
			+ COLUMNS.sub_category + COLUMNS.sub_category.datatype()+ ", "
			+ COLUMNS.consolidated_json + COLUMNS.consolidated_json.datatype() + ", "
			+ COLUMNS.error_msg + COLUMNS.error_msg.datatype() + ", " 
			+ COLUMNS.resubmit_comment + COLUMNS.resubmit_comment.datatype() + ", "
			+ COLUMNS.child_object_id + COLUMNS.child_object_id.datatype()
			+ " )";

	protected static String TABLE_DELETE_SCRIPT = "drop table "+ TABLE_NAME;

	protected static String[] TABLE_DELETION_SCRIPTS = new String[] {TABLE_DELETE_SCRIPT};

	protected static String[] TABLE_CREATION_SCRIPTS = new String[] {TABLE_CREATE_SCRIPT};
	
	/**
	 * Readers rely on object_id at index 0 and associated_object_id at index 1.
	 */
	protected static String[] OBJECT_ID_COLUMNS = new String[] {COLUMNS.object_id.name(),COLUMNS.associated_object_id.name()};
	

	/**
	 * Filled in enum order by the static block, so COLUMNS.x.index() is x's position in any query
	 * using this array.
	 */
	protected static String[] COLUMN_NAMES = new String[COLUMNS.values().length];

	static {
		for(int i = 0; i < COLUMNS.values().length; i++){
			COLUMN_NAMES[i] = COLUMNS.values()[i].name();
		}
	}

	public static final String DELETE_ITEM_WHERE_CLAUSE = COLUMNS.pending_item_id.name()+" = ? ";
	/**
	 * Without an association, only rows whose associated_object_id is NULL match, so rows tied to
	 * an association are excluded.
	 */
	public static final String TASK_WHERE_CLAUSE = COLUMNS.object_id.name()+" = ?  AND " + COLUMNS.associated_object_id.name()+" IS NULL ";
	public static final String TASK_ASSOC_WHERE_CLAUSE = COLUMNS.object_id.name()+" = ? AND " + COLUMNS.associated_object_id.name()+" = ?";
	/**
	 * Upsert key for items tied to an association: object, association and sub-category must all
	 * match.
	 */
	public static final String recExistswhereByForAssociationC=COLUMNS.
			object_id.name()+"= ? AND "+
			COLUMNS.associated_object_id.name()+"= ? AND "+
			COLUMNS.sub_category.name()+" = ? ";


	/**
	 * Upsert key for items without an association; it is also used to find assignment rows in
	 * getPendingOtherAssignments.
	 */
	public static final String recExistswhereBy=COLUMNS.
			object_id.name()+"= ? AND "+
			COLUMNS.sub_category.name()+" = ? AND "+
			COLUMNS.associated_object_id.name()+" IS NULL ";

	public static final String recExistsForOtherAssignment = COLUMNS.object_id.name()+"= ? AND "+COLUMNS.child_object_id.name()+"= ? ";


	/**
	 * pending_item_id autoincrements, so ascending order is the order in which rows were inserted.
	 */
	public static final String orderBy=COLUMNS.pending_item_id.name()+" ASC ";

	/**
	 * Rows that already carry an error message drop out of this filter; see dataSyncedToServer.
	 */
	public static String whereByForCount=COLUMNS.error_msg.name()+" is null ";


	@Override
	public String[] getCreateScripts() {
		return TABLE_CREATION_SCRIPTS;
	}

	@Override
	public String[] getDeleteScripts() {
		return TABLE_DELETION_SCRIPTS;
	}


	/**
	 * Inserts a new pending row, or overwrites the JSON of an existing row with the same key. It
	 * returns true when no exception was thrown, even if the update touched zero rows, and only
	 * then schedules the sync job.
	 */
	public boolean createPendingItem(String taskId, Long assocId, String taskJson
			,String category, String subCategory, String taskName, String consolidatedJson, String resubmitcomment) {

		System.out.println("createPendingItem :: pendingItemJson " + taskJson);
		// The numeric association is stored and matched as its decimal string, for example 42L
		// becomes "42".
		String associatedObjectId = (assocId==null)?null:String.valueOf(assocId);
		if(assocId!=null)
		System.out.println("createPendingItem :: Longassoc  "+assocId.longValue() + " associatedObjectId :: " + associatedObjectId);
		SQLiteDatabase db = null;
		boolean updated = false;

		String[] queryArgs = null;
		String whereClause = null;
		try {
			db = DAOUtil.getDatabase();
			EncryptedContentValues baseContentValues = new EncryptedContentValues();
			boolean pendingItemexists;

			// With a null association the key is object and sub-category with a NULL association.
			// Otherwise the association is part of the key too. The argument order follows the
			// placeholder order of each clause.
			if(associatedObjectId == null){
				queryArgs = new String[]{DAOUtil.encryptString(taskId),DAOUtil.encryptString(subCategory)};
				whereClause = recExistswhereBy;
			}else{
				queryArgs = new String[]{DAOUtil.encryptString(taskId),DAOUtil.encryptString(associatedObjectId),DAOUtil.encryptString(subCategory)};
				whereClause = recExistswhereByForAssociationC;				
			}

			// Documents, comments and assignments always get a new row
			if("Document".equals(subCategory) || "Comment".equals(subCategory) || "Assignment".equals(subCategory))
			{
				pendingItemexists = false;	
			}else
			{
				// A failed existence query counts as "not found", so the item is inserted instead
				// of being lost.
				Cursor pendingItemCursor = null;
				try {
					pendingItemCursor = db.query(TABLE_NAME, OBJECT_ID_COLUMNS,
							whereClause, queryArgs, null, null, null);
					if(pendingItemCursor!= null)
					{
						pendingItemexists = pendingItemCursor.getCount() >0 ? true : false;
					}else
					{
						pendingItemexists = false;
					}
				} catch (Exception e) {
					pendingItemexists = false;
				} finally {
					DAOUtil.close(pendingItemCursor);
				}
			}
			System.out.println("createPendingItem :: pendingItemexists "+pendingItemexists);
			// An update only replaces the two JSON columns. Status, display name, category and
			// resubmit comment keep the values from the first insert, and every row matching the
			// key is overwritten.
			if(pendingItemexists)
			{
				baseContentValues.put(COLUMNS.pending_item_json.name(), taskJson);
				baseContentValues.put(COLUMNS.consolidated_json.name(), consolidatedJson);

				db.update(TABLE_NAME, baseContentValues.getContentValues(), whereClause, queryArgs);
			}else 
			{
				baseContentValues.put(COLUMNS.object_id.name(), taskId);
				baseContentValues.put(COLUMNS.associated_object_id.name(), associatedObjectId);
				baseContentValues.put(COLUMNS.pending_item_json.name(), taskJson);
				baseContentValues.put(COLUMNS.status.name(), TO_BE_SYNCED);
				baseContentValues.put(COLUMNS.category.name(), category);
				baseContentValues.put(COLUMNS.sub_category.name(), subCategory);
				baseContentValues.put(COLUMNS.display_attr.name(), taskName);
				baseContentValues.put(COLUMNS.consolidated_json.name(), consolidatedJson);
				baseContentValues.put(COLUMNS.resubmit_comment.name(), resubmitcomment);


				db.insert(TABLE_NAME, null, baseContentValues.getContentValues());
			}
			updated = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DAOUtil.close(db);
		}
		// Runs after the database handle is closed, so the scheduled job sees the committed row.
		if(updated)
			CommonUtilities.schedulejob();
		return updated;
	}


	/**
	 * Upserts an assignment row keyed by activity and child object, with Task category and
	 * Assignment sub-category. The same JSON is stored as both the pending and the consolidated
	 * JSON. Unlike createPendingItem, it schedules no sync job.
	 */
	public boolean createPendingItemForOtherAssignment(String activityId, String childobjectId, String pendingItemJson) {

		SQLiteDatabase db = null;
		boolean updated = false;
		String[] queryArgs = null;
		try {
			System.out.println("createPendingItemForOtherAssignment :: activityId :: "+activityId+ " childObjectId ::"+childobjectId);
			db = DAOUtil.getDatabase();
			queryArgs = new String[]{DAOUtil.encryptString(activityId),DAOUtil.encryptString(childobjectId)};

			boolean pendingItemexists;
			Cursor pendingItemCursor = null;
			try {
				pendingItemCursor = db.query(TABLE_NAME, OBJECT_ID_COLUMNS,
						recExistsForOtherAssignment, queryArgs, null, null, null);
				if(pendingItemCursor!= null)
				{
					pendingItemexists = pendingItemCursor.getCount() >0 ? true : false;
				}else
				{
					pendingItemexists = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				pendingItemexists = false;
			}finally {
				DAOUtil.close(pendingItemCursor);
			}

			EncryptedContentValues baseContentValues = new EncryptedContentValues();

			System.out.println("createPendingItemForOtherAssignment :: pendingItemexists "+pendingItemexists);
			if(pendingItemexists)
			{
				baseContentValues.put(COLUMNS.pending_item_json.name(), pendingItemJson);
				baseContentValues.put(COLUMNS.consolidated_json.name(), pendingItemJson);
				db.update(TABLE_NAME, baseContentValues.getContentValues(), recExistsForOtherAssignment, queryArgs);
			}else 
			{
				baseContentValues.put(COLUMNS.object_id.name(), activityId);
				baseContentValues.put(COLUMNS.child_object_id.name(), childobjectId);
				baseContentValues.put(COLUMNS.pending_item_json.name(), pendingItemJson);
				baseContentValues.put(COLUMNS.status.name(), TO_BE_SYNCED);
				baseContentValues.put(COLUMNS.category.name(), TASK_CATEGORY);
				baseContentValues.put(COLUMNS.sub_category.name(), UPDATE_ASSIGNMNET_CATEGORY);
				baseContentValues.put(COLUMNS.consolidated_json.name(), pendingItemJson);

				db.insert(TABLE_NAME, null, baseContentValues.getContentValues());
			}
			updated = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DAOUtil.close(db);
		}
		return updated;
	}

	/**
	 * Empties the whole table. There is no catch, so a database exception reaches the caller after
	 * the handle is closed.
	 */
	public void delete() {
		SQLiteDatabase db = null ;
		int count = 0;
		try {
			db = DAOUtil.getDatabase();
			count = db.delete(TABLE_NAME, null, null);
			System.out.println("PendingItemDAO delete :: " + count);
		}finally{
			DAOUtil.close(db);
		}
	}


	/**
	 * pending_item_id is a plain integer key, so the id is passed without encryption.
	 */
	public void deletePendingItem(String pendingItemId) {
		SQLiteDatabase db = null;
		int deleted=0;
		try{
			db = DAOUtil.getDatabase();
			deleted =db.delete(TABLE_NAME,DELETE_ITEM_WHERE_CLAUSE,new String[]{pendingItemId});
			System.out.println("PendingItemDAO deletePendingItem :: " + deleted);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{

			DAOUtil.close(db);
		}

	}

	/**
	 * With a null assocId, only rows without an association are removed; rows for the same task
	 * that have an association stay.
	 */
	public void deletePendingTask(String taskId, String assocId) {
		SQLiteDatabase db = null;
		int deleted=0;
		String whereClause = null;
		String[] queryArgs = null;
		System.out.println("taskId :: "+taskId+" assocId :: "+assocId);
		try{
			if(assocId == null){
				queryArgs = new String[]{DAOUtil.encryptString(taskId)};
				whereClause = TASK_WHERE_CLAUSE;
			}
			else{
				queryArgs = new String[]{DAOUtil.encryptString(taskId),DAOUtil.encryptString(assocId)};
				whereClause = TASK_ASSOC_WHERE_CLAUSE;
			}
			System.out.println("whereClause :: " + whereClause);			
			db = DAOUtil.getDatabase();
			deleted =db.delete(TABLE_NAME,whereClause,queryArgs);
			System.out.println("PendingItemDAO deletePendingTask :: " + deleted);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			DAOUtil.close(db);
		}
	}

	/**
	 * Returns every queued row as a bean, oldest first. On an exception it returns whatever was
	 * read before the failure.
	 */
	public List<PendingItemBean> retrieve() {

		SQLiteDatabase db = null;
		List<PendingItemBean> lsPendingItem = new ArrayList<PendingItemBean>();
		Cursor cursor = null;
		try{
			db = DAOUtil.getDatabase();		
			cursor = db.query(TABLE_NAME, COLUMN_NAMES, 
					null, null, null, null, orderBy);
			System.out.println("retrieve ::  cursor "+cursor);
			if (cursor != null) {
				DataDecryptingCursor dataDecryptingCursor = new DataDecryptingCursor(cursor);
				PendingItemBean pBean = null;
				while (dataDecryptingCursor.moveToNext()) {
					pBean = new PendingItemBean();
					pBean.setTaskId(dataDecryptingCursor.getString(COLUMNS.object_id.index()));
					pBean.associatedObjectId = dataDecryptingCursor.getString(COLUMNS.associated_object_id.index());
					pBean.setTaskJson(dataDecryptingCursor.getString(COLUMNS.pending_item_json.index()));
					pBean.setTaskName(dataDecryptingCursor.getString(COLUMNS.display_attr.index()));
					// Read from the raw cursor because the autoincrement id is stored unencrypted.
					pBean.pendingItemId = cursor.getString(COLUMNS.pending_item_id.index());
					pBean.setCategory(dataDecryptingCursor.getString(COLUMNS.category.index()));
					pBean.setSubCategory(dataDecryptingCursor.getString(COLUMNS.sub_category.index()));
					pBean.setErrormsg(dataDecryptingCursor.getString(COLUMNS.error_msg.index()));
					pBean.setResubmitComment(dataDecryptingCursor.getString(COLUMNS.resubmit_comment.index()));
					lsPendingItem.add(pBean);
					// child_object_id is only logged here; it is not copied into the bean.
					System.out.println("retrieve pBean.taskId :: " + pBean.getTaskId()+"   pBean.taskJson :: "+pBean.getTaskJson()+" childobject "+dataDecryptingCursor.getString(COLUMNS.child_object_id.index()));
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			DAOUtil.close(cursor);
			DAOUtil.close(db);
		}
		return lsPendingItem;
	}

	/**
	 * Despite its parameter name, it filters on object_id, so it returns every queued row for that
	 * object, oldest first. The database is opened before the try, so a failure to open is not
	 * caught here.
	 */
	public List<PendingItemBean> retrieveByPendingItemId(String pendingItemId) {

		SQLiteDatabase db = DAOUtil.getDatabase();
		List<PendingItemBean> lsPendingItem = new ArrayList<PendingItemBean>();
		Cursor cursor = null;
		try{
			cursor = db.query(TABLE_NAME, COLUMN_NAMES, OBJECT_ID_WHERE_CLAUSE, 
					new String[] {DAOUtil.encryptString(pendingItemId)}, null, null, orderBy);
			System.out.println("retrieve ::  cursor "+cursor);
			if (cursor != null) {
				DataDecryptingCursor dataDecryptingCursor = new DataDecryptingCursor(cursor);
				PendingItemBean pBean = null;
				while (dataDecryptingCursor.moveToNext()) {
					pBean = new PendingItemBean();
					pBean.setTaskId(dataDecryptingCursor.getString(COLUMNS.object_id.index()));
					pBean.associatedObjectId = dataDecryptingCursor.getString(COLUMNS.associated_object_id.index());
					pBean.setTaskJson(dataDecryptingCursor.getString(COLUMNS.pending_item_json.index()));
					pBean.setTaskName(dataDecryptingCursor.getString(COLUMNS.display_attr.index()));
					pBean.pendingItemId = cursor.getString(COLUMNS.pending_item_id.index());
					pBean.setCategory(dataDecryptingCursor.getString(COLUMNS.category.index()));
					pBean.setSubCategory(dataDecryptingCursor.getString(COLUMNS.sub_category.index()));
					pBean.setErrormsg(dataDecryptingCursor.getString(COLUMNS.error_msg.index()));
					pBean.setResubmitComment(dataDecryptingCursor.getString(COLUMNS.resubmit_comment.index()));
					lsPendingItem.add(pBean);
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			DAOUtil.close(cursor);
			DAOUtil.close(db);
		}
		return lsPendingItem;
	}

	/**
	 * Returns false while any row still has no error message, and true once every remaining row
	 * has failed with a message or the table is empty. An exception also yields true.
	 */
	public boolean dataSyncedToServer() {
		SQLiteDatabase db = null ;
		Cursor cursor = null;
		try {
			db = DAOUtil.getDatabase();		
			cursor = db.query(TABLE_NAME, COLUMN_NAMES, 
					whereByForCount, null, null, null, null);
			if(cursor != null && (cursor.getCount() > 0))
				return false;
			else
				return true;

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			DAOUtil.close(cursor);
			DAOUtil.close(db);
		}
		return true;
	}

	/**
	 * Stores the sync error text for one row, matched by its unencrypted id. The result is true
	 * only if at least one row changed. Only android.database.SQLException is caught here.
	 */
	public boolean update(String pendingItemid, String errorMsg){
		boolean isUpdated = false;
		int updated = 0 ;
		SQLiteDatabase db = null ;
		try {
			db = DAOUtil.getDatabase();
			EncryptedContentValues values = new EncryptedContentValues();
			values.put(COLUMNS.error_msg.name(), errorMsg);
			updated = db.updateWithOnConflict(TABLE_NAME, values.getContentValues(), ERRORMSG_PROJECT_ID_WHERE_CLAUSE_PENDINDG_ID , new String[]{pendingItemid}, SQLiteDatabase.CONFLICT_IGNORE);
			if(updated>0)
				isUpdated=true;
			System.out.println("PendingItemDAO updated :: " + updated);

		}catch(SQLException ex){
			ex.printStackTrace();
		}finally{			
			DAOUtil.close(db);
		}
		return isUpdated;
	}

	/**
	 * Collects the child object ids of assignment rows for a task that have no association. The
	 * set collapses duplicates, and a row without a child id contributes null.
	 */
	public HashSet<String> getPendingOtherAssignments(String taskId) {
		HashSet<String> pendingAssignmentsList = new HashSet<String>();
		Cursor cursor = null;
		String[] cols = new String[] {COLUMNS.child_object_id.name()};
		String[] queryArgs = new String[]{DAOUtil.encryptString(taskId),DAOUtil.encryptString(UPDATE_ASSIGNMNET_CATEGORY)};
		SQLiteDatabase db = null ;
		try {
			db = DAOUtil.getDatabase();		
			cursor = db.query(TABLE_NAME, cols, 
					recExistswhereBy, queryArgs, null, null, null);
			if(cursor != null){
				DataDecryptingCursor dataDecryptingCursor = new DataDecryptingCursor(cursor);
				while(dataDecryptingCursor.moveToNext()){
					String pendingAssignmentId = dataDecryptingCursor.getString(0);
					pendingAssignmentsList.add(pendingAssignmentId);
					System.out.println("getPendingOtherAssignments pendingAssignmentId :: "+pendingAssignmentId);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			DAOUtil.close(cursor);
			DAOUtil.close(db);
		}
		return pendingAssignmentsList;
	}

	/**
	 * Builds one key per queued row: the object id alone, or the object id and association joined
	 * by an underscore, for example "101" and "7" become "101_7". Several rows for the same pair
	 * share one key.
	 */
	public HashSet<String> getPendingSyncActivityId() {
		HashSet<String> pendingActivityList = new HashSet<String>();
		Cursor cursor = null;
		SQLiteDatabase db = null ;
		try {
			db = DAOUtil.getDatabase();
			cursor = db.query(TABLE_NAME, OBJECT_ID_COLUMNS, 
					null, null, null, null, null);
			if(cursor != null){
				DataDecryptingCursor dataDecryptingCursor = new DataDecryptingCursor(cursor);
				while(dataDecryptingCursor.moveToNext()){
					String activityId = dataDecryptingCursor.getString(0);
					String assocId = dataDecryptingCursor.getString(1);
					if(assocId != null){
						pendingActivityList.add(activityId + "_" + assocId);
					}else{
						pendingActivityList.add(activityId);
					}
					System.out.println("getPendingSyncActivityId activityId :: "+activityId);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			DAOUtil.close(cursor);
			DAOUtil.close(db);
		}
		return pendingActivityList;
	}

	/**
	 * Returns the consolidated JSON for a task and child object pair, or null when nothing
	 * matches. If several rows match, the last one the cursor returns wins.
	 */
	public String getJsonForOtherResource(String taskId, String childObjectId) {
		String json = null;

		String whereClause =   COLUMNS.object_id.name() + " = ?  AND " + COLUMNS.child_object_id.name() + " = ?";
		String[] queryArgs = new String[] {DAOUtil.encryptString(taskId),DAOUtil.encryptString(childObjectId)};

		Cursor taskCursor = null;
		SQLiteDatabase db = null;
		try {
			db = DAOUtil.getDatabase();
			taskCursor = db.query(TABLE_NAME, colList, whereClause, queryArgs, null, null, null);
			if (taskCursor != null) {
				DataDecryptingCursor dataDecryptingCursor = new DataDecryptingCursor(taskCursor);
				while (dataDecryptingCursor.moveToNext()) {
					json = dataDecryptingCursor.getString(0);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DAOUtil.close(taskCursor);
			DAOUtil.close(db);
		}
		return json;
	}

	/**
	 * Maps sub-category to consolidated JSON for one task, with or without an association. The
	 * handle belongs to the caller: only the cursor is closed here, and db must be open.
	 */
	public HashMap<String,String> getConsolidatedJsonMap(String taskId,Long assocId,SQLiteDatabase db) {
		HashMap<String,String> jsonMap = new HashMap<String,String>();
		String whereClause;
		String[] queryArgs;
		if(assocId == null){
			queryArgs = new String[] {DAOUtil.encryptString(taskId)};
			whereClause = TASK_WHERE_CLAUSE;
		}
		else{
			queryArgs = new String[] {DAOUtil.encryptString(taskId),DAOUtil.encryptString(assocId.toString())};
			whereClause = TASK_ASSOC_WHERE_CLAUSE;
		}
		Cursor taskCursor = null;

		try {
			// No ordering is given, so when several rows share a sub-category (Comment, Document
			// and Assignment rows are always inserted as new rows), it is not defined which row's
			// JSON the map keeps.
			taskCursor = db.query(TABLE_NAME, colList, whereClause, queryArgs, null, null, null);
			if (taskCursor != null) {
				DataDecryptingCursor dataDecryptingCursor = new DataDecryptingCursor(taskCursor);
				while (dataDecryptingCursor.moveToNext()) {
					String strsubCategory = dataDecryptingCursor.getString(1);
					String consolidatedJson = dataDecryptingCursor.getString(0);
					System.out.println("getConsolidatedJsonMap :: strsubCategory "+strsubCategory+" consolidatedJson :: "+consolidatedJson);
					jsonMap.put(strsubCategory, consolidatedJson);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DAOUtil.close(taskCursor);
		}
		return jsonMap;
	}
}
