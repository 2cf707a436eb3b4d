/*
 * Lists candidate delegate users and keeps at most one of them marked, starting from the user who
 * is already the delegate of the given record. The selection is held in two places that must
 * agree: selectedPosition and each user's isSelected flag. A row tap updates both, tells
 * DelegateSelectionListener, then redraws every row. Each bind clears isSelected on any row that
 * is not at the selected position.
 */
package teammember.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.PmDelegateUserModel
import com.oracle.pgbu.teammember.model.PmDelegateUsersModel

class ProjectManagerDelegateAdapter(activity: Context,
                                    private val assignProjectManagerDelegateUsersList: ArrayList<PmDelegateUserModel>, private val listener:DelegateSelectionListener,
                                     private val selectedDataItem:PmDelegateUsersModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context

    /**
     * Running the selectedItem getter here also sets the matching user's isSelected flag before
     * any row is bound; the getter writes selectedPosition itself, and this assignment then stores
     * the same index, or -1 when nothing matches.
     */
    private var selectedPosition = selectedItem
    init {
        this.context = activity

    }

    private fun getItem(position: Int): PmDelegateUserModel {
        return assignProjectManagerDelegateUsersList[position]
    }


    // Marks the user that is already the delegate and returns its position, or -1
    private val selectedItem:Int
        get(){
            // With users whose ids are a, b, c and a current delegate id of b, this returns 1 and
            // flags b; an empty delegate id skips the search and returns -1.
            if(selectedDataItem.delegateUserId!=""){
                for(i in assignProjectManagerDelegateUsersList.indices){
                    if(assignProjectManagerDelegateUsersList[i].userId == selectedDataItem.delegateUserId){
                        selectedPosition =i
                        assignProjectManagerDelegateUsersList[i].isSelected = true
                        return i
                    }

                }
            }
            return -1
        }

    override fun getItemCount(): Int {
        return assignProjectManagerDelegateUsersList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val itemHolder = holder as DelegateUserViewHolder

        if(itemHolder.getDelegateName() != null) itemHolder.getDelegateName()!!.setText(item.userName +"-"+item.actualName)

        holder.itemView.setOnClickListener { v ->
            if (selectedPosition != position) assignProjectManagerDelegateUsersList.getOrNull(selectedPosition)?.isSelected = false
            selectedPosition = position
            // Because this toggles rather than sets, a second tap on the same row unmarks it while
            // selectedPosition still points at it.
            item.isSelected = !item.isSelected
            listener.onItemSelectedClick(v,position,item)
            // A full refresh rebinds the previously selected row so it loses its check mark.
            notifyDataSetChanged()
        }
        if (selectedPosition == position) {
            if (item.isSelected) {
                if(itemHolder.getCheckedDelegate() != null) itemHolder.getCheckedDelegate()!!.setVisibility(View.VISIBLE)
            } else {
                if(itemHolder.getCheckedDelegate() != null) itemHolder.getCheckedDelegate()!!.setVisibility(View.GONE)
            }
        } else {
            // Rows other than selectedPosition are forced unselected, which keeps the flags in
            // line with the single selection.
            item.isSelected = false
            if(itemHolder.getCheckedDelegate() != null) itemHolder.getCheckedDelegate()!!.setVisibility(View.GONE)
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mInflater = LayoutInflater.from(parent.context)
        val mainGroup = mInflater.inflate(R.layout.teammember_delegate_user_list_sub, parent, false)
        return DelegateUserViewHolder(mainGroup)

    }

    class DelegateUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val delegateName: TextView? = itemView.findViewById(R.id.tvDelegatedName)
        private val checkedDelegate: android.widget.ImageView? = itemView.findViewById(R.id.ivCheckedDelegate)

        fun getDelegateName(): TextView? {
            return delegateName
        }

        fun getCheckedDelegate(): android.widget.ImageView? {
            return checkedDelegate
        }
    }

    interface DelegateSelectionListener {
        fun onItemSelectedClick(childView:View,itemPosition: Int, item: PmDelegateUserModel)
    }
}
