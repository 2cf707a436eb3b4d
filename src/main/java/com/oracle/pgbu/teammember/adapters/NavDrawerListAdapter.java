/*
 * Renders navigation drawer entries as icon-and-title rows and highlights the entry for the
 * current page. The constructor maps a page index to a title string once, and each getView call
 * compares the item's title with it, showing the item's selected icon and selection color on a
 * match.
 */
package com.oracle.pgbu.teammember.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Stays null for an index outside 0 to 5, in which case no entry is highlighted.
     */
    private String lastSelectedPagetitle;
    private int lastSelectedPageIndex = -1;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems, int selectedIndex) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        this.lastSelectedPageIndex = selectedIndex;
        // Indices map in drawer order: rejected status, my tasks, timesheets, pending items,
        // settings, logout.
        switch (lastSelectedPageIndex) {
            case 0:
                lastSelectedPagetitle = context.getResources().getString(R.string.rejected_status);
                break;
            case 1:
                lastSelectedPagetitle = context.getResources()
                        .getString(R.string.my_tasks);
                break;
            case 2:
                lastSelectedPagetitle = context.getResources()
                        .getString(R.string.timesheets);
                break;
            case 3:
                lastSelectedPagetitle = context.getResources()
                        .getString(R.string.pendingItems);
                break;
            case 4:
                lastSelectedPagetitle = context.getResources().getString(R.string.settings);
                break;
            case 5:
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, but the child lookups repeat on each call because no holder is
        // stored.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }



        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.rowIcon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.rowText);

        HeapInternal.suppress_android_widget_TextView_setText(txtTitle, navDrawerItems.get(position).getTitle());
        // The normal icon is set first and replaced only for the selected entry, so a recycled row
        // loses an earlier highlight.
        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
        // Matching is by substring: any title containing the selected page title is highlighted,
        // so more than one entry can match.
        if(lastSelectedPagetitle != null && navDrawerItems.get(position).getTitle().contains(lastSelectedPagetitle)){
            imgIcon.setImageResource(navDrawerItems.get(position).getselectedIcon());
            txtTitle.setTextColor(context.getResources().getColor(R.color.selectedItemColor));
        }else{
            // The color is set in both branches so a reused row does not keep the selection color.
            txtTitle.setTextColor(context.getResources().getColor(R.color.black_text));
        }
        return convertView;
    }

}
