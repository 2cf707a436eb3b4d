/*
 * Declares an empty interface with no methods; implementing it adds no behavior.
 */
package com.oracle.pgbu.teammember.model;

public interface TaskCategory {
	
}
