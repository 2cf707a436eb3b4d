/*
 * Stand-in for the device's gallery, camera and microphone, which Robolectric does not have. Used by the tests only
 * (call install() before the screens start; register Microphone with @Config(shadows = ...)); not part of the app.
 *
 * - Gallery: the media store at content://media/..., a content provider that keeps each picture, clip or recording
 *   as a file on the shared storage and answers the file's path (the DATA column), its name and type, and opens it.
 *   add(...) puts an item in it, as taking it earlier would have.
 * - The camera and gallery apps: installed for ACTION_IMAGE_CAPTURE, ACTION_VIDEO_CAPTURE and ACTION_PICK. takePhoto,
 *   recordVideo and pick play them: they take the request the app started and hand back a result, as the apps do.
 * - Clips: a clip's content is given as the samples of its tracks. The file holds them one after the other, and the
 *   platform's media extractor (Robolectric's shadow) reads the tracks from the file's path as a device reads them.
 * - Microphone: MediaRecorder's shadow, which records into its output file the clip given to speak(...).
 */
package mediastandin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MediaStandIn {

    private static final String PACKAGE = "com.example.device.media";

    private MediaStandIn() {
    }

    /** A track of a clip: its format and its samples. */
    public static final class Track {
        final MediaFormat format;
        final byte[] samples;

        public Track(MediaFormat format, byte[] samples) {
            this.format = format;
            this.samples = samples;
        }

        public static Track video(byte[] samples) {
            return new Track(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), samples);
        }

        public static Track audio(String mime, byte[] samples) {
            return new Track(MediaFormat.createAudioFormat(mime, 8000, 1), samples);
        }
    }

    /** Puts the media store into the device and the camera and gallery apps that answer the app's requests. */
    public static void install() {
        Gallery.items.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE, Intent.ACTION_PICK}) {
            ComponentName app = new ComponentName(PACKAGE, PACKAGE + "." + action.substring(action.lastIndexOf('.') + 1));
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        }
    }

    /** Puts a picture into the gallery (Pictures/name, PNG) and returns its content URI. */
    public static Uri addPicture(String name, Bitmap picture) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = write(new File(folder(Environment.DIRECTORY_PICTURES), name), png.toByteArray());
        return Gallery.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "image/png");
    }

    /** Puts a clip into the gallery (Movies/name) with these tracks and returns its content URI. */
    public static Uri addClip(String name, Track... tracks) {
        File file = new File(folder(Environment.DIRECTORY_MOVIES), name);
        writeClip(file, tracks);
        return Gallery.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/mp4");
    }

    /** The camera app: takes the photo the app asked for into the URI the app gave (EXTRA_OUTPUT), then returns OK. */
    public static void takePhoto(Activity host, Bitmap photo) throws IOException {
        ShadowActivity.IntentForResult request = next(host, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = host.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** The camera app: records a clip with these tracks into the gallery and returns its URI. */
    public static Uri recordVideo(Activity host, String name, Track... tracks) {
        ShadowActivity.IntentForResult request = next(host, MediaStore.ACTION_VIDEO_CAPTURE);
        Uri clip = addClip(name, tracks);
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(clip));
        return clip;
    }

    /** The gallery app: the user picks this item. */
    public static void pick(Activity host, Uri item) {
        ShadowActivity.IntentForResult request = next(host, Intent.ACTION_PICK);
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(item));
    }

    private static ShadowActivity.IntentForResult next(Activity host, String action) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        if (request == null || !action.equals(request.intent.getAction())) {
            throw new AssertionError("the app asked for no " + action + (request == null ? "" : " but " + request.intent));
        }
        // the request is also the next started activity of the host: the app's next screen comes after it
        if (shadowOf(host).peekNextStartedActivity() == request.intent) {
            shadowOf(host).getNextStartedActivity();
        }
        return request;
    }

    private static File folder(String type) {
        File folder = Environment.getExternalStoragePublicDirectory(type);
        folder.mkdirs();
        return folder;
    }

    private static File write(File file, byte[] content) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The file holds the tracks' samples one after the other; the extractor reads the tracks from its path. */
    static void writeClip(File file, Track... tracks) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        for (Track track : tracks) {
            content.write(track.samples, 0, track.samples.length);
            ShadowMediaExtractor.addTrack(source, track.format, track.samples);
        }
        write(file, content.toByteArray());
    }

    /** The media store: rows of files, by id. */
    public static final class Gallery extends ContentProvider {

        static final Map<Long, Object[]> items = new ConcurrentHashMap<>();

        static Uri add(Uri collection, File file, String mimeType) {
            long id = items.size() + 1;
            items.put(id, new Object[] {file, mimeType});
            Uri uri = ContentUris.withAppendedId(collection, id);
            // the app reads and the camera writes the item's file through the content resolver (Robolectric's
            // ParcelFileDescriptor cannot be closed on this JDK without opening java.io to it)
            ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            resolver.registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            resolver.registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return uri;
        }

        private static Object[] item(Uri uri) throws FileNotFoundException {
            Object[] item = items.get(ContentUris.parseId(uri));
            if (item == null) {
                throw new FileNotFoundException("no media " + uri);
            }
            return item;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /** A new row for the camera to write into: Pictures/TITLE (or Movies/TITLE for a clip). */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            boolean video = uri.getPath().contains("/video/");
            String title = values != null && values.getAsString(MediaStore.MediaColumns.TITLE) != null
                    ? values.getAsString(MediaStore.MediaColumns.TITLE) : "IMG_" + System.nanoTime() + ".jpg";
            File file = new File(folder(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), title);
            return add(uri, write(file, new byte[0]), video ? "video/mp4" : "image/jpeg");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Object[] item;
            try {
                item = item(uri);
            } catch (FileNotFoundException e) {
                return null;
            }
            File file = (File) item[0];
            String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.MediaColumns._ID: row[i] = ContentUris.parseId(uri); break;
                    case MediaStore.MediaColumns.DATA: row[i] = file.getAbsolutePath(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[i] = item[1]; break;
                    case MediaStore.MediaColumns.SIZE: row[i] = file.length(); break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            try {
                return (String) item(uri)[1];
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open((File) item(uri)[0], ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return items.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
        }
    }

    /** The microphone: a recording holds the tracks given to speak(...) (a recorder that hears nothing writes none). */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {

        private static volatile Track[] heard = new Track[0];

        /** What the microphone hears from now on. */
        public static void speak(Track... tracks) {
            heard = tracks;
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            writeClip(new File(getOutputPath()), heard);
        }
    }
}
