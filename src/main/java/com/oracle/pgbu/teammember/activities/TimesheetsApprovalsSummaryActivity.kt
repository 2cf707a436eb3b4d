/*
 * Builds a tabbed timesheet-approval summary. onCreate clears two saved checked-item lists, then
 * adds custom views for an approvals tab and an all-timesheet tab, using one or both depending on
 * the isFromTab extra and the configured approval order level. The tab count goes to
 * ApprovalsPagerAdapter2, and the ViewPager and TabLayout are linked both ways: a page-change
 * listener turns swipes into tab selections, and the tab listener turns tab selections into page
 * moves. The same tab listener recolors the custom tab views, because the code sets their text and
 * background colors directly.
 */
package com.oracle.pgbu.teammember.activities

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.oracle.pgbu.teammember.R
import com.oracle.pgbu.teammember.model.BaseGlobalApplicationSetting

import teammember.adapters.ApprovalsPagerAdapter2

class TimesheetsApprovalsSummaryActivity : TeamMemberActivity() {
    private var toolbar: Toolbar? = null
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    var adapter: ApprovalsPagerAdapter2? = null
    /**
     * Replaced in onCreate by the isFromTab extra, which is null when the extra is missing.
     */
    private var isFrom: String? = ""
    /**
     * Evaluated once, when the activity object is constructed and before onCreate, through the
     * getter at the end of the class, so later changes to the setting are not seen by this
     * instance.
     */
    var timesheetApprovalOrderLevel: String =
        globalApplicationSettingService.timesheetApprovalOrderLevel

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.sent_email_activity)
        val inflater = menuInflater
        // Reuses the email screen's title string and inflates the profile menu into the action bar
        // that onCreate installs.
        inflater.inflate(R.menu.summary_profile_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_summary_approval)
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar?
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        setSupportActionBar(toolbar)
        isFrom = intent.getStringExtra("isFromTab")

        toolbar!!.setNavigationOnClickListener { onBackPressed() }
        // Clear the checked items kept from an earlier visit
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val edit = preferences.edit()
        edit.remove("checkedAllTimesheetItemsList")
        edit.remove("checkedActionRequiredItemsList")
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads in this process already miss both keys.
        edit.apply()
        // Each tab needs its own inflated view, because one view can have only one parent.
        // approvalsTab holds the approvals title and allTimesheetTab holds the all-timesheet title.
        val approvalsTab = LayoutInflater.from(this)
            .inflate(R.layout.custom_tabs_approvals_layout, null)
        // Both tabs inflate the same layout, so each finds its title by the same ID; the views are
        // inflated with no parent and attached later as custom tab views.
        val approvalsTabTitle =
            approvalsTab.findViewById<View>(R.id.custom_tab_text1) as TextView
        approvalsTabTitle.text = resources.getString(R.string.appr_title)
        approvalsTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhiteSnow))
        approvalsTab.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        // The all-timesheet tab starts with a white background and its default text color; the
        // blocks below decide which tab is highlighted.
        val allTimesheetTab = LayoutInflater.from(this)
            .inflate(R.layout.custom_tabs_approvals_layout, null)
        val allTimesheetTabTitle =
            allTimesheetTab.findViewById<View>(R.id.custom_tab_text1) as TextView
        allTimesheetTabTitle.text = resources.getString(R.string.all_timesheet)
        allTimesheetTab.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        // Kotlin binds && tighter than ||, so one tab is used when isFrom contains "isOneLevelPM",
        // or when the order level is "-1" or "0" whatever isFrom holds. Example: level "2" with
        // isFrom "isOneLevelPM" gives one tab, while level "2" with isFrom "approvals" gives two.
        if (isFrom != "" && isFrom!!.contains("isOneLevelPM") ||
            "-1".equals(
                timesheetApprovalOrderLevel,
                ignoreCase = true
            ) || "0".equals(timesheetApprovalOrderLevel, ignoreCase = true)
        ) {
            // Only the all-timesheet tab is added here, so it takes position 0 and gets the
            // selected colors straight away.
            viewPager.currentItem = 0
            tabLayout.addTab(tabLayout.newTab().setCustomView(allTimesheetTab))
            allTimesheetTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhiteSnow))
            allTimesheetTab.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        } else {
            tabLayout.addTab(tabLayout.newTab().setCustomView(approvalsTab))
            tabLayout.addTab(tabLayout.newTab().setCustomView(allTimesheetTab))
        }

        val fragmentManager = supportFragmentManager
        // The adapter is built after the tabs above are added, so it receives the count that
        // includes them.
        val SummaryCount = tabLayout.tabCount
        adapter = ApprovalsPagerAdapter2(
            fragmentManager,
            SummaryCount,
            tabLayout,
            viewPager,
            isDemoModeLogin
        )

        // Clears any earlier page listeners so that only the TabLayout's listener follows page
        // changes.
        viewPager.clearOnPageChangeListeners()
        viewPager.adapter = adapter
        // Keeps the tab strip's selection and indicator in step when the user swipes between
        // pages.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // Initial highlight. The selected tab gets colorWhiteSnow text on colorPrimary, and an
        // unselected tab gets colorFountainBlueDark text on white.
        if (isFrom != "" && isFrom.equals(
                "allTimesheet",
                ignoreCase = true
            )
        ) {
            // Opened from the all-timesheet entry: page 1 is shown, and the colors are swapped so
            // that the second tab looks selected.
            viewPager.currentItem = 1
            allTimesheetTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhiteSnow))
            approvalsTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorFountainBlueDark))
            allTimesheetTab.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            approvalsTab.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        } else if (isFrom!!.contains("isOneLevelPM") && tabLayout.tabCount == 1 ||
            "-1".equals(
                timesheetApprovalOrderLevel,
                ignoreCase = true
            ) || "0".equals(timesheetApprovalOrderLevel, ignoreCase = true)
        ) {
            // Single-tab layout: position 0 is the all-timesheet tab, so allTimesheetTabTitle is highlighted.
            viewPager.currentItem = 0
            allTimesheetTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhiteSnow))
            allTimesheetTab.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        } else {
            // Default two-tab case: page 0 is the approvals tab, and it gets the selected colors.
            viewPager.currentItem = 0
            approvalsTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhiteSnow))
            allTimesheetTabTitle.setTextColor(ContextCompat.getColor(context, R.color.colorFountainBlueDark))
            approvalsTab.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            allTimesheetTab.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }

        //attach tab select listener to change fragment on top of the viewpager
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Runs for taps and, through the page-change listener, for swipes. It moves the pager
            // to the tab's page and recolors both custom views, because the position alone decides
            // which view is highlighted.
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                // The first branch runs only when isFrom contains "isOneLevelPM" and just one tab
                // exists. In every other case, position 0 is colored as the approvals tab.
                if (tab.position == 0) {
                    // When isFrom contains isOneLevelPM and there is a single tab, position 0
                    // holds the all-timesheet view, so allTimesheetTabTitle is highlighted instead of
                    // approvalsTabTitle.
                    if (isFrom != "" && isFrom!!.contains("isOneLevelPM") &&
                        tabLayout.tabCount == 1
                    ) {
                        allTimesheetTabTitle.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorWhiteSnow
                            )
                        )
                        approvalsTabTitle.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorFountainBlueDark
                            )
                        )
                        allTimesheetTab.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorPrimary
                            )
                        )
                        approvalsTab.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.white
                            )
                        )
                    } else {
                        approvalsTabTitle.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorWhiteSnow
                            )
                        )
                        allTimesheetTabTitle.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorFountainBlueDark
                            )
                        )
                        approvalsTab.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorPrimary
                            )
                        )
                        allTimesheetTab.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.white
                            )
                        )
                    }
                }
                // Position 1 exists only in the two-tab layout, where it is always the
                // all-timesheet tab.
                if (tab.position == 1) {
                    allTimesheetTabTitle.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorWhiteSnow
                        )
                    )
                    approvalsTabTitle.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorFountainBlueDark
                        )
                    )
                    allTimesheetTab.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorPrimary
                        )
                    )
                    approvalsTab.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Resets the tab being left to the unselected colors, treating position 0 as the
                // approvals tab; the newly selected tab is recolored by onTabSelected.
                if (tab.position == 0) {
                    approvalsTabTitle.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorFountainBlueDark
                        )
                    )
                    approvalsTab.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else if (tab.position == 1) {
                    allTimesheetTabTitle.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorFountainBlueDark
                        )
                    )
                    allTimesheetTab.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                }
            }

            // Reselecting the current tab changes nothing, since its page and colors are already
            // set.
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        toolbar!!.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Evaluated on each access; the cast throws ClassCastException if the factory's service is of
     * another type.
     */
    private val globalApplicationSettingService: BaseGlobalApplicationSetting
        get() {
            return applicationFactory.globalApplicationSettingService as BaseGlobalApplicationSetting
    }
}
