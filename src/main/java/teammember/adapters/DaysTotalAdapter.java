/*
 * Binds per-day timesheet totals into rows that show the day, the date and the hours, for both the
 * list view and the drop-down of the widget using the adapter. Each bind reads display settings
 * from the application's global timesheet settings service. It then picks one of three hour
 * formats from the time entry precision, and can append overtime after a slash. Rows are recycled
 * through a view holder stored in the row's tag.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.ListTimesheetActivitiesActivity;
import com.oracle.pgbu.teammember.model.V2060.V2060TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.TimeConversionUtils;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class DaysTotalAdapter extends ArrayAdapter {

    private static final String SPACE = " ";
    private static final String SLASH = "/";
    public Resources resources;
    /**
     * Overwritten on every bind with the item at the bound position, so it only holds the row
     * drawn last.
     */
    ListTimesheetActivitiesActivity.DaysTotal currentDay = null;
    LayoutInflater inflater;
    /**
     * Fixed at construction; when true, each hours cell shows regular and overtime as two values
     * split by a slash.
     */
    Boolean showOvertime;
    private Activity activity;
    private ArrayList data;
    /**
     * Number format for the system locale, used only when precision is neither QT_Minutes nor
     * QT_Hours.
     */
    private NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);

    public DaysTotalAdapter(ListTimesheetActivitiesActivity a, int textViewResourceId, ArrayList d, Resources resLocal, boolean showOvertime) {
        super(a, textViewResourceId, d);
        activity = a;
        data = d;
        resources = resLocal;
        this.showOvertime = showOvertime;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A new row is inflated, and its three text views cached in a holder, only when no recycled
     * row is given; a recycled row must carry a DaysTotalViewHolder tag from an earlier call. All
     * texts are set on every call, so a reused row never keeps the previous day's values.
     */
    public View bindView(int position, View row, ViewGroup parent) {
        View rowView;
        DaysTotalViewHolder viewHolder;
        if (row == null) {
            viewHolder = new DaysTotalViewHolder();
            rowView = inflater.inflate(R.layout.timesheet_daysummay_row, parent, false);
            TextView day = rowView.findViewById(R.id.dayLabel);
            TextView date = rowView.findViewById(R.id.dateLabel);
            TextView hours = rowView.findViewById(R.id.hoursLabel);
            viewHolder.dateView = date;
            viewHolder.dayView = day;
            viewHolder.hoursView = hours;
            rowView.setTag(viewHolder);
        } else {
            rowView = row;
            viewHolder = (DaysTotalViewHolder) row.getTag();
        }

        currentDay = (ListTimesheetActivitiesActivity.DaysTotal) data.get(position);
        // The settings are fetched from the service on each bind rather than cached, so a change
        // to the global settings shows on the next redraw.
        Integer decimalDigitsHrs = getTSGlobalApplicationSettingService().getDecimalDigitsHrs();

        String hoursAbbr = getTSGlobalApplicationSettingService().getTimePeriodHourAbbrevation();
        String minuteAbbr = getTSGlobalApplicationSettingService().getTimePeriodMinuteAbbrevation();
        String precision = getTSGlobalApplicationSettingService().getTimeEntryPrecision();


        viewHolder.dayView.setText(currentDay.getDay());
        viewHolder.dateView.setText(currentDay.getDate());

        // QT_Minutes formats hours through decimalToHours with the hour and minute abbreviations,
        // and QT_Hours goes through decimalToQuarter. Any other value, null included, falls to the
        // rounded decimal branch.
        if ("QT_Minutes".equals(precision)) {
            if (showOvertime) {
                viewHolder.hoursView.setText(TimeConversionUtils.decimalToHours(currentDay.getRegularTime(),hoursAbbr,minuteAbbr)
                        + SLASH + TimeConversionUtils.decimalToHours(currentDay.getOverTime(),hoursAbbr,minuteAbbr));
            } else {
                viewHolder.hoursView.setText(TimeConversionUtils.decimalToHours(currentDay.getRegularTime(),hoursAbbr,minuteAbbr));
            }

        } else if ("QT_Hours".equals(precision)) {
            if (showOvertime) {
                viewHolder.hoursView.setText(TimeConversionUtils.decimalToQuarter(currentDay.getRegularTime(), hoursAbbr, minuteAbbr)
                        + SLASH + TimeConversionUtils.decimalToQuarter(currentDay.getOverTime(), hoursAbbr, minuteAbbr));
            } else {
                viewHolder.hoursView.setText(TimeConversionUtils.decimalToQuarter(currentDay.getRegularTime(), hoursAbbr, minuteAbbr));
            }
        } else {
            // Regular and overtime are each rounded to decimalDigitsHrs places and formatted for
            // the locale, then one space and the hour abbreviation follow the whole pair. For
            // example, regular 8 and overtime 2 give 8/2 followed by the abbreviation.
            if (showOvertime) {
                viewHolder.hoursView.setText(nf.format(CommonUtilities.roundHours(currentDay.getRegularTime(), decimalDigitsHrs))
                        + SLASH + nf.format(CommonUtilities.roundHours(currentDay.getOverTime(), decimalDigitsHrs))
                        + SPACE + hoursAbbr);
            } else {
                viewHolder.hoursView.setText(nf.format(CommonUtilities.roundHours(currentDay.getRegularTime(), decimalDigitsHrs))
                        + SPACE + hoursAbbr);
            }
        }

        viewHolder.dayView.setContentDescription(currentDay.getDay());
        viewHolder.dateView.setContentDescription(currentDay.getDate());
        // The spoken hours use the raw regular and overtime values joined by a slash, even when
        // overtime is hidden and whatever the precision, so they can differ from the text shown.
        viewHolder.hoursView.setContentDescription(MessageFormat.format((String) activity.getText(R.string.accessibility_on_tag)
                , activity.getText(R.string.time_spent)
                , currentDay.getRegularTime() + SLASH + currentDay.getOverTime() + SPACE + hoursAbbr));

        return rowView;
    }

    private V2060TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {

        return (V2060TSBaseGlobalApplicationSetting) TeamMemberApplication.getAppFactory().getTSGlobalApplicationSettingService();
    }


    /**
     * Drop-down rows and normal rows share bindView, so both use the same row layout.
     */
    @Override
    public View getDropDownView(int position, View row, ViewGroup parent) {
        return bindView(position, row, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    static class DaysTotalViewHolder {
        TextView dayView;
        TextView dateView;
        TextView hoursView;
    }
}
