/*
 * Fills navigation drawer rows with an icon and a title from a list of NavDrawerItem objects and
 * highlights the row for the last selected page. The constructor turns the page index into a
 * localized title once. Each getView then compares the row's title with that string to choose the
 * icon and text colour.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private String lastSelectedPagetitle;
    private int lastSelectedPageIndex;

    public NavDrawerAdapter(Context context, ArrayList navDrawerItems, int lastSelectedPageIndex){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        this.lastSelectedPageIndex = lastSelectedPageIndex;

        // Indexes 0 to 6 map to fixed page titles; any other index leaves lastSelectedPagetitle
        // null, and getView needs it set.
        switch(lastSelectedPageIndex)
        {
            case 0:
                lastSelectedPagetitle = context.getResources().getString(R.string.rejected_status);
                break;
            case 1:
                lastSelectedPagetitle = context.getResources().getString(R.string.my_tasks);
                break;
            case 2:
                lastSelectedPagetitle = context.getResources().getString(R.string.timesheets);
                break;
            case 3:
                lastSelectedPagetitle = context.getResources().getString(R.string.approvals);
                break;
            case 4:
                lastSelectedPagetitle = context.getResources().getString(R.string.pendingItems);
                break;
            case 5:
                lastSelectedPagetitle = context.getResources().getString(R.string.settings);
                break;
            case 6:
                lastSelectedPagetitle = context.getResources().getString(R.string.logout);
                break;
        }

    }
    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items move in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled without a holder, so the views are looked up again on each call.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.timesheet_reminder_single_row_layout, null);
        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);

        txtTitle.setText(navDrawerItems.get(position).getTitle());

        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());

        // Matching is by substring, so if the stored title were Timesheets, an item titled
        // Timesheets (3) would still count as selected. A selected row then swaps in its selected
        // icon over the one set just above.
        if(navDrawerItems.get(position).getTitle().contains(lastSelectedPagetitle))
        {
            imgIcon.setImageResource(navDrawerItems.get(position).getselectedIcon());
            txtTitle.setTextColor(context.getResources().getColor(R.color.selectedItemColor));
        }
        else
        {
            // The colour is set in both branches because a recycled row may still carry the
            // highlight of an earlier selected row.
            txtTitle.setTextColor(context.getResources().getColor(R.color.black_text));
        }

        return convertView;
    }
}
