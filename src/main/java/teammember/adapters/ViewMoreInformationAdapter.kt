/*
 * Shows label and value pairs of extra task information, formatting dates for display and drawing
 * RAG colours as icons. The date pattern is chosen once in init from the displayTime setting, so a
 * later change of that setting needs a new adapter. onBindViewHolder chooses the date, image or
 * plain-text path from each FinalViewMoreInformationModel's flags.
 */
package teammember.adapters

import android.app.Activity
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
import com.oracle.pgbu.teammember.model.FinalViewMoreInformationModel
import com.oracle.pgbu.teammember.utils.CommonUtilities
import com.oracle.pgbu.teammember.utils.ServerVersionInfo
import java.text.SimpleDateFormat

class ViewMoreInformationAdapter(activity: Activity, private val viewMoreInformationList: ArrayList<FinalViewMoreInformationModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = activity
    /**
     * Display pattern fixed in init, with or without a time part depending on showtime.
     */
    private var dateFormat: SimpleDateFormat
    private var showtime: Boolean = false
    private var userAccessInfo: SharedPreferences

    private fun getItem(position: Int): FinalViewMoreInformationModel {
        return this.viewMoreInformationList[position]
    }

    /**
     * Fetched anew on each access and cast; a settings service of another type throws
     * ClassCastException.
     */
    protected val applicationSettings: BaseApplicationSettingService
        get() = TeamMemberApplication.getAppFactory().applicationSettingsService as BaseApplicationSettingService

    class InformationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fieldName: TextView?
        val fieldValue: TextView?
        val fieldValueImage: ImageView

        init {
            this.fieldName = itemView.findViewById(R.id.fieldName)
            this.fieldValue = itemView.findViewById(R.id.fieldValue)
            this.fieldValueImage = itemView.findViewById(R.id.fieldValueImage)
        }
    }

    init {
        userAccessInfo = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE)
        // Newer servers provide the setting through the stored version info, older ones through the application settings
        showtime = if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
            userAccessInfo.getBoolean("displayTime", false)
        } else {
            applicationSettings.displayTime()
        }

        this.dateFormat = if (showtime) {
            SimpleDateFormat(CommonUtilities.getDateTimeFormatString())
        } else {
            SimpleDateFormat(CommonUtilities.getDateFormatString())
        }
    }

    override fun getItemCount(): Int {
        return this.viewMoreInformationList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val panelModel = getItem(position)
        val informationHolder = holder as InformationViewHolder

        if (informationHolder.fieldName != null)
            informationHolder.fieldName!!.text = panelModel.fieldName

        // Date values are parsed with BaseTask.sdf and shown in dateFormat. The text is made
        // visible and the icon hidden on every bind, because a recycled holder may last have shown
        // a colour icon.
        if (panelModel.isDate) {
            if (informationHolder.fieldValue != null)
                informationHolder.fieldValue!!.text = dateFormat.format(BaseTask.sdf.parse(panelModel.fieldValue))
            informationHolder.fieldValue?.visibility = View.VISIBLE
            informationHolder.fieldValueImage.visibility = View.GONE
        } else if (panelModel.isImage) {
            // Only Green, Yellow, Red and Blue have icons; each hides the text and shows its own
            // drawable.
            when (panelModel.fieldValue) {
                "Green" -> {
                    if (informationHolder.fieldValue != null)
                        informationHolder.fieldValue!!.visibility = View.GONE
                    informationHolder.fieldValueImage.visibility = View.VISIBLE
                    informationHolder.fieldValueImage
                        .setImageResource(R.drawable.ic_baseline_green_room_24)
                }
                "Yellow" -> {
                    if (informationHolder.fieldValue != null)
                        informationHolder.fieldValue!!.visibility = View.GONE
                    informationHolder.fieldValueImage.visibility = View.VISIBLE
                    informationHolder.fieldValueImage
                        .setImageResource(R.drawable.ic_baseline_yellow_room_24)
                }
                "Red" -> {
                    if (informationHolder.fieldValue != null)
                        informationHolder.fieldValue!!.visibility = View.GONE
                    informationHolder.fieldValueImage.visibility = View.VISIBLE
                    informationHolder.fieldValueImage.setImageResource(R.drawable.ic_baseline_red_room_24)
                }
                "Blue" -> {
                    if (informationHolder.fieldValue != null)
                        informationHolder.fieldValue!!.visibility = View.GONE
                    informationHolder.fieldValueImage.visibility = View.VISIBLE
                    informationHolder.fieldValueImage
                        .setImageResource(R.drawable.ic_baseline_blue_room_24)
                }
            }
        } else {
            // Plain values make the text visible again and hide the icon, undoing an earlier image
            // bind on a recycled holder.
            if (informationHolder.fieldValue != null)
                informationHolder.fieldValue!!.text = panelModel.fieldValue
            informationHolder.fieldValue?.visibility = View.VISIBLE
            informationHolder.fieldValueImage.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.more_info_item_layout, parent, false)
        return InformationViewHolder(view)
    }
}
