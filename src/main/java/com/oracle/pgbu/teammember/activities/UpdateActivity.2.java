package com.oracle.pgbu.teammember.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.model.v1610.V1610FeatureManager;
import com.oracle.pgbu.teammember.model.v832.V832FeatureManager;
import com.oracle.pgbu.teammember.model.v840.V840FeatureManager;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;
import com.oracle.pgbu.teammember.pickers.DecimalNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.DoubleNumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.NumberPickerFragment;
import com.oracle.pgbu.teammember.pickers.SendPhotoFragment;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import com.oracle.pgbu.teammember.utils.TaskConstants;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for updating one task, either an activity or an assignment. Each picker writes its result
 * straight into the task and marks it dirty.
 */
public class UpdateActivity extends TeamMemberActivity implements SendPhotoFragment.OnEmailPhoto, AdapterView.OnItemSelectedListener {

	private Button startStopButton, markInProgressButton;
	private BaseTask task;
	private DateFormat dateFormat;
	private ArrayList<LinearLayout> layouts;
	private LinearLayout timeLeftLayout, timeSpentLayout,remainingDurationlayout;
	private List<String> assignmentFields = new ArrayList<String>();
	private List<String> ownerFields = new ArrayList<String>();
	private boolean showtime = false;
	private boolean isLockedProject = false;
	private boolean updateNewActualUnitsAllowed = false;
	/**
	 * Amount entered through the labor picker since the screen was drawn. It is used to turn each
	 * new entry into a change from the previous one.
	 */
	private double timeSpentLaborBuffer = 0;
	private int otherAssignmentCount = 0;
	/**
	 * Non-labor counterpart of timeSpentLaborBuffer, kept separately.
	 */
	private double timeSpentNonLaborBuffer = 0;
	private ProjectSetting prjSetting;
    private Boolean resourcesCanEditAsgnmtPctCmp;
    private NumberFormat nf;
    ArrayAdapter adapter;
    TextView constraintDateValue, suspendDateValue, resumeDateValue, percentageComplete;
    Spinner constraintTypeValue;
    private List<String> readOnlyActivityFields;
    private boolean isReadOnlyFields;
    private boolean isReadOnlyPrimaryConstraints;

    /**
     * Populate all fields from the passed in task object.
     */
    private void drawActivity() {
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

		// The constraint choices depend on the activity type: task- and resource-dependent
		// activities share one list, and each milestone type has its own. Other types get an empty
		// adapter. With a null activity type, no adapter or listener is attached.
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
			constraintTypeValue.setOnItemSelectedListener(UpdateActivity.this);
		}

		boolean isFinished = task.isCompleted();
        boolean isStarted = task.isStarted();
		SharedPreferences versionInfo = TeamMemberApplication.d().getSharedPreferences("version.info", Context.MODE_PRIVATE);
		boolean hasTimeSheetAccess = versionInfo.getBoolean("hasTimeSheetAccess", false);

		// A finished task is treated as started for every visibility and label decision below,
		// even if its started flag is false.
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
        // The code count adds project codes and UDFs. It is updated only when both lists are
        // non-null, and a total of zero hides the code row and its icon.
        if(task.getProjectCodes() != null && task.getProjectUdfs() != null) {
            codeCount = nf.format(task.getProjectCodes().size()+task.getProjectUdfs().size());
            codes.setText(String.valueOf(codeCount));
			if((task.getProjectCodes().size()+task.getProjectUdfs().size()) == 0){
				findViewById(R.id.code_layout).setVisibility(View.GONE);
				findViewById(R.id.code_image).setVisibility(View.GONE);
			}

        }
		// The other-resources row appears only when the setting allows statusing others and at
		// least one other assignment exists.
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
        SharedPreferences preferences = TeamMemberApplication.d().getSharedPreferences("version.info", Context.MODE_PRIVATE);
        boolean isActivityIdEnabled;
		// On server versions above the one this check names, the display setting comes from the
		// saved preferences. Older servers use the application settings service.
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
		BaseApplicationSettingService baseApplicationSettingService = (BaseApplicationSettingService) TeamMemberApplication.c().getApplicationSettingsService();
		boolean isProjectIdEnabled;
		if (ServerVersionInfo.isServerVersionAbove22And7())
			isProjectIdEnabled = preferences.getBoolean("displayProjectId", false);
		else
			isProjectIdEnabled = getBaseApplicationSettingsService().displayProjectId();
		// The project id is prefixed only when the setting is on and the server supports the
		// feature. Otherwise only the project name is shown.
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
        // Started tasks show the actual start date. Not-started tasks show the planned start and
        // relabel the field. A missing date leaves the field blank.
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

    		// The suspend date shows only when it is non-null and not the "Jan-01-4019"
    		// placeholder. The test compares formatted text, so it only matches while dateFormat
    		// renders dates in that month-day-year form.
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

        // Only activities set the constraint spinner. A null constraint type selects the first
        // entry.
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
		// Finished tasks show the actual finish date. Otherwise the remaining early finish date is
		// shown, under the remaining-latest-finish label.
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
		// Total float is hidden only when the setting is explicitly false. A null setting or a
		// missing project setting leaves it visible.
		if (prjSetting != null && prjSetting.getTeamMemberDisplayTotalFloatFlag() != null) {
			if (!prjSetting.getTeamMemberDisplayTotalFloatFlag()) {
				totalFloatLayout.setVisibility(View.GONE);
			}
		}

		updateBLDatesLayout();

        String timeSpentNullTextDes = null;
		// In new-actual-units mode, the time-spent field starts at 0 as a fresh entry, and the
		// manager row shows the accumulated actual units. Otherwise the accumulated value goes
		// into the time-spent field and the manager row is hidden.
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



        // Before start, the unit rows are hidden and the button offers to start, except on
        // milestones. Only a finish milestone shows the milestone button.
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

		// A finished task swaps the start/stop button for the resume button and disables the
		// remaining rows.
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


        // Milestones carry no units or duration, so these rows are hidden for both milestone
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
		if (task.isAssignment()) {
            ImageView icon = (ImageView) findViewById(R.id.status_layout);
			icon.setImageResource(R.drawable.icon_status_res);

			// For assignments, the configured assignment fields decide which unit rows stay. A
			// null list leaves all of them as they are.
			if(assignmentFields != null && !assignmentFields.contains("REMAINING_UNITS")) {
				timeLeftLayout.setVisibility(View.GONE);
            }

			if (assignmentFields != null && !assignmentFields.contains("ACTUAL_UNITS")) {
				timeSpentLayout.setVisibility(View.GONE);
				actualUnitsLayout.setVisibility(View.GONE);
			} else {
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

			// Suspend, resume and constraints apply only to activities, so assignments never show
			// them.
			suspendDateLayout.setVisibility(View.GONE);
			resumeDateLayout.setVisibility(View.GONE);
			constraintDateLayout.setVisibility(View.GONE);
			constraintTypeLayout.setVisibility(View.GONE);
		} else {
			// Pro Activity

			if (task.isCompleted() && ServerVersionInfo.isServerVersion21() && isSuspendAndResumeDateEnabled()) {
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
				suspendDateLayout.setVisibility(View.VISIBLE);
				resumeDateLayout.setVisibility(View.VISIBLE);

				// Any SUSPEND_DATE entry in the read-only list, compared ignoring case, makes both
				// suspend and resume read-only. Once set, the flag is not cleared in this method.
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
					// The resume date is editable only after a suspend date exists. A missing or
					// placeholder suspend date locks it.
					if (task.getSuspendDate() == null || dateFormat.format(task.getSuspendDate()).equals("Jan-01-4019")) {
						resumeDateValue.setEnabled(false);
					} else {
						resumeDateValue.setEnabled(true);
					}
				}
			} else if (!isSuspendAndResumeDateEnabled() || !task.isStarted()) {
				suspendDateLayout.setVisibility(View.GONE);
				resumeDateLayout.setVisibility(View.GONE);
			}

			if (task.isStarted() && ServerVersionInfo.isServerVersion21() && isSuspendAndResumeDateEnabled()) {
				// A started activity with a suspend date and no resume date has its start/stop
				// button greyed out and disabled. The button state is detected by comparing its
				// text with the "started" string resource, so that text must stay in step.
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

			// Level of effort and WBS summary activities never show constraint rows.
			if (task.getActivityType() != null && (task.getActivityType().toString().equals("LevelOfEffort")
					|| task.getActivityType().toString().equals("WBSSummary"))) {
				constraintTypeLayout.setVisibility(View.GONE);
				constraintDateLayout.setVisibility(View.GONE);
			} else {
				// Primary Constraints
				if (task.isCompleted() && ServerVersionInfo.isServerVersionAbove21And2() &&
						isPrimaryConstraintsEnabled()) {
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
					constraintTypeLayout.setVisibility(View.VISIBLE);
					constraintDateLayout.setVisibility(View.VISIBLE);
					// A CONSTRAINT_TYPE entry in the read-only list locks both the constraint type
					// and the constraint date.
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
					constraintTypeLayout.setVisibility(View.GONE);
					constraintDateLayout.setVisibility(View.GONE);
				}
			}

			// The manager actual-units row is hidden for activities here, but it is also row index
			// 1 in the list. It becomes visible again if a second owner field exists.
			actualUnitsLayout.setVisibility(View.GONE);
			layouts = new ArrayList<LinearLayout>();
			layouts.add(timeSpentLayout);
			layouts.add(actualUnitsLayout);
			layouts.add(timeLeftLayout);
			layouts.add(remainingDurationlayout);
			if (isFinished) {
				finishDateText.setEnabled(true);
			} else {
				finishDateText.setEnabled(false);
				finishDateText.setContentDescription(finishTextContentDesIniti);
			}
		    // Owner fields map to rows by position: ownerFields index i drives layouts index i.
		    // The order is time spent, actual units, time left, remaining duration. Any owner
		    // field past the fourth gets a null fieldLayout, so every row access below checks for
		    // null first.
		    for(int i=0; i < ownerFields.size(); i++){
		        LinearLayout fieldLayout = null;
		        if(i < layouts.size()) {
		        	fieldLayout = layouts.get(i);
		        }
		        if(fieldLayout != null) {
			        // A row is shown just because an owner field maps to it. The field-specific
			        // checks below may hide it again.
			        fieldLayout.setVisibility(View.VISIBLE);
		        }
		        // Percent complete is hidden before start and after finish. It is read-only when
		        // it comes from steps (physical type with steps and the step-based setting) or
		        // when the type is Scope.
		        if("PERCENT_COMPLETE".equals(ownerFields.get(i))){
		        	if(fieldLayout != null) {
			        	if(!isStarted || isFinished)
		                    fieldLayout.setVisibility(View.GONE);
		        	}
		        	// Row children follow a fixed layout: child 0 is the label and child 2 is the
		        	// editable value. Without an inserted header, these indexes are what the click
		        	// handlers and the remaining-units lookups rely on.
		        	percentageComplete = (TextView) fieldLayout.getChildAt(2);
		        	((TextView) fieldLayout.getChildAt(0)).setText(R.string.percent_complete_text);
					// The stored fraction is shown as a percentage with two decimals. Example:
					// 0.456 is shown as "45.60%".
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
        			 fieldLayout.getChildAt(2).setOnClickListener(new View.OnClickListener() {
	    					  @Override
	    					  public void onClick(View v) {
	    	                        Bundle dateTimePickerFragmentBundle = new Bundle();
	    	                        dateTimePickerFragmentBundle.putInt("titleId", R.string.percentage_complete_label);
	    	                        dateTimePickerFragmentBundle.putString("initialDouble", String.valueOf(task.getPercentComplete() * 100));
	    	                        // The percent picker is limited to whole parts 0 to 100.
	    	                        dateTimePickerFragmentBundle.putInt("minInteger", 0);
	    	                        dateTimePickerFragmentBundle.putInt("maxInteger", 100);     	                        
	    	                        final View pressedButton = v;
	    	                        // The tapped view is made unclickable while its picker is
	    	                        // open, so a second tap cannot stack another dialog. Every set
	    	                        // and cancel callback must restore clickability, or the field
	    	                        // stays dead.
	    	                        pressedButton.setClickable(false);
	    	                        DoubleNumberPickerFragment percentageCompletePickerFragment = new DoubleNumberPickerFragment();
	    	                        percentageCompletePickerFragment.setSetNumberCancelDialog(new DoubleNumberPickerFragment.SetNumberCancelDialog() {
	    								
	    								@Override
	    								public void onSetNumber(String returnNumber) {
	    									markActivityDirty();
	                                        // The picker result must contain a "." because part
	                                        // [1] is read without a length check. The whole-number
	                                        // part is kept as it is. The fraction part is parsed
	                                        // as an int and used as an index into
	                                        // TaskConstants.doubleArray to get the digits after
	                                        // the point.
	                                        String[] returnNumberWithoutComma = String.valueOf(returnNumber).split("\\.");
	                                        String lowerNumber = returnNumberWithoutComma[0];
	                                        String decimalNumberaftercomma = TaskConstants.doubleArray[Integer.valueOf(returnNumberWithoutComma[1])];
	                                        String returnNumberWithComma = "";
	                                        // A whole-number part of "100" drops the fraction, so
	                                        // 100 percent is never stored above 100.
	                                        if("100".equals(lowerNumber))
	                                           returnNumberWithComma = lowerNumber;
	                                        else
		                                       returnNumberWithComma = lowerNumber+"."+decimalNumberaftercomma;

	                                        // This local nf shadows the field. It uses Locale.US
	                                        // so the output always has "." as its decimal point,
	                                        // which Double.valueOf needs. "#.####" rounds the
	                                        // stored fraction to four places: 33.33333 / 100
	                                        // becomes 0.3333.
	                                        NumberFormat nf= new java.text.DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));	
	    									// The task stores percent complete as a fraction from
	    									// 0 to 1. The picker works from 0 to 100, so the value
	    									// is divided by 100 here and multiplied by 100 when
	    									// read back.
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
		        	if(fieldLayout != null) {
			        	// Actual units rows are hidden before start and for either milestone type.
			        	if((!isStarted || "FinishMilestone".equals(activityType) || "StartMilestone".equals(activityType))) {
		                    fieldLayout.setVisibility(View.GONE);
			        	}
		        	}
                    if(updateNewActualUnitsAllowed){
                    	View layout = getLayoutInflater().inflate(R.layout.update_view_actual_labor, null);
                    	// In new-actual-units mode a header view is inserted at index 0 of the
                    	// row. Every original child then moves up by one: the label goes from 0 to
                    	// 1 and the value from 2 to 3. That is why this branch reads children 1
                    	// and 3. The id check stops a second header being inserted if the row
                    	// already starts with one.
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
	                                  // This branch runs only when updateNewActualUnitsAllowed is
	                                  // true, so the picker always receives true here.
	                                  numberPickerBundle.putBoolean("negativeValueAllowed", updateNewActualUnitsAllowed);
	                                  // The labor buffer holds the amount entered through this
	                                  // picker since the screen was drawn. It becomes the picker's
	                                  // starting number, so reopening the picker shows the last
	                                  // entry rather than the total.
	                                  numberPickerBundle.putDouble("initialNumber", timeSpentLaborBuffer);
	                                  // The minimum is the actual units without this screen's
	                                  // entry. Example: actual 14 after entering 4 gives a minimum
	                                  // of 10, the value before the first entry.
	                                  numberPickerBundle.putDouble("minValueAllowed", task.getActualUnits()-timeSpentLaborBuffer);
	                                  final View pressedButton = v;
	                                  pressedButton.setClickable(false);
	                                  NumberPickerFragment numberPickerFragment = new NumberPickerFragment();	                                        
	                                  numberPickerFragment.setSetNumberCancelDialog(new NumberPickerFragment.SetNumberCancelDialog() {			
	                				  	public void onSetNumber(String returnNumber) {
	                						markActivityDirty();
											// Each pick replaces the previous entry instead of
											// adding to it. Only the difference from the buffer
											// moves actual and remaining. Example: actual 10,
											// remaining 6, buffer 0; entering 4 gives actual 14,
											// remaining 2, buffer 4. Entering 1 afterwards gives a
											// difference of -3, so actual 11 and remaining 5.
											double timeSpentInitial = Double.valueOf(returnNumber) - timeSpentLaborBuffer;
											double actualUnits = task.getActualUnits() + timeSpentInitial;
											double remainingUnits = task.getRemainingUnits() - timeSpentInitial;

											String val1 = null;
											// A negative running total is clamped to zero, and the
											// task stores 0 rather than the negative sum.
											if (actualUnits < 0) {
												val1 = CommonUtilities.getUnitsString(0,
														task.getHoursToDaysFactor());
												task.setActualUnits(Double.valueOf(0));
											} else {
												val1 = CommonUtilities.getUnitsString(actualUnits,
														task.getHoursToDaysFactor());
												task.setActualUnits(actualUnits);
											}
											TextView  timeSpentViewText = (TextView) rowLayout
							                		.getChildAt(0).findViewById(R.id.time_spent_value_manager);
											timeSpentViewText.setText(val1);
												timeSpentViewText.setContentDescription(
													MessageFormat.format(
														(String) getText(R.string.activity_list_accesibility),
														getText(R.string.time_spent_text), val1));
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
		    	        					// Remaining units never go negative. They are forced
		    	        					// to zero once they reach zero or the task is
		    	        					// completed, whatever the arithmetic gives.
		    	        					if( remainingUnits <=0 || task.isCompleted()) {
		    	        						task.setRemainingUnits(Double.valueOf(0));
		    	    						} else {
		    	    	        				task.setRemainingUnits(remainingUnits);
		    	    	        				}
		    								// The remaining-labor row is found through its
		    								// owner-field index, the same position-to-row mapping
		    								// the loop uses. It is refreshed only when that field
		    								// is configured and falls within the row list.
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
										// In this mode the picker returns the new total, not an
										// increment. The change from the old total is taken off
										// remaining units. Example: actual 8, remaining 5, picked
										// 10 gives a change of 2, so remaining becomes 3. Picking
										// 3 gives a change of -5, so remaining becomes 10.
										double timeJoinedDouble = Double.valueOf(returnNumber) - task.getActualUnits();
										task.setActualUnits(Double.valueOf(returnNumber));
										double timeLeft = task.getRemainingUnits() - timeJoinedDouble;
		    	        				if( timeLeft <=0 || task.isCompleted()) {
		    	        					task.setRemainingUnits(Double.valueOf(0));
		    	    					} else {
		    	    	        				task.setRemainingUnits(timeLeft);
		    	    	        				}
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
											// Same buffer arithmetic as the labor picker, applied
											// to non-labor units with their own buffer. The two
											// buffers never affect each other.
											double timeSpentInitial = Double.valueOf(returnNumber) - timeSpentNonLaborBuffer;
											double ActualNonLaborUnits = task.getActualNonLaborUnits() + timeSpentInitial;
											double RemainingNonLaborUnits = task.getRemainingNonLaborUnits() - timeSpentInitial;

											String val1 = null;
											if (ActualNonLaborUnits < 0) {
												val1 =
						CommonUtilities.getUnitsString(0, task.getHoursToDaysFactor());
												task.setActualNonLaborUnits(Double.valueOf(0));
											} else {
												val1 = CommonUtilities.getUnitsString
												(ActualNonLaborUnits, task.getHoursToDaysFactor());
												task.setActualNonLaborUnits(ActualNonLaborUnits);
											}
											TextView  timeSpentViewText = (TextView) rowLayout
								                		.getChildAt(0).findViewById(R.id.time_spent_value_manager);
											timeSpentViewText.setText(val1);
													timeSpentViewText.setContentDescription(
                                                			MessageFormat.format((String) getText(R.string.activity_list_accesibility),
                                                					getText(R.string.time_spent_text), val1));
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
									// The non-labor total works the same way: remaining non-labor
									// units absorb the opposite of the change, and are floored at
									// zero or zeroed when the task is completed.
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
		        	// Expected finish is hidden once finished or before start. It is blank when no
		        	// date is set.
		        	final LinearLayout rowLayout = fieldLayout;
		        	if(fieldLayout != null) {
			        	if(isFinished || !isStarted) {
		                    fieldLayout.setVisibility(View.GONE);
			        		((TextView) fieldLayout.getChildAt(0)).setText(R.string.expected_finish_date);
			        	}
		        	}
		            String expectedFinish = task.getExpectedFinishDate() == null ? "" :
					dateFormat.format(task.getExpectedFinishDate());

		            if(fieldLayout != null) {
						((TextView) fieldLayout.getChildAt(2)).setText(expectedFinish);
		            }

		            // Before this point the field shows an empty string. The description then uses
		            // the "tap to set" text in its place.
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

								// The picker opens on the current expected finish, or on now if
								// none is set. Dates before the current moment are not offered.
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
										// The task is marked dirty after the new date is applied,
										// so any save sees the updated value.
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
										TextView expectedFinishText = (TextView) rowLayout.getChildAt(2);
										expectedFinishText.setText(null);
										// A cleared expected finish is stored as midnight on 1
										// January 4019, not as null. Everywhere else on this
										// screen, a date whose formatted text equals "Jan-01-4019"
										// is treated as unset and shown blank or hidden. Changing
										// this date or the date pattern breaks that check.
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
		        	if(fieldLayout != null) {
		        		((TextView) fieldLayout.getChildAt(0)).setText(R.string.remaining_duration);
                    }
					String remainingDuration2 = CommonUtilities.getUnitsString(
							task.getRemainingDuration(), task.getHoursToDaysFactor());
					if (fieldLayout != null) {
						((TextView) fieldLayout.getChildAt(2)).setText(remainingDuration2);
					}
					// Remaining duration stays visible for completed tasks but cannot be edited.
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
								// Remaining duration is replaced outright. No units field changes
								// with it.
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
		        	if(fieldLayout != null) {
				        // Remaining labor and non-labor rows are hidden once the task is
				        // completed.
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
								// Remaining labor units are replaced directly. Actual units are
								// left unchanged.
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
		        else if("REMAINING_NON_LABOR_UNITS".equals(ownerFields.get(i))){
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
			// Rows with no owner field at their index are hidden. With two owner fields, the
			// time-left and remaining-duration rows are hidden.
			for (int i = ownerFields.size(); i < layouts.size(); i++) {
				layouts.get(i).setVisibility(View.GONE);
			}
		}
	
		// A locked project cannot be started or stopped from this screen.
		if(isLockedProject) {
			findViewById(R.id.startStopButton).setEnabled(false);
		}
		// With timesheet access, assignment time spent is read-only. Its description drops the tap
		// hint.
		if (hasTimeSheetAccess && task.isAssignment()) {
			actualUnitsText.setEnabled(false);
			actualUnitsValueText.setEnabled(false);
			actualUnitsText.setContentDescription(MessageFormat.format(
	            	(String) getText(R.string.activity_list_accesibility), getText(R.string.time_spent_text),
	            	timeSpentNullTextDes));
		}
		boolean isMilestone = "FinishMilestone".equals(activityType) || "StartMilestone".equals(activityType);
		if(isFinished || isMilestone) {
			remainingDurationlabelValue.setEnabled(false);
		}
        if (task.isAssignment()) {
            if (isFinished || isMilestone || (!task.isStarted())) {
				remainingDurationlabelValue.setEnabled(false);
            }
            // Time left is read-only on an assignment in four cases: it is finished, it is a
            // milestone, it has not started, or the user has timesheet access without the setting
            // that lets resources edit assignment percent complete. That setting is unboxed only
            // when hasTimeSheetAccess is true, because of short-circuit evaluation.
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
	        			timeLeftPosition <= layouts.size()) {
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
		
		updateStepsCount();
		// Related tasks, notebook topics and documents each appear only when the server's feature
		// manager supports them. Otherwise their label, count and arrow are hidden.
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
		// Planned units need the feature, a true display setting, and a non-null value. Otherwise
		// the row's children are removed.
		if(getFeatureManager().supports(V1610FeatureManager.V1610SupportedFeature.PLANNED_UNITS) && prjSetting != null && prjSetting.getTeammemberDisplayPlannedUnits() != null && task.getPlannedUnits() != null &&
				prjSetting.getTeammemberDisplayPlannedUnits()) {
			TextView planned_units_value = (TextView) findViewById(R.id.planned_units_value);
			TextView planned_units_label = (TextView) findViewById(R.id.planned_units_label);
			plannedUnitsLayout.setVisibility(View.VISIBLE);
			if(task.isAssignment()){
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
    	// The summary read by accessibility services is the text built up through this method:
    	// name, WBS, project, flag and planned units.
    	LinearLayout planed_details = (LinearLayout) findViewById(R.id.activity_description);
    	planed_details.setContentDescription(contentDes.toString());
    }
}
