package com.oracle.pgbu.teammember.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectCode;
import com.oracle.pgbu.teammember.model.ProjectUDF;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.model.v2012.V2012Task;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.pickers.SendPhotoFragment;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for updating a task: its start and finish progress, constraint and finish dates, project
 * codes, UDFs, documents and photos.
 */
public class UpdateActivity extends TeamMemberActivity
		implements SendPhotoFragment.OnEmailPhoto, AdapterView.OnItemSelectedListener {

	private BaseTask task;

	private boolean relatedTaskLoaded = false;
	private boolean docsLoaded = false;
	private boolean isStartDateTimeUpdated;
	private boolean isCleared;

	private V832Task activity;
	Set<ProjectCode> projectCodeSet;
	Set<ProjectUDF> projectUDFSet;

	TextView constraintDateValue;
	private boolean showtime = false;

	private DateFormat dateFormat;

	/**
	 * Opens a date picker with a clear button for the task's constraint date. Picking today,
	 * picking a date and clearing all mark the activity dirty.
	 */
	public void constraintDateClicked(final View view) {
		Bundle hmPckVal = new Bundle();
		hmPckVal.putBoolean("showTime", showtime);
		hmPckVal.putSerializable("needClearButton", true);
		// The view stays unclickable while the picker is open, so it cannot be opened twice. Every
		// callback makes it clickable again.
		view.setClickable(false);

		DateTimePickerFragment datePickerFragment = new DateTimePickerFragment();
		datePickerFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
			@Override
			public void onSelectDateTime(Date date) {
				task.setConstraintDate(date);
				constraintDateValue.setText(dateFormat.format(date));
				markActivityDirty();
				view.setClickable(true);
			}

			@Override
			public void onCancelDialog() {
				view.setClickable(true);
			}

			@Override
			public void onSelectedToday() {
				Date date = new Date();
				task.setConstraintDate(date);
				constraintDateValue.setText(dateFormat.format(date));
				markActivityDirty();
				view.setClickable(true);
			}
		});

		datePickerFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {
			@Override
			public void clearDateTime() {
				markActivityDirty();
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
					// Clearing stores a fixed far-future date rather than null and sets isCleared,
					// so later code can tell a cleared constraint date from one that was never
					// set.
					Date date = sdf.parse("01-01-4019");
					task.setConstraintDate(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				isCleared = true;
				constraintDateValue.setText("");
				view.setClickable(true);
			}
		});

		datePickerFragment.setArguments(hmPckVal);
		datePickerFragment.show(getSupportFragmentManager(), "DatetimePicker");
	}

	@Override
	public void emailPhoto(Uri photoUri) {
		attachPhoto(photoUri);
	}

	/**
	 * Shows a date picker for the actual start date of a task that has not
	 * started yet, or for the actual finish date of a started task (or a
	 * milestone) that is not completed yet.
	 */
	public void enableStartStop() {

		final Bundle dpstartprogress = new Bundle();
		dpstartprogress.putBoolean("showTime", showtime);
		Calendar now = Calendar.getInstance();
		String tasktype = "";
		// A null activity type is treated as an empty name, meaning not a milestone.
		if (task.getActivityType() == null) {
			tasktype = "";
		} else {
			tasktype = task.getActivityType().name();
		}

		// Display Dialog for Start
		if (!task.isStarted() && !"FinishMilestone".equals(tasktype)
				&& !"StartMilestone".equals(tasktype)) {

			// Use the planned start date if it is already past, else the
			// current time adjusted by the start date setting
			if (task.getStartDate().before(now.getTime())) {
				// A planned start that is already past is suggested as is. The upper bound below
				// is still the current time.
				dpstartprogress.putSerializable("initialDate",
						task.getStartDate());
			} else {
				Map<Integer, String> workHoursMap = task.getWorkHoursMap();
				List<Date> holidayExceptions = task.getHolidayExceptionsList();
				now.set(Calendar.SECOND, 0);
				Calendar todayMidnight = Calendar.getInstance();
				todayMidnight.set(Calendar.HOUR_OF_DAY, 0);
				todayMidnight.set(Calendar.MINUTE, 0);
				todayMidnight.set(Calendar.SECOND, 0);
				todayMidnight.set(Calendar.MILLISECOND, 0);

				String startDateDefaultValue = (getGlobalApplicationSettingService()
						.getStartDateSetting());
				// The default is adjusted only when the task has holiday exceptions and today is
				// not one of them. contains() compares exact instants, so an entry matches only if
				// it is exactly local midnight.
				if (holidayExceptions.size() != 0
						&& !holidayExceptions.contains(todayMidnight.getTime())) {

					switch (startDateDefaultValue) {
					case "Start of day":
						// From here on, now is also used for maxdate and initialCalendar.
						// Replacing or changing it here moves those values too.
						now = todayMidnight;
						break;
					case "Calendar":
						if (workHoursMap != null) {
							// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so the map keys run
							// from 0 (Sunday) to 6. Each value is a "start-end" range, and only
							// the start before "-" is used.
							String calendarTime = workHoursMap
									.get(now.get(Calendar.DAY_OF_WEEK) - 1)
									.split("-")[0];
							now.set(Calendar.HOUR_OF_DAY, Integer
									.parseInt(calendarTime.split("\\.")[0]));

							// The part after the dot is read as tenths of an hour. For example,
							// "8.5" gives hour 8 and minute 5 * 60 * 0.10 = 30, so 08:30.
							now.set(Calendar.MINUTE, (int) (Integer
									.parseInt(calendarTime.split("\\.")[1]) * 60 * .10));
						}
						break;
					default:
						break;
					}
				}
				dpstartprogress.putString("StartDateSetting",
						startDateDefaultValue);
				dpstartprogress.putSerializable("initialDate", now.getTime());
			}

			dpstartprogress.putInt("titleId", R.string.startActivity);
			// The actual start may not be later than the current time, or than midnight when
			// "Start of day" replaced now.
			dpstartprogress.putSerializable("maxdate", now.getTime());
			dpstartprogress.putBoolean("isActualStartDate", true);

			DateTimePickerFragment datePickerFragment = new DateTimePickerFragment();
			// Seconds and milliseconds are cleared so that the equality checks in the callbacks
			// compare to the minute.
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			final Calendar initialCalendar = now;
			datePickerFragment
					.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
						@Override
						public void onSelectDateTime(Date date) {
							markActivityDirty();
							task.setStarted(true);
							task.setStartDate(date);
							task.setActualStartDate(date);
							// The flag is set only when the chosen date is exactly the suggested
							// initial time.
							if (initialCalendar.getTime().equals(date)) {
								isStartDateTimeUpdated = true;
							}
							setView();
							setupActionBar();
							drawActivity();
						}

						@Override
						public void onCancelDialog() {

						}

						@Override
						public void onSelectedToday() {
							Date date = new Date();
							markActivityDirty();
							task.setStarted(true);
							task.setStartDate(date);
							task.setActualStartDate(date);
							if (initialCalendar.getTime().equals(date)) {
								isStartDateTimeUpdated = true;
							}
							setView();
							setupActionBar();
							drawActivity();
						}
					});
			datePickerFragment.setArguments(dpstartprogress);
			datePickerFragment.show(getSupportFragmentManager(),
					"DatetimePicker");

		}
		// Display dialog for finish
		else if (task.isCompleted() && !"FinishMilestone".equals(tasktype)
				&& !"StartMilestone".equals(tasktype)) {
			// A completed task that is not a milestone gets no dialog. Milestones always fall
			// through to the finish dialog.
			return;
		} else {

			dpstartprogress.putInt("titleId", R.string.finishActivity);
			// The finish may not be earlier than the actual start or later than the current time.
			dpstartprogress.putSerializable("mindate",
					task.getActualStartDate());
			dpstartprogress.putSerializable("maxdate", now.getTime());
			dpstartprogress.putBoolean("isActualFinishDate", true);
			// Use the planned finish date if it is already past, else the
			// current time
			if (task.getFinishDate().before(now.getTime())) {
				dpstartprogress.putSerializable("initialDate",
						task.getFinishDate());
			} else {
				dpstartprogress.putSerializable("initialDate", now.getTime());
			}
			DateTimePickerFragment datePickerFragment = new DateTimePickerFragment();
			final String typeName = tasktype;

			datePickerFragment
					.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
						@Override
						public void onSelectDateTime(Date date) {
							// A start milestone has no separate start step, so finishing it also
							// marks it started, with the same actual start date.
							if ("StartMilestone".equals(typeName)) {
								task.setStarted(true);
								task.setActualStartDate(date);
							}
							markActivityDirty();
							task.setCompleted(true);
							task.setActualFinishDate(date);
							// Completion zeroes the remaining values. Non-labor units are zeroed
							// only when the task is not an assignment.
							task.setRemainingDuration(0d);
							task.setRemainingUnits(0d);
							if (!task.isAssignment()) {
								task.setRemainingNonLaborUnits(0d);
							}

							setView();
							setupActionBar();
							drawActivity();
						}

						@Override
						public void onCancelDialog() {

						}

						@Override
						public void onSelectedToday() {

							Date date = new Date();
							if ("StartMilestone".equals(typeName)) {
								task.setStarted(true);
								task.setActualStartDate(date);
							}
							markActivityDirty();
							task.setCompleted(true);
							task.setActualFinishDate(date);
							task.setRemainingDuration(0d);
							task.setRemainingUnits(0d);
							if (!task.isAssignment()) {
								task.setRemainingNonLaborUnits(0d);
							}

							setView();
							setupActionBar();
							drawActivity();
						}
					});
			datePickerFragment.setArguments(dpstartprogress);
			datePickerFragment.show(getSupportFragmentManager(),
					"DatetimePicker");
		}
	}

	public void finishDateClicked(final View view) {
		Date now;

		// Use the activity's actual finish date if available, else the
		// remaining early start date
		if (((V2012Task) task).getActivityActualFinishDate() != null) {
			now = ((V2012Task) task).getActivityActualFinishDate();
		} else {
			now = task.getRemainingEarlyStartDate();
		}
		// Get date selection from user
		Bundle hmPckVal = new Bundle();
		hmPckVal.putBoolean("showTime", showtime);
		if (now != null)
			hmPckVal.putSerializable("initialDate", now);
		hmPckVal.putInt("titleId", R.string.finishActivity);
		view.setClickable(false);

		// If completed, Restrict Activity finish Date to Task Actual Start Date
		if (task.isCompleted()) {
			if (task.getActualStartDate() != null)
				hmPckVal.putSerializable("mindate", task.getActualStartDate());
			hmPckVal.putSerializable("maxdate", new Date());
			hmPckVal.putBoolean("isActualFinishDate", true);
		} else {
			hmPckVal.putSerializable("mindate", now);
		}

		DateTimePickerFragment datePickerFragment = new DateTimePickerFragment();
		datePickerFragment
				.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
					@Override
					public void onSelectDateTime(Date date) {
						if (task.isCompleted()) {
							{
									task.setActualFinishDate(date);
							}
						} else {
							task.setRemainingEarlyFinishDate(date);
						}
						TextView tvValue = findViewById(R.id.dpValData);
						tvValue.setText(dateFormat.format(date));
						TextView headerHint = findViewById(R.id.headerHint);
						// The accessibility description of the header is rebuilt so it reads the
						// new finish date.
						headerHint.setContentDescription(MessageFormat.format(
								(String) getText(R.string.taskDetailHeaderDescription),
								getText(R.string.dpValDataFinishDateLabel),
								dateFormat.format(date)));
						markActivityDirty();
						view.setClickable(true);
					}

					@Override
					public void onCancelDialog() {
						view.setClickable(true);
					}

					@Override
					public void onSelectedToday() {
						Date date = new Date();
						if (task.isCompleted()) {
							task.setActualFinishDate(date);
						} else {
							task.setRemainingEarlyFinishDate(date);
						}
						TextView tvValue = findViewById(R.id.dpValData);
						tvValue.setText(dateFormat.format(date));
						TextView headerHint = findViewById(R.id.headerHint);
						headerHint.setContentDescription(MessageFormat.format(
								(String) getText(R.string.taskDetailHeaderDescription),
								getText(R.string.dpValDataFinishDateLabel),
								dateFormat.format(date)));
						markActivityDirty();
						view.setClickable(true);
					}
				});
		datePickerFragment.setArguments(hmPckVal);
		datePickerFragment.show(getSupportFragmentManager(), "DatetimePicker");

	}

	/**
	 * Parses an array of per-project entries, each holding code types and values and UDF types and
	 * values, merges the values onto their types and stores them by project.
	 */
	public void getCodesUdfResponseTasks(String response) {
		try {
			JSONArray codesAndUDFsJSONArr = new JSONArray(response);
			for (int j = 0; j < codesAndUDFsJSONArr.length(); j++) {

				JSONObject codesUDFsJsonObj = codesAndUDFsJSONArr
						.getJSONObject(j);

				Long projectId = null;
				if (codesUDFsJsonObj.has("projectObjectId"))
					projectId = codesUDFsJsonObj.getLong("projectObjectId");

				Set<ProjectCode> getCodes = new LinkedHashSet<>();
				Set<ProjectCode> getCodeTypes = new LinkedHashSet<>();

				if (codesUDFsJsonObj.has("projectCodeTypes")) {
					JSONArray codeTypesArray = codesUDFsJsonObj
							.getJSONArray("projectCodeTypes");
					if (codeTypesArray.length() > 0) {
						getCodeTypes = new LinkedHashSet<>(
								codeTypesArray.length());
						for (Integer i = 0; i < codeTypesArray.length(); i++) {
							JSONObject codeType = codeTypesArray
									.getJSONObject(i);
							// Each type is stamped with its entry's projectObjectId so the match
							// below can compare it with the code values.
							codeType.put("projectObjectId",
									codesUDFsJsonObj.getLong("projectObjectId"));
							ProjectCode codetype = new ProjectCode(codeType,
									Long.valueOf(codesUDFsJsonObj
											.getLong("projectObjectId")));
							getCodeTypes.add(codetype);
						}
					}

				}
				if (codesUDFsJsonObj.has("projectCodes")) {
					JSONArray codesArray = codesUDFsJsonObj
							.getJSONArray("projectCodes");
					if (codesArray.length() > 0) {
						getCodes = new LinkedHashSet<>(codesArray.length());
						for (Integer j1 = 0; j1 < codesArray.length(); j1++) {
							JSONObject code = codesArray.getJSONObject(j1);
							code.put("projectObjectId",
									codesUDFsJsonObj.getLong("projectObjectId"));
							ProjectCode codeToinsert = new ProjectCode(code);
							getCodes.add(codeToinsert);
						}
					}
				}

				ArrayList<ProjectCode> codeslist = new ArrayList<>(getCodes);
				ArrayList<ProjectCode> codesType = new ArrayList<>(getCodeTypes);
				// Each code value is copied onto the code type with the same codeId and
				// projectObjectId. Types with no match keep their own fields, and values with no
				// matching type are dropped.
				for (int j1 = 0; j1 < codeslist.size(); j1++) {
					for (int j2 = 0; j2 < codesType.size(); j2++) {
						if (codeslist.get(j1).getCodeId()
								.equals(codesType.get(j2).getCodeId())
								&& codeslist.get(j1).getProjectObjectId()
										.equals(codesType.get(j2)
												.getProjectObjectId())) {
							codesType.get(j2).setCodeVal(
									codeslist.get(j1).getCodeVal());
							codesType.get(j2).setCodeDesc(
									codeslist.get(j1).getCodeDesc());
							codesType.get(j2).setCodeId(
									codeslist.get(j1).getCodeId());
							codesType.get(j2).setCodeValueId(
									codeslist.get(j1).getCodeValueId());
						}
					}
				}

				// This field is replaced for each response entry, so after the loop it holds only
				// the last project's codes.
				projectCodeSet = new HashSet<>(codesType);

				// This stores the same set once per code value. When an entry has no code values,
				// nothing is stored for that project.
				for (ProjectCode p : getCodes) {
					storeProjectCodes(projectCodeSet, projectId);
				}

				Set<ProjectUDF> getUdfs = new LinkedHashSet<>();
				Set<ProjectUDF> getUdfTypes = new LinkedHashSet<>();

				if (codesUDFsJsonObj.has("projectUdfTypes")) {
					JSONArray udfTypesArray = codesUDFsJsonObj
							.getJSONArray("projectUdfTypes");
					if (udfTypesArray.length() > 0) {
						getUdfTypes = new LinkedHashSet<>(udfTypesArray.length());
						for (Integer i = 0; i < udfTypesArray.length(); i++) {
							JSONObject udftype = udfTypesArray.getJSONObject(i);
							udftype.put("projectObjectId",
									codesUDFsJsonObj.getLong("projectObjectId"));
							ProjectUDF udfType = ProjectUDF.newInstance(
									udftype, projectId);
							getUdfTypes.add(udfType);
						}
					}

				}
				if (codesUDFsJsonObj.has("projectUdfs")) {
					JSONArray udfArray = codesUDFsJsonObj
							.getJSONArray("projectUdfs");
					if (udfArray.length() > 0) {
						getUdfs = new LinkedHashSet<>(udfArray.length());
						for (Integer j2 = 0; j2 < udfArray.length(); j2++) {
							JSONObject udf = udfArray.getJSONObject(j2);
							udf.put("projectObjectId",
									codesUDFsJsonObj.getLong("projectObjectId"));
							ProjectUDF udftoInsert = ProjectUDF
									.newInstance(udf);
							getUdfs.add(udftoInsert);
						}
					}

				}
				ArrayList<ProjectUDF> udfsList = new ArrayList<>(getUdfs);
				ArrayList<ProjectUDF> udfsType = new ArrayList<>(getUdfTypes);

				// UDF values are merged onto their types by udfId and projectObjectId, the same
				// way as the codes.
				for (int i = 0; i < udfsList.size(); i++) {
					for (int j2 = 0; j2 < udfsType.size(); j2++) {
						if (udfsList.get(i).getUdfId()
								.equals(udfsType.get(j2).getUdfId())
								&& udfsList.get(i).getProjectObjectId()
										.equals(udfsType.get(j2)
												.getProjectObjectId())) {
							udfsType.get(j2)
									.setStepId(udfsList.get(i).getStepId());
							udfsType.get(j2)
									.setValue(udfsList.get(i).getValue());
						}

					}

				}
				projectUDFSet = new HashSet<>(udfsType);
				// This stores the same set once per UDF type. When there are no UDF types, nothing
				// is stored.
				for (ProjectUDF projectUDF : projectUDFSet) {
					storeProjectUDFs(projectUDFSet, projectId);
				}

			}
			updateProjectCodesUDFsCount();
		} catch (JSONException e) {
			StringBuilder logMessage = new StringBuilder();
			logMessage.append("Error while loading Related Tasks for Task ");
			logMessage.append(task.getActivityName());
		} finally {
			relatedTaskLoaded = true;
			dismissLoader();
		}
		return;

	}

	/**
	 * Parses the document response into project documents and work product documents for the
	 * current task.
	 */
	protected void getDocumentsForTask(String response) {
		Long taskActivityObjectId = null;
		try {
			JSONArray docResponseArray = new JSONArray(response);
			// The activityObjectId of the first element is used for every document. In demo mode
			// this holds even for documents taken from a different element.
			JSONObject receivedTaskObject = docResponseArray.getJSONObject(0);
			taskActivityObjectId = receivedTaskObject
					.getLong("activityObjectId");
			// Collections.emptyList() is immutable. Each list is replaced with a LinkedList before
			// the first add, or add() would throw UnsupportedOperationException.
			List<TaskDocument> projectDocuments = Collections.emptyList();
			List<TaskDocument> wpDocuments = Collections.emptyList();
			if (!isDemoModeLogin()) {
				if (receivedTaskObject.has("projectDocuments")) {
					JSONArray projectDocsArray = receivedTaskObject
							.getJSONArray("projectDocuments");
					if (projectDocsArray.length() > 0) {
						if (projectDocuments.isEmpty()) {
							projectDocuments = new LinkedList<>();
						}
						for (int i = 0; i < projectDocsArray.length(); i++) {
							JSONObject docJsonObject = projectDocsArray
									.getJSONObject(i);
							TaskDocument projectDocument = new TaskDocument(
									docJsonObject);
							projectDocument
									.setActivityObjectId(taskActivityObjectId);
							projectDocuments.add(projectDocument);
						}
						((V832Task) task).setProjectDocuments(projectDocuments);
					}

				}
				if (receivedTaskObject.has("workProductDocuments")) {
					JSONArray wpDocsArray = receivedTaskObject
							.getJSONArray("workProductDocuments");
					if (wpDocsArray.length() > 0) {
						if (wpDocuments.isEmpty()) {
							wpDocuments = new LinkedList<>();
						}
						for (int i = 0; i < wpDocsArray.length(); i++) {
							JSONObject docJsonObject = wpDocsArray
									.getJSONObject(i);
							TaskDocument projectDocument = new TaskDocument(
									docJsonObject);
							projectDocument
									.setActivityObjectId(taskActivityObjectId);
							wpDocuments.add(projectDocument);
						}
						((V832Task) task).setWpDocuments(wpDocuments);
					}
				}
			} else {
				// In demo mode the whole response array is scanned, and only entries whose
				// activityObjectId equals this task's are used.
				JSONArray taskDocsJsonArray = new JSONArray(response);
				for (int k = 0; k < taskDocsJsonArray.length(); k++) {
					JSONObject taskDocObject = taskDocsJsonArray
							.getJSONObject(k);
					if (taskDocObject.has("activityObjectId")
							&& taskDocObject.getLong("activityObjectId") == task
									.getActivityObjectId().longValue()) {

						// Getting taskdoc array for each task
						JSONArray activityDocumentsArray = taskDocObject
								.getJSONArray("documents");
						for (int j = 0; j < activityDocumentsArray.length(); j++) {
							JSONObject jsonActivityDocument = activityDocumentsArray
									.getJSONObject(j);

							if (jsonActivityDocument
									.has("projectDocuments")) {
								JSONArray projectDocsArray = jsonActivityDocument
										.getJSONArray("projectDocuments");
								if (projectDocsArray.length() > 0) {
									if (projectDocuments.isEmpty()) {
										projectDocuments = new LinkedList<>();
									}

									for (int i = 0; i < projectDocsArray
											.length(); i++) {
										JSONObject docJsonObject = projectDocsArray
												.getJSONObject(i);
										TaskDocument projectDocument = new TaskDocument(
												docJsonObject);
										projectDocument
												.setActivityObjectId(taskActivityObjectId);
										projectDocuments.add(projectDocument);
									}
									((V832Task) task)
											.setProjectDocuments(projectDocuments);

								}

							}
							if (jsonActivityDocument
									.has("workProductDocuments")) {
								JSONArray wpDocsArray = jsonActivityDocument
										.getJSONArray("workProductDocuments");
								if (wpDocsArray.length() > 0) {
									if (wpDocuments.isEmpty()) {
										wpDocuments = new LinkedList<>();
									}
									for (int i = 0; i < wpDocsArray.length(); i++) {
										JSONObject docJsonObject = wpDocsArray
												.getJSONObject(i);
										TaskDocument projectDocument = new TaskDocument(
												docJsonObject);
										projectDocument
												.setActivityObjectId(taskActivityObjectId);
										wpDocuments.add(projectDocument);
									}
									((V832Task) task)
											.setWpDocuments(wpDocuments);
								}
							}
						}
					}
				}
			}
			updateDocumentsForTaskCount();
		} catch (JSONException e) {
			StringBuilder logMessage = new StringBuilder();
			logMessage
					.append("Error while parsing JSON ReST Response for Task Documents for Task ");
			logMessage.append(taskActivityObjectId);
		} finally {
			docsLoaded = true;
			dismissLoader();
		}

	}

	/**
	 * Returns the DATA column of the first row the resolver gives for the URI.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = getContentResolver().query(contentUri, proj, null, null,
					null);
			// Only the first row is read, and the cursor is closed in finally on every path.
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
