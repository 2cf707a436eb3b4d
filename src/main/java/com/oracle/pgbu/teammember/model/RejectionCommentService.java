package com.oracle.pgbu.teammember.model;

/**
 * Both calls deliver their results through the DataLoadHandler callback rather than through a
 * return value.
 */
public interface RejectionCommentService {
	
	/**
	 * Load the Rejection Comments for a specified Activity and Assignment.
	 * 
	 * @param activityObjectId Activity for which the Rejection Comments are to be retrieved.
	 */
	void load(final String activityObjectId,final String assignment, final DataLoadHandler<RejectionComments> loadHandler,boolean forceDataLoadFromServer);
	
	
	void retrieve(String activityObjectId, String assignmentObjectId,
			    DataLoadHandler<RejectionComments> loadHandler);
}
