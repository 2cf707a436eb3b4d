/*
 * Shows one task or resource assignment for editing (status, dates, units, percent complete,
 * suspend and resume dates, constraints, child-item counts) and sends the edited object through
 * the task service. initializeActivityState picks the task from the intent, a reminder or saved
 * state, loads settings and local data, and starts either a chain of REST handlers (notes, steps,
 * related tasks, documents, baseline dates) or one offline database read; initializeActivityView
 * then runs drawActivity. drawActivity binds views and listeners from task, prjSetting and
 * ownerFields, whose order assigns fields to four generic rows. Picker callbacks write into task
 * and mark the screen dirty, and saving validates the displayed dates, normalizes constraints and
 * calls updateTask.
 */
package com.oracle.pgbu.teammember.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.NotStartedPendingApprovalModel;
import com.oracle.pgbu.teammember.model.ProjectCode;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectUDF;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.pickers.SendPhotoFragment;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.model.v1610.V1610FeatureManager;
import com.oracle.pgbu.teammember.model.v832.V832FeatureManager;
import com.oracle.pgbu.teammember.model.v840.V840FeatureManager;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.pickers.DecimalNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.DoubleNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.NumberPickerFragment;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.TaskConstants;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Calendar;
import java.util.Locale;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import androidx.core.content.ContextCompat;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.ProjectCodeDAO;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.ApplicationVersionInfo;
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.BaseOtherResourceAssignmentService;
import com.oracle.pgbu.teammember.model.BaseTaskService;
import com.oracle.pgbu.teammember.model.TaskCode;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.UserDefinedField;
import com.oracle.pgbu.teammember.model.Version;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.utils.DocumentType;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import java.text.ParseException;
import java.util.HashSet;
import java.util.LinkedList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import android.database.SQLException;
import androidx.appcompat.widget.Toolbar;
import android.database.Cursor;
import android.provider.MediaStore;
import com.oracle.pgbu.teammember.model.v2012.V2012Task;
import java.util.LinkedHashSet;
import com.oracle.pgbu.teammember.model.Code;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;
import com.oracle.pgbu.teammember.model.v840.V840ProjectSetting;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.oracle.pgbu.teammember.pickers.EmailPhotoFragment;
import com.oracle.pgbu.teammember.utils.EmailUtils;
import java.io.Serializable;
import java.util.Arrays;
import com.oracle.pgbu.teammember.JsonParser.OutOfSequenceActivityJsonParser;
import com.oracle.pgbu.teammember.model.AbstractDataUpdateHandler;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;

/**
 * Screen controller for one task. It is the item listener of the constraint type spinner and
 * receives chosen photos through emailPhoto from the send-photo fragment. Most state lives in
 * instance fields that drawActivity, the picker callbacks and the REST handlers read and write in
 * turn, so a field changed by one path is seen by the others without any further notification.
 */
public class UpdateActivity extends TeamMemberActivity implements SendPhotoFragment.OnEmailPhoto,
    AdapterView.OnItemSelectedListener {

  /**
   * Points at the most recently created instance. onCreate sets it and onDestroy clears it only
   * while it still refers to the instance being destroyed, so a newer screen created before the
   * old one is destroyed keeps its reference.
   */
  public static Activity updateActivity;

  /**
   * Fallback notification id used by showData and redirectToLoginActivity when the reminder intent
   * carries no "notificationID" extra; whichever id results is cancelled in the notification
   * manager.
   */
  public static final int NOTIFICATION_TASK = 2001;
  /**
   * Holds the same name as the "version.info" preferences file that the methods below open by its
   * literal name to read display and access flags.
   */
  private static final String ACCESS_INFO_FILENAME = "version.info";

  /**
   * Minutes per hour, used by enableStartStop to turn the digit after the dot of a calendar start
   * time into minutes: a work-hours start of "8.5" gives 5 * 60 * 0.10 = 30, so the suggested
   * start becomes 08:30.
   */
  public static final int MINUTES = 60;
  /**
   * Parses server timestamps such as 2021-03-05T08:00:00 in updatedTaskWithChanges and
   * getBLDatesForTask. The pattern carries no zone, so values are read in the device's default
   * time zone. A SimpleDateFormat keeps internal parse state, so this one shared instance must not
   * be used from several threads at the same time.
   */
  public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  private static final String ORIGINAL_ACTIVITY = "originalactivity";
  private static final String IS_SEND_FLAG = "is_send";
  private static final String TASK_FLAG = "task";
  private static final String TAG = "UpdateActivity";

  private static final String PLANNED_UNIT_LABLE = "Planned Units";
  private static final String PLANNED_LABOUR_UNIT_LABLE = "Planned Labor Unit";

  private static final String CONTENT_REPO_NOT_CONFIGURED_MSG =
      "The content repository is down or not configured properly, please contact the administrator";

  /**
   * Receives the task returned by the notebook topics screen in onActivityResult; only its notes
   * are read, and only when that screen reports that a note changed.
   */
  private V832Task activity;
  /**
   * The task or assignment being edited. Pickers, menu actions and offline merges change it in
   * place, saveActivityData sends it, and TaskUpdateHandler replaces it with the server's result.
   * Many methods cast it to V832Task without a check, and finishDateClicked casts it to V2012Task,
   * so the object passed in must be of those types.
   */
  private BaseTask task;
  /**
   * Project settings loaded by project id. It stays null when the task has no project id, which is
   * why most reads check it first. It supplies ownerFields, assignmentFields, the read-only field
   * list and the display flags used by drawActivity.
   */
  private ProjectSetting prjSetting;
  /**
   * Id of the reminder notification that opened this screen; showData reads it from the intent and
   * cancels that notification.
   */
  int notificationID;


  /**
   * Activity-level actual finish date copied from the task by markInProgressAllowed each time that
   * method runs.
   */
  private Date activityActualFinishDate;

  /**
   * Ordered field keys from project settings such as "PERCENT_COMPLETE" or
   * "REMAINING_LABOR_UNITS". drawActivity gives the field at index i the generic row at index i of
   * layouts, and the unit pickers find the remaining-units row by looking up a key's index here,
   * so this order and the order of layouts must agree.
   */
  private List<String> ownerFields = new ArrayList<>();
  /**
   * Field keys that decide which rows an assignment shows. "ACTUAL_UNITS", "REMAINING_UNITS" and
   * "REMAINING_DURATION" are checked in drawActivity; for the activity owner view the first two
   * also lock the matching labor rows when other resources can be statused. A null list shows
   * every row.
   */
  private List<String> assignmentFields = new ArrayList<>();

  /**
   * Confirmation dialog shown when the user clears the start date; kept in a field so the dialog
   * object outlives the picker callback that built it.
   */
  private AlertDialog warningDialog;
  private NotificationManager mNM;
  /**
   * Suspend, resume and constraint views; they are looked up again in drawActivity and
   * disableDateFields because setView can replace the whole layout and leave older references
   * pointing at detached views.
   */
  TextView suspendDateValue;
  TextView resumeDateValue;
  Spinner constraintTypeValue;
  TextView constraintDateValue;
  /**
   * The four generic rows in fixed order: time spent, actual units, time left, remaining duration.
   * Rebuilt on each drawActivity for activities and indexed by a field's position in ownerFields.
   */
  private ArrayList<LinearLayout> layouts;
  /**
   * The user's date display format from application settings. Many checks format a date and
   * compare the text with "Jan-01-4019", the display form of the placeholder date stored when a
   * date is cleared, so those checks depend on this format producing exactly that text.
   */
  private DateFormat dateFormat;
  /**
   * Whether pickers offer a time as well as a date; set in onCreate from preferences or from
   * application settings depending on the server version.
   */
  private boolean showtime = false;
  /**
   * Locked projects disable the start and stop button, the flag menu item and date editing from
   * the fixed rows.
   */
  private boolean isLockedProject = false;
  /**
   * Rows looked up in drawActivity; buttonClicked and markInProgress enable the time-left and
   * remaining-duration rows again when a finished item is reopened.
   */
  private LinearLayout timeSpentLayout,timeLeftLayout,remainingDurationlayout;
  /**
   * From project settings; with no steps at all, the steps row stays visible only when steps can
   * be added and the project is not locked.
   */
  private boolean userCanAddSteps = false;

  /**
   * Image capture URI, kept across recreation through onSaveInstanceState and restored in the
   * saved-state branch of initializeActivityState.
   */
  private Uri mCapturedImageURI;

  /**
   * Set once step data is loaded or parsed, including when parsing fails, so it records that the
   * attempt finished rather than that it succeeded.
   */
  private boolean stepsLoaded = false;
  /**
   * Set when related tasks finish loading; getCodesUdfResponseTasks also sets it when it finishes.
   */
  private boolean relatedTaskLoaded = false;
  /**
   * When true, time-spent entries are increments added to the stored actual units instead of
   * replacing them. It is read from V840 project settings only when that feature is supported, and
   * stays false otherwise.
   */
  private boolean updateNewActualUnitsAllowed = false;
  /**
   * Last increment entered in timeSpentClicked when increments are on. A new entry is applied as
   * its difference from this value, so changing the entry replaces the earlier increment: actual
   * 10, enter 3 gives 13; entering 5 next gives 13 + (5 - 3) = 15.
   */
  private double timeSpentBuffer = 0.0d;
  /**
   * Same role as timeSpentBuffer for the actual labor units row drawn for owner fields.
   */
  private double timeSpentLaborBuffer = 0.0d;
  /**
   * Number of other resources' assignments on this activity, read from the database or counted
   * from the other-assignments service; zero hides the other resources row.
   */
  private int otherAssignmentCount = 0;

  /**
   * Same role as timeSpentBuffer for the actual non-labor units row.
   */
  private double timeSpentNonLaborBuffer = 0.0d;
  /**
   * Set when document loading finishes, whether or not parsing succeeded.
   */
  private boolean docsLoaded = false;

  /**
   * Both lists start as the immutable empty list. Code that adds to them first swaps in a
   * LinkedList when the list is empty, because adding to Collections.emptyList() throws
   * UnsupportedOperationException.
   */
  private List<RelatedTask> successors = Collections.emptyList();
  private List<RelatedTask> predecessors = Collections.emptyList();


  /**
   * Start/stop and mark-in-progress buttons; drawActivity shows one or the other by completion
   * state, and the suspend and resume pickers enable or gray out the start button.
   */
  private Button startStopButton;
  private Button markInProgressButton;
  
  /**
   * Content repository flag and document support flag; the attach photo menu item is visible only
   * when both are true.
   */
  protected Boolean crConfigured = Boolean.FALSE;
  protected Boolean supportsDocument = Boolean.FALSE;
  /**
   * Value view of the percent complete row, set when drawActivity draws that row. updateSteps
   * refreshes its enabled state and spoken description, because step data can make percent
   * complete read-only.
   */
  TextView percentageComplete = null;
  /**
   * Whether the assignment requires review; set only by markInProgressAllowed and then read by the
   * reopening logic in markInProgress and buttonClicked.
   */
  private boolean isReviewRequired = false;
  
  /**
   * Photo fragments created from the menu: the send variant needs network, and the attach variant
   * ends in the repository upload through emailPhoto.
   */
  private SendPhotoFragment mSendPhotoFragment;
  private SendPhotoFragment mAttachPhotoFragment;
  /**
   * Progress dialog shown while saving. Its reference is handed to the task service, and it is
   * dismissed by completeSaving, by the other-assignments handler or by onActivityResult.
   */
  private LoadingDialog saveLoader;
  /**
   * Derived in initializeActivityState from V1510 project settings, inverted when the percent
   * complete update feature is supported. With timesheet access and a false value, an assignment's
   * time left is read-only.
   */
  private Boolean resourcesCanEditAsgnmtPctCmp = Boolean.FALSE;
  /**
   * True when the screen was opened from a task reminder; back and home then return to the
   * activity list instead of the previous screen.
   */
  private boolean isNotificationLogin=false;
  /**
   * Read from the intent; when true, leaving the screen starts the activity list again so it
   * reloads.
   */
  private boolean refreshParent = false;
  /**
   * Passed to updateTask; set when the chosen actual start equals the suggested start time
   * exactly.
   */
  private boolean isStartDateTimeUpdated = false;
  /**
   * Passed to updateTask; set when reopening an assignment that needs review recomputes its
   * remaining early finish from dates already shown.
   */
  private boolean isEndDateTimeUpdated = false;
  /**
   * Set after the user confirms clearing the start date; the next start date pick re-checks the
   * started box, restores the saved field states and resets it.
   */
  private boolean isStartDateCleared = false;
  
  /**
   * Enabled state per view id, written by disableDateFields and read by enableDateFields.
   * enableDateFields unboxes every entry, so it must only run after disableDateFields has stored
   * all keys; the clear-then-repick order of the start date picker keeps that order.
   */
  private Map<Integer, Boolean> datesStateMap = new HashMap<>();
  /**
   * Formats counts with the device's system locale, so digit shapes and grouping follow that
   * locale rather than the app's.
   */
  private NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
  
  /**
   * Field keys that project settings mark read-only; "SUSPEND_DATE" locks both suspend and resume
   * dates, and "CONSTRAINT_TYPE" locks both constraint views.
   */
  private List<String> readOnlyActivityFields = new ArrayList<>();
  /**
   * Once set during a draw, these flags stay true for later draws of the same screen, since
   * nothing resets them.
   */
  private boolean isReadOnlyFields = false;
  private boolean isReadOnlyPrimaryConstraints = false;
  
  /**
   * Set when the constraint date is cleared and reset by each spinner selection; while set,
   * setPrimaryConstraintData stores type index 0 and the placeholder date.
   */
  private boolean isCleared = false;

  /**
   * Each name array is parallel to the code array that follows it: the name at index i belongs to
   * the code at index i. Start milestones have 6 entries, finish milestones 6, task- and
   * resource-dependent activities 10. onItemSelected indexes both arrays by spinner position, so
   * the spinner's resource entries must keep this order.
   */
  String[] constraintTypesStartMilestone = { "None", "Start On", "Start On or Before",
      "Start On or After", "As Late As Possible", "Mandatory Start" };
  String[] constraintTypeCodesStartMilestone = { "NONE", "CS_MSO", "CS_MSOB", "CS_MSOA", "CS_ALAP",
      "CS_MANDSTART" };
  String[] constraintTypesFinishMilestone = { "None", "Finish On", "Finish On or Before",
      "Finish On or After", "As Late As Possible", "Mandatory Finish" };
  String[] constraintTypeCodesFinishMilestone = { "NONE", "CS_MEO", "CS_MEOB", "CS_MEOA", "CS_ALAP",
      "CS_MANDFIN" };
    String[] constraintTypesTaskAndResource = { "None", "Start On", "Start On or Before",
      "Start On or After", "Finish On", "Finish On or Before", "Finish On or After", "As Late As Possible", "Mandatory Start", "Mandatory Finish" };
 String[] constraintTypeCodesTaskAndResource = { "NONE", "CS_MSO", "CS_MSOB", "CS_MSOA", "CS_MEO", "CS_MEOB",
      "CS_MEOA", "CS_ALAP", "CS_MANDSTART", "CS_MANDFIN" };
      
  /**
   * Spinner adapter, rebuilt by drawActivity for the task's activity type.
   */
  ArrayAdapter adapter = null;

  /**
   * Action name returned from the out-of-sequence screen and replayed through buttonClicked.
   */
  String isFrom = "";

  /**
   * Out-of-sequence activities parsed from the server for the last start, complete or in-progress
   * request.
   */
  private ArrayList<NotStartedPendingApprovalModel> outOfSequenceActivitiesList = new ArrayList<>();
  /**
   * Project-level codes and UDFs shown in the project codes row; replaced when loaded from the
   * server or the database and passed to the project codes screen.
   */
  Set<ProjectCode> projectCodeSet = Collections.emptySet();
  Set<ProjectUDF> projectUDFSet = Collections.emptySet();
  /**
   * Read once when the object is constructed, from the user preferences returned by the base
   * class.
   */
  private boolean isOnlineEnabled = getUserAccessRelatedPreferences().getBoolean("IS_ONLINE", false);

	/**
	 * Request codes for screens started for a result. onActivityResult also handles 806 for
	 * discussions, 808 for the out-of-sequence check and 13004 for document check-in.
	 */
	private static final int REQUEST_CALL_TASK_STEP_ACTIVITY = 801;
	private static final int REQUEST_CALL_TASK_CODES_ACTIVITY = 802;
	private static final int REQUEST_CALL_RELATED_TASK_ACTIVITY = 803;
	static final int REQUEST_CALL_DOCUMENTS_ACTIVITY = 804;
	private static final int REQUEST_CALL_NOTEBOOK_TOPIC = 805;

	/**
	 * Handles the document upload response: on success it shows the file name in a toast and
	 * reloads the documents, whose handler also requests baseline dates again; any other status
	 * shows the upload error.
	 */
	class UploadResponseHandler implements RestResponseHandler {
		String fileName;

		public UploadResponseHandler(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public void handleResponse(RestResponse response) {
			Object[] messageArgs = { fileName };
			// Compares the status enum's text, so only the value named SUCCESS counts as success.
			if (response.getStatus().toString().equals("SUCCESS")) {
				Toast.makeText(context, MessageFormat.format(context.getString(R.string.upload_doc_message), messageArgs), Toast.LENGTH_LONG).show();
				loadTaskDocuments();
			} else {
				Toast.makeText(context, context.getString(R.string.upload_doc_error_message), Toast.LENGTH_LONG).show();
			}
		}
	}

	/*
	 * Clearing the start date is supported from server version 20.12 onwards.
	 */
	private boolean canEnableClearForStart() {
		// Parses the text before the first dot as the major version: above 20 allows clearing,
		// below 20 denies it. For 20, removing "20." and reading up to the next dot gives the
		// minor: "20.12.1" gives 12 and is allowed, "20.9.0" gives 9 and is denied. The version
		// text needs another dot after the minor part, otherwise substring throws.
		String serverVersion = ServerVersionInfo.getServerVersion();
		int majorVersion = Integer.valueOf(serverVersion.substring(0, serverVersion.indexOf(".")));
		if (majorVersion <= 20) {
			if (majorVersion != 20) {
				return false;
			}
			String minorPart = serverVersion.replaceAll("20.", "");
			if (Integer.valueOf(minorPart.substring(0, minorPart.indexOf("."))) < 12) {
				return false;
			}
		}
		return true;
	}

	private void checkContentRepository(Uri uri, boolean isFromMessanger) {
		// Uploads the image behind the URI as a document of this activity or, in the messenger
		// path, only reports success and reloads documents without sending anything. Any failure
		// resolving the path or reading the file shows the upload error toast instead.
		String activtivyId = task.getActivityObjectId().toString();
		String url = RestRelativeURL.UPLOAD_DOCUMENTS.getRelativeURL() + "/" + activtivyId;
		try {
			String filename;
			// Resolves the content URI to a file path through the MediaStore data column; the
			// whole file is then read into memory in 2 KB chunks before sending.
			String filesFolderPath = getRealPathFromURI(uri);
			File f = new File(filesFolderPath);
			filename = f.getName();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = new FileInputStream(f)) {
				byte[] buf = new byte[2048];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			}
			byte[] fileData = out.toByteArray();
			
			// attachPhoto passes true in demo mode, so no upload request is sent and the documents
			// are reloaded from their usual source.
			if(!isFromMessanger){
				// Posts the raw bytes to the upload URL ending in the activity object id; the
				// filename attribute names the file for the request, and UploadResponseHandler
				// reports the result.
				RestRequest request = RestRequest.newInstance(UpdateActivity.this, new UploadResponseHandler(filename), RestRequest.REST_REQUEST_TYPE.POST, url, fileData);
				request.setAttribute("filename", filename);
				getRestRequestHandler().executeRequest(request);
			}
			else{
				Toast.makeText(context, MessageFormat.format(context.getString(R.string.upload_doc_message), filename), Toast.LENGTH_LONG).show();
				loadTaskDocuments();
			}
			
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.upload_doc_error_message), Toast.LENGTH_LONG).show();
		}
	}

	private boolean compareDate() {
		// Returns true when the finish date shown is earlier than the start date shown, which
		// stops saving. Both values are parsed from the display text with the Date(String)
		// constructor; blank or unparsable text throws, is caught and leaves false, so a missing
		// date never blocks the save.
		boolean status = false;
		try {
			TextView dependentTV = (TextView) UpdateActivity.this.findViewById(R.id.finish_date_value);
			TextView originalText = (TextView) UpdateActivity.this.findViewById(R.id.start_date_value);
			String originalValue = originalText.getText().toString();
			String changedValue = dependentTV.getText().toString();
			Date date = new Date(originalValue);
			Date changedDate = new Date(changedValue);
			if (changedDate.getTime() < date.getTime()) {
				status = true;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return status;
	}
	
	private void disableDateFields() {
		// Records each control's enabled state in datesStateMap and then disables them;
		// enableDateFields restores exactly these keys. It runs when the user confirms clearing
		// the start date, so nothing that depends on a start can be edited meanwhile.
		TextView edittext = (TextView) UpdateActivity.this.findViewById(R.id.finish_date_value);
		TextView etvTime = (TextView) UpdateActivity.this.findViewById(R.id.actual_units_value);
		TextView dependentTV = (TextView) UpdateActivity.this.findViewById(R.id.remaining_units_value);
		TextView dependentTVT = (TextView) UpdateActivity.this.findViewById(R.id.remaining_duration_value);
		TextView otherDateField = (TextView) UpdateActivity.this.findViewById(R.id.actual_units_detail_value);
	      suspendDateValue = (TextView) UpdateActivity.this.findViewById(R.id.suspend_date_value);
	      resumeDateValue = (TextView) UpdateActivity.this.findViewById(R.id.resume_date_value);
	      constraintTypeValue = (Spinner) UpdateActivity.this.findViewById(R.id.constraint_type_value);
	      constraintDateValue = (TextView) UpdateActivity.this.findViewById(R.id.constraint_date_value);
		// Suspend, resume and constraint entries are keyed by their layout ids, not by their value
		// view ids; enableDateFields reads the same keys, so both methods must be changed
		// together.
		datesStateMap.put(R.id.remaining_duration_value, dependentTVT.isEnabled());
		datesStateMap.put(R.id.remaining_units_value, dependentTV.isEnabled());
		datesStateMap.put(R.id.actual_units_value, etvTime.isEnabled());
		datesStateMap.put(R.id.finish_date_value, edittext.isEnabled());
		datesStateMap.put(R.id.actual_units_detail_value, otherDateField.isEnabled());
		datesStateMap.put(R.id.resumebutton, startStopButton.isEnabled());
		datesStateMap.put(R.id.edit_markInProgress, markInProgressButton.isEnabled());
		datesStateMap.put(R.id.suspend_date, suspendDateValue.isEnabled());
	    datesStateMap.put(R.id.resume_date, resumeDateValue.isEnabled());
	    datesStateMap.put(R.id.constraint_type, constraintTypeValue.isEnabled());
	    datesStateMap.put(R.id.constraint_date, constraintDateValue.isEnabled());
		
		suspendDateValue.setEnabled(false);
	    resumeDateValue.setEnabled(false);
	    constraintTypeValue.setEnabled(false);
	    constraintDateValue.setEnabled(false);
		dependentTVT.setEnabled(false);
		dependentTV.setEnabled(false);
		etvTime.setEnabled(false);
		edittext.setEnabled(false);
		otherDateField.setEnabled(false);
		// Buttons are grayed as well as disabled; enableDateFields later resets their background
		// to the copy style rather than to what it was.
		startStopButton.setBackgroundColor(Color.GRAY);
		startStopButton.setEnabled(false);
		markInProgressButton.setBackgroundColor(Color.GRAY);
		markInProgressButton.setEnabled(false);
	
	}



    /**
     * Populate all fields from the passed in task object.
     */
    private void drawActivity() {
		// Runs from initializeActivityView and again after each start or finish pick, once setView
		// has inflated a new layout, so every view lookup and listener is redone here. It reads
		// task, prjSetting, ownerFields, assignmentFields and the display flags, and writes views,
		// accessibility descriptions and a few fields such as layouts and percentageComplete.
		timeLeftLayout = (LinearLayout) findViewById(R.id.time_left_layout);
		timeSpentLayout = (LinearLayout) findViewById(R.id.time_spent_layout);
		remainingDurationlayout = (LinearLayout) findViewById(R.id.remaining_duration_layout);
		LinearLayout finishMilestoneLayout = (LinearLayout) findViewById(R.id.finish_milestone_date_layout);
		LinearLayout milestoneLayout = (LinearLayout) findViewById(R.id.milestone_button_layout);
		LinearLayout actualUnitsLayout = (LinearLayout) findViewById(R.id.time_spent_layout_manager);
		LinearLayout otherResourcesLayout = (LinearLayout) findViewById(R.id.other_resources_layout);
		LinearLayout totalFloatLayout = (LinearLayout) findViewById(R.id.total_float_layout);
		LinearLayout suspendDateLayout = findViewById(R.id.suspend_date_layout);
		LinearLayout resumeDateLayout = findViewById(R.id.resume_date_layout);
		LinearLayout constraintDateLayout = findViewById(R.id.constraint_date_layout);
		LinearLayout constraintTypeLayout = findViewById(R.id.constraint_type_layout);
		startStopButton = (Button) findViewById(R.id.startStopButton);
		markInProgressButton = (Button) findViewById(R.id.resumeButton);
		TextView startDateText = (TextView) findViewById(R.id.start_date_value);
		TextView finishDateText = (TextView) findViewById(R.id.finish_date_value);
		TextView actualUnitsText = (TextView) findViewById(R.id.time_spent_value);
		TextView timeLeftText = (TextView) findViewById(R.id.time_left_value);
		TextView remainingDurationlabel = (TextView) findViewById(R.id.remaining_duration_value);
		TextView remainingDurationlabelValue = (TextView) findViewById(R.id.remaining_duration_value);
		TextView actualUnitsValueText = (TextView) findViewById(R.id.time_spent_value_manager);
		TextView actualUnitsAssignmentLabel = (TextView) findViewById(R.id.time_spent_label);
		TextView totalFloatLabel = (TextView) findViewById(R.id.total_float_label);
		TextView totalFloatLabelText = (TextView) findViewById(R.id.total_float_value);
		TextView statusText = (TextView) findViewById(R.id.project_status_text);
		suspendDateValue = (TextView) findViewById(R.id.suspend_date_value);
		resumeDateValue = (TextView) findViewById(R.id.resume_date_value);
		constraintDateValue = (TextView) findViewById(R.id.constraint_date_value);
		constraintTypeValue = findViewById(R.id.constraint_type_value);

		// Picks the spinner's constraint names from resources by activity type; other types get an
		// empty list. onItemSelected maps a spinner position to the code array of the same type,
		// so each resource array must list constraints in that array's order.
		if (task.getActivityType() != null) {
			switch (task.getActivityType().toString()) {
				case "ResourceDependent":
				case "TaskDependent":
					adapter = new ArrayAdapter(UpdateActivity.this,
							android.R.layout.simple_spinner_item, getResources().getStringArray(
							R.array.task_dependent_constraint_array));
					break;

				case "FinishMilestone":
					adapter = new ArrayAdapter(UpdateActivity.this,
							android.R.layout.simple_spinner_item, getResources().getStringArray(
							R.array.finish_milestone_constraint_array));
					break;

				case "StartMilestone":
					adapter = new ArrayAdapter(UpdateActivity.this,
							android.R.layout.simple_spinner_item, getResources().getStringArray(
							R.array.start_milestone_constraint_array));
					break;

				default:
					adapter = new ArrayAdapter(UpdateActivity.this,
							android.R.layout.simple_spinner_item, new ArrayList());
			}

			constraintTypeValue.setAdapter(adapter);
			// Registering the listener before the setSelection call below means the initial
			// selection also reaches onItemSelected.
			constraintTypeValue.setOnItemSelectedListener(UpdateActivity.this);
		}

		boolean isFinished = task.isCompleted();
        boolean isStarted = task.isStarted();
		// "hasTimeSheetAccess" later makes an assignment's time spent read-only on this screen.
		SharedPreferences versionInfo = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
		boolean hasTimeSheetAccess = versionInfo.getBoolean("hasTimeSheetAccess", false);

		// A finished item is treated as started for display, so it shows actual dates and the rows
		// meant for started items.
		if (isFinished)
			isStarted = true;

		// Activity Type
		String activityType = "";
		if(task.getActivityType() != null)
			activityType = task.getActivityType().name();

		StringBuilder contentDes = new StringBuilder();
		String codeCount = "";

		// Code and UDF count
    TextView codes =  findViewById(R.id.code_count);
        // Shows the combined count of project codes and UDFs held by the task; a total of zero
        // hides the row and its icon, while null sets leave the row as laid out.
        if(task.getProjectCodes() != null && task.getProjectUdfs() != null) {
            codeCount = nf.format(task.getProjectCodes().size()+task.getProjectUdfs().size());
            codes.setText(String.valueOf(codeCount));
			if((task.getProjectCodes().size()+task.getProjectUdfs().size()) == 0){
				findViewById(R.id.code_layout).setVisibility(View.GONE);
				findViewById(R.id.code_image).setVisibility(View.GONE);
			}

        }
		// The other resources row appears only when team members may status other resources and at
		// least one other assignment was counted.
		if (prjSetting.isTeamMemberCanStatusOtherResources() && otherAssignmentCount != 0) {
			otherResourcesLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.other_resources_image).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.other_resource_assignments))
					.setText(String.valueOf(nf.format(otherAssignmentCount)));
		} else {
			otherResourcesLayout.setVisibility(View.GONE);
		}


		TextView nameText = (TextView) findViewById(R.id.activity_name_text);
		
		// ActivityName with id and name
        String actvityName = null;
        SharedPreferences preferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
        boolean isActivityIdEnabled;
		// From server 22.7 the id-display choice comes from the preferences file; older servers
		// keep it in application settings. With ids on, the title reads "id - name".
		if (ServerVersionInfo.isServerVersionAbove22And7())
			isActivityIdEnabled = preferences.getBoolean("displayActivityId", false);
		else
			isActivityIdEnabled = getBaseApplicationSettingsService().displayActivityId();
        if (isActivityIdEnabled) {
        actvityName =task.getActivityId()+ " - " + task.getActivityName();
        contentDes.append(MessageFormat.format((String) getText(R.string.activity_id_name_accesibility), task.getActivityId(), task.getActivityName()));
        
        }else {
        	actvityName = task.getActivityName();
        	contentDes.append(MessageFormat.format((String) getText(R.string.activity_name_accesibility),
        			task.getActivityName()));
        }
        nameText.setText(actvityName);
        ((TextView)findViewById(R.id.activity_id_text)).setText(task.getWbsName());
        
        contentDes.append(",");
        contentDes.append(MessageFormat.format((String) getText(R.string.wbs_accesibility), task.getWbsName()));

		TextView projectNameText = (TextView) findViewById(R.id.project_name_text);

		// Project with id and name
		BaseApplicationSettingService baseApplicationSettingService = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
		boolean isProjectIdEnabled;
		if (ServerVersionInfo.isServerVersionAbove22And7())
			isProjectIdEnabled = preferences.getBoolean("displayProjectId", false);
		else
			isProjectIdEnabled = getBaseApplicationSettingsService().displayProjectId();
		// Project id display also needs the V1520 feature; otherwise only the project name is
		// shown.
		if (isProjectIdEnabled && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
			projectNameText.setText(task.getProjectId()+ " - " +task.getProjectName());
			contentDes.append(MessageFormat.format((String) getText(R.string.project_id_name_accesibility), task.getProjectId(), task.getProjectName()));
		}else {
			projectNameText.setText(task.getProjectName());
			contentDes.append(",");
			contentDes.append((String) getText(R.string.project_accesibility));
            contentDes.append(task.getProjectName());

		}

        if (task.isFlagged()) {
            contentDes.append(",");
            contentDes.append((String) getText(R.string.flabbed_activity));
        }

		String status;
        // Status text: completed wins, then started, else not started.
        if(task.isCompleted()){
        	status = getText(R.string.completed).toString();
        } else if (!task.isCompleted() && task.isStarted()) {
        	status = getText(R.string.inProgress).toString();
        } else {
        	status = getText(R.string.notStarted).toString();
        }
		statusText.setText(status);
		statusText.setEnabled(false);
        statusText.setContentDescription(MessageFormat.format((String) getText(R.string.activity_accesibility),
        		getText(R.string.activity_status).toString(), status));

		TextView startDateLabel = (TextView) findViewById(R.id.start_date_label);
		String startDateTextdes = null;
        String startTextContentDesIniti = null;
        // For started items the value shows the actual start. Suspend and resume values are shown
        // only for real dates; the placeholder date is shown as a blank.
        if (isStarted) {
            if(task.getActualStartDate() != null){
            	Date startDate = task.getActualStartDate();
				startDateTextdes = getText(R.string.actualStart).toString();
            	String startDateString = dateFormat.format(startDate);
                startDateText.setText(startDateString);
                startTextContentDesIniti = MessageFormat.format(
                        (String) getText(R.string.start_date_accesibility), startDateTextdes, startDateString);
                
            } else {
            	startDateText.setText("");
            }

    		if (task.getSuspendDate() != null && !(dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019"))) {
                Date suspendDate = task.getSuspendDate();

				String suspendDateFormat = dateFormat.format(suspendDate);
                if (suspendDateFormat.equals("Jan-01-4019")) {
					suspendDateValue.setText(" ");
                } else {
					suspendDateValue.setText(suspendDateFormat);
                }
            } else {
                suspendDateValue.setText(" ");
            }

            if (task.getResumeDate() != null && !(dateFormat.format(task.getResumeDate()).equals("Jan-01-4019"))) {
                Date resumeDate = task.getResumeDate();

				String resumeDateFormat = dateFormat.format(resumeDate);

                if (resumeDateFormat.equals("Jan-01-4019")) {
					resumeDateValue.setText(" ");
                } else {
					resumeDateValue.setText(resumeDateFormat);
                }
            } else {
                resumeDateValue.setText(" ");
            }

        } else {
        	// For items not started the planned start date is shown under the planned start label.
        	if(task.getStartDate() != null){
            	Date startDate = task.getStartDate();
            	startDateLabel.setText(R.string.planed_start_date);
            	startDateTextdes = getText(R.string.planed_start_date).toString();
				startDateText.setText(dateFormat.format(startDate));
                startTextContentDesIniti = MessageFormat.format(
                        (String) getText(R.string.activity_accesibility), getText(R.string.activity_start_date).toString(),
                        startDateText.getText().toString());
            } else {
            	startDateText.setText("");
            }
        }

        // The constraint date text is filled for any non-placeholder date; whether its row shows
        // or can be edited is decided further down.
        if (task.getConstraintDate() != null && !(dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019"))) {
            Date constraintDate = task.getConstraintDate();

			String constraintDateFormat = dateFormat.format(constraintDate);
            if (constraintDateFormat.equals("Jan-01-4019")) {
				constraintDateValue.setText(" ");
            } else {
				constraintDateValue.setText(constraintDateFormat);
            }
        } else {
			constraintDateValue.setText(" ");
        }

        // For activities the spinner is positioned on the task's constraint code; an unknown code
        // or a null type selects position 0.
        if (!task.isAssignment()) {
          if (task.getConstraintType() != null) {
            String constraint = task.getConstraintType();
            int position = getSelectedItem(constraint);
            constraintTypeValue.setSelection(position);
          } else {
            constraintTypeValue.setSelection(0);
          }
        }

		startDateLabel.setContentDescription(startDateTextdes);

		startDateText.setContentDescription(startTextContentDesIniti + getText(R.string.tap));

		TextView finishDateLabel = (TextView) findViewById(R.id.finish_date_label);
		String finishDateTextDes = null;
        String finishTextContentDesIniti = null;
		// Finished items show the actual finish; others show the remaining early finish under the
		// remaining latest finish label, which is set even when the date is missing.
		if (isFinished) {
        	if(task.getActualFinishDate() != null) {
            	Date finishDate = task.getActualFinishDate();
            	finishDateTextDes = getText(R.string.actualFinish).toString();
            	String completedDate = String.valueOf(dateFormat.format(finishDate));
                finishDateText.setText(completedDate);
                finishTextContentDesIniti = MessageFormat.format(
                        (String) getText(R.string.start_date_accesibility), finishDateTextDes, completedDate);

            } else {
                finishDateText.setText("");
            }
        } else {
        	if(task.getRemainingEarlyFinishDate() != null) {
            	Date completedDate = task.getRemainingEarlyFinishDate();
            	finishDateTextDes = getText(R.string.remainLatestFinish).toString();
            	String finishDateString = String.valueOf(dateFormat.format(completedDate));
                finishDateText.setText(finishDateString);
                finishTextContentDesIniti = MessageFormat.format(
                       (String) getText(R.string.activity_accesibility), getText(R.string.plan_finish_lable).toString(),
                       	finishDateString);
                
            } else {
            	finishDateTextDes = getText(R.string.remainLatestFinish).toString();
                finishDateText.setText("");
            }
        }

		finishDateLabel.setText(finishDateTextDes);

		finishDateText.setContentDescription(finishTextContentDesIniti + getText(R.string.tap));

        // Total float is shown in units converted with the hours-to-days factor; the row is hidden
        // only when the project flag is present and false.
        String totalFloat = "";
        if(task.getTotalFloat() != null) {
            totalFloat = CommonUtilities.getUnitsString(task.getTotalFloat(), task.getHoursToDaysFactor());
        }
        String totalFloatLabelDesIniti = getText(R.string.total_float_lable).toString();
        totalFloatLabel.setText(totalFloatLabelDesIniti);
        totalFloatLabelText.setText(totalFloat);
        totalFloatLabelText.setEnabled(false);
        totalFloatLabelText.setContentDescription(MessageFormat.format(
            	(String) getText(R.string.activity_accesibility), totalFloatLabelDesIniti, totalFloat));
		if (prjSetting != null && prjSetting.getTeamMemberDisplayTotalFloatFlag() != null) {
			if (!prjSetting.getTeamMemberDisplayTotalFloatFlag()) {
				totalFloatLayout.setVisibility(View.GONE);
			}
		}

		// Baseline rows use whatever baseline dates the task already holds; getBLDatesForTask
		// redraws them when the server answers.
		updateBLDatesLayout();

        String timeSpentNullTextDes = null;
		// With increments on, the time spent value starts at zero and the manager row shows the
		// stored total; otherwise the total goes into the time spent text and the manager row is
		// hidden.
		if(updateNewActualUnitsAllowed){
			actualUnitsText.setText(CommonUtilities.getUnitsString(0, task.getHoursToDaysFactor().doubleValue()));
			actualUnitsValueText.setText(CommonUtilities.getUnitsString(task.getActualUnits(),
					task.getHoursToDaysFactor().doubleValue()));
			timeSpentNullTextDes = null;
		} else {
			double actualUnits = task.getActualUnits();
			Double hoursToDaysFactor = task.getHoursToDaysFactor();
			timeSpentNullTextDes = CommonUtilities.getUnitsString(actualUnits, hoursToDaysFactor);
			actualUnitsLayout.setVisibility(View.GONE);
		}
		TextView actualUnitsTitleText =  (TextView) findViewById(R.id.time_spent_value_manager_text);
       	// Only started items get the spoken time spent title.
       	if (isStarted) {
        	actualUnitsTitleText.setContentDescription(
                		MessageFormat.format((String) getText(R.string.activity_list_accesibility),
            	getText(R.string.time_spent_text), timeSpentNullTextDes));
        	
        }
		actualUnitsText.setText(timeSpentNullTextDes);

        String timeLeft = CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor());
        String remainingDuration = CommonUtilities.getUnitsString(task.getRemainingDuration(), task.getHoursToDaysFactor());
        // Set activity fields
        timeLeftText.setText(timeLeft);
        remainingDurationlabelValue.setText(remainingDuration);



        // Items not started hide time spent rows; non-milestones relabel the button as start, and
        // finish milestones show the milestone button row again.
        if (!isStarted) {
			milestoneLayout.setVisibility(View.GONE);
			timeSpentLayout.setVisibility(View.GONE);
			actualUnitsLayout.setVisibility(View.GONE);
            if (!"FinishMilestone".equals(activityType) && !"StartMilestone".equals(activityType)) {
                startStopButton.setText(R.string.activity_start_date);
                startStopButton.setContentDescription(getText(R.string.activity_start_date));
                
            }
            if( "FinishMilestone".equals(activityType)) {
			milestoneLayout.setVisibility(View.VISIBLE);
		} 
    } 

		// Finished items show mark-in-progress instead of start/stop and disable the remaining
		// rows.
		if( isFinished ) {
			startStopButton.setVisibility(View.GONE);
			markInProgressButton.setVisibility(View.VISIBLE);
			timeLeftLayout.setEnabled(false);
			remainingDurationlayout.setEnabled(false);
		}

        if( "StartMilestone".equals(activityType)) {
        	if (isFinished) {
            	((TextView) findViewById(R.id.start_date_label)).setText(R.string.actualStart);
        	}
        	else {
            	((TextView) findViewById(R.id.start_date_label)).setText(R.string.planed_start_date);
        	}
        }


        // Milestones carry no units or duration, so those rows are hidden for both milestone
        // types.
        if("StartMilestone".equals(activityType)) {
			timeLeftLayout.setVisibility(View.GONE);
			remainingDurationlayout.setVisibility(View.GONE);
			milestoneLayout.setVisibility(View.GONE);
			timeSpentLayout.setVisibility(View.GONE);
			actualUnitsLayout.setVisibility(View.GONE);
		} else if (("FinishMilestone".equals(activityType))) {
        	timeLeftLayout.setVisibility(View.GONE);
			remainingDurationlayout.setVisibility(View.GONE);        	
			finishMilestoneLayout.setVisibility(View.GONE);
			timeSpentLayout.setVisibility(View.GONE);
			actualUnitsLayout.setVisibility(View.GONE);
        }
		actualUnitsText.setContentDescription(MessageFormat.format(
            	(String)getText(R.string.activity_list_accesibility), getText(R.string.actual_units_text_manager), timeSpentNullTextDes)
            	+ (String) getText(R.string.tap));

		remainingDurationlabelValue.setContentDescription(MessageFormat.format(
				(String)getText(R.string.activity_list_accesibility), getText(R.string.remaining_duration), remainingDuration)
				+ (String) getText(R.string.tap));

	timeLeftText.setContentDescription(MessageFormat.format(
            	(String) getText(R.string.activity_list_accesibility), getText(R.string.time_left_text), timeLeft)
            	+ (String) getText(R.string.tap));
		// Assignment path: rows are shown by assignmentFields, and suspend, resume and constraint
		// rows are hidden in every case.
		if (task.isAssignment()) {
            ImageView icon = (ImageView) findViewById(R.id.status_layout);
			icon.setImageResource(R.drawable.icon_status_res);

			if(assignmentFields != null && !assignmentFields.contains("REMAINING_UNITS")) {
				timeLeftLayout.setVisibility(View.GONE);
            }

			if (assignmentFields != null && !assignmentFields.contains("ACTUAL_UNITS")) {
				timeSpentLayout.setVisibility(View.GONE);
				actualUnitsLayout.setVisibility(View.GONE);
			} else {
				// Without increments the label reads time spent; with increments the value starts
				// at zero.
				if(!updateNewActualUnitsAllowed){
					actualUnitsAssignmentLabel.setText(R.string.time_spent_text);
					actualUnitsText.setContentDescription(MessageFormat.format(
		                	(String) getText(R.string.activity_list_accesibility),
		                	getText(R.string.time_spent_text), timeSpentNullTextDes) + (String)
		                	getText(R.string.tap));

				} else {
					actualUnitsText.setText(CommonUtilities.getUnitsString(0,
							task.getHoursToDaysFactor().doubleValue()));
				}
			}
			if (assignmentFields != null && !assignmentFields.contains("REMAINING_DURATION")) {
				remainingDurationlayout.setVisibility(View.GONE);
			}

			suspendDateLayout.setVisibility(View.GONE);
			resumeDateLayout.setVisibility(View.GONE);
			constraintDateLayout.setVisibility(View.GONE);
			constraintTypeLayout.setVisibility(View.GONE);
		} else {
			// Pro Activity

			if (task.isCompleted() && ServerVersionInfo.isServerVersion21() && isSuspendAndResumeDateEnabled()) {
				// Completed activity on a 21.x server with suspend/resume configured: a row is
				// hidden when its date is missing or the placeholder, and read-only otherwise.
				if (task.getSuspendDate() == null || dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
					suspendDateLayout.setVisibility(View.GONE);
				} else {
					suspendDateValue.setEnabled(false);
				}

				if (task.getResumeDate() == null || (dateFormat.format(task.getResumeDate()).equals("Jan-01-4019"))) {
					resumeDateLayout.setVisibility(View.GONE);
				} else {
					resumeDateValue.setEnabled(false);
				}
			} else if (ServerVersionInfo.isServerVersion21() && isSuspendAndResumeDateEnabled() && task.isStarted()
					&& task.getActualStartDate() != null) {
				// Started activity with an actual start: both rows show. When SUSPEND_DATE is
				// read-only they are locked and rows without a real date are hidden; otherwise
				// suspend is editable and resume becomes editable once a real suspend date exists.
				suspendDateLayout.setVisibility(View.VISIBLE);
				resumeDateLayout.setVisibility(View.VISIBLE);

				for (int i = 0;i < readOnlyActivityFields.size();i++)
				{
					if (readOnlyActivityFields.get(i).equalsIgnoreCase("SUSPEND_DATE"))
						isReadOnlyFields = true;
				}

				if (isReadOnlyFields) {
					suspendDateValue.setEnabled(false);
					resumeDateValue.setEnabled(false);
					if (task.getSuspendDate() == null || dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
						suspendDateLayout.setVisibility(View.GONE);
					} else {
						suspendDateLayout.setVisibility(View.VISIBLE);
					}

					if (task.getResumeDate() == null || dateFormat.format(task.getResumeDate()).equals("Jan-01-4019")) {
						resumeDateLayout.setVisibility(View.GONE);
					} else {
						resumeDateLayout.setVisibility(View.VISIBLE);
					}
				} else {
					suspendDateValue.setEnabled(true);
					if (task.getSuspendDate() == null || dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
						resumeDateValue.setEnabled(false);
					} else {
						resumeDateValue.setEnabled(true);
					}
				}
			} else if (!isSuspendAndResumeDateEnabled() || !task.isStarted()) {
				// Without the setting or without a start, suspend and resume rows are hidden.
				suspendDateLayout.setVisibility(View.GONE);
				resumeDateLayout.setVisibility(View.GONE);
			}

			// A suspended activity without a real resume date cannot be started or completed, so
			// the button is grayed while it reads as started; with a resume date the button gets
			// its normal background back.
			if (task.isStarted() && ServerVersionInfo.isServerVersion21() && isSuspendAndResumeDateEnabled()) {
				if (task.getSuspendDate() != null && !dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")
						&& startStopButton.getText().toString().equalsIgnoreCase(
						getResources().getString(R.string.started))) {
					if (task.getResumeDate() == null || (dateFormat.format(task.getResumeDate()).equals("Jan-01-4019"))) {
						startStopButton.setBackgroundColor(Color.GRAY);
						startStopButton.setEnabled(false);
					} else {
						startStopButton.setBackgroundResource(R.drawable.btn_start_states);
						startStopButton.setEnabled(true);
					}
				}
			}

			// Level of effort and WBS summary activities take no primary constraints, so both
			// constraint rows are hidden.
			if (task.getActivityType() != null && (task.getActivityType().toString().equals("LevelOfEffort")
					|| task.getActivityType().toString().equals("WBSSummary"))) {
				constraintTypeLayout.setVisibility(View.GONE);
				constraintDateLayout.setVisibility(View.GONE);
			} else {
				// Primary Constraints
				if (task.isCompleted() && ServerVersionInfo.isServerVersionAbove21And2() &&
						isPrimaryConstraintsEnabled()) {
					// Completed activities on servers above 21.2 with constraints configured: rows
					// with no value are hidden and the rest are read-only.
					if (task.getConstraintType() == null || "None".equalsIgnoreCase(task.getConstraintType())) {
						constraintTypeLayout.setVisibility(View.GONE);
					} else {
						constraintTypeLayout.setVisibility(View.VISIBLE);
						constraintTypeValue.setEnabled(false);
					}

					if (task.getConstraintDate() == null || (dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019"))) {
						constraintDateLayout.setVisibility(View.GONE);
					} else {
						constraintDateLayout.setVisibility(View.VISIBLE);
						constraintDateValue.setEnabled(false);
					}
				} else if (ServerVersionInfo.isServerVersionAbove21And2() && isPrimaryConstraintsEnabled()) {
					// Open activities show both rows, read-only only when CONSTRAINT_TYPE is
					// listed among the read-only fields.
					constraintTypeLayout.setVisibility(View.VISIBLE);
					constraintDateLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < readOnlyActivityFields.size(); i++) {
						if (readOnlyActivityFields.get(i).equalsIgnoreCase("CONSTRAINT_TYPE"))
							isReadOnlyPrimaryConstraints = true;
					}

					if (isReadOnlyPrimaryConstraints) {
						constraintDateValue.setEnabled(false);
						constraintTypeValue.setEnabled(false);
					} else {
						constraintDateValue.setEnabled(true);
						constraintTypeValue.setEnabled(true);
					}
				} else if (!isPrimaryConstraintsEnabled()) {
					// Without CONSTRAINT_TYPE in owner fields both rows are hidden; older servers
					// with it configured leave the rows as they are.
					constraintTypeLayout.setVisibility(View.GONE);
					constraintDateLayout.setVisibility(View.GONE);
				}
			}

			// Activity owner view: the four generic rows are collected into layouts in the fixed
			// order that the owner-field loop below indexes.
			actualUnitsLayout.setVisibility(View.GONE);
			layouts = new ArrayList<LinearLayout>();
			layouts.add(timeSpentLayout);
			layouts.add(actualUnitsLayout);
			layouts.add(timeLeftLayout);
			layouts.add(remainingDurationlayout);
			// Only completed activities can edit the finish date from here; for others the spoken
			// description drops the tap hint.
			if (isFinished) {
				finishDateText.setEnabled(true);
			} else {
				finishDateText.setEnabled(false);
				finishDateText.setContentDescription(finishTextContentDesIniti);
			}
		    // Assigns field ownerFields[i] to row layouts[i] and shows it. With
		    // ["PERCENT_COMPLETE", "ACTUAL_LABOR_UNITS", "REMAINING_LABOR_UNITS"] the time spent
		    // row shows percent complete, the actual units row actual labor, the time left row
		    // remaining labor. Fields past the fourth get no row. A row uses child 0 as label and
		    // child 2 as value, or children 1 and 3 once an increment header is inserted.
		    for(int i=0; i < ownerFields.size(); i++){
		        LinearLayout fieldLayout = null;
		        if(i < layouts.size()) {
		        	fieldLayout = layouts.get(i);
		        }
		        if(fieldLayout != null) {
			        fieldLayout.setVisibility(View.VISIBLE);
		        }
		        // Percent complete row: hidden unless started and not finished. The stored value
		        // is a fraction shown times 100 with two decimals, so 0.375 shows as "37.50%". It
		        // is read-only when the project derives it from steps and the task has physical
		        // percent type and steps, or when the type is scope.
		        if("PERCENT_COMPLETE".equals(ownerFields.get(i)) && fieldLayout != null){
		        	if(fieldLayout != null) {
			        	if(!isStarted || isFinished)
		                    fieldLayout.setVisibility(View.GONE);
		        	}
		        	percentageComplete = (TextView) fieldLayout.getChildAt(2);
		        	((TextView) fieldLayout.getChildAt(0)).setText(R.string.percent_complete_text);
					Double percent_complete = task.getPercentComplete() * 100.0;
					Format formatter = new DecimalFormat("0.00");
					((TextView) fieldLayout.getChildAt(2)).setText(formatter.format(percent_complete) + "%");
					if (prjSetting != null && prjSetting.activityPercentCompleteBasedOnActivitySteps() &&
							(!task.getSteps().isEmpty()) && task.getPercentCompleteType() == BaseTask.PercentCompleteType.Physical) {
						percentageComplete.setEnabled(false);
						percentageComplete.setContentDescription(
                				MessageFormat.format((String) getText(R.string.percent_complete_contentdes),
                						(task.getPercentComplete()*100)));
                    } else if (task.getPercentCompleteType() == BaseTask.PercentCompleteType.Scope) {
                    	percentageComplete.setEnabled(false);
						percentageComplete.setContentDescription(
                				MessageFormat.format((String) getText(R.string.percent_complete_contentdes),
                                (task.getPercentComplete() * 100)));
					} else {
						percentageComplete.setEnabled(true);
						percentageComplete.setContentDescription(
                				MessageFormat.format((String) getText(R.string.percent_complete_contentdes), (task.getPercentComplete() * 100)) +
								(String) getText(R.string.tap));
					}
        			final LinearLayout rowLayout = fieldLayout;
        			 // Opens a picker bounded 0 to 100 and seeded with the current percentage; the
        			 // tapped view stays unclickable until the picker returns or is cancelled.
        			 fieldLayout.getChildAt(2).setOnClickListener(new View.OnClickListener() {
	    					  @Override
	    					  public void onClick(View v) {
	    	                        Bundle dateTimePickerFragmentBundle = new Bundle();
	    	                        dateTimePickerFragmentBundle.putInt("titleId", R.string.percentage_complete_label);
	    	                        dateTimePickerFragmentBundle.putString("initialDouble", String.valueOf(task.getPercentComplete() * 100));
	    	                        dateTimePickerFragmentBundle.putInt("minInteger", 0);
	    	                        dateTimePickerFragmentBundle.putInt("maxInteger", 100);     	                        
	    	                        final View pressedButton = v;
	    	                        pressedButton.setClickable(false);
	    	                        DoubleNumberPickerFragment percentageCompletePickerFragment = new DoubleNumberPickerFragment();
	    	                        percentageCompletePickerFragment.setSetNumberCancelDialog(new DoubleNumberPickerFragment.SetNumberCancelDialog() {
	    								
	    								@Override
	    								public void onSetNumber(String returnNumber) {
	    									markActivityDirty();
	                                        // The picker returns "integer.index": the integer part
	                                        // is kept, and the part after the dot is an index into
	                                        // TaskConstants.doubleArray giving the decimal digits.
	                                        // "100" is kept whole. The result is divided by 100
	                                        // and rounded to four decimals, so a display of 45.5
	                                        // stores 0.455. The returned text must contain a dot,
	                                        // since index 1 of the split is read.
	                                        String[] returnNumberWithoutComma = String.valueOf(returnNumber).split("\\.");
	                                        String lowerNumber = returnNumberWithoutComma[0];
	                                        String decimalNumberaftercomma = TaskConstants.doubleArray[Integer.valueOf(returnNumberWithoutComma[1])];
	                                        String returnNumberWithComma = "";
	                                        if("100".equals(lowerNumber))
	                                           returnNumberWithComma = lowerNumber;
	                                        else
		                                       returnNumberWithComma = lowerNumber+"."+decimalNumberaftercomma;

	                                        // US symbols keep the decimal separator a dot, so
	                                        // Double.valueOf can parse the formatted text in any
	                                        // device locale.
	                                        NumberFormat nf= new java.text.DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));	
	    									task.setPercentComplete(Double.valueOf(nf.format(Double.valueOf(returnNumberWithComma)/100)));
	    									TextView percentageComplete = (TextView) rowLayout.getChildAt(2);
	    									if("100".equals(lowerNumber)){
            									percentageComplete.setText((lowerNumber) + "%");
                								percentageComplete.setContentDescription(
							                        MessageFormat.format((String) getText(R.string.percent_complete_contentdes),
									                        lowerNumber) + (String) getText(R.string.tap));
                                                } else {
                                    				Format formatter = new DecimalFormat("0.00");
            										percentageComplete.setText(formatter.format(Double.valueOf(returnNumberWithComma)) + "%");
                									percentageComplete.setContentDescription(
                    									MessageFormat.format((String) getText(R.string.percent_complete_contentdes),
                    									returnNumberWithComma) + (String) getText(R.string.tap));
                                                }
	    									pressedButton.setClickable(true);
	    								}

	    								public void onCancelDialog() {
	    									pressedButton.setClickable(true);
	    								}
	    							});   	                        
	    	                        percentageCompletePickerFragment.setArguments(dateTimePickerFragmentBundle);
	    	                        percentageCompletePickerFragment.show(getSupportFragmentManager(), "numberPicker");
	    					  }
	    				});     
		        }
		        else if("ACTUAL_LABOR_UNITS".equals(ownerFields.get(i))){
		        	// Actual labor units row: hidden for items not started and for milestones.
		        	if(fieldLayout != null) {
			        	if((!isStarted || "FinishMilestone".equals(activityType) || "StartMilestone".equals(activityType))) {
		                    fieldLayout.setVisibility(View.GONE);
			        	}
		        	}
                    // With increments on, a header view is inflated and inserted at position 0,
                    // shifting the row's own children so child 1 becomes the update label and
                    // child 3 the entry value; insertion is skipped when child 0 already has the
                    // header's id. The header shows the stored total.
                    if(updateNewActualUnitsAllowed){
                    	View layout = getLayoutInflater().inflate(R.layout.update_view_actual_labor, null);
                    	if (fieldLayout != null && (fieldLayout.getChildAt(0).getId() != layout.getId())) {
                    		fieldLayout.addView(layout, 0);
                    	}
                        if(fieldLayout != null) {
                        	((TextView) fieldLayout.getChildAt(0).findViewById(R.id.time_spent_value_manager_text))
						.setText(R.string.actual_labor_units_label);
                        }
                        String timeLeftNew = CommonUtilities.getUnitsString(task.getActualUnits(),
								task.getHoursToDaysFactor());
                        if(fieldLayout != null) {
                        	((TextView) fieldLayout.getChildAt(0).findViewById(R.id.time_spent_value_manager)).setText(timeLeftNew);
                        	((TextView) fieldLayout.getChildAt(0).findViewById(R.id.time_spent_value_manager))
								.setContentDescription(
                        	MessageFormat.format((String) getText(R.string.activity_list_accesibility),
											getText(R.string.actual_labor_units_label), timeLeftNew));
                        }
    					if(fieldLayout != null) {
    					((TextView) fieldLayout.getChildAt(1)).setText(R.string.update_time_spent);
    					}
                        String updateTimeSpent = CommonUtilities.getUnitsString(0,
								task.getHoursToDaysFactor());
                        if(fieldLayout != null) {
                        	((TextView) fieldLayout.getChildAt(3)).setText(updateTimeSpent);
                        	((TextView) fieldLayout.getChildAt(1))
                        	.setContentDescription(MessageFormat.format(
									(String) getText(R.string.activity_list_accesibility),
									getText(R.string.update_time_spent), updateTimeSpent));

                        	((TextView) fieldLayout.getChildAt(3))
                        	.setContentDescription(MessageFormat.format(
									(String) getText(R.string.activity_list_accesibility),
									getText(R.string.update_time_spent), updateTimeSpent)
                        	+ (String) getText(R.string.tap));
                        }
    					if(fieldLayout != null) {
    					final LinearLayout rowLayout = fieldLayout;
    					  ((TextView) fieldLayout.getChildAt(3)).setOnClickListener(new View.OnClickListener() {
	    					  @Override
	    					  public void onClick(View v) {
	                                  Bundle numberPickerBundle = new Bundle();
	                                  numberPickerBundle.putInt("titleId", R.string.actual_units_text_manager);
	                                  numberPickerBundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
	                                  numberPickerBundle.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
	                                  // The picker starts at the last increment and receives
	                                  // actual units minus that increment, the total before this
	                                  // increment, as its minimum value setting.
	                                  numberPickerBundle.putDouble("initialNumber", timeSpentLaborBuffer);
	                                  numberPickerBundle.putDouble("minValueAllowed", task.getActualUnits()-timeSpentLaborBuffer);
	                                  final View pressedButton = v;
	                                  pressedButton.setClickable(false);
	                                  NumberPickerFragment numberPickerFragment = new NumberPickerFragment();	                                        
	                                  numberPickerFragment.setSetNumberCancelDialog(new NumberPickerFragment.SetNumberCancelDialog() {			
	                				  	public void onSetNumber(String returnNumber) {
	                						markActivityDirty();
											// Applies the change of increment to the totals:
											// actual 10, remaining 20, buffer 0, entry 4 gives
											// actual 14, remaining 16, buffer 4; a later entry of
											// 6 applies only 2, giving 16 and 14. Negative actual
											// units are stored as 0, and remaining at or below 0,
											// or any completed task, stores 0.
											double timeSpentInitial = Double.valueOf(returnNumber) - timeSpentLaborBuffer;
											double actualUnits = task.getActualUnits() + timeSpentInitial;
											double remainingUnits = task.getRemainingUnits() - timeSpentInitial;

											String actualUnitsText = null;
											if (actualUnits < 0) {
												actualUnitsText = CommonUtilities.getUnitsString(0,
														task.getHoursToDaysFactor());
												task.setActualUnits(Double.valueOf(0));
											} else {
												actualUnitsText = CommonUtilities.getUnitsString(actualUnits,
														task.getHoursToDaysFactor());
												task.setActualUnits(actualUnits);
											}
											TextView  timeSpentViewText = (TextView) rowLayout
							                		.getChildAt(0).findViewById(R.id.time_spent_value_manager);
											timeSpentViewText.setText(actualUnitsText);
												timeSpentViewText.setContentDescription(
													MessageFormat.format(
														(String) getText(R.string.activity_list_accesibility),
														getText(R.string.time_spent_text), actualUnitsText));
											TextView timeSpentText = (TextView) rowLayout.getChildAt(3);
											timeSpentText.setText(CommonUtilities.getUnitsString(
													Double.valueOf(returnNumber),
													task.getHoursToDaysFactor().doubleValue()));
											timeSpentText.setContentDescription(
													MessageFormat.format(
														(String) getText(R.string.activity_list_accesibility),
														getText(R.string.actual_labor_units_label),
														CommonUtilities.getUnitsString(
																Double.valueOf(returnNumber),
																task.getHoursToDaysFactor().doubleValue())));

		    								timeSpentLaborBuffer = Double.valueOf(returnNumber);
		    	        					if( remainingUnits <=0 || task.isCompleted()) {
		    	        						task.setRemainingUnits(Double.valueOf(0));
		    	    						} else {
		    	    	        				task.setRemainingUnits(remainingUnits);
		    	    	        				}
		    								// When REMAINING_LABOR_UNITS has a row, its value is
		    								// refreshed with the new remaining units.
		    								int remainingLabourPosition = ownerFields.indexOf("REMAINING_LABOR_UNITS");
		    								if (remainingLabourPosition != -1) {
		    									if (remainingLabourPosition < layouts.size()) {
		    										TextView remainingLabourText = (TextView) layouts
		    								                		.get(remainingLabourPosition)
		    								                		.getChildAt(2);
		    											remainingLabourText.setText(CommonUtilities.getUnitsString(task.getRemainingUnits(),
														 	task.getHoursToDaysFactor().doubleValue()));
	    	   	        							}	    												
		    								}		
											pressedButton.setClickable(true);
	                				  	}			
	                				  	public void onCancelDialog() {
	                				  		pressedButton.setClickable(true);
	                				  	}
	                				  });	                                        
	                                  numberPickerFragment.setArguments(numberPickerBundle);
	                                  numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");

	    					  }
    					  });
    					}
                    } else {
                        // Without increments the row edits the absolute total: label in child 0,
                        // value in child 2, opened with a decimal picker seeded with the current
                        // actual units.
                        if(fieldLayout != null) {
                				((TextView) fieldLayout.getChildAt(0))
								.setText(R.string.actual_labor_units_label);
                            }

                        if(fieldLayout != null) {
								((TextView) fieldLayout.getChildAt(2))
                				.setText(CommonUtilities.getUnitsString(task.getActualUnits(),
											task.getHoursToDaysFactor().doubleValue()));
                            }

                        String timeSpent = CommonUtilities.getUnitsString(task.getActualUnits(),
								task.getHoursToDaysFactor());
                        if(fieldLayout != null) {
                        	((TextView) fieldLayout.getChildAt(2))
						.setContentDescription(
                        	MessageFormat.format((String) getText(R.string.activity_list_accesibility),
											getText(R.string.actual_labor_units_label), timeSpent) + (String) getText(R.string.tap));
                            }


					if(fieldLayout != null) {
						final LinearLayout rowLayout = fieldLayout;
						((TextView) fieldLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {
	    					  @Override
	    					  public void onClick(View v) {
		                        Bundle decimalNumberPickerFragmentBundle = new Bundle();
		                        decimalNumberPickerFragmentBundle.putInt("titleId", R.string.update_time_spent_manager);
		                        decimalNumberPickerFragmentBundle.putDouble("initialNumber", task.getActualUnits());
		                        decimalNumberPickerFragmentBundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
		                        final View pressedButton = v;
		                        pressedButton.setClickable(false);
		                        DecimalNumberPickerFragment decimalNumberPickerFragment = new DecimalNumberPickerFragment();	                                        
		                        decimalNumberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {				
		    						public void onSetNumber(String returnNumber) {
		    							markActivityDirty();
										// Moves the difference between the new and old totals out
										// of remaining units: actual 10, remaining 20, entry 12
										// gives remaining 18; an entry of 35 would give -5, which
										// is stored as 0.
										double timeJoinedDouble = Double.valueOf(returnNumber) - task.getActualUnits();
										task.setActualUnits(Double.valueOf(returnNumber));
										double timeLeft = task.getRemainingUnits() - timeJoinedDouble;
		    	        				if( timeLeft <=0 || task.isCompleted()) {
		    	        					task.setRemainingUnits(Double.valueOf(0));
		    	    					} else {
		    	    	        				task.setRemainingUnits(timeLeft);
		    	    	        				}
										// The remaining labor row, when configured, gets the new
										// value and a spoken description.
										int timeLeftPosition = ownerFields.indexOf("REMAINING_LABOR_UNITS");
		    							if (timeLeftPosition != -1) {
		    							 	TextView timeLeftText = (TextView) layouts
		                		.get(timeLeftPosition)
		                		.getChildAt(2);
											timeLeftText.setText(CommonUtilities.getUnitsString(task.getRemainingUnits(),
														task.getHoursToDaysFactor().doubleValue()));
												timeLeftText.setContentDescription(
	                        	MessageFormat.format((String) getText(R.string.activity_list_accesibility),
	                        	getText(R.string.actual_labor_units_label),
	                        	CommonUtilities.getUnitsString(task.getRemainingUnits(),
							task.getHoursToDaysFactor().doubleValue())) + (String) getText(R.string.tap));
		    	        				}			
		    							TextView timeSpentText = (TextView) rowLayout.getChildAt(2);
										timeSpentText.setText(
												CommonUtilities.getUnitsString(Double.valueOf(returnNumber),
														task.getHoursToDaysFactor().doubleValue()));
                         				timeSpentText.setContentDescription(
                                                MessageFormat.format((String) getText(R.string.activity_list_accesibility),
											getText(R.string.actual_labor_units_label), CommonUtilities.getUnitsString(task.getActualUnits(),
										task.getHoursToDaysFactor().doubleValue())) + (String) getText(R.string.tap));
		    							pressedButton.setClickable(true);
		    						}
		    						
		    						public void onCancelDialog() {
		    							pressedButton.setClickable(true);
		    						}
		    					});	                                        
		                        decimalNumberPickerFragment.setArguments(decimalNumberPickerFragmentBundle);
		                        decimalNumberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
	    					  }
    					  });
					}
                    }

		        }
		        else if("ACTUAL_NON_LABOR_UNITS".equals(ownerFields.get(i))){
		        	// Actual non-labor units row: same layout and rules as actual labor, working
		        	// on the non-labor totals and timeSpentNonLaborBuffer.
		        	if(fieldLayout != null) {
			        	if((!isStarted || "FinishMilestone".equals(activityType) || "StartMilestone".equals(activityType))) {
		                    fieldLayout.setVisibility(View.GONE);
			        	}
		        	}
                    if(updateNewActualUnitsAllowed){
                    	View layout = getLayoutInflater().inflate(R.layout.update_view_actual_labor, null);
                    	if (fieldLayout != null && (fieldLayout.getChildAt(0).getId() != layout.getId())) {
                    		fieldLayout.addView(layout, 0);
                    	}
                        if(fieldLayout != null) {
                        	((TextView) fieldLayout.getChildAt(0).findViewById(R.id.time_spent_value_manager_text))
                        	.setText(R.string.actual_non_labor_units_label);
                        }
                        String timeLeftNew = CommonUtilities.getUnitsString(task.getActualNonLaborUnits(),
								task.getHoursToDaysFactor());
                        String updateTimeSpent = CommonUtilities.getUnitsString(0,
								task.getHoursToDaysFactor());
                        if(fieldLayout != null) {
                        	((TextView) fieldLayout.getChildAt(0).findViewById(R.id.time_spent_value_manager)).setText(timeLeftNew);
                        }
                        if(fieldLayout != null) {
                        	((TextView) fieldLayout.getChildAt(1)).setText(R.string.update_non_labour_spent);
                        }
                        if(fieldLayout != null) {
                        	((TextView) fieldLayout.getChildAt(3)).setText(updateTimeSpent);
                        }
                        if(fieldLayout != null) {
						((TextView) fieldLayout.getChildAt(0).findViewById(R.id.time_spent_value_manager))
						.setContentDescription(
                        	MessageFormat.format((String) getText(R.string.activity_list_accesibility),
											getText(R.string.actual_non_labor_units_label),
								timeLeftNew));
                        }
                        if(fieldLayout != null) {
							((TextView) fieldLayout.getChildAt(1))
						.setContentDescription(
                        MessageFormat.format((String) getText(R.string.activity_list_accesibility),
											getText(R.string.update_non_labour_spent),
								updateTimeSpent));
                        }
                        if(fieldLayout != null) {
							((TextView) fieldLayout.getChildAt(3))
						.setContentDescription(
                        MessageFormat.format((String) getText(R.string.activity_list_accesibility),
											getText(R.string.update_non_labour_spent),
								updateTimeSpent) + (String) getText(R.string.tap));
                        }
    					if(fieldLayout != null) {
    					final LinearLayout rowLayout = fieldLayout;
							((TextView) fieldLayout.getChildAt(3)).setOnClickListener(new View.OnClickListener() {
   					  			@Override
    					  			public void onClick(View v) {
	                                Bundle numberPickerBundle = new Bundle();
	                                numberPickerBundle.putInt("titleId", R.string.actual_units_text_manager);
	                                numberPickerBundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
	                                numberPickerBundle.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
	                                numberPickerBundle.putDouble("initialNumber", timeSpentNonLaborBuffer);
	                                numberPickerBundle.putDouble("minValueAllowed", task.getActualNonLaborUnits()-timeSpentNonLaborBuffer);
	                                final View pressedButton = v;
	                                pressedButton.setClickable(false);
	                                NumberPickerFragment numberPickerFragment = new NumberPickerFragment();	                                        
	                                numberPickerFragment.setSetNumberCancelDialog(new NumberPickerFragment.SetNumberCancelDialog() {			
	                				  	public void onSetNumber(String returnNumber) {
											markActivityDirty();
											// Same increment arithmetic as labor: actual non-labor
											// 5, remaining 10, buffer 0, entry 3 gives 8 and 7.
											// Negative actuals become 0, and remaining at or below
											// 0, or any completed task, becomes 0.
											double timeSpentInitial = Double.valueOf(returnNumber) - timeSpentNonLaborBuffer;
											double ActualNonLaborUnits = task.getActualNonLaborUnits() + timeSpentInitial;
											double RemainingNonLaborUnits = task.getRemainingNonLaborUnits() - timeSpentInitial;

											String actualUnitsText = null;
											if (ActualNonLaborUnits < 0) {
												actualUnitsText =
						CommonUtilities.getUnitsString(0, task.getHoursToDaysFactor());
												task.setActualNonLaborUnits(Double.valueOf(0));
											} else {
												actualUnitsText = CommonUtilities.getUnitsString
												(ActualNonLaborUnits, task.getHoursToDaysFactor());
												task.setActualNonLaborUnits(ActualNonLaborUnits);
											}
											TextView  timeSpentViewText = (TextView) rowLayout
								                		.getChildAt(0).findViewById(R.id.time_spent_value_manager);
											timeSpentViewText.setText(actualUnitsText);
													timeSpentViewText.setContentDescription(
                                                			MessageFormat.format((String) getText(R.string.activity_list_accesibility),
                                                					getText(R.string.time_spent_text), actualUnitsText));
											TextView timeSpentText = (TextView) rowLayout.getChildAt(3);
											timeSpentText.setText(
                                                            CommonUtilities.getUnitsString(Double.valueOf(returnNumber),
													task.getHoursToDaysFactor().doubleValue()));
											timeSpentText.setContentDescription(
                                            		MessageFormat.format((String) getText(R.string.activity_list_accesibility),
														getText(R.string.actual_non_labor_units_label),
													CommonUtilities.getUnitsString
													(Double.valueOf(returnNumber), task.getHoursToDaysFactor().doubleValue())));

		    								timeSpentNonLaborBuffer = Double.valueOf(returnNumber);
		    	        					if( RemainingNonLaborUnits <=0 || task.isCompleted()) {
		    	        						task.setRemainingNonLaborUnits(Double.valueOf(0));
                                            } else {
		    	    	        				task.setRemainingNonLaborUnits(RemainingNonLaborUnits);
                                            }
											// Refreshes the remaining non-labor row when that
											// field is configured.
											int remainingLabourPosition = ownerFields.indexOf
											("REMAINING_NON_LABOR_UNITS");
		    								if (remainingLabourPosition != -1) {
		    									TextView remainingLabourText = (TextView) layouts
		    								                		.get(remainingLabourPosition)
								                		.getChildAt(2);
		    									remainingLabourText.setText
                                    (CommonUtilities.getUnitsString(task.getRemainingNonLaborUnits(),
											task.getHoursToDaysFactor().doubleValue()));
														}
											pressedButton.setClickable(true);
	                				  	}			
	                				  	public void onCancelDialog() {
	                				  		pressedButton.setClickable(true);
	                				  	}
	                				  });	                                        
	                                numberPickerFragment.setArguments(numberPickerBundle);
	                                numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                                    }
                                });
						}
                    } else {
                        if(fieldLayout != null) {
                        	((TextView) fieldLayout.getChildAt(0)).setText(R.string.actual_non_labor_units_label);
                    }
                        String timeSpent = CommonUtilities.getUnitsString(task.getActualNonLaborUnits(),
								task.getHoursToDaysFactor());
                        if(fieldLayout != null) {
                        	((TextView) fieldLayout.getChildAt(2)).setText(timeSpent);
                    }
        			if(fieldLayout != null) {
                		((TextView) fieldLayout.getChildAt(2))
						.setContentDescription(
                		MessageFormat.format((String) getText(R.string.activity_list_accesibility),
						getText(R.string.actual_non_labor_units_label), timeSpent) + (String) getText(R.string.tap));
					final LinearLayout rowLayout = fieldLayout;
					((TextView) fieldLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {
    					  @Override
    					  public void onClick(View v) {
	                        Bundle decimalNumberPickerFragmentBundle = new Bundle();
	                        decimalNumberPickerFragmentBundle.putInt("titleId", R.string.update_non_labour_spent_manager);
	                        decimalNumberPickerFragmentBundle.putDouble("initialNumber", task.getActualNonLaborUnits());
	                        decimalNumberPickerFragmentBundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
	                        final View pressedButton = v;
	                        pressedButton.setClickable(false);
	                        DecimalNumberPickerFragment decimalNumberPickerFragment = new DecimalNumberPickerFragment();	                                        
	                        decimalNumberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {				
	    						
	    						public void onSetNumber(String returnNumber) {
	    							markActivityDirty();
									// Absolute entry: the change from the old total is subtracted
									// from remaining non-labor units, clamped at 0 and set to 0
									// for completed tasks.
									double timeJoinedDouble = Double.valueOf(returnNumber) - task.getActualNonLaborUnits();
									task.setActualNonLaborUnits(Double.valueOf(returnNumber));
									double timeLeft = task.getRemainingNonLaborUnits() - timeJoinedDouble;
	    	        				if( timeLeft <=0 || task.isCompleted()) {
	    	        					task.setRemainingNonLaborUnits(Double.valueOf(0));
	    	    					} else {
	    	    	        				task.setRemainingNonLaborUnits(timeLeft);
	    	    	        				}
									int timeLeftPosition = ownerFields.indexOf("REMAINING_NON_LABOR_UNITS");		
	    							if (timeLeftPosition != -1) {
	    								TextView timeLeftText = (TextView) layouts
	    								                		.get(timeLeftPosition)
		    								                		.getChildAt(2);
										timeLeftText.setText(CommonUtilities.getUnitsString
                                                (task.getRemainingNonLaborUnits(), task.getHoursToDaysFactor().doubleValue()));
                                        timeLeftText.setContentDescription(
                                                MessageFormat.format((String) getText(R.string.activity_list_accesibility),
											getText(R.string.actual_non_labor_units_label), CommonUtilities.getUnitsString
											(task.getRemainingNonLaborUnits(), task.getHoursToDaysFactor().doubleValue())));
	    	        				}			
									TextView timeSpentText = (TextView) rowLayout.getChildAt(2);
									timeSpentText.setText(CommonUtilities.getUnitsString
										(Double.valueOf(returnNumber), task.getHoursToDaysFactor().doubleValue()));
									timeSpentText.setContentDescription(
                                	MessageFormat.format((String) getText(R.string.activity_list_accesibility),
                                	getText(R.string.actual_non_labor_units_label),
                                	CommonUtilities.getUnitsString
											(Double.valueOf(returnNumber),	task.getHoursToDaysFactor().doubleValue())) +
									(String) getText(R.string.tap));
	    							pressedButton.setClickable(true);
	    						}
	    						
	    						public void onCancelDialog() {
	    							pressedButton.setClickable(true);
	    						}
	    					});	                                        
	                        decimalNumberPickerFragment.setArguments(decimalNumberPickerFragmentBundle);
	                        decimalNumberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
    					  }
					  });
					}
                    }
		        }
		        else if("EXPECTED_FINISH".equals(ownerFields.get(i))){
		        	// Expected finish row: hidden when finished or not started; a missing date
		        	// shows blank text.
		        	final LinearLayout rowLayout = fieldLayout;
		        	if(fieldLayout != null) {
		        		((TextView) fieldLayout.getChildAt(0)).setText(R.string.expected_finish_date);
			        	if(isFinished || !isStarted) {
		                    fieldLayout.setVisibility(View.GONE);
			        	}
		        	}
		            String expectedFinish = task.getExpectedFinishDate() == null ? "" :
					dateFormat.format(task.getExpectedFinishDate());

		            if(fieldLayout != null) {
						((TextView) fieldLayout.getChildAt(2)).setText(expectedFinish);
		            }

		            // The identity check is true only when the empty literal was assigned above,
		            // that is for a missing date, because string literals are interned while
		            // formatted text is a new string; the spoken text then asks the user to tap to
		            // set a date.
		            if(expectedFinish == "") { expectedFinish = (String) getText(R.string.Tapset);}
					if(fieldLayout != null) {
                		((TextView) fieldLayout.getChildAt(2))
						.setContentDescription(
                                MessageFormat.format((String) getText(R.string.activity_list_accesibility),
								getText(R.string.expected_finish_date), expectedFinish) + (String) getText(R.string.tap));
		            }

					if(fieldLayout != null) {
						((TextView) fieldLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// The picker starts at the stored expected finish or now, allows
								// today as the earliest date and offers a clear button.
								Date expectedfinishDate = task.getExpectedFinishDate() == null ? new Date()
										: task.getExpectedFinishDate();
								// Bundle the Date
								Bundle dateTimePickerFragmentBundle = new Bundle();
								dateTimePickerFragmentBundle.putBoolean("showTime", showtime);
								dateTimePickerFragmentBundle.putSerializable("initialDate", expectedfinishDate);
								dateTimePickerFragmentBundle.putInt("titleId", R.string.expected_finish_notify);
								dateTimePickerFragmentBundle.putSerializable("mindate", new Date());
								dateTimePickerFragmentBundle.putBoolean("isExpectedDate", true);
								dateTimePickerFragmentBundle.putBoolean("needClearButton", true);
								final View pressedButton = v;
								pressedButton.setClickable(false);

								DateTimePickerFragment dateTimePickerFr = new DateTimePickerFragment();
								dateTimePickerFr.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
                                    @Override
                                    public void onCancelDialog() {
                                        pressedButton.setClickable(true);
                                    }

                                    @Override
									public void onSelectDateTime(Date selectedDateTime) {
										task.setExpectedFinishDate(selectedDateTime);
										TextView expectedFinishText = (TextView) rowLayout.getChildAt(2);
										expectedFinishText.setText(dateFormat.format(selectedDateTime));
										expectedFinishText.setContentDescription(
												MessageFormat.format((String) getText(R.string.activity_list_accesibility),
														getText(R.string.expected_finish_date), dateFormat.format(selectedDateTime))
								                		+ (String) getText(R.string.tap));
										pressedButton.setClickable(true);
										markActivityDirty();
                                    }

									@Override
									public void onSelectedToday() {
										Date curDate = new Date();
										task.setExpectedFinishDate(curDate);
										TextView expectedFinishText = (TextView) rowLayout.getChildAt(2);
										expectedFinishText.setText(dateFormat.format(curDate));
										expectedFinishText.setContentDescription(
												MessageFormat.format((String) getText(R.string.activity_list_accesibility),
														getText(R.string.expected_finish_date), dateFormat.format(curDate))
												+ (String) getText(R.string.tap));
										pressedButton.setClickable(true);
										markActivityDirty();
									}
								});

								dateTimePickerFr.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {
									@Override
									public void clearDateTime() {
										// Clearing stores January 1, 4019 at local midnight as the
										// expected finish, the same placeholder used for other
										// cleared dates, and blanks the view.
										TextView expectedFinishText = (TextView) rowLayout.getChildAt(2);
										expectedFinishText.setText(null);
										Calendar cal = Calendar.getInstance();
										cal.set(Calendar.YEAR, 4019);
										cal.set(Calendar.MONTH, Calendar.JANUARY);
										cal.set(Calendar.DAY_OF_MONTH, 1);
										cal.set(Calendar.HOUR_OF_DAY, 0);
										cal.set(Calendar.MINUTE, 0);
										cal.set(Calendar.SECOND, 0);
										cal.set(Calendar.MILLISECOND, 0);
										task.setExpectedFinishDate(cal.getTime());
										pressedButton.setClickable(true);
										markActivityDirty();
									}
								});

								dateTimePickerFr.setArguments(dateTimePickerFragmentBundle);
								dateTimePickerFr.show(getSupportFragmentManager(), "ExpectedFinishDate");
							}

						});
					}
                }
		        else if("REMAINING_DURATION".equals(ownerFields.get(i))){
		        	// Remaining duration row: read-only when completed; the picker sets the
		        	// absolute value, which leaves units unchanged.
		        	if(fieldLayout != null) {
		        		((TextView) fieldLayout.getChildAt(0)).setText(R.string.remaining_duration);
                    }
					String remainingDuration2 = CommonUtilities.getUnitsString(
							task.getRemainingDuration(), task.getHoursToDaysFactor());
					if (fieldLayout != null) {
						((TextView) fieldLayout.getChildAt(2)).setText(remainingDuration2);
					}
					if (fieldLayout != null && task.isCompleted()) {
						((TextView) fieldLayout.getChildAt(2)).setEnabled(false);
					}
		            if(fieldLayout != null) {
						((TextView) fieldLayout.getChildAt(2))
						.setContentDescription(
                        	MessageFormat.format((String) getText(R.string.activity_list_accesibility),
								getText(R.string.remaining_duration), remainingDuration2));
		            }

					if(fieldLayout != null) {
					final LinearLayout rowLayout = fieldLayout;
					((TextView) fieldLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {
    					  @Override
    					  public void onClick(View v) {
						Bundle decimalNumberPickerFragmentBundle = new Bundle();
						decimalNumberPickerFragmentBundle.putInt("titleId", R.string.update_time_left);
						decimalNumberPickerFragmentBundle.putDouble("initialNumber", task.getRemainingDuration());
						decimalNumberPickerFragmentBundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
						final View pressedButton = v;
						pressedButton.setClickable(false);

						DecimalNumberPickerFragment decimalNumberPickerFragment = new DecimalNumberPickerFragment();
						decimalNumberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {							
							public void onSetNumber(String returnNumber) {
								markActivityDirty();
								task.setRemainingDuration(Double.valueOf(returnNumber));						
								TextView timeLeftText = (TextView) rowLayout.getChildAt(2);
								timeLeftText.setText(
										CommonUtilities.getUnitsString(Double.valueOf(returnNumber),
												task.getHoursToDaysFactor().doubleValue()));
                                timeLeftText.setContentDescription(
                                	MessageFormat.format((String) getText(R.string.activity_list_accesibility),
											getText(R.string.remaining_duration),
										CommonUtilities.getUnitsString(Double.valueOf(returnNumber),			task.getHoursToDaysFactor().doubleValue()))
								+ (String) getText(R.string.tap));
								pressedButton.setClickable(true);
							}
							
							public void onCancelDialog() {
								pressedButton.setClickable(true);
							}
						});	                                        
						decimalNumberPickerFragment.setArguments(decimalNumberPickerFragmentBundle);
						decimalNumberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
    					  }
					  });
						}
		        }
		        else if("REMAINING_LABOR_UNITS".equals(ownerFields.get(i))){
		        	// Remaining labor row: hidden for completed items; the picker stores the
		        	// absolute value without touching actual units.
		        	if(fieldLayout != null) {
				        if(task.isCompleted()) {
			                fieldLayout.setVisibility(View.GONE);
				        }
		        	}
		        	if(fieldLayout != null) {
		                ((TextView) fieldLayout.getChildAt(0)).setText(R.string.remaining_labour);
		            }
		            String labourUnits = CommonUtilities.getUnitsString(task.getRemainingUnits(),
							task.getHoursToDaysFactor());
		            if(fieldLayout != null) {
	                    ((TextView) fieldLayout.getChildAt(2)).setText(labourUnits);
		            }
		            if(fieldLayout != null) {
						((TextView) fieldLayout.getChildAt(2))
						.setContentDescription(
                        MessageFormat.format((String) getText(R.string.activity_list_accesibility),
                        getText(R.string.remaining_labour), labourUnits) + (String) getText(R.string.tap));
		            }
			        
					if(fieldLayout != null) {
					final LinearLayout rowLayout = fieldLayout;
					((TextView) fieldLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {
 					  @Override
 					  public void onClick(View v) {			

	        			Bundle decimalNumberPickerFragmentBundle = new Bundle();
	        			decimalNumberPickerFragmentBundle.putInt("titleId", R.string.time_left_label);
	        			decimalNumberPickerFragmentBundle.putDouble("initialNumber", task.getRemainingUnits());
	        			decimalNumberPickerFragmentBundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
	        			final View pressedButton = v;
	                    pressedButton.setClickable(false);
	        			
	        			DecimalNumberPickerFragment decimalNumberPickerFragment = new DecimalNumberPickerFragment();
	        			decimalNumberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {							
							public void onSetNumber(String returnNumber) {
								markActivityDirty();
								task.setRemainingUnits(Double.valueOf(returnNumber));						
	        					TextView timeLeftText =  (TextView) rowLayout.getChildAt(2);
								timeLeftText.setText(CommonUtilities.getUnitsString(
										Double.valueOf(returnNumber),
												task.getHoursToDaysFactor().doubleValue()));
                                        timeLeftText.setContentDescription(
                                                MessageFormat.format((String) getText(R.string.activity_list_accesibility),
											getText(R.string.remaining_labour),
											CommonUtilities.getUnitsString(Double.valueOf(returnNumber),			task.getHoursToDaysFactor().doubleValue()))
                                                + (String) getText(R.string.tap));
	    						pressedButton.setClickable(true);
	    					}
	    						
                        	public void onCancelDialog() {
                        		pressedButton.setClickable(true);
	    					}
	    				});
								
						decimalNumberPickerFragment.setArguments(decimalNumberPickerFragmentBundle);
						decimalNumberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
					  }
					  });
					}
		        }
		        else if("REMAINING_NON_LABOR_UNITS".equals(ownerFields.get(i)) && fieldLayout != null){
		        	if(fieldLayout != null) {
			        	if(task.isCompleted()) {
		                    fieldLayout.setVisibility(View.GONE);
			        	}
		        	}
		                ((TextView) fieldLayout.getChildAt(0)).setText(R.string.remaining_nonlabour);
		                String labourUnits = CommonUtilities.getUnitsString(
							task.getRemainingNonLaborUnits(), task.getHoursToDaysFactor());
		                ((TextView) fieldLayout.getChildAt(2)).setText(labourUnits);
		                ((TextView) fieldLayout.getChildAt(2))
						.setContentDescription(
                        MessageFormat.format((String) getText(R.string.activity_list_accesibility),
						getText(R.string.remaining_nonlabour), labourUnits) + (String) getText(R.string.tap));
			        
					final LinearLayout rowLayout = fieldLayout;
					((TextView) fieldLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {
  					  @Override
  					  public void onClick(View v) {			

	        			Bundle decimalNumberPickerFragmentBundle = new Bundle();
	        			decimalNumberPickerFragmentBundle.putInt("titleId", R.string.remaining_nonlabour_units);
	        			decimalNumberPickerFragmentBundle.putDouble("initialNumber", task.getRemainingNonLaborUnits());
	        			decimalNumberPickerFragmentBundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
	        			final View pressedButton = v;
	                    pressedButton.setClickable(false);
	        			
	        			DecimalNumberPickerFragment decimalNumberPickerFragment = new DecimalNumberPickerFragment();
	        			decimalNumberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {							
							public void onSetNumber(String returnNumber) {
								markActivityDirty();
								task.setRemainingNonLaborUnits(Double.valueOf(returnNumber));						
			        			TextView timeLeftText = (TextView) rowLayout.getChildAt(2);
								timeLeftText.setText(CommonUtilities.getUnitsString(
										Double.valueOf(returnNumber),
												task.getHoursToDaysFactor().doubleValue()));
	                            timeLeftText.setContentDescription(
	                            		MessageFormat.format((String) getText(R.string.activity_list_accesibility),
											getText(R.string.remaining_nonlabour),
											CommonUtilities.getUnitsString(Double.valueOf(returnNumber),			task.getHoursToDaysFactor().doubleValue())) +
										(String) getText(R.string.tap));
	    						pressedButton.setClickable(true);
	    					}
	    						
                        	public void onCancelDialog() {
                        		pressedButton.setClickable(true);
	    					}
	    				});
								
						decimalNumberPickerFragment.setArguments(decimalNumberPickerFragmentBundle);
						decimalNumberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
  					  }
					});
		        }
		    }
			// Rows past the number of owner fields are hidden: with two fields, the time left and
			// remaining duration rows disappear.
			for (int i = ownerFields.size(); i < layouts.size(); i++) {
				layouts.get(i).setVisibility(View.GONE);
			}
		}
	
		if(isLockedProject) {
			findViewById(R.id.startStopButton).setEnabled(false);
		}
		// Users with timesheet access cannot enter assignment time spent here, so both value views
		// are disabled.
		if (hasTimeSheetAccess && task.isAssignment()) {
			actualUnitsText.setEnabled(false);
			actualUnitsValueText.setEnabled(false);
			actualUnitsText.setContentDescription(MessageFormat.format(
	            	(String) getText(R.string.activity_list_accesibility), getText(R.string.time_spent_text),
	            	timeSpentNullTextDes));
		}
		// Remaining duration cannot be edited for finished items or milestones.
		boolean isMilestone = "FinishMilestone".equals(activityType) || "StartMilestone".equals(activityType);
		if(isFinished || isMilestone) {
			remainingDurationlabelValue.setEnabled(false);
		}
        if (task.isAssignment()) {
            // Assignments also lock remaining duration until started, and time left when finished,
            // a milestone, not started, or under timesheet access without edit permission.
            if (isFinished || isMilestone || (!task.isStarted())) {
				remainingDurationlabelValue.setEnabled(false);
            }
            if(isFinished || isMilestone || (( hasTimeSheetAccess && !resourcesCanEditAsgnmtPctCmp) ||
        	( !task.isStarted()))) {
	            timeLeftText.setEnabled(false);
	            timeLeftText.setContentDescription(MessageFormat.format(
                		(String) getText(R.string.activity_list_accesibility),
                		getText(R.string.time_left_text), timeLeft));}
        } else {
        	// Update Manager
        	if(prjSetting.isTeamMemberCanStatusOtherResources()) {
    	        if(assignmentFields != null && assignmentFields.contains("ACTUAL_UNITS")){
    	        	int time_spent_labourPosition = ownerFields.indexOf("ACTUAL_LABOR_UNITS");
    	        	if (time_spent_labourPosition != -1 &&
	        			time_spent_labourPosition <= (layouts.size()-1)) {
    		        	View timeSpentTextType = layouts.get(time_spent_labourPosition).getChildAt(2);
    		        	View timeSpentValueTextType = layouts.get(time_spent_labourPosition).getChildAt(1);
    		        	if (timeSpentTextType instanceof TextView) {
    			        	layouts.get(time_spent_labourPosition).getChildAt(2).setEnabled(false);
    		        	} else if(timeSpentValueTextType instanceof TextView) {
    			        	layouts.get(time_spent_labourPosition).getChildAt(1).setEnabled(false);
    		        	}
    	        	} 
    	        }
    	        if(assignmentFields != null && assignmentFields.contains("REMAINING_UNITS")){
    	        	int timeLeftPosition = ownerFields.indexOf("REMAINING_LABOR_UNITS");
    	        	if (timeLeftPosition != -1 &&
	        			timeLeftPosition <= (layouts.size()-1)) {
    		        	View timeLeftTextType = layouts.get(timeLeftPosition).getChildAt(2);
    		        	View timLeftTextTypeValue = layouts.get(timeLeftPosition).getChildAt(1);
    		        	if (timeLeftTextType instanceof TextView) {
    			        	layouts.get(timeLeftPosition).getChildAt(2).setEnabled(false);
    		        	} else if(timLeftTextTypeValue instanceof TextView) {
    			        	layouts.get(timeLeftPosition).getChildAt(1).setEnabled(false);
    		        	}
    	        	} 
    	        }    		
    		}        	

        }

    	// Edit date function not avlaibale
        if(isLockedProject || !isStarted){
        	// Locked projects and items not started cannot edit dates or units from the fixed
        	// rows, so those views are disabled and their descriptions drop the tap hint.
        	findViewById(R.id.start_date_value).setEnabled(false);
        	startDateText.setContentDescription(startTextContentDesIniti);

		// Reset the content description for viewing
		finishDateText.setEnabled(false);
		timeLeftText.setEnabled(false);
		timeLeftText.setContentDescription(MessageFormat.format(
                		(String) getText(R.string.activity_list_accesibility),
                		getText(R.string.time_left_text), timeLeft));
		actualUnitsText.setEnabled(false);
		actualUnitsText.setContentDescription(MessageFormat.format(
                		(String) getText(R.string.activity_list_accesibility),
                		getText(R.string.actual_units_text_manager), timeSpentNullTextDes));
		remainingDurationlabelValue.setEnabled(false);
		remainingDurationlabelValue.setContentDescription(MessageFormat.format(
				(String) getText(R.string.activity_list_accesibility),
				getText(R.string.remaining_duration), remainingDuration));		}
		
		// Refreshes the child counts and hides the rows for features the server lacks.
		updateStepsCount();
		updateProjectCodesUDFsCount();
		if (getFeatureManager().supports(V832FeatureManager.V832SupportedFeature.RELATED_TASK))
			updateRelatedTasksCount();
		else {
			findViewById(R.id.related_task_label).setVisibility(View.GONE);
			findViewById(R.id.related_task_count).setVisibility(View.GONE);
			findViewById(R.id.arrow_related_tasks).setVisibility(View.GONE);
		}
		if (getFeatureManager().supports(V832FeatureManager.V832SupportedFeature.NOTEBOOK_TOPIC))
			updateNotebookTopicsCount();
		else {
			findViewById(R.id.notebook_topic_label).setVisibility(View.GONE);
			findViewById(R.id.notebel_topic_count).setVisibility(View.GONE);
			findViewById(R.id.arrow_notebook_topic).setVisibility(View.GONE);
		}
		if (getFeatureManager().supports(V840FeatureManager.V840SupportedFeature.DOCUMENT))
			updateDocumentsForTaskCount();
		else {
			findViewById(R.id.document_label).setVisibility(View.GONE);
			findViewById(R.id.document_count).setVisibility(View.GONE);
			findViewById(R.id.document_count_layout).setVisibility(View.GONE);
		}
		// Planned Units
		LinearLayout plannedUnitsLayout = (LinearLayout) findViewById(R.id.planned_units_layout);
		// Planned units appear only with the V1610 feature, the project flag set and a planned
		// value; otherwise the row's children are removed, leaving an empty layout.
		if(getFeatureManager().supports(V1610FeatureManager.V1610SupportedFeature.PLANNED_UNITS) && prjSetting != null && prjSetting.getTeammemberDisplayPlannedUnits() != null && task.getPlannedUnits() != null &&
				prjSetting.getTeammemberDisplayPlannedUnits()) {
			TextView planned_units_value = (TextView) findViewById(R.id.planned_units_value);
			TextView planned_units_label = (TextView) findViewById(R.id.planned_units_label);
			plannedUnitsLayout.setVisibility(View.VISIBLE);
			if(task.isAssignment()){
	        	// Assignments label the value as planned units, activities as planned labor units.
	        	planned_units_label.setText("Planned Units");
			}else {
				planned_units_label.setText("Planned Labor Unit");
			}
			planned_units_value.setText(CommonUtilities.getUnitsString(task.getPlannedUnits().doubleValue(), 
				task.getHoursToDaysFactor().doubleValue()));
			final String timePlanneUnits = CommonUtilities.getUnitsString(task.getPlannedUnits(),
					task.getHoursToDaysFactor());
			contentDes.append(",");
			contentDes.append(MessageFormat.format(
					(String) getText(R.string.activity_list_accesibility), getText(R.string.planned_active),
				timePlanneUnits));
		} else {
			if(plannedUnitsLayout.getChildCount() > 0) {
				plannedUnitsLayout.removeAllViews();
			}
		}
    	LinearLayout planed_details = (LinearLayout) findViewById(R.id.activity_description);
    	// The summary's spoken description gathers id, name, WBS, project, flag state and planned
    	// units collected above.
    	planed_details.setContentDescription(contentDes.toString());
    }


	private void enableDateFields()
	{
		// Restores each control's enabled state saved by disableDateFields; both buttons get the
		// copy style background whatever they had before.
		TextView edittext = findViewById(R.id.finish_date_value);
		TextView etvTime = findViewById(R.id.actual_units_value);
		TextView dependentTV = findViewById(R.id.remaining_units_value);
		TextView dependentTVT = findViewById(R.id.remaining_duration_value);
		TextView otherDateField = findViewById(R.id.actual_units_detail_value);

		dependentTVT.setEnabled(datesStateMap.get(R.id.remaining_duration_value));
		dependentTV.setEnabled(datesStateMap.get(R.id.remaining_units_value));
		etvTime.setEnabled(datesStateMap.get(R.id.actual_units_value));
		edittext.setEnabled(datesStateMap.get(R.id.finish_date_value));
		otherDateField.setEnabled(datesStateMap.get(R.id.actual_units_detail_value));
		startStopButton.setEnabled(datesStateMap.get(R.id.resumebutton));
		markInProgressButton.setEnabled(datesStateMap.get(R.id.edit_markInProgress));
		startStopButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_copy_style));
		markInProgressButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_copy_style));
		suspendDateValue.setEnabled(datesStateMap.get(R.id.suspend_date));
		resumeDateValue.setEnabled(datesStateMap.get(R.id.resume_date));
		constraintTypeValue.setEnabled(datesStateMap.get(R.id.constraint_type));
		constraintDateValue.setEnabled(datesStateMap.get(R.id.constraint_date));
	}



	private String[] getConstraintTypesArray() {
		// Returns the display names parallel to getConstraintTypeCodesArray for the task's
		// activity type; other or missing types give an empty array.
		String[] constrints;
		if (task.getActivityType() != null) {
			switch (task.getActivityType().toString()) {
				case "StartMilestone":
					constrints = constraintTypesStartMilestone;
					break;
				case "FinishMilestone":
					constrints = constraintTypesFinishMilestone;
					break;
				case "TaskDependent":
				case "ResourceDependent":
					constrints = constraintTypesTaskAndResource;
					break;
				default:
					constrints = new String[]{};
			}
		} else {
			constrints = new String[]{};
		}
		return constrints;
	}


	private String[] getConstraintTypeCodesArray() {
		// Returns constraint codes in the same order as the names and the spinner entries for the
		// activity type.
		String[] constraintTypeCodes;
		if (task.getActivityType() != null) {
			switch (task.getActivityType().toString()) {
				case "StartMilestone":
					constraintTypeCodes = constraintTypeCodesStartMilestone;
					break;
				case "FinishMilestone":
					constraintTypeCodes = constraintTypeCodesFinishMilestone;
					break;
				case "TaskDependent":
				case "ResourceDependent":
					constraintTypeCodes = constraintTypeCodesTaskAndResource;
					break;
				default:
					constraintTypeCodes = new String[]{};
			}
		} else {
			constraintTypeCodes = new String[]{};
		}
		return constraintTypeCodes;
	}

	private int getSelectedItem(String selected) {
		// Finds the index of a code in the type's code array, or 0 when absent: a task-dependent
		// activity with "CS_MEOB" gives 5, and an unknown code gives 0, the "NONE" entry.
		String[] codesArray = getConstraintTypeCodesArray();
		int iterator = 0;
		for (int i = 0; i < codesArray.length; i++) {
			if (codesArray[i].equals(selected)) {
				iterator = i;
			}
		}
		return iterator;
	}

	private RestRequestHandler getRestRequestHandler() {
		return getApplicationFactory().getRestRequestHandler();
	}


	private BaseApplicationSettingService getBaseApplicationSettingsService() {
		return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
	}


	private BaseGlobalApplicationSetting getGlobalApplicationSettingService() {
		return (BaseGlobalApplicationSetting) getApplicationFactory().getGlobalApplicationSettingService();
	}


	private ProjectCodeDAO getProjectCodeDAO() {
		return getApplicationFactory().getProjectCodeDAO();
	}


	private void getBLDatesForTask(String response){
		// Reads baseline start and finish from the JSON body and redraws the baseline rows. An
		// empty body changes nothing, a missing key throws JSONException and leaves the dates
		// unchanged, and an unparsable start also skips the finish. The loader is dismissed in
		// every case.
		try{

			if(response!=null&&!response.equals("")){
				JSONObject object=new JSONObject(response);
				String baselineStartDate=object.get("BaselineStartDate").toString();
				String baselineFinishDate=object.get("BaselineFinishDate").toString();
				try
				{
					task.setBaselineStartDate(sdf.parse(baselineStartDate));
					task.setBaselineFinishDate(sdf.parse(baselineFinishDate));
				}
				catch(ParseException e)
				{
					e.printStackTrace();
				}
				updateBLDatesLayout(); // To refresh baseline start and Baseline Finish dates with values retrieved from server.
			}}
		catch(JSONException e){
			//Do Nothing
		}finally {
			dismissLoader();
		}

	}

	private void loadBaselineDates()
	{
		if(showBLDates())
		{
			if(!task.isAssignment()){
				getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
						new BaselineDatesResponseHandler(this),
						RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.GET_ACTIVITY_BL_DATES.getRelativeURL()+"/"+task.getProjectObjectId()+"/"+task.getActivityObjectId()));
			}else{
				getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
						new BaselineDatesResponseHandler(this),
						RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.GET_ASSIGNMENT_BL_DATES.getRelativeURL()+"/"+task.getProjectObjectId()+"/"+task.getActivityObjectId()));

			}
		}
		else
		{
			markActivityInitialized();
		}
	}

	private void loadProjectCodesAndUdf() {
		// Requests project codes and UDFs only when the network is up; the project object id is
		// appended directly to the relative URL.
		if (NetworkUtils.networkAvailable()) {
			getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
					new CodesUdfResponseHandler(this), RestRequest.REST_REQUEST_TYPE.GET,
					RestRelativeURL.PROJECT_CODES_AND_UDF.getRelativeURL() + task.getProjectObjectId()));
		}
	}


	/**
	 * Passes the response body on to getCodesUdfResponseTasks.
	 */
	class CodesUdfResponseHandler extends DefaultRestResponseHandler {
		public CodesUdfResponseHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(RestResponse response) {
			getCodesUdfResponseTasks(response.getBody().toString());
		}
	}


	private void loadTaskSteps() {
		// Requests the activity's steps; the handler continues the load chain with related tasks.
		getRestRequestHandler().executeRequest(RestRequest.newInstance(this, new TaskStepsResponseHandler(this),
				RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.UPDATE_TASK_STEP.getRelativeURL() + "/" + task.getActivityObjectId()));
	}


    class TaskStepsResponseHandler extends DefaultRestResponseHandler {

        public TaskStepsResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess(RestResponse restResponse) {
            loadRelatedTasks();


            if (task.getSteps() == null || task.getSteps().isEmpty()) {
                updateSteps(restResponse.getBody().toString());
            } else {
                stepsLoaded = true;
            }
        }
    }


	private void loadRelatedTasks() {
		// Only servers with related-task support get the request; its handler continues with
		// documents.
		if (getFeatureManager().supports(V832FeatureManager.V832SupportedFeature.RELATED_TASK)) {
			getRestRequestHandler().executeRequest(RestRequest.newInstance(this, new RelatedTasksResponseHandler(this),
					RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.RELATED_TASKS.getRelativeURL() + "/" +
					task.getActivityObjectId()));
		}
	}


	class RelatedTasksResponseHandler extends DefaultRestResponseHandler {
		public RelatedTasksResponseHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(RestResponse response) {
			loadTaskDocuments();
			getRelatedTasks(response.getBody().toString());
		}
	}

	
	class BaselineDatesResponseHandler extends DefaultRestResponseHandler
	{
		public BaselineDatesResponseHandler(TeamMemberActivity activity)
		{
			super(activity);
		}

		@Override
		protected void onSuccess(RestResponse response)
		{
			getBLDatesForTask(response.getBody().toString());
			markActivityInitialized();
		}
	}

	
	private void loadStepUDFsFromDB()
	{
		SQLiteDatabase readDatabase = null;
		try {
			readDatabase = DAOUtil.getDatabase();
			Set<UserDefinedField> stepUdfs = getApplicationFactory().getStepUserDefinedFieldDAO().read(task.getProjectId(), readDatabase);
			task.setStepUDFs(stepUdfs);
		} catch (Exception e) {
		} finally {
			DAOUtil.close(readDatabase);
		}
	}

	
	private void loadTaskChildDataInOfflineOrDemoMode() {
		// Offline or demo load. In one non-exclusive transaction it reads the pending changes
		// merged per activity and assignment, lets them override stored notes, task fields, steps
		// and their UDFs, task UDFs and codes, and reads documents and related tasks from tables.
		// The loaded flags and loader are handled after the transaction closes; a DAO exception
		// closes the transaction and propagates first.
		List<TaskDocument> documents;
		SQLiteDatabase readDatabase = getApplicationFactory().getDatabaseManager().getDatabase();
		try {
			readDatabase.beginTransactionNonExclusive();
			Version serverAppVer = TeamMemberApplication.getApp().getAppVersions().getVersion(ApplicationVersionInfo.SupportedVersionType.SERVER_APP_VERSION);
			
			HashMap<String, String> consolidatedValues = getApplicationFactory().getPendingItemDAO().getConsolidatedJsonMap(this.task.getActivityObjectId().toString(), this.task.getAssignmentObjectId(), readDatabase);
			
			// Update task notes
			if (serverAppVer.compareTo(Version.getInstance(ApplicationVersionInfo.SupportedVersion.V840.toString())) > 0) {
				// Notes exist only on servers newer than 8.4; pending notebook JSON wins over
				// stored notes, and a parse failure leaves the notes as they were.
				if (consolidatedValues.containsKey("Notebook")) {
					String noteBookJson = consolidatedValues.get("Notebook");
					try {
						JSONArray array = new JSONArray(noteBookJson);
						int length = array.length();
						List<TaskNote> notes = new ArrayList<>();
						for (int i = 0; i < length; i++) {
							notes.add(new TaskNote(array.getJSONObject(i)));
						}
						updateTaskNotes(notes);
					} catch (Exception e) {
						//record not found in db or some other exception, do nothing
					}
				} else {
					List<TaskNote> notes = getApplicationFactory().getTaskNoteDAO().read(task.getActivityObjectId(), readDatabase);
					updateTaskNotes(notes);
				}
			}
			
			// update task
			if (consolidatedValues.containsKey("Task")) {
				String taskJsonStr = consolidatedValues.get("Task");
					try {
						// Pending task changes are applied onto the task one field at a time.
						JSONObject taskJson = new JSONObject(taskJsonStr);
						updatedTaskWithChanges(taskJson);
						
					} catch (Exception e) {
						// record not found in db or some other exception, do nothing
					}
			}
			
			// update steps
			Set<TaskStep> taskSteps = new HashSet<TaskStep>();
			Set<TaskUDF> stepUdfsSet = new HashSet<TaskUDF>();
			// Pending steps and step UDFs replace stored ones as a pair; without pending steps
			// both come from the tables. A parse failure keeps whatever was parsed before it.
			if (consolidatedValues.containsKey("Steps")) {
				String taskStepJson = consolidatedValues.get("Steps");
				try {
					JSONArray taskStepsArray = new JSONArray(taskStepJson);
					int taskStepsArraySize = taskStepsArray.length();
					for (int i = 0; i < taskStepsArraySize; i++) {
						taskSteps.add(new TaskStep(taskStepsArray.getJSONObject(i)));
					}
				} catch (Exception e) {
				}
		
				String stepUdfJson=null;
				if (consolidatedValues.containsKey("StepUDFs")) {
					stepUdfJson = consolidatedValues.get("StepUDFs");
					try {
						JSONArray stepUdfArray = new JSONArray(stepUdfJson);
						int taskStepsUdfSize = stepUdfArray.length();
						for (int i = 0; i < taskStepsUdfSize; i++) {
							stepUdfsSet.add(TaskUDF.newInstance(stepUdfArray.getJSONObject(i)));
						}
					} catch (Exception e) {
					}
				}
				
			} else {
				taskSteps = getApplicationFactory().getTaskStepDAO().read(task.getActivityObjectId(), readDatabase);
				stepUdfsSet = getApplicationFactory().getStepUDFDAO().read(task.getActivityObjectId(), readDatabase);
			}
			
			// Attaches to each step the UDFs whose step id equals the step's object id; every step
			// is compared with every UDF.
			for (TaskStep step : taskSteps) {
				List<TaskUDF> udfs = new ArrayList<TaskUDF>();
				for (TaskUDF udf : stepUdfsSet) {
					if (udf.getStepId().equals(step.getObjectId())) {
						udfs.add(udf);
					}
				}
				step.setStepUDFs(udfs);
			}
			// Original and current steps share the same set object here.
			task.setOriginalSteps(taskSteps);
			task.setSteps(taskSteps); // update steps
			updateStepsCount(); // update steps count
			
			// update docs
			documents = getApplicationFactory().getTaskDocumentDAO().read(task.getActivityObjectId(), readDatabase);
			List<TaskDocument> projectDocs = new ArrayList<TaskDocument>();
			List<TaskDocument> wpDocs = new ArrayList<TaskDocument>();
			// Documents of type CR_DOCS count as project documents; every other type counts as a
			// work product document.
			for (TaskDocument tDoc: documents) {
				if (tDoc.getDocumentType().equals(DocumentType.CR_DOCS)) {
					projectDocs.add(tDoc);
				} else {
					wpDocs.add(tDoc);
				}
			}
			((V832Task) task).setProjectDocuments(projectDocs); // update project docs
			((V832Task) task).setWpDocuments(wpDocs); // update work product docs
			updateDocumentsForTaskCount(); // update docs count
			
			// update related tasks
			List<RelatedTask> relTasks = getApplicationFactory().getRelatedTaskDAO().read(task.getActivityObjectId(), readDatabase);
			// Related tasks are split by isPredecessor and appended, swapping in a LinkedList for
			// the empty sentinel; the count stored on the task is the sum of both lists.
			for (RelatedTask relTask : relTasks) {
				if (relTask.isPredecessor()) {
					if (predecessors.isEmpty())
						predecessors = new LinkedList<RelatedTask>();
					predecessors.add(relTask);
				} else {
					if (successors.isEmpty())
						successors = new LinkedList<RelatedTask>();
					successors.add(relTask);
				}
			}
			//reset the related task count for the task
			((V832Task) task).setRelatedTaskCount(successors.size() + predecessors.size());
			updateRelatedTasksCount();
			// update task udfs
			if (consolidatedValues.containsKey("Udf")) {
				// Pending UDF values replace the task's UDFs; if the JSON array itself cannot be
				// parsed, null is stored.
				String taskUdfJson = consolidatedValues.get("Udf");
				Set<TaskUDF> taskUdfSet = null;
				try {
					JSONArray taskUdfArray = new JSONArray(taskUdfJson);
					int taskUdfArraySize = taskUdfArray.length();
					taskUdfSet = new HashSet<TaskUDF>();
					for (int i = 0; i < taskUdfArraySize; i++) {
						taskUdfSet.add(TaskUDF.newInstance(taskUdfArray.getJSONObject(i)));
					}
				} catch (Exception e) {
				}
				task.setTaskUdfs(taskUdfSet);
			}

			// update task codes
			if (consolidatedValues.containsKey("Codes")) {
				// Pending codes replace the task's codes in the same way, or null when the array
				// cannot be parsed.
				String taskCodesJson = consolidatedValues.get("Codes");
				Set<TaskCode> taskCodes = null;
				try {
					JSONArray taskCodesArray = new JSONArray(taskCodesJson);
					taskCodes = new HashSet<TaskCode>();
					int taskCodesArraySize = taskCodesArray.length();
					for (int i = 0; i < taskCodesArraySize; i++) {
						taskCodes.add(new TaskCode(taskCodesArray.getJSONObject(i)));
					}
				} catch (Exception e) {
				}
				task.setTaskCodes(taskCodes);
			}
			readDatabase.setTransactionSuccessful();
		} finally {
			DAOUtil.endTransactionAndClose(readDatabase);
		}
		stepsLoaded = true; // set steps, udfs, docs are loaded and available
		docsLoaded = true;
		relatedTaskLoaded = true;
		dismissLoader();
	}


	private void loadTaskChildDataWhenOnline() {
		// When online
		Version serverAppVer = TeamMemberApplication.getApp().getAppVersions().getVersion(ApplicationVersionInfo.SupportedVersionType.SERVER_APP_VERSION);
		if (serverAppVer.compareTo(Version.getInstance(ApplicationVersionInfo.SupportedVersion.V840.toString())) > 0) {
			V832Task _task = (V832Task) task;
			getApplicationFactory().getTaskNoteService().retrieve(_task.getActivityObjectId(), new TaskNotesLoadHandler(this));
		} else {
			// load task steps, related tasks and task documents
			loadTaskSteps();
		}
	}


	private void refreshChildData() {
		// Activities whose assignment data is already downloaded, and whose project does not let
		// members status other resources, load child data directly; otherwise the other
		// assignments are fetched first and their handler starts the child load. Assignments load
		// directly.
		boolean assignmentDataDownloaded = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
				.getBoolean("assignmentDataDownloaded", false);
		if(task.getAssignmentObjectId()==null){
			if (assignmentDataDownloaded && (prjSetting == null || !prjSetting.isTeamMemberCanStatusOtherResources())) {
				loadTaskChildDataWhenOnline();
			}else{
				BaseOtherResourceAssignmentService.getInstance().retrieve(String.valueOf(task.getActivityObjectId()), new OtherAssignmentHandler(this, false));
			}
		}else{
			loadTaskChildDataWhenOnline();
		}
	}


	private void saveActivityData(boolean reloadTaskAfterSave) {
		// Validation order: finish before start, then for activities suspend not after start, then
		// resume not after suspend. The first failure shows its message and nothing is saved;
		// otherwise constraints are normalized and the task goes to the service.
		if (compareDate()) {
			if (compareDate()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.dates_compare_error))
						.setCancelable(true)
						.setPositiveButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} else if (!task.isAssignment() && compareSuspendDate()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.end_date_greater))
					.setCancelable(true)
					.setPositiveButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else if (!task.isAssignment() && compareResumeDate()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.start_date_lesser))
					.setCancelable(true)
					.setPositiveButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			saveLoader.show();
			((BaseTaskService) getTaskService()).setLoadingDialog(saveLoader);
			Date constraintDate = null;
			// Activities without CONSTRAINT_TYPE in owner fields are sent with type NONE and no
			// date; with it, setPrimaryConstraintData fills a missing date from the spinner
			// choice.
			if (!task.isAssignment()) {
				if (!isPrimaryConstraintsEnabled()) {
					task.setConstraintDate(null);
					task.setConstraintType("NONE");
				} else {
					setPrimaryConstraintData();
				}
			} else {
				// assignments are sent without a constraint type and with a fixed placeholder date
				task.setConstraintType("NONE");
				try {
					constraintDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				task.setConstraintDate(constraintDate);
			}
			// The handler receives reloadTaskAfterSave, which decides whether completeSaving goes
			// to the assignment list or to the activity list.
			getTaskService().updateTask(task, new TaskUpdateHandler(this, reloadTaskAfterSave), isStartDateTimeUpdated, isEndDateTimeUpdated);
		}
	}


	class TaskNotesLoadHandler extends AbstractDataLoadHandler<List<TaskNote>> {
		
		public TaskNotesLoadHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		public void dataLoaded(List<TaskNote> dataList) {
			loadTaskSteps();
			updateTaskNotes(dataList);
		}
	}


 
	class ContentRepositoryResponseHandler implements
			RestResponseHandler {
		private Uri fileuri;

		public ContentRepositoryResponseHandler(Uri uri) {
			fileuri = uri;
		}

		@Override
		public void handleResponse(RestResponse response) {
			// Any body other than the text "true" means the repository cannot take the upload;
			// servers with the error-handling feature show the fixed message, older ones the
			// document upload string.
			if (response.getBody().toString().trim().equals("true")) {
				checkContentRepository(fileuri, false);
			} else {
				if (getFeatureManager().supports(
						V1610FeatureManager.V1610SupportedFeature.DOCUMENT_UPLOAD_ERROR_HANDLING)) {
					Toast.makeText(UpdateActivity.this,
							"The content repository is down or not configured properly, please contact the administrator",
							Toast.LENGTH_LONG).show();
				} else {
					Context context = UpdateActivity.this.context;
					Toast.makeText(context,
							context.getString(R.string.document_upload_success),
							Toast.LENGTH_LONG).show();
				}

			}

		}

	}


	@Deprecated
	public void attachPhoto(final Uri fileuri) {
		// Outside demo mode the repository is checked first and ContentRepositoryResponseHandler
		// starts the upload; demo mode goes straight to the local path, which sends nothing.
		if (!isDemoModeLogin()) {
			getRestRequestHandler().executeRequest(
					RestRequest.newInstance(this,
							new ContentRepositoryResponseHandler(fileuri),
							RestRequest.REST_REQUEST_TYPE.GET,
							RestRelativeURL.CHECK_CONTENT_REPO.getRelativeURL()));
		} else {
			checkContentRepository(fileuri, true);
		}
	}


	private boolean storeProjectCodes(final Set<ProjectCode> projectCodeSet,
									  final long projectID) {
		boolean result = false;
		if (!projectCodeSet.isEmpty()) {
			SQLiteDatabase database = DAOUtil.getDatabase();
			database.beginTransactionNonExclusive();
			try {
				result = getApplicationFactory().getProjectCodeDAO().create(
						new HashSet<ProjectCode>(projectCodeSet), database);
				if (result) {
					database.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				new StringBuilder().append(
						"Error while storing project codes for Project ").append(
								projectID);
			} finally {
				DAOUtil.endTransactionAndClose(database);
			}
		}
		return result;
	}


	private boolean storeProjectUDFs(final Set<ProjectUDF> projectUDFSet,
			final long projectID) {
		boolean result = false;
		if (!projectUDFSet.isEmpty()) {
			SQLiteDatabase database = DAOUtil.getDatabase();
			database.beginTransactionNonExclusive();
			try {
				result = getApplicationFactory().getProjectUDFDAO().create(
						new HashSet<ProjectUDF>(projectUDFSet), database);
				if (result) {
					database.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				new StringBuilder().append(
						"Error while storing project UDFs for Project ").append(
								projectID);
			} finally {
				DAOUtil.endTransactionAndClose(database);
			}
		}
		return result;
	}


	private boolean storeStepUDFs(final Set<TaskUDF> projectUDFSet,
								  final long taskObjectID) {
		boolean result = false;
		if (!projectUDFSet.isEmpty()) {
			SQLiteDatabase database = DAOUtil.getDatabase();
			database.beginTransactionNonExclusive();
			try {
				getApplicationFactory().getStepUDFDAO().delete(taskObjectID,
						database);
				result = getApplicationFactory().getStepUDFDAO().create(
						new HashSet<>(projectUDFSet), database);
				if (result) {
					database.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				new StringBuilder().append(
						"Error while storing step udfs for Task ").append(
								taskObjectID);
			} finally {
				DAOUtil.endTransactionAndClose(database);
			}
		}
		return result;
	}


	private boolean storeTaskSteps(final Set<TaskStep> steps,
								   final long taskObjectID) {
		boolean result = false;
		if (!steps.isEmpty()) {
			SQLiteDatabase database = DAOUtil.getDatabase();
			database.beginTransactionNonExclusive();
			try {
				getApplicationFactory().getTaskStepDAO().delete(taskObjectID,
						database);
				result = getApplicationFactory().getTaskStepDAO().create(
						new HashSet<>(steps), database);
				if (result) {
					database.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				new StringBuilder().append("Error while storing steps for Task ")
						.append(taskObjectID);
			} finally {
				DAOUtil.endTransactionAndClose(database);
			}
		}
		return result;
	}

	private void updateDocumentsForTaskCount() {

		// Sums project and work product documents; zero hides the divider and row, otherwise the
		// count is shown in the device locale.
		int docCount = ((V832Task) task).getProjectDocuments().size()
				+ ((V832Task) task).getWpDocuments().size();
		TextView docCountTextView = findViewById(R.id.notebook_topic_label);
		if (docCount == 0) {
			findViewById(R.id.searchBarListDivider)
					.setVisibility(View.GONE);
			findViewById(R.id.pending_stepName_layout).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.searchBarListDivider)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.pending_stepName_layout).setVisibility(
					View.VISIBLE);
			docCountTextView.setText(String.valueOf(nf.format(docCount)));
		}
	}

	private void updateNotebookTopicsCount() {
 		// Shows the notebook count, hiding the row and its button when there are no notes.
 		int notebookCount = ((V832Task) task).getTaskNotes().size();
		TextView notebookCountTextView = findViewById(R.id.document_count);
		if (notebookCount == 0) {
			findViewById(R.id.activity_prjudf).setVisibility(
					View.GONE);
			findViewById(R.id.stepDetailsBtn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.activity_prjudf).setVisibility(
					View.VISIBLE);
			findViewById(R.id.stepDetailsBtn).setVisibility(View.VISIBLE);
			notebookCountTextView.setText(String.valueOf(nf.format(notebookCount)));
		}
	}

	private void updateProjectCodesUDFsCount() {
		TextView projCodesUDFCountTxtView = findViewById(R.id.proj_codes_udfcount_txt_view);
		// Nothing changes unless both sets are loaded. Rows are hidden on a total of zero and
		// shown otherwise.
		if(projectCodeSet != null && projectUDFSet != null) {
			// Example: 3 codes and 2 UDFs show "5" and make both rows visible.
			int projCodesUDFCount = projectCodeSet.size() + projectUDFSet.size();
			projCodesUDFCountTxtView.setText(String.valueOf(nf.format(projCodesUDFCount)));
			if ((projectCodeSet.size() + projectUDFSet.size()) == 0) {
				findViewById(R.id.commentCreateLayout).setVisibility(View.GONE);
				findViewById(R.id.coded_udf_values).setVisibility(View.GONE);
			} else {
				findViewById(R.id.commentCreateLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.coded_udf_values).setVisibility(View.VISIBLE);
			}
		}

	}

	private void updateRelatedTasksCount() {
		// Shows the related task count stored on the task, hiding the icon and row when it is
		// zero.
		TextView relatedTaskCountTextView = findViewById(R.id.task_steps);
		if (((V832Task)task).getRelatedTaskCount() == 0) {
			findViewById(R.id.stepImg).setVisibility(View.GONE);
			findViewById(R.id.earlyStartDate).setVisibility(View.GONE);
		} else {
			findViewById(R.id.stepImg).setVisibility(View.VISIBLE);
			findViewById(R.id.earlyStartDate).setVisibility(View.VISIBLE);
			relatedTaskCountTextView.setText(String.valueOf(nf.format(((V832Task)task).getRelatedTaskCount())));
 		}
	}


	/**
	 * Fills in the constraint date from the selected constraint type when the
	 * task has no constraint date yet. Jan-01-4019 stands for an empty date.
	 */
	private void setPrimaryConstraintData() {
		String[] constraintTypeCodesArray = getConstraintTypeCodesArray();
		// A "None" type without a date is stored as "NONE" with no date, and a real date is kept.
		// For a missing or placeholder date the spinner text decides: unless it matches one of two
		// resource strings, a cleared date stores type index 0 with the placeholder, start-based
		// types copy the start date and finish-based types the finish date; the two matching
		// strings store the placeholder.
		if ("None".equalsIgnoreCase(task.getConstraintType())
				&& task.getConstraintDate() == null) {
			task.setConstraintDate(null);
			task.setConstraintType("NONE");
		} else if (task.getConstraintDate() == null
				|| dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019")) {
			String selectedType = constraintTypeValue.getSelectedItem().toString();
			if (!selectedType.equalsIgnoreCase(getResources().getString(R.string.update_activity_text_7))
					&& !selectedType.equalsIgnoreCase(getResources().getString(R.string.update_activity_text))) {
				if (isCleared) {
					task.setConstraintType(constraintTypeCodesArray[0]);
					try {
						Date emptyDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
						task.setConstraintDate(emptyDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					constraintDateValue.setText("");
					constraintDateValue.setEnabled(false);
				} else if (selectedType.equalsIgnoreCase(getResources().getString(R.string.update_activity_text_9))
						|| selectedType.equalsIgnoreCase(getResources().getString(R.string.update_activity_text_11))
						|| selectedType.equalsIgnoreCase(getResources().getString(R.string.update_activity_text_10))
						|| selectedType.equalsIgnoreCase(getResources().getString(R.string.update_activity_text_6))) {
					// start based constraint types take the start date
					task.setConstraintDate(task.getStartDate());
					constraintDateValue.setText(dateFormat.format(task.getStartDate()));
				} else if (selectedType.equalsIgnoreCase(getResources().getString(R.string.update_activity_text_2))
						|| selectedType.equalsIgnoreCase(getResources().getString(R.string.update_activity_text_4))
						|| selectedType.equalsIgnoreCase(getResources().getString(R.string.update_activity_text_3))
						|| selectedType.equalsIgnoreCase(getResources().getString(R.string.update_activity_text_5))) {
					// finish based constraint types take the finish date
					task.setConstraintDate(task.getFinishDate());
					constraintDateValue.setText(dateFormat.format(task.getFinishDate()));
				}
			} else {
				try {
					Date emptyDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
					task.setConstraintDate(emptyDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				constraintDateValue.setText("");
				constraintDateValue.setEnabled(false);
			}
		}
	}


	private boolean showBLDates() {
		// Same version parsing as canEnableClearForStart with a threshold of 20.11: "20.11.0" and
		// "21.1.0" return true, "20.10.0" and "19.12.0" return false.
		String serverVersion = ServerVersionInfo.getServerVersion();
		int firstIndex = serverVersion.indexOf(".");
		int major = Integer.valueOf(serverVersion.substring(0, firstIndex));
		// BL dates are available from version 20.11
		if (major <= 20) {
			if (major == 20) {
				String minorAndRevision = serverVersion.replaceAll("20.", "");
				int minor = Integer.valueOf(minorAndRevision.substring(0,
						minorAndRevision.indexOf(".")));

				if (minor < 11) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}


	private void updateBLDatesLayout() {
		
		TextView baseLineStartDate = (TextView) findViewById(R.id.base_line_start_date);
		TextView baseLineFinishDate = (TextView) findViewById(R.id.base_line_finish_date);
		LinearLayout baseLineStartDateLayout = (LinearLayout) findViewById(R.id.base_line_start_date_layout);
		LinearLayout baseLineFinishDateLayout = (LinearLayout) findViewById(R.id.base_line_finish_date_layout);
 		if (prjSetting != null
				&& prjSetting.getTeamMemberDisplayBaselineDatesFlag() != null) {
			if (prjSetting.getTeamMemberDisplayBaselineDatesFlag().booleanValue()) {
				if (task.getBaselineStartDate() != null
						&& task.getBaselineFinishDate() != null) {
 
					baseLineStartDateLayout.setVisibility(View.VISIBLE);
					baseLineFinishDateLayout.setVisibility(View.VISIBLE);
					String labelBLStartDate = UpdateActivity.this
							.getText(R.string.baseline_start_date)
							.toString();
					String labelBLFinishDate = UpdateActivity.this
							.getText(R.string.start_by)
							.toString();
					baseLineStartDate.setText(dateFormat.format(task
							.getBaselineStartDate()));
					baseLineStartDate.setEnabled(false);
					baseLineStartDate
							.setContentDescription(MessageFormat.format(
									(String) UpdateActivity.this
											.getText(R.string.activity_accesibility),
									labelBLStartDate, baseLineStartDate.getText().toString()));
					baseLineFinishDate.setText(dateFormat.format(task
							.getBaselineFinishDate()));
					baseLineFinishDate.setEnabled(false);
					baseLineFinishDate
							.setContentDescription(MessageFormat.format(
									(String) UpdateActivity.this
											.getText(R.string.activity_accesibility),
									labelBLFinishDate, baseLineFinishDate.getText().toString()));
				}else{
					baseLineStartDateLayout.setVisibility(View.GONE);
					baseLineFinishDateLayout.setVisibility(View.GONE);
				}
			}else{
				baseLineStartDateLayout.setVisibility(View.GONE);
				baseLineFinishDateLayout.setVisibility(View.GONE);
			}
		}else{
			baseLineStartDateLayout.setVisibility(View.GONE);
			baseLineFinishDateLayout.setVisibility(View.GONE);
		}
	}


		private void showData() {
			// Reminder path: takes the task from the notification intent. A logged-out user is
			// sent to authentication and the screen finishes; the notification is cancelled in
			// both cases, since finish returns, so mNM must already be set.
			task = (BaseTask) intent.getSerializableExtra("remind_this_task");
			notificationID = intent.getIntExtra("notificationID", NOTIFICATION_TASK);
			if(getUserAccessRelatedPreferences().getBoolean("isUserLogout",false)){
				requestUserAuthenticationFromTaskReminder(task);
				finish();
			}
			mNM.cancel(notificationID);
		}


		private void updatedTaskWithChanges(JSONObject jsObj) {
			// Copies each key present in the pending-change JSON onto the task; dates use the
			// shared server format, and an unparsable date skips only that field. Any other
			// exception, such as a value of the wrong type, stops the remaining keys.
			try {	
				if (jsObj.has("completed")) {
					task.setCompleted(jsObj.getBoolean("completed"));
				}
				if(jsObj.has("started"))
				{
					task.setStarted(jsObj.getBoolean("started"));
				}
				if(jsObj.has("actualStartDate"))
				{
					try {
						task.setActualStartDate(sdf.parse(jsObj.getString("actualStartDate")));
					} catch (ParseException e) {

					}
				}
				if (jsObj.has("actualFinishDate")) {
					try {
						task.setActualFinishDate(sdf.parse(jsObj.getString("actualFinishDate")));
					} catch (ParseException e) {
					}

				}
				if (jsObj.has("remainingEarlyFinishDate")) {
					try {
						task.setRemainingEarlyFinishDate(sdf.parse(jsObj.getString("remainingEarlyFinishDate")));
					} catch (ParseException e) {
					}

				}
				if(jsObj.has("flagged"))
				{
					task.setFlagged(jsObj.getBoolean("flagged"));
				}
				if(jsObj.has("actualUnits"))
				{
					task.setActualUnits(jsObj.getDouble("actualUnits"));
				}
			if(jsObj.has("remainingUnits"))
			{
			task.setRemainingUnits(jsObj.getDouble("remainingUnits"));

			}
			if(jsObj.has("remainingDuration"))
			{
				task.setRemainingDuration(jsObj.getDouble("remainingDuration"));
				
			}
			if(jsObj.has("remainingNonLaborUnits"))
			{
				task.setRemainingNonLaborUnits(jsObj.getDouble("remainingNonLaborUnits"));
			}
			if(jsObj.has("percentComplete"))
			{
				task.setPercentComplete(jsObj.getDouble("percentComplete"));
			}
			if (jsObj.has("suspendDate")) {
				try {
					task.setSuspendDate(sdf.parse(jsObj.getString("suspendDate")));
				} catch (ParseException e) {
			}
			}
				if (jsObj.has("resumeDate")) {
				try {
					task.setResumeDate(sdf.parse(jsObj.getString("resumeDate")));
				} catch (ParseException e) {
			}
			}
			if(jsObj.has("constraintType"))
			{
				task.setConstraintType(jsObj.getString("constraintType"));
			}
			if(jsObj.has("constraintDate"))
			{
				try {
					task.setConstraintDate(sdf.parse(jsObj.getString("constraintDate")));
				} catch (ParseException e) {
				}
			}
			if (jsObj.has("critical")) {
				task.setCritical(jsObj.getBoolean("critical"));
 				new StringBuilder().append("changeset_critical==>").append(jsObj.getBoolean("critical"));
			}
 			} catch (Exception e) {
 			}
		}


		private void updateTaskNotes(List<TaskNote> taskNotes) {
			// Stores the notes and refreshes their count; the loader is dismissed even when that
			// throws.
			try {
				((V832Task) task).setTaskNotes(taskNotes);
				updateNotebookTopicsCount();
			} finally {
				dismissLoader();
			}
		}


		/**
		 * Sets the toolbar as the action bar and sets its title.
		 */
		private void setupActionBar() {

			// Runs again after each setView, because the new layout brings a new toolbar.
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar_trial_activity));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeActionContentDescription(R.string.update_details);

		}


		public void buttonClicked(String buttonName) {
			// Performs an action after an out-of-sequence check has passed or been confirmed.
			// "markInProgress" reopens the item with the same rules as markInProgress;
			// "markComplete" and "startClicked" open the start or finish picker, except that a
			// suspended activity without a resume date gets the rejection alert.
			if (buttonName.equalsIgnoreCase("markInProgress")) {
				new Bundle().putBoolean("showTime", showtime);
				Date currentDate = new Date();
				TextView actualFinishTV = (TextView) findViewById(R.id.finish_date_value);
				TextView actualFinishLabel = (TextView) findViewById(R.id.finish_date_label);
				TextView actualStartTV = (TextView) findViewById(R.id.start_date_value);
				TextView actualStartLabel = (TextView) findViewById(R.id.start_date_label);
				((TextView) findViewById(R.id.project_status_text)).setText(BaseTask.ActivityStatus.IN_PROGRESS.toString());
				String activityType;
				if (task.getActivityType() == null) {
					activityType = "";
				} else {
					activityType = task.getActivityType().name();
				}
				boolean allowed;
				boolean hasAssignment;
				// Activities can always be reopened here; assignments only when
				// markInProgressAllowed agrees, which also refreshes isReviewRequired.
				if (task.getAssignmentObjectId() == null) {
					allowed = true;
					hasAssignment = false;
				} else {
					allowed = markInProgressAllowed();
					hasAssignment = true;
				}
				if (!allowed) {
					showErrorAlert(R.string.NETWORK_UNAVAILABLE_MSG);
					return;
				}
				markActivityDirty();
				timeLeftLayout.setEnabled(true);
				remainingDurationlayout.setEnabled(true);
				if (hasAssignment) {
					task.setCompleted(Boolean.FALSE);
					// Assignments needing review get a remaining early finish. With no finish
					// shown it is the remaining early start when not after now, else now, or the
					// activity actual finish is set to now when no early start exists. With a
					// finish shown it is the later of planned finish and actual start: finish Mar
					// 10 and start Mar 12 give Mar 12.
					if (isReviewRequired) {
						if (actualFinishTV.getText().toString().equals("")) {
							if (task.getRemainingEarlyStartDate() != null) {
								if (!task.getRemainingEarlyStartDate().after(currentDate)) {
									task.setRemainingEarlyFinishDate(task.getRemainingEarlyStartDate());
								} else {
									task.setRemainingEarlyFinishDate(currentDate);
								}
							} else {
								((V832Task) task).setActivityActualFinishDate(currentDate);
							}
						} else {
							Date laterDate = task.getFinishDate().after(task.getActualStartDate())
									? task.getFinishDate() : task.getActualStartDate();
							task.setRemainingEarlyFinishDate(new Date(laterDate.getTime()));
							isEndDateTimeUpdated = true;
						}
					} else if (!actualFinishTV.getText().toString().equals("")) {
						task.setRemainingEarlyFinishDate(task.getActualFinishDate());
					}
					task.setActualFinishDate(null);
					actualFinishTV.setText("");
					actualFinishTV.setEnabled(true);
					actualFinishLabel.setText(R.string.remainLatestFinish);
				} else {
					// Activities needing review: non-start milestones clear the activity actual
					// finish and choose an early finish by the same rule, then free the finish
					// date; start milestones clear the actual start instead and take now as the
					// early start when none is shown.
					if (isReviewRequired) {
						if (!"StartMilestone".equals(activityType)) {
							((V832Task) task).setActivityActualFinishDate(null);
							if (actualFinishTV.getText().toString().equals("")) {
								if (task.getRemainingEarlyStartDate() != null) {
									if (!task.getRemainingEarlyStartDate().after(currentDate)) {
										task.setRemainingEarlyFinishDate(task.getRemainingEarlyStartDate());
									} else {
										task.setRemainingEarlyFinishDate(currentDate);
									}
								} else {
									((V832Task) task).setActivityActualFinishDate(currentDate);
								}
							}
							actualFinishTV.setText("");
							actualFinishTV.setEnabled(true);
							actualFinishLabel.setText(R.string.remainLatestFinish);
						} else {
							task.setActualStartDate(null);
							if (actualStartTV.getText().toString().equals("")) {
								task.setRemainingEarlyStartDate(currentDate);
							}
							actualStartTV.setText("");
							actualStartTV.setEnabled(true);
							actualStartLabel.setText(R.string.planed_start_date);
						}
					} else if (!"StartMilestone".equals(activityType)) {
						((V832Task) task).setActivityActualFinishDate(null);
						if (!actualFinishTV.getText().toString().equals("")) {
							task.setRemainingEarlyFinishDate(task.getActualFinishDate());
						}
						actualFinishTV.setText("");
						actualFinishTV.setEnabled(false);
						actualFinishLabel.setText(R.string.remainLatestFinish);
					} else {
						task.setActualStartDate(null);
						if (!actualStartTV.getText().toString().equals("")) {
							task.setRemainingEarlyStartDate(task.getActualStartDate());
						}
						actualStartTV.setText("");
						actualStartTV.setEnabled(true);
						actualStartLabel.setText(R.string.planed_start_date);
					}
					task.setCompleted(Boolean.FALSE);
				}
				markInProgressButton.setVisibility(View.GONE);
				startStopButton.setVisibility(View.VISIBLE);
			} else if (buttonName.equals("markComplete") || buttonName.equals("startClicked")) {
				// a suspended activity needs a resume date before it can be started or completed
				if (!task.isAssignment() && ServerVersionInfo.isServerVersion21()
						&& isSuspendAndResumeDateEnabled()
						&& task.getSuspendDate() != null
						&& !dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
					if (task.getResumeDate() != null
							&& !dateFormat.format(task.getResumeDate()).equals("Jan-01-4019")) {
						enableStartStop();
					} else {
						showErrorAlert(R.string.alert_rejected);
					}
				} else {
					enableStartStop();
				}
			}
		}


		public boolean compareResumeDate() {
			// Returns true, which blocks the save, when the shown resume date is on or before the
			// suspend date. Blank text makes Date(String) throw, which returns false, so missing
			// dates pass.
			try {
				String resumeDate, finishDate_Str;
				TextView resumeDateTxt = (TextView) findViewById(R.id.resume_date_value);
				TextView finishDate = (TextView) findViewById(R.id.suspend_date_value);
				resumeDate = resumeDateTxt.getText().toString();
				finishDate_Str = finishDate.getText().toString();
				Date parsedResumeDate = new Date(resumeDate);
				Date parsedFinishDate = new Date(finishDate_Str);
 
				if (finishDate_Str.equals("01-01-4019")) {
					return true;
				} else if (parsedResumeDate.getTime() <= parsedFinishDate.getTime()) {
					return true;
				} else {
					return false;
				}
 			} catch (Exception e) {
				e.getStackTrace();
				return false;
			}
		}


		public boolean compareSuspendDate() {
			// Returns true, which blocks the save, when the shown suspend date is on or before the
			// start date; blank or unparsable text returns false.
			try {
				String compareFirstDate, compareSecondDate;
 				TextView compOutDageTxt = (TextView) findViewById(R.id.start_date_value);
				TextView compOutDageTxt1 = (TextView) findViewById(R.id.suspend_date_value);
				compareFirstDate = compOutDageTxt.getText().toString();
				compareSecondDate = compOutDageTxt1.getText().toString();
				Date firstDate = new Date(compareFirstDate);
				Date secondDate = new Date(compareSecondDate);
				if(compareSecondDate.equals("01-01-4019")){
					return true;
				}else if (secondDate.getTime() <= firstDate.getTime()) {
					return true;
				} else {
					return false;
				}
 			} catch (Exception e) {
				e.getStackTrace();
				return false;
			}
		}


		public void completeSaving(boolean canRetrieve) {
			// With canRetrieve the other assignments are fetched and their handler opens the
			// assignment list; otherwise the loader closes, the result is OK and the activity list
			// is started.
			if (canRetrieve) {
                BaseOtherResourceAssignmentService.getInstance().retrieve(String.valueOf(task.getActivityObjectId()),
						new OtherAssignmentHandler(this,true));
			} else {
				
				saveLoader.dismiss();
				setResult(RESULT_OK);
				Intent listActivities = new Intent(
						getApplicationContext(),
						ListActivitiesActivity.class);
				startActivity(listActivities);
				finish();
			}
		}


	public void constraintDateClicked(final View view) {
		// Opens a date picker with a clear button for the constraint date. Picking stores the
		// date; clearing stores the placeholder date 01-01-4019 and sets isCleared, which
		// setPrimaryConstraintData turns into the first code of the type.
		Bundle hmPckVal = new Bundle();
		hmPckVal.putBoolean("showTime", showtime);
		hmPckVal.putSerializable("needClearButton", true);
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

		// Start path, for items not started and not milestones: suggests the planned start when
		// already past, otherwise now adjusted by the start-date setting. Finish path, for started
		// non-milestones not completed and for every milestone: suggests the planned finish when
		// past, otherwise now, between actual start and now.
		final Bundle dpstartprogress = new Bundle();
		dpstartprogress.putBoolean("showTime", showtime);
		Calendar now = Calendar.getInstance();
		String tasktype = "";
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
				// The setting applies only when the task has holiday exceptions and today is not
				// one of them. "Start of day" moves the suggestion to today's midnight; "Calendar"
				// takes the day's work-hours entry, keyed DAY_OF_WEEK - 1 so Sunday is 0, and
				// reads the part before "-" as hour.digit, so "8.5-17" gives 08:30.
				if (holidayExceptions.size() != 0
						&& !holidayExceptions.contains(todayMidnight.getTime())) {

					switch (startDateDefaultValue) {
					case "Start of day":
						now = todayMidnight;
						break;
					case "Calendar":
						if (workHoursMap != null) {
							String calendarTime = workHoursMap
									.get(now.get(Calendar.DAY_OF_WEEK) - 1)
									.split("-")[0];
							now.set(Calendar.HOUR_OF_DAY, Integer
									.parseInt(calendarTime.split("\\.")[0]));

							now.set(Calendar.MINUTE, (int) (Integer
									.parseInt(calendarTime.split("\\.")[1]) * MINUTES * .10));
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
			// The latest allowed date is the suggestion after adjustment, so with "Start of day"
			// it is today's midnight.
			dpstartprogress.putSerializable("maxdate", now.getTime());
			dpstartprogress.putBoolean("isActualStartDate", true);

			DateTimePickerFragment datePickerFragment = new DateTimePickerFragment();
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			// initialCalendar is the same object as now; isStartDateTimeUpdated is set when the
			// picked date equals this suggestion to the millisecond.
			final Calendar initialCalendar = now;
			datePickerFragment
					.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
						@Override
						public void onSelectDateTime(Date date) {
							markActivityDirty();
							task.setStarted(true);
							task.setStartDate(date);
							task.setActualStartDate(date);
							if (initialCalendar.getTime().equals(date)) {
								isStartDateTimeUpdated = true;
							}
							// A new layout is inflated and fully redrawn, because the start
							// changes which rows and buttons show.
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
			// Completed non-milestones have nothing left to pick.
			return;
		} else {

			dpstartprogress.putInt("titleId", R.string.finishActivity);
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
							// Finishing a start milestone also starts it at the same date.
							// Completion zeroes remaining duration and units, and non-labor units
							// for activities.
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
						TextView tvValue = findViewById(R.id.finish_date_value);
						tvValue.setText(dateFormat.format(date));
						TextView headerHint = findViewById(R.id.finish_date_label);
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
						TextView tvValue = findViewById(R.id.finish_date_value);
						tvValue.setText(dateFormat.format(date));
						TextView headerHint = findViewById(R.id.finish_date_label);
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


	public void getCodesUdfResponseTasks(String response) {
		// Each array element describes one project with code types, codes, UDF types and UDFs.
		// Values from codes are copied into the type with the same code id and project id, and
		// projectCodeSet becomes the merged types; UDFs merge the same way. Each element replaces
		// the sets, so the last project wins. A parse error skips the count refresh, but the flag
		// and loader are still handled.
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
							// Each code type and code is tagged with the parent's projectObjectId
							// before construction; a parent without that key throws JSONException
							// here.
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
				// For code A in project 7 with value "X", the type with id A in project 7 receives
				// value, description, id and value id; types without a matching code keep their
				// own values.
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

				projectCodeSet = new HashSet<>(codesType);

				// storeProjectCodes runs once per parsed code, each time with the whole merged
				// set.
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

				// UDF values and step ids are copied into the type with the same UDF id and
				// project id.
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


	protected void getDocumentsForTask(String response) {
		// Online, the first array element holds this activity's id with project and work product
		// document arrays; in demo mode the array is searched for this activity's entry and each
		// of its document groups. Documents are tagged with the activity id, and the task's lists
		// change only for non-empty arrays. An empty response throws, skipping the count update.
		Long taskActivityObjectId = null;
		try {
			JSONArray docResponseArray = new JSONArray(response);
			JSONObject receivedTaskObject = docResponseArray.getJSONObject(0);
			taskActivityObjectId = receivedTaskObject
					.getLong("activityObjectId");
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


	public String getRealPathFromURI(Uri contentUri) {
		// Returns the file path stored in the MediaStore data column for the URI; the cursor is
		// closed even on failure.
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
			if (cursor != null) {
				cursor.close();
			}
		}
	}

    /**
     * Response handler for fetching documents for the Task from the server.
     */
    class GetDocumentsResponseHandler extends DefaultRestResponseHandler {

        public GetDocumentsResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess(RestResponse response) {
            // need to load baseline dates
            loadBaselineDates();
            getDocumentsForTask(response.getBody().toString());

            markActivityInitialized();
        }
    }


    /**
     * Gets the related tasks.
     *
     * @param result the result in the JSON format
     */
    public void getRelatedTasks(String result) {

        // Online, the array holds named groups, each with a name and relatedTasks; in demo mode it
        // holds one entry per activity whose namedTaskList contains those groups. "Successors" and
        // "Predecessors" are appended to what the lists already hold, and other names are ignored.
        // The count stored on the task is the sum of both lists.
        JSONArray relatedTaskArray;
        try {
            JSONArray namedTaskArray = new JSONArray(result);
            for (int outerIndex = 0; outerIndex < namedTaskArray.length(); outerIndex++) {
                JSONObject namedTaskObj = namedTaskArray.getJSONObject(outerIndex);
                if (isDemoModeLogin()) {
                    if (namedTaskObj.has("activityObjectId") && namedTaskObj.getLong("activityObjectId") == task.getActivityObjectId()) {
                        JSONArray taskList = namedTaskObj.getJSONArray("namedTaskList");
                        for (int a = 0; a < taskList.length(); a++) {
                            JSONObject tasks = taskList.getJSONObject(a);
                            if (tasks.getString("name").equals("Successors")) {
                                relatedTaskArray = (JSONArray) tasks.get("relatedTasks");
                                if (successors.isEmpty()) {
                                    successors = new LinkedList<>();
                                }
                                for (int index = 0; index < relatedTaskArray.length(); index++) {
                                    RelatedTask relatedTask = new RelatedTask(relatedTaskArray.getJSONObject(index));
                                    successors.add(relatedTask);
                                }
                            } else if (tasks.getString("name").equals("Predecessors")) {
                                relatedTaskArray = (JSONArray) tasks.get("relatedTasks");
                                if (predecessors.isEmpty()) {
                                    predecessors = new LinkedList<>();
                                }
                                for (int index = 0; index < relatedTaskArray.length(); index++) {
                                    RelatedTask relatedTask = new RelatedTask(relatedTaskArray.getJSONObject(index));
                                    predecessors.add(relatedTask);
                                }
                            }
                        }
                    }
                } else {
                    if (namedTaskObj.getString("name").equals("Successors")) {
                        relatedTaskArray = (JSONArray) namedTaskObj.get("relatedTasks");
                        if (successors.isEmpty()) {
                            successors = new LinkedList<>();
                        }
                        for (int index = 0; index < relatedTaskArray.length(); index++) {
                            RelatedTask relatedTask = new RelatedTask(relatedTaskArray.getJSONObject(index));
                            successors.add(relatedTask);
                        }

                    } else if (namedTaskObj.getString("name").equals("Predecessors")) {
                        relatedTaskArray = (JSONArray) namedTaskObj.get("relatedTasks");
                        if (predecessors.isEmpty()) {
                            predecessors = new LinkedList<>();
                        }
                        for (int index = 0; index < relatedTaskArray.length(); index++) {
                            RelatedTask relatedTask = new RelatedTask(relatedTaskArray.getJSONObject(index));
                            predecessors.add(relatedTask);
                        }
                    }
                }
            }

            V832Task v832Task = ((V832Task) task);
            v832Task.setRelatedTaskCount(successors.size() + predecessors.size());
            updateRelatedTasksCount();

        } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("Error while loading Related Tasks for Task ").append(task.getActivityName());
        } finally {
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
        // Two paths: a fresh start reads the task, loads settings and local data and starts
        // loading child data; a recreation takes the task and image URI from the saved bundle and
        // loads no child data. In both, project settings then fill ownerFields and the other
        // derived flags.
        super.initializeActivityState();
        isNotificationLogin = intent.getBooleanExtra("isNotificationLogin", false);
        ProjectSettingService prjSettingsService = getApplicationFactory().getProjectSettingService();
        Bundle inState = getCachedActivityInstanceState();
        if (inState == null) {
            mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            isNotificationLogin = intent.getBooleanExtra("isNotificationLogin", false);
            if (isNotificationLogin) {
                showData();
            } else {
                // Normal entry: the task arrives as the "activity" extra.
                task = (BaseTask) intent.getExtras().get("activity");
            }

            // An "id" extra other than the default 3000 names a notification to cancel.
            int id = intent.getIntExtra("id", 3000);
            if (id != 3000) {
                mNM.cancel(id);
            }
            if (task.getProjectId() != null) {
                prjSetting = prjSettingsService.load(task.getProjectId());
            }
            // Local project UDFs and codes are set first; loadCodesAndUdfFromDB needs prjSetting
            // for the other-assignments count, so it must run after the settings load above.
            showLoader();
            Set<UserDefinedField> udfList = getApplicationFactory()
                    .getUserDefinedFieldDAO()
                    .read(task.getProjectId());
            task.setProjectUdfs(udfList);
            Set<Code> codeList = getApplicationFactory()
                    .getCodeDAO()
                    .read(task.getProjectId());
            task.setProjectCodes(codeList);
            loadCodesAndUdfFromDB();
            loadStepUDFsFromDB();
            // Online outside demo mode the REST chain runs and its handlers dismiss the loader as
            // parts arrive; otherwise the offline read runs synchronously and dismisses it at the
            // end.
            if (NetworkUtils.networkAvailable() && !isDemoModeLogin()) {
                refreshChildData();
            } else {
                loadTaskChildDataInOfflineOrDemoMode();
            }
        } else {
            task = (BaseTask) inState.getSerializable("activity");
            if (task.getProjectId() != null) {
                prjSetting = prjSettingsService.load(task.getProjectId());
            }
            mCapturedImageURI =  inState.getParcelable("imageCaptureUri");
        }
        if (prjSetting != null) {
            userCanAddSteps = prjSetting.addDeleteStepAllowed();
            assignmentFields = new ArrayList<>(prjSetting.getAssignmentFields());
            ownerFields = new ArrayList<>(prjSetting.getOwnerFields());
            readOnlyActivityFields = new ArrayList<>(prjSetting.getReadOnlyActivityFields());
            isLockedProject = prjSetting.projectLocked();
            if (getFeatureManager().supports(V840FeatureManager.V840SupportedFeature.UPDATE_THIS_PERIOD)) {
                updateNewActualUnitsAllowed = ((V840ProjectSetting) prjSetting).addNewActualUnitsAllowed();
            }
            if (getFeatureManager().supports(V1510FeatureManager.V1510SupportedFeature.UPDATE_PERCENT_COMPLETE)) {
                // With the V1510 feature the stored setting is inverted, otherwise taken as is;
                // both branches cast to V1510ProjectSetting.
                resourcesCanEditAsgnmtPctCmp = !((V1510ProjectSetting) prjSetting).getResourcesCanEditAsgnmtPctCmp();
            } else{
                resourcesCanEditAsgnmtPctCmp = ((V1510ProjectSetting) prjSetting).getResourcesCanEditAsgnmtPctCmp();
            }
        }

        // The display format is assigned after child loading has started; the synchronous offline
        // path above parses with the server format and does not use it.
        dateFormat = getBaseApplicationSettingsService().getDateDisplayFormat();
        saveLoader = new LoadingDialog(UpdateActivity.this, R.string.update_activity_text_8);

        crConfigured  = getGlobalApplicationSettingService().getContentRepositoryConfigured();
        supportsDocument = getFeatureManager().supports(V840FeatureManager.V840SupportedFeature.DOCUMENT);

        // From 23.10 project codes and UDFs come from the server, or from the database when
        // offline; older servers hide both rows.
        if (ServerVersionInfo.isServerVersionAbove23And10()) {
            if (!NetworkUtils.networkAvailable()) {
                loadProjectCodesAndUdfFromDB();
            } else {
                loadProjectCodesAndUdf();
            }
        }else {
            findViewById(R.id.activity_prjcode).setVisibility(View.GONE);
            findViewById(R.id.activity_prjudf).setVisibility(View.GONE);
        }

    }


    @Override
    protected void initializeActivityView() {

        // Runs after initializeActivityState, because drawActivity reads the task and settings
        // prepared there.
        overridePendingTransition(R.anim.activity_start_anim1, R.anim.activity_finish_anim1);

        setupActionBar();

        getOverflowMenu();

        drawActivity();
    }


    /**
     * @return true, if it is configured otherwise false.
     */
    public boolean isPrimaryConstraintsEnabled() {
        // True as soon as "CONSTRAINT_TYPE" appears in ownerFields; an empty list gives false.
        boolean result = false;
        if (ownerFields.size() > 0) {
            for (int i = 0; i < ownerFields.size(); i++) {
                if (ownerFields.get(i).equals("CONSTRAINT_TYPE")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * @return true, if it is configured otherwise false.
     */
    public boolean isSuspendAndResumeDateEnabled() {
        // True when ownerFields contains "SUSPEND_DATE" or "RESUME_DATE".
        boolean result = false;
        if (ownerFields.size() > 0) {
            for (int i = 0; i < ownerFields.size(); i++) {
                if (ownerFields.get(i).equals("SUSPEND_DATE")
                        || ownerFields.get(i).equals("RESUME_DATE")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Load codes and UDFs to {@link BaseTask}.
     */
    public void loadCodesAndUdfFromDB(){
        // Reads the activity's codes and UDFs from the database and, for activities whose project
        // allows statusing other resources, the other-assignment count. Any exception is ignored,
        // leaving whatever was set before it.
        SQLiteDatabase db = null;
        try {
            db = DAOUtil.getDatabase();
            Set<TaskCode> taskCodes = getApplicationFactory().getTaskCodeDAO().read(task.getActivityObjectId(), db);
            task.setTaskCodes(taskCodes);
            Set<TaskUDF> taskUdfs = getApplicationFactory().getTaskUDFDAO().read(task.getActivityObjectId(), db);
            task.setTaskUdfs(taskUdfs);

            if (task.getAssignmentObjectId() == null) {
                if (prjSetting != null && prjSetting.isTeamMemberCanStatusOtherResources()) {
                    otherAssignmentCount = getApplicationFactory().getOtherResourceAssignmentDAO()
                            .getAssignmentCount(task.getActivityObjectId(), db);
                }
            }
        } catch (Exception e) {
        } finally {
            DAOUtil.close(db);
        }
    }


    /**
     * Requests the out of sequence check from the server for the given action.
     *
     * @param view   - Active View
     * @param action - Action to start
     */
    public void loadOutOfSequenceTask(View view, String action) {

        // Maps the action to an endpoint suffix: startClicked to /start, markComplete to
        // /taskComplete, markInProgress to /TaskInProgress; any other action sends nothing. The
        // handler keeps the action so it can replay it.
        if (action.equalsIgnoreCase("startClicked")) {
            RestRequest request = RestRequest.newInstance(
                    this,
                    new OutOfSequenceResponseHandler(this, view, action),
                    RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.OUT_OF_SEQUENCE_ACTIVITY.getRelativeURL() + task.getActivityObjectId() + "/start");
            getRestRequestHandler().executeRequest(request);
        } else if (action.equalsIgnoreCase("markComplete")) {
            RestRequest request = RestRequest.newInstance(
                    this,
                    new OutOfSequenceResponseHandler(this, view, action),
                    RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.OUT_OF_SEQUENCE_ACTIVITY.getRelativeURL() + task.getActivityObjectId() + "/taskComplete");
            getRestRequestHandler().executeRequest(request);
        } else if (action.equalsIgnoreCase("markInProgress")) {
            RestRequest request = RestRequest.newInstance(
                    this,
                    new OutOfSequenceResponseHandler(this, view, action),
                    RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.OUT_OF_SEQUENCE_ACTIVITY.getRelativeURL() + task.getActivityObjectId() + "/TaskInProgress");
            getRestRequestHandler().executeRequest(request);
        }

    }


    /**
     * Load project codes and UDFs of the task's project from the database.
     */
    public void loadProjectCodesAndUdfFromDB(){
        // Loads project codes and UDFs by project object id and refreshes the row; a failure
        // leaves the previous sets.
        SQLiteDatabase db = null;
        try {
            db = DAOUtil.getDatabase();
            projectCodeSet = getApplicationFactory().getProjectCodeDAO().read(task.getProjectObjectId(), db);
            projectUDFSet = getApplicationFactory().getProjectUDFDAO().read(task.getProjectObjectId(), db);
            updateProjectCodesUDFsCount();
        } catch (Exception e) {

        } finally {
            DAOUtil.close(db);
        }
    }


    /**
     * Requests the documents of the task when documents are supported.
     */
    public void loadTaskDocuments() {

        // Requests documents when supported and the ids are known; unsupported servers mark the
        // screen initialized here. A null task or id sends nothing and marks nothing.
        if (getFeatureManager().supports(V840FeatureManager.V840SupportedFeature.DOCUMENT)) {

            if (task != null && task.getActivityObjectId() != null ) {
                RestRequest request = RestRequest.newInstance(
                        this,
                        new GetDocumentsResponseHandler(this),
                        RestRequest.REST_REQUEST_TYPE.GET,
                        RestRelativeURL.GET_DOCUMENTS.getRelativeURL() + "/" + task.getActivityObjectId());
                getRestRequestHandler().executeRequest(request);
            }
        } else {
            markActivityInitialized();
        }
    }


    /**
     * Marks the task as in progress.
     *
     * @param view - Active View
     */
    public void markInProgress(final View view) {
        // On servers above 23.4 with the project's out-of-sequence flag, activities are checked on
        // the server first and buttonClicked replays the action; otherwise the item is reopened
        // here, with the same date rules as buttonClicked.
        if (ServerVersionInfo.isServerVersionAbove23And4() &&  prjSetting != null &&  prjSetting.getTeamMemberOutOfSequenceFlag() != null &&  prjSetting.getTeamMemberOutOfSequenceFlag() && !this.task.isAssignment()) {

            loadOutOfSequenceTask(view, "markInProgress");

        } else {
            Bundle args = new Bundle();
            args.putBoolean("showTime", showtime);
            Date currentDate =new Date();
            view.setClickable(false);
            TextView finishDate = ((TextView) findViewById(R.id.finish_date_value));
            TextView finishdatelabel = (TextView) findViewById(R.id.finish_date_label);
            TextView startDate = ((TextView) findViewById(R.id.start_date_value));
            TextView startLabel = (TextView) findViewById(R.id.start_date_label);

            final TextView textView = (TextView) findViewById(R.id.project_status_text);
            textView.setText(BaseTask.ActivityStatus.IN_PROGRESS.toString());

            String currentActivityType = "";
            if (task.getActivityType() != null) {
                currentActivityType = task.getActivityType().name();
            }
            boolean markInProgAllowed = true;


            // Only assignments consult markInProgressAllowed; for activities isReviewRequired
            // keeps its last value, false until that method has run.
            if (task.getAssignmentObjectId() != null) {
                markInProgAllowed =  markInProgressAllowed();
            }

            if (markInProgAllowed) {
                markActivityDirty();
                timeLeftLayout.setEnabled(true);
                remainingDurationlayout.setEnabled(true);
                // If this is an assignment then treat it differently.
                if (task.getAssignmentObjectId() != null) {

                    task.setCompleted(false);

                    if (isReviewRequired) {
                        // If RE&FD are not set, then set it as current datetime else set them based on start date  and finish date
                        if (finishDate.getText().toString().equals("")){
                            if(task.getRemainingEarlyStartDate() != null) {
                                if(!task.getRemainingEarlyStartDate().after(currentDate)){
                                    task.setRemainingEarlyFinishDate(task.getRemainingEarlyStartDate());
                                }else{
                                    task.setRemainingEarlyFinishDate(currentDate);
                                }
                            }else{
                                ((V832Task) task).setActivityActualFinishDate(currentDate);
                            }
                        } else {
                            Date resetDateValue = task.getFinishDate().after(task.getActualStartDate()) ? task.getFinishDate() : task.getActualStartDate();
                            Date earlyFinshDate = new Date(resetDateValue.getTime());
                            task.setRemainingEarlyFinishDate(earlyFinshDate);
                            // marks that the end date time was updated
                            isEndDateTimeUpdated = true;

                        }
                    } else {
                        if(!(finishDate.getText().toString().equals(""))) {
                            task.setRemainingEarlyFinishDate(task.getActualFinishDate());
                        }
                    }

                    task.setActualFinishDate(null);
                    finishDate.setText("");
                    finishDate.setEnabled(true);
                    finishdatelabel.setText(R.string.remainLatestFinish);
                } else {
                    // If this is not an assignment but a task, then set all fields to empty for customer to take action.
                    boolean ismilestone = "StartMilestone".equals(currentActivityType);
                    if (isReviewRequired) {
                        if (!ismilestone) {
                            ((V832Task) task).setActivityActualFinishDate(null);
                            // If RE&FD are not set, then set it as current datetime else set them based on start date  and finish date
                            if (finishDate.getText().toString().equals("")) {
                                if (task.getRemainingEarlyStartDate() != null) {
                                    if(!task.getRemainingEarlyStartDate().after(currentDate)) {
                                        task.setRemainingEarlyFinishDate(task.getRemainingEarlyStartDate());
                                    }else{
                                        task.setRemainingEarlyFinishDate(currentDate);
                                    }

                                } else {
                                    ((V832Task) task).setActivityActualFinishDate(currentDate);
                                }
                            }
                            finishDate.setText("");
                            finishDate.setEnabled(true);
                            finishdatelabel.setText(R.string.remainLatestFinish);
                        } else {
                            task.setActualStartDate(null);
                            if (startDate.getText().toString().equals("")) {
                                task.setRemainingEarlyStartDate(currentDate);
                            }
                            startDate.setText("");
                            startDate.setEnabled(true);
                            startLabel.setText(R.string.planed_start_date);

                        }
                    } else {
                        if (!ismilestone) {
                            ((V832Task) task).setActivityActualFinishDate(null);
                            if(!(finishDate.getText().toString().equals(""))) {
                                task.setRemainingEarlyFinishDate(task.getActualFinishDate());
                            }
                            finishDate.setText("");
                            finishDate.setEnabled(false);
                            finishdatelabel.setText(R.string.remainLatestFinish);
                        } else {
                            task.setActualStartDate(null);
                            if(!(startDate.getText().toString().equals(""))) {
                                task.setRemainingEarlyStartDate(task.getActualStartDate());
                            }
                            startDate.setText("");
                            startDate.setEnabled(true);
                            startLabel.setText(R.string.planed_start_date);
                        }
                    }
                    task.setCompleted(Boolean.FALSE);
                }

                markInProgressButton.setVisibility(View.GONE);
                startStopButton.setVisibility(View.VISIBLE);

            } else {
                showErrorAlert(R.string.NETWORK_UNAVAILABLE_MSG);
            }
        }
    }


    public boolean markInProgressAllowed() {
        // Refreshes isReviewRequired and activityActualFinishDate from the task; the condition
        // reduces to allowing reopening when review is required or the activity has no actual
        // finish.
        boolean markInProgressAllowed = false;
        isReviewRequired = ((V832Task)task).getReviewRequired();
        activityActualFinishDate = ((V832Task)task).getActivityActualFinishDate();
   if ((isReviewRequired || activityActualFinishDate == null ) || (!isReviewRequired && activityActualFinishDate == null)) {
            markInProgressAllowed = true;
        }
        return markInProgressAllowed;
    }


    /**
     * Handles the results of the screens started from this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only OK results are applied. Codes copy codes and UDFs; steps copy steps and deleted
        // steps and show their count; related tasks redisplay the stored count; notes copy only
        // when the screen reports a change; 806 copies comments from discussions; 808 replays the
        // out-of-sequence action.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CALL_TASK_CODES_ACTIVITY) {
                markActivityDirty();
                // The local variable shadows the field; this.task receives the returned data.
                BaseTask task = (BaseTask) data.getExtras().get("activity");
                this.task.setTaskCodes(task.getTaskCodes());
                this.task.setTaskUdfs(task.getTaskUdfs());
            } else if (requestCode == REQUEST_CALL_TASK_STEP_ACTIVITY) {
                markActivityDirty();
                BaseTask task = (BaseTask) data.getExtras().get("activity");
                this.task.setSteps(task.getSteps());
                this.task.setDeletedSteps(task.getDeletedSteps());
                TextView view = (TextView) findViewById(R.id.taskSteps);
                view.setText(String.valueOf(nf.format(task.getSteps().size())));
            } else if (requestCode == REQUEST_CALL_RELATED_TASK_ACTIVITY) {
                TextView relatedCountView = (TextView) findViewById(R.id.task_steps);
                V832Task v832Task = ((V832Task) task);
                relatedCountView.setText(String.valueOf(nf.format(v832Task.getRelatedTaskCount())));

            } else if (requestCode == REQUEST_CALL_NOTEBOOK_TOPIC) {
                activity = (V832Task) data.getSerializableExtra("activity");
                if (data.getBooleanExtra("isNoteUpdated", false)) {
                    V832Task v832Task = ((V832Task) task);
                    v832Task.setTaskNotes(activity.getTaskNotes());
                    markActivityDirty();
                }
                TextView noteCountView = (TextView) findViewById(R.id.document_count);
                V832Task v832Task = ((V832Task) task);
                noteCountView.setText(String.valueOf(nf.format(v832Task.getTaskNotes().size())));
            } else if (requestCode == 806) {
                BaseTask task = (BaseTask) data.getExtras().get("task");
                this.task.setComments(task.getComments());
            } else if (requestCode == 808) {
                isFrom = data.getStringExtra("isFrom");
                buttonClicked(isFrom);
            }
        }
        // Request codes 1 and 2 close both loaders whatever the result.
        if (requestCode == 2
                || requestCode == 1) {
            if (saveLoader.isEnabled()) {
                saveLoader.dismiss();
            }
            super.dismissLoader();
        }
        // 13004 reloads documents after a check-in, whatever the result.
        if (requestCode == 13004) {
            // After Successfully check-in the documents, call the service to load documents
            loadTaskDocuments();
        }

    }


    @Override
    public void onBackPressed() {
        // From a reminder, leaving returns to the activity list, after confirmation when there are
        // unsaved changes; with refreshParent the list is started again without asking.
        if (isNotificationLogin) {
            if (isActivityDirty()) {
                showCancelAlert(R.string.cancel_confirmation, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        startActivity(new Intent(getApplicationContext(), ListActivitiesActivity.class));
                    }
                });
            } else {
                setResult(Activity.RESULT_OK, intent);
                finish();
                startActivity(new Intent(getApplicationContext(), ListActivitiesActivity.class));
            }
        } else if (refreshParent) {
            finish();
            startActivity(new Intent(getApplicationContext(), ListActivitiesActivity.class));
        } else {
            super.onBackPressed();
        }
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Records this instance in the static field and reads refreshParent and whether pickers
		// show time, from preferences on servers from 22.7 or from application settings before
		// that.
		super.onCreate(savedInstanceState);
		updateActivity = this;
		refreshParent = getIntent().getBooleanExtra("refreshParent", false);
		if(ServerVersionInfo.isServerVersionAbove22And7()) {
			SharedPreferences pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", MODE_PRIVATE);
			showtime= pref.getBoolean("displayTime", false);
		}else {
			showtime=getApplicationSettingService().displayTime();
		}
		System.out.println("refreshParent UpdateActivity : "+refreshParent); 
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// The save item shows only with unsaved changes; attach needs document support and a
		// configured repository; discussions need the project flag. The flag item shows the
		// starred icon when flagged, is hidden when starring is not allowed and disabled for
		// locked projects.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// Inflate the menu; this adds items to the action bar if it is present.

		inflater.inflate(R.menu.update_activity, menu);

		menu.findItem(R.id.attach_photo).setVisible(this.supportsDocument && this.crConfigured);
		menu.findItem(R.id.team_member_save_activity).setVisible(isDirtyActivity);
		MenuItem discussionMenu = menu.findItem(R.id.discussionsMenu);
	         discussionMenu.setVisible(this.prjSetting != null && prjSetting.getTeamMemberDisplayDiscussionsFlag());		 
		if (task.isFlagged()) {
			MenuItem item = menu.findItem(R.id.star_motion);
			item.setIcon(R.drawable.perm_flg_clicked);
		}
		if (!task.isStarringAllowed()) {
			MenuItem item = menu.findItem(R.id.star_motion);
			item.setVisible(false);

		}
		if(isLockedProject) {
			MenuItem item = menu.findItem(R.id.star_motion);
			item.setEnabled(false);

		}
		 
		

		return true;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// Maps the spinner position to the code and name arrays of the activity type. The screen
		// is marked dirty only when a non-empty current type's name differs from the chosen one,
		// so the initial selection from drawActivity does not dirty it: task-dependent with
		// "CS_MSO" and position 4 becomes "CS_MEO" and dirty.
		isCleared = false;
		// Create The Codes Array
		String[] codeCodesArray = getConstraintTypeCodesArray();

		// Create The Names Array
		String[] codeNamesArray = getConstraintTypesArray();

		int index = Arrays.asList(codeCodesArray).indexOf(task.getConstraintType());
		if (index < 0) {
			index = 0;
		}
		String code = codeNamesArray[position];

		if ((this.task.getConstraintType() != null && !this.task.getConstraintType().equals(""))
				&& (!codeNamesArray[index].equalsIgnoreCase(codeNamesArray[position]))) {
			markActivityDirty();
		}
		constraintTypeValue.setSelection(position);
		this.task.setConstraintType(codeCodesArray[position]);
		// None and As Late As Possible take no date: the date becomes the placeholder, except that
		// None without a date stays null, and the date view is cleared and locked. Other types
		// unlock the date unless constraints are read-only or the task is completed.
		if (("None".equalsIgnoreCase(codeNamesArray[position])) || (constraintTypeValue.getSelectedItem().toString()
				.equalsIgnoreCase(getResources().getString(R.string.As_Late_As_Possible)))) {

			if ("None".equalsIgnoreCase(this.task.getConstraintType()) && this.task.getConstraintDate() == null) {
				this.task.setConstraintDate(null);
			} else {
				try {
					Date date1 = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
					this.task.setConstraintDate(date1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			constraintDateValue.setText("");
			constraintDateValue.setEnabled(false);
		} else if (!isReadOnlyPrimaryConstraints && !task.isCompleted()) {
			constraintDateValue.setEnabled(true);

		} else {
			constraintDateValue.setEnabled(false);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Save, attach, send photo, email, flag, discussions and home. Send photo and email need
		// network; home behaves like back, asking before dropping unsaved changes.
		switch (item.getItemId()) {
			// respond to menu item selection
			case R.id.team_member_save_activity :
				saveActivityData(false);
				break;
			case R.id.attach_photo :
				// send the task data for attachment

				mAttachPhotoFragment = new SendPhotoFragment();
				Bundle attachPhotoArgs = new Bundle();
				attachPhotoArgs.putInt("title", R.string.list_assignment_menu_task_file_activity);
				attachPhotoArgs.putSerializable("task", task);
				attachPhotoArgs.putBoolean("is_send", false);
				mAttachPhotoFragment.setArguments(attachPhotoArgs);
				mAttachPhotoFragment.show(getFragmentManager(), "Attach Photo");
				break;

			case R.id.send_photo :
				if (!NetworkUtils.networkAvailable()) {
					Toast.makeText(context, R.string.email_activity_alert_not_able_send_no_network,
							Toast.LENGTH_LONG).show();
				} else {
					mSendPhotoFragment = new EmailPhotoFragment();
					Bundle sendPhotoArgs = new Bundle();
					sendPhotoArgs.putInt("title", R.string.send_photo);
					sendPhotoArgs.putSerializable("task", task);
					sendPhotoArgs.putBoolean("is_send", true);
					mSendPhotoFragment.setArguments(sendPhotoArgs);
					mSendPhotoFragment.show(getFragmentManager(), "Send Photo");
				}
				break;
				
								
			case R.id.email_id :
				if (!NetworkUtils.networkAvailable()) {
					Toast.makeText(context, R.string.email_activity_alert_not_able_send_no_network,
							Toast.LENGTH_LONG).show();
				} else {
					EmailUtils.emailTask(this, task, null);
				}

				break;	

			case R.id.star_motion :
				starTheTask();

				break;
			case R.id.discussionsMenu:
				// Opens discussions for result 806, passing the task, its ids and project id;
				// comments come back into the task.
				Intent i = new Intent(getApplicationContext(), DiscussionsActivity.class);
				i.putExtra("task", task);
				i.putExtra("activityObjectId", task.getActivityObjectId());
				if (task.getAssignmentObjectId() != null) {
					i.putExtra("assignmentObjectId", task.getAssignmentObjectId().toString());
				}
				System.out.println("discussions :: assignmentObjectId "+task.getAssignmentObjectId());
				i.putExtra("projectId", task.getProjectId());
				startActivityForResult(i,806);

				break;

			case android.R.id.home:
				if (isNotificationLogin) {
					if (isActivityDirty()) {
						showCancelAlert(R.string.cancel_confirmation, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								finish();

								startActivity(new Intent(getApplicationContext(), ListActivitiesActivity.class));

							}
						});
					} else {
						finish();

						Intent intent = new Intent(getApplicationContext(), ListActivitiesActivity.class);
						startActivity(intent);
					}

				}

				else if (isActivityDirty()) {
					showCancelAlert(R.string.cancel_confirmation, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							finish();

						}
					});
				} else if (refreshParent) {

					finish();

					Intent intent = new Intent(getApplicationContext(), ListActivitiesActivity.class);
					startActivity(intent);

				} else {
					finish();

				}

				return true;

			default :
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		// Clears the static reference only while it still points at this instance.
		if (updateActivity == this) {
			updateActivity = null;
		}
		super.onDestroy();
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Re-evaluates attach visibility each time the menu is shown.
		menu.findItem(R.id.attach_photo).setVisible(this.supportsDocument && this.crConfigured);
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Saves the task, image URI and related-task lists; initializeActivityState restores the
		// task and image URI from this bundle.
		outState.putParcelable("imageCaptureUri", mCapturedImageURI);
		outState.putSerializable("activity", task);
		outState.putSerializable("predecessors", (Serializable) predecessors);
		outState.putSerializable("successors", (Serializable) successors);
		super.onSaveInstanceState(outState);

	}


	public void openAssignmentList(View v) {

		// With unsaved changes the user chooses: discard opens the assignment list, save runs
		// saveActivityData(true), whose completion reaches the assignment list through the
		// other-assignments handler.
		if (isActivityDirty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.save_confirmation))
					.setNegativeButton(R.string.list_detail_dialog_cancel,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									Intent targetIntent = new Intent(UpdateActivity.this,
											ListAssignmentsActivity.class);
									targetIntent.putExtra("activityObjectId",
											String.valueOf(task.getActivityObjectId()));
									targetIntent.putExtra("activityStatus", task.getActivityStatus().toString());
									startActivity(targetIntent);
									finish();
								}
							})

					.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							saveActivityData(true);

						}
					});
			builder.create().show();

		} else {

			Intent targetIntent = new Intent(this, ListAssignmentsActivity.class);
			targetIntent.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
			targetIntent.putExtra("activityStatus", task.getActivityStatus().toString());
			startActivity(targetIntent);
			finish();
		}

	}

	
	/**
	 * Method for opening the codes and udf class
	 * 
	 * @param view
	 */
	public void openCodesandUDFs(View view) {

		// Codes and UDFs come back through onActivityResult.
		Intent targetIntent = new Intent(this, TasksCodesandUDFs.class);
		targetIntent.putExtra("activity", task);
		startActivityForResult(targetIntent, REQUEST_CALL_TASK_CODES_ACTIVITY);
	}


	public void openDocs(View view) {

		// Opens the documents screen with the task under REQUEST_CALL_DOCUMENTS_ACTIVITY.
		Intent targetIntent = new Intent(this, DocumentsActivity.class);
		targetIntent.putExtra("task", task);
		startActivityForResult(targetIntent, REQUEST_CALL_DOCUMENTS_ACTIVITY);
	}


	 public void openNotebookTopics(View view) {
		 
	 	// Edit access comes from V1510 settings when the notebook-update feature exists, else
	 	// false.
	 	boolean hasNoteBookEditAccess = false;
			if (prjSetting != null
					&& getFeatureManager().supports(V1510FeatureManager.V1510SupportedFeature.UPDATE_NOTEBOOK_TOPIC)) {
				V1510ProjectSetting projectSetting = (V1510ProjectSetting) prjSetting;
				hasNoteBookEditAccess = projectSetting.getEditNoteBookOption();
			}
	 	
	 		Intent notebooktopicIntent = new Intent(this, NotebookTopicsActivity.class);
	 		notebooktopicIntent.putExtra("hasNoteBookEditAccess", hasNoteBookEditAccess);
	 		notebooktopicIntent.putExtra("activity", task);
	 		startActivityForResult(notebooktopicIntent, REQUEST_CALL_NOTEBOOK_TOPIC);
		}


	public void openProjectCodesandUDFs(View view) {

		// Passes the project sets; this screen is not started for a result.
		Intent targetIntent = new Intent(this, ProjectCodesUDFs.class);
		targetIntent.putExtra("projectCodeSet", (Serializable) projectCodeSet);
		targetIntent.putExtra("projectUDFSet", (Serializable) projectUDFSet);
		startActivity(targetIntent);
	}


	/**
	 * Method for opening the related tasks class
	 * 
	 * @param view
	 */
	public void openRelatedTasks(View view) {

		// Passes the predecessor and successor lists; on return only the stored count is
		// redisplayed.
		Intent targetIntent = new Intent(this, RelatedTasksActivity.class);
		targetIntent.putExtra("predecessors", (Serializable) predecessors);
		targetIntent.putExtra("successors", (Serializable) successors);
		startActivityForResult(targetIntent, REQUEST_CALL_RELATED_TASK_ACTIVITY);
	}


	/**
	 * Method for opening the steps class
	 * 
	 * @param view
	 */
	public void openSteps(View view) {

		// Steps come back through onActivityResult together with the deleted steps.
		Intent targetIntent = new Intent(this, StepsActivity.class);
		targetIntent.putExtra("activity", task);
		startActivityForResult(targetIntent, REQUEST_CALL_TASK_STEP_ACTIVITY);
	}


	@Override
	protected void redirectToLoginActivity(int requestCode) {

		// A reminder-opened screen that needs login cancels the reminder, asks for authentication
		// for that task and closes; other cases use the base redirect.
		isNotificationLogin = intent.getBooleanExtra("isNotificationLogin", false);

		if (isNotificationLogin) {

			task = (BaseTask) intent.getSerializableExtra("remind_this_task");
			notificationID = intent.getIntExtra("notificationID", NOTIFICATION_TASK);
			mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			mNM.cancel(this.notificationID);
			requestUserAuthenticationFromTaskReminder(this.task);
			finish();
		} else {
			super.redirectToLoginActivity(requestCode);
		}

	}


	public void remainingDurationClick(final View view) {

		// Absolute entry of remaining duration on the fixed row; units are not changed.
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.remaining_duration_title);
		bundle.putDouble("initialNumber", this.task.getRemainingDuration());
		bundle.putDouble("hoursToDaysFactor", this.task.getHoursToDaysFactor());
		view.setClickable(false);

		DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
		numberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {

			@Override
			public void onCancelDialog() {

				view.setClickable(true);
			}

			@Override
			public void onSetNumber(String numberString) {

				markActivityDirty();
				UpdateActivity.this.task.setRemainingDuration(Double.valueOf(numberString));
				TextView remainingDuration = (TextView) findViewById(R.id.remaining_duration_value);
				remainingDuration.setText(CommonUtilities.getUnitsString(Double.valueOf(numberString),
						UpdateActivity.this.task.getHoursToDaysFactor()));

				remainingDuration.setContentDescription(MessageFormat.format(
						(String) getText(R.string.talkback_balancemsg), getText(R.string.remaining_duration),
						CommonUtilities.getUnitsString(Double.valueOf(numberString),
								UpdateActivity.this.task.getHoursToDaysFactor()))
						+ ((String) getText(R.string.talkback_prompt)));

				TextView remDurationTitle = (TextView) findViewById(R.id.rem_duration_title);

				remDurationTitle.setContentDescription(MessageFormat.format(
						(String) getText(R.string.talkback_balancemsg), getText(R.string.remaining_duration),
						CommonUtilities.getUnitsString(Double.valueOf(numberString),
								UpdateActivity.this.task.getHoursToDaysFactor()))
						+ ((String) getText(R.string.talkback_prompt)));
				view.setClickable(true);

			}
		});
		numberPickerFragment.setArguments(bundle);
		numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");

	}


	/**
	 * onClick method for the Resume date Icon
	 * 
	 * @param view
	 */
	public void resumeDateClicked(final View view) {

		Date date;

		// Suggests and sets as minimum the real suspend date; with none, the resume view is
		// disabled and null is passed for both. Picking enables the start button, and clearing
		// stores the placeholder date and grays it, matching the rule that a suspended activity
		// needs a resume date before it can be started.
		if (task.getSuspendDate() == null || dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
			date = null;
			resumeDateValue.setEnabled(false);
		} else {
			date = this.task.getSuspendDate();
		}

		new StringBuilder().append("actual_start_date").append(task.getSuspendDate());

		Bundle bundle = new Bundle();
		bundle.putBoolean("showTime", showtime);
		bundle.putSerializable("initialDate", date);
		bundle.putSerializable("mindate", date);
		bundle.putSerializable("needClearButton", true);
		view.setClickable(false);

		DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
		dateTimePickerFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

			@Override
			public void onCancelDialog() {

				view.setClickable(true);
			}

			@Override
			public void onSelectDateTime(Date date) {

				task.setResumeDate(date);
				resumeDateValue.setText(dateFormat.format(date));
				startStopButton.setBackgroundResource(R.drawable.start_play_grey_button_bg);
				startStopButton.setEnabled(true);
				markActivityDirty();
				view.setClickable(true);

			}

			@Override
			public void onSelectedToday() {

				Date serverTime = new Date();
				task.setResumeDate(serverTime);
				resumeDateValue.setText(dateFormat.format(serverTime));
				startStopButton.setBackgroundResource(R.drawable.start_play_grey_button_bg);
				startStopButton.setEnabled(true);
				markActivityDirty();
				view.setClickable(true);

			}
		});

		dateTimePickerFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {

			@Override
			public void clearDateTime() {

				markActivityDirty();
				try {
					Date date = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
					task.setResumeDate(date);
					startStopButton.setBackgroundColor(Color.GRAY);
					startStopButton.setEnabled(false);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				resumeDateValue.setText("");
				view.setClickable(true);

			}
		});
		dateTimePickerFragment.setArguments(bundle);
		dateTimePickerFragment.show(getSupportFragmentManager(), "DatetimePicker");

	}


	@Override
	protected void setView() {

		// Inflates a fresh layout; every reference into the old views is stale until drawActivity
		// runs again.
		setContentView(R.layout.activity_update);

	}


	public void starTheTask() {

		// Toggles the flag; the change is saved with the task.
		if (task.isFlagged()) {
			task.setFlagged(Boolean.FALSE);
		} else {
			task.setFlagged(Boolean.TRUE);
		}
		markActivityDirty();
	}


	public void startDateClicked(final View view) {

		// Suggests the actual start for started items, else the planned start, with now as the
		// latest date. The clear button appears only from server 20.12 and when the task allows
		// unchecking, or for an activity with an actual start still reported not started, or for
		// an assignment without an actual start.
		Date actualStartedDate=null;

		if((task.isCompleted() || task.isStarted()) && task.getActualStartDate() != null) {
			actualStartedDate=task.getActualStartDate();
		}
		else {
			actualStartedDate = task.getStartDate();
		}

		boolean isAssignment = task.isAssignment();
		boolean _canEnableClearForStart = canEnableClearForStart();
		boolean showWithoutSettingMinDate;

		if(_canEnableClearForStart){

			showWithoutSettingMinDate = task.getCanUncheckStartedCheckBox();
			if(!isAssignment && !showWithoutSettingMinDate && task.getActualStartDate()!=null){

				if(BaseTask.ActivityStatus.NOT_STARTED.equals(task.getActivityStatus())){

					showWithoutSettingMinDate = true;
				}
			}else if(isAssignment && !showWithoutSettingMinDate){
				if(!task.getHasActualStartDate()) {
					showWithoutSettingMinDate = true;
				}
			}
		}else{
			showWithoutSettingMinDate = false;
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("showTime", showtime);
		bundle.putSerializable("initialDate", actualStartedDate);
		bundle.putInt("titleId", R.string.lbl_started);
		bundle.putSerializable("maxdate",new Date());
		bundle.putSerializable("needClearButton", showWithoutSettingMinDate);

		view.setClickable(false);
		DateTimePickerFragment startedDateFragment = new DateTimePickerFragment();
		startedDateFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
			@Override
			public void onCancelDialog() {
				view.setClickable(true);
			}

			@Override
			public void onSelectDateTime(Date selectedDate) {
				// The actual start changes only for started items, while the start date changes in
				// every case. After a confirmed clear, picking a date re-checks the started box
				// and restores the fields saved by disableDateFields.
				if(task.isStarted()){
					task.setActualStartDate(selectedDate);
				}
				task.setStartDate(selectedDate);
				TextView tv= (TextView) findViewById(R.id.start_date_value);
				tv.setText(dateFormat.format(selectedDate));
				tv.setContentDescription(MessageFormat.format((String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param),getText(R.string.startDateTimeLbl),dateFormat.format(selectedDate))+(String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
				TextView tvStart= (TextView) findViewById(R.id.start_date_label);
				tvStart.setContentDescription(MessageFormat.format((String)getText(R.string.dv_label_content_desc_param),getText(R.string.startDateTimeLbl),dateFormat.format(selectedDate)));
				if(isStartDateCleared){
					task.setStartedCheckBox(true);
					isStartDateCleared = false;
					tvStart.setText(R.string.startDateTimeLbl);
					enableDateFields();

				}
				markActivityDirty();
				view.setClickable(true);
			}

			@Override
			public void onSelectedToday() {
				Date today=new Date();
				if(task.isStarted()){
					task.setActualStartDate(today);
				}
				task.setStartDate(today);
				TextView tv= (TextView) findViewById(R.id.start_date_value);
				tv.setText(dateFormat.format(today));
				tv.setContentDescription(MessageFormat.format((String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param),getText(R.string.startDateTimeLbl),dateFormat.format(today))+(String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
				TextView tvStart= (TextView) findViewById(R.id.start_date_label);
				tvStart.setContentDescription(MessageFormat.format((String)getText(R.string.dv_label_content_desc_param),getText(R.string.startDateTimeLbl),dateFormat.format(today)));
				if(isStartDateCleared){
					task.setStartedCheckBox(true);
					isStartDateCleared = false;
					tvStart.setText(R.string.startDateTimeLbl);
					enableDateFields();
				}
				markActivityDirty();
				view.setClickable(true);
			}
		});
		startedDateFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {
			@Override
			public void clearDateTime() {
				// Clearing asks for confirmation: yes unchecks started, blanks the date, records
				// the clear and disables dependent fields; cancel only makes the view clickable
				// again.
				String message;
				if(task.isAssignment()){
					message = context.getString(R.string.confirmation_for_removing_assignment_started_chkbox);
				}else {
					message = context.getString(R.string.confirmation_for_removing_started_chkbox);
				}
				warningDialog = new AlertDialog.Builder(context)
						.setMessage(message)
						.setTitle("")
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										task.setStartedCheckBox(false);
										markActivityDirty();
										TextView tv = (TextView) findViewById(R.id.start_date_value);
										tv.setText("");
										view.setClickable(true);
										isStartDateCleared = true;
										disableDateFields();
										tv.setContentDescription(MessageFormat.format((String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param), getText(R.string.none), null) + getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
										TextView tvLabel = (TextView) findViewById(R.id.start_date_label);
										tvLabel.setText(R.string.none);
										tvLabel.setContentDescription(MessageFormat.format((String) getText(R.string.dv_label_content_desc_param), getText(R.string.none), null));
										dialog.dismiss();

									}
								})
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										view.setClickable(true);
									}
								})
						.setCancelable(false)
						.create();
				warningDialog.show();
			}
		});
		startedDateFragment.setArguments(bundle);
		startedDateFragment.show(getSupportFragmentManager(), "DatetimePicker");

	}


	public void startStop(View view) {
		outOfSequenceActivitiesList.size();

		// On servers above 23.4 with the out-of-sequence flag, activities ask the server first and
		// return; assignments and all other cases continue below.
		if(ServerVersionInfo.isServerVersionAbove23And4()){

			if(prjSetting!=null && prjSetting.getTeamMemberOutOfSequenceFlag()!=null && prjSetting.getTeamMemberOutOfSequenceFlag()){
				if(!task.isAssignment()) {
					if (!task.isStarted()) {
						loadOutOfSequenceTask(view, "startClicked");
					}
					else if (task.isStarted()) {
						loadOutOfSequenceTask(view, "markComplete");
					}
					return;
				}
			}


		}

		// A suspend or resume date of Jan-01-4019 stands for a cleared date
		if (!task.isAssignment() && ServerVersionInfo.isServerVersion21() && isSuspendAndResumeDateEnabled() && task.getSuspendDate() != null
				&& !dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
			// A suspended activity needs a real resume date before the picker opens; otherwise the
			// resume-required alert is shown.
			if (task.getResumeDate() == null || dateFormat.format(task.getResumeDate()).equals("Jan-01-4019")) {
				showErrorAlert(R.string.resumedatereq);
			} else {
				enableStartStop();
			}
		} else {
			enableStartStop();
		}
	}


	public void suspendDateClicked(final View view) {
		// Suggests and sets as minimum the actual start. Picking enables resume; clearing sets
		// both suspend and resume to the placeholder, blanks them, disables resume and re-enables
		// the start button.
		Date minDate = null;
		if (task.getActualStartDate() != null) {
			minDate = task.getActualStartDate();
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("showTime", showtime);
		bundle.putSerializable("initialDate", minDate);
		bundle.putSerializable("mindate", minDate);
		bundle.putSerializable("needClearButton", true);
		view.setClickable(false);
		DateTimePickerFragment suspendedDateFragment = new DateTimePickerFragment();
		suspendedDateFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
			@Override
			public void onCancelDialog() {
				view.setClickable(true);
			}

			@Override
			public void onSelectDateTime(Date selectedDate) {
				task.setSuspendDate(selectedDate);
				suspendDateValue.setText(dateFormat.format(selectedDate));

				markActivityDirty();
				view.setClickable(true);
				resumeDateValue.setEnabled(true);
			}

			@Override
			public void onSelectedToday() {
				Date today = new Date();
				task.setSuspendDate(today);
				suspendDateValue.setText(dateFormat.format(today));

				markActivityDirty();
				view.setClickable(true);
				resumeDateValue.setEnabled(true);
			}
		});
		suspendedDateFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {
			@Override
			public void clearDateTime() {
				markActivityDirty();
				try {
					// 01-01-4019 marks the suspend and resume dates as cleared
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					Date dfrmt = dateFormat.parse("01-01-4019");
					task.setSuspendDate(dfrmt);
					task.setResumeDate(dfrmt);

				} catch ( ParseException e) {
					e.printStackTrace();
				}
				suspendDateValue.setText("");
				resumeDateValue.setText("");
				resumeDateValue.setEnabled(false);

				startStopButton.setBackgroundResource(R.drawable.btn_shape_enabled);
				startStopButton.setEnabled(true);

				view.setClickable(true);
			}
		});
		suspendedDateFragment.setArguments(bundle);
		suspendedDateFragment.show(getSupportFragmentManager(), "DatetimePicker");

	}


	public void timeLeftClicked(final View view) {


		// Absolute entry of remaining units on the fixed row.
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.lbl_time_left);
		bundle.putDouble("initialNumber", task.getRemainingUnits());
		bundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());


		view.setClickable(false);
		DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
		numberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
			@Override
			public void onCancelDialog() {
				view.setClickable(true);
			}

			@Override
			public void onSetNumber(String number) {
				markActivityDirty();
				task.setRemainingUnits(Double.valueOf(number));
				TextView tv = (TextView) findViewById(R.id.time_left_value);
				tv.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
				tv.setContentDescription(MessageFormat.format((String) getText(R.string.dv_label_content_desc_param), getText(R.string.lbl_rem), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())) + (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
				TextView tvRemLabel = (TextView) findViewById(R.id.tasks_time_left_label);
				tvRemLabel.setContentDescription(MessageFormat.format((String) getText(R.string.dv_label_content_desc_param), getText(R.string.lbl_rem), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())) + (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
				view.setClickable(true);
			}
		});
		numberPickerFragment.setArguments(bundle);
		numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
	}


	public void timeSpentClicked(final View view) {

		// Increment mode uses a picker that allows negatives and starts from the last increment:
		// actual 10, remaining 20, entry 4 gives 14 and 16; a next entry of 1 gives 11 and 19.
		// Otherwise the decimal picker sets the total and moves the difference out of remaining:
		// actual 10, remaining 20, entry 12 gives remaining 18. Remaining at or below 0, or any
		// completed task, stores 0.
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.lbl_spent);
		bundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
		bundle.putDouble("initialNumber", task.getActualUnits());
		if(updateNewActualUnitsAllowed){
			bundle.putInt("titleId", R.string.lbl_new_unit_spent);
			bundle.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
			bundle.putDouble("initialNumber", timeSpentBuffer);
			bundle.putDouble("minValueAllowed", task.getActualUnits() - timeSpentBuffer);

			view.setClickable(false);
			NumberPickerFragment numberPickerFragment = new NumberPickerFragment();
			numberPickerFragment.setSetNumberCancelDialog(new NumberPickerFragment.SetNumberCancelDialog() {
				@Override
				public void onCancelDialog() {
					view.setClickable(true);
				}

				@Override
				public void onSetNumber(String number) {
					markActivityDirty();
					double diffrenceUnit = Double.valueOf(number) - task.getActualUnits();
					double remainingUnits = task.getRemainingUnits() - diffrenceUnit;



					if(updateNewActualUnitsAllowed){
						// The difference is taken against the buffer, not the total, so only the
						// change in the entry is applied.
						diffrenceUnit = Double.valueOf(number) - timeSpentBuffer;
						double newActualUnits = task.getActualUnits() + diffrenceUnit;
						remainingUnits = task.getRemainingUnits() - diffrenceUnit;



						TextView tvActualUnits = (TextView) findViewById(R.id.time_spent_value_manager);
						// the manager row receives the total actual units, and the time-spent row
						// receives the value just entered.
						TextView tvNewNumber = (TextView) findViewById(R.id.time_spent_value);
						String displayedUnitString = "";
						if(newActualUnits < 0) {
							displayedUnitString = CommonUtilities.getUnitsString(0.0, task.getHoursToDaysFactor());
							task.setActualUnits(0.0);
						}else{
							displayedUnitString = CommonUtilities.getUnitsString(newActualUnits, task.getHoursToDaysFactor());
							task.setActualUnits(newActualUnits);
						}
						tvActualUnits.setText(displayedUnitString);
						tvActualUnits.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.dv_label_actual),
								displayedUnitString)
								+ (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));

						tvNewNumber.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
						tvNewNumber.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.lbl_new_unit_spent),
								CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
								+ (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));

						timeSpentBuffer = Double.valueOf(number);
					}else{
						task.setActualUnits(Double.valueOf(number));
						TextView tv = (TextView) findViewById(R.id.time_spent_value);
						tv.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
						tv.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.lbl_new_unit_spent),
								CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())));
					}
					if(remainingUnits <= 0 || task.isCompleted()){
						task.setRemainingUnits(0.0);
					}
					else {
						task.setRemainingUnits(remainingUnits);
					}
					TextView remUnitView = (TextView) findViewById(R.id.time_left_value);
					remUnitView.setText(CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()));
					remUnitView.setContentDescription(MessageFormat.format((String)getText(R.string.dv_label_content_desc_param),getText(R.string.lbl_rem),CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()))+(String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
					view.setClickable(true);
				}
			});
			numberPickerFragment.setArguments(bundle);
			numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
		}else{
			view.setClickable(false);
			DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
			numberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
				@Override
				public void onCancelDialog() {
					view.setClickable(true);
				}

				@Override
				public void onSetNumber(String number) {
					markActivityDirty();
					// The difference is computed before the total is replaced, so remaining units
					// lose exactly the time added.
					double diffrenceUnit = Double.valueOf(number) - task.getActualUnits();
					double remainingUnits = task.getRemainingUnits() - diffrenceUnit;



					if(updateNewActualUnitsAllowed){
						diffrenceUnit = Double.valueOf(number) - timeSpentBuffer;
						double newActualUnits = task.getActualUnits() + diffrenceUnit;
						remainingUnits = task.getRemainingUnits() - diffrenceUnit;



						TextView tvActualUnits = (TextView) findViewById(R.id.time_spent_value_manager);
						TextView tvNewNumber = (TextView) findViewById(R.id.time_spent_value);
						String displayedUnitString = "";
						if(newActualUnits < 0) {
							displayedUnitString = CommonUtilities.getUnitsString(0.0, task.getHoursToDaysFactor());
							task.setActualUnits(0.0);
						}else{
							displayedUnitString = CommonUtilities.getUnitsString(newActualUnits, task.getHoursToDaysFactor());
							task.setActualUnits(newActualUnits);
						}
						tvActualUnits.setText(displayedUnitString);
						tvActualUnits.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.dv_label_actual),
								displayedUnitString)
								+ (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));

						tvNewNumber.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
						tvNewNumber.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.lbl_new_unit_spent),
								CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
								+ (String) getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));

						timeSpentBuffer = Double.valueOf(number);
					}else{
						task.setActualUnits(Double.valueOf(number));
						TextView tv = (TextView) findViewById(R.id.time_spent_value);
						tv.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
						tv.setContentDescription(MessageFormat.format(
								(String) getText(R.string.dv_label_content_desc_param),
								getText(R.string.lbl_new_unit_spent),
								CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())));
					}
					if(remainingUnits <= 0 || task.isCompleted()){
						task.setRemainingUnits(0.0);
					}
					else {
						task.setRemainingUnits(remainingUnits);
					}
					TextView remUnitView = (TextView) findViewById(R.id.time_left_value);
					remUnitView.setText(CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()));
					remUnitView.setContentDescription(MessageFormat.format((String)getText(R.string.dv_label_content_desc_param),getText(R.string.lbl_rem),CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()))+(String)getText(R.string.product_backlog_tasks_detail_button_content_desc_param_2));
					view.setClickable(true);
				}
			});
			numberPickerFragment.setArguments(bundle);
			numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
		}
	}


    protected void updateSteps(String steps) {
        // Online the body is an array of steps; in demo mode it holds per-activity entries with a
        // "steps" array. Original steps become an unmodifiable view of the loaded set, then steps
        // and their UDFs are written to the database tagged with step ids. Whatever happens, the
        // percent complete view is refreshed and the loader dismissed.
        try {

            final JSONArray jsonArray = new JSONArray(steps);
            task.clearSteps();

            if (!isDemoModeLogin()) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        TaskStep step = new TaskStep(jsonObject);
                        task.addStep(step);
                    }
                    task.setOriginalSteps(Collections.unmodifiableSet(task.getSteps()));
                    updateStepsCount();
                }
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("activityObjectId") &&
                            jsonObject.getLong("activityObjectId") == task.getActivityObjectId()) {
                        JSONArray jsonArrTaskSteps = jsonObject.getJSONArray("steps");
                        for (int j = 0; j < jsonArrTaskSteps.length(); j++) {
                            JSONObject jSonObjStep = jsonArrTaskSteps.getJSONObject(j);
                            TaskStep step = new TaskStep(jSonObjStep);
                            task.addStep(step);
                        }
                        task.setOriginalSteps(Collections.unmodifiableSet(task.getSteps()));
                        updateStepsCount();
                    }
                }
            }
            // An empty step set skips storing, so the stored steps stay.
            storeTaskSteps(task.getSteps(), task.getActivityObjectId());

            Set<TaskUDF> stepsUdfs = new HashSet<TaskUDF>();

            for (TaskStep step : task.getSteps()) {

                List<TaskUDF> udfs = step.getStepUDFs();
                for (TaskUDF udf : udfs) {
                    udf.setStepId(step.getObjectId());
                }
                stepsUdfs.addAll(udfs);
            }
            storeStepUDFs(stepsUdfs, task.getActivityObjectId());
        } catch (JSONException e) {
            // an unparsable response leaves the steps as they are
        } finally {

            // Step data decides whether percent complete is editable, by the same rules as
            // drawActivity; the last branch only adds the edit hint to the description.
            if (percentageComplete != null) {
                if (prjSetting != null && prjSetting.activityPercentCompleteBasedOnActivitySteps() && !task.getSteps().isEmpty() && task.getPercentCompleteType() == BaseTask.PercentCompleteType.Physical) {
                    percentageComplete.setEnabled(false);
                    percentageComplete.setContentDescription(MessageFormat.format(
                            (String) getText(R.string.percentage_complete_desc),
                            task.getPercentComplete() * 100));
                } else if (task.getPercentCompleteType() == BaseTask.PercentCompleteType.Scope) {
                    percentageComplete.setEnabled(false);
                    percentageComplete.setContentDescription(MessageFormat.format(
                            (String) getText(R.string.percentage_complete_desc),
                            task.getPercentComplete() * 100));
                } else {
                    percentageComplete
                            .setContentDescription(MessageFormat
                                    .format((String) getText(R.string.percentage_complete_desc),
                                            task.getPercentComplete() * 100)
                                    + (String) getText(R.string.editbox));
                }
            }

            stepsLoaded = true;
            dismissLoader();
        }
    }


    public void updateStepsCount() {
        // Hides the steps row when there are no steps and steps cannot be added or the project is
        // locked; otherwise shows the current count, or the original count when the current set is
        // empty, and shows the codes row when the project defines codes or UDFs.
        TextView stepCount = (TextView) findViewById(R.id.taskSteps);
        if (task.getOriginalSteps().size() == 0 && task.getSteps().size() == 0 && (!userCanAddSteps || isLockedProject)) {
            findViewById(R.id.stepRow).setVisibility(View.GONE);
            findViewById(R.id.stepImg).setVisibility(View.GONE);
            findViewById(R.id.stepDetailsBtn).setVisibility(View.GONE);


        } else {
            findViewById(R.id.stepRow).setVisibility(View.VISIBLE);
            findViewById(R.id.stepImg).setVisibility(View.VISIBLE);
            findViewById(R.id.stepDetailsBtn).setVisibility(View.VISIBLE);
            if (prjSetting != null && (prjSetting.getTaskCodeTypes().size() + prjSetting.getUserDefinedFields().size()) != 0) {
                findViewById(R.id.activityUDFAndActivityCodeRow).setVisibility(View.VISIBLE);
            }
            stepCount.setText("" + (task.getSteps().size() == 0 ? nf.format(task.getOriginalSteps().size()) : nf.format(task.getSteps().size())));
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * The Hander for other resource count
     */
    class OtherAssignmentHandler extends AbstractDataLoadHandler<List<BaseOtherAssignments>> {
        /**
         * True after a save: open the assignment list on success or failure. False at load:
         * continue the child load and show the count.
         */
        private boolean redirectToAssignmentList;

        public OtherAssignmentHandler(TeamMemberActivity activity, boolean redirectToAssignmentList) {
            super(activity);
            this.redirectToAssignmentList = redirectToAssignmentList;
        }

        @Override
        public void dataLoadFailed(TeamMemberAndroidException e) {
            super.dataLoadFailed(e);
            if (redirectToAssignmentList) {
                saveLoader.dismiss();
                setResult(RESULT_OK);
                Intent i = new Intent(UpdateActivity.this, ListAssignmentsActivity.class);
                i.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
                i.putExtra("activityStatus", task.getActivityStatus().toString());
                startActivity(i);
                finish();
            }
        }

        @Override
        public void dataLoaded(List<BaseOtherAssignments> items) {
            if (redirectToAssignmentList) {
                saveLoader.dismiss();
                setResult(RESULT_OK);
                Intent i = new Intent(UpdateActivity.this, ListAssignmentsActivity.class);
                i.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
                i.putExtra("activityStatus", task.getActivityStatus().toString());
                startActivity(i);
                finish();
            } else {
                // Starts the child chain first, then shows the other assignments; a null list
                // counts as 0.
                loadTaskChildDataWhenOnline();
                if (items == null) {
                    otherAssignmentCount = 0;
                } else {
                    otherAssignmentCount = items.size();
                }
                LinearLayout otherAssignmentsLayout = (LinearLayout) findViewById(R.id.otherAssignmentsDetailsLayout);
                View taskPercentCompleteRow = findViewById(R.id.taskPercentCompleteRow);
                if (prjSetting.isTeamMemberCanStatusOtherResources() && otherAssignmentCount != 0) {
                    otherAssignmentsLayout.setVisibility(View.VISIBLE);
                    taskPercentCompleteRow.setVisibility(View.VISIBLE);
                    TextView otherAssignmentsCount = (TextView) findViewById(R.id.taskOtherAssignments);
                    otherAssignmentsCount.setText(String.valueOf(nf.format(otherAssignmentCount)));
                } else {
                    otherAssignmentsLayout.setVisibility(View.GONE);
                    taskPercentCompleteRow.setVisibility(View.GONE);
                }
            }
        }
    }


    private void loadAssignmentsFromDB() {

    }



    class TaskUpdateHandler extends AbstractDataUpdateHandler<BaseTask> {
        /**
         * After a successful save, notes go to the notes service when that feature exists and
         * notes are present, with completion left to its handler; task is then replaced by the
         * server's result. Updates queued offline complete at once with a notice.
         */
        private boolean refreshAssignments;


        public TaskUpdateHandler(TeamMemberActivity activity, boolean refreshAssignments) {
            super(activity);
            this.refreshAssignments = refreshAssignments;

        }

        @Override
        public void updateSucceeded(BaseTask result) {
            if (getFeatureManager().supports(V1510FeatureManager.V1510SupportedFeature.UPDATE_NOTEBOOK_TOPIC) && ((V832Task) task).getTaskNotes().size() > 0) {
                // The note handler is built with a new TeamMemberActivity instance, not this
                // screen; it reaches this screen's state through the enclosing instance.
                getApplicationFactory().getTaskNoteService().updateTaskNote(((V832Task) task).getTaskNotes(), new TaskNoteUpdateHandler(new TeamMemberActivity(), refreshAssignments));
            } else {
                completeSaving(refreshAssignments);
            }
            task = result;
        }

        @Override
        public void addedToPendingQueue() {
            completeSaving(refreshAssignments);
            Toast.makeText(context, R.string.task_update_offline, Toast.LENGTH_LONG).show();
        }
    }


    class TaskNoteUpdateHandler extends AbstractDataUpdateHandler<List<TaskNote>> {

        private boolean refreshAssignment;

        public TaskNoteUpdateHandler(TeamMemberActivity teamMemberActivity, boolean refreshAssignment) {
            super(teamMemberActivity);
            this.refreshAssignment = refreshAssignment;
        }

        @Override
        public void updateSucceeded(List<TaskNote> result) {
            ((V832Task) task).setTaskNotes(result);
            completeSaving(refreshAssignment);
        }
    }


    class OutOfSequenceResponseHandler extends DefaultRestResponseHandler {
        View anchorView;
        String isFrom;

        public OutOfSequenceResponseHandler(TeamMemberActivity activity, View anchorView, String isFrom) {
            super(activity);
            this.anchorView = anchorView;
            this.isFrom = isFrom;
        }

        @Override
        protected void onSuccess(RestResponse response) {
            OutOfSequenceActivityJsonParser parser = new OutOfSequenceActivityJsonParser();
            outOfSequenceActivitiesList = parser.create(
                    response.getBody());
            if (outOfSequenceActivitiesList.size() > 0) {
                Intent geDetailsFromCreateActivityModel = new Intent(context, CheckOutOfSequenceActivity.class);
                geDetailsFromCreateActivityModel.putExtra("activityId", task.getActivityObjectId().toString());
                geDetailsFromCreateActivityModel.putExtra("isFrom", isFrom);
                geDetailsFromCreateActivityModel.putExtra("outOfSequenceList", outOfSequenceActivitiesList);
                startActivityForResult(geDetailsFromCreateActivityModel, 808);
            } else {
                buttonClicked(isFrom);
            }
        }
    }
}
