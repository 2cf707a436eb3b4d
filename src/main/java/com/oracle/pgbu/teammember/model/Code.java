/*
 * Builds a tree of code values from server JSON and looks values up by object id. A Code holds its
 * root values in an insertion-ordered set, and each CodeValue holds its own children. A value is
 * placed by walking down from the roots until the node whose objectId equals its parentObjectId
 * accepts it. Children may arrive nested inside each value or as one flat list beside the roots;
 * populateCodeValues places the flat list in two passes. Both classes compare and hash by objectId
 * alone, so each set keeps one entry per id.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Code implements Serializable {
	private static final String TAG = Code.class.getSimpleName();

	private static final Long serialVersionUID = -6267109550602404020L;
	
	private Long _ID;
	
	/**
	 * These defaults hold until the JSON constructor or a setter replaces them; readOnly stays
	 * true when the JSON has no readOnly key.
	 */
	private Long objectId = 0L;
	private String name = "";
	private Boolean readOnly = true;
	private String projectId = "";
	/**
	 * Starts as the shared immutable empty set, so it must be swapped for a mutable set before
	 * anything is added; addChildCodeValue and populateCodeValues both do that.
	 */
	private Set<CodeValue> codeValues = Collections.emptySet();
	
	public static class CodeValue implements Serializable {
		private static final Long serialVersionUID = 7223180984049786676L;
		
		private Long _ID;
		
		private Long objectId;
		/**
		 * Stays null when the JSON has no parent or carries the text null. addChildCodeValue
		 * treats null and 0 alike and places such a value under no node.
		 */
		private Long parentObjectId;
		private String value;
		private String description = "";
		/**
		 * Null until the first addChildCodeValue call, so readers should go through
		 * hasChildCodeValue or check for null.
		 */
		private Set<CodeValue> childCodeValues;
		private Integer sequenceNumber = 0;
		private Boolean markedForDeletion = Boolean.FALSE;
		
		public CodeValue() {
			super();
		}
		
		/**
		 * Parses one value and, recursively, the children nested under its childCodes key. Missing
		 * or empty JSON, or a missing objectId, raises JSONException; the other keys are optional.
		 * Text passes through Html.fromHtml, so &amp; is stored as &.
		 */
		public CodeValue(JSONObject jsonObject) {
			super();
			
			try {
				if (jsonObject == null || jsonObject.length() == 0) {
					throw new JSONException("Null JSON Object retrieved for Code");
				}
				if (jsonObject.has("objectId")) {
					setObjectId(jsonObject.getLong("objectId"));
				} else {
					String message = "No Object Id retrieved for Code Value from " + jsonObject.toString();
					
					throw new JSONException(message);
				}
				if (jsonObject.has("parentObjectId")) {
					// parentObjectId may arrive as the string "null"; it then stays unset.
					if (!jsonObject.getString("parentObjectId").equals("null")) {
						setParentObjectId(jsonObject.getLong("parentObjectId"));
					}
				}
				if (jsonObject.has("codeValue")) {
					setValue(Html.fromHtml(jsonObject.getString("codeValue")).toString());
				}
				if (jsonObject.has("codeDescription")) {
					setDescription(Html.fromHtml(jsonObject.getString("codeDescription")).toString());
				}
				if (jsonObject.has("markedForDeletion")) {
					setMarkedForDeletion(jsonObject.getBoolean("markedForDeletion"));
				}
				if (jsonObject.has("sequenceNumber")) {
					setSequenceNumber(jsonObject.getInt("sequenceNumber"));
				}
				if (jsonObject.has("childCodes")) {
					JSONArray childCodeValues;
					try {
						childCodeValues = jsonObject.optJSONArray("childCodes");
						// A single child may be sent as a JSON object instead of an array.
						if (childCodeValues == null) {
							childCodeValues = new JSONArray();
							childCodeValues.put(jsonObject.getJSONObject("childCodes"));
						}
					} catch (JSONException e) {
						childCodeValues = new JSONArray();
						childCodeValues.put(jsonObject.getJSONObject("childCodes"));
					}
					
					// Each nested child is built in full first and then placed by its
					// parentObjectId. A child whose parent is neither this value nor one of its
					// descendants is dropped, because addChildCodeValue returns false for it.
					for (Integer index = 0; index < childCodeValues.length(); index++) {
						JSONObject childCodeValue = childCodeValues.getJSONObject(index);
						
						// Ids are compared as text against the whole subtree, so a child already
						// present anywhere below this value is not parsed again.
						if (!alreadyAddedAsChildCodeValue(childCodeValue.getString("objectId"))) {
							addChildCodeValue(new CodeValue(childCodeValue));
						}
					}
				}
			} catch (JSONException e) {
				// The JSONException is passed on although this constructor does not declare it.
				throw CodeValue.<RuntimeException>rethrow(e);
			}
		}
		
		/**
		 * At the call site T is inferred as RuntimeException, which satisfies the compiler. The
		 * cast is erased at run time, so the original checked exception propagates unchanged and
		 * nothing is ever returned.
		 */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
		
		/**
		 * Returns whether value was placed in this subtree. A value whose parentObjectId equals
		 * this objectId joins this node's set. Otherwise each child is asked depth first, and the
		 * first one that accepts ends the search. Example: this is 10 with child 11; a value with
		 * parent 11 is refused here, passed to 11 and added there. A parent of null or 0 is
		 * refused, but only after the child set has been created.
		 */
		public Boolean addChildCodeValue(CodeValue value) {
			Boolean processed = Boolean.FALSE;
			
			if (childCodeValues == null) {
				childCodeValues = new LinkedHashSet<>();
			}
			
			if (value.getParentObjectId() == null || value.getParentObjectId() == 0) {
				return processed;
			}
			
			if (value.getParentObjectId().equals(getObjectId())) {
				// Set membership goes by objectId, so re-adding an existing id keeps the first
				// instance yet still reports TRUE.
				childCodeValues.add(value);
				processed = Boolean.TRUE;
				
				return processed;
			} else {
				Iterator<CodeValue> searchIterator = childCodeValues.iterator();
				
				while (searchIterator.hasNext()) {
					CodeValue childCodeValue = searchIterator.next();
					
					if (childCodeValue.addChildCodeValue(value)) {
						processed = Boolean.TRUE;
						
						return processed;
					}
				}
			}
			
			return processed;
		}
		
		/**
		 * Searches descendants only, depth first, and not this node itself. Each objectId is
		 * compared by its string form, so 42L matches "42". Null or empty text, or no children,
		 * gives FALSE.
		 */
		public Boolean alreadyAddedAsChildCodeValue(String objectId) {
			Boolean childCodeValueFound = Boolean.FALSE;
			
			if (objectId == null || objectId.isEmpty()) {
				return childCodeValueFound;
			}
			if (childCodeValues == null || childCodeValues.isEmpty()) {
				return childCodeValueFound;
			}
			
			Iterator<CodeValue> searchIterator = childCodeValues.iterator();
			while (searchIterator.hasNext()) {
				CodeValue childCodeValue = searchIterator.next();
				
				if (String.valueOf(childCodeValue.getObjectId()).equals(objectId)) {
					childCodeValueFound = Boolean.TRUE;
					break;
				} else {
					if (childCodeValue.alreadyAddedAsChildCodeValue(objectId)) {
						childCodeValueFound = Boolean.TRUE;
						break;
					}
				}
			}
			
			return childCodeValueFound;
		}
		
		@Override
		public boolean equals(Object other) {
			if (other != null && other instanceof CodeValue) {
				return super.equals(other) || getObjectId().equals(((CodeValue) other).getObjectId());
			}
			
			return false;
		}

		public Set<CodeValue> getChildCodeValues() {
			return childCodeValues;
		}

		public String getDescription() {
			return description;
		}

		public Long getObjectId() {
			return objectId;
		}

		public Long getParentObjectId() {
			return parentObjectId;
		}

		public Integer getSequenceNumber() {
			return sequenceNumber;
		}

		public String getValue() {
			return value;
		}

		public Long get_ID() {
			return _ID;
		}

		public Boolean hasChildCodeValue() {
			return childCodeValues != null && !childCodeValues.isEmpty();
		}

		@Override
		public int hashCode() {
			return String.valueOf(getObjectId()).hashCode(); 
		}

		public Boolean isMarkedForDeletion() {
			return markedForDeletion;
		}

		public void setChildCodeValues(Set<CodeValue> childCodeValues) {
			this.childCodeValues = childCodeValues;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setMarkedForDeletion(Boolean markedForDeletion) {
			this.markedForDeletion = markedForDeletion;
		}

		public void setObjectId(Long objectId) {
			this.objectId = objectId;
		}

		public void setParentObjectId(Long parentObjectId) {
			this.parentObjectId = parentObjectId;
		}

		public void setSequenceNumber(Integer sequenceNumber) {
			this.sequenceNumber = sequenceNumber;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void set_ID(Long _ID) {
			this._ID = _ID;
		}

		/**
		 * Depth-first search of this node and then its descendants; null when the argument is null
		 * or nothing matches.
		 */
		public CodeValue getValue(Long objectId) {
			CodeValue value = null;
			
			if (objectId == null) {
				return value;
			}
			
			if (getObjectId().equals(objectId)) { // If objectId matches this CodeValue's objectId then this is the required CodeValue. Return this CodeValue. 
				value = this;
				
				return value;
			} else if (getChildCodeValues() != null) {
				Iterator<CodeValue> iterator = getChildCodeValues().iterator();
				
				while (iterator.hasNext()) {
					CodeValue child = iterator.next();
					
					value = child.getValue(objectId);
					
					if (value != null) {
						break;
					}
				}
			}
			
			return value;
		}
	}
	
	public Code() {
		super();
	}

	/**
	 * objectId, name and projectId are required, and each missing one raises JSONException quoting
	 * the JSON text. Values are built only when rootCodes or childCodes is present; otherwise
	 * codeValues stays the empty set.
	 */
	public Code(JSONObject jsonObject) throws JSONException {
		super();
		
		if (jsonObject == null || jsonObject.length() == 0) {
			throw new JSONException("Null JSON Object retrieved for Code");
		}
		
		if (jsonObject.has("objectId")) {
			setObjectId(jsonObject.getLong("objectId"));
		} else {
			String message = "No Object Id retrieved for Code from " + jsonObject.toString();
			
			throw new JSONException(message);
		}
		if (jsonObject.has("name")) {
			setName(Html.fromHtml(jsonObject.getString("name")).toString());
		} else {
			String message = "No name retrieved for Code from " + jsonObject.toString();
			
			throw new JSONException(message);
		}
		if (jsonObject.has("projectId")) {
			setProjectId(Html.fromHtml(jsonObject.getString("projectId")).toString());
		} else {
			String message = "No Project Id retrieved for Code from " + jsonObject.toString();

			throw new JSONException(message);
		}
		if (jsonObject.has("readOnly")) {
			setReadOnly(jsonObject.getBoolean("readOnly"));
		}

		if (jsonObject.has("rootCodes") || jsonObject.has("childCodes")) {
			populateCodeValues(jsonObject);
		}
	}
	
	/**
	 * Replaces codeValues with the roots from rootCodes, kept in array order and each with its
	 * nested children. It then places the flat childCodes list beneath them. Without rootCodes
	 * there is no root to attach to, so childCodes adds nothing.
	 */
	private void populateCodeValues(JSONObject jsonObject) throws JSONException {
		// Root code values, i.e. CodeValues without a parent, are added to the codeValues Set first.
		
		// Root CodeValues by their object id.
		LinkedHashMap<Long, CodeValue> rootCodeValues = new LinkedHashMap<>();
		
		if (jsonObject.has("rootCodes")) {
			JSONArray rootCodes = jsonObject.getJSONArray("rootCodes");
			
			codeValues = new LinkedHashSet<>(rootCodes.length());
			
			for (Integer index = 0; index < rootCodes.length(); index++) {				
				CodeValue rootCode = new CodeValue(rootCodes.getJSONObject(index));
				
				codeValues.add(rootCode);
				rootCodeValues.put(rootCode.getObjectId(), rootCode);
			}
		}
		
		if (jsonObject.has("childCodes")) {
			JSONArray childCodeValues;
			try {
				childCodeValues = jsonObject.optJSONArray("childCodes");
				// A single child may be sent as a JSON object instead of an array.
				if (childCodeValues == null) {
					childCodeValues = new JSONArray();
					childCodeValues.put(jsonObject.getJSONObject("childCodes"));
				}
			} catch (JSONException e) {
				childCodeValues = new JSONArray();
				childCodeValues.put(jsonObject.getJSONObject("childCodes"));
			}
			
			// Child CodeValues that could not be placed under a root CodeValue in the first pass.
			TreeMap<Long, CodeValue> unresolvedChildCodeValues = new TreeMap<>();
			
			for (Integer index = 0; index < childCodeValues.length(); index++) {
				JSONObject childCodeValue = childCodeValues.getJSONObject(index);
				
				if (!childCodeValue.has("parentObjectId") || childCodeValue.isNull("parentObjectId")) {
					// Child CodeValues without a parentObjectId are not processed.
					continue;
				}
				
				if (rootCodeValues.containsKey(childCodeValue.getString("parentObjectId"))) {
					CodeValue rootCodeValue = rootCodeValues.get(childCodeValue.getString("parentObjectId"));
					
					if (!rootCodeValue.alreadyAddedAsChildCodeValue(childCodeValue.getString("objectId"))) {
						rootCodeValue.addChildCodeValue(new CodeValue(childCodeValue));
					}
				} else { // Resolve this CodeValue against each of the root CodeValue(s).
					Boolean childCodeValueResolved = Boolean.FALSE;
					CodeValue childCode = null;
					
					// Roots are tried in insertion order. The child is built at most once, so
					// every root is offered the same instance, and that instance goes to the
					// unresolved map if none accepts it.
					for (CodeValue existingCodeValue : rootCodeValues.values()) {
						if (existingCodeValue.alreadyAddedAsChildCodeValue(childCodeValue.getString("objectId"))) {
							childCodeValueResolved = Boolean.TRUE;
							
							break;
						}
						
						if (childCode == null) {
							childCode = new CodeValue(childCodeValue);
						}
						childCodeValueResolved = existingCodeValue.addChildCodeValue(childCode);
						// The first matching root CodeValue is used.
						if (childCodeValueResolved) {
							break;
						}
					}
					
					if (!childCodeValueResolved) {
						if (childCode == null) {
							childCode = new CodeValue(childCodeValue);
						}
						// The TreeMap is keyed by objectId, so the retry below runs in ascending
						// id order and a repeated id keeps only the last child read.
						unresolvedChildCodeValues.put(childCode.getObjectId(), childCode);
					}
				}
			}
			
			// Second pass for the CodeValue(s) whose parents were only added in the loop above.
			if (!unresolvedChildCodeValues.isEmpty()) {
				// The retry covers a parent listed after its child. Example: child 30 with parent
				// 40 comes before 40, whose parent is root 1. The first pass stores 30 as
				// unresolved and places 40 under 1; the retry then adds 30 under 40. Each stored
				// value gets one retry.
				for (Long childCodeValueId : unresolvedChildCodeValues.keySet()) {
					Boolean childCodeValueResolved = Boolean.FALSE;
					CodeValue childCode = unresolvedChildCodeValues.get(childCodeValueId);
					
					// CodeValues whose parent still cannot be found are skipped.
					for (CodeValue existingCodeValue : codeValues) {
						// A value already placed through another path counts as resolved and is
						// not added twice.
						if (existingCodeValue.alreadyAddedAsChildCodeValue(String.valueOf(childCodeValueId))) {
							childCodeValueResolved = Boolean.TRUE;
							
							break;
						}
						
						childCodeValueResolved = existingCodeValue.addChildCodeValue(childCode);
						if (childCodeValueResolved) {
							break;
						}
					}
				}
			}
		}
	
		rootCodeValues.clear();
	}

	/**
	 * A parent id of 0 marks a root value.
	 */
	private Boolean rootCodeValue(CodeValue codeValue) {
		return codeValue.getParentObjectId() == 0;
	}
	
	/**
	 * Adds a root value (parent 0) to the top-level set, or else offers the value to each root's
	 * subtree in set order until one accepts it. Returns FALSE for null or when no node has the
	 * matching objectId.
	 */
	public Boolean addChildCodeValue(CodeValue value) {
		Boolean processed = Boolean.FALSE;
		
		if (value == null) {
			return processed;
		}
		
		// The default emptySet is immutable and would throw UnsupportedOperationException on add,
		// so an empty set is swapped for a new LinkedHashSet.
		if (codeValues == null || codeValues.isEmpty()) {
			codeValues = new LinkedHashSet<>();
		}
		
		if (rootCodeValue(value)) {
			codeValues.add(value);
			processed = Boolean.TRUE;
		} else {
			Iterator<CodeValue> searchIterator = codeValues.iterator();
			
			while (searchIterator.hasNext()) {
				CodeValue childCodeValue = searchIterator.next();
				
				if (childCodeValue.addChildCodeValue(value)) {
					processed = Boolean.TRUE;
					
					break;
				}
			}
		}
		
		return processed;
	}

	@Override
	public boolean equals(Object other) {
		if (other != null && other instanceof Code) {
			return super.equals(other) || this.getObjectId().equals(((Code) other).getObjectId());
		}
		
		return false;
	}

	/**
	 * Searches each root's subtree in set order and returns the first match, or null.
	 */
	public CodeValue getCodeValue(Long objectId) {
		if (objectId == null) {
			return null;
		}
		
		CodeValue value = null;
		
		for (CodeValue codeValue : codeValues) {
			value = codeValue.getValue(objectId);
			
			if (value != null) {
				break;
			}
		}
		
		return value;
	}
	
	public Set<CodeValue> getCodeValues() {
		return codeValues;
	}

	public String getName() {
		return name;
	}

	public Long getObjectId() {
		return objectId;
	}

	public String getProjectId() {
		return projectId;
	}

	public Long get_ID() {
		return _ID;
	}

	/**
	 * Hashes the string form of the id, so equal ids give equal hashes as equals requires.
	 */
	@Override
	public int hashCode() {
		return String.valueOf(getObjectId()).hashCode(); 
	}

	public Boolean isReadOnly() {
		return readOnly;
	}

	public void setCodeValues(Set<CodeValue> codeValues) {
		this.codeValues = codeValues;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void set_ID(Long _ID) {
		this._ID = _ID;
	}
}
