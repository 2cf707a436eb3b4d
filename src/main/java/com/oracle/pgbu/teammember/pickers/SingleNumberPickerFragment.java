/*
 * Shows one NumberPicker in an AlertDialog and reports the outcome through a
 * NumberPickerFragment.SetNumberCancelDialog listener. setArguments copies the title, bounds and
 * start value into fields, and onCreateDialog builds the picker from them. The positive button
 * passes the picked value as a string to onSetNumber, while cancel and the negative button call
 * onCancelDialog. The listener must be set before the user acts on the dialog.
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

import androidx.fragment.app.DialogFragment;

import com.oracle.pgbu.teammember.R;

public class SingleNumberPickerFragment extends DialogFragment {

    /**
     * The bounds, title and start value stay 0 unless setArguments supplied the matching key.
     */
    int min = 0;
    int max = 0;

    int titleId = 0;
    Context context;
    private NumberPickerFragment.SetNumberCancelDialog setNumberCancelDialog;

    int initValue = 0;

    /**
     * clearFocus commits any number typed into the picker's text field before getValue reads it;
     * for example, a picked 7 is returned as "7".
     */
    public String getSelectedValue(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.part0);
        numberPicker.clearFocus();
        return String.valueOf(numberPicker.getValue());
    }

    /**
     * Runs when the dialog is cancelled by back or an outside touch, and also from the negative
     * button, so both paths reach the same listener call.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        setNumberCancelDialog.onCancelDialog();
    }

    /**
     * Reads the fields filled by setArguments, so the arguments must be set before the dialog is
     * created.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(titleId).setPositiveButton(R.string.single_number_picker_fragment_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                setButtonAction(dialog, id);
                            }
                        }
                ).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel(dialog);
                    }
                });

        NumberPicker numberPicker;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.single_number_picker_fragment_layout, null);
        numberPicker = (NumberPicker) layout.findViewById(R.id.part0);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // Set after both bounds so the start value falls in the range already set; with min 1, max
        // 10 and initialInteger 5, the picker opens on 5.
        numberPicker.setValue(initValue);

        alertDialogBuilder.setView(layout);
        AlertDialog alertDialog = alertDialogBuilder.create();
        return alertDialog;
    }

    public void onSetNumber(double number) {
    }

    /**
     * Copies each key present into its field when the arguments are set; an absent key leaves the
     * current field value unchanged.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args.containsKey("titleId")) {
            titleId = args.getInt("titleId");
        }
        if (args.containsKey("initialInteger")) {
            initValue = args.getInt("initialInteger");
        }

        if (args.containsKey("minInteger")) {
            min = args.getInt("minInteger");
        }

        if (args.containsKey("maxInteger")) {
            max = args.getInt("maxInteger");
        }
    }

    /**
     * Both the button index and the dialog type are ignored beyond the cast in getSelectedValue,
     * which needs an AlertDialog.
     */
    public void setButtonAction(DialogInterface dialog, int id) {
        setNumberCancelDialog.onSetNumber(getSelectedValue(dialog));
    }

    public void setSetNumberCancelDialog(NumberPickerFragment.SetNumberCancelDialog setNumberCancelDialog) {
        this.setNumberCancelDialog = setNumberCancelDialog;
    }
}
