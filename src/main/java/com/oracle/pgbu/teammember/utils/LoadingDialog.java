/*
 * Wraps an AlertDialog built from the loading_dialog layout so callers can show and hide a loading
 * indicator. The two shorter constructors chain into the four-argument one, which creates the
 * dialog once. After that, show and dismiss act on whatever dialog the field holds, and do nothing
 * while it is null.
 */
package com.oracle.pgbu.teammember.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.oracle.pgbu.teammember.R;

public class LoadingDialog {
    protected AlertDialog loadingDialog;
    private Context context;

    public LoadingDialog(Context context) {
        this(context, R.string.loading);
    }

    public LoadingDialog(Context context, int resIdAnim) {
        this(context, resIdAnim, false, null);
    }

    /**
     * Builds the dialog from the layout with an empty message and setCancelable(false), so a back
     * press or an outside tap does not close it; only dismiss() removes it.
     */
    public LoadingDialog(Context context,    int resIdAnim,    final boolean isCancelable,    DialogInterface.OnClickListener onDialogListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(R.layout.loading_dialog);
        builder.setMessage("");
        builder.setCancelable(false);

        this.loadingDialog = builder.create();
    }

    public void dismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public Context getContext() {
        return context;
    }

    public AlertDialog getLoadingDialog() {
        return loadingDialog;
    }

    public boolean isEnabled() {
        // Reports whether the wrapped dialog is currently on screen, using its isShowing state.
        return loadingDialog.isShowing();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setContext(Context context,String title,String message) {
        this.context = context;
    }

    public void setLoadingDialog(AlertDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public void show() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }
}
