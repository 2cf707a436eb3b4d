/*
 * Feeds a list of timesheet assignments grouped under project header rows, from which the user
 * ticks existing tasks to add. Either constructor fills listData: one takes a ready list, the
 * other builds header-then-assignments groups from a map keyed by project name. getItemViewType
 * classifies each entry by whether its assignment id is null. getView inflates or reuses the
 * matching row layout, fills it from the task and the application settings, and records header
 * positions, which isEnabled then uses to make headers unselectable. Ticking a row's checkbox adds
 * or removes that assignment in checkedList and asks the activity to rebuild its options menu.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.AddExistingTasksActivity;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddExistingTaskListAdapter extends BaseAdapter {

    /**
     * Each adapter instance holds its own activity and inflater, set by its constructor.
     */
    private AddExistingTasksActivity activity;
    private LayoutInflater inflater = null;

    /**
     * Entries in display order. Headers and assignments share this list, so positions count both.
     * The list constructor and setListData replace it wholesale, and the map constructor appends
     * to it.
     */
    private List<TSAssignment> listData = new ArrayList<>();
    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BODY = 1;
    /**
     * Added to whenever a header row is bound in getView, whether newly inflated or recycled.
     */
    public Set<Integer> headerPositions = new HashSet<>();
    /**
     * Assignments the user has ticked. They are matched with contains and remove, so TSAssignment
     * equality decides whether a row shows as checked.
     */
    private List<TSAssignment> checkedList = new ArrayList<>();
    /**
     * Maps an activity status enum name to its localized label; only the four statuses put by the
     * constructors have labels.
     */
    private Map<String, String> statusMap = new HashMap<>();
    /**
     * Read once while the adapter is built, before the constructor body runs, so later changes to
     * the display-time setting do not change this adapter's date format.
     */
    boolean showtime = getApplicationSettingService().displayTime();

    /**
     * Recorded header positions are dropped because positions from the old list no longer point at
     * the same rows; getView records them again as it binds headers.
     */
    public void setListData(List<TSAssignment> listData) {
        this.listData = listData;
        headerPositions.clear();
    }

    /**
     * Uses the given list as is, so the caller must already have placed header entries where they
     * should appear.
     */
    public AddExistingTaskListAdapter(Activity activity, List<TSAssignment> listData) {
        this.activity = (AddExistingTasksActivity) activity;
        this.listData = listData;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedList = this.activity.getCheckedItems();
        statusMap.put("ACTIVE", activity.getText(R.string.status_active).toString());
        statusMap.put("NOT_STARTED", activity.getText(R.string.status_notStarted).toString());
        statusMap.put("IN_PROGRESS", activity.getText(R.string.status_in_progress).toString());
        statusMap.put("COMPLETED", activity.getText(R.string.completed_activity).toString());
    }

    /**
     * Project names are sorted so groups appear alphabetically. For example, keys Beta→[b1, b2]
     * and Alpha→[a1] give [Alpha header, a1, Beta header, b1, b2], with headers at positions 0 and
     * 2.
     */
    public AddExistingTaskListAdapter(Activity activity, Map<String, List<TSAssignment>> listMap) {
        this.activity = (AddExistingTasksActivity) activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<String> projectNameList = new ArrayList<>();
        for(String projectName : listMap.keySet()) {
            projectNameList.add(projectName);
        }

        Collections.sort(projectNameList);

        // Each project gets a header entry (no assignment id) followed by its assignments
        for(String projectName : projectNameList) {
            TSAssignment head = new TSAssignment();
            // Header text comes from the group's first assignment, so every list in the map must
            // be non-empty or get(0) throws.
            head.setProjectName(listMap.get(projectName).get(0).getProjectName());
            head.setProjectCode(listMap.get(projectName).get(0).getProjectCode());
            listData.add(head);
            for(TSAssignment body : listMap.get(projectName)) {
                listData.add(body);
            }
        }
        checkedList = this.activity.getCheckedItems();
        statusMap.put("ACTIVE", activity.getText(R.string.status_active).toString());
        statusMap.put("NOT_STARTED", activity.getText(R.string.status_notStarted).toString());
        statusMap.put("IN_PROGRESS", activity.getText(R.string.status_in_progress).toString());
        statusMap.put("COMPLETED", activity.getText(R.string.completed_activity).toString());
    }

    public List<TSAssignment> getCheckedList() {
        return checkedList;
    }

    public void setCheckedList(List<TSAssignment> checkedList) {
        this.checkedList = checkedList;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions getView has recorded as headers are disabled, so tapping a project header
        // selects nothing; a header that has not yet been bound is not in the set.
        return !headerPositions.contains(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null assignment id marks a header entry.
        TSAssignment currentTask = (TSAssignment) getItem(position);
        return currentTask.getAssignmentId() == null ? TYPE_HEADER : TYPE_BODY;
    }

    @Override
    public int getViewTypeCount() {
        // There are two layouts, header and body. ListView only hands back a convertView built for
        // the same type, which keeps the tag casts in getView valid.
        return 2;
    }

    public int getCount() {
        // A null list counts as empty.
        return listData == null ? 0 : listData.size();
    }

    public List<TSAssignment> viewList() {
        return listData;
    }

    public Object getItem(int position) {
        return listData.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final TSAssignment task = listData.get(position);
        StringBuilder contentDescription;
        // Fetched on each bind, so project and activity id display follow the current setting,
        // unlike showtime.
        BaseApplicationSettingService appSettingService = (BaseApplicationSettingService)TeamMemberApplication
                .getApplicationFactory().getApplicationSettingsService();
        SimpleDateFormat simpleDate;

        // The pattern is chosen on each bind from the setting captured at construction.
        if (showtime){
            simpleDate = new SimpleDateFormat(CommonUtilities.getDateTimeFormatString());
        } else {
            simpleDate = new SimpleDateFormat(CommonUtilities.getDateFormatString());
        }

        // A new row is inflated and its child views are cached in a tag holder, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            AddExistingTaskBodyViewHolder addExistingTaskBodyViewHolder;
            if (getItemViewType(position) == TYPE_BODY) {
                convertView = inflater.inflate(R.layout.add_existing_task_row, parent, false);
                TextView activityName = (TextView) convertView.findViewById(R.id.activityNameValue);
                TextView wbsName = (TextView) convertView.findViewById(R.id.wbsValue_ExistingTask);
                TextView statusValue = (TextView) convertView.findViewById(R.id.statusValue);
                TextView roleValue = (TextView) convertView.findViewById(R.id.roleValue);
                TextView startDateValue = (TextView) convertView.findViewById(R.id.startDateValue);
                TextView finishDateValue = (TextView) convertView.findViewById(R.id.finishDatevalue);
                CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.addExistingtaskCheckBox);

                addExistingTaskBodyViewHolder = new AddExistingTaskBodyViewHolder();
                addExistingTaskBodyViewHolder.activityName = activityName;
                addExistingTaskBodyViewHolder.statusValue = statusValue;
                addExistingTaskBodyViewHolder.wbsName = wbsName;
                addExistingTaskBodyViewHolder.checkbox = checkbox;
                addExistingTaskBodyViewHolder.finishDateValue = finishDateValue;
                addExistingTaskBodyViewHolder.roleValue = roleValue;
                addExistingTaskBodyViewHolder.startDateValue = startDateValue;
                convertView.setTag(addExistingTaskBodyViewHolder);
            } else {
                // A header row returns as soon as its project name is set; nothing below applies
                // to headers.
                convertView = inflater.inflate(R.layout.existing_task_list_header, parent, false);
                TextView projectName = (TextView) convertView.findViewById(R.id.projectName_existingTasks);
                AddExistingTaskHeadViewHolder addExistingTaskHeadViewHolder = new AddExistingTaskHeadViewHolder();
                addExistingTaskHeadViewHolder.projectName = projectName;
                convertView.setTag(addExistingTaskHeadViewHolder);
                String projectNameValue = "";
                // The project code prefix appears only when both the user setting and the feature
                // manager allow it; for example, code P1 and name Tower give "P1 - Tower".
                if (appSettingService.displayProjectId() && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
                    projectNameValue = task.getProjectCode() + " - " + task.getProjectName();
                } else {
                    projectNameValue = task.getProjectName();
                }
                HeapInternal.suppress_android_widget_TextView_setText(addExistingTaskHeadViewHolder.projectName, projectNameValue);
                headerPositions.add(position);
                return convertView;
            }

        } else if (getItemViewType(position) == TYPE_HEADER) {
            // For a recycled header row, only the project name changes.
            AddExistingTaskHeadViewHolder holder = (AddExistingTaskHeadViewHolder) convertView.getTag();
            String projectNameValue = "";
            if (appSettingService.displayProjectId() && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
                projectNameValue = task.getProjectCode() + " - " + task.getProjectName();
            } else {
                projectNameValue = task.getProjectName();
            }
            HeapInternal.suppress_android_widget_TextView_setText(holder.projectName, projectNameValue);
            headerPositions.add(position);
            return convertView;
        }

        // Only body rows get this far, so the tag is always the body holder.
        AddExistingTaskBodyViewHolder bodyViewHolder = (AddExistingTaskBodyViewHolder) convertView.getTag();

        Object[] args = new String[6];
        contentDescription = new StringBuilder("");
        // The checked state is set on every bind because a recycled checkbox still carries the
        // previous row's state.
        if (checkedList.contains(getItem(position))) {
            bodyViewHolder.checkbox.setChecked(true);
        } else {
            bodyViewHolder.checkbox.setChecked(false);
        }

        // With activity ids on, the row shows code and name, such as "A100 - Pour slab", and the
        // description formats both through the activity_id_name pattern as arguments 0 and 1.
        if (appSettingService.displayActivityId()) {
            HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.activityName,
                    task.getActivityCode() + " - " + task.getActivityName());
            args[0] = task.getActivityCode() + "-" + task.getActivityName();
            contentDescription.append(MessageFormat.format((String) activity.getText(R.string.activity_id_name), new String[]{String.valueOf(task.getActivityCode()), task.getActivityName()}));
        } else {
            HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.activityName, task.getActivityName());
            args[0] = task.getActivityName();
            contentDescription.append(MessageFormat.format((String) activity.getText(R.string.activity_id), task.getActivityName()));
        }
        HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.wbsName, activity.getText(R.string.wbs) + ": " + task.getWbsName());
        args[1] = task.getWbsName();
        contentDescription.append(",").append(((String) activity.getText(R.string.wbs_name))).append(task.getWbsName());
        // The status text looks up the enum name in statusMap to show its localized label.
        HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.statusValue, activity.getText(R.string.status_label) + ": " + statusMap.get(task.getActivityStatus().name()));
        contentDescription.append(",").append(MessageFormat.format( (String) activity.getText(R.string.accessibility_is_tag),
                activity.getText(R.string.status_label), statusMap.get(task.getActivityStatus().name()).toString()));

        // Without a role, the row shows only the role label and the description gets an empty
        // value.
        if(task.getRoleName()==null){
            HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.roleValue, activity.getText(R.string.role));
            contentDescription.append(",").append(MessageFormat.format( (String) activity.getText(R.string.accessibility_is_tag),
                    activity.getText(R.string.role),"".toString()));
        }
        else{
            HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.roleValue, activity.getText(R.string.role) + " " + task.getRoleName());
            contentDescription.append(",").append(MessageFormat.format( (String) activity.getText(R.string.accessibility_is_tag),
                    activity.getText(R.string.role),task.getRoleName().toString()));

        }
        // Dates depend on status. Any other status, such as ACTIVE, leaves the date views
        // empty. A failure is logged, and the date views not yet set stay empty.
        HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.startDateValue, "");
        HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.finishDateValue, "");
        try {
            // NOT_STARTED shows the remaining early start and finish, IN_PROGRESS the actual start
            // with the remaining early finish, and COMPLETED the actual start and finish.
            if (task.getActivityStatus().name().equals("NOT_STARTED")) {
                HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.startDateValue, activity.getText(R.string.start_date_label)
                        + ": " + simpleDate.format(task.getRemainingEarlyStartDate()));
                HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.finishDateValue, activity.getText(R.string.finish_date_label)
                        + ": " + simpleDate.format(task.getRemainingEarlyFinishDate()));

                contentDescription.append(",").append((String) activity.getText(R.string.start_date_label)).append(simpleDate.format(task.getRemainingEarlyStartDate()));
                contentDescription.append(",").append(((String) activity.getText(R.string.finish_date_label)))
                                                 .append(simpleDate.format(task.getRemainingEarlyFinishDate()));

            } else if (task.getActivityStatus().name().equals("IN_PROGRESS")) {
                HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.startDateValue, activity.getText(R.string.start_date_label)
                        + ": " + simpleDate.format(task.getActualStartDate()));
                HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.finishDateValue, activity.getText(R.string.finish_date_label)
                        + ": " + simpleDate.format(task.getRemainingEarlyFinishDate()));
                contentDescription.append(",").append((String) activity.getText(R.string.start_date_label)).append(simpleDate.format(task.getActualStartDate()));
                contentDescription.append(",").append(((String) activity.getText(R.string.finish_date_label)))
                        .append(simpleDate.format(task.getRemainingEarlyFinishDate()));

            } else if (task.getActivityStatus().name().equals("COMPLETED")) {
                HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.startDateValue, activity.getText(R.string.start_date_label)
                        + ": " + simpleDate.format(task.getActualStartDate()));
                HeapInternal.suppress_android_widget_TextView_setText(bodyViewHolder.finishDateValue,
                        activity.getText(R.string.finish_date_label) + ": " + simpleDate.format(task.getActualFinishDate()));
                contentDescription.append(",").append((String) activity.getText(R.string.start_date_label)).append(simpleDate.format(task.getActualStartDate()));
                contentDescription.append(",").append((String) activity.getText(R.string.finish_date_label)).append(simpleDate.format(task.getActualFinishDate()));
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" for the log line.
            Log.e("EXISTING TASK", String.valueOf(e.getMessage()), e);
        }

        // The comma-joined pieces (activity, WBS, status, role, then any dates) become the row's
        // accessibility description.
        convertView.setContentDescription(contentDescription.toString());

        if (checkedList.contains(getItem(position))) {
            bodyViewHolder.checkbox.setChecked(true);
        }
        // A new listener is set on each bind so that a recycled checkbox acts on the position now
        // shown, not the one it was first built for.
        bodyViewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
                CheckBox cb = (CheckBox) v;
                // By the time onClick runs, the checkbox has already toggled, so a checked box
                // means the user just ticked it.
                if (cb.isChecked()) {
                    checkedList.add((TSAssignment) getItem(position));
                } else {
                    checkedList.remove(getItem(position));
                }
                activity.invalidateOptionsMenu();
            }
        });

        return convertView;
    }

    /**
     * Cached child views of a body row, stored as the row's tag.
     */
    static class AddExistingTaskBodyViewHolder {
        TextView activityName;
        TextView statusValue;
        TextView wbsName;
        CheckBox checkbox;
        TextView finishDateValue;
        TextView roleValue;
        TextView startDateValue;
    }

    /**
     * Cached project name view of a header row, stored as the row's tag.
     */
    static class AddExistingTaskHeadViewHolder {
        TextView projectName;
    }

    /**
     * Same entry as getItem, but already typed as TSAssignment.
     */
    public TSAssignment getItemData(int position) {
        return listData.get(position);
    }

    /**
     * getFeatureManager and getApplicationSettingService both resolve through this overridable
     * method, and the settings lookup also runs during field initialization.
     */
    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getApplicationFactory();
    }

    private FeatureManager getFeatureManager() {
        return getApplicationFactory().getFeatureManager();
    }

    protected BaseApplicationSettingService getApplicationSettingService() {
        return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
    }

}
