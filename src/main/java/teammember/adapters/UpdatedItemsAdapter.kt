/*
 * Shows a list of UpdatedItemsModel change records in a RecyclerView, one row per record, with a
 * field name and its old and new value side by side. onCreateViewHolder inflates a single row
 * layout. UpdatedItemViewHolder looks up that row's three text views and two image views once and
 * caches them. onBindViewHolder then picks one rendering per item: dates are parsed and
 * reformatted, code/UDF values can be masked, constraint codes become labels, fractions become
 * percentages, unit fields use the hours-to-day factor, and status colours become icons. The
 * isFromRejected flag is fixed at construction and decides, in every branch, whether the new value
 * comes from updatedItemRejectedNewValue or updatedItemNewValue.
 */
package teammember.adapters

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService
import com.oracle.pgbu.teammember.model.BaseTask
import com.oracle.pgbu.teammember.model.UpdatedItemsModel
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.ServerVersionInfo

import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The list is held by reference and read by position at bind time, so changes the caller makes to
 * it appear only after the adapter is notified. hourToDayFactor is kept as text and parsed as a
 * Double only inside the unit branches.
 */
class UpdatedItemsAdapter(private val activity: Context, private val updatedItemsList: ArrayList<UpdatedItemsModel>,
                          private val hourToDayFactor: String, private val isFromRejected: Boolean) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    private var context: Context = this.activity
    /**
     * Seeded from the settings service when the adapter is built. onBindViewHolder reassigns it
     * before every read, so this initial value is never used to pick a date format.
     */
    private var showtime: Boolean = this.baseSettingService.displayTime()
    /**
     * Nullable copy of the constructor's factor, assigned in init. The unit branches show a blank
     * unless it is non-null and non-empty. When it is used, it must parse as a Double, or
     * parseDouble throws NumberFormatException during binding.
     */
    private var hoursToDayFactor: String? = null

    /**
     * Private preferences file "version.info", read through the application context rather than
     * the adapter's context. onBindViewHolder reads the same file again for "displayTime".
     */
    private val userAccessRelatedPreferences: SharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences(
        "version.info", Context.MODE_PRIVATE)

    /**
     * Read once at construction and defaults to false when the key is absent.
     */
    private var canAssignSecureCode: Boolean = userAccessRelatedPreferences.getBoolean(
        "canAssignSecureCode", false)

    /**
     * Read once at construction, so a permission change saved later only takes effect in a newly
     * created adapter. It defaults to false when the key is absent, which means flagged secure
     * codes are masked unless the preference says otherwise.
     */
    private var canViewSecureCode: Boolean = userAccessRelatedPreferences.getBoolean(
        "canViewSecureCode", false)

    /**
     * Direct list index, so a position outside 0 until size throws IndexOutOfBoundsException.
     * RecyclerView only asks for positions below getItemCount.
     */
    private fun getItem(position: Int): UpdatedItemsModel = updatedItemsList[position]

    /**
     * Resolved through the application factory on every access, not cached. The cast throws
     * ClassCastException if the factory's settings service is a different type.
     */
    protected val baseSettingService: BaseApplicationSettingService
        get() = TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService

    /**
     * Runs after the property initializers above, so hoursToDayFactor is null until this point. No
     * initializer reads it.
     */
    init {
        this.hoursToDayFactor = this.hourToDayFactor
    }

    /**
     * Reports the current size of the shared list on each call, so an empty list shows no rows.
     */
    override fun getItemCount(): Int = updatedItemsList.size

    /**
     * Fills one recycled row. The field name is set first, then the date/time format is chosen,
     * then every visibility is reset. After that, exactly one branch runs in priority order:
     * isDate, then isCodesUdf, then a match on pendingItemName. An item with both isDate and
     * isCodesUdf true is therefore shown as a date.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var item: UpdatedItemsModel = getItem(position)

        // The nullable cast lets the ?. calls below do nothing for a null holder. The !! calls
        // further down throw instead.
        var holder = (holder as UpdatedItemViewHolder?)

        val fieldNameView: TextView? = holder?.fieldName
        // With a step name, the label joins the two names with a colon. For example, stepName
        // "Design" and updatedItemName "Finish" give "Design:Finish". A null or empty step name
        // shows the item name alone.
        if (item.stepName != null && item.stepName != "") {
            if (fieldNameView != null) {
                fieldNameView!!.text = item.stepName + ":" + item.updatedItemName
            }
        } else {
            if (fieldNameView != null) {
                fieldNameView!!.text = item.updatedItemName
            }
        }

        // Newer server versions keep the display-time setting in the version preferences
        if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            // Re-read on every bind, so a changed preference affects rows bound afterwards. A
            // missing key means date-only formatting.
            showtime = TeamMemberApplication.getAppContext().getSharedPreferences(
                "version.info", Context.MODE_PRIVATE).getBoolean(
                "displayTime", false)
        } else {
            // Older servers take the setting from the application settings service instead.
            showtime = this.baseSettingService.displayTime()
        }

        // A new SimpleDateFormat is built on each bind from the pattern CommonUtilities supplies.
        // It is used only by the isDate branch below.
        var dateFormat: DateFormat? = null
        if (showtime) {
            dateFormat = SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
        } else {
            dateFormat = SimpleDateFormat(CommonUtilities.getDateFormatString())
        }

        // Holders are reused across rows. Without this reset, a row that earlier showed a status
        // icon would keep its text hidden and the stale icon visible. The status branch further
        // down relies on starting from text visible and images gone.
        holder?.fieldOldValueImage?.visibility = View.GONE
        holder?.fieldNewValueImage?.visibility = View.GONE
        holder?.fieldOldValue?.visibility = View.VISIBLE
        holder?.fieldNewValue?.visibility = View.VISIBLE

        // Each non-empty stored date string is first parsed with BaseTask.sdf, then formatted for
        // display with dateFormat. A string that does not match BaseTask.sdf throws ParseException
        // out of the bind.
        if (item.isDate) {
            if (item.updatedItemOldValue != null && item.updatedItemOldValue != "") {
                val fieldOldValueView: TextView? = holder?.fieldOldValue
                if (fieldOldValueView != null) {
                    fieldOldValueView!!.text = dateFormat!!.format(BaseTask.sdf!!.parse(item.updatedItemOldValue))
                }
            } else {
                val fieldOldValueView: TextView? = holder?.fieldOldValue
                if (fieldOldValueView != null) {
                    fieldOldValueView!!.text = " "
                }
            }

            // Rejected lists show the rejected proposal as the new value. Other lists show the
            // regular new value. The same empty-to-space rule applies to both.
            if (isFromRejected) {
                if (item.updatedItemRejectedNewValue != null && item.updatedItemRejectedNewValue != "") {
                    val fieldNewValueView: TextView? = holder?.fieldNewValue
                    if (fieldNewValueView != null) {
                        fieldNewValueView!!.text = dateFormat!!.format(BaseTask.sdf!!.parse(item.updatedItemRejectedNewValue))
                    }
                } else {
                    val fieldNewValueView: TextView? = holder?.fieldNewValue
                    if (fieldNewValueView != null) {
                        fieldNewValueView!!.text = " "
                    }
                }
            } else {
                if (item.updatedItemNewValue != null && item.updatedItemNewValue != "") {
                    val fieldNewValueView: TextView? = holder?.fieldNewValue
                    if (fieldNewValueView != null) {
                        fieldNewValueView!!.text = dateFormat!!.format(BaseTask.sdf!!.parse(item.updatedItemNewValue))
                    }
                } else {
                    val fieldNewValueView: TextView? = holder?.fieldNewValue
                    if (fieldNewValueView != null) {
                        fieldNewValueView!!.text = " "
                    }
                }
            }
        } else if (item.isCodesUdf) {
            holder?.fieldNewValueImage!!.visibility = View.GONE
            val fieldNewValueView: TextView? = holder?.fieldNewValue
            if (fieldNewValueView != null) {
                fieldNewValueView!!.visibility = View.VISIBLE
            }
            val fieldOldValueView: TextView? = holder?.fieldOldValue
            if (fieldOldValueView != null) {
                fieldOldValueView!!.visibility = View.VISIBLE
            }
            val fieldOldValueImageView: ImageView? = holder?.fieldOldValueImage
            if (fieldOldValueImageView != null) {
                fieldOldValueImageView!!.visibility = View.GONE
            }

            // Masking applies only when the user lacks view permission and the item's
            // secureCodeFlag is exactly "Y". Any other flag, including null, shows the real
            // values. For example, a flagged item with old value "A1" and new value "B2" shows
            // "<Secure Code Value>" on both sides and "<Secure Code>" as the name.
            if (!canViewSecureCode && (item.secureCodeFlag == "Y")) {
                // An empty old value stays blank even when masked, so a newly assigned secure code
                // still reads as having had no previous value. A null old value does not equal "",
                // so it is masked.
                if (item.updatedItemOldValue == "") {
                    val fieldOldValueView: TextView? = holder?.fieldOldValue
                    if (fieldOldValueView != null) {
                        fieldOldValueView!!.text = ""
                    }
                } else {
                    val fieldOldValueView: TextView? = holder?.fieldOldValue
                    if (fieldOldValueView != null) {
                        fieldOldValueView!!.text = "<Secure Code Value>"
                    }
                }

                // This overwrites the step/item name set at the top of the method, so it must stay
                // after that assignment.
                val fieldNameView: TextView? = holder?.fieldName
                if (fieldNameView != null) {
                    fieldNameView!!.text = "<Secure Code>"
                }

                val fieldNewValueView: TextView? = holder?.fieldNewValue
                if (fieldNewValueView != null) {
                    fieldNewValueView!!.text = "<Secure Code Value>"
                }
            } else {
                // Unmasked values are shown as stored, with no date, unit or percent formatting.
                val fieldOldValueView: TextView? = holder?.fieldOldValue
                if (fieldOldValueView != null) {
                    fieldOldValueView!!.text = item.updatedItemOldValue
                }

                if (isFromRejected) {
                    val fieldNewValueView: TextView? = holder?.fieldNewValue
                    if (fieldNewValueView != null) {
                        fieldNewValueView!!.text = item.updatedItemRejectedNewValue
                    }
                } else {
                    val fieldNewValueView: TextView? = holder?.fieldNewValue
                    if (fieldNewValueView != null) {
                        fieldNewValueView!!.text = item.updatedItemNewValue
                    }
                }
            }
        } else {
            // Constraint-type rows map each stored code to its display label. For example,
            // "CS_MSOA" becomes "Start On or After". Any other code, including null, matches no
            // case, and the text view keeps whatever text it already had.
            if (item.pendingItemName == "pendingConstraintType") {
                when (item.updatedItemOldValue) {
                    "CS_MANDSTART" -> {
                        val fieldOldValueView: TextView? = holder?.fieldOldValue
                        if (fieldOldValueView != null) {
                            fieldOldValueView!!.text = "Mandatory Start"
                        }
                    }

                    "CS_MANDFIN" -> {
                        val fieldOldValueView: TextView? = holder?.fieldOldValue
                        if (fieldOldValueView != null) {
                            fieldOldValueView!!.text = "Mandatory Finish"
                        }
                    }

                    "NONE" -> {
                        val fieldOldValueView: TextView? = holder?.fieldOldValue
                        if (fieldOldValueView != null) {
                            fieldOldValueView!!.text = "None"
                        }
                    }

                    "CS_ALAP" -> {
                        val fieldOldValueView: TextView? = holder?.fieldOldValue
                        if (fieldOldValueView != null) {
                            fieldOldValueView!!.text = "As Late As Possible"
                        }
                    }

                    "CS_MEOA" -> {
                        val fieldOldValueView: TextView? = holder?.fieldOldValue
                        if (fieldOldValueView != null) {
                            fieldOldValueView!!.text = "Finish On or After"
                        }
                    }

                    "CS_MEOB" -> {
                        val fieldOldValueView: TextView? = holder?.fieldOldValue
                        if (fieldOldValueView != null) {
                            fieldOldValueView!!.text = "Finish On or Before"
                        }
                    }

                    "CS_MSOA" -> {
                        val fieldOldValueView: TextView? = holder?.fieldOldValue
                        if (fieldOldValueView != null) {
                            fieldOldValueView!!.text = "Start On or After"
                        }
                    }

                    "CS_MSOB" -> {
                        val fieldOldValueView: TextView? = holder?.fieldOldValue
                        if (fieldOldValueView != null) {
                            fieldOldValueView!!.text = "Start On or Before"
                        }
                    }

                    "CS_MEO" -> {
                        val fieldOldValueView: TextView? = holder?.fieldOldValue
                        if (fieldOldValueView != null) {
                            fieldOldValueView!!.text = "Finish On"
                        }
                    }

                    "CS_MSO" -> {
                        val fieldOldValueView: TextView? = holder?.fieldOldValue
                        if (fieldOldValueView != null) {
                            fieldOldValueView!!.text = "Start On"
                        }
                    }
                }

                // The new side applies the same code-to-label table, taking its value from the
                // rejected or regular field according to isFromRejected.
                var newValue: String? = null
                if (isFromRejected) {
                    newValue = item.updatedItemRejectedNewValue
                } else {
                    newValue = item.updatedItemNewValue

                }
                when (newValue) {
                    "CS_MANDSTART" -> {
                        val fieldNewValueView: TextView? = holder?.fieldNewValue
                        if (fieldNewValueView != null) {
                            fieldNewValueView!!.text = "Mandatory Start"
                        }
                    }
                    "CS_MANDFIN" -> {
                        val fieldNewValueView: TextView? = holder?.fieldNewValue
                        if (fieldNewValueView != null) {
                            fieldNewValueView!!.text = "Mandatory Finish"
                        }
                    }
                    "NONE" -> {
                        val fieldNewValueView: TextView? = holder?.fieldNewValue
                        if (fieldNewValueView != null) {
                            fieldNewValueView!!.text = "None"
                        }
                    }
                    "CS_ALAP" -> {
                        val fieldNewValueView: TextView? = holder?.fieldNewValue
                        if (fieldNewValueView != null) {
                            fieldNewValueView!!.text = "As Late As Possible"
                        }
                    }
                    "CS_MEOA" -> {
                        val fieldNewValueView: TextView? = holder?.fieldNewValue
                        if (fieldNewValueView != null) {
                            fieldNewValueView!!.text = "Finish On or After"
                        }
                    }
                    "CS_MEOB" -> {
                        val fieldNewValueView: TextView? = holder?.fieldNewValue
                        if (fieldNewValueView != null) {
                            fieldNewValueView!!.text = "Finish On or Before"
                        }
                    }
                    "CS_MSOA" -> {
                        val fieldNewValueView: TextView? = holder?.fieldNewValue
                        if (fieldNewValueView != null) {
                            fieldNewValueView!!.text = "Start On or After"
                        }
                    }
                    "CS_MSOB" -> {
                        val fieldNewValueView: TextView? = holder?.fieldNewValue
                        if (fieldNewValueView != null) {
                            fieldNewValueView!!.text = "Start On or Before"
                        }
                    }
                    "CS_MEO" -> {
                        val fieldNewValueView: TextView? = holder?.fieldNewValue
                        if (fieldNewValueView != null) {
                            fieldNewValueView!!.text = "Finish On"
                        }
                    }
                    "CS_MSO" -> {
                        val fieldNewValueView: TextView? = holder?.fieldNewValue
                        if (fieldNewValueView != null) {
                            fieldNewValueView!!.text = "Start On"
                        }
                    }
                }
            } else {
                // Percent-complete values are stored as fractions and shown multiplied by 100.
                // Null, empty and the literal string "null" all show a single space. "0.0" is
                // matched as a string and shown as "0%" without parsing.
                if (item.pendingItemName == "pendingPercentComplete") {
                    val fieldOldValueView: TextView? = holder?.fieldOldValue
                    val fieldNewValueView: TextView? = holder?.fieldNewValue
                    // "#.##" keeps at most two decimals and drops trailing zeros. The US symbols
                    // force "." as the separator whatever the device locale is. For example, "0.5"
                    // becomes 50.0 and shows "50%", and "0.123456" becomes 12.3456 and shows
                    // "12.35%".
                    var percent: NumberFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                    if (item.updatedItemOldValue != null && item.updatedItemOldValue != "" && item.updatedItemOldValue != "null") {
                        if (item.updatedItemOldValue == "0.0") {
                            if (fieldOldValueView != null) {
                                fieldOldValueView!!.text = "0%"
                            }
                        } else {
                            if (fieldOldValueView != null) {
                                // parseDouble throws NumberFormatException for text that is not a
                                // number. The guards above only exclude null, empty and "null".
                                var result = java.lang.Double.parseDouble(item.updatedItemOldValue)
                                result *= 100.0
                                fieldOldValueView!!.text = percent.format(result) + "%"
                            }
                        }
                    } else {
                        if (fieldOldValueView != null) {
                            fieldOldValueView!!.text = " "
                        }
                    }

                    // Same rules as the old value, applied to the rejected proposal.
                    if (isFromRejected) {
                        if (item.updatedItemRejectedNewValue != null && item.updatedItemRejectedNewValue != ""
                            && item.updatedItemRejectedNewValue != "null") {
                            if (item.updatedItemRejectedNewValue == "0.0") {
                                if (fieldNewValueView != null) {
                                    fieldNewValueView!!.text = "0%"
                                }
                            } else {
                                // Builds a format identical to the one above, with the same
                                // pattern and symbols.
                                percent = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                                if (item.updatedItemRejectedNewValue != null && item.updatedItemRejectedNewValue != "null") {
                                    if (fieldNewValueView != null) {
                                        var result = java.lang.Double.parseDouble(item.updatedItemRejectedNewValue)
                                        result *= 100.0
                                        fieldNewValueView!!.text = percent.format(result) + "%"
                                    }
                                }
                            }
                        } else {
                            if (fieldNewValueView != null) {
                                fieldNewValueView!!.text = " "
                            }
                        }
                    } else {
                        // Same rules as the old value, applied to the regular new value.
                        if (item.updatedItemNewValue != null && item.updatedItemNewValue != ""
                            && item.updatedItemNewValue != "null") {
                            if (item.updatedItemNewValue == "0.0") {
                                if (fieldNewValueView != null) {
                                    fieldNewValueView!!.text = "0%"
                                }
                            } else {
                                percent = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                                if (item.updatedItemNewValue != null && item.updatedItemNewValue != "null") {
                                    if (fieldNewValueView != null) {
                                        var result = java.lang.Double.parseDouble(item.updatedItemNewValue)
                                        result *= 100.0
                                        fieldNewValueView!!.text = percent.format(result) + "%"
                                    }
                                }
                            }
                        } else {
                            if (fieldNewValueView != null) {
                                fieldNewValueView!!.text = " "
                            }
                        }
                    }
                } else {
                    // Duration and unit fields. A value is shown only when it is present and not
                    // "null", and when the hours-to-day factor is non-empty. The factor is
                    // required even when unitAbbrev is used and the factor itself is not. If
                    // either is missing, the view shows a single space.
                    if ((item.pendingItemName == "pendingRemainingDuration")
                        || (item.pendingItemName == "pendingActualLaborUnits")
                        || (item.pendingItemName == "pendingActualNonLaborUnits")
                        || (item.pendingItemName == "pendingActualUnits")
                        || (item.pendingItemName == "pendingRemainingLaborUnits")
                        || (item.pendingItemName == "pendingRemainingNonLaborUnits")
                        || (item.pendingItemName == "pendingRemainingUnits")) {
                        val fieldOldValueView: TextView? = holder?.fieldOldValue
                        val fieldNewValueView: TextView? = holder?.fieldNewValue
                        if (item.updatedItemOldValue != null && item.updatedItemOldValue != "" && item.updatedItemOldValue != "null" && hoursToDayFactor != null && hoursToDayFactor != "") {
                            // With an abbreviation, the raw stored text is shown with the
                            // abbreviation appended and nothing parsed. For example, "16" and "h"
                            // give "16h".
                            if (item.unitAbbrev != null && item.unitAbbrev != "") {
                                if(fieldOldValueView != null) {
                                    fieldOldValueView!!.text = item.updatedItemOldValue + item.unitAbbrev
                                }
                            } else {
                                if(fieldOldValueView != null) {
                                    // Without an abbreviation, the value and the factor are both
                                    // parsed as Doubles, and CommonUtilities.getUnitsString builds
                                    // the text from them.
                                    fieldOldValueView!!.text = CommonUtilities.getUnitsString(
                                        java.lang.Double.parseDouble(item.updatedItemOldValue),
                                        java.lang.Double.parseDouble(this.hoursToDayFactor))
                                }
                            }
                        } else {
                            if(fieldOldValueView != null) {
                                fieldOldValueView!!.text = " "
                            }
                        }

                        // The new side follows the same rules, reading the rejected or regular new
                        // value according to isFromRejected.
                        if (isFromRejected) {
                            if (item.updatedItemRejectedNewValue != null && item.updatedItemRejectedNewValue != ""
                                && item.updatedItemRejectedNewValue != "null"
                                && this.hoursToDayFactor != null && this.hoursToDayFactor != "") {
                                if (item.unitAbbrev != null && item.unitAbbrev != "") {
                                    if(fieldNewValueView != null) {
                                        fieldNewValueView!!.text = item.updatedItemRejectedNewValue + item.unitAbbrev
                                    }
                                } else {
                                    if (item.updatedItemRejectedNewValue != "null") {
                                        if(fieldNewValueView != null) {
                                            fieldNewValueView!!.text = CommonUtilities.getUnitsString(
                                                java.lang.Double.parseDouble(
                                                    item.updatedItemRejectedNewValue),
                                                java.lang.Double.parseDouble(this.hoursToDayFactor))
                                        }
                                    }
                                }
                            } else {
                                if(fieldNewValueView != null) {
                                    fieldNewValueView!!.text = " "
                                }
                            }
                        } else {
                            if (item.updatedItemNewValue != null && item.updatedItemNewValue != "" && item.updatedItemNewValue != "null" &&
                                this.hoursToDayFactor != null && this.hoursToDayFactor != "") {
                                if (item.unitAbbrev != null && item.unitAbbrev != "") {
                                    if(fieldNewValueView != null) {
                                        fieldNewValueView!!.text = item.updatedItemNewValue + item.unitAbbrev
                                    }
                                } else {
                                    if(fieldNewValueView != null) {
                                        fieldNewValueView!!.text = CommonUtilities.getUnitsString(
                                            java.lang.Double.parseDouble(item.updatedItemNewValue),
                                            java.lang.Double.parseDouble(this.hoursToDayFactor))
                                    }
                                }
                            } else {
                                if(fieldNewValueView != null) {
                                    fieldNewValueView!!.text = " "
                                }
                            }
                        }
                    } else {
                        // Every other field is treated as a possible status colour. "Yellow",
                        // "Red", "Blue" and "Green" hide the text and show the matching icon in
                        // the old-value image view. Any other value falls to the else case and is
                        // shown as text.
                        when (item.updatedItemOldValue) {
                            "Yellow" -> {
                                val fieldOldValueView: TextView? = holder?.fieldOldValue
                                if (fieldOldValueView != null) {
                                    fieldOldValueView!!.visibility = View.GONE
                                }

                                holder!!.fieldOldValueImage!!.visibility = View.VISIBLE
                                holder!!.fieldOldValueImage!!.setImageResource(R.drawable.sm_ic_activity_status_yellow_stp)
                            }
                            "Red" -> {
                                val fieldOldValueView: TextView? = holder?.fieldOldValue
                                if (fieldOldValueView != null) {
                                    fieldOldValueView!!.visibility = View.GONE
                                }

                                holder!!.fieldOldValueImage!!.visibility = View.VISIBLE
                                holder!!.fieldOldValueImage!!.setImageResource(R.drawable.sm_ic_activity_status_red_stp)
                            }
                            "Blue" -> {
                                val fieldOldValueView: TextView? = holder?.fieldOldValue
                                if (fieldOldValueView != null) {
                                    fieldOldValueView!!.visibility = View.GONE
                                }

                                holder!!.fieldOldValueImage!!.visibility = View.VISIBLE
                                holder!!.fieldOldValueImage!!.setImageResource(R.drawable.sm_ic_activity_status_blue_stp)
                            }
                            "None" -> {
                                // On the old side, "None" hides the text and shows the image view
                                // with resource 0, which clears any image. The row shows neither
                                // text nor icon.
                                val fieldOldValueView: TextView? = holder?.fieldOldValue
                                if (fieldOldValueView != null) {
                                    fieldOldValueView!!.visibility = View.GONE
                                }

                                holder!!.fieldOldValueImage!!.visibility = View.VISIBLE
                                holder!!.fieldOldValueImage!!.setImageResource(0)
                            }
                            "Green" -> {
                                val fieldOldValueView: TextView? = holder?.fieldOldValue
                                if (fieldOldValueView != null) {
                                    fieldOldValueView!!.visibility = View.GONE
                                }

                                holder!!.fieldOldValueImage!!.visibility = View.VISIBLE
                                holder!!.fieldOldValueImage!!.setImageResource(R.drawable.sm_ic_activity_status_green_stp)
                            }
                            else -> {
                                holder!!.fieldOldValueImage!!.visibility = View.GONE
                                val fieldOldValueView: TextView? = holder?.fieldOldValue
                                if (fieldOldValueView != null) {
                                    fieldOldValueView!!.visibility = View.VISIBLE
                                }

                                if(fieldOldValueView != null) {
                                    fieldOldValueView!!.text = item.updatedItemOldValue
                                }
                            }
                        }

                        // Chooses the new-side value by the same rejected/regular rule as the
                        // other branches.
                        var newValue: String?
                        if (isFromRejected)
                            newValue = item.updatedItemRejectedNewValue
                        else
                            newValue = item.updatedItemNewValue

                        // The new side has no "None" case. A new value of "None" falls to the else
                        // case and is shown as the text "None".
                        when (newValue) {
                            "Yellow" -> {
                                val fieldNewValueView: TextView? = holder?.fieldNewValue
                                if (fieldNewValueView != null) {
                                    fieldNewValueView!!.visibility = View.GONE
                                }

                                holder!!.fieldNewValueImage!!.visibility = View.VISIBLE
                                holder!!.fieldNewValueImage!!.setImageResource(R.drawable.sm_ic_activity_status_yellow_stp)
                            }
                            "Red" -> {
                                val fieldNewValueView: TextView? = holder?.fieldNewValue
                                if (fieldNewValueView != null) {
                                    fieldNewValueView!!.visibility = View.GONE
                                }

                                holder!!.fieldNewValueImage!!.visibility = View.VISIBLE
                                holder!!.fieldNewValueImage!!.setImageResource(R.drawable.sm_ic_activity_status_red_stp)
                            }
                            "Blue" -> {
                                val fieldNewValueView: TextView? = holder?.fieldNewValue
                                if (fieldNewValueView != null) {
                                    fieldNewValueView!!.visibility = View.GONE
                                }

                                holder!!.fieldNewValueImage!!.visibility = View.VISIBLE
                                holder!!.fieldNewValueImage!!.setImageResource(R.drawable.sm_ic_activity_status_blue_stp)
                            }
                            "Green" -> {
                                val fieldNewValueView: TextView? = holder?.fieldNewValue
                                if (fieldNewValueView != null) {
                                    fieldNewValueView!!.visibility = View.GONE
                                }

                                holder!!.fieldNewValueImage!!.visibility = View.VISIBLE
                                holder!!.fieldNewValueImage!!.setImageResource(R.drawable.sm_ic_activity_status_green_stp)
                            }
                            else -> {
                                holder!!.fieldNewValueImage!!.visibility = View.GONE
                                val fieldNewValueView: TextView? = holder?.fieldNewValue
                                if (fieldNewValueView != null) {
                                    fieldNewValueView!!.visibility = View.VISIBLE
                                }

                                if(fieldNewValueView != null) {
                                    fieldNewValueView!!.text = newValue
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * viewType is ignored, so every row uses the same layout. attachToRoot is false because
     * RecyclerView adds the view to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.sm_custom_history_listitems,
            parent, false)
        return UpdatedItemViewHolder(v)
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding does not repeat
     * findViewById. The public fields have private setters, so only the constructor assigns them.
     * If an id is missing from the layout, the field stays null: the adapter's ?. calls skip it
     * and its !! calls throw.
     */
    class UpdatedItemViewHolder : androidx.recyclerview.widget.RecyclerView.ViewHolder {
        /**
         * @return the fieldName
         */
        var fieldName: TextView? = null
            private set

        /**
         * @return the fieldOldValue
         */
        var fieldOldValue: TextView? = null
            private set

        /**
         * @return the fieldNewValue
         */
        var fieldNewValue: TextView? = null
            private set
        private var changedField: TextView? = null

        /**
         * @return the fieldOldValueImage
         */
        var fieldOldValueImage: ImageView? = null
            private set

        /**
         * @return the fieldNewValueImage
         */
        var fieldNewValueImage: ImageView? = null
            private set

        /**
         * Links the row layout's views to the holder's fields: fieldoldValue and fieldnewValue are
         * the value texts, imageView2 is the old-value icon and ivNext is the new-value icon.
         */
        constructor(itemView: View) : super(itemView) {
            fieldName = itemView.findViewById(R.id.fieldName)
            fieldOldValue = itemView.findViewById(R.id.fieldoldValue)
            fieldNewValue = itemView.findViewById(R.id.fieldnewValue)
            changedField = itemView.findViewById(R.id.tv_changedTitle)
            fieldOldValueImage = itemView.findViewById(R.id.imageView2)
            fieldNewValueImage = itemView.findViewById(R.id.ivNext)
        }
    }
}
