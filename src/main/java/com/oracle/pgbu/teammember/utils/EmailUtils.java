package com.oracle.pgbu.teammember.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Email Utils class for initiating a default mail application to send assignment details by a user.
 * The message body starts with the project, the WBS and the activity of the task.
 */
public class EmailUtils {
    /**
     * Method to add attachment to email
     *
     * @param email   Email intent
     * @param photoUri Uri of the photo attached to activity update
     */
    private static void addAttachment(final Intent email, final Uri photoUri) {
        // A null photo leaves the intent without an EXTRA_STREAM extra, so the mail opens with no
        // attachment.
        if (photoUri != null) {
            email.putExtra(Intent.EXTRA_STREAM, photoUri);
        }
    }

    /**
     * Method to add multiple attachments to email
     *
     * @param email     Email intent
     * @param photoUris uris of the photos attached to activity update
     */
    private static void addAttachments(final Intent email, final Uri[] photoUris) {
        if (photoUris != null && photoUris.length > 0) {
            // putParcelableArrayListExtra needs an ArrayList, so the array is copied into one. A
            // null or empty array adds no stream extra at all.
            final ArrayList value = new ArrayList<>(Arrays.asList(photoUris));
            email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, value);
        }
    }

    /**
     * Add the string to the body of the email
     *
     * @param email the email to add the body to
     * @param body  the body of the email
     */
    private static void addBody(final Intent email, final String body) {
        // Each call replaces the whole EXTRA_TEXT rather than appending to it. Callers that extend
        // the template therefore read the current text back first. A null or empty body leaves the
        // existing text in place.
        if (body != null && !body.isEmpty()) {
            email.putExtra(Intent.EXTRA_TEXT, body);
        }
    }

    /**
     * Add the recipients to the email
     *
     * @param email the email to add the recipients to
     * @param to    the email of the person receiving the email
     * @param cc    (optional) the email of the person using carbon-copy
     * @param bcc   (optional) the email of the person using blind-carbon-copy
     */
    private static void addRecipients(final Intent email, final String[] to, final String[] cc, final String[] bcc) {
        // Each recipient list is set only when it has at least one address. Null or empty arrays
        // leave that extra absent, and the user fills it in the mail app.
        if (to != null && to.length != 0) {
            email.putExtra(Intent.EXTRA_EMAIL, to);
        }

        if (cc != null && cc.length != 0) {
            email.putExtra(Intent.EXTRA_CC, cc);
        }

        if (bcc != null && bcc.length != 0) {
            email.putExtra(Intent.EXTRA_BCC, bcc);
        }
    }

    /**
     * Add the string to the subject of the email
     *
     * @param email   the email to add the subject to
     * @param subject the subject of the email
     */
    private static void addSubject(final Intent email, final String subject) {
        if (subject != null && !subject.isEmpty()) {
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
    }

    /**
     * Method to initiate approval workflow for a selected activity
     *
     * @param activity         The activity launching the email intent
     * @param detailsModel     the details of the activity to approve
     * @param to               the recipients for the email
     * @param requestCode      The request code, can be null
     * @param downloadActivity if false, the launching activity is finished
     */
    public static void approvalsEmailTask(final Activity activity, final ApprovalsDetailsFinalModel detailsModel, final String[] to, Integer requestCode, Boolean downloadActivity) {
        // The order matters. The template headline must be stored before EXTRA_TEXT is read back
        // below, because the final addBody replaces the text with headline plus table.
        final Intent email = createEmailWithAttachment();
        initEmailWithStandardFlags(email);
        addRecipients(email, to, null, null);
        addSubject(email, detailsModel.getActivityId() + " - " + detailsModel.getActivityName());
        initEmailWithTemplateMessageApprovalsBody(email, activity, detailsModel);

        StringBuilder emailbody;
        emailbody = new StringBuilder().append(email.getStringExtra(Intent.EXTRA_TEXT));

        // With no updated items, the table still has its header row and nothing else.
        int size = detailsModel.getUpdateListItems().size();
        String start = "<!DOCTYPE html><html><head>" +
                "<style>" +
                "table, th, td{" +
                " border: 1px solid black;" +
                " border-collapse: collapse;" +
                " font-family: Calibri;" +
                " padding: 5px;" +
                " font-size: 11px;" +
                " text-align: center;" +
                "table-layout: auto;" +
                "}" +
                "p, li{" +
                " font-family : Calibri;" +
                " font-size: 11px;" +
                "}" +
                "</style>" +
                "</head>" +
                "<body>" +
                "<table>" +
                "<tr><th>" + "Changed Field" + "</th><th>" + "Old Value" + "</th><th>" + "New Value" + "</th></tr>";
        if (size > 0) {
            // Each pass adds one row of name, old value and new value.
            for (int i = 0; i < detailsModel.getUpdateListItems().size(); i++) {
                start = start + "<tr><td>" + detailsModel.getUpdateListItems().get(i).getUpdatedItemName() + "</td><td>"
                        + detailsModel.getUpdateListItems().get(i).getUpdatedItemOldValue()
                        + "</td><td>" + detailsModel.getUpdateListItems().get(i).getUpdatedItemNewValue() + "</td></tr>";
            }
        }

        // The final body is the approvals headline, then the HTML style block and the table.
        String tableEnd = start + "</table>";
        String body = emailbody.append(tableEnd).toString();
        addBody(email, body);
        // The launching activity is finished right after the chooser starts, unless
        // downloadActivity is true.
        sendApprovalsEmail(email, activity, requestCode, downloadActivity);
    }

    /**
     * Creates an Email Intent
     *
     * @return Properly formated intent for email without any attachments
     */
    private static Intent createEmail() {
        return new Intent(Intent.ACTION_SENDTO);
    }

    /**
     * Creates an Email Intent
     *
     * @return Properly formated intent for email with attachment
     */
    private static Intent createEmailWithAttachment() {
        // ACTION_SEND is used for every mail here, even without an attachment, so an EXTRA_STREAM
        // can be added when needed.
        return new Intent(Intent.ACTION_SEND);
    }

    private static Intent createEmailWithMultipleAttachments() {
        return new Intent(Intent.ACTION_SEND_MULTIPLE);
    }

    /**
     * Method to send just the photo
     *
     * @param activity    The activity launching the email intent
     * @param task        The activity the photo belongs to
     * @param photoUri    uri of the photo attached to activity update (optional)
     * @param requestCode The request code, can be null
     */
    public static void emailPhoto(final Activity activity, final BaseTask task, final Uri photoUri, Integer requestCode) {
        // No recipients are set, so the user chooses them in the mail app.
        final Intent email = createEmailWithAttachment();
        initEmailWithStandardFlags(email);
        addSubject(email, task.getActivityId() + " - " + task.getActivityName());

        initEmailWithTemplateMessageBody(email, activity, task);
        addAttachment(email, photoUri);

        send(email, activity, requestCode);
    }
    /**
     * Method to initiate mail for a selected activity
     *
     * @param activity    The activity launching the email intent
     * @param task The activity you want to email
     * @param to          the recipients for the email
     */
    public static void emailRelatedTask(final Activity activity, final RelatedTask task, final String[] to) {
        // A null request code makes send use startActivity, so no result comes back to the caller.
        emailRelatedTask(activity, task, to, null);
    }

    /**
     * Method to initiate mail for a selected activity
     *
     * @param activity The activity launching the email intent
     * @param task     The activity you want to email
     * @param to       the recipients for the email
     */
    public static void emailTask(final Activity activity, final BaseTask task, final String[] to) {
        emailTask(activity, task, to, null);
    }

    /**
     * Method to initiate timesheet approval mail
     *
     * @param activity The activity launching the email intent
     */
    public static void emailTimesheetApprovalsTask(final Activity activity, final String[] to, final String Status, final String UserName, final String WeekEndingDate, Integer requestCode, Boolean downloadActivity) {
        // Status must not be null, because it is compared with equals. The active, reactivated and
        // not-started statuses get the approvals subject, and reject gets the reject subject. Any
        // other status gets the request-approvals subject.
        final Intent email = createEmailWithAttachment();
        initEmailWithStandardFlags(email);
        addRecipients(email, to, null, null);
        if (Status.equals("TS_ReActive") || Status.equals("TS_Active") || Status.equals("TS_NotStarted") || Status.equals("TS_ReActive")) {
            addSubject(email, activity.getText(R.string.approvals_email_subject_line) + " " + UserName + " - " + WeekEndingDate);
        } else if (Status.equals("TS_Reject")) {
            addSubject(email, activity.getText(R.string.reject) + " " + UserName + " - " + WeekEndingDate);
        } else {
            addSubject(email, activity.getText(R.string.approvals_request_approvals_subject_line) + " " + UserName + " - " + WeekEndingDate);
        }

        // For statuses other than the active ones and reject, the body stays empty. addBody then
        // skips it, and the mail carries no EXTRA_TEXT.
        StringBuilder body = new StringBuilder();
        if (Status.equals("TS_ReActive") || Status.equals("TS_Active") || Status.equals("TS_NotStarted") || Status.equals("TS_ReActive")) {
            body.append(activity.getText(R.string.approvals_email_body)).append("</br>").append(activity.getText(R.string.approvals_quote_line));
        } else if (Status.equals("TS_Reject")) {
            body.append(activity.getText(R.string.reject_email_template)).append("</br>").append(activity.getText(R.string.approvals_quote_line));
        }
        addBody(email, body.toString());
        send(email, activity, requestCode);
    }

    protected static ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getApplicationFactory();
    }

    private static FeatureManager getFeatureManager() {
        return getApplicationFactory().getFeatureManager();
    }

    /**
     * Initiates the email with standard flags
     *
     * @param email the email intent
     */
    private static void initEmailWithStandardFlags(final Intent email) {
        // The second setType replaces the first, so the final type is
        // vnd.android.cursor.item/email. Under Intent.setType, setting a type also clears the
        // mailto data set just before it.
        email.setData(Uri.parse("mailto:"));
        email.setType("text/html");
        email.setType("vnd.android.cursor.item/email");
        // NEW_TASK lets the chooser start as a new task.
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Appends approvals request body template to email
     *
     * @param email        the email to initialize
     * @param activity     the activity to initialize with
     * @param detailsModel the details of the activity to approve
     */
    private static void initEmailWithTemplateMessageApprovalsBody(final Intent email, final Activity activity, final ApprovalsDetailsFinalModel detailsModel) {
        // This body is HTML, so lines are separated with "</br>". It ends with a break so the
        // update table starts on its own line.
        StringBuilder headline = new StringBuilder();
        headline.append(activity.getText(R.string.crm_project_id)).append(" : ").append(detailsModel.getProjectId()).append("</br>")
                .append(activity.getText(R.string.common_project_name_label)).append(" : ").append(detailsModel.getProjectName())
                .append("</br>").append(activity.getText(R.string.wbs_name)).append(" : ").append(detailsModel.getWbsName()).append("</br>")
                .append(activity.getText(R.string.assignment_module_name)).append(" : ").append(detailsModel.getActivityId())
                .append(" - ").append(detailsModel.getActivityName()).append("</br>").append(activity.getText(R.string.approvals_request_body)).append("</br>");
        addBody(email, headline.toString());
    }

    /**
     * Appends body template to task
     *
     * @param email    the email to initialize
     * @param activity the activity to initialize with
     * @param task     the task to initialize with
     */
    private static void initEmailWithTemplateMessageBody(final Intent email, final Activity activity, final BaseTask task) {
        // This template is plain text, with lines separated by '\n'.
        final StringBuilder headline = new StringBuilder();

        // The project id appears only when the user setting is on and the server feature is
        // supported. Otherwise only the project name is shown. The settings service must be a
        // BaseApplicationSettingService for the cast to succeed.
        if (((BaseApplicationSettingService) TeamMemberApplication.getApplicationFactory().getApplicationSettingsService()).displayProjectId() && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            headline.append(activity.getText(R.string.common_project_label));
            headline.append(" : ");
            headline.append(task.getProjectId() + " - " + task.getProjectName());
        } else {
            headline.append(activity.getText(R.string.common_project_label));
            headline.append(" : ");
            headline.append(task.getProjectName());
        }
        headline.append('\n')
                .append(activity.getText(R.string.wbs_name)).append(" : ").append(task.getWbsName()).append('\n')
                .append(activity.getText(R.string.assignment_module_name)).append(" : ")
                .append(task.getActivityId()).append(" - ").append(task.getActivityName());
        addBody(email, headline.toString());
    }

    /**
     * Appends body template to task
     *
     * @param email       the email to initialize
     * @param activity    the activity to initialize with
     * @param relatedTask the task to initialize with
     */
    private static void initEmailWithTemplateMessageBodyForRelatedTask(final Intent email, final Activity activity, final RelatedTask relatedTask) {
        StringBuilder headline = new StringBuilder();

        if (((BaseApplicationSettingService) TeamMemberApplication.getApplicationFactory().getApplicationSettingsService()).displayProjectId() && getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            headline.append(activity.getText(R.string.common_project_label));
            headline.append(" : ");
            headline.append(relatedTask.getProjectId() + " - " + relatedTask.getProjectName());
        } else {
            headline.append(activity.getText(R.string.common_project_label));
            headline.append(" : ");
            headline.append(relatedTask.getProjectName());
        }
        headline.append('\n')
                .append(activity.getText(R.string.wbs_name)).append(" : ").append(relatedTask.getWbsName()).append('\n')
                .append(activity.getText(R.string.assignment_module_name)).append(" : ")
                .append(relatedTask.getActivityId()).append(" - ").append(relatedTask.getActivityName());
        addBody(email, headline.toString());
    }

    /**
     * Opens a chooser for the email; if a request code is used, expects the caller to manage the result
     *
     * @param email       the email intent
     * @param activity    the activity to initialize
     * @param requestCode the request code for identifying event
     */
    private static void send(final Intent email, final Activity activity, Integer requestCode) {
        // A non-null request code makes the caller's onActivityResult receive the chooser result.
        if (requestCode != null) {
            activity.startActivityForResult(Intent.createChooser(email, activity.getText(R.string.email_chooser)), requestCode);
        } else {
            activity.startActivity(Intent.createChooser(email, activity.getText(R.string.email_chooser)));
        }
    }

    /**
     * Opens a chooser for the email; if a request code is used, expects the caller to manage the result
     *
     * @param email            the email intent
     * @param activity         the activity to initialize
     * @param requestCode      the request code for identifying event
     * @param downloadActivity if false, the launching activity is finished
     */
    private static void sendApprovalsEmail(final Intent email, final Activity activity, Integer requestCode, Boolean downloadActivity) {
        if (requestCode != null) {
            activity.startActivityForResult(Intent.createChooser(email, activity.getText(R.string.email_chooser)), requestCode);
        } else {
            activity.startActivity(Intent.createChooser(email, activity.getText(R.string.email_chooser)));
        }
        // downloadActivity must not be null, since unboxing a null Boolean throws. The finish
        // happens as soon as the chooser is started, not after the mail is sent.
        if (!downloadActivity) {
            activity.finish();
        }
    }

    /**
     * Method to initiate mail for a selected activity
     *
     * @param activity    The activity launching the email intent
     * @param relatedTask The related activity you want to email
     * @param to          the recipients for the email
     * @param requestCode The request code, can be null
     */
    public static void emailRelatedTask(final Activity activity, final RelatedTask relatedTask, final String[] to, Integer requestCode) {
        final Intent email = createEmailWithAttachment();
        initEmailWithStandardFlags(email);
        addRecipients(email, to, null, null);
        addSubject(email, relatedTask.getActivityId() + " - " + relatedTask.getActivityName());
        initEmailWithTemplateMessageBodyForRelatedTask(email, activity, relatedTask);
        // The template text is read back and stored again unchanged.
        String emailBody = email.getStringExtra(Intent.EXTRA_TEXT);
        addBody(email, "" + emailBody);
        send(email, activity, requestCode);
    }

    /**
     * Method to initiate mail for a selected activity
     *
     * @param activity    The activity launching the email intent
     * @param task The activity you want to email
     * @param to          the recipients for the email
     * @param requestCode The request code, can be null
     */
    public static void emailTask(final Activity activity, final BaseTask task, final String[] to, Integer requestCode) {
        final Intent email = createEmailWithAttachment();
        initEmailWithStandardFlags(email);
        addRecipients(email, to, null, null);
        addSubject(email, task.getActivityId() + " - " + task.getActivityName());
        initEmailWithTemplateMessageBody(email, activity, task);
        // The task's codes/UDF string is appended after the template headline. It has to be read
        // first because addBody overwrites EXTRA_TEXT.
        String emailBody = email.getStringExtra(Intent.EXTRA_TEXT);
        addBody(email, emailBody + task.getCodesUDFString());
        send(email, activity, requestCode);
    }

    /**
     * This overload passes a null request code, so the chooser is started without expecting a
     * result.
     */
    public static void approvalsEmailTask(final Activity activity, final ApprovalsDetailsFinalModel approvalsModel, final String[] to, Boolean downloadActivity) {
        approvalsEmailTask(activity, approvalsModel, to, null, downloadActivity);
    }
}
