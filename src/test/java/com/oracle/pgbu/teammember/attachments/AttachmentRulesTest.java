/*
 * Checks the attachment rules, each time through the real screens of a task opened against
 * StubServer: whether a task offers attachments at all, where a photo goes when there is no
 * network, how a search over the documents list matches names, and how a document's contacts
 * become an email. Each test rebuilds app and server state first, then reuses the task and
 * documents helpers from AttachmentJobsTest to reach the screen under test.
 */
package com.oracle.pgbu.teammember.attachments;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;
import static com.oracle.pgbu.teammember.attachments.AttachmentJobsTest.documentNames;
import static com.oracle.pgbu.teammember.attachments.AttachmentJobsTest.openDocuments;
import static com.oracle.pgbu.teammember.attachments.AttachmentJobsTest.openTask;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.StandInServerTest;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.DocumentsActivity;
import com.oracle.pgbu.teammember.activities.EditPhotoActivity;
import com.oracle.pgbu.teammember.activities.UpdateActivity;
import com.oracle.pgbu.teammember.beans.PendingItemBean;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import mediastandin.MediaStandIn;
import stubserver.StubServer;

/**
 * Rules the attachment jobs rest on: when a task can take attachments, what happens offline, how the documents list
 * is searched and who a document's contacts are.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AttachmentRulesTest extends StandInServerTest {

    @Before
    public void newProcess() throws Exception {
        // Runs before each test so server-side edits made by one test, such as turning the content
        // repository off, never reach the next.
        StubServer.reset();
        AppTestSupport.newProcess();
        AttachmentJobsTest.forgetFileProviderRoots();
    }

    @Test
    public void withoutAContentRepositoryATaskTakesNoAttachments() {
        // The setting is changed on the first database before the task is opened, so the app reads
        // the changed value when it builds the task screen and its options menu.
        StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject()
                .getAsJsonObject("applicationSettings").addProperty("contentRepositoryConfigured", false);
        UpdateActivity update = openTask("alice", "Site survey");
        assertFalse(shadowOf(update).getOptionsMenu().findItem(R.id.attach_photo).isVisible());
    }

    @Test
    public void offlineAnUnnamedPhotoIsKeptAsAPendingDocumentOfTheTask() {
        UpdateActivity update = openTask("alice", "Site survey");
        // Installed only after the task is open, then given one 40×30 bitmap that the gallery pick
        // below returns.
        MediaStandIn.install();
        Uri picture = MediaStandIn.addPicture("IMG_0002.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(update).clickMenuItem(R.id.attach_photo);
        // Lets pending main-thread work run so the attach dialog fragment is committed and can be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) update.getFragmentManager().findFragmentByTag("Attach Photo")).getDialog()
                .findViewById(R.id.btn_gallery).performClick();
        MediaStandIn.pick(update, picture);
        // The intent the task screen started after the pick is copied and used to launch the photo
        // editor directly.
        EditPhotoActivity edit = open(EditPhotoActivity.class, new Intent(nextStarted(update)));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees itself as offline when Done is pressed, which
        // is what sends the photo to the pending queue instead of an upload.
        shadowOf(network).setActiveNetworkInfo(null);
        edit.findViewById(R.id.done).performClick();

        List<PendingItemBean> pending = TeamMemberApplication.getAppFactory().getPendingItemDAO().retrieve();
        assertEquals(1, pending.size());
        assertEquals("5001", pending.get(0).getTaskId());
        // The pending item's task JSON field is read here as a path to the saved image file.
        File kept = new File(pending.get(0).getTaskJson());
        // The photo carried no name of its own, so it is expected under files/images as image.png
        // rather than under its gallery name.
        assertEquals(new File(new File(edit.getFilesDir(), "images"), "image.png"), kept);
        assertTrue(kept.length() > 0);
    }

    @Test
    public void aDocumentSearchNeedsEveryWordInTheName() {
        DocumentsActivity documents = openDocuments(openTask("alice", "Site survey"), 1);
        // "PLAN site" still matches "Site plan.pdf", so matching ignores case and word order.
        documents.onQueryTextChange("PLAN site");
        assertEquals(Collections.singletonList("Site plan.pdf"), documentNames(documents));
        // "roof" is in no document name, so one missing word empties the list and the empty view
        // shows the no-results text.
        documents.onQueryTextChange("plan roof");
        TextView none = documents.findViewById(R.id.no_docs);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(documents.getString(R.string.no_search_results), none.getText().toString());
    }

    @Test
    public void theCreatorOfADocumentIsMailedFromItsContacts() {
        DocumentsActivity documents = openDocuments(openTask("alice", "Site survey"), 1);
        ListView list = documents.findViewById(R.id.project_documents_list);
        // The first row's view is built straight from the adapter, so its contacts icon can be
        // clicked without laying the list out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.show_contacts_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog contacts = (AlertDialog) ShadowDialog.getLatestDialog();
        // The contact line is formed as "Created by", then the creator's name, then their address
        // in angle brackets.
        assertEquals("Created by Rita Reyes <rita@example.com>", contacts.getListView().getAdapter().getItem(0));
        shadowOf(contacts).clickOnItem(0);
        // The started intent is a chooser, so the email intent itself is taken from its
        // EXTRA_INTENT extra.
        Intent email = nextStarted(documents).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"rita@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject joins the task's code and name with " - ".
        assertEquals("A1010 - Site survey", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
