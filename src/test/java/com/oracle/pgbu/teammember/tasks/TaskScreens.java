package com.oracle.pgbu.teammember.tasks;

import static com.oracle.pgbu.teammember.AppTestSupport.nextStarted;
import static com.oracle.pgbu.teammember.AppTestSupport.open;

import android.widget.ListAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;
import com.oracle.pgbu.teammember.activities.UpdateActivity;
import com.oracle.pgbu.teammember.model.BaseTask;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Reaches My tasks as the app does (log in on the login screen against the stand-in server, open the task list the
 * app routes a task user to), reads its rows, opens a task, and reads the stand-in's state.
 */
final class TaskScreens {

    private TaskScreens() {
    }

    static ListActivitiesActivity logInToMyTasks(String user) {
        return open(ListActivitiesActivity.class, AppTestSupport.logIn(user));
    }

    /** The rows of the list: group headers (no object id) as "# name", then their tasks' names. */
    static List<String> rows(ListActivitiesActivity list) {
        ListAdapter adapter = list.getListView().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            BaseTask row = (BaseTask) adapter.getItem(i);
            if (row.getObjectId() == null) {
                rows.add("# " + (row.getProjectName() != null ? row.getProjectName() : row.getWbsName()));
            } else {
                rows.add(row.getActivityName());
            }
        }
        return rows;
    }

    /**
     * Opens the task of that name from My tasks, once the task screen has loaded (its chain of calls: steps, related
     * tasks, documents, baseline dates; and its project's codes and UDFs).
     */
    static UpdateActivity openTask(ListActivitiesActivity list, String name) {
        int i = rows(list).indexOf(name);
        if (i < 0) {
            throw new AssertionError("no task " + name + " in " + rows(list));
        }
        list.getListView().performItemClick(null, i, i);
        UpdateActivity update = open(UpdateActivity.class, nextStarted(list));
        AppTestSupport.settle();
        return update;
    }

    /** An activity of the stand-in's first database, as it holds it now. */
    static JsonObject activity(long activityObjectId) {
        for (JsonElement a : StubServer.state().getAsJsonArray("databases").get(0).getAsJsonObject()
                .getAsJsonArray("activities")) {
            if (a.getAsJsonObject().get("activityObjectId").getAsLong() == activityObjectId) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("no activity " + activityObjectId);
    }

    /** An assignment of that activity in the stand-in, as it holds it now. */
    static JsonObject assignment(long activityObjectId, long assignmentObjectId) {
        for (JsonElement s : activity(activityObjectId).getAsJsonArray("assignments")) {
            if (s.getAsJsonObject().get("assignmentObjectId").getAsLong() == assignmentObjectId) {
                return s.getAsJsonObject();
            }
        }
        throw new AssertionError("no assignment " + assignmentObjectId);
    }
}
