package com.oracle.pgbu.teammember.model;

import java.util.Set;

/**
 * Local storage of Project UDFs. Lookups are keyed by activity rather than by project, and store
 * reports success as a boolean.
 */
public interface ProjectUDFService {
	
	/**
	 * Load the Project UDFs for a specified Activity, from Local Storage.
	 * 
	 * @param activityObjectId Activity for which the Project UDFs are to be retrieved. 
	 * @return The set of UDFs found for the Project of the Activity
	 */
	public Set<UserDefinedField> load(String activityObjectId);
	
	/**
	 * Store the Project UDFs for Activity, in Local Storage.
     * 
	 * @param projectUDFs The Set of UDFs for the Project associated with ActivityObjectID present in set.
	 * @return Boolean Value indicating whether successful or not.
	 */
	boolean store(Set<UserDefinedField> projectUDFs);
}
