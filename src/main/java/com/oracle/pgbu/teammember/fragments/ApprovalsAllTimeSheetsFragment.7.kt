package com.oracle.pgbu.teammember.fragments

import teammember.adapters.ApprovalAdapter
import teammember.adapters.TimesheetApprovalAdapter
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.activities.ActionRequiredFilterActivity
import com.oracle.pgbu.teammember.activities.AssignProjectManagerDelegateActivity
import com.oracle.pgbu.teammember.activities.AssignResourceManagerDelegateActivity
import com.oracle.pgbu.teammember.model.ActionRequiredGroupByChildModel
import com.oracle.pgbu.teammember.model.ApprovingAsModel
import com.oracle.pgbu.teammember.utils.LoadingDialog
import com.oracle.pgbu.teammember.utils.NetworkUtils
import com.oracle.pgbu.teammember.utils.SharedPreferencesFile
import com.oracle.pgbu.teammember.viewmodel.ApprovalsActionRequiredViewModel
import java.util.HashMap
import java.util.Locale

/**
 * Two adapters back the list: approvalsApprovalsAllTimesheetListAdapter when groupBy is "none",
 * and approvalsAllTimesheetExpandableListAdapter otherwise. Checked items are always read from the
 * one that matches groupBy.
 */
class ApprovalsAllTimeSheetsFragment : Fragment(), SearchView.OnQueryTextListener,
    TimesheetApprovalAdapter.ApprovalListener,
    AdapterView.OnItemSelectedListener,
    ApprovalAdapter.ApprovalListener {

    private var tabLayout: TabLayout? = null
    private var searchBar: LinearLayout? = null
    private var searchBarListDivider: View? = null
    private var searchView: SearchView? = null
    private var selectedItemCount: TextView? = null
    private var searchQueryText: String? = null
    private var groupBy: String? = null
    private var approvingAsValue: String? = null
    private var loader: LoadingDialog? = null
    private var approvingAsSpinner: Spinner? = null
    private var approvingAsKeyList: ArrayList<String>? = null
    private var approvingAsMainList: ArrayList<ApprovingAsModel>? = null
    private var timesheetApprovalOrderLevel: String? = null
    private var approvalsApprovalsAllTimesheetListAdapter: ApprovalAdapter? = null
    private lateinit var approvalsActionRequiredViewModel: ApprovalsActionRequiredViewModel
    private var childList: HashMap<String, ArrayList<ActionRequiredGroupByChildModel>>? = null


    private var approvalsAllTimesheetExpandableListAdapter: TimesheetApprovalAdapter? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.search -> {
                // The search bar and its divider belong to the host activity's layout, so they are
                // looked up there and not in the fragment's view.
                searchBar = requireActivity().findViewById<View>(R.id.searchBar) as LinearLayout
                searchBar!!.visibility = View.VISIBLE
                searchBarListDivider = requireActivity().findViewById(R.id.searchBarListDivider)
                searchBarListDivider!!.visibility = View.VISIBLE
                // The loader is shown only when it is not already enabled, which avoids stacking
                // it. When offline, any showing loader is dismissed before the toast.
                if (NetworkUtils.networkAvailable()) {
                    if (null != loader) {
                        if (!loader!!.isEnabled) {
                            loader!!.show()
                        }
                    }
                    // Opening search reloads the ungrouped list.
                    approvalsActionRequiredViewModel.getAllTimesheetNoneList()
                } else {
                    if (null != loader) {
                        if (loader!!.isEnabled) {
                            loader!!.dismiss()
                        }
                    }
                    Toast.makeText(
                            context,
                            R.string.no_network_message,
                            Toast.LENGTH_LONG
                    ).show()
                }
            }
            R.id.assignPmDelegate -> {
                // The stored query and the search box are both cleared before another screen
                // opens.
                searchQueryText = null
                searchView!!.setQuery(null, true)
                val intent = Intent(activity, AssignProjectManagerDelegateActivity::class.java)
                // "isOneLevelPM" is sent only when the order level is "1", the user approves as PM
                // and there is a single tab. The spinner key is read only if approvingAsValue does
                // not already start with "PM". approvingAsValue must be non-null before this menu
                // item is used.
                if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)
                        && (approvingAsValue!!.startsWith("PM", ignoreCase = true)
                        || approvingAsMainList!![approvingAsSpinner!!.selectedItemPosition].key!!
                                .startsWith("PM", ignoreCase = true))
                ) {
                    if (tabLayout!!.tabCount == 1) {
                        intent.putExtra("isFromTab", "isOneLevelPM")
                    } else {
                        intent.putExtra("isFromTab", "allTimesheet")
                    }


                } else {
                    intent.putExtra("isFromTab", "allTimesheet")
                }
                intent.putExtra("approvingAs", approvingAsValue)
                startActivity(intent)
            }
            // Uses the same "isFromTab" rules as the project manager delegate item.
            R.id.assignRmDelegate -> {
                searchQueryText = null
                searchView!!.setQuery(null, true)
                val intent = Intent(activity, AssignResourceManagerDelegateActivity::class.java)
                if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)
                        && (approvingAsValue!!.startsWith("PM", ignoreCase = true)
                        || approvingAsMainList!![approvingAsSpinner!!.selectedItemPosition].key!!
                                .startsWith("PM", ignoreCase = true))
                ) {
                    if (tabLayout!!.tabCount == 1) {
                        intent.putExtra("isFromTab", "isOneLevelPM")
                    } else {
                        intent.putExtra("isFromTab", "allTimesheet")
                    }


                } else {
                    intent.putExtra("isFromTab", "allTimesheet")
                }
                intent.putExtra("approvingAs", approvingAsValue)
                startActivity(intent)
            }
            R.id.action_group_by -> {
                // prepareForApproval runs before the checked items are read, so the selection it
                // works on is the one approved.
                prepareForApproval()
                val actionRequiredListAdapter: ArrayList<ActionRequiredGroupByChildModel>? = if (groupBy == "none") {
                    approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()
                } else {
                    approvalsAllTimesheetExpandableListAdapter?.getCheckedChildren()
                }
                val selectedSummary = "${actionRequiredListAdapter!!.size}==>$actionRequiredListAdapter"
                val alertDialog =
                        AlertDialog.Builder(
                                context
                        )
                // With several checked items a confirmation is asked and the whole checked list is
                // sent. A single item is sent at once without asking, after filterByAction keeps
                // it only if it allows approval. With nothing checked, nothing happens.
                if (actionRequiredListAdapter.size > 1) {
                    alertDialog.setMessage(requireActivity().resources.getString(R.string.sureApproveNewInfo))
                    alertDialog.setCancelable(true)
                    alertDialog.setPositiveButton(
                            R.string.yes
                    ) { _, _ ->
                        submitApprovals(
                                actionRequiredListAdapter,
                                "approve"
                        )
                    }
                    alertDialog.setNegativeButton(
                            R.string.no
                    ) { _, _ -> }
                    val alert = alertDialog.create()
                    alert.show()
                } else if (actionRequiredListAdapter.size == 1 && actionRequiredListAdapter.size > 0) {
                    submitApprovals(filterByAction(actionRequiredListAdapter, "approve"), "approve")
                }


            }
            // Uses the same "isFromTab" rules as the delegate items.
            R.id.filter -> {

                searchQueryText = null
                searchView!!.setQuery(null, true)
                val intent = Intent(activity, ActionRequiredFilterActivity::class.java)
                if (timesheetApprovalOrderLevel.equals("1", ignoreCase = true)
                        && (approvingAsValue!!.startsWith("PM", ignoreCase = true)
                        || approvingAsMainList!![approvingAsSpinner!!.selectedItemPosition].key!!
                                .startsWith("PM", ignoreCase = true))
                ) {
                    if (tabLayout!!.tabCount == 1) {
                        intent.putExtra("isFromTab", "isOneLevelPM")
                    } else {
                        intent.putExtra("isFromTab", "allTimesheet")
                    }


                } else {
                    intent.putExtra("isFromTab", "allTimesheet")
                }
                intent.putExtra("approvingAs", approvingAsValue)
                // The filter screen is opened with empty custom start and end dates.
                intent.putExtra("actionRequiredCustomStartDate", "")
                intent.putExtra("actionRequiredCustomEndDate", "")
                startActivity(intent)
            }
            R.id.action_reject -> {
                val actionRequiredListAdapter: ArrayList<ActionRequiredGroupByChildModel>? = if (groupBy == "none") {
                    approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()
                } else {
                    approvalsAllTimesheetExpandableListAdapter?.getCheckedChildren()
                }


                // Not cancelable, so the dialog closes only through the cancel or reject buttons.
                val viewRejectClickDialog = Dialog(requireActivity())
                viewRejectClickDialog.setCancelable(false)
                viewRejectClickDialog.setContentView(R.layout.popup_reject_info)
                val confirmRejectTimesheetDialog =
                        viewRejectClickDialog.findViewById<TextView>(R.id.confirmRejectTimesheetDialog)
                val rejectTimesheetMessageCheckbox =
                        viewRejectClickDialog.findViewById<CheckBox>(R.id.rejectTimesheetMessageCheckbox)
                val rejectClickDialog =
                        viewRejectClickDialog.findViewById<Button>(R.id.rejectClickDialog)
                val cancelClickDialog =
                        viewRejectClickDialog.findViewById<Button>(R.id.cancelClickDialog)
                confirmRejectTimesheetDialog.text =
                        requireActivity().resources.getString(R.string.areyouNewReject)
                // The message checkbox is offered only when exactly one item is checked, and it is
                // hidden for multi-selection. The checked list must be non-null here.
                if (actionRequiredListAdapter!!.size > 1) {
                    rejectTimesheetMessageCheckbox.visibility = View.GONE
                } else {
                    rejectTimesheetMessageCheckbox.visibility = View.VISIBLE
                }


                cancelClickDialog.setOnClickListener { viewRejectClickDialog.dismiss() }
                var rejectEmailMessage = ""
                rejectTimesheetMessageCheckbox.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rejectEmailMessage = "Y"
                    }
                }
                rejectClickDialog.setOnClickListener { _ ->
                    viewRejectClickDialog.dismiss()
                    // Only checked items that allow rejection are sent.
                    submitApprovals(
                            filterByAction(actionRequiredListAdapter, "reject"),
                            "reject"
                    )
                }
                viewRejectClickDialog.show()
                // The size is set after show(), so the full-width layout is applied to the window
                // that is shown.
                val window: Window? = viewRejectClickDialog.window
                window!!.setLayout(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }



    /**
     * Order level "-1" hides approve and reject. Level "0" always hides approve. Other levels show
     * both and enable each only if at least one checked item passes filterByAction for that
     * action, so with nothing checked both stay visible but disabled.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val approve: MenuItem = menu.findItem(R.id.action_group_by)
        val reject: MenuItem = menu.findItem(R.id.action_reject)
        val assignPmDelegate: MenuItem = menu.findItem(R.id.assignPmDelegate)
        val assignRmDelegate: MenuItem = menu.findItem(R.id.assignRmDelegate)

        if ("-1".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
            approve.isVisible = false
            reject.isVisible = false
        } else {
            approve.isVisible = true
            reject.isVisible = true

            if (groupBy.equals("none", ignoreCase = true)) {
                // In ungrouped mode, these counts come from the flat adapter's checked items.
                if (null != approvalsApprovalsAllTimesheetListAdapter && approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!.size > 0) {
                    if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approve.isVisible = false
                        reject.isVisible =
                                filterByAction(
                                        approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!,
                                        "reject"
                                ).size > 0
                    } else {
                        approve.isVisible = true
                        reject.isVisible = true
                        approve.isEnabled = filterByAction(
                                approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!,
                                "approve"
                        ).size > 0
                        reject.isEnabled = filterByAction(
                                approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!,
                                "reject"
                        ).size > 0
                    }
                } else {
                    // Nothing is checked here. At level "0" reject is visible only if the adapter
                    // reports checked items.
                    if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approve.isVisible = false
                        reject.isVisible =
                                null != approvalsApprovalsAllTimesheetListAdapter && approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!
                                        .size > 0
                    } else {
                        approve.isVisible = true
                        reject.isVisible = true
                        approve.isEnabled = false
                        reject.isEnabled = false
                    }
                }
                // The count shows the number of checked items, or stays blank when none are
                // checked or the adapter is not yet set.
                selectedItemCount!!.text = ""
                if (null != approvalsApprovalsAllTimesheetListAdapter && approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!.size > 0) {
                    selectedItemCount!!.text =
                            approvalsApprovalsAllTimesheetListAdapter?.getCheckedItems()!!.size.toString()
                } else {
                    selectedItemCount!!.text = ""
                }
            } else {
                // In grouped mode, enabling and the count use the checked list saved under
                // "checkedAllTimesheetItemsList". Level "0" reads the adapter's getCheckedChildren
                // instead.
                val checkedArrayList: ArrayList<ActionRequiredGroupByChildModel> =
                        SharedPreferencesFile.getCheckedArrayList(
                                "checkedAllTimesheetItemsList",
                                requireActivity()
                        )
                if (null != approvalsAllTimesheetExpandableListAdapter && checkedArrayList.size > 0) {
                    if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approve.isVisible = false
                        reject.isVisible =
                                filterByAction(approvalsAllTimesheetExpandableListAdapter?.getCheckedChildren()!!, "reject").size > 0
                    } else {
                        approve.isVisible = true
                        reject.isVisible = true
                        approve.isEnabled = filterByAction(checkedArrayList, "approve").size > 0
                        reject.isEnabled = filterByAction(checkedArrayList, "reject").size > 0
                    }
                } else {
                    if ("0".equals(timesheetApprovalOrderLevel, ignoreCase = true)) {
                        approve.isVisible = false
                        reject.isVisible =
                                null != approvalsAllTimesheetExpandableListAdapter && approvalsAllTimesheetExpandableListAdapter?.getCheckedChildren()!!.size > 0
                    } else {
                        approve.isVisible = true
                        reject.isVisible = true
                        approve.isEnabled = false
                        reject.isEnabled = false
                    }
                }
                if (null != approvalsAllTimesheetExpandableListAdapter && checkedArrayList.size > 0) {
                    selectedItemCount!!.text = checkedArrayList.size.toString()
                } else {
                    selectedItemCount!!.text = ""
                }
            }
        }

        // With an empty key list the delegate items keep whatever visibility they already had.
        if (approvingAsKeyList!!.size > 0) {
            assignPmDelegate.isVisible = containsCaseInsensitive("isPm", approvingAsKeyList!!)
            assignRmDelegate.isVisible = containsCaseInsensitive("isRm", approvingAsKeyList!!)
        }

    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // An empty query is stored as null. Text is lower-cased with Locale.ROOT so matching does
        // not depend on the device locale, e.g. "ABC" becomes "abc". newText must not be null.
        searchQueryText = if (newText!!.isNotEmpty()) newText.toLowerCase(Locale.ROOT) else null
        populateList()
        return true
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childList is replaced with an empty map each time the view is created, before
        // drawActivity runs.
        childList = HashMap<String, ArrayList<ActionRequiredGroupByChildModel>>()
        drawActivity()
    }

}
