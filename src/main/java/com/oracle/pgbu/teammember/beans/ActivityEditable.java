/*
 * Carries the values a user edits on an activity or assignment and turns them into a JSON update.
 * toJsonString compares each editable value with the bean originally fetched from the server and
 * writes only those that changed, plus the identifiers and the flagged flag, which it always
 * writes. Dates go out as local timestamps without a zone, and numbers and booleans as quoted
 * strings. Callers fill the bean through its setters first; nothing here validates the values.
 */
package com.oracle.pgbu.teammember.beans;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * POJO class responsible to hold the update data to be sent to server
 * 
 */
public class ActivityEditable implements Serializable {

	private static final long serialVersionUID = -5611484816026985680L;

	private String activityId;
	private String activityObjectId;
	private Date actualFinishDate;
	private double actualNonLaborUnits;
	private Date actualStartDate;
	private double actualUnits;
	private String assignmentObjectId;
	private boolean completed;
	private Date expectedFinishDate;
	private boolean flagged;
	/**
	 * Selects the assignment form of the update: when true, toJsonString leaves out non-labor
	 * units, percent complete and expected finish date.
	 */
	private boolean isAssignment;
	private double percentComplete;
	private double remainingDuration;
	private Date remainingEarlyFinishDate;
	private double remainingNonLaborUnits;
	private double remainingUnits;
	private Date startDate;
	private boolean started;

	public ActivityEditable() {

	}

	public String getActivityId() {
		return activityId;
	}

	public String getActivityObjectId() {
		return activityObjectId;
	}

	public Date getActualFinishDate() {
		return actualFinishDate;
	}

	public double getActualNonLaborUnits() {
		return actualNonLaborUnits;
	}

	public Date getActualStartDate() {
		return actualStartDate;
	}

	public double getActualUnits() {
		return actualUnits;
	}

	public String getAssignmentObjectId() {
		return assignmentObjectId;
	}

	public Date getExpectedFinishDate() {
		return expectedFinishDate;
	}

	public double getPercentComplete() {
		return percentComplete;
	}

	public double getRemainingDuration() {
		return remainingDuration;
	}

	public Date getRemainingEarlyFinishDate() {
		return remainingEarlyFinishDate;
	}

	public double getRemainingNonLaborUnits() {
		return remainingNonLaborUnits;
	}

	public double getRemainingUnits() {
		return remainingUnits;
	}

	public Date getStartDate() {
		return startDate;
	}

	public boolean isAssignment() {
		return isAssignment;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public boolean isStarted() {
		return started;
	}

	public void setActivityId(final String activityId) {
		this.activityId = activityId;
	}

	public void setActivityObjectId(final String activityObjectId) {
		this.activityObjectId = activityObjectId;
	}

	public void setActualFinishDate(final Date actualFinishDate) {
		this.actualFinishDate = actualFinishDate;
	}

	public void setActualNonLaborUnits(final double actualNonLaborUnits) {
		this.actualNonLaborUnits = actualNonLaborUnits;
	}

	public void setActualStartDate(final Date actualStartDate) {
		this.actualStartDate = actualStartDate;
	}

	public void setActualUnits(final double actualUnits) {
		this.actualUnits = actualUnits;
	}

	public void setAssignment(final boolean isAssignment) {
		this.isAssignment = isAssignment;
	}

	public void setAssignmentObjectId(final String assignmentObjectId) {
		this.assignmentObjectId = assignmentObjectId;
	}

	public void setCompleted(final boolean completed) {
		this.completed = completed;
	}

	public void setExpectedFinishDate(final Date expectedFinishDate) {
		this.expectedFinishDate = expectedFinishDate;
	}

	public void setFlagged(final boolean flagged) {
		this.flagged = flagged;
	}

	public void setPercentComplete(final double percentComplete) {
		this.percentComplete = percentComplete;
	}

	public void setRemainingDuration(final double remainingDuration) {
		this.remainingDuration = remainingDuration;
	}

	public void setRemainingEarlyFinishDate(
			final Date remainingEarlyFinishDate) {
		this.remainingEarlyFinishDate = remainingEarlyFinishDate;
	}

	public void setRemainingNonLaborUnits(final double remainingNonLaborUnits) {
		this.remainingNonLaborUnits = remainingNonLaborUnits;
	}

	public void setRemainingUnits(final double remainingUnits) {
		this.remainingUnits = remainingUnits;
	}

	public void setStartDate(final Date startDate) {
		this.startDate = startDate;
	}

	public void setStarted(final boolean started) {
		this.started = started;
	}

	@SuppressLint("SimpleDateFormat")
	public String toJsonString(final ActivityBean beanFetched) {
		final StringBuffer buf = new StringBuffer();
		buf.append("{");
		buf.append("\"activityId\":" + "\"" + activityId + "\"");
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		// A date is written only when it is set here and differs from the fetched one, so clearing
		// a date to null sends nothing for it. Dates are compared to the millisecond while the
		// format stops at seconds, so a value differing only in milliseconds still counts as
		// changed.
		if (actualStartDate != null
				&& !actualStartDate.equals(beanFetched.getActualStartDate())) {
			buf.append(",\"actualStartDate\":" + "\"" + df.format(actualStartDate) + "\"");
		}
		if (actualFinishDate != null
				&& !actualFinishDate.equals(beanFetched.getActualFinishDate())) {

			buf.append(",\"actualFinishDate\":" + "\"" + df.format(actualFinishDate) + "\"");
		}

		// Unlike the other dates, startDate has no null guard; a changed value is sent, and a null
		// fetched start date also counts as a change.
		if (!startDate.equals(beanFetched.getStartDate())) {
			buf.append(",\"startDate\":" + "\"" + df.format(startDate) + "\"");
		}
		if (remainingEarlyFinishDate != null
				&& !remainingEarlyFinishDate.equals(beanFetched
						.getRemainingEarlyFinishDate())) {

			buf.append(",\"remainingEarlyFinishDate\":"
					+ "\"" + df.format(remainingEarlyFinishDate) + "\"");
		}

		// Doubles are compared exactly and written through string concatenation, so 8 remaining
		// units goes out as "remainingUnits":"8.0".
		if (remainingUnits != beanFetched.getRemainingUnits()) {
			buf.append(",\"remainingUnits\":" + "\"" + remainingUnits + "\"");
		}

		if (actualUnits != beanFetched.getActualUnits()) {
			buf.append(",\"actualUnits\":" + "\"" + actualUnits + "\"");
		}

		// The update targets the assignment when it has an id, otherwise the activity; a null
		// activityObjectId in that branch is written as the text null in quotes.
		if (assignmentObjectId != null) {
			buf.append(",\"assignmentObjectId\":" + "\"" + assignmentObjectId
					+ "\"");
		} else {
			buf.append(",\"activityObjectId\":" + "\"" + activityObjectId + "\"");
		}

		if (started != beanFetched.isStarted()) {
			buf.append(",\"started\":" + "\"" + started + "\"");
		}

		if (remainingDuration != beanFetched.getRemainingDuration()) {
			buf.append(",\"remainingDuration\":" + "\"" + remainingDuration
					+ "\"");

		}
		// These four values only take part in updates of a plain activity.
		if (!isAssignment) {
			if (remainingNonLaborUnits != beanFetched
					.getRemainingNonLaborUnits()) {

				buf.append(",\"remainingNonLaborUnits\":" + "\""
						+ remainingNonLaborUnits + "\"");
			}
			if (actualNonLaborUnits != beanFetched.getActualNonLaborUnits()) {
				buf.append(",\"actualNonLaborUnits\":" + "\""
						+ actualNonLaborUnits + "\"");
			}

			if (percentComplete != beanFetched.getPercentComplete()) {

				buf.append(",\"percentComplete\":" + "\"" + percentComplete
						+ "\"");
			}

			if (expectedFinishDate != null
					&& !expectedFinishDate.equals(beanFetched
							.getExpectedFinishDate())) {

				buf.append(",\"expectedFinishDate\":" + "\""
						+ df.format(expectedFinishDate) + "\"");
			}

		}

		// completed is sent only when changed, while flagged on the next line is sent every time,
		// whether or not it differs from the fetched bean.
		if (completed != beanFetched.isCompleted()) {
			buf.append(",\"completed\":"
					+ "\"" + completed + "\"");
		}
		buf.append(",\"flagged\":" + "\"" + flagged + "\"");

		buf.append("}");
		return buf.toString();
	}

}
