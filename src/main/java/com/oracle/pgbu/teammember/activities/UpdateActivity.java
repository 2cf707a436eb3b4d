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

public class UpdateActivity extends TeamMemberActivity implements SendPhotoFragment.OnEmailPhoto,
    AdapterView.OnItemSelectedListener {

  public static Activity updateActivity;

  public static final int NOTIFICATION_TASK = 2001;
  private static final String ACCESS_INFO_FILENAME = "version.info";

  public static final int MINUTES = 60;
  public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  private static final String ORIGINAL_ACTIVITY = "originalactivity";
  private static final String IS_SEND_FLAG = "is_send";
  private static final String TASK_FLAG = "task";
  private static final String TAG = "UpdateActivity";

  private static final String PLANNED_UNIT_LABLE = "Planned Units";
  private static final String PLANNED_LABOUR_UNIT_LABLE = "Planned Labor Unit";

  private static final String CONTENT_REPO_NOT_CONFIGURED_MSG =
      "The content repository is down or not configured properly, please contact the administrator";

  private V832Task activity;
  private BaseTask task;
  private ProjectSetting prjSetting;
  int notificationID;


  private Date activityActualFinishDate;

  private List<String> ownerFields = new ArrayList<>();
  private List<String> assignmentFields = new ArrayList<>();

  private AlertDialog warningDialog;
  private NotificationManager mNM;
  TextView suspendDateValue;
  TextView resumeDateValue;
  Spinner constraintTypeValue;
  TextView constraintDateValue;
  private ArrayList<LinearLayout> layouts;
  private DateFormat dateFormat;
  private boolean showtime = false;
  private boolean isLockedProject = false;
  private LinearLayout timeSpentLayout,timeLeftLayout,remainingDurationlayout;
  private boolean userCanAddSteps = false;

  private Uri mCapturedImageURI;

  private boolean stepsLoaded = false;
  private boolean relatedTaskLoaded = false;
  private boolean updateNewActualUnitsAllowed = false;
  private double timeSpentBuffer = 0.0d;
  private double timeSpentLaborBuffer = 0.0d;
  private int otherAssignmentCount = 0;

  private double timeSpentNonLaborBuffer = 0.0d;
  private boolean docsLoaded = false;

  /**
   * These start as immutable empty lists. Replace them with a new list instead of adding to them.
   */
  private List<RelatedTask> successors = Collections.emptyList();
  private List<RelatedTask> predecessors = Collections.emptyList();


  private Button startStopButton;
  private Button markInProgressButton;
  
  protected Boolean crConfigured = Boolean.FALSE;
  protected Boolean supportsDocument = Boolean.FALSE;
  TextView percentageComplete = null;
  private boolean isReviewRequired = false;
  
  private SendPhotoFragment mSendPhotoFragment;
  private SendPhotoFragment mAttachPhotoFragment;
  private LoadingDialog saveLoader;
  private Boolean resourcesCanEditAsgnmtPctCmp = Boolean.FALSE;
  private boolean isNotificationLogin=false;
  private boolean refreshParent = false;
  private boolean isStartDateTimeUpdated = false;
  private boolean isEndDateTimeUpdated = false;
  private boolean isStartDateCleared = false;
  
  /**
   * Maps a view id to whether that control was enabled before disableDateFields ran.
   */
  private Map<Integer, Boolean> datesStateMap = new HashMap<>();
  /**
   * Numbers are formatted and parsed with the device's system locale, not an app-chosen one.
   */
  private NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
  
  private List<String> readOnlyActivityFields = new ArrayList<>();
  private boolean isReadOnlyFields = false;
  private boolean isReadOnlyPrimaryConstraints = false;
  
  private boolean isCleared = false;

  /**
   * The label and code arrays are parallel: the label at index i maps to the code at the same
   * index. Keep each pair the same length and order when editing.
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
      
  ArrayAdapter adapter = null;

  String isFrom = "";

  private ArrayList<NotStartedPendingApprovalModel> outOfSequenceActivitiesList = new ArrayList<>();
  Set<ProjectCode> projectCodeSet = Collections.emptySet();
  Set<ProjectUDF> projectUDFSet = Collections.emptySet();
  /**
   * Read once when the instance is built, so later changes to the preference are not seen by this
   * screen.
   */
  private boolean isOnlineEnabled = getUserAccessRelatedPreferences().getBoolean("IS_ONLINE", false);

	/**
	 * Reports the result of a document upload. The file name fills the placeholder in the success
	 * message.
	 */
	class UploadResponseHandler implements RestResponseHandler {
		String fileName;

		public UploadResponseHandler(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public void handleResponse(RestResponse response) {
			Object[] messageArgs = { fileName };
			// Only a status of SUCCESS counts as success. Any other status shows the error toast
			// and leaves the document list unchanged.
			if (response.getStatus().toString().equals("SUCCESS")) {
				Toast.makeText(context, MessageFormat.format(context.getString(R.string.upload_doc_message), messageArgs), Toast.LENGTH_LONG).show();
				// Reloads the documents so the newly uploaded file appears.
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
		String serverVersion = ServerVersionInfo.getServerVersion();
		// Everything before the first dot is the major version. A value with no dot makes
		// substring throw.
		int majorVersion = Integer.valueOf(serverVersion.substring(0, serverVersion.indexOf(".")));
		if (majorVersion <= 20) {
			if (majorVersion != 20) {
				return false;
			}
			// For "20.12.0" this leaves "12.0", whose leading part 12 passes. "20.11.3" gives 11
			// and fails. Any major version above 20 skips this check and returns true.
			String minorPart = serverVersion.replaceAll("20.", "");
			if (Integer.valueOf(minorPart.substring(0, minorPart.indexOf("."))) < 12) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the whole file into memory before sending it, so the upload size is bounded by
	 * available heap. Any failure reading or sending shows the generic upload error.
	 */
	private void checkContentRepository(Uri uri, boolean isFromMessanger) {
		String activtivyId = task.getActivityObjectId().toString();
		// Documents are posted to the upload path followed by the activity's object id.
		String url = RestRelativeURL.UPLOAD_DOCUMENTS.getRelativeURL() + "/" + activtivyId;
		try {
			String filename;
			String filesFolderPath = getRealPathFromURI(uri);
			File f = new File(filesFolderPath);
			filename = f.getName();

			InputStream in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			byte[] fileData = out.toByteArray();
			
			// Only the non-messenger path sends a request. The messenger path only shows the
			// success message and refreshes the document list.
			if(!isFromMessanger){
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

	/**
	 * Returns true only when the changed date is earlier than the original one. A missing view or
	 * unparsable text falls into the catch and yields false.
	 */
	private boolean compareDate() {
		boolean status = false;
		try {
			TextView dependentTV = (TextView) UpdateActivity.this.findViewById(2131296913);
			TextView originalText = (TextView) UpdateActivity.this.findViewById(2131297644);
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
		TextView edittext = (TextView) UpdateActivity.this.findViewById(2131296913);
		TextView etvTime = (TextView) UpdateActivity.this.findViewById(2131297790);
		TextView dependentTV = (TextView) UpdateActivity.this.findViewById(2131297779);
		TextView dependentTVT = (TextView) UpdateActivity.this.findViewById(2131297425);
		TextView otherDateField = (TextView) UpdateActivity.this.findViewById(2131297838);
	      suspendDateValue = (TextView) UpdateActivity.this.findViewById(R.id.suspend_date);
	      resumeDateValue = (TextView) UpdateActivity.this.findViewById(R.id.resume_date);
	      constraintTypeValue = (Spinner) UpdateActivity.this.findViewById(R.id.constraint_type);
	      constraintDateValue = (TextView) UpdateActivity.this.findViewById(R.id.constraint_date);
		// Each control's current enabled state is stored under its view id before anything is
		// disabled. The map is what lets the prior state be restored later. Moving these puts
		// after the setEnabled(false) calls would record false for every control.
		datesStateMap.put(2131297425, dependentTVT.isEnabled());
		datesStateMap.put(2131297779, dependentTV.isEnabled());
		datesStateMap.put(2131297790, etvTime.isEnabled());
		datesStateMap.put(2131296913, edittext.isEnabled());
		datesStateMap.put(2131297838, otherDateField.isEnabled());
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
		// The buttons are greyed as well as disabled, so the locked state is visible.
		startStopButton.setBackgroundColor(Color.GRAY);
		startStopButton.setEnabled(false);
		markInProgressButton.setBackgroundColor(Color.GRAY);
		markInProgressButton.setEnabled(false);
	
	}

}
