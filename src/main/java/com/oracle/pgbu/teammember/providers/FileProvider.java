/*
 * Extends the androidx file provider so that a query asking for the MediaStore DATA column gets a
 * one-row cursor with the file's absolute path, name and size. Every other query goes to the
 * parent unchanged. To find the file it parses the URI itself: the first path segment names a
 * root, which getRoot looks up by scanning the provider's paths XML, and the rest is resolved
 * under that root and canonicalized. attachInfo has to run first, because it keeps the
 * ProviderInfo that getRoot reads the XML from.
 */
package com.oracle.pgbu.teammember.providers;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.ContextCompat;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;

/**
 * The app's file provider (authority com.oracle.pgbu.teammember.fileprovider, paths in
 * res/xml/file_paths.xml). It shares the photos, clips and recordings the app writes, as
 * androidx's FileProvider does, and also answers the MediaStore DATA column with the file's
 * path: the upload screens read the path of the file they shared that way before they send it.
 */
public class FileProvider extends androidx.core.content.FileProvider {

    /**
     * Manifest meta-data key that points at the paths XML; the parent provider reads the same key.
     */
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /**
     * Null until attachInfo runs.
     */
    private ProviderInfo providerInfo;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        providerInfo = info;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection, or one without DATA, is answered entirely by the parent.
        if (projection == null || !java.util.Arrays.asList(projection).contains(MediaStore.MediaColumns.DATA)) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        File file = getFileForUri(uri);
        // One row, with the caller's columns in the caller's order.
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        // Columns other than DATA, DISPLAY_NAME and SIZE are left null in the row.
        for (int i = 0; i < projection.length; i++) {
            if (MediaStore.MediaColumns.DATA.equals(projection[i])) {
                row[i] = file.getAbsolutePath();
            } else if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                // File.length gives 0 for a file that does not exist.
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Maps content://authority/name/path back to the file: "name" is the name of one root of
     * the paths xml, "path" the file's path below it.
     */
    private File getFileForUri(Uri uri) {
        // "/my_images/photos/a.jpg" splits at the second slash into root name "my_images" and path
        // "photos/a.jpg". Decoding happens after splitting, and a path with no second slash makes
        // substring throw.
        String path = uri.getEncodedPath();
        int splitIndex = path.indexOf('/', 1);
        String name = Uri.decode(path.substring(1, splitIndex));
        String relativePath = Uri.decode(path.substring(splitIndex + 1));
        File root = getRoot(name);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        try {
            // Canonicalizing resolves "..", so a path leaving its root is caught by the prefix
            // test below and raises SecurityException.
            File file = new File(root, relativePath).getCanonicalFile();
            if (!file.getPath().startsWith(root.getCanonicalPath())) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            return file;
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + uri);
        }
    }

    private File getRoot(String name) {
        Context context = getContext();
        // The XML is parsed again on every lookup; null when the manifest has no such meta-data.
        XmlResourceParser in = providerInfo.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS);
        if (in == null) {
            return null;
        }
        try {
            int type;
            // Tags are scanned in document order, and the first known tag with a matching name
            // attribute wins; a matching but unknown tag is skipped and the scan continues.
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && name.equals(in.getAttributeValue(null, "name"))) {
                    String tag = in.getName();
                    String path = in.getAttributeValue(null, "path");
                    File target = null;
                    if ("root-path".equals(tag)) {
                        target = new File("/");
                    } else if ("files-path".equals(tag)) {
                        target = context.getFilesDir();
                    } else if ("cache-path".equals(tag)) {
                        target = context.getCacheDir();
                    } else if ("external-path".equals(tag)) {
                        target = Environment.getExternalStorageDirectory();
                    } else if ("external-files-path".equals(tag)) {
                        // The first entry is primary external storage; a null entry leaves target
                        // null, so the scan moves on.
                        target = ContextCompat.getExternalFilesDirs(context, null)[0];
                    } else if ("external-cache-path".equals(tag)) {
                        target = ContextCompat.getExternalCacheDirs(context)[0];
                    }
                    if (target != null) {
                        // The path attribute is appended to the base directory: files-path with
                        // path "images/" gives the app's files directory plus "images".
                        return path != null ? new File(target, path) : target;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            // The parser is closed on every exit, including the early return.
            in.close();
        }
        // No root with this name was found.
        return null;
    }
}
