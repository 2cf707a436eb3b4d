/*
 * Shows approval status counts in a RecyclerView. When spinnerType is not "Project", rows without
 * a project object id become resource header rows, and all other rows show a project's pending,
 * held and rejected counts with a checkbox. Each body bind reloads the checked list from
 * SharedPreferencesFile under "checkedItemsList". Each checkbox change writes that list back and
 * then calls the listener.
 */
package teammember.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ApplicationFactory
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.FeatureManager
import com.oracle.pgbu.teammember.model.StatusCountModel
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile

class ApprovalSummaryAdapter(private val context: Context, private val approvalsSummaryList: List<StatusCountModel>, private val spinnerType: String, private val listener: OnCheckBoxClickListener) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Replaced on every body bind by the stored list. Checkbox callbacks read this property when
     * they fire, so they edit whichever list the latest bind loaded.
     */
    private var checkedItemsList: ArrayList<StatusCountModel> = ArrayList()
    private val activity: Context = context

    /**
     * Gets the current feature manager
     */
    private val featureManager: FeatureManager
        get() = applicationFactory.featureManager

    /**
     * Gets an item at a position
     * @param position The position of the item
     * @return The item at the position
     */
    private fun getItem(position: Int): StatusCountModel {
        return approvalsSummaryList[position]
    }

    /**
     * Read on each access, so featureManager reflects the application factory current at bind
     * time.
     */
    protected val applicationFactory: ApplicationFactory
        get() = TeamMemberApplication.getApplicationFactory()

    override  fun getItemCount(): Int {
        return approvalsSummaryList.size
    }

    override fun getItemViewType(position: Int): Int {

        // When the spinner value is project, the data is displayed without section headers.
        if (spinnerType == "Project") {
            return TYPE_BODY
        } else {
            // A null or empty projectObjectId marks a header. For example, an entry with id "42"
            // is a body row, while one with a null id is a resource header.
            return if (position != approvalsSummaryList.size && (approvalsSummaryList[position].projectObjectId == null || approvalsSummaryList[position].projectObjectId == "")) {
                TYPE_HEADER
            } else {
                TYPE_BODY
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = getItem(position)

        if (holder is HeaderViewHolder) {
            if (item.resourceName == "No Associated Resource") { // show the placeholder resource name as is
                holder.header.text = item.resourceName
            } else if (item.rsrcShortName == "" && item.resourceActualName == "") {  // don't render " - " for empty resource values
                holder.header.text = item.resourceName
            } else {
                // Produces "short - actual", for example "JD - Jane".
                holder.header.text = item.rsrcShortName + " - " + item.resourceActualName
            }
        } else if (holder is ItemViewHolder) {
            val applicationSettingsService = TeamMemberApplication.getApplicationFactory().applicationSettingsService
            // The prefix needs both the displayProjectId() setting and DISPLAY_PROJECT_ID support,
            // giving names like "P1 - Alpha". The cast throws if the settings service is not a
            // BaseApplicationSettingService.
            if ((applicationSettingsService as BaseApplicationSettingService).displayProjectId() && featureManager.supports(V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
                holder.projectName?.text = item.projectId + " - " + item.projectName
            } else {
                holder.projectName?.text = item.projectName
            }

            holder.pendingCountText?.text = item.pendingCount.toString()
            holder.heldCountText?.text = item.heldCount.toString()
            holder.rejectedCountText?.text = item.rejectedCount.toString()

            // Empties the previous list object before the field points at the freshly loaded one.
            checkedItemsList.clear()
            checkedItemsList = SharedPreferencesFile.getArrayList("checkedItemsList", context)

            // Detaching first stops a recycled holder's old listener from firing, and editing the
            // stored list, while isChecked is restored for the new item.
            holder.checkbox!!.setOnCheckedChangeListener(null)
            holder.checkbox!!.isChecked = item.isChecked
            holder.checkbox!!.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // Duplicate detection relies on StatusCountModel equality.
                    if (!checkedItemsList.contains(item)) {
                        checkedItemsList.add(item)
                    }
                } else {
                    // The index range is fixed when the loop starts, but removals shrink the list.
                    // The bounds check prevents an out-of-range read.
                    for (i in 0 until checkedItemsList.size) {
                        if (i <checkedItemsList.size) {
                            if (checkedItemsList[i].projectObjectId == item.projectObjectId) {
                                item.isChecked = false
                                // Removes by equality with item, not the entry at index i that
                                // matched by projectObjectId.
                                checkedItemsList.remove(item)
                            }
                        }
                    }
                }
                // Persisted on every change so later binds and other readers of "checkedItemsList"
                // see the same selection, and only then is the listener told.
                SharedPreferencesFile.saveArrayList(checkedItemsList, "checkedItemsList", context)
                listener.onCheckBoxClicked()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        lateinit var itemlayout: View
        val inflater = LayoutInflater.from(parent.context)

        // Any view type other than TYPE_HEADER gets the row layout.
        if (viewType == TYPE_HEADER) {
            itemlayout = inflater.inflate(R.layout.item_approvals_project_list_header, parent, false)
            return HeaderViewHolder(itemlayout)
        }

        itemlayout = inflater.inflate(R.layout.item_approvals_project_list_row, parent, false)
        return ItemViewHolder(itemlayout)
    }

    internal class HeaderViewHolder(itemLayoutView: View) : ViewHolder(itemLayoutView) {
        /**
         * The cast throws if the header layout lacks a TextView with id tvHeader.
         */
        val header: TextView = itemLayoutView.findViewById<View>(R.id.tvHeader) as TextView

    }

    internal class ItemViewHolder(itemLayoutView: View) : ViewHolder(itemLayoutView) {
        /**
         * Nullable, but onBindViewHolder force-unwraps it, so the row layout must contain
         * cbProject.
         */
        val checkbox: CheckBox? = itemLayoutView.findViewById(R.id.cbProject)
        val projectName: TextView? = itemLayoutView.findViewById(R.id.tvName)
        val pendingCountText: TextView? = itemLayoutView.findViewById(R.id.tvPendingCount)
        val heldCountText: TextView? = itemLayoutView.findViewById(R.id.tvHeldCount)
        val rejectedCountText: TextView? = itemLayoutView.findViewById(R.id.tvRejectedCount)
    }

    interface OnCheckBoxClickListener {
        fun onCheckBoxClicked()
    }

    companion object {

        /**
         * Returned by getItemViewType and matched in onCreateViewHolder to choose the layout.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_BODY = 1
    }

}
