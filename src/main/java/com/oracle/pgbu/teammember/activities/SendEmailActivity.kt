/*
 * Shows the read-only details of one approvals item on an email screen. onCreate reads an
 * ApprovalsDetailsFinalModel from the launching Intent, and drawActivity copies its project, WBS
 * and activity fields into labels and its update items into a list. drawActivity also installs the
 * toolbar as the support action bar, which onCreateOptionsMenu relies on. The menu hides two
 * actions, and its one handled item only shows a toast.
 */
package com.oracle.pgbu.teammember.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel

import teammember.adapters.UpdatedItemsAdapter3

class SendEmailActivity : AppCompatActivity() {
    private var toolbar: Toolbar? = null
    private var approvalsDetailsFinalModel: ApprovalsDetailsFinalModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_email)
        // Must run before drawActivity, which reads the model through !!, so the Intent has to
        // carry a serialized model under this key.
        approvalsDetailsFinalModel =
            intent.getSerializableExtra("approvalsDetailsFinalModel") as ApprovalsDetailsFinalModel?
        drawActivity()
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The support action bar exists here only because drawActivity called setSupportActionBar
        // during onCreate, before the menu is built.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.sent_email_activity)
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_timesheet_details_accepted_actionbar, menu )

        // The inflated menu is a timesheet-details menu, so its share and list actions are hidden
        // on this screen.
        menu!!.findItem(R.id.action_share).setVisible(false)
        menu.findItem(R.id.action_list).setVisible(false)
       return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if(id==R.id.action_date_selection1){
            Toast.makeText(this,"Send Email clicked",Toast.LENGTH_SHORT).show()
        }

        return super.onOptionsItemSelected(item)
    }

    fun drawActivity() {
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        val mTo=findViewById<EditText>(R.id.mTo)
        val mCc=findViewById<EditText>(R.id.mCc)
        val mBcc=findViewById<EditText>(R.id.mBcc)
        val mSubject=findViewById<EditText>(R.id.mSubject)

        val mProjWbs=findViewById<ImageView>(R.id.Dd_fav)
        val mDdLayout=findViewById<RelativeLayout>(R.id.ddRelativeLayout)
        val mProjectName=findViewById<TextView>(R.id.tvProjectName)
        val mProjectID=findViewById<TextView>(R.id.txtProjectId)
        val mWBSName=findViewById<TextView>(R.id.txtWBSName)
        val mActivityID=findViewById<TextView>(R.id.txtActivityId)

        mProjectName.text = approvalsDetailsFinalModel!!.projectName
        mProjectID.text = approvalsDetailsFinalModel!!.projectId
        mWBSName.text = approvalsDetailsFinalModel!!.wbsName
        // Joins the two activity fields with " - ", so an ID of 5 and the name "Design" show as "5
        // - Design".
        mActivityID.text = approvalsDetailsFinalModel!!.activityId.toString() + " - " + approvalsDetailsFinalModel!!.activityName

        // Toggles the project and WBS section
        mProjWbs.setOnClickListener {
            // isShown is true only while the section and all its parents are visible, so each tap
            // flips the section and swaps the chevron to match.
            if (mDdLayout.isShown) {
                mDdLayout.visibility = View.GONE
                mProjWbs.setImageResource(R.drawable.icon_chevron_dropdown_down)
            } else {
                mDdLayout.visibility = View.VISIBLE
                mProjWbs.setImageResource(R.drawable.icon_chevron_dropdown_up)
            }
        }


        val mRecyclerview = findViewById<RecyclerView>(R.id.item_update_list)
        mRecyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter gets its own ArrayList copy, so adding or removing items in it does not
        // alter the model's list.
        val mUpdateList = ArrayList(approvalsDetailsFinalModel!!.updateListItems)
        val mAdapter = UpdatedItemsAdapter3(this, mUpdateList)
        mRecyclerview.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        // The toolbar's up arrow closes this screen through the default back handling.
        toolbar!!.setNavigationOnClickListener { super.onBackPressed() }

    }

}
