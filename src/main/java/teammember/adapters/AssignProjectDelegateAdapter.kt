/*
 * Shows one row per project-delegate record from a list the caller owns, and passes user actions
 * out through DelegateActionListener instead of changing the list itself. onCreateViewHolder
 * inflates each row into a DelegateItemViewHolder, and onBindViewHolder fills it. It picks the
 * project label from a display setting whose source depends on the server version, writes the
 * delegate label and sets the checkbox state. Edit taps and checkbox changes made by the user go
 * to the listener with the bound position and item, and the listener decides what follows.
 */
package teammember.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.PmDelegateUsersModel
import com.oracle.pgbu.teammember.utils.ServerVersionInfo

class AssignProjectDelegateAdapter(activity:Context,
                                   private val assignProjectDelegateList: ArrayList<PmDelegateUsersModel>, private val listener: DelegateActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context

    init {
        this.context = activity
    }

    /**
     * Reads the constructor list directly, so a position outside its bounds throws
     * IndexOutOfBoundsException.
     */
    private fun getItem(position: Int): PmDelegateUsersModel {
        return assignProjectDelegateList[position]
    }

    override fun getItemCount(): Int {
        return assignProjectDelegateList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val itemHolder = holder as DelegateItemViewHolder
       val displayProjectId: Boolean
        // Newer servers keep the display settings in the "version.info" preferences
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            // A missing key counts as false, so the label falls back to the project name alone.
            displayProjectId = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE).getBoolean("displayProjectId", false)
        } else {
            displayProjectId = (TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService).displayProjectId()
        }

        if (displayProjectId) {
            // With the setting on, short name "P1" and name "Bridge" show as "P1 - Bridge".
            if (itemHolder.getProjectIdName() != null) itemHolder.getProjectIdName()!!.setText(item.projectShortName + " - " + item.projectName)
        } else {
            if (itemHolder.getProjectIdName() != null) itemHolder.getProjectIdName()!!.text = item.projectName
        }

        // An empty delegate name shows "--"; otherwise name "u1" and actual name "User One" become
        // "u1--User One".
        if (item.delegateName == "") {
            if (itemHolder.getDelegateName() != null) itemHolder.getDelegateName()!!.setText("--") } else {
            if (itemHolder.getDelegateName() != null) itemHolder.getDelegateName()!!.setText(item.delegateName + "--" + item.delegateActualName)
        }
         // On a recycled row, setting isChecked here fires the listener left from the previous
         // binding; that listener ignores it because the box is not pressed, so no onItemChecked
         // goes out for a stale item.
         itemHolder.getProjectSelectionCheckbox().isChecked = item.active
         // A record without a delegate user id still shows its state but cannot be toggled.
         itemHolder.getProjectSelectionCheckbox().isEnabled = item.delegateUserId != ""

        // The click listener is replaced on every bind, so a recycled row reports the item it now
        // shows.
        if(itemHolder.getEditDelegate() != null) itemHolder.getEditDelegate()!!.setOnClickListener { view ->
            listener.onItemEdited(view,position,item)
        }

        itemHolder.getProjectSelectionCheckbox().setOnCheckedChangeListener { buttonView, isChecked ->
                // Only react to changes made by the user
                if (itemHolder.getProjectSelectionCheckbox().isPressed) {
                    // Only the box is updated here; the item's active flag is not changed by this
                    // adapter and is left to the listener.
                    itemHolder.getProjectSelectionCheckbox().isChecked = isChecked
                        listener.onItemChecked(position,item,isChecked)
                    }

        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mInflater = LayoutInflater.from(parent.context)
        val mainGroup = mInflater.inflate(R.layout.teammember_delegate_list_sub, parent, false)
        return DelegateItemViewHolder(mainGroup)

    }

    /**
     * The text and image views are nullable and checked before each use, while the checkbox is
     * cast to non-null, so a layout without cbSelectAssignProjectDelegate fails when the holder is
     * created.
     */
    class DelegateItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val projectIdName: TextView? = itemView.findViewById(R.id.tvAssignProjectName)
        private val delegateName: TextView? = itemView.findViewById(R.id.tvDelegateName)
        private val editDelegate: ImageView? = itemView.findViewById(R.id.ivDeleteAssignProjectDelegate)
        private val projectSelectionCheckbox: CheckBox = itemView.findViewById<View>(R.id.cbSelectAssignProjectDelegate) as CheckBox

        fun getDelegateName(): TextView? {
            return delegateName
        }

        fun getEditDelegate(): ImageView? {
            return editDelegate
        }

        fun getProjectIdName(): TextView? {
            return projectIdName
        }

        fun getProjectSelectionCheckbox(): CheckBox {
            return projectSelectionCheckbox
        }
    }


    /**
     * Implemented by the caller; each method receives only the bound position and item, never a
     * changed list.
     */
    interface DelegateActionListener {
        fun onItemEdited(view:View,itemPosition: Int, assignDelegateItem: PmDelegateUsersModel)
        fun onItemChecked(itemPosition: Int,assignDelegateItem:PmDelegateUsersModel,isDelegateChecked: Boolean)
    }
}
