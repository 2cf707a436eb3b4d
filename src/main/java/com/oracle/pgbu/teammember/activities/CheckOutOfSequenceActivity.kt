/*
 * Displays the related task groups passed in the launching Intent, split into a not-started tab
 * and an in-progress tab. onCreate reads the extras, picks the error wording from the isFrom
 * extra, then calls setUpActionBarTabs. That method groups the tasks once with getList, adds one
 * or two tabs titled by setPredecessorTabTitle and setSuccessorTabTitle, and selects one. Each
 * selection runs populateRelatedTasksList, which fills an upper RecyclerView with tasks lacking
 * pending approvals and a lower one with tasks that have them. The label, divider and error views
 * are shared fields whose visibility every pass rewrites, and pressing home returns RESULT_OK with
 * the isFrom value.
 */
package com.oracle.pgbu.teammember.activities

import teammember.adapters.OutOfSequenceTaskAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.NotStartedPendingApprovalModel
import com.oracle.pgbu.teammember.model.PendingApprovalsModel
import com.oracle.pgbu.teammember.model.RelatedPredecessorTasksModel
import com.oracle.pgbu.teammember.viewmodel.ActivityViewModel
import java.text.MessageFormat

/**
 * Every tab selection rebuilds both adapters from the same PendingApprovalsModel computed once in
 * setUpActionBarTabs, so switching tabs never rereads the Intent.
 */
class CheckOutOfSequenceActivity : TeamMemberActivity() {
    private val TAG = "OutOfSequenceActivity"
    private var list: RecyclerView? = null
    private var adapter: OutOfSequenceTaskAdapter? = null
    /**
     * Adapter attached to the lower RecyclerView, which lists tasks that have pending approvals;
     * adapter serves the upper one.
     */
    private var adapterPending: OutOfSequenceTaskAdapter? = null
    private var pendingApprovalsList: RecyclerView? = null
    private var adapterPendingNotStarted: OutOfSequenceTaskAdapter? = null
    private var activityViewModel: ActivityViewModel? = null
    private var activityId: String? = null
    private var predecessorTabTitle: String? = null
    private var successorTabTitle: String? = null
    /**
     * Starts empty and is replaced in onCreate by the outOfSequenceList extra before the tabs are
     * built.
     */
    private var outOfSequenceActivitiesList = ArrayList<NotStartedPendingApprovalModel>()
    /**
     * Holds the isFrom extra. onCreate compares it ignoring case to choose the error wording, and
     * onOptionsItemSelected sends it back unchanged in the result.
     */
    private var markStartOrComplete = ""
    private var pendingApprovalsText: TextView? = null
    private var noPendingApprovalsText: TextView? = null
    private var outOfSequenceActivityErrorText: TextView? = null
    private var noPendingApprovalsTextDivider: View? = null
    private var pendingApprovalsTextDivider: View? = null
    /**
     * Index of the tab selected when both tabs exist; it starts at 0, which is the not-started
     * tab.
     */
    private var selectedTab: Int = 0

    /**
     * Tab design using SDK for predecessor tasks and successor tasks.
     * @param relatedTasks - list of all predecessors and successors
     */
    private fun setUpActionBarTabs(relatedTasks: ArrayList<NotStartedPendingApprovalModel>) {
        // The listener is registered before any tab is added, so the selection made while tabs are
        // added and selected below reaches it.
        val tabLayout = findViewById<TabLayout>(R.id.activity_tabbar)
        // Computed once and captured by the listener, so every later tab switch reuses these four
        // lists.
        val finalData = getList(relatedTasks)
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Views are looked up again on each selection; these locals shadow the fields of
                // the same names.
                val noTaskFound: TextView = findViewById(R.id.check_out_of_sequence_task)
                val list: RecyclerView = findViewById(R.id.predecessor_tasks)
                val pendingApprovalsList: RecyclerView = findViewById(R.id.successor_tasks)
                when (tab.position) {
                    PREDECESSOR_TABS -> {
                        // relatedTasks is the whole group list, not this tab's share, so the empty
                        // message appears only when no groups arrived at all. With an empty list,
                        // getList yields four empty lists, only the not-started tab is added, and
                        // selecting it shows this message with every other view hidden.
                        if (relatedTasks.size == 0) {
                            noTaskFound.visibility = View.VISIBLE
                            noTaskFound.setText(R.string.out_of_sequence_no_predecessor_task)
                            list.visibility = View.GONE
                            pendingApprovalsList.visibility = View.GONE
                            outOfSequenceActivityErrorText?.visibility = View.GONE
                            noPendingApprovalsTextDivider?.visibility = View.GONE
                            pendingApprovalsTextDivider?.visibility = View.GONE
                        } else {
                            noTaskFound.visibility = View.GONE
                            list.visibility = View.VISIBLE
                            pendingApprovalsList.visibility = View.VISIBLE
                            outOfSequenceActivityErrorText?.visibility = View.VISIBLE
                            noPendingApprovalsTextDivider?.visibility = View.VISIBLE
                            pendingApprovalsTextDivider?.visibility = View.VISIBLE
                            populateRelatedTasksList(relatedTasks, PREDECESSOR_TABS, finalData)
                        }
                    }
                    // Reached only when both tabs were added, because a lone in-progress tab sits
                    // at index 0 and goes through the branch above.
                    SUCCESSOR_TABS -> {
                        if (relatedTasks.size == 0) {
                            noTaskFound.visibility = View.VISIBLE
                            noTaskFound.setText(R.string.out_of_sequence_no_successors_tasks)
                            list.visibility = View.GONE
                            pendingApprovalsList.visibility = View.GONE
                            outOfSequenceActivityErrorText?.visibility = View.GONE
                            noPendingApprovalsTextDivider?.visibility = View.GONE
                            pendingApprovalsTextDivider?.visibility = View.GONE
                        } else {
                            noTaskFound.visibility = View.GONE
                            list.visibility = View.VISIBLE
                            pendingApprovalsList.visibility = View.VISIBLE
                            outOfSequenceActivityErrorText?.visibility = View.VISIBLE
                            noPendingApprovalsTextDivider?.visibility = View.VISIBLE
                            pendingApprovalsTextDivider?.visibility = View.VISIBLE
                            populateRelatedTasksList(relatedTasks, tab.position, finalData)
                        }
                    }
                }
            }

            // Reselection does nothing, so calling select() on a tab that adding already selected
            // does not populate the lists twice.
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Picks the tabs from the grouped counts. For example, two not-started tasks and no
        // in-progress tasks give just the not-started tab.
        if (finalData.inProgressWithoutPendingApprovalsList.isNullOrEmpty() && finalData.inProgressWithPendingApprovalsList.isNullOrEmpty()) {
            setPredecessorTabTitle(relatedTasks)
            tabLayout.addTab(tabLayout.newTab().setText(predecessorTabTitle))
            tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.livePrimaryColor))

            val tab = tabLayout.getTabAt(0)
            tab!!.select()
        } else if (finalData.notStartedWithoutPendingApprovalsList.isNullOrEmpty() && finalData.notStartedWithPendingApprovalsList.isNullOrEmpty()) {
            setSuccessorTabTitle(relatedTasks)
            tabLayout.addTab(tabLayout.newTab().setText(successorTabTitle))
            tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.livePrimaryColor))

            val tab = tabLayout.getTabAt(0)
            tab!!.select()
        } else {
            setPredecessorTabTitle(relatedTasks)
            tabLayout.addTab(tabLayout.newTab().setText(predecessorTabTitle))

            setSuccessorTabTitle(relatedTasks)
            tabLayout.addTab(tabLayout.newTab().setText(successorTabTitle))

            tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.livePrimaryColor))
            // getTabAt returns null for an index outside 0 to 1, and the !! then throws, so
            // selectedTab must stay within that range.
            val tab = tabLayout.getTabAt(selectedTab)
            tab!!.select()
        }
    }

    /**
     * Sorts the tasks of each group into one of four lists by the group's name, matched exactly
     * apart from case. Groups with any other name are dropped, and groups sharing a name are
     * merged in order. For example, a group named IN_PROGRESS_WITH_PENDING_APPROVAL with 3 tasks
     * fills only inProgressWithPendingApprovalsList, with 3 entries.
     */
    fun getList(outOfSequenceActivitiesList: ArrayList<NotStartedPendingApprovalModel>): PendingApprovalsModel {
        val notStartedWithoutPendingApprovalsList = ArrayList<RelatedPredecessorTasksModel>()
        val notStartedWithPendingApprovalsList = ArrayList<RelatedPredecessorTasksModel>()
        val inProgressWithoutPendingApprovalsList = ArrayList<RelatedPredecessorTasksModel>()
        val inProgressWithPendingApprovalsList = ArrayList<RelatedPredecessorTasksModel>()
        for (index in 0 until outOfSequenceActivitiesList.size) {
            // Kotlin's nullable equals returns false for a null name, so such a group is skipped.
            // A matching group whose relatedPredecessorTasks is null throws at the !! instead.
            if (outOfSequenceActivitiesList[index].name.equals("Non_Started_Without_Pending_Approvals", ignoreCase = true)) {
                notStartedWithoutPendingApprovalsList.addAll(outOfSequenceActivitiesList[index].relatedPredecessorTasks!!)
            }
            if (outOfSequenceActivitiesList[index].name.equals("Non_Started_With_Pending_Approval", ignoreCase = true)) {
                notStartedWithPendingApprovalsList.addAll(outOfSequenceActivitiesList[index].relatedPredecessorTasks!!)
            }
            if (outOfSequenceActivitiesList[index].name.equals("In_Progress_Without_Pending_Approvals", ignoreCase = true)) {
                inProgressWithoutPendingApprovalsList.addAll(outOfSequenceActivitiesList[index].relatedPredecessorTasks!!)
            }
            if (outOfSequenceActivitiesList[index].name.equals("In_Progress_With_Pending_Approval", ignoreCase = true)) {
                inProgressWithPendingApprovalsList.addAll(outOfSequenceActivitiesList[index].relatedPredecessorTasks!!)
            }
        }
        // The argument order must match the PendingApprovalsModel constructor, since all four
        // lists have the same type and a swap would still compile.
        return PendingApprovalsModel(notStartedWithoutPendingApprovalsList, notStartedWithPendingApprovalsList, inProgressWithoutPendingApprovalsList, inProgressWithPendingApprovalsList)
    }

    companion object {
        /**
         * These values are both tab positions and the position argument of
         * populateRelatedTasksList.
         */
        private const val PREDECESSOR_TABS = 0
        private const val SUCCESSOR_TABS = 1
    }

    /**
     * onCreate looks up views right after super.onCreate, so this layout must already be set by
     * then.
     */
    override fun setView() {
        setContentView(R.layout.activity_out_of_sequence_predecessor_task)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)

        val toolbar = findViewById<Toolbar>(R.id.default_toolbar)
        pendingApprovalsText = findViewById(R.id.pending_approvals)
        noPendingApprovalsText = findViewById(R.id.no_pending_approvals)
        outOfSequenceActivityErrorText = findViewById(R.id.out_of_sequence_activity_error)
        noPendingApprovalsTextDivider = findViewById(R.id.no_pending_approvals_divider)
        pendingApprovalsTextDivider = findViewById(R.id.no_pending_approvals_divider_2)
        // The toolbar must be installed here, otherwise supportActionBar is null and the !! calls
        // below throw.
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.predecessor_tasks)
        activityViewModel = ViewModelProvider(this).get<ActivityViewModel>(ActivityViewModel::class.java)
        if (intent != null) {
            activityId = intent.getStringExtra("activityId")
            // Throws if the launching Intent has no isFrom extra.
            markStartOrComplete = intent.getStringExtra("isFrom")!!
            // Unchecked cast of the serializable extra; a missing extra throws here.
            outOfSequenceActivitiesList = intent.getSerializableExtra("outOfSequenceList") as ArrayList<NotStartedPendingApprovalModel>
        }
        // markInProgress and startClicked share the predecessor wording. Any other isFrom value
        // leaves the text set in the layout.
        if (markStartOrComplete.equals("markInProgress", ignoreCase = true) || markStartOrComplete.equals("startClicked", ignoreCase = true)) {
            outOfSequenceActivityErrorText?.text = resources.getString(R.string.exe_once_predecessor_are_complete)
        } else if (markStartOrComplete.equals("markComplete", ignoreCase = true)) {
            outOfSequenceActivityErrorText?.text = resources.getString(R.string.complete_once_successor_are_complete)
        }

        // This runs after the error text is set, because selecting a tab can make that text
        // visible straight away.
        setUpActionBarTabs(outOfSequenceActivitiesList)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_without_button, menu)
        supportActionBar
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Home returns the isFrom value with RESULT_OK so the caller can tell which action opened
        // this screen.
        if (id == android.R.id.home) {
            val intent = Intent()
            intent.putExtra("isFrom", markStartOrComplete)
            setResult(Activity.RESULT_OK, intent)
            goForceBack()
        }
        // The superclass still handles the item, even after home has been processed.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Populate Tasks
     * @param relatedTasks
     * @param position
     */
    fun populateRelatedTasksList(relatedTasks: ArrayList<NotStartedPendingApprovalModel>, position: Int, finalData: PendingApprovalsModel) {
        // Any exception is logged and swallowed, which can leave the lists and labels half updated
        // from this pass.
        try {
            list = findViewById<RecyclerView>(R.id.predecessor_tasks)
            pendingApprovalsList = findViewById<RecyclerView>(R.id.successor_tasks)
            // Each RecyclerView gets its own LayoutManager, since one LayoutManager cannot be
            // attached to two RecyclerViews at once.
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val pendingApprovalslayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            list?.layoutManager = pendingApprovalslayoutManager
            pendingApprovalsList?.layoutManager = layoutManager
            when (position) {
                PREDECESSOR_TABS -> {
                    // The upper list shows not-started tasks without pending approvals, or else
                    // in-progress ones. The else-if fallback serves the lone in-progress tab at
                    // position 0.
                    val noPendingApprovals = getText(R.string.no_pending_approvals)
                    if (!finalData.notStartedWithoutPendingApprovalsList.isNullOrEmpty()) {
                        // MessageFormat puts the count into the resource pattern and groups digits
                        // by locale, so 1234 becomes 1,234 in English.
                        noPendingApprovalsText?.text = MessageFormat.format(noPendingApprovals.toString(), finalData.notStartedWithoutPendingApprovalsList.size)
                        if (!finalData.notStartedWithoutPendingApprovalsList.isNullOrEmpty()) {
                            noPendingApprovalsText?.visibility = View.VISIBLE
                            noPendingApprovalsTextDivider?.visibility = View.VISIBLE
                        } else {
                            noPendingApprovalsText?.visibility = View.GONE
                            noPendingApprovalsTextDivider?.visibility = View.GONE
                        }
                        adapter = OutOfSequenceTaskAdapter(this, finalData.notStartedWithoutPendingApprovalsList)
                    } else if (!finalData.inProgressWithoutPendingApprovalsList.isNullOrEmpty()) {
                        noPendingApprovalsText?.text = MessageFormat.format(noPendingApprovals.toString(), finalData.inProgressWithoutPendingApprovalsList.size)
                        if (!finalData.inProgressWithoutPendingApprovalsList.isNullOrEmpty()) {
                            noPendingApprovalsText?.visibility = View.VISIBLE
                            noPendingApprovalsTextDivider?.visibility = View.VISIBLE
                        } else {
                            noPendingApprovalsText?.visibility = View.GONE
                            noPendingApprovalsTextDivider?.visibility = View.GONE
                        }
                        adapter = OutOfSequenceTaskAdapter(this, finalData.inProgressWithoutPendingApprovalsList)
                    }
                    // When both lists checked above are empty, neither branch assigns adapter, so
                    // the field's current value is attached; it is null before any assignment.
                    list?.adapter = adapter
                    adapter?.notifyDataSetChanged()
                    // The lower list prefers not-started tasks awaiting approval, with
                    // actual-start wording, over in-progress ones, with actual-finish wording.
                    if (!finalData.notStartedWithPendingApprovalsList.isNullOrEmpty()) {
                        val pendingApprovals = getText(R.string.pending_approvals_for_actual_start)
                        pendingApprovalsText?.text = MessageFormat.format(pendingApprovals.toString(), finalData.notStartedWithPendingApprovalsList.size)
                        if (!finalData.notStartedWithPendingApprovalsList.isNullOrEmpty()) {
                            pendingApprovalsText?.visibility = View.VISIBLE
                            pendingApprovalsTextDivider?.visibility = View.VISIBLE
                        } else {
                            pendingApprovalsText?.visibility = View.GONE
                            pendingApprovalsTextDivider?.visibility = View.GONE
                        }
                        adapterPending = OutOfSequenceTaskAdapter(this, finalData.notStartedWithPendingApprovalsList)
                    } else if (!finalData.inProgressWithPendingApprovalsList.isNullOrEmpty()) {
                        val pendingApprovals = getText(R.string.pending_approvals_for_actual_finish)
                        pendingApprovalsText?.text = MessageFormat.format(pendingApprovals.toString(), finalData.inProgressWithPendingApprovalsList.size)
                        if (!finalData.inProgressWithPendingApprovalsList.isNullOrEmpty()) {
                            pendingApprovalsText?.visibility = View.VISIBLE
                            pendingApprovalsTextDivider?.visibility = View.VISIBLE

                        } else {
                            pendingApprovalsText?.visibility = View.GONE
                            pendingApprovalsTextDivider?.visibility = View.GONE
                        }
                        adapterPending = OutOfSequenceTaskAdapter(this, finalData.inProgressWithPendingApprovalsList)
                    }
                    pendingApprovalsList?.adapter = adapterPending
                    adapterPending?.notifyDataSetChanged()
                }
                // Always loads the in-progress lists, even when they are empty, so any earlier
                // not-started content is replaced.
                SUCCESSOR_TABS -> {
                    val noPendingApprovals = getText(R.string.no_pending_approvals)
                    // The text is formatted even for a count of 0, but the check below then hides
                    // it and its divider.
                    noPendingApprovalsText?.text = MessageFormat.format(noPendingApprovals.toString(), finalData.inProgressWithoutPendingApprovalsList.size)
                    if (!finalData.inProgressWithoutPendingApprovalsList.isNullOrEmpty()) {
                        noPendingApprovalsText?.visibility = View.VISIBLE
                        noPendingApprovalsTextDivider?.visibility = View.VISIBLE
                    } else {
                        noPendingApprovalsText?.visibility = View.GONE
                        noPendingApprovalsTextDivider?.visibility = View.GONE
                    }
                    // An adapter over an empty list still replaces the earlier one, which clears
                    // the upper list.
                    adapter = OutOfSequenceTaskAdapter(this, finalData.inProgressWithoutPendingApprovalsList)

                    list?.adapter = adapter
                    adapter?.notifyDataSetChanged()

                    /* Pending Approval list data*/
                    val pendingApprovals = getText(R.string.pending_approvals_for_actual_finish)
                    pendingApprovalsText?.text = MessageFormat.format(pendingApprovals.toString(), finalData.inProgressWithPendingApprovalsList.size)
                    if (!finalData.inProgressWithPendingApprovalsList.isNullOrEmpty()) {
                        pendingApprovalsText?.visibility = View.VISIBLE
                        pendingApprovalsTextDivider?.visibility = View.VISIBLE
                    } else {
                        pendingApprovalsText?.visibility = View.GONE
                        pendingApprovalsTextDivider?.visibility = View.GONE
                    }
                    adapterPending = OutOfSequenceTaskAdapter(this, finalData.inProgressWithPendingApprovalsList)
                    pendingApprovalsList?.adapter = adapterPending
                    adapterPending?.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            // The stack trace is logged under TAG, and the screen keeps whatever this pass had
            // already set.
            Log.e(TAG, "Failed to populate related tasks list", e)
        }
    }

    /**
     * Method to set predecessor tab title
     * @param outOfSequenceActivitiesList
     */
    fun setPredecessorTabTitle(outOfSequenceActivitiesList: ArrayList<NotStartedPendingApprovalModel>) {
        // The count is the total number of tasks across groups whose name contains "Non_Started",
        // matched case-sensitively unlike getList. For example, groups of 3 and 2 tasks give 5.
        // A null name or a null relatedPredecessorTasks in a matching group throws.
        val predecessorTasks = getText(R.string.not_started)
        val predecessorModels = ArrayList<NotStartedPendingApprovalModel>()
        var count = 0
        for (index in 0 until outOfSequenceActivitiesList.size) {
            if (outOfSequenceActivitiesList[index].name!!.contains("Non_Started", false)) {
                predecessorModels.add(outOfSequenceActivitiesList[index])
                count += outOfSequenceActivitiesList[index].relatedPredecessorTasks!!.size
            }
        }
        // setUpActionBarTabs reads predecessorTabTitle right after this call to label the new tab.
        predecessorTabTitle = MessageFormat.format(predecessorTasks.toString(), count)
    }

    /**
     * Method to set Successor tab title
     * @param outOfSequenceActivitiesList
     */
    fun setSuccessorTabTitle(outOfSequenceActivitiesList: ArrayList<NotStartedPendingApprovalModel>) {
        // Mirrors setPredecessorTabTitle for groups whose name contains In_Progress, matched
        // case-sensitively. For example, groups of 4 and 1 tasks give a count of 5, while a group
        // named in lowercase is left out of the count even though getList still lists its tasks.
        val successortasks = getText(R.string.in_progress)
        val successorModels = ArrayList<NotStartedPendingApprovalModel>()
        var successorsCount = 0
        for (index in 0 until outOfSequenceActivitiesList.size) {
            // A null group name or a null relatedPredecessorTasks in a matching group throws here.
            if (outOfSequenceActivitiesList[index].name!!.contains("In_Progress", false)) {
                successorModels.add(outOfSequenceActivitiesList[index])
                successorsCount += outOfSequenceActivitiesList[index].relatedPredecessorTasks!!.size
            }
        }
        successorTabTitle = MessageFormat.format(successortasks.toString(), successorsCount)
    }

}
