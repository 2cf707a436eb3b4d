/*
 * Shows a list of note strings, one per row of the notebook_topics_row layout, for a
 * NotebookDetails activity. Rows are recycled, with the row's text view cached in a holder stored
 * as the view tag, so only the text is rebound on reuse.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.NotebookDetails;

import java.util.List;

public class NotebookDetailsPagerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private NotebookDetails detailsActivity;
    private String noteTopic;
    private List<String> taskNoteText;
    private int position;

    public NotebookDetailsPagerAdapter(Activity activity, List<String> taskNotetext) {
        // The activity must be a NotebookDetails, or the cast fails.
        this.detailsActivity = (NotebookDetails)activity;
        this.taskNoteText = taskNotetext;
        inflater = (LayoutInflater) detailsActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String taskNote = taskNoteText.get(position);
        NotebookDetailsPagerViewHolder viewHolder;

        if(convertView == null) {
            viewHolder = new NotebookDetailsPagerViewHolder();
            // Inflating against the parent without attaching gives the row the parent's layout
            // parameters; the list view attaches the row itself.
            convertView = inflater.inflate(R.layout.notebook_topics_row, parent, false);
            TextView topicName = (TextView)convertView.findViewById(R.id.notebookTopicName);
            viewHolder.topicName = topicName;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NotebookDetailsPagerViewHolder)convertView.getTag();
        }
        HeapInternal.suppress_android_widget_TextView_setText(viewHolder.topicName, taskNote);
        return convertView;
    }

    /**
     * Returns the note text at the position.
     */
    public Object getItemData(int position) {
        return taskNoteText.get(position);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return taskNoteText.size();
    }

    static class NotebookDetailsPagerViewHolder {
        TextView topicName;
    }
}
