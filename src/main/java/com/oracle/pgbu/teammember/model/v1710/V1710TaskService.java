/*
 * Task service singleton whose delete, populate and store hooks delegate unchanged to
 * V1620TaskService, and which builds JSON tasks as V1520Task. It adds two storage helpers that
 * write through DAOs from the application factory. One stores a related task. The other stores a
 * task's documents, choosing project documents over work-product documents.
 */
package com.oracle.pgbu.teammember.model.v1710;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v1520.V1520Task;
import com.oracle.pgbu.teammember.model.v1620.V1620TaskService;
import com.oracle.pgbu.teammember.model.v832.V832Task;

import org.json.JSONException;
import org.json.JSONObject;

public class V1710TaskService extends V1620TaskService
{
	private static final String TAG = V1710TaskService.class.getSimpleName();
	private static V1710TaskService v1710TaskService = null;

	protected V1710TaskService()
	{}

	public static synchronized V1710TaskService getInstance()
	{
		if (v1710TaskService == null)
		{
			v1710TaskService = new V1710TaskService();
		}
		return v1710TaskService;
	}

	@Override
  protected void deleteAssociatedTaskObjects(SQLiteDatabase db) {
    super.deleteAssociatedTaskObjects(db);
  }

	@Override
  protected void populateTaskWithAssociatedObjects(final BaseTask newTask, SQLiteDatabase db) {
    super.populateTaskWithAssociatedObjects(newTask, db);
  }

	protected boolean storeRelatedTask(final RelatedTask relatedTask, final SQLiteDatabase db)
	{

	  boolean isSuccess = false;

	  // The DAO's create result is returned directly, so this method's result reflects only that
	  // single insert.
	  isSuccess = (getApplicationFactory().getRelatedTaskDAO()).create(relatedTask, db);

	  return isSuccess;
	}
	
	@Override
	protected boolean storeTask(final BaseTask newTask, final SQLiteDatabase db)
	{
	  return super.storeTask(newTask, db);
	}
	
	// Stores the project documents if any; otherwise the work product documents.
	protected boolean storeTaskDocuments(V832Task task, SQLiteDatabase db) {
  	// Starts as true, so a task with no documents of either kind counts as success.
  	boolean isSuccess = true;
  	
	  // Project documents take precedence. With 2 project documents and 3 work-product documents,
	  // only the 2 project documents are written.
	  if (task.getProjectDocuments() != null && !task.getProjectDocuments().isEmpty()) {
		  isSuccess =  getApplicationFactory().getTaskDocumentDAO().create(task.getProjectDocuments(), db);
		} else if (task.getWpDocuments() != null && !task.getWpDocuments().isEmpty()) {
		  // Reached only when the project-document list is null or empty.
		  isSuccess =  getApplicationFactory().getTaskDocumentDAO().create(task.getWpDocuments(),  db);
		}
	  
	return isSuccess;
	}
	
	@Override
	public V1520Task getTaskInstance(JSONObject jsonObject) throws JSONException {
		return new V1520Task(jsonObject);
	}
}
