/*
 * Name-value pair behind the Setting interface, with no setters, plus factories that build
 * Boolean, string-list and String settings without naming the type argument.
 */
package com.oracle.pgbu.teammember.model;

import java.util.ArrayList;

/**
 * Implementation of Setting interface
 *
 */
public class SettingImpl<DataType> implements Setting<DataType> {

	private String name;
	private DataType value;
	
	public SettingImpl(String name, DataType value) {
		this.name = name;
		this.value = value;
	}
	
	public static Setting<Boolean> getBooleanSetting(String name, Boolean value) {
		return new SettingImpl<Boolean>(name, value);
	}
	
	/**
	 * The list is stored by reference, so later changes to the passed ArrayList show through
	 * getValue.
	 */
	public static Setting<ArrayList<String>> getStringListSetting(String name, ArrayList<String> value) {
		return new SettingImpl<ArrayList<String>>(name, value);
	}
	
	public static Setting<String> getStringSetting(String name, String value) {
		return new SettingImpl<String>(name, value);
	}
	
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public DataType getValue() {
		return this.value;
	}
}
