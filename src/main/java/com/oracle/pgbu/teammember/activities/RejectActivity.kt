/*
 * Shows the screen for rejecting a status approval request and sends the rejection to the server.
 * onCreate loads the request model from intent extras and stored preferences, then drawActivity
 * fills the header fields and binds the updated items to an UpdateItemsAdapter. The reject menu
 * action builds a save payload from the adapter's rejectedData and the comment text. callSaveApi
 * posts it off the main thread, optionally chains callEmailApi, and then returns to
 * StatusApprovalsDetailsActivity. Deletions reported by the adapter toggle the reject action,
 * which relies on myMenu having been set in onCreateOptionsMenu.
 */
package com.oracle.pgbu.teammember.activities

import teammember.adapters.UpdateItemsAdapter
import android.app.ActionBar
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.StatusCountModel
import com.oracle.pgbu.teammember.model.UpdatedItemsModel
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Registers itself as the adapter's delete listener, so onDeleteItemClicked runs each time the
 * list removes an item.
 */
class RejectActivity : TeamMemberActivity(), UpdateItemsAdapter.DeleteItemListener {
    private lateinit var rejectComment: EditText
    private lateinit var errorMessage: TextView
    private lateinit var rejectedUpdatedItemsListAdapter: UpdateItemsAdapter
    private lateinit var myMenu: Menu
    private lateinit var toolbar: Toolbar
    lateinit var notifyTeamMemberByEmailCheckBox: CheckBox
    var userEmailId: String = ""
    /**
     * Holds the latest pending request; callSaveApi and callEmailApi both overwrite it before
     * awaiting.
     */
    var restResponse: Deferred<RestResponse>? = null
    var rejectedItemsData: ApprovalsDetailsFinalModel? = null
    private var userId: String = ""
    private var checkedItemsList: ArrayList<StatusCountModel>? = null
    private var isFrom: String? = ""
    /**
     * This default is replaced in onCreate by the stored review type.
     */
    private var selectedSpinnerType = "Project"
    /**
     * Opens the private "version.info" preferences once, at construction; onDeleteItemClicked
     * reads the IS_CHECKED flag from it.
     */
    private val userAccessRelatedPreferencess: SharedPreferences =
        TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
    /**
     * Becomes true once the delete dialog's OK is pressed, so later deletes in this instance skip
     * the dialog; it is not persisted.
     */
    private var isRejectedDialogShown: Boolean = false


    /**
     * rejectedItemsData must be assigned before drawActivity runs, because drawActivity
     * dereferences it with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status_approval_reject_details)
        checkedItemsList = SharedPreferencesFile.getArrayList("checkedItemsList", context)
        // Casting to the non-null model type throws if the extra is missing.
        rejectedItemsData = intent.getSerializableExtra("rejectedItemData") as ApprovalsDetailsFinalModel
        userId = userAccessRelatedPreferences.getString("user_id", "")!!
        isFrom = intent.getStringExtra("isFrom")
        // An empty userEmailId disables the notify checkbox and blocks the email step.
        userEmailId = userAccessRelatedPreferences.getString("user_email_id", "")!!
        selectedSpinnerType = SharedPreferencesFile.getReviewType("reviewType", context)!!
        drawActivity()
    }

    /**
     * Binds the toolbar, header labels, override warning, item list and comment watcher from
     * rejectedItemsData.
     */
    fun drawActivity() {
        (findViewById<View>(R.id.approval_toolbar) as Toolbar).also {
            toolbar = it
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.title_status_approval_reject_details)
        val activityName = findViewById<TextView>(R.id.activity_name)
        val adIcon = findViewById<ImageView>(R.id.ad_icon)
        val projectName = findViewById<TextView>(R.id.project_name)
        val wbsName = findViewById<TextView>(R.id.wbs_name)
        val resourceName = findViewById<TextView>(R.id.resource_name)

        rejectComment = findViewById(R.id.reject_comment)
        errorMessage = findViewById(R.id.error_message)

        // Get a handle to checkBox
        notifyTeamMemberByEmailCheckBox = findViewById(R.id.checkbox_notify_team)
        // The checkbox is enabled only when both the requester's email and the current user's
        // email are non-empty; callSaveApi checks the same condition again before emailing.
        notifyTeamMemberByEmailCheckBox.setEnabled(
            rejectedItemsData?.requestUserEmail != null && rejectedItemsData?.requestUserEmail != "" && userEmailId != ""
        )

        val displayActivityId: Boolean
        val displayProjectId: Boolean
        // Newer servers supply the ID display flags through stored preferences, while older ones
        // read them from the settings service.
        if ((ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20())) {
            val userAccessRelatedPreferencess: SharedPreferences =
                TeamMemberApplication.getAppContext().getSharedPreferences(
                    "version.info",
                    Context.MODE_PRIVATE
                )
            displayActivityId = userAccessRelatedPreferencess.getBoolean("displayActivityId", false)
            displayProjectId = userAccessRelatedPreferencess.getBoolean("displayProjectId", false)
        } else {
            val settingsService = TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService
            displayActivityId = settingsService.displayActivityId()
            displayProjectId = settingsService.displayProjectId()
        }
        // With the flag on, an activityId of "A1000" and name "Pour" display as "A1000 - Pour";
        // otherwise only "Pour" is shown.
        if (displayActivityId==true) {
            if (activityName != null) {
                activityName.text = rejectedItemsData?.activityId + " - " + rejectedItemsData?.activityName
            }
        }else {
                if (activityName != null) {
                    activityName.text = rejectedItemsData?.activityName
                }
        }
        // A project ID prefix needs both the stored flag and server support for
        // DISPLAY_PROJECT_ID.
        if (displayProjectId==true && featureManager.supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            if (projectName != null) {
                projectName.text = rejectedItemsData?.projectId + " - " + rejectedItemsData?.projectName
            }
        } else {
            if (projectName != null) {
                projectName.text = rejectedItemsData?.projectName
            }
        }
        // A non-empty assignmentId selects the assignment icon; anything else selects the
        // non-assignment icon.
        if (rejectedItemsData?.assignmentId != null && rejectedItemsData?.assignmentId != "") {
            adIcon?.setImageResource(R.drawable.ic_assignments)
        } else {
            adIcon?.setImageResource(R.drawable.ic_non_ad_icon)
        }
        wbsName?.text = rejectedItemsData?.wbsName
        val rName = rejectedItemsData?.resourceName
        val userName = rejectedItemsData?.requestUserActualName
        // If rName is "" and userName is "Ann", the label is "Ann (for Ann)". With rName "Bob" it
        // is "Ann (for Bob)". If both are empty, the label keeps its layout text.
        if (rName == "" && userName != "") {
            if (resourceName != null) {
                resourceName.text = "$userName (for $userName)"
            }
        } else if (rName != "" && userName != "") {
            if (resourceName != null) {
                resourceName.text = "$userName (for $rName)"
            }
        } else if (rName != "" && userName == "") {
            if (resourceName != null) {
                resourceName.text = "$rName (for $rName)"
            }
        }
        // The warning is shown only when isOverride is exactly true; null or false hides it.
        if (rejectedItemsData?.isOverride == true) {
            errorMessage.visibility = View.VISIBLE
        } else {
            errorMessage.visibility = View.GONE
        }
        val updatedItemsListView = findViewById<RecyclerView>(R.id.updated_items_list)
        // The adapter receives this list and the whole model, and later reads go through the
        // adapter's rejectedData.
        val updatedItemsList: ArrayList<UpdatedItemsModel> = rejectedItemsData!!.updateListItems
        val hoursToDayFactorValue = rejectedItemsData!!.hoursToDayFactor
        rejectedUpdatedItemsListAdapter = UpdateItemsAdapter(
            updatedItemsList,
            rejectedItemsData!!,
            hoursToDayFactorValue,
            this
        )
        updatedItemsListView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        updatedItemsListView.setAdapter(rejectedUpdatedItemsListAdapter)
        rejectedUpdatedItemsListAdapter.notifyDataSetChanged()
        // Up navigation finishes this screen and reopens the details screen with CLEAR_TOP,
        // passing isFrom back.
        toolbar.setNavigationOnClickListener { view ->
            finish()
            val intent = Intent(context, StatusApprovalsDetailsActivity::class.java)
            intent.putExtra("isFrom", isFrom)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            onBackPressed()
        }


        rejectComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Runs only for non-empty text changed while the field lacks focus. The listener is
            // detached around setText so the call cannot re-enter onTextChanged.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(!rejectComment.isFocused() && s.toString() != ""){
                    rejectComment.removeTextChangedListener(this)
                    rejectComment.setText(s.toString())
                    rejectComment.addTextChangedListener(this)
                    markActivityDirty()
                }
            }
            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * Only the reject action stays visible. The menu is kept in myMenu so that onDeleteItemClicked
     * can toggle it later.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.approvalreject_menu, menu)
        menu.findItem(R.id.action_approve_cart).setVisible(false)
        menu.findItem(R.id.action_add_to_cart).setVisible(false)
        menu.findItem(R.id.action_reject_updated_items).setVisible(true)
        myMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_reject_updated_items) {
            val rejectedData = rejectedUpdatedItemsListAdapter.rejectedData
            // Combines the adapter's remaining items, the user ID, the "admin" and "reject"
            // literals and the comment, which may be empty.
            val saveData = WebServiceRestRequest.getInstance()!!.prepareSaveData(
                rejectedData,
                userId,
                "admin",
                "reject",
                rejectComment.text.toString()
            )
            callSaveApi(saveData)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * In demo mode the screen closes without any network call. Otherwise the loader is shown on
     * the main thread, the save runs on IO, and the result decides whether to email, refresh or
     * alert.
     */
    private fun callSaveApi(saveData: JSONObject) {
        if (!isDemoModeLogin()) {
            val activity = this
            CoroutineScope(Dispatchers.Main).launch {
                showLoader()
                withContext(Dispatchers.IO) {
                    restResponse =
                        async { WebServiceRestRequest.getInstance()!!.callApprovalsSaveApi(saveData) }
                    // await suspends until the save finishes, and !! throws if no deferred was
                    // stored.
                    val restResult = restResponse?.await()!!
                    if (restResult.status == RestResponse.REQUEST_STATUS.SUCCESS) {
                        // The email is sent only when the box is checked and both addresses are
                        // non-empty; callEmailApi then dismisses the loader and refreshes.
                        if (notifyTeamMemberByEmailCheckBox.isChecked && rejectedItemsData?.requestUserEmail != null && rejectedItemsData?.requestUserEmail != "" && userEmailId != "") {
                            callEmailApi()
                        } else {
                            dismissLoader()
                            refreshPage()
                        }
                    } else if (restResult.status == RestResponse.REQUEST_STATUS.FAILURE || restResult.status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
                        // The alert needs the main thread, and errorMessage is used as a string
                        // resource ID.
                        withContext(Dispatchers.Main) {
                            dismissLoader()
                            val alert = Alert(activity.context, activity.getText(restResult.errorMessage).toString())
                            alert.showAlert()
                        }
                    }
                }

            }
        } else {
            finish()
        }

    }

    /**
     * Expects the loader shown by callSaveApi to still be up. It builds an email payload from the
     * model, the "reject" action and the user's email.
     */
    public fun callEmailApi() {
        val emailData = WebServiceRestRequest.getInstance()!!.prepareEmailData(
            rejectedItemsData!!,
            "reject",
            userEmailId
        )

        val activity = this
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                restResponse =
                    async { WebServiceRestRequest.getInstance()!!.callApprovalsEmailApi(emailData) }
                val restResult = restResponse?.await()!!
                // Success closes the loader and returns to the details screen, while failure or an
                // expired session shows the server's error text on the main thread.
                if (restResult.getStatus() == RestResponse.REQUEST_STATUS.SUCCESS) {
                    dismissLoader()
                    refreshPage()
                } else if (restResult.getStatus() == RestResponse.REQUEST_STATUS.FAILURE || restResult.getStatus() == RestResponse.REQUEST_STATUS.SESSION_EXPIRED) {
                    withContext(Dispatchers.Main) {
                        dismissLoader()
                        val comeBackAlert = Alert(activity.context, activity.getText(restResult.errorMessage).toString())
                        comeBackAlert.showAlert()
                    }
                }

            }
        }
    }

    /**
     * Finishes this screen and starts the details screen with CLEAR_TOP, so activities above an
     * existing details instance are closed.
     */
    fun refreshPage() {
        finish()
        val intent = Intent(context, StatusApprovalsDetailsActivity::class.java)
        intent.putExtra("isFrom", isFrom)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the loader so it does not outlive the activity.
        dismissLoader()
    }

    /**
     * If IS_CHECKED is stored or the dialog was already acknowledged, only the reject action's
     * visibility is updated. Otherwise a confirmation dialog is shown first. For example, deleting
     * the last item leaves size 0 and hides the action.
     */
    override fun onDeleteItemClicked(position: Int) {
        if (userAccessRelatedPreferencess.getBoolean("IS_CHECKED", false) || isRejectedDialogShown) {
            val rejectedData = rejectedUpdatedItemsListAdapter.rejectedData
            myMenu.findItem(R.id.action_reject_updated_items).isVisible = rejectedData.updateListItems.size > 0
        } else{
            val dialog = Dialog(context)
            // Because the dialog is not cancelable, OK is the only way to close it, and that is
            // where visibility is updated.
            dialog.setCancelable(false)
            val dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_delete_adapter, null)
            val okBtn = dialogContent.findViewById<Button>(R.id.OK_btn)
            val checkBox = dialogContent.findViewById<CheckBox>(R.id.checkBox)
            dialog.setContentView(dialogContent)
            dialog.show()

            // The width is set after show so that the dialog spans the screen.
            dialog.window!!.setLayout(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT
            )
            okBtn.setOnClickListener(View.OnClickListener {
                isRejectedDialogShown = true
                dialog.dismiss()
                val rejectedData = rejectedUpdatedItemsListAdapter.rejectedData
                myMenu.findItem(R.id.action_reject_updated_items).isVisible = rejectedData.updateListItems.size > 0
            })
            // Each toggle stores the current checked state as IS_CHECKED, and apply writes it
            // asynchronously.
            checkBox.setOnCheckedChangeListener { _, _ ->
                val editor = userAccessRelatedPreferences.edit()
                if (checkBox.isChecked) {
                    editor.putBoolean("IS_CHECKED", true)
                } else {
                    editor.putBoolean("IS_CHECKED", false)
                }
                editor.apply()
            }

        }



    }


}
