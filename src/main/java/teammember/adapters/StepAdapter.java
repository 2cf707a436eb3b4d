package teammember.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.StepsActivity;
import com.oracle.pgbu.teammember.model.TaskStep;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * List adapter object to display the steps in a list
 */
public class StepAdapter extends BaseAdapter {

    /**
     * Held by each adapter instance; taken from its own activity.
     */
    private LayoutInflater inflater = null;
    private List<TaskStep> listData = Collections.emptyList();
    private StepsActivity activity;
    private boolean allowAddRemoveSteps;
    /**
     * Holds adapter positions of checked rows, not steps; use getStep to map a position back to
     * its step.
     */
    private List<Integer> checkedList = new LinkedList<>();
    private NumberFormat nf;

    /**
     * List adapter object to display the steps in a list
     * @param activity the activity that is associated with the object
     * @param listData the steps to display
     */
    public StepAdapter(Activity activity, List listData, boolean allowAddRemoveSteps) {
        // Numbers use the system locale from Resources.getSystem(), not a per-app configuration.
        this.nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
        // The cast means this adapter works only with a StepsActivity; any other Activity throws
        // ClassCastException.
        this.activity = (StepsActivity) activity;
        this.listData = listData;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.allowAddRemoveSteps = allowAddRemoveSteps;
    }

    /**
     *
     * @return a list that contains the positions of the checked steps
     */
    public List getCheckedList(){
        return this.checkedList;
    }

    /**
     * Gets the step
     * @param position the position of the step to get
     * @return the step
     */
    public TaskStep getStep(int position){
        return this.listData.get(position);
    }

    /**
     * Gets a count of the steps being displayed
     * @return a count of the steps being displayed
     */
    @Override
    public int getCount() {
        return this.listData.size();
    }

    /**
     * Always returns null
     * @return null
     */
    @Override
    public Object getItem(int position) {
        // Callers must use getStep instead, since this never returns the step.
        return null;
    }

    /**
     * Gets the position
     * @param position the position
     * @return the position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Called to get a view for a specified position
     * @param position the position of the item within the adapter's data set of the item whose view we want
     * @param convertView The old view to reuse, if possible.
     * @param parent - The parent that this view will eventually be attached to
     * @return A view corresponding to the data at the specified position
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TaskStep step = listData.get(position);

        final ViewHolder holder;
        View vi = convertView;
        // A recycled view keeps its holder in the tag, so the findViewById lookups run only once
        // per inflated view.
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.step_item, null);
            TextView nameView =  vi.findViewById(R.id.name);
            TextView percentView =  vi.findViewById(R.id.percent_complete);
            CheckBox cb =  vi.findViewById(R.id.checkBox);

            holder.nameView = nameView;
            holder.checkBox = cb;
            holder.percentView = percentView;

            vi.setTag(holder);
        } else {
            // Get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(step.getName());

        // intValue drops any fraction, so 66.7 is shown as "66%".
        holder.percentView.setText(nf.format(step.getPercentCompleteAsPercentage().intValue()) + "%");
        // The flag is fixed for the adapter's lifetime, so the box is only ever hidden and never
        // needs to be shown again.
        if(this.allowAddRemoveSteps == false){
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.checkBox.setChecked(checkedList.contains(position));
        // The listener is set again on every bind so that a recycled checkbox reports its current
        // position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        // The delete action appears on the first check and disappears when the
                        // last check is cleared. invalidateOptionsMenu then rebuilds the menu.
                        if (checkedList.size() == 0) {
                            activity.setShowDelete(true);
                        }
                        checkedList.add(position);
                    }
                    else  {
                        // The Integer cast selects remove(Object). Without it, remove(int) would
                        // delete by index instead of by value.
                        checkedList.remove((Integer) position);
                        if (checkedList.size() == 0) {
                            activity.setShowDelete(false);
                        }
                    }
                    activity.invalidateOptionsMenu();

                }
        });

        // Built from the text already placed in the views, so it must come after both setText
        // calls.
        vi.setContentDescription(MessageFormat.format((String) activity.getResources().getText(R.string.content_description_step), holder.nameView.getText(), holder.percentView.getText())
                + (String) activity.getResources().getText(R.string.content_description_press_hold)
                + (String) activity.getResources().getText(R.string.content_description_to_select));
        return vi;
    }

    /**
     * View holder pattern to increase performance
     */
    static class  ViewHolder {
        TextView nameView;
        TextView percentView;
        CheckBox checkBox;
    }
}
