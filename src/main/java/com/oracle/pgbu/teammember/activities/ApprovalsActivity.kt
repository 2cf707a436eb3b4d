/*
 * Presents the approvals entry screen: one link to status-update approvals and one to timesheet
 * approvals, each shown or hidden by the user's access preferences. onCreate binds the views,
 * applies the visibility rules, and registers the activity as the click listener for both links.
 * It also installs the toolbar and navigation drawer. onClick turns a tap into a start of the
 * matching summary activity. The back key, the home menu item and the toolbar navigation icon all
 * work the drawer instead of leaving the screen.
 */
package com.oracle.pgbu.teammember.activities

import android.content.Intent
import com.oracle.pgbu.teammember.R

class ApprovalsActivity : com.oracle.pgbu.teammember.activities.TeamMemberActivity(), android.view.View.OnClickListener {
    private var mDrawerLayout: androidx.drawerlayout.widget.DrawerLayout? = null
    private var toolbar: androidx.appcompat.widget.Toolbar? = null
    private var statusUpdate: android.widget.TextView? = null
    private var timeSheets: android.widget.TextView? = null
    private var viewStatusUpdate: android.view.View?= null


    /**
     * All view setup happens in onCreate, so this override only marks the activity as initialized.
     */
    override fun initializeActivityView() {
        markActivityInitialized()
    }

    /**
     * Back never reaches super here, so it cannot finish the activity: an open drawer is closed
     * and a closed one is opened. It relies on onCreate having assigned mDrawerLayout.
     */
    override fun onBackPressed() {
        if (mDrawerLayout!!.isDrawerOpen(androidx.core.view.GravityCompat.START))
            mDrawerLayout!!.closeDrawer(androidx.core.view.GravityCompat.START)
        else
            mDrawerLayout!!.openDrawer(androidx.core.view.GravityCompat.START)
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The drawer is opened and the item is still handed to super, so any base-class
                // handling of home also runs.
                mDrawerLayout?.openDrawer(androidx.core.view.GravityCompat.START)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: android.view.View?) {
        when(v?.id) {
            R.id.statusUpdates -> {
                startActivity(Intent(this, ApprovalsSummaryActivity::class.java))
            }
            R.id.timeSheets -> {
                // Any timesheet filter values stored in this preferences file are removed before
                // the summary screen starts.
                val timesheetApprovalFilterData = com.oracle.pgbu.teammember.TeamMemberApplication.getAppContext().getSharedPreferences("timesheetApprovalsFilterData", android.content.Context.MODE_PRIVATE)
                timesheetApprovalFilterData.edit().clear().apply()
                val i = Intent(this, TimesheetsApprovalsSummaryActivity::class.java)
                // The summary activity receives "actionRequired" under the "isFromTab" key.
                i.putExtra("isFromTab","actionRequired")
                startActivity(i)
            }
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approvals)

        toolbar = findViewById<android.view.View>(R.id.toolbar) as androidx.appcompat.widget.Toolbar
        mDrawerLayout = findViewById<android.view.View>(R.id.drawer_layout) as androidx.drawerlayout.widget.DrawerLayout
        statusUpdate = findViewById(R.id.statusUpdates)
        timeSheets = findViewById(R.id.timeSheets)
        viewStatusUpdate = findViewById(R.id.viewDiv)

        // A missing key reads as false, so a user with no stored access flags sees neither link.
        val hasApprovalsAccess =  userAccessRelatedPreferences.getBoolean("hasApprovalsAccess", false)
        val hasTimeSheetApprovalAccess =  userAccessRelatedPreferences.getBoolean("hasTimeSheetApprovalAccess", false)
        // The divider view is shown or hidden together with the status-update link.
        if(hasApprovalsAccess) {
            statusUpdate?.visibility = android.view.View.VISIBLE
            viewStatusUpdate?.visibility = android.view.View.VISIBLE
        }else {
            statusUpdate?.visibility=android.view.View.GONE
            viewStatusUpdate?.visibility=android.view.View.GONE
        }

        // Timesheets need both the access flag and a true result from the server-version check;
        // failing either one hides the link.
        if(hasTimeSheetApprovalAccess && com.oracle.pgbu.teammember.utils.ServerVersionInfo.isServerVersionAbove22And11())
        {
            timeSheets?.visibility = android.view.View.VISIBLE
        }else timeSheets?.visibility = android.view.View.GONE
        statusUpdate?.setOnClickListener(this)
        timeSheets?.setOnClickListener(this)

        setSupportActionBar(toolbar)

        toolbar?.setNavigationIcon(R.drawable.info_details_menu_icon)
        toolbar?.setNavigationContentDescription(R.string.DETAILS_ICON)
        setupDrawer(toolbar, mDrawerLayout, 3)

        // With unsaved changes the drawer is not opened directly: the exit confirmation is shown,
        // and its listener opens the drawer.
        toolbar?.setNavigationOnClickListener {
            if(isDirtyActivity)
                showCancelAlert(R.string.EXIT_CONFIRMATION, android.content.DialogInterface.OnClickListener { _, _ -> mDrawerLayout!!.openDrawer(androidx.core.view.GravityCompat.START)} )
            else
                mDrawerLayout!!.openDrawer(androidx.core.view.GravityCompat.START)
        }
    }

}
