package teammember.adapters;

import android.app.Activity;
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

/**
 * List adapter object to display the documents in a list
 */
public class DocumentAdapter extends BaseAdapter {
    /**
     * Per instance; the constructor's activity supplies it.
     */
    private LayoutInflater inflater = null;
    private List<TaskDocument> listData = Collections.emptyList();
    private DocumentsActivity activity;
    private V832Task task;

    /**
     * List adapter object to display the documents in a list
     * @param activity the activity that is associated with the object
     * @param listData the documents to display
     */
    public DocumentAdapter(Activity activity, List listData) {
        // The cast means this adapter works only with a DocumentsActivity; any other Activity
        // throws ClassCastException.
        this.activity = (DocumentsActivity) activity;
        this.listData = listData;
        // The task is read once here and later passed to the contacts picker for every row.
        task = this.activity.getTask();
        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Matches the name against the part of each in-progress key after its last "/". A key with no
     * "/" gives lastIndexOf -1, so the whole key is compared.
     */
    private boolean isFileInProgress(String filename) {
        //Download in progress check
        if (DocumentsActivity.inProgressDownloanIds != null && DocumentsActivity.inProgressDownloanIds.size() > 0) {
            // Loops over a copy of the keys, so changes to the map during the loop do not affect
            // it.
            ArrayList<String> fileSet = new ArrayList<>(DocumentsActivity.inProgressDownloanIds.keySet());
            for (String key : fileSet) {
                if (filename.equals(key.substring(key.lastIndexOf("/") + 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the list of documents to display
     * @param listData the list of documents to display
     */
    public void setListData(List listData) {
        this.listData = listData;
    }

    /**
     * Gets a count of the documents being displayed
     * @return a count of the documents being displayed
     */
    @Override
    public int getCount() {
        return listData.size();
    }

    /**
     * Gets the document at the given position
     * @return the document at the given position
     */
    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    /**
     * Gets the position
     * @param position the position
     * @return the position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Called to get a view for a specified position
     * @param position the position of the item within the adapter's data set of the item whose view we want
     * @param convertView The old view to reuse, if possible.
     * @param parent - The parent that this view will eventually be attached to
     * @return A view corresponding to the data at the specified position
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TaskDocument taskDocument = listData.get(position);
        // convertView is never reused, so every row starts from the layout's default visibility
        // and only the changes below need to be applied.
        View vi = inflater.inflate(R.layout.document_item, null);
        TextView nameView = vi.findViewById(R.id.name);
        TextView statusView = vi.findViewById(R.id.status);
        TextView dateView = vi.findViewById(R.id.date);
        ImageView contactsButton = vi.findViewById(R.id.show_contacts_img);
        final ImageView downloadIcon = vi.findViewById(R.id.download_icon);
        final ImageView downloadedIcon = vi.findViewById(R.id.downloaded_icon);
        final ProgressBar spinner = vi.findViewById(R.id.progress_bar_downloading);
        nameView.setText(taskDocument.getName());

        //Download in progress check
        if (isFileInProgress(taskDocument.getLastVersion() + "-" + taskDocument.getName())) {
            spinner.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        }

        StringBuilder contentDescriptionBuilder = new StringBuilder();

        // The accessibility text starts with the name. Each later part is added after a comma, and
        // the double-tap hint comes last.
        contentDescriptionBuilder.append(MessageFormat.format(activity.getResources().getString(R.string.content_description_document_name), taskDocument.getName()));
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentContactsFragment dcf = new DocumentContactsFragment();
                Bundle bundle = new Bundle();
                // Both objects go into the bundle as Serializable arguments for the picker.
                bundle.putSerializable("task", task);
                bundle.putSerializable("document", taskDocument);
                dcf.setArguments(bundle);
                dcf.show(activity.getFragmentManager(), "Contacts");
            }
        });

       // The status row is shown only when the status is non-empty and the document is not
       // WP_DOCS. Otherwise the row is hidden.
       if (taskDocument.getStatus() != null && !TextUtils.isEmpty(taskDocument.getStatus()) &&
              taskDocument.getDocumentType() != DocumentType.WP_DOCS) {
          Object[] msgArgs = {taskDocument.getStatus()};
          statusView.setText(MessageFormat.format(activity.getText(R.string.document_status).toString(),msgArgs));
          contentDescriptionBuilder.append(',');
          contentDescriptionBuilder.append(MessageFormat.format(activity.getResources().getString(R.string.document_status), taskDocument.getStatus()));
       }

       else {
          statusView.setVisibility(View.GONE);
       }

        // WP_DOCS entries use the date row to show their location. They cannot be downloaded or
        // have contacts, so those controls are hidden.
        if(taskDocument.getDocumentType() == DocumentType.WP_DOCS){
           Object[] msgArgs = {taskDocument.getLocation()};
           dateView.setText(MessageFormat.format(activity.getText(R.string.document_location).toString(),msgArgs));
           contentDescriptionBuilder.append(',');
           contentDescriptionBuilder.append(MessageFormat.format(activity.getResources().getString(R.string.document_location), taskDocument.getLocation()));

           contactsButton.setVisibility(View.GONE);
           spinner.setVisibility(View.GONE);
           downloadIcon.setVisibility(View.GONE);

        }
        else{
           // This runs after the in-progress check. An existing local copy therefore hides the
           // spinner and download icon even if a download is still listed.
           File f = new File(TaskConstants.DOCINTLOCATION + File.separatorChar +
                 taskDocument.getActivityObjectId() + "-" + taskDocument.getLastVersion() + "-" + taskDocument.getName());
           if (f.exists()) {
              // An italic name marks a document that is already stored on the device.
              nameView.setTypeface(null, Typeface.ITALIC);
              spinner.setVisibility(View.GONE);
              downloadIcon.setVisibility(View.GONE);
              downloadedIcon.setVisibility(View.VISIBLE);
           } else {
              downloadedIcon.setVisibility(View.GONE);
           }

           if(taskDocument.getLastModifiedDate() == null){
              dateView.setVisibility(View.GONE);
           }
           else{
              dateView.setVisibility(View.VISIBLE);
              // The displayed date follows the format from the application settings.
              DateFormat sdf = ((BaseApplicationSettingService)
                   TeamMemberApplication.getAppFactory().getApplicationSettingsService()).getDateDisplayFormat();
              Object[] msgArgs = {sdf.format(taskDocument.getLastModifiedDate())};
              dateView.setText(MessageFormat.format(activity.getText(R.string.document_date).toString(),msgArgs));
              contentDescriptionBuilder.append(',');
              contentDescriptionBuilder.append(MessageFormat.format(activity.getResources().getString(R.string.document_date), msgArgs));
           }

        }

        // add the full description to the view details
        contentDescriptionBuilder.append(activity.getResources().getString(R.string.content_description_double_tap));

        // Set last so the description holds every part appended above.
        vi.setContentDescription(contentDescriptionBuilder);

        return vi;
    }
}
