package teammember.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ProjectData

/**
 * Shows one row per ProjectData and forwards row clicks to the listener.
 */
class ProjectsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private var staffRolesList: ArrayList<ProjectData>
    private var listener: OnListItemClickListener

    constructor(staffRolesList: ArrayList<ProjectData>, listener: OnListItemClickListener) : super() {
        this.staffRolesList = staffRolesList
        this.listener = listener
    }

    private fun getItem(i: Int): ProjectData {
        return staffRolesList[i]
    }

    override fun getItemCount(): Int {
        return staffRolesList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val project = getItem(position)

        // Only ProjectViewHolder is ever created, so this cast always holds.
        val projectsViewHolder = holder as ProjectViewHolder
        projectsViewHolder.getProjectName()?.setText(project.getProjectName())

        // position is the one captured at bind time; the project id is converted to Long to fit
        // the callback's id parameter, and the project's price-per-unit string is passed along
        // with it.
        projectsViewHolder.itemView.setOnClickListener(View.OnClickListener { view ->
            listener.onListItemClick(
                view,
                position,
                project.getProjectId().toLong(),
                project.getPricePerUnit()
            )
        })

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.projects_row, parent, false)
        return ProjectViewHolder(root)
    }

    /**
     * Interface definition for a callback to be invoked when one of the list items is clicked.
     */
    public interface OnListItemClickListener {

        /**
         * Callback method to be invoked when an item in the list is clicked.
         * @param view view of the item that was clicked.
         * @param position position of the item in the list that was clicked.
         * @param id project id of the item that was clicked.
         * @param pricePerUnit price per unit of the project that was clicked.
         */
        fun onListItemClick(view: View, position: Int, id: Long, pricePerUnit: String)
    }


    class ProjectViewHolder : RecyclerView.ViewHolder {
        private val txtProjectName: TextView?

        constructor(itemView: View) : super(itemView) {
            txtProjectName = itemView.findViewById(R.id.txt_project_name) as TextView?
        }

        fun getProjectName(): TextView? {
            return txtProjectName
        }

    }
}
