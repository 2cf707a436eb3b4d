/*
 * Models one node in a tree of code values, built recursively from a JSON object whose childCodes
 * key holds nested nodes. Each node owns a list of children, and a node counts as a leaf until the
 * JSON constructor sees a childCodes key. parentObjectId is never read from JSON and is only set
 * through its setter.
 */
package com.oracle.pgbu.teammember.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildCodesMetaData implements Serializable {

	private static final long serialVersionUID = -752133155475121591L;
	/**
	 * getChildCodes returns this live list and setChildCodes replaces it by reference, so later
	 * addChildCode calls write into the caller's list.
	 */
	private List<ChildCodesMetaData> childCodes = new ArrayList<ChildCodesMetaData>();
	private String codeDescription;
	private String codeTypeObjectId;
	private String codeValue;
	private boolean isleaf = true;

	private boolean markedForDeletion;
	private String objectId;
	private String parentObjectId;
	private String sequenceNumber;

	public ChildCodesMetaData() {

	}

	public void addChildCode(final ChildCodesMetaData child) {
		childCodes.add(child);
	}

	public List<ChildCodesMetaData> getChildCodes() {
		return childCodes;
	}

	public String getCodeDescription() {
		return codeDescription;
	}

	public String getCodeTypeObjectId() {
		return codeTypeObjectId;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getParentObjectId() {
		return parentObjectId;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public boolean isIsleaf() {
		return isleaf;
	}

	public boolean isMarkedForDeletion() {
		return markedForDeletion;
	}

	public void setChildCodes(final List<ChildCodesMetaData> childCodes) {
		this.childCodes = childCodes;
	}

	public void setCodeDescription(final String codeDescription) {
		this.codeDescription = codeDescription;
	}

	public void setCodeTypeObjectId(final String codeTypeObjectId) {
		this.codeTypeObjectId = codeTypeObjectId;
	}

	public void setCodeValue(final String codeValue) {
		this.codeValue = codeValue;
	}

	public void setIsleaf(final boolean isleaf) {
		this.isleaf = isleaf;
	}

	public void setMarkedForDeletion(final boolean markedForDeletion) {
		this.markedForDeletion = markedForDeletion;
	}

	public void setObjectId(final String objectId) {
		this.objectId = objectId;
	}

	public void setParentObjectId(final String parentObjectId) {
		this.parentObjectId = parentObjectId;
	}

	public void setSequenceNumber(final String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public ChildCodesMetaData(final JSONObject obj) {

		try {
			// All six keys are required; the first missing or wrongly typed one ends parsing
			// silently, and the node then keeps no children because childCodes is read last.
			markedForDeletion = obj.getBoolean("markedForDeletion");
			codeDescription = obj.getString("codeDescription");
			codeTypeObjectId = obj.getString("codeTypeObjectId");
			codeValue = obj.getString("codeValue");
			objectId = obj.getString("objectId");
			sequenceNumber = obj.getString("sequenceNumber");

			if (obj.has("childCodes")) {
				// Set as soon as the key exists, so an empty childCodes array still marks the node
				// as a non-leaf with no children.
				isleaf = false;
				try {
					final JSONArray child = obj.getJSONArray("childCodes");

					// Each child is parsed by this same constructor, so the recursion goes as deep
					// as the JSON nesting.
					for (int i = 0; i < child.length(); i++) {
						final JSONObject tchild = child.getJSONObject(i);
						addChildCode(new ChildCodesMetaData(tchild));
					}
				} catch (final JSONException e) {
					// a single child code comes as an object instead of an array
					final JSONObject child = obj.getJSONObject("childCodes");
					addChildCode(new ChildCodesMetaData(child));
				}

			}
		} catch (final JSONException e) {

		}
	}
}
