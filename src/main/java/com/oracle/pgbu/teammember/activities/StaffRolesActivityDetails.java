/*
 * Shows the assignable tasks handed over by the project screen, lets the user filter them, and
 * saves the checked ones back to the server. onCreate reads the "assignments" and "pricePerUnit"
 * extras before drawActivity builds the adapter from them. Outside demo mode, choosing the refresh
 * action posts the adapter's checked items as a JSON array through save. On success a chain of
 * handlers reloads project settings, then tasks, and finally closes this screen and opens the
 * activity list. In demo mode the same action clears the dirty flag and goes back without any
 * request.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.StaffRolesDetailsAdapter;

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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.ApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.StaffRoleAssignmentTask;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.utils.Alert;
import com.oracle.pgbu.teammember.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Listens only to its own search view. Row interaction lives in StaffRolesDetailsAdapter, which
 * also supplies the checked items passed to save.
 */
public class StaffRolesActivityDetails extends TeamMemberActivity implements SearchView.OnQueryTextListener {

    private Toolbar                             toolbar;

    // list constructs
    private TextView                            noResults;
    private TextView                            noTasksToView;
    private RecyclerView                        recyclerView;
    private StaffRolesDetailsAdapter            staffRolesDetailsListAdapter;
    /**
     * Replaced in onCreate by the list from the intent; populateList filters from it.
     */
    private ArrayList<StaffRoleAssignmentTask>  staffRolesList       = new ArrayList<>();
    private ArrayList<StaffRoleAssignmentTask>  filteredAssignmentList;
    /**
     * The price of the project row tapped on the previous screen, given to every adapter built
     * here.
     */
    private String                              pricePerUnit;

    // search bar
    private String                              searchQueryText;
    private SearchView                          searchView;
    private LinearLayout                        searchBar;
    private View                                searchBarListDivider;

    /**
     * Must run after onCreate has read the extras, because the adapter is built from
     * staffRolesList and pricePerUnit.
     */
    private void drawActivity() {

        // toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // init list adapter
        recyclerView = findViewById(R.id.rv_assignment_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        staffRolesDetailsListAdapter = new StaffRolesDetailsAdapter(this, staffRolesList, this.pricePerUnit);
        recyclerView.setAdapter(staffRolesDetailsListAdapter);

        noResults = findViewById(R.id.no_staff_roles);
        noTasksToView = findViewById(R.id.no_tasks_to_view);

        // add options to nav bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.staff_roles_title);
        this.setupSearchView();

        if(searchView != null)
            searchView.setOnQueryTextListener(this);

        // handler on nav button, on toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaffRolesActivityDetails.this.onBackPressed();
            }
        });

        // The initial empty state is decided once here from the passed list; later changes come
        // from populateList.
        if (staffRolesList.size() == 0) {
            this.noResults.setVisibility(View.VISIBLE);
            this.noResults.setText(R.string.no_results_found);
        } else {
            this.noResults.setVisibility(View.GONE);
        }

        this.noTasksToView.setVisibility(View.GONE);
    }

    /**
     * The cast gives access to the username and password sent with the save request, and throws
     * ClassCastException for any other settings implementation.
     */
    private BaseApplicationSettingService getBaseAppStngSvc() {
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    // ----------------------------------------------------------------------------

    private void setupSearchView()
    {
        // Same setup as on the project screen but with an assignable-tasks hint; the search view
        // and its close button must exist in this layout.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView              = findViewById(R.id.itemsearch);
        ImageView searchClose   = searchView.findViewById(R.id.search_close_btn);
        searchClose.setContentDescription(getText(R.string.cancel_search));
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(searchableInfo);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getText(R.string.search_assignable_tasks));
    }

    /**
     * Resets the query, hides the search bar and shows the full list again. The bar and divider
     * fields are assigned only once the search action has been chosen.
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
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_roles_activity_details);

        // An unchecked cast of the extra that the project screen stored under "assignments". If
        // the intent carries no extras, getExtras() returns null and this line throws.
        this.staffRolesList = (ArrayList<StaffRoleAssignmentTask>) getIntent().getExtras().get("assignments");
        // Both fields are set before drawActivity so the adapter receives them.
        this.pricePerUnit   = getIntent().getExtras().getString("pricePerUnit");
        this.drawActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_refresh);

        // refresh is shown only while there are unsaved changes
        menuItem.setVisible(isDirtyActivity);

        MenuItem commit = menu.findItem(R.id.action_commit);
        // make commit not visible
        commit.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:{
                searchBar                   = findViewById(R.id.search_bar);
                searchBar.setVisibility(View.VISIBLE);

                searchBarListDivider        = findViewById(R.id.search_list_divider);
                searchBarListDivider.setVisibility(View.VISIBLE);
                break;
            }

            case R.id.action_refresh:{
                // in demo mode discard the changes and go back, else save them
                if (isDemoModeLogin()) {
                    resetDirtyActivityFlag();
                    onBackPressed();
                }
                else {
                    // check if network is available first
                    if (NetworkUtils.networkAvailable()) {
                        this.showLoader();
                        // save shows the loader again itself. invalidateOptionsMenu asks for the
                        // menu to be rebuilt, so onCreateOptionsMenu re-reads isDirtyActivity.
                        save(staffRolesDetailsListAdapter.getCheckedItemsList());
                        super.invalidateOptionsMenu();
                    } else {
                        // Without a network nothing is sent, and the dirty flag is left as it was.
                        Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any non-empty text becomes the lowercased query, while empty text clears it so the full
        // list returns.
        if(!newText.isEmpty()) {
            searchQueryText = newText.toLowerCase();
        }
        else
            searchQueryText = null;

        populateList();
        return true;
    }

    /**
     * Uses the same word-by-word filter as the project list, but each word may match the activity
     * code, activity name or WBS name. Null fields are skipped rather than matched. For example,
     * "pour slab" keeps a task named "Pour Slab" even when its code and WBS name are null, because
     * both words hit the name.
     */
    public void populateList() {
        filteredAssignmentList = new ArrayList<StaffRoleAssignmentTask>();

        if (searchQueryText != null && !searchQueryText.isEmpty()) {
            searchQueryText     = searchQueryText.toLowerCase();
            String[] queryList  = searchQueryText.split("\\s+");
            int k               = 0;

            for (int i = 0; i < staffRolesList.size(); i++) {

                StaffRoleAssignmentTask mTask = staffRolesList.get(i);
                k = 0;
                for (int j = 0; j < queryList.length; j++) {
                    if ((mTask.getActivityCode() != null && mTask.getActivityCode().toLowerCase().contains(queryList[j]))
                            || (mTask.getActivityName() != null &&mTask.getActivityName().toLowerCase().contains(queryList[j]))
                            || (mTask.getWbsName() != null &&mTask.getWbsName().toLowerCase().contains(queryList[j]))) {
                        k++;
                    }
                }

                // A task is kept only when every query word matched at least one field.
                if (k == queryList.length) {
                    filteredAssignmentList.add(mTask);
                }
            }

            if(filteredAssignmentList.size() == 0){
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
            // With no query, the adapter receives staffRolesList itself.
            filteredAssignmentList = staffRolesList;
        }

        // Every new adapter gets the same pricePerUnit as the one built in drawActivity.
        staffRolesDetailsListAdapter = new StaffRolesDetailsAdapter(this, filteredAssignmentList, this.pricePerUnit);
        recyclerView.setAdapter(staffRolesDetailsListAdapter);
        staffRolesDetailsListAdapter.notifyDataSetChanged();
    }


    /**
     * Serializes each task with toJSON into one array and posts it as the request body. Nothing is
     * sent unless the settings service is initialized, and an empty list posts an empty array.
     */
    public void save(List<StaffRoleAssignmentTask> assignments) {
        JSONArray jsonArr = new JSONArray();


        for(int i = 0, size = assignments.size(); i < size; i++)
            jsonArr.put(assignments.get(i).toJSON());

        if(this.getAppStngSvc().initialized()) {
            this.showLoader();
            this.getRestRequestHandler().executeRequest(
                    RestRequest.newInstance(this, new AssignmentsSaveHandler(this),
                            RestRequest.REST_REQUEST_TYPE.POST,
                            RestRelativeURL.ASSIGN_TASKS_SAVE.getRelativeURL(),
                            jsonArr.toString(),
                            this.getBaseAppStngSvc().getUsername(),
                            this.getBaseAppStngSvc().getPassword()));
        }
    }


    /**
     * Rest Request handler for persisting assignments to server.
     */
    class AssignmentsSaveHandler extends DefaultRestResponseHandler {

        public AssignmentsSaveHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        protected void onFailure(RestResponse response) {
            // Base failure handling runs, the loader is dismissed and the HTTP response message is
            // shown; this screen stays open.
            super.onFailure(response);
            StaffRolesActivityDetails.this.dismissLoader();
            new Alert(StaffRolesActivityDetails.this.context, response.getHttpResponseMessage()).showAlert();
        }

        @Override
        protected void onSuccess(RestResponse response) {
            // Success does not dismiss the loader here. It starts a project settings reload whose
            // handler then reloads tasks, and only TaskDataRefreshHandler dismisses the loader.
            StaffRolesActivityDetails.this.getApplicationFactory().getProjectSettingService().retrieve(new ProjectSettingRefreshHandler(this.getActivity()));
            StaffRolesActivityDetails.this.markActivityInitialized();
        }
    }

    /**
     * Data load handler that opens the list of activities once tasks are refreshed.
     */
    class TaskDataRefreshHandler extends AbstractDataLoadHandler<List<BaseTask>> {

        /**
         * Constructor
         *
         * @param activity associated activity
         */
        public TaskDataRefreshHandler(TeamMemberActivity activity) {
            super(activity);
        }

        @Override
        public void dataLoaded(List<BaseTask> data) {
            StaffRolesActivityDetails.this.markActivityInitialized();
            StaffRolesActivityDetails.this.dismissLoader();
            // finish runs before the activity list is started, so this screen leaves the back
            // stack and back from that list does not return here.
            StaffRolesActivityDetails.this.finish();
            Intent myIntent = new Intent(StaffRolesActivityDetails.this.getApplicationContext(), ListActivitiesActivity.class);
            StaffRolesActivityDetails.this.startActivity(myIntent);
        }
    }

    /**
     * Second step after a save: once project settings have loaded, it asks the task service to
     * reload tasks with TaskDataRefreshHandler.
     */
    class ProjectSettingRefreshHandler extends AbstractDataLoadHandler<Set<ProjectSetting>> {

        public ProjectSettingRefreshHandler(TeamMemberActivity teamMemberActivity) {
            super(teamMemberActivity);
        }

        @Override
        public void dataLoaded(Set<ProjectSetting> data) {
            // Passing this handler's activity forward makes the final handler report back to this
            // screen.
            StaffRolesActivityDetails.this.getApplicationFactory().getTaskService().retrieve(new StaffRolesActivityDetails.TaskDataRefreshHandler(this.getActivity()), false);
        }
    }
}
