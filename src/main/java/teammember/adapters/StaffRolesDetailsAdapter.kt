/*
 * Fills a RecyclerView with one row per staff role assignment task, showing activity, WBS,
 * localized status, dates, role, proficiency and, for role assignments, rate lines behind a
 * show-more toggle. Each bind decides again whether dates include time, reading a shared
 * preference on newer servers and the application setting service on older ones. The rate text
 * depends on the server version and the configured time unit. Ticking a row's checkbox adds its
 * task to checkedItemsList and marks the activity dirty, and the activity reads that list through
 * getCheckedItemsList. Every bind also asks the activity to rebuild its options menu.
 */
package teammember.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.activities.StaffRolesActivityDetails
import com.oracle.pgbu.teammember.model.ApplicationFactory
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.model.StaffRoleAssignmentTask
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.ServerVersionInfo

import java.text.DateFormat
import java.text.SimpleDateFormat

class StaffRolesDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the ticked tasks independently of the row views, so a recycled row can restore its
     * checkbox from here. contains and remove rely on StaffRoleAssignmentTask equality.
     */
    private var checkedItemsList: ArrayList<StaffRoleAssignmentTask> = ArrayList()
    private var staffRolesDetailsList: ArrayList<StaffRoleAssignmentTask>
    private val context: StaffRolesActivityDetails
    /**
     * Set from the setting service at construction, then overwritten on every bind with the value
     * that bind used.
     */
    private var showtime: Boolean = false
    /**
     * Compared against "RoleAssignment" in onBindViewHolder. Only that exact value shows the rate
     * lines and the show-more icon.
     */
    private val pricePerUnit: String

    constructor(
        context: StaffRolesActivityDetails,
        staffRolesDetailsList: ArrayList<StaffRoleAssignmentTask>,
        pricePerUnit: String
    ) : super() {
        this.context = context
        this.staffRolesDetailsList = staffRolesDetailsList
        this.pricePerUnit = pricePerUnit
        // getApplicationSettingService force-unwraps the factory, so constructing the adapter
        // throws if TeamMemberApplication has no factory yet.
        this.showtime = getApplicationSettingService().displayTime()
    }


    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    private fun getItem(i: Int): StaffRoleAssignmentTask {
        return staffRolesDetailsList[i]
    }


    /**
     * The result may be null; the two service getters below unwrap it with !! and throw in that
     * case.
     */
    fun getApplicationFactory(): ApplicationFactory? {
        return TeamMemberApplication.getAppFactory()
    }


    /**
     * The cast throws ClassCastException if the factory returns a service of a different class.
     */
    protected fun getApplicationSettingService(): BaseApplicationSettingService {
        return getApplicationFactory()!!.getApplicationSettingsService() as BaseApplicationSettingService
    }


    /**
     * Returns the live list, not a copy. Later ticks show up in it, and changes made by the caller
     * change the checkbox state on the next bind.
     */
    fun getCheckedItemsList(): ArrayList<StaffRoleAssignmentTask> {
        return checkedItemsList
    }



    /**
     * Only the two known codes are replaced with string resources. Any other value is returned as
     * given.
     */
    fun localizeStatus(status: String): String {
        var status = status
        if (status == "NOT_STARTED") {
            status = context.getResources().getString(R.string.status_notStarted)
        } else if (status == "IN_PROGRESS") {
            status = context.getResources().getString(R.string.status_in_progress)
        }
        return status

    }



    /**
     * Same unwrap and cast rules as getApplicationSettingService.
     */
    protected fun getGlobalApplicationSettingService(): BaseGlobalApplicationSetting {
        return getApplicationFactory()!!.getGlobalApplicationSettingService() as BaseGlobalApplicationSetting
    }

    override fun getItemCount(): Int {
        return staffRolesDetailsList.size
    }

    /**
     * RecyclerView calls this for each row as it scrolls into view or is recycled, so everything
     * set here must overwrite what a previous task left on the same views.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val showTime: Boolean
        // For servers matching either version check, the flag comes from the "displayTime" entry
        // of the "version.info" shared preferences, defaulting to false when absent. Other servers
        // ask the setting service. Reading it on every bind means a changed preference affects
        // rows bound later.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            showTime = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getBoolean("displayTime", false)
        } else {
            showTime = getApplicationSettingService().displayTime()
        }
        showtime = showTime

        val formatter: DateFormat?

        if (showTime) {
            // A new formatter is built per bind from the pattern CommonUtilities returns, so a
            // pattern change applies to the next bound row.
            formatter = SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
        } else {
            formatter = SimpleDateFormat(CommonUtilities.getDateFormatString())
        }
        val staffRoleAssignment = getItem(position)
        val detailsViewHolder = holder as DetailsViewHolder
        detailsViewHolder.getActivityId()?.setText(staffRoleAssignment.getActivityName())
        detailsViewHolder.getWbsName()?.setText(staffRoleAssignment.getWbsName())
        detailsViewHolder.getStatus()?.setText(localizeStatus(staffRoleAssignment.getActivityStatus()))
        // Each date line is a localized label, a space, then the formatted date.
        detailsViewHolder.getStartDate()?.setText(context.getResources().getString(R.string.detail_start) + " " + formatter.format(staffRoleAssignment.getStartDate()))
        detailsViewHolder.getFinishDate()?.setText(context.getResources().getString(R.string.label_finish_date) + " " + formatter.format(staffRoleAssignment.getFinishDate()))
        detailsViewHolder.getRole()?.setText(context.getResources().getString(R.string.label_Role) + " " + staffRoleAssignment.getRoleName())
        detailsViewHolder.getTaskProficiency()?.setText(context.getResources().getString(R.string.assignment_detail_task_proficiency) + " " + staffRoleAssignment.getProficiency())

        if (ServerVersionInfo.isServerVersionAbove21And11()) {
            // The time unit string selects the rate layout below; hourChar and dayChar are the
            // unit symbols taken from the global settings.
            val timeunit = (TeamMemberApplication.getAppFactory().getApplicationSettingsService() as BaseApplicationSettingService).getTimeUnit()
            val hourChar = getGlobalApplicationSettingService().getHourChar()
            val dayChar = getGlobalApplicationSettingService().getDayChar()
            if (timeunit == "HoursMinutes") {
                val pricePerHour: Int
                // In "HoursMinutes" mode the units per time are scaled by the hours-to-days
                // factor. For example, units 1 with factor 8 shows 8, then hourChar, "/", dayChar.
                // A factor of 0 leaves the units unscaled.
                if (staffRoleAssignment.getHoursToDaysFactor() != 0) {
                    pricePerHour = staffRoleAssignment.getUnitsPerTime() * staffRoleAssignment.getHoursToDaysFactor()
                } else {
                    pricePerHour = staffRoleAssignment.getUnitsPerTime()
                }
                detailsViewHolder.getPricePerUnit()?.setText(context.getResources().getString(R.string.detail_header) + " " + pricePerHour + hourChar + "/" + dayChar)
                detailsViewHolder.getUnitPerTime()?.setText(context.getResources().getString(R.string.label_rate_per_unit) + " $" + staffRoleAssignment.getPricePerUnit() + "/" + hourChar)
            } else if (timeunit == "DaysHours") {
                detailsViewHolder.getPricePerUnit()?.setText(context.getResources().getString(R.string.detail_header) + " " + staffRoleAssignment.getUnitsPerTime() + hourChar + "/" + dayChar)
                detailsViewHolder.getUnitPerTime()?.setText(context.getResources().getString(R.string.label_rate_per_unit) + " $" + staffRoleAssignment.getPricePerUnit() + "/" + hourChar)
            }
        } else {
            // Servers failing the version check use the hour and day string resources instead of
            // the configured symbols.
            detailsViewHolder.getPricePerUnit()?.setText(context.getResources().getString(R.string.detail_header) + " " + staffRoleAssignment.getUnitsPerTime() + context.getResources().getString(R.string.hour) + "/" + context.getResources().getString(R.string.day))
            detailsViewHolder.getUnitPerTime()?.setText(context.getResources().getString(R.string.label_rate_per_unit) + " $" + staffRoleAssignment.getPricePerUnit() + "/" + context.getResources().getString(R.string.hour))
        }

        // The !! calls throw if the row layout lacks either rate text view.
        if (pricePerUnit.equals("RoleAssignment")) {
            detailsViewHolder.getShowMoreIcon().setVisibility(View.VISIBLE)
            detailsViewHolder.getPricePerUnit()!!.setVisibility(View.VISIBLE)
            detailsViewHolder.getUnitPerTime()!!.setVisibility(View.VISIBLE)
        } else {
            detailsViewHolder.getShowMoreIcon().setVisibility(View.GONE)
            detailsViewHolder.getPricePerUnit()!!.setVisibility(View.GONE)
            detailsViewHolder.getUnitPerTime()!!.setVisibility(View.GONE)
        }

        // The listener is replaced on each bind so it toggles this holder's own see-more section.
        // isShown is true only while the section and all its ancestors are visible.
        detailsViewHolder.getShowMoreIcon().setOnClickListener {
            if (detailsViewHolder.getSeeMoreLayout().isShown()) {
                detailsViewHolder.getSeeMoreLayout().setVisibility(View.GONE)
            } else {
                detailsViewHolder.getSeeMoreLayout().setVisibility(View.VISIBLE)
            }
        }

        val checkboxAssignTask: CheckBox? = detailsViewHolder.getActivityCheckboxAssignTask()
        // Clearing the listener first matters: setChecked on a recycled row would otherwise fire
        // the previous listener, which captured a different task and would add or remove that
        // task.
        checkboxAssignTask!!.setOnCheckedChangeListener(null)
        checkboxAssignTask.setChecked(checkedItemsList.contains(staffRoleAssignment))
        checkboxAssignTask.setOnCheckedChangeListener{ compoundButton, checked ->
            context.markActivityDirty()
            // The contains checks keep the list free of duplicates; remove deletes the first equal
            // element.
            if (checked) {
                if (!checkedItemsList.contains(staffRoleAssignment)) {
                    checkedItemsList.add(staffRoleAssignment)
                }
            } else {
                if (checkedItemsList.contains(staffRoleAssignment)) {
                    checkedItemsList.remove(staffRoleAssignment)
                }
            }
        }
        // Runs on every bind, not on checkbox changes, so the activity's menu is rebuilt as rows
        // are bound.
        context.invalidateOptionsMenu()
    }


    /**
     * attachToRoot is false because RecyclerView attaches the row itself; parent is passed so the
     * layout parameters from the row layout apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.row_staff_roles_details, parent, false)
        return DetailsViewHolder(root)
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    class DetailsViewHolder : RecyclerView.ViewHolder {
        private val txtActivityId: TextView?
        private val txtWbsName: TextView?
        private val txtStatus: TextView?
        private val txtStartDate: TextView?
        private val txtFinishDate: TextView?
        private val txtRole: TextView?
        private val txtTaskProficiency: TextView?
        private val txtPricePerUnit: TextView?
        private val txtUnitPerTime: TextView?
        private val showMoreIcon: View
        /**
         * Declared nullable, but onBindViewHolder force-unwraps it, so the row layout must contain
         * the checkbox.
         */
        private val activityCheckboxAssignTask: CheckBox?
        private val seeMoreLayout: View

        fun getActivityCheckboxAssignTask(): CheckBox? {
            return activityCheckboxAssignTask
        }

        fun getSeeMoreLayout(): View {
            return seeMoreLayout
        }

        fun getShowMoreIcon(): View {
            return showMoreIcon
        }

        constructor(itemView: View) : super(itemView) {
            txtActivityId = itemView.findViewById(R.id.txt_activity_id) as TextView?
            txtWbsName = itemView.findViewById(R.id.txt_wbs_name) as TextView?
            txtStatus = itemView.findViewById(R.id.txt_status) as TextView?
            txtStartDate = itemView.findViewById(R.id.txt_start_date_no_icon) as TextView?
            txtFinishDate = itemView.findViewById(R.id.txt_finish_date) as TextView?
            txtRole = itemView.findViewById(R.id.txt_Role) as TextView?
            txtTaskProficiency = itemView.findViewById(R.id.txt_task_proficiency)
            txtPricePerUnit = itemView.findViewById(R.id.txtPricePerUnit)
            txtUnitPerTime = itemView.findViewById(R.id.txt_unit_per_time)
            activityCheckboxAssignTask= itemView.findViewById<CheckBox>(R.id.activity_checkbox_assign_task)
            // The cast to non-null View throws while the holder is being built if the layout lacks
            // show_more_icon or see_more_layout.
            showMoreIcon = itemView.findViewById<View>(R.id.show_more_icon) as View
            seeMoreLayout = itemView.findViewById<View>(R.id.see_more_layout) as View

        }

        fun getActivityId(): TextView? {
            return txtActivityId
        }

        fun getFinishDate(): TextView? {
            return txtFinishDate
        }

        /**
         * This view, id txtPricePerUnit, receives the units-per-time text in onBindViewHolder,
         * while getUnitPerTime's view receives the price rate text.
         */
        fun getPricePerUnit(): TextView? {
            return txtPricePerUnit
        }

        fun getRole(): TextView? {
            return txtRole
        }

        fun getStartDate(): TextView? {
            return txtStartDate
        }

        fun getStatus(): TextView? {
            return txtStatus
        }

        fun getTaskProficiency(): TextView? {
            return txtTaskProficiency
        }

        fun getUnitPerTime(): TextView? {
            return txtUnitPerTime
        }

        fun getWbsName(): TextView? {
            return txtWbsName
        }

    }
}
