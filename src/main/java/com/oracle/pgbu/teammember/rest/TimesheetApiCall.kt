/*
 * Refreshes timesheet data through a chain of callbacks. It clears the stored timesheet periods
 * and reloads them, then loads the global timesheet settings, then the timesheet for the
 * remembered period. Each step starts the next one from its handler's dataLoaded, so the order is
 * periods, settings, timesheet. currentTimesheet is stored before the chain starts and read only
 * in the settings step, so a second call before the chain finishes replaces it.
 */
package com.oracle.pgbu.teammember.rest

import com.oracle.pgbu.teammember.TeamMemberApplication
import com.oracle.pgbu.teammember.activities.TeamMemberActivity
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler
import com.oracle.pgbu.teammember.model.ApplicationFactory
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting
import com.oracle.pgbu.teammember.model.TSGlobalApplicationSetting
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException
import com.oracle.pgbu.teammember.model.Timesheet
import com.oracle.pgbu.teammember.model.TimesheetPeriod
import com.oracle.pgbu.teammember.model.TimesheetService

class TimesheetApiCall {

    /**
     * Its period id selects which timesheet the last step reloads; a null timesheet gives a null
     * period id.
     */
    private var currentTimesheet: Timesheet? = null

    private fun getTimesheetService(): TimesheetService {
        return applicationFactory.timesheetService
    }

    fun callTimesheetApi(currentTimesheet: Timesheet?, activity: TeamMemberActivity) {
        this.currentTimesheet = currentTimesheet
        applicationFactory.timesheetPeriodService.deleteTS()
        applicationFactory.timesheetPeriodService.retrieve(TimeSheetPeriodDataRefreshHandler(activity, false))
    }

    /**
     * Factory to retrieve an ApplicationFactory instance with appropriate configuration settings
     */
    val applicationFactory: ApplicationFactory
        get() = TeamMemberApplication.getApplicationFactory()

    /**
     * Second step: once the settings load, requests the timesheet for the remembered period.
     */
    inner class TSGlobalApplicationSettingRefreshHandler(activity: TeamMemberActivity, refreshData: Boolean) : AbstractDataLoadHandler<TSGlobalApplicationSetting>(activity) {

        override fun dataLoaded(data: TSGlobalApplicationSetting?) {

            val timesheetService = getTimesheetService();
            timesheetService.retrieve(currentTimesheet?.getTimesheetPeriodId(), TimesheetDataRefreshHandler(activity))
        }


        override fun dataLoadFailed(tmre: TeamMemberAndroidException?) {
            super.dataLoadFailed(tmre)
        }
    }

    /**
     * Last step: both the loaded timesheet and any error are dropped.
     */
    inner class TimesheetDataRefreshHandler(activity: TeamMemberActivity) : AbstractDataLoadHandler<Timesheet?>(activity) {

        override fun dataLoaded(data: Timesheet?) {
        }

        override fun dataLoadFailed(tmre: TeamMemberAndroidException) {
            //ignore;
        }
    }

    /**
     * First step of the chain; on success it moves on to the global settings.
     */
    inner class TimeSheetPeriodDataRefreshHandler(activity: TeamMemberActivity, private val refreshData: Boolean) : AbstractDataLoadHandler<List<TimesheetPeriod>>(activity) {

        /**
         * After the default failure handling, asks the global setting to fetch the server setting,
         * passing this same handler as the callback.
         */
        override fun dataLoadFailed(e: TeamMemberAndroidException?) {
            super.dataLoadFailed(e)
            (TSBaseGlobalApplicationSetting.getInstance() as TSBaseGlobalApplicationSetting).retrieveServerSetting(this);
        }

        /**
         * The period list itself is not used here; success only triggers the settings load.
         */
        override fun dataLoaded(data: List<TimesheetPeriod>?) {

            applicationFactory.tsGlobalApplicationSettingService.retrieve(TSGlobalApplicationSettingRefreshHandler(activity, this.refreshData))
        }
    }

}
