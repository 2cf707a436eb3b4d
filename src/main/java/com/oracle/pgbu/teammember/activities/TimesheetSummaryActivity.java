package com.oracle.pgbu.teammember.activities;

import teammember.adapters.TimesheetPeriodAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.AbstractDataUpdateHandler;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.model.TimesheetPeriodService;
import com.oracle.pgbu.teammember.utils.Alert;
import com.oracle.pgbu.teammember.utils.TimesheetStatusEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Timesheet home (drawer page 2): the user's timesheet periods grouped by month, each with its
 * status. Tapping a period opens its timesheet in ListTimesheetActivitiesActivity; coming back
 * from it fetches the periods again, so a saved, submitted or withdrawn timesheet shows its new
 * status.
 */
public class TimesheetSummaryActivity extends TeamMemberActivity {

    private static final int REQUEST_TIMESHEET = 1401;

    private DrawerLayout mDrawerLayout;
    private ExpandableListView periodListView;
    private TextView noTimesheetsView;
    private TimesheetPeriodAdapter periodAdapter;
    private List<TimesheetPeriod> periods = new ArrayList<TimesheetPeriod>();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_timesheet_summary);
    }

    @Override
    protected void initializeActivityView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.timesheets);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_menu);
        toolbar.setNavigationContentDescription(R.string.seaport_navigation_menu_desc);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        setupDrawer(toolbar, mDrawerLayout, 2);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });

        periodListView = findViewById(R.id.timesheetPeriodList);
        noTimesheetsView = findViewById(R.id.text_noTimesheetPeriods);
        periodListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                openPeriod(groupPosition, childPosition);
                return true;
            }
        });

        showLoader();
        getTimesheetPeriodService().load(new TimesheetPeriodLoadHandler(this));
    }

    protected TimesheetPeriodService getTimesheetPeriodService() {
        return getApplicationFactory().getTimesheetPeriodService();
    }

    /**
     * Marks the row selected and opens that period's timesheet. A period whose timesheet is not
     * started yet gets it started on the server first (the period becomes active).
     */
    private void openPeriod(int groupPosition, int childPosition) {
        periodAdapter.setSelectedGroupPosition(groupPosition);
        periodAdapter.setSelectedChildPosition(childPosition);
        periodAdapter.notifyDataSetChanged();
        TimesheetPeriod period = periods.get(periodAdapter.flatChildIndex(groupPosition, childPosition));
        if (period.getStatus() == TimesheetStatusEnum.NOT_STARTED || period.getStatus() == TimesheetStatusEnum.NULL) {
            showLoader();
            getTimesheetPeriodService().saveTSPeriod(period, new TimesheetPeriodStartHandler(this, period));
        } else {
            openTimesheet(period);
        }
    }

    private void openTimesheet(TimesheetPeriod period) {
        Intent timesheetIntent = new Intent(this, ListTimesheetActivitiesActivity.class);
        timesheetIntent.putExtra("timesheetPeriod", period);
        startActivityForResult(timesheetIntent, REQUEST_TIMESHEET);
    }

    /**
     * Shows the periods, oldest month first. The adapter matches rows to periods by position, so
     * the list is sorted by start date before it is handed over.
     */
    private void showPeriods(List<TimesheetPeriod> loadedPeriods) {
        periods = loadedPeriods == null ? new ArrayList<TimesheetPeriod>() : new ArrayList<TimesheetPeriod>(loadedPeriods);
        Collections.sort(periods, new Comparator<TimesheetPeriod>() {
            @Override
            public int compare(TimesheetPeriod period1, TimesheetPeriod period2) {
                return period1.getStartDate().compareTo(period2.getStartDate());
            }
        });
        periodAdapter = new TimesheetPeriodAdapter(this, periods, getServerDate());
        periodListView.setAdapter(periodAdapter);
        noTimesheetsView.setVisibility(periods.isEmpty() ? View.VISIBLE : View.GONE);
        periodListView.setVisibility(periods.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The server's day (at midnight, like the period dates the adapter compares it with), taken
     * from the periods' serverTime; the device's day when the server sent none.
     */
    private Date getServerDate() {
        for (TimesheetPeriod period : periods) {
            if (period.getServerTime() != null) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd").parse(period.getServerTime());
                } catch (ParseException e) {
                    // the device's day is used
                }
            }
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TIMESHEET && resultCode == Activity.RESULT_OK) {
            showLoader();
            getTimesheetPeriodService().retrieve(new TimesheetPeriodLoadHandler(this));
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    class TimesheetPeriodStartHandler extends AbstractDataUpdateHandler<TimesheetPeriod> {

        private final TimesheetPeriod period;

        public TimesheetPeriodStartHandler(TeamMemberActivity activity, TimesheetPeriod period) {
            super(activity);
            this.period = period;
        }

        @Override
        public void updateSucceeded(TimesheetPeriod result) {
            dismissLoader();
            // The server answers "true" when the timesheet is started; any other text says why not.
            if ("true".equals(result.getErrorMsg())) {
                openTimesheet(period);
            } else {
                new Alert(TimesheetSummaryActivity.this, result.getErrorMsg()).showAlert();
            }
        }
    }

    class TimesheetPeriodLoadHandler extends AbstractDataLoadHandler<List<TimesheetPeriod>> {

        public TimesheetPeriodLoadHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(List<TimesheetPeriod> result) {
            showPeriods(result);
            dismissLoader();
        }
    }
}
