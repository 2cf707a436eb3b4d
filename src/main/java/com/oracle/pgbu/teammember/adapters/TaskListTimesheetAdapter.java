/*
 * Turns timesheet assignments and non-work entries into rows of a swipeable list on the timesheet
 * activities screen. Adapter positions first cover every entry of listData, where an entry with a
 * null project id is a group header, and then the non-work entries. generateView inflates a row
 * and attaches its swipe listener, and fillValues binds data to it. A left swipe that is dragged
 * far enough and then closes asks the activity to start or stop that one assignment. Bulk-edit
 * mode and the list of checked positions taken from the activity decide which rows show checkboxes
 * and which can be swiped.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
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
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSNonWorks;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.swipe.SwipeLayout;
import com.oracle.pgbu.teammember.swipe.adapters.BaseSwipeAdapter;
import com.oracle.pgbu.teammember.utils.GroupingUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a row view and its holder in generateView, then binds or rebinds it by position in
 * fillValues.
 */
public class TaskListTimesheetAdapter extends BaseSwipeAdapter {

	/**
	 * These hold the inflater and activity of this adapter instance.
	 */
	private LayoutInflater inflater = null;
	/**
	 * The cast throws ClassCastException if the adapter is built from any other activity type.
	 */
	private ListTimesheetActivitiesActivity activity;
	/**
	 * Assignments in display order; entries whose project id is null are drawn as header rows, not
	 * as activities.
	 */
	private List<TSAssignment> listData = new ArrayList<TSAssignment>();
	/**
	 * Drawn after every listData entry, so non-work index = position - listData.size().
	 */
	private List<TSNonWorks> nonWorkslistData = new ArrayList<TSNonWorks>();
	/**
	 * Read by fillValues and by each row's touch listener, so rows bound after activation show
	 * checkboxes and cannot be swiped.
	 */
	private boolean isBulkEditModeActivated;
	/**
	 * Positions of list view header
	 */
	private Set<Integer> headerPositions = new HashSet<Integer>();
	/**
	 * store checked items when scroll
	 */
	private List<Integer> checkedList = new ArrayList<Integer>();

	/**
	 * getViewTypeCount returns 2, so view type values must stay 0 and 1.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_BODY = 1;

	/**
	 * Key under which each row view stores its view type, next to the holder stored as the plain
	 * tag.
	 */
	private static final int TYPE_KEY = R.id.row_type;

	/**
	 * Uses the given lists directly as row data, without grouping.
	 */
	public TaskListTimesheetAdapter(Activity a,
			List<TSAssignment> assignmentList, List<TSNonWorks> nonWorkList) {
		activity = (ListTimesheetActivitiesActivity) a;
		listData = assignmentList;
		nonWorkslistData = nonWorkList;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedList = activity.getCheckedItems();
	}

	/**
	 * Picks the row layout from the flags: group without showWBS gives project grouping, showWBS
	 * gives WBS grouping (passing group on), and neither flattens the map with no header rows.
	 */
	public TaskListTimesheetAdapter(Activity a,
			Map<String, List<TSAssignment>> listData,
			List<TSNonWorks> nonWorkslistData, boolean group, boolean showWBS) {
		activity = (ListTimesheetActivitiesActivity) a;
		this.nonWorkslistData = nonWorkslistData;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (group && !showWBS) {
			this.listData = GroupingUtils.getTsGroupedListForProject(listData);
		} else if (showWBS) {
			this.listData = GroupingUtils.getTsGroupedListForWBS(listData,
					group);
		} else {
			// Appends to the empty list created at field initialisation, in the map's key
			// iteration order.
			for (String key : listData.keySet()) {
				for (TSAssignment ts : listData.get(key)) {
					this.listData.add(ts);
				}

			}
		}
		checkedList = activity.getCheckedItems();
	}

	public List<Integer> getCheckedList() {
		return this.checkedList;
	}

	/**
	 * A row can be selected only if it is not listed in headerPositions and is not a header view
	 * type.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !(headerPositions.contains(position))
				&& getItemViewType(position) != TYPE_HEADER;
	}

	/**
	 * Example with 3 assignments and 2 non-works: position 1 is a header if its project id is
	 * null, position 4 is body (non-work index 1), and position 5 is -1.
	 */
	@Override
	public int getItemViewType(int position) {
		// Determine the view type for this position
		if (position < listData.size()) {
			return listData.get(position).getProjectId() == null ? TYPE_HEADER
					: TYPE_BODY;
		} else if (position < (listData.size() + nonWorkslistData.size())) {
			return TYPE_BODY;
		} else {
			return -1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Return the number of view types (2)
		return 2;
	}

	/**
	 * A null list counts as zero rows.
	 */
	@Override
	public int getCount() {
		return (listData != null ? listData.size() : 0)
				+ (nonWorkslistData != null ? nonWorkslistData.size() : 0);
	}

	/**
	 * Returns no object; getItemData gives the assignment for a position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Header rows also contain a view with this id; they turn swiping off instead of using a
	 * different id.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_timesheet_header_row;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View convertView = null;
		// Final so the swipe listener can read it; fillValues updates its position field, so the
		// listener always acts on the row's latest position.
		final TaskListTimesheetViewHolder viewHolder = new TaskListTimesheetViewHolder();

		if (getItemViewType(position) == TYPE_BODY) {
			convertView = inflater.inflate(
					R.layout.activity_list_row_timesheet, null);

			TextView activityName = (TextView) convertView
					.findViewById(R.id.activityTimesheet);
			TextView projectName = (TextView) convertView
					.findViewById(R.id.projectNameTimesheet);
			TextView wbsName = (TextView) convertView
					.findViewById(R.id.WBS_Name_Timesheet);
			TextView total_time = (TextView) convertView
					.findViewById(R.id.Total_timesheet);
			ImageView discussionIcon = (ImageView) convertView
					.findViewById(R.id.discussionIcon);
			ImageView completeIcon = (ImageView) convertView
					.findViewById(R.id.completeIcon);
			final ImageView projectIcon = (ImageView) convertView
					.findViewById(R.id.projectIcon);
			ImageView wbsIcon = (ImageView) convertView
					.findViewById(R.id.wbsIcon);

			final ImageView checkCompleted = (ImageView) convertView
					.findViewById(R.id.done_image);

			viewHolder.activityName = activityName;
			viewHolder.projectName = projectName;
			viewHolder.wbsName = wbsName;
			viewHolder.total_time = total_time;
			viewHolder.discussionIcon = discussionIcon;
			viewHolder.completeIcon = completeIcon;
			viewHolder.projectIcon = projectIcon;
			viewHolder.wbsIcon = wbsIcon;

			convertView.setTag(viewHolder);
			convertView.setTag(TYPE_KEY, TYPE_BODY);

			final SwipeLayout swipeLayout = (SwipeLayout) convertView
					.findViewById(R.id.swipe_timesheet_header_row);

			RelativeLayout rl = (RelativeLayout) swipeLayout
					.getCurrentBottomView();

			// Sets the revealed bottom view to half the display width, e.g. 1080 px wide gives 540
			// px.
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			final int width = size.x;

			rl.getLayoutParams().width = width / 2;

			final View finalConvertView = convertView;
			// Per-row gesture state: onUpdate records whether the drag passed the done image, the
			// row always snaps back, and onClose performs the action.
			swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
				private boolean isOpened = false;
				private boolean isHandleRelese = false;

				@Override
				public void onStartOpen(SwipeLayout layout) {
				}

				@Override
				public void onOpen(SwipeLayout layout) {
					// Closes again right away; the row never stays open.
					layout.close(true);
				}

				@Override
				public void onStartClose(SwipeLayout layout) {
				}

				@Override
				public void onClose(SwipeLayout layout) {
					// Only assignment positions trigger start/stop, and only when the drag went
					// past the done image; a short drag or a non-work row just rebinds.
					if (viewHolder.position < listData.size() && isOpened) {
						activity.markTSActivityDirty();
						// This local list shadows the field, so the bulk-edit selection is left
						// unchanged; startStopSingle gets just this position.
						List<Integer> checkedList = new ArrayList<Integer>();
						checkedList.add(viewHolder.position);
						activity.startStopSingle(checkedList);
						activity.invalidateOptionsMenu();
					}
					// Rebinds the row so a changed status or total shows after the action.
					fillValues(viewHolder.position, finalConvertView);
					// Resets the gesture flags so the next swipe starts unopened.
					isHandleRelese = false;
					isOpened = false;

				}

				@Override
				public void onUpdate(SwipeLayout layout, int leftOffset,
						int topOffset) {
					int completedImgWid = checkCompleted.getWidth();
					// Example: a done image 48 px wide and a drag to leftOffset 60 marks the swipe
					// as opened; a drag to 40 does not.
					if (leftOffset > completedImgWid) {
						isOpened = true;
					}

				}

				@Override
				public void onHandRelease(SwipeLayout layout, float xvel,
						float yvel) {
					// Releasing always animates the row closed, which leads to onClose.
					layout.close(true);
				}
			});

		} else if (getItemViewType(position) == TYPE_HEADER) {
			// Header rows show only a name and an icon, which fillValues sets.
			convertView = inflater.inflate(R.layout.timesheet_list_header, null);
			TextView tv = (TextView) convertView
					.findViewById(R.id.tsHeaderName);
			final ImageView projectIcon = (ImageView) convertView
					.findViewById(R.id.tsHeaderIcon);
			TaskListHeadViewHolder headViewHolder = new TaskListHeadViewHolder();

			headViewHolder.tv = tv;
			headViewHolder.imageIv = projectIcon;

			final SwipeLayout slheadLayout = (SwipeLayout) convertView
					.findViewById(R.id.swipe_timesheet_header_row);

			// Headers stay fixed; only body rows can be swiped.
			slheadLayout.setSwipeEnabled(false);
			convertView.setTag(headViewHolder);
			convertView.setTag(TYPE_KEY, TYPE_HEADER);

		}

		return convertView;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		String contentDesc = "";
		if (getItemViewType(position) == TYPE_BODY) {
			TaskListTimesheetViewHolder viewHolder = (TaskListTimesheetViewHolder) convertView
					.getTag();
			// Stores the bound position so the swipe listener's onClose and the rebind act on this
			// row.
			viewHolder.position = position;

			
			// Hidden by default; the status checks below show it again when the assignment is
			// finished.
			viewHolder.completeIcon.setVisibility(View.INVISIBLE);

			final SwipeLayout swipeLayout = (SwipeLayout) convertView
					.findViewById(R.id.swipe_timesheet_header_row);

			swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
			swipeLayout.setDragEdge(SwipeLayout.DragEdge.Left);

			// Decides on each touch whether swiping is allowed, then returns false so the touch is
			// not consumed and the swipe layout still handles it.
			swipeLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					TSAssignment assign = null;
					try {
						// Non-work positions are past the end of listData, so the lookup throws,
						// assign stays null and swiping is turned off.
						assign = listData.get(position);
					} catch (IndexOutOfBoundsException ex) {

					}
					// Swiping is allowed only outside bulk-edit mode and only for an assignment
					// that passes the status check, is not pending finish and has no actual finish
					// date.
					if (!isBulkEditModeActivated && assign != null
							&& (assign.getActivityStatus() == null || assign.getActivityStatus().name().toString() != "COMPLETED") &&
							!assign.getPendingFinished() && assign.getActualFinishDate()==null) {
						swipeLayout.setSwipeEnabled(true);
					} else {
						swipeLayout.setSwipeEnabled(false);
					}
					return false;
				}
			});

			Drawable complete = activity.getResources().getDrawable(
					R.drawable.app_navigation_accept_light);

			CheckBox checkbox = (CheckBox) convertView
					.findViewById(R.id.activityCheckboxtimesheeet);
			// Restores the checkbox from the checked positions so a rebound row keeps its
			// selection.
			if (checkedList.contains(position)) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}

			// The time formatting settings come from the global timesheet settings; the cast fails
			// unless the factory returns a V2060 settings object.
			Integer hourDecimalDigits = this
					.getTSGlobalApplicationSettingService()
					.getDecimalDigitsHrs();
			String hourAbbr = this.getTSGlobalApplicationSettingService()
					.getTimePeriodHourAbbrevation();
			String minAbbr = this.getTSGlobalApplicationSettingService()
					.getTimePeriodMinuteAbbrevation();
			String precision = this.getTSGlobalApplicationSettingService()
					.getTimeEntryPrecision();
			BaseApplicationSettingService baseApplicationSettingService = (BaseApplicationSettingService) TeamMemberApplication
					.getApplicationFactory().getApplicationSettingsService();

			if (position < listData.size()) {
				
				TSAssignment assignment = listData.get(position);
				// With activity ids on, the label reads "code - name".
				if (baseApplicationSettingService.displayActivityId()) {
					viewHolder.activityName
							.setText(assignment.getActivityCode() + " - "
									+ assignment.getActivityName());
				} else {
					viewHolder.activityName.setText(assignment
							.getActivityName());
				}
				
				viewHolder.projectIcon.setVisibility(View.VISIBLE);
				viewHolder.wbsIcon.setVisibility(View.VISIBLE);
				viewHolder.wbsName.setText(assignment.getWbsName());
				// The project code prefix needs the user setting, the feature, and a non-null
				// code; otherwise only the name is shown.
				if (baseApplicationSettingService.displayProjectId()
						&& getFeatureManager().supports(
								V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
					if (assignment.getProjectCode() != null) {
						viewHolder.projectName.setText(assignment
								.getProjectCode()
								+ " - "
								+ assignment.getProjectName());
					} else {
						viewHolder.projectName.setText(assignment.getProjectName());
					}
				} else {
					viewHolder.projectName.setText(assignment.getProjectName());
				}
				// Body rows from listData have a non-null project id, since a null id makes the
				// row a header.
				if (assignment.getProjectId() != null) {
					viewHolder.total_time.setText(assignment.getTotalTime(
							hourDecimalDigits, hourAbbr, minAbbr, precision));
					
					// Shows the check mark for an assignment that is pending finish or has an
					// actual finish date, or whose status reads COMPLETED.
					if (assignment.getActivityStatus() != null && assignment.getActivityStatus().name().toString() != "COMPLETED") {
						if (assignment.getPendingFinished() || assignment.getActualFinishDate()!=null ) {
							viewHolder.completeIcon.setImageDrawable(complete);
							viewHolder.completeIcon.setVisibility(View.VISIBLE);
						}else{
						viewHolder.completeIcon
						.setVisibility(View.INVISIBLE);
						}
					} else {
						if (assignment.getActivityStatus() != null
								&& assignment.getActivityStatus().name().toString() == "COMPLETED") {
							viewHolder.completeIcon.setImageDrawable(complete);
							viewHolder.completeIcon
									.setVisibility(View.VISIBLE);
						}
					}

					if (this.checkedList.contains(position)) {
						checkbox.setChecked(true);
					}
					// Keeps checkedList in step with the checkbox, then refreshes the menu so the
					// bulk actions match the selection.
					checkbox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							CheckBox checkbox = (CheckBox) v;

							if (checkbox.isChecked()) {
								checkedList.add(position);
							} else {
								// remove from list
								checkedList.remove(Integer.valueOf(position));
							}

							activity.invalidateOptionsMenu();

						}
					});

					// In bulk-edit mode the checkbox takes the place of the discussion icon and
					// the total.
					if (isBulkEditModeActivated) {
						checkbox.setVisibility(View.VISIBLE);
						viewHolder.discussionIcon.setVisibility(View.INVISIBLE);
						viewHolder.total_time.setVisibility(View.INVISIBLE);
					} else {
						checkbox.setVisibility(View.INVISIBLE);
						viewHolder.discussionIcon.setVisibility(View.VISIBLE);
						viewHolder.total_time.setVisibility(View.VISIBLE);
					}
					String tspostition[] = new String[4];
					contentDesc = "";
					// Builds the accessibility text from the activity label, a discussion count of
					// 0, the project label, the WBS name and the total, using the format strings
					// in resources.
					if (baseApplicationSettingService.displayActivityId()) {
						tspostition[0] = assignment.getActivityId() + "-"
								+ assignment.getActivityName();
						contentDesc += MessageFormat.format(
								(String) activity
										.getText(R.string.activity_id_name),
								assignment.getActivityCode(),
								assignment.getActivityName());

					} else {
						tspostition[0] = assignment.getActivityName();
						contentDesc += MessageFormat.format(
								(String) activity
										.getText(R.string.activity_id),
								(assignment.getActivityName()));

					}
					contentDesc+= ","
							+ MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), 
									activity.getText(R.string.discussion_count), 0);
				

					if (baseApplicationSettingService.displayProjectId()
							&& getFeatureManager().supports(
									V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
						tspostition[1] = assignment.getProjectId() + "-"
								+ assignment.getProjectName();
						contentDesc += MessageFormat.format(
								(String) activity
										.getText(R.string.project_id_name),
								assignment.getProjectCode(),
								assignment.getProjectName());
						
					} else {
						tspostition[1] = assignment.getProjectName();
						contentDesc += MessageFormat.format(
								(String) activity.getText(R.string.project_id),
								(assignment.getProjectName()));
					}
					tspostition[2] = assignment.getWbsName();
					contentDesc += ","
							+ (String) activity
									.getText(R.string.wbs_name)
							+ (assignment.getWbsName());
					tspostition[3] = assignment.getTotalTime(hourDecimalDigits,
							hourAbbr, minAbbr, precision);
					contentDesc += ","
							+ (String) activity
									.getText(R.string.total)
							+ (assignment.getTotalTime(hourDecimalDigits,
									hourAbbr, minAbbr, precision));

					convertView.setContentDescription(contentDesc);
				}

			} else {
				// Example: with 3 assignments, position 4 shows non-works entry 1.
				TSNonWorks nonWork = nonWorkslistData.get(position
						- listData.size());
				viewHolder.activityName.setText(nonWork.getNonworkCode());
				// Non-work entries have no WBS, so the field is blanked, and the icons and
				// checkbox are hidden.
				viewHolder.wbsName.setText("");
				viewHolder.projectName.setText(nonWork.getNonworkType());
				viewHolder.total_time.setText(nonWork.getTotalTime(
						hourDecimalDigits, hourAbbr, minAbbr, precision));
				viewHolder.discussionIcon.setVisibility(View.INVISIBLE);
				viewHolder.completeIcon.setVisibility(View.INVISIBLE);
				viewHolder.projectIcon.setVisibility(View.INVISIBLE);
				viewHolder.wbsIcon.setVisibility(View.INVISIBLE);
				checkbox.setVisibility(View.INVISIBLE);
				String nonworkpos[] = new String[3];
				contentDesc = "";
				nonworkpos[0] = nonWork.getNonworkCode();
				contentDesc += (String) activity.getText(R.string.code)
						+ nonWork.getNonworkCode();
				nonworkpos[1] = nonWork.getNonworkType();
				contentDesc += ","
						+ (String) activity.getText(R.string.type)
						+ nonWork.getNonworkType();
				nonworkpos[2] = nonWork.getTotalTime(hourDecimalDigits, hourAbbr,
						minAbbr, precision);
				contentDesc += ","
				+ (String) activity.getText(R.string.total)
				+ nonWork.getTotalTime(hourDecimalDigits, hourAbbr,
						minAbbr, precision);
				convertView.setContentDescription(contentDesc);
			}
		} else {
			// Shows a project header when the entry has a project name and no project id;
			// otherwise shows a WBS header when it has a WBS name and no WBS id.
			if (position < listData.size()) {
				TSAssignment assignment = listData.get(position);
				TaskListHeadViewHolder headViewHolder = (TaskListHeadViewHolder) convertView
						.getTag();

				if (assignment.getProjectName() != null
						&& assignment.getProjectId() == null) {
					headViewHolder.tv.setText(assignment.getProjectName());
					headViewHolder.imageIv.setBackground(activity
							.getResources().getDrawable(R.drawable.project));
				} else if (assignment.getWbsName() != null
						&& assignment.getWbsId() == null) {
					headViewHolder.tv.setText(assignment.getWbsName());
					headViewHolder.imageIv.setBackground(activity
							.getResources().getDrawable(R.drawable.wbs_indicator));
				}
			}
		}
	}

	/**
	 * Holds the child views of a body row, so binding does not search the view tree again.
	 */
	static class TaskListTimesheetViewHolder {
		TextView activityName;
		TextView projectName;
		TextView wbsName;
		TextView total_time;
		ImageView discussionIcon;
		ImageView completeIcon;
		ImageView projectIcon;
		ImageView wbsIcon;
		/**
		 * Last position bound by fillValues; read by the swipe listener.
		 */
		int position;
	}

	static class TaskListHeadViewHolder {
		TextView tv;
		ImageView imageIv;
	}

	/**
	 * Walks the visible child views; child i is at adapter position i plus the first visible
	 * position, and getChildAt returns null past the last visible child.
	 */
	public void activateBulkEditMode() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			ViewGroup row = (ViewGroup) activity.getListView().getChildAt(i);
			if (row != null) {
				// header rows have no checkbox
				if (i + activity.getListView().getFirstVisiblePosition() < listData.size()
						&& row.findViewById(R.id.tsHeaderName) == null) {
					CheckBox checkbox = (CheckBox) row
							.findViewById(R.id.activityCheckboxtimesheeet);
					checkbox.setVisibility(View.VISIBLE);
					ImageView discussionIcon = (ImageView) row
							.findViewById(R.id.discussionIcon);
					discussionIcon.setVisibility(View.INVISIBLE);
					TextView total_time = (TextView) row
							.findViewById(R.id.Total_timesheet);
					total_time.setVisibility(View.INVISIBLE);

				}
			}
		}
		// Set after updating the visible rows; rows bound later pick the mode up in fillValues.
		isBulkEditModeActivated = true;
		activity.invalidateOptionsMenu();
	}

	/**
	 * Hides and unchecks the checkboxes on visible non-header rows, brings back the discussion
	 * icon and total, then clears the selection.
	 */
	public void exitBulkEditMode() {
		for (int i = 0; i < listData.size(); i++) {
			ViewGroup row = (ViewGroup) activity.getListView().getChildAt(i);
			if (row != null && row.findViewById(R.id.tsHeaderName) == null) {
				CheckBox checkbox = (CheckBox) row
						.findViewById(R.id.activityCheckboxtimesheeet);
				checkbox.setVisibility(View.INVISIBLE);
				checkbox.setChecked(false);
				ImageView discussionIcon = (ImageView) row
						.findViewById(R.id.discussionIcon);
				discussionIcon.setVisibility(View.VISIBLE);
				TextView total_time = (TextView) row
						.findViewById(R.id.Total_timesheet);
				total_time.setVisibility(View.VISIBLE);
			}
		}

		isBulkEditModeActivated = false;
		// Cleared after the views are reset, so later binds leave every checkbox unchecked.
		checkedList.clear();
		activity.invalidateOptionsMenu();

	}

	public boolean isBulkEditModeActivated() {
		return isBulkEditModeActivated;
	}

	/**
	 * Only valid for positions below listData.size(); non-work positions throw
	 * IndexOutOfBoundsException.
	 */
	public TSAssignment getItemData(int position) {
		return listData.get(position);
	}

	/**
	 * Casts the factory's timesheet settings service to the V2060 type, which provides the decimal
	 * digits, abbreviations and precision.
	 */
	private V2060TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
		return ((V2060TSBaseGlobalApplicationSetting) TeamMemberApplication
				.getApplicationFactory().getTSGlobalApplicationSettingService());
	}

	protected ApplicationFactory getApplicationFactory() {
		return TeamMemberApplication.getApplicationFactory();
	}

	private FeatureManager getFeatureManager() {
		return getApplicationFactory().getFeatureManager();
	}
}
