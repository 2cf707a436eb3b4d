/*
 * Renders each rejected approval as a card with activity, project, WBS and resource labels, an
 * icon and a nested list of its updated items. Label formats depend on display settings. On newer
 * servers these come from the version.info preferences, otherwise from the application settings
 * service, and project ids also need feature support. The nested list is rebuilt on every bind
 * with this adapter passed in as its delete listener, and onDeleteItemClicked passes that position
 * unchanged to the caller's ApprovalDeleteListener.
 */
package teammember.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ApplicationFactory
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.FeatureManager
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager
import com.oracle.pgbu.teammember.utils.ServerVersionInfo

/**
 * Lists rejected approvals. Each row hosts its own UpdateItemsAdapter, and this adapter is that
 * adapter's delete listener, so delete clicks reach ApprovalDeleteListener.
 */
class RejectedApprovalsAdapter(activity: Activity,
                               private val approvalsRejectedDetailsList: ArrayList<ApprovalsDetailsFinalModel>, private val listener: ApprovalDeleteListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), UpdateItemsAdapter.DeleteItemListener{

    private val context: Context

    init {
        this.context = activity
    }

    /**
     * Nothing is cached, so every read goes through TeamMemberApplication.getAppFactory() again.
     */
    private val featureManager: FeatureManager
        get() = applicationFactory.featureManager

    private fun getItem(position: Int): ApprovalsDetailsFinalModel {
        return approvalsRejectedDetailsList[position]
    }

    protected val applicationFactory: ApplicationFactory
        get() = TeamMemberApplication.getAppFactory()

    /**
     * Returns the listed approvals themselves, not a copy, so callers see the comments and deleted
     * flags the rows write into them.
     */
    fun getApprovalsRejectedCommentDetailsList(): ArrayList<ApprovalsDetailsFinalModel> {
        return approvalsRejectedDetailsList
    }

    override fun getItemCount(): Int {
        return approvalsRejectedDetailsList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val itemHolder = holder as ApprovalItemViewHolder
        // This is fetched before the version check, so the cast runs on every bind, including
        // binds that take the preference branch and never use it.
        val service = TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService
        val displayActivityId: Boolean
        val displayProjectId: Boolean

        // Newer servers keep the display settings in the "version.info" preferences
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            // Both flags default to false when their keys are absent, which leaves only the names
            // shown.
            displayActivityId = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getBoolean("displayActivityId", false)
            displayProjectId = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getBoolean("displayProjectId", false)

        } else {
            displayActivityId = service.displayActivityId()
            displayProjectId = service.displayProjectId()
        }

        if (displayActivityId) {
            // Activity id "A100" with name "Pour" shows as "A100 - Pour".
            if (itemHolder.getActivityIdName() != null) itemHolder.getActivityIdName()!!.setText(item.activityId + " - " + item.activityName)
        } else {
            if (itemHolder.getActivityIdName() != null) itemHolder.getActivityIdName()!!.text = item.activityName
        }
        // The project id is shown only when the setting is on and the feature manager supports
        // DISPLAY_PROJECT_ID; the activity id above has no such feature check.
        if (displayProjectId && featureManager.supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
            if (itemHolder.getProjectIdName() != null) itemHolder.getProjectIdName()!!.setText(item.projectId + " - " + item.projectName)
        } else {
            if (itemHolder.getProjectIdName() != null) itemHolder.getProjectIdName()!!.text = item.projectName
        }

        if (itemHolder.getWbsName() != null) itemHolder.getWbsName()!!.text = item.wbsName
        // If both names are empty, the label is cleared so a recycled row does not keep the text
        // of the item it showed before.
        when {
            // With resource "R1" and requester "User A", the second case gives "User A (for R1)";
            // the first case, with no resource, writes the requester name on both sides.
            item.resourceName == "" && item.requestUserActualName != "" -> if (itemHolder.getResourceName() != null) itemHolder.getResourceName()!!.text = item.requestUserActualName + " (for " + item.requestUserActualName + ")"
            item.resourceName != "" && item.requestUserActualName != "" -> if (itemHolder.getResourceName() != null) itemHolder.getResourceName()!!.text = item.requestUserActualName + " (for " + item.resourceName + ")"
            item.resourceName != "" && item.requestUserActualName == "" -> if (itemHolder.getResourceName() != null) itemHolder.getResourceName()!!.text = item.resourceName + " (for " + item.resourceName + ")"
            else -> if (itemHolder.getResourceName() != null) itemHolder.getResourceName()!!.text = ""
        }

        // A non-empty assignmentId picks the assignment icon; null or empty picks the plain
        // resource icon.
        if (item.assignmentId != null && item.assignmentId != "") {
            if (itemHolder.getActivityIcon() != null) itemHolder.getActivityIcon()!!.setImageResource(R.drawable.activity_resource_assignment)
        } else {
            if (itemHolder.getActivityIcon() != null) itemHolder.getActivityIcon()!!.setImageResource(R.drawable.activity_resource)
        }

        // A new adapter is built from this item's update list on every bind, so a recycled card
        // never keeps the previous item's entries.
        val updatedItemsAdapter = UpdateItemsAdapter(item.updateListItems, item, item.hoursToDayFactor, this)
        // Each nested list gets its own vertical, non-reversed layout manager, since a
        // RecyclerView layout manager can be attached to only one RecyclerView.
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        itemHolder.getRecyclerRejectedAllUpdatedItemsList().layoutManager = mLayoutManager
        itemHolder.getRecyclerRejectedAllUpdatedItemsList().adapter = updatedItemsAdapter
        updatedItemsAdapter.notifyDataSetChanged()


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mInflater = LayoutInflater.from(parent.context)
        val mainGroup = mInflater.inflate(R.layout.teammember_approvals_list_sub, parent, false)
        return ApprovalItemViewHolder(mainGroup)

    }

    /**
     * Every label and the icon are nullable and checked before use, but the nested RecyclerView is
     * not, so the layout must contain rvApprovalsAllUpdatedItems.
     */
    class ApprovalItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val activityIcon: ImageView? = itemView.findViewById(R.id.ivActivityListSubIcon)
        private val activityIdName: TextView? = itemView.findViewById(R.id.tvAdapterActivityIdName)
        private val projectIdName: TextView? = itemView.findViewById(R.id.tvAdapterProjectName)
        private val wbsName: TextView? = itemView.findViewById(R.id.tvAdapterWbsName)
        private val resourceName: TextView? = itemView.findViewById(R.id.tvAdapterResourceName)
        private val recyclerRejectedAllUpdatedItemsList: RecyclerView = itemView.findViewById(R.id.rvApprovalsAllUpdatedItems)

        fun getActivityIcon(): ImageView? {
            return activityIcon
        }

        fun getActivityIdName(): TextView? {
            return activityIdName
        }

        fun getProjectIdName(): TextView? {
            return projectIdName
        }

        fun getRecyclerRejectedAllUpdatedItemsList(): RecyclerView {
            return recyclerRejectedAllUpdatedItemsList
        }

        fun getResourceName(): TextView? {
            return resourceName
        }

        fun getWbsName(): TextView? {
            return wbsName
        }

    }

    /**
     * Implemented by the caller; it receives only the position handed up from a nested list.
     */
    interface ApprovalDeleteListener {
        fun onDeleteAllItemClicked(position: Int)
    }

    /**
     * Forwards the nested adapter's delete click without translating the position.
     */
    override fun onDeleteItemClicked(position: Int) {
        listener.onDeleteAllItemClicked(position)
    }


  }
