/*
 * Keeps settings in a HashMap keyed by each setting's name. Setting a second one with the same
 * name replaces the first, and a null setting is ignored. Looking up an absent name gives null,
 * and the iteration order is not defined.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation for SettingDictionary using HashMap.
 */
public class DefaultSettingDictionary implements SettingDictionary {
	private static final long serialVersionUID = 3476182225494318347L;
	
	private Map<String, Setting<Serializable>> settings;
	
	public DefaultSettingDictionary () {
		super();
		
		settings = new HashMap<String, Setting<Serializable>>();
	}

	@Override
	public boolean exists(String name) {
		return settings.containsKey(name);
	}

	@Override
	public Setting<? extends Serializable> get(String name) {
		return settings.get(name);
	}

	@Override
	public Collection<Setting<Serializable>> getAll() {
		// Returns the map's live values view, so it reflects later set calls.
		return settings.values();
	}

	@Override
	public boolean isEmpty() {
		return settings.isEmpty();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void set(Setting<? extends Serializable> setting) {
		if (setting != null) {
			settings.put(setting.getName(), (Setting<Serializable>) setting);
		}
	}

	@Override
	public int size() {
		return settings.size();
	}
	
	@Override
	public String toString() {
		StringBuilder dictionary = new StringBuilder();
		
		// Writes one name:value line per setting, in the map's iteration order.
		for (Setting<Serializable> setting: getAll()) {
			dictionary.append(setting.getName());
			dictionary.append(":");
			dictionary.append(setting.getValue().toString());
			dictionary.append("\n");
		}
		
		return dictionary.toString();
	}
}
