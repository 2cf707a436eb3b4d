package com.oracle.pgbu.teammember.timesheets;

import static com.oracle.pgbu.teammember.AppTestSupport.PASSWORD;
import static com.oracle.pgbu.teammember.AppTestSupport.enterLogin;
import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.AppTestSupport.openLogin;
import static com.oracle.pgbu.teammember.AppTestSupport.settle;
import static com.oracle.pgbu.teammember.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.LoginActivity;
import com.oracle.pgbu.teammember.activities.SummaryActivity;
import com.oracle.pgbu.teammember.activities.UpdateTimesheetActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * Steps on the timesheet screens, beside the shared ones of AppTestSupport: the period list, the
 * menus, the screens started for a result, the hours pickers.
 */
final class TimesheetScreens {

    private TimesheetScreens() {
    }

    /** Opens the k-th period of the summary list (the periods in date order). */
    static void clickPeriod(ExpandableListView periods, int k) {
        ExpandableListAdapter adapter = periods.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            if (k < adapter.getChildrenCount(group)) {
                int flat = periods.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, k));
                periods.performItemClick(null, flat, 0);
                return;
            }
            k -= adapter.getChildrenCount(group);
        }
        throw new AssertionError("no such period");
    }

    /** Taps the timesheet row that shows this name. */
    static void clickRow(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView text = rows.getAdapter().getView(i, null, rows).findViewById(R.id.activityText);
            if (text != null && name.equals(text.getText().toString())) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Enters the hours of one day on the hours screen with its hours picker: taps the day's field
     * (regular or overtime) and sets hours and quarter hours, e.g. (8, 2) for 8:30.
     */
    static void pickHours(UpdateTimesheetActivity screen, int day, boolean overtime, int hours, int quarters) {
        ListView days = screen.findViewById(R.id.addhourslist);
        // the user waits out the loader: the screen lays out every day's row only once it has measured the list
        settle();
        waitFor("the day rows", () -> days.getChildCount() > day);
        EditText field = days.getChildAt(day).findViewById(overtime ? R.id.add_prev_task_hours_edit2 : R.id.add_prev_task_hours_edit);
        assertTrue(field.isEnabled());
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("numberPicker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        NumberPicker hourPicker = dialog.findViewById(R.id.hours);
        hourPicker.setValue(Arrays.asList(hourPicker.getDisplayedValues()).indexOf(String.format(hours < 0 ? "%03d" : "%02d", hours)));
        ((NumberPicker) dialog.findViewById(R.id.min)).setValue(quarters);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a menu item of the screen, as a tap on it does. */
    static void menu(Activity activity, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(itemId);
    }

    /** Opens the screen the activity started for a result. */
    static <T extends Activity> T openForResult(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor("a screen after " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        lastRequest = next[0];
        return open(type, next[0].intent);
    }

    private static ShadowActivity.IntentForResult lastRequest;

    /** Hands the result the finished screen set back to the screen that started it. */
    static void returnResult(Activity finished, Activity to) {
        waitFor(finished.getClass().getSimpleName() + " to finish", finished::isFinishing);
        shadowOf(to).receiveResult(lastRequest.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity (or overhead code) names the timesheet list shows, header rows left out. */
    static List<String> shownRows(ListView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView name = rows.getAdapter().getView(i, null, rows).findViewById(R.id.activityText);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Starts the app, logs the user in on the login screen with the app working online (timesheets are
     * kept on the server) and returns the screen the app opens after its data load.
     */
    static Intent logIn(String user) {
        LoginActivity login = openLogin();
        ((Switch) login.findViewById(R.id.onlineOfflineSwitch)).setChecked(true);
        enterLogin(login, StubServer.baseUrl(), user, PASSWORD);
        SummaryActivity summary = open(SummaryActivity.class, nextStarted(login));
        return nextStarted(summary);
    }
}
