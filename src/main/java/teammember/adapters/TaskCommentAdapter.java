/*
 * Fills a list with one comment_row per TaskComment, showing the poster's name, the comment text,
 * a relative age and a delete button. getView reuses rows through a CommentRowHolder and turns the
 * comment's age in minutes into a phrase or a date. For rejected submissions it expands the stored
 * JSON into readable lines, with field labels from getApprovalFieldLabel. The delete button's
 * visibility depends on the comment, on isServerVersionSupported and on the two approval flags
 * given to the constructor. Unread comments are drawn bold.
 */
package teammember.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.TaskComment;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom ListAdapter for displaying task comments.
 */

public class TaskCommentAdapter extends BaseAdapter {

    /**
     * Inflater of the parent activity, held per adapter instance.
     */
    private LayoutInflater inflater = null;

    /**
     * Replaced by the constructor's list, which getCount and getView read by position.
     */
    private List<TaskComment> listData = new ArrayList<TaskComment>();
    /**
     * Used only for comments that are a day old or older.
     */
    private DateFormat dateFormat = DateFormat.getDateTimeInstance();
    private Activity activity;
    /**
     * When either approvals flag is set, getView hides the delete button on every row.
     */
    private boolean isFromApprovals;
    private boolean isFromTimesheetApprovals;

    public TaskCommentAdapter(Activity parentActivity, List<TaskComment> listData, boolean isFromApprovals, boolean isFromTimesheetApprovals) {

        this.activity = parentActivity;
        this.listData = listData;
        this.isFromApprovals = isFromApprovals;
        this.isFromTimesheetApprovals = isFromTimesheetApprovals;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches a row's child views so a recycled row needs no further findViewById lookups.
     */
    static class CommentRowHolder {
        TextView nameText;
        TextView commentText;
        TextView durationText;
        Button deleteButton;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The version string must contain a dot, because the major number is read up to the first one.
     * Majors above 20 pass. For 20, the second part must be at least 8. For 19, the second part
     * must be exactly 12 and the third at least 8. Any other major of 20 or below fails.
     */
    public static boolean isServerVersionSupported() {
        String version = ServerVersionInfo.getServerVersion();
        // Only 20.8+ and 19.12 servers (any major above 20 too) are supported
        int index = version.indexOf(".");
        int major_version = Integer.valueOf(version.substring(0, index));
        String versionWithoutMajor = null;

        if (major_version <= 20) {
            if (major_version == 20) {
                // For "20.8.0" the prefix removal leaves "8.0", whose part before the dot is 8, so
                // the check passes; "20.5.1" leaves 5 and fails.
                versionWithoutMajor = version.replaceAll("20.", "");
                if (Integer.valueOf(versionWithoutMajor.substring(0, versionWithoutMajor.indexOf("."))) < 8) {
                    return false;
                }
            } else if (major_version == 19) {
                versionWithoutMajor = version.replaceAll("19.", "");
                if (Integer.valueOf(versionWithoutMajor.substring(0, versionWithoutMajor.indexOf("."))) == 12) {
                    // For "19.12.8", the remainder "12.8" passes the 12 test and leaves "8". A
                    // third part with no further dot is parsed whole, so 8 passes and 5 would
                    // fail.
                    versionWithoutMajor = versionWithoutMajor.substring(versionWithoutMajor.indexOf(".") + 1);
                    if (Integer.valueOf(versionWithoutMajor.indexOf(".") < 0 ? versionWithoutMajor : versionWithoutMajor.substring(0, versionWithoutMajor.indexOf("."))) < 8) {
                        return false;
                    }
                } else {
                    return false;
                }

            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a rejected field's reference key to a display label. A key not listed returns fieldName
     * unchanged, and both callers pass the key itself as fieldName, so unknown keys are displayed
     * as they are.
     */
    public String getApprovalFieldLabel(String reference, String fieldName) {
        switch (reference) {
            case "approval_fields":
                fieldName = "Field";
                break;
            case "approval_actual_units":
                fieldName = "Actual Units";
                break;
            case "approval_actual_finish":
                fieldName = "Actual Finish";
                break;
            case "approval_actual_labor_units":
                fieldName = "Actual Labor Units";
                break;
            case "approval_actual_nonlabor_units":
                fieldName = "Actual Nonlabor Units";
                break;
            case "approval_remaining_early_finish":
                fieldName = "Remaining Early Finish";
                break;
            case "approval_remaining_labor_units":
                fieldName = "Remaining Labor Units";
                break;
            case "Remaining Labour Unit":
                fieldName = "approval_remaining_labor_units";
                break;
            case "approval_remaining_nonlabor_units":
                fieldName = "Remaining Nonlabor Units";
                break;
            case "approval_remaining_duration":
                fieldName = "Remaining Duration";
                break;
            case "approval_actual_start":
                fieldName = "Actual Start";
                break;
            case "approval_constraint_type":
                fieldName = "Primary Constraint Type";
                break;
            case "approval_constraint_date":
                fieldName = "Primary Constraint Date";
                break;
            case "approval_activity_percentage_complete":
                fieldName = "Activity % Complete";
                break;
            case "approval_time_left":
                fieldName = "Time Left";
                break;
            case "approval_time_left_nonlabor":
                fieldName = "Time Left (nonlabor)";
                break;
            case "approval_time_spent":
                fieldName = "Time Spent";
                break;
            case "approval_time_spent_nonlabor":
                fieldName = "Time Spent(nonlabor)";
                break;
            case "approval_units_consumed":
                fieldName = "Units Consumed";
                break;
            case "approval_units_left":
                fieldName = "Units Left";
                break;
            case "approval_resubmittedby":
                fieldName = "Resubmitted By";
                break;
            case "approval_resubmission_comments":
                fieldName = "Resubmission Comments";
                break;
            case "approval_remaining_units":
                fieldName = "Remaining Units";
                break;
            case "approval_resume_date":
                fieldName = "Resume Date";
                break;
            case "approval_suspend_date":
                fieldName = "Suspend Date";
                break;
            case "approval_expected_finish":
                fieldName = "Expected Finish";
                break;
            case "approval_finish_by":
                fieldName = "Finish by";
                break;
            case "approval_start_by":
                fieldName = "Start by";
                break;
            case "approval_step_percentage_complete":
                fieldName = "Step % complete";
                break;
            case "approval_step_name":
                fieldName = "Step Name";
                break;
            case "approval_steps":
                fieldName = "Step";
                break;
            case "approval_overall_comments":
                fieldName = "Overall Comments";
                break;
            default:
                break;
        }

        return fieldName;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View rowView;
        CommentRowHolder commentRow;
        final TaskComment listComment = listData.get(i);
        int minDelay = listComment.getMinDuration();
        CharSequence durationStr;

        // Age buckets in minutes: under 1, exactly 1, 2 to 59, and 60 to 119 as one hour. Then
        // come whole hours below a day, so 150 minutes gives 150 / 60 = 2 hours. From 1440 on, the
        // comment's date and time are shown.
        if (minDelay < 1) {
            durationStr = activity.getText(R.string.date_less_than_a_minute_ago);
        } else if (minDelay == 1) {
            durationStr = activity.getText(R.string.date_a_minute_ago);
        } else if (minDelay < 60) {
            durationStr = MessageFormat.format((String) activity.getText(R.string.date_minutes_ago), "" + minDelay);
        } else if (minDelay < 120) {
            durationStr = activity.getText(R.string.date_an_hour_ago);
        } else if (minDelay < 60 * 24) {
            durationStr = MessageFormat.format((String) activity.getText(R.string.date_hours_ago), "" + (minDelay / 60));
        } else {
            durationStr = dateFormat.format(listComment.getCommentDate());
        }

        // No view to recycle: inflate comment_row and store its child views in a new holder set as
        // the row's tag.
        if (view == null) {
            commentRow = new CommentRowHolder();
            rowView = inflater.inflate(R.layout.comment_row, null);
            TextView postedByText = rowView.findViewById(R.id.postedBy);
            TextView commentText = rowView.findViewById(R.id.txtComment);
            TextView duration = rowView.findViewById(R.id.duration);
            Button deleteButton = rowView.findViewById(R.id.delete_btn);
            commentRow.deleteButton = deleteButton;
            commentRow.durationText = duration;
            commentRow.nameText = postedByText;
            commentRow.commentText = commentText;
            rowView.setTag(commentRow);
        } else {
            rowView = view;
            commentRow = (CommentRowHolder) view.getTag();
        }

        // A missing name becomes blank text, so a recycled row never keeps the previous poster's
        // name.
        commentRow.nameText.setText(listComment.getPersonalName() != null ? listComment.getPersonalName() : "");

        // A rejected comment holds JSON, rebuilt here as lines: header, overall comment, each
        // rejected field, each rejected step, then the resubmission details.
        if (listComment.getRejectedCommentText() != null) {
            try {
                JSONObject rejectedCommentObject = new JSONObject(listComment.getRejectedCommentText());
                String postedByText = "";
                // The header is skipped when it is the literal text of a JSON array holding one
                // empty string.
                if ((rejectedCommentObject.optString("commentHeader") != null) && (!rejectedCommentObject.optString("commentHeader").equalsIgnoreCase("[\"\"]"))) {
                    postedByText = rejectedCommentObject.optString("commentHeader") + "\n";
                }
                // A null comment still adds an Overall Comments line with a blank value, while an
                // empty comment adds none.
                if (listComment.getCommentText() != null) {
                    if (!listComment.getCommentText().equals("")) {
                        postedByText += "Overall Comments : " + listComment.getCommentText().toString() + "\n";
                    }
                } else {
                    postedByText += "Overall Comments : " + " " + "\n";
                }

                JSONObject jsonObject = null;
                JSONArray rejectedFieldsArray = rejectedCommentObject.optJSONArray("rejectedFields");
                if (rejectedFieldsArray != null && rejectedFieldsArray.length() > 0) {

                    for (int j = 0; j < rejectedFieldsArray.length(); j++) {
                        jsonObject = rejectedFieldsArray.optJSONObject(j);
                        // The field name serves as both the key and the fallback label. Missing
                        // values print as empty text because optString returns an empty string for
                        // absent keys.
                        postedByText += "Field : " + getApprovalFieldLabel(jsonObject.optString("fieldName"), jsonObject.optString("fieldName")) + " : " + jsonObject.optString("fieldValue") + " : " + jsonObject.optString("comments") + "\n";
                    }
                }

                JSONArray rejectedStepsArray = rejectedCommentObject.optJSONArray("rejectedSteps");
                if (rejectedStepsArray != null && rejectedStepsArray.length() > 0) {
                    for (int k = 0; k < rejectedStepsArray.length(); k++) {
                        jsonObject = rejectedStepsArray.optJSONObject(k);
                        postedByText += "Step : " + getApprovalFieldLabel((jsonObject.optString("fieldName")), (jsonObject.optString("fieldName"))) + " : " + jsonObject.optString("fieldValue") + " : " + jsonObject.optString("comments") + "\n";
                    }
                }

                // Resubmission details come from the resubmittedComment object. A status text
                // equal to the string null is left out.
                if (rejectedCommentObject.optJSONObject("resubmittedComment") != null) {
                    jsonObject = rejectedCommentObject.optJSONObject("resubmittedComment");
                    postedByText += "Resubmitted By : " + jsonObject.optString("tmUserId") + "\n";
                    if (!jsonObject.optString("statusUpdateText").equalsIgnoreCase("null")) {
                        postedByText += jsonObject.optString("statusUpdateText") + "\n";
                    }
                    postedByText += "Resubmission comment : " + jsonObject.optString("commentText");
                }
                commentRow.commentText.setText(postedByText);
            } catch (JSONException e) {
                e.printStackTrace();
                commentRow.commentText.setText(listComment.getRejectedCommentText());
            }
        } else {
            commentRow.commentText.setText(listComment.getCommentText());
        }

        // Both typefaces are set explicitly because a recycled row may still be bold from an
        // unread comment.
        if (!listComment.isRead()) {
            commentRow.commentText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            commentRow.commentText.setTypeface(Typeface.DEFAULT);
        }

        // Delete is shown only for a comment flagged deletable that is not a rejected submission,
        // on a supported server, and outside both approvals screens. The else branch hides the
        // button again on recycled rows.
        if (listComment.getDeleteFlag() && listComment.getRejectedCommentText() == null && isServerVersionSupported() && !isFromApprovals && !isFromTimesheetApprovals) {
            commentRow.deleteButton.setVisibility(View.VISIBLE);
        } else {
            commentRow.deleteButton.setVisibility(View.GONE);
        }

        commentRow.durationText.setText(durationStr);

        return rowView;
    }
}
