/*
 * Feeds a swipeable timesheet list whose positions first cover the assignment list, with group
 * header rows wherever an assignment has no project id, and then the non-work entries.
 * generateView inflates a body or header row and attaches a swipe listener, while fillValues binds
 * data into a row each time it is shown, reading display settings, project settings and the
 * checked list. Bulk edit mode, switched by enterBulkEditMode and exitBulkEditMode, swaps the time
 * text for checkboxes whose selections live in the activity's checked-item list. A completed left
 * swipe on an assignment row calls back into the activity to start or stop that single assignment.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.ListTimesheetActivitiesActivity;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSNonWorks;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.swipe.SwipeLayout;
import com.oracle.pgbu.teammember.swipe.adapters.BaseSwipeAdapter;
import com.oracle.pgbu.teammember.utils.ActivityStatusEnum;
import com.oracle.pgbu.teammember.utils.GroupingUtils;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import com.oracle.pgbu.teammember.utils.TaskDiscussionClass;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimesheetAdapter extends BaseSwipeAdapter {

    /**
     * These hold the activity and inflater of this adapter instance.
     */
    private ListTimesheetActivitiesActivity activity;
    private LayoutInflater inflater = null;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BODY = 1;
    /**
     * Resource id used as a tag key, so each row view also records whether it was built as a
     * header or a body row.
     */
    private static final int TYPE_KEY = R.id.swipe_item_index;
    /**
     * Assignments and group header rows; positions below its size map here, and every later
     * position maps into nonWorkslistData.
     */
    private List<TSAssignment> listData = new ArrayList<TSAssignment>();
    private List<TSNonWorks> nonWorkslistData = new ArrayList<TSNonWorks>();
    /**
     * Read only by isEnabled; positions it contains are treated as disabled.
     */
    private Set<Integer> headerPositions = new HashSet<>();
    private boolean isBulkEditModeActivated;
    /**
     * Replaced in both constructors by the list the activity returns, so checkbox clicks and
     * exitBulkEditMode change that list directly.
     */
    private List<TSAssignment> checkedList = new ArrayList<TSAssignment>();
    /**
     * Last project setting loaded; generateView and fillValues each load it for the row they
     * handle before reading it.
     */
    private ProjectSetting prjSetting;
    ProjectSettingService projectSettingService = TeamMemberApplication.getAppFactory().getProjectSettingService();
    /**
     * Formats unread comment counts using the system locale.
     */
    private NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
    TaskDiscussionClass taskDiscussion = new TaskDiscussionClass();
    private boolean overtimeEnabled;

    /**
     * Uses the given lists as they are, with no grouping; header rows appear only if listData
     * already holds assignments with no project id.
     */
    public TimesheetAdapter(Activity activity, List listData, List nonWorkslistData, Boolean overtime) {
        this.activity = (ListTimesheetActivitiesActivity) activity;
        this.listData = listData;
        this.nonWorkslistData = nonWorkslistData;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checkedList = this.activity.getCheckedItems();
        this.overtimeEnabled = overtime;
    }

    private FeatureManager getFeatureManager() {
        return getApplicationFactory().getFeatureManager();
    }

    private V2060TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
        return (V2060TSBaseGlobalApplicationSetting) TeamMemberApplication.getAppFactory().getTSGlobalApplicationSettingService();
    }

    /**
     * Builds listData from a map of assignment lists keyed by string. Project grouping is used
     * only when grouping by activity without WBS, and any WBS grouping goes through the WBS helper
     * with the activity flag passed along. With neither, the map's lists are appended in the map's
     * key iteration order to the initial empty list.
     */
    public TimesheetAdapter(Activity activity, Map groupedMap, List nonWorkslistData, boolean groupByActivity, boolean groupByWBSCode, Boolean overtime) {
        this.activity = (ListTimesheetActivitiesActivity) activity;
        this.nonWorkslistData = nonWorkslistData;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.overtimeEnabled = overtime;
        if (groupByActivity && !groupByWBSCode) {
            listData = GroupingUtils.getTsGroupedListForProject(groupedMap);
        } else if (groupByWBSCode) {
            listData = GroupingUtils.getTsGroupedListForWBS(groupedMap, groupByActivity);
        } else {
            Iterator it = groupedMap.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                List<TSAssignment> assignmentList = (List<TSAssignment>) groupedMap.get(key);
                for (TSAssignment assignment : assignmentList) {
                    listData.add(assignment);
                }
            }
        }
        checkedList = this.activity.getCheckedItems();
    }

    /**
     * Only rows currently attached to the ListView are changed here; rows created or rebound later
     * take the mode from isBulkEditModeActivated in fillValues.
     */
    public void enterBulkEditMode(){
        for (int i = 0; i < getCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) activity.getListView().getChildAt(i);
            if (viewGroup != null) {
                // getChildAt counts visible children, so adding the first visible position gives
                // the adapter position. Positions at or beyond listData.size() are non-work
                // entries and get no checkbox. For example, with 10 assignments scrolled to
                // position 8, child 2 is position 10 and is skipped.
                if (i + activity.getListView().getFirstVisiblePosition() < listData.size()) {
                    // Header rows are recognised by their header text view and have no checkbox.
                    if (viewGroup.findViewById(R.id.tsHeaderText) == null) {
                        CheckBox checkBox = (CheckBox) viewGroup.findViewById(R.id.chkBulkEdit);
                        checkBox.setVisibility(View.VISIBLE);
                        View totalTimeText = viewGroup.findViewById(R.id.totalTimeText);
                        totalTimeText.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        isBulkEditModeActivated = true;
        // Rebuilds the options menu so it can reflect bulk edit mode.
        activity.invalidateOptionsMenu();
    }

    public void exitBulkEditMode(){
        for (int i = 0; i < listData.size(); i++){
            ViewGroup viewGroup = (ViewGroup) activity.getListView().getChildAt(i);
            if(viewGroup != null) {
                if (viewGroup.findViewById(R.id.tsHeaderText) == null) {
                    CheckBox checkBox = (CheckBox) viewGroup.findViewById(R.id.chkBulkEdit);
                    checkBox.setVisibility(View.INVISIBLE);
                    checkBox.setChecked(false);
                    View totalTimeText = viewGroup.findViewById(R.id.totalTimeText);
                    totalTimeText.setVisibility(View.VISIBLE);
                }
            }
        }
        isBulkEditModeActivated = false;
        // Empties the shared checked list, so the activity sees no selections afterwards either.
        checkedList.clear();
        activity.invalidateOptionsMenu();
    }

    @Override
    public void fillValues(int position, View convertView) {
        // Runs on every display of a row, new or recycled, so each text and visibility set in one
        // branch has to be reset where the other case applies.
        if (getItemViewType(position) == TYPE_BODY) {
            final AssignmentViewHolder holder = (AssignmentViewHolder) convertView.getTag();
            // The swipe listener reads holder.position, so it is refreshed here whenever a view is
            // bound to another position.
            holder.position = position;
            holder.statusIcon.setVisibility(View.INVISIBLE);
            SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.setDragEdge(SwipeLayout.DragEdge.Left);
            // Swiping is decided on each touch rather than at bind time. It is turned off in bulk
            // edit mode, for positions no longer in listData, and for assignments with a pending
            // finish, an actual finish date or a status that the check treats as completed.
            // Returning false leaves the touch for the layout itself to handle.
            swipeLayout.setOnTouchListener(
                    new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            TSAssignment assignment = null;
                            // listData may have shrunk since this row was bound; an out-of-range
                            // position leaves assignment null, which turns swiping off below.
                            try {
                                assignment = listData.get(position);
                            }catch (IndexOutOfBoundsException e){
                                //does nothing
                            }
                            if(isBulkEditModeActivated || assignment == null){
                                swipeLayout.setSwipeEnabled(false);
                                return false;
                            }
                            if((assignment.getActivityStatus() == null || assignment.getActivityStatus().name().toString() != "COMPLETED") && !assignment.getPendingFinished() && assignment.getActualFinishDate() == null){
                                swipeLayout.setSwipeEnabled(true);
                            }else{
                                swipeLayout.setSwipeEnabled(false);
                            }
                            return false;
                    }
                }
            );
            Drawable stopDrawable = activity.getResources().getDrawable(R.drawable.button_stop);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chkBulkEdit);
            // Positions at or past listData.size() are non-work rows and are never checked.
            if(position < listData.size() && checkedList.contains(listData.get(position))){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }

            // Display settings are read from the global timesheet settings on every bind and
            // passed to each getTotalTime call.
            Integer decimalDigitsHrs = getTSGlobalApplicationSettingService().getDecimalDigitsHrs();
            String timePeriodHourAbbrevation = getTSGlobalApplicationSettingService().getTimePeriodHourAbbrevation();
            String timePeriodMinuteAbbrevation = getTSGlobalApplicationSettingService().getTimePeriodMinuteAbbrevation();
            String timeEntryPrecision = getTSGlobalApplicationSettingService().getTimeEntryPrecision();
            BaseApplicationSettingService baseApplicationSettingService = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
            SharedPreferences versionNumberPreference = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
            boolean displayActivityId, displayProjectId;
            // On newer server versions the id display flags come from the version.info
            // preferences, false when absent; older versions ask the application settings service.
            if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                displayActivityId = versionNumberPreference
                        .getBoolean("displayActivityId", false);
                displayProjectId = versionNumberPreference
                        .getBoolean("displayProjectId", false);
            } else {
                displayActivityId = baseApplicationSettingService.displayActivityId();
                displayProjectId = baseApplicationSettingService.displayProjectId();
            }

            if (position < listData.size()) {
                TSAssignment assignment = listData.get(position);
                if (displayActivityId) {
                    holder.activityText.setText(assignment.getActivityCode() + " - " + assignment.getActivityName());
                } else {
                    holder.activityText.setText(assignment.getActivityName());
                }
                // The count text is overwritten only when a count exists; the visibility step
                // below hides it for null or zero.
                if (assignment.getUnreadCommentsCount() != null) {
                    holder.unreadCommentsText.setText(nf.format(assignment.getUnreadCommentsCount()));
                }
                if (isBulkEditModeActivated || assignment.getUnreadCommentsCount() == null || assignment.getUnreadCommentsCount() == 0) {
                    holder.unreadCommentsText.setVisibility(View.GONE);
                } else {
                    holder.unreadCommentsText.setVisibility(View.VISIBLE);
                }
                holder.leftIcon.setVisibility(View.VISIBLE);
                holder.rightIcon.setVisibility(View.VISIBLE);

                holder.wbsText.setText(assignment.getWbsName());
                // The project code is prefixed only when the setting is on, the feature manager
                // reports DISPLAY_PROJECT_ID support, and a code exists.
                if (displayProjectId && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
                    if (assignment.getProjectCode() != null) {
                        holder.projectText.setText(assignment.getProjectCode() + " - " + assignment.getProjectName());
                    } else {
                        holder.projectText.setText(assignment.getProjectName());
                    }
                } else {
                    holder.projectText.setText(assignment.getProjectName());
                }

                if (assignment.getProjectId() != null) {
                    holder.timeText.setText(assignment.getTotalTime(decimalDigitsHrs, timePeriodHourAbbrevation, timePeriodMinuteAbbrevation, timeEntryPrecision, overtimeEnabled));
                    // The stop icon marks assignments with a pending finish or an actual finish
                    // date, and those whose status compares equal to COMPLETED. With a null status
                    // neither branch runs, and the icon stays hidden from the reset at the top.
                    if (assignment.getActivityStatus() != null && assignment.getActivityStatus().name().toString() != "COMPLETED") {
                        if(assignment.getPendingFinished() || assignment.getActualFinishDate() != null){
                            holder.statusIcon.setImageDrawable(stopDrawable);
                            holder.statusIcon.setVisibility(View.VISIBLE);
                        }else{
                            holder.statusIcon.setVisibility(View.INVISIBLE);
                        }
                    } else if (assignment.getActivityStatus() != null && assignment.getActivityStatus().name().toString() == "COMPLETED") {
                        holder.statusIcon.setImageDrawable(stopDrawable);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                    }
                    if (checkedList.contains(assignment)) {
                        checkBox.setChecked(true);
                    }
                    // The listener is replaced on each bind so it records the assignment this view
                    // currently shows.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View checkBoxView) {
                            if(((CheckBox)checkBoxView).isChecked()){
                                checkedList.add(assignment);
                            }else{
                                checkedList.remove(assignment);
                            }
                            //this will display the options menu
                            activity.invalidateOptionsMenu();
                        }
                    });

                    // Loaded by this row's project code into the shared prjSetting field.
                    prjSetting = projectSettingService.load(assignment.getProjectCode());
                    // In bulk edit mode the checkbox replaces the time and comment count.
                    // Otherwise TaskDiscussionClass sets discussion icon and count visibility from
                    // the project's discussion flag and the unread count, with null counted as 0.
                    if(isBulkEditModeActivated){
                        checkBox.setVisibility(View.VISIBLE);
                        holder.unreadCommentsText.setVisibility(View.INVISIBLE);
                        holder.timeText.setVisibility(View.INVISIBLE);
                    }
                    else{
                        checkBox.setVisibility(View.INVISIBLE);
                        if( prjSetting != null && prjSetting.getTeamMemberDisplayDiscussionsFlag() != null) {
                            taskDiscussion.showDiscussion(prjSetting, assignment.getUnreadCommentsCount() == null ? 0 : assignment.getUnreadCommentsCount());
                            holder.discussionIcon.setVisibility(taskDiscussion.getDiscussionIconFlag());
                            holder.unreadCommentsText.setVisibility(taskDiscussion.getUnreadCommentFlag());
                        }
                        holder.timeText.setVisibility(View.VISIBLE);
                    }
                    // The TalkBack description lists activity, status, project, WBS and total
                    // time, separated by commas.
                    StringBuilder contentDescription = new StringBuilder("");
                    //Read activity name, Read wbs, Project and total time :  TalkBack
                    if (displayActivityId) {
                        String activityName = "" + assignment.getActivityId() + "-" + assignment.getActivityName();
                        contentDescription.append(MessageFormat.format((String) activity.getText(R.string.ActivityName_Id), assignment.getActivityCode(), assignment.getActivityName()));
                    } else {
                        String activityName = assignment.getActivityName();
                        contentDescription.append(MessageFormat.format((String) activity.getText(R.string.ActivityName), assignment.getActivityName()));
                    }
                    contentDescription.append(",");
                    // COMPLETED reads as completed, IN_PROGRESS as in progress, and anything else,
                    // null included, as not started.
                    contentDescription.append(MessageFormat.format((String) activity.getText(R.string.accessibility_Status), activity.getText(assignment.getActivityStatus() == ActivityStatusEnum.COMPLETED ? R.string.completed : assignment.getActivityStatus() == ActivityStatusEnum.IN_PROGRESS ? R.string.in_progress : R.string.Notstarted), 0));
                    if (displayProjectId && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
                        String projectName = assignment.getProjectId() + "-" + assignment.getProjectName();
                        contentDescription.append(MessageFormat.format((String) activity.getText(R.string.Project_Id), assignment.getProjectCode(), assignment.getProjectName()));
                    } else {
                        String projectName = assignment.getProjectName();
                        contentDescription.append(MessageFormat.format((String) activity.getText(R.string.Project), assignment.getProjectName()));
                    }
                    String wbs = assignment.getWbsName();
                    contentDescription.append(",").append((String) activity.getText(R.string.spaWBSCode)).append(assignment.getWbsName());
                    assignment.getTotalTime(decimalDigitsHrs, timePeriodHourAbbrevation, timePeriodMinuteAbbrevation, timeEntryPrecision, overtimeEnabled);
                    contentDescription.append(",").append((String) activity.getText(R.string.TotalTime)).append(assignment.getTotalTime(decimalDigitsHrs, timePeriodHourAbbrevation, timePeriodMinuteAbbrevation, timeEntryPrecision, overtimeEnabled));
                    convertView.setContentDescription(contentDescription.toString());
                }
            } else {
                // Non-work entries follow the assignments, so their index is the position minus
                // listData.size(); with 4 assignments, position 6 reads non-work entry 2.
                TSNonWorks nonWorks = nonWorkslistData.get(position - listData.size());
                holder.activityText.setText(nonWorks.getNonworkCode());
                holder.wbsText.setText("");
                holder.projectText.setText(nonWorks.getNonworkType());
                holder.timeText.setText(nonWorks.getTotalTime(decimalDigitsHrs, timePeriodHourAbbrevation, timePeriodMinuteAbbrevation, timeEntryPrecision, overtimeEnabled));
                // Hides the assignment-only widgets that a recycled view may still show.
                holder.discussionIcon.setVisibility(View.INVISIBLE);
                holder.unreadCommentsText.setVisibility(View.INVISIBLE);
                holder.statusIcon.setVisibility(View.INVISIBLE);
                holder.leftIcon.setVisibility(View.INVISIBLE);
                holder.rightIcon.setVisibility(View.INVISIBLE);
                checkBox.setVisibility(View.INVISIBLE);
                //Read ActivityName and  Nonwork_Type and  total time : TalkBack
                StringBuilder contentDescription = new StringBuilder("");
                contentDescription.append((String) activity.getText(R.string.ActivityName_label)).append(nonWorks.getNonworkCode());
                contentDescription.append(",").append((String) activity.getText(R.string.Nonwork_type)).append(nonWorks.getNonworkType());
                nonWorks.getTotalTime(decimalDigitsHrs, timePeriodHourAbbrevation, timePeriodMinuteAbbrevation, timeEntryPrecision, overtimeEnabled);
                contentDescription.append(",").append((String) activity.getText(R.string.TotalTime)).append(nonWorks.getTotalTime(decimalDigitsHrs, timePeriodHourAbbrevation, timePeriodMinuteAbbrevation, timeEntryPrecision, overtimeEnabled));
                convertView.setContentDescription(contentDescription.toString());
            }
        } else {
            // A header shows the project name when the row has a project name but no project id.
            // Otherwise it shows the WBS name when there is one but no WBS id, each with a
            // matching blue icon.
            if (position < listData.size()) {
                TSAssignment assignment = listData.get(position);
                HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
                if (assignment.getProjectName() != null && assignment.getProjectId() == null) {
                    holder.headerText.setText(assignment.getProjectName());
                    holder.headerIcon.setBackground(activity.getResources().getDrawable(R.drawable.ic_projects_blue));
                } else if (assignment.getWbsName() != null && assignment.getWbsId() == null) {
                    holder.headerText.setText(assignment.getWbsName());
                    holder.headerIcon.setBackground(activity.getResources().getDrawable(R.drawable.ic_list_wbs_blue));
                }
            }
        }
    }

    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        final int size = listData.size();
        View rowView = null;
        TSAssignment assignment = null;
        // The project setting is loaded only for listData positions; for non-work rows prjSetting
        // keeps its previous value, and the check below also requires an assignment.
        if (position < size) {
            assignment = listData.get(position);
            prjSetting = projectSettingService.load(assignment.getProjectCode());
        }
        // Created on every call but attached only to body rows.
        final AssignmentViewHolder holder = new AssignmentViewHolder();

        if (getItemViewType(position) == TYPE_BODY) {
            rowView = inflater.inflate(R.layout.timesheet_list_activity_item, null);
            TextView textView = (TextView) rowView.findViewById(R.id.activityText);
            TextView projTextView = (TextView) rowView.findViewById(R.id.projectNameText);
            TextView wbsTextView = (TextView) rowView.findViewById(R.id.wbsText);
            TextView timeTextView = (TextView) rowView.findViewById(R.id.totalTimeText);
            ImageView discussionImageView = (ImageView) rowView.findViewById(R.id.discussIcon);
            ImageView statusImageView = (ImageView) rowView.findViewById(R.id.statusIcon);
            ImageView leftImageView = (ImageView) rowView.findViewById(R.id.leftIcon);
            ImageView rightImageView = (ImageView) rowView.findViewById(R.id.rightIcon);
            TextView unreadCommentsTextView = (TextView) rowView.findViewById(R.id.unreadCommentsText);
            ImageView actionButton = (ImageView) rowView.findViewById(R.id.action_icon);

            holder.activityText = textView;
            holder.projectText = projTextView;
            holder.wbsText = wbsTextView;
            holder.timeText = timeTextView;
            holder.discussionIcon = discussionImageView;
            holder.statusIcon = statusImageView;
            holder.leftIcon = leftImageView;
            holder.rightIcon = rightImageView;
            holder.unreadCommentsText = unreadCommentsTextView;

            // Two tags are set: the default tag holds the view holder for fillValues, and TYPE_KEY
            // records the row type.
            rowView.setTag(holder);
            rowView.setTag(TYPE_KEY, TYPE_BODY);
            SwipeLayout swipeLayout = (SwipeLayout)rowView.findViewById(R.id.swipe);
            // The view revealed by a swipe is sized to half the screen width; on a 1080-pixel-wide
            // display it becomes 540 pixels.
            RelativeLayout relativeLayout = (RelativeLayout)swipeLayout.getCurrentBottomView();
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            relativeLayout.getLayoutParams().width = width / 2;

            if( prjSetting != null && prjSetting.getTeamMemberDisplayDiscussionsFlag() != null && assignment != null) {
                taskDiscussion.showDiscussion(prjSetting, assignment.getUnreadCommentsCount() == null ? 0 : assignment.getUnreadCommentsCount());
                holder.discussionIcon.setVisibility(taskDiscussion.getDiscussionIconFlag());
                holder.unreadCommentsText.setVisibility(taskDiscussion.getUnreadCommentFlag());
            }

            //Swipe Listener - when the swipe is complete call the startstop series with the currently selected item.
            final View tempRowView = rowView;
            // Reads holder.position, which fillValues updates on each bind, rather than the
            // position this view was created for.
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                //Flags to make sure startStopSeries is not called twice for every swipe
                private boolean isOpened = false;
                private boolean isHandleRelese = false;

                @Override
                public void onStartOpen(SwipeLayout layout) {
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    // Closing on open and on release keeps the row from staying open; the start or
                    // stop action runs from onClose instead.
                    layout.close(true);
                }
                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    //If the item position exists and swipe was completed
                    if (holder.position < listData.size() && isOpened) {
                        activity.markTSActivityDirty();
                        List<TSAssignment> selectedPositions = new ArrayList<TSAssignment>();
                        selectedPositions.add(listData.get(holder.position));
                        // The action covers just the one assignment shown in this row.
                        activity.startStopSingle(selectedPositions);
                        // This will display the options Menu
                        activity.invalidateOptionsMenu();
                    }
                    isHandleRelese = false;
                    isOpened = false;
                    // Rebinds the row at its current position after every close, whether or not an
                    // action ran.
                    fillValues(holder.position, tempRowView);
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    // If the user has swiped the item beyond a threshold then the user is thinking of executing startstop series.
                    if (leftOffset > actionButton.getWidth()) {
                        // For example, with a 96-pixel action icon, a drag to 100 pixels sets the
                        // flag, while a drag to 90 does not.
                        isOpened = true;
                    }
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    layout.close(true);
                }
            });
        } else if (getItemViewType(position) == TYPE_HEADER) {
            rowView = inflater.inflate(R.layout.tshead_item, null);
            TextView headerText = (TextView) rowView.findViewById(R.id.tsHeaderText);
            ImageView headerIcon = (ImageView) rowView.findViewById(R.id.tsHeaderIcon);
            HeaderViewHolder viewHolder = new HeaderViewHolder();
            viewHolder.headerText = headerText;
            viewHolder.headerIcon = headerIcon;
            SwipeLayout swipeLayout = (SwipeLayout) rowView.findViewById(R.id.swipe);
            // Header rows cannot be swiped.
            swipeLayout.setSwipeEnabled(false);
            rowView.setTag(viewHolder);
            rowView.setTag(TYPE_KEY, TYPE_HEADER);
        }
        return rowView;
    }

    @Override
    public int getCount() {
        // Rows are assignments plus non-work entries, each list counting as empty when null; with
        // 3 and 2 the count is 5.
        return (listData != null ? listData.size() : 0) +
                (nonWorkslistData != null ? nonWorkslistData.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; getAssignment gives the assignment for listData
        // positions.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // An assignment without a project id is a group header, non-work entries are always body
        // rows, and positions beyond both lists yield -1.
        if (position < listData.size()) {
            TSAssignment assignment = listData.get(position);
            if (assignment.getProjectId() == null) {
                return TYPE_HEADER;
            } else {
                return TYPE_BODY;
            }
        } else if (position < listData.size() + nonWorkslistData.size()) {
            return TYPE_BODY;
        } else {
            return -1;
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants 0 and 1, which ListView uses as indexes for separate
        // pools of recycled views.
        return 2;
    }

    static class AssignmentViewHolder {
        TextView activityText;
        TextView projectText;
        TextView wbsText;
        TextView timeText;
        ImageView discussionIcon;
        TextView unreadCommentsText;
        ImageView statusIcon;
        ImageView leftIcon;
        ImageView rightIcon;
        /**
         * Adapter position this row currently shows, written by fillValues and read by the swipe
         * listener.
         */
        int position;
    }

    static class HeaderViewHolder {
        TextView headerText;
        ImageView headerIcon;
    }

    public List getCheckedItems(){
        return checkedList;
    }

    /**
     * Valid only for positions below listData.size(); a non-work position throws
     * IndexOutOfBoundsException.
     */
    public TSAssignment getAssignment(int position){
        return listData.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows (and positions in headerPositions) are disabled.
        return !headerPositions.contains(position) && getItemViewType(position) != TYPE_HEADER;
    }

    public boolean isBulkEditMode(){
        return isBulkEditModeActivated;
    }
}
