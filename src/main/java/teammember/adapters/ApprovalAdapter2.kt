/*
 * Binds timesheet approval rows into a RecyclerView. For each row it fills in the labels and
 * decides whether approve and reject are shown and enabled. Global approval settings are read once
 * when the adapter is built; onBindViewHolder combines them with the approving role and each row's
 * timesheet status, then passes taps to the ApprovalListener. Selection is kept both on each
 * model's isSelected and in checkedItemsList, and the checkbox listener updates both before
 * calling onSelectionChanged. Approve and reject results go into shared fields on every bind, so
 * each row copies what it needs before the next bind overwrites them.
 */
package teammember.adapters

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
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
 * Rows are read from the list passed in, so changes the caller makes to it appear only after it
 * notifies the adapter. approvingAsValue is matched only by its "PM" or "RM" prefix, ignoring
 * case.
 */
class ApprovalAdapter2(
        activity: Context,
        private val approvalsActionRequiredList: kotlin.collections.ArrayList<ActionRequiredGroupByChildModel>,
        private val listener: ApprovalListener,
        approvingAsValue: String) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the models whose checkbox the user has toggled on. Only the checkbox listener in
     * onBindViewHolder adds or removes entries, and its contains checks keep one entry per model
     * as judged by the model's equals. A model already marked isSelected is not added here until
     * its box is toggled.
     */
    val checkedItemsList = ArrayList<ActionRequiredGroupByChildModel>()
    private val context: Context = activity
    /**
     * Parses server timestamps with this pattern in the device's default time zone; dateFormat
     * then renders them with the app's display pattern.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private val dateFormat: SimpleDateFormat = SimpleDateFormat(CommonUtilities.getDateFormatString())
    private val approvingAs: String = approvingAsValue

    /**
     * These four settings are copied once in init, so an adapter that already exists does not see
     * later changes to the global settings.
     */
    private val checkboxTwoLevelApproval: Boolean
    private val timesheetApprovalOrderLevel: String
    private val allowApprovedTSRejection: String
    private val tsRejectionTimeFrame: String

    /**
     * The getter looks the service up through the application factory on every access and casts
     * it, throwing ClassCastException if the factory returns another type.
     */
    private val globalApplicationSettingService: BaseGlobalApplicationSetting
        get() = TeamMemberApplication.getAppFactory().globalApplicationSettingService as BaseGlobalApplicationSetting

    init {
        checkboxTwoLevelApproval = globalApplicationSettingService.checkboxTwoLevelApproval
        timesheetApprovalOrderLevel = globalApplicationSettingService.timesheetApprovalOrderLevel
        allowApprovedTSRejection = globalApplicationSettingService.allowApprovedTSRejection
        tsRejectionTimeFrame = globalApplicationSettingService.tsRejectionTimeFrame
    }

    /**
     * These hold the result for the row currently being bound and are overwritten on every bind.
     * That is why the approve listener captures rowApproveEnabled and the reject listener reads
     * the flag saved on the model.
     */
    private var isApproveEnabled = false
    private var isRejectEnabled = false

    private fun getItem(position: Int): ActionRequiredGroupByChildModel {
        return approvalsActionRequiredList[position]
    }

    override fun getItemCount(): Int {
        return approvalsActionRequiredList.size
    }

    /**
     * Refills every view of a recycled holder from the model at position. Each branch sets both
     * states (visible or gone, text or empty), so nothing from the holder's previous row remains.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val approvalsActionRequiredChildModel = getItem(position)
        // Every holder comes from onCreateViewHolder, so this cast holds.
        val holder = holder as ApprovalViewHolder
        val sharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
        // Only the last row shows the end-of-list label; with 3 rows, only position 2 shows it.
        if (position == itemCount - 1) {
            holder.noMoreRecords!!.visibility = View.VISIBLE
        } else {
            holder.noMoreRecords!!.visibility = View.GONE
        }

        //logic for Display resource ID
        val displayResourceIDs: Boolean
        // On the newer server versions checked here, the flag comes from the "version.info"
        // preferences and defaults to false when absent; otherwise it comes from the application
        // settings service.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            displayResourceIDs = sharedPreferences.getBoolean("displayResourceId", false)
        } else {
            displayResourceIDs = (TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService).displayResourceId
        }
        if (displayResourceIDs) {
            if (holder.resourceIdName != null) {
                // Shows the resource short name, a dash and then the full name.
                holder.resourceIdName!!.text = approvalsActionRequiredChildModel.resourceShortName + " - " + approvalsActionRequiredChildModel.resourceName
            }

        } else {
            if (holder.resourceIdName != null) {
                holder.resourceIdName!!.text = approvalsActionRequiredChildModel.resourceName
            }

        }

        // An empty lastUpdateDate clears the field. Any other value must match sdf's pattern, or
        // parse throws ParseException out of this bind.
        if (approvalsActionRequiredChildModel.lastUpdateDate != "") {
            if (holder.submittedDateValue != null) {
                holder.submittedDateValue!!.text = dateFormat.format(sdf.parse(approvalsActionRequiredChildModel.lastUpdateDate))
            }

        } else {
            holder.submittedDateValue?.text = ""
        }

        if (holder.projectHoursValue != null) {
            holder.projectHoursValue!!.text = approvalsActionRequiredChildModel.projectHours
        }
        if (holder.overheadHoursValue != null) {
            holder.overheadHoursValue!!.text = approvalsActionRequiredChildModel.overheadHours
        }
        // The overhead value and its label are shown or hidden together, while the hours text is
        // set regardless.
        if (approvalsActionRequiredChildModel.hasOverheadCodes) {
            if (holder.overheadHoursValue != null) {
                holder.overheadHoursValue!!.visibility = View.VISIBLE
            }
            if (holder.overheadHours != null) {
                holder.overheadHours!!.visibility = View.VISIBLE
            }
        } else {
            if (holder.overheadHoursValue != null) {
                holder.overheadHoursValue!!.visibility = View.GONE
            }
            if (holder.overheadHours != null) {
                holder.overheadHours!!.visibility = View.GONE
            }
        }


        // A period is shown only when both ends are present, formatted as "start to end"; if
        // either is empty, the field is cleared.
        if (approvalsActionRequiredChildModel.startDate != "" && approvalsActionRequiredChildModel.endDate != "") {
            if (holder.timesheetPeriodValue != null) {
                holder.timesheetPeriodValue!!.text = dateFormat.format(sdf.parse(approvalsActionRequiredChildModel.startDate)) + " to " + dateFormat.format(sdf.parse(approvalsActionRequiredChildModel.endDate))
            }

        } else {
            holder.timesheetPeriodValue?.text = ""
        }

        when {
            // Known status codes map to localized labels, compared ignoring case. TS_Active and
            // TS_ReActive share one label, and any unknown code is shown raw.
            approvalsActionRequiredChildModel.timesheetStatus.equals("TS_Review", ignoreCase = true) -> if (holder.statusValue != null) {
                holder.statusValue!!.text = context.resources.getString(R.string.statusReview)
            }
            approvalsActionRequiredChildModel.timesheetStatus.equals("TS_Approv", ignoreCase = true) -> if (holder.statusValue != null) {
                holder.statusValue!!.text = context.resources.getString(R.string.approved)
            }
            approvalsActionRequiredChildModel.timesheetStatus.equals("TS_RMApprov", ignoreCase = true) -> if (holder.statusValue != null) {
                holder.statusValue!!.text = context.resources.getString(R.string.rmapproved)
            }
            approvalsActionRequiredChildModel.timesheetStatus.equals("TS_PMApprov", ignoreCase = true) -> if (holder.statusValue != null) {
                holder.statusValue!!.text = context.resources.getString(R.string.pmapproved)
            }
            approvalsActionRequiredChildModel.timesheetStatus.equals("TS_Active", ignoreCase = true) -> if (holder.statusValue != null) {
                holder.statusValue!!.text = context.resources.getString(R.string.inprogress)
            }
            approvalsActionRequiredChildModel.timesheetStatus.equals("TS_Reject", ignoreCase = true) -> if (holder.statusValue != null) {
                holder.statusValue!!.text = context.resources.getString(R.string.rejected)
            }
            approvalsActionRequiredChildModel.timesheetStatus.equals("TS_NotStarted", ignoreCase = true) -> if (holder.statusValue != null) {
                holder.statusValue!!.text = context.resources.getString(R.string.notstarted)
            }
            approvalsActionRequiredChildModel.timesheetStatus.equals("TS_ReSubmit", ignoreCase = true) -> if (holder.statusValue != null) {
                holder.statusValue!!.text = context.resources.getString(R.string.resubmitted)
            }
            approvalsActionRequiredChildModel.timesheetStatus.equals("TS_ReActive", ignoreCase = true) -> if (holder.statusValue != null) {
                holder.statusValue!!.text = context.resources.getString(R.string.inprogress)
            }
            approvalsActionRequiredChildModel.timesheetStatus.equals("TS_ReviewRM", ignoreCase = true) -> if (holder.statusValue != null) {
                holder.statusValue!!.text = context.resources.getString(R.string.under_reviewrm)
            }
            approvalsActionRequiredChildModel.timesheetStatus.equals("TS_ReSubmitRM", ignoreCase = true) -> if (holder.statusValue != null) {
                holder.statusValue!!.text = context.resources.getString(R.string.resubmittedrm)
            }
            else -> if (holder.statusValue != null) {
                holder.statusValue!!.text = approvalsActionRequiredChildModel.timesheetStatus
            }
        }

        // The notes icon is red when notes exist and plain when they don't. For TS_NotStarted the
        // icon is hidden whatever the notes hold.
        if (approvalsActionRequiredChildModel.notes != "" && !"TS_NotStarted".equals(approvalsActionRequiredChildModel.timesheetStatus, ignoreCase = true)) {
            holder.notes!!.visibility = View.VISIBLE
            holder.notes!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notes_red))
        } else if ("TS_NotStarted".equals(approvalsActionRequiredChildModel.timesheetStatus, ignoreCase = true)) {
            holder.notes!!.visibility = View.GONE
        } else {
            holder.notes!!.visibility = View.VISIBLE
            holder.notes!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notes))
        }
        // Order level "-1" or "0", or a status that is not started or still active, hides approve.
        // For example, level "1" with status TS_Active hides both buttons, because the reject
        // branch below only shows reject at level "0".
        if ("-1" == timesheetApprovalOrderLevel || "0" == timesheetApprovalOrderLevel || approvalsActionRequiredChildModel.timesheetStatus.contains("TS_NotStarted") || approvalsActionRequiredChildModel.timesheetStatus.contains("TS_ReActive") || approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Active") || approvalsActionRequiredChildModel.timesheetStatus.contains("TS_ReActive")) {
            holder.approve!!.visibility = View.GONE
            isApproveEnabled = false
            // At level "0" reject stays visible but is enabled only for an approved status:
            // TS_Approv, TS_PMApprov or TS_RMApprov.
            if ("0" == timesheetApprovalOrderLevel) {
                holder.reject!!.visibility = View.VISIBLE
                isRejectEnabled = approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Approv") || approvalsActionRequiredChildModel.timesheetStatus.contains("TS_PMApprov") || approvalsActionRequiredChildModel.timesheetStatus.contains("TS_RMApprov")
            } else {
                holder.reject!!.visibility = View.GONE
                isRejectEnabled = false
            }
        } else if ("1" == timesheetApprovalOrderLevel) {
            holder.approve!!.visibility = View.VISIBLE
            holder.reject!!.visibility = View.VISIBLE
            if (approvingAs.startsWith("PM", ignoreCase = true)) {
                isApproveEnabled = false
                isRejectEnabled = !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Reject")
            }
            if (approvingAs.startsWith("RM", ignoreCase = true)) {
                isRejectEnabled = !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Reject")
                isApproveEnabled = !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Approv") && !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_RMApprov") && !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Reject")
            }
        } else if ("2" == timesheetApprovalOrderLevel) {
            holder.approve!!.visibility = View.VISIBLE
            holder.reject!!.visibility = View.VISIBLE
            // With two-level approval, the PM approves first and the RM can approve only once the
            // status contains TS_PMApprov. For example, RM on TS_Review gets approve disabled and
            // reject enabled; on TS_PMApprov both are enabled.
            if (checkboxTwoLevelApproval) {
                if (approvingAs.startsWith("PM", ignoreCase = true)) {
                    isRejectEnabled = !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Reject")
                    isApproveEnabled = !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Approv") && !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_PMApprov") && !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Reject")
                }
                if (approvingAs.startsWith("RM", ignoreCase = true)) {
                    isRejectEnabled = !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Reject")
                    isApproveEnabled = approvalsActionRequiredChildModel.timesheetStatus.contains("TS_PMApprov")
                }
            } else {
                // Without two-level approval, each role is blocked only by its own approved
                // status, plus TS_Approv and TS_Reject. So a PM on TS_RMApprov can still approve.
                if (approvingAs.startsWith("PM", ignoreCase = true)) {
                    isRejectEnabled = !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Reject")
                    isApproveEnabled = !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Approv") && !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_PMApprov") && !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Reject")
                }
                if (approvingAs.startsWith("RM", ignoreCase = true)) {
                    isRejectEnabled = !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Reject")
                    isApproveEnabled = (!approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Approv") && !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_RMApprov") && !approvalsActionRequiredChildModel.timesheetStatus.contains("TS_Reject"))
                }
            }
        }

        // When rejecting approved timesheets is allowed, this overrides the order-level result for
        // TS_Approv. "All" enables reject. "Week" and "Month" enable it only if the period end is
        // no older than now minus 7 or 30 days, time of day included. With "Week", a period that
        // ended 5 days ago can be rejected and one that ended 8 days ago cannot. Any other value
        // keeps the earlier result.
        if (allowApprovedTSRejection.equals("Y", ignoreCase = true) && approvalsActionRequiredChildModel.timesheetStatus!!.equals("TS_Approv", ignoreCase = true)) {
            if (tsRejectionTimeFrame == "All") {
                isRejectEnabled = true
            } else if (tsRejectionTimeFrame == "Week") {
                val cal = Calendar.getInstance()
                cal.add(Calendar.DAY_OF_MONTH, -7)

                isRejectEnabled = sdf.parse(approvalsActionRequiredChildModel.endDate!!).time >= cal.time.time
            } else if (tsRejectionTimeFrame == "Month") {
                val cal = Calendar.getInstance()
                cal.add(Calendar.DAY_OF_MONTH, -30)

                isRejectEnabled = sdf.parse(approvalsActionRequiredChildModel.endDate!!).time >= cal.time.time
            }
        }

        // Both buttons stay clickable whatever their state. The green or grey background shows the
        // state, and the click handlers below check the flags before calling the listener.
        if (isApproveEnabled) {
            holder.approve!!.setBackgroundResource(R.drawable.button_shape_green)
            holder.approve!!.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            holder.approve!!.setBackgroundResource(R.drawable.button_shape_grey)
            holder.approve!!.setTextColor(ContextCompat.getColor(context, R.color.white))
        }

        if (isRejectEnabled) {
            holder.reject!!.setBackgroundResource(R.drawable.button_shape_green)
            holder.reject!!.setTextColor(ContextCompat.getColor(context, R.color.white))
            // The result is stored on the model so that the reject click reads this row's value
            // rather than the shared field.
            approvalsActionRequiredChildModel.isRejectEnabled = isRejectEnabled
        } else {
            holder.reject!!.setBackgroundResource(R.drawable.button_shape_grey)
            holder.reject!!.setTextColor(ContextCompat.getColor(context, R.color.white))
            approvalsActionRequiredChildModel.isRejectEnabled = isRejectEnabled
        }

        // The position passed to every listener callback is the one at bind time.
        holder.email!!.setOnClickListener { listener.onItemClick(it, position, approvalsActionRequiredChildModel) }
        holder.reject!!.setOnClickListener {
            if (approvalsActionRequiredChildModel.isRejectEnabled) {
                listener.onRejectClick(it, position, approvalsActionRequiredChildModel)
            }

        }
        // This local copy keeps this row's approve result after later binds overwrite
        // isApproveEnabled.
        val rowApproveEnabled = isApproveEnabled
        holder.approve!!.setOnClickListener { if (rowApproveEnabled) {
            listener.onApproveClick(it, position, approvalsActionRequiredChildModel)
        } }
        holder.notes!!.setOnClickListener { listener.onNotesClick(it, position, approvalsActionRequiredChildModel) }
        holder.next!!.setOnClickListener {
            // Rows with empty totalHours show a dismissable error dialog instead of opening the
            // hours detail.
            if (approvalsActionRequiredChildModel.totalHours == "") {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(context.resources.getString(R.string.porject_error)).setCancelable(true).setPositiveButton(R.string.ok
                ) { dialog, id -> dialog.dismiss() }
                val alert = builder.create()
                alert.show()
            } else {
                listener.onHoursClick(it, position, approvalsActionRequiredChildModel)
            }
        }

        // The old listener is removed first, so setting isChecked for this row does not fire the
        // listener left from the holder's previous model and change that model's selection.
        holder.itemSelectionCheckbox!!.setOnCheckedChangeListener(null)

        // if true, your checkbox will be selected, else unselected
        holder.itemSelectionCheckbox!!.isChecked = approvalsActionRequiredChildModel.isSelected

        // Updates checkedItemsList first, then the model's isSelected, and only then notifies the
        // listener, so the callback sees the finished selection.
        holder.itemSelectionCheckbox!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (!checkedItemsList.contains(approvalsActionRequiredChildModel)) {
                    checkedItemsList.add(approvalsActionRequiredChildModel)
                }
            } else {
                if (checkedItemsList.contains(approvalsActionRequiredChildModel)) {
                    checkedItemsList.remove(approvalsActionRequiredChildModel)
                }
            }
            approvalsActionRequiredChildModel.isSelected = isChecked
            listener.onSelectionChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing attachToRoot false leaves it to the RecyclerView to add the row to parent.
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.approval_item_recycle_row_update, parent, false)
        return ApprovalViewHolder(v)
    }

   /**
    * Looks up each child view once per inflated row. A missing id gives null, and a view of
    * another type throws ClassCastException. Bind dereferences approve, reject, notes, email,
    * next, the checkbox and the end-of-list label with !!, so the row layout must contain them.
    */
   class ApprovalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val resourceIdName: TextView? = itemView.findViewById(R.id.resourceidVal) as TextView?
        val timesheetPeriodValue: TextView? = itemView.findViewById(R.id.timesheetperiodval) as TextView?
        val submittedDateValue: TextView? = itemView.findViewById(R.id.submitteddateval) as TextView?
        val statusValue: TextView? = itemView.findViewById(R.id.status) as TextView?
        val projectHoursValue: TextView? = itemView.findViewById(R.id.report_project_hours) as TextView?
        val overheadHoursValue: TextView? = itemView.findViewById(R.id.report_overhead_hours) as TextView?
        val overheadHours: TextView? = itemView.findViewById(R.id.overhead) as TextView?
        val itemSelectionCheckbox: CheckBox? = itemView.findViewById(R.id.swipeSelectionCheckBoxImages) as CheckBox?
        val next: ImageView? = itemView.findViewById(R.id.nextbtn) as ImageView?
        val approve: Button? = itemView.findViewById(R.id.approvebtn) as Button?
        val reject: Button? = itemView.findViewById(R.id.swipeApprovalRejectImages) as Button?
        val email: ImageView? = itemView.findViewById(R.id.mailbtn) as ImageView?
        val notes: ImageView? = itemView.findViewById(R.id.notesbtn) as ImageView?
        val noMoreRecords: TextView? = itemView.findViewById(R.id.no_more_records) as TextView?
    }

    /**
     * Row actions report the tapped view, the bind-time position and the row's model. Approve and
     * reject are called only when enabled for that row, and onHoursClick only when totalHours is
     * not empty.
     */
    interface ApprovalListener {
        fun onNotesClick(view: View?, clickedPos: Int,
                         approvalsChildModel: ActionRequiredGroupByChildModel)

        fun onApproveClick(view: View?, clickedPos: Int,
                           approvalsChildModel: ActionRequiredGroupByChildModel)

        fun onRejectClick(view: View?, clickedPos: Int,
                          approvalsChildModel: ActionRequiredGroupByChildModel)

        fun onHoursClick(view: View?, clickedPos: Int,
                         approvalsChildModel: ActionRequiredGroupByChildModel)

        fun onItemClick(view: View?, clickedPos: Int,
                        approvalsChildModel: ActionRequiredGroupByChildModel)

        /**
         * Called after each checkbox change, once checkedItemsList and the model's isSelected
         * already reflect it.
         */
        fun onSelectionChanged()
    }

}
