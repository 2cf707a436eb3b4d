/*
 * Shows delegate users as "userName-actualName" rows and keeps one row ticked, starting from the
 * user who matches the first timesheet delegate entry. The chosen position is held in
 * selectedPosition while each model's isSelected flag says whether its tick shows; a click updates
 * both, notifies the listener with the item and the delegate list, and rebinds every row.
 */
package teammember.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.RmDelegateUsersModel
import com.oracle.pgbu.teammember.model.TimesheetDelegateROModel

class DelegateSelectionAdapter(activity: Context, private var assignResourceManagerDelegateList: ArrayList<RmDelegateUsersModel>, private var timesheetDelegateRoList: ArrayList<TimesheetDelegateROModel>, private var listener: OnItemSelectedListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var context: Context
    /**
     * Computed while the object is built, before the init block runs; -1 means no row is selected.
     */
    private var selectedPosition: Int = getSelectedItem()

    init {
        this.context = activity
    }

    private fun getItem(adapterPosition: Int): RmDelegateUsersModel {
        return assignResourceManagerDelegateList[adapterPosition]
    }

    override fun getItemCount(): Int {
        return assignResourceManagerDelegateList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        var item = getItem(position)
        (holder as DelegateViewHolder).delegateName?.setText(item.userName+"-"+item.actualName)

        holder.itemView.setOnClickListener { view ->

            if (selectedPosition != position) assignResourceManagerDelegateList.getOrNull(selectedPosition)?.isSelected = false
            selectedPosition = position
            item.isSelected = !item.isSelected
            listener.onItemSelectedClick(view, position, item,timesheetDelegateRoList)
            // Rebinding all rows lets the previously ticked row hide its tick.
            notifyDataSetChanged()

        }

        if( selectedPosition == position)
        {
            if( item.isSelected )
                holder.checkedDelegate?.setVisibility(View.VISIBLE)
            else
                holder.checkedDelegate?.setVisibility(View.GONE)
        }
        else {
            // Rows away from the selected position are forced unselected, so a stale flag never
            // shows a tick.
            item.isSelected = false
            holder.checkedDelegate?.setVisibility(View.GONE)
        }

    }

    // Preselects the row whose user is the current delegate.
    private fun getSelectedItem() : Int {

        // Only the first delegate entry is compared; the first user with a matching id wins, and
        // its flag is set here so that row shows ticked on first bind.
        if( timesheetDelegateRoList.size > 0 ) {
            for (i in 0 until assignResourceManagerDelegateList.size) {
                if (assignResourceManagerDelegateList[i].userId == timesheetDelegateRoList[0].delegateUserId) {
                    selectedPosition = i;
                    assignResourceManagerDelegateList[i].isSelected = true;
                    return i
                }
            }
        }

        return -1;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.delegate_item, parent, false)
        return DelegateViewHolder(view)
    }


    class DelegateViewHolder : RecyclerView.ViewHolder {

        internal var delegateName: TextView? = null
        internal var checkedDelegate : ImageView? = null

        constructor(view: View) : super(view) {

            delegateName = view.findViewById(R.id.delegateName)
            checkedDelegate = view.findViewById(R.id.checkedDelegate)

        }
    }

    interface OnItemSelectedListener {

        fun onItemSelectedClick(view: View, position: Int, item: RmDelegateUsersModel, timesheetDelegateRoModelList : ArrayList<TimesheetDelegateROModel>)

    }
}
