/*
 * Lets the user pick a date, and optionally a time, through the platform DatePickerDialog and
 * TimePickerDialog, then hands the result to onSelectDateTime. Callers set options with
 * setArguments and then call show(); with showTime both dialogs are open together. The date
 * listener stores its pick in inputDate and reports at once only if no time dialog exists;
 * otherwise onTimeSet merges hour and minute onto inputDate and reports.
 */
package com.oracle.pgbu.teammember.pickers;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker {

    private Context ctx = null;
    /**
     * Each is set when its dialog is created and reset to null by its dismiss listener, so show()
     * will not create a second one while it is open, and each listener can reach the other dialog
     * through these fields.
     */
    private DatePickerDialog datePickerDialog = null;
    private TimePickerDialog timerPickerDialog = null;

    /**
     * Starts as now; setArguments and each date pick replace it.
     */
    private Date inputDate = new Date();
    private boolean showTime = false;
    private Date minDate = null;
    private Date maxDate = null;
    private int titleId = 0;
    private String titleName = "";

    public DateTimePicker(Context ctx) {
        this.ctx = ctx;
    }

    private void showDatePickerDialog(final Date date) {

        if (datePickerDialog == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            DatePickerDialog.OnDateSetListener dpListener = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar c = Calendar.getInstance();
                    // Starts from the original date to keep its time of day, so 5 Mar 10:30 picked
                    // as 7 Apr becomes 7 Apr 10:30.
                    c.setTime(date);
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear);
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    inputDate = c.getTime();
                    if (timerPickerDialog == null)
                        onSelectDateTime(c.getTime());
                }
            };
            datePickerDialog = new DatePickerDialog(ctx, dpListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // A zero titleId means no resource title, so titleName (empty by default) is used.
            if (titleId == 0)
                datePickerDialog.setTitle(titleName);
            else
                datePickerDialog.setTitle(titleId);

            // check if start date is greater than end date
            if (minDate != null && maxDate != null && minDate.after(maxDate)) {
                // This writes the field itself, so later show() calls keep the raised maximum.
                maxDate = minDate;
            }
            if (minDate != null)
                datePickerDialog.getDatePicker().setMinDate(CommonUtilities.getDateWithoutTime(minDate).getTime());

            if (maxDate != null) {
                datePickerDialog.getDatePicker().setMaxDate(CommonUtilities.getDateWithoutTime(maxDate).getTime());
            }
            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface unused) {
                    // Cancelling the date step abandons the whole pick, so the time dialog closes
                    // too.
                    if (timerPickerDialog != null)
                        timerPickerDialog.dismiss();
                }
            });
            datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    datePickerDialog = null;
                }
            });
            datePickerDialog.show();
        }
    }

    private void showTimePickerDialog() {

        if (inputDate == null)
            return;
        if (timerPickerDialog == null) {
            final Calendar c = Calendar.getInstance();
            c.setTime(inputDate);
            TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Re-read when the time is set, so a date picked meanwhile is used; seconds
                    // and milliseconds come from that date.
                    c.setTime(inputDate);
                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute);
                    onSelectDateTime(c.getTime());
                }
            };

            timerPickerDialog = new TimePickerDialog(ctx, timePickerListener, c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), false);
            timerPickerDialog.show();
            timerPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Ending the time step cancels any date dialog still open.
                    if (datePickerDialog != null)
                        datePickerDialog.cancel();
                    timerPickerDialog = null;
                }
            });
        }
    }

    /**
     * Only keys that are present overwrite current values; the Date keys must hold Dates, or the
     * casts throw ClassCastException. Call this before show().
     */
    public void setArguments(Bundle args) {
        if (args.containsKey("titleId"))
            titleId = args.getInt("titleId");
        if (args.containsKey("title"))
            titleName = args.getString("title");
        if (args.containsKey("showTime"))
            showTime = args.getBoolean("showTime");
        if (args.containsKey("initialDate"))
            inputDate = (Date) args.get("initialDate");
        if (args.containsKey("mindate"))
            minDate = (Date) args.get("mindate");
        if (args.containsKey("maxdate"))
            maxDate = (Date) args.get("maxdate");
    }

    /**
     * The time dialog is created and shown first, then the date dialog.
     */
    public void show() {
        if (showTime)
            showTimePickerDialog();
        showDatePickerDialog(inputDate);
    }

    /**
     * Empty overridable hook; the dialogs' own cancel and dismiss listeners do the cleanup in this
     * class.
     */
    public void onCancelDialog() {
    }

    /**
     * The listeners call this with the final value; the body is empty, so callers override it to
     * receive the pick.
     */
    public void onSelectDateTime(Date date) {
    }

}
