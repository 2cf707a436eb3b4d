/*
 * Runs the task filter screen: it reads locations, projects, WBS entries, primary resources, task
 * codes and the already applied selections from the launching intent, lets the user check items
 * across six tabs, and returns the choices as extras on the result intent. Each tab change, search
 * keystroke or search cancel goes through populateList, which narrows the WBS list to checked
 * projects, sorts, runs applySearchLogic to build the filtered lists and rebuilds an adapter over
 * them. The adapter holds the checked positions; getCheckedItems reads them by the adapter's own
 * ids, and sendIntent maps those positions back into the full lists on save. When the
 * APPLY_FILTERS feature is unsupported, only the activity type and the task summary counts are
 * used.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.TaskCodeAdapter;
import teammember.adapters.TaskFilterAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseTaskService;
import com.oracle.pgbu.teammember.model.BaseTaskSummaries;
import com.oracle.pgbu.teammember.model.Code;
import com.oracle.pgbu.teammember.model.FilterWBSObject;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TaskCode;
import com.oracle.pgbu.teammember.model.TaskLocation;
import com.oracle.pgbu.teammember.model.TaskSummary;
import com.oracle.pgbu.teammember.model.WbsDataModel;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the search view's query listener and as a location listener; the latest fix is kept in
 * currentLocation and is exposed through getCurrentLocation.
 */
public class TaskFilterActivity extends TeamMemberActivity implements SearchView.OnQueryTextListener, LocationListener {
	private ListView listView;
	private ExpandableListView expandableListView;
	/**
	 * Full location list from the intent; sortFilteredList sorts it by name in place, so the
	 * positions that sendIntent reads refer to the sorted order.
	 */
	private ArrayList<TaskLocation> locationList;
	/**
	 * Parallel to projectIdDetailList: position i of both lists describes the same project, and
	 * the search and sendIntent read them by a shared index.
	 */
	private ArrayList<String> projectNameDetailList;
	private ArrayList<String> projectIdDetailList;
	/**
	 * Primary resource names; on the resources tab populateList may replace this list with one
	 * narrowed to the checked or applied projects and WBS.
	 */
	private ArrayList<String> primaryResourcesList;
	/**
	 * Holds "all" when the first resource choice is picked or once a project or WBS has been
	 * checked, otherwise one resource name.
	 */
	private String selectedPrimaryResource;
	/**
	 * wbsDetailList, wbsObjectIdList and wbsProjectDetailList are parallel by position; the
	 * project entries are rewritten to "id, name" when project ids are shown.
	 */
	private ArrayList<String> wbsDetailList;
	private ArrayList<Long> wbsObjectIdList;
	private ArrayList<String> wbsProjectDetailList;
	private FilterWBSObject filterWBS;
	private LinearLayout searchBar;
	private View searchBarListDivider;
	private TextView cancel;
	private TextView noResults;
	private TextView noTasksToView;
	private SearchView searchView;
	/**
	 * Index into the distance_array resource, set from the distance dialog.
	 */
	private int selectedDistanceIndex;
	/**
	 * Tab positions as added in populateActionBarTabs: 0 locations, 1 projects, 2 WBS, 3 activity
	 * types backed by task summaries, 4 primary resources, 5 codes.
	 */
	private int selectedTab = 0;
	/**
	 * The applied lists arrive with the intent and are rebuilt from the checked positions in
	 * sendIntent before being returned.
	 */
	private List<TaskLocation> appliedLocationDetails = new ArrayList<TaskLocation>();
	private List<String> appliedProjectNameList = new ArrayList<String>();
	private List<String> appliedProjectIdList = new ArrayList<String>();
	private List<String> appliedWbsNameList = new ArrayList<String>();
	private List<Long> appliedWbsObjectIdList = new ArrayList<Long>();
	private String activityTypeString;
	private TaskFilterAdapter taskFilterAdapter;
	private String searchQueryText;
	/**
	 * Each filtered list is either a fresh list of search matches or, with no query, the very same
	 * object as its source list, so clearing one of them then clears the other too.
	 */
	private List<TaskLocation> filteredLocationList;
	private List<String> filteredProjectNameDetailList;
	private List<String> filteredProjectIdDetailList;
	private ArrayList<String> filteredPrimaryResourcesList;
	private List<Long> filteredWbsObjectIdList;
	private List<String> filteredWbsProjectNameDetailList;
	private ArrayList<String> filteredWbsNameDetailList;
	private List<String> appliedWbsProjectNameList = new ArrayList<String>();
	/**
	 * The updated WBS lists hold only the WBS of the checked projects, or every WBS when no
	 * project is checked; showSelectedProjectWbs rebuilds them.
	 */
	private ArrayList<String> updatedWbsName = new ArrayList<String>();
	private List<Long> updatedWbsObjectIdList = new ArrayList<Long>();
	private List<String> updatedWbsProjectName = new ArrayList<String>();
	/**
	 * The same narrowing as above, applied to the WBS selections that came in with the intent.
	 */
	private List<String> updatedAppliedWbsName = new ArrayList<String>();
	private List<Long> updatedAppliedWbsObjectIdList = new ArrayList<Long>();
	private List<String> updatedAppliedWbsProject = new ArrayList<String>();
	/**
	 * Snapshot of checked positions per adapter id, taken on the first populateList; onBackPressed
	 * restores it when changes are discarded.
	 */
	private Map<Integer, Set<Integer>> checkedItemMap = new HashMap<Integer, Set<Integer>>();
	private Set<Integer> checkedItemIndex;
	/**
	 * Set through updateMenu; it shows the save action and makes back ask before discarding.
	 */
	private boolean isSaveButtonEnabled = false;
	/**
	 * Filled in sendIntent only when exactly one project is applied.
	 */
	private String appliedProjectIdName = "";
	private String appliedWbsProjectName = "";
	private List<Code> projectCodesList;
	/**
	 * Maps each code name to its values; the code search and TaskCodeAdapter both read it.
	 */
	private Map<String,List<TaskCode>> taskCodeDetailsMap;
	private List<Code> filteredProjectCodesList;
	private Map<String,List<TaskCode>> filteredTaskCodeDetailsMap;
	private BaseApplicationSettingService appSettingSvc = null;
	/**
	 * Makes the restore of applied selections and the checkedItemMap snapshot happen only on the
	 * first populateList.
	 */
	private boolean defaultApplied = false;
	private List<Long> appliedTaskCodeIdList;
	private List<TaskCode> appliedTaskCodeList;
	private List<TaskSummary> taskSummarySet = new ArrayList<TaskSummary>();
	private Location currentLocation;
    private Map<String, Map<String, Boolean>> taskCodeCheckedItems;
    private TaskCodeAdapter taskCodeAdapter;
    /**
     * Caps the length of each filtered search list; it falls back to 500 when the setting cannot
     * be read.
     */
    protected Integer noOfSearchResults;
    public ArrayList<WbsDataModel> wbsIdList = new ArrayList<WbsDataModel>();
    public List<String> projectIdList = new ArrayList<>();
    /**
     * Maps a project key to its WBS entries; the resource builders below match keys against
     * project ids or names without regard to case.
     */
    HashMap<String, ArrayList<WbsDataModel>> projectWbsMap = new HashMap<>();
    /**
     * Maps a WBS object id, as text, to the resource names on that WBS.
     */
    HashMap<String, ArrayList<String>> wbsResourceMap = new HashMap<String, ArrayList<String>>();
    /**
     * isSelectedAllProjects and isSelectedAllWBS are set to true by the list builders below when
     * no project or no WBS is checked.
     */
    private boolean isSelectedAllProjects = false;
    private boolean isSelectedAllWBS = false;
    List<WbsDataModel> finalWbsList = new ArrayList<WbsDataModel>();
    private boolean  isFilterSupport;
    /**
     * Record that the project or WBS tab was shown since the resources tab last built its list,
     * which picks the resource builder used there.
     */
    private boolean isFromTab1 = false;
    private boolean isFromTab2 = false;
    private boolean isSelectedAllWBSSave = false;
    /**
     * Set to true by setCheckedProjectOrWbs once a project or WBS is checked; nothing in this
     * class sets it back to false.
     */
    public boolean isCheckedProjectOrWbs = false;
    

    /**
     * Builds the filtered list for the current tab from searchQueryText, which onQueryTextChange
     * stores already lowercased. The query splits on whitespace and an item matches only when
     * every token is a substring of at least one of its fields. For example "new york" gives two
     * tokens; a location named "New York" matches both and is kept, while one in "New Zealand"
     * matches only "new" and is dropped. Matches are added in source order until noOfSearchResults
     * is reached. Tab 3 has no branch here.
     */
    private void applySearchLogic() {
		noResults.setVisibility(View.GONE);
		if (selectedTab == 0) {
			filteredLocationList = new ArrayList<TaskLocation>();
			if (searchQueryText!=null && !searchQueryText.isEmpty()) {
                searchQueryText.toLowerCase();
                // A query with leading whitespace yields an empty first token, and contains("") is
                // true for every field.
                String[] searchComponents = searchQueryText.split("\\s+");

                for (int i = 0; i < locationList.size(); i++) {
                    TaskLocation tLoc = locationList.get(i);
                    int noOfMatchTokens = 0;
                    for (int n = 0; n < searchComponents.length; n++) {
                        String loc = searchComponents[n];
                       if (tLoc.getState().toLowerCase().contains(loc) || tLoc.getName().toLowerCase().contains(loc) || tLoc.getCountry().toLowerCase().contains(loc)) {  
                            noOfMatchTokens++;
                        }
                    }

                    //If all individual tokens from search values are matched, add it to list.
                    if (noOfMatchTokens == searchComponents.length) {
                        // Once the cap is reached, later matches are skipped but the loop still
                        // runs to the end.
                        if ((filteredLocationList.size() < noOfSearchResults)) {
                        filteredLocationList.add(tLoc);
						}
                    }
                }
            } else {
				// With no query the full list is shown as is, with no cap applied.
				filteredLocationList = locationList;
			}
		}

		else if (selectedTab == 1) {
			filteredProjectNameDetailList = new ArrayList<String>();
			filteredProjectIdDetailList = new ArrayList<String>();
			if (searchQueryText!=null && !searchQueryText.isEmpty()) {
			    searchQueryText.toLowerCase();
                String[] searchComponenets = searchQueryText.split("\\s+");
                // Name and id are read at the same index, so a project matches when each token is
                // found in either its name or its id.
                for (int i = 0; i < projectIdDetailList.size(); i++) {
                    String pName = projectNameDetailList.get(i);
                    String pId = projectIdDetailList.get(i);
                    int noOfMatchTokens = 0;
                    for (int n = 0; n < searchComponenets.length; n++) {
                        String searchTerm = searchComponenets[n];
                        if (pName.toLowerCase().contains(searchTerm) || pId.toLowerCase().contains(searchTerm)) {
                            noOfMatchTokens++;
                        }
                    }
                    if (noOfMatchTokens == searchComponenets.length) {
                        if ((filteredProjectNameDetailList.size() < noOfSearchResults)) {
							filteredProjectNameDetailList.add(pName);
							filteredProjectIdDetailList.add(pId);
						}
                    }
                }
            } else {
				filteredProjectNameDetailList = projectNameDetailList;
				filteredProjectIdDetailList = projectIdDetailList;
			}
		} else if (selectedTab == 2) {
			filteredWbsNameDetailList = new ArrayList<String>();
			filteredWbsObjectIdList = new ArrayList<Long>();
			filteredWbsProjectNameDetailList = new ArrayList<String>();
			if (searchQueryText!=null && !searchQueryText.isEmpty()) {
			    searchQueryText.toLowerCase();
                String[] searchComponenets = searchQueryText.split("\\s+");
                // The search runs over the WBS already narrowed to the checked projects, so WBS of
                // unchecked projects never appear in the results.
                for (int i = 0; i < updatedWbsName.size(); i++) {
                    String wbsName = updatedWbsName.get(i);
                    Long wbsObjectId = updatedWbsObjectIdList.get(i);
                    String wbsProjectName = updatedWbsProjectName.get(i);
                    int noOfMatchTokens = 0;
                    for (int n = 0; n < searchComponenets.length; n++) {
                        String searchTerm = searchComponenets[n];
                        if (wbsName.toLowerCase().contains(searchTerm) || wbsProjectName.toLowerCase().contains(searchTerm)) {
                            noOfMatchTokens++;
                        }
                    }
                    if (noOfMatchTokens == searchComponenets.length) {
                        if ((filteredWbsNameDetailList.size() < noOfSearchResults)) {
							filteredWbsNameDetailList.add(wbsName);
							filteredWbsObjectIdList.add(wbsObjectId);
							filteredWbsProjectNameDetailList.add(wbsProjectName);
                        }
                    }
                }
            } else {
				filteredWbsNameDetailList = updatedWbsName;
				filteredWbsObjectIdList = updatedWbsObjectIdList;
				filteredWbsProjectNameDetailList = updatedWbsProjectName;
			}
		} else if (selectedTab == 4) {
			filteredPrimaryResourcesList = new ArrayList<String>();
			if (searchQueryText!=null && !searchQueryText.isEmpty()) {
			    searchQueryText.toLowerCase();
                String[] searchComponenets = searchQueryText.split("\\s+");
                // Resources match on their name alone.
                for (int i = 0; i < primaryResourcesList.size(); i++) {
                    String pName = primaryResourcesList.get(i);
                    int noOfMatchTokens = 0;
                    for (int n = 0; n < searchComponenets.length; n++) {
                        String searchTerm = searchComponenets[n];
                        if (pName.toLowerCase().contains(searchTerm)) {
                            noOfMatchTokens++;
                        }
                    }
                    if (noOfMatchTokens == searchComponenets.length) {
                        if ((filteredPrimaryResourcesList.size() < noOfSearchResults)) {
							filteredPrimaryResourcesList.add(pName);
						}
                    }
                }
            } else {
				filteredPrimaryResourcesList = primaryResourcesList;
			}
		}

		else if (selectedTab == 5) {
			filteredProjectCodesList = new ArrayList<Code>();
			filteredTaskCodeDetailsMap = new HashMap<String,List<TaskCode>>();
			if (searchQueryText!=null && !searchQueryText.isEmpty()) {
                searchQueryText.toLowerCase();
                String[] searchComponenets = searchQueryText.split("\\s+");
                // tcMap holds the lowercased code name mapped to null plus each lowercased value
                // mapped to its TaskCode, so one pass tests names and values together. Values
                // whose lowercased text is equal keep only the last one.
                Set<String> keys = taskCodeDetailsMap.keySet();
                for (String name : keys) {
                    List<TaskCode> tcList = taskCodeDetailsMap.get(name);
                    Map<String,TaskCode> tcMap = new HashMap<String, TaskCode>();
                    tcMap.put(name.toLowerCase(), null);
                    for (TaskCode tc : tcList) {
                        tcMap.put(tc.getCodeVal().toLowerCase(), tc);
                    }
                    // The token count is reset for each key, so a key is taken when it alone holds
                    // every token, and each matching value is added under the code's name.
                    Set<String> keyIPSet = tcMap.keySet();
                    for (String strVal : keyIPSet) {
                        int noOfMatchTokens = 0;
                        for (int n = 0; n < searchComponenets.length; n++) {
                        String searchTerm = searchComponenets[n];
                        if (strVal.contains(searchTerm)) {
                            noOfMatchTokens++;
                        }
                    }
                    if (noOfMatchTokens == searchComponenets.length) {
                        // This cap counts codes, not values, since it checks the size of the map.
                        if ((filteredTaskCodeDetailsMap.size() < noOfSearchResults)) {
	                        if (filteredTaskCodeDetailsMap.containsKey(name)) {
                            List<TaskCode> filteredList = filteredTaskCodeDetailsMap.get(name);
	                            // A value match appends to the code's list when the code is
	                            // already present.
	                            if (tcMap.get(strVal) != null) {
	                            filteredList.add(tcMap.get(strVal));
	                            filteredTaskCodeDetailsMap.put(name, filteredList);
                        	}
                        	else {
                            // A name match replaces any partial list with all values of the code
                            // and stops testing this code. For example, with code "Phase" holding
                            // "Design" and "Build", the query "des" keeps only Design while "pha"
                            // keeps both.
                            filteredTaskCodeDetailsMap.put(name, taskCodeDetailsMap.get(name));
                            break;
                        	}
                    	}
                    	else {
                        List<TaskCode> codeList = new ArrayList<TaskCode>();
                        // Only the code name maps to null, so a non-null entry means a code value
                        // matched and starts the code's list.
                        if (tcMap.get(strVal) != null) {
	                        codeList.add(tcMap.get(strVal));
	                        filteredTaskCodeDetailsMap.put(name, codeList);
                    	}
                        else {
                            filteredTaskCodeDetailsMap.put(name, taskCodeDetailsMap.get(name));
                            break;
                        }
                    	}
                    	}
                	}
                }
            }
            // Rebuilds the code headers from projectCodesList so that only codes with a match
            // remain, in the map's key order.
            for(String strname : filteredTaskCodeDetailsMap.keySet()){
					for (Code code : projectCodesList) {
						if (code.getName().equals(strname)) {
							filteredProjectCodesList.add(code);
							break;
						}
					}
				}
			} else {
				filteredTaskCodeDetailsMap = taskCodeDetailsMap;
				filteredProjectCodesList = projectCodesList;
		}
		}
		
		// The tab 4 case is left out here, so an empty resource search still leaves the list
		// visible.
		if ((selectedTab == 0 && filteredLocationList.size() == 0)||(selectedTab == 1 && (filteredProjectNameDetailList.size() == 0||filteredProjectIdDetailList.size() == 0))|| (selectedTab == 2 && (filteredWbsNameDetailList.size() == 0||filteredWbsProjectNameDetailList.size() == 0))|| (selectedTab == 5 && filteredTaskCodeDetailsMap.size() == 0)) {
			noResults.setVisibility(View.VISIBLE);
			noResults.setText(R.string.noSearchResults);
			noTasksToView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			noResults.setVisibility(View.GONE);
			noTasksToView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads checked positions from whichever TaskFilterAdapter was last set on listView, using the
	 * adapter's ids: sendIntent reads 0 for locations, 2 for projects and 4 for WBS, and
	 * showSelectedProjectWbs reads 5 for applied WBS. On the codes tab the adapter is still the
	 * one from the last list tab.
	 */
	private Set<Integer> getCheckedItems(int tabId) {
		Set<Integer> itemIds = ((TaskFilterAdapter) listView.getAdapter())
				.getCheckedItems(tabId);
		return itemIds;
	}

	private TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
		return (TSBaseGlobalApplicationSetting) getApplicationFactory()
				.getTSGlobalApplicationSettingService();
		
	}

	private void initializeSearchView() {
		listView = (ListView) findViewById(R.id.filter_listView);
		expandableListView = (ExpandableListView) findViewById(R.id.filter_expandable_listView);
		noResults = (TextView) findViewById(R.id.noResults);
		noTasksToView = (TextView) findViewById(R.id.noTasksToView);
		searchBar = (LinearLayout) findViewById(R.id.search_view);
		searchView = (SearchView) findViewById(R.id.filter_searchview);
		searchBarListDivider = findViewById(R.id.filter_list_divider);
		cancel = (TextView) findViewById(R.id.cancel);
	}

	/**
	 * Adds the six tabs in the order that selectedTab positions rely on, starts location updates
	 * when permission is already held, and wires tab changes to rebuild the list.
	 */
	private void populateActionBarTabs() {
		final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.addTab(tabLayout.newTab()
				.setIcon(R.drawable.ic_location_filter)
				.setText(R.string.location));
		tabLayout.addTab(tabLayout.newTab()
				.setIcon(R.drawable.ic_project_filter)
				.setText(R.string.project));
		tabLayout.addTab(tabLayout.newTab()
				.setIcon(R.drawable.ic_task_filter).setText(R.string.task));
		tabLayout.addTab(tabLayout.newTab()
				.setIcon(R.drawable.ic_extend)
				.setText(R.string.resource));
		tabLayout.addTab(tabLayout.newTab()
				.setIcon(R.drawable.ic_resource_filter)
				.setText(R.string.activity));
		tabLayout.addTab(tabLayout.newTab()
				.setIcon(R.drawable.ic_codes_filter)
				.setText(R.string.codes));

		tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(
				R.color.white_percent80_opacity));
		LocationManager locationManager;
		
		// Check for location permissions; without them they are requested and no updates are asked for.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && 
			(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION	) != PackageManager.PERMISSION_GRANTED)) {
			// Request code 0 is what onRequestPermissionsResult checks before reloading the
			// location tab.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},0);
        } else {
			  locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			  // Passing false lets getBestProvider return a provider even when it is disabled.
			  final String le = locationManager.getBestProvider(new Criteria(), false);
			  // The last known fix seeds currentLocation at once instead of waiting for the first
			  // update.
			  Location location = locationManager.getLastKnownLocation(le);
			  if(location!=null){
			      onLocationChanged(location); 
			  }	
			  // Updates come at most every 20000 ms with no minimum distance; onDestroy removes
			  // them.
			  locationManager.requestLocationUpdates(le, 20000, 0, this);          
        }
		// The first tab is selected before this runs, so selecting it again is only a reselect,
		// and the listener's onTabReselected does nothing; populateList is therefore called
		// directly after the short delay.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				tabLayout.getTabAt(selectedTab).select();
				if (tabLayout.getTabAt(selectedTab).isSelected())
					populateList();
			}
		}, 100); 
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Re-runs onCreateOptionsMenu so the search action is hidden or shown for the new
				// tab.
				invalidateOptionsMenu();
				// The query is cleared before selectedTab changes, so text typed on one tab never
				// filters the next one.
				searchQueryText = null;
				searchView.setQuery(null, true);
				selectedTab = tab.getPosition();
				int typeId = getHintText(selectedTab);
				searchView.setQueryHint(getText(typeId));
				populateList();

			}
			@Override
            public void onTabUnselected(TabLayout.Tab tab) {
				searchView.setQuery(null, true);
			}
		});
	}
	
	public ListView getListView() {
		return listView;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		setCurrentLocation(location);
	} 
	
	@Override
	public void onProviderDisabled(String provider){
	}
	
	@Override
	public void onProviderEnabled(String provider){
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	/**
	 * Rebuilds the current tab: it sets empty-state views, narrows WBS, sorts, runs the search,
	 * builds an adapter, restores applied selections on the first call, attaches the adapter and
	 * sets the click handler. It does nothing when filtering is unsupported.
	 */
	private void populateList() {
		if(isFilterSupport){
			listView.refreshDrawableState();
			// Shows the empty message when the tab's source list is empty, before any search is
			// applied.
			if ((selectedTab == 0 && locationList.size() == 0)||(selectedTab == 1 && projectNameDetailList.size() == 0)||( selectedTab == 2 && updatedWbsName.size() == 0)||(selectedTab == 4 && primaryResourcesList.size() == 0)) {
			    noResults.setVisibility(View. GONE);
			    noTasksToView.setVisibility(View.VISIBLE);
		    } else {
				noResults.setVisibility(View.GONE);
				noTasksToView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
		    }
			// The WBS list must be narrowed before applySearchLogic, which reads updatedWbsName.
			if(selectedTab == 2){
				showSelectedProjectWbs(false,false);
			}
			sortFilteredList();
			applySearchLogic();
			if (selectedTab == 0) {
				// While the search bar is open, shown by cancel being visible, the adapter is
				// given the full list instead of the applied selections.
				if(!cancel.isShown()){
					taskFilterAdapter = new TaskFilterAdapter(this, selectedTab,filteredLocationList,appliedLocationDetails);
				}else{
					taskFilterAdapter = new TaskFilterAdapter(this, selectedTab,filteredLocationList,locationList);
				}
				
			} else if (selectedTab == 1) {
				isFromTab1 = true;
				if(!cancel.isShown()){
					taskFilterAdapter = new TaskFilterAdapter(this, selectedTab,filteredProjectNameDetailList,filteredProjectIdDetailList,appliedProjectNameList,appliedProjectIdList);
				}else{
					taskFilterAdapter = new TaskFilterAdapter(this, selectedTab,filteredProjectNameDetailList,filteredProjectIdDetailList,projectNameDetailList);
				}
			} else if (selectedTab == 2) {
				isFromTab2 = true;
				if(!cancel.isShown()){
					taskFilterAdapter = new TaskFilterAdapter(this, selectedTab,filteredWbsNameDetailList,filteredWbsProjectNameDetailList,updatedAppliedWbsName,updatedAppliedWbsProject,filteredWbsObjectIdList,appliedWbsObjectIdList,filterWBS);
				}else{
					taskFilterAdapter = new TaskFilterAdapter(this, selectedTab,filteredWbsNameDetailList,filteredWbsProjectNameDetailList,updatedWbsName,filteredWbsObjectIdList,filterWBS);
				}
			}
			else if (selectedTab == 4) {
				ArrayList<String> modifiedWBSStringList = new ArrayList<String>();
			// When neither the project tab nor the WBS tab was shown since the last resource
			// build, resources come from the applied and checked selections through
			// getModifiedSavedResourceList; otherwise they come from the checked WBS.
			if((!isFromTab1)&&(!isFromTab2)){
				ArrayList<String> allSavedResource = getModifiedSavedResourceList();
				if(allSavedResource!=null&&allSavedResource.size()>0){
					Collections.sort(allSavedResource);
					primaryResourcesList.clear();
	                // After these assignments both names refer to the same sorted list, and the
	                // next applySearchLogic builds a filtered copy when there is a query.
	                primaryResourcesList = allSavedResource;
					filteredPrimaryResourcesList.clear();
					filteredPrimaryResourcesList = allSavedResource;
					applySearchLogic();
					noResults.setVisibility(View.GONE);
				}else if(allSavedResource!=null&&allSavedResource.size() == 0){
					// An empty result clears the list and shows the message when projects and WBS
					// are both selected, checked or applied, when isCheckedProjectOrWbs is set, or
					// when projects are checked with no WBS checked.
					if((getCheckedItems(2).size() > 0 || appliedProjectNameList.size() > 0) && (getCheckedItems(4).size() > 0 || appliedWbsNameList.size() > 0)){
						primaryResourcesList.clear();
						filteredPrimaryResourcesList.clear();
						noResults.setVisibility(View.VISIBLE);
						noResults.setText(R.string.noSearchResults);
					}
					else{
					if(isCheckedProjectOrWbs){
						primaryResourcesList.clear();
						filteredPrimaryResourcesList.clear();
						noResults.setVisibility(View.VISIBLE);
						noResults.setText(R.string.noSearchResults);
					}else if(getCheckedItems(2).size() > 0 && getCheckedItems(4).size() == 0){
						primaryResourcesList.clear();
						filteredPrimaryResourcesList.clear();
						noResults.setVisibility(View.VISIBLE);
						noResults.setText(R.string.noSearchResults);
					}
					}
				}
			}
				
			else{
				// getModifiedWbsResourceListData sets isSelectedAllWBS, which chooses between the
				// two branches below; both install the same sorted list.
				modifiedWBSStringList = getModifiedWbsResourceListData();
				if((!isSelectedAllWBS) && (modifiedWBSStringList != null && modifiedWBSStringList.size() > 0)){
					Collections.sort(modifiedWBSStringList);
          			primaryResourcesList.clear();
          			primaryResourcesList = modifiedWBSStringList ;
					filteredPrimaryResourcesList.clear();
			      filteredPrimaryResourcesList = modifiedWBSStringList;
			      noResults.setVisibility(View. GONE);
				}
				else if((!isSelectedAllProjects) && (modifiedWBSStringList != null && modifiedWBSStringList.size() > 0)){
					Collections.sort(modifiedWBSStringList);
          			primaryResourcesList.clear();
          			primaryResourcesList = modifiedWBSStringList ;
					filteredPrimaryResourcesList.clear();
			      filteredPrimaryResourcesList = modifiedWBSStringList ;
			      noResults.setVisibility(View. GONE);
				}
			
			else if(modifiedWBSStringList != null && modifiedWBSStringList.size() == 0){
				if((getCheckedItems(2).size() > 0 || appliedProjectNameList.size() > 0) && (getCheckedItems(4).size() > 0 || appliedWbsNameList.size() > 0)){
					primaryResourcesList.clear();
					// After this, both names refer to the filtered list, which was not cleared on
					// this path.
					primaryResourcesList = filteredPrimaryResourcesList;
					noResults.setVisibility(View. VISIBLE);
					noResults.setText(R.string.noSearchResults);
				}
				else{
				if(isCheckedProjectOrWbs){
					primaryResourcesList.clear();
					filteredPrimaryResourcesList.clear();
					noResults.setVisibility(View.VISIBLE);
					noResults.setText(R.string.noSearchResults);
				}else if(getCheckedItems(2).size() > 0 && getCheckedItems(4).size() == 0){
					primaryResourcesList.clear();
					filteredPrimaryResourcesList.clear();
					noResults.setVisibility(View.VISIBLE);
					noResults.setText(R.string.noSearchResults);
				}
			}
				}
				// Both flags are reset so the next resource build uses the saved selections unless
				// a project or WBS tab is shown again.
				isFromTab1 = false;
				isFromTab2 = false;
			}
				taskFilterAdapter = new TaskFilterAdapter(selectedPrimaryResource,this, selectedTab, primaryResourcesList, filteredPrimaryResourcesList,isCheckedProjectOrWbs);
			} else if (selectedTab == 5) {
				if(filteredTaskCodeDetailsMap.size() == 0){
					noResults.setVisibility(View.VISIBLE);
				    noResults.setText(R.string.noSearchResults); 
					noTasksToView.setVisibility(View.GONE);  
					listView.setVisibility(View.GONE);
					expandableListView.setVisibility(View.GONE);
				}
				else{
				listView.setVisibility(View.GONE);
				expandableListView.setVisibility(View.VISIBLE);
				// The first code adapter takes the applied codes from the intent; later rebuilds,
				// one for each search keystroke, first read the current adapter's applied ids and
				// codes so checks survive.
				if (taskCodeAdapter == null&&!cancel.isShown()) {
								taskCodeAdapter = new TaskCodeAdapter(TaskFilterActivity.this, filteredProjectCodesList, filteredTaskCodeDetailsMap, taskCodeCheckedItems,appliedTaskCodeIdList,appliedTaskCodeList);
							} else {
								if (taskCodeAdapter != null) {
									appliedTaskCodeIdList = taskCodeAdapter.getAppliedTaskCodeIds();
									appliedTaskCodeList = taskCodeAdapter.getAppliedTaskCodes();
								}
								taskCodeAdapter = new TaskCodeAdapter(TaskFilterActivity.this, filteredProjectCodesList,
										filteredTaskCodeDetailsMap, taskCodeCheckedItems,appliedTaskCodeIdList,appliedTaskCodeList, projectCodesList, taskCodeDetailsMap);
							}
				}
			}else{
				if (searchBar != null && searchBar.getVisibility() == View.VISIBLE) {
					searchBar.setVisibility(View.GONE);
				}
				// Tab 3 has no search, so the bar is hidden and the adapter lists task summaries
				// with the current activity type.
				taskFilterAdapter = new TaskFilterAdapter(this, selectedTab,taskSummarySet,activityTypeString);
			}
			if (!defaultApplied) {
			taskFilterAdapter.restoreAppliedCheckedItems(appliedLocationDetails,appliedProjectNameList,appliedWbsNameList);
			for (int i=0;i<6;i++){// only the location, project and WBS selections are remembered
				if (i == 0||i == 2||i==4){
					checkedItemIndex = new HashSet<Integer>();
							// With exactly one applied location, its position is found by object
							// id in the sorted locationList; for example, a match at the fourth
							// entry leaves k at 4 and stores position 3.
							if (i == 0 && appliedLocationDetails.size() == 1) {
								int k = 0;
								for (TaskLocation taskLoca : locationList) {
									k++;
									if (appliedLocationDetails.get(0).getLocationObjectId()
											.equals(taskLoca.getLocationObjectId())) {
										checkedItemIndex.add(k - 1);
										break;
									}
								}
							} else {
								Set<Integer> ckdItemIndex = taskFilterAdapter.getCheckedItems(i);
							for (int checkedItemIndex : ckdItemIndex) {
								this.checkedItemIndex.add(checkedItemIndex);
							}
						}
						checkedItemMap.put(i, checkedItemIndex);
				}
				}
				// The snapshot lets onBackPressed put these checks back if the user discards
				// changes.
				taskFilterAdapter.setLocationCheckedFromMap(checkedItemMap);
			defaultApplied = true;
			}
			// The diffUserForFilter preference clears all checks once when there are no applied
			// locations, then is reset so it does not clear them again.
			if(getUserAccessRelatedPreferences().getBoolean("diffUserForFilter", false)
					&& (appliedLocationDetails.size() == 0) ){
				taskFilterAdapter.clearAllCheckedItems();
				SharedPreferences.Editor editor = getUserAccessRelatedPreferences().edit();
				editor.putBoolean("diffUserForFilter",false);
				editor.apply();
			}
			if(selectedTab ==5){
				if(taskCodeDetailsMap.size()> 0){
					expandableListView.setAdapter(taskCodeAdapter);
				for (int i = 0; i < taskCodeAdapter.getGroupCount(); i++) {
								// Expands every group from index 1 on; group 0 stays collapsed.
								if ((appliedTaskCodeIdList.size() >= 0 && i > 1)||(appliedTaskCodeIdList.size() >= 0 && i == 1)) {
									expandableListView.expandGroup(i);
								}
				}
				listView.setVisibility(View.GONE);
				}
			}else{
				listView.setAdapter(taskFilterAdapter);
				expandableListView.setVisibility(View.GONE);
				// The search-mode adapter syncs its checked states, the normal one updates them.
				if (cancel.isShown()) {
					taskFilterAdapter.syncCheckedStates();
				}
				else{
					taskFilterAdapter.updateCheckedStates();
			}
			}
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);		
			final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
			// The GPS state is read once per rebuild and captured by the click handler, so it
			// reflects the moment the list was built.
			final boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					if (selectedTab == 0) {
						// On the location tab, row 1 opens the distance chooser when GPS is on, or
						// the settings prompt when it is off.
						if (position == 1) {
							if(gpsEnabled) {
								showDistanceSelectionDialog();
							}else{
								showSettingsAlert();
							}
						}
					}
				}
			});
	}
	}

	/**
	 * Turns the adapter's checked positions into the applied lists, puts every filter on the
	 * result intent with RESULT_OK and finishes. In unsupported mode only the activity type is
	 * returned.
	 */
	private void sendIntent() {
		if(isFilterSupport){
			// If the WBS tab never ran, the narrowed WBS list is built now so that WBS positions
			// index the same list the adapter used.
			if(updatedWbsName.size()==0){
				showSelectedProjectWbs(false,false);
			}
			appliedLocationDetails.clear();
			appliedProjectNameList.clear(); 
			appliedWbsNameList.clear();
			appliedWbsProjectNameList.clear();
			appliedWbsObjectIdList.clear();
			for (int i = 0; i < 6; i++) {
				// Only ids 0, 2 and 4 are mapped below; checked positions under the other ids are
				// read and ignored.
				if(getCheckedItems(i) != null && getCheckedItems(i).size() > 0){
				for (int checkedIndex : getCheckedItems(i)) {
					if (i == 0) { // Locations
						TaskLocation taskLocation = locationList.get(
								checkedIndex);
						appliedLocationDetails.add(taskLocation);
					} else if (i == 2) { // Projects
						String projectName = projectNameDetailList.get(checkedIndex);
						appliedProjectNameList.add(projectName);
					} else if (i == 4) { // WBS
						String wbsName = updatedWbsName
								.get(checkedIndex);
						appliedWbsNameList.add(wbsName);
						Long updateWbsObjectId = updatedWbsObjectIdList.get(checkedIndex);
						appliedWbsObjectIdList.add(updateWbsObjectId);
						String updatedWbsProject = updatedWbsProjectName.get(checkedIndex);
						appliedWbsProjectNameList.add(updatedWbsProject);
					}
				}

			}}
			if(appliedProjectNameList.size() == 1){
				// indexOf finds the first project with that name, and its id is read at the same
				// position.
				int appliedIndex = projectNameDetailList.indexOf(appliedProjectNameList.get(0));
				appliedProjectIdName = projectIdDetailList.get(appliedIndex);
			}
			if(appliedWbsProjectNameList.size() == 1){
				appliedWbsProjectName = appliedWbsProjectNameList.get(0);
			}
		// Codes are read back only when the codes tab has attached its adapter; otherwise the list
		// from the intent is returned.
		if (expandableListView.getExpandableListAdapter() != null) {
			appliedTaskCodeIdList =	((TaskCodeAdapter)expandableListView.getExpandableListAdapter())
					.getAppliedTaskCodeIds();
		}
			intent.putExtra("appliedProjectNameList", (Serializable) appliedProjectNameList);
			intent.putExtra("appliedProjectIdName", appliedProjectIdName);
			intent.putExtra("appliedWbsProjectName", appliedWbsProjectName);
			intent.putExtra("appliedLocationDetails", (Serializable) appliedLocationDetails);
			intent.putExtra("appliedWbsNameList", (Serializable) appliedWbsNameList);
			intent.putExtra("appliedWbsObjectIdList", (Serializable) appliedWbsObjectIdList);
			intent.putExtra("selectedPrimaryResource", selectedPrimaryResource);
			intent.putExtra("filterWBS", filterWBS);
			intent.putExtra("appliedWbsProjectNameList", (Serializable) appliedWbsProjectNameList);
			intent.putExtra("appliedTaskCodeIdList", (Serializable) appliedTaskCodeIdList);
			intent.putExtra("taskCodeCheckedItems", (Serializable) taskCodeCheckedItems);
			intent.putExtra("taskProjectIdList", (Serializable) projectIdList);
			intent.putExtra("taskWbsIdList", (Serializable) wbsIdList);
			intent.putExtra("taskProjectWbsMap", (Serializable) projectWbsMap);
			intent.putExtra("taskWbsResourcesMap", (Serializable) wbsResourceMap);
			// The adapter's applied checks are cleared only after the extras have been written.
			taskFilterAdapter.clearAppliedCheckedItems();
		}
		// The activity type is returned in both modes.
		intent.putExtra("activityTypeString", activityTypeString);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setSelectedItem(int index) {
		selectedDistanceIndex = index;
	}

	private void sortFilteredList() {
		if (selectedTab == 0) {
			// Names are compared case-sensitively; a pair where either name is null counts as
			// equal.
			Collections.sort(locationList, new Comparator<TaskLocation>() {
				@Override
				public int compare(TaskLocation first, TaskLocation second) {
					if (first.getName() != null && second.getName() != null) {
						return first.getName().compareTo(second.getName());
					}
					return 0;
				}
			});
		} else if (selectedTab == 3) {
			// Passes the project ids, the WBS ids under the checked projects and the checked
			// positions to the task service, then reloads summaries. The load result lands later
			// in dataLoaded, so the sort below orders the current contents.
			BaseTaskService.getInstance().getFilteredList(projectIdDetailList, getFilteredWbsObjectIdList(),
					getCheckedItems(2), getCheckedItems(4));
			getApplicationFactory().getTaskSummaries().load(new TaskSummariesLoadHandler(this));
			Collections.sort(taskSummarySet, new Comparator<TaskSummary>() {
				@Override
				public int compare(TaskSummary first, TaskSummary second) {
					if (first.getType().toString() != null && second.getType().toString() != null) {
						return first.getType().toString().compareTo(second.getType().toString());
					}
					return 0;
				}
			});
		} else if (selectedTab == 5) {
			// Codes are sorted by name so groups appear alphabetically.
			Collections.sort(projectCodesList, new Comparator<Code>() {
				@Override
				public int compare(Code first, Code second) {
					return first.getName().compareTo(second.getName());
				}
			});
		}
	}

	/**
	 * A chosen row stores its index, then asks the adapter to check the locations within that
	 * distance.
	 */
	public void showDistanceSelectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.SelectDistanceInMiles).setItems(
				R.array.distance_array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setSelectedItem(which);
						taskFilterAdapter
								.selectLocationsWithinDistance(getNearBySelectedDistance());
					}

				});
		builder.create();
		builder.show();
	}

	/**
	 * Builds resource names from saved and checked selections. First it gathers the WBS entries of
	 * the applied or checked projects, or, with no projects, the resources of the applied WBS.
	 * Then, from the project WBS, it takes the resources of checked WBS positions, of applied WBS
	 * ids or of all the project's WBS. Names are kept in first-seen order with duplicates skipped,
	 * so WBS 101 with [R1, R2] and WBS 102 with [R2, R3] give [R1, R2, R3].
	 */
	public ArrayList<String> getModifiedSavedResourceList() {
		int c = 0;
         ArrayList<String> updatedResourceList = new ArrayList<String>();
		ArrayList<WbsDataModel> wbsListForSelectedProject = new ArrayList<WbsDataModel>();
		// This reduces to: some project is checked, or some project id was applied.
		if(getCheckedItems(2).size() > 0 || (getCheckedItems(2).size() == 0 && appliedProjectIdList.size() > 0)) {
			// Until a project or WBS has been checked, the applied project ids drive the lookup;
			// afterwards the checked project positions do.
			if (!isCheckedProjectOrWbs) {
				if (appliedProjectIdList != null && appliedProjectIdList.size() > 0) {

					for (int j = 0; j < appliedProjectIdList.size(); j++) {
						for (Map.Entry<String, ArrayList<WbsDataModel>> example : projectWbsMap.entrySet()) {

							System.out.print("key is: " + example.getKey() + " & Value is: ");
							if (example.getKey().toString().equalsIgnoreCase(appliedProjectIdList.get(j))) {
								for (WbsDataModel wbsModel : example.getValue()) {
									wbsListForSelectedProject.add(wbsModel);
								}
							}
						}
					}
				}
			}
			else if(isCheckedProjectOrWbs){
				if(projectIdDetailList!= null && projectIdDetailList.size() > 0){

					List<String> projectIdPositionList = new ArrayList<String>();
					// Checked project positions index the full projectIdDetailList.
					for(int val : getCheckedItems(2)){
						projectIdPositionList.add(projectIdDetailList.get(val));
					}
					if(projectIdPositionList.size() > 0){
						for(int i = 0; i < projectIdPositionList.size(); i++){
							for (Map.Entry<String,ArrayList<WbsDataModel>> example : projectWbsMap.entrySet()) {
								System.out.print("key is: " + example.getKey() + " & Value is: ");
								if(example.getKey().toString().equalsIgnoreCase(projectIdPositionList.get(i))) {
									for (WbsDataModel wbsModel : example.getValue()) {
										wbsListForSelectedProject.add(wbsModel);
									}
								}
							}
						}
					}
				}
			}

		}
		else if ((getCheckedItems(2).size() == 0 && getCheckedItems(4).size() > 0) || appliedWbsNameList.size() > 0) {
			if (appliedWbsObjectIdList != null && appliedWbsObjectIdList.size() > 0) {
				for (int j = 0; j < appliedWbsObjectIdList.size(); j++) {
					for (Map.Entry<String,ArrayList<String>> example : wbsResourceMap.entrySet()) {
						if(appliedWbsObjectIdList.get(j).toString().equalsIgnoreCase(example.getKey().toString())){
							for (String resourceName : example.getValue()) {
								if (!updatedResourceList.contains(resourceName)) {
									updatedResourceList.add(resourceName);
								}
							}
						}
					}
				}
			}
			isSelectedAllWBS = false;
		}
		if (wbsListForSelectedProject.size() > 0) {
			// Resources found from applied WBS above are dropped, since the project WBS take over.
			updatedResourceList.clear();
			if (getCheckedItems(4).size() > 0)
			{
				// Checked WBS positions are used as indexes into wbsListForSelectedProject;
				// positions past its end are skipped.
				for (Integer index : getCheckedItems(4)) {
					c = index.intValue();
					if (wbsListForSelectedProject.size() > 0) {
						for (Map.Entry<String,ArrayList<String>> example : wbsResourceMap.entrySet()) {
							if(c < wbsListForSelectedProject.size()){
								if(wbsListForSelectedProject.get(c).getWbsObjectId().toString().equalsIgnoreCase(example.getKey().toString())){
									for (String resourceName : example.getValue()) {
										if (!updatedResourceList.contains(resourceName)) {
											updatedResourceList.add(resourceName);
										}
									}
								}
							}
						}
					}
				}
			}
			else if((wbsListForSelectedProject.size() > 0 && getCheckedItems(4).size() >  0) ||
					(!isCheckedProjectOrWbs && appliedWbsObjectIdList.size() > 0)){
				for (int j = 0; j < appliedWbsObjectIdList.size(); j++) {
					for (Map.Entry<String,ArrayList<String>> example : wbsResourceMap.entrySet()) {
						if(appliedWbsObjectIdList.get(j).toString().equalsIgnoreCase(example.getKey().toString())){
							for (String resourceName : example.getValue()) {
								if (!updatedResourceList.contains(resourceName)) {
									updatedResourceList.add(resourceName);
								}
							}
						}
					}
				}
					isSelectedAllWBS = false;
			}
			else if (wbsListForSelectedProject.size() > 0 && getCheckedItems(4).size() ==  0){
				// With no WBS checked, every WBS of the selected projects adds its resources.
				for (int k = 0; k < wbsListForSelectedProject.size(); k++) {
					for (Map.Entry<String,ArrayList<String>> example : wbsResourceMap.entrySet()) {
						if(wbsListForSelectedProject.get(k).getWbsObjectId().toString().equalsIgnoreCase(example.getKey().toString())){
							for (String resourceName : example.getValue()) {
								if (!updatedResourceList.contains(resourceName)) {
									updatedResourceList.add(resourceName);
								}
							}
						}
					}
				}
			}
		}
		return updatedResourceList;
	}
	
	/**
	 * Collects the WBS entries of the checked projects, comparing map keys with names from
	 * filteredProjectNameDetailList, so under an active search the positions follow the filtered
	 * order. Sets isSelectedAllProjects when no project is checked.
	 */
	public ArrayList<WbsDataModel> getModifiedWbsListData() {
		ArrayList<WbsDataModel> updatedWbsList = new ArrayList<WbsDataModel>();
		if(getCheckedItems(2).size() > 0)
		{
		for (Integer index : getCheckedItems(2)) {
			if (filteredProjectNameDetailList != null && (filteredProjectNameDetailList.size() > 0)) {
				for (Map.Entry<String,ArrayList<WbsDataModel>> example : projectWbsMap.entrySet()) {
					System.out.print("key is: " + example.getKey() + " & Value is: ");
					if(index < filteredProjectNameDetailList.size()){
						if(example.getKey().toString().equalsIgnoreCase(filteredProjectNameDetailList.get(index))){
							for (WbsDataModel wbsModel : example.getValue()) {
								updatedWbsList.add(wbsModel);
							}
						}
					}
				}
			}
		}
		isSelectedAllProjects = false;
		}else{
			isSelectedAllProjects = true;
		}
		return updatedWbsList;
	}
	
	/**
	 * Builds resource names from WBS choices in three cases: checked WBS positions, read against
	 * the filtered WBS ids or else the applied ids; no checks but a non-empty filtered WBS list,
	 * which takes every filtered WBS and sets isSelectedAllWBS; otherwise the saved-selection
	 * list.
	 */
	public ArrayList<String> getModifiedWbsResourceListData() {
		ArrayList<String> updatedResourceList = new ArrayList<String>();
		if(getCheckedItems(4).size() > 0)
			{
			for (Integer index : getCheckedItems(4)) {
			if (filteredWbsObjectIdList != null && (filteredWbsObjectIdList.size() > 0)) {
               for (Map.Entry<String,ArrayList<String>> example : wbsResourceMap.entrySet()) {
				// A checked position past the filtered list's end contributes nothing.
				if(index < filteredWbsObjectIdList.size()){
					if(filteredWbsObjectIdList.get(index).toString().equalsIgnoreCase(example.getKey().toString())){
							for (String resourceName : example.getValue()) {
								if (!updatedResourceList.contains(resourceName)) {
									updatedResourceList.add(resourceName);
								}
						}   
					}
			  }
			}
			}else if (appliedWbsObjectIdList != null && (appliedWbsObjectIdList.size() > 0)){
				for (int j = 0; j < appliedWbsObjectIdList.size(); j++) {
					for (Map.Entry<String,ArrayList<String>> example : wbsResourceMap.entrySet()) {
						if(appliedWbsObjectIdList.get(j).toString().equalsIgnoreCase(example.getKey().toString())){
							for (String resourceName : example.getValue()) {
								if (!updatedResourceList.contains(resourceName)) {
									updatedResourceList.add(resourceName);
								}		
							}
						}
					}
				}
			}
		}
			// Any checked WBS means not all WBS are selected.
			isSelectedAllWBS = false;
		}
		else if(filteredWbsObjectIdList != null && (filteredWbsObjectIdList.size() > 0)){
			updatedResourceList.clear();
			isSelectedAllWBS = true;
		for (Map.Entry<String,ArrayList<String>> example : wbsResourceMap.entrySet()) {
			if (filteredWbsObjectIdList.size() > 0) {
				for(int p = 0; p < filteredWbsObjectIdList.size();p++){
					
			   if(filteredWbsObjectIdList.get(p).toString().equalsIgnoreCase(example.getKey().toString())){
						for (String resourceName : example.getValue()) {
							if (!updatedResourceList.contains(resourceName)) {
								updatedResourceList.add(resourceName);
							}
					}   
				}
				}
		  }
		}}else{
			// Falls back to the saved and applied selections when there is no filtered WBS list to
			// read.
			updatedResourceList = getModifiedSavedResourceList();
			if(updatedResourceList.size() == 0){
				isSelectedAllWBS = false;
			}
			}
		return	updatedResourceList;
	}
	
	
	/**
	 * When some project is checked, returns the WBS entries whose project key matches an applied
	 * project name, ignoring case; it uses the applied names, not the checked positions.
	 */
	public ArrayList<WbsDataModel> getWbsListForSelectedProject(){
		ArrayList<WbsDataModel> wbsListForSelectedProject = new ArrayList<WbsDataModel>();
		
		if(getCheckedItems(2).size() > 0) {
			if (appliedProjectNameList != null && appliedProjectNameList.size() > 0) {
			
			for(int j = 0; j < appliedProjectNameList.size(); j++){
							for (Map.Entry<String,ArrayList<WbsDataModel>> example : projectWbsMap.entrySet()) {
								
								System.out.print("key is: " + example.getKey() + " & Value is: ");
								if(example.getKey().toString().equalsIgnoreCase(appliedProjectNameList.get(j))) {
									for (WbsDataModel wbsModel : example.getValue()) {
										wbsListForSelectedProject.add(wbsModel);
									}
								}
							}
						}
					}
				}
		return wbsListForSelectedProject;
			
	}
	
	/**
	 * With projects checked, keeps the ids in wbsObjectIdList that belong to those projects, in
	 * wbsObjectIdList order; an id is added once for every matching entry. With none checked, it
	 * returns a copy of all ids. For example, ids [5, 8, 9] with project WBS {8, 9} give [8, 9].
	 */
	public List<Long> getFilteredWbsObjectIdList(){
		ArrayList<WbsDataModel> wbsListForSelectedProject = new ArrayList<WbsDataModel>();
		List<Long> filteredWbsObjectIdList = new ArrayList<Long>();
		if(getCheckedItems(2).size() > 0) {
			for (Map.Entry<String,ArrayList<WbsDataModel>> example : projectWbsMap.entrySet()) {
				for (Integer selectedProjectId : getCheckedItems(2)) {
					// Checked project positions index projectIdDetailList, and map keys are
					// compared with those ids ignoring case.
					if (projectIdDetailList.get(selectedProjectId).equalsIgnoreCase(example.getKey().toString())) {
						for (WbsDataModel wbsModel : example.getValue()) {
							wbsListForSelectedProject.add(wbsModel);
						}
					}
				}
			}
			if((wbsObjectIdList.size() > 0)&&(wbsListForSelectedProject.size() > 0)) {
				for (int k = 0; k < wbsObjectIdList.size(); k++) {
					for (int j = 0; j < wbsListForSelectedProject.size(); j++) {
						if (wbsObjectIdList.get(k).equals(wbsListForSelectedProject.get(j).getWbsObjectId())){
                         filteredWbsObjectIdList.add(wbsObjectIdList.get(k));
                         }

					}
				}
			}
		}else{
			filteredWbsObjectIdList.clear();
			filteredWbsObjectIdList.addAll(wbsObjectIdList);
		}
		return filteredWbsObjectIdList;

			 }
	
	/**
	 * Narrows the WBS lists to the checked projects, or restores them all, and moves the adapter's
	 * WBS and applied WBS checks to their new positions. fromFilter makes the applied selections
	 * the starting point instead of the current checks.
	 */
	public void showSelectedProjectWbs(boolean fromFilter,boolean checkFlag){
		List<String> selectedWbsNames = new ArrayList<String>();
		List<Long> selectedWbsObjectIds = new ArrayList<Long>();
		List<String> selectedAppliedWbsNames = new ArrayList<String>();
		List<Long> selectedAppliedWbsObjectIds = new ArrayList<Long>();
		List<String> selectedWbsProjects = new ArrayList<String>();
		List<String> selectedAppliedWbsProjects = new ArrayList<String>();
		// This counter is shared by the project loops and the while loop below; in the branch with
		// no checked projects those loops do not run, so it is still 0 there.
		int i = 0;
		Set<Integer> wbsIndices = new HashSet<Integer>();
		Set<Integer> appliedWbsIndices = new HashSet<Integer>();
		// Checked WBS are captured by value before the lists are cleared, because the positions
		// change once the lists are rebuilt.
		if(updatedWbsName.size()>0&&!fromFilter){
			for(int selectedIndex : getCheckedItems(4)){
				if(selectedIndex<updatedWbsName.size()){
					selectedWbsNames.add(updatedWbsName.get(selectedIndex));
				}
				if(selectedIndex<updatedWbsObjectIdList.size()) {
					selectedWbsObjectIds.add(updatedWbsObjectIdList.get(selectedIndex));
				}
				if(selectedIndex<updatedWbsProjectName.size()) {
					selectedWbsProjects.add(updatedWbsProjectName.get(selectedIndex));
				}
			}
		}else{
			selectedWbsNames.addAll(appliedWbsNameList);
			selectedWbsObjectIds.addAll(appliedWbsObjectIdList);
			selectedWbsProjects.addAll(appliedWbsProjectNameList);
		}
		if(updatedAppliedWbsName.size()>0){
			for(int selectedIndex : getCheckedItems(5)){
				if(selectedIndex<updatedAppliedWbsName.size()){
					selectedAppliedWbsNames.add(updatedAppliedWbsName.get(selectedIndex));
				}
				if(selectedIndex<updatedAppliedWbsObjectIdList.size()) {
					selectedAppliedWbsObjectIds.add(updatedAppliedWbsObjectIdList.get(selectedIndex));
				}
				if(selectedIndex<updatedAppliedWbsProject.size()) {
					selectedAppliedWbsProjects.add(updatedAppliedWbsProject.get(selectedIndex));
				}
			}
		}else{
			// With no narrowed applied list, the checked positions already refer to the full
			// applied list and pass through unchanged.
			appliedWbsIndices.addAll(getCheckedItems(5));
		}
		if(getCheckedItems(2)!=null && getCheckedItems(2).size()>0){
			updatedWbsName.clear();
			updatedWbsObjectIdList.clear();
			updatedWbsProjectName.clear();
			updatedAppliedWbsName.clear();
			updatedAppliedWbsObjectIdList.clear();
			updatedAppliedWbsProject.clear();
			boolean showProjectId;
			SharedPreferences versionSharedPref = TeamMemberApplication.getAppContext().getSharedPreferences
					("version.info", Context.MODE_PRIVATE);
			// The id-or-name choice matches initializeActivityState, which rewrote
			// wbsProjectDetailList the same way, so the equality test below can match.
			if(ServerVersionInfo.isServerVersionAbove22And7()){
				showProjectId = versionSharedPref.getBoolean("displayProjectId", false);
			} else {
				showProjectId= appSettingSvc.displayProjectId();
			}
			String projectName = "";
			for(int selectedIndex : getCheckedItems(2)){
				// For example, with ids shown, project "P-1" named "Bridge" gives "P-1, Bridge".
				if(showProjectId){
					projectName = projectIdDetailList.get(selectedIndex)+", "+projectNameDetailList.get(selectedIndex);
				} else{
					projectName = projectNameDetailList.get(selectedIndex);
				}
				for(i=0;i<wbsProjectDetailList.size();i++){
					if(wbsProjectDetailList.get(i).equals(projectName)){
						updatedWbsName.add(wbsDetailList.get(i));
						updatedWbsObjectIdList.add(wbsObjectIdList.get(i));
						updatedWbsProjectName.add(projectName);
						
					}
				}
				for(i=0;i<appliedWbsProjectNameList.size();i++){
					if(appliedWbsProjectNameList.get(i).equals(projectName)){
						updatedAppliedWbsName.add(appliedWbsNameList.get(i));
						updatedAppliedWbsObjectIdList.add(appliedWbsObjectIdList.get(i));
						updatedAppliedWbsProject.add(projectName);
						
					}
				}
				}
			// Like applied WBS, checked WBS selections are mapped by object id to their
			// positions in the narrowed list. checkFlag drops them all instead.
			if(checkFlag){
				wbsIndices.addAll(Collections.<Integer>emptySet());
			}else{
				for (int k = 0; k < updatedWbsObjectIdList.size(); k++) {
					if (selectedWbsObjectIds.contains(updatedWbsObjectIdList.get(k))) {
						wbsIndices.add(k);
					}
				}
			}
			
			for(Long appliedWbsId : selectedAppliedWbsObjectIds){
				for(Long updatedAppliedWbsId : updatedAppliedWbsObjectIdList){
					if(updatedAppliedWbsId.equals(appliedWbsId)){
						// indexOf gives the first position of that id in the narrowed applied
						// list.
						appliedWbsIndices.add(updatedAppliedWbsObjectIdList.indexOf(updatedAppliedWbsId));
					}
				}
			}
			
			
		}else{
			// For each selected WBS, take the first position of its object id at or after its project's first WBS entry.
			while (i < selectedWbsObjectIds.size()) {
				List<Long> wbsObjIdTempList = new ArrayList<Long>();
				wbsObjIdTempList.addAll(wbsObjectIdList);
				// For example, with wbsObjectIdList [7, 3, 7] and the project's first entry at 2,
				// id 7 is first found at 0, which is below 2, so that slot is nulled and the next
				// search finds 2.
				int projectStartIndex = wbsProjectDetailList.indexOf(selectedWbsProjects.get(i));
				while (true) {
					if (wbsObjIdTempList.indexOf(selectedWbsObjectIds.get(i)) >= projectStartIndex) {
						wbsIndices.add(wbsObjIdTempList.indexOf(selectedWbsObjectIds.get(i)));
					} else if (wbsObjIdTempList.indexOf(selectedWbsObjectIds.get(i)) != -1) {
						wbsObjIdTempList.set(wbsObjIdTempList.indexOf(selectedWbsObjectIds.get(i)), null);
						continue;
					}
					i++;
					break;
				}
			}
			  for(Long wbsId : selectedAppliedWbsObjectIds){
						 // Applied WBS keep their positions in the full applied list.
						 appliedWbsIndices.add(appliedWbsObjectIdList.indexOf(wbsId));
			  		}
			
		    // The full lists are restored only after the positions have been worked out.
		    updatedWbsName.clear();
			updatedWbsName.addAll(wbsDetailList);
			updatedWbsObjectIdList.clear();
			updatedWbsObjectIdList.addAll(wbsObjectIdList);
			updatedWbsProjectName.clear();
			updatedWbsProjectName.addAll(wbsProjectDetailList);
			updatedAppliedWbsName.clear();
			updatedAppliedWbsName.addAll(appliedWbsNameList);
			updatedAppliedWbsObjectIdList.clear();
			updatedAppliedWbsObjectIdList.addAll(appliedWbsObjectIdList);
			updatedAppliedWbsProject.clear();
			updatedAppliedWbsProject.addAll(appliedWbsProjectNameList);
		}
		
		// The adapter receives positions that index the lists now held in the updated fields.
		taskFilterAdapter.setWbsCheckedItems(wbsIndices);
		taskFilterAdapter.setAppliedWbsCheckedItems(appliedWbsIndices);
	}

	/**
	 * Offers to open the system location settings; cancel just closes the dialog.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.GPSSettings);
		alertDialog.setMessage(R.string.GPSIsNotEnabled);
		alertDialog.setPositiveButton(R.string.settings,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	@Override
	protected void setView() {
		// The extended layout holds the tabs, search bar and lists; the plain one shows only the
		// activity types.
		if (isFilterSupport) {
			setContentView(R.layout.task_extended_filter_screen);
		} else {
			setContentView(R.layout.task_filter_screen);
		}
	}

	/**
	 * In extended mode, reads every list and map from the intent, derives the applied project ids
	 * and rewrites project labels when ids are shown. In both modes it loads task summaries and
	 * reads the search cap.
	 */
	@Override
	protected void initializeActivityState() {
		if(isFilterSupport){
			Intent intent = getIntent();
			locationList = (ArrayList<TaskLocation>) intent.getSerializableExtra("locationList");
			projectNameDetailList = (ArrayList<String>) intent
					.getSerializableExtra("projectNameDetailList");
			projectIdDetailList = (ArrayList<String>) intent
					.getSerializableExtra("projectIdDetailList");
			wbsDetailList = (ArrayList<String>) intent
					.getSerializableExtra("wbsDetailList");
			wbsObjectIdList = (ArrayList<Long>) intent
					.getSerializableExtra("wbsObjectIdDetailList");
			wbsProjectDetailList = (ArrayList<String>) intent
					.getSerializableExtra("wbsProjectDetailList");
			appliedLocationDetails = (ArrayList<TaskLocation>) intent
					.getSerializableExtra("appliedLocationDetails"); 
			appliedProjectNameList = (ArrayList<String>) intent
					.getSerializableExtra("appliedProjectNameList"); 
			appliedProjectIdName = intent
					.getStringExtra("appliedProjectIdName"); 
			appliedWbsNameList = (ArrayList<String>) intent
					.getSerializableExtra("appliedWbsNameList"); 
			appliedWbsObjectIdList = (ArrayList<Long>) intent
					.getSerializableExtra("appliedWbsObjectIdList"); 
			primaryResourcesList = (ArrayList<String>) intent
					.getSerializableExtra("primaryResourcesList"); 
			selectedPrimaryResource = intent
					.getStringExtra("selectedPrimaryResource"); 
			filterWBS = (FilterWBSObject) intent
					.getSerializableExtra("filterWBS"); 
			appliedWbsProjectNameList = (ArrayList<String>) intent
					.getSerializableExtra("appliedWbsProjectNameList");
			projectCodesList = (ArrayList<Code>) intent
					.getSerializableExtra("projectCodesList");
			appliedTaskCodeIdList = (ArrayList<Long>) intent
					.getSerializableExtra("appliedTaskCodeIdList");
			appliedTaskCodeList = (ArrayList<TaskCode>) intent
					.getSerializableExtra("appliedTaskCodeList");
			taskCodeDetailsMap = (Map<String,List<TaskCode>>) intent
					.getSerializableExtra("taskCodeDetailsMap");
			taskCodeCheckedItems = (Map<String, Map<String, Boolean>>) intent.getSerializableExtra("taskCodeCheckedItems");
			wbsIdList = (ArrayList<WbsDataModel>) intent.getSerializableExtra("taskWbsIdList");
			projectIdList = (ArrayList<String>) intent.getSerializableExtra("taskProjectIdList");
			projectWbsMap = (HashMap<String, ArrayList<WbsDataModel>>) intent.getSerializableExtra("taskProjectWbsMap");
			wbsResourceMap = (HashMap<String, ArrayList<String>>) intent.getSerializableExtra("taskWbsResourcesMap");
			// Applied project names become ids by position; a name that appears twice adds both
			// ids.
			for (String appliedProjectId: appliedProjectNameList){
				for(int j=0;j<projectNameDetailList.size();j++){
					if (appliedProjectId.equals(projectNameDetailList.get(j))){
						appliedProjectIdList.add(projectIdDetailList.get(j));
					}
				}
			}
			appSettingSvc = (BaseApplicationSettingService) TeamMemberApplication.getAppFactory()
					.getApplicationSettingsService();
			boolean showId;
			SharedPreferences versionSharedPref = TeamMemberApplication.getAppContext().getSharedPreferences
					("version.info", Context.MODE_PRIVATE);
			if(ServerVersionInfo.isServerVersionAbove22And7()){
				showId = versionSharedPref.getBoolean("displayProjectId", false);
			} else {
				showId= appSettingSvc.displayProjectId();
			}
			// Rewrites WBS project labels to "id, name", the form showSelectedProjectWbs builds
			// for comparison; for example "Bridge" with id "P-1" becomes "P-1, Bridge".
			if(showId){
				for(int i = 0; i < wbsProjectDetailList.size(); i++){
					for(int j = 0;j< projectNameDetailList.size();j++ ){
				if(wbsProjectDetailList.get(i).equals(projectNameDetailList.get(j))){
					wbsProjectDetailList.set(i, projectIdDetailList.get(j)+", "+projectNameDetailList.get(j));
				}
					}
			}
				for(int i=0;i<appliedWbsProjectNameList.size();i++){
					for (int j=0;j<projectNameDetailList.size();j++){
						if(appliedWbsProjectNameList.get(i).equals(projectNameDetailList.get(j))){
							appliedWbsProjectNameList.set(i, projectIdDetailList.get(j)+", "+projectNameDetailList.get(j));
						}
					}
				}
		}
		}
			activityTypeString = getIntent().getStringExtra("activityTypeString");
			getApplicationFactory().getTaskSummaries()
			.load(new TaskSummariesLoadHandler(this));
			
			// Any exception while reading the setting leaves the cap at 500.
			try {
		    noOfSearchResults = getTSGlobalApplicationSettingService().getMaxSearchResults();
			} catch (Exception e) {
			noOfSearchResults = 500;
			}

	}

	@Override
	protected void initializeActivityView() {
		super.initializeActivityView();
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeActionContentDescription(
				R.string.filter);
		getOverflowMenu();
		// Tabs and search views exist only in the extended layout, so they are wired only there.
		if(isFilterSupport){
			initializeSearchView();
			populateActionBarTabs();	
		}
		markActivityInitialized();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		    getMenuInflater().inflate(R.menu.menu_application_filter, menu);
		    final MenuItem saveMenuItem = menu.findItem(R.id.action_save);
		    // The save action is shown only after a change has called updateMenu(true).
		    saveMenuItem.setVisible(isSaveButtonEnabled);
		   // Search is hidden on the activity type tab, which has no search branch, and when
		   // filtering is unsupported.
		   if(selectedTab == 3 || !getApplicationFactory().getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.APPLY_FILTERS)){
			   final MenuItem searchMenuItem =  menu.findItem(R.id.action_search);
			   searchMenuItem.setVisible(false);
		   }
		    return true;
    }
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:
			setupSearchView();
			break;
		case R.id.action_save:
			// The flag is cleared before saving so that a later back press does not ask about
			// changes.
			isSaveButtonEnabled = false;
			sendIntent();
			break;
		case android.R.id.home:
			// Returns true so that the superclass does not also handle home.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// With unsaved changes, confirming restores the first-run snapshot into the adapter and
		// finishes without setting a result here.
		if (isSaveButtonEnabled) {
			showCancelAlert(R.string.discardChangesFilters, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog,
						final int which) {
					if (taskFilterAdapter != null) {
						taskFilterAdapter.restoreCheckedFromMap(checkedItemMap);
					}
					finish();
				}

			});
		} else {
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 0 with a granted first result reloads the location tab.
		if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			selectedTab = 0;
			populateList();
		}
	}

	/**
	 * Shows the search bar, sets the hint for the current tab and listens for typing, then
	 * rebuilds the list.
	 */
	private void setupSearchView() {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchBar.setVisibility(View.VISIBLE);
		this.searchBarListDivider.setVisibility(View.VISIBLE);
		SearchableInfo searchableInfo = searchManager
				.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(searchableInfo);
		searchView.setIconifiedByDefault(false);
		int typeId = getHintText(selectedTab);
		searchView.setQueryHint(getText(typeId));
		searchView.setOnQueryTextListener(this);
		populateList();
		
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// An empty query is stored as null, so applySearchLogic shows the full lists; each change
		// rebuilds the list.
		if (!query.isEmpty()) {
			searchQueryText = query.toLowerCase();
		} else {
			searchQueryText = null;
		}
		populateList();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the search view's default handling.
		return false;
	}

	/**
	 * Has the public View signature used for layout click handlers; it clears the query, hides the
	 * bar and rebuilds without search.
	 */
	public void cancelSearchClick(View view) {
		TextView noResults = (TextView) findViewById(R.id.noResults);
		searchQueryText = null;
		searchView.setQuery(null, true);
		noResults.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.GONE);
		this.searchBarListDivider.setVisibility(View.GONE);
		populateList();
	}

	/**
	 * Maps the tapped row to an activity type, shows only that row's check icon and enables save.
	 */
	public void updateStatus(View view) {
		hideAllDoneImageView();
		ImageView doneImageView = null;
		switch (view.getId()) {

		case R.id.all_bar:
			activityTypeString = "all";
			doneImageView = (ImageView) view.findViewById(R.id.all_itag_image);
			break;
		case R.id.overdue_bar:
			activityTypeString = "overdue";
			doneImageView = (ImageView) view
					.findViewById(R.id.overdue_itag_image);
			break;
		case R.id.due_bar:
			activityTypeString = "due";
			doneImageView = (ImageView) view.findViewById(R.id.due_itag_image);
			break;
		case R.id.flagged_bar:
			activityTypeString = "flagged";
			doneImageView = (ImageView) view.findViewById(R.id.flagged_itag_image);
			break;
		case R.id.completed_bar:
			activityTypeString = "completed";
			doneImageView = (ImageView) view.findViewById(R.id.completed_itag_image);
			break;
		}
		doneImageView.setVisibility(View.VISIBLE);
		updateMenu(true);
	}

	/**
	 * INVISIBLE keeps each icon's space in the layout, so rows do not shift when the check moves.
	 */
	public void hideAllDoneImageView() {
		findViewById(R.id.all_itag_image).setVisibility(View.INVISIBLE);
		findViewById(R.id.due_itag_image).setVisibility(View.INVISIBLE);
		findViewById(R.id.completed_itag_image).setVisibility(View.INVISIBLE);
		findViewById(R.id.overdue_itag_image).setVisibility(View.INVISIBLE);
		findViewById(R.id.flagged_itag_image).setVisibility(View.INVISIBLE);
	}

	/**
	 * Receives loaded task summaries; it replaces taskSummarySet's contents and, in unsupported
	 * mode only, refreshes the count rows.
	 */
	class TaskSummariesLoadHandler extends AbstractDataLoadHandler<Set<TaskSummary>> {
		private static final long serialVersionUID = 6823814685343538022L;

		/**
		 * Constructor.
		 * 
		 * @param activity
		 */
		public TaskSummariesLoadHandler(TeamMemberActivity activity) {
			super(activity);
		}
		@Override
		public void dataLoaded(Set<TaskSummary> retrievedData) {
			taskSummarySet.clear();
			taskSummarySet.addAll(retrievedData);
			if(!isFilterSupport){
				populateTaskCountDetail();
			}
		}
	}
			
			/**
			 * Position order here differs from the row order in updateStatus; any other position
			 * keeps the current type.
			 */
			public void updateActivityType(int position) {
        switch (position) {
            case 0:
                this.activityTypeString = "all";
                break;
            case 1:
                this.activityTypeString = "completed";
                break;
            case 2:
                this.activityTypeString = "due";
                break;
            case 3:
                this.activityTypeString = "flagged";
                break;
            case 4:
                this.activityTypeString = "overdue";
                break;
        }

    }

    /**
     * Writes each summary's count into its row and shows the check icon for the summary type
     * matching activityTypeString, ignoring case, so "overdue" matches Overdue.
     */
    public void populateTaskCountDetail() {
    	
        TextView countField = null;
        ImageView selectedImageView = null;
        Map<BaseTaskSummaries.DefaultSummaryType, ImageView> defaultSummaries = new HashMap<BaseTaskSummaries.DefaultSummaryType, ImageView>();
        // The map starts empty, so this block always fills it.
        if (defaultSummaries.size() < BaseTaskSummaries.DefaultSummaryType.values().length) {
           defaultSummaries.put(BaseTaskSummaries.DefaultSummaryType.All, (ImageView) findViewById(R.id.all_itag_image));
           defaultSummaries.put(BaseTaskSummaries.DefaultSummaryType.Due, (ImageView) findViewById(R.id.due_itag_image));
           defaultSummaries.put(BaseTaskSummaries.DefaultSummaryType.Overdue, (ImageView) findViewById(R.id.overdue_itag_image));
           defaultSummaries.put(BaseTaskSummaries.DefaultSummaryType.Flagged, (ImageView) findViewById(R.id.flagged_itag_image));
           defaultSummaries.put(BaseTaskSummaries.DefaultSummaryType.Completed, (ImageView) findViewById(R.id.completed_itag_image));
        }

        for (TaskSummary taskSummary : taskSummarySet) {
            if (taskSummary.getType().equals(BaseTaskSummaries.DefaultSummaryType.All)) {
                countField = (TextView) findViewById(R.id.all_count);
                if (activityTypeString.equalsIgnoreCase(BaseTaskSummaries.DefaultSummaryType.All.name())) {
                    selectedImageView = defaultSummaries.get(BaseTaskSummaries.DefaultSummaryType.All);
                }
            } else if (taskSummary.getType().equals(BaseTaskSummaries.DefaultSummaryType.Overdue)) {
                countField = (TextView) findViewById(R.id.overdue_count);
                if (activityTypeString.equalsIgnoreCase(BaseTaskSummaries.DefaultSummaryType.Overdue.name())) {
                    selectedImageView = defaultSummaries.get(BaseTaskSummaries.DefaultSummaryType.Overdue);
                }
            } else if (taskSummary.getType().equals(BaseTaskSummaries.DefaultSummaryType.Flagged)) {
                countField = (TextView) findViewById(R.id.flagged_count);
                if (activityTypeString.equalsIgnoreCase(BaseTaskSummaries.DefaultSummaryType.Flagged.name())) {
                    selectedImageView = defaultSummaries.get(BaseTaskSummaries.DefaultSummaryType.Flagged);
                }
            } else if (taskSummary.getType().equals(BaseTaskSummaries.DefaultSummaryType.Completed)) {
                countField = (TextView) findViewById(R.id.completed_count);
                if (activityTypeString.equalsIgnoreCase(BaseTaskSummaries.DefaultSummaryType.Completed.name())) {
                    selectedImageView = defaultSummaries.get(BaseTaskSummaries.DefaultSummaryType.Completed);
                }
            } else if (taskSummary.getType().equals(BaseTaskSummaries.DefaultSummaryType.Due)) {
                countField = (TextView) findViewById(R.id.due_count);
                if (activityTypeString.equalsIgnoreCase(BaseTaskSummaries.DefaultSummaryType.Due.name())) {
                    selectedImageView = defaultSummaries.get(BaseTaskSummaries.DefaultSummaryType.Due);
                }
            }
            int objectCount = taskSummary.getCount();
            if (countField != null) {
                countField.setText(String.valueOf(objectCount) != null ? String.valueOf(objectCount) : String
                        .valueOf(0));
            }
        }
        if (selectedImageView != null) {
            selectedImageView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Also drives the back-press prompt through isSaveButtonEnabled.
     */
    public void updateMenu(Boolean x) {
        isSaveButtonEnabled = x;
        invalidateOptionsMenu();
    }
    
    /**
     * Choice 0 is "all", so the list index is one less than the choice; for example, choice 2
     * selects primaryResourcesList.get(1).
     */
    public void setSelectedPrimaryResource(List<String> primaryResourcesList,int which){
    	if(which == 0){
    		selectedPrimaryResource = "all";
    	}else{
    		selectedPrimaryResource = primaryResourcesList.get(which-1); 
    	}
    	taskFilterAdapter.setSelectedPrimaryResource(selectedPrimaryResource); 
    	taskFilterAdapter.notifyDataSetChanged();
    }
    
  /**
   * Either flag sets isCheckedProjectOrWbs and resets the resource choice to "all"; neither flag
   * leaves both unchanged, but the adapter is still refreshed.
   */
  public void setCheckedProjectOrWbs(boolean flag ,boolean fromWBSfilter){
    	
    	if(flag || fromWBSfilter){
    		isCheckedProjectOrWbs = true;
    		selectedPrimaryResource = "all";
    	}
    	taskFilterAdapter.setCheckedProjectOrWbs(isCheckedProjectOrWbs);
    	taskFilterAdapter.notifyDataSetChanged();
    }
	
	/**
	 * Removes the " miles" suffix from the chosen distance_array entry, so an entry "N miles"
	 * yields "N" for the adapter.
	 */
	public String getNearBySelectedDistance() {
		Resources res = getResources();
		String selectedDistance = res.getStringArray(R.array.distance_array)[selectedDistanceIndex];
		selectedDistance = selectedDistance.replace(" miles", "");
		return selectedDistance;
	}
	
	/**
	 * Tab 3 has no own hint and gets the generic search hint.
	 */
	private int getHintText(int tabId) {
	    int typeId = R.string.search_hint;
	    if (tabId == 0) {
	        typeId = R.string.search_location_hint;
	    } else if (tabId == 1) {
	        typeId = R.string.search_project_hint;
	    } else if (tabId == 2) {
	        typeId = R.string.search_wbs_hint;
	    } else if (tabId == 4) {
	        typeId = R.string.search_resource_hint;
	    } else if (tabId == 5) {
			typeId = R.string.search_code_hint;
		}
	    return typeId;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so it already holds its value for anything that call goes on
    	// to run.
    	isFilterSupport = getApplicationFactory().getFeatureManager().supports(V1520FeatureManager.V1520SupportedFeature.APPLY_FILTERS);
        super.onCreate(savedInstanceState);   
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }
}
