package com.oracle.pgbu.teammember.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter for rows that hold a SwipeLayout. A row view is made once by generateView and then
 * filled for each position it shows by fillValues.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    /** The id of the SwipeLayout inside the row for this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Makes a new row view for this position. */
    public abstract View generateView(int position, ViewGroup parent);

    /** Fills a row view with the data at this position. */
    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        fillValues(position, v);
        return v;
    }
}
