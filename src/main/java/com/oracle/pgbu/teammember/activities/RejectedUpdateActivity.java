/*
 * Shows a task or assignment whose status update was rejected, lets the user correct its dates,
 * units, percent complete and constraints, and resubmits it with a required comment.
 * initializeActivityState loads the task from the intent or saved state, along with project
 * settings and local codes and UDFs. It then fetches child data from the server, or from the
 * database and pending queue when offline or in demo mode. initializeActivityView requests the
 * rejection comments and draws the screen; their handler fills the pending fields and draws again.
 * Pickers edit the shared task and mark it dirty, and saveActivityData validates the task and
 * sends it to the task service.
 */
package com.oracle.pgbu.teammember.activities;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.AbstractDataUpdateHandler;
import com.oracle.pgbu.teammember.model.ApplicationVersionInfo;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.model.BaseOtherResourceAssignmentService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.BaseTaskService;
import com.oracle.pgbu.teammember.model.Code;
import com.oracle.pgbu.teammember.model.DataLoadHandler;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.RejectionComments;
import com.oracle.pgbu.teammember.model.TaskCode;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.model.UserDefinedField;
import com.oracle.pgbu.teammember.model.Version;
import com.oracle.pgbu.teammember.model.v1510.V1510FeatureManager;
import com.oracle.pgbu.teammember.model.v1510.V1510ProjectSetting;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.model.v1610.V1610FeatureManager;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.model.v832.V832FeatureManager;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.model.v840.V840FeatureManager;
import com.oracle.pgbu.teammember.model.v840.V840ProjectSetting;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.pickers.DecimalNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.DoubleNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.NumberPickerFragment;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.DocumentType;
import com.oracle.pgbu.teammember.utils.EmailUtils;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import com.oracle.pgbu.teammember.utils.TaskConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
/**
 * This is an Activity class that corresponds to the screen used to resubmit a
 * rejected activity.
 *
 * Task child data loads as a chain: notes, then steps,
 * then related tasks, then documents. Each success handler starts the next load, and the last one
 * marks the screen initialized.
 */
public class RejectedUpdateActivity extends TeamMemberActivity implements AdapterView.OnItemSelectedListener {


    private static final String TAG = "UpdateActivity";
    /**
     * Same preferences file name that drawActivity, refreshChildData and onCreate pass as a
     * literal when they read the display and time sheet flags.
     */
    private static final String ACCESS_INFO_FILENAME = "version.info";
    private static final String CONTENT_REPO_NOT_CONFIGURED_MSG = "The content repository is down or not configured properly, please contact the administrator";
    /**
     * Built in initializeActivityState from the date or date-time pattern, chosen by showtime.
     * Every date on this screen is printed with it, and every check against the cleared-date text
     * Jan-01-4019 compares its output, so it must exist before drawActivity or any picker callback
     * runs.
     */
    private DateFormat dateFormat;
    /**
     * Holds the resubmission comment; the resubmit button refuses to save while its text is empty
     * and copies it into the task just before saving.
     */
    private EditText resubmitComments;

    private Button resubmitButton;

    private static final String PLANNED_UNIT_LABLE = "Planned Units";
    private static final String PLANNED_LABOUR_UNIT_LABLE = "Planned Labor Unit";

    /**
     * Created in initializeActivityState. saveActivityData shows it and hands it to the task
     * service; completeSaving, OtherAssignmentHandler and the image-return branch of
     * onActivityResult dismiss it.
     */
    private LoadingDialog saveLoader;
    private Button markInProgressButton;

    /**
     * The single task object that every picker, loader and handler reads and edits. It comes from
     * the intent extras or the saved state, is replaced by the server's copy in TaskUpdateHandler
     * after a save, and is written back out in onSaveInstanceState.
     */
    private BaseTask task;

    /**
     * Receives the task returned by the notebook topics screen (request 805); its notes are copied
     * into task only when that screen reports a change.
     */
    private V832Task activity;
    /**
     * Read from the intent and passed to the rejection comment service by loadRejectionComments.
     */
    private boolean isTaskUpdated;
    /**
     * Set when a rejected field has an id that setRejectionCommentFieldUI does not map to a screen
     * field; disableAllFields keeps the coded UDF values row visible only while it is true.
     */
    private boolean isCodeUdfRejected;

    private static final String IS_SEND_FLAG = "is_send";
    private static final String TASK_FLAG = "task";
    /**
     * Default notification id used when the reminder intent carries none; showData and
     * redirectToLoginActivity cancel the notification with that id.
     */
    public static final int NOTIFICATION_TASK = 2001;
    private static final String ORIGINAL_ACTIVITY = "originalactivity";
    /**
     * Static handle to the live screen, set in onCreate. onDestroy clears it only while it still
     * points at the instance being destroyed, so an older instance finishing late does not wipe
     * out a newer one.
     */
    public static Activity updateActivity;
    private Date activityActualFinishDate;
    /**
     * Parses the timestamps stored in pending task JSON with the pattern yyyy-MM-dd'T'HH:mm:ss;
     * text in another form throws ParseException, which updatedTaskWithChanges ignores field by
     * field.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Notification service used to cancel the reminder that opened this screen; set in
     * initializeActivityState before showData needs it, and again in redirectToLoginActivity.
     */
    private NotificationManager mNM;
    int notificationID;


    /**
     * Loaded per project in initializeActivityState. It stays null when the task has no project
     * id, which is why most readers check it first. It supplies the owner and assignment field
     * lists, the lock state, step rules and several display flags.
     */
    private ProjectSetting prjSetting;
    /**
     * The rejectedSteps array from the rejection comments; it is rendered in the comment text and
     * handed as a string to the steps screen by openSteps.
     */
    private JSONArray rejectedStepsJSONArray;

    /**
     * Collects every rejected field whose id is not one of the known Pending ids; openCodesandUDFs
     * passes it as a string to the codes and UDFs screen, or null when nothing was collected.
     */
    private JSONArray rejectedCodeUdfArray;
    /**
     * These pending fields hold rejected values already formatted for display by
     * setRejectionCommentFieldUI. drawActivity writes each non-null one into the rejected-value
     * view of its row, so they must be filled before the second drawActivity call made by
     * RejectionCommentsHandler.
     */
    private String pendingExpectedFinish;
    private String pendingActualUnits;
    private String pendingRemainingUnits;
    private String pendingRemainingLaborUnits;
    private String pendingActualLaborUnits;
    private String pendingActualNonLaborUnits;
    private String pendingRemainingNonLaborUnits;
    private String pendingPercentComplete;
    private String pendingRemainingDuration;
    /**
     * Update rows in a fixed order: time spent, time spent edit, time left, remaining duration.
     * drawActivity pairs ownerFields[i] with layouts[i], so a field's position in the owner list
     * decides its row. With owner fields [PERCENT_COMPLETE, EXPECTED_FINISH], percent complete
     * uses the time spent row and expected finish the edit row.
     */
    private ArrayList<LinearLayout> layouts;
    /**
     * Confirmation shown before the actual start is cleared in startDateClicked; it cannot be
     * cancelled by touching outside.
     */
    private AlertDialog warningDialog;
    /**
     * Copies of the project's assignment and owner field lists made in initializeActivityState.
     * They stay empty without project settings, and then drawActivity hides every owner update
     * row.
     */
    private List<String> assignmentFields = new ArrayList<String>();
    private List<String> ownerFields = new ArrayList<String>();

    /**
     * Set in onCreate from the stored displayTime flag on servers above 22.7, or from the app
     * settings otherwise. It picks the pattern for dateFormat and tells each date picker whether
     * to offer a time.
     */
    private boolean showtime = false;
    /**
     * Locked projects get a disabled resubmit button, and drawActivity disables the start, finish,
     * units and duration fields.
     */
    private boolean isLockedProject = false;
    private boolean userCanAddSteps = false;
    /**
     * These flags are set once steps, related tasks and documents have been read, whichever path
     * read them; the offline path sets all three together at its end.
     */
    private boolean stepsLoaded = false;
    private boolean relatedTaskLoaded = false;
    /**
     * When true, time spent is entered as an amount added this period rather than as a new total,
     * using the buffers below; read from the project setting only when the server supports the
     * update-this-period feature.
     */
    private boolean updateNewActualUnitsAllowed = false;
    /**
     * Amount last entered in the add-time picker for the main time spent field. Each new entry
     * applies only its difference from this buffer, so entering 3 and then 5 adds 3 and then 2 to
     * the actual units.
     */
    private double timeSpentBuffer = 0D;
    /**
     * Same buffer as timeSpentBuffer, for the actual labor and actual non-labor owner rows when
     * per-period entry is on.
     */
    private double timeSpentLaborBuffer = 0D;
    /**
     * Number of other resource assignments on this activity, counted from the database in
     * loadCodesAndUdfFromDB or from the retrieved list in OtherAssignmentHandler.
     */
    private int otherAssignmentCount = 0;
    private double timeSpentNonLaborBuffer = 0D;
    /**
     * URI of a captured image, carried across recreation through onSaveInstanceState and
     * initializeActivityState under imageCaptureUri.
     */
    private Uri mCapturedImageURI;
    private boolean docsLoaded = false;
    /**
     * Both lists start as the shared immutable empty list. The loaders swap in a LinkedList before
     * the first add, because adding to Collections.emptyList() throws; after that, entries are
     * appended to whatever the list already holds.
     */
    private List<RelatedTask> successors = Collections.emptyList();
    private List<RelatedTask> predecessors = Collections.emptyList();
    /**
     * Whether the content repository is configured, read from the global application settings in
     * initializeActivityState.
     */
    protected Boolean crConfigured = false;
    /**
     * Whether the server supports documents, read from the feature manager in
     * initializeActivityState.
     */
    protected Boolean supportsDocument = false;
    /**
     * The percent complete value view that drawActivity finds in the row paired with
     * PERCENT_COMPLETE; updateSteps later enables or disables it once it knows whether the task
     * has steps.
     */
    TextView percentageComplete = null;
    /**
     * Fixed update rows looked up in drawActivity; the time spent, time left and remaining
     * duration rows also fill the first, third and fourth slots of layouts.
     */
    private LinearLayout timespentLayout, remainingDurationlayout, timeLeftLayout;
    LinearLayout ownerFieldsLayout;
    /**
     * Suspend and resume value views; disableDateFields, enableDateFields and the date pickers
     * toggle them, so drawActivity must have found them first.
     */
    TextView resumeDateValue, suspendDateValue;
    Spinner constraintTypeValue;
    TextView constraintDateValue;
    private boolean isReviewRequired = false;
    /**
     * Holds the project's assignment percent complete setting, inverted when the server supports
     * updating percent complete. With time sheet access, a false value disables remaining units on
     * assignments.
     */
    private Boolean resourcesCanEditAsgnmtPctCmp = false;
    /**
     * True when the screen was opened from a reminder notification; back and up then start the
     * rejected list after finishing instead of only closing.
     */
    private boolean isNotificationLogin = false;
    /**
     * Intent flag telling back and up to restart the rejected list instead of just returning to
     * it.
     */
    private boolean refreshParent = false;
    /**
     * Set when the actual finish is cleared in finishDateClicked and passed to updateTask
     * alongside the task.
     */
    private Boolean isEndDateTimeUpdated = false;
    /**
     * Set after the user confirms clearing the actual start. The next date picked in
     * startDateClicked restores the started flag, the label and the date fields, then resets it.
     */
    private boolean isStartDateCleared = false;
    /**
     * Enabled state of date views keyed by view id, saved by disableDateFields so enableDateFields
     * can restore exactly what was enabled before.
     */
    private Map<Integer, Boolean> datesStateMap = new HashMap<>();
    /**
     * Set when the constraint date is cleared in its picker and reset by every spinner selection.
     * While set and no date exists, setPrimaryConstraintData stores the first constraint code with
     * the cleared date.
     */
    private boolean isCleared = false;
    /**
     * Names and codes are parallel arrays: position i of a names array matches position i of its
     * codes array. In the task and resource lists, Finish On or Before sits at 5 and CS_MEOB at 5,
     * so onItemSelected can use one spinner position for both.
     */
    String[] constraintTypesStartMilestone = {"None", "Start On", "Start On or Before", "Start On or After",
            "As Late As Possible", "Mandatory Start"};
    String[] constraintTypeCodesStartMilestone = {"NONE", "CS_MSO", "CS_MSOB", "CS_MSOA", "CS_ALAP",
            "CS_MANDSTART"};
    String[] constraintTypesFinishMilestone = {"None", "Finish On", "Finish On or Before", "Finish On or After",
            "As Late As Possible", "Mandatory Finish"};
    String[] constraintTypeCodesFinishMilestone = {"NONE", "CS_MEO", "CS_MEOB", "CS_MEOA", "CS_ALAP",
            "CS_MANDFIN"};
    String[] constraintTypesTaskAndResource = {"None", "Start On", "Start On or Before", "Start On or After",
            "Finish On", "Finish On or Before", "Finish On or After", "As Late As Possible", "Mandatory Start",
            "Mandatory Finish"};
    String[] constraintTypeCodesTaskAndResource = {"NONE", "CS_MSO", "CS_MSOB", "CS_MSOA", "CS_MEO", "CS_MEOB",
            "CS_MEOA", "CS_ALAP", "CS_MANDSTART", "CS_MANDFIN"};
    /**
     * Spinner adapter built in drawActivity from the string array matching the activity type; it
     * is left null when the task has no activity type.
     */
    ArrayAdapter adapter = null;

    /**
     * Saves each date view's enabled state in datesStateMap, then disables it, so enableDateFields
     * can restore the states after the user re-enters a start date. It runs when the user confirms
     * clearing the actual start.
     */
    private void disableDateFields() {
        TextView dateField1 = (TextView) findViewById(R.id.edt_finish);
        TextView dateField2 = (TextView) findViewById(R.id.edt_remaining_early_finish);
        TextView dateField3 = (TextView) findViewById(R.id.edt_late_finish);
        TextView dateField4 = (TextView) findViewById(R.id.expected_finish_date_input);
        TextView dateField5 = (TextView) findViewById(R.id.calendar_element);
        constraintTypeValue = (Spinner) findViewById(R.id.constraint_type_value);
        constraintDateValue = (TextView) findViewById(R.id.constraint_date_value);
        // The states are recorded before any setEnabled(false) call; if the order were reversed,
        // every stored value would be false and enableDateFields would leave the fields disabled.
        datesStateMap.put(R.id.edt_finish, dateField1.isEnabled());
        datesStateMap.put(R.id.edt_remaining_early_finish, dateField2.isEnabled());
        datesStateMap.put(R.id.edt_late_finish, dateField3.isEnabled());
        datesStateMap.put(R.id.expected_finish_date_input, dateField4.isEnabled());
        datesStateMap.put(R.id.calendar_element, dateField5.isEnabled());
        datesStateMap.put(R.id.suspend_date_value, suspendDateValue.isEnabled());
        datesStateMap.put(R.id.resume_date_value, resumeDateValue.isEnabled());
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
     * Final step of drawActivity. Each optional row is hidden when its value text is empty, so a
     * row appears only after drawActivity or a rejection comment puts text in it. The steps, code
     * UDF section and related task panels are always hidden here.
     */
    private void disableAllFields() {
        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.plannedStartDate_input)).getText().toString())) {
            findViewById(R.id.plannedStartDate).setVisibility(View.GONE);
        } else {
            findViewById(R.id.plannedStartDate).setVisibility(View.VISIBLE);
        }
        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.edt_remaining_early_start)).getText().toString())) {
            findViewById(R.id.finish_date_row).setVisibility(View.GONE);
        } else {
            findViewById(R.id.finish_date_row).setVisibility(View.VISIBLE);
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
        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.rejected_remaining_duration_value)).getText().toString())) {
            findViewById(R.id.remaining_duration_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.remaining_duration_layout).setVisibility(View.VISIBLE);
        }
        // The coded UDF values row stays only when setRejectionCommentFieldUI found at least one
        // rejected code or UDF.
        if (!isCodeUdfRejected) {
            findViewById(R.id.coded_udf_values).setVisibility(View.GONE);
        }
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
        // No constraint type text hides both constraint rows; level of effort and WBS summary
        // activities keep the type row but lose the date spinner. The block below sets the type
        // layout again, so its final visibility follows the constraint date text alone.
        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.constraint_type_text)).getText().toString())) {
            findViewById(R.id.constraint_date_spinner).setVisibility(View.GONE);
            findViewById(R.id.constraint_type_layout).setVisibility(View.GONE);
        } else if (task.getActivityType() != null && (task.getActivityType().toString().equals("LevelOfEffort") || task.getActivityType().toString().equals("WBSSummary"))) {
            findViewById(R.id.constraint_date_spinner).setVisibility(View.GONE);
        } else {
            findViewById(R.id.constraint_date_spinner).setVisibility(View.VISIBLE);
        }
        if ("".equalsIgnoreCase(((TextView) findViewById(R.id.constraint_date_text)).getText().toString())) {
            findViewById(R.id.constraint_type_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.constraint_type_layout).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reformats a value only if isValidDate accepts it; anything else, such as a units number or
     * plain text, comes back unchanged. The accepted text is reparsed with the Date(String)
     * constructor and printed with dateFormat, so it matches the other dates on the screen.
     */
    private String checkAndFormatToDate(String dateObj) {
        if (isValidDate(dateObj)) { // filtering out only valid dates
            Date date = new Date(dateObj);
            return dateFormat.format(date);
        }
        return dateObj;
    }

    /**
     * Reads the picked file fully into memory and posts it to the upload URL for this activity;
     * ActionResultHandler reports the result and reloads the documents. For a group activity
     * member nothing is sent, success is shown at once and the documents reload. Any failure, from
     * the path lookup to the read, shows the add-error toast.
     */
    private void checkContentRepository(Uri uri, boolean groupActivityMember) {
        String activityId = task.getActivityObjectId().toString();
        // The URL is the upload base path plus / and the activity object id.
        String uploadURL = RestRelativeURL.UPLOAD_DOCUMENTS.getRelativeURL() + "/" + activityId;
        try {
            // The content URI is turned into a file path through the media DATA column, so the
            // file must be reachable by path.
            String filePath = getRealPathFromURI(uri);
            File file = new File(filePath);
            String fileName = file.getName();
            FileInputStream fin = new FileInputStream(file);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies in 2048-byte chunks until read returns -1; the finally closes the input
            // stream even when a read throws.
            byte[] b = new byte[2048];
            int bytesRead = 0;
            try {
                while ((bytesRead = fin.read(b)) != -1) {
                    bos.write(b, 0, bytesRead);
                }
            } finally {
                fin.close();
            }
            byte[] fileContent = bos.toByteArray();
            // Only a task that is not a group activity member is uploaded; the file name also
            // travels as the filename attribute of the request.
            if (!groupActivityMember) {
                RestRequest addDocumentRequest = RestRequest.newInstance(this, new ActionResultHandler(fileName), RestRequest.REST_REQUEST_TYPE.POST, uploadURL, fileContent);
                addDocumentRequest.setAttribute("filename", fileName);
                getRestRequestHandler().executeRequest(addDocumentRequest);
            } else {
                Toast.makeText(context, MessageFormat.format(context.getString(R.string.document_add_success), fileName), Toast.LENGTH_LONG).show();
                loadTaskDocuments();
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.document_add_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports an upload result by file name; a SUCCESS status also reloads the task documents so
     * the new file shows.
     */
    class ActionResultHandler implements RestResponseHandler {
        String fileName = "";

        public ActionResultHandler(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void handleResponse(RestResponse theResponse) {
            Object[] messageArguments = {fileName};
            // The response status is compared by its string form, so any status other than SUCCESS
            // counts as a failure.
            if (theResponse.getStatus().toString().equals("SUCCESS")) {
                Toast.makeText(context, MessageFormat.format(context.getString(R.string.document_add_success), messageArguments), Toast.LENGTH_LONG).show();
                loadTaskDocuments();
            } else {
                Toast.makeText(context, context.getString(R.string.document_add_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true when the text of the finish field is earlier than the start value, which makes
     * saveActivityData stop with an error dialog. Both texts go through Date(String); if either
     * fails to parse, the exception is caught and false is returned, so saving goes on.
     */
    private boolean compareDate() {
        boolean appprolonged = false;
        try {
            String dueDateText = ((TextView) findViewById(R.id.detail_start_value)).getText().toString();
            String expFinishDateText = ((TextView) findViewById(R.id.edt_finish)).getText().toString();

            Date dueDate = new Date(dueDateText);
            Date expFinishDate = new Date(expFinishDateText);

            // For a start of Mar 10 and a finish of Mar 5, the finish time is smaller and the
            // method returns true.
            if (expFinishDate.getTime() < dueDate.getTime()) {
                appprolonged = true;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return appprolonged;
    }

    /**
     * Decides from the server version string whether the start and finish pickers may offer a
     * clear button. Majors above 20 pass, 20 needs minor 12 or more, and anything lower fails. For
     * 20.12.1 the major is 20, removing 20. leaves 12.1 and minor 12 passes; 20.9.0 leaves 9.0 and
     * fails.
     */
    private boolean canEnableClearForStart() {
        String version = ServerVersionInfo.getServerVersion();
        int dot = version.indexOf(".");
        String majorVersion = version.substring(0, dot);
        if (Integer.valueOf(majorVersion) > 20)
            return true;
        else if (Integer.valueOf(majorVersion) == 20) {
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


    /**
     * Fills and wires every view from the task, and runs twice: once from initializeActivityView
     * and again when rejection comments arrive with the pending fields set. It finds views,
     * chooses constraint types by activity type, writes status, dates, units and counts, and
     * builds the header accessibility text. Then it lays out the owner rows and attaches their
     * pickers, and ends with disableAllFields. Because it repeats, each step has to give the same
     * result on a second pass.
     */
    private void drawActivity() {
        String status;

        timeLeftLayout = (LinearLayout) findViewById(R.id.time_left_layout);
        timespentLayout = (LinearLayout) findViewById(R.id.time_spent_layout);
        remainingDurationlayout = (LinearLayout) findViewById(R.id.remaining_duration_layout);
        LinearLayout startDateRow = (LinearLayout) findViewById(R.id.start_date_row);
        LinearLayout finishDateRow = (LinearLayout) findViewById(R.id.finish_date_row);
        LinearLayout timespentEditLayout = (LinearLayout) findViewById(R.id.timespent_edit_layout);
        resubmitButton = (Button) findViewById(R.id.resubmit_button);
        markInProgressButton = (Button) findViewById(R.id.resumeButton);
        resubmitComments = (EditText) findViewById(R.id.resubmit_comments);
        LinearLayout suspendLayout = (LinearLayout) findViewById(R.id.suspend_date_layout);
        LinearLayout resumeLayout = (LinearLayout) findViewById(R.id.resume_date_layout);
        LinearLayout constraintDateLayout = (LinearLayout) findViewById(R.id.constraint_date_layout);
        LinearLayout constraintTypeLayout = (LinearLayout) findViewById(R.id.constraint_type_layout);

        TextView startDateValue = (TextView) findViewById(R.id.detail_start_value);
        TextView finishDateValue = (TextView) findViewById(R.id.finish_date_value);
        TextView actualUnitsValue = (TextView) findViewById(R.id.actual_units_value);
        TextView remainingUnitsValue = (TextView) findViewById(R.id.remaining_units_value);
        TextView remainingDurationValue = (TextView) findViewById(R.id.remaining_duration_value);
        TextView actualUnitsDetailValue = (TextView) findViewById(R.id.actual_units_detail_value);
        TextView actualUnitsLabelValue = (TextView) findViewById(R.id.actual_units_label_value);
        TextView statusValue = (TextView) findViewById(R.id.status_value);
        suspendDateValue = (TextView) findViewById(R.id.suspend_date_value);
        resumeDateValue = (TextView) findViewById(R.id.resume_date_value);
        constraintDateValue = (TextView) findViewById(R.id.constraint_date_value);
        constraintTypeValue = (Spinner) findViewById(R.id.constraint_type_value);

        // The constraint types offered depend on the activity type
        if (task.getActivityType() != null) {
            String activityType = task.getActivityType().toString();
            // Dependent activity types share one constraint list, milestones get their own, and
            // any other type gets an empty adapter, so the spinner offers nothing.
            switch (activityType) {
                case "ResourceDependent":
                case "TaskDependent":
                    adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                            getResources().getStringArray(R.array.task_dependent_constraint_array));
                    break;
                case "FinishMilestone":
                    adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                            getResources().getStringArray(R.array.finish_milestone_constraint_array));
                    break;
                case "StartMilestone":
                    adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                            getResources().getStringArray(R.array.start_milestone_constraint_array));
                    break;
                default:
                    adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
                    break;
            }
            constraintTypeValue.setAdapter(adapter);
            // This activity is the spinner listener; onItemSelected turns the chosen position into
            // a constraint code on the task.
            constraintTypeValue.setOnItemSelectedListener(this);
        }

        boolean isCompleted = task.isCompleted();

        boolean isStarted = task.isStarted();

        // Time sheet access comes from the version.info preferences; with it set, the time spent
        // fields on assignments are disabled near the end of this method.
        boolean hasTimeSheetAccess = TeamMemberApplication.getAppContext()
                .getSharedPreferences("version.info", Context.MODE_PRIVATE)
                .getBoolean("hasTimeSheetAccess", false);

        // A completed task is treated as started, so the actual start, suspend and resume handling
        // below applies to it too.
        if (isCompleted) {
            isStarted = true;
        }

        String activityType;
        if (task.getActivityType() != null) {
            activityType = task.getActivityType().name();
        } else {
            activityType = "";
        }

        // Status text follows completed first, then started, else not started; the view is
        // disabled because status is not edited here.
        if (task.isCompleted()) {
            status = getText(R.string.completed_activity).toString();
        } else if (!task.isCompleted() && task.isStarted()) {
            status = getText(R.string.status_in_progress).toString();
        } else {
            status = getText(R.string.status_notStarted).toString();
        }
        statusValue.setText(status);
        statusValue.setEnabled(false);
        statusValue.setContentDescription(MessageFormat.format((String) getText(R.string.activity_accesibility),
                getText(R.string.status_label).toString(), status));

        // Count rejected activity codes and UDFs
        TextView activityCodeValue = (TextView) findViewById(R.id.code_count);

        // Counts codes and UDFs whose review status is Rejected, ignoring case. With rejections
        // the badge shows that count; for 2 rejected codes and 1 rejected UDF it shows 3.
        int rejectCount = 0;
        for (TaskCode taskCode : task.getTaskCodes()) {
            if ("Rejected".equalsIgnoreCase(taskCode.getCodeReviewStatus())) {
                rejectCount += 1;
            }
        }

        for (TaskUDF taskUdf : task.getTaskUdfs()) {
            if ("Rejected".equalsIgnoreCase(taskUdf.getUdfReviewStatus())) {
                rejectCount += 1;
            }
        }

        // Without rejections the badge shows the number of project codes plus project UDFs, and
        // the row and its icon are hidden when that total is 0; when either set is null the badge
        // is not touched.
        if (rejectCount == 0) {
            if (task.getProjectCodes() != null && task.getProjectUdfs() != null) {
                activityCodeValue.setText(String.valueOf(task.getProjectCodes().size() + task.getProjectUdfs().size()));
                if (task.getProjectCodes().size() + task.getProjectUdfs().size() == 0) {
                    findViewById(R.id.code_layout).setVisibility(View.GONE);
                    findViewById(R.id.code_image).setVisibility(View.GONE);
                }
            }
        } else {
            activityCodeValue.setText(String.valueOf(rejectCount));
            findViewById(R.id.code_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.code_image).setVisibility(View.VISIBLE);
        }

        TextView activityIdName = (TextView) findViewById(R.id.activity_id_name);

        StringBuilder contentDescription = new StringBuilder();

        SharedPreferences sharedPref = TeamMemberApplication.getAppContext()
                .getSharedPreferences("version.info", Context.MODE_PRIVATE);

        String activityIdNameString;
        // If activity id setting is checked, display activity id and name
        if (ServerVersionInfo.isServerVersionAbove22And7() ? sharedPref.getBoolean("displayActivityId", false)
                : getBaseApplicationSettingsService().displayActivityId()) {
            activityIdNameString = task.getActivityId() + " - " + task.getActivityName();
            contentDescription.append(MessageFormat.format((String) getText(R.string.activity_id_name),
                    task.getActivityId(), task.getActivityName()));
        } else {
            activityIdNameString = task.getActivityName();

            contentDescription.append(MessageFormat.format((String) getText(R.string.activity_id), task.getActivityName()));
        }
        activityIdName.setText(activityIdNameString);

        TextView wbs = (TextView) findViewById(R.id.wbs);
        wbs.setText(task.getWbsName());
        contentDescription.append(",");
        contentDescription.append(MessageFormat.format((String) getText(R.string.wbs_accesibility), task.getWbsName()));

        TextView projectValue = (TextView) findViewById(R.id.project_value);

        String projectNameId;
        // If the project id is to be shown and the server supports it, display project id and name.
        // Else, display only the project name.
        BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication
                .getAppFactory().getApplicationSettingsService();
        // The project id is shown only when the setting allows it and the server supports
        // displaying it; the accessibility text is built in the same branch.
        if ((ServerVersionInfo.isServerVersionAbove22And7() ? sharedPref.getBoolean("displayProjectId", false)
                : getBaseApplicationSettingsService().displayProjectId())
                && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            projectNameId = task.getProjectId() + " - " + task.getProjectName();
            projectValue.setText(projectNameId);

            contentDescription.append(MessageFormat.format((String) getText(R.string.project_id_name_accesibility), task.getProjectId(),
                    task.getProjectName()));
        } else {
            projectNameId = task.getProjectName();
            projectValue.setText(projectNameId);

            contentDescription.append(",");
            contentDescription.append((String) getText(R.string.project_accesibility));
            contentDescription.append(task.getProjectName());
        }

        // The header description joins activity, WBS, project, flag and details text with commas
        // and is set on the layout near the end of this method.
        if (task.isFlagged()) {
            contentDescription.append(",");
            contentDescription.append((String) getText(R.string.flabbed_activity));
        }

        contentDescription.append(",");
        contentDescription.append(((TextView) findViewById(R.id.task_details_text)).getText().toString());

        String startDateString;
        String startDateDescription;

        TextView startDateLabelValue = (TextView) findViewById(R.id.start_date_label_value);
        // Started tasks show the actual start; without one, the start view is empty and its
        // accessibility text is null.
        if (isStarted) {
            if (task.getActualStartDate() != null) {
                Date startDate = task.getActualStartDate();
                startDateString = getText(R.string.actualStart).toString();
                String startDateValueString = dateFormat.format(startDate);
                startDateValue.setText(startDateValueString);
                startDateDescription = MessageFormat.format((String) getText(R.string.accessibility_on_tag),
                        startDateString, startDateValueString);
            } else {
                startDateValue.setText("");
                startDateDescription = null;
                startDateString = null;
            }

            if (task.getSuspendDate() != null && !task.getSuspendDate().equals("Jan-01-4019")) {
                Date suspendedDate = task.getSuspendDate();
                String suspendedDateString = dateFormat.format(suspendedDate);
                if (suspendedDateString.equals("Jan-01-4019")) {
                    suspendDateValue.setText(" ");
                } else {
                    suspendDateValue.setText(suspendedDateString);
                }
            } else {
                suspendLayout.setVisibility(View.GONE);
            }

            // A resume date whose formatted text is the cleared value Jan-01-4019 counts as no
            // date.
            if (task.getResumeDate() != null && !dateFormat.format(task.getResumeDate()).equals("Jan-01-4019")) {
                Date resumeDate = task.getResumeDate();
                String resumedDateString = dateFormat.format(resumeDate);
                if (resumedDateString.equals("Jan-01-4019")) {
                    resumeDateValue.setText(" ");
                } else {
                    resumeDateValue.setText(resumedDateString);
                }
            } else {
                suspendLayout.setVisibility(View.GONE);
            }

        } else if (task.getStartDate() != null) {
            Date startDate = task.getStartDate();
            startDateLabelValue.setText(R.string.planed_start_date);
            startDateString = getText(R.string.planed_start_date).toString();
            String startDateValueString = dateFormat.format(startDate);
            startDateValue.setText(startDateValueString);

            startDateDescription = MessageFormat.format((String) getText(R.string.activity_accesibility),
                    getText(R.string.activity_start_date).toString(), startDateValueString);
        } else {
            startDateValue.setText("");
            startDateDescription = null;
            startDateString = null;
        }

        // Team member assignments have no constraint type
        if (!task.isAssignment()) {
            if (task.getConstraintType() != null) {
                // getSelectedItem maps the stored code to its position in the codes array, or 0
                // when it is unknown.
                constraintTypeValue.setSelection(getSelectedItem(task.getConstraintType()));
            } else {
                constraintTypeValue.setSelection(0);
            }
        }

        // A constraint date shows only on servers above 21.2 and only when it is not the cleared
        // value; otherwise the view is blanked and disabled.
        if (task.getConstraintDate() != null && !dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019")
                && ServerVersionInfo.isServerVersionAbove21And2()) {
            Date constraintDate = task.getConstraintDate();
            String constraintDateStr = dateFormat.format(constraintDate);
            if (constraintDateStr.equals("Jan-01-4019")) {
                constraintDateValue.setText(" ");
                //Disable view
                constraintDateValue.setEnabled(false);
            } else {
                constraintDateValue.setText(constraintDateStr);
                //Enabling view
                constraintDateValue.setEnabled(true);
            }
        } else {
            constraintDateValue.setText(" ");
            //Disable view
            constraintDateValue.setEnabled(false);
        }

        startDateLabelValue.setContentDescription(startDateString);
        startDateValue.setContentDescription(startDateDescription + getText(R.string.editbox));

        String finishDateString;
        String finishDateDescription;

        TextView finishDateLabelValue = (TextView) findViewById(R.id.finish_date_label_value);

        // Completed tasks show the actual finish; other tasks show the remaining early finish
        // under the remaining latest finish label, or an empty value when there is none.
        if (isCompleted) {
            if (task.getActualFinishDate() != null) {
                Date finishDate = task.getActualFinishDate();
                finishDateString = getText(R.string.actualFinish).toString();
                String finishDateValueString = String.valueOf(dateFormat.format(finishDate));
                finishDateValue.setText(finishDateValueString);
                finishDateDescription = MessageFormat.format((String) getText(R.string.accessibility_on_tag),
                        finishDateString, finishDateValueString);
            } else {
                finishDateValue.setText("");
                finishDateDescription = null;
                finishDateString = null;
            }
        } else if (task.getRemainingEarlyFinishDate() != null) {
            Date finishDate = task.getRemainingEarlyFinishDate();
            finishDateString = getText(R.string.remainLatestFinish).toString();
            String finishDateValueString = String.valueOf(dateFormat.format(finishDate));
            finishDateValue.setText(finishDateValueString);

            finishDateDescription = MessageFormat.format((String) getText(R.string.activity_accesibility),
                    getText(R.string.plan_finish_lable).toString(), finishDateValueString);
        } else {
            finishDateValue.setText("");
            finishDateString = getText(R.string.remainLatestFinish).toString();
            finishDateDescription = null;
        }

        finishDateLabelValue.setText(finishDateString);

        finishDateValue.setContentDescription(finishDateDescription + getText(R.string.editbox));

        String timeSpentString;

        // With per-period entry the detail view shows the stored total and timeSpentString stays
        // null; otherwise the total is formatted for the main field and the edit row is hidden.
        if (updateNewActualUnitsAllowed) {
            actualUnitsValue.setText(CommonUtilities.getUnitsString(0.0,
                    task.getHoursToDaysFactor().doubleValue()));
            actualUnitsDetailValue.setText(CommonUtilities.getUnitsString(
                    task.getActualUnits().doubleValue(),
                    task.getHoursToDaysFactor().doubleValue()));
            timeSpentString = null;
        } else {
            timeSpentString = CommonUtilities.getUnitsString(task.getActualUnits(),
                    task.getHoursToDaysFactor());
            timespentEditLayout.setVisibility(View.GONE);
        }

        TextView timeSpentLabelValue = (TextView) findViewById(R.id.time_spent_label_value);
        // The time spent label gets its spoken description only for started tasks.
        if (isStarted) {
            timeSpentLabelValue.setContentDescription(MessageFormat.format(
                    (String) getText(R.string.accessibility_is_tag),
                    getText(R.string.time_spent_text), timeSpentString));
        }
        actualUnitsValue.setText(timeSpentString);

        // A rejected actual units value, when the comments carried one, goes into its own view
        // beside the current value.
        if (pendingActualUnits != null) {
            ((TextView) findViewById(R.id.rejected_actual_units_value)).setText(pendingActualUnits);
        }

        // Units and duration are formatted by getUnitsString with the task's hours-to-days factor.
        String remainingUnitString = CommonUtilities.getUnitsString(task.getRemainingUnits(),
                task.getHoursToDaysFactor());
        String remainingDurationString = CommonUtilities.getUnitsString(task.getRemainingDuration(),
                task.getHoursToDaysFactor());

        remainingUnitsValue.setText(remainingUnitString);
        remainingDurationValue.setText(remainingDurationString);

        // Start milestones label the start as actual once completed and as planned before that.
        if ("StartMilestone".equals(activityType)) {
            if (isCompleted) {
                startDateLabelValue.setText(R.string.actualStart);
            } else {
                startDateLabelValue.setText(R.string.planed_start_date);
            }
        }

        // Hide appropriate fields for milestones
        if ("StartMilestone".equals(activityType)) {
            timeLeftLayout.setVisibility(View.GONE);
            remainingDurationlayout.setVisibility(View.GONE);
            finishDateRow.setVisibility(View.GONE);
            timespentLayout.setVisibility(View.GONE);
            timespentEditLayout.setVisibility(View.GONE);

        } else if ("FinishMilestone".equals(activityType)) {
            timeLeftLayout.setVisibility(View.GONE);
            remainingDurationlayout.setVisibility(View.GONE);
            startDateRow.setVisibility(View.GONE);
            timespentLayout.setVisibility(View.GONE);
            timespentEditLayout.setVisibility(View.GONE);

        }

        actualUnitsValue.setContentDescription(MessageFormat.format((String) getText(R.string.accessibility_is_tag),
                getText(R.string.time_spent), timeSpentString)
                + (String) getText(R.string.editbox));

        remainingDurationValue.setContentDescription(MessageFormat.format(
                (String) getText(R.string.accessibility_is_tag),
                getText(R.string.remaining_duration), remainingDurationString)
                + (String) getText(R.string.editbox));
        remainingUnitsValue.setContentDescription(MessageFormat.format(
                (String) getText(R.string.accessibility_is_tag),
                getText(R.string.time_left_text), remainingUnitString)
                + (String) getText(R.string.editbox));

        if (pendingRemainingUnits != null) {
            ((TextView) findViewById(R.id.rejected_remaining_units_value)).setText(pendingRemainingUnits);
        }

        if (pendingRemainingDuration != null) {
            ((TextView) findViewById(R.id.rejected_remaining_duration_value)).setText(pendingRemainingDuration);
        }

        // disable or enable fields based on assignment or non-assignment
        if (task.isAssignment()) {
            ImageView desc = (ImageView) findViewById(R.id.activity_type_image);
            desc.setImageResource(R.drawable.rejected_assignment_icon);
            if ((assignmentFields != null) && (!assignmentFields.contains("REMAINING_UNITS"))) {
                timeLeftLayout.setVisibility(View.GONE);
            }
            // When ACTUAL_UNITS is allowed, the label reads time spent for total entry, or the
            // main value starts at zero for per-period entry; a rejected actual labor value is
            // shown as well.
            if ((assignmentFields != null) && (!assignmentFields.contains("ACTUAL_UNITS"))) {
                timespentLayout.setVisibility(View.GONE);
                timespentEditLayout.setVisibility(View.GONE);
            } else {
                if (!updateNewActualUnitsAllowed) {
                    actualUnitsLabelValue.setText(R.string.time_spent_text);
                    actualUnitsValue.setContentDescription(MessageFormat.format(
                            (String) getText(R.string.accessibility_is_tag),
                            getText(R.string.time_spent_text), timeSpentString)
                            + (String) getText(R.string.editbox));
                } else {
                    actualUnitsValue.setText(CommonUtilities.getUnitsString(0.0,
                            task.getHoursToDaysFactor().doubleValue()));
                }
                if (pendingActualLaborUnits != null) {
                    ((TextView) findViewById(R.id.rejected_actual_units_value)).setText(pendingActualLaborUnits);
                }
            }
            if ((assignmentFields != null) && (!assignmentFields.contains("REMAINING_DURATION"))) {
                remainingDurationlayout.setVisibility(View.GONE);
            }
            // Suspend, resume and constraint rows are hidden for assignments
            suspendLayout.setVisibility(View.GONE);
            resumeLayout.setVisibility(View.GONE);
            constraintDateLayout.setVisibility(View.GONE);
            constraintTypeLayout.setVisibility(View.GONE);
        } else {
            // Suspend and resume dates are read-only for completed activities
            if (task.isCompleted() && ServerVersionInfo.isServerVersion21()) {
                if (task.getSuspendDate() != null && !dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
                    //Disable view
                    suspendDateValue.setEnabled(false);
                } else {
                    suspendLayout.setVisibility(View.GONE);
                }

                if (task.getResumeDate() != null && !dateFormat.format(task.getResumeDate()).equals("Jan-01-4019")) {
                    //Disable view
                    resumeDateValue.setEnabled(false);
                } else {
                    resumeLayout.setVisibility(View.GONE);
                }
            } else if (ServerVersionInfo.isServerVersion21()) {

                suspendLayout.setVisibility(View.VISIBLE);
                resumeLayout.setVisibility(View.VISIBLE);
                if (task.getSuspendDate() == null || dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
                    suspendLayout.setVisibility(View.GONE);
                }

                if (task.getResumeDate() == null || dateFormat.format(task.getResumeDate()).equals("Jan-01-4019")) {
                    resumeLayout.setVisibility(View.GONE);
                }

            } else {
                suspendLayout.setVisibility(View.GONE);
                resumeLayout.setVisibility(View.GONE);
            }

            // Level of effort and WBS summary activities never show constraints. Otherwise, on
            // servers above 21.2, completed tasks show existing constraints read-only, open tasks
            // show both rows with an empty date when unset, and older servers hide both rows.
            if (task.getActivityType() != null && (task.getActivityType().toString().equals("LevelOfEffort")
                    || task.getActivityType().toString().equals("WBSSummary"))) {
                constraintTypeLayout.setVisibility(View.GONE);
                constraintDateLayout.setVisibility(View.GONE);
            } else if (task.isCompleted() && ServerVersionInfo.isServerVersionAbove21And2()) {
                if (task.getConstraintDate() != null && !dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019")) {
                    //Disable view
                    constraintDateValue.setEnabled(false);
                } else {
                    constraintDateLayout.setVisibility(View.GONE);
                }

                if (task.getConstraintType() != null && !task.getConstraintType().equals("")) {
                    //Disable view
                    constraintTypeValue.setEnabled(false);
                } else {
                    constraintTypeLayout.setVisibility(View.GONE);
                }
            } else if (ServerVersionInfo.isServerVersionAbove21And2()) {
                constraintDateLayout.setVisibility(View.VISIBLE);
                constraintTypeLayout.setVisibility(View.VISIBLE);

                if (task.getConstraintDate() == null || dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019")) {
                    constraintDateValue.setText("");
                }

                if (task.getConstraintType() == null || task.getConstraintType().equals("")) {
                    constraintTypeLayout.setVisibility(View.GONE);
                }

            } else {
                constraintDateLayout.setVisibility(View.GONE);
                constraintTypeLayout.setVisibility(View.GONE);
            }

            // The per-period edit row is hidden here; the owner field loop below may show it again
            // when it pairs it with a field.
            timespentEditLayout.setVisibility(View.GONE);

            // Rebuilt on every drawActivity pass in the fixed order that pairs positions with
            // ownerFields.
            layouts = new ArrayList<>();
            layouts.add(timespentLayout);
            layouts.add(timespentEditLayout);
            layouts.add(timeLeftLayout);
            layouts.add(remainingDurationlayout);

            // The finish value is editable only for completed activities, where it holds the
            // actual finish.
            if (isCompleted) {

                finishDateValue.setEnabled(true);

            } else {

                finishDateValue.setEnabled(false);
            }

            // Walks the owner field list by position, giving each field the row at the same index
            // in layouts. Fields after the fourth get no row, so every use of updateLayout is
            // guarded by a null check.
            for (int i = 0; i < ownerFields.size(); i++) {

                LinearLayout updateLayout = null;

                if (i < layouts.size()) {
                    updateLayout = layouts.get(i);
                }

                if (updateLayout != null) {
                    updateLayout.setVisibility(View.VISIBLE);
                }
                // Hidden unless started and not completed. The stored fraction is shown as a
                // percent with up to two decimals in US format: 0.4567 shows as 45.67%.
                if ("PERCENT_COMPLETE".equals(ownerFields.get(i))) {
                    if (updateLayout != null && (!isStarted || isCompleted)) {
                        updateLayout.setVisibility(View.GONE);
                    }

                    if (updateLayout != null) {
                        // Child 0 of an update row is its label, child 2 the editable value and
                        // child 3 the rejected value; the code relies on these positions
                        // throughout.
                        percentageComplete = (TextView) updateLayout.getChildAt(2);
                        ((TextView) updateLayout.getChildAt(0)).setText(R.string.percent_complete_text);
                    }
                    double formPercentComplete = task.getPercentComplete() * 100.0;
                    NumberFormat formatter = new DecimalFormat("##.##", new DecimalFormatSymbols(
                            Locale.US));
                    String formattedPctComplete = formatter.format(formPercentComplete);

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setText(formattedPctComplete + "%");
                    }

                    // When the project bases percent complete on steps and the task has steps with
                    // physical percent complete, the value is read-only and its description lacks
                    // the editbox hint.
                    if (updateLayout != null) {
                        // percent complete is read-only when it is based on the activity steps
                        if (prjSetting != null &&
                                prjSetting.activityPercentCompleteBasedOnActivitySteps()) {
                            if (!task.getSteps().isEmpty()
                                    && task.getPercentCompleteType() == BaseTask.PercentCompleteType.Physical) {
                                percentageComplete.setEnabled(false);
                                percentageComplete.setContentDescription(MessageFormat.format(
                                        (String) getText(R.string.percent_complete_contentdes),
                                        task.getPercentComplete().doubleValue() * 100.0));
                            } else {
                                percentageComplete.setEnabled(true);
                                percentageComplete.setContentDescription(MessageFormat.format(
                                        (String) getText(R.string.percent_complete_contentdes),
                                        task.getPercentComplete().doubleValue() * 100.0)
                                        + (String) getText(R.string.editbox));
                            }
                        } else {
                            percentageComplete.setEnabled(true);
                            percentageComplete.setContentDescription(MessageFormat.format(
                                    (String) getText(R.string.percent_complete_contentdes),
                                    task.getPercentComplete().doubleValue() * 100.0)
                                    + (String) getText(R.string.editbox));
                        }
                    }

                    final LinearLayout pctCompleteLayout = updateLayout;

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Bundle args = new Bundle();
                                args.putInt("titleId", R.string.percentage_complete_label);
                                // The picker gets the current percent, 0 to 100, as text, limited
                                // to the 0 to 100 range.
                                args.putString("initialDouble", String.valueOf(task.getPercentComplete()
                                        .doubleValue() * 100.0));
                                args.putInt("minInteger", 0);
                                args.putInt("maxInteger", 100);
                                view.setClickable(false);
                                DoubleNumberPickerFragment numberPickerFragment = new DoubleNumberPickerFragment();
                                numberPickerFragment
                                        .setSetNumberCancelDialog(new DoubleNumberPickerFragment.SetNumberCancelDialog() {
                                            @Override
                                            public void onSetNumber(String number) {
                                                // The picked number is split at the decimal point;
                                                // its fraction digits index
                                                // TaskConstants.doubleArray to get the decimal part.
                                                // A whole part of 100 drops the decimal, so the
                                                // value never exceeds 100.
                                                String[] parts = String.valueOf(number).split("\\.");
                                                String intPart = parts[0];
                                                String decimalPart = TaskConstants.doubleArray[Integer.valueOf(parts[1])];

                                                if ("100".equals(intPart)) {
                                                    number = intPart;
                                                } else {
                                                    number = intPart + "." + decimalPart;
                                                }
                                                // The percent is stored as a fraction rounded to
                                                // four places in US format: 45.5 is stored as 0.455.
                                                NumberFormat formatter = new DecimalFormat("#.####", new DecimalFormatSymbols(
                                                        Locale.US));

                                                task.setPercentComplete(Double.valueOf(formatter
                                                        .format(Double.valueOf(number).doubleValue() / 100.0)));
                                                TextView updatePctComplete = (TextView) pctCompleteLayout.getChildAt(2);
                                                if ("100".equals(intPart)) {
                                                    updatePctComplete.setText(intPart + "%");
                                                    updatePctComplete.setContentDescription(MessageFormat.format(
                                                            (String) getText(R.string.percent_complete_contentdes),
                                                            intPart) + (String) getText(R.string.editbox));
                                                } else {

                                                    updatePctComplete.setText(Double.valueOf(number) + "%");
                                                    updatePctComplete.setContentDescription(MessageFormat.format(
                                                            (String) getText(R.string.percent_complete_contentdes),
                                                            number) + (String) getText(R.string.editbox));
                                                }
                                                view.setClickable(true);
                                            }

                                            @Override
                                            public void onCancelDialog() {
                                                view.setClickable(true);
                                            }

                                        });
                                numberPickerFragment.setArguments(args);
                                numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                            }

                        });
                    }

                    // A rejected percent complete forces the row visible, even when the started
                    // check above hid it, so the rejected value is always shown.
                    if (pendingPercentComplete != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingPercentComplete);

                        }
                    }

                } else if ("ACTUAL_LABOR_UNITS".equals(ownerFields.get(i))) {
                    // hide this actual labor units layout for finish/start milestones and for not started
                    // activities
                    if (!isStarted || "FinishMilestone".equals(activityType) || "StartMilestone".equals(activityType)) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.GONE);
                        }
                    }
                    // Without per-period entry the row edits the actual units total directly with
                    // a decimal picker that starts at the stored total.
                    if (!updateNewActualUnitsAllowed) {
                        // update the title to Actual Labor Units
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(0)).setText(R.string.actual_labor_units_label);
                            // update the field to current actual labor units value
                            ((TextView) updateLayout.getChildAt(2)).setText(CommonUtilities.getUnitsString(
                                    task.getActualUnits().doubleValue(),
                                    task.getHoursToDaysFactor().doubleValue()));
                        }
                        String timeSpent = CommonUtilities.getUnitsString(task.getActualUnits(),
                                task.getHoursToDaysFactor());
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(2)).setContentDescription(MessageFormat.format(
                                    (String) getText(R.string.accessibility_is_tag),
                                    getText(R.string.actual_labor_units_label), timeSpent) + (String) getText(R.string.editbox));
                        }
                        final LinearLayout actualLaborUnitsLayout = updateLayout;

                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Bundle args = new Bundle();
                                    args.putInt("titleId", R.string.actual_units_text_manager);
                                    args.putDouble("initialNumber", task.getActualUnits());
                                    args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                    view.setClickable(false);
                                    DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
                                    numberPickerFragment
                                            .setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
                                                @Override
                                                public void onSetNumber(String number) {
                                                    markActivityDirty();
                                                    // The change from the old total is moved out of
                                                    // remaining units. With actual 10 and remaining 6, a
                                                    // new value of 14 is a change of 4 and leaves
                                                    // remaining 2. A new value of 20 would leave -4,
                                                    // which is stored as 0, as is any remaining on a
                                                    // completed task.
                                                    double workChanged = Double.valueOf(number)
                                                            - task.getActualUnits();
                                                    task.setActualUnits(Double.valueOf(number));
                                                    double updatedRemainingUnits = task.getRemainingUnits()
                                                            - workChanged;
                                                    if (updatedRemainingUnits <= 0 || task.isCompleted()) {
                                                        task.setRemainingUnits(0.0d);
                                                    } else {
                                                        task.setRemainingUnits(updatedRemainingUnits);
                                                    }

                                                    // The remaining labor row is refreshed only when
                                                    // that field is in the owner list, using its index
                                                    // into layouts.
                                                    int remainingIndex = ownerFields.indexOf("REMAINING_LABOR_UNITS");
                                                    if (remainingIndex != -1) {
                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setText(CommonUtilities.getUnitsString(
                                                                        task.getRemainingUnits().doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()));
                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setContentDescription(MessageFormat.format(
                                                                        (String) getText(R.string.accessibility_is_tag),
                                                                        getText(R.string.actual_labor_units_label),
                                                                        CommonUtilities.getUnitsString(
                                                                                task.getRemainingUnits().doubleValue(),
                                                                                task.getHoursToDaysFactor().doubleValue()))
                                                                        + (String) getText(R.string.editbox));
                                                    }

                                                    ((TextView) actualLaborUnitsLayout.getChildAt(2))
                                                            .setText(CommonUtilities
                                                                    .getUnitsString(Double.valueOf(number).doubleValue(),
                                                                            task.getHoursToDaysFactor().doubleValue()));

                                                    ((TextView) actualLaborUnitsLayout.getChildAt(2))
                                                            .setContentDescription(MessageFormat.format(
                                                                    (String) getText(R.string.accessibility_is_tag),
                                                                    getText(R.string.actual_labor_units_label),
                                                                    CommonUtilities.getUnitsString(Double
                                                                            .valueOf(number).doubleValue(),
                                                                            task.getHoursToDaysFactor().doubleValue()))
                                                                    + (String) getText(R.string.editbox));

                                                    view.setClickable(true);
                                                }

                                                @Override
                                                public void onCancelDialog() {
                                                    view.setClickable(true);
                                                }
                                            });
                                    numberPickerFragment.setArguments(args);
                                    numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                                }
                            });
                        }
                    }

                    else {
                        // With per-period entry, an edit view showing the current total is
                        // inflated and placed first in the row. The row's own children shift by
                        // one, so the code then uses child 1 for the label and child 3 for the
                        // amount entered.
                        View timespentEdit = getLayoutInflater().inflate(R.layout.rejected_update_view_actual_labor, null);
                        // Don't add if already displayed
                        if (updateLayout != null) {
                            // Comparing the first child's id keeps a second drawActivity pass from
                            // adding another edit view to the same row.
                            if (updateLayout.getChildAt(0).getId() != timespentEdit.getId()) {
                                updateLayout.addView(timespentEdit, 0);
                            }
                        }
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    R.id.time_spent_label_value)).setText(R.string.actual_labor_units_label);
                        }
                        String actualStr = CommonUtilities.getUnitsString(task.getActualUnits(),
                                task.getHoursToDaysFactor());
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    R.id.actual_units_detail_value)).setText(actualStr);
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    R.id.actual_units_detail_value)).setContentDescription(MessageFormat.format(
                                    (String) getText(R.string.accessibility_is_tag),
                                    getText(R.string.actual_labor_units_label), actualStr));
                            ((TextView) updateLayout.getChildAt(1)).setText(R.string.update_time_spent);
                        }
                        String addStr = CommonUtilities.getUnitsString(0.0,
                                task.getHoursToDaysFactor());
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(3)).setText(addStr);
                            ((TextView) updateLayout.getChildAt(1)).setContentDescription(MessageFormat.format(
                                    (String) getText(R.string.accessibility_is_tag), getText(R.string.update_time_spent),
                                    addStr));
                            ((TextView) updateLayout.getChildAt(3)).setContentDescription(MessageFormat.format(
                                    (String) getText(R.string.accessibility_is_tag),
                                    getText(R.string.update_time_spent), addStr) + (String) getText(R.string.editbox));
                        }
                        final LinearLayout actualLaborUnitsLayout = updateLayout;

                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(3)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Bundle args = new Bundle();
                                    args.putInt("titleId", R.string.time_spent);
                                    args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                    // Negative entries are allowed only in per-period mode, so
                                    // time can be taken back; the picker opens on the last entered
                                    // amount, and its minimum is passed as actual units minus that
                                    // amount.
                                    args.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
                                    args.putDouble("initialNumber", timeSpentLaborBuffer);
                                    args.putDouble("minValueAllowed", task.getActualUnits()
                                            - timeSpentLaborBuffer);
                                    view.setClickable(false);
                                    NumberPickerFragment numberPickerFragment = new NumberPickerFragment();
                                    numberPickerFragment
                                            .setSetNumberCancelDialog(new NumberPickerFragment.SetNumberCancelDialog() {
                                                @Override
                                                public void onSetNumber(String number) {
                                                    markActivityDirty();
                                                    // Only the change from the last entry is applied.
                                                    // With actual 10, remaining 6 and buffer 0, entering
                                                    // 3 gives actual 13 and remaining 3; entering 1 next
                                                    // is a change of -2, giving actual 11 and remaining
                                                    // 5. A total below 0 is stored as 0.
                                                    double workChanged = Double.valueOf(number) - timeSpentLaborBuffer;
                                                    double updatedActualUnits = task.getActualUnits() + workChanged;
                                                    double updatedRemainingUnits = task.getRemainingUnits()
                                                            - workChanged;
                                                    Double zeroUnits = 0.0;
                                                    String updatedActualStr;
                                                    if (updatedActualUnits < 0.0) {
                                                        updatedActualStr = CommonUtilities.getUnitsString(0.0,
                                                                task.getHoursToDaysFactor());
                                                        task.setActualUnits(zeroUnits);

                                                    } else {
                                                        updatedActualStr = CommonUtilities.getUnitsString(
                                                                updatedActualUnits, task.getHoursToDaysFactor());
                                                        task.setActualUnits(updatedActualUnits);

                                                    }

                                                    ((TextView) actualLaborUnitsLayout.getChildAt(0).findViewById(
                                                            R.id.actual_units_detail_value)).setText(updatedActualStr);
                                                    ((TextView) actualLaborUnitsLayout.getChildAt(0).findViewById(
                                                            R.id.actual_units_detail_value)).setContentDescription(MessageFormat.format(
                                                            (String) getText(R.string.accessibility_is_tag),
                                                            getText(R.string.time_spent_text), updatedActualStr));
                                                    TextView addValue = (TextView) actualLaborUnitsLayout.getChildAt(3);
                                                    addValue.setText(CommonUtilities.getUnitsString(
                                                            Double.valueOf(number).doubleValue(),
                                                            task.getHoursToDaysFactor().doubleValue()));
                                                    addValue.setContentDescription(MessageFormat.format(
                                                            (String) getText(R.string.accessibility_is_tag),
                                                            getText(R.string.actual_labor_units_label),
                                                            CommonUtilities.getUnitsString(Double
                                                                    .valueOf(number).doubleValue(),
                                                                    task.getHoursToDaysFactor().doubleValue())));

                                                    // The buffer keeps the entered amount, so the next
                                                    // entry is measured against it rather than against
                                                    // zero.
                                                    timeSpentLaborBuffer = Double.valueOf(number);

                                                    if (updatedRemainingUnits <= 0 || task.isCompleted()) {
                                                        task.setRemainingUnits(zeroUnits);
                                                    } else {
                                                        task.setRemainingUnits(updatedRemainingUnits);
                                                    }

                                                    int remainingIndex = ownerFields.indexOf("REMAINING_LABOR_UNITS");
                                                    if (remainingIndex != -1)
                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setText(CommonUtilities.getUnitsString(
                                                                        task.getRemainingUnits().doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()));
                                                    view.setClickable(true);
                                                }

                                                @Override
                                                public void onCancelDialog() {
                                                    view.setClickable(true);
                                                }
                                            });
                                    numberPickerFragment.setArguments(args);
                                    numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                                }
                            });
                        }
                    }
                    // A rejected actual labor value is shown in child 3 and forces the row
                    // visible; without one, a rejected percent complete is shown there instead.
                    if (pendingActualLaborUnits != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingActualLaborUnits);
                        }

                    } else if (pendingPercentComplete != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingPercentComplete);
                        }

                    }
                } else if ("ACTUAL_NON_LABOR_UNITS".equals(ownerFields.get(i))) {
                    // hide this actual non labor units layout for finish/start milestones and for not started
                    // activities
                    if (!isStarted || "FinishMilestone".equals(activityType) || "StartMilestone".equals(activityType)) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.GONE);
                        }
                    }
                    // Without per-period entry the non-labor row edits the total directly,
                    // starting from the stored actual non-labor units.
                    if (!updateNewActualUnitsAllowed) {
                        // update the title to Actual Non-Labor Units
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(0)).setText(R.string.actual_non_labor_units_label);
                        }
                        String actualNonLaborUnits = CommonUtilities.getUnitsString(task.getActualNonLaborUnits(),
                                task.getHoursToDaysFactor());

                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(2)).setText(actualNonLaborUnits);
                            ((TextView) updateLayout.getChildAt(2)).setContentDescription(MessageFormat.format(
                                    (String) getText(R.string.accessibility_is_tag),
                                    getText(R.string.actual_non_labor_units_label), actualNonLaborUnits)
                                    + (String) getText(R.string.editbox));
                        }

                        final LinearLayout actualNonLaborUnitsLayout = updateLayout;

                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Bundle args = new Bundle();
                                    args.putInt("titleId", R.string.actual_non_labor_units_title);
                                    args.putDouble("initialNumber", task.getActualNonLaborUnits());
                                    args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                    view.setClickable(false);
                                    DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
                                    numberPickerFragment
                                            .setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
                                                @Override
                                                public void onSetNumber(String number) {
                                                    markActivityDirty();
                                                    // Same adjustment as for labor units, against
                                                    // remaining non-labor units: actual 4 and remaining
                                                    // 2, new value 5, leaves remaining 1, and values at
                                                    // or below 0 or on completed tasks are stored as 0.
                                                    double workChanged = Double.valueOf(number)
                                                            - task.getActualNonLaborUnits();

                                                    task.setActualNonLaborUnits(Double.valueOf(number));

                                                    double updatedRemainingUnits = task.getRemainingNonLaborUnits()
                                                            - workChanged;
                                                    if (updatedRemainingUnits <= 0 || task.isCompleted()) {
                                                        task.setRemainingNonLaborUnits(0.0d);
                                                    } else {
                                                        task.setRemainingNonLaborUnits(updatedRemainingUnits);
                                                    }

                                                    int remainingIndex = ownerFields.indexOf("REMAINING_NON_LABOR_UNITS");
                                                    if (remainingIndex != -1) {
                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setText(CommonUtilities.getUnitsString(
                                                                        task.getRemainingNonLaborUnits().doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()));

                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setContentDescription(MessageFormat.format(
                                                                        (String) getText(R.string.accessibility_is_tag),
                                                                        getText(R.string.actual_non_labor_units_label),
                                                                        CommonUtilities.getUnitsString(
                                                                                task.getRemainingNonLaborUnits().doubleValue(),
                                                                                task.getHoursToDaysFactor().doubleValue())));
                                                    }
                                                    ((TextView) actualNonLaborUnitsLayout.getChildAt(2))
                                                            .setText(CommonUtilities
                                                                    .getUnitsString(Double.valueOf(number).doubleValue(),
                                                                            task.getHoursToDaysFactor().doubleValue()));

                                                    ((TextView) actualNonLaborUnitsLayout.getChildAt(2))
                                                            .setContentDescription(MessageFormat.format(
                                                                    (String) getText(R.string.accessibility_is_tag),
                                                                    getText(R.string.actual_non_labor_units_label),
                                                                    CommonUtilities.getUnitsString(Double
                                                                            .valueOf(number).doubleValue(),
                                                                            task.getHoursToDaysFactor().doubleValue()))
                                                                    + (String) getText(R.string.editbox));

                                                    view.setClickable(true);
                                                }

                                                @Override
                                                public void onCancelDialog() {
                                                    view.setClickable(true);
                                                }
                                            });
                                    numberPickerFragment.setArguments(args);
                                    numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                                }
                            });
                        }

                    } else {
                        // Per-period non-labor entry reuses the labor edit layout, relabelled, and
                        // the same id check prevents a second copy on redraw.
                        View timespentEdit = getLayoutInflater().inflate(R.layout.rejected_update_view_actual_labor, null);
                        if (updateLayout != null) {
                            if (updateLayout.getChildAt(0).getId() != timespentEdit.getId()) {
                                updateLayout.addView(timespentEdit, 0);
                            }
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    R.id.time_spent_label_value)).setText(R.string.actual_non_labor_units_label);
                        }
                        String nonLaborStr = CommonUtilities.getUnitsString(
                                task.getActualNonLaborUnits(),
                                task.getHoursToDaysFactor());
                        String zeroStr = CommonUtilities.getUnitsString(0.0,
                                task.getHoursToDaysFactor());
                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    R.id.actual_units_detail_value)).setText(nonLaborStr);
                            ((TextView) updateLayout.getChildAt(1)).setText(R.string.update_non_labour_spent);
                            ((TextView) updateLayout.getChildAt(3)).setText(zeroStr);
                            ((TextView) updateLayout.getChildAt(0).findViewById(
                                    R.id.actual_units_detail_value)).setContentDescription(MessageFormat.format((String) getText(R.string.accessibility_is_tag),
                                    getText(R.string.actual_non_labor_units_label), nonLaborStr));

                            ((TextView) updateLayout.getChildAt(1)).setContentDescription(MessageFormat.format((String) getText(R.string.accessibility_is_tag),
                                    getText(R.string.update_non_labour_spent), zeroStr));
                            ((TextView) updateLayout.getChildAt(3)).setContentDescription(MessageFormat.format((String) getText(R.string.accessibility_is_tag),
                                    getText(R.string.update_non_labour_spent), zeroStr) + (String) getText(R.string.editbox));
                        }
                        final LinearLayout actualNonLaborUnitLayout = updateLayout;

                        if (updateLayout != null) {
                            ((TextView) updateLayout.getChildAt(3)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Bundle args = new Bundle();
                                    args.putInt("titleId", R.string.time_spent);
                                    args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                    args.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
                                    args.putDouble("initialNumber", timeSpentNonLaborBuffer);
                                    args.putDouble("minValueAllowed", task.getActualNonLaborUnits()
                                            - timeSpentNonLaborBuffer);
                                    view.setClickable(false);
                                    NumberPickerFragment numberPickerFragment = new NumberPickerFragment();
                                    numberPickerFragment
                                            .setSetNumberCancelDialog(new NumberPickerFragment.SetNumberCancelDialog() {
                                                @Override
                                                public void onSetNumber(String number) {
                                                    markActivityDirty();
                                                    // Same buffered update as the labor row, against
                                                    // actual and remaining non-labor units and
                                                    // timeSpentNonLaborBuffer.
                                                    double workChanged = Double.valueOf(number)
                                                            - timeSpentNonLaborBuffer;
                                                    double updatedActualUnits = task.getActualNonLaborUnits()
                                                            + workChanged;
                                                    double updatedRemainingUnits = task.getRemainingNonLaborUnits()
                                                            - workChanged;
                                                    Double zeroUnits = 0.0;
                                                    String updatedActualStr;
                                                    if (updatedActualUnits < 0.0) {
                                                        updatedActualStr = CommonUtilities.getUnitsString(0.0,
                                                                task.getHoursToDaysFactor());
                                                        task.setActualNonLaborUnits(zeroUnits);
                                                    } else {
                                                        updatedActualStr = CommonUtilities.getUnitsString(
                                                                updatedActualUnits, task.getHoursToDaysFactor());
                                                        task.setActualNonLaborUnits(updatedActualUnits);
                                                    }

                                                    ((TextView) actualNonLaborUnitLayout.getChildAt(0).findViewById(
                                                            R.id.actual_units_detail_value)).setText(updatedActualStr);
                                                    ((TextView) actualNonLaborUnitLayout.getChildAt(0).findViewById(
                                                            R.id.actual_units_detail_value)).setContentDescription(MessageFormat.format((String) getText(R.string.accessibility_is_tag),
                                                            getText(R.string.time_spent_text), updatedActualStr));

                                                    TextView addValue = (TextView) actualNonLaborUnitLayout.getChildAt(3);
                                                    addValue.setText(CommonUtilities.getUnitsString(
                                                            Double.valueOf(number).doubleValue(),
                                                            task.getHoursToDaysFactor().doubleValue()));

                                                    addValue.setContentDescription(MessageFormat.format((String) getText(R.string.accessibility_is_tag),
                                                            getText(R.string.actual_non_labor_units_label),
                                                            CommonUtilities.getUnitsString(Double.valueOf(number).doubleValue(),
                                                                    task.getHoursToDaysFactor().doubleValue())));

                                                    timeSpentNonLaborBuffer = Double.valueOf(number);
                                                    if (updatedRemainingUnits <= 0 || task.isCompleted()) {
                                                        task.setRemainingNonLaborUnits(zeroUnits);
                                                    } else {
                                                        task.setRemainingNonLaborUnits(updatedRemainingUnits);
                                                    }

                                                    int remainingIndex = ownerFields.indexOf("REMAINING_NON_LABOR_UNITS");
                                                    if (remainingIndex != -1) {
                                                        ((TextView) layouts.get(remainingIndex).getChildAt(2))
                                                                .setText(CommonUtilities.getUnitsString(
                                                                        task.getRemainingNonLaborUnits().doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()));
                                                    }
                                                    view.setClickable(true);
                                                }

                                                @Override
                                                public void onCancelDialog() {
                                                    view.setClickable(true);
                                                }
                                            });
                                    numberPickerFragment.setArguments(args);
                                    numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                                }
                            });
                        }
                    }
                    // A rejected non-labor value is shown in child 3 and forces the row visible.
                    if (pendingActualNonLaborUnits != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingActualNonLaborUnits);
                        }
                    }
                } else if ("EXPECTED_FINISH".equals(ownerFields.get(i))) {
                    // hide the layout for finished or not started activities
                    if (updateLayout != null && (isCompleted || !isStarted)) {
                        updateLayout.setVisibility(View.GONE);
                    }

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(0)).setText(R.string.expected_finish_date);
                    }
                    String expectedFinish;
                    // A missing expected finish shows as empty text, and its spoken description
                    // falls back to the tap-to-set prompt.
                    if (task.getExpectedFinishDate() == null) {
                        expectedFinish = "";
                    } else {
                        expectedFinish = dateFormat.format(task.getExpectedFinishDate());
                    }

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setText(expectedFinish);
                    }

                    if (expectedFinish == "") {
                        expectedFinish = (String) getText(R.string.Tapset);
                    }

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setContentDescription(MessageFormat.format(
                                (String) getText(R.string.accessibility_is_tag),
                                getText(R.string.expected_finish_date), expectedFinish) + (String) getText(R.string.editbox));
                    }

                    final LinearLayout expectedFinishDateLayout = updateLayout;

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The picker opens on the stored expected finish or on now, cannot
                                // go before now, and offers a clear button.
                                Date expectedFinishDate = task.getExpectedFinishDate() == null ? new Date() : task
                                        .getExpectedFinishDate();

                                Bundle args = new Bundle();
                                args.putBoolean("showTime", showtime);
                                args.putSerializable("initialDate", expectedFinishDate);

                                // Pass in the dialog title
                                args.putInt("titleId", R.string.expected_finish_notify);
                                args.putSerializable("mindate", new Date());
                                args.putBoolean("needClearButton", true);
                                view.setClickable(false);
                                DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
                                dateTimePickerFragment
                                        .setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

                                            @Override
                                            public void onSelectDateTime(Date expectedFinishDate) {
                                                // Both select paths store the date on the task, show
                                                // it with dateFormat, unlock the view and mark the
                                                // activity dirty.
                                                task.setExpectedFinishDate(expectedFinishDate);
                                                TextView updateExpectedFinish = (TextView) expectedFinishDateLayout
                                                        .getChildAt(2);
                                                updateExpectedFinish.setText(dateFormat
                                                        .format(expectedFinishDate));
                                                updateExpectedFinish.setContentDescription(MessageFormat.format(
                                                        (String) getText(R.string.accessibility_is_tag),
                                                        getText(R.string.expected_finish_date),
                                                        dateFormat.format(expectedFinishDate))
                                                        + (String) getText(R.string.editbox));
                                                view.setClickable(true);
                                                markActivityDirty();
                                            }

                                            @Override
                                            public void onSelectedToday() {
                                                Date today = new Date();
                                                task.setExpectedFinishDate(today);
                                                TextView updateExpectedFinish = (TextView) expectedFinishDateLayout
                                                        .getChildAt(2);
                                                updateExpectedFinish.setText(dateFormat.format(today));
                                                updateExpectedFinish.setContentDescription(MessageFormat.format(
                                                        (String) getText(R.string.accessibility_is_tag),
                                                        getText(R.string.expected_finish_date), dateFormat.format(today))
                                                        + (String) getText(R.string.editbox));

                                                view.setClickable(true);
                                                markActivityDirty();
                                            }

                                            @Override
                                            public void onCancelDialog() {
                                                view.setClickable(true);
                                            }
                                        });

                                dateTimePickerFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {
                                    @Override
                                    public void clearDateTime() {
                                        ((TextView) expectedFinishDateLayout.getChildAt(2)).setText(null);
                                        // A cleared date is stored as Jan-01-4019
                                        Calendar expectedFinishDate = Calendar.getInstance();
                                        // Every field down to milliseconds is set, giving the same
                                        // local midnight that parsing 01-01-4019 with dd-MM-yyyy
                                        // produces elsewhere in this class.
                                        expectedFinishDate.set(Calendar.YEAR, 4019);
                                        expectedFinishDate.set(Calendar.MONTH, 0);
                                        expectedFinishDate.set(Calendar.DATE, 1);
                                        expectedFinishDate.set(Calendar.HOUR_OF_DAY, 0);
                                        expectedFinishDate.set(Calendar.MINUTE, 0);
                                        expectedFinishDate.set(Calendar.SECOND, 0);
                                        expectedFinishDate.set(Calendar.MILLISECOND, 0);
                                        Date expected = expectedFinishDate.getTime();
                                        task.setExpectedFinishDate(expected);
                                        view.setClickable(true);
                                        markActivityDirty();
                                    }
                                });

                                dateTimePickerFragment.setArguments(args);
                                dateTimePickerFragment.show(getSupportFragmentManager(), "ExpectedFinishDate");
                            }
                        });
                    }
                    // A rejected expected finish is shown in child 3 and forces the row visible.
                    if (pendingExpectedFinish != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingExpectedFinish);
                        }

                    }
                } else if ("REMAINING_LABOR_UNITS".equals(ownerFields.get(i))) {
                    // Remaining labor units are hidden once completed; the picker sets the value
                    // directly and does not touch actual units.
                    if ((updateLayout != null && task.isCompleted())) {
                        updateLayout.setVisibility(View.GONE);
                    }
                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(0)).setText(R.string.remaining_labour);

                    }
                    String remainingLaborUnits = CommonUtilities.getUnitsString(task.getRemainingUnits(),
                            task.getHoursToDaysFactor());

                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setText(remainingLaborUnits);
                        ((TextView) updateLayout.getChildAt(2)).setContentDescription(MessageFormat.format(
                                (String) getText(R.string.accessibility_is_tag),
                                getText(R.string.remaining_labour), remainingLaborUnits)
                                + (String) getText(R.string.editbox));
                    }

                    final LinearLayout remainingLaborUnitsLayout = updateLayout;
                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Bundle args = new Bundle();
                                args.putInt("titleId", R.string.time_left_label);
                                args.putDouble("initialNumber", task.getRemainingUnits());
                                args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                view.setClickable(false);
                                DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
                                numberPickerFragment
                                        .setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
                                            @Override
                                            public void onSetNumber(String number) {
                                                markActivityDirty();
                                                task.setRemainingUnits(Double.valueOf(number));
                                                TextView updateRemainingLaborLayout = (TextView) remainingLaborUnitsLayout
                                                        .getChildAt(2);
                                                updateRemainingLaborLayout.setText(CommonUtilities
                                                        .getUnitsString(Double.valueOf(number).doubleValue(),
                                                                task.getHoursToDaysFactor().doubleValue()));
                                                updateRemainingLaborLayout.setContentDescription(MessageFormat
                                                        .format((String) getText(R.string.accessibility_is_tag),
                                                                getText(R.string.remaining_labour),
                                                                CommonUtilities.getUnitsString(
                                                                        Double.valueOf(number).doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()))
                                                        + (String) getText(R.string.editbox));

                                                view.setClickable(true);
                                            }

                                            @Override
                                            public void onCancelDialog() {
                                                view.setClickable(true);
                                            }
                                        });
                                numberPickerFragment.setArguments(args);
                                numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                            }
                        });
                    }
                    // A rejected remaining labor value is shown in child 3 and forces the row
                    // visible.
                    if (pendingRemainingLaborUnits != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingRemainingLaborUnits);
                        }

                    }
                } else if ("REMAINING_NON_LABOR_UNITS".equals(ownerFields.get(i))) {
                    // Remaining non-labor units follow the same rules as remaining labor: hidden
                    // when completed, set directly by the picker.
                    if ((updateLayout != null && task.isCompleted())) {
                        updateLayout.setVisibility(View.GONE);
                    }
                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(0)).setText(R.string.remaining_nonlabour);

                    }
                    String remainingNonLaborUnits = CommonUtilities.getUnitsString(task.getRemainingNonLaborUnits(),
                            task.getHoursToDaysFactor());
                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setText(remainingNonLaborUnits);
                        ((TextView) updateLayout.getChildAt(2)).setContentDescription(MessageFormat.format(
                                (String) getText(R.string.accessibility_is_tag),
                                getText(R.string.remaining_nonlabour), remainingNonLaborUnits)
                                + (String) getText(R.string.editbox));
                    }
                    final LinearLayout remainingNonLaborUnitsLayout = updateLayout;
                    if (updateLayout != null) {
                        ((TextView) updateLayout.getChildAt(2)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Bundle args = new Bundle();
                                args.putInt("titleId", R.string.remaining_nonlabour_units);
                                args.putDouble("initialNumber", task.getRemainingNonLaborUnits());
                                args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
                                view.setClickable(false);
                                DecimalNumberPickerFragment numberPickerFragment = new DecimalNumberPickerFragment();
                                numberPickerFragment
                                        .setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
                                            @Override
                                            public void onSetNumber(String number) {
                                                markActivityDirty();
                                                task.setRemainingNonLaborUnits(Double.valueOf(number));
                                                TextView updateRemainingNonLayout = (TextView) remainingNonLaborUnitsLayout
                                                        .getChildAt(2);
                                                updateRemainingNonLayout.setText(CommonUtilities
                                                        .getUnitsString(Double.valueOf(number).doubleValue(),
                                                                task.getHoursToDaysFactor().doubleValue()));
                                                updateRemainingNonLayout.setContentDescription(MessageFormat
                                                        .format((String) getText(R.string.accessibility_is_tag),
                                                                getText(R.string.remaining_nonlabour),
                                                                CommonUtilities.getUnitsString(
                                                                        Double.valueOf(number).doubleValue(),
                                                                        task.getHoursToDaysFactor().doubleValue()))
                                                        + (String) getText(R.string.editbox));
                                                view.setClickable(true);
                                            }

                                            @Override
                                            public void onCancelDialog() {
                                                view.setClickable(true);
                                            }
                                        });
                                numberPickerFragment.setArguments(args);
                                numberPickerFragment.show(getSupportFragmentManager(), "numberPicker");
                            }
                        });
                    }
                    // A rejected remaining non-labor value is shown in child 3 and forces the row
                    // visible.
                    if (pendingRemainingNonLaborUnits != null) {
                        if (updateLayout != null) {
                            updateLayout.setVisibility(View.VISIBLE);
                            ((TextView) updateLayout.getChildAt(3)).setText(pendingRemainingNonLaborUnits);
                        }
                    }
                }
            }

            // Hide the update rows that have no owner field
            for (int i = ownerFields.size(); i < layouts.size(); i++) {
                // Rows beyond the owner field count are hidden; with three owner fields, only the
                // remaining duration row is hidden here.
                LinearLayout layout = layouts.get(i);

                layout.setVisibility(View.GONE);
            }
        }

        // A locked project cannot be resubmitted from this screen.
        if (isLockedProject) {
            findViewById(R.id.resubmit_button).setEnabled(false);
        }

        // Assignments whose time is entered through time sheets cannot edit time spent here.
        if (hasTimeSheetAccess && task.isAssignment()) {
            actualUnitsValue.setEnabled(false);
            actualUnitsDetailValue.setEnabled(false);
        }

        // Milestones and completed tasks cannot change remaining duration.
        boolean isMilestone = "FinishMilestone".equals(activityType) ||
                "StartMilestone".equals(activityType);

        if (isCompleted || isMilestone) {
            remainingDurationValue.setEnabled(false);
        }

        if (task.isAssignment()) {
            if (isCompleted || isMilestone || !task.isStarted()) {
                remainingDurationValue.setEnabled(false);
            }

            // Assignment remaining units are locked when completed, a milestone, not started, or
            // under time sheet access without the percent complete edit right.
            if (isCompleted || isMilestone || (hasTimeSheetAccess && !resourcesCanEditAsgnmtPctCmp)
                    || !task.isStarted()) {
                remainingUnitsValue.setEnabled(false);
            }
        } else if (prjSetting.isTeamMemberCanStatusOtherResources()) {
            if ((assignmentFields != null) &&
                    assignmentFields.contains("ACTUAL_UNITS")) {
                int index = ownerFields.indexOf("ACTUAL_LABOR_UNITS");
                if (index != -1 && index < layouts.size()) {
                    View view1 = layouts.get(index).getChildAt(2);
                    View view2 = layouts.get(index).getChildAt(1);
                    if (view1 instanceof TextView) {
                        ((TextView) layouts.get(index).getChildAt(2)).setEnabled(false);
                    } else if (view2 instanceof TextView) {
                        ((TextView) layouts.get(index).getChildAt(1)).setEnabled(false);
                    }
                }
            }

            if ((assignmentFields != null) &&
                    assignmentFields.contains("REMAINING_UNITS")) {
                int index = ownerFields.indexOf("REMAINING_LABOR_UNITS");
                if (index != -1 && index < layouts.size()) {
                    View view1 = layouts.get(index).getChildAt(2);
                    View view2 = layouts.get(index).getChildAt(1);
                    if (view1 instanceof TextView) {
                        ((TextView) layouts.get(index).getChildAt(2)).setEnabled(false);
                    } else if (view2 instanceof TextView) {
                        ((TextView) layouts.get(index).getChildAt(1)).setEnabled(false);
                    }
                }
            }
        }

        // Locked projects and unstarted tasks get read-only start, finish, units and duration,
        // with descriptions lacking the editbox hint.
        if (isLockedProject || !isStarted) {
            findViewById(R.id.detail_start_value).setEnabled(false);
            finishDateValue.setEnabled(false);
            remainingUnitsValue.setEnabled(false);
            remainingUnitsValue.setContentDescription(MessageFormat.format((String) getText(R.string.accessibility_is_tag),
                    getText(R.string.time_left_text), remainingUnitString));
            actualUnitsValue.setEnabled(false);
            actualUnitsValue.setContentDescription(MessageFormat.format((String) getText(R.string.accessibility_is_tag),
                    getText(R.string.time_spent), timeSpentString));
            remainingDurationValue.setEnabled(false);
            remainingDurationValue.setContentDescription(MessageFormat.format(
                    (String) getText(R.string.accessibility_is_tag),
                    getText(R.string.remaining_duration), remainingDurationString));

        }

        // Steps count reads the task's original steps, so it works as long as those were set by a
        // loader or are empty.
        updateStepsCount();

        // Related tasks are shown only where the server supports them
        if (getFeatureManager().supports(V832FeatureManager.V832SupportedFeature.RELATED_TASK)) {
            updateRelatedTasksCount();
        } else {
            findViewById(R.id.stepImg).setVisibility(View.GONE);
            findViewById(R.id.earlyStartDate).setVisibility(View.GONE);
            findViewById(R.id.task_steps).setVisibility(View.GONE);
        }

        // Notebook topics are shown only where the server supports them
        if (getFeatureManager().supports(V832FeatureManager.V832SupportedFeature.NOTEBOOK_TOPIC)) {
            updateNotebookTopicsCount();
        } else {
            findViewById(R.id.activity_prjudf).setVisibility(View.GONE);
            findViewById(R.id.stepDetailsBtn).setVisibility(View.GONE);
            findViewById(R.id.document_count).setVisibility(View.GONE);
        }

        // Hours to days factor is not shown on this screen
        findViewById(R.id.searchBarListDivider).setVisibility(View.GONE);
        findViewById(R.id.pending_stepName_layout).setVisibility(View.GONE);
        findViewById(R.id.notebook_topic_label).setVisibility(View.GONE);

        // Planned units appear only when the server supports them, the project turns them on and
        // the task has a value. Otherwise the layout's children are removed, so nothing shows.
        if (getFeatureManager().supports(V1610FeatureManager.V1610SupportedFeature.PLANNED_UNITS)
                && prjSetting != null && prjSetting.getTeammemberDisplayPlannedUnits() != null
                && task.getPlannedUnits() != null && prjSetting.getTeammemberDisplayPlannedUnits()) {

            TextView plannedUnitsValue = (TextView) findViewById(R.id.planned_units_value);
            TextView plannedUnitsLabel = (TextView) findViewById(R.id.planned_units_label);
            // Assignments label the value as planned units and activities as planned labor units.
            if (task.isAssignment()) {
                plannedUnitsLabel.setText("Planned Units");
            } else {
                plannedUnitsLabel.setText("Planned Labor Unit");
            }
            plannedUnitsValue.setText(CommonUtilities.getUnitsString(
                    task.getPlannedUnits().doubleValue(), task.getHoursToDaysFactor()
                            .doubleValue()));
            String plannedUnits = CommonUtilities.getUnitsString(task.getPlannedUnits(), task.getHoursToDaysFactor());
            contentDescription.append(",");
            contentDescription.append(MessageFormat.format((String) getText(R.string.accessibility_is_tag), getText(R.string.planned_active), plannedUnits));
        } else {
            LinearLayout plannedUnitsLayout = (LinearLayout) findViewById(R.id.planned_units_layout);
            if (plannedUnitsLayout.getChildCount() > 0) {
                plannedUnitsLayout.removeAllViews();
            }
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        layout.setContentDescription(contentDescription.toString());

        // A comment is required to resubmit. Online the user confirms first; offline the save
        // starts at once. Either way the comment is copied into the task and
        // saveActivityData(false) runs, which returns to the rejected list once done.
        resubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!"".equalsIgnoreCase(resubmitComments.getText().toString())) {
                    if (NetworkUtils.networkAvailable()) {
                        showCancelAlert(R.string.resubmit_confirmation, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                task.setResubmitComment(resubmitComments.getText().toString());
                                saveActivityData(false);
                            }
                        });
                    } else {
                        task.setResubmitComment(resubmitComments.getText().toString());
                        saveActivityData(false);
                    }
                } else {
                    // A comment is required to resubmit
                    Context context = RejectedUpdateActivity.this;
                    Toast.makeText(context, context.getString(R.string.resubmit_comment_required), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Runs last so that row visibility reflects the text written by everything above.
        disableAllFields();
    }

    /**
     * Handler class to handle the loading of task notes
     */
    class TaskNotesLoadHandler extends AbstractDataLoadHandler<List<TaskNote>> {

        public TaskNotesLoadHandler(TeamMemberActivity context) {
            super(context);
        }

        @Override
        public void dataLoaded(List<TaskNote> data) {
            // The steps request starts before the notes are stored, so a failure while storing
            // them does not stop the chain.
            loadTaskSteps();
            updateTaskNotes(data);
        }
    }
    /**
     * Handler class to handle the AssignmentSteps REST response
     *
     */
    class StepsResponseHandler extends DefaultRestResponseHandler
    {
        public StepsResponseHandler(TeamMemberActivity context)
        {
            super(context);
        }

        @Override
        protected void onSuccess(RestResponse response)
        {
            // Load related task even when steps are loaded
            loadRelatedTasks();

            // Steps already on the task are kept as they are; only an empty step set is filled
            // from the response body.
            if (task.getSteps() != null && !task.getSteps().isEmpty())
            {
                stepsLoaded = true;
            }
            else
            {
                RejectedUpdateActivity.this.updateSteps(response.getBody().toString());
            }
        }
    }
    /**
     * Handler class to handle the AssignmentRelatedTasks REST response
     *
     */
    class RelatedTasksResponseHandler extends DefaultRestResponseHandler
    {
        public RelatedTasksResponseHandler(TeamMemberActivity context)
        {
            super(context);
        }

        @Override
        protected void onSuccess(RestResponse response)
        {
            // The documents request starts before the related tasks are parsed, so the chain
            // continues even when parsing fails.
            loadTaskDocuments();
            getRelatedTasks(response.getBody().toString());
        }
    }

    /**
     * Related tasks are requested only when the server supports them; otherwise no request is made
     * and the documents load is not started from here.
     */
    private void loadRelatedTasks() {
        if (getFeatureManager().supports(V832FeatureManager.V832SupportedFeature.RELATED_TASK)) {
            RestRequestHandler requestHandler = getRestRequestHandler();
            RestRequest request = RestRequest.newInstance(this, new RelatedTasksResponseHandler(this), RestRequest.REST_REQUEST_TYPE.GET,
                    RestRelativeURL.RELATED_TASKS.getRelativeURL() + "/" + task.getActivityObjectId());
            requestHandler.executeRequest(request);
        }
    }

    /**
     * Tests whether text parses with the pattern MMM DD,YYYY hh:mm:ss a in US locale. The default
     * SimpleDateFormat is lenient and stops at the first match, so text with extra characters
     * after a matching date still passes.
     */
    private boolean isValidDate (String value)  {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM DD,YYYY hh:mm:ss a", Locale.US);
        try {
            formatter.parse(value);
            return true;
        } catch (ParseException pe) {
            return false;
        }
    }

    /**
     * Returns the constraint type codes that match the activity type of the task.
     *
     * @return the constraint type codes, or an empty array for an unknown activity type
     */
    private String[] getConstraintTypeCodesArray() {
        if (task.getActivityType() != null) {
            String activityType = task.getActivityType().toString();
            switch (activityType) {
                case "ResourceDependent":
                case "TaskDependent":
                    return constraintTypeCodesTaskAndResource;
                case "FinishMilestone":
                    return constraintTypeCodesFinishMilestone;
                case "StartMilestone":
                    return constraintTypeCodesStartMilestone;
                default:
                    return new String[0];
            }
        }
        return new String[0];
    }

    /**
     * Returns the constraint type labels that match the activity type of the task.
     *
     * @return the constraint type labels, or an empty array for an unknown activity type
     */
    private String[] getConstraintTypesArray() {
        if (task.getActivityType() != null) {
            String activityType = task.getActivityType().toString();
            switch (activityType) {
                case "ResourceDependent":
                case "TaskDependent":
                    return constraintTypesTaskAndResource;
                case "FinishMilestone":
                    return constraintTypesFinishMilestone;
                case "StartMilestone":
                    return constraintTypesStartMilestone;
                default:
                    return new String[0];
            }
        }
        return new String[0];
    }

    /**
     * Returns the position of the given constraint type code, or 0 when it is not found.
     */
    private int getSelectedItem(String constraintTypeCode) {
        // Scans every code and keeps the last match, 0 when none matches. For a TaskDependent task
        // with CS_MEO it returns 4.
        String[] constraintTypeCodes = getConstraintTypeCodesArray();
        int selected = 0;
        for (int index = 0; index < constraintTypeCodes.length; index++) {
            if (constraintTypeCodes[index].equals(constraintTypeCode)) {
                selected = index;
            }
        }
        return selected;
    }

    /**
     * An activity-level task, one without an assignment id, first fetches other resource
     * assignments when assignment data was not downloaded or the project lets members status other
     * resources. OtherAssignmentHandler then continues with loadTaskChildDataWhenOnline; every
     * other task goes there directly.
     */
    private void refreshChildData() {
        boolean isAssignmentData = TeamMemberApplication.getAppContext()
                .getSharedPreferences("version.info", Context.MODE_PRIVATE)
                .getBoolean("assignmentDataDownloaded", false);

        if (task.getAssignmentObjectId() == null &&
                (!isAssignmentData || (prjSetting != null && prjSetting.isTeamMemberCanStatusOtherResources()))) {
            BaseOtherResourceAssignmentService.getInstance().retrieve(
                    String.valueOf(task.getActivityObjectId()),
                    new OtherAssignmentHandler(this, false));
        } else {
            loadTaskChildDataWhenOnline();
        }
    }

    /**
     * Enable or disable the date fields of the activity. It will determine the state
     * based on the data stored regarding the state of date fields.
     *
     */
    private void enableDateFields() {
        // Getting instance of dates and constraint type views
        TextView actualStartDate = (TextView) findViewById(R.id.actual_start_date_value);
        TextView actualFinishDate = (TextView) findViewById(R.id.actual_finish_date_value);
        TextView remDuration = (TextView) findViewById(R.id.rem_duration_value);
        TextView plannedStartDate = (TextView) findViewById(R.id.planned_start_date_value);
        TextView plannedFinishDate = (TextView) findViewById(R.id.planned_finish_date_value);
        TextView earlyStartDate = (TextView) findViewById(R.id.early_start_date_value);

        Spinner constraintTypeView = (Spinner) findViewById(R.id.constraint_type_value);


        // Enable-disable date field views based on the state stored in datesStateMap
        actualStartDate.setEnabled(storedEnabledState(actualStartDate, actualStartDate.getId()));
        actualFinishDate.setEnabled(storedEnabledState(actualFinishDate, actualFinishDate.getId()));
        remDuration.setEnabled(storedEnabledState(remDuration, remDuration.getId()));
        plannedStartDate.setEnabled(storedEnabledState(plannedStartDate, plannedStartDate.getId()));
        plannedFinishDate.setEnabled(storedEnabledState(plannedFinishDate, plannedFinishDate.getId()));
        suspendDateValue.setEnabled(storedEnabledState(suspendDateValue, R.id.suspend_date_value));
        resumeDateValue.setEnabled(storedEnabledState(resumeDateValue, R.id.resume_date_value));
        earlyStartDate.setEnabled(storedEnabledState(earlyStartDate, earlyStartDate.getId()));
        constraintTypeView.setEnabled(storedEnabledState(constraintTypeView, constraintTypeView.getId()));


    }

    /**
     * Returns the enabled state stored for the id, or the view's current state when none was stored.
     */
    private boolean storedEnabledState(View view, int id) {
        // A stored state wins; without one, the view keeps its current enabled state, so the call
        // changes nothing for that view.
        Boolean state = datesStateMap.get(id);
        return state != null ? state : view.isEnabled();
    }

    /**
     * Method to get an instance of  {@link BaseApplicationSettingService}
     *
     * @return a {@link BaseApplicationSettingService} instance
     */
    private BaseApplicationSettingService getBaseApplicationSettingsService() {
        // The application settings service is cast to its base type to reach displayActivityId and
        // displayProjectId on older servers.
        return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
    }

    /**
     * Method to get an instance of  {@link BaseGlobalApplicationSetting}
     *
     * @return a {@link BaseGlobalApplicationSetting}  instance
     */
    private BaseGlobalApplicationSetting getGlobalApplicationSettingService() {
        return (BaseGlobalApplicationSetting) getApplicationFactory().getGlobalApplicationSettingService();
    }

    /**
     * Method to get an instance of {@link RestRequestHandler}
     *
     * @return an instance of {@link RestRequestHandler}
     */
    private RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    /**
     * Servers newer than 8.4.0 fetch notebook notes first, through TaskNotesLoadHandler, which
     * starts the steps; older servers skip the notes and start with the steps.
     */
    private void loadTaskChildDataWhenOnline() {
        Version version = TeamMemberApplication.getApp().getAppVersions()
                .getVersion(ApplicationVersionInfo.SupportedVersionType.SERVER_APP_VERSION);
        Version version840 = Version.getInstance(ApplicationVersionInfo.SupportedVersion.V840.toString());
        if (version.compareTo(version840) > 0) {
            V832Task task832 = (V832Task) task;
            getApplicationFactory().getTaskNoteService().retrieve(task832.getActivityObjectId(), new TaskNotesLoadHandler(this));
        } else {
            loadTaskSteps();
        }
    }
    /**
     * Requests steps for the activity object id; StepsResponseHandler handles the body and starts
     * the related tasks load.
     */
    private void loadTaskSteps() {
        RestRequestHandler requestHandler = getRestRequestHandler();
        RestRequest request = RestRequest.newInstance(this, new StepsResponseHandler(this), RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.UPDATE_TASK_STEP.getRelativeURL() + "/" + task.getActivityObjectId());
        requestHandler.executeRequest(request);
    }

    /**
     * Reads the project's step UDF definitions from the local database. A failure leaves the
     * task's step UDFs unchanged, and the database is closed either way.
     */
    private void loadStepUDFsFromDB() {
        SQLiteDatabase db = null;
        try {
            db = DAOUtil.getDatabase();
            Set<UserDefinedField> uDFs = getApplicationFactory().getStepUserDefinedFieldDAO().read(task.getProjectId(), db);
            task.setStepUDFs(uDFs);
        } catch (Exception ex) {
        } finally {
            DAOUtil.close(db);
        }
    }

    /**
     * Loads the comments for the assignment, or with id 0 for an activity without an assignment.
     * isTaskUpdated is passed along, and RejectionCommentsHandler draws the result.
     */
    private void loadRejectionComments() {

        String projId = task.getAssignmentObjectId() == null ? "0" : String.valueOf(task.getAssignmentObjectId());
        getApplicationFactory().getRejectionCommentService().load(projId, String.valueOf(task.getActivityObjectId()),
                new RejectionCommentsHandler(), isTaskUpdated);
    }

    /**
     * Fills child data from the local database inside one non-exclusive transaction. The
     * consolidated pending map holds JSON for unsent changes under the keys Notebook, Task, Steps,
     * Udf and Codes, and a present key wins over the stored rows. The load flags are set and the
     * loader dismissed at the end.
     */
    private void loadTaskChildDataInOfflineOrDemoMode() {
        SQLiteDatabase database = this.getApplicationFactory().getDatabaseManager().getDatabase();
        try {
            database.beginTransactionNonExclusive();
            Version version = TeamMemberApplication.getApp().getAppVersions()
                    .getVersion(ApplicationVersionInfo.SupportedVersionType.SERVER_APP_VERSION);
            Version version840 = Version.getInstance(ApplicationVersionInfo.SupportedVersion.V840.toString());
            // Pending changes for the task, keyed by the kind of data
            HashMap<String, String> tasks = this.getApplicationFactory().getPendingItemDAO().getConsolidatedJsonMap(task.getActivityObjectId().toString(), task.getAssignmentObjectId(), database);
            if (version.compareTo(version840) > 0) {
                // Notes are read only on servers newer than 8.4.0. An unparseable notes string is
                // skipped without updating the notes.
                if (tasks.containsKey("Notebook")) {
                    String notesString = tasks.get("Notebook");
                    try {
                        JSONArray notes = new JSONArray(notesString);
                        int totalNotes = notes.length();
                        List<TaskNote> notesList = new ArrayList<>();
                        for (int notesCount = 0; notesCount < totalNotes; notesCount++) {
                            JSONObject note = notes.getJSONObject(notesCount);
                            TaskNote taskNote = new TaskNote(note);
                            notesList.add(taskNote);
                        }
                        updateTaskNotes(notesList);
                    } catch (Exception e) {
                    }
                } else {
                    List<TaskNote> taskNotes = getApplicationFactory().getTaskNoteDAO().read(task.getActivityObjectId(), database);
                    updateTaskNotes(taskNotes);
                }
            }
            // Pending task fields are applied over the task before steps and documents are read.
            if (tasks.containsKey("Task")) {
                String taskString = tasks.get("Task");
                try {
                    JSONObject jsonObject = new JSONObject(taskString);
                    updatedTaskWithChanges(jsonObject);
                } catch (Exception e) {
                }
            }

            Set<TaskStep> steps;
            if (tasks.containsKey("Steps")) {
                String stepString = tasks.get("Steps");
                try {
                    JSONArray jsonArray = new JSONArray(stepString);
                    int length = jsonArray.length();
                    steps = new HashSet<TaskStep>();

                    // A bad step entry stops the loop and keeps the steps parsed before it; an
                    // unparseable array leaves steps null.
                    for (int index = 0; index < length; index++) {
                        try {
                            JSONObject stepJson = jsonArray.getJSONObject(index);
                            steps.add(new TaskStep(stepJson));
                        } catch (Exception e) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    steps = null;
                }
            } else {
                steps = getApplicationFactory().getTaskStepDAO().read(task.getActivityObjectId(), database);
            }
            // Original steps and current steps start as the same set; updateStepsCount then counts
            // the rejected ones.
            task.setOriginalSteps(steps);
            task.setSteps(steps);
            updateStepsCount();


            List<TaskDocument> documents = getApplicationFactory().getTaskDocumentDAO().read(task.getActivityObjectId(), database);
            List<TaskDocument> projectDocs = new ArrayList<>();
            List<TaskDocument> wpDocs = new ArrayList<>();
            // Content repository documents go to the project list and every other type to the work
            // product list.
            for (TaskDocument document : documents) {
                if (document.getDocumentType().equals(DocumentType.CR_DOCS)) {
                    projectDocs.add(document);
                } else {
                    wpDocs.add(document);
                }
            }
            ((V832Task) task).setProjectDocuments(projectDocs);
            ((V832Task) task).setWpDocuments(wpDocs);
            updateDocumentsForTaskCount();


            // Stored related tasks are split by their predecessor flag, and the total count is
            // saved on the task.
            for (RelatedTask relatedTask : getApplicationFactory().getRelatedTaskDAO().read(task.getActivityObjectId(), database)) {
                if (relatedTask.isPredecessor()) {
                    if (predecessors.isEmpty()) {
                        predecessors = new LinkedList<>();
                    }
                    predecessors.add(relatedTask);
                } else {
                    if (successors.isEmpty()) {
                        successors = new LinkedList<>();
                    }
                    successors.add(relatedTask);
                }
            }
            ((V832Task) task).setRelatedTaskCount(successors.size() + predecessors.size());
            updateRelatedTasksCount();

            // Pending UDFs replace the task's UDFs: a bad entry stops the loop and keeps what was
            // parsed, and an unparseable array stores null.
            if (tasks.containsKey("Udf")) {
                String udfString = tasks.get("Udf");
                Set<TaskUDF> udfList;
                try {
                    JSONArray jsonArray = new JSONArray(udfString);
                    int udfSize = jsonArray.length();
                    udfList = new HashSet<TaskUDF>();

                    for (int index = 0; index < udfSize; index++) {
                        try {
                            JSONObject udfJson = jsonArray.getJSONObject(index);
                            udfList.add(TaskUDF.newInstance(udfJson));
                        } catch (Exception e) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    udfList = null;
                }
                task.setTaskUdfs(udfList);
            }

            if (tasks.containsKey("Codes")) {
                String codeString = tasks.get("Codes");
                Set<TaskCode> codes = null;
                try {
                    JSONArray jsonArray = new JSONArray(codeString);
                    codes = new HashSet<TaskCode>();
                    int length = jsonArray.length();
                    // A failure part-way keeps the codes parsed before it; if the array itself
                    // cannot be parsed, null is stored.
                    for (int index = 0; index < length; index++) {
                        JSONObject codeJson = jsonArray.getJSONObject(index);
                        codes.add(new TaskCode(codeJson));
                    }
                } catch (Exception e) {
                }
                task.setTaskCodes(codes);

            }
            // Marked successful only after every read; the finally ends the transaction and closes
            // the database whether or not that point was reached.
            database.setTransactionSuccessful();
        } finally {
            DAOUtil.endTransactionAndClose(database);
        }
        stepsLoaded = true;
        docsLoaded = true;
        relatedTaskLoaded = true;
        dismissLoader();
    }
    /**
     *  Save data for the activity after validating the date fields and setting the constraint fields
     *
     * @param autoSaved flag passed on to the {@link TaskUpdateHandler}
     */
    private void saveActivityData(boolean autoSaved) {
        // Checks run in order: finish before start, then suspend after resume, then resume not
        // after suspend, the last two only for activities. The first failing check shows its
        // message and nothing is saved.
        if (compareDate()) {
            // Create the alert dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Add a message and the options(OK) along with a listener for OK button
            builder.setMessage(getString(R.string.dates_compare_error))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (!task.isAssignment() && compareSuspendDate()) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            // Add a message and the options(OK) along with a listener for OK button
            builder1.setMessage(getString(R.string.activity_details_suspend_date_compare_error))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder1.create();
            alert.show();
        }
        else if (!task.isAssignment() && compareResumeDate()) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            // Add a message and the options(OK) along with a listener for OK button
            builder2.setMessage(getString(R.string.compare_resume_date_message))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder2.create();
            alert.show();
        } else {
            // Shows the loader
            saveLoader.show();
            // Pass the loader to activity service class
            BaseTaskService base = (BaseTaskService) getTaskService();
            // The service uses this dialog while updating; completeSaving and
            // OtherAssignmentHandler dismiss it when the flow ends.
            base.setLoadingDialog(saveLoader);

            // Activities keep a constraint only when CONSTRAINT_TYPE is an owner field; otherwise
            // NONE with a null date is sent.
            if (!task.isAssignment()
                    ) {
                if(!isPrimaryConstraintsEnabled())
                {
                    task.setConstraintDate(null);
                    task.setConstraintType("NONE");
                }
                else{
                    setPrimaryConstraintData();
                }
            }
            else {
                // Assignments always send type NONE with the cleared date, parsed from 01-01-4019.
                task.setConstraintType("NONE");
                Date defaultDate = null;
                try {
                    defaultDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // autoSaved travels into TaskUpdateHandler as refreshAssignments and decides
                // whether completeSaving ends on the assignment list or on the rejected list.
                task.setConstraintDate(defaultDate);
            }

            // Calling updateTask() method with the corresponding response handler
            getTaskService().updateTask(task, new TaskUpdateHandler(this, autoSaved), false, isEndDateTimeUpdated);

        }
    }

    /**
     * Makes the constraint fields consistent before saving. No type and no date store NONE with a
     * null date. With no usable date, None or As Late As Possible store the cleared date, and a
     * cleared picker stores the first code with it. A start type takes the planned start and a
     * finish type the finish date; a real date is kept.
     */
    private void setPrimaryConstraintData() {
        String[] constraintList = getConstraintTypeCodesArray();

        if ("None".equalsIgnoreCase(task.getConstraintType()) && task.getConstraintDate() == null ||
                "".equals(task.getConstraintType()) && task.getConstraintDate() == null)
        {
            task.setConstraintDate(null);
            task.setConstraintType("NONE");
        }
        else if(task.getConstraintDate() == null || dateFormat.format(task.getConstraintDate()).equals("Jan-01-4019"))
        {
            // The spinner's current text is compared with the localized names, so these branches
            // follow what the user sees rather than the stored code.
            if (constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_none)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_as_late))

                    )
            {
                Date defaultDate;
                try {
                    defaultDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
                    task.setConstraintDate(defaultDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                constraintDateValue.setText("");
                constraintDateValue.setEnabled(false);
            }
            else if (isCleared)
            {
                task.setConstraintType(constraintList[0]);
                Date defaultDate;
                try {
                    defaultDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
                    task.setConstraintDate(defaultDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                constraintDateValue.setText("");
                constraintDateValue.setEnabled(false);
            }

            else if (constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_start_no_later)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_start_no_earlier)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_start_on)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_mand_start)))
            {
                task.setConstraintDate(task.getStartDate());
                constraintDateValue.setText(dateFormat.format(task.getStartDate()));
            } else if (constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_finish_on)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_finish_no_earlier)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_finish_no_later)) ||
                    constraintTypeValue.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.activity_details_constraint_type_mand_finish)))

            {
                task.setConstraintDate(task.getFinishDate());
                constraintDateValue.setText(dateFormat.format(task.getFinishDate()));
            }
        }
    }

    /**
     * Routes one rejected field by its fieldID. Start, finish, suspend, resume and constraint
     * values are written to their rejected rows at once; unit, duration, percent and expected
     * finish values go to pending fields shown by the next drawActivity. Servers above 22.7 send
     * plain values formatted here; older ones get the error prefix and checkAndFormatToDate. Other
     * ids count as code or UDF rejections.
     */
    private void setRejectionCommentFieldUI(JSONObject jsonObject) {
        //Extract FieldID and Value from JSON object so that we can display the correct field name, and it's updated field value.
        String fieldID = jsonObject.optString("fieldID"), fieldValue = checkAndFormatToDate(jsonObject.optString("fieldValue"));
        if("PendingActualStart".equalsIgnoreCase(fieldID)){

            findViewById(R.id.rejectedStart).setVisibility(View.VISIBLE);

            String pendingActualStart = ServerVersionInfo.isServerVersionAbove22And7() ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error) + ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

            TextView rejectedStartFieldValue = findViewById(R.id.rejectedStartFieldValue );
            rejectedStartFieldValue.setText(pendingActualStart);

        }
        else if("PendingExpectedFinish".equalsIgnoreCase(fieldID)) {
            // Expected finish is only stored here; drawActivity places it in the expected finish
            // row when that owner field exists.
            pendingExpectedFinish = ServerVersionInfo.isServerVersionAbove22And7() ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingActualFinish".equalsIgnoreCase(fieldID)){
            findViewById(R.id.rejectedActualFinish).setVisibility(View.VISIBLE);

            String pendingActualFinish = ServerVersionInfo.isServerVersionAbove22And7()  ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
            TextView rejectedActualFinishFieldValue = findViewById(R.id.rejectedActualFinishFieldValue );
            rejectedActualFinishFieldValue.setText(pendingActualFinish);
        }
        else if("PendingRemainingFinish".equalsIgnoreCase(fieldID)){
            // The remaining finish is shown in the same row as the actual finish.
            findViewById(R.id.rejectedActualFinish).setVisibility(View.VISIBLE);

            String pendingRemainingFinish = ServerVersionInfo.isServerVersionAbove22And7()  ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
            TextView rejectedActualFinishFieldValue = findViewById(R.id.rejectedActualFinishFieldValue );
            rejectedActualFinishFieldValue.setText(pendingRemainingFinish);
        }
        else if("PendingRemainingDuration".equalsIgnoreCase(fieldID)){
            // Unit and duration values are parsed with Double.valueOf and formatted with the
            // hours-to-days factor; a value of 8 is shown in the same form as the other unit
            // fields.
            pendingRemainingDuration = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

        }
        else if("PendingPercentComplete".equalsIgnoreCase(fieldID)){
            // Percent complete is stored as checkAndFormatToDate returns it, without a server
            // version check.
            pendingPercentComplete = fieldValue;

        }
        else if("PendingRemainingLaborUnits".equalsIgnoreCase(fieldID)){
            pendingRemainingLaborUnits = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

        }
        else if("PendingActualLaborUnits".equalsIgnoreCase(fieldID)){
            pendingActualLaborUnits = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingActualNonLaborUnits".equalsIgnoreCase(fieldID)){
            pendingActualNonLaborUnits = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": "+ checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingRemainingNonLaborUnits".equalsIgnoreCase(fieldID)){
            pendingRemainingNonLaborUnits = ServerVersionInfo.isServerVersionAbove22And7() ?  getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingActualUnits".equalsIgnoreCase(fieldID)){
            pendingActualUnits = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")), task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingRemainingUnits".equalsIgnoreCase(fieldID)){
            pendingRemainingUnits = ServerVersionInfo.isServerVersionAbove22And7()  ? getString(R.string.rejected_server_response_error)+ ": " + CommonUtilities.getUnitsString(Double.valueOf(jsonObject.optString("fieldValue")),task.getHoursToDaysFactor()) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));
        }
        else if("PendingSuspendDate".equalsIgnoreCase(fieldID)) {
            TextView rejectedSuspendDate = findViewById(R.id.rejectedSuspendFieldValue);
            findViewById(R.id.rejectedSuspend).setVisibility(View.VISIBLE);
            // The check uses the formatted field value; a previous value equal to the cleared text
            // shows as a blank.
            if (fieldValue.equals("Previous Value: Jan-01-4019")) {
                rejectedSuspendDate.setText(" ");
            }else{
            String pendingSuspendDate = ServerVersionInfo.isServerVersionAbove22And7() ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

            rejectedSuspendDate.setText(pendingSuspendDate);

            }
        }
        else if("PendingResumeDate".equalsIgnoreCase(fieldID)){
            findViewById(R.id.rejectedResume).setVisibility(View.VISIBLE);
            TextView rejectedResumeDate = findViewById(R.id.rejectedResumeFieldValue);
            if(fieldValue.equals("Previous Value: Jan-01-4019")){
                rejectedResumeDate.setText(" ");
            }else{
            String pendingResumeDate = ServerVersionInfo.isServerVersionAbove22And7() ? dateFormat.format(new Date(jsonObject.optString("fieldValue"))) : getString(R.string.rejected_server_response_error)+ ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

            rejectedResumeDate.setText(pendingResumeDate);
            }
            }
        else if("PendingConstraintDate".equalsIgnoreCase(fieldID)) {
            findViewById(R.id.rejectedConstraint).setVisibility(View.VISIBLE);
            TextView rejectedConstraintDate = findViewById(R.id.rejectedConstraintFieldValue);

            if (fieldValue.equals("Previous Value: Jan-01-4019")) {
                rejectedConstraintDate.setText(" ");
            } else {
                // Without a usable date the formatted field value is shown as it is.
                String pendingConstraintDate = ServerVersionInfo.isServerVersionAbove22And7() ? ((jsonObject.optString("fieldValue") == null || jsonObject.optString("fieldValue").equals("Null") || jsonObject.optString("fieldValue").isEmpty()) ? fieldValue : dateFormat.format(new Date(jsonObject.optString("fieldValue")))) : getString(R.string.rejected_server_response_error) + ": " + checkAndFormatToDate(jsonObject.optString("fieldValue"));

                rejectedConstraintDate.setText(pendingConstraintDate);
            }
        }
        else if("PendingConstraintType".equalsIgnoreCase(fieldID)) {
            findViewById(R.id.rejectedConstraintType).setVisibility(View.VISIBLE);
            TextView rejectedConstraintType = findViewById(R.id.rejectedConstraintTypeValue);

                // The rejected constraint type is shown exactly as the formatted field value.
                String pendingConstraintType = fieldValue;

                rejectedConstraintType.setText(pendingConstraintType);
            }

        else{
                // The array is created on the first unknown field and each such field object is
                // appended whole; the header row becomes visible and clickable.
                if(rejectedCodeUdfArray==null){
                    rejectedCodeUdfArray = new JSONArray();
                }

            isCodeUdfRejected = true;

                findViewById(R.id.rejectionCommentCodeValuesHeader).setVisibility(View.VISIBLE);
                findViewById(R.id.rejectionCommentCodeValuesHeader).setClickable(true);

                TextView updatedCodeValueTextView  = findViewById(R.id.rejectionCommentCodeValuesHeaderCodeValue);
                updatedCodeValueTextView.setTextColor(getResources().getColor(R.color.fullBlack));
                TextView updatedCodeTypetextView = findViewById(R.id.rejectionCommentCodeValuesHeaderCodeType);
                updatedCodeTypetextView.setTextColor(getResources().getColor(R.color.fullBlack));

                rejectedCodeUdfArray.put(jsonObject);

        }
    }


    /**
     * The toolbar serves as the action bar with an up arrow, which onOptionsItemSelected handles
     * as android.R.id.home.
     */
    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.update_details);
    }


    /**
     * Used for notification logins: takes the task from the reminder extras, sends a logged-out
     * user to sign in and closes, then cancels the reminder. mNM must already be set, as
     * initializeActivityState does before calling this.
     */
    private void showData() {
        task = (BaseTask) intent.getSerializableExtra("remind_this_task");

        notificationID = intent.getIntExtra("notificationID", NOTIFICATION_TASK);
        // A logged-out user has to sign in again before the task can be shown.

        if (getUserAccessRelatedPreferences().getBoolean("isUserLogout", false)) {
            requestUserAuthenticationFromTaskReminder(task);
            finish();
        }

        mNM.cancel(notificationID);
    }

    /**
     * Both document info lines are hidden on this screen whatever the document counts are.
     */
    private void updateDocumentsForTaskCount(){
        findViewById(R.id.taskDocumentsInfoLine).setVisibility(View.GONE);
        findViewById(R.id.wpDocumentsInfoLine).setVisibility(View.GONE);
    }

    /**
     * Shows the notebook count rows only when the task has notes, with the count as text.
     */
    private void updateNotebookTopicsCount() {
        final int numberOfNoteBooks = ((V832Task) task).getTaskNotes().size();
        final TextView noteBookToipicCountTextView = findViewById(R.id.notebookTopicsCount);

        if (numberOfNoteBooks == 0) {
            findViewById(R.id.taskNotesNotebookTopicsCountIncomplete).setVisibility(View.GONE);
            findViewById(R.id.taskNotesNotebookTopicsCountComplete).setVisibility(View.GONE);
        } else {
            findViewById(R.id.taskNotesNotebookTopicsCountIncomplete).setVisibility(View.VISIBLE);
            findViewById(R.id.taskNotesNotebookTopicsCountComplete).setVisibility(View.VISIBLE);
            noteBookToipicCountTextView.setText("" + numberOfNoteBooks);
        }
    }


    /**
     * Both related task lines are hidden on this screen whatever the counts are.
     */
    private void updateRelatedTasksCount(){
        findViewById(R.id.relatedActivitiesCountLine).setVisibility(View.GONE);
        findViewById(R.id.relatedActivitiesInfoLine).setVisibility(View.GONE);

    }

    /**
     * Stores the notes and refreshes the count; the finally dismisses the loader even if the count
     * update throws.
     */
    private void updateTaskNotes(final List<TaskNote> updatedNotes) {
        try {
            ((V832Task) task).setTaskNotes(updatedNotes);
            updateNotebookTopicsCount();
        } finally {
            dismissLoader();
        }
    }

    /**
     * Depending on what info was available in the WebService response, update the
     * current task.
     * @param jsonObject response holding the changed task fields
     */
    private void updatedTaskWithChanges(final JSONObject jsonObject) {
        try {
            // Only update the task instance object with only certain values
            // if they were part of the WS' response object.
            if (jsonObject.has("completed")) {
                task.setCompleted(jsonObject.getBoolean("completed"));
            }
            if (jsonObject.has("started")) {
                task.setStarted(jsonObject.getBoolean("started"));
            }


            // Each date is parsed with sdf, and a bad value skips only that one field.
            if (jsonObject.has("actualStartDate")) {
                try {
                    task.setActualStartDate(sdf.parse(jsonObject.getString("actualStartDate")));
                } catch (ParseException e) {
                    // Ignored.
                }
            }

            if (jsonObject.has("actualFinishDate")) {
                try {
                    task.setActualFinishDate(sdf.parse(jsonObject.getString("actualFinishDate")));
                } catch (ParseException e) {
                    // Ignored.
                }
            }
            if (jsonObject.has("remainingEarlyFinishDate")) {
                try {
                    task.setRemainingEarlyFinishDate(sdf.parse(jsonObject.getString("remainingEarlyFinishDate")));
                } catch (ParseException e) {
                    // Ignored.
                }
            }


            if (jsonObject.has("flagged")) {
                task.setFlagged(jsonObject.getBoolean("flagged"));
            }



                // A JSON type error on any field lands in the outer catch and ends the update,
                // keeping the fields applied before it.
                if (jsonObject.has("actualUnits")) {
                    task.setActualUnits(jsonObject.getDouble("actualUnits"));
                }

                if (jsonObject.has("remainingUnits")) {
                    task.setRemainingUnits(jsonObject.getDouble("remainingUnits"));
                }

                if (jsonObject.has("remainingDuration")) {
                    task.setRemainingDuration(jsonObject.getDouble("remainingDuration"));
                }
                if (jsonObject.has("remainingNonLaborUnits")) {
                    task.setRemainingNonLaborUnits(jsonObject.getDouble("remainingNonLaborUnits"));
                }

                if (jsonObject.has("percentComplete")) {
                    task.setPercentComplete(jsonObject.getDouble("percentComplete"));
                }

                if (jsonObject.has("suspendDate")) {
                    try {
                        task.setSuspendDate(sdf.parse(jsonObject.getString("suspendDate")));
                    } catch (ParseException e) {
                        // Ignored.
                    }
                }
                if (jsonObject.has("resumeDate")) {
                    try {
                        task.setResumeDate(sdf.parse(jsonObject.getString("resumeDate")));
                    } catch (ParseException e) {
                        // Ignored.
                    }
                }
                if (jsonObject.has("constraintType")) {
                    task.setConstraintType(jsonObject.getString("constraintType"));
                }
                if (jsonObject.has("constraintDate")) {
                    try {
                        task.setConstraintDate(sdf.parse(jsonObject.getString("constraintDate")));
                    } catch (ParseException e) {
                        // Ignored.
                    }
                }
            } catch (Exception ex) {
                // Ignored.
            }

        }


    /**
     * Returns true, blocking the save, when the resume date in its edit field is not after the
     * suspend date in its edit field, or when the suspend text equals 01-01-4019. Both texts are
     * parsed before that check, and any parse failure returns false.
     */
    public boolean compareResumeDate(){
        try{
            TextView etResumeDateValues = (TextView) findViewById(R.id.etResumeDateValue);
            String ResumeDateValues =etResumeDateValues.getText().toString();
            TextView etSuspendDateValues = (TextView) findViewById(R.id.etSuspendDateValue);
            String SuspendDateValues = etSuspendDateValues.getText().toString();
            Date resumeDateUpdate = new Date(ResumeDateValues);
            Date suspendDateOld = new Date(SuspendDateValues);
            boolean result = false;
            if(SuspendDateValues.equals("01-01-4019")){
                return true;
            }
            if (resumeDateUpdate.getTime() > suspendDateOld.getTime()) {
                result = false;
            } else {
                result = true;
            }
            return result;
        }
        catch(Exception e){
            e.getStackTrace();
        }
        return false;
    }
    /**
     * Called by saveActivityData for activities, before the resume check.
     */
    public boolean compareSuspendDate(){
        try{
            TextView etResumeDateValues = (TextView) findViewById(R.id.resumeDateValue);
            String ResumeDateValues =etResumeDateValues.getText().toString();
            TextView etSuspendDateValues = (TextView) findViewById(R.id.etSuspendDateValue);
            String SuspendDateValues = etSuspendDateValues.getText().toString();
            // This reads the resume date from resumeDateValue and the suspend date from the edit
            // field. It returns true for the cleared suspend date, or when suspend is after resume.
            // Any parse failure returns false.
            Date resumeDateOld = new Date(ResumeDateValues);
            Date suspendDateUpdate =new Date(SuspendDateValues);
            boolean result = false;
            if(SuspendDateValues.equals("01-01-4019")){
                return true;
            }
            if (suspendDateUpdate.getTime() > resumeDateOld.getTime()) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }
        catch(Exception e){
            e.getStackTrace();
        }
        return false;
    }

    /**
     * When no other assignments remain to refresh, the loader closes, RESULT_OK is set and the
     * rejected list starts with a taskUpdateMap marking this activity object id as updated, then
     * this screen finishes. Otherwise the other assignments are retrieved and
     * OtherAssignmentHandler(true) moves on to the assignment list.
     */
    public void completeSaving(boolean otherAssignmentsPending){
        if(!otherAssignmentsPending) {
            saveLoader.dismiss();
                setResult(RESULT_OK);
                Intent RejectedActivitiesIntent = new Intent(getApplicationContext(),RejectedListActivitiesActivity.class);
                HashMap<Object, Boolean> taskUpdateMap = new HashMap<Object,Boolean>();
                taskUpdateMap.put(task.getActivityObjectId(), true);
                RejectedActivitiesIntent.putExtra("taskUpdateMap",taskUpdateMap);
                startActivity(RejectedActivitiesIntent);
                finish();
        }
        else{
            BaseOtherResourceAssignmentService.getInstance().retrieve(String.valueOf(task.getActivityObjectId()),new OtherAssignmentHandler(this, true));
        }
    }

    /**
     * Opens a date picker with a clear button for the constraint date. Picking a date or today
     * stores it on the task and shows it; clearing stores the cleared date, blanks the view and
     * sets isCleared for setPrimaryConstraintData. Each path marks the activity dirty and makes
     * the view clickable again.
     */
    public void constraintDateClicked(final View view) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showTime", this.showtime);

        bundle.putSerializable("needClearButton", true);
        view.setClickable(false);
        final DateTimePickerFragment dateTimeFragment = new DateTimePickerFragment();

        dateTimeFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }


            @Override
            public void onSelectDateTime(final Date date) {
                task.setConstraintDate(date);
                constraintDateValue.setText(dateFormat.format(date));
                markActivityDirty();
                view.setClickable(true);
            }

            @Override
            public void onSelectedToday() {
                final Date date = new Date();

                task.setConstraintDate(date);
                constraintDateValue.setText(dateFormat.format(date));
                markActivityDirty();
                view.setClickable(true);
            }
        });
        dateTimeFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {
            @Override
            public void clearDateTime() {
                markActivityDirty();
                Date no_of_days_ago = null;

                try {
                    // A far-future date marks the constraint date as cleared.
                    no_of_days_ago = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
                    task.setConstraintDate(no_of_days_ago);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
                isCleared=true;
                constraintDateValue.setText("");
                view.setClickable(true);
            }
        });
        dateTimeFragment.setArguments(bundle);
        dateTimeFragment.show(getSupportFragmentManager(), "DatetimePicker");
    }
    /**
     * Edits the actual finish for completed tasks and the remaining early finish otherwise.
     * Completed tasks may pick between the actual start and now, and get a clear button only when
     * canEnableClearForStart allows it. Open tasks may not pick before the finish date, or the
     * remaining early start when there is none.
     */
    public void finishDateClicked(final View view) {
        final Date date;
        if (task.isCompleted()) {
            date = task.getActualFinishDate();
        } else {
            date = task.getRemainingEarlyFinishDate();
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("showTime", this.showtime);
        if (date != null) {
            bundle.putSerializable("initialDate", date);
        }
        final boolean needClearButton = task.isCompleted() && canEnableClearForStart();
        bundle.putBoolean("needClearButton", needClearButton);
        bundle.putInt("titleId", R.string.select_finish_date);
        view.setClickable(false);
        if (task.isCompleted()) {
            if (task.getActualStartDate() != null) {
                bundle.putSerializable("mindate", task.getActualStartDate());
            }
            bundle.putSerializable("maxdate", new Date());
        } else {
            Date startDate;
            if (task.getFinishDate() != null) {
                startDate = task.getFinishDate();
            } else {
                startDate = task.getRemainingEarlyStartDate();
            }
            bundle.putSerializable("mindate", startDate);
        }
        final DateTimePickerFragment dateTimeFragment = new DateTimePickerFragment();
        dateTimeFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }


            @Override
            public void onSelectDateTime(final Date date) {
                // The chosen date goes to the actual or remaining finish depending on completion,
                // and both views are refreshed.
                if (task.isCompleted()) {
                    task.setActualFinishDate(date);
                } else {
                    task.setRemainingEarlyFinishDate(date);
                }
                final TextView textView = (TextView) findViewById(R.id.etActualFinishValue);
                textView.setText(dateFormat.format(date));
                final TextView actualFinishFlag = (TextView) findViewById(R.id.SectionActualFinish);
                actualFinishFlag.setContentDescription(MessageFormat.format((String) getText(R.string.activity_details_date_value_content_description),
                        getText(R.string.label_actual_finish), dateFormat.format(date)));
                markActivityDirty();
                view.setClickable(true);
            }

            @Override
            public void onSelectedToday() {
                final Date date = new Date();

                if (task.isCompleted()) {
                    task.setActualFinishDate(date);
                } else {
                    task.setRemainingEarlyFinishDate(date);
                }
                final TextView textView = (TextView) findViewById(R.id.etActualFinishValue);
                textView.setText(dateFormat.format(date));
                final TextView actualFinishFlag = (TextView) findViewById(R.id.SectionActualFinish);
                actualFinishFlag.setContentDescription(MessageFormat.format((String) getText(R.string.activity_details_date_value_content_description),
                        getText(R.string.label_actual_finish), dateFormat.format(date)));
                markActivityDirty();
                view.setClickable(true);
            }
        });
        dateTimeFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {

            // Clearing the finish uncompletes the task. The remaining finish becomes the finish
            // date for finish milestones or untyped tasks, and otherwise the later of the finish
            // date and the actual start. The actual finish is then removed and
            // isEndDateTimeUpdated is set for the save.
            @Override
            public void clearDateTime() {
                final TextView finishText = (TextView) findViewById(R.id.etActualFinishValue);
                final TextView finishLabel = (TextView) findViewById(R.id.SectionActualFinish);
                task.setCompleted(false);
                finishText.setText("");
                finishLabel.setText(R.string.label_remaining_finish);
                if (!task.isAssignment()) {
                    finishText.setEnabled(false);
                }
                if (task.getActivityType() == null || "FinishMilestone".equals(task.getActivityType().toString())) {
                    task.setRemainingEarlyFinishDate(task.getFinishDate());
                }
                else {
                    // The remaining finish may not lie before the actual start.
                    final Date start1 = (task.getFinishDate().after(task.getActualStartDate())) ? (task.getFinishDate()) : (task.getActualStartDate());
                    task.setRemainingEarlyFinishDate(new Date(start1.getTime()));
                }
                isEndDateTimeUpdated = true;
                task.setActualFinishDate(null);
                view.setClickable(true);
                markActivityDirty();
            }
        });
        dateTimeFragment.setArguments(bundle);
        dateTimeFragment.show(getSupportFragmentManager(), "DatetimePicker");
    }

	/**
	 * Last link of the online child data chain: parses documents, then marks the screen
	 * initialized.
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
	 * Non-demo bodies hold the documents in the first array element; demo bodies list every
	 * activity, and only entries matching this activity object id are read. Each list replaces the
	 * task's list only when its array has entries. The finally sets docsLoaded and dismisses the
	 * loader even on malformed JSON.
	 */
	protected void getDocumentsForTask(String body) {
		Long actObjId = null;
		try {
			JSONArray jsonDocArr = null;			
			JSONArray jsonArr = new JSONArray(body);
			final JSONObject jsonObject = jsonArr.getJSONObject(0);
			// The activity object id from the first element is stamped on every document, in both
			// modes.
			actObjId = jsonObject.getLong("activityObjectId");
			List<TaskDocument> projectDocs = Collections.<TaskDocument> emptyList();			
			List<TaskDocument> wpDocs = Collections.<TaskDocument> emptyList();			

			if (!isDemoModeLogin()) {
				if (jsonObject.has("projectDocuments")) {
					jsonDocArr = jsonObject.getJSONArray("projectDocuments");
					if (jsonDocArr.length() > 0) {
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
				// Demo mode reads the whole body as a list and walks the documents arrays of the
				// matching activity, with the same per-list rules as above.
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
			updateDocumentsForTaskCount();
		} catch (JSONException e) {
			// malformed documents response: keep the documents parsed so far
		} finally {
			docsLoaded = true;
			dismissLoader();
		}
	}

	/**
	 * Looks up the file path of a content URI through the media DATA column. The cursor is closed
	 * in the finally whether or not the lookup succeeds.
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
	 * Collects successors and predecessors by the name field of each group. Non-demo bodies list
	 * the groups directly; demo bodies nest them under namedTaskList for the matching activity
	 * object id. Entries are appended to the current lists, and the total count is stored on the
	 * task. The finally sets relatedTaskLoaded and dismisses the loader.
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
			relatedTaskLoaded = true;
			dismissLoader();
		}

	}
	
	@Override
	protected TaskService getTaskService() {
		// All updates and saves on this screen go through the factory's task service.
		return getApplicationFactory().getTaskService();
	}

	/**
	 * Fresh starts take the task from the reminder via showData, or from the activity extra. They
	 * cancel a notification id other than 3000, load project settings, UDFs and codes, and start
	 * the child data load online or offline. A recreated screen restores only the task, project
	 * settings and image URI. Both then derive the field lists and flags from project settings and
	 * build dateFormat, the save loader and feature flags.
	 */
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
			// 3000 is the default meaning no notification id was sent, so nothing is cancelled for
			// it.
			final int notificationId = myIntent.getIntExtra("id", 3000);
			if (notificationId != 3000) {
				mNM.cancel(notificationId);
			}
			isTaskUpdated = myIntent.getBooleanExtra("isTaskUpdated", false);
			if (task.getProjectId() != null) {
				prjSetting = projectSettingService.load(task.getProjectId());
			}
			// The loader shown here is dismissed by the last child data handler, whichever load
			// path runs.
			showLoader();
			Set<UserDefinedField> udf = getApplicationFactory()
					.getUserDefinedFieldDAO().read(task.getProjectId());
			task.setProjectUdfs(udf);
			Set<Code> code = getApplicationFactory().getCodeDAO().read(
					task.getProjectId());
			task.setProjectCodes(code);
			loadCodesAndUdfFromDB();
			loadStepUDFsFromDB();
			if (NetworkUtils.networkAvailable() && !isDemoModeLogin()) {
				refreshChildData();
			} else {
				loadTaskChildDataInOfflineOrDemoMode();
			}
		} else {
			final Bundle extras = savedInstanceState;
			task = (BaseTask) extras.getSerializable("activity");
			if (task.getProjectId() != null) {
				prjSetting = projectSettingService.load(task.getProjectId());
			}
			mCapturedImageURI = (Uri) savedInstanceState
					.getParcelable("imageCaptureUri");
		}
		// Without project settings the field lists stay empty, steps cannot be added and the
		// project is treated as unlocked.
		if (prjSetting != null) {
			userCanAddSteps = prjSetting.addDeleteStepAllowed();
			this.assignmentFields = new ArrayList<String>(
					prjSetting.getAssignmentFields());
			this.ownerFields = new ArrayList<String>(
					prjSetting.getOwnerFields());
			isLockedProject = prjSetting.projectLocked();

			if (getFeatureManager().supports(
					V840FeatureManager.V840SupportedFeature.UPDATE_THIS_PERIOD)) {
				updateNewActualUnitsAllowed = ((V840ProjectSetting) prjSetting)
						.addNewActualUnitsAllowed();
			}
			// Both branches cast to V1510ProjectSetting; supporting the percent complete feature
			// stores the inverted setting.
			if (getFeatureManager().supports(
					V1510FeatureManager.V1510SupportedFeature.UPDATE_PERCENT_COMPLETE)) {
				resourcesCanEditAsgnmtPctCmp = !((V1510ProjectSetting) prjSetting)
						.getResourcesCanEditAsgnmtPctCmp();
			} else {
				resourcesCanEditAsgnmtPctCmp = ((V1510ProjectSetting) prjSetting)
						.getResourcesCanEditAsgnmtPctCmp();
			}
		}

		// showtime has to be known before this point, since dateFormat is fixed here for the
		// screen's lifetime.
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

	/**
	 * Rejection comments are requested before the first draw. RejectionCommentsHandler draws again
	 * once they arrive, so the rejected values appear on that second pass.
	 */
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
	 * Requests documents when supported, and DocumentsResponseHandler marks the screen
	 * initialized; without document support the screen is marked initialized at once. Upload,
	 * delete and return from project documents all reload through here.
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
	 * Constraints are sent with a save only when the project lists CONSTRAINT_TYPE among the owner
	 * fields.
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
	 * Reads the task's codes and UDFs from the local database. For an activity without an
	 * assignment id, it also counts other resource assignments when the project allows statusing
	 * them. Any failure is ignored and the database is closed in the finally.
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
		// Only successful results change the task: codes and UDFs (802), steps (801), related
		// tasks (803), notes (805) and discussions (806). The image and document branches below
		// run for any result.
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
				// The returned task is kept in activity; its notes replace the current ones only
				// when isNoteUpdated is set, and the count always refreshes.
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
			// Returning from an image pick or capture closes any open loader, the save loader
			// included.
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

	/**
	 * From a notification, leaving always starts the rejected list, after a confirmation when
	 * there are unsaved edits. Otherwise refreshParent restarts the rejected list, or normal back
	 * handling returns to the previous screen.
	 */
	@Override
	public void onBackPressed() {

		// The inbox list is started on both branches, once the user confirms leaving.
		if (isNotificationLogin) {
			final Intent inboxIntent = new Intent(getApplicationContext(),
					RejectedListActivitiesActivity.class);
			if (isActivityDirty()) {
				showCancelAlert(R.string.message_cancel_warning,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(Activity.RESULT_OK, intent);
								finish();
								startActivity(inboxIntent);
							}
						});
			} else {
				setResult(Activity.RESULT_OK, intent);
				finish();
				startActivity(inboxIntent);
			}
		} else {
			if (refreshParent) {
				finish();
				startActivity(new Intent(getApplicationContext(),
						RejectedListActivitiesActivity.class));
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static handle only while it still points at this instance.
		if (updateActivity == this) {
			updateActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// showtime is read after super.onCreate returns, from the stored displayTime flag on
		// servers above 22.7 or from the application settings otherwise.
		super.onCreate(savedInstanceState);
		updateActivity=this;
		refreshParent = getIntent().getBooleanExtra("refreshParent", false);
		if (ServerVersionInfo.isServerVersionAbove22And7()) {
			final SharedPreferences versionInfoStorage = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
			showtime = versionInfoStorage.getBoolean("displayTime", false);
		} else {
			showtime = getApplicationSettingService().displayTime();
		}
		System.out.println("refreshParent UpdateActivity : " + refreshParent );
	}

	/**
	 * Reset, start, complete and save items are hidden, leaving resubmission to the button;
	 * discussions show only when the project turns them on.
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
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
	
		// Any selection clears the cleared-date mark, so a later save uses the new type's own date
		// rules.
		isCleared=false;
			// Codes and types are parallel arrays, and the spinner position indexes both.
			final String[] codes = getConstraintTypeCodesArray();
			final String[] types = getConstraintTypesArray();

			// The stored constraint type's index selects the display name; a type not among the
			// codes counts as the first. The task is marked dirty only when a type was already
			// set and its display name differs, ignoring case.
			final int current = Math.max(0, Arrays.asList(codes).indexOf(task.getConstraintType()));
			if (task.getConstraintType() != null
					&& !task.getConstraintType().equals("")
					&& !types[current]
							.equalsIgnoreCase(types[position])) {
				markActivityDirty();
			}
			constraintTypeValue.setSelection(position);
			task.setConstraintType(codes[position]);
			// None or the link entry leave no date to pick. A NONE type with no date keeps null,
			// anything else stores the cleared date, and the date view is blanked and disabled.
			// Any other type enables the date view.
			if ("None".equalsIgnoreCase(types[position])
					|| constraintTypeValue
							.getSelectedItem()
							.toString()
							.equalsIgnoreCase(
									getResources().getString(
											R.string.constraintTypeLink))) {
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

    /**
     * Up follows the same rules as back, asking for confirmation when there are unsaved edits.
     * Email needs the network and sends the task with no assignment ids; discussions open for the
     * task with request code 806.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case android.R.id.home:

	    // When opened from a notification, the rejected list is started on both branches below,
	    // once the user confirms leaving.
	    if (isNotificationLogin) {

		final Intent returnIntent = new Intent(getApplicationContext(),
			RejectedListActivitiesActivity.class);
		if (isActivityDirty()) {
		    showCancelAlert(R.string.cancel_confirmation, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
			    RejectedUpdateActivity.this.finish();
			    startActivity(returnIntent);
			}
		    });
		} else {
		    finish();
		    startActivity(returnIntent);
		}
	    } else {
		if (isActivityDirty()) {
		    showCancelAlert(R.string.cancel_confirmation, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
			    RejectedUpdateActivity.this.finish();
			}
		    });

		} else {
		    if (refreshParent) {
			finish();
			Intent returnIntent = new Intent(getApplicationContext(),
				RejectedListActivitiesActivity.class);
			startActivity(returnIntent);
		    } else {
			finish();
		    }

		}
	    }

	    return true;

	case R.id.email_id:
	    if (!NetworkUtils.networkAvailable()) {
		Toast.makeText(context, R.string.email_activity_alert_not_able_send_no_network, Toast.LENGTH_LONG).show();
	    } else {
		// If user clicks on email, send email with activity
		// details
		String[] assignmentObjectIds = new String[] {};
		EmailUtils.emailTask(this, task, assignmentObjectIds);
	    }

	    break;
	case R.id.action_discussions:
	    // Start discussions activity for this activity
	    Intent discussionsIntent = new Intent(getApplicationContext(), DiscussionsActivity.class);
	    discussionsIntent.putExtra("task", task);
	    discussionsIntent.putExtra("activityObjectId", task.getActivityObjectId());

	    // The assignment id is sent only when the task has one, as a string.
	    if (task.getAssignmentObjectId() != null) {
		discussionsIntent.putExtra("assignmentObjectId", task.getAssignmentObjectId().toString());
	    }
	    System.out.println("discussions :: assignmentObjectId " + task.getAssignmentObjectId());
	    discussionsIntent.putExtra("projectId", task.getProjectId());
	    startActivityForResult(discussionsIntent, 806);
	    break;
	}
	return super.onOptionsItemSelected(item);
    }

    /**
     * The refresh item is hidden on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	MenuItem refreshItem = menu.findItem(R.id.refresh_item);
	refreshItem.setVisible(false);
	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    /**
     * Saves the task, image URI and related task lists; initializeActivityState reads back only
     * the task and the image URI.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
	outState.putParcelable("imageCaptureUri", mCapturedImageURI);
	outState.putSerializable("activity", task);
	outState.putSerializable("predecessors", (Serializable) this.predecessors);
	outState.putSerializable("successors", (Serializable) this.successors);
	super.onSaveInstanceState(outState);
    }

    /**
     * With unsaved edits, the user chooses: cancel discards them and opens the assignment list at
     * once, and save runs saveActivityData(true), whose handlers end on the assignment list.
     * Without edits the list opens directly. Either way this screen finishes.
     */
    public void openAssignmentList(View view) {
	if (this.isActivityDirty()) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getString(R.string.rejected_save_confirmation))
		    .setNegativeButton(R.string.list_detail_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			    Intent codesIntent = new Intent(RejectedUpdateActivity.this, ListAssignmentsActivity.class);
			    codesIntent.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
			    codesIntent.putExtra("activityStatus", task.getActivityStatus().toString());
			    startActivity(codesIntent);
			    RejectedUpdateActivity.this.finish();
			}
		    }).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			    saveActivityData(true);
			}
		    });
	    builder.create().show();
	} else {
	    Intent codesIntent = new Intent(this, ListAssignmentsActivity.class);
	    codesIntent.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
	    codesIntent.putExtra("activityStatus", task.getActivityStatus().toString());
	    this.startActivity(codesIntent);
	    RejectedUpdateActivity.this.finish();
	}

    }

    /**
     * Opens the codes and UDFs screen with the task and the collected code and UDF rejections; the
     * result comes back as request 802.
     */
    public void openCodesandUDFs(View view) {

	Intent intent = new Intent(this, RejectedTasksCodesandUDFs.class);
	intent.putExtra("activity", task);
	intent.putExtra("rejectionCommentCodesUdf",
		(rejectedCodeUdfArray != null ? rejectedCodeUdfArray.toString() : null));
	this.startActivityForResult(intent, 802);
    }

    /**
     * Opens the documents screen for the task with request code 804.
     */
    public void openDocs(View view) {

	// open Docs tab
	Intent showDocsIntent = new Intent(this, DocumentsActivity.class);
	showDocsIntent.putExtra("task", task);
	this.startActivityForResult(showDocsIntent, 804);
    }

    /**
     * Notebook editing is allowed only with project settings, server support and the project's
     * edit option; the result comes back as request 805.
     */
    public void openNotebookTopics(View view) {

	boolean hasNoteBookEditAccess = false;
	if (prjSetting != null
		&& getFeatureManager().supports(
			V1510FeatureManager.V1510SupportedFeature.UPDATE_NOTEBOOK_TOPIC)) {
	    hasNoteBookEditAccess = ((V1510ProjectSetting) prjSetting).getEditNoteBookOption();
	}

	// open notebook topics activity
	Intent showNotebookTopicsIntent = new Intent(this, NotebookTopicsActivity.class);
	showNotebookTopicsIntent.putExtra("hasNoteBookEditAccess", hasNoteBookEditAccess);
	showNotebookTopicsIntent.putExtra("activity", task);
	this.startActivityForResult(showNotebookTopicsIntent, 805);
    }

    /**
     * Passes the collected predecessors and successors lists; the result comes back as request
     * 803.
     */
    public void openRelatedTasks(View view) {

	// open related tasks activity
	Intent showRelatedTasksIntent = new Intent(this, RelatedTasksActivity.class);
	showRelatedTasksIntent.putExtra("predecessors", (Serializable) predecessors);
	showRelatedTasksIntent.putExtra("successors", (Serializable) successors);
	this.startActivityForResult(showRelatedTasksIntent, 803);
    }

    /**
     * Opens the rejected steps screen with the task and the rejected steps JSON; the result comes
     * back as request 801.
     */
    public void openSteps(View view) {

	// open steps activity
	Intent stepsIntent = new Intent(this, RejectedStepsActivity.class);
	stepsIntent.putExtra("activity", task);
	stepsIntent.putExtra("rejectionCommentSteps",
		(rejectedStepsJSONArray != null ? rejectedStepsJSONArray.toString() : null));
	this.startActivityForResult(stepsIntent, 801);
    }

    /**
     * A notification login cancels its notification and asks for authentication with the reminder
     * task, then closes; other logins use the base redirect.
     */
    @Override
    protected void redirectToLoginActivity(int requestCode) {

	isNotificationLogin = intent.getBooleanExtra("isNotificationLogin", false);
	if (isNotificationLogin) {
	    task = (BaseTask) intent.getSerializableExtra("remind_this_task");
	    notificationID = intent.getIntExtra("notificationID", NOTIFICATION_TASK);
	    mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    mNM.cancel(notificationID);
	    requestUserAuthenticationFromTaskReminder(task);
	    finish();
	} else {

	    super.redirectToLoginActivity(requestCode);

	}

    }

    /**
     * Opens a decimal picker on the current remaining duration and stores the value directly,
     * updating the value view and its label description; the view stays unclickable until the
     * picker closes.
     */
    public void remainingDurationClick(final View v) {
	Bundle args = new Bundle();
	args.putInt("titleId", R.string.remaining_duration_title);
	args.putDouble("initialNumber", task.getRemainingDuration());
	args.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
	v.setClickable(false);
	DecimalNumberPickerFragment dpf = new DecimalNumberPickerFragment();
	dpf.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {

	    @Override
	    public void onCancelDialog() {
		v.setClickable(true);
	    }

	    @Override
	    public void onSetNumber(String number) {
		markActivityDirty();
		task.setRemainingDuration(Double.valueOf(number));
		final TextView remainingDurationView = (TextView) findViewById(R.id.remaining_duration_value);
		remainingDurationView.setText(CommonUtilities.getUnitsString(
			Double.valueOf(number).doubleValue(), task.getHoursToDaysFactor().doubleValue()));

		remainingDurationView.setContentDescription(MessageFormat.format(
			(String) getText(R.string.accessibility_is_tag),
			getText(R.string.remaining_duration),
			CommonUtilities.getUnitsString(Double.valueOf(number).doubleValue(), task
				.getHoursToDaysFactor().doubleValue()))
			+ getText(R.string.editbox));
		TextView remDurLabelView = (TextView) findViewById(R.id.rem_dur_label_view);
		remDurLabelView.setContentDescription(MessageFormat.format(
			(String) getText(R.string.accessibility_is_tag),
			getText(R.string.remaining_duration),
			CommonUtilities.getUnitsString(Double.valueOf(number).doubleValue(), task
				.getHoursToDaysFactor().doubleValue()))
			+ getText(R.string.editbox));

		v.setClickable(true);
	    }
	});
	dpf.setArguments(args);
	dpf.show(getSupportFragmentManager(), "numberPicker");
    }

    /**
     * The picker opens on the suspend date and cannot go before it. Without a real suspend date,
     * the resume view is disabled and the picker has no start or minimum. Clearing stores the
     * cleared date as the resume date and blanks the view.
     */
    public void resumeDateClicked(final View v) {
	Date initialDate;
	if (task.getSuspendDate() != null && !dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
	    initialDate = task.getSuspendDate();

	} else {
	    resumeDateValue.setEnabled(false);
	    initialDate = null;
	}

	new StringBuilder().append("suspend_date").append(task.getSuspendDate());

	Bundle args = new Bundle();
	args.putBoolean("showTime", showtime);
	args.putSerializable("initialDate", initialDate);
	args.putSerializable("mindate", initialDate);
	args.putSerializable("needClearButton", true);
	v.setClickable(false);
	DateTimePickerFragment dpf = new DateTimePickerFragment();
	dpf.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

	    @Override
	    public void onCancelDialog() {
		v.setClickable(true);
	    }

	    @Override
	    public void onSelectDateTime(Date date) {
		task.setResumeDate(date);
		resumeDateValue.setText(dateFormat.format(date));
		markActivityDirty();
		v.setClickable(true);
	    }

	    @Override
	    public void onSelectedToday() {
		Date date = new Date();
		task.setResumeDate(date);
		resumeDateValue.setText(dateFormat.format(date));
		markActivityDirty();
		v.setClickable(true);

	    }

	});
	dpf.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {

	    @Override
	    public void clearDateTime() {
		markActivityDirty();

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date d;
		try {
		    d = sdf.parse("01-01-4019");
		    task.setResumeDate(d);
		} catch (ParseException e) {

		    e.printStackTrace();
		}
		resumeDateValue.setText("");

	    }
	});
	dpf.setArguments(args);
	dpf.show(getSupportFragmentManager(), "DatetimePicker");
    }

    /**
     * The layout set here holds every view id the rest of the class looks up.
     */
    @Override
    protected void setView() {
	setContentView(R.layout.activity_rejected_update);
    }

    /**
     * The picker opens on the planned start for unstarted, uncompleted tasks or when there is no
     * actual start, and on the actual start otherwise; it cannot go past now. On servers that
     * allow it, the clear button follows the task's uncheck flag. Otherwise an activity with an
     * actual start offers clear only when its status is not started, and an assignment without an
     * actual start always offers it.
     */
    public void startDateClicked(final View v) {
	Date initialDate = !task.isCompleted() && !task.isStarted() || task.getActualStartDate() == null ? task
		.getStartDate() : task.getActualStartDate();
	boolean isAssignment = task.isAssignment();
	boolean needClearButton = false;
	if (this.canEnableClearForStart()) {
	    needClearButton = task.getCanUncheckStartedCheckBox();
	    if (!isAssignment && !needClearButton && task.getActualStartDate() != null) {
		// an activity with an actual start date can be cleared only while its status is not started
		needClearButton = (BaseTask.ActivityStatus.NOT_STARTED).equals(task.getActivityStatus());
	    } else if (isAssignment && !needClearButton && !task.getHasActualStartDate()) {
		needClearButton = true;
	    }
	}

	Bundle args = new Bundle();
	args.putBoolean("showTime", showtime);
	args.putSerializable("initialDate", initialDate);
	args.putInt("titleId", R.string.lbl_started);
	args.putSerializable("maxdate", new Date());
	args.putSerializable("needClearButton", needClearButton);
	v.setClickable(false);
	DateTimePickerFragment dpf = new DateTimePickerFragment();
	dpf.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {

	    @Override
	    public void onCancelDialog() {
		v.setClickable(true);
	    }

	    @Override
	    public void onSelectDateTime(Date date) {
		// The actual start changes only for started tasks, while the planned start always takes
		// the picked date.
		if (task.isStarted()) {
		    task.setActualStartDate(date);
		}
		task.setStartDate(date);
		final TextView startDateView = (TextView) findViewById(R.id.detail_start_value);
		startDateView.setText(dateFormat.format(date));
		startDateView.setContentDescription(MessageFormat.format(
			(String) getText(R.string.accessibility_on_tag),
			getText(R.string.actualStart),
			dateFormat.format(date))
			+ getText(R.string.editbox));
		TextView startDateLabelView = (TextView) findViewById(R.id.start_date_label_value);
		startDateLabelView.setContentDescription(MessageFormat.format(
			(String) getText(R.string.accessibility_is_tag),
			getText(R.string.actualStart),
			dateFormat.format(date)));
		markActivityDirty();
		v.setClickable(true);
		// After a confirmed clear, picking a date marks the task started again and restores the
		// date fields saved by disableDateFields.
		if (isStartDateCleared) {
		    task.setStartedCheckBox(true);
		    isStartDateCleared = false;
		    final TextView startDateLabel = (TextView) findViewById(R.id.start_date_label_value);
		    startDateLabel.setText(R.string.actualStart);
		    enableDateFields();
		}

	    }

	    @Override
	    public void onSelectedToday() {
		Date date = new Date();
		if (task.isStarted()) {
		    task.setActualStartDate(date);
		}
		task.setStartDate(date);
		final TextView startDateView = (TextView) findViewById(R.id.detail_start_value);
		startDateView.setText(dateFormat.format(date));
		startDateView.setContentDescription(MessageFormat.format(
			(String) getText(R.string.accessibility_on_tag),
			getText(R.string.actualStart),
			dateFormat.format(date))
			+ getText(R.string.editbox));
		TextView startDateLabelView = (TextView) findViewById(R.id.start_date_label_value);
		startDateLabelView.setContentDescription(MessageFormat.format(
			(String) getText(R.string.accessibility_is_tag),
			getText(R.string.actualStart),
			dateFormat.format(date)));
		markActivityDirty();
		v.setClickable(true);
		if (isStartDateCleared) {
		    task.setStartedCheckBox(true);
		    isStartDateCleared = false;
		    final TextView startDateLabel = (TextView) findViewById(R.id.start_date_label_value);
		    startDateLabel.setText(R.string.actualStart);
		    enableDateFields();
		}

	    }
	});
	dpf.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime() {

	    @Override
	    public void clearDateTime() {

		// Clearing asks for confirmation with wording for assignments or activities. Yes unchecks
		// started, blanks the start, shows the planned label and disables the date fields; cancel
		// only unlocks the view.
		String dialogString = task.isAssignment() ? context
			.getString(R.string.confirmation_for_removing_assignment_started_chkbox)
			: context.getString(R.string.confirmation_for_removing_started_chkbox);

		warningDialog = new AlertDialog.Builder(context).setMessage(dialogString).setTitle("")
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {

				task.setStartedCheckBox(false);
				markActivityDirty();

				final TextView startDateView = (TextView) findViewById(R.id.detail_start_value);
				startDateView.setText("");
				isStartDateCleared = true;
				v.setClickable(true);
				startDateView.setContentDescription(MessageFormat.format(
					(String) getText(R.string.accessibility_on_tag),
					getText(R.string.planed_start_date), null)
					+ getText(R.string.editbox));
				TextView startDateLabelView = (TextView) findViewById(R.id.start_date_label_value);
				startDateLabelView.setText(R.string.planed_start_date);
				startDateLabelView.setContentDescription(MessageFormat.format(
					(String) getText(R.string.accessibility_is_tag),
					getText(R.string.planed_start_date), null));

				disableDateFields();
			    }
			}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				v.setClickable(true);
			    }
			}).setCancelable(false).create();
		warningDialog.show();

	    }
	});
	dpf.setArguments(args);
	dpf.show(getSupportFragmentManager(), "DatetimePicker");
    }

    /**
     * The picker opens on the actual start and cannot go before it. Picking a date stores it and
     * enables the resume view. Clearing stores the cleared date as both suspend and resume, blanks
     * both and disables resume, since resume without suspend has no meaning.
     */
    public void suspendDateClicked(final View clickedView) {
        Date startDate = null;
        if (task.getActualStartDate() != null) {
            startDate = task.getActualStartDate();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("showTime", showtime);
        bundle.putSerializable("initialDate", startDate);
        bundle.putSerializable("mindate",startDate);
        bundle.putSerializable("needClearButton",true);
        clickedView.setClickable(false);
        DateTimePickerFragment newFragment = new DateTimePickerFragment();
        newFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
            @Override
            public void onCancelDialog() {
                clickedView.setClickable(true);
            }

            @Override
            public void onSelectDateTime(Date date) {
                task.setSuspendDate(date);
                suspendDateValue.setText(dateFormat.format(date));
                markActivityDirty();
                resumeDateValue.setEnabled(true);
                clickedView.setClickable(true);

            }

            @Override
            public void onSelectedToday() {
                Date todayDate = new Date();
                task.setSuspendDate(todayDate);
                suspendDateValue.setText(dateFormat.format(todayDate));
                markActivityDirty();
                resumeDateValue.setEnabled(true);
                clickedView.setClickable(true);
            }
        });
        newFragment.setSetClearDateTime(new DateTimePickerFragment.SetClearDateTime(){

            @Override
            public void clearDateTime() {
                markActivityDirty();
                Date clearDate;
                try {
                    clearDate = new SimpleDateFormat("dd-MM-yyyy").parse("01-01-4019");
                    task.setSuspendDate(clearDate);
                    task.setResumeDate(clearDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                suspendDateValue.setText(" ");
                resumeDateValue.setText(" ");
                resumeDateValue.setEnabled(false);
                clickedView.setClickable(true);
            }
        });
        newFragment.setArguments(bundle);
        newFragment.show(getSupportFragmentManager(), "DatetimePicker");
    }

    /**
     * Opens a decimal picker on remaining units and stores the value directly, without changing
     * actual units, then updates the clicked view and the label's description.
     */
    public void timeLeftClicked(final View clickedView) {
        Bundle numberBundle = new Bundle();
        numberBundle.putInt("titleId", R.string.ATE_titleTimeLeft);
        numberBundle.putDouble("initialNumber", task.getRemainingUnits());
        numberBundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
        clickedView.setClickable(false);
        DecimalNumberPickerFragment newFragment = new DecimalNumberPickerFragment();
        newFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
            @Override
            public void onCancelDialog() {
                clickedView.setClickable(true);
            }

            @Override
            public void onSetNumber(String number) {
                markActivityDirty();
                task.setRemainingUnits(Double.valueOf(number));
                TextView timeLeftValue = (TextView) clickedView;
                timeLeftValue.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
                timeLeftValue.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_LabelTimeLeft), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
                        + getText(R.string.ALE_Accessibility_double_tap));
                TextView remainUnitslabel = findViewById(R.id.textDetailRemainingValue);
                remainUnitslabel.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_LabelTimeLeft), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
                        + getText(R.string.ALE_Accessibility_double_tap));
                clickedView.setClickable(true);
            }
        });
        newFragment.setArguments(numberBundle);
        newFragment.show(getSupportFragmentManager(), "numberPicker");
    }

    /**
     * Per-period entry uses a picker that allows negatives and applies buffered changes. With
     * actual 10, remaining 6 and buffer 0, entering 4 gives actual 14 and remaining 2, and
     * entering 1 next gives actual 11 and remaining 5. Total entry uses a decimal picker: a new
     * total of 12 over 10 moves 2 out of remaining. Remaining at or below 0, or on a completed
     * task, is stored as 0.
     */
    public void timeSpentClicked(final View clickedView) {
        Bundle numberBundle = new Bundle();
        numberBundle.putInt("titleId", R.string.ACRT_FieldActualUnits);
        numberBundle.putDouble("hoursToDaysFactor", task.getHoursToDaysFactor());
        numberBundle.putDouble("initialNumber", task.getActualUnits());
        if (updateNewActualUnitsAllowed) {
            numberBundle.putInt("titleId", R.string.ATE_titleTimeSpent);
            numberBundle.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
            numberBundle.putDouble("initialNumber", timeSpentBuffer);
            numberBundle.putDouble("minValueAllowed",task.getActualUnits()-timeSpentBuffer);
            clickedView.setClickable(false);
            NumberPickerFragment newFragment = new NumberPickerFragment();
            newFragment.setSetNumberCancelDialog(
                new NumberPickerFragment.SetNumberCancelDialog() {

                    @Override
                    public void onCancelDialog() {
                        clickedView.setClickable(true);
                    }

                    @Override
                    public void onSetNumber(String number) {
                        markActivityDirty();
                        double diff = Double.valueOf(number) - task.getActualUnits();
                        double newRemaining = task.getRemainingUnits() - diff;
                        if (updateNewActualUnitsAllowed) {
                            diff = Double.valueOf(number) - timeSpentBuffer;
                            double newActualUnits = task.getActualUnits() + diff;
                            newRemaining = task.getRemainingUnits() - diff;
                            TextView actualUnitsValue = (TextView) clickedView;
                            TextView actualUnitsLabel = findViewById(R.id.actual_units_detail_value);

                            String actualText;

                            if (newActualUnits < 0) {
                                actualText = CommonUtilities.getUnitsString(0.0, task.getHoursToDaysFactor());
                                task.setActualUnits(0.0);
                            } else {
                                actualText = CommonUtilities.getUnitsString(newActualUnits, task.getHoursToDaysFactor());
                                task.setActualUnits(newActualUnits);
                            }

                            actualUnitsLabel.setText(actualText);

                            actualUnitsLabel.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.PFAE_FieldTotalActuals), actualText)
                                    + getText(R.string.ALE_Accessibility_double_tap));

                            actualUnitsValue.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));

                            actualUnitsValue.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue),
                                    getText(R.string.ATE_titleTimeSpent),
                                    CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
                                    + getText(R.string.ALE_Accessibility_double_tap));
                            timeSpentBuffer = Double.valueOf(number);
                        } else {
                            task.setActualUnits(Double.valueOf(number));
                            TextView actualUnits = findViewById(R.id.textDetailActualUnitsValue);
                            actualUnits.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
                            actualUnits.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_titleTimeSpent), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())));
                        }
                        if (newRemaining <= 0 || task.isCompleted()) {
                            task.setRemainingUnits(0.0);
                        } else {
                            task.setRemainingUnits(newRemaining);
                        }

                        TextView timeLeftValue = findViewById(R.id.remaining_units_value);
                        timeLeftValue.setText(CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()));
                        timeLeftValue.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_LabelTimeLeft), CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()))+ getText(R.string.ALE_Accessibility_double_tap));

                        clickedView.setClickable(true);

                    }
                });
            newFragment.setArguments(numberBundle);
            newFragment.show(getSupportFragmentManager(), "numberPicker");
        } else {
            clickedView.setClickable(false);
            DecimalNumberPickerFragment newFragment = new DecimalNumberPickerFragment();
            newFragment.setSetNumberCancelDialog(
                    new DecimalNumberPickerFragment.SetNumberCancelDialog() {

                        @Override
                        public void onCancelDialog() {
                            clickedView.setClickable(true);
                        }

                        @Override
                        public void onSetNumber(String number) {
                            markActivityDirty();
                            double diff = Double.valueOf(number) - task.getActualUnits();
                            double newRemaining = task.getRemainingUnits() - diff;
                            if (updateNewActualUnitsAllowed) {
                                diff = Double.valueOf(number) - timeSpentBuffer;
                                double newActualUnits = task.getActualUnits() + diff;
                                newRemaining = task.getRemainingUnits() - diff;
                                TextView actualUnitsValue = findViewById(R.id.textDetailActualUnitsValue);
                                TextView actualUnitsLabel = findViewById(R.id.textDetailActualValue);

                                String actualText;

                                if (newActualUnits < 0) {
                                    actualText = CommonUtilities.getUnitsString(0.0, task.getHoursToDaysFactor());
                                    task.setActualUnits(0.0);
                                } else {
                                    actualText = CommonUtilities.getUnitsString(newActualUnits, task.getHoursToDaysFactor());
                                    task.setActualUnits(newActualUnits);
                                }

                                actualUnitsLabel.setText(actualText);
                                actualUnitsLabel.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.PFAE_FieldTotalActuals), actualText)
                                        + getText(R.string.ALE_Accessibility_double_tap));
                                actualUnitsValue.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));

                                actualUnitsValue.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue),
                                        getText(R.string.ATE_titleTimeSpent),
                                        CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()))
                                        + getText(R.string.ALE_Accessibility_double_tap));
                                timeSpentBuffer = Double.valueOf(number);

                            } else {
                                task.setActualUnits(Double.valueOf(number));
                                TextView actualUnits = (TextView) clickedView;
                                actualUnits.setText(CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor()));
                                actualUnits.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_titleTimeSpent), CommonUtilities.getUnitsString(Double.valueOf(number), task.getHoursToDaysFactor())));
                            }
                            if (newRemaining <= 0 || task.isCompleted()) {
                                task.setRemainingUnits(0.0);
                            } else {
                                task.setRemainingUnits(newRemaining);
                            }

                            TextView timeLeftValue = findViewById(R.id.remaining_units_value);
                            timeLeftValue.setText(CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()));
                            timeLeftValue.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_UL_detailsValue), getText(R.string.ATE_LabelTimeLeft), CommonUtilities.getUnitsString(task.getRemainingUnits(), task.getHoursToDaysFactor()))+ getText(R.string.ALE_Accessibility_double_tap));

                            clickedView.setClickable(true);

                        }
                    });
            newFragment.setArguments(numberBundle);
            newFragment.show(getSupportFragmentManager(), "numberPicker");
        }
    }

    /**
     * Clears the task's steps and rebuilds them from the response. Demo bodies are searched for
     * this activity object id, while server bodies are a plain step list in which each rejected
     * step refreshes the original steps. The finally sets the percent complete view, the load flag
     * and the loader even when the JSON is malformed.
     */
    protected void updateSteps(String result) {
        try {
            JSONArray jsonSteps = new JSONArray(result);
            task.clearSteps();

            if (isDemoModeLogin()) {
                for (int j = 0; j < jsonSteps.length(); j++) {
                    JSONObject activity = jsonSteps.getJSONObject(j);
                    if (activity.has("activityObjectId") && activity.getLong("activityObjectId") == task.getActivityObjectId()) {

                        JSONArray steps = activity.getJSONArray("steps");
                        for (int i = 0; i < steps.length(); i++) {
                            TaskStep step = new TaskStep(steps.getJSONObject(i));
                            task.addStep(step);
                        }
                        task.setOriginalSteps(Collections.unmodifiableSet(task.getSteps()));
                        updateStepsCount();
                    }
                }

            } else if (jsonSteps.length() > 0){
                for (int i = 0; i < jsonSteps.length(); i++) {
                    TaskStep step = new TaskStep(jsonSteps.getJSONObject(i));
                    task.addStep(step);
                    if (step.getStepReviewStatus() != null
                            && "Rejected".equalsIgnoreCase(step.getStepReviewStatus())) {
                        task.setOriginalSteps(Collections.unmodifiableSet(task.getSteps()));
                    }
                }
                // The step layout is hidden in both branches; only the count refresh differs.
                if (task.getOriginalSteps().size() == 0) {
                    findViewById(R.id.steplayout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.steplayout).setVisibility(View.GONE);
                    updateStepsCount();
                }
            }

        } catch (JSONException e) {
            (new StringBuilder()).append("Error while loading Steps for Task ").append(task.getActivityName());
        } finally {
            // Percent complete is locked when the project bases it on steps and the task has
            // physical steps; otherwise it only gets the double-tap hint in its description.
            if (percentageComplete != null && prjSetting != null && prjSetting.activityPercentCompleteBasedOnActivitySteps() && !task.getSteps().isEmpty() && task.getPercentCompleteType() == BaseTask.PercentCompleteType.Physical) {
                percentageComplete.setEnabled(false);
                percentageComplete.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_percentComplete),
                        task.getPercentComplete() * 100));
            } else {
                if (percentageComplete != null)
                    percentageComplete.setContentDescription(MessageFormat.format((String) getText(R.string.ALE_percentComplete),
                        task.getPercentComplete() * 100) + getText(R.string.ALE_Accessibility_double_tap));
            }
            stepsLoaded = true;
            dismissLoader();
        }
    }


    /**
     * Counts rejected steps among the original steps. The steps rows show only when at least one
     * is rejected; with 3 original steps and 1 rejected, the count reads 1.
     */
    public void updateStepsCount() {
        final TextView stepsCount =  findViewById(R.id.stepsCount);
        if((task.getOriginalSteps().size()) == 0) {
            findViewById(R.id.stepsLabel).setVisibility(View.GONE);
            findViewById(R.id.steps_Rejected).setVisibility(View.GONE);
            findViewById(R.id.stepSpinner).setVisibility(View.GONE);
        }
        else{
            findViewById(R.id.stepsLabel).setVisibility(View.VISIBLE);
            findViewById(R.id.steps_Rejected).setVisibility(View.VISIBLE);
            findViewById(R.id.stepSpinner).setVisibility(View.VISIBLE);

            // The code label beside steps shows only when the project defines task code types or
            // UDFs.
            if(prjSetting != null && (prjSetting.getTaskCodeTypes().size() + prjSetting.getUserDefinedFields().size()) != 0){
                findViewById(R.id.stepsCodeLabel).setVisibility(View.VISIBLE);
            }
            int stepCount = 0;
            for(TaskStep step  : task.getOriginalSteps()){
                if("Rejected".equalsIgnoreCase(step.getStepReviewStatus()))
                   stepCount++;
            }
            if(stepCount > 0)
                stepsCount.setText(""+stepCount);
            else{
                findViewById(R.id.stepsLabel).setVisibility(View.GONE);
                findViewById(R.id.steps_Rejected).setVisibility(View.GONE);
                findViewById(R.id.stepSpinner).setVisibility(View.GONE);
            }
        }

    }




    /**
     * Builds the HTML comment block: overall comments, then a line per rejected field and per
     * rejected step, each known field name replaced by its string resource. Every field also
     * passes through setRejectionCommentFieldUI. drawActivity then runs again, even when no
     * comments came back, so pending values reach the screen.
     */
    class RejectionCommentsHandler implements DataLoadHandler {

        public void renderRejectionComments(RejectionComments comments) {

            if(comments != null){
                try {
                    JSONObject commentJson = new JSONObject(comments.getCommentsJSON());
                    JSONArray rejectedFields = commentJson.optJSONArray("rejectedFields");
                    rejectedStepsJSONArray = commentJson.optJSONArray("rejectedSteps");

                    StringBuilder sb = new StringBuilder();
                    sb.append("<b> " + getString(R.string.label_comments) + "</b>");
                    sb.append("<br>");
                    if(commentJson.has("overallComments")){
                        sb.append("<br>");
                        sb.append(commentJson.getString("overallComments"));
                        sb.append("<br>");
                    }

                    sb.append("<br>");
                    String fieldName;
                    // Only these field names have matching string resources; looking up any other
                    // name through getIdentifier would fail, so unknown names are shown as sent.
                    List<String> strings = Arrays.asList("approval_actual_start", "approval_actual_finish", "approval_remaining_duration", "approval_start_by", "approval_finish_by", "approval_activity_percentage_complete", "approval_expected_finish", "approval_time_left", "approval_time_spent", "approval_time_left_nonlabor", "approval_time_spent_nonlabor", "approval_step_percentage_complete", "approval_overall_comments", "approval_fields", "approval_steps", "approval_resubmittedby", "approval_resubmission_comments", "approval_actual_labor_units", "approval_actual_nonlabor_units", "approval_remaining_labor_units", "approval_remaining_nonlabor_units", "approval_units_consumed", "approval_actual_units", "approval_remaining_early_finish", "approval_units_left", "approval_remaining_units", "approval_step_name", "approval_suspend", "approval_resume");
                    for (int i = 0; rejectedFields != null && i < rejectedFields.length(); i++) {
                        JSONObject step = rejectedFields.optJSONObject(i);
                        fieldName = step.optString("fieldName");
                        // Known field names are shown with their localized string resource
                        if (strings.contains(fieldName)) {
                            fieldName = getText(getResources().getIdentifier(fieldName, "string", getPackageName())).toString();
                        }
                        sb.append("<b>" + " " + fieldName + " : " + "</b>"
                                + step.optString("comments"));
                        sb.append("<br>");
                        // A blank line separates fields except after the last one.
                        if (i != rejectedFields.length() - 1) {
                            sb.append("<br>");
                        }
                        setRejectionCommentFieldUI(step);
                    }
                    if(rejectedStepsJSONArray!=null && rejectedStepsJSONArray.length()>0) {
                        for (int i = 0; i < rejectedStepsJSONArray.length(); i++) {
                            sb.append("<br>");
                            JSONObject step = rejectedStepsJSONArray.optJSONObject(i);
                            fieldName = step.optString("fieldName");
                            if (strings.contains(fieldName)) {
                                fieldName = getText(getResources().getIdentifier(fieldName, "string", getPackageName())).toString();
                            }
                            sb.append("<b>" + " " + step.optString("stepName") + " - " + fieldName + " : "+"</b>"
                                    + step.optString("comments"));
                            sb.append("<br>");
                        }
                    }
                    TextView comment = (TextView)findViewById(R.id.tv_comment);
                    comment.setText(Html.fromHtml(sb.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            drawActivity();
        }

        @Override
        public void dataLoadFailed(TeamMemberAndroidException exc) {

        }

        @Override
        public void dataLoaded(Object object) {
            // The loaded object is cast straight to RejectionComments, so the comment service must
            // deliver that type or null.
            RejectionComments comments = (RejectionComments) object;
            this.renderRejectionComments(comments);
        }

        @Override
        public Context getContext() {
            return RejectedUpdateActivity.this.context;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Reports a document delete by file name; on SUCCESS the documents reload so the list drops
     * the deleted file.
     */
    class DocumentActionResultHandler implements RestResponseHandler {
        String fileName;
        public DocumentActionResultHandler(String name) {
            this.fileName = name;
        }

        @Override
        public void handleResponse(RestResponse response) {
            Object[] args = new Object[]{this.fileName};
            if (response.getStatus().toString().equals("SUCCESS")) {
                String msg = MessageFormat.format(context.getString(R.string.label_delete_doc_success), args);
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                loadTaskDocuments();
            }
            else {
                Toast.makeText(context, context.getString(R.string.label_delete_doc_failure), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Serves two flows. During setup (false) it stores the number of other assignments and
     * continues with loadTaskChildDataWhenOnline. After a save (true) it closes the loader, sets
     * RESULT_OK and opens the assignment list for this activity, even when retrieval failed.
     */
    class OtherAssignmentHandler extends AbstractDataLoadHandler<List<BaseOtherAssignments>> {
        private boolean redirectToAssignmentList;

        public OtherAssignmentHandler(TeamMemberActivity activity, boolean doRedirectToAssignment) {
            super(activity);
            redirectToAssignmentList = doRedirectToAssignment;
        }

        @Override
        public void dataLoadFailed(TeamMemberAndroidException exc) {
            super.dataLoadFailed(exc);
            if (redirectToAssignmentList) {
                saveLoader.dismiss();
                setResult(Activity.RESULT_OK);
                Intent intent = new Intent(RejectedUpdateActivity.this, ListAssignmentsActivity.class);
                intent.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
                intent.putExtra("activityStatus", task.getActivityStatus().toString());
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void dataLoaded(List<BaseOtherAssignments> assignments) {
            if (redirectToAssignmentList) {
                saveLoader.dismiss();
                setResult(Activity.RESULT_OK);
                Intent intent = new Intent(RejectedUpdateActivity.this, ListAssignmentsActivity.class);
                intent.putExtra("activityObjectId", String.valueOf(task.getActivityObjectId()));
                intent.putExtra("activityStatus", task.getActivityStatus().toString());
                startActivity(intent);
                finish();
            } else {
                loadTaskChildDataWhenOnline();
                if (assignments == null) {
                    otherAssignmentCount = 0;
                } else {
                    otherAssignmentCount = assignments.size();
                }
            }
        }
    }

    /**
     * After a successful update, notes are sent next when the server supports notebook updates and
     * the task has any; their handler then calls completeSaving. Otherwise completeSaving runs at
     * once. The task is replaced with the server's copy afterwards.
     */
    class TaskUpdateHandler extends AbstractDataUpdateHandler<BaseTask> {

        private boolean refreshAssignments;

        public TaskUpdateHandler(TeamMemberActivity activity, boolean refreshAssignments) {
            super(activity);
            this.refreshAssignments = refreshAssignments;
        }

        @Override
        public void updateSucceeded(BaseTask task) {
            boolean supported = getFeatureManager().supports(V1510FeatureManager.V1510SupportedFeature.UPDATE_NOTEBOOK_TOPIC);
            if (!supported || ((V832Task)RejectedUpdateActivity.this.task).getTaskNotes().size() <= 0) {
                completeSaving(refreshAssignments);
            } else {
                getApplicationFactory().getTaskNoteService().updateTaskNote(((V832Task)RejectedUpdateActivity.this.task).getTaskNotes(), new TaskNoteUpdateHandler(new TeamMemberActivity(), refreshAssignments));
            }
            RejectedUpdateActivity.this.task = task;
        }

        /**
         * Offline saves are queued rather than sent; the flow still completes and a toast says the
         * change is pending.
         */
        @Override
        public void addedToPendingQueue() {
            completeSaving(refreshAssignments);
            Toast.makeText(context, R.string.label_pending_transactions_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the notes the server returned on the task and finishes the save flow with the same
     * refresh choice.
     */
    class TaskNoteUpdateHandler extends AbstractDataUpdateHandler<List<TaskNote>> {
        private boolean refreshAssignment;

        public TaskNoteUpdateHandler(TeamMemberActivity activity, boolean refreshAssignment) {
            super(activity);
            this.refreshAssignment = refreshAssignment;
        }

        @Override
        public void updateSucceeded(List<TaskNote> tasks) {
            ((V832Task)RejectedUpdateActivity.this.task).setTaskNotes(tasks);
            completeSaving(this.refreshAssignment);

        }
    }

}
