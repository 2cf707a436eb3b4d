/*
 * Backs a list of reminder rows, each with a spinner, a switch and a delete icon bound to one
 * TaskReminderRowItem. getView builds or reuses a row through a view holder and copies the item's
 * spinner position and switch state into the widgets. It then installs listeners that write user
 * changes back into that same item. The delete icon removes the item from the backing list and
 * refreshes the rows, so the list given to setItems is edited in place.
 */
package teammember.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.beans.TaskReminderRowItem;

import java.util.ArrayList;

public class TaskReminderAdapter extends BaseAdapter {

    Context context;
    /**
     * Raw list of TaskReminderRowItem objects; getView casts each element, so an element of any
     * other type fails when its row is bound.
     */
    ArrayList reminderItems;

    public TaskReminderAdapter(Context context) {
        this.context = context;
        reminderItems = new ArrayList();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so deletions through the delete icon
     * remove entries from that same list.
     */
    public void setItems(ArrayList data) {
        reminderItems = data;
    }

    @Override
    public int getCount() {
        // A null list, possible after setItems(null), counts as empty; getItem and getView make no
        // such check.
        return (null != reminderItems ? reminderItems.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return reminderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ReminderViewHolder viewHolder;
        final TaskReminderRowItem obj = (TaskReminderRowItem) reminderItems.get(position);

        // A new row is inflated without a parent and given a holder stored as its tag, so recycled
        // rows skip the findViewById lookups.
        if(convertView == null) {
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE));
            convertView = inflater.inflate(R.layout.taskreminder_list_item, null);

            // Initialize the views in the layout
            viewHolder = new ReminderViewHolder();
            viewHolder.vhSpinner = (Spinner) convertView.findViewById(R.id.reminderSpinner);
            viewHolder.vhSwitch = (Switch) convertView.findViewById(R.id.reminderSwitch);
            viewHolder.vhDelete = (ImageView) convertView.findViewById(R.id.reminderDelete);

            viewHolder.vhSpinner.setAdapter(obj.getSpinnerAdapter());
            viewHolder.vhSpinner.setSelection(obj.spinnerValue);
            viewHolder.vhSwitch.setChecked(obj.aSwitchValue);

            convertView.setTag(viewHolder);

        }
        else {
            viewHolder = (ReminderViewHolder) convertView.getTag();
            // A recycled row still carries the switch listener bound to its previous item.
            // Clearing it before setChecked keeps that old item's aSwitchValue from being
            // overwritten with this item's state.
            viewHolder.vhSwitch.setOnCheckedChangeListener(null);
            viewHolder.vhSpinner.setAdapter(obj.getSpinnerAdapter());
            viewHolder.vhSpinner.setSelection(obj.spinnerValue);
            viewHolder.vhSwitch.setChecked(obj.aSwitchValue);
        }

        // A new listener is made on every bind so it writes to the item shown now; the stored
        // spinnerValue is what the next bind passes to setSelection.
        viewHolder.vhSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                viewHolder.vhSpinner.setSelection(selectedPosition);
                obj.spinnerValue = selectedPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Attached only after setChecked above, so restoring the stored state does not fire it;
        // later toggles copy the switch state into aSwitchValue.
        viewHolder.vhSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewHolder.vhSwitch.setChecked(viewHolder.vhSwitch.isChecked());
                if(viewHolder.vhSwitch.isChecked()) {
                    obj.aSwitchValue = true;
                } else {
                    obj.aSwitchValue = false;
                }
            }
        });

        viewHolder.vhDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was last bound;
                // notifyDataSetChanged rebinds the rows so later deletes use the shifted
                // positions.
                reminderItems.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Holds the three widget references of one row, kept as the row view's tag.
     */
    public static class ReminderViewHolder {
        private Spinner vhSpinner;
        private Switch vhSwitch;
        private ImageView vhDelete;
    }
}
