/*
 * Shows the staff-role assignments passed in the launching intent in a searchable RecyclerView,
 * lets the user check rows, and saves them in two chained requests. onCreate reads the extras and
 * drawActivity builds the first list. Each change to the search text rebuilds the adapter over a
 * filtered list, and checkedRows carries the checks across those rebuilt adapters. Saving POSTs
 * the checked rows to the staff-roles endpoint. StaffRolesSaveResponseHandler then merges the
 * server's reply with the incoming timesheet assignments into a timesheet PUT, and on success
 * project settings and then tasks are reloaded before ListTimesheetActivitiesActivity is reopened.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.StaffRoleAssignmentAdapter;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.ApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSStaffRoleAssignment;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.model.TimsheetStaffrolesSave;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.Alert;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.TimesheetStatusEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSheetStaffRolesDetailsActivity extends TeamMemberActivity implements SearchView.OnQueryTextListener {
    private TextView noResults, noTasksToView;
    private SearchView searchView;
    private LinearLayout searchBar;
    private View searchBarListDivider;
    /**
     * staffRolesList holds every row from the intent. filteredAssignmentList is what the current
     * adapter shows: it is null until the first populateList, then either a new filtered list or
     * the very same object as staffRolesList when no query is active.
     */
    private ArrayList<TSStaffRoleAssignment> staffRolesList = new ArrayList<>(), filteredAssignmentList;
    private Toolbar toolbar;
    private Long projectId;
    /**
     * Used twice in saveAfter: as timesheetPeriodId in the PUT body and appended to the timesheet
     * URL.
     */
    public Long timesheetId;
    private TimesheetStatusEnum status;
    private Date startDate, endDate;
    /**
     * Timesheet assignments from the caller, appended after the server-returned staff-role rows in
     * the timesheet PUT body.
     */
    private List<TSAssignment> tsAssignments;

    /**
     * Passed unchanged to every StaffRoleAssignmentAdapter this activity builds.
     */
    private String pricePerUnit;

    private StaffRoleAssignmentAdapter timesheetStaffRolesDetailsListAdapter;
    /**
     * Checked rows gathered across every filter the user has applied; membership depends on
     * TSStaffRoleAssignment's equals and hashCode.
     */
    private final Set<TSStaffRoleAssignment> checkedRows = new HashSet<>();
    private RecyclerView recyclerView;
    private TimesheetPeriod selectedPeriod;
    /**
     * Lower-cased search text, or null when the box is empty; null makes populateList show every
     * row.
     */
    private String searchQueryText;
    /**
     * Local-time pattern with no zone offset, used for startDate and endDate in the timesheet PUT
     * body.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Must run after onCreate has read staffRolesList and pricePerUnit, because the first adapter
     * is built directly from them over the full, unfiltered list.
     */
    private void drawActivity() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // This adapter is the one rememberChecked reads on the first search, before populateList
        // replaces it.
        timesheetStaffRolesDetailsListAdapter = new StaffRoleAssignmentAdapter(this, staffRolesList, pricePerUnit);
        recyclerView.setAdapter(timesheetStaffRolesDetailsListAdapter);

        this.noResults = findViewById(R.id.empty_results);
        this.noTasksToView = findViewById(R.id.empty_tasks);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeActionContentDescription(R.string.activityList);

        setupSearchView();

        if(this.searchView != null) {
            this.searchView.setOnQueryTextListener(this);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // An empty intent list shows both empty-state views here; a later populateList with no
        // query hides them again even when the list is still empty.
        if(this.staffRolesList.size() == 0){
            this.noResults.setVisibility(View.VISIBLE);
            this.noResults.setText(R.string.no_results);
            this.noTasksToView.setVisibility(View.VISIBLE);
        }
        else {
            this.noResults.setVisibility(View.GONE);
            this.noTasksToView.setVisibility(View.GONE);
        }
    }

    private BaseApplicationSettingService getBaseAppStngSvc() {
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    /**
     * Ties the search view to the SearchManager's searchable configuration for this component,
     * keeps it expanded rather than iconified, and gives the close button an accessibility
     * description.
     */
    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = findViewById(R.id.search_view);

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setContentDescription(getText(R.string.clear_text));

        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());

        searchView.setSearchableInfo(info);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getText(R.string.enter_key_word));
    }

    /**
     * Expects the search menu item to have been chosen first, since only that branch of
     * onOptionsItemSelected looks up searchBar and searchBarListDivider.
     */
    public void cancelSearch(View view) {
        this.searchQueryText = null ;
        this.searchView.setQuery(null,true);
        populateList();
        searchBar.setVisibility(View.GONE);
        searchBarListDivider.setVisibility(View.GONE);
    }

    protected ApplicationSettingService getAppStngSvc() {
        return getApplicationFactory().getApplicationSettingsService();
    }

    protected RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timesheet_staff_roles_details_list);

        // The "assignments" extra replaces the initial empty list. projectId falls back to 0 when
        // the extra is absent, and it is appended to the staff-roles POST URL.
        this.staffRolesList = (ArrayList<TSStaffRoleAssignment>) getIntent().getExtras().get("assignments");
        this.projectId = getIntent().getExtras().getLong("projectId");
        this.timesheetId = (Long) getIntent().getSerializableExtra("timesheetId");
        this.status = (TimesheetStatusEnum) getIntent().getExtras().get("status");
        this.startDate = (Date) getIntent().getExtras().get("startDate");
        this.endDate = (Date) getIntent().getExtras().get("endDate");
        this.selectedPeriod = (TimesheetPeriod) getIntent().getSerializableExtra("timesheetPeriod");
        this.pricePerUnit = getIntent().getExtras().getString("pricePerUnit");
        this.tsAssignments = (List<TSAssignment>) getIntent().getSerializableExtra("tsAssignments");
        drawActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.timesheet_search_save_menu, menu);
        MenuItem saveItem = menu.findItem(R.id.action_save);
        // Save shows only while the inherited dirty flag is set; the date filter item from the
        // shared menu is always hidden here.
        saveItem.setVisible(isDirtyActivity);
        MenuItem filterItem = menu.findItem(R.id.action_filter_timesheets_by_date);
        filterItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // In demo mode nothing is sent: the dirty flag is cleared and the screen closes.
                if(!isDemoModeLogin()) {
                    if (NetworkUtils.networkAvailable()) {
                        showLoader();
                        // Saves the rows checked in the current adapter plus those checked
                        // earlier under other search filters.
                        save(allCheckedItems());
                        // Re-runs onCreateOptionsMenu so the save item's visibility follows the
                        // dirty flag again.
                        super.invalidateOptionsMenu();
                    } else {
                        Toast.makeText(this, R.string.no_connection_alert, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    this.resetDirtyActivityFlag();
                    this.onBackPressed();
                }
                break;
            case R.id.action_search:
                // The search bar views are looked up only here, which is what cancelSearch depends
                // on.
                this.searchBar = findViewById(R.id.search_timesheet_list);
                this.searchBarListDivider = findViewById(R.id.list_divider);
                this.searchBar.setVisibility(View.VISIBLE);
                this.searchBarListDivider.setVisibility(View.VISIBLE);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Runs on every keystroke, so the list is re-filtered as the user types; an empty box
        // clears the query and restores all rows.
        if(!newText.isEmpty()) {
            this.searchQueryText = newText.toLowerCase();
        }
        else {
            this.searchQueryText = null;
        }

        populateList();
        return true;
    }

    /**
     * rememberChecked runs first so checks made in the outgoing adapter are stored before that
     * adapter is replaced.
     */
    public void populateList() {
        rememberChecked();
        filteredAssignmentList = new ArrayList<TSStaffRoleAssignment>();
        if(this.searchQueryText != null && !this.searchQueryText.isEmpty()) {
            this.searchQueryText.toLowerCase();
            // Each whitespace-separated term must appear in the code, name or WBS name of a row,
            // and terms may match different fields. For the query "pump 12", a row named "Pump
            // install" with code "A12" counts 2, which equals the term count, so it is kept; a row
            // matching only "pump" counts 1 and is dropped.
            String[] query = this.searchQueryText.split("\\s+");
            for (int i = 0; i < staffRolesList.size(); i++) {
                TSStaffRoleAssignment staffRole = staffRolesList.get(i);
                int count=0;
                for (int j = 0; j < query.length; j++) {
                    if ((staffRole.getActivityCode() != null && staffRole.getActivityCode().toLowerCase().contains(query[j]))||
                            (staffRole.getActivityName() != null && staffRole.getActivityName().toLowerCase().contains(query[j])) ||
                            (staffRole.getWbsName() != null && staffRole.getWbsName().toLowerCase().contains(query[j]))){
                        count++;
                    }
                }
                if(count == query.length) {
                    filteredAssignmentList.add(staffRole);
                }
            }

            if(filteredAssignmentList.size() == 0){
                this.noResults.setVisibility(View.VISIBLE);
                this.noResults.setText(R.string.no_results);
                this.noTasksToView.setVisibility(View.VISIBLE);
            }
            else {
                this.noResults.setVisibility(View.GONE);
                this.noTasksToView.setVisibility(View.GONE);
            }
        }
        else {
            this.noResults.setVisibility(View.GONE);
            this.noTasksToView.setVisibility(View.GONE);
            // With no query the adapter shares the staffRolesList object, so the next
            // rememberChecked resyncs checks for every row.
            filteredAssignmentList = staffRolesList;
        }

        // A new adapter is built on every call; checkedRows, filled by rememberChecked, is what
        // carries checks between these adapters.
        timesheetStaffRolesDetailsListAdapter = new StaffRoleAssignmentAdapter(this, filteredAssignmentList, pricePerUnit);
        recyclerView.setAdapter(timesheetStaffRolesDetailsListAdapter);
        timesheetStaffRolesDetailsListAdapter.notifyDataSetChanged();
    }

    /**
     * Serialises each checked row with toJSON and POSTs the array to the staff-roles URL suffixed
     * with "/" and projectId, using the stored credentials. An empty list still posts "[]".
     * Nothing is sent while the settings service is not initialized, and the flow continues in
     * StaffRolesSaveResponseHandler.
     */
    public void save(List<TSStaffRoleAssignment> checkedItemsList) {
        JSONArray assignmentArray = new JSONArray();
        List<TSStaffRoleAssignment> assignments = checkedItemsList;
        for (int i = 0, l = assignments.size(); i < l; i++) {
            assignmentArray.put(assignments.get(i).toJSON());
        }
        if (getAppStngSvc().initialized()) {
            showLoader();
            getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                    new StaffRolesSaveResponseHandler(this), RestRequest.REST_REQUEST_TYPE.POST, RestRelativeURL.TIMESHEET_STAFF_ROLES_TASKS.getRelativeURL()+ "/" + projectId, assignmentArray.toString(), getBaseAppStngSvc().getUsername(),
                    getBaseAppStngSvc().getPassword()));
        }

    }

    /**
     * Builds the timesheet body from status, the combined assignment array, both formatted dates,
     * an empty nonworks array and the period id, then sends it as a PUT to the timesheet URL plus
     * timesheetId.
     */
    public void saveAfter(JSONArray assignmentArray) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", this.status);
            jsonObject.put("assignments", assignmentArray);
            jsonObject.put("endDate", dateTimeFormat.format(this.endDate));
            jsonObject.put("nonworks", new JSONArray());
            jsonObject.put("startDate", dateTimeFormat.format(this.startDate));
            jsonObject.put("timesheetPeriodId", this.timesheetId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the stored flags mark a subordinate who is not the current user, the text
        // "currentuser" in the timesheet URL is replaced by the stored subordinate resource id;
        // otherwise the URL is used unchanged.
        SharedPreferences userPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", MODE_PRIVATE);
        boolean isSubordinate = userPreferences.getBoolean("isSubordinateResource", false);
        boolean isCurrentUser = userPreferences.getBoolean("currentUser", false);
        String subordinateresourceId = userPreferences.getString("subordinateResourceId", "");
        String timesheetURL = RestRelativeURL.TIMESHEET.getRelativeURL();
        String finalTimesheetUrl = timesheetURL.replace("currentuser", subordinateresourceId);
        if(isSubordinate && !isCurrentUser) {
            getRestRequestHandler().executeRequest(
                    RestRequest.newInstance(this,
                            new TimesheetSaveResponseHandler(this),
                            RestRequest.REST_REQUEST_TYPE.PUT,
                            finalTimesheetUrl + timesheetId,
                            jsonObject.toString(),
                            getBaseAppStngSvc().getUsername(),
                            getBaseAppStngSvc().getPassword()));
        } else {
            getRestRequestHandler().executeRequest(RestRequest.newInstance(this,
                    new TimesheetSaveResponseHandler(this), RestRequest.REST_REQUEST_TYPE
                            .PUT, RestRelativeURL.TIMESHEET
                            .getRelativeURL()
                            + timesheetId,
                    jsonObject.toString(), getBaseAppStngSvc().getUsername(),
                    getBaseAppStngSvc().getPassword()));
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; filtering
        // already happens in onQueryTextChange.
        return false;
    }

    /**
     * Removes every currently shown row from checkedRows, then re-adds those the adapter reports
     * as checked. Unchecking a visible row therefore drops it, while rows hidden by the filter
     * keep their state; for example, A checked under one filter stays checked while the list shows
     * only B. Before the first populateList it falls back to staffRolesList, which matches
     * drawActivity's adapter.
     */
    private void rememberChecked() {
        List<TSStaffRoleAssignment> shown = filteredAssignmentList != null ? filteredAssignmentList : staffRolesList;
        checkedRows.removeAll(shown);
        checkedRows.addAll(timesheetStaffRolesDetailsListAdapter.getCheckedItems());
    }

    /**
     * Does a final sync, then walks staffRolesList so the result keeps the original row order and
     * lists each row at most once.
     */
    private List<TSStaffRoleAssignment> allCheckedItems() {
        rememberChecked();
        List<TSStaffRoleAssignment> checked = new ArrayList<>();
        for (TSStaffRoleAssignment row : staffRolesList) {
            if (checkedRows.contains(row)) {
                checked.add(row);
            }
        }
        return checked;
    }

    /**
     * Handles the timesheet PUT. A failure dismisses the loader and shows the HTTP message; a
     * success starts the reload chain of project settings, then tasks, then finishing the screen.
     */
    class TimesheetSaveResponseHandler extends DefaultRestResponseHandler {

        public TimesheetSaveResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onFailure(RestResponse restResponse) {

            super.onFailure(restResponse);
            dismissLoader();
            new Alert(context, restResponse.getHttpResponseMessage()).showAlert();

        }

        @Override
        protected void onSuccess(RestResponse restResponse) {
            getApplicationFactory().getProjectSettingService().retrieve(new ProjectSettingRefreshHandler(this.getActivity()));
            markActivityInitialized();
        }
    }

    /**
     * Handles the staff-roles POST; on success its parsed reply becomes the first part of the
     * timesheet PUT.
     */
    class StaffRolesSaveResponseHandler extends DefaultRestResponseHandler {

        public StaffRolesSaveResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onFailure(RestResponse restResponse) {

            super.onFailure(restResponse);
            dismissLoader();
            new Alert(context, restResponse.getHttpResponseMessage()).showAlert();

        }

        @Override
        protected void onSuccess(RestResponse restResponse) {
            JSONObject jsonResponse = new JSONObject();
            JSONArray assignmentsArray = new JSONArray();
            List<TimsheetStaffrolesSave> assignments = new ArrayList<>();
            // An empty body leaves the parsed list empty, so the PUT carries only tsAssignments.
            if(restResponse.getBody().length() != 0) {
                try {
                    jsonResponse = new JSONObject(restResponse.getBody().toString());
                    assignmentsArray = jsonResponse.getJSONArray("response");
                    assignments = new ArrayList<>(assignmentsArray.length());
                    for (int i = 0; i < assignmentsArray.length(); i++) {
                        JSONObject assignmentObject = assignmentsArray.getJSONObject(i);
                        TimsheetStaffrolesSave assignment = new TimsheetStaffrolesSave(assignmentObject);
                        assignments.add(assignment);
                    }
                } catch (JSONException e) {
                    // a malformed response keeps whatever was parsed so far
                }
            }
            JSONArray assignmentArray = new JSONArray();
            // Server rows go first and the caller's timesheet assignments follow, in that order,
            // in the single array passed to saveAfter.
            List<TimsheetStaffrolesSave> timesheetStaffRoles = assignments;
            for (int i = 0, l = timesheetStaffRoles.size(); i < l; i++) {
                assignmentArray.put(timesheetStaffRoles.get(i).toJSON());
            }

            if(tsAssignments != null && tsAssignments.size()>0) {
                for (int i = 0; i < tsAssignments.size(); i++) {
                    assignmentArray.put(tsAssignments.get(i).toJSON());
                }
            }

            saveAfter(assignmentArray);

        }
    }

    /**
     * Second step of the post-save chain: once project settings are loaded, it reloads tasks.
     */
    class ProjectSettingRefreshHandler extends AbstractDataLoadHandler<Set<ProjectSetting>> {

        public ProjectSettingRefreshHandler(TeamMemberActivity teamMemberActivity) {
            super(teamMemberActivity);
        }
        @Override
        public void dataLoaded(Set<ProjectSetting> projectSettings) {
            getApplicationFactory().getTaskService().retrieve(new TaskDataRefreshHandler(this.getActivity()), false);
        }
    }

    /**
     * Last step: it closes this screen and opens ListTimesheetActivitiesActivity for the same
     * period. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of that
     * activity on the back stack.
     */
    class TaskDataRefreshHandler extends AbstractDataLoadHandler<List<BaseTask>> {

        public TaskDataRefreshHandler(TeamMemberActivity teamMemberActivity) {
            super(teamMemberActivity);
        }
        @Override
        public void dataLoaded(List<BaseTask> baseTasks) {
            markActivityInitialized();
            dismissLoader();
            finish();
            Intent intent = new Intent(context, ListTimesheetActivitiesActivity.class);
            intent.putExtra("timesheetPeriod", selectedPeriod);
            intent.putExtra("isNotificationLogin", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
