/*
 * Shows a read-only list of a project's codes and user-defined fields, both passed in as
 * serializable intent extras. initializeActivityState fills the two sets and chooses the date
 * settings, and initializeActivityView installs the toolbar and then calls drawView. drawView
 * reads those sets, so the state step has to run before it. drawView adds one generic_listitem row
 * per code and per UDF under parentLayout. Every value label and indicator spinner is disabled, so
 * nothing on this screen can be edited.
 */
package com.oracle.pgbu.teammember.activities

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.TeamMemberApplication
import teammember.adapters.ImageResourceAdapter
import com.oracle.pgbu.teammember.model.ProjectCode
import com.oracle.pgbu.teammember.model.ProjectUDF
import com.oracle.pgbu.teammember.model.UserDefinedField
import com.oracle.pgbu.teammember.utils.IndicatorEnum
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import java.text.DateFormat
import java.text.MessageFormat

class ProjectCodesUDFs : TeamMemberActivity() {

    private lateinit var rootViewGroup: ViewGroup
    private lateinit var loader: LoadingDialog
    private val TAG = "ProjectCodesandUDFs"
    /**
     * Whether dates should include the time of day; it is decided once, in
     * initializeActivityState.
     */
    private var showtime: Boolean = false
    /**
     * Both sets start empty and are replaced from the intent extras in initializeActivityState.
     */
    var projectCodeSet: Set<ProjectCode> = emptySet()
    var projectUDFSet: Set<ProjectUDF<*>> = emptySet()
    private lateinit var sdf: DateFormat
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the loader is built here; showLoader and dismissLoader depend on it.
        loader = LoadingDialog(this)
    }

    override fun initializeActivityState() {
        // These casts are unchecked: both extras must be present and hold sets of these types, or
        // the cast fails here.
        projectCodeSet = intent.getSerializableExtra("projectCodeSet") as Set<ProjectCode>
        projectUDFSet = intent.getSerializableExtra("projectUDFSet") as Set<ProjectUDF<*>>
        // On servers that pass either version check, the display-time flag comes from the
        // version.info preferences and is false when absent; on other servers the application
        // setting service supplies it.
        showtime = if(ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()){
            val versionInfo = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
            versionInfo.getBoolean("displayTime", false)
        }else{
            getApplicationSettingService().displayTime()
        }
        // With showtime false the formatter prints only the default date; otherwise it prints a
        // medium date followed by a short time.
        sdf = if (!showtime) {
            DateFormat.getDateInstance()
        } else { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT) }
    }

    override fun setView() {
        setContentView(R.layout.project_codes_and_udf)
    }

    override fun initializeActivityView() {
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        // The toolbar was just installed as the action bar, so supportActionBar is non-null here.
        with(supportActionBar!!) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.project_codes_udf)
        }

        rootViewGroup = findViewById(R.id.parentLayout)
        // rootViewGroup must be assigned before drawView uses it, and the activity is marked
        // initialized only after the rows exist.
        drawView()
        markActivityInitialized()

    }

    /**
     * Builds one code row with the code name as the key and "value - description" as the value.
     */
    private fun getChildLayout(projectCode: ProjectCode): View {
        @SuppressLint("SuspiciousIndentation") val view = View.inflate(this, R.layout.generic_listitem, null);
        val keyLabel = view.findViewById<TextView>(R.id.text1)
        val labelVal = projectCode.codeName
            keyLabel.text = labelVal
            val valueLabel = view.findViewById<TextView>(R.id.text2)
            val codeVal = projectCode.codeVal + " - " + projectCode.codeDesc
            valueLabel.text = codeVal
            valueLabel.isEnabled = false
            var accessibilityText = MessageFormat.format(
                    getText(R.string.projectcode_details) as String, labelVal, codeVal
            )
            keyLabel.contentDescription = accessibilityText
            // This overrides the text set above: if either part is null, the row shows the blank
            // resource instead of a joined string containing "null".
            if (projectCode.codeVal != null && projectCode.codeDesc != null) {
                valueLabel.text = projectCode.codeVal + " - " + projectCode.codeDesc
            } else {
                valueLabel.text = context.getText(R.string.blank)
            }
             accessibilityText = MessageFormat.format(
                    getText(R.string.projectcode_details) as String, labelVal, codeVal
            )
            valueLabel.contentDescription = accessibilityText

        return view
    }


    /**
     * Callers must pass a non-null UDF, because the !! on the value check throws otherwise.
     */
    private fun getChildLayout(projectCode: ProjectUDF<*>?): View {
        val view = View.inflate(this, R.layout.generic_listitem, null);
        // The value starts as the blank text and stays that way when the UDF has no value or its
        // type matches no branch below.
        var value = getText(R.string.blank).toString()
        var accessibilityText: String
        val keyLabel = view.findViewById<TextView>(R.id.text1)
        keyLabel.text = projectCode?.udfLabel
        val valueLabel = view.findViewById<TextView>(R.id.text2)
        if (projectCode!!.value != null) {
            when (projectCode.udfType) {
                UserDefinedField.DataType.TEXT, UserDefinedField.DataType.DOUBLE, UserDefinedField.DataType.INDICATOR,
                UserDefinedField.DataType.INTEGER -> value = projectCode.stringValue
                UserDefinedField.DataType.START_DATE, UserDefinedField.DataType.FINISH_DATE -> run {
                    // Start and finish dates use the application setting service's date display
                    // format.
                    value = getApplicationSettingService().dateDisplayFormat.format(projectCode.value as Any?)
                }
            }

        }
        valueLabel.text = value
        valueLabel.isEnabled = false
        accessibilityText = MessageFormat.format(
                getText(R.string.projectcode_details) as String?, projectCode.udfLabel, value
            )
        keyLabel.contentDescription = accessibilityText

        // An indicator UDF shows a disabled spinner of coloured images and hides the text label.
        if (projectCode.udfType == UserDefinedField.DataType.INDICATOR) {


            val indicatorSpinner = view.findViewById<Spinner>(R.id.indicatorSpinner)
            val indicatorNames = arrayOf("NONE", "BLUE", "GREEN", "YELLOW", "RED")
            val mSpinnerAdapter = ImageResourceAdapter(this, R.layout.image_spinner, indicatorNames)
            indicatorSpinner.setAdapter(mSpinnerAdapter)

            // The value's string form must equal an IndicatorEnum constant name, or valueOf
            // throws; a null value maps to NONE.
            val indicatorSelect = IndicatorEnum.valueOf(
                    if (projectCode.value == null) "NONE" else projectCode.value!!.toString()
            )

            // The enum's index becomes the spinner position, so it has to match the order of
            // indicatorNames.
            indicatorSpinner.setSelection(indicatorSelect.index)
            indicatorSpinner.visibility = View.VISIBLE
            indicatorSpinner.isEnabled = false
            valueLabel.visibility = View.GONE
        } else
            valueLabel.isEnabled = false
            // Only the line above belongs to the else, so this description, with the tap_to_edit
            // text appended, is set for every UDF type, indicators included.
            accessibilityText = (MessageFormat.format(
                    getText(R.string.projectcode_details) as String, projectCode.udfLabel, value) +
                    getText(R.string.tap_to_edit) as String)
            valueLabel.contentDescription = accessibilityText

        return view
    }

    fun drawView() {
        // Clearing first means drawView can be called again without duplicating rows. Codes are
        // added before UDFs, each in its set's iteration order.
        rootViewGroup.removeAllViews()
        projectCodeSet?.forEach {
            rootViewGroup.addView(getChildLayout(it))
        }
        projectUDFSet?.forEach {
            rootViewGroup.addView(getChildLayout(it))
        }

    }

    override fun showLoader() {
        // The loader is shown only when isEnabled is false; dismissLoader uses the opposite check.
        if (!loader.isEnabled) {
            loader.show()
        }
    }

    override fun dismissLoader() {
        if (loader.isEnabled) loader.dismiss()
    }


}
