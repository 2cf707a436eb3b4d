/*
 * Lists reviewers as rows of three texts, review required by, action required by and approved by,
 * taken straight from each ReviewersListModel. The first row is drawn bold in the dark text color,
 * and every other row is put back to the styling its layout had when inflated. Each view holder
 * records that inflated styling at construction so it can undo the first-row styling after being
 * recycled.
 */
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


        // Position zero only; passing the current typeface to setTypeface keeps its family while
        // adding bold.
        if (position == 0) {
            holder.reviewerAssigned?.setTypeface(holder.reviewerAssigned!!.typeface, Typeface.BOLD)
            holder.reviewerAssigned?.setTextColor(ContextCompat.getColor(context, R.color.text_dark))

            holder.actionRequiredBy?.setTypeface(holder.actionRequiredBy!!.typeface, Typeface.BOLD)
            holder.actionRequiredBy?.setTextColor(ContextCompat.getColor(context, R.color.text_dark))

            holder.approvedBy?.setTypeface(holder.approvedBy!!.typeface, Typeface.BOLD)
            holder.approvedBy?.setTextColor(ContextCompat.getColor(context, R.color.text_dark))
        } else {
            // Restoring both typeface and color list is needed because a holder that once showed
            // row 0 may be reused here and would otherwise stay bold and dark.
            holder.reviewerAssigned?.typeface = holder.reviewerAssignedTypeface
            holder.reviewerAssignedColors?.let { holder.reviewerAssigned?.setTextColor(it) }

            holder.actionRequiredBy?.typeface = holder.actionRequiredByTypeface
            holder.actionRequiredByColors?.let { holder.actionRequiredBy?.setTextColor(it) }

            holder.approvedBy?.typeface = holder.approvedByTypeface
            holder.approvedByColors?.let { holder.approvedBy?.setTextColor(it) }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.reviewers_list_item, parent, false)
        return ReviewerViewHolder(view)
    }

    /**
     * Its cached values are read in the initializers right after findViewById, before any bind, so
     * they hold the layout's own styling; a missing view leaves them null and the matching restore
     * is skipped.
     */
    internal class ReviewerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var reviewerAssigned: TextView? = view.findViewById(R.id.reviewer_assigned)
        var actionRequiredBy: TextView? = view.findViewById(R.id.action_required_by)
        var approvedBy: TextView? = view.findViewById(R.id.approved_by)

        // Styling as inflated, restored on rows that are not the first.
        val reviewerAssignedTypeface = reviewerAssigned?.typeface
        val reviewerAssignedColors = reviewerAssigned?.textColors
        val actionRequiredByTypeface = actionRequiredBy?.typeface
        val actionRequiredByColors = actionRequiredBy?.textColors
        val approvedByTypeface = approvedBy?.typeface
        val approvedByColors = approvedBy?.textColors

    }

}
