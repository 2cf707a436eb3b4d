/*
 * Turns an initial decimal string into a starting whole value and a starting wheel position in
 * setArguments. onCreateDialog then applies those positions, with the range, to two wheels. On
 * Set, the current wheel values are handed to the listener as text. The arguments have to be set
 * before the dialog is built, and the listener given to setSetNumberCancelDialog is called without
 * a null check by both buttons and on cancel.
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
import com.oracle.pgbu.teammember.utils.TaskConstants;

import java.util.Arrays;

/**
 * Dialog for picking a number with two decimals, such as a percent complete. The whole part runs
 * from minInteger to maxInteger; the decimals are picked from TaskConstants.doubleArray. The result
 * is "whole.index", where index is the position of the picked decimals in TaskConstants.doubleArray.
 */
public class DoubleNumberPickerFragment extends DialogFragment {
    Context context;
    private SetNumberCancelDialog setNumberCancelDialog;
    int titleId;
    /**
     * With neither range key present, min and max both stay 0 and the whole wheel is fixed at 0.
     */
    int min = 0;
    int max = 0;
    int initWhole = 0;
    /**
     * A position in TaskConstants.doubleArray, not a decimal value.
     */
    int initDecimalIndex = 0;

    public interface SetNumberCancelDialog {
        public void onSetNumber(String value);
        public void onCancelDialog();
    }

    public void setSetNumberCancelDialog(SetNumberCancelDialog setNumberCancelDialog) {
        this.setNumberCancelDialog = setNumberCancelDialog;
    }

    public String getSelectedValue(DialogInterface dialog) {
        AlertDialog d = (AlertDialog) dialog;
        // Clearing focus makes each wheel apply text typed into it before its value is read.
        NumberPicker np = (NumberPicker) d.findViewById(R.id.NumberPicker1);
        np.clearFocus();
        NumberPicker dp = (NumberPicker) d.findViewById(R.id.NumberPicker2);
        dp.clearFocus();
        return np.getValue() + "." + dp.getValue();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached both from the Cancel button and from a back-press or outside-tap cancel.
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
        // The range is set before the value because NumberPicker keeps setValue within its current
        // range.
        number.setMinValue(min);
        number.setMaxValue(max);
        number.setValue(initWhole);
        decimal.setMinValue(0);
        // The maximum is set before the labels so that the range matches the label count, which
        // setDisplayedValues requires.
        decimal.setMaxValue(TaskConstants.doubleArray.length - 1);
        decimal.setDisplayedValues(TaskConstants.doubleArray);
        decimal.setValue(initDecimalIndex);
        TextView textViewMiddle = (TextView) view.findViewById(R.id.middleText);
        textViewMiddle.setText(".");
        // Only the dot between the wheels shows; the side labels are hidden.
        textViewMiddle.setVisibility(View.VISIBLE);
        view.findViewById(R.id.leftSide).setVisibility(View.GONE);
        view.findViewById(R.id.rightSide).setVisibility(View.GONE);

        alert.setView(view);
        return alert.create();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args.containsKey("titleId")) {
            titleId = args.getInt("titleId");
        }
        if (args.containsKey("minInteger")) {
            min = args.getInt("minInteger");
        }
        if (args.containsKey("maxInteger")) {
            max = args.getInt("maxInteger");
        }
        if (args.containsKey("initialDouble")) {
            // "33.3333" starts at 33 and the decimals "33"; the whole part is kept within the range.
            double initial = Double.valueOf(args.getString("initialDouble"));
            // Working in rounded hundredths avoids floating error: 7.5 gives 750, so the whole
            // part is 7 and the pair "50" is looked up.
            long hundredths = Math.round(initial * 100);
            initWhole = (int) (hundredths / 100);
            // Two-digit zero padding gives 7.05 the pair "05"; a pair that is not in the array
            // falls back to position 0.
            int index = Arrays.asList(TaskConstants.doubleArray).indexOf(String.format("%02d", (int) (hundredths % 100)));
            initDecimalIndex = index < 0 ? 0 : index;
            // Only the whole part is clamped to min..max; the decimal position is kept even when
            // clamping happens.
            if (initWhole < min) {
                initWhole = min;
            }
            if (initWhole > max) {
                initWhole = max;
            }
        }
    }

    public void setButtonAction(DialogInterface dialog, int which) {
        setNumberCancelDialog.onSetNumber(getSelectedValue(dialog));
    }
}
