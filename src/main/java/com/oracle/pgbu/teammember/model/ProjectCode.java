/*
 * Holds one project code assignment, meaning the project, the code type and the chosen code value,
 * plus their display name, value and description. It also converts the assignment to and from the
 * server's JSON. One JSON constructor reads a full assignment keyed by projectCodeTypeObjectId and
 * projectCodeObjectId. The other builds an entry with no value from a code type's objectId for a
 * given project. equals and hashCode both depend only on the project, code type and code value
 * ids, which keeps them consistent for hash-based collections.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCode implements Serializable {
	
	@SuppressWarnings("unused")
	private static final String TAG ="ProjectCode";
	private static final long serialVersionUID = -235697735334993065L;
	private Long projectObjectId;
	private Long codeId;
	private Long codeValueId;
	private String codeName;
	private String codeVal;
	private String codeDesc;
	private Long _ID;

	public ProjectCode() {
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ProjectCode)) {
			return false;
		} else {
			if (super.equals(obj)) {
				// this will take care if both of them are pointing to the same
				// location
				return true;
			} else {
				ProjectCode that = (ProjectCode) obj;
				// This object's project id and code type id must be non-null. The code value id
				// may be null on either side, and null matches only null.
				return this.getProjectObjectId().equals(that.getProjectObjectId())
						&& this.getCodeId().equals(that.getCodeId())
						&& ((this.getCodeValueId() == null && that
								.getCodeValueId() == null) 
						|| (this.getCodeValueId() != null && this
								.getCodeValueId().equals(that.getCodeValueId())));
			}
		}
	}

	public String getCodeDesc() {
		return codeDesc;
	}

	public Long getCodeId() {
		return codeId;
	}

	public String getCodeName() {
		return codeName;
	}

	public String getCodeVal() {
		return codeVal;
	}

	public Long getCodeValueId() {
		return codeValueId;
	}

	public Long getProjectObjectId() {
		return projectObjectId;
	}

	public Long get_ID() {
		return _ID;
	}

	@Override
	public int hashCode() {
		// Joins the three ids as text: project 5, code type 12 and no value give "512null". Equal
		// objects build the same string, so they get the same hash.
		return ("" + this.getProjectObjectId() + this.getCodeId() + this
				.getCodeValueId()).hashCode();
	}

	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}

	public void setCodeId(Long codeId) {
		this.codeId = codeId;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public void setCodeVal(String codeVal) {
		this.codeVal = codeVal;
	}

	public void setCodeValueId(Long codeValueId) {
		this.codeValueId = codeValueId;
	}

	public void setProjectObjectId(Long projectObjectId) {
		this.projectObjectId = projectObjectId;
	}

	public void set_ID(Long _id) {
		_ID = _id;
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("projectObjectId", this.getProjectObjectId());
			json.put("projectCodeTypeObjectId", this.getCodeId());
			json.put("projectCodeObjectId", this.getCodeValueId());
			// The composite objectId pairs the project with the code type, for example "{5,12}";
			// the value id is not part of it.
			json.put("objectId", "{" +this.getProjectObjectId()+ "," + this.getCodeId()+ "}");			
			json.put("name", this.getCodeName());
			json.put("value", this.getCodeVal());
			json.put("codeDescription", this.getCodeDesc());
		} catch (JSONException je) {
			StringBuilder logMessage = new StringBuilder();
			logMessage.append("Error while creating JSON Representation for TaskCode ").append(
					this.getCodeId()).append(
					" for Task ").append(this.getProjectObjectId());
		}
		return json;
	}

	public ProjectCode(JSONObject json) throws JSONException {
		// An empty object is rejected the same way as null, so the caller gets a JSONException
		// rather than a code with every field unset.
		if (json == null || json.length() == 0) {
			throw new JSONException("Null JSON Object retrieved for TaskCode");
		}

		if (json.has("projectObjectId")) {
			this.setProjectObjectId(json.getLong("projectObjectId"));
		}		
		if (json.has("projectCodeTypeObjectId")) {
			this.setCodeId(json.getLong("projectCodeTypeObjectId"));
		}
		if (json.has("projectCodeObjectId")) {
			this.setCodeValueId(json.getLong("projectCodeObjectId"));
		}
		if (json.has("name")) {
			// Html.fromHtml decodes HTML entities and tags in the server text, so the stored name
			// is plain display text.
			this.setCodeName(Html.fromHtml(json.getString("name")).toString());
		}
		if (json.has("value")) {
			this.setCodeVal(Html.fromHtml(json.getString("value")).toString());
		}
		if (json.has("codeDescription")) {
			this.setCodeDesc(Html.fromHtml(json.getString("codeDescription")).toString());
		}
	}
	
	/**
	 * Creates a code for the given project from a code type object, with an
	 * empty value and description.
	 * @param json
	 * @param projectObjectId
	 * @throws JSONException
	 */
	public ProjectCode(JSONObject json, Long projectObjectId) throws JSONException {
		if (json == null || json.length() == 0) {
			throw new JSONException("Null JSON Object retrieved for TaskCode");
		}
		this.setProjectObjectId(projectObjectId);
		
		if (json.has("objectId")) {
			// Here objectId is read as a number, namely the code type's id. The composite
			// "{project,type}" string that toJSON writes cannot be read this way, so toJSON output
			// must go back through the single-argument constructor.
			this.setCodeId(json.getLong("objectId"));
		}
		
		// The value id is set to 0 rather than null, so equals treats this entry as different from
		// a code of the same type whose value id is null.
		this.setCodeValueId(0L);
		if (json.has("name")) {
			this.setCodeName(Html.fromHtml(json.getString("name")).toString());
		}
		this.setCodeVal("");
		this.setCodeDesc("");
	}
}
