package com.oracle.pgbu.teammember.attachments;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.AnnotateLineActivity;
import com.oracle.pgbu.teammember.activities.AnnotatePhotoWithTextActivity;
import com.oracle.pgbu.teammember.activities.AudioUploadActivity;
import com.oracle.pgbu.teammember.activities.CropImageActivity;
import com.oracle.pgbu.teammember.activities.DocumentsActivity;
import com.oracle.pgbu.teammember.activities.EditPhotoActivity;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.UpdateActivity;
import com.oracle.pgbu.teammember.activities.VideoUploadActivity;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.utils.TaskConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import mediastandin.DownloadStandIn;
import mediastandin.MediaStandIn;
import mediastandin.MediaStandIn.Microphone;
import mediastandin.MediaStandIn.Track;

import stubserver.StubServer;

/**
 * The attachments of a task, from the task screen the app opens out of My tasks: photos, clips and recordings
 * uploaded to the task's documents, the documents list and its downloads, and e-mails about the task.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AttachmentJobsTest extends StandInServerTest {

    /**
     * The order matters: the server is reset first, then the process is renewed, then the
     * FileProvider roots cached by earlier tests are dropped.
     */
    @Before
    public void newProcess() throws Exception {
        StubServer.reset();
        AppTestSupport.newProcess();
        forgetFileProviderRoots();
    }

    /**
     * androidx's FileProvider keeps the folders of its paths in a static cache, which in a new process is empty.
     * Robolectric keeps it from test to test while each test has new folders, so it is emptied here.
     */
    static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so it is reached by reflection and read with a null
        // receiver.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Logs the user in and opens the task of that name from My tasks, once the task screen has loaded (an answer that
     * came after the test would reach the next test's app, where the server version is not known yet).
     */
    static UpdateActivity openTask(String user, String name) {
        // Finds the task by its activity name in the My tasks adapter and clicks that position
        // with no view. The task screen is opened from the intent that click starts, and settle
        // lets it finish loading. A name not in the list throws an AssertionError.
        ListActivitiesActivity list = open(ListActivitiesActivity.class, AppTestSupport.logIn(user));
        ListAdapter adapter = list.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((BaseTask) adapter.getItem(i)).getActivityName())) {
                list.getListView().performItemClick(null, i, i);
                UpdateActivity update = open(UpdateActivity.class, nextStarted(list));
                AppTestSupport.settle();
                return update;
            }
        }
        throw new AssertionError("no task " + name);
    }

    /** The screen the app opened for a result, after it ended: its result goes back to the screen that asked. */
    static void returnResult(Activity host, Intent started, Activity screen) {
        // A screen's result exists only once it is finishing, so that is asserted before the
        // result code and data are passed to the host.
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A finger moving over the view through these points, given as fractions of its width and height. */
    static void drag(View view, float[]... points) {
        // All events share one down time, and each event is 10 ms after the one before.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is ACTION_DOWN and the last is ACTION_UP; every point between is
            // ACTION_MOVE. A single point sends only a DOWN, because i == 0 is tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Fractions become pixels; for example, 0.5 on a view 200 wide gives x = 100.
            MotionEvent event = MotionEvent.obtain(down, down + 10L * i, action,
                    points[i][0] * view.getWidth(), points[i][1] * view.getHeight(), 0);
            view.dispatchTouchEvent(event);
            // The event is recycled only after dispatch, because the view has finished with it by
            // then.
            event.recycle();
        }
    }

    /** The documents the stand-in keeps for the task. */
    static JsonObject serverDocument(long activityObjectId, String name) {
        // Searches every database's activities for the matching activityObjectId that has a
        // documents array, and returns the first document with that name. The object returned is
        // the live one inside the server state, so changes to it change what the server serves.
        // Returns null when there is no match, which is why the tests poll until it is not null.
        for (JsonElement db : StubServer.state().getAsJsonArray("databases")) {
            for (JsonElement a : db.getAsJsonObject().getAsJsonArray("activities")) {
                JsonObject activity = a.getAsJsonObject();
                if (activity.get("activityObjectId").getAsLong() == activityObjectId && activity.has("documents")) {
                    for (JsonElement d : activity.getAsJsonArray("documents")) {
                        if (name.equals(d.getAsJsonObject().get("name").getAsString())) {
                            return d.getAsJsonObject();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The server keeps a document's bytes as a Base64 string under "content".
     */
    static byte[] content(JsonObject document) {
        return Base64.getDecoder().decode(document.get("content").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTakenCroppedDrawnOnAndNotedIsUploadedToTheTasksDocuments() throws Exception {
        // The native graphics mode makes cropping and drawing produce real pixels that can be
        // measured afterwards.
        UpdateActivity update = openTask("alice", "Site survey");
        MediaStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // Attach photo: Take photo; the camera takes a grey 200 x 100 photo
        shadowOf(update).clickMenuItem(R.id.attach_photo);
        // Idling the main looper lets the attach dialog fragment appear before it is looked up by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment attach = (DialogFragment) update.getFragmentManager().findFragmentByTag("Attach Photo");
        attach.getDialog().findViewById(R.id.btn_photo).performClick();
        // A solid grey photo, 200 x 100, so that every pixel the edits do not touch can be
        // compared against one known colour.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 200, 200));
        MediaStandIn.takePhoto(update, photo);
        Intent editing = nextStarted(update);
        // the editor changes its own intent (it hands it back with the saved photo): it gets a copy
        EditPhotoActivity edit = open(EditPhotoActivity.class, new Intent(editing));

        // crop to the top left quarter: the frame keeps the photo's proportions
        edit.findViewById(R.id.img_edit_crop_photo).performClick();
        Intent cropping = nextStarted(edit);
        CropImageActivity crop = open(CropImageActivity.class, cropping);
        // Dragging from the corner to the middle leaves the top left quarter of the photo, which
        // is why the upload is 100 x 50.
        drag(crop.findViewById(R.id.crop_image_view), new float[] {0, 0}, new float[] {0.3f, 0.3f}, new float[] {0.5f, 0.5f});
        crop.findViewById(R.id.crop_done).performClick();
        returnResult(edit, cropping, crop);

        // a red line along the bottom
        edit.findViewById(R.id.img_edit_draw_photo).performClick();
        Intent drawing = nextStarted(edit);
        AnnotateLineActivity line = open(AnnotateLineActivity.class, drawing);
        line.findViewById(R.id.imgbtn_color3_toolbar).performClick();
        View canvas = line.findViewById(R.id.edit_img_edit_photo);
        // The line runs from 0.05 to 0.4 across, at 0.85 down.
        drag(canvas, new float[] {0.05f, 0.85f}, new float[] {0.2f, 0.85f}, new float[] {0.4f, 0.85f});
        line.findViewById(R.id.btn_done_toolbar).performClick();
        returnResult(edit, drawing, line);

        // a note in the middle
        edit.findViewById(R.id.img_edit_annotate_photo).performClick();
        Intent noting = nextStarted(edit);
        AnnotatePhotoWithTextActivity note = open(AnnotatePhotoWithTextActivity.class, noting);
        note.findViewById(R.id.editImageAddNoteButton).performClick();
        // The add-note button opens an AlertDialog; its text field is found by walking the
        // dialog's views.
        AlertDialog noteDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(noteDialog.getWindow().getDecorView()).setText("N");
        noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the note is placed before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        note.findViewById(R.id.editImageDoneButton).performClick();
        returnResult(edit, noting, note);

        // named and uploaded: the stand-in keeps it
        ((EditText) edit.findViewById(R.id.renameEditTxt)).setText("north gate");
        edit.findViewById(R.id.done).performClick();
        AppTestSupport.waitFor("the uploaded photo", () -> serverDocument(5001, "north gate.png") != null);
        // Read only after the poll above has found the document, so the lookup cannot return null
        // here.
        byte[] png = content(serverDocument(5001, "north gate.png"));
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(100, uploaded.getWidth());
        assertEquals(50, uploaded.getHeight());
        assertEquals(Color.rgb(200, 200, 200), uploaded.getPixel(5, 5));
        // Pixel (10, 42) lies at 0.1 across and 0.84 down on the 100 x 50 upload, which is on the
        // drawn line.
        int onTheLine = uploaded.getPixel(10, 42);
        assertTrue("the line is red", Color.red(onTheLine) > 200 && Color.green(onTheLine) < 100 && Color.blue(onTheLine) < 100);
        // More than ten dark pixels in the top right area, x 50 to 99 and y 0 to 24, are taken as
        // the note's text.
        assertTrue("the note is on the photo", darkPixelsIn(uploaded, 50, 0, 100, 25) > 10);

        // back on the task, its documents list shows the photo among the work products
        AppTestSupport.waitFor("the photo screen to close", edit::isFinishing);
        returnResult(update, editing, edit);
        // The count is 2: the task's one earlier document plus the new photo.
        waitForReload(update, 2);
        DocumentsActivity documents = openDocuments(update, 2);
        TabLayout tabs = documents.findViewById(R.id.sliding_tabs1);
        // The photo appears on the documents list's second tab, index 1, which holds the work
        // products.
        tabs.getTabAt(1).select();
        assertTrue(documentNames(documents).contains("north gate.png"));
    }

    @Test
    public void aPhotoBeingCroppedIsStillCroppedAfterTheDeviceIsTurned() {
        UpdateActivity update = openTask("alice", "Site survey");
        EditPhotoActivity edit = sendAGalleryPhoto(update);

        // turning the device makes the crop screen anew; Done still returns the photo
        edit.findViewById(R.id.img_edit_crop_photo).performClick();
        Intent cropping = nextStarted(edit);
        // recreate() destroys the crop screen and builds it again, as turning the device does.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().recreate().get();
        crop.findViewById(R.id.crop_done).performClick();
        returnResult(edit, cropping, crop);
        // With no drag, Done returns the whole 40 x 30 photo.
        Bitmap cropped = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.imgView)).getDrawable()).getBitmap();
        assertEquals(40, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
    }

    /**
     * A depth-first search that returns the first EditText below the view, or null if there is
     * none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Counts pixels whose red, green and blue are each below 80, over x from left to right and y
     * from top to bottom, excluding right and bottom.
     */
    static int darkPixelsIn(Bitmap bitmap, int left, int top, int right, int bottom) {
        int dark = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) < 80 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) {
                    dark++;
                }
            }
        }
        return dark;
    }

    /** Waits until the task screen counts that many documents and opens its documents list. */
    static DocumentsActivity openDocuments(UpdateActivity update, int count) {
        // The notebook_topic_label view shows the task's document count; the documents list opens
        // only once that count matches.
        android.widget.TextView counted = update.findViewById(R.id.notebook_topic_label);
        AppTestSupport.waitFor(count + " documents", () -> String.valueOf(count).equals(counted.getText().toString()));
        update.openDocs(counted);
        return open(DocumentsActivity.class, nextStarted(update));
    }

    /**
     * Names are read from the adapter, not from the views on screen, so after a search they are
     * only the matching documents.
     */
    static java.util.List<String> documentNames(DocumentsActivity documents) {
        ListView list = documents.findViewById(R.id.project_documents_list);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TaskDocument) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * After an upload the task screen reloads its documents and then its baseline dates. Waits until it counts that
     * many documents and the baseline dates have answered.
     */
    static void waitForReload(UpdateActivity update, int count) {
        // The count arrives before the baseline dates, so settle waits for those dates as well.
        android.widget.TextView counted = update.findViewById(R.id.notebook_topic_label);
        AppTestSupport.waitFor("the reloaded documents", () -> String.valueOf(count).equals(counted.getText().toString()));
        AppTestSupport.settle();
    }

    /** Opens the attach dialog of the task screen (menu: Attach photo) and presses one of its buttons. */
    static void attach(UpdateActivity update, int button) {
        // The looper is idled so the dialog fragment exists before it is looked up by its tag.
        shadowOf(update).clickMenuItem(R.id.attach_photo);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment attach = (DialogFragment) update.getFragmentManager().findFragmentByTag("Attach Photo");
        attach.getDialog().findViewById(button).performClick();
    }

    /** The text of the upload's closing notification, if it is posted in a channel the device knows (Android 8+). */
    static String uploadNotificationText() {
        // Skips notifications with no text, the "Uploading in progress" text, and any notification
        // whose channel is missing or not registered. It returns the first one left, or null if
        // none remains.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null && !"Uploading in progress".equals(text.toString()) && notification.getChannelId() != null
                    && notifications.getNotificationChannel(notification.getChannelId()) != null) {
                return text.toString();
            }
        }
        return null;
    }

    @Test
    public void aVideoFromTheGalleryIsTrimmedIntoAnMp4AndUploaded() {
        UpdateActivity update = openTask("alice", "Site survey");
        MediaStandIn.install();
        // These strings stand in for the clip's tracks. The upload must hold the picture's 24
        // bytes followed by the sound's 4, 28 bytes in all.
        byte[] picture = "frames of the north gate".getBytes(StandardCharsets.UTF_8);
        byte[] sound = "wind".getBytes(StandardCharsets.UTF_8);
        Uri clip = MediaStandIn.addClip("VID_0001.3gp", Track.video(picture), Track.audio(MediaFormat.MIMETYPE_AUDIO_AAC, sound));

        attach(update, R.id.btn_gallery);
        MediaStandIn.pick(update, clip);
        VideoUploadActivity video = open(VideoUploadActivity.class, nextStarted(update));
        ((EditText) video.findViewById(R.id.rename)).setText("north gate");
        // Done uploads the clip, named after the rename field with the .mp4 ending.
        video.findViewById(R.id.done).performClick();

        AppTestSupport.waitFor("the uploaded clip", () -> serverDocument(5001, "north gate.mp4") != null);
        byte[] both = new byte[picture.length + sound.length];
        System.arraycopy(picture, 0, both, 0, picture.length);
        System.arraycopy(sound, 0, both, picture.length, sound.length);
        assertArrayEquals(both, content(serverDocument(5001, "north gate.mp4")));
        // The test also waits for the closing notification, so that the upload has fully ended
        // before the task screen reloads.
        AppTestSupport.waitFor("the upload notification", () -> "File uploaded successfully.".equals(uploadNotificationText()));
        waitForReload(update, 2);
    }

    /**
     * The Microphone shadow makes the recorder produce these spoken bytes, and the uploaded .3gp
     * must hold exactly those bytes.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void aRecordingIsUploadedToTheTasksDocuments() {
        UpdateActivity update = openTask("alice", "Site survey");
        MediaStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        byte[] speech = "the gate is open".getBytes(StandardCharsets.UTF_8);
        Microphone.speak(Track.audio(MediaFormat.MIMETYPE_AUDIO_AMR_NB, speech));

        attach(update, R.id.btn_audio);
        AudioUploadActivity audio = open(AudioUploadActivity.class, nextStarted(update));
        audio.findViewById(R.id.record).performClick();
        audio.findViewById(R.id.stop).performClick();
        ((EditText) audio.findViewById(R.id.newFileName)).setText("gate memo");
        // Pressing rel_record after the file is named sends the recording.
        audio.findViewById(R.id.rel_record).performClick();

        AppTestSupport.waitFor("the uploaded recording", () -> serverDocument(5001, "gate memo.3gp") != null);
        assertArrayEquals(speech, content(serverDocument(5001, "gate memo.3gp")));
        waitForReload(update, 2);
    }

    @Test
    public void aRecordingOfOverAnHourShowsItsMinutesBelowSixty() {
        UpdateActivity update = openTask("alice", "Site survey");
        MediaStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        attach(update, R.id.btn_audio);
        AudioUploadActivity audio = open(AudioUploadActivity.class, nextStarted(update));
        audio.findViewById(R.id.record).performClick();
        android.widget.Chronometer watch = audio.findViewById(R.id.stopWatch);
        // The first tick, before any time passes, shows the start of the recording.
        watch.getOnChronometerTickListener().onChronometerTick(watch);
        // Idling the main looper for 3725 s moves the clock on: 3725 = 3600 + 2 x 60 + 5, so the
        // next tick must show 01:02:05. Minutes shown as 62 would fail this check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3725));
        watch.getOnChronometerTickListener().onChronometerTick(watch);
        assertEquals("01:02:05", ((android.widget.TextView) audio.findViewById(R.id.txt_hours)).getText() + ":"
                + ((android.widget.TextView) audio.findViewById(R.id.txt_minutes)).getText() + ":"
                + ((android.widget.TextView) audio.findViewById(R.id.txt_seconds)).getText());
    }

    @Test
    public void aDocumentOfTheTaskIsDownloadedAndOpened() throws Exception {
        // a device's app has one data folder; Robolectric gives each test a new one, while TaskConstants keeps the
        // one of the run's first test: this test's documents folder is made that one
        File kept = new File(TaskConstants.DOCINTLOCATION);
        // If the two folders differ, myDocs becomes a symbolic link to the kept folder. The
        // folders are compared in canonical form so that a link made earlier in the run counts as
        // the same folder.
        File documentsFolder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "myDocs");
        if (!kept.getCanonicalFile().equals(documentsFolder.getCanonicalFile())) {
            kept.mkdirs();
            Files.createSymbolicLink(documentsFolder.toPath(), kept.toPath());
        }
        UpdateActivity update = openTask("alice", "Site survey");
        DocumentsActivity documents = openDocuments(update, 1);
        assertEquals(java.util.Arrays.asList("Site plan.pdf"), documentNames(documents));

        // a tap downloads it through the download manager, with the user's credentials
        ListView list = documents.findViewById(R.id.project_documents_list);
        list.performItemClick(null, 0, 0);
        // One download is in progress, so its id is the first value in inProgressDownloanIds.
        long download = DocumentsActivity.inProgressDownloanIds.values().iterator().next();
        DownloadStandIn.complete(download);
        shadowOf(Looper.getMainLooper()).idle();
        // getView with no convertView builds a new row, so the icon's visibility comes from the
        // adapter's current state.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.downloaded_icon).getVisibility());

        // the next tap opens the kept copy in a viewer
        list.performItemClick(null, 0, 0);
        Intent view = nextStarted(documents);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer's file sits in the documents folder under DECRYPTED_FILE_PREFIX, and its text
        // is what the server served for Site plan.pdf.
        File opened = new File(documentsFolder, DocumentsActivity.DECRYPTED_FILE_PREFIX + "5001-1-Site plan.pdf");
        assertEquals("Document Site plan.pdf", new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void searchingATaskWithOnlyWorkProductsFindsThem() {
        // Site survey's plan becomes a work product, beside a second one
        JsonObject plan = serverDocument(5001, "Site plan.pdf");
        plan.addProperty("kind", "work");
        JsonObject notes = plan.deepCopy();
        notes.addProperty("name", "Survey notes.txt");
        notes.addProperty("uuid", "doc-5001-notes");
        for (JsonElement a : StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject().getAsJsonArray("activities")) {
            if (a.getAsJsonObject().get("activityObjectId").getAsLong() == 5001) {
                a.getAsJsonObject().getAsJsonArray("documents").add(notes);
            }
        }
        DocumentsActivity documents = openDocuments(openTask("alice", "Site survey"), 2);
        assertEquals(java.util.Arrays.asList("Site plan.pdf", "Survey notes.txt"), documentNames(documents));

        // The search menu shows the search view; setQuery with submit set to false filters the
        // list as the text is typed.
        shadowOf(documents).clickMenuItem(R.id.document_search_menu);
        ((androidx.appcompat.widget.SearchView) documents.findViewById(R.id.search_view)).setQuery("notes", false);
        assertEquals(java.util.Arrays.asList("Survey notes.txt"), documentNames(documents));
    }

    @Test
    public void emailingATaskOpensAMailWithTheTasksDetails() {
        UpdateActivity update = openTask("alice", "Site survey");
        shadowOf(update).clickMenuItem(R.id.email_id);
        // The app wraps its ACTION_SEND mail in an ACTION_CHOOSER, so the mail itself is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The subject is the task's id, then " - ", then its name.
        assertEquals("A1010 - Site survey", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Site survey") && body.contains("A1010"));
    }

    @Test
    public void sendingAPhotoOfATaskMailsItWithTheTasksDetails() {
        UpdateActivity update = openTask("alice", "Site survey");

        EditPhotoActivity edit = sendAGalleryPhoto(update);
        ((EditText) edit.findViewById(R.id.renameEditTxt)).setText("gate");
        edit.findViewById(R.id.done).performClick();

        // Done on the send-photo path starts a chooser whose inner intent is the mail carrying the
        // photo.
        Intent email = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A1010 - Site survey", email.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is shared through the app's FileProvider authority, and its path ends with the
        // name typed into the rename field.
        assertEquals("com.oracle.pgbu.teammember.fileprovider", attached.getAuthority());
        assertTrue(attached.getPath(), attached.getPath().endsWith("/gate.png"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("A1010 - Site survey"));
    }

    /** Picks a 40 x 30 photo from the gallery through the task's Send photo: the photo editor opens on it. */
    private static EditPhotoActivity sendAGalleryPhoto(UpdateActivity update) {
        MediaStandIn.install();
        // A 40 x 30 gallery picture. The crop test depends on this size, because its uncropped
        // Done returns the same 40 x 30.
        Uri picture = MediaStandIn.addPicture("IMG_0001.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(update).clickMenuItem(R.id.send_photo);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment send = (DialogFragment) update.getFragmentManager().findFragmentByTag("Send Photo");
        send.getDialog().findViewById(R.id.btn_gallery).performClick();
        MediaStandIn.pick(update, picture);
        // The editor changes its own intent, so it is given a copy, as in the photo test.
        return open(EditPhotoActivity.class, new Intent(nextStarted(update)));
    }
}
