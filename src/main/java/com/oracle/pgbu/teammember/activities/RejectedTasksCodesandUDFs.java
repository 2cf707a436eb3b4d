/*
 * Lets the user review and edit a task's Code and UDF values, showing a row only for fields named
 * in a rejection comment array. initializeActivityState fills four maps, either from saved state
 * or by merging the task's assigned Codes and UDFs with the project's, adding empty entries for
 * unassigned ones. drawView inflates one row per project Code and UDF from those maps into
 * rootViewGroup. Edits reach the maps through the code picker activity (request 1101), the date
 * picker listener, edit boxes and indicator spinners. Typed text is folded into the TaskUDF
 * objects on pause and on save, and save merges the maps back into the task and returns it as the
 * "activity" extra.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.ImageResourceAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.filters.IntegerMaxMinFilter;
import com.oracle.pgbu.teammember.filters.NumberDigitsAfterDecimalFilter;
import com.oracle.pgbu.teammember.filters.NumberMaxMinFilter;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseProjectSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.Code;
import com.oracle.pgbu.teammember.model.TaskCode;
import com.oracle.pgbu.teammember.model.TaskUDF;
import com.oracle.pgbu.teammember.model.UserDefinedField;
import com.oracle.pgbu.teammember.utils.IndicatorEnum;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity to manage {@link com.oracle.pgbu.teammember.model.TaskCode Codes}
 * and {@link com.oracle.pgbu.teammember.model.TaskUDF UDFs} for a
 * {@link com.oracle.pgbu.teammember.model.BaseTask Task}.
 */
@SuppressLint("SimpleDateFormat")
public class RejectedTasksCodesandUDFs extends TeamMemberActivity
{

    /**
     * <code>TAG</code> for <code>Log</code>.
     */
    private static final String TAG = "TasksCodesandUDFs";

    /**
     * The <code>JSONArray</code> that details the reason for rejection.
     */
    private JSONArray
        rejectionCommentCodesUdfJSONArray;

    /**
     * Top level <code>ViewGroup</code> that contains all
     * <code>View</code>s.
     * <p/>
     * This <code>ViewGroup</code> is cleared for each draw and
     * populated again.
     */
    private ViewGroup
        rootViewGroup;

    /**
     * Formatter for dates.
     */
    private DateFormat
        sdf;

    /**
     * Flag indicating whether to show time along with date or not . Values true if
     * user reference preferences is checked to show time .
     */
    boolean
        showtime =
        false;

    /**
     * Flag indicating whether the project is locked or not.
     */

    private boolean
        isLocked =
        false;

    /**
     * Map of input <code>View</code>s for the {@link com.oracle.pgbu.teammember.model.TaskUDF UDFs}.
     * <p/>
     * The key of the <code>Map</code> is retrieved from the
     * {@link com.oracle.pgbu.teammember.model.UserDefinedField#getObjectId() getObjectId()}.
     */
    private Map<Long,View>
        updatedTaskUDFs =
        new HashMap<>(  );

    /**
     * The <code>Activity</code> whose {@link com.oracle.pgbu.teammember.model.TaskCode Codes} and
     * {@link com.oracle.pgbu.teammember.model.UserDefinedField UDFs } are being viewed.
     */
    private BaseTask
        task =
        null;

    /**
     * Current values of {@link com.oracle.pgbu.teammember.model.TaskCode Codes} for {@link #task}.
     * <p/>
     * The key of the <code>Map</code> is retrieved from the call to getCodeId().
     */
    private Map<Long,TaskCode>
        taskCodeContainer =
        new HashMap<>();

    /**
     * Current values of {@link com.oracle.pgbu.teammember.model.TaskUDF UDFs} for {@link #task}.
     * <p/>
     * The key of the <code>Map</code> is retrieved from the call to getUdfId().
     */
    private Map<Long,TaskUDF>
        taskUDFContainer =
        new HashMap<>();

    /**
     * The list of {@link com.oracle.pgbu.teammember.model.Code Codes} for the current {@link #task}.
     * <p/>
     * The key of the <code>Map</code> is retrieved from the call to getObjectId().
     */
    private Map<Long,Code>
        prjCodeContainer =
        new HashMap<>();

    /**
     * The list of {@link com.oracle.pgbu.teammember.model.UserDefinedField UDFs} for the current {@link #task}.
     * <p/>
     * The key of the <code>Map</code> is retrieved from the call to getObjectId().
     */
    private Map<Long,UserDefinedField>
        prjUDFContainer =
        new HashMap<>();

    /**
     * Array of Indicator images shown in the rejection comment.
     */
    int[]
        arr_images =
        {
            -1,
            R.drawable.critical,
            R.drawable.up,
            R.drawable.warning,
            R.drawable.down
        };

    /** {@inheritDoc} */
    @Override
    protected void setView()
    {
        // The layout must contain layout_activity_progress, the group that drawView clears and
        // refills.
        setContentView( R.layout.activity_codesudf );
    }

    /** {@inheritDoc} */
    @Override
    protected BaseApplicationSettingService getApplicationSettingService()
    {
        // Used for the display-time setting on older servers and for the display format of date
        // UDF values.
        return ( (BaseApplicationSettingService) this
            .getApplicationFactory()
            .getApplicationSettingsService() );
    }

    /**
     * Get access to the {@link BaseProjectSettingService} instance for this application.
     *
     * @return ProjectSettingController
     */
    protected BaseProjectSettingService getProjectSettingService()
    {
        // Its load(projectId).projectLocked() result sets isLocked, which makes every row
        // read-only.
        return (BaseProjectSettingService) this
            .getApplicationFactory()
            .getProjectSettingService();
    }

    /** {@inheritDoc} */
    @Override
    protected void initializeActivityState()
    {
        // When cached state exists, the maps were saved already merged, so none of the Code and
        // UDF merging below runs again.
        Bundle cachedState = this.getCachedActivityInstanceState();

        if ( cachedState != null )
        {
            /**
             * Restore cached state.
             */
            task =
                (BaseTask) cachedState
                    .get( "activity" );
            // The rejection comment array is cached as JSON text and parsed back here.
            try
            {
                // onSaveInstanceState stores the array as text because Bundle has no JSONArray
                // slot; an absent key means the array was null when saved, and a parse failure
                // leaves the field as it was.
                final String cachedRejection =
                    cachedState.getString( "rejectionCommentCodesUdf" );
                rejectionCommentCodesUdfJSONArray =
                    cachedRejection == null ? null : new JSONArray( cachedRejection );
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
            // These casts match the HashMap casts used when saving; a LinkedHashMap is a HashMap,
            // so both kinds of map restore here.
            taskCodeContainer =
                (HashMap<Long, TaskCode>) cachedState
                    .getSerializable( "taskCodeContainer" );
            taskUDFContainer =
                (HashMap<Long, TaskUDF>) cachedState
                    .getSerializable( "taskUDFContainer" );
            prjCodeContainer =
                (HashMap<Long, Code>) cachedState
                    .getSerializable( "prjCodeContainer" );
            prjUDFContainer =
                (HashMap<Long, UserDefinedField>) cachedState
                    .getSerializable( "prjUDFContainer" );
        }
        else
        {

            /**
             * Retrieve the activity assigned to this Intent.
             */
            task =
                (BaseTask) intent.getExtras()
                    .get( "activity" );
            try
            {
                // The extra may be any object whose toString gives JSON array text; with no extra
                // the array stays null, no field has a rejection comment and every row is hidden.
                rejectionCommentCodesUdfJSONArray =
                        (
                            intent.getExtras()
                                .get( "rejectionCommentCodesUdf" ) == null
                                ?
                                null
                                :
                                new JSONArray(
                                    intent.getExtras()
                                        .get( "rejectionCommentCodesUdf" )
                                        .toString() )
                        );
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
            if ( task != null )
            {
                final Set<Code> projectCodes = task.getProjectCodes();
                final Set<UserDefinedField> projectUDFs = task.getProjectUdfs();

                /**
                 * Populate the project Codes.
                 */
                /**
                 * First populate a map of the current Codes assigned to {@link #task}.
                 */
                taskCodeContainer =
                    new LinkedHashMap<>(
                        projectCodes.size() );

                // Starts with the task's own TaskCode instances keyed by code id, the same key
                // updateTaskCodes uses to match them back.
                for ( final TaskCode code : task
                    .getTaskCodes() )
                {
                    taskCodeContainer.put( code.getCodeId(), code );
                }

                /**
                 * Loop through the project Codes and build a map of the Code
                 * objects for display and generate a TaskCode object for any
                 * Code that has no assigned Code. The TaskCode is used to store
                 * this Activity's value for the Code.
                 */
                prjCodeContainer =
                    new LinkedHashMap<>(
                        projectCodes.size() );

                for ( final Code code : projectCodes )
                {
                    // Each project Code without an assignment gets an empty TaskCode, so drawView
                    // always finds an entry. Example: project Codes 10 and 20 with only 10
                    // assigned give {10: the task's TaskCode, 20: a new one with no value id}.
                    if ( !taskCodeContainer.containsKey( code.getObjectId() ) )
                    {
                        final TaskCode taskCode =
                            new TaskCode();

                        taskCode.setCodeId( code.getObjectId() );
                        taskCode.setActivityObjectId( task.getActivityObjectId() );

                        taskCodeContainer.put( taskCode.getCodeId(), taskCode );
                    }

                    // Filled in the project set's iteration order, which becomes the row order in
                    // drawView.
                    prjCodeContainer.put( code.getObjectId(), code );
                }

                /**
                 * Populate the project UDFs.
                 *
                 * First populate a map of the current UDFs assigned to
                 * {@link #task}.
                 */
                taskUDFContainer =
                    new LinkedHashMap<>(
                        projectUDFs.size() );

                // The task's own TaskUDF instances, keyed by UDF id, are what updateTaskUDFs later
                // matches by id.
                for ( final TaskUDF udf : task
                    .getTaskUdfs() )
                {
                    taskUDFContainer.put( udf.getUdfId(), udf );
                }

                /**
                 * Loop through the project UDFs and build a map of the
                 * UserDefinedField objects for display and generate a TaskUDF
                 * object for any UserDefinedField that has no assigned TaskUDF.
                 * The TaskUDF is used to store this Activity's value for the
                 * UserDefinedField.
                 */
                prjUDFContainer =
                    new LinkedHashMap<>(
                        projectUDFs.size() );

                for ( final UserDefinedField udf : projectUDFs )
                {
                    // Each project UDF without a value gets an empty TaskUDF so every UDF row has
                    // an object to write into.
                    if ( !taskUDFContainer.containsKey( udf.getObjectId() ) )
                    {
                        final TaskUDF taskUDF = new TaskUDF();

                        taskUDF.setUdfId( udf.getObjectId() );
                        taskUDF.setActivityObjectId( task.getActivityObjectId() );
                        // The type is copied because applyUIValuesToTextTaskUDFs and the row
                        // builder switch on the TaskUDF's type, not the field's.
                        taskUDF.setUdfType( udf.getDataType() );

                        taskUDFContainer.put( taskUDF.getUdfId(), taskUDF );
                    }

                    prjUDFContainer.put( udf.getObjectId(), udf );
                }
            }
        }
        // Reads the lock flag of the task's project; a locked project makes every row read-only,
        // whatever each field's own read-only flag says.
        isLocked =
            this.getProjectSettingService()
                .load( task.getProjectId() )
                .projectLocked();

        /**
         * Read the display-time setting according to the server version.
         */
        if (ServerVersionInfo.isServerVersionAbove22And7()||ServerVersionInfo.isServerVersionAbove21And12And20())
        {
            // Newer servers keep the display-time choice in the version.info preferences under
            // displayTime, default false. showtime is package-visible because
            // RejectedDateFieldClickListener passes it to the date picker.
            showtime=TeamMemberApplication.getAppContext().getSharedPreferences( "version.info", MODE_PRIVATE ).getBoolean( "displayTime",false );
        }
        else
        {
            // Older servers take the display-time flag from the application setting service.
            showtime = getApplicationSettingService().displayTime();
        }

        /**
         * Populate the Date Formatter.
         */
        if ( !showtime)
        {
            sdf =
                DateFormat.getDateInstance();
        }
        else
        {
            sdf =
                DateFormat.getDateTimeInstance( 2, 3 );
        }

    }

    /** {@inheritDoc} */
    @Override
    protected void initializeActivityView()
    {
        setSupportActionBar( (Toolbar) findViewById( R.id.my_awesome_toolbar ) );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle( R.string.TasksCodesandUDFs );

        // Must be assigned before drawView, which empties and refills this group.
        rootViewGroup =
            (ViewGroup) findViewById(
                R.id.layout_activity_progress );

        /**
         * Draw the page.
         */
        drawView();

        markActivityInitialized();
    }

    /** {@inheritDoc} */
    @Override
    protected void onSaveInstanceState( final Bundle outState )
    {
        // Saved here so a recreated activity restores the merged maps and the edited values
        // instead of rebuilding them from the intent.
        super.onSaveInstanceState( outState );

        /**
         * Save the task and the Code and UDF maps.
         */
        outState.putSerializable( "activity", task );
        // Skipped when null, which the restore side reads back as a null array.
        if ( rejectionCommentCodesUdfJSONArray != null )
        {
            outState.putString( "rejectionCommentCodesUdf", rejectionCommentCodesUdfJSONArray.toString() );
        }
        // The casts hold because the maps are created as LinkedHashMap or restored as HashMap.
        outState.putSerializable( "taskCodeContainer", (HashMap<Long, TaskCode>) taskCodeContainer );
        outState.putSerializable( "taskUDFContainer", (HashMap<Long, TaskUDF>) taskUDFContainer );
        outState.putSerializable( "prjCodeContainer", (HashMap<Long, Code>) prjCodeContainer );
        outState.putSerializable( "prjUDFContainer", (HashMap<Long, UserDefinedField>) prjUDFContainer );
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu( final Menu menu )
    {
        /**
         * Inflate the menu; this adds items to the action bar if present.
         */
        getMenuInflater().inflate( R.menu.menu_save_activate_cancel, menu );

        /**
         * Only show the "Save" menu option if the page is "dirty".
         */
        menu.findItem( R.id.save ).setVisible( isDirtyActivity );

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Home navigates back without merging anything into the task; only Save does.
        final int itemId = item.getItemId();
        if ( itemId == android.R.id.home )
        {
            onBackPressed();
            return true;
        }
        else if ( itemId == R.id.save )
        {

            /**
             * Update the project codes.
             */
            updateTaskCodes();

            /**
             * Update the task UDF values from the input fields.
             */
            applyUIValuesToTextTaskUDFs();

            /**
             * Update the Task UDFs.
             */
            updateTaskUDFs();

            // Before this point the typed text was applied ahead of updateTaskUDFs, so the merge
            // copies current values; in the other order it would save the values from the last
            // pause. The returned task is the same object the maps were merged into.
            final Intent returnIntent =
                new Intent();

            returnIntent.putExtra( "activity", task );

            setResult( RESULT_OK, returnIntent );
            goForceBack();
        }

        return super.onOptionsItemSelected( item );
    }

    /**
     * Add change listeners to the layout.
     *
     * @param view
     *     The <code>View</code> on which to add the
     *     change listeners.
     */
    private void addListeners(
        final View view )
    {

        /**
         * Common <code>TextWatcher</code> that marks the page as dirty.
         */
        final TextWatcher
            textWatcher =
            new TextWatcher()
            {

                @Override
                public void beforeTextChanged(
                    CharSequence charSequence,
                    int start,
                    int count,
                    int after )
                {
                }

                @Override
                public void onTextChanged(
                    CharSequence charSequence,
                    int start,
                    int before,
                    int count )
                {
                }

                // Rows attach this watcher only after their text is filled, so building a row does
                // not mark the page dirty. A later change does, and onCreateOptionsMenu reads the
                // dirty flag to decide whether Save is shown.
                @Override
                public void afterTextChanged(
                    final Editable editable )
                {
                    markActivityDirty();
                }
            };

        ((TextView) view.findViewById( R.id.code_value_item_text ))
            .addTextChangedListener( textWatcher );
        ((TextView) view.findViewById( R.id.udf_value_text ))
            .addTextChangedListener( textWatcher );
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(
        final int requestCode,
        final int resultCode,
        final Intent intent )
    {
        super.onActivityResult( requestCode, resultCode, intent );

        // 1101 is the request code the Code value click handler in getChildLayout uses to start
        // ActivityCodeDetails.
        if ( requestCode == 1101 )
        {
            if ( resultCode == RESULT_OK )
            {
                /**
                 * Each times before updating the value, mark this page as
                 * dirty. Values are going to be saved when save button is
                 * clicked.
                 */
                markActivityDirty();

                /**
                 * Get the selected value ID from the intent.
                 */
                Bundle choosenValue =
                    intent.getExtras();
                // getLong returns 0 when the key is absent. The id is the key into
                // taskCodeContainer, which holds an entry for every project Code.
                final Long codeID =
                    choosenValue.getLong(
                        "userSelectedCodeTypeObjectID" );

                final TaskCode code =
                    taskCodeContainer.get( codeID );

                // A true noneSelected flag clears the Code's value; otherwise the chosen value id
                // is stored.
                if ( choosenValue.containsKey( "noneSelected" )
                    &&
                    choosenValue.getBoolean( "noneSelected" ) )
                {
                    code.setCodeValueId( null );
                }
                else
                {
                    // drawView then rebuilds every row from the maps, so the new value text shows.
                    // Text typed before leaving for the picker was folded into the TaskUDFs by
                    // onPause, so it survives the redraw.
                    code.setCodeValueId(
                        choosenValue.getLong(
                            "userSelectedCode" ) );
                }

                /**
                 * Refresh the display.
                 */
                drawView();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Copies typed text into the TaskUDF objects, which onSaveInstanceState serializes and
        // drawView reads. Without this, leaving for the Code picker and redrawing would replace
        // typed values with the old ones.
        applyUIValuesToTextTaskUDFs();
    }

    /**
     * Update retained values for Text, Integer and Double TaskUDFs based on values in the text fields.
     */
    private void applyUIValuesToTextTaskUDFs()
    {
        /**
         * Placeholder text shown when a value is not set.
         */
        String
            notSet =
            String.valueOf( getText( R.string.not_set ) );

        // Only TEXT, DOUBLE and INTEGER UDFs with edit boxes are registered in this map. Date and
        // indicator UDFs write their TaskUDF directly.
        for ( Long keyId : updatedTaskUDFs.keySet() )
        {
            UserDefinedField ofInterest =
                prjUDFContainer.get( keyId );

            // Read-only UDFs keep their stored value whatever their view shows.
            if ( ofInterest.isReadOnly() )
            {
                continue;
            }

            View
                current =
                    updatedTaskUDFs.get( keyId );
            String
                textValue =
                    String.valueOf(
                        ((TextView) current)
                            .getText() );

            TaskUDF
                activity =
                taskUDFContainer.get(
                    keyId );

            // An empty box or the placeholder text means no value. Example: a box left showing the
            // not-set text stores null, not that text.
            if ( textValue.isEmpty() || textValue.equals( notSet ) )
            {
                activity.setValue( null );
            }
            else
            {
                switch ( activity.getUdfType() )
                {
                    case TEXT:
                        activity.setValue( textValue );
                        break;

                    case INTEGER:
                        // Example: "42" stores Integer 42 and "-7" stores -7. Text that fails to
                        // parse leaves the previous value in place.
                        try
                        {
                            activity.setValue(
                                Integer.parseInt(
                                    textValue ) );
                        }
                        catch ( final NumberFormatException e )
                        {
                            /**
                             * The existing value is retained.
                             */
                            final StringBuilder
                                msgString =
                                new StringBuilder();

                            msgString
                                .append( "Error while retrieving Integer user value " )
                                .append( textValue )
                                .append( " for Task UDF " )
                                .append( ofInterest.getTitle() )
                                .append( " : Hence existing value retained." );
                        }
                        break;

                    case DOUBLE:
                        // Example: "12.50" stores Double 12.5. Text that fails to parse leaves the
                        // previous value in place.
                        try
                        {

                            activity.setValue(
                                Double.parseDouble(
                                    textValue ) );
                        }
                        catch ( final NumberFormatException e )
                        {
                            /**
                             * The existing value is retained.
                             */
                            final StringBuilder
                                msgString =
                                new StringBuilder();

                            msgString
                                .append( "Error while retrieving Double user value " )
                                .append( textValue )
                                .append( " for Task UDF " )
                                .append( ofInterest.getTitle() )
                                .append( " : Hence existing value retained." );
                        }
                        break;
                }
            }
        }
    }

    /**
     * Handles the addition of child views for a specific TaskCode.
     *
     * @param currentCode
     *     TaskCode whose child view is to be returned
     * @param codeObject
     *     Codes for the project
     *
     * @return Parent view for rendering the TaskCode
     */
    private View getChildLayout(
        final TaskCode currentCode,
        final Code codeObject )
    {
        // Each call inflates a new row, so a redraw never reuses views from the previous draw.
        final View
            singleTaskCodeLayout =
            View.inflate(
                this,
                R.layout.code_item_view,
                null );

        /**
         * Set the name of the Code.
         */
        TextView
            codeField =
            (TextView) singleTaskCodeLayout.findViewById(
                R.id.code_item_name );
        final String
            codeTitle =
            codeObject.getName();
        codeField.setText( codeTitle );


        /**
         * To show rejection reason For Codes
         */
        final String rejectionCodeText = getRejectionCommentText( codeTitle );
        // Only Codes named in the rejection array stay visible. Other rows are still built and
        // added but set GONE, so the page lists only rejected fields.
        if ( rejectionCodeText != null )
        {
            ((TextView) singleTaskCodeLayout.findViewById( R.id.rejection_reason_txt ))
                .setText( rejectionCodeText );

            singleTaskCodeLayout.setVisibility( View.VISIBLE );
        }
        else
        {
            singleTaskCodeLayout.setVisibility( View.GONE );
        }

        /**
         * Set the value of the Code.
         */
        final Code.CodeValue
            codeValue =
            codeObject.getCodeValue(
                currentCode.getCodeValueId() );
        TextView
            codeValueField =
            (TextView) singleTaskCodeLayout.findViewById(
                R.id.code_value_item_text );
        String
            codeValueTextDisplay;

        // A Code with no value id, or one the Code does not know, shows the not-set text;
        // otherwise the row shows "value - description", for example "A1 - Design".
        if ( codeValue == null )
        {
            codeValueTextDisplay =
                (String) getText( R.string.not_set );
        }
        else
        {
            codeValueTextDisplay =
                codeValue.getValue()
                    + " - "
                    + codeValue.getDescription();
        }

        codeValueField.setText( codeValueTextDisplay );
        // The title's spoken label combines the title and the shown value through the label-value
        // pattern resource.
        codeField.setContentDescription(
            MessageFormat.format(
                (String) getText( R.string.textview_combination_label_value ),
                codeTitle,
                codeValueTextDisplay ) );

        /**
         * Process it as Read-only edit box of project setting for codes is enabled.
         */
        if ( codeObject.isReadOnly() || isLocked )
        {
            // A read-only Code or a locked project disables the value field and adds no click
            // handler, so the code picker cannot open.
            codeValueField.setEnabled( false );
            codeValueField.setContentDescription(
                MessageFormat.format(
                    (String) getText( R.string.textview_combination_label_value ),
                    codeTitle,
                    codeValueTextDisplay ) );
        }
        else
        {
            codeValueField.setVisibility( View.VISIBLE );
            codeValueField.setEnabled( true );
            // Opens ActivityCodeDetails with the Code and, when one is set, the current value. The
            // answer returns through onActivityResult under request 1101.
            codeValueField
                .setOnClickListener(
                    new View.OnClickListener()
                    {
                        /** {@inheritDoc} */
                        @Override
                        public void onClick( final View view )
                        {
                            final Intent
                                intent =
                                new Intent(
                                    getApplicationContext(),
                                    ActivityCodeDetails.class );
                            intent.putExtra(
                                "code",
                                codeObject );

                            if ( codeValue != null )
                            {
                                intent.putExtra(
                                    "selectedCodeValue",
                                    codeValue );
                            }

                            /**
                             * Start the activity.
                             */
                            startActivityForResult(
                                intent,
                                1101 );
                        }
                    } );

            // Editable fields add the editable-field hint to their spoken label.
            codeValueField.setContentDescription(
                MessageFormat.format(
                                    (String) getText( R.string.textview_combination_label_value ),
                                    codeTitle,
                                    codeValueTextDisplay )
                                    +
                                    getText( R.string.editable_field_content_description_text ) );
        }
        // Attached last so the text set above does not trigger the dirty mark.
        addListeners( singleTaskCodeLayout );
        return singleTaskCodeLayout;
    }

    /**
     * To get Rejection Comment For The given Code Title
     *
     * @param taskCodeTitle
     *
     * @return taskCodeRejectionComment
     */
    private String getRejectionCommentText( String taskCodeTitle)
    {
        // Matches entries whose fieldName equals the title ignoring case. The loop has no early
        // exit, so when several entries match the last one wins.
        String taskCodeRejectionComment=null;

        if ( rejectionCommentCodesUdfJSONArray != null )
        {
            for ( int jsonIndex = 0; jsonIndex < rejectionCommentCodesUdfJSONArray.length(); jsonIndex++ )
            {
                JSONObject jsonObject = rejectionCommentCodesUdfJSONArray.optJSONObject( jsonIndex );

                if ( taskCodeTitle.equalsIgnoreCase( jsonObject.optString( "fieldName" ) ) )
                {
                    // Example: an entry with fieldName "Phase" and fieldValue "Wrong phase" gives
                    // the rejection label, a colon, then "Wrong phase" for a Code titled "phase".
                    // Null means no row for this title was rejected.
                    taskCodeRejectionComment = getString( R.string.rejection_reason_txt ) + ": " + jsonObject.optString( "fieldValue" );
                }
            }
        }
        return taskCodeRejectionComment;
    }

    /**
     * Handles the addition of child views for a specific TaskUDF.
     *
     * @param currentUDF
     *     TaskUDF whose child view is to be returned
     * @param udfObject
     *     UDFs for the project
     *
     * @return Parent view for rendering the TaskUDF
     */
    private View getChildLayout(
        final TaskUDF currentUDF,
        final UserDefinedField udfObject )
    {
        // Uses the same row layout as Codes. The value text view, the edit box and the spinner are
        // shown or hidden below by data type.
        final View
            singleTaskUDFLayout =
            View.inflate(
                this,
                R.layout.code_item_view,
                null );
        final String
            notSet =
            String.valueOf( getText( R.string.not_set ) );
        /**
         * Set the name of the UDF.
         */
        final TextView
            udfTitle =
            (TextView) singleTaskUDFLayout.findViewById(
                R.id.code_item_name );

        udfTitle.setText( udfObject.getTitle() );

        /**
         * Set the value of the UDF.
         */
        final TextView
            udfValueTextField =
            (TextView) singleTaskUDFLayout.findViewById(
                R.id.code_value_item_text );
        String
            udfValueText =
            null;

        // A null value shows the placeholder. Types missing from the switch leave the text null.
        if ( currentUDF.getValue() == null )
        {
            udfValueText = notSet;
        }
        else
        {
            switch ( currentUDF.getUdfType() )
            {
                case START_DATE:
                case FINISH_DATE:
                    // Date values use the application's date display format.
                    udfValueText =
                        getApplicationSettingService().getDateDisplayFormat()
                            .format(
                                currentUDF.getValue() );
                    break;

                case TEXT:
                case DOUBLE:
                case INDICATOR:
                case INTEGER:
                    udfValueText =
                        currentUDF.getStringValue();
                    break;
            }
        }

        udfValueTextField.setText( udfValueText );
        udfTitle.setContentDescription(
            MessageFormat.format(
                (String) getText( R.string.textview_combination_label_value ),
                udfObject.getTitle(),
                udfValueText ) );

        /**
         * Process it as Read-only edit box if collection of user defined fields for reference is enabled.
         */
        if ( udfObject.isReadOnly() || isLocked )
        {
            // A read-only indicator still shows its image in a disabled spinner; other read-only
            // types keep the disabled value text.
            if ( udfObject.getDataType() == UserDefinedField.DataType.INDICATOR )
            {
                Spinner indicatorSpinner =
                    (Spinner) singleTaskUDFLayout.findViewById( R.id.udf_spinner_text );
                String[] indicatorChoices =
                    new String[] {"NONE", "BLUE", "GREEN", "YELLOW", "RED"};
                ImageResourceAdapter ira =
                    new ImageResourceAdapter(
                        this,
                        R.layout.ac_spinner_indicator_row,
                        indicatorChoices );
                indicatorSpinner.setAdapter( ira );
                // Looks up the entry by the value's string form, or NONE when unset, and uses its
                // index as the spinner position.
                indicatorSpinner.setSelection(
                    IndicatorEnum.valueOf(
                        currentUDF.getValue() != null ?
                            currentUDF.getValue().toString() : "NONE" )
                        .getIndex() );
                indicatorSpinner.setVisibility( View.VISIBLE );
                indicatorSpinner.setEnabled( false );
                udfValueTextField.setVisibility( View.GONE );
            }
            else
            {
                udfValueTextField.setEnabled( false );
            }
            udfValueTextField.setContentDescription(
                MessageFormat.format(
                    (String) getText( R.string.textview_combination_label_value ),
                    udfObject.getTitle(),
                    udfValueText ) );
        }
        else
        {
            // Works with applyUIValuesToTextTaskUDFs. Leaving an empty or blank box puts back the
            // placeholder, and entering a box that shows the placeholder clears it so typing
            // starts from empty; either text later saves as null.
            final View.OnFocusChangeListener
                onFocusChangeListener =
                new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange( View v, boolean hasFocus )
                    {
                        final EditText
                            editTextField =
                            (EditText) v;

                        if ( !hasFocus )
                        {
                            if ( editTextField.getText().toString().trim().isEmpty() )
                            {
                                editTextField.setText( notSet );
                            }
                        }
                        else
                        {
                            if ( editTextField.getText().toString().equals( notSet ) )
                            {
                                editTextField.setText( "" );
                            }
                        }
                    }
                };

            if ( udfObject.getDataType() == UserDefinedField.DataType.FINISH_DATE ||
                udfObject.getDataType() == UserDefinedField.DataType.START_DATE )
            {
                // A date field keeps its text view and opens the picker through
                // RejectedDateFieldClickListener, which gets the shown text and the placeholder to
                // choose the starting date. It is not registered in updatedTaskUDFs.
                udfValueTextField
                    .setOnClickListener( new RejectedDateFieldClickListener( this, udfValueText, notSet, currentUDF, udfObject,
                        udfValueTextField ) );
            }
            else if ( udfObject.getDataType() == UserDefinedField.DataType.TEXT )
            {
                final EditText
                    editTextField =
                    (EditText) singleTaskUDFLayout.findViewById( R.id.udf_value_text );

                editTextField.setVisibility( View.VISIBLE );
                editTextField.setText( udfValueText );
                udfValueTextField.setVisibility( View.GONE );
                // Registering the box lets its text be applied on pause and save. A redraw puts
                // the new box under the same UDF id, replacing the old one, so the map follows the
                // current rows.
                updatedTaskUDFs.put( udfObject.getObjectId(), editTextField );

                editTextField.setOnFocusChangeListener( onFocusChangeListener );
            }
            else if ( udfObject.getDataType() == UserDefinedField.DataType.DOUBLE )
            {
                final EditText
                    editTextField =
                    (EditText) singleTaskUDFLayout.findViewById( R.id.udf_value_text );

                editTextField.setVisibility( View.VISIBLE );
                String viewedValue =
                    udfValueText;

                // The placeholder is shown as is; a number is reformatted for editing.
                if ( !udfValueText.equals( notSet ) )
                {
                    NumberFormat
                        formatter =
                        NumberFormat.getNumberInstance( Locale.ENGLISH );
                    // With no grouping and English symbols the text stays readable by
                    // Double.parseDouble whatever the device locale. Example: 1234.5 shows as
                    // "1234.50".
                    formatter.setGroupingUsed( false );
                    formatter.setMaximumFractionDigits( 2 );
                    formatter.setMinimumFractionDigits( 2 );
                    try
                    {

                        // If the stored text does not parse, the raw text is kept.
                        viewedValue =
                            formatter.format(
                                Double.parseDouble(
                                    udfValueText ) );
                    }
                    catch ( Exception e )
                    {
                        /**
                         * Keep the unformatted value.
                         */
                    }
                }
                editTextField.setText( viewedValue );
                editTextField.setInputType( InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_SIGNED |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL );
                editTextField.setOnFocusChangeListener( onFocusChangeListener );
                // Bounds typed values to about plus or minus 999999999999 with at most two
                // decimals, the same precision the display above uses.
                InputFilter[]
                    maxMin =
                    new InputFilter[]
                        {
                            new NumberMaxMinFilter(
                                -999999999999.00f,
                                999999999999.00f ),
                            new NumberDigitsAfterDecimalFilter( 2 )
                        };

                // setFilters replaces any filters the layout gave the box.
                editTextField.setFilters( maxMin );
                udfValueTextField.setVisibility( View.GONE );
                updatedTaskUDFs.put( udfObject.getObjectId(), editTextField );
            }
            else if ( udfObject.getDataType() == UserDefinedField.DataType.INTEGER )
            {
                final EditText
                    editTextField =
                    (EditText) singleTaskUDFLayout.findViewById( R.id.udf_value_text );

                editTextField.setVisibility( View.VISIBLE );
                editTextField.setText( udfValueText );
                editTextField.setInputType( InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_SIGNED );

                InputFilter[]
                    maxMin =
                    new InputFilter[]
                        {
                            new IntegerMaxMinFilter()
                        };
                editTextField.setFilters( maxMin );
                editTextField.setOnFocusChangeListener( onFocusChangeListener );
                udfValueTextField.setVisibility( View.GONE );
                updatedTaskUDFs.put( udfObject.getObjectId(), editTextField );
            }
            else if ( udfObject.getDataType() == UserDefinedField.DataType.INDICATOR )
            {
                final Spinner
                    s =
                    (Spinner) singleTaskUDFLayout.findViewById( R.id.udf_spinner_text );

                s.setVisibility( View.VISIBLE );
                udfValueTextField.setVisibility( View.GONE );

                String[] indicatorChoices =
                    new String[] {"NONE", "BLUE", "GREEN", "YELLOW", "RED"};
                ImageResourceAdapter ira =
                    new ImageResourceAdapter(
                        this,
                        R.layout.ac_spinner_indicator_row,
                        indicatorChoices );
                s.setAdapter( ira );
                // Holds the starting position so later selections can be compared with it.
                final int
                    index =
                    IndicatorEnum.valueOf(
                        currentUDF.getValue() != null ?
                            currentUDF.getValue().toString() : "NONE" )
                        .getIndex();

                s.setSelection( index );
                s.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener()
                    {
                        @Override
                        public void onItemSelected( AdapterView parent, View view, int position, long id )
                        {
                            // A selection event at the starting position, such as one a Spinner
                            // can report for its first selection, does not mark the page dirty;
                            // any other position does.
                            if ( index != position )
                            {
                                markActivityDirty();
                            }
                            // The chosen item goes straight into the TaskUDF, so indicators need
                            // no entry in updatedTaskUDFs.
                            currentUDF.setValue( parent.getItemAtPosition( position ) );
                        }

                        @Override
                        public void onNothingSelected( AdapterView parent )
                        {
                        }
                    } );
            }

            // The spoken label uses the value text from before editing, with the editable hint
            // added.
            udfValueTextField.setContentDescription(
                MessageFormat.format(
                    (String) getText( R.string.textview_combination_label_value ),
                    udfObject.getTitle(),
                    udfValueText )
                    +
                    getText( R.string.editable_field_content_description_text ) );
        }
        /**
         * To show rejection reason For UDFs or Indicator
         */
        final String rejectionCodeText = getRejectionCommentText( udfObject.getTitle() );
        // As with Codes, a UDF row stays visible only when the rejection array names its title.
        if ( rejectionCodeText != null )
        {
            TextView rejectionTextView = ((TextView) singleTaskUDFLayout.findViewById( R.id.rejection_reason_txt ));
            if ( udfObject.getDataType() == UserDefinedField.DataType.INDICATOR )
            {
                // Indicator rejections are drawn as an image next to the label instead of plain
                // text.
                setIndicatorInRejectedCommentTxt(rejectionTextView, rejectionCodeText);
            }
            else
            {
                rejectionTextView.setText( rejectionCodeText );
            }

            singleTaskUDFLayout.setVisibility( View.VISIBLE );
        }
        else
        {
            singleTaskUDFLayout.setVisibility( View.GONE );
        }
        // Attached after the text and edit boxes are filled, so building the row does not mark it
        // dirty.
        addListeners( singleTaskUDFLayout );
        return singleTaskUDFLayout;
    }

    /**
     * To set Indicator Image in rejected_comment textview.
     * @param rejectionTextView
     * @param rejectionCodeText
     */
    private void setIndicatorInRejectedCommentTxt(TextView rejectionTextView, String rejectionCodeText)
    {
        // Checks keywords in this order and the first case-sensitive substring match wins: warning
        // uses the warning image, exceptional the critical one, accept the up arrow, critical the
        // down arrow. The image goes at the end of the label and the text keeps only the label and
        // colon.
        if ( rejectionCodeText.contains( "warning" ) )
        {
            rejectionTextView.setText( getString( R.string.rejection_reason_txt ) + ": " );
            rejectionTextView.setCompoundDrawablesWithIntrinsicBounds( null, null, getResources().getDrawable( arr_images[3] ), null );
        }
        else if ( rejectionCodeText.contains( "exceptional" ) )
        {
            rejectionTextView.setText( getString( R.string.rejection_reason_txt ) + ": " );
            rejectionTextView.setCompoundDrawablesWithIntrinsicBounds( null, null, getResources().getDrawable( arr_images[1] ), null );
        }
        else if ( rejectionCodeText.contains( "accept" ) )
        {
            rejectionTextView.setText( getString( R.string.rejection_reason_txt ) + ": " );
            rejectionTextView.setCompoundDrawablesWithIntrinsicBounds( null, null, getResources().getDrawable( arr_images[2] ), null );
        }
        else if ( rejectionCodeText.contains( "critical" ) )
        {
            rejectionTextView.setText( getString( R.string.rejection_reason_txt ) + ": " );
            rejectionTextView.setCompoundDrawablesWithIntrinsicBounds( null, null, getResources().getDrawable( arr_images[4] ), null );
        }
        else
        {
            // With no keyword, the comment text is shown as plain text.
            rejectionTextView.setText( rejectionCodeText );
        }
    }

    /**
     * Sets the current {@link #task task's}
     * Code values to match what the <code>User</code>
     * has recently selected.
     */
    private void updateTaskCodes()
    {
        // When the task already has Codes, its own TaskCode objects are updated by code id and
        // unassigned Codes that now have a value are added.
        if ( task.getTaskCodes() != null && !task.getTaskCodes().isEmpty() )
        {
            final Map<Long, TaskCode> originalTaskCodes = new LinkedHashMap<>( task.getTaskCodes().size() );
            for ( TaskCode codeValue : task.getTaskCodes() )
            {
                originalTaskCodes.put( codeValue.getCodeId(), codeValue );
            }

            final Set<TaskCode> updatedCodes = new LinkedHashSet<>();

            for ( final TaskCode current : this.taskCodeContainer.values() )
            {
                // Read-only Codes are skipped. Each map entry's code id is looked up in
                // prjCodeContainer, so each must have a project Code there.
                if ( prjCodeContainer.get( current.getCodeId() ).isReadOnly() )
                {
                    continue;
                }
                if ( originalTaskCodes.containsKey( current.getCodeId() ) )
                {
                    final TaskCode existingCode = originalTaskCodes.get( current.getCodeId() );
                    // The value id is copied even when null, so clearing a Code in the picker
                    // clears the task's assignment.
                    existingCode.setCodeValueId( current.getCodeValueId() );
                }
                else if ( current.getCodeValueId() != null )
                {
                    // A Code the task did not have is added only when the user set a value.
                    // Placeholder TaskCodes left empty are dropped.
                    updatedCodes.add( current );
                }
            }

            // New assignments come first in the set and every original follows, including
            // read-only and cleared ones.
            updatedCodes.addAll( originalTaskCodes.values() );

            task.setTaskCodes( updatedCodes );
        }
        else
        {
            // When the task had no Codes, only entries that now hold a value are collected.
            Set<TaskCode> updatedTaskCodes = null;

            for ( final TaskCode current : this.taskCodeContainer.values() )
            {
                if ( current.getCodeValueId() != null )
                {
                    if ( updatedTaskCodes == null )
                    {
                        updatedTaskCodes = new LinkedHashSet<>();
                    }

                    updatedTaskCodes.add( current );
                }
            }

            // When nothing was set, the task's Code set is left unchanged.
            if ( updatedTaskCodes != null && !updatedTaskCodes.isEmpty() )
            {
                task.setTaskCodes( updatedTaskCodes );
            }
        }
    }

    /**
     * Sets the current {@link #task task's}
     * UDF values to match what the <code>User</code>
     * has recently saved/selected.
     */
    private void updateTaskUDFs()
    {
        // Same merge as for Codes: existing TaskUDFs get the current value, including null, and
        // new ones are added only when they hold a value.
        if ( task.getTaskUdfs() != null && !task.getTaskUdfs().isEmpty() )
        {
            final Map<Long, TaskUDF> originalTaskUDFs = new LinkedHashMap<>( task.getTaskUdfs().size() );
            for ( TaskUDF udfValue : task.getTaskUdfs() )
            {
                originalTaskUDFs.put( udfValue.getUdfId(), udfValue );
            }

            final Set<TaskUDF> updatedTaskUDFs = new LinkedHashSet<>();

            for ( final TaskUDF current : this.taskUDFContainer.values() )
            {
                // Read-only UDFs are skipped, so their task values stay as loaded.
                if ( prjUDFContainer.get( current.getUdfId() ).isReadOnly() )
                {
                    continue;
                }

                if ( originalTaskUDFs.containsKey( current.getUdfId() ) )
                {
                    final TaskUDF existingUDF = originalTaskUDFs.get( current.getUdfId() );
                    existingUDF.setValue( current.getValue() );
                }
                else if ( current.getValue() != null )
                {
                    updatedTaskUDFs.add( current );
                }
            }

            // New UDF values come first and every original TaskUDF follows.
            updatedTaskUDFs.addAll( originalTaskUDFs.values() );

            task.setTaskUdfs( updatedTaskUDFs );
        }
        else
        {
            Set<TaskUDF> updatedTaskUDFs = null;

            for ( final TaskUDF current : this.taskUDFContainer.values() )
            {
                if ( current.getValue() != null )
                {
                    if ( updatedTaskUDFs == null )
                    {
                        updatedTaskUDFs = new LinkedHashSet<>();
                    }

                    updatedTaskUDFs.add( current );
                }
            }

            // When the task had no UDFs and none was set, its UDF set is left unchanged.
            if ( updatedTaskUDFs != null && !updatedTaskUDFs.isEmpty() )
            {
                task.setTaskUdfs( updatedTaskUDFs );
            }
        }
    }

    /**
     * Draw the page from the project Code and UDF maps.
     */
    public void drawView()
    {
        // Every draw starts empty, so the rows always reflect the current maps; the old views and
        // their listeners are dropped.
        rootViewGroup.removeAllViews();

        /**
         * First, add the Codes.
         */
        for ( final Code currentCode : prjCodeContainer.values() )
        {
            // initializeActivityState gives every project Code an entry, so this lookup finds a
            // TaskCode.
            final TaskCode
                singleTaskCode =
                taskCodeContainer.get(
                    currentCode.getObjectId() );

            final View
                singleTaskCodeLayout =
                getChildLayout(
                    singleTaskCode,
                    currentCode );

            /**
             * Add the field to the top-level <code>ViewGroup</code>.
             */
            rootViewGroup.addView(
                singleTaskCodeLayout );
        }

        /**
         * Next, add the UDFs.
         */
        for ( final UserDefinedField currentUDF : prjUDFContainer.values() )
        {
            // Likewise, every project UDF has a TaskUDF here, so each UDF row gets an object to
            // display and write into.
            final TaskUDF
                singleTaskUDF =
                taskUDFContainer.get(
                    currentUDF.getObjectId() );

            final View
                singleTaskUDFLayout =
                getChildLayout(
                    singleTaskUDF,
                    currentUDF );

            /**
             * Add the field to the top-level <code>ViewGroup</code>.
             */
            rootViewGroup.addView(
                singleTaskUDFLayout );
        }
    }

}
