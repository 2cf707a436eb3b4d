/*
 * Lists task notes by topic name for a NotebookTopicsActivity, through an ArrayAdapter backed by
 * the same notes list. Each row reuses a cached text view through a holder in the view tag, shows
 * the topic name, and sets an accessibility description built from the notebook_topic pattern.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.NotebookTopicsActivity;
import com.oracle.pgbu.teammember.model.TaskNote;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

public class NotebookTopicsAdapter extends ArrayAdapter<TaskNote> {

    private LayoutInflater inflater;
    private NotebookTopicsActivity activity;
    /**
     * Overwritten on every getView call, so these fields hold the most recently bound note, not a
     * value for each row.
     */
    private String noteTopic;
    private TaskNote note;
    /**
     * The same list is passed to the ArrayAdapter superclass, so positions here match the
     * superclass's items.
     */
    private List<TaskNote> taskNotes = Collections.emptyList();

    public NotebookTopicsAdapter(Activity a, int id, List<TaskNote> notes) {
        super(a, id, notes);
        // The activity must be a NotebookTopicsActivity, or the cast fails.
        activity = (NotebookTopicsActivity)a;
        taskNotes = notes;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        note = taskNotes.get(position);
        noteTopic = note.getTopicName();
        NotebookTopicViewHolder viewHolder;

        if(convertView == null) {
            viewHolder = new NotebookTopicViewHolder();
            convertView = inflater.inflate(R.layout.notebook_topics_row, parent, false);
            TextView topicName = (TextView)convertView.findViewById(R.id.notebookTopicName);
            viewHolder.topicName = topicName;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NotebookTopicViewHolder)convertView.getTag();
        }
        HeapInternal.suppress_android_widget_TextView_setText(viewHolder.topicName, noteTopic);
        // The topic name fills placeholder {0} of the notebook_topic pattern.
        convertView.setContentDescription(MessageFormat.format(activity.getText(R.string.notebook_topic).toString(), noteTopic));
        return convertView;
    }

    public TaskNote getItemData(int position) {
        return taskNotes.get(position);
    }

    static class NotebookTopicViewHolder {
        TextView topicName;
    }
}
