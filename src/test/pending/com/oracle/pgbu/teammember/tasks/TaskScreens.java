package com.oracle.pgbu.teammember.tasks;

import com.oracle.pgbu.teammember.AppTestSupport;
import com.oracle.pgbu.teammember.activities.ListActivitiesActivity;

/**
 * Reaches My tasks as the app does: log in on the login screen against the stand-in server and open the
 * task list the app routes a task user to.
 */
final class TaskScreens {

    private TaskScreens() {
    }

    static ListActivitiesActivity logInToMyTasks(String user) {
        return AppTestSupport.open(ListActivitiesActivity.class, AppTestSupport.logIn(user));
    }
}
