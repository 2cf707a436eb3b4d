/*
 * Backs an expandable list in which each group is a project from projectDataList and each child is
 * an AssignTask stored in map under that project, so every lookup goes from position to
 * ProjectData to task list. Child rows show a task with a checkbox. Toggling the checkbox records
 * the state twice: in a per-group boolean array used to restore recycled rows, and in
 * checkedItems, the per-group task lists obtained from the activity. It then asks the activity to
 * rebuild its options menu. Whether codes are prefixed to names depends on the server version
 * check: on servers that pass it, the flag comes from the version.info preferences, and on others
 * from the application settings service.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.AssignTasksActivity;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.AssignTask;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectData;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AssignTasksExpandableAdapter extends BaseExpandableListAdapter {

    private BaseApplicationSettingService appSettingSvc;
    /**
     * Task lists keyed by group position, holding the tasks whose boxes are ticked; obtained from
     * the activity at construction and updated in place by the checkbox listener.
     */
    private HashMap<Integer,List<AssignTask>> checkedItems;
    /**
     * Maps server status codes to localized labels; several codes share one label, e.g.
     * RE_SUBMITTED, REVIEW_RESOURCE_MANAGER and RE_SUBMIT_RESOURCE_MANAGER all show the submitted
     * text.
     */
    private HashMap<String, String> statusMap = new HashMap<String, String>();
    private List<ProjectData> projectDataList;
    /**
     * Children per project; every ProjectData in projectDataList must be a key here, otherwise
     * getChild, getChildId, getChildrenCount and getChildView dereference a null list.
     */
    private HashMap<ProjectData,List<AssignTask>> map;
    private AssignTasksActivity activity;
    private DateFormat dateFormat;
    /**
     * One flag per child row for each group position, created lazily the first time a child of
     * that group is drawn and sized to that group's child count at that moment.
     */
    private HashMap<Integer,boolean[]> mChildCheckStates;

    /**
     * The activity must be an AssignTasksActivity, because it is cast and its checked-item map is
     * read here; the raw List and HashMap are expected to hold ProjectData and
     * ProjectData-to-AssignTask-list entries.
     */
    public AssignTasksExpandableAdapter(Activity activity, List projectDataList, HashMap map, DateFormat dateFormat) {
        this.activity = (AssignTasksActivity)activity;
        this.projectDataList = projectDataList;
        this.map = map;
        this.checkedItems = this.activity.getCheckedItems();
        this.dateFormat= dateFormat;
        mChildCheckStates = new HashMap<Integer, boolean[]>();

        statusMap.put("NOT_STARTED", activity.getText(R.string.notStarted).toString());
        statusMap.put("ACTIVE", activity.getText(R.string.active).toString());
        statusMap.put("RE_ACTIVE", activity.getText(R.string.active).toString());
        statusMap.put("IN_PROGRESS", activity.getText(R.string.inProgress).toString());
        statusMap.put("SUBMITTED", activity.getText(R.string.submitted).toString());
        statusMap.put("RE_SUBMITTED", activity.getText(R.string.submitted).toString());
        statusMap.put("REVIEW_RESOURCE_MANAGER", activity.getText(R.string.submitted).toString());
        statusMap.put("RE_SUBMIT_RESOURCE_MANAGER", activity.getText(R.string.submitted).toString());
        statusMap.put("APPROVED", activity.getText(R.string.approved).toString());
        statusMap.put("RESOURCE_MANAGER_APPROVED", activity.getText(R.string.rmApproved).toString());
        statusMap.put("PROJECT_MANAGER_APPROVED", activity.getText(R.string.pmApproved).toString());
        statusMap.put("REJECTED", activity.getText(R.string.rejected).toString());
        // Fallback source of the display settings for both row types when neither server version
        // check passes.
        appSettingSvc = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
    }

    private FeatureManager getFeatureManager() {
        return getApplicationFactory().getFeatureManager();
    }

    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    public HashMap getCheckedItems() {
        return checkedItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return map.get(projectDataList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The activity id is narrowed to int before being widened to long; ids are declared
        // unstable anyway, since hasStableIds returns false.
        return map.get(projectDataList.get(groupPosition)).get(childPosition).getActivityId().intValue();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // A new row inflates the layout and caches its views in a holder stored as the tag; a
        // recycled row reuses that holder, so every field below is rebound on each call.
        if(convertView==null){
            holder = new ChildViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_workcode_task_row,null);
            TextView actName = (TextView)convertView.findViewById(R.id.activityName);
            TextView wbsName = (TextView)convertView.findViewById(R.id.wbsName);
            TextView status = (TextView)convertView.findViewById(R.id.status);
            TextView startDate = (TextView)convertView.findViewById(R.id.assignTaskStartDate);
            TextView finishDate = (TextView)convertView.findViewById(R.id.assignTaskFinishDate);
            CheckBox assignTaskCheckBox = (CheckBox)convertView.findViewById(R.id.assignTaskCheckBox);
            holder.activityText = actName;
            holder.wbsText = wbsName;
            holder.checkBox = assignTaskCheckBox;
            holder.statusText = status;
            holder.startDateText = startDate;
            holder.finishDateText = finishDate;
            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }
        final AssignTask assignTask = map.get(projectDataList.get(groupPosition)).get(childPosition);

        // Re-read for every row: on servers passing either version check the activity-code flag
        // comes from the version.info preferences, defaulting to false, otherwise from the
        // settings service.
        SharedPreferences versioInfo = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
        boolean offlineActivityIdSetting = false;
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            offlineActivityIdSetting = versioInfo.getBoolean("displayActivityId", false);
        } else {
            offlineActivityIdSetting = appSettingSvc.displayActivityId();
        }

        // With the flag on, the name reads as code, space-dash-space, name, e.g. "A100 - Pour
        // slab".
        if (offlineActivityIdSetting == true) {
            holder.activityText.setText(assignTask.getActivityCode() + " - " + assignTask.getActivityName());
        } else {
            holder.activityText.setText(assignTask.getActivityName());
        }
        holder.wbsText.setText(assignTask.getWbsName());
        holder.statusText.setText(statusMap.get((assignTask.getActivityStatus())));
        holder.startDateText.setText(activity.getResources().getText(R.string.startDateTitle)+": "+dateFormat.format(assignTask.getStartDate()));
        holder.finishDateText.setText(activity.getResources().getText(R.string.finishDateTitle)+": "+dateFormat.format(assignTask.getFinishDate()));

        // For setting the checked property of each child
        holder.checkBox.setOnCheckedChangeListener(null);
        // The listener was cleared just before this point, so restoring the checked state of a
        // recycled row does not fire the listener left over from the task it showed last and
        // record a change against that task.
        if (mChildCheckStates.containsKey(groupPosition)) {
            boolean getChecked[] = mChildCheckStates.get(groupPosition);
            holder.checkBox.setChecked(getChecked[childPosition]);
        } else {
            // First child drawn for this group: allocate all-false flags for every child, e.g. a
            // project with 4 tasks gets a 4-element array, so later rows and the listener find the
            // group present.
            boolean getChecked[] = new boolean[getChildrenCount(groupPosition)];
            mChildCheckStates.put(groupPosition, getChecked);
            // set all children to unChecked
            holder.checkBox.setChecked(false);
        }
        // The listener captures this row's group, child position and task; it is replaced every
        // time the row is rebound, so it targets the task currently shown.
        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    boolean getChecked[] = mChildCheckStates.get(groupPosition);
                    getChecked[childPosition] = isChecked;
                    mChildCheckStates.put(groupPosition, getChecked);

                    // Appends the task to its group's list, creating a LinkedList the first time
                    // any task in that group is ticked.
                    if (checkedItems.containsKey(groupPosition)) {
                        List checkedActivities = checkedItems.get(groupPosition);
                        checkedActivities.add(assignTask);
                        checkedItems.put(groupPosition,checkedActivities);
                    } else {
                        List checkedActivities = new LinkedList();
                        checkedActivities.add(assignTask);
                        checkedItems.put(groupPosition,checkedActivities);
                    }
                } else {
                    boolean getChecked[] = mChildCheckStates.get(groupPosition);
                    getChecked[childPosition] = isChecked;
                    mChildCheckStates.put(groupPosition, getChecked);

                    // Unticking removes the task from its group's list by equals; the list stays
                    // in the map even when it becomes empty.
                    if (checkedItems.containsKey(groupPosition)) {
                        List checkedActivities = checkedItems.get(groupPosition);
                        checkedActivities.remove(assignTask);
                        checkedItems.put(groupPosition,checkedActivities);
                    }
                }
                // Asks the activity to rebuild its options menu after every toggle, whether ticked
                // or unticked.
                activity.invalidateOptionsMenu();
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return map.get(projectDataList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return projectDataList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return projectDataList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return projectDataList.get(groupPosition).getProjectId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if(convertView==null){
            holder = new GroupViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_project_row,null);
            TextView title = (TextView)convertView.findViewById(R.id.projTitle);
            ImageView collapsed = (ImageView)convertView.findViewById(R.id.collapsedIcon);
            ImageView expanded = (ImageView)convertView.findViewById(R.id.expandedIcon);

            holder.titleView=title;
            holder.expandedIcon = expanded;
            holder.collapsedIcon = collapsed;

            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.titleView.setText(projectDataList.get(groupPosition).getProjectName());
 
        // Uses the same version-dependent source as the child rows; the project code is prefixed
        // only when the flag is set and the feature manager also reports DISPLAY_PROJECT_ID
        // support.
        SharedPreferences versioInfo = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
        boolean offlineProjectIdSetting = false;
        
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()){
        	offlineProjectIdSetting = versioInfo.getBoolean("displayActivityId", false);
        	} else {
            	offlineProjectIdSetting = appSettingSvc.displayProjectId();
        	}
        
        	
        if (offlineProjectIdSetting == true && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            holder.titleView.setText(projectDataList.get(groupPosition).getProjectCode() + " - " + projectDataList.get(groupPosition).getProjectName());
        } else {
            holder.titleView.setText(projectDataList.get(groupPosition).getProjectName());
        }


        // Exactly one of the two arrow icons is visible, chosen by the group's expanded state.
        if (isExpanded) {
            holder.collapsedIcon.setVisibility(View.GONE);
            holder.expandedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.collapsedIcon.setVisibility(View.VISIBLE);
            holder.expandedIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class GroupViewHolder {
        TextView titleView;
        ImageView collapsedIcon;
        ImageView expandedIcon;
    }

    static class ChildViewHolder {
        TextView activityText;
        TextView wbsText;
        TextView statusText;
        TextView startDateText;
        TextView finishDateText;
        CheckBox checkBox;
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list that these ids may not identify the same item across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows never report themselves as selectable; the checkbox listener is their only
        // interaction.
        return false;
    }

    public void registerDataSetObserver(DataSetObserver observer){
        super.registerDataSetObserver(observer);
    }
}
