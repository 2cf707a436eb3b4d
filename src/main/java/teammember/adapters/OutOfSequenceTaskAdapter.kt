/*
 * Shows predecessor-task records as RecyclerView rows, each with the activity, project, WBS,
 * relationship type, start and finish dates, and an icon for assigned team members.
 * onCreateViewHolder inflates a row, and the holder looks up its views once. onBindViewHolder
 * rereads the ID display settings on every bind, fills the views from the item at that position,
 * and wires the icon to showResourceListDialog. That dialog hosts a nested
 * AssignedTeamMembersAdapter over the item's member list. The adapter only reads the list it was
 * given.
 */
package teammember.adapters

import android.app.Activity
import android.app.Dialog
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
import com.oracle.pgbu.teammember.model.AssignedTeamMembersModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.model.RelatedPredecessorTasksModel
import com.oracle.pgbu.teammember.utils.ServerVersionInfo

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * The Activity is used both for string lookups and as the owner of the member dialog, which needs
 * an Activity rather than an application context.
 */
class OutOfSequenceTaskAdapter(private var context: Activity, private var outOfSequenceTask: List<RelatedPredecessorTasksModel>) : RecyclerView.Adapter<OutOfSequenceTaskAdapter.OutOfSequenceViewHolder>() {
    /**
     * The pattern has date and time joined by a literal T and no zone, so server timestamps are
     * parsed in the device's default time zone; dateFormat then prints only the date part, in the
     * default locale's style.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private val dateFormat = DateFormat.getDateInstance()

    /**
     * Each view is nullable because findViewById returns null when the layout lacks the id;
     * binding uses ?. so such a view is skipped rather than crashing.
     */
    class OutOfSequenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val activityName: TextView? = itemView.findViewById(R.id.activity_name)
        val projectName: TextView? = itemView.findViewById(R.id.project_name)
        val wbsName: TextView? = itemView.findViewById(R.id.wbs_name)
        val relationshipType: TextView? = itemView.findViewById(R.id.relationship_type)
        val relatedTaskLeftView: TextView? = itemView.findViewById(R.id.related_task_left_view)
        val relatedTaskRightView: TextView? = itemView.findViewById(R.id.related_task_right_view)
        private val relatedTaskPercentageText: TextView? = itemView.findViewById(R.id.related_task_percent_text)
        val resourceIcon: ImageView? = itemView.findViewById(R.id.related_resource_image)
    }

    /**
     * No bounds check: RecyclerView only asks for positions below getItemCount.
     */
    private fun getItem(position: Int): RelatedPredecessorTasksModel {
        return outOfSequenceTask[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OutOfSequenceViewHolder {
        // Passing parent with attachToRoot false gives the row its layout params while leaving
        // RecyclerView to attach it.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.activity_out_of_sequence_task_item, parent, false)
        return OutOfSequenceViewHolder(view)
    }

    /**
     * Builds a new cancelable dialog on every call; ownerName is passed through unchanged to
     * AssignedTeamMembersAdapter.
     */
    fun showResourceListDialog(resourceList: ArrayList<AssignedTeamMembersModel>, ownerName: String) {
        val resourceListDialog = Dialog(context)
        resourceListDialog.setCancelable(true)
        val layoutInflater = context.layoutInflater
        // Inflated with a null root, so the layout's own root size params are dropped; the window
        // size is set after show() instead.
        val listView = layoutInflater.inflate(R.layout.resource_list, null)
        resourceListDialog.setContentView(listView)
        val recyclerView = listView.findViewById<RecyclerView>(R.id.assigned_resource_list_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        val resourceListAdapter = AssignedTeamMembersAdapter(context,resourceList,ownerName)
        recyclerView.adapter = resourceListAdapter
        resourceListAdapter.notifyDataSetChanged()
        resourceListDialog?.show()
        // Makes the dialog fill the screen width and wrap its height; window is non-null once the
        // dialog exists.
        resourceListDialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private val globalApplicationSettingService: BaseGlobalApplicationSetting
        get() = TeamMemberApplication.getApplicationFactory().globalApplicationSettingService as BaseGlobalApplicationSetting

    override fun onBindViewHolder(holder: OutOfSequenceViewHolder, position: Int) {
        val item = getItem(position)
        val outOfSequenceTask: ArrayList<AssignedTeamMembersModel>
        var showActivityId : Boolean
        var showProjectId : Boolean
        val baseApplicationSettingService: BaseApplicationSettingService = TeamMemberApplication.getApplicationFactory().applicationSettingsService as BaseApplicationSettingService

        // Same preferences file that the newer-server branch below reads the display flags from.
        val sharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences(
            "version.info", Context.MODE_PRIVATE
        )

        // Newer servers keep the display settings in the version preferences
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
             // Both flags default to false, so IDs stay hidden until the keys have been stored.
             showActivityId = sharedPreferences.getBoolean(
                "displayActivityId",
                false
            )
            showProjectId = sharedPreferences.getBoolean("displayProjectId",false)

        } else {
            showActivityId = baseApplicationSettingService.displayActivityId()
            showProjectId = baseApplicationSettingService.displayProjectId()
        }

        // With IDs on, activityId "A100" and name "Pour" are shown as "A100 - Pour".
        if (showActivityId){
            holder.activityName?.text = "${item.activityId} - ${item.activityName}"
        }else{
            holder.activityName?.text = item.activityName
        }
        holder.projectName?.text = item.projectName
        holder.wbsName?.text = item.wbsName
        holder.relationshipType?.text = context.getString(R.string.relationship_type_title) + ": " + item.relationshipType
        // The server string is parsed with sdf and reformatted; a value that does not start with
        // that pattern makes parse throw ParseException, which is not caught here.
        holder.relatedTaskLeftView?.text = context.getString(R.string.start) + " " + dateFormat.format(sdf.parse(item.startDate))
        holder.relatedTaskRightView?.text = context.getString(R.string.finish)+ " " + dateFormat.format(sdf.parse(item.finishDate))
        // This local shadows the constructor list; in the non-empty case it is the item's own
        // list, not a copy, that the dialog receives.
        if (item.assignedTeamMembers.isEmpty()){
            outOfSequenceTask =  ArrayList()
        }else{
            outOfSequenceTask  = item.assignedTeamMembers
        }


        // A GONE icon cannot be clicked, so the listener left from an earlier bind of this holder
        // never fires while hidden.
        if(outOfSequenceTask.isEmpty()){
            holder.resourceIcon?.visibility = View.GONE
        }else{
            holder.resourceIcon?.visibility = View.VISIBLE
            holder.resourceIcon?.setOnClickListener {
                // A null owner becomes an empty name; a present owner must have a non-null name or
                // !! throws.
                showResourceListDialog(outOfSequenceTask, if (item.owner != null) item.owner!!.name!! else "")
            }
        }
    }

    /**
     * Counts the constructor list, not the local of the same name in onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return outOfSequenceTask.size
    }
}
