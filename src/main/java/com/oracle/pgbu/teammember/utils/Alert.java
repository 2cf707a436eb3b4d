package com.oracle.pgbu.teammember.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog. It has an OK button, and optionally a second button that only closes it.
 */
public class Alert {

    private Context context;
    private String message;
    private DialogInterface.OnClickListener positiveButtonListener;
    private boolean negativeButtonShown;
    private int positiveButtonLabel = android.R.string.ok;
    private int negativeButtonLabel = android.R.string.cancel;

    /**
     * A message with an OK button that closes it.
     */
    public Alert(Context context, String message) {
        this(context, message, null, false);
    }

    /**
     * @param positiveButtonListener called when the positive button is pressed
     * @param negativeButtonShown    whether a second button that only closes the dialog is shown
     */
    public Alert(Context context, String message, DialogInterface.OnClickListener positiveButtonListener,
            boolean negativeButtonShown) {
        this.context = context;
        this.message = message;
        this.positiveButtonListener = positiveButtonListener;
        this.negativeButtonShown = negativeButtonShown;
    }

    public void setPositiveButtonLabel(int positiveButtonLabel) {
        this.positiveButtonLabel = positiveButtonLabel;
    }

    public void setNegativeButtonLable(int negativeButtonLabel) {
        this.negativeButtonLabel = negativeButtonLabel;
    }

    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(positiveButtonLabel, positiveButtonListener);
        if (negativeButtonShown) {
            builder.setNegativeButton(negativeButtonLabel, null);
        }
        builder.create().show();
    }
}
