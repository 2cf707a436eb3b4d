package teammember.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import com.oracle.pgbu.teammember.activities.OverrideActivity
import com.oracle.pgbu.teammember.model.UpdatedItemsModel
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Watches an override text field. It marks the adapter modified when the text differs from
 * originalValue, and it stores and applies every change.
 */
class FieldTextWatcher(
    private val holder: OverrideItemsAdapter.OverrideItemViewHolder,
    private val originalValue: String,
    private val adapter: OverrideItemsAdapter,
    private val model: UpdatedItemsModel
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // The text is copied into the new-value field only while that field lacks focus, so text
        // being typed there is not overwritten. Empty text is never copied.
        if (!holder.getNewFieldEditText()!!.isFocused) {
            if (s.toString() != "") {
                if (holder.getNewFieldEditText() != null)
                    holder.getNewFieldEditText()!!.text = s.toString()
            }
        }
        // This watcher only ever sets the flag to true. Typing back to originalValue does not
        // clear it.
        if (originalValue != s.toString()) {
            adapter.setModified(true)
            (adapter.getContext() as OverrideActivity).modifiedItems(adapter.isDataModified())
        }
        val detail = s.toString()
        // Stored and applied on every change, including when the text matches originalValue.
        model.updatedItemNewValue = detail
        adapter.applyOverride(
            detail,
            model.pendingItemName, model.transactionId,
            model.stepName!!, ""
        )
    }
}

/**
 * firstSelection is a shared mutable box, so clearing it here is seen by every holder of the same
 * Ref. Only the first selection stores and applies the value.
 */
class SpinnerItemSelectedListener(private val previousPosition: Int, private val adapter: OverrideItemsAdapter,
                                  private val holder: OverrideItemsAdapter.OverrideItemViewHolder, private var firstSelection: Ref.BooleanRef, private val model: UpdatedItemsModel) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Modified is set only when the position differs from previousPosition. The activity is
        // still told the current state on every selection.
        if (previousPosition != position) {
            adapter.setModified(true)
        }
        (adapter.getContext() as OverrideActivity).modifiedItems(adapter.isDataModified())

        holder.getNewFieldSpinner()!!.setSelection(position)

        if (firstSelection.element) {
            firstSelection.element = false
            // The item text must be non-empty for substring(0, 1). For example, "APPROVED" becomes
            // "Approved".
            val init = parent.getItemAtPosition(position).toString()
            // Capitalize the first letter and lowercase the rest
            val newText = init.substring(0, 1)
                    .uppercase(Locale.ROOT) + init.substring(1).lowercase(
                Locale.ROOT
            )
            model.updatedItemNewValue = newText
            adapter.applyOverride(
                newText,
                model.pendingItemName, model.transactionId,
                model.stepName!!, ""
            )
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}

/**
 * Performs the same steps as FieldTextWatcher: mirror the text when the field is unfocused, mark
 * modified when it differs from originalValue, then store and apply.
 */
class DetailTextWatcher(
    private val holder: OverrideItemsAdapter.OverrideItemViewHolder,
    private val originalValue: String,
    private val adapter: OverrideItemsAdapter,
    private val model: UpdatedItemsModel
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {

        if (!holder.getNewFieldEditText()!!.isFocused) {
            if (s.toString() != "") {
                if (holder.getNewFieldEditText() != null)
                    holder.getNewFieldEditText()!!.text = s.toString()
            }
        }
        if (originalValue != s.toString()) {
            adapter.setModified(true)
            (adapter.getContext() as OverrideActivity).modifiedItems(adapter.isDataModified())
        }
        val detail = s.toString()
        model.updatedItemNewValue = detail
        adapter.applyOverride(
            detail,
            model.pendingItemName, model.transactionId,
            model.stepName!!, ""
        )
    }
}
