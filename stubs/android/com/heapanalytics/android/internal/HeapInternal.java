package com.heapanalytics.android.internal;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Stand-in for the analytics SDK's auto-capture runtime, a service that can't be had here. The app's adapters call
 * these hooks where the SDK's build step had rewritten their calls: the setText hook does the call it replaced,
 * and the capture hooks record nothing.
 */
public final class HeapInternal {

    private HeapInternal() {
    }

    public static void suppress_android_widget_TextView_setText(TextView textView, CharSequence text) {
        textView.setText(text);
    }

    public static void suppress_android_widget_TextView_setText(TextView textView, int resId) {
        textView.setText(resId);
    }

    public static void capture_android_view_View_OnClickListener_onClick(View view) {
    }

    public static void capture_android_content_DialogInterface_OnClickListener_onClick(DialogInterface dialog, int which) {
    }

    public static void capture_android_widget_AdapterView_OnItemSelectedListener_onItemSelected(View view) {
    }

    public static void capture_android_widget_CompoundButton_OnCheckedChangeListener_onCheckedChanged(CompoundButton button, boolean checked) {
    }
}
