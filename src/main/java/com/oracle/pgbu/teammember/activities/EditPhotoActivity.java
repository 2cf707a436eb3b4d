/*
 * Shows the photo named by the launching intent's URI and lets the user crop it, draw lines on it
 * or add text through three child activities, then saves it as a PNG and either emails it or
 * uploads it to the documents of the task's activity. The bitmap goes to each child editor and
 * comes back as an integer id through BitmapHelper, and onActivityResult puts the returned bitmap
 * into mImageBitmap, so every later edit and the final save use the latest version. Saving runs
 * done, then emailPhoto or attachPhoto. attachPhoto may first check the content repository; then
 * checkContentRepository reads the file and posts it, and UploadResultHandler ends the screen.
 * isInProgress and the loading dialog cover this whole chain, and each failure path clears them so
 * Done can be pressed again.
 */
package com.oracle.pgbu.teammember.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.v1610.V1610FeatureManager;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.utils.BitmapHelper;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.EmailUtils;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

/**
 * Activity which displays the image/photo captured, and provides 4 functionalities for user to
 * modify the photo:<br>
 * 1. crop<br>
 * 2. annotate line on photo<br>
 * 3. emailing the modified photo<br>
 * 4. annotate text on the photo<br>
 */
public class EditPhotoActivity extends TeamMemberActivity implements RestRequester {

    /**
     * FileProvider authority used to build the content URI for the saved PNG; getUriForFile throws
     * IllegalArgumentException unless a declared provider with this authority covers OUTPUT_DIR.
     */
    public static final String FILE_PROVIDING_AUTHORITY = "com.oracle.pgbu.teammember.fileprovider";
    public static final String RETURN_DATA = "return-data";
    /**
     * Extra key under which the BitmapHelper id is passed to the child editors and read back from
     * their results.
     */
    public static final String BITMAP_KEY = "bitmap_key";
    /**
     * Subdirectory of the app's internal files directory where done writes the edited image.
     */
    public static final String OUTPUT_DIR = "images/";
    /**
     * Longest side, in pixels, above which getBitmap downsamples the photo when it loads.
     */
    private static final int IMAGE_MAX_SIZE = 1024;
    private static final String TAG = EditPhotoActivity.class.getSimpleName();

    /**
     * Current edited image; replaced each time a child editor returns OK, and compressed to PNG by
     * done.
     */
    private Bitmap mImageBitmap;
    private ImageView mImageView;
    private Uri mImageUri;

    private Button mCancelButton;
    private LinearLayout mDoneButton;
    private ContentResolver mContentResolver;
    /**
     * True when the launching intent asks to email the photo instead of uploading it; read from
     * IS_SEND_FLAG in onCreate, and it also picks the Done icon.
     */
    private boolean isSend;
    /**
     * Set when done starts; while it is true, further Done clicks are ignored, so the file is not
     * saved or uploaded twice.
     */
    private boolean isInProgress;
    /**
     * Task from the intent; its activity and assignment ids address the upload and the offline
     * pending item, and it is passed to the email helper.
     */
    private BaseTask task;
    private static final String TASK_FLAG = "task";
    private LoadingDialog mLoadingDialog;

    private static final String IS_SEND_FLAG = "is_send";
    private EditText renameEditTxt;
    /**
     * File name of the saved PNG, rebuilt from the rename field on each accepted Done click.
     */
    public String outputImg = "image.png";

    /**
     * Custom Listener for all button clicks on this screen.
     */
    class ButtonClickListener implements View.OnClickListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.cancel:
                    cancel();
                    break;
                case R.id.img_edit_crop_photo:
                    cropImage();
                    break;
                case R.id.img_edit_draw_photo:
                    drawOnImage();
                    break;
                case R.id.img_edit_annotate_photo:
                    annotateImage();
                    break;
                case R.id.done:
                    // Ignores Done while a save or upload chain is still running.
                    if (!isInProgress) {
                        String fileName = renameEditTxt.getText().toString();
                        // Blank or whitespace-only input falls back to the default name; otherwise
                        // the trimmed text gets ".png" appended, so " site A " becomes "site
                        // A.png".
                        if (fileName == null || TextUtils.isEmpty(fileName) || fileName.trim().equals("")) {
                            outputImg = "image.png";
                        } else {
                            outputImg = renameEditTxt.getText().toString().trim() + ".png";
                        }
                        done(outputImg);
                    }
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeActivityView() {
        super.initializeActivityView();

        // The findViewById lookups in onCreate rely on activity_edit_photo being set here.
        setContentView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child editor leaves the current bitmap as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bundle extras = data.getExtras();
        // 13001: crop, 13003: text annotation, 13002: line annotation
        if (requestCode == 13001 || requestCode == 13003
                || requestCode == 13002) {
            // The child returns the edited bitmap as a BitmapHelper id; the bitmap is fetched
            // first and the id is then removed.
            Integer id = extras.getInt(BITMAP_KEY);
            mImageBitmap = BitmapHelper.getBitmapById(id);
            BitmapHelper.removeBitmapById(id);
            mImageView.setImageBitmap(mImageBitmap);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        mImageUri = intent.getData();
        mImageView = (ImageView) findViewById(R.id.imgView);
        mCancelButton = (Button) findViewById(R.id.cancel);
        renameEditTxt = (EditText) findViewById(R.id.renameEditTxt);
        // The resolver must be set before getBitmap, which reads the image through it.
        mContentResolver = getContentResolver();
        // Downsampled by getBitmap where needed; null if the URI cannot be read.
        mImageBitmap = getBitmap(mImageUri);
        // add image to image view
        mImageView.setImageBitmap(mImageBitmap);

        isSend = intent.getBooleanExtra(IS_SEND_FLAG, false);
        // Kept for later use in the upload URL, the offline queue and the email.
        task = (BaseTask) intent.getSerializableExtra(TASK_FLAG);

        mLoadingDialog = new LoadingDialog(this);

        final EditPhotoActivity.ButtonClickListener buttonClickListener = new EditPhotoActivity.ButtonClickListener();

        ImageButton crop = findViewById(R.id.img_edit_crop_photo);
        crop.setOnClickListener(buttonClickListener);

        ImageButton draw = findViewById(R.id.img_edit_draw_photo);
        draw.setOnClickListener(buttonClickListener);

        ImageButton txtEditBtn = findViewById(R.id.img_edit_annotate_photo);
        txtEditBtn.setOnClickListener(buttonClickListener);

        mDoneButton = (LinearLayout) findViewById(R.id.done);
        mDoneButton.setOnClickListener(buttonClickListener);

        mCancelButton.setOnClickListener(buttonClickListener);

        ImageView doneImage = findViewById(R.id.doneImage);
        // The Done icon and its accessibility description show whether finishing will email the
        // photo or upload it.
        if (isSend) {
            doneImage.setBackgroundResource(R.drawable.ic_email_blue);
            doneImage.setContentDescription(getString(R.string.cont_desc_email));
        } else {
            doneImage.setBackgroundResource(R.drawable.ic_check_blue);
            doneImage.setContentDescription(getString(R.string.cont_desc_done));
        }
    }

    /**
     * Method to do cancel operation for back button click. Will not save any changes made to photo.
     */
    public void cancel() {
        // Discards the edits: nothing is written, and the caller gets RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return;
    }

    /**
     * Overriding sets content view.
     */
    public void setContentView() {
        super.setContentView(R.layout.activity_edit_photo);
    }

    /**
     * Method called when image editing done.
     * @param name String file name
     */
    public void done(String name) {
        // Marks the chain busy and shows the dialog before writing; the catch branches below undo
        // both so Done can be tried again.
        isInProgress = true;
        mLoadingDialog.show();
        try {
            // Creates filesDir/images/ if it is missing; an existing file with the same name is
            // overwritten.
            File directory = new File(context.getFilesDir(), OUTPUT_DIR);
            directory.mkdirs();
            FileOutputStream out = new FileOutputStream(directory + "/" + name);
            // Writes the whole current bitmap as a PNG, a lossless format.
            mImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException exc) {
            exc.printStackTrace();
            mLoadingDialog.dismiss();
            isInProgress = false;
            return;
        } catch (IOException exc) {
            exc.printStackTrace();
            mLoadingDialog.dismiss();
            isInProgress = false;
            return;
        }

        // Rebuilds the path written above to get a content URI that the email and upload code can
        // use.
        File directory = new File(context.getFilesDir(), OUTPUT_DIR);
        File filename = new File(directory, name);
        Uri outputFileUri = FileProvider.getUriForFile(context, FILE_PROVIDING_AUTHORITY, filename);
        Intent intent = getIntent();
        // The launching intent, now carrying the saved file's URI, is what gets returned as the
        // result.
        intent.setData(outputFileUri);
        // Emailing finishes at once with RESULT_OK; uploading keeps the dialog up and ends in
        // attachPhoto or its response handlers.
        if (isSend) {
            emailPhoto(outputFileUri);
            setResult(RESULT_OK, intent);
            mLoadingDialog.dismiss();
            finish();
        } else {
            attachPhoto(outputFileUri);
        }
    }

    /**
     * Method which calls the crop image screen with bitmap image.
     */
    public void cropImage() {
        Intent cropImageIntent = new Intent(this, CropImageActivity.class);
        // Passes the bitmap as an integer id, with its own width and height as aspectX and
        // aspectY.
        cropImageIntent.putExtra(BITMAP_KEY, BitmapHelper.putBitmap(mImageBitmap));
        cropImageIntent.putExtra("scale", false);
        cropImageIntent.putExtra("aspectX", mImageBitmap.getWidth());
        cropImageIntent.putExtra("aspectY", mImageBitmap.getHeight());
        cropImageIntent.putExtra(RETURN_DATA, true);
        startActivityForResult(cropImageIntent, 13001);
    }

    /**
     * Method to draw something on photo.
     */
    public void drawOnImage() {
        final Bundle extras = new Bundle();
        // Same id handoff as cropImage; the edited bitmap comes back through onActivityResult.
        extras.putInt(BITMAP_KEY, BitmapHelper.putBitmap(mImageBitmap));
        final Intent annotateImageIntent = new Intent(this, AnnotateLineActivity.class);
        annotateImageIntent.putExtras(extras);
        startActivityForResult(annotateImageIntent, 13002);
    }

    /**
     * Method to call the annotate photo edit screen.
     */
    public void annotateImage() {
        final Intent annotateImageIntent = new Intent(this, AnnotatePhotoWithTextActivity.class);
        final Bundle extras = new Bundle();
        extras.putInt(BITMAP_KEY, BitmapHelper.putBitmap(mImageBitmap));
        annotateImageIntent.putExtras(extras);
        startActivityForResult(annotateImageIntent, 13003);
    }

    /**
     * Method to send the photo to emailer activity.
     */
    public void emailPhoto(Uri fileuri) {

        // Hands the saved file's URI and the task to EmailUtils; only the busy flag is reset here,
        // because done closes the dialog and finishes.
        EmailUtils.emailPhoto(this, task, fileuri, null);
        isInProgress = false;
    }

    /**
     * Method to attach the photo to documents.
     *
     * @param fileuri the file uri
     */
    public void attachPhoto(Uri fileuri) {

        // Demo logins skip the network entirely and report success for the file name.
        if (!isDemoModeLogin()) {
            if (NetworkUtils.networkAvailable()) {
                // Servers with the PHOTO_EDIT feature get a content repository check first,
                // answered by ContentRepoCheckHandler; for other servers the upload starts at
                // once.
                if (TeamMemberApplication.getAppFactory().getFeatureManager().supports(V1610FeatureManager.V1610SupportedFeature.PHOTO_EDIT)) {
                    getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                            new EditPhotoActivity.ContentRepoCheckHandler(fileuri), RestRequest.REST_REQUEST_TYPE.GET,
                            RestRelativeURL.CHECK_CONTENT_REPO.getRelativeURL()));
                } else {
                    checkContentRepository(fileuri, false);
                }
            } else {
                // Offline, the file path and the task's ids are stored as a pending item through
                // CommonUtilities, and the screen closes without uploading.
                Toast.makeText(this, getString(R.string.offline_msg_attach), Toast.LENGTH_LONG).show();
                CommonUtilities.addDocToPendingItem(getRealPathFromURI(fileuri),
                        task.getActivityObjectId().toString(), task.getAssignmentObjectId(),
                        task.getActivityName());
                finish();

            }
        } else {
            // Stays empty if the path lookup throws, and the message then shows no name.
            String filename = "";
            try {
                File file = new File(getRealPathFromURI(fileuri));
                filename = file.getName();
            } catch (Exception e) {

            }
            Toast.makeText(context, MessageFormat.format(context.getString(R.string.upload_success),
                    filename), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Method to read the photo and upload it to the documents of the task's activity.
     *
     * @param fileuri - file uri
     * @param isSend true to only report success without uploading.
     */
    private void checkContentRepository(Uri fileuri, boolean isSend) {
        // The upload URL is the UPLOAD_DOCUMENTS path followed by "/" and the task's activity
        // object id.
        String workRequestId = task.getActivityObjectId().toString();
        String getFileRepoUrl = RestRelativeURL.UPLOAD_DOCUMENTS.getRelativeURL() + "/" + workRequestId;
        // make the network call
        try {
            String pathString = getRealPathFromURI(fileuri);
            File imageFile = new File(pathString);
            String imageTitle = imageFile.getName();
            // Reads the whole file into memory in 2048-byte chunks; the stream is closed even if a
            // read fails.
            InputStream fis = new FileInputStream(imageFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            try {
                for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                    bos.write(buf, 0, readNum);
                }
            } finally {
                fis.close();
            }
            byte[] imageBytes = bos.toByteArray();
            // When isSend is false, the bytes are POSTed with the file name as an attribute and
            // UploadResultHandler ends the flow; when it is true, success is reported and nothing
            // is sent.
            if (!isSend) {
                RestRequest uploadImageReq = RestRequest.newInstance(this, new UploadResultHandler(imageTitle),
                        RestRequest.REST_REQUEST_TYPE.POST, getFileRepoUrl, imageBytes);
                uploadImageReq.setAttribute("filename", imageTitle);
                getRestRequestHandler().executeRequest(uploadImageReq);
            } else {
                Toast.makeText(context, MessageFormat.format(context.getString(R.string.upload_success),
                        imageTitle), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK, getIntent());
                mLoadingDialog.dismiss();
                isInProgress = false;
                finish();
            }
        } catch (Exception e) {
            // Any failure above, from the path lookup to the read, shows the failure message and
            // clears the busy state; the screen stays open for another try.
            Toast.makeText(context, context.getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
            mLoadingDialog.dismiss();
            isInProgress = false;
        }
    }

    /**
     * Response handler for the getDocumentRepo request.
     */
    class ContentRepoCheckHandler implements RestResponseHandler {
        private Uri fileuri;

        /**
         * Constructor to initialize the content repository check.
         *
         * @param fileuri uri of the photo to upload.
         */
        public ContentRepoCheckHandler(Uri fileuri) {
            this.fileuri = fileuri;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void handleResponse(RestResponse restResponse) {
            // The check passes only when the trimmed body is exactly "true"; any other body keeps
            // the screen open and shows a message.
            if (restResponse.getBody().toString().trim().equals("true")) {
                checkContentRepository(fileuri, false);
            } else {
                Toast.makeText(getApplicationContext(), R.string.content_repo_not_found, Toast.LENGTH_LONG).show();
                mLoadingDialog.dismiss();
                isInProgress = false;
            }
        }
    }

    /**
     * Response handler for the upload image request.
     */
    class UploadResultHandler implements RestResponseHandler {
        String fileName;

        /**
         * Constructor to initialize the upload image request.
         *
         * @param filename filename.
         */
        public UploadResultHandler(String filename) {
            fileName = filename;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void handleResponse(final RestResponse response) {
            final Object[] options = {fileName};
            // Cleared before the status is checked, so either outcome lets Done be pressed again.
            isInProgress = false;
            // Success is recognised by the status's string form being "SUCCESS"; on failure the
            // screen stays open.
            if (response.getStatus().toString().equals("SUCCESS")) {
                Toast.makeText(context, MessageFormat.format(context.getString(R.string.upload_success),
                        options), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK, getIntent());
                mLoadingDialog.dismiss();
                finish();
            } else {
                Toast.makeText(context, context.getString(R.string.upload_failure), Toast.LENGTH_LONG).show();
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * This method is used to get the Rest request handler instance which can be used to make the
     * REST requests to the scor services.
     *
     * @return instance of the {@link RestRequestHandler}.
     */
    public RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    /**
     * Returns absolute path from given uri.
     *
     * @param contentUri given uri
     * @return absolute path from given uri
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Asks the resolver for the DATA column of the URI and returns its value from the
            // first row; the cursor is closed on every exit.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Decodes the image in two passes: the first reads only its dimensions, the second decodes
     * with a power-of-two inSampleSize so that the longest side ends near IMAGE_MAX_SIZE. Returns
     * null if the stream cannot be opened or read.
     */
    private Bitmap getBitmap(final Uri imageUri) {
        Bitmap bitmap = null;

        try {
            InputStream input = mContentResolver.openInputStream(imageUri);
            int scale = 1;
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
            // The bounds pass consumed the stream, so a new one is opened for the real decode.
            input.close();

            // Compute scale value to reduce the size of image
            if (onlyBoundsOptions.outHeight > IMAGE_MAX_SIZE
                    || onlyBoundsOptions.outWidth > IMAGE_MAX_SIZE) {
                double originalSize =
                        (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                                : onlyBoundsOptions.outWidth;
                // For example, at 4000x3000 the ratio is 1024/4000 = 0.256, the base-0.5 log is
                // about 1.97, which rounds to 2, so the scale is 4 and the result is about
                // 1000x750; a 2000-wide image gives an exponent of about 0.97, so the scale is 2.
                double ratio = IMAGE_MAX_SIZE / originalSize;
                scale = (int) Math.pow(2,
                        (int) Math.round(Math.log(ratio) / Math.log(0.5)));
            }

            // Decode with scale
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // Images no larger than 1024 on either side keep a scale of 1 and load at full size.
            decodeOptions.inSampleSize = scale;
            input = mContentResolver.openInputStream(imageUri);
            Bitmap decoded = BitmapFactory.decodeStream(input, null, decodeOptions);
            input.close();
            bitmap = decoded;
        } catch (IOException exc) {
            new StringBuilder("URI " + mImageUri.toString() + " not found");
        } catch (NullPointerException npExc) {
            // Ignore NullPointerException since this might occur when coming out of Crop Activity
        }

        return bitmap;
    }
}
