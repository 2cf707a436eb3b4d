/*
 * Binds a flat list of tasks to swipeable list rows, drawing each entry either as a project or WBS
 * group header or as a task row with names, dates, progress and status icons. The list view calls
 * generateView to inflate a row and cache its child views in a holder, then fillValues to fill
 * that holder for one position. Both methods pick the row kind through getItemViewType. A bulk
 * edit flag, set and cleared by activateBulkEditMode and exitBulkEditMode, switches rows between
 * checkbox selection and normal display, and checked tasks collect in checkedList. Swiping a row
 * right past its done icon hands that one task to the activity for completion, and due and overdue
 * icons come from comparing task dates against rules in the global application settings.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.beans.TaskRowViewHelper;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.swipe.SwipeLayout;
import com.oracle.pgbu.teammember.swipe.adapters.BaseSwipeAdapter;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Headers and task rows are both BaseTask entries in one list, told apart only by whether the
 * entry carries an object id, so a header entry sits directly before the rows it groups.
 */
public class TaskListAdapter extends BaseSwipeAdapter {

    /**
     * The two kinds must stay distinct values below getViewTypeCount, which reports 2, so the list
     * recycles header views and body views separately and never hands a header view to the body
     * branch of fillValues.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BODY = 1;

    /**
     * Key for a second view tag that holds the row kind beside the holder tag, so the bulk edit
     * loops can read the kind from a live row without casting its holder.
     */
    private final static int TYPE_KEY = R.id.row_type;

    /**
     * Each adapter instance holds its own activity and inflater, set by the constructor.
     */
    private ListActivitiesActivity activity;
    private LayoutInflater inflater = null;
    /**
     * Position of the last body row touched, or -1 after a swipe has completed a task; onClose
     * completes a task only while this still equals the closing row's position, so a swipe on one
     * row cannot act on another.
     */
    private int touchPos = -1;
    private List<BaseTask> listData = new ArrayList<BaseTask>();
    private Set<Integer> headerPositions = new HashSet<Integer>();
    /**
     * fillValues reads this on every bind, so rows scrolled into view after a mode change get the
     * right controls even though the mode switch methods only touch rows currently on screen.
     */
    private boolean isBulkEditModeActivated;
    private List<BaseTask> checkedList = new ArrayList<BaseTask>();
    // Rows before this count are shown in bold; assigned activities are
    // assumed to be at the beginning of the list.
    private int assignedTasksCount;
    /**
     * Keys of tasks with unsent local changes, in the form tested by hasOfflineChanges;
     * setPendingMap replaces the whole set.
     */
    private HashSet<String> hashPendingTask;
    /**
     * Handed to the row helper to print the start and finish labels, and used again in fillValues
     * to parse those labels back, so both directions rely on this one format.
     */
    private DateFormat dateFormat;
    /**
     * Formats percentages and unread counts with the system configuration locale, so digits and
     * grouping follow that locale.
     */
    private NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);

    /**
     * The activity must be a ListActivitiesActivity, or the cast throws ClassCastException; the
     * list is expected to already contain its header entries.
     */
    public TaskListAdapter(Activity act, List<BaseTask> list, Boolean showHeaders, DateFormat dateFormat, HashSet<String> hashPendingTask) {
        this.dateFormat=dateFormat;
        activity = (ListActivitiesActivity) act;
        listData = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Checkbox clicks in fillValues add to and remove from this list, and exitBulkEditMode
        // clears it.
        checkedList = activity.getCheckedItems();
        this.hashPendingTask = hashPendingTask;
    }


    /**
     * Rows must be supplied later through setListData; until then listData is the empty list from
     * its field initializer and getCount returns 0.
     */
    public TaskListAdapter(Activity act, Map<String, List<BaseTask>> map, Boolean showHeaders, DateFormat dateFormat, HashSet<String> hashPendingTask) {
        this.dateFormat=dateFormat;
        activity = (ListActivitiesActivity) act;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedList = activity.getCheckedItems();
        this.hashPendingTask = hashPendingTask;
    }

    /**
     * This method does not call notifyDataSetChanged, so the caller must refresh the list for the
     * new rows to appear.
     */
    public void setListData(List<BaseTask> listData) {
        this.listData = listData;
    }

    // hashPendingTask
    public void setPendingMap(HashSet<String> pendingSet) {
        // hasOfflineChanges reads the set on each bind, so rows only show the new pending state
        // once they are drawn again.
        this.hashPendingTask = pendingSet;
    }

    public List<BaseTask> getCheckedList() {
        return checkedList;
    }

    /**
     * The new list decides which checkboxes draw as checked on the next bind and is the list later
     * checkbox clicks change.
     */
    public void setCheckedList(List<BaseTask> checkedList) {
        this.checkedList = checkedList;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report themselves disabled, so the list view does not treat them as
        // clickable or selectable.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public int getItemViewType(int position) {
        // A null object id marks a header entry and any other entry is a task row; the position
        // must lie inside listData or get throws.
        return (listData.get(position).getObjectId() == null) ? TYPE_HEADER : TYPE_BODY;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not task ids, so they change whenever rows are inserted or
        // removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Both row layouts contain this container; generateView turns swiping off for headers.
        return R.id.swipe_activity_row;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {

        View v = null;
        if (getItemViewType(position) == TYPE_BODY) {
            // Body rows: every child view is looked up once here and kept in the holder, so
            // fillValues can refill a recycled row without repeated findViewById calls.
            v = inflater.inflate(R.layout.activity_list_row, null);
            TextView activityName = (TextView) v.findViewById(R.id.activity);
            TextView projectName = (TextView) v.findViewById(R.id.taskListprojectName);
            TextView percentageText = (TextView) v.findViewById(R.id.percentageText);
            TextView remaining = (TextView) v.findViewById(R.id.remainingDuration);
            TextView finishDate = (TextView) v.findViewById(R.id.finishDate);
            TextView startDate = (TextView) v.findViewById(R.id.startDate);
            TextView unreadCommentCount = (TextView) v.findViewById(R.id.unreadComments);
            ImageView activityIcon = (ImageView) v.findViewById(R.id.activityIcon);
            LinearLayout imageLayout = (LinearLayout) v.findViewById(R.id.listImageLayout);
            TextView pendingSign = (TextView) v.findViewById(R.id.pending_sign);
            View starIcon = v.findViewById(R.id.staricon);
            CheckBox checkbox = (CheckBox) v.findViewById(R.id.activityCheckbox);
            ImageView discussionIcon = (ImageView) v.findViewById(R.id.discussionIcon);
            ImageView checkCompleted = (ImageView) v.findViewById(R.id.done_image);
            SwipeLayout swipeLayout = (SwipeLayout) (v.findViewById(R.id.swipe_activity_row));
            ImageView overdueIcon = (ImageView) v.findViewById(R.id.overdueIcon);
            ImageView criticalIcon = (ImageView) v.findViewById(R.id.criticalIcon);
            ImageView dueIcon = (ImageView) v.findViewById(R.id.dueIcon);
            TaskListBodyViewHolder holder = new TaskListBodyViewHolder();
            holder.activityName = activityName;
            holder.projectName = projectName;
            holder.percentageText = percentageText;
            holder.remaining = remaining;
            holder.finishDate = finishDate;
            holder.startDate = startDate;
            holder.unreadCommentCount = unreadCommentCount;
            holder.activityIcon = activityIcon;
            holder.starIcon = starIcon;
            holder.checkBox = checkbox;
            holder.imageLayout = imageLayout;
            holder.discussionIcon=discussionIcon;
            holder.pendingSign = pendingSign;
            holder.swipeLayout = swipeLayout;
            holder.checkCompleted = checkCompleted;
            holder.overdueIcon = overdueIcon;
            holder.criticalIcon=criticalIcon;
            holder.dueIcon = dueIcon;
            v.setTag(holder);
            // The kind tag is what activateBulkEditMode and exitBulkEditMode read to skip header
            // rows.
            v.setTag(TYPE_KEY, TYPE_BODY);
            
            // The view revealed beneath the row while it is dragged; its width sets how much space
            // the swipe uncovers.
            RelativeLayout bottomLayout = (RelativeLayout) swipeLayout.getCurrentBottomView();
            
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            @SuppressWarnings("deprecation")
            int left_right_width = (int)(size.x/2);
            // The revealed area is half the display width, truncated by the int cast: a 1080 pixel
            // wide display gives 540, and 1081 also gives 540.
            bottomLayout.getLayoutParams().width = left_right_width;

            
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Dragging starts from the left edge, so the row slides to the right; onUpdate
            // measures that movement as a growing left offset.
            swipeLayout.setDragEdge(SwipeLayout.DragEdge.Left);

        } else {

            // Header rows: only the name and icon are cached, and the same kind tag is stored for
            // the bulk edit loops.
            v = inflater.inflate(R.layout.activity_list_header, null);
            TextView projNameTv = (TextView) v.findViewById(R.id.actHeaderName);
            ImageView projectIcon = (ImageView) v.findViewById(R.id.actHeaderIcon);
            TaskListHeadViewHolder holder = new TaskListHeadViewHolder();
            holder.nameTv = projNameTv;
            holder.imageIv = projectIcon;
            SwipeLayout swipeLayout = (SwipeLayout) (v.findViewById(R.id.swipe_activity_row));
            // Headers never swipe; the touch listener that can turn swiping back on is attached
            // only to body rows in fillValues.
            swipeLayout.setSwipeEnabled(false);
            v.setTag(holder);
            v.setTag(TYPE_KEY, TYPE_HEADER);

        }

        return v;
    }

    /**
     * Looks up ActivityObjectID + "_" + AssignmentObjectID (or the
     * ActivityObjectID alone) in the pending set.
     */
    private boolean hasOfflineChanges(BaseTask currentItem) {
        boolean hasOfflineChanges = false;
        // An empty set skips the lookup. For an assignment with activity id 12 and assignment id
        // 34 the key is 12_34; otherwise it is the activity id alone as text. Any exception while
        // building the key, such as a null activity id, leaves the result false.
        if (!hashPendingTask.isEmpty()) {
            try {
                if (currentItem.getAssignmentObjectId() != null) {
                    hasOfflineChanges = hashPendingTask.contains(currentItem.getActivityObjectId() + "_" + currentItem.getAssignmentObjectId());

                } else {
                    hasOfflineChanges = hashPendingTask.contains(currentItem.getActivityObjectId().toString());
                }
            } catch (Exception e) {

            }
        }
        return hasOfflineChanges;
    }

    /*
     * Percent complete calculation. Completed tasks are 100.
     * For Assignment: ActualUnits / (ActualUnits + RemainingUnits), or 0 when
     * both are 0.
     * For Activity: the Percent complete field.
     */
    private String getPercentComplete(BaseTask listItem) {

        // Starts at 0, so a task that fits no branch, or one whose calculation throws, reports 0
        // percent.
        long percentComplete = 0;
        try {
            if (listItem.isCompleted()) {
                percentComplete = 100;
            } else if (listItem.isAssignment()) {
                // Guarding the zero sum keeps the division below from being reached when there are
                // no units at all.
                if ((listItem.getActualUnits() + listItem.getRemainingUnits()) == 0) {
                    percentComplete = 0;
                } else {
                    // With actual units 3.0 and remaining units 1.0 the ratio 0.75 times 100
                    // rounds to 75; the ratio is the share of all units already worked.
                    percentComplete = Math.round((listItem.getActualUnits() / (listItem.getActualUnits() + listItem.getRemainingUnits())) * 100);
                }
            } else if (!listItem.isAssignment()) {
                // The stored field is a fraction, so 0.4 becomes 40 after scaling and rounding.
                percentComplete = Math.round(listItem.getPercentComplete() * 100);
            }
        } catch (Exception e) {
            // On any exception the value keeps whatever it held when the exception occurred and
            // the stack trace is printed.
            e.printStackTrace();
        }

        // Returned as locale formatted text because it only feeds the accessibility description.
        return nf.format(percentComplete);
    }

    @Override
    public void fillValues(int position, View convertView) {

        // Both branches read the holder tag set by generateView, so convertView must have been
        // made for the same row kind as this position.
        final BaseTask listItem = listData.get(position);
        String finishLabel;
        String startLabel;

        if (getItemViewType(position) == TYPE_BODY) {
            TaskListBodyViewHolder holder = (TaskListBodyViewHolder) convertView.getTag();

            // Pending rows get a marker and bold italic name; others are plain bold. A later step
            // may replace this typeface for assigned rows.
            if (hasOfflineChanges(listItem)) {
                holder.pendingSign.setVisibility(View.VISIBLE);
                holder.activityName.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                holder.pendingSign.setVisibility(View.GONE);
                holder.activityName.setTypeface(null, Typeface.BOLD);
            }

            // Bulk edit swaps the discussion icon and remaining duration for the selection
            // checkbox; INVISIBLE keeps their space so the row layout does not shift.
            if (isBulkEditModeActivated) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.discussionIcon.setVisibility(View.INVISIBLE);
                holder.remaining.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.discussionIcon.setVisibility(View.VISIBLE);
                holder.remaining.setVisibility(View.VISIBLE);
            }
            // Setting Activity or Assignment Icon
            if (listItem.isAssignment()) {

                // Assignments and activities get different icons, picked on every bind because
                // recycled views may hold the other one.
                holder.activityIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.assignment));

            } else {
                holder.activityIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.activit));
            }

            // The critical icon is only ever shown when the server version check passes and the
            // task is marked critical.
            if (ServerVersionInfo.isServerVersionEquals21() && listItem.getCritical()) {
                holder.criticalIcon.setVisibility(View.VISIBLE);
            } else {
                holder.criticalIcon.setVisibility(View.GONE);
            }

            // The due icon needs the server version check and a due match from isDueTask, then a
            // status rule from the settings.
            if (ServerVersionInfo.isServerVersionEquals21() && isDueTask(listItem.getStartDate(), listItem.getFinishDate(),listItem.getBlStartDate(), listItem.getBlFinishDate(),
                    listItem.getPlannedStartDate(), listItem.getPlannedFinishDate())) {

                // The status setting narrows which tasks get the icon: In Progress shows it only
                // on started tasks, Not Started only on unstarted ones, and Not Started or In
                // Progress on any task; completed tasks never get it.
                String status = getGlobalApplicationSettingService().getTaskWithStatus();

                if(!listItem.isCompleted() && status.equalsIgnoreCase("In Progress")  && listItem.isStarted()){
                    holder.dueIcon.setVisibility(View.VISIBLE);
                } else if(!listItem.isCompleted() && status.equalsIgnoreCase("Not Started")  && !listItem.isStarted()){
                    holder.dueIcon.setVisibility(View.VISIBLE);
                } else if(!listItem.isCompleted() && status.equalsIgnoreCase("Not Started or In Progress")){
                    holder.dueIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.dueIcon.setVisibility(View.GONE);
                }

            } else {
                holder.dueIcon.setVisibility(View.GONE);
            }

            // Same gating as the due icon, with rules from isOverdueTask; the branches also choose
            // the image.
            if (ServerVersionInfo.isServerVersionEquals21() && isOverdueTask(listItem.getStartDate(), listItem.getFinishDate(),listItem.getBlStartDate(), listItem.getBlFinishDate(),
                    listItem.getPlannedStartDate(), listItem.getPlannedFinishDate())) {
                String status = getGlobalApplicationSettingService().getTaskWithStatus();

                // The In Progress branch leaves the icon's current image as it is and only makes
                // it visible.
                if(!listItem.isCompleted() && status.equalsIgnoreCase("In Progress") && listItem.isStarted()){
                    holder.overdueIcon.setVisibility(View.VISIBLE);
                } else if(!listItem.isCompleted() && status.equalsIgnoreCase("Not Started") && !listItem.isStarted()){
                    holder.overdueIcon.setImageResource(R.drawable.overdue_icon);
                    holder.overdueIcon.setVisibility(View.VISIBLE);
                } else if(!listItem.isCompleted() && status.equalsIgnoreCase("Not Started or In Progress")){
                    if (listItem.isStarted()) {
                        holder.overdueIcon.setImageResource(R.drawable.overdue_orange);
                    }
                    else if (!listItem.isStarted()) {
                        holder.overdueIcon.setImageResource(R.drawable.overdue_icon);
                    }
                    holder.overdueIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.overdueIcon.setVisibility(View.GONE);
                }
            } else {
                holder.overdueIcon.setVisibility(View.GONE);
            }

            // The count text is set even when hidden, so it is ready when bulk edit ends.
            holder.unreadCommentCount.setText(nf.format(listItem.getUnreadCommentCount()));

            // Unread counts show only outside bulk edit and only when nonzero.
            if (!isBulkEditModeActivated && listItem.getUnreadCommentCount() != 0) {
                holder.unreadCommentCount.setVisibility(View.VISIBLE);
            } else {
                holder.unreadCommentCount.setVisibility(View.GONE);
            }

            // Assuming that assigned tasks are present in the list beginning
            if (position <= assignedTasksCount - 1) {
                holder.activityName.setTypeface(Typeface.DEFAULT_BOLD);

            }

            // The settings service is fetched per bind, so a changed setting takes effect on the
            // next redraw.
            BaseApplicationSettingService appSettingSvc = (BaseApplicationSettingService) TeamMemberApplication.getApplicationFactory()
                    .getApplicationSettingsService();

            if (appSettingSvc.displayActivityId()) {
                // With ids enabled the name reads as the id, a spaced dash, then the name.
                holder.activityName.setText(listItem.getActivityId() + " - " + listItem.getActivityName());
            } else {
                holder.activityName.setText(listItem.getActivityName());
            }

            // Project Name
            if (appSettingSvc.displayProjectId() && this.getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
                holder.projectName.setText(listItem.getProjectId() + " - " + listItem.getProjectName());
            } else {
                holder.projectName.setText(listItem.getProjectName());
            }

            // Assignment Remaining Duration
            holder.remaining.setText(TaskRowViewHelper.getLeftTextView(activity, listItem));

            // Start Date
            String startDateLable = TaskRowViewHelper.getRightTextView(activity, listItem, true, dateFormat);
            // A missing label clears the text as well as hiding the view, so the parse further
            // down finds nothing from a previous task and fails instead of reading a stale date.
            if (startDateLable == null) {
                holder.startDate.setText("");
                holder.startDate.setVisibility(View.GONE);
            } else {
                holder.startDate.setText(startDateLable);
                holder.startDate.setVisibility(View.VISIBLE);
            }

            // Finish Date
            String endDateLable = TaskRowViewHelper.getRightTextView(activity, listItem, false, dateFormat);
            if (endDateLable == null) {
                holder.finishDate.setText("");
                holder.finishDate.setVisibility(View.GONE);
            } else {
                holder.finishDate.setText(endDateLable);
                holder.finishDate.setVisibility(View.VISIBLE);
            }

            // ContentDescription values
            // Template for accessibility cases
            StringBuilder contentDescription = new StringBuilder();

            if (appSettingSvc.displayActivityId()) {
                contentDescription.append(MessageFormat.format((String) activity.getText(R.string.activity_id_name), listItem.getActivityId(),
                        listItem.getActivityName()));
            } else {

                contentDescription.append(MessageFormat.format((String) activity.getText(R.string.activity_id), listItem.getActivityName()));

            }
            // Unread Comment Count
            contentDescription.append(",").append(
                    MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), activity.getText(R.string.discussion_count),
                            listItem.getUnreadCommentCount()));
            // Checks for Flagged Item
            if (listItem.isFlagged()) {
                contentDescription.append(",").append((String) activity.getText(R.string.starred_task_only));
            }
            // Project Name
            if (appSettingSvc.displayProjectId()) {
                contentDescription.append(",").append(
                        MessageFormat.format((String) activity.getText(R.string.project_id_name), listItem.getProjectId(), listItem.getProjectName()));
            } else {
                contentDescription.append(",").append(MessageFormat.format((String) activity.getText(R.string.project_id), listItem.getProjectName()));

            }
            // WBS name
            contentDescription.append(",").append(MessageFormat.format((String) activity.getText(R.string.wbs_id), listItem.getWbsName()));
            // Percent Complete
            String percentComplete = getPercentComplete(listItem);
            contentDescription.append(",").append(
                    MessageFormat.format((String) activity.getText(R.string.percent_complete_tag), percentComplete));
            // StartDate and FinishDate
            // accessibility text
            Date startDate = null;
            Date finishDate = null;
            // Dates are spoken in a fixed month, day, year pattern independent of the display
            // format.
            SimpleDateFormat templateFormat = new SimpleDateFormat("MMM d, yyyy");

            // The labels chosen here must match the prefixes the row helper put on the visible
            // text, since they are stripped before parsing.
            try {
                if (listItem.isStarted()) {
                    startLabel = (String) activity.getText(R.string.started) + " : ";
                } else {
                    startLabel = (String) activity.getText(R.string.start_date_prefix);
                }

                if (listItem.isCompleted()) {
                    finishLabel = (String) activity.getText(R.string.finished) + " : ";
                } else {
                    finishLabel = (String) activity.getText(R.string.finish_date_prefix);
                }

                // The displayed text minus its prefix, for example a started label then the date,
                // is parsed back with dateFormat. Both parses share one try, so a failure on the
                // start date also leaves the finish date null.
                startDate = dateFormat.parse(holder.startDate.getText().toString().replace(startLabel, "").trim());
                finishDate = dateFormat.parse(holder.finishDate.getText().toString().replace(finishLabel, "").trim());

            } catch (ParseException e) {
            }
            // Start Date
            if (startDate != null) {
                contentDescription.append(",").append(
                        MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), activity.getText(R.string.start_date_label),
                                templateFormat.format(startDate)));
            }
            // Finish Date
            if (finishDate != null) {
                contentDescription.append(",").append(
                        MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), activity.getText(R.string.finish_date_label),
                                templateFormat.format(finishDate)));
            }

            // Assignment or Activity
            if (listItem.isAssignment()) {
                contentDescription.append(",").append(
                        MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), activity.getText(R.string.task_label),
                                activity.getText(R.string.assignment)));
            } else {
                contentDescription.append(",").append(
                        MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), activity.getText(R.string.task_label),
                                activity.getText(R.string.activity)));
            }
            // Remaining Duration
            contentDescription.append(",").append(
                    MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), activity.getText(R.string.remaining_duration),
                            holder.remaining.getText().toString()));

            // Set after every part is appended, so screen readers get the text for the task bound
            // now, not one from a recycled row.
            convertView.setContentDescription(contentDescription.toString());

            // Set the Image Icons
            TaskRowViewHelper.setImageLayout(activity, listItem, holder.imageLayout, holder.percentageText);

            // The star shows only for flagged tasks that are not completed.
            if (listItem.isFlagged() && !listItem.isCompleted()) {
                (holder.starIcon).setVisibility(View.VISIBLE);
            } else {
                (holder.starIcon).setVisibility(View.INVISIBLE);
            }

            // Membership uses the task's equals method, so the checkbox state survives view
            // recycling as long as the same task stays checked.
            if (checkedList.contains(getItem(position))) {
                (holder.checkBox).setChecked(true);
            } else {
                (holder.checkBox).setChecked(false);
            }
            // A new listener replaces the old one on each bind and captures this bind's position,
            // so a click always refers to the task currently shown.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;
                    if (cb.isChecked()) {
                        checkedList.add((BaseTask) getItem(position));
                    } else {
                        checkedList.remove(getItem(position));
                    }
                    // Invalidating the options menu lets it be rebuilt against the changed
                    // selection.
                    activity.invalidateOptionsMenu();
                }
            });

            // The touch listener replaces any earlier one and runs before the swipe layout handles
            // the gesture.
            holder.swipeLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Swipe only while the drawer is closed and the list is not of completed tasks
                    touchPos = position;
                    // Swiping is allowed only while the start drawer is closed and the list is not
                    // showing completed tasks.
                    if (!activity.getmDrawerLayout().isDrawerOpen(Gravity.START)
                            && !"completed".equals(activity.getActivityTypeString())) {
                        holder.swipeLayout.setSwipeEnabled(true);
                    } else {
                        holder.swipeLayout.setSwipeEnabled(false);
                    }

                    // Returning false leaves the event unconsumed so the swipe layout still
                    // receives the drag.
                    return false;
                }
            });

            // Kept up to date on every bind because the single swipe listener, attached once per
            // holder, reads the row's current position from here.
            holder.position = position;
            SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
                // Set once the drag passes the done icon's width and cleared after every close; it
                // arms the completion in onClose.
                private boolean isOpened = false;
                private boolean isHandleRelese = false;

                @Override
                public void onStartOpen(SwipeLayout layout) {
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    // An open row is closed at once, so rows never stay open and the closing
                    // callback decides the action.
                    layout.close(true);
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // Completion fires only when this row was the last one touched and the drag
                    // went past the threshold. Resetting touchPos first keeps a second close from
                    // completing the task again.
                    if (touchPos == holder.position && isOpened) {
                        touchPos = -1;
                        List<BaseTask> ls = new ArrayList<BaseTask>();
                        ls.add((BaseTask) getItem(holder.position));
                        // The checked items are replaced by this single task before
                        // completeTheActivities runs, so the activity's checked items hold only
                        // this task at that point.
                        activity.setCheckedItems(ls);
                        activity.completeTheActivities();
                    }
                    // Cleared on every close, so a short drag after a completing one does not
                    // complete again.
                    isOpened = false;
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    // The threshold is the done icon's width: with a 96 pixel icon, an offset of
                    // 97 arms completion and 96 does not.
                    int completeEnd = holder.checkCompleted.getWidth();
                    if (leftOffset > completeEnd) {
                        isOpened = true;
                    }
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    // Releasing always closes the row, which leads to onClose where the completion
                    // check runs.
                    layout.close(true);
                }
            };
            // Only the first listener made for a holder is attached; later ones are dropped. That
            // first listener reads holder.position, so it follows the recycled row to its current
            // task.
            if (!holder.swipeListenerAdded) {
                holder.swipeListenerAdded = true;
                holder.swipeLayout.addSwipeListener(swipeListener);
            }

        } else {
            TaskListHeadViewHolder holder = (TaskListHeadViewHolder) convertView.getTag();

            // An entry with a project name but no project id is a project header; otherwise an
            // entry with a WBS name but no WBS object id is a WBS header. If neither matches, the
            // view keeps its previous text and icon.
            if (listItem.getProjectName() != null && listItem.getProjectId() == null) {
                holder.nameTv.setText(listItem.getProjectName());
                holder.imageIv.setBackground(activity.getResources().getDrawable(R.drawable.project));
            } else if (listItem.getWbsName() != null && listItem.getWbsObjectId() == null) {
                holder.nameTv.setText(listItem.getWbsName());
                holder.imageIv.setBackground(activity.getResources().getDrawable(R.drawable.wbs_indicator));
            }
        }

    }

    public void activateBulkEditMode() {
        for (int i = 0; i < this.getCount(); i++) {
            // getChildAt indexes the rows currently on screen, not data positions, and returns
            // null past the last visible child; the null check covers that.
            ViewGroup row = (ViewGroup) activity.getListView().getChildAt(i);
            // The kind tag is an Integer and is unboxed for the comparison, so it relies on every
            // row having been tagged by generateView.
            if (row != null && ((int) (row.getTag(TYPE_KEY))) == TYPE_BODY) {
                CheckBox checkbox = (CheckBox) row.findViewById(R.id.activityCheckbox);
                checkbox.setVisibility(View.VISIBLE);
                ((ImageView)row.findViewById(R.id.discussionIcon)).setVisibility(View.INVISIBLE);
                ((TextView) row.findViewById(R.id.remainingDuration)).setVisibility(View.INVISIBLE);
                ((TextView) row.findViewById(R.id.unreadComments)).setVisibility(View.INVISIBLE);
            }
        }

        // The flag is set after the loop so rows bound later pick up bulk edit through fillValues.
        isBulkEditModeActivated = true;
        // Invalidating the options menu lets it be rebuilt for bulk edit.
        activity.invalidateOptionsMenu();
    }

    public void exitBulkEditMode() {
        for (int i = 0; i < this.getCount(); i++) {
            BaseTask item = listData.get(i);
            ViewGroup row = (ViewGroup) activity.getListView().getChildAt(i);
            // Only visible body rows are reset here; rows bound later are drawn from the cleared
            // flag and the emptied checked list.
            if (row != null && ((int) (row.getTag(TYPE_KEY))) == TYPE_BODY) {
                ((CheckBox) row.findViewById(R.id.activityCheckbox)).setVisibility(View.INVISIBLE);
                ((CheckBox) row.findViewById(R.id.activityCheckbox)).setChecked(false);
                ((ImageView) row.findViewById(R.id.discussionIcon)).setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.remainingDuration)).setVisibility(View.VISIBLE);
            }
        }
        // Clearing the list means no checkbox draws as checked when rows are bound again.
        checkedList.clear();

        // Cleared after the list, so rows drawn from now on show normal controls with nothing
        // selected.
        isBulkEditModeActivated = false;
        activity.invalidateOptionsMenu();
    }

    public boolean isBulkEditModeActivated() {
        return isBulkEditModeActivated;
    }

    public void setAssignedTasksCount(int assignedTasksCount) {
        // fillValues draws the first this many rows in bold; a value of 0 bolds none.
        this.assignedTasksCount = assignedTasksCount;
    }

    /**
     * Cached views of a header row, made in generateView and read in fillValues.
     */
    static class TaskListHeadViewHolder {
        TextView nameTv;
        ImageView imageIv;
    }

    /**
     * Cached views of a task row; position is rewritten on every bind, and swipeListenerAdded
     * keeps a recycled row from collecting more than one swipe listener.
     */
    static class TaskListBodyViewHolder {
        TextView activityName;
        TextView projectName;
        TextView percentageText;
        TextView remaining;
        TextView finishDate;
        TextView startDate;
        TextView unreadCommentCount;
        ImageView activityIcon;
        View starIcon;
        CheckBox checkBox;
        LinearLayout imageLayout;
        ImageView discussionIcon;
        TextView pendingSign;
        SwipeLayout swipeLayout;
        ImageView checkCompleted;
        ImageView overdueIcon;
        ImageView criticalIcon;
        ImageView dueIcon;
        int position;
        boolean swipeListenerAdded;
    }

    /**
     * Same as getItem but typed as BaseTask, so callers need no cast.
     */
    public BaseTask getItemData(int position) {
        return listData.get(position);
    }

    /**
     * Protected so subclasses can supply a different factory; getFeatureManager and
     * getGlobalApplicationSettingService both go through it.
     */
    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getApplicationFactory();
    }

    private FeatureManager getFeatureManager() {
        return this.getApplicationFactory().getFeatureManager();
    }

    protected BaseGlobalApplicationSetting getGlobalApplicationSettingService() {
        // The cast assumes the factory returns a BaseGlobalApplicationSetting.
        return (BaseGlobalApplicationSetting) this.getApplicationFactory().getGlobalApplicationSettingService();
    }

    /**
     * Decides whether a task is due by picking a task date from the first setting, a comparison
     * date from the third, and applying the operator named in the second. Any date that stays null
     * makes the answer false.
     */
    public boolean isDueTask(Date startDate, Date finishDate,Date BLProjectStartDate,Date BLProjectFinishDate,Date plannedStartDate,Date plannedFinishDate) {
        boolean isCurrentDateDue=false;
        boolean isDue=false;
        Date dueFieldDate1 = null,dueFieldDate3 = null;
        // The rule settings are read again on each call, so a changed rule affects the next bind.
        String dueField1 = getGlobalApplicationSettingService().getDueField1();
        String dueField2 = getGlobalApplicationSettingService().getDueField2();
        String dueField3 = getGlobalApplicationSettingService().getDueField3();
        String dueField3SpinnerValue = "0",dueField3CustomDateValue = "" ;
        // The day offset defaults to 0 when the setting is missing or already 0.
        if(getGlobalApplicationSettingService().getDueField3CurrentDateSpinner()!=null && !getGlobalApplicationSettingService().getDueField3CurrentDateSpinner().equals("0")) {
            dueField3SpinnerValue = getGlobalApplicationSettingService().getDueField3CurrentDateSpinner();
        }
        if(getGlobalApplicationSettingService().getDueField3CustomDate()!=null && !getGlobalApplicationSettingService().getDueField3CustomDate().equals("")) {
            dueField3CustomDateValue = getGlobalApplicationSettingService().getDueField3CustomDate();
        }

        // Only start or finish can be chosen as the task date; any other value leaves it null and
        // the result false.
        if(dueField1.equalsIgnoreCase("Start Date")) {
            dueFieldDate1 = startDate;
        }else if(dueField1.equalsIgnoreCase("Finish Date")){
            dueFieldDate1 = finishDate;
        }

        // Current Date also switches the comparison to whole days in isDueActivity.
        if(dueField3.equalsIgnoreCase("Current Date")) {
            isCurrentDateDue = true;

            // Formatting today as dd-MM-yyyy and parsing it back drops the time of day, leaving
            // midnight of today.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            Date cDate = Calendar.getInstance().getTime();
            String currentDate=df.format(cDate);
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(df.parse(currentDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The offset counts days from that midnight: a setting of 3 gives midnight three days
            // ahead, and a negative one moves back. A value that is not an integer makes parseInt
            // throw NumberFormatException out of this method.
            c.add(Calendar.DATE, Integer.parseInt(dueField3SpinnerValue));
            Date resultDate = new Date( c.getTimeInMillis() );
            dueFieldDate3=resultDate;

        }else if(dueField3.equalsIgnoreCase("Custom Date")) {
            try {
                // A custom date is stored as year-month-day, a literal T, then hours, minutes and
                // seconds; a parse failure leaves the comparison date null and the result false.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                dueFieldDate3 = sdf.parse(dueField3CustomDateValue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(dueField3.equalsIgnoreCase("BL Project Start")) {
            // Baseline dates fall back to the task's own start or finish when the task has none,
            // so the rule still yields an answer.
            if(BLProjectStartDate == null){
                dueFieldDate3 = startDate;
            }else {
                dueFieldDate3 = BLProjectStartDate;
            }
        }else if(dueField3.equalsIgnoreCase("BL Project finish")) {
            if(BLProjectFinishDate == null) {
                dueFieldDate3 = finishDate;
            }else{
                dueFieldDate3 = BLProjectFinishDate;
            }
        }else if(dueField3.equalsIgnoreCase("Planned Start")) {
            dueFieldDate3 = plannedStartDate;
        }else if(dueField3.equalsIgnoreCase("Planned Finish")) {
            dueFieldDate3 = plannedFinishDate;
        }

        // The null checks come first, so isDueActivity is only reached with two real dates.
        isDue=dueFieldDate1 != null && dueFieldDate3 != null && isDueActivity(dueFieldDate1,dueField2,dueFieldDate3,isCurrentDateDue);
        return isDue;
    }

    /**
     * Applies the operator named by dueField2 to the two dates. Unknown operator text leaves the
     * result false.
     */
    public boolean isDueActivity(Date dueField1,String dueField2,Date dueField3,boolean isCurrentDateDue) {
        boolean isDue = false;
        // In day mode both dates become yyyyMMdd strings, whose text order matches date order for
        // four digit years, so two times on the same day compare equal.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
        // Operator text is matched exactly, including case, unlike the field names in isDueTask
        // which ignore case.
        switch (dueField2)
        {
            case "equal to":
                if(isCurrentDateDue) {
                    if (sdf.format(dueField1).compareTo(sdf.format(dueField3)) == 0) {
                        isDue = true;
                    } else {
                        isDue = false;
                    }
                }else{
                    // Outside day mode the comparison is to the millisecond, so equal to only
                    // matches identical timestamps.
                    if ((dueField1).compareTo((dueField3)) == 0) {
                        isDue = true;
                    } else {
                        isDue = false;
                    }
                }
            break;
            case "is greater than":
                if(isCurrentDateDue) {
                    if (sdf.format(dueField1).compareTo(sdf.format(dueField3)) > 0) {
                        isDue = true;
                    } else {
                        isDue = false;
                    }
                }else{
                    if (dueField1.compareTo(dueField3) > 0) {
                        isDue = true;
                    } else {
                        isDue = false;
                    }
                }
            break;
            case "is greater than or equals":
                if(isCurrentDateDue) {
                    if (sdf.format(dueField1).compareTo(sdf.format(dueField3)) > 0 || sdf.format(dueField1).compareTo(sdf.format(dueField3)) == 0) {
                        isDue = true;
                    } else {
                        isDue = false;
                    }
                }else{
                    if (dueField1.compareTo(dueField3) > 0 || dueField1.compareTo(dueField3) == 0) {
                        isDue = true;
                    } else {
                        isDue = false;
                    }
                }
            break;
            case "is less than":
                if(isCurrentDateDue) {
                    if (sdf.format(dueField1).compareTo(sdf.format(dueField3)) < 0) {
                        isDue = true;
                    } else {
                        isDue = false;
                    }
                }else{
                    if (dueField1.compareTo(dueField3) < 0) {
                        isDue = true;
                    } else {
                        isDue = false;
                    }
                }
            break;
            case "is less than or equals":
                if(isCurrentDateDue) {
                    if (sdf.format(dueField1).compareTo(sdf.format(dueField3)) < 0 || sdf.format(dueField1).compareTo(sdf.format(dueField3)) == 0) {
                        isDue = true;
                    } else {
                        isDue = false;
                    }
                }else{
                    if (dueField1.compareTo(dueField3) < 0 || dueField1.compareTo(dueField3) == 0) {
                        isDue = true;
                    } else {
                        isDue = false;
                    }
                }
            break;
            default:break;
        }
        return isDue;
    }

    /**
     * Works like isDueTask but reads the overdue rule settings; the same fallbacks apply, and a
     * null date makes the result false.
     */
    public boolean isOverdueTask(Date startDate, Date finishDate,Date BLProjectStartDate,Date BLProjectFinishDate,Date plannedStartDate,Date plannedFinishDate) {
        boolean isCurrentDateOverDue=false;
        boolean isOverdue=false;
        Date overdueFieldDate1 = null,overdueFieldDate3 = null;
        String overdueField1 = getGlobalApplicationSettingService().getOverdueField1();
        String overdueField2 = getGlobalApplicationSettingService().getOverdueField2();
        String overdueField3 = getGlobalApplicationSettingService().getOverdueField3();
        String overdueField3SpinnerValue = "0",overdueField3CustomDateValue = "" ;
        // The day offset defaults to 0 when the setting is missing or already 0.
        if(getGlobalApplicationSettingService().getOverdueField3CurrentDateSpinner()!=null && !getGlobalApplicationSettingService().getOverdueField3CurrentDateSpinner().equals("0")) {
            overdueField3SpinnerValue = getGlobalApplicationSettingService().getOverdueField3CurrentDateSpinner();
        }
        if(getGlobalApplicationSettingService().getOverdueField3CustomDate()!=null && !getGlobalApplicationSettingService().getOverdueField3CustomDate().equals("")) {
            overdueField3CustomDateValue = getGlobalApplicationSettingService().getOverdueField3CustomDate();
        }

        // Only start or finish can be chosen as the task date; any other value leaves it null and
        // the result false.
        if(overdueField1.equalsIgnoreCase("Start Date")) {
            overdueFieldDate1 = startDate;
        }else if(overdueField1.equalsIgnoreCase("Finish Date")){
            overdueFieldDate1 = finishDate;
        }

        if(overdueField3.equalsIgnoreCase("Current Date")) {
            isCurrentDateOverDue = true;

            // The format and parse round trip drops the time of day, so the offset below counts
            // from today's midnight.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            Date cDate = Calendar.getInstance().getTime();
            String currentDate=df.format(cDate);
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(df.parse(currentDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A setting of 2 gives midnight two days ahead; a value that is not an integer makes
            // parseInt throw.
            c.add(Calendar.DATE, Integer.parseInt(overdueField3SpinnerValue));
            Date resultDate = new Date( c.getTimeInMillis() );
            overdueFieldDate3=resultDate;

        }else if(overdueField3.equalsIgnoreCase("Custom Date")) {
            // Same stored pattern as the due custom date; a parse failure leaves the date null and
            // the result false.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                overdueFieldDate3=sdf.parse(overdueField3CustomDateValue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(overdueField3.equalsIgnoreCase("BL Project Start")) {
            // Baseline dates fall back to the task's own start or finish when missing.
            if(BLProjectStartDate == null){
                overdueFieldDate3 = startDate;
            }else {
                overdueFieldDate3 = BLProjectStartDate;
            }
        }else if(overdueField3.equalsIgnoreCase("BL Project finish")) {
            if(BLProjectFinishDate == null) {
                overdueFieldDate3 = finishDate;
            }else{
                overdueFieldDate3 = BLProjectFinishDate;
            }
        }else if(overdueField3.equalsIgnoreCase("Planned Start")) {
            overdueFieldDate3 = plannedStartDate;
        }else if(overdueField3.equalsIgnoreCase("Planned Finish")) {
            overdueFieldDate3 = plannedFinishDate;
        }

        // The null checks come first, so isOverdueActivity is only reached with two real dates.
        isOverdue = overdueFieldDate1 != null && overdueFieldDate3 != null && isOverdueActivity(overdueFieldDate1,overdueField2,overdueFieldDate3,isCurrentDateOverDue);
        return isOverdue;
    }

    /**
     * Same operator table as isDueActivity; operator text with no matching case leaves the result
     * false.
     */
    public boolean isOverdueActivity(Date overdueFieldDate1, String overdueField2, Date overdueFieldDate3, boolean isCurrentDateOverDue) {
        boolean isOverdue = false;
        // Day mode compares yyyyMMdd strings, so times within one day count as equal.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
        switch (overdueField2)
        {
            case "equal to":
                if(isCurrentDateOverDue) {
                    if (sdf.format(overdueFieldDate1).compareTo(sdf.format(overdueFieldDate3)) == 0) {
                        isOverdue = true;
                    } else {
                        isOverdue = false;
                    }
                }else{
                    // Outside day mode the dates are compared to the millisecond.
                    if ((overdueFieldDate1).compareTo((overdueFieldDate3)) == 0) {
                        isOverdue = true;
                    } else {
                        isOverdue = false;
                    }
                }
                break;
            case "is greater than":
                if(isCurrentDateOverDue) {
                    if (sdf.format(overdueFieldDate1).compareTo(sdf.format(overdueFieldDate3)) > 0) {
                        isOverdue = true;
                    } else {
                        isOverdue = false;
                    }
                }else{
                    if (overdueFieldDate1.compareTo(overdueFieldDate3) > 0) {
                        isOverdue = true;
                    } else {
                        isOverdue = false;
                    }
                }
                break;
            case "is greater than or equals":
                if(isCurrentDateOverDue) {
                    if (sdf.format(overdueFieldDate1).compareTo(sdf.format(overdueFieldDate3)) > 0 || sdf.format(overdueFieldDate1).compareTo(sdf.format(overdueFieldDate3)) == 0) {
                        isOverdue = true;
                    } else {
                        isOverdue = false;
                    }
                }else{
                    if (overdueFieldDate1.compareTo(overdueFieldDate3) > 0 || overdueFieldDate1.compareTo(overdueFieldDate3) == 0) {
                        isOverdue = true;
                    } else {
                        isOverdue = false;
                    }
                }
                break;
            case "is less than":
                if(isCurrentDateOverDue) {
                    if (sdf.format(overdueFieldDate1).compareTo(sdf.format(overdueFieldDate3)) < 0) {
                        isOverdue = true;
                    } else {
                        isOverdue = false;
                    }
                }else{
                    if (overdueFieldDate1.compareTo(overdueFieldDate3) < 0) {
                        isOverdue = true;
                    } else {
                        isOverdue = false;
                    }
                }
                break;
            case "is less than or equals":
                if(isCurrentDateOverDue) {
                    if (sdf.format(overdueFieldDate1).compareTo(sdf.format(overdueFieldDate3)) < 0 || sdf.format(overdueFieldDate1).compareTo(sdf.format(overdueFieldDate3)) == 0) {
                        isOverdue = true;
                    } else {
                        isOverdue = false;
                    }
                }else{
                    if (overdueFieldDate1.compareTo(overdueFieldDate3) < 0 || overdueFieldDate1.compareTo(overdueFieldDate3) == 0) {
                        isOverdue = true;
                    } else {
                        isOverdue = false;
                    }
                }
                break;
        }
        return isOverdue;
    }
}
