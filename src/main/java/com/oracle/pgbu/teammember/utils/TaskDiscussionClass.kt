package com.oracle.pgbu.teammember.utils

import android.view.View
import com.oracle.pgbu.teammember.model.ProjectSetting

class TaskDiscussionClass {

    /**
     * Both flags hold View visibility constants (VISIBLE or GONE) for the caller to apply.
     */
    var discussionIconFlag = 0
    var unreadCommentFlag = 0


    /**
     * Check if discussion should be displayed or not. Show/hide accordingly
     *
     * @param prjSetting Project Setting object
     * @param unreadCount Unread comments count
     */
    fun showDiscussion(prjSetting: ProjectSetting, unreadCount: Int) {

        //If team member display discussion flag is false then hide discussion
        if (prjSetting.teamMemberDisplayDiscussionsFlag == false) {
            // Only an explicit false hides discussion, and then the unread badge is hidden
            // whatever the count.
            discussionIconFlag = View.GONE
            unreadCommentFlag = View.GONE
            return

        } else {
            //Show discussion icon
            discussionIconFlag = View.VISIBLE

            //If unread comment count is not 0 then show unread comment flag
            //otherwise hide it

            if (unreadCount != 0) {
                // Any non-zero count shows the badge, negative included.
                unreadCommentFlag = View.VISIBLE
            } else {
                unreadCommentFlag = View.GONE
            }

        }

    }

}
