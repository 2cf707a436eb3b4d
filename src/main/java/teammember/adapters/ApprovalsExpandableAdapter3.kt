/*
 * Binds timesheet approval data to an expandable list. Each group comes from headerList, and its
 * children are looked up in childList by that header's groupHeading. Group rows show a heading
 * whose format depends on groupBy. Child rows show the resource, period, hours and status, and
 * work out whether approve and reject act, based on the approval order level, the approving role
 * and the global settings read once at construction. Clicks go to ApprovalActionListener. Checkbox
 * changes update both a shared-preferences list and an in-memory list, which callers read through
 * getCheckedItemsActionRequiredList.
 */
package teammember.adapters

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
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
 * headerList order defines group positions, and each header's groupHeading must match a key in
 * childList for that group to show children. groupBy picks the heading format in getGroupView.
 * approvingAsValue is compared case-insensitively with "PM" and "RM" only.
 */
class ApprovalsExpandableAdapter3(
    activity: FragmentActivity,
    private var headerList: List<ApprovalsTimesheetHeaderModel>,
    private var childList: HashMap<String, ArrayList<ActionRequiredGroupByChildModel>>,
    private var listener: ApprovalActionListener,
    private var groupBy: String,
    private var approvingAsValue: String
) : BaseExpandableListAdapter() {
    /**
     * Set from the activity in the first init block; used for inflating rows, reading resources
     * and building the hours dialog.
     */
    private var context: Context
    /**
     * Scratch flags rewritten while each child row binds. Only some branches in getChildView
     * assign them, so a branch that assigns neither keeps whatever the previous bind left.
     */
    private var isApproveEnabled: Boolean = false
    private var isRejectEnabled: Boolean = false
    /**
     * Holds only the children toggled through this adapter's checkboxes, with no duplicates; the
     * getter returns this same instance, so callers see later changes.
     */
    private val checkedItemsActionRequiredList: ArrayList<ActionRequiredGroupByChildModel> =
        ArrayList<ActionRequiredGroupByChildModel>()
    /**
     * Kotlin runs init blocks and property initializers in textual order, so context is set before
     * the second init block below runs.
     */
    init {
        this.context = activity
    }

    /**
     * Looked up on every access rather than cached, so each read goes through
     * TeamMemberApplication.getAppFactory().
     */
    protected val applicationFactory: ApplicationFactory
        get() {
            return TeamMemberApplication.getAppFactory()
        }
    private val featureManager: FeatureManager
        get() {
            return applicationFactory.featureManager
        }

    /**
     * Fetched once at construction; the cast throws ClassCastException if the settings service is
     * some other type.
     */
    private val appSettingSvc: BaseApplicationSettingService = TeamMemberApplication.getAppFactory().getApplicationSettingsService() as BaseApplicationSettingService

    /**
     * The nullable cast followed by !! means a missing global settings service throws on first
     * access, which happens in the second init block.
     */
    private val globalApplicationSettingService: BaseGlobalApplicationSetting
        get() {
            return (TeamMemberApplication.getAppFactory().getGlobalApplicationSettingService() as BaseGlobalApplicationSetting?)!!
        }

    /**
     * Parses the server's local timestamps; child start, end and last-update dates and StartDate
     * group headings must match this pattern or parse throws.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Used only to parse StatusDate group headings before they are reformatted with
     * headerDateFormat.
     */
    private val dfDate = SimpleDateFormat("dd-MMM-yyyy")
    /**
     * Taken from settings once; !! throws at construction if the service returns null, and later
     * changes to the setting do not reach this adapter.
     */
    private var dateFormat: DateFormat = appSettingSvc.getDateDisplayFormat()!!
    /**
     * The pattern string is read once here, so rows keep the format that was in effect when the
     * adapter was built.
     */
    private var headerDateFormat = SimpleDateFormat(CommonUtilities.getDateFormatString())
    private var approvingAs: String? = null
    private var checkboxTwoLevelApproval = false
    /**
     * Compared as a string with "-1", "0", "1" and "2" in getChildView; any other value leaves
     * both action flags as the previous bind set them.
     */
    private var timesheetApprovalOrderLevel: String
    private var allowApprovedTSRejection: String? = null
    private var tsRejectionTimeFrame: String? = null

    /**
     * Runs after every property initializer above, so globalApplicationSettingService and
     * appSettingSvc are usable here; these settings are snapshotted for the adapter's life.
     */
    init {
        this.approvingAs = approvingAsValue
        this.checkboxTwoLevelApproval = globalApplicationSettingService.checkboxTwoLevelApproval
        this.timesheetApprovalOrderLevel = globalApplicationSettingService.timesheetApprovalOrderLevel
        this.allowApprovedTSRejection = globalApplicationSettingService.allowApprovedTSRejection
        this.tsRejectionTimeFrame = globalApplicationSettingService.getTsRejectionTimeFrame()
    }

    /**
     * The !! throws if the group's heading has no entry in childList; getChildrenCount reports 0
     * in that case, so the list view does not request such children.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return this.childList[headerList[groupPosition].groupHeading]!![childPosition]
    }

    /**
     * Ids are plain positions, consistent with hasStableIds returning false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        // A recycled view keeps the visibility, text and listeners of the row it last showed, so
        // every state set below is set on both sides of each condition.
        var convertView: View? = convertView
        val child = getChild(groupPosition, childPosition) as ActionRequiredGroupByChildModel
        if (convertView == null) {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent, so the layout's root layout params are not applied.
            convertView = layoutInflater.inflate(R.layout.approvals_item, null)
        }
        val resourceNameLabel = convertView?.findViewById<View>(R.id.approval_name_label) as TextView?
        val lastUpdatedLabel = convertView?.findViewById<View>(R.id.approval_last_update_label) as TextView?
        val statusLabel = convertView?.findViewById<View>(R.id.approval_status_label) as TextView?
        val hoursTextView = convertView?.findViewById<View>(R.id.tv_approval_hours) as TextView?
        val tvOverheadHours = convertView
            ?.findViewById<View>(R.id.tv_overhead_hours) as TextView?
        val tvOverheadHoursLabel = convertView
            ?.findViewById<View>(R.id.tv_overhead_label) as TextView?
        val hoursInfoBtn = convertView
            ?.findViewById<View>(R.id.time_sheet_hours_info) as ImageView?
        val btnReject = convertView
            ?.findViewById<View>(R.id.btn_approval_reject) as Button?
        val btnApprove = convertView
            ?.findViewById<View>(R.id.btn_approval_approve) as Button?
        val llItem: View? = convertView?.findViewById(R.id.ll_approval_item)
        val imageViewBtn = convertView
            ?.findViewById<View>(R.id.imageViewBtn) as ImageView?
        val tvBottomView = convertView
            ?.findViewById<View>(R.id.tvBottomView) as TextView?
        val tvTimeSheetPeriod = convertView
            ?.findViewById<View>(R.id.tv_approval_date_range) as TextView
        // The checkbox is dereferenced with !! further down, so approvals_item must contain it.
        val cbAppSelectItem = convertView
            ?.findViewById<View>(R.id.cb_approval_select_item) as CheckBox?
        var versionPrefs: SharedPreferences = TeamMemberApplication.getAppContext()
            .getSharedPreferences("version.info", Context.MODE_PRIVATE)
        // Only the last child of the last group shows the bottom view, so the footer appears once
        // at the end of the whole list.
        if (groupPosition == groupCount - 1 && isLastChild) {
            tvBottomView!!.setVisibility(View.VISIBLE)
        } else {
            tvBottomView!!.setVisibility(View.GONE)
        }
        val displayResourceId: Boolean
        // Newer servers keep the flag in the "version.info" preferences with a default of false;
        // older ones read it from the application settings service.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            displayResourceId =
                versionPrefs.getBoolean("displayResourceId", false)
        } else {
            displayResourceId =
                (TeamMemberApplication.getAppFactory().getApplicationSettingsService() as BaseApplicationSettingService).getDisplayResourceId()
        }
        if (displayResourceId) {
            // For example, short name "R1" and name "Res" display as "R1 - Res".
            resourceNameLabel?.text = child.resourceShortName + " - " + child.resourceName
        } else {
            resourceNameLabel?.text = child.resourceName
        }

        // For Period Start Period End Date
        if (child.startDate != ""
            && child.endDate != ""
        ) {
            // Both ends are parsed with sdf and reformatted, joined by a literal " to "; a
            // non-empty value that does not match sdf throws ParseException.
            tvTimeSheetPeriod.text = headerDateFormat.format(
                sdf.parse(child.startDate)
            ) + " to " + headerDateFormat.format(
                sdf.parse(
                    child.endDate
                )
            )
        } else {
            tvTimeSheetPeriod.text = ""
        }
        hoursTextView?.text = child.projectHours

        // An empty string clears the label so a recycled row does not keep another row's date.
        if (child.lastUpdateDate != "") {
            lastUpdatedLabel?.text = dateFormat.format(sdf.parse(child.lastUpdateDate))
        } else {
            lastUpdatedLabel?.text = ""
        }
        tvOverheadHours?.text = child.overheadHours

        // The overhead value and its label show only when the child has overhead codes; the text
        // is set above either way.
        if (child.hasOverheadCodes) {
            tvOverheadHours?.visibility = View.VISIBLE
            tvOverheadHoursLabel?.visibility = View.VISIBLE
        } else {
            tvOverheadHours?.visibility = View.GONE
            tvOverheadHoursLabel?.visibility = View.GONE
        }
        // Codes are matched case-insensitively, and an unrecognised code is shown as received.
        // TS_Active and TS_ReActive both map to the active label in the branch below.
        if ("TS_Review".equals(child.timesheetStatus, ignoreCase = true)) {
            statusLabel?.text = context.getResources().getString(R.string.timesheet_status_review)
        } else if ("TS_Approv".equals(child.timesheetStatus, ignoreCase = true)) {
            statusLabel?.text = context.getResources().getString(R.string.timesheetstatus_approved)
        } else if ("TS_RMApprov".equals(child.timesheetStatus, ignoreCase = true)) {
            statusLabel?.text = context.getResources().getString(R.string.timesheet_status_rm_approved)
        } else if ("TS_PMApprov".equals(child.timesheetStatus, ignoreCase = true)) {
            statusLabel?.text = context.getResources().getString(R.string.timesheet_status_pm_approved)
        } else if ("TS_Active".equals(child.timesheetStatus, ignoreCase = true) || "TS_ReActive".equals(
                child.timesheetStatus, ignoreCase = true
            )
        ) {
            statusLabel?.text = context.getResources().getString(R.string.timesheet_status_active)
        } else if ("TS_Reject".equals(child.timesheetStatus, ignoreCase = true)) {
            statusLabel?.text = context.getResources().getString(R.string.timesheet_status_reject)
        } else if ("TS_NotStarted".equals(child.timesheetStatus, ignoreCase = true)) {
            statusLabel?.text = context.getResources().getString(R.string.timesheet_status_notstarted)
        } else if ("TS_ReSubmit".equals(child.timesheetStatus, ignoreCase = true)) {
            statusLabel?.text = context.getResources().getString(R.string.timesheetstatus_resubmit)
        } else if ("TS_ReActive".equals(child.timesheetStatus, ignoreCase = true)) {
            statusLabel?.text = context.getResources().getString(R.string.timesheet_status_reactive)
        } else if ("TS_ReviewRM".equals(child.timesheetStatus, ignoreCase = true)) {
            statusLabel?.text = context.getResources().getString(R.string.timesheet_status_reviewrm)
        } else if ("TS_ReSubmitRM".equals(child.timesheetStatus, ignoreCase = true)) {
            statusLabel?.text = context.getResources().getString(R.string.timesheet_status_resubmitrm)
        } else {
            statusLabel?.text = child.timesheetStatus
        }
        // if we here there is a notes, we will show the icon for it
        if (child.notes != "" && !"TS_NotStarted".equals(
                child.timesheetStatus,
                ignoreCase = true
            )
        ) {
            // A row with notes uses the selected icon; not-started rows are excluded from this
            // branch even when they have notes.
            imageViewBtn!!.visibility = View.VISIBLE
            imageViewBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.note_selected))
        } else if ("TS_NotStarted".equals(child.timesheetStatus, ignoreCase = true)) {
            // Not-started rows hide the notes button entirely, so the notes click listener set
            // below cannot fire for them.
            imageViewBtn!!.visibility = View.GONE
        } else {
            imageViewBtn!!.visibility = View.VISIBLE
            imageViewBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.note_unselected))
        }
        // Approve is hidden for level "-1" or "0", or when the status contains a not-started or
        // active code. The contains checks are substring matches, so a status such as
        // "TS_ReviewRM" would match a check for "TS_Review".
        if ("-1".equals(timesheetApprovalOrderLevel, ignoreCase = true) || "0".equals(
                timesheetApprovalOrderLevel,
                ignoreCase = true
            ) || child.timesheetStatus.contains("TS_NotStarted") || child.timesheetStatus.contains(
                "TS_ReActive"
            ) || child.timesheetStatus.contains("TS_Active") || child.timesheetStatus.contains(
                "TS_ReActive"
            )
        ) {
            btnApprove?.setVisibility(View.GONE)
            isApproveEnabled = false
            // For level "0", reject stays visible but acts only on approved statuses. For example,
            // status "TS_PMApprov" gives approve hidden and reject enabled; "TS_Review" gives
            // reject disabled.
            if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                btnReject?.setVisibility(View.VISIBLE)
                isRejectEnabled =
                    (child.timesheetStatus.contains("TS_Approv") || child.timesheetStatus.contains(
                        "TS_PMApprov"
                    )
                            || child.timesheetStatus.contains("TS_RMApprov"))
            } else {
                btnReject?.setVisibility(View.GONE)
                isRejectEnabled = false
            }
        } else if ("1".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
            btnApprove?.setVisibility(View.VISIBLE)
            btnReject?.setVisibility(View.VISIBLE)
            if (approvingAs.equals("PM", ignoreCase = true)) {
                isApproveEnabled = false
                isRejectEnabled = !child.timesheetStatus.contains("TS_Reject")
            }
            if (approvingAs.equals("RM", ignoreCase = true)) {
                isRejectEnabled = !child.timesheetStatus.contains("TS_Reject")
                isApproveEnabled = (!child.timesheetStatus.contains(
                    "TS_Approv"
                )
                        && !child.timesheetStatus.contains("TS_RMApprov")
                        && !child.timesheetStatus.contains("TS_Reject"))
            }
        } else if ("2".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
            btnApprove?.setVisibility(View.VISIBLE)
            btnReject?.setVisibility(View.VISIBLE)
            // With two-level approval checked, an RM can approve only after PM approval. For
            // example, RM with "TS_Review" gives approve disabled and reject enabled, while RM
            // with "TS_PMApprov" enables both.
            if (checkboxTwoLevelApproval) {
                if (approvingAs.equals("PM", ignoreCase = true)) {
                    isRejectEnabled = !child.timesheetStatus.contains("TS_Reject")
                    isApproveEnabled =
                        (!child.timesheetStatus.contains("TS_Approv") && !child.timesheetStatus.contains(
                            "TS_PMApprov"
                        )
                                && !child.timesheetStatus.contains("TS_Reject"))
                }
                if (approvingAs.equals("RM", ignoreCase = true)) {
                    isRejectEnabled = !child.timesheetStatus.contains("TS_Reject")
                    isApproveEnabled = child.timesheetStatus.contains("TS_PMApprov")
                }
            } else {
                // Without two-level approval, each role approves independently, skipping statuses
                // already approved at its own level or rejected.
                if (approvingAs.equals("PM", ignoreCase = true)) {
                    isRejectEnabled = !child.timesheetStatus.contains("TS_Reject")
                    isApproveEnabled = (!child.timesheetStatus.contains(
                        "TS_Approv"
                    ) && !child.timesheetStatus.contains("TS_PMApprov")
                            && !child.timesheetStatus.contains("TS_Reject"))
                }
                if (approvingAs.equals("RM", ignoreCase = true)) {
                    isRejectEnabled = !child.timesheetStatus.contains("TS_Reject")
                    isApproveEnabled = (!child.timesheetStatus.contains(
                        "TS_Approv"
                    ) && !child.timesheetStatus.contains("TS_RMApprov")
                            && !child.timesheetStatus.contains("TS_Reject"))
                }
            }
        }
        // here we are handling the rejection of ts once etc.
        if ("Y".equals(allowApprovedTSRejection, ignoreCase = true)) {
            // This override runs after the level rules and applies only to a status equal to
            // "TS_Approv", not to the PM- or RM-approved variants; it can re-enable reject that
            // the rules above disabled.
            val timeSheetStatus = child.timesheetStatus!!
            if ("TS_Approv".equals(timeSheetStatus, ignoreCase = true)) {
                // The !! throws if the setting is null while approved rejection is allowed and the
                // row is approved; any time-frame value other than "All", "Week" or "Month" leaves
                // the flag as computed above.
                if (tsRejectionTimeFrame!! == "All") {
                    isRejectEnabled = true
                } else if (tsRejectionTimeFrame == "Week") {
                    // The cutoff is the current time minus 7 days, compared in milliseconds with
                    // the end date. An end date 5 days ago enables reject, and one 10 days ago
                    // disables it.
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DATE, -7)
                    val endTime = sdf.parse(child.endDate!!).time
                    isRejectEnabled = endTime >= cal.time.time
                } else if (tsRejectionTimeFrame == "Month") {
                    val cal = Calendar.getInstance()
                    // Same comparison with a 30-day window, so "Month" means 30 days rather than a
                    // calendar month.
                    cal.add(Calendar.DATE, -30)
                    val endTime = sdf.parse(child.endDate!!).time
                    isRejectEnabled = endTime >= cal.time.time
                }
            }
        }

        // Approve styling follows the flag; the text color is the same in both branches, so only
        // the background changes.
        if (isApproveEnabled) {
            btnApprove?.setBackgroundResource(R.drawable.ts_approve_button_content_color_states)
            btnApprove?.setTextColor(ContextCompat.getColor(context, R.color.lcnGreen_5))
        } else {
            btnApprove?.setBackgroundResource(R.drawable.button_text_color_lcn_blue)
            btnApprove?.setTextColor(ContextCompat.getColor(context, R.color.lcnGreen_5))
        }
        if (isRejectEnabled) {
            btnReject?.setBackgroundResource(R.drawable.ts_approve_button_content_color_states)
            btnReject?.setTextColor(ContextCompat.getColor(context, R.color.lcnGreen_5))
            // Copied onto the model so the reject click listener below checks the value from this
            // row's bind, not the adapter field that later rows overwrite.
            child.isRejectEnabled = isRejectEnabled
        } else {
            btnReject?.setBackgroundResource(R.drawable.button_text_color_lcn_blue)
            btnReject?.setTextColor(ContextCompat.getColor(context, R.color.lcnGreen_5))
            child.isRejectEnabled = isRejectEnabled
        }

        // Item View On Click Listener
        llItem?.setOnClickListener { view -> listener.onItemClick(view, childPosition, child) }
        // Clicks on a disabled reject button are swallowed rather than blocked; the button itself
        // stays clickable.
        btnReject?.setOnClickListener { view ->
            if (child.isRejectEnabled) {
                listener.onRejectClick(view, childPosition, child)
            }
        }
        // the approve state of this row, not of the row bound last
        val approveEnabled = isApproveEnabled
        btnApprove?.setOnClickListener { view ->
            if (approveEnabled) {
                listener.onApproveClick(view, childPosition, child)
            }
        }
        // Uses the non-null smart cast from the earlier !! on imageViewBtn, so this line depends
        // on those checks running first.
        imageViewBtn.setOnClickListener { view -> listener.onNotesClick(view, childPosition, child) }
        // Empty totalHours shows a cancelable dialog in place of the callback, so onHoursClick
        // only fires for rows that have a total.
        hoursInfoBtn?.setOnClickListener { view ->
            if (child.totalHours == "") {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(context.getResources().getString(R.string.no_extended_hours_text))
                    .setCancelable(true)
                    .setPositiveButton(R.string.okay_btn_txt) { dialog, id -> dialog.dismiss() }
                val alert = builder.create()
                alert.show()
            } else {
                listener.onHoursClick(view, childPosition, child)
            }
        }
        // Removing the old listener first keeps setChecked, which restores this row's state, from
        // firing the listener of the row this view showed before and changing that row's selection
        // and stored list.
        cbAppSelectItem!!.setOnCheckedChangeListener(null)
        cbAppSelectItem.setChecked(child.isSelected)
        // Each change loads the stored list, adds or removes this child without duplicating it,
        // saves it back and then notifies the listener. Membership checks rely on the model's
        // equals.
        cbAppSelectItem.setOnCheckedChangeListener({ buttonView, isChecked ->
            val tempCheckedList =
                SharedPreferencesFile.getCheckedArrayList(
                    "checkedActionRequiredItemsList",
                    context
                )
            if (isChecked) {
                if (!tempCheckedList.contains(child)) {
                    tempCheckedList.add(child)
                }
                if (!checkedItemsActionRequiredList.contains(child)) {
                    checkedItemsActionRequiredList.add(child)
                }
            } else {
                if (tempCheckedList.contains(child)) {
                    tempCheckedList.remove(child)
                }
                if (checkedItemsActionRequiredList.contains(child)) {
                    checkedItemsActionRequiredList.remove(child)
                }
            }
            // Stored on the model so the next bind of this row restores the checkbox through
            // setChecked above.
            child.isSelected = isChecked
            SharedPreferencesFile.saveCheckedArrayList(
                tempCheckedList,
                "checkedActionRequiredItemsList",
                context
            )
            // Called after the preferences are saved, so a listener that reads the stored list
            // sees the new state.
            listener.onSelectionChanged()
        })
        return convertView
    }

    /**
     * Returns 0 when the map is empty or the group's heading has no entry, which keeps getChild
     * from being called with a missing key.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (childList.size > 0 && childList[headerList.get(
                groupPosition
            ).groupHeading] != null
        ) {
            childList[headerList.get(groupPosition).groupHeading]!!.size
        } else 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return this.headerList[groupPosition]
    }

    /**
     * Group positions index headerList directly, so headerList and childList must be replaced
     * together to stay consistent.
     */
    override fun getGroupCount(): Int {
        return headerList.size
    }

    /**
     * Position-based ids, as with children.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // The heading text is derived from groupHeading according to groupBy. A groupBy value not
        // handled below leaves whatever text the recycled view already had.
        val headerRequiredModel = getGroup(groupPosition) as ApprovalsTimesheetHeaderModel
        var versionPrefs: SharedPreferences = TeamMemberApplication.getAppContext()
            .getSharedPreferences("version.info", Context.MODE_PRIVATE)
        val displayProjectId: Boolean
        val displayResourceId: Boolean
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            displayProjectId =
                versionPrefs.getBoolean("displayProjectId", false)
        } else {
            displayProjectId = appSettingSvc.displayProjectId()
        }
        // Same source selection as in getChildView, done per group bind so a changed preference is
        // picked up on the next bind.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            displayResourceId =
                versionPrefs.getBoolean("displayResourceId", false)
        } else {
            displayResourceId =
                (TeamMemberApplication.getAppFactory().getApplicationSettingsService() as BaseApplicationSettingService).getDisplayResourceId()
        }
        var convertView: View? = convertView
        if (convertView == null) {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.action_required_header, null)
        }
        // The !! is safe only because the view was inflated just above when none was passed in.
        val header = convertView!!.findViewById<TextView>(R.id.action_required_text_view)
        // The underline flag is ORed in, so any paint flags already on the view are kept.
        header.paintFlags = header.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Stays empty when the heading has no separator, which sends every branch below to its
        // raw-heading fallback.
        var headers: MutableList<String> = ArrayList<String>()
        // StartDate headings are expected as "start||end". Kotlin's split with a String argument
        // is literal, not a regex, so "||" splits as two pipe characters.
        if (groupBy == "StartDate") {
            if (headerRequiredModel.groupHeading != null && headerRequiredModel.groupHeading.contains("||")) {
                headers = headerRequiredModel.groupHeading.split("||").toMutableList()
            }
        } else {
            // "-" is tried before "|", so a heading containing both is split on "-". For example,
            // "R1-Res" becomes ["R1", "Res"].
            if (headerRequiredModel.groupHeading != null && headerRequiredModel.groupHeading.contains("-")) {
                headers = headerRequiredModel.groupHeading.split("-").toMutableList()
            } else if (headerRequiredModel.groupHeading != null && headerRequiredModel.groupHeading.contains(
                    "|"
                )
            ) {
                headers = headerRequiredModel.groupHeading.split("|").toMutableList()
            }
        }
        if (groupBy == "StartDate") {
            // Both parts must be present and non-empty. For example, "start||end" shows as the two
            // reformatted dates joined by " to ", and anything else shows the heading as received.
            if (!headers.isEmpty() && headers.size > 1 && headers[0] != "" && headers[1] != "") {
                header.text = headerDateFormat.format(sdf.parse(headers[0]))
                    .toString() + " to " + headerDateFormat.format(
                    sdf.parse(
                        headers[1]
                    )
                )
            } else {
                header.text = headerRequiredModel.groupHeading
            }
        } else if (groupBy == "TimesheetStatus") {
            if ("TS_Review".equals(headerRequiredModel.groupHeading, ignoreCase = true)) {
                header.text = (context.getResources()
                    .getString(R.string.tab_text_timesheet_status) + " - " + context.getResources()
                    .getString(R.string.timesheet_status_review))
            } else if ("TS_Approv".equals(headerRequiredModel.groupHeading, ignoreCase = true)) {
                header.text = (context.getResources()
                    .getString(R.string.tab_text_timesheet_status)
                        + " - " + context.getResources()
                    .getString(R.string.timesheetstatus_approved))
            } else if ("TS_RMApprov".equals(headerRequiredModel.groupHeading, ignoreCase = true)) {
                header.text = (context.getResources()
                    .getString(R.string.tab_text_timesheet_status) + " - " + context.getResources()
                    .getString(R.string.timesheet_status_rm_approved))
            } else if ("TS_PMApprov".equals(headerRequiredModel.groupHeading, ignoreCase = true)) {
                header.text = (context.getResources()
                    .getString(R.string.tab_text_timesheet_status) + " - " + context.getResources()
                    .getString(R.string.timesheet_status_pm_approved))
            } else if ("TS_Active".equals(headerRequiredModel.groupHeading, ignoreCase = true)) {
                header.text = (context.getResources()
                    .getString(R.string.tab_text_timesheet_status) + " - " + context.getResources()
                    .getString(R.string.timesheet_status_active))
            } else if ("TS_Reject".equals(headerRequiredModel.groupHeading, ignoreCase = true)) {
                header.text = (context.getResources()
                    .getString(R.string.tab_text_timesheet_status) + " - " + context.getResources()
                    .getString(R.string.timesheet_status_reject))
            } else if ("TS_NotStarted".equals(headerRequiredModel.groupHeading, ignoreCase = true)) {
                header.text = (context.getResources()
                    .getString(R.string.tab_text_timesheet_status) + " - " + context.getResources()
                    .getString(R.string.timesheet_status_notstarted))
            } else if ("TS_ReSubmit".equals(headerRequiredModel.groupHeading, ignoreCase = true)) {
                header.text = (context.getResources()
                    .getString(R.string.tab_text_timesheet_status) + " - " + context.getResources()
                    .getString(R.string.timesheetstatus_resubmit))
            } else if ("TS_ReActive".equals(headerRequiredModel.groupHeading, ignoreCase = true)) {
                header.text = (context.getResources()
                    .getString(R.string.tab_text_timesheet_status) + " - " + context.getResources()
                    .getString(R.string.timesheet_status_active))
            } else if ("TS_ReviewRM".equals(headerRequiredModel.groupHeading, ignoreCase = true)) {
                header.text = (context.getResources()
                    .getString(R.string.tab_text_timesheet_status) + " - " + context.getResources()
                    .getString(R.string.timesheet_status_reviewrm))
            } else if ("TS_ReSubmitRM".equals(headerRequiredModel.groupHeading, ignoreCase = true)) {
                header.text = (context.getResources()
                    .getString(R.string.tab_text_timesheet_status) + " - " + context.getResources()
                    .getString(R.string.timesheet_status_resubmitrm))
            } else {
                header.text = headerRequiredModel.groupHeading
            }
        } else if (groupBy == "ResourceName") {
            // Only the first two parts are used, so a heading such as "R1-Res-X" shows "Res" as
            // the name. With the id flag set, "R1-Res" becomes the empid prefix followed by "R1 -
            // Res"; otherwise it becomes the prefix followed by "Res".
            if (!headers.isEmpty() && headers.size > 1 && headers[0] != "" && headers[1] != "" && headers.size > 1) {
                if (displayResourceId) {
                    header.text = (context.getResources()
                        .getString(R.string.empid_text) + headers[0] + " - " + headers[1])
                } else {
                    if (headers.size > 1) header.text = (context.getResources()
                        .getString(R.string.empid_text) + headers[1])
                }
            } else {
                header.text = headerRequiredModel.groupHeading
            }
        } else if (groupBy == "PreviousApproverName") {
            // The "Last Reviewer - " prefix is a literal and is skipped for headings containing
            // "No Reviewer".
            if (!headerRequiredModel.groupHeading.contains("No Reviewer")) {
                header.text = "Last Reviewer - " + headerRequiredModel.groupHeading
            } else {
                header.text = headerRequiredModel.groupHeading
            }
        } else if (groupBy == "StatusDate") {
            // Headings without "Not Reviewed" must match dfDate, for example day, short month name
            // and four-digit year separated by hyphens; otherwise parse throws.
            if (!headerRequiredModel.groupHeading.contains("Not Reviewed")) {
                header.text = "Reviewed Date - " + headerDateFormat.format(
                    dfDate.parse(
                        headerRequiredModel.groupHeading
                    )
                )
            } else {
                header.text = headerRequiredModel.groupHeading
            }
        }
        val ivExpand: ImageView =
            convertView.findViewById<View>(R.id.iv_menu_icon_sidebar_menu_right) as ImageView
        val ivCollapse: ImageView =
            convertView.findViewById<View>(R.id.iv_menu_icon_sidebar_menu_down) as ImageView
        // Exactly one of the two arrow icons is visible, matching the expanded state passed in by
        // the list view.
        if (isExpanded) {
            ivExpand.visibility = View.GONE
            ivCollapse.visibility = View.VISIBLE
        } else {
            ivExpand.visibility = View.VISIBLE
            ivCollapse.visibility = View.GONE
        }
        return convertView
    }

    /**
     * False because ids are positions, which change whenever the lists are replaced.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Check if this cell is selectable.
     */
    override fun isChildSelectable(groupPosition: Int, childPos: Int): Boolean {
        return true
    }

    /**
     * Returns the live list, not a copy; the adapter never clears it, so it only tracks toggles
     * made since this adapter was created.
     */
    fun getCheckedItemsActionRequiredList(): ArrayList<ActionRequiredGroupByChildModel> {
        return checkedItemsActionRequiredList
    }

    /**
     * pos is the child position within its group, and the group is not passed, so handlers should
     * rely on the child model rather than pos alone.
     */
    interface ApprovalActionListener {
        fun onRejectClick(view: View?, pos: Int, child: ActionRequiredGroupByChildModel)
        fun onApproveClick(view: View?, pos: Int, child: ActionRequiredGroupByChildModel)
        fun onItemClick(view: View?, pos: Int, child: ActionRequiredGroupByChildModel)
        fun onHoursClick(view: View?, pos: Int, child: ActionRequiredGroupByChildModel)
        fun onNotesClick(view: View?, pos: Int, child: ActionRequiredGroupByChildModel)
        /**
         * Fired after every checkbox toggle, including unchecks, once the stored list has been
         * saved.
         */
        fun onSelectionChanged()
    }
}
