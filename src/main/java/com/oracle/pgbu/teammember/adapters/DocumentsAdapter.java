/*
 * Binds task documents to rows of the documents_list_row layout inside a DocumentsActivity. Each
 * row shows the document name and, depending on type, either its status and last-modified date or
 * its location, plus icons showing whether the file is downloading, already downloaded, or
 * neither. Download progress is found by matching file names against the keys of
 * DocumentsActivity's static in-progress map, and a downloaded copy by checking for a file under
 * TaskConstants.DOCINTLOCATION. Tapping a row's resource icon opens a contacts dialog for that
 * document, and each row gets an accessibility description assembled alongside the visible text.
 */
package com.oracle.pgbu.teammember.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.DocumentsActivity;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.model.v832.V832Task;
import com.oracle.pgbu.teammember.pickers.DocumentContactsFragment;
import com.oracle.pgbu.teammember.utils.DocumentType;
import com.oracle.pgbu.teammember.utils.TaskConstants;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentsAdapter extends BaseAdapter {

    /**
     * Per instance; the constructor's activity supplies it.
     */
    private LayoutInflater inflater = null;
    /**
     * Empty until the constructor or setListData supplies a list, so getCount returns 0 rather
     * than failing.
     */
    private List<TaskDocument> listData = Collections.emptyList();
    private DocumentsActivity activity;
    /**
     * Taken from the activity once at construction and handed to the contacts dialog.
     */
    private V832Task task;

    /**
     * Replaces the list reference only; the list view redraws from it after notifyDataSetChanged.
     */
    public void setListData(List<TaskDocument> listData) {
        this.listData = listData;
    }

    /**
     * The activity must be a DocumentsActivity, or the cast fails.
     */
    public DocumentsAdapter(Activity a, List<TaskDocument> docs) {
        activity = (DocumentsActivity) a;
        listData = docs;
        task = activity.getTask();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * True when any in-progress download key, cut after its last slash, equals the given name; a
     * key "dir/3-report.pdf" matches "3-report.pdf". A null or empty map gives false.
     */
    private boolean isFileInProgress(String temp) {
        boolean isFileInProgress = false;
        if (DocumentsActivity.inProgressDownloanIds != null && DocumentsActivity.inProgressDownloanIds.size() > 0) {
            // Iterates a snapshot of the keys rather than the live key set.
            List<String> list = new ArrayList<String>(DocumentsActivity.inProgressDownloanIds.keySet());
            for (String fileName : list) {
                String s = fileName.substring(fileName.lastIndexOf("/") + 1);
                if (temp.equals(s)) {
                    isFileInProgress = true;
                    break;
                }
            }
        }
        return isFileInProgress;
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int position) {
        return listData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final TaskDocument document = (TaskDocument) listData.get(position);
        // A fresh row is inflated on every call and convertView is ignored, so no state carries
        // over from earlier rows.
        View vi = inflater.inflate(R.layout.documents_list_row, null);

        TextView docName = (TextView) vi.findViewById(R.id.docName);
        TextView status = (TextView) vi.findViewById(R.id.status);
        TextView modified = (TextView) vi.findViewById(R.id.modified);
        ImageView resourceImage = (ImageView) vi.findViewById(R.id.resourceIcon);
        ImageView downloadImage = (ImageView) vi.findViewById(R.id.downloadIcon);
        ImageView downloadTick = (ImageView) vi.findViewById(R.id.downloadTick);
        ProgressBar progressBar = (ProgressBar) vi.findViewById(R.id.progressBar);

        HeapInternal.suppress_android_widget_TextView_setText(docName, document.getName());
        // In-progress keys end in version-dash-name, so version 3 of "a.pdf" is checked as
        // "3-a.pdf".
        if (isFileInProgress(document.getLastVersion() + "-" + document.getName())) {
            progressBar.setVisibility(View.VISIBLE);
            downloadImage.setVisibility(View.GONE);
        } else {
            downloadImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        StringBuilder contentDescription = new StringBuilder();
        contentDescription.append(MessageFormat.format(activity.getResources().getString(R.string.file_name), document.getName()));
        // Captures the final document and the adapter's task so the dialog opens for this row's
        // document.
        resourceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the contacts of this document
                DocumentContactsFragment contactsFragment = new DocumentContactsFragment();
                Bundle bundle = new Bundle();
                // The dialog reads both objects from its arguments under these keys.
                bundle.putSerializable("task", task);
                bundle.putSerializable("document", document);
                contactsFragment.setArguments(bundle);
                FragmentManager fm = activity.getFragmentManager();
                contactsFragment.show(fm, "Contacts");
            }
        });
        // Status shows only when it is non-empty and the document is not of type WP_DOCS; those
        // documents show their location instead.
        if (document.getStatus() != null && !TextUtils.isEmpty(document.getStatus()) && document.getDocumentType() != DocumentType.WP_DOCS) {
            Object[] args = new Object[1];
            args[0] = document.getStatus();
            HeapInternal.suppress_android_widget_TextView_setText(status, MessageFormat.format(activity.getText(R.string.status).toString(), args));
            contentDescription.append(',').append(MessageFormat.format(activity.getResources().getString(R.string.status), document.getStatus()));
        } else {
            status.setVisibility(View.GONE);
        }
        if (document.getDocumentType() == DocumentType.WP_DOCS) {
            Object[] args = new Object[1];
            args[0] = document.getLocation();
            HeapInternal.suppress_android_widget_TextView_setText(modified, MessageFormat.format(activity.getText(R.string.doc_localtion).toString(), args));
            contentDescription.append(',').append(MessageFormat.format(activity.getResources().getString(R.string.doc_localtion), document.getLocation()));
            // Location-only documents get no contacts icon, download icon or progress bar.
            resourceImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            downloadImage.setVisibility(View.GONE);
        } else {
            // Downloaded copies are named objectId-version-name, so object 42, version 3, "a.pdf"
            // becomes "42-3-a.pdf" in that folder.
            File file = new File(TaskConstants.DOCINTLOCATION + File.separatorChar + document.getActivityObjectId() + "-" + document.getLastVersion() + "-" + document.getName());
            if (file.exists()) {
                // An existing local copy overrides the in-progress state set above: the name goes
                // italic and the tick replaces both download indicators.
                docName.setTypeface(null, Typeface.ITALIC);
                progressBar.setVisibility(View.GONE);
                downloadImage.setVisibility(View.GONE);
                downloadTick.setVisibility(View.VISIBLE);
            } else {
                downloadTick.setVisibility(View.GONE);
            }
            if (document.getLastModifiedDate() == null) {
                modified.setVisibility(View.GONE);
            } else {
                modified.setVisibility(View.VISIBLE);
                // The modified date uses the display format from the application settings service.
                DateFormat dateFormat = ((BaseApplicationSettingService) TeamMemberApplication.getApplicationFactory().getApplicationSettingsService()).getDateDisplayFormat();
                Object[] args = new Object[1];
                args[0] = dateFormat.format(document.getLastModifiedDate());
                HeapInternal.suppress_android_widget_TextView_setText(modified, MessageFormat.format(activity.getText(R.string.modified).toString(), args));
                contentDescription.append(',').append(MessageFormat.format(activity.getResources().getString(R.string.modified), document.getLastModifiedDate()));
            }
        }
        // The double-tap hint is appended directly, with no comma before it.
        contentDescription.append(activity.getResources().getString(R.string.double_tap_download));
        vi.setContentDescription(contentDescription);
        return vi;
    }
}
