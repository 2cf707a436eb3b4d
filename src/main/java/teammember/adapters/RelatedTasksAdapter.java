/*
 * Fills a list with one row per RelatedTask, showing project, activity, WBS, relationship, start
 * and finish dates, a progress graphic and an optional button for the assigned people. getView
 * reuses rows through a TaskRowHolder kept in the view tag and first undoes whatever a previous
 * task hid or added. It then writes the fields while building a matching accessibility
 * description, which is set on the row last. Whether IDs are shown comes from shared preferences
 * or from the application settings service, depending on server version, and lock state comes from
 * the project setting service. Tapping the resources icon opens a RelatedTasksResourcesFragment
 * with the task and its people.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.oracle.pgbu.teammember.model.Resource;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;
import com.oracle.pgbu.teammember.pickers.PiechartView;
import com.oracle.pgbu.teammember.pickers.RelatedTasksResourcesFragment;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RelatedTasksAdapter extends BaseAdapter {

    /**
     * The field is static, so every instance shares it and each constructor call replaces it;
     * getView inflates rows with whichever inflater was set last.
     */
    private static LayoutInflater inflater = null;

    private List<RelatedTask> relatedTasks;
    private DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * This is the Context for strings, new views and the fragment manager. The constructor casts
     * the given Activity to this type, so any other Activity fails there with a
     * ClassCastException.
     */
    private RelatedTasksActivity activity;

    /**
     * Caches a row's child views so a recycled row needs no further findViewById lookups.
     */
    static class TaskRowHolder {
        TextView projectText;
        TextView activityText;
        TextView wbsText;
        TextView relationshipText;
        TextView percentText;
        TextView startText;
        TextView finishText;
        LinearLayout chartLayout;
        ImageView resourcesIcon;
    }

    @SuppressWarnings("ConstantConditions")
    public RelatedTasksAdapter(Activity parentActivity, List<RelatedTask> tasks) {
        activity = (RelatedTasksActivity) parentActivity;
        relatedTasks = tasks;
        inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Used to check that the server supports DISPLAY_PROJECT_ID before the project ID is put in
     * front of the project name.
     */
    private FeatureManager getFeatureManager() {
        return getApplicationFactory().getFeatureManager();
    }

    /**
     * A subclass can override this to supply another factory, but only getFeatureManager goes
     * through it; getView calls TeamMemberApplication.getAppFactory() directly.
     */
    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    @Override
    public int getCount() {
        return relatedTasks.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        final TaskRowHolder taskRow;
        final RelatedTask relatedTask = relatedTasks.get(i);

        // No view to recycle: inflate task_row_resources and store its child views in a new holder
        // set as the row's tag.
        if (view == null) {
            taskRow = new TaskRowHolder();
            rowView = inflater.inflate(R.layout.task_row_resources, null);

            TextView project = rowView.findViewById(R.id.projectText);
            TextView activity = rowView.findViewById(R.id.nameText);
            TextView wbs = rowView.findViewById(R.id.poText);
            TextView relationship = rowView.findViewById(R.id.relationshipText);
            TextView percent = rowView.findViewById(R.id.percentText);
            TextView start = rowView.findViewById(R.id.startText);
            TextView finish = rowView.findViewById(R.id.finishText);
            LinearLayout chart = rowView.findViewById(R.id.chartLayoutResources);
            ImageView resources = rowView.findViewById(R.id.resources);

            taskRow.activityText = activity;
            taskRow.startText = start;
            taskRow.percentText = percent;
            taskRow.projectText = project;
            taskRow.relationshipText = relationship;
            taskRow.finishText = finish;
            taskRow.wbsText = wbs;
            taskRow.chartLayout = chart;
            taskRow.resourcesIcon = resources;

            rowView.setTag(taskRow);
        } else {
            // Recycled row: restore what a previous task may have changed. Later steps can hide
            // the percent text and the resources icon, and each call adds a fresh child to the
            // chart layout.
            rowView = view;
            taskRow = (TaskRowHolder) view.getTag();
            taskRow.percentText.setVisibility(View.VISIBLE);
            taskRow.resourcesIcon.setVisibility(View.VISIBLE);
            if (taskRow.chartLayout.getChildCount() > 0) {
                taskRow.chartLayout.removeAllViews();
            }
        }
        boolean isMobileId, isMobileProjectId;
        // Collects the same facts as the visible texts, joined by commas, into the row's content
        // description for accessibility services such as TalkBack.
        StringBuilder contentDescriptionBuilder = new StringBuilder();
        contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_task_row_project), relatedTask.getProjectName()));
        BaseApplicationSettingService applicationSettingsService = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
        final SharedPreferences preferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
        // On servers that match either version check, the two ID toggles come from the
        // version.info preferences and default to false. Other servers use the settings service.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            isMobileId = preferences.getBoolean("displayActivityId", false);
            isMobileProjectId = preferences.getBoolean("displayProjectId", false);
        } else {
            isMobileId = applicationSettingsService.displayActivityId();
            isMobileProjectId = applicationSettingsService.displayProjectId();
        }
        if (isMobileId) {
            taskRow.activityText.setText(relatedTask.getActivityId() + " - " + relatedTask.getActivityName());
            contentDescriptionBuilder.append(",");
            contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_task_row_activity_with_id), relatedTask.getActivityId(), relatedTask.getActivityName()));
        } else {
            taskRow.activityText.setText(relatedTask.getActivityName());
            contentDescriptionBuilder.append(",");
            contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_task_row_activity_without_id), relatedTask.getActivityName()));
        }
        // The project ID is shown only when the setting is on and the feature manager supports
        // DISPLAY_PROJECT_ID; otherwise only the name is shown.
        if (isMobileProjectId && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            taskRow.projectText.setText(relatedTask.getProjectId() + " - " + relatedTask.getProjectName());
            contentDescriptionBuilder.append(",");
            contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_task_row_project_with_id), relatedTask.getProjectId(), relatedTask.getProjectName()));
        } else {
            taskRow.projectText.setText(relatedTask.getProjectName());
            contentDescriptionBuilder.append(",");
            contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_task_row_project_without_id), relatedTask.getProjectName()));
        }
        taskRow.wbsText.setText(relatedTask.getWbsName());
        contentDescriptionBuilder.append(",");
        contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_task_row_wbs), relatedTask.getWbsName()));

        taskRow.relationshipText.setText(activity.getText(R.string.text_relationship) + ": " + relatedTask.getRelationshipType());
        contentDescriptionBuilder.append(",");
        contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_task_row_relationship), relatedTask.getRelationshipType()));
        // Stays empty when the task has no activity type; then neither milestone name matches it
        // and both date lines are written.
        String type = "";
        boolean started = relatedTask.isStarted();
        boolean completed = relatedTask.isCompleted();

        if (relatedTask.getActivityType() != null) {
            type = relatedTask.getActivityType().toString();
            contentDescriptionBuilder.append(",");
            contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_task_row_ffp), relatedTask.getActivityType().toString()));
        }
        // matches treats type as a regular expression applied to the literal name. A start
        // milestone gets a blank finish text and a finish milestone a blank start text.
        if ("StartMilestone".matches(type)) {
            taskRow.finishText.setText("");
        } else if ("FinishMilestone".matches(type)) {
            taskRow.startText.setText("");
        }

        // Every type except a finish milestone gets a start line: the actual start once the task
        // has started, otherwise the planned start. The spoken text for the actual date goes
        // through a format pattern, while the planned date is appended piece by piece.
        if (!"FinishMilestone".matches(type)) {
            if (started) {
                taskRow.startText.setText(activity.getText(R.string.text_actual_start) + " " + dateFormat.format(relatedTask.getActualStartDate()));
                contentDescriptionBuilder.append(",");
                contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_text_earned_value_type), activity.getText(R.string.text_actual_start), dateFormat.format(relatedTask.getActualStartDate())));
            } else {
                taskRow.startText.setText(activity.getText(R.string.text_start) + " " + dateFormat.format(relatedTask.getStartDate()));
                contentDescriptionBuilder.append(",");
                contentDescriptionBuilder.append(activity.getText(R.string.text_start));
                contentDescriptionBuilder.append(" ");
                contentDescriptionBuilder.append(dateFormat.format(relatedTask.getStartDate()));
            }
        }
        // Likewise every type except a start milestone gets a finish line, showing the actual
        // finish once the task is completed.
        if (!"StartMilestone".matches(type)) {
            if (completed) {
                taskRow.finishText.setText(activity.getText(R.string.text_actual_finish) + " " + dateFormat.format(relatedTask.getActualFinishDate()));
                contentDescriptionBuilder.append(",");
                contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_text_earned_value_type), activity.getText(R.string.text_actual_finish), dateFormat.format(relatedTask.getActualFinishDate())));
            } else {
                taskRow.finishText.setText(activity.getText(R.string.text_finish) + " " + dateFormat.format(relatedTask.getFinishDate()));
                contentDescriptionBuilder.append(",");
                contentDescriptionBuilder.append(activity.getText(R.string.text_finish));
                contentDescriptionBuilder.append(" ");
                contentDescriptionBuilder.append(dateFormat.format(relatedTask.getFinishDate()));
            }
        }

        // Percent complete runs from 0 to 100. A completed task counts as 100 and its percent text
        // is hidden. An assignment uses actual units over actual plus remaining units, staying at
        // 0 when that total is zero. Any other task scales getPercentComplete, so 0.42 rounds to
        // 42.
        long percentage = 0;
        if (relatedTask.isCompleted()) {
            taskRow.percentText.setVisibility(View.GONE);
            percentage = 100;
        } else if (relatedTask.isAssignment()) {
            if (((relatedTask.getActualUnits() + relatedTask.getRemainingUnits())) != 0) {
                percentage = Math.round(((relatedTask.getActualUnits()) / ((relatedTask.getActualUnits()) + (relatedTask.getRemainingUnits()))) * 100);
            }
        } else if (!(relatedTask.isAssignment())) {
            percentage = Math.round(relatedTask.getPercentComplete() * 100);
        }
        // A locked project, as recorded in its stored ProjectSetting, takes priority: a lock icon
        // replaces the chart and the percent text is hidden. No stored setting counts as unlocked.
        ProjectSetting projectSetting = TeamMemberApplication.getAppFactory().getProjectSettingService().load(relatedTask.getProjectId());
        if ((projectSetting != null) && (projectSetting.projectLocked())) {
            ImageView imageView = new ImageView(activity);
            if (imageView.getLayoutParams() != null) {
                imageView.getLayoutParams().height = 65;
                imageView.getLayoutParams().width = 50;
            }
            imageView.setImageResource(R.drawable.locked);

            taskRow.chartLayout.addView(imageView);
            taskRow.percentText.setVisibility(View.GONE);
        } else if (!relatedTask.isCompleted() && ("FinishMilestone".equals(type) || "StartMilestone".equals(type))) {
            ImageView imageView = new ImageView(activity);
            if (TaskRowViewHelper.isOverdueTask(relatedTask)) {
                imageView.setImageResource(R.drawable.not_started_milestone_overdue);
            } else {
                imageView.setImageResource(R.drawable.not_started_milestone);
            }
            taskRow.chartLayout.addView(imageView);
            taskRow.percentText.setVisibility(View.GONE);
        } else {
            // The pie is sized from the chart layout's width. setPercent is given degrees, so 75
            // percent becomes 75 * 360 / 100 = 270.
            PiechartView pieChart = new PiechartView(activity, (taskRow.chartLayout.getLayoutParams()).width);
            pieChart.setPercent(percentage * 360 / 100);
            pieChart.setBackgroundColor(Color.parseColor("#3C4352"));
            pieChart.setPieColor(Color.parseColor("#80CF00"));
            pieChart.setPieWidth((taskRow.chartLayout.getLayoutParams()).width);
            taskRow.percentText.setTextColor(Color.parseColor("#80CF00"));
            // Overdue tasks switch both the pie and the percent text to a second color.
            if (TaskRowViewHelper.isOverdueTask(relatedTask)) {
                pieChart.setPieColor(Color.parseColor("#FA4801"));
                taskRow.percentText.setTextColor(Color.parseColor("#FA4801"));
            } else if (!relatedTask.isStarted()) {
                pieChart.setBackgroundColor(Color.parseColor("#3C4352"));
            }
            // A completed task gets no pie, yet its percent text, already hidden above, and its
            // spoken percentage are still set.
            if (!relatedTask.isCompleted()) {
                taskRow.chartLayout.addView(pieChart);
            }
            Locale phoneLocale;
            // The number is formatted for the system locale, so separators and digits follow the
            // device settings.
            phoneLocale = Resources.getSystem().getConfiguration().locale;
            NumberFormat numFormat = NumberFormat.getInstance(phoneLocale);
            taskRow.percentText.setText(numFormat.format(percentage) + "%");
            contentDescriptionBuilder.append(",");
            contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_task_row_percent_complete), percentage));
        }

        // An empty member list is replaced with a new ArrayList so the owner can still be inserted
        // below.
        List<Resource> assignedTeamMembers = relatedTask.getAssignedTeamMembers().isEmpty() ? new ArrayList<>() : relatedTask.getAssignedTeamMembers();
        boolean flag = false;
        // The owner is matched to members by name. A match is flagged as owner; otherwise the
        // owner is inserted at index 0, so the list given to the dialog includes the owner either
        // way.
        if (relatedTask.getOwner() != null) {
            for (Resource resource : assignedTeamMembers) {
                if (relatedTask.getOwner().getName().equals(resource.getName())) {
                    resource.setOwner(true);
                    flag = true;
                    break;
                }
            }
            contentDescriptionBuilder.append(",");
            contentDescriptionBuilder.append(MessageFormat.format((String) activity.getText(R.string.talkback_task_row_asset_owner), relatedTask.getOwner().getName()));
            if (!flag) {
                assignedTeamMembers.add(0, relatedTask.getOwner());
            }
        }
        // With nobody to list, the icon is hidden. The recycled-row branch above made it visible
        // again for this pass.
        if (assignedTeamMembers.isEmpty()) {
            taskRow.resourcesIcon.setVisibility(View.GONE);
        } else {
            final List<Resource> finalAssignedTeamMembers = assignedTeamMembers;
            // The listener captures this row's task and member list, replacing any listener a
            // recycled row kept from a previous task.
            taskRow.resourcesIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    RelatedTasksResourcesFragment resourceDialog = new RelatedTasksResourcesFragment();
                    Bundle args = new Bundle();
                    // Both values are passed as Serializable fragment arguments under the keys
                    // activity and assignedTeamMembers.
                    args.putSerializable("activity", relatedTask);
                    args.putSerializable("assignedTeamMembers", (Serializable) finalAssignedTeamMembers);
                    resourceDialog.setArguments(args);
                    resourceDialog.show(activity.getFragmentManager(), "Resources");
                }
            });
        }
        // Set last so that the description includes every part appended above.
        rowView.setContentDescription(contentDescriptionBuilder.toString());
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
