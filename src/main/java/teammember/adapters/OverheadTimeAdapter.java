/*
 * Shows a sectioned list of non-work codes in which a null entry stands for a section header and
 * every other entry is a row with code, type and a check box. Two view types keep header rows and
 * body rows in separate recycle pools, so a recycled view always matches the holder class cast
 * from its tag. Ticked entries live in checkedList, which outlasts row recycling and is read back
 * through getCheckedList. Each tick or untick asks the activity to rebuild its options menu.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.OverheadTimeActivity;
import com.oracle.pgbu.teammember.model.TSNonWorks;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OverheadTimeAdapter extends BaseAdapter{
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BODY = 1;
    /**
     * Per instance, so each adapter uses the inflater of the activity it was created with.
     */
    private LayoutInflater inflater;
    private OverheadTimeActivity activity;
    private List<TSNonWorks> nonWorksArrayListData = new ArrayList<TSNonWorks>();
    /**
     * Filled when a header row is inflated. isEnabled checks the data list for null entries
     * instead of reading this set.
     */
    private Set<Integer> headerPositions = new HashSet<>();
    /**
     * Holds the selected TSNonWorks objects themselves; contains and remove compare them through
     * their equals method.
     */
    private List<TSNonWorks> checkedList = new ArrayList<>();


    public OverheadTimeAdapter(Activity activity, List nonWorksArrayListData) {
        this.activity = (OverheadTimeActivity) activity;
        this.nonWorksArrayListData = nonWorksArrayListData;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List getCheckedList() {
        return checkedList;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setNonWorksList(List data) {
        this.nonWorksArrayListData = data;
    }
    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return nonWorksArrayListData != null ? nonWorksArrayListData.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, TYPE_HEADER and TYPE_BODY.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the header marker; for example, a list of null, A, B gives one header
        // row followed by two body rows.
        return (nonWorksArrayListData.get(position) == null ? TYPE_HEADER : TYPE_BODY);
    }

    @Override
    public Object getItem(int position) {
        return nonWorksArrayListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            final TSNonWorks nonworksObj = nonWorksArrayListData.get(position);
            View rowView;
            NonWorkViewHolder viewHolder;
            HeaderViewHolder headerViewHolder;
            // With no recycled row, a header gets the header layout and returns at once. A body
            // row gets its three views cached in a NonWorkViewHolder and falls through to the
            // shared binding below.
            if (row == null) {

                if(getItemViewType(position) != TYPE_BODY) {
                    headerViewHolder = new HeaderViewHolder();
                    rowView = inflater.inflate(R.layout.activity_overhead_header, null);

                    TextView codeView = rowView.findViewById(R.id.headerCode);

                    headerViewHolder.codeView = codeView;
                    rowView.setTag(headerViewHolder);

                    if (nonworksObj != null) {
                        headerViewHolder.codeView.setText(nonworksObj.getNonworkCode());
                    }
                    headerPositions.add(position);
                    return rowView;

                } else {

                    viewHolder = new NonWorkViewHolder();
                    rowView = inflater.inflate(R.layout.activity_overhead_row, null);

                    TextView codeView = rowView.findViewById(R.id.NonworkCode);
                    TextView typeView = rowView.findViewById(R.id.NonworkType);
                    CheckBox checkBox = rowView.findViewById(R.id.checkBox);

                    viewHolder.checkBox = checkBox;
                    viewHolder.codeView = codeView;
                    viewHolder.typeView = typeView;
                    rowView.setTag(viewHolder);
                }
            } else {

                // A recycled header row only has its text refreshed, and it returns before the
                // body binding.
                if(getItemViewType(position) != TYPE_BODY) {
                    headerViewHolder = (HeaderViewHolder) row.getTag();
                    if (nonworksObj != null) {
                        headerViewHolder.codeView.setText(nonworksObj.getNonworkCode());
                    }
                    return row;

                } else {
                    viewHolder = (NonWorkViewHolder) row.getTag();
                    rowView=row;
                }
            }

            // Text may carry the entity "&amp;" and is shown with a plain ampersand; for example,
            // "R&amp;D" shows as "R&D".
            viewHolder.codeView.setText(nonworksObj.getNonworkCode().replace("&amp;", "&"));
            viewHolder.typeView.setText(nonworksObj.getNonworkType().replace("&amp;", "&"));
            viewHolder.codeView.setContentDescription(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), activity.getText(R.string.code), viewHolder.codeView.getText().toString()));
            viewHolder.typeView.setContentDescription(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), activity.getText(R.string.type), viewHolder.typeView.getText().toString()));
            if(checkedList.contains((TSNonWorks) getItem(position))){
                viewHolder.checkBox.setChecked(true);
            }
            // The listener is replaced on each bind so that it captures this row's position, not
            // the position the recycled view was first built for.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((CheckBox)v).isChecked()) {
                        checkedList.add((TSNonWorks) getItem(position));
                    } else {
                        checkedList.remove((TSNonWorks) getItem(position));
                    }
                    // Lets the activity refresh its menu items after the selection changes.
                    activity.invalidateOptionsMenu();

                }
            });

            final NonWorkViewHolder finalViewHolder = viewHolder;
            // Setting the box both ways clears a tick left over from whatever entry the recycled
            // row showed before.
            if (checkedList.contains((TSNonWorks) getItem(position))) {
                finalViewHolder.checkBox.setChecked(true);
            } else {
                finalViewHolder.checkBox.setChecked(false);
            }

            return rowView;
        }

	/**
	 * Header rows, the null entries, cannot be clicked or selected.
	 */
	@Override
	
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	static class NonWorkViewHolder {
		CheckBox checkBox;
		TextView codeView;
		TextView typeView;
	}

	static class HeaderViewHolder {
		TextView codeView;
	}
}
