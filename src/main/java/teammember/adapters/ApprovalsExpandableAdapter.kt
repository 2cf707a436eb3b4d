/*
 * Turns a list of project headers and a map of approval items into an expandable list. Each
 * header's children are found in the map under the key built as header id, a dash, then header
 * name. Group rows show the header text, underlined and coloured by whether the group is expanded.
 * Child rows show an icon, activity and project text, WBS name, a requester/resource label, an
 * unread-comment count and a nested, alphabetically sorted list of updates. Whether ids are
 * prefixed to names comes from shared preferences on newer servers and from the application
 * settings service otherwise. Every button in a child row calls the ApprovalActionListener, and
 * the details button first opens a bottom sheet whose three options call the three dialog
 * callbacks.
 */
package teammember.adapters

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Paint
import android.view.LayoutInflater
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
import com.oracle.pgbu.teammember.model.ApplicationFactory
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.FeatureManager
import com.oracle.pgbu.teammember.model.ProjectHeaderModel
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.SortingUtils

/**
 * Expandable list adapter showing approval items grouped under project headers
 */
class ApprovalsExpandableAdapter(
        activity: FragmentActivity,
        private var headerList: List<ProjectHeaderModel>,
        private var childList: HashMap<String, ArrayList<ApprovalsDetailsFinalModel>>,
        private var listener: ApprovalActionListener,
        private var selectedSpinnerType: String
) : BaseExpandableListAdapter() {

    /**
     * Read only in the older-server branches of getChildView and getGroupView, to get the
     * display-id flags.
     */
    private val appSettingSvc = TeamMemberApplication.getApplicationFactory().applicationSettingsService as BaseApplicationSettingService

    /**
     * Each callback gets the tapped view, a position and the item. From getChildView the position
     * is the child's index within its own group, so the same number can refer to items in
     * different groups.
     */
    interface ApprovalActionListener {
        fun onMoreItemClick(view: View?, position: Int, item: ApprovalsDetailsFinalModel)
        fun onSecondaryAction(view: View?, position: Int, item: ApprovalsDetailsFinalModel)
        fun onReviewersItemClick(view: View?, position: Int, item: ApprovalsDetailsFinalModel)
        fun onItemSelected(view: View?, position: Int, item: ApprovalsDetailsFinalModel)
        fun onAcceptClick(view: View?, position: Int, item: ApprovalsDetailsFinalModel)
        fun onDialogOptionOne(view: View?,position: Int, item: ApprovalsDetailsFinalModel)
        fun onDialogOptionTwo(view: View?,position: Int, item: ApprovalsDetailsFinalModel)
        fun onDialogOptionThree(view: View?,position: Int, item: ApprovalsDetailsFinalModel)
    }

    /**
     * Used to inflate rows and the bottom sheet, resolve colours and build the nested list's
     * layout manager.
     */
    private var context: Context = activity

    /**
     * Fetched from the application factory on each call, so nothing is cached between rows.
     */
    private fun getFeatureManager(): FeatureManager {
        return getApplicationFactory().featureManager
    }

    /**
     * to display BottomSheet Dialog
     * and 3 options to perform actions
     */
    private fun showDialog(view: View, groupPosition: Int, model: ApprovalsDetailsFinalModel) {
        // A new dialog and sheet layout are built on every call. The layout is inflated with no
        // parent because setContentView supplies it.
        val mBottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialog)
        val sheetView = LayoutInflater.from(context).inflate(R.layout.activity_options_dialog, null)
        mBottomSheetDialog.setContentView(sheetView)

        // Go by the ids, not the variable names: textViewEdit triggers option one, textViewAdd
        // option two and textViewDelete option three.
        val approveSend =  sheetView.findViewById<View>(R.id.textViewEdit)
        val hold = sheetView.findViewById<View>(R.id.textViewAdd)
        val info = sheetView.findViewById<View>(R.id.textViewDelete)
        val cancel = sheetView.findViewById<View>(R.id.textViewCancel)//cancel the bottom sheet

        // Each option dismisses the sheet before calling the listener. The position passed on is
        // whatever showDialog received, which from getChildView is the child position.
        approveSend.setOnClickListener { v ->
            mBottomSheetDialog.dismiss()
            listener.onDialogOptionOne(v, groupPosition, model)
        }

        hold.setOnClickListener { v ->
            mBottomSheetDialog.dismiss()
            listener.onDialogOptionTwo(v, groupPosition, model)
        }

        info.setOnClickListener { v ->
            mBottomSheetDialog.dismiss()
            listener.onDialogOptionThree(v, groupPosition, model)
        }

        // Cancel only closes the sheet and calls no listener method.
        cancel.setOnClickListener { v ->
            mBottomSheetDialog.dismiss()
        }

        mBottomSheetDialog.show()
    }

    /**
     * For a header with id "P1" and name "Alpha", the key is "P1-Alpha". The !! throws if the map
     * has no entry for that key, so every header needs a matching entry. getChildrenCount relies
     * on the same key.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childList[headerList[groupPosition].id + "-" + headerList[groupPosition].name]!![childPosition]
    }

    /**
     * Child ids are only positions within a group, so they repeat across groups, which is why
     * hasStableIds returns false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * A recycled convertView still holds the previous item's text, visibility and listeners, so
     * every field and listener is set again on each call.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {

        val item = getChild(groupPosition, childPosition) as ApprovalsDetailsFinalModel
        // A row is inflated only when no recycled view is offered.
        val view = if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            inflater.inflate(R.layout.expandable_group_items, null)
        } else {
            convertView
        }

        // Most lookups are nullable and guarded with ?. below. The accept button cast and the
        // later !! uses, however, require those views to exist in the row layout.
        val imageViewIcon = view?.findViewById(R.id.imageViewIcon) as ImageView?
        val textViewActivity = view?.findViewById(R.id.textViewTitleActivity) as TextView?
        val textViewProject = view?.findViewById(R.id.textViewProject) as TextView?
        val textViewWbsName = view?.findViewById(R.id.textViewWbsName) as TextView?
        val textViewResourceName = view?.findViewById(R.id.textViewResource) as TextView?
        val acceptButton = view?.findViewById(R.id.button_one) as Button
        val detailsButton = view?.findViewById(R.id.details_btn) as Button?
        val listViewUpdates = view?.findViewById(R.id.listViewUpdates) as RecyclerView?
        val tapToNextAction = view?.findViewById(R.id.child_item_layout_clickable) as View?
        val btnSecondaryAction = view?.findViewById(R.id.secondary_btn_layout) as View?
        val btnPrimaryAction = view?.findViewById(R.id.primary_btn_layout) as View?
        val btnTertiaryAction = view?.findViewById(R.id.tertiary_btn_layout) as View?
        val unreadCount = view?.findViewById(R.id.unreadComments) as TextView?
        val textLast = view?.findViewById(R.id.last_item) as TextView?

        if(groupPosition == groupCount -1 && isLastChild){
            // The trailing text appears only under the final child of the last group. With 3
            // groups, that means group 2 when isLastChild is true.
            textLast!!.visibility = View.VISIBLE
        }else{
            textLast!!.visibility = View.GONE
        }

        // Icons
        when {
            // The first matching case wins. A non-empty assignment id beats a milestone type, and
            // any other item gets the grey circle.
            item.assignmentId != null && item.assignmentId != "" -> imageViewIcon?.setImageResource(R.drawable.ic_icon_assignment_icon)
            item.activityType != null && item.activityType != "" && (item.activityType == "StartMilestone" || item.activityType == "FinishMilestone") -> imageViewIcon?.setImageResource(R.drawable.milestone_flag_green)
            else -> imageViewIcon?.setImageResource(R.drawable.ic_grey_circle)
        }

        // Both flags stay false unless the chosen source below turns them on.
        var displayActivityID = false
        var displayProjectID = false

        // Newer servers keep these flags in the "version.info" preferences, where an absent key
        // reads as false. Older servers ask the application settings service.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            val sharedPreferences:SharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
            displayActivityID = sharedPreferences.getBoolean("displayActivityId",false)
            displayProjectID = sharedPreferences.getBoolean("displayProjectId",false)
        }else{
            displayActivityID = appSettingSvc.displayActivityId()
            displayProjectID = appSettingSvc.displayProjectId()
        }

        if(displayActivityID) {
            // An activity with id "A100" and name "Design" shows as "A100 - Design".
            textViewActivity?.text = item.activityId + " - " + item.activityName
        }else{
            textViewActivity?.text = item.activityName
        }

        // The project id is prefixed only when the setting is on and the feature manager also
        // supports DISPLAY_PROJECT_ID.
        if(displayProjectID && getFeatureManager().supports(DISPLAY_PROJECT_ID)) {
            textViewProject?.text = item.projectId + " - " + item.projectName
        }else{
            textViewProject?.text = item.projectName
        }

        textViewWbsName?.text = item.wbsName

        // This is a string comparison, so any value other than "0" is shown in parentheses. For
        // example, "3" shows as "(3)".
        if(item.unreadCommentCount != "0"){
            unreadCount?.visibility= View.VISIBLE
            unreadCount?.text = "("+item.unreadCommentCount+")"
        }else{
            unreadCount?.visibility= View.GONE
        }

        // The label is always "requester (for resource)", and a missing side is filled from the
        // other. When both names are empty, the label is cleared.
        if(item.resourceName=="" && item.requestUserActualName!=""){
            textViewResourceName?.text   = item.requestUserActualName + " (for " + item.requestUserActualName + ")"
        } else if(item.resourceName!="" && item.requestUserActualName!=""){
            // For example, requester "X" with resource "Y" shows as "X (for Y)".
            textViewResourceName?.text   = item.requestUserActualName + " (for " + item.resourceName + ")"
        } else if(item.resourceName!="" && item.requestUserActualName==""){
            textViewResourceName?.text   = item.resourceName + " (for " + item.resourceName + ")"
        } else {
            textViewResourceName?.text   = ""
        }

        // Create-assignment items get no details button, so the bottom sheet cannot be opened for
        // them.
        if(item.isCreateAssignment){
            detailsButton?.visibility = View.GONE
        }else{
            detailsButton?.visibility = View.VISIBLE
        }

        // The listeners are reassigned on each bind so that a recycled row reports its current
        // item and position, not the previous one.
        tapToNextAction!!.setOnClickListener { v -> listener.onItemSelected(v, childPosition, item) }

        //Secondary button action
        btnSecondaryAction!!.setOnClickListener { v -> listener.onSecondaryAction(v, childPosition, item) }

        //Primary button action
        btnPrimaryAction!!.setOnClickListener { v -> listener.onMoreItemClick(v, childPosition, item) }

        //Tertiary button action
        btnTertiaryAction!!.setOnClickListener { v -> listener.onReviewersItemClick(v, childPosition, item) }

        //Details button
        detailsButton!!.setOnClickListener { v ->
            //To display Bottomsheet show the options
            showDialog(v,childPosition,item)
        }

        //External button Action
        acceptButton.setOnClickListener { v -> listener.onAcceptClick(v, childPosition, item) }

        //Sorting of the alphabetical order
        val updatesAdapter = UpdatedItemsAdapter(context, SortingUtils.doApprovalsSortingByAlphabeticOrder(item.updateListItems), item.hoursToDayFactor, false)

        // A new layout manager and a new UpdatedItemsAdapter are attached on every bind. The
        // updates are sorted before they reach the adapter.
        listViewUpdates?.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        listViewUpdates?.adapter = updatesAdapter
        // This forces the freshly attached adapter to draw its rows.
        updatesAdapter.notifyDataSetChanged()

        // A listener object is created each time, but it is added only while the RecyclerView has
        // no tag under R.id.listViewUpdates. The tag marks a view as already set up, so recycled
        // rows do not pile up duplicate listeners. The listener asks the parent not to intercept
        // move gestures, which lets the nested list scroll inside the expandable list.
        val itemTouchListener = ParentTouchListener()
        if (listViewUpdates?.getTag(R.id.listViewUpdates) == null) {
            listViewUpdates?.addOnItemTouchListener(itemTouchListener)
            listViewUpdates?.setTag(R.id.listViewUpdates, itemTouchListener)
        }

        return view
    }

    /**
     * Uses the same id-dash-name key as getChild, and throws the same way if the map has no entry.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return childList[headerList[groupPosition].id + "-" + headerList[groupPosition].name]!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return headerList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return headerList.size
    }

    /**
     * The group id is just the position, consistent with hasStableIds returning false.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Rebinds the text, colour and arrow visibility on every call, because a recycled header keeps
     * the previous group's state.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val header = getGroup(groupPosition) as ProjectHeaderModel
        val projectHeader: TextView
        var convertView = convertView

        var displayProjectID = false

        // The same version-dependent source as in getChildView, but only the project-id flag is
        // needed here.
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            val sharedPreferences:SharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
            displayProjectID = sharedPreferences.getBoolean("displayProjectId",false)
        }else{
            displayProjectID = appSettingSvc.displayProjectId()
        }

        if (convertView == null) {
            val infalInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.card_view_approvals, null)
        }

        projectHeader = convertView!!.findViewById(R.id.tvProjectName) as TextView
        // OR-ing the flag keeps the existing paint flags, and applying it again to a recycled view
        // changes nothing.
        projectHeader.paintFlags = projectHeader.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // For the "Project" and "Review" types, the id prefix depends on the setting and the
        // feature check. For any other type, the id is shown whenever the header has one, whatever
        // the settings. For example, id "P1" and name "Alpha" give "P1 - Alpha".
        if (selectedSpinnerType =="Project" || selectedSpinnerType =="Review") {
            if(displayProjectID && getFeatureManager().supports(DISPLAY_PROJECT_ID)) {
                projectHeader.text = header.id + " - " + header.name
            } else{
                projectHeader.text = header.name
            }
        }else{
            if (header.id == "") {
                projectHeader.text = header.name
            } else {
                projectHeader.text = header.id + " - " + header.name
            }
        }

        val upIcon = convertView.findViewById(R.id.vector_btn_up) as ImageView
        val downIcon = convertView.findViewById(R.id.vector_btn_down) as ImageView

        // An expanded group gets the primary colour with the down icon shown. A collapsed group
        // gets the text colour with the up icon shown.
        if (isExpanded) {
            projectHeader.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            upIcon.visibility = View.GONE
            downIcon.visibility = View.VISIBLE
        } else {
            projectHeader.setTextColor(ContextCompat.getColor(context, R.color.colorText))
            upIcon.visibility = View.VISIBLE
            downIcon.visibility = View.GONE
        }
        return convertView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Returning true lets taps on child rows reach the list's child click handling.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * The source of the feature manager used by getFeatureManager.
     */
    protected fun getApplicationFactory(): ApplicationFactory {
        return TeamMemberApplication.getApplicationFactory()
    }
}
