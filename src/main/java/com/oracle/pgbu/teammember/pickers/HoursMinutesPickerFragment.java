/*
 * Shows a dialog with an hour picker from -24 to 24 and a minute picker, and returns the choice as
 * "HH:MM" text. The "timeEntryPrecision" argument picks the minute mode: QT_Hours allows only
 * quarter hours, anything else allows 0-59. Except under QT_Decimal, a "currentValue" argument
 * such as "-02:15" preselects both pickers. setArguments must run before onCreateDialog builds the
 * pickers. The Set button reads the pickers back through getSelectedValue and passes the text to
 * the listener's onSetNumber; Cancel and a dialog cancel call onCancelDialog.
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

import androidx.fragment.app.DialogFragment;

import com.oracle.pgbu.teammember.R;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

public class HoursMinutesPickerFragment extends DialogFragment {
    // region MEMBER VARIABLES
    public static final String MINUS = "-";
    /**
     * Three-digit padding counts the minus sign, so -1 becomes "-01" and -24 stays "-24"; POS_FMT
     * pads 5 to "05".
     */
    public static final String NEG_FMT = "%03d";
    public static final String POS_FMT = "%02d";
    public static final String STR_FMT = "%s";

    /**
     * Read once from the system configuration when the class loads, and shared with nf; a later
     * locale change does not reach these formats.
     */
    private static Locale locale = Resources.getSystem().getConfiguration().locale;
    private static NumberFormat nf = NumberFormat.getInstance(locale);
    /**
     * Receiver of the result; it must be set through setSetNumberCancelDialog before the Set
     * button, the Cancel button or a cancel runs, since each calls it directly.
     */
    private SetNumberCancelDialog setNumberCancelDialog;
    /**
     * NumberPicker applies a formatter only when no displayed values are set, so this shapes the
     * 0-59 minute picker (7 shows as "07"); the hour and quarter-hour pickers show their arrays
     * instead.
     */
    private NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
        @Override
        public String format(int i) {
            if (i < 0) {
                return String.format(locale, NEG_FMT, i);
            } else {
                return String.format(locale, POS_FMT, i);
            }
        }
    };

    Context context;

    NumberPicker hours;
    NumberPicker min;

    String tsHrsSetting;
    String existingValue;
    // endregion

    public interface SetNumberCancelDialog
    {
        void onSetNumber(String hourMin);
        void onCancelDialog();
    }

    /*Returns the result of where the user click*/
    public String getSelectedValue(DialogInterface dialog){
        // Reads the pickers from the shown dialog rather than from the fields, turns each picker
        // index back into a number through its displayed values, and builds the "HH:MM" text.
        String tmpHour, tmpMinute;
        int selectedHour, selectedMinute;

        AlertDialog alert = (AlertDialog) dialog;

        NumberPicker hoursPicker = (NumberPicker) alert.findViewById(R.id.hours);
        // Clearing focus commits any value typed into the picker's text field before the value is
        // read.
        hoursPicker.clearFocus();
        tmpHour = hoursPicker.getDisplayedValues()[hoursPicker.getValue()];
        if (hoursPicker.getDisplayedValues()!=null) {

            selectedHour=Integer.parseInt(tmpHour);
        }
        else {
            selectedHour=hoursPicker.getValue();
        }

        NumberPicker minutePicker = (NumberPicker) alert.findViewById(R.id.min);
        minutePicker.clearFocus();
        // Under QT_Hours the value is an index into the quarter-hour array, so index 2 reads "30"
        // and gives 30; otherwise there are no displayed values and the value is the minute
        // itself.
        if (minutePicker.getDisplayedValues()!=null) {
            tmpMinute=minutePicker.getDisplayedValues()[minutePicker.getValue()];
            selectedMinute=Integer.parseInt(tmpMinute);
        }
        else {
            selectedMinute=minutePicker.getValue();
        }

        // Keeps the hour text as shown so that the "-00" entry survives: index 24 with 30 minutes
        // gives "-00:30", which a number could not carry because "-00" parses to 0.
        if(tmpHour.startsWith(MINUS)){
            //negative hours
            return String.format(STR_FMT+":"+POS_FMT,tmpHour,selectedMinute );
        }
        else if(selectedHour<0){
            //negative hours
            return String.format(locale, NEG_FMT+":"+POS_FMT,selectedHour, selectedMinute);
        }
        else  {
            //positive hours
            return String.format(locale, POS_FMT+":"+POS_FMT,selectedHour, selectedMinute);
        }
    }

    /**
     * Runs for the Cancel button and, as a DialogFragment callback, when the dialog is cancelled
     * in other ways, such as with the back key.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        setNumberCancelDialog.onCancelDialog();
    }

    @Override
    // memory and general activity initialization when dialog is created
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // inflate the custom dialog layout
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.number_picker_hours,null);

        builder.setTitle(" ")
                .setPositiveButton(R.string.dialog_bt_set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setButtonAction(dialog,id);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onCancel(dialog);
                    }
                });

        hours = (NumberPicker) view.findViewById(R.id.hours);
        min = (NumberPicker) view.findViewById(R.id.min);

        // Builds 50 hour labels: indexes 0-23 hold -24 to -01, index 24 holds "-00" for negative
        // times under one hour, and indexes 25-49 hold 00 to 24.
        String[] hourArray = new String[50];
        for (int i = 0; i < hourArray.length; i++) {
            if (i < 24) {
                hourArray[i] = String.format(NEG_FMT, i - 24);
            } else if (i == 24) {
                hourArray[i] = MINUS + String.format(POS_FMT, i - 24);
            } else {
                //positive hours
                hourArray[i] = String.format(locale, POS_FMT, i - 25);
            }
        }

        String[] minutesStringArray = {nf.format(0), nf.format(15), nf.format(30), nf.format(45)};
        String hoursStr = nf.format(0);
        String minStr = nf.format(0);
        // Under QT_Decimal the current value is ignored and both pickers start at zero; otherwise
        // a non-empty currentValue is split at the colon, so "-02:15" gives "-02" and "15".
        if (!"QT_Decimal".equals(tsHrsSetting)) {
            if (null != existingValue && !existingValue.isEmpty()) {
                hoursStr = existingValue.split(":")[0];
                minStr = existingValue.split(":")[1];
            }
        }
        hours.setDisplayedValues(hourArray);
        hours.setFormatter(formatter);
        // The "-24" entry is index 0 in the array above. Index 49 is "24".
        hours.setMinValue(0);
        hours.setMaxValue(49);
        // A non-zero hour is looked up by its text, so "-02" selects index 22; a zero hour selects
        // the "00" entry at index 25 rather than "-00".
        if (!hoursStr.equals(nf.format(0))) {
            hours.setValue(java.util.Arrays.asList(hourArray).indexOf(hoursStr));
        } else {
            hours.setValue(java.util.Arrays.asList(hourArray).indexOf(String.format(locale, POS_FMT, 0)));
        }

        min.setFormatter(formatter);
        min.setMinValue(0);
        //Get the TS hours setting
        if ("QT_Hours".equals(tsHrsSetting)) {
            // QT_Hours limits the minutes to the four quarter hours, shown from the array while
            // the picker values run from 0 to 3.
            min.setDisplayedValues(minutesStringArray);
            min.setMaxValue(minutesStringArray.length - 1);

        } else {
            min.setMaxValue(59);
        }
        if (!"QT_Hours".equals(tsHrsSetting)) {
            // Here minStr must parse to a number from 0 to 59. Under QT_Hours its number must be
            // one of the four quarter hours, e.g. "00" gives "0".
            min.setValue(Integer.parseInt(minStr));
        } else {
            min.setValue(java.util.Arrays.asList(minutesStringArray).indexOf(nf.format(Integer.parseInt(minStr))));
        }
        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Handler of the Set button: passes the selected hours and minutes to the listener.
     * @param dialog
     * @param id
     */
    public void setButtonAction(DialogInterface dialog, int id) {
        setNumberCancelDialog.onSetNumber(getSelectedValue(dialog));
    }

    public void setSetNumberCancelDialog(SetNumberCancelDialog setNumberCancelDialog) {
        this.setNumberCancelDialog = setNumberCancelDialog;
    }

    @Override
    public void setArguments(Bundle args) {
        // Passes the bundle on to the superclass and copies these two keys into fields. args
        // must not be null.
        super.setArguments(args);
        // The fields must be set before onCreateDialog reads them; when a key is missing the field
        // keeps its earlier value, which is null on a new fragment.
        if (args.containsKey("timeEntryPrecision")) {
            tsHrsSetting = args.getString("timeEntryPrecision");
        }
        if (args.containsKey("currentValue")) {
            existingValue = args.getString("currentValue");
        }
    }
}
