/*
 * Records a voice clip from the microphone, lets the user play it back and name it, then either
 * emails it or trims it and uploads it to the current task's documents. The activity moves through
 * three stages (record, stop, then send) by enabling and disabling the play and stop buttons, and
 * the send handler only acts once play is enabled. When the trim finishes, attachFile either fakes
 * success in demo mode, queues the file as a pending item when offline, or sends it to the server.
 * When the PHOTO_EDIT feature is supported, the server is first asked whether a content repository
 * exists; otherwise the upload goes straight to checkContentRepository. Upload results arrive
 * later in the REST response handlers, which update a notification that shares the id held in
 * notificationId.
 */
package com.oracle.pgbu.teammember.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v1610.V1610FeatureManager;
import com.oracle.pgbu.teammember.providers.FileProvider;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.trim.TrimTask;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.EmailUtils;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.NotificationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

public class AudioUploadActivity extends TeamMemberActivity implements
        TrimTask.OnItemTrim {
    /**
     * Intent extra keys; the task extra holds the serialized BaseTask whose ids build the upload
     * URL and pending item.
     */
    private static final String TASK_FLAG = "task";
    private static final String IS_SEND_FLAG = "is_send";
    private NotificationManager mNM;
    private EditText newFileName;
    private BaseTask task;
    /**
     * Set when the send button starts an email or trim and cleared by emailPhoto or setOnItemTrim,
     * so a second tap during that work is ignored.
     */
    private boolean isInProgress;
    private TextView hours, min, seconds;
    ImageView play, stop, record;
    private RelativeLayout btn_upload;
    Chronometer stopWatch;
    long countUp;
    private MediaPlayer mediaPlayer;
    private MediaRecorder myAudioRecorder;
    /**
     * Fixed path of the raw recording (audio.3gp in the app's external files directory), so each
     * session overwrites the previous take.
     */
    private String outputFile = null;
    /**
     * The int cast applies before the division, so the millisecond clock is first truncated to int
     * and then divided by 100; the result keys the progress, success and failure notifications and
     * their cancellation.
     */
    int notificationId = (int) System.currentTimeMillis() / 100;
    private boolean isSend;
    /**
     * Holds the elapsed-realtime value from onCreate until the first chronometer tick, after which
     * it holds the offset subtracted on later ticks; isStart records which of the two meanings is
     * current.
     */
    long startTime;
    boolean isStart;
    private LoadingDialog mLoadingDialog;

    /**
     * Uploads the file only when the server reports a configured content repository.
     */
    class CheckRepoResponseHandler implements RestResponseHandler {
        private File fileuri;

        public CheckRepoResponseHandler(File uri) {
            this.fileuri = uri;
        }

        @Override
        public void handleResponse(RestResponse response) {
            // The response body is compared as trimmed text, so anything other than exactly "true"
            // (for example "false" or an empty body) is treated as no repository and the pending
            // notification is removed.
            if (response.getBody().toString().trim().equals("true")) {
                checkContentRepository(fileuri, false);
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.repository_not_configured, Toast.LENGTH_LONG)
                        .show();
                mNM.cancel(notificationId);

            }
        }
    }

    /**
     * Reads the whole file into memory in 20 KB chunks and, when isConfigured is false, POSTs the
     * bytes to the task's upload documents URL. When isConfigured is true it only reports success
     * and closes the activity, without sending anything. Any exception while reading or sending
     * shows the failure toast and cancels the notification.
     */
    private void checkContentRepository(File uri, boolean isConfigured) {
        String taskId = task.getActivityObjectId().toString();
        /* Upload URL for the task's documents */
        String uploadUrl = RestRelativeURL.UPLOAD_DOCUMENTS
                .getRelativeURL()
                + "/" + taskId;

        try {
            File myFile = new File(uri.getPath());
            String fileName = myFile.getName();
            InputStream inputStream = new FileInputStream(myFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[20 * 1024];

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            inputStream.close();
            byte[] result = bos.toByteArray();
            if (!isConfigured) {
                RestRequest restRequest = RestRequest.newInstance(this,
                        new UploadResponseHandler(newFileName.getText().toString(), notificationId),
                        RestRequest.REST_REQUEST_TYPE.POST, uploadUrl, result);
                // The server-side name is the typed name plus ".3gp", taken from the text field
                // rather than from the file being sent.
                restRequest.setAttribute("filename", newFileName.getText().toString() + ".3gp");
                getRestRequestHandler().executeRequest(restRequest);
            } else {
                Toast.makeText(context, MessageFormat.format(
                        context.getString(R.string.document_upload_success),
                        fileName), Toast.LENGTH_LONG).show();

                setResult(Activity.RESULT_OK, getIntent());
                mNM.cancel(notificationId);
                hideKeyBoard();
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.document_upload_failure), Toast.LENGTH_LONG).show();
            mNM.cancel(notificationId);
        }

    }

    /**
     * Needed before each finish because the stop handler forces the keyboard open for the file
     * name field.
     */
    private void hideKeyBoard() {
        if (newFileName != null) {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(newFileName.getWindowToken(), 0);
        }
    }

    /**
     * Receives the trimmed file from setOnItemTrim. In every branch the activity finishes right
     * away; with a network, the upload result is handled afterwards by the response handlers,
     * which still show toasts and notifications.
     */
    public void attachFile(File path) {
        if (isDemoModeLogin()) {
            // Demo logins upload nothing; the name defaults to empty if the field cannot be read,
            // so the success toast still shows.
            String name = "";
            try {
                name = newFileName.getText().toString();
            } catch (Exception ignored) {
            }
            Toast.makeText(context, MessageFormat.format(
                    context.getString(R.string.document_upload_success), name),
                    Toast.LENGTH_LONG).show();
            hideKeyBoard();
            finish();
        } else {
            if (NetworkUtils.networkAvailable()) {
                // Shows the in-progress notification under notificationId before any request, so
                // each later path can either cancel it or replace it.
                NotificationUtils.showNotification(this, notificationId);
                if (TeamMemberApplication
                        .getAppFactory()
                        .getFeatureManager()
                        .supports(V1610FeatureManager.V1610SupportedFeature.PHOTO_EDIT)) {
                    getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                            new CheckRepoResponseHandler(path),
                            RestRequest.REST_REQUEST_TYPE.GET,
                            RestRelativeURL.CHECK_CONTENT_REPO
                                    .getRelativeURL()));
                } else {
                    checkContentRepository(path, false);
                }
                hideKeyBoard();
                finish();
            } else {
                Toast.makeText(this, getString(R.string.noNetwork),
                        Toast.LENGTH_LONG).show();
                // Without a network the file path and the task's activity id, assignment id and
                // name are stored as a pending item instead of being uploaded.
                CommonUtilities.addDocToPendingItem(path.getPath(), task.getActivityObjectId().toString(), task.getAssignmentObjectId(), task.getActivityName());
                hideKeyBoard();
                finish();
            }
        }
    }

    /**
     * Turns the upload outcome into a notification and a toast; on success it also refreshes the
     * document list of a live UpdateActivity.
     */
    class UploadResponseHandler implements RestResponseHandler {
        String filename;
        int notificationId;

        public UploadResponseHandler(String filename, int notificationId) {
            this.filename = filename;
            this.notificationId = notificationId;
        }

        @Override
        public void handleResponse(RestResponse response) {
            String[] splitArray = {filename};
            Object[] msgParams = splitArray;
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Success is judged by the status's string form equalling "SUCCESS"; any other status
            // takes the failure branch.
            if (response.getStatus().toString().equals("SUCCESS")) {
                // Notifying with the same id replaces the in-progress notification with the
                // result.
                notificationManager.notify(notificationId, NotificationUtils.getNotification(getBaseContext(), "File uploaded successfully.", task, notificationId));
                if (UpdateActivity.updateActivity != null) {
                    ((UpdateActivity) UpdateActivity.updateActivity).loadTaskDocuments();
                }
                Toast.makeText(
                        context,
                        MessageFormat
                                .format(context
                                        .getString(R.string.document_upload_success), msgParams),
                        Toast.LENGTH_LONG).show();
                hideKeyBoard();
                finish();
            } else {
                notificationManager.notify(notificationId, NotificationUtils.getNotification(getBaseContext(), getString(R.string.document_upload_failure), task, notificationId));
                Toast.makeText(context,
                        context.getString(R.string.document_upload_failure),
                        Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Copies src to dst in 1 KB chunks and returns the file that should be used afterwards. If
     * both paths are equal, nothing is copied and src is returned; if opening or copying fails,
     * the stack trace is printed and src is returned too, so callers always get a file back.
     */
    public File copy(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;

        try {
            if (!dst.getPath().equals(src.getPath())) {
                in = new FileInputStream(src);
                out = new FileOutputStream(dst);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                return dst;
            } else {
                return src;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return src;
    }

    /**
     * Hands the recording's URI to EmailUtils along with the task, then clears isInProgress so the
     * send button responds again.
     */
    public void emailPhoto(Uri emailUri) {
        EmailUtils.emailPhoto(this, task, emailUri, null);
        isInProgress = false;
    }

    /**
     * All REST requests here go through the handler owned by the application factory.
     */
    public RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    @Override
    protected void initializeActivityView() {
        setSupportActionBar((Toolbar) findViewById(R.id.ga_tool_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.record);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        hours = (TextView) findViewById(R.id.txt_hours);
        min = (TextView) findViewById(R.id.txt_minutes);
        seconds = (TextView) findViewById(R.id.txt_seconds);
        play = (ImageView) findViewById(R.id.play);
        stop = (ImageView) findViewById(R.id.stop);
        record = (ImageView) findViewById(R.id.record);
        btn_upload = (RelativeLayout) findViewById(R.id.btn_upload);
        // When is_send is true the send button emails the clip instead of trimming and uploading
        // it.
        isSend = intent.getBooleanExtra(IS_SEND_FLAG, false);
        task = (BaseTask) intent.getSerializableExtra(TASK_FLAG);
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mLoadingDialog = new LoadingDialog(this);
        // Stop and play start disabled, so only record can be used until a recording exists.
        stop.setEnabled(false);
        stop.setBackgroundResource(R.drawable.icon_stop_disabled);
        play.setEnabled(false);
        play.setBackgroundResource(R.drawable.icon_play_disabled);
        String fileName = intent.getStringExtra("fileName");
        outputFile = context.getExternalFilesDir(null).getAbsolutePath()
                + "/" + "audio" + ".3gp";

        // Sets the source, then the output format, then the encoder, then the file, as
        // MediaRecorder requires; prepare is left to the record button.
        myAudioRecorder = new MediaRecorder();
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        myAudioRecorder.setOutputFile(outputFile);

        stopWatch = (Chronometer) findViewById(R.id.stopWatch);
        startTime = SystemClock.elapsedRealtime();
        // Shows the recording time as hh:mm:ss. The first tick shows zero and rebases startTime;
        // later ticks show the time since then. Example: onCreate at 10,000 ms sets startTime and
        // the base to 10,000. A first tick at 15,000 shows 0 and sets startTime to 5,000. A tick
        // at 18,000 computes (18,000 − 5,000 − 10,000) / 1000 = 3 seconds.
        stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                countUp = 0;
                if (isStart) {
                    countUp = ((SystemClock.elapsedRealtime() - startTime) - cArg.getBase()) / 1000;
                } else {
                    countUp = (startTime - cArg.getBase()) / 1000;
                    isStart = true;
                    startTime = SystemClock.elapsedRealtime() - startTime;
                }

                // Example: countUp 3725 gives hours 1, minutes 62 % 60 = 2 and seconds 5,
                // displayed as 01, 02, 05.
                long hh = countUp / 3600;
                int hours = (int) hh;

                int min = (int) (countUp / 60 % 60);
                int seconds = (int) (countUp % 60);

                // Values under ten get a leading zero so each field always shows two digits.
                if (hours >= 0) {
                    if (hours > 9) {
                        AudioUploadActivity.this.hours.setText("" + hours);
                    } else {
                        AudioUploadActivity.this.hours.setText("0" + hours);
                    }
                }
                if (min >= 0) {
                    if (min > 9) {
                        AudioUploadActivity.this.min.setText("" + min);
                    } else {
                        AudioUploadActivity.this.min.setText("0" + min);
                    }
                }
                if (seconds >= 0) {
                    if (seconds > 9) {
                        AudioUploadActivity.this.seconds.setText("" + seconds);
                    } else {
                        AudioUploadActivity.this.seconds.setText("0" + seconds);
                    }
                }
            }
        });

        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    myAudioRecorder.prepare();
                    myAudioRecorder.start();
                    stopWatch.setBase(startTime);
                    stopWatch.start();
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    return;
                }
                // The controls switch to the recording state only once prepare and start succeeded.
                stop.setVisibility(View.VISIBLE);
                play.setVisibility(View.VISIBLE);
                record.setVisibility(View.GONE);
                stop.setEnabled(true);
                stop.setBackgroundResource(R.drawable.icon_stop);
                play.setBackgroundResource(R.drawable.icon_play_disabled);
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when nothing usable was
                    // recorded; it is caught so the release and the UI change still happen.
                    myAudioRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                myAudioRecorder.release();
                // The recorder is released and nulled here, so onBackPressed skips it and record
                // cannot start again; the record button stays hidden.
                myAudioRecorder = null;
                stopWatch.stop();
                btn_upload.setVisibility(View.VISIBLE);
                stop.setEnabled(false);
                stop.setBackgroundResource(R.drawable.icon_stop_disabled);
                // Enabling play also unlocks the send button, whose handler checks
                // play.isEnabled().
                play.setEnabled(true);
                play.setBackgroundResource(R.drawable.icon_play);
                // Focuses the name field and forces the keyboard so the user can name the clip
                // before sending.
                newFileName.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(newFileName, InputMethodManager.SHOW_FORCED);

            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One player is created on the first tap and reused, so later taps only toggle
                // pause and resume on the same prepared clip.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(outputFile);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }

                    try {
                        mediaPlayer.prepare();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play.setBackgroundResource(R.drawable.icon_play);
                } else {
                    play.setBackgroundResource(R.drawable.icon_pause);
                    mediaPlayer.start();
                }
                // The listener is set again on each tap; it only resets the icon to play when
                // playback ends.
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                play.setBackgroundResource(R.drawable.icon_play);

                            }
                        });

            }
        });

        ImageView emailButton = (ImageView) findViewById(R.id.burgerButton);
        newFileName = (EditText) findViewById(R.id.newFileName);

        // The same button shows an email icon or a menu icon, with a matching content description,
        // depending on is_send.
        if (isSend) {
            emailButton.setBackgroundResource(R.drawable.icon_email);
            emailButton.setContentDescription(getString(R.string.image_email));
        } else {
            emailButton.setBackgroundResource(R.drawable.icon_menu);
            emailButton.setContentDescription(getString(R.string.burgerText));
        }

        findViewById(R.id.rel_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a recording was stopped and while no send or trim is running.
                if (play.isEnabled() && !isInProgress) {
                    isInProgress = true;
                    Uri uri = null;
                    Editable text = newFileName.getText();
                    File photoFile = null;
                    // With a non-blank name, any older file of that name is deleted and the
                    // recording is copied to it. For example, "Site walk" becomes Site walk.3gp in
                    // the same directory. A blank name uses audio.3gp directly.
                    if (text != null
                            && !"".equalsIgnoreCase(newFileName.getText().toString().trim())) {

                        String fileNameNew = newFileName.getText().toString();

                        File lastFile = new File(context.getExternalFilesDir(null)
                                .getAbsolutePath() + "/" + fileNameNew.trim() + ".3gp");
                        if (lastFile.exists()) {
                            lastFile.delete();
                        }

                        photoFile = copy(new File(outputFile), new File(
                                context.getExternalFilesDir(null).getAbsolutePath()
                                        + "/" + fileNameNew.trim() + ".3gp"));
                        uri = FileProvider.getUriForFile(
                                context, "com.oracle.pgbu.teammember.fileprovider", photoFile);
                    } else {
                        uri = FileProvider.getUriForFile(
                                context, "com.oracle.pgbu.teammember.fileprovider", new File(outputFile));
                        photoFile = new File(outputFile);
                    }

                    // The chosen URI is put on the launching intent, which is returned as the
                    // result on the email path.
                    final Intent data = getIntent();
                    data.setData(uri);
                    if (isSend) {
                        emailPhoto(uri);
                        setResult(Activity.RESULT_OK, data);
                        hideKeyBoard();
                        finish();
                    } else {
                        Uri videoUri;
                        // A content URI is swapped for the raw outputFile path, so the trim reads
                        // audio.3gp, while outUri below is derived from the possibly renamed copy.
                        if (uri.getScheme().equals( ContentResolver.SCHEME_CONTENT)){

                            videoUri = outputFile != null ? Uri.parse(outputFile) : null;
                        } else {

                            videoUri = uri;
                        }
                        // The loading dialog stays up until TrimTask calls setOnItemTrim.
                        mLoadingDialog.show();
                        // The trim output sits beside the named file with ".3gp" replaced by
                        // "_p6.mp4", for example Site walk_p6.mp4.
                        Uri outUri = Uri.parse(photoFile.getPath().replaceAll(".3gp","_p6.mp4"));
                        TrimTask trimTask = new TrimTask(AudioUploadActivity.this, AudioUploadActivity.this);
                        // Marks this trim as audio rather than video.
                        trimTask.setVideo(false);
                        trimTask.execute(videoUri, outUri);

                    }
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        // mediaPlayer is null until play is pressed, and myAudioRecorder is null once stop was
        // pressed. Apart from the recorder stop, all cleanup shares one try, so an exception
        // stops the remaining steps.
        super.onBackPressed();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // The chronometer is stopped so it no longer updates after leaving the screen.
            if (stopWatch != null) {
                stopWatch.stop();
            }
            if (myAudioRecorder != null) {
                try {
                    myAudioRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                myAudioRecorder.reset();
                myAudioRecorder.release();
            }
            hideKeyBoard();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the player is released here; the recorder is released by the stop button or
        // onBackPressed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void setOnItemTrim(Uri uri) {
        mLoadingDialog.dismiss();
        isInProgress=false;
        if (uri != null) {
            File photoFile = new File(uri.getPath());
            attachFile(photoFile);
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.audio_upload_layout);
    }

}
