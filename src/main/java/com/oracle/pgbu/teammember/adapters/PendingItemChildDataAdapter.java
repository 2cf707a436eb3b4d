/*
 * Shows a set of strings as a plain list, one TextView row per string, and recycles rows through a
 * view holder. The constructor copies the LinkedHashSet into an ArrayList, so rows keep the set's
 * insertion order and can be reached by index, while later changes to the set do not reach the
 * adapter.
 */
package com.oracle.pgbu.teammember.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class PendingItemChildDataAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    ArrayList<String> childlist;

   static class ChildTopicViewHolder {
        TextView childName;
    }

    public PendingItemChildDataAdapter(Context context, LinkedHashSet<String> linkedHashSet) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The set already excludes duplicates, so each string appears in exactly one row.
        childlist=new ArrayList<String>(linkedHashSet);
    }

    @Override
    public int getCount() {
        return childlist.size();
    }

    @Override
    public String getItem(int position) {
        return childlist.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChildTopicViewHolder holder;

        if (null == convertView) {
            holder = new ChildTopicViewHolder();
            convertView = inflater.inflate(R.layout.pendingitem_list_documents, null);
            TextView childdata = (TextView) convertView.findViewById(R.id.name);
            holder.childName = childdata;
            convertView.setTag(holder);
        } else {
            holder = (ChildTopicViewHolder) convertView.getTag();

        }

        // Rebinds the text on every call, since a recycled view still shows its previous string.
        HeapInternal.suppress_android_widget_TextView_setText(holder.childName, getItem(position) );
        return convertView;
    }
}
