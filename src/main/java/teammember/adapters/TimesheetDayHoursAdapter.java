/*
 * Binds one row per day of a timesheet assignment, showing a date label, a pending-hours input and
 * an overtime-hours input. getView inflates or reuses a row and points the shared
 * pendingHoursInput and overtimeHoursInput fields at that row's inputs. It then formats the stored
 * hours by the time-entry precision setting. Finally, enableDisableHourFields decides whether the
 * inputs can be edited, based on the timesheet status, the global settings, and the assignment's
 * status and dates. Text watchers added to newly inflated rows turn on the activity's done menu
 * after user edits, and the bindingRow flag silences them while getView fills in text itself.
 * Non-work-day positions get their own background, so a row of the other kind is not reused.
 */
package teammember.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.UpdateTimesheetActivity;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TSResourceHours;
import com.oracle.pgbu.teammember.model.TimesheetSettings;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.utils.ActivityStatusEnum;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.TimeConversionUtils;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TimesheetDayHoursAdapter extends ArrayAdapter
{
  public UpdateTimesheetActivity activity;
  public Resources resources;
  LayoutInflater layoutInflater;
  private static final String TAG = "UpdateTimesheetDayHoursAdapter";

  /**
   * Positions that are non-work days; only the keys are read, and each value is 1.
   */
  private HashMap<Integer, Integer> nonWorkIndicesMap = new HashMap<>();
  /**
   * This is only ever set to true, then passed to activity.updateMenu.
   */
  private boolean doneButtonEnabled = false;
  /**
   * True while getView writes hour text, so the watchers ignore those changes.
   */
  private boolean bindingRow = false;
  /**
   * Formats decimal hours using the system configuration's locale.
   */
  private NumberFormat nf;
  private boolean overheadFlag;
  private String currentTSStatus;
  private Integer[] nonWorkIndices;

  /**
   * Public fields that refer to the inputs of the row most recently bound;
   * convertDecimalToTextHrs, enableDisableHourFields and setListeners act on whatever these hold
   * at call time.
   */
  public EditText pendingHoursInput;
  public EditText overtimeHoursInput;
  Boolean showOvertimeField;
  /**
   * Refreshed from the resource settings on each getView call, before enableDisableHourFields
   * reads it.
   */
  private Boolean dailyFlag;
  /**
   * Set to the same list as data on each getView call.
   */
  ArrayList rowData;
  private  ArrayList data;

  /********* TimesheetDayHoursAdapter Constructor *****************/
  public TimesheetDayHoursAdapter(UpdateTimesheetActivity a, TSAssignment ts, int textViewResourceId,
    ArrayList d, Resources r, String currentTSStatus, TimesheetSettings tsSettings, boolean overheadFlag,
    Integer[] nonWorkDays, boolean showOvertimeRow)
  {
    super(a, textViewResourceId, d);
    /********** Take passed values **********/

    this.nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
    activity = a;
    data = d;
    resources = r;
    layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.tsSettings = tsSettings;
    this.tsAssignment = ts;
    this.overheadFlag = overheadFlag;
    this.currentTSStatus = currentTSStatus;
    this.nonWorkIndices = nonWorkDays;
    this.showOvertimeField = showOvertimeRow;
    // Requires nonWorkDays to be non-null, since its length is read.
    fillNonWorkMap();

  }

  /**
   * Both current inputs share one focus listener. Whenever either field gains or loses focus with
   * non-empty text, the text is rewritten through TimeConversionUtils.decimalToTextHrs using the
   * given precision.
   */
  private void convertDecimalToTextHrs(final String precision)
  {

    View.OnFocusChangeListener hourChangeListener = new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View v, boolean hasFocus)
      {
        EditText addHour = (EditText) v;
        String hours = addHour.getText().toString();
        if (!hours.isEmpty())
        {
          hours = TimeConversionUtils.decimalToTextHrs(hours, precision);
          addHour.setText(hours);
        }
      }
    };
    this.pendingHoursInput.setOnFocusChangeListener(hourChangeListener);
    this.overtimeHoursInput.setOnFocusChangeListener(hourChangeListener);

  }

  /**
   * Both fields are enabled first and then disabled here when needed. Overtime is turned off
   * whenever the overtime setting is off, whatever the approval level is.
   */
  private void enableDisableHourFields(Date workDate)
  {
    String errMsg = "";
    Boolean isDailyTSEnabled = false;
    Boolean isOvertimeEnabled = false;
    TSAssignment tsAssignment = this.tsAssignment;
    Date assignmentStartDate = null;
    Date assignmentFinishDate = null;
    // Hours can be edited by status only for these three timesheet states; any other status
    // disables both fields unless auto submission is on.
    if (currentTSStatus.equals("ACTIVE") || currentTSStatus.equals("RE_ACTIVE") || currentTSStatus
      .equals("NOT_STARTED"))
    {
      isDailyTSEnabled = true;
    }
    // Demo mode turns overtime on without reading the resource settings.
    if (isDemoMode())
    {
      isOvertimeEnabled = true;
    }
    else
    {
      isOvertimeEnabled = tsSettings.getTsResourceSettings().getOvertimeEnabled();
    }
    Boolean isUpdateTSEnabled = isDailyTSEnabled;
    TSBaseGlobalApplicationSetting tsConfig = getTSGlobalApplicationSettingService();
    Boolean nonStartedActivitiesFlag = tsConfig.getNonStartedActivitiesFlag();
    Boolean completedActivitiesFlag = tsConfig.getCompletedActivitiesFlag();
    Boolean completedAssignmentsFlag = tsConfig.getCompletedAssignmentsFlag();
    Boolean beforeActivityStartDateFlag = tsConfig.getBeforeActivityStartDateFlag();
    Boolean afterActivityFinishDateFlag = tsConfig.getAfterActivityFinishDateFlag();
    boolean isAutoSubmissionEnabled = tsConfig.getTsApprovalLevels().equals("AUTO_SUBMISSION") ? true : false;

    this.pendingHoursInput.setEnabled(true);
    this.overtimeHoursInput.setEnabled(true);
    if (!isOvertimeEnabled)
    {
      errMsg = activity.getText(R.string.ts_day_entry_overtime_disabled).toString();
      this.overtimeHoursInput.setEnabled(false);
    }

    // With overtime off, the pending field is the last input, so the keyboard shows Done;
    // otherwise both fields show Next.
    if (!isOvertimeEnabled)
    {
      this.pendingHoursInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
    else
    {
      this.pendingHoursInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
      this.overtimeHoursInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }
    // Overhead assignments skip every activity, assignment and date check.
    if (!overheadFlag)
    {
      ActivityStatusEnum activityStatusEnum = tsAssignment.getActivityStatus();
      TSAssignment.AssignmentStatusEnum assignmentStatusEnum = tsAssignment.getAssignmentStatus();
      // Actual dates take precedence over remaining early dates, each one on its own
      assignmentStartDate = tsAssignment.getActualStartDate() != null ? tsAssignment.getActualStartDate()
        : tsAssignment.getRemainingEarlyStartDate();
      assignmentFinishDate = tsAssignment.getActualFinishDate() != null ? tsAssignment.getActualFinishDate()
        : tsAssignment.getRemainingEarlyFinishDate();

      // The first check that fails decides the outcome and message, in this order: activity not
      // started, activity completed, assignment completed, then the date range, which is checked
      // only for daily timesheets.
      if (!nonStartedActivitiesFlag && activityStatusEnum == ActivityStatusEnum.valueOf("NOT_STARTED"))
      {
        isUpdateTSEnabled = false;
        errMsg = activity.getText(R.string.ts_day_entry_activity_not_started).toString();
      }
      else if (!completedActivitiesFlag && activityStatusEnum == ActivityStatusEnum
        .valueOf("COMPLETED"))
      {
        isUpdateTSEnabled = false;
        errMsg = activity.getText(R.string.ts_day_entry_activity_finished).toString();
      }
      else if (!completedAssignmentsFlag && assignmentStatusEnum == TSAssignment.AssignmentStatusEnum
        .valueOf("COMPLETED"))
      {
        isUpdateTSEnabled = false;
        errMsg = activity.getText(R.string.ts_day_entry_activity_finished).toString();
      }
      else if (dailyFlag)
      {
        // For example, with beforeActivityStartDateFlag off, an assignment starting on the 10th,
        // and a work date on the 9th, updates are disabled.
        if (!beforeActivityStartDateFlag && workDate.before(assignmentStartDate))
        {
          isUpdateTSEnabled = false;
          errMsg = activity.getText(R.string.ts_day_entry_before_activity_start).toString();
        }
        else if (!afterActivityFinishDateFlag && workDate.after(assignmentFinishDate))
        {
          isUpdateTSEnabled = false;
          errMsg = activity.getText(R.string.ts_day_entry_after_activity_finish).toString();
        }
      }
    }

    // Auto submission leaves the fields as set above. Otherwise both fields are disabled when the
    // status is not editable or a check failed, even if overtime was left enabled.
    if (!isAutoSubmissionEnabled && (!isDailyTSEnabled || !isUpdateTSEnabled))
    {
      this.pendingHoursInput.setEnabled(false);
      this.overtimeHoursInput.setEnabled(false);
    }
  }

  /**
   * Duplicate indices collapse into one key.
   */
  private void fillNonWorkMap()
  {
    int length = nonWorkIndices.length;
    for (int i = 0; i < length; i++)
    {
      nonWorkIndicesMap.put(nonWorkIndices[i], 1);
    }
  }

  /**
   * Requires the factory's service to be a V2060TSBaseGlobalApplicationSetting; any other type
   * throws ClassCastException at this cast.
   */
  private V2060TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService()
  {
    return (V2060TSBaseGlobalApplicationSetting) TeamMemberApplication.getAppFactory()
      .getTSGlobalApplicationSettingService();
  }

  /**
   * Rewrites the spoken text of the pending field. For example, "7:30" becomes "7" plus the hours
   * string, then " , 30" plus the minutes string, and "8" becomes "8" plus the hours string.
   * Integer.valueOf drops leading zeros, so "07:05" is read as 7 and 5. Non-numeric or missing
   * parts around ":" leave the text as it is, plus the hours string. Null text leaves the value empty, and the label and value are
   * passed as the two type_decimal arguments.
   */
  final View.AccessibilityDelegate hoursAccessibilityDelegate = new View.AccessibilityDelegate()
  {
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
    {
      super.onInitializeAccessibilityNodeInfo(host, info);
      String contentDescription = "";
      if (info.getText() != null)
      {

        contentDescription = info.getText().toString();
        if (contentDescription.contains(":"))
        {
          String[] tempHrs = contentDescription.split(":");
          try
          {
          Integer hrs = Integer.valueOf(tempHrs[0]);
          Integer mins = Integer.valueOf(tempHrs[1]);
          contentDescription = hrs.toString().concat((String) activity.getText(R.string.hours)).concat(" , ")
            .concat(mins.toString()).concat((String) activity.getText(R.string.minutes));
          }
          catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
          {
            contentDescription = contentDescription.concat((String) activity.getText(R.string.hours));
          }
        }
        else
        {
          contentDescription = contentDescription.concat((String) activity.getText(R.string.hours));
        }
      }
      String formattedDescription = MessageFormat.format((String) activity
        .getText(R.string.type_decimal), activity.getText(R.string.activity_pending_hours),
        contentDescription);
      info.setText(formattedDescription);

    }
  };

  /**
   * Returning "" drops the inserted text when it is "-" (or empty), and returning null keeps the
   * input unchanged.
   */
  private String blockCharacterSet = "-";
  private InputFilter filter = new InputFilter()
  {

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {

      if (source != null && blockCharacterSet.contains(("" + source)))
      {
        return "";
      }
      return null;
    }
  };

  /**
   * Works like the pending-hours delegate, but passes the overtime-hours label as the first
   * type_decimal argument.
   */
  final View.AccessibilityDelegate overtimeAccessibilityDelegate = new View.AccessibilityDelegate()
  {
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
    {
      super.onInitializeAccessibilityNodeInfo(host, info);
      String contentDescription = "";
      if (info.getText() != null)
      {
        contentDescription = info.getText().toString();
        if (contentDescription.contains(":"))
        {
          String[] tempOtHrs = contentDescription.split(":");
          try
          {
          Integer hrs = Integer.valueOf(tempOtHrs[0]);
          Integer mins = Integer.valueOf(tempOtHrs[1]);
          contentDescription = hrs.toString().concat((String) activity.getText(R.string.hours)).concat(" , ")
            .concat(mins.toString()).concat((String) activity.getText(R.string.minutes));
          }
          catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
          {
            contentDescription = contentDescription.concat((String) activity.getText(R.string.hours));
          }
        }
        else
        {
          contentDescription = contentDescription.concat((String) activity.getText(R.string.hours));
        }
      }
      String formattedDescription = MessageFormat.format((String) activity
        .getText(R.string.type_decimal), activity.getText(R.string.activity_pending_overtime_hours),
        contentDescription);
      info.setText(formattedDescription);
    }
  };

  /**
   * Reads the demo-mode flag from the application settings service.
   */
  private boolean isDemoMode()
  {
    return ((BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService())
      .isDemoMode();
  }

  /**
   * Adds one watcher to each of the current inputs; getView calls this only for freshly inflated
   * rows, so a reused row does not gain extra watchers.
   */
  private void setListeners()
  {

    getTSGlobalApplicationSettingService().getDecimalDigitsHrs();

    TextWatcher fieldValidatorTextWatcherTime = new TextWatcher()
    {
      @Override
      public void afterTextChanged(Editable s)
      {
        // Acts only after the activity reports itself initialized and outside binding; clearing a
        // field to empty text does not enable the done menu.
        if (activity.isTSactivityInitialized() && !bindingRow)
        {
          String value = s.toString();
          if (!value.isEmpty())
          {
            doneButtonEnabled = true;
            activity.updateMenu(doneButtonEnabled);
          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }
    };

    TextWatcher fieldValidatorTextWatcherTimeOvertime = new TextWatcher()
    {
      @Override
      public void afterTextChanged(Editable s)
      {
        if (activity.isTSactivityInitialized() && !bindingRow)
        {
          String value = s.toString();
          if (!value.isEmpty())
          {
            doneButtonEnabled = true;
            activity.updateMenu(doneButtonEnabled);
          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }
    };

    this.pendingHoursInput.addTextChangedListener(fieldValidatorTextWatcherTime);
    this.overtimeHoursInput.addTextChangedListener(fieldValidatorTextWatcherTimeOvertime);
  }

  /**
   * Both fields are set once in the constructor and read by enableDisableHourFields and getView.
   */
  private TSAssignment tsAssignment;
  private TimesheetSettings tsSettings;

  @Override
  // UpdateTimesheetActivity also calls this off the UI thread to measure the list, and a call keeps its new
  // row's fields in the adapter's fields until it has bound them, so the two calls take turns.
  public synchronized View getView(final int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;
    String workDate = "";
    String textDate = "";
    String dayOfWeek = "";
    Date workDateInDate = new Date();

    // Work dates are stored as yyyy-MM-dd strings; a new format object is built on each call.
    DateFormat filterDayFormat = new SimpleDateFormat("yyyy-MM-dd");

    // Global settings are read again on every bind, so a settings change shows up on the next
    // getView.
    Integer decimalNum = getTSGlobalApplicationSettingService().getDecimalDigitsHrs();

    String timePeriodHours = getTSGlobalApplicationSettingService().getTimePeriodHourAbbrevation();
    String timesheetResourceHourType = getTSGlobalApplicationSettingService().getTimeEntryPrecision();
    boolean tsMaxTimesheetHour = getTSGlobalApplicationSettingService().getMaxTimesheetResourceHourFlag();

    rowData = this.data;
    DayHoursViewHolder holder = new DayHoursViewHolder();
    dailyFlag = tsSettings.getTsResourceSettings().getDailyFlag();
    String tempWorkDate = ((TSResourceHours) rowData.get(position)).getWorkDate();
    // A recycled row of the other kind (working / non-working day) is not reused, for its background.
    if (rowView != null && ((DayHoursViewHolder) rowView.getTag()).nonWork != nonWorkIndicesMap.containsKey(position))
    {
      rowView = null;
    }
    // This branch runs for a new row or for a dropped recycled row of the other kind; the
    // background is set only here, which is why the kind check above is needed.
    if (rowView == null)
    {
      rowView = layoutInflater.inflate(R.layout.timesheet_day_hour_item, parent, false);
      // Customize rowView for nonWorkDays additional to onClick listener
      if (nonWorkIndicesMap.containsKey(position))
      {
        rowView.setBackgroundColor(activity.getResources().getColor(R.color.nonWorkDay_background));
      }

      TextView dateText = rowView.findViewById(R.id.timesheet_date_field);
      TextView hoursUnitLabel = rowView.findViewById(R.id.timesheet_hours);
      pendingHoursInput = rowView.findViewById(R.id.add_prev_task_hours_edit);
      overtimeHoursInput = rowView.findViewById(R.id.add_prev_task_hours_edit2);
      TextView overtimeUnitLabel = rowView.findViewById(R.id.timesheet_overtime_hours);
      // There are three entry modes. A daily timesheet with the max-hour flag and non-decimal
      // precision makes taps open the activity's hour picker and hides the unit labels. A daily
      // timesheet without that flag, also non-decimal, hides the labels and converts text on focus
      // change. Any other combination gives plain typed entry.
      if (dailyFlag && tsMaxTimesheetHour && !"QT_Decimal".equalsIgnoreCase(timesheetResourceHourType))
      {
        pendingHoursInput.setOnClickListener(new HoursClickListener(pendingHoursInput));
        overtimeHoursInput.setOnClickListener(new HoursClickListener(overtimeHoursInput));
        hoursUnitLabel.setVisibility(View.INVISIBLE);
        overtimeUnitLabel.setVisibility(View.INVISIBLE);
      }
      else
      {
        if (dailyFlag && !tsMaxTimesheetHour && !"QT_Decimal".equalsIgnoreCase(timesheetResourceHourType))
        {
          hoursUnitLabel.setVisibility(View.INVISIBLE);
          overtimeUnitLabel.setVisibility(View.INVISIBLE);
          convertDecimalToTextHrs(timesheetResourceHourType);
        }
        // In both non-picker modes the inputs take focus for typing rather than acting as buttons.
        pendingHoursInput.setFocusable(true);
        pendingHoursInput.setFocusableInTouchMode(true);
        pendingHoursInput.setClickable(false);
        overtimeHoursInput.setFocusable(true);
        overtimeHoursInput.setFocusableInTouchMode(true);
        overtimeHoursInput.setClickable(false);
      }

      holder.dateText = dateText;
      holder.overtimeHours = overtimeHoursInput;
      holder.overtimeUnitLabel = overtimeUnitLabel;
      holder.hoursUnitLabel = hoursUnitLabel;
      holder.pendingHours = pendingHoursInput;
      // Recorded so the recycle check can compare a reused row's kind with the position's kind.
      holder.nonWork = nonWorkIndicesMap.containsKey(position);
      rowView.setTag(holder);
      if (showOvertimeField)
      {
        overtimeHoursInput.setVisibility(View.VISIBLE);
      }
      else
      {
        // The label becomes INVISIBLE rather than GONE, so it still takes up its layout space.
        overtimeHoursInput.setVisibility(View.GONE);
        overtimeUnitLabel.setVisibility(View.INVISIBLE);
      }
    }
    else
    {
      // A reused row points the adapter's input fields back at its own inputs before the helper
      // methods run.
      holder = (DayHoursViewHolder) rowView.getTag();
      pendingHoursInput = holder.pendingHours;
      overtimeHoursInput = holder.overtimeHours;
    }
    holder.hoursUnitLabel.setText(timePeriodHours);
    holder.overtimeUnitLabel.setText(timePeriodHours);

    try
    {
      // Set day of the week to the work date
      final Date date = filterDayFormat.parse(tempWorkDate);
      workDateInDate = filterDayFormat.parse(((TSResourceHours) rowData.get(position)).getWorkDate());
      // The day name uses the default locale; month and day carry no leading zeros, so month 3,
      // day 4 shows as 3/4.
      SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
      dayOfWeek = simpleDateformat.format(date);

      final String MM = new SimpleDateFormat("M").format(date);
      final String dd = new SimpleDateFormat("d").format(date);
      textDate = MM + "/" + dd;
    }
    catch (final ParseException e)
    {
      System.out.println("Unparseable using " + filterDayFormat);
    }

    holder.dateText.setText(dayOfWeek + " " + textDate);
    // Set before any setText below so that the watchers skip these programmatic changes.
    bindingRow = true;
    if (((TSResourceHours) rowData.get(position)).getPendingHourCount() == null)
    {
      holder.pendingHours.setText("");
    }
    else
    {
      // A null count shows an empty field. Otherwise QT_Minutes uses decimalToHours and QT_Hours
      // uses decimalToQuarter. Any other precision rounds the count to decimalNum digits and
      // formats it with the locale's number format.
      if ("QT_Minutes".equalsIgnoreCase(timesheetResourceHourType))
      {
        holder.pendingHours.setText(TimeConversionUtils
          .decimalToHours(((TSResourceHours) rowData.get(position)).getPendingHourCount().doubleValue(), "",
            ""));
      }
      else if ("QT_Hours".equalsIgnoreCase(timesheetResourceHourType))
      {
        holder.pendingHours.setText(TimeConversionUtils
          .decimalToQuarter(((TSResourceHours) rowData.get(position)).getPendingHourCount().doubleValue(), "",
            ""));
      }
      else
      {
        holder.pendingHours.setText(this.nf
          .format(CommonUtilities.roundHours(((TSResourceHours) rowData.get(position)).getPendingHourCount(),
            decimalNum)));
      }

    }
    // Overtime follows the same null and precision rules as pending hours.
    if (((TSResourceHours) rowData.get(position)).getPendingOvertimeHourCount() == null)
    {
      holder.overtimeHours.setText("");
    }
    else
    {
      if ("QT_Minutes".equalsIgnoreCase(timesheetResourceHourType))
      {
        holder.overtimeHours.setText(
          TimeConversionUtils.decimalToHours(((TSResourceHours) rowData.get(position))
            .getPendingOvertimeHourCount().doubleValue(), "", ""));
      }
      else if ("QT_Hours".equalsIgnoreCase(timesheetResourceHourType))
      {
        holder.overtimeHours.setText(
          TimeConversionUtils.decimalToQuarter(((TSResourceHours) rowData.get(position))
            .getPendingOvertimeHourCount().doubleValue(), "", ""));
      }
      else
      {
        holder.overtimeHours
          .setText(this.nf.format(CommonUtilities.roundHours(((TSResourceHours) rowData.get(position))
            .getPendingOvertimeHourCount(), decimalNum)));
      }
    }

    bindingRow = false;
    holder.dateText.setContentDescription(dayOfWeek + " " + textDate);

    // Both delegates keep no row state and read the text from the node info, so every row shares
    // the same two instances.
    holder.pendingHours.setAccessibilityDelegate(hoursAccessibilityDelegate);
    holder.overtimeHours.setAccessibilityDelegate(overtimeAccessibilityDelegate);

    // This must run after binding, since it works on the current input fields and on dailyFlag.
    // The text watchers are added once per inflated row.
    enableDisableHourFields(workDateInDate);
    // The row view differs from convertView only when it was inflated in this call, so watchers
    // are added once per inflated row.
    if (rowView != convertView)
    {
      setListeners();
    }
    return rowView;
  }

  /**
   * Passes both the tapped view and the EditText bound at construction to
   * activity.addHoursClicked.
   */
  class HoursClickListener implements View.OnClickListener
  {
    EditText editText;

    public HoursClickListener(EditText editText)
    {
      super();
      this.editText = editText;
    }

    @Override
    public void onClick(View v)
    {
      activity.addHoursClicked(v, editText);
    }
  }

  /**
   * Holds a row's views plus whether it was inflated for a non-work day.
   */
  static class DayHoursViewHolder
  {
    TextView dateText;
    EditText pendingHours;
    TextView hoursUnitLabel;
    TextView overtimeUnitLabel;
    EditText overtimeHours;
    boolean nonWork;
  }
}
