/*
 * Shows the approvals picked for bulk rejection in a list, takes one rejection comment, and sends
 * the rejections to the server. onCreate loads the user id, email, review type and checked filters
 * from preferences and the approvals from ApprovalsEnum, then drawActivity builds the views. The
 * save menu item posts the reject payload, then optionally sends a notification email, then
 * returns to StatusApprovalsDetailsActivity through refreshPage. The adapter reports item removals
 * through onDeleteAllItemClicked, which decides whether save stays visible and may first show a
 * one-time override notice.
 */
package com.oracle.pgbu.teammember.activities

import teammember.adapters.RejectedApprovalsAdapter
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.StatusCountModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.ApprovalsEnum
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Acts as the adapter's delete listener, so the list can report edits back here for the
 * save-button check.
 */
class RejectAllActivity: TeamMemberActivity(), RejectedApprovalsAdapter.ApprovalDeleteListener {

    private var toolbar: Toolbar? = null
    /**
     * Holds whichever request ran last, save or email; each call overwrites it before awaiting it.
     */
    var restResponse: Deferred<RestResponse>? = null

    private var rejectComment: EditText? = null
    private var errorMessageRejectAll: TextView? = null

    private var rejectedAllListAdapter: RejectedApprovalsAdapter? = null
    private var approvalsDetailsList = ArrayList<ApprovalsDetailsFinalModel>()
    private var userId = ""
    /**
     * Both flags are only ever set to true by getConfiguredEmailData, never reset, so they reflect
     * whether any loaded approval matched.
     */
    var isEmailConfigured = false
    var isOverride = false
    var userEmailId = ""
    var notifyTeamMemberByEmailCheckBox: CheckBox? = null

    private var selectedSpinnerType = "Project"
    /**
     * Read from shared preferences in onCreate and handed back unchanged to the details screen on
     * every return path through refreshPage.
     */
    var checkedItemsList: ArrayList<StatusCountModel>? = null
    private var myMenu: Menu? = null

    /**
     * Per-instance flag: once the override dialog's button is pressed, later deletions in this
     * activity skip the dialog even if the preference was not saved.
     */
    private var isRejectedDialogShown = false

    /**
     * Separate "version.info" preferences file, private to the app, read only for the IS_CHECKED
     * override flag.
     */
    private val userAccessRelatedPreferencess =
        TeamMemberApplication.getAppContext().getSharedPreferences(
            "version.info",
            Context.MODE_PRIVATE
        )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reject_all_layout)
        // The default "" keeps getString non-null, so the !! only guards the platform's nullable
        // return type.
        userId = userAccessRelatedPreferences.getString("user_id", "")!!
        approvalsDetailsList = ApprovalsEnum.getApprovalsData()
        userEmailId = userAccessRelatedPreferences.getString("user_email_id", "")!!
        // Requires context to be set by this point; a null context throws here before any view is
        // drawn.
        selectedSpinnerType = SharedPreferencesFile.getReviewType("reviewType", context!!)!!
        checkedItemsList = SharedPreferencesFile.getArrayList("checkedItemsList", context)
        drawActivity()
    }


    /**
     * Draws the details for the Activity.
     */
    fun drawActivity() {

        var rejectedApprovalsList: RecyclerView
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeActionContentDescription(R.string.back_button)
        rejectComment = findViewById(R.id.rejection_comment)
        errorMessageRejectAll = findViewById(R.id.error_message_reject_all)
        rejectedApprovalsList = findViewById<RecyclerView>(R.id.reject_all_list)!!
        rejectedApprovalsList.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        notifyTeamMemberByEmailCheckBox = findViewById<View>(R.id.check_box) as CheckBox
        // Must run before the two checks below, because it is what sets isEmailConfigured and
        // isOverride from the loaded approvals.
        getConfiguredEmailData()

        // Emailing is offered only when at least one approval has a requester email and the
        // signed-in user has an email to send from.
        notifyTeamMemberByEmailCheckBox!!.isEnabled = isEmailConfigured && userEmailId != ""
        if(isOverride) {
            errorMessageRejectAll!!.visibility = View.VISIBLE
        } else {
            errorMessageRejectAll!!.visibility = View.GONE
        }

        rejectedAllListAdapter = RejectedApprovalsAdapter(this
            , approvalsDetailsList, this)

        rejectedApprovalsList.adapter = rejectedAllListAdapter
        rejectedAllListAdapter!!.notifyDataSetChanged()
        rejectComment!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only reacts to text arriving while the field is unfocused; the listener is
                // removed around setText so re-setting the same text does not re-enter this
                // callback endlessly.
                if (!rejectComment!!.isFocused && s.toString() != "") {
                    rejectComment!!.removeTextChangedListener(this)
                    rejectComment!!.setText(s.toString())
                    rejectComment!!.addTextChangedListener(this)
                    markActivityDirty()
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Closes this screen and reopens the details screen as a pending view, clearing activities
        // above it, instead of relying on plain back navigation.
        toolbar!!.setNavigationOnClickListener {
            finish()
            val intent = Intent(
                context,
                StatusApprovalsDetailsActivity::class.java
            )
            intent.putExtra("isFrom","pending")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            onBackPressed()
        }
    }

    /**
     * Shows the loader, then awaits the save request on the IO dispatcher; on success the loader
     * stays up when an email follows, since callEmailApi dismisses it itself.
     */
    private fun callSaveApi(payload: JSONObject) {
        CoroutineScope(Dispatchers.Main).launch {
            showLoader()
            withContext(Dispatchers.IO) {
                restResponse = async {
                    WebServiceRestRequest.getInstance()!!
                        .callApprovalsSaveApi(payload)
                }
                var response = restResponse?.await()
                if (response!!.status == RestResponse.REQUEST_STATUS.SUCCESS) {
                    // All three conditions match the checkbox enabling rule in drawActivity, plus
                    // the user's actual choice.
                    if (notifyTeamMemberByEmailCheckBox!!.isChecked && userEmailId != "" && isEmailConfigured) {
                        callEmailApi(checkedItemsList)
                    } else {
                        dismissLoader()
                        withContext(Dispatchers.Main) {
                            refreshPage(checkedItemsList)
                        }
                    }
                } else if (response.status == RestResponse.REQUEST_STATUS.FAILURE
                    || response.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED
                ) {
                    withContext(Dispatchers.Main) {
                        dismissLoader()
                        Alert(
                            context,
                            "" + getText(response.errorMessage)
                        ).showAlert()
                    }
                }
            }
        }
    }


    /**
     * Returns only approvals with a non-empty requester email, and as a side effect raises the
     * email and override flags. Example: three approvals where the second has an email and the
     * third is an override return a one-item list and set both flags true.
     */
    private fun getConfiguredEmailData(): ArrayList<ApprovalsDetailsFinalModel> {
        var emailConfiguredData = ArrayList<ApprovalsDetailsFinalModel>()
        if (approvalsDetailsList.size > 0) {
            for (i in approvalsDetailsList.indices) {
                if (approvalsDetailsList[i].requestUserEmail != "") {
                    isEmailConfigured = true
                    emailConfiguredData.add(approvalsDetailsList[i])
                }
                if(approvalsDetailsList[i].isOverride){
                    isOverride = true
                }
            }
        }
        return emailConfiguredData
    }

    /**
     * Builds the email payload from the email-capable approvals and the user's own address, then
     * refreshes on success or alerts on failure.
     */
    fun callEmailApi(checkedItemsList: ArrayList<StatusCountModel>?) {
        val list = getConfiguredEmailData()
        val emailObj = WebServiceRestRequest.getInstance()!!.prepareEmailAllData(list, userEmailId)
        // Does not show the loader itself; it relies on the loader callSaveApi left showing.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                restResponse = async {
                    WebServiceRestRequest.getInstance()!!
                        .callApprovalsEmailApi(emailObj)
                }
                var response = restResponse?.await()
                if (response!!.status == RestResponse.REQUEST_STATUS.SUCCESS) {
                    withContext(Dispatchers.Main) {
                        dismissLoader()
                        refreshPage(checkedItemsList)
                    }
                } else if (response.status == RestResponse.REQUEST_STATUS.FAILURE
                    || response.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED
                ) {
                    withContext(Dispatchers.Main) {
                        dismissLoader()
                        Alert(
                            context,
                            "" + getText(response.errorMessage)
                        ).showAlert()
                    }
                }
            }
        }
    }

    /**
     * Hides show-all and filter, leaving save as this screen's action, and keeps the menu so
     * onDeleteAllItemClicked can toggle save later.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeActionContentDescription(R.string.back_button)
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_save_and_delete, menu)

        val showAllItem = menu!!.findItem(R.id.menu_showAll)
        showAllItem.isVisible = false

        val filterItem = menu.findItem(R.id.menu_filter)
        filterItem.isVisible = false
        myMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every item, including the home button, still falls through to the superclass after this
     * check.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save_Item ->{
                val approvalsRejectedCommentDetailsList = rejectedAllListAdapter!!.getApprovalsRejectedCommentDetailsList()
                // An empty approval list makes save do nothing at all.
                if (approvalsDetailsList.size > 0) {
                // In demo mode nothing is sent; the screen just returns to the details view as
                // though the save succeeded.
                if (!isDemoModeLogin) {
                        // The comment text is shared by every rejected approval in the payload,
                        // with "admin" and "reject" as fixed arguments.
                        callSaveApi(
                            WebServiceRestRequest.getInstance()!!.prepareAllSaveData(
                                approvalsRejectedCommentDetailsList,
                                userId,
                                "admin",
                                "reject",
                                rejectComment!!.text.toString()
                            )
                        )

                } else {
                        refreshPage(checkedItemsList)
                    }
                }
            }
            else ->{

            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called by the adapter after an item is removed; save is visible only if some entry has
     * update items. Example: entries with 0 and 2 update items give a list holding true, so save
     * shows; entries with none leave it hidden.
     */
    override fun onDeleteAllItemClicked(position: Int) {
        val isoverrideChecked = userAccessRelatedPreferencess!!.getBoolean("IS_CHECKED", false)
        val approvalsRejectedCommentDetailsList = rejectedAllListAdapter!!.getApprovalsRejectedCommentDetailsList()
        val isListUpdated = ArrayList<Boolean>()
        // The non-cancelable notice appears only when the user has not opted out in preferences
        // and it has not been acknowledged in this activity yet.
        if(!isoverrideChecked && !isRejectedDialogShown) {
            var rejectedDialog = Dialog(context)
            rejectedDialog.setCancelable(false)
            val view = LayoutInflater.from(context).inflate(R.layout.override_dialog_layout, null)
            val submitBtn = view!!.findViewById<Button>(R.id.dont_show_message)
            val overrideCheckBox = view!!.findViewById<CheckBox>(R.id.override_checkbox)
            rejectedDialog.setContentView(view)
            rejectedDialog.show()
            rejectedDialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // Pressing the button marks the notice as seen for this instance and redoes the
            // save-visibility check, since the check below ran while the dialog was still open.
            submitBtn.setOnClickListener() {
                isRejectedDialogShown = true
                rejectedDialog.dismiss()
                if (approvalsRejectedCommentDetailsList.size > 0) {
                    for (i in approvalsRejectedCommentDetailsList.indices) {
                        if (approvalsRejectedCommentDetailsList[i].updateListItems.size > 0) {
                            isListUpdated.add(true)
                        }
                    }
                }
                myMenu!!.findItem(R.id.save_Item).isVisible = isListUpdated.contains(true)
            }
            // Ticking the box persists the opt-out, so future deletions in new activity instances
            // skip the dialog.
            overrideCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                val editor = userAccessRelatedPreferences.edit()
                if (overrideCheckBox.isChecked) {
                    editor.putBoolean("IS_CHECKED", true)
                } else {
                    editor.putBoolean("IS_CHECKED", false)
                }
                editor.apply()
            }
        } else {
            if (approvalsRejectedCommentDetailsList.size > 0) {
                for (i in approvalsRejectedCommentDetailsList.indices) {
                    if (approvalsRejectedCommentDetailsList[i].updateListItems.size > 0) {
                        isListUpdated.add(true)
                    }
                }
            }
        }
        // Needs onCreateOptionsMenu to have run first, since myMenu is dereferenced with !!. In
        // the dialog branch the list is still empty here, so save is hidden until the button is
        // pressed.
        myMenu!!.findItem(R.id.save_Item).isVisible = isListUpdated.contains(true)
    }

    /**
     * Finishes this screen and reopens the details screen with the checked filters, under the key
     * "checkedItemList", and the pending flag; CLEAR_TOP removes activities above an existing
     * instance of it.
     */
    fun refreshPage(checkedItemsList: java.util.ArrayList<StatusCountModel>? = null) {
        finish()
        val intent = Intent(
            context,
            StatusApprovalsDetailsActivity::class.java
        )
        intent.putExtra("checkedItemList", checkedItemsList)
        intent.putExtra("isFrom","pending")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * Dismisses any loader still showing so it does not outlive this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissLoader()
    }

}
