/*
 * Lists notebook topic names, one text row per TaskNote, and gives each row a spoken description
 * built from a format string and the topic name. The activity passed in must be a
 * NotebookTopicsActivity, because the constructor casts it.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.NotebookTopicsActivity;
import com.oracle.pgbu.teammember.model.TaskNote;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

public class NotebookTopicsAdapter extends ArrayAdapter {
    private List<TaskNote> taskNotes = Collections.emptyList();
    private NotebookTopicsActivity activity;
    private LayoutInflater inflater;
    /**
     * Both fields are overwritten on every getView call and only hold the values of the row drawn
     * last.
     */
    private TaskNote note;
    private String noteTopic;

    public NotebookTopicsAdapter(Activity activity, int textViewResourceId, List taskNotes) {
        super(activity, textViewResourceId, taskNotes);
        this.activity = (NotebookTopicsActivity) activity;
        this.taskNotes = taskNotes;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotebookTopicViewHolder viewHolder;
        note = taskNotes.get(position);
        noteTopic = note.getTopicName();
        if (convertView == null) {
            viewHolder = new NotebookTopicViewHolder();
            // A new row is inflated, and its topic view cached in the tag, only when no recycled
            // view is offered.
            convertView = inflater.inflate(R.layout.notebook_topics_row, parent, false);

            TextView topic = convertView.findViewById(R.id.topicName);
            viewHolder.topicView = topic;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NotebookTopicViewHolder) convertView.getTag();
        }


        viewHolder.topicView.setText(noteTopic);
        // The description is set on the row view itself, with the topic name filled into the
        // resource format string by MessageFormat.
        convertView.setContentDescription(MessageFormat.format((String) activity.getText(R.string.notebook_topics_adapter_text), noteTopic));

        return convertView;
    }

    static class NotebookTopicViewHolder {
        TextView topicView;
    }

}
