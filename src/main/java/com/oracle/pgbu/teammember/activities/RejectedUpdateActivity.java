package com.oracle.pgbu.teammember.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RejectedUpdateActivity extends TeamMemberActivity implements AdapterView.OnItemSelectedListener {


    private static final String TAG = "UpdateActivity";
    private static final String ACCESS_INFO_FILENAME = "version.info";
    private static final String CONTENT_REPO_NOT_CONFIGURED_MSG = "The content repository is down or not configured properly, please contact the administrator";
    private DateFormat dateFormat;
    private EditText resubmitComments;

    private Button resubmitButton;

    private static final String PLANNED_UNIT_LABLE = "Planned Units";
    private static final String PLANNED_LABOUR_UNIT_LABLE = "Planned Labor Unit";

    private LoadingDialog saveLoader;
    private Button markInProgressButton;

    private BaseTask task;

    private V832Task activity;
    private boolean isTaskUpdated;
    private boolean isCodeUdfRejected;

    private static final String IS_SEND_FLAG = "is_send";
    private static final String TASK_FLAG = "task";
    public static final int NOTIFICATION_TASK = 2001;
    private static final String ORIGINAL_ACTIVITY = "originalactivity";
    public static Activity updateActivity;
    private Date activityActualFinishDate;
    /**
     * Uses local time with no zone, for example "2024-01-31T17:00:00".
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private NotificationManager mNM;
    int notificationID;


    private ProjectSetting prjSetting;
    private JSONArray rejectedStepsJSONArray;

    private JSONArray rejectedCodeUdfArray;
    private String pendingExpectedFinish;
    private String pendingActualUnits;
    private String pendingRemainingUnits;
    private String pendingRemainingLaborUnits;
    private String pendingActualLaborUnits;
    private String pendingActualNonLaborUnits;
    private String pendingRemainingNonLaborUnits;
    private String pendingPercentComplete;
    private String pendingRemainingDuration;
    private ArrayList<LinearLayout> layouts;
    private AlertDialog warningDialog;
    private List<String> assignmentFields = new ArrayList<String>();
    private List<String> ownerFields = new ArrayList<String>();

    private boolean showtime = false;
    private boolean isLockedProject = false;
    private boolean userCanAddSteps = false;
    private boolean stepsLoaded = false;
    private boolean relatedTaskLoaded = false;
    private boolean updateNewActualUnitsAllowed = false;
    private double timeSpentBuffer = 0D;
    private double timeSpentLaborBuffer = 0D;
    private int otherAssignmentCount = 0;
    private double timeSpentNonLaborBuffer = 0D;
    private Uri mCapturedImageURI;
    private boolean docsLoaded = false;
    private List<RelatedTask> successors = Collections.emptyList();
    private List<RelatedTask> predecessors = Collections.emptyList();
    protected Boolean crConfigured = false;
    protected Boolean supportsDocument = false;
    TextView percentageComplete = null;
    private LinearLayout timespentLayout, remainingDurationlayout, timeLeftLayout;
    LinearLayout ownerFieldsLayout;
    TextView resumeDateValue, suspendDateValue;
    Spinner constraintTypeValue;
    TextView constraintDateValue;
    private boolean isReviewRequired = false;
    private Boolean resourcesCanEditAsgnmtPctCmp = false;
    private boolean isNotificationLogin = false;
    private boolean refreshParent = false;
    private Boolean isEndDateTimeUpdated = false;
    private boolean isStartDateCleared = false;
    /**
     * Holds the enabled state each date field had before disableDateFields turned it off.
     */
    private Map<Integer, Boolean> datesStateMap = new HashMap<>();
    private boolean isCleared = false;
    /**
     * Labels and codes are parallel arrays. The label at index i maps to the code at the same
     * index, so both must change together.
     */
    String[] constraintTypesStartMilestone = {"None", "Start On", "Start On or Before", "Start On or After",
            "As Late As Possible", "Mandatory Start"};
    String[] constraintTypeCodesStartMilestone = {"NONE", "CS_MSO", "CS_MSOB", "CS_MSOA", "CS_ALAP",
            "CS_MANDSTART"};
    String[] constraintTypesFinishMilestone = {"None", "Finish On", "Finish On or Before", "Finish On or After",
            "As Late As Possible", "Mandatory Finish"};
    String[] constraintTypeCodesFinishMilestone = {"NONE", "CS_MEO", "CS_MEOB", "CS_MEOA", "CS_ALAP",
            "CS_MANDFIN"};
    /**
     * Tasks and resource-dependent activities get the full list of start and finish constraints.
     * Milestones get only the start set or only the finish set.
     */
    String[] constraintTypesTaskAndResource = {"None", "Start On", "Start On or Before", "Start On or After",
            "Finish On", "Finish On or Before", "Finish On or After", "As Late As Possible", "Mandatory Start",
            "Mandatory Finish"};
    String[] constraintTypeCodesTaskAndResource = {"NONE", "CS_MSO", "CS_MSOB", "CS_MSOA", "CS_MEO", "CS_MEOB",
            "CS_MEOA", "CS_ALAP", "CS_MANDSTART", "CS_MANDFIN"};
    ArrayAdapter adapter = null;

    /**
     * Stores each date field's enabled state, keyed by view id, in datesStateMap before disabling
     * it. suspendDateValue and resumeDateValue must already be bound, or this throws.
     */
    private void disableDateFields() {
        TextView dateField1 = (TextView) findViewById(R.id.edt_finish);
        TextView dateField2 = (TextView) findViewById(R.id.edt_remaining_early_finish);
        TextView dateField3 = (TextView) findViewById(R.id.edt_late_finish);
        TextView dateField4 = (TextView) findViewById(R.id.expected_finish_date_input);
        TextView dateField5 = (TextView) findViewById(R.id.calendar_element);
        constraintTypeValue = (Spinner) findViewById(R.id.constraint_type_value);
        constraintDateValue = (TextView) findViewById(R.id.constraint_date_value);
        datesStateMap.put(R.id.edt_finish, dateField1.isEnabled());
        datesStateMap.put(R.id.edt_remaining_early_finish, dateField2.isEnabled());
        datesStateMap.put(R.id.edt_late_finish, dateField3.isEnabled());
        datesStateMap.put(R.id.expected_finish_date_input, dateField4.isEnabled());
        datesStateMap.put(R.id.calendar_element, dateField5.isEnabled());
        datesStateMap.put(R.id.suspend_date_value, suspendDateValue.isEnabled());
        datesStateMap.put(R.id.resume_date_value, resumeDateValue.isEnabled());
        // The constraint type and date fields are disabled without recording their earlier state.
        suspendDateValue.setEnabled(false);
        resumeDateValue.setEnabled(false);
        constraintTypeValue.setEnabled(false);
        constraintDateValue.setEnabled(false);
        dateField1.setEnabled(false);
        dateField2.setEnabled(false);
        dateField3.setEnabled(false);
        dateField4.setEnabled(false);
        dateField5.setEnabled(false);
    }


    /**
     * Each optional date row is shown only when its value text is non-empty.
     */
    private void disableAllFields() {
        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.plannedStartDate_input)).getText().toString())) {
            findViewById(R.id.plannedStartDate).setVisibility(View.GONE);
        } else {
            findViewById(R.id.plannedStartDate).setVisibility(View.VISIBLE);
        }
        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.edt_remaining_early_start)).getText().toString())) {
            findViewById(2131296911).setVisibility(View.GONE);
        } else {
            findViewById(2131296911).setVisibility(View.VISIBLE);
        }
        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.edt_early_start)).getText().toString())) {
            findViewById(R.id.earlyStartDate).setVisibility(View.GONE);
        } else {
            findViewById(R.id.earlyStartDate).setVisibility(View.VISIBLE);
        }
        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.edt_early_finish)).getText().toString())) {
            findViewById(R.id.earlyFinishDate).setVisibility(View.GONE);
        } else {
            findViewById(R.id.earlyFinishDate).setVisibility(View.VISIBLE);
        }
        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.plannedFinishDate_input)).getText().toString())) {
            findViewById(R.id.plannedFinishDate).setVisibility(View.GONE);
        } else {
            findViewById(R.id.plannedFinishDate).setVisibility(View.VISIBLE);
        }
        if ("".equalsIgnoreCase(((TextView) findViewById(2131297423)).getText().toString())) {
            findViewById(2131297426).setVisibility(View.GONE);
        } else {
            findViewById(2131297426).setVisibility(View.VISIBLE);
        }
        // Coded UDF values stay visible only when a code or UDF change was rejected.
        if (!isCodeUdfRejected) {
            findViewById(R.id.coded_udf_values).setVisibility(View.GONE);
        }
        // Steps, code/UDF entry and related tasks are always hidden on this screen.
        findViewById(R.id.task_steps).setVisibility(View.GONE);
        findViewById(R.id.code_udf_section).setVisibility(View.GONE);
        findViewById(R.id.related_tasks).setVisibility(View.GONE);

        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.keep_labor_units_field)).getText().toString())) {
            findViewById(R.id.keep_labor_units_keep_label).setVisibility(View.GONE);
        } else {
            findViewById(R.id.keep_labor_units_keep_label).setVisibility(View.VISIBLE);
        }
        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.keep_nlabor_units_field)).getText().toString())) {
            findViewById(R.id.keep_nlabor_units_keep_label).setVisibility(View.GONE);
        } else {
            findViewById(R.id.keep_nlabor_units_keep_label).setVisibility(View.VISIBLE);
        }
        // When the constraint type text is empty, both the constraint spinner and the constraint
        // date row are hidden.
        if ("".equalsIgnoreCase(((TextView) findViewById(2131296696)).getText().toString())) {
            findViewById(R.id.constraint_date_spinner).setVisibility(View.GONE);
            findViewById(2131296703).setVisibility(View.GONE);
        } else if (task.getActivityType() != null && (task.getActivityType().toString().equals("LevelOfEffort") || task.getActivityType().toString().equals("WBSSummary"))) {
            findViewById(R.id.constraint_date_spinner).setVisibility(View.GONE);
        } else {
            findViewById(R.id.constraint_date_spinner).setVisibility(View.VISIBLE);
        }
        // This block runs last and sets the constraint date row's visibility from its own text
        // alone, replacing whatever the block above chose.
        if ("".equalsIgnoreCase(((TextView) findViewById(2131296700)).getText().toString())) {
            findViewById(2131296703).setVisibility(View.GONE);
        } else {
            findViewById(2131296703).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Valid dates are reformatted with dateFormat. Anything else, including an empty string, is
     * returned unchanged.
     */
    private String checkAndFormatToDate(String dateObj) {
        if (isValidDate(dateObj)) { // filtering out only valid dates
            Date dateStr = new Date(dateObj);
            String datyTxt = dateFormat.format(dateStr);
            return datyTxt;
        }
        return dateObj;
    }

    /**
     * Uploads the chosen file as a POST body to the upload URL followed by "/" and the activity
     * object id.
     */
    private void checkContentRepository(Uri uri, boolean groupActivityMember) {
        String activityId = task.getActivityObjectId().toString();
        String uploadURL = RestRelativeURL.UPLOAD_DOCUMENTS.getRelativeURL() + "/" + activityId;
        try {
            String filePath = getRealPathFromURI(uri);
            File file = new File(filePath);
            String fileName = file.getName();
            FileInputStream fin = new FileInputStream(file);

            // Reads the whole file into memory in 2048-byte chunks, because the request takes the
            // content as one byte array.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[2048];
            int bytesRead = 0;
            while ((bytesRead = fin.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            byte[] fileContent = bos.toByteArray();
            // Group activity members skip the upload. They get the success toast and the document
            // list is reloaded straight away.
            if (!groupActivityMember) {
                RestRequest addDocumentRequest = RestRequest.newInstance(this, new ActionResultHandler(fileName), RestRequest.REST_REQUEST_TYPE.POST, uploadURL, fileContent);
                addDocumentRequest.setAttribute("filename", fileName);
                getRestRequestHandler().executeRequest(addDocumentRequest);
            } else {
                Toast.makeText(context, MessageFormat.format(context.getString(R.string.document_add_success), (Object) fileName), Toast.LENGTH_LONG).show();
                loadTaskDocuments();
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.document_add_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the file name so the result toast can name the uploaded file.
     */
    class ActionResultHandler implements RestResponseHandler {
        String fileName = "";

        public ActionResultHandler(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void handleResponse(RestResponse theResponse) {
            Object[] messageArguments = {fileName};
            // Only a status whose text is exactly "SUCCESS" counts as success. Only then is the
            // document list reloaded.
            if (theResponse.getStatus().toString().equals("SUCCESS")) {
                Toast.makeText(context, MessageFormat.format(context.getString(R.string.document_add_success), messageArguments), Toast.LENGTH_LONG).show();
                loadTaskDocuments();
            } else {
                Toast.makeText(context, context.getString(R.string.document_add_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * True only when the finish date in edt_finish is earlier than the date in the other field.
     * Any failure to read or parse either text also yields false.
     */
    private boolean compareDate() {
        boolean appprolonged = false;
        try {
            String dueDateText = ((TextView) findViewById(2131297644)).getText().toString();
            String expFinishDateText = ((TextView) findViewById(R.id.edt_finish)).getText().toString();

            Date dueDate = new Date(dueDateText);
            Date expFinishDate = new Date(expFinishDateText);

            // The check is strict, so equal dates give false.
            if (expFinishDate.getTime() < dueDate.getTime()) {
                appprolonged = true;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return appprolonged;
    }

    /**
     * Returns true when the server version is 20.12 or later. The major version is the text before
     * the first dot, so the version string must contain a dot. For example, "21.1" gives true and
     * "19.4" gives false.
     */
    private boolean canEnableClearForStart() {
        String version = ServerVersionInfo.getServerVersion();
        int dot = version.indexOf(".");
        String majorVersion = version.substring(0, dot);
        if (Integer.valueOf(majorVersion) > 20)
            return true;
        else if (Integer.valueOf(majorVersion) == 20) {
            // The regex "20." (dot matches any character) strips the major part, so "20.12.3"
            // becomes "12.3" and the minor version is "12". This needs a second dot after the
            // minor number.
            version = version.replaceAll("20.", "");
            dot = version.indexOf(".");
            String minorVersion = version.substring(0, dot);
            if (Integer.valueOf(minorVersion) >= 12) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }

}
