/*
 * Shows one other resource's assignment on an activity and lets the user edit its dates, status
 * and quantities. The assignment comes from the intent; when there is no network, a queued offline
 * copy replaces it. drawActivity fills the detail layout from that shared baseAssignment. Date and
 * number pickers, plus text watchers, write straight back into the same object and call
 * markActivityDirty. Saving first checks that the shown finish is not before the shown start, then
 * hands the assignment to the other-resource assignment service. An inner handler then closes the
 * loader and reopens the assignment list, whether the update succeeded or was queued.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.OtherAssignmentsAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.AbstractDataUpdateHandler;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.model.BaseOtherResourceAssignmentService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.pickers.DecimalNumberPickerFragment;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Relies on members it does not declare (intent, isDirtyActivity, markActivityDirty,
 * showCancelAlert, getApplicationFactory, getApplicationSettingService), so these come from
 * TeamMemberActivity or above.
 */
public class AssignmentDetailActivity extends TeamMemberActivity {

    /**
     * The single model instance edited on this screen; every picker callback and text watcher
     * mutates it in place, and saveActivityData sends exactly this object.
     */
    BaseOtherAssignments baseAssignment=null;
    /**
     * Set in drawActivity from the project settings before populateStartDateValue and
     * populateEndDate run, because both read it to decide whether the date fields stay enabled.
     */
    private boolean isLockedProject=false;
    /**
     * Loaded in initializeActivityView before drawActivity; the populate methods and every date
     * picker callback format with it, so it must not be null when any of them run.
     */
    private DateFormat dateFormat;
    /**
     * Created once per screen; saveActivityData shows it and passes it to the service, and
     * OtherAssignmentUpdateHandler dismisses it on either outcome.
     */
    private LoadingDialog saveLoader;


    /**
     * Returns true only when the end date text is strictly earlier than the start date text,
     * reading both back from the TextViews rather than from the model. Example: start at 2000 ms
     * and end at 1000 ms gives true; equal times give false, so a same-moment start and finish
     * passes.
     */
    private boolean compareDate()
    {
        boolean result = false;
        String startDate = null;
        String endDate =null;

        Date start = null;
        Date finish = null;


        try {
            TextView startDateView = findViewById(R.id.detail_start_value);
            TextView endDateView = findViewById(R.id.detail_end_value);
            startDate =startDateView.getText().toString();
            endDate =endDateView.getText().toString();
            // The Date(String) constructor throws IllegalArgumentException on text it cannot
            // parse, including the empty end text set when no finish date exists; that lands in
            // the catch below.
            start= new  Date(startDate);
            finish= new  Date(endDate);
            long s= start.getTime();
            long e=finish.getTime();

            if(e<s)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            // Any parse failure is swallowed and false is returned, so an unreadable or blank date
            // never blocks saving.
            e.getStackTrace();
            return result;
        }

        return result;
    }

    /**
     * Binds the current baseAssignment to the freshly inflated layout and sets visibility and
     * enabled states. It is called from initializeActivityView and again after setView whenever
     * startStop changes the started or completed state, so it must not assume any earlier view
     * state survives.
     */
    private void drawActivity() {


    	
    	ProjectSettingService projectSettingService = getApplicationFactory().getProjectSettingService();
		ProjectSetting projectSetting = null;
		// Settings are loaded only when the assignment has a project id; without them
		// assignmentFields stays null, no field layouts are hidden, and isLockedProject keeps its
		// previous value.
		if(baseAssignment.getProjectId()!=null)
		{
			projectSetting = projectSettingService.load(baseAssignment.getProjectId());
		}
		ArrayList<String>  assignmentFields =null;
		if(projectSetting!=null)
		{
			 this.isLockedProject = projectSetting.projectLocked();
			// Copied into a local list; the later contains checks for "REMAINING_UNITS",
			// "ACTUAL_UNITS" and "REMAINING_DURATION" decide which layouts stay visible.
			assignmentFields = new ArrayList<String>(projectSetting.getAssignmentFields());
		}
		
        Double remainingUnitsNumber;
        String timeUnits="";
        TextView resourceName= findViewById(R.id.detail_activity_name_value);
        TextView roleValue= findViewById(R.id.detail_assignment_role_value);
        // reopen is bound to status_NotStarted and notStarted to status_InProgress; the visibility
        // rules below refer to them by these variable names.
        Button reopen = findViewById(R.id.status_NotStarted);
        Button notStarted = findViewById(R.id.status_InProgress);
        LinearLayout actuals= findViewById(R.id.detail_time_spend_layout);
        LinearLayout completion=findViewById(R.id.detail_time_left_layout);
        LinearLayout duration=findViewById(R.id.detail_remaining_duration_layout);
        LinearLayout actualEndLayout=findViewById(R.id.detail_end_layout);
        TextView timeLeftValue=findViewById(R.id.detail_time_left_value);
        TextView remainingDurationValue=findViewById(R.id.detail_remaining_duration_value);
        TextView actualsValue=findViewById(R.id.detail_time_spend_value);
        ImageView resourceIcon=findViewById(R.id.detail_activity_job_title_icon);

        EditText actualsUnitsValue=findViewById(R.id.detail_time_spend_editvalue);
        EditText remaingUintsvalue=findViewById(R.id.detail_time_left_editvalue);
        

        resourceName.setText(getResourceName());
        // The icon is chosen by the list adapter's static helper from the resource type and the
        // primary-resource flag, so this screen matches the list row.
        int iconId = OtherAssignmentsAdapter.getResourceIconId( baseAssignment.getResourceType(),  baseAssignment.getPrimaryResource());
        resourceIcon.setImageResource(iconId);
        String roleName = baseAssignment.getRoleName();

        // A null role hides the role label view; the value TextView is left with whatever the
        // layout holds.
        if(roleName!=null)
        {
            roleValue.setText(baseAssignment.getRoleName());
        }
        else
        {
            View assnRoleLabel = findViewById(R.id.detail_assignment_role);
            assnRoleLabel.setVisibility(View.GONE);
        }

        // These run after isLockedProject is set above, so a locked project disables both date
        // fields on the first draw.
        populateStartDateValue();
        populateEndDate();
        Double remUnits = baseAssignment.getRemainingUnits();
        Double remDuration = baseAssignment.getRemainingDuration();
        // timeUnits holds the remaining duration formatted with the hours-to-days factor;
        // remainingUnitsNumber is assigned the actual units and is what the spent field shows
        // below.
        timeUnits = CommonUtilities.getUnitsString(remDuration,  baseAssignment.getHoursToDaysFactor());
         remainingUnitsNumber = baseAssignment.getActualUnits();
        String hours = CommonUtilities.getUnitsString(remUnits, baseAssignment.getHoursToDaysFactor());
        // For resource type "RT_Mat", quantities are edited inline in EditTexts whose labels carry
        // the unit-of-measure abbreviation, and the read-only value TextViews are hidden. Every
        // other type shows formatted time strings in TextViews that open number pickers.
        if ("RT_Mat".equals(baseAssignment.getResourceType()) )
        {
			   TextView remaingingUintslbl=findViewById(R.id.detail_time_left_lbl);
			   TextView actualsUnitslbl=findViewById(R.id.detail_time_spend_lbl);
			   actualsUnitsValue.setVisibility(View.VISIBLE);
			   remaingUintsvalue.setVisibility(View.VISIBLE);
			   remaingingUintslbl.setText(getString(R.string.qty_remaining)+" ("+baseAssignment.getUnitOfMeasureAbbreviation()+")");
			   actualsUnitslbl.setText(getString(R.string.qty_spent)+" ("+baseAssignment.getUnitOfMeasureAbbreviation()+")");

			   actualsValue.setVisibility(View.GONE);
			   timeLeftValue.setVisibility(View.GONE);
			   // Concatenating a Double with "" yields text such as "3.0", which the watchers
			   // below parse back with Double.parseDouble.
			   actualsUnitsValue.setText(remainingUnitsNumber+"");
			   remaingUintsvalue.setText(remUnits+"");
			   // Each edit of the spent quantity moves remaining by the same delta. Example:
			   // actual 4 and remaining 10, typing 6 gives worked 2 and remaining 8; typing 15
			   // gives remaining -1, which is clamped to 0.
			   actualsUnitsValue.addTextChangedListener(new TextWatcher()
				   {
				
				@Override
				public void afterTextChanged(Editable s) {

					
	     			   double actualsUnits = 0.0;
	     			   try
	     			   {
	     			   // Empty or non-numeric text leaves 0.0, so clearing the field sets actual
	     			   // units to zero and raises remaining by the previous actual amount.
	     			   actualsUnits = Double.parseDouble(s.toString());
	     			   }
	     			   catch(Exception exception)
	     			   {
	     				   
	     			   }
                    markActivityDirty();
	     			   double unitsWorked = actualsUnits -  baseAssignment.getActualUnits(); //actual difference
						double remainingUnits =  (baseAssignment.getRemainingUnits()-unitsWorked);
	     			   baseAssignment.setActualUnits(actualsUnits);
						// A completed assignment always keeps remaining units at zero, whatever
						// was typed.
						if (remainingUnits <= 0 || baseAssignment.getCompleted()) {
							 baseAssignment.setRemainingUnits(0.0);
						} else {
							 baseAssignment.setRemainingUnits(remainingUnits);
						}
	     			    EditText actualsRemainingUnitsValue = findViewById(R.id.detail_time_left_editvalue);
	    			    // This setText fires the remaining-units watcher below, which parses the
	    			    // text again and stores it, so both fields stay consistent with the model.
	    			    actualsRemainingUnitsValue.setText( baseAssignment.getRemainingUnits() + "");

				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
		   });
			   // Remaining quantity is stored exactly as typed, with no effect on actual units;
			   // non-numeric text stores 0.0.
			   remaingUintsvalue.addTextChangedListener(
					   new TextWatcher()
					   {
					
					@Override
					public void afterTextChanged(Editable s) {
						System.out.println("TextWatcher unit left:: afterTextChanged "+s.toString());
                        markActivityDirty();
						   double remaingUints = 0.0;
						   try
						   {
							   remaingUints = Double.parseDouble(s.toString());
						   }
						   catch(Exception exception)
						   {

						   }
                        baseAssignment.setRemainingUnits(remaingUints);
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
			   });
		}
        else
        {
            // Time-based resources show actual and remaining units as formatted strings; edits go
            // through timeSpentClicked and timeLeftClicked instead of watchers.
            Double actualUnits = baseAssignment.getActualUnits();
            Double hoursToDays = baseAssignment.getHoursToDaysFactor();
            String actualUnitString = CommonUtilities.getUnitsString(actualUnits, hoursToDays);
            actualsValue.setText(actualUnitString);
            timeLeftValue.setText(hours);
        }
        // Remaining duration is filled in both branches, because it is never edited inline.
        remainingDurationValue.setText(timeUnits);


        // The launching intent must carry an "activityStatus" extra; launchListAssignments passes
        // the same value back, so the list and this screen agree on the parent activity's status.
        if(getIntent().getStringExtra("activityStatus").equals(BaseTask.ActivityStatus.NOT_STARTED.toString()))
        {
            // When the parent activity is not started, both status buttons are hidden and every
            // quantity is disabled; the field hiding, lock and timesheet checks in the other
            // branch are skipped entirely.
            notStarted.setVisibility(View.GONE);
            reopen.setVisibility(View.GONE);
            actualsValue.setEnabled(false);
            remainingDurationValue.setEnabled(false);
			if ("RT_Mat".equals(baseAssignment.getResourceType()))
			{
				actualsUnitsValue.setEnabled(false);
				remaingUintsvalue.setEnabled(false);
			}
			else 
			{
				actualsValue.setEnabled(false);
				timeLeftValue.setEnabled(false);
			}
            
        }
        else
        {
            // An assignment not yet started relabels the status_InProgress button to the start
            // action and hides the actual and end layouts until a start date is picked.
            if (!baseAssignment.getStarted()) {
                notStarted.setText(R.string.action_startActivity);
                actuals.setVisibility(View.GONE);
                actualEndLayout.setVisibility(View.GONE);
                if(timeLeftValue!=null)
                {
                    timeLeftValue.setEnabled(false);
                }
                remainingDurationValue.setEnabled(false);
            }
            // A completed assignment hides the status_InProgress button and shows
            // status_NotStarted, which is the way back to in-progress, and freezes the remaining
            // values.
            if (baseAssignment.getCompleted()) {
                notStarted.setVisibility(View.GONE);
                reopen.setVisibility(View.VISIBLE);
                if(timeLeftValue!=null)
                {
                    timeLeftValue.setEnabled(false);
                }
                if(remaingUintsvalue!=null)
                {
                	remaingUintsvalue.setEnabled(false);
                }
                remainingDurationValue.setEnabled(false);
            }
            
			// Whole layouts are hidden for fields the project settings do not list; a null list
			// means no settings were loaded and everything stays visible.
			if (assignmentFields != null) {
				if (!assignmentFields.contains("REMAINING_UNITS"))
					completion.setVisibility(View.GONE);

				if (!assignmentFields.contains("ACTUAL_UNITS"))
					actuals.setVisibility(View.GONE);

				if (!assignmentFields.contains("REMAINING_DURATION"))
					duration.setVisibility(View.GONE);

			}
			// A locked project disables duration, both status buttons and both date fields,
			// regardless of the assignment's own state.
			if (isLockedProject) {
				remainingDurationValue.setEnabled(false);
				notStarted.setEnabled(false);
				reopen.setEnabled(false);

				TextView endValue =  findViewById(R.id.detail_end_value);
                endValue.setEnabled(false);
                TextView startValue =  findViewById(R.id.detail_start_value);
                startValue.setEnabled(false);
			}

			// This check runs last, so its setEnabled calls override the not-started and completed
			// branches above. For non-material resources, the assignment's own timesheet flag
			// decides: with access both views are disabled, without it both are explicitly
			// enabled.
			if(disableTimeSpentAndLeft(isLockedProject, baseAssignment))
			{
				if ("RT_Mat".equals(baseAssignment.getResourceType())) {
					actualsUnitsValue.setEnabled(false);
					remaingUintsvalue.setEnabled(false);
				} else {
					if (baseAssignment.getHasTimeSheetAccess())
					{
						actualsValue.setEnabled(false);
						timeLeftValue.setEnabled(false);
					}
					else
					{
						actualsValue.setEnabled(true);
						timeLeftValue.setEnabled(true);
					}
				}

			}
        }
    }

    private BaseApplicationSettingService getBaseApplicationSettingsService() {
        return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
    }

    /**
     * Builds the displayed name, prefixing the resource id when the displayResourceId setting is
     * on. Newer servers store that flag in the "version.info" preferences, older ones in the
     * application settings service. Example: id 42 and name "Crane" gives "42-Crane".
     */
    private String getResourceName() {
        boolean displayResourceId = false;
        SharedPreferences prefs = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
        if (ServerVersionInfo.isServerVersionAbove22And7()||ServerVersionInfo.isServerVersionAbove21And12And20()) {
            displayResourceId = prefs.getBoolean("displayResourceId", false);
        } else {
            BaseApplicationSettingService settings = getBaseApplicationSettingsService();
            displayResourceId = settings.getDisplayResourceId();
        }
        return displayResourceId ? (baseAssignment.getResourceId() + "-" + baseAssignment.getResourceName()) : baseAssignment.getResourceName();
    }

    /**
     * Re-attaches the toolbar after setView has inflated a new layout; it repeats the first steps
     * of initializeActivityView, minus loading the assignment.
     */
    private void setupActionBar() {
        Toolbar toolbar =  findViewById(R.id.toolbar_assignment_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.view_activity_toolbar_title);
    }
    /**
     * Reads the assignment from the "assignmentObject" extra and, when offline, swaps in any
     * queued pending JSON, so unsynced edits appear instead of the stale intent copy. It then
     * loads the date format and loader before drawing.
     */
    @Override
    protected void initializeActivityView() {
        Toolbar toolbar =  findViewById(R.id.toolbar_assignment_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.view_activity_toolbar_title);
        baseAssignment = (BaseOtherAssignments) intent.getSerializableExtra("assignmentObject");

		if(!NetworkUtils.networkAvailable())
		{
			try{
				// Looks up the pending item by activity and assignment object ids; null means
				// nothing is queued, and any exception keeps the intent copy.
				String updateActivityJSoneObject = getApplicationFactory().getPendingItemDAO().getJsonForOtherResource(this.baseAssignment.getActivityObjectId(),this.baseAssignment.getAssignmentObjectId());
				if(updateActivityJSoneObject!=null)
				{
					this.baseAssignment = new BaseOtherAssignments(new JSONObject(updateActivityJSoneObject));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// Must precede drawActivity, which formats the start and end dates through this format.
		dateFormat = getBaseApplicationSettingsService().getDateDisplayFormat();
        saveLoader = new LoadingDialog(this, R.string.msg_save_alert);
        drawActivity();
    }

    /**
     * A started assignment shows its actual start under the actual-start label; an unstarted one
     * shows the planned start. A started assignment with no actual start date leaves the layout's
     * text and label untouched.
     */
    private void  populateStartDateValue()
    {
        Date startDate =null;
        TextView startDateValue = findViewById(R.id.detail_start_value);
        TextView startLabel= findViewById(R.id.detail_start_lbl);

        boolean started= baseAssignment.getStarted();

        if(started)
        {

            if(baseAssignment.getActualStartDate()!=null)
            {
                startDate = baseAssignment.getActualStartDate();
                startDateValue.setText( dateFormat.format(startDate));
                startLabel.setText(R.string.assignment_actual_start);
            }
        }
        else
        {
            if(baseAssignment.getStartDate()!=null)
            {
                startDate = baseAssignment.getStartDate();
                startLabel.setText(R.string.assignment_start);
                startDateValue.setText( dateFormat.format(startDate));

            }
        }
        // Start date editing is allowed only for started assignments in unlocked projects.
        if (isLockedProject || !baseAssignment.getStarted())
        {
            startDateValue.setEnabled(false);
        }

    }
    /**
     * A completed assignment shows the actual finish, or blank if missing, under the actual-finish
     * label; otherwise the remaining early finish, or blank, under the finish label. A blank value
     * makes compareDate skip its check.
     */
    private void populateEndDate() {

        Date endDate =null;
        TextView endDateValue = findViewById(R.id.detail_end_value);
        TextView endLabel= findViewById(R.id.detail_end_lbl);
        String label = null;


        if(baseAssignment.getCompleted())
        {
            label = getText(R.string.actual_finish_date).toString();
            if( baseAssignment.getActualFinishDate()!=null)
            {
                endDate =  baseAssignment.getActualFinishDate();
                endDateValue.setText( String.valueOf(dateFormat.format(endDate)));
            }
            else
            {
                endDateValue.setText("");
            }
        }
        else
        {
            if(baseAssignment.getRemainingEarlyFinishDate()!=null)
            {
                endDate =  baseAssignment.getRemainingEarlyFinishDate();
                label = getText(R.string.finish_text).toString();
                endDateValue.setText(String.valueOf(dateFormat.format(endDate)));
            }
            else
            {
                endDateValue.setText("");
                label = getText(R.string.finish_text).toString();
            }
        }
        endLabel.setText(label);
        // Same rule as the start date: editable only when started and not locked.
        if (isLockedProject || !baseAssignment.getStarted()) {
            endDateValue.setEnabled(false);
        }

    }
    /**
     * True for any locked project. For an owner, it returns the stored "hasTimeSheetAccess"
     * preference, false when unset; for non-owners of unlocked projects, it returns false.
     */
    public boolean disableTimeSpentAndLeft(boolean isLockedProject, BaseOtherAssignments otherAssignments) {
		if (isLockedProject)
			return true;

		if (otherAssignments.isOwner()) {
			SharedPreferences prefs = TeamMemberApplication.getAppContext()
					.getSharedPreferences("version.info", Context.MODE_PRIVATE);
			return prefs.getBoolean("hasTimeSheetAccess", false);
		}

		return false;
	}

    /**
     * Moves a completed assignment back to in progress. It clears the actual finish and gives the
     * remaining early finish a value first, then swaps the reopen button for the start/finish
     * button.
     */
    public void markInProgress(final View view)
    { Date today = new Date();

    	
        view.setClickable(false);
        TextView actualEndValue = (TextView) findViewById(R.id.detail_end_value);
        TextView actualEnd = (TextView) findViewById(R.id.detail_end_lbl);
        TextView startDateValue = (TextView) findViewById(R.id.detail_start_value);
        TextView startDateLabel = (TextView) findViewById(R.id.detail_start_lbl);
        LinearLayout actualUnitsLayout=(LinearLayout) findViewById(R.id.detail_time_left_layout);
        LinearLayout remainingDurationLayout=(LinearLayout) findViewById(R.id.detail_remaining_duration_layout);
        Button reOpen =  findViewById(R.id.status_NotStarted);
        Button start =  findViewById(R.id.status_InProgress);
        markActivityDirty();
        // Enables the containing layouts only; the child views inside keep whatever enabled state
        // drawActivity gave them.
        actualUnitsLayout.setEnabled(true);
        remainingDurationLayout.setEnabled(true);
        baseAssignment.setCompleted(false);
        // With review required and no finish shown, the remaining early finish becomes today, or
        // the remaining early start when that is not after today. With a finish shown, it takes
        // the actual finish. Without review, only a shown finish is copied.
        if (baseAssignment.isReviewRequired())
        {
            if (actualEndValue.getText().toString().equals(""))
            {
                if (baseAssignment.getRemainingEarlyStartDate()!=null)
                {
                    if (baseAssignment.getRemainingEarlyStartDate().after(today))
                    	baseAssignment.setRemainingEarlyFinishDate(today);
                    else
                        baseAssignment.setRemainingEarlyFinishDate( baseAssignment.getRemainingEarlyStartDate());
                }
                else
                	baseAssignment.setRemainingEarlyFinishDate(today);
            }
            else
            	baseAssignment.setRemainingEarlyFinishDate( baseAssignment.getActualFinishDate());
        }
        else
        {
            if (!actualEndValue.getText().toString().equals("")) {
            	baseAssignment.setRemainingEarlyFinishDate( baseAssignment.getActualFinishDate());
            }
        }
        // Cleared only after the branches above have copied it into the remaining early finish,
        // because they read it.
        baseAssignment.setActualFinishDate(null);
        actualEndValue.setText("");
        actualEndValue.setEnabled(true);
        actualEnd.setText(R.string.finish_text);
        baseAssignment.setCompleted(false);
        // Shows the start/finish button again, so the next startStop call takes its completion
        // branch.
        reOpen.setVisibility(View.GONE);
        start.setVisibility(View.VISIBLE);
    }

    /**
     * With unsaved edits, a confirmation dialog must be accepted first; either way this screen
     * finishes and a fresh list screen is started with refreshParent set.
     */
    @Override
    public void onBackPressed() 
	{
		if(isActivityDirty())
		{
			showCancelAlert(R.string.confirm_cancel_msg,
            new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					launchListAssignments();
				}
			});
		}
		else
		{
			finish();
			launchListAssignments();
		}
		
	}
    
    /**
     * The save action is shown only when edits are pending, so an untouched assignment cannot be
     * sent.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_assignment_detail_bottom_bar, menu);
        MenuItem saveItem =  menu.findItem(R.id.action_save_activity);
        saveItem.setVisible(isDirtyActivity);
        return true;
    }

    /**
     * Save is triggered here, and the call still falls through to the base implementation for
     * every item, including home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save_activity) {
            saveActivityData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A finish before the start only shows an alert and sends nothing. Otherwise, the loader is
     * shown and passed to the singleton service together with a handler that closes it.
     */
    private void saveActivityData() {

		if (compareDate()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.finish_lessthan_start))
					.setCancelable(true)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.dismiss();
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {

			saveLoader.show();
			
			BaseOtherResourceAssignmentService otherAssignmentService = BaseOtherResourceAssignmentService.getInstance();
			otherAssignmentService.setLoadingDialog(saveLoader);
			otherAssignmentService.updateOtherResource(baseAssignment, new OtherAssignmentUpdateHandler(this));
		}
	}

    /**
     * Both outcomes dismiss the loader, finish this screen and reopen the list; the queued outcome
     * also shows a toast saying the save is pending.
     */
    class OtherAssignmentUpdateHandler extends AbstractDataUpdateHandler<BaseOtherAssignments> {

        public OtherAssignmentUpdateHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void updateSucceeded(BaseOtherAssignments otherAssignment) {
            if(saveLoader!=null)
            {
                saveLoader.dismiss();
            }
            finish();
            launchListAssignments();
        }

        @Override
        public void addedToPendingQueue() {
            if(saveLoader!=null)
            {
                saveLoader.dismiss();
            }
            finish();
            Toast.makeText(context, R.string.msg_pending_save_successful,
                    Toast.LENGTH_LONG).show();
            launchListAssignments();
        }
    }

    /**
     * Reopens the list for the same parent activity, forwarding the original status extra and
     * asking it to refresh so saved values appear.
     */
    private void launchListAssignments() {
        Intent assignmentListIntent = new Intent(this, ListAssignmentsActivity.class);
        assignmentListIntent.putExtra("activityObjectId", baseAssignment.getActivityObjectId());
        assignmentListIntent.putExtra("activityStatus", getIntent().getStringExtra("activityStatus"));
        assignmentListIntent.putExtra("refreshParent", true);
        startActivity(assignmentListIntent);
    }

    /**
     * Inflating replaces the whole view hierarchy, so callers after the first draw must run
     * setupActionBar and drawActivity again to rebind toolbar, values and watchers.
     */
    @Override
    protected void setView() 
	{
        setContentView(R.layout.activity_assignment_detail);
    }
    
    /**
     * Acts as a start or finish button depending on state. An unstarted assignment gets a start
     * picker, capped at today. A started but incomplete one gets a finish picker, bounded by the
     * actual start and today. Whether the picker offers time comes from the same server-version
     * switch used elsewhere.
     */
    public void startStop(final View view)
    {
        Bundle arguments = new Bundle();
        SharedPreferences prefs = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
        boolean hasTime=false;
        if(ServerVersionInfo.isServerVersionAbove22And7()||ServerVersionInfo.isServerVersionAbove21And12And20()){
            hasTime = prefs.getBoolean("displayTime",false);
        }else{
            hasTime = getApplicationSettingService().displayTime();
        }
        arguments.putBoolean("showTime",hasTime);
        final Date today = new Date();

            view.setClickable(false);
            if (baseAssignment.getStarted()==false) {
            	Date actualStartDate = baseAssignment.getStartDate();
                // Example: a planned start before today opens the picker there; a planned start
                // after today, or none, opens it at today.
                if (actualStartDate != null && actualStartDate.before(today)) {
                    // Initialize with the start date if it is before today, else with today
                    arguments.putSerializable("initialDate", actualStartDate);
                } else {
                	arguments.putSerializable("initialDate", today);
                }
                arguments.putInt("titleId", R.string.date_picker_dialog_title_start);
                arguments.putSerializable("maxdate", today);
                arguments.putBoolean("isActualStartDate", true);
                DateTimePickerFragment datePickerFragment = new DateTimePickerFragment();
                datePickerFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
                    @Override
                    public void onSelectDateTime(Date selectedDate) {
                        markActivityDirty();
                        // Starting sets both the planned and the actual start to the chosen date,
                        // then rebuilds the screen so the actual and end layouts reappear.
                        baseAssignment.setStarted(Boolean.TRUE);
                        baseAssignment.setStartDate(selectedDate);
                        baseAssignment.setActualStartDate(selectedDate);
                        view.setClickable(true);
                        // Rebuilding is safe for inline material edits, because each watcher has
                        // already written its value into baseAssignment.
                        setView();
                        setupActionBar();
                        drawActivity();
                    }

                    @Override
                    public void onCancelDialog() {
                        view.setClickable(true);
                    }

                    @Override
                    public void onSelectedToday() {
                        Date today = new Date();
                        markActivityDirty();
                        baseAssignment.setStarted(Boolean.TRUE);
                        baseAssignment.setStartDate(today);
                        baseAssignment.setActualStartDate(today);
                        view.setClickable(true);
                        setView();
                        setupActionBar();
                        drawActivity();
                    }
                });
                datePickerFragment.setArguments(arguments);
                datePickerFragment.show(getSupportFragmentManager(), "DatetimePicker");

            } 
            else if (baseAssignment.getCompleted()==false) {
                arguments.putInt("titleId", R.string.date_picker_dialog_title_finish);
                // The minimum is the actual start set when the assignment was started, so a finish
                // cannot precede it in the picker.
                arguments.putSerializable("mindate", baseAssignment.getActualStartDate());
                arguments.putSerializable("maxdate", today);
                arguments.putBoolean("isActualFinishDate", true);
                DateTimePickerFragment datePickerFragment = new DateTimePickerFragment();
                datePickerFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
                    @Override
                    public void onSelectDateTime(Date selectedDate) {
                        markActivityDirty();
                        // Finishing zeroes remaining duration and units, matching the
                        // completed-state rule used by the spent-quantity logic.
                        baseAssignment.setCompleted(Boolean.TRUE);
                        baseAssignment.setActualFinishDate(selectedDate);
                        baseAssignment.setRemainingDuration(0.0);
                        baseAssignment.setRemainingUnits(0.0);
                        view.setClickable(true);
                        setView();
                        setupActionBar();
                        drawActivity();
                    }

                    @Override
                    public void onCancelDialog() {
                        view.setClickable(true);
                    }

                    @Override
                    public void onSelectedToday() {
                        Date today = new Date();
                        markActivityDirty();
                        baseAssignment.setCompleted(Boolean.TRUE);
                        baseAssignment.setActualFinishDate(today);
                        baseAssignment.setRemainingDuration(0.0);
                        baseAssignment.setRemainingUnits(0.0);
                        view.setClickable(true);
                        setView();
                        setupActionBar();
                        drawActivity();
                    }
                });
                datePickerFragment.setArguments(arguments);
                datePickerFragment.show(getSupportFragmentManager(), "DatetimePicker");
            }
        }

    /**
     * Edits the start date in place without redrawing the screen. It starts from the actual start
     * when started or completed, falling back to the planned start, and caps the choice at today.
     * A started assignment gets both dates updated; otherwise only the planned start changes.
     */
    public void startDateClicked(final View view) {
        Date actualStartDate;
		if ((baseAssignment.getCompleted() == true) || (baseAssignment.getStarted() == true))
			actualStartDate = baseAssignment.getActualStartDate() != null ? baseAssignment.getActualStartDate()
					: baseAssignment.getStartDate();
		else
			actualStartDate = baseAssignment.getStartDate();

		Bundle arguments = new Bundle();
		SharedPreferences prefs = TeamMemberApplication.getAppContext().getSharedPreferences("version.info",
				Context.MODE_PRIVATE);

		boolean hasTime = false;
		if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
			hasTime = prefs.getBoolean("displayTime", false);
		} else {
			hasTime = getApplicationSettingService().displayTime();
		}
		arguments.putBoolean("showTime", hasTime);
		arguments.putSerializable("initialDate", actualStartDate);
		arguments.putInt("titleId", R.string.date_picker_dialog_title_start);
		final Date today = new Date();
		arguments.putSerializable("maxdate", today);
        view.setClickable(false);
        DateTimePickerFragment datePickerFragment = new DateTimePickerFragment();
        datePickerFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
            @Override
            public void onSelectDateTime(Date selectedDate) {
                if (baseAssignment.getStarted() ) {
                	baseAssignment.setActualStartDate(selectedDate);
                }
				baseAssignment.setStartDate(selectedDate);

                  TextView startValue = (TextView) findViewById(R.id.detail_start_value);
                  startValue.setText(dateFormat.format(selectedDate));
                  markActivityDirty();
                  view.setClickable(true);
            }

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }

            @Override
            public void onSelectedToday() {
                Date today = new Date();
                if (baseAssignment.getStarted()) {
                	baseAssignment.setActualStartDate(today);
                }
				baseAssignment.setStartDate(today);

                  TextView startValue = (TextView) findViewById(R.id.detail_start_value);
                  startValue.setText(dateFormat.format(today));
                  markActivityDirty();
                  view.setClickable(true);
            }
        });
        datePickerFragment.setArguments(arguments);
        datePickerFragment.show(getSupportFragmentManager(), "DatetimePicker");
    }

    /**
     * Edits the finish date in place. A completed assignment opens at its finish date, is bounded
     * by actual start and now, and writes the actual finish. Otherwise the picker is bounded below
     * by the remaining early start, has no maximum, and writes the remaining early finish.
     */
    public void finishDateClicked(final View view) {
        Date actualFinishDate ;
		if (baseAssignment.getCompleted() == true) {
			actualFinishDate = baseAssignment.getFinishDate();
		} else {
			actualFinishDate = baseAssignment.getRemainingEarlyFinishDate();
		}
        Bundle arguments = new Bundle();
        SharedPreferences prefs = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
        boolean hasTime=false;
        if(ServerVersionInfo.isServerVersionAbove22And7()||ServerVersionInfo.isServerVersionAbove21And12And20()){
            hasTime = prefs.getBoolean("displayTime",false);
        }else{
            hasTime = getApplicationSettingService().displayTime();
        }
        arguments.putBoolean("showTime",hasTime);
        // A null date is simply left out of the arguments, so the picker chooses its own starting
        // value.
        if(actualFinishDate!=null){
            arguments.putSerializable("initialDate", actualFinishDate);
        }
        arguments.putInt("titleId", R.string.date_picker_dialog_title_finish);
         view.setClickable(false);

        if (baseAssignment.getCompleted() == true) {
            if(baseAssignment.getActualStartDate()!=null)
            {
                arguments.putSerializable("mindate", baseAssignment.getActualStartDate());
            }
            arguments.putSerializable("maxdate", new Date());
            arguments.putBoolean("isActualFinishDate", true);
        }
        else
        {
            arguments.putSerializable("mindate", baseAssignment.getRemainingEarlyStartDate());
        }
        DateTimePickerFragment datePickerFragment = new DateTimePickerFragment();
        datePickerFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
            @Override
            public void onSelectDateTime(Date selectedDate) {
                if (baseAssignment.getCompleted() == true) {
                	baseAssignment.setActualFinishDate(selectedDate);
                }
                else
                {
            		baseAssignment.setRemainingEarlyFinishDate(selectedDate);
                }
                TextView endValue = (TextView) findViewById(R.id.detail_end_value);
                endValue.setText(dateFormat.format(selectedDate));
                markActivityDirty();
                view.setClickable(true);
            }

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }

            @Override
            public void onSelectedToday() {
                Date today = new Date();
                if (baseAssignment.getCompleted() == true) {
                	baseAssignment.setActualFinishDate(today);
                }
                else
                {
                	baseAssignment.setRemainingEarlyFinishDate(today);
                }
                TextView endValue = (TextView) findViewById(R.id.detail_end_value);
                endValue.setText(dateFormat.format(today));
                markActivityDirty();
                view.setClickable(true);
            }
        });
        datePickerFragment.setArguments(arguments);
        datePickerFragment.show(getSupportFragmentManager(), "DatetimePicker");
    }
    /**
     * Opens a decimal picker at the current remaining duration, which must be non-null because
     * putDouble unboxes it. The returned text is parsed with new Double, stored raw, and displayed
     * through the hours-to-days formatting.
     */
    public void remainingDurationClick(final View view)
    {
        Bundle bundle=new Bundle();
        bundle.putInt("titleId",R.string.remaining_duration);
        bundle.putDouble("initialNumber", baseAssignment.getRemainingDuration());
        bundle.putDouble("hoursToDaysFactor", baseAssignment.getHoursToDaysFactor());

        view.setClickable(false);
        DecimalNumberPickerFragment decimalNumberPickerFragment = new DecimalNumberPickerFragment();
        decimalNumberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
            @Override
            public void onSetNumber(String userInput) {
            	markActivityDirty();
           	 	baseAssignment.setRemainingDuration(new Double(userInput));
                TextView actualDurationTextView = (TextView) findViewById(R.id.detail_remaining_duration_value);
                actualDurationTextView.setText(CommonUtilities.getUnitsString(new Double(userInput), baseAssignment.getHoursToDaysFactor()));
                view.setClickable(true);
            }

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }
        });
        decimalNumberPickerFragment.setArguments(bundle);
        decimalNumberPickerFragment.show(getSupportFragmentManager(),"numberPicker");
    }

    /**
     * Sets remaining units directly from the picker; actual units are not touched, unlike
     * timeSpentClicked.
     */
    public void timeLeftClicked(final View view) {
        Bundle numberBundle=new Bundle();
        numberBundle.putInt("titleId", R.string.view_projectactivity_label_completion);
        numberBundle.putDouble("initialNumber", baseAssignment.getRemainingUnits());
        numberBundle.putDouble("hoursToDaysFactor", baseAssignment.getHoursToDaysFactor());

        view.setClickable(false);
        DecimalNumberPickerFragment decimalNumberPickerFragment = new DecimalNumberPickerFragment();
        decimalNumberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
            @Override
            public void onSetNumber(String userInput) {
                markActivityDirty();
		    	    baseAssignment.setRemainingUnits(new Double(userInput));
                TextView actualDurationTextView = (TextView) findViewById(R.id.detail_time_left_value);
                actualDurationTextView.setText(CommonUtilities.getUnitsString(new Double(userInput), baseAssignment.getHoursToDaysFactor()));
                view.setClickable(true);
            }

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }
        });
        decimalNumberPickerFragment.setArguments(numberBundle);
        decimalNumberPickerFragment.show(getSupportFragmentManager(),"numberPicker");
    }


    /**
     * Sets actual units from the picker and moves remaining units by the same delta, clamping at
     * zero and zeroing for completed assignments. Example: actual 3 and remaining 5, picking 4
     * gives remaining 4; picking 9 gives -1, stored as 0.
     */
    public void timeSpentClicked(final View view) {
        Bundle numberBundle=new Bundle();
        numberBundle.putInt("titleId", R.string.view_projectactivity_label_actuals);
        numberBundle.putDouble("hoursToDaysFactor", baseAssignment.getHoursToDaysFactor());
        numberBundle.putDouble("initialNumber", baseAssignment.getActualUnits());

        System.out.println("AssignmentDetailActivity :: timeSpentClicked");

        view.setClickable(false);
        DecimalNumberPickerFragment decimalNumberPickerFragment = new DecimalNumberPickerFragment();
        decimalNumberPickerFragment.setSetNumberCancelDialog(new DecimalNumberPickerFragment.SetNumberCancelDialog() {
            @Override
            public void onSetNumber(String userInput) {
			   markActivityDirty();
			   double actualsUnits = new Double(userInput);
			   // The delta must be taken before setActualUnits below overwrites the old actual
			   // value; reversing the order would always give a difference of zero.
			   double unitsWorked = actualsUnits - baseAssignment.getActualUnits(); //actual difference
			   double remainingUnits =  (baseAssignment.getRemainingUnits()-unitsWorked);
			  
			   baseAssignment.setActualUnits(new Double(userInput));
			   TextView actualsUnitsTextView = (TextView) findViewById(R.id.detail_time_spend_value);
			   actualsUnitsTextView.setText(CommonUtilities.getUnitsString(new Double(userInput), baseAssignment.getHoursToDaysFactor()));
			   if (remainingUnits <= 0 || baseAssignment.getCompleted()) 
			   {
				   baseAssignment.setRemainingUnits(0.0);
			   }
			   else 
			   {
				   baseAssignment.setRemainingUnits(remainingUnits);
			   }
			   // Both the spent and remaining TextViews are refreshed here, because the picker
			   // changed two model values.
			   TextView remainingUnitsTextView = (TextView) findViewById(R.id.detail_time_left_value);
			   remainingUnitsTextView.setText(CommonUtilities.getUnitsString(baseAssignment.getRemainingUnits(), baseAssignment.getHoursToDaysFactor()));
			   view.setClickable(true);
            }

            @Override
            public void onCancelDialog() {
                view.setClickable(true);
            }
        });
        decimalNumberPickerFragment.setArguments(numberBundle);
        decimalNumberPickerFragment.show(getSupportFragmentManager(),"numberPicker");
    }

}
