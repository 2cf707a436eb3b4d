/*
 * Shows projects as expandable groups, loads each group's assignable tasks when it is expanded,
 * and saves the tasks the user checks, handing the saved tasks back to the caller. Initialization
 * loads project data first, and its handler builds the view, fills the map from project to task
 * list that the adapter shares, and refreshes the menu. Expanding a group stores its position in
 * currentIndex, and the task load handler captures that position so the returned list is stored
 * under the right project. The action bar title and save item follow the count of checked tasks.
 * Saving flattens the adapter's checked tasks, pairs each with its project id, and on success
 * chains a project-setting reload and a task reload while finishing with the result.
 */
package com.oracle.pgbu.teammember.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import teammember.adapters.AssignTasksExpandableAdapter;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.AbstractDataUpdateHandler;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.AssignTask;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectData;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.v1520.V1520Task;
import com.oracle.pgbu.teammember.utils.NetworkUtils;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * This Class is responsible for creating Views for TeamMember and listening
 * for events.
 */
public class AssignTasksActivity extends TeamMemberActivity {
	/**
	 * Project id of each task in addedTasks, in the same order, built just before a save.
	 */
	private List<Long> selectedProjectIdList;
	
	public static final int ZERO_TASK_SELECTED = 0;
	private List<AssignTask> assignTaskList;
	private List<ProjectData> projectDataList;
	/**
	 * Shared with the adapter by reference, so entries put here later by populateMap or updateMap
	 * show after notifyDataSetChanged without building a new adapter.
	 */
	private HashMap<ProjectData, List<AssignTask>> map = new HashMap<ProjectData,List<AssignTask>>();
	private List<AssignTask> addedTasks;
	AssignTasksExpandableAdapter adapter;
	ExpandableListView expandableList;
	private int lastExpandedGroupPosition = 0;
	/**
	 * Group position mapped to the tasks checked in that group; the menu counts it, and it is
	 * cleared whenever the view is set up.
	 */
	private HashMap<Integer, List<AssignTask>> checkedItems = new HashMap<Integer, List<AssignTask>>();
	/**
	 * Static, so it keeps the list from the last successful save across instances; it is also
	 * passed back in the result intent.
	 */
	public static List<V1520Task> selectedTasks;
	/**
	 * Position of the group whose tasks are being loaded; updateMap uses it to pick the project
	 * key.
	 */
	private int currentIndex = 0;	
	private DateFormat dateFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_assignview);
	}

	/**
	 * This method is used to ensure that the application instance is
	 * initialized before the activity is initialized.
	 */
	@Override
	protected void ensureApplicationIsReady() {
		// Application is already initialized, so simply initialize the
		// activity's state.
		initializeActivity();
	}


	/**
	 * This method is invoked when the activity needs to be initialized.
	 */
	@Override
	protected void initializeActivity() {
		initializeActivityState(); // Continue by initializing the activity state
	}

	/**
	 * This method reads the date display format and starts loading the
	 * project data.
	 */
	@Override
	protected void initializeActivityState() {
		super.initializeActivityState();
		// Read before the load starts so it is ready when populateAssignTasksList builds the
		// adapter.
		dateFormat =getBaseApplicationSettingsService().getDateDisplayFormat();
		
		showLoader();
		// Control continues in ProjectDataDataRefreshHandler.dataLoaded, which builds the view on
		// the first load.
		getApplicationFactory().getProjectDataService().load(
				new ProjectDataDataRefreshHandler(this));

	}

	/**
	 * This method prepares the toolbar and loads the view.
	 */
	@Override
	protected void initializeActivityView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tm_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeActionContentDescription(R.string.update_details);
		// Starts with no selections, so the first menu build shows the plain title with save
		// hidden.
		checkedItems.clear();
		getOverflowMenu();

		// Load data if this is a new activity and there is no state to restore
		if (getCachedActivityInstanceState() == null) {
			loadView();
		}
	}

	public void loadView() {
		// Load data & initialize the view display
		showLoader();
		// Rebuilds the action bar so its title and save item match the current selection count.
		invalidateOptionsMenu();
		populateAssignTasksList();
	}

	@SuppressLint("DefaultLocale")
	
	public void populateAssignTasksList() {	
		expandableList = (ExpandableListView) findViewById(R.id.exp_list_view);
		TextView textViewForLoadingError = (TextView) findViewById(R.id.loading_error);
		TextView textViewForNoProjectsAssigned = (TextView) findViewById(R.id.no_projects_assigned);
		// With no projects the message is shown, but the adapter is still built below over the
		// empty list.
		if (projectDataList == null || projectDataList.size() == 0) {
			textViewForLoadingError.setVisibility(View.GONE);
			textViewForNoProjectsAssigned.setVisibility(View.VISIBLE);
		} else {
			textViewForLoadingError.setVisibility(View.GONE);
			textViewForNoProjectsAssigned.setVisibility(View.GONE);
			expandableList.setVisibility(View.VISIBLE);
		}
		try {
			expandableList.refreshDrawableState();
			if (assignTaskList == null) 
				assignTaskList = new ArrayList<AssignTask>();
			
			BaseApplicationSettingService baseApplicationSettingsService = (BaseApplicationSettingService) TeamMemberApplication
					.getAppFactory().getApplicationSettingsService();
						
			SharedPreferences pref = TeamMemberApplication.getAppContext().getSharedPreferences(
					"version.info", Context.MODE_PRIVATE);
			
			boolean projectIdDisplay = false;
						
			// On these server versions the project-id flag comes from the "version.info"
			// preferences; otherwise it comes from the application settings service.
			if(ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {			
				projectIdDisplay = pref.getBoolean("displayProjectId", false);
			} else {
				projectIdDisplay  = baseApplicationSettingsService.displayProjectId();
			}

			if (projectIdDisplay) {
				// Sorts in place, and the adapter gets this same list, so group positions, and the
				// positions passed to the expand listener, follow the sorted order.
				Collections.sort(projectDataList,
						new Comparator<ProjectData>() {

							public int compareByProjectId(ProjectData object1,
									ProjectData object2) {
								return object1.getProjectId().compareTo(
										object2.getProjectId());
							}

							@Override
							public int compare(ProjectData object1,
									ProjectData object2) {
								return compareByProjectId(object1, object2);
							}

						});
			}
			expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// The load handler keeps currentIndex as it is now, so the loaded tasks land
					// under the group that requested them.
					currentIndex = groupPosition;
					showLoader();
					// The fetch is asynchronous; the AssignTasksDataRefreshHandler created here
					// captures currentIndex when it is constructed.
					getApplicationFactory().getAssignTasksService().load(
							projectDataList.get(groupPosition).getProjectId(), new AssignTasksDataRefreshHandler(AssignTasksActivity.this));
					int index = lastExpandedGroupPosition;
					adapter.notifyDataSetChanged();
					lastExpandedGroupPosition = groupPosition;
				}
			});
			// The shared map may still be empty here, because on the first load populateMap runs
			// only after the view has been initialized.
			adapter = new AssignTasksExpandableAdapter(this, projectDataList,
					map, dateFormat);
			expandableList.setAdapter(adapter);
			expandableList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} catch (Exception e) {
			expandableList.setVisibility(View.GONE);
			textViewForLoadingError.setVisibility(View.VISIBLE);
		}
		dismissLoader();
	}
	
	/**
	 * This method gets called every time when <code>invalidateOptionsMenu()</code>
	 * method is called
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 MenuInflater inflater = getMenuInflater();
		 ActionBar actionBar = getSupportActionBar();
		 // Example: checked {0: [a, b], 3: [c]} gives 3, which is formatted into the header; the
		 // activity is marked dirty and save is shown.
		 if (getCheckedItemsCount(checkedItems)!= 0) {
			 CharSequence title = getText(R.string.add_assign_header);
			 markActivity_Dirty();
			 actionBar.setTitle(java.text.MessageFormat.format(title.toString(),
					 getCheckedItemsCount(checkedItems) + ""));
		     inflater.inflate(R.menu.menu_save_tasks, menu);
		     menu.findItem(R.id.action_save).setVisible(true);
		 }
		 else {
			// With nothing checked the dirty flag is cleared, so pressing home leaves without the
			// confirmation dialog.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			resetDirtyActivityFlag();
			actionBar.setTitle(R.string.assign_btn_text);
			
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			inflater.inflate(R.menu.menu_save_tasks, menu);
			menu.findItem(R.id.action_save).setVisible(false);
		}
		 return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// Both branches return refreshRequired true; the dirty case first asks for
			// confirmation.
			if (isActivityDirty()) {
				showCancelAlert(R.string.dialog_are_you_sure,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        intent.putExtra("refreshRequired",true);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                });
			} else {
					intent.putExtra("refreshRequired",true);
					setResult(RESULT_OK, intent);
					finish();
			}
			return true;
		// This case has no return, so it also falls through to the superclass handler.
		case R.id.action_save:
			if (!isDemoModeLogin()) {
				if (NetworkUtils.networkAvailable()) {
					showLoader();
					// Task order follows the adapter's checked map, and the id list is built from
					// that result, so the two lists line up index by index.
					addedTasks = populateAddedAssignTasksList();
					selectedProjectIdList = populateProjectIdList(addedTasks);
					getApplicationFactory().getAssignTasksService().save(addedTasks,
							selectedProjectIdList, new AssignTaskSaveHandler(this));
 					super.invalidateOptionsMenu();
					} else {
						Toast.makeText(this, R.string.no_network,
								Toast.LENGTH_SHORT).show();
				}
			} else {
				// In demo mode nothing is sent; the dirty flag is reset before going back.
				resetDirtyActivityFlag();
				onBackPressed();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	// This method returns the application factory that this activity uses
	@Override
	public ApplicationFactory getApplicationFactory() {
		return TeamMemberApplication.getAppFactory();
	}

	protected BaseApplicationSettingService getApplicationSettingsService() {
		return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();
	}
	
	private BaseApplicationSettingService  getBaseApplicationSettingsService() {
		return (BaseApplicationSettingService) getApplicationFactory().getApplicationSettingsService();

	}

	protected TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
		return (TSBaseGlobalApplicationSetting) getApplicationFactory().getTSGlobalApplicationSettingService();

	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Handles the first load of projects and drives the view setup.
	 */
	class ProjectDataDataRefreshHandler extends
			AbstractDataLoadHandler<List<ProjectData>> {

		public ProjectDataDataRefreshHandler(
				TeamMemberActivity teamMemberActivity) {
			super(teamMemberActivity);
		}

		@Override
		public void dataLoaded(List<ProjectData> dataReturned) {

			projectDataList = dataReturned;
			if (projectDataList.size() == 0) {
				showErrorAlert(R.string.no_project_assigned_error_msg);
			}
			// Now that the data has been loaded, prepare the view
			if (!isActivityInitialized()) {
				initializeActivityView();
			}
			markActivityInitialized();
			// Runs after the view exists and fills the map the adapter already holds.
			populateMap(projectDataList);
			invalidateOptionsMenu();
			dismissLoader();
		}

	}

	/**
	 * Every project gets an entry holding its own task list or a new empty list, so every project
	 * key maps to a non-null list; existing entries for the same key are replaced, and null input
	 * leaves the map unchanged.
	 */
	public void populateMap(List<ProjectData> projectDataList) {
		if(projectDataList == null){
			return;
		}
		int size = projectDataList.size();
		for (int i = 0; i < size; ++i) {
			List<AssignTask> assignTaskList = projectDataList.get(i)
					.getAssignTaskList();
			if (assignTaskList != null) {
				map.put(projectDataList.get(i), assignTaskList);
			} else {
				List<AssignTask> emptyTaskList = new ArrayList<AssignTask>();
				map.put(projectDataList.get(i), emptyTaskList);
			}
		}
	}

	class AssignTasksDataRefreshHandler extends
			AbstractDataLoadHandler<List<AssignTask>> {

		/**
		 * The field initializer runs at construction and captures the group being expanded; if
		 * another group is expanded before this load returns, dataLoaded restores currentIndex to
		 * this group before updateMap.
		 */
		private final int groupIndex = currentIndex;

		public AssignTasksDataRefreshHandler(
				TeamMemberActivity teamMemberActivity) {
			super(teamMemberActivity);
		}

		@Override
		public void dataLoaded(List<AssignTask> dataReturned) {
			assignTaskList = dataReturned;
			currentIndex = groupIndex;
			if (assignTaskList.size() == 0) {
				showErrorAlert(R.string.assign_data_error_msg);
			}
			updateMap();
			// Once initialized, only the adapter is refreshed; before that the view is built
			// instead.
			if (isActivityInitialized()) {
				adapter.notifyDataSetChanged();
			}
			if (!isActivityInitialized()) {
				initializeActivityView();
			}
			markActivityInitialized();
			dismissLoader();

		}

	}


	class AssignTaskSaveHandler extends
			AbstractDataUpdateHandler<List<V1520Task>> {

		public AssignTaskSaveHandler(TeamMemberActivity teamMemberActivity) {
			super(teamMemberActivity);
		}

		@Override
		public void updateSucceeded(List<V1520Task> dataReturned) {
			// Kept statically as well as sent back in the intent below.
			selectedTasks = dataReturned;
			
			// Starts a project-setting reload whose handler then reloads tasks through
			// TaskDataRefreshHandler; these loads go on after the result is set and finish is
			// called below.
			getApplicationFactory()
					.getProjectSettingService()
					.retrieve(
							new ProjectSettingRefreshHandler(getActivity()));

			
			intent.putExtra("selectedTasks",
					(Serializable) selectedTasks);
			// False here, unlike the home path, because the saved tasks travel with the result.
			intent.putExtra("refreshRequired",false);
			setResult(RESULT_OK, intent);
			finish();
			dismissLoader();
		}

	}
	
	
	class ProjectSettingRefreshHandler extends
	AbstractDataLoadHandler<Set<ProjectSetting>> {

			public ProjectSettingRefreshHandler(TeamMemberActivity teamMemberActivity) {
			super(teamMemberActivity);
			
			}
			
			@Override
			public void dataLoaded(Set<ProjectSetting> dataReturned) {
				
			
			// Second step of the chain started after a save; the false flag is passed through to
			// the task service as it stands.
			getApplicationFactory()
					.getTaskService()
					.retrieve(
							new TaskDataRefreshHandler(getActivity()),false);
			}
	}

	class TaskDataRefreshHandler extends
	AbstractDataLoadHandler<List<BaseTask>> {

		public TaskDataRefreshHandler(TeamMemberActivity teamMemberActivity) {
			super(teamMemberActivity);
		}
		
		@Override
		public void dataLoaded(List<BaseTask> dataReturned) {
			
			// Last step of the post-save chain, which marks the activity initialized and closes
			// the loader.
			markActivityInitialized();
			dismissLoader();
		}
	}



	/**
	 * Replaces whatever list was stored for that project with the freshly loaded one.
	 */
	private void updateMap() {
		// currentIndex must be a valid position in projectDataList, as set for the load that
		// returned.
		map.put(projectDataList.get(currentIndex), assignTaskList);
	}

	/**
	 * Flattens the adapter's checked map: groups come in key-set order and tasks in list order, so
	 * {2: [x], 0: [y, z]} yields three tasks, and no selections yield an empty list.
	 */
	public List<AssignTask> populateAddedAssignTasksList() {
		HashMap<Integer, List<AssignTask>> checkedItems = adapter
				.getCheckedItems();
		List<Integer> listOfProjectPositions = new ArrayList<Integer>(checkedItems.keySet());
		List<AssignTask> addedAssignTasksList = new ArrayList<AssignTask>();
		int numberOfProjects = listOfProjectPositions.size();
		for (int i = 0; i < numberOfProjects; ++i) {
			int numberOfTasks = checkedItems.get(
					listOfProjectPositions.get(i)).size();
			for (int j = 0; j < numberOfTasks; ++j) {
				addedAssignTasksList.add(checkedItems.get(
						listOfProjectPositions.get(i)).get(j));	
			}
		}
		return addedAssignTasksList;
	}

	public HashMap<Integer, List<AssignTask>> getCheckedItems() {
		return checkedItems;
	}

	/**
	 * Replaces the map the menu counts; initializeActivityView later clears whichever map is
	 * current.
	 */
	public void setCheckedItems(
			HashMap<Integer, List<AssignTask>> checkedItems) {
		this.checkedItems = checkedItems;
	}
	
	/**
	 * One id per task with duplicates kept, so tasks from projects 7, 7 and 9 give [7, 7, 9],
	 * aligned with the input list.
	 */
	public List<Long> populateProjectIdList(List<AssignTask> assignTaskList) {
		List<Long> projectIdList = new ArrayList<Long>();	
		int size = assignTaskList.size();
		for (int i = 0; i < size; ++i) {
			projectIdList.add(assignTaskList.get(i).getProjectId());
		}
		return projectIdList;
	}
	
	/**
	 * Sums the list sizes over all groups, so every key must map to a non-null list; an empty map
	 * gives 0.
	 */
	public int getCheckedItemsCount(HashMap<Integer, List<AssignTask>> checkedItems) {
		int checkedItemsCount = 0;
		 Set<Integer> keySet = checkedItems.keySet();
         List<Integer> listOfProjects = new ArrayList<Integer>(keySet);     
         int size = listOfProjects.size();
         for (int i =0; i < size ; ++i) {
        	 checkedItemsCount += checkedItems.get(listOfProjects.get(i)).size();
         }
		return checkedItemsCount;
	}



}
