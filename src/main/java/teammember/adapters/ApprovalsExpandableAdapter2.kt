/*
 * Shows approval requests in an expandable list: each group is a project header, and its rows come
 * from a map keyed by the header's id, a hyphen and its name. getGroupView and getChildView
 * inflate a layout only when no recycled view is passed, then refill every field on each call, so
 * a reused view keeps no text from its previous row. Both read whether project and activity ids
 * are shown, from saved preferences on newer servers and from the settings service otherwise. Row
 * buttons forward the tapped item and its child position to the ItemActionListener, and each row
 * hosts a nested list of updates.
 */
package teammember.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ApplicationFactory
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.FeatureManager
import com.oracle.pgbu.teammember.model.ProjectHeaderModel
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager
import com.oracle.pgbu.teammember.utils.ServerVersionInfo

/**
 * selectedSpinnerType decides how group headers show the id; the order of headerList fixes group
 * positions, and each header needs a matching key in childList.
 */
class ApprovalsExpandableAdapter2(activity: FragmentActivity, private var headerList: List<ProjectHeaderModel>, private var childList: HashMap<String, ArrayList<com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel>>, private
var rejectedListener : ItemActionListener, private var selectedSpinnerType : String) : BaseExpandableListAdapter() {

    private var context : Context = activity
    /**
     * Fetched once when the adapter is built; it is read only when neither server version check
     * passes.
     */
    private val appSettingSvc: BaseApplicationSettingService =  TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService
    /**
     * One listener instance is shared by every nested list, so removing and re-adding it on each
     * bind never stacks copies.
     */
    private val sharedTouchListener: RecyclerView.OnItemTouchListener = TouchListener()

    /**
     * Looked up through the application factory on each read rather than cached.
     */
    private val featureManager: FeatureManager
        get() = applicationFactory.featureManager
    protected val applicationFactory: ApplicationFactory
        get() = TeamMemberApplication.getAppFactory()

    override fun getChild(groupPosition: Int, childPosititon: Int): Any {
        // Builds the map key from the header, e.g. id "P1" and name "Alpha" give "P1-Alpha"; a
        // header with no entry makes !! throw NullPointerException, and a position past the list
        // size throws IndexOutOfBoundsException.
        return this.childList[this.headerList[groupPosition].id + "-" + headerList[groupPosition].name]!!.get(childPosititon)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids are plain positions and hasStableIds reports false, so a row cannot be tracked
        // across data changes.
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val childItem = getChild(
            groupPosition,
            childPosition
        ) as com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
        var convertView = convertView

        if (convertView == null) {
            val infalInflater =
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with no parent means the root view's layout attributes are not turned into
            // layout params here.
            convertView = infalInflater.inflate(R.layout.reject_expandable_row, null)
        }
        val statusicon: ImageView? = convertView?.findViewById(R.id.status_icon) as ImageView?
        val activityName: TextView? = (convertView?.findViewById(R.id.activityName) as TextView?)
        val projectName: TextView? = (convertView?.findViewById(R.id.projectName) as TextView?)
        val wbsNameOrTeam: TextView? = (convertView?.findViewById(R.id.wbsNameOrTeam) as TextView?)
        val addedBy: TextView? = (convertView?.findViewById(R.id.addedBy) as TextView?)
        val rejectBtn: View? = convertView?.findViewById(R.id.rejectBtn)
        val infoBtn: View? = convertView?.findViewById(R.id.infoBtn)
        val commentBtn: View? = convertView?.findViewById(R.id.commentBtn)
        val attachmentBtn: View? = convertView?.findViewById(R.id.attachmentBtn)
        val updates_list_view: RecyclerView? = convertView?.findViewById(R.id.updates_list_view) as RecyclerView?
        val showAll = convertView?.findViewById(R.id.showall) as TextView?
        val showBellIconSeperator = convertView?.findViewById(R.id.showBellIconSeperator) as TextView?

        // Only the last row of the last group shows the separator line.
        if (groupPosition == (getGroupCount() - 1) && isLastChild) {
            showBellIconSeperator!!.setVisibility(View.VISIBLE)
        } else {
            showBellIconSeperator!!.setVisibility(View.GONE)
        }

        var displayAcId = false;
        var displayPjId = false;

        // On servers passing either version check the flags come from the "version.info"
        // preferences, defaulting to false when unset; other servers ask the settings service.
        if(ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()){
            displayAcId = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getBoolean("displayActivityId", false);
            displayPjId = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getBoolean("displayProjectId", false);
        } else {
            displayAcId = appSettingSvc.displayActivityId();
            displayPjId = appSettingSvc.displayProjectId();
        }

        // With the flag on, an activity with id "A100" and name "Pour" shows "A100 - Pour".
        if (displayAcId == true) {
            activityName?.text = """${childItem.activityId} - ${childItem.activityName}"""
        } else {
            activityName?.text = """${childItem.activityName}"""
        }

        // The project id also needs the server feature; if the setting or the feature is missing,
        // only the name shows.
        if( displayPjId == true && featureManager.supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID) ){
            projectName?.text = """${childItem.projectId} - ${childItem.projectName}"""
        } else {
            projectName?.text = """${childItem.projectName}"""
        }
        wbsNameOrTeam?.text = """${childItem.wbsName}"""

        // Chooses which of the requester and resource names to show depending on which are empty;
        // when both are empty the text is cleared so a recycled view shows no stale name.
        if (childItem.resourceName == "" && childItem.requestUserActualName != "") {
            addedBy?.text = """${childItem.requestUserActualName} (for ${childItem.requestUserActualName})"""
        } else if (childItem.resourceName != "" && childItem.requestUserActualName != "") {
            addedBy?.text = """${childItem.requestUserActualName} (for ${childItem.resourceName})"""
        } else if (childItem.resourceName != "" && childItem.requestUserActualName == "") {
            addedBy?.text = """${childItem.resourceName} (for ${childItem.resourceName})"""
        } else {
            addedBy?.text = ""
        }

        // An assignment id marks the row as an activity; without one, StartMilestone and
        // FinishMilestone get the milestone icon and any other or missing type gets the team
        // member icon.
        if(childItem.assignmentId != null && childItem.assignmentId != ""){
            statusicon?.setImageResource(R.drawable.activity)
        } else {
            if( childItem.activityType != null && childItem.activityType != "")
            {
                if( childItem.activityType != "StartMilestone" && childItem.activityType != "FinishMilestone")
                    statusicon?.setImageResource(R.drawable.teammember_icon)
                else
                    statusicon?.setImageResource(R.drawable.milestone_icon)
            } else {
                statusicon?.setImageResource(R.drawable.teammember_icon)
            }
        }

        // The count is compared as text, so any value other than "0", e.g. "3", shows as "(3)".
        if(childItem.unreadCommentCount != "0")
        {
            showAll?.visibility = View.VISIBLE
            showAll?.text =  """(${childItem.unreadCommentCount})"""
        } else {
            showAll?.visibility = View.GONE
        }

        // Listeners are set again on every bind so they capture this row's item; the position
        // passed is within the group, not across groups.
        rejectBtn!!.setOnClickListener { rejectedListener.onRejectClick(it, childPosition, childItem) }
        infoBtn!!.setOnClickListener { rejectedListener.onInfoClick(it, childPosition, childItem) }
        commentBtn!!.setOnClickListener { rejectedListener.onMoreItemClick(it, childPosition, childItem) }
        attachmentBtn!!.setOnClickListener{rejectedListener.onReviewersItemClick(it, childPosition, childItem)}

        // A fresh adapter is built on each bind from the row's update items and hours-to-day
        // factor.
        val updatedItemsAdapter: UpdatedItemsAdapter = UpdatedItemsAdapter(context, childItem.updateListItems, childItem.hoursToDayFactor, true)
        updates_list_view?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        updates_list_view?.adapter = updatedItemsAdapter
        updatedItemsAdapter.notifyDataSetChanged()

        val touchListener: RecyclerView.OnItemTouchListener = sharedTouchListener
        // Removing before adding keeps exactly one registration even when the same view is bound
        // again.
        updates_list_view?.removeOnItemTouchListener(touchListener)
        updates_list_view?.addOnItemTouchListener(touchListener)

        // Return the completed view to render on screen
        return convertView!!
    }

    // Keeps the parent list from intercepting drags inside the nested list.
    class TouchListener : RecyclerView.OnItemTouchListener {

        /**
         * On a move the parent, and through it each ancestor, is told not to intercept, so drags
         * scroll the nested list; returning false leaves the event to the RecyclerView itself.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val action = e.action
            when (action) {
                MotionEvent.ACTION_MOVE -> rv.parent.requestDisallowInterceptTouchEvent(true)
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }

    }




    override fun getChildrenCount(groupPosition: Int): Int {
        return childList[headerList[groupPosition].id + "-" + headerList[groupPosition].name]!!.size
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

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        val group: ProjectHeaderModel = getGroup(groupPosition) as ProjectHeaderModel
        val  displayPjId : Boolean

        // Same version split as in getChildView, but only the project flag matters for headers.
        if(ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()){
            displayPjId = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getBoolean("displayProjectId", false);
        }
        else {
            displayPjId = appSettingSvc.displayProjectId()
        }

        if (convertView == null) {
            val inflater: LayoutInflater =
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.group_expandable, null)
        }

        val listGroupHeader = convertView!!.findViewById<TextView>(R.id.listGroupHeader)
        // For "Project" and "Review" the id shows only with both the setting and the server
        // feature; any other type shows the id whenever it is non-empty, e.g. id "R7" and name
        // "Crew" give "R7 - Crew".
        if( selectedSpinnerType == "Project" || selectedSpinnerType == "Review" )
        {
            if( displayPjId == true && featureManager.supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID))
                listGroupHeader.setText(group.id + " - " + group.name)
            else
                listGroupHeader.setText(group.name)
        }
        else {
            if (group.id == "")
                listGroupHeader.setText(group.name)
            else
                listGroupHeader.setText(group.id + " - " + group.name)
        }

        val indicatorImage = convertView.findViewById(R.id.group_collapse) as ImageView
        val indicatorImage_exp = convertView.findViewById(R.id.group_expand) as ImageView

        // Expanded headers take the primary colour and the expand image; collapsed ones take the
        // on-surface colour and the collapse image.
        if (isExpanded) {
            listGroupHeader.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            indicatorImage.visibility = View.GONE
            indicatorImage_exp.visibility = View.VISIBLE

        } else {
            listGroupHeader.setTextColor(ContextCompat.getColor(context, R.color.colorOnSurface))
            indicatorImage.visibility = View.VISIBLE
            indicatorImage_exp.visibility = View.GONE

        }
        return convertView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Implemented by the host to handle the four row buttons; each call gets the tapped view, the
     * row's position within its group and its item.
     */
    public interface ItemActionListener {

        fun onInfoClick(view: View?, position: Int,  item: com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel)
        fun onRejectClick(view: View?, position: Int, item: com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel)
        fun onMoreItemClick(view: View?, position: Int, item: com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel)
        fun onReviewersItemClick(view: View?, position: Int, item: com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel)

    }
}
