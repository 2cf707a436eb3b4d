/*
 * Supplies a RejectedListActivitiesActivity with a swipeable list that mixes header rows with task
 * rows. Any BaseTask whose object id is null is treated as a non-clickable header. The map
 * constructor flattens project groups into one list with a blank header task before each group,
 * while the list constructor uses the given list as it is. generateView builds a row and its view
 * holder, and fillValues binds text, icons, pending-change styling, checkbox state and an
 * accessibility description. Dragging a task row from the left edge past the done image's width,
 * then letting it close, asks the activity to complete that one task. Bulk edit mode shows
 * checkboxes on the visible rows.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.beans.TaskRowViewHelper;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.swipe.SwipeLayout;
import com.oracle.pgbu.teammember.swipe.adapters.BaseSwipeAdapter;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Both row types share the same swipe layout id, so BaseSwipeAdapter can find the swipe layout in
 * either kind of row.
 */
public class RejectedTaskListAdapter extends BaseSwipeAdapter {

    private LayoutInflater m_inflater = null;
    private boolean isBulkEditModeActivated;
    /**
     * Position of the row whose swipe last started, or -1 when no swipe is pending; onStartOpen
     * sets it and onClose clears it after triggering completion.
     */
    private int m_TouchPos = -1;
    private List<BaseTask> m_listData = new ArrayList<BaseTask>();
    private Set<Integer> headerPositions = new HashSet<Integer>();
    /**
     * Rows at positions below this count get the default bold typeface; with a count of 3,
     * positions 0 to 2 are affected, and with 0 no row is.
     */
    private int assignedTasksCount;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BODY = 1;
    private com.oracle.pgbu.teammember.activities.RejectedListActivitiesActivity activity;
    /**
     * Key for a second view tag holding the row type; the bulk edit methods read it to skip header
     * rows among the visible children.
     */
    private static final int TYPE_KEY = R.id.row_type;
    /**
     * Starts as whatever the activity's getCheckedItems returns; fillValues reads it to set
     * checkboxes, and exitBulkEditMode clears it.
     */
    private List<BaseTask> checkedList = new ArrayList<BaseTask>();
    private DateFormat dateFormat ;
    /**
     * Keys of tasks with pending offline changes, in the form activityObjectId_assignmentObjectId
     * for assignments or the activity object id alone otherwise.
     */
    private HashSet<String> hashPendingTask;

    /**
     * Uses the caller's list directly, with no headers inserted; any entry with a null object id
     * in it still renders as a header.
     */
    public RejectedTaskListAdapter(Activity act, List<BaseTask> data2, Boolean b, DateFormat dateFormat, HashSet<String> pendingActivityId) {
        this.dateFormat = dateFormat;
        activity = (com.oracle.pgbu.teammember.activities.RejectedListActivitiesActivity) act;
        m_listData = data2;
        m_inflater = (LayoutInflater) activity
                           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedList = activity.getCheckedItems();
        hashPendingTask = pendingActivityId;
    }

    /**
     * Builds a flat list of one header per project key followed by that project's tasks. Because
     * the keys are sorted first, keys B and A give headerA, A's tasks, headerB, B's tasks.
     */
    public RejectedTaskListAdapter(Activity act, Map<String, List<BaseTask>> data, Boolean b, DateFormat dateFormat, HashSet<String> pendingActivityId) {
        this.dateFormat = dateFormat;
        activity = (com.oracle.pgbu.teammember.activities.RejectedListActivitiesActivity) act;
        m_inflater = (LayoutInflater) activity
                           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<String> projectNameList = new ArrayList<String>();
        for (String key : data.keySet())
            projectNameList.add(key);
        // Sorting the key copy fixes the group order independently of the map's own iteration
        // order.
        Collections.sort(projectNameList);
        for (String projectName : projectNameList) {
            // The header is a fresh BaseTask carrying only a project name, so getItemViewType
            // treats it as a header whenever its object id is null.
            BaseTask emptyBean = new BaseTask();
            // Takes the display name from the group's first task, so each list in the map must be
            // non-empty or get(0) throws.
            emptyBean.setProjectName(data.get(projectName).get(0).getProjectName());
            m_listData.add(emptyBean);
            for (BaseTask task : data.get(projectName)) {
                m_listData.add(task);
            }

        }
        checkedList = activity.getCheckedItems();
        hashPendingTask = pendingActivityId;
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged itself.
     */
    public void setListData(List<BaseTask> listData) {
        this.m_listData = listData;
    }

    /**
     * Replaces the set that hasOfflineChanges checks, so rows bound afterwards pick up the new
     * pending state.
     */
    public void setPendingMap(HashSet<String> mFile) {
        this.hashPendingTask = mFile;
    }

    public List<BaseTask> getCheckedList() {
        return checkedList;
    }

    public void setCheckedList(List<BaseTask> checkedList) {
        this.checkedList = checkedList;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report disabled, so the list does not treat them as clickable.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public int getItemViewType(int position) {
        // The only test for a header is a null object id, which is the state of the blank beans
        // the map constructor inserts.
        return m_listData.get(position).getObjectId() == null ? TYPE_HEADER : TYPE_BODY;
    }

    @Override
    public int getViewTypeCount() {
        return 2; // TYPE_HEADER, TYPE_BODY
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        return m_listData != null ? m_listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return m_listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_activity_row;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v;
        if (getItemViewType(position) == TYPE_BODY) {
            v = m_inflater.inflate(R.layout.activity_list_row, null);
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
            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_activity_row);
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
            holder.discussionIcon = discussionIcon;
            holder.pendingSign = pendingSign;
            holder.swipeLayout = swipeLayout;
            holder.checkCompleted = checkCompleted;
            // Two tags are set: the holder for fillValues, and the row type under TYPE_KEY for
            // activateBulkEditMode and exitBulkEditMode.
            v.setTag(holder);
            v.setTag(TYPE_KEY, TYPE_BODY);
            // The swipe's bottom layer is sized to half the screen width, so a 1080-pixel-wide
            // display gives a 540-pixel area.
            RelativeLayout bottomLayout = (RelativeLayout) swipeLayout.getCurrentBottomView();
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            bottomLayout.getLayoutParams().width = size.x / 2;
            // LayDown keeps the bottom view still while the top slides, and the drag starts from
            // the left edge.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.setDragEdge(SwipeLayout.DragEdge.Left);
        } else {
            v = m_inflater.inflate(R.layout.activity_list_header, null);
            TextView tv = (TextView) v.findViewById(R.id.actHeaderName);
            ImageView imageIv = (ImageView) v.findViewById(R.id.actHeaderIcon);
            TaskListHeadViewHolder holder = new TaskListHeadViewHolder();
            holder.tv = tv;
            holder.imageIv = imageIv;
            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_activity_row);
            // Header rows share the swipe layout id but cannot be swiped.
            swipeLayout.setSwipeEnabled(false);
            v.setTag(holder);
            v.setTag(TYPE_KEY, TYPE_HEADER);
        }
        return v;
    }

    /**
     * Builds the key the same way the pending set stores it: activity 12 with assignment 7 gives
     * "12_7", and activity 12 with no assignment gives "12". An empty set short-circuits to false,
     * and any exception, such as a null activity id, leaves the result false.
     */
    private boolean hasOfflineChanges(BaseTask data) {
        boolean offline = false;
        if (!hashPendingTask.isEmpty()) {
            try {
                if (data.getAssignmentObjectId() != null) {
                    offline = hashPendingTask.contains(data.getActivityObjectId() + "_" + data.getAssignmentObjectId());
                } else {
                    offline = hashPendingTask.contains(data.getActivityObjectId().toString());
                }
            } catch (Exception ex) {}
        }
        return offline;
    }

    /**
     * Returns a whole-number percent as text. Completed tasks give 100. Assignments use actual
     * divided by actual plus remaining units, so 3 and 1 give 75. Activities scale a stored
     * fraction, so 0.456 gives 46. Any exception prints a stack trace and leaves the value at 0.
     */
    private String getPercentComplete(BaseTask data) {
        long percent = 0;
        try {
            if (data.isCompleted()) {
                percent = 100;
            } else if (data.isAssignment()) {
                // When actual and remaining units are both zero, the result is set to 0 to avoid
                // dividing by zero.
                if (data.getActualUnits().doubleValue() + data.getRemainingUnits().doubleValue() == 0) {
                    percent = 0;
                } else {
                    percent =
                        Math.round(data.getActualUnits().doubleValue()
                                   / (data.getActualUnits().doubleValue() + data.getRemainingUnits().doubleValue()) * 100);
                }
            } else if (!data.isAssignment()) {
                percent = Math.round(data.getPercentComplete().doubleValue() * 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Long.toString(percent);
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // Binds the row at this position; the view holder type must match the type generateView
        // chose for it.
        final BaseTask data = m_listData.get(position);
        if (getItemViewType(position) == TYPE_BODY) {
            final TaskListBodyViewHolder viewHolder = (TaskListBodyViewHolder) convertView.getTag();
            // Rows with pending offline changes show the pending sign and a bold italic name, and
            // other rows show a plain bold name. Both branches set every value because rows are
            // reused.
            boolean pendingCheck = hasOfflineChanges(data);
            if (pendingCheck) {
                viewHolder.pendingSign.setVisibility(View.VISIBLE);
                viewHolder.activityName.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                viewHolder.pendingSign.setVisibility(View.GONE);
                viewHolder.activityName.setTypeface(null, Typeface.BOLD);
            }
            // Bulk edit mode swaps the discussion icon and remaining duration for the checkbox,
            // matching what activateBulkEditMode does to rows already on screen.
            if (isBulkEditModeActivated) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.discussionIcon.setVisibility(View.INVISIBLE);
                viewHolder.remaining.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
                viewHolder.discussionIcon.setVisibility(View.VISIBLE);
                viewHolder.remaining.setVisibility(View.VISIBLE);
            }
            if (data.isAssignment()) {
                viewHolder.activityIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.assignment));
            } else {
                viewHolder.activityIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.activit));
            }
            viewHolder.unreadCommentCount.setText(String.valueOf(data.getUnreadCommentCount()));
            // A zero unread count hides the badge instead of showing 0.
            if (data.getUnreadCommentCount() == 0) {
                viewHolder.unreadCommentCount.setVisibility(View.GONE);
            } else {
                viewHolder.unreadCommentCount.setVisibility(View.VISIBLE);
            }
            // Runs after the pending styling, so a row inside the assigned count gets DEFAULT_BOLD
            // even if it has pending changes.
            if (position <= (assignedTasksCount - 1)) {
                viewHolder.activityName.setTypeface(Typeface.DEFAULT_BOLD);
            }
            BaseApplicationSettingService appSettingSvc =
                (BaseApplicationSettingService) TeamMemberApplication.getApplicationFactory().getApplicationSettingsService();
            if (appSettingSvc.displayActivityId()) {
                viewHolder.activityName.setText(data.getActivityId() + " - " + data.getActivityName());
            } else {
                viewHolder.activityName.setText(data.getActivityName());
            }
            // Project id is prefixed only when the setting is on and the feature manager supports
            // DISPLAY_PROJECT_ID.
            if (appSettingSvc.displayProjectId() &&
                getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
                viewHolder.projectName.setText(data.getProjectId() + " - " + data.getProjectName());
            } else {
                viewHolder.projectName.setText(data.getProjectName());
            }
            viewHolder.remaining.setText(TaskRowViewHelper.getLeftTextView(activity, data));
            String strStartDate = TaskRowViewHelper.getRightTextView(activity, data, true, dateFormat);
            // A null date string hides the view, and the text is cleared so the content
            // description parsing below sees an empty string.
            if (strStartDate == null) {
                viewHolder.startDate.setText("");
                viewHolder.startDate.setVisibility(View.GONE);
            } else {
                viewHolder.startDate.setText(strStartDate);
                viewHolder.startDate.setVisibility(View.VISIBLE);
            }
            String strEndDate = TaskRowViewHelper.getRightTextView(activity, data, false, dateFormat);
            if (strEndDate == null) {
                viewHolder.finishDate.setText("");
                viewHolder.finishDate.setVisibility(View.GONE);
            } else {
                viewHolder.finishDate.setText(strEndDate);
                viewHolder.finishDate.setVisibility(View.VISIBLE);
            }
            // Builds the spoken description as comma-separated parts: name, unread count, star,
            // project, WBS, percent, dates, task kind and remaining duration.
            StringBuilder cd = new StringBuilder();
            if (appSettingSvc.displayActivityId()) {
                cd.append(MessageFormat.format((String) activity.getText(R.string.activity_id_name),
                                               data.getActivityId(), data.getActivityName()));
            } else {
                cd.append(MessageFormat.format((String) activity.getText(R.string.activity_id),
                                               data.getActivityName()));
            }
            cd.append(",").append(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag),
                                                       activity.getText(R.string.discussion_count),
                                                       data.getUnreadCommentCount()));
            if (data.isFlagged()) {
                cd.append(",").append((String) activity.getText(R.string.starred_task_only));
            }
            if (appSettingSvc.displayProjectId()) {
                cd.append(",").append(MessageFormat.format((String) activity.getText(R.string.project_id_name),
                                                           data.getProjectId(), data.getProjectName()));
            } else {
                cd.append(",").append(MessageFormat.format((String) activity.getText(R.string.project_id),
                                                           data.getProjectName()));
            }
            cd.append(",").append(MessageFormat.format((String) activity.getText(R.string.wbs_id),
                                                       data.getWbsName()));
            String percentComplete = getPercentComplete(data);
            cd.append(",").append(MessageFormat.format((String) activity.getText(R.string.percent_complete_tag),
                                                       percentComplete));
            Date startDate = null;
            Date endDate = null;
            // Parsed dates are spoken in a fixed pattern of abbreviated month, day and four-digit
            // year, whatever display format dateFormat uses.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
            // Recovers the dates by taking the displayed text, removing the start_date_prefix
            // string and parsing with the row dateFormat. Both parses share one try, so a failure
            // on the start date also leaves the end date null. Empty text from a hidden date fails
            // to parse and is skipped.
            try {
                String strStartDateModified=viewHolder.startDate.getText().toString().replace((CharSequence) activity.getText(R.string.start_date_prefix), "");
                startDate = dateFormat.parse(strStartDateModified);
                String endDateModified=viewHolder.finishDate.getText().toString().replace((CharSequence) activity.getText(R.string.start_date_prefix), "");
                endDate = dateFormat.parse(endDateModified);

            } catch (ParseException pe) {
                // ignore bad date format; it should not cause the app to crash
            }
            if (startDate != null) {
                cd.append(",").append(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag),
                                                           activity.getText(R.string.start_date_label),
                                                           sdf.format(startDate)));
            }
            if (endDate != null) {
                cd.append(",").append(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag),
                                                           activity.getText(R.string.finish_date_label),
                                                           sdf.format(endDate)));
            }
            if (data.isAssignment()) {
                cd.append(",").append(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag),
                                                           activity.getText(R.string.task_label),
                                                           activity.getText(R.string.assignment)));
            } else {
                cd.append(",").append(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag),
                                                           activity.getText(R.string.task_label),
                                                           activity.getText(R.string.activity)));
            }
            cd.append(",").append(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag),
                                                       activity.getText(R.string.remaining_duration),
                                                       viewHolder.remaining.getText().toString()));
            convertView.setContentDescription(cd.toString());
            // TaskRowViewHelper fills the progress image area and the percentage text from the
            // task.
            TaskRowViewHelper.setImageLayout(activity, data, viewHolder.imageLayout, viewHolder.percentageText);
            boolean isStared = data.isFlagged();
            // The star shows only for flagged tasks that are not yet completed.
            if (isStared && !data.isCompleted()) {
                viewHolder.starIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.starIcon.setVisibility(View.INVISIBLE);
            }
            // Checkbox state comes from membership in checkedList, which depends on BaseTask's
            // equals.
            if (checkedList.contains(getItem(position))) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // The swipe listener is attached only once per holder and reads boundPosition when it
            // fires, so storing the current position on every bind keeps a reused row pointing at
            // the task it now shows.
            viewHolder.boundPosition = position;
            // Without this guard, each rebind of a reused view would stack another listener and
            // complete the task more than once.
            boolean firstBind = !viewHolder.hasSwipeListener;
            viewHolder.hasSwipeListener = true;
            if (firstBind) viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

                // Set when the drag passes the done image's width and reset on every close, so
                // only a far enough drag counts.
                private boolean isOpened = false;
                private boolean isHandleRelese = false;

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Records which row began opening, so onClose can confirm the same row is
                    // closing.
                    m_TouchPos = viewHolder.boundPosition;
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    // A fully opened row is closed at once, so the swipe acts as a gesture and the
                    // row never stays open.
                    layout.close(true);
                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // Completion needs both the same row and a drag past the threshold. With a
                    // 120-pixel done image, a 150-pixel drag sets isOpened, and on close the
                    // activity's checked items are replaced by this single task before
                    // completeTheActivities runs.
                    if (m_TouchPos == viewHolder.boundPosition && isOpened) {
                        m_TouchPos = -1;
                        List<BaseTask> checkedItems = new ArrayList<BaseTask>();
                        checkedItems.add((BaseTask) getItem(viewHolder.boundPosition));
                        activity.setCheckedItems(checkedItems);
                        activity.completeTheActivities();
                    }
                    isOpened = false;
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    // The done image's current width is the threshold, so it depends on that image
                    // having been laid out.
                    int completeEnd = viewHolder.checkCompleted.getWidth();
                    if (leftOffset > completeEnd) {
                        isOpened = true;
                    }
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    // Releasing the finger always animates the row closed, which leads to onClose
                    // and the completion check.
                    layout.close(true);
                }
            });
        } else {
            // Header beans with a project name and no project id show as project headers;
            // otherwise a WBS name with no WBS object id shows as a WBS header.
            final TaskListHeadViewHolder viewHolder = (TaskListHeadViewHolder) convertView.getTag();
            if (data.getProjectName() != null && data.getProjectId() == null) {
                viewHolder.tv.setText(data.getProjectName());
                viewHolder.imageIv.setBackground(activity.getResources().getDrawable(R.drawable.project));
            } else if (data.getWbsName() != null && data.getWbsObjectId() == null) {
                viewHolder.tv.setText(data.getWbsName());
                viewHolder.imageIv.setBackground(activity.getResources().getDrawable(R.drawable.wbs_indicator));
            }
        }
    }

    /**
     * Caches row views for fillValues, plus the bound position and a flag recording that the swipe
     * listener has been attached.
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
        ImageView checkCompleted;
        CheckBox checkBox;
        LinearLayout imageLayout;
        ImageView discussionIcon;
        TextView pendingSign;
        SwipeLayout swipeLayout;
        int boundPosition;
        boolean hasSwipeListener;
    }

    static class TaskListHeadViewHolder {
        TextView tv;
        ImageView imageIv;
    }


    /**
     * Walks the list view's children rather than adapter positions; getChildAt returns null past
     * the visible rows, and those rows are skipped. The flag set afterwards makes rows bound later
     * match. invalidateOptionsMenu lets the activity rebuild its menu for this mode.
     */
    public void activateBulkEditMode() {
        for (int i = 0; i < getCount(); i++) {
            ViewGroup parentView = (ViewGroup) activity.getListView().getChildAt(i);
            if (parentView != null && (Integer) parentView.getTag(R.id.row_type) == TYPE_BODY) {
                CheckBox cb = ((CheckBox) parentView.findViewById(R.id.activityCheckbox));
                cb.setVisibility(View.VISIBLE);
                ((ImageView) parentView.findViewById(R.id.discussionIcon)).setVisibility(View.INVISIBLE);
                ((TextView) parentView.findViewById(R.id.remainingDuration)).setVisibility(View.INVISIBLE);
            }
        }
        isBulkEditModeActivated = true;
        activity.invalidateOptionsMenu();
    }

    /**
     * Reverses activateBulkEditMode on visible task rows, also unchecking them, then clears
     * checkedList so rows bound later show unchecked.
     */
    public void exitBulkEditMode() {
        for (int i = 0; i < getCount(); i++) {
            ViewGroup parentView = (ViewGroup) activity.getListView().getChildAt(i);
            if (parentView != null && (Integer) parentView.getTag(R.id.row_type) == TYPE_BODY) {
                CheckBox cb = ((CheckBox) parentView.findViewById(R.id.activityCheckbox));
                cb.setVisibility(View.INVISIBLE);
                ((CheckBox) parentView.findViewById(R.id.activityCheckbox)).setChecked(false);
                ((ImageView) parentView.findViewById(R.id.discussionIcon)).setVisibility(View.VISIBLE);
                ((TextView) parentView.findViewById(R.id.remainingDuration)).setVisibility(View.VISIBLE);
            }
        }
        checkedList.clear();
        isBulkEditModeActivated = false;
        activity.invalidateOptionsMenu();
    }

    public boolean isBulkEditModeActivated() {
        return isBulkEditModeActivated;
    }

    /**
     * Read by fillValues, so rows already bound keep their typeface until they are rebound.
     */
    public void setAssignedTasksCount(int count) {
        assignedTasksCount = count;
    }

    /**
     * Same lookup as getItem, but typed as BaseTask so callers need no cast.
     */
    public BaseTask getItemData(int position) {
        return m_listData.get(position);
    }

    /**
     * Protected so subclasses can supply another factory; getFeatureManager goes through this
     * method.
     */
    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getApplicationFactory();
    }

    private FeatureManager getFeatureManager() {
        return getApplicationFactory().getFeatureManager();
    }

}
