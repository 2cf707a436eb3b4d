/*
 * Task service that adds task notes to the base persistence path, using the note DAO from the
 * application factory. storeTask first runs the base store and only then writes the task's notes,
 * so a failure in either step yields false. populateTaskNotes and deleteTaskNotes read and clear
 * notes through the same DAO, and getTaskInstance makes the JSON factory produce V832Task objects.
 */
package com.oracle.pgbu.teammember.model.v832;

import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.TaskNoteDAO;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.BaseTaskService;

import org.json.JSONException;
import org.json.JSONObject;

public class V832TaskService extends BaseTaskService
{

	private static final String TAG = V832TaskService.class.getSimpleName();

	private static V832TaskService v832TaskService = null;

	protected V832TaskService()
	{
	}

	public static synchronized V832TaskService getInstance()
	{
		if (v832TaskService == null)
		{
			v832TaskService = new V832TaskService();
		}
		return v832TaskService;
	}

	private TaskNoteDAO getTaskNoteDAO()
	{
		return TeamMemberApplication.getAppFactory().getTaskNoteDAO();
	}

	@Override
	protected void deleteAssociatedTaskObjects(SQLiteDatabase db)
	{
		super.deleteAssociatedTaskObjects(db);
	}

	protected void deleteTaskNotes(SQLiteDatabase db)
	{
		getTaskNoteDAO().delete(db);
	}

	protected void populateTaskNotes(BaseTask task, SQLiteDatabase db)
	{
		((V832Task)task).setTaskNotes(getTaskNoteDAO().read(task.getActivityObjectId(), db));
	}

	@Override
	protected void populateTaskWithAssociatedObjects(BaseTask task, SQLiteDatabase db)
	{
		super.populateTaskWithAssociatedObjects(task, db);
	}

	@Override
	protected boolean storeTask(BaseTask task, SQLiteDatabase db)
	{
		// Short-circuit evaluation means notes are not written if the base store fails. The cast
		// requires every task passed here to be a V832Task.
		return super.storeTask(task, db) && storeTaskNotes((V832Task)task, db);
	}

	protected boolean storeTaskNotes(V832Task task, SQLiteDatabase db)
	{
		boolean storeResult = true;
		// A null or empty note list counts as success without touching the database.
		if (null != task.getTaskNotes() && !task.getTaskNotes().isEmpty())
		{
			storeResult = getTaskNoteDAO().create(task.getTaskNotes(), db);
		}
		return storeResult;
	}

	@Override
	public V832Task getTaskInstance(JSONObject taskData) throws JSONException
	{
		return new V832Task(taskData);
	}

}
