/*
 * Lists the projects that a timesheet's user can book staff-role time against, lets the user
 * filter them by text, and opens one project's staff-role assignments in a details screen.
 * onCreate reads the timesheet context from the launching Intent and builds the toolbar, list and
 * search box. initializeActivityState then calls loadProjectData, whose handler parses the JSON
 * array and refills the backing list through setData and updateUI. Tapping a row calls
 * loadProjectAssignmentData; its handler parses the assignments and passes them, with the stored
 * timesheet context, to TimeSheetStaffRolesDetailsActivity. Typing a search builds a filtered copy
 * of the list and a new adapter, and the backing list is left as it is.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.TimesheetProjectAdapter;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSStaffRoleAssignment;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.model.TimesheetProjectData;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.Alert;
import com.oracle.pgbu.teammember.utils.TimesheetStatusEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the row-click listener handed to each TimesheetProjectAdapter and the query
 * listener of the search box.
 */
public class TimeSheetStaffRolesActivity extends TeamMemberActivity implements TimesheetProjectAdapter.OnListItemClickListener, SearchView.OnQueryTextListener {
    /**
     * Holds every project from the last successful load. updateUI clears and refills it in place,
     * populateList filters from it, and with no query the displayed list is this same object, not
     * a copy.
     */
    private ArrayList<TimesheetProjectData> timesheetStaffRolesList = new ArrayList<TimesheetProjectData>();
    private TimesheetProjectAdapter.OnListItemClickListener mListener;
    private Toolbar toolbar;
    public static Long timesheetId;
    private Long screenTimesheetId;
    private Date startDate, endDate;
    private TimesheetStatusEnum status;
    private List<TimesheetProjectData> projectDataList;
    private RecyclerView recyclerView;
    private TimesheetProjectAdapter timesheetStaffRolesListAdapter;
    private TextView noResults, noTasksToView;
    private SearchView searchView;
    /**
     * Holds the lower-cased query text, or null when the box is empty; populateList treats null as
     * "show everything".
     */
    private String searchQueryText;
    /**
     * The list the current adapter shows: either a new filtered ArrayList or the backing list
     * itself.
     */
    private ArrayList<TimesheetProjectData> filteredProjectList;
    /**
     * These two views are looked up only when the search menu action is chosen.
     */
    private LinearLayout searchBar;
    private View searchBarListDivider;
    /**
     * Both values come from the launching Intent and are forwarded unchanged to the details
     * screen.
     */
    private TimesheetPeriod selectedPeriod;
    private List<TSAssignment> tsAssignments;

    /**
     * The cast throws ClassCastException if the factory's settings service is not a
     * BaseApplicationSettingService. The cast is needed for the username and password used on
     * every request.
     */
    private BaseApplicationSettingService getBaseAppStngSvc() {
        return (BaseApplicationSettingService) getAppStngSvc();
    }


    /**
     * Wires up the views found in the content layout, so it must run after setContentView, as
     * onCreate does.
     */
    private void drawActivity() {
        // set-up the toolbar
        toolbar = findViewById(R.id.timesheets_toolbar);
        setSupportActionBar(toolbar);

        mListener = this;

        // load the list
        recyclerView = findViewById(R.id.allStaffRolesList);
        LinearLayoutManager linearLayoutManager = new  LinearLayoutManager(TimeSheetStaffRolesActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        noResults = findViewById(R.id.txtNoResults);
        noTasksToView = findViewById(R.id.noTasksToView);

        // The first adapter is backed by the still-empty backing list. Rows appear only after
        // updateUI runs.
        timesheetStaffRolesListAdapter = new TimesheetProjectAdapter(timesheetStaffRolesList, this);
        recyclerView.setAdapter(timesheetStaffRolesListAdapter);

        // toolbar setup
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // set screen title
        getSupportActionBar().setTitle(R.string.assigned_project);

        // Must come before the listener line because it is what assigns searchView.
        setupSearchView();
        // add a listener
        if (searchView != null) searchView.setOnQueryTextListener(this);

        // The toolbar's up arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    /**
     * Requests the staff-role assignments of the tapped project and keeps the project id and price
     * per unit in the handler for use when the response arrives. Each occurrence of the text
     * currentuser in the relative URL is replaced by the stored subordinate resource id, and "/"
     * plus the project id is appended, so for project 7 the path ends in /7.
     */
    private void loadProjectAssignmentData(Long projectId, String pricePerUnit) {
        showLoader();
        final SharedPreferences prefs = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", MODE_PRIVATE);
        boolean isSubordinateResource = prefs.getBoolean("isSubordinateResource", false);
        boolean isCurrentUser = prefs.getBoolean("currentUser", false);
        String subordinateResourceId = prefs.getString("subordinateResourceId", "");
        RestRelativeURL urlToUse = RestRelativeURL.TIMESHEET_STAFF_ROLES_TASKS;
        String tsStaffRolesUrl = urlToUse.getRelativeURL().replace("currentuser", subordinateResourceId);

        // The rewritten URL is used only when the preferences mark a subordinate resource and
        // currentUser is false. Every other combination uses the unmodified relative URL.
        if (isSubordinateResource && !isCurrentUser) {
            getRestRequestHandler().executeRequest(RestRequest.newInstance(this, new StaffRoleAssignmentsResponseHandler(this, projectId, pricePerUnit), RestRequest.REST_REQUEST_TYPE.GET, tsStaffRolesUrl + "/" + projectId, getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));
        } else {
            getRestRequestHandler().executeRequest(RestRequest.newInstance(this, new StaffRoleAssignmentsResponseHandler(this, projectId, pricePerUnit), RestRequest.REST_REQUEST_TYPE.GET, urlToUse.getRelativeURL() + "/" + projectId, getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));
        }
    }

    /**
     * When the settings service is not yet initialized, this does nothing: no loader, no request,
     * and so the success handler that marks the activity initialized never runs.
     */
    private void loadProjectData() {
        if (getAppStngSvc().initialized()) {
            showLoader();
            final SharedPreferences prefs = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", MODE_PRIVATE);
            boolean isSubordinateResource = prefs.getBoolean("isSubordinateResource", false);
            boolean isCurrentUser = prefs.getBoolean("currentUser", false);
            String subordinateResourceId = prefs.getString("subordinateResourceId", "");
            RestRelativeURL urlToUse = RestRelativeURL.TIMESHEET_STAFF_ROLES_PROJECT_DATA;
            String tsStaffRolesTimesheetPeriodsUrl = urlToUse.getRelativeURL().replace("currentuser", subordinateResourceId);

            if (isSubordinateResource && !isCurrentUser) {
                getRestRequestHandler().executeRequest(RestRequest.newInstance(this, new ProjectDataResponseHandler(this), RestRequest.REST_REQUEST_TYPE.GET, tsStaffRolesTimesheetPeriodsUrl, getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));
            } else {
                getRestRequestHandler().executeRequest(RestRequest.newInstance(this, new ProjectDataResponseHandler(this), RestRequest.REST_REQUEST_TYPE.GET, urlToUse.getRelativeURL(), getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword()));

            }
        }
    }

    /**
     * The activity is marked initialized only later, from the project-data success handler, and
     * not here.
     */
    @Override
    protected void initializeActivityState() {
        super.initializeActivityState();
        loadProjectData();
    }

    /**
     * Carries the tapped row's projectId and pricePerUnit across the asynchronous request so they
     * can go into the details Intent.
     */
    class StaffRoleAssignmentsResponseHandler extends DefaultRestResponseHandler {
        private String pricePerUnit;
        private Long projectId;

        public StaffRoleAssignmentsResponseHandler(TeamMemberActivity activity, Long projectId, String pricePerUnit) {
            super(activity);
            this.projectId = projectId;
            this.pricePerUnit = pricePerUnit;
        }

        @Override
        protected void onFailure(RestResponse result) {
            // On failure the loader is dismissed and the HTTP message is shown; no navigation
            // happens.
            super.onFailure(result);
            TimeSheetStaffRolesActivity.this.dismissLoader();
            new Alert(TimeSheetStaffRolesActivity.this.context, result.getHttpResponseMessage()).showAlert();
        }


        @Override
        protected void onSuccess(RestResponse result) {
            TimeSheetStaffRolesActivity.this.dismissLoader();
            List<TSStaffRoleAssignment> assignmentList = new ArrayList<TSStaffRoleAssignment>();
            // With an empty body the details screen still opens, with an empty assignment list.
            if (result.getBody().length() != 0) {
                try {
                    // If the body is not a JSON array, this constructor throws before the next
                    // line, so assignmentList stays the empty list created above.
                    JSONArray tasksArray = new JSONArray(result.getBody().toString());
                    assignmentList = new ArrayList<>(tasksArray.length());

                    for (int i = 0; i < tasksArray.length(); i++) {
                        JSONObject assignmentArray = tasksArray.getJSONObject(i);
                        assignmentList.add(new TSStaffRoleAssignment(assignmentArray));
                    }
                } catch (JSONException e) {
                    // keep whatever was parsed before the error
                }
            }
            // The timesheet id sent here is the per-instance copy, not the static field, which
            // another instance may have overwritten.
            Intent intent = new Intent(TimeSheetStaffRolesActivity.this.context, TimeSheetStaffRolesDetailsActivity.class);
            // The cast holds because assignmentList is always an ArrayList in this method.
            intent.putExtra("assignments", (Serializable) assignmentList);
            intent.putExtra("timesheetPeriod", selectedPeriod);
            intent.putExtra("timesheetId", screenTimesheetId);
            intent.putExtra("projectId", projectId);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            intent.putExtra("status", status);
            intent.putExtra("pricePerUnit", pricePerUnit);
            // Sent exactly as received from the launching Intent, including when it was absent and
            // is null.
            intent.putExtra("tsAssignments", (Serializable) tsAssignments);
            TimeSheetStaffRolesActivity.this.startActivity(intent);
        }
    }

    /**
     * Handles the response that fills the project list.
     */
    class ProjectDataResponseHandler extends DefaultRestResponseHandler {

        public ProjectDataResponseHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onFailure(RestResponse result) {
            super.onFailure(result);
            TimeSheetStaffRolesActivity.this.dismissLoader();
            new Alert(TimeSheetStaffRolesActivity.this.context, result.getHttpResponseMessage()).showAlert();
        }


        @Override
        protected void onSuccess(RestResponse result) {
            // The order is: dismiss the loader, fill the list, then mark the activity initialized.
            // A failed load never reaches markActivityInitialized.
            TimeSheetStaffRolesActivity.this.dismissLoader();
            TimeSheetStaffRolesActivity.this.setData(result);
            TimeSheetStaffRolesActivity.this.markActivityInitialized();
        }
    }

    /**
     * Both accessors look the service up through the application factory on every call rather than
     * caching it.
     */
    protected ApplicationSettingService getAppStngSvc() {
        return getApplicationFactory().getApplicationSettingsService();

    }

    protected RestRequestHandler getRestRequestHandler() {
        return getApplicationFactory().getRestRequestHandler();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before drawActivity, because drawActivity looks up views in it.
        setContentView(R.layout.activity_timesheet_staff_roles_list);
        // Retrieve the timesheetId from the Intent
        Long timesheetId = (Long) getIntent().getSerializableExtra("timesheetId");
        // timesheetId is static, so it holds the id from the most recently created screen; the
        // intents this screen builds use its own copy.
        this.timesheetId = timesheetId;
        this.screenTimesheetId = timesheetId;
        // Status and the two dates are read through getExtras and cast. The casts fail if the
        // Intent carries other types under these keys.
        TimesheetStatusEnum status = (TimesheetStatusEnum) getIntent().getExtras().get("status");
        this.status = status;
        Date startDate = (Date) getIntent().getExtras().get("startDate");
        this.startDate = startDate;
        Date endDate = (Date) getIntent().getExtras().get("endDate");
        this.endDate = endDate;
        this.selectedPeriod = (TimesheetPeriod) getIntent().getSerializableExtra("timesheetPeriod");
        // The cast is unchecked: the element type is not verified when reading the extra.
        this.tsAssignments = (List<TSAssignment>) getIntent().getSerializableExtra("tsAssignments");
        drawActivity();
    }

    /**
     * This method is triggered on click of any item in the recyclerView.
     *
     * @param itemView      selected project view.
     * @param position      selected project's list position.
     * @param projectId     selected project's Id.
     * @param pricePerUnit  selected project's price per unit.
     */
    @Override
    public void onListItemClick(View itemView, int position, long projectId, String pricePerUnit) {
        // Only starts the request; navigation happens in
        // StaffRoleAssignmentsResponseHandler.onSuccess once the response arrives.
        loadProjectAssignmentData(projectId, pricePerUnit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Reuses the shared timesheet search menu and hides the help and expense items, which do
        // not apply here.
        inflater.inflate(R.menu.timesheetsearch, menu);
        //Hide the options that are not applicable to this screen
        menu.findItem(R.id.action_help).setVisible(false);
        menu.findItem(R.id.view_expense).setVisible(false);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search action only reveals the search bar and its divider; the result still comes
        // from the superclass.
        if (id == R.id.action_search) {
            searchBar = findViewById(R.id.timesheetsSearchView);
            searchBar.setVisibility(View.VISIBLE);

            searchBarListDivider = findViewById(R.id.searchBarListDivider);
            searchBarListDivider.setVisibility(View.VISIBLE);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method returns false as we want to update the list as soon as the query text changes.
     * So, we are handling it in 'onQueryTextChange' itself.
     *
     * @param query Query text entered in the SearchBox.
     * @return Returns false as there is no need to handle it separately.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * This method is triggered on change of query text in SearchBox. Here the list is populated.
     *
     * @param query Query text entered in the SearchBox.
     * @return Returns true as we want to populate the list.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query is stored as null, so populateList falls back to the full list.
        if (!query.isEmpty()) {
            searchQueryText = query.toLowerCase();
        } else {
            searchQueryText = null;
        }
        populateList();
        return true;
    }


    /**
     * This method is used to search and populate the search result in the list.
     */
    public void populateList() {
        // A project is kept only if every whitespace-separated token occurs, case-insensitively,
        // in its name or its code. For example, the query "alpha 12" becomes the tokens alpha and
        // 12. A project named "Alpha Site" with code "P12" matches both tokens (count 2 equals
        // length 2) and is kept. The same name with code "P3" matches only one and is dropped.
        filteredProjectList = new ArrayList<>();

        if (searchQueryText != null && !searchQueryText.isEmpty()) //true if query text is not null and not empty.
        {
            int listSize = timesheetStaffRolesList.size();
            searchQueryText.toLowerCase();
            //In case if use searches with space separated values.(To include search text for each of these values).
            String[] multiValueQuery = searchQueryText.split("\\s+");
            for (int listIndex = 0; listIndex < listSize; listIndex++) {
                TimesheetProjectData tempList = timesheetStaffRolesList.get(listIndex);
                int count = 0;
                for (int queryIndex = 0; queryIndex < multiValueQuery.length; queryIndex++) {
                    if (tempList.getProjectName().toLowerCase().contains(multiValueQuery[queryIndex]) || tempList.getProjectCode().toLowerCase().contains(multiValueQuery[queryIndex])) {
                        count = count + 1;
                    }
                }
                // The count must equal the number of tokens, so the tokens are combined with AND,
                // not OR.
                if (count == multiValueQuery.length) {
                    filteredProjectList.add(tempList);
                }
            }
            // With a query but no match, the no-project message is shown and the list is hidden;
            // noTasksToView stays hidden in both branches.
            if (filteredProjectList.size() == 0) {
                noResults.setVisibility(View.VISIBLE);
                noResults.setText(R.string.no_project_assigned);
                noTasksToView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noResults.setVisibility(View.GONE);
                noTasksToView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else //Query text is null or empty.
        {
            noResults.setVisibility(View.GONE);
            noTasksToView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // This assigns the backing list itself, so the adapter shares the same object that
            // updateUI refills.
            filteredProjectList = timesheetStaffRolesList;
        }
        // A new adapter is created on every keystroke and set on the RecyclerView, then notified.
        timesheetStaffRolesListAdapter = new TimesheetProjectAdapter(filteredProjectList, this);
        recyclerView.setAdapter(timesheetStaffRolesListAdapter);
        timesheetStaffRolesListAdapter.notifyDataSetChanged();
    }

    /**
     * Configures the search box from the layout: searchable info from SearchManager for this
     * activity's component, an accessible description on the clear button, an always-expanded box
     * and the hint text.
     */
    private void setupSearchView() {
        //Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = findViewById(R.id.timesheetsSearchBox);
        //Get the search close button image view
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        //Set the content description
        closeButton.setContentDescription(getText(R.string.cd_button_clear_search));
        // Assumes current activity is the searchable activity
        SearchableInfo data = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(data);
        //This method ensures search view will be expanded and will not collapse till user clicks on back button
        searchView.setIconifiedByDefault(false);
        //To set the hint text for the searchbox
        searchView.setQueryHint(getText(R.string.search_staff_roles));
    }

    /**
     * This method is triggered on click of 'X'/'Clear' button beside search box.
     * This will clear the searchbox text and retrieves all the list.
     *
     * @param v This corresponds to the clear button in search view.
     */
    public void cancelSearch(View v) {
        // Clears the stored query before resetting the box, then hides the bar and divider and
        // shows the full list again.
        searchQueryText = null;
        searchView.setQuery(null, true);
        searchBar.setVisibility(View.GONE);
        searchBarListDivider.setVisibility(View.GONE);
        populateList();
    }

    /**
     * Parses the project-data response into TimesheetProjectData items. An empty body, or a body
     * that is not a JSON array, leaves the empty list, and updateUI then shows the no-project
     * messages.
     */
    public void setData(RestResponse result) {
        List<TimesheetProjectData> detailList = Collections.emptyList();

        if (result.getBody().length() != 0) {
            try {
                JSONArray tasksArray = new JSONArray(result.getBody().toString());
                detailList = new ArrayList<>(tasksArray.length());

                for (int i = 0; i < tasksArray.length(); i++) {
                    JSONObject subArray = tasksArray.getJSONObject(i);
                    detailList.add(new TimesheetProjectData(subArray));
                }
            } catch (JSONException e) {
                // keep whatever was parsed before the error
            }
        }
        updateUI(detailList);
    }


    /**
     * Replaces the backing list's contents and attaches a fresh adapter on it, so after a reload
     * the full list is shown even if query text is still in the box.
     */
    public void updateUI(List<TimesheetProjectData> list) {
        timesheetStaffRolesList.clear();
        timesheetStaffRolesList.addAll(list);
        // An empty load shows both the no-project text and noTasksToView. A search with no match
        // shows only the first.
        if (timesheetStaffRolesList.size() == 0) {
            noResults.setVisibility(View.VISIBLE);
            noResults.setText(R.string.no_project_assigned);
            noTasksToView.setVisibility(View.VISIBLE);
        } else {
            noResults.setVisibility(View.GONE);
            noTasksToView.setVisibility(View.GONE);
        }
        timesheetStaffRolesListAdapter = new TimesheetProjectAdapter(timesheetStaffRolesList, this);
        recyclerView.setAdapter(timesheetStaffRolesListAdapter);
        timesheetStaffRolesListAdapter.notifyDataSetChanged();
    }
}
