/*
 * Lists the resources assigned to an item, showing each one's name with a label that reads owner
 * for the entry matching ownerName and member for the rest.
 */
package teammember.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.AssignedTeamMembersModel

class AssignedTeamMembersAdapter(private var context: Activity, private var resourcesList: ArrayList<AssignedTeamMembersModel>,
                                 private var ownerName: String
                                 ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private fun getItem(position: Int): AssignedTeamMembersModel {
        return resourcesList[position]
    }

    override fun getItemCount(): Int {
        return resourcesList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.assigned_members_list_item, parent, false)
        return ResourceViewHolder(view)
    }

    /**
     * Both texts are set on every bind, so a recycled holder never keeps the previous row's label.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val resource = getItem(position)
        (holder as ResourceViewHolder).resourceName?.text = resource.name

        // The match ignores case and needs both names non-empty, so an empty ownerName labels
        // everyone as member, and several rows sharing the owner's name would all read owner.
        if(ownerName != "" && resource.name != "" && ownerName.equals(resource.name, true))
            holder.resourceDesc?.text = context.resources.getString(R.string.owner)
        else
            holder.resourceDesc?.text = context.resources.getString(R.string.member)
    }


    internal class ResourceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var resourceName: TextView? = view.findViewById(R.id.asigned_resource_list_label)
        var resourceDesc: TextView? = view.findViewById(R.id.asigned_resource_list_desc)
    }

}
