package com.oracle.pgbu.teammember.activities;

import teammember.adapters.OverheadTimeAdapter;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSNonWorks;
import com.oracle.pgbu.teammember.model.TSOverheadTasksService;
import com.oracle.pgbu.teammember.model.Timesheet;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds overhead (non-work) time to a timesheet: lists the overhead codes the timesheet does not
 * hold yet and returns, as "tsNonWorksList", the timesheet's overhead rows followed by the chosen
 * codes as new rows.
 */
public class OverheadTimeActivity extends TeamMemberActivity {

    private List<TSNonWorks> addedOverHeadList;
    private Timesheet timesheet;
    private List<TSNonWorks> overheadListTobeShown = new ArrayList<TSNonWorks>();
    private ListView listView;
    private TextView noOverheadToView;
    private OverheadTimeAdapter adapter;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_overhead_time);
    }

    @Override
    protected void initializeActivityState() {
        addedOverHeadList = (List<TSNonWorks>) intent.getSerializableExtra("addedOverHeadList");
        timesheet = (Timesheet) intent.getSerializableExtra("timeSheetData");
    }

    @Override
    protected void initializeActivityView() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_overhead_time);
        listView = findViewById(R.id.listview);
        noOverheadToView = findViewById(R.id.text_noOverheadTime);
        adapter = new OverheadTimeAdapter(this, overheadListTobeShown);
        listView.setAdapter(adapter);

        showLoader();
        getTSOverheadTasksService().load(new OverheadTasksLoadHandler(this));
    }

    protected TSOverheadTasksService getTSOverheadTasksService() {
        return getApplicationFactory().getTSOverheadTasksService();
    }

    /**
     * Shows the overhead codes the timesheet does not hold yet; rows it holds count even when
     * they are marked deleted, as the timesheet keeps them.
     */
    private void populateList(List<TSNonWorks> allNonWorks) {
        Set<Integer> presentTypeIds = new HashSet<Integer>();
        if (addedOverHeadList != null) {
            for (TSNonWorks nonWorks : addedOverHeadList) {
                presentTypeIds.add(nonWorks.getNonworkTypeId());
            }
        }
        overheadListTobeShown = new ArrayList<TSNonWorks>();
        if (allNonWorks != null) {
            for (TSNonWorks nonWorks : allNonWorks) {
                if (!presentTypeIds.contains(nonWorks.getNonworkTypeId())) {
                    overheadListTobeShown.add(nonWorks);
                }
            }
        }
        adapter.setNonWorksList(overheadListTobeShown);
        adapter.notifyDataSetChanged();
        noOverheadToView.setVisibility(overheadListTobeShown.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(overheadListTobeShown.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        int checkedCount = adapter == null ? 0 : adapter.getCheckedList().size();
        if (checkedCount == 0) {
            getSupportActionBar().setTitle(R.string.add_overhead_time);
        } else {
            inflater.inflate(R.menu.add_project_done, menu);
            getSupportActionBar().setTitle(MessageFormat.format(getText(R.string.tasks_in_hierarchy).toString(), checkedCount + ""));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.add_selected) {
            // The chosen codes join the timesheet as new rows of this period with no hours yet.
            ArrayList<TSNonWorks> tsNonWorksList = new ArrayList<TSNonWorks>();
            if (addedOverHeadList != null) {
                tsNonWorksList.addAll(addedOverHeadList);
            }
            for (Object checked : adapter.getCheckedList()) {
                TSNonWorks nonWorks = (TSNonWorks) checked;
                nonWorks.setStatus(TSAssignment.RowStatus.NEW);
                nonWorks.setTsResourceHours(new ArrayList());
                if (timesheet != null) {
                    nonWorks.setTimesheetPeriodId(timesheet.getTimesheetPeriodId());
                }
                tsNonWorksList.add(nonWorks);
            }
            intent.putExtra("tsNonWorksList", tsNonWorksList);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class OverheadTasksLoadHandler extends AbstractDataLoadHandler<List<TSNonWorks>> {

        public OverheadTasksLoadHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(List<TSNonWorks> result) {
            populateList(result);
            dismissLoader();
        }
    }
}
