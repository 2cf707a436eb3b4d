/*
 * Lists a timesheet's staff role assignments with activity, WBS, status, dates, role and
 * proficiency, plus optional units-per-time and price lines, and tracks which rows the user
 * checks. Each bind rereads the time display setting to choose the date format, builds unit text
 * by server version and time-unit setting, and restores the row's checkbox from checkedItemsList.
 * The host TimeSheetStaffRolesDetailsActivity is marked dirty on every checkbox change and has its
 * options menu invalidated after every bind. It reads the selection through getCheckedItems.
 * Because checkedItemsList lives in the adapter, selection survives view recycling.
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
import com.oracle.pgbu.teammember.activities.TimeSheetStaffRolesDetailsActivity
import com.oracle.pgbu.teammember.model.ApplicationFactory
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.model.TSStaffRoleAssignment
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.ServerVersionInfo

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * pricePerUnit is used as a mode string: only the value "RoleAssignment" shows the price and unit
 * lines.
 */
class StaffRoleAssignmentAdapter(private var context: TimeSheetStaffRolesDetailsActivity, private var staffRolesDetailsList: ArrayList<TSStaffRoleAssignment>,private var pricePerUnit : String) : RecyclerView.Adapter<StaffRoleAssignmentAdapter.StaffRoleViewHolder>() {
    class StaffRoleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtActivityId: TextView? = itemView.findViewById(R.id.activity_id)
        val txtWbsName: TextView? = itemView.findViewById(R.id.txt_wbs_name)
        val txtStatus: TextView? = itemView.findViewById(R.id.status)
        val txtStartDate: TextView? = itemView.findViewById(R.id.start_date)
        val txtFinishDate: TextView? = itemView.findViewById(R.id.finish_date)
        val txtRole: TextView? = itemView.findViewById(R.id.role_name)
        val txtTaskProficiency: TextView? = itemView.findViewById(R.id.activity_proficiency)
        val txtPricePerUnit: TextView? = itemView.findViewById(R.id.price_per_unit)
        val txtUnitPerTime: TextView? = itemView.findViewById(R.id.unit_per_time)
        val activityCheckboxAssignTask: CheckBox? = itemView.findViewById(R.id.activity_checkbox_assign_task)
        val showMoreIcon : View = itemView.findViewById(R.id.show_more)
        val seeMoreLayout : View = itemView.findViewById(R.id.see_more_layout)
    }
    /**
     * Returned by reference from getCheckedItems, so callers see later changes; contains and
     * remove depend on TSStaffRoleAssignment equality.
     */
    private val checkedItemsList = ArrayList<TSStaffRoleAssignment>()

    /**
     * Set from the settings service at construction and overwritten at the start of every
     * onBindViewHolder.
     */
    private var showtime: Boolean = this.getBaseApplicationSettingService().displayTime()

    private fun getItem(position: Int): TSStaffRoleAssignment {
        return staffRolesDetailsList[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaffRoleViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.timesheet_staff_roles_item, parent, false)
        return StaffRoleViewHolder(view)
    }
    /**
     * Looked up anew on each access; the !! in the getters below throws if the factory is null.
     */
    val applicationFactory: ApplicationFactory?
        get() = TeamMemberApplication.getApplicationFactory()
    protected fun getBaseApplicationSettingService(): BaseApplicationSettingService {
        return this.applicationFactory!!.getApplicationSettingsService() as BaseApplicationSettingService
    }
    fun getCheckedItems(): ArrayList<TSStaffRoleAssignment> {
        return checkedItemsList
    }
    /**
     * Only the two known codes are localized; any other value, such as "COMPLETED", is shown as
     * given.
     */
    fun getStatusText(status: String): String {
        var statusText = status
        if (status == "NOT_STARTED") {
            statusText = this.context.getResources().getString(R.string.status_notStarted)
        } else if (status == "IN_PROGRESS") {
            statusText = this.context.getResources().getString(R.string.status_in_progress)
        }
        return statusText
    }

    /**
     * Resolved and cast on every access; a service of another type throws ClassCastException.
     */
    protected val globalApplicationSettingService : BaseGlobalApplicationSetting

        get() {
            return this.applicationFactory!!.getGlobalApplicationSettingService() as BaseGlobalApplicationSetting
        }
    override fun getItemCount(): Int {
        return staffRolesDetailsList.size
    }

    override fun onBindViewHolder(holder: StaffRoleViewHolder, position: Int) {

        // Newer servers keep the display settings in the version preferences
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            val sharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences(
                "version.info", Context.MODE_PRIVATE
            )
            // Defaults to false, so dates show without time until the key is stored.
            this.showtime = sharedPreferences.getBoolean(
                "displayTime",
                false
            )
        } else {
            this.showtime = this.getBaseApplicationSettingService().displayTime()
        }

        // Built per bind, so a settings change shows up the next time a row binds.
        val format = if (this.showtime) SimpleDateFormat(CommonUtilities.getDateTimeFormatString()) else SimpleDateFormat(CommonUtilities.getDateFormatString())
        val item = getItem(position)
        holder.txtActivityId?.text = item.activityName
        holder.txtWbsName?.text = item.wbsName
        holder.txtStatus?.text =  getStatusText(item.activityStatus)
        holder.txtStartDate?.text = context.getResources().getString(R.string.start_date_label) + " " + format.format(item.startDate)
        holder.txtFinishDate?.text = context.getResources().getString(R.string.finish_date_label) + " " + format.format(item.finishDate)
        holder.txtRole?.text = context.getResources().getString(R.string.role) + " " + item.roleName
        holder.txtTaskProficiency?.text = context.getResources().getString(R.string.proficiency) + " " + item.proficiency

        // Newer servers take the hour and day marks from global settings; older ones use fixed
        // string resources.
        if (ServerVersionInfo.isServerVersionAbove21And11()) {
            val timeUnit = (TeamMemberApplication.getApplicationFactory().applicationSettingsService as BaseApplicationSettingService).getTimeUnit()
            val hourUnit = globalApplicationSettingService.hourChar
            val dayUnit = globalApplicationSettingService.dayChar

            if (timeUnit == "HoursMinutes") {
                // A factor of 0 means no conversion; with factor 8 and unitsPerTime 1, the text
                // shows 8 followed by the hour mark, "/", and the day mark.
                val unitsPerDayAsHours = if (item.hoursToDaysFactor != 0) {
                    item.hoursToDaysFactor * item.unitsPerTime
                } else {
                    item.unitsPerTime
                }
                holder.txtPricePerUnit?.text =
                    context.getResources().getString(R.string.units_per_time) + " " + unitsPerDayAsHours + hourUnit + "/" + dayUnit
                holder.txtUnitPerTime?.text =
                    context.getResources().getString(R.string.price_per_unit) + " $" + item.pricePerUnit + "/" + hourUnit
            } else if (timeUnit == "DaysHours") {
                holder.txtPricePerUnit?.text =
                    context.getResources().getString(R.string.units_per_time) + " " + item.unitsPerTime + hourUnit + "/" + dayUnit
                holder.txtUnitPerTime?.text =
                    context.getResources().getString(R.string.price_per_unit) + " $" + item.pricePerUnit + "/" + hourUnit
            }
        } else {
            holder.txtPricePerUnit?.text =
                context.getResources().getString(R.string.units_per_time) + " " + item.unitsPerTime + context.getResources().getString(
                    R.string.server_unit_hour
                ) + "/" + context.getResources().getString(R.string.server_unit_day)
            holder.txtUnitPerTime?.text =
                context.getResources().getString(R.string.price_per_unit) + " $" + item.pricePerUnit + "/" + context.getResources().getString(
                    R.string.server_unit_hour
                )
        }
        // The !! means the layout must contain both unit views; any mode other than
        // "RoleAssignment" hides them and the show-more icon.
        if (this.pricePerUnit != null && "RoleAssignment".equals(
                this.pricePerUnit
            )
        ) {
            holder.showMoreIcon.setVisibility(View.VISIBLE)
            holder.txtPricePerUnit!!.visibility = View.VISIBLE
            holder.txtUnitPerTime!!.visibility = View.VISIBLE
        } else {
            holder.showMoreIcon.setVisibility(View.GONE)
            holder.txtPricePerUnit!!.setVisibility(View.GONE)
            holder.txtUnitPerTime!!.setVisibility(View.GONE)
        }

        holder.showMoreIcon.setOnClickListener {
            // isShown is also false when an ancestor is hidden, so the toggle then always expands.
            if (holder.seeMoreLayout.isShown) {
                holder.seeMoreLayout.setVisibility(View.GONE)
            } else {
                holder.seeMoreLayout.setVisibility(View.VISIBLE)
            }
        }

        // Removing the listener first stops the isChecked reset below from firing the previous
        // item's listener, which would mark the activity dirty and edit the list for the wrong
        // row.
        holder.activityCheckboxAssignTask!!.setOnCheckedChangeListener(null)
        holder.activityCheckboxAssignTask.isChecked = checkedItemsList.contains(item)
        // The contains checks keep the list free of duplicates; every user toggle marks the
        // activity dirty, even when membership is unchanged.
        holder.activityCheckboxAssignTask.setOnCheckedChangeListener { buttonView, isChecked ->
            context.markActivityDirty()
            if (isChecked) {
                if (!checkedItemsList.contains(item)) {
                    checkedItemsList.add(item)
                }
            } else {
                if (checkedItemsList.contains(item)) {
                    checkedItemsList.remove(item)
                }
            }
        }
        // Runs after every row bind, so the host rebuilds its options menu each time.
        context.invalidateOptionsMenu()
    }
}
