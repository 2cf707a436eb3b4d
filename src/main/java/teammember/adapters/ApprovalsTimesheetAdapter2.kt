/*
 * Shows one row per timesheet activity awaiting approval: its label, a horizontal strip of per-day
 * hours handled by HoursPeriodsAdapter, two tappable views reported to the ActivityActionListener,
 * and a pending-hours total. Each bind calls buildHoursList, which walks every day from startDate
 * to endDate and matches periods to that day and activity. The two total fields are shared scratch
 * state: buildHoursList resets and fills them, and the bind reads them afterward, which is why the
 * total text is set last.
 */
package teammember.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetActivityDetailsModel
import com.oracle.pgbu.teammember.model.HoursModel
import com.oracle.pgbu.teammember.model.PeriodsModels
import java.text.SimpleDateFormat
import java.util.Calendar

class ApprovalsTimesheetAdapter2(activity: Context, private var approvalsTimesheetActivityDetailsModel: ArrayList<ApprovalsTimesheetActivityDetailsModel>, private var listener: ActivityActionListener,
                                 private var startDate: String,
                                 private var endDate: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var context: Context = activity
    /**
     * Used both to parse the range bounds and to format each day for comparison with bucketId; it
     * follows the device's default time zone and locale.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Pending hours of the row being bound; overwritten on each bind, so it only ever holds the
     * most recently built row.
     */
    private var totalActivityHours: Double = 0.0
    private var totalOverHeadHours: Double = 0.0
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from 1 for Sunday to 7 for
     * Saturday.
     */
    private var days = arrayOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")


    private fun getItem(position: Int): ApprovalsTimesheetActivityDetailsModel {
        return approvalsTimesheetActivityDetailsModel[position]
    }

    override fun getItemCount(): Int {
        return approvalsTimesheetActivityDetailsModel.size
    }

    interface ActivityActionListener {
        fun onDiscussionClick(view: View, position: Int, selectedItem: ApprovalsTimesheetActivityDetailsModel)
        fun onMoreDetailsClick(view: View, position: Int, selectedItem: ApprovalsTimesheetActivityDetailsModel)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val approvalsTimesheetActivityDetailsModel = getItem(position)

        // A blank code leaves only the name; otherwise code A1 and name Design show as "A1 -
        // Design".
        if (approvalsTimesheetActivityDetailsModel.activityCode != "")
            (holder as ActivityViewHolder).activityIdName?.text = approvalsTimesheetActivityDetailsModel.activityCode + " - " + approvalsTimesheetActivityDetailsModel.activityName
        else
            (holder as ActivityViewHolder).activityIdName?.text = approvalsTimesheetActivityDetailsModel.activityName

        // Reset here too because a row with no periods skips the build and must show 0.0/0.0, not
        // the previous row's totals.
        totalActivityHours = 0.0
        totalOverHeadHours = 0.0
        var hoursList = ArrayList<HoursModel>()

        if (approvalsTimesheetActivityDetailsModel.resourceHoursModel.periodsList.size > 0)
            hoursList = buildHoursList(approvalsTimesheetActivityDetailsModel.resourceHoursModel.periodsList, startDate, endDate, approvalsTimesheetActivityDetailsModel.id)

        val hoursActivitiesAdapter = HoursPeriodsAdapter(context, hoursList)
        holder.activitiesHoursList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        holder.activitiesHoursList?.adapter = hoursActivitiesAdapter
        hoursActivitiesAdapter.notifyDataSetChanged()

        // INVISIBLE keeps the space so rows stay aligned; the else branch matters because a
        // recycled holder may have been hidden.
        if (approvalsTimesheetActivityDetailsModel.activityId == "") {
            holder.moreDetails!!.visibility = View.INVISIBLE
            holder.discussion!!.visibility = View.INVISIBLE
        } else {
            holder.moreDetails!!.visibility = View.VISIBLE
            holder.discussion!!.visibility = View.VISIBLE
        }


        holder.discussion!!.setOnClickListener {
            listener.onDiscussionClick(it, position, approvalsTimesheetActivityDetailsModel)
        }
        holder.moreDetails!!.setOnClickListener {
            listener.onMoreDetailsClick(it, position, approvalsTimesheetActivityDetailsModel)
        }

        // Double concatenation gives text such as 7.5/1.0 for 7.5 regular and 1.0 overtime hours.
        holder.hourText!!.text = "" + totalActivityHours + "/" + totalOverHeadHours
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activities_list_approvals_item, parent, false)
        return ActivityViewHolder(view)
    }

    internal class ActivityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var activityIdName: TextView? = view.findViewById(R.id.activities_list_activity1)
        var discussion: ImageView? = view.findViewById(R.id.discussion1)
        var activitiesHoursList: RecyclerView? = view.findViewById(R.id.activities_hours_list1)
        var moreDetails: TextView? = view.findViewById(R.id.more_details1)
        var hourText: TextView? = view.findViewById(R.id.hour_text1)

    }

    /**
     * Substring test against each entry's date; both sides are Date.toString() values here, so it
     * acts as equality.
     */
    fun containsDate(list: ArrayList<HoursModel>, date: String): Boolean {
        var exists = false
        (0 until list.size).forEach {
            if (date.contains(list[it].date!!))
                exists = true
        }
        return exists
    }

    /**
     * Yields one entry per day in the inclusive range when periodsList is non-empty, e.g. an end
     * six days after the start gives seven; with an empty list it yields none.
     */
    fun buildHoursList(periodsList: ArrayList<PeriodsModels>, startDate: String, endDate: String, id: String?): ArrayList<HoursModel> {
        totalActivityHours = 0.0
        totalOverHeadHours = 0.0
        val itemsList = ArrayList<HoursModel>()

        val myStartCal = Calendar.getInstance()
        myStartCal.time = sdf.parse(startDate)!!
        // Compared in milliseconds, with startDate's time of day carried forward, so the last day
        // counts only if that time is not after endDate's.
        while (myStartCal.time.time <= sdf.parse(endDate).time) {

            val date = myStartCal.time // gets the date
            (0 until periodsList.size).forEach {
                // A match needs bucketId equal to the day formatted with sdf, time included, and
                // the same id ignoring case.
                if (sdf.format(date) == periodsList[it].bucketId && id.equals(periodsList[it].id, true)) {
                    if (itemsList.size > 0) {
                        var isContains = false
                        var containsPosition = 0
                        (0 until itemsList.size).forEach {
                            if (myStartCal.time.toString() == itemsList[it].date) {
                                isContains = true
                                containsPosition = it
                            }
                        }
                        // Updating in place keeps one entry per day: hours replace a placeholder's
                        // blanks, but its label and empty id stay, and a later match on the same
                        // day overwrites the earlier hours.
                        if (isContains) {
                            itemsList[containsPosition].pendingHours = periodsList[it].pendingHourCount
                            itemsList[containsPosition].overTimeHours = periodsList[it].pendingOverTimeHourCount
                        } else
                            itemsList.add(HoursModel(days[myStartCal.get(Calendar.DAY_OF_WEEK) - 1] + " " + myStartCal.get(Calendar.DAY_OF_MONTH), periodsList[it].pendingHourCount, periodsList[it].id, periodsList[it].pendingOverTimeHourCount, myStartCal.time.toString()))
                    } else
                        itemsList.add(HoursModel(days[myStartCal.get(Calendar.DAY_OF_WEEK) - 1] + " " + myStartCal.get(Calendar.DAY_OF_MONTH), periodsList[it].pendingHourCount, periodsList[it].id, periodsList[it].pendingOverTimeHourCount, myStartCal.time.toString()))

                    // Empty counts are skipped, others must parse as numbers; every match is
                    // added, so a day's overwritten hours still count in the totals.
                    if (periodsList[it].pendingHourCount != "")
                        totalActivityHours += periodsList[it].pendingHourCount!!.toDouble()

                    if (periodsList[it].pendingOverTimeHourCount != "")
                        totalOverHeadHours += periodsList[it].pendingOverTimeHourCount!!.toDouble()

                } else {
                    // A non-matching period adds a blank entry only if the day has none yet,
                    // whatever the number of periods.
                    if (itemsList.size > 0) {
                        if (!containsDate(itemsList, myStartCal.time.toString()))
                            itemsList.add(HoursModel(days[myStartCal.get(Calendar.DAY_OF_WEEK) - 1] + " " + myStartCal.get(Calendar.DAY_OF_MONTH), "", "", "", myStartCal.time.toString()))
                    } else
                        itemsList.add(HoursModel(days[myStartCal.get(Calendar.DAY_OF_WEEK) - 1] + " " + myStartCal.get(Calendar.DAY_OF_MONTH), "", "", "", myStartCal.time.toString()))

                }
            }

            myStartCal.add(Calendar.DATE, 1)
        }
        return itemsList
    }
}
