/*
 * Holds one location's identifier, name, postal address parts and coordinates. It is filled either
 * field by field through the setters or from a JSON object whose matching keys are copied in
 * through those same setters. Being Serializable, the whole object can be passed between
 * components.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** A location that tasks can be filtered by (GET /locations/all), stored by TaskLocationDAO.
 */
public class TaskLocation implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible, instead of depending on a computed id.
	 */
	private static final long serialVersionUID = 3148021653279114710L;
	/**
	 * Neither constructor nor any method of this class assigns it, so get_ID returns null on
	 * objects built by this class alone.
	 */
	private Long _ID;
	private String locationObjectId;
	private String name;
	private String addressLine1;
	private String addressLine2;
	private String city;
	private String state;
	private String country;
	private String postalCode;
	/**
	 * Latitude and longitude are primitive doubles, so a missing key leaves 0.0 rather than null,
	 * and that cannot be told apart from a real zero coordinate.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Leaves every String null and both coordinates 0.0, for filling through the setters.
	 */
	public TaskLocation() {
	}

	/**
	 * Only keys present in the JSON are applied.
	 */
	public TaskLocation(JSONObject json) throws JSONException {
		// A present key whose value cannot be read as the requested type makes the getter throw
		// JSONException, and construction stops there.
		if (json.has("locationObjectId")) {
			this.setLocationObjectId(json.getString("locationObjectId"));
		}
		if (json.has("name")) {
			this.setName(json.getString("name"));
		}
		if (json.has("addressLine1")) {
			this.setAddressLine1(json.getString("addressLine1"));
		}
		if (json.has("addressLine2")) {
			this.setAddressLine2(json.getString("addressLine2"));
		}
		if (json.has("city")) {
			this.setCity(json.getString("city"));
		}
		if (json.has("state")) {
			this.setState(json.getString("state"));
		}
		if (json.has("country")) {
			this.setCountry(json.getString("country"));
		}
		if (json.has("postalCode")) {
			this.setPostalCode(json.getString("postalCode"));
		}
		// getDouble throws JSONException when the value is not numeric, so one unreadable
		// coordinate fails the whole constructor.
		if (json.has("latitude")) {
			this.setLatitude(json.getDouble("latitude"));
		}
		if (json.has("longitude")) {
			this.setLongitude(json.getDouble("longitude"));
		}
	}

	public Long get_ID() {
		return _ID;
	}

	public String getLocationObjectId() {
		return locationObjectId;
	}

	public void setLocationObjectId(String locationObjectId) {
		this.locationObjectId = locationObjectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
