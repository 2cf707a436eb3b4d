/*
 * Lists changed fields, binding each UpdatedItemsModel's name, old value and new value into the
 * three texts of a row, with items read by position from the list passed in.
 */
package teammember.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.UpdatedItemsModel

class UpdatedItemsAdapter3(
    activity: Activity, private var changedFieldList: ArrayList<UpdatedItemsModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var context: Context = activity

    private fun getItem(position: Int): UpdatedItemsModel {
        return changedFieldList[position]
    }

    override fun getItemCount(): Int {
        return changedFieldList.size
    }

    /**
     * Every text is set on each bind, so a recycled row never keeps an earlier field's values.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val changedFieldModel = getItem(position)
        (holder as ChangedFieldViewHolder).changedField?.text = changedFieldModel.updatedItemName
        holder.oldValue?.text = changedFieldModel.updatedItemOldValue
        holder.newValue?.text = changedFieldModel.updatedItemNewValue
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.updated_items_list_item2, parent, false)
        return ChangedFieldViewHolder(view)
    }

    /**
     * Views are looked up once per inflated row and reused across binds.
     */
    internal class ChangedFieldViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var changedField: TextView? = view.findViewById(R.id.changed_field)
        var oldValue: TextView? = view.findViewById(R.id.old_value)
        var newValue: TextView? = view.findViewById(R.id.new_value)
    }

}
