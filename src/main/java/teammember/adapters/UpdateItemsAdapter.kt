/*
 * Shows an approval's pending field updates as RecyclerView rows and records the reviewer's
 * rejection comments and deletions in a shared ApprovalsDetailsFinalModel. Each bind formats the
 * row's new value by kind: date, percent, unit quantity, RAG colour or plain text. It uses the
 * rejected new value when the item is an override. A TextWatcher attached on each bind passes
 * comment text to addRejectedComment, which stores it as RejectedFields or RejectedStepFields at
 * the row's position in rejectedData.updateListItems. The delete button sets a deletion flag
 * chosen by roName, drops user-defined-value updates with a matching transactionId, removes the
 * row and tells the DeleteItemListener; row positions index updatedItemsList and
 * rejectedData.updateListItems alike.
 */
package teammember.adapters

import android.content.Context
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseTask
import com.oracle.pgbu.teammember.model.RejectedFields
import com.oracle.pgbu.teammember.model.RejectedStepFields
import com.oracle.pgbu.teammember.model.UpdatedItemsModel
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import java.text.DateFormat
import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref

/**
 * Removes rows from updatedItemsList in place, and that list is the same object the caller passed
 * in, so the caller sees each removal. The view type is ignored, so every row uses one layout and
 * one holder class.
 */
class UpdateItemsAdapter(
    private val updatedItemsList: ArrayList<UpdatedItemsModel>,
    approvalsDetailsFinalModel: ApprovalsDetailsFinalModel,
    hourToDayFactor: String,
    private val listener: DeleteItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    /**
     * Holds the model passed in, by reference. Delete clicks and comment edits write deletion
     * flags, list removals and rejected comments straight into it.
     */
    val rejectedData: ApprovalsDetailsFinalModel
    /**
     * Preferences file "version.info". It is read only in init, for the displayTime flag.
     */
    private val userAccessInfo: SharedPreferences
    /**
     * Fixed at construction. True shows date rows with the date-time pattern and false with the
     * date-only pattern, so a later change to the setting does not reach an existing adapter.
     */
    private val showtime: Boolean
    /**
     * Factor text that CommonUtilities.getUnitsString uses for unit fields. When it is null or
     * empty, unit rows show a single space instead of a value.
     */
    private val hoursToDayFactor: String?
    val approvalDateParser: DateFormat
    /**
     * Display format for date rows in onBindViewHolder, chosen once in init from showtime.
     */
    private val dateFormat: SimpleDateFormat

    /**
     * Looked up from the application instance and cast on every access. The cast throws
     * ClassCastException if the service has another type.
     */
    protected val settingService: BaseApplicationSettingService
        get() {
            return TeamMemberApplication.getInstance().applicationSettingsService as BaseApplicationSettingService
        }

    init {
        userAccessInfo = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
        // When both ServerVersionInfo checks return false, the flag comes from the settings
        // service. Otherwise it comes from the stored "displayTime" preference, which gives false
        // when the key is absent.
        showtime = if (!ServerVersionInfo.isServerVersionAbove22And7() && !ServerVersionInfo.isServerVersionAbove21And12And20()) {
            settingService.displayTime()
        } else {
            userAccessInfo.getBoolean("displayTime", false)
        }
        rejectedData = approvalsDetailsFinalModel
        hoursToDayFactor = hourToDayFactor
        // Used only in ItemTextWatcher to format date values sent with a rejected comment. For
        // example, 5 March 2024 at 14:30 becomes "24-Mar-05 02:30" in an English locale, because
        // hh is the 12-hour field.
        approvalDateParser = SimpleDateFormat("yy-MMM-dd hh:mm")
        dateFormat =
            if (showtime) SimpleDateFormat(CommonUtilities.getDateTimeFormatString()) else SimpleDateFormat(CommonUtilities.getDateFormatString())
    }

    /**
     * There is no bounds check, so an index outside updatedItemsList throws
     * IndexOutOfBoundsException.
     */
    private fun getItem(i: Int): UpdatedItemsModel {
        return updatedItemsList[i]
    }

    /**
     * Called after the row has already been removed from the list and the adapter notified. It
     * receives the position the row had before removal.
     */
    interface DeleteItemListener {
        fun onDeleteItemClicked(position: Int)
    }

    /**
     * Caches a row's views once per inflated layout. Holders are reused across positions, so every
     * view state that onBindViewHolder sets must be set again on each bind.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fieldName: TextView?
        val fieldValue: TextView?
        val fieldNewValueImage: ImageView
        val changedFieldValue: TextView?
        val changedValue: TextView?
        val rejectComment: EditText
        val deleteButton: ImageView
        /**
         * The watcher currently attached to rejectComment. It is kept so the next bind can detach
         * it; otherwise a recycled row would keep a watcher writing comments for its old position.
         */
        var commentWatcher: TextWatcher? = null

        init {
            // The properties do not share names with the layout ids: fieldName binds
            // txt_revised_finish_date, changedFieldValue binds txt_constraint_date and
            // changedValue binds txt_constraint_value.
            fieldName = itemView.findViewById(R.id.txt_revised_finish_date)
            fieldValue = itemView.findViewById(R.id.fieldValue)
            fieldNewValueImage = itemView.findViewById(R.id.img_udf_color)
            changedFieldValue = itemView.findViewById(R.id.txt_constraint_date)
            changedValue = itemView.findViewById(R.id.txt_constraint_value)
            rejectComment = itemView.findViewById(R.id.et_rejection_comment)
            deleteButton = itemView.findViewById(R.id.btn_delete)
        }
    }

    override fun getItemCount(): Int {
        return updatedItemsList.size
    }

    // Maps a displayed field name to its approval field key; unknown names fall back to updatedItemName
    fun mapFieldName(fieldName: String, updatedItemName: String): String {
        // Matching is exact and case-sensitive. "Actual Finish" gives "approval_actual_finish",
        // but "actual finish" falls through to the else branch.
        return when (fieldName) {
            "Suspend Date" -> {
                "approval_suspend_date"
            }
            "Primary Constraint Date" -> {
                "approval_constraint_date"
            }
            "Primary Constraint Type" -> {
                "approval_constraint_type"
            }
            "Remaining Early Finish" -> {
                "approval_remaining_early_finish"
            }
            "Actual Finish" -> {
                "approval_actual_finish"
            }
            "Step Name" -> {
                "approval_step_name"
            }
            "Remaining Labour Unit" -> {
                "approval_remaining_labor_units"
            }
            "Actual Start" -> {
                "approval_actual_start"
            }
            "Actual Units" -> {
                "approval_actual_units"
            }
            "Expected Finish" -> {
                "approval_expected_finish"
            }
            "Actual Non Labour Unit" -> {
                "approval_actual_nonlabor_units"
            }
            "Remaining non Labour Unit" -> {
                "approval_remaining_nonlabor_units"
            }
            "Actual Labour Unit" -> {
                "approval_actual_labor_units"
            }
            "Percentage Complete" -> {
                "approval_activity_percentage_complete"
            }
            "Step % complete" -> {
                "approval_step_percentage_complete"
            }
            "Resume Date" -> {
                "approval_resume_date"
            }
            "Remaining Units" -> {
                "approval_remaining_units"
            }
            "Remaining duration" -> {
                "approval_remaining_duration"
            }
            else -> {
                // ItemTextWatcher passes the same name as both arguments, so an unmapped name
                // comes back unchanged.
                updatedItemName
            }
        }
    }

    /**
     * Fills one row with the step label, the formatted new value, the field name, a fresh comment
     * watcher and a delete handler. The watcher and the handler both capture the bind-time
     * position i, which stays correct only until the list shifts and the row is bound again.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val item = getItem(i)
        val viewHolder = holder as ItemViewHolder
        // A non-empty stepName marks a step row, which shows the step name. The !! calls throw
        // NullPointerException if the layout lacks these views.
        if (item.stepName != "") {
            viewHolder.fieldName!!.visibility = View.VISIBLE
            viewHolder.fieldValue!!.visibility = View.VISIBLE
            viewHolder.fieldValue!!.setText(item.stepName)
        } else {
            viewHolder.fieldName!!.visibility = View.GONE
            viewHolder.fieldValue!!.visibility = View.GONE
        }
        // These are reset on every bind because a recycled holder may still show the colour image
        // from a RAG row.
        viewHolder.changedValue?.visibility = View.VISIBLE
        viewHolder.fieldNewValueImage.visibility = View.GONE
        // Override rows show updatedItemRejectedNewValue and other rows show updatedItemNewValue.
        // The same choice repeats in every branch below.
        if (item.isDate) {
            if (item.isOverride) {
                if (item.updatedItemRejectedNewValue != null && item.updatedItemRejectedNewValue != "") {
                    // The stored value is parsed with BaseTask.sdf and shown in dateFormat. Text
                    // that BaseTask.sdf cannot parse makes parse throw ParseException.
                    viewHolder.changedValue?.text =
                        dateFormat.format(BaseTask.sdf.parse(item.updatedItemRejectedNewValue))
                } else {
                    // A missing value is shown as a single space, not as empty text.
                    viewHolder.changedValue?.text = " "
                }
            } else if (item.updatedItemNewValue != null && item.updatedItemNewValue != "") {
                viewHolder.changedValue?.text =
                    dateFormat.format(BaseTask.sdf.parse(item.updatedItemNewValue))
            } else {
                viewHolder.changedValue?.text = " "
            }
        } else if (item.pendingItemName == "pendingPercentComplete") {
            if (item.isOverride) {
                if (item.updatedItemRejectedNewValue != null && item.updatedItemRejectedNewValue != "") {
                    if (item.updatedItemRejectedNewValue == "0.0") {
                        viewHolder.changedValue?.text = "0%"
                    } else if (item.updatedItemRejectedNewValue != null && item.updatedItemRejectedNewValue != "null") {
                        viewHolder.changedValue?.text =
                            "${item.updatedItemRejectedNewValue.toDouble() * 100}%"
                    }
                } else {
                    viewHolder.changedValue?.text = " "
                }
            } else {
                if (item.updatedItemNewValue != null && item.updatedItemNewValue != "") {
                    if (item.updatedItemNewValue == "0.0") {
                        viewHolder.changedValue?.text = "0%"
                    } else if (item.updatedItemNewValue != null && item.updatedItemNewValue != "null") {
                        viewHolder.changedValue?.text =
                            "${item.updatedItemNewValue.toDouble() * 100}%"
                    }
                } else {
                    viewHolder.changedValue?.text = " "
                }
            }
        } else if (item.pendingItemName == "pendingRemainingDuration" || item.pendingItemName == "pendingActualLaborUnits" || item.pendingItemName == "pendingActualNonLaborUnits" || item.pendingItemName == "pendingActualUnits" || item.pendingItemName == "pendingRemainingLaborUnits" || item.pendingItemName == "pendingRemainingNonLaborUnits" || item.pendingItemName == "pendingRemainingUnits") {
            // Unit rows need a non-empty hoursToDayFactor even when unitAbbrev is used. With an
            // abbreviation, the raw value and the abbreviation are joined, so "8" and "h" give
            // "8h".
            if (item.isOverride) {
                // In the override branch, the literal text "null" also counts as a missing value.
                if (item.updatedItemRejectedNewValue != null && item.updatedItemRejectedNewValue != "null" && item.updatedItemRejectedNewValue != "" && hoursToDayFactor != null && hoursToDayFactor != "") {
                    if (item.unitAbbrev != null && item.unitAbbrev != "") {
                        viewHolder.changedValue?.text =
                            item.updatedItemRejectedNewValue + item.unitAbbrev
                    } else {
                        viewHolder.changedValue?.text = CommonUtilities.getUnitsString(
                            item.updatedItemRejectedNewValue.toDouble(),
                            hoursToDayFactor.toDouble()
                        )
                    }
                } else {
                    viewHolder.changedValue?.text = " "
                }
            } else {
                if (item.updatedItemNewValue != null && item.updatedItemNewValue != "" && hoursToDayFactor != null && hoursToDayFactor != "") {
                    if (item.unitAbbrev != null && item.unitAbbrev != "") {
                        viewHolder.changedValue?.text = item.updatedItemNewValue + item.unitAbbrev
                    } else {
                        viewHolder.changedValue?.text =
                            CommonUtilities.getUnitsString(item.updatedItemNewValue.toDouble(), hoursToDayFactor.toDouble())
                    }
                } else {
                    viewHolder.changedValue?.text = " "
                }
            }
        } else if (item.pendingItemName == "pendingUDFRAGType") {
            // The RAG values Blue, Green, Red and Yellow replace the text with the matching colour
            // drawable. Any other value is shown as text and keeps the text view visible.
            if (item.isOverride) {
                if (item.updatedItemRejectedNewValue == "Blue") {
                    viewHolder.changedValue?.visibility = View.GONE
                    viewHolder.fieldNewValueImage.visibility = View.VISIBLE
                    viewHolder.fieldNewValueImage.setImageResource(R.drawable.btn_rag_blue_normal)
                } else if (item.updatedItemRejectedNewValue == "Green") {
                    viewHolder.changedValue?.visibility = View.GONE
                    viewHolder.fieldNewValueImage.visibility = View.VISIBLE
                    viewHolder.fieldNewValueImage.setImageResource(R.drawable.btn_rag_green_normal)
                } else if (item.updatedItemRejectedNewValue == "Red") {
                    viewHolder.changedValue?.visibility = View.GONE
                    viewHolder.fieldNewValueImage.visibility = View.VISIBLE
                    viewHolder.fieldNewValueImage.setImageResource(R.drawable.btn_rag_red_normal)
                } else if (item.updatedItemRejectedNewValue == "Yellow") {
                    viewHolder.changedValue?.visibility = View.GONE
                    viewHolder.fieldNewValueImage.visibility = View.VISIBLE
                    viewHolder.fieldNewValueImage.setImageResource(R.drawable.btn_rag_yellow_normal)
                } else {
                    viewHolder.changedValue?.text = item.updatedItemRejectedNewValue
                }
            } else {
                if (item.updatedItemNewValue == "Blue") {
                    viewHolder.changedValue?.visibility = View.GONE
                    viewHolder.fieldNewValueImage.visibility = View.VISIBLE
                    viewHolder.fieldNewValueImage.setImageResource(R.drawable.btn_rag_blue_normal)
                } else if (item.updatedItemNewValue == "Green") {
                    viewHolder.changedValue?.visibility = View.GONE
                    viewHolder.fieldNewValueImage.visibility = View.VISIBLE
                    viewHolder.fieldNewValueImage.setImageResource(R.drawable.btn_rag_green_normal)
                } else if (item.updatedItemNewValue == "Red") {
                    viewHolder.changedValue?.visibility = View.GONE
                    viewHolder.fieldNewValueImage.visibility = View.VISIBLE
                    viewHolder.fieldNewValueImage.setImageResource(R.drawable.btn_rag_red_normal)
                } else if (item.updatedItemNewValue == "Yellow") {
                    viewHolder.changedValue?.visibility = View.GONE
                    viewHolder.fieldNewValueImage.visibility = View.VISIBLE
                    viewHolder.fieldNewValueImage.setImageResource(R.drawable.btn_rag_yellow_normal)
                } else {
                    viewHolder.changedValue?.text = item.updatedItemNewValue
                }
            }
        } else {
            // Any other field shows the chosen value as plain, unformatted text.
            viewHolder.changedValue?.visibility = View.VISIBLE
            viewHolder.fieldNewValueImage.visibility = View.GONE
            if (item.isOverride) {
                viewHolder.changedValue?.text = item.updatedItemRejectedNewValue
            } else {
                viewHolder.changedValue?.text = item.updatedItemNewValue
            }
        }
        // Shows the updated field's display name under the value.
        viewHolder.changedFieldValue?.text = item.updatedItemName
        // Starts empty on every bind and holds the last comment the watcher saw for this row.
        val ref =
            Ref.ObjectRef<String>()
        ref.element = ""
        // Detaches the previous watcher before attaching the new one. This leaves one watcher per
        // EditText, bound to this bind's item and position.
        viewHolder.commentWatcher?.let { viewHolder.rejectComment.removeTextChangedListener(it) }
        val watcher = ItemTextWatcher(viewHolder, item, ref, i)
        viewHolder.commentWatcher = watcher
        viewHolder.rejectComment.addTextChangedListener(watcher)
        // Finds the roName in rejectedData.updateListItems at the same index i, not on the item
        // itself. Each known roName sets one deletion flag, and "assignmentUpdateRO" sets the same
        // flag as "ActivityUpdateRO". An unknown roName sets no flag, but the row is still
        // removed.
        viewHolder.deleteButton.setOnClickListener { view: View? ->
            if (rejectedData.updateListItems[i].roName == "StepUpdateRO") {
                rejectedData.isStepRoDeleted = true
            } else if (rejectedData.updateListItems[i].roName == "ActivityCodeUpdateRO") {
                rejectedData.isActivityCodeUpdateRODeleted = true
            } else if (rejectedData.updateListItems[i].roName == "ActivityUpdateRO") {
                rejectedData.isActivityUpdateRODeleted = true
            } else if (rejectedData.updateListItems[i].roName == "assignmentUpdateRO") {
                rejectedData.isActivityUpdateRODeleted = true
            } else if (rejectedData.updateListItems[i].roName == "StepUserDefinedValueUpdateRO") {
                rejectedData.isStepUserDefinedValueUpdateRODeleted = true
                // Removes every entry whose transactionId equals the item's. After a removal,
                // count steps back so the element that shifted into that slot is checked. The
                // inner size test stops reads past the shrinking list, since the loop bound stays
                // at the starting size. For example, ids [5, 5, 7] with item id 5 remove index 0
                // twice, keep 7 at index 0, then skip counts 1 and 2, leaving [7].
                val size: Int = rejectedData.stepUserDefinedValueUpdateROList.size
                var count = 0
                while (count < size) {
                    if (count < rejectedData.stepUserDefinedValueUpdateROList.size) {
                        if (rejectedData.stepUserDefinedValueUpdateROList[count].transactionId != null && item.transactionId == rejectedData.stepUserDefinedValueUpdateROList[count].transactionId) {
                            rejectedData.stepUserDefinedValueUpdateROList
                                .removeAt(count)
                            count--
                        }
                    }
                    count++
                }
            } else if (rejectedData.updateListItems[i].roName == "UserDefinedValueUpdateRO") {
                rejectedData.isUserDefinedValueUpdateRODeleted = true
                // Runs the same removal pass as above over userDefinedValueUpdateROList.
                val size: Int = rejectedData.userDefinedValueUpdateROList.size
                var count = 0
                while (count < size) {
                    if (count < rejectedData.userDefinedValueUpdateROList.size) {
                        if (rejectedData.userDefinedValueUpdateROList[count].transactionId != null && item.transactionId == rejectedData.userDefinedValueUpdateROList[count].transactionId) {
                            rejectedData.userDefinedValueUpdateROList
                                .removeAt(count)
                            count--
                        }
                    }
                    count++
                }
            }
            // notifyItemRemoved animates the removal, and notifyItemRangeChanged binds the rows
            // from i onward again so their watchers and delete handlers capture their new, shifted
            // positions.
            updatedItemsList.removeAt(i)
            notifyItemRemoved(i)
            notifyItemRangeChanged(i, updatedItemsList.size)
            // The listener gets the old position after the list and the views have been updated.
            listener.onDeleteItemClicked(i)
        }
    }

    /**
     * Records or updates one rejection comment on rejectedData.updateListItems[i]. Non-step fields
     * go to rejectedComment as RejectedFields, and step fields go to rejectedStepComments as
     * RejectedStepFields carrying the step name. An entry matches when its fieldID contains
     * fieldId as a substring. Every match gets the new comment, and a new entry is appended only
     * when nothing matches, so repeated edits to one field keep updating the same entry.
     */
    fun addRejectedComment(
        i: Int,
        comment: String,
        fieldName: String,
        fieldId: String,
        fieldValue: String,
        transactionId: String,
        stepName: String
    ) {
        // An empty stepName selects the non-step list. The watcher passes "" for non-step rows
        // that have text.
        if (stepName == "") {
            if (rejectedData.updateListItems[i].rejectedComment.size > 0) {
                val size: Int = rejectedData.updateListItems[i].rejectedComment.size
                // The append check runs only on the last pass, j == size - 1, after every entry
                // has been tested. Because size is read before the loop, an entry appended here is
                // not revisited. A null fieldID in any entry makes !! throw NullPointerException.
                for (j in 0 until size) {
                    if (rejectedData.updateListItems[i].rejectedComment[j].fieldID!!
                            .contains(fieldId)
                    ) {
                        rejectedData.updateListItems[i].rejectedComment[j].comments =
                            comment
                    } else if (j == size - 1 && rejectedData.updateListItems[i].rejectedComment.none { it.fieldID!!.contains(fieldId) }) {
                        rejectedData.updateListItems[i].rejectedComment
                            .add(
                                RejectedFields(
                                    fieldName,
                                    fieldId,
                                    fieldValue,
                                    comment,
                                    transactionId
                                )
                            )
                    }
                }
            } else {
                // When the list is empty, the first comment for this row is appended without any
                // matching.
                rejectedData.updateListItems[i].rejectedComment
                    .add(
                        RejectedFields(
                            fieldName,
                            fieldId,
                            fieldValue,
                            comment,
                            transactionId
                        )
                    )
            }
        } else {
            // Applies the same update-or-append rule as above to step comments.
            if (rejectedData.updateListItems[i].rejectedStepComments.size > 0) {
                val size: Int = rejectedData.updateListItems[i].rejectedStepComments.size
                for (j in 0 until size) {
                    if (rejectedData.updateListItems[i].rejectedStepComments[j].fieldID!!
                            .contains(fieldId)
                    ) {
                        rejectedData.updateListItems[i].rejectedStepComments[j].comments =
                            comment
                    } else if (j == size - 1 && rejectedData.updateListItems[i].rejectedStepComments.none { it.fieldID!!.contains(fieldId) }) {
                        rejectedData.updateListItems[i].rejectedStepComments
                            .add(
                                RejectedStepFields(
                                    fieldName,
                                    fieldId,
                                    fieldValue,
                                    comment,
                                    transactionId,
                                    stepName
                                )
                            )
                    }
                }
            } else {
                rejectedData.updateListItems[i].rejectedStepComments
                    .add(
                        RejectedStepFields(
                            fieldName,
                            fieldId,
                            fieldValue,
                            comment,
                            transactionId,
                            stepName
                        )
                    )
            }
        }
    }

    /**
     * The view type i is ignored, and every row inflates approval_update_items. attachToRoot is
     * false because RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.approval_update_items, viewGroup, false)
        return ItemViewHolder(view)
    }

    /**
     * Per-row watcher created in onBindViewHolder, and only afterTextChanged does any work. ref
     * receives each comment text that it passes to addRejectedComment.
     */
    private inner class ItemTextWatcher internal constructor(
        private val viewHolder: ItemViewHolder,
        private val model: UpdatedItemsModel,
        private val ref: Ref.ObjectRef<String>,
        private val position: Int
    ) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            // When text arrives while the field is unfocused and non-empty, the watcher detaches
            // itself, sets the same text again and reattaches. Detaching keeps setText from
            // calling afterTextChanged again in a loop.
            if (!viewHolder.rejectComment.isFocused && editable.toString() != "") {
                viewHolder.rejectComment.removeTextChangedListener(this)
                viewHolder.rejectComment.setText(editable.toString())
                viewHolder.rejectComment.addTextChangedListener(this)
            }
            // Builds fieldId by uppercasing the first letter of pendingItemName, so
            // "pendingActualStart" gives "PendingActualStart". An empty pendingItemName makes
            // substring throw.
            val fieldId: String =
                model.pendingItemName.substring(0, 1).uppercase()
                    .toString() + model.pendingItemName.substring(1)
            // Maps the display name to an approval key, so "Actual Start" gives
            // "approval_actual_start".
            val fieldName: String = mapFieldName(model.updatedItemName, model.updatedItemName)
            val fieldValue: String
            // Dates are parsed with BaseTask.sdf and re-formatted with approvalDateParser. A null
            // or empty value gives an empty string.
            fieldValue = if(model.isDate) {
                if (model.isOverride) {
                    if (model.updatedItemRejectedNewValue.isNullOrEmpty()) "" else approvalDateParser.format(BaseTask.sdf.parse(model.updatedItemRejectedNewValue))
                } else {
                    if (model.updatedItemNewValue.isNullOrEmpty()) "" else approvalDateParser.format(BaseTask.sdf.parse(model.updatedItemNewValue))
                }
            } else {
                if(model.isOverride) {
                    model.updatedItemRejectedNewValue
                } else {
                    model.updatedItemNewValue
                }
            }

            // Non-step rows with text take the first branch. Step rows, and non-step rows whose
            // text was cleared, take the second, which records the text as it is now, so a cleared
            // comment is recorded as "". The transaction key is roName, "_" and transactionId, for
            // example "StepUpdateRO" and "42" give "StepUpdateRO_42". stepName!! throws if stepName
            // is null.
            if(model.stepName == "" && viewHolder.rejectComment.text.toString() != "") {
                // Every text change, each keystroke included, calls addRejectedComment, so the
                // stored comment follows the text as it is typed.
                ref.element = viewHolder.rejectComment.text.toString()
                //Add rejected reason
                addRejectedComment(
                    position,
                    ref.element,
                    fieldName,
                    fieldId,
                    fieldValue,
                    model.roName + "_" + model.transactionId,
                    ""
                )
            } else {
                ref.element = viewHolder.rejectComment.text.toString()
                //Add rejected reason
                addRejectedComment(
                    position,
                    ref.element,
                    fieldName,
                    fieldId,
                    fieldValue,
                    model.roName + "_" + model.transactionId,
                    model.stepName!!
                )
            }
        }
    }
}
