/*
 * Edits a list of timesheet reminders in which each row holds a spinner choice, an on/off switch,
 * a delete icon and a tappable reminder time. Each row is bound to a TimesheetReminderRowItem, and
 * the row's listeners write the user's changes straight back into that item's fields, so the item
 * list itself carries the edited state. Tapping the time opens a time-only DateTimePickerFragment
 * through the support fragment manager, which needs the context to be an AppCompatActivity.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.beans.TimesheetReminderRowItem;
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimesheetReminderAdapter extends BaseAdapter{
    ArrayList items;
    Context context;

    public TimesheetReminderAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    /**
     * Only swaps the list; a notifyDataSetChanged call is needed to redraw the rows.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The pattern gives a 12-hour clock with an AM or PM marker, so 14:05 shows as 02:05
        // followed by PM in an English locale.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        final TimesheetReminderRowItem rowItem = (TimesheetReminderRowItem) items.get(position);
        final ReminderViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // On first creation the views are looked up once and cached in a ReminderViewHolder
            // kept in the row tag.
            convertView = mInflater.inflate(R.layout.task_reminder_single_row_layout, null);

            viewHolder = new ReminderViewHolder();

            viewHolder.vhSpinner = (Spinner) convertView.findViewById(R.id.reminderSpinner);
            viewHolder.vhSwitch = (Switch) convertView.findViewById(R.id.reminderSwitch);
            viewHolder.vhDelete = (ImageView) convertView.findViewById(R.id.img_delete);
            viewHolder.vhRemindMeText = (TextView) convertView.findViewById(R.id.remindMe);
            viewHolder.vhSpinner.setAdapter(rowItem.getSpinnerAdapter());
            viewHolder.vhSpinner.setSelection(rowItem.spinnerValue);
            viewHolder.vhSwitch.setChecked(rowItem.aSwitchValue);
            viewHolder.vhRemindMeText.setText(timeFormat.format(rowItem.timeInMilliSec));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReminderViewHolder) convertView.getTag();
            // The old switch listener still points at the row item this view showed before, so it
            // is removed before setChecked; otherwise restoring this item's value would write it
            // into that earlier item.
            viewHolder.vhSwitch.setOnCheckedChangeListener(null);
            viewHolder.vhSpinner.setAdapter(rowItem.getSpinnerAdapter());
            viewHolder.vhSpinner.setSelection(rowItem.spinnerValue);
            viewHolder.vhSwitch.setChecked(rowItem.aSwitchValue);
            viewHolder.vhRemindMeText.setText(timeFormat.format(rowItem.timeInMilliSec));
        }

        // Listeners are created again on every bind, so each one writes into the row item at the
        // current position.
        viewHolder.vhSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                viewHolder.vhSpinner.setSelection(position);
                rowItem.spinnerValue = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        viewHolder.vhSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewHolder.vhSwitch.setChecked(viewHolder.vhSwitch.isChecked());

                if (viewHolder.vhSwitch.isChecked()) {
                    rowItem.aSwitchValue = true;
                } else {
                    rowItem.aSwitchValue = false;
                }
            }
        });

        viewHolder.vhDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the entry at the position captured at bind time, then redraws so the
                // remaining rows are bound again at their new positions.
                items.remove(position);
                notifyDataSetChanged();

            }
        });

        viewHolder.vhRemindMeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker shows only the time, starts at the row's stored time and uses the
                // time-left label as its title.
                Bundle bundle = new Bundle();
                bundle.putBoolean("showTime", true);
                bundle.putBoolean("showDate", false);
                bundle.putSerializable("initialDate", new Date(rowItem.timeInMilliSec.longValue()));
                bundle.putInt("titleId", R.string.lbl_time_left);
                DateTimePickerFragment newDateTimeFragment = new DateTimePickerFragment();
                newDateTimeFragment.setSelectDateAndCancelDialog(new DateTimePickerFragment.SelectDateAndCancelDialog() {
                    @Override
                    public void onCancelDialog() {
                        viewHolder.vhRemindMeText.setClickable(true);
                    }

                    @Override
                    public void onSelectDateTime(Date selectedDate) {
                        viewHolder.vhRemindMeText.setText(timeFormat.format(selectedDate));
                        viewHolder.vhRemindMeText.setContentDescription(MessageFormat.format((String) context.getText(R.string.accessibility_is_tag), context.getText(R.string.lbl_time_left), timeFormat.format(selectedDate)) + (String) context.getText(R.string.editbox));
                        viewHolder.vhRemindMeText.setClickable(true);
                        // Stores the picked time as epoch milliseconds, so the next bind of this
                        // row shows the same value.
                        rowItem.timeInMilliSec = selectedDate.getTime();
                    }

                    @Override
                    public void onSelectedToday() {
                        // Choosing today sets the reminder to the current moment, shown and stored
                        // the same way as a picked time.
                        Date selectCurrentDate = new Date();
                        viewHolder.vhRemindMeText.setText(timeFormat.format(selectCurrentDate));
                        viewHolder.vhRemindMeText.setContentDescription(MessageFormat.format((String) context.getText(R.string.accessibility_is_tag), context.getText(R.string.lbl_time_left), timeFormat.format(selectCurrentDate)) + (String) context.getText(R.string.editbox));
                        viewHolder.vhRemindMeText.setClickable(true);
                        rowItem.timeInMilliSec = selectCurrentDate.getTime();
                    }
                });
                newDateTimeFragment.setArguments(bundle);
                AppCompatActivity activity = (AppCompatActivity) context;
                androidx.fragment.app.FragmentManager spFragmentManager = activity.getSupportFragmentManager();
                newDateTimeFragment.show(spFragmentManager, "SetReminderTime");
            }

        });


        return convertView;
    }

    /**
     * Cached in each row's tag so that recycled rows skip the view lookups.
     */
    public static class ReminderViewHolder {
            private Spinner vhSpinner;
            private Switch vhSwitch;
            private ImageView vhDelete;
            private TextView vhRemindMeText;
            private Long vhTimeInMilliSec;
    }

}
