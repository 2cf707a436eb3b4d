/*
 * Feeds an expandable list of timesheet approvals: each group is a header from headerList, and its
 * rows are the activity details stored in childList under that header's groupHeading. Group rows
 * show the heading, relabelled by status or trimmed by project according to groupBy, with a plus
 * or minus icon for the expanded state. Each child row turns its activity's period entries into
 * one cell per day between startDate and endDate, hands those cells to a horizontal
 * HoursPeriodsAdapter, and shows the summed pending and overtime hours. The two running totals are
 * adapter fields that buildHoursList fills and getChildView reads straight after, so they only
 * ever hold the row most recently bound. Taps on a row's discussion icon or details text go to the
 * OnApprovalActionListener.
 */
package teammember.adapters

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetActivityDetailsModel
import com.oracle.pgbu.teammember.model.ApprovalsTimesheetHeaderModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.model.HoursModel
import com.oracle.pgbu.teammember.model.PeriodsModels
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Constructor values are kept as given, and the adapter never replaces headerList or childList
 * itself. startDate and endDate must follow the sdf pattern, because every child row with period
 * entries parses them.
 */
@Suppress("UNCHECKED_CAST")
class ApprovalsTimesheetAdapter(
    activity: FragmentActivity,
    private var headerList: List<ApprovalsTimesheetHeaderModel>,
    private var childList: HashMap<String, ArrayList<ApprovalsTimesheetActivityDetailsModel>>,
    private var listener: OnApprovalActionListener,
    private var groupBy: String,
    private var approvingAsValue: String,
    private var startDate: String,
    private var endDate: String
) : BaseExpandableListAdapter() {
    private var context: Context = activity

    private var approvingAs = ""

    /**
     * Pending and overtime sums for a single activity. buildHoursList resets and fills them, and
     * getChildView reads them for the row total, so they are only meaningful right after that
     * call.
     */
    private var totalActivityHours: Double = 0.0
    private var totalOverHeadHours: Double = 0.0
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday as 1 and Saturday
     * as 7.
     */
    private var days = arrayOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
    private val checkedItemsList = ArrayList<ActionRequiredGroupByChildModel>()

    /*
     * Get the application service
     */
    private val appSettingSvc: BaseApplicationSettingService =
        TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService

    /**
     * Parses the period bounds and formats each day for comparison with bucketId. It uses the
     * device's default locale and time zone, and parse throws on text in any other shape.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private var dateFormat : DateFormat = appSettingSvc.dateDisplayFormat!!

    /*
     *get global application service
     */
    private val globalApplicationSettingService: BaseGlobalApplicationSetting
        get() = TeamMemberApplication.getAppFactory().globalApplicationSettingService as BaseGlobalApplicationSetting

    init {
        this.approvingAs = approvingAsValue
    }

    private var checkboxTwoLevelApproval: Boolean = globalApplicationSettingService.checkboxTwoLevelApproval
    private var timesheetApprovalOrderLevel: String = globalApplicationSettingService.timesheetApprovalOrderLevel

    /**
     * Checks if the selected date has hours or not
     */
    fun hasHoursOnDate(hoursList: ArrayList<HoursModel>, calendarDateOfEachDay: String): Boolean {
        // Scans the whole list without stopping at the first hit. buildHoursList passes
        // Date.toString() values and stores the same form as each cell's date, so contains acts as
        // a plain match there; a cell with a null date throws.
        var dateFound = false
        for (hoursModel in hoursList) {

            // if the given date exists in the hours array
            if (calendarDateOfEachDay.contains(hoursModel.date!!)) {
                dateFound = true
            }
        }
        return dateFound
    }

    /**
     * Builds the day by day list of [HoursModel] for the period and sums the activity's hours
     */
    fun buildHoursList(activityPeriodsResponse: ArrayList<PeriodsModels>, periodStartDate: String, periodEndDate: String, activityId: String?): ArrayList<HoursModel> {
        // Walks day by day from periodStartDate to periodEndDate inclusive and, for each day,
        // checks every period entry. Each day ends up with one HoursModel keyed by
        // Date.toString(): an entry matching activityId fills it with pending and overtime counts,
        // and a day with no match keeps a blank placeholder. Example: a three-day period whose
        // only match is on the second day gives three cells, the first and third blank.
        val hoursList = ArrayList<HoursModel>()
        // Resetting here makes the totals cover this activity only; getChildView reads them right
        // after this returns.
        totalActivityHours = 0.0
        totalOverHeadHours = 0.0

        val cal = Calendar.getInstance()
        cal.time = sdf.parse(periodStartDate)!!
        // The end bound is reparsed on each pass. Because cal keeps the time part of
        // periodStartDate on every day, an end whose time is earlier than the start's time drops
        // the last day.
        while (cal.time.time <= sdf.parse(periodEndDate).time) {
            val calendarDateOfEachDay = cal.time

            for (activityPeriodModel in activityPeriodsResponse.indices) {
                // A match needs the formatted day, including the time part carried over from
                // periodStartDate, to equal bucketId exactly, and the entry id to equal activityId
                // ignoring case; a null activityId matches only a null id.
                if ((sdf.format(calendarDateOfEachDay) == activityPeriodsResponse[activityPeriodModel].bucketId) && activityId.equals(activityPeriodsResponse[activityPeriodModel].id, ignoreCase = true)) {
                    if (hoursList.size > 0) {
                        var arrayPosition = 0
                        var found = false

                        for (hrsModel in hoursList.indices) {
                            // Looks for a cell already made for this day, such as a blank
                            // placeholder added by an earlier non-matching entry, so the day is
                            // not listed twice.
                            if (cal.time.toString() == hoursList[hrsModel].date) {
                                found = true
                                arrayPosition = hrsModel
                            }
                        }

                        if (found) {
                            // A second match on the same day overwrites the cell's counts, while
                            // the totals below still add both entries.
                            hoursList[arrayPosition].pendingHours = activityPeriodsResponse[activityPeriodModel].pendingHourCount
                            hoursList[arrayPosition].overTimeHours = activityPeriodsResponse[activityPeriodModel].pendingOverTimeHourCount
                        } else {
                            // The label is the short weekday and day of month, e.g. "Mon 5".
                            hoursList.add(HoursModel(days[cal.get(Calendar.DAY_OF_WEEK) - 1] + " " + cal.get(Calendar.DAY_OF_MONTH),
                                    activityPeriodsResponse[activityPeriodModel].pendingHourCount, activityPeriodsResponse[activityPeriodModel].id,
                                    activityPeriodsResponse[activityPeriodModel].pendingOverTimeHourCount, cal.time.toString()))
                        }
                    } else {
                        hoursList.add(HoursModel(days[cal.get(Calendar.DAY_OF_WEEK) - 1] + " " + cal.get(Calendar.DAY_OF_MONTH),
                                activityPeriodsResponse[activityPeriodModel].pendingHourCount, activityPeriodsResponse[activityPeriodModel].id,
                                activityPeriodsResponse[activityPeriodModel].pendingOverTimeHourCount, cal.time.toString()))
                    }

                    totalActivityHours += if (activityPeriodsResponse[activityPeriodModel].pendingHourCount == null || activityPeriodsResponse[activityPeriodModel].pendingHourCount == "") 0.0 else activityPeriodsResponse[activityPeriodModel].pendingHourCount!!.toDouble()
                    totalOverHeadHours += if (activityPeriodsResponse[activityPeriodModel].pendingOverTimeHourCount == null || activityPeriodsResponse[activityPeriodModel].pendingOverTimeHourCount == "") 0.0 else activityPeriodsResponse[activityPeriodModel].pendingOverTimeHourCount!!.toDouble()
                } else if (hoursList.size > 0) {
                    // A blank cell is added only if none exists for this day yet, since the inner
                    // loop visits each day once per period entry.
                    if (!this.hasHoursOnDate(hoursList, cal.time.toString())) {
                        hoursList.add(HoursModel(days[cal.get(Calendar.DAY_OF_WEEK) - 1] + " " + cal.get(Calendar.DAY_OF_MONTH), "",
                                "", "", cal.time.toString()))
                    }
                } else {
                    // On an empty list the first non-matching entry adds a blank cell; a later
                    // match on that day finds it by date and fills it.
                    hoursList.add(HoursModel(days[cal.get(Calendar.DAY_OF_WEEK) - 1] + " " + cal.get(Calendar.DAY_OF_MONTH), "",
                            "", "",cal.time.toString()))
                }
            }

            // Moves to the next day while keeping the time of day from periodStartDate.
            cal.add(Calendar.DATE, 1)
        }
        return hoursList
    }


    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Throws if childList has no entry for the heading; getChildrenCount returns 0 in that
        // case, so the list does not ask for such children.
        return this.childList[this.headerList[groupPosition].groupHeading]!![childPosition]
    }

    /**
     * Ids are plain positions, which is why hasStableIds returns false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View? {
        var newView = convertView
        val childItem = getChild(groupPosition, childPosition) as ApprovalsTimesheetActivityDetailsModel

        if (newView == null) {
            val infalInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent. A recycled view is reused as it is, so every field below
            // is set again on each bind.
            newView = infalInflater.inflate(R.layout.approvals_mobile_list_child_grid, null)
        }

        val activityName = newView?.findViewById<TextView>(R.id.activityName_child)
        val discussionIconImgView = newView?.findViewById<ImageView>(R.id.discussionIcon)
        val moreDetailsTextView = newView?.findViewById<TextView>(R.id.moreDetails)
        val gridRecyclerView = newView?.findViewById<RecyclerView>(R.id.horizontalGridView)
        val rowTotalTxtView = newView?.findViewById<TextView>(R.id.total_child)

        // A non-empty code gives "code - name"; otherwise the name is shown alone.
        if (childItem.activityCode != "") {
            activityName?.text = childItem.activityCode + " - " + childItem.activityName
        } else {
            activityName?.text = childItem.activityName
        }

        var hoursPeriodList: ArrayList<HoursModel> = ArrayList()
        // Reset so a row with no period entries shows 0.0/0.0 rather than the previous row's
        // totals.
        totalActivityHours = 0.0
        totalOverHeadHours = 0.0

        if (childItem.resourceHoursModel.periodsList.size > 0) {
            hoursPeriodList = buildHoursList(childItem.resourceHoursModel.periodsList, startDate, endDate, childItem.id)
        }
        // A new HoursPeriodsAdapter and layout manager are made on every bind, recycled views
        // included.
        val gridAdapter = HoursPeriodsAdapter(activity = context, periodsList = hoursPeriodList)
        if(gridRecyclerView != null) {
            gridRecyclerView.layoutManager = LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false)
        }
        if(gridRecyclerView != null) {
            gridRecyclerView.adapter = gridAdapter
        }
        gridAdapter.notifyDataSetChanged()

        // INVISIBLE keeps the views' space so rows stay aligned; the click listeners below are set
        // in both cases.
        if (childItem.activityId == "") {
            moreDetailsTextView!!.visibility = View.INVISIBLE
            discussionIconImgView!!.visibility = View.INVISIBLE
        } else {
            moreDetailsTextView!!.visibility = View.VISIBLE
            discussionIconImgView!!.visibility = View.VISIBLE
        }

        // childPosition is the index within this group, not across the whole list.
        discussionIconImgView.setOnClickListener {
            listener.onDiscussionClick(
                    it,
                    childPosition, childItem
            )
        }

        moreDetailsTextView.setOnClickListener {
            listener.onMoreDetailsClick(
                    it,
                    childPosition, childItem
            )
        }

        // Shown as Double strings, e.g. 12.5 pending hours and no overtime gives "12.5/0.0".
        rowTotalTxtView?.text = totalActivityHours.toString() + "/" + totalOverHeadHours.toString()

        return newView!!
    }


    override fun getChildrenCount(groupPosition: Int): Int {
        // Returns 0 when the map is empty or holds no list for this heading.
        return if (this.childList.size > 0 && this.childList[this.headerList[groupPosition].groupHeading] != null) {
            this.childList[this.headerList[groupPosition].groupHeading]!!.size
        } else 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return this.headerList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return this.headerList.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View? {

        // When both ServerVersionInfo checks return false the flag comes from appSettingSvc;
        // otherwise it is the displayProjectId boolean in the version.info preferences, false when
        // unset. It is read again on every group bind.
        val displayProject: Boolean = if(!ServerVersionInfo.isServerVersionAbove22And7() && !ServerVersionInfo.isServerVersionAbove21And12And20())
                appSettingSvc.displayProjectId()
            else
            TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getBoolean("displayProjectId", false)

        val headerTitle = getGroup(groupPosition) as ApprovalsTimesheetHeaderModel
        var newView = convertView
        if (newView == null) {
            val infalInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            newView = infalInflater.inflate(R.layout.list_header, null)
        }
        val listHeaderTxt = newView!!.findViewById<TextView>(R.id.txtListHeading)
        // OR-ing keeps any existing paint flags and leaves them unchanged on a recycled view that
        // already has the underline.
        listHeaderTxt.paintFlags = listHeaderTxt.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // Default text, which the branches below may replace.
        listHeaderTxt.text = headerTitle.groupHeading

        // Status codes match ignoring case and become the timesheet label plus a status label.
        // TS_Active and TS_ReActive share the active label, and any other code shows the raw
        // heading.
        if(groupBy == "ResourceHourStatus"){
            when {
                headerTitle.groupHeading.equals("TS_Review", ignoreCase = true) -> listHeaderTxt.text = context.resources.getString(R.string.label_in_example_timesheets) + " - " +
                        context.resources.getString(R.string.label_pending_approval)
                headerTitle.groupHeading.equals("TS_Approv", ignoreCase = true) -> listHeaderTxt.text = context.resources.getString(R.string.label_in_example_timesheets) + " - " +
                        context.resources.getString(R.string.label_awaiting_approval)
                headerTitle.groupHeading.equals("TS_RMApprov", ignoreCase = true) -> listHeaderTxt.text = context.resources.getString(R.string.label_in_example_timesheets) + " - " +
                        context.resources.getString(R.string.label_rm_approved)
                headerTitle.groupHeading.equals("TS_PMApprov", ignoreCase = true) -> listHeaderTxt.text = context.resources.getString(R.string.label_in_example_timesheets) + " - " +
                        context.resources.getString(R.string.label_pm_approved)
                headerTitle.groupHeading.equals("TS_Active", ignoreCase = true) -> listHeaderTxt.text = context.resources.getString(R.string.label_in_example_timesheets) + " - " +
                        context.resources.getString(R.string.status_active)
                headerTitle.groupHeading.equals("TS_Reject", ignoreCase = true) -> listHeaderTxt.text = context.resources.getString(R.string.label_in_example_timesheets) + " - " +
                        context.resources.getString(R.string.label_rejected)
                headerTitle.groupHeading.equals("TS_NotStarted", ignoreCase = true) -> listHeaderTxt.text = context.resources.getString(R.string.label_in_example_timesheets) + " - " +
                        context.resources.getString(R.string.label_not_started)
                headerTitle.groupHeading.equals("TS_ReSubmit", ignoreCase = true) -> listHeaderTxt.text = context.resources.getString(R.string.label_in_example_timesheets) + " - " +
                        context.resources.getString(R.string.label_resubmitted)
                headerTitle.groupHeading.equals("TS_ReActive", ignoreCase = true) -> listHeaderTxt.text = context.resources.getString(R.string.label_in_example_timesheets) + " - " +
                        context.resources.getString(R.string.status_active)
                headerTitle.groupHeading.equals("TS_ReviewRM", ignoreCase = true) -> listHeaderTxt.text = context.resources.getString(R.string.label_in_example_timesheets) + " - " +
                        context.resources.getString(R.string.label_pending_rm_approval)
                headerTitle.groupHeading.equals("TS_ReSubmitRM", ignoreCase = true) -> listHeaderTxt.text = context.resources.getString(R.string.label_in_example_timesheets) + " - " +
                        context.resources.getString(R.string.label_resubmitted_rm)
                else -> listHeaderTxt.text = headerTitle.groupHeading
            }
        }else if(groupBy == "ProjectName"){
            // Project headings are split on the first " - ". With the project id hidden, "P100 - Bridge"
            // shows "Bridge". A heading with no separator keeps the full text set above.
            val strArray: List<String> = headerTitle.groupHeading!!.split(" - ", limit = 2)
            if(displayProject){
                listHeaderTxt.text = headerTitle.groupHeading
            }else{
                if (strArray.size > 1) {
                    listHeaderTxt.text = strArray[1]
                }
            }
        }else
        {
            listHeaderTxt.text = headerTitle.groupHeading
        }

        val imgPlusExpand = newView.findViewById<ImageView>(R.id.simple_collapsed)
        val imgMinusExpand = newView.findViewById<ImageView>(R.id.simple_expanded)

        //groups should collapsed have '+'
        if (isExpanded) {
            // Both icons are set on every bind because a recycled view may still show the other
            // state.
            imgPlusExpand.visibility = View.GONE
            imgMinusExpand.visibility = View.VISIBLE
        } else {
            imgPlusExpand.visibility = View.VISIBLE
            imgMinusExpand.visibility = View.GONE
        }

        return newView
    }


    override fun hasStableIds(): Boolean {
        return false
    }


    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Callbacks receive the tapped view, the row's index within its group and the row's model;
     * childPosition alone does not identify the group.
     */
    interface OnApprovalActionListener {
        fun onDiscussionClick(view: View, childPosition: Int, childItem: ApprovalsTimesheetActivityDetailsModel)
        fun onMoreDetailsClick(view: View, childPosition: Int, childItem: ApprovalsTimesheetActivityDetailsModel)
    }

}
