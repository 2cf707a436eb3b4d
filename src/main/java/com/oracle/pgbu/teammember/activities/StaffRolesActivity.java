/*
 * Shows a searchable list of projects fetched from the server and, when one is picked, fetches
 * that project's staff role assignment tasks and opens the details screen with them. onCreate sets
 * the layout and calls drawActivity to wire the toolbar, list and search view.
 * initializeActivityState then calls loadProjectData, whose ProjectRolesLoadHandler sends the JSON
 * body through setData into updateUI, which refills staffRolesList. Typing in the search view
 * stores a lowercase query, and populateList rebuilds the visible list from staffRolesList. A row
 * tap passes its project id and price per unit to loadProjectAssignmentData, and
 * StaffRoleAssignmentsLoadHandler starts StaffRolesActivityDetails with the parsed tasks and that
 * price as intent extras.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.ProjectsAdapter;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.ApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.ProjectData;
import com.oracle.pgbu.teammember.model.StaffRoleAssignmentTask;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.Alert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the adapter's row click listener and the search view's query listener, so row taps
 * and typed text both arrive on this instance.
 */
public class StaffRolesActivity extends TeamMemberActivity implements ProjectsAdapter.OnListItemClickListener, SearchView.OnQueryTextListener {

    private Toolbar                             toolbar;

    // list constructs
    private TextView                            noResults;
    private TextView                            noTasksToView;
    private RecyclerView                        recyclerView;
    private ProjectsAdapter staffRolesListAdapter;
    private ProjectsAdapter.OnListItemClickListener mListener;
    /**
     * Holds the full project list last received from the server. updateUI clears and refills this
     * same instance, and populateList filters from it; populateList hands this instance itself to
     * the adapter when no query is set.
     */
    private ArrayList<ProjectData>              staffRolesList = new ArrayList<>();
    private List<ProjectData> projectDataList;

    // search bar
    private String                              searchQueryText;
    private SearchView                          searchView;
    private LinearLayout                        searchBar;
    private View                                searchBarListDivider;
    /**
     * Rebuilt on every populateList call: with no query it is the same object as staffRolesList,
     * otherwise it is a new list of matches.
     */
    private ArrayList<ProjectData>              filteredProjectList;

    /**
     * Must run after setContentView because it looks views up by id. The adapter starts on the
     * still-empty staffRolesList, so the list renders before any data arrives. setupSearchView
     * runs before the listener is attached because it is what assigns searchView.
     */
    private void drawActivity() {

        // toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mListener = this;

        recyclerView = findViewById(R.id.rv_list_items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        noResults = findViewById(R.id.no_staff_roles);
        noTasksToView = findViewById(R.id.no_tasks_to_view);

        staffRolesListAdapter = new ProjectsAdapter(staffRolesList, this);
        recyclerView.setAdapter(staffRolesListAdapter);

        // Relies on setSupportActionBar above having installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.staff_roles_title);
        this.setupSearchView();

        if(searchView != null)
            searchView.setOnQueryTextListener(this);

        // handler on nav button, on toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaffRolesActivity.this.onBackPressed();
            }
        });
    }

    /**
     * The cast gives access to the stored username and password sent with each request; it throws
     * ClassCastException if the factory returns a different settings implementation.
     */
    private BaseApplicationSettingService getBaseAppStngSvc() {
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    // ----------------------------------------------------------------------------


    /**
     * executes request to fetch staff role assignments
     */
    private void loadProjectAssignmentData(Long projectId, String pricePerUnit) {
        // The loader stays up until StaffRoleAssignmentsLoadHandler dismisses it on success or
        // failure.
        this.showLoader();
        // The project id is appended directly to the relative path; for example, id 42 gives the
        // STAFF_ROLES_TASKS path followed by 42. The handler keeps the price so it can pass it on.
        this.getRestRequestHandler()
                .executeRequest(RestRequest.newInstance(this, new StaffRoleAssignmentsLoadHandler(this, projectId, pricePerUnit),
                        RestRequest.REST_REQUEST_TYPE.GET,
                        RestRelativeURL.STAFF_ROLES_TASKS.getRelativeURL() + projectId,
                        this.getBaseAppStngSvc().getUsername(),
                        this.getBaseAppStngSvc().getPassword()));
    }

    /**
     * Does nothing until the settings service reports initialized(), so no loader appears and no
     * request is made before then.
     */
    private void loadProjectData() {
        if (this.getAppStngSvc().initialized()) {
            this.showLoader();
            this.getRestRequestHandler()
                    .executeRequest(RestRequest.newInstance(this, new ProjectRolesLoadHandler(this),
                            RestRequest.REST_REQUEST_TYPE.GET,
                            RestRelativeURL.PROJECT_ROLES_DATA.getRelativeURL(),
                            this.getBaseAppStngSvc().getUsername(),
                            this.getBaseAppStngSvc().getPassword()));
        }
    }


    /**
     * Configures the search view with this activity's searchable info from the SearchManager,
     * keeps it expanded and labels its close button. It dereferences both views, so both must
     * exist in the layout.
     */
    private void setupSearchView()
    {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView              = findViewById(R.id.itemsearch);
        ImageView searchClose   = searchView.findViewById(R.id.search_close_btn);
        searchClose.setContentDescription(getText(R.string.cancel_search));
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(searchableInfo);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getText(R.string.team_member_search));
    }

    /**
     * Resets the query, hides the search bar, then shows the full list again. The bar and divider
     * fields are assigned only in the search branch of onOptionsItemSelected, so this relies on
     * that branch having run first.
     */
    public void cancelSearch(View v) {
        searchQueryText = null;
        searchView.setQuery(null, true);
        searchBar.setVisibility(View.GONE);
        searchBarListDivider.setVisibility(View.GONE);

        populateList();
    }

    protected ApplicationSettingService getAppStngSvc() {
        return this.getApplicationFactory().getApplicationSettingsService();
    }

    protected RestRequestHandler getRestRequestHandler() {
        return this.getApplicationFactory().getRestRequestHandler();
    }


    // ----------------------------------------------------------------------------


    @Override
    protected void initializeActivityState() {
        // Base initialization runs first, then the project request is issued.
        // ProjectRolesLoadHandler marks the activity initialized only on success.
        super.initializeActivityState();
        this.loadProjectData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_roles_activity);

        this.drawActivity();
    }

    /**
     * Reuses the shared refresh menu but hides its refresh and commit actions, leaving that menu's
     * other items, such as search, visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh_menu, menu);
        MenuItem item = menu.findItem(R.id.action_refresh);
        // make refresh not visible
        item.setVisible(false);
        MenuItem commit = menu.findItem(R.id.action_commit);
        // make commit not visible
        commit.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:{
                // The search bar and divider fields are first assigned here, not in drawActivity.
                searchBar           = findViewById(R.id.search_bar);
                searchBar.setVisibility(View.VISIBLE);
                searchBarListDivider= findViewById(R.id.search_list_divider);
                searchBarListDivider.setVisibility(View.VISIBLE);
                break;
            }

            default:
                break;
        }
        // Every item, including search, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // handler for cell selection
    @Override
    public void onListItemClick(View fromView, int position, long projectId, String pricePerUnit) {
        // Only the id and price reach the next request; the view and position are not used.
        loadProjectAssignmentData(projectId, pricePerUnit);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the search view's default handling, since filtering
        // already happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any non-empty text becomes the lowercased query, while empty text clears it so
        // populateList shows the full list. Text of only spaces makes every row pass the filter.
        if(!newText.isEmpty()) {
            searchQueryText = newText.toLowerCase();
        }
        else
            searchQueryText = null;

        populateList();
        return true;
    }

    /**
     * Each whitespace-separated word of the query must appear, case-insensitively, in either the
     * project name or the project code. For example, the query "bridge a7" keeps a project named
     * "North Bridge" with code "A7-01", because each word hits one field. It drops the same
     * project if its code is "B3-01".
     */
    public void populateList() {
        filteredProjectList = new ArrayList<ProjectData>();

        if (searchQueryText != null && !searchQueryText.isEmpty()) {
            searchQueryText     = searchQueryText.toLowerCase();
            String[] queryList  = searchQueryText.split("\\s+");
            int k               = 0;

            for (int i = 0; i < staffRolesList.size(); i++) {

                ProjectData mProjectData = staffRolesList.get(i);
                // k counts how many query words this project matches and is reset for each
                // project.
                k = 0;
                for (int j = 0; j < queryList.length; j++) {
                    if (mProjectData.getProjectName().toLowerCase().contains(queryList[j])
                            || mProjectData.getProjectCode().toLowerCase().contains(queryList[j])) {
                        k++;
                    }
                }
                // A project is kept only when it matches every word. A word matching both name and
                // code still counts once, because k grows at most once per word.
                if (k == queryList.length) {
                    filteredProjectList.add(mProjectData);
                }
            }

            // An empty result hides the list and shows the no-results text instead.
            if(filteredProjectList.size() == 0){
                noResults.setVisibility(View.VISIBLE);
                noResults.setText(R.string.no_results_found);
                noTasksToView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            else {
                noResults.setVisibility(View.GONE);
                noTasksToView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        else {
            noResults.setVisibility(View.GONE);
            noTasksToView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // With no active query, the full list itself is shown, not a copy.
            filteredProjectList = staffRolesList;
        }

        // A new adapter is built on each call, so the list always wraps the collection just
        // assembled.
        staffRolesListAdapter = new ProjectsAdapter(filteredProjectList, this);
        recyclerView.setAdapter(staffRolesListAdapter);
        staffRolesListAdapter.notifyDataSetChanged();
    }

    /**
     * Parses the body as a JSON array of project objects and passes them to updateUI. An empty
     * body yields an empty list, which updateUI shows as no results.
     */
    public void setData(RestResponse response) {
        List<ProjectData> projectDataList = Collections.emptyList();
        if(response.getBody().length() != 0) {
            JSONArray responseData;
            try {
                responseData = new JSONArray(response.getBody().toString());
                // Replaces the immutable Collections.emptyList so items can be added; it is sized
                // to the array length.
                projectDataList = new ArrayList<>(responseData.length());
                for (int i = 0; i < responseData.length(); i++) {
                    JSONObject responseObject = responseData.getJSONObject(i);

                    projectDataList.add(new ProjectData(responseObject));
                }
            } catch (JSONException e) {
                // show whatever was parsed before the error
                updateUI(projectDataList);
                return;
            }
        }
        updateUI(projectDataList);
    }

    /**
     * Refills staffRolesList in place and shows the full list, without reapplying any active
     * search query. The no-results text appears only when nothing arrived.
     */
    public void updateUI(List<ProjectData> projectDetails){
        staffRolesList.clear();
        staffRolesList.addAll(projectDetails);

        if(projectDetails.size() == 0){
            this.noResults.setVisibility(View.VISIBLE);
            this.noResults.setText(R.string.no_results_found);
        }
        else {
            this.noResults.setVisibility(View.GONE);
        }
        this.noTasksToView.setVisibility(View.GONE);

        staffRolesListAdapter = new ProjectsAdapter(staffRolesList, this);
        recyclerView.setAdapter(staffRolesListAdapter);
        staffRolesListAdapter.notifyDataSetChanged();
    }

    /**
     * Rest Request handler to update the view for project roles data fetched from server.
     */
    class ProjectRolesLoadHandler extends DefaultRestResponseHandler {

        public ProjectRolesLoadHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onFailure(RestResponse response) {
            // Base failure handling runs first, then the loader is dismissed and the server's
            // error message is shown; the activity is not marked initialized.
            super.onFailure(response);
            StaffRolesActivity.this.dismissLoader();
            StaffRolesActivity.this.showErrorAlert(response.getErrorMessage());
        }

        @Override
        protected void onSuccess(RestResponse response) {
            StaffRolesActivity.this.dismissLoader();
            StaffRolesActivity.this.setData(response);

            // Marked initialized only after the data has been applied.
            StaffRolesActivity.this.markActivityInitialized();
        }
    }


    /**
     * Rest Request handler for assignable tasks data; opens the details screen with them.
     */
    class StaffRoleAssignmentsLoadHandler extends DefaultRestResponseHandler {

        /**
         * Captured per request, so each response carries the price of the row that was tapped.
         */
        private Long    projectId;
        private String  pricePerUnit;

        public StaffRoleAssignmentsLoadHandler(TeamMemberActivity activity, Long projectId, String pricePerUnit) {
            super(activity);

            this.projectId = projectId;
            this.pricePerUnit = pricePerUnit;
        }

        @Override
        protected void onFailure(RestResponse response) {
            super.onFailure(response);
            StaffRolesActivity.this.dismissLoader();
            // Unlike the project list handler, this alert uses the HTTP response message.
            new Alert(StaffRolesActivity.this.context, response.getHttpResponseMessage()).showAlert();
        }

        @Override
        protected void onSuccess(RestResponse response) {
            StaffRolesActivity.this.dismissLoader();
            List<StaffRoleAssignmentTask> assignableTasks = new ArrayList<>();
            // An empty body still opens the details screen, with an empty task list.
            if(response.getBody().length() != 0) {
                try {
                    JSONArray jsonArray = new JSONArray(response.getBody().toString());

                    assignableTasks = new ArrayList<>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject assignableTaskObject = jsonArray.getJSONObject(i);
                        assignableTasks.add(new StaffRoleAssignmentTask(assignableTaskObject));
                    }
                } catch (JSONException e) {
                    // A malformed array shows a generic error and does not open the details
                    // screen, so no partial list is passed on.
                    StaffRolesActivity.this.showErrorAlert(R.string.remote_call_fatal_error_unknown_cause);
                    return;
                }
            }

            Intent myIntent = new Intent(StaffRolesActivity.this.context, StaffRolesActivityDetails.class);
            // The cast is needed because putExtra takes a Serializable here. Both paths above
            // build an ArrayList, and the details screen reads it back under the same
            // "assignments" key.
            myIntent.putExtra("assignments", (Serializable) assignableTasks);
            myIntent.putExtra("pricePerUnit", pricePerUnit);

            StaffRolesActivity.this.startActivity(myIntent);
        }
    }

}
