/*
 * Loads and stores the set of codes belonging to one project, keyed by the project's object id.
 */
package com.oracle.pgbu.teammember.model;

import java.util.Set;

public interface ProjectCodeService {
	
	public Set<Code> load(String projectObjectId);
	public boolean store(String projectObjectId, Set<Code> projectCodes);
	
}
