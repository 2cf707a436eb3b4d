/*
 * Represents one step of an activity, read from a JSON object or built through setters and written
 * back as JSON by toString. Percent complete is kept as a fraction: the setter divides by 100 and
 * the getter multiplies back and rounds, while the JSON constructor and toString read and write
 * the stored fraction untouched. isEquals compares two steps on identity, deletion mark, name and
 * rounded percent.
 */
package com.oracle.pgbu.teammember.beans;

import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStep implements Serializable {

	private static final long serialVersionUID = 1231L;

	private String activityObjectId;
	private boolean complete;
	private boolean markedForDeletion = false;
	private String name;
	/**
	 * -1 stands for a step with no object id, kept when the JSON has no objectId key.
	 */
	private int objectId = -1;
	private double percentComplete;
	private double weight;

	public ActivityStep() {

	}

	public ActivityStep(final JSONObject obj) {
		// A JSONException from a wrongly typed value is printed and ends parsing, leaving that
		// field and every later one at its default.
		try {
			if (obj.has("activityObjectId")) {
				activityObjectId = obj.getString("activityObjectId");
			}
			if (obj.has("complete")) {
				complete = obj.getBoolean("complete");
			}
			if (obj.has("markedForDeletion")) {
				markedForDeletion = obj.getBoolean("markedForDeletion");
			}
			if (obj.has("name")) {
				name = obj.getString("name");
			}
			if (obj.has("objectId")) {
				objectId = obj.getInt("objectId");
			}
			if (obj.has("percentComplete")) {
				percentComplete = obj.getDouble("percentComplete");
			}
			if (obj.has("weight")) {
				weight = obj.getDouble("weight");
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	public String getActivityObjectId() {
		return activityObjectId;
	}

	public String getName() {
		return name;
	}

	public int getObjectId() {
		return objectId;
	}

	public double getPercentComplete() {
		// Turns the stored fraction back into a whole percent: setPercentComplete(37.6) stores
		// 0.376 and this returns 38.0.
		return Math.round(100 * percentComplete);
	}

	public double getWeight() {
		return weight;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isEquals(final ActivityStep obj) {

		// complete and weight are ignored. The other step's getPercentComplete is rounded too, so
		// 37.6 and 38.4 compare equal. This step's activityObjectId and name must be non-null, as
		// they are dereferenced directly.
		if (obj != null && objectId == obj.getObjectId()
				&& activityObjectId.equals(obj.getActivityObjectId())
				&& markedForDeletion == obj.isMarkedForDeletion()
				&& name.equals(obj.getName())
				&& getPercentComplete() == obj.getPercentComplete()) {
			return true;
		}

		return false;
	}

	public boolean isMarkedForDeletion() {
		return markedForDeletion;
	}

	public void setActivityObjectId(final String activityObjectId) {
		this.activityObjectId = activityObjectId;
	}

	public void setComplete(final boolean complete) {
		this.complete = complete;
	}

	public void setMarkedForDeletion(final boolean markedForDeletion) {
		this.markedForDeletion = markedForDeletion;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setObjectId(final int objectId) {
		this.objectId = objectId;
	}

	public void setPercentComplete(final double percentComplete) {
		this.percentComplete = percentComplete / 100;
	}

	public void setWeight(final double weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		final StringBuffer buf = new StringBuffer();
		buf.append("{");

		buf.append("\"activityObjectId\":" + "\"" + activityObjectId + "\"");

		buf.append(",\"complete\":" + "\"" + complete + "\"");
		buf.append(",\"markedForDeletion\":" + "\"" + markedForDeletion + "\"");
		buf.append(",\"name\":" + "\""
				+ CommonUtilities.stringEscape(name) + "\"");
		buf.append(",\"objectId\":" + "\"" + objectId + "\"");
		buf.append(",\"percentComplete\":" + "\"" + percentComplete + "\"");

		buf.append(",\"weight\":" + "\"" + weight + "\"");
		buf.append("}");
		return buf.toString();
	}
}
