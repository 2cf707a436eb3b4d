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

/**
 * Builds one fragment per approvals tab, each receiving the same checked list, spinner type and
 * demo-mode flag.
 */
class ApprovalsPagerAdapter : FragmentStatePagerAdapter {
    private val totalTabs: Int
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


        // Tab order is fixed: 0 pending, 1 held, 2 rejected. Pending and held receive the whole
        // model under different keys; rejected receives only the rejected list. Each key must
        // match the name its fragment reads.
        when (position) {
            0 -> {
                val t1 = PendingFragment()
                val bundle = Bundle()
                // The list is stored by reference, so the fragments and this adapter share the
                // same checked items.
                bundle.putSerializable("checkedItemsList", checkedItemsList)
                bundle.putString("selectedSpinnerType", selectedSpinnerType)
                bundle.putBoolean("isDemoModeLogin", isDemoModeLogin)
                bundle.putSerializable("approvalsPendingDetailsList", approvalsDetailsAllListModel)
                t1.setArguments(bundle)
                return t1
            }
            1 -> {
                val t2 = HeldFragment()
                val bundle = Bundle()
                bundle.putSerializable("checkedItemsList", checkedItemsList)
                bundle.putString("selectedSpinnerType", selectedSpinnerType)
                bundle.putBoolean("isDemoModeLogin", isDemoModeLogin)
                bundle.putSerializable("ApprovalsDetailsHeldList", approvalsDetailsAllListModel)
                t2.setArguments(bundle)
                return t2
            }
            2 -> {
                val t3 = RejectedFragment()
                val bundle = Bundle()
                bundle.putSerializable("checkedItemsList", checkedItemsList)
                bundle.putString("selectedSpinnerType", selectedSpinnerType)
                bundle.putBoolean("isDemoModeLogin", isDemoModeLogin)
                bundle.putSerializable(
                    "ApprovalsDetailsList",
                    approvalsDetailsAllListModel.approvalsDetailsRejectedList
                )

                t3.setArguments(bundle)
                return t3
            }
        }
        return getItem(position)

    }


}
