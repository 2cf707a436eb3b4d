/*
 * Lists subordinate resources and lets the user pick one, keeping a single highlighted row while
 * RecyclerView recycles views. The pick is held as the SubordinateResourceModel in checkedItemData
 * and compared by identity, while mLastView remembers which row view currently carries the
 * highlight. Each bind redraws the highlight from checkedItemData, and a click moves it and
 * reports the pick through ItemClickListener.
 */
package teammember.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.SubordinateResourceModel
import com.oracle.pgbu.teammember.utils.ServerVersionInfo

class ResourceListAdapter(
    activity: Context,
    private val resourceList: ArrayList<SubordinateResourceModel>,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row view that currently carries the highlight, or null; a click on another row un-highlights
     * it first.
     */
    private var mLastView: View? = null
    private val context: Context = activity
    private var checkedItemData: SubordinateResourceModel? = null

    /**
     * deselect and select swap the background and text colours between the list colours and the
     * primary colour.
     */
    private fun deselect(mLastView: View) {
        val res = context.resources
        mLastView.setBackgroundColor(res.getColor(R.color.listbackground))
        val name = mLastView.findViewById<TextView>(R.id.recycler_item)
        name.setTextColor(res.getColor(R.color.black))
    }

    private fun select(view: View) {
        val res = context.resources
        view.setBackgroundColor(res.getColor(R.color.colorPrimary))
        val name = view.findViewById<TextView>(R.id.recycler_item)
        name.setTextColor(res.getColor(R.color.listbackground))
    }

    private fun getItem(position: Int): SubordinateResourceModel {
        return this.resourceList.get(position)
    }

    fun getCheckedItemData(): SubordinateResourceModel? {
        return checkedItemData
    }

    /**
     * Same value as getCheckedItemData, exposed as a property.
     */
    val selectedItemData: SubordinateResourceModel?
        get() = checkedItemData

    class ResourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val resourceName: TextView?

        init {
            this.resourceName = itemView.findViewById(R.id.recycler_item)
        }
    }

    override fun getItemCount(): Int {
        return this.resourceList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val resource = getItem(position)

        val userAccessInfo = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
        val resourceHolder = holder as ResourceViewHolder
        // Newer servers provide the setting through the stored version info, older ones through the application settings
        val showId: Boolean = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            userAccessInfo.getBoolean("displayResourceId", false)
        } else {
            (TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService)
                .displayResourceId
        }

        // With IDs shown the text reads short name, a dash and the name; a null TextView leaves
        // the row without text.
        if (showId) {
            if (resourceHolder.resourceName != null)
                resourceHolder.resourceName!!.text = resource.rsrcShortName + " - " + resource.resourceName
        } else {
            if (resourceHolder.resourceName != null)
                resourceHolder.resourceName!!.text = resource.resourceName
        }

        // Identity comparison: only the exact object stored by the last click is highlighted, not
        // an equal copy.
        if (checkedItemData === resource) {
            select(holder.itemView)
            mLastView = holder.itemView
        } else {
            deselect(holder.itemView)
            // A recycled view that held the highlight now shows another resource, so it is
            // forgotten to keep a later click from clearing the wrong row.
            if (mLastView === holder.itemView) mLastView = null
        }

        holder.itemView.setOnClickListener { view ->
            if (mLastView != null) {
                deselect(mLastView!!)
            }
            select(view)
            mLastView = view
            checkedItemData = resource
            // position is the one captured when this row was bound, passed to the listener
            // together with the resource.
            listener.onItemClick(view, position, resource)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.resources_item_layout, parent, false)
        return ResourceViewHolder(view)
    }

    interface ItemClickListener {
        fun onItemClick(v: View, position: Int, openSubmittedTransaction: SubordinateResourceModel)
    }
}
