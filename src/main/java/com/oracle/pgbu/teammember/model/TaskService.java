/*
 * Declares the operations callers use on tasks: loading, retrieving, updating, completing,
 * starring and deleting tasks, handling rejected tasks, and marking a task's comments as read.
 * Some overloads return results directly. Others take a DataLoadHandler or DataUpdateHandler and
 * return nothing, handing their results to that listener.
 */
package com.oracle.pgbu.teammember.model;

import java.util.List;

public interface TaskService  {
	void load(DataLoadHandler<List<BaseTask>> listener);
	void retrieve(DataLoadHandler<List<BaseTask>> listener, boolean notify);
	void loadRejectedTask(DataLoadHandler<List<BaseTask>> listener);
	void retrieveRejectedTasks(DataLoadHandler<List<BaseTask>> listener, boolean reset, boolean notify);
	BaseTask load(Long activityObjectId);
	public boolean updateRejectedTask(BaseTask baseTask);
	public boolean updateTask(BaseTask baseTask);
	/**
	 * The force and notify flags are passed through to the implementation, which decides what they
	 * change.
	 */
	void updateTask(BaseTask baseTask, DataUpdateHandler<BaseTask> listener, boolean force, boolean notify);
	public List<BaseTask> load(TaskCategory category);
	public void load(TaskCategory category, DataLoadHandler<List<BaseTask>> listener, boolean loadMore);
	void checkForRejectedTask(DataLoadHandler<String> listener);
	void completeTask(BaseTask baseTask, DataUpdateHandler<BaseTask> listener);
	void starTask(BaseTask baseTask, DataUpdateHandler<BaseTask> listener);
	boolean markTaskCommentsAsRead(Long taskId);
	void deleteTasks();
	
}
