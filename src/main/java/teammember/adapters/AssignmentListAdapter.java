/*
 * Feeds a ListView of assignments in which rows whose assignment id is null act as project headers
 * and all other rows are selectable tasks with a checkbox. getView inflates or recycles a row for
 * each view type, and formats header text with or without the project code. For task rows it fills
 * in the name, WBS, status, role and status-dependent dates, and builds a combined accessibility
 * description. Display settings (show time, project id, activity id) come from the "version.info"
 * shared preferences when either server-version check passes, and from the application setting
 * service otherwise. Checkbox clicks add to or remove from the checked list taken from the
 * activity, then ask the activity to rebuild its options menu.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.AddExistingTasksActivity;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssignmentListAdapter extends BaseAdapter {
  /**
   * Each adapter instance holds its own inflater, and the activity below, set by the constructor.
   */
  private LayoutInflater inflater = null;

  /**
   * View type codes returned by getItemViewType; their count must match getViewTypeCount so a
   * recycled view keeps the holder type its tag was created with.
   */
  private static final int TYPE_HEADER = 0;
  private static final int TYPE_BODY = 1;
  private List<TSAssignment> listData = new ArrayList<TSAssignment>();
  /**
   * Cast from the constructor's Activity; text resources, the checked list and
   * invalidateOptionsMenu all come from it.
   */
  private AddExistingTasksActivity activity = null;
  // Positions of project header rows, which are not selectable.
  public Set headerPositions = new HashSet();
  /**
   * Replaced in the constructor by the list from activity.getCheckedItems(), so checkbox changes
   * here are made on the list the activity returned.
   */
  private List<TSAssignment> checkedList = new ArrayList<TSAssignment>();
  /**
   * Maps activity status enum names to localized labels; only these four names have an entry, and
   * the status line looks up the status by its enum name.
   */
  private Map<String, String> statusMap = new HashMap<String, String>();


  /**
   * Evaluated once at construction; getView overwrites it on every call before using it.
   */
  boolean showTime = getApplicationSettingService().displayTime();




  /**
   * Requires an AddExistingTasksActivity, since the cast throws ClassCastException for any other
   * Activity; the data list is stored as given.
   */
  public AssignmentListAdapter(Activity a, List d) {
    activity = (AddExistingTasksActivity) a;
    listData = d;
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    checkedList = activity.getCheckedItems();
    statusMap.put("ACTIVE", a.getText(R.string.status_active).toString());
    statusMap.put("NOT_STARTED", a.getText(R.string.status_notStarted).toString());
    statusMap.put("IN_PROGRESS", a.getText(R.string.status_in_progress).toString());
    statusMap.put("COMPLETED", a.getText(R.string.completed_activity).toString());

  }

  private FeatureManager getFeatureManager() {
    return getApplicationFactory().getFeatureManager();
  }

  protected ApplicationFactory getApplicationFactory() {
    return TeamMemberApplication.getAppFactory();
  }


  protected BaseApplicationSettingService getApplicationSettingService() {
    // Cast to the base settings service type; getView reads display flags from it when neither
    // server-version check passes.
    return (BaseApplicationSettingService)getApplicationFactory().getApplicationSettingsService();
  }

  public List getCheckedList() {
    return checkedList;
  }

  /**
   * Header positions refer to the old data, so they are cleared; getView records them again as
   * header rows are bound, and until then isEnabled treats every row as enabled.
   */
  public void setListData(List data) {
    listData = data;
    headerPositions.clear();
  }

  public List getListData() {
    return listData;
  }

  @Override
  public int getCount() {
    // A null data list counts as empty, so the ListView draws no rows.
    return (listData == null) ? 0 : listData.size();
  }

  @Override
  public Object getItem(int position) {
    return listData.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    TSAssignment asgmt = (TSAssignment) getItem(position);
    // A null assignment id marks a project header row; any row with an id is a task row.
    return asgmt.getAssignmentId() == null ? TYPE_HEADER : TYPE_BODY;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public boolean isEnabled(int position) {
    // Relies on headerPositions, which getView fills as header rows are bound.
    return !headerPositions.contains(position);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View rowView = null;
    HeaderHolder headerHolder;
    BodyHolder holder;
    TSAssignment asgmt = listData.get(position);
    BaseApplicationSettingService applicationSettingService = (BaseApplicationSettingService)TeamMemberApplication.getAppFactory().getApplicationSettingsService();
    SharedPreferences sp = null;
    // When either server-version check passes, the display-time flag is read from the
    // "version.info" preferences, defaulting to false; otherwise it comes from the application
    // setting service.
    if (ServerVersionInfo.isServerVersionAbove22And7() ||
    		ServerVersionInfo.isServerVersionAbove21And12And20()) {
    	Context appObj = TeamMemberApplication.getAppContext();
        sp = appObj.getSharedPreferences("version.info", Context.MODE_PRIVATE);
       showTime = sp.getBoolean("displayTime",false);
    }else{
    	showTime = getApplicationSettingService().displayTime();
    }
    boolean displayProjectId = false;
    if (ServerVersionInfo.isServerVersionAbove22And7() ||
    		ServerVersionInfo.isServerVersionAbove21And12And20()) {
    	Context appObj = TeamMemberApplication.getAppContext();
    	SharedPreferences versionPrefs = appObj.getSharedPreferences("version.info", Context.MODE_PRIVATE);
    	displayProjectId = versionPrefs.getBoolean("displayProjectId",false);
    	}else{
    		displayProjectId = getApplicationSettingService().displayProjectId();
    	}
    // The pattern is chosen once per call; with showTime true the date-time pattern is used, so
    // dates include a time part.
    SimpleDateFormat format = showTime ? new SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
        : new SimpleDateFormat(CommonUtilities.getDateFormatString());
    // A new row is inflated per view type; header rows are fully bound and returned here, while
    // body rows fall through to the shared binding below with their new holder.
    if (convertView == null) {
      switch(getItemViewType(position)) {
        case TYPE_BODY:
          rowView = inflater.inflate(R.layout.add_existing_task_row, parent, false);

          TextView activityName = (TextView) rowView.findViewById(R.id.activityName);
          TextView wbsName = (TextView) rowView.findViewById(R.id.wbsName);
          TextView status = (TextView) rowView.findViewById(R.id.status);
          TextView roleName = (TextView) rowView.findViewById(R.id.roleName);
          TextView startDate = (TextView) rowView.findViewById(R.id.startDate);
          TextView finishDate = (TextView) rowView.findViewById(R.id.finishDate);
          CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkTask);
          holder = new BodyHolder();
          holder.activityName = activityName;
          holder.status = status;
          holder.wbsName = wbsName;
          holder.checkBox = checkBox;
          holder.finishDate = finishDate;
          holder.roleName = roleName;
          holder.startDate = startDate;
          rowView.setTag(holder);
          break;
        case TYPE_HEADER:
        default:
          rowView = inflater.inflate(R.layout.existing_task_list_header, parent, false);
          TextView projectName = (TextView) rowView.findViewById(R.id.headerName);
          headerHolder = new HeaderHolder();
          headerHolder.projectName = projectName;
          rowView.setTag(headerHolder);
          // The "code - name" form needs both the display flag and the DISPLAY_PROJECT_ID feature;
          // otherwise only the project name is shown.
          if (displayProjectId && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            headerHolder.projectName.setText(asgmt.getProjectCode() + " - " + asgmt.getProjectName());
          } else {
            headerHolder.projectName.setText(asgmt.getProjectName());
          }
          // Recorded so isEnabled reports this position as not selectable.
          headerPositions.add(position);
          return rowView;
      }
    }else if(getItemViewType(position) == TYPE_HEADER) {
      View parentLayout = convertView;
      headerHolder = (HeaderHolder) convertView.getTag();
      if (displayProjectId && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
        headerHolder.projectName.setText(asgmt.getProjectCode() + " - " + asgmt.getProjectName());
      } else {
        headerHolder.projectName.setText(asgmt.getProjectName());
      }
      headerPositions.add(position);
      return parentLayout;

    }else {
      // A recycled body row; its BodyHolder is reused and each field is set again below so no
      // value from the previous position stays visible.
      holder = (BodyHolder) convertView.getTag();
      rowView = convertView;
    }
    // Collects a comma-separated spoken summary of the row, later set as the row's content
    // description.
    StringBuilder activityContentDescription = new StringBuilder("");
    // The checkbox state is set from the checked list on every bind because a recycled row keeps
    // the previous position's check state.
    if (checkedList.contains(getItem(position))) {
      holder.checkBox.setChecked(true);
    } else {
      holder.checkBox.setChecked(false);
    }
    Boolean activityIDEnabled = false;
    sp = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
    // Same choice of source as the other display flags: preferences when a server-version check
    // passes, the setting service otherwise.
    if (ServerVersionInfo.isServerVersionAbove22And7() ||
    		ServerVersionInfo.isServerVersionAbove21And12And20()) {
    	activityIDEnabled = sp.getBoolean("displayActivityId",false);
    }else{
    	activityIDEnabled = applicationSettingService.displayActivityId();
    }
    // With the flag on, the name shows as "code - name" and the description uses the
    // activity_id_name format with both values; otherwise only the name is shown and spoken.
    if (activityIDEnabled) {
      holder.activityName.setText(asgmt.getActivityCode() + " - " + asgmt.getActivityName());
      new StringBuilder().append(asgmt.getActivityCode()).append("-").append(asgmt.getActivityName());
      activityContentDescription.append(MessageFormat.format((String) activity.getText(R.string.activity_id_name),
          new String[]{String.valueOf(asgmt.getActivityCode()), asgmt.getActivityName()}));
    } else {
      holder.activityName.setText(asgmt.getActivityName());
      asgmt.getActivityName();
      activityContentDescription.append(MessageFormat.format((String) activity.getText(R.string.activity_id), asgmt.getActivityName()));
    }
    holder.wbsName.setText(activity.getText(R.string.wbs) + ": " + asgmt.getWbsName());
    asgmt.getWbsName();
    activityContentDescription.append(",");
    activityContentDescription.append((String) activity.getText(R.string.wbs_name));
    activityContentDescription.append(asgmt.getWbsName());
    // The status enum name is looked up in statusMap for its localized label, e.g. NOT_STARTED
    // gives the status_notStarted text.
    holder.status.setText(activity.getText(R.string.status_label) + ": " + statusMap.get(asgmt.getActivityStatus().name()));
    activityContentDescription.append(",");
    activityContentDescription.append(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), activity.getText(R.string.status_label),
        statusMap.get(asgmt.getActivityStatus().name()).toString()));
    // With no role, the label is shown alone and the description gets the role tag with an empty
    // value.
    if (asgmt.getRoleName() == null) {
      holder.roleName.setText(activity.getText(R.string.role));
      activityContentDescription.append(",");
      activityContentDescription.append(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), activity.getText(R.string.role), ""));
    } else {
      holder.roleName.setText(activity.getText(R.string.role) + " " + asgmt.getRoleName());
      activityContentDescription.append(",");
      activityContentDescription.append(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), activity.getText(R.string.role),
          asgmt.getRoleName().toString()));
    }
    // Dates depend on status. Not started uses remaining early start and finish, in progress uses
    // actual start and remaining early finish, and completed uses actual start and finish. Only
    // these three statuses set the date fields; others leave them empty.
    holder.startDate.setText("");
    // Both date fields are cleared first, so a recycled row shows no dates from a previous
    // assignment when the status matches none of the branches below.
    holder.finishDate.setText("");
    // If a date lookup or format throws, the exception is dropped, the date texts keep whatever
    // was set before it, and the row is still returned with the description built so far.
    try {
      if (asgmt.getActivityStatus().name().equals("NOT_STARTED")) {
        holder.startDate.setText(activity.getText(R.string.start_date_label) + ": " + format.format(asgmt.getRemainingEarlyStartDate()));
        holder.finishDate.setText(activity.getText(R.string.finish_date_label) + ": " + format.format(asgmt.getRemainingEarlyFinishDate()));
        activityContentDescription.append(",");
        activityContentDescription.append((String)activity.getText(R.string.start_date_label));
        activityContentDescription.append(format.format(asgmt.getRemainingEarlyStartDate()));
        activityContentDescription.append(",");
        activityContentDescription.append((String)activity.getText(R.string.finish_date_label));
        activityContentDescription.append(format.format(asgmt.getRemainingEarlyFinishDate()));
      } else if (asgmt.getActivityStatus().name().equals("IN_PROGRESS")) {
        holder.startDate.setText(activity.getText(R.string.start_date_label) + ": " + format.format(asgmt.getActualStartDate()));
        holder.finishDate.setText(activity.getText(R.string.finish_date_label) + ": " + format.format(asgmt.getRemainingEarlyFinishDate()));
        activityContentDescription.append(",");
        activityContentDescription.append((String)activity.getText(R.string.start_date_label));
        activityContentDescription.append(format.format(asgmt.getActualStartDate()));
        activityContentDescription.append(",");
        activityContentDescription.append((String)activity.getText(R.string.finish_date_label));
        activityContentDescription.append(format.format(asgmt.getRemainingEarlyFinishDate()));
      } else if (asgmt.getActivityStatus().name().equals("COMPLETED")) {
        holder.startDate.setText(activity.getText(R.string.start_date_label) + ": " + format.format(asgmt.getActualStartDate()));
        holder.finishDate.setText(activity.getText(R.string.finish_date_label) + ": " + format.format(asgmt.getActualFinishDate()));
        activityContentDescription.append(",");
        activityContentDescription.append((String)activity.getText(R.string.start_date_label));
        activityContentDescription.append(format.format(asgmt.getActualStartDate()));
        activityContentDescription.append(",");
        activityContentDescription.append((String)activity.getText(R.string.finish_date_label));
        activityContentDescription.append(format.format(asgmt.getActualFinishDate()));
      }
    } catch (Exception e) {
      e.getMessage();
    }
    rowView.setContentDescription(activityContentDescription.toString());
    if (checkedList.contains(getItem(position))) {
      holder.checkBox.setChecked(true);
    }
    // A new listener is set on every bind so it uses this call's position; it reads the box state
    // after the click, adds or removes the assignment, then calls invalidateOptionsMenu so the
    // activity rebuilds its menu.
    holder.checkBox.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (((CheckBox) v).isChecked()) {
          checkedList.add((TSAssignment) getItem(position));

        } else {
          checkedList.remove(getItem(position));
        }
        activity.invalidateOptionsMenu();
      }

    });

    return rowView;
  }

  static class HeaderHolder {
    TextView projectName;
  }

  /**
   * Caches a task row's views in the row's tag so rebinding avoids repeated findViewById lookups.
   */
  static class BodyHolder {
    TextView activityName;
    TextView wbsName;
    TextView status;
    TextView roleName;
    TextView startDate;
    TextView finishDate;

    CheckBox checkBox;
  }
}
