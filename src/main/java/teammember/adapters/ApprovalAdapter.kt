/*
 * Binds timesheet approval rows to a RecyclerView, one inflated multiapproval_tab_item row per
 * model in the supplied list. onCreateViewHolder inflates a row and ApprovalViewHolder looks up
 * its views once. onBindViewHolder then fills in the text, reformats server dates and maps the
 * status code to a label. It also decides whether approve and reject are enabled, using settings
 * read when the adapter is built and the approvingAs role. Taps go to the ApprovalListener with
 * the position and model captured at bind time, while checkbox changes update both the model's
 * isSelected flag and checkedItemsList, which getCheckedItems returns.
 */
package teammember.adapters

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The adapter holds the list by reference and getItemCount reads its size on each call, so the
 * caller must notify the adapter after changing the list before rows reflect it.
 */
class ApprovalAdapter(activity: Context, private val approvalsActionRequiredList: ArrayList<ActionRequiredGroupByChildModel>, private val listener: ApprovalListener, private val approvingAsValue : String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context = activity

    /**
     * sdf parses server timestamps in the form yyyy-MM-dd'T'HH:mm:ss using the default locale and
     * time zone, and dateFormat renders them for display; a non-empty date in any other form makes
     * parse throw ParseException during the bind.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private val dateFormat = SimpleDateFormat(CommonUtilities.getDateFormatString())
    /**
     * The getter fetches the service again on every access, but only the initializers below read
     * it, so the approval settings are fixed when the adapter is constructed.
     */
    private val globalApplicationSettingService: BaseGlobalApplicationSetting
        get() = TeamMemberApplication.getAppFactory().globalApplicationSettingService as BaseGlobalApplicationSetting
    /**
     * These are scratch values that every bind writes and then reads, not per-row state. That is
     * why each bind copies them into item.isRejectEnabled and a local before any click listener
     * needs them.
     */
    private var isApproveEnabled: Boolean = false
    private var isRejectEnabled: Boolean = false
    /**
     * The role is tested with startsWith "PM" or "RM", ignoring case.
     */
    private var approvingAs = approvingAsValue
    private var checkboxTwoLevelApproval: Boolean = globalApplicationSettingService.checkboxTwoLevelApproval
    private var timesheetApprovalOrderLevel: String = globalApplicationSettingService.timesheetApprovalOrderLevel
    private var allowApprovedTSRejection = globalApplicationSettingService.allowApprovedTSRejection
    private var tsRejectionTimeFrame = globalApplicationSettingService.tsRejectionTimeFrame

    /**
     * Each row callback receives the tapped view, the adapter position captured when the row was
     * bound, and that row's model; onSelectionChanged fires after every checkbox toggle.
     */
    interface ApprovalListener {
        fun onSelectionChanged()
        fun onItemClick(v: View?, position: Int, item: ActionRequiredGroupByChildModel)
        fun onApproveClick(v: View?, position: Int, item: ActionRequiredGroupByChildModel)
        fun onRejectClick(v: View?, position: Int, item: ActionRequiredGroupByChildModel)
        fun onNoteClick(v: View?, position: Int, item: ActionRequiredGroupByChildModel)
        fun onDetailsClick(v: View?, position: Int, item: ActionRequiredGroupByChildModel)
    }

    /**
     * Caches the row's child views once per inflated layout so that rebinding a recycled row needs
     * no further lookups.
     */
    class ApprovalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val resourceIdView = itemView.findViewById<TextView>(R.id.list_resource_id)
        val timesheetPeriodView = itemView.findViewById<TextView>(R.id.list_timesheetPeriod_child)
        val submittedDateView = itemView.findViewById<TextView>(R.id.list_submitted_date)
        val statusView = itemView.findViewById<TextView>(R.id.list_status_value)
        val projectHoursView = itemView.findViewById<TextView>(R.id.list_project_hours_value)
        val overheadHoursValueView = itemView.findViewById<TextView>(R.id.list_overheadHoursValue)
        val overheadHours = itemView.findViewById<TextView>(R.id.list_overheadHours)
        val nextIcon = itemView.findViewById<ImageView>(R.id.childNextIcon)
        val approveButton = itemView.findViewById<Button>(R.id.list_approve_button)
        val rejectButton = itemView.findViewById<Button>(R.id.list_reject_button)
        val emailIcon = itemView.findViewById<ImageView>(R.id.email)
        val notesIcon = itemView.findViewById<ImageView>(R.id.list_notes_icon)
        val selectionCheckbox = itemView.findViewById<CheckBox>(R.id.cb_approvals)
        val noMoreRecordsView = itemView.findViewById<TextView>(R.id.noMoreRecordsLabel)
    }

    /**
     * Holds models whose checkbox was ticked through this adapter. Items that arrive with
     * isSelected already true are only shown as checked and are not added here until the user
     * toggles them.
     */
    private var checkedItemsList = ArrayList<ActionRequiredGroupByChildModel>()

    private fun getItem(position: Int): ActionRequiredGroupByChildModel {
        return approvalsActionRequiredList[position]
    }

    override fun getItemCount(): Int {
        return approvalsActionRequiredList.size
    }

    /**
     * Returns the adapter's own list instance, not a copy, so the caller sees later checkbox
     * changes and any edits it makes affect the adapter.
     */
    fun getCheckedItems(): ArrayList<ActionRequiredGroupByChildModel> {
        return checkedItemsList
    }

    /**
     * Fills every view of the row from the model at this position and sets up its button state and
     * click handlers; each step below overwrites whatever a recycled holder showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val viewHolder = holder as ApprovalViewHolder
        var displayResourceId: Boolean
        val status = item.timesheetStatus
        val versionPref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
        // Only the final row shows the end-of-list label; with a single item, that one row shows
        // it.
        if (position == itemCount - 1) {
            viewHolder.noMoreRecordsView.visibility = View.VISIBLE

        } else {
            viewHolder.noMoreRecordsView.visibility = View.GONE
        }

        // Newer servers supply the resource-id flag through the version.info preferences,
        // defaulting to false; older servers take it from the application settings service.
        if(ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            displayResourceId = versionPref.getBoolean("displayResourceId",false)
        } else{
            displayResourceId = (TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService).displayResourceId
        }

        // For example, short name R1 and name Res display as "R1 - Res" when the flag is on and as
        // "Res" when it is off.
        if (displayResourceId) {
            viewHolder.resourceIdView?.text = "${item.resourceShortName} - ${item.resourceName}"
        } else {
            viewHolder.resourceIdView?.text = item.resourceName
        }

        // An empty string leaves the field blank; any other value is parsed with sdf and
        // reformatted with dateFormat.
        if(item.lastUpdateDate != "") {
            viewHolder.submittedDateView?.text = dateFormat.format(sdf.parse(item.lastUpdateDate))
        } else {
            viewHolder.submittedDateView?.text = ""
        }
        viewHolder.projectHoursView?.text = item.projectHours
        viewHolder.overheadHoursValueView?.text = item.overheadHours
        // The period is shown only when both ends are present, as "<start> to <end>"; if either is
        // empty the text is cleared.
        if(item.startDate != "" && item.endDate != "")
        viewHolder.timesheetPeriodView?.text = "" +
                "${dateFormat.format(sdf.parse(item.startDate))}" +
                " to " +
                "${dateFormat.format(sdf.parse(item.endDate))}"
        else viewHolder.timesheetPeriodView?.text = ""
        // The comparison with true treats a null hasOverheadCodes the same as false, hiding both
        // overhead views.
        if(item.hasOverheadCodes == true){
            viewHolder.overheadHoursValueView?.visibility = View.VISIBLE
            viewHolder.overheadHours?.visibility = View.VISIBLE
        }
        else{
            viewHolder.overheadHoursValueView?.visibility = View.GONE
            viewHolder.overheadHours?.visibility = View.GONE
        }
        when {
            // Matching ignores case, so "ts_review" also maps to the review label; any code not
            // listed is shown exactly as received.
            status.equals("TS_Review", true) -> viewHolder.statusView?.text = context.resources.getString(R.string.statusReview)
            status.equals("TS_Approv", true) -> viewHolder.statusView?.text = context.resources.getString(R.string.approved)
            status.equals("TS_RMApprov", true) -> viewHolder.statusView?.text = context.resources.getString(R.string.rmApproved)
            status.equals("TS_PMApprov", true) -> viewHolder.statusView?.text = context.resources.getString(R.string.pmApproved)
            status.equals("TS_Active", true) -> viewHolder.statusView?.text = context.resources.getString(R.string.statusInProgress)
            status.equals("TS_Reject", true) -> viewHolder.statusView?.text = context.resources.getString(R.string.rejected)
            status.equals("TS_NotStarted", true) -> viewHolder.statusView?.text = context.resources.getString(R.string.notStarted)
            status.equals("TS_ReSubmit", true) -> viewHolder.statusView?.text = context.resources.getString(R.string.resubmitted)
            status.equals("TS_ReActive", true) -> viewHolder.statusView?.text = context.resources.getString(R.string.statusInProgress)
            status.equals("TS_ReviewRM", true) -> viewHolder.statusView?.text = context.resources.getString(R.string.statusReviewRM)
            status.equals("TS_ReSubmitRM", true) -> viewHolder.statusView?.text = context.resources.getString(R.string.resubmittedRM)
            else -> viewHolder.statusView?.text = status
        }

        // Not-started timesheets hide the notes icon. Other statuses show the filled icon when
        // notes exist and the empty-notes icon otherwise, so the icon stays tappable either way.
        if (item.notes != "" && !"TS_NotStarted".equals(status, true)) {
            viewHolder.notesIcon.visibility = View.VISIBLE
            viewHolder.notesIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.list_notes))
        } else if ("TS_NotStarted".equals(status, true)) {
            viewHolder.notesIcon.visibility = View.GONE
        } else {
            viewHolder.notesIcon.visibility = View.VISIBLE
            viewHolder.notesIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.list_no_notes))
        }
        // Approve/reject availability depends on the approval order level and the role the user approves as
        if (timesheetApprovalOrderLevel.equals("-1", ignoreCase = true) || timesheetApprovalOrderLevel.equals("0", ignoreCase = true) || status.contains("TS_NotStarted") || status.contains("TS_ReActive") || status.contains("TS_Active") || status.contains("TS_ReActive")) {
            viewHolder.approveButton.visibility = View.GONE
            isApproveEnabled = false
            if (timesheetApprovalOrderLevel.equals("0", ignoreCase = true)) {
                viewHolder.rejectButton.visibility = View.VISIBLE
                isRejectEnabled = status.contains("TS_Approv") || status.contains("TS_PMApprov") || status.contains("TS_RMApprov")
            } else {
                viewHolder.rejectButton.visibility = View.GONE
                isRejectEnabled = false
            }
        } else if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)) {
            viewHolder.approveButton.visibility = View.VISIBLE
            viewHolder.rejectButton.visibility = View.VISIBLE

                if (approvingAs.startsWith("PM", ignoreCase = true)) {
                    isApproveEnabled = false
                    isRejectEnabled = !status.contains("TS_Reject")
                }
                if (approvingAs.startsWith("RM", ignoreCase = true)) {
                    isRejectEnabled = !status.contains("TS_Reject")
                    isApproveEnabled = !(status.contains("TS_Approv") || status.contains("TS_RMApprov") || status.contains("TS_Reject"))
                }

        } else if (timesheetApprovalOrderLevel.equals("2", ignoreCase = true)) {
                viewHolder.approveButton.visibility = View.VISIBLE
                viewHolder.rejectButton.visibility = View.VISIBLE
            // With two-level approval checked, the RM can approve only after the PM has approved.
            // Example: a TS_PMApprov row enables approve for RM and disables it for PM.
            if (checkboxTwoLevelApproval) {
                    if (approvingAs.startsWith("PM", ignoreCase = true)) {
                        isRejectEnabled = !status.contains("TS_Reject")
                        isApproveEnabled = !(status.contains("TS_Approv") || status.contains("TS_PMApprov") || status.contains("TS_Reject"))
                    }
                    if (approvingAs.startsWith("RM", ignoreCase = true)) {
                        isRejectEnabled = !status.contains("TS_Reject")
                        isApproveEnabled = status.contains("TS_PMApprov")
                    }
            } else {
                    // Without the two-level checkbox each role is blocked only by its own approval
                    // state or a final one. A TS_PMApprov row therefore stays approvable by RM,
                    // and a TS_RMApprov row stays approvable by PM.
                    if (approvingAs.startsWith("PM", ignoreCase = true)) {
                        isRejectEnabled = !status.contains("TS_Reject")
                        isApproveEnabled = !(status.contains("TS_Approv") || status.contains("TS_PMApprov") || status.contains("TS_Reject"))
                    }
                    if (approvingAs.startsWith("RM", ignoreCase = true)) {
                        isRejectEnabled = !status.contains("TS_Reject")
                        isApproveEnabled = !(status.contains("TS_Approv") || status.contains("TS_RMApprov") || status.contains("TS_Reject"))
                    }

            }


        }
        // This block overrides the reject state for fully approved rows. "All" enables reject.
        // "Week" and "Month" allow it only while the end date is recent. Other values keep the
        // earlier result. Example: an end date 10 days ago gives false for "Week" and true for
        // "Month".
        if(allowApprovedTSRejection.equals("Y",true)){
            // Only the exact TS_Approv status, ignoring case, qualifies; PM- or RM-approved rows
            // keep the reject state worked out above.
            if(status!!.equals("TS_Approv",true)){
                if(tsRejectionTimeFrame.equals("All")){
                    isRejectEnabled = true
                }
                else if(tsRejectionTimeFrame.equals("Week")){
                    // The cutoff is the current time minus seven days, time of day included, so an
                    // end date three days ago passes and one eight days ago does not.
                    val cal: Calendar = Calendar.getInstance()
                    cal.add(Calendar.DAY_OF_MONTH, -7)
                    isRejectEnabled =  sdf.parse(item.endDate!!).time >= cal.time.time
                }
                else if(tsRejectionTimeFrame.equals("Month")){
                    val cal: Calendar = Calendar.getInstance()
                    cal.add(Calendar.DAY_OF_MONTH, -30)
                    isRejectEnabled = sdf.parse(item.endDate!!).time >= cal.time.time
                }
            }

        }
        // Both states use white text and differ only in background. The button stays clickable, so
        // the listener below has to check the enabled state itself.
        if (isApproveEnabled) {
            viewHolder.approveButton.setBackgroundResource(R.drawable.button_approvals_enabled)
            viewHolder.approveButton.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            viewHolder.approveButton.setBackgroundResource(R.drawable.button_approvals_disabled)
            viewHolder.approveButton.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        if (isRejectEnabled) {
            viewHolder.rejectButton.setBackgroundResource(R.drawable.button_approvals_enabled)
            viewHolder.rejectButton.setTextColor(ContextCompat.getColor(context, R.color.white))
            // The result is stored on the model because the reject click handler reads
            // item.isRejectEnabled when tapped, not the shared adapter field.
            item.isRejectEnabled = isRejectEnabled
        } else {
            viewHolder.rejectButton.setBackgroundResource(R.drawable.button_approvals_disabled)
            viewHolder.rejectButton.setTextColor(ContextCompat.getColor(context, R.color.white))
            item.isRejectEnabled = isRejectEnabled
        }

        // The email icon reports through onItemClick, not a dedicated callback.
        viewHolder.emailIcon.setOnClickListener { v ->
            listener.onItemClick(
                v,
                position,
                item
            )
        }
        // A tap on a disabled reject button is ignored and never reaches the listener.
        viewHolder.rejectButton.setOnClickListener { v: View? ->
            if(item.isRejectEnabled) {
                listener.onRejectClick(
                    v,
                    position,
                    item
                )
            }
        }
        // Keep this row's state; the adapter field is overwritten by every bind
        val approveEnabled = isApproveEnabled
        viewHolder.approveButton.setOnClickListener { v: View? ->
            if(approveEnabled) {
                listener.onApproveClick(
                    v,
                    position,
                    item
                )

            }
        }
        viewHolder.notesIcon.setOnClickListener { v: View? ->
            listener.onNoteClick(
                v,
                position,
                item
            )
        }
        // Rows with an empty totalHours show an informational dialog instead of opening details;
        // any other value, including "0", goes to onDetailsClick.
        viewHolder.nextIcon.setOnClickListener { v: View? ->
            if (item.totalHours == ""){
                val builder = AlertDialog.Builder(context)
                builder.setMessage(context.resources.getString(R.string.Notavailable)).setCancelable(true).setPositiveButton(R.string.ok) { dialog, _-> dialog.dismiss() }
                val alert = builder.create()
                alert.show()
            }else {
                listener.onDetailsClick(
                    v,
                    position,
                    item
                )
            }
        }

        // The old listener is detached first so that setting isChecked for a recycled holder does
        // not fire it and toggle the model that holder showed before.
        viewHolder.selectionCheckbox.setOnCheckedChangeListener(null)
        viewHolder.selectionCheckbox.isChecked = item.isSelected
        // Adding and removing rely on the model's equality, and the contains checks keep
        // duplicates out even if the same state is reported twice.
        viewHolder.selectionCheckbox.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                if (!checkedItemsList.contains(item)) {
                    checkedItemsList.add(item)
                }
            } else {
                if (checkedItemsList.contains(item)) {
                    checkedItemsList.remove(item)
                }
            }
            item.isSelected = isChecked
            listener.onSelectionChanged()

        }

    }

    /**
     * The row is inflated against the parent for its layout params but not attached, because
     * RecyclerView attaches the returned holder's view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.multiapproval_tab_item, parent, false)
        return ApprovalViewHolder(v)
    }
}
