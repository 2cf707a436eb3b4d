package com.oracle.pgbu.teammember.model;

import java.util.List;

/**
 * This interface declares abstract methods that need to be implemented by the handler of
 * TaskNotes.  
 *
 */
public interface TaskNoteService {

	/**
	 * Method to retrieve the notes from the local datastore for a given particular task id
	 * @param activityObjectId
	 * @return TaskNote list representing task notes for the particular taskId
	 */
	public List<TaskNote> load(Long activityObjectId);


	public void load(Long taskID, DataLoadHandler<List<TaskNote>> listener);

	public void retrieve(Long taskID, DataLoadHandler<List<TaskNote>> listener);

	/**
	 * Takes the full list of notes to update and reports the outcome through the listener.
	 */
	public void updateTaskNote(List<TaskNote> taskNLst, DataUpdateHandler<List<TaskNote>> listener);

}
