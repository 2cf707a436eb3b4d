/*
 * Supplies the fragments for an approvals ViewPager whose page count is fixed when the adapter is
 * built. Every page gets the same tab layout, pager, demo-mode flag and this adapter, so a page
 * can reach back to the tabs and the pager that hold it. Because it extends
 * FragmentStatePagerAdapter, pages that scroll out of view can be destroyed and rebuilt from their
 * saved state.
 */
package teammember.adapters

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.oracle.pgbu.teammember.fragments.ApprovalsActionRequiredFragment
import com.oracle.pgbu.teammember.fragments.ApprovalsAllTimeSheetsFragment

class ApprovalsPagerAdapter2(fm: FragmentManager, private var totalTabs:Int, private var tabLayout: TabLayout, private var viewPager: ViewPager, private var isDemoModeLogin: Boolean):FragmentStatePagerAdapter(fm) {



    /**
     * The pages' state is handed back for the pager to save, so that the pages the fragment manager
     * re-creates (after a rotation) are the pages shown again.
     */
    override fun saveState(): Parcelable? {

        return super.saveState()

    }

    /**
     * The count comes only from the constructor, so it must match the number of tabs added to the
     * TabLayout, or tabs and pages fall out of step.
     */
    override fun getCount(): Int {

        return totalTabs

    }

    override fun getItem(position: Int): Fragment {

        // With one tab, page 0 is the all-timesheets list; with two, page 0 is action-required and
        // page 1 is all-timesheets.
        if (totalTabs == 1) {
            when (position) {
                0 -> {
                    return ApprovalsAllTimeSheetsFragment(tabLayout,this,viewPager, isDemoModeLogin)
                }

                else -> return getItem(position)

            }
        } else {
            when (position) {
                0 -> {
                    return ApprovalsActionRequiredFragment(tabLayout,this,viewPager, isDemoModeLogin)
                }

                1 -> {
                    return ApprovalsAllTimeSheetsFragment(tabLayout,this,viewPager, isDemoModeLogin)
                }

                else -> return getItem(position)

            }
        }
    }
}
