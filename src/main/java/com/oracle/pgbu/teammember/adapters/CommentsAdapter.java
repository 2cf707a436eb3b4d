/*
 * Binds a list of task comments to rows of the discussion_list_row layout for a list view. Each
 * getView call turns the comment's age in minutes into a relative or absolute time label, shows
 * either plain text or a multi-line summary built from a rejection JSON payload, and bolds unread
 * comments. It shows the delete button only for deletable, non-rejection comments when the stored
 * server version passes showDltBtn. Rows are recycled through a view holder kept in the row tag,
 * so every bound property is set again on each call. showDltBtn and getServerVersion are static
 * and read the version from shared preferences on every call.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.TaskComment;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsAdapter extends BaseAdapter {

    /**
     * Held per instance; each constructor takes it from its own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Supplies the string resources for the time labels and the inflater.
     */
    private Activity activity;
    /**
     * Held by reference, not copied, so changes to the caller's list show up at the next getCount
     * or getView.
     */
    private List<TaskComment> listData = new ArrayList<TaskComment>();
    /**
     * Default-locale date-time format, used only for comments a day old or more.
     */
    private DateFormat dateFormat = DateFormat.getDateTimeInstance();


    public CommentsAdapter(Activity a, List<TaskComment> comments) {
        activity = a;
        listData = comments;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return listData.size();
    }

    /**
     * Returns the TaskComment model object at the position.
     */
    public TaskComment getItemData(int position) {
        return listData.get(position);
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TaskComment comment = (TaskComment) listData.get(position);
        CommentsViewHolder viewHolder;

        CharSequence durationtext;
        // Age buckets in minutes are below 1, exactly 1, 2 to 59, 60 to 119, 120 to 1439, and 1440
        // (one day) or more; a negative value lands in the first bucket.
        int duration = comment.getMinDuration();
        if (duration < 1) {
            durationtext = activity.getText(R.string.less_than_one_minute);
        } else if (duration == 1) {
            durationtext = activity.getText(R.string.one_minute_ago);
        } else if (duration < 60) {
            // The count is passed as a string, so MessageFormat inserts it as is; 45 minutes gives
            // "45" in the minutes_ago pattern.
            Object[] args = new String[1];
            args[0] = duration + "";

            durationtext = MessageFormat.format((String) activity.getText(R.string.minutes_ago), args);
        } else if (duration < 120) {
            durationtext = activity.getText(R.string.one_hour_ago);
        } else if (duration < 1440) {
            Object[] args = new String[1];
            // Integer division truncates, so 150 minutes gives "2" hours and 1439 gives "23".
            args[0] = "" + duration / 60;

            durationtext = MessageFormat.format((String) activity.getText(R.string.hours_ago), args);
        } else {
            // From one day on, the label is the absolute comment date rather than a relative age.
            durationtext = dateFormat.format(comment.getCommentDate());
        }

        // A new row is inflated only when no recycled view is offered; the child views are found
        // once, cached in the holder and attached as the tag so later reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new CommentsViewHolder();
            convertView = inflater.inflate(R.layout.discussion_list_row, null);

            TextView commenterView = (TextView) convertView.findViewById(R.id.commentusername);
            TextView commentView = (TextView) convertView.findViewById(R.id.commenttext);
            TextView commentDuration = (TextView) convertView.findViewById(R.id.commenttime);
            Button deleteComment = (Button) convertView.findViewById(R.id.deleteComment);
            viewHolder.deleteComment = deleteComment;
            viewHolder.commentDuration = commentDuration;
            viewHolder.commenterView = commenterView;
            viewHolder.commentView = commentView;
            convertView.setTag(viewHolder);
        } else {
            // A recycled row still shows the previous comment's values, which is why every field
            // below is reset in both branches of each condition.
            viewHolder = (CommentsViewHolder) convertView.getTag();
        }

        // A missing name shows as an empty string rather than the previous row's name.
        HeapInternal.suppress_android_widget_TextView_setText(viewHolder.commenterView, comment.getPersonalName() != null ? comment.getPersonalName() : "");
        if (comment.getRejectedCommentText() != null) {
            try {
                // The rejection text is parsed as a JSON object; the output lists, one per line,
                // the header, the overall comments, each rejected field as name, value and
                // comments, each rejected step as name and comments, and resubmission details when
                // present.
                JSONObject rejectedCommentJSON = new JSONObject(comment.getRejectedCommentText());
                String rejectedCommentString = "";
                if (rejectedCommentJSON.optString("commentHeader") != null) {
                    rejectedCommentString = rejectedCommentJSON.optString("commentHeader") + "\n";
                }
                if (rejectedCommentJSON.optString("overallComments") != null) {
                    rejectedCommentString += "Overall Comments : " + rejectedCommentJSON.optString("overallComments")+"\n";
                }
                JSONArray rejectedFields = rejectedCommentJSON.optJSONArray("rejectedFields");
                // A missing array ends the loop at once, so that section is simply left out.
                for (int i = 0; rejectedFields != null && i < rejectedFields.length(); i++) {
                    JSONObject rejectedField = rejectedFields.optJSONObject(i);
                    // Value and comments are appended with no separator between them.
                    rejectedCommentString += "Field : " + rejectedField.optString("fieldName")+" : ";
                    rejectedCommentString +=rejectedField.optString("fieldValue");
                    rejectedCommentString += rejectedField.optString("comments") + "\n";
                }
                JSONArray rejectedSteps = rejectedCommentJSON.optJSONArray("rejectedSteps");
                for (int i = 0; rejectedSteps != null && i < rejectedSteps.length(); i++) {
                    JSONObject rejectedStep = rejectedSteps.optJSONObject(i);
                    rejectedCommentString += "Step : " + rejectedStep.optString("fieldName")+ " : ";
                    rejectedCommentString += rejectedStep.optString("comments")+ "\n";
                }
                // The resubmission block ends with the resubmission comment and no trailing
                // newline.
                if (rejectedCommentJSON.optJSONObject("resubmittedComment") != null) {
                    JSONObject resubmittedComment = rejectedCommentJSON.optJSONObject("resubmittedComment");
                    rejectedCommentString += "Resubmitted By : " + resubmittedComment.optString("tmUserId")+ "\n";
                    rejectedCommentString += resubmittedComment.optString("statusUpdateText")+ "\n";
                    rejectedCommentString += "Resubmission comment : " + resubmittedComment.optString("commentText");
                }
                HeapInternal.suppress_android_widget_TextView_setText(viewHolder.commentView, rejectedCommentString);
            } catch (JSONException e) {
                e.printStackTrace();
                HeapInternal.suppress_android_widget_TextView_setText(viewHolder.commentView, comment.getRejectedCommentText());
            }
        } else {
            HeapInternal.suppress_android_widget_TextView_setText(viewHolder.commentView, comment.getCommentText());
        }
        // Unread comments render bold; the else branch restores the normal face on recycled rows.
        if (!comment.isRead()) {
            viewHolder.commentView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            viewHolder.commentView.setTypeface(Typeface.DEFAULT);
        }
        // Deletion is offered only for comments flagged deletable that are not rejections, and
        // only when the server version check passes; the check runs for each row.
        if (comment.getDeleteFlag() && comment.getRejectedCommentText() == null && showDltBtn()) {
            viewHolder.deleteComment.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteComment.setVisibility(View.GONE);
        }
        HeapInternal.suppress_android_widget_TextView_setText(viewHolder.commentDuration, durationtext);
        return convertView;
    }

    /**
     * Parses the stored server version as "major.minor...". The value needs at least one dot,
     * because an empty or dotless value makes substring throw. Examples: "21.1.0" and "20.8.0"
     * give true, "20.7.0" gives false, and for major 19 only minor 12 with patch 8 or above gives true.
     */
    public static boolean showDltBtn() {
        boolean isDltCmntVisible = false;
        String severVersion = getServerVersion();
        int first = Integer.valueOf(severVersion.substring(0, severVersion.indexOf(".")));

        if (first > 20) {
            isDltCmntVisible = true;

        } else if (first == 20) {
            // Removes the "20." prefix so the next dot-delimited segment is the minor version;
            // "20.9.1" becomes "9.1", giving 9.
            String temp = severVersion.replaceAll("20.", "");
            int second = Integer.valueOf(temp.substring(0, temp.indexOf(".")));
            if (second >= 8) {
                isDltCmntVisible = true;
            }

        } else if (first == 19) {
            String temp = severVersion.replaceAll("19.", "");
            int second = Integer.valueOf(temp.substring(0, temp.indexOf(".")));
            if (second == 12) {
                // Drops the minor segment; the patch may be the last segment, so "19.12.8" leaves
                // "8" with no further dot.
                temp = temp.substring(temp.indexOf(".") + 1);
                int third = Integer.valueOf(temp.indexOf(".") < 0 ? temp : temp.substring(0, temp.indexOf(".")));
                if (third >= 8) {
                    isDltCmntVisible = true;
                }
            }

        }
        return isDltCmntVisible;
    }

    public static String getServerVersion() {
        String serverVersion = "";
        // Reads the "version.info" preferences file; mode 0 is Context.MODE_PRIVATE.
        SharedPreferences getPrefs = TeamMemberApplication.getContext().getSharedPreferences(
                "version.info", 0);
        // Returns an empty string when no version has been stored.
        serverVersion = getPrefs.getString("serverVersion", "");
        return serverVersion;
    }

    /**
     * Caches the four child views of one inflated row.
     */
    static class CommentsViewHolder {
        TextView commentDuration;
        TextView commentView;
        TextView commenterView;
        Button deleteComment;
    }



}
