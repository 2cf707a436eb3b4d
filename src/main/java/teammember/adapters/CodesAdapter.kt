/*
 * Lists codes in a RecyclerView and lets the user pick one, marking it with a check image. The
 * selection lives in two fields: the picked item, compared by identity on each bind, and the last
 * clicked view, which a new click unmarks before marking itself. getCheckedItemData reports the
 * picked item, or null until a row is clicked.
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
import com.oracle.pgbu.teammember.model.CodesListModel

class CodesAdapter(activity: Context, private var codesList: ArrayList<CodesListModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until the first click; matched by reference, so an equal but distinct object does not
     * count as selected.
     */
    private var checkedItemData: CodesListModel? = null
    private var mLastView: View? = null
    private var context: Context
    private var updatedCodeValue: String = ""

    init {
        this.context = activity
    }

    private fun getItem(adapterPosition: Int): CodesListModel {
        return codesList[adapterPosition]
    }

    override fun getItemCount(): Int {
        return codesList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        var item = getItem(position)
        (holder as CodeViewHolder).codeShortName?.setText(item.codeShortName)
        holder.codeDesc?.setText(item.codeName);

        // Every bind sets the mark one way or the other, because a recycled view may still show
        // the mark from another row.
        if (item === checkedItemData) {
            select(holder.itemView)
            mLastView = holder.itemView
        } else {
            deselect(holder.itemView)
        }

        // The selection is kept as the last clicked view and its item. Rebinding a row shows
        // the mark only when its item is the selected one.
        holder.itemView.setOnClickListener { view ->

            if (mLastView != null) {
                deselect(mLastView!!);
            }

            select(view)

            mLastView = view
            checkedItemData = item;

        }


    }


    private fun select(view: View) {
        view.findViewById<ImageView>(R.id.codesSelection).setVisibility(View.VISIBLE)
    }

    private fun deselect(view: View) {
        // INVISIBLE keeps the image's space, so the row text does not shift when the mark toggles.
        view.findViewById<ImageView>(R.id.codesSelection).setVisibility(View.INVISIBLE)
    }

    fun getCheckedItemData() : CodesListModel?
    {
        return checkedItemData
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.codes_item, parent, false)
        return CodeViewHolder(view)
    }


    class CodeViewHolder : RecyclerView.ViewHolder {

        internal var codeShortName: TextView? = null
        internal var codesSelection: ImageView? = null
        internal var codeDesc: TextView? = null

        constructor(view: View) : super(view) {

            codeShortName = view.findViewById(R.id.codeShortName)
            codesSelection = view.findViewById(R.id.codesSelection)
            codeDesc = view.findViewById(R.id.codeDesc)

        }
    }


}
