/*
 * Shows projects as expandable groups and their assignable tasks as child rows with checkboxes.
 * The caller supplies the group list and the project-to-tasks map, and the map of checked tasks
 * comes from the hosting AssignTasksActivity. Group and child rows are inflated once and then
 * reused through view holders kept in each row's tag. Checkbox state is kept as one boolean array
 * per group position, created the first time a child of that group is drawn. Each toggle updates
 * that array and the activity's checked-task map, keyed by group position, and then asks the
 * activity to recreate its options menu.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.AssignTasksActivity;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.AssignTask;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectData;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AssignTaskExpandableListAdapter extends BaseExpandableListAdapter {


	/**
	 * Cast from the constructor's Activity argument, so any other Activity type fails with
	 * ClassCastException. Used for inflation, resource text and menu refresh.
	 */
	private AssignTasksActivity activity;
	private List<ProjectData> projectDataList;
	/**
	 * Children of each group, looked up by the ProjectData at that group position. Every project
	 * in projectDataList needs an entry here, or child counts and lookups get null from the
	 * HashMap and throw NullPointerException.
	 */
	private HashMap<ProjectData, List<AssignTask>> map;
	/**
	 * Read from the activity's getCheckedItems. The checkbox listener adds tasks to it and removes
	 * them, keyed by group position, and this adapter's getCheckedItems returns it.
	 */
	private HashMap<Integer, List<AssignTask>> checkedItems;
	private DateFormat dateFormat;
	private BaseApplicationSettingService appSettingSvc;
	/**
	 * Checked flags per group position, one boolean per child. The array is sized to the group's
	 * child count when that group's first child row is bound.
	 */
	private HashMap<Integer, boolean[]> mChildCheckStates; //HashMap for  CheckBox State 
	/**
	 * Maps a task's status, in its toString form, to a localized label. Several states share one
	 * label: RE_SUBMITTED and REVIEW_RESOURCE_MANAGER both show the submitted text, and a status
	 * missing from the table gives null.
	 */
	private HashMap<String,String> statusMap= new HashMap<String,String>(); 


	//Constructor taking Arguments
	public AssignTaskExpandableListAdapter(Activity context, List<ProjectData> list,HashMap<ProjectData, List<AssignTask>> map, DateFormat dateFormat) {	
		this.activity = (AssignTasksActivity) context;
		this.projectDataList =list;
		this.map= map;
		// Fetched once here. Every later toggle writes into whatever map this call returned.
		this.checkedItems=activity.getCheckedItems();
		this.dateFormat=dateFormat;
		mChildCheckStates = new HashMap<>();
		// Label text is resolved once at construction, so the labels follow the locale in effect
		// when the adapter is created.
		statusMap.put("NOT_STARTED", context.getText(R.string.status_notStarted).toString());
		statusMap.put("ACTIVE", context.getText(R.string.status_active).toString());
		statusMap.put("RE_ACTIVE", context.getText(R.string.status_active).toString());
		statusMap.put("IN_PROGRESS", context.getText(R.string.status_in_progress).toString());
		statusMap.put("SUBMITTED", context.getText(R.string.status_submitted).toString());
		statusMap.put("RE_SUBMITTED", context.getText(R.string.status_submitted).toString());
		statusMap.put("REVIEW_RESOURCE_MANAGER", context.getText(R.string.status_submitted).toString());
		statusMap.put("RE_SUBMIT_RESOURCE_MANAGER", context.getText(R.string.status_submitted).toString());
		statusMap.put("APPROVED", context.getText(R.string.status_approved).toString());
		statusMap.put("RESOURCE_MANAGER_APPROVED", context.getText(R.string.status_resource_manager_approved).toString());
		statusMap.put("PROJECT_MANAGER_APPROVED", context.getText(R.string.status_project_manager_approved).toString());
		statusMap.put("REJECTED", context.getText(R.string.status_rejected).toString());
		//DISPLAY ACTIVITY ID COLUMN OR NOT..
		appSettingSvc = (BaseApplicationSettingService) TeamMemberApplication.getApplicationFactory().getApplicationSettingsService();
	}


	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public int getGroupCount() {
		//return the size of ArrayList Project Data
		return projectDataList.size();
	}

	/**
	 * The size of this project's task list is also used in getChildView to size the group's
	 * checkbox array.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		//return the size of the Project Data List  Children which are Activities
		return map.get(projectDataList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return projectDataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return  map.get(projectDataList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return projectDataList.get(groupPosition).getProjectId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Narrows the activity id to int, then widens it back to long as the child id.
		return  map.get(projectDataList.get(groupPosition)).get(childPosition).getActivityId().intValue();
	}

	@Override
	public boolean hasStableIds() {
		// Ids are reported as unstable, so the list view does not rely on these ids to keep rows
		// matched across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		final AssignTaskGroupViewHolder viewHolder;
		// The first use inflates the parent row and stores its views in a holder on the tag.
		// Recycled rows take the holder back, so every value set below must be set again for each
		// position.
		if (convertView == null) {
			viewHolder = new AssignTaskGroupViewHolder();
			LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.assign_task_parent_row, null);

			final TextView lblListHeader = convertView.findViewById(R.id.assign_task_ProjectName);
			final ImageView iconExpand = convertView.findViewById(R.id.assign_task_icon_expand);
			final ImageView iconCollapse = convertView.findViewById(R.id.assign_task_icon_collapse);
			viewHolder.lblListHeader= lblListHeader;		
			viewHolder.iconCollapse=iconCollapse;
			viewHolder.iconExpand=iconExpand;
			convertView.setTag(viewHolder);
			} else {
			viewHolder = (AssignTaskGroupViewHolder) convertView.getTag();
		}
		HeapInternal.suppress_android_widget_TextView_setText(viewHolder.lblListHeader,projectDataList.get(groupPosition).getProjectName());
		//DISPLAY PROJECT ID COLUMN OR NOT..
		if(appSettingSvc.displayProjectId() && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
			// Needs both the settings flag and feature support. For code "P100" and name "Fitout"
			// the header reads "P100 - Fitout"; otherwise it shows only the name.
			HeapInternal.suppress_android_widget_TextView_setText(viewHolder.lblListHeader,projectDataList.get(groupPosition).getProjectCode()
					+" - "+projectDataList.get(groupPosition).getProjectName());
		}
		else {
			HeapInternal.suppress_android_widget_TextView_setText(viewHolder.lblListHeader,projectDataList.get(groupPosition).getProjectName());
		}
		// Exactly one of the two arrow icons is shown, chosen from the expanded state passed in on
		// each bind.
		if(isExpanded){
			viewHolder.iconExpand.setVisibility(View.GONE);
			viewHolder.iconCollapse.setVisibility(View.VISIBLE);	

		}else{
			viewHolder.iconExpand.setVisibility(View.VISIBLE);	
			viewHolder.iconCollapse.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		//Variable Parameters are final to use inside inner class
		final AssignTaskChildViewHolder viewHolder;
		final int mGroupPosition = groupPosition, mChildPosition = childPosition;
		// Child rows follow the same inflate-once, holder-in-tag pattern as the group rows.
		if (convertView == null) {
			viewHolder = new AssignTaskChildViewHolder();
			LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.assign_task_child_row, null);
			final TextView activityName = convertView.findViewById(R.id.activityName_AssignTasks);
			final TextView wbsName = convertView.findViewById(R.id.assign_task_wbs_Name);
			final TextView status = convertView.findViewById(R.id.assign_task_status_view);
			final TextView startDate = convertView.findViewById(R.id.assign_task_startDate);
			final TextView finishDate = convertView.findViewById(R.id.assign_task_finishDate);
			final CheckBox checkbox= convertView.findViewById(R.id.activityCheckboxAssignTask);
			viewHolder.activityName= activityName;
			viewHolder.wbsName=wbsName;
			viewHolder.checkbox=checkbox;
			viewHolder.status=status;
			viewHolder.startDate=startDate;
			viewHolder.finishDate=finishDate;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AssignTaskChildViewHolder) convertView.getTag();
		}
		// Set the Text and data For the Activity and WbS
		final AssignTask task =map.get(projectDataList.get(groupPosition)).get(childPosition);
		// The activity-id prefix depends only on the settings flag, unlike the group header, which
		// also checks feature support. For code A1010 and name "Pour slab" the row reads "A1010 -
		// Pour slab".
		if(appSettingSvc.displayActivityId()) {
			HeapInternal.suppress_android_widget_TextView_setText(viewHolder.activityName,(task.getActivityCode().toString() +" - " +task.getActivityName()));
		}
		else {
			HeapInternal.suppress_android_widget_TextView_setText(viewHolder.activityName,task.getActivityName());
		}

		HeapInternal.suppress_android_widget_TextView_setText(viewHolder.wbsName,task.getWbsName());
		HeapInternal.suppress_android_widget_TextView_setText(viewHolder.status,statusMap.get(task.getActivityStatus().toString()));
		// Each date is prefixed with its localized label, e.g. the start label followed by ": "
		// and the date, formatted with the DateFormat passed to the constructor.
		HeapInternal.suppress_android_widget_TextView_setText(viewHolder.startDate,(activity.getResources().getText(R.string.start_date_label) + ": " + dateFormat.format(task.getStartDate())));
		HeapInternal.suppress_android_widget_TextView_setText(viewHolder.finishDate,(activity.getResources().getText(R.string.finish_date_label) + ": " + dateFormat.format(task.getFinishDate())));
		//--Check the Checkbox if Checked--//
		viewHolder.checkbox.setOnCheckedChangeListener(null);
		// The listener was detached just above, so restoring a recycled row's checked state does
		// not fire a toggle for the task it showed before. If the group has saved flags, this
		// row's flag is applied. Otherwise an all-false array sized to the group's child count is
		// stored and the box is cleared.
		if(mChildCheckStates.containsKey(mGroupPosition))  {
			boolean getChecked[] = mChildCheckStates.get(mGroupPosition);
			viewHolder.checkbox.setChecked(getChecked[mChildPosition]);
		}
		else {
			boolean getChecked[] = new boolean[this.getChildrenCount(mGroupPosition)];
			mChildCheckStates.put(mGroupPosition, getChecked);
			viewHolder.checkbox.setChecked(false);     	      
		}
		/******************* Checkbox Click Listener **********************/

		viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HeapInternal.capture_android_widget_CompoundButton_OnCheckedChangeListener_onCheckedChanged(buttonView, isChecked);
				// Checking sets the flag and appends the task to the group's list in checkedItems,
				// creating a LinkedList on the group's first check. Unchecking clears the flag and
				// removes the task, if the group has a list. The position and task are the ones
				// captured when this row was bound.
				if(isChecked) {
					boolean getChecked[] = mChildCheckStates.get(mGroupPosition);
					getChecked[mChildPosition] = isChecked;
					mChildCheckStates.put(mGroupPosition, getChecked);
					//Save checked Item to send it back to the Activity
					if(checkedItems.containsKey(groupPosition)) {
						List<AssignTask> list= checkedItems.get(groupPosition);
						list.add(task);
						checkedItems.put(groupPosition,list);	
					}
					else {
						List<AssignTask> list= new LinkedList<>();
						list.add(task);
						checkedItems.put(groupPosition,list);
					}
				}else{
					boolean getChecked[] = mChildCheckStates.get(mGroupPosition);
					getChecked[mChildPosition] = isChecked;
					mChildCheckStates.put(mGroupPosition, getChecked);
					if(checkedItems.containsKey(groupPosition)) {
						List<AssignTask> list= checkedItems.get(groupPosition);					
						// List.remove(Object) matches by equals, so the removal depends on how
						// AssignTask defines equality.
						list.remove(task);
						//Save checked Item to send it back to the Activity
						checkedItems.put(groupPosition,list);		
					}
				}
				// Runs after both branches, so the activity's options menu is recreated on every
				// check and every uncheck.
				activity.invalidateOptionsMenu();
			}
		});		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows themselves are not selectable; interaction goes through each row's checkbox.
		return false;
	}

	//returns the checked children keyed by their group position
	public HashMap<Integer, List<AssignTask>> getCheckedItems(){
		// Returns the same map the listener edits, with each group position mapped to the tasks
		// checked in it.
		return checkedItems;
	}

	/**
	 * Views of one child row, cached in the row's tag by getChildView.
	 */
	static class AssignTaskChildViewHolder{
		TextView activityName;
		TextView wbsName;
		TextView status;
		TextView startDate;
		TextView finishDate;
		CheckBox checkbox;
	}
	/**
	 * Views of one group header, cached in the header's tag by getGroupView.
	 */
	static class AssignTaskGroupViewHolder{
		TextView lblListHeader;
		ImageView iconExpand;
		ImageView iconCollapse;
	}
	
	/**********************************************************************/
  /**                    PRIVATE/PROTECTED METHODS                     **/
	/**********************************************************************/

	protected ApplicationFactory getApplicationFactory() {
		return TeamMemberApplication.getApplicationFactory();
	}
	
	/**
	 * getGroupView consults this to decide whether the project-code prefix is supported.
	 */
	private FeatureManager getFeatureManager() {
		return getApplicationFactory().getFeatureManager();
	}

}
