package teammember.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.ReviewersListModel

/**
 * One row per reviewer with three columns: review required by, action required by and approved by.
 */
class ReviewersListAdapter(
    activity: Activity, private var reviewersList: ArrayList<ReviewersListModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var context: Context = activity

    private fun getItem(position: Int): ReviewersListModel {
        return reviewersList[position]
    }

    override fun getItemCount(): Int {
        return reviewersList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val reviewersListModel = getItem(position)
        (holder as ReviewerViewHolder).reviewerAssigned?.text = reviewersListModel.reviewRequiredBy
        holder.actionRequiredBy?.text = reviewersListModel.actionRequiredBy
        holder.approvedBy?.text = reviewersListModel.approvedBy


        // The first row is styled bold in text_dark so it stands apart from the rows below it.
        if (position == 0) {
            // Passing the current typeface keeps the view's font family and only adds bold.
            holder.reviewerAssigned?.setTypeface(holder.reviewerAssigned!!.typeface, Typeface.BOLD)
            holder.reviewerAssigned?.setTextColor(ContextCompat.getColor(context, R.color.text_dark))

            holder.actionRequiredBy?.setTypeface(holder.actionRequiredBy!!.typeface, Typeface.BOLD)
            holder.actionRequiredBy?.setTextColor(ContextCompat.getColor(context, R.color.text_dark))

            holder.approvedBy?.setTypeface(holder.approvedBy!!.typeface, Typeface.BOLD)
            holder.approvedBy?.setTextColor(ContextCompat.getColor(context, R.color.text_dark))
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.reviewers_list_item, parent, false)
        return ReviewerViewHolder(view)
    }

    /**
     * findViewById gives null when the layout lacks an id; the ?. calls then skip that column.
     */
    internal class ReviewerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var reviewerAssigned: TextView? = view.findViewById(R.id.reviewer_assigned)
        var actionRequiredBy: TextView? = view.findViewById(R.id.action_required_by)
        var approvedBy: TextView? = view.findViewById(R.id.approved_by)

    }

}
