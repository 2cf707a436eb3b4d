/*
 * Shows one row per HoursModel in a RecyclerView, with the day name and an hours text.
 * onCreateViewHolder inflates the row and wraps it in a PeriodViewHolder, which finds its two
 * TextViews once. onBindViewHolder then fills them from the list entry at that position.
 */
package teammember.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.model.HoursModel
import com.oracle.pgbu.teammember.utils.CommonUtilities
import java.text.SimpleDateFormat

/**
 * Adapter displaying each day with its pending and overtime hours
 */
class HoursPeriodsAdapter(activity: Context, private var periodsList: ArrayList<HoursModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    private var context = activity
    /**
     * These values are read once, when the adapter is constructed, so later changes to the format
     * or approval settings are not picked up by this instance.
     */
    private var dateFormat = SimpleDateFormat(CommonUtilities.getDateFormatString())
    private var checkboxTwoLevelApproval: Boolean = getGlobalApplicationSettingService().checkboxTwoLevelApproval
    private var timesheetApprovalOrderLevel: String = getGlobalApplicationSettingService().timesheetApprovalOrderLevel

    /**
     * Throws ClassCastException if the service is another type, and NullPointerException through
     * !! if it is null.
     */
    private fun getGlobalApplicationSettingService():  BaseGlobalApplicationSetting {
        return (TeamMemberApplication.getApplicationFactory().globalApplicationSettingService as BaseGlobalApplicationSetting?)!!
    }

    /**
     * An index outside the list throws from the list itself.
     */
    private fun getItem(position: Int): HoursModel {
        return periodsList[position]
    }

    override fun getItemCount(): Int {
        return periodsList.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates PeriodViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        val periodsHolder = holder as PeriodViewHolder

        val textViewDayOfWeek = periodsHolder.getDayOfWeek()
        textViewDayOfWeek?.text = item.dayName

        // Hours appear only when both values are non-empty, as "pending/overtime", for example
        // "8/2". Otherwise the hours text is cleared.
        if(item.pendingHours !="" && item.overTimeHours!="") {
            val textViewHours = periodsHolder.getHours()
            textViewHours?.text = item.pendingHours + "/" + item.overTimeHours
        } else {
            // Clearing the text stops a recycled row from showing the hours of the item it
            // displayed before.
            periodsHolder.getHours()?.text = ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params, and leaves attaching the row to the RecyclerView.
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.hours_periods_item, parent, false)
        return PeriodViewHolder(v)
    }

    /**
     * ViewHolder to hold for Days and Hours
     */
    class PeriodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are looked up once per holder and may be null, in which case binding that
         * view does nothing.
         */
        private val dayText: TextView?      = itemView.findViewById(R.id.textDayOfWeek) as TextView?
        private val hourText    : TextView?      = itemView.findViewById(R.id.txtPendingHours) as TextView?

        fun getDayOfWeek(): TextView? {
            return dayText
        }

        fun getHours(): TextView? {
            return hourText
        }

    }

}
