/*
 * Feeds a list view of non-work entries in which null elements of the data list become header rows
 * and non-null elements become selectable rows with a code, a type and a checkbox. getItemViewType
 * drives every step: it picks the layout in getView, tells which holder a recycled view carries,
 * and through isEnabled keeps headers from being clicked. Ticking or unticking a checkbox adds or
 * removes that row's item in checkedList, which the activity reads through getCheckedList. It then
 * asks the activity to rebuild its options menu so the menu can follow the selection. The data
 * list is held by reference and can be swapped with setNonWorksArrayListData.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.OverheadTimeActivity;
import com.oracle.pgbu.teammember.model.TSNonWorks;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OverheadTimeAdapter extends BaseAdapter {

    /**
     * Caches the three child views of a body row, so a recycled row skips findViewById.
     */
    static class OverheadTimeRowViewHolder {

        TextView codeView;
        TextView typeView;
        CheckBox checkbox;
    }

    /**
     * Caches the title view of a header row; only header views carry this holder as their tag.
     */
    static class OverheadTimeHeaderViewHolder {

        TextView tv;
    }

    /**
     * Null elements mark header positions. The list is read in place, not copied, so changes to it
     * show on the next redraw.
     */
    private List<TSNonWorks> nonWorksArrayListData = new ArrayList<TSNonWorks>();
    /**
     * Positions getView has inflated a header view for. isEnabled checks the data list for null
     * entries instead of reading this set.
     */
    private Set<Integer> headerPositions = new HashSet<>();
    /**
     * Cast from the Activity passed to the constructor, so any other activity type fails there
     * with a ClassCastException; supplies strings, the inflater and menu invalidation.
     */
    private OverheadTimeActivity activity;
    private LayoutInflater inflater = null;
    /**
     * Values returned by getItemViewType; ListView requires them to stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BODY = 1;
    /**
     * Selected items, kept across scrolling because getView restores checkbox state from this list
     * and not from the recycled view; items are matched by the elements' equals.
     */
    private List<TSNonWorks> checkedList = new ArrayList<>();

    /**
     * Replaces only the list reference and keeps the checked selection; the view redraws only
     * after notifyDataSetChanged is called.
     */
    public void setNonWorksArrayListData(List<TSNonWorks> list) {
        nonWorksArrayListData = list;
    }

    public OverheadTimeAdapter(Activity overheadTimeActivity, List<TSNonWorks> list) {

        // get activity instance
        activity = (OverheadTimeActivity) overheadTimeActivity;

        // add the values to instance variable
        nonWorksArrayListData = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows, which are null entries, report disabled, so the list view neither clicks
        // nor selects them.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public int getItemViewType(int position) {

        // For the list [null, a, b], position 0 is TYPE_HEADER and positions 1 and 2 are
        // TYPE_BODY.
        return nonWorksArrayListData.get(position) == null ? TYPE_HEADER : TYPE_BODY;
    }

    @Override
    public int getViewTypeCount() {
        // One pool per layout, matching TYPE_HEADER and TYPE_BODY, so the list view never hands a
        // header view to a body position.
        return 2;
    }

    @Override
    public int getCount() {

        // A null list yields zero rows.
        return nonWorksArrayListData != null ? nonWorksArrayListData.size() : 0;

    }

    @Override
    public Object getItem(int position) {

        return nonWorksArrayListData.get(position);

    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public List<TSNonWorks> getCheckedList() {
        return checkedList;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        OverheadTimeRowViewHolder holder = null;
        OverheadTimeHeaderViewHolder headerHolder = null;

        TSNonWorks mytempnoworks = nonWorksArrayListData.get(position);

        // A fresh view gets the layout for its type, with the holder attached as its tag so a
        // later recycle of the same type can reuse it.
        if (v == null) {

            if (getItemViewType(position) == TYPE_BODY) {

                holder = new OverheadTimeRowViewHolder();
                v = inflater.inflate(R.layout.activity_overhead_row, null);
                TextView tvCode = (TextView) v.findViewById(R.id.overheadCode);
                TextView tvType = (TextView) v.findViewById(R.id.overheadType);
                CheckBox cbox = (CheckBox) v.findViewById(R.id.overheadTimeCheckbox);
                holder.checkbox = cbox;
                holder.codeView = tvCode;
                holder.typeView = tvType;

                v.setTag(holder);

            } else {

                headerHolder = new OverheadTimeHeaderViewHolder();
                v = inflater.inflate(R.layout.activity_overhead_header, null);
                TextView title = (TextView) v.findViewById(R.id.noOverheadTaskToView);
                headerHolder.tv = title;

                v.setTag(headerHolder);
                if (mytempnoworks != null) {
                    HeapInternal.suppress_android_widget_TextView_setText(headerHolder.tv, mytempnoworks.getNonworkCode());
                }

                headerPositions.add(position);

                // Headers return early; the text, accessibility and checkbox code below applies to
                // body rows only.
                return v;
            }

        } else {

            if (getItemViewType(position) == TYPE_BODY) {
                // Recycling by view type means a body position only receives a view whose tag is a
                // row holder.
                holder = (OverheadTimeRowViewHolder) v.getTag();
            } else {
                headerHolder = (OverheadTimeHeaderViewHolder) v.getTag();
                if (mytempnoworks != null) {
                    HeapInternal.suppress_android_widget_TextView_setText(headerHolder.tv, mytempnoworks.getNonworkCode());
                }

                return v;
            }
        }

        // set text to TextView, decoding &amp; as &
        HeapInternal.suppress_android_widget_TextView_setText(holder.codeView, mytempnoworks.getNonworkCode().replace("&amp;", "&"));
        // Same decoding for the type, so "A &amp; B" displays as "A & B".
        HeapInternal.suppress_android_widget_TextView_setText(holder.typeView, mytempnoworks.getNonworkType().replace("&amp;", "&"));

        //Content Description for TextViews in each listview row, for Accessibility 
        holder.codeView.setContentDescription(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), 
                activity.getText(R.string.code), holder.codeView.getText().toString()));
        // Like the code view above, the spoken label comes from the accessibility_is_tag pattern,
        // with the label string and the shown text as its two format arguments; the text is read
        // back after the &amp; decoding.
        holder.typeView.setContentDescription(MessageFormat.format((String) activity.getText(R.string.accessibility_is_tag), 
                activity.getText(R.string.type), holder.typeView.getText().toString()));

        if (checkedList.contains((TSNonWorks)getItem(position))) {
            holder.checkbox.setChecked(true);
        }

        // handle the click of the checkboxes
        holder.checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                CheckBox cb = (CheckBox) view;

                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state: checked adds the item, unchecked removes it. Each bind replaces the
                // listener, so a click acts on the item shown now.
                if (cb.isChecked()) {
                    checkedList.add((TSNonWorks)getItem(position));
                } else {
                    checkedList.remove((TSNonWorks)getItem(position));
                }
                // Rebuilds the activity's options menu so it can reflect the changed selection.
                activity.invalidateOptionsMenu();
            }
        });

        // Sets the state both ways, because a recycled row may still show the tick of its previous
        // item; setChecked does not fire the click listener, so checkedList is not touched here.
        if (checkedList.contains((TSNonWorks)getItem(position))) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }

        return v;
    }

    /**
     * Same as getItem but typed; returns null at header positions.
     */
    public TSNonWorks getItemData(int position) {
        return nonWorksArrayListData.get(position);
    }
}
