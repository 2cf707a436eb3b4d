package com.oracle.pgbu.teammember.pickers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A class to capture date-time input from the user. The basic idea is to
 * read the date input and return it.
 */
public class DateTimePickerFragment extends DialogFragment {

    // title name for the dialog
    private String titleName;
    // title id for the dialog
    private int titleId = 0;
    // data picker view to capture date.
    private DatePicker datePicker;
    // time picker view to capture time.
    private TimePicker timePicker;
    // context of the activity
    private Context context;
    // a default initial date
    private Date initialDate = new Date();
    // parameter to show time if set
    private boolean showtime = false;
    // parameter to show date if set
    private boolean showDate = true;
    // parameter to show clear option if set
    private boolean showClear = false;
    // defines the min date of the date range
    private Date minDate;
    // defines the max date of the date range
    private Date maxDate;
    // defines if this is an expected date
    private boolean isExpectedDate = false;
    // defines if this is an actual finish date
    private boolean isActualFinishDate = false;
    // defines if this is a actual start date
    private boolean isActualStartDate = false;
    // start date setting; when set, the selected date keeps the time of the initial date
    private String startDateSetting = null;
    // callback interface to return the date/time value to the caller
    private SelectDateAndCancelDialog selectDateAndCancelDialog;
    // callback interface to perform if user clicks clear
    private SetClearDateTime setClearDateTime;

    /**
     * Handles the clear button by calling the clear date time callback.
     *
     * @param dialog ref to the dialog fragment object.
     * @param id resource id for calling back appropriately.
     */
    private void clearButtonAction(DialogInterface dialog, int id){
        // setSetClearDateTime must be called first, or this throws NullPointerException.
        setClearDateTime.clearDateTime();
    }

    /**
     * Returns the selected value from the date and time picker view.
     * If this is a constrained date, then make sure that the date falls
     * within range. If a start date setting is given, the time of the
     * initial date is kept.
     *
     * @return selected date value, or null if it cannot be parsed.
     */
    @SuppressLint("SimpleDateFormat")
    public Date getSelectedValue(){
        Date date = null;
        int year , month, day, hour = 0, min = 0;
        // The fields are not zero-padded, and the parse still accepts that. For example, day 5,
        // month 3, hour 9 and minute 7 give "5/3/<year> 9:7".
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Clearing focus commits any value still being typed into the pickers before they are
        // read.
        datePicker.clearFocus();
        timePicker.clearFocus();
        year = datePicker.getYear();
        // DatePicker months are zero-based (0 to 11), while the format expects 1 to 12.
        month = datePicker.getMonth() + 1;
        day = datePicker.getDayOfMonth();
        // Without the time picker, hour and minute stay 0 unless there is no initial date, in
        // which case the current time is used.
        if(showtime){
            hour = timePicker.getCurrentHour();
            min = timePicker.getCurrentMinute();
        }else{
            Calendar today = Calendar.getInstance();
            if(initialDate != null) {
                today.setTime(initialDate);
            }else {
                hour = today.get(Calendar.HOUR_OF_DAY);
                min = today.get(Calendar.MINUTE);
            }
        }
        try {
            date = sdf.parse(day+"/"+month+"/"+year+ " "+ hour +":"+min);
            // The date is clamped to the range. The minimum check runs last, so it wins if the
            // minimum is after the maximum.
            if(maxDate != null &&  date.after(maxDate)) {
                date = new Date(maxDate.getTime());
            }
            if(minDate != null && date.before(minDate)) {
                date = new Date(minDate.getTime());
            }
            // Only the hour and minute of the initial date are copied, and seconds stay zero.
            if(startDateSetting != null){
                date.setHours(initialDate.getHours());
                date.setMinutes(initialDate.getMinutes());
            }
        } catch (ParseException e) {
            // When parsing fails, null is returned and passed on to the callback.
            Log.e(getTag(), "Date parsing exception" + e);
        }
        return  date;
    }

    /**
     * Overrides the call back method of the parent class on cancel
     * @param dialog ref to the dialog fragment object.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Back-press or an outside touch ends here. dismiss() does not trigger onCancel, so the
        // cancel button's callback fires only once.
        selectDateAndCancelDialog.onCancelDialog();
    }

    /**
     * Handles cancelling the dialog. Simply calls the cancel on
     * selectDateAndCancelDialog
     */
    public void onCancelDialog() {
        // setSelectDateAndCancelDialog must be called first, or this throws NullPointerException.
        selectDateAndCancelDialog.onCancelDialog();
    }

    /**
     * Composes the datepicker, timepicker view and handles the display
     * behavior through user events. Also sets parameters like minimum date
     * and max date for the date fields.
     *
     * @param savedInstanceState encapsulates the context of this dialog.
     * @return instance of the created dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The pickers start at the initial date, or at the current time when it is null.
        Calendar today = Calendar.getInstance();
        if(initialDate != null) {
            today.setTime(initialDate);
        }
        int currentYear = today.get(Calendar.YEAR);
        int currentMonth = today.get(Calendar.MONTH);
        int currentDay = today.get(Calendar.DAY_OF_MONTH);
        int currenthour = today.get(Calendar.HOUR_OF_DAY);
        int currentMin = today.get(Calendar.MINUTE);
        context = getActivity();

        //Create dialog from composing date and time views, in a dialog theme with a title (the activity's has none).
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Material_Light_Dialog);
        // A non-zero titleId string resource takes precedence over the title text.
        if (titleId == 0) {
            dialog.setTitle(titleName);
        } else {
            dialog.setTitle(titleId);
        }

        // inflate the layout resource.
        int layout = R.layout.datetimepicker;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(layout, null);

        //Handle the display and visibility features
        if(!showClear) {
            (dialogView.findViewById(R.id.bt_clear))
                    .setVisibility(View.INVISIBLE);
        }
        (dialogView.findViewById(R.id.bt_datetimeset))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The callback runs before dismiss, while the picker views still hold the
                        // chosen values.
                        setButtonAction(dialog, view.getId());
                        dialog.dismiss();
                    }
                });
        (dialogView.findViewById(R.id.bt_clear))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearButtonAction(dialog, view.getId());
                        dialog.dismiss();
                    }
        });
        (dialogView.findViewById(R.id.bt_cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        onCancelDialog();
                    }
                });

        (dialogView.findViewById(R.id.bt_today))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setTodayButtonAction(dialog, view.getId());
                        dialog.dismiss();
                    }
                });

        // date view
        datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
        // time view
        timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker);
        if(showDate) {
          // When the minimum is after the maximum, the maximum is raised to the minimum so the
          // picker limits stay consistent.
          if(minDate != null && maxDate != null && minDate.after(maxDate)) {
              maxDate = minDate;
          } else {
              datePicker.init(currentYear, currentMonth, currentDay, null);
          }
            if(minDate != null) {
                datePicker.setMinDate(CommonUtilities.getDateWithoutTime(minDate).getTime());
            }
            if(maxDate != null) {
                datePicker.setMaxDate(CommonUtilities.getDateWithoutTime(maxDate).getTime());
            }
        }else
            datePicker.setVisibility(View.GONE);

        if(showtime) {
            timePicker.setCurrentHour(currenthour);
            timePicker.setCurrentMinute(currentMin);
            // The display uses 12 hours, but getCurrentHour still returns 0 to 23, which matches
            // the HH format.
            timePicker.setIs24HourView(Boolean.FALSE);
        }else
            timePicker.setVisibility(View.GONE);

        // assign the content
        dialog.setContentView(dialogView);
        return dialog;
    }

    /**
     * Reads the bundle arguments sent and adjusts the values in the view as
     * per defaults.
     * @param arguments parameters bundle for this view.
     */
    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
        // Keys missing from the bundle keep the current defaults. Note the lowercase "mindate" and
        // "maxdate" keys and the capitalised "StartDateSetting" key.
        if (arguments.containsKey("titleId"))
            titleId = arguments.getInt("titleId");
        if (arguments.containsKey("title"))
            titleName = arguments.getString("title");
        if (arguments.containsKey("needClearButton"))
            showClear = arguments.getBoolean("needClearButton");
        if (arguments.containsKey("showTime"))
            showtime = arguments.getBoolean("showTime");
        if (arguments.containsKey("showDate"))
            showDate = arguments.getBoolean("showDate");
        // Dates are read with Bundle.get and cast, so callers must store them as Date values.
        if (arguments.containsKey("initialDate"))
            initialDate = (Date) arguments.get("initialDate");
        if (arguments.containsKey("mindate"))
            minDate = (Date) arguments.get("mindate");
        if (arguments.containsKey("maxdate"))
            maxDate = (Date) arguments.get("maxdate");
        if (arguments.containsKey("isExpectedDate"))
            isExpectedDate = arguments.getBoolean("isExpectedDate");
        if(arguments.containsKey("isActualFinishDate"))
            isActualFinishDate = arguments.getBoolean("isActualFinishDate");
        if(arguments.containsKey("isActualStartDate"))
            isActualStartDate = arguments.getBoolean("isActualStartDate");
        if(arguments.containsKey("StartDateSetting"))
            startDateSetting = arguments.getString("StartDateSetting");
    }

    /**
     * Handles the user set date.
     *
     * @param dialog ref to the dialog fragment object.
     * @param id resource id for calling back appropriately.
     */
    public void setButtonAction(DialogInterface dialog, int id){
        // The value passed on may be null if parsing fails.
        selectDateAndCancelDialog.onSelectDateTime(getSelectedValue());
    }

    /**
     * Sets the date select and cancel dialog reference.
     *
     * @param selectDateAndCancelDialog reference to callback interface on
     *                                  dialog events.
     */
    public void setSelectDateAndCancelDialog(
            SelectDateAndCancelDialog selectDateAndCancelDialog) {
        this.selectDateAndCancelDialog = selectDateAndCancelDialog;
    }

    /**
     * Sets the callback instance.
     *
     * @param setClearDateTime ref to callback instance.
     */
    public void setSetClearDateTime(SetClearDateTime setClearDateTime) {
        this.setClearDateTime = setClearDateTime;
    }

    /**
     * Callback on clear event.
     */
    public void clearDateTime(){}

    /**
     * Callback on set button.
     *
     * @param date the selected date from the data/time picker.
     */
    public void onSelectDateTime(Date date){}

    /**
     * Handles the today button.
     *
     * @param dialog ref to the dialog fragment object.
     * @param id resource id for calling back appropriately.
     */
    public void setTodayButtonAction(DialogInterface dialog, int id){
        // This only notifies the callback. No date is computed or clamped here.
        selectDateAndCancelDialog.onSelectedToday();
    }

    /**
     * callback interface on selecting or cancelling the dialog.
     */
    public interface SelectDateAndCancelDialog {
        /**
         * Callers must register this before any button is pressed or the dialog is cancelled.
         */
        public void onSelectDateTime(Date date);
        public void onCancelDialog();
        public void onSelectedToday();
    }

    /**
     * Interface that performs cleanup operation on clear.
     */
    public interface SetClearDateTime {
        public void clearDateTime();
    }
}
