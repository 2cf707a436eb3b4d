/*
 * Turns a list of BaseTask items, mixing group header rows and task rows, into swipeable list rows
 * for a ListActivitiesActivity. generateView inflates a row layout and caches its child views in a
 * holder stored as the view's tag; fillValues then binds one task into that holder each time the
 * row is shown, setting texts, icons and an accessibility description. Due and overdue icons come
 * from global filter settings, evaluated through matchesDueDate and matchesOverdueDate and their
 * date comparison helpers. The checked-task list is the activity's own list, filled by bulk edit
 * checkboxes and replaced by a single task when a row is swiped to complete it. Bulk edit mode is
 * a flag that enableBulkEditMode and disableBulkEditMode set and that fillValues reads on every
 * bind.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.swipe.SwipeLayout;
import com.oracle.pgbu.teammember.swipe.adapters.BaseSwipeAdapter;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import com.oracle.pgbu.teammember.utils.TaskDiscussionClass;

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

public class TaskListAdapter2 extends BaseSwipeAdapter {
    /**
     * Layout inflater from the activity's system services; generateView uses it to build both row
     * layouts.
     */
    private LayoutInflater inflater = null;
    /**
     * Each adapter instance holds its own activity and inflater, set by the constructor.
     */
    private ListActivitiesActivity activity;
    /**
     * View type returned for rows whose task has no object id; together with TYPE_BODY it must
     * stay below the count returned by getViewTypeCount, which is 2.
     */
    private static final int TYPE_HEADER = 0;
    /**
     * View type for real task rows, the only rows that get a TaskRowHolder, checkbox and swipe
     * listeners.
     */
    private static final int TYPE_BODY = 1;
    /**
     * Resource id used as a keyed view tag, so the row type can be stored next to the holder,
     * which occupies the view's plain tag.
     */
    private static final int TYPE_KEY = R.id.id_view_type_key;
    /**
     * Read by fillValues on every bind so rows shown later match the mode, and by callers through
     * isBulkEditModeActive.
     */
    private boolean isBulkEditModeActivated;
    /**
     * Rows in display order, header entries included; getCount, getItem, getItemViewType and
     * getTask all index into it, and setListData replaces it.
     */
    private List<BaseTask> listData = new ArrayList<BaseTask>();
    private Set<Integer> headerPositions = new HashSet<Integer>();
    /**
     * The activity's checked-items list, taken in the constructor, so additions and removals here
     * are seen by the activity when it rebuilds its options menu or completes tasks.
     */
    private List<BaseTask> checkedList = new ArrayList<BaseTask>();
    /**
     * Project setting loaded for the row currently being generated or bound; it decides whether
     * the discussion icon and unread count are shown.
     */
    private ProjectSetting prjSetting;
    ProjectSettingService projectSettingService = getApplicationFactory().getProjectSettingService();
    TaskDiscussionClass discussionHelper = new TaskDiscussionClass();
    /**
     * Number of leading rows treated as assigned tasks; fillValues gives rows at positions below
     * this count a bold default typeface.
     */
    private int assignedTasksCount;
    /**
     * Formats percent complete and unread counts with the system locale's digits and grouping.
     */
    private NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
    /**
     * Format supplied by the caller; it both produces the row date texts through TaskRowViewHelper
     * and parses them back for the accessibility description.
     */
    private DateFormat dateFormat;
    /**
     * Keys of tasks with pending offline changes, in the form activity object id, or activity
     * object id and assignment object id joined by an underscore.
     */
    private HashSet<String> hashPendingTask;
    /**
     * Position of the row touched most recently, or -1 after a swipe completion has consumed it;
     * the swipe listener compares it with its row to act only on the row the user dragged.
     */
    private int touchPos = -1;

    /**
     * Wraps the given task list directly, not a copy, so later changes to it show on the next
     * bind; the activity must be a ListActivitiesActivity or the cast fails.
     */
    public TaskListAdapter2(Activity activityParam, List data, Boolean isInternal, DateFormat dateFormat,
                            HashSet<String> pendingTasks) {
        // The isInternal argument is not read by either constructor.
        this.dateFormat = dateFormat;
        activity = (ListActivitiesActivity) activityParam;
        listData = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedList = activity.getCheckedItems();
        hashPendingTask = pendingTasks;
    }

    /**
     * Same setup as the list constructor, except the map argument is not read, so listData keeps
     * its empty initial list until setListData supplies rows.
     */
    public TaskListAdapter2(Activity activityparam, Map completedTask, Boolean isInternal, DateFormat dateFormat,
                            HashSet<String> pendingTasks) {
        this.dateFormat = dateFormat;
        activity = (ListActivitiesActivity) activityparam;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedList = activity.getCheckedItems();
        hashPendingTask = pendingTasks;
    }

    /**
     * Looked up on each call through the application factory rather than cached.
     */
    private FeatureManager getFeatureManager() {
        return getApplicationFactory().getFeatureManager();
    }

    /**
     * Builds the percent text shown in the accessibility description: completed tasks read 100,
     * assignments derive it from units and activities scale their stored fraction; any exception
     * while reading the task leaves the value at 0.
     */
    private String getPercentComplete(BaseTask taskActivity) {
        long percentComplete = 0;
        try {
            if (taskActivity.isCompleted()) {
                percentComplete = 100;
            } else if (taskActivity.isAssignment()) {
                // Guards the division: with no actual and no remaining units the percentage is 0
                // instead of dividing by zero.
                if (taskActivity.getActualUnits() + taskActivity.getRemainingUnits() != 0) { // Actual Units/(Remaining
                    // Units+Actual Units)*100%
                    percentComplete = Math.round(
                            (taskActivity.getActualUnits() / (taskActivity.getActualUnits() + taskActivity.getRemainingUnits()))
                                    * (100.0));
                } else {
                    percentComplete = 0;
                }
            } else if (!taskActivity.isAssignment()) { // use the percent complete for activities
                // The stored value is a fraction, so 0.425 becomes Math.round(42.5) = 43.
                percentComplete = Math.round(taskActivity.getPercentComplete() * 100.0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Formatted with the locale number format, so the text uses the system locale's digits.
        return nf.format(percentComplete);

    }

    /**
     * Tells whether a task is in the pending offline set, which drives the offline indicator and
     * italic title in fillValues.
     */
    private boolean hasOfflineChanges(BaseTask task) {

        boolean hasValue = false;

        // An empty set answers false at once without building a key.
        if (hashPendingTask.isEmpty()) {

            hasValue = false;

        } else {

            try {

                // Assignments are keyed by both ids, activities by the activity id alone; for
                // activity 101 with assignment 7 the key is "101_7", for a bare activity it is
                // "101".
                if (task.getAssignmentObjectId() != null) {

                    hasValue = hashPendingTask.contains(task.getActivityObjectId() + "_" + task.getAssignmentObjectId());

                } else {

                    hasValue = hashPendingTask.contains(task.getActivityObjectId().toString());
                }

            } catch (Exception e) {

                // Any failure while building the key, such as a missing activity object id, counts
                // as no offline changes.
                hasValue = false;
            }
        }
        return hasValue;
    }

    /**
     * Switches visible rows to bulk edit at once by showing each task row's checkbox and hiding
     * its status text; rows bound later pick up the mode from the flag in fillValues.
     */
    public void enableBulkEditMode() {
        for (int pos = 0; pos < getCount(); pos++) {
            // Child views of the list are looked up by the same index as the adapter position, and
            // indexes with no child are skipped.
            ViewGroup row = (ViewGroup) activity.getListView().getChildAt(pos);
            if (row != null) {
                Integer rowType = (Integer) row.getTag(TYPE_KEY);
                // Header rows carry TYPE_HEADER in the same tag and have no checkbox, so only body
                // rows are changed.
                if (rowType == TYPE_BODY) {
                    View selectCheckBox = row.findViewById(R.id.select_checkbox);
                    selectCheckBox.setVisibility(View.VISIBLE);
                    View leftText = row.findViewById(R.id.left_txt);
                    leftText.setVisibility(View.INVISIBLE);
                }
            }
        }
        isBulkEditModeActivated = true;
        // Asks the activity to rebuild its menu so the actions that depend on bulk mode are
        // refreshed.
        activity.invalidateOptionsMenu();
    }

    /**
     * Reverses enableBulkEditMode on visible rows, also unticking their checkboxes, then empties
     * the shared checked list so no selection survives leaving the mode.
     */
    public void disableBulkEditMode() {
        for (int pos = 0; pos < getCount(); pos++) {
            BaseTask task = listData.get(pos);
            ViewGroup row = (ViewGroup) activity.getListView().getChildAt(pos);
            if (row != null) {
                Integer rowType = (Integer) row.getTag(TYPE_KEY);
                if (rowType == TYPE_BODY) {
                    View selectCheckBox = row.findViewById(R.id.select_checkbox);
                    selectCheckBox.setVisibility(View.INVISIBLE);
                    ((CheckBox) selectCheckBox).setChecked(false);
                    View leftText = row.findViewById(R.id.left_txt);
                    leftText.setVisibility(View.VISIBLE);
                }
            }
        }
        // Clearing here empties the activity's list as well, since both refer to the same list.
        checkedList.clear();
        isBulkEditModeActivated = false;
        activity.invalidateOptionsMenu();
    }

    @Override
    public void fillValues(final int position, View convertView) {

        // Binds the task at a position into a view built by generateView; body rows get texts,
        // icons, listeners and an accessibility description, header rows only a label and icon.
        BaseTask task = listData.get(position);
        // The project setting is reloaded only when the task has a project id.
        if (task.getProjectId() != null) {
            prjSetting = projectSettingService.load(task.getProjectId());
        }
        int viewType = getItemViewType(position);
        if (viewType == TYPE_BODY) {
            // The holder was stored as the view's tag in generateView, so no findViewById is
            // needed on rebinding.
            final TaskRowHolder holder = (TaskRowHolder) convertView.getTag();

            // Pending offline changes show the indicator and italicise the title; otherwise the
            // title is plain bold, which resets a recycled row.
            if (hasOfflineChanges(task)) {
                holder.offlineIndicator.setVisibility(View.VISIBLE);
                holder.activityText.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                holder.offlineIndicator.setVisibility(View.GONE);
                holder.activityText.setTypeface(null, Typeface.BOLD);
            }

            // Checkbox and status text share one slot: bulk mode shows the checkbox, normal mode
            // shows the status text and refreshes the discussion icons.
            if (isBulkEditModeActivated) {
                holder.selectCheckBox.setVisibility(View.VISIBLE);
                holder.leftText.setVisibility(View.INVISIBLE);
            } else {
                holder.selectCheckBox.setVisibility(View.INVISIBLE);
                // The discussion helper sets its visibility flags from the project setting and
                // unread count, and those flags are copied onto the icon and count views.
                if (prjSetting != null && prjSetting.getTeamMemberDisplayDiscussionsFlag() != null) {
                    discussionHelper.showDiscussion(prjSetting, task.getUnreadCommentCount());
                    holder.discussionIcon.setVisibility(discussionHelper.getDiscussionIconFlag());
                    holder.unreadCountText.setVisibility(discussionHelper.getUnreadCommentFlag());
                }
                holder.leftText.setVisibility(View.VISIBLE);
            }

            // The type icon separates resource assignments from plain activities.
            if (task.isAssignment()) {
                holder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.resourcerole));
            } else {
                holder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.activity));
            }

            // Show the critical icon for critical tasks on server version 21
            if (ServerVersionInfo.isServerVersionEquals21() && task.getCritical()) {
                holder.criticalIcon.setVisibility(View.VISIBLE);
            } else {
                holder.criticalIcon.setVisibility(View.GONE);
            }

            // The driving path icon needs both a server version check and the task's driving path
            // flag; every other case hides it, so recycled rows never keep a stale icon.
            if (ServerVersionInfo.isServerVersionAbove22And7() && task.getDrivingPathFlag()) {
                holder.drivingPathIcon.setVisibility(View.VISIBLE);
            } else {
                holder.drivingPathIcon.setVisibility(View.GONE);
            }

            // The due icon is considered only outside demo mode, on a matching server version,
            // when the task dates meet the due filter from the global settings.
            if (!isDemoMode2() && ServerVersionInfo.isServerVersionEquals21()
                    && (matchesDueDate(task.getStartDate(), task.getFinishDate(), task.getBlStartDate(),
                            task.getBlFinishDate(), task.getPlannedStartDate(), task.getPlannedFinishDate()))) {
                // The status setting narrows the match: "In Progress" needs a started task, "Not
                // Started" an unstarted one, and "Not Started or In Progress" any task not
                // completed; completed tasks never show the icon.
                String status = getGlobalSetting().getTaskWithStatus();
                if (!task.isCompleted() && status.equalsIgnoreCase("In Progress")
                        && task.isStarted()) {
                    holder.dueIcon.setVisibility(View.VISIBLE);
                } else if (!task.isCompleted() && status.equalsIgnoreCase("Not Started")
                        && !task.isStarted()) {
                    holder.dueIcon.setVisibility(View.VISIBLE);
                } else if (!task.isCompleted()
                        && (status.equalsIgnoreCase("Not Started or In Progress"))) {
                    holder.dueIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.dueIcon.setVisibility(View.GONE);
                }
            } else {
                holder.dueIcon.setVisibility(View.GONE);
            }

            // Same gating as the due icon, but with the overdue filter; the status setting also
            // picks the icon colour.
            if (!isDemoMode2() && ServerVersionInfo.isServerVersionEquals21()
                    && (matchesOverdueDate(task.getStartDate(), task.getFinishDate(), task.getBlStartDate(),
                            task.getBlFinishDate(), task.getPlannedStartDate(), task.getPlannedFinishDate()))) {
                String status = getGlobalSetting().getTaskWithStatus();
                if (!task.isCompleted() && status.equalsIgnoreCase("In Progress")
                        && task.isStarted()) {
                    holder.overdueIcon.setVisibility(View.VISIBLE);
                } else if (!task.isCompleted() && status.equalsIgnoreCase("Not Started")
                        && !task.isStarted()) {
                    holder.overdueIcon.setImageResource(R.drawable.overdue_red_20);
                    holder.overdueIcon.setVisibility(View.VISIBLE);
                } else if (!task.isCompleted()
                        && (status.equalsIgnoreCase("Not Started or In Progress"))) {
                    if (task.isStarted()) {
                        holder.overdueIcon.setImageResource(R.drawable.overdue_orange_20);
                    } else if (!task.isStarted()) {
                        holder.overdueIcon.setImageResource(R.drawable.overdue_red_20);
                    }

                    holder.overdueIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.overdueIcon.setVisibility(View.GONE);
                }
            } else {
                holder.overdueIcon.setVisibility(View.GONE);
            }

            // The unread count text is set on every bind, whether or not the count view is
            // visible.
            holder.unreadCountText.setText(nf.format(task.getUnreadCommentCount()));

            // Positions 0 to assignedTasksCount - 1 are the assigned rows; with a count of 3, rows
            // 0, 1 and 2 get the bold default typeface, replacing the style chosen from the
            // offline check.
            if (position <= assignedTasksCount - 1) {
                holder.activityText.setTypeface(Typeface.DEFAULT_BOLD);
            }

            BaseApplicationSettingService settingService = (BaseApplicationSettingService) TeamMemberApplication
                    .getAppFactory().getApplicationSettingsService();
            SharedPreferences sharedPreferences = TeamMemberApplication.getAppContext()
                    .getSharedPreferences("version.info", Context.MODE_PRIVATE);

            boolean displayactivityid, displayprojectid;
            // Newer servers keep the display-id choices in the "version.info" shared preferences,
            // defaulting to false; older ones read them from the application settings service.
            if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                displayactivityid = sharedPreferences.getBoolean("displayActivityId", false);
                displayprojectid = sharedPreferences.getBoolean("displayProjectId", false);
            } else {
                displayactivityid = settingService.displayActivityId();
                displayprojectid = settingService.displayProjectId();
            }

            // With activity ids on, the title reads the id, a dash and the name.
            if (displayactivityid) {
                holder.activityText.setText(task.getActivityId() + " - " + task.getActivityName());
            } else {
                holder.activityText.setText(task.getActivityName());
            }

            // The project id is prefixed only when the setting is on and the feature manager
            // supports it.
            if (displayprojectid && getFeatureManager()
                    .supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
                holder.projectText.setText(task.getProjectId() + " - " + task.getProjectName());
            } else {
                holder.projectText.setText(task.getProjectName());
            }
            // Status text comes from the shared row helper, which reads the activity and task.
            holder.leftText.setText(TaskRowViewHelper.getLeftTextView(activity, task));

            // A null text empties and hides the date line.
            String startDate = TaskRowViewHelper.getRightTextView(activity, task, true, this.dateFormat);
            if (startDate == null) {
                holder.startDateText.setText("");
                holder.startDateText.setVisibility(View.GONE);
            } else {
                holder.startDateText.setText(startDate);
                holder.startDateText.setVisibility(View.VISIBLE);
            }
            String finishDate = TaskRowViewHelper.getRightTextView(activity, task, false, this.dateFormat);
            if (finishDate == null) {
                holder.finishDateText.setText("");
                holder.finishDateText.setVisibility(View.GONE);
            } else {
                holder.finishDateText.setText(finishDate);
                holder.finishDateText.setVisibility(View.VISIBLE);
            }

            // Builds one comma-joined spoken description for the whole row from string resource
            // templates, so accessibility services read the row as a sentence instead of separate
            // views.
            StringBuilder contentDescription = new StringBuilder();
            if (displayactivityid) {
                contentDescription.append(MessageFormat.format((String) activity.getText(R.string.activityName_desc),
                        task.getActivityId(), task.getActivityName()));
            } else {
                contentDescription.append(MessageFormat.format((String) activity.getText(R.string.activityName_desc_short),
                        task.getActivityName()));
            }
            contentDescription.append(",").append(MessageFormat.format((String) activity.getText(R.string.description),
                    activity.getText(R.string.comments), task.getUnreadCommentCount()));

            if (task.isFlagged()) {
                contentDescription.append(",").append((String) activity.getText(R.string.flag_desc));
            }
            if (displayprojectid) {
                contentDescription.append(",").append(MessageFormat.format((String) activity.getText(R.string.projectName_desc), task.getProjectId(), task.getProjectName()));
            } else {
                contentDescription.append(",").append(MessageFormat.format((String) activity.getText(R.string.projectName_short_desc), task.getProjectName()));
            }

            contentDescription.append(",").append(
                    MessageFormat.format((String) activity.getText(R.string.wbsPathName_desc), task.getWbsName()));

            String percentComplete = getPercentComplete(task);
            contentDescription.append(",").append(
                    MessageFormat.format((String) activity.getText(R.string.percentComplete_desc), percentComplete));

            // Dates in the description use a fixed month-day-year pattern, independent of the
            // row's date format.
            DateFormat contentDescDateFormat = new SimpleDateFormat("MMM d, yyyy");
            String startDatePrefix;
            String finishDatePrefix;
            Date startDateDesc = null;
            Date finishDateDesc = null;
            // The prefixes match the texts produced for the row, so removing them and trimming
            // leaves just the date for the row's format to parse.
            try {
                if (task.isStarted()) {
                    startDatePrefix = activity.getText(R.string.activityStartDate) + " : ";
                } else {
                    startDatePrefix = (String) activity.getText(R.string.start_date);
                }

                if (task.isCompleted()) {
                    finishDatePrefix = activity.getText(R.string.activityFinishDate) + " : ";
                } else {
                    finishDatePrefix = (String) activity.getText(R.string.finish_date);
                }
                // The start date is parsed first, so if it fails, for example on an empty hidden
                // date text, the ParseException skips the finish date too and both are left out of
                // the description.
                startDateDesc = dateFormat.parse(holder.startDateText.getText().toString().replace(startDatePrefix, "").trim());
                finishDateDesc = dateFormat.parse(holder.finishDateText.getText().toString().replace(finishDatePrefix, "").trim());
            } catch (ParseException e) {
            }

            // Each date is appended only when it was parsed back successfully.
            if (startDateDesc != null) {
                contentDescription.append(",").append(
                        MessageFormat.format((String) activity.getText(R.string.description),
                                activity.getText(R.string.start_date_label), contentDescDateFormat.format(startDateDesc)));
            }

            if (finishDateDesc != null) {
                contentDescription.append(",").append(
                        MessageFormat.format((String) activity.getText(R.string.description),
                                activity.getText(R.string.finish_date_label), contentDescDateFormat.format(finishDateDesc)));
            }

            // The task type part names either a resource assignment or an activity.
            if (task.isAssignment()) {
                contentDescription.append(",").append(
                        MessageFormat.format((String) activity.getText(R.string.description),
                                activity.getText(R.string.assitnment_type), activity.getText(R.string.resource)));
            } else {
                contentDescription.append(",").append(
                        MessageFormat.format((String) activity.getText(R.string.description),
                                activity.getText(R.string.assitnment_type), activity.getText(R.string.activity)));
            }
            // The status text is read back from the view bound earlier in this method.
            contentDescription.append(",").append(
                    MessageFormat.format((String) activity.getText(R.string.description), activity.getText(R.string.status),
                            holder.leftText.getText().toString()));
            // Set on the row's root view so the whole row is announced as one item.
            convertView.setContentDescription(contentDescription.toString());

            // The helper fills the image layout and extra text for this task.
            TaskRowViewHelper.setImageLayout(activity, task, holder.imageLayout, holder.extraText); // used to set image

            // Completed tasks never show the flag, even when flagged; INVISIBLE keeps the icon's
            // space in the layout.
            if (task.isFlagged() && !task.isCompleted()) {
                holder.flaggedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.flaggedIcon.setVisibility(View.INVISIBLE);
            }
            // The checkbox state is restored from the shared list because recycled rows keep the
            // previous row's check state.
            if (checkedList.contains(getItem(position))) {
                holder.selectCheckBox.setChecked(true);
            } else {
                holder.selectCheckBox.setChecked(false);
            }
            // Replaced on every bind so the captured position always matches the task now shown;
            // the activity menu is rebuilt after each change.
            holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int value = position;
                    if (((CheckBox) v).isChecked()) {
                        checkedList.add((BaseTask) getItem(value));
                    } else {
                        checkedList.remove((BaseTask) getItem(value));
                    }
                    activity.invalidateOptionsMenu();
                }
            });

            // This runs on every touch of the row and records its position for onClose. Swipe is
            // turned off while activity.getmDrawerLayout().isDrawerOpen(Gravity.START) is true or the list
            // shows "completed" tasks. Returning false lets the touch carry on to the swipe
            // layout.
            holder.swipeLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchPos = position;
                    if (activity.getmDrawerLayout().isDrawerOpen(Gravity.START)
                            || "completed".equals(activity.getActivityTypeString())) {
                        holder.swipeLayout.setSwipeEnabled(false);
                    } else {
                        holder.swipeLayout.setSwipeEnabled(true);
                    }
                    return false;
                }
            });

            // The swipe listener below is attached only once per holder, so it reads the current
            // position from the holder instead of capturing this bind's position.
            holder.position = position;
            // Turns a far enough drag to the right into completion of this row's task: onUpdate
            // marks the drag, release and open both close the row, and onClose acts if the row was
            // marked.
            SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
                // Per-listener state; since the listener lives as long as the holder, it is reset
                // in onClose after each close.
                private boolean isOpened = false;
                private boolean isHandleRelese = false;

                @Override
                public void onClose(SwipeLayout layout) {
                    // Acts only for the row last touched and only after a far enough drag;
                    // clearing touchPos stops a second close of the same gesture from completing
                    // again.
                    if (touchPos == holder.position && this.isOpened) {
                        touchPos = -1;
                        // The checked list this adapter shares with the activity is refilled with
                        // just this row's task before completeTheActivities runs. Any bulk
                        // selection made so far is therefore not part of this completion.
                        List<BaseTask> tempList = new ArrayList<BaseTask>();
                        tempList.add((BaseTask) getItem(holder.position));
                        checkedList.clear();
                        checkedList.addAll(tempList);
                        activity.completeTheActivities();
                    }
                    isOpened = false;
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    // Letting go always springs the row back, so the closing callback fires and
                    // can trigger completion.
                    layout.close(true);

                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    // A row never stays open; reaching the open state closes it again at once.
                    layout.close(true);
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    // The drag counts as a completion only once the revealed offset passes the
                    // width of the swipe action icon; for an icon 120 pixels wide, an offset of
                    // 121 marks it.
                    if (leftOffset > holder.swipeActionView.getWidth()) {
                        isOpened = true;
                    }
                }
            };
            // Adding the listener on each bind would stack one listener per rebind and complete
            // the task several times.
            if (!holder.swipeListenerAdded) {
                holder.swipeListenerAdded = true;
                holder.swipeLayout.addSwipeListener(swipeListener);
            }

        } else {
            // Header rows reuse their GroupRowHolder; a name with no matching id marks a project
            // header first, then a WBS header.
            GroupRowHolder holder = (GroupRowHolder) convertView.getTag();
            if (task.getProjectName() != null && task.getProjectId() == null) {
                holder.labelText.setText(task.getProjectName());
                holder.iconView.setBackground(activity.getResources().getDrawable(R.drawable.expand_grey));
            } else if (task.getWbsName() != null && task.getWbsObjectId() == null) {
                holder.labelText.setText(task.getWbsName());
                holder.iconView.setBackground(activity.getResources().getDrawable(R.drawable.wbsint));
            }
        }
    }

    /**
     * Central access to the application factory for settings and feature lookups; protected so a
     * subclass can replace it.
     */
    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view;

        BaseTask task = listData.get(position);
        if (task.getProjectId() != null) {
            prjSetting = projectSettingService.load(task.getProjectId());
        }
        if (getItemViewType(position) == TYPE_BODY) {
            // Task row layout, inflated without a parent; its fields are looked up once and kept
            // in the holder.
            view = inflater.inflate(R.layout.task_row, null);
            TextView activityText = (TextView) view.findViewById(R.id.activity_name);
            TextView projectText = (TextView) view.findViewById(R.id.top_right_txt);
            TextView extraText = (TextView) view.findViewById(R.id.bottom_right_txt);
            TextView leftText = (TextView) view.findViewById(R.id.left_txt);
            TextView finishDateText = (TextView) view.findViewById(R.id.finish_date);
            TextView startDateText = (TextView) view.findViewById(R.id.start_date);
            TextView unreadCountText = (TextView) view.findViewById(R.id.unread_comment);
            ImageView typeIcon = (ImageView) view.findViewById(R.id.type_icon);
            LinearLayout imageLayout = (LinearLayout) view.findViewById(R.id.img_layout);
            TextView offlineIndicator = (TextView) view.findViewById(R.id.offline_indicator);
            View flaggedIcon = view.findViewById(R.id.flagged_icon);
            CheckBox selectCheckBox = (CheckBox) view.findViewById(R.id.select_checkbox);
            ImageView discussionIcon = (ImageView) view.findViewById(R.id.discussion);
            ImageView swipeActionView = (ImageView) view.findViewById(R.id.swipe_action_check);
            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            ImageView overdueIcon = (ImageView) view.findViewById(R.id.overdue_icon);
            ImageView criticalIcon = (ImageView) view.findViewById(R.id.critical_icon);
            ImageView dueIcon = (ImageView) view.findViewById(R.id.due_icon);
            ImageView drivingPathIcon = (ImageView) view.findViewById(R.id.driving_path_icon);

            TaskRowHolder holder = new TaskRowHolder();
            holder.activityText = activityText;
            holder.projectText = projectText;
            holder.extraText = extraText;
            holder.leftText = leftText;
            holder.finishDateText = finishDateText;
            holder.startDateText = startDateText;
            holder.unreadCountText = unreadCountText;
            holder.typeIcon = typeIcon;
            holder.flaggedIcon = flaggedIcon;
            holder.selectCheckBox = selectCheckBox;
            holder.imageLayout = imageLayout;
            holder.discussionIcon = discussionIcon;
            holder.offlineIndicator = offlineIndicator;
            holder.swipeLayout = swipeLayout;
            holder.swipeActionView = swipeActionView;
            holder.overdueIcon = overdueIcon;
            holder.criticalIcon = criticalIcon;
            holder.drivingPathIcon = drivingPathIcon;
            holder.dueIcon = dueIcon;
            view.setTag(holder);

            // The type tag is what enableBulkEditMode and disableBulkEditMode read to skip header
            // rows.
            view.setTag(TYPE_KEY, TYPE_BODY);

            // The discussion icons are set from the project setting once at creation as well;
            // fillValues refreshes them on later binds when not in bulk mode.
            if (prjSetting != null && prjSetting.getTeamMemberDisplayDiscussionsFlag() != null) {
                discussionHelper.showDiscussion(prjSetting, task.getUnreadCommentCount());
                holder.discussionIcon.setVisibility(discussionHelper.getDiscussionIconFlag());
                holder.unreadCountText.setVisibility(discussionHelper.getUnreadCommentFlag());
            }

            // Manage swipe layout drag to right
            RelativeLayout bottomView = (RelativeLayout) swipeLayout.getCurrentBottomView();
            // The screen width sizes the swipe panel behind the row.
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // The panel behind the row is half the screen width, so on a 1080-pixel-wide screen it
            // is 540 pixels.
            bottomView.getLayoutParams().width = width / 2;// set the width of bottom swipe view
            // The row is dragged from the left edge with the bottom panel laid down beneath it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.setDragEdge(SwipeLayout.DragEdge.Left);
        } else {

            view = inflater.inflate(R.layout.group_row, null);
            TextView labeltxt = (TextView) view.findViewById(R.id.label_txt);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon_view);
            SwipeLayout swDisable = (SwipeLayout) view.findViewById(R.id.swipe);
            // Header rows share the swipe layout but must never be swiped.
            swDisable.setSwipeEnabled(false);
            GroupRowHolder holder = new GroupRowHolder();
            holder.labelText = labeltxt;
            holder.iconView = iconView;
            view.setTag(holder);

            view.setTag(TYPE_KEY, TYPE_HEADER);
        }
        return view;
    }

    @Override
    public int getCount() {
        if (listData != null) {
            return listData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A task without an object id is a header entry; every other item is a task row.
        BaseTask item = (BaseTask) getItem(position);
        if (item.getObjectId() == null) {
            return TYPE_HEADER;
        }
        return TYPE_BODY;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;

    }

    @Override
    public int getViewTypeCount() {
        // Must cover both TYPE_HEADER and TYPE_BODY so the list recycles each kind only into its
        // own layout.
        return 2;
    }

    /**
     * Caches the children of a task row plus per-row swipe state, so binding needs no view
     * lookups.
     */
    static class TaskRowHolder {
        TextView offlineIndicator;
        TextView activityText;
        TextView projectText;
        TextView extraText;
        TextView leftText;
        TextView finishDateText;
        TextView startDateText;
        TextView unreadCountText;
        ImageView typeIcon;
        LinearLayout imageLayout;
        ImageView discussionIcon;
        View flaggedIcon;
        CheckBox selectCheckBox;
        SwipeLayout swipeLayout;
        ImageView swipeActionView;
        ImageView overdueIcon;
        ImageView criticalIcon;
        ImageView dueIcon;
        ImageView drivingPathIcon;
        /**
         * Updated on every bind; the long-lived swipe listener reads it to find the task now shown
         * in this row.
         */
        int position;
        /**
         * Set once the swipe listener is attached, so later binds do not add another.
         */
        boolean swipeListenerAdded;
    }

    /**
     * Caches the label and icon of a group header row.
     */
    static class GroupRowHolder {
        TextView labelText;
        ImageView iconView;
    }

    /**
     * Returns the same list the adapter and the activity share, not a copy.
     */
    public List getCheckedList() {
        return checkedList;
    }

    /**
     * Source of the due and overdue filter fields and the status setting used in fillValues.
     */
    protected BaseGlobalApplicationSetting getGlobalSetting() {
        return (BaseGlobalApplicationSetting) getApplicationFactory().getGlobalApplicationSettingService();
    }

    /**
     * Header rows are not clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    /**
     * Same lookup as getItem, already typed as a BaseTask.
     */
    public BaseTask getTask(int index) {
        return listData.get(index);
    }

    public boolean isBulkEditModeActive() {

        return isBulkEditModeActivated;
    }

    /**
     * Reads the demo mode flag from the application settings service; fillValues never shows due
     * or overdue icons in demo mode.
     */
    public boolean isDemoMode2() {
        return ((BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService()).isDemoMode();
    }

    /**
     * Compares a task date with a reference date under a named operator; with the time ignored,
     * both dates are formatted as fixed-width year-month-day digits, so string order equals
     * calendar order and two times on the same day compare equal.
     */
    public boolean compareDateWithOperator(Date fieldDate, String operator, Date customDate,
                                           boolean istimeIgnoredCompare) {
        boolean result = true;
        String dateFormadt = "yyyyMMdd";
        // A fixed eight-digit pattern gives a string comparison the same order as the dates
        // themselves.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormadt);
        switch (operator) {
            case "is less than":
                if (istimeIgnoredCompare) {
                    if (sdf.format(fieldDate).compareTo(sdf.format(customDate))
                            < 0) {// fieldDate < customDate
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (fieldDate.compareTo(customDate) < 0) {// fieldDate < customDate
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            case "is greater than":
                if (istimeIgnoredCompare) {
                    if (sdf.format(fieldDate).compareTo(sdf.format(customDate))
                            > 0) {// fieldDate > customDate
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (fieldDate.compareTo(customDate) > 0) {// fieldDate > customDate
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            // Greater or equal is tested as greater than or zero on the formatted strings, which
            // gives the same answer as a single non-negative check.
            case "is greater than or equals":
                if (istimeIgnoredCompare) {
                    if (sdf.format(fieldDate).compareTo(sdf.format(customDate)) > 0  || sdf.format(fieldDate).compareTo(sdf.format(customDate))==0) {// fieldDate >= customDate
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (fieldDate.compareTo(customDate) >= 0) {// fieldDate >= customDate
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            case "equal to":
                if (istimeIgnoredCompare) {
                    if (sdf.format(fieldDate).compareTo(sdf.format(customDate)) == 0) {// fieldDate == customDate
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (fieldDate.compareTo(customDate) == 0) {// fieldDate == customDate
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            case "is less than or equals":
                if (istimeIgnoredCompare) {
                    if (sdf.format(fieldDate).compareTo(sdf.format(customDate)) < 0  || sdf.format(fieldDate).compareTo(sdf.format(customDate))==0) {// fieldDate <= customDate
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (fieldDate.compareTo(customDate) <= 0) {// fieldDate <= customDate
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            // An operator phrase outside the five listed makes the date not match.
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Field 1 picks the task date, field 2 the operator, and field 3 the reference date.
     */
    public boolean matchesDueDate(Date startDate, Date finishDate, Date baselineStartDate,
                                  Date baselineFinishDate, Date plannedStartDate,
                                  Date plannedFinishDate) {
        Date filterDate = null;
        Date cDate = null;
        Date tempCurrentDate;
        boolean dateRemoveTime = false;
        // The three settings are read as they are stored; both date fields pick a branch by
        // case-insensitive phrase match, while the operator must match a switch case exactly.
        String operator1 = getGlobalSetting().getDueField1();
        String operator2 = getGlobalSetting().getDueField2();
        String operator3 = getGlobalSetting().getDueField3();
        // If field 1 is neither phrase, filterDate stays null and the date does not match.
        if (operator1.equalsIgnoreCase("Start Date"))
            filterDate = startDate;
        else if (operator1.equalsIgnoreCase("Finish Date"))
            filterDate = finishDate;
        // A missing or "0" offset leaves zero days, and an empty custom date leaves an empty
        // string, which then fails to parse.
        String operator3Offset = "0";
        String operator3CustomDate = "";
        if (getGlobalSetting().getDueField3CurrentDateSpinner() != null
                && !getGlobalSetting().getDueField3CurrentDateSpinner().equals("0")) {
            operator3Offset = getGlobalSetting().getDueField3CurrentDateSpinner();
        }
        if (getGlobalSetting().getDueField3CustomDate() != null
                && !getGlobalSetting().getDueField3CustomDate().equals("")) {
            operator3CustomDate = getGlobalSetting().getDueField3CustomDate();
        }
        // Only the current date case drops the time: the date is formatted and parsed back to get
        // midnight today, then shifted by the offset, and dateRemoveTime makes the comparison by
        // day.
        if (operator3.equalsIgnoreCase("Current Date")) {
            dateRemoveTime = true;
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            String currentDate = formatter.format(Calendar.getInstance().getTime());
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(formatter.parse(currentDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The offset is a signed whole number of days; "3" moves the reference three days
            // ahead and "-2" two days back, while a non-numeric value makes Integer.parseInt
            // throw.
            c.add(Calendar.DATE, Integer.parseInt(operator3Offset));
            tempCurrentDate = new java.util.Date(c.getTimeInMillis());
            cDate = tempCurrentDate;
        } else if (operator3.equalsIgnoreCase("Custom Date")) {
            // The custom date must match "yyyy-MM-dd'T'HH:mm:ss". If it is empty or malformed,
            // cDate becomes null and the date does not match.
            SimpleDateFormat customFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            try {
                tempCurrentDate = customFormatter.parse(operator3CustomDate);
                cDate = tempCurrentDate;
            } catch (ParseException e) {
                cDate = null;
                e.printStackTrace();
            }
        } else if (operator3.equalsIgnoreCase("BL Project Start")) {
            // Without a baseline start the task's own start date is used; the baseline finish
            // branch falls back to the finish date the same way.
            cDate = baselineStartDate;
            if (cDate == null) {
                cDate = startDate;
            }
        } else if (operator3.equalsIgnoreCase("BL Project finish")) {
            cDate = baselineFinishDate;
            if (cDate == null) {
                cDate = finishDate;
            }
        } else if (operator3.equalsIgnoreCase("Planned Start")) {
            // Planned dates have no fallback, so a missing planned date means no match.
            cDate = plannedStartDate;
        } else if (operator3.equalsIgnoreCase("Planned Finish")) {
            cDate = plannedFinishDate;
        }

        // Both dates must exist; an unrecognised reference phrase leaves cDate null and the result
        // false.
        return filterDate != null && cDate != null && compareDateWithOperator(filterDate, operator2, cDate, dateRemoveTime);
    }

    /**
     * Same operator logic as compareDateWithOperator, used for the overdue filter.
     */
    public boolean compareOverdueWithOperator(Date fieldDate, String operator, Date customDate,
                                              boolean istimeIgnoredCompare) {
        boolean result = true;
        String dateFormadt = "yyyyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormadt);
        switch (operator) {
            case "is less than":
                if (istimeIgnoredCompare) {
                    if (sdf.format(fieldDate).compareTo(sdf.format(customDate))
                            < 0) {// fieldDate < customDate
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (fieldDate.compareTo(customDate) < 0) {// fieldDate < customDate
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            case "is greater than":
                if (istimeIgnoredCompare) {
                    if (sdf.format(fieldDate).compareTo(sdf.format(customDate))
                            > 0) {// fieldDate > customDate
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (fieldDate.compareTo(customDate) > 0) {// fieldDate > customDate
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            case "is greater than or equals":
                if (istimeIgnoredCompare) {
                    if (sdf.format(fieldDate).compareTo(sdf.format(customDate)) > 0  || sdf.format(fieldDate).compareTo(sdf.format(customDate))==0) {// fieldDate >= customDate
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (fieldDate.compareTo(customDate) >= 0) {// fieldDate >= customDate
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            case "equal to":
                if (istimeIgnoredCompare) {
                    if (sdf.format(fieldDate).compareTo(sdf.format(customDate)) == 0) {// fieldDate == customDate
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (fieldDate.compareTo(customDate) == 0) {// fieldDate == customDate
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            case "is less than or equals":
                if (istimeIgnoredCompare) {
                    if (sdf.format(fieldDate).compareTo(sdf.format(customDate)) < 0  || sdf.format(fieldDate).compareTo(sdf.format(customDate))==0) {// fieldDate <= customDate
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (fieldDate.compareTo(customDate) <= 0) {// fieldDate <= customDate
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Same steps as matchesDueDate, reading the overdue field, operator, reference, offset and
     * custom date settings instead of the due ones.
     */
    public boolean matchesOverdueDate(Date startDate, Date finishDate, Date baselineStartDate,
                                      Date baselineFinishDate, Date plannedStartDate,
                                      Date plannedFinishDate) {
        Date filterDate = null;
        Date cDate = null;
        Date tempCurrentDate;
        boolean dateRemoveTime = false;
        String operator1 = getGlobalSetting().getOverdueField1();
        String operator2 = getGlobalSetting().getOverdueField2();
        String operator3 = getGlobalSetting().getOverdueField3();
        if (operator1.equalsIgnoreCase("Start Date"))
            filterDate = startDate;
        else if (operator1.equalsIgnoreCase("Finish Date"))
            filterDate = finishDate;
        String operator3Offset = "0";
        String operator3CustomDate = "";
        if (getGlobalSetting().getOverdueField3CurrentDateSpinner() != null
                && !getGlobalSetting().getOverdueField3CurrentDateSpinner().equals("0")) {
            operator3Offset = getGlobalSetting().getOverdueField3CurrentDateSpinner();
        }

        if (getGlobalSetting().getOverdueField3CustomDate() != null
                && !getGlobalSetting().getOverdueField3CustomDate().equals("")) {
            operator3CustomDate = getGlobalSetting().getOverdueField3CustomDate();
        }

        // The reference date is today at midnight shifted by the overdue offset in days, compared
        // by day only.
        if (operator3.equalsIgnoreCase("Current Date")) {
            dateRemoveTime = true;
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            String currentDate = formatter.format(Calendar.getInstance().getTime());
            Calendar c = Calendar.getInstance();

            try {
                c.setTime(formatter.parse(currentDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            c.add(Calendar.DATE, Integer.parseInt(operator3Offset));
            tempCurrentDate = new java.util.Date(c.getTimeInMillis());
            cDate = tempCurrentDate;
        } else if (operator3.equalsIgnoreCase("Custom Date")) {
            // The custom date must follow the same year-month-day and time pattern as for due
            // dates; a parse failure leaves cDate null.
            SimpleDateFormat customFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            try {
                tempCurrentDate = customFormatter.parse(operator3CustomDate);
                cDate = tempCurrentDate;
            } catch (ParseException e) {
                cDate = null;
                e.printStackTrace();
            }
        } else if (operator3.equalsIgnoreCase("BL Project Start")) {
            cDate = baselineStartDate;
            if (cDate == null) {
                cDate = startDate;
            }
        } else if (operator3.equalsIgnoreCase("BL Project finish")) {
            cDate = baselineFinishDate;
            if (cDate == null) {
                cDate = finishDate;
            }
        } else if (operator3.equalsIgnoreCase("Planned Start")) {
            cDate = plannedStartDate;
        } else if (operator3.equalsIgnoreCase("Planned Finish")) {
            cDate = plannedFinishDate;
        }
        // True only when both dates are present and the overdue operator holds.
        return filterDate != null && cDate != null && compareOverdueWithOperator(filterDate, operator2, cDate, dateRemoveTime);
    }

    /**
     * Set by the caller after ordering the list so the first count rows are the assigned ones.
     */
    public void setAssignedTasksCount(int count) {
        this.assignedTasksCount = count;
    }

    /**
     * Replaces the rows by reference; callers need to notify the list for the new rows to be
     * shown.
     */
    public void setListData(List sortedlist) {
        this.listData = sortedlist;

    }

    /**
     * Replaces the set that hasOfflineChanges reads, taking effect on the next bind.
     */
    public void setPendingTasks(HashSet<String> pendingTasks) {
        this.hashPendingTask = pendingTasks;

    }

}
