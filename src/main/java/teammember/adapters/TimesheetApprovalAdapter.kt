/*
 * Shows timesheets awaiting approval in an expandable list. Each group comes from headerList, and
 * its rows come from childList under the group's groupHeading. getGroupView formats that heading
 * according to groupBy. getChildView fills a row with resource, date range, hours, status and
 * notes, then decides whether Approve and Reject look and act enabled; that decision uses the
 * approval order level, the approvingAs prefix and the global rejection settings. Clicks go to the
 * ApprovalListener. Checkbox changes update both checkedItemsTimesheetList and a list saved under
 * "checkedAllTimesheetItemsList". The global approval settings are read once, when the adapter is
 * built.
 */
package teammember.adapters

import android.app.AlertDialog
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApplicationFactory
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.model.FeatureManager
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Group positions follow the order of headerList. Rows are found by looking up each header's
 * groupHeading in childList, so a header's text must match its map key exactly.
 */
class TimesheetApprovalAdapter(
        activity: FragmentActivity,
        private var headerList: List<ApprovalsTimesheetHeaderModel>,
        private var childList: HashMap<String, ArrayList<ActionRequiredGroupByChildModel>>,
        private var listener: ApprovalListener,
        private var groupBy: String,
        private var approvingAsValue: String
):
        BaseExpandableListAdapter()  {

    /**
     * The activity serves as the context for inflating rows, reading string and colour resources,
     * building dialogs and reaching shared preferences.
     */
    private var context: Context = activity
    /**
     * Supplies dateDisplayFormat. On older servers it also supplies the resource and project id
     * display flags.
     */
    private val appSettingSvc: BaseApplicationSettingService = TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService
    /**
     * Every date string from the model is parsed with this pattern: startDate, endDate,
     * lastUpdateDate and date-based group headings. A string that does not start with this pattern
     * makes parse throw a ParseException.
     */
    private val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Used only for the row's last-update date. Date ranges use headerDateFormat instead.
     */
    private var dateFormat: DateFormat = appSettingSvc.dateDisplayFormat;
    private var headerDateFormat: SimpleDateFormat = SimpleDateFormat(CommonUtilities.getDateFormatString())
    /**
     * Scratch values that getChildView recomputes for each row it binds. Only the last bound row's
     * values remain here. Each row keeps its own result in child.isRejectEnabled and in a captured
     * local.
     */
    private var isApproveEnabled = false
    private var isRejectEnabled = false
    /**
     * Holds the rows checked through this adapter instance. Duplicates are avoided by checking
     * contains before each add.
     */
    private val checkedItemsTimesheetList = ArrayList<ActionRequiredGroupByChildModel>()
    /**
     * Only the prefix matters, compared without regard to case. "PM..." and "RM..." select the two
     * role rules in getChildView.
     */
    private var approvingAs = approvingAsValue
    /**
     * Consulted only when the approval order level is "2". It chooses between the sequential and
     * the independent two-role rules.
     */
    private var checkboxTwoLevelApproval = globalApplicationSettingService.checkboxTwoLevelApproval
    /**
     * Compared as the strings "0", "-1", "1" and "2". Any other value leaves the button visibility
     * and enabled flags unchanged by the level rules.
     */
    private var timesheetApprovalOrderLevel = globalApplicationSettingService.timesheetApprovalOrderLevel
    /**
     * When this is "Y", fully approved timesheets can be rejected. tsRejectionTimeFrame ("All",
     * "Week" or "Month", matched case-sensitively) decides how far back that applies.
     */
    private var allowApprovedTSRejection = globalApplicationSettingService.allowApprovedTSRejection
    private var tsRejectionTimeFrame = globalApplicationSettingService.tsRejectionTimeFrame

    /**
     * Each callback receives the row's position within its own group (not a flat list position)
     * and the row model itself.
     */
    interface ApprovalListener {
        fun onApproveClick(view: View?, position: Int, item: ActionRequiredGroupByChildModel)
        fun onRejectClick(view: View?, position: Int, item: ActionRequiredGroupByChildModel)
        fun onNoteClick(view: View?, position: Int, item: ActionRequiredGroupByChildModel)
        fun onDetailsClick(view: View?, position: Int, item: ActionRequiredGroupByChildModel)
        fun onItemClick(view: View?, position: Int, item: ActionRequiredGroupByChildModel)
        /**
         * Called after every checkbox toggle, once the saved list has been written and the
         * adapter's own list updated.
         */
        fun onSelectionChanged()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Throws if the group's heading has no entry in childList. getChildrenCount reports 0 for
        // such groups, so the list does not request their rows.
        return childList[headerList[groupPosition].groupHeading]!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids are only positions within the group, which is why hasStableIds returns false.
        return childPosition.toLong()
    }

    /**
     * Binds one timesheet row. The order is: text fields, then status and notes icon, then the
     * approve/reject decision, then button styling and listeners. The rejection-window override
     * must run after the level rules because it replaces their reject result.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View? {

        var convertView = convertView
        val child = getChild(groupPosition, childPosition) as ActionRequiredGroupByChildModel
        // Rows are recycled. Every view state set below must be set in both branches of each
        // condition, or a recycled row would show the previous timesheet's state.
        if (convertView == null) {
            val infalInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.list_item_approvals_timesheet_detail, null)
        }
        val resourceID = convertView?.findViewById<View>(R.id.resource) as TextView?
        val updatedDate = convertView?.findViewById<View>(R.id.updatedDate) as TextView?
        val status = convertView?.findViewById<View>(R.id.status) as TextView?
        val projectTotal = convertView?.findViewById<View>(R.id.budgetedHours) as TextView?
        val OHTotal = convertView?.findViewById<View>(R.id.totalOH) as TextView?
        val OHLable = convertView?.findViewById<View>(R.id.labelOH) as TextView?
        val details = convertView?.findViewById<View>(R.id.details) as ImageView?
        val approve = convertView?.findViewById<View>(R.id.approve) as Button?
        val reject = convertView?.findViewById<View>(R.id.reject) as Button?
        val item = convertView?.findViewById<View>(R.id.item) as ImageView?
        val notes = convertView?.findViewById<View>(R.id.notes) as ImageView?
        var dateRange = convertView?.findViewById<View>(R.id.daterange) as TextView
        var selectCheckBox = convertView?.findViewById<CheckBox>(R.id.selectCheckBox)
        var labelLastChild = convertView?.findViewById<View>(R.id.labelLastChild) as TextView?

        val sharedPreferences = TeamMemberApplication.getAppContext()
                .getSharedPreferences("version.info", Context.MODE_PRIVATE)

        // The footer label appears only under the final row of the final group. With 3 groups,
        // that means group position 2 when isLastChild is true.
        if (groupPosition == groupCount-1 && isLastChild) {
            labelLastChild!!.visibility = View.VISIBLE
        } else {
            labelLastChild!!.visibility = View.GONE
        }

        var displayResourceId = false
        // Newer servers supply the flag through the "version.info" preferences, and older ones
        // through the settings service. The same rule is repeated in getGroupView.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            displayResourceId =sharedPreferences.getBoolean("displayResourceId", false)
        } else {
            displayResourceId = (TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService).displayResourceId
        }

        if (displayResourceId) {
            // For example, short name "R1" and name "Ann" display as "R1 - Ann".
            resourceID?.text = child.resourceShortName + " - " + child.resourceName
        } else {
            resourceID?.text = child.resourceName
        }

        // A range is shown only when both dates are present. Each is parsed with sdf and
        // reformatted, giving "<start> to <end>".
        if (child.startDate != "" && child.endDate != "")
            dateRange.text = headerDateFormat.format(sdf.parse(child.startDate)) + " to " + headerDateFormat.format(sdf.parse(child.endDate))
        else
            dateRange.text = ""
        projectTotal?.text = child.projectHours
        if (child.lastUpdateDate != "")
            updatedDate?.text = dateFormat.format(sdf.parse(child.lastUpdateDate))
        else
            updatedDate?.text = ""

        OHTotal?.text = child.overheadHours
        // The overhead total is always written, but it and its label are shown only when the
        // timesheet has overhead codes.
        if(child.hasOverheadCodes){
            OHTotal?.visibility = View.VISIBLE
            OHLable?.visibility = View.VISIBLE
        } else {
            OHTotal?.visibility = View.GONE
            OHLable?.visibility = View.GONE
        }

        // Status codes are matched without regard to case, and TS_Active and TS_ReActive both show
        // the pending text. A code matching no branch is shown exactly as received.
        if (child.timesheetStatus.equals("TS_Review", true)) {
            status?.text = context.resources.getString(R.string.review)
        } else if (child.timesheetStatus.equals("TS_Approv", true)) {
            status?.text = context.resources.getString(R.string.fullyApproved)
        } else if (child.timesheetStatus.equals("TS_RMApprov", true)) {
            status?.text = context.resources.getString(R.string.rmApproved)
        } else if (child.timesheetStatus.equals("TS_PMApprov", true)) {
            status?.text = context.resources.getString(R.string.pmApproved)
        } else if (child.timesheetStatus.equals("TS_Active", true) || child.timesheetStatus.equals("TS_ReActive", true)) {
            status?.text = context.resources.getString(R.string.pending)
        } else if (child.timesheetStatus.equals("TS_Reject", true)) {
            status?.text = context.resources.getString(R.string.rejected)
        } else if (child.timesheetStatus.equals("TS_NotStarted", true)) {
            status?.text = context.resources.getString(R.string.notStarted)
        } else if (child.timesheetStatus.equals("TS_ReSubmit", true)) {
            status?.text = context.resources.getString(R.string.resubmit)
        } else if (child.timesheetStatus.equals("TS_ReActive", true)) {
            status?.text = context.resources.getString(R.string.timesheetStatusReActive)
        } else if (child.timesheetStatus.equals("TS_ReviewRM", true)) {
            status?.text = context.resources.getString(R.string.timesheetStatusRMReview)
        } else if (child.timesheetStatus.equals("TS_ReSubmitRM", true)) {
            status?.text = context.resources.getString(R.string.timesheetStatusRMReSubmit)
        } else
            status?.text = child.timesheetStatus


        // A timesheet that is not started has no notes icon. Otherwise the unread icon means some
        // note text exists, and the read icon means the notes string is empty.
        if (child.notes != "" && !"TS_NotStarted".equals(child.timesheetStatus, true)) {
            notes!!.visibility = View.VISIBLE
            notes.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unread_notes_blue))
        } else if ("TS_NotStarted".equals(child.timesheetStatus, true)) {
            notes!!.visibility = View.GONE
        } else {
            notes!!.visibility = View.VISIBLE
            notes.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_read_notes_blue))
        }

        // Approve is hidden without an approval order level or for timesheets not yet submitted
        if ("0".equals(timesheetApprovalOrderLevel, true) || "-1".equals(timesheetApprovalOrderLevel, true)
                || child.timesheetStatus.contains("TS_NotStarted") || child.timesheetStatus.contains("TS_ReActive")
                || child.timesheetStatus.contains("TS_Active") || child.timesheetStatus.contains("TS_ReActive") ){
            // This branch tests with contains rather than equals, so any status holding one of
            // these codes hides Approve.
            approve?.visibility = View.GONE
            isApproveEnabled = false
            // At level "0", Reject stays visible but is enabled only for statuses containing
            // TS_Approv, TS_PMApprov or TS_RMApprov. Level "-1" and the unsubmitted statuses hide
            // Reject entirely.
            if ("0".equals(timesheetApprovalOrderLevel, true)) {
                reject?.visibility = View.VISIBLE
                isRejectEnabled = if(child.timesheetStatus.contains("TS_Approv")
                        || child.timesheetStatus.contains("TS_PMApprov")
                        || child.timesheetStatus.contains("TS_RMApprov")){
                    true
                } else {
                    false
                }
            } else {
                reject?.visibility = View.GONE
                isRejectEnabled = false
            }
        } else if ("1".equals(timesheetApprovalOrderLevel, true))
        {
            // At level "1", rows reaching here are already past the not-started and active
            // statuses. A PM can never approve, and can reject anything not already rejected. An
            // RM can approve unless the status contains TS_Approv, TS_RMApprov or TS_Reject.
            approve?.visibility = View.VISIBLE
            reject?.visibility = View.VISIBLE
            if (approvingAs.startsWith("PM", true)) {
                isApproveEnabled = false
                isRejectEnabled = if (child.timesheetStatus.contains("TS_Reject")) {
                    false
                } else {
                    true
                }
            }
            if (approvingAs.startsWith("RM", true)) {
                isRejectEnabled = if (child.timesheetStatus.contains("TS_Reject")) {
                    false
                } else {
                    true
                }
                isApproveEnabled = if (child.timesheetStatus.contains("TS_Approv") ||
                        child.timesheetStatus.contains("TS_RMApprov") || child.timesheetStatus.contains("TS_Reject")) {
                    false
                } else {
                    true
                }
            }
        } else if ("2".equals(timesheetApprovalOrderLevel, true))
        {
            // At level "2", both buttons are shown and each role's rules decide whether they are
            // enabled. Any status containing TS_Reject disables both buttons for both roles.
            approve?.visibility = View.VISIBLE
            reject?.visibility = View.VISIBLE

            // Sequential rule. The PM approves first, and the RM is enabled only once the status
            // contains TS_PMApprov. Example: TS_Review gives PM enabled and RM disabled.
            // TS_PMApprov gives PM disabled and RM enabled.
            if( checkboxTwoLevelApproval  ) {      //checkboxTwoLevelApproval = true
                if (approvingAs.startsWith("PM", true)) {
                    isRejectEnabled = if (child.timesheetStatus.contains("TS_Reject")) {
                        false
                    } else {
                        true
                    }
                    isApproveEnabled = if (child.timesheetStatus.contains("TS_Approv") ||
                            child.timesheetStatus.contains("TS_PMApprov") || child.timesheetStatus.contains("TS_Reject")) {
                        false
                    } else {
                        true
                    }
                }
                if (approvingAs.startsWith("RM", true)) {
                    isRejectEnabled = if (child.timesheetStatus.contains("TS_Reject")) {
                        false
                    } else {
                        true
                    }
                    isApproveEnabled = if (child.timesheetStatus.contains("TS_PMApprov")) {
                        true
                    } else {
                        false
                    }
                }
            } else {        //checkboxTwoLevelApproval = false

                // Independent rule. Each role is blocked by its own approval code, and both are
                // blocked by full approval. Example: TS_RMApprov still lets the PM approve but not
                // the RM.
                if (approvingAs.startsWith("PM", true)) {
                    isRejectEnabled = if (child.timesheetStatus.contains("TS_Reject")) {
                        false
                    } else {
                        true
                    }
                    isApproveEnabled = if (child.timesheetStatus.contains("TS_Approv") ||
                            child.timesheetStatus.contains("TS_PMApprov") || child.timesheetStatus.contains("TS_Reject")) {
                        false
                    } else {
                        true
                    }
                }
                if (approvingAs.startsWith("RM", true)) {
                    isRejectEnabled = if (child.timesheetStatus.contains("TS_Reject")) {
                        false
                    } else {
                        true
                    }
                    isApproveEnabled = if (child.timesheetStatus.contains("TS_Approv") ||
                            child.timesheetStatus.contains("TS_RMApprov") || child.timesheetStatus.contains("TS_Reject")) {
                        false
                    } else {
                        true
                    }
                }
            }
        }

        //Reject button is enabled for Approved timesheets based on global prefs settings
        if (allowApprovedTSRejection.equals("Y", true)){
            // Applies only to an exact TS_Approv match, ignoring case, and replaces the reject
            // result of the level rules above. "All" always enables Reject. Any unrecognised
            // timeframe keeps the earlier result.
            if( child.timesheetStatus!!.equals( "TS_Approv", true)){
                if( tsRejectionTimeFrame.equals("All")){
                    isRejectEnabled = true
                } else if (tsRejectionTimeFrame.equals("Week")){
                    var weekBack = Calendar.getInstance()
                    // "Week" enables Reject when the timesheet's end date is within the last 7
                    // days of now, measured to the millisecond. An end 5 days ago qualifies; one
                    // 10 days ago does not. "Month" uses 30 days in the same way.
                    weekBack.add(Calendar.DATE, -7)
                    var endDate = sdf.parse(child.endDate!!)
                    isRejectEnabled = (endDate.time >= weekBack.time.time)
                } else if (tsRejectionTimeFrame.equals("Month")){
                    var monthBack = Calendar.getInstance()
                    monthBack.add(Calendar.DATE, -30)
                    var endDate = sdf.parse(child.endDate!!)
                    isRejectEnabled = (endDate.time >= monthBack.time.time)
                }
            }
        }

        // Only the background changes between enabled and disabled, and the text stays white in
        // both cases. The buttons remain clickable, and their listeners below decide whether a
        // click does anything.
        if (isApproveEnabled) {
            approve?.setBackgroundResource(R.drawable.primary_active_enabled)
            approve?.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            approve?.setBackgroundResource(R.drawable.primary_inactive_disabled)
            approve?.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        if (isRejectEnabled) {
            reject?.setBackgroundResource(R.drawable.primary_active_enabled)
            reject?.setTextColor(ContextCompat.getColor(context, R.color.white))
            // Kept on the model so the reject listener reads this row's own result rather than the
            // shared field, which later rows overwrite.
            child.isRejectEnabled = isRejectEnabled
        } else {
            reject?.setBackgroundResource(R.drawable.primary_inactive_disabled)
            reject?.setTextColor(ContextCompat.getColor(context, R.color.white))
            child.isRejectEnabled = isRejectEnabled
        }

        // Listeners are reassigned on every bind, replacing those left from the recycled row's
        // earlier timesheet.
        item!!.setOnClickListener {
            listener.onItemClick(it, childPosition, child)
        }

        reject!!.setOnClickListener {
            // A click on a reject button styled as disabled is silently ignored.
            if( child.isRejectEnabled ) {
                listener.onRejectClick(it, childPosition, child)
            }
        }

        // The row's own state, not the adapter field that later rows overwrite
        val approveEnabled = isApproveEnabled
        approve!!.setOnClickListener {
            if (approveEnabled) {
                listener.onApproveClick(it, childPosition, child)
            }
        }

        notes.setOnClickListener {
            listener.onNoteClick(it, childPosition, child)
        }

        // A timesheet with an empty totalHours shows the approvals message in a dismissible dialog
        // instead of opening details.
        details!!.setOnClickListener {
            if (child.totalHours == "") {
                var builder = AlertDialog.Builder(context)
                builder.setMessage(context.resources.getString(R.string.approvalsMessage)).setCancelable(
                        true
                ).setPositiveButton(
                        R.string.ok
                ) { dialog, id ->
                    dialog.dismiss()
                }
                var workflowAlert = builder.create()
                workflowAlert.show()
            } else {
                listener.onDetailsClick(it, childPosition, child)
            }
        }

        // The old listener is removed first. Otherwise restoring this row's checked state on a
        // recycled checkbox would fire the previous row's listener and change that row's
        // selection.
        selectCheckBox!!.setOnCheckedChangeListener(null)
        selectCheckBox.isChecked = child.isSelected

        // Each toggle reloads the saved list, adds or removes this row in both lists, saves, then
        // notifies. Matching relies on the model's equality, so a reloaded copy matches only if it
        // compares equal to this row.
        selectCheckBox.setOnCheckedChangeListener { _, isChecked ->
            val checkedArrayList: ArrayList<ActionRequiredGroupByChildModel> = SharedPreferencesFile.getCheckedArrayList(
                    "checkedAllTimesheetItemsList", context)
            if (isChecked) {
                if (!checkedArrayList.contains(child)) {
                    checkedArrayList.add(child)
                }
                if (!checkedItemsTimesheetList.contains(child)) {
                    checkedItemsTimesheetList.add(child)
                }
            } else {
                if (checkedArrayList.contains(child)) {
                    checkedArrayList.remove(child)
                }
                if (checkedItemsTimesheetList.contains(child)) {
                    checkedItemsTimesheetList.remove(child)
                }
            }
            // The model keeps the checked state so a recycled row can restore it on the next bind.
            child.isSelected = isChecked
            SharedPreferencesFile.saveCheckedArrayList(checkedArrayList, "checkedAllTimesheetItemsList", context)
            listener.onSelectionChanged()
        }

        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Returns 0 when the map is empty or has no entry for this group's heading.
        if (childList.size > 0 && childList[headerList[groupPosition].groupHeading] != null) {
            return childList[headerList[groupPosition].groupHeading]!!.size
        }
        return 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return headerList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return headerList.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Builds a group header. The heading is split into parts, then formatted according to groupBy,
     * and the expand/collapse icons are set to match isExpanded.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {

        var convertView = convertView
        val timesheetHeaderModel = getGroup(groupPosition) as ApprovalsTimesheetHeaderModel
        var displayResourceId = false
        var displayProjectId = false

        val sharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            displayProjectId = sharedPreferences.getBoolean("displayProjectId", false)
        } else {
            displayProjectId = appSettingSvc.displayProjectId()
        }
        // The same version-dependent source for displayResourceId as getChildView uses.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            displayResourceId = sharedPreferences.getBoolean("displayResourceId", false)
        } else {
            displayResourceId = (TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService).displayResourceId
        }

        if (convertView == null) {
            val infalInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.list_item_group_header, null)
        }

        val label = convertView!!.findViewById<View>(R.id.header) as TextView
        // OR-ing the underline flag is idempotent, so re-binding a recycled header does not change
        // it further.
        label.setPaintFlags(label.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)

        var headerTextArray: List<String> = ArrayList()
        // StartDate headings hold two sdf timestamps whose dates already contain '-', so only '|'
        // can separate them. Other groupings try '-' first and fall back to '|'.
        if (groupBy == "StartDate"){
            if (timesheetHeaderModel.groupHeading?.contains("|") == true) {
                headerTextArray = timesheetHeaderModel.groupHeading?.split("|") as ArrayList<String>
            }
        } else {
            if (timesheetHeaderModel.groupHeading?.contains("-") == true) {
                headerTextArray = timesheetHeaderModel.groupHeading?.split("-") as ArrayList<String>
            } else if (timesheetHeaderModel.groupHeading?.contains("|") == true) {
                    headerTextArray = timesheetHeaderModel.groupHeading?.split("|") as ArrayList<String>
            }
        }

        if (groupBy == "StartDate"){

            // A "start|end" heading with two non-empty parts becomes "<start> to <end>". A heading
            // with no '|' is shown as is.
            if( headerTextArray.isNotEmpty()){
                if(headerTextArray.size > 1 && headerTextArray[0] != "" && headerTextArray[1] != ""){
                    label.text = headerDateFormat.format(sdf.parse(headerTextArray[0])) + " to " + headerDateFormat.format(sdf.parse(headerTextArray[1]))
                }
            } else {
                label.text = timesheetHeaderModel.groupHeading
            }
        } else if (groupBy == "TimesheetStatus") {

            // Uses the same status strings as the rows, prefixed with the status label and " - ".
            // An unknown code is shown raw.
            if (timesheetHeaderModel.groupHeading.equals("TS_Review", true)) {
                label!!.text = context.resources.getString(R.string.status) + " - " + context.resources.getString(R.string.review)
            } else if (timesheetHeaderModel.groupHeading.equals("TS_Approv", true)) {
                label!!.text = context.resources.getString(R.string.status) + " - " + context.resources.getString(R.string.fullyApproved)
            } else if (timesheetHeaderModel.groupHeading.equals("TS_RMApprov", true)) {
                label!!.text = context.resources.getString(R.string.status) + " - " + context.resources.getString(R.string.rmApproved)
            } else if (timesheetHeaderModel.groupHeading.equals("TS_PMApprov", true)) {
                label!!.text = context.resources.getString(R.string.status) + " - " + context.resources.getString(R.string.pmApproved)
            } else if (timesheetHeaderModel.groupHeading.equals("TS_Active", true)) {
                label!!.text = context.resources.getString(R.string.status) + " - " + context.resources.getString(R.string.pending)
            } else if (timesheetHeaderModel.groupHeading.equals("TS_Reject", true)) {
                label!!.text = context.resources.getString(R.string.status) + " - " + context.resources.getString(R.string.rejected)
            } else if (timesheetHeaderModel.groupHeading.equals("TS_NotStarted", true)) {
                label!!.text = context.resources.getString(R.string.status) + " - " + context.resources.getString(R.string.notStarted)
            } else if (timesheetHeaderModel.groupHeading.equals("TS_ReSubmit", true)) {
                label!!.text = context.resources.getString(R.string.status) + " - " + context.resources.getString(R.string.resubmit)
            } else if (timesheetHeaderModel.groupHeading.equals("TS_ReActive", true)) {
                label!!.text = context.resources.getString(R.string.status) + " - " + context.resources.getString(R.string.pending)
            } else if (timesheetHeaderModel.groupHeading.equals("TS_ReviewRM", true)) {
                label!!.text = context.resources.getString(R.string.status) + " - " + context.resources.getString(R.string.timesheetStatusRMReview)
            } else if (timesheetHeaderModel.groupHeading.equals("TS_ReSubmitRM", true)) {
                label!!.text = context.resources.getString(R.string.status) + " - " + context.resources.getString(R.string.timesheetStatusRMReSubmit)
            } else {
                label!!.text = timesheetHeaderModel.groupHeading
            }

        } else if (groupBy == "ResourceName") {

            // A heading of the form "a-b" shows the resource label followed by "b - a" when ids
            // are displayed, and by "a" alone otherwise. A heading that did not split is shown
            // whole.
            if( headerTextArray.isNotEmpty() && headerTextArray.size > 1) {
                if(displayResourceId) {
                    label.text = context.resources.getString(R.string.resource) + headerTextArray[1] + " - " + headerTextArray[0]
                } else
                {
                    if( headerTextArray.size > 0){
                        label.text = context.resources.getString(R.string.resource) + headerTextArray[0]
                    }
                }
             } else {
                label.text = timesheetHeaderModel.groupHeading
            }

        } else if (groupBy == "PreviousApproverName") {

            // The reviewer name is the second part of the split heading. A heading containing "No
            // Reviewer", or lacking a non-empty second part, is shown unchanged.
            if (!(timesheetHeaderModel.groupHeading.contains("No Reviewer"))) {
                if(headerTextArray.size > 1 && headerTextArray[1] != ""){
                    label!!.text = "Last Reviewer - " + headerTextArray[1]
                } else {
                    label!!.text = timesheetHeaderModel.groupHeading
                }
            } else {
                label!!.text = timesheetHeaderModel.groupHeading
            }

        } else if (groupBy == "StatusDate") {
            // The whole heading is parsed as one sdf timestamp unless it contains "Not Reviewed",
            // in which case it is shown as is.
            if (!(timesheetHeaderModel.groupHeading.contains("Not Reviewed"))) {
                label!!.text = "Reviewed Date - " + headerDateFormat.format(sdf.parse(timesheetHeaderModel.groupHeading))
            } else {
                label!!.text = timesheetHeaderModel.groupHeading
            }

        }

        val expandedIcon = convertView.findViewById<ImageView>(R.id.expandedIcon)
        val collapsedIcon = convertView.findViewById<ImageView>(R.id.collapsedIcon)


        // When the group is expanded, collapsedIcon is shown and expandedIcon hidden; when
        // collapsed, the reverse.
        if (isExpanded) {
            expandedIcon!!.visibility = View.GONE
            collapsedIcon!!.visibility = View.VISIBLE
        } else {
            expandedIcon!!.visibility = View.VISIBLE
            collapsedIcon!!.visibility = View.GONE
        }
        return convertView
    }

    protected val applicationFactory: ApplicationFactory
        get() = TeamMemberApplication.getAppFactory()

    /**
     * This custom getter has no backing field, so the property initializers above can call it
     * during construction even though it is declared later.
     */
    private val globalApplicationSettingService: BaseGlobalApplicationSetting
        get() = TeamMemberApplication.getAppFactory().globalApplicationSettingService as BaseGlobalApplicationSetting

    private val featureManager: FeatureManager
        get() = applicationFactory.featureManager

    override fun hasStableIds(): Boolean {
        // Ids are plain positions, which change whenever the lists change.
        return false
    }

    /**
     * Returns the live list, not a copy, so callers see later toggles and any changes they make
     * affect the adapter. It holds only rows toggled through this adapter. A row that starts with
     * isSelected true is not included until it is toggled.
     */
    fun getCheckedItems(): ArrayList<ActionRequiredGroupByChildModel> {
        return checkedItemsTimesheetList
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Every row is selectable, so the list can deliver child clicks for any row.
        return true
    }
}
