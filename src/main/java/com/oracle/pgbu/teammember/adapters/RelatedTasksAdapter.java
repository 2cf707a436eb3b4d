/*
 * Binds a list of RelatedTask objects to rows built from the related_tasks_row layout inside a
 * RelatedTasksActivity. getView reuses recycled rows through a RelatedTaskViewHolder kept as the
 * row's tag, first undoing what an earlier bind hid or added. It then fills in the names,
 * relationship type and start and finish dates, one status graphic (lock icon, milestone icon or
 * progress pie) and the team member icon. As it goes it builds one comma-separated content
 * description for accessibility. Display settings, feature support and project lock state are read
 * from the application factory on every bind.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.RelatedTasksActivity;
import com.oracle.pgbu.teammember.beans.TaskRowViewHelper;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.Resource;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.pickers.PiechartView;
import com.oracle.pgbu.teammember.pickers.RelatedTasksResourcesFragment;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class RelatedTasksAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares it, and each two-argument construction replaces it with the
	 * inflater of that adapter's activity.
	 */
	private static LayoutInflater inflater = null;

	private RelatedTasksActivity activity;
	private List<RelatedTask> relatedTasks;
	private DateFormat dateFormat = DateFormat.getDateInstance();

	/**
	 * Leaves activity, relatedTasks and the inflater unset, so getCount and getView depend on the
	 * two-argument constructor having run.
	 */
	public RelatedTasksAdapter() {

	}

	/**
	 * The cast throws ClassCastException unless the activity is a RelatedTasksActivity; the task
	 * list is stored as given, not copied.
	 */
	public RelatedTasksAdapter(Activity a, List<RelatedTask> relatedTasks) {
		activity = (RelatedTasksActivity) a;
		this.relatedTasks = relatedTasks;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Row data is reached through this method, because getItem returns null.
	 */
	public Object getItemData(int position) {
		return relatedTasks.get(position);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public int getCount() {
		return relatedTasks.size();
	}

	public Object getItem(int position) {
		return null;
	}

	/**
	 * Ids are plain positions, which is why hasStableIds reports false.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final RelatedTask task = relatedTasks.get(position);
		RelatedTaskViewHolder viewHolder = null;
		if (convertView == null) {

			viewHolder = new RelatedTaskViewHolder();
			convertView = inflater.inflate(R.layout.related_tasks_row, null);
			TextView leftView = null;
			TextView rightView = null;
			TextView relationshipType = null;
			TextView percentageText = null;
			TextView actname = null;
			TextView projectName = null;
			TextView wbsName = null;
			LinearLayout imageLayout = null;
			ImageView resourceIcon = null;

			projectName = (TextView) convertView
					.findViewById(R.id.relatedTaskProjectName);
			actname = (TextView) convertView
					.findViewById(R.id.relatedTaskActivityName);
			wbsName = (TextView) convertView
					.findViewById(R.id.relatedTaskWbsName);
			relationshipType = (TextView) convertView
					.findViewById(R.id.relationshipType);
			percentageText = (TextView) convertView
					.findViewById(R.id.relatedTaskPercentageText);
			leftView = (TextView) convertView
					.findViewById(R.id.relatedTaskLeftView);
			rightView = (TextView) convertView
					.findViewById(R.id.relatedTaskRightView);
			imageLayout = (LinearLayout) convertView
					.findViewById(R.id.relatedTaskListImageLayout);
			resourceIcon = (ImageView) convertView
					.findViewById(R.id.resourceIcon);

			viewHolder.activityName = actname;
			viewHolder.leftView = leftView;
			viewHolder.percentageText = percentageText;
			viewHolder.projectName = projectName;
			viewHolder.relationshipType = relationshipType;
			viewHolder.rightView = rightView;
			viewHolder.wbsName = wbsName;
			viewHolder.imageLayout = imageLayout;
			viewHolder.resourceIcon = resourceIcon;

			convertView.setTag(viewHolder);

		} else {
			// A recycled row may still carry the previous task's state. The percent text or
			// resource icon may have been set GONE, and imageLayout still holds the previous lock,
			// milestone or pie view. Without this reset a row could lose its icon or stack several
			// graphics.
			viewHolder = (RelatedTaskViewHolder) convertView.getTag();
			viewHolder.percentageText.setVisibility(View.VISIBLE);
			viewHolder.resourceIcon.setVisibility(View.VISIBLE);
			if (viewHolder.imageLayout.getChildCount() > 0) {
				viewHolder.imageLayout.removeAllViews();
			}
		}

		StringBuilder contentDescription = new StringBuilder();

		contentDescription.append(MessageFormat.format((String) activity
				.getText(R.string.project_name), task.getProjectName()));

		BaseApplicationSettingService appSettingSvc = (BaseApplicationSettingService) TeamMemberApplication
				.getApplicationFactory().getApplicationSettingsService();
		// With activity ids enabled the row reads "id - name", for example "A100 - Pour slab";
		// otherwise only the name is shown, and the spoken description uses the matching string
		// resource.
		if (appSettingSvc.displayActivityId()) {
			viewHolder.activityName.setText(task.getActivityId() + " - "
					+ task.getActivityName());
			contentDescription.append(",").append(
					MessageFormat.format((String) activity
							.getText(R.string.activity_id_name), task
							.getActivityId(), task.getActivityName()));
		} else {
			viewHolder.activityName.setText(task.getActivityName());
			contentDescription.append(",").append(
					MessageFormat.format((String) activity
							.getText(R.string.activity_id), task
							.getActivityName()));
		}

		// The project id is shown only when the user setting is on and the feature manager reports
		// DISPLAY_PROJECT_ID support; if either is off only the project name appears.
		if (appSettingSvc.displayProjectId()
				&& getFeatureManager()
						.supports(
								V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
			viewHolder.projectName.setText(task.getProjectId() + " - "
					+ task.getProjectName());
			contentDescription.append(",").append(
					MessageFormat.format((String) activity
							.getText(R.string.project_id_name), task
							.getProjectId(), task.getProjectName()));
		} else {
			viewHolder.projectName.setText(task.getProjectName());
			contentDescription.append(",").append(
					MessageFormat.format((String) activity
							.getText(R.string.project_id), task
							.getProjectName()));
		}

		viewHolder.wbsName.setText(task.getWbsName());
		contentDescription
				.append(",")
				.append(MessageFormat.format(
						(String) activity.getText(R.string.wbs_id),
						task.getWbsName()));
		viewHolder.relationshipType.setText(activity
				.getText(R.string.type) + ": " + task.getRelationshipType());
		contentDescription.append(",").append(
				MessageFormat.format((String) activity
						.getText(R.string.relationship_type), task
						.getRelationshipType()));
		// Some logic is required depending on if the task is started or not.
		boolean isStarted = task.isStarted();
		boolean isComplete = task.isCompleted();
		// Depending on the activity type, we may need to show or hide some of
		// the user interface
		// elements.
		// if the activity type is null (for whatever reason)
		String activityType = "";
		// When the type is null, activityType stays empty and matches neither milestone name, so
		// both the start and finish dates are shown.
		if (task.getActivityType() != null) {
			activityType = task.getActivityType().toString();
			contentDescription.append(",").append(
					MessageFormat.format(
							(String) activity
									.getText(R.string.activity_type),
							task.getActivityType().toString()));
		}

		// A start milestone has no finish text and a finish milestone has no start text. The
		// unused side is blanked so a recycled row does not keep the previous task's date there.
		if ("StartMilestone".matches(activityType)) {
			viewHolder.rightView.setText("");
		} else if ("FinishMilestone".matches(activityType)) {
			viewHolder.leftView.setText("");
		}

		// Show the start unless this is a finish milestone.
		if (!"FinishMilestone".matches(activityType)) {
			// Started tasks show the actual start date and the others show the planned start date;
			// the finish block below makes the same choice with completion.
			if (isStarted) {
				viewHolder.leftView.setText(activity
						.getText(R.string.started)
						+ " "
						+ dateFormat.format(task.getActualStartDate()));
				contentDescription
						.append(",")
						.append(MessageFormat.format(
								(String) activity
										.getText(R.string.accessibility_on_tag),
								activity.getText(R.string.started),
								dateFormat.format(task
										.getActualStartDate())));
			} else {
				viewHolder.leftView.setText(activity
						.getText(R.string.start_by)
						+ " "
						+ dateFormat.format(task.getStartDate()));
				contentDescription.append(",")
						.append(activity.getText(R.string.start_by))
						.append(" ")
						.append(dateFormat.format(task.getStartDate()));
			}
		}

		if (!"StartMilestone".matches(activityType)) {
			if (isComplete) {
				viewHolder.rightView.setText(activity
						.getText(R.string.finished)
						+ " "
						+ dateFormat.format(task.getActualFinishDate()));
				contentDescription
						.append(",")
						.append(MessageFormat.format(
								(String) activity
										.getText(R.string.accessibility_on_tag),
								activity.getText(R.string.finished),
								dateFormat.format(task
										.getActualFinishDate())));
			} else {
				viewHolder.rightView.setText(activity
						.getText(R.string.finish_by)
						+ " "
						+ dateFormat.format(task.getFinishDate()));
				contentDescription.append(",")
						.append(activity.getText(R.string.finish_by))
						.append(" ")
						.append(dateFormat.format(task.getFinishDate()));
			}
		}

		// Completed tasks count as 100 and hide the percent text. For an assignment the value is
		// actual / (actual + remaining) units, for example 3 and 1 give 75, and a zero sum yields
		// 0 instead of dividing by zero. Otherwise getPercentComplete is treated as a fraction, so
		// 0.425 rounds to 43.
		long percentage = 0;
		if (task.isCompleted()) {
			viewHolder.percentageText.setVisibility(View.GONE);
			percentage = 100;
		} else if (task.isAssignment()) {
			if (task.getActualUnits().doubleValue()
					+ task.getRemainingUnits().doubleValue() == 0) {
				percentage = 0;
			} else {
				percentage = Math.round(task.getActualUnits().doubleValue()
						/ (task.getActualUnits().doubleValue() + task
								.getRemainingUnits().doubleValue()) * 100);
			}
		} else if (!task.isAssignment()) {
			percentage = Math
					.round(task.getPercentComplete().doubleValue() * 100);
		}

		// The three branches below are exclusive. A locked project wins over everything, then an
		// incomplete milestone, and otherwise the pie chart is used.
		ProjectSettingService prjSvc = (ProjectSettingService) TeamMemberApplication
				.getApplicationFactory().getProjectSettingService();
		ProjectSetting ps = prjSvc.load(task.getProjectId());
		if (ps != null && ps.projectLocked()) {
			ImageView image = new ImageView(activity);
			image.setImageResource(R.drawable.app_locked);
			viewHolder.imageLayout.addView(image);

			// hide percent bar flair
			viewHolder.percentageText.setVisibility(View.GONE);
		} else if ((!task.isCompleted())
				&& ("FinishMilestone".equals(activityType) || "StartMilestone"
						.equals(activityType))) {
			ImageView image = new ImageView(activity);

			// Incomplete milestones get a red icon when TaskRowViewHelper reports them overdue and
			// a black one otherwise.
			if (TaskRowViewHelper.isOverdueTask(task)) {
				image.setImageResource(R.drawable.app_milestone_red);
			} else {
				image.setImageResource(R.drawable.app_milestone_black);
			}
			viewHolder.imageLayout.addView(image);

			// hide percent bar flair
			viewHolder.percentageText.setVisibility(View.GONE);
		} else {
			// The pie is sized to the width set on imageLayout's layout params.
			PiechartView pie = new PiechartView(activity,
					viewHolder.imageLayout.getLayoutParams().width);
			// The pie takes degrees, so the percentage is scaled by 360/100 in long arithmetic;
			// for example 75 becomes 27000 / 100 = 270.
			pie.setPercent((long) (360 * percentage / 100));
			pie.setBackgroundColor(Color.parseColor("#3C4352"));
			pie.setPieColor(Color.parseColor("#80CF00"));
			pie.setPieWidth(viewHolder.imageLayout.getLayoutParams().width);

			// if i change the pie color i need to change the font
			viewHolder.percentageText.setTextColor(Color.parseColor("#80CF00"));

			// Check if activity is Late
			if (TaskRowViewHelper.isOverdueTask(task)) {
				// An overdue task turns both the pie and the percent text to the late colour,
				// replacing the normal green set just above.
				pie.setPieColor(Color.parseColor("#FA4801"));
				viewHolder.percentageText
						.setTextColor(Color.parseColor("#FA4801"));
			} else if (!task.isStarted()) {
				pie.setBackgroundColor(Color.parseColor("#3C4352"));
			}

			// Completed tasks get no pie in the layout, while the percent text is still set below
			// even though it was hidden earlier.
			if (!task.isCompleted()) {
				viewHolder.imageLayout.addView(pie);
			}

			// Formats with the system configuration's locale, so the digits follow the device
			// setting.
			java.text.NumberFormat nf = java.text.NumberFormat
					.getInstance(Resources.getSystem().getConfiguration().locale);
			viewHolder.percentageText.setText(nf.format(percentage) + "%");

			contentDescription.append(",").append(
					MessageFormat.format((String) activity
							.getText(R.string.percent_complete_tag),
							percentage));

		}

		// An empty assignee list is replaced by a new ArrayList, so the owner can be added below.
		// A non-empty list is used as returned by the task, and the owner flag and owner insertion
		// act on that same list.
		List<Resource> tmList = null;
		if (task.getAssignedTeamMembers().isEmpty()) {
			tmList = new ArrayList<Resource>();
		} else {
			tmList = task.getAssignedTeamMembers();
		}

		if (task.getOwner() != null) {
			Resource owner = task.getOwner();

			// check task assigned team members for owner. If the owner also has
			// a task assignment, we will want to indicate the fact.
			boolean isOwnerAlsoAssignedAsResource = false;
			for (Resource assignedResource : tmList) {
				// Owners and assignees are matched by name only. The first assignee with the
				// owner's name is flagged as owner instead of adding a duplicate entry.
				if (owner.getName().equals(assignedResource.getName())) {
					isOwnerAlsoAssignedAsResource = true;
					assignedResource.setOwner(true);
					break;
				}
			}

			contentDescription.append(",").append(
					MessageFormat.format((String) activity
							.getText(R.string.get_owner), owner.getName()));

			if (!isOwnerAlsoAssignedAsResource) {
				// An owner with no assignment is inserted at index 0, so it leads the list shown
				// in the resources dialog.
				tmList.add(0, owner);
			}
		}

		// The icon is hidden only when there is neither an assignee nor an owner; it was made
		// visible again in the recycle branch.
		if (tmList.isEmpty()) {
			viewHolder.resourceIcon.setVisibility(View.GONE);
		} else {
			// Copied into a final local so the click listener can capture the list.
			final List<Resource> assignedTeamMembers = tmList;
			viewHolder.resourceIcon
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							// Each tap opens a new RelatedTasksResourcesFragment tagged
							// "Resources". Its arguments carry the task under "activity" and the
							// people under "assignedTeamMembers", and the list must be
							// Serializable for the cast to succeed.
							FragmentManager fragMgr = (FragmentManager) activity
									.getFragmentManager();
							RelatedTasksResourcesFragment set;

							set = new RelatedTasksResourcesFragment();

							Bundle setBundle = new Bundle();
							setBundle.putSerializable("activity", task);
							setBundle
									.putSerializable("assignedTeamMembers", (Serializable) assignedTeamMembers);
							set.setArguments(setBundle);
							set.show(fragMgr, "Resources");
						}
					});
		}

		convertView.setContentDescription(contentDescription.toString());
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip the findViewById lookups.
	 */
	static class RelatedTaskViewHolder {
		TextView projectName;
		TextView activityName;
		TextView wbsName;
		TextView relationshipType;
		TextView percentageText;
		TextView leftView;
		TextView rightView;
		ImageView resourceIcon;
		LinearLayout imageLayout;
	}

	protected ApplicationFactory getApplicationFactory() {
		return TeamMemberApplication.getApplicationFactory();
	}

	/**
	 * The cast requires the factory's feature manager to be a FeatureManager; getView uses it only
	 * for the DISPLAY_PROJECT_ID check.
	 */
	private FeatureManager getFeatureManager() {
		return (FeatureManager) getApplicationFactory().getFeatureManager();
	}
}
