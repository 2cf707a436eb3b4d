package com.oracle.pgbu.teammember.pickers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.TaskDocument;
import com.oracle.pgbu.teammember.utils.EmailUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the contacts of a task document: the user who created it and the user who last
 * changed it. Tapping a contact that has an e-mail address opens a mail about the task to that
 * contact.
 */
public class DocumentContactsFragment extends DialogFragment {

    private BaseTask task;
    private TaskDocument document;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments carry the task under "task" and the document under "document".
        Bundle bundle = getArguments();
        task = (BaseTask) bundle.getSerializable("task");
        document = (TaskDocument) bundle.getSerializable("document");

        final List<String> labels = new ArrayList<>();
        final List<String> emails = new ArrayList<>();
        addContact(labels, emails, R.string.document_created_by, document.getCreatedBy(),
                document.getCreatedByEmailAddress());
        addContact(labels, emails, R.string.document_last_modified_by, document.getLastModifiedBy(),
                document.getLastModifiedByEmailAddress());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(document.getName());
        builder.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A contact without an e-mail address cannot be mailed; the dialog just closes.
                String email = emails.get(which);
                if (email != null && !email.isEmpty()) {
                    EmailUtils.emailTask(getActivity(), task, new String[]{email});
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    /**
     * A contact with no name is left out. The label is the role and the name, with the e-mail
     * address when there is one.
     */
    private void addContact(List<String> labels, List<String> emails, int roleId, String name, String email) {
        if (name == null || name.isEmpty()) {
            return;
        }
        String label = MessageFormat.format(getString(roleId), name);
        if (email != null && !email.isEmpty()) {
            label = label + " <" + email + ">";
        }
        labels.add(label);
        emails.add(email);
    }
}
