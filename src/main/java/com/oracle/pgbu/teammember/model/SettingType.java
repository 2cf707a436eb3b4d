package com.oracle.pgbu.teammember.model;

/**
 * Represents a common interface for all the setting types
 *
 */
public interface SettingType {
	
	/**
	 * Returns the name for the type
	 * @return name of the type
	 */
	public String getName();
}
