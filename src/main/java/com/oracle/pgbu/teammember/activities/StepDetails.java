/*
 * Screen that edits one task step: its name, its percent complete and the values of its step UDFs.
 * When it is opened with rejection comments, only the fields that carry such comments are shown.
 * initializeActivityState restores state from a cached bundle or from the launching intent, and
 * builds two maps keyed by UDF id: one of definitions and one of values, with a blank value for
 * every definition the step lacks. initializeActivityView then fills the fixed fields and, on
 * servers that support them, adds one row per UDF through getChildLayout. Edits mark the activity
 * dirty, which shows the save item; saving copies edited text into the value map, merges it into
 * the step and returns the step with its position in the result intent.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.ImageResourceAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.filters.IntegerMaxMinFilter;
import com.oracle.pgbu.teammember.filters.NumberDigitsAfterDecimalFilter;
import com.oracle.pgbu.teammember.filters.NumberMaxMinFilter;
import com.oracle.pgbu.teammember.model.BaseProjectSettingService;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.UserDefinedField;
import com.oracle.pgbu.teammember.model.UserDefinedField.DataType;
import com.oracle.pgbu.teammember.pickers.NumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.SingleNumberPickerFragment;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.IndicatorEnum;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepDetails extends TeamMemberActivity
{
    /**
     * Hex digits indexed by a 4-bit value, used by unicodeEscape.
     */
    private static final char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static final String                        TAG                             = "StepDetails";

    /** Whether the user may modify steps */
    private boolean                                    userAllowedToModifySteps        = false;

    /** Whether the user may modify the step name */
    private boolean                                    userAllowedToModifyStepName     = false;

    /** Step object */
    private TaskStep                                   step;

    /** All steps */
    private List<TaskStep>                             allSteps                        = new LinkedList<TaskStep>();

    /** Position of certain step that is being edited */
    private int                                        stepPosition                    = -1;

    private EditText                                   stepNameView;
    private LinearLayout                               stepDescriptionLayout;
    private TextView                                   stepDescriptionView;
    private TextView                                   stepPercentView;
    /**
     * Defaults to an empty set, so a launch without UDF definitions adds no rows and leaves both
     * maps empty.
     */
    private Set<UserDefinedField>                      taskStepUDFs                    = Collections.emptySet();
    /**
     * UDF definitions by object id, in the iteration order of taskStepUDFs; read for titles and
     * read-only flags when saving.
     */
    private Map<Long, UserDefinedField>                taskStepUDFContainer            = new HashMap<Long, UserDefinedField>();
    /**
     * The step's UDF values by UDF id, including blank entries for definitions the step has no
     * value for; editors write here and updateStepUDFs merges this map into the step.
     */
    private Map<Long, TaskUDF>                         stepUDFContainer                = new HashMap<Long, TaskUDF>();
    /**
     * Edit fields of TEXT, DOUBLE and INTEGER rows by UDF id, read back by
     * applyUIValuesToTextStepUDFs on save. Date and indicator rows write to their TaskUDF directly
     * and never appear here.
     */
    private Map<Long, View>                            updatedStepUDFs                 = new HashMap<Long, View>();
    private ViewGroup                                  list;
    /**
     * Uses the system locale; formats the whole-number percent shown in the percent field.
     */
    private NumberFormat                               numberFormat                    = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
    private JSONArray                                  rejectionCommentStepsJSONArray;
    /**
     * Number of UDF rows shown in rejection mode because they carry a comment; populateStepUDFs
     * hides the UDF header while it stays zero.
     */
    int                                                rejectedItems                   = 0;
    boolean                                            fromRejected                    = false;
    /**
     * Index 0 is a blank slot; setIndicatorInRejectedCommentTxt uses indices 1 to 4.
     */
    int[]                                              rejectionImageIds               = new int[] { 0, R.drawable.rejected_exceptional, R.drawable.approved_with_others, R.drawable.rejected_warning,
            R.drawable.rejected };

    /**
     * Opens a 0 to 100 picker seeded with the stored fraction scaled and rounded, e.g. 0.375 gives
     * 38. The tapped view is made unclickable so a second tap cannot open another picker, and both
     * callbacks re-enable it.
     */
    public void editPercentage(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("titleId", R.string.percent_dialog_title);
        bundle.putInt("initialInteger", (int) Math.round(step.getPercentComplete() * 100));
        bundle.putInt("minInteger", 0);
        bundle.putInt("maxInteger", 100);
        view.setClickable(false);
        final View percentView = view;
        SingleNumberPickerFragment fragment = new SingleNumberPickerFragment();
        NumberPickerFragment.SetNumberCancelDialog setNumberCancelDialog = new NumberPickerFragment.SetNumberCancelDialog()
        {

            @Override
            public void onSetNumber(String number)
            {
                // The picker's string is stored as a percentage. Setting the text afterwards fires
                // the percent field's watcher, if one was attached, and so marks the activity
                // dirty.
                step.setPercentCompleteAsPercentage(Double.valueOf(number));
                TextView percentageView = (TextView) findViewById(R.id.step_details_percentage);
                percentageView.setText("" + number);

                String description = MessageFormat.format((String) getText(R.string.percent_complete_number), number);
                percentageView.setContentDescription(description);
                percentView.setClickable(true);
            }

            @Override
            public void onCancelDialog()
            {
                percentView.setClickable(true);
            }
        };
        fragment.setSetNumberCancelDialog(setNumberCancelDialog);
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "numberPicker");
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Casts the application-wide service; getChildLayout uses it to load a project's settings and
     * read its locked flag.
     */
    protected BaseProjectSettingService getProjectSettingService()
    {
        return (BaseProjectSettingService) TeamMemberApplication.getInstance().getProjectSettingService();
    }

    /**
     * @see com.oracle.pgbu.teammember.activities.TeamMemberActivity#initializeActivityState()
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void initializeActivityState()
    {
        // A cached bundle, written by onSaveInstanceState, takes precedence over the intent
        // extras.
        Bundle cachedActivityInstanceState = getCachedActivityInstanceState();
        if (cachedActivityInstanceState != null)
        {
            userAllowedToModifyStepName = cachedActivityInstanceState.getBoolean("userAllowedToModifyStepName");
            userAllowedToModifySteps = cachedActivityInstanceState.getBoolean("userAllowedToModifySteps");
            stepPosition = cachedActivityInstanceState.getInt("stepPosition");
            // Copied into a new LinkedList so the field keeps that type, which onSaveInstanceState
            // casts to.
            allSteps = new LinkedList<TaskStep>((List<TaskStep>) cachedActivityInstanceState.getSerializable("allSteps"));
            step = (TaskStep) cachedActivityInstanceState.getSerializable("step");
            taskStepUDFs = (Set<UserDefinedField>) cachedActivityInstanceState.getSerializable("taskStepUDFs");
            // The name comes from the saved field text rather than from the serialized step, so an
            // unsaved name edit survives recreation.
            String nameText = cachedActivityInstanceState.getString("nametext");
            step.setName(nameText);
            fromRejected = cachedActivityInstanceState.getBoolean("fromRejected");
            String rejectionCommentSteps = cachedActivityInstanceState.getString("rejectionCommentSteps");
            try
            {
                // A parse failure leaves the array null, which makes getRejectionCommentText
                // return null for every field.
                rejectionCommentStepsJSONArray = rejectionCommentSteps != null ? new JSONArray(rejectionCommentSteps) : null;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // The launching intent must carry extras: step is assigned only inside this block and
            // is used unguarded below.
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                if (extras.containsKey("step"))
                {
                    step = (TaskStep) extras.get("step");
                }
                else
                {
                    // Without a step extra, a new blank step is edited.
                    step = new TaskStep();
                }

                if (extras.containsKey("userAllowedToModifySteps"))
                {
                    // A missing key leaves the permission at its default of false.
                    userAllowedToModifySteps = (Boolean) extras.get("userAllowedToModifySteps");
                }

                if (extras.containsKey("allSteps"))
                {
                    allSteps = (List<TaskStep>) new LinkedList<TaskStep>((List<TaskStep>) extras.getSerializable("allSteps"));
                }

                if (extras.containsKey("stepPosition"))
                {
                    stepPosition = extras.getInt("stepPosition");
                }

                if (extras.containsKey("userAllowedToModifyStepName"))
                {
                    userAllowedToModifyStepName = (Boolean) extras.get("userAllowedToModifyStepName");
                }

                if (extras.containsKey("taskStepUDFs"))
                {
                    taskStepUDFs = (Set<UserDefinedField>) extras.get("taskStepUDFs");
                }

                if (extras.containsKey("rejectionCommentSteps"))
                {

                    try
                    {
                        // Rejection mode turns on whenever the key is present and no parse error
                        // occurs. This holds even if the value is null, in which case no comments
                        // are found.
                        rejectionCommentStepsJSONArray = extras.get("rejectionCommentSteps") != null ? new JSONArray(extras.get("rejectionCommentSteps").toString()) : null;
                        fromRejected = true;
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
            // Starts from the values already on the step, keyed by UDF id; the LinkedHashMap keeps
            // their order for updateStepUDFs.
            stepUDFContainer = new LinkedHashMap<Long, TaskUDF>(taskStepUDFs.size());
            for (TaskUDF udf : step.getStepUDFs())
            {
                stepUDFContainer.put(udf.getUdfId(), udf);
            }

            taskStepUDFContainer = new LinkedHashMap<Long, UserDefinedField>(taskStepUDFs.size());
            // Each definition without a stored value gets a blank TaskUDF tied to this step and
            // its activity. Every row built later therefore has an object to write into, and the
            // definition map gets an entry for every definition.
            for (UserDefinedField udf : taskStepUDFs)
            {
                if (!stepUDFContainer.containsKey(udf.getObjectId()))
                {
                    @SuppressWarnings("rawtypes")
                    TaskUDF taskUdf = new TaskUDF();
                    taskUdf.setUdfId(udf.getObjectId());
                    taskUdf.setStepId(step.getObjectId());
                    taskUdf.setActivityObjectId(step.getActivityObjectId());
                    taskUdf.setUdfType(udf.getDataType());
                    stepUDFContainer.put(taskUdf.getUdfId(), taskUdf);
                }
                taskStepUDFContainer.put(udf.getObjectId(), udf);
            }
    }

    /**
     * Attaches the dirty-marking watcher to both the edit field and the display text of a UDF row,
     * so typing, or a picker setting the text, enables saving. getChildLayout calls this last,
     * after the initial text is set, so filling the row does not mark it dirty.
     */
    private void addListeners(View childLayout)
    {
        TextWatcher textWatcher = new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                markActivityDirty();
            }
        };
        EditText nameView = (EditText) childLayout.findViewById(R.id.main_text);

        nameView.addTextChangedListener(textWatcher);
        TextView valueView = (TextView) childLayout.findViewById(R.id.spinner_text);
        valueView.addTextChangedListener(textWatcher);
    }

    /**
     * @see com.oracle.pgbu.teammember.activities.TeamMemberActivity#initializeActivityView()
     */
    @Override
    protected void initializeActivityView()
    {

        // The toolbar must be installed as the action bar before getSupportActionBar can return it
        // for the up button.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.edit_step_title);

        TextWatcher textWatcher = new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // no implementation
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                markActivityDirty();
            }
        };

        stepNameView = (EditText) findViewById(R.id.step_details_name_edittext);
        stepDescriptionLayout = (LinearLayout) findViewById(R.id.step_info_description_layout);
        stepDescriptionView = (TextView) findViewById(R.id.step_info_description);
        stepPercentView = (TextView) findViewById(R.id.step_details_percentage);
        TextView pendingPercentComplete = (TextView) findViewById(R.id.pending_percentage_field);
        TextView pendingStepName = (TextView) findViewById(R.id.pending_stepName_field);
        // Normal mode shows both fields. The name is locked if either permission is missing; the
        // percent is locked only when steps may not be modified.
        if (!fromRejected)
        {
            stepNameView.setText(step.getName());
            // The stored percentage is shown as a whole number, since intValue drops any fraction
            // before formatting.
            stepPercentView.setText(numberFormat.format(step.getPercentCompleteAsPercentage().intValue()));

            if (!userAllowedToModifyStepName)
            {
                stepNameView.setEnabled(false);
            }

            if (!userAllowedToModifySteps)
            {
                stepNameView.setEnabled(false);
                stepPercentView.setEnabled(false);
            }
            // Watchers are added after the initial text is set, so filling the fields does not
            // mark the activity dirty.
            stepNameView.addTextChangedListener(textWatcher);
            stepPercentView.addTextChangedListener(textWatcher);
        }
        else
        {
            // In rejection mode each fixed field is filled only when it has a matching pending
            // comment; otherwise its pending layout is hidden.
            String pendingPercentComment = getRejectionCommentText(step, "PendingPercentComplete");
            String pendingStepNameComment = getRejectionCommentText(step, "PendingStepName");
            if (pendingPercentComment != null && !pendingPercentComment.isEmpty())
            {
                stepPercentView.setText(numberFormat.format(step.getPercentCompleteAsPercentage().intValue()));
                pendingPercentComplete.setText(pendingPercentComment);
                pendingPercentComplete.setVisibility(View.VISIBLE);
                stepPercentView.addTextChangedListener(textWatcher);
            }
            else
            {
                findViewById(R.id.pending_perc_layout).setVisibility(View.GONE);
            }

            if (pendingStepNameComment != null && !pendingStepNameComment.isEmpty())
            {
                stepNameView.setText(step.getName());
                stepDescriptionView.setText(step.getDescription());
                pendingStepName.setText(pendingStepNameComment);
                pendingStepName.setVisibility(View.VISIBLE);
                stepNameView.addTextChangedListener(textWatcher);
            }
            else
            {
                findViewById(R.id.pending_stepName_layout).setVisibility(View.GONE);
            }
        }

        // Descriptions are shown only on newer servers, where getDescription must not be null; an
        // empty one shows the placeholder string instead.
        if ((ServerVersionInfo.isServerVersionAbove24And4()))
        {
            stepDescriptionLayout.setVisibility(View.VISIBLE);
            if (step.getDescription().isEmpty())
            {
                stepDescriptionView.setText(getResources().getText(R.string.emptyString));
            }
            else
            {
                stepDescriptionView.setText(step.getDescription());
            }
        }
        else
        {
            stepDescriptionLayout.setVisibility(View.GONE);
        }

        // to have the content description
        String desc = MessageFormat.format((String) getText(R.string.semantic_name_with_value_format), getText(R.string.name), step.getName());
        // Gives screen readers each field's label together with its current value.
        stepNameView.setContentDescription(desc);
        String stepDesc = MessageFormat.format((String) getText(R.string.semantic_name_with_value_format), getText(R.string.step_description), step.getDescription());
        stepDescriptionView.setContentDescription(stepDesc);
        String stepPer = MessageFormat.format((String) getText(R.string.percent_complete_number), String.valueOf(step.getPercentCompleteAsPercentage().intValue()));
        stepPercentView.setContentDescription(stepPer);
        // UDF rows are built only when the server version allows them; see showStepUDFs.
        if (showStepUDFs())
        {
            populateStepUDFs();
        }
        markActivityInitialized();
    }

    /**
     * Builds one UDF row from its definition and its stored value. Read-only fields and locked
     * projects get disabled views, and editable fields get an editor that suits the data type. In
     * rejection mode a row without a comment is hidden, and rows with one are counted in
     * rejectedItems.
     */
    private View getChildLayout(TaskUDF correspondingTaskUDF, UserDefinedField udf)
    {
        View childLayout = View.inflate(this, R.layout.step_details_item_axp, null);

        String str = String.valueOf(getText(R.string.emptyString));
        final String emptyString = str;

        TextView nameView = (TextView) childLayout.findViewById(R.id.name_view);
        nameView.setText(udf.getTitle());

        final TextView valueView = (TextView) childLayout.findViewById(R.id.spinner_text);
        String value = null;

        // A missing value shows the placeholder string, which the editors and the save path treat
        // as empty.
        if (correspondingTaskUDF == null || correspondingTaskUDF.getValue() == null)
        {
            value = emptyString;
        }
        else
        {

            switch (correspondingTaskUDF.getUdfType())
            {
                case TEXT:
                case DOUBLE:
                case INTEGER:
                case INDICATOR:
                    // A type not listed here leaves value null.
                    value = correspondingTaskUDF.getStringValue();
                    break;

                case START_DATE:
                case FINISH_DATE:
                    // Dates use the app's display format; the DateFieldClickListener below gets a
                    // separate format for spoken text.
                    value = getApplicationSettingService().getDateDisplayFormat().format(correspondingTaskUDF.getValue());
                    break;
            }
        }

        valueView.setText(value);
        final String text = value;
        // A locked project makes each of its fields read-only, whatever the UDF's own flag says.
        boolean isProjectLocked = getProjectSettingService().load(udf.getProjectId()).projectLocked();

        // The display-time setting is read here but its value is not used.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20())
        {
            TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getBoolean("displayTime", false);
        }
        else
        {
            getApplicationSettingService().displayTime().booleanValue();
        }
        boolean isEditable;
        if (udf.isReadOnly() || isProjectLocked)
        {
            if (udf.getDataType() == DataType.INDICATOR)
            {
                Spinner scheduleValueView = (Spinner) childLayout.findViewById(R.id.indicator_spinner);
                // The names must match IndicatorEnum constants, because the stored value is looked
                // up by name with valueOf, which throws for any other string.
                String[] indicatorNames = new String[] { "NONE", "BLUE", "GREEN", "YELLOW", "RED" };
                scheduleValueView.setAdapter(new ImageResourceAdapter(this, R.layout.step_details_layout, indicatorNames));
                String colorSelected = "NONE";
                if (correspondingTaskUDF != null && correspondingTaskUDF.getValue() != null)
                {
                    colorSelected = correspondingTaskUDF.getValue().toString();
                }
                IndicatorEnum indicator = IndicatorEnum.valueOf(colorSelected);
                scheduleValueView.setSelection(indicator.getIndex());
                scheduleValueView.setVisibility(View.VISIBLE);
                scheduleValueView.setEnabled(false);
                // The disabled spinner takes the place of the text view for indicator rows.
                valueView.setVisibility(View.GONE);
            }
            else
            {
                valueView.setEnabled(false);
            }
            isEditable = false;
        }
        else
        {
            // Clears the placeholder on focus and puts it back when focus leaves a blank field.
            // The user never types after the placeholder, and a cleared field reads as empty on
            // save.
            View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
            {

                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    EditText editText = (EditText) v;

                    if (!hasFocus)
                    {
                        if (editText.getText().toString().trim().isEmpty())
                        {
                            editText.setText(emptyString);
                        }
                    }
                    else
                    {
                        if (editText.getText().toString().equals(emptyString))
                        {
                            editText.setText("");
                        }

                    }
                }
            };

            if (udf.getDataType() == DataType.FINISH_DATE || udf.getDataType() == DataType.START_DATE)
            {
                final DateFormat dateFormat = new SimpleDateFormat(CommonUtilities.getDateFormatString());

                // Date rows keep the plain text view and open a picker on tap. The picker
                // listeners write the TaskUDF directly, so these rows are not put in
                // updatedStepUDFs.
                valueView.setOnClickListener(new DateFieldClickListener(this, text, emptyString, correspondingTaskUDF, udf, valueView, dateFormat));

            }
            else if (udf.getDataType() == DataType.TEXT)
            {
                EditText mainText = (EditText) childLayout.findViewById(R.id.main_text);
                mainText.setVisibility(View.VISIBLE);
                mainText.setText(text);
                valueView.setVisibility(View.GONE);
                // Registered so that applyUIValuesToTextStepUDFs reads the text back on save.
                updatedStepUDFs.put(udf.getObjectId(), mainText);
                mainText.setOnFocusChangeListener(onFocusChangeListener);
            }
            else if (udf.getDataType() == DataType.DOUBLE)
            {
                EditText mainText = (EditText) childLayout.findViewById(R.id.main_text);
                mainText.setVisibility(View.VISIBLE);
                String doubleValue = text;
                // Real values are reformatted to exactly two decimals with a dot and no grouping,
                // e.g. 1234.5 becomes 1234.50, a form Double.parseDouble accepts on save. A value
                // that does not parse is shown as stored.
                if (!text.equals(emptyString))
                {
                    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
                    numberFormat.setGroupingUsed(false);
                    numberFormat.setMaximumFractionDigits(2);
                    numberFormat.setMinimumFractionDigits(2);
                    try
                    {
                        doubleValue = numberFormat.format(Double.parseDouble(text));
                    }
                    catch (Exception nfe)
                    {
                    }
                }

                mainText.setText(doubleValue);
                // Uses a signed decimal keypad, so negative values can be typed.
                mainText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                mainText.setOnFocusChangeListener(onFocusChangeListener);
                // Limits input to the range from minus to plus one trillion and to at most two
                // decimal places.
                mainText.setFilters(new InputFilter[] {
                        new NumberMaxMinFilter(-1e12f, 1e12f),
                        new NumberDigitsAfterDecimalFilter(2) });

                valueView.setVisibility(View.GONE);
                updatedStepUDFs.put(udf.getObjectId(), mainText);
            }

            else if (udf.getDataType() == DataType.INTEGER)
            {
                EditText mainText = (EditText) childLayout.findViewById(R.id.main_text);
                mainText.setVisibility(View.VISIBLE);
                mainText.setText(text);
                mainText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                mainText.setFilters(new InputFilter[] { new IntegerMaxMinFilter() });

                mainText.setOnFocusChangeListener(onFocusChangeListener);
                valueView.setVisibility(View.GONE);
                updatedStepUDFs.put(udf.getObjectId(), mainText);

            }

            else if (udf.getDataType() == DataType.INDICATOR)
            {

                final Spinner scheduleValueView = (Spinner) childLayout.findViewById(R.id.indicator_spinner);
                scheduleValueView.setVisibility(View.VISIBLE);
                valueView.setVisibility(View.GONE);
                String[] indicatorNames = new String[] { "NONE", "BLUE", "GREEN", "YELLOW", "RED" };
                scheduleValueView.setAdapter(new ImageResourceAdapter(this, R.layout.step_details_layout, indicatorNames));
                String colorSelected = "NONE";
                if (correspondingTaskUDF != null && correspondingTaskUDF.getValue() != null)
                {
                    colorSelected = correspondingTaskUDF.getValue().toString();
                }

                IndicatorEnum indicator = IndicatorEnum.valueOf(colorSelected);
                // The initial index is captured for the selection listener below.
                int index = indicator.getIndex();

                // Passing false selects the row without animation.
                scheduleValueView.setSelection(index, false);
                String descriptionFormat = (String) getText(R.string.dynamic_dropdown_text_semantic_format);
                String doubleTapHint = getText(R.string.double_tap_select_as_text).toString();
                String stringvalue = MessageFormat.format(descriptionFormat, udf.getTitle(), text);
                // The double-tap hint is appended to the spoken description of editable indicator
                // rows.
                stringvalue = stringvalue.concat(doubleTapHint);
                scheduleValueView.setContentDescription(stringvalue);
                scheduleValueView.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                    long id)
                            {
                                // The initial selection can also arrive here, so only a change
                                // from the stored index marks the activity dirty.
                                if (index != position)
                                {
                                    markActivityDirty();
                                }
                                // The chosen adapter item is written straight into the TaskUDF,
                                // which initializeActivityState creates for every definition.
                                correspondingTaskUDF.setValue(parent.getItemAtPosition(position));
                                String dynamicDropdownText = (String) getText(R.string.dynamic_dropdown_text_semantic_format);
                                String udfTitle = udf.getTitle();
                                Object selectedItem = parent.getItemAtPosition(position);
                                String description = MessageFormat.format(dynamicDropdownText, udfTitle, selectedItem);
                                scheduleValueView.setContentDescription(description);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent)
                            {
                                // do nothing
                            }
                        });

            }
            isEditable = true;
        }
        String descriptionFormat = (String) getText(R.string.dynamic_dropdown_text_semantic_format);

        // Looked up by the UDF's title; the result is null when no rejection comments were
        // supplied.
        String rejectedValue = getRejectionCommentText(step, udf.getTitle());
        if (fromRejected)
        {
            if (rejectedValue != null && !rejectedValue.isEmpty())
            {
                TextView rejectedCommentTextView = (TextView) childLayout.findViewById(R.id.rejectedCommentText);
                if (udf.getDataType() == DataType.INDICATOR)
                {
                    setIndicatorInRejectedCommentTxt(rejectedCommentTextView, rejectedValue);
                }
                else
                {
                    rejectedCommentTextView.setText(rejectedValue);
                }
                childLayout.setVisibility(View.VISIBLE);
                rejectedCommentTextView.setVisibility(View.VISIBLE);
                rejectedItems = rejectedItems + 1;
            }
            else
            {
                // Rows without a comment are hidden in rejection mode but still built, so their
                // edit fields stay registered for save.
                childLayout.setVisibility(View.GONE);
            }

        }

        if (isEditable)
        {
            String description = MessageFormat.format(descriptionFormat, udf.getTitle(), text);
            // Add the action hint for editable fields, for voice assistance
            description = description + getText(R.string.double_tap_select_as_text);
            valueView.setContentDescription(description);
        }
        else
        {
            String description = MessageFormat.format(descriptionFormat, udf.getTitle(), text);
            valueView.setContentDescription(description);
        }
        addListeners(childLayout);
        return childLayout;
    }

    /**
     * Collects the rejection comments that apply to the given step and label, reading each entry's
     * activityId, fieldName, fieldID, fieldValue and objectId. Only entries whose activityId
     * equals the step's activity id count, so each element must be an object with a numeric
     * activityId. Returns null when no comments were supplied and an empty string when none match.
     */
    private String getRejectionCommentText(TaskStep correspondingStep, String labelText)
    {
        if (rejectionCommentStepsJSONArray != null)
        {
            String comments = "";
            for (int i = 0; i < rejectionCommentStepsJSONArray.length(); i++)
            {
                JSONObject anObject = rejectionCommentStepsJSONArray.optJSONObject(i);
                if (((correspondingStep.getActivityObjectId().compareTo(Long.valueOf(anObject.optString("activityId")))) == 0))
                {
                    // An entry named after the step itself matches for any label. It is prepended
                    // with a trailing newline, so later entries appear first.
                    if (correspondingStep.getName().equalsIgnoreCase(anObject.optString("fieldName")))
                    {
                        comments = getString(R.string.comments_colon) + " : " + anObject.optString("fieldValue") + "\n" + comments;
                    }

                    else if ("PendingPercentComplete".equals(labelText) && labelText.equalsIgnoreCase(anObject.optString("fieldID")))
                    {
                        // The value is compared as a whole percent, e.g. "45%" or "45.7%" gives
                        // 45, which matches only a step at 45.
                        long val = Double.valueOf(anObject.optString("fieldValue").replaceAll("%", "")).longValue();
                        if (correspondingStep.getPercentCompleteAsPercentage().compareTo(val) == 0)
                        {
                            comments = getString(R.string.comments_colon) + " : " + anObject.optString("fieldValue") + "\n" + comments;
                        }

                    }
                    else if ("PendingStepName".equals(labelText) && labelText.equalsIgnoreCase(anObject.optString("fieldID")))
                    {
                        String str = anObject.optString("fieldValue");
                        if (correspondingStep.getName().equalsIgnoreCase(str))
                        {
                            comments = getString(R.string.comments_colon) + " : " + anObject.optString("fieldValue") + "\n" + comments;
                        }

                    }
                    else if (correspondingStep.getObjectId().equals(anObject.optLong("objectId")) && labelText.equalsIgnoreCase(anObject.optString("fieldName")))
                    {
                        // A field comment for this step replaces the text gathered so far, so the
                        // last matching entry wins.
                        comments = getString(R.string.comments_colon) + ": " + anObject.optString("fieldValue");
                    }
                }
            }
            return comments;
        }
        return null;
    }

    /**
     * Adds one row per definition, in the set's iteration order, to the list view. In rejection
     * mode, if no row carried a comment, the UDF header and trailer are hidden.
     */
    private void populateStepUDFs()
    {
        if (taskStepUDFs.size() > 0)
        {
            TextView udfHeader = (TextView) findViewById(R.id.step_details_udf_name);
            View trailer = findViewById(R.id.trailer);

            list = (ViewGroup) findViewById(R.id.step_details_list);
            list.refreshDrawableState();

            for (UserDefinedField udf : taskStepUDFs)
            {
                list.addView(getChildLayout(stepUDFContainer.get(udf.getObjectId()), udf));
            }
            if (fromRejected && rejectedItems <= 0)
            {
                udfHeader.setVisibility(View.GONE);
                trailer.setVisibility(View.GONE);
            }
            else
            {
                udfHeader.setVisibility(View.VISIBLE);
                trailer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @see com.oracle.pgbu.teammember.activities.TeamMemberActivity#setView()
     */
    @Override
    protected void setView()
    {
        setContentView(R.layout.step_details_ipad);
    }

    /**
     * @see com.oracle.pgbu.teammember.activities.TeamMemberActivity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.step_details, menu);

        menu.findItem(R.id.menu_save).setVisible(this.isDirtyActivity);

        return true;
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        else if (itemId == R.id.menu_save)
        {
            // The name is read back and checked only when the pending-name layout is visible;
            // otherwise the step keeps its current name.
            if (this.findViewById(R.id.pending_stepName_layout).getVisibility() == View.VISIBLE)
            {
                TextView step_details_name_edittext = (TextView) findViewById(R.id.step_details_name_edittext);
                String newName = step_details_name_edittext.getText().toString().trim();
                // The trimmed name is set on the step before validation, so it stays there even
                // when an alert is shown.
                step.setName(newName);
                if (!CommonUtilities.isEmpty(newName))
                {
                    for (int i = 0; i < allSteps.size(); ++i)
                    {
                        // Compares trimmed names case-sensitively against every other step,
                        // skipping the step's own position. E.g. editing position 2 to "Design"
                        // fails if position 0 is "Design".
                        if (allSteps.get(i).getName().trim().equals(newName))
                        {
                            if (i != stepPosition)
                            {
                                showErrorAlert(R.string.alert_name_already_used);
                                return super.onOptionsItemSelected(item);
                            }
                        }
                    }
                    // Edited text must be copied into the value map before updateStepUDFs merges
                    // that map into the step.
                    if (showStepUDFs())
                    {
                        applyUIValuesToTextStepUDFs();
                        updateStepUDFs();
                    }

                    intent.putExtra("step", step);
                    // -1 means the step has no position in the list, so no position is returned.
                    if (stepPosition != -1)
                    {
                        intent.putExtra("stepPosition", stepPosition);
                    }

                    // The result is set before leaving, so the caller receives the edited step.
                    setResult(Activity.RESULT_OK, intent);
                    goForceBack();
                }
                else
                {
                    showErrorAlert(R.string.step_name_null_alert);
                }
            }
            else
            {
                if (showStepUDFs())
                {
                    applyUIValuesToTextStepUDFs();
                    updateStepUDFs();
                }

                intent.putExtra("step", step);
                if (stepPosition != -1)
                {
                    intent.putExtra("stepPosition", stepPosition);
                }

                setResult(Activity.RESULT_OK, intent);

                goForceBack();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Merges the value map into the step's UDF list. When the step already has values, editable
     * UDFs overwrite the stored values (null included), new non-null values are added, and
     * read-only UDFs keep their stored values. Every stored value's UDF id must have a definition,
     * since its read-only flag is read without a null check.
     */
    private void updateStepUDFs()
    {
        if (step.getStepUDFs() != null && !step.getStepUDFs().isEmpty())
        {
            HashMap<Long, TaskUDF> map = new LinkedHashMap<Long, TaskUDF>(step.getStepUDFs().size());
            for (TaskUDF udf : step.getStepUDFs())
            {
                map.put(udf.getUdfId(), udf);
            }

            List<TaskUDF> updatedUDFs = new ArrayList<TaskUDF>();
            for (TaskUDF udf : stepUDFContainer.values())
            {
                if (taskStepUDFContainer.get(udf.getUdfId()).isReadOnly())
                {
                    continue;
                }
                if (map.containsKey(udf.getUdfId()))
                {
                    map.get(udf.getUdfId()).setValue(udf.getValue());
                }
                else if (udf.getValue() != null)
                {
                    updatedUDFs.add(udf);
                }
            }

            // New values come first, then the existing ones in their original order. E.g. stored
            // {A=1} and map {A=2, B=null, C=5} give [C=5, A=2]; B is dropped because it is null.
            updatedUDFs.addAll(map.values());

            step.setStepUDFs(updatedUDFs);
        }
        else
        {
            // With no stored values, only non-null values are kept, and the step's list is left
            // untouched if there are none.
            List<TaskUDF> updatedUDFs = null;
            for (TaskUDF udf : stepUDFContainer.values())
            {
                if(udf.getValue() != null)
                {
                    if(updatedUDFs == null)
                    {
                        updatedUDFs = new ArrayList<TaskUDF>();
                    }
                    updatedUDFs.add(udf);
                }
            }
            if(updatedUDFs != null && !updatedUDFs.isEmpty())
            {
                step.setStepUDFs(updatedUDFs);
            }
        }
    }

    /**
     * @see com.oracle.pgbu.teammember.activities.TeamMemberActivity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("userAllowedToModifySteps", userAllowedToModifySteps);
        outState.putBoolean("userAllowedToModifyStepName", userAllowedToModifyStepName);
        // The field text is saved apart from the step, because a name edit reaches the step only
        // on save.
        EditText nameText = (EditText) findViewById(R.id.step_details_name_edittext);
        outState.putString("nametext", String.valueOf(nameText.getText()));
        outState.putSerializable("step", step);
        // The cast holds because every assignment of allSteps creates a LinkedList.
        outState.putSerializable("allSteps", (LinkedList<TaskStep>) allSteps);
        outState.putInt("stepPosition", stepPosition);
        // The set's runtime type must be serializable; the default empty set is.
        outState.putSerializable("taskStepUDFs", (Serializable) taskStepUDFs);
        outState.putBoolean("fromRejected", fromRejected);
        // Stored as JSON text and parsed again in initializeActivityState.
        outState.putString("rejectionCommentSteps", rejectionCommentStepsJSONArray != null ? rejectionCommentStepsJSONArray.toString() : null);
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes the text of each TEXT, DOUBLE and INTEGER edit field into its TaskUDF. An empty
     * field, or one showing the placeholder, sets the value to null. Numbers are parsed, e.g.
     * "12.50" becomes 12.5, and text that does not parse leaves the previous value in place.
     */
    private void applyUIValuesToTextStepUDFs()
    {
        final String emptyString = String.valueOf(getText(R.string.emptyString));
        for (Long udfId : updatedStepUDFs.keySet())
        {
            UserDefinedField udf = taskStepUDFContainer.get(udfId);
            if (udf.isReadOnly())
            {
                continue;
            }

            View vw = updatedStepUDFs.get(udfId);
            TextView tvw = (TextView) vw;
            String value = String.valueOf(tvw.getText());

            TaskUDF taskUdf = stepUDFContainer.get(udfId);
            if (value.isEmpty() || value.equals(emptyString))
            {
                taskUdf.setValue(null);
                continue;
            }
            switch (taskUdf.getUdfType())
            {
                case TEXT:
                    taskUdf.setValue(value);
                    break;

                case DOUBLE:
                    try
                    {
                        taskUdf.setValue(Double.parseDouble(value));
                    }
                    catch (NumberFormatException nfe)
                    {
                        new StringBuilder().append("Error while retrieving Double user value ").append(value).append(" for Step UDF ").append(udf.getTitle()).append(" : Hence existing value retained.");
                    }
                    break;

                case INTEGER:
                    try
                    {
                        taskUdf.setValue(Integer.parseInt(value));
                    }
                    catch (NumberFormatException nfe)
                    {
                        new StringBuilder().append("Error while retrieving Integer user value ").append(value).append(" for Step UDF ").append(udf.getTitle()).append(" : Hence existing value retained.");
                    }
                    break;
            }
        }
    }

    /**
     * Decides from the server version whether step UDFs are shown. Majors above 20 show them and
     * majors below 19 do not. For 20, minors 8 and up show them, e.g. "20.7.1" hides and "20.8.0"
     * shows. For 19, only minor 12 with patch 8 and up shows them, e.g. "19.12.7" hides and
     * "19.12.8" shows. The version needs a dot after the major, and for 19 and 20 another after
     * the minor, or substring throws.
     */
    private boolean showStepUDFs()
    {
        String version = ServerVersionInfo.getServerVersion();
        int index = version.indexOf(".");
        int majorVersion = Integer.valueOf(version.substring(0, index));
        if (majorVersion <= 20)
        {
            if (majorVersion == 20)
            {
                String minorVersion = version.replaceAll("20.", "");

                int index1 = minorVersion.indexOf(".");
                if (Integer.valueOf(minorVersion.substring(0, index1)) < 8)
                {
                    return false;
                }

            }
            else if (majorVersion == 19)
            {
                String minorVersion = version.replaceAll("19.", "");

                int index1 = minorVersion.indexOf(".");
                if (Integer.valueOf(minorVersion.substring(0, index1)) == 12)
                {
                    minorVersion = minorVersion.substring(index1 + 1);

                    int point = minorVersion.indexOf(".");
                    // Without a third dot, the rest is the whole patch number, e.g. "19.12.8"
                    // leaves "8" to compare.
                    if (Integer.valueOf(point < 0 ? minorVersion : minorVersion.substring(0, point)) < 8)
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }

            }
            else
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Shows an icon after the comments label when the comment text contains a keyword. The checks
     * run in a fixed order and the first match wins, e.g. text with both "warning" and "critical"
     * gets the warning icon. Any other text is shown as it is.
     */
    private void setIndicatorInRejectedCommentTxt(TextView rejectedCommentTextView, String rejectedValue)
    {
        if (rejectedValue.contains("warning"))
        {
            rejectedCommentTextView.setText(getString(R.string.comments_colon) + ": ");
            rejectedCommentTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(rejectionImageIds[3]), null);
        }
        else if (rejectedValue.contains("exceptional"))
        {
            rejectedCommentTextView.setText(getString(R.string.comments_colon) + ": ");
            rejectedCommentTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(rejectionImageIds[1]), null);
        }
        else if (rejectedValue.contains("accept"))
        {
            rejectedCommentTextView.setText(getString(R.string.comments_colon) + ": ");
            rejectedCommentTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(rejectionImageIds[2]), null);
        }
        else if (rejectedValue.contains("critical"))
        {
            rejectedCommentTextView.setText(getString(R.string.comments_colon) + ": ");
            rejectedCommentTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(rejectionImageIds[4]), null);
        }
        else
        {
            rejectedCommentTextView.setText(rejectedValue);
        }

    }

    private static String unicodeEscape(String s)
    {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c >> 7) > 0)
            {
                output.append("\\u");
                output.append(hexChar[(c >> 12) & 0xF]); // append the hex character for the left-most 4-bits
                output.append(hexChar[(c >> 8) & 0xF]); // hex for the second group of 4-bits from the left
                output.append(hexChar[(c >> 4) & 0xF]); // hex for the third group
                output.append(hexChar[c & 0xF]); // hex for the last group, e.g., the right most 4-bits
            }
            else
            {
                output.append(c);
            }
        }

        return output.toString();
    }
}
