package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ApprovalAdapter
import teammember.adapters.TimesheetApprovalAdapter
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildListModel
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApplicationSettingService
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.utils.Alert
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.SortingUtils
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

class ApprovalsAllTimeSheetsFragment : Fragment(), SearchView.OnQueryTextListener,
    TimesheetApprovalAdapter.ApprovalListener,
    AdapterView.OnItemSelectedListener, ApprovalAdapter.ApprovalListener {

    private var searchView: SearchView? = null
    private var sortBy: String? = ""
    private var sendEmailIsChecked = false
    private var sortOrder: String? = null
    private var sortGroupOrder: String? = null
    private var isDemoModeLogin = false
    private var startDate: String? = null
    private var endDate: String? = null
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel

    private var lastExpandedGroupPosition = 0
    private var currentIndex = 0
    private var groupBy: String? = null

    private var isFromSearch: String? = ""

    private var approvalsAllTimesheetExpandableListAdapter: TimesheetApprovalAdapter? = null
    private var approvalsAllTimehsheetExpandableListView: ExpandableListView? = null
    private var approvalsAllTimesheetListView: RecyclerView? = null

    private var noUpdatesLayout: RelativeLayout? = null
    private var noUpdatesMessage: TextView? = null

    private var selectedItemCount: TextView? = null


    private var loader: LoadingDialog? = null

    private var emailStartDate = ""
    private var emailEndDate = ""
    private var emailAddress = ""


    /**
     * Each access reads the service from the application factory again.
     */
    private val appStngSvc: ApplicationSettingService
        get() = TeamMemberApplication.getApplicationFactory().applicationSettingsService
    private val applicationSettingService: BaseApplicationSettingService
        get() = TeamMemberApplication.getApplicationFactory().applicationSettingsService as BaseApplicationSettingService

    private val baseAppStngSvc: BaseApplicationSettingService
        get() = this.appStngSvc as BaseApplicationSettingService

    private val globalApplicationSettingService: BaseGlobalApplicationSetting
        get() {
            // This throws if the factory has no global setting service.
            return (TeamMemberApplication.getApplicationFactory().globalApplicationSettingService as BaseGlobalApplicationSetting?)!!
        }

    /**
     * These headers define the group order, and a group's position indexes this list.
     */
    private var headerMainList = ArrayList<ApprovalsTimesheetHeaderModel>()

    /**
     * This maps a group heading to its sorted child rows.
     */
    private var childList = HashMap<String, ArrayList<ActionRequiredGroupByChildModel>>()

    // Stores the sorted child rows of the expanded group and refreshes the list
    private fun onGroupChildListLoaded(model: ActionRequiredGroupByChildListModel) {
        // The loader is dismissed only while it is showing, which avoids dismissing it twice.
        loader?.let {
            if (it.isEnabled) {
                it.dismiss()
            }
        }

        currentIndex.toString()
        // currentIndex comes from the last onGroupExpand. The size check only guards against an
        // empty header list.
        if (headerMainList.size > 0) {
            // Child rows are cached per group heading and only the first load is kept. A later
            // load for the same heading is dropped, so headers that share a heading share one
            // child list.
            if (!childList.containsKey(headerMainList[currentIndex].groupHeading!!)) {
                childList.put(
                    headerMainList[currentIndex].groupHeading!!,
                    SortingUtils.doSortingBasedOnSelectedOrder(
                        model.getActionRequiredGroupByChildList(),
                        sortBy!!,
                        sortOrder!!,
                        requireActivity()
                    )
                )
            }
        }


        // An empty header list shows the no-timesheet message in place of the list.
        if (headerMainList.size > 0) {
            noUpdatesLayout?.setVisibility(View.GONE)
        } else {
            noUpdatesLayout?.setVisibility(View.VISIBLE)
            noUpdatesMessage?.setText(resources.getString(R.string.txt_no_timesheet))
        }
        approvalsAllTimehsheetExpandableListView?.setVisibility(View.VISIBLE)
        approvalsAllTimesheetListView?.setVisibility(View.GONE)
        // Headers are re-sorted after the child rows are stored. Children are keyed by heading,
        // not position, so the new order keeps each group's rows.
        SortingUtils.doHeaderSortingByAlphabeticOrder(
            headerMainList,
            sortGroupOrder!!,
            requireActivity(),
            groupBy
        )
        approvalsAllTimesheetExpandableListAdapter?.notifyDataSetChanged()


        // The selection counter is cleared because the reload drops any previous selection.
        selectedItemCount?.setText("")
        // Changing the choice mode back to Multiple choice mode
        approvalsAllTimehsheetExpandableListView?.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE)
        // This records the group whose children were just loaded.
        lastExpandedGroupPosition = currentIndex
    }

    private fun onClearSearchClicked(view: View?) {
        clearSearch()
    }

    // Loads the child rows of the expanded group unless the list comes from a search
    private fun onGroupExpand(currentIndex: Int) {
        this.currentIndex = currentIndex
        // The comparison ignores case. Expanding a group in search results loads nothing and
        // leaves lastExpandedGroupPosition unchanged, though currentIndex is still updated.
        if (!isFromSearch.equals("search", true)) {
            this.currentIndex = currentIndex
            if (NetworkUtils.networkAvailable()) {
                if (loader != null) {
                    if (!loader!!.isEnabled) {
                        loader!!.show()
                    }
                }
                // This guards against an index past the end of the list, so no request is made for
                // a header that is not there.
                if (headerMainList.size > 0 && currentIndex < headerMainList.size) {
                    approvalsActionRequiredViewModel.getAllTimesheetGroupByChildList(
                        headerMainList[currentIndex].timeSheetId!!
                    )
                }
            } else {
                if (loader != null) {
                    if (loader!!.isEnabled) {
                        loader!!.dismiss()
                    }
                }
                // Without a network the loader is closed and a message is shown instead of loading
                // children.
                Toast.makeText(context, 2131755599, Toast.LENGTH_LONG).show()
            }
            lastExpandedGroupPosition = currentIndex
        }
    }

    private fun onOptionsApproveConfirmed(
        list: ArrayList<ActionRequiredGroupByChildModel>,
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
        // An empty selection only closes the dialog.
        if (list.size > 0) {
            submitApprovals(prepareApprovalList(list, "approve"), "approve")
        }
    }

    private fun onOptionsDismissClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun onOptionsRejectDialogClose(viewRejectClickDialog: Dialog, view: View?) {
        viewRejectClickDialog.dismiss()
    }

    private fun onOptionsSendEmailChecked(sendEmailCheckBox: CheckBox, button: CompoundButton?, isChecked: Boolean) {
        // The flag is read from the checkbox itself, not from the callback argument.
        sendEmailIsChecked = sendEmailCheckBox.isChecked
    }

    // Rejects the selected rows; with e-mail only a single row that has an address is rejected
    private fun onOptionsRejectConfirmed(
        viewRejectClickDialog: Dialog,
        list: ArrayList<ActionRequiredGroupByChildModel>,
        view: View?
    ) {
        // The dialog is dismissed first, so it closes on every path, including an empty list.
        viewRejectClickDialog.dismiss()
        if (list.size > 0) {
            if (sendEmailIsChecked) {
                // With e-mail checked, a selection of more than one row submits nothing, and the
                // dialog is already closed.
                if (list.size == 1) {
                    // An empty address shows an alert instead of rejecting, and it clears the
                    // e-mail flag so the next attempt starts unchecked.
                    if (list[0].emailAddress != "") {
                        // The row's dates and address are kept in fields so they outlive the
                        // dismissed dialog.
                        emailStartDate = list[0].startDate!!
                        emailEndDate = list[0].endDate!!
                        emailAddress = list[0].emailAddress!!
                        showRejectToast()
                        submitApprovals(prepareApprovalList(list, "reject"), "reject")
                    } else {
                        Alert(context, "" + requireActivity().resources.getString(2131755376)).showAlert()
                        sendEmailIsChecked = false
                    }
                }
            } else {
                showRejectToast()
                submitApprovals(prepareApprovalList(list, "reject"), "reject")
            }
        }
    }

    private fun onRejectDialogClose(viewRejectClickDialog: Dialog, view: View?) {
        viewRejectClickDialog.dismiss()
    }

    private fun onRejectSendEmailChecked(sendEmailCheckBox: CheckBox, button: CompoundButton?, isChecked: Boolean) {
        // The flag is read from the checkbox itself, not from the callback argument.
        sendEmailIsChecked = sendEmailCheckBox.isChecked
    }

    // Saves the rejection of a single row, optionally keeping its data for the e-mail
    private fun onRejectConfirmed(
        viewRejectClickDialog: Dialog,
        actionRequiredGroupByChildModel: ActionRequiredGroupByChildModel,
        jsonMainObject: JSONObject,
        view: View?
    ) {
        viewRejectClickDialog.dismiss()
        if (sendEmailIsChecked) {
            if (actionRequiredGroupByChildModel.emailAddress != "") {
                emailStartDate = actionRequiredGroupByChildModel.startDate!!
                emailEndDate = actionRequiredGroupByChildModel.endDate!!
                emailAddress = actionRequiredGroupByChildModel.emailAddress!!
                if (NetworkUtils.networkAvailable()) {
                    showRejectToast()
                    // In demo mode the toast still shows, but nothing is sent to the server.
                    if (!isDemoModeLogin) {
                        approvalsActionRequiredViewModel.approvalsSave(jsonMainObject)
                    }
                } else {
                    if (loader != null) {
                        if (loader!!.isEnabled) {
                            loader!!.dismiss()
                        }
                    }
                    Toast.makeText(context, 2131755599, Toast.LENGTH_LONG).show()
                }
            } else {
                Alert(context, "" + requireActivity().resources.getString(2131755376)).showAlert()
                sendEmailIsChecked = false
            }
        } else if (NetworkUtils.networkAvailable()) {
            showRejectToast()
            if (!isDemoModeLogin) {
                approvalsActionRequiredViewModel.approvalsSave(jsonMainObject)
            }
        } else {
            if (loader != null) {
                if (loader!!.isEnabled) {
                    loader!!.dismiss()
                }
            }
            Toast.makeText(context, 2131755599, Toast.LENGTH_LONG).show()
        }
    }

    private fun setupSearchView() {
        val searchManager =
            requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = requireActivity().findViewById<View>(R.id.search_view) as SearchView
        // The maximum width is in pixels.
        searchView!!.maxWidth = 850
        val magImage = searchView!!.findViewById<View>(R.id.search_button) as ImageView
        magImage.contentDescription = getText(R.string.search)
        val searchableInfo =
            searchManager.getSearchableInfo(requireActivity().componentName)
        searchView!!.setSearchableInfo(searchableInfo)
        // The query field stays expanded instead of collapsing to an icon.
        searchView!!.isIconifiedByDefault = false
        searchView!!.queryHint = getText(R.string.search_query)

    }

}
