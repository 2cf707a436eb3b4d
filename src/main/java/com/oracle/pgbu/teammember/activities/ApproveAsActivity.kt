/*
 * Lets the user accept the selected review items either for everyone, using the stored user id, or
 * on behalf of one reviewer picked from a dialog. onCreate reads the reviewer list and approvals
 * model from the intent, keeps only reviewers whose approvedBy is empty, sets the default identity
 * and then calls drawActivity to wire the views. The chosen identity lives in userId and userName,
 * which the "accept for all" handler and the picker's set button overwrite. The save menu item
 * passes them to prepareSaveData and callSaveApi, and a successful save closes this screen and
 * reopens the details screen with the checked items.
 */
package com.oracle.pgbu.teammember.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.ReviewersListModel
import com.oracle.pgbu.teammember.model.StatusCountModel
import com.oracle.pgbu.teammember.rest.RestResponse
import com.oracle.pgbu.teammember.rest.WebServiceRestRequest
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class ApproveAsActivity : TeamMemberActivity(), NumberPicker.OnValueChangeListener {

    /**
     * Set together with isApproveAll by the two click handlers, always to opposite values, so only
     * one option is marked active.
     */
    private var isApprovedReviewerAs = false
    private var isApproveAll = true
    private var toolbar: Toolbar? = null
    /**
     * Holds the pending save result; each save replaces it with a new deferred.
     */
    var restResponse: Deferred<RestResponse>? = null
    lateinit var approvalsDetailsFinalModel: ApprovalsDetailsFinalModel

    private var acceptAsLayout: RelativeLayout? = null
    private var acceptForAll: TextView? = null
    private var selectedReviewerName: TextView? = null
    private var approveAllImage: ImageView? =null
    private var selectedReviewerAsImage: ImageView? =null

    private var checkedItemsList:ArrayList<StatusCountModel>? = null

    private var userId = ""
    private var userName = ""
    /**
     * Read from preferences in onCreate with an empty fallback; restored into userId whenever
     * "accept for all" is chosen.
     */
    private var userIdDefault : String = ""

    /**
     * Overwritten in onCreate from the saved review type.
     */
    private var selectedSpinnerType:String = "Project"

    private var reviewerList: ArrayList<ReviewersListModel>  = ArrayList()
    /**
     * The subset of reviewerList with an empty approvedBy, filled in onCreate; its order defines
     * the picker indexes.
     */
    private var reviewerDisplayList:ArrayList<ReviewersListModel>  = ArrayList()

    fun drawActivity() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.approve_as)
        acceptAsLayout = findViewById(R.id.acceptAsLayout)
        acceptForAll = findViewById(R.id.acceptForAll)
        selectedReviewerName = findViewById(R.id.selectedReviewerName)
        approveAllImage = findViewById(R.id.approveAllImage)
        selectedReviewerAsImage = findViewById(R.id.selectedReviewerAsImage)

        markActivityDirty()

        // Opens the reviewer picker; show returns early when no reviewer is left to choose.
        acceptAsLayout!!.setOnClickListener {
            show()
            markActivityDirty()
        }

        // Switches back to the default identity, undoing any reviewer picked earlier in the
        // dialog.
        acceptForAll!!.setOnClickListener{
            isApproveAll = true
            isApprovedReviewerAs = false
            markActivityDirty()
            selectedReviewerAsImage!!.visibility = View.GONE
            approveAllImage!!.visibility = View.VISIBLE
            userId = userIdDefault
            userName = "admin"
        }

        // Up navigation finishes this screen and reopens the details screen in "pending" mode,
        // clearing activities above it.
        toolbar!!.setNavigationOnClickListener {
            finish()
            val intent = Intent(context, StatusApprovalsDetailsActivity::class.java)
            intent.putExtra("isFrom", "pending")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            onBackPressed()
        }
    }

    fun show(){
        // Returning here also avoids a maxValue of -1 on an empty list.
        if (reviewerDisplayList.isEmpty()) return
        val np: NumberPicker
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.layout_number_picker_dialog)
        val setButton = dialog.findViewById<TextView>(R.id.set_button)
        val cancelButton = dialog.findViewById<TextView>(R.id.cancel_button)
        np = dialog.findViewById<View>(R.id.numberPicker) as NumberPicker
        np.setWrapSelectorWheel(false)
        np.minValue = 0
        // With 3 reviewers the picker covers 0..2, one value per entry.
        np.maxValue = reviewerDisplayList.size-1

        np.value = np.value
        var reviewerNames = arrayOfNulls<String>(reviewerDisplayList.size)
        for(i in reviewerNames.indices){
            // Throws if any listed reviewer has a null reviewRequiredBy.
            reviewerNames[i] = reviewerDisplayList[i].reviewRequiredBy!!
        }
        np.displayedValues = reviewerNames
        np.setOnValueChangedListener(this)
        setButton.setOnClickListener {
            selectedReviewerName!!.text = reviewerNames[np.value]
            isApprovedReviewerAs = true
            isApproveAll = false
            selectedReviewerAsImage!!.visibility = View.VISIBLE
            approveAllImage!!.visibility = View.GONE
            // The picker value is used directly as an index into reviewerDisplayList; this relies
            // on the order kept when building reviewerNames.
            userId = reviewerDisplayList[np.value].id!!
            // Paired with the reviewer id so the save request is built as that reviewer rather
            // than as the default user.
            userName = "user"
            dialog.dismiss()
        }

        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    // Sends the save request off the main thread, then refreshes or shows the error on the main thread.
    private fun callSaveApi(payload: JSONObject) {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                restResponse = async {
                    WebServiceRestRequest.getInstance()!!.callApprovalsSaveApi(payload)
                }
                // The !! throws if no deferred was stored; a status other than the three checked
                // leaves the screen unchanged.
                with(restResponse?.await()!!) {
                    if (status == RestResponse.REQUEST_STATUS.SUCCESS) {
                        withContext(Dispatchers.Main) {
                            this@ApproveAsActivity.finish()
                            // refreshPage calls finish again and starts the details screen with
                            // the checked items list.
                            refreshPage(checkedItemsList)
                        }
                    } else if (status == RestResponse.REQUEST_STATUS.FAILURE ||
                        status == RestResponse.REQUEST_STATUS.SESSION_EXPIRED
                    ) {
                        withContext(Dispatchers.Main) {
                            this@ApproveAsActivity.dismissLoader()
                            // errorMessage is resolved through getText, so it is treated as a
                            // string resource id.
                            Alert(this@ApproveAsActivity.context, "" + this@ApproveAsActivity.getText(errorMessage))
                                .showAlert()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approve_as)
        // Unchecked cast; a missing or differently typed extra fails here at startup.
        reviewerList = intent.getSerializableExtra("reviewerList") as ArrayList<ReviewersListModel>
        userIdDefault = userAccessRelatedPreferences.getString("user_id","")!!
        checkedItemsList = SharedPreferencesFile.getArrayList("checkedItemsList",context)
        approvalsDetailsFinalModel = this.intent.getSerializableExtra("approvalsDetailsFinalModel") as ApprovalsDetailsFinalModel
        selectedSpinnerType = SharedPreferencesFile.getReviewType("reviewType",context!!)!!
        // An empty reviewer list gives the empty range 0..-1, so nothing is added.
        for( i in 0..reviewerList.size-1){
            // Only an empty string counts as not yet approved; a null approvedBy is not matched.
            if(reviewerList[i].approvedBy == ""){
                reviewerDisplayList.add(reviewerList[i])
            }
        }
        userId = userIdDefault
        userName = "admin"
        drawActivity()
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_approvals, menu)
        menu!!.findItem(R.id.restore_changes).isVisible = false
        menu.findItem(R.id.reviewed_as).isVisible = false
        // The save item is shown only once the activity has been marked dirty.
        menu.findItem(R.id.save).isVisible = isDirtyActivity
        return super.onCreateOptionsMenu(menu)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a loader from outliving the activity, for example after a failed
        // save.
        dismissLoader()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                // Uses whichever identity is current: the default user with "admin", or the picked
                // reviewer with "user".
                callSaveApi(
                    WebServiceRestRequest.getInstance()!!.prepareSaveData(
                        approvalsDetailsFinalModel,userId,userName,"accept",""
                    )
                )
            }
        }
        // Every item, including save, falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Required by the listener interface; the chosen value is read from the picker when the set
     * button is tapped.
     */
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        val text = "" + newVal
    }

    /**
     * The default null lets callers reopen the details screen without passing checked items.
     */
    fun refreshPage(checkedItemsList:ArrayList<StatusCountModel>? = null){
        this@ApproveAsActivity.finish()
        val intent = Intent(context, StatusApprovalsDetailsActivity::class.java)
        intent.putExtra("checkedItemList",checkedItemsList)
        intent.putExtra("isFrom", "pending")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
