/*
 * Lists a task's project and work-product documents in tabs with a search filter, and manages
 * downloading, encrypted caching and opening of the documents. Tapping a work-product entry copies
 * its location to the clipboard, while tapping another kind of entry either opens its encrypted
 * cached copy or queues a download through the platform DownloadManager. When a download finishes,
 * the nested receiver encrypts the file into internal storage, deletes the external download
 * folder and starts a waiting entry. Two static maps, keyed by the external storage path, hold the
 * queue state that the activity, the session handler and the receiver all read and change. A
 * cached copy is opened by decrypting it into a prefixed temporary file and passing a FileProvider
 * URI to a viewer.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.DocumentAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.tabs.TabLayout;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.model.VersionRetrievalResponseHandler;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.security.v2.EncryptionManager;
import com.oracle.pgbu.teammember.security.v2.EncryptionManagerInitializationFailedException;
import com.oracle.pgbu.teammember.utils.Alert;
import com.oracle.pgbu.teammember.utils.CommonUtilities;
import com.oracle.pgbu.teammember.utils.DocumentType;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.TaskConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class DocumentsActivity extends TeamMemberActivity implements
                SearchView.OnQueryTextListener {

    private static final String TAG = "DocumentActivity";
    String Download_ID = "DOWNLOAD_ID";
    String Download_FileName = "DOWNLOAD_FILE_NAME";

    /**
     * Marks decrypted temporary copies: deleteDecryptedTempFiles removes every file in the
     * directory whose name starts with this prefix.
     */
    public static final String DECRYPTED_FILE_PREFIX = "TMP_13117531_";
    /**
     * Built with the activity as its context, so loadDocument and SessionVerificationHandler can
     * call triggerDocumentDownload directly. onReceive later replaces the context with the one it
     * is handed.
     */
    private DownloadBroadcastReceiver downloadReceiver = new DownloadBroadcastReceiver(this);
    private ListView listView;
    /**
     * Tab tags rather than tab positions: populateData and the search code switch on the tag, so a
     * tab's meaning does not depend on which tabs were added.
     */
    private static final int PROJECT_DOCUMENTS_TAB = 0;
    private static final int WP_DOCUMENTS_TAB = 1;
    private V832Task task;
    private TabLayout tabLayout;
    private List<TaskDocument> wpDocs;
    private List<TaskDocument> projectDocs;
    private SharedPreferences preferenceManager;
    /**
     * Static so the static receiver can refresh the visible list. Every populateDocuments call
     * replaces it, and the receiver checks it for null before use.
     */
    private static DocumentAdapter adapter;
    private SearchView searchView;
    /**
     * Holds the lower-cased query, or null when the box is empty; populateList filters only when
     * it is non-null and non-empty.
     */
    private String searchQueryText;
    private LinearLayout searchBar;
    private View searchBarListDivider;

    /**
     * Drives the download queue. It starts DownloadManager requests, reacts to their completion
     * broadcasts and moves finished files into encrypted internal storage.
     */
    public static class DownloadBroadcastReceiver extends
                    BroadcastReceiver {
        private Context context;

        public DownloadBroadcastReceiver() {

        }

        public DownloadBroadcastReceiver(Context con) {
            this.context = con;
        }

        /**
         * Reverse lookup from DownloadManager id to storage path, scanning the keys of
         * inProgressDownloanIds. Passing 0L finds an entry that is waiting and not yet enqueued.
         * Which waiting entry is returned depends on HashMap iteration order. Returns null when
         * nothing matches or the map is empty.
         */
        private String getFileName(Long downloadId) {
            if (DocumentsActivity.inProgressDownloanIds != null && DocumentsActivity.inProgressDownloanIds.size() > 0) {
                ArrayList<String> path = new ArrayList<String>(DocumentsActivity.inProgressDownloanIds.keySet());
                for (String p : path) {
                    if (DocumentsActivity.inProgressDownloanIds.get(p).equals(downloadId)) {
                        return p;
                    }
                }
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void triggerDocumentDownload(TaskDocument doc, String storageLoc) {
            BaseApplicationSettingService baseAppStngSvc = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory()
                    .getApplicationSettingsService();
            // Document ids that carry the workspace store prefix have that prefix replaced by a
            // fixed token, with no separator, before the id goes into the URL path.
            String uuid = doc.getLastUuid();
            if (uuid.startsWith("workspace://SpacesStore/")) {
                uuid = uuid.replace("workspace://SpacesStore/", "alfresco");
            }
            // The URL is the server base URL, the documents relative path, "/", the rewritten id
            // and a trailing "/1".
            Uri downloadUri = Uri.parse(baseAppStngSvc.getUrl() + RestRelativeURL.UPLOAD_DOCUMENTS.getRelativeURL() + "/" + uuid + "/1");
            Uri destinationUri = null;
            File destinationFile = new File(storageLoc);
            // DownloadManager writes to this file URI, so the per-activity folder must exist
            // before enqueueing.
            if (!destinationFile.getParentFile().exists()) {
                destinationFile.getParentFile().mkdirs();
            }
            if (!destinationFile.exists()) {
            }
            destinationUri = Uri.fromFile(destinationFile);

            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setDestinationUri(destinationUri);
            request.setTitle(destinationFile.getName());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The MIME type comes from the path's extension. For example, ".../5-report.pdf"
            // yields "pdf" and its mapped type; an unknown extension gives null.
            request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(storageLoc)));

            Map<String, List<String>> headers = Collections.emptyMap();
            // Without SSO, the request carries Basic auth: "username:password" is Base64-encoded
            // with NO_WRAP, so the header value stays on one line.
            if (!baseAppStngSvc.isSSOEnabled()) {
                request.addRequestHeader("Authorization",
                        "Basic "
                                + Base64.encodeToString(
                                (baseAppStngSvc.getUsername() + ":" + baseAppStngSvc.getPassword() )
                                        .getBytes(),
                                Base64.NO_WRAP));
                request.allowScanningByMediaScanner();
            } else {
                // With SSO, cookies for the base URL come from the default CookieHandler, and each
                // header's values are joined with a trailing ";" (["a=1","b=2"] becomes
                // "a=1;b=2;"). Any exception here, including one caused by no default handler
                // being set, is swallowed, and the request goes out without cookies.
                try {
                    CookieHandler cookieManager = CookieHandler.getDefault();
                    Map<String, List<String>> cookies = cookieManager.get(
                            new URI(baseAppStngSvc.getUrl()), headers);
                    for (String cookieKey : cookies.keySet()) {
                        List<String> cookieVaues = cookies.get(cookieKey);
                        StringBuilder buff = new StringBuilder();

                        for (String cookieValue : cookieVaues) {
                            buff.append(cookieValue);
                            buff.append(";");
                        }
                        if (!buff.toString().isEmpty()) {
                            request.addRequestHeader(cookieKey, buff.toString());
                        }
                    }
                } catch (Exception io) {
                }
            }

            // From API 33 no storage permission is checked. Below that, a request is made only
            // when both permissions are denied, and the method returns without enqueuing, so no id
            // is recorded for this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            } else {
                if (ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        context, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            0);
                    return;
                }
            }
            // The real id replaces any 0L placeholder stored under this path, which marks the
            // entry as active rather than waiting.
            long downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                    .enqueue(request);
            DocumentsActivity.inProgressDownloanIds.put(storageLoc, downloadId);
            if (DocumentsActivity.adapter != null) {
                DocumentsActivity.adapter.notifyDataSetChanged();
            }

        }

        private void copyFileFromExtToInt(File file) {
            String dirName = file.getParentFile().getName();
            Object[] extSubsLoc = {file.getName()};
            File fo = new File(TaskConstants.DOCINTLOCATION);
            fo.mkdirs();
            int filesCached = fo.listFiles().length;
            File extSubsInternalFile = new File(fo, dirName + "-" + file.getName());
            InputStream fs = null;
            OutputStream os = null;
            // set when the partially copied internal file has to be discarded
            boolean copyFailed = false;
            try {
                EncryptionManager eMngr = TeamMemberApplication.getAppFactory().getEncryptionManager();
                fs = new FileInputStream(file);
                // Opened without append, so any bytes already at that name are replaced by the new
                // ciphertext.
                os = new CipherOutputStream(new FileOutputStream(extSubsInternalFile, false), eMngr.getEncryptionCipher());
                int r = 0;
                // Copies in 256 KiB chunks through the cipher stream, so the whole file is never
                // held in memory.
                byte[] b = new byte[256 * 1024];
                while ((r = fs.read(b)) != -1) {
                    os.write(b, 0, r);
                }
                os.flush();

            } catch (FileNotFoundException fnfe) {
                new StringBuilder().append("File not found").append(file.getName());
                copyFailed = true;
            } catch (IOException ioe) {
                copyFailed = true;
            } catch (OutOfMemoryError mError) {
                Toast.makeText(context, context.getText(R.string.out_of_space_err), Toast.LENGTH_LONG).show();
            } catch (EncryptionManagerInitializationFailedException e) {
                copyFailed = true;
            } catch (Exception excep) {
                copyFailed = true;
            } finally {
                try {
                    if (fs != null) fs.close();
                } catch (IOException ioe) {
                }

                try {
                    if (os != null) os.close();
                } catch (IOException ioe) {
                }
                // The downloaded file and the whole external download folder are removed whether
                // or not encryption succeeded, so only the internal copy survives.
                if (file.exists()) {
                    CommonUtilities.removeDirectory(file);
                    File dir = new File(TaskConstants.DOCEXTLOCATION);
                    CommonUtilities.removeDirectory(dir);
                }
                // Despite its name, local_data_copy_failed_err reads "Document {0} is downloaded."
                if (!copyFailed) {
                    Toast.makeText(context,
                            MessageFormat.format(context.getString(R.string.local_data_copy_failed_err),
                                    extSubsLoc),
                            Toast.LENGTH_LONG).show();
                    if (DocumentsActivity.adapter != null) {
                        DocumentsActivity.adapter.notifyDataSetChanged();
                    }
                }
            }
            // A failed copy deletes the partial internal file, so a later tap sees no cached copy
            // and downloads again.
            if (copyFailed) {
                CommonUtilities.removeDirectory(extSubsInternalFile);
                Toast.makeText(context, context.getText(R.string.file_download_failed_err), Toast.LENGTH_LONG).show();
            }
            // Starts one waiting entry, the one recorded with id 0. onReceive has already removed
            // the finished entry from both maps, so it is not picked again.
            if (DocumentsActivity.inProgressDownloanIds.size() > 0) {
                String path = getFileName(0L);
                triggerDocumentDownload(DocumentsActivity.inProgressDownloadTaskDoc.get(path), path);
            }
        }

        /**
         * Removes the finished entry from both maps before querying its status. On success it
         * encrypts the file into internal storage. On failure or pause it shows a toast and starts
         * a waiting entry. Any other status does nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            String path = getFileName(downloadId);
            if (path != null) {
                DocumentsActivity.inProgressDownloanIds.remove(path);
                DocumentsActivity.inProgressDownloadTaskDoc.remove(path);
            }
            // Stored so copyFileFromExtToInt and triggerDocumentDownload use this broadcast's
            // context for toasts, permission checks and the DownloadManager.
            this.context = context;
            DownloadManager.Query req_query = new DownloadManager.Query();
            req_query.setFilterById(downloadId);

            Cursor c = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                    .query(req_query);
            // A download removed from DownloadManager leaves no row, so nothing beyond closing the
            // cursor happens then.
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                    copyFileFromExtToInt(new File(path));
                } else if (c.getInt(columnIndex) == DownloadManager.STATUS_FAILED) {
                    new StringBuilder()
                            .append("Download Manager file download failed with reasons code ")
                            .append(reason);
                    Toast.makeText(context, context.getText(R.string.file_download_failed_err),
                            Toast.LENGTH_LONG).show();
                    if (DocumentsActivity.inProgressDownloanIds.size() > 0) {
                        path = getFileName(0L);
                        triggerDocumentDownload(DocumentsActivity.inProgressDownloadTaskDoc.get(path), path);
                    }
                } else if (c.getInt(columnIndex) == DownloadManager.STATUS_PAUSED) {
                    new StringBuilder()
                            .append("Download Manager file download paused with reason code ")
                            .append(reason);
                    Toast.makeText(context, context.getText(R.string.file_download_paused_err),
                            Toast.LENGTH_LONG).show();
                    if (DocumentsActivity.inProgressDownloanIds.size() > 0) {
                        path = getFileName(0L);
                        triggerDocumentDownload(DocumentsActivity.inProgressDownloadTaskDoc.get(path), path);
                    }
                }
            }
            c.close();
        }
    }

    /**
     * Puts a work-product document's location on the clipboard as plain text labelled
     * "FileLocation", then shows a short centred confirmation.
     */
    private void copyToClipBoard(String str) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("FileLocation", str);
        clipboard.setPrimaryClip(clip);
        CharSequence text = getText(R.string.copy_clip);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Only one decrypted copy exists per directory at a time, because earlier TMP copies are
     * deleted first. IOException propagates. After an OutOfMemoryError the same path is still
     * returned. An encryption setup failure is thrown as an IOException.
     */
    private File decryptFile(File encryptedFile) throws IOException {
        deleteDecryptedTempFiles(encryptedFile);
        // The temporary copy sits beside the encrypted one. For example, myDocs/1234-5-report.pdf
        // decrypts to myDocs/ plus DECRYPTED_FILE_PREFIX plus "1234-5-report.pdf".
        File decryptedFile = new File(encryptedFile.getParent(), DECRYPTED_FILE_PREFIX + encryptedFile.getName());

        InputStream in = null;
        OutputStream out = null;
        try {

            EncryptionManager eManager = getApplicationFactory().getEncryptionManager();

            in = new CipherInputStream(new FileInputStream(encryptedFile), eManager.getDecryptionCipher());
            // Opened without append, so an existing file of that name is overwritten.
            out = new FileOutputStream(decryptedFile);

            int r = 0;
            byte[] b = new byte[256 * 1024];
            while ((r = in.read(b)) != -1) {
                out.write(b, 0, r);
            }
            out.flush();
            return decryptedFile;

        } catch (OutOfMemoryError mError) {
            Toast.makeText(context, context.getText(R.string.out_of_space_err), Toast.LENGTH_LONG).show();
            new StringBuilder().append("Problem in reading asset ").append(encryptedFile.getName());
        } catch (EncryptionManagerInitializationFailedException e) {
            throw new IOException(e);
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ioe) {
            }

            try {
                if (out != null) out.close();
            } catch (IOException ioe) {
            }
        }

        return decryptedFile;
    }

    /**
     * Scans only the encrypted file's own folder and deletes every name carrying
     * DECRYPTED_FILE_PREFIX, including copies of other documents.
     */
    private void deleteDecryptedTempFiles(File encryptedFile) {
        File[] files = encryptedFile.getParentFile().listFiles(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String fileName) {
                        if (fileName.startsWith(DECRYPTED_FILE_PREFIX))
                            return true;
                        else
                            return false;
                    }

                });

        for (File tmpFile : files) {
            tmpFile.delete();
        }

    }

    /**
     * Strips any directory part from the document name, so "folder/report.pdf" gives "report.pdf";
     * a null name stays null.
     */
    private static String documentFileName(TaskDocument doc) {
        String name = doc.getName();
        return name == null ? null : new File(name).getName();
    }

    private BaseApplicationSettingService getBaseAppStngSvc() {
        return (BaseApplicationSettingService) TeamMemberApplication.getAppFactory()
                .getApplicationSettingsService();
    }

    /**
     * Chooses the list by the tab's tag, not its position.
     */
    private void populateData(TabLayout.Tab tab) {
        int selectedTab = (int) tab.getTag();
        switch (selectedTab) {
            case PROJECT_DOCUMENTS_TAB:
                populateDocuments(projectDocs);
                break;
            case WP_DOCUMENTS_TAB:
                populateDocuments(wpDocs);
                break;
        }
    }

    /**
     * Each call builds a fresh adapter over the given list and stores it in the static field,
     * which populateList and the receiver then reuse.
     */
    private void populateDocuments(List<TaskDocument> documents) {
        listView = (ListView) findViewById(R.id.project_documents_list);
        listView.refreshDrawableState();
        DocumentsActivity.adapter = new DocumentAdapter(this, documents);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter rather than the original list, so positions stay
                // correct while a search filter is active.
                TaskDocument doc = (TaskDocument) ((DocumentAdapter) parent.getAdapter()).getItem(position);
                if (doc.getDocumentType() == DocumentType.WP_DOCS) {
                    copyToClipBoard(doc.getLocation());
                } else if (doc.getDocumentType() == DocumentType.CR_DOCS) {
                    // Worked example: activity object id 1234, last version 5 and name
                    // "report.pdf" download to DOCEXTLOCATION + "1234/5-report.pdf" and are cached
                    // as "1234-5-report.pdf". A new version number therefore misses the old cache
                    // entry and downloads again.
                    String docFileName = documentFileName(doc);
                    String extToDownload = TaskConstants.DOCEXTLOCATION +
                            String.valueOf(doc.getActivityObjectId()) +
                            File.separatorChar + doc.getLastVersion()
                            + "-" + docFileName;
                    File fo = new File(TaskConstants.DOCINTLOCATION);
                    String intSubMem = fo.getAbsolutePath() + File.separatorChar + doc.getActivityObjectId()
                            + "-" + doc.getLastVersion()
                            + "-" + docFileName;

                    File foint = new File(fo.getAbsolutePath() + File.separatorChar + doc.getActivityObjectId()
                            + "-" + doc.getLastVersion()
                            + "-" + docFileName);

                    // An existing internal copy is opened without any network check. A missing
                    // copy downloads only when the network is up; otherwise a no-network toast
                    // appears.
                    if (!foint.exists()) {
                        if (NetworkUtils.networkAvailable())
                            loadDocument(doc, extToDownload);
                        else {
                            Toast.makeText(DocumentsActivity.this, DocumentsActivity.this
                                            .getString(R.string
                                                    .no_net),
                                    Toast.LENGTH_LONG).show();

                        }
                    } else {

                        openFile(intSubMem);
                    }

                }
            }
        });
    }

    /**
     * Tabs are added only for non-empty lists. Each label formats its resource pattern with the
     * list size as argument {0}.
     */
    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.documents_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs1);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                populateData(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        String tabName;
        Integer[] params = new Integer[1];
        if (projectDocs.size() != 0) {
            params[0] = projectDocs.size();
            tabName = MessageFormat.format(getText(R.string.tab1).toString(), params);
            tabLayout.addTab(tabLayout.newTab().setText(tabName).setTag(PROJECT_DOCUMENTS_TAB));
        }

        if (wpDocs.size() != 0) {
            params[0] = wpDocs.size();
            tabName = MessageFormat.format(getText(R.string.tab2).toString(), params);
            tabLayout.addTab(tabLayout.newTab().setText(tabName).setTag(WP_DOCUMENTS_TAB));
        }
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
        // getTabAt takes a position. With no project documents, the work-product tab sits at
        // position 0, and its tag still makes populateData show work-product documents.
        populateData(tabLayout.getTabAt(PROJECT_DOCUMENTS_TAB));
    }

    /*
     * Make this activity the searchable activity for the search view
     * and setup an SearchView.OnQueryTextListener to listen to the search view
     * query change.
     *
     * @see SearchView.OnQueryTextListener#onQueryTextChange(String)
     */
    private void setupSearchView() {
        // Uses the searchable configuration registered for this activity. Text changes reach
        // onQueryTextChange through this listener.
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = (SearchView) findViewById(R.id.search_view);

        ComponentName cn = getComponentName();
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(cn);
        searchView.setSearchableInfo(searchableInfo);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(this.getText(R.string.search_hint_doc));
        searchView.setOnQueryTextListener(this);
        searchView.setContentDescription(this.getText(R.string.search_hint_doc));
    }

    /**
     * With SSO, asking the server for its version first confirms the session. The download
     * decision runs only in versionRetrieved.
     */
    private void verifyUserSessionActive(TaskDocument doc, String storagePath) {
        TeamMemberApplication.getApp().getAppVersions()
                .retrieveServerAppVersion(new SessionVerificationHandler(this, doc,
                        storagePath));
    }

    /**
     * Runs the same toggle-or-queue logic as loadDocument's non-SSO branch, after the session
     * check succeeds.
     */
    class SessionVerificationHandler implements VersionRetrievalResponseHandler {
        private TeamMemberActivity activity;
        private TaskDocument documentToDownload;
        private String documentStoragePath;

        public SessionVerificationHandler(TeamMemberActivity act,
                                          TaskDocument document, String path) {
            this.activity = act;
            this.documentToDownload = document;
            this.documentStoragePath = path;
        }

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public void versionRetrieved() {
            // Tapping a document that is already listed toggles it off. A started download
            // (non-zero id) is removed from DownloadManager, its partial file is deleted, and one
            // remaining queued entry is started. A waiting entry (0L) is just dropped.
            if (DocumentsActivity.inProgressDownloanIds.size() > 0 && DocumentsActivity.inProgressDownloanIds.get(documentStoragePath) != null) {
                if (DocumentsActivity.inProgressDownloanIds.get(documentStoragePath) != 0) {
                    ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(DocumentsActivity.inProgressDownloanIds.get(documentStoragePath));
                    new File(documentStoragePath).delete();
                    DocumentsActivity.inProgressDownloanIds.remove(documentStoragePath);
                    DocumentsActivity.inProgressDownloadTaskDoc.remove(documentStoragePath);
                    if (DocumentsActivity.inProgressDownloadTaskDoc.size() > 0) {
                        DocumentsActivity.this.downloadReceiver.triggerDocumentDownload(DocumentsActivity.inProgressDownloadTaskDoc.get(DocumentsActivity.inProgressDownloadTaskDoc.keySet().toArray()[0]), (String) DocumentsActivity.inProgressDownloadTaskDoc.keySet().toArray()[0]);
                    }
                } else {
                    DocumentsActivity.inProgressDownloanIds.remove(documentStoragePath);
                    DocumentsActivity.inProgressDownloadTaskDoc.remove(documentStoragePath);
                }
                DocumentsActivity.adapter.notifyDataSetChanged();
            } else if (DocumentsActivity.inProgressDownloanIds.size() <= 2) {
                DocumentsActivity.inProgressDownloadTaskDoc.put(documentStoragePath,
                        documentToDownload);
                if (DocumentsActivity.inProgressDownloanIds.size() == 0) {
                    DocumentsActivity.this.downloadReceiver.triggerDocumentDownload(documentToDownload,
                            documentStoragePath);
                } else {
                    DocumentsActivity.inProgressDownloanIds.put(documentStoragePath, 0L);
                    DocumentsActivity.adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(DocumentsActivity.this, DocumentsActivity.this
                                .getString(R.string
                                        .max_pending_download), Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        public void versionRetrievalFailed(TeamMemberAndroidException e) {
            // Failure handling is delegated to AbstractDataLoadHandler.dataLoadFailed. Its
            // dataLoaded is left empty because no data arrives here.
            new AbstractDataLoadHandler<Object>(activity) {
                @Override
                public void dataLoaded(Object versionRetrieved) {
                }
            }.dataLoadFailed(e);
        }

    }

    /**
     * Get task passed to activity
     *
     * @return the task
     */
    public V832Task getTask() {
        return this.task;
    }

    @Override
    protected void initializeActivityState() {
        // Reads both lists from task, so initializeCachedActivityInstanceState must have set task
        // before this runs.
        this.projectDocs = task.getProjectDocuments();
        this.wpDocs = task.getWpDocuments();
        this.preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    protected void initializeActivityView() {
        // Tabs and the adapter are set up before the search view, and populateList relies on that
        // adapter.
        setupActionBar();
        markActivityInitialized();
        setupSearchView();
    }

    @Override
    protected void initializeCachedActivityInstanceState() {
        // A cached bundle takes priority over the launching intent. Both use the key "task", which
        // onSaveInstanceState writes.
        Bundle bundle = getCachedActivityInstanceState();
        if (null == bundle) {
            this.task = (V832Task) intent.getExtras().getSerializable("task");
        } else {
            this.task = (V832Task) bundle.get("task");
        }
    }

    protected void loadDocument(TaskDocument document,
                                String documentStorageLoc) {
        // SSO users go through a server round trip first; others run the queue logic immediately.
        if (getBaseAppStngSvc().isSSOEnabled()) {
            verifyUserSessionActive(document, documentStorageLoc);
        } else {
            if (DocumentsActivity.inProgressDownloanIds.size() > 0 && DocumentsActivity.inProgressDownloanIds.get(documentStorageLoc) != null) {
                if (DocumentsActivity.inProgressDownloanIds.get(documentStorageLoc) != 0) {
                    ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(DocumentsActivity.inProgressDownloanIds.get(documentStorageLoc));
                    new File(documentStorageLoc).delete();
                    DocumentsActivity.inProgressDownloanIds.remove(documentStorageLoc);
                    DocumentsActivity.inProgressDownloadTaskDoc.remove(documentStorageLoc);
                    if (DocumentsActivity.inProgressDownloadTaskDoc.size() > 0) {
                        this.downloadReceiver.triggerDocumentDownload(DocumentsActivity.inProgressDownloadTaskDoc.get(DocumentsActivity.inProgressDownloadTaskDoc.keySet().toArray()[0]),
                                (String) DocumentsActivity.inProgressDownloadTaskDoc.keySet().toArray()[0]);
                    }
                } else {
                    DocumentsActivity.inProgressDownloanIds.remove(documentStorageLoc);
                    DocumentsActivity.inProgressDownloadTaskDoc.remove(documentStorageLoc);
                }
                DocumentsActivity.adapter.notifyDataSetChanged();
            } else if (DocumentsActivity.inProgressDownloanIds.size() <= 2) {
                DocumentsActivity.inProgressDownloadTaskDoc.put(documentStorageLoc, document);
                if (DocumentsActivity.inProgressDownloanIds.size() == 0) {
                    this.downloadReceiver.triggerDocumentDownload(document,
                            documentStorageLoc);
                } else {
                    DocumentsActivity.inProgressDownloanIds.put(documentStorageLoc, 0L);
                    DocumentsActivity.adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, this
                                .getString(R.string
                                        .max_pending_download), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        switch (requestCode) {
            // Request code 2 falls through to 1, so both dismiss the loader.
            case 2:

            case 1:
                super.dismissLoader();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The maps are static and created only when absent, so the download queue outlives any
        // single instance of this activity.
        if (DocumentsActivity.inProgressDownloanIds == null) {
            DocumentsActivity.inProgressDownloanIds = new HashMap<String, Long>();
        }
        if (DocumentsActivity.inProgressDownloadTaskDoc == null) {
            DocumentsActivity.inProgressDownloadTaskDoc = new HashMap<String, TaskDocument>();
        }
    }

    /*
     * Inflate the menu; this adds items to the action bar
     *
     * @param menu The options menu in which you place your items.
     *
     * @return true for the menu to be displayed; if you return false it will
     * not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        ActionBar actionBar = getSupportActionBar();
        menuInflater.inflate(R.menu.documents_menu, menu);
        return true;
    }

    /**
     * Show the search bar when the action item is selected.
     *
     * @param menuItem The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed,
     * true to consume it here.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.document_search_menu:

                searchBar = (LinearLayout) findViewById(R.id.search_task_doc_layout);
                searchBar.setVisibility(View.VISIBLE);
                searchBarListDivider = findViewById(R.id.search_bar_below_divider);
                searchBarListDivider.setVisibility(View.VISIBLE);

                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean onQueryTextChange(String query) {

        // Stored lower-cased so populateList can match it against lower-cased names; an empty
        // query clears the filter.
        if (!query.isEmpty()) {
            searchQueryText = query.toLowerCase();
        } else
            searchQueryText = null;

        // Refilters whichever list the selected tab's tag names.
        if ((int) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag() == PROJECT_DOCUMENTS_TAB) {
            populateList(projectDocs);
        } else {
            populateList(wpDocs);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("task", this.task);
    }

    /**
     * Clears the query, restores the selected tab's full list and hides the search bar and its
     * divider.
     */
    public void cancelSearch(View v) {
        searchQueryText = null;
        searchView.setQuery(null, true);
        if ((int) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag() == PROJECT_DOCUMENTS_TAB) {
            populateList(projectDocs);
        } else {
            populateList(wpDocs);
        }
        searchBar.setVisibility(View.GONE);
        searchBarListDivider.setVisibility(View.GONE);
    }


    /**
     * Only the file name of path is used; the encrypted file is looked up in the app files folder
     * under "myDocs".
     */
    public void openFile(String path) {
        File subsIntFile = new File(path);
        File decryptedFileDir = new File(getFilesDir(), "myDocs");
        File encryptedFile = new File(decryptedFileDir, subsIntFile.getName());
        File file = null;
        try {
            file = decryptFile(encryptedFile);

            // The decrypted file is shared through the app's FileProvider authority with a read
            // grant, so the viewer app can open a private file.
            Uri uri = FileProvider.getUriForFile(this, "com.oracle.pgbu.teammember.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = getContentResolver().getType(uri);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception exp) {
            // Any failure, including having no viewer app, offers to send the file instead. If
            // decryption itself threw, file is null, and the send button does nothing.
            final File fileToShare = file;
            DialogInterface.OnClickListener yesClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // A send-multiple intent carries a one-element list of URIs.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    sharingIntent.setType("text/html");
                    if (fileToShare == null) {
                        return;
                    }
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    uris.add(FileProvider.getUriForFile(DocumentsActivity.this, "com.oracle.pgbu.teammember.fileprovider", fileToShare));
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(Intent.createChooser(sharingIntent, getText(R.string.send_email_title)));
                }
            };
            StringBuffer warningMessage = new StringBuffer(getText(R.string.download_doc_failure_message) + "");
            Alert alertDialog = new Alert(this, warningMessage.toString(), yesClickListener, true);
            alertDialog.setPositiveButtonLabel(R.string.send_email_title);
            alertDialog.setNegativeButtonLable(android.R.string.ok);
            alertDialog.showAlert();
        }
    }

    @SuppressLint("DefaultLocale")
    public void populateList(List<TaskDocument> documents) {
        try {
            TextView noDocsView = (TextView) findViewById(R.id.no_docs);
            List<TaskDocument> actualDocs = null;
            if (documents != null && documents.size() != 0) {
                noDocsView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                noDocsView.setVisibility(View.GONE);
            }

            listView.refreshDrawableState();
            actualDocs = new ArrayList<TaskDocument>();
            if (searchQueryText != null && !searchQueryText.isEmpty()) {
                searchQueryText.toLowerCase();
                // Split is not trimmed, so a query with a leading space yields an empty first
                // term, and an empty term is contained in every name.
                String[] tempQueryTxtArr = searchQueryText.split("\\s+");
                for (int i = 0; i < documents.size(); i++) {
                    int counter = 0;
                    TaskDocument doc = documents.get(i);
                    for (int j = 0; j < tempQueryTxtArr.length; j++) {
                        if (doc.getName().toLowerCase().contains(tempQueryTxtArr[j])) {
                            counter++;
                        }
                    }
                    // A match count equal to the term count means all terms matched, which gives
                    // AND semantics.
                    if (counter == tempQueryTxtArr.length) {
                        actualDocs.add(doc);
                    }
                }
                if (actualDocs.size() == 0) {
                    noDocsView.setVisibility(View.VISIBLE);
                    noDocsView.setText(R.string.no_search_results);
                    listView.setVisibility(View.GONE);
                } else {
                    noDocsView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                actualDocs = documents;
            }
            // Updates the existing adapter rather than building a new one, so the click listener
            // from populateDocuments stays attached.
            adapter.setListData(actualDocs);
            adapter.notifyDataSetChanged();
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } catch (Exception ignore) {
        }

    }

    @Override
    protected void setView() {
        setContentView(R.layout.documents_list);
    }

    @Override
    protected void initializeResumedActivityState() {

    }

    /**
     * Maps the external storage path to the document being downloaded or waiting. Its keys match
     * those of inProgressDownloanIds.
     */
    public static Map<String, TaskDocument> inProgressDownloadTaskDoc;

    /**
     * Maps the external storage path to its DownloadManager id; 0L marks an entry that is waiting
     * and not yet enqueued.
     */
    public static Map<String, Long> inProgressDownloanIds;
}
