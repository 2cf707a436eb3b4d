/*
 * Feeds a swipe-capable task list in RejectedListActivitiesActivity with two row kinds: header
 * rows for tasks without an object id, and body rows for real tasks. generateView inflates the
 * layout for the row kind, stores a holder and a TYPE_KEY tag on it, and fillValues reads that
 * holder back to bind name, project, start and finish texts, icons, offline-change marking,
 * discussion counts, bulk-edit check box and a spoken description. The map constructor flattens
 * grouped tasks into listData with a header before each sorted group. exitBulkEditMode walks the
 * visible rows to hide and clear their check boxes.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.RejectedListActivitiesActivity;
import com.oracle.pgbu.teammember.beans.TaskRowViewHelper;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.swipe.adapters.BaseSwipeAdapter;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;
import com.oracle.pgbu.teammember.utils.TaskDiscussionClass;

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

public class TaskListAdapter extends BaseSwipeAdapter {

	private LayoutInflater inflater = null;
	private int touchPos = -1;
	// The listData holds all of the primary data for this adapter
	private List<BaseTask> listData = new ArrayList<BaseTask>();
	/**
	 * Created with the adapter object from the application factory and used to load a
	 * ProjectSetting for each row's project.
	 */
	ProjectSettingService projectSettingService = getApplicationFactory().getProjectSettingService();
	/**
	 * Overwritten by fillValues and generateView for each row whose task has a project id, then
	 * read for that row's discussion display.
	 */
	private ProjectSetting prjSetting;
    private DateFormat dateFormat;
	/**
	 * Number of leading rows that belong to the user; fillValues bolds the names of those rows.
	 */
	private int assignedTasksCount;

	private RejectedListActivitiesActivity activity;

	// view types for header rows and task rows, stored on each row view under
	// TYPE_KEY
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_BODY = 1;
	/**
	 * Resource id used as a key for View.setTag(int, Object), so the row kind sits beside the
	 * holder tag; exitBulkEditMode reads it to skip header rows.
	 */
	private static final int TYPE_KEY = R.id.data_category;
	/**
	 * Keys of tasks with pending offline changes, in the form hasOfflineChanges builds.
	 */
	private HashSet<String> hashPendingTask;

	// Simple constructor of the adapter
	public TaskListAdapter(Activity activity, List list, Boolean sort,
			DateFormat staticDateFormat, HashSet<String> hashPendingTask) {
        this.dateFormat = staticDateFormat;
		this.activity = (RejectedListActivitiesActivity) activity;
		this.listData = list;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The checked list is whatever the activity's getCheckedItems returns, replacing the list
		// made by the field initializer.
		checkedList = this.activity.getCheckedItems();
		this.hashPendingTask = hashPendingTask;
	}

	private FeatureManager getFeatureManager() {
		return getApplicationFactory().getFeatureManager();
	}

	/**
	 * Completed tasks give 100; assignments use actual units over actual plus remaining units,
	 * skipped when that sum is zero so the result stays 0; other tasks scale their percent
	 * complete by 100, so 0.456 rounds to 46. Any exception prints its stack trace and yields "0".
	 */
	private String getPercentComplete(BaseTask task) {
		long pctCompleteAsLong = 0;
		try {
			if (task.isCompleted()) {
				pctCompleteAsLong = (long) 100;
			} else if (task.isAssignment()) {
				if ((task.getActualUnits() + task.getRemainingUnits()) != 0) {
					pctCompleteAsLong = Math.round((task.getActualUnits()
							/ (task.getActualUnits() + task
									.getRemainingUnits())) * 100);
				}
			} else {
				if (!task.isAssignment()) {
					pctCompleteAsLong = Math
							.round((task.getPercentComplete() * 100));
				}

			}
			return Long.toString(pctCompleteAsLong); // return the percentage in
														// string
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Long.toString((long) 0);
	}

	// checks whether the task has pending offline changes
	private boolean hasOfflineChanges(BaseTask task) {
		// An empty set answers false at once; any exception while building the key also gives
		// false.
		if (!hashPendingTask.isEmpty()) {
			try {
				// Assignments are keyed by activity and assignment object ids joined by an
				// underscore, so ids 12 and 34 give "12_34"; plain activities use the activity
				// object id alone.
				if (task.getAssignmentObjectId() != null) {
					return hashPendingTask.contains(task.getActivityObjectId()
							+ "_" + task.getAssignmentObjectId());
				} else {
					return hashPendingTask.contains(task.getActivityObjectId()
							.toString());
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	// Given the task position in a list view this method returns the task
	// at that position.
	public BaseTask getTask(int selectedTaskTag) {
		// Positions count header rows too, because listData holds both kinds.
		return listData.get(selectedTaskTag);
	}

	public boolean isBulkEditMode() {
		return isBulkEditModeActivated;
	}

	public void setAssignedTasksCount(int assignedTasksCount) {
		this.assignedTasksCount = assignedTasksCount;
	}

	private boolean isBulkEditModeActivated;

	public void exitBulkEditMode() {
		// Only rows currently shown in the ListView are children, so getChildAt returns null past
		// them and those indexes are skipped; header rows are skipped by their TYPE_KEY tag
		// because they have no check box.
		for (int i = 0; i < getCount(); i++) {
			ViewGroup contentView = (ViewGroup) activity.getListView()
					.getChildAt(i);
			if (contentView == null
					|| ((Integer) contentView.getTag(R.id.data_category)) != TYPE_BODY) {
				continue;
			}

			CheckBox cb = (CheckBox) contentView.findViewById(R.id.cb);
			cb.setVisibility(View.INVISIBLE);
			((CheckBox) contentView.findViewById(R.id.cb)).setChecked(false);
			TextView leftView = (TextView) contentView
					.findViewById(R.id.task_left_text);
			leftView.setVisibility(View.VISIBLE);
		}
		// Clearing the checked list and the flag makes later fillValues calls hide the box and
		// draw rows unchecked; the options menu is then rebuilt.
		checkedList.clear();
		isBulkEditModeActivated = false;
		activity.invalidateOptionsMenu();
	}

	/**
	 * Overridable; it is also called by the projectSettingService field initializer, which runs
	 * during this class's construction, before any subclass fields are set.
	 */
	protected ApplicationFactory getApplicationFactory() {
		return TeamMemberApplication.getAppFactory();
	}

	public void setListData(List taskList) {
		this.listData = taskList;
	}

	private Set<Integer> headerPositions = new HashSet<Integer>();

	/**
	 * Tasks checked in bulk edit mode; fillValues checks each row's task against it.
	 */
	private List<BaseTask> checkedList = new ArrayList<BaseTask>();
	/**
	 * One helper shared by all rows: showDiscussion sets its flags, and the getters read them
	 * right after, so the call and the reads must stay together.
	 */
	TaskDiscussionClass taskDiscussion = new TaskDiscussionClass();


	@Override
	public void fillValues(final int position, final View vi) {

		final BaseTask task = listData.get(position);
		if (task.getProjectId() != null) {
          	 prjSetting = projectSettingService.load(task.getProjectId());
        }

		// The row kind decides which holder type the tag holds, matching what generateView stored
		// for that kind.
		if (getItemViewType(position) == TYPE_BODY) {
			TaskViewHolder holder = (TaskViewHolder) vi.getTag();
			// Bold italic marks tasks with pending offline changes, plain bold the rest.
			if (hasOfflineChanges(task)) {
				holder.offlineChangesView.setVisibility(View.VISIBLE); // show if there are
														// changes
				holder.nameView.setTypeface(null, Typeface.BOLD_ITALIC);
			} else {
				holder.offlineChangesView.setVisibility(View.GONE); // hide if there are no
													// changes
				holder.nameView.setTypeface(null, Typeface.BOLD);
			}
			 // if bulk edit mode is activated
            if (isBulkEditModeActivated) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.leftView.setVisibility(View.INVISIBLE);
            } 
            else{
                holder.checkBox.setVisibility(View.INVISIBLE);
                if (prjSetting != null && prjSetting.getTeamMemberDisplayDiscussionsFlag() != null){
                	taskDiscussion.showDiscussion(prjSetting,task.getUnreadCommentCount());
                    holder.discussionIcon.setVisibility(taskDiscussion.getDiscussionIconFlag());
                    holder.messageCountView.setVisibility(taskDiscussion.getUnreadCommentFlag());
                }
                holder.leftView.setVisibility(View.VISIBLE);
            }    
			// diff icon for assignments and activities
			if (task.isAssignment()) {

				holder.typeIcon.setImageDrawable((activity.getResources()
						.getDrawable(R.drawable.type_assignment)));
			} else {

				holder.typeIcon.setImageDrawable((activity.getResources()
						.getDrawable(R.drawable.type_activity)));
			}

			holder.messageCountView.setText(String.valueOf(task
					.getUnreadCommentCount()));

			// Rows before assignedTasksCount are the user's; with a count of 3, positions 0 to 2
			// get Typeface.DEFAULT_BOLD, which replaces the style chosen above.
			if (position <= assignedTasksCount - 1) { // sets typeface to Bold if
														// assgined to the user
				holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
			}

			BaseApplicationSettingService appSettings = (BaseApplicationSettingService) TeamMemberApplication
					.getAppFactory().getApplicationSettingsService();

			SharedPreferences sharedpreferences = TeamMemberApplication.getAppContext()
					.getSharedPreferences("version.info", Context.MODE_PRIVATE);
			boolean displayActivityId = false;
			boolean displayProjectId = false;

			// When either server version check passes, the id display choices come from the
			// "version.info" preferences, both defaulting to false; otherwise they come from the
			// application settings service.
			if (ServerVersionInfo.isServerVersionAbove22And7()
					|| ServerVersionInfo
							.isServerVersionAbove21And12And20()) {
				displayActivityId = sharedpreferences.getBoolean(
						"displayActivityId", false);
				displayProjectId = sharedpreferences.getBoolean(
						"displayProjectId", false);
			} else {
				displayActivityId = appSettings.displayActivityId();
				displayProjectId = appSettings.displayProjectId();
			}

			if (displayActivityId) {
				holder.nameView.setText(task.getActivityId() + " - "
						+ task.getActivityName());
			} else {
				holder.nameView.setText(task.getActivityName());
			}

			// The project id prefix needs both the setting and feature support; without either,
			// only the project name shows.
			if (displayProjectId
					&& getFeatureManager()
							.supports(
									V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
				holder.projectView.setText(task.getProjectId() + " - "
						+ task.getProjectName());
			} else {
				holder.projectView.setText(task.getProjectName());
			}

			// set the middle (left) text in row display depending on the status
			// of the task
			holder.leftView.setText(TaskRowViewHelper.getLeftTextView(activity, task));
			// set the right texts in row display depending on the status of the
			// task
			// start date
			String rightStartDate = TaskRowViewHelper.getRightTextView(activity,
					task, true, dateFormat);
			// A null from the helper empties and hides the start date view; that empty text then
			// fails to parse below, so no start date is spoken.
			if (rightStartDate == null) {
				holder.leftRightView.setText("");
				holder.leftRightView.setVisibility(View.GONE);
			} else {
				holder.leftRightView.setText(rightStartDate);
				holder.leftRightView.setVisibility(View.VISIBLE);
			}

			// finish date
			String rightFinishDate = TaskRowViewHelper.getRightTextView(activity,
					task, false, dateFormat);
			if (rightFinishDate == null) {
				holder.rightView.setText("");
				holder.rightView.setVisibility(View.GONE);
			} else {
				holder.rightView.setText(rightFinishDate);
				holder.rightView.setVisibility(View.VISIBLE);
			}

			// Content Description for Activity - one big string - start

			StringBuilder contentDescription = new StringBuilder();

			if (displayActivityId) {
				contentDescription
						.append(MessageFormat
								.format((String) activity
										.getText(R.string.description_activity_id_name),
										task.getActivityId(),
										task.getActivityName()));
			} else {
				contentDescription
						.append(MessageFormat
								.format((String) activity
										.getText(R.string.description_activity_name),
										task.getActivityName()));
			}
			contentDescription.append(",");
			// unread messages
			contentDescription.append(MessageFormat.format(
					(String) activity.getText(R.string.description_key_value),
					activity
							.getText(R.string.description_messages),
					task.getUnreadCommentCount()));

			// flagged
			if (task.isFlagged()) {
				contentDescription.append(",");
				contentDescription
						.append((String) activity
								.getText(R.string.description_flagged));

			}

			// Unlike the visible project text, the description shows the project id whenever the
			// setting asks for it, without the feature check.
			if (displayProjectId) {
				contentDescription
						.append(",");
				contentDescription.append(MessageFormat
						.format((String) activity
								.getText(R.string.description_project_id_and_name),
								task.getProjectId(),
								task.getProjectName()));
			} else {
				contentDescription.append(",");
				contentDescription
						.append(MessageFormat
								.format((String) activity
										.getText(R.string.description_project_name),
										task.getProjectName()));
			}
			contentDescription.append(",");
			contentDescription
					.append(MessageFormat
							.format((String) activity
									.getText(R.string.description_wbs_name),
									task.getWbsName()));

			// percent complete
			String percentComplete = getPercentComplete(task);
			contentDescription.append(",");
			contentDescription.append(MessageFormat
					.format((String) activity.getText(R.string.description_percent),
							percentComplete));

			// start date
			SimpleDateFormat sdfForDescription = new SimpleDateFormat(
					"MMM d, yyyy");
			Date startDate = null;
			Date finishDate = null;
			// Both parses share one try block, so a start date that fails to parse also leaves the
			// finish date unset; a null date is left out of the description.
			try {
				startDate = dateFormat.parse(holder.leftRightView.getText()
                        .toString().replace(activity.getText(R.string.label_start), ""));
            	finishDate = dateFormat.parse(holder.rightView.getText()
                        .toString().replace(activity.getText(R.string.label_start), ""));
                
			} catch (ParseException e) {
				// dates that cannot be parsed are left out of the description
			}
			if (startDate != null) {
				contentDescription.append(",");
				contentDescription
						.append(MessageFormat.format(
								(String) activity
										.getText(R.string.description_key_value),
								activity
										.getText(R.string.description_start),
								sdfForDescription.format(startDate)));
			}
			if (finishDate != null) {
				contentDescription.append(",");
				contentDescription
						.append(MessageFormat.format(
								(String) activity
										.getText(R.string.description_key_value),
								activity
										.getText(R.string.description_finish),
								sdfForDescription.format(finishDate)));
			}
			if (task.isAssignment()) {
				// its an assignment
				contentDescription.append(",");
				contentDescription.append(MessageFormat.format(
						(String) activity.getText(R.string.description_key_value),
						activity.getText(R.string.data_field_label_type),
						activity.getText(R.string.option_button_assignment)));  
			} else {
				// its an activity
				contentDescription.append(",");
				contentDescription.append(MessageFormat.format(
						(String) activity.getText(R.string.description_key_value),
						activity.getText(R.string.data_field_label_type),
						activity.getText(R.string.option_button_activity)));  
			}

			// The task state is read from the left text set earlier by TaskRowViewHelper, so that
			// text must be set before this step.
			contentDescription
					.append(",")
					.append(MessageFormat
							.format((String) activity
									.getText(R.string.description_key_value),
									activity.getText(R.string.description_task_state),
									holder.leftView.getText()
											.toString()));

			vi.setContentDescription(contentDescription.toString());
			// Content Description for Activity - one big string - end


			TaskRowViewHelper.setImageLayout(activity, task, holder.iconLayout, holder.wbsView);
			// The flag shows only on flagged tasks that are not completed; INVISIBLE keeps its
			// space in the row.
			if (task.isFlagged() && !task.isCompleted()) {
				holder.flagIcon.setVisibility(View.VISIBLE);
			} else {
				holder.flagIcon.setVisibility(View.INVISIBLE);
			}

			// sets the task to be shown as "checked" for the bulk edit mode
			if (checkedList.contains(getItem(position))) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

		} else {
			// A header row carries either a project name with no project id or a WBS name with no
			// WBS object id; a row matching neither keeps the text and icon from its earlier use.
			HeaderViewHolder holder = (HeaderViewHolder) vi.getTag();
			if (task.getProjectName() != null && task.getProjectId() == null) {
				holder.headerText.setText(task.getProjectName());
				holder.headerIcon.setBackground(activity.getResources().getDrawable(R.drawable.ic_project_80dp));
			} else if (task.getWbsName() != null
					&& task.getWbsObjectId() == null) {
				holder.headerText.setText(task.getWbsName());
				holder.headerIcon.setBackground(activity.getResources().getDrawable(R.drawable.ic_wbs_white_48dp));
			}
		}
	}
	
	/**
	 * Replaces the keys hasOfflineChanges checks; rows show the new state the next time fillValues
	 * binds them.
	 */
	public void setHashPendingTask(HashSet hashPendingTask) {
		this.hashPendingTask = hashPendingTask;
	}

	// One of the standard BaseAdapter methods
	@Override
	public View generateView(int position, ViewGroup viewGroup) {
		View vi = null;
		final BaseTask task = listData.get(position);

		if (task.getProjectId() != null) {
          	 prjSetting = projectSettingService.load(task.getProjectId());
        }

		// Builds only the structure: inflates the layout for the row kind, wires a holder and tags
		// the view with its kind, leaving the data for fillValues.
		if (getItemViewType(position) == TYPE_BODY) {
			vi = inflater.inflate(R.layout.task_list_item, null);

			TextView name = (TextView) vi.findViewById(R.id.taskNameView); // activity
																			// id
																			// /
																			// name
			TextView taskProjectView = (TextView) vi
					.findViewById(R.id.taskProjectView); // project name
			TextView taskWbsView = (TextView) vi.findViewById(R.id.taskWbsView); // wbs
																					// name
			TextView leftView = (TextView) vi
					.findViewById(R.id.task_left_text); // left text
			TextView rightView = (TextView) vi
					.findViewById(R.id.task_right_text); // finish date
			TextView leftRightView = (TextView) vi
					.findViewById(R.id.task_left_right_text); // start date
			TextView messageView = (TextView) vi.findViewById(R.id.msgCount);
			ImageView taskTypeIcon = (ImageView) vi
					.findViewById(R.id.task_type_icon);
			LinearLayout iconLayout = (LinearLayout) vi
					.findViewById(R.id.taskListItemLayout);
			TextView offlineChangesIcon = (TextView) vi
					.findViewById(R.id.task_offline_changes);
			View flagIcon = vi
					.findViewById(R.id.flagIcon);
			CheckBox cb = (CheckBox) vi
					.findViewById(R.id.cb);
			 ImageView discussionIcon = (ImageView) vi .findViewById(R.id.discussion_icon);

			TaskViewHolder holder = new TaskViewHolder();
			holder.nameView = name;
			holder.projectView = taskProjectView;
			holder.wbsView = taskWbsView;
			holder.leftView = leftView;
			holder.rightView = rightView;
			holder.leftRightView = leftRightView;
			holder.messageCountView = messageView;
			holder.typeIcon = taskTypeIcon;
			holder.flagIcon = flagIcon;
			holder.checkBox = cb;
			holder.iconLayout = iconLayout;
			holder.discussionIcon = discussionIcon;
			holder.offlineChangesView = offlineChangesIcon;

			vi.setTag(holder);
			// The second tag, under TYPE_KEY, lets exitBulkEditMode tell body rows from headers
			// without casting the holder.
			vi.setTag(TYPE_KEY, TYPE_BODY);
			
			
			// Sets the first discussion visibility from the project setting; fillValues repeats
			// this when data is bound outside bulk edit mode.
			if (prjSetting != null && prjSetting.getTeamMemberDisplayDiscussionsFlag() != null){
            	taskDiscussion.showDiscussion(prjSetting,task.getUnreadCommentCount());
                holder.discussionIcon.setVisibility(taskDiscussion.getDiscussionIconFlag());
                holder.messageCountView.setVisibility(taskDiscussion.getUnreadCommentFlag());
            }

			Display display = activity.getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

		} else {
			// Display a Header View
			vi = inflater.inflate(R.layout.task_list_item_header, null);
			TextView header = (TextView) vi.findViewById(R.id.tx_header);
			ImageView headerIcon = (ImageView) vi.findViewById(R.id.header_icon);

			HeaderViewHolder holder = new HeaderViewHolder();
			holder.headerText = header;
			holder.headerIcon = headerIcon;
			vi.setTag(holder);
			vi.setTag(TYPE_KEY, TYPE_HEADER);
		}

		return vi;
	}

	// One of the standard BaseAdapter methods
	@Override
	public int getCount() {
		// A null list counts as empty.
		if (listData != null) {
			return listData.size();
		} else {
			return 0;
		}
	}

	// One of the standard BaseAdapter methods
	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	// One of the standard BaseAdapter methods
	@Override
	public long getItemId(int position) {
		return position;
	}

	// header rows are tasks without an object id
	@Override
	public int getItemViewType(int position) {
		// A task without an object id is drawn as a header; all other tasks are body rows.
		BaseTask item = listData.get(position);
		return item.getObjectId() == null ? TYPE_HEADER : TYPE_BODY;
	}

	// There are two types of views
	@Override
	public int getViewTypeCount() {

		// Must match the two kinds getItemViewType returns, so the list recycles headers and
		// bodies separately.
		return 2;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return -1;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be selected or clicked.
		return getItemViewType(position) != TYPE_HEADER;
	}

	// Constructor of the adapter that takes a map as a parameter:
	//
	// Key = [string]
	// Value = [list of BaseTasks]
	//
	// The keys are sorted, and for every key a header row holding only the
	// project name of the key's first task is added to the list, followed by
	// all of the key's tasks.
	public TaskListAdapter(Activity activity, Map map, Boolean sort,
			DateFormat staticDateFormat, HashSet<String> hashPendingTask) {
        this.dateFormat = staticDateFormat;
		this.activity = (RejectedListActivitiesActivity) activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keys are copied and sorted so groups appear in key order; keys "B" and "A" give header
		// A, A's tasks, header B, B's tasks.
		List tempList = new ArrayList();
		Set<String> setValues = map.keySet();

		for (String val : setValues) {
			tempList.add(val);
		}

		Collections.sort(tempList);

		for (Object key : tempList) {
			BaseTask row = new BaseTask();
			List tasks = ((List) map.get((String) key));
			// The header takes the project name of the group's first task, so every list in the
			// map must hold at least one task or get(0) throws.
			row.setProjectName(((BaseTask) tasks.get(0)).getProjectName());
			// Here listData is the ArrayList made by the field initializer, whereas the list
			// constructor replaces it with the given list.
			listData.add(row);
			for (Object item : ((List) map.get((String) key))) {
				listData.add((BaseTask) item);
			}
		}

		checkedList = this.activity.getCheckedItems();
		this.hashPendingTask = hashPendingTask;
	}

	/**
	 * Caches a body row's child views; generateView stores it as the row's tag and fillValues
	 * reads it back.
	 */
	static class TaskViewHolder {
		TextView nameView; // task.activityId + task.activityName
		TextView projectView; // task.projectId + task.projectName
		TextView wbsView; // task.wbsName
		TextView leftView; // left text
		TextView rightView; // Finish Date
		TextView leftRightView; // Start Date
		TextView offlineChangesView; // offline changes
		TextView messageCountView; // task.unreadCommentCount
		ImageView typeIcon; // task type icon
		LinearLayout iconLayout; // task type layout
		ImageView discussionIcon;// task discussion
		View flagIcon; // flag icon
		CheckBox checkBox; // Bulk edit
	}

	/**
	 * Caches a header row's text and icon; generateView stores it as the row's tag and fillValues
	 * reads it back.
	 */
	static class HeaderViewHolder {
		TextView headerText; // project name
		ImageView headerIcon; // icon
	}
}
