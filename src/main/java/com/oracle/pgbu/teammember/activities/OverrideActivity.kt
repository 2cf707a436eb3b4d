/*
 * Shows one approval item's override screen, where a reviewer edits values and submits them to the
 * server. onCreate reads the item from the launching intent and IDs from shared preferences, then
 * drawActivity fills the toolbar labels and the list adapter. The adapter holds the edits:
 * modifiedItems shows or hides the apply menu entry, and onOptionsItemSelected checks the dates
 * before saving. The save runs on coroutines and can chain to an email call or a second
 * auto-approved save. Each path that succeeds ends in refreshPage, which returns to the approvals
 * details screen.
 */
package com.oracle.pgbu.teammember.activities

import teammember.adapters.OverrideItemsAdapter
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseTask
import com.oracle.pgbu.teammember.model.StatusCountModel
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.RestResponse.REQUEST_STATUS
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile
import com.oracle.pgbu.teammember.utils.SortingUtils
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Each call in this activity has to run after onCreate, because onCreate sets overrideItemsData,
 * which is lateinit.
 */
class OverrideActivity : TeamMemberActivity() {

    private var recyclerViewOverrideItemsList: RecyclerView? = null
    private var toolbar: Toolbar? = null
    private var overrideUpdatedItemsListAdapter: OverrideItemsAdapter? = null
    lateinit var overrideItemsData: ApprovalsDetailsFinalModel
    var userId = ""
    private var save: MenuItem? = null
    private var isFrom: String? = ""
    /**
     * All three network calls write to this one field, so it only ever holds the request started
     * most recently.
     */
    var restResponse: Deferred<RestResponse>? = null
    var userEmailId = ""
    private var checkedItemsList: ArrayList<StatusCountModel>? = null
    private var selectedSpinnerType = "Project"
    /**
     * Sets whether the apply entry starts visible when the menu is built, before modifiedItems has
     * been called.
     */
    private var isModified: Boolean = false
    var notifyTeamMemberByEmailCheckBox: CheckBox? = null

    /**
     * Created when the activity is constructed, using the application context. It reads the same
     * "version.info" file that drawActivity reads again for the ID display flags.
     */
    private val userAccessRelatedPreferences: SharedPreferences =TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_override)
        // The IDs read below fall back to an empty string when missing; the !! only guards against
        // a null return.
        checkedItemsList = SharedPreferencesFile.getArrayList("checkedItemsList",context)
        userId = userAccessRelatedPreferences.getString("user_id", "")!!

        // The intent has to carry this serialized model: a missing extra makes the cast throw, and
        // the activity cannot start.
        overrideItemsData = intent.getSerializableExtra("overrideItemsData") as ApprovalsDetailsFinalModel
        isFrom = intent.getStringExtra("isFrom")

        isModified = intent.getBooleanExtra("isModified", false)
        userEmailId = userAccessRelatedPreferences.getString("user_email_id","")!!

        // The !! calls here expect both the context and a stored review type to be present; if
        // either is null this throws.
        val reviewType = SharedPreferencesFile.getReviewType("reviewType",context!!)
        selectedSpinnerType = reviewType!!

        // Must run after every field above is set, because drawActivity reads overrideItemsData
        // and userEmailId.
        drawActivity()
    }

    /**
     * Hides the notifications and switch entries and keeps the apply entry as save. Its first
     * visibility comes from isModified; later edits change it through modifiedItems.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.approvals_menu, menu)
        menu!!.findItem(R.id.action_notifications).isVisible = false
        menu.findItem(R.id.nav_switch).isVisible = false
        save = menu.findItem(R.id.nav_apply)
        save!!.isVisible = isModified
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Fills the toolbar labels and status badge, sets up the override list, and wires the up
     * button. It must run after setContentView, because every view comes from findViewById.
     */
    fun drawActivity() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.menu_override)
        val activityName = findViewById<TextView>(R.id.toolbar_subtitle)
        val projectName = findViewById<TextView>(R.id.toolbar_sub_subtitle)
        val wbsName = findViewById<TextView>(R.id.toolbar_team_name_subtitle)
        val resourceName = findViewById<TextView>(R.id.toolbar_resource_name)
        val statusBadge = findViewById<ImageView>(R.id.status_icon)
        notifyTeamMemberByEmailCheckBox = findViewById<CheckBox>(R.id.notifyTeamMemberByEmailCheckBox)

            // The email option is enabled only when the requester's email is not empty and the
            // signed-in user's email is not empty. callSaveApi checks the same condition again
            // before sending the email.
            notifyTeamMemberByEmailCheckBox!!.isEnabled =
                 (overrideItemsData.requestUserEmail != null && overrideItemsData?.requestUserEmail?.isNotEmpty() == true && userEmailId.isNotEmpty())

        val assignmentID = overrideItemsData.assignmentId

        // An assignment ID that is not empty picks the assignment badge. Otherwise a start or
        // finish milestone gets the diamond, and any other activity type gets the activity badge.
        if (assignmentID != null && assignmentID != ""){
            statusBadge?.setImageResource(R.drawable.ic_badge_assignmnet)
        }else{
            val activityType = overrideItemsData.activityType

            if(activityType != "" && (activityType == "StartMilestone" || activityType == "FinishMilestone")){
                statusBadge?.setImageResource(R.drawable.ic_badge_diamond)
            }else{
                statusBadge?.setImageResource(R.drawable.ic_badge_activity)
            }
        }

        var displayActivityIdGlobally: Boolean
        var displayProjectIdGlobally: Boolean

        // On servers matched by either version check, the ID display flags come from preferences
        // saved earlier. On other servers they come from the application settings service.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            val preferences = TeamMemberApplication.getAppContext().getSharedPreferences(
                "version.info", Context.MODE_PRIVATE
            )
            displayActivityIdGlobally = preferences.getBoolean("displayActivityId", false)
            displayProjectIdGlobally = preferences.getBoolean("displayProjectId", false)
        } else {
            val settings = TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService
            displayActivityIdGlobally = settings.displayActivityId()
            displayProjectIdGlobally = settings.displayProjectId()
        }

        if (displayActivityIdGlobally) {
            activityName?.text = overrideItemsData.activityId + " - " + overrideItemsData.activityName
        } else {
            activityName?.text = overrideItemsData.activityName
        }

        // The project ID prefix also needs the feature manager to report DISPLAY_PROJECT_ID
        // support, even when the setting is on.
        if (displayProjectIdGlobally && featureManager.supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            projectName?.text = overrideItemsData.projectId + " - " + overrideItemsData.projectName
        } else {
            projectName?.text = overrideItemsData.projectName
        }

        wbsName?.text = overrideItemsData.wbsName

        var ownerActualName: String? = ""
        var requestUserActualName: String? = ""

            ownerActualName = overrideItemsData.resourceName
            requestUserActualName = overrideItemsData.requestUserActualName

        // Only equality with "" is tested here. For example, owner "" and requester "Ann" gives
        // "Ann (for Ann)". If both names equal "", no branch runs and the label keeps its layout
        // text.
        if(ownerActualName == "" && requestUserActualName != ""){
            resourceName?.text = "$requestUserActualName (for $requestUserActualName)"
        }else if(ownerActualName != "" && requestUserActualName != ""){
            resourceName?.text = "$requestUserActualName (for $ownerActualName)"
        }else if(ownerActualName != "" && requestUserActualName == ""){
            resourceName?.text = "$ownerActualName (for $ownerActualName)"
        }

        recyclerViewOverrideItemsList = findViewById<RecyclerView>(R.id.override_items_list)
        // The adapter gets the alphabetically sorted copy together with the full model, and
        // getApprovalsDetails later reads edits back from it. In demo mode the adapter is also
        // told so.
        val filteredList = SortingUtils.doApprovalsSortingByAlphabeticOrder(overrideItemsData.updateListItems)
        overrideUpdatedItemsListAdapter = OverrideItemsAdapter(this, filteredList, overrideItemsData, isDemoModeLogin)
        recyclerViewOverrideItemsList?.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        recyclerViewOverrideItemsList?.adapter = overrideUpdatedItemsListAdapter
        overrideUpdatedItemsListAdapter!!.notifyDataSetChanged()

        // Up navigation finishes this screen and starts StatusApprovalsDetailsActivity with
        // CLEAR_TOP, passing isFrom back. It then calls onBackPressed, which refreshPage does not.
        toolbar!!.setNavigationOnClickListener {
            finish()
            val i = Intent(context, StatusApprovalsDetailsActivity::class.java)
            i.putExtra("isFrom", isFrom)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(i)
            onBackPressed()
        }
    }

    /**
     * Shows or hides the apply entry. Before the menu exists save is null, so the call has no
     * effect and isModified sets the first state instead.
     */
    fun modifiedItems(itemsModified: Boolean) {
        save?.isVisible = itemsModified
    }

    /**
     * Only nav_apply is handled here, and every item is still passed to the superclass. In demo
     * mode apply just closes the screen and saves nothing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_apply -> {

                if (isDemoModeLogin) finish()
                else {
                    if (overrideUpdatedItemsListAdapter != null) {
                        // Reads the edited model from the adapter. The checks below run only when
                        // it has at least one update item.
                        val overrideItemsDataNew = this.overrideUpdatedItemsListAdapter!!.getApprovalsDetails()
                        var isSuspendAfterStartDate = false
                        var isResumeAfterSuspendDate = false
                        var isConstraintDateAfterStartDate = false
                        if (overrideItemsDataNew.updateListItems.size > 0) {
                            var overrideSuspendDate: String? = ""
                            var overrideResumeDate: String? = ""
                            var overrideConstraintDate: String? = ""
                            // Goes through every activity update. For each date, the last entry
                            // whose value is not empty wins. For example, suspend values "", "X"
                            // and "" leave "X".
                            for (h in overrideItemsDataNew.activityUpdateROList.indices) {
                                val activityUpdateRO = overrideItemsDataNew.activityUpdateROList[h]
                                if (activityUpdateRO.overrideSuspendDate != "")
                                    overrideSuspendDate = activityUpdateRO.overrideSuspendDate!!
                                if (activityUpdateRO.overrideResumeDate != "")
                                    overrideResumeDate = activityUpdateRO.overrideResumeDate!!
                                if (activityUpdateRO.overrideExpectedFinish != "")
                                    overrideConstraintDate = activityUpdateRO.overrideExpectedFinish!!

                                // Constraint types without a date of their own get a fixed far-future date
                                if(activityUpdateRO.overrideConstraintType == "NONE" || activityUpdateRO.overrideConstraintType == "CS_ALAP"){
                                    val formatter:SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
                                    activityUpdateRO.overrideConstraintDate = BaseTask.sdf.format(formatter.parse("01-01-4019")).toString()
                                }
                            }
                            // When no override suspend date was entered, the model's existing
                            // suspend date is used for the checks.
                            if (overrideSuspendDate == "")
                                overrideSuspendDate = overrideItemsDataNew.suspendDate.toString()
                            // compareSuspendDate returns true when the suspend date is on or
                            // before the actual start date, and that case is an error.
                            if (overrideSuspendDate != "" && overrideItemsDataNew.actualStartDate != "") {
                                if (compareSuspendDate(
                                        overrideSuspendDate!!,
                                        "" + overrideItemsDataNew.actualStartDate
                                    )
                                ) {
                                    isSuspendAfterStartDate = true
                                }
                            }
                            // compareResumeDate returns true when the resume date is on or before
                            // the suspend date, and that case is an error.
                            if (overrideSuspendDate != "" && overrideResumeDate != "") {
                                if (compareResumeDate(overrideSuspendDate!!, overrideResumeDate!!)) {
                                    isResumeAfterSuspendDate = true
                                }
                            }

                            // The expected-finish override is checked against the actual start
                            // date the same way: on or before the start counts as an error.
                            if (overrideConstraintDate != "" && overrideItemsDataNew.actualStartDate != "") {
                                if (compareActualStartDate(
                                        overrideConstraintDate!!,
                                        "" + overrideItemsDataNew.actualStartDate
                                    )
                                ) {
                                    isConstraintDateAfterStartDate = true
                                }
                            }

                            // Only the first failing check shows a dialog, in this order: suspend,
                            // then resume, then constraint. Nothing is saved while any check
                            // fails.
                            if (isSuspendAfterStartDate) {
                                val builder = AlertDialog.Builder(this)
                                builder.setMessage(getString(R.string.string_errors_dialog_suspend))
                                builder.setCancelable(true)
                                builder.setPositiveButton(R.string.ok) { dialog, id ->
                                    dialog.dismiss()
                                }
                                val alert = builder.create()
                                alert.show()
                            } else if (isResumeAfterSuspendDate) {
                                val builder = AlertDialog.Builder(this)
                                builder.setMessage(getString(R.string.string_errors_dialog))
                                builder.setCancelable(true)
                                builder.setPositiveButton(R.string.ok) { dialog, id -> dialog.dismiss() }
                                val alert = builder.create()
                                alert.show()
                            } else if (isConstraintDateAfterStartDate) {
                                val builder = AlertDialog.Builder(this)
                                builder.setMessage(getString(R.string.string_errors_dialog_constraintDate))
                                builder.setCancelable(true)
                                builder.setPositiveButton(R.string.ok) { dialog, id ->
                                    dialog.dismiss()
                                }
                                val alert = builder.create()
                                alert.show()
                            } else {
                                // Worked out before the save so that callSaveApi knows whether to
                                // send a second, auto-approved save.
                                val updatedOldOverrideValues: Boolean = compareOverrideData(overrideItemsDataNew)

                                // The first save is prepared with "admin" and "override"; the
                                // auto-approved save in callSaveApi uses "autoApproved" instead.
                                val completeObject : JSONObject = WebServiceRestRequest.getInstance()!!.prepareSaveData(overrideItemsDataNew, userId,
                                    "admin", "override", "")

                                callSaveApi(completeObject,updatedOldOverrideValues,overrideItemsDataNew)
                            }
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends the override notification email. It uses the model passed in the intent, not the
     * adapter's edited copy, with the user's own email as sender. On success it closes the loader
     * and goes back to the details screen; on failure or session expiry it shows the server's
     * error message.
     */
    fun callEmailApi(){
        val emailBodyArray = WebServiceRestRequest.getInstance()!!.prepareEmailData(overrideItemsData,"override",userEmailId)

        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                restResponse = async {
                    WebServiceRestRequest.getInstance()!!.callApprovalsEmailApi(emailBodyArray)
                }

                // This await runs on the IO dispatcher. The success branch calls dismissLoader and
                // refreshPage from there, while the failure branch switches to Main first.
                val result = restResponse!!.await()
                    if (result.status == REQUEST_STATUS.SUCCESS) {
                        dismissLoader()
                        refreshPage()
                     } else if ((result.status == REQUEST_STATUS.FAILURE) || (result.status == REQUEST_STATUS.SESSION_EXPIRED)) {
                    withContext(Dispatchers.Main) {
                        dismissLoader()
                        val errObj = Alert(context, "" + this@OverrideActivity.getText(result.errorMessage))
                        errObj.showAlert()
                    }
                }
            }
        }
    }

    /**
     * Shows the loader and posts the save on the IO dispatcher. After a successful save, exactly
     * one follow-up runs: the email call when it was requested, the auto-approved save when no
     * value changed, or a refresh otherwise.
     */
    private fun callSaveApi(completeObject: JSONObject,
                                    updatedOldOverrideValues: Boolean,
                                    overrideItemsDataNew: ApprovalsDetailsFinalModel){
        CoroutineScope(Dispatchers.Main).launch {
                showLoader()
                withContext(Dispatchers.IO) {
                    restResponse = async {
                        WebServiceRestRequest.getInstance()!!.callApprovalsSaveApi(completeObject)
                    }
                    val result = restResponse!!.await()
                    if (result.status == REQUEST_STATUS.SUCCESS) {
                            // When the email is sent, the auto-approved save is skipped even if
                            // updatedOldOverrideValues is true, because return@withContext leaves
                            // the block first.
                            if (notifyTeamMemberByEmailCheckBox!!.isChecked && (overrideItemsData?.requestUserEmail != null && overrideItemsData?.requestUserEmail?.isNotEmpty() == true && userEmailId.isNotEmpty()) ) {
                                callEmailApi()
                                return@withContext
                            }

                            if(updatedOldOverrideValues){

                                // Builds a new payload from the same edited model, with the same
                                // user and override type but "autoApproved".
                                val completeObject : JSONObject = WebServiceRestRequest.getInstance()!!.prepareSaveData(overrideItemsDataNew, userId,
                                    "autoApproved", "override", "")

                                callApproveSaveApi(completeObject)
                            }else{
                                refreshPage()
                            }
                    } else if ((result.status == REQUEST_STATUS.FAILURE) || (result.status == REQUEST_STATUS.SESSION_EXPIRED)) {
                        withContext(Dispatchers.Main) {
                            dismissLoader()
                            val errObj = Alert(context, "" + getText(result.errorMessage))
                            errObj.showAlert()
                        }
                    }
                }
            }
    }

    /**
     * Posts the auto-approved save and shows the loader again. Any status other than SUCCESS
     * closes the loader and shows a short fixed toast, not the server's error message.
     */
    fun callApproveSaveApi(completeObject: JSONObject) {
           CoroutineScope(Dispatchers.Main).launch {
               showLoader()

                withContext(Dispatchers.IO) {
                    restResponse = async {
                        WebServiceRestRequest.getInstance()!!
                            .callApprovalsSaveApi(completeObject)
                    }
                    val result = restResponse!!.await()
                    if (result.status == REQUEST_STATUS.SUCCESS) {
                            refreshPage()
                    } else {
                        withContext(Dispatchers.Main) {
                            dismissLoader()
                            val alertMsg =
                                Toast.makeText(
                                    context,
                                    "No Items available in list",
                                    Toast.LENGTH_SHORT
                                )
                            alertMsg.show()
                        }
                    }
                         }
                   }
    }

    /**
     * Finishes this screen and brings StatusApprovalsDetailsActivity to the front with CLEAR_TOP,
     * passing isFrom along. Every successful save or email path ends here.
     */
    fun refreshPage(){
        this.finish()
        val i = Intent(context, StatusApprovalsDetailsActivity::class.java)
        i.putExtra("isFrom", isFrom)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(i)
    }

    /**
     * Returns true when the resume date is on or before the suspend date. For example, suspend on
     * the 10th and resume on the 10th gives true. Each string is parsed with BaseTask.sdf, and the
     * result is turned back into a string and parsed again by the Date(String) constructor. A
     * parse failure is caught, and the method then returns false.
     */
    private fun compareResumeDate(memberSuspendDate: String, memberResumeDate: String): Boolean {
        var isResumeAfterSuspendDate = false
        try {
            val resumeDateFormat = BaseTask.sdf.parse(memberResumeDate)
            val resumeDate = Date(resumeDateFormat.toString())
            val suspendDateFormat = BaseTask.sdf.parse(memberSuspendDate)
            val suspendDate = Date(suspendDateFormat.toString())
            if (resumeDate.time <= suspendDate.time)
                isResumeAfterSuspendDate = true
        } catch (e: Exception) {
            e.stackTrace
        }

        return isResumeAfterSuspendDate
    }

    /**
     * Returns true when the suspend date is on or before the start date. Parsing works as in
     * compareResumeDate, and an exception also leads to false.
     */
    private fun compareSuspendDate(memberSuspendDate: String, memberStartDate: String): Boolean {
        var isSuspendAfterStartDate = false
        try {
            val startDateFormat = BaseTask.sdf.parse(memberStartDate)
            val startDate = Date(startDateFormat.toString())
            val suspendDateFormat = BaseTask.sdf.parse(memberSuspendDate)
            val suspendDate = Date(suspendDateFormat.toString())
            if (suspendDate.time <= startDate.time)
                isSuspendAfterStartDate = true
        } catch (e: Exception) {
            e.stackTrace
        }

        return isSuspendAfterStartDate
    }

    /**
     * Has the same body as compareSuspendDate. It is called with the expected-finish override as
     * memberSuspendDate and the actual start date as memberStartDate, and returns true when the
     * first date is on or before the second.
     */
    private fun compareActualStartDate(memberSuspendDate: String, memberStartDate: String): Boolean {
        var isSuspendAfterStartDate = false
        try {
            val startDateFormat = BaseTask.sdf.parse(memberStartDate)
            val startDate = Date(startDateFormat.toString())
            val suspendDateFormat = BaseTask.sdf.parse(memberSuspendDate)
            val suspendDate = Date(suspendDateFormat.toString())
            if (suspendDate.time <= startDate.time)
                isSuspendAfterStartDate = true
        } catch (e: Exception) {
            e.stackTrace
        }

        return isSuspendAfterStartDate
    }

    /**
     * Returns true only when the list has items and every item's old value equals its new value.
     * For example, pairs (a,a) and (b,c) give [true,false], so the result is false. An empty list
     * also gives false.
     */
    private fun compareOverrideData(overrideItemsDataNew: ApprovalsDetailsFinalModel): Boolean {
        val updatedOldOverrideValues = ArrayList<Boolean>()
        for (j in 0 until overrideItemsDataNew.updateListItems.size) {
            if(overrideItemsDataNew.updateListItems[j].updatedItemOldValue == overrideItemsDataNew.updateListItems[j].updatedItemNewValue)
                updatedOldOverrideValues.add(true)
            else
                updatedOldOverrideValues.add(false)
        }

        var isUpdatedOldOverrideValues = false
        if(updatedOldOverrideValues.size > 0){
            if(!updatedOldOverrideValues.contains(false))
                isUpdatedOldOverrideValues = true
        }
        return isUpdatedOldOverrideValues
    }
}
