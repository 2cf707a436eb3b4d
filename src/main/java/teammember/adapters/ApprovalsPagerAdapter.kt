/*
 * Supplies a view pager with approval tabs, building a pending, held or rejected fragment on
 * demand for positions 0, 1 and 2. The constructor captures the approvals model, the checked
 * status list, the spinner selection and the demo flag once. getItem then copies these values into
 * a fresh argument Bundle for every fragment it creates, so a tab only ever sees the values this
 * adapter was built with. As a FragmentStatePagerAdapter, it lets the fragment manager create and
 * destroy tab fragments as the pager moves, and getItem is called again whenever a tab is rebuilt.
 */
package teammember.adapters

import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.oracle.pgbu.teammember.fragments.HeldFragment
import com.oracle.pgbu.teammember.fragments.PendingFragment
import com.oracle.pgbu.teammember.fragments.RejectedFragment
import com.oracle.pgbu.teammember.model.ApprovalsDetailsAllListModel
import com.oracle.pgbu.teammember.model.StatusCountModel

class ApprovalsPagerAdapter : FragmentStatePagerAdapter {
    private val totalTabs: Int
    /**
     * None of these fields has a setter, so showing changed data requires building a new adapter.
     */
    private var checkedItemsList: ArrayList<StatusCountModel>
    private var selectedSpinnerType: String
    private var approvalsDetailsAllListModel: ApprovalsDetailsAllListModel
    private var isDemoModeLogin: Boolean

    constructor(
        fm: FragmentManager, totalTabs: Int,
        approvalsDetailsAllListModel: ApprovalsDetailsAllListModel,
        checkedItemsList: ArrayList<StatusCountModel>,
        selectedSpinnerType: String,
        isDemoModeLogin: Boolean
    ) : super(fm) {
        // getItem builds fragments only for positions 0, 1 and 2, so callers pass at most 3 here.
        this.totalTabs = totalTabs
        this.approvalsDetailsAllListModel = approvalsDetailsAllListModel
        this.checkedItemsList = checkedItemsList
        this.selectedSpinnerType = selectedSpinnerType
        this.isDemoModeLogin = isDemoModeLogin
    }

    // Number of tabs
    override fun getCount(): Int {
        return totalTabs
    }

    // No adapter state is saved
    override fun saveState(): Parcelable? {
        return null
    }

    // Fragment shown for the tab at the given position
    override fun getItem(position: Int): Fragment {


        when (position) {
            0 -> {
                val pendingFragment = PendingFragment()
                val bundle = Bundle()
                // Every tab gets these first three entries; only the last key and its payload
                // differ between tabs.
                bundle.putSerializable("checkedItemsList", checkedItemsList)
                bundle.putString("selectedSpinnerType", selectedSpinnerType)
                bundle.putBoolean("isDemoModeLogin", isDemoModeLogin)
                // The pending tab receives the whole model under this key. The held tab also
                // receives the whole model, but under a differently spelled key, so each key must
                // stay matched with the key its fragment reads.
                bundle.putSerializable("approvalsPendingDetailsList", approvalsDetailsAllListModel)
                pendingFragment.setArguments(bundle)
                return pendingFragment
            }
            1 -> {
                val heldFragment = HeldFragment()
                val bundle = Bundle()
                bundle.putSerializable("checkedItemsList", checkedItemsList)
                bundle.putString("selectedSpinnerType", selectedSpinnerType)
                bundle.putBoolean("isDemoModeLogin", isDemoModeLogin)
                bundle.putSerializable("ApprovalsDetailsHeldList", approvalsDetailsAllListModel)
                heldFragment.setArguments(bundle)
                return heldFragment
            }
            2 -> {
                val rejectedFragment = RejectedFragment()
                val bundle = Bundle()
                bundle.putSerializable("checkedItemsList", checkedItemsList)
                bundle.putString("selectedSpinnerType", selectedSpinnerType)
                bundle.putBoolean("isDemoModeLogin", isDemoModeLogin)
                // Only the rejected tab receives a single list taken from the model rather than
                // the whole model; putSerializable accepts it only because its declared type is
                // Serializable.
                bundle.putSerializable(
                    "ApprovalsDetailsList",
                    approvalsDetailsAllListModel.approvalsDetailsRejectedList
                )

                rejectedFragment.setArguments(bundle)
                return rejectedFragment
            }
        }
        return getItem(position)

    }


}
