package com.oracle.pgbu.teammember.model;

import java.io.Serializable;

/**
 * Interface for a Configuration Setting that can be stored and retrieved
 * in a SettingDictionary
 *
 */
public interface Setting<DataType> extends Serializable {

	/**
	 * DataType here is a type parameter, unrelated to UserDefinedField.DataType.
	 */
	public String getName();
	public DataType getValue();
}
