package com.oracle.pgbu.teammember.approvals;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.ApprovalsActivity;
import com.oracle.pgbu.teammember.activities.ApprovalsSummaryActivity;
import com.oracle.pgbu.teammember.activities.StatusApprovalsDetailsActivity;
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Drives the status-approval screens the way the app joins them: log in against the in-process
 * stand-in server, follow the screens the app starts, wait for the server's answers.
 */
final class ApprovalScreens {

    private ApprovalScreens() {
    }

    static void waitFor(String what, BooleanSupplier condition) {
        AppTestSupport.waitFor(what, condition);
    }

    static Intent nextStarted(Activity activity) {
        return AppTestSupport.nextStarted(activity);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return AppTestSupport.open(type, intent);
    }

    /** Logs the user in and returns the screen the app opens for that user. */
    static Intent logIn(String user) {
        return AppTestSupport.logIn(user);
    }

    /** Approvals page -> status updates -> the summary with its groups loaded. */
    static ApprovalsSummaryActivity summary(ApprovalsActivity approvals) {
        approvals.findViewById(R.id.statusUpdates).performClick();
        ApprovalsSummaryActivity summary = open(ApprovalsSummaryActivity.class, nextStarted(approvals));
        RecyclerView rows = summary.findViewById(R.id.versionList);
        waitFor("the summary groups", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return summary;
    }

    /** Checks the first group of the summary and opens its status updates. */
    static StatusApprovalsDetailsActivity details(ApprovalsSummaryActivity summary) {
        row(summary.findViewById(R.id.versionList), 0).findViewById(R.id.cbProject).performClick();
        summary.findViewById(R.id.next).performClick();
        return loaded(open(StatusApprovalsDetailsActivity.class, nextStarted(summary)));
    }

    static StatusApprovalsDetailsActivity loaded(StatusApprovalsDetailsActivity details) {
        waitFor("the status updates", () -> details.getLisData() != null && details.findViewById(R.id.approvalsExpandableList) != null);
        return details;
    }

    /** A bound view of row i of a list. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    static final int PENDING = R.id.approvalsExpandableList;
    static final int HELD = R.id.expandableListView;
    static final int REJECTED = R.id.expandable_listview_rejected;

    /** Shows the tab (pending, held or rejected) whose list has this id and returns the list. */
    static ExpandableListView tab(StatusApprovalsDetailsActivity details, int listId) {
        details.getViewPager().setCurrentItem(listId == PENDING ? 0 : listId == HELD ? 1 : 2);
        waitFor("the tab", () -> details.findViewById(listId) != null
                && ((ExpandableListView) details.findViewById(listId)).getExpandableListAdapter() != null);
        return details.findViewById(listId);
    }

    /** The card of the tab's list whose model matches. */
    static View card(StatusApprovalsDetailsActivity details, int listId, java.util.function.Predicate<ApprovalsDetailsFinalModel> which) {
        ExpandableListView list = tab(details, listId);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (which.test((ApprovalsDetailsFinalModel) adapter.getChild(g, c))) {
                    return adapter.getChildView(g, c, false, null, list);
                }
            }
        }
        throw new AssertionError("no such card");
    }

    static int cards(StatusApprovalsDetailsActivity details, int listId) {
        ExpandableListAdapter adapter = tab(details, listId).getExpandableListAdapter();
        int n = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            n += adapter.getChildrenCount(g);
        }
        return n;
    }

    /** Waits for a shown dialog holding a view with this id and returns that view. */
    static <V extends View> V inShownDialog(int id) {
        Object[] found = new Object[1];
        waitFor("a dialog", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    found[0] = dialog.findViewById(id);
                    return true;
                }
            }
            return false;
        });
        @SuppressWarnings("unchecked") V view = (V) found[0];
        return view;
    }

    /** Clicks a view of the dialog (bottom sheet) shown last. */
    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(id).performClick();
    }

    /** The stand-in's status update with this transaction id, or null once it is decided. */
    static JsonObject update(String transactionId) {
        for (JsonElement e : StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject().getAsJsonArray("statusUpdates")) {
            if (e.getAsJsonObject().get("transactionId").getAsString().equals(transactionId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject db() {
        return StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject();
    }

    static JsonObject user(String name) {
        for (JsonElement e : db().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("userName").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + name);
    }

    static JsonObject project(long id) {
        for (JsonElement e : db().getAsJsonArray("projects")) {
            if (e.getAsJsonObject().get("projectObjectId").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no project " + id);
    }
}
