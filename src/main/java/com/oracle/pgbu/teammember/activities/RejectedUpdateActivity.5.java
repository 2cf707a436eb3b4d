package com.oracle.pgbu.teammember.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.Code;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.TaskCode;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.UserDefinedField;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.model.v840.V840FeatureManager;
import com.oracle.pgbu.teammember.model.v840.V840ProjectSetting;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RejectedUpdateActivity extends TeamMemberActivity implements
		AdapterView.OnItemSelectedListener {

	private NotificationManager mNM;

	private V832Task activity;
	private DateFormat dateFormat;
	private boolean isTaskUpdated;
	private ProjectSetting prjSetting;
	private Uri mCapturedImageURI;
	private LoadingDialog saveLoader;
	private BaseTask task;
	private boolean isNotificationLogin;
	private boolean refreshParent;
	private boolean relatedTaskLoaded = false;
	TextView constraintDateValue;
	Spinner constraintTypeValue;
	public static Activity updateActivity;

	private List<String> assignmentFields = new ArrayList<String>();
	private List<String> ownerFields = new ArrayList<String>();
	private boolean showtime = false;
	private boolean isCleared;
	private boolean isLockedProject = false;
	private boolean userCanAddSteps = false;
	protected Boolean crConfigured;
	protected Boolean supportsDocument;
	private Boolean resourcesCanEditAsgnmtPctCmp;
	private boolean updateNewActualUnitsAllowed = false;
	private int otherAssignmentCount = 0;
	private boolean docsLoaded = false;
	/**
	 * Both lists start empty and shared, and they are swapped for LinkedLists on first use.
	 */
	private List<RelatedTask> successors = Collections.emptyList();
	private List<RelatedTask> predecessors = Collections.emptyList();

	/**
	 * Parses the documents and only then marks the activity initialized.
	 */
	class DocumentsResponseHandler extends DefaultRestResponseHandler {

		public DocumentsResponseHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(RestResponse response) {
			getDocumentsForTask(response.getBody().toString());
			markActivityInitialized();
		}
	}

	/**
	 * Two response shapes are parsed. Outside demo mode, the first array element holds
	 * activityObjectId and both document lists. In demo mode, the array holds one entry per
	 * activity, each with a "documents" array, and only the entry matching this task is used. An
	 * empty or absent list leaves the task's existing documents untouched.
	 */
	protected void getDocumentsForTask(String body) {
		Long actObjId = null;
		try {
			JSONArray jsonDocArr = null;			
			JSONArray jsonArr = new JSONArray(body);
			final JSONObject jsonObject = jsonArr.getJSONObject(0);
			actObjId = jsonObject.getLong("activityObjectId");
			List<TaskDocument> projectDocs = Collections.<TaskDocument> emptyList();			
			List<TaskDocument> wpDocs = Collections.<TaskDocument> emptyList();			

			if (!isDemoModeLogin()) {
				if (jsonObject.has("projectDocuments")) {
					jsonDocArr = jsonObject.getJSONArray("projectDocuments");
					if (jsonDocArr.length() > 0) {
						// The lists start as the shared immutable empty list, so a LinkedList must
						// replace it before the first add, or add throws
						// UnsupportedOperationException.
						if (projectDocs.isEmpty()) {
							projectDocs = new LinkedList<TaskDocument>();
						}
						for (int i = 0; i < jsonDocArr.length(); ++i) {
							final JSONObject docJsonObject = jsonDocArr
									.getJSONObject(i);							
							final TaskDocument taskDoc = new TaskDocument(
									docJsonObject);
							taskDoc.setActivityObjectId(actObjId);
							projectDocs.add(taskDoc);
						}
						((V832Task) task).setProjectDocuments(projectDocs);
					}
				}
				if (jsonObject.has("workProductDocuments")) {
					jsonDocArr = jsonObject
							.getJSONArray("workProductDocuments");
					if (jsonDocArr.length() > 0) {
						if (wpDocs.isEmpty()) {
							wpDocs = new LinkedList<TaskDocument>();
						}
						for (int i = 0; i < jsonDocArr.length(); ++i) {
							final JSONObject docJsonObject = jsonDocArr
									.getJSONObject(i);
							final TaskDocument taskDoc = new TaskDocument(docJsonObject);
							taskDoc.setActivityObjectId(actObjId);
							wpDocs.add(taskDoc);
						}
						((V832Task) task).setWpDocuments(wpDocs);
					}
				}
			} else {
				JSONArray nameList = new JSONArray(body);
				for (int i = 0; i < nameList.length(); i++) {
					final JSONObject nameObj = nameList.getJSONObject(i);
					if (nameObj.has("activityObjectId")
							&& (nameObj.getLong("activityObjectId") == task.getActivityObjectId())) {
						final JSONArray nameArr = nameObj
								.getJSONArray("documents");
						for (int j = 0; j < nameArr.length(); j++) {
							final JSONObject obj = nameArr.getJSONObject(j);
							if (obj.has("projectDocuments")) {
								jsonDocArr = obj
										.getJSONArray("projectDocuments");
								if (jsonDocArr.length() > 0) {
									if (projectDocs.isEmpty()) {
										projectDocs = new LinkedList<TaskDocument>();
									}
									for (int k = 0; k < jsonDocArr.length(); ++k) {
										final JSONObject docJsonObject = jsonDocArr
												.getJSONObject(k);										
										final TaskDocument taskDoc = new TaskDocument(docJsonObject);
										taskDoc.setActivityObjectId(actObjId);
										projectDocs.add(taskDoc);
									}
									((V832Task) task)
											.setProjectDocuments(projectDocs);
								}
							}
							if (obj.has("workProductDocuments")) {
								jsonDocArr = obj
										.getJSONArray("workProductDocuments");
								if (jsonDocArr.length() > 0) {
									if (wpDocs.isEmpty()) {
										wpDocs = new LinkedList<TaskDocument>();
									}
									for (int k = 0; k < jsonDocArr.length(); ++k) {
										final JSONObject docJsonObject = jsonDocArr
												.getJSONObject(k);										
										final TaskDocument taskDoc = new TaskDocument(docJsonObject);
										taskDoc.setActivityObjectId(actObjId);
										wpDocs.add(taskDoc);
									}
									((V832Task) task)
											.setWpDocuments(wpDocs);
								}
							}
						}

					}
				}
			}
			// This is reached only when the whole response parsed. The finally block below still
			// marks documents loaded and dismisses the loader after a parse error.
			updateDocumentsForTaskCount();
		} catch (JSONException e) {
			// malformed documents response: keep the documents parsed so far
		} finally {
			docsLoaded = true;
			dismissLoader();
		}
	}

	/**
	 * Reads the first row's DATA column. The cursor is closed on every path, including exceptions.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = getContentResolver().query(contentUri, proj, null, null,
					null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * Outside demo mode, each element is a named group whose name must equal "Successors" or
	 * "Predecessors" exactly. In demo mode, only the element whose activityObjectId matches this
	 * task is read, through its "namedTaskList". Other names are ignored.
	 */
	public void getRelatedTasks(String body) {
		try {
			JSONArray jsonArr = new JSONArray(body);
			JSONObject jsonObject = null;
			JSONArray relatedJsonArr = null;
			for (int j = 0; j < jsonArr.length(); j++) {
				jsonObject = jsonArr.getJSONObject(j);
				if (isDemoModeLogin() == false) {
					if (jsonObject.getString("name").equals("Successors")) {
						relatedJsonArr = (JSONArray) jsonObject.get("relatedTasks");
						// Successors and predecessors are replaced only while empty, so each call
						// appends to what earlier calls loaded rather than starting over.
						if (successors.isEmpty()) {
							successors = new LinkedList<RelatedTask>();
						}
						for (int i = 0; i < relatedJsonArr.length(); ++i) {
							final JSONObject relatedTaskObj = relatedJsonArr
									.getJSONObject(i);
							final RelatedTask relatedTask = new RelatedTask(
									relatedTaskObj);
							successors.add(relatedTask);
						}
					} else if (jsonObject.getString("name").equals(
							"Predecessors")) {
						relatedJsonArr = (JSONArray) jsonObject.get("relatedTasks");
						if (predecessors.isEmpty()) {
							predecessors = new LinkedList<RelatedTask>();
						}
						for (int i = 0; i < relatedJsonArr.length(); ++i) {
							final JSONObject relatedTaskObj = relatedJsonArr
									.getJSONObject(i);
							final RelatedTask relatedTask = new RelatedTask(
									relatedTaskObj);
							predecessors.add(relatedTask);
						}
					}
				} else {
					if (jsonObject.has("activityObjectId")) {
						if ((jsonObject.getLong("activityObjectId")) == task.getActivityObjectId()) {
							final JSONArray relatedTaskArr = jsonObject
									.getJSONArray("namedTaskList");
							for (int i = 0; i < relatedTaskArr.length(); i++) {
								final JSONObject relatedTaskJSON = relatedTaskArr
										.getJSONObject(i);
								if (relatedTaskJSON.getString("name").equals(
										"Successors")) {
									relatedJsonArr = (JSONArray) relatedTaskJSON.get("relatedTasks");
									if (successors.isEmpty()) {
										successors = new LinkedList<RelatedTask>();
									}
									for (int k = 0; k < relatedJsonArr.length(); ++k) {
										final JSONObject relatedTaskObj = relatedJsonArr.getJSONObject(k);
										final RelatedTask relatedTask = new RelatedTask(relatedTaskObj);
										successors.add(relatedTask);
									}
								} else if (relatedTaskJSON.getString("name")
										.equals("Predecessors")) {
									relatedJsonArr = (JSONArray) relatedTaskJSON.get("relatedTasks");
									if (predecessors.isEmpty()) {
										predecessors = new LinkedList<RelatedTask>();
									}
									for (int k = 0; k < relatedJsonArr.length(); ++k) {
										final JSONObject relatedTaskObj = relatedJsonArr.getJSONObject(k);
										final RelatedTask relatedTask = new RelatedTask(relatedTaskObj);
										predecessors.add(relatedTask);
									}
								}
							}
						}
					}
				}
			}
			
			((V832Task) task).setRelatedTaskCount(successors.size() + predecessors.size());
			updateRelatedTasksCount();
		} catch (JSONException e) {
			// malformed related tasks response: keep the related tasks parsed so far
		} finally{
			// These are set in finally, so the loading state ends even when the response fails to
			// parse.
			relatedTaskLoaded = true;
			dismissLoader();
		}

	}
	
	@Override
	protected TaskService getTaskService() {
		return getApplicationFactory().getTaskService();
	}

	@Override
	protected void initializeActivityState() {
		super.initializeActivityState();
		final Intent myIntent = intent;
		isNotificationLogin = myIntent.getBooleanExtra(
				"isNotificationLogin", false);
		ProjectSettingService projectSettingService = getApplicationFactory()
				.getProjectSettingService();
		final Bundle savedInstanceState = getCachedActivityInstanceState();
		if (savedInstanceState == null) {
			mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			isNotificationLogin = myIntent.getBooleanExtra(
					"isNotificationLogin", false);
			if (isNotificationLogin) {
				showData();
			} else {
				final Bundle extras = myIntent.getExtras();
				task = (BaseTask) extras.get("activity");
			}
			// 3000 is the default returned when no "id" extra is present, so only a supplied id
			// cancels a notification.
			final int notificationId = myIntent.getIntExtra("id", 3000);
			if (notificationId != 3000) {
				mNM.cancel(notificationId);
			}
			isTaskUpdated = myIntent.getBooleanExtra("isTaskUpdated", false);
			// The task must be set by this point on every branch, because it is dereferenced here
			// and in the DAO reads below.
			if (task.getProjectId() != null) {
				prjSetting = projectSettingService.load(task.getProjectId());
			}
			showLoader();
			Set<UserDefinedField> udf = getApplicationFactory()
					.getUserDefinedFieldDAO().read(task.getProjectId());
			task.setProjectUdfs(udf);
			Set<Code> code = getApplicationFactory().getCodeDAO().read(
					task.getProjectId());
			task.setProjectCodes(code);
			// This must follow the project setting load, because the other-resource assignment
			// count depends on prjSetting.
			loadCodesAndUdfFromDB();
			loadStepUDFsFromDB();
			if (NetworkUtils.networkAvailable() && !isDemoModeLogin()) {
				refreshChildData();
			} else {
				loadTaskChildDataInOfflineOrDemoMode();
			}
		} else {
			// A restored state skips the notification, network and DAO work and reuses the
			// serialized task and the saved image capture Uri.
			final Bundle extras = savedInstanceState;
			task = (BaseTask) extras.getSerializable("activity");
			if (task.getProjectId() != null) {
				prjSetting = projectSettingService.load(task.getProjectId());
			}
			mCapturedImageURI = (Uri) savedInstanceState
					.getParcelable("imageCaptureUri");
		}
		// With no project setting, steps cannot be added, both field lists stay empty and the
		// project counts as unlocked.
		if (prjSetting != null) {
			userCanAddSteps = prjSetting.addDeleteStepAllowed();
			this.assignmentFields = new ArrayList<String>(
					prjSetting.getAssignmentFields());
			this.ownerFields = new ArrayList<String>(
					prjSetting.getOwnerFields());
			isLockedProject = prjSetting.projectLocked();

			// These casts rely on the feature manager reporting the matching server feature set.
			if (getFeatureManager().supports(
					V840FeatureManager.V840SupportedFeature.UPDATE_THIS_PERIOD)) {
				updateNewActualUnitsAllowed = ((V840ProjectSetting) prjSetting)
						.addNewActualUnitsAllowed();
			}
			if (getFeatureManager().supports(
					V1510FeatureManager.V1510SupportedFeature.UPDATE_PERCENT_COMPLETE)) {
				resourcesCanEditAsgnmtPctCmp = !((V1510ProjectSetting) prjSetting)
						.getResourcesCanEditAsgnmtPctCmp();
			} else {
				resourcesCanEditAsgnmtPctCmp = ((V1510ProjectSetting) prjSetting)
						.getResourcesCanEditAsgnmtPctCmp();
			}
		}

		// The date pattern includes time only when showtime was set true in onCreate.
		if (showtime) {
			dateFormat = new SimpleDateFormat(
					CommonUtilities.getDateTimeFormatString());
		} else {
			dateFormat = new SimpleDateFormat(
					CommonUtilities.getDateFormatString());
		}
		saveLoader = new LoadingDialog(this, R.style.Dialog);
		crConfigured = getGlobalApplicationSettingService()
				.getContentRepositoryConfigured();

		supportsDocument = getFeatureManager().supports(
				V840FeatureManager.V840SupportedFeature.DOCUMENT);
	}

	@Override
	protected void initializeActivityView() {
		loadRejectionComments();
		overridePendingTransition(R.anim.activity_start_anim1,
				R.anim.activity_finish_anim1);
		setupActionBar();
		getOverflowMenu();
		drawActivity();
	}

	/**
	 * Without document support the activity is marked initialized at once. Otherwise the response
	 * handler does this after parsing.
	 */
	public void loadTaskDocuments() {
		if (getFeatureManager()
				.supports(V840FeatureManager.V840SupportedFeature.DOCUMENT)) {
			RestRequest restRequest = RestRequest.newInstance(this,
					new DocumentsResponseHandler(this), RestRequest.REST_REQUEST_TYPE.GET,
					RestRelativeURL.GET_DOCUMENTS.getRelativeURL() + "/"
							+ task.getActivityObjectId());
			getRestRequestHandler().executeRequest(restRequest);
		}else{
			markActivityInitialized();
		}
	}

	/**
	 * Returns true only when the owner fields contain "CONSTRAINT_TYPE" exactly. An empty list
	 * gives false.
	 */
	public boolean isPrimaryConstraintsEnabled() {
		if (ownerFields.size() > 0) {
			for (int i = 0; i < ownerFields.size(); i++) {
				if (ownerFields.get(i).equals("CONSTRAINT_TYPE")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * One database handle is shared by all reads here and is closed in finally. Any exception
	 * stops the remaining reads and leaves whatever was already set on the task.
	 */
	public void loadCodesAndUdfFromDB() {
		SQLiteDatabase db = null;
		try {
			db = DAOUtil.getDatabase();
			Set<TaskCode> codes = getApplicationFactory().getTaskCodeDAO()
					.read(task.getActivityObjectId(), db);
			task.setTaskCodes(codes);
			Set<TaskUDF> udfs = getApplicationFactory().getTaskUDFDAO()
					.read(task.getActivityObjectId(), db);
			task.setTaskUdfs(udfs);
			// Other-resource assignments are counted only for a task with no assignment id and
			// only when the project lets team members status other resources.
			if (task.getAssignmentObjectId() == null) {
				ProjectSetting projectSetting = prjSetting;
				if ((projectSetting != null)
						&& ((projectSetting.isTeamMemberCanStatusOtherResources()))) {
					otherAssignmentCount = getApplicationFactory()
							.getOtherResourceAssignmentDAO().getAssignmentCount(
									task.getActivityObjectId(), db);
				}
			}
		} catch (Exception e) {
			
		} finally {
			DAOUtil.close(db);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final Bundle extras;
		if (resultCode == Activity.RESULT_OK) {
			// codes and UDFs edited
			if (requestCode == 802) {
				markActivityDirty();
				extras = data.getExtras();
				final BaseTask activity = (BaseTask) extras.get("activity");
				task.setTaskCodes(activity.getTaskCodes());
				task.setTaskUdfs(activity.getTaskUdfs());
			// steps edited
			} else if (requestCode == 801) {
				markActivityDirty();
				extras = data.getExtras();
				final BaseTask activity = (BaseTask) extras.get("activity");
				task.setSteps(activity.getSteps());
				task.setDeletedSteps(activity.getDeletedSteps());
				TextView steps = (TextView) findViewById(R.id.stepCount);
				steps.setText(String.valueOf(activity.getSteps().size()));
			// related tasks viewed
			} else if (requestCode == 803) {
				TextView relatedTasks = (TextView) findViewById(R.id.relatedTaskCount);
				relatedTasks.setText(String.valueOf(((V832Task) task)
						.getRelatedTaskCount()));
			// notes viewed or edited
			} else if (requestCode == 805) {
				// This assigns the activity field, not a local, unlike the other branches.
				activity = (V832Task) data.getSerializableExtra("activity");
				final boolean isNoteUpdated = data.getBooleanExtra(
						"isNoteUpdated", false);
				if (isNoteUpdated) {
					((V832Task) task).setTaskNotes(activity.getTaskNotes());
					markActivityDirty();
				}
				TextView notes = (TextView) findViewById(R.id.notesCount);
				notes.setText(String.valueOf(((V832Task) task).getTaskNotes()
						.size()));
			}

			// discussion comments
			else if (requestCode == 806) {
				extras = data.getExtras();
				final BaseTask activity = (BaseTask) extras.get("task");
				task.setComments(activity.getComments());
			}

		}
		// returning from image capture or gallery pick
		if (requestCode == 2
				|| requestCode == 1) {
			if (saveLoader.isEnabled()) {
				saveLoader.dismiss();
			}
			super.dismissLoader();
		}
		// returning from project documents
		if (requestCode == 13004) {
			loadTaskDocuments();
		}
	}

	@Override
	public void onBackPressed() {

		// The inbox list is started here on both branches, without waiting for the dialog's
		// answer.
		if (isNotificationLogin) {
			if (isActivityDirty()) {
				showCancelAlert(R.string.message_cancel_warning,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});
			} else {
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			final Intent inboxIntent = new Intent(getApplicationContext(),
					RejectedListActivitiesActivity.class);

			startActivity(inboxIntent);
		} else {
			// With refreshParent, a fresh list activity is started instead of returning to the
			// previous screen.
			if (refreshParent) {
				finish();
				startActivity(new Intent(getApplicationContext(),
						RejectedListActivitiesActivity.class));
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * updateActivity keeps this instance reachable statically. The time display flag comes from
	 * stored version info on newer servers and from application settings otherwise.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		updateActivity=this;
		refreshParent = getIntent().getBooleanExtra("refreshParent", false);
		if (ServerVersionInfo.isServerVersionAbove22And7()) {
			final SharedPreferences versionInfoStorage = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", 0);
			showtime = versionInfoStorage.getBoolean("displayTime", false);
		} else {
			showtime = getApplicationSettingService().displayTime();
		}
		System.out.println("refreshParent UpdateActivity : " + refreshParent );
	}

	/**
	 * All status-change and save actions are hidden. Discussions show only when a project setting
	 * exists and enables them.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.rejected_update_activity, menu);
		final MenuItem rejectItem = menu
				.findItem(R.id.action_reset_activity_to_not_started);
		rejectItem.setVisible(false);
		final MenuItem startItem = menu
				.findItem(R.id.action_activity_set_to_not_started);
		startItem.setVisible(false);
		final MenuItem completeItem = menu
				.findItem(R.id.action_activity_complete);
		completeItem.setVisible(false);
		final MenuItem saveMenuItem = menu.findItem(R.id.action_save);
		saveMenuItem.setVisible(false);
		final MenuItem discussItem =  menu.findItem(R.id.action_discussions);
		discussItem.setVisible(prjSetting!=null && prjSetting.getTeamMemberDisplayDiscussionsFlag());
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1,
			int arg2, long arg3) {
	
		isCleared=false;
			// Codes and types are parallel arrays, and the spinner position arg2 indexes both.
			final String[] codes = getConstraintTypeCodesArray();
			final String[] types = getConstraintTypesArray();

			// The stored constraint type must be one of the codes, since its index selects the
			// display name. The task is marked dirty only when a type was already set and its
			// display name differs, ignoring case.
			if (task.getConstraintType() != null
					&& !task.getConstraintType().equals("")
					&& !types[(Arrays.asList(codes).indexOf(task
							.getConstraintType()))]
							.equalsIgnoreCase(types[arg2])) {
				markActivityDirty();
			}
			constraintTypeValue.setSelection(arg2);
			task.setConstraintType(codes[arg2]);
			if ("None".equalsIgnoreCase(types[arg2])
					|| constraintTypeValue
							.getSelectedItem()
							.toString()
							.equalsIgnoreCase(
									getResources().getString(
											R.string.constraintTypeLink))) {
				// A "None" code with no date stays dateless. Every other case here stores the
				// fixed date parsed from the literal below, whatever the user had picked. The date
				// field is then blanked and disabled.
				if ("None".equalsIgnoreCase(task.getConstraintType())
						&& task.getConstraintDate() == null) {
					task.setConstraintDate(null);
				} else {
					try {
						Date date = new SimpleDateFormat("dd-MM-yyyy")
								.parse("01-01-4019");
						task.setConstraintDate(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				constraintDateValue.setText("");
				constraintDateValue.setEnabled(false);
			}

			else {
				constraintDateValue.setEnabled(true);
			}
		
	}
	

}
