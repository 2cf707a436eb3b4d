/*
 * Fills an expandable list in which each group is a project header and each child is an approval
 * item shown as a card. Group rows are looked up by position in headerList, and child rows are
 * found in childList under a key built from the header's id and name, so both collections must
 * agree. For each child, the adapter sets the labels and icons, binds a nested RecyclerView of
 * updated items, and forwards button taps to the held ApprovalActionListener. The submit/recall
 * button opens a bottom sheet whose options go to the same listener. Whether project and activity
 * ids are shown depends on the server version, which selects either stored preferences or the
 * settings service as the source.
 */
package teammember.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.activities.OverrideActivity
import com.oracle.pgbu.teammember.model.ApplicationFactory
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.FeatureManager
import com.oracle.pgbu.teammember.model.ProjectHeaderModel
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager
import com.oracle.pgbu.teammember.utils.ServerVersionInfo

/**
 * Custom adapter filling the project headers and the approval items of the expandable list view.
 */
class ProjectApprovalsAdapter(activity: FragmentActivity, private var headerList: List<ProjectHeaderModel>, private var childList: HashMap<String, ArrayList<ApprovalsDetailsFinalModel>>, private var heldListener: ApprovalActionListener, private val selectedSpinnerType: String) : BaseExpandableListAdapter(){

    /**
     * Used to inflate rows, resolve colours and strings, build the bottom sheet and start
     * activities.
     */
    private var context: Context = activity

    private val appSettingSvc = TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService

    /**
     * A single instance is shared by every child row's nested list, so it is removed before it is
     * added on each bind.
     */
    private val nestedScrollTouchListener = NestedScrollTouchListener()

    /**
     * Lets a vertical list nested inside the expandable list scroll by itself instead of the outer
     * list taking the drag.
     */
    class NestedScrollTouchListener : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            // On a move, the RecyclerView's parent is asked to stop intercepting, so the rest of
            // the gesture stays with the inner list; returning false lets the RecyclerView handle
            // the event as usual.
            if (e.action == MotionEvent.ACTION_MOVE) {
                rv.parent.requestDisallowInterceptTouchEvent(true)
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            //don't care
        }

        override fun onRequestDisallowInterceptTouchEvent(disableIntercept: Boolean) {
            //don't care
        }
    }

    /**
     * Receives the taps from child rows and from the action sheet. The position passed is the
     * child's index within its group, not a position across the whole list.
     */
    interface ApprovalActionListener {
        fun onMoreItemClick(view: View, position: Int, actionItem: ApprovalsDetailsFinalModel)
        fun onSecondIconClick(view: View, position: Int, actionItem: ApprovalsDetailsFinalModel)
        fun onReviewersItemClick(view: View, position: Int, actionItem: ApprovalsDetailsFinalModel)
        fun onInfoClick(view: View, position: Int, actionItem: ApprovalsDetailsFinalModel)
        fun onDetailsClick(view: View, position: Int, actionItem: ApprovalsDetailsFinalModel)
        fun onDialogOptionOneClick(view: View, position: Int, actionItem: ApprovalsDetailsFinalModel)
        fun onDialogOptionTwoClick(view: View, position: Int, actionItem: ApprovalsDetailsFinalModel)
        fun onDialogOptionThreeClick(view: View, position: Int, actionItem: ApprovalsDetailsFinalModel)
    }

    /**
     * Fetched again from the application factory on each read instead of being kept.
     */
    private val featureManager: FeatureManager
        get() = getApplicationFactory().getFeatureManager()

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
     * Reuses convertView when one is given and inflates the section layout only when it is null.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {

        val headerTitle = getGroup(groupPosition) as ProjectHeaderModel
        var convertView = convertView

        if (convertView == null) {
            val infalInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.approvals_project_section, null)
        }

        var isDisplayProjectId: Boolean
        // On newer servers, the id setting is read from the "version.info" preferences and
        // defaults to false; on older ones it comes from the settings service.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
            isDisplayProjectId = pref.getBoolean("displayProjectId", false)
        } else {
            isDisplayProjectId = appSettingSvc.displayProjectId()
        }

        val lblListHeader = convertView!!.findViewById<View>(R.id.lblListHeader) as TextView

        // For the Project and Review spinner types, the id prefix needs both the setting and the
        // DISPLAY_PROJECT_ID feature. For any other type, the id is shown whenever it is
        // non-empty, for example "P100 - Alpha", or just "Alpha" when the id is "".
        if (selectedSpinnerType == "Project" || selectedSpinnerType == "Review") {
            if (isDisplayProjectId && featureManager.supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
                lblListHeader.text = headerTitle.id + " - " + headerTitle.name
            } else {
                lblListHeader.text = headerTitle.name
            }
        } else {

            if (headerTitle.id == "") {
                lblListHeader.text = headerTitle.name
            } else {
                lblListHeader.text = headerTitle.id + " - " + headerTitle.name
            }
        }


        val imageDown = convertView.findViewById<ImageView>(R.id.imageDown)
        val imageUp = convertView.findViewById<ImageView>(R.id.imageUp)

        // The colour and the up or down arrow follow the expanded state; exactly one arrow is
        // visible at a time.
        if (isExpanded) {
            lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.headerTextColor))
            imageDown!!.visibility = View.GONE
            imageUp!!.visibility = View.VISIBLE
        } else {
            lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.darkOffWhite))
            imageDown!!.visibility = View.VISIBLE
            imageUp!!.visibility = View.GONE
        }

        return convertView
    }

    /**
     * Ids are plain positions, so they are not stable when the lists change.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * The key joins the header's id and name with a hyphen, so id "P100" and name "Alpha" give
     * "P100-Alpha". The !! throws if childList has no entry for that key.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childList[headerList[groupPosition].id + "-" + headerList[groupPosition].name]!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Binds one approval card. Each listener is set again on every call, so a recycled view always
     * reports the item and position of its current binding.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {

        val item = getChild(groupPosition, childPosition) as ApprovalsDetailsFinalModel
        var convertView = convertView

        if (convertView == null) {
            val infalInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.tasks_approvals_items_row, null)
        }

        val imgFilterChildTitle = convertView?.findViewById<View>(R.id.imgFilterChildTitle) as ImageView?

        val childActivityName = convertView?.findViewById<View>(R.id.childActivityName) as TextView?
        val childProjectName = convertView?.findViewById<View>(R.id.childProjectName) as TextView?
        val childWbsName = convertView?.findViewById<View>(R.id.childWbsName) as TextView?
        val childResourceName = convertView?.findViewById<View>(R.id.childResourceName) as TextView?
        val nestedRecyclerList = convertView?.findViewById<RecyclerView>(R.id.nestedRecyclerList)

        val infoImage = convertView?.findViewById<View>(R.id.infoIcon)
        val childImageRejectIcon = convertView?.findViewById<ImageView>(R.id.childImageRejectIcon)
        val childImageApproveIcon = convertView?.findViewById<ImageView>(R.id.childImageApproveIcon)
        val childImageDownOrApproveIcon = convertView?.findViewById<View>(R.id.childImageDownOrApproveIcon)
        val childSubmitandRecall = convertView?.findViewById<View>(R.id.childSubmitandRecall) as Button?
        val detailsBtn = convertView?.findViewById<View>(R.id.ApproveRejectDetailsBtn) as Button

        val commentCount = convertView?.findViewById<TextView>(R.id.commentCount)

        val addNewTaskLabel = convertView?.findViewById<TextView>(R.id.addNewTaskLabel)

        // The add-new-task label appears only under the last child of the last group, once at the
        // very bottom of the list.
        if (groupPosition == groupCount - 1 && isLastChild) {
            addNewTaskLabel!!.visibility = View.VISIBLE
        } else {
            addNewTaskLabel!!.visibility = View.GONE
        }
        var isDisplayActivityId: Boolean
        var isDisplayProjectId: Boolean

        // Uses the same version-dependent source as the group header, here for both the activity
        // and project id settings.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            val pref = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
            isDisplayActivityId = pref.getBoolean("displayActivityId", false)
            isDisplayProjectId = pref.getBoolean("displayProjectId", false)
        } else {
            isDisplayActivityId = appSettingSvc.displayActivityId()
            isDisplayProjectId = appSettingSvc.displayProjectId()
        }

        if (isDisplayActivityId) {
            childActivityName?.text = item.activityId + " - " + item.activityName
        } else {
            childActivityName?.text = item.activityName
        }

        // As in the header, the project id prefix needs both the setting and feature support,
        // while the activity id prefix needs only the setting.
        if (isDisplayProjectId && featureManager.supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            childProjectName?.text = item.projectId + " - " + item.projectName
        } else {
            childProjectName?.text = item.projectName
        }

        childWbsName?.text = item.wbsName

        // The text depends on which of the two names are non-empty. When both are empty, the label
        // is cleared.
        if (item.resourceName == "" && item.requestUserActualName != "") {
            childResourceName?.text = item.requestUserActualName + " " + "(for " + item.requestUserActualName + ")"
        } else if (item.resourceName != "" && item.requestUserActualName != "") {

            childResourceName?.text = item.requestUserActualName + " " + "(for " + item.resourceName + ")"

        } else if (item.resourceName != "" && item.requestUserActualName == "") {
            childResourceName?.text = item.resourceName + " " + "(for " + item.resourceName + ")"
        } else {
            childResourceName?.text = ""
        }

        // The checks run in order: a non-empty assignmentId selects the timesheet icon even if the
        // activity is a milestone. Only Start and Finish milestones get the milestone icon, and
        // everything else gets the task icon.
        if (item.assignmentId != null && item.assignmentId != "") {
            imgFilterChildTitle?.setImageResource(R.drawable.timesheets)
        } else if (item.activityType != null && item.activityType != "" && (item.activityType == "StartMilestone" || item.activityType == "FinishMilestone")) {
            imgFilterChildTitle?.setImageResource(R.drawable.milestone_icn)
        } else {
            imgFilterChildTitle?.setImageResource(R.drawable.task_icon)

        }
        // An unread count such as "3" is shown as "(3)"; the label is hidden only when the count
        // is exactly "0".
        if (item.unreadCommentCount != "0") {
            commentCount?.visibility = View.VISIBLE
            commentCount?.text = "(${item.unreadCommentCount})"
        } else {
            commentCount?.visibility = View.GONE
        }

        infoImage?.setOnClickListener { view ->
            heldListener?.onInfoClick(view, childPosition, item)
        }
        // Items with isCreateAssignment hide the submit/recall button, so no action sheet can be
        // opened for them.
        if(item.isCreateAssignment){
            childSubmitandRecall?.visibility = View.GONE
        }else{
            childSubmitandRecall?.visibility = View.VISIBLE

        }
        childImageRejectIcon?.setOnClickListener { view ->
            heldListener?.onSecondIconClick(view, childPosition, item)
        }

        childImageApproveIcon?.setOnClickListener { view ->
            heldListener?.onMoreItemClick(view, childPosition, item)
        }

        childImageDownOrApproveIcon?.setOnClickListener { view ->
            heldListener?.onReviewersItemClick(view, childPosition, item)
        }

        // This button does not call the listener directly; it opens the bottom sheet, and the
        // sheet's options reach the listener.
        childSubmitandRecall?.setOnClickListener { view ->
            showActionDialog(view, childPosition, item)
        }

        detailsBtn.setOnClickListener {
            view ->
            heldListener?.onDetailsClick(view, childPosition, item)

        }
        // hoursToDayFactor!! throws if the item has no factor. A new adapter is built on each
        // bind, so a recycled row never shows the previous item's updates.
        val mAdapter = UpdatedItemsAdapter(context, item.updateListItems, item.hoursToDayFactor!!, false)

        if (nestedRecyclerList != null) {
            // A fresh vertical LinearLayoutManager is set on each bind, together with the new
            // adapter.
            nestedRecyclerList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        nestedRecyclerList?.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        val mNestedScrollTouchListener = nestedScrollTouchListener
        // Removing first keeps the shared listener from being registered twice when the same row
        // view is bound again.
        nestedRecyclerList?.removeOnItemTouchListener(mNestedScrollTouchListener)
        nestedRecyclerList?.addOnItemTouchListener(mNestedScrollTouchListener)

        return convertView!!
    }

    override fun getChildrenCount(groupPosition: Int): Int {

        // Uses the same id-name key as getChild, so a header without a matching childList entry
        // throws here first.
        return childList[headerList[groupPosition].id + "-" + headerList[groupPosition].name]!!.size

    }


    protected fun getApplicationFactory(): ApplicationFactory {
        return TeamMemberApplication.getAppFactory()
    }

    /**
     * Each option dismisses the sheet before acting, so the sheet is closed before the listener
     * runs. The close button only dismisses it.
     */
    fun showActionDialog(view: View?, position: Int, dataItem: ApprovalsDetailsFinalModel) {
        val bottomSheetDialog = BottomSheetDialog(context, R.style.DialogTheme)
        val sheetView = LayoutInflater.from(context).inflate(R.layout.action_item_with_detail_row, null)
        bottomSheetDialog.setContentView(sheetView)
        val actionDetailIcn = sheetView.findViewById<Button>(R.id.actionDetailBtn)
        // The detail button's label is replaced with the override-details text, and tapping it
        // goes to onDialogOptionOneClick.
        actionDetailIcn.text = context.resources.getString(R.string.overrideDetailsMessage)
        val actionSelectedIcn = sheetView.findViewById<View>(R.id.actionSelectedIcn)
        val actionUnSelectedIcn = sheetView.findViewById<View>(R.id.actionUnSelectedIcn)
        val actionItemclose = sheetView.findViewById<View>(R.id.actionItemclose)
        actionDetailIcn.setOnClickListener {
            bottomSheetDialog.dismiss()
            heldListener.onDialogOptionOneClick(it, position, dataItem)
        }

        actionSelectedIcn.setOnClickListener {
            bottomSheetDialog.dismiss()
            val intent = Intent(context, OverrideActivity::class.java)
            intent.putExtra("overrideItemsData", dataItem)
            intent.putExtra("selectedSpinnerType",selectedSpinnerType)
            context.startActivity(intent)
        }


        actionUnSelectedIcn.setOnClickListener {
            bottomSheetDialog.dismiss()
            heldListener.onDialogOptionTwoClick(it, position, dataItem)
        }
        actionItemclose.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        actionSelectedIcn.setOnClickListener {
            bottomSheetDialog.dismiss()
            heldListener.onDialogOptionThreeClick(it, position, dataItem)
        }

        bottomSheetDialog.show()

    }

}
