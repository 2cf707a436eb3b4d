/*
 * Shows the pending values of an approval next to editable override values and writes each
 * override back into the ApprovalsDetailsFinalModel it was given. onBindViewHolder picks an editor
 * from the row's flags: a tappable text that opens a date picker, a spinner for constraint types
 * and RAG colours, a code-list launcher, a number picker or an EditText. Every editor ends in
 * applyOverride, which finds the update entries with the row's transaction ID and stores the value
 * there. Edits also set isModifiedData and call modifiedItems(true) on the hosting
 * OverrideActivity, so the context must be that activity.
 */
package teammember.adapters

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.activities.ApprovalsCodeListActivity
import com.oracle.pgbu.teammember.activities.OverrideActivity
import com.oracle.pgbu.teammember.filters.IntegerMaxMinFilter
import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.OverrideItemsModel
import com.oracle.pgbu.teammember.model.UpdatedItemsModel
import com.oracle.pgbu.teammember.pickers.DateTimePickerFragment
import com.oracle.pgbu.teammember.pickers.DecimalNumberPickerFragment
import com.oracle.pgbu.teammember.pickers.DoubleNumberPickerFragment
import com.oracle.pgbu.teammember.pickers.NumberPickerFragment
import com.oracle.pgbu.teammember.pickers.SingleNumberPickerFragment
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.IndicatorEnum
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import com.oracle.pgbu.teammember.utils.TaskConstants
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Deferred
import com.oracle.pgbu.teammember.rest.RestResponse
import kotlin.jvm.internal.Ref

/**
 * The Context is also copied into context in init, and both are used for views, dialogs and casts
 * to OverrideActivity and AppCompatActivity. updatedItemsList and overrideItemsData are held by
 * reference, so every change written here lands in the caller's own objects.
 */
class OverrideItemsAdapter(
    private var activity: Context,
    private var updatedItemsList: ArrayList<UpdatedItemsModel>,
    overrideItemsData: ApprovalsDetailsFinalModel,
    private var isDemoModeLogin: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced with a new LoadingDialog built on context every time onCreateViewHolder inflates a
     * row.
     */
    private var loader: LoadingDialog? = null
    private var context: Context
    /**
     * The approval being overridden. applyOverride mutates its update lists, modifiedFields and
     * updatedOverrideListItems, the unit pickers read its hoursToDayFactor, and openCodeList sends
     * it to the code list screen.
     */
    private var overrideItemData: ApprovalsDetailsFinalModel
    private var restResponse: Deferred<RestResponse>? = null
    private var isSpinnerFrom: String = ""
    private var userAccessRelatedPreferences: SharedPreferences? = null
    /**
     * The three secure-code permissions are read once from version.info when the adapter is built
     * and default to false when absent. onBindViewHolder combines them with each item's
     * secureCodeFlag to decide whether a code value is hidden, read-only or editable.
     */
    private var canAssignSecureCode: Boolean
    private var canViewSecureCode: Boolean
    private var canEditSecureCodes: Boolean
    private var userAccessInfo: SharedPreferences? = null
    /**
     * Computed in init and recomputed by every date picker just before it opens. It only sets the
     * picker's showTime argument, while dateFormat keeps the pattern chosen in init.
     */
    private var showtime: Boolean
    /**
     * Display pattern for dates, taken from CommonUtilities with or without a time part depending
     * on showtime at construction. Every date text shown in a row is produced with it.
     */
    private var dateFormat: SimpleDateFormat
    /**
     * Stored form of every date value: the pattern yyyy-MM-dd'T'HH:mm:ss with no zone, so the
     * default time zone applies. Values read from the model must follow it, because parse throws
     * ParseException otherwise, and every picker writes its result back in this form.
     */
    private val sdf: SimpleDateFormat
    /**
     * Goes true on any edit, including merely opening the code list. Within this adapter only
     * setModified can set it back to false.
     */
    private var isModifiedData: Boolean = false
    private var isCleared = false
    /**
     * Display names for start milestones, paired by index with constraintTypeCodesStartMilestone.
     * The spinner row index picks the code, so both arrays must keep the same order and length as
     * the string-array resource the spinner shows.
     */
    private val constraintTypesStartMilestone: Array<String> =
        arrayOf("None", "Start On", "Start On or Before", "Start On or After", "As Late As Possible", "Mandatory Start")
    /**
     * Six codes for start milestones; row 3 of the spinner, for example, is stored as CS_MSOA.
     */
    private val constraintTypeCodesStartMilestone: Array<String> =
        arrayOf("NONE", "CS_MSO", "CS_MSOB", "CS_MSOA", "CS_ALAP", "CS_MANDSTART")
    /**
     * Finish milestone names, paired by index with constraintTypeCodesFinishMilestone in the same
     * way as the start milestone pair.
     */
    private val constraintTypesFinishMilestone: Array<String> =
        arrayOf("None", "Finish On", "Finish On or Before", "Finish On or After", "As Late As Possible", "Mandatory Finish")
    /**
     * Shares NONE at index 0 and CS_ALAP at index 4 with the start milestone codes; the other four
     * slots hold the finish variants.
     */
    private val constraintTypeCodesFinishMilestone: Array<String> =
        arrayOf("NONE", "CS_MEO", "CS_MEOB", "CS_MEOA", "CS_ALAP", "CS_MANDFIN")
    /**
     * Ten names used for both TaskDependent and ResourceDependent activities, index-aligned with
     * constraintTypeCodesTaskAndResource.
     */
    private val constraintTypesTaskAndResource: Array<String> =
        arrayOf(
            "None",
            "Start On",
            "Start On or Before",
            "Start On or After",
            "Finish On",
            "Finish On or Before",
            "Finish On or After",
            "As Late As Possible",
            "Mandatory Start",
            "Mandatory Finish"
        )
    /**
     * Code list for task and resource activities. getSelectedItem searches it to position the
     * spinner and onItemSelected reads it by row, so row 5, for example, is stored as CS_MEOB.
     */
    private val constraintTypeCodesTaskAndResource: Array<String> =
        arrayOf("NONE", "CS_MSO", "CS_MSOB", "CS_MSOA", "CS_MEO", "CS_MEOB", "CS_MEOA", "CS_ALAP", "CS_MANDSTART", "CS_MANDFIN")

    /**
     * Row index of the latest bound item whose pendingItemName is pendingConstraintDate. It starts
     * at 0, and each later bind of such a row overwrites it.
     */
    private var constraintDatePosition = 0
    /**
     * Spinner adapter for the most recently bound constraint-type row. It is one field shared by
     * all rows and replaced on each such bind; the local adapter in onBindViewHolder shadows it,
     * which is why that code writes this.adapter.
     */
    private var adapter: ArrayAdapter<*>? = null

    init {
        context = activity
        overrideItemData = overrideItemsData
        // This and userAccessInfo both open the same version.info preferences file in private
        // mode.
        userAccessRelatedPreferences =
            TeamMemberApplication
                .getAppContext()
                .getSharedPreferences("version.info", Context.MODE_PRIVATE)
        canAssignSecureCode = userAccessRelatedPreferences!!.getBoolean("canAssignSecureCode", false)
        canViewSecureCode = userAccessRelatedPreferences!!.getBoolean("canViewSecureCode", false)
        canEditSecureCodes = userAccessRelatedPreferences!!.getBoolean("canEditSecureCodes", false)

        userAccessInfo =
            TeamMemberApplication
                .getAppContext()
                .getSharedPreferences("version.info", Context.MODE_PRIVATE)
        // When either server-version check passes, the time flag comes from the stored displayTime
        // preference, defaulting to false; otherwise the application settings service decides.
        showtime =
            if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                userAccessInfo!!.getBoolean("displayTime", false)
            } else {
                baseSettingsService.displayTime()
            }
        dateFormat = if (showtime) SimpleDateFormat(CommonUtilities.getDateTimeFormatString()) else SimpleDateFormat(
            CommonUtilities.getDateFormatString()
        )
        sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    }

    /**
     * Fetched from the application instance on each access and cast; a settings service of another
     * type throws ClassCastException.
     */
    protected val baseSettingsService: BaseApplicationSettingService
        get() = TeamMemberApplication.getInstance().applicationSettingsService as BaseApplicationSettingService

    /**
     * Resets one recycled row for the item at position. Branches are tried in the order isDate,
     * isSpinner, isCodesUdf, then pendingItemName for everything else, and each leaves one of the
     * EditText, spinner or text view visible. Listeners are set afresh on every bind, since a
     * recycled holder still carries those of the item it showed before.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val dataItem = getItem(position)
        // Per-bind flag captured by the constraint spinner's touch and selection listeners. Each
        // bind creates its own variable, so a flag raised for the row's previous item cannot carry
        // over.
        var isUpdated = false
        val viewHolder = holder as OverrideItemViewHolder
        // Must run before any setText below. The recycled EditText may still hold the watcher of
        // its previous item, which would otherwise fire on the new text and write it into that old
        // item through applyOverride.
        clearTextWatcher(viewHolder.getNewFieldEditText())
        val changedField: TextView? = viewHolder.getChangedFieldValue()
        if (changedField != null) {
            changedField.text = dataItem.updatedItemName
        }
        // The plain old value set here stays for text rows; the date, constraint, RAG,
        // secure-code, percent and unit branches overwrite or replace it.
        val oldValue = viewHolder.getOldFieldValue()
        if (oldValue != null) {
            oldValue.text = dataItem.updatedItemOldValue
        }
        // Date rows show the value in a tappable text view and edit it only through a picker,
        // never by typing.
        if (dataItem.isDate) {
            val newFieldEditTextValue: EditText? = viewHolder.getNewFieldEditText()
            if (newFieldEditTextValue != null) {
                newFieldEditTextValue.visibility = View.GONE
            }
            val newFieldSpinnerValue: Spinner = viewHolder.getNewFieldSpinner()
            newFieldSpinnerValue.visibility = View.GONE
            val newFieldTextViewValue: TextView = viewHolder.getNewFieldTextView()
            newFieldTextViewValue.visibility = View.VISIBLE

            // A null or empty stored date shows a single space instead of being parsed; anything
            // else is parsed with sdf and re-formatted with dateFormat.
            if (dataItem.updatedItemOldValue == null || dataItem.updatedItemOldValue == "") {
                val oldFieldTextViewValue = viewHolder.getOldFieldValue()
                if (oldFieldTextViewValue != null) {
                    oldFieldTextViewValue.text = " "
                }
            } else {
                val oldFieldTextViewValue = viewHolder.getOldFieldValue()
                if (oldFieldTextViewValue != null) {
                    oldFieldTextViewValue.text =
                        dateFormat.format(sdf.parse(dataItem.updatedItemOldValue))
                }
            }
            // Same rule for the new value. A value in any form other than sdf's pattern makes
            // parse throw ParseException while the row is being bound.
            if (dataItem.updatedItemNewValue == null || dataItem.updatedItemNewValue == "") {
                val newFieldTextViewValue = viewHolder.getNewFieldTextView()
                if (newFieldTextViewValue != null) {
                    newFieldTextViewValue.text = " "
                }
            } else {
                val newFieldTextViewValue = viewHolder.getNewFieldTextView()
                if (newFieldTextViewValue != null) {
                    newFieldTextViewValue.text =
                        dateFormat.format(sdf.parse(dataItem.updatedItemNewValue))
                }
            }
            // Only constraint-date rows update constraintDatePosition; other date rows leave it as
            // it was.
            if (dataItem.pendingItemName == "pendingConstraintDate") {
                constraintDatePosition = position
            }
            // A tap dispatches on pendingItemName to one of eight pickers; any other name makes
            // the tap do nothing.
            if (newFieldTextViewValue != null) {
                newFieldTextViewValue.setOnClickListener { view ->

                    val pendingItemName = dataItem.pendingItemName
                    // Read at tap time, not at bind time, so a second tap starts the picker from
                    // the value that the previous selection stored on dataItem.
                    val newItemValue = dataItem.updatedItemNewValue
                    val transactionId = dataItem.transactionId
                    // Every picker call below unwraps stepName with !!, so a date row whose item
                    // has no stepName throws NullPointerException when tapped.
                    val stepNameData = dataItem.stepName
                    when (dataItem.pendingItemName) {
                        "pendingSuspendDate" -> showSuspendDatePicker(
                            pendingItemName,
                            newItemValue,
                            transactionId,
                            view,
                            stepNameData!!,
                            dataItem
                        )
                        "pendingActualStart" -> showActualStartPicker(
                            pendingItemName,
                            newItemValue,
                            transactionId,
                            view,
                            stepNameData!!,
                            dataItem
                        )
                        "pendingExpectedFinish" ->
                            showExpectedFinishPicker(
                                pendingItemName,
                                newItemValue,
                                transactionId,
                                view,
                                stepNameData!!,
                                dataItem
                            )
                        "pendingUdfStartDate" ->
                            showUdfStartDatePicker(
                                pendingItemName,
                                newItemValue,
                                transactionId,
                                view,
                                stepNameData!!,
                                dataItem
                            )
                        "pendingActualFinish" ->
                            showActualFinishPicker(
                                pendingItemName,
                                newItemValue,
                                transactionId,
                                view,
                                stepNameData!!,
                                dataItem
                            )
                        "pendingRemainingFinish" ->
                            showRemainingFinishPicker(
                                pendingItemName,
                                newItemValue,
                                transactionId,
                                view,
                                stepNameData!!,
                                dataItem
                            )
                        "pendingConstraintDate" ->
                            showConstraintDatePicker(
                                pendingItemName,
                                newItemValue,
                                transactionId,
                                view,
                                stepNameData!!,
                                dataItem
                            )
                        "pendingResumeDate" -> showResumeDatePicker(
                            pendingItemName,
                            newItemValue,
                            transactionId,
                            view,
                            stepNameData!!,
                            dataItem
                        )
                        else -> {}
                    }
                }
            }
        } else if (dataItem.isSpinner) {
            // Spinner rows hide both the EditText and the text view; only constraint-type and RAG
            // rows get a selection listener here.
            val newFieldEditTextValue: EditText? = viewHolder.getNewFieldEditText()
            if (newFieldEditTextValue != null) {
                newFieldEditTextValue.visibility = View.GONE
            }
            val newFieldTextViewValue = viewHolder.getNewFieldTextView()
            newFieldTextViewValue.visibility = View.GONE
            val spinnerValue: Spinner = viewHolder.getNewFieldSpinner()
            spinnerValue.visibility = View.VISIBLE
            // Installed first as a default list. Constraint-type rows with an activity type then
            // replace it with a list for that type, and RAG rows replace it with an
            // ImageResourceAdapter.
            val adapter =
                ArrayAdapter(
                    activity,
                    android.R.layout.simple_spinner_item,
                    context.resources.getStringArray(R.array.spinner_constraint_types_task_resource_item_array)
                )
            // Giving the spinner a fresh adapter means it shows rows built for this item rather
            // than whatever the holder displayed before.
            viewHolder.getNewFieldSpinner().adapter = adapter

            if (dataItem.pendingItemName == "pendingConstraintType") {
                // Translates the stored old constraint code into its display name, so CS_MEOA, for
                // example, shows as Finish On or After. An unknown code leaves the text taken from
                // updatedItemOldValue at the top of the bind.
                when (dataItem.updatedItemOldValue) {
                    "NONE" -> viewHolder.getOldFieldValue()?.text = "None"
                    "CS_MSO" -> viewHolder.getOldFieldValue()?.text = "Start On"
                    "CS_MSOB" ->
                        viewHolder.getOldFieldValue()?.text =
                            "Start On or Before"
                    "CS_MSOA" ->
                        viewHolder.getOldFieldValue()?.text =
                            "Start On or After"
                    "CS_MEO" -> viewHolder.getOldFieldValue()?.text = "Finish On"
                    "CS_MEOB" ->
                        viewHolder.getOldFieldValue()?.text =
                            "Finish On or Before"
                    "CS_MEOA" ->
                        viewHolder.getOldFieldValue()?.text =
                            "Finish On or After"
                    "CS_ALAP" ->
                        viewHolder.getOldFieldValue()?.text =
                            "As Late As Possible"
                    "CS_MANDSTART" ->
                        viewHolder.getOldFieldValue()
                            ?.text = "Mandatory Start"
                    "CS_MANDFIN" ->
                        viewHolder.getOldFieldValue()?.text =
                            "Mandatory Finish"
                    else -> {}
                }

                // Starts false so that no selection counts as a user change until the spinner is
                // touched.
                isUpdated = false
                // Without an activity type the spinner keeps the default list and this bind
                // attaches neither a selection nor a touch listener.
                if (dataItem.activityType != null && dataItem.activityType != "") {
                    when (dataItem.activityType) {
                        "TaskDependent" ->
                            this.adapter =
                                ArrayAdapter(
                                    context,
                                    android.R.layout.simple_spinner_item,
                                    context.resources.getStringArray(R.array.spinner_constraint_types_task_resource_item_array)
                                )
                        "ResourceDependent" ->
                            this.adapter =
                                ArrayAdapter(
                                    context,
                                    android.R.layout.simple_spinner_item,
                                    context.resources.getStringArray(R.array.spinner_constraint_types_task_resource_item_array)
                                )
                        "StartMilestone" ->
                            this.adapter =
                                ArrayAdapter(
                                    context,
                                    android.R.layout.simple_spinner_item,
                                    context.resources.getStringArray(R.array.spinner_constraint_types_start_milestone_item_array)
                                )
                        "FinishMilestone" ->
                            this.adapter =
                                ArrayAdapter(
                                    context,
                                    android.R.layout.simple_spinner_item,
                                    context.resources.getStringArray(R.array.spinner_constraint_types_finish_milestone_item_array)
                                )
                        else -> {
                            // An unrecognised activity type gets an empty list, so the spinner has
                            // no rows to select.
                            this.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, ArrayList<Any>())
                        }
                    }
                    viewHolder.getNewFieldSpinner().adapter = this.adapter
                    // getSelectedItem maps the stored code to its row: CS_MEO for a TaskDependent
                    // activity gives row 4, while an unknown or missing code gives row 0, None.
                    viewHolder.getNewFieldSpinner().setSelection(getSelectedItem(dataItem.updatedItemNewValue, dataItem.activityType))

                    // Returning false lets the spinner handle the touch as usual and open its
                    // list; the listener only marks that the user is interacting.
                    viewHolder.getNewFieldSpinner().setOnTouchListener { _, _ ->
                        isUpdated = true
                        false
                    }
                    viewHolder.getNewFieldSpinner().onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            i: Int,
                            l: Long,
                        ) {
                            // Takes the code array for the activity type, so the row index of the
                            // chosen name maps straight to its code.
                            val codeArray = getConstraintTypeCodesArray(dataItem.activityType)
                            val nameArray = getConstraintTypesArray(dataItem.activityType)
                            viewHolder.getNewFieldSpinner().setSelection(i)
                            // setSelection during binding also reaches onItemSelected. Only a
                            // selection that follows a touch passes this check, and the flag is
                            // cleared at once so the next programmatic selection is ignored again.
                            if (isUpdated) {
                                isUpdated = false
                                setModified(true)
                                (getContext() as OverrideActivity).modifiedItems(true)
                                // Stores the code, not the name: row 2 of a StartMilestone
                                // spinner, for example, stores CS_MSOB.
                                dataItem.updatedItemNewValue = codeArray[i]
                                val newValue = codeArray[i]
                                val pendingItemName = dataItem.pendingItemName
                                val transationId = dataItem.transactionId
                                val stepName = dataItem.stepName
                                // This listener unwraps stepName with !!, so an item without a
                                // step name throws here once the user picks a type.
                                applyOverride(newValue, pendingItemName, transationId, stepName!!, "")
                            }
                        }

                        override fun onNothingSelected(view: AdapterView<*>?) {}
                    }
                }
            } else if (dataItem.pendingItemName == "pendingUDFRAGType") {
                // Touch flag for the RAG spinner, playing the same role as isUpdated for
                // constraint types.
                var isUpdate = false
                // The four known colours replace the old text with an icon; any other non-empty
                // value is shown as plain text with the icon hidden.
                if (dataItem.updatedItemOldValue != null && dataItem.updatedItemOldValue != "") {
                    when (dataItem.updatedItemOldValue) {
                        "Blue" -> {
                            viewHolder.getOldFieldValue()?.visibility = View.GONE
                            viewHolder.getOldFieldImage().visibility = View.VISIBLE
                            viewHolder.getOldFieldImage().setImageResource(R.drawable.image_resource_adapter_drawable_2)
                        }
                        "Green" -> {
                            viewHolder.getOldFieldValue()?.visibility = View.GONE
                            viewHolder.getOldFieldImage().visibility = View.VISIBLE
                            viewHolder.getOldFieldImage().setImageResource(R.drawable.image_resource_adapter_drawable)
                        }
                        "Yellow" -> {
                            viewHolder.getOldFieldValue()?.visibility = View.GONE
                            viewHolder.getOldFieldImage().visibility = View.VISIBLE
                            viewHolder.getOldFieldImage().setImageResource(R.drawable.image_resource_adapter_drawable_3)
                        }
                        "Red" -> {
                            viewHolder.getOldFieldValue()?.visibility = View.GONE
                            viewHolder.getOldFieldImage().visibility = View.VISIBLE
                            viewHolder.getOldFieldImage().setImageResource(R.drawable.ic_sort_asc)
                        }
                        else -> {
                            viewHolder.getOldFieldImage().visibility = View.GONE
                            viewHolder.getOldFieldValue()?.visibility = View.VISIBLE
                            viewHolder.getOldFieldValue()?.text = dataItem.updatedItemOldValue
                        }
                    }
                }
                // Row order must match IndicatorEnum's index values, because the stored value
                // becomes a row through IndicatorEnum and the chosen row becomes a value again
                // through its name.
                val nameItems = arrayOf("NONE", "BLUE", "GREEN", "YELLOW", "RED")
                val arrayAdapter = ImageResourceAdapter(context, R.layout.step_details_layout, nameItems)
                viewHolder.getNewFieldSpinner().adapter = arrayAdapter
                // The stored value is uppercased to an IndicatorEnum constant name, so Green
                // becomes GREEN. A value naming no constant makes valueOf throw
                // IllegalArgumentException while the row is bound.
                viewHolder.getNewFieldSpinner().setSelection(
                    IndicatorEnum.valueOf(
                        dataItem.updatedItemNewValue.uppercase(
                            Locale.ROOT
                        )
                    )
                        .index
                )
                // This index is captured once per bind from the stored value.
                var index =
                    IndicatorEnum.valueOf(dataItem.updatedItemNewValue.uppercase(Locale.ROOT)).index
                // Returning false keeps the spinner's own touch handling; the flag only marks the
                // next selection as user-made.
                viewHolder.getNewFieldSpinner().setOnTouchListener { view, motionEvent ->
                    isUpdate = true
                    false
                }

                viewHolder.getNewFieldSpinner().onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long,
                    ) {
                        viewHolder.getNewFieldSpinner().setSelection(position)
                        // As with constraint types, selections made by setSelection while binding
                        // do not pass this check.
                        if (isUpdate) {
                            isUpdate = false
                            setModified(true)
                            (context as OverrideActivity).modifiedItems(true)
                            // getItemAtPosition returns the uppercase name from nameItems, such as
                            // GREEN for row 2.
                            val itemText = parent.getItemAtPosition(position).toString()
                            // Keeps the first letter and lowercases the rest, so YELLOW becomes
                            // Yellow and NONE becomes None; applyOverride treats None as clearing
                            // the RAG override.
                            dataItem.updatedItemNewValue = itemText.substring(0, 1) + itemText.substring(1).lowercase(Locale.ROOT)
                            val newValue = dataItem.updatedItemNewValue
                            val pendingItemName = dataItem.pendingItemName
                            val transactionId = dataItem.transactionId
                            val stepName = dataItem.stepName
                            // When stepName is null the value is still kept on dataItem and the
                            // activity is told of the change, but no override reaches the details
                            // model.
                            stepName?.let {
                                applyOverride(
                                    newValue,
                                    pendingItemName,
                                    transactionId,
                                    stepName, ""
                                )
                            }
                        }
                    }

                    override fun onNothingSelected(view: AdapterView<*>?) {
                    }
                }
            }
        } else if (dataItem.isCodesUdf) {
            // Code rows show the value in a text view and are edited only through the code list
            // screen, and only when the text is enabled.
            val newFieldTextViewValue = viewHolder.getNewFieldTextView()
            newFieldTextViewValue.visibility = View.VISIBLE
            val newFieldSpinnerValue: Spinner = viewHolder.getNewFieldSpinner()
            newFieldSpinnerValue.visibility = View.GONE
            val newFieldEditTextValue: EditText? = viewHolder.getNewFieldEditText()
            if (newFieldEditTextValue != null) {
                newFieldEditTextValue.visibility = View.GONE
            }
            val newFieldEdTextValue = viewHolder.getNewFieldEditText()
            if (newFieldEdTextValue != null) {
                newFieldEdTextValue.visibility = View.GONE
            }
            viewHolder.getNewFieldSpinner().visibility = View.GONE
            // Secure codes are masked when the user may neither assign nor view them. An empty old
            // value stays empty, so an unset code is not shown as a hidden value.
            if (dataItem.secureCodeFlag == "Y" && !canAssignSecureCode && !canViewSecureCode) {
                if (dataItem.updatedItemOldValue == "") {
                    viewHolder.getOldFieldValue().text = ""
                } else {
                    viewHolder.getOldFieldValue().text = "<Secure Code Value>"
                }
                // The field label is masked as well, so neither the code's name nor its value is
                // visible.
                viewHolder.getChangedFieldValue().text = "<Secure Code>"
                viewHolder.getNewFieldTextView().text = "<Secure Code Value>"
                viewHolder.getNewFieldTextView().isEnabled = false
            } else if (dataItem.secureCodeFlag == "Y" && !canAssignSecureCode && canViewSecureCode) {
                // View-only access shows the real new value but disables the text, so no code list
                // can be opened; the old value keeps the text set at the top of the bind.
                viewHolder.getNewFieldTextView().text = dataItem.updatedItemNewValue
                viewHolder.getNewFieldTextView().isEnabled = false
            } else if (isDemoModeLogin && (dataItem.secureCodeFlag == "Y") && canAssignSecureCode && canViewSecureCode && !canEditSecureCodes
            ) {
                // In demo mode a secure code that may be assigned and viewed but not edited is
                // also shown read-only.
                viewHolder.getNewFieldTextView().text = dataItem.updatedItemNewValue
                viewHolder.getNewFieldTextView().isEnabled = false
            } else {
                // Every remaining case, including codes without the secure flag, is editable; a
                // tap opens the code list only when the item has a non-empty codeTypeId.
                viewHolder.getNewFieldTextView().text = dataItem.updatedItemNewValue
                viewHolder.getNewFieldTextView().isEnabled = true
                viewHolder.getNewFieldTextView().setOnClickListener { view ->
                    if (dataItem.codeTypeId != null && dataItem.codeTypeId != "") {
                        // The row counts as modified as soon as the list opens, whether or not a
                        // code is then picked.
                        isModifiedData = true
                        (context as OverrideActivity).modifiedItems(true)
                        val codeTypeId = dataItem.codeTypeId
                        openCodeList(codeTypeId, view, dataItem, position)
                    }
                }
            }
        } else {
            // Remaining rows default to an EditText; the percent and unit cases below switch back
            // to the text view and a picker.
            viewHolder.getNewFieldTextView().visibility = View.GONE
            val editTextValue: EditText? = viewHolder.getNewFieldEditText()
            if (editTextValue != null) {
                editTextValue.visibility = View.VISIBLE
            }
            val newFieldSpinnerValue: Spinner = viewHolder.getNewFieldSpinner()
            newFieldSpinnerValue.visibility = View.GONE
            when (dataItem.pendingItemName) {
                "pendingPercentComplete" -> {
                    // The old percent is stored as a fraction. Null, empty and the literal text
                    // null leave the label as it was set at the top of the bind.
                    if (dataItem.updatedItemOldValue != null && dataItem.updatedItemOldValue != "" &&
                        dataItem.updatedItemOldValue != "null"
                    ) {
                        // Exactly 0.0 shows as 0%; other values are scaled by 100 and shown with
                        // at most two decimals, so 0.256 shows as 25.6%.
                        if (dataItem.updatedItemOldValue == "0.0") {
                            val oldFieldTextViewValue = viewHolder.getOldFieldValue()
                            if (oldFieldTextViewValue != null) {
                                oldFieldTextViewValue.text = "0%"
                            }
                        } else {
                            val symbols = DecimalFormatSymbols(Locale.US)
                            // US symbols keep a dot as decimal separator on every device locale,
                            // and #.## drops trailing zeros, so 0.5 shows as 50% rather than
                            // 50.00%.
                            val df: NumberFormat = DecimalFormat("#.##", symbols)
                            if (dataItem.updatedItemOldValue != "" && dataItem.updatedItemOldValue != "null") {
                                val oldFieldTextViewValue = viewHolder.getOldFieldValue()
                                if (oldFieldTextViewValue != null) {
                                    oldFieldTextViewValue.text =
                                        df.format(dataItem.updatedItemOldValue.toDouble() * 100) + "%"
                                }
                            }
                        }
                    }
                    val newValue = dataItem.updatedItemNewValue
                    viewHolder.getNewFieldTextView().visibility = View.VISIBLE
                    val spinnerValue: Spinner = viewHolder.getNewFieldSpinner()
                    spinnerValue.visibility = View.GONE
                    val newFieldEdTextValue: EditText? = viewHolder.getNewFieldEditText()
                    if (newFieldEdTextValue != null) {
                        newFieldEdTextValue.visibility = View.GONE
                    }
                    val newFieldEditTextValue: EditText? = viewHolder.getNewFieldEditText()
                    if (newFieldEditTextValue != null) {
                        newFieldEditTextValue.visibility = View.GONE
                    }
                    viewHolder.getNewFieldSpinner().visibility = View.GONE
                    // The new value goes through Double.toString instead of the two-decimal
                    // format, so 0.5 shows as 50.0% next to an old value shown as 50%.
                    if (dataItem.updatedItemNewValue == "0.0") {
                        val newFieldTextViewValue = viewHolder.getNewFieldTextView()
                        if (newFieldTextViewValue != null) {
                            newFieldTextViewValue.text = "0%"
                        }
                    } else {
                        if (dataItem.updatedItemNewValue != "" && dataItem.updatedItemNewValue != "null") {
                            val newFieldTextViewValue = viewHolder.getNewFieldTextView()
                            if (newFieldTextViewValue != null) {
                                newFieldTextViewValue.text = (dataItem.updatedItemNewValue.toDouble() * 100).toString() + "%"
                            }
                        }
                    }
                    // A tap opens the percent picker, which writes back both the fraction and the
                    // percentage text.
                    viewHolder.getNewFieldTextView().setOnClickListener { view ->
                        showDecimalNumberPickerForPercent(dataItem, viewHolder, view)
                    }
                }
                "pendingRemainingDuration", "pendingActualLaborUnits", "pendingActualNonLaborUnits",
                "pendingActualUnits", "pendingRemainingLaborUnits", "pendingRemainingNonLaborUnits",
                "pendingRemainingUnits",
                -> {
                    // Duration and unit rows show numbers as text and edit them through a picker.
                    // A value is shown with unitAbbrev when there is one, otherwise converted by
                    // CommonUtilities.getUnitsString using the approval's hoursToDayFactor.
                    val newValue = dataItem.updatedItemNewValue
                    val timeUnit = baseSettingsService.timeUnit
                    // The old value is shown as a single space when it is null or empty.
                    if (dataItem.updatedItemOldValue == null || dataItem.updatedItemOldValue == "") {
                        val oldFieldTextViewValue = viewHolder.getOldFieldValue()
                        if (oldFieldTextViewValue != null) {
                            oldFieldTextViewValue.text = " "
                        }
                    } else {
                        // Without an hours-to-days factor the old value is also blanked, even when
                        // an abbreviation exists.
                        if (overrideItemData.hoursToDayFactor == null || overrideItemData.hoursToDayFactor == "") {
                            val oldFieldTextViewValue = viewHolder.getOldFieldValue()
                            if (oldFieldTextViewValue != null) {
                                oldFieldTextViewValue.text = " "
                            }
                        } else {
                            // With an abbreviation the number and abbreviation are joined with
                            // nothing between them, so 8 and h give 8h.
                            if (dataItem.unitAbbrev != null && dataItem.unitAbbrev != "") {
                                val oldFieldTextViewValue = viewHolder.getOldFieldValue()
                                if (oldFieldTextViewValue != null) {
                                    oldFieldTextViewValue.text = dataItem.updatedItemOldValue + dataItem.unitAbbrev
                                }
                            } else {
                                val oldFieldTextViewValue = viewHolder.getOldFieldValue()
                                if (oldFieldTextViewValue != null) {
                                    oldFieldTextViewValue.text =
                                        CommonUtilities.getUnitsString(
                                            dataItem.updatedItemOldValue.toDouble(),
                                            overrideItemData.hoursToDayFactor.toDouble()
                                        )
                                }
                            }
                        }
                    }
                    viewHolder.getNewFieldTextView().visibility = View.VISIBLE
                    val spinnerValue: Spinner = viewHolder.getNewFieldSpinner()
                    spinnerValue.visibility = View.GONE
                    val newFieldEdTextValue: EditText? = viewHolder.getNewFieldEditText()
                    if (newFieldEdTextValue != null) {
                        newFieldEdTextValue.visibility = View.GONE
                    }
                    val newFieldEditTextValue: EditText? = viewHolder.getNewFieldEditText()
                    if (newFieldEditTextValue != null) {
                        newFieldEditTextValue.visibility = View.GONE
                    }
                    viewHolder.getNewFieldSpinner().visibility = View.GONE
                    // The new value follows the same rules, with the literal text null also
                    // treated as empty.
                    if (dataItem.updatedItemNewValue == null || dataItem.updatedItemNewValue == "" ||
                        dataItem.updatedItemNewValue == "null"
                    ) {
                        val newFieldTextViewValue = viewHolder.getNewFieldTextView()
                        if (newFieldTextViewValue != null) {
                            newFieldTextViewValue.text = " "
                        }
                    } else {
                        if (overrideItemData.hoursToDayFactor == null || overrideItemData.hoursToDayFactor == "") {
                            val newFieldTextViewValue = viewHolder.getNewFieldTextView()
                            if (newFieldTextViewValue != null) {
                                newFieldTextViewValue.text = " "
                            }
                        } else {
                            if (dataItem.unitAbbrev != null && dataItem.unitAbbrev != "") {
                                val newFieldTextViewValue = viewHolder.getNewFieldTextView()
                                if (newFieldTextViewValue != null) {
                                    newFieldTextViewValue.text = dataItem.updatedItemNewValue + dataItem.unitAbbrev
                                }
                            } else {
                                val newFieldTextViewValue = viewHolder.getNewFieldTextView()
                                if (newFieldTextViewValue != null) {
                                    newFieldTextViewValue.text =
                                        CommonUtilities.getUnitsString(
                                            dataItem.updatedItemNewValue.toDouble(),
                                            overrideItemData.hoursToDayFactor.toDouble()
                                        )
                                }
                            }
                        }
                    }
                    // Rows with a unit abbreviation get the whole-number picker and others the
                    // decimal picker, which needs hoursToDayFactor to parse as a number.
                    viewHolder.getNewFieldTextView().setOnClickListener { view ->
                        if (dataItem.unitAbbrev != null && dataItem.unitAbbrev != "") {
                            showIntegerNumberPicker(dataItem, view)
                        } else {
                            showDecimalNumberPicker(dataItem, view)
                        }
                    }
                }
                "pendingUdfInteger" -> {
                    val newValue = dataItem.updatedItemNewValue
                    val fieldEditTextValue = viewHolder.getNewFieldEditText()
                    if (fieldEditTextValue != null) {
                        // The text is set before the watcher is attached, so filling the field
                        // during binding does not count as an edit.
                        fieldEditTextValue.setText(dataItem.updatedItemNewValue)
                    }
                    // Accepts signed whole numbers; this replaces whatever input type the recycled
                    // field had before.
                    viewHolder.getNewFieldEditText().inputType =
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                    // IntegerMaxMinFilter becomes the field's only input filter, replacing any
                    // earlier one.
                    val filterArray = arrayOfNulls<InputFilter>(1)
                    filterArray[0] = IntegerMaxMinFilter()
                    viewHolder.getNewFieldEditText().filters = filterArray as Array<InputFilter>
                    // The watcher is also stored in the view's tag so clearTextWatcher can detach
                    // it at the next bind.
                    val detailWatcher = DetailTextWatcher(viewHolder, newValue, dataItem)
                    viewHolder.getNewFieldEditText().addTextChangedListener(detailWatcher)
                    viewHolder.getNewFieldEditText().tag = detailWatcher
                }
                else -> {
                    // Free-text rows: the field is filled first, and FieldTextWatcher then reports
                    // every later change.
                    val editTextValue = viewHolder.getNewFieldEditText()
                    if (editTextValue != null) {
                        editTextValue.setText(dataItem.updatedItemNewValue)
                    }
                    val newValue = dataItem.updatedItemNewValue
                    // UDF text is capped at 255 characters by a LengthFilter.
                    if (dataItem.pendingItemName == "pendingUdfText") {
                        val filterArray = arrayOfNulls<InputFilter>(1)
                        filterArray[0] = InputFilter.LengthFilter(255)
                        viewHolder.getNewFieldEditText().filters = filterArray
                    }

                    // Attached after setText for the same reason as the integer watcher, and
                    // tagged so the next bind can remove it.
                    val fieldWatcher = FieldTextWatcher(viewHolder, newValue, dataItem)
                    viewHolder.getNewFieldEditText().addTextChangedListener(fieldWatcher)
                    viewHolder.getNewFieldEditText().tag = fieldWatcher
                }
            }
        }
    }

    /**
     * Watches the signed UDF integer field and reports from afterTextChanged, once the text has
     * settled after each edit.
     */
    inner class DetailTextWatcher(
        private val detailViewHolder: OverrideItemViewHolder,
        newValue: String?,
        private val item: UpdatedItemsModel,
    ) : TextWatcher {
        private var newValue: String? = null

        init {
            this.newValue = newValue
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int,
        ) {
        }

        override fun afterTextChanged(s: Editable) {
            // An empty field stores the empty text on the item and passes it on. It is
            // applyOverride that turns an empty string into a null override.
            if (s.toString() == "") {
                setModified(true)
                (context as OverrideActivity).modifiedItems(true)
                item.updatedItemNewValue = ""
                applyOverride("", item.pendingItemName, item.transactionId, item.stepName!!, "")
            } else {
                // Reads the holder's field, which carries the same text as s; the literal text
                // null counts as 0.
                val enteredNumber =
                    if ((detailViewHolder.getNewFieldEditText().text.toString() == "") || (
                            detailViewHolder.getNewFieldEditText()
                                .text.toString() == "null"
                        )
                    ) {
                        0.0
                    } else {
                        detailViewHolder.getNewFieldEditText().text.toString().toDouble()
                    }
                // Only numbers below 4.294967296E9 are stored and applied, so an entry such as
                // 5000000000 leaves the item and the override at their last accepted value.
                // Negative numbers such as -7 pass this check.
                if (enteredNumber < 4.294967296E9) {
                    setModified(true)
                    (context as OverrideActivity).modifiedItems(true)
                    item.updatedItemNewValue = detailViewHolder.getNewFieldEditText().text.toString()
                    applyOverride(detailViewHolder.getNewFieldEditText().text.toString(), item.pendingItemName, item.transactionId, item.stepName!!, "")
                }
            }
        }
    }

    /**
     * Watches free-text fields and reports from onTextChanged, so every keystroke, deletion or
     * paste stores the full current text and reapplies the override.
     */
    inner class FieldTextWatcher(
        private val detailViewHolder: OverrideItemViewHolder,
        newValue: String?,
        private val item: UpdatedItemsModel,
    ) : TextWatcher {
        private var newValue: String? = null

        init {
            this.newValue = newValue
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int,
        ) {
            // Clearing the field stores an empty string, which applyOverride turns into a null UDF
            // text override; this branch skips applyOverride when stepName is null.
            if (s.toString() == "") {
                setModified(true)
                (context as OverrideActivity).modifiedItems(true)
                item.updatedItemNewValue = detailViewHolder.getNewFieldEditText().text.toString()
                val fieldEditTextValue = detailViewHolder.getNewFieldEditText().text.toString()
                val pendingItemName = item.pendingItemName
                val transactionId = item.transactionId
                val stepName = item.stepName
                if (stepName != null) {
                    applyOverride(fieldEditTextValue, pendingItemName, transactionId, stepName, "")
                }
            } else if (s.isNotEmpty()) {
                // Any other text is stored as typed; here stepName must be non-null, or !! throws
                // NullPointerException.
                setModified(true)
                (context as OverrideActivity).modifiedItems(true)

                item.updatedItemNewValue = detailViewHolder.getNewFieldEditText().text.toString()
                val fieldEditTextValue = detailViewHolder.getNewFieldEditText().text.toString()
                val pendingItemName = item.pendingItemName
                val transactionId = item.transactionId
                val stepName = item.stepName
                applyOverride(fieldEditTextValue, pendingItemName, transactionId, stepName!!, "")
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Called with true by every edit path in this adapter and by the top-level listeners below.
     */
    fun setModified(isModifiedData: Boolean) {
        this.isModifiedData = isModifiedData
    }

    /**
     * Detaches the watcher kept in the tag, if the tag holds one, and then clears the tag; a tag
     * of any other type is dropped without removing anything.
     */
    private fun clearTextWatcher(editText: EditText) {
        (editText.tag as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
        editText.tag = null
    }

    /**
     * Null or unknown activity types give an empty array; TaskDependent and ResourceDependent
     * share one list.
     */
    private fun getConstraintTypeCodesArray(activityType: String?): Array<String> {
        var constraintTypeCodeList: Array<String> = arrayOf()
        if (activityType != null) {
            when (activityType) {
                "TaskDependent" -> constraintTypeCodeList = constraintTypeCodesTaskAndResource
                "ResourceDependent" -> constraintTypeCodeList = constraintTypeCodesTaskAndResource
                "StartMilestone" -> constraintTypeCodeList = constraintTypeCodesStartMilestone
                "FinishMilestone" -> constraintTypeCodeList = constraintTypeCodesFinishMilestone
            }
        }
        return constraintTypeCodeList
    }

    /**
     * Name counterpart of getConstraintTypeCodesArray, following the same activity-type rules.
     */
    private fun getConstraintTypesArray(activityType: String?): Array<String> {
        var constraintTypeNameList: Array<String> = arrayOf()
        if (activityType != null) {
            when (activityType) {
                "TaskDependent" -> constraintTypeNameList = constraintTypesTaskAndResource
                "ResourceDependent" -> constraintTypeNameList = constraintTypesTaskAndResource
                "StartMilestone" -> constraintTypeNameList = constraintTypesStartMilestone
                "FinishMilestone" -> constraintTypeNameList = constraintTypesFinishMilestone
            }
        }
        return constraintTypeNameList
    }

    /**
     * Returns the row of value in the code array for activityType, or 0 when value is null or
     * absent or the type is unknown. CS_MSO under FinishMilestone is not in that list and gives 0,
     * None, while CS_MANDFIN gives 5.
     */
    private fun getSelectedItem(
        value: String?,
        activityType: String?,
    ): Int {
        val constraintTypeCodeList = getConstraintTypeCodesArray(activityType)
        var selectedIndex = 0
        // Each code appears once per array, so the loop's last match is also its only match.
        for (data in constraintTypeCodeList) {
            if (data == value) {
                selectedIndex = constraintTypeCodeList.indexOf(data)
            }
        }
        return selectedIndex
    }

    /**
     * Exposes the display pattern fixed at construction.
     */
    fun getDateFormat(): SimpleDateFormat {
        return dateFormat
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside updatedItemsList.
     */
    private fun getItem(position: Int): UpdatedItemsModel {
        return updatedItemsList[position]
    }

    /**
     * Counts the list at call time; the adapter must be notified before RecyclerView shows changes
     * made to updatedItemsList.
     */
    override fun getItemCount(): Int {
        return updatedItemsList.size
    }

    /**
     * Marks the row modified and tells the activity, then starts ApprovalsCodeListActivity with
     * the item's codeTypeId, the whole details model and the row position as extras.
     */
    fun openCodeList(
        codeId: String,
        view: View,
        dataItem: UpdatedItemsModel,
        position: Int,
    ) {
        isModifiedData = true
        (context as OverrideActivity).modifiedItems(true)
        val intent = Intent(context, ApprovalsCodeListActivity::class.java)
        intent.putExtra("codeTypeId", dataItem.codeTypeId)
        intent.putExtra("overrideItemsData", overrideItemData)
        intent.putExtra("position", position)
        // Started with startActivity, not for a result, so the chosen code does not come back
        // through this adapter.
        context.startActivity(intent)
    }

    /**
     * Looks up the six row views once per inflated row; the getters hand out these same views on
     * every bind.
     */
    class OverrideItemViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        private val changedFieldValue: TextView
        private val oldFieldValue: TextView
        private val oldFieldImageValue: ImageView
        private val newFieldTypEditTextValue: EditText
        private val newFieldTypeSpinnerValue: Spinner

        private val newFieldTypTextViewValue: TextView

        init {
            changedFieldValue = itemView.findViewById(R.id.field_name_item)
            oldFieldValue = itemView.findViewById(R.id.old_field_value_item)
            oldFieldImageValue = itemView.findViewById(R.id.old_field_value_item_image)
            newFieldTypEditTextValue = itemView.findViewById(R.id.new_field_edittext_type)
            newFieldTypeSpinnerValue = itemView.findViewById(R.id.new_field_spinner_type)
            newFieldTypTextViewValue = itemView.findViewById(R.id.new_field_textview_type)
        }

        fun getChangedFieldValue(): TextView {
            return changedFieldValue
        }

        fun getNewFieldEditText(): EditText {
            return newFieldTypEditTextValue
        }

        fun getNewFieldTextView(): TextView {
            return newFieldTypTextViewValue
        }

        fun getNewFieldSpinner(): Spinner {
            return newFieldTypeSpinnerValue
        }

        fun getOldFieldImage(): ImageView {
            return oldFieldImageValue
        }

        fun getOldFieldValue(): TextView {
            return oldFieldValue
        }
    }

    /**
     * Inflates one row from override_items_adapter_layout without attaching it, because
     * RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val contactView = inflater.inflate(R.layout.override_items_adapter_layout, parent, false)
        // Each inflation also replaces loader with a new dialog.
        loader = LoadingDialog(context)
        return OverrideItemViewHolder(contactView)
    }

    /**
     * getApprovalsDetails and getOverrideItemData return the same object that applyOverride
     * mutates.
     */
    fun getApprovalsDetails(): ApprovalsDetailsFinalModel {
        return overrideItemData
    }

    fun getContext(): Context {
        return context
    }

    fun getOverrideItemData(): ApprovalsDetailsFinalModel {
        return overrideItemData
    }

    /**
     * Hands out the shared stored-date format instance itself, not a copy.
     */
    fun getisoDateFormat(): SimpleDateFormat {
        return sdf
    }

    /**
     * Read by the top-level watchers and spinner listener when they report to OverrideActivity.
     */
    fun isDataModified(): Boolean {
        return isModifiedData
    }

    /**
     * Writes overrideValue into every update entry whose transactionId matches, across six lists
     * in turn: steps, activity codes, UDF values, activities, step UDF values and assignments.
     * pendingItemName picks the field, so one call can update an activity and an assignment that
     * share an ID. Each hit lists the override field in modifiedFields at most once but appends a
     * new OverrideItemsModel to updatedOverrideListItems on every call, so three edits of one
     * field add three entries.
     */
    fun applyOverride(
        overrideValue: String,
        pendingItemName: String,
        transactionId: String,
        stepName: String,
        codeId: String,
    ) {
        // Step entries react only to percent complete and step name.
        if (overrideItemData.stepUpdateROList.size > 0) {
            for (i in overrideItemData.stepUpdateROList.indices) {
                if (pendingItemName == "pendingPercentComplete") {
                    if (transactionId == overrideItemData.stepUpdateROList[i].transactionId) {
                        overrideItemData.stepUpdateROList[i]
                            .overridePercentComplete = overrideValue
                        // The contains check keeps each field name in modifiedFields once, however
                        // often the value changes.
                        if (!overrideItemData.stepUpdateROList[i].modifiedFields
                                .contains(
                                    "overridePercentComplete",
                                )
                        ) {
                            overrideItemData.stepUpdateROList[i].modifiedFields
                                .add("overridePercentComplete")
                        }
                        // The !! operands require the entry's pending and override values and its
                        // transactionId to be non-null; a null pending value throws
                        // NullPointerException here.
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Step % complete",
                                overrideItemData.stepUpdateROList[i].pendingPercentComplete!!,
                                overrideItemData.stepUpdateROList[i].overridePercentComplete!!,
                                overrideItemData.stepUpdateROList[i].activityStepName,
                                overrideItemData.stepUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingStepName") {
                    if (transactionId == overrideItemData.stepUpdateROList[i].transactionId) {
                        overrideItemData.stepUpdateROList[i].overrideStepName =
                            overrideValue
                        if (!overrideItemData.stepUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideStepName",
                                )
                        ) {
                            overrideItemData.stepUpdateROList[i].modifiedFields
                                .add("overrideStepName")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Step Name",
                                overrideItemData.stepUpdateROList[i].pendingStepName!!,
                                overrideItemData.stepUpdateROList[i].overrideStepName!!,
                                overrideItemData.stepUpdateROList[i].activityStepName,
                                overrideItemData.stepUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                }
            }
        }
        // Activity code entries react only to pendingActivityCodeName.
        if (overrideItemData.activityCodeUpdateROList.size > 0) {
            for (i in overrideItemData.activityCodeUpdateROList.indices) {
                if (pendingItemName == "pendingActivityCodeName") {
                    if (transactionId == overrideItemData.activityCodeUpdateROList[i].transactionId) {
                        // An empty codeId keeps the entry's current overrideActivityCodeId, and
                        // every call made in this adapter passes an empty one; both the name and
                        // the ID fields are still listed in modifiedFields.
                        if (codeId != null && codeId != "") {
                            overrideItemData.activityCodeUpdateROList[i]
                                .overrideActivityCodeId = codeId
                        }
                        overrideItemData.activityCodeUpdateROList[i]
                            .overrideActivityCodeName = overrideValue
                        if (!overrideItemData.activityCodeUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideActivityCodeName",
                                )
                        ) {
                            overrideItemData.activityCodeUpdateROList[i].modifiedFields
                                .add("overrideActivityCodeName")
                        }
                        if (!overrideItemData.activityCodeUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideActivityCodeId",
                                )
                        ) {
                            overrideItemData.activityCodeUpdateROList[i].modifiedFields
                                .add("overrideActivityCodeId")
                        }
                        // Activity code summaries use the code type as label and an empty step
                        // name.
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemData.activityCodeUpdateROList[i].activityCodeType!!,
                                overrideItemData.activityCodeUpdateROList[i].pendingActivityCodeName!!,
                                overrideItemData.activityCodeUpdateROList[i].overrideActivityCodeName,
                                "",
                                overrideItemData.activityCodeUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                }
            }
        }
        // UDF entries handle integer, text, start date and RAG values; integer and text share the
        // rule that an empty value clears the override.
        if (overrideItemData.userDefinedValueUpdateROList.size > 0) {
            for (i in overrideItemData.userDefinedValueUpdateROList.indices) {
                if (pendingItemName == "pendingUdfInteger") {
                    if (transactionId == overrideItemData.userDefinedValueUpdateROList[i].transactionId) {
                        // An empty value clears the integer override to null instead of storing an
                        // empty string.
                        if (overrideValue == "") {
                            overrideItemData.userDefinedValueUpdateROList[i]
                                .overrideUdfInteger = null
                        } else {
                            overrideItemData.userDefinedValueUpdateROList[i]
                                .overrideUdfInteger = overrideValue
                        }
                        if (!overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideUdfInteger",
                                )
                        ) {
                            overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                .add("overrideUdfInteger")
                        }
                        // offSet is listed only the first time a cleared value arrives, and it
                        // stays listed even if a later value is non-empty.
                        if (!overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "offSet",
                                )
                        ) {
                            if (overrideValue == "" || overrideValue == null) {
                                overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                    .add("offSet")
                            }
                        }

                        // A cleared integer sets offSet to 2; the text branch uses 6 and the RAG
                        // branch 4.
                        if (overrideValue == "") {
                            overrideItemData.userDefinedValueUpdateROList[i].offSet = "2"
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemData.userDefinedValueUpdateROList[i].udfTypeLabel!!,
                                overrideItemData.userDefinedValueUpdateROList[i].pendingUdfInteger,
                                overrideItemData.userDefinedValueUpdateROList[i].overrideUdfInteger,
                                "",
                                overrideItemData.userDefinedValueUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingUdfText") {
                    if (transactionId == overrideItemData.userDefinedValueUpdateROList[i].transactionId) {
                        // Text follows the integer rule: an empty value becomes a null override
                        // and sets offSet to 6.
                        if (overrideValue == "") {
                            overrideItemData.userDefinedValueUpdateROList[i]
                                .overrideUdfText = null
                        } else {
                            overrideItemData.userDefinedValueUpdateROList[i]
                                .overrideUdfText = overrideValue
                        }
                        if (!overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideUdfText",
                                )
                        ) {
                            overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                .add("overrideUdfText")
                        }
                        if (!overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "offSet",
                                )
                        ) {
                            if (overrideValue == "" || overrideValue == null) {
                                overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                    .add("offSet")
                            }
                        }
                        if (overrideValue == "" || overrideValue == null) {
                            overrideItemData.userDefinedValueUpdateROList[i].offSet = "6"
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemData.userDefinedValueUpdateROList[i].udfTypeLabel!!,
                                overrideItemData.userDefinedValueUpdateROList[i].pendingUdfText,
                                overrideItemData.userDefinedValueUpdateROList[i].overrideUdfText,
                                "",
                                overrideItemData.userDefinedValueUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingUdfStartDate") {
                    // Start dates are stored as given, in sdf form, with no special handling of an
                    // empty value.
                    if (transactionId == overrideItemData.userDefinedValueUpdateROList[i].transactionId) {
                        overrideItemData.userDefinedValueUpdateROList[i]
                            .overrideUdfStartDate = overrideValue
                        if (!overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideUdfStartDate",
                                )
                        ) {
                            overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                .add("overrideUdfStartDate")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemData.userDefinedValueUpdateROList[i].udfTypeLabel!!,
                                overrideItemData.userDefinedValueUpdateROList[i].pendingUdfStartDate!!,
                                overrideItemData.userDefinedValueUpdateROList[i].overrideUdfStartDate!!,
                                "",
                                overrideItemData.userDefinedValueUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingUDFRAGType") {
                    // RAG values arrive from the spinner as None, Blue, Green, Yellow or Red; None
                    // clears overrideUDFRAGType to null.
                    if (transactionId == overrideItemData.userDefinedValueUpdateROList[i].transactionId) {
                        if (overrideValue == "None") {
                            overrideItemData.userDefinedValueUpdateROList[i].overrideUDFRAGType = null
                        } else {
                            overrideItemData.userDefinedValueUpdateROList[i]
                                .overrideUDFRAGType = overrideValue
                        }
                        // RAG changes are listed under overrideUdfText, the field that receives
                        // the colour code below.
                        if (!overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideUdfText",
                                )
                        ) {
                            overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                .add("overrideUdfText")
                        }
                        if (!overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "offSet",
                                )
                        ) {
                            if (overrideValue == "None") {
                                overrideItemData.userDefinedValueUpdateROList[i].modifiedFields
                                    .add("offSet")
                            }
                        }
                        if (overrideValue == "None") {
                            overrideItemData.userDefinedValueUpdateROList[i].offSet = "4"
                        }
                        // Each colour is written into overrideUdfText as a code, for example Green
                        // as UDF_G3 and Red as UDF_G1. After None the RAG type is null, so
                        // overrideUdfText keeps its previous value.
                        val tempUdfRagType =
                            overrideItemData.userDefinedValueUpdateROList[i]
                                .overrideUDFRAGType
                        if (tempUdfRagType != null) {
                            when (tempUdfRagType) {
                                "Blue" -> overrideItemData.userDefinedValueUpdateROList[i]
                                    .overrideUdfText = "UDF_G4"
                                "Green" -> overrideItemData.userDefinedValueUpdateROList[i]
                                    .overrideUdfText = "UDF_G3"
                                "Yellow" -> overrideItemData.userDefinedValueUpdateROList[i]
                                    .overrideUdfText = "UDF_G2"
                                "Red" -> overrideItemData.userDefinedValueUpdateROList[i]
                                    .overrideUdfText = "UDF_G1"
                                "None" -> overrideItemData.userDefinedValueUpdateROList[i]
                                    .overrideUdfText = ""
                            }
                        }
                        // The summary pairs the pending RAG type with the override, which is null
                        // after None.
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemData.userDefinedValueUpdateROList[i]
                                    .udfTypeLabel!!,
                                overrideItemData.userDefinedValueUpdateROList[i].pendingUDFRAGType,
                                overrideItemData.userDefinedValueUpdateROList[i].overrideUDFRAGType,
                                "",
                                overrideItemData.userDefinedValueUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                }
            }
        }
        // Activity entries cover dates, percent complete, durations, units and constraints, each
        // stored as given with no special handling of an empty value.
        if (overrideItemData.activityUpdateROList.size > 0) {
            for (i in overrideItemData.activityUpdateROList.indices) {
                // pendingActualStart, pendingActualFinish, pendingActualUnits and
                // pendingRemainingDuration also match assignment entries further down, so both
                // lists change when their IDs coincide.
                if (pendingItemName == "pendingActualStart") {
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideActualStart = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideActualStart",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideActualStart")
                        }
                        // Activity summaries use fixed English labels such as Actual Start with an
                        // empty step name, and need non-null pending and override values.
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Start",
                                overrideItemData.activityUpdateROList[i].pendingActualStart!!,
                                overrideItemData.activityUpdateROList[i].overrideActualStart!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingActualFinish") {
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideActualFinish = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideActualFinish",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideActualFinish")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Finish",
                                overrideItemData.activityUpdateROList[i].pendingActualFinish!!,
                                overrideItemData.activityUpdateROList[i].overrideActualFinish!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingExpectedFinish") {
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideExpectedFinish = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideExpectedFinish",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideExpectedFinish")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Expected Finish",
                                overrideItemData.activityUpdateROList[i].pendingExpectedFinish!!,
                                overrideItemData.activityUpdateROList[i].overrideExpectedFinish!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingPercentComplete") {
                    // pendingPercentComplete is also handled in the step list above, so a step and
                    // an activity with the same transactionId both receive the value.
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overridePercentComplete = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overridePercentComplete",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overridePercentComplete")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Percentage Complete",
                                overrideItemData.activityUpdateROList[i].pendingPercentComplete!!,
                                overrideItemData.activityUpdateROList[i].overridePercentComplete!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingRemainingDuration") {
                    // Remaining duration arrives as the picker's raw number string, not the text
                    // shown with units.
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideRemainingDuration = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideRemainingDuration",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideRemainingDuration")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining duration",
                                overrideItemData.activityUpdateROList[i].pendingRemainingDuration!!,
                                overrideItemData.activityUpdateROList[i].overrideRemainingDuration!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingActualLaborUnits") {
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideActualLaborUnits = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideActualLaborUnits",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideActualLaborUnits")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Labour Unit",
                                overrideItemData.activityUpdateROList[i].pendingActualLaborUnits!!,
                                overrideItemData.activityUpdateROList[i].overrideActualLaborUnits!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingActualNonLaborUnits") {
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideActualNonLaborUnits = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideActualNonLaborUnits",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideActualNonLaborUnits")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Non Labour Unit",
                                overrideItemData.activityUpdateROList[i].pendingActualNonLaborUnits!!,
                                overrideItemData.activityUpdateROList[i].overrideActualNonLaborUnits!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingActualUnits") {
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideActualUnits = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideActualUnits",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideActualUnits")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Units",
                                overrideItemData.activityUpdateROList[i].pendingActualUnits!!,
                                overrideItemData.activityUpdateROList[i].overrideActualUnits!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingRemainingLaborUnits") {
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideRemainingLaborUnits = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideRemainingLaborUnits",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideRemainingLaborUnits")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining Labour Unit",
                                overrideItemData.activityUpdateROList[i].pendingRemainingLaborUnits!!,
                                overrideItemData.activityUpdateROList[i].overrideRemainingLaborUnits!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingRemainingNonLaborUnits") {
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideRemainingNonLaborUnits = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideRemainingNonLaborUnits",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideRemainingNonLaborUnits")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining non Labour Unit",
                                overrideItemData.activityUpdateROList[i].pendingRemainingNonLaborUnits!!,
                                overrideItemData.activityUpdateROList[i].overrideRemainingNonLaborUnits!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingSuspendDate") {
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideSuspendDate = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideSuspendDate",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideSuspendDate")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Suspend Date",
                                overrideItemData.activityUpdateROList[i].pendingSuspendDate!!,
                                overrideItemData.activityUpdateROList[i].overrideSuspendDate!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingResumeDate") {
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideResumeDate = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideResumeDate",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideResumeDate")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Resume Date",
                                overrideItemData.activityUpdateROList[i].pendingResumeDate!!,
                                overrideItemData.activityUpdateROList[i].overrideResumeDate!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingConstraintType") {
                    // The value is a constraint code such as CS_MSOA, written by the constraint
                    // spinner.
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideConstraintType = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideConstraintType",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideConstraintType")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Primary Constraint Type",
                                overrideItemData.activityUpdateROList[i].pendingConstraintType!!,
                                overrideItemData.activityUpdateROList[i].overrideConstraintType!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingConstraintDate") {
                    // Constraint dates arrive in sdf form from showConstraintDatePicker.
                    if (transactionId == overrideItemData.activityUpdateROList[i].transactionId) {
                        overrideItemData.activityUpdateROList[i]
                            .overrideConstraintDate = overrideValue
                        if (!overrideItemData.activityUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideConstraintDate",
                                )
                        ) {
                            overrideItemData.activityUpdateROList[i].modifiedFields
                                .add("overrideConstraintDate")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Primary Constraint Date",
                                overrideItemData.activityUpdateROList[i].pendingConstraintDate!!,
                                overrideItemData.activityUpdateROList[i].overrideConstraintDate!!,
                                "",
                                overrideItemData.activityUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                }
            }
        }
        // Step UDF entries repeat the UDF rules: an empty integer or text clears to null with
        // offSet 2 or 6, None clears the RAG type with offSet 4, and colours map to the same UDF_G
        // codes.
        if (overrideItemData.stepUserDefinedValueUpdateROList.size > 0) {
            for (i in overrideItemData.stepUserDefinedValueUpdateROList.indices) {
                if (pendingItemName == "pendingUdfInteger") {
                    if (transactionId == overrideItemData.stepUserDefinedValueUpdateROList[i].transactionId) {
                        if (overrideValue == "") {
                            overrideItemData.stepUserDefinedValueUpdateROList[i]
                                .overrideUdfInteger = null
                        } else {
                            overrideItemData.stepUserDefinedValueUpdateROList[i]
                                .overrideUdfInteger = overrideValue
                        }
                        if (!overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideUdfInteger",
                                )
                        ) {
                            overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                .add("overrideUdfInteger")
                        }
                        if (!overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "offSet",
                                )
                        ) {
                            if (overrideValue == "" || overrideValue == null) {
                                overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                    .add("offSet")
                            }
                        }

                        if (overrideValue == "" || overrideValue == null) {
                            overrideItemData.stepUserDefinedValueUpdateROList[i].offSet = "2"
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemData.stepUserDefinedValueUpdateROList[i].udfTypeLabel!!,
                                overrideItemData.stepUserDefinedValueUpdateROList[i].pendingUdfInteger,
                                overrideItemData.stepUserDefinedValueUpdateROList[i].overrideUdfInteger,
                                "",
                                overrideItemData.stepUserDefinedValueUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingUdfText") {
                    if (transactionId == overrideItemData.stepUserDefinedValueUpdateROList[i].transactionId) {
                        if (overrideValue == "") {
                            overrideItemData.stepUserDefinedValueUpdateROList[i]
                                .overrideUdfText = null
                        } else {
                            overrideItemData.stepUserDefinedValueUpdateROList[i]
                                .overrideUdfText = overrideValue
                        }
                        if (!overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideUdfText",
                                )
                        ) {
                            overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                .add("overrideUdfText")
                        }
                        if (!overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "offSet",
                                )
                        ) {
                            if (overrideValue == "" || overrideValue == null) {
                                overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                    .add("offSet")
                            }
                        }
                        if (overrideValue == "" || overrideValue == null) {
                            overrideItemData.stepUserDefinedValueUpdateROList[i].offSet = "6"
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemData.stepUserDefinedValueUpdateROList[i].udfTypeLabel!!,
                                overrideItemData.stepUserDefinedValueUpdateROList[i].pendingUdfText,
                                overrideItemData.stepUserDefinedValueUpdateROList[i].overrideUdfText,
                                "",
                                overrideItemData.stepUserDefinedValueUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingUdfStartDate") {
                    if (transactionId == overrideItemData.stepUserDefinedValueUpdateROList[i].transactionId) {
                        overrideItemData.stepUserDefinedValueUpdateROList[i]
                            .overrideUdfStartDate = overrideValue
                        if (!overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideUdfStartDate",
                                )
                        ) {
                            overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                .add("overrideUdfStartDate")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemData.stepUserDefinedValueUpdateROList[i].udfTypeLabel!!,
                                overrideItemData.stepUserDefinedValueUpdateROList[i].pendingUdfStartDate!!,
                                overrideItemData.stepUserDefinedValueUpdateROList[i].overrideUdfStartDate!!,
                                "",
                                overrideItemData.stepUserDefinedValueUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingUDFRAGType") {
                    if (transactionId == overrideItemData.stepUserDefinedValueUpdateROList[i].transactionId) {
                        if (overrideValue == "None") {
                            overrideItemData.stepUserDefinedValueUpdateROList[i].overrideUDFRAGType = null
                        } else {
                            overrideItemData.stepUserDefinedValueUpdateROList[i]
                                .overrideUDFRAGType = overrideValue
                        }
                        if (!overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideUdfText",
                                )
                        ) {
                            overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                .add("overrideUdfText")
                        }
                        if (!overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                .contains(
                                    "offSet",
                                )
                        ) {
                            if (overrideValue == "None") {
                                overrideItemData.stepUserDefinedValueUpdateROList[i].modifiedFields
                                    .add("offSet")
                            }
                        }
                        if (overrideValue == "None") {
                            overrideItemData.stepUserDefinedValueUpdateROList[i].offSet = "4"
                        }
                        val tempUdfRagType =
                            overrideItemData.stepUserDefinedValueUpdateROList[i]
                                .overrideUDFRAGType
                        if (tempUdfRagType != null) {
                            when (tempUdfRagType) {
                                "Blue" -> overrideItemData.stepUserDefinedValueUpdateROList[i]
                                    .overrideUdfText = "UDF_G4"
                                "Green" -> overrideItemData.stepUserDefinedValueUpdateROList[i]
                                    .overrideUdfText = "UDF_G3"
                                "Yellow" -> overrideItemData.stepUserDefinedValueUpdateROList[i]
                                    .overrideUdfText = "UDF_G2"
                                "Red" -> overrideItemData.stepUserDefinedValueUpdateROList[i]
                                    .overrideUdfText = "UDF_G1"
                                "None" -> overrideItemData.stepUserDefinedValueUpdateROList[i]
                                    .overrideUdfText = ""
                            }
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                overrideItemData.stepUserDefinedValueUpdateROList[i]
                                    .udfTypeLabel!!,
                                overrideItemData.stepUserDefinedValueUpdateROList[i].pendingUdfText!!,
                                overrideItemData.stepUserDefinedValueUpdateROList[i].overrideUdfText,
                                "",
                                overrideItemData.stepUserDefinedValueUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                }
            }
        }
        // Assignment entries take remaining and actual units, actual start and finish, remaining
        // duration and remaining finish.
        if (overrideItemData.assignmentUpdateROList.size > 0) {
            for (i in overrideItemData.assignmentUpdateROList.indices) {
                // pendingRemainingUnits and pendingRemainingFinish are handled only in this list.
                if (pendingItemName == "pendingRemainingUnits") {
                    if (transactionId == overrideItemData.assignmentUpdateROList[i].transactionId) {
                        overrideItemData.assignmentUpdateROList[i]
                            .overrideRemainingUnits = overrideValue
                        if (!overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideRemainingUnits",
                                )
                        ) {
                            overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .add("overrideRemainingUnits")
                        }
                        // Assignment summaries use the same kind of fixed labels as activities and
                        // need non-null pending and override values.
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining Units",
                                overrideItemData.assignmentUpdateROList[i].pendingRemainingUnits!!,
                                overrideItemData.assignmentUpdateROList[i].overrideRemainingUnits!!,
                                "",
                                overrideItemData.assignmentUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingActualUnits") {
                    if (transactionId == overrideItemData.assignmentUpdateROList[i].transactionId) {
                        overrideItemData.assignmentUpdateROList[i]
                            .overrideActualUnits = overrideValue
                        if (!overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideActualUnits",
                                )
                        ) {
                            overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .add("overrideActualUnits")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Units",
                                overrideItemData.assignmentUpdateROList[i].pendingActualUnits!!,
                                overrideItemData.assignmentUpdateROList[i].overrideActualUnits!!,
                                "",
                                overrideItemData.assignmentUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingActualStart") {
                    if (transactionId == overrideItemData.assignmentUpdateROList[i].transactionId) {
                        overrideItemData.assignmentUpdateROList[i]
                            .overrideActualStart = overrideValue
                        if (!overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideActualStart",
                                )
                        ) {
                            overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .add("overrideActualStart")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Start",
                                overrideItemData.assignmentUpdateROList[i].pendingActualStart!!,
                                overrideItemData.assignmentUpdateROList[i].overrideActualStart!!,
                                "",
                                overrideItemData.assignmentUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingActualFinish") {
                    if (transactionId == overrideItemData.assignmentUpdateROList[i].transactionId) {
                        overrideItemData.assignmentUpdateROList[i]
                            .overrideActualFinish = overrideValue
                        if (!overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideActualFinish",
                                )
                        ) {
                            overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .add("overrideActualFinish")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Actual Finish",
                                overrideItemData.assignmentUpdateROList[i].pendingActualFinish!!,
                                overrideItemData.assignmentUpdateROList[i].overrideActualFinish!!,
                                "",
                                overrideItemData.assignmentUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingRemainingDuration") {
                    if (transactionId == overrideItemData.assignmentUpdateROList[i].transactionId) {
                        overrideItemData.assignmentUpdateROList[i]
                            .overrideRemainingDuration = overrideValue
                        if (!overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideRemainingDuration",
                                )
                        ) {
                            overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .add("overrideRemainingDuration")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining Duration",
                                overrideItemData.assignmentUpdateROList[i].pendingRemainingDuration!!,
                                overrideItemData.assignmentUpdateROList[i].overrideRemainingDuration!!,
                                "",
                                overrideItemData.assignmentUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                } else if (pendingItemName == "pendingRemainingFinish") {
                    if (transactionId == overrideItemData.assignmentUpdateROList[i].transactionId) {
                        overrideItemData.assignmentUpdateROList[i]
                            .overrideRemainingFinish = overrideValue
                        if (!overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .contains(
                                    "overrideRemainingFinish",
                                )
                        ) {
                            overrideItemData.assignmentUpdateROList[i].modifiedFields
                                .add("overrideRemainingFinish")
                        }
                        overrideItemData.updatedOverrideListItems.add(
                            OverrideItemsModel(
                                "Remaining Finish",
                                overrideItemData.assignmentUpdateROList[i].pendingRemainingFinish!!,
                                overrideItemData.assignmentUpdateROList[i].overrideRemainingFinish!!,
                                "",
                                overrideItemData.assignmentUpdateROList[i].transactionId!!,
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * Opens a date-time picker for the suspend date, starting at the row's current value and
     * bounded below by the approval's actual start when one exists. A pick, or Today, updates the
     * tapped text in display form, stores the sdf form on dataItem and applies the override.
     */
    fun showSuspendDatePicker(updatedItemName: String, updatedItemNewValue: String, transactionId: String, view: View, stepName: String, dataItem: UpdatedItemsModel) {
        // Recomputed on every open by the same rule as init, so a changed displayTime preference
        // reaches the next picker.
        showtime =
            if (ServerVersionInfo.isServerVersionAbove22And7() ||
                ServerVersionInfo.isServerVersionAbove21And12And20()
            ) {
                TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                    .getBoolean("displayTime", false)
            } else {
                baseSettingsService.displayTime()
            }
        var actualStartDate: Date? = null
        // An empty actual start means no lower bound; any other value must match sdf, or parse
        // throws.
        if (overrideItemData.actualStartDate != "") {
            actualStartDate = sdf.parse(overrideItemData.actualStartDate)
        }
        var oldDate: Date? = null
        // The row's current value becomes the picker's starting date; an empty value sends no
        // initialDate.
        if (updatedItemNewValue != "") {
            oldDate = sdf.parse(updatedItemNewValue)
        }
        val args = Bundle()
        args.putBoolean("showTime", showtime)

        if (oldDate != null) {
            args.putSerializable("initialDate", oldDate)
        }
        if (actualStartDate != null) {
            args.putSerializable("mindate", actualStartDate)
        }
        args.putSerializable("needClearButton", false)
        // Switched off until the dialog reports cancel, a date or today, so repeated taps cannot
        // open a second picker.
        view.isClickable = false
        val pickerFragment = DateTimePickerFragment()
        pickerFragment.setSelectDateAndCancelDialog(object : DateTimePickerFragment.SelectDateAndCancelDialog {
            override fun onCancelDialog() {
                view.isClickable = true
            }

            // view is the tapped text view, and findViewById returns the view itself when its own
            // ID matches, so the new text lands on the tapped row.
            override fun onSelectDateTime(result: Date) {
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(result)
                // Stored in sdf form so later binds and picker opens can parse it back.
                dataItem.updatedItemNewValue = sdf.format(result)
                applyOverride(sdf.format(result), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }

            override fun onSelectedToday() {
                // Today takes the current time including the time of day, and that time is stored
                // even when the picker is not showing time.
                val today = Date()
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(today)
                dataItem.updatedItemNewValue = sdf.format(today)
                applyOverride(sdf.format(today), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }
        })
        pickerFragment.arguments = args

        // show needs the context to be an AppCompatActivity, or the cast throws
        // ClassCastException; every date picker here shares the DatetimePicker tag.
        pickerFragment.show((context as AppCompatActivity).supportFragmentManager, "DatetimePicker")
    }

    /**
     * Same flow as the suspend picker, but the lower bound is the approval's suspend date.
     */
    fun showResumeDatePicker(updatedItemName: String, updatedItemNewValue: String, transactionId: String, view: View, stepName: String, dataItem: UpdatedItemsModel) {
        showtime =
            if (ServerVersionInfo.isServerVersionAbove22And7() ||
                ServerVersionInfo.isServerVersionAbove21And12And20()
            ) {
                TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                    .getBoolean("displayTime", false)
            } else {
                baseSettingsService.displayTime()
            }
        // A null or empty suspend date means no lower bound.
        var suspendDate: Date? = null
        if (overrideItemData.suspendDate != null && overrideItemData.suspendDate != "") {
            suspendDate = sdf.parse(overrideItemData.suspendDate)
        }
        var oldDate: Date? = null
        if (updatedItemNewValue != "") {
            oldDate = sdf.parse(updatedItemNewValue)
        }
        val args = Bundle()
        args.putBoolean("showTime", showtime)

        if (oldDate != null) {
            args.putSerializable("initialDate", oldDate)
        }
        if (suspendDate != null) {
            args.putSerializable("mindate", suspendDate)
        }

        args.putSerializable("needClearButton", false)
        view.isClickable = false
        val pickerFragment = DateTimePickerFragment()
        pickerFragment.setSelectDateAndCancelDialog(object : DateTimePickerFragment.SelectDateAndCancelDialog {
            override fun onCancelDialog() {
                view.isClickable = true
            }

            override fun onSelectDateTime(result: Date) {
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(result)
                dataItem.updatedItemNewValue = sdf.format(result)
                applyOverride(sdf.format(result), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }

            override fun onSelectedToday() {
                val today = Date()
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(today)
                dataItem.updatedItemNewValue = sdf.format(today)
                applyOverride(sdf.format(today), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }
        })
        pickerFragment.arguments = args

        pickerFragment.show((context as AppCompatActivity).supportFragmentManager, "DatetimePicker")
    }

    /**
     * Same flow as the suspend picker without a lower bound or a title; the row's current value,
     * if any, is the starting date.
     */
    fun showConstraintDatePicker(updatedItemName: String, updatedItemNewValue: String, transactionId: String, view: View, stepName: String, dataItem: UpdatedItemsModel) {
        showtime =
            if (ServerVersionInfo.isServerVersionAbove22And7() ||
                ServerVersionInfo.isServerVersionAbove21And12And20()
            ) {
                TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                    .getBoolean("displayTime", false)
            } else {
                baseSettingsService.displayTime()
            }
        val args = Bundle()
        var oldDate: Date? = null

        if (updatedItemNewValue != "") {
            oldDate = sdf.parse(updatedItemNewValue)
        }
        args.putBoolean("showTime", showtime)
        if (updatedItemNewValue != "") {
            args.putSerializable("initialDate", oldDate)
        }
        args.putSerializable("needClearButton", false)
        view.isClickable = false
        val pickerFragment = DateTimePickerFragment()
        pickerFragment.setSelectDateAndCancelDialog(object : DateTimePickerFragment.SelectDateAndCancelDialog {
            override fun onCancelDialog() {
                view.isClickable = true
            }

            override fun onSelectDateTime(result: Date) {
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(result)
                dataItem.updatedItemNewValue = sdf.format(result)
                applyOverride(sdf.format(result), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }

            override fun onSelectedToday() {
                val today = Date()
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(today)
                dataItem.updatedItemNewValue = sdf.format(today)
                applyOverride(sdf.format(today), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }
        })
        pickerFragment.arguments = args
        pickerFragment.show((context as AppCompatActivity).supportFragmentManager, "DatetimePicker")
    }

    /**
     * Opens the picker with the expected-finish title and isExpectedDate set, starting from the
     * current value; selection works as in the suspend picker.
     */
    fun showExpectedFinishPicker(updatedItemName: String, updatedItemNewValue: String, transactionId: String, view: View, stepName: String, dataItem: UpdatedItemsModel) {
        showtime =
            if (ServerVersionInfo.isServerVersionAbove22And7() ||
                ServerVersionInfo.isServerVersionAbove21And12And20()
            ) {
                TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                    .getBoolean("displayTime", false)
            } else {
                baseSettingsService.displayTime()
            }
        var oldValue: Date? = null
        if (updatedItemNewValue != "") {
            oldValue = sdf.parse(updatedItemNewValue)
        }
        var minDate: Date? = null
        if (overrideItemData.actualStartDate != "") {
            minDate = sdf.parse(overrideItemData.actualStartDate)
        }

        val args = Bundle()
        args.putBoolean("showTime", showtime)
        if (oldValue != null) {
            args.putSerializable("initialDate", oldValue)
        }
        if (minDate != null) {
            args.putSerializable("mindate", Date())
        }
        // titleId carries a string resource ID for the picker to show as its heading.
        args.putInt("titleId", R.string.expected_finish_notify)
        args.putBoolean("isExpectedDate", true)
        args.putBoolean("needClearButton", false)
        view.isClickable = false
        val pickerFragment = DateTimePickerFragment()
        pickerFragment.setSelectDateAndCancelDialog(object : DateTimePickerFragment.SelectDateAndCancelDialog {
            override fun onCancelDialog() {
                view.isClickable = true
            }

            override fun onSelectDateTime(result: Date) {
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(result)
                dataItem.updatedItemNewValue = sdf.format(result)
                applyOverride(sdf.format(result), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }

            override fun onSelectedToday() {
                val today = Date()
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(today)
                dataItem.updatedItemNewValue = sdf.format(today)
                applyOverride(sdf.format(today), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }
        })
        pickerFragment.arguments = args

        pickerFragment.show((context as AppCompatActivity).supportFragmentManager, "DatetimePicker")
    }

    /**
     * Picker for UDF start dates with no bound or title; a pick goes through applyOverride to UDF
     * and step UDF entries with this transactionId.
     */
    fun showUdfStartDatePicker(updatedItemName: String, updatedItemNewValue: String, transactionId: String, view: View, stepName: String, dataItem: UpdatedItemsModel) {
        showtime =
            if (ServerVersionInfo.isServerVersionAbove22And7() ||
                ServerVersionInfo.isServerVersionAbove21And12And20()
            ) {
                TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                    .getBoolean("displayTime", false)
            } else {
                baseSettingsService.displayTime()
            }

        var oldValue: Date? = null
        if (updatedItemNewValue != "") {
            oldValue = sdf.parse(updatedItemNewValue)
        }

        val args = Bundle()
        args.putBoolean("showTime", showtime)
        if (oldValue != null) {
            args.putSerializable("initialDate", oldValue)
        }
        args.putSerializable("needClearButton", false)
        view.isClickable = true
        val pickerFragment = DateTimePickerFragment()
        pickerFragment.setSelectDateAndCancelDialog(object : DateTimePickerFragment.SelectDateAndCancelDialog {
            override fun onCancelDialog() {
                view.isClickable = true
            }

            override fun onSelectDateTime(result: Date) {
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(result)
                dataItem.updatedItemNewValue = sdf.format(result)
                applyOverride(sdf.format(result), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }

            override fun onSelectedToday() {
                val today = Date()
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(today)
                dataItem.updatedItemNewValue = sdf.format(today)
                applyOverride(sdf.format(today), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }
        })
        pickerFragment.arguments = args

        pickerFragment.show((context as AppCompatActivity).supportFragmentManager, "DatetimePicker")
    }

    /**
     * Picker for actual start with the started title and no lower bound; the chosen date reaches
     * both activity and assignment entries with this transactionId.
     */
    fun showActualStartPicker(updatedItemName: String, updatedItemNewValue: String, transactionId: String, view: View, stepName: String, dataItem: UpdatedItemsModel) {
        showtime =
            if (ServerVersionInfo.isServerVersionAbove22And7() ||
                ServerVersionInfo.isServerVersionAbove21And12And20()
            ) {
                TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                    .getBoolean("displayTime", false)
            } else {
                baseSettingsService.displayTime()
            }
        var oldValue: Date? = null
        if (updatedItemNewValue != "") {
            oldValue = sdf.parse(updatedItemNewValue)
        }
        val args = Bundle()

        if (oldValue != null) {
            args.putSerializable("initialDate", oldValue)
        }
        args.putBoolean("showTime", showtime)

        args.putInt("titleId", R.string.lbl_started)
        args.putSerializable("needClearButton", false)
        view.isClickable = false
        val pickerFragment = DateTimePickerFragment()
        pickerFragment.setSelectDateAndCancelDialog(object : DateTimePickerFragment.SelectDateAndCancelDialog {
            override fun onCancelDialog() {
                view.isClickable = true
            }

            override fun onSelectDateTime(result: Date) {
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(result)
                dataItem.updatedItemNewValue = sdf.format(result)
                applyOverride(sdf.format(result), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }

            override fun onSelectedToday() {
                val today = Date()
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(today)
                dataItem.updatedItemNewValue = sdf.format(today)
                applyOverride(sdf.format(today), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }
        })
        pickerFragment.arguments = args

        pickerFragment.show((context as AppCompatActivity).supportFragmentManager, "DatetimePicker")
    }

    /**
     * Picker for remaining finish, bounded below by the approval's actual start when present and
     * titled with the end-date string.
     */
    fun showRemainingFinishPicker(updatedItemName: String, updatedItemsNewValue: String, transactionId: String, view: View, stepName: String, dataItem: UpdatedItemsModel) {
        showtime =
            if (ServerVersionInfo.isServerVersionAbove22And7() ||
                ServerVersionInfo.isServerVersionAbove21And12And20()
            ) {
                TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                    .getBoolean("displayTime", false)
            } else {
                baseSettingsService.displayTime()
            }
        var actualStartDate: Date? = null
        if (overrideItemData.actualStartDate != "") {
            actualStartDate = sdf.parse(overrideItemData.actualStartDate)
        }

        var oldValue: Date? = null
        if (updatedItemsNewValue != "") {
            oldValue = sdf.parse(updatedItemsNewValue)
        }

        val args = Bundle()
        args.putBoolean("showTime", showtime)

        if (oldValue != null) {
            args.putSerializable("initialDate", oldValue)
        }
        if (actualStartDate != null) {
            args.putSerializable("mindate", actualStartDate)
        }
        args.putInt("titleId", R.string.end_date)
        args.putSerializable("needClearButton", false)
        view.isClickable = true
        val pickerFragment = DateTimePickerFragment()
        pickerFragment.setSelectDateAndCancelDialog(object : DateTimePickerFragment.SelectDateAndCancelDialog {
            override fun onCancelDialog() {
                view.isClickable = true
            }

            override fun onSelectDateTime(result: Date) {
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(result)
                dataItem.updatedItemNewValue = sdf.format(result)
                applyOverride(sdf.format(result), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }

            override fun onSelectedToday() {
                val today = Date()
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(today)
                dataItem.updatedItemNewValue = sdf.format(today)
                applyOverride(sdf.format(today), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }
        })
        pickerFragment.arguments = args

        pickerFragment.show((context as AppCompatActivity).supportFragmentManager, "DatetimePicker")
    }

    /**
     * Picker for actual finish, with the same lower bound and title as the remaining finish
     * picker.
     */
    fun showActualFinishPicker(updatedItemName: String, updatedItemNewValue: String, transactionId: String, view: View, stepName: String, dataItem: UpdatedItemsModel) {
        showtime =
            if (ServerVersionInfo.isServerVersionAbove22And7() ||
                ServerVersionInfo.isServerVersionAbove21And12And20()
            ) {
                TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
                    .getBoolean("displayTime", false)
            } else {
                baseSettingsService.displayTime()
            }

        var actualStartDate: Date? = null
        if (overrideItemData.actualStartDate != "") {
            actualStartDate = sdf.parse(overrideItemData.actualStartDate)
        }
        var oldValue: Date? = null
        if (updatedItemNewValue != "") {
            oldValue = sdf.parse(updatedItemNewValue)
        }

        val args = Bundle()
        args.putBoolean("showTime", showtime)

        if (oldValue != null) {
            args.putSerializable("initialDate", oldValue)
        }
        if (actualStartDate != null) {
            args.putSerializable("mindate", actualStartDate)
        }
        args.putInt("titleId", R.string.end_date)
        args.putSerializable("needClearButton", false)
        view.isClickable = true
        val pickerFragment = DateTimePickerFragment()
        pickerFragment.setSelectDateAndCancelDialog(object : DateTimePickerFragment.SelectDateAndCancelDialog {
            override fun onCancelDialog() {
                view.isClickable = true
            }

            override fun onSelectDateTime(result: Date) {
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(result)
                dataItem.updatedItemNewValue = sdf.format(result)
                applyOverride(sdf.format(result), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }

            override fun onSelectedToday() {
                val today = Date()
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = dateFormat.format(today)
                dataItem.updatedItemNewValue = sdf.format(today)
                applyOverride(sdf.format(today), updatedItemName, transactionId, stepName, "")
                view.isClickable = true
            }
        })
        pickerFragment.arguments = args
        pickerFragment.show((context as AppCompatActivity).supportFragmentManager, "DatetimePicker")
    }

    /**
     * Opens a whole-number picker for a duration or unit row. On Set it shows the result, stores
     * the raw number on dataItem and applies it; both Set and Cancel restore the row's
     * clickability.
     */
    fun showIntegerNumberPicker(dataItem: UpdatedItemsModel, view: View) {
        val args = Bundle()
        // pendingActualLaborUnits gets its own title, the other unit names listed share the
        // remaining-duration title, and any other name sends no titleId.
        if (dataItem.pendingItemName == "pendingRemainingDuration") {
            args.putInt("titleId", R.string.remaining_duration_title)
        } else if (dataItem.pendingItemName == "pendingActualLaborUnits") {
            args.putInt("titleId", R.string.actual_units_text_manager)
        } else if (dataItem.pendingItemName == "pendingActualNonLaborUnits") {
            args.putInt("titleId", R.string.remaining_duration_title)
        } else if (dataItem.pendingItemName == "pendingActualUnits") {
            args.putInt("titleId", R.string.remaining_duration_title)
        } else if (dataItem.pendingItemName == "pendingRemainingLaborUnits") {
            args.putInt("titleId", R.string.remaining_duration_title)
        } else if (dataItem.pendingItemName == "pendingRemainingNonLaborUnits") {
            args.putInt("titleId", R.string.remaining_duration_title)
        } else if (dataItem.pendingItemName == "pendingRemainingUnits") {
            args.putInt("titleId", R.string.remaining_duration_title)
        }
        args.putInt("initialInteger", Math.round(dataItem.updatedItemNewValue.toDouble()).toInt())
        // The limits 0 and 100 are passed for every unit and duration.
        args.putInt("minInteger", 0)
        args.putInt("maxInteger", 100)
        view.isClickable = false
        val pickerFragment = SingleNumberPickerFragment()
        pickerFragment.setSetNumberCancelDialog(object : NumberPickerFragment.SetNumberCancelDialog {
            override fun onSetNumber(result: String) {
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)
                // With an abbreviation the text is the number followed by the abbreviation;
                // otherwise it is converted with the approval's hoursToDayFactor.
                if (dataItem.unitAbbrev != null && dataItem.unitAbbrev != "") {
                    (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text = result + dataItem.unitAbbrev
                } else {
                    (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text =
                        CommonUtilities.getUnitsString(
                            result.toDouble(),
                            getApprovalsDetails().hoursToDayFactor.toDouble()
                        )
                }
                // The raw picker result is stored, not the formatted text.
                dataItem.updatedItemNewValue = result
                applyOverride(result, dataItem.pendingItemName, dataItem.transactionId, dataItem.stepName!!, "")
                view.isClickable = true
            }

            override fun onCancelDialog() {
                view.isClickable = true
            }
        })
        pickerFragment.arguments = args
        // Shown under the numberPicker tag, shared with the decimal and percent pickers.
        pickerFragment.show((context as AppCompatActivity).supportFragmentManager, "numberPicker")
    }

    /**
     * Opens a decimal picker titled for remaining duration, starting at the current value when it
     * is non-empty, with the approval's hours-to-days factor passed along.
     */
    fun showDecimalNumberPicker(dataItem: UpdatedItemsModel, view: View) {
        val args = Bundle()
        args.putInt("titleId", R.string.remaining_duration_title)
        if (dataItem.updatedItemNewValue != "") {
            args.putDouble("initialNumber", dataItem.updatedItemNewValue.toDouble())
        }
        args.putDouble("hoursToDaysFactor", overrideItemData.hoursToDayFactor.toDouble())
        view.isClickable = false

        val pickerFragment = DecimalNumberPickerFragment()
        pickerFragment.setSetNumberCancelDialog(object : DecimalNumberPickerFragment.SetNumberCancelDialog {
            override fun onSetNumber(result: String) {
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)

                (view.findViewById<View>(R.id.new_field_textview_type) as TextView).text =
                    CommonUtilities.getUnitsString(
                        result.toDouble(),
                        getApprovalsDetails().hoursToDayFactor.toDouble()
                    )
                // The raw result is stored; only the displayed text goes through getUnitsString.
                dataItem.updatedItemNewValue = result
                applyOverride(result, dataItem.pendingItemName, dataItem.transactionId, dataItem.stepName!!, "")
                view.isClickable = true
            }

            override fun onCancelDialog() {
                view.isClickable = true
            }
        })
        pickerFragment.arguments = args
        pickerFragment.show((context as AppCompatActivity).supportFragmentManager, "numberPicker")
    }

    // The picker returns "whole.index"; the index selects the decimal digits from TaskConstants.doubleArray.
    private fun showDecimalNumberPickerForPercent(dataItem: UpdatedItemsModel, viewHolder: OverrideItemViewHolder, view: View) {
        // Shows the percentage as a whole part and a fractional part and stores the choice back as
        // a fraction of 1.
        val args = Bundle()
        args.putInt("titleId", R.string.percentage_complete_label)
        // The stored fraction becomes percent text, so 0.25 starts the picker at 25.0; a missing
        // value starts it at 0.0.
        if (dataItem.updatedItemNewValue != null && dataItem.updatedItemNewValue != "" && dataItem.updatedItemNewValue != "null") {
            args.putString("initialDouble", (dataItem.updatedItemNewValue.toDouble() * 100).toString())
        } else {
            args.putString("initialDouble", "0.0")
        }
        args.putInt("minInteger", 0)
        args.putInt("maxInteger", 100)
        view.isClickable = false

        val pickerFragment = DoubleNumberPickerFragment()
        pickerFragment.setSetNumberCancelDialog(object : DoubleNumberPickerFragment.SetNumberCancelDialog {
            override fun onSetNumber(result: String) {
                setModified(true)
                (getContext() as OverrideActivity).modifiedItems(true)

                // The result must contain a dot followed by an integer, or str[1] or
                // Integer.valueOf throws.
                val str = result.split(".").toTypedArray()
                val wholeNumber = str[0]
                val decimalNumber = TaskConstants.doubleArray[Integer.valueOf(str[1])]
                // A whole part of 100 ignores the fraction, so the top value is exactly 100%;
                // otherwise the whole part and the looked-up digits are joined, so 45 and digits d
                // give 45.d.
                val percentValue = if ("100" == wholeNumber) wholeNumber else "$wholeNumber.$decimalNumber"
                if ("100" == wholeNumber) {
                    viewHolder.getNewFieldTextView().text = "$wholeNumber%"
                } else {
                    viewHolder.getNewFieldTextView().text = percentValue.toDouble().toString() + "%"
                }

                // Divided by 100 before storing, so 100 becomes 1.0, the fraction form that the
                // bind reads back.
                dataItem.updatedItemNewValue = (percentValue.toDouble() / 100).toString()
                applyOverride((percentValue.toDouble() / 100).toString(), dataItem.pendingItemName, dataItem.transactionId, dataItem.stepName!!, "")
                view.isClickable = true
            }

            override fun onCancelDialog() {
                view.isClickable = true
            }
        })
        pickerFragment.arguments = args

        pickerFragment.show((context as AppCompatActivity).supportFragmentManager, "numberPicker")
    }
}

/**
 * A TextWatcher that reports from afterTextChanged and compares the text with the value the field
 * started with. Inside OverrideItemsAdapter the unqualified name FieldTextWatcher resolves to the
 * inner class, which takes three arguments.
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
        if (!holder.getNewFieldEditText()!!.isFocused) {
            if (s.toString() != "") {
                if (holder.getNewFieldEditText() != null)
                    holder.getNewFieldEditText()!!.setText(s.toString())
            }
        }
        // Text equal to originalValue leaves the modified state and the activity alone; any other
        // text sets the flag and reports the adapter's current flag.
        if (originalValue != s.toString()) {
            adapter.setModified(true)
            (adapter.getContext() as OverrideActivity).modifiedItems(adapter.isDataModified())
        }
        // The text is stored and applied on every change, even when it equals originalValue;
        // stepName must be non-null.
        val detail = s.toString()
        model.updatedItemNewValue = detail
        adapter.applyOverride(
            detail,
            model.pendingItemName, model.transactionId,
            model.stepName!!, ""
        )
    }
}

/**
 * Spinner listener that counts a selection as a change when it differs from previousPosition and
 * applies at most one override each time firstSelection is armed. firstSelection is a shared
 * mutable box, so its creator can re-arm it by setting element back to true.
 */
class SpinnerItemSelectedListener(private val previousPosition: Int, private val adapter: OverrideItemsAdapter,
                                  private val holder: OverrideItemsAdapter.OverrideItemViewHolder, private var firstSelection: Ref.BooleanRef, private val model: UpdatedItemsModel) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Only a row different from previousPosition raises the flag, but the activity is told the
        // adapter's current flag on every selection.
        if (previousPosition != position) {
            adapter.setModified(true)
        }
        (adapter.getContext() as OverrideActivity).modifiedItems(adapter.isDataModified())

        holder.getNewFieldSpinner()!!.setSelection(position)

        // Only the first selection after firstSelection is armed writes a value; later ones leave
        // the model untouched.
        if (firstSelection.element) {
            firstSelection.element = false
            val init = parent.getItemAtPosition(position).toString()
            // Capitalize the first letter and lowercase the rest
            val newText = init.substring(0, 1)
                    .uppercase(Locale.ROOT) + init.substring(1).lowercase(
                Locale.ROOT
            )
            // A row reading RED, for example, is stored and applied as Red.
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
 * Behaves like the top-level FieldTextWatcher; inside the adapter the name refers to the inner
 * DetailTextWatcher with three arguments.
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
                    holder.getNewFieldEditText()!!.setText(s.toString())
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
