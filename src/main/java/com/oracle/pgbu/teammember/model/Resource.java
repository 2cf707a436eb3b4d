package com.oracle.pgbu.teammember.model;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A resource on an activity. Strings default to "" and the two flags to FALSE, so fields missing
 * from the JSON keep those values, while the Long ids stay null.
 */
public class Resource implements Serializable {
	private static final Long serialVersionUID = -4953707603511410997L;
	private static final String TAG = Resource.class.getSimpleName();
	private Long _ID;
	private Long activityObjectId;
	private String emailAddress = "";
	private Boolean markedForDeletion = Boolean.FALSE;
	private Boolean owner = Boolean.FALSE;
	private Long objectId;
	private String name = "";
	private String username = "";

	/**
	 * @return the activityObjectId
	 */
	public Long getActivityObjectId() {
		return activityObjectId;
	}

	/**
	 * @return the emailAddress
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the objectId
	 */
	public Long getObjectId() {
		return objectId;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the _ID
	 */
	public Long get_ID() {
		return _ID;
	}

	/**
	 * @return the markedForDeletion
	 */
	public Boolean isMarkedForDeletion() {
		return markedForDeletion;
	}

	/**
	 * @return the owner
	 */
	public Boolean isOwner() {
		return owner;
	}

	public void setActivityObjectId(Long activityObjectId) {
		this.activityObjectId = activityObjectId;
	}

	/**
	 * @param emailAddress
	 *            the emailAddress to set
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * @param markedForDeletion
	 *            the markedForDeletion to set
	 */
	public void setMarkedForDeletion(Boolean markedForDeletion) {
		this.markedForDeletion = markedForDeletion;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param objectId
	 *            the objectId to set
	 */
	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	/**
	 * @param owner
	 *            the owner to set
	 */
	public void setOwner(Boolean owner) {
		this.owner = owner;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @param _ID
	 *            the _ID to set
	 */
	public void set_ID(Long _ID) {
		this._ID = _ID;
	}

	/**
	 * Create Resource instance from JSON Representation.
	 * 
	 * @param resource
	 *            JSON representation of the resource.
	 * @throws JSONException
	 *             If JSON representation invalid.
	 */
	public Resource(final JSONObject resource) {
		// Every key is optional, and only a null or empty object is rejected. A wrong-typed value,
		// such as a non-numeric "resourceObjectId", also throws.
		try {
			if (resource == null || resource.length() == 0) {
				throw new JSONException(
						"Null JSON Object retrieved for Resource");
			} else {
				if (resource.has("name")) {
					// Name, email and username pass through Html.fromHtml, so entities such as
					// &amp; are decoded to plain text.
					this.setName(Html.fromHtml(resource.getString("name"))
							.toString());
				}
				if (resource.has("resourceObjectId")) {
					this.setObjectId(resource.getLong("resourceObjectId"));
				}
				if (resource.has("emailAddress")) {
					this.setEmailAddress(Html
							.fromHtml(resource.getString("emailAddress"))
							.toString());
				}
				if (resource.has("markedForDeletion")) {
					this.setMarkedForDeletion(resource
							.getBoolean("markedForDeletion"));
				}
				if (resource.has("activityObjectId")) {
					this.setActivityObjectId((resource.getLong("activityObjectId")));
				}
				if (resource.has("owner")) {
					this.setOwner(resource.getBoolean("owner"));
				}
				if (resource.has("username")) {
					this.setUsername(Html.fromHtml(resource.getString("username"))
							.toString());
				}
			}
		} catch (JSONException je) {
			// JSONException leaves this constructor unchecked. Callers cannot catch JSONException
			// by name, because the compiler rejects it, so they must catch Exception.
			throw sneakyThrow(je);
		}
	}

	public Resource() {
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the erased cast compiles and the
		// original exception is thrown unchanged. The RuntimeException return type lets callers
		// write throw sneakyThrow(...), though the method never returns.
		throw (T) thrown;
	}

}
