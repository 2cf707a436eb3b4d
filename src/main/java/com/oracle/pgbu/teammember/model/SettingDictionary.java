/*
 * Contract for a serializable store of settings keyed by name, with lookup, presence and size
 * checks, listing of all entries, and insertion.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;
import java.util.Collection;

/**
 * Interface for storing and retrieving settings
 *
 */
public interface SettingDictionary extends Serializable {

	public Setting<? extends Serializable> get(String key);
	public Collection<Setting<Serializable>> getAll();
	public boolean isEmpty();
	public boolean exists(String key);
	public int size();	
	public void set(Setting<? extends Serializable> setting);
}
