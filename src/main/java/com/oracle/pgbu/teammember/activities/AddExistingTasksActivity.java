/*
 * Lets the user pick tasks that are not yet on the current timesheet and send them back to the
 * calling screen. The intent supplies the assignments already present and the timesheet id, and an
 * asynchronous load fetches every existing task. When that load finishes, the handler stores the
 * tasks in a static list and builds the view. populateList removes tasks already present, applies
 * the search filter and fills the adapter. The checked rows then become the result, and unless the
 * app is in demo mode, their project ids are posted to fetch project settings.
 */
package com.oracle.pgbu.teammember.activities;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import teammember.adapters.AssignmentListAdapter;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.AbstractDataUpdateHandler;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.TSAssignment;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TSProjectSettings;
import com.oracle.pgbu.teammember.model.TSProjectSettingsService;
import com.oracle.pgbu.teammember.model.TaskService;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class manages the Add existing Tasks to the current timesheet
 * TeamMemberActivity.
 */
public class AddExistingTasksActivity extends TeamMemberActivity implements  SearchView.OnQueryTextListener {

	/**
	 * Compared against the number of checked rows in onCreateOptionsMenu to choose the menu and
	 * title; any count above one takes the default branch.
	 */
	public static final int ZERO_TASK_SELECTED = 0;
	public static final int ONE_TASK_SELECTED = 1;

    /**
     * Replaced by the adapter's own checked list whenever the options menu is rebuilt, so the
     * adapter, not this list, holds the selection.
     */
    private List<TSAssignment> checkedItems = new LinkedList<TSAssignment>();
	/**
	 * Defaults to true, is then read from preferences or settings, and is kept across state saves
	 * through the "needGrouped" bundle key.
	 */
	private boolean needGrouped = true;
	/**
	 * Distinct project ids of the checked tasks, rebuilt each time the selection is collected.
	 */
	private Set<String> projectIds;
	private String searchQueryText;
	private SearchView searchView;
	private LinearLayout searchBar;
	private View searchBarListDivider;
	
	/**
	 * The static lists are shared by every instance and by the inner handlers; assignmentListTotal
	 * is written by the load handler, and assignmentListTobeShown is rebuilt by each populateList
	 * call.
	 */
	public static List<TSAssignment> assignmentListPresent;
	public static List<TSAssignment> selectedAssignments;
	public static List<TSAssignment> assignmentListTotal;
	public static  List<TSAssignment> assignmentListTobeShown;
	/**
	 * Lookup of the already-present assignments by assignment id, rebuilt in populateList to
	 * exclude them from the shown list.
	 */
	private HashMap<Integer, TSAssignment> map;
	public static  List<TSAssignment> viewedList;
	public static Long timesheetId ;
    private ListView listView;
    private TextView noTasksToView;
	private AssignmentListAdapter adapter;
	private TextView titleBar;
	public int firstVisibleView;
	/**
	 * Upper bound on the number of search matches shown; it falls back to 500 when the global
	 * setting cannot be read.
	 */
	protected Integer noOfSearchResults;

	public LinearLayout titleLayout;

	public List<TSAssignment> getCheckedItems() {
		return checkedItems;
	}

	public void setCheckedItems(List<TSAssignment> checkedItems) {
		this.checkedItems = checkedItems;
	}	

	@Override
	protected void ensureApplicationIsReady() {
		// Sets up state (which starts the task load) before the list view and adapter are bound.
		initializeActivity();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	protected void initializeActivityState() {
		super.initializeActivityState();

        // The lists and the timesheet id come from the launching intent; the full task list
        // arrives later through the load handler.
        assignmentListPresent = (List<TSAssignment>) intent
				.getSerializableExtra("assignmentListPresent");
		timesheetId = (Long)intent.getSerializableExtra("timesheetId");
		showLoader();
		// Asynchronous: the loader stays visible until
		// AddExistingTaskDataRefreshHandler.dataLoaded builds the view and dismisses it.
		getApplicationFactory().getTSExistingTasksService().load(new AddExistingTaskDataRefreshHandler(this));
		
		Bundle bundle = this.getCachedActivityInstanceState();
		// Without a cached instance state, the grouping flag comes from the "version.info"
		// preferences on newer servers and from the settings service on older ones; a restored
		// bundle overrides both.
		if (bundle == null) {
            if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                SharedPreferences versionInfoPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
                needGrouped = versionInfoPreferences.getBoolean("groupByProject",false);
            }else {
                BaseApplicationSettingService applicationSettingService  = getApplicationSettingsService();
                needGrouped = applicationSettingService.getGroupTasksByProject();
            }
		} else {
			this.needGrouped = bundle.getBoolean("needGrouped");
		}

		// Any exception while reading the setting, not only a missing value, leaves the search cap
		// at 500.
		try {
			TSBaseGlobalApplicationSetting setting = getTSGlobalApplicationSettingService();
			noOfSearchResults = setting.getMaxSearchResults();
		} catch(Exception ex){
			noOfSearchResults = 500;
		}
	}
		
	@Override
	protected void initializeActivityView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeActionContentDescription(
				R.string.add_project);
		titleLayout = (LinearLayout) findViewById(R.id.list_title_bar);
		titleBar = (TextView) titleLayout.findViewById(R.id.project_name);

		getOverflowMenu();
		this.setupSearchView();
		// The list is filled here only on a fresh start; on a restored state, the full load still
		// runs through the handler.
		if (this.getCachedActivityInstanceState() == null) {
			loadView();
			
		}
	}
	
	protected TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
		ApplicationFactory dataFactory = getApplicationFactory();
		return (TSBaseGlobalApplicationSetting)dataFactory.getTSGlobalApplicationSettingService();
	}	
	
	/**
	 * Clears the selection first so that invalidateOptionsMenu rebuilds the menu in its
	 * zero-selected form before the list is refilled.
	 */
	public void loadView() {
		showLoader();
		
		// clear all checked items.
		getCheckedItems().clear();
		this.invalidateOptionsMenu();		
		populateList();
	}
	
	private void setupSearchView() {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) findViewById(R.id.taskSearchView);
		// Links the search view to this activity's searchable configuration and routes each text
		// change to onQueryTextChange.
		SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(searchableInfo);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint(getText(R.string.task_list_search_hint));
		searchView.setOnQueryTextListener(this);
		searchView.setContentDescription(getText(R.string.content_description_search));
	}
	
	/**
	 * Buckets assignments by a key of project name, a dash and project id, keeping the order of
	 * arrival inside each bucket; for example, two tasks of project "Alpha" with id "P1" both land
	 * under "Alpha-P1". Two projects that share a name but differ in id get separate buckets.
	 */
	private Map<String, List<TSAssignment>> doGrouping(List<TSAssignment> assignmentList) {
		Map<String, List<TSAssignment>> groupedMap = new HashMap<String, List<TSAssignment>>();
		for(TSAssignment assignment: assignmentList) {
			List<TSAssignment> assignmentListOfProject = null;
			if(groupedMap.keySet().contains(assignment.getProjectName()+"-"+assignment.getProjectId())) {
				assignmentListOfProject = groupedMap.get(assignment.getProjectName()+"-"+assignment.getProjectId());
				assignmentListOfProject.add(assignment);
			}else {
				assignmentListOfProject = new LinkedList<TSAssignment>();
				assignmentListOfProject.add(assignment);
				groupedMap.put(assignment.getProjectName()+"-"+assignment.getProjectId(),assignmentListOfProject);
			}
		}		
		
		return groupedMap;
	}

	/**
	 * This is used to create the menu for this activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		ActionBar actionBar = getSupportActionBar();
		
		// Maps server status codes to display labels; several codes share one label, such as
		// RE_SUBMITTED and the resource manager review codes, which all show as submitted.
		HashMap<String, String> statusCodeMap = new HashMap<String, String>();
		statusCodeMap.put("NOT_STARTED",
				context.getText(R.string.timesheet_period_assignment_status_not_started).toString());
		statusCodeMap.put("ACTIVE",
				context.getText(R.string.timesheet_period_assignment_status_active).toString());
		statusCodeMap.put("RE_ACTIVE",
				context.getText(R.string.timesheet_period_assignment_status_active).toString());
		statusCodeMap.put("IN_PROGRESS",
				context.getText(R.string.timesheet_period_assignment_status_in_progress).toString());
		statusCodeMap.put("SUBMITTED",
				context.getText(R.string.timesheet_period_assignment_status_submitted).toString());
		statusCodeMap.put("RE_SUBMITTED",
				context.getText(R.string.timesheet_period_assignment_status_submitted).toString());
		statusCodeMap.put("REVIEW_RESOURCE_MANAGER",
				context.getText(R.string.timesheet_period_assignment_status_submitted).toString());
		statusCodeMap.put("RE_SUBMIT_RESOURCE_MANAGER",
				context.getText(R.string.timesheet_period_assignment_status_submitted).toString());
		statusCodeMap.put("APPROVED",
				context.getText(R.string.timesheet_period_assignment_status_approved).toString());
		statusCodeMap.put("RESOURCE_MANAGER_APPROVED",
				context.getText(R.string.timesheet_period_assignment_status_resource_manager_approved).toString());
		statusCodeMap.put("PROJECT_MANAGER_APPROVED",
				context.getText(R.string.timesheet_period_assignment_status_project_manager_approved).toString());
		statusCodeMap.put("REJECTED",
				context.getText(R.string.timesheet_period_assignment_status_rejected).toString());
		
		// Pulls the current selection from the adapter, so the title and menu reflect the rows
		// actually checked.
		if(listView != null)
			checkedItems = ((AssignmentListAdapter) listView.getAdapter()).getCheckedList();
		// With nothing checked, the add-project menu and the plain title are shown. With one or
		// more checked, the done menu is shown and the title is formatted with the count; for
		// example, three checked rows pass "3" into the tasks_in_hierarchy pattern.
		switch(checkedItems.size()){
		case ZERO_TASK_SELECTED:
		    actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(R.string.existing_tasks);
			inflater.inflate(R.menu.add_project_ab, menu);
			break;
		case ONE_TASK_SELECTED:
			actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(true);
			inflater.inflate(R.menu.add_project_done, menu);
		    actionBar.setTitle(MessageFormat.format(getText(R.string.tasks_in_hierarchy).toString(), (checkedItems.size()+"")));

			break;
		// This branch leaves the home-button flags as the earlier branches set them.
		default:
			inflater.inflate(R.menu.add_project_done, menu);
		    actionBar.setTitle(MessageFormat.format(getText(R.string.tasks_in_hierarchy).toString(), (checkedItems.size()+"")));
		    break;
		}

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if (id == android.R.id.home) {
	    	onBackPressed();
	        return true;
	    }else if (id == R.id.add_selected) {
			// get selected project id
			populateSelectedAssignmentList();
			showLoader();
			// In demo mode, no project settings are requested; the selection is still returned.
			if (!isDemoModeLogin()) {
				getTSProjectSettingsService().postProjToFetchSettings(
						timesheetId, projectIds, new ProjectSettingsUpdateHandler(this));
			}
			// The selection is returned in the same intent that launched the screen, under
			// "selectedAssignments".
			intent.putExtra("selectedAssignments", (Serializable) selectedAssignments);
			this.setResult(RESULT_OK, intent);
			finish();
		} else if (id == R.id.i_search) {
			// show search bar
			searchBar = (LinearLayout) findViewById(R.id.search_bar);
			searchBar.setVisibility(View.VISIBLE);
			searchBarListDivider = findViewById(R.id.search_bar_list_divider);
			searchBarListDivider.setVisibility(View.VISIBLE);
		} 
	    
	    return super.onOptionsItemSelected(item);
	}
	
	public void cancelSearch(View view) {
		searchQueryText = null;
		// Clearing the query with submit set makes the search view report the empty text, and an
		// empty text maps to no filter.
		searchView.setQuery(null, true);
		this.populateList();
		searchBar.setVisibility(View.GONE);
		searchBarListDivider.setVisibility(View.GONE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the present assignments and the grouping flag; initializeActivityState reads
		// needGrouped back from the cached bundle.
		outState.putSerializable("assignmentListPresent", (Serializable)assignmentListPresent);
		outState.putBoolean("needGrouped", needGrouped);
		super.onSaveInstanceState(outState);
	}
	
	protected BaseApplicationSettingService getApplicationSettingsService(){
		ApplicationFactory dataFactory = getApplicationFactory();
		return (BaseApplicationSettingService) dataFactory.getApplicationSettingsService();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// intentionally no-op
		return false;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean onQueryTextChange(String newText) {
		// Empty text resets the filter to null, so populateList shows the whole unfiltered list;
		// other text is lowercased so it matches containsTerm, which lowercases the field.
		if ( ! newText.isEmpty()) {
			searchQueryText = newText.toLowerCase();
		} else {
			searchQueryText = null;
		}
		this.populateList();
		return true;
	}
	
	@SuppressLint("DefaultLocale")
	public void populateList() {
	    // This local shadows the static field of the same name, but both point to the list set by
	    // the load handler.
	    List<TSAssignment> assignmentListTotal = AddExistingTasksActivity.assignmentListTotal;
		map = new HashMap<Integer, TSAssignment>();
		assignmentListTobeShown = new ArrayList<TSAssignment>();
		List<TSAssignment> list;
		List<TSAssignment> assignementL1 = AddExistingTasksActivity.assignmentListPresent;
		// Present assignments are keyed by assignment id. With total ids {1, 2, 3} and present ids
		// {2}, only tasks 1 and 3 are shown.
		if (assignementL1 != null) {
			for (int i = 0, len = assignementL1.size(); i < len; i++) {
				map.put(assignementL1.get(i).getAssignmentId(),
						assignmentListPresent.get(i));
			}
		}
		for (int i = 0, row = assignmentListTotal.size(); i < row; i++) {
			TSAssignment assig = assignmentListTotal.get(i);
			if (!map.containsKey(assig.getAssignmentId())) {
				assignmentListTobeShown.add(assig);
			}
		}
		try{
		 noTasksToView = (TextView) findViewById(R.id.text_noTasksTobeviewed);
		final TextView emptySearchView = (TextView) findViewById(R.id.empty_search_results);
			
        // An empty remaining list shows the no-tasks message; otherwise the list is made visible,
        // and the search branch below may change this again.
        if (assignmentListTobeShown == null || assignmentListTobeShown.size() == 0) {
			emptySearchView.setVisibility(View.GONE);
			noTasksToView.setVisibility(View.VISIBLE);
		}else{
			emptySearchView.setVisibility(View.GONE);
			noTasksToView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		
        listView.refreshDrawableState();
		
		int count = 0;
		boolean shouldAdd;
		list = new ArrayList<TSAssignment>(); 
		// Each whitespace-separated term must match at least one field: activity name, activity
		// id, project name, WBS name, project id or activity code. For "pump lab", an item whose
		// activity name holds "pump" and whose project name holds "lab" scores 2 of 2 and is kept.
		// A leading space yields an empty first term, which always matches through the activity id
		// text.
		if(searchQueryText != null && !searchQueryText.isEmpty()) {
			searchQueryText = searchQueryText.toLowerCase();
			String[] split = searchQueryText.split("\\s+");
			for(int i=0;i<AddExistingTasksActivity.assignmentListTobeShown.size();i++){
				TSAssignment temp=AddExistingTasksActivity.assignmentListTobeShown.get(i);
				count=0;
				for (String s : split) {
					if (containsTerm(temp.getActivityName(), s)
							|| String.valueOf(temp.getActivityId()).toLowerCase().contains(s)
							|| containsTerm(temp.getProjectName(), s)
							|| containsTerm(temp.getWbsName(), s) || containsTerm(temp.getProjectId(), s) || (temp.getProjectId() != null && temp.getProjectId().contains(s))
							|| containsTerm(temp.getActivityCode(), s)) {
						count++;
					}
				}
				shouldAdd = count == split.length;
				// Matches beyond noOfSearchResults are dropped, in list order.
				if(shouldAdd && list.size() < noOfSearchResults) {
					list.add(temp);
				}			
			}
			if(list.size() == 0){
				emptySearchView.setVisibility(View.VISIBLE);
				emptySearchView.setText(R.string.empty_search_results);
				noTasksToView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			} else {
				emptySearchView.setVisibility(View.GONE);
				noTasksToView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}else {
			// Without a query, the adapter receives the shown list itself, not a copy.
			list  = assignmentListTobeShown ;
		}
		
		adapter.setListData(list);
		
		adapter.notifyDataSetChanged();
	
		BaseApplicationSettingService applicationSettingService = (BaseApplicationSettingService) TeamMemberApplication
				.getAppFactory().getApplicationSettingsService();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Keeps the title bar in step with the project of the top visible row. Rows with a null
		// assignment id are treated as non-task rows, and the title is taken from the row after
		// them.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
                firstVisibleView =  firstVisibleItem;
				SharedPreferences versionInfoPreferences = TeamMemberApplication.getAppContext().getSharedPreferences("version.info", Context.MODE_PRIVATE);
				boolean displayProjId = false;

				// Same version check as for grouping: newer servers read the "displayProjectId"
				// preference, and older ones ask the settings service.
				if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
                    displayProjId = versionInfoPreferences.getBoolean("displayProjectId",false);
                }else {
                    displayProjId = applicationSettingService.displayProjectId();
                }

				TSAssignment firstVisibleTaskItem = null;
				// getItem is only called when the adapter has rows, so an empty list leaves the
				// title unchanged.
				if(adapter.getCount() != 0)
					firstVisibleTaskItem = (TSAssignment) adapter
							.getItem(firstVisibleItem);
				// When every row fits on screen and the top row is a non-task row, the title bar
				// is collapsed to zero height.
				if (visibleItemCount == totalItemCount) {
					if (firstVisibleTaskItem != null
							&& firstVisibleTaskItem.getAssignmentId() == null) {
						TSAssignment nextTaskItem = (TSAssignment) adapter
								.getItem(firstVisibleItem + 1);
						listView.setSelection(firstVisibleView);
						titleBar.setHeight(0);
					}
				} else {
					if (firstVisibleTaskItem != null
							&& (firstVisibleTaskItem.getAssignmentId() == null)) {
						TSAssignment nextTaskItem;					
							nextTaskItem = (TSAssignment) adapter
									.getItem(firstVisibleItem + 1);
							// Moves the selection past the non-task row and labels the title with
							// the next row's project, prefixed by the project code only when the
							// setting is on and the server feature is supported.
							listView.setSelection(firstVisibleItem + 1);
							if (displayProjId && getFeatureManager().supports(
									V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
								titleBar.setText(" " + nextTaskItem.getProjectCode()
										 + " - " + nextTaskItem.getProjectName());
							} else {
								titleBar.setText(" " + nextTaskItem.getProjectName());
							}
					} else if (firstVisibleTaskItem != null
							&& (firstVisibleTaskItem.getAssignmentId() != null)){
						TSAssignment nextTaskItem;
							nextTaskItem = (TSAssignment) adapter
									.getItem(firstVisibleItem);
						
							if (displayProjId && getFeatureManager().supports(
									V1520FeatureManager.V1520SupportedFeature.DISPLAY_PROJECT_ID)) {
								titleBar.setText(" " + nextTaskItem.getProjectCode()
										 + " - " + nextTaskItem.getProjectName());
							} else {
								titleBar.setText(" " + nextTaskItem.getProjectName());
							}
					}
				}
			}
		});
		// Built once per refresh from the title text at that moment, so later scroll updates do
		// not change this description.
		titleBar.setContentDescription(MessageFormat.format((String) getText(R.string.content_description_item_selected),
				getText(R.string.tblity_project), titleBar.getText().toString()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
			}
		});
		} catch (Exception e){
			// errors while refreshing the list are logged
			Log.e("AddExistingTasksActivity", "Failed to refresh the task list", e);
		}
		dismissLoader();
	}


    @SuppressLint("DefaultLocale")
    private static boolean containsTerm(String field, String term) {
    	return field != null && field.toLowerCase().contains(term);
    }

    public void populateSelectedAssignmentList() {

    	// The ids go into a set, so several tasks from one project post that project only once.
    	projectIds = new HashSet<String>();

		selectedAssignments = new ArrayList<TSAssignment>();
		viewedList = new ArrayList<TSAssignment>();
		viewedList = adapter.getListData();
		// Copies the checked tasks in their checked order.
		for(int k=0 ; k < checkedItems.size() ; k++){
			selectedAssignments.add(checkedItems.get(k));
			projectIds.add(checkedItems.get(k).getProjectId());
		}
		// For demo mode login - clear the id and attach the assignments to the current timesheet
		if(isDemoModeLogin()){
			for(TSAssignment assig : selectedAssignments){
				assig.set_ID(null);
				assig.setTimesheetPeriodId(timesheetId);
			}
		}
	}
    
    /**
     * Completion of the existing-task load: it stores the tasks for populateList and then builds
     * the view, which fills the list on a fresh start.
     */
    class AddExistingTaskDataRefreshHandler extends AbstractDataLoadHandler<List<TSAssignment>>{

		public AddExistingTaskDataRefreshHandler(
				TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		public void dataLoaded(List<TSAssignment> data) {
			AddExistingTasksActivity.assignmentListTotal = data;
			AddExistingTasksActivity.this.initializeActivityView();
			// Marks the activity ready only after the view is built with the loaded data.
			AddExistingTasksActivity.this.markActivityInitialized();
			AddExistingTasksActivity.this.dismissLoader();
		}
    	
    }
    
    /**
     * Result of posting project ids for settings: success only hides the loader, and failure goes
     * to the base handler.
     */
    class ProjectSettingsUpdateHandler extends
	AbstractDataUpdateHandler<List<TSProjectSettings>> {

		public ProjectSettingsUpdateHandler(
				TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		public void updateSucceeded(List<TSProjectSettings> data) {
			dismissLoader();
		}

		@Override
		public void updateFailed(TeamMemberAndroidException rbe) {
			super.updateFailed(rbe);
		}

	}
    
    protected TSProjectSettingsService getTSProjectSettingsService() {
		ApplicationFactory dataFactory = getApplicationFactory();
		return dataFactory.getTSProjectSettingsService();
	}
    
    @Override
	public ApplicationFactory getApplicationFactory() {
        // Every service lookup in this activity goes through this application-wide factory.
        return TeamMemberApplication.getAppFactory();
	}
    
    @Override
    protected TaskService getTaskService() {
		return getApplicationFactory().getTaskService();
    }
    
	@Override
	protected 	void initializeActivity() {
		// State comes first, so the list view and adapter are bound right after the load request
		// is sent.
		initializeActivityState();
		listView = (ListView) findViewById(R.id.listview);
		// The adapter is created only once per list view; populateList later replaces its data
		// through setListData.
		if (listView.getAdapter() == null) {
	    adapter = new AssignmentListAdapter(this,
			assignmentListTobeShown);
		listView.setAdapter(adapter);	
		}
	}

	@Override
	protected void setView() {
		this.setContentView(R.layout.act_list_afterloadering);		
	}
}
