/*
 * Previews a video given as the intent's URI, lets the user rename it, copies it through TrimTask
 * to a new file beside the source, then either emails or uploads the result. onCreate resolves a
 * file-system path through a MediaStore query and starts playback. The button runs done once per
 * press cycle, guarded by isInProgress. done hands source and destination URIs to TrimTask, whose
 * callback setOnItemTrim picks emailPhoto or attachFile by the isSend extra. attachFile covers
 * demo mode, offline queueing and an optional server check before checkContentRepository reads the
 * file and POSTs it. Both response handlers report through the one notificationId.
 */
package com.oracle.pgbu.teammember.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v1610.V1610FeatureManager;
import com.oracle.pgbu.teammember.providers.FileProvider;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.trim.TrimTask;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.EmailUtils;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.NotificationUtils;
import com.oracle.pgbu.teammember.views.CustomVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;

public class VideoUploadActivity extends TeamMemberActivity implements RestRequester, TrimTask.OnItemTrim {

    private static final int IMAGE_MAX_SIZE = 1024;
    private static final String TAG = "EditPhotoActivity";
    /**
     * Intent extra keys read in onCreate: the boolean picks the email path and the send icon, and
     * the serialized task supplies ids for the upload URL, pending queue and notifications.
     */
    private static final String IS_SEND_FLAG = "is_send";
    private static final String TASK_FLAG = "task";
    private CustomVideoView vidPreview;
    private ImageView btnUpload;
    private ProgressBar progressBar;

    private boolean isSend;

    private EditText renameEditTxt;

    /**
     * Source URI from the intent; its scheme decides in done whether the trim source is the
     * resolved path or this URI itself.
     */
    private Uri mFileUri;

    private BaseTask task;

    /**
     * Re-entry guard: set on button press and cleared when done aborts, when the trim callback
     * arrives, and after emailing.
     */
    private boolean isInProgress;
    /**
     * Path from the MediaStore DATA column; it stays null when the lookup fails, and done then
     * refuses to run.
     */
    private String filePath = null;

    /**
     * Starts as "video.mp4" in onCreate and is replaced in done by the typed name plus ".mp4".
     */
    private String fileName;

    /**
     * The cast binds before the division, so the millisecond count is first truncated to int and
     * then divided by 100; the same id labels the progress notification, the result notification
     * and every cancel call.
     */
    int notificationId = (int) System.currentTimeMillis() / 100;

    /**
     * Delivers the trimmed file: demo mode only reports success, online mode uploads, and offline
     * mode queues the file for later.
     */
    public void attachFile(Uri mSendFileUri) {
        // Demo mode makes no request; if the path cannot be read, the toast shows an empty name.
        if (this.isDemoModeLogin()) {
            String fileName = "";
            try {
                String mfilePath = mSendFileUri.getPath();
                File fileToSend = new File(mfilePath);
                fileName = fileToSend.getName();
            } catch (Exception e) {
            }
            Toast.makeText(context, MessageFormat.format(context.getString(R.string.file_uploaded_successfully), fileName), Toast.LENGTH_LONG).show();
            VideoUploadActivity.this.finish();
        } else {
            // Shows the progress notification first, so the later cancel or notify calls on the
            // same id replace it.
            if (NetworkUtils.networkAvailable()) {
                NotificationUtils.showNotification(this, notificationId);

                if (TeamMemberApplication.getAppFactory().getFeatureManager().supports(V1610FeatureManager.V1610SupportedFeature.PHOTO_EDIT)) {
                    //RestrequestHandler for content repository
                    RestRequest contentRepoCheckRequest = RestRequest.newInstance(this, new ContentRepoCheckHandler(mSendFileUri), RestRequest.REST_REQUEST_TYPE.GET,
                            RestRelativeURL.CHECK_CONTENT_REPO.getRelativeURL());
                    // The reply is handled by ContentRepoCheckHandler, which starts the upload
                    // only when the server answers "true".
                    getRestRequestHandler().executeRequest(contentRepoCheckRequest);
                } else {
                    checkContentRepository(mSendFileUri, false);
                }
                //Finish and go back to the previous screen
                VideoUploadActivity.this.finish();
            } else {
                Toast.makeText(VideoUploadActivity.this, getString(R.string.offline_message_uploaddoc), Toast.LENGTH_LONG).show();
                // Offline, the file path is stored with the task's activity id, assignment id and
                // name as a pending item.
                CommonUtilities.addDocToPendingItem(mSendFileUri.getPath(), task.getActivityObjectId().toString(), task.getAssignmentObjectId(), task.getActivityName());
                VideoUploadActivity.this.finish();
            }
        }
    }

    /**
     * Reads the whole file into memory, then, if the network is up and isEmail is false, POSTs it.
     * With isEmail true it only cancels the notification, toasts success and returns RESULT_OK.
     * Offline, it cancels and toasts the offline message.
     */
    private void checkContentRepository(Uri uri, boolean isEmail) {

        String taskObjectId = task.getActivityObjectId().toString();
        // For an activity object id of 42 the target becomes the upload path followed by "/42".
        String documentUploadURL = RestRelativeURL.UPLOAD_DOCUMENTS.getRelativeURL() + "/" + taskObjectId;

        NotificationManager uploadNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            String mfilePath = uri.getPath();
            File fileToSend = new File(mfilePath);
            String fileName = fileToSend.getName();

            byte[] bytes;
            try (FileInputStream fis = new FileInputStream(fileToSend)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Copies in 20480-byte chunks (5 × 4096) until read returns -1, so the whole video
                // must fit in the byte array.
                byte[] buf = new byte[5 * 4096];
                for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                    //Writes len bytes from the specified byte array starting at offset off to this byte array output stream.
                    bos.write(buf, 0, readNum);
                }
                bytes = bos.toByteArray();
            }

            if (NetworkUtils.networkAvailable()) {
                if (!isEmail) {
                    RestRequest uploadRequest = RestRequest.newInstance(this, new UploadResponseHandler(fileName, notificationId), RestRequest.REST_REQUEST_TYPE.POST, documentUploadURL, bytes);
                    // The file name travels as a request attribute because the body holds only the
                    // raw bytes.
                    uploadRequest.setAttribute("filename", fileName);
                    getRestRequestHandler().executeRequest(uploadRequest);
                } else {
                    uploadNotificationManager.cancel(notificationId);
                    Toast.makeText(context, MessageFormat.format(context.getString(R.string.file_uploaded_successfully), fileName), Toast.LENGTH_LONG).show();
                    Intent fileName_intent = getIntent();
                    setResult(RESULT_OK, fileName_intent);
                    VideoUploadActivity.this.finish();
                }
            } else {
                uploadNotificationManager.cancel(notificationId);
                Toast.makeText(context, MessageFormat.format(context.getString(R.string.offline_message_upload), fileName), Toast.LENGTH_LONG).show();
                VideoUploadActivity.this.finish();
            }
        } catch (Exception e) {
            uploadNotificationManager.cancel(notificationId);
            Toast.makeText(context, context.getString(R.string.file_not_uploaded_msg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the file URI across the asynchronous repository check so that the upload can start
     * from the response.
     */
    class ContentRepoCheckHandler implements RestResponseHandler {
        private Uri fileuri;

        public ContentRepoCheckHandler(Uri uri) {
            this.fileuri = uri;

        }

        @Override
        public void handleResponse(RestResponse response) {
            // Only a body that reads exactly "true" after trimming proceeds to upload; any other
            // body cancels the notification and explains why.
            if (response.getBody().toString().trim().equals("true")) {

                checkContentRepository(fileuri, false);

            } else {

                NotificationManager uploadNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                uploadNotificationManager.cancel(notificationId);

                Toast.makeText(getApplicationContext(), R.string.docnotuploaded_tocontentrepo_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Carries the uploaded name and the notification id into the asynchronous response so the
     * result replaces the progress notification.
     */
    class UploadResponseHandler implements RestResponseHandler {
        String uploadedName;
        int notificationId;

        public UploadResponseHandler(String uploadedName, int notificationId) {
            this.uploadedName = uploadedName;
            this.notificationId = notificationId;
        }

        @Override
        public void handleResponse(RestResponse response) {
            // A single-element argument array fills the {0} slot of the success message.
            Object[] arg = new Object[1];
            arg[0] = uploadedName;

            NotificationManager uploadNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Success is decided by the status's string form matching "SUCCESS"; every other
            // status takes the failure branch.
            if (response.getStatus().toString().equals("SUCCESS")) {
                String responseMessage = "File uploaded successfully.";
                Notification notification = NotificationUtils.getNotification(getBaseContext(), responseMessage, task, notificationId);
                // Auto-cancel removes the notification when tapped, and insistent repeats its
                // sound until it is cancelled or opened.
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                uploadNotificationManager.notify(notificationId, notification);
                Toast.makeText(context, MessageFormat.format(context.getString(R.string.file_uploaded_successfully), arg), Toast.LENGTH_LONG).show();
                // If an UpdateActivity is held in its static field, its document list is reloaded
                // so the new file shows up.
                UpdateActivity ds = (UpdateActivity) UpdateActivity.updateActivity;
                if (ds != null) {
                    ds.loadTaskDocuments();
                }

                VideoUploadActivity.this.finish();
            } else {
                String responseMessage = getString(R.string.file_not_uploaded_msg);
                Notification notification = NotificationUtils.getNotification(getBaseContext(), responseMessage, task, notificationId);
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                uploadNotificationManager.notify(notificationId, notification);
                Toast.makeText(context, context.getString(R.string.file_not_uploaded_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns RESULT_CANCELED with an empty intent to the caller.
     */
    public void cancel() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Builds the trim source and destination and starts TrimTask; the result arrives in
     * setOnItemTrim.
     */
    public void done() {

        // A name such as " site walk " becomes "site walk.mp4"; a blank field keeps the current
        // name.
        if (renameEditTxt.getText() != null && !"".equalsIgnoreCase(renameEditTxt.getText().toString().trim())) { // use the entered name if it is not empty
            fileName = String.format("%s", renameEditTxt.getText().toString().trim()) + ".mp4";
        }

        Uri temp_uri = null;

        // For content URIs the resolved file path is used as the source, because TrimTask receives
        // plain URIs.
        if (mFileUri.getScheme().equals("content")) {
            if (filePath != null) {
                temp_uri = Uri.parse(filePath);
            }
        } else {
            temp_uri = mFileUri;
        }

        // Clearing the guard before returning lets the user press the button again.
        if (filePath == null) {
            Toast.makeText(getApplicationContext(),
                    "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
            isInProgress = false;
            return;
        }
        // The destination sits in the source's directory: "/storage/DCIM/clip.mp4" with fileName
        // "a.mp4" gives "/storage/DCIM/a.mp4".
        Uri dest_uri = Uri.parse(filePath.substring(0, filePath.lastIndexOf("/")) + "/" + fileName);

        TrimTask trimTask = new TrimTask(VideoUploadActivity.this, this);
        trimTask.setVideo(true);
        // The task is flagged as video and given the URIs as source then destination.
        trimTask.execute(new Uri[]{temp_uri, dest_uri});

    }

    /**
     * Requests go through the handler shared by the application factory.
     */
    public RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    /**
     * Inflates the layout before looking up views, reads the intent extras, then resolves the path
     * before starting the preview and wiring the button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_upload);

        setupActionBar();

        Intent intent = getIntent();

        mFileUri = intent.getData();

        btnUpload = (ImageView) findViewById(R.id.done);


        renameEditTxt = (EditText) findViewById(R.id.rename);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        vidPreview = (CustomVideoView) findViewById(R.id.videoView);

        vidPreview.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {

            @Override
            public void onPlay() {
                System.out.println("Play!");
            }

            @Override
            public void onPause() {
                System.out.println("Pause!");
            }
        });

        // The MediaController supplies the on-screen playback controls for the preview.
        MediaController mediaController = new MediaController(this);

        vidPreview.setMediaController(mediaController);

        isSend = intent.getBooleanExtra(IS_SEND_FLAG, false);
        task = (BaseTask) intent.getSerializableExtra(TASK_FLAG);

        fileName = "video.mp4";

        // getPath may already have requested finish on failure; a null result only shows the toast
        // here.
        filePath = getPath(mFileUri);

        if (filePath != null) {
            previewMedia();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
        }


        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps are ignored while a trim or upload started by this screen is
                // pending.
                if (!isInProgress) {
                    isInProgress = true;
                    done();
                }
            }
        });

        // The button's icon and accessibility text follow the email or done mode chosen by the
        // intent.
        if (isSend) {
            btnUpload.setBackgroundResource(R.drawable.tm_send);
            btnUpload.setContentDescription(getString(R.string.ALT_SEND_BUTTON));
        } else {
            btnUpload.setBackgroundResource(R.drawable.tm_done);
            btnUpload.setContentDescription(getString(R.string.ALT_DONE_BUTTON));
        }
    }

    /**
     * Queries the content resolver for the DATA column and returns the first row's value. Any
     * exception, such as a missing column, requests finish and yields null. The cursor is closed
     * in all cases.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);

        } catch (Exception e) {
            e.getStackTrace();
            VideoUploadActivity.this.finish();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_nav_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.video_upload_label_login);
    }

    /**
     * Resolves the path again before pointing the view at it and starting playback.
     */
    private void previewMedia() {
        filePath = getPath(mFileUri);
        vidPreview.setVisibility(View.VISIBLE);
        vidPreview.setVideoPath(filePath);
        vidPreview.start();
    }

    /**
     * Hands the task and URI to EmailUtils, then re-enables the button.
     */
    public void emailPhoto(Uri uri) {
        EmailUtils.emailPhoto(this, task, uri, null);
        isInProgress = false;
    }

    /**
     * TrimTask callback with the new file's URI; a null URI only clears the guard.
     */
    @Override
    public void setOnItemTrim(Uri uri) {
        isInProgress = false;
        Uri mUri = uri;

        if (mUri != null) {
            if (isSend) {
                Intent intent = getIntent();
                // The trimmed file is exposed as a FileProvider content URI under the app's
                // authority, both on the result intent and in the email.
                intent.setData(FileProvider.getUriForFile(context, "com.oracle.pgbu.teammember.fileprovider", new File(mUri.getPath())));
                emailPhoto(FileProvider.getUriForFile(context, "com.oracle.pgbu.teammember.fileprovider", new File(mUri.getPath())));
                setResult(RESULT_OK, intent);
                VideoUploadActivity.this.finish();
            } else {
                attachFile(mUri);
            }
        }
    }

}
