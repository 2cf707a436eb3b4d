/*
 * Shows one project name per row and passes each row tap to an OnListItemClickListener with the
 * tapped view, row position, project id and pricePerUnit.
 */
package teammember.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.TimesheetProjectData

import java.util.ArrayList

/**
 * The listener is held for the adapter's lifetime and used by every row's click handler.
 */
class TimesheetProjectAdapter(private var timesheetStaffRolesList: ArrayList<TimesheetProjectData>,private var listener: OnListItemClickListener) : RecyclerView.Adapter<TimesheetProjectAdapter.TimesheetProjectViewHolder>() {
    class TimesheetProjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtProjectName: TextView? = itemView.findViewById(R.id.txt_project_name)
    }


    private fun getItem(position: Int): TimesheetProjectData {
        return timesheetStaffRolesList[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimesheetProjectViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.timesheet_project_item, parent, false)
        return TimesheetProjectViewHolder(view)
    }

    override fun getItemCount(): Int {
        return timesheetStaffRolesList.size
    }

    override fun onBindViewHolder(holder: TimesheetProjectViewHolder, position: Int) {
        val item = getItem(position)
        holder.txtProjectName?.text = item.projectName
        holder.itemView.setOnClickListener {
            // projectId is widened to Long to fit the listener's id parameter; position is the one
            // captured at bind time.
            listener.onListItemClick(it,position,item.projectId.toLong(), item.pricePerUnit)
        }
    }

      /**
       * Callers implement this to receive the tapped project's id and its pricePerUnit string.
       */
      interface OnListItemClickListener{
        fun onListItemClick(v : View, position : Int, id : Long, pricePerUnit : String)
    }

}
