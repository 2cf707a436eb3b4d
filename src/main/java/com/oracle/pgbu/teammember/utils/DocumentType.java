/*
 * Pairs each document type with a string value and looks up the type whose value matches a given
 * string.
 */
package com.oracle.pgbu.teammember.utils;

public enum DocumentType {

	WP_DOCS("WorkProduct") , CR_DOCS("ContentRepository");
	 
	private String valueName;
	 
	 
	DocumentType(String valueName) {
		    this.valueName = valueName;
		  }

	public static DocumentType getEnum(String value){
		for(DocumentType type:DocumentType.values()){
			// Matching is case-sensitive, and a null or unknown value falls through to return
			// null.
			if(type.getValueName().equals(value)) return type;
		}
		return null;
	}
	 
	public String getValueName() {
		    return valueName;
		  }
}
