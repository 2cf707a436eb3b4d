/*
 * Converts an amount kept in hours to and from two number wheels. setArguments splits the initial
 * hours into a whole part and a second part according to the saved unit of time. onCreateDialog
 * sets the wheels' ranges and labels to match, and the Set button turns the wheels back into hours
 * text for onSetNumber through getSelectedValue. The unit and decimal settings are read from the
 * "version.info" preferences when the fragment object is created, so both conversions use the same
 * values. setArguments needs to run before onCreateDialog for the title and starting positions to
 * appear. The listener is called without a null check by both buttons and on cancel.
 */
package com.oracle.pgbu.teammember.pickers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.utils.TaskConstants;

/**
 * Dialog for picking a positive amount of time (units or a duration) in the user's unit of time:
 * Day, Hour, HoursMinutes or DaysHours, with the number of decimals of the user's settings. The
 * initial value and the result are in hours; hoursToDaysFactor converts days to hours.
 */
public class DecimalNumberPickerFragment extends DialogFragment {
    /**
     * Upper bound of the whole-number wheel; a larger initial value is clamped to it when the
     * dialog is built.
     */
    private static final int MAX_WHOLE = 9999;
    Context context;
    private SetNumberCancelDialog setNumberCancelDialog;
    int titleId;
    /**
     * Hours per day, from "hoursToDaysFactor"; it stays 0 when the key is absent, and then Day and
     * DaysHours results come back as 0.
     */
    private double hoursToDaysFraction;
    /**
     * Starting positions of the two wheels: the second is minutes, hours or a label index
     * depending on the unit of time.
     */
    int firstNumber;
    int secondNumber;
    /**
     * A setting other than "1" or "2", including the default "0", hides the fraction wheel.
     */
    String decimalFormatValue = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getString("decimalValue", "0");
    /**
     * The four units handled are HoursMinutes, DaysHours, Hour and Day; any other value makes
     * getSelectedValue return "0".
     */
    private String unitsOfTime = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getString("unitsAndDurationFormat", "Day");

    public interface SetNumberCancelDialog {
        public void onSetNumber(String value);
        public void onCancelDialog();
    }

    public void setSetNumberCancelDialog(SetNumberCancelDialog setNumberCancelDialog) {
        this.setNumberCancelDialog = setNumberCancelDialog;
    }

    /**
     * The fraction picker's labels for Day and Hour: two decimals, one decimal or none.
     */
    private String[] decimals() {
        // Both callers treat the null result as "whole numbers only".
        if ("2".equals(decimalFormatValue)) {
            return TaskConstants.doubleArray;
        } else if ("1".equals(decimalFormatValue)) {
            return TaskConstants.doubleArrayDecimal;
        }
        return null;
    }

    /**
     * Returns the picked value in hours as text, e.g. 2 days and ".5" with a factor of 8 give "20.0".
     */
    public String getSelectedValue(DialogInterface dialog) {
        AlertDialog d = (AlertDialog) dialog;
        NumberPicker np = (NumberPicker) d.findViewById(R.id.NumberPicker1);
        // Clearing focus makes a wheel apply text typed into it, so getValue sees it.
        np.clearFocus();
        NumberPicker mp = (NumberPicker) d.findViewById(R.id.NumberPicker2);
        mp.clearFocus();
        double whole = np.getValue();
        switch (unitsOfTime) {
            case "HoursMinutes":
                // Minutes become hundredths of an hour: 20 minutes give round(33.33)/100 = 0.33,
                // so 2 h 20 min returns "2.33".
                return String.valueOf(whole + Math.round(mp.getValue() * 100 / 60.0) / 100.0);
            case "DaysHours":
                // 2 days and 5 hours with a factor of 8 give 2 * 8 + 5 = "21.0".
                return String.valueOf(whole * hoursToDaysFraction + mp.getValue());
            case "Hour":
            case "Day": {
                String[] labels = decimals();
                // The fraction is parsed from the displayed label text, not from the wheel index;
                // with no labels the hidden wheel adds nothing.
                double fraction = labels == null ? 0 : Double.valueOf("." + labels[mp.getValue()]);
                double value = whole + fraction;
                if ("Day".equals(unitsOfTime)) {
                    // Days are converted to hours only after the fraction is added, so the
                    // fraction is a part of a day.
                    value = value * hoursToDaysFraction;
                }
                return String.valueOf(value);
            }
            default:
                return "0";
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The Cancel button calls this too, so the listener hears onCancelDialog both for that
        // button and for a back-press or outside-tap cancel.
        setNumberCancelDialog.onCancelDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(titleId).setPositiveButton(R.string.setNrBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setButtonAction(dialog, which);
            }
        }).setNegativeButton(R.string.cancelBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onCancel(dialog);
            }
        });

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.numberpicker_layout, null);
        NumberPicker number = (NumberPicker) view.findViewById(R.id.NumberPicker1);
        NumberPicker decimal = (NumberPicker) view.findViewById(R.id.NumberPicker2);
        TextView textViewLeft = (TextView) view.findViewById(R.id.leftSide);
        TextView textViewMiddle = (TextView) view.findViewById(R.id.middleText);
        TextView textViewRight = (TextView) view.findViewById(R.id.rightSide);
        number.setMinValue(0);
        number.setMaxValue(MAX_WHOLE);
        decimal.setMinValue(0);
        // The left label is hidden for every unit.
        textViewLeft.setVisibility(View.GONE);
        switch (unitsOfTime) {
            case "HoursMinutes":
                decimal.setMaxValue(59);
                textViewMiddle.setText(R.string.hours);
                textViewRight.setText(R.string.minutes);
                break;
            case "DaysHours":
                // Hours run from 0 to one less than the day length rounded up: a factor of 8 or
                // 7.5 gives 0..7, and a factor of 0 gives 0..0.
                decimal.setMaxValue(Math.max(0, (int) Math.ceil(hoursToDaysFraction) - 1));
                textViewMiddle.setText(R.string.days);
                textViewRight.setText(R.string.hours);
                break;
            default: {
                String[] labels = decimals();
                // Without decimals, the fraction wheel and its dot are hidden, and only whole
                // units can be picked.
                if (labels == null) {
                    decimal.setVisibility(View.GONE);
                    textViewMiddle.setVisibility(View.GONE);
                } else {
                    decimal.setMaxValue(labels.length - 1);
                    decimal.setDisplayedValues(labels);
                    textViewMiddle.setText(".");
                }
                textViewRight.setText("Day".equals(unitsOfTime) ? R.string.days : R.string.hours);
                break;
            }
        }
        // Clamped because NumberPicker cannot show a value above its maximum.
        number.setValue(Math.min(firstNumber, MAX_WHOLE));
        // A second part outside the wheel's range is ignored, and that wheel starts at 0.
        if (secondNumber <= decimal.getMaxValue()) {
            decimal.setValue(secondNumber);
        }

        alert.setView(view);
        return alert.create();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Absent keys leave the earlier values, which default to 0.
        if (args.containsKey("titleId")) {
            titleId = args.getInt("titleId");
        }
        if (args.containsKey("hoursToDaysFactor")) {
            hoursToDaysFraction = args.getDouble("hoursToDaysFactor");
        }
        if (args.containsKey("initialNumber")) {
            // Negative amounts start at 0.
            double n = Math.max(0, args.getDouble("initialNumber"));
            switch (unitsOfTime) {
                case "HoursMinutes": {
                    // 2.5 hours give 2 h 30 min; a remainder that rounds to 60 is carried.
                    firstNumber = (int) n;
                    // 2.999 hours give 2 and round(59.94) = 60, which the carry turns into 3 h 0
                    // min.
                    secondNumber = (int) Math.round((n - firstNumber) * 60);
                    if (secondNumber == 60) {
                        firstNumber++;
                        secondNumber = 0;
                    }
                    break;
                }
                case "DaysHours": {
                    // 21 hours with a factor of 8 give 2 days 5 hours.
                    if (hoursToDaysFraction != 0) {
                        firstNumber = (int) (n / hoursToDaysFraction);
                        // Rounding can reach a full day: 23.9 hours with a factor of 8 give 2 and
                        // round(7.9) = 8, carried to 3 days 0 hours.
                        secondNumber = (int) Math.round(n - firstNumber * hoursToDaysFraction);
                        if (secondNumber >= hoursToDaysFraction) {
                            firstNumber++;
                            secondNumber = 0;
                        }
                    }
                    break;
                }
                default: {
                    // Day: 20 hours with a factor of 8 give 2.5 days; Hour: 7.25 gives 7 and .25.
                    double value = n;
                    if ("Day".equals(unitsOfTime)) {
                        value = hoursToDaysFraction != 0 ? n / hoursToDaysFraction : 0;
                    }
                    // The decimal setting sets how many places the initial value keeps.
                    int places = "2".equals(decimalFormatValue) ? 2 : "1".equals(decimalFormatValue) ? 1 : 0;
                    // 7.25 hours with one place gives round(72.5) = 73, so the wheels start at 7
                    // and 3; with no places the unit is 1, so the second part is always 0.
                    long scaled = Math.round(value * Math.pow(10, places));
                    int unit = (int) Math.pow(10, places);
                    firstNumber = (int) (scaled / unit);
                    secondNumber = (int) (scaled % unit);
                    break;
                }
            }
        }
    }

    public void setButtonAction(DialogInterface dialog, int which) {
        // The listener receives hours as text, whatever unit the wheels showed.
        setNumberCancelDialog.onSetNumber(getSelectedValue(dialog));
    }
}
