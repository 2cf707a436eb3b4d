/*
 * Shows and edits the comment thread of one task, timesheet or approval item, keyed by
 * activityObjectId. initializeCachedActivityInstanceState fills the fields from a saved bundle or
 * the launching intent, then initializeActivityView wires the toolbar and input box and calls
 * refreshActivity. In demo mode or with no network, refreshActivity reads comments from pending
 * items or the local comment table; otherwise it requests them from one of four server endpoints,
 * and the response handler passes the body to populateComments, which rebuilds the list, the
 * adapter and the local table. Adds and deletes go to the server and refresh again on success, and
 * an offline add is queued as a pending item. commentsList is shared with the adapter, so wherever
 * the list object is replaced the adapter is rebuilt. The home button marks unread comments as
 * read and navigates back to the calling screen.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.TaskCommentAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.PendingItemDAO;
import com.oracle.pgbu.teammember.dao.TaskCommentDAO;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectSettingService;
import com.oracle.pgbu.teammember.model.TaskComment;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionsActivity extends TeamMemberActivity {

    private static final String TAG = "DiscussionsActivity";

    private EditText addCommentText;
    private ImageButton addCommentButton;
    /**
     * Created by initializeCommentsAdapter over commentsList; it stays null until the first
     * refresh finishes, so addComment relies on a refresh having completed first.
     */
    private TaskCommentAdapter adapter = null;
    private ListView discussionListView;
    /**
     * The list the adapter displays. populateComments and the offline branch of refreshActivity
     * may swap in a new list object, after which initializeCommentsAdapter must run again so the
     * adapter sees it.
     */
    private List<TaskComment> commentsList = new ArrayList<TaskComment>();
    /**
     * Key for every request URL, DAO read and write, and pending item in this screen.
     */
    private Long activityObjectId;
    private String projectId;
    /**
     * Kept as a string from the intent and parsed to a Long only where the pending-item DAO needs
     * it; a null or non-numeric value becomes null there.
     */
    private String assignmentObjectId;
    private boolean isFromApprovals = false;
    /**
     * Passed back to StatusApprovalsDetailsActivity on home navigation; "pending" is used when
     * neither the intent nor the saved state supplies a value.
     */
    private String isFrom = "pending";

    private boolean isTimeSheetComment;
    /**
     * Set only for plain task threads, meaning none of isTimeSheetComment, isFromApprovals or
     * isFromTimesheetApprovals is set; in those other modes it stays null.
     */
    private BaseTask task;
    private boolean isFromTimesheetApprovals = false;
    private String approvingAs = "";
    private String isFromTab = "";
    private String timesheetId = "";
    private String resourceId = "";
    private String lastReviewer = "";
    private String lastReviewedDate = "";
    private String totalHours = "";
    private String timesheetStatus = "";
    private String startDate = "";
    private String endDate = "";
    private String emailAddress = "";
    /**
     * Compared as a prefix of the system locale string, so "ar" and any value starting with "ar"
     * both match.
     */
    private static final String LOCALE_ARABIC = "ar";

    @Override
    protected void setView() {
        setContentView(R.layout.discussionsscreen);

    }

    private PendingItemDAO getPendingDAO() {
        return getApplicationFactory().getPendingItemDAO();
    }

    /**
     * Serialises every comment in order with toAddCommentJSON into one array; an empty list yields
     * an empty array.
     */
    private JSONArray getToBeUpdatedTaskCommentsJSON(List<TaskComment> commentList) {
        JSONArray comments = new JSONArray();
        Iterator<TaskComment> commentIterator = commentList.iterator();

        while (commentIterator.hasNext()) {
            TaskComment toBeUpdatedTaskComment = commentIterator.next();
            JSONObject newTaskCommentJSONObj = toBeUpdatedTaskComment
                    .toAddCommentJSON();
            comments.put(newTaskCommentJSONObj);
        }
        return comments;
    }

    /**
     * Builds a comment from the input box and appends it to commentsList. Online, it sends a PUT
     * and returns without notifying the adapter, so the screen is updated by the refresh in
     * AddCommentResponseHandler. Offline, it stores a pending item for later sync. In demo mode,
     * nothing leaves the device.
     */
    public void addComment(View view) {
        String addCommentTextValue = String.valueOf(addCommentText.getText());
        // A blank input does nothing, so the box is not cleared and no comment is created.
        if (CommonUtilities.isEmpty(addCommentTextValue))
            return;

        // Cleared before the request is sent; the TextWatcher then turns the button icon back off
        // and resets the dirty flag.
        addCommentText.setText("");
        BaseApplicationSettingService appSettingService = BaseApplicationSettingService.getInstance();

        TaskComment newTaskComment = new TaskComment();
        newTaskComment.setActivityObjectId(activityObjectId);
        newTaskComment.setCommentText(addCommentTextValue);
        newTaskComment.setCreateDate(new Date());
        newTaskComment.setCommentDate(new Date());
        newTaskComment.setCurrentServerTime(new Date());
        newTaskComment.setMinDuration(0);
        // With SSO enabled, no user or personal name is set locally and the fields are left for
        // the server to fill.
        if (!appSettingService.isSSOEnabled()) {
            newTaskComment.setPersonalName(appSettingService.getUsername());
            newTaskComment.setUserName(appSettingService.getUsername());
        }
        if (!isDemoModeLogin()) {
            commentsList.add(newTaskComment);
            if (NetworkUtils.networkAvailable()) {
                JSONObject newTaskCommentJSON = newTaskComment
                        .toAddCommentJSON();
                String jsonData = newTaskCommentJSON.toString();
                getRestRequestHandler().executeRequest(
                        RestRequest.newInstance(this,
                                new AddCommentResponseHandler(this),
                                RestRequest.REST_REQUEST_TYPE.PUT,
                                "/tasks/addcomment",
                                jsonData));
                return;
            } else {
                // The pending item holds two payloads: the new comment on its own, and the whole
                // current list, including this comment, as the data to be updated.
                JSONArray toBeUpdatedJSON = getToBeUpdatedTaskCommentsJSON(commentsList);
                Long assignmentObjectIdLong = null;
                // A parse failure is ignored, so the pending item is saved with a null assignment
                // id.
                try {
                    assignmentObjectIdLong = Long.parseLong(assignmentObjectId);
                } catch (Exception e) {

                }
                getPendingDAO().createPendingItem(activityObjectId.toString(),
                        assignmentObjectIdLong,
                        newTaskComment.toAddCommentJSON().toString(),
                        "Task", "Comment",
                        "Comment", toBeUpdatedJSON.toString(), null);
                Toast.makeText(context, R.string.comment_will_be_added_on_sync,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // A random id and a read flag stand in for the server's values, because demo comments
            // are never sent or stored.
            newTaskComment.setObjectId(new Random().nextLong());
            newTaskComment.setUserName("Demo User");
            newTaskComment.setPersonalName("Demo User");
            newTaskComment.setRead(true);
            commentsList.add(newTaskComment);
        }
        // Reached only by the offline and demo paths, because the online path returns above.
        adapter.notifyDataSetChanged();
    }

    /**
     * Recreates the adapter over the current commentsList object and scrolls to the newest entry.
     * With an empty list, both scroll calls receive position -1.
     */
    private void initializeCommentsAdapter() {
        discussionListView = (ListView) findViewById(R.id.listViewDiscussion);
        discussionListView.refreshDrawableState();
        adapter = new TaskCommentAdapter(this, commentsList, isFromApprovals, isFromTimesheetApprovals);

        discussionListView.setAdapter(adapter);
        discussionListView.setItemsCanFocus(true);
        discussionListView.smoothScrollToPosition(commentsList.size() - 1);
        discussionListView.setSelection(commentsList.size() - 1);
    }

    /**
     * The server response body is not used; refreshActivity fetches the whole thread again, which
     * also picks up the id the server assigned.
     */
    class AddCommentResponseHandler extends DefaultRestResponseHandler {
        public AddCommentResponseHandler(TeamMemberActivity activityObj) {
            super(activityObj);
        }

        @Override
        protected void onSuccess(RestResponse response) {
            refreshActivity();
        }
    }

    /**
     * Runs only after the server accepts the read marks, and only then updates local storage and
     * calls markActivityInitialized.
     */
    class MarkReadResponseHandler extends DefaultRestResponseHandler {
        public MarkReadResponseHandler(TeamMemberActivity activityObj) {
            super(activityObj);
        }

        @Override
        protected void onSuccess(RestResponse response) {
            getApplicationFactory().getTaskService().markTaskCommentsAsRead(activityObjectId);
            markActivityInitialized();
        }
    }

    /**
     * Flags each unread comment in memory and collects its read JSON. A request is sent only when
     * at least one comment changed and the app is not in demo mode. For example, 2 unread out of 5
     * sends an array of 2.
     */
    private void markUnreadCommentsAsRead() {
        JSONArray unreadCommentsJSON = new JSONArray();
        boolean isCommentMarkedAsRead = false;
        for (TaskComment comment : commentsList) {
            if (!comment.isRead()) {
                isCommentMarkedAsRead = true;
                comment.setRead(true);
                JSONObject jsonObject = comment.toReadCommentJSON();
                unreadCommentsJSON.put(jsonObject);
            }
        }
        if (isCommentMarkedAsRead && !isDemoModeLogin()) {
            RestRequest restRequest = RestRequest
                    .newInstance(this,
                            new MarkReadResponseHandler(this),
                            RestRequest.REST_REQUEST_TYPE.POST,
                            RestRelativeURL.TASK_COMMENTS_MARK_IS_READ
                                    .getRelativeURL(),
                            unreadCommentsJSON.toString());
            getRestRequestHandler().executeRequest(restRequest);
        }
    }

    /**
     * Every GET in refreshActivity uses this handler, so all four endpoints must return a JSON
     * array body that populateComments can parse.
     */
    class PopulateCommentsResponseHandler extends DefaultRestResponseHandler {
        public PopulateCommentsResponseHandler(TeamMemberActivity activityObj) {
            super(activityObj);
        }

        @Override
        protected void onSuccess(RestResponse response) {
            populateComments(response.getBody().toString());
        }
    }

    /**
     * Takes the local path in demo mode or when offline. Otherwise it sends one GET whose handler
     * completes the load asynchronously.
     */
    private void refreshActivity() {
        if (isDemoModeLogin() || !NetworkUtils.networkAvailable()) {
            HashMap<String, String> consolidatedTask = null;
            SQLiteDatabase database = null;
            // Any failure here is swallowed; consolidatedTask stays null and the DAO read below
            // is used.
            try {
                database = DAOUtil.getDatabase();
                Long assignmentId = null;
                try {
                    assignmentId = Long.parseLong(assignmentObjectId);
                } catch (Exception e) {
                }
                consolidatedTask = getPendingDAO()
                        .getConsolidatedJsonMap(activityObjectId.toString(), assignmentId, database);
            } catch (Exception e) {

            } finally {
                DAOUtil.close(database);
            }
            // A queued offline "Comment" entry takes priority over the stored comment table. Its
            // comments are appended to the current list, which is not cleared first.
            if (null != consolidatedTask && consolidatedTask.containsKey("Comment")) {
                String str = consolidatedTask.get("Comment");
                try {
                    JSONArray array = new JSONArray(str);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        TaskComment taskComment = new TaskComment(array.getJSONObject(i));
                        commentsList.add(taskComment);
                    }
                } catch (Exception e) {
                }
            } else {
                // The DAO result replaces the list object, and a null or empty result becomes a
                // fresh empty list so the adapter always has a list.
                commentsList = getTaskCommentDAO().read(activityObjectId);
                if (commentsList == null || commentsList.isEmpty()) {
                    commentsList = new ArrayList<>();
                }
            }
            initializeCommentsAdapter();
        } else {
            // The endpoint is picked in a fixed order. Timesheet approvals win regardless of
            // server version, and the approvals and timesheet endpoints otherwise apply only on a
            // server that passes the version check. For example, isFromApprovals on an older
            // server falls through to TASK_COMMENTS.
            if (isFromTimesheetApprovals) {
                RestRequest restRequest = RestRequest.newInstance(
                        this, new PopulateCommentsResponseHandler(
                                this),
                        RestRequest.REST_REQUEST_TYPE.GET,
                        RestRelativeURL.TASK_APPROVALS_COMMENTS
                                .getRelativeURL() + activityObjectId);
                getRestRequestHandler().executeRequest(restRequest);
            } else if (isFromApprovals && ServerVersionInfo.isServerVersionAbove23And4()) {
                RestRequest restRequest = RestRequest.newInstance(
                        this, new PopulateCommentsResponseHandler(
                                this),
                        RestRequest.REST_REQUEST_TYPE.GET,
                        RestRelativeURL.TASK_STATUS_UPDATES_COMMENTS
                                .getRelativeURL() + activityObjectId);
                getRestRequestHandler().executeRequest(restRequest);
            } else if (isTimeSheetComment && ServerVersionInfo.isServerVersionAbove23And4()) {
                RestRequest restRequest = RestRequest.newInstance(
                        this, new PopulateCommentsResponseHandler(
                                this),
                        RestRequest.REST_REQUEST_TYPE.GET,
                        RestRelativeURL.TASK_TIMESHEET_COMMENTS
                                .getRelativeURL() + activityObjectId);
                getRestRequestHandler().executeRequest(restRequest);
            } else {
                RestRequest restRequest = RestRequest.newInstance(
                        this, new PopulateCommentsResponseHandler(
                                this),
                        RestRequest.REST_REQUEST_TYPE.GET,
                        RestRelativeURL.TASK_COMMENTS
                                .getRelativeURL() + activityObjectId);
                getRestRequestHandler().executeRequest(restRequest);
            }
        }
    }

    /**
     * Mirrors the send button horizontally (scaleX -1) so its icon points the other way in a
     * right-to-left layout.
     */
    private void setUIElementsForArabic() {
        addCommentButton = (ImageButton) findViewById(R.id.discussionsAddCommentButton);
        addCommentButton.setScaleX(-1);
    }

    /**
     * Runs after the state fields are filled, because the lock check needs projectId and the
     * approval flags, and refreshActivity needs activityObjectId.
     */
    @Override
    protected void initializeActivityView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(
                R.string.app_name);
        ProjectSettingService projectSettingService = getApplicationFactory().getProjectSettingService();

        // Approval screens skip the project lock check, so they keep the comment input even for a
        // locked project.
        if (!isFromApprovals && !isFromTimesheetApprovals) {
            if (projectSettingService.load(projectId).projectLocked()) {
                findViewById(R.id.commentCreateLayout).setVisibility(View.GONE);
            }
        }

        String locale = Resources.getSystem().getConfiguration().locale.toString();
        if (locale.startsWith(LOCALE_ARABIC)) {
            setUIElementsForArabic();
        }
        addCommentText = (EditText) findViewById(R.id.discussionscreenAddComment);
        addCommentButton = (ImageButton) findViewById(R.id.discussionsAddCommentButton);
        addCommentText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing to do here
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty box enables the button icon and marks the screen dirty. Emptying the
                // box reverses both, resetting the flag only if it was set.
                if (s.length() > 0) {
                    addCommentButton.setImageResource(R.drawable.comment_enabled);
                    markActivityDirty();
                } else {
                    addCommentButton.setImageResource(R.drawable.comment_icon);
                    if (isActivityDirty())resetDirtyActivityFlag();
                }
            }
        });

        refreshActivity();
    }

    /**
     * Saves the ids, flags, timesheet details and the unsent draft text. task is not saved, and
     * the timesheet status key is spelt "timsheetStatus", which the restore and the outgoing
     * intent must match.
     */
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("projectId", projectId);
        savedInstanceState.putLong("activityObjectId", activityObjectId);
        savedInstanceState.putString("assignmentObjectId", assignmentObjectId);
        EditText newCommentText = (EditText) this
                .findViewById(R.id.discussionscreenAddComment);
        savedInstanceState.putString("newlyAddedComment",
                newCommentText.getText() + "");
        savedInstanceState.putBoolean("isFromApprovals", isFromApprovals);
        savedInstanceState.putString("isFrom", isFrom);
        savedInstanceState.putBoolean("isTimesheetComment", isTimeSheetComment);
        savedInstanceState.putBoolean("isFromTimesheetApprovals", isFromTimesheetApprovals);
        savedInstanceState.putString("approvingAs", approvingAs);
        savedInstanceState.putString("isFromTab", isFromTab);
        savedInstanceState.putString("timesheetId", timesheetId);
        savedInstanceState.putString("resourceId", resourceId);

        savedInstanceState.putString("lastReviewer", lastReviewer);
        savedInstanceState.putString("lastReviewedDate", lastReviewedDate);
        savedInstanceState.putString("totalHours", totalHours);
        savedInstanceState.putString("timsheetStatus", timesheetStatus);

        savedInstanceState.putString("startDate", startDate);
        savedInstanceState.putString("endDate", endDate);
        savedInstanceState.putString("emailAddress", emailAddress);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * With a cached bundle, most fields come from it and fall back to their current values.
     * startDate, endDate and emailAddress are still read from the intent in both branches.
     */
    protected void initializeCachedActivityInstanceState() {
        Bundle savedState = this.getCachedActivityInstanceState();
        if (savedState != null) {
            // task is not part of the saved state, so for plain task threads it is read again
            // from the intent extras.
            activityObjectId = savedState.getLong("activityObjectId");
            // Only this flag falls back to the field's value when absent from the bundle, whereas
            // the fresh-launch branch below defaults it to false.
            isTimeSheetComment = savedState.getBoolean("isTimesheetComment", isTimeSheetComment);
            projectId = savedState.getString("projectId");
            assignmentObjectId = savedState.getString("assignmentObjectId", null);
            isFromApprovals = savedState.getBoolean("isFromApprovals", isFromApprovals);
            isFrom = savedState.getString("isFrom", isFrom);
            isFromTimesheetApprovals = savedState.getBoolean("isFromTimesheetApprovals", isFromTimesheetApprovals);
            approvingAs = savedState.getString("approvingAs", approvingAs);
            isFromTab = savedState.getString("isFromTab", isFromTab);
            timesheetId = savedState.getString("timesheetId", timesheetId);
            resourceId = savedState.getString("resourceId", resourceId);

            lastReviewer = savedState.getString("lastReviewer", lastReviewer);
            lastReviewedDate = savedState.getString("lastReviewedDate", lastReviewedDate);
            totalHours = savedState.getString("totalHours", totalHours);
            timesheetStatus = savedState.getString("timsheetStatus", timesheetStatus);
            if (!isTimeSheetComment && !isFromApprovals && !isFromTimesheetApprovals) {
                task = (BaseTask) this.intent.getExtras().getSerializable("task");
            }

            startDate = this.intent.getExtras().getString("startDate", startDate);
            endDate = this.intent.getExtras().getString("endDate", endDate);
            emailAddress = this.intent.getExtras().getString("emailAddress", emailAddress);
        } else {
            activityObjectId = this.intent.getExtras().getLong(
                    "activityObjectId");
            assignmentObjectId = this.intent.getExtras().getString("assignmentObjectId", null);
            System.out.println(" received assignmentObjectId :: " + assignmentObjectId);
            projectId = this.intent.getExtras().getString("projectId");
            isTimeSheetComment = this.intent.getBooleanExtra("isTimesheetComment", false);
            isFromApprovals =
                    this.intent.getExtras().getBoolean("isFromApprovals",
                            isFromApprovals);
            isFrom =
                    this.intent.getExtras().getString("isFrom",
                            isFrom);
            isFromTimesheetApprovals =
                    this.intent.getExtras().getBoolean("isFromTimesheetApprovals",
                            isFromTimesheetApprovals);
            approvingAs = this.intent.getExtras().getString("approvingAs",
                    approvingAs);
            isFromTab = this.intent.getExtras().getString("isFromTab",
                    isFromTab);
            timesheetId = this.intent.getExtras().getString("timesheetId",
                    timesheetId);
            resourceId = this.intent.getExtras().getString("resourceId",
                    resourceId);

            lastReviewer = this.intent.getExtras().getString("lastReviewer",
                    lastReviewer);
            lastReviewedDate = this.intent.getExtras().getString("lastReviewedDate",
                    lastReviewedDate);
            totalHours = this.intent.getExtras().getString("totalHours",
                    totalHours);
            timesheetStatus = this.intent.getExtras().getString("timsheetStatus",
                    timesheetStatus);

            startDate = this.intent.getExtras().getString("startDate", startDate);
            endDate = this.intent.getExtras().getString("endDate", endDate);
            emailAddress = this.intent.getExtras().getString("emailAddress", emailAddress);

            // The task extra is read only for plain task threads; the other modes leave task null.
            if (isTimeSheetComment || isFromApprovals || isFromTimesheetApprovals) {

            } else {
                task = (BaseTask) this.intent.getExtras().getSerializable("task");
            }
        }
    }

    /**
     * Replaces the thread with the server's array, mirrors it into task for non-timesheet threads,
     * rebuilds the adapter, rewrites the local table, then restores any saved draft. If the body
     * does not parse, the list keeps its previous contents, but the adapter and table steps still
     * run with it.
     */
    public void populateComments(String commentsData) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(commentsData);
            if (jsonArray.length() > 0) {
                // An empty list gets a new list object sized to the response, and a non-empty one
                // is cleared in place; either way initializeCommentsAdapter below rebinds the
                // adapter.
                if (commentsList.isEmpty()) {
                    commentsList = new ArrayList<TaskComment>(jsonArray.length());
                } else {
                    commentsList.clear();
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    TaskComment taskComment = new TaskComment(
                            jsonArray.getJSONObject(i));
                    commentsList.add(taskComment);
                }
            } else {
                commentsList.clear();
            }

            if (!isTimeSheetComment) {
                if (task != null) {
                    task.setComments(commentsList);
                }
            }
        } catch (JSONException e) {
            // Do nothing
        }
        initializeCommentsAdapter();
        SQLiteDatabase database = null;

        // The delete of this activity's rows and the insert of the new list share one transaction.
        // The transaction is committed only when create returns true; otherwise ending it rolls
        // back the delete, so the old rows remain.
        try {
            database = DAOUtil.getDatabase();
            database.beginTransactionNonExclusive();
            getTaskCommentDAO().delete(activityObjectId, database);
            if (getTaskCommentDAO().create(commentsList, database)) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // Do nothing
        } finally {
            DAOUtil.endTransactionAndClose(database);
        }
        // Restores the draft only on this server-load path, because the offline branch of
        // refreshActivity never calls populateComments.
        Bundle savedState = this.getCachedActivityInstanceState();

        if ((null != savedState)) {
            if (savedState.containsKey("newlyAddedComment")) {
                String commentString = savedState.getString("newlyAddedComment");
                EditText commentText = (EditText) findViewById(R.id.discussionscreenAddComment);
                commentText.setText(commentString);
            }
        }
    }

    private TaskCommentDAO getTaskCommentDAO() {
        return getApplicationFactory().getTaskCommentDAO();
    }

    /**
     * Called from a row's delete control. The row is found as the grandparent of the clicked view
     * and mapped to its list position, which assumes that exact view nesting. Without a network it
     * does nothing.
     */
    public void deleteComment(View parent) {
        if (NetworkUtils.networkAvailable()) {
            View layout = (View) parent.getParent();
            ListView listview = (ListView) layout.getParent();
            int position = listview.getPositionForView(layout);
            final TaskComment comment = commentsList.get(position);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage(R.string.confirm_comment_delete);

            JSONArray commentsJSON = new JSONArray();
            JSONObject jsonObject = comment
                    .toDeleteCommentJSON();
            commentsJSON.put(jsonObject);
            // The request is built before the dialog is shown but is sent only from the positive
            // button; cancel just dismisses the dialog.
            final RestRequest deleteRequest = RestRequest
                    .newInstance(this,
                            new DeleteCommentResponseHandler(this),
                            RestRequest.REST_REQUEST_TYPE.POST,
                            RestRelativeURL.DELETE_COMMENT.getRelativeURL(),
                            commentsJSON.toString());
            builder.setPositiveButton(R.string.delete,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            getRestRequestHandler().executeRequest(deleteRequest);

                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The response body is not read; success reloads the whole thread through refreshActivity.
     */
    class DeleteCommentResponseHandler extends DefaultRestResponseHandler {
        public DeleteCommentResponseHandler(TeamMemberActivity changeStatusActivity) {
            super(changeStatusActivity);
        }

        @Override
        protected void onSuccess(RestResponse response) {
            refreshActivity();
        }
    }

    private RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Read marks are sent first, then the result intent carries task back to the caller,
            // which is null in timesheet and approval modes.
            case android.R.id.home:
                markUnreadCommentsAsRead();

                intent = new Intent();
                // set back the result always.
                if (isTimeSheetComment || isFromApprovals || isFromTimesheetApprovals) {

                } else {
                    task.setComments(commentsList);
                }
                intent.putExtra("task", task);

                setResult(RESULT_OK, intent);
                if (isFromApprovals) {
                    // CLEAR_TOP brings back an existing details screen rather than stacking a new
                    // one, and onBackPressed then closes this screen.
                    Intent myIntent = new Intent(this, StatusApprovalsDetailsActivity.class);
                    myIntent.putExtra("isFrom", isFrom);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                    onBackPressed();
                } else if (isFromTimesheetApprovals) {
                    // Every timesheet detail extra is forwarded so the details screen can rebuild
                    // its view. Unlike the approvals branch, this one does not call onBackPressed.
                    Intent myIntent
                            = new Intent(this, ApprovalsTimesheetDetailsActivity.class);
                    myIntent.putExtra("approvingAs", approvingAs);
                    myIntent.putExtra("isFromTab", isFromTab);
                    myIntent.putExtra("timesheetId", timesheetId);
                    myIntent.putExtra("resourceId", resourceId);
                    myIntent.putExtra("lastReviewer", lastReviewer);
                    myIntent.putExtra("lastReviewedDate", lastReviewedDate);
                    myIntent.putExtra("totalHours", totalHours);
                    myIntent.putExtra("timsheetStatus", timesheetStatus);
                    myIntent.putExtra("startDate", startDate);
                    myIntent.putExtra("endDate", endDate);
                    myIntent.putExtra("emailAddress", emailAddress);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                } else {
                    onBackPressed();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
