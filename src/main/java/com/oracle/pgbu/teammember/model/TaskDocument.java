/*
 * Holds the metadata of one document attached to a task, filled from a server JSON object or
 * through setters. The JSON constructor reads each key only when it is present and turns HTML
 * markup and entities in the text fields into plain text. It also maps the document type through
 * DocumentType.getEnum and parses the modification date with BaseTask's shared formatter. String
 * fields start as empty strings, so a key missing from the JSON leaves them non-null.
 * documentType, lastModifiedDate and _ID start null.
 */
package com.oracle.pgbu.teammember.model;

import android.text.Html;

import com.oracle.pgbu.teammember.utils.DocumentType;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** Document details associated with a task.
 */
public class TaskDocument implements Serializable {
	private static final long serialVersionUID = 4206024833858516502L;
	/**
	 * Starts at 0 and is not read by the JSON constructor, so only setActivityObjectId gives it a
	 * task id.
	 */
	private Long activityObjectId = 0L ;
	private String createdBy = "";
	private String createdByEmailAddress = "";
	/**
	 * Stays null when the JSON has no documentType key.
	 */
	private DocumentType documentType;
	private String lastModifiedBy = "";
	private String lastModifiedByEmailAddress = "";
	private Date lastModifiedDate;
	private String lastUuid = "";
	/**
	 * Starts false, and a "markedForDeletion" key in the JSON overrides it.
	 */
	private Boolean markedForDeletion = false;
	private String lastVersion = "";
	private String location = "";
	private String mimeType = "";
	private String name = "";
	private String primaryKey = "";
	private String status = "";
	private Long _ID;
	private static final String TAG = "TaskDocument";

	public TaskDocument() {
	}


	/**
	 * A JSONException from any getter, such as a markedForDeletion value that is not a boolean,
	 * ends parsing at that key and is swallowed. The fields read so far stay set and the rest keep
	 * their defaults.
	 */
	public TaskDocument(JSONObject json) {
		super();
		try{
			if (json.has("markedForDeletion")) {
				Boolean markedForDeletion = json.getBoolean("markedForDeletion");
				this.setMarkedForDeletion( markedForDeletion );
			}
			if (json.has("createdBy")) {
				String creatdBy = Html.fromHtml(json.getString("createdBy")).toString();
				this.setCreatedBy(creatdBy);
			}
			if (json.has("documentType")) {
				// The raw string is passed to DocumentType.getEnum without the HTML decoding that
				// the other text fields get.
				DocumentType docType = DocumentType.getEnum(json.getString("documentType"));
				this.setDocumentType(docType);
			}
			if (json.has("lastModifiedBy")) {
				// From here on, each decoded value is assigned to the field and then handed to its
				// setter, which stores the same value again.
				lastModifiedBy = Html.fromHtml(json.getString("lastModifiedBy")).toString();
				this.setLastModifiedBy(lastModifiedBy);
			}
			if (json.has("lastModifiedDate")) {
				// ParseException is caught here rather than by the outer handler, so a bad date
				// leaves only lastModifiedDate unset and the keys after it are still read.
				try{
					lastModifiedDate = BaseTask.sdf.parse(json.getString("lastModifiedDate"));
					this.setLastModifiedDate(lastModifiedDate);
				}catch (ParseException e) {
				}
			}
			if (json.has("lastUuid")) {
				lastUuid = Html.fromHtml(json.getString("lastUuid")).toString();
				this.setLastUuid(lastUuid);
			}
			if (json.has("lastVersion")) {
				lastVersion = Html.fromHtml(json.getString("lastVersion")).toString();
				this.setLastVersion(lastVersion);
			}
			if (json.has("location")) {
				location = Html.fromHtml(json.getString("location")).toString();
				this.setLocation(location);
			}
			if (json.has("mimeType")) {
				mimeType = Html.fromHtml(json.getString("mimeType")).toString();
				this.setMimeType(mimeType);
			}
			if (json.has("name")) {
				name = Html.fromHtml(json.getString("name")).toString();
				this.setName(name);
			}
			if (json.has("primaryKey")) {
				primaryKey = Html.fromHtml(json.getString("primaryKey")).toString();
				this.setPrimaryKey(primaryKey);
			}
			if (json.has("status")) {
				status = Html.fromHtml(json.getString("status")).toString();
				this.setStatus(status);
			}
			if (json.has("createdByEmailAddress")) {
				// Email addresses go through the same markup decoding as the names, so an encoded
				// character in an address is stored as the literal character.
				createdByEmailAddress = Html.fromHtml(json.getString("createdByEmailAddress")).toString();
				this.setCreatedByEmailAddress(createdByEmailAddress);
			}
			if (json.has("lastModifiedByEmailAddress")) {
				lastModifiedByEmailAddress = Html.fromHtml(json.getString("lastModifiedByEmailAddress")).toString();
				this.setLastModifiedByEmailAddress(lastModifiedByEmailAddress);
			}
		}catch(JSONException e){
		}
	}
	
	public Long getActivityObjectId() {
		return activityObjectId;
	}

	public String getCreatedBy() {
		return createdBy;
	}
	
	public String getCreatedByEmailAddress() {
		return createdByEmailAddress;
	}


	public DocumentType getDocumentType() {
		return documentType;
	}


	public String getLastModifiedBy() {
		return lastModifiedBy;
	}
	
	public String getLastModifiedByEmailAddress() {
		return lastModifiedByEmailAddress;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}


	public String getLastUuid() {
		return lastUuid;
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public String getLocation() {
		return location;
	}



	/**
	 * Returns the boxed value, which is null only after setMarkedForDeletion(null).
	 */
	public Boolean isMarkedForDeletion () {
		return markedForDeletion ;
	} 
	public String getMimeType() {
		return mimeType;
	}


	public String getName() {
		return name;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public String getStatus() {
		return status;
	}
	
	public Long get_ID() {
		return _ID;
	}
	
	
	public void setActivityObjectId(Long activityObjectId) {
		this.activityObjectId = activityObjectId;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreatedByEmailAddress(String createdByEmailAddress) {
		this.createdByEmailAddress = createdByEmailAddress;
	}
	public void setDocumentType(DocumentType documentType) {
		this.documentType = documentType;
	}
	
	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}
	
	public void setLastModifiedByEmailAddress(String lastModifiedByEmailAddress) {
		this.lastModifiedByEmailAddress = lastModifiedByEmailAddress;
	}


	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public void setLastUuid(String lastUuid) {
		this.lastUuid = lastUuid;
	}
	
	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	
	public void setMarkedForDeletion (Boolean markedForDeletion) {
		this.markedForDeletion = markedForDeletion;
	}
	
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
	public void setStatus(String status) {
		this.status = status;
	}


	public void set_ID(Long _ID) {
		this._ID = _ID;
	}
	
}
