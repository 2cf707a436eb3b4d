/*
 * Lets the user pick a duration on two NumberPickers, a whole part and a fraction part, in one of
 * four unit modes ("Day", "Hour", "HoursMinutes", "DaysHours") that are read from shared
 * preferences along with the decimal format. setArguments must run before onCreateDialog: it
 * splits initialNumber into firstNumber and secondNumber and, when negatives are allowed, derives
 * the floors minimumWhole and minimumFraction and the two threshold fields. onCreateDialog builds
 * the picker labels, ranges and positions from those fields. For HoursMinutes and DaysHours it
 * also attaches two listeners, and each one moves the other picker's floor as values change. On
 * the positive button, getSelectedValue turns the picker indexes back into one number on the same
 * scale as initialNumber, and setButtonAction hands it to the SetNumberCancelDialog listener; a
 * cancel goes to its onCancelDialog.
 */
package com.oracle.pgbu.teammember.pickers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.utils.TaskConstants;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberPickerFragment extends DialogFragment {
    private static NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
    Context context;
    /**
     * Receives the result and the cancel. It must be set before the dialog can be answered,
     * because onCancel and setButtonAction call it directly.
     */
    private SetNumberCancelDialog setNumberCancelDialog;
    /**
     * String resource id for the dialog title, taken from the "titleId" argument.
     */
    int titleId;
    /**
     * Hours per day, from "hoursToDaysFactor": initialNumber is divided by it to get days, and the
     * result is multiplied back by it. It stays 0 while the key is missing.
     */
    private double hoursToDaysFraction;

    /**
     * Whole-part and fraction-part pickers from the inflated layout; they are only assigned in
     * onCreateDialog.
     */
    NumberPicker number,decimal;
    /**
     * Whole part of initialNumber (days or hours by mode), truncated toward zero, so it may be
     * negative.
     */
    int firstNumber;
    /**
     * secondNumber is the fraction part of initialNumber as text, and stays null without
     * "initialNumber". minimumFraction is the lowest fraction label, kept as text and always read
     * through Double.valueOf. minThresholdValue is the unsigned fraction of the minimum.
     */
    String secondNumber,minimumFraction,minThresholdValue;
    /**
     * minimumWhole is the signed lowest whole value, shown at index 0. hrThresholdValue and
     * minThresholdValue hold the size of the minimum's whole and fraction parts.
     */
    int minimumWhole,hrThresholdValue;
    /**
     * Only the "negativeValueAllowed" argument sets this. While it is false, onCreateDialog skips
     * the label, range and listener setup below the Day/Hour fraction block.
     */
    boolean negativeValueAllowed;
    /**
     * Read once when the fragment is constructed. In Day and Hour modes, "2" means hundredths, "1"
     * means tenths and "0" hides the fraction picker.
     */
    String decimalFormatValue =  TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getString("decimalValue",  "0");
    /**
     * Read once at construction, with "Day" as the default. Every branch compares against the four
     * mode names, and any other value makes getSelectedValue return "0".
     */
    private String unitsOfTime =  TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getString("unitsAndDurationFormat",  "Day");


    /**
     * onSetNumber receives the string built by getSelectedValue. onCancelDialog runs on a cancel
     * or on the negative button.
     */
    public interface SetNumberCancelDialog {
        public void onSetNumber(String value);
        public void onCancelDialog();

    }


    public void setSetNumberCancelDialog(SetNumberCancelDialog setNumberCancelDialog) {
        this.setNumberCancelDialog = setNumberCancelDialog;
    }

    public void onSetNumber(double value) {
    }

    /**
     * Reads both pickers back from the shown dialog by id and combines them. Clearing focus first
     * lets NumberPicker apply text still being typed before getValue is read.
     */
    public String getSelectedValue(DialogInterface dialog) {
        AlertDialog d = (AlertDialog)dialog;

        NumberPicker np = (NumberPicker)d.findViewById(R.id.NumberPicker1);
        np.clearFocus();
        int num;
        // With negatives enabled, index 0 is the lowest value. For Day and Hour the labels start
        // one step toward zero from minimumWhole, hence the extra plus or minus 1. For minimumWhole = -3,
        // index 0 reads -2.
        if (negativeValueAllowed) {
            if (unitsOfTime.equals("Day")) {
                if (minimumWhole == 0) {
                    num = np.getValue();
                } else if (!String.valueOf(minimumWhole).contains("-")) {
                    num = np.getValue() + minimumWhole - 1;
                } else {
                    num = np.getValue() + minimumWhole + 1;
                }
            } else if (unitsOfTime.equals("Hour")) {
                if (minimumWhole == 0) {
                    num = np.getValue();
                } else if (!String.valueOf(minimumWhole).contains("-")) {
                    num = np.getValue() + minimumWhole - 1;
                } else {
                    num = np.getValue() + minimumWhole + 1;
                }
            } else {
                // HoursMinutes and DaysHours label index i as i + minimumWhole, with no extra
                // step: for minimumWhole = -2, index 0 reads -2.
                num = np.getValue() + minimumWhole;
            }
        } else {
            // Without negatives, the index itself is the whole value.
            num = np.getValue();
        }
        NumberPicker mp = (NumberPicker)d.findViewById(R.id.NumberPicker2);
        String minutes;
        mp.clearFocus();
        if (negativeValueAllowed) {

            if (unitsOfTime.equals("Day")) {

                if (decimalFormatValue.equals("2")) {

                    // Hundredths take the label text from TaskConstants.doubleArray, not the
                    // index. Tenths use the index, so index 5 gives "5".
                    minutes = TaskConstants.doubleArray[mp.getValue()];
                } else {
                    minutes = String.valueOf(mp.getValue());
                }
            } else if (unitsOfTime.equals("Hour")) {
                if (decimalFormatValue.equals("2")) {

                    minutes = TaskConstants.doubleArray[mp.getValue()];
                } else {
                    minutes = String.valueOf(mp.getValue());
                }
            } else {
                // minimumFraction may hold text such as "-8.0", so it is parsed as a double and
                // truncated. With "-59", index 0 reads -59.
                minutes = String.valueOf(mp.getValue() + Double.valueOf(minimumFraction).intValue());
            }

        } else {
            // Without negatives, the fraction is the plain index in every mode.
            minutes = String.valueOf(mp.getValue());
        }

        // Minutes become hours rounded to two places: 2 and 20 give 20/60 = 0.333, which rounds to
        // 0.33, so "2.33". -1 and -30 give "-1.5". Integer.valueOf needs integer text, which this
        // mode always produces.
        if (unitsOfTime.equals("HoursMinutes")) {
            double n=num;
            double m=Integer.valueOf(minutes);
            m=m/60;
            double xy = Math.round(m*100);
            xy = xy/100;
            n = n +xy;
            return String.valueOf(n);
        } else if (unitsOfTime.equals("DaysHours")) {
            double n=num;
            n = n* hoursToDaysFraction;
            double m=Integer.valueOf(minutes);
            n=n+m;
            return String.valueOf(n);
        } else if (unitsOfTime.equals("Day")) {
            if (String.valueOf(num).contains("-")) {
                double n=num;
                n=n* hoursToDaysFraction;
                n = n - (Double.valueOf("." + minutes) * hoursToDaysFraction);
                return String.valueOf(n);
            } else {
                double n=num;
                n=n* hoursToDaysFraction;
                n = n + (Double.valueOf("." + minutes) * hoursToDaysFraction);
                return String.valueOf(n);
            }
        } else if (unitsOfTime.equals("Hour")) {
            if (String.valueOf(num).contains("-")) {
                double n=num;
                n = n - (Double.valueOf("." + minutes));
                return String.valueOf(n);
            } else {
                double n=num;
                n = n + (Double.valueOf("." + minutes));
                return String.valueOf(n);
            }
        } else {
            return "0";
        }

    }
    /**
     * Overrides DialogFragment.onCancel, so a back press or an outside touch reaches
     * onCancelDialog. The negative button calls it by hand, because a button click dismisses the
     * dialog rather than cancelling it.
     */
    public void onCancel(DialogInterface dialog) {
        setNumberCancelDialog.onCancelDialog();

    }
    /**
     * Builds everything from fields filled in by setArguments, so the arguments must be set before
     * the dialog is created.
     */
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


        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, since the view is handed to the builder through setView at
        // the end.
        View view = inflater.inflate(R.layout.numberpicker_layout, null);
        number = (NumberPicker)view.findViewById(R.id.NumberPicker1);
        decimal =  (NumberPicker) view.findViewById(R.id.NumberPicker2);

        // For Day and Hour, the second picker shows fixed labels, and its index is the fraction in
        // hundredths (format "2") or tenths ("1"), rounded: Day's "0.50" and Hour's "5" (the digits
        // after the point of 7.5) both give 50 or 5. A fraction that rounds up to a whole one is
        // carried into firstNumber. With format "0" it is hidden. For "1" and "2", secondNumber
        // must parse as a number here, so "initialNumber" must have been supplied.
        if (unitsOfTime.equals("Day") || unitsOfTime.equals("Hour")) {
            int steps = decimalFormatValue.equals("2") ? 100 : 10;
            // For format "0" the conditional yields 0 before secondNumber is touched, so Day's
            // fraction, formatted in the default locale, is never parsed here.
            int index = decimalFormatValue.equals("0") ? 0 : (int) Math.round(steps * (unitsOfTime.equals("Day")
                    ? Math.abs(Double.valueOf(secondNumber)) : Double.valueOf("0." + secondNumber)));
            if (index == steps) {
                firstNumber = firstNumber < 0 ? firstNumber - 1 : firstNumber + 1;
                index = 0;
            }
            // Any other format value leaves the fraction picker with its layout range.
            switch (decimalFormatValue) {
                case "2":
                    decimal.setMinValue(0);
                    // The max index is the array length minus one, so each label has exactly one
                    // index. The range is set before setDisplayedValues so that the array covers
                    // it.
                    decimal.setMaxValue(TaskConstants.doubleArray.length - 1);
                    decimal.setDisplayedValues(TaskConstants.doubleArray);
                    decimal.setValue(index);
                    break;
                case "1":
                    decimal.setMinValue(0);
                    decimal.setMaxValue(TaskConstants.doubleArrayDecimal.length - 1);
                    decimal.setDisplayedValues(TaskConstants.doubleArrayDecimal);
                    decimal.setValue(index);

                    break;
                case "0":
                    decimal.setVisibility(View.GONE);
                    break;
            }

        }
        // Only with negatives allowed are the whole picker's labels and range rebuilt from
        // minimumWhole and the two listeners attached.
        if (negativeValueAllowed) {
            TextView textViewLeft = (TextView) view.findViewById(R.id.leftSide);
            TextView textViewMiddle = (TextView) view.findViewById(R.id.middleText);
            TextView textViewRight = (TextView) view.findViewById(R.id.rightSide);
            // The text views around the pickers name the units. Day and Hour show a point between
            // the whole part and the fraction.
            switch (unitsOfTime) {
                case "Day":
                    textViewLeft.setText(R.string.days);
                    textViewLeft.setVisibility(View.VISIBLE);
                    textViewMiddle.setText(".");
                    textViewMiddle.setVisibility(View.VISIBLE);
                    textViewRight.setVisibility(View.GONE);
                    break;
                case "Hour":
                    textViewLeft.setText(R.string.hours);
                    textViewLeft.setVisibility(View.VISIBLE);
                    textViewMiddle.setText(".");
                    textViewMiddle.setVisibility(View.VISIBLE);
                    textViewRight.setVisibility(View.GONE);
                    break;
                case "HoursMinutes":
                    textViewLeft.setVisibility(View.GONE);
                    textViewMiddle.setText(R.string.hours);
                    textViewMiddle.setVisibility(View.VISIBLE);
                    textViewRight.setText(R.string.minutes);
                    textViewRight.setVisibility(View.VISIBLE);
                    break;
                case "DaysHours":
                    textViewLeft.setVisibility(View.GONE);
                    textViewMiddle.setText(R.string.days);
                    textViewMiddle.setVisibility(View.VISIBLE);
                    textViewRight.setText(R.string.hours);
                    textViewRight.setVisibility(View.VISIBLE);
                    break;
            }

            if (unitsOfTime.equals("DaysHours")) {
                final String[] daysArray, hoursArray;
                // The labels run from minimumWhole to 500. For minimumWhole = -3 that is 504 entries, and
                // the value v sits at index v - minimumWhole.
                daysArray = new String[500 - minimumWhole + 1];
                for (int j = 0, i = minimumWhole; j < daysArray.length; j++, i++) {
                    daysArray[j] = Integer.toString(i);
                }
                number.setMaxValue(500-minimumWhole);
                // For firstNumber 2 and minimumWhole -3, the index is 5, whose label is "2".
                number.setValue(firstNumber-minimumWhole);
                number.setDisplayedValues(daysArray);
                // Hour labels run from minimumFraction to 23. "-8.0" gives 32 entries, -8 to 23.
                hoursArray = new String[23 - Double.valueOf(minimumFraction).intValue() + 1];
                for (int j = 0, i=Double.valueOf(minimumFraction).intValue(); j < hoursArray.length; j++, i++) {
                    hoursArray[j] = Integer.toString(i);
                }
                decimal.setMinValue(0);

                decimal.setMaxValue(23 - Double.valueOf(minimumFraction).intValue() );

                decimal.setDisplayedValues(hoursArray);
                // Moves to secondNumber: "5" with "-8.0" gives index 13, label 5. secondNumber
                // must parse, so "initialNumber" is required in this mode.
                decimal.setValue(Double.valueOf(secondNumber).intValue()-Double.valueOf(minimumFraction).intValue());



            } else if (unitsOfTime.equals("HoursMinutes")) {
                final String[] hoursArray, minutesArray;
                // Same scheme as DaysHours: labels run from minimumWhole to 500, and the value v
                // sits at index v - minimumWhole.
                hoursArray = new String[500 - minimumWhole + 1];
                for (int j = 0, i = minimumWhole; j < hoursArray.length; j++, i++) {
                    hoursArray[j] = Integer.toString(i);
                }
                number.setMaxValue(500 - minimumWhole);
                number.setValue(firstNumber - minimumWhole);
                number.setDisplayedValues(hoursArray);
                // Minute labels run from minimumFraction to 59. "-59" gives 119 entries.
                minutesArray = new String[60 - Double.valueOf(minimumFraction).intValue()];
                decimal.setMinValue(0);
                decimal.setMaxValue(59 - Double.valueOf(minimumFraction).intValue());
                for (int k = 0, i=Double.valueOf(minimumFraction).intValue(); k < minutesArray.length; k++,i++) {

                    minutesArray[k] = Integer.toString(i);
                }
                decimal.setDisplayedValues(minutesArray);
                // For secondNumber "30" and "-59", the index is 89, label 30.
                decimal.setValue(Double.valueOf(secondNumber).intValue()-Double.valueOf(minimumFraction).intValue());

            } else if (unitsOfTime.equals("Day")) {
                final String[] timeArray;
                timeArray = new String[500 - minimumWhole + 1];
                int next;
                // The first label is one step toward zero from minimumWhole: -3 gives -2, and 4 gives
                // 3.
                if (minimumWhole != 0 && String.valueOf(minimumWhole).contains("-")) {
                    next = minimumWhole + 1;
                } else if (minimumWhole != 0) {
                    next = minimumWhole - 1;
                } else {
                    next = 0;
                }
                for (int j = 0, i = next; j < timeArray.length; j++, i++) {
                    timeArray[j] = Integer.toString(i);
                }
                // For minimumWhole = -3 the max index is 502, whose label is 500, so the top label
                // reached stays 500.
                number.setMaxValue(499 - minimumWhole);
                // For a negative minimumWhole, the value v sits at index v - minimumWhole - 1, matching
                // the shifted labels.
                number.setValue(minimumWhole != 0 ? firstNumber - minimumWhole - 1 : firstNumber);
                number.setDisplayedValues(timeArray);

            } else if (unitsOfTime.equals("Hour")) {
                final String[] timeArray;
                timeArray = new String[500 - minimumWhole + 1];
                int next;
                if (minimumWhole != 0 && String.valueOf(minimumWhole).contains("-")) {
                    next = minimumWhole + 1;
                } else if (minimumWhole != 0) {
                    next = minimumWhole - 1;
                } else {
                    next = 0;
                }
                for (int j = 0, i = next; j < timeArray.length; j++, i++) {
                    timeArray[j] = Integer.toString(i);
                }
                // Hour allows one index more than Day: for minimumWhole = -4 the max is 504, label
                // 501.
                number.setMaxValue(500 - minimumWhole);
                // For firstNumber 7 and minimumWhole -4, the index is 7 + 4 - 1 = 10, and the
                // label there is -3 + 10 = 7.
                number.setValue(minimumWhole != 0 ? firstNumber - minimumWhole - 1 : firstNumber);
                number.setDisplayedValues(timeArray);
            }

            // Shifts the range of the whole-number picker when the fraction crosses the minimum threshold
            decimal.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker,int oldVal, int newVal) {
                    int shownWhole;
                    // Only HoursMinutes and DaysHours react. The threshold index is
                    // -minimumFraction - minThresholdValue: with "-8.0" and "5" it is 3, label -5.
                    // Below it the hours fall under the minimum's, so the whole floor rises to
                    // -hrThresholdValue + 1. At or above it the floor is -hrThresholdValue.
                    if (unitsOfTime.equals("HoursMinutes") || unitsOfTime.equals("DaysHours")) {
                        if (newVal < (-Double.valueOf(minimumFraction).intValue() - Double.valueOf(minThresholdValue).intValue())) {
                            // Rebuilds only when the floor changes. For example, -2 shown at index
                            // 0, with the floor moving to -1, gives -2 + 1 = -1, which is below
                            // the range, so index 0 (-1) is chosen.
                            if (minimumWhole != (-hrThresholdValue + 1)) {
                                 // Read the shown whole value before minimumWhole is reassigned. The
                                 // picker is then re-indexed so that the same number stays
                                 // selected, clamped to either end of the range.
                                 shownWhole = number.getValue() + minimumWhole;
                                minimumWhole = -hrThresholdValue + 1;
                                final String[] days;
                                // The label count stays at the current range, so the labels shift
                                // by one while the range is unchanged.
                                days = new String[(number.getMaxValue() - number.getMinValue()) + 1];
                                for (int j = 0, l = minimumWhole; j < days.length; j++, l++) {
                                    days[j] = Integer.toString(l);
                                }
                                // NumberPicker.setValue does not call the change listener, so
                                // re-indexing here does not start the other picker's listener.
                                if (shownWhole - minimumWhole > number.getMaxValue()) {
                                    number.setValue(number.getMaxValue());

                                } else if (shownWhole - minimumWhole < number.getMinValue()) {
                                    number.setValue(0);

                                } else {
                                    number.setValue(shownWhole - minimumWhole);
                                }
                                number.setDisplayedValues(days);
                            }
                        } else if (newVal >= (-Double.valueOf(minimumFraction).intValue() - Double.valueOf(minThresholdValue).intValue())) {
                            // Back to the lower floor, keeping the same value: -1 at index 0 moves
                            // to index 1.
                            if (minimumWhole != -hrThresholdValue) {
                                shownWhole = number.getValue() + minimumWhole;
                                minimumWhole = -hrThresholdValue;
                                final String[] days;
                                days = new String[(number.getMaxValue() - number.getMinValue()) + 1];
                                for (int j = 0, l = minimumWhole; j < days.length && j != days.length; j++, l++) {
                                    days[j] = Integer.toString(l);
                                }
                                if (shownWhole - minimumWhole > number.getMaxValue()) {
                                    number.setValue(number.getMaxValue());
                                } else if (shownWhole - minimumWhole < number.getMinValue()) {
                                    number.setValue(0);
                                } else {
                                    number.setValue(shownWhole - minimumWhole);
                                }
                                number.setDisplayedValues(days);
                            }

                        }

                    }


                }
            });
            // Limits the fraction picker when the whole-number picker reaches the minimum allowed value
            number.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    int shownFraction;
                    if (unitsOfTime.equals("HoursMinutes") || unitsOfTime.equals("DaysHours")) {
                        // The index -minimumWhole - hrThresholdValue is 0 only when minimumWhole
                        // equals -hrThresholdValue and the picker sits at its lowest label. Under
                        // the raised floor it is -1 and never matches. At that lowest day the
                        // fraction labels start at -minThresholdValue.
                        if (newVal==(-minimumWhole - hrThresholdValue)) {
                            if (minimumFraction != null) {
                                // Capture the shown fraction before minimumFraction changes, so it can be
                                // kept selected after re-indexing.
                                shownFraction = decimal.getValue() + Double.valueOf(minimumFraction).intValue();
                                // With "5" the floor becomes "-5". The 32-entry range stays, so
                                // the labels run -5 to 26, and a shown -8 is clamped to index 0
                                // (-5). The fraction listener's threshold becomes 5 - 5 = 0, so
                                // the whole floor stays put.
                                minimumFraction = "-" + minThresholdValue;
                                final String[] minutes;
                                minutes = new String[decimal.getMaxValue() - decimal.getMinValue() + 1];
                                for (int j = 0, l = Double.valueOf(minimumFraction).intValue(); j < minutes.length; j++, l++) {
                                    minutes[j] = Integer.toString(l);
                                }
                                if (shownFraction - Double.valueOf(minimumFraction).intValue() > decimal.getMaxValue()) {
                                    decimal.setValue(decimal.getMaxValue());
                                } else if (shownFraction - Double.valueOf(minimumFraction).intValue() < decimal.getMinValue()) {
                                    decimal.setValue(0);
                                } else {
                                    decimal.setValue(shownFraction - (Double.valueOf(minimumFraction).intValue()));
                                }
                                decimal.setDisplayedValues(minutes);
                            }

                        } else if (newVal!= (-minimumWhole - hrThresholdValue) && minimumFraction != null && minThresholdValue != null) {
                            // Leaving the lowest day restores the full fraction floor, but only if
                            // it had been narrowed. It becomes 0 when minimumWhole is 0, otherwise
                            // "-8.0" (minus the factor) for DaysHours or "-59" for HoursMinutes.
                            if (minimumFraction.equals("-" + minThresholdValue)) {
                                shownFraction = decimal.getValue() + Double.valueOf(minimumFraction).intValue();
                                if (minimumWhole == 0) {
                                    minimumFraction = "0";
                                } else if (unitsOfTime.equals("DaysHours")){
                                    minimumFraction = "-" + hoursToDaysFraction;
                                } else if (unitsOfTime.equals("HoursMinutes")) {
                                    minimumFraction = "-" + 59;
                                }
                                final String[] minutes;
                                minutes = new String[decimal.getMaxValue() - decimal.getMinValue() + 1];
                                for (int j = 0, l = Double.valueOf(minimumFraction).intValue(); j < minutes.length; j++, l++) {
                                    minutes[j] = Integer.toString(l);
                                }
                                if (shownFraction - Double.valueOf(minimumFraction).intValue() > decimal.getMaxValue()) {
                                    decimal.setValue(decimal.getMaxValue());
                                } else if (shownFraction - Double.valueOf(minimumFraction).intValue() < decimal.getMinValue()) {
                                    decimal.setValue(0);
                                } else {
                                    decimal.setValue(shownFraction - (Double.valueOf(minimumFraction).intValue()));
                                }
                                decimal.setDisplayedValues(minutes);
                            }
                        }


                    }
                }
            });


        }

        alert.setView(view);

        return alert.create();
    }

    /**
     * Parses the values as soon as they arrive, in a fixed order. The factor is read before
     * initialNumber is divided by it, and initialNumber is read before the minimum, whose
     * DaysHours and HoursMinutes branches parse secondNumber.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args.containsKey("titleId")) {
            titleId = args.getInt("titleId");
        }
        if (args.containsKey("hoursToDaysFactor")) {
            hoursToDaysFraction = args.getDouble("hoursToDaysFactor");
        }

        // Splits initialNumber by mode. Any mode outside the four leaves both parts unset.
        if (args.containsKey("initialNumber")) {
            double n = args.getDouble("initialNumber");

            switch (unitsOfTime) {
                case "HoursMinutes": {
                    // The cast truncates toward zero and the rest becomes minutes: 2.5 gives 2 and
                    // 30, and -1.5 gives -1 and -30. A rest that rounds to 60 carries, so 1.999
                    // gives 2 and 0.
                    int hours = (int) n;
                    double xy = hours;
                    double temp = n - xy;
                    xy = (temp) * 60;
                    temp = Math.round(xy);
                    int min = (int) temp;
                    if (min == 60) {
                        hours = hours + 1;
                        min = 0;
                    }
                    firstNumber = hours;
                    secondNumber = String.valueOf(min);
                    break;
                }
                case "DaysHours":
                  {
                    // With a zero factor the split is skipped and both parts are 0. Otherwise 21
                    // with a factor of 8 gives 2 and 5, and -21 gives -2 and -5. For 23.8, the 7.8
                    // rounds to 8, a full day, so it carries to 3 and 0.
                    if (hoursToDaysFraction != 0) {
                        int days = (int) (n / hoursToDaysFraction);
                        double temp1 = days;
                        temp1 = n - (temp1 * hoursToDaysFraction);
                        temp1 = Math.round(temp1);
                        int hours = (int) temp1;
                        if (hours == hoursToDaysFraction) {
                            days = days + 1;
                            hours = 0;
                        }

                        firstNumber = days;
                        secondNumber = String.valueOf(hours);
                    } else{

                        firstNumber = 0;
                        secondNumber = "0";

                    }
                    break;}
                case "Day": {

                    // Days are truncated toward zero and the fraction of a day kept as text: 12
                    // with a factor of 8 gives 1 and "0.5" (format "1") or "0.50" (format "2"),
                    // while -12 gives -1 and "-0.5". Locale.US keeps the point that onCreateDialog
                    // parses.
                    if (hoursToDaysFraction != 0) {
                        int days = (int) (n / hoursToDaysFraction);
                        firstNumber = days;
                        if (decimalFormatValue.equals("0")) {
                            double temp1 = n / hoursToDaysFraction;
                            double temp2 = days;
                            temp2 = temp1 - temp2;
                            secondNumber = String.format("%.2f", temp2);
                        }  else if (decimalFormatValue.equals("1")) {
                            double temp1 = n / hoursToDaysFraction;
                            double temp2 = days;
                            temp2 = temp1 - temp2;
                            secondNumber = String.format(Locale.US, "%.1f", temp2);
                        } else if (decimalFormatValue.equals("2")) {
                            double temp1 = n / hoursToDaysFraction;
                            double temp2 = days;
                            temp2 = temp1 - temp2;
                            secondNumber = String.format(Locale.US, "%.2f", temp2);
                        }

                    } else {
                        firstNumber = 0;
                        secondNumber = "0";

                    }
                    break;
                }
                case "Hour": {

                    // Splits the decimal text of n at the point: 7.5 gives 7 and "5", -7.5 gives
                    // -7 and "5", and 7.0 gives 7 and "0". The digits carry no sign.
                    String[] values = String.valueOf(n).split("\\.");
                    firstNumber = Integer.valueOf(values[0]);
                    if (values.length > 1)
                        secondNumber = values[1];
                    else
                        secondNumber = "0";
                    if (decimalFormatValue.equals("0")) {
                        if (secondNumber.contains("."))
                            secondNumber=String.format("%.2f", secondNumber);

                    } else if (decimalFormatValue.equals("1")) {
                        if (secondNumber.contains("."))
                            secondNumber=String.format("%.1f", secondNumber);
                    } else if (decimalFormatValue.equals("2")) {
                        if (secondNumber.contains("."))
                            secondNumber=String.format("%.2f", secondNumber);

                    }

                    break;

                }
            }


        }

        if (args.containsKey("negativeValueAllowed")) {
            negativeValueAllowed = args.getBoolean("negativeValueAllowed");
            // minValueAllowed is read as a positive size; the lower bound is its negation, and a
            // missing key reads as 0.0. For DaysHours with 21 and a factor of 8, this gives 2 days
            // 5 hours, so minimumWhole = -2 and minimumFraction = "-8.0". If the initial hours are below -5,
            // the day floor becomes -1.
            double n = args.getDouble("minValueAllowed");

            if (unitsOfTime.equals("DaysHours")) {
                int days = (int) (n / hoursToDaysFraction);
                minimumWhole = days;

                double temp1 = minimumWhole;
                temp1 = n - (temp1 * hoursToDaysFraction);
                temp1 = Math.round(temp1);
                int hours = (int) temp1;
                minimumFraction = String.valueOf(hours);
                minThresholdValue = String.valueOf(hours);


                // A rest that rounds to a full day carries into the days and clears both fraction
                // values.
                if (hours == hoursToDaysFraction) {
                    minimumWhole = minimumWhole + 1;
                    minThresholdValue = "0";
                    minimumFraction = "0";

                }
                // The fraction floor is 0 when the minimum is zero, only "-" plus the hours when
                // it is under a day (5 gives "-5"), and otherwise a full day, as "-8.0".
                if (minimumWhole == 0 && minimumFraction.equals("0"))
                    minimumFraction = "0";
                else if (minimumWhole == 0 && !minimumFraction.equals("0")) {
                    minimumFraction = "-" + minThresholdValue;
                } else {
                    minimumFraction = "-" + hoursToDaysFraction;
                }

                // The day count moves to hrThresholdValue and minimumWhole becomes its negative.
                // The following check raises the floor by one if the starting hours are already
                // below the minimum's, which is also what the fraction listener does later.
                hrThresholdValue=minimumWhole;
                minimumWhole=-hrThresholdValue;
                if (Double.valueOf((secondNumber)).intValue() < (Double.valueOf("-" + minThresholdValue).intValue())) {

                    minimumWhole=minimumWhole+1;
                }

            } else if (unitsOfTime.equals("HoursMinutes")) {
                int hours = (int) n;
                minimumWhole = hours;
                // n * 100 % 100 is the fraction in hundredths, turned into minutes: 2.5 gives 50 *
                // 60 / 100 = 30, and 2.25 gives 15. For 2.999, the 59.94 rounds to 60, which
                // carries to 3 and 0.
                long min = Math.round(n * 100 % 100 * 60 / 100);
                minimumFraction = String.valueOf(min);
                minThresholdValue = String.valueOf(min);
                if (minimumFraction.equals("60")) {
                    minimumWhole = minimumWhole + 1;
                    minThresholdValue = "0";
                    minimumFraction = "0";
                }

                if (minimumWhole == 0 && minimumFraction.equals("0")) {
                    minimumFraction = "0";
                } else if (minimumWhole == 0 && !minimumFraction.equals("0")) {
                    minimumFraction = "-" + minThresholdValue;
                } else {
                    // Same floors as DaysHours, with "-59" as a full hour of minutes.
                    minimumFraction = "-59";
                }
                hrThresholdValue=minimumWhole;
                minimumWhole=-hrThresholdValue;
                if (Double.valueOf((secondNumber)).intValue() < (Double.valueOf("-" + minThresholdValue).intValue())) {

                    minimumWhole=minimumWhole+1;
                }
            } else if (unitsOfTime.equals("Day")) {
                // The floor is the minimum's day count less one: 24 with a factor of 8 gives 3,
                // then 2, so minimumWhole is -2 and the Day labels start at -1.
                int val = (int) (n / hoursToDaysFraction);
                minimumWhole = val;
                if (minimumWhole > 0) {
                    minimumWhole = minimumWhole - 1;
                }
                // The fraction bound follows the format. It is negated unless both parts are zero,
                // so format "0" with a non-zero whole gives "-0".
                if (decimalFormatValue.equals("1"))
                    minimumFraction = "9";
                else if (decimalFormatValue.equals("2"))
                    minimumFraction = "99";
                else
                    minimumFraction = "0";
                minThresholdValue = minimumFraction;
                if(minimumWhole==0 && minimumFraction.equals("0"))
                    minimumFraction = "0";
                else if (minimumWhole == 0 && !minimumFraction.equals("0")) {
                        minimumFraction = "-" + minThresholdValue;
                } else {
                        minimumFraction = "-" + minThresholdValue;
                }
                hrThresholdValue=minimumWhole;
                minimumWhole=-hrThresholdValue;
            } else if (unitsOfTime.equals("Hour")) {
                // Hours are truncated, then reduced by one when positive: 5 gives 4, so
                // minimumWhole is -4 and the labels start at -3.
                int val = (int) n;
                minimumWhole = val;
                if (minimumWhole > 0) {
                    minimumWhole = minimumWhole - 1;
                }
                if (decimalFormatValue.equals("1"))
                    minimumFraction = "9";
                else if (decimalFormatValue.equals("2"))
                    minimumFraction = "99";
                else
                    minimumFraction = "0";
                minThresholdValue = minimumFraction;
                if(minimumWhole==0 && minimumFraction.equals("0"))
                    minimumFraction = "0";
                else if (minimumWhole == 0 && !minimumFraction.equals("0")) {
                    minimumFraction = "-" + minThresholdValue;
                } else {
                    // Unlike Day, format "0" keeps "0" here rather than "-0".
                    if (decimalFormatValue.equals("1"))
                        minimumFraction = "-9";
                    else if (decimalFormatValue.equals("2"))
                        minimumFraction = "-99";
                    else
                        minimumFraction = "0";
                }
                hrThresholdValue=minimumWhole;
                minimumWhole=-hrThresholdValue;
            }


        } else {
            // Without this key, minimumWhole, minimumFraction and the thresholds keep their defaults, and the
            // pickers keep the plain layout ranges.
            negativeValueAllowed = false;
        }

    }
    /**
     * Passes the combined string to the listener. The AlertDialog closes itself after the positive
     * button.
     */
    public void setButtonAction(DialogInterface dialog, int which) {
        setNumberCancelDialog.onSetNumber(getSelectedValue(dialog));
    }
}
