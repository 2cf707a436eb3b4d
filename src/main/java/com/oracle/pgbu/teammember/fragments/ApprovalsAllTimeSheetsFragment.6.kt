package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ApprovalAdapter
import teammember.adapters.TimesheetApprovalAdapter
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.activities.ApprovalsTimesheetDetailsActivity
import com.oracle.pgbu.teammember.activities.NotesActivity
import com.oracle.pgbu.teammember.activities.TimesheetsApprovalsSummaryActivity
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApprovingAsModel
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.EmailUtils
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import java.text.SimpleDateFormat
import org.json.JSONArray
import org.json.JSONObject

class ApprovalsAllTimeSheetsFragment : Fragment(), SearchView.OnQueryTextListener, TimesheetApprovalAdapter.ApprovalListener
    , AdapterView.OnItemSelectedListener, ApprovalAdapter.ApprovalListener {
    private lateinit var tabLayout: TabLayout
    private var loader: LoadingDialog? = null
    private lateinit var sdf: SimpleDateFormat
    private var approvingAsSpinner: Spinner? = null
    private var searchView: SearchView? = null
    private var approvingAsValue: String = ""
    private var emailAddress: String? = null
    private var isDemoModeLogin: Boolean = false
    private var isSelected: Boolean = false
    private var searchQueryText: String? = null
    private var startDate: String? = null
    private var endDate: String? = null
    private lateinit var approvingAsMainList: ArrayList<ApprovingAsModel>
    private lateinit var approvingAsKeyList: ArrayList<String>
    private var timesheetApprovalOrderLevel: String? = null
    private lateinit var dateFormatWithoutTime: SimpleDateFormat
    private lateinit var filterDataPreference: SharedPreferences
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel

    override fun onNoteClick(
        clickedView: View?,
        position: Int,
        actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel
    ) {
        // The stored query and the search field are both cleared before leaving this screen.
        searchQueryText = null
        searchView!!.setQuery(null, true)

        val intent = Intent(activity, NotesActivity::class.java)
        intent.putExtra("approvingAs", approvingAsValue)
        // "isOneLevelPM" is sent only for level "1", a PM role (current value or selected key) and
        // a single tab. Every other case, including a null level, sends "allTimesheet".
        if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)) {
            if (approvingAsValue.startsWith("PM", ignoreCase = true) || approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!.startsWith("PM", ignoreCase = true)) {
                if (tabLayout!!.tabCount == 1) {
                    intent.putExtra("isFromTab", "isOneLevelPM")
                } else {
                    intent.putExtra("isFromTab", "allTimesheet")
                }
            } else {
                intent.putExtra("isFromTab", "allTimesheet")
            }
        }else {
            intent.putExtra("isFromTab", "allTimesheet")
        }
        intent.putExtra("timesheetId", actionRequiredGroupByChildModel.timeSheetId)
        intent.putExtra("resourceId", actionRequiredGroupByChildModel.resourceId)
        intent.putExtra("lastReviewer", actionRequiredGroupByChildModel.previousApproverName)
        intent.putExtra("lastReviewedDate", actionRequiredGroupByChildModel.statusDate)
        intent.putExtra("totalHours", actionRequiredGroupByChildModel.totalHours)
        intent.putExtra("timsheetStatus", actionRequiredGroupByChildModel.timesheetStatus)
        intent.putExtra("notes", actionRequiredGroupByChildModel.notes)
        // Notes get the fragment's own startDate and endDate, while details use the row's dates.
        intent.putExtra("startDate", startDate)
        intent.putExtra("endDate", endDate)
        startActivity(intent)
        startActivity(intent)
    }



    override fun onApproveClick(
        clickedView: View?,
        position: Int,
        actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel
    ) {
        // Payload shape: {"timesheetRO":[{"resourceId","timeSheetId"}], action, approvingAs}. The
        // array always holds just this one timesheet.
        val approveParams = JSONObject()
        val timesheetRO = JSONObject()
        val params = JSONArray()
        timesheetRO.put("resourceId", actionRequiredGroupByChildModel.resourceId)
        timesheetRO.put("timeSheetId", actionRequiredGroupByChildModel.timeSheetId)
        params.put(timesheetRO)
        approveParams.put("timesheetRO", params)
        approveParams.put("timesheetApproveRejectNotesAction", "approveTimesheets")
        approveParams.put("timesheetApprovalApprovingAs", approvingAsValue)
        // The toast is shown before the save runs and does not wait for its result. In demo mode
        // only the toast appears and nothing is sent.
        if (NetworkUtils.networkAvailable()) {
            showApproveToast()
            if (!isDemoModeLogin) {
                approvalsActionRequiredViewModel.approvalsSave(approveParams)
            }
        }else {
            // Offline, any showing loader is closed so it does not stay on screen.
            if (loader != null && loader!!.isEnabled) {
                loader!!.dismiss()
            }
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show()
        }
    }

    override fun onDetailsClick(clickedView: View?, position: Int, actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel) {
        searchQueryText = null
        searchView!!.setQuery(null, true)
        val intent = Intent(activity, ApprovalsTimesheetDetailsActivity::class.java)
        intent.putExtra("approvingAs", approvingAsValue)
        if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)) {
            if (approvingAsValue.startsWith("PM", ignoreCase = true) || approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!.startsWith("PM", ignoreCase = true)) {
                if (tabLayout!!.tabCount == 1) {
                    intent.putExtra("isFromTab", "isOneLevelPM")
                } else {
                    intent.putExtra("isFromTab", "allTimesheet")
                }
            } else {
                intent.putExtra("isFromTab", "allTimesheet")
            }
        }else {
            intent.putExtra("isFromTab", "allTimesheet")
        }
        intent.putExtra("timesheetId", actionRequiredGroupByChildModel.timeSheetId)
        intent.putExtra("resourceId", actionRequiredGroupByChildModel.resourceId)
        intent.putExtra("lastReviewer", actionRequiredGroupByChildModel.previousApproverName)
        intent.putExtra("lastReviewedDate", actionRequiredGroupByChildModel.statusDate)
        intent.putExtra("totalHours", actionRequiredGroupByChildModel.totalHours)
        intent.putExtra("timsheetStatus", actionRequiredGroupByChildModel.timesheetStatus)
        intent.putExtra("startDate", actionRequiredGroupByChildModel.startDate)
        intent.putExtra("endDate", actionRequiredGroupByChildModel.endDate)
        intent.putExtra("emailAddress", actionRequiredGroupByChildModel.emailAddress)
        startActivity(intent)
    }

    override fun onItemClick(clickedView: View?, position: Int, actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel) {
        // Get Email Address
        if (NetworkUtils.networkAvailable()) {
            // Only an exact empty string counts as "no address". A null address does not equal ""
            // and takes the email branch.
            if (actionRequiredGroupByChildModel.emailAddress == "") {
                // Create Alert Dialog
                val alert = Alert(context, "" + requireActivity().resources.getString(R.string.no_email_address_registered))
                alert.showAlert()
            } else {
                val to = arrayOf<String?>(actionRequiredGroupByChildModel.emailAddress)
                // A non-empty date must match sdf, or parse throws. It is then reformatted without
                // the time. An empty date stays "".
                val startDate = if (actionRequiredGroupByChildModel.startDate == "") {
                    ""
                } else {
                    dateFormatWithoutTime.format(sdf.parse(actionRequiredGroupByChildModel.startDate))
                }
                val endDate = if (actionRequiredGroupByChildModel.endDate == "") {
                    ""
                } else {
                    dateFormatWithoutTime.format(sdf.parse(actionRequiredGroupByChildModel.endDate))
                }
                EmailUtils.emailTimesheetApprovalsTask(
                        activity,
                        to,
                        actionRequiredGroupByChildModel.timesheetStatus,
                        startDate,
                        endDate,
                        702,
                        isDemoModeLogin)
            }
        }else {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show()
        }
    }

    override fun onRejectClick(clickedView: View?, position: Int, actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel) {

        val approveParams = JSONObject()
        val timesheetRO = JSONObject()
        val params = JSONArray()
        timesheetRO.put("resourceId", actionRequiredGroupByChildModel.resourceId)
        timesheetRO.put("timeSheetId", actionRequiredGroupByChildModel.timeSheetId)
        params.put(timesheetRO)
        approveParams.put("timesheetRO", params)
        approveParams.put("timesheetApproveRejectNotesAction", "rejectTimesheets")
        approveParams.put("timesheetApprovalApprovingAs", approvingAsValue)
        // The reject request is built up front but is sent only from the OK button. The dialog
        // cannot be cancelled by back or an outside touch.
        val dialog = Dialog(requireActivity())
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_view)
        val dialogContentText = dialog.findViewById<TextView>(R.id.message)
        val mDialogCheckBox = dialog.findViewById<CheckBox>(R.id.checkBox)
        val mDialogOkButton = dialog.findViewById<Button>(R.id.ok_btn)
        val cancelButton = dialog.findViewById<Button>(R.id.cancel_button)
        val stbr = requireActivity().resources
        val rejectTimesheet = """${stbr.getString(R.string.reject_timesheet_message)}"""
        dialogContentText.text = rejectTimesheet
        mDialogCheckBox.visibility = View.VISIBLE
        cancelButton.setOnClickListener { v: View? ->
            dialog.dismiss()
        }
        // Once the box has been unchecked, any later click on it closes the dialog without
        // rejecting.
        mDialogCheckBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (!isChecked) {
                mDialogCheckBox.setOnClickListener { v: View? ->
                    dialog.dismiss()
                }
            }
        }
        // On OK the dialog closes before the save call. Offline it stays open, so the user can
        // retry.
        mDialogOkButton.setOnClickListener { v: View? ->
            if (NetworkUtils.networkAvailable()) {
                showApproveToast()
                dialog.dismiss()
                if (!isDemoModeLogin) {
                    approvalsActionRequiredViewModel.approvalsSave(approveParams)
                }
            }else {
                if (loader != null && loader!!.isEnabled) {
                    loader!!.dismiss()
                }
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show()
            }
        }
        dialog.show()
        val window = dialog.window
        // Width is set after show() so the dialog spans the screen, with height fitting its
        // content.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The ViewModel is scoped to this fragment, so it outlives configuration changes but not
        // the fragment.
        approvalsActionRequiredViewModel = ViewModelProvider(this).get(ApprovalsActionRequiredViewModel::class.java)
        // Loading spinner
        loader = LoadingDialog(context)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.approvals_timesheets_fragment, container, false)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The value is stored before the first-event check, so even the skipped initial selection
        // leaves approvingAsValue matching the spinner.
        approvingAsValue = approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!
        // The first selection event is only recorded, not acted upon.
        if (!isSelected) {
            isSelected = true
            return
        }
        // The server is told about the new role only when the selected key differs, ignoring case,
        // from the saved "approvingAs" preference. A missing preference compares as "".
        if (!approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key.equals(filterDataPreference.getString("approvingAs", ""), ignoreCase = true)) {
            val saveFilterDataJson = JSONObject()
            saveFilterDataJson.put(
                    "timesheetApprovalApprovingAs",
                    approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key
            )
            // Offline, the filter is not sent to the server, but the preference below is still
            // updated.
            if (NetworkUtils.networkAvailable()) {
                if (!isDemoModeLogin) {
                    if (loader != null && !loader!!.isEnabled) {
                        loader!!.show()
                    }
                    approvalsActionRequiredViewModel.saveFilterData(saveFilterDataJson)
                }
            }else {
                if (loader != null && loader!!.isEnabled) {
                    loader!!.dismiss()
                }
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show()
            }
        }
        val editor = filterDataPreference.edit()
        // approvingAsKeyList is indexed by the same spinner position as approvingAsMainList, so
        // both lists must keep the same order. An empty key list writes nothing.
        if (approvingAsKeyList.size > 0) {
            editor.putString("approvingAs", approvingAsKeyList[approvingAsSpinner!!.selectedItemPosition])
        }
        editor.apply()

        // Only at approval order level "1" does the role decide the screen layout. A PM role with
        // more than one tab, or a non-PM role with fewer than two, relaunches the summary screen
        // in the matching mode.
        if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)) {
            if (approvingAsValue.startsWith("PM", ignoreCase = true) || approvingAsMainList[approvingAsSpinner!!.selectedItemPosition].key!!.startsWith("PM", ignoreCase = true)) {
                if (tabLayout!!.tabCount > 1) {
                    val intent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
                    intent.putExtra("isFromTab", "isOneLevelPM")
                    intent.putExtra("approvingAs", approvingAsValue)
                    // CLEAR_TOP reuses an existing summary activity in the task and drops any
                    // activities above it.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            } else {
                if (tabLayout!!.tabCount < 2) {
                    val intent = Intent(context, TimesheetsApprovalsSummaryActivity::class.java)
                    intent.putExtra("isFromTab", "allTimesheet")
                    intent.putExtra("approvingAs", approvingAsValue)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }


}
